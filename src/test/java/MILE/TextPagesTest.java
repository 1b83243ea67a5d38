/*
 * Checks the help and about pages and ItemList.addItem, which wraps source text into the lines of
 * list 10. Pages show 8 lines, so optionCount is the index of the last page. The class boots to
 * the main menu once, and the tests reach each page through the menus.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextPagesTest {

   /**
    * Measures each line of list 10 in the text font through Screen.text and fails, with the line
    * as message, if it is wider than panel 0. For the page count, 17 lines give (17 + 7) / 8 - 1 =
    * 2, that is pages 0 to 2.
    */
   static void assertWrappedToPanel() {
      int width = Resources.panels[0][2] - Resources.panels[0][0];
      for (int i = 0; i < ItemList.lists[10].length; i++) {
         Screen.text.setLength(0);
         Screen.text.append(ItemList.lists[10][i]);
         assertTrue(ItemList.lists[10][i], Screen.stringWidth(GameEngine.textFont) <= width);
      }
      assertEquals((ItemList.lists[10].length + 7) / 8 - 1, GameEngine.optionCount);
   }

   @BeforeClass
   public static void boot() {
      Emulator.toMainMenu();
   }

   @Test
   public void helpAndAboutPageWithinTheirPanel() {
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(5, GameEngine.state);
      assertWrappedToPanel();
      assertTrue(GameEngine.optionCount > 0);
      // LEFT on page 0 stays at 0 and RIGHT stops at the last page, so optionCount + 1 presses end
      // on optionCount.
      Emulator.tapAction(Canvas.LEFT);
      assertEquals(0, GameEngine.selection);
      for (int i = 0; i <= GameEngine.optionCount; i++)
         Emulator.tapAction(Canvas.RIGHT);
      assertEquals(GameEngine.optionCount, GameEngine.selection);
      Emulator.tap(Emulator.RIGHT_SOFT);
      assertEquals(4, GameEngine.state);
      // UP twice from row 0 reaches Options; inside it, UP from the first row wraps to the last,
      // which opens the about page, state 6.
      Emulator.tapAction(Canvas.UP);
      Emulator.tapAction(Canvas.UP);
      Emulator.tapAction(Canvas.FIRE);
      Emulator.tapAction(Canvas.UP);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(6, GameEngine.state);
      assertEquals("Version 1.0.2", ItemList.lists[10][0]);
      assertWrappedToPanel();
      Emulator.tap(Emulator.RIGHT_SOFT);
      assertEquals(11, GameEngine.state);
   }

   @Test
   public void wrappingKeepsWordsBoundsLinesAndAppends() {
      ItemList.lists[2] = new String[] {"aaa bbb ccc ddd", "x"};
      // "aaa bbb" fits 48 px of the text font; one more word does not.
      ItemList.addItem(GameEngine.textFont, 2, 0, 10, 48, 9999, 23, true, false);
      assertEquals("aaa bbb", ItemList.lists[10][0]);
      assertEquals("ccc ddd", ItemList.lists[10][1]);
      // This call adds item 1 after the two lines already there, making three.
      ItemList.addItem(GameEngine.textFont, 2, 1, 10, 48, 9999, 3, true, true);
      assertEquals(3, ItemList.lists[10].length);
      // With 5 px and 2 as the bound, the long first word is cut to fit, and list 10 is replaced
      // by the single line aa.
      ItemList.addItem(GameEngine.textFont, 2, 0, 10, 5, 2, 23, false, false);
      assertEquals(1, ItemList.lists[10].length);
      assertEquals("aa", ItemList.lists[10][0]);
   }
}
