package unnamed;

import java.util.Hashtable;

/**
 * Holds the layout settings defaults and the short codes a client uses to override them.
 */
public class LayoutDefaults {

    /**
     * Maps each full setting name to the short code looked up in a client override table;
     * applyOverrides reads only through this map.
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
     * Every key here is a full setting name. The short code map has no entry for "ds.rght.pad", so
     * that key is never overridden.
     */
    public static final Settings DEFAULTS;

    static {
        DEFAULTS = new Settings();

        DEFAULTS.set("line.top.pad", (new Integer(2)).toString());
        DEFAULTS.set("line.bottom.pad", (new Integer(2)).toString());
        DEFAULTS.set("inter.line.space", (new Integer(1)).toString());
        DEFAULTS.set("act.top.pad", (new Integer(10)).toString());
        DEFAULTS.set("act.highlight.top.pad", (new Integer(1)).toString());
        DEFAULTS.set("act.highlight.bottom.pad", (new Integer(1)).toString());
        DEFAULTS.set("act.bottom.pad", (new Integer(3)).toString());
        DEFAULTS.set("desc.top.pad", (new Integer(2)).toString());
        DEFAULTS.set("desc.bottom.pad", (new Integer(2)).toString());
        DEFAULTS.set("inter.desc.space", (new Integer(1)).toString());
        DEFAULTS.set("act.tooltip.space", (new Integer(5)).toString());
        DEFAULTS.set("left.pad", (new Integer(4)).toString());
        DEFAULTS.set("right.pad", (new Integer(20)).toString());
        DEFAULTS.set("act.tt.top.pad", (new Integer(1)).toString());
        DEFAULTS.set("act.tt.bot.pad", (new Integer(1)).toString());
        DEFAULTS.set("max.title.lines.hilite", (new Integer(3)).toString());
        DEFAULTS.set("max.desc.lines.hilite", (new Integer(1)).toString());
        DEFAULTS.set("max.title.lines.unhilite", (new Integer(3)).toString());
        // Zero here means no description lines are shown for an item that is not highlighted.
        DEFAULTS.set("max.desc.lines.unhilite", (new Integer(0)).toString());
        DEFAULTS.set("max.title.lines.expand", (new Integer(5)).toString());
        DEFAULTS.set("max.desc.lines.expand", (new Integer(5)).toString());
        DEFAULTS.set("min.font.point", (new Integer(6)).toString());
        DEFAULTS.set("max.font.point", (new Integer(12)).toString());

        // image default width, height
        DEFAULTS.set("img.wid", (new Integer(64)).toString());
        DEFAULTS.set("img.hgt", (new Integer(48)).toString());

        // This key is set only here and has no short code, so applyOverrides leaves it untouched.
        DEFAULTS.set("ds.rght.pad", (new Integer(40)).toString());
    }

    /** apply client overriding values on top of defaults */
    public static void applyOverrides(Hashtable overrides) {
        // A null table leaves every default unchanged.
        if(null == overrides) {
            return;
        }

        DEFAULTS.set("line.top.pad", overrides.get(keyCodes.get("line.top.pad")));
        DEFAULTS.set("line.bottom.pad", overrides.get(keyCodes.get("line.bottom.pad")));
        DEFAULTS.set("inter.line.space", overrides.get(keyCodes.get("inter.line.space")));
        DEFAULTS.set("act.top.pad", overrides.get(keyCodes.get("act.top.pad")));
        DEFAULTS.set("act.highlight.top.pad", overrides.get(keyCodes.get("act.highlight.top.pad")));
        DEFAULTS.set("act.highlight.bottom.pad", overrides.get(keyCodes.get("act.highlight.bottom.pad")));
        DEFAULTS.set("act.bottom.pad", overrides.get(keyCodes.get("act.bottom.pad")));
        DEFAULTS.set("desc.top.pad", overrides.get(keyCodes.get("desc.top.pad")));
        DEFAULTS.set("desc.bottom.pad", overrides.get(keyCodes.get("desc.bottom.pad")));
        DEFAULTS.set("inter.desc.space", overrides.get(keyCodes.get("inter.desc.space")));
        DEFAULTS.set("act.tooltip.space", overrides.get(keyCodes.get("act.tooltip.space")));
        DEFAULTS.set("left.pad", overrides.get(keyCodes.get("left.pad")));
        DEFAULTS.set("right.pad", overrides.get(keyCodes.get("right.pad")));
        DEFAULTS.set("act.tt.top.pad", overrides.get(keyCodes.get("act.tt.top.pad")));
        DEFAULTS.set("act.tt.bot.pad", overrides.get(keyCodes.get("act.tt.bot.pad")));
        DEFAULTS.set("max.title.lines.hilite", overrides.get(keyCodes.get("max.title.lines.hilite")));
        DEFAULTS.set("max.desc.lines.hilite", overrides.get(keyCodes.get("max.desc.lines.hilite")));
        DEFAULTS.set("max.title.lines.unhilite", overrides.get(keyCodes.get("max.title.lines.unhilite")));
        DEFAULTS.set("max.desc.lines.unhilite", overrides.get(keyCodes.get("max.desc.lines.unhilite")));
        DEFAULTS.set("max.title.lines.expand", overrides.get(keyCodes.get("max.title.lines.expand")));
        DEFAULTS.set("max.desc.lines.expand", overrides.get(keyCodes.get("max.desc.lines.expand")));
        DEFAULTS.set("min.font.point", overrides.get(keyCodes.get("min.font.point")));
        DEFAULTS.set("max.font.point", overrides.get(keyCodes.get("max.font.point")));
    }
}
