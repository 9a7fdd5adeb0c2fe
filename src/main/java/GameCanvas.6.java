import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends FullCanvas implements Runnable {
	private static String[] labels;
	private static int[] workValues;
	private static int primaryLevel = 3;
	private static int secondaryLevel = 3;
	public static int cursorIndex;
	private static int tickCount;
	public static int gameState;
	private static int[] scoreValues;
	public static int keyState;
	private static final int[] rightOffsets = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
	private static final int[] leftOffsets = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
	public static final int[] slotValues = new int[4];
	public static boolean hasCursor;
	public static int menuIndex;
	private static int[] markerValues;
	public static short[][] imageRows;
	public static short[][][] imageSets;
	public static short[] imagePixels;
	public static byte[] rawData;
	public static int viewX;
	public static int viewY;
	private static final int[] paletteA;
	private static final int[] paletteB;
	public static final int[][] animTable;
	private static final int[] eventTable;
	private static final int eventCount;
	public static int boardLeft;
	public static int boardTop;
	private static MIDlet midlet;
	private static Graphics graphics;
	private static String[] labelsA;
	private static int cellSize2;
	public static byte[] resourceBytes;
	private static byte configByte;
	private static short configShort;
	private static byte cacheFlags;
	private static int cupSize;
	private static int defaultSize;
	private static int saveIndexC;
	private static int difficulty;
	private static byte profileByte;
	private static int menuStepA;
	private static int maxIndex;
	private static int[] entryTable;
	private static int entryCount;
	private static short[] numberTable;
	private static byte[] byteDataA;
	private static int flickerTimer;
	private static short[] counterImage;
	private static boolean permuted;
	private static boolean swapped;
	private static int blockShift;
	private static int[] indexMap;
	private static boolean parity;
	private static boolean orientFlag;
	public static int eventValue;
	private static int currentScreen;
	private static int rangeLow;
	private static int rangeHigh;
	private static int displayMode;


	/**
	 * Sound stops whenever the canvas is hidden. Screens 6 and 45 set hasCursor, and screen 45
	 * also reloads its strings.
	 */
	public final void hideNotify() 
	{				
		MainMidlet.stopSound();
		boardLeft = 0;
						if (currentScreen == 6)
			hasCursor = true;
		else if (currentScreen == 45)
		{
			hasCursor = true;
			loadMenuStrings();
		}
	}


	public final void showNotify() 
	{				
		// Screen 45 clears its dirty flags before the forced repaint.
		if (currentScreen == 45)
		{
						resetDirtyFlags();
		}
		repaint();
		serviceRepaints();
	}

 /**
  * eventTable holds pairs, and the odd entries are the levels. rangeHigh becomes the first index
  * after start whose level is higher, or eventCount if there is none.
  */
 private static final void findRangeEnd(int start)
	{
		rangeLow = start;
		int level = eventTable[(rangeLow << 1) + 1];
		for (int k = rangeLow; k < eventCount; k++)
		{
			if (eventTable[(k << 1) + 1] > level)
			{
				rangeHigh = k;
				return;
			}
		}
		rangeHigh = eventCount;
	}

 /**
  * This mirrors findRangeEnd. The level is taken from the entry just before end, and the scan goes
  * backwards to the first lower level.
  */
 private static final void findRangeStart(int end)
	{
		rangeHigh = end;
		int level = eventTable[(rangeHigh << 1) - 1];
		int k = rangeHigh;
		while (k-- > 0)
		{
			if (eventTable[(k << 1) + 1] < level)
			{
				rangeLow = k + 1;
				return;
			}
		}
		rangeLow = 0;
	}

// Builds the 16-byte config record: version hash followed by the settings
 private static final byte[] buildSaveHeader() {
	int version_hash = midlet.getAppProperty("MIDlet-Version").hashCode();

	byte[] header = new byte[16];
	header[0] = (byte)(version_hash >> 24);
	header[1] = (byte)(version_hash >> 16 & 0xFF);
	header[2] = (byte)(version_hash >> 8 & 0xFF);
	header[3] = (byte)version_hash;

	header[4] = configByte;
	header[5] = profileByte;

	byte type_flags = 0;
	// Bits 3-4 hold animTable[1][0]-1 and bits 5-7 hold animTable[0][0]-1. A value at or below 0
	// here, or an oversized value, spills into the neighbouring bits.
	type_flags += (byte)((animTable[1][0] - 1) << 3);
	type_flags += (byte)((animTable[0][0] - 1) << 5);
	header[6] = type_flags;

	
	header[7] = cacheFlags;
	// cupSize, defaultSize, saveIndexC and configShort are kept to 16 bits each; any higher bits
	// are dropped.
	header[8] = (byte)(cupSize >> 8 & 0xFF);
	header[9] = (byte)cupSize;
	header[10] = (byte)(defaultSize >> 8 & 0xFF);
	header[11] = (byte)defaultSize;
	header[12] = (byte)(saveIndexC >> 8 & 0xFF);
	header[13] = (byte)saveIndexC;
	header[14] = (byte)(configShort >> 8 & 0xFF);
	header[15] = (byte)configShort;
	
	return header;
}


// Stores the config record
 private static final void saveConfig() {
	byte[] header = buildSaveHeader();
	saveRecord("cnf", header, header.length);
}


 private static final void initTables() {
	int _entryCount;
	int _entrySize;

	swapped = false;
	flickerTimer = 0;

	// Modes 8 and 10 use 32 and 16 entries with 16-short rows. Other modes depend on difficulty
	// and menuStepA.
	if (displayMode == 8) {
		_entryCount = 32;
		_entrySize = _entryCount * 16;
		maxIndex = _entryCount - 1;
		
		byteDataA = new byte[_entryCount];
		for (int i = byteDataA.length; i-- > 0;)
			byteDataA[i] = ((byte)i);

		permuted = false;
		
		blockShift = 0;
		animTable[10][0] = 2;
	} else if (displayMode == 10) {
		_entryCount = 16;
		_entrySize = _entryCount * 16;
		maxIndex = _entryCount - 1;		
		
		parity = false;
		indexMap = new int[_entryCount];
		
		byteDataA = new byte[_entryCount];
		for (int i = byteDataA.length; i-- > 0;)
			byteDataA[i] = ((byte)i);

		permuted = false;
		
		blockShift = 0;
		orientFlag = false;
		animTable[10][0] = 2;
	} else {
		if (difficulty > 5) {
			if (difficulty == 7) {
				_entryCount = 32;
				maxIndex = 7;
				blockShift = 3;
			} else if (difficulty == 6) {
				_entryCount = 32;
				maxIndex = 7;
				blockShift = 3;
			} else {
				_entryCount = 16;
				maxIndex = 6;
				blockShift = 2;
			}

			// When menuStepA is above 3, the entry count is halved and rows shrink to two shorts.
			if (menuStepA > 3) {
				_entrySize = _entryCount;
				_entryCount >>= 1;
				permuted = false;
				animTable[10][0] = 1;
			} else {
				_entrySize = _entryCount << 4;

				permuted = true;
				byteDataA = new byte[_entryCount];
				for (int i = byteDataA.length; i-- > 0;)
					byteDataA[i] = ((byte)i);
				animTable[10][0] = 2;
			}
		} else {
			_entryCount = 16;
			_entrySize = _entryCount << 1;
			maxIndex = 4;
			blockShift = 3;
			permuted = false;
			animTable[10][0] = 1;
		}
	}

	entryTable = new int[_entryCount * 3];
	numberTable = new short[_entrySize];
	// counterImage holds 77 shorts per entry, laid out as 7 rows of 11, matching the 11x7 drawing
	// in drawTreeNode.
	counterImage = new short[_entryCount * 7 * 11];
	entryCount = _entryCount;
}


 private static final void loadSpriteRects() {
	openResourceStream();
	
	loadBlock(44312, 21098);
	for (int i = entryCount; i-- > 0;) {
		int offset = entryTable[i*3 + 1];
		for (int j = 0; j < 77; j++) {
			int idx = offset*77 + j;
			// Values are read big-endian, two bytes per pixel.
			int val = ((resourceBytes[idx << 1] & 0xFF) << 8) + ((resourceBytes[(idx << 1) + 1] & 0xFF));
			counterImage[i*77 + j] = ((short) val);
		}
	}

	releaseStream();
}


 private static final void loadLabels() {
	labels = new String[entryCount];
	openResourceStream();

	loadBlock(65410, 12876);
	closeStream();
	for (int i = 0; i < entryCount; i++) {
		int offset = entryTable[i*3 + 0];
		labels[i] = findSegment(offset);
	}

	releaseStream();
}


 /**
  * counts[0] and counts[1] are the two totals. The following cells tally one 3-bit draw per unit
  * of each total.
  */
 private static final int[] decodeCounts(int cardA, int cardB) {
	int rangeA = entryTable[cardA*3 + 2];
	int rangeB = entryTable[cardB*3 + 2];
	int bonus = Sprite.readBits(6) == 5 ? Sprite.readBits(3) : 0;
	int overlap;
	
	// overlap widens the range for the equal-values branch. It stays 0 outside modes 8 and 10
	// unless difficulty is above 5 and menuStepA is below 3.
	if (displayMode != 8 && displayMode != 10 && (difficulty <= 5 || menuStepA >= 3))
		overlap = 0;
	else
		overlap = (rangeA + rangeB) >> 1;
	
	int outA, outB;
	int segment = rangeA + rangeB + overlap;
	int bits = Sprite.readBits(segment);

	// the drawn segment decides which side gets the larger value, or whether both are equal
	if (bits < rangeA) {
		outB = Sprite.readBits(2);
		outA = outB + 1 + Sprite.readBits(3 - outB + bonus);
	} else if (bits < rangeA + rangeB) {
		outA = Sprite.readBits(2);
		outB = outA + 1 + Sprite.readBits(3 - outA + bonus);
	} else {
		outB = outA = Sprite.readBits(2);
	}
	
	int counts[] = new int[8];
	counts[0] = outA;
	counts[1] = outB;

	int i;
	if (outA != 0) {
		for (i = outA; i-- > 0;)
			counts[2 + Sprite.readBits(3)]++;
	}

	if (outB != 0) {
		for (i = outB; i-- > 0;)
			counts[5 + Sprite.readBits(3)]++;
	}

	return counts;
}


 /**
  * This is a selection sort into byteDataA[start..span). It orders by points, then goal
  * difference, then goals scored. The mask is an int, so slots must stay below 32.
  */
 private static final void sortByScore(int start, int span) {
	int resultMask = 0;

	for (int i = start; span != i; i++) {
		short bestKey = -1;
		short bestTie = -128;
		short bestScore = -1;
		int bestSlot = -1;
		for (int j = start; span != j; j++) {
			// Skip rows that have already been placed.
			if ((resultMask & 1 << j) != 0) {
				continue;
			}

			int base = j << 4;
			short key = numberTable[base];
			short tie = numberTable[base + 6];
			short score = numberTable[base + 4];
			// Ties are resolved in order: points first, then difference, then scored. The first
			// row met wins any full tie.
			if (key > bestKey) {
				bestKey = key;
				bestTie = tie;
				bestScore = score;
				bestSlot = j;
			} else if (key == bestKey) {
				bestKey = key;
				if (tie > bestTie) {
					bestTie = tie;
					bestScore = score;
					bestSlot = j;
				} else if (tie == bestTie && score > bestScore) {
					bestScore = score;
					bestKey = key;
					bestSlot = j;
				}
			}
		}

		byteDataA[i] = (byte)bestSlot;
		resultMask |= 1 << bestSlot;
	}
}


 /**
  * Row layout: 0 points, 1 wins, 2 draws, 3 losses, 4 scored, 5 conceded, 6 difference, 7 last
  * roll. slotA and slotB are used as row bases exactly as passed in.
  */
 private static final void applyPairScores(int slotA, int slotB, short rollA, short rollB) {
	int baseA = slotA;
	int baseB = slotB;

	numberTable[baseA + 7] = rollA;
	numberTable[baseB + 7] = rollB;
	numberTable[baseA + 4] += rollA;
	numberTable[baseA + 5] += rollB;
	numberTable[baseA + 6] += rollA;
	numberTable[baseA + 6] -= rollB;
	numberTable[baseB + 4] += rollB;
	numberTable[baseB + 5] += rollA;
	numberTable[baseB + 6] += rollB;
	numberTable[baseB + 6] -= rollA;

	// A win gives 3 points and a draw gives 1 to each side. With rolls 2:2, both rows gain +1 draw
	// and +1 point.
	if (rollA > rollB) {
		numberTable[baseA + 1]++;
		numberTable[baseA] += ((short)3);
		numberTable[baseB + 3]++;
	} else if (rollB > rollA) {
		numberTable[baseB + 1]++;
		numberTable[baseB] += ((short)3);
		numberTable[baseA + 3]++;
	} else {
		numberTable[baseB + 2]++;
		numberTable[baseB]++;
		numberTable[baseA + 2]++;
		numberTable[baseA]++;
	}
}


 /**
  * Each mode clears only its own cache bit, counter and record, unless wipeAll is set. The config
  * is saved afterwards in every case.
  */
 private static final void resetTallies(boolean wipeAll) {
	if (displayMode == 9 || wipeAll) {
		cacheFlags = (byte)(cacheFlags & ~2);
		cupSize = 0;
		deleteRecord("cup");
	}

	if (displayMode == 8 || wipeAll) {
		cacheFlags = (byte)(cacheFlags & ~1);
		defaultSize = 0;
		deleteRecord("lg");
	}

	if (displayMode == 10 || wipeAll) {
		cacheFlags = (byte)(cacheFlags & ~4);
		saveIndexC = 0;
		deleteRecord("sc");
	}

	saveConfig();
}


 /**
  * This only runs when entry 0 sits in one of the first two positions. rotate records which of the
  * two it is.
  */
 private static final boolean halveEntries() {
	int rotate = -1;
	int i = 0;
	if (byteDataA[i] == 0) {
		rotate = 0;
	} else if (byteDataA[1] == 0) {
		rotate = 1;
	} else {
		return false;
	}

	animTable[10][0] = 1;
	int halfCount = entryCount >> 1;
	int[] scratch = new int[halfCount];
	i = 0;
	// Each group of 8 keeps four entries. Two go to the front half and two go to the back half of
	// scratch.
	for (int group = 0; group < entryCount; group += 8) {
		scratch[i]                             = byteDataA[group + rotate];
		scratch[i + 1]                         = byteDataA[group + (5 - rotate)];
		scratch[i + (halfCount >> 1)]          = byteDataA[group + (1 - rotate)];
		scratch[i + (halfCount >> 1) + 1]      = byteDataA[group + (4 + rotate)];
		i += 2;
	}

	int[] remap = new int[halfCount * 3];
	int writeIdx = 0;
	for (int c = 0; c < halfCount; c++) {
		int source = (scratch[c]) * 3;
		remap[writeIdx++] = entryTable[source + 0];
		remap[writeIdx++] = entryTable[source + 1];
		remap[writeIdx++] = entryTable[source + 2];
	}
	entryTable = remap;

	entryCount = halfCount;
	// After halving, rows are two shorts wide, not 16.
	numberTable = new short[halfCount << 1];
	permuted = false;
	return true;
}


 /**
  * Each bit of nodeIndex sends the path up (bit set) or down (bit clear). The arm doubles at every
  * level. Levels at or beyond maxDepth draw a flat 16-pixel stub instead.
  */
 private static final void drawPathBits(int originX, int originY, int armLength, int nodeIndex, int maxDepth, boolean mirrorX) {
	int xPos = originX;
	int yPos = originY;

	short bitCount = numberTable[nodeIndex << 1];
	if (bitCount <= 0) {
		return;
	}

	graphics.setColor(16711680);

	for (int bitIdx = 0; bitIdx < bitCount; bitIdx++) {
		if (bitIdx >= maxDepth) {
			if (!mirrorX) {
				graphics.fillRect(xPos, yPos, 16, 1);
			} else {
				graphics.fillRect(xPos - 16, yPos, 16, 1);
			}
			continue;
		}

		if (mirrorX) {
			xPos -= 4;
		}
		graphics.fillRect(xPos, yPos, 4, 1);
		if (!mirrorX) { 
			xPos += 4; 
		}

		if ((nodeIndex & 1 << bitIdx) != 0) {
			graphics.drawLine(xPos, yPos, xPos, yPos - armLength);
			yPos -= armLength;
		} else {
			graphics.drawLine(xPos, yPos, xPos, yPos + armLength);
			yPos += armLength;
		}

		armLength <<= 1;
	}
}


 /**
  * Vertical spacing halves with each depth: 48, then 24, then 12. At the last level, node labels
  * come from 7-row slices of counterImage.
  */
 private static final void drawTreeNode(int cx, int cy, int index, int depth, int maxDepth, boolean mirrorX) {
	int spacing = 48 >> depth;
	int topY = cy - (spacing >> 1);
	int botY = cy + (spacing >> 1);
	graphics.setColor(0x4A4B3F);
	graphics.drawLine(cx, topY, cx, botY);
	int sideX = cx;
	if (!mirrorX) { 
		sideX -= 4; 
	}

	graphics.fillRect(sideX, topY, 4, 1);
	graphics.fillRect(sideX, botY, 4, 1);

	int childIdx = index << 1;

	if (mirrorX) { 
		sideX += 4; 
	}

	if (++depth >= maxDepth) {
		if (mirrorX) {
			// The mirrored side indexes the second half of the leaves, offset by 1<<maxDepth.
			childIdx += 1 << maxDepth;
		}

		drawPathBits(sideX, topY, spacing >> 1, childIdx, maxDepth, mirrorX);
		drawPathBits(sideX, botY, spacing >> 1, childIdx + 1, maxDepth, mirrorX);

		int cardX = sideX;
		if (!mirrorX) { 
			cardX -= 12; 
		}
		
		graphics.setColor(0);
		graphics.drawRect(cardX, topY - 4, 12, 8);
		drawSpriteTransformed(counterImage, 11, 0, childIdx * 7, 11, 7, 0, cardX + 1, topY - 4 + 1, 20);
		graphics.setColor(0);
		graphics.drawRect(cardX, botY - 4, 12, 8);
		drawSpriteTransformed(counterImage, 11, 0, (childIdx + 1) * 7, 11, 7, 0, cardX + 1, botY - 4 + 1, 20);
	} else {
		drawTreeNode(sideX, topY, childIdx, depth, maxDepth, mirrorX);
		drawTreeNode(sideX, botY, childIdx + 1, depth, maxDepth, mirrorX);
	}
}


 /**
  * The output interleaves left and right, giving 2*pairs bytes. left[0] is fixed at 0, and one
  * counter fills the remaining cells, wrapping from entries-1 back to 1.
  */
 private static final byte[] buildSequenceTable(int pairs) {
	int entries = pairs << 1;
	byte[] left = new byte[pairs];
	byte[] right = new byte[pairs];
	byte[] combined = new byte[entries];

	// one running counter fills both halves, wrapping back to 1
	byte counter = (byte)(menuStepA + 1);
	left[0] = 0;
	for (int i = 1; i < left.length; i++) {
		left[i] = counter++;
		if (counter != entries) continue;
		counter = 1;
	}
	// right is filled from the end, so the counter keeps running on from where left stopped.
	for (int i = pairs; i-- > 0;) {
		right[i] = counter++;
		if (counter != entries) continue;
		counter = 1;
	}

	for (int i = 0; i < pairs; i++) {
		combined[i << 1] = left[i];
		combined[(i << 1) + 1] = right[i];
	}
	return combined;
}


// Reads one six-byte record per entry into numberTable and derives the remaining columns
 private static final int readPairs(byte[] buf, int pos) {
	for (int i = 0; entryCount != i; i++) {
		short lo = (short)(buf[pos++] & 0xFF);
		short mid = (short)(buf[pos++] & 0xFF);
		short tall = (short)(buf[pos++] & 0xFF);
		tall <<= 8;
		short tallB = (short)(buf[pos++] & 0xFF);
		tall |= tallB;
		short wide = (short)(buf[pos++] & 0xFF);
		wide <<= 8;
		short wideB = (short)(buf[pos++] & 0xFF);
		wide |= wideB;
		int slot = i << 4;
		numberTable[slot + 1] = lo;
		numberTable[slot + 2] = mid;
		numberTable[slot + 4] = tall;
		numberTable[slot + 5] = wide;

		// Losses are menuStepA minus wins minus draws. For example, with menuStepA 5, 2 wins and 1
		// draw give 2 losses and 2*3+1 = 7 points.
		numberTable[slot + 3] = (short)(menuStepA - lo - mid);
		numberTable[slot] = (short)((lo * 3) + mid);
		numberTable[slot + 6] = (short)(tall - wide);
	}
	return pos;
}


 /**
  * This writes only the stored columns, in the same 6-byte layout that readPairs expects. The
  * derived columns are rebuilt on read.
  */
 private static final int writePairs(byte[] buf, int pos) {
	for (int i = 0; entryCount != i; i++) {
		short lo = numberTable[(i << 4) + 1];
		short mid = numberTable[(i << 4) + 2];
		short tall = numberTable[(i << 4) + 4];
		short wide = numberTable[(i << 4) + 5];

		buf[pos++] = (byte)lo;
		buf[pos++] = (byte)mid;
		buf[pos++] = (byte)(tall >> 8);
		buf[pos++] = (byte)tall;
		buf[pos++] = (byte)(wide >> 8);
		buf[pos++] = (byte)wide;
	}
	return pos;
}


 private static final boolean shuffleEntries() {
	int mode = 0;
	int start;

	// Return early only when parity is set and byteDataA[0] is already 0.
	if (!parity || 0 != byteDataA[0]) {
					} else {
		return true;
	}

	if (parity) {
		start = 14;
	} else {
		start = 0;
	}

	int firstSlot = byteDataA[start];
	int secondSlot = byteDataA[start + 1];
	boolean hasZero = 0 == firstSlot || 0 == secondSlot;
	mode = hasZero ? 1 : 0;

	if (mode != 0) {
		parity = !parity;
	}

	openResourceStream();
	loadBlock(65410, 12876);
	closeStream();

	int rw = 0;
	for (int i = 0; i < entryCount; i++) {
		int tmp = entryTable[rw];
		
		// When mode is 1, only the two slots in firstSlot/secondSlot are reloaded. When mode is 0,
		// every other slot is reloaded.
		if ((mode ^ (firstSlot != i && secondSlot != i ? 0 : 1)) != 0) {
			int source = indexMap[i];
			entryTable[rw++] = source;
			entryTable[rw++] = ((short)resourceBytes[source]);
			source += 24;
			int high = (resourceBytes[source] & 0xFF) << 16;
			int middle = (resourceBytes[source + 1] & 0xFF) << 8;
			int low = resourceBytes[source + 2] & 0xFF;
			entryTable[rw++] = high | middle | low;
			indexMap[i] = tmp;
		} else {
			rw += 3;
		}
		
		byteDataA[i] = (byte)i;
	}

	releaseStream();
	menuStepA = 0;
	numberTable = new short[256];
	return false;
}


 private static final void drawMenu(boolean animate, int activeIndex, String[] strings) {
	if (animate) {
		drawGradient(16777215, 12303291);
	} else {
		drawGradient(0, 6715272);
	}
	
	if (activeIndex != -1) {
		 graphics.setColor(10031377);
			graphics.fillRect(0, 5, 128, 1);
			graphics.fillRect(0, 9, 128, 1);
			setFontMode(3);
			drawText(strings[activeIndex], 64, 1, (1 << 0 | 1 << 4));
			 
	}
}


 private static final void drawMenuAt(int k) {
	drawMenu(false, k, labelsA);
}


 private static final void drawTitle(boolean selected, int index) {
	 drawMenu(true, -1, labelsA);
}


 /**
  * Rows 0-41 and 127-0 are painted as a mirrored pair. The middle 44 rows get bottomColor.
  */
 private static final void drawGradient(int bottomColor, int topColor) {
	int startR = (topColor >> 16) & 0xFF;
	int startG = (topColor >> 8) & 0xFF;
	int startB = topColor & 0xFF;

	int endR = bottomColor >> 16 & 0xFF;
	int endG = bottomColor >> 8 & 0xFF;
	int endB = bottomColor & 0xFF;

	int deltaR = endR - startR;
	int deltaG = endG - startG;
	int deltaB = endB - startB;

	int steps = 42;

	for (int y = 0; y < steps; y++) {
		// ratio is an 8-bit fraction. For example, y=21 gives 21*256/42 = 128, which is halfway
		// between the two colours.
		int ratio = y << 8;
		ratio /= steps;

		int stepR = ratio * deltaR >> 8;
		int stepG = ratio * deltaG >> 8;
		int stepB = ratio * deltaB >> 8;

		int curR = startR + stepR;
		int curG = startG + stepG;
		int curB = startB + stepB;

		graphics.setColor(curR, curG, curB);
		graphics.fillRect(0, y, 128, 1);
		graphics.fillRect(0, (127 - y), 128, 1);
	}

	graphics.setColor(bottomColor);
	graphics.fillRect(0, steps, 128, 44);
}


 private static final void drawPalette(boolean fullWidth, boolean selected, int top, int labelIndex) {
	int yMin;
	int[] ramp;
			int align;

	if (selected) {
		ramp = paletteB;
		yMin = 128;
		if (!fullWidth) {
			align = 15;
		} else {
			align = 3;
		}
	} else {

		ramp = paletteA;
		if (fullWidth) {
			yMin = 128;
		} else {
			yMin = 116;
		}
		align = 3;
	}

				for (int i = 0; i < ramp.length; i++) {
		// The integer split spreads exactly 11 rows across the ramp. For example, with 4 colours
		// the band heights come out as 2, 3, 3, 3.
		int bandOffset = i * 11 / ramp.length;
		int bandTop = top + 1 + bandOffset;
		int bandHeight = (i + 1) * 11 / ramp.length - i * 11 / ramp.length;
				graphics.setColor(ramp[i]);
		for (int y = bandTop; y < bandTop + bandHeight; y++) {
			if (fullWidth) {
								graphics.drawLine(0, y, yMin, y);
			} else {
				// slanted right edge
				int rowOffset = y - top;
				// Each row down moves the right end one pixel further out, which gives the slanted
				// edge.
				int indent = 12 - rowOffset;
				int lineEnd = yMin - 1 - indent;
				graphics.drawLine(0, y, lineEnd, y);
			}
		}
	}
	if (selected) {
							setFontMode(3);
	} else {
										setFontMode(2);
	}
	final int halfCell = cellSize2 >> 1;
	final int textY = top + halfCell;
	drawText(labelsA[labelIndex], align, textY, (1 << 1 | 1 << 2));
}


 private static final void drawArrows(int leftCenterX, int rightCenterX, int topY) {
	graphics.setColor(0);
	graphics.drawRect(leftCenterX - 1, topY, 0, 4);
	graphics.drawRect(leftCenterX - 3, topY + 1, 0, 2);
	graphics.drawRect(leftCenterX - 5, topY + 2, 0, 0);
	graphics.setColor(16093460);
	graphics.drawRect(leftCenterX - 2, topY, 0, 4);
	graphics.drawRect(leftCenterX - 4, topY + 1, 0, 2);
	graphics.drawRect(leftCenterX - 6, topY + 2, 0, 0);
	graphics.setColor(0);
	graphics.drawRect(rightCenterX - 1, topY, 0, 4);
	graphics.drawRect(rightCenterX + 1, topY + 1, 0, 2);
	graphics.drawRect(rightCenterX + 3, topY + 2, 0, 0);
	graphics.setColor(16093460);
	graphics.drawRect(rightCenterX, topY, 0, 4);
	graphics.drawRect(rightCenterX + 2, topY + 1, 0, 2);
	graphics.drawRect(rightCenterX + 4, topY + 2, 0, 0);
}


 private static final void drawTimerBar(int leftEdge) {
	int rightEdge = leftEdge + 47;
	graphics.setColor(0x660000);
	graphics.fillRect(leftEdge, 115, (rightEdge - leftEdge), 13);
	graphics.setColor(10031377);
	
	// The inner bar is 4 pixels narrower than the outer bar. Stripes are drawn every 2 rows, from
	// 127 up to 117.
	int innerLeft = leftEdge + 2;
	int innerRight = innerLeft + ((rightEdge - leftEdge - 4));

	graphics.drawLine(innerLeft, 116, innerRight, 116);
	graphics.setColor(10031377);
	graphics.fillRect(innerLeft, 117, (innerRight - innerLeft + 1), 11);

	graphics.setColor(15597568);
	for (int offset = 10; offset >= 0; offset -= 2) {
		graphics.drawLine(innerLeft, 117 + offset, innerRight, 117 + offset);
	}
}
}
