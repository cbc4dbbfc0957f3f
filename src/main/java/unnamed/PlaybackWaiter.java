/*
 * Wakes one thread waiting on the lock passed in, notifying under that lock, when the player
 * reports end of media, an error, an unavailable device, closing or stopping; other events change
 * nothing.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import net.briravex.ui.standard.RevealApp;

public class PlaybackWaiter implements PlayerListener {
	private Object lock;
	private final RevealApp app;

	public PlaybackWaiter(RevealApp app, Object lock) {
		this.app = app;
		this.lock = lock;
	}

	public void playerUpdate(Player player, String event, Object eventData) {
			
	 		if (event == PlayerListener.END_OF_MEDIA || event == PlayerListener.ERROR ||
				event == PlayerListener.DEVICE_UNAVAILABLE || event == PlayerListener.CLOSED || 
				event == PlayerListener.STOPPED) {
			
	 			synchronized (lock) {	 		
	 					lock.notify();	 
			    }
	 		}
		
		
	}

}
