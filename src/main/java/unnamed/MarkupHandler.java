package unnamed;

import java.util.Stack;

/**
 * Receives open and close events for the root element and the known elements, with the stack of
 * nodes being built, and the known text-only elements through setAttribute. getRootTag names the
 * root element; getKnownTags holds the names of the elements it handles.
 */
public interface MarkupHandler {
  void handleOpen(String tagName, Stack nodes);

  /**
   * A close event may reject the input by throwing ParseException.
   */
  void handleClose(String tagName, Stack nodes) throws ParseException;

  void setAttribute(String key, String value);

  Node getKnownTags();

  String getRootTag();
}
