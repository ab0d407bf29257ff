/*
 * Shows the user's Skype contacts as a selectable list and runs bulk actions on the selection.
 * Each entry has the form "id :: full name", and every action gets the id back by splitting on
 * "::" and trimming. Loading, removing, blocking and mass messaging run on background threads.
 * They report progress through this panel's progress bar, which MessageBox also writes to via
 * AppFrame. The static massRunning flag makes remove and block refuse to start while an earlier
 * remove or block worker is still marked as running.
 */
package com.valroto.frame.components;

import com.valroto.frame.AppFrame;
import com.valroto.utils.Fonts;
import com.valroto.utils.Utils;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.User;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class FriendsList extends JPanel {

	private static final long serialVersionUID = -263373963573023160L;

	private JList<String> list;
	private DefaultListModel<String> model;
	/**
	 * Static, so it is shared by all instances. Each constructor replaces it, and refreshList
	 * writes the count into whichever label was created last.
	 */
	private static JLabel info = new JLabel();

	
	JProgressBar bar;
	
	public JProgressBar getBar() {
		return bar;
	}
	

	
	
	/**
	 * The remove and block workers set this when they start and clear it when they finish, and
	 * both listeners check it before starting. Sending messages does not check it.
	 */
	static boolean massRunning = false;

	private JLabel copyRight;
	
	private JButton refresh;
	private JButton search;
	private JButton message;
	private JButton add;
	private JButton remove;
	private JButton block;

	public FriendsList() {
		// Null layout means every child below is placed by setBounds. The buttons are stacked in a
		// 70-pixel-wide column at 50-pixel steps, from y 29 to y 279.
		setLayout(null);
		this.model = new DefaultListModel<String>();
		this.list = new JList<String>(model);

		info = new JLabel("Loading Contacts...");
		info.setFont(Utils.getFont(Fonts.OPEN_SANS, 12F));
		info.setBounds(80, 10, 300, 20);
		add(info);

		refreshList();

		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(497, 329));
		listScroller.setBounds(80, 30, 497, 299);
		add(listScroller);
		
		refresh = new JButton("\ue031");
		refresh.setFocusable(false);
		refresh.setFont(Utils.getFont(Fonts.GLYPHICON, 14F));
		refresh.setBounds(5, 29, 70, 50);
		add(refresh);
	
		message = new JButton("\ue111");
		message.setFocusable(false);
		message.setFont(Utils.getFont(Fonts.GLYPHICON, 14F));
		message.setBounds(5, 79, 70, 50);
		add(message);
		
		
		search = new JButton("\ue003");
		search.setFocusable(false);
		search.setFont(Utils.getFont(Fonts.GLYPHICON, 14F));
		search.setBounds(5, 129, 70, 50);
		add(search);
		
		
		add = new JButton("\ue081");
		add.setFocusable(false);
		add.setFont(Utils.getFont(Fonts.GLYPHICON, 14F));
		add.setBounds(5, 179, 70, 50);
		add(add);
		
		remove = new JButton("\ue088");
		remove.setFocusable(false);
		remove.setFont(Utils.getFont(Fonts.GLYPHICON, 14F));
		remove.setBounds(5, 229, 70, 50);
		add(remove);

		
		block = new JButton("\ue090");
		block.setFocusable(false);
		block.setFont(Utils.getFont(Fonts.GLYPHICON, 14F));
		block.setBounds(5, 279, 70, 50);
		add(block);

		bar = new JProgressBar();
		bar.setString("Select contacts above and click an action to get started.");
		bar.setStringPainted(true);
		bar.setBounds(6, 335, 571, 20);
		add(bar);
		
		copyRight = new JLabel("Created by Sample Dev - http://sample-studio.example");
		copyRight.setFont(Utils.getFont(Fonts.OPEN_SANS, 11F));
		copyRight.setHorizontalAlignment(JLabel.CENTER);
		copyRight.setBounds(1, 358, 571, 20);
		add(copyRight);
		
		refresh.addActionListener(e -> {
			refreshList();
		});
		
		addAddListener();
		addRemoveListener();
		addBlockListener();
		addMessageListener();
		addSearchListener();
	}
	
	private void addAddListener() {
		add.addActionListener(e -> {
			// A cancelled dialog returns null, and blank input is ignored. Otherwise a contact
			// request with a fixed greeting goes to the entered id, and any failure shows an error
			// dialog.
			String input = JOptionPane.showInputDialog(null, "Who would you like to add", "Skype Search", JOptionPane.PLAIN_MESSAGE);
			if (input != null) { 
				if (input.trim().equalsIgnoreCase("")) { 
					return;
				}
				try {
					Skype.getContactList().addFriend(input, "Hello, I'd like to add you as a contact.");
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(null, "Error adding friend. Soz ;c", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}	
		});
	}
	
	private void addRemoveListener() {
		remove.addActionListener(e -> {
			// The selection is captured now, so changes made while the worker runs do not change
			// which contacts are removed.
			List<String> selected = list.getSelectedValuesList();
			if (massRunning) {
				JOptionPane.showMessageDialog(null, "Please wait until the current action finishes.", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			int op = JOptionPane.showConfirmDialog(null, "You will be removing "+selected.size()+" contacts. Are you sure?", "Are you sure?", JOptionPane.YES_NO_OPTION);
			if (op != JOptionPane.YES_OPTION) {
				return;
			}
			// The worker removes contacts one at a time with a 50 ms pause and updates the bar
			// only when the whole percentage rises. For example, with 200 contacts the first
			// removal gives 100/200 = 0 and leaves the bar alone, and the second gives 1%.
			new Thread() {
				int total = selected.size();
				int count = 0;
				int curPercent = 0;
				public void run() {
					massRunning = true;
					for (String select : selected) {
						String[] split = select.split("::");
						String contact = split[0].trim();
						try {
							Skype.getContactList().removeFriend(Skype.getContactList().getFriend(contact));
							count++;
							int percent = (count * 100) / total;
							if (percent > curPercent) {
								bar.setValue(percent);
								bar.setString("Removing contacts... "+count+"/"+total+" ("+percent+"%)");
								curPercent = percent;
							}
							Thread.sleep(50);
						} catch (Exception e1) {
							e1.printStackTrace();
							// The first failure stops the run; count then holds only the contacts
							// removed before it.
							break;
						}
					}
					bar.setValue(0);
					bar.setString(count+" contact(s) have been removed.");
					massRunning = false;
				}
			}.start();
			System.out.println(op);
		});
	}
	
	private void addBlockListener() {
		block.addActionListener(e -> {
			List<String> selected = list.getSelectedValuesList();
			// getSelectedValuesList returns an empty list rather than null when nothing is
			// selected, so an empty selection still reaches the confirmation, and the worker then
			// just reports 0 contacts.
			if (selected == null) {
				return;
			}
			if (massRunning) {
				JOptionPane.showMessageDialog(null, "Please wait until the current action finishes.", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			int op = JOptionPane.showConfirmDialog(null, "You will be blocking "+selected.size()+" contacts. Are you sure?", "Are you sure?", JOptionPane.YES_NO_OPTION);
			if (op != JOptionPane.YES_OPTION) {
				return;
			}
			// Uses the same progress scheme as removal, but each contact is looked up and marked
			// blocked. As with removal, the first failure ends the loop, and count reports only
			// the contacts blocked before it.
			new Thread() {
				int total = selected.size();
				int count = 0;
				int curPercent = 0;
				public void run() {
					massRunning = true;
					for (String select : selected) {
						String[] split = select.split("::");
						String contact = split[0].trim();
						try {
							Skype.getContactList().getFriend(contact).setBlocked(true);
							count++;
							int percent = (count * 100) / total;
							if (percent > curPercent) {
								bar.setValue(percent);
								bar.setString("Blocking contacts... "+count+"/"+total+" ("+percent+"%)");
								curPercent = percent;
							}
							Thread.sleep(50);
						} catch (Exception e1) {
							e1.printStackTrace();
							break;
						}
					}
					bar.setValue(0);
					bar.setString(count+" contact(s) have been blocked.");
					massRunning = false;
				}
			}.start();
			System.out.println(op);
		});
	}
	
	private void addMessageListener() {
		message.addActionListener(e -> {
			// Hands the selected ids to the message window before showing it, because showPanel
			// rebuilds its recipient list from those ids.
			AppFrame.getMessageBox().setUserIds(getSelectedUserIds());
			AppFrame.getMessageBox().showPanel();
		});
	}
	
	private void addSearchListener() {
		this.search.addActionListener(action -> {
			String input = JOptionPane.showInputDialog(null, "Who are you looking for?", "Skype Search", JOptionPane.PLAIN_MESSAGE);
			if (input != null) { 
				if (input.trim().equalsIgnoreCase("")) { 
					return;
				}
				ArrayList<Integer> toSelect = new ArrayList<Integer>();
				// Matches case-insensitively against both the id and the display name. For
				// example, input "ali" matches the entry "alice :: Bob" on its id. The matches
				// then replace the current selection.
				for (int i = 0; i < model.getSize(); i++) {
					String str = model.get(i);
					String[] split = str.split("::");
					String contact = split[0].trim();
					String display = split[1].trim();
					if (contact.toLowerCase().contains(input.toLowerCase()) || display.toLowerCase().contains(input.toLowerCase())) {
						toSelect.add(i);
					}
				}
				list.setSelectedIndices(convertIntegers(toSelect));
				JOptionPane.showMessageDialog(null, "Found "+toSelect.size()+" Results", "Search Results", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		});
	}


	/**
	 * Returns the ids of the selected entries in selection order. For example, "alice :: Alice
	 * Smith" yields "alice", and an empty selection gives an empty array.
	 */
	public String[] getSelectedUserIds() {
		List<String> selected = list.getSelectedValuesList();
		String[] ret = new String[selected.size()];
		Iterator<String> iterator = selected.iterator();
		for (int i = 0; i < ret.length; i++) {
			String str = iterator.next();
			String[] split = str.split("::");
			ret[i] = split[0].trim();
		}
		return ret;
	}

	/**
	 * Unboxes the list into the primitive array that JList.setSelectedIndices takes.
	 */
	public static int[] convertIntegers(List<Integer> integers) {
		int[] ret = new int[integers.size()];
		Iterator<Integer> iterator = integers.iterator();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	
	public JList<String> getList() {
		return list;
	}

	
	/**
	 * Builds a fresh model on a background thread and fills it through populate, then installs it
	 * and shows the count. The old model stays on screen until the new one is complete.
	 */
	public void refreshList() {
		new Thread() {
			public void run() {
				model = new DefaultListModel<String>();
				populate();
				list.setModel(model);
				info.setText("<html><center>Total Contacts: "+model.getSize()+"</center></html>");
			}
		}.start();
	}
	
	/**
	 * Adds one entry for each friend that is not blocked and whose buddy status is not DELETED,
	 * PENDING or NEVER_BEEN. An error reading one friend skips just that friend. An error fetching
	 * the contact list leaves the model empty.
	 */
	public void populate() {
		try {
			for (Friend fr : Skype.getContactList().getAllFriends()) {
				
				try {
					if (!fr.isBlocked() && 
							fr.getBuddyStatus() != User.BuddyStatus.DELETED &&
							fr.getBuddyStatus() != User.BuddyStatus.PENDING &&
							fr.getBuddyStatus() != User.BuddyStatus.NEVER_BEEN) {
						model.addElement(fr.getId() + " :: " + fr.getFullName());
					} 
				} catch (Exception e) {
					
				}
		
			}
		} catch (SkypeException e) {
			e.printStackTrace();
		}
	}

}
