/*
 * Scales an image to w by h by nearest-neighbour sampling, keeping alpha.
 */
package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Image;

public final class ImageScaler {
	final Image scaleImage(Image src, int w, int h, int flags) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int[] image = new int[w * h];
		int[] srcImage = new int[srcWidth * srcHeight];

		src.getRGB(srcImage, 0, srcWidth, 0, 0, srcWidth, srcHeight);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Each target pixel copies source pixel (x*srcWidth/w, y*srcHeight/h); shrinking
				// 48 to 24 wide maps x 5 to 10.
				image[x + y * w] = srcImage[(y * srcHeight / h) * srcWidth + (x * srcWidth / w)];
			}
		}

		return Image.createRGBImage(image, w, h, true);
	}
}
