/*
 * Runs a small menu-driven game as a state machine over static fields. tick is the per-frame entry
 * point: it fires any timed transition, feeds keys to handleMenuKeys, repaints the background when
 * backgroundDrawn is false, and then calls the draw method for the current state (updateGame
 * during play). setState moves between states using the menuTransitions table, runs a leave action
 * for the state in stateHistory[0] and an enter action for the new one, and multi-step screens
 * move forward by re-entering their own state. Resources are loaded on demand by flag bits
 * recorded in loadedFlags. init must run first, because load and the screens read the arrays and
 * actors it creates. The drawing helpers share Screen.text as a scratch buffer and overwrite it on
 * every call.
 */
package MILE;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Every member is static, so screens, loaders and save code all share these globals, and most
 * methods work by changing fields rather than by returning values.
 */
final class GameEngine {

   // Per state: {state after the timer, state on back, targets of the options...}
   static final byte[][] menuTransitions
      = {{2, -1, 2}, {3, -1, 3}, {2, -1, 1}, {3, -1, 4, 4},
         {8, 9, 18, 15, 5, 11, 9}, {5, 4, -1}, {6, 11, -1}, {7, -1, 7},
         {8, -1, 8}, {4, 4, 4, -2}, {10, -1, 10}, {4, 4, 11, 11, 17, 6},
         {4, 4, 7, 7, 7, 7}, {7, 7, 7, 4}, {14, -1, 14},
         {15, 4, 15, 15, 15, 15}, {15, -1, 16}, {17, 11, 11, 11},
         {4, 4, 12}, {16, -1, 16}};
   /**
    * Negative values are special: -1 is the start value and is ignored by setState, -2 requests
    * quitting, -3 means go back to the state in stateHistory[0], and -4 is set by loadResources
    * while loading so that tick draws the loading bar.
    */
   static int state = -1;
   /**
    * Filled by setState from column 0 of the new state's row, and entered by tick once
    * Screen.ticks reaches stateTimer.
    */
   static int pendingState = -1;
   /**
    * Index 0 holds the state that was just left; setState shifts older entries right and drops the
    * fourth.
    */
   static int[] stateHistory = {-1, -1, -1, -1};
   static int[] selectionHistory = {0, 0, 0, 0};
   /**
    * Counts consecutive re-entries of the same state. It is 0 on a fresh entry and goes up by one
    * each time setState is called with the current state, which is how the results and intro
    * screens step through their pages.
    */
   static int stateCounter = 0;
   /**
    * Normally the row length of menuTransitions minus the two fixed columns. The language screen
    * replaces it with the number of languages, and the text pages replace it with the index of the
    * last page.
    */
   static int optionCount = 0;
   /**
    * Only values above zero act as a deadline. setState sets it to -1, and tick resets it to -1
    * when it fires.
    */
   static int stateTimer = 0;
   /**
    * The highlighted option. setState resets it to 0 as its last step, so an enter action that
    * must keep a different value returns early.
    */
   static int selection = 0;
   static Random random = new Random();
   /**
    * Multi-tap text entry state: lastKeyTime is -1 when nothing is pending; after one second
    * without a press lastKey becomes -2, so pressing the same key again starts a new character
    * instead of cycling.
    */
   static long lastKeyTime = -1L;
   static int lastKey = -1;
   static int keyCharIndex = 0;
   /**
    * While true, the next key or delete clears the whole name first.
    */
   static boolean replaceName = false;
   /**
    * The name being typed. Typing appends only while it holds fewer than three characters; after
    * that a new key overwrites the last character.
    */
   static StringBuffer nameBuffer = new StringBuffer(4);
   /**
    * Set by handleTextInput when it takes a press and cleared by setState; drawNameEntry uses the
    * change from false to true to detect the first key typed.
    */
   static boolean keyTyped = false;
   /**
    * Rank chosen by insertHighScore, or -1 when the score made no table.
    */
   static int newScoreRank = -1;
   static int score = 0;
   static String playerName = "ACE";
   /**
    * False forces tick to repaint the background before the state draws. Screens that draw only
    * once leave it true so their image stays on screen.
    */
   static boolean backgroundDrawn = false;
   /**
    * 0 makes the steering keys depend on player.direction; 1 always uses the same pair. The
    * options screen toggles it and the value is saved.
    */
   static int controlMode = 0;
   /**
    * Font used by drawEntry, drawText, textWidth and drawCursor. Several helpers switch it,
    * including drawSoftKeys, which always leaves it set to menuFont.
    */
   static BitmapFont currentFont;
   static BitmapFont menuFont;
   static BitmapFont hudFont;
   static BitmapFont textFont;
   /**
    * Default table names, one row of four per level, copied by resetSaveData.
    */
   static final String[][] defaultNames
      = {{"DON", "RAP", "LEO", "MIC"}, {"RAP", "DON", "MIC", "LEO"},
         {"LEO", "DON", "MIC", "RAP"}, {"MIC", "DON", "LEO", "RAP"}};
   /**
    * Per level, four names in rank order from the highest score down; they match highScores slot
    * for slot.
    */
   static String[][] highScoreNames = null;
   static short[][] highScores = null;
   /**
    * Set the first time the last level is finished; after that, finishing that level goes straight
    * to name entry.
    */
   static boolean gameCompleted = false;
   /**
    * Default scores per level, highest first, as insertHighScore expects.
    */
   static final short[][] defaultScores
      = {{1000, 800, 600, 400}, {1100, 900, 700, 500},
         {1200, 1000, 800, 600}, {1500, 1300, 1100, 900}};
   /**
    * Per-level time limits in tenths of a second; 500 is shown as 0:50.
    */
   static final short[] timeLimits = {500, 500, 700, 900};
   /**
    * Only the first level starts unlocked; state 19 unlocks the next level after a finish.
    */
   static boolean[] levelLocked = {false, true, true, true};
   /**
    * Indexed by resource id. Slots 5, 8, 9 and 15 are switched to the current level's sheets when
    * play starts.
    */
   static SpriteSheet[] sprites
      = new SpriteSheet[Resources.resourcePaths.length];
   /**
    * Four per-level sheets each, created together the first time flag 4 is loaded.
    */
   static SpriteSheet[] tileSheets = null;
   static SpriteSheet[] backgroundSheets = null;
   static SpriteSheet[] overlaySheets = null;
   static SpriteSheet[] objectSheets = null;
   /**
    * Slot 0 is the looping menu music; slots 1 to 4 are loaded with the gameplay assets.
    */
   static Sound[] sounds = new Sound[Resources.soundPaths.length];
   static boolean musicPlaying = false;
   /**
    * Four actors are created by init; actor 0 is the player.
    */
   static Actor[] actors;
   static Actor player;
   static int resultType = 0;
   static int currentLevel = 0;
   /**
    * Percent shown by drawLoading; each sprite loaded from a file adds loadStep.
    */
   static int loadProgress = 0;
   /**
    * Bits of resource groups already loaded, using the same bit values as the flags of
    * loadResources.
    */
   static int loadedFlags = 0;
   static int loadStep = 0;
   /**
    * Frames left in the start countdown. Player input is ignored until it reaches zero.
    */
   static int countdown = 0;
   /**
    * Left edge of menu text, pulled left when the widest entry would pass the 132-pixel screen
    * width.
    */
   static int menuX = 33;
   static int frameCount = 0;
   /**
    * Offset of the language flag grid, moved 4 pixels per frame toward the selected flag.
    */
   static int scrollX = 0;
   static int scrollY = 0;
   /**
    * True while drawResults redraws the bonus page under the total, so that drawing does not move
    * the state forward again.
    */
   static boolean redrawingResults = false;
   // Four ints per popup: x, y, frame, age
   static int[] popups = new int[40];
   /**
    * Next slot to write; wraps at 10, so the oldest popup is overwritten first.
    */
   static int popupIndex = 0;

   /**
    * Changes the state. It sets the timer target, pushes history, counts re-entries, runs the
    * leave action keyed by stateHistory[0] (which on a re-entry is the same state), runs the enter
    * action, and resets selection. Many branches call setState again and return, so the outer call
    * does not undo what the inner call set.
    */
   static final void setState(int newState) {
      if (newState == -1)
         return;
      backgroundDrawn = false;
      // Negative states have no row, and a negative timer column leaves the previous pendingState
      // unchanged.
      if (newState >= 0 && menuTransitions[newState][0] >= 0)
         pendingState = menuTransitions[newState][0];
      stateTimer = -1;
      keyTyped = false;
      // Back goes to the most recent state in history and runs the full transition for it.
      if (newState == -3) {
         setState(stateHistory[0]);
         return;
      }
      // Pushes only when the head differs, so repeated re-entries add one history entry, not one
      // per call.
      if (stateHistory[0] != state) {
         System.arraycopy(stateHistory, 0, stateHistory, 1,
                          stateHistory.length - 1);
         System.arraycopy(selectionHistory, 0, selectionHistory, 1,
                          selectionHistory.length - 1);
         stateHistory[0] = state;
      }
      state = newState;
      // Example: entering 14 from 7 gives 0; re-entering 14 gives 1, then 2, and so on.
      stateCounter = state == stateHistory[0] ? stateCounter + 1 : 0;
      if (state >= 0)
         optionCount = menuTransitions[state].length - 2;
      menuX = 33;
      // Leaving the previous state
      switch (stateHistory[0]) {
      // The language comes from the option chosen on the language screen. loadDictionary does
      // nothing once the lists exist.
      case 0:
         ItemList.language = ItemList.languages[selection];
         loadDictionary();
         Screen.playSound("tmntff");
         break;
      case 1:
         if (stateCounter == 1)
            unloadResources(1);
         break;
      // Option 0 turns music off and option 1 turns it on, matching the order drawSoundMenu shows
      // and the selection state 3 starts on.
      case 3:
         switch (selection) {
         case 0:
            Screen.musicOn = false;
            break;
         case 1:
            Screen.musicOn = true;
            break;
         }
         Screen.playSound("tmntff");
         break;
      // Leaving play resets the screen and loads the menu assets again.
      case 7:
         Screen.reset();
         unloadResources(4);
         loadResources(2);
         break;
      case 11:
         if (state != 11)
            Screen.playSound("tmntff");
         break;
      // A locked level cannot be entered: state 12 is entered again, the cursor is put back on
      // that level (the inner setState reset it), and the return skips the enter action of the
      // requested state. Going back to the main menu skips this check.
      case 12:
         if (selection == -1)
            selection = 0;
         if (state == 4)
            break;
         if (levelLocked[selection]) {
            int savedSelection = selection;
            setState(12);
            selection = savedSelection;
            return;
         }
         currentLevel = selection;
         break;
      // A confirm on the table shown after name entry re-enters 15. On that first re-entry, with
      // 16 just before it in history, the player is sent on to the main menu.
      case 15:
         if (state == 15) {
            if (stateCounter == 1 && stateHistory[1] == 16)
               setState(4);
         }
         break;
      // Stores the typed name in the slot insertHighScore opened for the new score.
      case 16:
         if (newScoreRank != -1) {
            playerName = nameBuffer.toString();
            highScoreNames[currentLevel][newScoreRank] = playerName;
            Screen.playSound("tmntff");
         }
         break;
      // In the reset dialog the second option confirms, so save data goes back to its defaults.
      case 17:
         if (selection == 1) {
            resetSaveData();
            Screen.playSound("tmntff");
         }
         break;
      }
      // Entering the new state
      switch (state) {
      case -2:
         Screen.playSound("tmntff");
         Screen.stopSound(sounds[0]);
         Screen.quitRequested = true;
         Screen.exitRequested = true;
         break;
      // The language screen appears only when there is more than one language; otherwise play
      // continues at this state's timer target.
      case 0:
         if (ItemList.languages != null && ItemList.languages.length > 1) {
            selection = ItemList.language;
            optionCount = ItemList.languages.length;
            break;
         }
         setState(menuTransitions[0][0]);
         return;
      // Shown for 40 ticks, then pendingState from this row takes over.
      case 1:
         stateTimer = Screen.ticks + 40;
         break;
      // Example trace: state 2 is entered with counter 0 and a 40-tick timer; the timer re-enters
      // 2, now with counter 1, which goes on to the state in column 2.
      case 2:
         switch (stateCounter) {
         case 0:
            stateTimer = Screen.ticks + 40;
            break;
         case 1:
            setState(menuTransitions[state][2]);
            break;
         }
         break;
      // Fits the menu to the wider of the two music entries and starts with the cursor on the
      // current setting; the return keeps that selection.
      case 3:
         {
            currentFont = menuFont;
            menuX = 33;
            int widest = Math.max(Math.max(0, textWidth(16, 0)),
                                  textWidth(16, 1));
            if (menuX + widest > 132)
               menuX -= menuX + widest - 132 + (currentFont.spacing >> 1);
            unloadResources(1);
            loadResources(2);
            selection = Screen.musicOn ? 1 : 0;
            return;
         }
      // Main menu: music is started once and keeps looping until play stops it; menuX is moved
      // left to fit the widest of the five entries.
      case 4:
         {
            menuX = 47;
            loadResources(2);
            if (!musicPlaying) {
               Screen.startSound(sounds[0], -1);
               musicPlaying = true;
            }
            int widest
               = Math.max(Math.max(Math.max(Math.max(Math.max(0, textWidth(9, 0)),
                                                     textWidth(30, 0)),
                                            textWidth(18, 0)),
                                   textWidth(5, 0)),
                          textWidth(6, 0));
            if (menuX + widest > 132)
               menuX -= menuX + widest - 132 + (currentFont.spacing >> 1);
            break;
         }
      // On first entry the list's lines are wrapped to the panel width into list 10, and
      // optionCount becomes the index of the last eight-line page. Example: 17 wrapped lines give
      // 17 / 8 - 1 = 1, plus 1 for the remainder, so pages 0 to 2.
      case 5:
      case 6:
         if (stateCounter == 0) {
            selection = 0;
            int listId = state == 6 ? 1 : 29;
            ItemList.lists[10] = null;
            int width = Resources.panels[0][2] - Resources.panels[0][0];
            for (int line = 0; line < ItemList.lists[listId].length; line++)
               ItemList.addItem(textFont, listId, line, 10, width, 9999, 23,
                                true, true);
            optionCount = ItemList.lists[10].length / 8 - 1;
            if (ItemList.lists[10].length % 8 > 0)
               optionCount++;
            return;
         }
         break;
      // Starts play. Returning from the pause screen only loads the level again when World.dialog
      // is null and keeps the rest of play as it was.
      case 7:
         Screen.stopSound(sounds[0]);
         musicPlaying = false;
         unloadResources(10);
         loadResources(4);
         if (stateHistory[0] == 13) {
            if (World.dialog == null)
               World.loadLevel(Resources.levels[currentLevel][0]);
            return;
         }
         // selection still holds the level chosen on the previous screen, because it is only reset
         // at the end of setState. Clearing bit 0x20 makes loadResources load that level's data.
         if (stateCounter == 0) {
            loadedFlags &= ~0x20;
            currentLevel = selection;
            loadResources(32);
         }
         // Puts the chosen level's sheets in the sprite slots that world drawing reads.
         sprites[8] = tileSheets[currentLevel];
         sprites[9] = backgroundSheets[currentLevel];
         sprites[5] = objectSheets[currentLevel];
         sprites[15] = overlaySheets[currentLevel];
         World.resetPowers();
         Screen.viewX = 6;
         Screen.viewY = -176;
         player.active = true;
         player.reset();
         player.setFrame(0, 1, 1);
         player.speed = 0;
         // A 40-frame countdown runs before the player moves.
         countdown = 40;
         // Positions keep 8 fractional bits, so shifting by 8 gives pixels; the camera aims 58
         // pixels above the player.
         World.setCamera(player.posX >> 8, (player.posY >> 8) - 58, 1);
         break;
      // Builds the message text once, on the first entry.
      case 9:
         if (stateCounter == 0) {
            ItemList.lists[10] = null;
            for (int line = 0; line < ItemList.lists[42].length; line++)
               ItemList.addItem(textFont, 42, line, 10,
                                Resources.panels[3][2]
                                    - Resources.panels[3][0],
                                9999, 23, true, true);
         }
         break;
      // Options menu. Confirming option 0 or 1 re-enters this state, and the counter above zero
      // applies the toggle. The control mode branch returns so the cursor stays on its entry.
      case 11:
         {
            int widest
               = Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(Math.max(0,
                                                                              textWidth(16, 0)),
                                                                     textWidth(16, 1)),
                                                            textWidth(44, 0)),
                                                   textWidth(44, 1)),
                                          textWidth(38, 0)),
                                 textWidth(17, 0)),
                        textWidth(7, 0));
            if (menuX + widest > 132)
               menuX -= menuX + widest - 132 + currentFont.spacing;
            if (stateCounter > 0) {
               switch (selection) {
               case 0:
                  Screen.musicOn = !Screen.musicOn;
                  if (!Screen.musicOn) {
                     musicPlaying = false;
                     Screen.stopSound(sounds[0]);
                     break;
                  }
                  musicPlaying = true;
                  Screen.startSound(sounds[0], -1);
                  break;
               case 1:
                  controlMode = controlMode == 0 ? 1 : 0;
                  return;
               }
            }
            break;
         }
      // Results, stepped by re-entry. Counter 0 picks the outcome and builds its text; a confirm
      // gives counter 2, which sends a loss back to the main menu; a finished level draws its
      // bonus page and re-enters, giving counter 3; counter 3 waits 15 ticks and re-enters,
      // showing the total at counter 4; the next confirm gives counter 5, which goes on to the
      // unlock screen.
      case 14:
         loadResources(8);
         switch (stateCounter) {
         case 0:
            // resultType 1 means no lives are left. Type 2 means the remaining time (limit minus
            // player.timeRidden) reached zero. Type 3 means the level was completed.
            if (player.lives <= 0) {
               resultType = 1;
               ItemList.addItem(textFont, 28, 0, 10,
                                Resources.panels[3][2]
                                    - Resources.panels[3][0],
                                9999, 23, true, false);
               ItemList.clearList(10);
               ItemList.addItem(textFont, 37, currentLevel, 10,
                                Resources.panels[3][2]
                                    - Resources.panels[3][0],
                                9999, 23, true, true);
               break;
            }
            if (timeLimits[currentLevel] - player.timeRidden <= 0) {
               resultType = 2;
               for (int line = 0; line < ItemList.lists[49].length; line++)
                  ItemList.addItem(textFont, 49, line, 10,
                                   Resources.panels[3][2]
                                       - Resources.panels[3][0],
                                   9999, 23, true, line != 0);
               break;
            }
            resultType = 3;
            ItemList.addItem(textFont, 23, 0, 10,
                             Resources.panels[3][2]
                                 - Resources.panels[3][0],
                             9999, 23, true, false);
            ItemList.clearList(10);
            ItemList.addItem(textFont, 36, currentLevel, 10,
                             Resources.panels[3][2]
                                 - Resources.panels[3][0],
                             9999, 23, true, true);
            break;
         case 2:
            switch (resultType) {
            case 1:
            case 2:
               setState(4);
               break;
            }
            break;
         case 3:
            stateTimer = Screen.ticks + 15;
            pendingState = state;
            break;
         case 5:
            setState(19);
            break;
         }
         break;
      // Re-entries keep the selected table, which is the level whose scores are shown; the up and
      // down keys cycle it through four tables.
      case 15:
         loadResources(8);
         if (stateHistory[0] == 15)
            return;
         // After name entry the table opens on the level just played.
         if (stateHistory[0] == 16) {
            selection = currentLevel;
            return;
         }
         break;
      // Name entry opens only when insertHighScore placed the score; otherwise the player goes
      // back to the main menu. The return keeps the cursor state that was just set up.
      case 16:
         if (stateCounter == 0) {
            newScoreRank = -1;
            if (!insertHighScore()) {
               setState(4);
               return;
            }
            nameBuffer.setLength(0);
            nameBuffer.append(playerName);
            for (int line = 0; line < ItemList.lists[32].length; line++)
               ItemList.addItem(textFont, 32, line, 10, 130, 9999, 23,
                                true, line != 0);
            return;
         }
         break;
      case 17:
         if (stateCounter == 0) {
            ItemList.lists[10] = null;
            for (int line = 0; line < ItemList.lists[39].length; line++)
               ItemList.addItem(textFont, 39, line, 10,
                                Resources.panels[3][2]
                                    - Resources.panels[3][0],
                                9999, 23, true, true);
         }
         break;
      // unlockedCount starts at -1, so entry 0 means one open level. Example: two open levels pick
      // entry 1. Each level's line uses entry 4 + level * 2 + locked in list 11 + level, so a
      // locked level 2 uses entry 9 in list 13.
      case 18:
         if (stateCounter == 0) {
            loadResources(8);
            int unlockedCount = -1;
            for (int level = 0; level < levelLocked.length; level++) {
               if (!levelLocked[level])
                  unlockedCount++;
            }
            ItemList.addItem(textFont, 19, Math.max(0, unlockedCount), 10,
                             Resources.panels[3][2]
                                 - Resources.panels[3][0],
                             9999, 23, true, false);
            for (int level = 0; level < 4; level++) {
               int locked = 0;
               if (levelLocked[level])
                  locked = 1;
               ItemList.addItem(textFont, 19, 4 + level * 2 + locked,
                                11 + level,
                                Resources.panels[3][2]
                                    - Resources.panels[3][0],
                                9999, 23, true, false);
            }
            return;
         }
         break;
      // After a finished level: the first finish of the last level sets gameCompleted and shows
      // list 48; otherwise the next level is unlocked and list 47 is shown. When there is nothing
      // new to unlock, play goes straight to name entry.
      case 19:
         switch (stateCounter) {
         case 0:
            int listId = 48;
            if (currentLevel == 3) {
               if (gameCompleted) {
                  setState(16);
                  return;
               }
               gameCompleted = true;
            } else {
               int nextLevel = Math.min(currentLevel + 1,
                                        levelLocked.length - 1);
               if (!levelLocked[nextLevel]) {
                  setState(16);
                  return;
               }
               levelLocked[nextLevel] = false;
               listId = 47;
            }
            Screen.playSound("tmntff");
            for (int line = 0; line < ItemList.lists[listId].length; line++)
               ItemList.addItem(textFont, listId, line, 10,
                                Resources.panels[3][2]
                                    - Resources.panels[3][0],
                                9999, 23, true, line != 0);
            break;
         }
         break;
      }
      selection = 0;
   }

   /**
    * Clears each key group it handles, so a press acts once. Confirm goes to the target of the
    * selected option, back goes to column 1 (a -1 there is ignored by setState), and next and
    * previous move the cursor.
    */
   static final void handleMenuKeys() {
      if ((Screen.keys & 0x10010) != 0 || (Screen.keys & 0x20) != 0) {
         Screen.keys &= ~0x20;
         Screen.keys &= ~0x10010;
         // A selection past the row's last option falls back to the first option's target.
         // Example: the language screen has a three-entry row, so picking language 2 would read
         // index 4 and uses index 2 instead.
         if (selection + 2 > menuTransitions[state].length - 1)
            setState(menuTransitions[state][2]);
         else
            setState(menuTransitions[state][selection + 2]);
      }
      if ((Screen.keys & 0x40) != 0) {
         Screen.keys &= ~0x40;
         // The table shown after name entry cannot be left with back; only a confirm moves on.
         if (state == 15 && stateHistory[0] == 16)
            return;
         setState(menuTransitions[state][1]);
      }
      if ((Screen.keys & 0x20008) != 0 || (Screen.keys & 0x80002) != 0) {
         Screen.keys &= ~0x20008;
         Screen.keys &= ~0x80002;
         selection++;
         // Menus wrap around, but text pages stop at the last page.
         if (selection >= optionCount) {
            if (state != 5 && state != 6)
               selection = 0;
            else
               selection = optionCount;
         }
         backgroundDrawn = false;
      }
      if ((Screen.keys & 0x8004) != 0 || (Screen.keys & 0x2001) != 0) {
         Screen.keys &= ~0x8004;
         Screen.keys &= ~0x2001;
         selection--;
         if (selection < 0) {
            if (state != 5 && state != 6)
               selection = optionCount - 1;
            else
               selection = 0;
         }
         backgroundDrawn = false;
      }
   }

   /**
    * Order matters: an expired timer changes state and skips drawing for that frame; keys are
    * handled before drawing, so the frame shows the new selection.
    */
   static final void tick() {
      short[] frame = null;
      frameCount++;
      // pendingState may be the current state, which is how timed steps re-enter a screen.
      if (stateTimer > 0 && stateTimer <= Screen.ticks) {
         stateTimer = -1;
         setState(pendingState);
         return;
      }
      switch (state) {
      // These states read keys themselves, in drawLanguageSelect, updateGame and handleTextInput.
      case 0:
      case 7:
      case 16:
         break;
      default:
         handleMenuKeys();
         break;
      }
      background:
      if (!backgroundDrawn) {
         switch (state) {
         // The loading screen always gets the plain gradient.
         case -4:
            drawGradient(0, 0, 132, 176, 0xff126910, 0);
            backgroundDrawn = true;
            break background;
         case -1:
         case 0:
         case 2:
         case 7:
         case 14:
            // These screens draw their own full image and repaint the background only on counter 0
            // or 2, so screens drawn once are not painted over.
            if (stateCounter != 0 && stateCounter != 2)
               break background;
            break;
         }
         // Uses the gradient until sprite sheet 1 is loaded.
         if (sprites[1] == null)
            drawGradient(0, 0, 132, 176, 0xff126910, 0);
         else {
            frame = Resources.frames[7];
            Screen.drawSprite(sprites[frame[4]], frame[5], frame[6]);
         }
         backgroundDrawn = true;
      }
      switch (state) {
      case -4:
         drawLoading();
         break;
      case 0:
         drawLanguageSelect();
         break;
      case 1:
         {
            // The key group in 0x10010 skips the logo and goes straight to the main menu.
            if ((Screen.keys & 0x10010) != 0)
               setState(4);
            // Frame rows give width and height at indices 2 and 3 and the sheet at index 4; 66 and
            // 88 are the centre of the 132 by 176 screen.
            short[] logo = Resources.frames[2];
            Screen.drawSprite(sprites[logo[4]],
                              66 - (logo[2] >> 1) + logo[5],
                              88 - (logo[3] >> 1) + logo[6]);
            break;
         }
      case 2:
         switch (stateCounter) {
         case 0:
            Screen.fillRect(0, 0, 132, 176, 0xffffff);
            frame = Resources.frames[4];
            break;
         }
         Screen.drawRegion(sprites[frame[4]], 66 - (frame[2] >> 1),
                           88 - (frame[3] >> 1), frame[2], frame[3],
                           frame[0], frame[1], 0);
         break;
      case 3:
         drawSoundMenu();
         break;
      case 4:
         drawMainMenu();
         break;
      case 5:
      case 6:
         drawTextPages();
         break;
      case 7:
         updateGame();
         break;
      case 9:
      case 17:
         drawMessage();
         break;
      case 11:
         drawOptions();
         break;
      case 12:
      case 18:
         drawLevelSelect();
         break;
      case 13:
         drawPauseMenu();
         break;
      case 14:
         drawResults();
         break;
      case 15:
         drawHighScores();
         break;
      case 16:
         drawNameEntry();
         break;
      case 19:
         drawUnlockMessage();
         break;
      }
      // States listed here draw their whole screen themselves; the others, except 9 and 17, get
      // the title frame centred at the top.
      switch (state) {
      case -4:
      case -1:
      case 0:
      case 2:
      case 5:
      case 6:
      case 7:
      case 12:
      case 14:
      case 15:
      case 16:
      case 18:
      case 19:
         return;
      }
      if (state != 17) {
         if (state == 9)
            return;
         short[] title = Resources.frames[3];
         Screen.drawSprite(sprites[title[4]], 66 - (title[2] >> 1),
                           title[6]);
      }
   }

   /**
    * Five rows 14 pixels apart from y 70, with the cursor on the selected row; menuX comes from
    * the fitting done when state 4 is entered.
    */
   static final void drawMainMenu() {
      currentFont = menuFont;
      BitmapFont.alignment = 0;
      int x = menuX;
      drawCursor(x, 70, selection, 14, 0xffffff);
      BitmapFont.alignment = 0;
      drawEntry(9, 0, x, 70);
      drawEntry(30, 0, x, 84);
      drawEntry(18, 0, x, 98);
      drawEntry(5, 0, x, 112);
      drawEntry(6, 0, x, 126);
      drawSoftKeys(8, 21);
   }

   /**
    * Two options from list 22 while paused.
    */
   static final void drawPauseMenu() {
      BitmapFont.alignment = 0;
      int listId = 0;
      if (state == 13)
         listId = 22;
      drawCursor(33, 70, selection, 14, 0xffffff);
      drawEntry(listId, 0, 33, 70);
      drawEntry(listId, 1, 33, 84);
      drawSoftKeys(8, 7);
   }

   /**
    * The music and control rows show the entry for the current setting, and a confirm toggles it
    * through setState.
    */
   static final void drawOptions() {
      BitmapFont.alignment = 0;
      int x = menuX;
      drawCursor(x, 70, selection, 14, 0xffffff);
      drawEntry(16, Screen.musicOn ? 0 : 1, x, 70);
      drawEntry(44, controlMode == 0 ? 0 : 1, x, 84);
      drawEntry(38, 0, x, 98);
      drawEntry(17, 0, x, 112);
      drawSoftKeys(8, 7);
   }

   /**
    * selection is the page number. Each page shows up to eight lines from list 10, and the footer
    * shows the page number with arrows only toward existing pages. Example: selection 1 with
    * optionCount 2 reads "< 2 / 3 >".
    */
   static final void drawTextPages() {
      short[] panel = Resources.panels[0];
      short left = panel[0];
      drawPanel(0);
      currentFont = textFont;
      BitmapFont.alignment = 1;
      if (state == 5)
         drawEntry(18, 0, 66, 14);
      else
         drawEntry(17, 0, 66, 14);
      int y = 28;
      BitmapFont.alignment = 0;
      // Eight lines per page
      int lineCount = Math.min(ItemList.lists[10].length - selection * 8, 8);
      for (int line = 0; line < lineCount; line++) {
         int index = selection * 8 + line;
         if (ItemList.lists[10][index] != null) {
            Screen.text.setLength(0);
            Screen.text.append(ItemList.lists[10][index]);
            Screen.drawString(textFont, left, y);
            y += textFont.lineHeight;
         }
      }
      Screen.text.setLength(0);
      if (selection > 0)
         Screen.text.append("< ");
      else
         Screen.text.append("  ");
      Screen.text.append(selection + 1);
      Screen.text.append(" / ");
      Screen.text.append(optionCount + 1);
      if (selection < optionCount)
         Screen.text.append(" >");
      else
         Screen.text.append(" ");
      BitmapFont.alignment = 1;
      Screen.drawString(currentFont, 66, 121);
      drawSoftKeys(-1, 7);
   }

   /**
    * Draws the prompt lines and the name typed so far. The name blinks until the first key is
    * typed, and the right soft key is shown only while there is something to clear or delete.
    */
   static final void drawNameEntry() {
      String[] lines = ItemList.lists[10];
      boolean typedBefore = keyTyped;
      int keys = Screen.keys;
      handleTextInput();
      // The first typed key replaces the suggested name
      if (!typedBefore && keyTyped && (keys & 0x40) == 0) {
         nameBuffer.setLength(0);
         // Restoring the keys lets the same press be handled again, now on the emptied buffer, as
         // the first press of its key.
         Screen.keys = keys;
         lastKey = -1;
         handleTextInput();
      }
      drawHeader(true, -1, 1);
      drawPanel(1);
      short[] panel = Resources.panels[1];
      int y = panel[1] + 4;
      BitmapFont.alignment = 1;
      currentFont = textFont;
      for (int line = 0; line < lines.length; line++) {
         drawEntry(10, line, 66, y);
         y += currentFont.lineHeight + 1;
      }
      // The name is drawn one line below the prompt but never lower than one line above the bottom
      // of the panel.
      int nameY = Math.min(panel[1] + panel[3] - (currentFont.lineHeight + 2),
                           y + currentFont.lineHeight);
      // (Screen.ticks & 7) > 3 is true for 4 of every 8 ticks.
      if (keyTyped || (Screen.ticks & 7) > 3) {
         Screen.text.setLength(0);
         Screen.text.append(nameBuffer);
         Screen.drawString(currentFont, 66, nameY);
      }
      int rightKey = -1;
      if (replaceName)
         rightKey = 34;
      else if (nameBuffer.length() > 0)
         rightKey = 35;
      drawSoftKeys(33, rightKey);
   }

   /**
    * Finds the first rank whose score is not above the new one, so a tie places the new score
    * above the old. Lower entries shift down by one and the last is dropped. Example: {1000, 800,
    * 600, 400} with 700 becomes {1000, 800, 700, 600} at rank 2. Returns false when the score is
    * below all four.
    */
   static final boolean insertHighScore() {
      String[] names = highScoreNames[currentLevel];
      short[] scores = highScores[currentLevel];
      for (int rank = 0; rank < scores.length; rank++) {
         if (scores[rank] <= score) {
            newScoreRank = rank;
            if (rank < scores.length - 1) {
               System.arraycopy(scores, rank, scores, rank + 1,
                                scores.length - rank - 1);
               System.arraycopy(names, rank, names, rank + 1,
                                names.length - rank - 1);
            }
            // Stored as a short, so a score above 32767 wraps.
            scores[rank] = (short) score;
            names[rank] = playerName;
            return true;
         }
      }
      return false;
   }

   /**
    * Shows the table for the level in selection, with arrows either side of the level name. When
    * coming from name entry, the new row blinks and only the continue soft key is shown.
    */
   static final void drawHighScores() {
      short[] header = Resources.frames[5];
      String[] names = highScoreNames[selection];
      short[] scores = highScores[selection];
      Screen.fillRect(0, 0, 132, header[3], 0);
      drawHeader(false, selection, 0);
      drawPanel(2);
      BitmapFont.alignment = 1;
      currentFont = textFont;
      drawEntry(30, 0, 66, 56);
      int y = 56 + (currentFont.lineHeight + 2);
      // The arrows sit half the entry's width plus half a line height away from the centre.
      int arrowGap = drawEntry(31, selection + 1, 66, y)
                     + currentFont.lineHeight;
      Screen.text.setLength(0);
      Screen.text.append("<");
      Screen.drawString(currentFont, 66 - (arrowGap >> 1), y);
      Screen.text.setCharAt(0, '>');
      Screen.drawString(currentFont, 66 + (arrowGap >> 1), y);
      y += 14;
      for (int rank = 0; rank < 4; rank++) {
         // The freshly entered score blinks
         if (stateHistory[0] == 16 && currentLevel == selection
             && newScoreRank == rank && (Screen.ticks & 7) > 3)
            y += 14;
         else {
            // Names are right-aligned up to x 52 and scores left-aligned from x 66, padded to five
            // digits.
            BitmapFont.alignment = 2;
            Screen.text.setLength(0);
            Screen.text.append(names[rank]);
            Screen.drawString(currentFont, 52, y);
            BitmapFont.alignment = 0;
            formatNumber(scores[rank], 5);
            Screen.drawString(currentFont, 66, y);
            y += 14;
         }
      }
      if (stateHistory[0] == 16) {
         drawSoftKeys(33, -1);
         return;
      }
      drawSoftKeys(-1, 7);
   }

   /**
    * Row 0 shows entry 1 and row 1 shows entry 0 of list 16, in the order the leave action for
    * state 3 reads them.
    */
   static final void drawSoundMenu() {
      currentFont = menuFont;
      BitmapFont.alignment = 0;
      int x = menuX;
      drawCursor(x, 70, selection, 14, 0xffffff);
      drawEntry(16, 1, x, 70);
      drawEntry(16, 0, x, 84);
      drawSoftKeys(8, -1);
   }

   /**
    * Panel 6 with a heading for the reset dialog, panel 7 otherwise. The text is centred in the
    * panel, and the two options from list 0 follow it, with the cursor placed left of the wider
    * option.
    */
   static final void drawMessage() {
      int panelId = state == 17 ? 6 : 7;
      short[] panel = Resources.panels[panelId];
      String[] lines = ItemList.lists[10];
      short top = panel[1];
      drawPanel(panelId);
      BitmapFont.alignment = 1;
      currentFont = textFont;
      if (state == 17)
         drawEntry(38, 0, 66, top);
      int y = top - currentFont.lineHeight
              + ((panel[3] >> 1) - (lines.length * textFont.lineHeight >> 1));
      int lineCount = lines.length;
      for (int line = 0; line < lineCount; line++) {
         if (lines[line] != null) {
            Screen.text.setLength(0);
            Screen.text.append(lines[line]);
            Screen.drawString(textFont, 66, y);
            y += textFont.lineHeight;
         }
      }
      int optionsY = y + textFont.lineHeight;
      drawCursor(66 - (Math.max(drawEntry(0, 0, 66, optionsY),
                                drawEntry(0, 1, 66,
                                          optionsY + textFont.lineHeight)) >> 1),
                 optionsY, selection, textFont.lineHeight, 0);
      drawSoftKeys(8, 7);
   }

   static final void drawLoading() {
      // The bar width is loadProgress percent of 132. Example: at 50 the bar is 66 wide and starts
      // at x 33.
      int width = fixedMul(fixedDiv(132 << 8, 100 << 8), loadProgress << 8) >> 8;
      int x = 66 - (width >> 1);
      Screen.fillRect(x, 161, width, 15, 0x136f10);
   }

   /**
    * Lays flags out in a grid: one row when there are three or fewer languages, three columns
    * otherwise. Keys move the selection here directly, and only the confirm group goes to
    * handleMenuKeys. Example with five languages: right from 4 passes the row end and goes back to
    * 3; down from 4 gives 7, which wraps to 2.
    */
   static final void drawLanguageSelect() {
      short[] flag = Resources.frames[57];
      int columns = ItemList.languages.length;
      // column and row use the selection from before this frame's key, so the scroll target
      // catches up one frame later.
      int column = selection;
      int row = 0;
      if (ItemList.languages.length > 3) {
         columns = 3;
         column = selection % 3;
         row = selection / 3;
      }
      if ((Screen.keys & 0x8004) != 0) {
         selection--;
         if (ItemList.languages.length < 3) {
            if (selection < 0)
               selection = columns - 1;
         } else if (selection < row * 3)
            selection = Math.min(row * 3 + 2, ItemList.languages.length - 1);
      } else if ((Screen.keys & 0x20008) != 0) {
         selection++;
         if (ItemList.languages.length < 3) {
            if (selection >= columns)
               selection = 0;
         } else if (selection > row * 3 + 2
                    || selection >= ItemList.languages.length)
            selection = row * 3;
      } else if ((Screen.keys & 0x80002) != 0) {
         if (ItemList.languages.length < 3) {
            selection++;
            if (selection >= ItemList.languages.length)
               selection = 0;
         } else {
            selection += 3;
            if (selection >= ItemList.languages.length)
               selection -= ItemList.languages.length;
         }
      } else if ((Screen.keys & 0x2001) != 0) {
         if (ItemList.languages.length < 3) {
            selection--;
            if (selection < 0)
               selection += ItemList.languages.length;
         } else {
            selection -= 3;
            if (selection < 0)
               selection += ItemList.languages.length;
         }
      } else if ((Screen.keys & 0x10010) != 0)
         handleMenuKeys();
      // The target offset moves the centre of the selected flag to the view centre.
      int targetX = -(column * flag[2]) - (flag[2] >> 1);
      int targetY = -(row * flag[3]) - (flag[3] >> 1);
      if (scrollX < targetX)
         scrollX += 4;
      if (scrollX > targetX)
         scrollX -= 4;
      if (scrollY < targetY)
         scrollY += 4;
      if (scrollY > targetY)
         scrollY -= 4;
      Screen.fillRect(0, 0, 132, 176, 0xff126910);
      for (int i = 0; i < ItemList.languages.length; i++) {
         byte id = ItemList.languages[i];
         // Columns are 1.5 flag widths apart, and rows are a flag height plus half a flag width
         // apart.
         int x = Screen.viewX + (Screen.viewWidth >> 1)
                 + i % columns * (flag[2] + (flag[2] >> 1)) - (flag[2] >> 1)
                 + scrollX;
         int y = Screen.viewY + (Screen.viewHeight >> 1)
                 + i / columns * (flag[3] + (flag[2] >> 1)) - (flag[3] >> 1)
                 + scrollY;
         Screen.fillRect(x, y, flag[2] + 2, flag[3] + 2, 0);
         // Each language's flag is taken from the strip at language id times the flag width.
         Screen.drawRegion(sprites[flag[4]], x, y, flag[2], flag[3],
                           id * flag[2], flag[1], 0);
         if (i == selection)
            Screen.drawRect(x - 4, y - 4, flag[2] + 7, flag[3] + 7,
                            0xffffff);
      }
   }

   /**
    * In state 18 selection is forced to -1 to draw the overview from list 10 and is set back to 0
    * at the end. Otherwise the level in selection is drawn from list 11 + selection with its
    * banner and arrows.
    */
   static final void drawLevelSelect() {
      if (state == 18)
         selection = -1;
      int listIndex = selection + 1;
      String[] lines = ItemList.lists[10 + listIndex];
      if (selection < 0)
         drawHeader(true, -1, 0);
      else
         drawHeader(false, selection, 0);
      short[] panel = Resources.panels[3];
      int y = panel[1]
              + ((panel[3] >> 1) - (lines.length * textFont.lineHeight >> 1));
      drawPanel(3);
      BitmapFont.alignment = 1;
      currentFont = textFont;
      if (selection >= 0) {
         int arrowGap = drawEntry(31, selection + 1, 66, panel[1])
                        + currentFont.lineHeight;
         Screen.text.setLength(0);
         Screen.text.append("<");
         Screen.drawString(currentFont, 66 - (arrowGap >> 1), panel[1]);
         Screen.text.setCharAt(0, '>');
         Screen.drawString(currentFont, 66 + (arrowGap >> 1), panel[1]);
      }
      int lineCount = lines.length;
      for (int line = 0; line < lineCount; line++) {
         if (lines[line] != null) {
            Screen.text.setLength(0);
            Screen.text.append(lines[line]);
            Screen.drawString(textFont, 66, y);
            y += textFont.lineHeight;
         }
      }
      // A locked level shows a blinking lock, at the right for levels 1 and 3 and at the left for
      // the others. Clearing backgroundDrawn makes the next frame erase it, which produces the
      // blink.
      if (selection >= 0 && levelLocked[selection]) {
         short[] lock = Resources.frames[6];
         int x = lock[2] >> 1;
         if (selection == 3 || selection == 1)
            x = 66 + lock[2];
         if ((Screen.ticks & 7) > 3) {
            Screen.drawRegion(sprites[lock[4]], x, lock[6], lock[2],
                              lock[3], lock[0], lock[1], 0);
            backgroundDrawn = false;
         }
      }
      if (state == 18) {
         selection = 0;
         drawSoftKeys(33, 7);
         return;
      }
      // The confirm soft key appears only for unlocked levels.
      if (selection >= 0) {
         if (levelLocked[selection]) {
            drawSoftKeys(-1, 7);
            return;
         }
         drawSoftKeys(20, 7);
      }
   }

   /**
    * Draws a black shadow offset 3 pixels right and down, then the white panel on top; both extend
    * 2 pixels past the panel's rectangle. Does nothing when the panel row is null.
    */
   static final void drawPanel(int panelId) {
      short[] panel = Resources.panels[panelId];
      if (panel == null)
         return;
      short height = panel[3];
      Screen.graphics.setClip(0, 0, 132, 176);
      // Shadow first, then the panel itself
      Screen.graphics.translate(3, 3);
      Screen.fillRect(panel[0] - 2, panel[1] - 2, panel[2] + 5, height + 5, 0);
      Screen.graphics.translate(-3, -3);
      Screen.fillRect(panel[0] - 2, panel[1] - 2, panel[2] + 5, height + 5,
                      0xffffff);
   }

   /**
    * showTitle draws the title bar at the top, or at y when y is positive. A level other than -1
    * draws that level's banner at the top for y 0, at y for a positive y, and at the bottom for a
    * negative y.
    */
   static final void drawHeader(boolean showTitle, int level, int y) {
      short[] header = Resources.frames[5];
      int top = 0;
      if (showTitle) {
         if (y > 0)
            top = y;
         Screen.fillRect(0, top, 132, header[3], 0);
         Screen.fillRect(0, top + 1, 132, header[3] - 2, 0x136f10);
         Screen.drawRegion(sprites[header[4]], 0, top, header[2], header[3],
                           header[0], header[1], 0);
      }
      if (level != -1) {
         int x = 0;
         int barY = 176 - header[3];
         if (y == 0)
            barY = 0;
         else if (y > 0)
            barY = y;
         // Even levels put the banner graphic on the right, odd ones on the left.
         if (level % 2 == 0)
            x = 132 - header[2];
         Screen.fillRect(0, barY, 132, header[3], 0);
         Screen.fillRect(0, barY + 1, 132, header[3] - 2, 0x136f10);
         // Banner rows are stacked under the title row in the sheet. Example: level 2 reads source
         // row header[1] + 3 * height.
         Screen.drawRegion(sprites[header[4]], x, barY, header[2], header[3],
                           header[0], header[1] + header[3] * (level + 1), 0);
      }
   }

   /**
    * Shown after an unlock. The text block in list 10 is centred in panel 5 as if it were two
    * lines taller, which places it higher.
    */
   static final void drawUnlockMessage() {
      short[] panel = Resources.panels[5];
      Screen.fillRect(0, 0, 132, 176, 0x88005500);
      drawHeader(true, -1, 1);
      drawPanel(5);
      BitmapFont.alignment = 1;
      currentFont = textFont;
      int lineCount = ItemList.lists[10].length + 2;
      int height = lineCount * currentFont.lineHeight;
      drawTextBlock(10, 66, panel[1] + (panel[3] >> 1) - (height >> 1));
      drawSoftKeys(33, -1);
   }

   /**
    * Draws the results page for stateCounter; the page sequence is driven from the enter action
    * for state 14. Counters 1 and 3 draw nothing, so the image from the step before stays on
    * screen.
    */
   static final void drawResults() {
      short[] panel = Resources.panels[5];
      switch (stateCounter) {
      case 0:
         {
            if (resultType == 2)
               drawHeader(true, -1, 1);
            else
               drawHeader(false, currentLevel, 1);
            drawPanel(5);
            BitmapFont.alignment = 1;
            currentFont = textFont;
            int height = ItemList.lists[10].length * currentFont.lineHeight;
            drawTextBlock(10, 66, panel[1] + (panel[3] >> 1) - (height >> 1));
            drawSoftKeys(33, -1);
            // Draws once and then re-enters, which moves to the counter that waits for a key.
            setState(state);
            return;
         }
      case 1:
         return;
      case 2:
         {
            drawHeader(true, -1, 1);
            drawPanel(5);
            currentFont = textFont;
            int y = panel[1] + 4;
            BitmapFont.alignment = 1;
            drawEntry(43, 0, 66, y);
            y += currentFont.lineHeight + 3;
            BitmapFont.alignment = 2;
            drawEntry(24, 0, 76, y);
            BitmapFont.alignment = 1;
            drawText(":", 81, y);
            // remaining is in tenths of a second, so each bonus unit stands for ten seconds left.
            // Example: limit 900 and timeRidden 555 leave 345, giving 3.
            int timeBonus
               = Math.max(0, (timeLimits[currentLevel] - player.timeRidden) / 100);
            Screen.text.setLength(0);
            Screen.text.append(timeBonus);
            Screen.text.append(" X 100");
            BitmapFont.alignment = 0;
            Screen.drawString(currentFont, 86, y);
            y += currentFont.lineHeight + 3;
            BitmapFont.alignment = 2;
            drawEntry(25, 0, 76, y);
            BitmapFont.alignment = 1;
            drawText(":", 81, y);
            BitmapFont.alignment = 0;
            Screen.text.setLength(0);
            Screen.text.append(player.coins);
            Screen.text.append(" X 10");
            Screen.drawString(currentFont, 86, y);
            y += currentFont.lineHeight + 3;
            BitmapFont.alignment = 2;
            drawEntry(26, 0, 76, y);
            BitmapFont.alignment = 1;
            drawText(":", 81, y);
            BitmapFont.alignment = 0;
            Screen.text.setLength(0);
            Screen.text.append(player.stars);
            Screen.text.append(" X 50");
            Screen.drawString(currentFont, 86, y);
            // During the redraw from counter 4 the state must not move again.
            if (!redrawingResults)
               setState(state);
            // Example: time bonus 3, coins 12 and stars 2 give 300 + 120 + 100 = 520.
            score = 0;
            score += timeBonus * 100;
            score += player.coins * 10;
            score += player.stars * 50;
            return;
         }
      case 3:
         return;
      case 4:
         {
            // Redraw the bonus page underneath the total
            stateCounter = 2;
            backgroundDrawn = false;
            redrawingResults = true;
            tick();
            stateCounter = 4;
            redrawingResults = false;
            int y = panel[1] + 4 + (currentFont.lineHeight + 3) * 5;
            BitmapFont.alignment = 2;
            drawEntry(27, 0, 76, y);
            BitmapFont.alignment = 1;
            drawText(":", 81, y);
            BitmapFont.alignment = 0;
            drawText(Integer.toString(score), 86, y);
            drawSoftKeys(33, -1);
            break;
         }
      }
   }

   /**
    * Stores the player's pixel position and a frame chosen by type (25 and 27 each have their own
    * frame, other types share one) in the next ring slot. An age of 1 marks the slot active.
    */
   static final void addPopup(int type) {
      popups[popupIndex * 4 + 0] = player.posX >> 8;
      popups[popupIndex * 4 + 1] = player.posY >> 8;
      int frame;
      switch (type) {
      case 25:
         frame = 60;
         break;
      case 27:
         frame = 59;
         break;
      default:
         frame = 58;
         break;
      }
      popups[popupIndex * 4 + 2] = frame;
      popups[popupIndex * 4 + 3] = 1;
      popupIndex++;
      if (popupIndex >= 10)
         popupIndex = 0;
   }

   /**
    * Each active popup is drawn, then moves 20 pixels up. Its age goes up by one per frame, and at
    * 10 the slot is freed, so a popup is drawn nine times.
    */
   static final void drawPopups() {
      for (int popup = 0; popup < 10; popup++) {
         if (popups[popup * 4 + 3] != 0) {
            short[] frame = Resources.frames[popups[popup * 4 + 2]];
            Screen.drawSpriteRegion(sprites[frame[4]],
                                    popups[popup * 4 + 0] - frame[5],
                                    popups[popup * 4 + 1] - frame[6],
                                    frame[2], frame[3], frame[0], frame[1],
                                    0);
            popups[popup * 4 + 1] -= 20;
            popups[popup * 4 + 3]++;
            if (popups[popup * 4 + 3] >= 10)
               popups[popup * 4 + 3] = 0;
         }
      }
   }

   /**
    * One frame of play. The 0x40 key bit pauses. After the countdown, the player updates and
    * steers, and a finished, stopped player goes to the results. Then the scene is drawn back to
    * front: background, actors, tiles, overlay, popups, HUD and countdown.
    */
   static final void updateGame() {
      if ((Screen.keys & 0x40) != 0) {
         setState(13);
         return;
      }
      if (countdown <= 0) {
         player.update();
         if ((Screen.keys & 0x10010) != 0)
            player.moveTo(player.posX, player.posY);
         // Mode 0 picks the key pair from player.direction: directions 0 and 2 use the same pair
         // as mode 1, while directions 1 and 3 use the other pair with its meaning swapped.
         if (controlMode == 0) {
            switch (player.direction) {
            case 0:
            case 2:
               if ((Screen.keys & 0x8004) != 0)
                  player.moveLeft();
               if ((Screen.keys & 0x20008) != 0)
                  player.moveRight();
               break;
            case 1:
               if ((Screen.keys & 0x2001) != 0)
                  player.moveLeft();
               if ((Screen.keys & 0x80002) != 0)
                  player.moveRight();
               break;
            case 3:
               if ((Screen.keys & 0x80002) != 0)
                  player.moveLeft();
               if ((Screen.keys & 0x2001) != 0)
                  player.moveRight();
               break;
            }
         } else if (controlMode == 1) {
            if ((Screen.keys & 0x8004) != 0)
               player.moveLeft();
            if ((Screen.keys & 0x20008) != 0)
               player.moveRight();
         }
         if (player.finished && player.speed == 0) {
            setState(14);
            return;
         }
      }
      Screen.fillRect(0, 0, 132, 176, 0);
      World.drawBackground();
      for (int i = 0; i < actors.length; i++) {
         if (actors[i] != null) {
            actors[i].animate(2, true);
            actors[i].draw();
         }
      }
      World.drawTiles();
      World.drawOverlay();
      drawPopups();
      drawHud();
      if (countdown > 0) {
         // Frames 50 to 53 show the countdown stages. Example: countdown 40 gives step 0, 25 gives
         // 1, and 5 gives 3.
         int step = 3 - Math.min(countdown / 10, 3);
         short[] frame = Resources.frames[50 + step];
         int x = 66 - (frame[2] >> 1);
         int y = 88 - (frame[3] >> 1);
         Screen.drawRegion(sprites[frame[4]], x, y, frame[2], frame[3],
                           frame[0], frame[1], 0);
         countdown--;
         if (countdown <= 0)
            player.speed = 3072;
      }
   }

   /**
    * Draws the HUD once hudFont is loaded with the gameplay assets: life icons, power-ups,
    * remaining time, the item counter and a corner frame.
    */
   static final void drawHud() {
      if (hudFont == null)
         return;
      short[] frame = Resources.frames[54];
      Screen.drawRegion(sprites[frame[4]], 0, 0, frame[2], frame[3],
                        frame[0], frame[1], 0);
      for (int life = 0; life < player.lives; life++) {
         short[] icon = Resources.frames[38 + life];
         Screen.drawRegion(sprites[icon[4]], icon[5], icon[6],
                           icon[2], icon[3], icon[0], icon[1], 0);
      }
      drawPowerups();
      BitmapFont.alignment = 0;
      Screen.text.setLength(0);
      int timeY = 176 - hudFont.lineHeight - 3;
      int remaining = timeLimits[currentLevel] - player.timeRidden;
      appendTime(Math.max(0, remaining));
      // The time blinks while player.hitTimer is positive.
      if (player.hitTimer <= 0 || (Screen.ticks & 7) <= 3)
         Screen.drawString(hudFont, 3, timeY);
      int counterY = timeY - (hudFont.lineHeight << 1);
      // A warning blinks for 5 seconds after the time drops to a third of the limit, and another
      // for 5 seconds after it reaches zero. Example: a limit of 900 gives the first warning from
      // 300 down to 250.
      if (remaining <= timeLimits[currentLevel] / 3
          && remaining >= timeLimits[currentLevel] / 3 - 50) {
         short[] warning = Resources.frames[66];
         if ((Screen.ticks & 7) >= 3)
            Screen.drawRegion(sprites[warning[4]],
                              132 - warning[2] - warning[5],
                              176 - warning[3] - warning[6], warning[2],
                              warning[3], warning[0], warning[1], 0);
      } else if (remaining <= 0 && remaining >= -50) {
         short[] warning = Resources.frames[65];
         if ((Screen.ticks & 7) >= 3)
            Screen.drawRegion(sprites[warning[4]],
                              132 - warning[2] - warning[5],
                              176 - warning[3] - warning[6], warning[2],
                              warning[3], warning[0], warning[1], 0);
      }
      short[] icon = Resources.frames[9];
      short iconX = icon[5];
      Screen.drawRegion(sprites[icon[4]], iconX, counterY, icon[2], icon[3],
                        icon[0], icon[1], 0);
      int textX = iconX + icon[2];
      BitmapFont.alignment = 0;
      Screen.text.setLength(0);
      Screen.text.append('x');
      Screen.text.append(player.itemCount);
      Screen.drawString(hudFont, textX, counterY);
      short[] corner = Resources.frames[56];
      Screen.drawRegion(sprites[corner[4]], 132 + corner[5], 176 + corner[6],
                        corner[2], corner[3], corner[0], corner[1], 0);
   }

   /**
    * Shown only while World.shieldOn is set and the player is not invulnerable. Each icon is
    * placed relative to a base point from frame 45; player.powerup picks frame 46 plus its value
    * for any value other than -9.
    */
   static final void drawPowerups() {
      if (World.shieldOn && !player.invulnerable) {
         short[] base = Resources.frames[45];
         int x = base[0] - (base[2] >> 1);
         short y = base[1];
         if (World.powerFlags[0]) {
            short[] icon = Resources.frames[61];
            Screen.drawRegion(sprites[icon[4]], x + icon[5], y + icon[6],
                              icon[2], icon[3], icon[0], icon[1], icon[7]);
         }
         if (World.powerFlags[1]) {
            short[] icon = Resources.frames[62];
            Screen.drawRegion(sprites[icon[4]], x + icon[5], y + icon[6],
                              icon[2], icon[3], icon[0], icon[1], icon[7]);
         }
         if (World.powerFlags[3]) {
            short[] icon = Resources.frames[64];
            Screen.drawRegion(sprites[icon[4]], x + icon[5], y + icon[6],
                              icon[2], icon[3], icon[0], icon[1], icon[7]);
         }
         if (player.powerup != -9) {
            short[] icon = Resources.frames[46 + player.powerup];
            Screen.drawRegion(sprites[icon[4]], x + icon[5], y + icon[6],
                              icon[2], icon[3], icon[0], icon[1], icon[7]);
         }
      }
   }

   // Appends a time given in tenths of a second as m:ss
   static final void appendTime(int time) {
      // Example: 345 gives 0, then 3, then 4, so "0:34"; 750 gives "1:15".
      int minutes = time / 600;
      Screen.text.append(minutes);
      Screen.text.append(':');
      Screen.text.append(time / 100 % 6);
      Screen.text.append(time / 10 % 10);
   }

   /**
    * Replaces Screen.text with the value padded with leading zeros to at least digits characters;
    * longer values are kept whole.
    */
   static final void formatNumber(int value, int digits) {
      Screen.text.setLength(0);
      Screen.text.append(Integer.toString(value));
      while (Screen.text.length() < digits)
         Screen.text.insert(0, '0');
   }

   /**
    * Must run before load and tick: it creates the save-data arrays that load fills in place and
    * the actors that play uses, then loads group 0 and opens the language screen.
    */
   static final void init() {
      Screen.screenMode = 14;
      resetSaveData();
      actors = new Actor[4];
      for (int i = 0; i < 4; i++) {
         actors[i] = new Actor();
         actors[i].active = false;
      }
      player = actors[0];
      Screen.playMusic("tmntff");
      loadResources(1);
      setState(0);
   }

   /**
    * Event 1 stops the music and pauses play if it is running; event 2 starts the music again.
    * Both force a full repaint and flush the screen.
    */
   static final void handleSystemEvent(int event) {
      switch (event) {
      case 1:
         if (musicPlaying)
            Screen.stopSound(sounds[0]);
         if (state == 7)
            setState(13);
         break;
      case 2:
         if (musicPlaying)
            Screen.startSound(sounds[0], -1);
         backgroundDrawn = false;
         break;
      }
      backgroundDrawn = false;
      Screen.flush();
   }

   /**
    * Copies the defaults into new arrays so that inserting scores never changes the default
    * tables. Music and language settings are not touched.
    */
   static final void resetSaveData() {
      levelLocked = new boolean[] {false, true, true, true};
      controlMode = 0;
      playerName = "ACE";
      highScoreNames
         = new String[defaultNames.length][defaultNames[0].length];
      for (int i = 0; i < defaultNames.length; i++) {
         for (int j = 0; j < defaultNames[i].length; j++)
            highScoreNames[i][j] = defaultNames[i][j];
      }
      highScores
         = new short[defaultScores.length][defaultScores[0].length];
      for (int i = 0; i < defaultScores.length; i++) {
         for (int j = 0; j < defaultScores[i].length; j++)
            highScores[i][j] = defaultScores[i][j];
      }
      gameCompleted = false;
   }

   /**
    * Reads fields in exactly the order save writes them. Table sizes come from the existing
    * arrays, not from the stream, so resetSaveData must have run first.
    */
   static final void load(DataInputStream stream) throws IOException {
      Screen.musicOn = stream.readBoolean();
      ItemList.language = stream.readInt();
      for (int i = 0; i < levelLocked.length; i++)
         levelLocked[i] = stream.readBoolean();
      playerName = readString(stream);
      for (int i = 0; i < highScoreNames.length; i++) {
         for (int j = 0; j < highScoreNames[i].length; j++)
            highScoreNames[i][j] = readString(stream);
      }
      for (int i = 0; i < highScores.length; i++) {
         for (int j = 0; j < highScores[i].length; j++)
            highScores[i][j] = stream.readShort();
      }
      controlMode = stream.readInt();
      gameCompleted = stream.readBoolean();
   }

   /**
    * Reads an int count followed by that many chars. Screen.text is the scratch buffer, and
    * toString returns a separate String.
    */
   static final String readString(DataInputStream stream)
       throws IOException {
      int length = stream.readInt();
      Screen.text.setLength(0);
      for (int i = 0; i < length; i++)
         Screen.text.append(stream.readChar());
      return Screen.text.toString();
   }

   /**
    * Writes the length, then each char as two bytes, the format readString expects.
    */
   static final void writeString(String string, DataOutputStream stream)
       throws IOException {
      stream.writeInt(string.length());
      stream.writeChars(string);
   }

   /**
    * Any change to this order or to these fields must be made in load as well.
    */
   static final void save(DataOutputStream stream) throws IOException {
      stream.writeBoolean(Screen.musicOn);
      stream.writeInt(ItemList.language);
      for (int i = 0; i < levelLocked.length; i++)
         stream.writeBoolean(levelLocked[i]);
      writeString(playerName, stream);
      for (int i = 0; i < highScoreNames.length; i++) {
         String[] names = highScoreNames[i];
         for (int j = 0; j < names.length; j++)
            writeString(names[j], stream);
      }
      for (int i = 0; i < highScores.length; i++) {
         short[] scores = highScores[i];
         for (int j = 0; j < scores.length; j++)
            stream.writeShort(scores[j]);
      }
      stream.writeInt(controlMode);
      stream.writeBoolean(gameCompleted);
   }

   /**
    * Each group entry is a resource id. From a file, the sprite is loaded from its path and each
    * load advances the loading bar and flushes so the bar is redrawn; otherwise the existing sheet
    * is rebuilt through Screen.reloadSprite.
    */
   static final void loadSpriteGroup(int groupId, boolean fromFile) {
      byte[] group = Resources.spriteGroups[groupId];
      for (int i = 0; i < group.length; i++) {
         byte id = group[i];
         if (fromFile)
            sprites[id] = Screen.loadSprite(Resources.resourcePaths[id]);
         else
            sprites[id] = Screen.reloadSprite(sprites[id]);
         if (fromFile) {
            loadProgress += loadStep;
            Screen.flush();
         }
      }
      System.gc();
   }

   /**
    * Flag bits: 1 is group 0; 2 is music, menu fonts and group 1; 4 is gameplay sounds, the HUD
    * font, group 2 and the per-level sheets; 8 is group 3; 0x20 is the current level's data.
    * Nothing happens unless some requested group is missing, and then every requested group is
    * loaded. state is -4 during loading, so the loading screen is drawn, and the previous state is
    * restored afterwards.
    */
   static final void loadResources(int flags) {
      int previousState = state;
      state = -4;
      backgroundDrawn = false;
      int steps = 0;
      loadProgress = 0;
      if ((flags & 1) != 0 && (loadedFlags & 1) == 0)
         steps++;
      if ((flags & 2) != 0 && (loadedFlags & 2) == 0)
         steps += 5;
      if ((flags & 4) != 0 && (loadedFlags & 4) == 0)
         steps += Resources.spriteGroups[2].length;
      if ((flags & 8) != 0 && (loadedFlags & 8) == 0)
         steps += Resources.spriteGroups[3].length;
      if ((flags & 0x20) != 0 && (loadedFlags & 0x20) == 0)
         steps += 6;
      if (steps > 0) {
         Screen.flush();
         // Integer division: 7 steps give 14 percent each, so the bar can stop just short of full.
         loadStep = 100 / steps;
         if ((flags & 8) != 0) {
            loadSpriteGroup(3, true);
            loadedFlags |= 8;
         }
         if ((flags & 1) != 0) {
            loadSpriteGroup(0, true);
            loadedFlags |= 1;
         }
         if ((flags & 2) != 0) {
            if (sounds[0] == null)
               sounds[0] = Screen.loadSound(Resources.soundPaths[0]);
            // Language 6 uses its own pair of fonts with a line height of 10.
            if (ItemList.language == 6) {
               menuFont = Screen.loadFont(Resources.resourcePaths[18]);
               textFont = Screen.loadFont(Resources.resourcePaths[19]);
               menuFont.lineHeight = 10;
               textFont.lineHeight = 10;
            } else {
               menuFont = Screen.loadFont(Resources.resourcePaths[6]);
               textFont = Screen.loadFont(Resources.resourcePaths[7]);
            }
            menuFont.spacing = 2;
            textFont.spacing = 1;
            currentFont = menuFont;
            loadSpriteGroup(1, true);
            loadedFlags |= 2;
         }
         if ((flags & 4) != 0) {
            if (sounds[1] == null)
               sounds[1] = Screen.loadSound(Resources.soundPaths[1]);
            if (sounds[2] == null)
               sounds[2] = Screen.loadSound(Resources.soundPaths[2]);
            if (sounds[3] == null)
               sounds[3] = Screen.loadSound(Resources.soundPaths[3]);
            if (sounds[4] == null)
               sounds[4] = Screen.loadSound(Resources.soundPaths[4]);
            hudFont = Screen.loadFont(Resources.resourcePaths[13]);
            loadSpriteGroup(2, true);
            // Created once; later loads reuse the arrays.
            if (backgroundSheets == null) {
               tileSheets = new SpriteSheet[4];
               backgroundSheets = new SpriteSheet[4];
               objectSheets = new SpriteSheet[4];
               overlaySheets = new SpriteSheet[4];
            }
            // Per-level sheets: the level digit is patched into the path
            for (int level = 0; level < 4; level++) {
               Screen.text.setLength(0);
               Screen.text.append(Resources.resourcePaths[8]);
               // These paths take the level digit at indices 5, 2, 4 and 4.
               Screen.text.setCharAt(5, (char) ('0' + level));
               tileSheets[level] = Screen.loadSprite(Screen.text.toString());
               Screen.text.setLength(0);
               Screen.text.append(Resources.resourcePaths[9]);
               Screen.text.setCharAt(2, (char) ('0' + level));
               backgroundSheets[level] = Screen.loadSprite(Screen.text.toString());
               Screen.text.setLength(0);
               Screen.text.append(Resources.resourcePaths[5]);
               Screen.text.setCharAt(4, (char) ('0' + level));
               objectSheets[level] = Screen.loadSprite(Screen.text.toString());
               Screen.text.setLength(0);
               Screen.text.append(Resources.resourcePaths[15]);
               Screen.text.setCharAt(4, (char) ('0' + level));
               overlaySheets[level] = Screen.loadSprite(Screen.text.toString());
            }
            loadedFlags |= 4;
         }
         // Tiles are loaded before the level. A failure is printed and the bit is still set.
         if ((flags & 0x20) != 0) {
            int[] level = Resources.levels[currentLevel];
            try {
               World.loadTiles(level[1]);
               World.loadLevel(level[0]);
            } catch (Exception exception) {
               exception.printStackTrace();
            }
            Screen.logMessage("level loading");
            loadedFlags |= 0x20;
         }
         state = previousState;
         backgroundDrawn = false;
         return;
      }
      state = previousState;
   }

   /**
    * Only bit 0x20 has an effect: it unloads the level data so that the next level load reads it
    * again.
    */
   static final void unloadResources(int flags) {
      if ((flags & 0x20) != 0) {
         World.unloadLevel();
         loadedFlags &= ~0x20;
         System.gc();
      }
   }

   /**
    * Builds ItemList.lists once from the dictionary file for the current language. Newlines end
    * lines, carriage returns are skipped, and each '|' closes a section made of the lines
    * collected so far; text after the last newline of a section is discarded. Example: "A\nB\n|C"
    * gives {"A", "B"} and {"C"}. Empty sections are skipped. A trailing newline leaves an empty
    * last line, and the first entry of list 1 gets a version suffix.
    */
   static final void loadDictionary() {
      if (ItemList.lists != null)
         return;
      String path = "/dict/d3." + ItemList.dictNames[ItemList.language];
      StringBuffer buffer = new StringBuffer();
      Vector sections = null;
      Vector lines = null;
      InputStream stream = Screen.openResource(path);
      try {
         int read;
         while ((read = stream.read()) != -1) {
            if (read == '\r')
               continue;
            if (read == '\n') {
               if (lines == null)
                  lines = new Vector();
               lines.addElement(buffer.toString());
               buffer.setLength(0);
               continue;
            }
            if (read == '|') {
               buffer.setLength(0);
               if (lines != null && lines.size() > 0) {
                  String[] strings = new String[lines.size()];
                  lines.copyInto(strings);
                  lines.setSize(0);
                  if (sections == null)
                     sections = new Vector(50);
                  sections.addElement(strings);
               }
               continue;
            }
            buffer.append((char) read);
         }
         if (lines == null)
            lines = new Vector();
         lines.addElement(buffer.toString());
         buffer.setLength(0);
         if (lines != null && lines.size() > 0) {
            String[] strings = new String[lines.size()];
            lines.copyInto(strings);
            lines.setSize(0);
            if (sections == null)
               sections = new Vector(50);
            sections.addElement(strings);
         }
         stream.close();
         ItemList.lists = new String[sections.size()][];
         sections.copyInto(ItemList.lists);
      } catch (Exception exception) {
      }
      Screen.text.setLength(0);
      Screen.text.append(ItemList.lists[1][0]);
      Screen.text.append(" ");
      Screen.text.append("1.0.2");
      ItemList.lists[1][0] = Screen.text.toString();
   }

   /**
    * Multi-tap entry. Keys 0 to 11 come from the lowest set bit from 0x1000 to 0x800000, and each
    * has a character list in Resources.keyChars. A new key appends its first character; the same
    * key within a second cycles the last character. Bits 0x40 and 0x100 delete the last character,
    * or the whole name while replaceName is set. Bit 0x20 leaves through column 0 of the row,
    * which is the high score table for state 16.
    */
   static final void handleTextInput() {
      int key = -1;
      if (lastKeyTime != -1L
          && lastKeyTime + 1000L < System.currentTimeMillis()) {
         lastKey = -2;
         lastKeyTime = -1L;
      }
      if (Screen.keys == 0)
         return;
      if ((Screen.keys & 0x20) != 0) {
         Screen.keys = 0;
         setState(menuTransitions[state][0]);
         return;
      }
      if ((Screen.keys & 0x40) == 0 && (Screen.keys & 0x100) == 0) {
         if ((Screen.keys & 0x1000) != 0)
            key = 0;
         else if ((Screen.keys & 0x2000) != 0)
            key = 1;
         else if ((Screen.keys & 0x4000) != 0)
            key = 2;
         else if ((Screen.keys & 0x8000) != 0)
            key = 3;
         else if ((Screen.keys & 0x10000) != 0)
            key = 4;
         else if ((Screen.keys & 0x20000) != 0)
            key = 5;
         else if ((Screen.keys & 0x40000) != 0)
            key = 6;
         else if ((Screen.keys & 0x80000) != 0)
            key = 7;
         else if ((Screen.keys & 0x100000) != 0)
            key = 8;
         else if ((Screen.keys & 0x200000) != 0)
            key = 9;
         else if ((Screen.keys & 0x400000) != 0)
            key = 10;
         else if ((Screen.keys & 0x800000) != 0)
            key = 11;
      } else if (replaceName) {
         nameBuffer.setLength(0);
         replaceName = false;
      } else if (nameBuffer.length() > 0) {
         nameBuffer.setLength(nameBuffer.length() - 1);
         lastKeyTime = System.currentTimeMillis();
         lastKey = -1;
      }
      // The press is taken, so a held key acts once.
      Screen.keys = 0;
      keyTyped = true;
      backgroundDrawn = false;
      if (key >= 0 && key < Resources.keyChars.length) {
         if (replaceName) {
            nameBuffer.setLength(0);
            replaceName = false;
         }
         short[] chars = Resources.keyChars[key];
         if (chars.length == 0)
            return;
         // Pressing the same key again cycles through its characters
         if (key != lastKey) {
            keyCharIndex = 0;
            // At three characters a new key overwrites the last character instead of appending.
            if (nameBuffer.length() < 3)
               nameBuffer.append((char) chars[0]);
         } else
            keyCharIndex++;
         lastKey = key;
         if (keyCharIndex >= chars.length)
            keyCharIndex = 0;
         // setCharAt needs an existing slot, so an empty buffer first gets a space that is then
         // replaced.
         int last = nameBuffer.length() - 1;
         if (last < 0)
            last = 0;
         if (nameBuffer.length() <= 0)
            nameBuffer.append(' ');
         nameBuffer.setCharAt(last, (char) chars[keyCharIndex]);
         lastKeyTime = System.currentTimeMillis();
      }
   }

   /**
    * Draws a 6-pixel square 12 pixels left of x, centred on row index. Example: a line height of
    * 10, index 2 and spacing 14 put its top at y + 30.
    */
   static final void drawCursor(int x, int y, int index, int spacing,
                                int color) {
      Screen.fillRect(x - 12,
                      y + index * spacing + (currentFont.lineHeight >> 1) - 3,
                      6, 6, color);
   }

   /**
    * Left entry at x 2, right entry right-aligned at x 130, both on the bottom line; -1 leaves a
    * side empty. Leaves currentFont set to menuFont.
    */
   static final void drawSoftKeys(int leftList, int rightList) {
      BitmapFont.alignment = 0;
      currentFont = menuFont;
      if (leftList >= 0)
         drawEntry(leftList, 0, 2, 176 - currentFont.lineHeight - 1);
      BitmapFont.alignment = 2;
      if (rightList >= 0)
         drawEntry(rightList, 0, 130, 176 - currentFont.lineHeight - 1);
   }

   /**
    * Draws every line of the list one line height apart, starting at y, in currentFont.
    */
   static final void drawTextBlock(int listId, int x, int y) {
      if (listId < 0)
         return;
      String[] lines = ItemList.lists[listId];
      for (int line = 0; line < lines.length; line++) {
         Screen.text.setLength(0);
         Screen.text.append(lines[line]);
         Screen.drawString(currentFont, x, y);
         y += currentFont.lineHeight;
      }
   }

   static final void drawText(String string, int x, int y) {
      Screen.text.setLength(0);
      Screen.text.append(string);
      Screen.drawString(currentFont, x, y);
   }

   /**
    * Width of the entry in currentFont, or 0 when the entry or the font is null.
    */
   static final int textWidth(int listId, int index) {
      if (ItemList.lists[listId][index] != null && currentFont != null) {
         Screen.text.setLength(0);
         Screen.text.append(ItemList.lists[listId][index]);
         return Screen.stringWidth(currentFont);
      }
      return 0;
   }

   /**
    * Returns what Screen.drawString returns, which callers use as the drawn width, and 0 when
    * nothing is drawn.
    */
   static final int drawEntry(int listId, int index, int x, int y) {
      if (listId < 0)
         return 0;
      String string = ItemList.lists[listId][index];
      if (string == null)
         return 0;
      Screen.text.setLength(0);
      Screen.text.append(string);
      return Screen.drawString(currentFont, x, y);
   }

   /**
    * Fills the screen with endColor, then paints 2-pixel bands from the bottom up, moving each
    * channel from startColor toward endColor in proportion to the row, and finishes with a 4-pixel
    * endColor strip at the top. Example: channel 100 to 0 over height 100 gives a step of -256, so
    * each row value is 100 - row.
    */
   static final void drawGradient(int x, int y, int width, int height,
                                  int startColor, int endColor) {
      Screen.fillRect(0, 0, 132, 176, endColor);
      int startRed = startColor >> 16 & 0xff;
      int startGreen = startColor >> 8 & 0xff;
      int startBlue = startColor & 0xff;
      int endRed = endColor >> 16 & 0xff;
      int endGreen = endColor >> 8 & 0xff;
      int endBlue = endColor & 0xff;
      int redStep = fixedDiv(endRed - startRed, height << 8);
      int greenStep = fixedDiv(endGreen - startGreen, height << 8);
      int blueStep = fixedDiv(endBlue - startBlue, height << 8);
      int color = startColor;
      for (int row = 0; row < height; row += 2) {
         Screen.fillRect(x, y + height - row, width, 2, color);
         int red = Math.max(0, startRed + fixedMul(redStep, row << 8));
         int green = startGreen + fixedMul(greenStep, row << 8);
         int blue = startBlue + fixedMul(blueStep, row << 8);
         if (red < 0)
            red = 0;
         if (green < 0)
            green = 0;
         if (blue < 0)
            blue = 0;
         color = 0xff000000 | red << 16 | green << 8 | blue;
      }
      Screen.fillRect(x, y, width, 4, endColor);
   }

   // 16.16 fixed-point division
   static final int fixedDiv(int dividend, int divisor) {
      if (dividend != 0 && divisor != 0)
         return (int) (((long) dividend << 32) / divisor >> 16);
      return 0;
   }

   // 16.16 fixed-point multiplication
   static final int fixedMul(int a, int b) {
      return (int) ((long) a * b >> 16);
   }

   /**
    * Returns a value from min to max inclusive, or max when the range is empty. Example: 3 and 5
    * give 3 plus the absolute remainder modulo 3, so 3, 4 or 5.
    */
   static final int randomRange(int min, int max) {
      if (min >= max)
         return max;
      return min + Math.abs(random.nextInt() % (max - min + 1));
   }
}
