/*
 * Sets up the workbench. The constructor signs in an operator before any workbench exists. The
 * first window opens in the single perspective at 1280×800 with a fixed title. preStartup calls
 * doBusinessWhetherInstall on every registered IBundleInfoService, so each bundle can run its
 * install-time step before the window appears.
 */
package com.veldanex.product.app;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.IBundleInfoService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * 工作台：窗口打开前登录操作员，并让各插件完成安装后的处理。
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public static final String PERSPECTIVE_ID = "com.veldanex.product.perspective";

	/**
	 * 登录在创建工作台之前：工作台创建时就向 ProductMenuProvider 取当前操作员的菜单状态。
	 */
	public ApplicationWorkbenchAdvisor() {
		signIn();
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				getWindowConfigurer().setInitialSize(new Point(1280, 800));
				getWindowConfigurer().setTitle("商品管理");
			}
		};
	}

	@Override
	public void preStartup() {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		try {
			// A null filter matches every IBundleInfoService registration. The try wraps the whole
			// loop, so an exception from one service skips the services after it, and startup
			// still continues.
			for (ServiceReference<IBundleInfoService> ref : context.getServiceReferences(IBundleInfoService.class, null)) {
				context.getService(ref).doBusinessWhetherInstall();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录的替身：以系统属性 cftcard.operator 指定的操作员（缺省为数据库初始的操作员 1）登录。
	 */
	static void signIn() {
		// Example: starting with -Dcftcard.operator=7 signs in operator 7, and without the
		// property the id "1" is used.
		String operatorId = System.getProperty("cftcard.operator", "1");
		Global.getInstance().setCurrentOperator((Operator) ServiceFactory.getInstance().getCftOperatorService()
			.find(Operator.class, operatorId));
	}
}
