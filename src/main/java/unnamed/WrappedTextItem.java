package unnamed;

import java.util.Vector;

public class WrappedTextItem extends Widget {
	public WrappedTextItem(String text, ConfigReader font, int left, int top, int width, int lineSpacing) {
		super(left, top, width, 0);

		if (text == null)
			text = "";

		text_ = text;
		font_ = font;
		lineSpacing_ = lineSpacing;
		alignment_ = 32;

		lineRanges_ = TextWrapper.wrapLines(text_, font_, width);
		// Height is lines times font height plus one gap between each pair of lines. For example,
		// 3 lines of 12 with spacing 2 give 36 + 4 = 40. No lines give 0.
		setHeight(lineRanges_.size() == 0 ? 0 : lineRanges_.size() * font_.getHeight() + (lineRanges_.size() - 1) * lineSpacing_);
	}

	public void setAlignment(int alignment) {
		alignment_ = alignment;
	}
	
	public void paint(Graphics2 g, int scrollTop) {
      	int y = scrollTop + top;
      	
      	try {
			g.setColor(color);

			ConfigReader oldFont = g.getFont();
			g.setFont(font_);

			y += font_.getHeight();

			if (selected)
				g.setColor(0xff0000);

			for (int i = 0; i < lineRanges_.size(); ++i) {
				// lines above the visible area are skipped
				if (y < g.getClipY()) {
					y += font_.getHeight() + lineSpacing_;
					continue;
				}

				int[] range = (int[])lineRanges_.elementAt(i);
	        	// With the lowest bit set, lines are anchored midway between the left edge (left)
	        	// and the right edge (left + width). Otherwise they are anchored at left.
	        	if ((alignment_ & 1) > 0)
					g.drawString(text_.substring(range[0], range[1]), left + width/2, y, alignment_);
				else
					g.drawString(text_.substring(range[0], range[1]), left, y, alignment_);

				// Drawing stops after the first line at or past the bottom of the clip.
				if (y >= g.getClipY() + g.getClipHeight())
					break;

				y += font_.getHeight() + lineSpacing_;
			}

			g.setFont(oldFont);
		} catch (Exception err) {
		}
	}

	private String text_;
	private Vector lineRanges_;

	private ConfigReader font_;
	private int alignment_;
	private int lineSpacing_;
}
