/*
 * Opens Options as the fourth main menu row and works through its rows: music on and off, control
 * mode between 0 and 1, and a reset that asks first. Before the reset, level locks and a high
 * score entry are changed. This shows that No keeps them and Yes restores the first-run values.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class OptionsTest {

   @Test
   public void rowsToggleMusicAndControlsAndResetRestoresTheFirstRun() {
      Emulator.toMainMenu();
      // The first run has music off, so FIRE on row 0 turns it on and a second FIRE turns it off
      // again.
      assertFalse(Screen.musicOn);
      for (int i = 0; i < 3; i++)
         Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(11, GameEngine.state);
      Emulator.tapAction(Canvas.FIRE);
      assertTrue(Screen.musicOn);
      Emulator.tapAction(Canvas.FIRE);
      assertFalse(Screen.musicOn);
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(1, GameEngine.controlMode);
      // Toggling keeps the selection on the row just chosen.
      assertEquals(1, GameEngine.selection);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(0, GameEngine.controlMode);
      // Reset, answered No, then Yes
      GameEngine.levelLocked[1] = false;
      GameEngine.highScores[0][0] = 5;
      GameEngine.highScoreNames[0][0] = "ZZZ";
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      // State 17 is the reset question, and FIRE on its first option returns to Options with
      // nothing changed.
      assertEquals(17, GameEngine.state);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(11, GameEngine.state);
      assertFalse(GameEngine.levelLocked[1]);
      // Back on Options the selection is on row 0, so two DOWNs reach reset again; DOWN inside the
      // question then picks the confirming option.
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(11, GameEngine.state);
      assertTrue(GameEngine.levelLocked[1]);
      // The confirmed reset locks level 1 again and puts 1000 and DON back at the top of table 0.
      assertEquals(1000, GameEngine.highScores[0][0]);
      assertEquals("DON", GameEngine.highScoreNames[0][0]);
      Emulator.tap(Emulator.RIGHT_SOFT);
      assertEquals(4, GameEngine.state);
   }
}
