/*
 * Runs the application lifecycle and acts as the host through which the playback controller, the
 * main canvas, dialogs and the local socket server reach the display and settings. On the first
 * start it loads settings, probes the device to choose playback types, opens the socket server,
 * reads descriptor properties and builds the main canvas; later starts just show the last screen
 * again. Screen changes go through setScreen, which is suppressed while paused, and
 * currentDisplayable records what to restore. wakeUp takes callbacks from the socket server and
 * the alert dialog and turns their codes into queries, playback, navigation or exit.
 */
package net.briravex.ui.standard;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ListItemView;
import unnamed.VideoTask;
import unnamed.ColorTheme;
import unnamed.ResultLoaderThread;
import unnamed.MediaPlayerThread;
import unnamed.ViewSwitchTask;
import unnamed.ItemDetails;
import unnamed.LocalHttpServer;
import unnamed.DeviceCheck;
import unnamed.OptionsForm;
import unnamed.DisplayHost;
import unnamed.UrlRequestTask;
import unnamed.MenuModel;
import unnamed.KeyValueListener;
import unnamed.Localizer;
import unnamed.AlertDialog;
import unnamed.Settings;
import unnamed.Logger;
import unnamed.StreamHandler;
import unnamed.Resources;
import unnamed.MainCanvas;
import unnamed.PlaybackController;
import unnamed.AppScreen;
import unnamed.MessageListener;

public class RevealApp extends MIDlet implements ItemDetails,DisplayHost,KeyValueListener,StreamHandler,AppScreen,MessageListener{


  private PlaybackController appController;

  private MainCanvas mainScreen;

  private Resources watchClipScreen;
  private LocalHttpServer socketServer;

  private boolean firstRun;


  public RevealApp(){
	
	appController=new PlaybackController(this,this);
    display=Display.getDisplay(this);
    started=false;
    paused=false;
    firstRun=true;
  }

  /**
   * The order matters: settings are loaded before initPlatform reads and writes them, and the
   * controller is initialised before the canvas that takes this host is built. The off-screen
   * buffer is created only after full-screen mode and the layout are set, so it matches the canvas
   * size at that point.
   */
  public void startApp(){
    paused=false;
    if(!started){
	  appController.getState().loadSettings(Settings.INSTANCE);
     initPlatform();
	  appController.getState().close();
	  createSocketServer();
	  readAppProperties();
	  appController.init();
      mainScreen=new MainCanvas(this);
      mainScreen.setFullScreenMode(true);
      mainScreen.updateLayout(false);
      mainScreen.buffer=Image.createImage(mainScreen.getWidth(),mainScreen.getHeight());

	  if(Settings.INSTANCE.getBoolean("license.done")){
        showLicensedMain();
      }else{
        setScreen(mainScreen);
        currentDisplayable=mainScreen;
        mainScreen.repaintAll();
      }

	 started=true;
	}
   else{
   	// A resume after pauseApp lands here and shows again whatever the show methods last recorded
   	// in currentDisplayable.
   	setScreen(currentDisplayable);
   }



  }

  public void pauseApp(){
    paused=true;
    try{
      // watchClipScreen is assigned only through setWatchClipScreen, so it can still be null here;
      // it is checked first and any failure is logged rather than thrown out of the lifecycle
      // call.
      if(watchClipScreen!=null){
        watchClipScreen.pause();
      }
    }
    catch(Exception e){
      Logger.SILENT.logWithMessage(e,"Pause app exception.. closing watchclipscreen");
    }

  }

  public void destroyApp(boolean unconditional){
    shutdown();
  }

  public void showSearch(){
	mainScreen.updateLayout(false);
    setScreen(mainScreen);
    currentDisplayable=mainScreen;
    mainScreen.repaintAll();
   	Logger.VERBOSE.forward("Init SearchApp and Put Query\n");
    wakeUp(socketServer);
  }

  public void exit(){
    shutdown();
    notifyDestroyed();
  }

  /**
   * Only id 6 gets the Yes/No prompt; every other id gets Retry/Exit. The id is kept by the
   * dialog, and wakeUp later reads it to decide what the chosen button does.
   */
  public void showDialog(String msg,int id){
    if(id==6){
      alertDialog=new AlertDialog(this,Localizer.translate("Upgrade"),id);
      alertDialog.show(msg,Localizer.translate("Yes"),Localizer.translate("No"));
    }else{
      alertDialog=new AlertDialog(this,Localizer.translate("Error"),id);
      alertDialog.show(msg,Localizer.translate("Retry"),Localizer.translate("Exit"));
    }
  }

  public void showLicensedMain(){
    mainScreen.getController().setMode(3);
    appController.markLicenseDone();
    setScreen(mainScreen);
    currentDisplayable=mainScreen;
    mainScreen.repaintAll();
  }

  public void refreshScreen(boolean full){
    if(full){
    	mainScreen.repaintAll();
    }else{
      //refresh graphics
      mainScreen.repaintRegion(0,0,mainScreen.getWidth(),mainScreen.headerHeight);
    }
  }

  public void setTheme(ColorTheme theme){
    mainScreen.theme=theme;
  }

  public void openUrl(String url) throws ConnectionNotFoundException{
    // platformRequest returns true when the MIDlet has to exit before the request can be handled,
    // so the app shuts down in that case.
    if(platformRequest(url)){
      exit();
    }
  }

  //format link to insert personalized text
  public void shareLink(String watchLink){
    String link;
    link=new String();
    if(Settings.INSTANCE.getString("share.msg_begin")!=null){
      link=link+Settings.INSTANCE.getString("share.msg_begin")+"\n";
    }
    if(Settings.INSTANCE.getString("share.link")!=null){
      link=link+Settings.INSTANCE.getString("share.link")+urlEncode(urlEncode(urlEncode(urlDecode(watchLink))))+"\n";
    }
    if(Settings.INSTANCE.getString("share.msg_end")!=null){
      link=link+Settings.INSTANCE.getString("share.msg_end")+"\n";
    }
    appController.openUrl("sms:?body="+link);
  }

  //dependent on provider types
  public VideoTask createRedirect(int providerType){
    // Only provider types 3 and 4 get a redirect task; for any other type the method returns null.
    VideoTask task=null;
    switch(providerType){
      case 3:
      case 4:
        task=new UrlRequestTask(this,Settings.INSTANCE.getString("rtsp.redirect"));
        task.setXunKey(getUserId());
        break;
      default:
      
        break;
    }
    return task;
  }

  public void startStream(String groupId,String title,long durationSeconds){
    try{
      // The call is wrapped in a catch that swallows every exception, so if watchClipScreen has
      // not been set yet, nothing is configured and nothing is reported.
      watchClipScreen.setTitle(title);
      watchClipScreen.setUid(getUserId());
      watchClipScreen.setGroupId(groupId);
      watchClipScreen.setDuration(durationSeconds);
      watchClipScreen.setDisplayable(display.getCurrent());
      watchClipScreen.restart();
      mainScreen.repaintAll();
    }catch(Exception e){
    }
  }

  synchronized public void playPronunciation(String url){
    // The method is synchronized and sets the flag before the player thread starts, so a second
    // call made while the flag is still set starts no other thread.
    if(!mainScreen.isPronouncing()){
      mainScreen.setPronouncing(true);
      new MediaPlayerThread(this,url).start();
    }
  }

  public void onMessage(String message){
  }

  public String getSettingsUrl(){
    return Settings.INSTANCE.getString("settings.url");
  }

  public String getDeviceType(){
    return "midp";
  }

  public String getPlatform(){
    return System.getProperty("microedition.platform");
  }

  public String getClientVersion(){
    return Settings.INSTANCE.getString("application.version");
  }


  public String getSettingsConfig(){
    return Settings.INSTANCE.getString("settings.cfg");
  }

  public String getUserId(){
    return Settings.INSTANCE.getString("settings.uid");
  }

  public String getVendor(){
    return getAppProperty("Vendor");
  }

  public String getLocaleName(){
    return appController.getLocaleName();
  }

  public byte []loadNetworkConfig(){
    return appController.getState().loadNetworkConfig();
  }

  public void saveNetworkConfig(byte []data,int length){
    appController.getState().saveNetworkConfig(data,length);
  }

  synchronized public void wakeUp(Object entity){
    // The code returned by setListener picks the branch. For 0 and 1 a query runs only when the
    // server has no request. For 2 and 3 a query runs only when it has one, and 2 also tries the
    // token login.
    if (entity==socketServer) {
    	switch(socketServer.setListener(this)) {
    	case 0:
        case 1:
        	if(!socketServer.hasRequest()) {
        		appController.runQuery(true);
        	}
        	break;
    	case 2:
        	if(socketServer.hasRequest()) {
        		appController.runQuery(false);
        	}
        	startOsLogin();
        	break;
    	case 3:
        	if(socketServer.hasRequest()) {
        		appController.runQuery(true);
        	}
        	break;
    	default:
    		break;
    	} 
    }  
    else if(entity==alertDialog){
      // The result is the button or action the dialog reports, and the dialog id then decides what
      // it means. With result 1, id 6 opens the configured "url", may mark the controller as
      // closing when "cleanup" is set, and then exits.
      switch(alertDialog.getResult()){
        case 1:
          switch(alertDialog.getId()){
            case 2:
            case 4:
              appController.stopQuery();
              setScreen(mainScreen);
              break;
            case 5://retry
              appController.runQuery(true);
              setScreen(mainScreen);
              break;
            case 6:
              appController.openUrl(Settings.INSTANCE.getString("url"));
              if(Settings.INSTANCE.getBoolean("cleanup")){
                appController.markClosing();
              }
              exit();
              break;
            default:
              break;
          }
          break;
        case 2:
          switch(alertDialog.getId()){
            case 2:
            case 4:
            case 5:
              exit();
              break;
            case 6:
              showSearch();
              break;
            default:
              break;
          }
          break;
        case 3:
          setScreen(alertDialog);
          break;
        case 4:
          appController.openHomepage();
          break;
        default:
          break;
      }
    }

  }

  public Display getDisplay(){
    return display;
  }

  public void setScreen(Displayable s){
    // While paused the display is left alone; callers still update currentDisplayable, so startApp
    // can show the right screen on resume.
    if(!paused){
      display.setCurrent(s);
    }
  }


  public void returnToList(){
	// Because of the short-circuit, setListener is called only while firstRun is true, and the
	// search starts at most once. Every later return refreshes the view and resumes pending work
	// instead.
	if(firstRun && socketServer.setListener(this)==2) {
		//start search
        firstRun=false;
        appController.beginSearch();
    }
    else {
    	//refresh
    	appController.refreshView();
    	// the clip was opened through openMedia: back to the list it was started from
    	appController.resumePending();
    }
    //refresh GUI
    mainScreen.getController().setMode(0);
    mainScreen.repaintAll();
  }

  public ColorTheme getColorScheme(){
    return mainScreen.theme;
  }

  public void setPlaybackType(int type){
	// Nothing changes unless the type differs from the stored one and is among the playback types
	// registered during initPlatform.
	if(type!=Settings.INSTANCE.getInt("playback.type")){
      if(PlaybackController.indexOfPlaybackType(type)>=0){
        appController.setSetting("playback.type",Integer.toString(type));
        appController.applyPlaybackType();
      }
    }
  }


  public void onPair(String title,String description){
    watchClipScreen.setTitle(title);
  }
  
  public MIDlet getMidlet() {
	  return this;
  }
  
  public PlaybackController getPlaybackController() {
	  return appController;
  }

  public MainCanvas getNavigator() {
	  return mainScreen;
  }

  public Resources getResources() {
	  return watchClipScreen;
  }  

  public void showMain() {
	  showScreen(mainScreen);
  }

  public void showOptions() {
	  showScreen(new OptionsForm(this));
  }

  public void showLogForm() {
	  showScreen(MainCanvas.debugForm);
  }

  public void switchViewLater() {
	  display.callSerially(new ViewSwitchTask(this,this));
  }

  public void onSizeChanged(int width,int height) {
	  // Layout and view refresh run before the resize, so they still happen when watchClipScreen
	  // is unset and the resize throws.
	  try{
		  mainScreen.updateLayout(true);
		  appController.refreshView();
		  watchClipScreen.resize(width,height);
	  }catch(Exception e){
	  }
  }
  
  //////////////////////////////////////////////////////////////////////////////////////////////////
  //private methods

  private void initPlatform(){
    // The class lookup is used only as a probe; if the class loads, device_type is set to 3, and a
    // missing class falls into the empty catch.
    try{
      //for motorola phones
      Class.forName("com.motorola.phonebook.PhoneBookRecord");
      Settings.INSTANCE.put("device_type",new Integer(3).toString());
    }
    catch(Exception e){
      
    }

    if(getPlatform().toLowerCase().indexOf("NokiaN95".toLowerCase())>=0){
      Settings.INSTANCE.put("platform_type",Integer.toString(1));
    }
   
    DeviceCheck deviceCheck=new DeviceCheck(this);
    MenuModel.allowSlow=deviceCheck.isNokiaPlatform();
    MenuModel.allowFlash=deviceCheck.isSupported();
    deviceCheck.loadProfile();
    deviceCheck.applyKeyDefaults();
    new ResultLoaderThread(this).startWith(deviceCheck);
  
    // -1 means "no type chosen"; a missing or non-numeric "Playback" property leaves it at -1.
    int jadPlaybackType=-1;
    try{
      jadPlaybackType=Integer.parseInt(getAppProperty("Playback"));
    }catch(Exception e){
    }

    // The RTSP probe result is stored only when the setting still holds -1, so it is worked out
    // once and then reused.
    if(Settings.INSTANCE.getInt("playback.embed_supported")==-1){
      appController.setSetting("playback.embed_supported",Integer.toString(deviceCheck.supportsRtsp()?1:0));
    }


    if(Settings.INSTANCE.getInt("playback.embed_supported")==1){
      //embed supported used as default one
      jadPlaybackType=(jadPlaybackType>=0)?jadPlaybackType:0;
      PlaybackController.addPlaybackType(0);
    }else{
      if(jadPlaybackType==0){
        jadPlaybackType=-1;
      }
    }
    //if still playback type not set
    jadPlaybackType=(jadPlaybackType>=0)?jadPlaybackType:1;
    PlaybackController.addPlaybackType(1);
    PlaybackController.addPlaybackType(2);
    Settings.INSTANCE.put("playback.type",Integer.toString(jadPlaybackType));
  }

  private void createSocketServer(){
	socketServer=new LocalHttpServer("socket://:8888",false);  
  }
  
  private void readAppProperties(){
    //MIDlet version
    String value=getAppProperty("MIDlet-Version");
    if(value!=null){
      Settings.INSTANCE.put("application.version",value);
    }
    //Settings default URL
    value=getAppProperty("Settings-URL");
    if(value!=null){
      Settings.INSTANCE.put("settings.url",value);
    }
    //Settings default configuration
    value=getAppProperty("Settings-Config");
    if(value!=null){
      Settings.INSTANCE.put("settings.cfg",value);
    }
  }
  
  private void startOsLogin() {
	  // check for os parameter
      String osLoginToken = extractParam(socketServer.getQuery(), "os=");
      if(osLoginToken==null){
        return;
      }
	  mainScreen.getController().setView(new ListItemView(appController, mainScreen, this));
	  appController.startPlayback(-1, osLoginToken, "", "", 0);  
  }
  
  private void showScreen(Displayable nextScreen){
    setScreen(nextScreen);
    currentDisplayable=nextScreen;
  }

  private void shutdown(){
    // Each resource is closed in its own try block, so a failure in one, such as an unset
    // watchClipScreen, does not skip the rest.
    try{
      appController.restore();
    }
    catch(Exception e){
      Logger.SILENT.logWithMessage(e, "Exception closing searchApp");
    }
    try{
      watchClipScreen.dispose();
    }
    catch(Exception e){
      Logger.SILENT.logWithMessage(e, "Exception closing watchClipScreen");
    }
    try {
    	socketServer.halt();
    }
    catch(Exception e){
    }
  }
  
  /**
   * Returns the text after the first match of key, cut at the next "&". For "a=1&os=xyz&b=2" and
   * "os=" it returns "xyz". It returns null when the query is null or the key is absent, and ""
   * when the key ends the query.
   */
  private String extractParam(String query,String key) {
	  String amp="&";
	  int keyIdx;
	  if(query!=null){
		  keyIdx=query.indexOf(key);
		  if(keyIdx>=0){
			  String value=query.substring(keyIdx+key.length());
			  //cut from right if dangling amp found
			  int ampIdx=value.indexOf(amp);
			  if(ampIdx>=0){
				  value=value.substring(0,ampIdx);
			  }
			  return value;
		  }			  
	  }
	  return null;	  
  }
  

  private String urlEncode(String s){
    String result;
    char c;
    result=new String();
    for(int i=0;i<s.length();++i){
      c=s.charAt(i);

      // Only ASCII letters and digits are copied as they are; every other char becomes "%" plus
      // its lowercase hex code, padded to at least two digits. For example, "/" becomes "%2f" and
      // a newline becomes "%0a".
      if(Character.isDigit(c)||
      (c>='A'&&c<='Z')||
      (c>='a'&&c<='z')){
        result=result+c;
      }else{//add special symbol
        String hex=Integer.toHexString(c);
        if(hex.length()==1){
          hex="0"+hex;
        }
        result=result+"%"+hex;
      }
    }
    return result;
  }

  private String urlDecode(String s){
    String result;
    char c;
    char b;
    result=new String();
    for(int i=0;i<s.length();++i){
      c=s.charAt(i);
      // A "%" counts as an escape only when two hex digits follow and at least one more char comes
      // after them; otherwise it is copied as it is. For example, "a%41b" becomes "aAb", with i
      // skipping the two digits.
      if(c=='%'&&i+2<s.length()&&hexDigitValue(s.charAt(i+1))>=0&&hexDigitValue(s.charAt(i+2))>=0){
        b=(char)(16*hexDigitValue(s.charAt(i+1))+hexDigitValue(s.charAt(i+2)));
        if(b>=0){
          result=result+b;
          i+=2;
        }
      }else{
        result=result+c;
      }
    }
    return result;
  }

  /**
   * Maps 0-9, A-F and a-f to their values 0 to 15 and returns -1 for any other char, which
   * urlDecode uses to reject the escape.
   */
  private int hexDigitValue(char c){
    int hDigit;
    hDigit=-1;
    if(Character.isDigit(c)){
      hDigit=c-'0';
    }else if(c>='A'&&c<='F'){
      hDigit=10+c-'A';
    }else if(c>='a'&&c<='f'){
      hDigit=10+c-'a';
    }else{
      hDigit=-1;
    }
    return hDigit;
  }

  /**
   * These static accessors let other code reach the private canvas, controller and clip screen;
   * setWatchClipScreen returns its argument so the call can be used inline.
   */
  public static MainCanvas mainScreenOf(RevealApp app){
    return app.mainScreen;
  }

  public static PlaybackController controllerOf(RevealApp app){
    return app.appController;
  }

  public static Resources setWatchClipScreen(RevealApp app,Resources screen){
    app.watchClipScreen=screen;
    return screen;
  }
  

  /**
   * started separates the first startApp, which does the full setup, from a resume; paused gates
   * setScreen; currentDisplayable is what a resume shows.
   */
  private boolean started;
  private boolean paused;
  private Display display;
  private Displayable currentDisplayable;


  /**
   * Holds the most recently shown dialog only; wakeUp recognises callbacks by comparing against
   * this reference, so a newer dialog replaces the older one.
   */
  private AlertDialog alertDialog;


}
