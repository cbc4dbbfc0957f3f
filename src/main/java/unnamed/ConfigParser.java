package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The config the settings server sends, an XML document read by StreamParser:
 * <pre>
 * &lt;Config&gt;
 *   &lt;cfgver&gt;3&lt;/cfgver&gt;  any text-only element: a Settings entry (name = key)
 *   &lt;CH&gt;&lt;n&gt;Videos&lt;/n&gt;&lt;s&gt;host&lt;/s&gt;&lt;p&gt;80&lt;/p&gt;&lt;ds&gt;e_VTV_CLIPS|e_VTV_MUSIC&lt;/ds&gt;&lt;/CH&gt;  a channel
 *   &lt;TH&gt;&lt;name&gt;Blue&lt;/name&gt;&lt;mbg&gt;0xdadada&lt;/mbg&gt;...&lt;/TH&gt;  a colour theme (ColorTheme.colorKeys codes)
 *   &lt;LD&gt;&lt;lp&gt;4&lt;/lp&gt;...&lt;/LD&gt;  layout overrides (LayoutDefaults.keyCodes codes)
 *   &lt;E&gt;&lt;k&gt;901&lt;/k&gt;&lt;v&gt;&amp;lt;img txt="Play"/&amp;gt;&lt;/v&gt;&lt;/E&gt;  a Settings entry whose key is no XML
 *       name, e.g. the %901 icon macros of titles and actions
 * &lt;/Config&gt;
 * </pre>
 * ds is a number or SearchFlags names joined by '|'.
 */
public class ConfigParser implements MarkupHandler {
	/**
	 * Tags read as sections, each closed into its own node in handleClose.
	 */
	private static Node sections = new Node();
	static {
		sections.put("CH", new Integer(1));
		sections.put("TH", new Integer(1));
		sections.put("LD", new Integer(1));
		sections.put("E", new Integer(1));
	}

	private Node entries = new Node();
	private Vector channels = new Vector();
	private Hashtable themes = new Hashtable();
	private Vector themeNames = new Vector();
	private Hashtable layout = null;

	/**
	 * Throws on an empty body or one that is not a config.
	 */
	public void parse(ByteSlice body) throws Exception {
		if (body == null || body.isEmpty()) {
			throw new ParseException("empty config");
		}
		StreamParser parser = new StreamParser(this);
		// Reads only the slice from offset to end, not the whole backing array.
		parser.parse(new ByteArrayInputStream(body.getBytes(), body.getOffset(), body.getEnd() - body.getOffset()));
	}

	public Hashtable getEntries() {
		return entries;
	}

	public Vector getChannelList() {
		Vector names = new Vector();
		for (int i = 0; i < channels.size(); i++) {
			names.addElement(((ChannelConfig) channels.elementAt(i)).getName());
		}
		return names;
	}

	public boolean hasChannel(String name) {
		return findChannel(name, false) != null;
	}

	/**
	 * The channel of that name; with fallback, the first channel when none has it.
	 */
	public ChannelConfig findChannel(String name, boolean fallback) {
		for (int i = 0; i < channels.size(); i++) {
			ChannelConfig channel = (ChannelConfig) channels.elementAt(i);
			if (channel.getName().equals(name)) {
				return channel;
			}
		}
		return fallback && channels.size() > 0 ? (ChannelConfig) channels.elementAt(0) : null;
	}

	/**
	 * Index of the current channel (http.server_name) in the channel list.
	 */
	public int getStartIndex() {
		// indexOf gives -1 for a server name not in the list; max turns that into the first
		// channel.
		return Math.max(0, getChannelList().indexOf(Settings.INSTANCE.getString("http.server_name")));
	}

	public Hashtable getThemes() {
		return themes;
	}

	public Vector getThemeNames() {
		return themeNames;
	}

	public Hashtable getLayoutDefaults() {
		return layout;
	}

	public void handleOpen(String tag, Stack stack) {
		// The root shares the entries node, so its text-only children become Settings entries;
		// each section gets a fresh node.
		stack.push(tag.equals(getRootTag()) ? entries : new Node());
	}

	public void handleClose(String tag, Stack stack) throws ParseException {
		Node node = (Node) stack.pop();
		if (tag.equals("CH")) {
			// n, s, p and ds are all required: a missing or non-numeric p throws
			// NumberFormatException, and a missing ds throws in dataSpace.
			channels.addElement(new ChannelConfig((String) node.get("n"), (String) node.get("s"),
					Integer.parseInt((String) node.get("p")), dataSpace((String) node.get("ds"))));
		} else if (tag.equals("TH")) {
			// The name is removed so the node holds only colour codes. A repeated name replaces
			// the earlier theme in the table but is added to the name list again.
			String name = (String) node.remove("name");
			themes.put(name, node);
			themeNames.addElement(name);
		} else if (tag.equals("LD")) {
			// A later LD replaces an earlier one; with none, getLayoutDefaults stays null.
			layout = node;
		} else if (tag.equals("E")) {
			// A Hashtable rejects null, so an E without k or v throws NullPointerException.
			entries.put(node.get("k"), node.get("v"));
		}
	}

	public void setAttribute(String key, String value) {
	}

	public Node getKnownTags() {
		return sections;
	}

	public String getRootTag() {
		return "Config";
	}

	/**
	 * Example: "e_VTV_CLIPS|5" gives the e_VTV_CLIPS flag ORed with 5. Pieces are trimmed. An
	 * empty ds, or an empty piece such as one after a trailing '|', throws in parseInt.
	 */
	private static int dataSpace(String ds) {
		int value = 0;
		int start = 0;
		// <= so the piece after the last '|' is read too; start passes the length only after it.
		while (start <= ds.length()) {
			int end = ds.indexOf('|', start);
			if (end < 0) {
				end = ds.length();
			}
			String name = ds.substring(start, end).trim();
			Integer flag = (Integer) SearchFlags.flags.get(name);
			value |= flag != null ? flag.intValue() : Integer.parseInt(name);
			start = end + 1;
		}
		return value;
	}
}
