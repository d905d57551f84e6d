/*
 * Starts drags from the tree. dragStart keeps the first selected item and cancels the drag when
 * nothing is selected. dragSetData then sends that item's type id as a string, which the drop
 * listener reads back as event.data.
 */
package com.veldanex.product.preferences.provider;

import com.veldanex.server.po.CommondityType;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.widgets.TreeItem;

public class TreeViewerDragSourceListener implements DragSourceListener {
    private TreeViewer viewer;
    private TreeItem sourceItem;

    public TreeViewerDragSourceListener(TreeViewer viewer) {
        super();
        this.viewer = viewer;
    }

    public void dragStart(DragSourceEvent event) {
        TreeItem[] ti = this.viewer.getTree().getSelection();
        if (ti.length > 0) {
            event.doit = true;
            this.sourceItem = ti[0];
        } else {
            event.doit = false;
        }
    }

    public void dragSetData(DragSourceEvent event) {
        // Relies on dragStart having set sourceItem for this drag.
        event.data = String.valueOf(((CommondityType) sourceItem.getData()).getId());
    }

    public void dragFinished(DragSourceEvent event) {
    }
}
