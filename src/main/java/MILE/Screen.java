/*
 * Provides the canvas and the frame loop, plus the helpers GameEngine uses for drawing, keys,
 * resources, sound and saving. run calls GameEngine.init, loads the save, then calls frame about
 * every 100 ms until quitRequested. Key events arrive on the event thread and only set bits in
 * keys and releasedKeys, and frame clears released bits after each tick. Drawing goes to the
 * GameCanvas off-screen buffer, which flushGraphics shows. World coordinates become screen
 * coordinates by subtracting viewX and viewY.
 */
package MILE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The canvas, its frame loop and the drawing, key, resource, sound and save helpers that
 * GameEngine calls.
 */
final class Screen extends GameCanvas implements Runnable {

   /**
    * Set by the constructor. startApp checks it so the canvas is built only once.
    */
   static Screen canvas;
   static Graphics graphics;
   /**
    * Counts loop frames. Actor.draw blinks on bit 1 of it.
    */
   static int ticks = 0;
   /**
    * Bits of held keys: 0x1 up, 0x2 down, 0x4 left, 0x8 right, 0x10 fire, 0x20 left soft, 0x40
    * right soft, 0x100 clear, and 0x1000 to 0x800000 the keypad keys 1 2 3 4 5 6 7 8 9 * 0 #.
    */
   static int keys = 0;
   // Keys released since the last frame. They are cleared after it, so a short tap is seen once.
   static int releasedKeys = 0;
   /**
    * Scratch text for drawString and stringWidth. Callers fill it before calling them.
    */
   static StringBuffer text = new StringBuffer();
   /**
    * The top-left corner of the view in world pixels.
    */
   static int viewX = 0;
   static int viewY = 0;
   static final int viewWidth = 132;
   static final int viewHeight = 176;
   static int screenMode = 0;
   static boolean musicOn = false;
   static boolean quitRequested = false;
   static boolean exitRequested = false;
   // 1 after hideNotify and 2 after showNotify, passed on by the frame loop
   static int pendingEvent = 0;

   Screen() {
      // false keeps key events flowing to keyPressed and keyReleased.
      super(false);
      setFullScreenMode(true);
      canvas = this;
      // GameCanvas returns its off-screen buffer here. Nothing drawn to it shows until
      // flushGraphics.
      graphics = getGraphics();
   }

   public void run() {
      GameEngine.init();
      loadGame();
      while (!quitRequested) {
         long start = System.currentTimeMillis();
         frame();
         // Keeps a steady pace: a 30 ms frame sleeps 70 ms, and a frame over 100 ms does not
         // sleep.
         long rest = 100 - (System.currentTimeMillis() - start);
         if (rest > 0) {
            try {
               Thread.sleep(rest);
            } catch (InterruptedException exception) {
            }
         }
      }
      // exit saves through destroyApp before the MIDlet ends.
      GameMIDlet.midlet.exit();
   }

   static final void frame() {
      if (pendingEvent != 0) {
         int event = pendingEvent;
         // Cleared before handling, so a notify arriving during the handler waits for the next
         // frame.
         pendingEvent = 0;
         GameEngine.handleSystemEvent(event);
      }
      GameEngine.tick();
      canvas.flushGraphics();
      // A key pressed and released between two frames stays held for exactly one tick.
      keys &= ~releasedKeys;
      releasedKeys = 0;
      ticks++;
   }

   /**
    * Draws one frame at once, between the frames of the loop. Held keys wait for the next frame
    * of the loop, as no state reads them here.
    */
   static final void flush() {
      int held = keys;
      keys = 0;
      GameEngine.tick();
      // Restores the held keys with |= so keys pressed during the tick are kept too.
      keys |= held;
      canvas.flushGraphics();
   }

   static final void reset() {
      keys = 0;
      viewX = 0;
      viewY = 0;
   }

   protected void keyPressed(int keyCode) {
      int bit = keyBit(keyCode);
      keys |= bit;
      // A press after a release in the same frame stays held.
      releasedKeys &= ~bit;
   }

   protected void keyReleased(int keyCode) {
      releasedKeys |= keyBit(keyCode);
   }

   protected void hideNotify() {
      pendingEvent = 1;
   }

   protected void showNotify() {
      pendingEvent = 2;
   }

   /**
    * Exact codes are checked before game actions, so keys 2, 4, 6 and 8 give digit bits rather
    * than directions.
    */
   final int keyBit(int keyCode) {
      switch (keyCode) {
      case -6:
         return 0x20;
      case -7:
         return 0x40;
      case -8:
         return 0x100;
      case KEY_STAR:
         return 0x200000;
      case KEY_NUM0:
         return 0x400000;
      case KEY_POUND:
         return 0x800000;
      }
      if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
         return 0x1000 << keyCode - KEY_NUM1;
      switch (getGameAction(keyCode)) {
      case UP:
         return 0x1;
      case DOWN:
         return 0x2;
      case LEFT:
         return 0x4;
      case RIGHT:
         return 0x8;
      case FIRE:
         return 0x10;
      }
      // Unknown keys map to 0 and change nothing.
      return 0;
   }

   /**
    * Draws text with the font, placed on x by BitmapFont.alignment (0 starting at x, 1 centred on
    * x, 2 ending at x), and returns its width.
    */
   static final int drawString(BitmapFont font, int x, int y) {
      int width = stringWidth(font);
      if (BitmapFont.alignment == 1)
         x -= width >> 1;
      else if (BitmapFont.alignment == 2)
         x -= width;
      // The strip holds 224 glyphs (32 to 255), so a 1120 px image gives 5 px cells.
      int cell = font.image.getWidth() / 224;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c >= 32 && c <= 255)
            graphics.drawRegion(font.image, (c - 32) * cell, 0, cell,
                                font.image.getHeight(), 0, x, y,
                                Graphics.TOP | Graphics.LEFT);
         // Characters outside 32 to 255 still advance x, leaving a gap.
         x += cell + font.spacing;
      }
      return width;
   }

   static final int stringWidth(BitmapFont font) {
      if (text.length() == 0)
         return 0;
      // No gap follows the last glyph: 3 characters with 5 px cells and spacing 1 measure 3 * 6 -
      // 1 = 17 px.
      return text.length() * (font.image.getWidth() / 224 + font.spacing)
             - font.spacing;
   }

   static final void fillRect(int x, int y, int width, int height,
                              int color) {
      // The mask drops any alpha byte from the colour.
      graphics.setColor(color & 0xffffff);
      graphics.fillRect(x, y, width, height);
   }

   static final void drawRect(int x, int y, int width, int height,
                              int color) {
      graphics.setColor(color & 0xffffff);
      graphics.drawRect(x, y, width, height);
   }

   static final void drawSprite(SpriteSheet sheet, int x, int y) {
      graphics.drawImage(sheet.image, x, y, Graphics.TOP | Graphics.LEFT);
   }

   static final void drawRegion(SpriteSheet sheet, int x, int y, int width,
                                int height, int srcX, int srcY,
                                int transform) {
      graphics.drawRegion(sheet.image, srcX, srcY, width, height, transform,
                          x, y, Graphics.TOP | Graphics.LEFT);
   }

   // The same as drawRegion in world coordinates
   static final void drawSpriteRegion(SpriteSheet sheet, int x, int y,
                                      int width, int height, int srcX,
                                      int srcY, int transform) {
      drawRegion(sheet, x - viewX, y - viewY, width, height, srcX, srcY,
                 transform);
   }

   static final InputStream openResource(String path) {
      return Screen.class.getResourceAsStream(path);
   }

   static final SpriteSheet loadSprite(String path) {
      SpriteSheet sheet = new SpriteSheet();
      sheet.path = path;
      sheet.image = loadPng(path);
      return sheet;
   }

   static final SpriteSheet reloadSprite(SpriteSheet sheet) {
      return loadSprite(sheet.path);
   }

   static final BitmapFont loadFont(String path) {
      BitmapFont font = new BitmapFont();
      font.image = loadPng(path);
      font.lineHeight = font.image.getHeight();
      return font;
   }

   static final Image loadPng(String path) {
      try {
         // Any failure, including a missing resource, becomes a RuntimeException that names the
         // path.
         return Image.createImage(openResource(path));
      } catch (Exception exception) {
         throw new RuntimeException(path + ": " + exception);
      }
   }

   static final Sound loadSound(String path) {
      Sound clip = new Sound();
      clip.path = path;
      // The player may be null after a failure. startSound tries to create it again from the path.
      clip.player = createPlayer(path);
      return clip;
   }

   static final Player createPlayer(String path) {
      try {
         Player player = Manager.createPlayer(openResource(path),
                                              "audio/x-wav");
         player.realize();
         return player;
      } catch (Exception exception) {
         logMessage("no sound " + path + ": " + exception);
         return null;
      }
   }

   // Starts the clip with that loop count (-1 endless) when music is on.
   static final void startSound(Sound clip, int loops) {
      if (!musicOn || clip == null)
         return;
      try {
         // Stopping and rewinding first makes a restart play from the beginning.
         stopSound(clip);
         if (clip.player == null)
            clip.player = createPlayer(clip.path);
         if (clip.player == null)
            return;
         clip.player.setLoopCount(loops);
         clip.player.start();
      } catch (Exception exception) {
         logMessage("no sound " + clip.path + ": " + exception);
      }
   }

   // Stops the clip.
   static final void stopSound(Sound clip) {
      if (clip == null || clip.player == null)
         return;
      try {
         clip.player.stop();
         clip.player.setMediaTime(0);
      } catch (Exception exception) {
         // Drops a player that fails to stop, so the next startSound builds a fresh one.
         clip.player = null;
      }
   }

   // Plays the sound resource of that name once when music is on.
   static final void playSound(String name) {
      playNamed(name, 1);
   }

   // Starts the sound resource of that name looping when music is on.
   static final void playMusic(String name) {
      playNamed(name, -1);
   }

   static final void playNamed(String name, int loops) {
      if (!musicOn)
         return;
      Sound clip = new Sound();
      // A new clip on each call: "sfx1" becomes "/sfx1.wav".
      clip.path = "/" + name + ".wav";
      startSound(clip, loops);
   }

   static final void logMessage(String message) {
      System.out.println(message);
   }

   static final void loadGame() {
      try {
         // The store named "MILE" is created if absent. Its record 1 holds the whole save.
         RecordStore store = RecordStore.openRecordStore("MILE", true);
         if (store.getNumRecords() > 0)
            GameEngine.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
         store.closeRecordStore();
      } catch (Exception exception) {
         logMessage("no saved game: " + exception);
      }
   }

   static final void saveGame() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // The data is built before the store opens, so a failing save leaves the stored record
         // unchanged.
         GameEngine.save(new DataOutputStream(bytes));
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("MILE", true);
         // The first save adds the record, which a new store numbers 1. Later saves overwrite
         // record 1.
         if (store.getNumRecords() == 0)
            store.addRecord(data, 0, data.length);
         else
            store.setRecord(1, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception exception) {
         logMessage("not saved: " + exception);
      }
   }
}
