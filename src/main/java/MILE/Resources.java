/*
 * Holds the game's lookup tables, each indexed by an id that other classes pass around. A frames
 * entry is {srcX, srcY, w, h, slot, offsetX, offsetY, transform}, and its slot indexes
 * GameEngine.sprites. The map bytes 10 to 15 and 24 to 31 are frame numbers, so World.drawCells
 * draws a cell by its own value. resourcePaths is indexed by the same slots. panels are rectangles
 * given as {x, y, w, h}. keyChars follows the keypad bits of Screen.keyBit from 0x1000 upward, and
 * the * and # keys offer no characters.
 */
package MILE;

/**
 * The tables: frame cuts of the sprite sheets, resource paths, loading groups, sounds, panels,
 * levels and the name-entry keys.
 */
final class Resources {

   // {srcX, srcY, w, h, sprite slot, offsetX, offsetY, transform}
   static final short[][] frames
      = {{0, 0, 12, 12, 10, 6, 6, 0}, null,
         {0, 0, 96, 48, 2, 0, 0, 0}, {0, 0, 120, 48, 3, 0, 12, 0},
         {0, 0, 100, 60, 4, 0, 0, 0}, {0, 0, 96, 16, 16, 0, 0, 0},
         {0, 0, 16, 16, 17, 0, 0, 0}, {0, 0, 132, 176, 1, 0, 0, 0}, null,
         {8, 16, 12, 12, 11, 3, 0, 0},
         // 10 to 15: road, wall, turn up, turn right, turn left, finish line
         {0, 0, 16, 16, 9, 0, 0, 0}, {0, 0, 16, 16, 8, 0, 0, 0},
         {0, 0, 16, 16, 15, 0, 0, 0}, {16, 0, 16, 16, 15, 0, 0, 0},
         {32, 0, 16, 16, 15, 0, 0, 0}, {48, 0, 16, 16, 15, 0, 0, 0},
         null, null, null, null, null, null, null, null,
         // 24 to 31: hazard, item 25, -, item 27, power 0 to 3
         {0, 0, 16, 16, 5, 0, 0, 0}, {16, 0, 16, 16, 5, 0, 0, 0}, null,
         {32, 0, 16, 16, 5, 0, 0, 0}, {48, 0, 16, 16, 5, 0, 0, 0},
         {64, 0, 16, 16, 5, 0, 0, 0}, {80, 0, 16, 16, 5, 0, 0, 0},
         {96, 0, 16, 16, 5, 0, 0, 0},
         null, null, null, null, null, null,
         {0, 16, 8, 8, 11, 4, 4, 0}, {0, 16, 8, 8, 11, 14, 4, 0},
         {0, 16, 8, 8, 11, 24, 4, 0}, null, null, null, null,
         {66, 18, 70, 12, 0, 0, 0, 0},
         {20, 16, 12, 12, 11, 56, 0, 0}, {32, 16, 12, 12, 11, 56, 0, 0},
         {44, 16, 12, 12, 11, 56, 0, 0}, {56, 16, 12, 12, 11, 56, 0, 0},
         {0, 0, 32, 32, 12, 0, 0, 0}, {32, 0, 32, 32, 12, 0, 0, 0},
         {64, 0, 32, 32, 12, 0, 0, 0}, {96, 0, 32, 32, 12, 0, 0, 0},
         {0, 0, 132, 16, 11, 0, 0, 0}, null,
         {104, 16, 16, 16, 11, -16, -16, 0}, {0, 0, 40, 26, 0, 0, 0, 0},
         {0, 0, 16, 8, 14, 8, 4, 0}, {16, 0, 16, 8, 14, 8, 4, 0},
         {32, 0, 16, 8, 14, 8, 4, 0},
         {68, 16, 12, 12, 11, 0, 0, 0}, {80, 16, 12, 12, 11, 14, 0, 0}, null,
         {92, 16, 12, 12, 11, 42, 0, 0},
         {0, 32, 40, 14, 11, 2, 18, 0}, {40, 32, 40, 14, 11, 2, 18, 0}};
   // The index is the sprite slot. Slots 5, 8, 9 and 15 get the level digit patched in.
   static final String[] resourcePaths
      = {"/flags.png", "/menu.png", "/logo.png", "/title.png", "/splash.png",
         "/obj0.png", "/fmenu.png", "/ftext.png", "/tile0.png", "/b0.png",
         "/rider.png", "/hud.png", "/count.png", "/fhud.png", "/popup.png",
         "/ovl0.png", "/header.png", "/lock.png", null, null};
   // Slots loaded under the flags 1 (boot), 2 (menus), 4 (game) and 8 (results). The logo page
   // already draws the title.
   static final byte[][] spriteGroups
      = {{0, 4, 2, 3}, {1}, {10, 11, 12, 14}, {16, 17}};
   /**
    * WAV resources. Screen.createPlayer opens each one as audio/x-wav.
    */
   static final String[] soundPaths
      = {"/music.wav", "/sfx1.wav", "/sfx2.wav", "/sfx3.wav", "/sfx4.wav"};
   // {x, y, w, h}
   static final short[][] panels
      = {{4, 10, 124, 124}, {8, 40, 116, 90}, {8, 50, 116, 90},
         {8, 30, 116, 100}, null, {8, 26, 116, 110}, {10, 44, 112, 90},
         {10, 44, 112, 90}};
   // {level id, tiles id}
   static final int[][] levels = {{0, 0}, {1, 1}, {2, 2}, {3, 3}};
   // Keys 1 2 3 4 5 6 7 8 9 * 0 #
   static final short[][] keyChars
      = {{'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
         {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
         {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
         {'W', 'X', 'Y', 'Z', '9'}, {}, {'0'}, {}};
}
