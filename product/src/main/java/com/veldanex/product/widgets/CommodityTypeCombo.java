/*
 * A composite of a text field and a down-arrow button that opens a CommodityTypeTree popup under
 * the text field. A mouse press on either child, or Enter in the text field, opens it. The popup
 * writes the chosen type name back into the text field. The field reference lets at most one popup
 * from this widget exist until that popup disposes itself.
 */
package com.veldanex.product.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Commodity type Combo 
 *
 */
public class CommodityTypeCombo extends Composite {
	
	private CommodityTypeTree commodityTypeTree;
	private Text text;
	private Button downArrow;
	
	public static int checkStyle(int style) {
		int mask = SWT.BORDER | SWT.READ_ONLY | SWT.FLAT;
		// Only the BORDER, READ_ONLY and FLAT bits of the caller's style survive; every other bit
		// is dropped before reaching Composite.
		return style & mask;
	}

	public CommodityTypeCombo(Composite parent, int style) {
		super(parent, checkStyle(style));
		// Re-reads the style as actually applied, so the child styles below follow the filtered
		// bits.
		style = getStyle();
		
		// Two columns with zero spacing and margins, so the text and arrow sit flush inside the
		// border.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		int textStyle = SWT.SINGLE;
		// READ_ONLY stops typing, but clicks and Enter still open the popup.
		if ((style & SWT.READ_ONLY) != 0) {
			textStyle |= SWT.READ_ONLY;
		}
		if ((style & SWT.FLAT) != 0) {
			textStyle |= SWT.FLAT;
		}
		text = new Text(this, textStyle);
		
		int arrowStyle = SWT.ARROW | SWT.DOWN;
		if ((style & SWT.FLAT) != 0) {
			arrowStyle |= SWT.FLAT;
		}
		downArrow = new Button(this, arrowStyle);
		// The arrow is aligned to the end of its cell, keeping it at the right edge.
		GridData gd = new GridData(GridData.END, GridData.CENTER, true, true);
		downArrow.setLayoutData(gd);
		
		addListeners();
	}
	
	private void addListeners() {
		
		text.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				showCommodityTypeTree();
			}
			
		});
		
		text.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter opens the tree; other keys act on the text normally.
				if (e.character == SWT.CR) {
					showCommodityTypeTree();
				}
			}
			
		});
		
		downArrow.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				showCommodityTypeTree();
			}
			
		});
	}
	
	@Override
	public boolean setFocus() {
		checkWidget();
		// Focus goes to the text field, matching isFocusControl below.
		return text.setFocus();
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		
		int width = 0;
		int height = 0;
		
		Point textSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		Point arrowSize = downArrow.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);

		int borderWidth = getBorderWidth();

		// The size is the children's natural sizes plus the border on both sides, or the hint if
		// larger. For example, text 100x20, arrow 16x18 and border 1 give 118x22. SWT.DEFAULT is
		// -1, so an unset hint never wins.
		height = Math.max(hHint, Math.max(textSize.y, arrowSize.y) + 2 * borderWidth);
		width = Math.max(wHint, textSize.x + arrowSize.x + 2 * borderWidth);
		return new Point(width, height);
	}

	@Override
	public boolean isFocusControl() {
		return text.isFocusControl();
	}
	
	public String getText() {
		return text.getText();
	}
	
	public void setText(String name) {
		text.setText(name);
	}
	
	private void showCommodityTypeTree() {
		// A new popup is built only when none exists or the previous one was disposed. Because the
		// popup disposes itself when it loses activation, repeated clicks do not stack shells.
		if (commodityTypeTree == null || commodityTypeTree.isDisposed()) {
			commodityTypeTree = new CommodityTypeTree(text);
			commodityTypeTree.open();
		}
	}

}
