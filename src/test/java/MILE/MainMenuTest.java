/*
 * Opens every main menu row in turn by pressing DOWN row times from the top and then FIRE. It
 * checks the page state each row opens and backs out with the right soft key.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class MainMenuTest {

   @Test
   public void eachRowOpensItsPage() {
      Emulator.toMainMenu();
      // Play, High scores, Help, Options, Exit
      int[] targets = {18, 15, 5, 11, 9};
      for (int row = 0; row < targets.length; row++) {
         // Each pass relies on the right soft key returning to state 4 with the selection back on
         // row 0; otherwise the DOWN count would land on the wrong row.
         assertEquals(4, GameEngine.state);
         for (int i = 0; i < row; i++)
            Emulator.tapAction(Canvas.DOWN);
         assertEquals(row, GameEngine.selection);
         Emulator.tapAction(Canvas.FIRE);
         assertEquals(targets[row], GameEngine.state);
         Emulator.tap(Emulator.RIGHT_SOFT);
      }
      // Up from the first row wraps to Exit, and the left soft key chooses too.
      Emulator.tapAction(Canvas.UP);
      assertEquals(4, GameEngine.selection);
      Emulator.tap(Emulator.LEFT_SOFT);
      assertEquals(9, GameEngine.state);
   }
}
