package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * This is interface to UI components. <br>
 * Not all screens implement every method (thought not recommended). That means that not all
 * methods should have body which will be called by user actions (e.g. from buttons etc.).
 */
public interface AppScreen extends ItemDetails {
   /**
    * Switches to this screen and refreshes UI. Not every screen may want it (and must),
    * however usually it should be done if such behavior is needed.
    */
   public void refresh();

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
    * Starts application.
    */
   public void start2();

   /**
    * Pauses application storing all needed information.
    */
   public void pause();

   /**
    * Resumes application after pause.
    */
   public void resume();

   /**
    * Exits from application. This method can also be used when application is paused.
    */
   public void exit();

   /**
    * Handles key event.
    * @param event Key event type (T9 keys code).
    * @param keyCode Key code.
    */
   public void handleKey(int event, int keyCode);

   /**
    * Handles command.
    * @param command Command id which should be handled.
    */
   public void handleCommand(int command);
}
