package skypeclient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.skype.connector.Connector;
import com.skype.connector.ConnectorException;
import com.valroto.Launcher;

/**
 * Stand-in for the Skype desktop client, the host that the Skype Java API talks to. It answers the
 * library's text commands from the contacts in a small file and keeps their changes in memory.
 */
public class SkypeClientStandIn extends Connector {

	/** Starts the program on this stand-in, with the contacts file named by the first argument. */
	public static void main(String[] args) throws IOException, ConnectorException {
		setInstance(new SkypeClientStandIn(args[0]));
		Launcher.main(args);
	}

	/** Property names in the order of a contact's fields. */
	private static final List<String> PROPERTIES = Arrays.asList("ID", "FULLNAME", "BUDDYSTATUS", "ISBLOCKED");

	/** Each contact's file line: id, full name, buddy status 0-3, blocked. */
	private final Map<String, String[]> contacts = new LinkedHashMap<String, String[]>();

	/** Chat ids are indexes into this list of the contacts that they were created with. */
	private final List<String> chats = new ArrayList<String>();

	private int messages;

	public SkypeClientStandIn(String contactsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(contactsFile))) {
			if (!line.isBlank()) {
				String[] contact = line.split(",");
				for (int i = 0; i < contact.length; i++) {
					contact[i] = contact[i].trim();
				}
				contact[3] = contact[3].toUpperCase();
				contacts.put(contact[0], contact);
			}
		}
	}

	@Override
	protected void initializeImpl() {
	}

	@Override
	protected Status connect(int timeout) {
		setStatus(Status.ATTACHED);
		return Status.ATTACHED;
	}

	@Override
	protected void disposeImpl() {
	}

	@Override
	protected synchronized void sendCommand(String command) {
		String prefix = "";
		if (command.startsWith("#")) {
			prefix = command.substring(0, command.indexOf(' ') + 1);
			command = command.substring(prefix.length());
		}
		fireMessageReceived(prefix + answer(command));
	}

	private String answer(String command) {
		Matcher m;
		if (command.startsWith("PROTOCOL ")) {
			return command;
		}
		if (command.equals("SEARCH FRIENDS")) {
			return "USERS " + String.join(", ", contacts.keySet());
		}
		if ((m = match("GET USER (\\S+) (FULLNAME|BUDDYSTATUS|ISBLOCKED)", command)) != null) {
			return "USER " + m.group(1) + " " + m.group(2) + " " + contact(m.group(1))[PROPERTIES.indexOf(m.group(2))];
		}
		if ((m = match("SET USER (\\S+) BUDDYSTATUS 1", command)) != null) {
			System.out.println("Skype: removed " + m.group(1));
			return set(m.group(1), "BUDDYSTATUS", "1");
		}
		if ((m = match("SET USER ([A-Za-z][\\w.,:-]*) BUDDYSTATUS 2 (.*)", command)) != null) {
			System.out.println("Skype: asked to add " + m.group(1) + " saying \"" + m.group(2) + "\"");
			return set(m.group(1), "BUDDYSTATUS", "2");
		}
		if ((m = match("SET USER (\\S+) ISBLOCKED TRUE", command)) != null) {
			System.out.println("Skype: blocked " + m.group(1));
			return set(m.group(1), "ISBLOCKED", "TRUE");
		}
		if ((m = match("CHAT CREATE (\\S+)", command)) != null) {
			chats.add(m.group(1));
			return "CHAT " + (chats.size() - 1) + " STATUS DIALOG";
		}
		if ((m = match("CHATMESSAGE (\\d+) (.*)", command)) != null) {
			System.out.println("Skype: message to " + chats.get(Integer.parseInt(m.group(1))) + ": " + m.group(2));
			return "CHATMESSAGE " + (++messages) + " STATUS SENDING";
		}
		return "ERROR 2 Unknown command";
	}

	private static Matcher match(String pattern, String command) {
		Matcher m = Pattern.compile(pattern, Pattern.DOTALL).matcher(command);
		return m.matches() ? m : null;
	}

	/** A user that is in no contact list has no name and has never been a contact. */
	private String[] contact(String id) {
		return contacts.getOrDefault(id, new String[] { id, "", "0", "FALSE" });
	}

	private String set(String id, String property, String value) {
		String[] contact = contact(id);
		contact[PROPERTIES.indexOf(property)] = value;
		contacts.put(id, contact);
		return "USER " + id + " " + property + " " + value;
	}
}
