/*
 * Drives the main menu to Exit and confirms it, then runs the save step and a fresh start. It
 * checks that unlocked levels, the player name, high scores and control mode survive the restart.
 * Those values are set on GameEngine before exiting, so the save holds something other than the
 * first-run defaults.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ExitTest {

   @Test
   public void exitEndsTheGameAndTheSaveIsReadAtTheNextStart() {
      Emulator.toMainMenu();
      GameEngine.levelLocked[1] = false;
      GameEngine.playerName = "BOB";
      GameEngine.highScores[2][0] = 4321;
      GameEngine.controlMode = 1;
      Emulator.tapAction(Canvas.UP);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(9, GameEngine.state);
      // The first option on the Exit page returns to the main menu, state 4, instead of quitting.
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(4, GameEngine.state);
      Emulator.tap(Emulator.RIGHT_SOFT);
      // Quitting takes the second option, reached with DOWN, and must set both request flags
      // together.
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      assertTrue(Screen.quitRequested && Screen.exitRequested);
      // What the MIDlet's destroyApp does, then the next start
      Screen.saveGame();
      // Cleared so the next start does not carry over this run's exit request.
      Screen.quitRequested = false;
      Emulator.start();
      // Each value differs from a first-run default (Options reset shows level 1 locked and other
      // high scores), so passing means it was read back from the save.
      assertFalse(GameEngine.levelLocked[1]);
      assertEquals("BOB", GameEngine.playerName);
      assertEquals(4321, GameEngine.highScores[2][0]);
      assertEquals(1, GameEngine.controlMode);
   }
}
