/*
 * Handles drops on a tree of commodity types: while dragging, it shows insert-before, insert-after
 * or select feedback by which third of the row is under the cursor. On drop it loads the dragged
 * type by the id in the drop data. When the target is a root row, it renumbers the types between
 * the two positions and gives the dragged type the target's number, then reloads the root types.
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

public class TreeViewerDropListener2 extends DropTargetAdapter{
	private TreeViewer viewer;
	private CommondityTypeService typeService;
	public TreeViewerDropListener2(TreeViewer viewer){
		this.viewer = viewer;
		// One service instance serves every drop.
		typeService = ServiceFactory.getInstance().getCommondityTypeService();
	}
	@Override

    public void dragOver(DropTargetEvent event) {    

        event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;

        if( event.item != null){

         TreeItem item = (TreeItem)event.item;

         // Event coordinates are display-relative, so they are mapped into the tree before
         // comparing with row bounds; a row at y=40, height 18 gives before below 46, after above
         // 52.
         Point pt = Display.getCurrent().map(null, viewer.getTree(), event.x, event.y);

         Rectangle bounds = item.getBounds();

         if(pt.y < bounds.y + bounds.height/3){

          event.feedback |= DND.FEEDBACK_INSERT_BEFORE;

         }else if (pt.y > bounds.y + 2*bounds.height/3){

          event.feedback |= DND.FEEDBACK_INSERT_AFTER;

         }else{

          event.feedback |= DND.FEEDBACK_SELECT;

         }

        }

	}

	@Override
	public void drop(DropTargetEvent event) {
		// With no payload there is nothing to move, so the drop is refused.
		if (event.data == null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		String treeItemId = event.data.toString();
		
		CommondityType sourceType = typeService.getTypeById(treeItemId);
		
		if(event.item!=null){
			TreeItem item = (TreeItem)event.item;
			
			String targetId = ((CommondityType)item.getData()).getId();
			
			// Dropping a type on itself changes nothing and skips the reload.
			if (targetId.equals(treeItemId))
				return;
			
			TreeItem parent = item.getParentItem();
			
			if(parent==null){
				//判断是否存于根节点表
				Integer sourceSeq = sourceType.getSeq();
				Integer targetSeq = ((CommondityType)item.getData()).getSeq();
				
				// Source 5 onto 2 shifts 2..4 up to 3..5; source 2 onto 5 shifts 3..5 down to
				// 2..4; either way the source takes the target's number.
				if(sourceSeq > targetSeq){
					//排在目标
					typeService.updateSeqByIntervalParam(targetSeq, sourceSeq - 1, 1);
					//设置待排序项目
					sourceType.setSeq(targetSeq);
					typeService.saveCommondityType(sourceType);
				}else if(targetSeq > sourceSeq){
					//排在目标
					typeService.updateSeqByIntervalParam(sourceSeq + 1, targetSeq, -1);
					//设置待排序项目
					sourceType.setSeq(targetSeq);
					typeService.saveCommondityType(sourceType);
				}
			}
			//刷新tree
			viewer.setInput(typeService.getCommondityTypesByParId(""));
			viewer.refresh();
		}
		
	}

}
