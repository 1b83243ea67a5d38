/*
 * Checks the results sequence after a ride: the completed page with its bonus steps and total, the
 * time-up case, and the last level completing the game. Each test begins from the main menu. Page
 * text is compared through list 10, which holds the wrapped lines on show.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class ResultsTest {

   @Before
   public void toMainMenu() {
      Emulator.backToMainMenu();
   }

   @Test
   public void completingShowsTheBonusAndTotalAndUnlocksTheNextLevel() {
      Emulator.startLevel(0);
      Emulator.ride();
      Actor rider = GameEngine.player;
      Emulator.frames(1);
      assertEquals(3, GameEngine.resultType);
      // The completed text is list 36's first entry, wrapped into list 10.
      assertEquals(LevelSelectTest.joined(10), ItemList.lists[36][0]);
      Emulator.tapAction(Canvas.FIRE);
      // FIRE jumps to step 3, by which point the time bonus and item points are in score.
      assertEquals(3, GameEngine.stateCounter);
      // The time bonus is rounded down to whole hundreds. For example, timeRidden 320 leaves 180,
      // giving 100; with 4 coins and 2 stars the total is 100 + 40 + 100 = 240.
      assertEquals((500 - rider.timeRidden) / 100 * 100 + rider.coins * 10
                   + rider.stars * 50, GameEngine.score);
      // Step 3 lasts more than 14 frames and ends within 16.
      Emulator.frames(14);
      assertEquals(3, GameEngine.stateCounter);
      Emulator.frames(2);
      assertEquals(4, GameEngine.stateCounter);
      Emulator.tapAction(Canvas.FIRE);
      // FIRE on the last step opens state 19 and unlocks only the next level.
      assertEquals(19, GameEngine.state);
      assertFalse(GameEngine.levelLocked[1]);
      assertTrue(GameEngine.levelLocked[2]);
      assertEquals(ItemList.lists[47][0], ItemList.lists[10][0]);
   }

   @Test
   public void finishingPastTheTimeLimitIsTimeUp() {
      Emulator.startLevel(0);
      Emulator.frames(41);
      // With timeRidden at 490 before the ride runs, the finish is late: result type 2, list 49's
      // text, and FIRE goes straight to the main menu.
      GameEngine.player.timeRidden = 490;
      Emulator.ride();
      Emulator.frames(1);
      assertEquals(2, GameEngine.resultType);
      assertEquals(ItemList.lists[49][0], ItemList.lists[10][0]);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(4, GameEngine.state);
   }

   @Test
   public void theLastLevelCompletesTheGame() {
      GameEngine.levelLocked[3] = false;
      // completeLevel on the last level reaches state 19 with gameCompleted set and list 48's text
      // on the page.
      Emulator.completeLevel(3);
      assertEquals(19, GameEngine.state);
      assertTrue(GameEngine.gameCompleted);
      assertEquals(ItemList.lists[48][0], ItemList.lists[10][0]);
   }
}
