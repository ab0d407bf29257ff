package com.valroto.utils;

import java.awt.Font;
import java.io.InputStream;

import javax.swing.ImageIcon;

public class Utils {

	public static ImageIcon getImage(String name) {
		return new ImageIcon(Utils.class.getResource("/" + name));
	}

	/**
	 * If the font cannot be loaded, the trace is printed and null leaves the component's default.
	 */
	public static Font getFont(String name, float size) {
		try (InputStream in = Utils.class.getResourceAsStream("/" + name)) {
			return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(size);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
