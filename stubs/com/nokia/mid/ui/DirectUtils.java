// Stand-in for the Nokia UI API class of the same name (served by no registry): hands out a
// DirectGraphics that draws onto a MIDP Graphics with drawRGB.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
                // Only format 4444 is drawn here. The Nokia class also draws other formats, such
                // as 565.
                if (format != 4444) {
                    throw new IllegalArgumentException("format " + format);
                }
                boolean flipX = (manipulation & 0x2000) != 0;
                boolean flipY = (manipulation & 0x4000) != 0;
                int turns = ((manipulation & 0x1fff) % 360) / 90;
                int outW = (turns & 1) == 0 ? width : height;
                int outH = (turns & 1) == 0 ? height : width;
                int[] rgb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col] & 0xffff;
                        int a = transparency ? (p >> 12) * 17 : 255;
                        int argb = a << 24 | ((p >> 8) & 15) * 0x110000 | ((p >> 4) & 15) * 0x1100 | (p & 15) * 0x11;
                        int sx = flipX ? width - 1 - col : col;
                        int sy = flipY ? height - 1 - row : row;
                        // Each counter-clockwise quarter turn sends (sx, sy) of a w x h area to
                        // (sy, w - 1 - sx) of an h x w area.
                        int w = width;
                        int h = height;
                        for (int t = 0; t < turns; t++) {
                            int nx = sy;
                            sy = w - 1 - sx;
                            sx = nx;
                            int nw = h;
                            h = w;
                            w = nw;
                        }
                        rgb[sy * outW + sx] = argb;
                    }
                }
                // Drawn in runs of visible pixels, cut to the clip: the host's drawRGB neither clips
                // nor blends.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipRight = clipX + g.getClipWidth();
                int clipBottom = clipY + g.getClipHeight();
                for (int row = Math.max(0, clipY - y); row < outH && y + row < clipBottom; row++) {
                    int col = Math.max(0, clipX - x);
                    int end = Math.min(outW, clipRight - x);
                    while (col < end) {
                        int run = col;
                        while (run < end && rgb[row * outW + run] >>> 24 != 0) {
                            run++;
                        }
                        if (run > col) {
                            g.drawRGB(rgb, row * outW + col, outW, x + col, y + row, run - col, 1, false);
                        }
                        col = run + 1;
                    }
                }
            }
        };
    }
}
