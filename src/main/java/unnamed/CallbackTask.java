/*
 * Timer task that, when run, calls wakeUp on its target with the stored argument, or with the task
 * itself when the argument is null or was never given.
 */
package unnamed;

import java.util.TimerTask;

public class CallbackTask extends TimerTask
{
  public CallbackTask(MessageListener newTarget)
  {
    target = newTarget;
    argument = null;
  }

  public CallbackTask(MessageListener newTarget, Object newArgument)
  {
    target = newTarget;
    argument = newArgument;
  }

  public void run()
  {
    if (argument != null)
      target.wakeUp(argument);
    else
      target.wakeUp(this);
  }

  private MessageListener target;
  private Object argument;
}
