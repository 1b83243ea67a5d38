/*
 * Holds the text lists and wraps one line of a list into a target list. It measures each candidate
 * line in the shared Screen.text buffer, using the font's fixed glyph width.
 */
package MILE;

import java.util.Vector;

/**
 * The text: the lists of the dictionary, and word wrapping into the scratch lists.
 */
final class ItemList {

   /**
    * Stays null until filled. addItem expects lists[list][line] to exist.
    */
   static String[][] lists = null;
   // Language ids offered, the dictionary name of each id, and the chosen id
   static byte[] languages = {0, 1};
   static String[] dictNames = {"en", "de"};
   static int language = 0;

   /**
    * Wraps lists[list][line] at spaces into lines no wider than width and puts them into
    * lists[target], after its lines when append is set. A line keeps at most maxLineLength
    * characters, and the target at most maxLines lines.
    */
   static final void addItem(BitmapFont font, int list, int line, int target,
                             int width, int maxLineLength, int maxLines,
                             boolean wrap, boolean append) {
      Vector lines = new Vector();
      // With append set, the old lines come first and count toward maxLines.
      if (append && lists[target] != null) {
         for (int i = 0; i < lists[target].length; i++)
            lines.addElement(lists[target][i]);
      }
      String source = lists[list][line];
      int length = source.length();
      int start = 0;
      // An empty source still adds one empty line, because the loop body runs once.
      do {
         int end = length;
         if (wrap) {
            // The first word is always taken, and each next one while the line fits.
            end = source.indexOf(' ', start);
            if (end < 0)
               end = length;
            // Example with 5 px glyphs, no spacing and width 30, wrapping "ab cd ef": "ab cd" is
            // 25 px and fits, but "ab cd ef" is 40 px and breaks the loop. The first line is "ab
            // cd", and the next pass starts at "ef".
            while (end < length) {
               int next = source.indexOf(' ', end + 1);
               if (next < 0)
                  next = length;
               // This overwrites Screen.text, so whatever a caller had in it is lost.
               Screen.text.setLength(0);
               Screen.text.append(source.substring(start, next));
               if (Screen.stringWidth(font) > width)
                  break;
               end = next;
            }
         }
         // Once the target is full, the rest of the source is dropped.
         if (lines.size() >= maxLines)
            break;
         // A line cut by maxLineLength loses its tail, because start still moves past end.
         lines.addElement(source.substring(start,
                                           Math.min(end, start + maxLineLength)));
         start = end + 1;
      } while (start < length);
      // Always a new array, so references to the old target are not changed.
      lists[target] = new String[lines.size()];
      lines.copyInto(lists[target]);
   }

   static final void clearList(int id) {
      // An empty array rather than null, so readers and append see no lines.
      lists[id] = new String[0];
   }
}
