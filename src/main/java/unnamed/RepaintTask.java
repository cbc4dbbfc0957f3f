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
		Resources.getLayout(resources).setBounds(
						new Rect(0, 0, 
						Resources.getDisplay(resources).getWidth(),
						Resources.getDisplay(resources).getHeight()));
		
		Resources.getLayout(resources).layout();
		
		// Marked full screen before repaint, as the manual full screen does, so the next paint
		// covers the whole canvas.
		resources.fullScreen = true;
		Resources.getDisplay(resources).repaint();
	}
}
