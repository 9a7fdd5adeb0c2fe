// Stand-in for the Nokia UI API interface of the same name (served by no registry): only the member
// the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
    /**
     * Draws width x height pixels of format 4444 (ARGB, 4 bits each) taken from pixels, starting at
     * offset with scanlength shorts per row. manipulation combines 0x2000 (flip horizontally),
     * 0x4000 (flip vertically) and a counter-clockwise rotation of 90, 180 or 270 degrees.
     */
    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
