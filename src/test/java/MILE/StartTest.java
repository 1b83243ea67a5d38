/*
 * Tests the language picker shown at start: LEFT and RIGHT move over the flags and wrap, and FIRE
 * fixes the language and loads its strings. The second test replaces ItemList.languages with four
 * entries and puts the two-entry array back at the end so later tests see it.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {

   @Test
   public void pickerMovesOverTwoFlagsAndFixesTheLanguage() {
      Emulator.start();
      Emulator.frames(10);
      assertEquals(0, GameEngine.state);
      assertEquals(2, GameEngine.optionCount);
      // With two flags, RIGHT goes from 0 to 1 and then wraps to 0.
      Emulator.tapAction(Canvas.RIGHT);
      assertEquals(1, GameEngine.selection);
      Emulator.tapAction(Canvas.RIGHT);
      assertEquals(0, GameEngine.selection);
      // LEFT from 0 wraps to 1, so FIRE picks language 1, and list 9 then begins with Spielen.
      Emulator.tapAction(Canvas.LEFT);
      Emulator.frames(10);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(2, GameEngine.state);
      assertEquals(1, ItemList.language);
      assertEquals("Spielen", ItemList.lists[9][0]);
   }

   @Test
   public void leftAndRightStayOnTheFlagsOfAShortLastRow() {
      ItemList.languages = new byte[] {0, 1, 0, 1};
      Emulator.start();
      Emulator.frames(10);
      // DOWN from flag 0 lands on flag 3, so a row holds three flags; flag 3 is alone on the last
      // row, so LEFT and RIGHT leave it there.
      Emulator.tapAction(Canvas.DOWN);
      assertEquals(3, GameEngine.selection);
      Emulator.tapAction(Canvas.LEFT);
      assertEquals(3, GameEngine.selection);
      Emulator.tapAction(Canvas.RIGHT);
      assertEquals(3, GameEngine.selection);
      Emulator.tapAction(Canvas.FIRE);
      // Flag 3 gives language 1 through languages[3].
      assertEquals(1, ItemList.language);
      ItemList.languages = new byte[] {0, 1};
   }
}
