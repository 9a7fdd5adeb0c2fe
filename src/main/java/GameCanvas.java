import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable
{
    private static short[][] shortTables;
    private static String[] labels;
    private static String[] altStrings;
    private static byte[][] byteTables;
    private static int[] counts;
    private static byte[] carClass;
    private static int gridWidth = 3;
    private static int gridHeight = 3;
    public static int posX;
    public static int posY;
    public static int posZ;
    private static int moveCount;
    public static int camX;
    public static int camY;
    public static int camZ;
    private static int[] tileIndices;
    public static int playerX;
    public static int playerY;
    public static int cursorIndex2;
    public static Sprite player;
    private static int fallbackResult;
    private static boolean busy;
    private static short[][] frameTable;
    public static byte[][][][] byteGrids4;
    private static int columnCount;
    private static int frameCounter;
    private static int frameLimit;
    private static int[] counts2 = new int[6];
    /**
     * Each row steps by 32 and each row starts 64 below the previous one.
     */
    private static final int[][] angleOffsets = {{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}};
    
    public static final int[][] unitStats = {{5120, 1536, 2304, 2560, 154, -5120, 136, 2048, 11, 4, 6, 55, -1, 2, 81, 109, 1024, 230, 190}, {5120, 1280, 2048, 2304, 163, -3840, 154, 1792, 8, 2, 4, 33, 20, 1, 81, 109, 1280, 260, 230}, {6400, 1024, 1792, 2048, 181, -2560, 172, 1536, 5, 1, 2, 22, 10, 1, 95, 136, 1536, 300, 256}};
    private static final int[][] unitRadii = {{227}, {200}, {181}};
    private static int[][] pairGrid = new int[2][2];
    private static final int scaleFactor = Sprite.sin(12);
    
    /**
     * The eight (dx, dy) neighbours of a cell, leaving out the centre.
     */
    private static final int[] neighborOffsets = {-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    private static final int[] deltaPairsA = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    private static final int[] deltaPairsB = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    public static final int[] projectionWeights = {2, 1, 0, 1, -2, 1};
    public static final int[] quadValues = new int[4];
    public static final int[] pairValues = new int[2];

    private static int halfSegments;
    private static int nextOffset;
    private static int lowIndex;
    private static int highIndex;
    private static byte[] scratchBytes;
    private static short[] palette12;
    public static boolean paused;
    private static boolean running = true;
    private static boolean dirty2;
    private static int segmentA;
    private static int idleLimit;
    private static int timerC;
    public static int keyState;
    public static boolean gameOver;
    private static String currentText;
    private static int pendingCommand;
    public static int lastKey;
    public static int frameTime;
    private static int[] history;
    private static int bufferWidth;
    private static int bufferHeight;
    private static int cellSize;
    private static int offsetX;
    private static int offsetY;
    private static int alpha;
    private static boolean needsRedraw;
    private static int cursorX;
    private static int cursorY;
    private static Sprite focusSprite;
    private static int[] blockIndexes;
    private static int pathLength;
    private static int pathIndex;
    private static int spawnDelay;
    private static int spawnCount;
    public static int hitPoints;
    public static int count;
    private static int lives;
    public static Sprite[] sprites;
    public static Sprite backupTarget;
    public static Sprite backupObject;
    public static Sprite currentTarget;
    public static int mode;
    public static int idleCounter;
    public static int[][] laneWidths = new int[2][];
    public static int[] rowOffsets;
    private static int[][] pathsCache = new int[2][];
    public static Sprite rootBody;
    private static int stateA;
    private static int cursorIndex;
    public static short[][] shortGridA;
    public static byte[][] byteGridA;
    public static byte[][][] byteCubeA;
    public static short[][][] sampleData;
    private static int[][] edgeTables;
    private static int loadStep;
    private static final short[][] shapeTable = {{2, -13440, -8704, 0, 36, 6, 13}, {2, -13440, 8704, 0, 36, 6, 13}, {2, 13440, 8704, 0, 36, 6, 13}, {2, 13440, -8704, 0, 36, 6, 13}, {0, -13440, 1093, 0, 40, 25, 28}, {0, -13440, -1093, 0, 40, 25, 28}, {0, 13440, 1093, 0, 36, 25, 28}, {0, 13440, -1093, 0, 36, 25, 28}, {1, -13440, 1093, 625, 24, 40, 37}, {1, 13440, 1093, 625, 20, 40, 37}};
    public static boolean dirty;
    public static boolean showMenu;
    private static short[] shortBufferA;
    private static short[] shortBufferB;
    private static short[] shortBufferC;
    private static short[] shortBufferD;
    private static short[] shortBufferE;
    private static short[] shortBufferF;
    public static short[] arrowImage;
    private static int renderFlags;
    private static boolean hasSound;
    private static boolean hasVibrate;
    private static boolean fullscreen;
    public static boolean fullRedraw;
    private static boolean landed;
    private static boolean crashed;
    private static boolean exploded;
    public static int[][] colorTable;
    public static Sprite[] debris;
    public static byte[][] chunkData;
    public static short[] chunkIndex;
    public static byte[] byteScratch;
    public static int cursorScreenX;
    public static int cursorScreenY;
    private static int fadeTimer;
    private static int fadeStep;
    private static int scrollMax;
    private static int clampYMax;
    private static int clampYMin;
    private static boolean introDone;
    public static Sprite leftBarrier;
    public static Sprite rightBarrier;
    private static int bulletTimer;
    public static Sprite[] bullets;
    public static Sprite enemyBody;
    public static int[] enemyScores;
    public static Sprite[] enemies;
    public static int[][] enemyPaths;
    public static int mode3;
    public static int frame;
    private static int cooldownA;
    private static int cooldownB;
    public static int lastAngle;
    private static int ammoA;
    private static int ammoB;
    public static int energy;
    private static Sprite pendingBody;
    private static Sprite mainActor;
    private static int gravityX;
    private static int gravityY;
    private static final int[] keyCodes = {0, 112, 1, 86, 2, 87, 3, 89, 4, 90, 5, 92};
    private static final int[] columnLabelIds = {102, 103, 97, 101, 100, 98, 99};
    private static final int[][] directionTable = {{0, -9, 0, -1}, {9, -3, 6, 0}, {5, 8, 7, 3}, {-5, 8, -7, 3}, {-9, -3, -6, 0}};
    private static final int[] paletteA = {11184810, 13421772, 16777215, 13421772, 11184810, 7829367};
    private static final int[] paletteB = {10031377, 13369361, 15597568, 13369361, 10031377, 6684672};
    private static final int[] charCodes = {159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173};
    private static int[][] animTables = {{84, 0, 6, 107, 0, 7, 12, 0, 48, 124, 0, 11, 78, 0, 12, 72, 0, 47, 63, 0, 16}, {68, 1, 0, 59, 1, 1, 67, 1, 10}, {68, 1, 0, 59, 1, 1, 141, 1, 2, 159, 0, 0, 62, 0, 42}, {51, 0, 9, 93, 0, 8, 146, 0, 10}, {69, 0, 13, 36, 0, 32, 83, 0, 14, 0, 0, 15}, {-1, 1, 6}, {133, 0, -1, 141, 1, 2, 78, 0, 12, 105, 0, -1, 65, 0, -1}, {-1, -1, -1, 105, 0, 34, 65, 0, 16}, {129, 0, 6, 105, 0, 5}, {129, 0, 6, 154, 0, 29, 105, 0, 5}, {120, 0, 11, 158, 0, 43}, {120, 0, 45, 158, 0, 5}, {120, 0, 5, 158, 0, 46}, {117, 0, 17, 104, 0, -1}, {113, 0, 21, 9, 0, 22}, {68, 1, 0, 59, 1, 1, 153, 1, 11}, {54, 0, 7, 53, 0, 8}, {45, 0, 6, 46, 0, 5}, {119, 0, 39, 96, 0, 25, 105, 0, 5}};
    public static final int[][] animTable = {{2, 3, 5, 10}, {1, 61, 121, 77}, {2, 123, 122}, {1, 160, 161, 162, 165, 163, 164}, {1, 35, 32, 33, 37}, {1, 40, 38, 39, 41}, {1, 84, 107, 93, 51, 146}, {1, 85, 108, 94, 52, 149}, {1, 126, 80}, {1, 82, 81}, {1, 158, 120}, {1, 131, 2}, {1, 123, 122}};
    private static final int[] eventTable = {-1, 0, 157, 0, 19, 1, 20, 2, 21, 3, 0, 4, 1, 5, 2, 6, 3, 7, 4, 8, 5, 9, 6, 10, 7, 11, 8, 12, 9, 13, 10, 14, 11, 15, 12, 16, 13, 17, 14, 18, 15, 19, 16, 20, 17, 21, 18, 22};
    /**
     * eventTable holds (key, value) pairs, so this is 48 >> 1 = 24 entries.
     */
    private static final int eventCount = eventTable.length >> 1;
    private static final String[] languageLabels = {"Language", "Langue", "Sprache", "Idioma", "Lingua", "Idioma"};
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
    private static DirectGraphics directGraphics;
    public static int frameCount;
    private static int extraDelay;
    private static long lastFrameTime;
    private static String[] labelsA;
    private static String[] labelsB;
    private static String[] labelsC;
    private static String[] labelsD;
    private static short[] shortDataA;
    private static short[] bitmapA;
    private static short[] shortDataC;
    private static short[] shortDataD;
    private static short[] bitmapB;
    private static short[] shortDataF;
    private static short[] shortDataG;
    private static Font[] fonts;
    private static int paintMode;
    private static int fontIndex;
    private static int cellSize2;
    private static int clipTop;
    private static int clipHeight;
    private static InputStream resourceStream;
    private static int resourceOffset;
    public static byte[] resourceBytes;
    private static RecordStore recordStore;
    private static byte configByte;
    private static short configShort;
    private static byte cacheFlags;
    private static int cupSize;
    private static int defaultSize;
    private static int saveIndexC;
    private static int[] offsets;
    private static int difficulty;
    private static String languageName;
    private static boolean languageLoaded;
    private static String recordName;
    private static byte profileByte;
    private static int menuStepA;
    private static int indexMask;
    private static int menuStepC;
    private static int menuStepD;
    private static int menuStepE;
    private static int[] entryTable;
    private static int entryCount;
    private static short[] numberTable;
    private static byte[] byteDataA;
    private static byte[] byteDataB;
    private static int flickerTimer;
    private static boolean wasPressed;
    private static short[] counterImage;
    private static int dragX;
    private static int dragY;
    private static boolean permuted;
    private static boolean swapped;
    private static int blockShift;
    private static int[] indexMap;
    private static boolean parity;
    private static boolean orientFlag;
    private static int menuCount;
    private static int[] entries;
    private static int barA;
    private static int barB;
    public static int mainState;
    private static String messageText;
    private static int highlightA;
    private static int highlightB;
    private static int currentScreen;
    private static int highlightD;
    private static int highlightE;
    private static int highlightF;
    private static int stringCount;
    private static int totalBytes;
    private static int bankA;
    private static int bankB;
    private static int cursorColumn;
    private static int cursorRow;
    private static int indexA;
    private static int indexB;
    private static int accentColor;
    private static int panelIndex;
    private static int selectionA;
    private static int selectionB;
    private static int rangeLow;
    private static int rangeHigh;
    private static int displayMode;
    private static int mode2;
    private static int selectionG;
    private static int cursorFrame;
    private static int bandHeight;
    private static int selectionJ;
    private static int[] rowOffsets2;
    private static int cellA;
    private static int cellB;
    private static int cellC;
    private static int cellD;
    private static int bottomItem;
    private static int cellF;
    private static boolean loadedFlag;
    private static short[] curveX;
    private static short[] curveY;
    private static String[] labelsE;
    private static short[][] gearTablesA;
    private static short[][] gearTablesB;
    private static short[][] pairTablesC;
    private static short[][] pairTablesD;
    private static short[] paletteA2;
    private static short[] paletteB2;
    private static String[] buttonLabels;
    private static boolean initialized;
    private static final int scaleBase;
    private static final int cornerAngle;
    private static final int offsetFixedA;
    private static final int offsetFixedB;
    private static final int offsetFixedC;
    private static final int offsetFixedD;
    private static final int[] pointOffsets;
    private static final byte[] codeBytesA;
    private static final byte[] codeBytesB;
    private static short[] paletteC;
    private static int borderSize;
    
    
    /**
     * Loads two raw blocks from the resource stream: a table of nine section offsets, then a
     * 2880-entry short table. Both reads go through resourceBytes, so each block must be decoded
     * before the next loadBlock call.
     */
    private static final void loadTables() {
        releaseStream();
        loadBlock(24990, 5778);
        closeStream();
        int pos = 0;
        offsets = new int[9];
        // Each offset is two bytes, high byte first, and Java evaluates the pos++ operands left to
        // right. The high byte is not masked, so a first byte of 0x80 or more gives a negative
        // offset.
        for (int i = 0; i < 9; ++i) {
            offsets[i] = (resourceBytes[pos++] << 8 | resourceBytes[pos++] & 0xFF);
        }
        
        releaseStream();
        loadBlock(25008, 5760);
        // The 5760 bytes loaded just above hold exactly 2880 big-endian shorts (two bytes each).
        // Both bytes are masked here, so every value is rebuilt from its raw bits.
        shortDataD = new short[2880];
        for (int i = 0; i != 2880; ++i) {
            final int k = i << 1;
            shortDataD[i] = (short)(((resourceBytes[k] & 0xFF) << 8) + (resourceBytes[k + 1] & 0xFF));
        }
        // The stream is reopened only after decoding, so later reads start from a fresh stream.
        openResourceStream();
    }
    
    /**
     * Returns "" if the UTF read fails for any reason, because the catch swallows the error and
     * text keeps its initial value.
     */
    private static String findSegment(int segment) {
        String text  = "";
        int pos;
        // the string follows a 75-byte header and a length-prefixed first entry
        int dataPos = (pos = segment + 1 + 48 + 3 + 1 + 22) + ((resourceBytes[pos] & 0xFF) << 8 | ((resourceBytes[pos + 1] & 0xFF) + 2));
        // The byte span passed to the stream includes the 2-byte length prefix, because readUTF
        // consumes that prefix itself.
        try {
            text = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, dataPos, (resourceBytes[dataPos] & 0xFF) << 8 | ((resourceBytes[dataPos + 1] & 0xFF) + 2))));
        }
        catch (Throwable ex) {}
        return text;
    }
    
    /**
     * Builds the per-entry tables for one language section. Either cursorRow or cursorColumn must
     * already hold a section index from 0 to 8. Both start at -1 in the static block, and -1 would
     * index offsets[-1].
     */
    private static void loadStrings() {
        releaseStream();
        loadBlock(24299, 691);
        // The header block is copied out because the second loadBlock below reads into
        // resourceBytes. The offsets for each entry are then read from this copy, not from the new
        // data.
        final byte[] header = new byte[691];
        System.arraycopy(resourceBytes, 0, header, 0, 691);
        closeStream();
        // totalBytes adds up the signed entry-count byte of every earlier section. For example,
        // with sections of 5 and 7 entries and langCount 2, it becomes 12.
        final int langCount = loadedFlag ? cursorRow : cursorColumn;
        totalBytes = 0;
        for (int i = 0; i < langCount; ++i) {
            totalBytes += resourceBytes[offsets[i]];
        }
        labels = new String[stringCount = resourceBytes[offsets[langCount]]];
        altStrings = new String[stringCount];
        // counts stores two ints per entry: the first byte of the record at even slots and the
        // record's offset at odd slots.
        counts = new int[stringCount << 1];
        int pos = offsets[langCount] + 1;
        int n = 0;
        byteTables = new byte[stringCount][];
        releaseStream();
        loadBlock(65410, 12876);
        closeStream();
        // Each record in the second block has this layout: 1 count byte, 48 skipped bytes, 3
        // attribute bytes (the first keeps only its low nibble), 23 skipped bytes, then two
        // length-prefixed UTF strings. The 75-byte lead matches the header that findSegment skips.
        for (int i = 0; i < stringCount; ++i) {
            final int off = (header[pos++] & 0xFF) << 8 | (header[pos++] & 0xFF);
            counts[(i << 1) + 1] = off;
            int n2 = off;
            counts[i << 1] = (resourceBytes[n2++] & 0xFF);
            n2 += 48;
            byteTables[i] = new byte[3];
            byteTables[i][0] = (byte)(resourceBytes[n2++] & 0xF);
            byteTables[i][1] = resourceBytes[n2++];
            byteTables[i][2] = resourceBytes[n2++];
            n2 += 23;
            try {
                final int len = ((resourceBytes[n2] & 0xFF) << 8 | ((resourceBytes[n2 + 1] & 0xFF) + 2));
                labels[n] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, n2, len)));
                n2 += len;
                final int len2 = ((resourceBytes[n2] & 0xFF) << 8 | ((resourceBytes[n2 + 1] & 0xFF) + 2));
                altStrings[n] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, n2, len2)));
            }
            catch (Throwable ex2) {}
            ++n;
        }
        openResourceStream();
    }
    
    /**
     * Always returns 12 shorts, so data must be even in length and no longer than 24 bytes. The
     * low byte is added as a signed value.
     */
    private static short[] toShortArray(final byte[] data) {
        final short[] values = new short[12];
        for (int i = 0; i < data.length; i += 2) {
            values[i >> 1] = (short)((data[i] << 8) + data[i + 1]);
        }
        return values;
    }
    
    /**
     * Reads two 24-byte runs, each becoming 12 shorts, from the records at indexA and indexB. The
     * runs start one byte past the record start, inside the 48 bytes that loadStrings skips.
     */
    private static void loadVertexTables() {
        gearTablesA = new short[2][12];
        gearTablesB = new short[2][12];
        try {
            releaseStream();
            loadBlock(65410, 12876);
            closeStream();
            // The byte buffers are reused for the indexB record because toShortArray returns a new
            // array each time. The gearTablesA rows are therefore not overwritten.
            byte[] first = new byte[24];
            System.arraycopy(resourceBytes, GameCanvas.indexA + 1, first, 0, 24);
            byte[] second = new byte[24];
            System.arraycopy(resourceBytes, GameCanvas.indexA + 1 + 24, second, 0, 24);
            GameCanvas.gearTablesA[0] = toShortArray(first);
            GameCanvas.gearTablesA[1] = toShortArray(second);
            System.arraycopy(resourceBytes, GameCanvas.indexB + 1, first, 0, 24);
            System.arraycopy(resourceBytes, GameCanvas.indexB + 1 + 24, second, 0, 24);
            GameCanvas.gearTablesB[0] = toShortArray(first);
            GameCanvas.gearTablesB[1] = toShortArray(second);
            openResourceStream();
        }
        catch (Exception ex) {}
    }
    
    /**
     * The record at indexA holds 11 two-byte offsets at byte 52 (1+48+3). Each offset points into
     * the block loaded second, where one lead byte is skipped before a length-prefixed UTF label.
     */
    private static void loadButtonLabels() {
        final byte[] idBytes = new byte[22];
        GameCanvas.buttonLabels = new String[11];
        try {
            releaseStream();
            loadBlock(65410, 12876);
            // The offsets are copied out before the next load because that load reads into
            // resourceBytes.
            System.arraycopy(resourceBytes, GameCanvas.indexA + 1 + 48 + 3, idBytes, 0, 22);
            closeStream();
            openResourceStream();
            releaseStream();
            loadBlock(30768, 13544);
            closeStream();
            int i = 11;
            // This fills the labels from index 10 down to 0. If the read fails partway, the higher
            // entries are set and the lower ones stay null.
            while (i-- > 0) {
                int off = ((idBytes[i << 1] & 0xFF) << 8 | (idBytes[(i << 1) + 1] & 0xFF));
                ++off;
                final int len = ((resourceBytes[off] & 0xFF) << 8 | ((resourceBytes[off + 1] & 0xFF) + 2));
                GameCanvas.buttonLabels[i] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, off, len)));
            }
            openResourceStream();
        }
        catch (Exception ex) {}
    }
    
    private static void resetView(final int startX, final int startY, final int startZ, final boolean flag) {
        GameCanvas.player = null;
        GameCanvas.posX = startX;
        GameCanvas.posY = startY;
        GameCanvas.posZ = startZ;
        GameCanvas.playerX = 0;
        GameCanvas.playerY = 0;
        GameCanvas.cursorIndex2 = 0;
        // The zone code is computed with the narrower limits (flag false) from the new start
        // position.
        GameCanvas.fallbackResult = classifyPoint(GameCanvas.posX, GameCanvas.posY, GameCanvas.posZ, false);
        GameCanvas.backupObject = null;
        GameCanvas.backupTarget = null;
    }
    
    public static final void focusBody(final Sprite body) {
        // This acts only when no player is held, when body already is the player, or when the held
        // player's bit 0 is clear.
        if (GameCanvas.player == null || GameCanvas.player == body || (GameCanvas.player.flags & 0x1) == 0x0) {
            GameCanvas.playerX = body.posX;
            GameCanvas.playerY = body.posY;
            GameCanvas.cursorIndex2 = body.posZ;
            int angle;
            // Any nonzero length clears the held player, so the player is kept only when all three
            // components are zero.
            if ((angle = Sprite.lengthOf(GameCanvas.playerX, GameCanvas.playerY, GameCanvas.cursorIndex2)) != 0) {
                GameCanvas.player = null;
            }
            GameCanvas.backupObject = body;
            GameCanvas.backupTarget = body;
            setActiveBody(body);
            // tileIndices must already be allocated, or this store throws.
            GameCanvas.tileIndices[0] = 0;
            if (angle < 349) {
                return;
            }
            if (body.side == 0) {
                if (body.depth < 4480) {
                    return;
                }
            }
            else if (body.depth > -4480) {
                return;
            }
        }
    }
    
    /**
     * Acts only if target has bit 0 set and energy has bits 4 and 5 (0x30) clear.
     */
    public static final void steerTowards(final Sprite target) {
        if ((target.flags & 0x1) != 0x0 && (GameCanvas.energy & 0x30) == 0x0) {
            int length;
            // Below 465 the target is attached directly and the offset is zeroed. Otherwise length
            // is at least 465, so dividing by it below cannot divide by zero.
            if ((length = Sprite.lengthOf(GameCanvas.playerX, GameCanvas.playerY, GameCanvas.cursorIndex2)) < 465) {
                GameCanvas.player = target;
                GameCanvas.playerX = (GameCanvas.playerY = (GameCanvas.cursorIndex2 = 0));
            }
            else {
                int scale = 32;
                int ratio = 192;
                // From length 512 upward, the angle bias is 32 and the radius is 192/256 (three
                // quarters) of length. Below 512 both ramp. For length 480 the difference is 32:
                // scale becomes 32 - (-11) = 43, and ratio becomes 192 - 43 = 149, so radius is
                // 480*149>>8 = 279.
                if (length < 512) {
                    scale -= (512 - length) * -22310 >> 16;
                    ratio -= (512 - length) * 348 >> 8;
                }
                int angle = scale + Sprite.arcTan((GameCanvas.cursorIndex2 << 8) / length);
                int radius;
                // The new z is radius*cos(angle), all in 8.8 fixed point.
                GameCanvas.cursorIndex2 = Sprite.cos(angle) * (radius = length * ratio >> 8) >> 8;
                final int norm;
                // x and y are scaled by one factor to fill the rest of radius, so the 3D offset
                // keeps length radius and x:y keeps its direction.
                GameCanvas.playerX = (norm = (Sprite.sqrt(radius * radius - GameCanvas.cursorIndex2 * GameCanvas.cursorIndex2) << 8) / length) * GameCanvas.playerX >> 8;
                GameCanvas.playerY = norm * GameCanvas.playerY >> 8;
            }
            GameCanvas.backupObject = target;
            setActiveBody(target);
        }
    }
    
    // Returns a zone code for a point relative to the field bounds.
    private static final int classifyPoint(final int x, final int y, final int z, final boolean flag) {
        // The y limits are checked first, so a point beyond them returns 1 or 2 whatever x is.
        if (y > 8704) {
            return 2;
        }
        if (y < -8704) {
            return 1;
        }
        int absX;
        int side;
        // x of exactly +13466 or -13466 counts as outside. Anything strictly between them returns
        // 0.
        if (x >= 13466) {
            absX = x;
            side = 0;
        }
        else {
            if (x > -13466) {
                return 0;
            }
            absX = -x;
            side = 1;
        }
        int limitZ;
        int limitY;
        // With flag set, the mouth region is larger in both z and y.
        if (flag) {
            limitZ = 881;
            limitY = 1349;
        }
        else {
            limitZ = 625;
            limitY = 1093;
        }
        if (z < limitZ && absX < 14040 && y > -limitY && y < limitY) {
            if (side != 0) {
                return 4;
            }
            return 8;
        }
        else {
            if (y > 0) {
                if (side != 0) {
                    return 80;
                }
                return 96;
            }
            else {
                if (side != 0) {
                    return 144;
                }
                return 160;
            }
        }
    }
    
    static {
        final int[][] sizes = {{8467, 1731}, {10198, 2529}, {10198, 2529}, {10198, 2529}, {10198, 2529}, {12727, 1465}, {15046, 1762}, {16808, 1465}, {18273, 1265}, {7266, 1201}, {19538, 1663}, {21201, 1597}, {21201, 1597}, {21201, 1597}, {21201, 1597}};
        final int[] frameIds = {114, 87, 86, 89, 90, 45, 46, 54, 53, 47, 44, 48, 49};
        final String[] languageNames = {"English", "Fran\u00e7ais", "Deutsch", "Espa\u00f1ol", "Italiano", "Portugu\u00eas"};
        // Cursor, bank and highlight fields start at -1 to mean unset. loadStrings must not run
        // until cursorRow or cursorColumn is set.
        clipHeight = 128;
        difficulty = -1;
        highlightB = -1;
        currentScreen = -1;
        highlightD = -1;
        bankA = -1;
        bankB = -1;
        cursorColumn = -1;
        cursorRow = -1;
        initialized = false;
        // scaleBase is the integer square root of 3502500, which is 1871 if truncated. cornerAngle
        // is the arctangent of scaleBase/2342 in 8.8 fixed point, so the point (scaleBase, 2342)
        // lies at radius about 2997.
        cornerAngle = Sprite.arcTan(((scaleBase = Sprite.sqrt(3502500)) << 8) / 2342);
        // These are 2342-radius points at one third and two thirds of cornerAngle. They are used
        // below as offsets from x = 10624 to trace a curve.
        offsetFixedA = Sprite.sin(2 * GameCanvas.cornerAngle / 3) * 2342 >> 8;
        offsetFixedB = Sprite.cos(2 * GameCanvas.cornerAngle / 3) * 2342 >> 8;
        offsetFixedC = Sprite.sin(GameCanvas.cornerAngle / 3) * 2342 >> 8;
        offsetFixedD = Sprite.cos(GameCanvas.cornerAngle / 3) * 2342 >> 8;
        // The values are (x, y) pairs. The ones computed from the offsets above form a curve
        // mirrored in y between 9216, ±scaleBase and 8282, 0.
        pointOffsets = new int[] { 13440, 8704, 0, 8704, 0, -8704, 13440, -8704, 13440, 5161, 9216, 5161, 9216, -5161, 13440, -5161, 13440, 2345, 12032, 2345, 12032, -2345, 13440, -2345, 0, 0, 10624, 0, 13184, 8704, 13259, 8523, 13440, 8448, 13184, -8704, 13218, -8576, 13312, -8482, 13440, -8448, 9216, GameCanvas.scaleBase, 10624 - GameCanvas.offsetFixedA, GameCanvas.offsetFixedB, 10624 - GameCanvas.offsetFixedC, GameCanvas.offsetFixedD, 8282, 0, 10624 - GameCanvas.offsetFixedC, -GameCanvas.offsetFixedD, 10624 - GameCanvas.offsetFixedA, -GameCanvas.offsetFixedB, 9216, -GameCanvas.scaleBase };
        codeBytesA = new byte[] { 0, 32, 35, 3, 64, 1, 66, 4, 5, 6, -121, 8, 9, 10, -117, 14, 15, -112, 17, 18, 19, -108, 21, 22, 23, 24, 25, 26, -101 };
        codeBytesB = new byte[] { 12, 13, 45 };
        final int[] sums = { 5146428, 6794573 };
    }
}
