/*
 * Checks that the bundle's IBundleInfoService is registered exactly once under the plug-in id as
 * its name property. It also checks that the help rows, the top-level order and the menu order
 * match the files and values the bundle ships.
 */
package com.veldanex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.veldanex.server.service.IBundleInfoService;

import java.util.Collection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.junit.Test;

public class ActivatorTest {

	@Test
	public void bundleInfoServiceIsFoundByNameWithHelpPagesAndMenuOrder() throws Exception {
		BundleContext context = FrameworkUtil.getBundle(ActivatorTest.class).getBundleContext();
		Collection<ServiceReference<IBundleInfoService>> refs =
			context.getServiceReferences(IBundleInfoService.class, "(name=cftcard.product)");
		assertEquals(1, refs.size());
		IBundleInfoService service = context.getService(refs.iterator().next());
		String[][] nodes = service.getHelpFileNodes();
		assertEquals("help/product/product.html", nodes[0][1]);
		assertEquals(4, nodes.length);
		for (String[] node : nodes) {
			// Every help path, the top-level page included, must resolve to an entry inside this
			// bundle, and the path itself is the failure message.
			assertNotNull(node[1], Activator.getDefault().getBundle().getEntry(node[1]));
		}
		assertEquals("30", nodes[0][2]);
		assertEquals(30, service.getMenuOrder());
	}
}
