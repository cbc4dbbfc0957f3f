package unnamed;

/**
 * One entry of a ResultList (a download or playback item), as ResultCache2.fillEntry reads it.
 * Flags: 0x1 play, 0x2 download, 0x4 error, 0x10 pr_play, 0x40 pr_download.
 */
public class AdSettings {
	public boolean folded;
	public MarkedText title;
	public MarkedText subtitle;
	public String text;
	/**
	 * A bit set of the flags in the class comment; several may be set together.
	 */
	public int flags;
	public Badge badge;

	/** The count shown as text after the download icon. */
	public static class Badge {
		public int count;
	}
}
