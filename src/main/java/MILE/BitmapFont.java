/*
 * Describes a fixed-width glyph strip, its gap after each glyph and its line height. The alignment
 * is shared by all fonts.
 */
package MILE;

import javax.microedition.lcdui.Image;

/**
 * A font whose glyph image is one strip of equal cells for the characters 32 to 255.
 */
final class BitmapFont {

   // 0 starting at x, 1 centred on x, 2 ending at x
   static int alignment = 0;
   // Pixels after each glyph
   int spacing = 0;
   int lineHeight = 0;
   Image image;
}
