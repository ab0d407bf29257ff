/*
 * Builds the application window from default settings, shows it, and keeps it for getFrame.
 */
package com.valroto;

import com.valroto.frame.AppFrame;

public class Launcher {

	private static AppFrame frame;

	public static void main(String[] args) {
		frame = new AppFrame();
		frame.setDefaults();
		frame.buildFrame();
		frame.pack();
		frame.setVisible(true);
	}

	public static AppFrame getFrame() {
		return frame;
	}

}
