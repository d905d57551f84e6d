/*
 * Feeds a JFace tree with commodity types from the commodity-type service. A type's children are
 * the types whose parent id is its id, and any other element, such as the input, gets the types
 * with an empty parent id. hasChildren reruns that query, and getParent loads the parent by the
 * stored parent id.
 */
package com.veldanex.product.preferences.provider;

import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class CommTypeTreeContentProvider extends ArrayContentProvider implements ITreeContentProvider {
	private CommondityTypeService typeService = ServiceFactory.getInstance().getCommondityTypeService();
	
	@Override
    public Object[] getChildren(Object obj) {
        CommondityType parType;

        if (obj instanceof CommondityType) {
            parType = (CommondityType) obj;

            return this.typeService.getTypeArrayByParTypeId(parType.getId());
        } else {
            return this.typeService.getTypeArrayByParTypeId("");
        }
    }

    @Override
    public boolean hasChildren(Object parObj) {
        Object[] objArray = getChildren(parObj);

        // A null result from the service counts as no children.
        return objArray == null ? false : objArray.length > 0;
    }

    @Override
    public Object getParent(Object obj) {
        if (obj instanceof CommondityType) {
            return this.typeService.find(CommondityType.class,((CommondityType) obj).getParTypeId());
        } else {
            // Elements that are not types are reported as their own parent.
            return obj;
        }
    }
}
