/*
 * Checks the product menu provider's visibility variables: with the seeded operator the workbench
 * evaluation service reports ENABLED for both productList.visible and productDiscount.visible,
 * while operator 2 keeps the list entry and gets DISENABLED for the discount entry.
 */
package com.veldanex.product.menu.provider;

import static org.junit.Assert.assertEquals;

import com.veldanex.product.UI;
import com.veldanex.server.common.Global;
import com.veldanex.server.po.Operator;
import com.veldanex.server.service.ServiceFactory;

import java.util.Map;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;
import org.junit.Test;

public class ProductMenuProviderTest {

	@Test
	public void seededOperatorIsOfferedBothEntries() {
		// the workbench reads the provider registered in plugin.xml for the menus' visibleWhen
		IEvaluationService evaluation = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		assertEquals("ENABLED", UI.sync(() -> evaluation.getCurrentState().getVariable("productList.visible")));
		assertEquals("ENABLED", UI.sync(() -> evaluation.getCurrentState().getVariable("productDiscount.visible")));
	}

	@Test
	public void seededOperatorWithoutTheDiscountFunctionIsNotOfferedIt() {
		// The current operator is global state that other tests rely on, so it is swapped for
		// operator 2 and restored in finally even if an assertion fails.
		Operator seeded = Global.getInstance().getCurrentOperator();
		Global.getInstance().setCurrentOperator(
			(Operator) ServiceFactory.getInstance().getCftOperatorService().find(Operator.class, "2"));
		try {
			// A new provider is queried directly rather than through the evaluation service, so
			// the returned state reflects the swapped operator at this call.
			Map<String, String> state = new ProductMenuProvider().getCurrentState();
			assertEquals("ENABLED", state.get("productList.visible"));
			assertEquals("DISENABLED", state.get("productDiscount.visible"));
		} finally {
			Global.getInstance().setCurrentOperator(seeded);
		}
	}
}
