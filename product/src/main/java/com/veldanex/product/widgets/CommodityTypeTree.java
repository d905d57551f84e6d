/*
 * A borderless popup shell placed just below a source control. It lists commodity types from the
 * commodity type service in a single-selection tree. The OK link, a double-click or Enter copies
 * the selected item's text into the source when it is a Text. The clear link empties it, and
 * losing activation just closes the popup. Callers construct it and then call open().
 */
package com.veldanex.product.widgets;

import com.veldanex.product.preferences.provider.CommTypeTreeContentProvider;
import com.veldanex.product.preferences.provider.CommTypeTreeLabelProvider;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Commodity Type Tree
 *
 */
public class CommodityTypeTree {

	
	private Shell shell;
	private TreeViewer treeViewer;
	private Control sourceControl;
	private Link okLink;
	private Link clearLink;
	
	public CommodityTypeTree(Control control) {
		this.sourceControl = control;
		// Parenting on the source's shell keeps the popup tied to that window; NO_TRIM gives it no
		// title bar or frame.
		this.shell = new Shell(sourceControl.getShell(), SWT.NO_TRIM);
		// x is moved left by the parent's border width to line up with the composite's outer edge.
		// y is the control's preferred height, so the popup starts right under it. For example,
		// border 1 and height 21 map the control-relative point (-1, 21) to display coordinates.
		shell.setLocation(sourceControl.toDisplay(0 - control.getParent().getBorderWidth(), control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
		shell.setLayout(new FillLayout());
		
		Composite top = new Composite(shell, SWT.BORDER);
		top.setLayout(new GridLayout());
		top.setLayoutData(new GridData());
		top.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE makes every child, including the tree and links, paint on the white
		// background.
		top.setBackgroundMode(SWT.INHERIT_FORCE);
		
		treeViewer = new TreeViewer(top, SWT.SINGLE);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setLabelProvider(new CommTypeTreeLabelProvider());
		treeViewer.setContentProvider(new CommTypeTreeContentProvider());
		// The tree input is the top-level type list returned by the service; the content provider
		// expands children from there.
		treeViewer.setInput(ServiceFactory.getInstance().getCommondityTypeService().getCommondityTypesByParId(""));

		Label separator = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator is fixed at 130 by 2 pixels, within the 150-pixel shell width.
		separator.setLayoutData(new GridData(130, 2));
		
		Composite linkComposite = new Composite(top, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		// The 30-pixel left margin pushes the two links toward the middle of the narrow popup.
		gl.marginLeft = 30;
		linkComposite.setLayout(gl);
		
		okLink = new Link(linkComposite, SWT.READ_ONLY);
		okLink.setText("<a>确定</a>");
		okLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		
		clearLink = new Link(linkComposite, SWT.READ_ONLY);
		clearLink.setText("<a>清空</a>");
		clearLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		
		// The size is fixed at 150x200 rather than computed, so long type names or deep trees rely
		// on the tree's own scrolling.
		shell.setSize(150, 200);
		addListeners();
	}
	
	private void addListeners() {
		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellDeactivated(ShellEvent e) {
				// Clicking outside deactivates and disposes the shell. That is what lets
				// CommodityTypeCombo create a fresh popup next time.
				dispose();
			}
			
		});
		
		okLink.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Only the primary mouse button confirms; other buttons are ignored.
				if (e.button == 1) {
					setText();
				}
			}
		});
		
		clearLink.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					// Only a Text source is cleared; for any other control the popup still closes
					// without changes.
					if (sourceControl instanceof Text) {
						((Text)sourceControl).setText("");
					}
					dispose();
				}
			}
		});
		
		// double click listener
		treeViewer.getTree().addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click confirms the current selection, just like the OK link.
				setText();
			}
			
		});
		
		treeViewer.getTree().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					setText();
				}
			}
			
		});
	}
	
	public void open() {
		shell.open();
	}
	
	public void dispose() {
		shell.dispose();
	}
	
	public boolean isDisposed() {
		return shell.isDisposed();
	}
	
	/**
	 * Uses the first selected item only, since the tree is SINGLE selection. With no selection, it
	 * closes without touching the source.
	 */
	private void setText() {
		TreeItem[] selectedItems = treeViewer.getTree().getSelection();
		if (selectedItems.length > 0) {
			// copy the selected type name into the source text field
			if (sourceControl instanceof Text) {
				((Text)sourceControl).setText(selectedItems[0].getText());
			}
		}
		// The popup is disposed whether or not anything was selected, so every confirm path closes
		// it.
		dispose();
	}

}
