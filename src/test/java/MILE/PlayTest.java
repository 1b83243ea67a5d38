/*
 * Rides level 1 through the frame emulator, covering the countdown, steering by control mode, the
 * following view, item and power pickups, and hazards up to game over. A last test finishes every
 * level within its time limit. Positions carry 8 fraction bits, so >> 8 gives pixels. Each test
 * starts from the main menu with level 0 just started, and rider holds that test's player actor.
 */
package MILE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

public class PlayTest {

   /**
    * Set again by toLevelOne before every test.
    */
   static Actor rider;

   @Before
   public void toLevelOne() {
      Emulator.backToMainMenu();
      Emulator.startLevel(0);
      assertEquals(7, GameEngine.state);
      rider = GameEngine.player;
   }

   @Test
   public void countdownThenTheRideTurnsTakesItemsAndFinishes() {
      int startY = rider.posY;
      int viewY = Screen.viewY;
      // For the first 38 countdown frames the rider stays put at speed 0 while the view pans.
      Emulator.frames(38);
      assertEquals(startY, rider.posY);
      assertEquals(0, rider.speed);
      assertTrue(Screen.viewY > viewY);
      // Two frames later, at frame 40, the ride starts at speed 3072.
      Emulator.frames(2);
      assertEquals(3072, rider.speed);
      boolean turnedRight = false;
      boolean turnedLeft = false;
      // At most 300 frames; the loop stops once the finish moves the state away from 7.
      for (int i = 0; i < 300 && GameEngine.state == 7; i++) {
         Emulator.frames(1);
         turnedRight |= rider.direction == 1;
         turnedLeft |= rider.direction == 3;
         // The view centres on a point 58 px ahead of the rider.
         if (GameEngine.state == 7) {
            // 66 and 88 lead from the view's corner to its centre. For example, a rider at x 100
            // px with stepX 1 centres on 158, which gives viewX 92.
            assertEquals((rider.posX >> 8) + Actor.stepX[rider.direction] * 58, Screen.viewX + 66);
            assertEquals((rider.posY >> 8) + Actor.stepY[rider.direction] * 58, Screen.viewY + 88);
         }
      }
      assertTrue(turnedRight && turnedLeft);
      assertTrue(rider.itemCount > 0);
      assertTrue(GameEngine.popupIndex > 0);
      assertEquals(rider.itemCount, rider.coins + rider.stars);
      assertEquals(3, rider.lives);
      // The finish keeps all three lives and goes to the results state, 14.
      assertEquals(14, GameEngine.state);
   }

   @Test
   public void steeringFollowsTheControlModeAndStopsAtWalls() {
      // The ride starts at frame 40, and with controlMode 0 the keys act in screen directions.
      Emulator.frames(40);
      GameEngine.controlMode = 0;
      // Holding 0x4 moves the rider left until the wall stops it at x 56.
      Screen.keys = 0x4;
      Emulator.frames(6);
      assertEquals(56, rider.posX >> 8);
      // 0x8 is held for four frames, then the keys are released until the rider's direction is 1.
      Screen.keys = 0x8;
      Emulator.frames(4);
      Screen.keys = 0;
      while (rider.direction != 1)
         Emulator.frames(1);
      int y = rider.posY;
      // Riding right, the screen's left does nothing and its up steers up.
      Screen.keys = 0x4;
      Emulator.frames(1);
      assertEquals(y, rider.posY);
      Screen.keys = 0x1;
      Emulator.frames(1);
      // Up moves the rider 4 px per frame, 4 << 8 units.
      assertEquals(y - (4 << 8), rider.posY);
      // By the rider, left is up.
      GameEngine.controlMode = 1;
      // In mode 1, 0x4 is up while riding right, adding another 4 px; 0x8 reverses it.
      Screen.keys = 0x4;
      Emulator.frames(1);
      assertEquals(y - (8 << 8), rider.posY);
      Screen.keys = 0x8;
      Emulator.frames(1);
      assertEquals(y - (4 << 8), rider.posY);
      Screen.keys = 0;
      GameEngine.controlMode = 0;
      // Keys and mode are reset, so the run to the finish is not steered.
      Emulator.ride();
   }

   @Test
   public void powersShieldOneHitThenHazardsCostLivesUntilGameOver() {
      // 41 frames is one frame past the start, and speed 0 keeps the rider on one cell, so objects
      // placed there are hit on the next frame.
      Emulator.frames(41);
      rider.speed = 0;
      int cell = World.cellAt(rider.posX >> 8, rider.posY >> 8);
      // Object 29 gives powerup 1, sets both shield flags, adds one popup and clears the cell.
      World.objects[cell] = 29;
      int popups = GameEngine.popupIndex;
      Emulator.frames(1);
      assertEquals(1, rider.powerup);
      assertTrue(World.shieldOn && World.powerFlags[1]);
      assertEquals(popups + 1, GameEngine.popupIndex);
      assertEquals(0, World.objects[cell]);
      // Object 24 is taken by the shield: the flags clear, powerup becomes -9, lives stay at 3 and
      // the rider turns invulnerable.
      World.objects[cell] = 24;
      Emulator.frames(1);
      assertFalse(World.shieldOn || World.powerFlags[1]);
      assertEquals(-9, rider.powerup);
      assertEquals(3, rider.lives);
      assertTrue(rider.invulnerable);
      // Standing on the hazard, the next hit comes when the 2 s of blinking end.
      Emulator.frames(19);
      assertEquals(3, rider.lives);
      Emulator.frames(1);
      assertEquals(2, rider.lives);
      // Two more 20-frame cycles take the last two lives, ending as result type 1.
      Emulator.frames(40);
      assertEquals(0, rider.lives);
      assertTrue(rider.finished);
      assertEquals(14, GameEngine.state);
      assertEquals(1, GameEngine.resultType);
      // One frame passes before FIRE is accepted on the results page.
      Emulator.frames(1);
      Emulator.tapAction(javax.microedition.lcdui.Canvas.FIRE);
      assertEquals(4, GameEngine.state);
   }

   @Test
   public void everyLevelLoadsAndCanBeFinishedInTime() {
      // All four levels are unlocked first.
      GameEngine.levelLocked = new boolean[] {false, false, false, false};
      for (int level = 0; level < 4; level++) {
         // Level 0 was already started by toLevelOne.
         if (level > 0)
            Emulator.startLevel(level);
         Emulator.ride();
         assertEquals(14, GameEngine.state);
         assertEquals("level " + level, 3, GameEngine.resultType);
         // Each level must finish with more than 200 of its time limit unused.
         assertTrue(GameEngine.timeLimits[level] - rider.timeRidden > 200);
         // Returns to the main menu state before the next level is started.
         GameEngine.setState(4);
      }
   }
}
