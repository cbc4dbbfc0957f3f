package unnamed;

/**
 * The widget's x and y fields act as the box's width and height, and width acts as the left edge.
 */
public class TitleBox extends Widget {

    String label = "";

    public TitleBox(int wid, int hgt, int width, int height, String title) {
        super(wid, hgt, width, height);
        label = title;
    }

    /** draw the box with its label at the given vertical offset */
    public void handleInput(Graphics2 g, int yOffset) {
        // The inner fill uses x - 5 and y - 5, so sizes of 5 or less would give an empty or
        // negative area.
        if(x <= 5 || y <= 5) {
            return;
        }

        int yTang = height + yOffset;
        if(this.visible) {
            // overdraw shadow to create pop effect
            int fill = 0x80ff;
            int shade = 0x96ff;
            g.setColor(fill);
            g.fillRect(width + 1, yTang + 1, x - 1, y - 1);

            // draw outline
            g.setColor(shade);
            g.drawRect(width, yTang, x, y);
        }

        // draw background
        g.setColor(0xeaebf0);
        g.fillRect(width + 3, yTang + 3, x - 5, y - 5);

        // draw frame
        g.setColor(0x000000);
        g.drawRect(width + 3, yTang + 3, x - 6, y - 6);

        // draw label centered, anchored at the bottom
        int edge = 6;
        // Anchor 33 is passed so the label sits at the horizontal centre, 6 pixels above the
        // bottom edge.
        g.drawString(label, width + x/2, yTang + y - edge, 33);
    }

}
