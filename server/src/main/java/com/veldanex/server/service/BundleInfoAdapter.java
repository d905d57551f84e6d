/*
 * Default implementation: no help nodes, menu order 0 and nothing to do at startup, for subclasses
 * to override as needed.
 */
package com.veldanex.server.service;

/**
 * IBundleInfoService 的缺省实现。
 */
public abstract class BundleInfoAdapter implements IBundleInfoService {

	public String[][] getHelpFileNodes() {
		return new String[0][];
	}

	public int getMenuOrder() {
		return 0;
	}

	public void doBusinessWhetherInstall() {
	}
}
