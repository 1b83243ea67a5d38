/*
 * Reads a level map from text into two byte layers, tiles and objects, which share columns and
 * rows. The byte values are frame numbers in Resources.frames. Actor reads the layers through
 * cellAt, and setCamera places the view, either at once or by gliding. drawBackground, drawTiles
 * and drawOverlay each draw one band of frames. They are meant to run in that order: road first,
 * then walls and objects, then turn marks and the finish line.
 */
package MILE;

import java.io.IOException;
import java.io.InputStream;

/**
 * The level: a map of 16 x 16 cells read from /maps/<id>.txt, its objects, the camera and the
 * drawing of the cells in view.
 */
final class World {

   static Object dialog = null;
   static boolean shieldOn = false;
   /**
    * One flag for each power, 0 to 3, from objects 28 to 31.
    */
   static boolean[] powerFlags = new boolean[4];
   /**
    * The frame of each cell, row by row: in tiles 10 road, 11 wall, 12 to 14 turn marks to up,
    * right and left, 15 finish line; in objects 0 none, 24 hazard, 25 and 27 items, 28 to 31
    * powers 0 to 3.
    */
   static byte[] tiles = null;
   /**
    * Uses the same layout as tiles, with 0 where the cell holds no object.
    */
   static byte[] objects = null;
   static int columns = 0;
   static int rows = 0;
   // Centre of the start cell in pixels
   static int startX = 0;
   static int startY = 0;
   static int cameraX = 0;
   static int cameraY = 0;
   /**
    * Set by setCamera mode 1. drawBackground then moves the view a step each frame.
    */
   static boolean gliding = false;
   // Map characters, and the frame of each; 'S' is the road where the rider starts.
   static final String cellChars = ".#^><=x$*0123S";
   /**
    * cellFrames[i] is the frame for cellChars[i]: '.' gives 10, '#' gives 11 and '$' gives 25.
    */
   static final byte[] cellFrames
      = {10, 11, 12, 13, 14, 15, 24, 25, 27, 28, 29, 30, 31, 10};

   static final void loadTiles(int id) {
      // readMap also sets columns, rows and the start, so tiles and objects should be read from
      // the same id.
      tiles = readMap(id, false);
   }

   // Called again, it puts every object back.
   static final void loadLevel(int id) {
      objects = readMap(id, true);
   }

   static final void unloadLevel() {
      tiles = null;
      objects = null;
   }

   static final byte[] readMap(int id, boolean objectLayer) {
      InputStream stream = Screen.openResource("/maps/" + id + ".txt");
      StringBuffer map = new StringBuffer();
      // The width is the length of the first line, measured at its first newline.
      columns = 0;
      try {
         int read;
         while ((read = stream.read()) != -1) {
            if (read == '\n' && columns == 0)
               columns = map.length();
            // Dropping '\r' makes CRLF files read the same. rows comes from the total length, so
            // lines must be the same width.
            if (read != '\n' && read != '\r')
               map.append((char) read);
         }
         stream.close();
      } catch (IOException exception) {
         throw new RuntimeException("map " + id + ": " + exception);
      }
      // A map 10 wide with 80 characters has 8 rows.
      rows = map.length() / columns;
      byte[] cells = new byte[rows * columns];
      for (int i = 0; i < cells.length; i++) {
         int kind = cellChars.indexOf(map.charAt(i));
         if (kind == 13) {
            // 'S' at index 23 with 10 columns is column 3, row 2, so the start is (56, 40) px.
            startX = i % columns * 16 + 8;
            startY = i / columns * 16 + 8;
         }
         // Objects stand on the road.
         if (objectLayer)
            cells[i] = kind >= 6 && kind <= 12 ? cellFrames[kind] : 0;
         else
            cells[i] = kind < 6 ? cellFrames[kind] : 10;
      }
      return cells;
   }

   // Takes away the shield and the powers.
   static final void resetPowers() {
      shieldOn = false;
      for (int i = 0; i < powerFlags.length; i++)
         powerFlags[i] = false;
   }

   // The index of the cell at pixel x, y, or -1 outside the map
   static final int cellAt(int x, int y) {
      // Negative coordinates are tested first, because >> keeps the sign and would give a negative
      // column.
      if (x < 0 || y < 0 || x >> 4 >= columns || y >> 4 >= rows)
         return -1;
      // Pixel (56, 40) with 10 columns is cell 3 + 2 * 10 = 23.
      return (x >> 4) + (y >> 4) * columns;
   }

   /**
    * The view centres on x, y: mode 0 jumps there, mode 1 glides there one step a frame.
    */
   static final void setCamera(int x, int y, int mode) {
      // Stores the top-left corner: a centre x of 100 gives 100 - 66 = 34.
      cameraX = x - (Screen.viewWidth >> 1);
      cameraY = y - (Screen.viewHeight >> 1);
      gliding = mode == 1;
      if (!gliding) {
         Screen.viewX = cameraX;
         Screen.viewY = cameraY;
      }
   }

   // An eighth of the way, at least one pixel
   static final int glideStep(int distance) {
      // Rounds away from zero: a distance of 20 gives 3, -20 gives -3, 1 gives 1 and 0 gives 0.
      return (distance + (distance > 0 ? 7 : -7)) / 8;
   }

   static final void drawBackground() {
      if (gliding) {
         Screen.viewX += glideStep(cameraX - Screen.viewX);
         Screen.viewY += glideStep(cameraY - Screen.viewY);
      }
      // Draws every tile from 10 to 15 as plain road. The walls, marks and finish line are drawn
      // over it later.
      drawCells(tiles, 10, 15, 10);
   }

   static final void drawTiles() {
      drawCells(tiles, 11, 11, 0);
      drawCells(objects, 24, 31, 0);
   }

   static final void drawOverlay() {
      drawCells(tiles, 12, 15, 0);
   }

   /**
    * Draws the cells in view whose frame in layer lies from first to last, with that frame, or
    * with the given one when it is not 0.
    */
   static final void drawCells(byte[] layer, int first, int last, int frame) {
      if (layer == null)
         return;
      // + binds tighter than >>, so this is (viewY + viewHeight) >> 4, the last row even partly in
      // view.
      int lastRow = Math.min(rows - 1, Screen.viewY + Screen.viewHeight >> 4);
      int lastColumn = Math.min(columns - 1,
                                Screen.viewX + Screen.viewWidth >> 4);
      for (int row = Math.max(0, Screen.viewY >> 4); row <= lastRow; row++) {
         for (int column = Math.max(0, Screen.viewX >> 4);
              column <= lastColumn; column++) {
            // Each cell is drawn at column * 16, row * 16 in world pixels.
            int cell = layer[column + row * columns];
            if (cell >= first && cell <= last) {
               short[] cut = Resources.frames[frame != 0 ? frame : cell];
               Screen.drawSpriteRegion(GameEngine.sprites[cut[4]], column << 4,
                                       row << 4, cut[2], cut[3], cut[0],
                                       cut[1], cut[7]);
            }
         }
      }
   }
}
