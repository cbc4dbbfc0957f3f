package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class KeyMapper {

	/**
	 * selects the virtual keys from the key events
	 * 
	 * Mapping table:
	 * 
	 * 265	- BACK 
	 * 266	- MENU 
	 * 261	- ENTER 
	 * 257	- UP 
	 * 258	- DOWN 
	 * 259	- LEFT 
	 * 260	- RIGHT 
	 * 262	- NUM0-9 
	 * 263	- ALFA 
	 * 264	- SPACE
	 * 268	- INPUT_MODE
	 * 0	- unknown key
	 *
	 * @param keyCode the key pressed
	 * @param canvas displayable where the key was pressed, needed for possibility to querying some properties
	 * @param midlet midlet
	 * 
	 * @return the virtual key code
	 */
	public static int mapKeyCode(int keyCode, Canvas canvas, MIDlet midlet) {
		// Properties from the application descriptor take precedence; a value that is not a number
		// aborts all of these checks and falls through to the name and code tables.
		try {
			String leftSoftKey = midlet.getAppProperty("Key-LeftSoft");
			if (leftSoftKey != null && Integer.parseInt(leftSoftKey) == keyCode) {
				return 265;

			}
			String rightSoftKey = midlet.getAppProperty("Key-RightSoft");
			if (rightSoftKey != null && Integer.parseInt(rightSoftKey) == keyCode) {
				return 266;
			}
			String selectKey = midlet.getAppProperty("Key-Select");
			if (selectKey != null && Integer.parseInt(selectKey) == keyCode) {
				return 261;
			}
			
			String backKey = midlet.getAppProperty("Key-Back");	
			if (backKey != null && Integer.parseInt(backKey) == keyCode) {
				return 265;
			}
			
			String inputModeKey = midlet.getAppProperty("Key-InputMode");
			if(inputModeKey != null && keyCode == Integer.parseInt(inputModeKey)){
				return 268;
			}

			// A space key mapped to the '0' key (code 48) is left to the digit check, so it yields
			// NUM0-9 rather than SPACE.
			int spaceKeyCode = readSpaceKeyCode(midlet);
			if (keyCode == spaceKeyCode && keyCode != 48 ) {
				return 264;
			}

		}  catch (NumberFormatException e) {
			Logger.SILENT.logWithMessage(e, "exception in parsing soft key values from jad");
		}
		// Queried here but only used after the name and raw code checks, so those win over the
		// game action.
		int gameAction = canvas.getGameAction(keyCode);
		String keyName = canvas.getKeyName(keyCode);

		//remark the string comparisons need to be case insensitive.
		if (keyName != null) {
			String lowerCaseName = keyName.toLowerCase();
			// Exact names are checked before the generic "soft" match, where "sk2(left)" would
			// otherwise not reach its intended code.
			if(lowerCaseName.equals("sk2(left)")){
				return 265;
			}
			else if(lowerCaseName.equals("sk1(right)")){
				return 266;
			}
			else if (lowerCaseName.indexOf("soft") != -1) {
				//SOFT KEY
				if (lowerCaseName.charAt(lowerCaseName.length() - 1) == '1' || lowerCaseName.startsWith("left")) {
					return 265;
				}
				if (lowerCaseName.charAt(lowerCaseName.length() - 1) == '2' || lowerCaseName.startsWith("right")) {
					return 266;
				}
				if (lowerCaseName.charAt(lowerCaseName.length() - 1) == '4') {
					return 266;
				}
			}
			// other left soft keys with other names
			if (lowerCaseName.equals("clear") || lowerCaseName.equals("back") ) {
				return 265;
			}
			//ENTER
			if (lowerCaseName.equals("select")
					|| lowerCaseName.equals("ok") 
					|| lowerCaseName.equals("send") 
					|| lowerCaseName.equals("fire")
					|| lowerCaseName.equals("navi-center") 
					|| lowerCaseName.equals("start") 
					|| lowerCaseName.equals("enter")) {
				return 261;
			}
			//ARROWS
			if (lowerCaseName.equals("up") 
					|| lowerCaseName.equals("navi-up")
					|| lowerCaseName.equals("up arrow") 
			) {
				return 257;
			}
			if (lowerCaseName.equals("down") 
					|| lowerCaseName.equals("navi-down")
					|| lowerCaseName.equals("down arrow") 
			) {
				return 258;
			}
			if (lowerCaseName.equals("left") 
					|| lowerCaseName.equals("navi-left") 
					|| lowerCaseName.equals("left arrow") 
			) {
				return 259;
			}
			if (lowerCaseName.equals("right") 
					|| lowerCaseName.equals("navi-right")
					|| lowerCaseName.equals("right arrow")
			) {
				return 260;
			}
			
			// A single-letter key name counts as an alphabetic key.
			if (lowerCaseName.length() == 1 && "abcdefghijklmnopqrstuvwxyz".indexOf(lowerCaseName.toLowerCase()) >= 0) {
				return 263;
			}
		}

		// Raw codes are only consulted when the key name gave no match, including when the name is
		// null.
		if (keyCode == -6 || keyCode == -21  || keyCode == 21 || keyCode == 65 || keyCode == 66|| keyCode == -202 || keyCode == 113 || keyCode == 57345 || keyCode == 63522) {
			//BACK
			return 265;
		}
		if (keyCode == -7 || keyCode == -22  || keyCode == 22 || keyCode == 67 || keyCode == 68 || keyCode == 106 || keyCode == -203 || keyCode == 112 || keyCode == 57346 || keyCode == 63523) {
			//MENU
			return 266;
		}
		if (keyCode == -5 || keyCode == -10  || keyCode == -20 || keyCode == 20 || keyCode == 23 || keyCode == -14 || keyCode == -26 || keyCode == -200 || keyCode == 13) {
			//ENTER
			return 261;
		}
		//DELETE
		if (keyCode == -8 || keyCode == -11 || keyCode == -16 || keyCode == -19|| keyCode == -204 || keyCode == 8) {
			return 265;
		}

		// Codes 48 to 57 are the ASCII digits; the next check also catches other Unicode digits.
		if (keyCode >= '0' && keyCode <= '9') {
			// ASCII digits
			return 262;
		}
		if (Character.isDigit((char) keyCode)) {
			return 262;
		}

		// Letters are checked before game actions, so a letter key that also reports a game action
		// stays ALFA.
		if (Character.isLowerCase((char) keyCode) || Character.isUpperCase((char) keyCode)) {
			return 263;
		}

		if (gameAction != 0) {
			if (gameAction == Canvas.UP) {
				return 257;
			}
			if (gameAction == Canvas.DOWN) {
				return 258;
			}
			if (gameAction == Canvas.LEFT) {
				return 259;
			}
			if (gameAction == Canvas.RIGHT) {
				return 260;
			}
			if (gameAction == Canvas.FIRE) {
				return 261;
			}
		}

		// '*' and '#' come after game actions, so a device that maps them to a game action returns
		// that instead.
		if (keyCode == '*') {
			return 264;
		}
		if(keyCode == '#'){
			return 268;
		}

		return 0;
	}

	/**
	 * Aids in identifying whether the space-event refers to space button
	 *
	 * @param midlet midlet reference
	 * @return flag whether the space key is mapped to the '0' key
	 */
	public static boolean isSpaceKey(MIDlet midlet) {
		return KeyMapper.readSpaceKeyCode(midlet) == '0';
	}


	/**
	 * A missing property also lands in the catch, since parsing null throws NumberFormatException;
	 * 0 then matches no key (-1 is the UP key on many handsets).
	 */
	private static int readSpaceKeyCode(MIDlet midlet) {
		String spaceKeyCodeAsString = midlet.getAppProperty("Key-Space");
		try {
			return Integer.parseInt(spaceKeyCodeAsString);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
