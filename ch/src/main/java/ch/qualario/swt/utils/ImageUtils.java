package ch.qualario.swt.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images of the class path, loaded once per display.
 */
public class ImageUtils {

	/**
	 * Cached by class-path key, and each image is made on the default display.
	 */
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	/**
	 * @param path the class path of the image, e.g. "/img/check.png"
	 */
	public static synchronized Image getOsImage(String path) {
		Image image = IMAGES.get(path);
		// A cached image that has been disposed is loaded again instead of being returned.
		if (image == null || image.isDisposed()) {
			// A missing resource gives a null stream, which the Image constructor rejects with
			// IllegalArgumentException, not the IllegalStateException below.
			try (InputStream in = ImageUtils.class.getResourceAsStream(path)) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				throw new IllegalStateException("Failed to load image " + path, e);
			}
			IMAGES.put(path, image);
		}
		return image;
	}

	/**
	 * @return true on a screen of 144 dpi or more
	 */
	public static boolean isHiDpi() {
		// 144 dpi is 150 % of the usual 96 dpi.
		return Display.getDefault().getDPI().x >= 144;
	}
}
