// 替身 (stand-in)：代替本项目之外的兄弟插件 cftcard.webapp（发布商品到网店）的激活器。
package com.veldanex.webapp;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.veldanex.server.service.ISynchService;

/**
 * 激活器（替身）：注册商品同步服务 name=commSynch。
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		Hashtable<String, Object> props = new Hashtable<>();
		props.put("name", "commSynch");
		context.registerService(ISynchService.class, new CommSynchService(), props);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// 服务随插件停止自动注销
	}
}
