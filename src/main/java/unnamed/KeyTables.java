/*
 * Static key tables for text entry, indexed by key.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Each row of keypadLetters lists a key's characters: rows 0 to 8 are keys 1 to 9, row 9 is key 0
 * and row 10 is a space.
 */
public class KeyTables {

    /* Keypad characters     */
    static char [][] keypadLetters = { { '1' },
                                       { 'a', 'b', 'c', '2' },
                                       { 'd', 'e', 'f', '3' },
                                       { 'g', 'h', 'i', '4' },
                                       { 'j', 'k', 'l', '5' },
                                       { 'm', 'n', 'o', '6' },
                                       { 'p', 'q', 'r', 's', '7' },
                                       { 't', 'u', 'v', '8' },
                                       { 'w', 'x', 'y', 'z', '9' },
                                       { '0' },
                                       { ' ' } };
    /**
     * Maps a key code to its multi-tap characters in order. The codes are the character values of
     * the keys, so 48 to 57 are the digits '0' to '9' and 35 is '#'.
     */
    static Hashtable multiTapChars = new Hashtable();

    static {
        multiTapChars.put(new Integer(48), "0");
        // Key 1 gives the digit followed by punctuation instead of letters.
        multiTapChars.put(new Integer(49), "1.,\"';-$&:?/@");
        multiTapChars.put(new Integer(50), "abc2");
        multiTapChars.put(new Integer(51), "def3");
        multiTapChars.put(new Integer(52), "ghi4");
        multiTapChars.put(new Integer(53), "jkl5");
        multiTapChars.put(new Integer(54), "mno6");
        multiTapChars.put(new Integer(55), "pqrs7");
        multiTapChars.put(new Integer(56), "tuv8");
        multiTapChars.put(new Integer(57), "wxyz9");
        // In this table and in numericChars, the # key gives a space.
        multiTapChars.put(new Integer(35), " ");
    }

    /* Numeric keys */
    static Hashtable numericChars = new Hashtable();

    static {
        numericChars.put(new Integer(48), "0");
        numericChars.put(new Integer(49), "1");
        numericChars.put(new Integer(50), "2");
        numericChars.put(new Integer(51), "3");
        numericChars.put(new Integer(52), "4");
        numericChars.put(new Integer(53), "5");
        numericChars.put(new Integer(54), "6");
        numericChars.put(new Integer(55), "7");
        numericChars.put(new Integer(56), "8");
        numericChars.put(new Integer(57), "9");
        numericChars.put(new Integer(35), " ");
    }

}
