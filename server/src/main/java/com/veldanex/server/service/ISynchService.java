package com.veldanex.server.service;

/**
 * 商品同步服务：由网店插件以属性 name=commSynch 注册为 OSGi 服务。
 */
public interface ISynchService {

	/**
	 * 商户是否已在网店注册；未注册时不发布。
	 */
	boolean merchantRegistered();

	/**
	 * 发布商品：每个元素为商品列表的行 Object[]{Commondity, …} 或一个 Commondity。
	 */
	void synch4BundleOSGI(Object[] objs) throws Exception;
}
