/*
 * These tests run the whole program on SkypeClientStandIn, which answers the Skype library's
 * commands from stubs/contacts.txt and prints each change it makes. Each test sends System.out
 * into a buffer so it can check exactly which commands reached the client. Every test gets a new
 * robot, a new connector read fresh from the file, and a new frame, so changes made by one test do
 * not carry into the next. The helpers press buttons by their glyph text, answer input dialogs and
 * confirm prompts. They poll labels or the progress bar instead of reading them at once.
 */
package com.valroto.frame.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.skype.Friend;
import com.skype.Skype;
import com.skype.User;
import com.valroto.Launcher;
import com.valroto.frame.AppFrame;

import skypeclient.SkypeClientStandIn;

/**
 * Starts the program on the Skype client stand-in with stubs/contacts.txt, as the README's start
 * command does, and drives its buttons, dialogs and windows.
 */
public class SkyFoxTest {

	/**
	 * Expected list rows: the id, a double colon, then the full name.
	 */
	private static final String ALICE = "alice.smith :: Alice Smith";
	private static final String BOB = "bob.tallman :: Bob Jones";
	private static final String GRACE = "grace1906 :: Grace Hall";

	private Robot robot;
	private FrameFixture window;
	/**
	 * Holds everything printed during a test, including the SkypeClientStandIn lines that begin
	 * with "Skype:".
	 */
	private final ByteArrayOutputStream skypeOutput = new ByteArrayOutputStream();
	/**
	 * Kept so stop can restore normal output for later tests and the runner.
	 */
	private final PrintStream standardOutput = System.out;

	@Before
	public void start() throws Exception {
		// Redirected before the launch so that no client output escapes the buffer.
		System.setOut(new PrintStream(skypeOutput, true));
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		// Installs a new connector built from the file and then runs Launcher.main, which is what
		// sets the frame read on the next line.
		SkypeClientStandIn.main(new String[] { "stubs/contacts.txt" });
		window = new FrameFixture(robot, Launcher.getFrame());
		// Setup ends only once the count label shows the three confirmed contacts.
		waitForTotal(3);
	}

	@After
	public void stop() {
		System.setOut(standardOutput);
		// Releases the robot's input devices and disposes the windows it used.
		robot.cleanUp();
	}

	@Test
	public void startListsOnlyConfirmedContacts() {
		window.requireTitle("SkyFox v4.0 - Skype Tools").requireSize(new Dimension(600, 410));
		assertArrayEquals(new String[] { ALICE, BOB, GRACE }, window.list().contents());
	}

	@Test
	public void refreshShowsChangesMadeInSkype() throws Exception {
		// The contact list changes without the UI being told, so the list shows the removal only
		// after the refresh; the count drops from 3 to 2.
		Skype.getContactList().removeFriend(friend("alice.smith"));
		click("\ue031");
		waitForTotal(2);
		assertArrayEquals(new String[] { BOB, GRACE }, window.list().contents());
	}

	@Test
	public void searchSelectsMatchesOfIdOrNameIgnoringCase() {
		// "ALL" matches bob.tallman by "TALLman" in the id and Grace Hall by "hALL" in the name,
		// so case is ignored and both fields are searched.
		answer("\ue003", "ALL");
		window.optionPane().requireMessage("Found 2 Results");
		window.list().requireSelectedItems(BOB, GRACE);
	}

	@Test
	public void blankSearchOrAddDoesNothing() throws Exception {
		// A selection is made first so the test can show that blank input leaves it alone.
		window.list().selectItem(0);
		answer("\ue003", "  ");
		answer("\ue081", "  ");
		// The matcher accepts any option pane that is showing, so this requires that no dialog is
		// open at all.
		assertTrue(robot.finder().findAll(showingOptionPane()).isEmpty());
		window.list().requireSelectedItems(ALICE);
		assertEquals("", skypeOutput.toString());
	}

	@Test
	public void addAsksSkypeWithTheGreeting() throws Exception {
		answer("\ue081", "new.person");
		assertEquals(User.BuddyStatus.PENDING, friend("new.person").getBuddyStatus());
		assertTrue(skypeOutput.toString().contains("new.person saying \"Hello, I'd like to add you as a contact.\""));
	}

	@Test
	public void addRefusedBySkypeShowsTheError() {
		// SkypeClientStandIn accepts an add only for an id that starts with a letter and has no
		// spaces, so this id gets an ERROR reply.
		answer("\ue081", "not a name");
		window.optionPane().requireErrorMessage().requireMessage("Error adding friend. Soz ;c");
	}

	@Test
	public void removeTakesSelectedContactsOffTheList() throws Exception {
		window.list().selectItems(0, 1);
		confirm("\ue088", "You will be removing 2 contacts. Are you sure?");
		waitForBar("2 contact(s) have been removed.");
		assertEquals(User.BuddyStatus.DELETED, friend("alice.smith").getBuddyStatus());
		assertEquals(User.BuddyStatus.DELETED, friend("bob.tallman").getBuddyStatus());
		// Grace was not selected, so she stays a contact.
		assertEquals(User.BuddyStatus.ADDED, friend("grace1906").getBuddyStatus());
	}

	@Test
	public void blockBlocksWithoutRemoving() throws Exception {
		window.list().selectItems(0, 1);
		confirm("\ue090", "You will be blocking 2 contacts. Are you sure?");
		waitForBar("2 contact(s) have been blocked.");
		assertTrue(friend("alice.smith").isBlocked() && friend("bob.tallman").isBlocked());
		// Blocking leaves the buddy status alone, but the refresh still drops both blocked
		// contacts, leaving 1.
		assertEquals(User.BuddyStatus.ADDED, friend("alice.smith").getBuddyStatus());
		click("\ue031");
		waitForTotal(1);
		assertArrayEquals(new String[] { GRACE }, window.list().contents());
	}

	@Test
	public void bulkRunIsRefusedWhileAnotherGoes() {
		// The static flag fakes a bulk action already running; finally resets it, or every later
		// test would be refused too.
		FriendsList.massRunning = true;
		try {
			click("\ue088");
			window.optionPane().requireMessage("Please wait until the current action finishes.");
		} finally {
			FriendsList.massRunning = false;
		}
	}

	@Test
	public void messageGoesToEachSelectedContactByName() {
		FrameFixture box = openMessageBox(0, 2);
		waitForLabel(box, "Selected Friends (2):");
		// The box lists ids, while {name} in the text is replaced by each contact's full name, as
		// the output below shows.
		assertArrayEquals(new String[] { "alice.smith", "grace1906" }, box.list().contents());
		send(box, "Hi {name}!");
		waitForBar("A message has been sent to 2 contact(s)!");
		assertEquals("Skype: message to alice.smith: Hi Alice Smith!\nSkype: message to grace1906: Hi Grace Hall!\n",
				skypeOutput.toString());
	}

	@Test
	public void messageSkipsContactsNoLongerConfirmed() throws Exception {
		FrameFixture box = openMessageBox(0, 1);
		Skype.getContactList().removeFriend(friend("bob.tallman"));
		// Drops the "Skype: removed" line so that only message output is compared.
		skypeOutput.reset();
		send(box, "Hi");
		waitForBar("A message has been sent to 1 contact(s)!");
		assertEquals("Skype: message to alice.smith: Hi\n", skypeOutput.toString());
	}

	@Test
	public void messageWithoutRecipientsOrTextSendsNothing() {
		// The first box has no recipients; the second has one recipient but empty text.
		FrameFixture box = openMessageBox();
		send(box, "Hi");
		box.close();
		send(openMessageBox(0), "");
		// Nothing is expected to change, so a fixed pause is used instead of polling.
		Pause.pause(500);
		assertEquals("", skypeOutput.toString());
		window.progressBar().requireText("Select contacts above and click an action to get started.");
	}

	private FrameFixture openMessageBox(int... selected) {
		// With no indexes given, the list's current selection is kept.
		if (selected.length > 0) {
			window.list().selectItems(selected);
		}
		click("\ue111");
		return new FrameFixture(robot, AppFrame.getMessageBox());
	}

	private void send(FrameFixture box, String text) {
		box.textBox().setText(text);
		box.button(JButtonMatcher.withText("\ue171")).click();
	}

	private void click(String icon) {
		window.button(JButtonMatcher.withText(icon)).click();
	}

	private void answer(String icon, String input) {
		click(icon);
		window.optionPane().textBox().enterText(input).pressAndReleaseKeys(KeyEvent.VK_ENTER);
	}

	private void confirm(String icon, String question) {
		click(icon);
		window.optionPane().requireMessage(question).yesButton().pressAndReleaseKeys(KeyEvent.VK_SPACE);
	}

	/**
	 * Looks up the contact through the library, so the result reflects the connector's current
	 * data.
	 */
	private static Friend friend(String id) throws Exception {
		return Skype.getContactList().getFriend(id);
	}

	private static GenericTypeMatcher<JOptionPane> showingOptionPane() {
		return new GenericTypeMatcher<JOptionPane>(JOptionPane.class, true) {
			protected boolean isMatching(JOptionPane pane) {
				return true;
			}
		};
	}

	private void waitForTotal(int total) {
		// The label's text includes its HTML markup, so the whole string must match.
		waitForLabel(window, "<html><center>Total Contacts: " + total + "</center></html>");
	}

	private void waitForLabel(FrameFixture frame, String text) {
		waitUntil(text, () -> !robot.finder().findAll(frame.target(), new GenericTypeMatcher<JLabel>(JLabel.class, true) {
			protected boolean isMatching(JLabel label) {
				return text.equals(label.getText());
			}
		}).isEmpty());
	}

	private void waitForBar(String text) {
		waitUntil(text, () -> text.equals(AppFrame.getFriendsList().getBar().getString()));
	}

	private static void waitUntil(String description, BooleanSupplier check) {
		// Polls the check until it holds and fails with the description after 10000 ms.
		Pause.pause(new Condition(description) {
			public boolean test() {
				return check.getAsBoolean();
			}
		}, 10000);
	}
}
