package unnamed;

/**
 * Callbacks for playback state changes.
 */
public interface PlaybackListener {
    public void onPlay();
    public void onSeek(int position);
    public void onPause();
    public void onStop();
}
