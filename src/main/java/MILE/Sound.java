/*
 * Pairs a clip's player, which may be null, with its resource path.
 */
package MILE;

import javax.microedition.media.Player;

/**
 * A sound: its player, and the path to make the player again.
 */
final class Sound {

   Player player;
   String path;
}
