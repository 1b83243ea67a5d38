/*
 * Starts the game once: startApp builds the Screen canvas, shows it and runs its frame loop on a
 * new thread. Later calls find Screen.canvas set and return. Leaving the game saves it.
 */
package MILE;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

   /**
    * Screen.run calls exit on this instance when its loop ends.
    */
   static GameMIDlet midlet;

   public GameMIDlet() {
      midlet = this;
   }

   protected void startApp() {
      if (Screen.canvas != null)
         return;
      Screen screen = new Screen();
      Display.getDisplay(this).setCurrent(screen);
      new Thread(screen).start();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      Screen.saveGame();
   }

   final void exit() {
      destroyApp(true);
      notifyDestroyed();
   }
}
