/*
 * Shows a product's images as 100x100 toggle thumbnails in a five-column grid and lets the user
 * delete the selected ones or mark one as the main image. On opening, the callback's image list is
 * loaded and each stored path is appended to the platform install location to find the file. Each
 * thumbnail has a PreparedPicture in pictureList whose selected flag follows its toggle button,
 * and changeBtnStatus enables the delete and main buttons from those flags. Deleting and setting
 * the main image report install-relative, forward-slash paths back to the callback. copyFile
 * copies a file into a directory under a timestamp name and returns a path under the images
 * folder.
 */
package com.veldanex.product.dialog;

import com.veldanex.server.po.CommondityImage;
import com.veldanex.server.util.ThemeUtil;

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

/**
 * 编辑图片对话框
 */
public class EditImageDialog extends CMDialog {
    private static final String COMMONDITY_PIC_PATH = "/images/commondity";
    private Composite container;
    private Composite tipArea;
    private Composite pictureArea;
    private Composite buttonArea;
    private FileDialog fd;
    FileInputStream FIS;
    FileOutputStream FOS;

    private List<PreparedPicture> pictureList = new ArrayList<PreparedPicture>();
    private List<String> picturePathList = new ArrayList<String>();
    private Label tipLabel;
    private Button delBtn;
    private Button setMainBtn;
    private EditImageCallBack editImageCallBack;

    /**
     * The callback is read in createDialogArea through initView, so it must be set before the
     * dialog opens.
     */
    public EditImageDialog(Shell parent,EditImageCallBack editImageCallBack) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.editImageCallBack = editImageCallBack;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        container = (Composite) super.createDialogArea(parent);
        container.getShell().setText("编辑图片");
        container.setLayout(new GridLayout());
        
        // The tip area must come first because it creates delBtn and setMainBtn, which
        // changeBtnStatus uses, and the picture area must exist before initView adds cells to it.
        tipArea = createTipArea(container);
        pictureArea = createPictureArea(container);
        
        initView();
        
        return container;
    }
    
    /**
     * Asks the callback for its list on every call, so after everything is deleted it rebuilds the
     * grid from whatever the callback returns at that moment.
     */
    private void initView(){
        List<CommondityImage> imageList = editImageCallBack.getImageList();
        for(CommondityImage image:imageList){
            // Plain string concatenation, so each stored path is joined directly onto the install
            // location's URL path.
            addPicture(new File(Platform.getInstallLocation().getURL().getPath()+image.getPicPath()));
        }
    }
    
    /**
     * 创建提示区域
     */
    private Composite createTipArea(Composite parent){
        Composite area = new Composite(parent, SWT.NONE);
        
        GridLayout tipAreaLayout = new GridLayout();
        tipAreaLayout.numColumns = 2;
        tipAreaLayout.horizontalSpacing = 5;
        area.setLayout(tipAreaLayout);
        area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        delBtn = new CMButton(area,SWT.PUSH,"删除");
        GridData delBtnGd = (GridData) delBtn.getLayoutData();
        delBtnGd.grabExcessHorizontalSpace = true;
        delBtnGd.grabExcessVerticalSpace = true;
        delBtnGd.horizontalAlignment = GridData.END;
        delBtnGd.verticalAlignment = GridData.CENTER;
        // Starts disabled because nothing is selected yet; changeBtnStatus enables it later.
        delBtn.setEnabled(false);
        delBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                delPicture();
            }
        });
        
        setMainBtn = new CMButton(area,SWT.PUSH,"设置为主图",88,25);
        GridData setMainBtnGd = (GridData) setMainBtn.getLayoutData();
        setMainBtnGd.grabExcessHorizontalSpace = false;
        setMainBtnGd.grabExcessVerticalSpace = true;
        setMainBtnGd.horizontalAlignment = GridData.END;
        setMainBtnGd.verticalAlignment = GridData.CENTER;
        setMainBtn.setEnabled(false);
        setMainBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setMainPicture();
            }
        });
        
        return area;
    }
    
    /**
     * 创建图片区域
     */
    private Composite createPictureArea(Composite parent){
        Composite area = new Composite(parent,SWT.BORDER);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Five equal-width columns, so a sixth thumbnail starts a second row.
        area.setLayout(new GridLayout(5,true)); 
        
        return area;
    }
    
    /**
     * Skips any file whose absolute path is already in the grid, so the same image listed twice by
     * the callback shows only once.
     */
    private void addPicture(File file){
        for(PreparedPicture preparedPicture:pictureList){
            if(preparedPicture.getPicPath().equals(file.getAbsolutePath())){
                return;
            }
        }
        
        final PreparedPicture preparedPicture = new PreparedPicture(file.getAbsolutePath());
        Composite pictureComposite = new Composite(pictureArea,SWT.NONE);
        GridLayout pictureLayout = new GridLayout();
        pictureLayout.numColumns = 1;
        pictureComposite.setLayout(pictureLayout);
        pictureComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // A toggle button keeps its pressed state, which is what the selected flag of the matching
        // PreparedPicture mirrors.
        final Button picBtn = new Button(pictureComposite,SWT.TOGGLE); 
        picBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if(picBtn.getSelection()){
                    preparedPicture.setSelected(true);
                }else{
                    preparedPicture.setSelected(false);
                }
                changeBtnStatus();
            }
        });
        
        // The stream is closed by try-with-resources; on an IOException the trace is printed and
        // the picture is still added, with a button that has no image.
        try (FileInputStream in = new FileInputStream(file)) {
            Image original = new Image(Display.getDefault(), in);
            // scaledTo stretches to exactly 100x100 whatever the aspect ratio, and the full-size
            // original is disposed at once because only the scaled copy is shown.
            final Image image = new Image(Display.getDefault(),original.getImageData().scaledTo(100,100));
            original.dispose();
            picBtn.setImage(image);
            // The thumbnail goes with its button: deleting the picture or closing the dialog
            // disposes the button.
            picBtn.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // The whole cell is stored so that delPicture can dispose the button and its thumbnail
        // together.
        preparedPicture.setPictureContainer(pictureComposite);
        pictureList.add(preparedPicture);
        pictureArea.layout();
    }
    
    /**
     * Asks for confirmation, then removes every selected picture through the iterator so the list
     * can shrink while it is being walked.
     */
    private void delPicture(){
        boolean isConfirm = MsgDialog.openConfirm(null, "删除图片", "您确定要删除所选图片吗?");
        if(isConfirm){
            for(Iterator<PreparedPicture> it = pictureList.iterator();it.hasNext();){
                PreparedPicture preparedPicture = it.next();
                if(preparedPicture.isSelected()){
                    // Disposing the cell disposes its toggle button, which fires the dispose
                    // listener that frees the thumbnail image.
                    preparedPicture.getPictureContainer().dispose();
                    it.remove();
                    // The install path as a file path ("/opt/app" or "C:\\app") is cut off, and the
                    // regex "\\\\" turns backslashes into slashes, so the callback receives
                    // "/images/commondity/<file>" on every platform.
                    String oldPicPath = preparedPicture.getPicPath().substring(new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath().length()).replaceAll("\\\\", "/");
                    // For example "/opt/app/images/commondity/a.jpg" with install path "/opt/app"
                    // is reported as "/images/commondity/a.jpg".
                    editImageCallBack.delImage(oldPicPath);
                }
            }
            
            if(pictureList.size() == 0){
                //页面刷新
                initView();
                delBtn.setEnabled(false);
            }
            // The selected pictures are gone, so both buttons follow what is still selected.
            changeBtnStatus();
            
            // Both the grid and its parent are laid out again so the freed cells close up.
            pictureArea.layout();
            pictureArea.getParent().layout();
            
            return;
        }
    }
    
    /**
     * Works only when exactly one picture is selected: with two or more it shows a notice and
     * returns, and with none it does nothing.
     */
    protected void setMainPicture() {
        PreparedPicture mainPreparedPicture = null;
        for(PreparedPicture preparedPicture:pictureList){
            if(preparedPicture.isSelected()){
                if(mainPreparedPicture != null){
                    MsgDialog.openInformation(null, "提示", "只能选择一张图片进行设置");
                    return;
                }
                
                mainPreparedPicture = preparedPicture;
            }
        }
        
        if(mainPreparedPicture != null){
            // Uses the same install-prefix removal and slash conversion as delPicture, so the
            // callback gets paths in the same form.
            final String newPicPath = mainPreparedPicture.getPicPath()
                    .substring(new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath().length()).replaceAll("\\\\", "/");
            editImageCallBack.setMainPicture(newPicPath);
            MsgDialog.openInformation(null, "提示", "主图设置成功");
        }
    }

    /**
     * Clears both buttons and then enables both if any picture is selected, so the two buttons are
     * always enabled or disabled together.
     */
    private void changeBtnStatus() {
        delBtn.setEnabled(false);
        setMainBtn.setEnabled(false);
        
        for(PreparedPicture preparedPicture:pictureList){
            if(preparedPicture.isSelected()){
                delBtn.setEnabled(true);
                setMainBtn.setEnabled(true);
            }
        }
    }
    
    /**
     * After a non-empty path to an existing file is chosen, the button removes itself, adds the
     * picture and shows the tip and button areas again; clearing exclude lets those areas take up
     * layout space before container.layout().
     */
    private void createSelectBtn(Composite area){
        final Button selectBtn = new Button(area,SWT.PUSH);
        selectBtn.setText("选择图片");
        selectBtn.setLayoutData(new GridData(GridData.CENTER,GridData.CENTER,true,true));
        ThemeUtil.renderButton(selectBtn, "选择图片", 71, 25);
        
        selectBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog's open returns null when the user cancels, and isNotEmpty rejects
                // that as well as an empty path.
                String path = fd.open();
                System.out.println(path);
                
                if (StringUtils.isNotEmpty(path)) {
                    File file = new File(path);
                    if(file.exists()){
                        selectBtn.dispose();
                        pictureArea.setLayout(new GridLayout(5,true));
                        
                        addPicture(file);
                        
                        tipArea.setVisible(true);
                        ((GridData)tipArea.getLayoutData()).exclude = false;
                        buttonArea.setVisible(true);
                        ((GridData)buttonArea.getLayoutData()).exclude = false;
                        container.layout();
                    }
                }
            }
        });
    }
    
    /**
     * Copies the source file into desDirPath and returns the images-folder path of the copy, or
     * null if any step throws. If mkdirs fails, only a message is printed, and the later
     * FileOutputStream throws, so the result is null.
     */
    public String copyFile(String srcFilePath, String desDirPath){
        try {
            FIS = new FileInputStream(srcFilePath);
            File srcFile = new File(srcFilePath);
            String srcImageName = srcFile.getAbsoluteFile().getName();
            File desFile = new File(desDirPath);
            if (!desFile.exists()) {// 判断目标文件夹是否存在，不存在的话新建一个文件夹
                if(!desFile.mkdirs()){
                    System.out.println("目标文件夹不存在，创建失败!");
                }
            }
            
            // HH is the 24-hour clock and SSSS pads milliseconds to four digits, so 14:05:09.123
            // yields "1405090123". The extension starts at the first dot, so "a.b.jpg" keeps
            // ".b.jpg"; a name with no dot makes substring(-1) throw, which ends in null.
            String tempName = new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date()) 
                    + srcImageName.substring(srcImageName.indexOf('.'),srcImageName.length());
            FOS = new FileOutputStream(desDirPath + File.separator + tempName);
            byte[] buffer = new byte[1024];
            int readNum = 0;
            
            // Copies in 1024-byte chunks and writes only readNum bytes each time, so a last chunk
            // of, say, 300 bytes is not padded.
            while ((readNum = FIS.read(buffer)) != -1) {
                FOS.write(buffer,0,readNum);
            }
    
            FIS.close();
            FOS.close();
            
            // Joined with File.separator, so on Windows the returned path contains a backslash
            // before the file name.
            return COMMONDITY_PIC_PATH + File.separator + tempName;
        } catch (Exception e) {
            // Both streams are closed here because an exception skips the closes inside the try.
            try {
                if (FIS != null) {
                    FIS.close();
                }
                if (FOS != null) {
                    FOS.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        
        return null;
    }
    
    @Override
    protected Point getInitialSize() {
        return new Point(680,650);
    }
    
    /**
     * No OK or Cancel buttons are created; the dialog is closed through its window.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {

    }
    
    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Centres the dialog on the workbench window: a window at x=100 that is 1280 wide gives
        // 100 + (1280 - 680) / 2 = 400.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();        
        int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x)/2;
        int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y)/2;
        Point location = new Point(x,y);
        return location;
    }
    
    /**
     * Holds one thumbnail's absolute file path, its selection flag and the cell composite that
     * shows it.
     */
    class PreparedPicture{
        private String picPath;
        private boolean selected = false;
        private Composite pictureContainer;
        
        public PreparedPicture(String picPath) {
            super();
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
    
    /**
     * getImageList supplies paths relative to the install location; setMainPicture and delImage
     * receive paths in that same form with forward slashes.
     */
    interface EditImageCallBack{
        List<CommondityImage> getImageList();
        
        void setMainPicture(String newPicPath);
        
        void delImage(String picPath);
    }
}
