/*
 * Starts the product plug-in, keeps its running instance in a static field and registers a
 * bundle-info service under the name PLUGIN_ID. That service supplies help-page entries and a menu
 * order. Its install hook squares the commodity images only once, and saves a system parameter so
 * that later runs skip the work. A static lookup finds the goods-sync service published by the
 * webapp bundle, if that bundle is running.
 */
package com.veldanex.product;

import com.veldanex.server.po.SysParam;
import com.veldanex.server.service.BundleInfoAdapter;
import com.veldanex.server.service.IBundleInfoService;
import com.veldanex.server.service.ISynchService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.service.SysParamService;
import com.veldanex.server.util.DealPicUtil;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "cftcard.product"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		registOSGIServer(context);
	}

	/**
	 * 注册OSGi服务
	 */
	private void registOSGIServer(BundleContext context){
		Hashtable<String,String> ht = new Hashtable<String,String>();
		ht.put("name", PLUGIN_ID);
		// The name property lets consumers filter IBundleInfoService registrations by plug-in id.
		// The registration is not kept, so the service stays registered until OSGi removes it when
		// the bundle stops.
		context.registerService(IBundleInfoService.class, new ProductBundleInfoService(), ht);
	}
	
	class ProductBundleInfoService extends BundleInfoAdapter{
		
		/**
		 * Each row holds a name, a help page path and the order in the user manual. The first row
		 * is the top-level node, and its order of 30 matches getMenuOrder.
		 */
		private String[][] helpFileNodes = new String[][] {
				//第一级节点
				new String[]{"帮助文档内容--商品管理","help/product/product.html","30"},
			
				//第二级节点：名称、内容网页路径及在用户手册中排列的顺序
				new String[]{"商品管理--商品列表","help/product/product_1.html","1"},
				new String[]{"商品管理--商品打折方案","help/product/product_2.html","3"},
				new String[]{"商品管理--商品服务分类","help/product/product_3.html","2"}
		};
		
		public String[][] getHelpFileNodes() {
			return helpFileNodes;
		}
		
		public int getMenuOrder(){
			return 30;
		}
		
		public void doBusinessWhetherInstall(){
			//处理图片
			dealCommondityPic();
			
			// The images are handled before the adapter's own install work runs.
			super.doBusinessWhetherInstall();
		}
		
		private void dealCommondityPic(){
			//如果在系统参数表找不到表示第1次需要处理
			String code = "dealCommondityPic";
			ServiceFactory serviceFactory = ServiceFactory.getInstance();
			SysParamService sysParamService = serviceFactory.getSysParamService();
			List<SysParam>spList = sysParamService.getByCode(code);
			// A missing or empty parameter list means the images have never been processed.
			if(spList == null || spList.size() == 0){
				File f = new File(Platform.getInstallLocation().getURL().getPath() + "images/commondity/");
				try{
					File[]imgs = f.listFiles();
					for(File img : imgs){
						// Any path that contains png anywhere is skipped, not only .png files:
						// a.png and png/x.jpg both stay as they are. Every other file is
						// overwritten in place, with 400 passed as the size.
						if(img.getPath().indexOf("png") != -1)
							continue;
						System.out.println(img.getPath());
						DealPicUtil.createSquareImg(img.getPath(), img.getPath(), 400);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				SysParam sp = new SysParam(code,code,"1");
				sysParamService.save(sp);
			}
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before super.stop, so getDefault returns null from this
		// point on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * 网店插件 cftcard.webapp 注册的商品同步服务（name=commSynch）：取第一个；插件不存在、未启动或没有该服务时为 null。
	 */
	public static ISynchService getSynchService() {
		Bundle webapp = Platform.getBundle("cftcard.webapp");
		// A bundle that is not started has no BundleContext, so both cases return null.
		if (webapp == null || webapp.getBundleContext() == null) {
			return null;
		}
		try {
			Collection<ServiceReference<ISynchService>> serviceCollection = webapp.getBundleContext()
					.getServiceReferences(ISynchService.class, "(name=commSynch)");
			// When several services match the filter, the first one the collection yields is used.
			return serviceCollection.isEmpty() ? null
					: webapp.getBundleContext().getService(serviceCollection.iterator().next());
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}
}
