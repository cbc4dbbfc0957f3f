/*
 * Checked exception with a message; MarkupHandler.handleClose declares it.
 */
package unnamed;

public
class
ParseException
extends Exception
{
    public
    ParseException(String message)
    {
        super(message);
    }
}
