package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * This is interface to UI components. <br>
 * Not all screens implement every method (thought not recommended). That means that not all
 * methods should have body which will be called by user actions (e.g. from buttons etc.).
 */
public interface AppScreen extends ItemDetails {
   /**
    * Starts the application's network side on the UI thread: the settings fetch and the
    * watch-clip screen.
    */
   public void switchViewLater();

   /**
    * Gets application MIDlet object. This method is very useful when various
    * MIDlet methods needs to be called (i.e. pause).
    * @return
    */
   public MIDlet getMidlet();

   /**
    * Gets the application's playback controller.
    * @return
    */
   public PlaybackController getPlaybackController();

   /**
    * Gets application navigator (main canvas reference).
    * @return
    */
   public MainCanvas getNavigator();

   /**
    * Gets resources bundle.
    * @return
    */
   public Resources getResources();

   /**
    * Shows the main screen again.
    */
   public void showMain();

   /**
    * Shows the options form.
    */
   public void showOptions();

   /**
    * Shows the shared log form.
    */
   public void showLogForm();

   /**
    * Exits from application. This method can also be used when application is paused.
    */
   public void exit();

   /**
    * Lays the screens out again for a new screen size.
    * @param width New width.
    * @param height New height.
    */
   public void onSizeChanged(int width, int height);

   /**
    * Sets and applies the playback type, if it differs from the current one and is available.
    * @param type Playback type to use.
    */
   public void setPlaybackType(int type);
}
