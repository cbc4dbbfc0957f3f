package unnamed;

import java.util.TimerTask;

class CancelTask extends TimerTask
{
  CancelTask(Resources o)
  {
    owner = o;
  }
  /**
   * Cancels the owner's timer and clears it, so a new one can be set later.
   */
  public void run() {
    Resources.getTimer(owner).cancel();
    Resources.setTimer(owner, null);
  }

  private final Resources owner;
}
