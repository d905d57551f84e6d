/*
 * Eagerly creates one instance of each service when the class loads and returns the same objects
 * on every call through getInstance. The shown services keep no instance fields and all go through
 * the shared Db connection, so one instance can serve every caller.
 */
package com.veldanex.server.service;

/**
 * 业务类工厂：每个业务类只有一个实例。
 */
public class ServiceFactory {

	/**
	 * Created during class initialization, so getInstance never returns null.
	 */
	private static final ServiceFactory INSTANCE = new ServiceFactory();

	private final CftProductService productService = new CftProductService();

	private final CommondityTypeService typeService = new CommondityTypeService();

	private final CommondityUnitService unitService = new CommondityUnitService();

	private final CftProductDiscountService discountService = new CftProductDiscountService();

	private final CftCommissionPlanService commissionPlanService = new CftCommissionPlanService();

	private final SysParamService sysParamService = new SysParamService();

	private final CftOperatorService operatorService = new CftOperatorService();

	private final DataCleaner dataCleaner = new DataCleaner();

	public static ServiceFactory getInstance() {
		return INSTANCE;
	}

	public CftProductService getCftProductService() {
		return productService;
	}

	public CommondityTypeService getCommondityTypeService() {
		return typeService;
	}

	public CommondityUnitService getCommondityUnitService() {
		return unitService;
	}

	public CftProductDiscountService getProductDiscountService() {
		return discountService;
	}

	/**
	 * 与 getProductDiscountService 为同一业务类。
	 */
	public CftProductDiscountService getCftDiscountPlanService() {
		return discountService;
	}

	public CftCommissionPlanService getCommissionPlanService() {
		return commissionPlanService;
	}

	public SysParamService getSysParamService() {
		return sysParamService;
	}

	public CftOperatorService getCftOperatorService() {
		return operatorService;
	}

	public DataCleaner getDataCleaner() {
		return dataCleaner;
	}
}
