/*
 * Image helper built on ImageIO and Java2D.
 */
package com.veldanex.server.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片处理。
 */
public class DealPicUtil {

	/**
	 * 把 src 等比缩放居中放到 size × size 的白底方图上，按 dest 的扩展名写到 dest（可与 src 相同）。
	 */
	public static void createSquareImg(String src, String dest, int size) throws IOException {
		// The source is read fully into memory before anything is written, which is why dest may
		// equal src.
		BufferedImage source = ImageIO.read(new File(src));
		// ImageIO.read returns null for formats it cannot decode.
		if (source == null) {
			throw new IOException("不能识别的图片: " + src);
		}
		// The smaller ratio fits the whole picture: a 400×200 source with size 100 gives scale
		// 0.25, a 100×50 image drawn at offset (0, 25).
		double scale = Math.min((double) size / source.getWidth(), (double) size / source.getHeight());
		int width = (int) Math.round(source.getWidth() * scale);
		int height = (int) Math.round(source.getHeight() * scale);
		// TYPE_INT_RGB has no alpha, so transparent parts of the source show the white fill.
		BufferedImage square = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = square.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, (size - width) / 2, (size - height) / 2, width, height, null);
		g.dispose();
		// The format name is the text after the last dot, lower-cased; "jpeg" is written as "jpg".
		String format = dest.substring(dest.lastIndexOf('.') + 1).toLowerCase();
		ImageIO.write(square, "jpeg".equals(format) ? "jpg" : format, new File(dest));
	}
}
