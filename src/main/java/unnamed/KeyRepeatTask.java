package unnamed;

import java.util.TimerTask;

/**
 * This class controls repeated keys
 */
class KeyRepeatTask extends TimerTask
{
    private final KeyHandler owner;

    KeyRepeatTask (KeyHandler owner)
    {
        this.owner = owner;
    }

    /**
     * Only fires if timer is not cancelled. By default, it reports the
     * key to the listener. Long press is triggered after specific
     * number of repeats.
     */
    public void run ()
    {
        // A null timer means repeating has been cancelled, so a task that was already queued does
        // nothing.
        if (null == owner.timer) {
            return;
        }

        // State 0 is the first fire after the press, 1 counts repeats, and 2 is long-press
        // handling, which flushes the listener and resets.
        switch (owner.state)
        {
        case 0:
            if (owner.timer != null)
                owner.timer.schedule (new KeyRepeatTask (owner), Settings.INSTANCE
                                      .getInt ("key.repeat.interval"));

            owner.state = 1;
            
            // When no key events are waiting, the timer is cancelled and the repeat cycle ends.
            if (!owner.events.isEmpty ())
            {
                owner.listener.onPair  (owner.getKeyName  (),
                                        owner.getKeyValue ());
                KeyHandler.resetKey (owner);
            }
            else if (owner.timer != null)
            {
                owner.timer.cancel ();
                owner.timer = null;
            }

            return;

        case 1:

            // Once the counter reaches the configured count, control passes down to the shared
            // long-press tail below the switch.
            if (owner.counter >= Settings.INSTANCE
                    .getInt ("key.repeat.long.press.count"))
            {
                // move to long press handling
                owner.state = 2;
            }
            else
            {
                owner.counter++;

                if (owner.timer != null)
                    owner.timer.schedule (new KeyRepeatTask (owner), Settings.INSTANCE
                                          .getInt ("key.repeat.interval"));

                if (!owner.events.isEmpty ())
                {
                    owner.listener.onPair (owner.getKeyName (),owner.getKeyValue ());
                    KeyHandler.resetKey (owner);
                }
                else if (owner.timer != null)
                {
                    owner.timer.cancel ();
                    owner.timer = null;
                }
                return;
            }

            break;

        case 2:
            break;

        default:
            return;
        }

        // Long press ends repeating: the timer stops first, then the listener is flushed and the
        // key is reset.
        if (owner.timer != null)
        {
            owner.timer.cancel ();
            owner.timer = null;
        }
        	
        owner.listener.flush ();

        KeyHandler.resetKey (owner);
    }
}
