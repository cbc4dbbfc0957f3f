package unnamed;

import java.util.Timer;

/**
 * Runs the target task under a timeout: a step that has not finished within delay ms counts as
 * failed and the target is restarted; a step that finishes calls onSuccess. Events from any other
 * source are ignored.
 */
public class DelayedAction
implements MessageListener
{
  protected AbstractNetTask target;

  private Timer timer;
  private int delay;

  public DelayedAction(int delay)
  {
    this.delay = delay;
  }

  public void setTarget(AbstractNetTask action)
  {
    target = action;
  }

  /**
   * Each call creates a new Timer. An earlier timer is not cancelled here.
   */
  public synchronized void startTimeout(Object source)
  {
    if (source == target) {
      timer = new Timer();
      timer.schedule(new CallbackTask(this, source), delay);
    }
  }

  public synchronized void cancelTimeout(Object source)
  {
    if (source == target) {
      // Any exception is swallowed, including the case where no timer was created because
      // startTimeout never matched.
      try {
        timer.cancel();
      } catch (Exception e) {
        // ignored; the timer may never have been created
      }
    }
  }

  public synchronized void wakeUp(Object source)
  {
    if (source != null) {
      if (source == target) {
        cancelTimeout(source);
        if (target.isFailed()) {
          // The paused flag is read before releaseTarget, which halts the target (clearing the flag)
          // and clears the reference; the new target inherits the pause.
          boolean paused = target.isPaused();
          releaseTarget();
          startTarget();
          if (paused) {
            target.pause();
          }
        } else {
          onSuccess();
        }
      }
    }
  }

  protected void startTarget()
  {
    target.start();
  }

  protected void releaseTarget()
  {
    if (target != null) {
      target.halt();
    }
    target = null;
  }

  /**
   * Does nothing here. Called when the target has finished without failing.
   */
  protected void onSuccess()
  {
  }

}
