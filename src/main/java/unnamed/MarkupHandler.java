package unnamed;

import java.util.Stack;

/**
 * Receives open and close tag events with their attributes while parsing, then gives back the
 * built node and text.
 */
public interface MarkupHandler {
  void handleOpen(String tagName, Stack attributeKeys);

  /**
   * A close event may reject the input by throwing ParseException.
   */
  void handleClose(String tagName, Stack attributeValues) throws ParseException;

  void setAttribute(String key, String value);

  Node getResult();

  String getText();
}
