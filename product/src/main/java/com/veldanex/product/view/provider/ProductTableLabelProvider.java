/*
 * Labels a product table whose rows are Object[] arrays holding a Commondity at index 0. Columns 1
 * to 14 show its fields, mapping status-like codes to Chinese labels and absent plans to "-".
 * Other columns get null, and there are no images.
 */
package com.veldanex.product.view.provider;

import com.veldanex.server.po.Commondity;

import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProductTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Only index 0 of the row array is read.
		Object[] objArray = (Object[]) element;
		Commondity p = (Commondity) objArray[0];

		if (columnIndex == 1) {
			return p.getId().toString();
		} else if (columnIndex == 2) {
			return p.getName();
		} else if (columnIndex == 3) {
			return p.getNo();
		} else if (columnIndex == 4) {
			return p.getCommondityType().getName();
		} else if (columnIndex == 5) {
			// The price is rounded half-up to two decimals, so 3.145 shows "3.15".
			return p.getPrice().setScale(2, RoundingMode.HALF_UP).toString();
		} else if (columnIndex == 6) {
			// StringBuilder.append turns a null score into the text "null" instead of throwing.
			return new StringBuilder().append(p.getScore()).toString();
		} else if (columnIndex == 7) {
			return new StringBuilder().append(p.getNum()).toString();
		}
		else if (columnIndex == 8) {
			// Only "0" shows "可以" (allowed). Any other value, including null, shows "不可以".
			return "0".equals(p.getCanByReward())?"可以":"不可以";
		}
		else if (columnIndex == 9) {
			// Status "1" shows in stock and anything else shows out of stock. The status must be
			// non-null because equals is called on it.
			return p.getStatus().equals("1")?"库存":"缺货";
		}else if (columnIndex == 10) {
			return p.getCommissionPlan()!=null?p.getCommissionPlan().getPlanName():"-";
		} else if (columnIndex == 11) {
			return p.getCommondityDiscount()!=null?p.getCommondityDiscount().getPlanName():"-";
		} else if (columnIndex == 12) {
			// "0" shows 享受 and "1" shows 不享受. Null or any other code shows "-".
			if("0".equals(p.getCanCardDiscount())){
				return "享受";
			}else if ("1".equals(p.getCanCardDiscount())){
				return "不享受";
			}else{
				return "-";
			}
		} else if (columnIndex == 13) {
			return new StringBuilder().append(p.getCreateTime()).toString();
		} else if (columnIndex == 14) {
			// A null or empty remark shows "未同步"; otherwise the remark itself is shown.
			return StringUtils.isEmpty(p.getRemark1())?"未同步":p.getRemark1();
		}

		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
