/*
 * Stand-in for the handset's media engine (JSR-135 VideoControl). MicroEmulator 2.0.4's jar has no
 * VideoControl; the MIDlet's embedded player asks its Player for one to draw the clip on the
 * canvas. Only the members the MIDlet calls. Test class path and compile class path only: never
 * part of the MIDlet's classes.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);
}
