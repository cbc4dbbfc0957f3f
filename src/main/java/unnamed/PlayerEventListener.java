package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Maps Player events to owner states: 2 on end or on a tolerated error, 6 started, 7 stopped, 8
 * failed.
 */
class PlayerEventListener
  implements PlayerListener
{
  PlayerEventListener(MediaPlayer owner)
  {
    this.owner = owner;
  }

  public void playerUpdate(Player player, String event, Object eventData)
  {
    if (event.equals("endOfMedia"))
    {
      owner.releasePlayer();

      MediaPlayer.setState(owner, 2);
      MediaPlayer.logEvent(owner, new StringBuffer().append("player listener received event: ").append(event).toString());

      MediaPlayer.getOwner(owner).wakeUp(this);
    }
    else if (event.equals("error"))
    {
      owner.releasePlayer();
      String message = (String)eventData;
      // An error while playing is tolerated as a normal end; while stopped, only if the message
      // mentions "sound" after its first character. Any other error, or one the owner calls
      // fatal, sets state 8.
      if (((MediaPlayer.getState(owner) != 6) && ((MediaPlayer.getState(owner) != 7) || (message.toLowerCase().indexOf("sound") <= 0))) || 
        (owner.isFatalError(message)))
      {
        MediaPlayer.setState(owner, 8);
      }
      else {
        MediaPlayer.setState(owner, 2);
      }
      MediaPlayer.logEvent(owner, new StringBuffer().append("").append(eventData).toString());

      MediaPlayer.getOwner(owner).wakeUp(this);
    }
    else if (event.equals("started"))
    {
      MediaPlayer.setState(owner, 6);
      MediaPlayer.getOwner(owner).wakeUp(this);
    }
    else if (event.equals("stopped"))
    {
      MediaPlayer.setState(owner, 7);
      MediaPlayer.getOwner(owner).wakeUp(this);
    }
    else if (event.equals("durationUpdated"))
    {
      MediaPlayer.setDuration(owner, ((Long)eventData).longValue());
    }
  }

  private final MediaPlayer owner;
}
