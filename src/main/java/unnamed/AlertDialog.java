/*
 * A two-choice alert that reports to a MessageListener: show sets the text and two labelled
 * commands, marks the dialog as shown and calls wakeUp, and commandAction records which labelled
 * command was chosen and calls wakeUp again, so the listener reads getResult and getId to tell
 * dialogs and choices apart.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class AlertDialog extends Alert implements CommandListener {
	private MessageListener listener_;

	private int id;
	// 0 initially, 3 while shown, 1 or 2 for the chosen command, 4 on cancel
	private int result;

	private String firstLabel_;
	private String secondLabel_;
	private Command cancel_;

	public AlertDialog(MessageListener listener, String caption, int id) {
		super(caption);

		listener_ = listener;
		this.id = id;
		result = 0;
	}

	public void show(String text, String first, String second) {
		firstLabel_ = first;
		secondLabel_ = second;

		setString(text);
		setImage(null);
		setType(AlertType.INFO);

		addCommand(new Command(first, Command.OK, 1));
		addCommand(new Command(second, Command.CANCEL, 1));
		setCommandListener(this);

		result = 3;

		if (listener_ != null)
			listener_.wakeUp(this);
	}

	public int getResult() {
		return result;
	}

	public int getId() {
		return id;
	}

	public void commandAction(Command c, Displayable d) {
		// Commands are matched by label text, so when both labels are equal the first branch takes
		// every command and the result is 1.
		if (c.getLabel().equals(firstLabel_)) {
			result = 1;

			if (listener_ != null)
				listener_.wakeUp(this);
		} else if (c.getLabel().equals(secondLabel_)) {
			result = 2;

			if (listener_ != null)
				listener_.wakeUp(this);
		} else if (c == cancel_) {
			result = 4;

			if (listener_ != null)
				listener_.wakeUp(this);
		}
	}
}
