/*
 * Holds an image and its resource path, so reloadSprite can load it again.
 */
package MILE;

import javax.microedition.lcdui.Image;

final class SpriteSheet {

   Image image;
   String path;
}
