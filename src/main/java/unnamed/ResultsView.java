/*
 * Lays out and paints one page of results, lets key and click input move a highlight through it,
 * and expands the highlighted row into its full description with a row of actions. layoutPage
 * loads the page from a Session or ResultList into the ResultCache2, and layoutItems wraps every
 * title three ways into its TextWrapper; wrapLines wraps a description only for the highlighted
 * row, and only once per layout. paintResults reads those layouts through the height helpers to
 * scroll the highlighted row into view, draw each row, record row bounds, and finally draw the
 * action row and tooltip. Scroll and paging state is shared with the host's controller: paints
 * store the list top, collapsed page end and page end there, and handleKey reads the page end
 * back. Layout must come before painting, and painting before handleClick, which only hits bounds
 * recorded by the last paint.
 */
package unnamed;

import java.util.Vector;

public class ResultsView {
	/**
	 * Index of the first session or list item loaded into this page; layoutPage passes it to the
	 * cache and canFit adds it to the cached count.
	 */
	private int offset;
	/**
	 * Page-relative row of the highlighted result; handleKey keeps it below min(maxLines, result
	 * count), and every per-row height helper and drawing branch compares against it.
	 */
	private int lineIndex;
	/**
	 * Index into the highlighted row's menu; drawActions fills that action and shows its tooltip,
	 * and handleClick sets it from the stored item bounds.
	 */
	private int actionIndex;
	/**
	 * Rows per page: the cache is sized with it, layoutItems pads the wrapper up to it with
	 * placeholders, and paintResults draws empty rows until it.
	 */
	private int maxLines;
	// 0 = no result highlighted, 1 = the result at lineIndex is highlighted
	private int state;
	/**
	 * Together with state 1, makes the highlighted row draw its full title and description plus an
	 * action row; paintResults then scrolls from the stored list top.
	 */
	private boolean expanded;
	private int installMode;
	private int depth;
	private boolean active;
	private ResultCache2 results;
	private DisplayScreen host = null;

	/**
	 * Left inset of the action row; contentWidth subtracts it on both sides.
	 */
	int margin = 8;
	int indent = 13;
	/**
	 * Added to every action's measured width; half of it is the left inset of the action's label
	 * or icon.
	 */
	int gap = 30;
	/**
	 * Set on each paintResults call; handleClick rejects points outside it.
	 */
	private Rect bounds;
	
	/**
	 * The cache is created with the same row count, and all selection state starts cleared.
	 */
	public ResultsView(int maxLines, DisplayScreen host) {
		this.maxLines = maxLines;
		this.host = host;
		offset = 0;
		lineIndex = 0;
		actionIndex = 0;
		state = 0;
		expanded = false;
		installMode = 0;
		depth = 0;
		active = false;
		this.results = new ResultCache2(maxLines, host);
	}

	/**
	 * Returns to the first row with no expansion and empties the cache; state, depth and
	 * installMode keep their values, so a highlight flag carries over.
	 */
	public void reset() {
		offset = 0;
		lineIndex = 0;
		actionIndex = 0;
		expanded = false;
		active = false;
		results.clear();
	}

	public int getActionIndex() {
		return actionIndex;
	}

	public void setActionIndex(int actionIndex) {
		this.actionIndex = actionIndex;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getInstallMode() {
		return installMode;
	}

	public void setInstallMode(int installMode) {
		this.installMode = installMode;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public ResultCache2 getResults() {
		return results;
	}

	/**
	 * Returns whether a repaint is needed. On row 0 of a later page (offset not 0) key 0 does
	 * nothing. Without a highlight it restores one unless the view is at the very top.
	 */
	public boolean handleKey(int key) {
		boolean paint = false;
		switch (key) {
		case 0:
			// Completely unselect result list if we're at the top.
			if(state == 1) {
				if(lineIndex == 0) {
					if(offset == 0) {
						if(host.getController().isReady())
							state = 0;
						paint = true;
					}
				}
				else {
					lineIndex--;
					// The decrement must come first because wrapLines works on the current
					// lineIndex; if that row was wrapped already, the call returns at once.
					wrapLines(host.getWidth() - LayoutDefaults.DEFAULTS.getInt("left.pad"),host.getMaxExpandedLines());
					paint = true;
				}
			}
			else if (state == 0 && !(lineIndex == 0 && offset == 0)) {
				state = 1;
				paint = true;
			}
			break;
		case 1:
			// Key 1 moves the highlight down and key 0 moves it up. Down is ignored while the
			// controller's page end equals the current line.
			if(host.getController().getPageEnd() == getLineIndex())
				break;
			if (state == 0) {
				if(results.getCount() > 0) {
					state = 1;
					paint = true;
				}
			} else if (state == 1) {
				// The bound is the smaller of the page size and the loaded count, so with 3
				// results and maxLines 5 the highlight stops at row 2.
				if(lineIndex < Math.min(maxLines,results.getCount()) - 1) {
					lineIndex++;
					wrapLines(host.getWidth() - LayoutDefaults.DEFAULTS.getInt("left.pad"),host.getMaxExpandedLines());
					paint = true;
				}
			}
			break;
		default:
			break;
		}
		return paint;
	}

	public boolean isEmpty() {
		return results.isEmpty();
	}

	/**
	 * True when the cached results, counted from offset, end within the session's items; for
	 * example offset 10 with 5 cached results fits a session of 15 or more items.
	 */
	public boolean canFit(Session session) {
		if (getOffset() + getResults().getCount() <= session.getItems().size())
			return true;
		else
			return false;
	}

	/**
	 * Set up this cache line with items.
	 * 
	 * @param session
	 */
	public void layoutPage(Session session, int width, ConfigReader font, 
			int maxLines) {
		// Loads the cache from the session starting at offset, then rebuilds every row's layout
		// from an empty wrapper.
		results.loadFrom(session, offset);
		results.getTextWrapper().clear();
		layoutItems(results, width, maxLines);
	}

	public void layoutPage(ResultList list, int width, ConfigReader font, 
			int maxLines) {
		// Same sequence as the Session overload, loading from a ResultList at the same offset.
		results.loadFromList(list, offset);
		results.getTextWrapper().clear();
		layoutItems(results, width, maxLines);
	}

	/**
	 * Return the number of description rows the thumbnail spans, or -1 when
	 * images are disabled.
	 * 
	 * @param lineHeight
	 */
	public int imageRowCount(int lineHeight) {
		// The expression is a ceiling division of img.hgt by one description row pitch: with
		// img.hgt 40, line height 12 and inter.desc.space 2, 39 / 14 + 1 gives 3 rows.
		return Settings.INSTANCE.getBoolean("image.local_enabled") ? ((LayoutDefaults.DEFAULTS.getInt(
			"img.hgt") - 1) / (lineHeight +
			LayoutDefaults.DEFAULTS.getInt("inter.desc.space")) + 1) : -1;
	}

	/**
	 * Compute the line wrapping for an expanded line
	 * 
	 * @param width
	 * @param maxLines
	 */
	public void wrapLines(int width, int maxLines) {
		// Font index 0 picks the unhighlighted font. Descriptions are always measured in that font.
		host.setFontIndex(0);
		ConfigReader font = host.getCurrentFont();
		int lineHeight = font.getHeight();

		int imageRows = imageRowCount(lineHeight);
		
		// Only the highlighted row is wrapped here; other rows keep just the initial descStarts
		// entry of 0.
		LineLayout layout = (LineLayout) results.getTextWrapper().lines.elementAt(lineIndex);
		
		// Makes wrapping a one-time step per layout, so moving onto the same row again does not
		// append duplicate descStarts entries or inflate totalLines.
		if(layout.layoutDone)
			return;
		String description = results.getSubtitle(lineIndex).getText();

		// The outer loop walks paragraphs split at '\n'. Each stored index is where the next row
		// begins, so after a paragraph ends the next start points at the newline itself, which
		// drawDescription steps over.
		int index = 0;
		while (index < description.length()) {
			int newline = description.indexOf('\n', index);
			int lineEnd = (newline >= 0 ? newline : description.length());
			while (index < lineEnd) {
				// Description rows that sit beside the thumbnail are narrowed by img.wid. That
				// lasts while fewer than imageRows description rows exist (totalLines minus the
				// highlighted title lines). When images are disabled imageRows is -1, so the full width
				// is always used.
				int maxWidth = width -
				(imageRows > layout.totalLines -  
						layout.hiliteTitleLines ? LayoutDefaults.DEFAULTS.getInt("img.wid") : 0);
				// When the paragraph's remainder is too wide, findLineEnd picks a break inside
				// maxWidth; otherwise the whole remainder becomes one row.
				if (font.substringWidth(description, index,lineEnd - index) > maxWidth) {
					index = TextWrapper.findLineEnd(description, maxWidth, font, index,index, lineEnd);
				} else
					index = lineEnd;
				
				layout.totalLines++;
				layout.descStarts.addElement(new Integer(index));
				// totalLines includes the highlighted title lines, so description rows stop once
				// title plus description reach maxLines; 2 title lines with maxLines 6 leave room
				// for 4 rows.
				if (layout.totalLines > maxLines - 1)
					break;
			}
			if (layout.totalLines > maxLines - 1)
				break;
			// Skip past the newline.
			index += (newline >= 0 ? 1 : 0);
		}
		// One more line is reserved for the action row when the menu has items and room remains;
		// visibleDescLines and the description height helpers subtract it again.
		if (layout.totalLines < maxLines && results.getMenu(lineIndex).size() > 0)
			layout.totalLines++;
		layout.layoutDone = true;
	}

	/**
	 * Set up this cache line with items.
	 * 
	 * @param items
	 */
	public void layoutItems(ResultCache2 items, int width, int maxLines) {
		// This appends to the wrapper and does not clear it, so callers clear it first, as both
		// layoutPage overloads do. Each title is wrapped three times: in the unhighlighted font,
		// in the highlighted font, and in the highlighted font narrowed by the image width. All
		// three are needed because each draw mode reads its own starts vector.
		int itemCount = items.getCount();
		TextWrapper wrapper = items.getTextWrapper();
		try {
			// Item stems may be shorter than maxLines
			int item = 0;
			while (item < itemCount) {
				int maxWidth = width;
				// Rows that show icons lose right.pad of title width, leaving room for the icons
				// that drawTitleLines places at the right edge.
				if(items.getIcons(item) != null && items.getIcons(item).size() != 0)
					maxWidth = width - LayoutDefaults.DEFAULTS.getInt("right.pad");
				LineLayout layout = wrapper.newLineLayout();
				String title = items.getTitle(item).getText();
				// Each count starts at 1 and each starts vector at 0, so a title that fits on one
				// line needs no further entries.
				layout.wideTitleLines = 1;
				layout.titleLines = 1;
				layout.totalLines = 1;
				layout.hiliteTitleLines = 1;
				layout.imageTitleRows = 1;
				layout.imageTitleLines = 1;
				// Default positions by 0
				layout.titleStarts.addElement(new Integer(0));
				layout.imageTitleStarts.addElement(new Integer(0));
				layout.hiliteTitleStarts.addElement(new Integer(0));
				layout.descStarts.addElement(new Integer(0));
				// Now count the lines that are needed to display the text
				// and initialize the starts array.
				// First do unhighlighted lines to determine line wrapping
				host.setFontIndex(0);
				ConfigReader font = host.getCurrentFont();
				int pos = 0;
				// Each pass records the next line's start before the cap check. At the cap the
				// vector therefore holds one start past the counted lines, and drawTitleLines uses
				// it as the end of the last drawn line.
				while(pos < title.length() &&
						font.substringWidth(title, pos,title.length() - pos) > maxWidth) {
					pos = TextWrapper.findLineEnd(title, maxWidth,font, pos, pos,title.length());
					// Record the starting point.
					layout.titleStarts.addElement(new Integer(pos));
					if (layout.titleLines > maxLines - 1)
						break;
					layout.titleLines++;
					layout.wideTitleLines++;
				}
				// totalLines grows only with the highlighted-font title lines, so it equals
				// hiliteTitleLines until wrapLines adds rows.
				host.setFontIndex(1);
				ConfigReader hiliteFont = host.getCurrentFont();
				int hilitePos = 0;
				while(hilitePos < title.length() &&
						hiliteFont.substringWidth(title, hilitePos,title.length() - hilitePos) > maxWidth) {
					hilitePos = TextWrapper.findLineEnd(title, maxWidth,hiliteFont, hilitePos, hilitePos,title.length());
					// Record the starting point.
					layout.hiliteTitleStarts.addElement(new Integer(hilitePos));
					if (layout.hiliteTitleLines > maxLines - 1)
						break;
					layout.hiliteTitleLines++;
					layout.totalLines++;
				}
				int imagePos = 0;
				// This third wrap is read when a highlighted collapsed row shows a thumbnail to
				// the left of its title.
				int imageMaxWidth = maxWidth-LayoutDefaults.DEFAULTS.getInt("img.wid");
				while(imagePos < title.length() &&
						hiliteFont.substringWidth(title, imagePos,title.length() - imagePos) > imageMaxWidth) {
					imagePos = TextWrapper.findLineEnd(title, imageMaxWidth,hiliteFont, imagePos, imagePos,title.length());
				// Record the starting point.
					layout.imageTitleStarts.addElement(new Integer(imagePos));
					if (layout.imageTitleLines > maxLines - 1)
						break;
					layout.imageTitleLines++;
					layout.imageTitleRows++;
				}
				wrapper.lines.addElement(layout);
				item++;
				wrapper.lineCount++;
			}
			// The wrapper is padded with one-line placeholders up to this.maxLines. Every row index
			// that paint and the height methods touch then has an entry even when there are fewer
			// results.
			while (item < this.maxLines) {
				LineLayout layout = wrapper.newLineLayout();
				layout.wideTitleLines = 1;
				layout.titleLines = 1;
				layout.titleStarts.addElement(new Integer(0));
				layout.imageTitleRows = 1;
				layout.imageTitleLines = 1;
				layout.imageTitleStarts.addElement(new Integer(0));
				layout.totalLines = 1;
				layout.hiliteTitleLines = 1;
				layout.hiliteTitleStarts.addElement(new Integer(0));
				layout.descStarts.addElement(new Integer(0));
				wrapper.lines.addElement(layout);
				item++;
				wrapper.lineCount++;
			}
			// Wraps the highlighted row's description right away, with the same width and line cap
			// as the titles.
			wrapLines(width,maxLines);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the rows from top, adding each unselected row's title height until it reaches the
	 * selected row. It then tests whether that row, at its current height, lies inside
	 * top..pageEnd; the height includes the action row and tooltip space when the row is expanded
	 * with a menu. The non-fitting result carries the row's top, which paintResults reads back
	 * with getTop. If the selected row is never reached, the same result as for a fitting row is
	 * returned.
	 */
	private ScrollResult locateSelection(Graphics2 g, int top, int pageEnd,
			int unhighlightHeight, int highlightHeight) {
		// Now figure out how many lines hit and draw them.
		int curY = top;
		int i;
		for (i = 0; i < results.getCount()
				&& curY < pageEnd; i++) {
			int rowHeight = 0;
			if (i != getLineIndex()) {
				rowHeight += titleHeight(unhighlightHeight, i);
			}
			if (i == getLineIndex()) {
				int selectedHeight = 0;
				if (expanded)
					selectedHeight += expandedTitleHeight(highlightHeight, i) +
					expandedDescHeight(unhighlightHeight, i);
				else
					selectedHeight += hiliteTitleHeight(highlightHeight, i) +
						hiliteDescHeight(unhighlightHeight, i);
				if (expanded && results.getMenu(i).size() > 0) {
					selectedHeight += actionRowHeight(unhighlightHeight, i) +
						getTooltipHeight(unhighlightHeight);
				}
				if (curY >= top && (curY + selectedHeight <= pageEnd)) 
					return new ScrollResult(this, true,true,0);
				return new ScrollResult(this, false, true, curY);
			}
			curY += rowHeight;
		}
		return new ScrollResult(this, true, true, 0);
	}

	public void paintResults(Graphics2 g, int x, int y, 
			int width, int height, ColorTheme colors) {
		// The old clip and font are restored after the try, so they are reset even when painting
		// throws.
		bounds = new Rect(x,y,width,height);
		int clipOldX = g.getClipX();
		int clipOldY = g.getClipY();
		int clipOldW = g.getClipWidth();
		int clipOldH = g.getClipHeight();
		g.setClip(x, y, width, height);
		ConfigReader oldFont = g.getFont();
		// Both font heights are measured here. The font index is left at 1 afterwards.
		host.setFontIndex(0);
		g.setFont(host.getCurrentFont());
		int unhighlightHeight = host.getCurrentFont().getHeight();
		host.setFontIndex(1);
		int highlightHeight = host.getCurrentFont().getHeight();
		try {
			int curY = y;
			ScrollResult fit = null;
			int pageEnd = 0;
			if (expanded) {
				// Start from the stored top offset.
				curY = host.getController().getListTop();
				// Compute the total heights needed.
				int hiliteTitle = hiliteTitleHeight(highlightHeight, getLineIndex());
				int expandedTitle = expandedTitleHeight(highlightHeight, getLineIndex());
				int expandedDesc = expandedDescHeight(unhighlightHeight, getLineIndex());
				int hiliteDesc = hiliteDescHeight(unhighlightHeight, getLineIndex());
				int actionRow = actionRowHeight(unhighlightHeight, getLineIndex());
				int tooltip = getTooltipHeight(unhighlightHeight);
				// growth is how much taller the row becomes when expanded. Each side is raised to at
				// least the image height when images are on.
				int growth = Math.max((Settings.INSTANCE.getBoolean("image.local_enabled") ? 
						LayoutDefaults.DEFAULTS.getInt("img.hgt") : 0),expandedDesc) + 
						actionRow + expandedTitle - 
						Math.max((Settings.INSTANCE.getBoolean("image.local_enabled") ? LayoutDefaults.DEFAULTS.getInt(
								"img.hgt") : 0), hiliteTitle + hiliteDesc);
				// The expanded branch never writes listTop back, so each expanded paint shifts
				// from the last collapsed position instead of accumulating shifts.
				fit = locateSelection(g, curY, y + height, unhighlightHeight, highlightHeight);
				if (!fit.fits()) {
					// If the top would be cut off, the list is shifted so the row starts at y. If
					// the bottom overflows, the list is shifted up by the growth, but never so far
					// that the top leaves the view. Otherwise it is shifted by growth alone.
					if (fit.getTop() - growth < y) // Top won't fit
						curY = curY - (fit.getTop() - y);
					else if (tooltip + 
							fit.getTop() + 
							Math.max((Settings.INSTANCE.getBoolean("image.local_enabled") ? LayoutDefaults.DEFAULTS.getInt(
									"img.hgt") : 0),
									hiliteTitle + hiliteDesc) > y + height) {
						// Bottom won't fit
						int c = curY - (fit.getTop() - y);
						int c2 = curY - growth - tooltip;
						curY = (c > c2 ? c : c2);
					} else
						curY = curY - growth;
				}
			} else if (state == 1) {
				int title = titleHeight(unhighlightHeight, getLineIndex());
				int hiliteTitle = hiliteTitleHeight(highlightHeight, getLineIndex());
				int hiliteDesc = hiliteDescHeight(unhighlightHeight, getLineIndex());
				int desc = unhiliteDescHeight(unhighlightHeight, getLineIndex());
				// growth here is the highlighted row's height, raised to the image height when
				// images are on, minus its unhighlighted title and description heights.
				int growth = (Math.max((Settings.INSTANCE.getBoolean("image.local_enabled") ? LayoutDefaults.DEFAULTS
						.getInt("img.hgt") : 0), hiliteTitle + hiliteDesc) - title - desc);
				// The collapsed highlight is always measured from y, not from the stored list top.
				fit = locateSelection(g, curY, y + height, unhighlightHeight, highlightHeight);
				if (!fit.fits()) {
					if (fit.getTop() - growth < y) // Top won't fit
						curY = curY - (fit.getTop() - y);
					else if (fit.getTop() + title + desc > y + height) {
						// Bottom won't fit
						int c = curY - (fit.getTop() - y);
						int c2 = curY - growth;
						curY = (c > c2 ? c : c2);
					} else
						curY = curY - growth;
				}
				// This becomes the list top that later expanded paints start from.
				host.getController().setListTop(curY);
			}
			int color, boxTop = -1;
			int rowY = curY;
			int j = 0;
			// A collapsed paint measures the page end afresh; -1 means no row overflowed.
			if (!expanded)
				host.getController().setCollapsedPageEnd(-1);
			// While expanded, pageEnd keeps the value measured by the last collapsed paint.
			pageEnd = host.getController().getCollapsedPageEnd();
			for (j = 0; (j < results.getCount()
					&& rowY < y + height); j++) {
				// The highlighted row gets the selected background; other rows alternate by index
				// parity.
				if (j == getLineIndex() && getState() == 1)
					color = colors.selectedResultBg;
				else if ((j & 1) > 0) {
					color = colors.normalResultBgOdd;
				} else
					color = colors.normalResultBgEven;
				// drawRow fills the background at the row's full height and returns its bottom;
				// that rectangle is stored so handleClick can map a point back to row j.
				int rowBottom = drawRow(g, x, rowY, width, height, color, j, unhighlightHeight,
						highlightHeight);
				this.results.setRowBounds(j, new Rect(x, rowY, width, rowBottom-rowY));
				int textColor;
				if (j == getLineIndex() && getState() == 1)
					textColor = colors.selectedResultTextColor;
				else {
					textColor = colors.normalResultTextColor;
				}
				if (j == getLineIndex() && state == 1) {
					// Draw the image binding if available
					if (!expanded && hasImage(j)) {
						// The collapsed highlight's thumbnail is centred in the img.wid column
						// after left.pad and centred vertically in the row.
						Icon icon = host.getController().findClip(results
								.getThumbnail(j));
						if (icon != null) {
							g.drawImage(icon, x
									+ LayoutDefaults.DEFAULTS.getInt("left.pad")
									+ (LayoutDefaults.DEFAULTS.getInt("img.wid") - icon
											.getWidth()) / 2, rowY
									+ (rowBottom - rowY - icon.getHeight()) / 2, 0);
						}
					}
					// In a collapsed highlighted row with a thumbnail, the title is moved right
					// and narrowed by img.wid to match the narrower imageTitleStarts wrap.
					int titleBottom = drawTitleLines(g, x
							+ LayoutDefaults.DEFAULTS.getInt("left.pad")
							+ (!expanded && hasImage(j) ? LayoutDefaults.DEFAULTS.getInt("img.wid") : 0),
							rowY, width - LayoutDefaults.DEFAULTS.getInt("left.pad")
									- (!expanded && hasImage(j) ? LayoutDefaults.DEFAULTS
											.getInt("img.wid") : 0), textColor, j,
							unhighlightHeight, highlightHeight);
					int descColor = colors.selectedResultTextColorSecondLine;
					// The description starts at the title block's bottom, as returned by
					// drawTitleLines.
					drawDescription(g, x + LayoutDefaults.DEFAULTS.getInt("left.pad"), titleBottom, width
							- LayoutDefaults.DEFAULTS.getInt("left.pad")
							- LayoutDefaults.DEFAULTS.getInt("right.pad"), descColor, j,
							unhighlightHeight, highlightHeight);
					if (expanded) {
						// Top of the action row.
						boxTop = rowBottom - actionRowHeight(unhighlightHeight, j);
					}
				} else {
					drawTitleLines(g, x + LayoutDefaults.DEFAULTS.getInt("left.pad"), rowY, width
							- LayoutDefaults.DEFAULTS.getInt("left.pad"), textColor, j,
							unhighlightHeight, highlightHeight);
				}
				rowY = rowBottom;
				// Measure the bottom of the page during a collapsed
				// paint so we can page after this result if we need to.
				if(!expanded && rowBottom > y + height) {
					// If row 4 is the first whose bottom passes y + height, pageEnd becomes 3, the
					// last row that fits. The loop then stops because rowY is past the bottom, so
					// this runs at most once per paint.
					pageEnd = j - 1;
					if(pageEnd < 0) pageEnd = 0;
					host.getController().setCollapsedPageEnd(pageEnd);
				}
			}
			// Remaining rows up to maxLines get plain backgrounds; their bounds are cleared, so
			// clicks there hit no row.
			for (; j < maxLines && rowY < y + height; j++) {
				if ((j & 1) > 0) {
					color = colors.normalResultBgOdd;
				} else
					color = colors.normalResultBgEven;
				int rowBottom = drawEmptyRow(g, x, rowY, width, height, color, unhighlightHeight);
				this.results.setRowBounds(j, null);
				rowY = rowBottom;
			}
			// The action row is drawn after every row so that its tooltip, which may extend past
			// the expanded row, is not painted over by later rows.
			if (boxTop != -1) {
				drawActions(g, x, boxTop, width, getLineIndex(), colors, fit,
						unhighlightHeight, highlightHeight);
			}
			// handleKey compares this value with lineIndex before moving down.
			host.getController().setPageEnd(pageEnd);
		} catch (Exception e) {
			// Errors are logged without rethrowing, so whatever was drawn before the failure stays
			// on screen.
			Logger.SILENT.logWithMessage(e, "Exception in resultsPage paint");
		}
		g.setClip(clipOldX, clipOldY, clipOldW, clipOldH);
		g.setFont(oldFont);
	}

	/**
	 * Returns false only for points outside the last painted area; any point inside is consumed,
	 * even when it hits no row. Hitting a row highlights it and collapses the expansion when the
	 * row changes; the row's menu item bounds, as last stored by drawActions, then pick the action
	 * index.
	 */
	public boolean handleClick(int x, int y) {
		if(!this.bounds.contains(x,y))
			return false;
		Rect[] actions = this.results.getRowBounds();
		for(int i = 0;i < actions.length;i++) {
			if(actions[i] != null && actions[i].contains(x,y)) {
				this.state = 1;
				if(this.lineIndex != i)
					this.expanded = false;
				this.lineIndex = i;
				Rect[] actionBounds = this.results.getMenu(i).getItemBounds();
				for(int j = 0;j < actionBounds.length;j++) {
					if(actionBounds[j] != null && actionBounds[j].contains(x,y)) {
						actionIndex = j;
						return true;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Space kept for the tooltip; it is used both in locateSelection's fit test and in
	 * paintResults' scroll shift.
	 */
	private int getTooltipHeight(int unhighlightHeight) {
		return LayoutDefaults.DEFAULTS.getInt("act.tooltip.space")
						+ LayoutDefaults.DEFAULTS.getInt("act.highlight.top.pad")
						+ LayoutDefaults.DEFAULTS.getInt("act.highlight.bottom.pad")
						+ unhighlightHeight;
	}

	/**
	 * Picks the line count that matches the starts vector drawTitleLines reads. Expanded rows use
	 * uncapped hilite lines, highlighted rows with a thumbnail use capped image-narrowed lines,
	 * other highlighted rows use capped hilite lines, and all other rows use capped unhighlighted
	 * lines.
	 */
	private int visibleTitleLines(int index) {
		LineLayout layout = (LineLayout) results.getTextWrapper().lines.elementAt(index);
		int titleLines;
		if (index == getLineIndex() && state == 1) {
			if (index == getLineIndex()
					&& expanded) {
				titleLines = layout.hiliteTitleLines;
			} else {
				if (index == getLineIndex() && state == 1
						&& hasImage(index)) {
					titleLines = Math.min(LayoutDefaults.DEFAULTS.getInt(
							"max.title.lines.hilite"),layout.imageTitleLines);
				} else {
					titleLines = Math.min(LayoutDefaults.DEFAULTS.getInt(
							"max.title.lines.hilite"),layout.hiliteTitleLines);
				}
			}
		} else {
			titleLines = Math.min(LayoutDefaults.DEFAULTS.getInt(
					"max.title.lines.unhilite"),layout.titleLines);
		}
		return titleLines;
	}

	/**
	 * For example, totalLines 6 with 2 hilite title lines and a menu gives 3 rows. The expanded
	 * row shows them all; other rows are capped by the hilite or unhilite maximum.
	 */
	private int visibleDescLines(int index) {
		LineLayout layout = (LineLayout) results.getTextWrapper().lines.elementAt(index);
		int descLines = 0;
		if (results.getMenu(index).size() > 0) {
			descLines = layout.totalLines - 
				layout.hiliteTitleLines- 1;
		} else {
			descLines = layout.totalLines - 
				layout.hiliteTitleLines;
		}
		if (index == getLineIndex() && expanded) {
			return descLines;
		} else if (index == getLineIndex() && state == 1) {
			return Math.min(LayoutDefaults.DEFAULTS.getInt("max.desc.lines.hilite"),
					descLines);
		} else
			return Math.min(LayoutDefaults.DEFAULTS.getInt("max.desc.lines.unhilite"),
					descLines);
	}

	/**
	 * Top pad, plus n line heights, plus n - 1 inter-line gaps, plus bottom pad: with n 2, height
	 * 12, gap 2 and pads of 4 and 4 that is 34. The guard keeps n 0 from subtracting a gap.
	 */
	private int expandedTitleHeight(int highlightHeight, int index) {
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines
		.elementAt(index);
		int hiliteTitleLines = layout.hiliteTitleLines;
		return (LayoutDefaults.DEFAULTS.getInt("line.top.pad") + 
				hiliteTitleLines * highlightHeight + 
				(hiliteTitleLines - 1 < 0 ? 0 : hiliteTitleLines - 1)
						* LayoutDefaults.DEFAULTS.getInt("inter.line.space") + 
						LayoutDefaults.DEFAULTS.getInt("line.bottom.pad"));
	}

	/**
	 * Uses the image-narrowed count whenever hasImage is true, whether or not the row is expanded,
	 * capped at max.title.lines.hilite.
	 */
	private int hiliteTitleHeight(int highlightHeight, int index) {
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines
		.elementAt(index);
		int titleLines = Math.min(LayoutDefaults.DEFAULTS.getInt
				("max.title.lines.hilite"),hasImage(index) ? layout.imageTitleLines : 
					layout.hiliteTitleLines);
		return (LayoutDefaults.DEFAULTS.getInt("line.top.pad") + 
				titleLines * highlightHeight + 
				(titleLines - 1 < 0 ? 0 : titleLines - 1)
						* LayoutDefaults.DEFAULTS.getInt("inter.line.space") + 
						LayoutDefaults.DEFAULTS.getInt("line.bottom.pad"));
	}

	/**
	 * Same formula in the unhighlighted font; a one-line title gets the same height that
	 * drawEmptyRow uses.
	 */
	private int titleHeight(int unhighlightHeight, int index) {
		LineLayout layout = (LineLayout) results.getTextWrapper().lines
		.elementAt(index);
		int visibleTitleLines = Math.min(LayoutDefaults.DEFAULTS.getInt(
				"max.title.lines.unhilite"), layout.titleLines);
		return (LayoutDefaults.DEFAULTS.getInt("line.top.pad") + 
				visibleTitleLines * unhighlightHeight + 
				(visibleTitleLines - 1 < 0 ? 0 : visibleTitleLines - 1)
						* LayoutDefaults.DEFAULTS.getInt("inter.line.space") + 
						LayoutDefaults.DEFAULTS.getInt("line.bottom.pad"));
	}

	/**
	 * Zero lines give zero height, so no description pads are added; the count comes from
	 * visibleDescLines and so depends on whether the row is highlighted or expanded.
	 */
	private int descHeight(int unhighlightHeight, int index) {
		int visibleDescLines = visibleDescLines(index);
			
		if (visibleDescLines == 0)
			return 0;
		else
			return (LayoutDefaults.DEFAULTS.getInt("desc.top.pad") + 
					visibleDescLines * unhighlightHeight + 
					(visibleDescLines - 1 < 0 ? 0 : visibleDescLines - 1)
							* LayoutDefaults.DEFAULTS.getInt("inter.desc.space") + 
							LayoutDefaults.DEFAULTS.getInt("desc.bottom.pad"));
	}

	/**
	 * Counts every wrapped description row without a cap, minus the reserved action-row line when
	 * the menu has items.
	 */
	private int expandedDescHeight(int unhighlightHeight, int index) {
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines.elementAt(index);
		int totalHeight = 0;
		int descLines = 0;
		if (results.getMenu(index).size() > 0) {
			descLines = layout.totalLines - layout.hiliteTitleLines
					- 1;
		} else {
			descLines = layout.totalLines - layout.hiliteTitleLines;
		}
		if (descLines == 0)
			totalHeight = 0;
		else
			totalHeight = (LayoutDefaults.DEFAULTS.getInt("desc.top.pad") + 
					descLines * unhighlightHeight + 
					(descLines - 1 < 0 ? 0 : descLines - 1)
							* LayoutDefaults.DEFAULTS.getInt("inter.desc.space") + 
							LayoutDefaults.DEFAULTS.getInt("desc.bottom.pad"));
		return totalHeight;
	}

	/**
	 * Same count as the expanded height, capped at max.desc.lines.hilite.
	 */
	private int hiliteDescHeight(int unhighlightHeight, int index) {
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines.elementAt(index);
		int descLines = 0, totalHeight = 0;
		if (results.getMenu(index).size() > 0) {
			descLines = layout.totalLines - layout.hiliteTitleLines
					- 1;
		} else {
			descLines = layout.totalLines - layout.hiliteTitleLines;
		}
		descLines = Math.min(LayoutDefaults.DEFAULTS.getInt("max.desc.lines.hilite"),
				descLines);
		if (descLines == 0)
			totalHeight = 0;
		else
			totalHeight = (LayoutDefaults.DEFAULTS.getInt("desc.top.pad") + 
					descLines * unhighlightHeight + 
					(descLines - 1 < 0 ? 0 : descLines - 1)
							* LayoutDefaults.DEFAULTS.getInt("inter.desc.space") + 
							LayoutDefaults.DEFAULTS.getInt("desc.bottom.pad"));
		return totalHeight;
	}

	/**
	 * Capped at max.desc.lines.unhilite; paintResults uses it as the collapsed description part
	 * when computing growth.
	 */
	private int unhiliteDescHeight(int unhighlightHeight, int index) {
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines.elementAt(index);
		int descLines = 0, totalHeight = 0;
		if (results.getMenu(index).size() > 0) {
			descLines = layout.totalLines - layout.hiliteTitleLines
					- 1;
		} else {
			descLines = layout.totalLines - layout.hiliteTitleLines;
		}
		descLines = Math.min(LayoutDefaults.DEFAULTS.getInt("max.desc.lines.unhilite"),
				descLines);
		if (descLines == 0)
			totalHeight = 0;
		else
			totalHeight = (LayoutDefaults.DEFAULTS.getInt("desc.top.pad") + 
					descLines * unhighlightHeight + 
					(descLines - 1 < 0 ? 0 : descLines - 1)
							* LayoutDefaults.DEFAULTS.getInt("inter.desc.space") + 
							LayoutDefaults.DEFAULTS.getInt("desc.bottom.pad"));
		return totalHeight;
	}

	/**
	 * Independent of index; drawActions' labelBottom equals the row's top plus every term here
	 * except act.bottom.pad.
	 */
	private int actionRowHeight(int unhighlightHeight, int index) {
		return LayoutDefaults.DEFAULTS.getInt("act.top.pad")
				+ LayoutDefaults.DEFAULTS.getInt("act.highlight.top.pad")
				+ unhighlightHeight
				+ LayoutDefaults.DEFAULTS.getInt("act.highlight.bottom.pad")
				+ LayoutDefaults.DEFAULTS.getInt("act.bottom.pad");
	}

	/**
	 * Row height is the title height for the row's mode, plus the description for a highlighted
	 * row. An expanded row then adds padding so the part below the title reaches img.hgt when it
	 * has an image, plus the action row when its menu has items. A collapsed highlighted row is
	 * instead raised to at least img.hgt. Returns the row's bottom y.
	 */
	private int drawRow(Graphics2 g, int x, int y, int width, int height,
			int color, int j, int unhighlightHeight, int highlightHeight) {
		int totalHeight = 0;
		if (expanded && j == getLineIndex()) {
			totalHeight += expandedTitleHeight(highlightHeight, j);
		} else if (j == getLineIndex() && state == 1) {
			totalHeight += hiliteTitleHeight(highlightHeight, j);
		} else {
			totalHeight += titleHeight(unhighlightHeight, j);
		}
		if (j == getLineIndex() && state == 1) {
			totalHeight += descHeight(unhighlightHeight, j);
			if (expanded) {
				// Make sure the row is tall enough to hold the image.
				int belowTitle = totalHeight - expandedTitleHeight(highlightHeight, j);
				int pad = Math.max((hasImage(j) ? LayoutDefaults.DEFAULTS
						.getInt("img.hgt")
						- belowTitle : 0), 0);
				totalHeight += pad;
			}
			if (expanded && results.getMenu(j).size() > 0)
				totalHeight += actionRowHeight(unhighlightHeight, j);
		}
		if(!expanded && j == getLineIndex()
				&& state == 1)
			totalHeight = Math.max((hasImage(j) ? LayoutDefaults.DEFAULTS.getInt("img.hgt") : 0),
					totalHeight);
		g.setColor(color);
		g.fillRect(x, y, width,totalHeight);
		return y + totalHeight;
	}

	/**
	 * Returns the bottom of the title block, which paintResults uses as the description's top.
	 */
	private int drawTitleLines(Graphics2 g, int x, int y, int width, int color, int row, 
			int unhighlightHeight, int highlightHeight) {
		// Draw the title
		int lineHeight = unhighlightHeight;
		if ((expanded || state == 1)
				&& row == getLineIndex())
			lineHeight = highlightHeight;
		// Icons are laid out leftwards from the right edge of width, 2 pixels apart; a name whose
		// icon has no image is drawn as text instead.
		Vector iconNames = results.getIcons(row);
		if(iconNames != null) {
			int tx = x + width;
			int ty = y;
			for(int i = 0;i < iconNames.size();i++) {
				String name = (String) iconNames.elementAt(i);
				Icon icon = host.getIcon(name);
				if(icon.getImage() != null) {
					
					tx -= icon.getWidth() + 2;
					ty += (lineHeight + 
							LayoutDefaults.DEFAULTS.getInt("line.top.pad") +
							LayoutDefaults.DEFAULTS.getInt("line.top.pad"))/2 
								- icon.getHeight()/2;
					g.drawImage(icon, tx, ty, 0);
				}
				else {
					tx -= g.getFont().stringWidth(name) + 2;
					ty += (lineHeight + 
							LayoutDefaults.DEFAULTS.getInt("line.top.pad"));
					g.setColor(color);
					g.drawString(name,tx,ty,32);
				}
			}
		}
		
		int titleLines;
		int botPad = 0;
		int curY = y + LayoutDefaults.DEFAULTS.getInt("line.top.pad");
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines.elementAt(row);
		titleLines = visibleTitleLines(row);
		for (int line = 0; line < titleLines; line++) {
			// The line height is added before drawing, so each string is placed at the bottom of
			// its line box.
			curY += lineHeight;
			MarkedText title = results.getTitle(row);
			int lStart = 0;
			int lineEnd = 0;
			// Expanded rows, and highlighted rows without a thumbnail, read hiliteTitleStarts;
			// highlighted rows with a thumbnail read imageTitleStarts; all others read
			// titleStarts. This choice must agree with visibleTitleLines, which sets how many
			// lines are drawn.
			if( ( expanded || ( !hasImage(row) && state == 
					1)) && row == getLineIndex()) {
				ConfigReader oldFont = g.getFont();
				host.setFontIndex(1);
				g.setFont(host.getCurrentFont());
				// A line ends where the next recorded start begins, or at the text end after the
				// last recorded start.
				lineEnd = (line < layout.hiliteTitleStarts.size() - 1 ? 
						((Integer) layout.hiliteTitleStarts
								.elementAt(line + 1)).intValue()
						: title.getText().length());
				MarkedText substring = title.substring(
						((Integer) layout.hiliteTitleStarts
								.elementAt(line)).intValue(), lineEnd);
				drawMarkedText(g, substring, x, curY,32, color);
				g.setFont(oldFont);
			} else if (state == 1
					&& row == getLineIndex()) {
				ConfigReader oldFont = g.getFont();
				host.setFontIndex(1);
				g.setFont(host.getCurrentFont());
				lineEnd = (line < layout.imageTitleStarts.size() - 1 ? 
						((Integer) layout.imageTitleStarts
								.elementAt(line + 1)).intValue()
						: title.getText().length());
				drawMarkedText(g, 
						title.substring(((Integer) layout.imageTitleStarts
						.elementAt(line)).intValue(), lineEnd), x, curY,
						32, color);
				g.setFont(oldFont);
			} else {
				lineEnd = (line < layout.titleStarts.size() - 1 ? 
						((Integer) layout.titleStarts
								.elementAt(line + 1)).intValue()
						: title.getText().length());
				drawMarkedText(g, 
						title.substring(((Integer) layout.titleStarts
						.elementAt(line)).intValue(), lineEnd), x, curY,
						32, color);
			}
			if (line + 1 != titleLines)
				curY += LayoutDefaults.DEFAULTS.getInt("inter.line.space");
		}
		botPad += LayoutDefaults.DEFAULTS.getInt("line.bottom.pad");
		return curY + botPad;
	}

	/**
	 * Placeholder height is one line plus the title pads, matching titleHeight for a one-line
	 * title.
	 */
	private int drawEmptyRow(Graphics2 g, int x, int y, int width, int height,
			int color, int lineHeight) {
		int totalHeight;
		totalHeight = LayoutDefaults.DEFAULTS.getInt("line.top.pad")
				+ lineHeight
				+ LayoutDefaults.DEFAULTS.getInt("line.bottom.pad");
		g.setColor(color);
		g.fillRect(x, y, width, totalHeight);
		return y + totalHeight;
	}

	/**
	 * Draws the visible description rows from descStarts and returns their bottom plus
	 * desc.bottom.pad. With no rows it returns y unchanged, matching descHeight's zero.
	 */
	private int drawDescription(Graphics2 g, int x, int y, int width, int color,
			int j, int unhighlightHeight, int highlightHeight) {
		int lineHeight = unhighlightHeight;
		LineLayout layout =	(LineLayout) results.getTextWrapper().lines.elementAt(j);
		int descLines = 0;
		int botPad = 0;
		descLines = visibleDescLines(j);
		
		int startY = y;
		y += LayoutDefaults.DEFAULTS.getInt("desc.top.pad");
		g.setColor(color);
		int lastIndentedY = startY;
		int imgh = 0;
		int imageRows = imageRowCount(unhighlightHeight);
		for (int i = 0; i < descLines; i++) {
			y += lineHeight;
			String desc = results.getSubtitle(j).getText();
			int start = ((Integer) layout.descStarts
					.elementAt(i)).intValue();
			// A stored start that sits on a paragraph's '\n' is moved past it, so the newline is
			// not drawn.
			start += (desc.charAt(start) == '\n' ? 1 : 0);
			int end = (i < layout.descStarts.size() - 1 ? ((Integer) layout.descStarts
					.elementAt(i + 1)).intValue()
					: desc.length());
			// The first imageRows rows are indented by img.wid to sit beside the thumbnail. imageRows is -1
			// when images are off, so no row is indented then.
			if(imageRows <= i) {
				g.drawString(desc.substring(start, end), x,
						y, 32);
			}
			else {
				lastIndentedY = y; 
				// Maintain img indentation.
				g.drawString(desc.substring(start, end),
						x+LayoutDefaults.DEFAULTS.getInt("img.wid"), y, 
						32);
			}
			if (i + 1 != descLines)
				y += LayoutDefaults.DEFAULTS.getInt("inter.desc.space");
		}
		
		// The expanded row draws its thumbnail here, centred in the img.wid column. Vertically it
		// is centred over the span from the description's top to the last indented row, or placed
		// at the top when that span is shorter than the icon.
		if(expanded && hasImage(j)) {
			Icon icon = host.getController().findClip(results
					.getThumbnail(j));
			if(icon != null) {
				g.drawImage(icon, x + 
						(LayoutDefaults.DEFAULTS.getInt("img.wid") - 
								icon.getWidth())/2,
						startY + 
						(lastIndentedY - startY > icon.getHeight() ? 
							((lastIndentedY - startY) - icon.getHeight())/2 : 0), 0);
			}
		}
		if(descLines <= 0) return startY;
		return y + LayoutDefaults.DEFAULTS.getInt("desc.bottom.pad");
	}

	/**
	 * For example, width 240 with margin 8 leaves 224.
	 */
	private int contentWidth(int width) {
		return width - 2 * getMargin();
	}

	private int getMargin() {
		return margin;
	}

	/**
	 * Packs the row's menu actions into lines that fit contentWidth, draws the line holding the
	 * selected action, then its tooltip. A failure is logged and skips the rest of the drawing.
	 */
	private void drawActions(Graphics2 g, int x, int y, int width, int row, 
			ColorTheme colors, ScrollResult fit, 
			int unhighlightHeight, int highlightHeight) {
		try {
			int labelBottom = y + LayoutDefaults.DEFAULTS.getInt("act.top.pad")
					+ LayoutDefaults.DEFAULTS.getInt("act.highlight.top.pad")
					+ unhighlightHeight
					+ LayoutDefaults.DEFAULTS.getInt("act.highlight.bottom.pad");
			int totalActions = results.getMenu(row).size();
			int[][] boxes = new int[totalActions][2];
			int lineWidth = 0;
			int[] actionWidths = new int[totalActions];
			Vector lineStarts = new Vector();
			int lastGroup = -1;
			int group = 0;
			// Every action's click bounds are cleared first, so handleClick can only hit actions
			// given bounds in this pass.
			for (int j = 0; j < totalActions; j++) {
				boxes[j][0] = -1;
				boxes[j][1] = -1;
				results.getMenu(row).setItemBounds(j, null);
				
			}
			for (int i = 0; i < totalActions; i++) {
				if (group != lastGroup) {
					lineStarts.addElement(new Integer(i));
					lastGroup = group;
				}
				if (boxes[i][0] == -1)
					boxes[i][0] = group;
				// Compute lineWidth for current spot.
				actionWidths[i] = (results.getMenu(row).getLabel(i)!=null && 
					!(results.getMenu(row).getLabel(i).equals(""))
						? g.getFont().stringWidth(results.getMenu(
								row).getLabel(i)) :
					host.getIcon(results.getMenu(row).
							getIconName(i)).getWidth())
					+ gap;
				if (actionWidths[i] > contentWidth(width))
					actionWidths[i] = contentWidth(width);
				lineWidth += actionWidths[i];
				// On overflow a new group starts and i steps back, so the loop revisits the
				// overflowing action. When that action and the one before it fit together, both
				// are revisited. lineStarts records the first index of each group.
				if (lineWidth > contentWidth(width)) {
					// At the end
					group++;
					boxes[i][0] = group;
					// Backtrack one item
					if ((actionWidths[i] + actionWidths[i - 1]) > contentWidth(width)) {
						// The last record bound the previous one
						i--;
					} else {
						i--;
						boxes[i][1] = group;
						i--;
					}
					lineWidth = 0;
				}
			}
			// X position of the selected action, used to place the tooltip.
			int selectedX = 0;
			// Drawing starts at the first action of the group holding the selected action and runs
			// through the last action, each placed after the previous one; the clip set by
			// paintResults limits what shows.
			int j = (Integer) lineStarts.elementAt(boxes[getActionIndex()][0]);
			int actionX = getMargin();
			for (; j < totalActions; j++) {
				// Actions without a label draw only their icon, with a filled background when
				// selected, and get no click bounds.
				if(!ByteUtil.isNotEmpty(results.getMenu(row).getLabel(j))) {
					if (j == getActionIndex()) {
						g.setColor(colors.selectedActionableBg);
						g.fillRect(actionX, y
								+ LayoutDefaults.DEFAULTS.getInt("act.top.pad"),
								actionWidths[j], g.getFont().getHeight() + 2);
						selectedX = actionX;
						g
								.setColor(colors.selectedActionableTextColor);
					} else {
						
						g.setColor(colors.normalActionableTextColor);
					}
					g.drawImage(host.getIcon(results.getMenu(
							row).getIconName(j)),
							actionX + gap/2, 
							y + LayoutDefaults.DEFAULTS.getInt("act.top.pad")
							+ LayoutDefaults.DEFAULTS.getInt("act.highlight.top.pad")
							+ unhighlightHeight, 32);
				}
				else {
					// A labelled action's bounds are inset 4 pixels on each side and stored for
					// handleClick. The selected action gets a light filled shape and a darker
					// inner fill; others get only an outline.
					Rect actionRect = new Rect(
							actionX+ 4, y
							+ LayoutDefaults.DEFAULTS.getInt("act.top.pad") - 1,
							actionWidths[j] - 8, g.getFont().getHeight() + 2 + 2);
					results.getMenu(row).setItemBounds(j,
							actionRect);
					g.setColor(colors.selectedActionableBgLight);
					if(j == getActionIndex())
						g.fillRoundRect(actionRect.getX(),
								actionRect.getY(),
								actionRect.getWidth(), 
								actionRect.getHeight(), 5, 5);
					else
						g.drawRoundRect(actionRect.getX(),
								actionRect.getY(),
								actionRect.getWidth(), 
								actionRect.getHeight(), 5, 5);
					if (j == getActionIndex()) {
						g.setColor(colors.selectedActionableBg);
						g.fillRoundRect(actionX + 5, y
								+ LayoutDefaults.DEFAULTS.getInt("act.top.pad"),
								actionWidths[j] - 10, g.getFont().getHeight() + 2, 5, 5);
						selectedX = actionX;
						g
								.setColor(colors.selectedActionableTextColor);
					} else {
						g.setColor(colors.normalActionableTextColor);
					}
					g.drawString(results.getMenu(row).getLabel(j),
							actionX + gap/2, y
									+ LayoutDefaults.DEFAULTS.getInt("act.top.pad")
									+ LayoutDefaults.DEFAULTS.getInt("act.highlight.top.pad")
									+ unhighlightHeight, 32);
				
					
				}
				actionX += actionWidths[j];
			}
			if(!host.getController().isTooltipHidden()) {
				// tooltipTextWidth holds the pixel width of the tooltip text plus 2.
				int tooltipTextWidth = g.getFont().stringWidth(results
					.getMenu(row).getTooltip(getActionIndex())) + 2;
				int tooltipY = 0;
				// The tooltip goes below the action row when isTooltipBelow is set, and above the row
				// otherwise.
				if (fit.isTooltipBelow()) {
					tooltipY = labelBottom + LayoutDefaults.DEFAULTS.getInt("act.bottom.pad") + 
						LayoutDefaults.DEFAULTS.getInt("act.tooltip.space");
				} else {
					tooltipY = y
							- LayoutDefaults.DEFAULTS.getInt("act.tooltip.space")
							- unhighlightHeight - LayoutDefaults.DEFAULTS.getInt("act.top.pad")
							- LayoutDefaults.DEFAULTS.getInt("act.bottom.pad");
				}
				int tooltipX = 0;
				// With width 240 and selectedX 200, a 60-pixel text overflows by 20, which is not
				// more than 200, so it is right-aligned at 180. A 250-pixel text overflows by 210,
				// so it starts at 0.
				if(selectedX + tooltipTextWidth > width) {
					if( (selectedX + tooltipTextWidth - width) > selectedX)
						tooltipX = 0;
					else {
						tooltipX = width - tooltipTextWidth;
					}
				} else
					tooltipX = selectedX;
				int tooltipPadding = 10;
				g.setColor(colors.tooltipBg);
				g.fillRect(tooltipX, tooltipY, tooltipTextWidth + tooltipPadding, 
						unhighlightHeight + LayoutDefaults.DEFAULTS.getInt("act.tt.top.pad") 
						+ LayoutDefaults.DEFAULTS.getInt("act.tt.bot.pad"));
				g.setColor(colors.tooltipTextColor);
				g.drawRect(tooltipX, tooltipY, tooltipTextWidth + tooltipPadding, 
						unhighlightHeight + LayoutDefaults.DEFAULTS.getInt("act.tt.top.pad") 
						+ LayoutDefaults.DEFAULTS.getInt("act.tt.bot.pad"));
				g.drawString(results.getMenu(row).getTooltip(
						getActionIndex()), tooltipX + tooltipPadding/2,
						tooltipY + LayoutDefaults.DEFAULTS.getInt("act.tt.top.pad") +
						unhighlightHeight, 
						32);
			}
		} catch (Exception e) {
			Logger.SILENT.logWithMessage(e, 
					"Exception occurred in drawing actionables");
		}
		return;
	}

	/**
	 * Each mark is read as a start and a length into the text and underlined one pixel above curY,
	 * with x positions measured in the current font.
	 */
	private void drawMarkedText(Graphics2 g, MarkedText s, int x,
			int curY, int alignment, int color) {
		g.setColor(color);
		// Skip a leading space.
		if (s.getText().length() > 1 && s.getText().charAt(0) == ' ')
			g.drawString(s.getText().substring(1), x, curY, alignment);
		else
			g.drawString(s.getText(), x, curY, alignment);
		for (int j = 0; j < s.getMarks().size(); j++) {
			int[] m = (int[]) s.getMarks()
					.elementAt(j);
			// The loop stops at the first mark that starts past the text, and a mark running past
			// the end is clamped to end there.
			if (m[0] > s.getText().length() - 1)
				break;
			if (m[0] + m[1] > s.getText().length())
				m[1] = s.getText().length() - m[0];
			g.drawLine(x + 
					g.getFont().stringWidth(s.getText().substring(
							0, m[0])), curY - 1, 
					x + 
					g.getFont().stringWidth(s.getText().substring(
							0, m[0] + m[1])), curY - 1);
		}
	}

	/**
	 * Folded rows show no thumbnail even when local images are enabled; every image layout and
	 * drawing branch goes through this check.
	 */
	private boolean hasImage(int j) {
		return (Settings.INSTANCE.getBoolean("image.local_enabled") && 
				!results.isFolded(j));
	}
}
