/*
 * Keeps the rider's state in 8.8 fixed point and moves it once a tick. update rides along the
 * direction, stops short of walls, applies the cell it reaches, and then moves the camera ahead of
 * the rider. blocked and isWall test a 12 x 12 box against World's tile layer. reset reads
 * World.startX and World.startY, so a map must be read before a run starts. draw reads the
 * Resources.frames cut chosen by setFrame and animate.
 */
package MILE;

/**
 * An actor of the level. Actor 0 is the player, the rider: positions carry 8 fraction bits, speed
 * is in 1/256 px a tick, direction 0 is up, 1 right, 2 down and 3 left.
 */
final class Actor {

   // Steps of the directions up, right, down and left
   static final int[] stepX = {0, 1, 0, -1};
   /**
    * Negative is up because screen y grows downward.
    */
   static final int[] stepY = {-1, 0, 1, 0};
   boolean active = false;
   int posX = 0;
   int posY = 0;
   int speed = 0;
   int direction = 0;
   int lives = 0;
   // Tenths of a second ridden
   int timeRidden = 0;
   int itemCount = 0;
   int coins = 0;
   int stars = 0;
   int hitTimer = 0;
   boolean invulnerable = false;
   /**
    * -9 means no power. Otherwise it holds 0 to 3, the index into World.powerFlags that update
    * gets from object - 28.
    */
   int powerup = -9;
   boolean finished = false;
   int firstFrame = 0;
   int frameCount = 1;
   int frameDelay = 1;
   int frame = 0;
   int frameTimer = 0;

   // Starts a run: at the map's start, riding up.
   final void reset() {
      // Shifting by 8 turns pixels into fixed point: a start of 40 px becomes 10240.
      moveTo(World.startX << 8, World.startY << 8);
      direction = 0;
      lives = 3;
      timeRidden = 0;
      itemCount = 0;
      coins = 0;
      stars = 0;
      hitTimer = 0;
      invulnerable = false;
      powerup = -9;
      finished = false;
   }

   /**
    * Restarts the animation on first. animate then advances it from there.
    */
   final void setFrame(int first, int count, int delay) {
      firstFrame = first;
      frameCount = count;
      frameDelay = delay;
      frame = first;
      frameTimer = 0;
   }

   /**
    * frameTimer adds step each call and, once it reaches frameDelay, moves on one frame. With
    * first 40, count 4, delay 2 and step 1, the frame changes every second call through 40 to 43.
    * It then wraps to 40 when looping, or holds 43 when not.
    */
   final void animate(int step, boolean loop) {
      if (!active)
         return;
      frameTimer += step;
      if (frameTimer < frameDelay)
         return;
      frameTimer = 0;
      frame++;
      if (frame >= firstFrame + frameCount)
         frame = loop ? firstFrame : firstFrame + frameCount - 1;
   }

   // Blinks while invulnerable.
   final void draw() {
      // && binds tighter than ||, so the blink applies only while invulnerable. Bit 1 of ticks
      // hides the sprite for two frames out of every four.
      if (!active || invulnerable && (Screen.ticks & 2) != 0)
         return;
      // The offsets are subtracted so the frame's anchor lands on the position. Frame 0 has
      // offsets 6, 6 and so centres the 12 px rider.
      short[] cut = Resources.frames[frame];
      Screen.drawSpriteRegion(GameEngine.sprites[cut[4]], (posX >> 8) - cut[5],
                              (posY >> 8) - cut[6], cut[2], cut[3], cut[0],
                              cut[1], cut[7]);
   }

   final void moveTo(int x, int y) {
      posX = x;
      posY = y;
   }

   final void moveLeft() {
      stepSideways(3);
   }

   final void moveRight() {
      stepSideways(1);
   }

   // Steps 4 px to the side, turned from the direction by quarter turns, unless a wall is there.
   final void stepSideways(int quarterTurns) {
      // The & 3 wraps around: left (3) turned one quarter gives 4 & 3 = 0, which is up.
      int side = direction + quarterTurns & 3;
      // The << 10 gives 4 px in fixed point (4 * 256).
      int x = posX + (stepX[side] << 10);
      int y = posY + (stepY[side] << 10);
      if (!blocked(x, y))
         moveTo(x, y);
   }

   // Whether the rider's 12 x 12 box at x, y touches a wall or leaves the map
   static final boolean blocked(int x, int y) {
      // Drops the fraction bits, so the corners are tested in whole pixels.
      x >>= 8;
      y >>= 8;
      // The corners x - 6 and x + 5 cover 12 pixels, matching the 12 px rider frame.
      return isWall(x - 6, y - 6) || isWall(x + 5, y - 6)
             || isWall(x - 6, y + 5) || isWall(x + 5, y + 5);
   }

   static final boolean isWall(int x, int y) {
      int cell = World.cellAt(x, y);
      // A point outside the map returns cell -1 and counts as a wall, so the box can never leave
      // the map.
      return cell < 0 || World.tiles[cell] == 11;
   }

   /**
    * The player's tick while the level runs: the clock, the ride, what the reached cell does and
    * the camera.
    */
   final void update() {
      timeRidden++;
      // The invulnerability ends on the tick the countdown reaches 0.
      if (hitTimer > 0 && --hitTimer == 0)
         invulnerable = false;
      // After the finish line the ride slows to a stop.
      if (finished)
         speed = Math.max(0, speed - 1024);
      // It rides up to a wall, and stands there.
      for (int step = speed; step > 0; step -= 256) {
         int x = posX + stepX[direction] * step;
         int y = posY + stepY[direction] * step;
         if (!blocked(x, y)) {
            moveTo(x, y);
            break;
         }
      }
      int cell = World.cellAt(posX >> 8, posY >> 8);
      int tile = World.tiles[cell];
      // The turn is used only for tiles 12 to 14: 12 gives up (0), 13 gives right (1), 14 gives
      // left (3).
      int turn = tile == 12 ? 0 : tile == 13 ? 1 : 3;
      // A turn mark turns the rider on its centre.
      if (tile >= 12 && tile <= 14 && direction != turn) {
         direction = turn;
         // Snaps to the centre of the cell. Cell 23 with 10 columns is column 3, row 2, so the
         // rider moves to (56, 40) px. The direction != turn test makes this happen once, not on
         // every tick spent on the mark.
         moveTo((cell % World.columns * 16 + 8) << 8,
                (cell / World.columns * 16 + 8) << 8);
      }
      if (tile == 15)
         finished = true;
      int object = World.objects[cell];
      // Cleared from the object layer so each item is counted once.
      if (object == 25 || object == 27) {
         itemCount++;
         if (object == 25)
            coins++;
         else
            stars++;
         World.objects[cell] = 0;
         GameEngine.addPopup(object);
      } else if (object >= 28) {
         // Objects 28 to 31 give powers 0 to 3. Any power also turns the shield on.
         powerup = object - 28;
         World.powerFlags[powerup] = true;
         World.shieldOn = true;
         World.objects[cell] = 0;
         GameEngine.addPopup(object);
      } else if (object == 24 && !invulnerable) {
         // The shield takes the hit; without it a life is lost.
         if (World.shieldOn) {
            // A shielded hit costs the shield and every power, but no life.
            World.resetPowers();
            powerup = -9;
         } else if (--lives <= 0) {
            // Running out of lives ends the ride like the finish line, except the rider stops at
            // once.
            finished = true;
            speed = 0;
         }
         // Twenty ticks, about two seconds at the frame loop's 100 ms a frame.
         hitTimer = 20;
         invulnerable = true;
      }
      // The view is centred 58 px ahead in the riding direction, jumping there with mode 0.
      World.setCamera((posX >> 8) + stepX[direction] * 58,
                      (posY >> 8) + stepY[direction] * 58, 0);
   }
}
