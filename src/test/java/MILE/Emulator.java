package MILE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game on MicroEmulator's headless device, built as org.microemu.app.Headless builds
 * it, with the RecordStore in memory. Frames are stepped by the test instead of the loop thread.
 */
final class Emulator {

   static boolean deviceReady = false;

   // The game as the MIDlet starts it: the canvas, init, then the saved game.
   static void start() {
      if (!deviceReady) {
         System.setProperty("java.awt.headless", "true");
         EmulatorContext context = new EmulatorContext() {
            DisplayComponent displayComponent = new NoUiDisplayComponent();
            InputMethod inputMethod = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
               return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
               return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
               return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
               return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
               return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
               return false;
            }
         };
         new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "132", "176"})),
                                        new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                                        J2SEDevice.class);
         deviceReady = true;
      }
      new Screen();
      GameEngine.init();
      Screen.loadGame();
   }

   static void frames(int count) {
      for (int i = 0; i < count; i++)
         Screen.frame();
   }

   // A short press and release, seen by the next frame
   static void tap(int keyCode) {
      Screen.canvas.keyPressed(keyCode);
      Screen.canvas.keyReleased(keyCode);
      Screen.frame();
   }

   static void tapAction(int gameAction) {
      tap(Screen.canvas.getKeyCode(gameAction));
   }

   static void hold(int keyCode, int frameCount) {
      Screen.canvas.keyPressed(keyCode);
      frames(frameCount);
      Screen.canvas.keyReleased(keyCode);
      Screen.frame();
   }

   // Runs frames until the state is reached, at most limit of them
   static boolean until(int state, int limit) {
      for (int i = 0; i < limit && GameEngine.state != state; i++)
         Screen.frame();
      return GameEngine.state == state;
   }

   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
   static final int FIRE = Canvas.FIRE;
}
