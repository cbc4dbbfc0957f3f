package unnamed;

/**
 * One result row (a CF or CI group of the reply): its fields in the root node and its XAI
 * actions. Actions that open a server list ("vp:") go to the left menu, which keeps their
 * index for getOsAt; all others go to the right menu.
 */
public class PlatformGroup implements ItemSource {
	private Node root = new Node();
	private ObjectVector leftMenu = new ObjectVector();
	private ObjectVector rightMenu = new ObjectVector();
	private SearchResultSet owner;

	public PropertyMap getRoot() {
		return root;
	}

	public ElementList getLeftMenu() {
		return leftMenu;
	}

	public ElementList getRightMenu() {
		return rightMenu;
	}

	public void setFolded(boolean folded) {
		root.put("fold", folded ? "true" : "false");
	}

	public void addItem(Node item) {
		String os = (String) item.get("os");
		// An item with no os is not a vp: action and goes to the right menu.
		if (os != null && os.startsWith("vp:")) {
			leftMenu.addElement(item);
		} else {
			rightMenu.addElement(item);
		}
	}

	public void setOwner(SearchResultSet owner) {
		this.owner = owner;
	}

	public SearchResultSet getOwner() {
		return owner;
	}

	/**
	 * The row's own command for a negative index, else that of left menu item index.
	 */
	public String getOsAt(int index) {
		// A left-menu index counts vp: actions only, not all actions.
		PropertyMap item = index < 0 ? root : (PropertyMap) leftMenu.elementAt(index);
		return (String) item.get("os");
	}
}
