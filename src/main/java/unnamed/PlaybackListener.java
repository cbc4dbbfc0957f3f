package unnamed;

/**
 * Repaint requests for the whole screen or a part of it.
 */
public interface PlaybackListener {
    public void repaintAll();
    public void switchMode(int mode);
    public void repaintHeader();
    public void repaintFooter();
}
