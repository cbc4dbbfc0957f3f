/*
 * Holds the layout defaults (spacing, line limits, font sizes and image size) as string values in
 * one shared Settings object, plus a table from each long setting name to a short code. A caller
 * passes applyOverrides a table keyed by those short codes. applyOverrides fills any missing code
 * from the current defaults and then writes all 25 coded values back into DEFAULTS. Both static
 * blocks run once when the class loads, so the code table and the defaults exist before any
 * override is applied.
 */
package unnamed;

import java.util.Hashtable;

public class LayoutDefaults {

    /**
     * Maps 25 long setting names to the short codes a client uses in its override table. The field
     * is public and not final, so changing it also changes which settings applyOverrides reads and
     * writes.
     */
    public static Hashtable keyCodes = null; 

    static {
        keyCodes = new Hashtable();

        keyCodes.put("line.top.pad", "ttp");
        keyCodes.put("line.bottom.pad", "tbp");
        keyCodes.put("inter.line.space", "its");
        keyCodes.put("act.top.pad", "atp");
        keyCodes.put("act.highlight.top.pad", "ahtp");
        keyCodes.put("act.highlight.bottom.pad", "ahbp");
        keyCodes.put("act.bottom.pad", "abp");
        keyCodes.put("act.tt.top.pad", "attp");
        keyCodes.put("act.tt.bot.pad", "atbp");
        keyCodes.put("desc.top.pad", "dtp");
        keyCodes.put("desc.bottom.pad", "dbp");
        keyCodes.put("inter.desc.space", "ids");
        keyCodes.put("act.tooltip.space", "ats");
        keyCodes.put("left.pad", "lp");
        keyCodes.put("right.pad", "rp");
        keyCodes.put("max.title.lines.hilite", "mtlh");
        keyCodes.put("max.desc.lines.hilite", "mdlh");
        keyCodes.put("max.title.lines.unhilite", "mtlu");
        keyCodes.put("max.desc.lines.unhilite", "mdlu");
        keyCodes.put("max.title.lines.expand", "mtle");
        keyCodes.put("max.desc.lines.expand", "mdle");
        keyCodes.put("max.font.point", "maxfp");
        keyCodes.put("min.font.point", "minfp");
        keyCodes.put("img.wid", "imgwid");
        keyCodes.put("img.hgt", "imghgt");
    }

    /**
     * A single store of layout values shared by the whole program. Every number is kept as its
     * decimal string, for example "20" for right.pad. applyOverrides replaces entries in place, so
     * every reader sees the overridden values afterwards.
     */
    public static final Settings DEFAULTS;

    static {
        DEFAULTS = new Settings();

        DEFAULTS.put("line.top.pad", (new Integer(2)).toString());
        DEFAULTS.put("line.bottom.pad", (new Integer(2)).toString());
        DEFAULTS.put("inter.line.space", (new Integer(1)).toString());
        DEFAULTS.put("act.top.pad", (new Integer(10)).toString());
        DEFAULTS.put("act.highlight.top.pad", (new Integer(1)).toString());
        DEFAULTS.put("act.highlight.bottom.pad", (new Integer(1)).toString());
        DEFAULTS.put("act.bottom.pad", (new Integer(3)).toString());
        DEFAULTS.put("desc.top.pad", (new Integer(2)).toString());
        DEFAULTS.put("desc.bottom.pad", (new Integer(2)).toString());
        DEFAULTS.put("inter.desc.space", (new Integer(1)).toString());
        DEFAULTS.put("act.tooltip.space", (new Integer(5)).toString());
        DEFAULTS.put("left.pad", (new Integer(4)).toString());
        DEFAULTS.put("right.pad", (new Integer(20)).toString());
        DEFAULTS.put("act.tt.top.pad", (new Integer(1)).toString());
        DEFAULTS.put("act.tt.bot.pad", (new Integer(1)).toString());
        DEFAULTS.put("max.title.lines.hilite", (new Integer(3)).toString());
        DEFAULTS.put("max.desc.lines.hilite", (new Integer(1)).toString());
        DEFAULTS.put("max.title.lines.unhilite", (new Integer(3)).toString());
        DEFAULTS.put("max.desc.lines.unhilite", (new Integer(0)).toString());
        DEFAULTS.put("max.title.lines.expand", (new Integer(5)).toString());
        DEFAULTS.put("max.desc.lines.expand", (new Integer(5)).toString());
        DEFAULTS.put("min.font.point", (new Integer(6)).toString());
        DEFAULTS.put("max.font.point", (new Integer(12)).toString());

        // image default width, height
        DEFAULTS.put("img.wid", (new Integer(64)).toString());
        DEFAULTS.put("img.hgt", (new Integer(48)).toString());

        // ds.rght.pad has no entry in keyCodes, so applyOverrides never fills or replaces it and
        // it stays at 40.
        DEFAULTS.put("ds.rght.pad", (new Integer(40)).toString());
    }

    /** apply client overriding values on top of defaults */
    public static void applyOverrides(Hashtable overrides) {
        // A null table leaves every default as it is.
        if(null == overrides) {
            return;
        }
        // A code the table leaves out keeps its current value.
        for (java.util.Enumeration e = keyCodes.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (overrides.get(keyCodes.get(name)) == null) {
                overrides.put(keyCodes.get(name), DEFAULTS.get(name));
            }
        }

        // Values are stored exactly as the caller supplied them, with no check here that they are
        // numbers. For the codes the caller left out, each put stores the unchanged default again.
        DEFAULTS.put("line.top.pad", overrides.get(keyCodes.get("line.top.pad")));
        DEFAULTS.put("line.bottom.pad", overrides.get(keyCodes.get("line.bottom.pad")));
        DEFAULTS.put("inter.line.space", overrides.get(keyCodes.get("inter.line.space")));
        DEFAULTS.put("act.top.pad", overrides.get(keyCodes.get("act.top.pad")));
        DEFAULTS.put("act.highlight.top.pad", overrides.get(keyCodes.get("act.highlight.top.pad")));
        DEFAULTS.put("act.highlight.bottom.pad", overrides.get(keyCodes.get("act.highlight.bottom.pad")));
        DEFAULTS.put("act.bottom.pad", overrides.get(keyCodes.get("act.bottom.pad")));
        DEFAULTS.put("desc.top.pad", overrides.get(keyCodes.get("desc.top.pad")));
        DEFAULTS.put("desc.bottom.pad", overrides.get(keyCodes.get("desc.bottom.pad")));
        DEFAULTS.put("inter.desc.space", overrides.get(keyCodes.get("inter.desc.space")));
        DEFAULTS.put("act.tooltip.space", overrides.get(keyCodes.get("act.tooltip.space")));
        DEFAULTS.put("left.pad", overrides.get(keyCodes.get("left.pad")));
        DEFAULTS.put("right.pad", overrides.get(keyCodes.get("right.pad")));
        DEFAULTS.put("act.tt.top.pad", overrides.get(keyCodes.get("act.tt.top.pad")));
        DEFAULTS.put("act.tt.bot.pad", overrides.get(keyCodes.get("act.tt.bot.pad")));
        DEFAULTS.put("max.title.lines.hilite", overrides.get(keyCodes.get("max.title.lines.hilite")));
        DEFAULTS.put("max.desc.lines.hilite", overrides.get(keyCodes.get("max.desc.lines.hilite")));
        DEFAULTS.put("max.title.lines.unhilite", overrides.get(keyCodes.get("max.title.lines.unhilite")));
        DEFAULTS.put("max.desc.lines.unhilite", overrides.get(keyCodes.get("max.desc.lines.unhilite")));
        DEFAULTS.put("max.title.lines.expand", overrides.get(keyCodes.get("max.title.lines.expand")));
        DEFAULTS.put("max.desc.lines.expand", overrides.get(keyCodes.get("max.desc.lines.expand")));
        DEFAULTS.put("min.font.point", overrides.get(keyCodes.get("min.font.point")));
        DEFAULTS.put("max.font.point", overrides.get(keyCodes.get("max.font.point")));
        DEFAULTS.put("img.wid", overrides.get(keyCodes.get("img.wid")));
        DEFAULTS.put("img.hgt", overrides.get(keyCodes.get("img.hgt")));
    }
}
