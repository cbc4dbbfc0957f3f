/*
 * Declares what a results display provides: current font and font choice, size, insets,
 * orientation, full or partial repaint, and drawing two labels within bounds, returning Rect
 * array.
 */
package unnamed;

public interface ResultScreen {
	
	public abstract ConfigReader getCurrentFont();

	public abstract void setFontIndex(int index);			
	
	public abstract int getWidth();
	
	public abstract int getHeight();
	
	public abstract void repaint();
	
	public abstract void repaint(int x,int y,int width,int height);
	
	public abstract int getTopInset();
	
	public abstract int getBottomInset();
	
	public abstract boolean isLandscape();
	
	public abstract Rect[] drawTwoLabels(Graphics2 g,Rect bounds,String left, String right);
		
}
