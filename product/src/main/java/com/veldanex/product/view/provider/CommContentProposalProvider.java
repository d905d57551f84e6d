/*
 * Supplies field-assist proposals for commodity numbers. Each request asks the product service
 * with the typed text, keeps only the returned numbers that contain that text, and wraps each one
 * in a ContentProposal. The cursor position is ignored.
 */
package com.veldanex.product.view.provider;

import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Proposes commodity numbers that contain the typed text
 *
 */
public class CommContentProposalProvider implements IContentProposalProvider {

	private CftProductService productService = ServiceFactory.getInstance().getCftProductService();

	private Map<String, String> queryMap;

	public CommContentProposalProvider(Map<String, String> queryMap) {
		this.queryMap = queryMap;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {

		// Only the full field contents are used, wherever the cursor sits.
		return getProposals(contents);
	}

	private IContentProposal[] getProposals(String contents) {
		ArrayList<ContentProposal> list = new ArrayList<ContentProposal>();
		
		Object[] prodNoArray = getProposalsFromService(contents);
		for (int i = 0; i < prodNoArray.length; i++) {
			String temp = prodNoArray[i].toString();
			// A result is kept only when the typed text occurs inside it. For example, typed "12"
			// keeps "A123" but drops "1-2".
			if (temp.length() >= contents.length() && temp.indexOf(contents) > -1) {

				list.add(new ContentProposal(temp));
			}
		}

		return list.toArray(new IContentProposal[list.size()]);
	}

	private Object[] getProposalsFromService(String contents) {
		// The returned list must be non-null, because toArray is called on it directly.
		List<String> prodNoList = productService.getLikeCommNoList(contents, 10);
		return prodNoList.toArray();
	}
}
