/*
 * Base for rectangular widgets that holds bounds, selection, enabled state and color, and passes
 * pointer events to an optional HitTester. paint draws nothing at this level, so subclasses supply
 * the drawing.
 */
package unnamed;

/**
 * Position and size are in the caller's coordinates; a new widget starts enabled but not selected.
 */
public abstract class Widget {

	protected int width = 0;
	protected int height = 0;
	protected int left = 0;
	protected int top = 0;
	protected boolean selected = false;
	protected HitTester handler = null;
	protected boolean enabled;
	protected int color = 0;

	public Widget(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.enabled = true;
		this.color = 0;
	}

	public int getHeight() {
		return height;
	}

	public int getTop() {
		return top;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void paint(Graphics2 g, int yOffset) {
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean dispatchEvent(int mouseX, int mouseY) {
		if (handler != null) {
			// The handler gets the coordinates and this widget, and its answer is returned
			// unchanged. Without a handler the event is reported as not handled.
			return handler.hitTest(mouseX, mouseY, this);
		}
		return false;
	}

	public void setHandler(HitTester handler) {
		this.handler = handler;
	}
}
