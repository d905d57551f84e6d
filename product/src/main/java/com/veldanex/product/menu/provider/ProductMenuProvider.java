/*
 * Supplies workbench source variables that enable or disable the product list and discount plan
 * buttons for the operator who is logged in. getCurrentState loads that operator's function map,
 * keyed by function index, and buileEnableOrNotMap turns it into an ENABLED or DISENABLED string
 * for each of the two source names. No state is kept between calls, so each request loads the map
 * again.
 */
package com.veldanex.product.menu.provider;

import com.veldanex.server.common.Global;
import com.veldanex.server.po.Function;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.CftOperatorService;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * 根据用户登录功能分配数据对快捷工具栏功能按钮进行分组
 */
public class ProductMenuProvider extends AbstractSourceProvider{
	
	private static final String PRODUCT_LIST_STATE = "productList.visible";
	private static final int PRODUCT_LIST_INDEX = 22; // 商品列表功能index
	private static final String PRODUCT_DISCOUNT_STATE = "productDiscount.visible";
	private static final int PRODUCT_DISCOUNT_INDEX = 35; // 折扣规划功能index
	
	private static final String ENABLED = "ENABLED";
	private static final String DISENABLED  = "DISENABLED"; 

	@Override
	public void dispose() {
		
	}

	/**
	 * 指定要控制的按钮
	 */
	@Override
	public String[] getProvidedSourceNames() {
		// These two names are the keys that buileEnableOrNotMap puts in the state map.
		return new String[]{PRODUCT_LIST_STATE, PRODUCT_DISCOUNT_STATE};
	}

	/**
	 * 获取所有按钮是否可用, 需指定所有可操作按钮的控制信息
	 * 用户对所有可操作按钮的授权
	 */
	@Override
	public Map<String, String> getCurrentState() {
		Operator operator = Global.getInstance().getCurrentOperator();
		ServiceFactory serviceFactory = ServiceFactory.getInstance();
		CftOperatorService operatorService = serviceFactory
				.getCftOperatorService();
		// The id is trimmed before the lookup, so spaces around it do not change which functions
		// are found.
		Map<Integer, Function> functionMap = operatorService.getFunctionIndexMapByOperId(operator.getId().trim());
		return buileEnableOrNotMap(functionMap);
	}


	private Map<String, String> buileEnableOrNotMap(Map<Integer, Function> functionMap) {
		Map<String, String> result = new HashMap<String, String>();
		// A button is enabled only when its index is a key of the map; the Function values
		// themselves are not read.
		result.put(PRODUCT_LIST_STATE, functionMap.containsKey(PRODUCT_LIST_INDEX) ? ENABLED : DISENABLED);
		result.put(PRODUCT_DISCOUNT_STATE, functionMap.containsKey(PRODUCT_DISCOUNT_INDEX) ? ENABLED : DISENABLED);
		return result;
	}

}
