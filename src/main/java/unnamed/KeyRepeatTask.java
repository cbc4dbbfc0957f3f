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
        if (null == owner.repeatTimer) {
            return;
        }

        // State 0 is KeyHandler's "no repeat pending". State 1 (set by deleteChar) is the first
        // fire after the press, 2 counts repeats, and 3 is long-press handling, which clears the
        // text and resets.
        switch (owner.repeatState)
        {
        case 1:
            if (owner.repeatTimer != null)
                owner.repeatTimer.schedule (new KeyRepeatTask (owner), Settings.INSTANCE
                                      .getInt ("key.repeat.interval"));

            owner.repeatState = 2;
            
            // When no text is left to delete, the timer is cancelled and the repeat cycle ends.
            if (!owner.isEmpty ())
            {
                owner.repeatDelete ();
                owner.repaintHeader ();
            }
            else if (owner.repeatTimer != null)
            {
                owner.repeatTimer.cancel ();
                owner.repeatTimer = null;
            }

            return;

        case 2:

            // Once the counter reaches the configured count, control passes down to the shared
            // long-press tail below the switch.
            if (owner.repeatTicks >= Settings.INSTANCE
                    .getInt ("key.repeat.long.press.count"))
            {
                // move to long press handling
                owner.repeatState = 3;
            }
            else
            {
                owner.repeatTicks++;

                if (owner.repeatTimer != null)
                    owner.repeatTimer.schedule (new KeyRepeatTask (owner), Settings.INSTANCE
                                          .getInt ("key.repeat.interval"));

                if (!owner.isEmpty ())
                {
                    owner.repeatDelete ();
                    owner.repaintHeader ();
                }
                else if (owner.repeatTimer != null)
                {
                    owner.repeatTimer.cancel ();
                    owner.repeatTimer = null;
                }
                return;
            }

            break;

        case 3:
            break;

        default:
            return;
        }

        // Long press ends repeating: the timer stops first, then the text is cleared and the
        // search line repainted.
        if (owner.repeatTimer != null)
        {
            owner.repeatTimer.cancel ();
            owner.repeatTimer = null;
        }
        	
        owner.clearAll ();

        owner.repaintHeader ();
    }
}
