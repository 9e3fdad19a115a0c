package ch.qualario.swt.utils;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Font changes on controls; sizes are given in points of a 72 dpi screen and scaled to this one.
 */
public class FontUtils {

	public static void changeFontSize(Control control, int size) {
		// Keeps only the style of the first FontData and scales the size with getFontSize.
		changeFont(control, size, control.getFont().getFontData()[0].getStyle(), null);
	}

	public static void changeFontStyle(Control control, int style) {
		FontData fontData = control.getFont().getFontData()[0];
		// The current height is reused without rescaling, so only the style changes.
		setFont(control, fontData.getHeight(), style, null);
	}

	/**
	 * @param name the font name, or null to keep the control's one
	 */
	public static void changeFont(Control control, int size, int style, String name) {
		setFont(control, getFontSize(size), style, name);
	}

	/**
	 * Scales a 72 dpi size to this screen, e.g. 24 gives 18 at 96 dpi; unchanged on macOS.
	 */
	public static int getFontSize(int size) {
		if (OSUtils.getCurrentOS() == OS.MAC) {
			return size;
		}
		// Rounded to whole points, e.g. 20 * 72 / 120 = 12 at 120 dpi.
		return Math.round(size * 72f / Display.getDefault().getDPI().y);
	}

	private static void setFont(Control control, int height, int style, String name) {
		FontData[] fontData = control.getFont().getFontData();
		// Every FontData is changed, because a font may be made of several.
		for (FontData data : fontData) {
			data.setHeight(height);
			data.setStyle(style);
			if (name != null) {
				data.setName(name);
			}
		}
		// Each call makes a new Font, which is freed only when the control is disposed.
		final Font font = new Font(control.getDisplay(), fontData);
		control.setFont(font);
		control.addDisposeListener(e -> font.dispose());
	}
}
