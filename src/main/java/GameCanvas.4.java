import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
   
    private static String[] labels;
    private static String[] altStrings;
    private static byte[][] byteTables;
    private static int[] counts;
    public static int posX;
    public static int posY;
    public static int camX;
    public static int camY;
    private static int[] tileIndices;
    public static int playerX;
    public static int playerY;
    private static int fallbackResult;
    public static boolean paused;
    private static int idleCount;
    private static int idleLimit;
    public static int count;
    public static Sprite[] sprites;
    public static int mode;
    public static short[][] shortGridA;
    public static byte[][] byteGridA;
    public static byte[][][] byteCubeA;
    public static short[][][] sampleData;
    public static int cursorScreenY;
    public static int mode3;
    public static int frame;
    private static int cooldownA;
    public static int lastAngle;
    private static int ammoA;
    private static int ammoB;
    public static int energy;
    private static Sprite pendingBody;
    private static Sprite mainActor;
    private static int gravityX;
    private static int gravityY;
    private static int[][] animTables;
    public static final int[][] animTable;
    public static int boardLeft;
    public static int boardTop;
    private static int hintTimer;
    public static int frameCounter2;
    public static int keysLatched;
    private static int lastKeyCandidate;
    public static int holdKey;
    private static int holdCounter;
    public static int bonus;
    public static int clickKey;
    private static MIDlet midlet; 
    private static Graphics graphics;
    public static int frameCount;
    private static int extraDelay;
    private static long lastFrameTime;
    
   
    private static String[] labelsA;
    private static String[] labelsB;
    private static short[] bitmapA;
    private static short[] bitmapB;
    private static Font[] fonts;
    private static int paintMode;
    private static int fontIndex;
    private static int clipTop;
    private static int clipHeight;
    private static InputStream resourceStream;
    private static int resourceOffset;
    public static byte[] resourceBytes;
    
    private static RecordStore recordStore;
    private static short configShort;
    private static int cupSize;
    private static int defaultSize;
    private static int saveIndexC;
    private static int difficulty;
    private static boolean languageLoaded;
    private static String recordName;
    private static byte profileByte;
    private static int dragX;
    private static int dragY;
    private static boolean parity;
    private static boolean orientFlag;
    private static int menuCount;
    private static int[] entries;
    private static int barA;
    private static int highlightB;
    private static int currentScreen;
    private static int highlightD;
    private static int displayMode;
    private static int mode2;
    private static int selectionG;
    private static int cursorFrame;
    private static int bandHeight;
    private static int[] rowOffsets2;
    private static int cellA;
    private static int cellB;
   	 
    
    private static final void updateFocus() {
		// The first source present wins: main actor, then pending body, then fallbackResult, then
		// the idle check; cooldownA is set to 2 on every one of these paths.
		if (mainActor != null) {
			ammoA = gravityX;
			ammoB = gravityY;
			cooldownA = 2;
		} else if (pendingBody != null) {
			energy |= 0x100;
			ammoA = pendingBody.velY;
			ammoB = pendingBody.targetY;
			cooldownA = 2;
		} else if (fallbackResult != 0) {
			energy |= fallbackResult;
			ammoA = posX;
			ammoB = posY;
			cooldownA = 2;
		} else if (idleCount >= idleLimit && posX > -4480 && posX < 4480
				&& Sprite.distance(playerX, playerY) < 46) {
			energy |= 8192;
			ammoA = posX;
			ammoB = posY;
			cooldownA = 2;
		} else {
			// No focus source was found, so limits and flags are recomputed for both sides and
			// sprites are cleared.
			computeSideLimits(0);
			computeSideLimits(1);
			updateSideFlags(0);
			updateSideFlags(1); 
			Sprite.clearSprites();
		}
		chooseTarget();
	}

	public static final void setDrawMode(int mode) {
		cooldownA = mode;
	}

	public final void keyPressed(int keyCode) {
		// Bits are ORed in and cleared on release, so several keys can be held at once.
		boardLeft |= mapKeyToMask(keyCode);
	}

	public final void keyReleased(int keyCode) {
		boardLeft &= ~mapKeyToMask(keyCode);
	}

	private static final void updateKeys() {
		// Keys not held now; a bit set in frameCounter2 survives only while its key is still down,
		// and keysLatched loses bits once their key is released.
		hintTimer = ~boardLeft;
		frameCounter2 &= boardLeft;
		keysLatched &= hintTimer;
		holdKey = 0;
		clickKey = 0;
		// A press that differs from the last candidate only becomes the new candidate; pressing
		// the same key again within 3 idle frames counts as a click.
		if (frameCounter2 != 0) {
			if (frameCounter2 != lastKeyCandidate) {
				lastKeyCandidate = frameCounter2;
			} else if (holdCounter < 3) {
				clickKey = lastKeyCandidate;
			}
			holdCounter = 0;
		} else {
			// After exactly 3 frames with nothing pressed the last candidate is reported once as
			// holdKey.
			if (++holdCounter == 3)
				holdKey = lastKeyCandidate;
		}
		int dirs;
		// 60 masks the four direction bits (4, 8, 16, 32); the last direction is kept for 8 more
		// frames after release before boardTop clears.
		if ((dirs = boardLeft & 60) != 0) {
			boardTop = dirs;
			bonus = 8;
		} else if (bonus != 0)
			bonus--;
		else
			boardTop = 0;
	}
    

    private final int mapKeyToMask(int keyCode) {
        // diagonal keys only count on screens 4 and 45
        int gate = (currentScreen == 4 || currentScreen == 45) ? -1 : 0; 
        if (keyCode == Canvas.KEY_NUM0) {
            return  2; //48
        } else if (keyCode == Canvas.KEY_NUM1) {
            // 20 is 4|16, so one key sets the left and up bits together.
            return 20 & gate; // 49
        } else if (keyCode == Canvas.KEY_NUM2) {
            return 16; // 50
        } else if (keyCode == Canvas.KEY_NUM3) {
            return 24 & gate; //51
        } else if (keyCode == Canvas.KEY_NUM4) {
            return 4;  //52
        } else if (keyCode == Canvas.KEY_NUM5) {
            return 1;  //53
        } else if (keyCode == Canvas.KEY_NUM6) {
            return 8; //54
        } else if (keyCode == Canvas.KEY_NUM7) {
            return 36 & gate; //55
        } else if (keyCode == Canvas.KEY_NUM8) {
            return 32; //56
        } else if (keyCode == Canvas.KEY_NUM9) {
            return 40 & gate; //57
        } else if (keyCode == Canvas.KEY_POUND) {
            return 64; //35
        } else if (keyCode == Canvas.KEY_STAR) {
            return 128; // 42
        } else if (keyCode == -7) {
        	return 256;
        } else if (keyCode == -6) {
        	return 512;
        } else if (keyCode == -10) {
            return 0;
        } else {
        	switch (getGameAction(keyCode)) {  	
        	case UP:
                return 16;
        	case LEFT:
                return 4;
        	case RIGHT:
                return 8;
        	case DOWN:
        		return 32;
        	case FIRE:
                return 1;

        }
        	return 0;
        }
       
    }
	
    public GameCanvas(MIDlet mid) {
    	String upSell;
    	midlet = mid;
        // The record name is taken from the second property only when both properties exist; a
        // value that is not a number leaves both the flag and the name as read.
        if ((upSell = mid.getAppProperty("ms-upSell")) != null && (recordName = midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int i;
                // Values 2 and 1 both set the flag; value 1 also clears the name, and any other
                // value leaves it as read.
                if ((i = Integer.parseInt(upSell)) == 2) {
                	languageLoaded = true;
                } else if (i == 1) {
                	languageLoaded = true;
                    recordName = null;
                }
            }
            
            catch (Throwable e) {
            }
        }
		boardLeft = 0;
		hintTimer = ~0;
		frameCounter2 = 0;
		keysLatched = 0;
		holdKey = 0;
		clickKey = 0;
        bonus = 0;
        extraDelay = 11;
        highlightD = 3;
    }

    public final void run() {
        repaint();
        // Frame period in ms is 1000 / extraDelay; with extraDelay = 11 that is 90 ms, and the
        // loop yields until that much time has passed since the previous frame.
        long deadline = lastFrameTime + 1000 / extraDelay;
        do {
            Thread.yield();
        } while ((lastFrameTime = System.currentTimeMillis()) < deadline);
    }


    private static final void loadBitmapA() {
        openResourceStream();
        bitmapA = readBitmap(604, 1688, 101, 33);
        releaseStream();
    }
    
    private static byte[] readResourceBytes(int offset, int length) {
        skipResource(offset);
        byte[] data = new byte[length];
        int total = 0;
        // Loops until the full length arrives because read may return fewer bytes; a read of -1 at
        // end of stream lowers the total, and any exception is ignored and retried.
        while (total != length) {
            try {
                total += resourceStream.read(data, total, length - total);
            }
            catch (Throwable e) {
            }
        }
        // Counts the block as consumed so later offsets stay absolute within the resource.
        resourceOffset += length;
        return data;
    }

    public static final void loadBlock(int offset, int length) {
        // Drops the old block and collects before allocating so the two buffers are never both
        // held.
        resourceBytes = null;
        System.gc();
        resourceBytes = readResourceBytes(offset, length);
    }

    private static void releaseStream() {
        closeStream();
        resourceBytes = null;
        System.gc();
    }

    private static void closeStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            }
            catch (Exception i) { }
        }
        resourceStream = null;
        System.gc();
    }
    
    private static void openResourceStream() {
        resourceStream = MainMidlet.gameCanvas.getClass().getResourceAsStream("/a");
        resourceOffset = 0;
    }
    
    private static final void skipResource(int offset) {
        try {
            // Skips relative to the current read position, so offsets must be requested in
            // ascending order while the stream is open; a smaller offset gives a negative skip and
            // the position stays where it is.
            resourceOffset = (int)(resourceOffset + resourceStream.skip(offset - resourceOffset));
        }
        catch (Throwable e) { }
    }

    private static final void updateSprites() {
        openResourceStream();
        int index = 22;
        // Decrements before loading, so sprites 21 down to 0 load from one open stream; sprites
        // must hold at least 22 entries.
        do {
            index--;
            sprites[index].loadSprite(index);
        } while (0 != index);
        releaseStream();
    }
    
    private static short[] readBitmap(int offset, int advance, int width, int height) {
        return readBitmap(offset, advance, width, height, null);
    }

    private static short[] readBitmap(int offset, int advance, int width, int height, short[] palette) {
        short[] pixels = null;
        try {
            skipResource(offset);

            int index = 0;

            int colorCount = resourceStream.read();
            short[] colors;
            if (palette == null) {
                colors = new short[colorCount];
                for (int k = 0; k != colorCount; ++k) {
                    colors[k] = (short)(resourceStream.read() << 8 | resourceStream.read());
                }
            }
            else {
                colors = palette;
                for (int k = 0; k != colorCount; ++k) {
                    resourceStream.skip(2L);
                }
            }

            // each byte holds two 4-bit palette indices
            int pixelCount = width * height + 1 & 0xFFFFFFFE;
            pixels = new short[pixelCount];
            
            int p = 0;
            int packed;
            while (p != pixelCount) {
            	packed =resourceStream.read();
            	// The high nibble is the first pixel of the pair; a palette with fewer than 16
            	// colors throws here on a larger index, the exception is swallowed and a partly
            	// filled array is returned.
            	pixels[p] = colors[packed >> 4];
            	pixels[p+1] = colors[packed & 0xF];
            	p+=2;	
            }
            // Advances by the caller's advance value rather than by the bytes actually read, so
            // the next skipResource is measured from the stated end of this record.
            resourceOffset += advance;
        }
        catch (Exception i) { }

        return pixels;
    }
    private static final byte[] loadRecord(String key) {
        byte[] data;
        // The buffer size depends on the key; "cnf" is always 16 bytes, while the other sizes come
        // from fields that must be set before the call.
        if (key.equals("cnf")) {
            data = new byte[16];
        }
        else if (key.equals("cup")) {
            data = new byte[cupSize];
        }
        else if (key.equals("sc")) {
            data =new byte[saveIndexC];
        }
        else {
            data = new byte[defaultSize];
        }
        try {
            recordStore = RecordStore.openRecordStore(key, true);
            if (recordStore.getNumRecords() > 0) {
                // Only record 1 is used; a stored record larger than the buffer throws, the
                // exception is swallowed and the zeroed buffer is returned.
                recordStore.getRecord(1, data, 0);
            }
            else {
                // An empty store gets a fresh header, and that header is always written under
                // "cnf" whatever key was asked for.
                data = buildSaveHeader();
                saveRecord("cnf", data, 16);
            }
            recordStore.closeRecordStore();
        }
        catch (Throwable e) {
        
        }
        return data;
    }
    
    private static final void saveRecord(String key, byte[] data, int length) {
        try {
            recordStore = RecordStore.openRecordStore(key, true);
            if (recordStore.getNumRecords() > 0) {
                // Overwrites record 1 if it exists, otherwise adds it, so each store keeps a
                // single record.
                recordStore.setRecord(1, data, 0, length);
            }
            else {
                recordStore.addRecord(data, 0, length);
            }
            recordStore.closeRecordStore();
        }
        catch (Throwable e) {
        }
    }

    private static final void deleteRecord(String key) {
        try {
            RecordStore.deleteRecordStore(key);
        }
        catch (Throwable t) { }
    }
 
    private static void setFontMode(int mode) {
        if (mode == 0 || mode == 1) {
            fontIndex = 0;
        }
        else {
            fontIndex = 1;
        }
        graphics.setFont(fonts[fontIndex]);
        // The font chosen from fonts is replaced right away by the small proportional font, while
        // stringWidth still measures with fonts[fontIndex].
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        paintMode = mode;
    }
    
    private static int stringWidth(String text) {
        return fonts[fontIndex].charsWidth(text.toCharArray(), 0, text.length());
    }

    private static String[] readStrings(int number, int index) {
        String[] strings = new String[number];
        DataInputStream stream = new DataInputStream(MainMidlet.gameCanvas.getClass().getResourceAsStream("/a"));
        try {
        	
            // The skip amount depends on both profileByte and index; indexes 2 and 3 skip the same
            // amount for every profile, and a profile outside 0 to 5 skips nothing.
            if (profileByte == 0) {
                if (index == 0) { stream.skip(85777L); }
                if (index == 1) { stream.skip(113192L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (profileByte == 1) {
                if (index == 0) { stream.skip(89818L); }
                if (index == 1) { stream.skip(113377L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (profileByte == 2) {
                if (index == 0) { stream.skip(94527L); }
                if (index == 1) { stream.skip(113562L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (profileByte == 3) {
                if (index == 0) { stream.skip(99330L); }
                if (index == 1) { stream.skip(113728L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (profileByte == 4) {
                if (index == 0) { stream.skip(104020L); }
                if (index == 1) { stream.skip(113928L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (profileByte == 5) {
                if (index == 0) { stream.skip(108495L); }
                if (index == 1) { stream.skip(114115L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            for (int i = 0; i < number; i++) {
                strings[i] =  stream.readUTF();
            }
            return strings;
        }
        
        catch (Throwable t) { }
        
        // Returns null on any read error, so callers get no partial array.
        return null;
    }
	
    private static void setClip(int top, int height) {
       clipTop=top;
       clipHeight=height;
    }

    private static void loadMenuStrings() {
        labelsB = null;
        labelsA = readStrings(181, 0);
    }
    

    
    private static void loadSubMenuStrings() {
        labelsA = null;
        labelsB = readStrings(18, 1);
    }
    
    private static final int countSeparators(String text, char separator) {
        int total = 0;
        int index = 0;
        // Counts one more than the number of separators, which is the number of segments; "a|b"
        // gives 2 and an empty string gives 1.
        do {
            index = text.indexOf(separator, index);
            ++total;
            if (index != -1) {
                ++index;
            }
        } while (index != -1);
        return total;
    }

    private static final int measureHeight(String text, char separator) {
        int lines = countSeparators(text, '|');
        // Each line takes 11 px except the last, which is 2 px shorter; 3 lines give 31.
        return lines * 11 - 2;
    }
    
    private static final void drawWrapped(String text, char separator, int x, int y, int anchor) {
        int lines = countSeparators(text, '|');
        int length = text.length();
        int start = 0;
        if ((anchor & 0x40) != 0 || (anchor & 0x2) != 0) {
            // Vertical centering uses 9 px per line plus 2 px per gap, halved; 3 lines raise the
            // text by 15.
            y -= (lines * 9 + (lines - 1 << 1) >> 1);
        }
        if ((anchor & 0x20) != 0) {
            y -= lines * 9 + (lines - 1 << 1);
        }
        // Clears the vertical bits 0x40, 0x20 and 0x02 so that each line is drawn top-anchored.
        anchor ^= (anchor & 0x72);
        // Stops once a line would pass the clip bottom and skips lines above clipTop, so scrolled
        // text draws only inside the band.
        while (start < length && y + 9 < clipTop + clipHeight) {
            int end = text.indexOf('|', start);
            if (end == -1) {
                end = length;
            }
            if (y >= clipTop) {
                drawText(text.substring(start, end), x, y, anchor | 0x10);
            }
            start = end + 1;
            y += 11;
        }
    }
    
    private static void drawText(String text, int x, int y, int anchor) {
        // For this bit the text is drawn top-anchored and raised 4 px.
        if ((anchor & 0x2) != 0) {
            anchor &= 0xFFFFFFFD;
            anchor |= 0x10;
            y -= 4;
        }
        if (paintMode == 0 || paintMode == 2) {
            graphics.setColor(0);
        }
        if (paintMode == 1 || paintMode == 3) {
            graphics.setColor(16777215);
        }
        if (paintMode == 4) {
            graphics.setColor(14860623);
        }
        graphics.drawString(text, x, y, anchor);
    }
    
    private static final void updateMenuSelection() {
        // Each menu entry takes three ints: id, kind and either a table index or a value.
        int base = barA * 3;
        if (mode2 == 1) {
        	int value;
            highlightD = value = entries[base + 2];
            return;
        }
        if (mode2 == 2) {
        	int value;
            highlightD = value = highlightB;
            return;
        }
        // Direction bit 8 steps forward through the row's options; index 0 of rowOffsets2 holds
        // the current position and valid slots run from 1 to length-1, wrapping at both ends.
        if ((frameCounter2 & 0x8) != 0 && entries[base + 1] == 1) { 
            rowOffsets2[0]++;
            if (rowOffsets2[0] >= rowOffsets2.length) {
                rowOffsets2[0] = 1;
            }
            if (!paused && entries[base] == 141 && rowOffsets2[rowOffsets2[0]] == 122) {
                MainMidlet.stopSound();
                return;
            }
        }
        
        else if ((frameCounter2 & 0x4) != 0 && entries[base + 1] == 1) {
            rowOffsets2[0]--;
            if (rowOffsets2[0] < 1) {
                rowOffsets2[0] = rowOffsets2.length - 1;
            }
            if (!paused && entries[base] == 141 && rowOffsets2[rowOffsets2[0]] == 122) {
                MainMidlet.stopSound();
                return;
            }
        }
        else if ((frameCounter2 & 0x20) != 0) {
            // Bit 32 moves down and bit 16 moves up; both wrap around menuCount, and each move
            // reloads the option table of the new row.
            if (++barA >= menuCount) {
            	barA = 0;
            }
            selectMenuItem(barA);
        }
        else if ((frameCounter2 & 0x10) != 0) {
            if (--barA < 0) {
            	barA = menuCount - 1;
            }
            selectMenuItem(barA);
        }
    }
    
    private static final void selectMenuItem(int index) {
        int base = index * 3;
        if (entries[base + 1] == 1) {
            // Only entries of kind 1 own an option table; for any other kind rowOffsets2 is null,
            // and the left/right branches check the kind before they use it.
            rowOffsets2 = animTable[entries[base + 2]];
        }
        else {
            rowOffsets2 = null;
        }
    }
    
    private static final void drawMenu(int y, int height) {
        int drawn;
        // Text taller than the area is clipped to it; otherwise the band is 4 px taller than the
        // text and the clip height is 128.
        if (bandHeight > height) {
            drawn = height;
            clipHeight = height - 2;
        }
        else {
            drawn = bandHeight + 4;
            clipHeight = 128;
        }
        graphics.setColor(0xCCCCCC);
        graphics.fillRect(0, y, 128, drawn);
        drawSeparator(y + drawn, false);
        drawWrapped(labelsA[cellA], '|', 64, cellB + 1, 17);
    }
    
    private static final void setMenuItem(int index, int item) {
    	cellA = animTable[index][item];
		// 4 px of padding around the measured text.
		bandHeight = measureHeight(labelsA[cellA], '|') + 4;
		cellB = 45;
    }
    
    private static final void loadStageBitmaps(boolean arg1) {
        int bitFlag = 0;

        openResourceStream();
        if (displayMode == 8) {
            if (difficulty == 7) {
                bitmapB = readBitmap(10198, 2529, 76, 66);
                dragX = 76;
                dragY = 66;
                if (arg1) {
                    cursorFrame = 23;
                } else {
                    cursorFrame = 114;
                }
                bitFlag = 1;
            } else {
                bitmapB = readBitmap(8467, 1731, 52, 66);
                dragX = 52;
                dragY = 66;
                if (difficulty == 5) {
                    if (arg1) {
                        cursorFrame = 11;
                    } else {
                        cursorFrame = 10;
                    }
                    bitFlag = 2;
                }
            }
        } else if (displayMode == 10) {
            if (orientFlag) {
                if (!parity) {
                    // The drag size set here does not match the 41x41 bitmap that is read.
                    bitmapB = readBitmap(14192, 854, 41, 41);
                    dragX = 76;
                    dragY = 66;
                }
            } else if (difficulty == 7) {
                bitmapB = readBitmap(15046, 1762, 53, 66);
                dragX = 53;
                dragY = 66;
                bitFlag = 32;
                if (arg1) {
                    cursorFrame = 27;
                } else {
                    cursorFrame = 150;
                }
            } else {
                bitmapB = readBitmap(12727, 1465, 44, 66);
                dragX = 44;
                dragY = 66;
                bitFlag = 64;
                if (arg1) {
                    cursorFrame = 26;
                } else {
                    cursorFrame = 147;
                }
            }
        } else {
            switch (difficulty) {
                case 5: {
                    bitmapB = readBitmap(18273, 1265, 38, 66);
                    dragX = 38;
                    dragY = 66;
                    if (arg1) {
                        cursorFrame = 16;
                    } else {
                        cursorFrame = 46;
                    }
                    bitFlag = 256;
                    break;
                }
                case 6: {
                    bitmapB = readBitmap(16808, 1465, 44, 66);
                    dragX = 44;
                    dragY = 66;
                    if (arg1) {
                        cursorFrame = 15;
                    } else {
                        cursorFrame = 45;
                    }
                    bitFlag = 128;
                    break;
                }
                case 7: {
                    bitmapB = readBitmap(7266, 1201, 36, 66);
                    dragX = 36;
                    dragY = 66;
                    if (arg1) {
                        cursorFrame = 20;
                    } else {
                        cursorFrame = 54;
                    }
                    bitFlag = 512;
                    break;
                }
                case 8: {
                    bitmapB = readBitmap(19538, 1663, 50, 66);
                    dragX = 50;
                    dragY = 66;
                    if (arg1) {
                        cursorFrame = 17;
                    } else {
                        cursorFrame = 53;
                    }
                    bitFlag = 1024;
                    break;
                }
                default: {
                    bitmapB = readBitmap(21201, 1597, 48, 66);
                    dragX = 48;
                    dragY = 66;
                    switch (difficulty) {
                        case 1: {
                            if (arg1) {
                                cursorFrame = 13;
                            } else {
                                cursorFrame = 44;
                            }
                            bitFlag = 4096;
                            break;
                        }
                        case 2: {
                            if (arg1) {
                                cursorFrame = 18;
                            } else {
                                cursorFrame = 47;
                            }
                            bitFlag = 2048;
                            break;
                        }
                        case 3: {
                            if (arg1) {
                                cursorFrame = 21;
                            } else {
                                cursorFrame = 48;
                            }
                            bitFlag = 8192;
                            break;
                        }
                        case 4: {
                            if (arg1) {
                                cursorFrame = 24;
                            } else {
                                cursorFrame = 49;
                            }
                            bitFlag = 16384;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The flag for the loaded stage is stored in configShort only when arg1 is set; orientFlag
        // paths and unmatched difficulties add 0.
        if (arg1) {
            configShort |= bitFlag;
        }
        releaseStream();
    }
    
    private static final void resetCursorFrame() {
        switch (displayMode) {
            case 9: {
                cursorFrame = 51;
                break;
            }
            case 8: {
                cursorFrame = 93;
                break;
            }
            case 10: {
                cursorFrame = 146;
                break;
            }
            default: {
                cursorFrame = 0;
                break;
            }
        }
    }
    
    private static final void initAnim() {
        entries = animTables[6];
        startPage(-1);
    }

    private static final void scrollMenu() {
        // Scrolls only text taller than the clip area: selectionG counts down first, then cellB
        // moves up 1 px each call and jumps back below the area once the text has fully left the
        // top.
        if (bandHeight > clipHeight) {
            if (selectionG == 0) {
            	int snapshot = frameCount;
                if (0 == 0) {
                    --cellB;
                }
                if (cellB + bandHeight < clipTop + 1) {
                    cellB = clipTop + clipHeight;
                }
            } else {
                --selectionG;
            }
        }
    }
}
