/*
 * Pauses a ride after items have been taken, resumes it and checks where the rider comes back. It
 * then pauses again through hideNotify and leaves to the main menu.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class PauseTest {

   /**
    * Counts the nonzero cells of World.objects; taking an item zeroes its cell, so the count falls
    * as the ride goes on.
    */
   static int objectCount() {
      int count = 0;
      for (int i = 0; i < World.objects.length; i++)
         if (World.objects[i] != 0)
            count++;
      return count;
   }

   @Test
   public void pauseContinuesTheRideOrLeavesToTheMainMenu() {
      Emulator.toMainMenu();
      Emulator.startLevel(0);
      Emulator.frames(52);
      Actor rider = GameEngine.player;
      assertTrue(rider.itemCount > 0);
      int objects = objectCount();
      int x = rider.posX;
      int y = rider.posY;
      int time = rider.timeRidden;
      Emulator.tap(Emulator.RIGHT_SOFT);
      assertEquals(13, GameEngine.state);
      // Frames while paused must not move the ride on; resuming adds exactly one to timeRidden.
      Emulator.frames(10);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(7, GameEngine.state);
      assertEquals(time + 1, rider.timeRidden);
      assertEquals(x, rider.posX);
      // The rider comes back 3072 units, 12 px, higher than where it paused, with x unchanged.
      assertEquals(y - 3072, rider.posY);
      // Resuming puts the level's objects back.
      assertTrue(objectCount() > objects);
      // After hideNotify, the next frame shows the pause page; DOWN then FIRE takes its second
      // option, back to the main menu.
      Screen.canvas.hideNotify();
      Emulator.frames(1);
      assertEquals(13, GameEngine.state);
      Emulator.tapAction(Canvas.DOWN);
      Emulator.tapAction(Canvas.FIRE);
      assertEquals(4, GameEngine.state);
   }
}
