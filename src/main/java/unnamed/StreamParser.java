package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML reply with kXML and hands it to a MarkupHandler: the root (named by
 * handler.getRootTag()) and every element with children whose name is a key of
 * handler.getKnownTags() go to handleOpen/handleClose; a text-only element whose name is such a key
 * goes to setAttribute; any other text-only element is put into the node on top of the stack.
 */
public class StreamParser {
	private MarkupHandler handler;
	private String encoding;

	public StreamParser(MarkupHandler handler) {
		this.handler = handler;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException, ParseException {
		KXmlParser parser = new KXmlParser();
		parser.setInput(in, encoding);
		Stack stack = new Stack();
		String root = handler.getRootTag();

		parser.nextTag();
		if (!root.equals(parser.getName())) {
			throw new XmlPullParserException("root is not " + root);
		}
		handler.handleOpen(root, stack);
		children(parser, stack);
		handler.handleClose(root, stack);
	}

	private void children(KXmlParser parser, Stack stack) throws IOException, XmlPullParserException, ParseException {
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				element(parser, stack);
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end");
			}
		}
	}

	/**
	 * Called on a start tag; returns after its end tag.
	 */
	private void element(KXmlParser parser, Stack stack) throws IOException, XmlPullParserException, ParseException {
		String name = parser.getName();
		StringBuffer text = new StringBuffer();
		int event = parser.next();
		while (event == XmlPullParser.TEXT) {
			text.append(parser.getText());
			event = parser.next();
		}
		boolean known = handler.getKnownTags().get(name) != null;
		if (event == XmlPullParser.END_TAG) {
			if (known) {
				handler.setAttribute(name, text.toString());
			} else {
				((Node) stack.peek()).put(name, text.toString());
			}
			return;
		}
		if (event != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("unexpected end");
		}
		if (known) {
			handler.handleOpen(name, stack);
		}
		element(parser, stack);
		children(parser, stack);
		if (known) {
			handler.handleClose(name, stack);
		}
	}
}
