package com.veldanex.server.service;

/**
 * 各插件以 OSGi 服务注册的信息：帮助文档节点、菜单顺序和安装后的一次性处理。
 */
public interface IBundleInfoService {

	/**
	 * 每行为 名称、帮助网页路径、顺序；第一行为顶级节点。
	 */
	String[][] getHelpFileNodes();

	int getMenuOrder();

	/**
	 * 程序启动时调用，插件在此完成安装后需要的处理。
	 */
	void doBusinessWhetherInstall();
}
