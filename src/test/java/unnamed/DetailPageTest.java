package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DetailPageTest extends Harness.AgainstBackEnd {

    private static int[] paint(ResultsScreen s, ListItemView view, int w, int h) {
        Image image = Image.createImage(w, h);
        s.serially(() -> view.paint(new GraphicsPainter(image.getGraphics())));
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    @Test
    public void descriptionWrapsAndUpDownScrollIt() {
        ResultsScreen s = new ResultsScreen();
        int w = s.canvas.getWidth();
        int h = s.canvas.getHeight();
        StringBuffer description = new StringBuffer();
        for (int i = 0; i < 80; i++) {
            description.append("word").append(i).append(' ');
        }
        ListItemView view = s.controller.getView();
        view.setBounds(new Rect(0, s.canvas.headerHeight, w, h - s.canvas.headerHeight - s.canvas.footerHeight));
        view.setText("The title of the clip", description.toString());
        s.canvas.switchMode(1);

        int[] top = paint(s, view, w, h);
        s.press(258, 0);
        int[] scrolled = paint(s, view, w, h);
        assertFalse(Arrays.equals(top, scrolled));
        s.press(257, 0);
        assertArrayEquals(top, paint(s, view, w, h));
    }
}
