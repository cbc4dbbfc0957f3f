/*
 * Static helpers that read and build raw HTTP header text, where every line ends in CRLF and a
 * blank line ends the block.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class HttpUtil {

	/**
	 * Returns the text before the first CRLF, or null when the message has no CRLF.
	 */
	public static String firstLine(String message) {
        String result = null;

        int last = message.indexOf("\r\n");

        if (last >= 0) {
            result = message.substring(0, last);
        }

        return result;
    }

    /**
     * Matches headerName anywhere in the message, case-sensitively, then skips it plus ": " and
     * reads to the next CRLF; e.g. "Host: a\r\n" with "Host" gives "a". Null when the name or a
     * following CRLF is missing.
     */
    public static String headerValue(String message, String headerName) {
        String result = null;

        int first = message.indexOf(headerName);

        if (first >= 0) {
            first += headerName.length() + ": ".length();

            int last = message.indexOf("\r\n", first);

            if (last >= first) {
                result = message.substring(first, last);
            }
        }

        return result;
    }

    /**
     * Header lines follow the Hashtable's key enumeration order, not insertion order.
     */
    public static String buildHeaders(String statusLine, Hashtable headers) {
        StringBuffer header = new StringBuffer();
        appendLine(header, statusLine);

        for (Enumeration en = headers.keys(); en.hasMoreElements();) {
            String name = (String) en.nextElement();
            appendHeader(header, name, (String) headers.get(name));
        }

        appendBlankLine(header);

        return header.toString();
    }

    public static void appendLine(StringBuffer buffer, String line) {
        buffer.append(line).append("\r\n");
    }

    public static void appendHeader(StringBuffer buffer, String name, String value) {
        buffer.append(name).append(": ").append(value).append("\r\n");
    }

    public static void appendBlankLine(StringBuffer buffer) {
        buffer.append("\r\n");
    }

    /**
     * Falls back to port 80 when ByteUtil.isNotEmpty rejects the string; otherwise
     * Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    public static int parsePort(String port) {
        return ByteUtil.isNotEmpty(port) ? Integer.parseInt(port) : 80;
    }

}
