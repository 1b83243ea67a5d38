/*
 * Checks high score name entry after level 2 is finished, with names typed by multi-tap digit
 * keys, and the rank rules of insertHighScore. The class boots to the main menu once. The first
 * test works through the UI and the second calls insertHighScore directly on level 0's table.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class NameEntryTest {

   @BeforeClass
   public static void boot() {
      Emulator.toMainMenu();
   }

   @Test
   public void multiTapNameShowsInTheTableOfTheLevelPlayed() {
      GameEngine.levelLocked[2] = false;
      Emulator.completeLevel(2);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(16, GameEngine.state);
      // The buffer starts as ACE, and the first key press replaces it rather than appending,
      // giving A.
      assertEquals("ACE", GameEngine.nameBuffer.toString());
      Emulator.tap(Canvas.KEY_NUM2);
      assertEquals("A", GameEngine.nameBuffer.toString());
      // A second tap of 2 cycles A to B. Key 3 then keeps B and starts D; held for three frames,
      // it still counts as one tap.
      Emulator.tap(Canvas.KEY_NUM2);
      // A key held over frames types once.
      Emulator.hold(Canvas.KEY_NUM3, 3);
      assertEquals("BD", GameEngine.nameBuffer.toString());
      // The right soft key deletes the last letter.
      Emulator.tap(Emulator.RIGHT_SOFT);
      assertEquals("B", GameEngine.nameBuffer.toString());
      // Two taps on 6 add N after B.
      Emulator.tap(Canvas.KEY_NUM6);
      Emulator.tap(Canvas.KEY_NUM6);
      // The left soft key stores the name and opens the high score table of the level played,
      // selection 2.
      Emulator.tap(Emulator.LEFT_SOFT);
      assertEquals(15, GameEngine.state);
      assertEquals(2, GameEngine.selection);
      // The name and score are read at the rank where insertHighScore placed them.
      int rank = GameEngine.newScoreRank;
      assertEquals("BN", GameEngine.highScoreNames[2][rank]);
      assertEquals(GameEngine.score, GameEngine.highScores[2][rank]);
      // Back is ignored here; left and right browse the tables.
      Emulator.tap(Emulator.RIGHT_SOFT);
      assertEquals(15, GameEngine.state);
      Emulator.tapAction(Canvas.RIGHT);
      assertEquals(3, GameEngine.selection);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(4, GameEngine.state);
   }

   @Test
   public void aNewScoreGoesAboveAnEqualOneAndALowOneGetsNoPlace() {
      // With 1000, 800, 600, 400 in the table, a new 800 ranks 1, above the equal score, which
      // moves to rank 2. 600 moves to 3 and 400 drops off.
      GameEngine.currentLevel = 0;
      GameEngine.highScores[0] = new short[] {1000, 800, 600, 400};
      GameEngine.score = 800;
      assertTrue(GameEngine.insertHighScore());
      assertEquals(1, GameEngine.newScoreRank);
      assertEquals(600, GameEngine.highScores[0][3]);
      assertEquals(800, GameEngine.highScores[0][2]);
      // 100 is below all four entries, so it gets no place and the call returns false.
      GameEngine.score = 100;
      assertFalse(GameEngine.insertHighScore());
   }
}
