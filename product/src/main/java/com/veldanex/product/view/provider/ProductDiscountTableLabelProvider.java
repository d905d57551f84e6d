/*
 * Turns a CommondityDiscount row into text for table columns 1 to 7: id, plan name, card and cash
 * calculation type and value, and creation date. Column 0 and any other index get null, and no
 * column has an image.
 */
package com.veldanex.product.view.provider;

import com.veldanex.server.po.CommondityDiscount;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProductDiscountTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		CommondityDiscount cd = (CommondityDiscount)element;
		
		// Each plan string has every '#' removed and is then split on '-'. Part index 2 is the
		// type code and index 3 the value. For example, "x-y-2-0.5" gives column 3 "按比率计算" and
		// column 4 "0.5". An empty or null plan leaves the array null, so its columns show "-". A
		// non-empty plan must have at least four parts.
		String[] cardPlan = StringUtils.isEmpty(cd.getCardPlan())?null:cd.getCardPlan().replaceAll("#", "").split("-");
		String[] cashPlan = StringUtils.isEmpty(cd.getCashPlan())?null:cd.getCashPlan().replaceAll("#", "").split("-");
		
		if(columnIndex == 1){
			return cd.getId().toString();
		}else if(columnIndex == 2){
			return cd.getPlanName();
		}else if(columnIndex == 3){
			if(cardPlan==null)
				return "-";
			String type = cardPlan[2];
			// Code "1" shows the fixed-amount label and "2" the ratio label. Any other code shows
			// "-".
			if ("1".equals(type)){
				return "按定额计算";
			}else if("2".equals(type)){
				return "按比率计算";
			}else{
				return "-";
			}
		}else if(columnIndex == 4){
			if(cardPlan==null)
				return "-";
			
			return cardPlan[3];
		}else if(columnIndex == 5){
			if(cashPlan==null)
				return "-";
			// Cash plan type codes follow the same mapping as the card plan above.
			String type = cashPlan[2];
			if ("1".equals(type)){
				return "按定额计算";
			}else if("2".equals(type)){
				return "按比率计算";
			}else{
				return "-";
			}
		}else if(columnIndex == 6){
			if(cashPlan==null)
				return "-";
			
			return cashPlan[3];
		}else if(columnIndex == 7){
			return cd.getCreateDate();
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
