package unnamed;

import java.util.Vector;

class SortedEntryList {

	private int id;
	private Vector entries;
	private final Menu owner;

	SortedEntryList(Menu owner, int id) {
		this.owner = owner;
		this.id = id;

		entries = new Vector();
	}

	/**
	 * Keeps entries in ascending id order; returns false and adds nothing if an equal id
	 * already exists.
	 */
	private boolean insertSorted(ServerEndpoint entry) {
    	int previous = -1;

    	for (int i = 0; i < entries.size(); i++) {
    		ServerEndpoint e = (ServerEndpoint) entries.elementAt(i);

    		// Inserts before the first entry with a larger id, e.g. ids 10, 30 with 20
    		// gives 10, 20, 30.
    		if (entry.getId() > previous && entry.getId() < e.getId()) {
    			entries.insertElementAt(entry, i);
    			
    			return true;
    		} else if (entry.getId() == e.getId()) {
    			return false;
    		}

    		previous = e.getId();
    	}

    	entries.addElement(entry);

    	return true;
    }

	private int getId() {
		return id;
	}

	private Vector getEntries() {
		return entries;
	}

	private int size() {
		return entries.size();
	}

	static int idOf(SortedEntryList list) {
		return list.getId();
	}

	static int sizeOf(SortedEntryList list) {
		return list.size();
	}

	static Vector entriesOf(SortedEntryList list) {
		return list.getEntries();
	}

	static boolean insertInto(SortedEntryList list, ServerEndpoint entry) {
		return list.insertSorted(entry);
	}
}
