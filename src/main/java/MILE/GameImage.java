package MILE;

import javax.microedition.media.Player;

/**
 * A sound: its player, and the path to make the player again.
 */
final class GameImage {

   Player player;
   String path;
}
