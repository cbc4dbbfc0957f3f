/*
 * Caches the display data for a page of up to size rows in parallel arrays indexed by row: fold
 * flags, titles, subtitles, icon lists, display texts, keywords, thumbnail keys, menus and row
 * rectangles. loadFrom fills rows from a Session's items and loadFromList from a ResultList of
 * AdSettings, each from a start index. Both fill only from loadedCount onward and keep rows below
 * it, so clear resets the count when every row should be refilled. Getters give defaults outside
 * the loaded rows, and an empty source yields a single "No Results" row.
 */
package unnamed;

import java.util.Vector;

public class ResultCache2 {

	private boolean[] folded;
	private MarkedText[] titles;
	private MarkedText[] subtitles;
	private Vector[] icons;
	private String[] displayTexts;
	private String[] keywords;
	private RequestKey[] thumbnails;
	private MenuModel[] menus;
	private TextWrapper textWrapper;
	private DisplayScreen context;
	private int size;
	/**
	 * Rows 0 to loadedCount-1 are the ones the getters expose.
	 */
	private int loadedCount;
	private Rect rowBounds[];
	
	public ResultCache2(int sizeValue, DisplayScreen context) {
		size = sizeValue;
		this.context = context;

		textWrapper = new TextWrapper();
		loadedCount = 0;

		folded = new boolean[size];
		titles = new MarkedText[size];
		subtitles = new MarkedText[size];
		icons = new Vector[size];
		displayTexts = new String[size];
		keywords = new String[size];
		menus = new MenuModel[size];
		thumbnails = new RequestKey[size];
		rowBounds = new Rect[size];
				
		resetFrom(0);
	}

	public void clear() {
		textWrapper.clear();
		loadedCount = 0;

		resetFrom(0);
	}

	/**
	 * Returns slots from..size-1 to blank values: EMPTY titles, empty display text, an empty menu,
	 * and no icons, keyword, thumbnail or bounds. loadedCount is not changed.
	 */
	public void resetFrom(int from) {
		        
		for (int i = from; i < size; ++i) {
			folded[i] = false;
			titles[i] = MarkedText.EMPTY;			
			subtitles[i] = MarkedText.EMPTY;
			icons[i] = null;
			displayTexts[i] = new String("");
			keywords[i] = null;
			menus[i] = new MenuModel(0, context);
			thumbnails[i] = null;
			rowBounds[i] = null;
		}
	}

	public TextWrapper getTextWrapper() {
		return textWrapper;
	}

	public int getCount() {
		return loadedCount;
	}
	
	/**
	 * Like the other index-checked getters, this returns a default (false, EMPTY, "" or null)
	 * instead of slot data for rows outside the loaded range.
	 */
	public boolean isFolded(int index) {
		if ((index >= 0) && (index < loadedCount))
			return folded[index];
		else
			return false;
	}

	public MarkedText getTitle(int index) {
		if ((index >= 0) && (index < loadedCount))
			return titles[index];
		else
			return MarkedText.EMPTY;
	}
	
	public MarkedText getSubtitle(int index) {
		if ((index >= 0) && (index < loadedCount))
			return subtitles[index];
		else
			return MarkedText.EMPTY;
	}

	public Vector getIcons(int index) {
		if ((index >= 0) && (index < loadedCount))
			return icons[index];
		else
			return null;
	}

	public String getDisplayText(int index) {
		if ((index >= 0) && (index < loadedCount) && (displayTexts[index] != null))
			return displayTexts[index];
		else
			return "";
	}

	public String getKeyword(int index) {
		if ((index >= 0) && (index < loadedCount))
			return keywords[index];
		else
			return null;
	}

	public RequestKey getThumbnail(int index) {
		if ((index >= 0) && (index < loadedCount))
			return thumbnails[index];
		else
			return null;
	}

	public MenuModel getMenu(int index) {
		if ((index >= 0) && (index < loadedCount))
			return menus[index];
		else
			return null;
			
	}
	
	/**
	 * True when every loaded row has an empty title, including when none is loaded; the "No
	 * Results" row counts as not empty.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < loadedCount; ++i) {
			  if ( titles[i].getText().length() > 0)
				  return false;
		}
		return true;
	}
	
	public boolean isSubtitleEmpty(int index) {			
		if ((index >= 0) && (index < loadedCount) && subtitles[index].getText().length() > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Indexes outside the loaded rows are ignored.
	 */
	public void setRowBounds(int index,Rect rect) {
		if((index >= 0) && (index <loadedCount)) {
			rowBounds[index] = rect;
		}
	}
	
	/**
	 * Returns the backing array itself, all size slots long, with null in rows that have no
	 * bounds.
	 */
	public Rect[] getRowBounds() {
		return rowBounds;
	}

	public void loadFrom(Session session, int position) {
		// Example: size 10, 25 items, position 20, count 0: upperBound is 5, rows 0 to 4 come from
		// items 20 to 24, and rows 5 to 9 are reset.
		int upperBound = Math.min(session.getItems().size() - position, size);

		while (loadedCount < upperBound) {
			fillResult( session, position + loadedCount, loadedCount);
			++loadedCount;
		}
		
		// Slots at and after upperBound are cleared, so rows left from a larger earlier page do not
		// survive.
		resetFrom(upperBound);

		// With no items, upperBound is 0 and every slot has been reset, so row 0 becomes the
		// single "No Results" row.
		if(session.getItems().size() == 0){
			loadedCount = 0;
		    setEmptyResult(loadedCount);
		    ++loadedCount;
	   }
	}

	/**
	 * Same procedure as loadFrom, over a ResultList whose items are AdSettings.
	 */
	public void loadFromList(ResultList list, int startIndex) {
		int upperBound = Math.min(list.size() - startIndex, size);

		while (loadedCount < upperBound) {
			fillEntry((AdSettings) (list.itemAt(startIndex + loadedCount)),
					loadedCount);
			++loadedCount;
		}

		resetFrom(upperBound);
		
		if(list.size() == 0){
			loadedCount = 0;
		    setEmptyResult(loadedCount);
		    ++loadedCount;
		}
	}

	private void fillEntry(AdSettings item, int dest) {

		// A null item leaves the slot as it was, though the caller still counts the row.
		if (item == null)
			return; 	
		
        folded[dest] = item.folded;		
		
		titles[dest] = item.title == null ? new MarkedText("") : item.title;
		
		subtitles[dest] = item.subtitle == null ? new MarkedText("") : item.subtitle;
			
		displayTexts[dest] =  item.text == null ? "" : item.text;
			
		icons[dest] = new Vector();
	        
		int flags = item.flags;
	        // One status icon is chosen by the first set bit in the order 0x4, 0x2, 0x40, 0x1,
	        // 0x10, with pause.png when none is set; flags 0x42 give download.png.
	        if( (flags & 0x4)== 0x4 ) {
			icons[dest].addElement( "error.png" );
		}else if ((flags & 0x2)== 0x2 ) {
			icons[dest].addElement( "download.png" );
		}else if ((flags & 0x40)== 0x40 ) {
			icons[dest].addElement( "pr_download.png" );
		}else if ((flags & 0x1 )== 0x1 ) {
			icons[dest].addElement( "play.png" );
		}else if ((flags & 0x10 ) == 0x10 ) {
			icons[dest].addElement( "pr_play.png" );
		}else {
			icons[dest].addElement( "pause.png" );
		}

		// Both download states also append the badge count as a second element, a string.
		if( ( 0x2 == (flags & 0x2) ) ||
		    ( 0x40 == (flags & 0x40) ) ){
			icons[dest].addElement( item.badge.count + "");
		}
		ElementList allMenuItems = context.getMenuAt(context.getController().getDataIndex(),item);
	      
		menus[dest] = new MenuModel(allMenuItems.size(),context);
		menus[dest].loadHistory(item,allMenuItems);
	}

	/*
	 * Expands "%<digits> " tokens from right to left with the matching
	 * setting values. In image mode, the source or text of an <img .../>
	 * value is collected in imageList instead.
	 */
	public static String expandTemplate(boolean imageMode,
			String template, Vector imageList) {
		// Scans right to left. A token is %, digits and a space, and the digits are looked up in
		// Settings. Example: "Size %3 MB" with setting 3 = "12" becomes "Size 12MB", the space
		// after the token being consumed. In text mode a token without a setting is left as
		// written.
		String message = "";

		if (template == null)
			return message;

		boolean hasPrefix = false;
		char[] chars = template.toCharArray();
		int end = chars.length;
		int pos = end - 1;

		if (pos < 0)
			return message;

		int digitStart = -1;
		int tokenEnd = -1;

		for (; pos >= 0; pos--) {
			if (chars[pos] == ' ') {
				tokenEnd = pos;
			} else if (Character.isDigit(chars[pos])) {
				digitStart = pos;
			} else if (chars[pos] == '%') {
				if (digitStart == pos + 1 && tokenEnd > digitStart) {
					String key = template.substring(digitStart, tokenEnd);
					String val = (String) (Settings.INSTANCE.get(key));

					// Image mode collects into imageList the quoted src or txt value of an <img
					// .../> setting and keeps the text before <img as the result. Example: "Song
					// %5 " with a src of a.png adds "a.png" and returns "Song ". A missing setting
					// stops the scan.
					if (imageMode) {
						if (val == null)
							break;

						int imgStart;
						if ((imgStart = val.indexOf("<img")) != -1 && val.endsWith("/>")) {
							if (imgStart != 0) {
								message = val.substring(0, imgStart);
								hasPrefix = true;
							}

							int imgSrc = val.indexOf("src", imgStart);
							int imgTxt = val.indexOf("txt", imgStart);

							if (imgSrc < 0 && imgTxt > 0) {
								int quoteStart = val.indexOf('"', imgTxt);
								int quoteEnd = val.lastIndexOf('"');

								if (quoteStart > 0 && quoteEnd > 0 && quoteStart != quoteEnd) {
									imageList.addElement(val.substring(quoteStart + 1, quoteEnd).trim());
								}
							} else if (imgSrc > 0 && imgTxt < 0) {
								int quoteStart = val.indexOf('"', imgSrc);
								int quoteEnd = val.lastIndexOf('"');

								if (quoteStart > 0 && quoteEnd > 0 && quoteStart != quoteEnd) {
									imageList.addElement(val.substring(quoteStart + 1, quoteEnd).trim());
								}
							}
						}
						end = pos;
					} else if (val != null) {
						message = val + template.substring(tokenEnd + 1, end) + message;
						end = pos;
					}
					digitStart = -1;
					tokenEnd = -1;
				}
			} else if (imageMode) {
				break;
			}
		}

		// Image mode returns the text left of the last token handled unless a setting gave prefix
		// text; text mode prepends that left part to the expansions.
		if (imageMode) {
			if (!hasPrefix)
				message = template.substring(0, end);
		} else {
			message = new String(template.substring(0, end) + message);
		}

		return message;
	}

	private void fillResult(Session session, int source, int dest) {
		
		ItemSource item = (ItemSource) session.getItems().elementAt(source);

		if (item == null)
			return;
		
		// Without a root only the menu is replaced, and the row keeps its earlier or reset values.
		// Titles come from "uh" in image mode, so icons gathers the image names; the subtitle
		// comes from "hh", display text from "os", keyword from "mw" and thumbnail from "G".
		PropertyMap root = item.getRoot();

		if (root != null) {
			folded[dest] = root.get("fold").equals("true");

			icons[dest] = new Vector();

			titles[dest] = MarkedText.extractTagged(
					expandTemplate(true, (String) root.get("uh"), icons[dest]), "em");

			subtitles[dest] = MarkedText.extractTagged((String) root.get("hh"),
					"em");
			displayTexts[dest] = expandTemplate(false, (String) root.get("os"),
					null);

			keywords[dest] = (String) root.get("mw");

			if (Settings.INSTANCE.getBoolean("image.local_enabled") == true) {
				thumbnails[dest] = RequestKey.create((String) root.get("G"),
						Settings.INSTANCE.getInt("image.result_width"),
						Settings.INSTANCE.getInt("image.result_height"), 0,
						session, source);
			} else
				thumbnails[dest] = null;
		}

		ElementList rightMenuItems = item.getRightMenu();
		ElementList leftMenuItems = item.getLeftMenu();
		
		// The menu is sized for the item's right and left menus plus the screen's shared menu.
		int menuSize = rightMenuItems.size() + leftMenuItems.size() + context.getMenu().size();
		menus[dest] = new MenuModel(menuSize,context);
		menus[dest].loadEntries(rightMenuItems,leftMenuItems);
	}

	/**
	 * Fold flag and icons are left as resetFrom set them.
	 */
	private void setEmptyResult(int dest) {
		
		titles[dest] = new MarkedText("No Results");
		subtitles[dest] = MarkedText.EMPTY;
		displayTexts[dest] = "";
		keywords[dest] = "";
		menus[dest] = new MenuModel(0,context);
		thumbnails[dest] = null;	
	}
}
