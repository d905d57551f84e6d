/*
 * Drives the product image features end to end through the running workbench. The upload dialog
 * squares each picture to 400 by 400 and stores it under images/commondity. The edit dialog sets a
 * main picture and deletes pictures, and both dialogs' copyFile methods copy files byte for byte.
 * The bundle's start hook squares stored pictures only on its first run and records a
 * dealCommondityPic system parameter. Widget work goes through UI on the display thread, the
 * native file dialog is bypassed by calling UploadImageDialog's private addPicture reflectively,
 * and toggle buttons are counted as the picture thumbnails.
 */
package com.veldanex.product.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldanex.product.Fixtures;
import com.veldanex.product.UI;
import com.veldanex.server.po.Commondity;
import com.veldanex.server.po.CommondityImage;
import com.veldanex.server.service.CftProductService;
import com.veldanex.server.service.Db;
import com.veldanex.server.service.IBundleInfoService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Product images: upload, edit (delete, main picture) and the one-time image step at start.
 */
public class ProductImageTest {

	/**
	 * Reads back from the database what the dialogs wrote.
	 */
	private final CftProductService products = Fixtures.SERVICES.getCftProductService();

	/**
	 * Stored picture directory under the install location; the start test writes into it directly,
	 * and its parent's parent is the root that stored paths such as /images/commondity/x.jpg are
	 * resolved against.
	 */
	private static final File IMAGES = new File(Platform.getInstallLocation().getURL().getPath() + "images/commondity");

	@After
	public void closeDialogs() {
		UI.closeDialogs();
	}

	/**
	 * Writes a blank RGB JPEG of the given size, creating the directory first; wide or tall sizes
	 * such as 60x20 or 30x10 let a test tell whether a picture was squared.
	 */
	static File picture(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** What 选择图片 and 添加更多 do with the file the (native) file dialog returns. */
	static void choose(Shell upload, File file) {
		UI.run(() -> {
			try {
				// addPicture is private, so it is looked up and invoked on the UploadImageDialog
				// held as the shell's data; checked reflection failures are rethrown unchecked
				// because the lambda cannot throw them.
				Method add = UploadImageDialog.class.getDeclaredMethod("addPicture", File.class);
				add.setAccessible(true);
				add.invoke(upload.getData(), file);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	static List<Button> toggles(Shell shell) {
		List<Button> toggles = UI.all(shell, Button.class);
		// Keeps only buttons carrying the SWT.TOGGLE style bit, reading each style on the display
		// thread; callers index the result in the order UI.all returns.
		toggles.removeIf(b -> UI.sync(() -> (b.getStyle() & SWT.TOGGLE) == 0));
		return toggles;
	}

	@Test
	public void uploadedPicturesAreSquaredSavedAndEdited() throws Exception {
		File source = new File(System.getProperty("java.io.tmpdir"), "cftcard-upload");
		File a = picture(source, "a.jpg", 60, 20);
		File b = picture(source, "b.jpg", 20, 60);
		Commondity c = Fixtures.product("图片品", "IMG1", Fixtures.type("图片类", null), "3", 0, "1", "1", "1");
		Shell dialog = ProductDialogTest.open(c);

		UI.click(dialog, "上传图片");
		Shell upload = UI.shell("上传图片");
		choose(upload, a);
		choose(upload, b);
		// Choosing a.jpg a second time must not queue it again, so the tip below counts 2
		// pictures, not 3.
		choose(upload, a);
		assertEquals("2张图片等待上传", UI.sync(() -> UI.<Label>field(upload.getData(), "tipLabel").getText()));
		Button delete = UI.sync(() -> UI.field(upload.getData(), "delBtn"));
		// Selecting the second thumbnail enables delBtn and deselecting it disables it again, so
		// the upload below still sends both pictures.
		UI.click(toggles(upload).get(1));
		assertTrue(UI.sync(() -> delete.isEnabled()));
		UI.click(toggles(upload).get(1));
		assertFalse(UI.sync(() -> delete.isEnabled()));
		UI.click(upload, "上传");
		assertEquals("成功上传 2张图片.", UI.message("提示"));
		UI.waitClosed(upload);

		// Each stored picture, whether it started wide or tall, is read back from disk and must
		// now be 400 by 400.
		List<CommondityImage> images = products.findImagesByCommodity(c);
		assertEquals(2, images.size());
		for (CommondityImage image : images) {
			assertTrue(image.getPicPath().startsWith("/images/commondity/"));
			BufferedImage square = ImageIO.read(new File(IMAGES.getParentFile().getParentFile(), image.getPicPath()));
			assertEquals(400, square.getWidth());
			assertEquals(400, square.getHeight());
		}
		// Once the upload finishes, the product dialog's prodImage already points at an uploaded
		// picture.
		String first = UI.sync(() -> UI.field(dialog.getData(), "prodImage"));
		assertTrue(first.startsWith("/images/commondity/"));

		UI.click(dialog, "编辑图片");
		Shell edit = UI.shell("编辑图片");
		List<Button> pictures = toggles(edit);
		assertEquals(2, pictures.size());
		// With two pictures selected, 设置为主图 is refused; after the first is deselected only the
		// second remains and becomes the main picture.
		UI.click(pictures.get(0));
		UI.click(pictures.get(1));
		UI.click(edit, "设置为主图");
		assertEquals("只能选择一张图片进行设置", UI.message("提示"));
		UI.click(pictures.get(0));
		UI.click(edit, "设置为主图");
		assertEquals("主图设置成功", UI.message("提示"));
		// The saved main image must be a single jpg directly under /images/commondity/, must equal
		// the dialog's prodImage and must be one of the two uploaded paths.
		String main = products.getCommByName("图片品", false).getImage();
		assertTrue(main, main.matches("/images/commondity/[^/]+\\.jpg"));
		assertEquals(main, UI.sync(() -> UI.field(dialog.getData(), "prodImage")));
		assertTrue(images.stream().anyMatch(image -> image.getPicPath().equals(main)));

		// The second picture is still selected, so after the 删除图片 prompt one stored image and one
		// thumbnail remain.
		UI.click(edit, "删除");
		assertEquals("您确定要删除所选图片吗?", UI.message("删除图片"));
		assertEquals(1, products.findImagesByCommodity(c).size());
		assertEquals(1, toggles(edit).size());
	}

	@Test
	public void copiesKeepEveryByte() throws Exception {
		File source = new File(System.getProperty("java.io.tmpdir"), "cftcard-copy/a.jpg");
		source.getParentFile().mkdirs();
		// the last read returns 114 bytes, the char code of 'r'
		byte[] bytes = new byte[1024 + 114];
		// A fixed seed makes the content the same on every run.
		new Random(1).nextBytes(bytes);
		Files.write(source.toPath(), bytes);
		File copies = new File(System.getProperty("java.io.tmpdir"), "cftcard-copies");
		// EditImageDialog.copyFile returns the new path; only its file name is looked up in the
		// target directory, and the copy must match the source byte for byte.
		String edited = UI.sync(() -> new EditImageDialog(null, null).copyFile(source.getPath(), copies.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(copies, new File(edited).getName()).toPath()));
		// ProductDialog.copyFile reports success instead and records the copy's path in its
		// prodImage field, which is read back to find the file.
		ProductDialog product = UI.sync(() -> new ProductDialog(null, null, false));
		assertTrue(UI.sync(() -> product.copyFile(source.getPath(), copies.getPath())));
		String copied = UI.field(product, "prodImage");
		assertArrayEquals(bytes, Files.readAllBytes(new File(copies, new File(copied).getName()).toPath()));
	}

	@Test
	public void startSquaresStoredPicturesOnce() throws Exception {
		// Removing the dealCommondityPic parameter makes the start hook treat this call as its
		// first run.
		try (Statement st = Db.getConnection().createStatement()) {
			st.execute("DELETE FROM CFT_SYS_PARAM WHERE code = 'dealCommondityPic'");
		}
		File old = picture(IMAGES, "start-old.jpg", 30, 10);
		// The hook is reached through the OSGi service registered with name=cftcard.product;
		// iterator().next() throws NoSuchElementException if no such service is registered.
		BundleContext context = FrameworkUtil.getBundle(ProductImageTest.class).getBundleContext();
		IBundleInfoService service = context.getService(
			context.getServiceReferences(IBundleInfoService.class, "(name=cftcard.product)").iterator().next());
		service.doBusinessWhetherInstall();
		// The 30x10 picture that existed before the first run is squared to width 400, and the
		// parameter is recorded exactly once.
		assertEquals(400, ImageIO.read(old).getWidth());
		assertEquals(1, Fixtures.SERVICES.getSysParamService().getByCode("dealCommondityPic").size());

		// A picture added after the parameter exists keeps its width of 30, so the second call
		// squares nothing.
		File added = picture(IMAGES, "start-new.jpg", 30, 10);
		service.doBusinessWhetherInstall();
		assertEquals(30, ImageIO.read(added).getWidth());
		// Both pictures were written into the shared install directory, so they are removed here.
		old.delete();
		added.delete();
	}
}
