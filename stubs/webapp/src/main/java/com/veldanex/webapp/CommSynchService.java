// 替身 (stand-in)：代替本项目之外的兄弟插件 cftcard.webapp 的商品同步服务；网店服务器在外部，这里只写发件箱文件。
package com.veldanex.webapp;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.Platform;

import com.veldanex.server.po.Commondity;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;

/**
 * 商品同步（替身）：记下发布时间、保存商品，并追加一行到 webapp/outbox.txt。
 */
public class CommSynchService implements ISynchService {

	@Override
	public boolean merchantRegistered() {
		// 默认已注册，系统属性为 false 时视为未注册
		return !"false".equals(System.getProperty("cftcard.webapp.registered"));
	}

	@Override
	public void synch4BundleOSGI(Object[] objs) throws Exception {
		if (objs == null) {
			return;
		}
		for (Object obj : objs) {
			Commondity comm = toCommondity(obj);
			if (comm == null) {
				continue;
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			comm.setRemark1(time);
			ServiceFactory.getInstance().getCftProductService().saveOrUpdate(comm);
			appendOutbox(time, comm);
		}
	}

	// 行 Object[] 取第一个元素，商品本身原样使用
	private static Commondity toCommondity(Object obj) {
		if (obj instanceof Object[] row) {
			return row.length > 0 && row[0] instanceof Commondity c ? c : null;
		}
		return obj instanceof Commondity c ? c : null;
	}

	// 追加一行：时间、id、编号、名称、价格
	private static void appendOutbox(String time, Commondity comm) throws IOException {
		String base = Platform.getInstallLocation().getURL().getPath();
		File dir = new File(base, "webapp");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("无法创建目录: " + dir);
		}
		BigDecimal price = comm.getPrice();
		String line = time + "\t" + comm.getId() + "\t" + comm.getNo() + "\t" + comm.getName() + "\t"
				+ (price == null ? "" : price.toPlainString()) + System.lineSeparator();
		Files.writeString(new File(dir, "outbox.txt").toPath(), line, StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
