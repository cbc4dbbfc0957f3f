package unnamed;

/**
 * Position and size are in the caller's coordinates; a new widget starts enabled but not visible.
 */
public abstract class Widget {

	protected int x = 0;
	protected int y = 0;
	protected int width = 0;
	protected int height = 0;
	protected boolean visible = false;
	protected HitTester handler = null;
	protected boolean enabled;
	protected int counter = 0;

	public Widget(int width, int height, int x, int y) {
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		this.enabled = true;
		this.counter = 0;
	}

	public int getY() {
		return y;
	}

	public int getHeight() {
		return height;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void handleInput(Graphics2 g2, int inputState) {
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Without a handler a widget never claims an event.
	 */
	public boolean dispatchEvent(int mouseX, int mouseY) {
		if (handler != null) {
			return handler.hitTest(mouseX, mouseY, this);
		}
		return false;
	}

	public void setHandler(HitTester handler) {
		this.handler = handler;
	}
}
