import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {
    private static Graphics graphics;
    private static DirectGraphics directGraphics;
    public static boolean paused;
    public static boolean gameOver;
    private static int[] counts2 = new int[6];
    private static int rangeLow;
    private static int rangeHigh;
    public static int messageTimer;
    public static final int[][] animTable;
    private static int currentScreen;
    private static int bandHeight;
    private static short[] paletteC;
    private static final int[] pointOffsets;
    private static int cursorColumn;
    private static int cursorRow;
    private static int barA;
    private static short[] curveX;
    public static int frameCounter2;
    private static short[] curveY;
    private static short[] counterImage;
    private static short[] shortDataD;
    private static int[] tileIndices;
    private static final int[][] directionTable;
    private static int bankA;
    private static int mode2;
    private static int barB;
    public static int frameCounter;
    private static int bottomItem;
    private static int cellSize2;
    private static short[] numberTable;
    public static int mode;
    private static int displayMode;
    private static short[][] shortTables;
    private static String[] labels;
    private static String[] altStrings;
    private static byte[][] byteTables;
    private static byte[] byteData;
    public static int tickCount;
    private static int timer;
    private static int delay;
    private static int phase;
    public static int level;
    private static int[] values;
    public static int posX;
    public static int posY;
    public static int speed;
    public static short[] arrowImage;
    public static int score;
    private static final int[] columnLabelIds;
    private static int extraDelay;
    private static String[] labelsA;
    private static int menuStepA;
    private static byte[] byteDataA;
    private static int menuCount;
    private static int[] entries;
    private static String messageText;
    private static int highlightA;
    private static int accentColor;
    private static int cellF;
    private static String[] labelsE;

    private static void drawPendingItems(boolean skipIfBusy) {
        mode2 = 0;
        if (cellF == -1 && bottomItem == -1) {
            return;
        }
        // With skipIfBusy set, the top item is hidden while the selected entry is of type 0.
        if (cellF != -1 && (!skipIfBusy || entries[barA * 3 + 1] == 0)) {
            drawTimerBar(0);
            setFontMode(1);
            drawText(labelsA[cellF], 21, 127, 33);
            // These bits of frameCounter2 appear to be key flags; a press records which item was
            // chosen in mode2 and clears the flags so it is acted on once.
            if ((frameCounter2 & 0x201) != 0) {
                mode2 = 1;
                frameCounter2 = 0;
            }
        }
        if (bottomItem != -1) {
            drawTimerBar(81);
            setFontMode(1);
            drawText(labelsA[bottomItem], 107, 127, 33);
            if ((frameCounter2 & 0x100) != 0) {
                mode2 = 2;
                frameCounter2 = 0;
            }
        }
    }

    private static final void drawHighlightBar(int top) {
        drawSeparator(top - 3, true);
        graphics.setColor(7829367);
        graphics.fillRect(0, top, 128, 13);
        drawSeparator(top + 13, false);
    }

    private static final void startPage(int bar) {
        menuCount = entries.length / 3;
        // On screen 12 while paused, the last entry is left out of the menu.
        if (currentScreen == 12 && paused) {
            menuCount--;
        }
        if (bar == -1) {
            barB = 52;
        } else {
            barB = bar;
        }
        barA = 0;
        selectMenuItem(0);
    }

    private static final void drawPageItems() {
        int entryIndex = 0;
        int bar = barB;
        int visibleCount;
        int selectedSlot;
        if (menuCount <= 4) {
            visibleCount = menuCount;
            selectedSlot = barA;
        } else {
            visibleCount = 4;
            selectedSlot = 2;
            int start;
            // Keeps the selection on the middle slot of four by starting two entries earlier,
            // wrapping round to the end of the list when that goes below zero.
            if ((start = barA - 2) < 0) {
                start = menuCount + start;
            }
            entryIndex = start * 3;
        }
        setFontMode(1);
        for (int slot = 0; slot < visibleCount; slot++) {
            if (slot == selectedSlot) {
                if (entries[entryIndex + 1] == 1) {
                    drawPalette(true, true, bar, entries[entryIndex]);
                } else {
                    drawPalette(false, true, bar, entries[entryIndex]);
                }
            } else if (entries[entryIndex + 1] == 1) {
                drawPalette(true, false, bar, entries[entryIndex]);
            } else {
                drawPalette(false, false, bar, entries[entryIndex]);
            }
            if (entries[entryIndex + 1] == 1) {
                drawArrows(78, 122, bar + (cellSize2 >> 1) - 2);
                int idx = entries[entryIndex + 2];
                int first = animTable[idx][0];
                String text;
                if (idx == 0) {
                    // For value index 0 the number is shown followed by a unit label; other
                    // indices look up a text label instead.
                    text = new StringBuffer().append(String.valueOf(animTable[idx][first])).append(' ').append(labelsA[111]).toString();
                } else {
                    text = labelsA[animTable[idx][first]];
                }
                if (slot == selectedSlot) {
                    setFontMode(3);
                } else {
                    setFontMode(2);
                }
                drawText(text, 100, bar + (cellSize2 >> 1), 3);
            }
            bar += cellSize2 + 1;
            entryIndex += 3;
            // Entries are groups of three ints (label, type, value index); when the list is longer
            // than four, drawing wraps back to the first entry.
            if (entryIndex >= entries.length) {
                entryIndex = 0;
            }
        }
        if (menuCount > 4) {
            drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, barB - 3, 33);
            drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 64, bar - 1 + 3, 17);
        }
    }

    private static final void drawHeaderBar(int top) {
        drawSeparator(top - 2, true);
        graphics.setColor(7042411);
        graphics.fillRect(0, top + 1, 128, 9);
        drawSeparator(top + 9 + 1, false);
    }

    private static final void drawSeparator(int y, boolean thick) {
        if (thick) {
            graphics.setColor(15658734);
            graphics.drawLine(0, y, 128, y);
            graphics.setColor(10031377);
            graphics.drawRect(0, y + 1, 128, 1);
            return;
        }
        graphics.setColor(10031377);
        graphics.drawRect(0, y, 128, 1);
        graphics.setColor(15658734);
        graphics.drawLine(0, y + 2, 128, y + 2);
    }

    private static void drawSprite(short[] pixels, int x, int y, int w, int h, int anchor) {
        int drawX = x;
        int drawY = y;
        if ((anchor & 8) != 0) {
            drawX -= w;
        } else if ((anchor & 1) != 0) {
            drawX -= w >> 1;
        }
        if ((anchor & 0x20) != 0) {
            drawY -= h;
        } else if ((anchor & 2) != 0) {
            drawY -= h >> 1;
        }
        int clipX = 0;
        int clipY = 0;
        if (drawX < 0) {
            clipX = 0 - drawX;
        }
        if (drawY < 0) {
            clipY = 0 - drawY;
        }
        if (w - clipX > 0 && h - clipY > 0) {
            // Shifts the start index past the clipped rows and columns so the visible part of the
            // sprite still lines up with the screen; the source stride stays the full width w.
            directGraphics.drawPixels(pixels, true, clipY * w + clipX, w, drawX + clipX, drawY + clipY, w - clipX, h - clipY, 0, 4444);
            return;
        }
    }

    public static final void drawSpriteTransformed(short[] pixels, int stride, int srcCol, int srcRow, int w, int h, int transform, int x, int y, int anchor) {
        int drawX = x;
        int drawY = y;
        if ((anchor & 8) != 0) {
            drawX -= w;
        } else if ((anchor & 1) != 0) {
            drawX -= w >> 1;
        }
        if ((anchor & 0x20) != 0) {
            drawY -= h;
        } else if ((anchor & 2) != 0) {
            drawY -= h >> 1;
        }
        int offset = srcRow * stride;
        int clipX = 0;
        int clipY = 0;
        if (drawX < 0) {
            clipX = 0 - drawX;
        }
        if (drawY < 0) {
            clipY = 0 - drawY;
        }
        if (w - clipX > 0 && h - clipY > 0) {
            // With bit 0x2000 set in transform, the horizontal clip is not added to the source
            // offset, so a flipped sprite that runs off the left edge is drawn from its first
            // column.
            if ((transform & 0x2000) == 0) {
                offset += clipX;
            }
            // The row step is the sheet stride and not w, so several frames can sit side by side
            // in one sheet; srcCol is never read here.
            directGraphics.drawPixels(pixels, true, offset + clipY * stride, stride, drawX + clipX, drawY + clipY, w - clipX, h - clipY, transform, 4444);
            return;
        }
    }

    private static final void drawOptionButton(int kind, int y, boolean showColor, boolean useBankIcon, boolean useMessageIcon) {
        int spare = 0;
        int iconX;
        int tint;
        int labelX;
        int labelAlign;
        if (kind == 0) {
            iconX = 51;
            tint = 16725525;
            labelX = 47;
            labelAlign = 10;
        } else {
            iconX = 66;
            tint = 1955583;
            labelX = 82;
            labelAlign = 6;
        }
        setFontMode(0);
        if (useMessageIcon) {
            String text;
            if (kind == 0) {
                text = labelsE[0];
                drawSprite(curveX, iconX + 1, y + 1, 11, 7, 20);
            } else {
                text = labelsE[1];
                drawSprite(curveY, iconX + 1, y + 1, 11, 7, 20);
            }
            graphics.setColor(0);
            graphics.drawRect(iconX, y, 12, 8);
            drawText(text, labelX, y + 4, labelAlign);
        } else if (useBankIcon) {
            drawSprite(shortTables[barA], iconX + 1, y + 1, 11, 7, 20);
            graphics.setColor(0);
            graphics.drawRect(iconX, y, 12, 8);
            drawText(altStrings[barA], labelX, y + 4, labelAlign);
        } else {
            drawSprite(curveX, iconX + 1, y + 1, 11, 7, 20);
            graphics.setColor(0);
            graphics.drawRect(iconX, y, 12, 8);
            drawText(labelsE[0], labelX, y + 4, labelAlign);
        }
        if (showColor) {
            if (useBankIcon) {
                // The three byte entries are packed as 0xRRGGBB-style bytes into one value; a
                // negative byte would sign-extend and change the higher nibbles.
                drawVectorLines((byteTables[barA][0] << 16) + (byteTables[barA][1] << 8) + byteTables[barA][2], tint, 64, 49, 0);
                return;
            }
            drawVectorLines(accentColor, tint, 64, 49, 0);
        }
    }

    // Draws a closed five-point outline; each 4-bit nibble of bits sets the radius of one point.
    private static final void drawVectorLines(int bits, int color, int spareA, int spareB, int spareC) {
        graphics.setColor(color);
        // Each radius runs from 19 (nibble 0) to 64 (nibble 15) pixels; a nibble of 5 gives 3*5+19
        // = 34.
        int len = 3 * (bits & 0xf) + 19;
        // The start point uses point 0, so the loop over points 4 down to 0 ends back at it and
        // closes the outline; directionTable entries act as 64ths of a unit vector.
        int px = 64 + (len * directionTable[0][0] >> 6);
        int py = 49 + (len * directionTable[0][1] >> 6);
        int index = 5;
        while (index-- > 0) {
            int len2 = 3 * (bits >> (index << 2) & 0xf) + 19;
            int nx = 64 + (len2 * directionTable[index][0] >> 6);
            int ny = 49 + (len2 * directionTable[index][1] >> 6);
            graphics.drawLine(px, py, nx, ny);
            px = nx;
            py = ny;
        }
    }

    private static final void drawCounter(int kind, int row) {
        int spare = 0;
        int iconX;
        int textX;
        int textAlign;
        short[] icon;
        if (kind == 0) {
            iconX = 18;
            textX = 44;
            textAlign = 24;
            icon = curveX;
        } else {
            iconX = 98;
            textX = 84;
            textAlign = 20;
            icon = curveY;
        }
        graphics.setColor(0);
        graphics.drawRect(iconX - 1, 16, 12, 8);
        drawSprite(icon, iconX, 17, 11, 7, 20);
        setFontMode(1);
        drawText(String.valueOf(counts2[kind]), textX, 17, textAlign);
    }

    private static final void drawCounters() {
        drawHeaderBar(15);
        setFontMode(1);
        drawText("-", 64, 17, 17);
        drawCounter(0, 17);
        drawCounter(1, 17);
    }

    private static void drawMessageBar(String text, int top) {
        graphics.setColor(13421772);
        graphics.fillRect(0, top, 128, bandHeight);
        drawSeparator(top + bandHeight - 3, false);
        setFontMode(1);
        drawWrapped(text, '|', 64, top + (bandHeight >> 1) - 1, 3);
    }

    private static final void drawTable(int rows, int y) {
        int height = rows * 17;
        graphics.setColor(3819834);
        graphics.fillRect(0, y, 128, height + 12);
        graphics.setColor(9016201);
        graphics.fillRect(0, y + 1, 128, 1);
        graphics.setColor(7042411);
        graphics.fillRect(0, y + 2, 128, 9);
        setFontMode(1);
        drawText(new StringBuffer().append(labelsA[58]).append(' ').append(String.valueOf(menuStepA + 1)).toString(), 16, y + 6, 3);
        int x = 30;
        for (int col = 0; col < 7; col++) {
            drawText(labelsA[columnLabelIds[col]], x + 7, y + 6, 3);
            if ((col & 1) != 0) {
                graphics.setColor(7829367);
            } else {
                graphics.setColor(13421772);
            }
            graphics.fillRect(x, y + 12, 14, height);
            x += 14;
        }
        int rowY = y + 12;
        for (int r = 0; r < rows; r++) {
            int idx = rangeLow + r;
            String label;
            if (displayMode == 9) {
                // In display mode 9 the row number repeats 1 to 4.
                label = String.valueOf((rangeLow + r & 3) + 1);
            } else {
                label = String.valueOf(rangeLow + r + 1);
            }
            drawText(new StringBuffer().append(label).append('.').toString(), 15, rowY + 12, 40);
            graphics.setColor(0);
            graphics.drawRect(16, rowY + 3, 12, 8);
            // Each counter image is 7 rows tall, so byteDataA picks the frame by row offset.
            drawSpriteTransformed(counterImage, 11, 0, byteDataA[idx] * 7, 11, 7, 0, 17, rowY + 3 + 1, 20);
            int cx = 30;
            for (int c2 = 0; c2 < 7; c2++) {
                if (byteDataA[idx] == 0) {
                    if ((c2 & 1) != 0) {
                        graphics.setColor(7838122);
                    } else {
                        graphics.setColor(10083822);
                    }
                    graphics.fillRect(cx, rowY, 14, 17);
                    graphics.setColor(9008440);
                }
                // numberTable holds 16 values per kind, of which the first 7 fill the columns.
                drawText(String.valueOf(numberTable[(byteDataA[idx] << 4) + c2]), cx + 7, rowY + 8, 3);
                cx += 14;
            }
            graphics.setColor(9008440);
            graphics.fillRect(30, rowY + 16, 128, 1);
            rowY += 17;
        }
        drawSeparator(y + 11 + height + 1, false);
    }

    private static void drawBackgroundGrid(int spareA, int spareB, int spareC) {
        graphics.setColor(2236962);
        graphics.fillRect(0, 10, 128, 108);
        graphics.setColor(4473924);
        // Draws a darker line every second row to give a scanline look.
        for (int row = 0; row < 106; row += 2) {
            graphics.fillRect(0, row + 10, 128, 1);
        }
        graphics.setColor(14535884);
        graphics.fillRect(0, 10, 128, 2);
        graphics.fillRect(0, 116, 128, 2);
    }

    private static final void drawSlotIcons(int count, int baseX, int cols, int offset) {
        for (int slot = 0; slot != count; slot++) {
            if (barA == slot) {
                graphics.setColor(12320768);
            } else {
                graphics.setColor(7042411);
            }
            int px = baseX + 5 + 31 * (slot % cols);
            int py = 44 + 32 * (slot / cols);
            graphics.drawRect(px - 1, py - 1, 21, 25);
            drawSpriteTransformed(shortDataD, 20, 0, (offset + slot) * 24, 20, 24, 0, px, py, 20);
        }
    }

    private static void setMessage(String text, int kind) {
        messageText = text;
        highlightA = kind;
        switch (kind) {
            case 1:
            case 2:
                messageTimer = 22;
                return;
            default:
                // Kinds 1 and 2 always last 22 frames; other kinds also wait extraDelay frames
                // before showing.
                messageTimer = 22 + extraDelay;
                return;
        }
    }

    private static void drawMessage(int spare) {
        if (0 == messageTimer) {
            return;
        }
        int offsetA;
        if (highlightA == 3) {
            offsetA = 22;
        } else {
            offsetA = 0;
        }
        // With kind 3 the 22 frames of animation are shifted back by extraDelay's worth (offsetA
        // 22), so the box stays hidden at first.
        if (messageTimer - offsetA <= 22) {
            int lineH;
            if (highlightA == 1) {
                lineH = 20;
            } else if (highlightA != 2 && highlightA == 3) {
                lineH = 25;
            } else {
                lineH = 16;
            }
            int boxH;
            if (messageTimer - offsetA >= 20) {
                // The box opens over the first two frames (half of lineH, then all of it), holds,
                // and closes over the last two.
                boxH = (22 - messageTimer + offsetA) * lineH / 2;
            } else if (2 < messageTimer) {
                boxH = lineH;
            } else {
                boxH = (messageTimer - 1) * lineH / 2;
            }
            int top;
            int bottom = (top = 64 - (boxH >> 1)) + boxH + 1;
            graphics.setColor(0);
            graphics.fillRect(0, top, 128, bottom - top);
            // The text is shown only once the box is fully open and the stripes are fully in.
            if (2 < messageTimer && messageTimer - offsetA < 20) {
                int wipe;
                if (messageTimer - offsetA >= 17) {
                    // The stripes sweep in over three frames in 128/3-pixel steps, stay full
                    // width, and sweep out over the last three.
                    wipe = (20 - messageTimer + offsetA << 7) / 3;
                } else if (5 < messageTimer) {
                    wipe = 128;
                } else {
                    wipe = (messageTimer - 2 << 7) / 3;
                }
                graphics.setColor(13028242);
                graphics.fillRect(128 - wipe, top - 1, wipe, 1);
                graphics.fillRect(0, bottom, wipe, 1);
                graphics.fillRect(128 - wipe + 8, top - 3, wipe, 1);
                graphics.fillRect(0, bottom + 2, wipe - 8, 1);
                if (5 < messageTimer && messageTimer - offsetA < 17) {
                    if (highlightA == 1) {
                        setFontMode(4);
                        drawText("Goal", 64, 64, 3);
                    } else {
                        int kind = highlightA;
                        setFontMode(4);
                        drawText(messageText, 64, 64, 3);
                    }
                    setFontMode(1);
                }
            }
        }
        // The timer stands still while paused, so the message stays on screen.
        if (!paused) {
            messageTimer--;
        }
    }

    private static final void drawPageList(int spare) {
        graphics.setColor(13421772);
        graphics.fillRect(0, 72, 128, 28);
        for (int i = 0; i + rangeLow < rangeHigh; i++) {
            int idx = i + rangeLow;
            int px = 1 + 16 * (i % 8);
            int py = 75 + 14 * (i / 8);
            // The red frame marks bankA only when cursorColumn equals cursorRow; the selection
            // frame is drawn after it and covers it when the two share a cell.
            if (bankA == idx && cursorColumn == cursorRow) {
                graphics.setColor(12320768);
                graphics.drawRect(px - 2, py - 2, 16, 12);
                graphics.setColor(16725525);
                graphics.drawRect(px - 1, py - 1, 14, 10);
            }
            if (barA == idx) {
                graphics.setColor(15980275);
                graphics.drawRect(px - 2, py - 2, 16, 12);
                graphics.setColor(9516945);
                graphics.drawRect(px - 1, py - 1, 14, 10);
            }
            graphics.setColor(0);
            graphics.drawRect(px, py, 12, 8);
            drawSprite(shortTables[idx], px + 1, py + 1, 11, 7, 20);
        }
        graphics.setColor(13421772);
        graphics.drawRect(0, 100, 128, 0);
        graphics.setColor(7829367);
        graphics.fillRect(0, 101, 128, 11);
        drawSeparator(111, false);
        drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, 69, 33);
        drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 64, 115, 17);
        drawText(labels[barA], 64, 102, 17);
    }

    // Moves the grid cursor by the pressed key bits and scrolls the two visible rows.
    private static final void moveCursor(int total, int columns, int rows) {
        if ((frameCounter2 & 8) != 0) {
            // Moving right wraps to the start of the same row when it passes the last column.
            if (++barA % columns == 0) {
                barA -= columns;
                return;
            }
            // On a short last row, moving right past total wraps back to that row's first cell.
            if (barA >= total) {
                barA -= total % columns;
                return;
            }
        } else if ((frameCounter2 & 4) != 0) {
            if (barA % columns != 0) {
                barA--;
                return;
            }
            // Moving left from the first column wraps to the row's last cell, pulled back if that
            // row is only partly filled.
            if ((barA += columns - 1) >= total) {
                barA -= columns - total % columns;
                return;
            }
        } else if ((frameCounter2 & 0x30) != 0) {
            if ((frameCounter2 & 0x10) != 0) {
                if (barA < columns) {
                    // Moving up from the top row wraps to the same column on the bottom row, or to
                    // the last item if that cell does not exist, and the view scrolls to the last
                    // two rows.
                    if ((barA = columns * (rows - 1) + barA) >= total) {
                        barA = total - 1;
                    }
                    rangeLow = (rows - 2) * columns;
                } else if ((barA -= columns) < rangeLow) {
                    rangeLow -= columns;
                }
            } else if ((frameCounter2 & 0x20) != 0) {
                if ((barA += columns) >= total) {
                    // Moving down past the end goes to the last item if the column does not exist
                    // on the bottom row; from the bottom row it wraps to the top.
                    if (barA < rows * columns) {
                        barA = total - 1;
                        rangeLow = (rows - 2) * columns;
                    } else {
                        barA %= columns;
                        rangeLow = 0;
                    }
                } else if (barA >= rangeHigh) {
                    rangeLow += columns;
                }
            }
            // Only two rows are visible, so rangeHigh is two rows past rangeLow, capped at total.
            if ((rangeHigh = rangeLow + (columns << 1)) > total) {
                rangeHigh = total;
            }
        }
    }

    private static void buildSampleBuffer() {
        paletteC = new short[pointOffsets.length];
        int length = pointOffsets.length;
        // Walks pointOffsets backwards two values at a time as (lo, hi) pairs; an odd length
        // leaves index 0 unfilled.
        while (length-- > 1) {
            int hi = pointOffsets[length];
            int lo = pointOffsets[--length];
            int mid = hi * 144 >> 8;
            // The divisor is always at least 39673 plus a non-negative term for hi >= 0, so it
            // cannot be zero; the result shrinks as hi grows. For hi = 0 it gives 69694208 / 39673
            // + 5 = 1761.
            int scale = 69694208 / ((hi * 211 >> 8) - -39673) + 5;
            // Scale is treated as a 16.16 fixed-point factor, so shifting right by 16 gives a
            // short-range result; for lo = 100 and scale 1761 this gives 2.
            paletteC[length] = (short) (scale * lo >> 16);
            paletteC[length + 1] = (short) (scale * mid >> 16);
        }
    }
}
