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
    * Gets application design theme.
    * @return
    */
   public PlaybackController getTheme();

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
   public void showSharedScreen();

   /**
    * Exits from application. This method can also be used when application is paused.
    */
   public void exit();

   /**
    * Lays the screens out again for a new screen size.
    * @param first New width.
    * @param second New height.
    */
   public void startWatching(int first, int second);

   /**
    * Handles command.
    * @param command Command id which should be handled.
    */
   public void handleCommand(int command);
}
