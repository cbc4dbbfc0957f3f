/*
 * Timer task that cancels the owner's controls timer and then sets it to null.
 */
package unnamed;

import java.util.TimerTask;

class CancelTask extends TimerTask
{
  CancelTask(Resources owner)
  {
    this.owner = owner;
  }
  public void run() {
    Resources.getControlsTimer(owner).cancel();
    Resources.setControlsTimer(owner, null);
  }

  private final Resources owner;
}
