/*
 * A separate window that sends one typed message to a set of contact ids supplied by the contact
 * panel. setUserIds must be called before showPanel, because showPanel rebuilds the read-only
 * recipient list from those ids. Sending runs on a background thread and reports progress on the
 * contact panel's bar, which it reaches through AppFrame.
 */
package com.valroto.frame.components;

import com.valroto.Launcher;
import com.valroto.frame.AppFrame;
import com.valroto.utils.Fonts;
import com.valroto.utils.Utils;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class MessageBox extends JFrame {

	private static final long serialVersionUID = -4369720027716784262L;
	
	private JList<String> list;
	private DefaultListModel<String> model;
	
	private String[] userIds;

	private JTextArea textArea;
	
	private JButton submit;

	private JLabel title;
	
	public MessageBox() {
		setTitle("Send a message");
		setPreferredSize(new Dimension(600, 400));
		setResizable(false);
		
		model = new DefaultListModel<String>();
		list = new JList<String>(model);
		
		// Disabled so the recipient list is for display only; the recipients are the ids passed
		// in, not a selection made here.
		list.setEnabled(false);
		
		JScrollPane listScroll = new JScrollPane(list);
		listScroll.setPreferredSize(new Dimension(180, 100));
		
		JPanel leftContent = new JPanel();
		leftContent.setLayout(new BorderLayout());
		title = new JLabel("Selected friends:");
		title.setHorizontalAlignment(JLabel.CENTER);
		leftContent.add(title, BorderLayout.NORTH);
		leftContent.add(listScroll);
		
		textArea = new JTextArea();
		textArea.setFont(Utils.getFont(Fonts.OPEN_SANS, 12));
		
		JScrollPane panel = new JScrollPane(textArea);
		
		JSplitPane split = new JSplitPane();
		split.setLeftComponent(leftContent);
		split.setRightComponent(panel);
		add(split);
		
		JPanel bottom = new JPanel();
		bottom.setLayout(new GridLayout(1, 4));
		// A fully transparent 4-pixel border acts as padding around the bottom row.
		bottom.setBorder(new LineBorder(new Color(0, 0, 0, 0F), 4));
		


		submit = new JButton("\ue171");
		submit.setFocusable(false);
		submit.setFont(Utils.getFont(Fonts.GLYPHICON, 14));
		submit.addActionListener(e -> {
			sendMessage();
		});
		
		
		// Four blank labels fill the first cells so the label and button end up on the right. With
		// six components and one row, GridLayout widens the grid to six columns.
		bottom.add(new JLabel(" "));
		bottom.add(new JLabel(" "));
		bottom.add(new JLabel(" "));
		bottom.add(new JLabel(" "));
		
		JLabel send = new JLabel("Send Message  ");
		send.setHorizontalAlignment(JLabel.RIGHT);
		bottom.add(send);
		bottom.add(submit);
		
		add(bottom, BorderLayout.SOUTH);
		
		
		pack();
	}
	
	
	public void showPanel() {
		setVisible(true);
		// Places the window relative to the frame returned by Launcher.getFrame, then reloads the
		// recipients.
		setLocationRelativeTo(Launcher.getFrame());
		refreshList();
	}
	

	public void refreshList() {
		new Thread() {
			public void run() {
				
				model = new DefaultListModel<String>();
		        for (String s : userIds) {
		            model.addElement(s);
		        } 
				list.setModel(model);
				title.setText("Selected Friends ("+model.getSize()+"):");
			}
		}.start();
	}


	
	public void sendMessage() {
		// Returns without doing anything when there are no recipients or the text is empty.
		if (userIds == null || userIds.length == 0) {
			
			return;
		}
		String message = textArea.getText();
		
		if (message == null || message.length() == 0) { 
			return;
		}
		
		// Unlike removal and blocking, a failure for one contact is printed and the loop moves on
		// to the next contact.
		new Thread() {
			int total = userIds.length;
			int count = 0;
			int sent = 0;
			int curPercent = 0;
			
			public void run() {
				for (String user : userIds) {
					try {
						
						// count advances for every id, skipped or not, so the percentage follows
						// progress through the whole list, while sent counts only delivered
						// messages. For example, with 4 ids where the second is blocked, the bar
						// shows 25%, skips 50%, then shows 75% and 100%.
						count++;
						int percent = (count * 100) / total;
						Friend friend = Skype.getContactList().getFriend(user);
						
						// Uses the same filter as populate, so ids that fail it get no message.
						if (!friend.isBlocked() && friend.getBuddyStatus() != User.BuddyStatus.DELETED &&
								friend.getBuddyStatus() != User.BuddyStatus.PENDING &&
								friend.getBuddyStatus() != User.BuddyStatus.NEVER_BEEN) {
							// "{name}" in the message is replaced with the contact's full name
							friend.send(message.replace("{name}", friend.getFullName()));
							sent++;
							if (percent > curPercent) {
								AppFrame.getFriendsList().getBar().setValue(percent);
								AppFrame.getFriendsList().getBar().setString("Sending Mass Message "+count+"/"+total+" ("+percent+"%)");
								curPercent = percent;
							}
							Thread.sleep(50);
						} 
						
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				AppFrame.getFriendsList().getBar().setValue(0);
				// The final bar text tells apart the case where nothing was delivered from a count
				// of delivered messages.
				if (sent == 0) {
					AppFrame.getFriendsList().getBar().setString("No messages have been sent out.!");
				} else {
					AppFrame.getFriendsList().getBar().setString("A message has been sent to "+sent+" contact(s)!");
				}
			}
		}.start();
	}
	
	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}
	
	public String[] getUserIds() {
		return userIds;
	}
	
}
