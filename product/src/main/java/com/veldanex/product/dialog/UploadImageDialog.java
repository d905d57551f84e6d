/*
 * A modal SWT dialog for choosing local JPEG images, previewing them as 100×100 toggle thumbnails,
 * deleting the toggled ones, and then uploading them. On upload, each picture is copied under the
 * install location's commondity folder with a timestamp name and squared in place by DealPicUtil.
 * The relative paths are collected, shown as a count, handed to the callback, and the dialog
 * closes. pictureList holds the pending pictures with their preview composites and selection
 * flags, and picturePathList collects the saved paths. Until the first picture is picked, the tip
 * and button areas stay hidden and only a centered select button shows.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.util.DealPicUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UploadImageDialog extends CMDialog {
	
	/**
	 * Serves two roles: it is appended to the install path to form the target folder, and it is
	 * the prefix of every relative path that copyFile returns.
	 */
	private static final String COMMONDITY_PIC_PATH = "/images/commondity";
	
	/**
	 * 上传图片后的回调函数
	 */
	interface UploadImageCallBack {
		/**
		 * Receives the same list object the dialog filled. It holds only the copies that
		 * succeeded, so it can be empty.
		 */
		void uploadSuccess(List<String> picturePaths);
	}
	
	/** 整个界面的主布局 **/
	private Composite container;
	/** 顶部提示区域 已选择图片多少张 **/
	private Composite tipArea;
	/** 预览已经选中的图片 **/
	private Composite pictureArea;
	/** 底部操作按钮区域 **/
	private Composite buttonArea;
	/** 上传图片的总数量 **/
	private Label tipLabel;
	/** 删除按钮 **/
	private Button delBtn;
	/** 文件选择控件 **/
	private FileDialog fd;
	/** 等待上传的图片 **/
	private List<PreparedPicture> pictureList = new ArrayList<PreparedPicture>();
	/** 已上传图片的保存路径 **/
	private List<String> picturePathList = new ArrayList<String>();
	/** 文件传输流，输出流 **/
	FileInputStream FIS;
	/**
	 * These streams are instance fields shared by every copyFile call. Each call overwrites them,
	 * and its catch block closes whatever they currently reference.
	 */
	FileOutputStream FOS;
	/** 上传文件回调 **/
	private UploadImageCallBack uploadImageCallBack;
	
	public UploadImageDialog(Shell parent, UploadImageCallBack uploadImageCallBack) {
		super(parent);
		// Adding SWT.RESIZE to the inherited style lets the user resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.uploadImageCallBack = uploadImageCallBack;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("上传图片");
		GridLayout containerLayout = new GridLayout();
		container.setLayout(containerLayout);
		tipArea = createTipArea(container);
		pictureArea = createPictureArea(container);
		buttonArea = createButtonArea(container);
		// One FileDialog is reused by both the select button and the add-more button. Although
		// SWT.MULTI is set, open() returns only the first chosen path, so each open adds at most
		// one picture.
		fd = new FileDialog(parent.getShell(), SWT.OPEN | SWT.MULTI);   
        fd.setText("选择本地图片");   
        fd.setFilterPath("C:/");   
        String[] filterExt = { "*.jpg", "*.jpeg" };   
        fd.setFilterExtensions(filterExt);
		// This must run after the three areas exist, because it touches delBtn, tipArea and
		// buttonArea.
		initView();
		return container;
	}
	
	/**
	 * 
	 * 功能描述：初始化界面，隐藏提示区域和底部按钮区域
	 * @return void
	 */
	private void initView() {
		// Setting exclude removes the hidden areas from the grid so they take no space. The
		// GridData casts rely on the layout data set in the create methods. delPicture calls this
		// again when the list empties.
		delBtn.setEnabled(false);
		buttonArea.setVisible(false);
		((GridData) buttonArea.getLayoutData()).exclude = true;
		tipArea.setVisible(false);
		((GridData) tipArea.getLayoutData()).exclude = true;
	}
	
	/**
	 * 
	 * 功  能：创建头部提示区域
	 * @param parent 开始由哪个控件来渲染
	 * @return pageArea 创建好的控件
	 */
	private Composite createTipArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout tipAreaLayout = new GridLayout();
		// Two columns: the count label on the left and the delete button pushed to the right.
		tipAreaLayout.numColumns = 2;;
		area.setLayout(tipAreaLayout);
		GridData areaGridData = new GridData(GridData.FILL_HORIZONTAL);
		area.setLayoutData(areaGridData);
		// 多少张图片的提示
		tipLabel = new Label(area, SWT.NONE);
		tipLabel.setText(pictureList.size() + "张图片等待上传");
		GridData tipLabelGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, true);
		tipLabel.setLayoutData(tipLabelGd);
		// 删除按钮
		delBtn = new CMButton(area, SWT.PUSH, "删除");
		// The cast assumes CMButton already installs GridData as layout data; its fields are
		// edited in place.
		GridData delBtnGd = (GridData) delBtn.getLayoutData();
		delBtnGd.horizontalAlignment = GridData.END;
		delBtnGd.verticalAlignment = GridData.CENTER;
		delBtnGd.grabExcessHorizontalSpace = true;
		delBtnGd.grabExcessVerticalSpace = true;
		delBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				delPicture();
			}
		});
		return area;
	}
	
	/**
	 * 
	 * 功能描述：图片预览区域
	 * @param parent
	 * @return Composite
	 */
	private Composite createPictureArea(Composite parent) {
		Composite area = new Composite(parent, SWT.BORDER);
		GridData areaGridData = new GridData(GridData.FILL_BOTH);
		area.setLayoutData(areaGridData);
		GridLayout layout = new GridLayout();
		area.setLayout(layout);
		//添加默认选择图片按钮
		createSelectBtn(area);
		return area;
	}
	
	/**
	 * 
	 * 功能描述：底部按钮区域
	 * @param parent
	 * @return Composite
	 */
	private Composite createButtonArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		// Two equal columns. Upload is right-aligned and add-more is left-aligned, so the two
		// buttons meet at the middle.
		GridLayout layout = new GridLayout(2, true);
		area.setLayout(layout);
		GridData areaGridData = new GridData(GridData.FILL_HORIZONTAL);
		area.setLayoutData(areaGridData);
		// 上传图片按钮
		Button uploadBtn = new CMButton(area, SWT.PUSH, "上传", 71, 25);
		GridData uploadBtnGd = (GridData) uploadBtn.getLayoutData();
		uploadBtnGd.horizontalAlignment = GridData.END;
		uploadBtnGd.verticalAlignment = GridData.CENTER;
		uploadBtnGd.grabExcessHorizontalSpace = true;
		uploadBtnGd.grabExcessVerticalSpace = true;
		uploadBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				uploadPicture();
			}
		});
		//添加更多
		Button addMoreBtn = new CMButton(area, SWT.PUSH, "添加更多", 71, 25);
		GridData addMoreBtnGd = (GridData) addMoreBtn.getLayoutData();
		addMoreBtnGd.horizontalAlignment = GridData.BEGINNING;
		addMoreBtnGd.verticalAlignment = GridData.CENTER;
		addMoreBtnGd.grabExcessHorizontalSpace = true;
		addMoreBtnGd.grabExcessVerticalSpace = true;
		addMoreBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the select button, this changes no layout, because by now the grid and
				// both areas are already shown.
				String absoluteFilePath = fd.open();
				if (StringUtils.isNotEmpty(absoluteFilePath)) {
					File file = new File(absoluteFilePath);
					if (file.exists()) {
						addPicture(file);
					}
				}
			}
		});
		return area;
	}
	
	/**
	 * 
	 * 功能描述：添加图片到图片预览区展示
	 * @param file
	 * @return void
	 */
	private void addPicture(File file) {
		//过滤 重复图片
		for (PreparedPicture preparedPicturte : pictureList) {
			// Duplicates are found by absolute path string, and a repeat pick returns silently.
			// Paths spelled differently count as different files.
			if (preparedPicturte.getPicPath().equals(file.getAbsolutePath())) {
				return;
			}
		}
		final PreparedPicture preparedPicturte = new PreparedPicture(file.getAbsolutePath());
		//新建一个容器，装图片
		final Composite composite = new Composite(pictureArea, SWT.NONE);
		GridLayout pictureLayout = new GridLayout();
		pictureLayout.numColumns = 1;
		composite.setLayout(pictureLayout);
		GridData pictureGridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(pictureGridData);
		//图片显示切换按钮
		final Button picBtn = new Button(composite, SWT.TOGGLE);
		picBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (picBtn.getSelection()) {
					preparedPicturte.setSelected(true);
				} else {
					preparedPicturte.setSelected(false);
				}
				changeDelBtnStatus();
			}
		});
		try (FileInputStream in = new FileInputStream(file)) {
			Image original = new Image(Display.getDefault(), in);
			//生成 100*100 缩略图展示在预览区域
			final Image image = new Image(Display.getDefault(), original.getImageData().scaledTo(100, 100));
			original.dispose();
			picBtn.setImage(image);
			// The thumbnail goes with its button, which deleting the picture or closing the dialog
			// disposes.
			picBtn.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		} catch (IOException e) {
			// On a read failure the picture is still added below, and its button simply shows no
			// image.
			e.printStackTrace();
		}
		// Storing the composite lets delPicture dispose it, which disposes the button and, through
		// its listener, the thumbnail.
		preparedPicturte.setPictureContainer(composite);
		pictureList.add(preparedPicturte);
		tipLabel.setText(pictureList.size() + "张图片等待上传");
		pictureArea.layout();
	}
	
	/**
	 * 
	 * 功能描述：删除图片，如果图片全部删除了，将添加图片按钮，加回来
	 * @return void
	 */
	private void delPicture() {
		// Iterator.remove is what allows removal while looping; removing through the list inside a
		// for-each would throw ConcurrentModificationException.
		for(Iterator<PreparedPicture> it = pictureList.iterator(); it.hasNext();) {
			PreparedPicture picture=it.next(); 
			if (picture.selected) {
				picture.getPictureContainer().dispose();
				it.remove();
			}
		}
		tipLabel.setText(pictureList.size() + "张图片等待上传");
		// When the list empties, the dialog returns to its starting state: areas hidden, the
		// select button recreated, and the grid set back to one column so that button is centered.
		if (pictureList.size() == 0) {
			//如果图片全部删除了，将添加图片按钮，加回来
			initView();
			createSelectBtn(pictureArea);
			GridLayout layout =  (GridLayout)pictureArea.getLayout();
			layout.numColumns = 1;
			delBtn.setEnabled(false);
		}
		pictureArea.layout();
		// The parent needs a new layout too, because the exclude flags of the tip and button areas
		// may have changed.
		pictureArea.getParent().layout();
	}
	
	/**
	 * 
	 * 功能描述：图片上传
	 * @return void
	 */
	private void uploadPicture() {
		try {
			// 上传图片
			for (Iterator<PreparedPicture> iterator = pictureList.iterator(); iterator.hasNext();) {
				// Each picture has its own try block, so one failed copy or resize does not stop
				// the rest.
				try {
					PreparedPicture preparedPicturte = iterator.next();
					//打开的图片路径
					String srcSrcPath = preparedPicturte.getPicPath();
					//目标文件夹路径
					String desDirectoryPath = Platform.getInstallLocation().getURL().getPath() + COMMONDITY_PIC_PATH;
					// 上传大图
					String newPicPath = copyFile(srcSrcPath, desDirectoryPath);
					// 将图片处理成 400 尺寸的方图，覆盖原文件
					String absolutePath = Platform.getInstallLocation().getURL().getPath() + newPicPath;
					// The same path is passed as source and target, so the fresh copy is
					// overwritten by its squared form.
					DealPicUtil.createSquareImg(absolutePath, absolutePath, 400);
					// copyFile returns null on failure, so only successful copies are recorded.
					if (StringUtils.isNotEmpty(newPicPath)) {
						picturePathList.add(newPicPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The count comes from picturePathList, so it can be smaller than the number of
			// pictures shown.
			MsgDialog.openConfirm(null, "提示", "成功上传 " + picturePathList.size() + "张图片.");
			//上传成功后调用外面的回掉
			uploadImageCallBack.uploadSuccess(picturePathList);
			close();
		} catch (Exception e) {
			e.printStackTrace();
			MsgDialog.openConfirm(null, "提示", "图片上传失败.");
		}
	}
	
	/**
	 * 
	 * 功能描述：改变删除按钮的状态
	 * @return void
	 */
	private void changeDelBtnStatus() {
		// The button is disabled first and then re-enabled if any picture is selected, so it ends
		// enabled only when at least one is toggled.
		delBtn.setEnabled(false);
		for (Iterator<PreparedPicture> iterator = pictureList.iterator(); iterator.hasNext();) {
			PreparedPicture preparedPicturte = iterator.next();
			if (preparedPicturte.selected) {
				delBtn.setEnabled(true);
			}
		}
	}
	
	/**
	 * 
	 * 功能描述：创建默认的选择图片按钮
	 * @param area
	 * @return void
	 */
	private void createSelectBtn(Composite area) {
		// 选择图片
		final Button selectBtn  = new CMButton(area, SWT.PUSH, "选择图片", 71, 25);
		GridData selectBtnGd = (GridData) selectBtn.getLayoutData();
		selectBtnGd.horizontalAlignment = GridData.CENTER;
		selectBtnGd.verticalAlignment = GridData.CENTER;
		selectBtnGd.grabExcessHorizontalSpace = true;
		selectBtnGd.grabExcessVerticalSpace = true;
		selectBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String absoluteFilePath = fd.open();
				System.out.println(absoluteFilePath);
				if (StringUtils.isNotEmpty(absoluteFilePath)) {
					File file = new File(absoluteFilePath);
					if (file.exists()) {
						// The placeholder button is disposed before the grid switches to five
						// equal columns, so thumbnails fill the cells. Clearing exclude then
						// reveals both areas, and container.layout applies the change.
						selectBtn.dispose();
						pictureArea.setLayout(new GridLayout(5, true));
						addPicture(file);
						tipArea.setVisible(true);
						((GridData) tipArea.getLayoutData()).exclude = false;
						buttonArea.setVisible(true);
						((GridData) buttonArea.getLayoutData()).exclude = false;
						container.layout();
					}
				}
			}
		});
	}
	
	/**
	 * 
	 * 功能描述：将图片复制到目标目录，返回存入数据库的相对路径，失败返回 null
	 * @param src
	 * @param des
	 * @return String
	 */
	public String copyFile(String src, String des) {
		try {
			// 文件的传输的输入流
			FIS = new FileInputStream(src);
			// 源文件
			File srcFile = new File(src);
			// 文件的名字
			String srcImageName = srcFile.getAbsoluteFile().getName();
			//要保存图片的目标目录，不存在则创建
			File destDirectory = new File(des);
			if (!destDirectory.exists()) {
				// A failed mkdirs is only printed; the FileOutputStream below then fails and null
				// is returned.
				if (!destDirectory.mkdirs()) {
					System.out.println("目标文件夹不存在，创建失败!");
				}
			}
			// 创建新的文件名
			// HH is the 24-hour clock; a name already taken, by a copy in the same millisecond, is
			// made again.
			String tempName;
			// Four S letters pad milliseconds to four digits. The extension is everything from the
			// first dot of the source name. For example, photo.final.jpg copied at 14:05:09 and 7
			// ms yields the date digits, then 1405090007, then .final.jpg.
			do {
				tempName = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date())
						+ srcImageName.substring(srcImageName.indexOf('.'), srcImageName.length());
			} while (new File(des + File.separator + tempName).exists());
			// 文件传输的输出流
			FOS = new FileOutputStream(des + File.separator + tempName);
			// 将源文件的内容，输出到新的文件中
			int num = 0;
			// Only the num bytes actually read are written, so the last partial chunk is not
			// padded.
			byte[] bt = new byte[1024];
			while ((num = FIS.read(bt)) != -1) {
				FOS.write(bt, 0, num);
			}
			// On success both streams are closed here; the catch block covers the failure path.
			FIS.close();
			FOS.close();
			//返回存入数据库路径
			return COMMONDITY_PIC_PATH + "/" +tempName ;
		} catch (Exception e) {
			try {
				if (FIS != null) {
					FIS.close();
				}
				if (FOS != null) {
					FOS.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			}
			// Any failure, including a source name with no dot, ends with null.
			return null;
		}
	}
	
	/**
	 * The empty body adds nothing here, so the dialog's only actions are its own upload, add-more
	 * and delete buttons.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 680×650, which getInitialLocation also uses for centering.
		return new Point(680, 650);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centers the dialog on the active workbench window. For a window at x=100 that is 1280
		// wide, x = 100 + (1280 − 680) / 2 = 400.
		int x = shell.getLocation().x + (shell.getBounds().width - this.getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - this.getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
	
	/**
	 * 要上传的图片类
	 */
	class PreparedPicture {
		
		/**
		 * The per-picture composite in the preview grid. Disposing it removes both the thumbnail
		 * button and its image.
		 */
		private Composite pictureContainer;
		private String picPath;
		/**
		 * Starts false and mirrors the toggle button. delPicture and changeDelBtnStatus read this
		 * field directly rather than through isSelected.
		 */
		private boolean selected = false;
		
		public PreparedPicture(String picPath) {
			this.picPath = picPath;
		}

		public String getPicPath() {
			return picPath;
		}

		public void setPicPath(String picPath) {
			this.picPath = picPath;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public Composite getPictureContainer() {
			return pictureContainer;
		}

		public void setPictureContainer(Composite pictureContainer) {
			this.pictureContainer = pictureContainer;
		}
	}
	
}
