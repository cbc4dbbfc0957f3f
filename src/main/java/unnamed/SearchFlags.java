/*
 * Maps search-category names to bit masks in one shared table filled once at class load.
 */
package unnamed;

import java.util.Hashtable;

public class SearchFlags{
	public final static Hashtable flags;
	static{
		flags=new Hashtable(20);
		flags.put("e_VTV_FULL_SEARCH",new Integer(0x000000FF));
		
		flags.put("e_VTV_CLIPS",new Integer(0x01000000));
		flags.put("e_VTV_WIKIPEDIA",new Integer(0X02000000));
		flags.put("e_VTV_MUSIC",new Integer(0X00010000));
		flags.put("e_VTV_YPAGES",new Integer(0X00020000));
		// The following three masks combine to the user-data mask: 0x100|0x200|0x400 = 0x700.
		flags.put("e_VTV_USER_PHONE_BOOK",new Integer(0X00000100));
		flags.put("e_VTV_USER_APPS",new Integer(0X00000200));
		flags.put("e_VTV_USER_FILES",new Integer(0X00000400));
		
		// to fetch everything under local
		flags.put("e_VTV_USER_DATA",new Integer(0X00000700));
		
	}
}
