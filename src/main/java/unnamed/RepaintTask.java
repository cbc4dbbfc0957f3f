package unnamed;

import java.util.TimerTask;

class RepaintTask extends TimerTask {

	private final Resources resources;
	
	RepaintTask (Resources resources) {
		this.resources = resources;
	}
	
	public synchronized void run() {
		Resources.getFullScreenTimer(resources).cancel();
		// The timer is cleared before layout so a new one can be scheduled.
		Resources.setFullScreenTimer(resources, null);
		Resources.getPlayer(resources).setBounds(
						new Rect(0, 0, 
						Resources.getHost(resources).getWidth(),
						Resources.getHost(resources).getHeight()));
		
		Resources.getPlayer(resources).layout();
		
		// Marked full screen before repaint, as the manual full screen does, so the next paint
		// covers the whole canvas.
		resources.fullScreen = true;
		Resources.getHost(resources).repaint();
	}
}
