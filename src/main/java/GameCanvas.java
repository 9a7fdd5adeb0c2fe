import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable
{
    private static short[][] teamFlags;
    private static String[] teamNames;
    private static String[] altStrings;
    private static byte[][] teamRatings;
    private static int[] teamIdsAndOffsets;
    private static byte[] kitClashCodes;
    private static int ballImageWidth = 3;
    private static int ballImageHeight = 3;
    public static int ballX;
    public static int ballY;
    public static int ballZ;
    private static int ballCell;
    public static int nextBallX;
    public static int nextBallY;
    public static int nextBallZ;
    private static int[] ballTrajectory;
    public static int ballVelocityX;
    public static int ballVelocityY;
    public static int ballVelocityZ;
    public static Sprite ballOwner;
    private static int ballZoneFlags;
    private static boolean ballBounced;
    private static short[][] ballFrames;
    public static byte[][][][] ballCarryOffsets;
    private static int ballFrameIndex;
    private static int frameCounter;
    private static int frameLimit;
    private static int[] scoreboard = new int[6];
    /**
     * Each row steps by 32 and each row starts 64 below the previous one.
     */
    private static final int[][] angleOffsets = {{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}};
    
    public static final int[][] skillSettings = {{5120, 1536, 2304, 2560, 154, -5120, 136, 2048, 11, 4, 6, 55, -1, 2, 81, 109, 1024, 230, 190}, {5120, 1280, 2048, 2304, 163, -3840, 154, 1792, 8, 2, 4, 33, 20, 1, 81, 109, 1280, 260, 230}, {6400, 1024, 1792, 2048, 181, -2560, 172, 1536, 5, 1, 2, 22, 10, 1, 95, 136, 1536, 300, 256}};
    private static final int[][] skillSpeeds = {{227}, {200}, {181}};
    private static int[][] panPoints = new int[2][2];
    private static final int scaleFactor = Sprite.cosine(12);
    
    /**
     * The eight (dx, dy) neighbours of a cell, leaving out the centre.
     */
    private static final int[] neighborOffsets = {-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    private static final int[] runCellOffsets = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    private static final int[] laneRunCellOffsets = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    public static final int[] supportCellOffsets = {2, 1, 0, 1, -2, 1};
    public static final int[] offsideLines = new int[4];
    public static final int[] offsideColumns = new int[2];

    private static int firstPassImageCount;
    private static int nextOffset;
    private static int lastNeutralImage;
    private static int firstTeamImage;
    private static byte[] teamImageIds;
    private static short[] neutralPalette;
    public static boolean paused;
    private static boolean running = true;
    private static boolean clockRunning;
    private static int matchClock;
    private static int periodEndTicks;
    private static int clockScale;
    public static int matchPeriod;
    public static boolean viewMirrored;
    private static String goalScorerText;
    private static int matchStateFlags;
    public static int projectedX;
    public static int projectedY;
    private static int[] hudLayout;
    private static int cameraX;
    private static int cameraY;
    private static int cameraSpeedX;
    private static int cameraSpeedY;
    private static int centerScreenX;
    private static int centerScreenY;
    private static boolean cameraLocked;
    private static int cameraLockX;
    private static int cameraLockY;
    private static Sprite cameraSprite;
    private static int[] cameraGoal;
    private static int cameraSpriteSpeed;
    private static int cameraGoalSpeed;
    private static int cameraLeadSide;
    private static int kickOffSides;
    public static int hitPoints;
    public static int kickingSide;
    private static int defendingSide;
    public static Sprite[] sprites;
    public static Sprite lastKicker;
    public static Sprite lastToucher;
    public static Sprite controlledPlayer;
    public static int targetSwitchDelay;
    public static int skillLevel;
    public static int[][] sideSettings = new int[2][];
    public static int[] currentSkillSpeed;
    private static int[][] pathsCache = new int[2][];
    public static Sprite rootBody;
    private static int wallCount;
    private static int shootoutRound;
    public static short[][] animHeaders;
    public static byte[][] animFrameCells;
    public static byte[][][] spriteImageSizes;
    public static short[][][] spriteImages;
    private static int[][] drawQueue;
    private static int drawQueueLength;
    private static final short[][] pitchObjects = {{2, -13440, -8704, 0, 36, 6, 13}, {2, -13440, 8704, 0, 36, 6, 13}, {2, 13440, 8704, 0, 36, 6, 13}, {2, 13440, -8704, 0, 36, 6, 13}, {0, -13440, 1093, 0, 40, 25, 28}, {0, -13440, -1093, 0, 40, 25, 28}, {0, 13440, 1093, 0, 36, 25, 28}, {0, 13440, -1093, 0, 36, 25, 28}, {1, -13440, 1093, 625, 24, 40, 37}, {1, 13440, 1093, 625, 20, 40, 37}};
    public static boolean showControlledPlayer;
    public static boolean showPassTarget;
    private static short[] cornerFlagImage;
    private static short[] shortBufferB;
    private static short[] shortBufferC;
    private static short[] penaltyMarkImage;
    private static short[] shootoutPanelImage;
    private static short[] suddenDeathPanelImage;
    public static short[] arrowImage;
    private static int renderFlags;
    private static boolean redrawClock;
    private static boolean redrawScore;
    private static boolean redrawPlayerName;
    public static boolean redrawPowerBar;
    private static boolean redrawPeriodLabel;
    private static boolean redrawCornerIcon;
    private static boolean timeUpShown;
    public static int[][] interceptInfo;
    public static Sprite[] interceptors;
    public static byte[][] rankedPlayers;
    public static short[] cellValues;
    public static byte[] cellOccupancy;
    public static int cellCenterX;
    public static int cellCenterY;
    private static int markingSide;
    private static int markZoneMinX;
    private static int markZoneMaxX;
    private static int markZoneMaxY;
    private static int markZoneMinY;
    private static boolean markZoneFixed;
    public static Sprite humanPassTarget;
    public static Sprite aiPassTarget;
    private static int passTargetTimer;
    public static Sprite[] supportRunners;
    public static Sprite attackLeader;
    public static int[] runnerCells;
    public static Sprite[] crossTargets;
    public static int[][] teamLines;
    public static int previousState;
    public static int matchState;
    private static int requestedState;
    private static int stateCountdown;
    public static int panStep;
    private static int restartX;
    private static int restartY;
    public static int stoppageFlags;
    private static Sprite offsidePlayer;
    private static Sprite foulingPlayer;
    private static int foulX;
    private static int foulY;
    private static final int[] teamGroupChoices = {0, 112, 1, 86, 2, 87, 3, 89, 4, 90, 5, 92};
    private static final int[] columnLabelIds = {102, 103, 97, 101, 100, 98, 99};
    private static final int[][] directionTable = {{0, -9, 0, -1}, {9, -3, 6, 0}, {5, 8, 7, 3}, {-5, 8, -7, 3}, {-9, -3, -6, 0}};
    private static final int[] rowColors = {11184810, 13421772, 16777215, 13421772, 11184810, 7829367};
    private static final int[] selectedRowColors = {10031377, 13369361, 15597568, 13369361, 10031377, 6684672};
    private static final int[] creditHeadingIds = {159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173};
    private static int[][] menuTables = {{84, 0, 6, 107, 0, 7, 12, 0, 48, 124, 0, 11, 78, 0, 12, 72, 0, 47, 63, 0, 16}, {68, 1, 0, 59, 1, 1, 67, 1, 10}, {68, 1, 0, 59, 1, 1, 141, 1, 2, 159, 0, 0, 62, 0, 42}, {51, 0, 9, 93, 0, 8, 146, 0, 10}, {69, 0, 13, 36, 0, 32, 83, 0, 14, 0, 0, 15}, {-1, 1, 6}, {133, 0, -1, 141, 1, 2, 78, 0, 12, 105, 0, -1, 65, 0, -1}, {-1, -1, -1, 105, 0, 34, 65, 0, 16}, {129, 0, 6, 105, 0, 5}, {129, 0, 6, 154, 0, 29, 105, 0, 5}, {120, 0, 11, 158, 0, 43}, {120, 0, 45, 158, 0, 5}, {120, 0, 5, 158, 0, 46}, {117, 0, 17, 104, 0, -1}, {113, 0, 21, 9, 0, 22}, {68, 1, 0, 59, 1, 1, 153, 1, 11}, {54, 0, 7, 53, 0, 8}, {45, 0, 6, 46, 0, 5}, {119, 0, 39, 96, 0, 25, 105, 0, 5}};
    public static final int[][] optionTables = {{2, 3, 5, 10}, {1, 61, 121, 77}, {2, 123, 122}, {1, 160, 161, 162, 165, 163, 164}, {1, 35, 32, 33, 37}, {1, 40, 38, 39, 41}, {1, 84, 107, 93, 51, 146}, {1, 85, 108, 94, 52, 149}, {1, 126, 80}, {1, 82, 81}, {1, 158, 120}, {1, 131, 2}, {1, 123, 122}};
    private static final int[] aboutEntries = {-1, 0, 157, 0, 19, 1, 20, 2, 21, 3, 0, 4, 1, 5, 2, 6, 3, 7, 4, 8, 5, 9, 6, 10, 7, 11, 8, 12, 9, 13, 10, 14, 11, 15, 12, 16, 13, 17, 14, 18, 15, 19, 16, 20, 17, 21, 18, 22};
    /**
     * aboutEntries holds (key, value) pairs, so this is 48 >> 1 = 24 entries.
     */
    private static final int aboutEntryCount = aboutEntries.length >> 1;
    private static final String[] languageLabels = {"Language", "Langue", "Sprache", "Idioma", "Lingua", "Idioma"};
    public static int keysDown;
    public static int recentDirection;
    private static int notHeldKeys;
    public static int pressedKeys;
    public static int releasedKeys;
    private static int lastKeyCandidate;
    public static int holdKey;
    private static int framesSincePress;
    public static int directionTimer;
    public static int doubleTapKeys;
    private static MIDlet midlet;
    private static Graphics graphics;
    private static DirectGraphics directGraphics;
    public static int frameCount;
    private static int framesPerSecond;
    private static long lastFrameTime;
    private static String[] gameTexts;
    private static String[] matchTexts;
    private static String[] creditNames;
    private static String[] aboutTexts;
    private static short[] logoImage;
    private static short[] titleImage;
    private static short[] shortDataC;
    private static short[] groupIcons;
    private static short[] trophyImage;
    private static short[] cupImages;
    private static short[] shortDataG;
    private static Font[] fonts;
    private static int paintMode;
    private static int fontIndex;
    private static int menuRowHeight;
    private static int clipTop;
    private static int clipHeight;
    private static InputStream resourceStream;
    private static int resourceOffset;
    public static byte[] resourceBytes;
    private static RecordStore recordStore;
    private static byte languageChosen;
    private static short trophiesWon;
    private static byte savedCompetitions;
    private static int cupRecordSize;
    private static int leagueRecordSize;
    private static int seasonRecordSize;
    private static int[] groupOffsets;
    private static int competitionId;
    private static String languageName;
    private static boolean moreGamesEnabled;
    private static String moreGamesUrl;
    private static byte languageIndex;
    private static int roundIndex;
    private static int lastRound;
    private static int savedSkill;
    private static int savedCompetitionId;
    private static int savedCompetitionTextId;
    private static int[] entryTable;
    private static int entryCount;
    private static short[] teamStats;
    private static byte[] standings;
    private static byte[] fixturePairs;
    private static int fixtureCount;
    private static boolean wasPressed;
    private static short[] teamIcons;
    private static int trophyWidth;
    private static int trophyHeight;
    private static boolean groupStage;
    private static boolean playerEliminated;
    private static int bracketDepth;
    private static int[] otherDivisionIds;
    private static boolean inFirstDivision;
    private static boolean divisionChanged;
    private static int menuCount;
    private static int[] menuEntries;
    private static int selectedItem;
    private static int menuTopY;
    public static int messageTimer;
    private static String messageText;
    private static int messageKind;
    private static int previousScreen;
    private static int currentScreen;
    private static int nextScreen;
    private static int kitSelection;
    private static int pauseTitleId;
    private static int groupTeamCount;
    private static int teamsBeforeGroup;
    private static int teamOneIndex;
    private static int teamTwoIndex;
    private static int teamOneGroup;
    private static int teamTwoGroup;
    private static int teamOneOffset;
    private static int teamTwoOffset;
    private static int accentColor;
    private static int panelIndex;
    private static int creditsPage;
    private static int firstGroupChoice;
    private static int rangeLow;
    private static int rangeHigh;
    private static int gameMode;
    private static int softKeyChoice;
    private static int delayFrames;
    private static int titleTextId;
    private static int bandHeight;
    private static int gridRowCount;
    private static int[] currentOptionTable;
    private static int pageTextId;
    private static int pageTextY;
    private static int nextPeriodTextId;
    private static int breakTitleId;
    private static int rightSoftKeyText;
    private static int leftSoftKeyText;
    private static boolean teamOneChosen;
    private static short[] teamOneIcon;
    private static short[] teamTwoIcon;
    private static String[] matchTeamNames;
    private static short[][] teamOneKits;
    private static short[][] teamTwoKits;
    private static short[][] teamOneKitImages;
    private static short[][] teamTwoKitImages;
    private static short[] teamOneColors;
    private static short[] teamTwoColors;
    private static String[] playerNames;
    private static boolean initialized;
    private static final int scaleBase;
    private static final int cornerAngle;
    private static final int offsetFixedA;
    private static final int offsetFixedB;
    private static final int offsetFixedC;
    private static final int offsetFixedD;
    private static final int[] pointOffsets;
    private static final byte[] pitchLineCodes;
    private static final byte[] pitchSpotCodes;
    private static short[] projectedPoints;
    private static int borderSize;
    
    
    /**
     * Loads two raw blocks from the resource stream: a table of nine section offsets, then a
     * 2880-entry short table. Both reads go through resourceBytes, so each block must be decoded
     * before the next loadBlock call.
     */
    private static final void loadTables() {
        openResourceStream();
        loadBlock(24990, 5778);
        closeStream();
        int pos = 0;
        groupOffsets = new int[9];
        // Each offset is two bytes, high byte first, and Java evaluates the pos++ operands left to
        // right. The high byte is not masked, so a first byte of 0x80 or more gives a negative
        // offset.
        for (int i = 0; i < 9; ++i) {
            groupOffsets[i] = (resourceBytes[pos++] << 8 | resourceBytes[pos++] & 0xFF);
        }
        
        openResourceStream();
        loadBlock(25008, 5760);
        // The 5760 bytes loaded just above hold exactly 2880 big-endian shorts (two bytes each).
        // Both bytes are masked here, so every value is rebuilt from its raw bits.
        groupIcons = new short[2880];
        for (int i = 0; i != 2880; ++i) {
            final int k = i << 1;
            groupIcons[i] = (short)(((resourceBytes[k] & 0xFF) << 8) + (resourceBytes[k + 1] & 0xFF));
        }
        // The stream is reopened only after decoding, so later reads start from a fresh stream.
        releaseStream();
    }
    
    /**
     * Returns "" if the UTF read fails for any reason, because the catch swallows the error and
     * text keeps its initial value.
     */
    private static String readTeamName(int segment) {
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
     * Builds the per-entry tables for one team group section. Either teamTwoGroup or teamOneGroup
     * must already hold a section index from 0 to 8. Both start at -1 in the static block, and -1
     * would index groupOffsets[-1].
     */
    private static void loadGroupTeams() {
        openResourceStream();
        loadBlock(24299, 691);
        // The header block is copied out because the second loadBlock below reads into
        // resourceBytes. The offsets for each entry are then read from this copy, not from the new
        // data.
        final byte[] header = new byte[691];
        System.arraycopy(resourceBytes, 0, header, 0, 691);
        closeStream();
        // teamsBeforeGroup adds up the signed entry-count byte of every earlier section. For
        // example, with sections of 5 and 7 entries and groupIndex 2, it becomes 12.
        final int groupIndex = teamOneChosen ? teamTwoGroup : teamOneGroup;
        teamsBeforeGroup = 0;
        for (int i = 0; i < groupIndex; ++i) {
            teamsBeforeGroup += resourceBytes[groupOffsets[i]];
        }
        teamNames = new String[groupTeamCount = resourceBytes[groupOffsets[groupIndex]]];
        altStrings = new String[groupTeamCount];
        // teamIdsAndOffsets stores two ints per entry: the first byte of the record at even slots
        // and the record's offset at odd slots.
        teamIdsAndOffsets = new int[groupTeamCount << 1];
        int pos = groupOffsets[groupIndex] + 1;
        int n = 0;
        teamRatings = new byte[groupTeamCount][];
        openResourceStream();
        loadBlock(65410, 12876);
        closeStream();
        // Each record in the second block has this layout: 1 count byte, 48 skipped bytes, 3
        // attribute bytes (the first keeps only its low nibble), 23 skipped bytes, then two
        // length-prefixed UTF strings. The 75-byte lead matches the header that readTeamName skips.
        for (int i = 0; i < groupTeamCount; ++i) {
            final int off = (header[pos++] & 0xFF) << 8 | (header[pos++] & 0xFF);
            teamIdsAndOffsets[(i << 1) + 1] = off;
            int n2 = off;
            teamIdsAndOffsets[i << 1] = (resourceBytes[n2++] & 0xFF);
            n2 += 48;
            teamRatings[i] = new byte[3];
            teamRatings[i][0] = (byte)(resourceBytes[n2++] & 0xF);
            teamRatings[i][1] = resourceBytes[n2++];
            teamRatings[i][2] = resourceBytes[n2++];
            n2 += 23;
            try {
                final int len = ((resourceBytes[n2] & 0xFF) << 8 | ((resourceBytes[n2 + 1] & 0xFF) + 2));
                teamNames[n] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, n2, len)));
                n2 += len;
                final int len2 = ((resourceBytes[n2] & 0xFF) << 8 | ((resourceBytes[n2 + 1] & 0xFF) + 2));
                altStrings[n] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, n2, len2)));
            }
            catch (Throwable ex2) {}
            ++n;
        }
        releaseStream();
    }
    
    /**
     * Always returns 12 shorts, so data must be even in length and no longer than 24 bytes.
     */
    private static short[] toShortArray(final byte[] data) {
        final short[] values = new short[12];
        for (int i = 0; i < data.length; i += 2) {
            values[i >> 1] = (short)((data[i] << 8) + (data[i + 1] & 0xFF));
        }
        return values;
    }
    
    /**
     * Reads two 24-byte runs, each becoming 12 shorts, from the records at teamOneOffset and
     * teamTwoOffset. The runs start one byte past the record start, inside the 48 bytes that
     * loadGroupTeams skips.
     */
    private static void loadKitColors() {
        teamOneKits = new short[2][12];
        teamTwoKits = new short[2][12];
        try {
            openResourceStream();
            loadBlock(65410, 12876);
            closeStream();
            // The byte buffers are reused for the teamTwoOffset record because toShortArray returns
            // a new array each time. The teamOneKits rows are therefore not overwritten.
            byte[] first = new byte[24];
            System.arraycopy(resourceBytes, GameCanvas.teamOneOffset + 1, first, 0, 24);
            byte[] second = new byte[24];
            System.arraycopy(resourceBytes, GameCanvas.teamOneOffset + 1 + 24, second, 0, 24);
            GameCanvas.teamOneKits[0] = toShortArray(first);
            GameCanvas.teamOneKits[1] = toShortArray(second);
            System.arraycopy(resourceBytes, GameCanvas.teamTwoOffset + 1, first, 0, 24);
            System.arraycopy(resourceBytes, GameCanvas.teamTwoOffset + 1 + 24, second, 0, 24);
            GameCanvas.teamTwoKits[0] = toShortArray(first);
            GameCanvas.teamTwoKits[1] = toShortArray(second);
            releaseStream();
        }
        catch (Exception ex) {}
    }
    
    /**
     * The record at teamOneOffset holds 11 two-byte offsets at byte 52 (1+48+3). Each offset points
     * into the block loaded second, where one lead byte is skipped before a length-prefixed UTF
     * label.
     */
    private static void loadPlayerNames() {
        final byte[] idBytes = new byte[22];
        GameCanvas.playerNames = new String[11];
        try {
            openResourceStream();
            loadBlock(65410, 12876);
            // The offsets are copied out before the next load because that load reads into
            // resourceBytes.
            System.arraycopy(resourceBytes, GameCanvas.teamOneOffset + 1 + 48 + 3, idBytes, 0, 22);
            closeStream();
            releaseStream();
            openResourceStream();
            loadBlock(30768, 13544);
            closeStream();
            int i = 11;
            // This fills the labels from index 10 down to 0. If the read fails partway, the higher
            // entries are set and the lower ones stay null.
            while (i-- > 0) {
                int off = ((idBytes[i << 1] & 0xFF) << 8 | (idBytes[(i << 1) + 1] & 0xFF));
                ++off;
                final int len = ((resourceBytes[off] & 0xFF) << 8 | ((resourceBytes[off + 1] & 0xFF) + 2));
                GameCanvas.playerNames[i] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(resourceBytes, off, len)));
            }
            releaseStream();
        }
        catch (Exception ex) {}
    }
    
    private static void placeBall(final int startX, final int startY, final int startZ, final boolean flag) {
        GameCanvas.ballOwner = null;
        GameCanvas.ballX = startX;
        GameCanvas.ballY = startY;
        GameCanvas.ballZ = startZ;
        GameCanvas.ballVelocityX = 0;
        GameCanvas.ballVelocityY = 0;
        GameCanvas.ballVelocityZ = 0;
        // The zone code is computed with the narrower limits (flag false) from the new start
        // position.
        GameCanvas.ballZoneFlags = classifyPoint(GameCanvas.ballX, GameCanvas.ballY, GameCanvas.ballZ, false);
        GameCanvas.lastToucher = null;
        GameCanvas.lastKicker = null;
    }
    
    public static final void kickBall(final Sprite body) {
        // This acts only when no player is held, when body already is the player, or when the held
        // player's bit 0 is clear.
        if (GameCanvas.ballOwner == null || GameCanvas.ballOwner == body || (GameCanvas.ballOwner.flags & 0x1) == 0x0) {
            GameCanvas.ballVelocityX = body.launchX;
            GameCanvas.ballVelocityY = body.launchY;
            GameCanvas.ballVelocityZ = body.launchZ;
            int angle;
            // Any nonzero length clears the held player, so the player is kept only when all three
            // components are zero.
            if ((angle = Sprite.approxMag3(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY, GameCanvas.ballVelocityZ)) != 0) {
                GameCanvas.ballOwner = null;
            }
            GameCanvas.lastToucher = body;
            GameCanvas.lastKicker = body;
            recordOffsideAtKick(body);
            // ballTrajectory must already be allocated, or this store throws.
            GameCanvas.ballTrajectory[0] = 0;
            if (angle < 349) {
                return;
            }
            if (body.side == 0) {
                if (body.posX < 4480) {
                    return;
                }
            }
            else if (body.posX > -4480) {
                return;
            }
        }
    }
    
    /**
     * Acts only if target has bit 0 set and stoppageFlags has bits 4 and 5 (0x30) clear.
     */
    public static final void parryBall(final Sprite target) {
        if ((target.flags & 0x1) != 0x0 && (GameCanvas.stoppageFlags & 0x30) == 0x0) {
            int length;
            // Below 465 the target is attached directly and the offset is zeroed. Otherwise length
            // is at least 465, so dividing by it below cannot divide by zero.
            if ((length = Sprite.approxMag3(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY, GameCanvas.ballVelocityZ)) < 465) {
                GameCanvas.ballOwner = target;
                GameCanvas.ballVelocityX = (GameCanvas.ballVelocityY = (GameCanvas.ballVelocityZ = 0));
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
                int angle = scale + Sprite.inverseSine((GameCanvas.ballVelocityZ << 8) / length);
                int radius;
                // The new z is radius*cos(angle), all in 8.8 fixed point.
                GameCanvas.ballVelocityZ = Sprite.sine(angle) * (radius = length * ratio >> 8) >> 8;
                final int norm;
                // x and y are scaled by one factor to fill the rest of radius, so the 3D offset
                // keeps length radius and x:y keeps its direction.
                GameCanvas.ballVelocityX = (norm = (Sprite.sqrtInt(radius * radius - GameCanvas.ballVelocityZ * GameCanvas.ballVelocityZ) << 8) / length) * GameCanvas.ballVelocityX >> 8;
                GameCanvas.ballVelocityY = norm * GameCanvas.ballVelocityY >> 8;
            }
            GameCanvas.lastToucher = target;
            recordOffsideAtKick(target);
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
        // Cursor, bank and highlight fields start at -1 to mean unset. loadGroupTeams must not run
        // until teamTwoGroup or teamOneGroup is set.
        clipHeight = 128;
        competitionId = -1;
        previousScreen = -1;
        currentScreen = -1;
        nextScreen = -1;
        teamOneIndex = -1;
        teamTwoIndex = -1;
        teamOneGroup = -1;
        teamTwoGroup = -1;
        initialized = false;
        // scaleBase is the integer square root of 3502500, which is 1871 if truncated. cornerAngle
        // is the arctangent of scaleBase/2342 in 8.8 fixed point, so the point (scaleBase, 2342)
        // lies at radius about 2997.
        cornerAngle = Sprite.inverseSine(((scaleBase = Sprite.sqrtInt(3502500)) << 8) / 2342);
        // These are 2342-radius points at one third and two thirds of cornerAngle. They are used
        // below as offsets from x = 10624 to trace a curve.
        offsetFixedA = Sprite.cosine(2 * GameCanvas.cornerAngle / 3) * 2342 >> 8;
        offsetFixedB = Sprite.sine(2 * GameCanvas.cornerAngle / 3) * 2342 >> 8;
        offsetFixedC = Sprite.cosine(GameCanvas.cornerAngle / 3) * 2342 >> 8;
        offsetFixedD = Sprite.sine(GameCanvas.cornerAngle / 3) * 2342 >> 8;
        // The values are (x, y) pairs. The ones computed from the offsets above form a curve
        // mirrored in y between 9216, ±scaleBase and 8282, 0.
        pointOffsets = new int[] { 13440, 8704, 0, 8704, 0, -8704, 13440, -8704, 13440, 5161, 9216, 5161, 9216, -5161, 13440, -5161, 13440, 2345, 12032, 2345, 12032, -2345, 13440, -2345, 0, 0, 10624, 0, 13184, 8704, 13259, 8523, 13440, 8448, 13184, -8704, 13218, -8576, 13312, -8482, 13440, -8448, 9216, GameCanvas.scaleBase, 10624 - GameCanvas.offsetFixedA, GameCanvas.offsetFixedB, 10624 - GameCanvas.offsetFixedC, GameCanvas.offsetFixedD, 8282, 0, 10624 - GameCanvas.offsetFixedC, -GameCanvas.offsetFixedD, 10624 - GameCanvas.offsetFixedA, -GameCanvas.offsetFixedB, 9216, -GameCanvas.scaleBase };
        pitchLineCodes = new byte[] { 0, 32, 35, 3, 64, 1, 66, 4, 5, 6, -121, 8, 9, 10, -117, 14, 15, -112, 17, 18, 19, -108, 21, 22, 23, 24, 25, 26, -101 };
        pitchSpotCodes = new byte[] { 12, 13, 45 };
        final int[] sums = { 5146428, 6794573 };
    }


    // Builds the bouncing trajectory once per stamp, then samples it at the given step.
    public static final int predictBall(int s) {
        if (s < 1 || ballOwner != null) {
            nextBallX = ballX;
            nextBallY = ballY;
            nextBallZ = ballZ;
            return ballZoneFlags;
        }
        // Slot 0 of ballTrajectory holds the stamp of the cached trajectory. The trajectory is
        // rebuilt only when frameCount changes, so later calls with the same stamp just replay the
        // cached segments.
        if (ballTrajectory[0] != frameCount) {
            ballTrajectory[0] = frameCount;
            int idx = 1;
            int vx1 = ballVelocityX;
            int vy1 = ballVelocityY;
            int vz1 = ballVelocityZ;
            int px = ballX + vx1;
            int py = ballY + vy1;
            int pz;
            // The floor is z = 36. A start at or below it is clamped to the floor, and the
            // vertical speed is scaled by 135/256, about 0.53, as on a bounce.
            if ((pz = ballZ + vz1) <= 36) {
                pz = 36;
                vz1 = vz1 * 135 >> 8;
            }
            // With the point on the floor and too little upward speed to bounce, only the rolling
            // record is written: the -1 marker, position, horizontal velocity and direction.
            if (pz <= 36 && vz1 < 21) {
                ballTrajectory[idx++] = -1;
                ballTrajectory[idx++] = px;
                ballTrajectory[idx++] = py;
                ballTrajectory[idx++] = vx1;
                ballTrajectory[idx++] = vy1;
                ballTrajectory[idx] = Sprite.approxMag2(vx1, vy1);
            } else {
                int vx0;
                int vy0;
                int vz0;
                int mag;
                // The deceleration vector points along the velocity with magnitude 14, plus 21 on
                // z. For example, velocity (0,0,28) gives magnitude 28 and vz0 = 14 + 21 = 35.
                if ((mag = Sprite.approxMag3(vx1, vy1, vz1)) != 0) {
                    vx0 = vx1 * 14 / mag;
                    vy0 = vy1 * 14 / mag;
                    // A zero vz0 would divide by zero in the time formula below, so the pure
                    // vertical deceleration of 21 is used instead.
                    if ((vz0 = vz1 * 14 / mag + 21) == 0) {
                        vx0 = vy0 = 0;
                        vz0 = 21;
                    }
                } else {
                    vx0 = vy0 = 0;
                    vz0 = 21;
                }
                int disc;
                // Time to reach the floor, from the quadratic z(t) = pz + vz1*t - vz0*t^2/2,
                // solved in 8.8 fixed point. disc is kept because it is the speed on arrival at
                // the floor.
                int t = (vz1 + (disc = Sprite.sqrtInt(vz1 * vz1 + (vz0 * (pz - 36) << 1))) << 8) / vz0;
                // The last 16 slots are reserved so that the 6-slot rolling record always fits
                // after the final 10-slot bounce record.
                int last = ballTrajectory.length - 16;
                // Each bounce record is 10 ints: duration, start position, start velocity and
                // deceleration. The sampling loop below walks the records in strides of 10.
                while (idx < last) {
                    ballTrajectory[idx++] = t;
                    ballTrajectory[idx++] = px;
                    ballTrajectory[idx++] = py;
                    ballTrajectory[idx++] = pz;
                    ballTrajectory[idx++] = vx1;
                    ballTrajectory[idx++] = vy1;
                    ballTrajectory[idx++] = vz1;
                    ballTrajectory[idx++] = vx0;
                    ballTrajectory[idx++] = vy0;
                    ballTrajectory[idx++] = vz0;
                    // t is in 8.8 fixed point, so t*t >> 8 keeps the same scale. The >> 9 on the
                    // deceleration term supplies the half in a*t^2/2.
                    int t2 = t * t >> 8;
                    px = px + (vx1 * t >> 8) - (vx0 * t2 >> 9);
                    py = py + (vy1 * t >> 8) - (vy0 * t2 >> 9);
                    vx1 -= vx0 * t >> 8;
                    vy1 -= vy0 * t >> 8;
                    // The first arc starts above the floor, so its rebound speed comes from the
                    // impact speed disc. Later arcs start on the floor and are symmetric, so both
                    // speed and duration shrink by 135/256. For example, with vz0 = 21 and disc =
                    // 40, vz1 becomes 21 and t = 21*512/21 = 512, which is two time units.
                    if (pz > 36) {
                        pz = 36;
                        vz1 = disc * 135 >> 8;
                        t = (vz1 << 9) / vz0;
                    } else {
                        vz1 = vz1 * 135 >> 8;
                        t = t * 135 >> 8;
                    }
                    // Bouncing stops once the upward speed falls below 21; the rest of the motion
                    // is rolling.
                    if (vz1 < 21) break;
                    if ((mag = Sprite.approxMag3(vx1, vy1, vz1)) != 0) {
                        vx0 = vx1 * 14 / mag;
                        vy0 = vy1 * 14 / mag;
                        vz0 = vz1 * 14 / mag + 21;
                    } else {
                        vx0 = vy0 = 0;
                        vz0 = 21;
                    }
                }
                ballTrajectory[idx++] = -1;
                ballTrajectory[idx++] = px;
                ballTrajectory[idx++] = py;
                ballTrajectory[idx++] = vx1;
                ballTrajectory[idx++] = vy1;
                ballTrajectory[idx] = Sprite.approxMag2(vx1, vy1);
            }
        }
        // Steps are 1-based, so step s becomes time (s-1) in 8.8 fixed point. Step 1 is time 0.
        s = s - 1 << 8;
        int i = 1;
        while (ballTrajectory[i] != -1) {
            // Walk the records, subtracting each arc's duration until the arc that contains time s
            // is found. Then evaluate that arc's quadratic at the local time.
            if (s <= ballTrajectory[i]) {
                nextBallX = ballTrajectory[++i];
                nextBallY = ballTrajectory[++i];
                nextBallZ = ballTrajectory[++i];
                int dx0 = ballTrajectory[++i];
                int dy0 = ballTrajectory[++i];
                int dz0 = ballTrajectory[++i];
                int dx1 = ballTrajectory[++i];
                int dy1 = ballTrajectory[++i];
                int dz1 = ballTrajectory[++i];
                int tt = s * s >> 8;
                nextBallX = nextBallX + (dx0 * s >> 8) - (dx1 * tt >> 9);
                nextBallY = nextBallY + (dy0 * s >> 8) - (dy1 * tt >> 9);
                nextBallZ = nextBallZ + (dz0 * s >> 8) - (dz1 * tt >> 9);
                return classifyPoint(nextBallX, nextBallY, nextBallZ, true);
            }
            // The loop ends at the -1 marker, which the builder always writes, so i ends on the
            // rolling record.
            s -= ballTrajectory[i];
            i += 10;
        }
        // Rolling on the ground after the last bounce.
        nextBallX = ballTrajectory[++i];
        nextBallY = ballTrajectory[++i];
        int vx = ballTrajectory[++i];
        int vy = ballTrajectory[++i];
        int total;
        // The last slot is computed by Sprite.direction. When it is non-zero it sets how long the
        // rolling lasts. leg grows at 23/256 per time unit, and motion is damped linearly by half
        // of leg/total.
        if ((total = ballTrajectory[++i]) != 0) {
            int leg;
            if ((leg = s * 23 >> 8) < total) {
                int dx = vx * s >> 8;
                int dy = vy * s >> 8;
                int half = leg >> 1;
                nextBallX += dx - dx * half / total;
                nextBallY += dy - dy * half / total;
            } else {
                nextBallX += vx * total / 46;
                nextBallY += vy * total / 46;
            }
        }
        nextBallZ = 36;
        return classifyPoint(nextBallX, nextBallY, nextBallZ, true);
    }

    /**
     * Samples step 12 first. A zero result means false, and any of bits 4 or 8 means true.
     * Otherwise the method bisects between steps 0 and 12, looking for an earlier sample with
     * those bits. The parameter s is not read.
     */
    public static final boolean ballHeadingIntoGoal(int s) {
        int r;
        if ((r = predictBall(12)) == 0) return false;
        if ((r & 12) != 0) return true;
        int lo = 0;
        int hi = 12;
        // The search keeps lo as a step whose result was 0 and hi as a step whose result was
        // non-zero. It ends when the midpoint meets lo.
        for (int mid = 6; lo < mid; mid = (lo + hi) >> 1) {
            if (((r = predictBall(mid)) & 12) != 0) return true;
            if (r != 0) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        return false;
    }

    // Bounces off the post at y = 1093 and the side netting behind it.
    private static final void collideGoalPost() {
        if (Sprite.segmentsCross(1093, -256, 1093, 625, ballY, ballZ, nextBallY, nextBallZ)) {
            if (Sprite.nearSegment(13440, 1093, ballX, ballY, nextBallX, nextBallY, 62)) {
                ballBounced = true;
                // The axis with the larger distance from the post decides which component
                // reflects. The mirror points are 2*13440 = 26880 and 2*1093 = 2186.
                if (Sprite.abs(ballX - 13440) > Sprite.abs(ballY - 1093)) {
                    nextBallX = 26880 - nextBallX;
                    // The post returns 50/256 of the speed, about 20%.
                    ballVelocityX = -(ballVelocityX * 50) >> 8;
                } else {
                    nextBallY = 2186 - nextBallY;
                    ballVelocityY = -(ballVelocityY * 50) >> 8;
                }
                lastKicker = null;
            }
            // Netting crossing: after mirroring, the position is clamped to at least 36 units on
            // the side the ball came from (1093±36). Speed is kept at 4/256.
            if (Sprite.segmentsCross(13440, 1093, 14040, 1093, ballX, ballY, nextBallX, nextBallY)) {
                ballBounced = true;
                nextBallY = 2186 - nextBallY;
                if (ballVelocityY < 0) {
                    if (nextBallY < 1129) {
                        nextBallY = 1129;
                    }
                } else if (ballVelocityY > 0 && nextBallY > 1057) {
                    nextBallY = 1057;
                }
                ballVelocityY = -(ballVelocityY << 2) >> 8;
            }
        }
    }

    // Resolves crossbar, post and back netting bounces, then classifies where the point ended.
    private static final int collideGoal(boolean homeSide) {
        // At most four passes, so a point trapped between surfaces cannot loop forever. A pass
        // repeats only while some surface reported a bounce.
        int passes = 3;
        do {
            ballBounced = false;
            if (Sprite.segmentsCross(-1093, 625, 1093, 625, ballY, ballZ, nextBallY, nextBallZ)) {
                if (Sprite.nearSegment(13440, 625, ballX, ballZ, nextBallX, nextBallZ, 62)) {
                    ballBounced = true;
                    if (Sprite.abs(ballX - 13440) > Sprite.abs(ballZ - 625)) {
                        nextBallX = 26880 - nextBallX;
                        ballVelocityX = -(ballVelocityX * 50) >> 8;
                    } else {
                        // Crossbar at z = 625, so the mirror point is 1250. The netting clamps are
                        // 625±36.
                        nextBallZ = 1250 - nextBallZ;
                        ballVelocityZ = -(ballVelocityZ * 50) >> 8;
                    }
                    lastKicker = null;
                }
                if (Sprite.segmentsCross(13440, 625, 14040, 625, ballX, ballZ, nextBallX, nextBallZ)) {
                    ballBounced = true;
                    nextBallZ = 1250 - nextBallZ;
                    if (ballVelocityZ < 0) {
                        if (nextBallZ < 661) {
                            nextBallZ = 661;
                        }
                    } else if (ballVelocityZ > 0 && nextBallZ > 589) {
                        nextBallZ = 589;
                    }
                    ballVelocityZ = -(ballVelocityZ << 2) >> 8;
                }
            }
            // The goal is symmetric in y. Negating ballY, nextBallY and ballVelocityY lets the
            // single y = +1093 routine handle the post at y = -1093, and the second negation
            // restores the signs.
            collideGoalPost();
            ballY = -ballY;
            nextBallY = -nextBallY;
            ballVelocityY = -ballVelocityY;
            collideGoalPost();
            ballY = -ballY;
            nextBallY = -nextBallY;
            ballVelocityY = -ballVelocityY;
            // The back netting at x = 14040 counts only where both the height and width segments
            // cross it. The mirror point is 2*14040 = 28080 and the clamp margin is 36.
            if (Sprite.segmentsCross(14040, -256, 14040, 625, ballX, ballZ, nextBallX, nextBallZ) && Sprite.segmentsCross(14040, -1093, 14040, 1093, ballX, ballY, nextBallX, nextBallY)) {
                ballBounced = true;
                nextBallX = 28080 - nextBallX;
                if (ballVelocityX < 0) {
                    if (nextBallX < 14076) {
                        nextBallX = 14076;
                    }
                } else if (ballVelocityX > 0 && nextBallX > 14004) {
                    nextBallX = 14004;
                }
                ballVelocityX = -(ballVelocityX << 2) >> 8;
            }
        } while (ballBounced && passes-- > 0);
        // Classification: return 0 when the point is short of the goal line area; return 4 or 8
        // inside the goal mouth, depending on side; otherwise return a side code chosen by the
        // sign of nextBallY.
        if (nextBallX < 13466) {
            return 0;
        }
        if (nextBallZ < 625 && nextBallX < 14040 && nextBallY > -1093 && nextBallY < 1093) {
            if (homeSide) {
                return 4;
            }
            return 8;
        }
        // Beyond x = 17488 the horizontal velocity is scrambled by a random angle, and the
        // vertical speed is reset to 21.
        if (nextBallX > 17488) {
            int angle = Sprite.jrand(256);
            ballVelocityX = ballVelocityX * Sprite.cosine(angle) >> 9;
            ballVelocityY = ballVelocityY * Sprite.sine(angle) >> 9;
            ballVelocityZ = 21;
        }
        if (nextBallY > 0) {
            if (homeSide) {
                return 80;
            }
            return 96;
        }
        if (homeSide) {
            return 144;
        }
        return 160;
    }

    public static final void drawBall(int w, int h) {
        // Draws the current column of ballFrames. The frame rate of the animation follows the
        // speed.
        drawSprite(ballFrames[ballFrameIndex], w, h - 1, ballImageWidth, ballImageHeight, 3);
        if (!paused) {
            int d;
            if ((d = Sprite.maxAbs(ballVelocityX, ballVelocityY)) != 0) {
                // Faster movement gives a smaller frameLimit, so frames advance more often. For
                // example, d = 128 gives 512/128 - 1 = 3 ticks per frame before limiting.
                frameLimit = Sprite.max(0, 512 / d - 1);
                // Clamps the counter if a speed change lowered the limit below it.
                if (frameCounter > frameLimit) {
                    frameCounter = 0;
                }
                if (frameCounter < frameLimit) {
                    frameCounter++;
                } else {
                    frameCounter = 0;
                    ballFrameIndex++;
                    if (ballFrames.length <= ballFrameIndex) {
                        ballFrameIndex = 0;
                    }
                }
            }
        }
    }

    public static final int ballOffsetX(int a, int b, int c) {
        return GameCanvas.ballCarryOffsets[a][b][c][0];
    }

    public static final int ballOffsetY(int a, int b, int c) {
        return GameCanvas.ballCarryOffsets[a][b][c][1];
    }

    private static void loadSpriteTable() {
        loadBlock(4346, 58);
        int p = 0;
        // The data is big-endian signed 16-bit values: a table count, then for each table a row
        // count, a column width and the rows.
        Sprite.animFrames = new short[((short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff))][][];
        for (int i = 0; i < Sprite.animFrames.length; ++i) {
            final short n2 = (short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff);
            Sprite.animFrames[i] = new short[n2][];
            final short n3 = (short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff);
            for (int j = 0; j != n2; ++j) {
                Sprite.animFrames[i][j] = new short[n3];
                for (int k = 0; k < n3; ++k) {
                    Sprite.animFrames[i][j][k] = (short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff);
                }
            }
        }
        loadBlock(4404, 132);
        Sprite.diveData = new byte[132];
        System.arraycopy(GameCanvas.resourceBytes, 0, Sprite.diveData, 0, 132);
    }

    private static void loadSpriteData() {
        openResourceStream();
        loadBlock(4536, 343);
        int p = 0;
        byte k = resourceBytes[p++];
        animHeaders = new short[k][3];
        animFrameCells = new byte[k][];
        for (int i = 0; i < k; ++i) {
            animHeaders[i][0] = (short) resourceBytes[p++];
            animHeaders[i][1] = (short) resourceBytes[p++];
            int l = 0;
            // The per-entry byte multiplier depends on the type in column 1. Types outside 0 to 5
            // give 0 bytes.
            if (animHeaders[i][1] == 0) {
                l = 5;
            }
            if (animHeaders[i][1] == 1) {
                l = 3;
            }
            if (animHeaders[i][1] == 2) {
                l = 4;
            }
            if (animHeaders[i][1] == 3 || animHeaders[i][1] == 4) {
                l = 1;
            }
            if (animHeaders[i][1] == 5) {
                l = 2;
            }
            final int n = l * animHeaders[i][0] * 3;
            animFrameCells[i] = new byte[n];
            for (int j = 0; j < n; ++j) {
                animFrameCells[i][j] = resourceBytes[p++];
            }
        }
        releaseStream();
    }

    private static void loadIndexTables() {
        openResourceStream();
        int n = 0;
        loadBlock(4879, 3);
        lastNeutralImage = (resourceBytes[n++] & 0xff);
        firstTeamImage = resourceBytes[n++];
        teamImageIds = new byte[resourceBytes[n++]];
        for (int i = 0; i < teamImageIds.length; i++) {
            teamImageIds[i] = resourceBytes[n++];
        }
        releaseStream();
    }

    private static void loadPalettes() {
        openResourceStream();
        int n = 0;
        loadBlock(4882, 24);
        neutralPalette = new short[12];
        for (int i = 0; i < neutralPalette.length; i++) {
            neutralPalette[i] = (short) ((resourceBytes[n] << 8) + (resourceBytes[++n] & 0xff));
            n++;
        }
        releaseStream();
        if (teamOneColors == null || teamTwoColors == null) {
            openResourceStream();
            loadBlock(24990, 18);
            closeStream();
            int tmp = 0;
            groupOffsets = new int[9];
            for (int i = 0; i < 9; i++) {
                groupOffsets[i] = resourceBytes[tmp++] << 8 | resourceBytes[tmp++] & 0xff;
            }
            releaseStream();
            openResourceStream();
            loadBlock(24299, 691);
            closeStream();
            // Two distinct entries are picked, either from list 0 or from random lists 1 to 4. The
            // same index is rerolled so the two choices differ.
            if ((Sprite.jrand(42) & 1) == 0) {
                int speed = Sprite.jrand(resourceBytes[groupOffsets[0]]);
                int speed2 = Sprite.jrand(resourceBytes[groupOffsets[0]]);
                while (speed == speed2) {
                    speed2 = Sprite.jrand(resourceBytes[groupOffsets[0]]);
                }
                teamOneOffset = (resourceBytes[(speed << 1) + 1] & 0xff) << 8 | resourceBytes[(speed << 1) + 2] & 0xff;
                teamTwoOffset = (resourceBytes[(speed2 << 1) + 1] & 0xff) << 8 | resourceBytes[(speed2 << 1) + 2] & 0xff;
            } else {
                int idx1 = 1 + Sprite.jrand(4);
                int idx2 = 1 + Sprite.jrand(4);
                byte b7 = resourceBytes[groupOffsets[idx1]];
                int offset = groupOffsets[idx1] + 1;
                int speed = Sprite.jrand(b7);
                teamOneOffset = (resourceBytes[(speed << 1) + offset] & 0xff) << 8 | resourceBytes[(speed << 1) + offset + 1] & 0xff;
                byte b8 = resourceBytes[groupOffsets[idx2]];
                int offset2 = groupOffsets[idx2] + 1;
                int speed2 = Sprite.jrand(b8);
                if (idx1 == idx1) {
                    while (speed == speed2) {
                        speed2 = Sprite.jrand(b8);
                    }
                }
                teamTwoOffset = (resourceBytes[(speed2 << 1) + offset2] & 0xff) << 8 | resourceBytes[(speed2 << 1) + offset2 + 1] & 0xff;
            }
            releaseStream();
            openResourceStream();
            loadBlock(65410, 12876);
            closeStream();
            teamOneIndex = (resourceBytes[teamOneOffset] & 0xff);
            teamTwoIndex = (resourceBytes[teamTwoOffset] & 0xff);
            releaseStream();
            openResourceStream();
            loadBlock(44312, 21098);
            teamOneIcon = new short[77];
            teamTwoIcon = new short[77];
            for (int i = 0; i < 77; i++) {
                // Each bank holds 77 big-endian shorts, so a bank starts at byte offset 154*bank.
                int b12 = (i + 77 * teamOneIndex) << 1;
                teamOneIcon[i] = (short) (((resourceBytes[b12] & 0xff) << 8) + (resourceBytes[b12 + 1] & 0xff));
                int b13 = (i + 77 * teamTwoIndex) << 1;
                teamTwoIcon[i] = (short) (((resourceBytes[b13] & 0xff) << 8) + (resourceBytes[b13 + 1] & 0xff));
            }
            releaseStream();
            loadKitColors();
            teamOneColors = new short[12];
            teamTwoColors = new short[12];
            System.arraycopy(teamOneKits[0], 0, teamOneColors, 0, 12);
            kitClashCodes = new byte[2];
            openResourceStream();
            loadBlock(65410, 12876);
            closeStream();
            kitClashCodes[0] = resourceBytes[teamOneOffset + 52];
            kitClashCodes[1] = resourceBytes[teamTwoOffset + 52];
            releaseStream();
            // Equal high nibbles of the two class bytes select the alternate second palette, so
            // the two sides get different colours.
            if (kitClashCodes[0] >> 4 == kitClashCodes[1] >> 4) {
                System.arraycopy(teamTwoKits[1], 0, teamTwoColors, 0, 12);
            } else {
                System.arraycopy(teamTwoKits[0], 0, teamTwoColors, 0, 12);
            }
            // The gear tables are needed only to seed the palettes and are dropped right away.
            teamOneKits = null;
            teamTwoKits = null;
            System.gc();
        }
    }

    private static void decodeFirstImages() {
        firstPassImageCount = 0;
        openResourceStream();
        loadBlock(78286, 7491);
        int n2 = 0;
        final int n = resourceBytes[n2++] & 0xff;
        GameCanvas.spriteImageSizes = new byte[3][n][2];
        spriteImages = new short[3][n][];
        // Only the first half of the images is decoded here. nextOffset records where
        // decodeRemainingImages must continue, and that must run before resourceBytes and the
        // palettes are released.
        firstPassImageCount = n >> 1;
        for (int i = 0; i < firstPassImageCount; ++i) {
            n2 = decodeImage(n2, i);
        }
        releaseStream();
        nextOffset = n2;
    }

    private static void decodeRemainingImages() {
        openResourceStream();
        loadBlock(78286, 7491);
        int n = resourceBytes[0] & 0xff;
        int n2 = nextOffset;
        int i = firstPassImageCount;
        while (i < n) {
            n2 = decodeImage(n2, i);
            i++;
        }
        releaseStream();
        // These tables are read only by decodeImage, so they are freed once every image is
        // decoded.
        teamImageIds = null;
        resourceBytes = null;
        neutralPalette = null;
        teamOneColors = null;
        teamTwoColors = null;
        kitClashCodes = null;
        System.gc();
    }

    private static int decodeImage(int p, int index) {
        int p2 = p;
        byte n2 = resourceBytes[p2++];
        byte n3 = resourceBytes[p2++];
        int[] array;
        // Two 4-bit pixels per byte. The pixel count is rounded up to even, so for example a 3x3
        // sample reads 5 bytes and yields 10 shorts.
        final int n4 = (array = new int[(((n2 * n3 + 1) & 0xFFFFFFFE) >> 1)]).length << 1;
        for (int i = 0; i != n4 >> 1; ++i) {
            array[i] = resourceBytes[p2++];
        }
        // Index at or below lastNeutralImage fills set 0 with neutralPalette. Index at or above
        // firstTeamImage, or any listed special index, fills sets 1 and 2 with the two team
        // palettes.
        if (index <= lastNeutralImage) {
            GameCanvas.spriteImageSizes[0][index][0] = n2;
            GameCanvas.spriteImageSizes[0][index][1] = n3;
            spriteImages[0][index] = new short[n4];
            for (int i = 0; i != n4; i += 2) {
                int paletteIndex = array[i >> 1];
                spriteImages[0][index][i] = neutralPalette[paletteIndex >> 4 & 0xf];
                spriteImages[0][index][i + 1] = neutralPalette[paletteIndex & 0xf];
            }
        }
        if (index >= firstTeamImage) {
            GameCanvas.spriteImageSizes[1][index][0] = n2;
            GameCanvas.spriteImageSizes[1][index][1] = n3;
            GameCanvas.spriteImageSizes[2][index][0] = n2;
            GameCanvas.spriteImageSizes[2][index][1] = n3;
            spriteImages[1][index] = new short[n4];
            spriteImages[2][index] = new short[n4];
            for (int i = 0; i != n4; i += 2) {
                int paletteIndex = array[i >> 1];
                spriteImages[1][index][i] = teamOneColors[paletteIndex >> 4 & 0xf];
                spriteImages[1][index][i + 1] = teamOneColors[paletteIndex & 0xf];
                spriteImages[2][index][i] = teamTwoColors[paletteIndex >> 4 & 0xf];
                spriteImages[2][index][i + 1] = teamTwoColors[paletteIndex & 0xf];
            }
        }
        // A special index overwrites sets 1 and 2 even when they were already filled above.
        for (int i = 0; i < teamImageIds.length; i++) {
            if (index == teamImageIds[i]) {
                GameCanvas.spriteImageSizes[1][index][0] = n2;
                GameCanvas.spriteImageSizes[1][index][1] = n3;
                GameCanvas.spriteImageSizes[2][index][0] = n2;
                GameCanvas.spriteImageSizes[2][index][1] = n3;
                spriteImages[1][index] = new short[n4];
                spriteImages[2][index] = new short[n4];
                for (int i2 = 0; i2 != n4; i2 += 2) {
                    int paletteIndex = array[i2 >> 1];
                    spriteImages[1][index][i2] = teamOneColors[paletteIndex >> 4 & 0xf];
                    spriteImages[1][index][i2 + 1] = teamOneColors[paletteIndex & 0xf];
                    spriteImages[2][index][i2] = teamTwoColors[paletteIndex >> 4 & 0xf];
                    spriteImages[2][index][i2 + 1] = teamTwoColors[paletteIndex & 0xf];
                }
            }
        }
        // Returns the offset of the next sample record.
        return p2;
    }

    /**
     * Drops references to level state so it can be collected before loadTitleImage reloads data.
     */
    private static void resetState() {
        paused = false;
        ballOwner = null;
        ballTrajectory = null;
        ballFrames = null;
        ballCarryOffsets = null;
        Sprite.releaseTables();
        sprites = null;
        lastKicker = null;
        lastToucher = null;
        controlledPlayer = null;
        Sprite.diveData = null;
        animHeaders = null;
        animFrameCells = null;
        spriteImageSizes = null;
        spriteImages = null;
        offsidePlayer = null;
        foulingPlayer = null;
        projectedPoints = null;
        goalScorerText = null;
        hudLayout = null;
        cameraSprite = null;
        cameraGoal = null;
        drawQueue = null;
        cornerFlagImage = null;
        shortBufferB = null;
        shortBufferC = null;
        penaltyMarkImage = null;
        shootoutPanelImage = null;
        suddenDeathPanelImage = null;
        sideSettings[0] = null;
        sideSettings[1] = null;
        currentSkillSpeed = null;
        pathsCache[0] = null;
        pathsCache[1] = null;
        interceptInfo = null;
        interceptors = null;
        rankedPlayers = null;
        cellValues = null;
        cellOccupancy = null;
        humanPassTarget = null;
        aiPassTarget = null;
        teamLines = null;
        supportRunners = null;
        runnerCells = null;
        crossTargets = null;
        attackLeader = null;
        messageText = null;
        matchTeamNames = null;
        System.gc();
        loadTitleImage();
    }

    private static void resetDirtyFlags() {
        redrawClock = true;
        redrawScore = true;
        redrawPlayerName = true;
        redrawPeriodLabel = true;
        redrawCornerIcon = true;
        redrawPowerBar = true;
        showControlledPlayer = true;
        redrawPeriodLabel = true;
        redrawScore = true;
        redrawPeriodLabel = true;
        // cleared, not set: it records that the time-up redraw of the period label has been done
        timeUpShown = false;
    }

    // Queues an entry when its projected box overlaps the 128x128 screen.
    private static final boolean queueVisibleItem(int code, int wx, int wy, int wz, int anchor, int width, int height) {
        // The projection result is read back through projectedX and projectedY, so nothing may
        // overwrite them between this call and the reads below.
        updateProjection(wx, wy, wz, viewMirrored);
        int left = projectedX;
        if ((anchor & 8) != 0) { /* right */
            left -= width;
        } else if ((anchor & 1) != 0) { /* HCENTER */
            left -= width >> 1;
        }
        // The box is accepted when any part touches the 0..127 range; an edge exactly at -width
        // still counts as visible because the test uses >= 0.
        if (left < 128 && left + width >= 0) {
            int top = projectedY;
            if ((anchor & 0x20) != 0) {
                top -= height;
            } else if ((anchor & 2) != 0) {
                top -= height >> 1;
            }
            if (top < 128 && top + height >= 0) {
                // drawQueueLength is the next free row of drawQueue and grows by one per queued
                // entry; nothing here checks it against the table size, so callers must reset it
                // each frame.
                int[] state = drawQueue[drawQueueLength];
                state[0] = code;
                state[1] = wx;
                state[2] = wy;
                state[3] = wz;
                state[4] = projectedX;
                state[5] = projectedY;
                state[6] = anchor;
                drawQueueLength++;
                return true;
            }
            return false;
        }
        return false;
    }

    // Projects a field position into screen coordinates (projectedX, projectedY).
    public static final void updateProjection(int wx, int wy, int wz, boolean mirrored) {
        if (mirrored) {
            wx = -wx;
        }
        // Depth and rise are wy scaled by 211/256 and 144/256; a field row further away gives a
        // smaller scale, so x offsets shrink towards the far end.
        int depth = wy * 211 >> 8;
        int rise = wy * 144 >> 8;
        // The divisor stays positive only while depth stays above -39673; at wy = 0 the scale is
        // 69694208 / 39673, about 1756, so one field unit of wx moves projectedX by 1756/65536 of a
        // pixel.
        int scale = 69694208 / (depth + 39673);
        projectedX = centerScreenX + (scale * wx >> 16);
        // wz lifts the point by a fixed 2098/65536 per unit regardless of depth, so height is not
        // foreshortened like x.
        projectedY = centerScreenY - (scale * rise + wz * 2098 >> 16);
    }

    // Draws an arrow at the screen edge pointing to an off-screen position.
    private static final void drawMarker(boolean onLeft, boolean onRight) {
        int margin = borderSize;
        int angle;
        int px;
        int py;
        int anchor;
        if (projectedY < margin) {
            angle = 16384;
            px = Sprite.min(125, Sprite.max(3, projectedX));
            py = margin;
            anchor = 17;
        } else if (projectedY > 128 - margin) {
            angle = 0;
            px = Sprite.min(125, Sprite.max(3, projectedX));
            py = 128 - margin;
            anchor = 33;
        } else if (projectedX < 0 && (projectedY >= margin || projectedY <= 128 - margin)) {
            angle = 270;
            px = 0;
            // On the side edges the y position is raised by 20 pixels after clamping to 3..125.
            py = -20 + Sprite.min(125, Sprite.max(3, projectedY));
            anchor = 6;
        } else {
            // Points already on screen, or beyond the right edge without being far enough, draw
            // nothing.
            if (projectedX <= 128 || projectedY < margin && projectedY > 128 - margin) {
                return;
            }
            angle = 90;
            px = 123;
            py = -20 + Sprite.min(125, Sprite.max(3, projectedY));
            anchor = 6;
        }
        int flip;
        // onLeft takes priority over onRight when both are set.
        if (onLeft) {
            flip = 0;
        } else if (!onRight) {
            flip = 4;
        } else {
            flip = 8;
        }
        drawSpriteTransformed(arrowImage, 6, 0, flip, 6, 4, angle, px, py, anchor);
    }

    // Moves the view towards the target with limited speed and acceleration.
    private static final void moveCamera(int targetX, int targetY, int maxSpeed, int maxAccel, boolean clampToField, boolean follow) {
        int curY = targetY;
        if (follow) {
            // This inverts the projection: it turns the screen row projectedY back into a field y
            // offset so the camera aims at what is on screen.
            curY += (projectedY * -39673 << 8) / (projectedY * 211 + 39202992 >> 8);
        }
        if (clampToField) {
            // The clamps keep the view inside the field, -7680..8192 in y and -12928..12928 in x.
            if (curY <= -7680) {
                curY = -7680;
            } else if (curY >= 8192) {
                curY = 8192;
            }
        }
        int curX = targetX;
        if (follow) {
            // The x correction uses the already clamped curY, so the y step must stay before the x
            // step.
            curX += projectedX * (curY * 211 + 10156288) / 272243;
        }
        if (clampToField) {
            if (curX < -12928) {
                curX = -12928;
            } else if (curX > 12928) {
                curX = 12928;
            }
        }
        int dX = curX - cameraX;
        int dY = curY - cameraY;
        int dist = Sprite.maxAbs(dX, dY);
        int ddX = dX - cameraSpeedX;
        int ddY = dY - cameraSpeedY;
        int accel;
        // Acceleration is limited only while the target is further away than the current speed
        // would carry the view; near the target the full correction is applied so the view can
        // stop.
        if (dist > Sprite.maxAbs(cameraSpeedX, cameraSpeedY) && (accel = Sprite.maxAbs(ddX, ddY)) > maxAccel) {
            // Factors are in 1/256 units; for example maxAccel 64 and accel 256 give 64, which
            // scales both components to a quarter.
            int factor = (maxAccel << 8) / accel;
            ddX = ddX * factor >> 8;
            ddY = ddY * factor >> 8;
        }
        cameraSpeedX += ddX;
        cameraSpeedY += ddY;
        int velocity;
        // The speed cap is applied after acceleration, so one frame of movement never exceeds
        // maxSpeed in length.
        if ((velocity = Sprite.maxAbs(cameraSpeedX, cameraSpeedY)) > maxSpeed) {
            int factor = (maxSpeed << 8) / velocity;
            cameraSpeedX = cameraSpeedX * factor >> 8;
            cameraSpeedY = cameraSpeedY * factor >> 8;
        }
        cameraX += cameraSpeedX;
        cameraY += cameraSpeedY;
    }

    private static void buildPitchValues() {
        short[] cache = new short[128];
        for (int ii = 0; ii < 128; ii++) {
            cache[ii] = -255;
        }
        // Row 0 of the quarter table keeps -255; rows 1..7 hold values rising by 16 per column and
        // 4 per row, for example row 2, column 3 gives 16 + 48 + 4 = 68.
        for (int line = 1; line < 8; line++) {
            for (int jj = 0; jj < 15; jj++) {
                cache[jj + (line << 4)] = (short) (16 + jj * 16 + 4 * (line - 1));
            }
        }
        // mirror the quarter table into all four quadrants
        for (int ii = 0; cache.length != ii; ii++) {
            // Each quarter entry is written to four positions in a 32-wide table, with the sign
            // flipped in the mirrored halves; the 128 entries therefore fill 512 slots.
            cellValues[ii + 16 + (ii >> 4 << 4)] = cache[ii];
            cellValues[15 + (ii >> 4 << 5) - (ii & 0xf)] = (short) -cache[ii];
            cellValues[16 + (15 - (ii >> 4) << 5) + (ii & 0xf)] = cache[ii];
            cellValues[15 + (15 - (ii >> 4) << 5) - (ii & 0xf)] = (short) -cache[ii];
        }
    }

    private static final void spreadPlayerWeight(int index, short val) {
        if (index == -1) {
            return;
        }
        short h;
        if (val < 0) {
            // Halving rounds towards zero for both signs, so -3 gives -1 and 3 gives 1.
            h = (short) (val + 1 >> 1);
        } else {
            h = (short) (val >> 1);
        }
        cellValues[index] += val;
        final int row = index >> 5;
        int i = neighborOffsets.length;
        // neighborOffsets holds eight (dx, dy) pairs read from the end, so dy is taken before dx.
        while (i >= 2) {
            int dy = neighborOffsets[--i];
            int ii1;
            // The row check stops a neighbour from wrapping onto the next or previous row when dx
            // moves past the 32-column edge.
            if ((ii1 = index + neighborOffsets[--i] + (dy << 5)) >= 0 && ii1 < 512 && ii1 >> 5 == row + dy) {
                cellValues[ii1] += h;
            }
        }
    }

    private static void spreadBallWeight(int index, short val) {
        if (index == -1) {
            return;
        }
        short h;
        if (val < 0) {
            h = (short) (val + 1 >> 1);
        } else {
            h = (short) (val >> 1);
        }
        // Bit 0x10 marks the right half of a 32-wide row, where the sign is reversed from the left
        // half.
        if ((index & 0x10) != 0) {
            cellValues[index] += val;
        } else {
            cellValues[index] -= val;
        }
        final int row = index >> 5;
        int i = neighborOffsets.length;
        while (i >= 2) {
            int dy = neighborOffsets[--i];
            int ii1;
            if ((ii1 = index + neighborOffsets[--i] + (dy << 5)) >= 0 && ii1 < 512 && ii1 >> 5 == row + dy) {
                if ((ii1 & 0x10) != 0) {
                    cellValues[ii1] += h;
                    continue;
                }
                cellValues[ii1] -= h;
            }
        }
    }

    private static final void setTarget(Sprite sprite) {
        if (controlledPlayer != sprite) {
            recentDirection = 0;
            controlledPlayer = sprite;
            targetSwitchDelay = 5;
            redrawPlayerName = true;
        }
    }

    private static final void chooseTarget() {
        // While a target is held, targetSwitchDelay counts down once per call before a new
        // choice is allowed; setTarget restarts it at 5.
        if (controlledPlayer != null && targetSwitchDelay > 0) {
            targetSwitchDelay--;
            return;
        }
        Sprite sprite;
        if ((sprite = interceptors[0]) != null && ((sprite.flags & 1) == 0 || matchState == 5)) {
            if (controlledPlayer == null || interceptInfo[0][5] == 0
                    || (controlledPlayer.state & 4) == 0 && sprite.distance < controlledPlayer.distance << 1
                    || (controlledPlayer.state & 2) == 0 || ballZ >= 72) {
                setTarget(sprite);
            }
        } else {
            Sprite[] nearest;
            // findNearestSprites is asked for two, so nearest[1] is the fallback when the closest
            // one carries flag 1.
            if (((nearest = findNearestSprites(0, 2, 0, true, true))[0].flags & 1) == 0 || matchState == 5) {
                setTarget(nearest[0]);
                return;
            }
            setTarget(nearest[1]);
        }
    }

    private static final void setMarkingZone(int i, int depth, boolean poised) {
        if (markZoneFixed) {
            return;
        }
        if (depth == 0) {
            // Depth 0 opens 400 units behind the ball and the lane width ahead, depth 1 the
            // reverse, and any other value centres the lane width on the ball.
            markZoneMinX = ballX - 400;
            markZoneMaxX = ballX + sideSettings[i][0];
        } else if (depth == 1) {
            markZoneMinX = ballX - sideSettings[i][0];
            markZoneMaxX = ballX + 400;
        } else {
            markZoneMinX = ballX - (sideSettings[i][0] >> 1);
            markZoneMaxX = ballX + (sideSettings[i][0] >> 1);
        }
        markZoneMaxY = 8704;
        markZoneMinY = -8704;
        // When the window passes the field edge at 13440 it is shifted back inside while keeping
        // its width.
        if (markZoneMinX < -13440) {
            markZoneMinX = -13440;
            markZoneMaxX = -13440 + sideSettings[i][0];
        } else if (markZoneMaxX > 13440) {
            markZoneMinX = 13440 - sideSettings[i][0];
            markZoneMaxX = 13440;
        }
        markZoneFixed = false;
    }

    private static final void fixMarkingZone(int minX, int minY, int i, int side, boolean poised) {
        if (markZoneFixed) {
            return;
        }
        markZoneMinX = minX;
        markZoneMaxX = minX + 6720;
        markZoneMaxY = minY;
        markZoneMinY = minY - 4352;
        if (markZoneMinX < -13440) {
            markZoneMinX = -13440;
            markZoneMaxX = -6720;
        } else if (markZoneMaxX > 13440) {
            markZoneMinX = 6720;
            markZoneMaxX = 13440;
        }
        markZoneFixed = true;
    }

    // Converts a 32x16 grid cell index to the centre of that cell in field coordinates.
    public static final void setCursorFromIndex(int index) {
        // Columns are 896 units wide from -14336 and rows 1243 tall down from 9944; adding half a
        // cell gives the centre, so index 0 maps to (-13888, 9323).
        cellCenterX = (index & 0x1f) * 896 - 14336 + 448;
        cellCenterY = 9944 - (index >> 5) * 1243 - 621;
    }

    public static final int cellIndexAt(int sx, int sy) {
        // Integer division truncates towards zero, so positions just left of -14336 or just above
        // 9944 still land in column or row 0.
        int col = (sx + 14336) / 896;
        int row = (9944 - sy) / 1243;
        if (col >= 0 && col < 32 && row >= 0 && row < 16) {
            return col + (row << 5);
        }
        return -1;
    }

    // Returns the team's sprites nearest to the player position, closest first.
    private static final Sprite[] findNearestSprites(int side, int len, int flagMask, boolean proximity, boolean rankNonspecific) {
        Sprite[] found = new Sprite[len];
        int[] distances = new int[len];
        int top;
        if (side == 0) {
            top = 0;
        } else {
            top = 11;
        }
        boolean skipControlled = (flagMask & 0x40) != 0;
        boolean skipLastToucher = (flagMask & 0x80) != 0;
        int rank = 0;
        for (int k = 0; k < len; k++) {
            // 8388607 serves as a distance larger than any real one, so the first candidates
            // always enter the list.
            distances[k] = 8388607;
        }
        int i = top + 11;
        while (i-- > top) {
            Sprite lb;
            if (((lb = sprites[i]).flags & flagMask) == 0 && (!skipControlled || lb != controlledPlayer)
                    && (!skipLastToucher || lb != lastToucher)) {
                if (rank < len) {
                    rank++;
                }
                int dx;
                int dy;
                if (proximity) {
                    dx = ballX - lb.posX;
                    dy = ballY - lb.posY;
                } else {
                    dx = ballX - lb.homeX;
                    dy = ballY - lb.homeY;
                }
                int d1 = Sprite.maxAbs(dx, dy);
                // This is an insertion step: each closer candidate shifts larger entries one place
                // down, dropping the last when the list is full.
                int j = rank;
                while (j-- > 0 && d1 < distances[j]) {
                    if (j + 1 < len) {
                        distances[j + 1] = distances[j];
                        found[j + 1] = found[j];
                    }
                    distances[j] = d1;
                    found[j] = lb;
                }
            }
        }
        // When too few sprites pass the mask, the rest are filled from those the mask excluded;
        // passing false stops a second level of recursion.
        if (rank < len && rankNonspecific) {
            int missing = len - rank;
            Sprite[] extra = findNearestSprites(side, missing, ~flagMask, proximity, false);
            for (int k = 0; k < missing; k++) {
                found[rank++] = extra[k];
            }
        }
        return found;
    }

    private static final void updateHighlight(int side) {
        Sprite lb;
        if ((lb = interceptors[side]) == null) {
            crossTargets[side] = null;
            return;
        }
        int lbx = lb.posX;
        int lby;
        // A sprite near the middle band, or on its own half, gets no highlight.
        if ((lby = lb.posY) > -5161 && lby < 5161 || side == 0 && lbx < 6400 || side == 1 && lbx > -6400) {
            crossTargets[side] = null;
            return;
        }
        byte[] order = rankedPlayers[side];
        int px;
        if (side == 0) {
            px = 10624;
        } else {
            px = -10624;
        }
        int py = lby;
        if (lby < 0) {
            py += 8704;
        } else {
            py -= 8704;
        }
        for (int k = 0; k < 11; k++) {
            Sprite other;
            // The first of the 11 ordered sprites within 3072 of the point 10624 wide and 8704 in
            // from the edge wins; otherwise the interceptor itself is used.
            if (Sprite.maxAbs((other = sprites[order[k]]).posX - px, other.posY - py) < 3072) {
                crossTargets[side] = other;
                return;
            }
        }
        crossTargets[side] = lb;
    }

    // Pairs defending sprites with the attackers inside the current bounds.
    private static final void assignMarking(boolean reorder) {
        // The pairing is rebuilt only when the side changes, on request, or every 16 frames.
        if (markingSide == defendingSide && !reorder && (frameCount & 0xf) != 0) {
            return;
        }
        int top;
        int bottom;
        // markingSide records the side so the next call can tell whether it changed.
        if ((markingSide = defendingSide) == 0) {
            top = 0;
            bottom = 11;
        } else {
            top = 11;
            bottom = 0;
        }
        if (markingSide == 0) {
            setMarkingZone(markingSide, 1, false);
        } else {
            setMarkingZone(markingSide, 0, false);
        }
        int rank = sprites.length;
        while (rank-- > 0) {
            // All links are cleared first so assignMarker sees every defender as free.
            sprites[rank].target = null;
        }
        Sprite live;
        if (lastToucher != null && lastToucher == interceptors[1 - markingSide]
                && ((markingSide == 1) ^ (lastToucher.posX < teamLines[markingSide][2]))) {
            live = lastToucher;
            assignMarker(top, live, true, true);
        } else {
            live = null;
        }
        boolean ll = matchState == 1;
        int k = 11;
        while (k-- > 0) {
            Sprite lb;
            if (((lb = sprites[bottom + k]).flags & 1) == 0 && lb.posX >= markZoneMinX && lb.posX <= markZoneMaxX
                    && lb.posY >= markZoneMinY && lb.posY <= markZoneMaxY && (lb.index & 1) == 0 && lb != live) {
                assignMarker(top, lb, ll, false);
            }
        }
        // The live sprite is paired last again, after clearing its link, so it takes whichever
        // free defender is then closest.
        if (live != null) {
            live.target = null;
            assignMarker(top, live, true, false);
        }
    }

    private static final void assignMarker(int i0, Sprite sprite, boolean cross, boolean r) {
        int best = 8388607;
        for (int i = 0; i < 11; i++) {
            Sprite b;
            if ((b = sprites[i0 + i]).currentPhase == 12 && b.target == null && (b.flags & 1) == 0
                    && (!r || (b.side == 1) == (b.posX > sprite.posX))) {
                if (cross) {
                    int gx0 = sprite.posX - b.homeX;
                    int gy0 = sprite.posY - b.homeY;
                    if (Sprite.abs(gx0) > b.getMarkRangeX() || Sprite.abs(gy0) > b.getMarkRangeY()) {
                        continue;
                    }
                }
                int s;
                if ((s = Sprite.maxAbs(sprite.posX - b.posX, sprite.posY - b.posY)) < best) {
                    // Re-linking frees the previously chosen defender, so each sprite ends holding
                    // at most one partner.
                    if (sprite.target != null) {
                        sprite.target.target = null;
                    }
                    sprite.target = b;
                    b.target = sprite;
                    best = s;
                }
            }
        }
    }

    private static Sprite shootOutTaker() {
        int i0;
        if (kickingSide == 0) {
            i0 = 0;
        } else {
            i0 = 11;
        }
        int slot;
        // This maps shootoutRound 0 to slot 10 and counts down, wrapping from 10 back to 0 as the
        // index increases.
        if ((slot = 11 - shootoutRound % 11) == 0) {
            slot = 11;
        } else {
            slot--;
        }
        return sprites[slot + i0];
    }

    private static final void focusOnScorer() {
        if (cameraSprite == null) {
            if (((stoppageFlags & 4) == 0) ^ (lastToucher.side == 1)) {
                cameraSprite = lastToucher;
            } else if (lastKicker != null && (((stoppageFlags & 4) == 0) ^ (lastKicker.side == 1))) {
                cameraSprite = lastKicker;
            } else {
                cameraSprite = findNearestSprites(1 - lastToucher.side, 1, 1, true, true)[0];
            }
        }
        int i = sprites.length;
        while (i-- > 0) {
            Sprite sprite;
            if (((sprite = sprites[i]).flags & 1) == 0) {
                sprite.requestPhase(29, true);
            }
        }
    }

    private static final void setUpPenalty(Sprite lb) {
        if (kickingSide == 0) {
            cameraX = 11904;
            placeBall(10624, 0, 36, true);
        } else {
            cameraX = -11904;
            placeBall(-10624, 0, 36, true);
        }
        cameraY = 0;
        cameraSprite = null;
        cameraGoal = new int[2];
        cameraGoal[0] = cameraX;
        cameraGoal[1] = cameraY;
        Sprite.setGlobalSpeed(136);
        // The sprite at defendingSide * 11 is the first sprite of the side given by defendingSide.
        Sprite rb = sprites[defendingSide * 11];
        if (kickingSide == 0) {
            lb.posX = ballX - 512;
            lb.posY = 256;
            lb.heading = 0;
            rb.posX = 13440;
            rb.posY = 0;
            rb.heading = 128;
        } else {
            lb.posX = ballX + 512;
            lb.posY = 256;
            lb.heading = 128;
            rb.posX = -13440;
            rb.posY = 0;
            rb.heading = 0;
        }
        interceptors[kickingSide] = lb;
        interceptors[defendingSide] = rb;
        if (lb.side == 0) {
            lb.requestPhase(31, true);
            rb.requestPhase(37, true);
            setTarget(lb);
        } else {
            lb.requestPhase(35, true);
            rb.requestPhase(33, true);
            setTarget(rb);
        }
        Sprite.setSideForces(66, 0);
        Sprite.setSideForces(66, 1);
    }

    /**
     * Sign 0 caps base at mag from above; any other sign caps it at -mag from below.
     */
    private static final int clampSigned(int sign, int base, int mag) {
        if (sign == 0) {
            if (base < mag) {
                return base;
            } else {
                return mag;
            }
        } else {
            if (base > -mag) {
                return base;
            } else {
                return -mag;
            }
        }
    }

    /**
     * This is the opposite bound: sign 0 raises base to at least mag, any other sign lowers it to
     * at most -mag.
     */
    private static final int clampSignedMax(int sign, int base, int mag) {
        if (sign == 0) {
            if (base > mag) {
                return base;
            } else {
                return mag;
            }
        } else {
            if (base < -mag) {
                return base;
            } else {
                return -mag;
            }
        }
    }

    public static final void setSide(int n, boolean r) {
        // kickingSide and defendingSide always hold opposite values 0 and 1.
        if (n == 0 ^ r) {
            kickingSide = 0;
            defendingSide = 1;
            return;
        }
        kickingSide = 1;
        defendingSide = 0;
    }

    private static final void setMirror(boolean mirrored) {
        if (viewMirrored != mirrored) {
            viewMirrored = mirrored;
            Sprite.flipVertical();
        }
        // The near and far shifts swap when the view is mirrored.
        if (viewMirrored) {
            Sprite.minusXKeyMask = 8;
            Sprite.plusXKeyMask = 4;
            return;
        }
        Sprite.minusXKeyMask = 4;
        Sprite.plusXKeyMask = 8;
    }

    // Flags the team's sprites that stand beyond the side's line.
    private static final void markOffside(int side) {
        int first;
        if (side == 0) {
            first = 0;
        } else {
            first = 11;
        }
        int i = first + 11;
        while (i-- > first) {
            Sprite lb = sprites[i];
            // For side 0 "beyond" means a larger x than the line, for side 1 a smaller x.
            if ((side == 1) ^ (lb.posX > offsideLines[side])) {
                lb.index |= 1;
                continue;
            }
            lb.index &= ~1;
        }
    }

    private static final void resetOffsideLines() {
        offsideLines[0] = 13440;
        offsideLines[1] = -13440;
        offsideColumns[0] = 32;
        offsideColumns[1] = 0;
        int i = sprites.length;
        while (i-- > 0) {
            sprites[i].index = 0;
        }
        offsidePlayer = null;
    }

    // Places the side's line at the second-furthest opposing sprite, or at the player if further.
    private static final void updateOffsideLine(int side) {
        int first;
        if (side == 0) {
            first = 11;
        } else {
            first = 0;
        }
        Sprite furthest = null;
        int furthestX = 0;
        int i = first + 11;
        while (i-- > first) {
            Sprite lb = sprites[i];
            // The first pass finds the extreme sprite; the second takes the extreme among the
            // rest, giving the second-furthest.
            if ((side == 1) ^ (furthestX < lb.posX)) {
                furthestX = lb.posX;
                furthest = lb;
            }
        }
        int lineX = 0;
        i = first + 11;
        while (i-- > first) {
            Sprite lb;
            if ((lb = sprites[i]) != furthest && ((side == 1) ^ (lineX < lb.posX))) {
                lineX = lb.posX;
            }
        }
        if ((side == 1) ^ (lineX < ballX)) {
            lineX = ballX;
        }
        offsideLines[side] = lineX;
        // The line is also stored as a 896-wide column index, the same grid as cellIndexAt.
        offsideColumns[side] = (lineX + 14336) / 896;
    }

    private static void recordOffsideAtKick(Sprite lb) {
        if (offsidePlayer != null) {
            return;
        }
        int i = sprites.length;
        while (i-- > 0) {
            Sprite other;
            // Bit 2 marks teammates already beyond the line when the lock is taken, and the line
            // is saved in slot team + 2.
            if ((other = sprites[i]) != lb && other.side == lb.side && (other.index & 1) != 0) {
                other.index |= 2;
                continue;
            }
            other.index &= ~2;
        }
        offsideLines[lb.side + 2] = offsideLines[lb.side];
    }

    public static final void commitFoul(Sprite lb, int dx, int dy) {
        if (stoppageFlags != 0) {
            return;
        }
        foulingPlayer = lb;
        foulX = dx;
        foulY = dy;
        // A foul in the fouling side's own penalty area gives a penalty (512); any other foul
        // gives a free kick (1024).
        if (dy > -5161 && foulY < 5161 && (foulingPlayer.side == 0 && foulX < -9216 || foulingPlayer.side == 1 && foulX > 9216)) {
            stoppageFlags = 512;
            return;
        }
        stoppageFlags = 1024;
    }
   	 
    
    private static final void checkStoppages() {
		// The first source present wins: foulingPlayer, then offsidePlayer, then ballZoneFlags, then
		// the idle check; requestedState is set to 2 on every one of these paths.
		if (foulingPlayer != null) {
			restartX = foulX;
			restartY = foulY;
			requestedState = 2;
		} else if (offsidePlayer != null) {
			stoppageFlags |= 0x100;
			restartX = offsidePlayer.posX;
			restartY = offsidePlayer.posY;
			requestedState = 2;
		} else if (ballZoneFlags != 0) {
			stoppageFlags |= ballZoneFlags;
			restartX = ballX;
			restartY = ballY;
			requestedState = 2;
		} else if (matchClock >= periodEndTicks && ballX > -4480 && ballX < 4480
				&& Sprite.maxAbs(ballVelocityX, ballVelocityY) < 46) {
			stoppageFlags |= 8192;
			restartX = ballX;
			restartY = ballY;
			requestedState = 2;
		} else {
			// No focus source was found, so limits and flags are recomputed for both sides and
			// sprites are cleared.
			updateOffsideLine(0);
			updateOffsideLine(1);
			markOffside(0);
			markOffside(1); 
			Sprite.resetInputIfStale();
		}
		chooseTarget();
	}

	public static final void requestMatchState(int mode) {
		requestedState = mode;
	}

	public final void keyPressed(int keyCode) {
		// Bits are ORed in and cleared on release, so several keys can be held at once.
		keysDown |= mapKeyToMask(keyCode);
	}

	public final void keyReleased(int keyCode) {
		keysDown &= ~mapKeyToMask(keyCode);
	}

	private static final void updateKeys() {
		// Keys not held now; a bit set in pressedKeys survives only while its key is still down,
		// and releasedKeys loses bits once their key is released.
		notHeldKeys = ~keysDown;
		pressedKeys &= keysDown;
		releasedKeys &= notHeldKeys;
		holdKey = 0;
		doubleTapKeys = 0;
		// A press that differs from the last candidate only becomes the new candidate; pressing
		// the same key again within 3 idle frames counts as a click.
		if (pressedKeys != 0) {
			if (pressedKeys != lastKeyCandidate) {
				lastKeyCandidate = pressedKeys;
			} else if (framesSincePress < 3) {
				doubleTapKeys = lastKeyCandidate;
			}
			framesSincePress = 0;
		} else {
			// After exactly 3 frames with nothing pressed the last candidate is reported once as
			// holdKey.
			if (++framesSincePress == 3)
				holdKey = lastKeyCandidate;
		}
		int dirs;
		// 60 masks the four direction bits (4, 8, 16, 32); the last direction is kept for 8 more
		// frames after release before recentDirection clears.
		if ((dirs = keysDown & 60) != 0) {
			recentDirection = dirs;
			directionTimer = 8;
		} else if (directionTimer != 0)
			directionTimer--;
		else
			recentDirection = 0;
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
        if ((upSell = mid.getAppProperty("ms-upSell")) != null && (moreGamesUrl = midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int i;
                // Values 2 and 1 both set the flag; value 1 also clears the name, and any other
                // value leaves it as read.
                if ((i = Integer.parseInt(upSell)) == 2) {
                	moreGamesEnabled = true;
                } else if (i == 1) {
                	moreGamesEnabled = true;
                    moreGamesUrl = null;
                }
            }
            
            catch (Throwable e) {
            }
        }
		keysDown = 0;
		notHeldKeys = ~0;
		pressedKeys = 0;
		releasedKeys = 0;
		holdKey = 0;
		doubleTapKeys = 0;
        directionTimer = 0;
        framesPerSecond = 11;
        nextScreen = 3;
    }

    public final void run() {
        repaint();
        // Frame period in ms is 1000 / framesPerSecond; with framesPerSecond = 11 that is 90 ms,
        // and the loop yields until that much time has passed since the previous frame.
        long deadline = lastFrameTime + 1000 / framesPerSecond;
        do {
            Thread.yield();
        } while ((lastFrameTime = System.currentTimeMillis()) < deadline);
    }


    private static final void loadTitleImage() {
        openResourceStream();
        titleImage = readBitmap(604, 1688, 101, 33);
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

    private static final void initPlayers() {
        openResourceStream();
        int index = 22;
        // Decrements before loading, so sprites 21 down to 0 load from one open stream; sprites
        // must hold at least 22 entries.
        do {
            index--;
            sprites[index].initFromCode(index);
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
            data = new byte[cupRecordSize];
        }
        else if (key.equals("sc")) {
            data =new byte[seasonRecordSize];
        }
        else {
            data = new byte[leagueRecordSize];
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() > 0) {
                // Only record 1 is used; a stored record larger than the buffer throws, the
                // exception is swallowed and the zeroed buffer is returned.
                store.getRecord(1, data, 0);
            }
            else {
                // An empty store gets a fresh header, and that header is always written under
                // "cnf" whatever key was asked for.
                data = buildSaveHeader();
                saveRecord("cnf", data, 16);
            }
        }
        catch (Throwable e) {
        
        }
        finally {
            try { store.closeRecordStore(); } catch (Throwable e) { }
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
        	
            // The skip amount depends on both languageIndex and index; indexes 2 and 3 skip the same
            // amount for every profile, and a profile outside 0 to 5 skips nothing.
            if (languageIndex == 0) {
                if (index == 0) { stream.skip(85777L); }
                if (index == 1) { stream.skip(113192L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (languageIndex == 1) {
                if (index == 0) { stream.skip(89818L); }
                if (index == 1) { stream.skip(113377L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (languageIndex == 2) {
                if (index == 0) { stream.skip(94527L); }
                if (index == 1) { stream.skip(113562L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (languageIndex == 3) {
                if (index == 0) { stream.skip(99330L); }
                if (index == 1) { stream.skip(113728L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (languageIndex == 4) {
                if (index == 0) { stream.skip(104020L); }
                if (index == 1) { stream.skip(113928L); }
                if (index == 2) { stream.skip(114347L); }
                if (index == 3) { stream.skip(114666L); }
            }
            if (languageIndex == 5) {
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
        finally {
            try { stream.close(); } catch (Throwable t) { }
        }
        
        // Returns null on any read error, so callers get no partial array.
        return null;
    }
	
    private static void setTextClip(int top, int height) {
       clipTop=top;
       clipHeight=height;
    }

    private static void loadMenuStrings() {
        matchTexts = null;
        gameTexts = readStrings(181, 0);
    }
    

    
    private static void loadMatchStrings() {
        gameTexts = null;
        matchTexts = readStrings(18, 1);
    }
    
    private static final int countLines(String text, char separator) {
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
        int lines = countLines(text, '|');
        // Each line takes 11 px except the last, which is 2 px shorter; 3 lines give 31.
        return lines * 11 - 2;
    }
    
    private static final void drawWrapped(String text, char separator, int x, int y, int anchor) {
        int lines = countLines(text, '|');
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
        int base = selectedItem * 3;
        if (softKeyChoice == 1) {
        	int value;
            nextScreen = value = menuEntries[base + 2];
            return;
        }
        if (softKeyChoice == 2) {
        	int value;
            nextScreen = value = previousScreen;
            return;
        }
        // Direction bit 8 steps forward through the row's options; index 0 of currentOptionTable
        // holds the current position and valid slots run from 1 to length-1, wrapping at both ends.
        if ((pressedKeys & 0x8) != 0 && menuEntries[base + 1] == 1) { 
            currentOptionTable[0]++;
            if (currentOptionTable[0] >= currentOptionTable.length) {
                currentOptionTable[0] = 1;
            }
            if (!paused && menuEntries[base] == 141 && currentOptionTable[currentOptionTable[0]] == 122) {
                MainMidlet.stopSound();
                return;
            }
        }
        
        else if ((pressedKeys & 0x4) != 0 && menuEntries[base + 1] == 1) {
            currentOptionTable[0]--;
            if (currentOptionTable[0] < 1) {
                currentOptionTable[0] = currentOptionTable.length - 1;
            }
            if (!paused && menuEntries[base] == 141 && currentOptionTable[currentOptionTable[0]] == 122) {
                MainMidlet.stopSound();
                return;
            }
        }
        else if ((pressedKeys & 0x20) != 0) {
            // Bit 32 moves down and bit 16 moves up; both wrap around menuCount, and each move
            // reloads the option table of the new row.
            if (++selectedItem >= menuCount) {
            	selectedItem = 0;
            }
            selectMenuItem(selectedItem);
        }
        else if ((pressedKeys & 0x10) != 0) {
            if (--selectedItem < 0) {
            	selectedItem = menuCount - 1;
            }
            selectMenuItem(selectedItem);
        }
    }
    
    private static final void selectMenuItem(int index) {
        int base = index * 3;
        if (menuEntries[base + 1] == 1) {
            // Only entries of kind 1 own an option table; for any other kind currentOptionTable is
            // null, and the left/right branches check the kind before they use it.
            currentOptionTable = optionTables[menuEntries[base + 2]];
        }
        else {
            currentOptionTable = null;
        }
    }
    
    private static final void drawScrollingText(int y, int height) {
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
        drawWrapped(gameTexts[pageTextId], '|', 64, pageTextY + 1, 17);
    }
    
    private static final void setScrollingText(int index, int item) {
    	pageTextId = optionTables[index][item];
		// 4 px of padding around the measured text.
		bandHeight = measureHeight(gameTexts[pageTextId], '|') + 4;
		pageTextY = 45;
    }
    
    private static final void loadCompetitionImage(boolean arg1) {
        int bitFlag = 0;

        openResourceStream();
        if (gameMode == 8) {
            if (competitionId == 7) {
                trophyImage = readBitmap(10198, 2529, 76, 66);
                trophyWidth = 76;
                trophyHeight = 66;
                if (arg1) {
                    titleTextId = 23;
                } else {
                    titleTextId = 114;
                }
                bitFlag = 1;
            } else {
                trophyImage = readBitmap(8467, 1731, 52, 66);
                trophyWidth = 52;
                trophyHeight = 66;
                if (competitionId == 5) {
                    if (arg1) {
                        titleTextId = 11;
                    } else {
                        titleTextId = 10;
                    }
                    bitFlag = 2;
                }
            }
        } else if (gameMode == 10) {
            if (divisionChanged) {
                if (!inFirstDivision) {
                    trophyImage = readBitmap(14192, 854, 41, 41);
                    trophyWidth = 41;
                    trophyHeight = 41;
                }
            } else if (competitionId == 7) {
                trophyImage = readBitmap(15046, 1762, 53, 66);
                trophyWidth = 53;
                trophyHeight = 66;
                bitFlag = 32;
                if (arg1) {
                    titleTextId = 27;
                } else {
                    titleTextId = 150;
                }
            } else {
                trophyImage = readBitmap(12727, 1465, 44, 66);
                trophyWidth = 44;
                trophyHeight = 66;
                bitFlag = 64;
                if (arg1) {
                    titleTextId = 26;
                } else {
                    titleTextId = 147;
                }
            }
        } else {
            switch (competitionId) {
                case 5: {
                    trophyImage = readBitmap(18273, 1265, 38, 66);
                    trophyWidth = 38;
                    trophyHeight = 66;
                    if (arg1) {
                        titleTextId = 16;
                    } else {
                        titleTextId = 46;
                    }
                    bitFlag = 256;
                    break;
                }
                case 6: {
                    trophyImage = readBitmap(16808, 1465, 44, 66);
                    trophyWidth = 44;
                    trophyHeight = 66;
                    if (arg1) {
                        titleTextId = 15;
                    } else {
                        titleTextId = 45;
                    }
                    bitFlag = 128;
                    break;
                }
                case 7: {
                    trophyImage = readBitmap(7266, 1201, 36, 66);
                    trophyWidth = 36;
                    trophyHeight = 66;
                    if (arg1) {
                        titleTextId = 20;
                    } else {
                        titleTextId = 54;
                    }
                    bitFlag = 512;
                    break;
                }
                case 8: {
                    trophyImage = readBitmap(19538, 1663, 50, 66);
                    trophyWidth = 50;
                    trophyHeight = 66;
                    if (arg1) {
                        titleTextId = 17;
                    } else {
                        titleTextId = 53;
                    }
                    bitFlag = 1024;
                    break;
                }
                default: {
                    trophyImage = readBitmap(21201, 1597, 48, 66);
                    trophyWidth = 48;
                    trophyHeight = 66;
                    switch (competitionId) {
                        case 1: {
                            if (arg1) {
                                titleTextId = 13;
                            } else {
                                titleTextId = 44;
                            }
                            bitFlag = 4096;
                            break;
                        }
                        case 2: {
                            if (arg1) {
                                titleTextId = 18;
                            } else {
                                titleTextId = 47;
                            }
                            bitFlag = 2048;
                            break;
                        }
                        case 3: {
                            if (arg1) {
                                titleTextId = 21;
                            } else {
                                titleTextId = 48;
                            }
                            bitFlag = 8192;
                            break;
                        }
                        case 4: {
                            if (arg1) {
                                titleTextId = 24;
                            } else {
                                titleTextId = 49;
                            }
                            bitFlag = 16384;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The flag for the loaded stage is stored in trophiesWon only when arg1 is set;
        // divisionChanged paths and unmatched competitions add 0.
        if (arg1) {
            trophiesWon |= bitFlag;
        }
        releaseStream();
    }
    
    private static final void resetCursorFrame() {
        switch (gameMode) {
            case 9: {
                titleTextId = 51;
                break;
            }
            case 8: {
                titleTextId = 93;
                break;
            }
            case 10: {
                titleTextId = 146;
                break;
            }
            default: {
                titleTextId = 0;
                break;
            }
        }
    }
    
    private static final void setUpMatchMenu() {
        menuEntries = menuTables[6];
        startPage(-1);
    }

    private static final void scrollText() {
        // Scrolls only text taller than the clip area: delayFrames counts down first, then pageTextY
        // moves up 1 px each call and jumps back below the area once the text has fully left the
        // top.
        if (bandHeight > clipHeight) {
            if (delayFrames == 0) {
                --pageTextY;
                if (pageTextY + bandHeight < clipTop + 1) {
                    pageTextY = clipTop + clipHeight;
                }
            } else {
                --delayFrames;
            }
        }
    }

	// --- paint routine and per-frame state logic ---
	/**
	 * Runs one whole frame: input, screen changes, per-screen logic and drawing. It ends by
	 * queuing itself again through callSerially, so the frame rate depends on how long each paint
	 * takes.
	 */
	public final void paint(Graphics g) {
		if (MainMidlet.soundPlaying) {
			MainMidlet.playSound(0, 1);
		}
		graphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
		// ticks counts frames. Several match jobs run only every 8 or 16 frames by masking ticks.
		frameCount++;
		updateKeys();
		// Any "break done" skips the rest of the frame, including copying the polled input into
		// pressedKeys and releasedKeys at the end.
		done: {
			// screen change: leave the old screen, then set up the new one
			if (nextScreen != currentScreen) {
				previousScreen = currentScreen;
				// Before the menus and loading screens (0 and 5 to 44) take effect, the hourglass
				// is drawn for one frame. initialized is then set, so the next paint goes on
				// with the real screen change.
				if ((nextScreen == 0 || nextScreen >= 5 && nextScreen <= 44) && !initialized) {
					// hourglass shown for one frame while the next screen loads
					initialized = true;
					graphics.setColor(2368548);
					graphics.drawLine(121, 0, 128, 0);
					graphics.drawLine(121, 1, 128, 1);
					graphics.drawLine(122, 2, 127, 2);
					graphics.drawLine(123, 3, 126, 3);
					graphics.drawLine(124, 4, 125, 4);
					graphics.drawLine(124, 5, 125, 5);
					graphics.drawLine(123, 6, 126, 6);
					graphics.drawLine(122, 7, 127, 7);
					graphics.drawLine(121, 8, 128, 8);
					graphics.drawLine(121, 9, 128, 9);
					graphics.setColor(8750469);
					graphics.drawLine(122, 0, 126, 0);
					graphics.drawLine(124, 3, 125, 3);
					graphics.drawLine(124, 6, 125, 6);
					graphics.drawLine(123, 7, 126, 7);
					graphics.drawLine(122, 9, 126, 9);
					graphics.setColor(16777215);
					graphics.drawLine(123, 0, 124, 0);
					graphics.drawLine(123, 2, 126, 2);
					graphics.drawLine(124, 6, 123, 7);
					graphics.drawLine(123, 9, 124, 9);
					break done;
				}
				initialized = false;
				// Going from the match (45) back to the main menu (5) stops the match before
				// anything else is released.
				if (previousScreen == 45 && nextScreen == 5) {
					resetState();
				}
				// Leaving the language screen stores the chosen language at once, so the language
				// prompt is not shown again on the next start.
				if (previousScreen == 0) {
					languageChosen = 1;
					saveConfig();
				}
				if (previousScreen == 1 && optionTables[2][0] != 1) {
					MainMidlet.clearFirstSound();
				}
				// After the logo screen the logo is dropped and the arrow icons are loaded in its
				// place. The memory is trimmed before the menus load.
				if (previousScreen == 3) {
					logoImage = null;
					openResourceStream();
					arrowImage = readBitmap(3113, 57, 6, 12);
					releaseStream();
					loadTitleImage();
					System.gc();
				}
				if (previousScreen == 4) {
					gameTexts[130] = null;
				}
				if (previousScreen == 5) {
					// On the mode menu the chosen item's screen number doubles as the game mode,
					// and 8, 9 and 10 are the competition modes. A mode whose bit is clear in
					// savedCompetitions (1, 2 or 4) has nothing to resume, so it goes straight to screen
					// 17. Otherwise it goes to the resume screen 18.
					if ((gameMode = nextScreen) > 7 && gameMode < 11) {
						if (gameMode == 8 && (savedCompetitions & 1) == 0 || gameMode == 9 && (savedCompetitions & 2) == 0
								|| gameMode == 10 && (savedCompetitions & 4) == 0) {
							nextScreen = 17;
						} else {
							nextScreen = 18;
						}
						competitionId = 0;
					}
					if (gameMode == 7) {
						nextScreen = 17;
					}
				}
				if (previousScreen == 6) {
					titleImage = null;
					System.gc();
				}
				if (previousScreen == 17) {
					saveConfig();
				}
				if (previousScreen == 19 && gameMode != 9) {
					if (nextScreen == 21) {
						competitionId = 7;
						nextScreen = 30;
						teamOneGroup = 0;
						loadTables();
					} else if (nextScreen == 22) {
						competitionId = 5;
						nextScreen = 29;
					}
					roundIndex = 0;
				}
				// Same mode dispatch as from screen 5, for entries made from menu 48.
				if (previousScreen == 48) {
					if ((gameMode = nextScreen) > 7 && gameMode < 11) {
						if (gameMode == 8 && (savedCompetitions & 1) == 0 || gameMode == 9 && (savedCompetitions & 2) == 0
								|| gameMode == 10 && (savedCompetitions & 4) == 0) {
							nextScreen = 17;
						} else {
							nextScreen = 18;
						}
						competitionId = 0;
					}
					if (gameMode == 7) {
						nextScreen = 17;
					}
				}
				if (previousScreen == 23) {
					trophyImage = null;
					System.gc();
				}
				if (previousScreen == 27) {
					teamNames = null;
				}
				if (previousScreen == 18) {
					// Unless a saved competition is resumed (screens 24, 25 and 38), the saved
					// progress is discarded. Returning to the main menu keeps it.
					if (nextScreen != 25 && nextScreen != 38 && nextScreen != 24) {
						if (nextScreen != 5) {
							resetTallies(false);
						}
					} else {
						// resume a saved competition
						int pos = 0;
						byte[] record;
						if (gameMode == 9) {
							record = loadRecord("cup");
						} else if (gameMode == 8) {
							record = loadRecord("lg");
						} else {
							record = loadRecord("sc");
						}
						// Record layout: byte 0 holds the competition in its high nibble and the
						// skill in its low nibble, and byte 1 holds the round. Two big-endian
						// bytes per entrant id follow. The same layout is written when screen 40
						// is entered.
						competitionId = (record[0] & 0xf0) >> 4;
						int[] skill = optionTables[1];
						pos++;
						skill[0] = record[0] & 0xf;
						pos++;
						roundIndex = record[1] & 0xff;
						initTables();
						teamNames = new String[entryCount];
						openResourceStream();
						// The team table must be unpacked into resourceBytes before the ids below
						// index into it.
						loadBlock(65410, 12876);
						closeStream();
						for (int idx = 0; entryCount != idx; idx++) {
							int id = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
							entryTable[idx * 3] = id;
							entryTable[idx * 3 + 1] = resourceBytes[id] & 0xff;
							// Each entrant takes three ints: the id, the byte at the id, and a
							// 24-bit colour from the three bytes at id + 24.
							entryTable[idx * 3 + 2] = (resourceBytes[id + 24] & 0xff) << 16 | (resourceBytes[id + 24 + 1] & 0xff) << 8
									| resourceBytes[id + 24 + 2] & 0xff;
						}
						releaseStream();
						if (gameMode == 9) {
							// A 15 after the ids marks the group stage. Otherwise one win count
							// per entrant follows, the knockout state.
							if (record[pos++] == 15) {
								groupStage = true;
								readStandings(record, pos);
							} else {
								groupStage = false;
								for (int idx = 0; entryCount != idx; idx++) {
									teamStats[idx << 1] = (short) (record[pos++] & 0xff);
								}
							}
						} else if (gameMode == 8) {
							readStandings(record, pos);
							wasPressed = false;
						} else {
							for (int idx = 0; entryCount != idx; idx++) {
								otherDivisionIds[idx] = (record[pos++] & 0xff) << 8 | record[pos++] & 0xff;
							}
							// For a season, the opponent ids come before a flag byte. A 15 in that
							// flag means the first division.
							if (record[pos++] == 15) {
								inFirstDivision = true;
							}
							readStandings(record, pos);
							wasPressed = false;
						}
						if (gameMode == 9 && groupStage) {
							// Groups hold four teams each, so 16 entrants give 4 groups sorted
							// separately: entries 0 to 3, then 4 to 7, and so on.
							int groups = entryCount >> 2;
							for (int group = 0; groups != group; group++) {
								int first;
								sortByScore(first = group << 2, first + 4);
							}
						} else if (gameMode == 8 || gameMode == 10) {
							sortByScore(0, entryCount);
						}
						// A resumed cup in the group stage shows the group tables (26) rather than
						// the bracket (24).
						if (nextScreen == 24 && groupStage) {
							nextScreen = 26;
						}
					}
				}
				if (previousScreen == 36) {
					MainMidlet.stopSound();
					// Leaving the trophy screen resets progress unless the season ended with a
					// promotion or relegation message. That flag is cleared only after it has been
					// checked.
					if (nextScreen == 5 && !divisionChanged) {
						resetTallies(false);
					}
					if (divisionChanged) {
						divisionChanged = false;
					}
					trophyImage = null;
					messageText = null;
					System.gc();
				}
				if (previousScreen == 38) {
					if (nextScreen == 5) {
						// On the result screen, going back to the menu resets progress except for
						// a season that is not finished yet, as b_5 decides.
						if (gameMode != 10 || shuffleEntries()) {
							resetTallies(false);
						}
					} else if (nextScreen == 39 && !shuffleEntries()) {
						nextScreen = 25;
					}
				}
				if (previousScreen == 24) {
					cupImages = null;
					System.gc();
				}
				if (previousScreen == 37) {
					messageText = null;
					System.gc();
				}
				if (previousScreen == 34 && nextScreen == 5) {
					resetState();
					loadTitleImage();
				}
				if (previousScreen == 11 && nextScreen != 0 && nextScreen != 42) {
					saveConfig();
				}
				if (previousScreen == 32) {
					setTextClip(0, 128);
				}
				if (previousScreen == 12 && nextScreen == 45) {
					resetDirtyFlags();
				}
				if (previousScreen == 13) {
					setTextClip(0, 128);
				}
				if (previousScreen == 15) {
					creditNames = null;
					aboutTexts = null;
				}
				if (previousScreen == 30) {
					shortDataC = null;
					if (nextScreen != 17) {
						teamFlags = null;
						teamNames = null;
						altStrings = null;
						teamRatings = null;
						System.gc();
					}
				}
				if (previousScreen == 31) {
					// The chosen kits are copied into fresh arrays before the kit tables are
					// dropped. Bit 1 of kitSelection picks the home kit and bit 0 picks the away kit.
					teamOneColors = new short[12];
					teamTwoColors = new short[12];
					System.arraycopy(teamOneKits[(kitSelection & 2) >> 1], 0, teamOneColors, 0, 12);
					System.arraycopy(teamTwoKits[kitSelection & 1], 0, teamTwoColors, 0, 12);
					teamOneKitImages = null;
					teamTwoKitImages = null;
					teamOneKits = null;
					teamTwoKits = null;
					System.gc();
				}
				// After a competition match the played result is stored. Then every other fixture
				// of the round (fixture 0 is the player's) is simulated with simulateResult.
				// fixtureCount holds the fixture count.
				if (previousScreen == 35 && nextScreen != 5 && gameMode > 7 && gameMode < 11) {
					// store the played match and simulate the other fixtures of the round
					if (gameMode == 9 && !groupStage) {
						// Knockout cup: teamStats keeps two shorts per team, the win count at 2
						// * team and the goals at 2 * team + 1. Bit 0 of matchStateFlags set means the
						// player lost.
						teamStats[1] = (short) scoreboard[0];
						teamStats[(fixturePairs[1] << 1) + 1] = (short) scoreboard[1];
						if ((matchStateFlags & 1) == 0) {
							teamStats[0]++;
							playerEliminated = false;
						} else {
							teamStats[fixturePairs[1] << 1]++;
							playerEliminated = true;
						}
						for (int fixture = 1; fixtureCount != fixture; fixture++) {
							byte home = fixturePairs[fixture << 1];
							byte away = fixturePairs[(fixture << 1) + 1];
							int[] result = simulateResult(home, away);
							teamStats[(home << 1) + 1] = (short) result[0];
							teamStats[(away << 1) + 1] = (short) result[1];
							// A simulated knockout tie with equal goals goes to the away side,
							// because only home > away counts as a home win.
							if (result[0] > result[1]) {
								teamStats[home << 1]++;
							} else {
								teamStats[away << 1]++;
							}
						}
						if (!playerEliminated) {
							roundIndex++;
						}
					} else {
						int played = 0;
						// League, season and cup groups store results in 16-short blocks per team,
						// so a team index is shifted by 4.
						applyPairScores(0, fixturePairs[1] << 4, (short) scoreboard[0], (short) scoreboard[1]);
						for (int fixture = 1; fixtureCount != fixture; fixture++) {
							byte home = fixturePairs[fixture << 1];
							byte away = fixturePairs[(fixture << 1) + 1];
							int[] result = simulateResult(home, away);
							applyPairScores(home << 4, away << 4, (short) result[0], (short) result[1]);
						}
						if (!groupStage) {
							sortByScore(0, entryCount);
						} else {
							int groups = entryCount >> 2;
							for (int group = 0; groups != group; group++) {
								int first;
								sortByScore(first = group << 2, first + 4);
							}
							// After round 2 of the groups, the player is out if neither
							// standings[0] nor standings[1] is 0. Those entries are read as the
							// player's table places.
							if (roundIndex == 2 && standings[0] != 0 && standings[1] != 0) {
								playerEliminated = true;
							}
						}
						if (!playerEliminated) {
							roundIndex++;
						}
					}
					if (playerEliminated) {
						nextScreen = 38;
					} else if (roundIndex == lastRound && gameMode == 10 && (!inFirstDivision || standings[0] != 0)) {
						if (!inFirstDivision && (standings[0] == 0 || standings[1] == 0)) {
							divisionChanged = true;
							titleTextId = 31;
							nextScreen = 36;
						} else if (inFirstDivision && (standings[15] == 0 || standings[14] == 0)) {
							divisionChanged = true;
							titleTextId = 155;
							nextScreen = 36;
						}
					} else if (roundIndex < lastRound) {
						nextScreen = 40;
					} else {
						int won;
						if (gameMode != 9) {
							won = standings[0] == 0 ? 1 : 0;
						} else if (competitionId > 5) {
							won = teamStats[0] == lastRound - 3 ? 1 : 0;
						} else {
							won = teamStats[0] == lastRound ? 1 : 0;
						}
						if (won != 0) {
							titleTextId = 31;
							nextScreen = 36;
						} else {
							titleTextId = 155;
							nextScreen = 38;
						}
					}
					loadEntrantNames();
				}
				if (previousScreen == 42 && nextScreen == 43) {
					trophiesWon = 0;
				}
				if (currentScreen == 47) {
					setTextClip(0, 128);
				}
				// The new screen is committed here. Everything above reacted to the old screen,
				// everything below sets up the new one.
				if ((currentScreen = nextScreen) == 45) {
					selectedItem = 0;
					pauseTitleId = 125;
					setUpMatchMenu();
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					framesPerSecond = 11;
					if (paused) {
						loadMenuStrings();
					}
				}
				if (currentScreen == 0) {
					currentOptionTable = optionTables[3];
					menuCount = 6;
					selectedItem = 0;
					leftSoftKeyText = 118;
					if (previousScreen == 3) {
						rightSoftKeyText = -1;
					} else {
						rightSoftKeyText = 1;
					}
				}
				if (currentScreen == 1) {
					menuCount = (currentOptionTable = optionTables[2]).length - 1;
					selectedItem = 0;
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
				}
				if (currentScreen == 3) {
					openResourceStream();
					logoImage = readBitmap(11, 593, 72, 16);
					releaseStream();
					(fonts = new Font[3])[0] = Font.getFont(0, 0, 8);
					fonts[1] = Font.getFont(0, 0, 0);
					fontIndex = 0;
					setFontMode(0);
					borderSize = 11;
					menuRowHeight = 13;
					openResourceStream();
					MainMidlet.loadSounds();
					releaseStream();
					fonts[fontIndex].getSize();
					midlet.getAppProperty("MIDlet-Version").hashCode();
					byte[] config;
					// Config record "cnf": byte 4 holds the language-chosen flag and byte 5 the
					// language. Byte 6 packs the skill in bits 3-4 and the match length in bits
					// 5-6, each stored minus one. Byte 7 holds the saved-mode bits. Bytes 8 to 15
					// hold three big-endian save sizes and a counter.
					languageChosen = (config = loadRecord("cnf"))[4];
					languageIndex = config[5];
					optionTables[1][0] = (config[6] >> 3 & 3) + 1;
					optionTables[0][0] = (config[6] >> 5 & 3) + 1;
					savedCompetitions = config[7];
					cupRecordSize = ((config[8] & 0xff) << 8) + (config[9] & 0xff);
					leagueRecordSize = ((config[10] & 0xff) << 8) + (config[11] & 0xff);
					seasonRecordSize = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
					trophiesWon = (short) (((config[14] & 0xff) << 8) + (config[15] & 0xff));
					System.gc();
					delayFrames = 0;
				}
				if (currentScreen == 4) {
					MainMidlet.playSound(0, 1);
				}
				if (currentScreen == 5) {
					// Without extras the menu drops three ints, one item of three values, starting
					// at the entry whose first value is 72.
					int length = menuTables[0].length;
					if (!moreGamesEnabled) {
						length -= 3;
					}
					menuEntries = new int[length];
					int from = 0;
					for (int to = 0; to < length; to++) {
						if (!moreGamesEnabled && menuTables[0][from] == 72) {
							from += 3;
						}
						menuEntries[to] = menuTables[0][from++];
					}
					startPage(40);
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
					optionTables[10][0] = 1;
					gameMode = -1;
					competitionId = -1;
					teamOneIndex = -1;
					teamTwoIndex = -1;
					kitSelection = 1;
					teamOneGroup = -1;
					teamTwoGroup = -1;
					sprites = null;
					System.gc();
				}
				if (currentScreen == 6) {
					panelIndex = -1;
					loadMatchStrings();
				}
				if (currentScreen == 17) {
					if (competitionId >= 0) {
						menuEntries = menuTables[15];
					} else {
						menuEntries = menuTables[1];
					}
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 19) {
					resetCursorFrame();
					teamOneGroup = -1;
					menuEntries = menuTables[14];
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					drawMenuAt(titleTextId);
				}
				if (currentScreen == 21 || currentScreen == 22) {
					teamOneGroup = -1;
					if (currentScreen == 22) {
						menuEntries = menuTables[17];
						openResourceStream();
						shortDataG = readBitmap(22798, 755, 38, 38);
						releaseStream();
					} else {
						menuEntries = menuTables[16];
					}
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					loadTables();
				}
				if (currentScreen == 48) {
					menuEntries = menuTables[3];
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 25) {
					rangeLow = 0;
					rightSoftKeyText = 1;
					if (gameMode == 10 && roundIndex == 15 && fixtureCount == 0) {
						leftSoftKeyText = -1;
					} else {
						leftSoftKeyText = 118;
					}
					if (gameMode != 9 && roundIndex != 0 && wasPressed) {
						wasPressed = false;
					}
					loadEntrantIcons();
				}
				if (currentScreen == 37) {
					MainMidlet.playSound(3, 1);
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
					creditsPage = 0;
					drawMenuAt(-1);
				}
				// Saving the competition state. The size must match exactly what is written below.
				// With 16 entrants the header is 2 + 32 = 34 bytes, and a league adds 16 * 6 = 96,
				// for 130.
				if (currentScreen == 40) {
					// save the competition state
					delayFrames = 16;
					int header = 2 + (entryCount << 1);
					int size;
					int modeBit;
					String recordName;
					if (gameMode == 9) {
						if (groupStage) {
							// Cup group stage: one flag byte plus six result bytes per entrant.
							// Cup knockout: one flag byte plus one win-count byte per entrant.
							size = header + (1 + entryCount * 6);
						} else {
							size = header + (1 + entryCount);
						}
						modeBit = 2;
						recordName = "cup";
					} else if (gameMode == 8) {
						size = header + entryCount * 6;
						modeBit = 1;
						recordName = "lg";
					} else {
						// Season: two bytes per opponent, one division flag, and six result bytes
						// per entrant, which gives 8 * entryCount + 1.
						size = header + ((entryCount << 3) + 1);
						modeBit = 4;
						recordName = "sc";
					}
					byte[] record = new byte[size];
					int pos = 0;
					pos++;
					// The competition is kept in 4 bits and the skill in the low 4 bits. Neither
					// may exceed 15.
					record[0] = (byte) (((competitionId & 0xf) << 4) + optionTables[1][0]);
					pos++;
					record[1] = (byte) roundIndex;
					for (int idx = 0; entryCount != idx; idx++) {
						record[pos++] = (byte) (entryTable[idx * 3] >> 8 & 0xff);
						record[pos++] = (byte) entryTable[idx * 3];
					}
					if (gameMode == 9) {
						int at = pos;
						byte[] out = record;
						if (groupStage) {
							out[at++] = 15;
							writeStandings(out, at);
						} else {
							out[at++] = 0;
							for (int idx = 0; entryCount != idx; idx++) {
								out[at++] = (byte) teamStats[idx << 1];
							}
							int end = at;
						}
						cupRecordSize = size;
					} else if (gameMode == 8) {
						writeStandings(record, pos);
						leagueRecordSize = size;
					} else {
						int at = pos;
						byte[] out = record;
						for (int idx = 0; entryCount != idx; idx++) {
							out[at++] = (byte) (otherDivisionIds[idx] >> 8);
							out[at++] = (byte) otherDivisionIds[idx];
						}
						if (inFirstDivision) {
							out[at++] = 15;
						} else {
							out[at++] = 0;
						}
						writeStandings(out, at);
						seasonRecordSize = size;
					}
					// The mode bit marks the saved record as resumable. Screens 5 and 17 check the
					// same bits.
					savedCompetitions |= modeBit;
					saveRecord(recordName, record, size);
					saveConfig();
				}
				if (currentScreen == 23) {
					// pick the entrants of a new competition
					leftSoftKeyText = 140;
					rightSoftKeyText = 1;
					loadCompetitionImage(false);
					setMessage(gameTexts[titleTextId], 2);
					initTables();
					// Entrant slot 0 is always the player's team. The remaining slots are drawn at
					// random below.
					entryTable[0] = teamOneOffset;
					entryTable[1] = teamIdsAndOffsets[teamOneIndex << 1];
					teamNames = new String[entryCount];
					openResourceStream();
					loadBlock(24299, 691);
					closeStream();
					int poolSize;
					int[] pool;
					if (optionTables[11][0] == 1) {
						if (competitionId != 6 && competitionId != 5) {
							// In resourceBytes, each group starts with a count byte followed by
							// that many two-byte team ids. Competitions 5 and 6 pool groups 1 to 5
							// together.
							pool = new int[poolSize = resourceBytes[groupOffsets[teamOneGroup]]];
							int pos = groupOffsets[teamOneGroup] + 1;
							for (int idx = 0; idx < poolSize; idx++) {
								pool[idx] = (resourceBytes[pos++] & 0xff) << 8 | resourceBytes[pos++] & 0xff;
							}
						} else {
							pool = new int[poolSize = resourceBytes[groupOffsets[2]] + resourceBytes[groupOffsets[1]]
									+ resourceBytes[groupOffsets[3]] + resourceBytes[groupOffsets[4]] + resourceBytes[groupOffsets[5]]];
							int group = 1;
							int pos = 0;
							int end = 0;
							for (int idx = 0; idx < poolSize; idx++) {
								if (idx >= end) {
									pos = groupOffsets[group] + 1;
									end += resourceBytes[groupOffsets[group++]];
								}
								pool[idx] = (resourceBytes[pos++] & 0xff) << 8 | resourceBytes[pos++] & 0xff;
							}
						}
						if (gameMode == 10) {
							int remaining = entryCount;
							// For a season, entryCount opponents are drawn without repeats.
							// Taken pool slots are marked -1, and the player's own id is skipped.
							while (remaining-- > 0) {
								int pick;
								int id;
								do {
									pick = Sprite.jrand(poolSize);
								} while ((id = pool[pick]) == -1 || id == entryTable[0]);
								otherDivisionIds[remaining] = id;
								pool[pick] = -1;
							}
						}
					} else {
						int pos = 0;
						int group = 1;
						int left = 0;
						pool = new int[poolSize = entryCount];
						if (gameMode != 10) {
							if (competitionId != 6 && competitionId != 5) {
								byte size = resourceBytes[groupOffsets[teamOneGroup]];
								pos = groupOffsets[teamOneGroup] + 1;
								// When the group holds more teams than the competition needs,
								// reading starts after the first block of size ids.
								if (size > entryCount) {
									pos += size << 1;
								}
							}
							for (int idx = 0; idx < entryCount; idx++) {
								if (competitionId == 6 || competitionId == 5) {
									if (left <= 0) {
										pos = groupOffsets[group] + 1 + (resourceBytes[groupOffsets[group++]] << 1);
										// For competitions 5 and 6, a quarter of the entrants is
										// taken from each successive group.
										left = entryCount >> 2;
									}
									left--;
								}
								pool[idx] = (resourceBytes[pos++] & 0xff) << 8 | resourceBytes[pos++] & 0xff;
							}
						} else {
							pool[0] = entryTable[0];
							for (int idx = 0; idx < (entryCount << 1) - 1; idx++) {
								int at;
								int id;
								do {
									if (competitionId == 5) {
										at = groupOffsets[group] + 1 + (resourceBytes[groupOffsets[group]] << 1) + (left << 1);
										if (++group >= 4) {
											group = 1;
											left++;
										}
									} else {
										at = (left << 1) + 1;
										left++;
									}
								} while ((id = (resourceBytes[at++] & 0xff) << 8 | resourceBytes[at] & 0xff) == entryTable[0]);
								if (idx < entryCount) {
									otherDivisionIds[idx] = id;
								} else {
									pool[idx - (entryCount - 1)] = id;
								}
							}
						}
					}
					releaseStream();
					openResourceStream();
					loadBlock(65410, 12876);
					closeStream();
					int remaining = entryCount;
					// Slots 1 and up are filled from the pool. The loop stops at 1, so slot 0
					// keeps the player's team.
					while (remaining-- > 1) {
						int pick;
						int id;
						do {
							pick = Sprite.jrand(poolSize);
						} while ((id = pool[pick]) == -1 || id == entryTable[0]);
						entryTable[remaining * 3] = id;
						entryTable[remaining * 3 + 1] = resourceBytes[id] & 0xff;
						entryTable[remaining * 3 + 2] = (resourceBytes[id + 24] & 0xff) << 16 | (resourceBytes[id + 24 + 1] & 0xff) << 8
								| resourceBytes[id + 24 + 2] & 0xff;
						pool[pick] = -1;
					}
					releaseStream();
					teamOneChosen = false;
				}
				if (currentScreen == 27) {
					// build the fixtures of the current round
					if (roundIndex != lastRound && !playerEliminated) {
						leftSoftKeyText = 118;
					} else {
						leftSoftKeyText = -1;
					}
					// Coming back from the save screen (40) the fixtures already exist. They are
					// shown as results and cannot be left with Back.
					if (previousScreen != 40) {
						if (roundIndex != lastRound) {
							if (gameMode == 9) {
								int perBlock;
								if (groupStage) {
									fixtureCount = entryCount >> 1;
									perBlock = -1;
								} else {
									int left = lastRound - roundIndex - 1;
									int block;
									if (competitionId < 6) {
										// Knockout fixtures are built from blocks of teams. Round
										// 0 of a direct cup uses blocks of 2, round 1 blocks of 4,
										// and so on. Competitions above 5 count from round 3,
										// after the groups.
										block = 1 << roundIndex + 1;
									} else {
										block = 1 << roundIndex - 3 + 1;
									}
									// The number of fixtures halves each round: 2^(roundCount -
									// round - 1).
									fixtureCount = (byte) (1 << left);
									perBlock = block;
								}
								int blockSize = perBlock;
								fixturePairs = new byte[fixtureCount << 1];
								if (!groupStage) {
									int span = blockSize;
									int total;
									byte[] pairs = new byte[total = fixtureCount << 1];
									int wins;
									if (competitionId > 5) {
										wins = roundIndex - 3;
									} else {
										wins = roundIndex;
									}
									int base = 0;
									int filled = 0;
									while (total != filled) {
										for (int off = 0; span != off; off++) {
											int team = base + off;
											// Teams still in the cup have exactly as many wins as
											// rounds played. Once the player is eliminated, teams
											// with at least that many are listed.
											if (!playerEliminated && teamStats[team << 1] == wins || playerEliminated && teamStats[team << 1] >= wins) {
												pairs[filled] = (byte) team;
												filled++;
											}
										}
										base += span;
									}
									fixturePairs = pairs;
								} else {
									int count;
									int half = (count = fixtureCount) >> 1;
									byte[] pairs = new byte[count << 1];
									Object none = null;
									byte[] draw;
									// Group rounds reuse one lot of two fixtures for every group,
									// shifted by 4 team slots per group.
									System.arraycopy(draw = buildFixtures(2), 0, pairs, 0, 4);
									for (int group = 1; half != group; group++) {
										for (int slot = 0; 4 != slot; slot++) {
											pairs[(group << 2) + slot] = (byte) (pairs[slot] + (group << 2));
										}
									}
									fixturePairs = pairs;
								}
							} else {
								if (gameMode == 8) {
									fixtureCount = 16;
								} else {
									fixtureCount = 8;
								}
								fixturePairs = new byte[fixtureCount << 1];
								fixturePairs = buildFixtures(fixtureCount);
							}
						}
						rightSoftKeyText = 1;
					} else {
						rightSoftKeyText = -1;
					}
					loadEntrantNames();
					rangeLow = 0;
				}
				if (currentScreen == 18) {
					resetCursorFrame();
					menuEntries = menuTables[13];
					byte[] record;
					if (gameMode == 9) {
						record = loadRecord("cup");
					} else if (gameMode == 8) {
						record = loadRecord("lg");
					} else {
						record = loadRecord("sc");
					}
					// Only the header is read here, to describe the saved competition on the
					// resume screen. The full load happens when screen 18 is left.
					savedCompetitionId = (byte) ((record[0] & 0xf0) >> 4);
					savedSkill = record[0] & 0xf;
					roundIndex = record[1] & 0xff;
					if (gameMode == 9) {
						if (savedCompetitionId == 1) {
							savedCompetitionTextId = 44;
						}
						if (savedCompetitionId == 2) {
							savedCompetitionTextId = 47;
						}
						if (savedCompetitionId == 3) {
							savedCompetitionTextId = 48;
						}
						if (savedCompetitionId == 4) {
							savedCompetitionTextId = 49;
						}
						if (savedCompetitionId == 5) {
							savedCompetitionTextId = 46;
						}
						if (savedCompetitionId == 6) {
							savedCompetitionTextId = 45;
						}
						if (savedCompetitionId == 7) {
							savedCompetitionTextId = 54;
						}
						if (savedCompetitionId == 8) {
							savedCompetitionTextId = 53;
						}
					} else if (gameMode == 8) {
						if (savedCompetitionId == 5) {
							savedCompetitionTextId = 10;
						} else {
							savedCompetitionTextId = 114;
						}
					} else if (savedCompetitionId == 7) {
						savedCompetitionTextId = 150;
					} else {
						savedCompetitionTextId = 147;
					}
					if (gameMode == 9) {
						menuEntries[0] = 116;
						menuEntries[5] = 24;
					} else {
						menuEntries[0] = 117;
						if (gameMode == 10 && roundIndex == 15) {
							menuEntries[5] = 38;
						} else {
							menuEntries[5] = 25;
						}
					}
					startPage(28);
					selectedItem = 1;
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 36) {
					MainMidlet.playSound(3, 1);
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
					creditsPage = 0;
					setMessage(gameTexts[titleTextId], 2);
					loadCompetitionImage(true);
				}
				if (currentScreen == 38) {
					if (gameMode == 9) {
						titleTextId = 55;
					} else {
						titleTextId = 95;
					}
					if (gameMode == 10 && (!inFirstDivision || standings[0] != 0)) {
						menuEntries = menuTables[18];
					} else {
						int[] source;
						int length;
						// The result menu drops one three-int item when it is not the season's
						// "next season" entry. Items leading to screen 39, or to no screen (-1),
						// are filtered out.
						menuEntries = new int[(length = (source = menuTables[18]).length) - 3];
						int to = 0;
						for (int from = 0; from < length; from += 3) {
							if (source[from + 2] != 39 && source[from + 2] != -1) {
								menuEntries[to] = source[from];
								menuEntries[to + 1] = source[from + 1];
								menuEntries[to + 2] = source[from + 2];
								to += 3;
							}
						}
						if (gameMode == 9) {
							if (!groupStage) {
								menuEntries[2] = 24;
							} else {
								menuEntries[2] = 26;
							}
							menuEntries[0] = 50;
						}
					}
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
				}
				if (currentScreen == 24) {
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					loadEntrantIcons();
					openResourceStream();
					cupImages = readBitmap(4999, 2267, 28, 160);
					releaseStream();
					System.gc();
				}
				if (currentScreen == 26) {
					selectedItem = 0;
					rangeLow = 0;
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					loadEntrantIcons();
				}
				if (currentScreen == 16) {
					menuEntries = menuTables[12];
					if (previousScreen == 33) {
						menuEntries[2] = 33;
					} else {
						menuEntries[2] = 5;
					}
					bandHeight = measureHeight(gameTexts[64], '|') + 4;
					startPage(28 + bandHeight);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 34) {
					menuEntries = menuTables[11];
					if (previousScreen == 33) {
						menuEntries[2] = 33;
					} else {
						menuEntries[2] = 45;
					}
					setFontMode(1);
					bandHeight = measureHeight(gameTexts[134], '|') + 4;
					startPage(28 + bandHeight);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 11) {
					menuEntries = menuTables[2];
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 32) {
					setScrollingText(5, optionTables[4][0]);
					leftSoftKeyText = -1;
					rightSoftKeyText = 1;
					setTextClip(44, 63);
				}
				if (currentScreen == 12) {
					menuEntries = menuTables[4];
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 13) {
					setScrollingText(7, optionTables[7][0]);
					leftSoftKeyText = -1;
					rightSoftKeyText = 1;
					setTextClip(44, 63);
				}
				if (currentScreen == 14) {
					pageTextId = optionTables[9][optionTables[9][0]];
					bandHeight = measureHeight(gameTexts[pageTextId], '|') + 4;
					selectedItem = 0;
					leftSoftKeyText = -1;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 15) {
					creditNames = readStrings(15, 2);
					aboutTexts = readStrings(22, 3);
					creditsPage = 0;
					selectedItem = 0;
					leftSoftKeyText = -1;
					rightSoftKeyText = 1;
					findRangeEnd(0);
				}
				if (currentScreen == 29) {
					int columns;
					int entries;
					if (gameMode != 8 && competitionId != 6 && competitionId != 5) {
						columns = 3;
						entries = 6;
						firstGroupChoice = 0;
					} else {
						columns = 4;
						entries = 5;
						firstGroupChoice = 1;
					}
					// Integer ceiling: 6 entries in 3 columns give 2 pages, and 5 in 4 give 2.
					gridRowCount = entries / columns;
					if (entries % columns != 0) {
						gridRowCount++;
					}
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					selectedItem = 0;
					if (previousScreen == 35) {
						teamTwoGroup = -1;
						teamOneGroup = -1;
						teamOneIndex = -1;
						teamTwoIndex = -1;
						System.gc();
					} else if (teamOneGroup != -1) {
						if (teamTwoGroup != -1) {
							teamTwoGroup = -1;
						}
					}
					if (teamOneGroup != -1 && teamOneChosen) {
						if (teamTwoGroup == -1) {
							titleTextId = 137;
						}
					} else if (gameMode == 8) {
						titleTextId = 136;
					} else {
						titleTextId = 138;
					}
					loadTables();
				}
				if (currentScreen == 30) {
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					selectedItem = 0;
					if (previousScreen != 29 && previousScreen != 31) {
						teamOneChosen = false;
					}
					if (!teamOneChosen) {
						teamOneOffset = -1;
					}
					if (teamOneOffset == -1) {
						titleTextId = 138;
					} else if (teamTwoOffset == -1) {
						titleTextId = 137;
					}
					loadGroupTeams();
					openResourceStream();
					loadBlock(44312, 21098);
					int count;
					teamFlags = new short[count = groupTeamCount][77];
					for (int team = 0; team < count; team++) {
						for (int pixel = 0; pixel < 77; pixel++) {
							// Each flag is 77 shorts, that is 11 by 7 pixels, of two bytes. The
							// shift applies to the whole sum. For team id 2, pixel 0 reads bytes
							// 308 and 309.
							int at = pixel + 77 * teamIdsAndOffsets[team << 1] << 1;
							teamFlags[team][pixel] = (short) (((resourceBytes[at] & 0xff) << 8) + (resourceBytes[at + 1] & 0xff));
						}
					}
					releaseStream();
					gridRowCount = groupTeamCount / 8;
					if (groupTeamCount % 8 != 0) {
						gridRowCount++;
					}
					// The list scrolls by pages of 8 and keeps up to 16 rows loaded around the
					// selection. Near the end, the window is moved back one page.
					if ((rangeLow = selectedItem - (selectedItem & 7)) + 8 < groupTeamCount) {
						if ((rangeHigh = rangeLow + 16) > groupTeamCount) {
							rangeHigh = groupTeamCount;
						}
					} else {
						rangeLow -= 8;
						rangeHigh = groupTeamCount;
					}
					openResourceStream();
					shortDataC = readBitmap(2292, 176, 19, 18);
					releaseStream();
				}
				if (currentScreen == 31) {
					openResourceStream();
					loadKitColors();
					releaseStream();
					teamOneKitImages = new short[2][];
					teamTwoKitImages = new short[2][];
					for (int kit = 0; kit < 2; kit++) {
						openResourceStream();
						teamOneKitImages[kit] = readBitmap(4906, 93, 8, 17, teamOneKits[kit]);
						releaseStream();
					}
					for (int kit = 0; kit < 2; kit++) {
						openResourceStream();
						teamTwoKitImages[kit] = readBitmap(4906, 93, 8, 17, teamTwoKits[kit]);
						releaseStream();
					}
					System.gc();
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 33) {
					loadMenuStrings();
					(menuEntries = menuTables[7])[0] = nextPeriodTextId;
					startPage(28);
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
				}
				if (currentScreen == 35) {
					if (previousScreen == 45) {
						resetState();
						loadMenuStrings();
						loadTitleImage();
					}
					// Bit 1 of matchStateFlags marks a draw, and bit 0 a defeat. Only a real decision
					// plays the win or loss jingle.
					if (gameMode != 28 && (matchStateFlags & 2) == 0 && previousScreen == 45) {
						if ((matchStateFlags & 3) == 0) {
							MainMidlet.playSound(1, 1);
						} else {
							MainMidlet.playSound(2, 1);
						}
					}
					if (gameMode == 7) {
						menuEntries = menuTables[9];
					} else {
						menuEntries = menuTables[8];
						if (gameMode > 7 && gameMode < 11) {
							if (gameMode == 9) {
								menuEntries[0] = 73;
							} else {
								menuEntries[0] = 74;
							}
							if (roundIndex < lastRound - 1) {
								menuEntries[2] = 40;
							} else {
								menuEntries[2] = 38;
							}
							menuEntries[5] = 40;
						} else {
							menuEntries[0] = 129;
							menuEntries[2] = 6;
							menuEntries[5] = 5;
						}
					}
					if (matchPeriod > 3) {
						startPage(42);
					} else {
						startPage(28);
					}
					leftSoftKeyText = 118;
					rightSoftKeyText = -1;
				}
				if (currentScreen == 42) {
					menuEntries = menuTables[10];
					bandHeight = measureHeight(gameTexts[132], '|') + 4;
					startPage(28 + bandHeight);
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
				}
				if (currentScreen == 43) {
					delayFrames = 16;
					resetTallies(true);
					drawMenuAt(-1);
				}
				if (currentScreen == 46) {
					saveConfig();
				}
				if (currentScreen == 47) {
					menuCount = 0;
					int firstLine = 37;
					int firstText = 71;
					pageTextId = 71;
					bandHeight = measureHeight(gameTexts[pageTextId], '|');
					pageTextY = 37;
					delayFrames = 24;
					leftSoftKeyText = -1;
					rightSoftKeyText = 1;
					setTextClip(36, 70);
				}
			}
			if (currentScreen == 45) {
				// the match itself
				if (!paused) {
					if (clockRunning) {
						matchClock++;
					}
					if (ballOwner != null) {
						// While a player carries the ball, its position comes from computeOffset, not
						// from physics.
						ballZoneFlags = classifyPoint(ballX, ballY, ballZ, false);
					} else {
						nextBallX = ballX + ballVelocityX;
						nextBallY = ballY + ballVelocityY;
						nextBallZ = ballZ + ballVelocityZ;
						// ballZoneFlags bit 0 means the ball crossed y = -8704, and bit 1 that it
						// crossed +8704. These are the side lines.
						ballZoneFlags = nextBallY <= 8704 && ballY <= 8704 ? nextBallY >= -8704 && ballY >= -8704 ? 0 : 1 : 2;
						if (nextBallX <= 13404 && ballX <= 13404) {
							if (nextBallX < -13404 || ballX < -13404) {
								// The left goal is handled by mirroring x, so collideGoal(true)
								// can use the right-goal code. The mirror is undone right after.
								ballX = -ballX;
								nextBallX = -nextBallX;
								ballVelocityX = -ballVelocityX;
								ballZoneFlags |= collideGoal(true);
								ballX = -ballX;
								nextBallX = -nextBallX;
								ballVelocityX = -ballVelocityX;
							}
						} else {
							ballZoneFlags |= collideGoal(false);
						}
						// collisions of the low ball with the players
						if (ballZ <= 499 || nextBallZ <= 499) {
							int idx = sprites.length;
							while (idx-- > 0) {
								Sprite player = sprites[idx];
								// The owner who also touched it last keeps the ball without being
								// tested again.
								if (lastKicker == player && lastToucher == player) {
									continue;
								}
								int dx = ballX - (player.posX - player.velX);
								int dy = ballY - (player.posY - player.velY);
								int dvx = ballVelocityX - player.velX;
								int dvy = ballVelocityY - player.velY;
								long along;
								// along is the dot product of relative position and relative
								// velocity. Only a ball closing in, with along <= 0, can hit.
								if ((along = dx * dvx + dy * dvy >> 8) <= 0L) {
									long distSq;
									int step;
									int hitZ;
									// 25600 is 160 squared, so the contact radius is 160. Already
									// inside it means the contact happens this step.
									if ((distSq = dx * dx + dy * dy - 25600 >> 8) <= 0L) {
										step = 0;
										hitZ = nextBallZ;
									} else {
										long speedSq;
										long disc;
										long root;
										if ((speedSq = dvx * dvx + dvy * dvy >> 8) == 0L || (disc = along * along - speedSq * distSq) < 0L
												|| (root = -along - Sprite.sqrtLong(disc)) > speedSq) {
											continue;
										}
										step = (int) ((root << 8) / speedSq);
										hitZ = ballZ + (step * ballVelocityZ >> 8);
									}
									if (hitZ <= 499) {
										Sprite candidate = player;
										if (offsidePlayer == null && (candidate.index & 2) != 0) {
											offsidePlayer = candidate;
										}
										// Only contacts between heights 157 and 499 deflect the
										// ball, and not for players with status bit 3.
										if (hitZ > 156 && (player.state & 8) == 0) {
											int facing;
											int damping;
											if ((facing = dx * Sprite.cosine(player.heading) + dy * Sprite.sine(player.heading)) >= 0) {
												// A ball in front of the player is nearly stopped
												// (factor 5/256). From behind it bounces back at
												// 40/256. A keeper in his box, near his own goal
												// line, with the ball not held by his side, lets it
												// through to be handled elsewhere.
												if (hitZ > 437 || (player.flags & 1) != 0 && (lastKicker == null || lastKicker.side != player.side)
														&& player.posY < 3753 && player.posY > -3753
														&& (player.posX > 10624 || player.posX < -10624)) {
													continue;
												}
												damping = 5;
											} else {
												damping = 40;
											}
											if (distSq <= 0L) {
												int len;
												if ((len = Sprite.maxAbs(dx, dy)) != 0) {
													// This pushes the ball out to radius 160: dx *
													// (40960 / len) >> 8 equals dx * 160 / len. With len
													// 0 it goes 160 units along the heading instead.
													int scale = 40960 / len;
													nextBallX = player.posX + (dx * scale >> 8);
													nextBallY = player.posY + (dy * scale >> 8);
												} else {
													nextBallX = player.posX + (160 * Sprite.cosine(player.heading) >> 8);
													nextBallY = player.posY + (160 * Sprite.sine(player.heading) >> 8);
												}
											} else {
												nextBallX = ballX + (step * ballVelocityX >> 8);
												nextBallY = ballY + (step * ballVelocityY >> 8);
												nextBallZ = hitZ;
											}
											ballVelocityX = -(ballVelocityX * damping) >> 8;
											ballVelocityY = -(ballVelocityY * damping) >> 8;
											lastToucher = player;
											if ((player.flags & 1) == 0) {
												lastKicker = null;
											}
										}
									}
								}
							}
						}
						// gravity and friction
						if (nextBallZ > 36) {
							// In the air: gravity of 21 per frame and drag of 14 along the
							// velocity. Below speed 14 the ball stops outright, so a velocity
							// never overshoots to the opposite sign.
							ballVelocityZ -= 21;
							int speed;
							if ((speed = Sprite.approxMag3(ballVelocityX, ballVelocityY, ballVelocityZ)) > 14) {
								ballVelocityX -= ballVelocityX * 14 / speed;
								ballVelocityY -= ballVelocityY * 14 / speed;
								ballVelocityZ -= ballVelocityZ * 14 / speed;
							} else {
								ballVelocityX = 0;
								ballVelocityY = 0;
								ballVelocityZ = 0;
							}
						} else {
							nextBallZ = 36;
							// On the ground the bounce keeps 135/256 of the vertical speed, and
							// bounces under 21 are dropped. Rolling friction is 23 per frame.
							if ((ballVelocityZ = -(ballVelocityZ * 135) >> 8) < 21) {
								ballVelocityZ = 0;
							}
							int speed;
							if ((speed = Sprite.approxMag2(ballVelocityX, ballVelocityY)) > 23) {
								ballVelocityX -= ballVelocityX * 23 / speed;
								ballVelocityY -= ballVelocityY * 23 / speed;
							} else {
								ballVelocityX = 0;
								ballVelocityY = 0;
							}
						}
						ballX = nextBallX;
						ballY = nextBallY;
						ballZ = nextBallZ;
					}
					// defensive lines and zones of both teams
					if (lastToucher != null && (matchState != 0 && matchState != 11 && matchState != 3 && matchState != 6)) {
						int side = lastToucher.side;
						int other = 1 - side;
						int[] lines = teamLines[side];
						int[] otherLines = teamLines[other];
						int lineX;
						if (side == 0) {
							lineX = ballX + 6826;
						} else {
							lineX = ballX - 6826;
						}
						// The attacking front line sits 6826 ahead of the ball, with the other
						// lines 5120 apart behind it. The defending lines are spaced 3840 from the
						// clamped back line.
						int front = clampSignedMax(side, clampSigned(side, lineX, 9344), 3520);
						lines[2] = front;
						if (side == 0) {
							lines[1] = front - 5120;
							lines[0] = front - 10240;
						} else {
							lines[1] = front + 5120;
							lines[0] = front + 10240;
						}
						int back = clampSignedMax(other, clampSigned(other, lines[2], sideSettings[other][5]), -9344);
						otherLines[0] = back;
						if (other == 0) {
							otherLines[1] = back + 3840;
							otherLines[2] = back + 7680;
						} else {
							otherLines[1] = back - 3840;
							otherLines[2] = back - 7680;
						}
						int halfWidth;
						// The zone half-width narrows as the ball goes wide or deep, but never
						// below 5802. The zone is then slid to stay inside y = ±6656.
						if ((halfWidth = -(Sprite.formationBounds[side][3] << 8) - Sprite.abs(ballY >> 1) - Sprite.abs(ballX >> 3)) < 5802) {
							halfWidth = 5802;
						}
						int top;
						int bottom;
						if (ballY + halfWidth >= 6656) {
							top = 6656;
							bottom = 6656 - (halfWidth << 1);
						} else if (ballY - halfWidth <= -6656) {
							bottom = -6656;
							top = -6656 + (halfWidth << 1);
						} else {
							bottom = ballY - halfWidth;
							top = ballY + halfWidth;
						}
						if (side == 0) {
							Sprite.layoutSide(side, lines[0], lines[2], bottom, top);
							Sprite.layoutSide(other, otherLines[2], otherLines[0], bottom, top);
						} else {
							Sprite.layoutSide(side, lines[2], lines[0], bottom, top);
							Sprite.layoutSide(other, otherLines[0], otherLines[2], bottom, top);
						}
					}
					// every 16 frames: update the cells occupied by the players and the ball
					if ((frameCount & 0xf) == 0) {
						int idx = sprites.length;
						while (idx-- > 0) {
							Sprite player;
							int cell;
							if ((cell = cellIndexAt((player = sprites[idx]).posX, player.posY)) != player.pitchCell) {
								if (player.side == 0) {
									if ((player.flags & 1) != 0) {
										// Keepers, with kind bit 0 set, weigh 16 and outfield
										// players 3, with opposite signs for the two teams.
										spreadPlayerWeight(player.pitchCell, (short) -16);
										spreadPlayerWeight(cell, (short) 16);
									} else {
										spreadPlayerWeight(player.pitchCell, (short) -3);
										spreadPlayerWeight(cell, (short) 3);
									}
								} else if ((player.flags & 1) != 0) {
									spreadPlayerWeight(player.pitchCell, (short) 16);
									spreadPlayerWeight(cell, (short) -16);
								} else {
									spreadPlayerWeight(player.pitchCell, (short) 3);
									spreadPlayerWeight(cell, (short) -3);
								}
								if (player.pitchCell != -1) {
									cellOccupancy[player.pitchCell]--;
								}
								if (cell != -1) {
									cellOccupancy[cell]++;
								}
								player.pitchCell = cell;
							}
						}
						int cell;
						if ((cell = cellIndexAt(ballX, ballY)) != ballCell) {
							spreadBallWeight(ballCell, (short) -32);
							spreadBallWeight(cell, (short) 32);
							ballCell = cell;
						}
						// order both teams by the value of their cells
						int taken = 0;
						short[] best = new short[2];
						int[] picks = new int[2];
						for (int rank = 0; rank < 11; rank++) {
							picks[0] = -1;
							picks[1] = -1;
							int candidate = sprites.length;
							while (candidate-- > 0) {
								if ((taken & 1 << candidate) == 0) {
									int side = sprites[candidate].side;
									int playerCell;
									short value;
									if ((playerCell = sprites[candidate].pitchCell) != -1) {
										value = cellValues[playerCell];
									} else if (side == 0) {
										value = -32767;
									} else {
										value = 32767;
									}
									// The XOR flips the comparison for team 1, so one loop finds
									// both the maximum and the minimum.
									if (picks[side] != -1 && ((value > best[side] ? 1 : 0) ^ (side == 1 ? 1 : 0)) == 0) {
										continue;
									}
									best[side] = value;
									picks[side] = candidate;
								}
							}
							rankedPlayers[0][rank] = (byte) picks[0];
							rankedPlayers[1][rank] = (byte) picks[1];
							taken |= 1 << picks[0] | 1 << picks[1];
						}
					}
					// every 8 frames: find the first player of each team able to reach the ball
					if ((frameCount & 7) == 0) {
						interceptors[0] = null;
						interceptors[1] = null;
						if (matchState == 1 || matchState == 3) {
							int[] homeInfo = interceptInfo[0];
							int[] awayInfo = interceptInfo[1];
							// 8388607 serves as "not reached" for the frame and distance fields.
							homeInfo[3] = 8388607;
							awayInfo[3] = 8388607;
							homeInfo[4] = 8388607;
							awayInfo[4] = 8388607;
							int steps = 0;
							int reach = 240;
							int keeperReach = 240;
							int keeperStep = sideSettings[0][14] * 3;
							int finished = 0;
							// The ball is predicted ahead 3 frames at a time, up to 15 frames.
							// Outfield reach grows by 408 per step. The keeper reach grows by his
							// skill times 3.
							while (interceptors[0] == null || interceptors[1] == null) {
								steps += 3;
								if (predictBall(steps) != 0) {
									break;
								}
								reach += 408;
								keeperReach += keeperStep;
								int px = nextBallX;
								int py = nextBallY;
								int pz = nextBallZ;
								int idx = sprites.length;
								while (idx-- > 0) {
									if ((finished & 1 << idx) != 0) {
										continue;
									}
									Sprite player;
									int range;
									if (((player = sprites[idx]).flags & 1) == 0) {
										if (pz <= 499) {
											range = reach;
										} else {
											// A ball above 561 is out of outfield reach, and above
											// 749 out of keeper reach. Between 500 and those
											// heights the reach shrinks by 136 or 816.
											if (pz > 561) {
												continue;
											}
											range = reach - 136;
										}
									} else if (pz <= 499) {
										range = keeperReach;
									} else {
										if (pz > 749) {
											continue;
										}
										range = keeperReach - 816;
									}
									int side = player.side;
									int[] info = interceptInfo[side];
									int dist;
									if ((dist = Sprite.maxAbs(player.posX - px, player.posY - py)) > range) {
										// Nobody within range at 15 frames: the closest player is
										// kept as a fallback.
										if (steps >= 15 && dist < info[4]) {
											interceptors[side] = player;
											info[3] = steps;
											info[4] = dist;
											info[0] = px;
											info[1] = py;
											info[2] = pz;
										}
										continue;
									}
									// A player whose distance stops improving is done, so he is
									// skipped on later steps.
									if (dist >= info[4]) {
										if (interceptors[side] == player) {
											finished |= 1 << idx;
										}
										continue;
									}
									interceptors[side] = player;
									info[3] = steps;
									info[4] = dist;
									info[0] = px;
									info[1] = py;
									info[2] = pz;
									if (interceptors[1 - side] != null) {
										break;
									}
								}
								if (steps >= 15) {
									break;
								}
							}
							int side;
							int[] own;
							int[] other;
							if (lastToucher != null) {
								side = lastToucher.side;
								own = interceptInfo[side];
								other = interceptInfo[1 - lastToucher.side];
							} else {
								side = kickingSide;
								own = interceptInfo[side];
								other = interceptInfo[defendingSide];
							}
							// The side that touched last keeps the attacking flag (entry 5) only
							// if it reaches the ball no later than the other side.
							if (own[3] <= other[3]) {
								own[5] = 1;
								setSide(side, false);
							} else {
								own[5] = 0;
							}
							other[5] = 0;
						} else {
							interceptInfo[kickingSide][5] = 1;
							interceptInfo[defendingSide][5] = 0;
						}
					}
					// pass targets of the team in possession
					if (lastToucher != null && interceptInfo[lastToucher.side][5] != 0) {
						if (controlledPlayer != null && lastToucher.side == 0) {
							int check;
							// The pass target is reused for up to 11 frames while the pass to it
							// stays possible (aimAt 0 or 3). Otherwise a new one is searched.
							if (passTargetTimer != 0 && humanPassTarget != null && humanPassTarget != controlledPlayer
									&& ((check = controlledPlayer.aimAt(humanPassTarget.leadX, humanPassTarget.leadY, 0, 0, 512, true)) == 0 || check == 3)) {
								passTargetTimer--;
							} else {
								humanPassTarget = controlledPlayer.findTarget(0, 512, false, true);
								passTargetTimer = 11;
							}
						} else if (passTargetTimer != 0 && aiPassTarget != null && aiPassTarget != lastToucher) {
							passTargetTimer--;
						} else {
							aiPassTarget = lastToucher.findTarget(1100, 512, true, false);
							passTargetTimer = 11;
						}
					} else {
						humanPassTarget = null;
						aiPassTarget = null;
						passTargetTimer = 0;
					}
					updateHighlight(0);
					updateHighlight(1);
					// every 16 frames: send two team mates into free cells ahead of the ball carrier
					if ((frameCount & 0xf) == 0) {
						int prevSide;
						if (attackLeader != null) {
							prevSide = attackLeader.side;
						} else {
							prevSide = -1;
						}
						if (interceptInfo[0][5] == 1) {
							attackLeader = interceptors[0];
						} else if (interceptInfo[1][5] == 1) {
							attackLeader = interceptors[1];
						} else {
							attackLeader = lastToucher;
						}
						if (attackLeader != null && matchState != 0 && (attackLeader.flags & 1) == 0) {
							if (attackLeader != null && prevSide != attackLeader.side) {
								runnerCells[0] = -1;
								runnerCells[1] = -1;
							}
							supportRunners = findNearestSprites(attackLeader.side, 2, 163, true, true);
							// Orders the two runners so that supportRunners[0] has the larger roster
							// value.
							if (Sprite.formationPoints[(attackLeader.sideBase + supportRunners[0].sideIndex << 1) + 1] < Sprite.formationPoints[(attackLeader.sideBase
									+ supportRunners[1].sideIndex << 1) + 1]) {
								Sprite swap = supportRunners[0];
								supportRunners[0] = supportRunners[1];
								supportRunners[1] = swap;
							}
							int corner;
							// Near the opponent's corner (|y| > 5161 and 3072 past halfway) the
							// free-cell search is skipped, and the fixed box cells below are used.
							if (attackLeader.posY > 5161
									&& (attackLeader.side == 0 && attackLeader.posX > 3072 || attackLeader.side == 1 && attackLeader.posX < -3072)) {
								corner = 0;
							} else if (attackLeader.posY < -5161
									&& (attackLeader.side == 0 && attackLeader.posX > 3072 || attackLeader.side == 1 && attackLeader.posX < -3072)) {
								corner = 1;
							} else {
								corner = -1;
							}
							int helper = 2;
							while (helper-- > 0) {
								chosen: {
									if (attackLeader.side == 0 && supportRunners[helper] != humanPassTarget
											|| attackLeader.side == 1 && supportRunners[helper] != aiPassTarget) {
										if (corner == -1) {
											int which = helper;
											int side = attackLeader.side;
											int cell;
											int column = (cell = attackLeader.pitchCell) & 0x1f;
											int row = cell >> 5;
											int dirX;
											if (side == 0) {
												dirX = 1;
											} else {
												dirX = -1;
											}
											int dirY;
											if (which == 0) {
												dirY = 1;
											} else {
												dirY = -1;
											}
											int lane = offsideColumns[side];
											// Offsets are read backwards in pairs, so each pair is
											// stored as column then row. The last pair of
											// runCellOffsets means 3 columns forward and 4 rows
											// toward dirY. Near the lane, or for kind bit 4,
											// laneRunCellOffsets is measured from the lane column
											// instead.
											int idx = runCellOffsets.length;
											while (true) {
												if (idx < 2) {
													break chosen;
												}
												int dRow;
												int dColumn;
												int base;
												if (column + 3 > lane && side == 0 || column - 3 < lane && side == 1
														|| (supportRunners[which].flags & 0x10) != 0) {
													dRow = dirY * laneRunCellOffsets[--idx];
													dColumn = dirX * laneRunCellOffsets[--idx];
													base = (cell & ~0x1f) + lane;
												} else {
													dRow = dirY * runCellOffsets[--idx];
													dColumn = dirX * runCellOffsets[--idx];
													base = cell;
												}
												int target;
												// Cells below 32 or above 479 skip the edge rows.
												// The row check rejects offsets that wrapped into a
												// neighbouring row.
												if ((target = base + dColumn + (dRow << 5)) >= 32 && target <= 479
														&& target >> 5 == row + dRow
														&& ((cellOccupancy[target] == 0 ? 1 : 0) ^ (target == supportRunners[which].pitchCell ? 1 : 0)) != 0) {
													int targetColumn = target & 0x1f;
													setCursorFromIndex(target);
													// The cell must lie past the lane toward the
													// opponent, reachable by a clear pass and by the
													// carrier within 1024.
													if (targetColumn != lane && ((targetColumn < lane ? 1 : 0) ^ (side != 0 ? 1 : 0)) != 0
															&& attackLeader.aimAt(cellCenterX, cellCenterY, 0, 0, 512, false) == 0
															&& attackLeader.hasClearLine(1024)) {
														runnerCells[which] = target;
														break chosen;
													}
												}
											}
										}
										int which = helper;
										int start;
										if (attackLeader.side == 0) {
											start = 185;
										} else {
											start = 163;
										}
										if (which != 0) {
											start += 96;
										}
										// Fallback: the first free cell of a 3 by 4 block,
										// preferring a cell value better for the team than the
										// current target.
										for (int row = 0; 3 != row; row++) {
											for (int column = 0; 4 != column; column++) {
												int cell = start + column + (row << 5);
												int current = runnerCells[which];
												if (cellOccupancy[cell] == 0 && (current == -1 || cellValues[cell] != cellValues[current]
														&& ((cellValues[cell] > cellValues[current] ? 1 : 0) ^ (attackLeader.side != 0 ? 1 : 0)) != 0)) {
													runnerCells[which] = cell;
													break;
												}
											}
										}
									}
								}
								if (runnerCells[helper] == -1) {
									supportRunners[helper] = null;
								}
							}
						} else {
							supportRunners[0] = null;
							supportRunners[1] = null;
							runnerCells[0] = -1;
							runnerCells[1] = -1;
						}
					}
					assignMarking(false);
					stateDone: {
						// requestedState holds the match state to enter and matchState the current one.
						// The old state is left first, then the new one is set up once.
						if (requestedState != matchState) {
							// leave the old match state
							if ((previousState = matchState) == 0) {
								targetSwitchDelay = 0;
							}
							if (previousState == 2) {
								cameraLeadSide = kickingSide;
								Sprite.resetInput();
								resetOffsideLines();
								matchStateFlags |= 8;
								System.gc();
								timeUpShown = false;
							}
							if (previousState == 6) {
								markZoneFixed = false;
							}
							if (previousState == 10) {
								cameraLeadSide = kickingSide;
							}
							if (previousState == 11) {
								cameraGoal = null;
								cameraSpriteSpeed = 66;
							}
							// enter the new match state
							if ((matchState = requestedState) == 0) {
								// kick-off
								openResourceStream();
								shortBufferB = readBitmap(3222, 369, 25, 28);
								shortBufferC = readBitmap(3591, 755, 40, 37);
								releaseStream();
								cameraSprite = null;
								cameraGoal = new int[2];
								matchStateFlags |= 8;
								placeBall(0, 0, 36, true);
								cameraSprite = null;
								cameraGoal = null;
								cameraX = 0;
								cameraY = 0;
								// Bit 1 of kickOffSides asks for a change of ends. XOR with 3
								// flips the kicking side (bit 0) and clears the request.
								if ((kickOffSides & 2) != 0) {
									setSide(kickOffSides ^= 3, false);
									setMirror(!viewMirrored);
								}
								Sprite.setLimitLine(0, -8704, 0, 8704, 0);
								Sprite.setLimitLine(0, 8704, 0, -8704, 1);
								Sprite.setKeepDistance(2342, defendingSide);
								Sprite.setSideForces(82, kickingSide);
								Sprite.setSideForces(114, defendingSide);
								Sprite.setGlobalSpeed(136);
								Sprite.layoutSide(0, -6720, 0, Sprite.formationBounds[0][3] << 8, -Sprite.formationBounds[0][3] << 8);
								Sprite.layoutSide(1, 0, 6720, Sprite.formationBounds[1][3] << 8, -Sprite.formationBounds[1][3] << 8);
								int idx = sprites.length;
								while (idx-- > 0) {
									sprites[idx].requestPhase(19, true);
								}
								Sprite[] strikers;
								if ((strikers = findNearestSprites(kickingSide, 2, 31, false, true))[0].homeY > strikers[1].homeY) {
									Sprite swap = strikers[0];
									strikers[0] = strikers[1];
									strikers[1] = swap;
								}
								if (0 == kickingSide) {
									setTarget(strikers[0]);
									controlledPlayer.requestPhase(4, true);
								} else {
									setTarget(findNearestSprites(defendingSide, 1, 1, false, true)[0]);
									strikers[0].requestPhase(17, true);
								}
								strikers[1].requestPhase(18, true);
								Sprite[] defenders;
								if ((defenders = findNearestSprites(defendingSide, 2, 31, false, true))[0] != null && defenders[1] != null
										&& ((defenders[0].flags | defenders[1].flags) & 1) == 0) {
									if (defenders[0].homeY > defenders[1].homeY) {
										Sprite swap = defenders[0];
										defenders[0] = defenders[1];
										defenders[1] = swap;
									}
									if (defendingSide == 0) {
										defenders[0].homeX = -768;
										defenders[1].homeX = -512;
									} else {
										defenders[0].homeX = 768;
										defenders[1].homeX = 512;
									}
									defenders[0].homeY = -2854;
									defenders[1].homeY = 2854;
								}
								if (matchPeriod == 2 && matchClock == 0) {
									setMessage(matchTexts[2], 0);
								} else {
									setMessage(matchTexts[7], 0);
								}
								MainMidlet.playSound(4, 1);
								showControlledPlayer = true;
								showPassTarget = true;
							}
							if (matchState == 1) {
								stoppageFlags = 0;
								foulingPlayer = null;
								Sprite.setSideForces(66, 0);
								Sprite.setSideForces(66, 1);
								Sprite.setGlobalSpeed(currentSkillSpeed[0]);
								clockRunning = true;
								showControlledPlayer = true;
								showPassTarget = true;
							}
							if (matchState == 2) {
								// play stopped: goal, foul, out or end of a period
								clockRunning = false;
								if (0 != (stoppageFlags & 0xc)) {
									scored: {
										int scoringSide;
										if ((stoppageFlags & 4) != 0) {
											scoringSide = 1;
										} else {
											if ((stoppageFlags & 8) == 0) {
												break scored;
											}
											scoringSide = 0;
										}
										Sprite scorer;
										if (lastKicker != null) {
											scorer = lastKicker;
										} else {
											scorer = lastToucher;
										}
										int shown;
										if (matchClock < periodEndTicks) {
											shown = matchClock;
										} else {
											shown = periodEndTicks;
										}
										// matchClock counts 11 ticks per game second after scaling,
										// so dividing by 660 gives game minutes. Extra time starts
										// at 90. Bit 7 marks a goal after the period's end, which
										// is shown with " +".
										int minute = shown * clockScale / 660;
										if (matchPeriod > 1) {
											minute += 90;
										}
										if (matchClock < periodEndTicks) {
											minute++;
										} else {
											minute |= 0x80;
										}
										goalScorerText = new StringBuffer().append(scorer.displayName).append(' ')
												.append(String.valueOf(minute & 0x7f)).append(" '").toString();
										if ((minute & 0x80) != 0) {
											goalScorerText = new StringBuffer().append(goalScorerText).append(" +").toString();
										}
										scoreboard[scoringSide]++;
										setSide(scoringSide, true);
										if (scorer.side == 0) {
											controlledPlayer = scorer;
										}
									}
									stateCountdown = 55;
									redrawScore = true;
								} else {
									if (0 != (stoppageFlags & 0x600)) {
										MainMidlet.playSound(5, 1);
										setMessage(matchTexts[4], 0);
										stateCountdown = 44;
									} else if (matchClock >= periodEndTicks) {
										// The end of the second half (1) or of extra time (3)
										// shows the full-time message. Other periods show half
										// time.
										if (matchPeriod != 3 && matchPeriod != 1) {
											MainMidlet.playSound(6, 1);
											setMessage(matchTexts[6], 0);
										} else {
											MainMidlet.playSound(7, 1);
											setMessage(matchTexts[1], 2);
										}
										stateCountdown = 49;
									} else if (0 != (stoppageFlags & 0x100)) {
										MainMidlet.playSound(5, 1);
										setMessage(matchTexts[10], 0);
										stateCountdown = 44;
									} else if (0 != (stoppageFlags & 3)) {
										foulingPlayer = lastToucher;
										stateCountdown = 44;
										MainMidlet.playSound(5, 1);
										setMessage(matchTexts[12], 0);
									} else if (0 != (stoppageFlags & 0x30)) {
										foulingPlayer = lastToucher;
										stateCountdown = 44;
										MainMidlet.playSound(5, 1);
										if (((0 != (stoppageFlags & 0x10) ? 1 : 0) ^ (0 != foulingPlayer.side ? 1 : 0)) != 0) {
											setMessage(matchTexts[0], 0);
										} else {
											setMessage(matchTexts[5], 0);
										}
									}
									Sprite.setGlobalSpeed(54);
								}
							}
							if (matchState == 3) {
								// corner kick
								int startX;
								if ((stoppageFlags & 0x10) != 0) {
									startX = -13259;
									cameraX = -12416;
								} else {
									startX = 13259;
									cameraX = 12416;
								}
								int startY;
								if ((stoppageFlags & 0x40) != 0) {
									startY = 8523;
									cameraY = 8192;
								} else {
									startY = -8523;
									cameraY = -7680;
								}
								placeBall(startX, startY, 36, true);
								panPoints[1][0] = cameraX;
								panPoints[1][1] = cameraY;
								if (kickingSide == 0) {
									panPoints[0][0] = 12160;
								} else {
									panPoints[0][0] = -12160;
								}
								panPoints[0][1] = 0;
								Sprite.setKeepDistance(1536, kickingSide);
								Sprite.setKeepDistance(2342, defendingSide);
								Sprite.setSideForces(98, 0);
								Sprite.setSideForces(98, 1);
								Sprite.setGlobalSpeed(95);
								if (kickingSide == 0) {
									Sprite.layoutSide(0, 1920, 12032, -2581, 2580);
									Sprite.layoutSide(1, 9216, 12032, -2581, 2580);
								} else {
									Sprite.layoutSide(0, -12032, -9216, -2581, 2580);
									Sprite.layoutSide(1, -12032, -1920, -2581, 2580);
								}
								Sprite.resetPositions();
								Sprite[] group;
								Sprite taker;
								int best = (taker = (group = findNearestSprites(kickingSide, 4, 33, false, true))[0]).skills[3] + taker.skills[1];
								for (int idx = 1; idx < group.length; idx++) {
									Sprite mate;
									int value = (mate = group[idx]).skills[3] + mate.skills[1];
									if (best < value) {
										taker = mate;
										best = value;
									}
								}
								if (kickingSide == 0) {
									setTarget(taker);
									controlledPlayer.requestPhase(3, true);
									panStep = 0;
								} else {
									taker.requestPhase(15, true);
									panStep = 3;
								}
								stateCountdown = 16;
								Sprite[] box = findNearestSprites(kickingSide, 3, 7, false, true);
								for (int idx = 0; idx < box.length; idx++) {
									Sprite mate;
									if ((mate = box[idx]) != taker) {
										int depth = 0;
										switch (idx) {
											case 0:
												depth = 10624;
												mate.posY = -1280;
												break;
											case 1:
												depth = 10624;
												mate.posY = 1280;
												break;
											case 2:
												depth = 11264;
												mate.posY = 0;
												break;
											case 3:
												depth = 11392;
												mate.posY = -1280;
												break;
											case 4:
												depth = 11392;
												mate.posY = 1280;
												break;
											default:
												break;
										}
										if (kickingSide == 0) {
											mate.posX = depth;
										} else {
											mate.posX = -depth;
										}
										mate.requestPhase(24, true);
									}
								}
								Sprite postGuard;
								if ((postGuard = findNearestSprites(defendingSide, 1, 57, false, true)[0]) != null) {
									if ((stoppageFlags & 0x10) != 0) {
										postGuard.posX = -13184;
									} else {
										postGuard.posX = 13184;
									}
									if ((stoppageFlags & 0x40) != 0) {
										postGuard.posY = 1093;
									} else {
										postGuard.posY = -1093;
									}
									postGuard.requestPhase(23, true);
								}
								if (kickingSide == 0) {
									sprites[11].posX = 13184;
									sprites[11].posY = 0;
									sprites[11].requestPhase(23, true);
								} else {
									sprites[0].posX = -13184;
									sprites[0].posY = 0;
									sprites[0].requestPhase(23, true);
								}
								assignMarking(true);
								MainMidlet.playSound(5, 1);
								showControlledPlayer = true;
								showPassTarget = true;
							}
							if (matchState == 4) {
								// goal kick
								int startX;
								if ((stoppageFlags & 0x10) != 0) {
									startX = -12032;
								} else {
									startX = 12032;
								}
								int startY;
								if ((stoppageFlags & 0x40) != 0) {
									startY = 2345;
								} else {
									startY = -2345;
								}
								placeBall(startX, startY, 36, true);
								cameraX = ballX;
								cameraY = ballY;
								Sprite.setGlobalSpeed(181);
								Sprite keeper = findNearestSprites(kickingSide, 1, -2, false, true)[0];
								int idx = sprites.length;
								while (idx-- > 0) {
									if (sprites[idx] != keeper) {
										sprites[idx].requestPhase(16, true);
										continue;
									}
									if (kickingSide == 0) {
										sprites[idx].requestPhase(7, true);
										setTarget(sprites[idx]);
										continue;
									}
									sprites[idx].requestPhase(27, true);
								}
								Sprite.layoutSide(0, -4480, 2240, Sprite.formationBounds[0][3] << 8, -Sprite.formationBounds[0][3] << 8);
								Sprite.layoutSide(1, -2240, 4480, Sprite.formationBounds[1][3] << 8, -Sprite.formationBounds[1][3] << 8);
								Sprite.resetPositions();
								Sprite defender;
								if ((defender = findNearestSprites(kickingSide, 1, 59, false, true)[0]) != keeper) {
									if (kickingSide == 0) {
										defender.posX = -8064;
									} else {
										defender.posX = 8064;
									}
									if (defender.posY > 0) {
										defender.posY = 4352;
									} else {
										defender.posY = -4352;
									}
								}
								MainMidlet.playSound(5, 1);
								showControlledPlayer = true;
								showPassTarget = true;
							}
							if (matchState == 5) {
								cameraLeadSide = kickingSide;
								int lineX = teamLines[kickingSide][0];
								if (kickingSide == 0) {
									Sprite.setLimitLine(lineX, 8704, lineX, -8704, 0);
									Sprite.setLimitLine(lineX, 8704, lineX, -8704, 1);
								} else {
									Sprite.setLimitLine(lineX, -8704, lineX, 8704, 0);
									Sprite.setLimitLine(lineX, -8704, lineX, 8704, 1);
								}
								Sprite.setSideForces(82, 0);
								Sprite.setSideForces(82, 1);
								showControlledPlayer = true;
								showPassTarget = true;
							}
							if (matchState == 6) {
								// throw-in
								if ((stoppageFlags & 1) != 0) {
									placeBall(restartX, -8904, 512, true);
									Sprite.setLimitLine(-13440, -8448, 13440, -8448, kickingSide);
									fixMarkingZone(restartX - 3360, -4352, 6720, 4352, true);
								} else {
									placeBall(restartX, 9304, 512, true);
									Sprite.setLimitLine(13440, 7936, -13440, 7936, kickingSide);
									fixMarkingZone(restartX - 3360, 8704, 6720, 4352, true);
								}
								Sprite.setKeepDistance(2048, defendingSide);
								Sprite.setSideForces(98, defendingSide);
								Sprite.setKeepDistance(1792, kickingSide);
								Sprite.setSideForces(114, kickingSide);
								Sprite.setGlobalSpeed(95);
								if (kickingSide == 0) {
									Sprite[] throwers;
									(throwers = findNearestSprites(kickingSide, 3, 33, false, true))[0].requestPhase(5, true);
									setTarget(throwers[1]);
									controlledPlayer.offsetFromCamera(768, 1280);
									controlledPlayer.requestPhase(6, true);
									throwers[2].offsetFromCamera(-768, 3840);
									throwers[2].requestPhase(21, true);
									Sprite[] markers;
									if ((markers = findNearestSprites(defendingSide, 2, 33, false, false))[0] != null) {
										markers[0].offsetFromCamera(768, 1281);
									}
									if (markers[1] != null) {
										markers[1].offsetFromCamera(-768, 3841);
									}
								} else {
									Sprite[] throwers;
									(throwers = findNearestSprites(kickingSide, 3, 33, false, true))[0].requestPhase(20, true);
									throwers[1].offsetFromCamera(768, 1280);
									throwers[1].requestPhase(22, true);
									throwers[2].offsetFromCamera(-768, 3840);
									throwers[2].requestPhase(21, true);
									setTarget(findNearestSprites(defendingSide, 1, 33, false, true)[0]);
									controlledPlayer.offsetFromCamera(0, 2048);
									controlledPlayer.requestPhase(6, true);
								}
								MainMidlet.playSound(5, 1);
								showControlledPlayer = true;
								showPassTarget = false;
							}
							if (matchState == 10) {
								// a penalty of the shoot-out was taken
								stateCountdown = 33;
								if (matchPeriod == 4) {
									// Shoot-out: scores[4/5] hold the kicks left, starting at 5.
									// The low byte of scores[2/3] holds the goals, and bits 8+2k
									// hold kick k's mark (1 scored, 2 missed). The first clause
									// adds both the goal and its mark.
									scoreboard[4 + kickingSide]--;
									if ((stoppageFlags & 0xc) != 0) {
										scoreboard[2 + kickingSide]++;
										scoreboard[2 + kickingSide] += 1 << 8 + (shootoutRound << 1);
									} else {
										scoreboard[2 + kickingSide] += 2 << 8 + (shootoutRound << 1);
									}
									int decided;
									// Decided once one side cannot be caught. Home 3 against away
									// 1 with 1 kick left: 3 > 1 + 1. matchStateFlags bit 0 set means
									// the player's side lost.
									if ((scoreboard[2] & 0xff) > (scoreboard[3] & 0xff) + scoreboard[5]) {
										decided = 1;
										matchStateFlags &= 0xc;
									} else if ((scoreboard[2] & 0xff) + scoreboard[4] < (scoreboard[3] & 0xff)) {
										decided = 1;
										matchStateFlags = matchStateFlags & 0xc | 1;
									} else {
										decided = 0;
									}
									if (decided != 0) {
										int target = 35;
										nextScreen = 35;
										break stateDone;
									}
								} else {
									// Sudden death: scores[4/5] now count goals, and bits 18-19
									// hold this round's mark. It is decided only after team 1 has
									// kicked.
									if ((stoppageFlags & 0xc) != 0) {
										scoreboard[4 + kickingSide]++;
										scoreboard[2 + kickingSide] |= 0x40000;
									} else {
										scoreboard[2 + kickingSide] |= 0x80000;
									}
									if (kickingSide == 1 && scoreboard[4] != scoreboard[5]) {
										if (scoreboard[4] > scoreboard[5]) {
											matchStateFlags &= 0xc;
										} else {
											matchStateFlags = matchStateFlags & 0xc | 1;
										}
										int target = 35;
										nextScreen = 35;
										break stateDone;
									}
								}
								shootOutTaker().requestPhase(29, true);
								showControlledPlayer = true;
								showPassTarget = false;
							}
							if (matchState == 11) {
								// free kick or penalty
								int kickX = restartX;
								int kickY = restartY;
								Sprite[] takers;
								// Outside the penalty area the kick is a free kick taken by an
								// outfield player, with the spot clamped inside the pitch. Inside
								// it the keeper is chosen, and a spot in the goal area is moved to
								// its corner.
								if (kickX <= 9216 && kickX >= -9216 || kickY >= 5161 || kickY <= -5161) {
									takers = findNearestSprites(kickingSide, 1, 7, false, true);
									if (kickX < -13440) {
										kickX = -13440;
									} else if (kickX > 13440) {
										kickX = 13440;
									}
									if (kickY < -8704) {
										kickY = -7680;
									} else if (kickY > 8704) {
										kickY = 7680;
									}
								} else {
									takers = findNearestSprites(kickingSide, 1, -2, false, true);
									if ((kickX > 12032 || kickX < -12032) && kickY < 2345 && kickY > -2345) {
										if (kickX > 0) {
											kickX = 12032;
										} else {
											kickX = -12032;
										}
										if (kickY > 0) {
											kickY = 2345;
										} else {
											kickY = -2345;
										}
									}
								}
								placeBall(kickX, kickY, 36, true);
								int toGoalX;
								if (kickingSide == 0) {
									toGoalX = 13440 - kickX;
								} else {
									toGoalX = -13440 - kickX;
								}
								int toGoalY = -kickY;
								if (kickingSide == 0 && kickX > 3200) {
									panPoints[0][1] = 0;
									if (kickX > 9216) {
										wallCount = 2;
										panPoints[0][0] = 10880;
									} else if (kickY <= 5161 && kickY >= -5161) {
										wallCount = 4;
										panPoints[0][0] = 12160;
										if (kickY < 0) {
											toGoalY -= 1093;
										} else {
											toGoalY += 1093;
										}
									} else {
										wallCount = 3;
										panPoints[0][0] = 12160;
									}
								} else if (kickingSide == 1 && kickX < -3200) {
									panPoints[0][1] = 0;
									if (kickX < -9216) {
										wallCount = 2;
										panPoints[0][0] = -10880;
									} else if (kickY <= 5161 && kickY >= -5161) {
										wallCount = 4;
										panPoints[0][0] = -12160;
										if (kickY < 0) {
											toGoalY -= 1093;
										} else {
											toGoalY += 1093;
										}
									} else {
										wallCount = 3;
										panPoints[0][0] = -12160;
									}
								} else {
									wallCount = 0;
								}
								int dist = Sprite.max(Sprite.maxAbs(toGoalX, toGoalY), 1);
								// These scales turn dist into fixed lengths along the line to
								// goal. 131072/dist gives 512 units, 599552/dist gives 2342 (the
								// wall distance), 65536/dist gives 256 units between wall men, and
								// 262144/dist gives 1024 units of run-up.
								int scale = 131072 / dist;
								(cameraGoal = new int[2])[0] = kickX + (toGoalX * scale >> 8);
								cameraGoal[1] = kickY + (toGoalY * scale >> 8);
								cameraX = cameraGoal[0];
								cameraY = cameraGoal[1];
								if (wallCount == 0) {
									if (kickingSide == 0) {
										Sprite.layoutSide(0, kickX + 1280, 9216, -5161, 5161);
										Sprite.layoutSide(1, kickX + 2560, 9216, -5161, 5161);
									} else {
										Sprite.layoutSide(0, -9216, kickX - 2560, -5161, 5161);
										Sprite.layoutSide(1, -9216, kickX - 1280, -5161, 5161);
									}
									Sprite.resetPositions();
									panStep = 3;
								} else {
									int zoneBottom;
									int zoneTop;
									if (kickY >= -5161 && kickY <= 5161) {
										if (kickY < 0) {
											zoneBottom = -2345;
											zoneTop = 5161;
										} else {
											zoneBottom = -5161;
											zoneTop = 2345;
										}
									} else {
										zoneBottom = -3753;
										zoneTop = 3753;
									}
									if (kickingSide == 0) {
										Sprite.layoutSide(0, 0, 13440, zoneBottom, zoneTop);
										Sprite.layoutSide(1, 10624, 12032, zoneBottom, zoneTop);
									} else {
										Sprite.layoutSide(0, -12032, -10624, zoneBottom, zoneTop);
										Sprite.layoutSide(1, -13440, 0, zoneBottom, zoneTop);
									}
									Sprite.resetPositions();
									// line up the defensive wall
									int wallScale = 599552 / dist;
									int wallX = kickX + (toGoalX * wallScale >> 8);
									int wallY = kickY + (toGoalY * wallScale >> 8);
									int gap = 65536 / dist;
									// The first wall man is offset by (wallCount - 1) * 128 across
									// the line, so the wall is centred on it.
									int posX = wallX + (toGoalY * gap * (wallCount - 1) >> 9);
									int posY = wallY - (toGoalX * gap * (wallCount - 1) >> 9);
									Sprite[] wall;
									int idx = (wall = findNearestSprites(defendingSide, wallCount, 7, false, true)).length;
									while (idx-- > 0) {
										if (wall[idx] != null && (wall[idx].flags & 1) == 0) {
											wall[idx].posX = posX;
											wall[idx].posY = posY;
											wall[idx].requestPhase(23, true);
											posX -= toGoalY * gap >> 8;
											posY += toGoalX * gap >> 8;
										}
									}
									if (takers[0].side == 0) {
										panStep = 0;
									} else {
										panStep = 3;
									}
									stateCountdown = 16;
									cameraGoalSpeed = 440;
									panPoints[1][0] = cameraGoal[0];
									panPoints[1][1] = cameraGoal[1];
								}
								Sprite.setKeepDistance(1536, kickingSide);
								Sprite.setKeepDistance(2342, defendingSide);
								Sprite.setSideForces(98, kickingSide);
								Sprite.setSideForces(98, defendingSide);
								Sprite.setGlobalSpeed(136);
								takers[0].heading = Sprite.angleOf(toGoalX, toGoalY);
								int backScale = 262144 / dist;
								takers[0].posX = ballX - (toGoalX * backScale >> 8);
								takers[0].posY = ballY - (toGoalY * backScale >> 8);
								takers[0].velX = 0;
								takers[0].velY = 0;
								if (takers[0].side == 0) {
									takers[0].requestPhase(32, true);
									setTarget(takers[0]);
								} else {
									takers[0].requestPhase(36, true);
								}
								if (wallCount != 0) {
									Sprite[] attackers;
									int idx = (attackers = findNearestSprites(kickingSide, 5, 7, false, true)).length;
									while (idx-- > 0) {
										Sprite mate;
										if ((mate = attackers[idx]) != takers[0]) {
											if (kickingSide == 0) {
												mate.posX = 9600 + Sprite.jrand(2048);
											} else {
												mate.posX = -11648 + Sprite.jrand(2048);
											}
											if (kickY <= 5161 && kickY >= -5161) {
												if (kickY < 0) {
													mate.posY = Sprite.jrand(5161);
												} else {
													mate.posY = -5161 + Sprite.jrand(5161);
												}
											} else {
												mate.posY = -5161 + (Sprite.jrand(5161) << 1);
											}
											mate.requestPhase(24, true);
										}
									}
									Sprite[] helpers;
									if (wallCount == 3 && (helpers = findNearestSprites(kickingSide, 1, 57, false, true))[0] != takers[0]) {
										int angle;
										if (((kickY < 0 ? 1 : 0) ^ (kickingSide == 1 ? 1 : 0)) != 0) {
											angle = takers[0].heading + 21;
										} else {
											angle = takers[0].heading - 21;
										}
										helpers[0].posX = kickX + (2342 * Sprite.cosine(angle) >> 8);
										helpers[0].posY = kickY + (2342 * Sprite.sine(angle) >> 8);
										helpers[0].requestPhase(24, true);
									}
								}
								setMessage(matchTexts[3], 0);
								MainMidlet.playSound(5, 1);
								showControlledPlayer = true;
								showPassTarget = true;
							}
							if (matchState == 12) {
								cameraLeadSide = kickingSide;
								int idx = sprites.length;
								while (idx-- > 0) {
									Sprite player = sprites[idx];
									if (kickingSide == 0) {
										if (player.posX > 9216) {
											player.posX = 9216;
										}
									} else if (player.posX < -9216) {
										player.posX = -9216;
									}
									player.requestPhase(23, true);
								}
								setUpPenalty(findNearestSprites(kickingSide, 1, -57, false, true)[0]);
								setMessage(matchTexts[17], 0);
								MainMidlet.playSound(5, 1);
								showControlledPlayer = true;
								showPassTarget = false;
							}
							if (matchState == 13) {
								// next penalty of the shoot-out
								cameraLeadSide = kickingSide;
								stoppageFlags = 0;
								foulingPlayer = null;
								setMirror(kickingSide == 1);
								int idx = sprites.length;
								while (idx-- > 0) {
									Sprite player;
									(player = sprites[idx]).posX = (player.sideIndex << 8) - 1536 + Sprite.jrand(256);
									if (player.side == 0) {
										player.posY = 256 + Sprite.jrand(1024);
									} else {
										player.posY = -256 - Sprite.jrand(1024);
									}
									player.requestPhase(23, true);
								}
								setUpPenalty(shootOutTaker());
								if (matchPeriod == 4 && kickingSide == 0 && shootoutRound == 0) {
									setMessage(matchTexts[11], 0);
								}
								MainMidlet.playSound(5, 1);
								showControlledPlayer = true;
								showPassTarget = false;
							}
						}
						states: switch (matchState) {
							case 1:
								checkStoppages();
								break;
							case 2:
								{
									if (stateCountdown != 0) {
										stateCountdown--;
										if ((stoppageFlags & 0xc) != 0) {
											// Goal celebration: it starts at countdown 44, and at
											// 33 the message is cleared and bit 2 of matchStateFlags is
											// set.
											if (stateCountdown == 44) {
												Sprite.setGlobalSpeed(181);
												focusOnScorer();
												break;
											}
											if (stateCountdown == 33) {
												setMessage((String) null, 1);
												matchStateFlags = matchStateFlags & 3 | 4;
												showControlledPlayer = false;
												showPassTarget = false;
											}
											break;
										}
										// At countdown 38, after the final whistle of a deciding
										// period, the match ends. Bit 0 is set for a loss and bit
										// 1 for a draw. A draw in period 1 under setting 10 = 2
										// also ends it.
										if ((stoppageFlags & 0x600) == 0 && matchClock >= periodEndTicks && (matchPeriod == 3 && scoreboard[0] != scoreboard[1]
												|| matchPeriod == 1 && (scoreboard[0] != scoreboard[1] || optionTables[10][0] == 2)) && stateCountdown == 38) {
											if (scoreboard[0] > scoreboard[1]) {
												matchStateFlags &= 0xc;
												int target = 35;
												nextScreen = 35;
												break;
											}
											if (scoreboard[0] < scoreboard[1]) {
												matchStateFlags = matchStateFlags & 0xc | 1;
												int target = 35;
												nextScreen = 35;
												break;
											}
											matchStateFlags |= 2;
											int target = 35;
											nextScreen = 35;
										}
										break;
									}
									if ((stoppageFlags & 0xc) != 0) {
										MainMidlet.stopSound();
										int target = 0;
										requestedState = 0;
										break;
									}
									if ((stoppageFlags & 0x200) != 0) {
										setSide(foulingPlayer.side, true);
										int target = 12;
										requestedState = 12;
										break;
									}
									if ((stoppageFlags & 0x400) != 0) {
										setSide(foulingPlayer.side, true);
										int target = 11;
										requestedState = 11;
										break;
									}
									if (matchClock >= periodEndTicks) {
										// Period lengths use clockScale = 90 / length. With length
										// 10, clockScale is 9, the first half ends at 3300 ticks,
										// the second at 59400/9 = 6600, and extra time runs to
										// 1100 and then 2200. After period 3 the penalties start
										// (state 13).
										switch (matchPeriod) {
											case 0:
												matchClock = periodEndTicks;
												periodEndTicks = 59400 / clockScale;
												breakTitleId = 76;
												nextPeriodTextId = 145;
												break;
											case 1:
												matchClock = 0;
												periodEndTicks = 9900 / clockScale;
												breakTitleId = 109;
												nextPeriodTextId = 143;
												break;
											case 2:
												matchClock = periodEndTicks;
												periodEndTicks = 19800 / clockScale;
												breakTitleId = 76;
												nextPeriodTextId = 145;
												break;
											case 3:
												{
													matchPeriod++;
													redrawPeriodLabel = true;
													setSide(0, false);
													int target = 13;
													requestedState = 13;
													breakTitleId = 109;
													nextPeriodTextId = 144;
													int screenTarget = 33;
													nextScreen = 33;
													break states;
												}
											default:
												break;
										}
										matchPeriod++;
										redrawPeriodLabel = true;
										kickOffSides |= 2;
										int target = 0;
										requestedState = 0;
										int screenTarget = 33;
										nextScreen = 33;
										break;
									}
									if ((stoppageFlags & 0x100) != 0) {
										setSide(offsidePlayer.side, true);
										int target = 11;
										requestedState = 11;
										offsidePlayer.index = 0;
										offsidePlayer = null;
										break;
									}
									if ((stoppageFlags & 3) != 0) {
										setSide(foulingPlayer.side, true);
										int target = 6;
										requestedState = 6;
										break;
									}
									if ((stoppageFlags & 0x10) != 0) {
										if (foulingPlayer.side != 0) {
											setSide(0, false);
											int target = 4;
											requestedState = 4;
											break;
										}
										setSide(1, false);
										int target = 3;
										requestedState = 3;
										break;
									}
									if ((stoppageFlags & 0x20) != 0) {
										if (foulingPlayer.side == 0) {
											setSide(1, false);
											int target = 4;
											requestedState = 4;
											break;
										}
										setSide(0, false);
										int target = 3;
										requestedState = 3;
										break;
									}
									int target = 1;
									requestedState = 1;
									break;
								}
							case 3:
								// Set-piece camera: it shows the target spot first, waits for a
								// key, pans back, and then waits until someone has the ball.
								switch (panStep) {
									case 0:
										if (stateCountdown != 0) {
											stateCountdown--;
											break states;
										}
										(cameraGoal = new int[2])[0] = panPoints[0][0];
										cameraGoal[1] = panPoints[0][1];
										cameraGoalSpeed = 440;
										panStep++;
										break states;
									case 1:
										if (pressedKeys != 0) {
											cameraGoal[0] = panPoints[1][0];
											cameraGoal[1] = panPoints[1][1];
											panStep++;
										}
										break states;
									case 2:
										if (Sprite.abs(cameraGoal[0] - cameraX) < 66 && Sprite.abs(cameraGoal[1] - cameraY) < 66) {
											panStep++;
										}
										break states;
									case 3:
										if (lastKicker != null) {
											cameraGoal = null;
											cameraGoalSpeed = 66;
											Sprite.setSideForces(66, 0);
											Sprite.setSideForces(66, 1);
											stoppageFlags = 0;
											foulingPlayer = null;
											clockRunning = true;
											panStep++;
										}
										break states;
									default:
										checkStoppages();
										// The corner phase ends once the ball leaves the attacking
										// third, or returns toward the kicking side's own half.
										if (ballX < 10624 && ballX > -10624 || ballX > 0 && kickingSide == 1 || ballX < 0 && kickingSide == 0) {
											int target = 1;
											requestedState = 1;
										}
										break states;
								}
							case 4:
								if (ballX < 9216 && ballX > -9216) {
									int target = 1;
									requestedState = 1;
								}
								break;
							case 5:
								chooseTarget();
								break;
							case 6:
								if (ballY < 8704 && ballY > -8704 || ballZ <= 36) {
									int target = 1;
									requestedState = 1;
								}
								break;
							case 10:
								{
									if (stateCountdown != 0) {
										stateCountdown--;
										break;
									}
									setSide(kickingSide, true);
									if (kickingSide == 0) {
										shootoutRound++;
										// After five rounds the shoot-out turns into sudden death
										// (period 5). There the marks are cleared after each
										// round.
										if (matchPeriod == 5) {
											scoreboard[2] &= ~0xc0000;
											scoreboard[3] &= ~0xc0000;
										} else if (shootoutRound == 5) {
											matchPeriod++;
											redrawPeriodLabel = true;
										}
									}
									int target = 13;
									requestedState = 13;
									break;
								}
							case 11:
								switch (panStep) {
									case 0:
										if (stateCountdown != 0) {
											stateCountdown--;
											break states;
										}
										cameraGoal[0] = panPoints[0][0];
										cameraGoal[1] = panPoints[0][1];
										panStep++;
										break states;
									case 1:
										if (pressedKeys != 0) {
											cameraGoal[0] = panPoints[1][0];
											cameraGoal[1] = panPoints[1][1];
											panStep++;
										}
										break states;
									case 2:
										if (Sprite.abs(cameraGoal[0] - cameraX) < 66 && Sprite.abs(cameraGoal[1] - cameraY) < 66) {
											MainMidlet.stopSound();
											panStep++;
										}
										break states;
									default:
										if (lastKicker != null) {
											int target = 1;
											requestedState = 1;
											break states;
										}
										updateOffsideLine(0);
										updateOffsideLine(1);
										markOffside(0);
										markOffside(1);
										break states;
								}
							case 12:
								if (ballVelocityX != 0) {
									cameraGoal = null;
									int target = 1;
									requestedState = 1;
									break;
								}
								updateOffsideLine(0);
								updateOffsideLine(1);
								markOffside(0);
								markOffside(1);
								break;
							case 13:
								{
									if (ballVelocityX != 0) {
										cameraGoal[1] = 0;
										if (kickingSide == 0) {
											cameraGoal[0] = 12416;
										} else {
											cameraGoal[0] = -12416;
										}
									}
									// The penalty is over once the ball produced an event, or the
									// ball was touched and slowed below 46.
									if (ballZoneFlags == 0 && (lastToucher == null || Sprite.maxAbs(ballVelocityX, ballVelocityY) >= 46)) {
										break;
									}
									stoppageFlags |= ballZoneFlags;
									int target = 10;
									requestedState = 10;
									break;
								}
							default:
								break;
						}
					}
					Sprite.applyForces(0);
					Sprite.applyForces(1);
					Sprite.separateEntities();
					int idx = sprites.length;
					while (idx-- > 0) {
						sprites[idx].update();
					}
				}
				// camera
				if (!paused) {
					if (cameraSprite != null) {
						moveCamera(cameraSprite.posX, cameraSprite.posY, cameraSpriteSpeed, 8388607, false, false);
					} else if (cameraGoal != null) {
						moveCamera(cameraGoal[0], cameraGoal[1], cameraGoalSpeed, 8388607, false, false);
					} else if (matchState != 0 && matchState != 6 && lastToucher != null && ((lastToucher.flags & 1) == 0 && (lastToucher.state & 2) != 0
							&& (lastToucher.currentPhase != 30 || (3L & 1L << lastToucher.currentAction) == 0L) || (lastToucher.flags & 1) != 0 && ballOwner != null)) {
						int cos = Sprite.cosine(lastToucher.heading);
						int sin = Sprite.sine(lastToucher.heading);
						int forward = lastToucher.velX * cos + lastToucher.velY * sin;
						int speed = Sprite.approxMag2(lastToucher.velX, lastToucher.velY);
						int driftX = lastToucher.posX - cameraLockX;
						int driftY = lastToucher.posY - cameraLockY;
						updateProjection(lastToucher.posX, lastToucher.posY, 0, viewMirrored);
						if ((lastToucher.flags & 1) == 0 && forward < speed * scaleFactor
								|| (lastToucher.flags & 1) != 0 && lastToucher.currentPhase == 30 && (0x1e0L & 1L << lastToucher.currentAction) != 0L) {
							cameraLocked = true;
						}
						// The lock is lost once the player leaves the middle square (45 to 83) or
						// moves more than 512 units (262144 = 512 squared) from the anchor.
						if (projectedX < 45 || projectedX > 83 || projectedY < 45 || projectedY > 83 || driftX * driftX + driftY * driftY > 262144) {
							cameraLocked = false;
						}
						if (!cameraLocked) {
							cameraLockX = lastToucher.posX;
							cameraLockY = lastToucher.posY;
							projectedY = 0;
							if (lastToucher.side == 0) {
								projectedX = 12;
							} else {
								projectedX = -12;
							}
							int speedLimit;
							int range;
							if ((lastToucher.flags & 1) != 0 && ballOwner != null && lastToucher.animIndex == 3) {
								speedLimit = 46;
								range = 8388607;
							} else {
								speedLimit = 232;
								range = 123;
							}
							cameraLeadSide = lastToucher.side;
							moveCamera(lastToucher.posX, lastToucher.posY, speedLimit, range, true, true);
						}
					} else if (matchState != 0 && matchState != 6) {
						if (cameraLeadSide == 0) {
							projectedX = 12;
						} else {
							projectedX = -12;
						}
						projectedY = 0;
						moveCamera(ballX, ballY, 465, 206, true, true);
					} else {
						moveCamera(ballX, ballY, 581, 256, false, true);
					}
					int viewOffset;
					if (!viewMirrored) {
						viewOffset = cameraX;
					} else {
						viewOffset = -cameraX;
					}
					int depth = cameraY * 211 >> 8;
					int lift = cameraY * 144 >> 8;
					// Perspective: the scale shrinks with depth. When the camera is centred, the
					// scale is 69694208 / 39673, about 1756, that is 6.86 in 8.8 fixed point.
					int scale = 69694208 / (depth + 39673);
					centerScreenX = 64 - (scale * viewOffset >> 16);
					centerScreenY = 64 + (scale * lift >> 16);
				}
				// pitch and its markings
				graphics.setColor(6723891);
				graphics.fillRect(0, borderSize, 128, 128 - (borderSize << 1));
				graphics.setClip(0, borderSize, 128, 128 - (borderSize << 1));
				graphics.setColor(16777215);
				int segmentStart = 0;
				int mirrorPass = 0;
				int lastX = 0;
				int lastY = 0;
				for (int idx = 0; idx < pitchLineCodes.length; idx++) {
					// Code bits: the low 6 bits index an x,y pair in projectedPoints, and 0x40 negates
					// x. 0x100 redraws the segment mirrored, and 0x180 ends a segment.
					int code = pitchLineCodes[idx] << 1;
					int base = centerScreenX;
					int px;
					if ((((code & 0x40) == 0 ? 1 : 0) ^ mirrorPass) != 0) {
						px = base + projectedPoints[code & 0x3f];
					} else {
						px = base - projectedPoints[code & 0x3f];
					}
					int py = centerScreenY - projectedPoints[(code & 0x3f) + 1];
					if (idx != segmentStart) {
						int toY = py;
						int toX = px;
						int fromY = lastY;
						int fromX = lastX;
						int visible = 0;
						int bottom = 128 - borderSize;
						if (fromX >= 0 && fromX <= 128 && fromY >= borderSize && fromY <= 128 - borderSize
								|| toX >= 0 && toX <= 128 && toY >= borderSize && toY <= 128 - borderSize) {
							visible = 1;
						} else if (Sprite.segmentsCross(fromX, fromY, toX, toY, borderSize, 0, 128, borderSize)) {
							visible = 1;
						} else if (Sprite.segmentsCross(fromX, fromY, toX, toY, 0, borderSize, 0, bottom)) {
							visible = 1;
						} else if (Sprite.segmentsCross(fromX, fromY, toX, toY, 128, borderSize, 128, bottom)) {
							visible = 1;
						} else if (Sprite.segmentsCross(fromX, fromY, toX, toY, 0, bottom, 128, bottom)) {
							visible = 1;
						}
						if (visible != 0) {
							graphics.drawLine(fromX, fromY, toX, toY);
						}
						if (mirrorPass == 0 && (code & 0x100) != 0) {
							idx = segmentStart - 1;
							mirrorPass = 1;
							continue;
						}
						if ((code & 0x180) != 0) {
							segmentStart = idx + 1;
							mirrorPass = 0;
							continue;
						}
					}
					lastX = px;
					lastY = py;
				}
				// Spot 0 and the centre circle are drawn only when the centre is near the screen.
				// The other two spots are drawn only when far enough to the side.
				int centerHidden = centerScreenX >= -64 && centerScreenX <= 192 && centerScreenY >= -38 && centerScreenY <= 166 ? 0 : 1;
				int rightHidden = centerScreenX < 273 ? 1 : 0;
				int leftHidden = centerScreenX > -130 ? 1 : 0;
				int spot = pitchSpotCodes.length;
				while (spot-- > 0) {
					if (spot == 0 && centerHidden != 0 || spot == 1 && leftHidden != 0 || spot == 2 && rightHidden != 0) {
						continue;
					}
					int code = pitchSpotCodes[spot] << 1;
					int base = centerScreenX;
					int sx;
					if ((code & 0x40) == 0) {
						sx = base + projectedPoints[code];
					} else {
						code &= 0x3f;
						sx = base - projectedPoints[code];
					}
					graphics.fillRect(sx - 1, centerScreenY - projectedPoints[code + 1] - 1, 3, 3);
				}
				if (centerHidden == 0) {
					graphics.drawArc(centerScreenX - 62, centerScreenY - 33, 124, 70, 0, 360);
					graphics.setClip(0, 0, 128, 128);
				}
				graphics.setClip(0, borderSize, 128, 128 - (borderSize << 1));
				// collect the visible scenery, players and ball
				drawQueueLength = 0;
				int itemIdx = pitchObjects.length;
				while (itemIdx-- > 0) {
					short[] item;
					updateProjection((item = pitchObjects[itemIdx])[1], item[2], item[3], false);
					short anchor = item[4];
					int left = projectedX;
					if ((anchor & 8) != 0) {
						left -= item[5];
					} else if ((anchor & 1) != 0) {
						left -= item[5] >> 1;
					}
					if (left < 128 && left + item[5] >= 0) {
						int top = projectedY;
						if ((anchor & 0x20) != 0) {
							top -= item[6];
						} else if ((anchor & 2) != 0) {
							top -= item[6] >> 1;
						}
						if (top < 128 && top + item[6] >= 0) {
							int[] entry;
							(entry = drawQueue[drawQueueLength])[0] = item[0];
							entry[1] = item[1];
							entry[2] = item[2];
							entry[3] = item[3];
							entry[4] = projectedX;
							entry[5] = projectedY;
							entry[6] = anchor;
							drawQueueLength++;
						}
					}
				}
				int playerIdx = sprites.length;
				while (playerIdx-- > 0) {
					Sprite player = sprites[playerIdx];
					// Visible players get a shadow under their feet. Off-screen players only get
					// an edge marker, and only when they are the controlled player or the pass
					// target.
					if (queueVisibleItem(0x20 | playerIdx, player.posX, player.posY, 0, 33, 32, 17)) {
						player.chooseMoveMode();
						graphics.setColor(5596723);
						graphics.fillRect(drawQueue[drawQueueLength - 1][4] - 3, drawQueue[drawQueueLength - 1][5] - 1, 6, 3);
						continue;
					}
					player.refresh();
					boolean ownMarker;
					boolean passMarker;
					if (showControlledPlayer && player == controlledPlayer) {
						ownMarker = true;
						passMarker = false;
					} else {
						if (!showPassTarget || player != humanPassTarget) {
							continue;
						}
						ownMarker = false;
						if ((player.index & 1) != 0) {
							passMarker = true;
						} else {
							passMarker = false;
						}
					}
					drawMarker(ownMarker, passMarker);
				}
				if (ballOwner == null) {
					queueVisibleItem(3, ballX, ballY, ballZ, 3, 0, 0);
					updateProjection(ballX, ballY, 0, viewMirrored);
					graphics.setColor(5596723);
					graphics.drawLine(projectedX - 1, projectedY, projectedX + 1, projectedY);
				}
				if (drawQueueLength > 0) {
					int goalItem = -1;
					int ballItem = -1;
					int remaining;
					int idx = remaining = drawQueueLength;
					while (idx-- > 0) {
						int type;
						if ((type = drawQueue[idx][0]) == 1) {
							goalItem = idx;
							continue;
						}
						if (type == 3) {
							ballItem = idx;
						}
					}
					// the far goal and a ball behind it are drawn last
					if (goalItem != -1) {
						if (ballItem != -1 && drawQueue[ballItem][3] >= drawQueue[goalItem][3]) {
							int[] swap = drawQueue[--remaining];
							drawQueue[remaining] = drawQueue[ballItem];
							drawQueue[ballItem] = swap;
						}
						int[] swap = drawQueue[--remaining];
						drawQueue[remaining] = drawQueue[goalItem];
						drawQueue[goalItem] = swap;
					}
					// sort the rest by depth
					while (remaining-- > 1) {
						int other = remaining;
						while (other-- > 0) {
							if (drawQueue[other][2] < drawQueue[remaining][2]) {
								int[] swap = drawQueue[other];
								drawQueue[other] = drawQueue[remaining];
								drawQueue[remaining] = swap;
							}
						}
					}
					for (int item = 0; item < drawQueueLength; item++) {
						int type;
						switch (type = drawQueue[item][0]) {
							case 0:
								{
									int transform;
									if (drawQueue[item][1] <= 0) {
										transform = 0;
									} else {
										transform = 8192;
									}
									drawSpriteTransformed(shortBufferB, 25, 0, 0, 25, 28, transform, drawQueue[item][4], drawQueue[item][5] + 3,
											drawQueue[item][6]);
									break;
								}
							case 1:
								{
									int transform;
									if (drawQueue[item][1] <= 0) {
										transform = 0;
									} else {
										transform = 8192;
									}
									drawSpriteTransformed(shortBufferC, 40, 0, 0, 40, 37, transform, drawQueue[item][4], drawQueue[item][5] - 4,
											drawQueue[item][6]);
									break;
								}
							case 2:
								drawSprite(cornerFlagImage, drawQueue[item][4], drawQueue[item][5], 6, 13, 36);
								break;
							case 3:
								drawBall(drawQueue[item][4], drawQueue[item][5]);
								break;
							default:
								{
									int playerIndex = drawQueue[item][0] & 0x1f;
									Sprite player;
									(player = sprites[playerIndex]).drawAt(drawQueue[item][4], drawQueue[item][5]);
									break;
								}
						}
					}
				}
				graphics.setClip(0, 0, 128, 128);
				// top bar: period, clock and score
				if (((matchStateFlags & 8) != 0 || paused || running) && currentScreen == 45) {
					if (!paused && matchPeriod != 4 && matchPeriod != 5) {
						if (matchClock > periodEndTicks && !timeUpShown) {
							timeUpShown = true;
							redrawPeriodLabel = true;
							redrawClock = true;
						}
						if (redrawPeriodLabel) {
							setFontMode(1);
							graphics.setColor(0);
							graphics.fillRect(0, 0, hudLayout[2] + 20, borderSize);
							if (matchClock < periodEndTicks) {
								int textIndex;
								switch (matchPeriod) {
									case 0:
										textIndex = 15;
										break;
									case 1:
										textIndex = 16;
										break;
									case 2:
										textIndex = 13;
										break;
									default:
										textIndex = 14;
										break;
								}
								drawText(matchTexts[textIndex], hudLayout[0], hudLayout[1], 20);
							}
							redrawPeriodLabel = false;
						}
						if ((frameCount & 0x1f) == 0 || redrawClock) {
							setFontMode(1);
							graphics.setColor(0);
							graphics.fillRect(hudLayout[2], 0, hudLayout[4] - hudLayout[2], borderSize);
							if (matchClock < periodEndTicks) {
								int seconds;
								// 11 ticks make one displayed second after clockScale. For example
								// matchClock 110 at clockScale 9 gives 90 seconds, shown as 01:30.
								int minutes = (seconds = matchClock * clockScale / 11) / 60;
								int secs = seconds % 60;
								String minuteText;
								if (minutes < 10) {
									minuteText = new StringBuffer().append('0').append(String.valueOf(minutes)).toString();
								} else {
									minuteText = String.valueOf(minutes);
								}
								String secondText;
								if (secs < 10) {
									secondText = new StringBuffer().append('0').append(String.valueOf(secs)).toString();
								} else {
									secondText = String.valueOf(secs);
								}
								drawText(new StringBuffer().append(minuteText).append(":").append(secondText).toString(), hudLayout[2],
										hudLayout[3], 20);
							} else {
								drawText(matchTexts[9], hudLayout[0], hudLayout[1], 20);
							}
							redrawClock = false;
						}
						if (redrawScore) {
							setFontMode(1);
							graphics.setColor(0);
							graphics.fillRect(hudLayout[4] - 1, 0, 128 - (hudLayout[4] - 1), borderSize);
							int rowY = hudLayout[5];
							drawText(String.valueOf(scoreboard[0]), hudLayout[4] + 1 + 13 + 1 + 2, rowY, 20);
							drawText("-", hudLayout[4] + 1 + 128 >> 1, rowY, 17);
							drawText(String.valueOf(scoreboard[1]), 112, rowY, 24);
							graphics.setColor(11316396);
							graphics.fillRect(hudLayout[4] + 1, hudLayout[5], 13, 9);
							graphics.fillRect(114, hudLayout[5], 13, 9);
							drawSprite(teamOneIcon, hudLayout[4] + 2, hudLayout[5] + 1, 11, 7, 20);
							drawSprite(teamTwoIcon, 115, hudLayout[5] + 1, 11, 7, 20);
							redrawScore = false;
						}
					} else {
						graphics.setColor(0);
						graphics.fillRect(0, 0, 128, borderSize);
					}
				}
				// bottom bar: controlled player, shot power and shoot-out
				if (((matchStateFlags & 8) != 0 || paused || running) && currentScreen == 45) {
					if (paused) {
						graphics.setColor(0);
						graphics.fillRect(0, 128 - borderSize, 128, borderSize);
					} else {
						if (showControlledPlayer && controlledPlayer != null) {
							if (redrawPlayerName) {
								running = false;
								graphics.setColor(0);
								graphics.fillRect(0, 128 - borderSize, hudLayout[6], borderSize);
								setFontMode(1);
								if (controlledPlayer.displayName != null) {
									drawText(controlledPlayer.displayName, hudLayout[11], hudLayout[12], 36);
								}
								redrawPlayerName = false;
							}
							if (redrawPowerBar) {
								graphics.setColor(0);
								graphics.fillRect(hudLayout[6], 128 - borderSize, 36, borderSize);
								if (Sprite.powerCharge > 0) {
									int barX = hudLayout[6];
									int barY = hudLayout[7] - (borderSize >> 1) - 2;
									graphics.setColor(16777215);
									graphics.drawRect(barX, barY, 35, 4);
									graphics.setColor(16711680);
									graphics.fillRect(barX + 1, barY + 1, (35 * Sprite.powerCharge >> 8) - 1, 3);
								}
								redrawPowerBar = false;
							}
						}
						if (matchPeriod == 4 && penaltyMarkImage != null) {
							drawSpriteTransformed(shootoutPanelImage, 76, 0, 0, 76, 13, 16384, hudLayout[15], hudLayout[17], 40);
							drawSpriteTransformed(shootoutPanelImage, 76, 0, 0, 76, 13, 0, hudLayout[15], hudLayout[18], 40);
							int markX = hudLayout[16] + 8;
							drawSprite(teamOneIcon, markX, hudLayout[20], 11, 7, 3);
							drawSprite(teamTwoIcon, markX, hudLayout[19], 11, 7, 3);
							markX += 10;
							for (int kick = 0; kick < 5; kick++) {
								// Two bits per kick, starting at bit 8: 1 draws the scored icon
								// (top half) and 2 the missed icon (bottom half).
								int homeMark = scoreboard[2] >> 8 + (kick << 1) & 3;
								int awayMark = scoreboard[3] >> 8 + (kick << 1) & 3;
								if (homeMark == 1) {
									drawSpriteTransformed(penaltyMarkImage, 7, 0, 0, 7, 7, 0, markX, hudLayout[20], 6);
								} else if (homeMark == 2) {
									drawSpriteTransformed(penaltyMarkImage, 7, 0, 7, 7, 7, 0, markX, hudLayout[20], 6);
								}
								if (awayMark == 1) {
									drawSpriteTransformed(penaltyMarkImage, 7, 0, 0, 7, 7, 0, markX, hudLayout[19], 6);
								} else if (awayMark == 2) {
									drawSpriteTransformed(penaltyMarkImage, 7, 0, 7, 7, 7, 0, markX, hudLayout[19], 6);
								}
								markX += 12;
							}
						} else if (matchPeriod == 5 && penaltyMarkImage != null) {
							drawSpriteTransformed(suddenDeathPanelImage, 28, 0, 0, 28, 13, 16384, hudLayout[21], hudLayout[23], 40);
							drawSpriteTransformed(suddenDeathPanelImage, 28, 0, 0, 28, 13, 0, hudLayout[21], hudLayout[24], 40);
							int markX = hudLayout[22] + 8;
							drawSprite(teamOneIcon, markX, hudLayout[26], 11, 7, 3);
							drawSprite(teamTwoIcon, markX, hudLayout[25], 11, 7, 3);
							markX += 10;
							int homeMark = scoreboard[2] >> 18 & 3;
							int awayMark = scoreboard[3] >> 18 & 3;
							if (homeMark == 1) {
								drawSpriteTransformed(penaltyMarkImage, 7, 0, 0, 7, 7, 0, markX, hudLayout[26], 6);
							} else if (homeMark == 2) {
								drawSpriteTransformed(penaltyMarkImage, 7, 0, 7, 7, 7, 0, markX, hudLayout[26], 6);
							}
							if (awayMark == 1) {
								drawSpriteTransformed(penaltyMarkImage, 7, 0, 0, 7, 7, 0, markX, hudLayout[25], 6);
							} else if (awayMark == 2) {
								drawSpriteTransformed(penaltyMarkImage, 7, 0, 7, 7, 7, 0, markX, hudLayout[25], 6);
							}
						}
					}
				}
				drawMessage(64);
				if (!paused && redrawCornerIcon) {
					graphics.setColor(0);
					int left = hudLayout[6] + 35 + 1;
					graphics.fillRect(left, 128 - borderSize, 128 - left, borderSize);
					graphics.setColor(16776960);
					graphics.fillRect(124, 126, 1, 1);
					graphics.fillRect(123, 125, 3, 1);
					graphics.fillRect(122, 124, 5, 1);
					graphics.fillRect(121, 123, 7, 1);
					redrawCornerIcon = false;
				}
				// Key bit 8 opens the pause menu. It is cleared at once so the same press does not
				// select an item.
				if (!paused && (pressedKeys & 0x100) != 0) {
					paused = true;
					loadMenuStrings();
					MainMidlet.stopSound();
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					int pauseKey = 256;
					pressedKeys &= ~0x100;
				}
				// pause menu
				if (paused) {
					leftSoftKeyText = 118;
					rightSoftKeyText = 1;
					setFontMode(3);
					int titleY;
					if (gameMode > 7 && gameMode < 11 && (pauseTitleId == 65 || pauseTitleId == 105)) {
						titleY = 4;
					} else {
						titleY = 20;
					}
					drawHighlightBar(titleY);
					drawText(gameTexts[pauseTitleId], 64, titleY + 6, 3);
					int bodyTop = menuTopY - 13 - 4;
					if (pauseTitleId == 65 || pauseTitleId == 105) {
						bodyTop -= bandHeight;
					}
					setFontMode(1);
					drawPageItems();
					drawSoftKeys(true);
					if (pauseTitleId == 125) {
						if (softKeyChoice == 2 || softKeyChoice == 1 && selectedItem == 0) {
							selectedItem = 0;
							paused = false;
							resetDirtyFlags();
							running = true;
							loadMatchStrings();
							System.gc();
							if ((matchStateFlags & 8) == 0) {
								leftSoftKeyText = -1;
								rightSoftKeyText = 1;
							}
							softKeyChoice = 0;
							break done;
						}
						if (softKeyChoice == 1) {
							if (selectedItem == 1) {
								int target = 12;
								nextScreen = 12;
								break done;
							}
							// The last two items (sizes counted in three-int entries) ask to quit
							// to the menu or to restart.
							if (selectedItem == (menuEntries.length - 3) / 3 - 1) {
								String text = gameTexts[134];
								if (gameMode > 7 && gameMode < 11) {
									text = new StringBuffer().append(text).append('|').append(gameTexts[66]).toString();
								}
								pauseTitleId = 105;
								menuEntries = menuTables[11];
								bandHeight = measureHeight(text, '|') + 4;
								startPage((128 - bandHeight - 6 * (menuEntries.length / 3) >> 1) + bandHeight);
								break done;
							}
							if (selectedItem == menuEntries.length / 3 - 1) {
								String text = gameTexts[64];
								if (gameMode > 7 && gameMode < 11) {
									text = new StringBuffer().append(text).append('|').append(gameTexts[66]).toString();
								}
								pauseTitleId = 65;
								menuEntries = menuTables[12];
								bandHeight = measureHeight(text, '|') + 4;
								startPage((128 - bandHeight - 6 * (menuEntries.length / 3) >> 1) + bandHeight);
								break done;
							}
						}
					} else if (pauseTitleId == 124) {
						if (softKeyChoice == 2) {
							pauseTitleId = 125;
							menuEntries = menuTables[6];
							startPage(-1);
							saveConfig();
							break done;
						}
					} else if (pauseTitleId == 105) {
						drawSeparator(bodyTop + 13, true);
						String text = gameTexts[134];
						if (gameMode > 7 && gameMode < 11) {
							text = new StringBuffer().append(text).append('|').append(gameTexts[66]).toString();
						}
						drawMessageBar(text, bodyTop + 13 + 3);
						if (softKeyChoice == 2 || softKeyChoice == 1 && selectedItem == 0) {
							pauseTitleId = 125;
							setUpMatchMenu();
							saveConfig();
							break done;
						}
					} else if (pauseTitleId == 65) {
						drawSeparator(bodyTop + 13, true);
						String text = gameTexts[64];
						if (gameMode > 7 && gameMode < 11) {
							text = new StringBuffer().append(text).append('|').append(gameTexts[66]).toString();
						}
						drawMessageBar(text, bodyTop + 13 + 3);
						if (softKeyChoice == 2 || softKeyChoice == 1 && selectedItem == 0) {
							pauseTitleId = 125;
							setUpMatchMenu();
							saveConfig();
							break done;
						}
					}
					updateMenuSelection();
				}
			} else if (currentScreen == 0) {
				// language selection
				int fromLogo = previousScreen == 3 ? 1 : 0;
				int rowY = menuTopY - 4;
				if (fromLogo != 0) {
					drawTitle(true, -1);
					rowY = 45;
					drawHighlightBar(29);
					setFontMode(3);
					drawText(languageLabels[selectedItem], 64, 35, 3);
				} else {
					if (previousScreen == 11) {
						drawMenu(false, selectedItem, languageLabels);
					} else {
						drawHighlightBar(20);
						setFontMode(3);
						drawText(languageLabels[selectedItem], 64, 26, 3);
						drawSeparator(rowY, false);
					}
					rowY += 4;
				}
				setFontMode(1);
				int visible;
				int highlighted;
				int wraps;
				if (menuCount <= 4) {
					visible = menuCount;
					highlighted = selectedItem;
					wraps = 0;
				} else {
					visible = 4;
					highlighted = 2;
					wraps = 1;
				}
				for (int row = 0; row < visible; row++) {
					int item = row;
					if (wraps != 0) {
						// With more than four languages the list wraps both ways, and the middle
						// row is the selected one.
						for (item = selectedItem - (visible >> 1) + row; item < 0; item += menuCount) {}
						for (; item > menuCount - 1; item -= menuCount) {}
					}
					if (row == highlighted) {
						drawMenuEntry(false, true, rowY, currentOptionTable[item + 1]);
					} else {
						drawMenuEntry(false, false, rowY, currentOptionTable[item + 1]);
					}
					rowY += menuRowHeight + 1;
				}
				if (menuCount > 4) {
					drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, (fromLogo != 0 ? 29 : menuTopY) - 3, 33);
					drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 64, rowY - 1 + 3, 17);
				}
				drawSoftKeys(false);
				if ((pressedKeys & 0x10) != 0) {
					if (--selectedItem < 0) {
						selectedItem = menuCount - 1;
					}
				} else if ((pressedKeys & 0x20) != 0) {
					selectedItem = ++selectedItem % menuCount;
				} else if (softKeyChoice == 1) {
					currentOptionTable[0] = selectedItem + 1;
					languageIndex = (byte) selectedItem;
					loadMenuStrings();
					if (previousScreen != 3) {
						int previous;
						nextScreen = previous = previousScreen;
					} else {
						int target = 1;
						nextScreen = 1;
					}
				} else if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				}
			} else if (currentScreen == 1) {
				drawTitle(true, -1);
				drawHighlightBar(44);
				setFontMode(3);
				drawText(gameTexts[141], 64, 49, 3);
				setFontMode(1);
				int rowY = 60;
				for (int row = 0; row < menuCount; row++) {
					if (row == selectedItem) {
						drawMenuEntry(false, true, rowY, currentOptionTable[row + 1]);
					} else {
						drawMenuEntry(false, false, rowY, currentOptionTable[row + 1]);
					}
					rowY += menuRowHeight + 1;
				}
				drawSoftKeys(false);
				if ((pressedKeys & 0x10) != 0) {
					if (--selectedItem < 0) {
						selectedItem = menuCount - 1;
					}
				} else if ((pressedKeys & 0x20) != 0) {
					selectedItem = ++selectedItem % menuCount;
				} else if (softKeyChoice == 1) {
					currentOptionTable[0] = selectedItem + 1;
					int target = 4;
					nextScreen = 4;
				}
			} else if (currentScreen == 3) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 128, 128);
				drawSprite(logoImage, 28, 64, 72, 16, 6);
				if (delayFrames < 24) {
					delayFrames++;
				} else {
					loadMenuStrings();
					if (languageChosen == 0) {
						int target = 0;
						nextScreen = 0;
					} else {
						int target = 1;
						nextScreen = 1;
					}
				}
			} else if (currentScreen == 4) {
				drawTitle(true, -1);
				drawSprite(titleImage, 64, 31, 101, 33, 17);
				setFontMode(0);
				updateKeys();
				if (pressedKeys != 0) {
					int target = 5;
					nextScreen = 5;
				} else if (frameCount % 11 < 5) {
					drawWrapped(gameTexts[130], '|', 64, 79, 3);
				}
			} else if (currentScreen == 5) {
				drawMenuAt(105);
				drawPageItems();
				drawSoftKeys(false);
				updateMenuSelection();
			} else if (currentScreen == 6) {
				// match loading, one step per frame
				if (panelIndex == 0) {
					rightSoftKeyText = -1;
					leftSoftKeyText = -1;
					drawSoftKeys(false);
					MainMidlet.stopSound();
					groupIcons = null;
					trophyImage = null;
					menuEntries = null;
					currentOptionTable = null;
					System.gc();
					timeUpShown = false;
				}
				if (panelIndex == 1) {
					sprites = new Sprite[22];
					for (int idx = 0; idx < 22; idx++) {
						sprites[idx] = new Sprite();
					}
					Sprite.formationPoints = new byte[44];
					openResourceStream();
					loadSpriteTable();
					releaseStream();
					MainMidlet.clearFirstSound();
				}
				if (panelIndex == 2) {
					loadSpriteData();
				}
				if (panelIndex == 3) {
					loadIndexTables();
				}
				if (panelIndex == 4) {
					loadPalettes();
				}
				if (panelIndex == 5) {
					decodeFirstImages();
				}
				if (panelIndex == 6) {
					decodeRemainingImages();
				}
				if (panelIndex == 7) {
					loadPlayerNames();
					for (int idx = 0; idx < 22; idx++) {
						if (idx < playerNames.length) {
							sprites[idx].displayName = playerNames[idx];
						}
					}
					playerNames = null;
				} else if (panelIndex == 8) {
					interceptInfo = new int[2][6];
					interceptors = new Sprite[2];
					rankedPlayers = new byte[2][11];
					cellValues = new short[512];
					cellOccupancy = new byte[512];
					markZoneFixed = false;
					teamLines = new int[2][3];
					supportRunners = new Sprite[2];
					(runnerCells = new int[2])[0] = -1;
					runnerCells[1] = -1;
					crossTargets = new Sprite[2];
				} else if (panelIndex == 9) {
					ballX = 0;
					ballY = 0;
					ballZ = 36;
					ballZoneFlags = 0;
					ballVelocityX = 0;
					ballVelocityY = 0;
					ballVelocityZ = 0;
					ballOwner = null;
					ballTrajectory = new int[60];
					spreadBallWeight(ballCell = cellIndexAt(ballX, ballY), (short) 32);
					openResourceStream();
					(ballFrames = new short[5][])[0] = readBitmap(2957, 12, 3, 3);
					ballFrames[1] = readBitmap(2969, 12, 3, 3);
					ballFrames[2] = readBitmap(2981, 12, 3, 3);
					ballFrames[3] = readBitmap(2993, 12, 3, 3);
					ballFrames[4] = readBitmap(3005, 12, 3, 3);
					loadBlock(3017, 96);
					ballCarryOffsets = new byte[15][][][];
					int pos = 0;
					byte count = resourceBytes[0];
					pos++;
					for (int anim = 0; anim < count; anim++) {
						byte id = resourceBytes[pos];
						pos++;
						byte frames = resourceBytes[pos];
						pos++;
						byte parts = resourceBytes[pos];
						pos++;
						// Animation record: id, frame count, part count, then two bytes per part
						// per frame.
						ballCarryOffsets[id] = new byte[frames][parts][2];
						for (int f = 0; f < frames; f++) {
							for (int part = 0; part < parts; part++) {
								ballCarryOffsets[id][f][part][0] = resourceBytes[pos];
								pos++;
								ballCarryOffsets[id][f][part][1] = resourceBytes[pos];
								pos++;
							}
						}
					}
					releaseStream();
				} else if (panelIndex == 10) {
					drawQueue = new int[27][7];
					renderFlags = 0;
				} else if (panelIndex == 11) {
					openResourceStream();
					cornerFlagImage = readBitmap(3170, 52, 6, 13);
					releaseStream();
				} else if (panelIndex == 12) {
					(hudLayout = new int[29])[0] = 3;
					hudLayout[1] = 1;
					hudLayout[2] = 35;
					hudLayout[3] = 1;
					hudLayout[4] = 70;
					hudLayout[5] = 1;
					hudLayout[6] = 80;
					hudLayout[7] = 128;
					hudLayout[8] = 35;
					hudLayout[11] = 3;
					hudLayout[12] = 127;
					hudLayout[15] = 118;
					hudLayout[16] = 42;
					hudLayout[17] = 115;
					hudLayout[18] = 102;
					hudLayout[19] = 108;
					hudLayout[20] = 95;
					hudLayout[21] = 118;
					hudLayout[22] = 90;
					hudLayout[23] = 115;
					hudLayout[24] = 102;
					hudLayout[25] = 108;
					hudLayout[26] = 95;
				} else if (panelIndex == 13) {
					buildPitchValues();
					System.gc();
				} else if (panelIndex == 14) {
					initPlayers();
					System.gc();
				} else if (panelIndex == 15) {
					projectPitchMarkings();
				} else if (panelIndex == 16) {
					cameraSpeedX = 0;
					cameraSpeedY = 0;
					cameraLocked = false;
					cameraLockX = 0;
					cameraLockY = 0;
					cameraSpriteSpeed = 232;
					cameraGoalSpeed = 66;
					cameraLeadSide = 0;
				} else if (panelIndex == 17) {
					loadMatchStrings();
					clockRunning = false;
					matchClock = 0;
					matchPeriod = 0;
					resetDirtyFlags();
					matchStateFlags = 10;
					int length = optionTables[0][optionTables[0][0]];
					// Match length in minutes. 90 / length converts ticks to displayed time, and
					// each half lasts length * 330 ticks.
					clockScale = 90 / length;
					periodEndTicks = length * 330;
					hitPoints = 0;
				} else if (panelIndex == 18) {
					skillLevel = optionTables[1][0] - 1;
					sideSettings[0] = skillSettings[1];
					sideSettings[1] = skillSettings[skillLevel];
					currentSkillSpeed = skillSpeeds[skillLevel];
					pathsCache[0] = angleOffsets[skillLevel];
					pathsCache[1] = angleOffsets[1];
				} else if (panelIndex == 19) {
					closeStream();
					Sprite.initSide(0);
					Sprite.initSide(1);
				} else if (panelIndex == 20) {
					passTargetTimer = 0;
					targetSwitchDelay = 0;
					previousState = -1;
					matchState = -1;
					requestedState = -1;
					messageTimer = 0;
					shootoutRound = 0;
					scoreboard[0] = 0;
					scoreboard[1] = 0;
					scoreboard[2] = 0;
					scoreboard[3] = 0;
					// Both teams start the shoot-out with five kicks left.
					scoreboard[4] = 5;
					scoreboard[5] = 5;
					Sprite.resetInput();
					kickOffSides = 0;
					setSide(0, false);
					// Step 21 does nothing. At step 22 the match starts with random ends.
					resetOffsideLines();
				} else if (panelIndex != 21 && panelIndex == 22) {
					setMirror(Sprite.jrand(2) == 0);
					int target = 0;
					requestedState = 0;
					int screenTarget = 45;
					nextScreen = 45;
					break done;
				}
				panelIndex++;
				drawMenuAt(-1);
				setFontMode(1);
				drawText(matchTexts[8], 64, 54, 65);
				graphics.setColor(15658734);
				graphics.fillRect(30, 69, 68, 12);
				graphics.setColor(13369361);
				graphics.fillRect(31, 70, 66, 10);
				graphics.setColor(2236962);
				graphics.fillRect(33, 72, 61, 6);
				graphics.setColor(13421772);
				// 23 steps fill the 60-pixel bar.
				int barWidth = 60 * panelIndex / 23;
				graphics.fillRect(34, 73, barWidth, 4);
				if (gameTexts != null) {
					setFontMode(1);
					drawText(new StringBuffer().append(gameTexts[68]).append(" ").append(optionTables[0][optionTables[0][0]]).append(" ")
							.append(gameTexts[111]).toString(), 64, 86, 65);
					setFontMode(1);
					drawText(new StringBuffer().append(gameTexts[59]).append(" ").append(gameTexts[optionTables[1][optionTables[1][0]]]).toString(), 64,
							96, 65);
				}
			} else if (currentScreen == 17) {
				drawMenuAt(70);
				drawPageItems();
				drawSoftKeys(false);
				if (softKeyChoice == 1) {
					if (competitionId >= 0) {
						int target = 19;
						nextScreen = 19;
						break done;
					}
					int target = 29;
					nextScreen = 29;
					break done;
				}
				if (softKeyChoice == 2) {
					if (competitionId >= 0
							&& (gameMode == 9 && (savedCompetitions & 2) != 0 || gameMode == 8 && (savedCompetitions & 1) != 0 || gameMode == 10 && (savedCompetitions & 4) != 0)) {
						int target = 18;
						nextScreen = 18;
						break done;
					}
					if (gameMode != 9 && gameMode != 8 && gameMode != 10) {
						int target = 5;
						nextScreen = 5;
						break done;
					}
					int target = 48;
					nextScreen = 48;
					break done;
				}
				updateMenuSelection();
			} else if (currentScreen == 19) {
				drawMenuAt(titleTextId);
				drawPageItems();
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int target = 17;
					nextScreen = 17;
					break done;
				}
				updateMenuSelection();
			} else if (currentScreen != 21 && currentScreen != 22) {
				if (currentScreen == 48) {
					drawMenuAt(12);
					drawPageItems();
					drawSoftKeys(false);
					if (softKeyChoice == 2) {
						int target = 5;
						nextScreen = 5;
						break done;
					}
					updateMenuSelection();
				} else if (currentScreen == 25) {
					// league table
					int rows;
					if (gameMode == 8) {
						rows = 4;
					} else {
						rows = 3;
					}
					drawMenuAt(96);
					if (rangeLow > 0) {
						drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, 14, 17);
					}
					if (rangeLow + rows < entryCount) {
						drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 64, 103, 17);
					}
					int listTop = 19;
					if (gameMode == 10) {
						String label = new StringBuffer().append(gameTexts[60]).append(' ').toString();
						String division;
						if (inFirstDivision) {
							division = new StringBuffer().append(label).append(String.valueOf(1)).toString();
						} else {
							division = new StringBuffer().append(label).append(String.valueOf(2)).toString();
						}
						listTop += 5;
						drawHighlightBar(24);
						listTop += 6;
						setFontMode(1);
						drawText(division, 64, 30, 3);
						listTop += 6;
					}
					drawTable(rows, listTop);
					drawSoftKeys(false);
					if (softKeyChoice == 2) {
						if (roundIndex == lastRound) {
							int target = 38;
							nextScreen = 38;
						} else if (wasPressed) {
							int target = 30;
							nextScreen = 30;
						} else {
							int target = 5;
							nextScreen = 5;
						}
						teamTwoIndex = -1;
					} else if (softKeyChoice == 1) {
						if (roundIndex < lastRound) {
							int target = 27;
							nextScreen = 27;
						} else if (gameMode != 10 || roundIndex != 15 || fixtureCount != 0) {
							int target = 27;
							nextScreen = 27;
						}
					} else if ((pressedKeys & 0x10) != 0) {
						if (rangeLow > 0) {
							rangeLow--;
						}
					} else if ((pressedKeys & 0x20) != 0 && rangeLow + rows < entryCount) {
						rangeLow++;
					}
				} else if (currentScreen == 19) {
					drawMenuAt(-1);
					drawBackgroundGrid(0, 64, 6);
					setFontMode(4);
					setFontMode(1);
					drawWrapped(null, '|', 64, 46, 17);
					drawSoftKeys(false);
					if (softKeyChoice == 1) {
						int target = 0;
						nextScreen = 0;
						break done;
					}
				} else if (currentScreen == 40) {
					drawMenuAt(-1);
					drawBackgroundGrid(0, 64, 6);
					drawText(gameTexts[57], 64, 64, 3);
					if (delayFrames != 0) {
						delayFrames--;
					} else if (selectedItem == 1) {
						int target = 5;
						nextScreen = 5;
					} else {
						int target = 27;
						nextScreen = 27;
					}
				} else if (currentScreen == 23) {
					drawMenuAt(-1);
					drawBackgroundGrid(0, 64, 6);
					drawSprite(trophyImage, 64, 64, trophyWidth, trophyHeight, 3);
					setFontMode(4);
					if (messageTimer > 0) {
						drawMessage(64);
					} else {
						messageTimer--;
					}
					setFontMode(0);
					drawSoftKeys(false);
					if (softKeyChoice == 2) {
						int target = 30;
						nextScreen = 30;
					} else if (softKeyChoice == 1 || messageTimer < 0) {
						if (gameMode != 9) {
							int target = 25;
							nextScreen = 25;
							wasPressed = true;
						} else if (groupStage) {
							int target = 26;
							nextScreen = 26;
						} else {
							int target = 24;
							nextScreen = 24;
						}
					}
				}
			} else {
				drawMenuAt(135);
				drawPageItems();
				if (currentScreen == 22) {
					drawSprite(shortDataG, 64, 106, 38, 38, 33);
				}
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int target = 19;
					nextScreen = 19;
					break done;
				}
				if (softKeyChoice == 1) {
					competitionId = (byte) menuEntries[selectedItem * 3 + 2];
					titleTextId = menuEntries[selectedItem * 3];
					int group;
					switch (competitionId) {
						case 1:
							group = 1;
							break;
						case 2:
							group = 2;
							break;
						case 3:
							group = 3;
							break;
						case 4:
							group = 4;
							break;
						case 7:
							group = 0;
							break;
						case 8:
							group = 8;
							break;
						default:
							group = -1;
							break;
					}
					teamOneGroup = group;
					roundIndex = 0;
					if (competitionId != 6 && competitionId != 5) {
						int target = 30;
						nextScreen = 30;
						break done;
					}
					int target = 29;
					nextScreen = 29;
					break done;
				}
				updateMenuSelection();
			}
			if (currentScreen == 27) {
				// fixtures of the round
				drawMenuAt(106);
				if (rangeLow > 0) {
					drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, 17, 33);
				}
				// Five fixtures are shown at a time, and fixtureCount holds the fixture count.
				if (rangeLow + 5 < fixtureCount) {
					drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 64, 109, 17);
				}
				int rows;
				if (fixtureCount > 5) {
					rows = 5;
				} else {
					rows = fixtureCount;
				}
				int rowY = 23;
				drawSeparator(20, true);
				for (int row = 0; row < rows; row++) {
					int fixture = row + rangeLow;
					byte home = fixturePairs[fixture << 1];
					byte away = fixturePairs[(fixture << 1) + 1];
					if ((fixture & 1) != 0) {
						graphics.setColor(10725237);
					} else if (fixture == 0) {
						graphics.setColor(8766418);
					} else {
						graphics.setColor(13421772);
					}
					graphics.fillRect(0, rowY, 128, 16);
					setFontMode(0);
					graphics.setColor(0);
					graphics.drawRect(12, rowY + 4, 12, 8);
					drawSpriteTransformed(teamIcons, 11, 0, home * 7, 11, 7, 0, 13, rowY + 4 + 1, 20);
					drawText(teamNames[home], 28, rowY + 8, 6);
					graphics.setColor(0);
					graphics.drawRect(104, rowY + 4, 12, 8);
					drawSpriteTransformed(teamIcons, 11, 0, away * 7, 11, 7, 0, 105, rowY + 4 + 1, 20);
					drawText(teamNames[away], 100, rowY + 8, 10);
					drawText("-", 64, rowY + 8, 3);
					if (previousScreen == 40 || roundIndex == lastRound || playerEliminated) {
						int homeGoals;
						int awayGoals;
						if (gameMode == 9 && !groupStage) {
							homeGoals = (home << 1) + 1;
							awayGoals = (away << 1) + 1;
						} else {
							// Goals are at offset 7 of a team's 16-short result block, or right
							// after the win count in a knockout cup.
							homeGoals = (home << 4) + 7;
							awayGoals = (away << 4) + 7;
						}
						drawText(String.valueOf(teamStats[homeGoals]), 57, rowY + 8, 10);
						drawText(String.valueOf(teamStats[awayGoals]), 71, rowY + 8, 6);
					}
					rowY += 16;
				}
				drawSeparator(rowY, false);
				drawSoftKeys(false);
				if (softKeyChoice == 2 && roundIndex < lastRound && !playerEliminated) {
					if (gameMode == 9) {
						if (groupStage) {
							int target = 26;
							nextScreen = 26;
						} else {
							int target = 24;
							nextScreen = 24;
						}
					} else {
						int target = 25;
						nextScreen = 25;
					}
				} else if (softKeyChoice == 1 && previousScreen == 40 || softKeyChoice == 2) {
					if (gameMode != 9) {
						int target = 25;
						nextScreen = 25;
					} else if (groupStage) {
						int target = 26;
						nextScreen = 26;
					} else {
						int target = 24;
						nextScreen = 24;
					}
				} else if (softKeyChoice == 1) {
					if (!playerEliminated) {
						teamOneOffset = entryTable[0];
						teamTwoOffset = entryTable[fixturePairs[1] * 3];
						if (matchTeamNames == null) {
							matchTeamNames = new String[2];
						}
						// Away team indices above 16 are folded to 0.
						if ((teamTwoIndex = fixturePairs[1]) > 16) {
							teamTwoIndex = 0;
						}
						teamOneIcon = new short[77];
						teamTwoIcon = new short[77];
						// Flags come from the 11 by 7 counter sheet, 77 shorts per team.
						System.arraycopy(teamIcons, fixturePairs[0] * 11 * 7, teamOneIcon, 0, 77);
						System.arraycopy(teamIcons, fixturePairs[1] * 11 * 7, teamTwoIcon, 0, 77);
						openResourceStream();
						loadBlock(65410, 12876);
						closeStream();
						matchTeamNames[0] = readTeamName(entryTable[fixturePairs[0] * 3]);
						matchTeamNames[1] = readTeamName(entryTable[fixturePairs[1] * 3]);
						releaseStream();
						int target = 31;
						nextScreen = 31;
					}
				} else if ((pressedKeys & 0x10) != 0) {
					if (rangeLow > 0) {
						rangeLow--;
					}
				} else if ((pressedKeys & 0x20) != 0 && rangeLow + 5 < fixtureCount) {
					rangeLow++;
				}
			} else if (currentScreen == 18) {
				drawMenuAt(titleTextId);
				String text;
				if (selectedItem == 1) {
					int skill = optionTables[1][savedSkill];
					text = new StringBuffer().append(gameTexts[savedCompetitionTextId]).append('|').append(gameTexts[58]).append(' ')
							.append(String.valueOf(roundIndex + 1)).append('|').append(gameTexts[59]).append(": ").append(gameTexts[skill])
							.toString();
				} else {
					text = gameTexts[115];
				}
				bandHeight = measureHeight(text, '|') + 4;
				graphics.setColor(10725237);
				graphics.fillRect(0, 62, 128, bandHeight);
				setFontMode(0);
				drawWrapped(text, '|', 64, 64, 17);
				drawSeparator(59, true);
				drawSeparator(62 + bandHeight, false);
				drawPageItems();
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int target = 5;
					nextScreen = 5;
					break done;
				}
				updateMenuSelection();
			} else if (currentScreen == 36) {
				drawMenuAt(-1);
				drawBackgroundGrid(0, 64, 6);
				if (trophyImage != null) {
					drawSprite(trophyImage, 64, 64, trophyWidth, trophyHeight, 3);
				}
				if (messageTimer > 0) {
					setFontMode(4);
					drawMessage(64);
					setFontMode(1);
				} else {
					String text;
					if (!divisionChanged) {
						text = new StringBuffer().append(gameTexts[30]).append('|').append(gameTexts[titleTextId]).toString();
					} else if (!inFirstDivision) {
						text = gameTexts[29];
					} else {
						text = gameTexts[28];
					}
					drawWrapped(text, '|', 64, 64, 3);
				}
				drawSoftKeys(false);
				if (softKeyChoice == 1) {
					if (messageTimer > 0) {
						messageTimer = 0;
					} else {
						int target = 38;
						nextScreen = 38;
					}
				}
			} else if (currentScreen == 38) {
				drawMenuAt(titleTextId);
				drawSeparator(24, true);
				drawPageItems();
				drawSoftKeys(false);
				updateMenuSelection();
			} else if (currentScreen == 24) {
				// cup bracket
				drawMenuAt(50);
				// Each bracket level widens the box by 8 and adds 48 >> level to its height, for
				// example 48 + 24 + 12 for three levels.
				int boxWidth = (bracketDepth << 3) + 66;
				int boxHeight = 16;
				for (int level = 0; level < bracketDepth; level++) {
					boxHeight += 48 >> level;
				}
				int boxLeft = 128 - boxWidth >> 1;
				graphics.setColor(7042411);
				graphics.fillRect(boxLeft, 14, boxWidth, boxHeight);
				graphics.setColor(13421772);
				graphics.fillRect(boxLeft + 2, 16, boxWidth - 4, boxHeight - 4);
				int middle = 14 + (boxHeight >> 1);
				graphics.setColor(4868927);
				graphics.fillRect(48, middle, 32, 1);
				drawTreeNode(48, middle, 0, 0, bracketDepth, false);
				drawTreeNode(80, middle, 0, 0, bracketDepth, true);
				int cupTop = 14 + (boxHeight - 32 >> 1);
				short[] sheet = cupImages;
				int cup;
				switch (competitionId) {
					case 5:
						cup = 1;
						break;
					case 6:
						cup = 0;
						break;
					case 7:
						cup = 2;
						break;
					case 8:
						cup = 3;
						break;
					default:
						cup = 4;
						break;
				}
				drawSpriteTransformed(sheet, 28, 0, cup << 5, 28, 32, 0, 64, cupTop, 17);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					if (roundIndex != lastRound && !playerEliminated) {
						if (roundIndex != 0) {
							int target = 5;
							nextScreen = 5;
						} else {
							int target = 30;
							nextScreen = 30;
						}
					} else {
						int target = 38;
						nextScreen = 38;
					}
				} else if (softKeyChoice == 1) {
					int target = 27;
					nextScreen = 27;
				}
			} else if (currentScreen == 26) {
				// group tables
				int groups = entryCount >> 2;
				drawMenuAt(50);
				// Four rows per group, so rangeLow 4 shows group B.
				char groupLetter = (char) (65 + (rangeLow >> 2));
				setFontMode(1);
				drawText(new StringBuffer().append(gameTexts[75]).append(' ').append(groupLetter).toString(), 64, 20, 3);
				drawArrows(28, 94, 20);
				drawTable(4, 29);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					if (roundIndex == 0) {
						int target = 30;
						nextScreen = 30;
					} else if (previousScreen != 38 && !playerEliminated) {
						int target = 5;
						nextScreen = 5;
					} else {
						int target = 38;
						nextScreen = 38;
					}
				} else if (softKeyChoice == 1) {
					if (roundIndex != 3) {
						int target = 27;
						nextScreen = 27;
					} else if (playerEliminated) {
						int target = 27;
						nextScreen = 27;
					} else {
						halveEntries();
						int target = 24;
						nextScreen = 24;
					}
				} else if ((pressedKeys & 4) != 0) {
					// Left and right move a whole group and wrap around at both ends.
					if ((rangeLow -= 4) < 0) {
						rangeLow = 4 * (groups - 1);
					}
				} else if ((pressedKeys & 8) != 0 && (rangeLow += 4) > 4 * (groups - 1)) {
					rangeLow = 0;
				}
			} else if (currentScreen == 16) {
				drawMenuAt(63);
				drawSeparator(25, true);
				drawMessageBar(gameTexts[64], 28);
				drawPageItems();
				drawSoftKeys(false);
				updateMenuSelection();
			} else if (currentScreen == 34) {
				drawMenuAt(105);
				drawSeparator(25, true);
				drawMessageBar(gameTexts[134], 28);
				drawPageItems();
				drawSoftKeys(false);
				updateMenuSelection();
			} else if (currentScreen == 11) {
				drawMenuAt(124);
				setFontMode(1);
				drawPageItems();
				drawSoftKeys(true);
				if (softKeyChoice == 2) {
					int target = 5;
					nextScreen = 5;
					break done;
				}
				updateMenuSelection();
			} else if (currentScreen == 32) {
				int choice = optionTables[4][0];
				drawMenuAt(36);
				drawHighlightBar(27);
				drawArrows(9, 119, 31);
				setFontMode(3);
				drawText(gameTexts[optionTables[4][choice]], 64, 33, 3);
				setFontMode(1);
				drawScrollingText(43, 65);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				} else if ((pressedKeys & 0xc) != 0) {
					if ((pressedKeys & 4) != 0) {
						if (--choice == 0) {
							choice = optionTables[4].length - 1;
						}
						optionTables[4][0] = choice;
					} else if ((pressedKeys & 8) != 0) {
						choice++;
						if (choice > optionTables[4].length - 1) {
							choice = 1;
						}
						optionTables[4][0] = choice;
					}
					setScrollingText(5, choice);
					delayFrames = 24;
				} else {
					scrollText();
				}
			} else if (currentScreen == 12) {
				drawMenuAt(78);
				drawPageItems();
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					if (paused) {
						int target = 45;
						nextScreen = 45;
						break done;
					}
					int target = 5;
					nextScreen = 5;
					break done;
				}
				updateMenuSelection();
			} else if (currentScreen == 13) {
				int choice = optionTables[6][0];
				drawMenuAt(69);
				drawHighlightBar(27);
				setFontMode(3);
				drawText(gameTexts[optionTables[6][choice]], 64, 33, 3);
				drawArrows(9, 119, 31);
				setFontMode(1);
				drawScrollingText(43, 65);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				} else if ((pressedKeys & 0xc) != 0) {
					if ((pressedKeys & 4) != 0) {
						if (--choice == 0) {
							choice = optionTables[6].length - 1;
						}
					} else if ((pressedKeys & 8) != 0) {
						choice++;
						if (choice > optionTables[6].length - 1) {
							choice = 1;
						}
					}
					optionTables[6][0] = choice;
					optionTables[7][0] = choice;
					setScrollingText(7, choice);
					pageTextId = optionTables[7][choice];
					bandHeight = measureHeight(gameTexts[pageTextId], '|') + 4;
					delayFrames = 24;
				} else {
					scrollText();
				}
			} else if (currentScreen == 14) {
				// help pages
				int choice = optionTables[8][0];
				drawMenuAt(83);
				drawHighlightBar(27);
				setFontMode(3);
				drawText(gameTexts[optionTables[8][choice]], 64, 33, 3);
				drawArrows(9, 119, 31);
				graphics.setColor(13421772);
				graphics.fillRect(0, 43, 128, bandHeight);
				setFontMode(1);
				switch (pageTextId) {
					case 81:
						drawSpriteTransformed(arrowImage, 6, 0, 0, 6, 4, 0, 10, 50, 20);
						drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 10, 72, 20);
						drawSpriteTransformed(arrowImage, 6, 0, 8, 6, 4, 0, 10, 94, 20);
						drawWrapped(gameTexts[81], '|', 25, 45, 20);
						break;
					default:
						drawWrapped(gameTexts[pageTextId], '|', 64, 43 + (bandHeight >> 1), 3);
						break;
				}
				drawSeparator(43 + bandHeight, false);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				} else if ((pressedKeys & 0xc) != 0) {
					if ((pressedKeys & 4) != 0) {
						if (--choice == 0) {
							choice = optionTables[8].length - 1;
						}
					} else if ((pressedKeys & 8) != 0) {
						choice++;
						if (choice > optionTables[8].length - 1) {
							choice = 1;
						}
					}
					optionTables[8][0] = choice;
					optionTables[9][0] = choice;
					pageTextId = optionTables[9][choice];
					bandHeight = measureHeight(gameTexts[pageTextId], '|') + 4;
				}
			} else if (currentScreen == 15) {
				// about and credits
				drawMenuAt(0);
				drawHighlightBar(27);
				drawArrows(9, 119, 31);
				int rowY = 43;
				setFontMode(3);
				if (creditsPage == 0) {
					drawText(gameTexts[83], 64, 33, 3);
					setFontMode(1);
					for (int entry = rangeLow; entry < rangeHigh; entry++) {
						String prefix = "";
						String line;
						if (entry == 0) {
							line = midlet.getAppProperty("MIDlet-Name");
						} else {
							int textIdx;
							if ((textIdx = aboutEntries[entry << 1]) == 157) {
								line = new StringBuffer().append(prefix).append(gameTexts[textIdx]).append(' ')
										.append(midlet.getAppProperty("MIDlet-Version")).toString();
								String build;
								if ((build = midlet.getAppProperty("MIDlet-Build")) != null) {
									line = new StringBuffer().append(line).append("|Build ")
											.append(build).toString();
								}
							} else {
								line = aboutTexts[textIdx];
							}
						}
						setFontMode(1);
						bandHeight = measureHeight(line, '|') + 4;
						graphics.setColor(13421772);
						graphics.fillRect(0, rowY, 128, bandHeight);
						drawWrapped(line, '|', 5, rowY + (bandHeight >> 1), 6);
						rowY += bandHeight;
					}
				} else {
					int headings = 1;
					drawText(gameTexts[43], 64, 33, 3);
					for (int entry = rangeLow << 1; entry < 30; entry++) {
						graphics.setColor(13421772);
						String line;
						if ((entry & 1) != 0) {
							line = creditNames[entry >> 1];
						} else {
							if (headings-- <= 0) {
								break;
							}
							line = gameTexts[7 + creditHeadingIds[entry >> 1]];
						}
						setFontMode(1);
						bandHeight = measureHeight(line, '|') + 4;
						graphics.fillRect(0, rowY, 128, bandHeight);
						drawWrapped(line, '|', 64, rowY + (bandHeight >> 1), 3);
						rowY += bandHeight;
					}
				}
				drawSeparator(rowY, false);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				} else if ((pressedKeys & 4) != 0) {
					if (creditsPage == 0) {
						if (rangeLow == 0) {
							creditsPage = 1;
							rangeLow = 14;
							int previousTop = rangeLow;
							rangeLow = 14 - 0;
						} else {
							findRangeStart(rangeLow);
						}
					} else if (rangeLow == 0) {
						creditsPage = 0;
						findRangeStart(aboutEntryCount);
					} else {
						rangeLow--;
					}
				} else if ((pressedKeys & 8) != 0) {
					if (creditsPage == 0) {
						if (rangeLow >= aboutEntryCount - 1) {
							creditsPage = 1;
							rangeLow = 0;
						} else {
							findRangeEnd(rangeHigh);
						}
					} else if (rangeLow >= 14) {
						creditsPage = 0;
						findRangeEnd(0);
					} else {
						rangeLow++;
					}
				} else if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				}
			} else if (currentScreen == 29) {
				// group selection
				drawMenuAt(titleTextId);
				drawHeaderBar(28);
				if (gameMode != 8 && competitionId != 6 && competitionId != 5) {
					drawGroupIcons(6, 16, 3, 0);
					moveCursor(6, 3, gridRowCount);
				} else {
					drawGroupIcons(5, 2, 4, 1);
					moveCursor(5, 4, gridRowCount);
				}
				int textIdx = teamGroupChoices[(firstGroupChoice + selectedItem << 1) + 1];
				if (competitionId != -1) {
					if (textIdx == 87) {
						textIdx = 88;
					} else if (textIdx == 90) {
						textIdx = 91;
					}
				}
				setFontMode(1);
				drawText(gameTexts[textIdx], 64, 30, 17);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					if (!teamOneChosen) {
						if (gameMode != 8 && gameMode != 10) {
							if (competitionId != 6 && competitionId != 5) {
								int target = 17;
								nextScreen = 17;
							} else {
								int target = 22;
								nextScreen = 22;
							}
						} else {
							int target = 19;
							nextScreen = 19;
						}
					} else {
						teamOneChosen = false;
						int target = 30;
						nextScreen = 30;
					}
				} else if (softKeyChoice == 1) {
					if (!teamOneChosen) {
						teamOneGroup = teamGroupChoices[firstGroupChoice + selectedItem << 1];
						if (gameMode == 8 && competitionId >= 0) {
							competitionId = 5;
						}
					} else {
						teamTwoGroup = teamGroupChoices[firstGroupChoice + selectedItem << 1];
					}
					int target = 30;
					nextScreen = 30;
				}
			} else if (currentScreen == 30) {
				// team selection
				drawMenuAt(titleTextId);
				drawHeaderBar(15);
				int panelHeight = 32;
				int panelWidth = 55;
				int panelTop = 30;
				int panelLeft = 36;
				graphics.setColor(3226161);
				graphics.fillRect(36, 30, 55, 32);
				graphics.setColor(7042411);
				graphics.drawRect(36, 30, 54, 31);
				drawSprite(shortDataC, 64, 49, 19, 18, 3);
				setFontMode(1);
				drawText(gameTexts[3], 64, 39, 33);
				drawText(gameTexts[8], 79, 46, 33);
				drawText(gameTexts[4], 79, 60, 33);
				drawText(gameTexts[6], 49, 60, 33);
				drawText(gameTexts[7], 49, 46, 33);
				if (!teamOneChosen) {
					drawTeamInfo(0, 16, true, true, false);
				} else {
					drawTeamInfo(0, 16, true, false, false);
					drawTeamInfo(1, 16, true, true, false);
				}
				drawSeparator(69, true);
				drawTeamGrid(2);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					if (gameMode != 10 && gameMode != 8) {
						if (gameMode == 9) {
							if (competitionId >= 7) {
								int target = 21;
								nextScreen = 21;
							} else if (competitionId >= 5) {
								int target = 29;
								nextScreen = 29;
							} else {
								int target = 22;
								nextScreen = 22;
							}
						} else {
							int target = 29;
							nextScreen = 29;
						}
					} else if (competitionId != 7) {
						int target = 29;
						nextScreen = 29;
					} else {
						int target = 19;
						nextScreen = 19;
					}
				} else if (softKeyChoice == 1) {
					if (!teamOneChosen) {
						teamOneIndex = selectedItem;
						teamOneOffset = teamIdsAndOffsets[(selectedItem << 1) + 1];
						accentColor = (teamRatings[teamOneIndex][0] << 16) + ((teamRatings[teamOneIndex][1] & 0xff) << 8) + (teamRatings[teamOneIndex][2] & 0xff);
						teamOneIcon = teamFlags[teamOneIndex];
						(matchTeamNames = new String[2])[0] = altStrings[teamOneIndex];
						teamOneChosen = true;
						titleTextId = 137;
						if (competitionId >= 0) {
							int target = 23;
							nextScreen = 23;
						} else {
							int target = 29;
							nextScreen = 29;
						}
					} else {
						teamTwoIndex = selectedItem;
						teamTwoIcon = teamFlags[teamTwoIndex];
						matchTeamNames[1] = altStrings[teamTwoIndex];
						teamTwoOffset = teamIdsAndOffsets[(selectedItem << 1) + 1];
						int target = 31;
						nextScreen = 31;
					}
				} else {
					moveCursor(groupTeamCount, 8, gridRowCount);
				}
			} else if (currentScreen == 31) {
				// kit selection
				drawMenuAt(139);
				drawHeaderBar(20);
				drawTeamInfo(0, 21, false, false, true);
				drawTeamInfo(1, 21, false, false, true);
				drawSeparator(59, true);
				drawHighlightBar(46);
				drawText(gameTexts[156], 64, 51, 3);
				graphics.setColor(13421772);
				graphics.fillRect(0, 62, 128, 41);
				drawSeparator(103, false);
				graphics.setColor(12297313);
				graphics.fillRect(0, 72, 39, 13);
				graphics.fillRect(89, 72, 39, 13);
				int homeKitIndex = (kitSelection & 2) >> 1;
				drawText(gameTexts[152 - homeKitIndex], 1, 78, 6);
				drawText(gameTexts[152 - (kitSelection & 1)], 127, 78, 10);
				graphics.setColor(15980275);
				graphics.fillRect(0, 85, 38, 1);
				graphics.fillRect(90, 85, 39, 1);
				graphics.setColor(10725237);
				graphics.fillRect(40, 69, 16, 27);
				graphics.fillRect(72, 69, 16, 27);
				drawArrows(63, 66, 81);
				drawSpriteTransformed(teamOneKitImages[homeKitIndex], 8, 0, 0, 8, 17, 0, 52, 74, 24);
				drawSpriteTransformed(teamTwoKitImages[kitSelection & 1], 8, 0, 0, 8, 17, 0, 76, 74, 20);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					sprites = null;
					System.gc();
					if (competitionId >= 0) {
						teamTwoIndex = -1;
						int target = 27;
						nextScreen = 27;
					} else {
						int target = 30;
						nextScreen = 30;
					}
				} else if (softKeyChoice == 1) {
					teamOneChosen = false;
					int target = 6;
					nextScreen = 6;
				} else if ((pressedKeys & 0xc) != 0) {
					if ((pressedKeys & 8) != 0) {
						// Four kit combinations wrap around: bit 1 is the home kit and bit 0 the
						// away kit.
						kitSelection = ++kitSelection % 4;
					} else if ((pressedKeys & 4) != 0 && --kitSelection < 0) {
						kitSelection = 3;
					}
				}
			} else if (currentScreen == 33) {
				drawMenuAt(breakTitleId);
				drawScoreboard();
				drawSeparator(25, true);
				drawPageItems();
				drawSoftKeys(false);
				if (softKeyChoice == 1 && selectedItem == 0) {
					loadMatchStrings();
					System.gc();
					if (nextPeriodTextId == 144) {
						openResourceStream();
						penaltyMarkImage = readBitmap(23553, 56, 7, 14);
						shootoutPanelImage = readBitmap(23609, 501, 76, 13);
						suddenDeathPanelImage = readBitmap(24110, 189, 28, 13);
						releaseStream();
					}
					resetDirtyFlags();
					int target = 45;
					nextScreen = 45;
					break done;
				}
				updateMenuSelection();
			} else if (currentScreen == 35) {
				// final result
				drawMenuAt(109);
				drawScoreboard();
				drawSeparator(25, true);
				if (matchPeriod > 3) {
					graphics.setColor(10529952);
					graphics.fillRect(0, 30, 128, 12);
					int homePenalties = scoreboard[2] & 0xff;
					int awayPenalties = scoreboard[3] & 0xff;
					if (matchPeriod == 5) {
						homePenalties += scoreboard[4];
						awayPenalties += scoreboard[5];
					}
					String homeText = String.valueOf(homePenalties);
					String awayText = String.valueOf(awayPenalties);
					drawText("-", 64, 31, 17);
					drawText(homeText, 44, 31, 24);
					drawText(awayText, 84, 31, 20);
					drawText("( ", 44 - stringWidth(homeText), 31, 24);
					drawText(new StringBuffer().append(" ) ").append(gameTexts[127]).toString(), 84 + stringWidth(awayText), 31, 20);
				}
				drawPageItems();
				drawSoftKeys(false);
				updateMenuSelection();
			} else if (currentScreen == 42) {
				drawMenuAt(62);
				drawSeparator(25, true);
				drawMessageBar(gameTexts[132], 28);
				drawPageItems();
				drawSoftKeys(false);
				updateMenuSelection();
			}
			if (currentScreen == 43) {
				drawBackgroundGrid(0, 64, 6);
				setFontMode(1);
				drawWrapped(gameTexts[56], '|', 64, 64, 3);
				if (delayFrames != 0) {
					delayFrames--;
				} else {
					int target = 11;
					nextScreen = 11;
				}
			} else if (currentScreen == 46) {
				midlet.notifyDestroyed();
			} else if (currentScreen == 47 && currentScreen == 47) {
				drawMenuAt(72);
				drawSeparator(32, true);
				setFontMode(1);
				drawScrollingText(35, 72);
				drawSoftKeys(false);
				if (softKeyChoice == 2) {
					int previous;
					nextScreen = previous = previousScreen;
				}
			}
			// Input is latched here only when the frame was not left early, so a screen change
			// never sees the keys of the frame that caused it.
			pressedKeys = notHeldKeys;
			releasedKeys = keysDown;
		}
		// Queues the next frame on the display thread.
		MainMidlet.display.callSerially(this);
	}


	/**
	 * Sound stops whenever the canvas is hidden. Screens 6 and 45 set paused, and screen 45
	 * also reloads its strings.
	 */
	public final void hideNotify() 
	{				
		MainMidlet.stopSound();
		keysDown = 0;
						if (currentScreen == 6)
			paused = true;
		else if (currentScreen == 45)
		{
			paused = true;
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
		// MicroEmulator calls showNotify before the canvas is current, and serviceRepaints then
		// throws in its event thread; the repaint above still draws the canvas once it is shown.
		if (isShown())
			serviceRepaints();
	}

 /**
  * aboutEntries holds pairs, and the odd entries are the levels. rangeHigh becomes the first index
  * after start whose level is higher, or aboutEntryCount if there is none.
  */
 private static final void findRangeEnd(int start)
	{
		rangeLow = start;
		int level = aboutEntries[(rangeLow << 1) + 1];
		for (int k = rangeLow; k < aboutEntryCount; k++)
		{
			if (aboutEntries[(k << 1) + 1] > level)
			{
				rangeHigh = k;
				return;
			}
		}
		rangeHigh = aboutEntryCount;
	}

 /**
  * This mirrors findRangeEnd. The level is taken from the entry just before end, and the scan goes
  * backwards to the first lower level.
  */
 private static final void findRangeStart(int end)
	{
		rangeHigh = end;
		int level = aboutEntries[(rangeHigh << 1) - 1];
		int k = rangeHigh;
		while (k-- > 0)
		{
			if (aboutEntries[(k << 1) + 1] < level)
			{
				rangeLow = k + 1;
				return;
			}
		}
		rangeLow = 0;
	}

// Builds the 16-byte config record: version hash followed by the settings
 private static final byte[] buildSaveHeader() {
	int versionHash = midlet.getAppProperty("MIDlet-Version").hashCode();

	byte[] header = new byte[16];
	header[0] = (byte)(versionHash >> 24);
	header[1] = (byte)(versionHash >> 16 & 0xFF);
	header[2] = (byte)(versionHash >> 8 & 0xFF);
	header[3] = (byte)versionHash;

	header[4] = languageChosen;
	header[5] = languageIndex;

	byte type_flags = 0;
	// Bits 3-4 hold optionTables[1][0]-1 and bits 5-7 hold optionTables[0][0]-1. A value at or below 0
	// here, or an oversized value, spills into the neighbouring bits.
	type_flags += (byte)((optionTables[1][0] - 1) << 3);
	type_flags += (byte)((optionTables[0][0] - 1) << 5);
	header[6] = type_flags;

	
	header[7] = savedCompetitions;
	// cupRecordSize, leagueRecordSize, seasonRecordSize and trophiesWon are kept to 16 bits
	// each; any higher bits are dropped.
	header[8] = (byte)(cupRecordSize >> 8 & 0xFF);
	header[9] = (byte)cupRecordSize;
	header[10] = (byte)(leagueRecordSize >> 8 & 0xFF);
	header[11] = (byte)leagueRecordSize;
	header[12] = (byte)(seasonRecordSize >> 8 & 0xFF);
	header[13] = (byte)seasonRecordSize;
	header[14] = (byte)(trophiesWon >> 8 & 0xFF);
	header[15] = (byte)trophiesWon;
	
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

	playerEliminated = false;
	fixtureCount = 0;

	// Modes 8 and 10 use 32 and 16 entries with 16-short rows. Other modes depend on competitionId
	// and roundIndex.
	if (gameMode == 8) {
		_entryCount = 32;
		_entrySize = _entryCount * 16;
		lastRound = _entryCount - 1;
		
		standings = new byte[_entryCount];
		for (int i = standings.length; i-- > 0;)
			standings[i] = ((byte)i);

		groupStage = false;
		
		bracketDepth = 0;
		optionTables[10][0] = 2;
	} else if (gameMode == 10) {
		_entryCount = 16;
		_entrySize = _entryCount * 16;
		lastRound = _entryCount - 1;		
		
		inFirstDivision = false;
		otherDivisionIds = new int[_entryCount];
		
		standings = new byte[_entryCount];
		for (int i = standings.length; i-- > 0;)
			standings[i] = ((byte)i);

		groupStage = false;
		
		bracketDepth = 0;
		divisionChanged = false;
		optionTables[10][0] = 2;
	} else {
		if (competitionId > 5) {
			if (competitionId == 7) {
				_entryCount = 32;
				lastRound = 7;
				bracketDepth = 3;
			} else if (competitionId == 6) {
				_entryCount = 32;
				lastRound = 7;
				bracketDepth = 3;
			} else {
				_entryCount = 16;
				lastRound = 6;
				bracketDepth = 2;
			}

			// When roundIndex is above 3, the entry count is halved and rows shrink to two shorts.
			if (roundIndex > 3) {
				_entrySize = _entryCount;
				_entryCount >>= 1;
				groupStage = false;
				optionTables[10][0] = 1;
			} else {
				_entrySize = _entryCount << 4;

				groupStage = true;
				standings = new byte[_entryCount];
				for (int i = standings.length; i-- > 0;)
					standings[i] = ((byte)i);
				optionTables[10][0] = 2;
			}
		} else {
			_entryCount = 16;
			_entrySize = _entryCount << 1;
			lastRound = 4;
			bracketDepth = 3;
			groupStage = false;
			optionTables[10][0] = 1;
		}
	}

	entryTable = new int[_entryCount * 3];
	teamStats = new short[_entrySize];
	// teamIcons holds 77 shorts per entry, laid out as 7 rows of 11, matching the 11x7 drawing
	// in drawTreeNode.
	teamIcons = new short[_entryCount * 7 * 11];
	entryCount = _entryCount;
}


 private static final void loadEntrantIcons() {
	openResourceStream();
	
	loadBlock(44312, 21098);
	for (int i = entryCount; i-- > 0;) {
		int offset = entryTable[i*3 + 1];
		for (int j = 0; j < 77; j++) {
			int idx = offset*77 + j;
			// Values are read big-endian, two bytes per pixel.
			int val = ((resourceBytes[idx << 1] & 0xFF) << 8) + ((resourceBytes[(idx << 1) + 1] & 0xFF));
			teamIcons[i*77 + j] = ((short) val);
		}
	}

	releaseStream();
}


 private static final void loadEntrantNames() {
	teamNames = new String[entryCount];
	openResourceStream();

	loadBlock(65410, 12876);
	closeStream();
	for (int i = 0; i < entryCount; i++) {
		int offset = entryTable[i*3 + 0];
		teamNames[i] = readTeamName(offset);
	}

	releaseStream();
}


 /**
  * counts[0] and counts[1] are the two totals. The following cells tally one 3-bit draw per unit
  * of each total.
  */
 private static final int[] simulateResult(int cardA, int cardB) {
	int rangeA = entryTable[cardA*3 + 2];
	int rangeB = entryTable[cardB*3 + 2];
	int bonus = Sprite.jrand(6) == 5 ? Sprite.jrand(3) : 0;
	int overlap;
	
	// overlap widens the range for the equal-values branch. It stays 0 outside modes 8 and 10
	// unless competitionId is above 5 and roundIndex is below 3.
	if (gameMode != 8 && gameMode != 10 && (competitionId <= 5 || roundIndex >= 3))
		overlap = 0;
	else
		overlap = (rangeA + rangeB) >> 1;
	
	int outA, outB;
	int segment = rangeA + rangeB + overlap;
	int bits = Sprite.jrand(segment);

	// the drawn segment decides which side gets the larger value, or whether both are equal
	if (bits < rangeA) {
		outB = Sprite.jrand(2);
		outA = outB + 1 + Sprite.jrand(3 - outB + bonus);
	} else if (bits < rangeA + rangeB) {
		outA = Sprite.jrand(2);
		outB = outA + 1 + Sprite.jrand(3 - outA + bonus);
	} else {
		outB = outA = Sprite.jrand(2);
	}
	
	int counts[] = new int[8];
	counts[0] = outA;
	counts[1] = outB;

	int i;
	if (outA != 0) {
		for (i = outA; i-- > 0;)
			counts[2 + Sprite.jrand(3)]++;
	}

	if (outB != 0) {
		for (i = outB; i-- > 0;)
			counts[5 + Sprite.jrand(3)]++;
	}

	return counts;
}


 /**
  * This is a selection sort into standings[start..span). It orders by points, then goal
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
			short key = teamStats[base];
			short tie = teamStats[base + 6];
			short score = teamStats[base + 4];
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

		standings[i] = (byte)bestSlot;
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

	teamStats[baseA + 7] = rollA;
	teamStats[baseB + 7] = rollB;
	teamStats[baseA + 4] += rollA;
	teamStats[baseA + 5] += rollB;
	teamStats[baseA + 6] += rollA;
	teamStats[baseA + 6] -= rollB;
	teamStats[baseB + 4] += rollB;
	teamStats[baseB + 5] += rollA;
	teamStats[baseB + 6] += rollB;
	teamStats[baseB + 6] -= rollA;

	// A win gives 3 points and a draw gives 1 to each side. With rolls 2:2, both rows gain +1 draw
	// and +1 point.
	if (rollA > rollB) {
		teamStats[baseA + 1]++;
		teamStats[baseA] += ((short)3);
		teamStats[baseB + 3]++;
	} else if (rollB > rollA) {
		teamStats[baseB + 1]++;
		teamStats[baseB] += ((short)3);
		teamStats[baseA + 3]++;
	} else {
		teamStats[baseB + 2]++;
		teamStats[baseB]++;
		teamStats[baseA + 2]++;
		teamStats[baseA]++;
	}
}


 /**
  * Each mode clears only its own cache bit, counter and record, unless wipeAll is set. The config
  * is saved afterwards in every case.
  */
 private static final void resetTallies(boolean wipeAll) {
	if (gameMode == 9 || wipeAll) {
		savedCompetitions = (byte)(savedCompetitions & ~2);
		cupRecordSize = 0;
		deleteRecord("cup");
	}

	if (gameMode == 8 || wipeAll) {
		savedCompetitions = (byte)(savedCompetitions & ~1);
		leagueRecordSize = 0;
		deleteRecord("lg");
	}

	if (gameMode == 10 || wipeAll) {
		savedCompetitions = (byte)(savedCompetitions & ~4);
		seasonRecordSize = 0;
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
	if (standings[i] == 0) {
		rotate = 0;
	} else if (standings[1] == 0) {
		rotate = 1;
	} else {
		return false;
	}

	optionTables[10][0] = 1;
	int halfCount = entryCount >> 1;
	int[] scratch = new int[halfCount];
	i = 0;
	// Each group of 8 keeps four entries. Two go to the front half and two go to the back half of
	// scratch.
	for (int group = 0; group < entryCount; group += 8) {
		scratch[i]                             = standings[group + rotate];
		scratch[i + 1]                         = standings[group + (5 - rotate)];
		scratch[i + (halfCount >> 1)]          = standings[group + (1 - rotate)];
		scratch[i + (halfCount >> 1) + 1]      = standings[group + (4 + rotate)];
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
	teamStats = new short[halfCount << 1];
	groupStage = false;
	return true;
}


 /**
  * Each bit of nodeIndex sends the path up (bit set) or down (bit clear). The arm doubles at every
  * level. Levels at or beyond maxDepth draw a flat 16-pixel stub instead.
  */
 private static final void drawPathBits(int originX, int originY, int armLength, int nodeIndex, int maxDepth, boolean mirrorX) {
	int xPos = originX;
	int yPos = originY;

	short bitCount = teamStats[nodeIndex << 1];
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
  * come from 7-row slices of teamIcons.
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
		drawSpriteTransformed(teamIcons, 11, 0, childIdx * 7, 11, 7, 0, cardX + 1, topY - 4 + 1, 20);
		graphics.setColor(0);
		graphics.drawRect(cardX, botY - 4, 12, 8);
		drawSpriteTransformed(teamIcons, 11, 0, (childIdx + 1) * 7, 11, 7, 0, cardX + 1, botY - 4 + 1, 20);
	} else {
		drawTreeNode(sideX, topY, childIdx, depth, maxDepth, mirrorX);
		drawTreeNode(sideX, botY, childIdx + 1, depth, maxDepth, mirrorX);
	}
}


 /**
  * The output interleaves left and right, giving 2*pairs bytes. left[0] is fixed at 0, and one
  * counter fills the remaining cells, wrapping from entries-1 back to 1.
  */
 private static final byte[] buildFixtures(int pairs) {
	int entries = pairs << 1;
	byte[] left = new byte[pairs];
	byte[] right = new byte[pairs];
	byte[] combined = new byte[entries];

	// one running counter fills both halves, wrapping back to 1
	byte counter = (byte)(roundIndex + 1);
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


// Reads one six-byte record per entry into teamStats and derives the remaining columns
 private static final int readStandings(byte[] buf, int pos) {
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
		teamStats[slot + 1] = lo;
		teamStats[slot + 2] = mid;
		teamStats[slot + 4] = tall;
		teamStats[slot + 5] = wide;

		// Losses are roundIndex minus wins minus draws. For example, with roundIndex 5, 2 wins and 1
		// draw give 2 losses and 2*3+1 = 7 points.
		teamStats[slot + 3] = (short)(roundIndex - lo - mid);
		teamStats[slot] = (short)((lo * 3) + mid);
		teamStats[slot + 6] = (short)(tall - wide);
	}
	return pos;
}


 /**
  * This writes only the stored columns, in the same 6-byte layout that readStandings expects. The
  * derived columns are rebuilt on read.
  */
 private static final int writeStandings(byte[] buf, int pos) {
	for (int i = 0; entryCount != i; i++) {
		short lo = teamStats[(i << 4) + 1];
		short mid = teamStats[(i << 4) + 2];
		short tall = teamStats[(i << 4) + 4];
		short wide = teamStats[(i << 4) + 5];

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

	// Return early only when inFirstDivision is set and standings[0] is already 0.
	if (!inFirstDivision || 0 != standings[0]) {
					} else {
		return true;
	}

	if (inFirstDivision) {
		start = 14;
	} else {
		start = 0;
	}

	int firstSlot = standings[start];
	int secondSlot = standings[start + 1];
	boolean hasZero = 0 == firstSlot || 0 == secondSlot;
	mode = hasZero ? 1 : 0;

	if (mode != 0) {
		inFirstDivision = !inFirstDivision;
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
			int source = otherDivisionIds[i];
			entryTable[rw++] = source;
			entryTable[rw++] = ((short)resourceBytes[source]);
			source += 24;
			int high = (resourceBytes[source] & 0xFF) << 16;
			int middle = (resourceBytes[source + 1] & 0xFF) << 8;
			int low = resourceBytes[source + 2] & 0xFF;
			entryTable[rw++] = high | middle | low;
			otherDivisionIds[i] = tmp;
		} else {
			rw += 3;
		}
		
		standings[i] = (byte)i;
	}

	releaseStream();
	roundIndex = 0;
	teamStats = new short[256];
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
	drawMenu(false, k, gameTexts);
}


 private static final void drawTitle(boolean selected, int index) {
	 drawMenu(true, -1, gameTexts);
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


 private static final void drawMenuEntry(boolean fullWidth, boolean selected, int top, int labelIndex) {
	int yMin;
	int[] ramp;
			int align;

	if (selected) {
		ramp = selectedRowColors;
		yMin = 128;
		if (!fullWidth) {
			align = 15;
		} else {
			align = 3;
		}
	} else {

		ramp = rowColors;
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
	final int halfCell = menuRowHeight >> 1;
	final int textY = top + halfCell;
	drawText(gameTexts[labelIndex], align, textY, (1 << 1 | 1 << 2));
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


 private static final void drawSoftKeyButton(int leftEdge) {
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

    private static void drawSoftKeys(boolean skipIfBusy) {
        softKeyChoice = 0;
        if (leftSoftKeyText == -1 && rightSoftKeyText == -1) {
            return;
        }
        // With skipIfBusy set, the top item is hidden while the selected entry is of type 0.
        if (leftSoftKeyText != -1 && (!skipIfBusy || menuEntries[selectedItem * 3 + 1] == 0)) {
            drawSoftKeyButton(0);
            setFontMode(1);
            drawText(gameTexts[leftSoftKeyText], 21, 127, 33);
            // A press of these keys records which item was chosen in softKeyChoice and clears the
            // presses so it is acted on once.
            if ((pressedKeys & 0x201) != 0) {
                softKeyChoice = 1;
                pressedKeys = 0;
            }
        }
        if (rightSoftKeyText != -1) {
            drawSoftKeyButton(81);
            setFontMode(1);
            drawText(gameTexts[rightSoftKeyText], 107, 127, 33);
            if ((pressedKeys & 0x100) != 0) {
                softKeyChoice = 2;
                pressedKeys = 0;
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
        menuCount = menuEntries.length / 3;
        // On screen 12 while paused, the last entry is left out of the menu.
        if (currentScreen == 12 && paused) {
            menuCount--;
        }
        if (bar == -1) {
            menuTopY = 52;
        } else {
            menuTopY = bar;
        }
        selectedItem = 0;
        selectMenuItem(0);
    }

    private static final void drawPageItems() {
        int entryIndex = 0;
        int bar = menuTopY;
        int visibleCount;
        int selectedSlot;
        if (menuCount <= 4) {
            visibleCount = menuCount;
            selectedSlot = selectedItem;
        } else {
            visibleCount = 4;
            selectedSlot = 2;
            int start;
            // Keeps the selection on the middle slot of four by starting two entries earlier,
            // wrapping round to the end of the list when that goes below zero.
            if ((start = selectedItem - 2) < 0) {
                start = menuCount + start;
            }
            entryIndex = start * 3;
        }
        setFontMode(1);
        for (int slot = 0; slot < visibleCount; slot++) {
            if (slot == selectedSlot) {
                if (menuEntries[entryIndex + 1] == 1) {
                    drawMenuEntry(true, true, bar, menuEntries[entryIndex]);
                } else {
                    drawMenuEntry(false, true, bar, menuEntries[entryIndex]);
                }
            } else if (menuEntries[entryIndex + 1] == 1) {
                drawMenuEntry(true, false, bar, menuEntries[entryIndex]);
            } else {
                drawMenuEntry(false, false, bar, menuEntries[entryIndex]);
            }
            if (menuEntries[entryIndex + 1] == 1) {
                drawArrows(78, 122, bar + (menuRowHeight >> 1) - 2);
                int idx = menuEntries[entryIndex + 2];
                int first = optionTables[idx][0];
                String text;
                if (idx == 0) {
                    // For value index 0 the number is shown followed by a unit label; other
                    // indices look up a text label instead.
                    text = new StringBuffer().append(String.valueOf(optionTables[idx][first])).append(' ').append(gameTexts[111]).toString();
                } else {
                    text = gameTexts[optionTables[idx][first]];
                }
                if (slot == selectedSlot) {
                    setFontMode(3);
                } else {
                    setFontMode(2);
                }
                drawText(text, 100, bar + (menuRowHeight >> 1), 3);
            }
            bar += menuRowHeight + 1;
            entryIndex += 3;
            // Entries are groups of three ints (label, type, value index); when the list is longer
            // than four, drawing wraps back to the first entry after the last one in the menu.
            if (entryIndex >= menuCount * 3) {
                entryIndex = 0;
            }
        }
        if (menuCount > 4) {
            drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, menuTopY - 3, 33);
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

    private static final void drawTeamInfo(int kind, int y, boolean showColor, boolean useBankIcon, boolean useMessageIcon) {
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
                text = matchTeamNames[0];
                drawSprite(teamOneIcon, iconX + 1, y + 1, 11, 7, 20);
            } else {
                text = matchTeamNames[1];
                drawSprite(teamTwoIcon, iconX + 1, y + 1, 11, 7, 20);
            }
            graphics.setColor(0);
            graphics.drawRect(iconX, y, 12, 8);
            drawText(text, labelX, y + 4, labelAlign);
        } else if (useBankIcon) {
            drawSprite(teamFlags[selectedItem], iconX + 1, y + 1, 11, 7, 20);
            graphics.setColor(0);
            graphics.drawRect(iconX, y, 12, 8);
            drawText(altStrings[selectedItem], labelX, y + 4, labelAlign);
        } else {
            drawSprite(teamOneIcon, iconX + 1, y + 1, 11, 7, 20);
            graphics.setColor(0);
            graphics.drawRect(iconX, y, 12, 8);
            drawText(matchTeamNames[0], labelX, y + 4, labelAlign);
        }
        if (showColor) {
            if (useBankIcon) {
                // The three byte entries are packed as 0xRRGGBB-style bytes into one value.
                drawRatingRadar((teamRatings[selectedItem][0] << 16) + ((teamRatings[selectedItem][1] & 0xff) << 8) + (teamRatings[selectedItem][2] & 0xff), tint, 64, 49, 0);
                return;
            }
            drawRatingRadar(accentColor, tint, 64, 49, 0);
        }
    }

    // Draws a closed five-point outline; each 4-bit nibble of bits sets the radius of one point.
    private static final void drawRatingRadar(int bits, int color, int spareA, int spareB, int spareC) {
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

    private static final void drawTeamScore(int kind, int row) {
        int spare = 0;
        int iconX;
        int textX;
        int textAlign;
        short[] icon;
        if (kind == 0) {
            iconX = 18;
            textX = 44;
            textAlign = 24;
            icon = teamOneIcon;
        } else {
            iconX = 98;
            textX = 84;
            textAlign = 20;
            icon = teamTwoIcon;
        }
        graphics.setColor(0);
        graphics.drawRect(iconX - 1, 16, 12, 8);
        drawSprite(icon, iconX, 17, 11, 7, 20);
        setFontMode(1);
        drawText(String.valueOf(scoreboard[kind]), textX, 17, textAlign);
    }

    private static final void drawScoreboard() {
        drawHeaderBar(15);
        setFontMode(1);
        drawText("-", 64, 17, 17);
        drawTeamScore(0, 17);
        drawTeamScore(1, 17);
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
        drawText(new StringBuffer().append(gameTexts[58]).append(' ').append(String.valueOf(roundIndex + 1)).toString(), 16, y + 6, 3);
        int x = 30;
        for (int col = 0; col < 7; col++) {
            drawText(gameTexts[columnLabelIds[col]], x + 7, y + 6, 3);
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
            if (gameMode == 9) {
                // In display mode 9 the row number repeats 1 to 4.
                label = String.valueOf((rangeLow + r & 3) + 1);
            } else {
                label = String.valueOf(rangeLow + r + 1);
            }
            drawText(new StringBuffer().append(label).append('.').toString(), 15, rowY + 12, 40);
            graphics.setColor(0);
            graphics.drawRect(16, rowY + 3, 12, 8);
            // Each counter image is 7 rows tall, so standings picks the frame by row offset.
            drawSpriteTransformed(teamIcons, 11, 0, standings[idx] * 7, 11, 7, 0, 17, rowY + 3 + 1, 20);
            int cx = 30;
            for (int c2 = 0; c2 < 7; c2++) {
                if (standings[idx] == 0) {
                    if ((c2 & 1) != 0) {
                        graphics.setColor(7838122);
                    } else {
                        graphics.setColor(10083822);
                    }
                    graphics.fillRect(cx, rowY, 14, 17);
                    graphics.setColor(9008440);
                }
                // teamStats holds 16 values per kind, of which the first 7 fill the columns.
                drawText(String.valueOf(teamStats[(standings[idx] << 4) + c2]), cx + 7, rowY + 8, 3);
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

    private static final void drawGroupIcons(int count, int baseX, int cols, int offset) {
        for (int slot = 0; slot != count; slot++) {
            if (selectedItem == slot) {
                graphics.setColor(12320768);
            } else {
                graphics.setColor(7042411);
            }
            int px = baseX + 5 + 31 * (slot % cols);
            int py = 44 + 32 * (slot / cols);
            graphics.drawRect(px - 1, py - 1, 21, 25);
            drawSpriteTransformed(groupIcons, 20, 0, (offset + slot) * 24, 20, 24, 0, px, py, 20);
        }
    }

    private static void setMessage(String text, int kind) {
        messageText = text;
        messageKind = kind;
        switch (kind) {
            case 1:
            case 2:
                messageTimer = 22;
                return;
            default:
                // Kinds 1 and 2 always last 22 frames; other kinds also wait framesPerSecond frames
                // before showing.
                messageTimer = 22 + framesPerSecond;
                return;
        }
    }

    private static void drawMessage(int spare) {
        if (0 == messageTimer) {
            return;
        }
        int offsetA;
        if (messageKind == 3) {
            offsetA = 22;
        } else {
            offsetA = 0;
        }
        // With kind 3 the 22 frames of animation are shifted back by framesPerSecond's worth
        // (offsetA 22), so the box stays hidden at first.
        if (messageTimer - offsetA <= 22) {
            int lineH;
            if (messageKind == 1) {
                lineH = 20;
            } else if (messageKind != 2 && messageKind == 3) {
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
                    if (messageKind == 1) {
                        setFontMode(4);
                        drawText("Goal", 64, 64, 3);
                    } else {
                        int kind = messageKind;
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

    private static final void drawTeamGrid(int spare) {
        graphics.setColor(13421772);
        graphics.fillRect(0, 72, 128, 28);
        for (int i = 0; i + rangeLow < rangeHigh; i++) {
            int idx = i + rangeLow;
            int px = 1 + 16 * (i % 8);
            int py = 75 + 14 * (i / 8);
            // The red frame marks teamOneIndex only when teamOneGroup equals teamTwoGroup; the
            // selection frame is drawn after it and covers it when the two share a cell.
            if (teamOneIndex == idx && teamOneGroup == teamTwoGroup) {
                graphics.setColor(12320768);
                graphics.drawRect(px - 2, py - 2, 16, 12);
                graphics.setColor(16725525);
                graphics.drawRect(px - 1, py - 1, 14, 10);
            }
            if (selectedItem == idx) {
                graphics.setColor(15980275);
                graphics.drawRect(px - 2, py - 2, 16, 12);
                graphics.setColor(9516945);
                graphics.drawRect(px - 1, py - 1, 14, 10);
            }
            graphics.setColor(0);
            graphics.drawRect(px, py, 12, 8);
            drawSprite(teamFlags[idx], px + 1, py + 1, 11, 7, 20);
        }
        graphics.setColor(13421772);
        graphics.drawRect(0, 100, 128, 0);
        graphics.setColor(7829367);
        graphics.fillRect(0, 101, 128, 11);
        drawSeparator(111, false);
        drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 24576, 64, 69, 33);
        drawSpriteTransformed(arrowImage, 6, 0, 4, 6, 4, 0, 64, 115, 17);
        drawText(teamNames[selectedItem], 64, 102, 17);
    }

    // Moves the grid cursor by the pressed key bits and scrolls the two visible rows.
    private static final void moveCursor(int total, int columns, int rows) {
        if ((pressedKeys & 8) != 0) {
            // Moving right wraps to the start of the same row when it passes the last column.
            if (++selectedItem % columns == 0) {
                selectedItem -= columns;
                return;
            }
            // On a short last row, moving right past total wraps back to that row's first cell.
            if (selectedItem >= total) {
                selectedItem -= total % columns;
                return;
            }
        } else if ((pressedKeys & 4) != 0) {
            if (selectedItem % columns != 0) {
                selectedItem--;
                return;
            }
            // Moving left from the first column wraps to the row's last cell, pulled back if that
            // row is only partly filled.
            if ((selectedItem += columns - 1) >= total) {
                selectedItem -= columns - total % columns;
                return;
            }
        } else if ((pressedKeys & 0x30) != 0) {
            if ((pressedKeys & 0x10) != 0) {
                if (selectedItem < columns) {
                    // Moving up from the top row wraps to the same column on the bottom row, or to
                    // the last item if that cell does not exist, and the view scrolls to the last
                    // two rows.
                    if ((selectedItem = columns * (rows - 1) + selectedItem) >= total) {
                        selectedItem = total - 1;
                    }
                    rangeLow = (rows - 2) * columns;
                } else if ((selectedItem -= columns) < rangeLow) {
                    rangeLow -= columns;
                }
            } else if ((pressedKeys & 0x20) != 0) {
                if ((selectedItem += columns) >= total) {
                    // Moving down past the end goes to the last item if the column does not exist
                    // on the bottom row; from the bottom row it wraps to the top.
                    if (selectedItem < rows * columns) {
                        selectedItem = total - 1;
                        rangeLow = (rows - 2) * columns;
                    } else {
                        selectedItem %= columns;
                        rangeLow = 0;
                    }
                } else if (selectedItem >= rangeHigh) {
                    rangeLow += columns;
                }
            }
            // Only two rows are visible, so rangeHigh is two rows past rangeLow, capped at total.
            if ((rangeHigh = rangeLow + (columns << 1)) > total) {
                rangeHigh = total;
            }
        }
    }

    private static void projectPitchMarkings() {
        projectedPoints = new short[pointOffsets.length];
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
            int scale = 69694208 / ((hi * 211 >> 8) + 39673) + 5;
            // Scale is treated as a 16.16 fixed-point factor, so shifting right by 16 gives a
            // short-range result; for lo = 100 and scale 1761 this gives 2.
            projectedPoints[length] = (short) (scale * lo >> 16);
            projectedPoints[length + 1] = (short) (scale * mid >> 16);
        }
    }
}
