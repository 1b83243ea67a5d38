/*
 * Drives the game in tests on a headless MicroEmulator device, with no loop thread. start sets the
 * device up once per JVM, then builds the Screen and loads the save as startApp and run would.
 * Helpers step Screen.frame directly and feed keys through keyPressed and keyReleased, or write
 * Screen.keys. The navigation helpers chain taps that rely on GameEngine's menu order and state
 * numbers, so they assume the game sits where the previous helper left it. ride steers the rider
 * through a level on its own.
 */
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

   /**
    * Set after the first setup. Later calls to start reuse the device.
    */
   static boolean deviceReady = false;

   // The game as the MIDlet starts it: the canvas, init, then the saved game.
   static void start() {
      if (!deviceReady) {
         // Headless AWT, so no window opens.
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

            // Resources come from the test classpath.
            public InputStream getResourceAsStream(String name) {
               return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
               return false;
            }
         };
         // --rms memory keeps the record store in memory, so every JVM starts without a save. The
         // 132 x 176 device matches viewWidth and viewHeight.
         String[] arguments = {"--rms", "memory", "--resizableDevice", "132", "176"};
         new Common(context).initParams(new ArrayList(Arrays.asList(arguments)),
                                        new DeviceEntry("Default device", null,
                                                        "org/microemu/device/default/device.xml",
                                                        true, false),
                                        J2SEDevice.class);
         deviceReady = true;
      }
      // Sets Screen.canvas and Screen.graphics. No thread runs, and the test calls Screen.frame
      // itself.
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
      // Press and release both land before the frame, so it sees the key once and then clears it.
      Screen.canvas.keyReleased(keyCode);
      Screen.frame();
   }

   static void tapAction(int gameAction) {
      // getKeyCode gives the device code for the action, which keyBit maps back to the action's
      // bit.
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
      // Returns false when the limit ran out first.
      return GameEngine.state == state;
   }

   // From the start to the main menu: English, the logo skipped, music off
   static void toMainMenu() {
      start();
      tapAction(Canvas.FIRE);
      until(1, 100);
      tapAction(Canvas.FIRE);
      tapAction(Canvas.FIRE);
   }

   // Back to the main menu, started once a test class
   static void backToMainMenu() {
      // At state -1 it runs the whole start. Otherwise setState(4) jumps straight to the menu.
      if (GameEngine.state == -1)
         toMainMenu();
      else
         GameEngine.setState(4);
   }

   // Plays the level to the end, through the results, to the unlock message
   static void completeLevel(int level) {
      startLevel(level);
      ride();
      frames(1);
      tapAction(Canvas.FIRE);
      frames(16);
      tapAction(Canvas.FIRE);
   }

   // From the main menu through Play and the unlock message to the level, counted from 0
   static void startLevel(int level) {
      tapAction(Canvas.FIRE);
      tapAction(Canvas.FIRE);
      for (int i = 0; i < level; i++)
         tapAction(Canvas.RIGHT);
      tapAction(Canvas.FIRE);
   }

   /**
    * Rides until the level ends, steering as a player would: when a hazard or a wall stands in
    * the lane ahead, to the nearest lane beside it that is clear.
    */
   static void ride() {
      int target = -1;
      int lastDirection = 0;
      // Keeps going while the state is 7, for at most 3000 frames.
      for (int i = 0; i < 3000 && GameEngine.state == 7; i++) {
         Actor rider = GameEngine.player;
         int x = rider.posX >> 8;
         int y = rider.posY >> 8;
         int dx = Actor.stepX[rider.direction];
         int dy = Actor.stepY[rider.direction];
         // A turn clears the target, because lanes are measured across the old direction.
         if (rider.direction != lastDirection)
            target = -1;
         lastDirection = rider.direction;
         // Does not steer while the countdown runs.
         if (GameEngine.countdown <= 0 && target < 0 && danger(x, y, dx, dy)) {
            int[] offsets = {16, -16, 32, -32};
            for (int o = 0; o < offsets.length && target < 0; o++) {
               // dy * dy is 1 when riding up or down, so the offsets shift x; dx * dx does the
               // same for y. Riding up at x 40 tries lanes 56, 24, 72 and 8.
               int laneX = x + dy * dy * offsets[o];
               int laneY = y + dx * dx * offsets[o];
               if (!Actor.isWall(laneX, laneY) && !danger(laneX, laneY, dx, dy))
                  target = ((dy != 0 ? laneX : laneY) >> 4) * 16 + 8;
            }
         }
         int position = dy != 0 ? x : y;
         // Within 2 px counts as reached.
         if (target >= 0 && Math.abs(position - target) < 3)
            target = -1;
         // Written directly, bypassing keyPressed, with releasedKeys left at 0. The held bits last
         // until this line runs again.
         Screen.keys = 0;
         if (target >= 0)
            Screen.keys = dy != 0 ? (target > position ? 0x8 : 0x4)
                                  : (target > position ? 0x2 : 0x1);
         Screen.frame();
      }
   }

   static boolean danger(int x, int y, int dx, int dy) {
      for (int k = 1; k <= 3; k++) {
         // Checks 1, 2 and 3 cells ahead of the centre.
         int cell = World.cellAt(x + dx * 16 * k, y + dy * 16 * k);
         // The map edge ends the search with no danger.
         if (cell < 0)
            return false;
         if (World.tiles[cell] == 11)
            return k == 1;
         if (World.objects[cell] == 24)
            return true;
      }
      return false;
   }

   /**
    * Device codes that keyBit maps to the left and right soft key bits.
    */
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;
}
