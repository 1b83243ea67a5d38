/*
 * Starts the game, takes the language pick with FIRE and waits out two timed screens into the
 * sound menu. There, choosing the second row turns music on and opens the main menu.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class SplashTest {

   @Test
   public void splashAndLogoTimeOutIntoTheSoundMenu() {
      Emulator.start();
      Emulator.tapAction(Canvas.FIRE);
      Emulator.frames(38);
      assertEquals(2, GameEngine.state);
      assertTrue(Emulator.until(1, 3));
      Emulator.frames(38);
      assertEquals(1, GameEngine.state);
      assertTrue(Emulator.until(3, 3));
      // The first run keeps music off, above music on.
      assertEquals(0, GameEngine.selection);
      Emulator.tapAction(Canvas.DOWN);
      assertEquals(1, GameEngine.selection);
      // Row 1 turns music on and goes to the main menu, state 4.
      Emulator.tapAction(Canvas.FIRE);
      assertTrue(Screen.musicOn);
      assertEquals(4, GameEngine.state);
   }
}
