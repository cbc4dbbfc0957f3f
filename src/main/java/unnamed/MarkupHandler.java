package unnamed;

import java.util.Stack;

/**
 * Receives open and close tag events with their attributes while parsing, then gives back the
 * built node and text.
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
