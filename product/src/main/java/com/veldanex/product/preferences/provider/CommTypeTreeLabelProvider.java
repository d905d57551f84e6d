/*
 * Labels each commodity type in the tree by its name, with one shared category icon built on first
 * request and released on dispose. getText casts without a check, so the tree must hold only
 * CommondityType elements.
 */
package com.veldanex.product.preferences.provider;

import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CommTypeTreeLabelProvider extends LabelProvider {
	private CommondityTypeService typeService = ServiceFactory.getInstance().getCommondityTypeService();

    private Image image;

    /**
     * Every row gets the same category icon from the cftcard.product plug-in, made once and
     * released with the provider.
     */
    public Image getImage(Object obj) {
        if (image == null) {
            image = AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.product",
                    "icons/prod_catagory.gif").createImage();
        }
        return image;
    }

    public void dispose() {
        // The icon is made lazily, so it is still null here if no row was ever drawn.
        if (image != null) {
            image.dispose();
        }
        super.dispose();
    }

    public String getText(Object obj) {
        CommondityType type = (CommondityType) obj;

        return type.getName();
    }
}
