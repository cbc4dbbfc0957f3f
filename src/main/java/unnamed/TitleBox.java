package unnamed;

/**
 * A framed box with a label centred near its bottom edge, used as a button.
 */
public class TitleBox extends Widget {

    String label = "";

    public TitleBox(int left, int top, int width, int height, String title) {
        super(left, top, width, height);
        label = title;
    }

    /** draw the box with its label at the given vertical offset */
    public void paint(Graphics2 g, int yOffset) {
        // The inner fill uses width - 5 and height - 5, so sizes of 5 or less would give an empty
        // or negative area.
        if(width <= 5 || height <= 5) {
            return;
        }

        int boxTop = top + yOffset;
        if(this.selected) {
            // overdraw shadow to create pop effect
            int fill = 0x80ff;
            int shade = 0x96ff;
            g.setColor(fill);
            g.fillRect(left + 1, boxTop + 1, width - 1, height - 1);

            // draw outline
            g.setColor(shade);
            g.drawRect(left, boxTop, width, height);
        }

        // draw background
        g.setColor(0xeaebf0);
        g.fillRect(left + 3, boxTop + 3, width - 5, height - 5);

        // draw frame
        g.setColor(0x000000);
        g.drawRect(left + 3, boxTop + 3, width - 6, height - 6);

        // draw label centered, anchored at the bottom
        int edge = 6;
        // Anchor 33 is passed so the label sits at the horizontal centre, 6 pixels above the
        // bottom edge.
        g.drawString(label, left + width/2, boxTop + height - edge, 33);
    }

}
