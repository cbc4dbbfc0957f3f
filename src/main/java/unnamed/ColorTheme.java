/*
 * Holds one set of thirty UI color values per instance and fills it either from built-in static
 * defaults or from a named theme registered through setThemes. The statics are shared: setThemes
 * and setDefaultColors must run before an instance is built or before applyTheme is called, or the
 * instance sees the empty name list and the initial defaults. The constructor picks a source by
 * index, and applyTheme copies defaults or parses the theme's strings, falling back to defaults on
 * any failure. colorKeys maps each long key to a short key. The short key is the lookup key in
 * theme tables and default tables, and the record label that saveTheme writes before each value in
 * a RecordStore.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Each instance is a snapshot taken when applyTheme last ran, so later changes to themeNames,
 * themeTable or the defaults do not reach it until applyTheme is called again.
 */
public class ColorTheme {

	/**
	 * Starts empty, so before setThemes every constructor call with an index of zero or more takes
	 * the defaults branch; a name's position in this array is the theme index that applyTheme
	 * uses.
	 */
	public static String[] themeNames = new String[0];
	
	/**
	 * The default fields are mutable statics written as 0xRRGGBB hex literals; setDefaultColors
	 * replaces them, and only the -1 branch of applyTheme reads them.
	 */
	private static int defaultNormalResultBgOdd = 0xeaebf0;
    private static int defaultNormalResultBgEven = 0xffffff;
    private static int defaultSelectedResultBg = 0x303030;
    private static int defaultNormalResultTextColor = 0x000000;
    private static int defaultSelectedResultTextColor = 0xffffff;
    private static int defaultSelectedResultTextColorSecondLine = 0xffffff;
    private static int defaultSelectedActionableBg = 0xb0b0b0;
    private static int defaultSelectedActionableBgLight = 0xa0a0a0;
    private static int defaultSelectedActionableTextColor = 0x000000;
    private static int defaultNormalActionableTextColor = 0xffffff;
    private static int defaultTooltipTextColor = 0x000000;
    private static int defaultTooltipBg = 0xffffff;
    private static int defaultTitleBarColor = 0x0e1010;
    private static int defaultTitleTextColor = 0xffffff;
    private static int defaultShelfTopEndLine = 0x000000; 
    private static int defaultTextboxBoundary = 0x000000;
    private static int defaultCtxStringDelimColor = 0x000000;
    private static int defaultTextboxTextColor = 0x000000;
    private static int defaultTextboxBg = 0xffffff;
    private static int defaultSelectedTextboxBg = 0x303030;
    private static int defaultNormalTextboxBg = 0xffffff;
    private static int defaultDullTextColor = 0xdadada;
    private static int defaultSelectedMenuTextColor = 0xffffff;
    private static int defaultNormalMenuTextColor = 0x000000;
    private static int defaultMenuBg = 0xdadada;
    private static int defaultMenuBarBg = 0xdadada;
    private static int defaultMenuBarTopLine = 0x000000;
    private static int defaultSelectedMenuBg = 0x303030;
    private static int defaultStatusColor = 0x000000;
    private static int defaultMenuOptionsBoundaryColor = 0x000000;

    /**
     * Stays at the requested index even when defaults were applied because the index was out of
     * range or the theme failed to parse, and applyTheme never changes it.
     */
    public int themeIndex; // Always is correspondent to the index of 
    // themeNames[]
    // always talk with themeNames for display
    
    public int normalResultBgOdd;
    /**
     * Together with normalResultBgOdd above, these thirty public color fields are read directly by
     * callers; the -1 branch sets every one of them, which is what makes the fallback complete.
     */
    public int normalResultBgEven;
    public int selectedResultBg;
    public int normalResultTextColor;
    public int selectedResultTextColor;
    public int selectedActionableBg;
    public int selectedActionableBgLight;
    public int selectedActionableTextColor;
    public int normalActionableTextColor;
    public int tooltipTextColor;
    public int titleBarColor;
    public int titleTextColor;
    public int shelfTopEndLine;
    public int textboxBoundary;
    public int ctxStringDelimColor;
    public int textboxTextColor;
    public int textboxBg;
    public int selectedTextboxBg;
    public int normalTextboxBg;
    public int tooltipBg;
    public int dullTextColor;
    public int selectedMenuTextColor;
    public int normalMenuTextColor;
    public int menuBarBg;
    public int menuBarTopLine;
    public int selectedMenuBg;
    public int statusColor;
    public int menuOptionsBoundaryColor;
    public int menuBg;
    public int selectedResultTextColorSecondLine;

    /**
     * Maps each long name to a short key. All three readers and writers (applyTheme,
     * setDefaultColors, saveTheme) go through this map, so a renamed short key changes the input
     * format expected and the record labels written together.
     */
    public static Hashtable colorKeys = new Hashtable();
    static {
		// Runs once at class load, before any constructor or static method can read the map; all
		// thirty short keys are distinct, which keeps the label records written by saveTheme
		// unambiguous.
		colorKeys.put("NORMAL_RESULT_BG_ODD","nrbo");
		colorKeys.put("NORMAL_RESULT_BG_EVEN","nrbe");
		colorKeys.put("SELECTED_RESULT_BG","srb");
		colorKeys.put("NORMAL_RESULT_TEXT_COLOR","nrtxtc");
		colorKeys.put("SELECTED_RESULT_TEXT_COLOR","srtxtc");
		colorKeys.put("SELECTED_ACTIONABLE_BG","sabg");
		colorKeys.put("SELECTED_ACTIONABLE_BG_LIGHT","sabgl");
		colorKeys.put("SELECTED_ACTIONABLE_TEXT_COLOR","satc");
		colorKeys.put("NORMAL_ACTIONABLE_TEXT_COLOR","natc");
		colorKeys.put("TOOLTIP_TEXT_COLOR","tttxtc");
		colorKeys.put("TITLE_BAR_COLOR","tibc");
		colorKeys.put("TITLE_TEXT_COLOR","titc");
		colorKeys.put("SHELFTOP_END_LINE","stel");
		colorKeys.put("TEXTBOX_BOUNDARY","txtbo");
		colorKeys.put("CTX_STRING_DELIM_COLOR","csdc");
		colorKeys.put("TEXTBOX_TEXT_COLOR","tbtxtc");
		colorKeys.put("TEXTBOX_BG","tbbg");
		colorKeys.put("SELECTED_TEXTBOX_BG","stxtbg");
		colorKeys.put("NORMAL_TEXTBOX_BG","ntbbg");		
		colorKeys.put("TOOLTIP_BG","ttbg");
		
		colorKeys.put("DULL_TEXT_COLOR","dtxtc");
		colorKeys.put("SELECTED_MENU_TEXT_COLOR","smtxtc");
		colorKeys.put("NORMAL_MENU_TEXT_COLOR","nmtxtc");
		colorKeys.put("MENU_BAR_BG","mbbg");
		colorKeys.put("MENU_BAR_TOP_LINE","mbtl");
		colorKeys.put("SELECTED_MENU_BG","smbg");
		colorKeys.put("STATUS_COLOR","statc");
		colorKeys.put("MENU_OPTIONS_BOUNDARY_COLOR","moboc");		
		colorKeys.put("MENU_BG","mbg");
		colorKeys.put("SELECTED_RESULT_TEXT_COLOR_FOR_SECOND_LINE","srtcfsl");
		
		
    }
    
    /**
     * Stays null until setThemes runs; it maps a theme name to its own Hashtable of short key to
     * color string, and a null table makes every named-theme lookup fail over to defaults.
     */
    private static Hashtable themeTable = null;
    
    /**
     * Index 0 is the first registered theme when one exists, otherwise the defaults.
     */
    public ColorTheme() {
        this(0);
    }
    
    /**
     * A negative index also passes the range check. With three names, index 5 goes straight to
     * defaults, while index -2 reaches the default branch of applyTheme, where themeNames[-2]
     * throws and the catch applies defaults.
     */
    public ColorTheme(int index) {
        themeIndex = index;
        
        // Index -1 passes this test whenever the array length is zero or more, so it still reaches
        // the defaults case directly.
        if (index < themeNames.length) {
            applyTheme(index);
        } else {
            applyTheme(-1);
        }
    }
    
    /**
     * Can be called again on an existing instance to switch its colors; the index is treated as a
     * position in themeNames, and only -1 selects the static defaults.
     */
    public void applyTheme(int index) {
        switch (index) {
            // No theme. Use the default colors. 
            case -1:
                // Copies the defaults as they are at call time, so a setDefaultColors call made
                // earlier is reflected here, but one made later is not.
                normalResultBgOdd = defaultNormalResultBgOdd;
                normalResultBgEven = defaultNormalResultBgEven;
                selectedResultBg = defaultSelectedResultBg;
                normalResultTextColor = defaultNormalResultTextColor;
                selectedResultTextColor = defaultSelectedResultTextColor;
                selectedResultTextColorSecondLine = defaultSelectedResultTextColorSecondLine;
                selectedActionableBg = defaultSelectedActionableBg;
                selectedActionableBgLight = defaultSelectedActionableBgLight;
                
                selectedActionableTextColor = defaultSelectedActionableTextColor;
                normalActionableTextColor = defaultNormalActionableTextColor;
                tooltipTextColor = defaultTooltipTextColor;
                tooltipBg = defaultTooltipBg;
                titleBarColor = defaultTitleBarColor;
                titleTextColor = defaultTitleTextColor;
                shelfTopEndLine = defaultShelfTopEndLine;
                
                textboxBoundary = defaultTextboxBoundary;
                ctxStringDelimColor = defaultCtxStringDelimColor;
                textboxTextColor = defaultTextboxTextColor;
                textboxBg = defaultTextboxBg;
                selectedTextboxBg = defaultSelectedTextboxBg;
                
                normalTextboxBg = defaultNormalTextboxBg;
                dullTextColor = defaultDullTextColor;
                selectedMenuTextColor = defaultSelectedMenuTextColor;
                normalMenuTextColor = defaultNormalMenuTextColor;
                menuBg = defaultMenuBg;
                
                menuBarBg = defaultMenuBarBg;
                menuBarTopLine = defaultMenuBarTopLine;
                selectedMenuBg = defaultSelectedMenuBg;
                statusColor = defaultStatusColor;
                menuOptionsBoundaryColor = defaultMenuOptionsBoundaryColor;
                break;
            // other values 0 through n
            // each of these correspond to a theme name
            // Theme names and colors are stored in an outside 
            // Hashtable (themeTable) 
            default:
                // Every problem in a named theme lands in one catch: a null themeTable, a name
                // missing from it, a missing key, a value that is not a String, a value shorter
                // than two characters, or non-hex digits.
                try {
	            	// Hashtable.get returns null for an unknown name, and the next line then
	            	// dereferences null; a null slot in themeNames throws at once, because
	            	// Hashtable rejects null keys.
	            	Hashtable colorsTable = (Hashtable)themeTable.get(themeNames[index]);
	            	
	                // Each value is expected to carry a two-character prefix that substring(2)
	                // drops before the rest is parsed as base 16; for example "0x00ff00" becomes
	                // "00ff00", which parses to 65280.
	                normalResultBgOdd = Integer.parseInt(((String)colorsTable.get(colorKeys.get("NORMAL_RESULT_BG_ODD"))).substring(2), 16);
	                normalResultBgEven = Integer.parseInt(((String)colorsTable.get(colorKeys.get("NORMAL_RESULT_BG_EVEN"))).substring(2), 16);
	                selectedResultBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_RESULT_BG"))).substring(2), 16);
	                normalResultTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("NORMAL_RESULT_TEXT_COLOR"))).substring(2), 16);
	                selectedResultTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_RESULT_TEXT_COLOR"))).substring(2), 16);
	                // Uses the longest key name; its short key is the one saveTheme also writes
	                // for this field.
	                selectedResultTextColorSecondLine =
	                		Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_RESULT_TEXT_COLOR_FOR_SECOND_LINE"))).substring(2), 16);
	                selectedActionableBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_ACTIONABLE_BG"))).substring(2), 16);
	                selectedActionableBgLight = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_ACTIONABLE_BG_LIGHT"))).substring(2), 16);
	                selectedActionableTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_ACTIONABLE_TEXT_COLOR"))).substring(2), 16);
	                normalActionableTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("NORMAL_ACTIONABLE_TEXT_COLOR"))).substring(2), 16);
	                tooltipTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("TOOLTIP_TEXT_COLOR"))).substring(2), 16);
	                tooltipBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("TOOLTIP_BG"))).substring(2), 16);
	                titleBarColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("TITLE_BAR_COLOR"))).substring(2), 16);
	                titleTextColor =Integer.parseInt(((String)colorsTable.get(colorKeys.get("TITLE_TEXT_COLOR"))).substring(2), 16);
	                shelfTopEndLine =Integer.parseInt(((String)colorsTable.get(colorKeys.get("SHELFTOP_END_LINE"))).substring(2), 16);
	                textboxBoundary = Integer.parseInt(((String)colorsTable.get(colorKeys.get("TEXTBOX_BOUNDARY"))).substring(2), 16);    
	                ctxStringDelimColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("CTX_STRING_DELIM_COLOR"))).substring(2), 16);
	                textboxTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("TEXTBOX_TEXT_COLOR"))).substring(2), 16);
	                textboxBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("TEXTBOX_BG"))).substring(2), 16);
	                selectedTextboxBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_TEXTBOX_BG"))).substring(2), 16);
	                normalTextboxBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("NORMAL_TEXTBOX_BG"))).substring(2), 16);
	               
	                dullTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("DULL_TEXT_COLOR"))).substring(2), 16);
	                selectedMenuTextColor =Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_MENU_TEXT_COLOR"))).substring(2), 16);
	                normalMenuTextColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("NORMAL_MENU_TEXT_COLOR"))).substring(2), 16);
	                menuBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("MENU_BG"))).substring(2), 16);
	                
	                menuBarBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("MENU_BAR_BG"))).substring(2), 16);
	                menuBarTopLine = Integer.parseInt(((String)colorsTable.get(colorKeys.get("MENU_BAR_TOP_LINE"))).substring(2), 16);
	                selectedMenuBg = Integer.parseInt(((String)colorsTable.get(colorKeys.get("SELECTED_MENU_BG"))).substring(2), 16);
	                statusColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("STATUS_COLOR"))).substring(2), 16);
	                menuOptionsBoundaryColor = Integer.parseInt(((String)colorsTable.get(colorKeys.get("MENU_OPTIONS_BOUNDARY_COLOR"))).substring(2), 16);	                   	                
                	                
                } catch (Exception e) {
					// The exception is passed to Logger.SILENT and is not rethrown, so a
					// constructor never fails because of bad theme data.
					Logger.SILENT.logWithMessage(e, "colorTheme Exception ");
                	// Rerunning the -1 branch overwrites all thirty fields, so a theme that fails
                	// partway through never leaves a mix of theme and default colors.
                	applyTheme(-1);
                }
                break;
        }
    }
    
    
    /**
     * Replaces both the theme table and the name list for all future lookups; instances that
     * already exist keep their colors until applyTheme is called on them again.
     */
    public static void setThemes(Hashtable colorsTable, Vector names) {
    	themeTable = colorsTable;
    	// The array is sized from the table, not from names. With a table of four entries and
    	// three names, the last slot stays null, and a theme index for that slot falls back to
    	// defaults. The names vector must not hold more entries than the table has.
    	themeNames = new String[colorsTable.size()];
    	// Vector order sets the theme index, so names.elementAt(0) becomes theme 0, which the
    	// no-arg constructor selects.
    	for (int i = 0; i < names.size(); i++) {
    		themeNames[i] = (String)names.elementAt(i);
    	}
    }
    
    
    
    /**
     * Unlike applyTheme, this parses each value's toString() as a plain decimal integer with no
     * prefix, which is the same form saveTheme writes. For example "16777215" becomes 0xffffff. A
     * missing key throws a NullPointerException and a non-numeric value throws a
     * NumberFormatException to the caller, and any defaults assigned before the failure stay
     * changed.
     */
    public static void setDefaultColors(Hashtable colorsTable) {
        // Only later applyTheme(-1) calls see the new value; the colors of instances that already
        // exist are not touched.
        defaultNormalResultBgOdd = Integer.parseInt(colorsTable.get(
        		colorKeys.get("NORMAL_RESULT_BG_ODD")).toString());
        defaultNormalResultBgEven = Integer.parseInt(colorsTable.get(
          		colorKeys.get("NORMAL_RESULT_BG_EVEN")).toString());
        defaultSelectedResultBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_RESULT_BG")).toString());
        defaultNormalResultTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("NORMAL_RESULT_TEXT_COLOR")).toString());
        defaultSelectedResultTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_RESULT_TEXT_COLOR")).toString());
        defaultSelectedResultTextColorSecondLine = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_RESULT_TEXT_COLOR_FOR_SECOND_LINE")).toString());        
        defaultSelectedActionableBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_ACTIONABLE_BG")).toString());
        defaultSelectedActionableBgLight = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_ACTIONABLE_BG_LIGHT")).toString());
        defaultSelectedActionableTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_ACTIONABLE_TEXT_COLOR")).toString());
        defaultNormalActionableTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("NORMAL_ACTIONABLE_TEXT_COLOR")).toString());
        defaultTooltipTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TOOLTIP_TEXT_COLOR")).toString());
        defaultTooltipBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TOOLTIP_BG")).toString());
        defaultTitleBarColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TITLE_BAR_COLOR")).toString());
        defaultTitleTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TITLE_TEXT_COLOR")).toString());
        
        // Each assignment is independent, so the order here only decides which defaults were
        // already replaced when a later key fails.
        defaultShelfTopEndLine = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SHELFTOP_END_LINE")).toString());
        defaultTextboxBoundary = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TEXTBOX_BOUNDARY")).toString());
        defaultCtxStringDelimColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("CTX_STRING_DELIM_COLOR")).toString());
        defaultTextboxTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TEXTBOX_TEXT_COLOR")).toString());
        defaultTextboxBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("TEXTBOX_BG")).toString());
        defaultSelectedTextboxBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_TEXTBOX_BG")).toString());
        defaultNormalTextboxBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("NORMAL_TEXTBOX_BG")).toString());
        
        defaultDullTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("DULL_TEXT_COLOR")).toString());
        defaultSelectedMenuTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_MENU_TEXT_COLOR")).toString());
        defaultNormalMenuTextColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("NORMAL_MENU_TEXT_COLOR")).toString());
        defaultMenuBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("MENU_BG")).toString());
        
        defaultMenuBarBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("MENU_BAR_BG")).toString());
        defaultMenuBarTopLine = Integer.parseInt(colorsTable.get(
          		colorKeys.get("MENU_BAR_TOP_LINE")).toString());
        defaultSelectedMenuBg = Integer.parseInt(colorsTable.get(
          		colorKeys.get("SELECTED_MENU_BG")).toString());
        defaultStatusColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("STATUS_COLOR")).toString());
        defaultMenuOptionsBoundaryColor = Integer.parseInt(colorsTable.get(
          		colorKeys.get("MENU_OPTIONS_BOUNDARY_COLOR")).toString());

        
    }
    
    
    /**
     * Writes thirty label/value pairs, sixty records in all, by appending to whatever the store
     * already holds. Each label record holds a short key from colorKeys, and the record after it
     * holds that color as a decimal string. A reader has to take records in pairs in the order
     * they were added. On success the store is left open for the caller to close.
     */
    public static void saveTheme(RecordStore rs, ColorTheme colorTheme) {
        try {
        	// The label bytes come from the short key, and the length argument covers the whole
        	// byte array, so the full key is stored as one record.
        	rs.addRecord(colorKeys.get("NORMAL_RESULT_BG_ODD").toString().getBytes(), 0, colorKeys.get("NORMAL_RESULT_BG_ODD").toString().getBytes().length);
        	// Concatenating with "" turns the int into its decimal form. For example a color of
        	// 0x303030 is stored as "3158064", not as hex.
        	rs.addRecord((colorTheme.normalResultBgOdd+"").getBytes(), 0, (colorTheme.normalResultBgOdd+"").getBytes().length);
        	rs.addRecord(colorKeys.get("NORMAL_RESULT_BG_EVEN").toString().getBytes(), 0, colorKeys.get("NORMAL_RESULT_BG_EVEN").toString().getBytes().length);
        	rs.addRecord((colorTheme.normalResultBgEven+"").getBytes(), 0, (colorTheme.normalResultBgEven+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_RESULT_BG").toString().getBytes(), 0, colorKeys.get("SELECTED_RESULT_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedResultBg+"").getBytes(), 0, (colorTheme.selectedResultBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("NORMAL_RESULT_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("NORMAL_RESULT_TEXT_COLOR").toString().getBytes().length);
           	rs.addRecord((colorTheme.normalResultTextColor+"").getBytes(), 0, (colorTheme.normalResultTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_RESULT_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("SELECTED_RESULT_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedResultTextColor+"").getBytes(), 0, (colorTheme.selectedResultTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_RESULT_TEXT_COLOR_FOR_SECOND_LINE").toString().getBytes(), 0, colorKeys.get("SELECTED_RESULT_TEXT_COLOR_FOR_SECOND_LINE").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedResultTextColorSecondLine+"").getBytes(), 0, (colorTheme.selectedResultTextColorSecondLine+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_ACTIONABLE_BG").toString().getBytes(), 0, colorKeys.get("SELECTED_ACTIONABLE_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedActionableBg+"").getBytes(), 0, (colorTheme.selectedActionableBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_ACTIONABLE_BG_LIGHT").toString().getBytes(), 0, colorKeys.get("SELECTED_ACTIONABLE_BG_LIGHT").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedActionableBgLight+"").getBytes(), 0, (colorTheme.selectedActionableBgLight+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_ACTIONABLE_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("SELECTED_ACTIONABLE_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedActionableTextColor+"").getBytes(), 0, (colorTheme.selectedActionableTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("NORMAL_ACTIONABLE_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("NORMAL_ACTIONABLE_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.normalActionableTextColor+"").getBytes(), 0, (colorTheme.normalActionableTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TOOLTIP_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("TOOLTIP_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.tooltipTextColor+"").getBytes(), 0, (colorTheme.tooltipTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TOOLTIP_BG").toString().getBytes(), 0, colorKeys.get("TOOLTIP_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.tooltipBg+"").getBytes(), 0, (colorTheme.tooltipBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TITLE_BAR_COLOR").toString().getBytes(), 0, colorKeys.get("TITLE_BAR_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.titleBarColor+"").getBytes(), 0, (colorTheme.titleBarColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TITLE_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("TITLE_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.titleTextColor+"").getBytes(), 0, (colorTheme.titleTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SHELFTOP_END_LINE").toString().getBytes(), 0, colorKeys.get("SHELFTOP_END_LINE").toString().getBytes().length);
        	rs.addRecord((colorTheme.shelfTopEndLine+"").getBytes(), 0, (colorTheme.shelfTopEndLine+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TEXTBOX_BOUNDARY").toString().getBytes(), 0, colorKeys.get("TEXTBOX_BOUNDARY").toString().getBytes().length);
        	rs.addRecord((colorTheme.textboxBoundary+"").getBytes(), 0, (colorTheme.textboxBoundary+"").getBytes().length);
        	rs.addRecord(colorKeys.get("CTX_STRING_DELIM_COLOR").toString().getBytes(), 0, colorKeys.get("CTX_STRING_DELIM_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.ctxStringDelimColor+"").getBytes(), 0, (colorTheme.ctxStringDelimColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TEXTBOX_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("TEXTBOX_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.textboxTextColor+"").getBytes(), 0, (colorTheme.textboxTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("TEXTBOX_BG").toString().getBytes(), 0, colorKeys.get("TEXTBOX_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.textboxBg+"").getBytes(), 0, (colorTheme.textboxBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_TEXTBOX_BG").toString().getBytes(), 0, colorKeys.get("SELECTED_TEXTBOX_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedTextboxBg+"").getBytes(), 0, (colorTheme.selectedTextboxBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("NORMAL_TEXTBOX_BG").toString().getBytes(), 0, colorKeys.get("NORMAL_TEXTBOX_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.normalTextboxBg+"").getBytes(), 0, (colorTheme.normalTextboxBg+"").getBytes().length);
        	
        	// The order of pairs here does not follow the order of field declarations, so a reader
        	// must match values by their label records, not by position.
        	rs.addRecord(colorKeys.get("DULL_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("DULL_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.dullTextColor+"").getBytes(), 0, (colorTheme.dullTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_MENU_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("SELECTED_MENU_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedMenuTextColor+"").getBytes(), 0, (colorTheme.selectedMenuTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("NORMAL_MENU_TEXT_COLOR").toString().getBytes(), 0, colorKeys.get("NORMAL_MENU_TEXT_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.normalMenuTextColor+"").getBytes(), 0, (colorTheme.normalMenuTextColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("MENU_BG").toString().getBytes(), 0, colorKeys.get("MENU_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.menuBg+"").getBytes(), 0, (colorTheme.menuBg+"").getBytes().length);
        	
        	rs.addRecord(colorKeys.get("MENU_BAR_BG").toString().getBytes(), 0, colorKeys.get("MENU_BAR_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.menuBarBg+"").getBytes(), 0, (colorTheme.menuBarBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("MENU_BAR_TOP_LINE").toString().getBytes(), 0, colorKeys.get("MENU_BAR_TOP_LINE").toString().getBytes().length);
        	rs.addRecord((colorTheme.menuBarTopLine+"").getBytes(), 0, (colorTheme.menuBarTopLine+"").getBytes().length);
        	rs.addRecord(colorKeys.get("SELECTED_MENU_BG").toString().getBytes(), 0, colorKeys.get("SELECTED_MENU_BG").toString().getBytes().length);
        	rs.addRecord((colorTheme.selectedMenuBg+"").getBytes(), 0, (colorTheme.selectedMenuBg+"").getBytes().length);
        	rs.addRecord(colorKeys.get("STATUS_COLOR").toString().getBytes(), 0, colorKeys.get("STATUS_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.statusColor+"").getBytes(), 0, (colorTheme.statusColor+"").getBytes().length);
        	rs.addRecord(colorKeys.get("MENU_OPTIONS_BOUNDARY_COLOR").toString().getBytes(), 0, colorKeys.get("MENU_OPTIONS_BOUNDARY_COLOR").toString().getBytes().length);
        	rs.addRecord((colorTheme.menuOptionsBoundaryColor+"").getBytes(), 0, (colorTheme.menuOptionsBoundaryColor+"").getBytes().length);
        	
         } catch (Exception e) {
            try {
                // The name is read first because a RecordStore cannot report its name once it is
                // closed.
                String name = rs.getName();
                // An open store cannot be deleted.
                rs.closeRecordStore();
                // Deletion removes every record, including ones written before this call. Errors
                // while closing or deleting are swallowed, and in the failure path the caller's
                // handle is no longer usable.
                RecordStore.deleteRecordStore(name);
            } catch (Exception deleteError) {
            }
        } 
    }
    
    
    
}
