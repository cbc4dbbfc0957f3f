package unnamed;

import java.util.TimerTask;

class RepaintTask extends TimerTask {

	private final Resources resources;
	
	RepaintTask (Resources resources) {
		this.resources = resources;
	}
	
	public synchronized void run() {
		Resources.getTimer(resources).cancel();
		// The timer is cleared before layout so a new one can be scheduled.
		Resources.setTimer(resources, null);
		Resources.getLayout(resources).setBounds(
						new Rect(0, 0, 
						Resources.getDisplay(resources).getWidth(),
						Resources.getDisplay(resources).getHeight()));
		
		Resources.getLayout(resources).refresh();
		
		// Marked dirty before repaint so the next paint redraws everything.
		resources.dirty = true;
		Resources.getDisplay(resources).repaint();
	}
}
