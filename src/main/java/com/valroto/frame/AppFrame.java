/*
 * Builds the main window and keeps the contact panel and the message window in static fields, so
 * other components can reach them through static getters. Callers run setDefaults to configure the
 * frame, then buildFrame to create both components. Each getter returns null until buildFrame has
 * run. The message window is created here but is not added to this frame, so it stays a separate,
 * hidden window.
 */
package com.valroto.frame;

import com.valroto.Constants;
import com.valroto.frame.components.FriendsList;
import com.valroto.frame.components.MessageBox;
import com.valroto.utils.Utils;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class AppFrame extends JFrame {

	private static final long serialVersionUID = 5202170100555455897L;
	
	private static FriendsList friendsList;
	private static MessageBox messageBox;
	
	public void setDefaults() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle(Constants.TITLE + " v" + Constants.VERSION + " - Skype Tools");
		setPreferredSize(new Dimension(600, 410));
		setResizable(false);
		// With a null layout every child needs explicit bounds, which buildFrame sets to the full
		// 600 by 410 size.
		setLayout(null);
		
		ImageIcon ico = Utils.getImage("favicon_large.png");
		setIconImage(ico.getImage());
	}
	
	public void buildFrame() {
		friendsList = new FriendsList();
		friendsList.setBounds(0, 0, 600, 410);
		add(friendsList);
		messageBox = new MessageBox();
	}
	
	public static FriendsList getFriendsList() {
		return friendsList;
	}
	
	public static JList<String> getFriends() {
		return friendsList.getList();
	}
	
	public static MessageBox getMessageBox() {
		return messageBox;
	}
	
}
