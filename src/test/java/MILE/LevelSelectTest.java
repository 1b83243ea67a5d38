/*
 * Opens the level picker from the main menu and checks its page text and navigation while level 1
 * is open and level 2 locked. Choosing the locked level leaves the picker in place, and choosing
 * the open one starts play at level index 0.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class LevelSelectTest {

   /**
    * Rejoins every line of one ItemList list with single spaces, so wrapped page lines can be
    * compared with the source text; an empty list fails at index 0.
    */
   static String joined(int list) {
      StringBuffer text = new StringBuffer(ItemList.lists[list][0]);
      for (int i = 1; i < ItemList.lists[list].length; i++)
         text.append(' ').append(ItemList.lists[list][i]);
      return text.toString();
   }

   @Test
   public void lockedLevelsDoNotStartAndOpenOnesDo() {
      Emulator.toMainMenu();
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(18, GameEngine.state);
      // One level open; level 1 open, level 2 locked
      assertEquals(ItemList.lists[19][0], joined(10));
      assertEquals(ItemList.lists[19][4], joined(11));
      assertEquals(ItemList.lists[19][7], joined(12));
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(12, GameEngine.state);
      // LEFT from the first entry wraps to the last, index 3.
      Emulator.tapAction(Canvas.LEFT);
      assertEquals(3, GameEngine.selection);
      Emulator.frames(8);
      Emulator.tapAction(Canvas.RIGHT);
      Emulator.tapAction(Canvas.RIGHT);
      // Two RIGHTs go from 3 to 0 and then to 1, the locked level 2, so FIRE keeps state 12.
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(12, GameEngine.state);
      assertEquals(1, GameEngine.selection);
      Emulator.tapAction(Canvas.LEFT);
      // Back at 0, FIRE starts the open first level: state 7 with currentLevel 0.
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(7, GameEngine.state);
      assertEquals(0, GameEngine.currentLevel);
   }
}
