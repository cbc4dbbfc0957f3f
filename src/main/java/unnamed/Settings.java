/*
 * Holds application settings in a synchronized string-keyed table, with one shared INSTANCE that
 * the static block fills with defaults stored as strings. Readers convert on every call: getInt
 * and getBoolean parse the stored string, so values put by other code must be strings in the same
 * form. Session2 overwrites entries from the fetched config and from the chosen channel.
 */
package unnamed;

import java.util.Hashtable;

public class Settings {
	public final static String[] VIDEO_QUALITIES = { "low", "medium", "high", "novideo" };
	public final static String[] EMPTY = new String[0];

	/**
	 * Hashtable refuses null keys and values, so put with either throws NullPointerException.
	 */
	private Hashtable values = new Hashtable();

	public static int defaultIndex = 2;

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public synchronized Object get(String key) {
		return values.get(key);
	}

	/**
	 * A non-String value stored through put makes this cast throw ClassCastException.
	 */
	public synchronized String getString(String key) {
		return (String)get(key);
	}

	/**
	 * A missing key or non-numeric text makes parseInt throw NumberFormatException; loadConfig
	 * catches it when reading upgrade.
	 */
	public synchronized int getInt(String key) {
		return Integer.parseInt((String)get(key));
	}

	/**
	 * Only the exact text true counts as true; a missing key throws NullPointerException.
	 */
	public synchronized boolean getBoolean(String key) {
		if (((String)get(key)).equals("true"))
			return true;
		return false;
	}

	/**
	 * Static initializers run in text order, so INSTANCE exists before the block below fills it;
	 * moving the block above this line would make it throw NullPointerException.
	 */
	public final static Settings INSTANCE = new Settings();
	
	static {
		// Booleans and numbers are stored through toString, so getBoolean sees true or false and
		// getInt sees decimal digits.
		INSTANCE.put("mem.type", (new Integer(0)).toString());
		
		INSTANCE.put("check.transcoder.url", "203.0.113.10/pub/bb_check.cgi");
		INSTANCE.put("launch.transcoder.url", "203.0.113.10/pub/bb_launch.cgi");

		INSTANCE.put("application.version", "0.0");

		INSTANCE.put("cleanup",(new Boolean(false)).toString());

		INSTANCE.put("image.enabled", new Boolean(false).toString());
		INSTANCE.put("image.local_enabled", new Boolean(false).toString());
		INSTANCE.put("image.server", "http://m.mobilevideo.example/irslv?");
		INSTANCE.put("image.cache_limit", Integer.toString(20));
		INSTANCE.put("image.download_timeout", Integer.toString(5000));
		INSTANCE.put("image.result_width", Integer.toString(60));
		INSTANCE.put("image.result_height", Integer.toString(44));
		INSTANCE.put("image.moreinfo_width", Integer.toString(120));
		INSTANCE.put("image.moreinfo_height", Integer.toString(90));

		INSTANCE.put("full_screen_support", new Boolean(false).toString());
		INSTANCE.put("license.done", new Boolean(false).toString());
		INSTANCE.put("share.msg_begin", "");
		INSTANCE.put("share.link", "http://www.mobilevideo.example/cgi-bin/clip.cgi?");
		INSTANCE.put("share.msg_end", "");

		INSTANCE.put("howto.url", "http://www.mobilevideo.example/howto_en.html");
		INSTANCE.put("faq.url", "http://www.mobilevideo.example/faq.html");
		INSTANCE.put("feedback.url", "http://m.mobilevideo.example/feedback");

		INSTANCE.put("prefetch.const", "5");
		INSTANCE.put("pad.str.network", "padding");
		INSTANCE.put("current.font", new Integer(-1).toString());

		INSTANCE.put("key.repeat.start", new Integer(400).toString());
		INSTANCE.put("key.repeat.interval", new Integer(200).toString());
		INSTANCE.put("key.repeat.long.press.count", new Integer(2).toString());
		INSTANCE.put("color_scheme", new Integer(0).toString());
		INSTANCE.put("useragent", "midp");
		INSTANCE.put("usr", "guest");
		
		// Server name, search server, port and data space are replaced by applyServer once a
		// channel is found.
		INSTANCE.put("http.server_name", "");
		INSTANCE.put("http.search_server", "203.0.113.20");
		INSTANCE.put("http.search_port", Integer.toString(80));
		// 65536 by default; applyServer stores the channel's value and ensureChannel hands it to
		// the SearchClient.
		INSTANCE.put("http.data_space", new Integer(64*1024).toString());
		INSTANCE.put("ui.data_space_index", new Integer(0).toString());
		INSTANCE.put("resolver_ip", "203.0.113.30:80");
		INSTANCE.put("http.search_use_socket", new Boolean(false).toString());
		// Stored from a Long, but 300000 is plain decimal text that getInt can also read.
		INSTANCE.put("http.idle_timeout",(new Long(300*1000)).toString());
		INSTANCE.put("http.settings_timeout", (new Integer(90*1000)).toString());
		// startQuery uses this as the java.util.Timer delay in milliseconds, 120000 being two
		// minutes; testing_timeout goes to the NetworkTester constructor.
		INSTANCE.put("http.query_timeout", (new Integer(120*1000)).toString());
		INSTANCE.put("http.testing_timeout", (new Integer(120*1000)).toString());

		INSTANCE.put("network.do_testing", new Boolean(false).toString());
		INSTANCE.put("network.is_testing_done", new Boolean(false).toString());
		// While this is 80, applyServer stores port 80 whatever port the channel lists.
		INSTANCE.put("network.testing_port", Integer.toString(80));

		INSTANCE.put("Profile", "prod");
		INSTANCE.put("search.max_cache", new Integer(7).toString());

		INSTANCE.put("search.max_results", new Integer(200).toString());
		INSTANCE.put("search.max.soft.limit", (new Integer(40)).toString());
		INSTANCE.put("search.do_word_complete", new Boolean(false).toString());
		INSTANCE.put("search.do_safe_search", new Boolean(false).toString());
		INSTANCE.put("search.prune_dead_clips", new Boolean(true).toString());

		INSTANCE.put("ui.tap_mode", "VTAP");
		INSTANCE.put("ui.timer", new Boolean(false).toString());
		INSTANCE.put("ui.font_size", new Integer(1).toString());

		INSTANCE.put("no.desc.lines", (new Integer(8)).toString());

		INSTANCE.put("media.video_bit_rate", (new Integer(64)).toString());
		INSTANCE.put("media.audio_bit_rate", (new Integer(32)).toString());
		INSTANCE.put("media.split_duration", new Integer(20).toString());
		INSTANCE.put("media.quality", new Integer(1).toString());

		INSTANCE.put("rtsp.url", "rtsp://rtsp.mobilevideo.example/get_video.3gp?");
		INSTANCE.put("rtsp.redirect", "http://www.mobilevideo.example/cgi-bin/rtsp_redirect.py?");

		INSTANCE.put("playback.embed_supported", Integer.toString(-1));
		INSTANCE.put("playback.type", new Integer(0).toString());

		INSTANCE.put("settings.url", "http://www.mobilevideo.example/cgi-bin/settings.cgi?");
		INSTANCE.put("settings.cfg", "midp");
		INSTANCE.put("settings.uid", "");
		// Sent as the cfgver parameter of the settings URL, and cleared again when a fetched
		// config fails to parse.
		INSTANCE.put("cfgver", "");

		INSTANCE.put("device_type", new Integer(0).toString());
		INSTANCE.put("platform_type", new Integer(0).toString());
		INSTANCE.put("keypad_type", new Integer(1).toString());

		INSTANCE.put("locale", Integer.toString(-1));
		INSTANCE.put("locale.modified", (new Boolean(false)).toString());
	}
}
