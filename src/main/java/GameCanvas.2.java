import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static int carX;
    public static int carY;
    public static int carZ;
    public static int camX;
    public static int camY;
    public static int camZ;

    public static int[] rowOffsets;
    private static byte[] specialIndices;
    private static int scaleX = 3;
    private static int scaleY = 3;
    private static int lowIndex;
    private static int highIndex;
    private static short[] palette12;
    public static int[][] laneWidths = new int[2][];
    private static int[][] edgeTables;
    
    private static short[] curveA;
    private static short[] curveB;
    private static short[] curveC;
    private static short[] curveD;
    private static short[] curveE;
    private static short[] curveF;

    public static int[][] colorTable;

    public static Sprite trackedBody;

    private static int[] offsets;

    private static int bankA;
    private static int bankB;
    private static int indexA;
    private static int indexB;
    private static short[] curveX;
    private static short[] curveY;
    private static byte[] carClass;
    private static short[][] gearTablesA;
    private static short[][] gearTablesB;
    public static int[] enemyScores;
    public static boolean hasCursor;
    public static int cursorIndex2;
    private static int fallbackResult;
    public static int cacheStamp;

    // Builds the bouncing trajectory once per stamp, then samples it at the given step.
    public static final int sampleTrack(int s) {
        if (s < 1 || trackedBody != null) {
            camX = carX;
            camY = carY;
            camZ = carZ;
            return fallbackResult;
        }
        // Slot 0 of tileIndices holds the stamp of the cached trajectory. The trajectory is
        // rebuilt only when cacheStamp changes, so later calls with the same stamp just replay the
        // cached segments.
        if (tileIndices[0] != cacheStamp) {
            tileIndices[0] = cacheStamp;
            int idx = 1;
            int vx1 = playerX;
            int vy1 = playerY;
            int vz1 = cursorIndex2;
            int px = carX + vx1;
            int py = carY + vy1;
            int pz;
            // The floor is z = 36. A start at or below it is clamped to the floor, and the
            // vertical speed is scaled by 135/256, about 0.53, as on a bounce.
            if ((pz = carZ + vz1) <= 36) {
                pz = 36;
                vz1 = vz1 * 135 >> 8;
            }
            // With the point on the floor and too little upward speed to bounce, only the rolling
            // record is written: the -1 marker, position, horizontal velocity and direction.
            if (pz <= 36 && vz1 < 21) {
                tileIndices[idx++] = -1;
                tileIndices[idx++] = px;
                tileIndices[idx++] = py;
                tileIndices[idx++] = vx1;
                tileIndices[idx++] = vy1;
                tileIndices[idx] = Sprite.direction(vx1, vy1);
            } else {
                int vx0;
                int vy0;
                int vz0;
                int mag;
                // The deceleration vector points along the velocity with magnitude 14, plus 21 on
                // z. For example, velocity (0,0,28) gives magnitude 28 and vz0 = 14 + 21 = 35.
                if ((mag = Sprite.length3(vx1, vy1, vz1)) != 0) {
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
                int t = (vz1 + (disc = Sprite.sqrt(vz1 * vz1 + (vz0 * (pz - 36) << 1))) << 8) / vz0;
                // The last 16 slots are reserved so that the 6-slot rolling record always fits
                // after the final 10-slot bounce record.
                int last = tileIndices.length - 16;
                // Each bounce record is 10 ints: duration, start position, start velocity and
                // deceleration. The sampling loop below walks the records in strides of 10.
                while (idx < last) {
                    tileIndices[idx++] = t;
                    tileIndices[idx++] = px;
                    tileIndices[idx++] = py;
                    tileIndices[idx++] = pz;
                    tileIndices[idx++] = vx1;
                    tileIndices[idx++] = vy1;
                    tileIndices[idx++] = vz1;
                    tileIndices[idx++] = vx0;
                    tileIndices[idx++] = vy0;
                    tileIndices[idx++] = vz0;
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
                    if ((mag = Sprite.length3(vx1, vy1, vz1)) != 0) {
                        vx0 = vx1 * 14 / mag;
                        vy0 = vy1 * 14 / mag;
                        vz0 = vz1 * 14 / mag + 21;
                    } else {
                        vx0 = vy0 = 0;
                        vz0 = 21;
                    }
                }
                tileIndices[idx++] = -1;
                tileIndices[idx++] = px;
                tileIndices[idx++] = py;
                tileIndices[idx++] = vx1;
                tileIndices[idx++] = vy1;
                tileIndices[idx] = Sprite.direction(vx1, vy1);
            }
        }
        // Steps are 1-based, so step s becomes time (s-1) in 8.8 fixed point. Step 1 is time 0.
        s = s - 1 << 8;
        int i = 1;
        while (tileIndices[i] != -1) {
            // Walk the records, subtracting each arc's duration until the arc that contains time s
            // is found. Then evaluate that arc's quadratic at the local time.
            if (s <= tileIndices[i]) {
                camX = tileIndices[++i];
                camY = tileIndices[++i];
                camZ = tileIndices[++i];
                int dx0 = tileIndices[++i];
                int dy0 = tileIndices[++i];
                int dz0 = tileIndices[++i];
                int dx1 = tileIndices[++i];
                int dy1 = tileIndices[++i];
                int dz1 = tileIndices[++i];
                int tt = s * s >> 8;
                camX = camX + (dx0 * s >> 8) - (dx1 * tt >> 9);
                camY = camY + (dy0 * s >> 8) - (dy1 * tt >> 9);
                camZ = camZ + (dz0 * s >> 8) - (dz1 * tt >> 9);
                return classifyPoint(camX, camY, camZ, true);
            }
            // The loop ends at the -1 marker, which the builder always writes, so i ends on the
            // rolling record.
            s -= tileIndices[i];
            i += 10;
        }
        // Rolling on the ground after the last bounce.
        camX = tileIndices[++i];
        camY = tileIndices[++i];
        int vx = tileIndices[++i];
        int vy = tileIndices[++i];
        int total;
        // The last slot is computed by Sprite.direction. When it is non-zero it sets how long the
        // rolling lasts. leg grows at 23/256 per time unit, and motion is damped linearly by half
        // of leg/total.
        if ((total = tileIndices[++i]) != 0) {
            int leg;
            if ((leg = s * 23 >> 8) < total) {
                int dx = vx * s >> 8;
                int dy = vy * s >> 8;
                int half = leg >> 1;
                camX += dx - dx * half / total;
                camY += dy - dy * half / total;
            } else {
                camX += vx * total / 46;
                camY += vy * total / 46;
            }
        }
        camZ = 36;
        return classifyPoint(camX, camY, camZ, true);
    }

    /**
     * Samples step 12 first. A zero result means false, and any of bits 4 or 8 means true.
     * Otherwise the method bisects between steps 0 and 12, looking for an earlier sample with
     * those bits. The parameter s is not read.
     */
    public static final boolean hasClearance(int s) {
        int r;
        if ((r = sampleTrack(12)) == 0) return false;
        if ((r & 12) != 0) return true;
        int lo = 0;
        int hi = 12;
        // The search keeps lo as a step whose result was 0 and hi as a step whose result was
        // non-zero. It ends when the midpoint meets lo.
        for (int mid = 6; lo < mid; mid = (lo + hi) >> 1) {
            if (((r = sampleTrack(mid)) & 12) != 0) return true;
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
        if (Sprite.segmentsCross(1093, -256, 1093, 625, carY, carZ, camY, camZ)) {
            if (Sprite.nearSegment(13440, 1093, carX, carY, camX, camY, 62)) {
                bounced = true;
                // The axis with the larger distance from the post decides which component
                // reflects. The mirror points are 2*13440 = 26880 and 2*1093 = 2186.
                if (Sprite.abs(carX - 13440) > Sprite.abs(carY - 1093)) {
                    camX = 26880 - camX;
                    // The post returns 50/256 of the speed, about 20%.
                    playerX = -(playerX * 50) >> 8;
                } else {
                    camY = 2186 - camY;
                    playerY = -(playerY * 50) >> 8;
                }
                backupTarget = null;
            }
            // Netting crossing: after mirroring, the position is clamped to at least 36 units on
            // the side the ball came from (1093±36). Speed is kept at 4/256.
            if (Sprite.segmentsCross(13440, 1093, 14040, 1093, carX, carY, camX, camY)) {
                bounced = true;
                camY = 2186 - camY;
                if (playerY < 0) {
                    if (camY < 1129) {
                        camY = 1129;
                    }
                } else if (playerY > 0 && camY > 1057) {
                    camY = 1057;
                }
                playerY = -(playerY << 2) >> 8;
            }
        }
    }

    // Resolves crossbar, post and back netting bounces, then classifies where the point ended.
    private static final int collideGoal(boolean homeSide) {
        // At most four passes, so a point trapped between surfaces cannot loop forever. A pass
        // repeats only while some surface reported a bounce.
        int passes = 3;
        do {
            bounced = false;
            if (Sprite.segmentsCross(-1093, 625, 1093, 625, carY, carZ, camY, camZ)) {
                if (Sprite.nearSegment(13440, 625, carX, carZ, camX, camZ, 62)) {
                    bounced = true;
                    if (Sprite.abs(carX - 13440) > Sprite.abs(carZ - 625)) {
                        camX = 26880 - camX;
                        playerX = -(playerX * 50) >> 8;
                    } else {
                        // Crossbar at z = 625, so the mirror point is 1250. The netting clamps are
                        // 625±36.
                        camZ = 1250 - camZ;
                        cursorIndex2 = -(cursorIndex2 * 50) >> 8;
                    }
                    backupTarget = null;
                }
                if (Sprite.segmentsCross(13440, 625, 14040, 625, carX, carZ, camX, camZ)) {
                    bounced = true;
                    camZ = 1250 - camZ;
                    if (cursorIndex2 < 0) {
                        if (camZ < 661) {
                            camZ = 661;
                        }
                    } else if (cursorIndex2 > 0 && camZ > 589) {
                        camZ = 589;
                    }
                    cursorIndex2 = -(cursorIndex2 << 2) >> 8;
                }
            }
            // The goal is symmetric in y. Negating carY, camY and playerY lets the single y =
            // +1093 routine handle the post at y = -1093, and the second negation restores the
            // signs.
            collideGoalPost();
            carY = -carY;
            camY = -camY;
            playerY = -playerY;
            collideGoalPost();
            carY = -carY;
            camY = -camY;
            playerY = -playerY;
            // The back netting at x = 14040 counts only where both the height and width segments
            // cross it. The mirror point is 2*14040 = 28080 and the clamp margin is 36.
            if (Sprite.segmentsCross(14040, -256, 14040, 625, carX, carZ, camX, camZ) && Sprite.segmentsCross(14040, -1093, 14040, 1093, carX, carY, camX, camY)) {
                bounced = true;
                camX = 28080 - camX;
                if (playerX < 0) {
                    if (camX < 14076) {
                        camX = 14076;
                    }
                } else if (playerX > 0 && camX > 14004) {
                    camX = 14004;
                }
                playerX = -(playerX << 2) >> 8;
            }
        } while (bounced && passes-- > 0);
        // Classification: return 0 when the point is short of the goal line area; return 4 or 8
        // inside the goal mouth, depending on side; otherwise return a side code chosen by the
        // sign of camY.
        if (camX < 13466) {
            return 0;
        }
        if (camZ < 625 && camX < 14040 && camY > -1093 && camY < 1093) {
            if (homeSide) {
                return 4;
            }
            return 8;
        }
        // Beyond x = 17488 the horizontal velocity is scrambled by a random angle, and the
        // vertical speed is reset to 21.
        if (camX > 17488) {
            int angle = Sprite.random(256);
            playerX = playerX * Sprite.cos(angle) >> 9;
            playerY = playerY * Sprite.sin(angle) >> 9;
            cursorIndex2 = 21;
        }
        if (camY > 0) {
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

    public static Sprite[] debris;

    public static byte[][] chunkData;
    public static short[] chunkIndex;
    public static byte[] byteScratch;

    private static String[] labels;
    private static String[] labelsE;
    
    private static boolean bounced;

    public static byte[][][] byteCubeA;
    public static short[][] shortGridA;
    public static byte[][] byteGridA;
    private static Sprite focusSprite;

    public static byte[][][][] byteGrids4;

    public static short[][][] sampleData;
    
    private static short[][] frameTable;

    private static int columnCount;
    private static int frameCounter;
    private static int frameLimit;

    private static final int[] rightCellOffsets = {
        4, -2, 4, -3, 4, -4, 4, -5,
        3, -2, 3, -3, 3, -4
    };
    private static final int[] leftCellOffsets = {
        -2, -2, -2, -3, -2, -4, -1, -2,
        -1, -3, -1, -4, -1, -5
    };

    public static Sprite leftBarrier;
    public static Sprite rightBarrier;
    private static short[] paletteA2;
    private static short[] paletteB2;
    public static Sprite[] bullets;             
    public static Sprite enemyBody;
    public static Sprite[] sprites;

    public static Sprite backupTarget;
    public static Sprite backupObject;
    public static Sprite currentTarget;
    public static int[][] enemyPaths;

    public static int frame;
    public static int lastAngle;
    public static int energy;

    private static Sprite pendingBody;
    private static Sprite mainActor;
    private static short[] paletteC;

    private static String currentText;

    private static int[] history;

    public static final void stepFrame(int w, int h) {
        // Draws the current column of frameTable. The frame rate of the animation follows the
        // speed.
        drawSprite(frameTable[columnCount], w, h - 1, scaleX, scaleY, 3);
        if (!hasCursor) {
            int d;
            if ((d = Sprite.length2(playerX, playerY)) != 0) {
                // Faster movement gives a smaller frameLimit, so frames advance more often. For
                // example, d = 128 gives 512/128 - 1 = 3 ticks per frame before limiting.
                frameLimit = Sprite.limit(0, 512 / d - 1);
                // Clamps the counter if a speed change lowered the limit below it.
                if (frameCounter > frameLimit) {
                    frameCounter = 0;
                }
                if (frameCounter < frameLimit) {
                    frameCounter++;
                } else {
                    frameCounter = 0;
                    columnCount++;
                    if (frameTable.length <= columnCount) {
                        columnCount = 0;
                    }
                }
            }
        }
    }

    public static int playerX;
    public static int playerY;
    private static String messageText;
    public static int frameTime;
    public static int boardLeft;

    private static int[] tileIndices;

    public static final int getLookupA(int a, int b, int c) {
        return GameCanvas.byteGrids4[a][b][c][0];
    }

    public static final int getLookupB(int a, int b, int c) {
        return GameCanvas.byteGrids4[a][b][c][1];
    }

    public static byte[] resourceBytes;
    private static byte[][] byteTables;
    private static int[] intTable;
    private static int[] blockIndexes;
    private static int[][] pathsCache = new int[2][];
    public static Sprite[] enemies;

    private static void loadSpriteTable() {
        loadBlock(4346, 58);
        int p = 0;
        // The data is big-endian signed 16-bit values: a table count, then for each table a row
        // count, a column width and the rows.
        Sprite.frameTables = new short[((short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff))][][];
        for (int i = 0; i < Sprite.frameTables.length; ++i) {
            final short n2 = (short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff);
            Sprite.frameTables[i] = new short[n2][];
            final short n3 = (short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff);
            for (int j = 0; j != n2; ++j) {
                Sprite.frameTables[i][j] = new short[n3];
                for (int k = 0; k < n3; ++k) {
                    Sprite.frameTables[i][j][k] = (short) (resourceBytes[p++] << 8 | resourceBytes[p++] & 0xff);
                }
            }
        }
        loadBlock(4404, 132);
        Sprite.frameFlags = new byte[132];
        System.arraycopy(GameCanvas.resourceBytes, 0, Sprite.frameFlags, 0, 132);
    }

    private static void loadSpriteData() {
        openResourceStream();
        loadBlock(4536, 343);
        int p = 0;
        byte k = resourceBytes[p++];
        shortGridA = new short[k][3];
        byteGridA = new byte[k][];
        for (int i = 0; i < k; ++i) {
            shortGridA[i][0] = (short) resourceBytes[p++];
            shortGridA[i][1] = (short) resourceBytes[p++];
            int l = 0;
            // The per-entry byte multiplier depends on the type in column 1. Types outside 0 to 5
            // give 0 bytes.
            if (shortGridA[i][1] == 0) {
                l = 5;
            }
            if (shortGridA[i][1] == 1) {
                l = 3;
            }
            if (shortGridA[i][1] == 2) {
                l = 4;
            }
            if (shortGridA[i][1] == 3 || shortGridA[i][1] == 4) {
                l = 1;
            }
            if (shortGridA[i][1] == 5) {
                l = 2;
            }
            final int n = l * shortGridA[i][0] * 3;
            byteGridA[i] = new byte[n];
            for (int j = 0; j < n; ++j) {
                byteGridA[i][j] = resourceBytes[p++];
            }
        }
        releaseStream();
    }

    private static void loadIndexTables() {
        openResourceStream();
        int n = 0;
        loadBlock(4879, 3);
        lowIndex = (resourceBytes[n++] & 0xff);
        highIndex = resourceBytes[n++];
        specialIndices = new byte[resourceBytes[n++]];
        for (int i = 0; i < specialIndices.length; i++) {
            specialIndices[i] = resourceBytes[n++];
        }
        releaseStream();
    }

    private static void loadPalettes() {
        openResourceStream();
        int n = 0;
        loadBlock(4882, 24);
        palette12 = new short[12];
        for (int i = 0; i < palette12.length; i++) {
            // The low byte is added without & 0xff, so a byte of 0x80 or more lowers the result by
            // 256. Unlike other readers here, this one is not masked.
            palette12[i] = (short) ((resourceBytes[n] << 8) + resourceBytes[++n]);
            n++;
        }
        releaseStream();
        if (paletteA2 == null || paletteB2 == null) {
            openResourceStream();
            loadBlock(24990, 18);
            closeStream();
            int tmp = 0;
            offsets = new int[9];
            for (int i = 0; i < 9; i++) {
                offsets[i] = resourceBytes[tmp++] << 8 | resourceBytes[tmp++] & 0xff;
            }
            releaseStream();
            openResourceStream();
            loadBlock(24299, 691);
            closeStream();
            // Two distinct entries are picked, either from list 0 or from random lists 1 to 4. The
            // same index is rerolled so the two choices differ.
            if ((Sprite.random(42) & 1) == 0) {
                int speed = Sprite.random(resourceBytes[offsets[0]]);
                int speed2 = Sprite.random(resourceBytes[offsets[0]]);
                while (speed == speed2) {
                    speed2 = Sprite.random(resourceBytes[offsets[0]]);
                }
                indexA = (resourceBytes[(speed << 1) + 1] & 0xff) << 8 | resourceBytes[(speed << 1) + 2] & 0xff;
                indexB = (resourceBytes[(speed2 << 1) + 1] & 0xff) << 8 | resourceBytes[(speed2 << 1) + 2] & 0xff;
            } else {
                int idx1 = 1 + Sprite.random(4);
                int idx2 = 1 + Sprite.random(4);
                byte b7 = resourceBytes[offsets[idx1]];
                int offset = offsets[idx1] + 1;
                int speed = Sprite.random(b7);
                indexA = (resourceBytes[(speed << 1) + offset] & 0xff) << 8 | resourceBytes[(speed << 1) + offset + 1] & 0xff;
                byte b8 = resourceBytes[offsets[idx2]];
                int offset2 = offsets[idx2] + 1;
                int speed2 = Sprite.random(b8);
                if (idx1 == idx1) {
                    while (speed == speed2) {
                        speed2 = Sprite.random(b8);
                    }
                }
                indexB = (resourceBytes[(speed2 << 1) + offset2] & 0xff) << 8 | resourceBytes[(speed2 << 1) + offset2 + 1] & 0xff;
            }
            releaseStream();
            openResourceStream();
            loadBlock(65410, 12876);
            closeStream();
            bankA = (resourceBytes[indexA] & 0xff);
            bankB = (resourceBytes[indexB] & 0xff);
            releaseStream();
            openResourceStream();
            loadBlock(44312, 21098);
            curveX = new short[77];
            curveY = new short[77];
            for (int i = 0; i < 77; i++) {
                // Each bank holds 77 big-endian shorts, so a bank starts at byte offset 154*bank.
                int b12 = (i + 77 * bankA) << 1;
                curveX[i] = (short) (((resourceBytes[b12] & 0xff) << 8) + (resourceBytes[b12 + 1] & 0xff));
                int b13 = (i + 77 * bankB) << 1;
                curveY[i] = (short) (((resourceBytes[b13] & 0xff) << 8) + (resourceBytes[b13 + 1] & 0xff));
            }
            releaseStream();
            loadVertexTables();
            paletteA2 = new short[12];
            paletteB2 = new short[12];
            System.arraycopy(gearTablesA[0], 0, paletteA2, 0, 12);
            carClass = new byte[2];
            openResourceStream();
            loadBlock(65410, 12876);
            closeStream();
            carClass[0] = resourceBytes[indexA + 52];
            carClass[1] = resourceBytes[indexB + 52];
            releaseStream();
            // Equal high nibbles of the two class bytes select the alternate second palette, so
            // the two sides get different colours.
            if (carClass[0] >> 4 == carClass[1] >> 4) {
                System.arraycopy(gearTablesB[1], 0, paletteB2, 0, 12);
            } else {
                System.arraycopy(gearTablesB[0], 0, paletteB2, 0, 12);
            }
            // The gear tables are needed only to seed the palettes and are dropped right away.
            gearTablesA = null;
            gearTablesB = null;
            System.gc();
        }
    }

    private static int halfSegments;

    private static void initSampleTables() {
        halfSegments = 0;
        openResourceStream();
        loadBlock(78286, 7491);
        int n2 = 0;
        final int n = resourceBytes[n2++] & 0xff;
        GameCanvas.byteCubeA = new byte[3][n][2];
        sampleData = new short[3][n][];
        // Only the first half of the samples is decoded here. nextOffset records where
        // releaseSamples must continue, and that must run before resourceBytes and the palettes
        // are released.
        halfSegments = n >> 1;
        for (int i = 0; i < halfSegments; ++i) {
            n2 = decodeSample(n2, i);
        }
        releaseStream();
        nextOffset = n2;
    }

    private static void releaseSamples() {
        openResourceStream();
        loadBlock(78286, 7491);
        int n = resourceBytes[0] & 0xff;
        int n2 = nextOffset;
        int i = halfSegments;
        while (i < n) {
            n2 = decodeSample(n2, i);
            i++;
        }
        releaseStream();
        // These tables are read only by decodeSample, so they are freed once every sample is
        // decoded.
        specialIndices = null;
        resourceBytes = null;
        palette12 = null;
        paletteA2 = null;
        paletteB2 = null;
        carClass = null;
        System.gc();
    }

    private static int nextOffset;

    private static int decodeSample(int p, int index) {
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
        // Index at or below lowIndex fills set 0 with palette12. Index at or above highIndex, or
        // any listed special index, fills sets 1 and 2 with the two team palettes.
        if (index <= lowIndex) {
            GameCanvas.byteCubeA[0][index][0] = n2;
            GameCanvas.byteCubeA[0][index][1] = n3;
            sampleData[0][index] = new short[n4];
            for (int i = 0; i != n4; i += 2) {
                int paletteIndex = array[i >> 1];
                sampleData[0][index][i] = palette12[paletteIndex >> 4 & 0xf];
                sampleData[0][index][i + 1] = palette12[paletteIndex & 0xf];
            }
        }
        if (index >= highIndex) {
            GameCanvas.byteCubeA[1][index][0] = n2;
            GameCanvas.byteCubeA[1][index][1] = n3;
            GameCanvas.byteCubeA[2][index][0] = n2;
            GameCanvas.byteCubeA[2][index][1] = n3;
            sampleData[1][index] = new short[n4];
            sampleData[2][index] = new short[n4];
            for (int i = 0; i != n4; i += 2) {
                int paletteIndex = array[i >> 1];
                sampleData[1][index][i] = paletteA2[paletteIndex >> 4 & 0xf];
                sampleData[1][index][i + 1] = paletteA2[paletteIndex & 0xf];
                sampleData[2][index][i] = paletteB2[paletteIndex >> 4 & 0xf];
                sampleData[2][index][i + 1] = paletteB2[paletteIndex & 0xf];
            }
        }
        // A special index overwrites sets 1 and 2 even when they were already filled above.
        for (int i = 0; i < specialIndices.length; i++) {
            if (index == specialIndices[i]) {
                GameCanvas.byteCubeA[1][index][0] = n2;
                GameCanvas.byteCubeA[1][index][1] = n3;
                GameCanvas.byteCubeA[2][index][0] = n2;
                GameCanvas.byteCubeA[2][index][1] = n3;
                sampleData[1][index] = new short[n4];
                sampleData[2][index] = new short[n4];
                for (int i2 = 0; i2 != n4; i2 += 2) {
                    int paletteIndex = array[i2 >> 1];
                    sampleData[1][index][i2] = paletteA2[paletteIndex >> 4 & 0xf];
                    sampleData[1][index][i2 + 1] = paletteA2[paletteIndex & 0xf];
                    sampleData[2][index][i2] = paletteB2[paletteIndex >> 4 & 0xf];
                    sampleData[2][index][i2 + 1] = paletteB2[paletteIndex & 0xf];
                }
            }
        }
        // Returns the offset of the next sample record.
        return p2;
    }

    /**
     * Drops references to level state so it can be collected before loadBitmapA reloads data.
     */
    private static void resetState() {
        hasCursor = false;
        trackedBody = null;
        tileIndices = null;
        frameTable = null;
        byteGrids4 = null;
        Sprite.reset();
        sprites = null;
        backupTarget = null;
        backupObject = null;
        currentTarget = null;
        Sprite.frameFlags = null;
        shortGridA = null;
        byteGridA = null;
        byteCubeA = null;
        sampleData = null;
        pendingBody = null;
        mainActor = null;
        paletteC = null;
        currentText = null;
        history = null;
        focusSprite = null;
        blockIndexes = null;
        edgeTables = null;
        curveA = null;
        curveB = null;
        curveC = null;
        curveD = null;
        curveE = null;
        curveF = null;
        laneWidths[0] = null;
        laneWidths[1] = null;
        rowOffsets = null;
        pathsCache[0] = null;
        pathsCache[1] = null;
        colorTable = null;
        debris = null;
        chunkData = null;
        chunkIndex = null;
        byteScratch = null;
        leftBarrier = null;
        rightBarrier = null;
        enemyPaths = null;
        bullets = null;
        enemyScores = null;
        enemies = null;
        enemyBody = null;
        messageText = null;
        labelsE = null;
        System.gc();
        loadBitmapA();
    }
}
