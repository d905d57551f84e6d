/*
 * Moves a commodity type within the tree when it is dropped. dragOver splits each row into thirds
 * to show insert-before, select or insert-after feedback, and drop uses the same thirds to choose
 * the new parent. drop loads the dragged type by the id string sent by the drag source, then
 * rewrites its parent id and level and saves it. It then asks the service to update its subtypes
 * and finally reloads the tree from the top-level types.
 */
package com.veldanex.product.preferences.provider;

import com.veldanex.server.po.CommondityType;
import com.veldanex.server.service.CommondityTypeService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

public class TreeViewerDropListener extends DropTargetAdapter {

    private TreeViewer viewer;
    private CommondityTypeService typeService;

    public TreeViewerDropListener(TreeViewer viewer) {
        super();
        this.viewer = viewer;
        this.typeService = ServiceFactory.getInstance().getCommondityTypeService();
    }

    public void dragOver(DropTargetEvent event) {
        // Expand and scroll feedback are set on every hover, so hovering can open collapsed rows
        // and scroll the tree.
        event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
        if (event.item != null) {
            TreeItem item = (TreeItem) event.item;

            // event.x and event.y are display coordinates, so they are mapped into the tree before
            // being compared with the item's bounds, which are tree-relative.
            Point cursor_pt = Display.getCurrent().map(null, this.viewer.getTree(), event.x, event.y);

            Rectangle item_bd = item.getBounds();

            // Example: a row at y 60 with height 30 shows before below 70, after above 80, and
            // select from 70 to 80.
            if (cursor_pt.y < item_bd.y + item_bd.height / 3) {
                event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
            } else if (cursor_pt.y > item_bd.y + 2 * item_bd.height / 3) {
                event.feedback |= DND.FEEDBACK_INSERT_AFTER;
            } else {
                event.feedback |= DND.FEEDBACK_SELECT;
            }
        }
    }

    public void drop(DropTargetEvent event) {
        if (event.data == null) { // if no data to transfer, indicate
            // that no operation was performed
            event.detail = DND.DROP_NONE;
            return;
        }

        String treeItemId = event.data.toString();
        TreeItem item;
        CommondityType parType;
        CommondityType sourceType;

        // The dragged type is looked up before the target checks, but it is only changed once a
        // valid target row is found.
        sourceType = this.typeService.getTypeById(treeItemId);

        if (event.item == null) {
            // Dropping where there is no row does nothing: nothing is saved and no row is added.
            event.detail = DND.DROP_NONE;
            return;
        } else {
            item = (TreeItem) event.item;
            String targetId = ((CommondityType) item.getData()).getId();

            // dropped onto itself
            if (targetId.equals(treeItemId)) {
                return;
            }
            // Dropped anywhere on one of its own descendants, the type would become a child of
            // itself or of a descendant, so nothing is done.
            for (TreeItem ancestor = item.getParentItem(); ancestor != null; ancestor = ancestor.getParentItem()) {
                if (((CommondityType) ancestor.getData()).getId().equals(treeItemId)) {
                    event.detail = DND.DROP_NONE;
                    return;
                }
            }

            // Uses the same thirds rule as dragOver, so the feedback shown matches where the type
            // lands.
            Point pt = Display.getCurrent().map(null, this.viewer.getTree(), event.x, event.y);
            Rectangle bounds = item.getBounds();
            TreeItem parent = item.getParentItem();
            // For a nested target, the top or bottom third makes the dragged type a sibling of the
            // target, sharing its parent. The middle third makes it a child of the target.
            if (null != parent) {
                if (pt.y < bounds.y + bounds.height / 3) {

                    parType = this.typeService.getParTypeByType((CommondityType) item
                            .getData());

                    // A null parent falls back to top level with level 1. Otherwise the level is
                    // the parent's level plus one, so a parent at level 2 gives 3.
                    sourceType.setParTypeId(parType == null ? "" : parType.getId());
                    sourceType.setLevel(parType == null ? 1 : parType.getLevel() + 1);
                    this.typeService.saveCommondityType(sourceType);

                    // Runs after the save, so it receives the type with its new parent id and
                    // level already set.
                    this.typeService.updateSubTypeByParType(sourceType);
                } else if (pt.y > bounds.y + 2 * bounds.height / 3) {

                    parType = this.typeService.getParTypeByType((CommondityType) item
                            .getData());

                    sourceType.setParTypeId(parType == null ? "" : parType.getId());
                    sourceType.setLevel(parType == null ? 1 : parType.getLevel() + 1);
                    this.typeService.saveCommondityType(sourceType);

                    this.typeService.updateSubTypeByParType(sourceType);
                } else {

                    parType = (CommondityType) item.getData();

                    sourceType.setParTypeId(parType == null ? "" : parType.getId());
                    sourceType.setLevel(parType == null ? 1 : parType.getLevel() + 1);
                    this.typeService.saveCommondityType(sourceType);

                    this.typeService.updateSubTypeByParType(sourceType);
                }
            } else {
                // For a top-level target, dropping before or after it keeps the dragged type at
                // top level, with an empty parent id and level 1.
                if (pt.y < bounds.y + bounds.height / 3) {

                    sourceType.setParTypeId("");
                    sourceType.setLevel(1);
                    this.typeService.saveCommondityType(sourceType);

                    this.typeService.updateSubTypeByParType(sourceType);
                } else if (pt.y > bounds.y + 2 * bounds.height / 3) {

                    sourceType.setParTypeId("");
                    sourceType.setLevel(1);
                    this.typeService.saveCommondityType(sourceType);

                    this.typeService.updateSubTypeByParType(sourceType);
                } else {

                    // In the middle third of a top-level row, that row's type becomes the parent,
                    // so a level-1 target gives level 2.
                    parType = (CommondityType) item.getData();

                    sourceType.setParTypeId(parType == null ? "" : parType.getId());
                    sourceType.setLevel(parType == null ? 1 : parType.getLevel() + 1);
                    this.typeService.saveCommondityType(sourceType);

                    this.typeService.updateSubTypeByParType(sourceType);
                }

            }
            // Rebuilds the input from the top-level types instead of moving rows, so the whole
            // tree is reread through the content provider.
            this.viewer.setInput(this.typeService.getCommondityTypesByParId(""));
            this.viewer.refresh();
        }
    }
}
