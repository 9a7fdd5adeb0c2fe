public final class Sprite {

    // Sine table with 256 steps per full turn, scaled so that a quarter turn gives 256.
    private static final short[] sineTable = new short[256];
    private static long seed;
    private static int sqrtSmall;
    private static int sqrtLarge;
    private static final int cos80;
    private static final int cos64;
    private static final int cos96;
    private static final int slopeRatio;
    private static final int cos32;
    private static final int sin16;
    private static final int cos36;

    private static final int[] lookupTable = new int[]{
            -19, -8, 2, -19, 8, 2, -11, -25, 4, -11, 25, 4, -3, -8, 8, -3, 8, 8, 3, -21, 16, 3, 21, 16, 20, -8, 32, 20, 8, 32};
    private static final byte[] bitmapData = new byte[]{
            18, 19, 21, 36, 38, 53, 55, 70, 72, 86, 87, 89, 104, 106, 121, -118, -102};

    public int side;
    public int direction;
    public int health;
    public byte[] damage = new byte[6];
    public String displayName;
    public static int globalTick;
    public static int globalPhase;
    public int frameCount;
    public int posX;
    public int posY;
    public int bounceCount;
    public int facing;
    public int velX;
    public int velY;
    private int burnTime;
    public int heading;
    public int health2;
    private static int sharedTimer;
    private int steerAngle;
    private int turnRate;
    public int distance;
    private static int spawnCount;
    public Sprite target;
    public int index;
    public static byte[] tileBytes;
    private static final int[][] angleTable2;
    public static final int[][] angleTable;
    public int homeX;
    public int defaultCode;
    private int animFrame;
    private int animDelay;
    private static int bonusCount;
    private static boolean hasBounds;
    private static boolean paused;
    public int score;
    private static int stepCount;
    private static int frameSkip;
    private static int turnCounter;
    public static int playerIndex;
    private static int boundLeft;
    private static int boundRight;
    private static Sprite lastTouched;
    private static boolean scored;
    private static int kickX;
    private static int kickY;
    private static int kickPower;
    private static int kickAngle;
    private static int kickTimer;
    private static int kickOwner;
    public int targetX;
    public int targetY;
    public int targetHeading;
    private static Sprite cachedTarget;
    private static Sprite ballCarrier;
    private static int[] teamCounts;
    private int moveMode = 2;
    private int markedIndex = -1;
    public int passTarget = -1;
    private int lastPassFrom = -1;
    private int supportIndex = -1;
    private int holdTime;
    private int waitTime;
    private static final int[] steerCurve;
    private static int queuedDelay;
    private static int aimHeading;
    public int shirtNumber;
    public static short[][][] animFrames;
    public static byte[] teamData;
    private int speedX;
    private int speedY;
    private int runTimer;
    private static int[] keyStates;
    private Sprite opponent;
    private int goalX;
    private int goalY;
    private int accelState;
    private int desiredSpeed;
    private static int globalSpeed;
    private int stepX;
    private int stepY;
    private boolean hasWaypoint;
    private boolean alerted;
    private int goalX3;
    private int goalY3;
    private int distance2;
    private int repelCooldown;
    private int impulseX;
    private int impulseY;
    private int driftX;
    private int driftY;
    private static final int[][] collisionPoints;
    private static int aiMode;
    private static final int[] teamOffsets;
    private static int lastEventFrame;
    private static int eventType;
    private int tackleTimer;
    private int animOffset;
    public int kind;
    private int lastDir;
    private int frameIndex;
    private int aimAngle;
    private int aimRange;

    static {
        int step = 1;
        while (step != 65) {
            // The loop must fill the table before cos80 and the other constants below read it.
            // Entries 0 and 128 are never written and stay 0. Step 64 gives 256 and step 16 gives
            // 97.
            int value = (318727 + (step * step - 34560) * step * step / 1080) * step / 50727;
            sineTable[step] = (short) value;
            sineTable[128 - step] = (short) value;
            sineTable[step + 128] = (short) (-value);
            sineTable[256 - step] = (short) (-value);
            ++step;
        }
        // The seed comes from the clock, so sequences differ between runs.
        seed = System.currentTimeMillis();
        sqrtSmall = sqrtInt(10752);
        sqrtLarge = sqrtInt(1597830);
        cos80 = cosine(80);
        cos64 = cosine(64);
        cos96 = cosine(96);
        // Subtraction binds tighter than the shift, so this is (cos64 - cos80) << 8. cos64 reads
        // entry 128, which is 0, so with cos80 = -97 the result is 24832 / 163 = 152.
        slopeRatio = (cos64 - cos80 << 8) / 163;
        cos32 = cosine(32);
        sin16 = sine(16);
        cos36 = cosine(36);
        angleTable2 = new int[2][];
        angleTable = new int[2][4];
        Sprite.teamCounts = new int[2];
        steerCurve = new int[]{16 << 6, 0 << 6, -8 << 6, 8 << 6, 0 << 6, -16 << 6, -8 << 6, 8 << 6};
        Sprite.keyStates = new int[2];
        collisionPoints = new int[2][4];
        teamOffsets = new int[2];
    }

    public static final int abs(int i) {
        return i >= 0 ? i : -i;
    }

    public static final int max(int a, int b) {
        return a >= b ? a : b;
    }

    public static final int min(int a, int b) {
        return a < b ? a : b;
    }

    // Linear congruential generator with 48-bit state.
    public static final int jrand(int bound) {
        seed = seed * 25214903917L + 11L & 0xffffffffffffL;
        // The shift leaves 31 bits, so the value is non-negative and the result lies in
        // 0..bound-1. A bound of 0 throws ArithmeticException.
        return (int) (seed >>> 17) % bound;
    }

    public static final int sine(int degrees) {
        return sineTable[degrees & 255];
    }

    public static final int cosine(int degrees) {
        return sineTable[degrees + 64 & 255];
    }

    // Binary search over the first quarter of the sine table.
    public static final int inverseSine(int ratio) {
        int low = 0;
        int mid = 32;
        int high = 64;
        boolean negative;
        if (ratio > 0) {
            negative = false;
        } else {
            negative = true;
            ratio = -ratio;
        }
        // The loop ends once low and high are adjacent. It relies on entry 0 being 0 and entry 64
        // being 256, so a ratio above 256 returns 63.
        while (true) {
            if (sineTable[mid] >= ratio) {
                high = mid;
            } else {
                low = mid;
            }
            int next = low + high >> 1;
            if (next == low) {
                if (negative) {
                    next = 256 - next;
                }
                return next;
            }
            mid = next;
        }
    }

    public static final int angleOf(int x, int y) {
        int scale;
        if ((scale = maxAbs(x, y)) == 0) {
            return 0;
        } else {
            scale = inverseSine((y << 8) / scale);
            // A negative x mirrors the angle about a half turn. With both x and y negative the
            // result is -128..-64, which equals 128..192 modulo 256.
            return x >= 0 ? scale : 128 - scale;
        }
    }

    // Bit-by-bit integer square root.
    public static final int sqrtInt(int value) {
        int ret = 0;
        if (value >= 1 << 30) {
            value -= 1 << 30;
            ret += 1 << 16;
        }
        if (value >= (ret + (1 << 14)) << 14) {
            value -= (ret + (1 << 14)) << 14;
            ret += 1 << 15;
        }
        if (value >= (ret + (1 << 13)) << 13) {
            value -= (ret + (1 << 13)) << 13;
            ret += 1 << 14;
        }
        if (value >= (ret + (1 << 12)) << 12) {
            value -= (ret + (1 << 12)) << 12;
            ret += 1 << 13;
        }
        if (value >= (ret + (1 << 11)) << 11) {
            value -= (ret + (1 << 11)) << 11;
            ret += 1 << 12;
        }
        if (value >= (ret + (1 << 10)) << 10) {
            value -= (ret + (1 << 10)) << 10;
            ret += 1 << 11;
        }
        if (value >= (ret + (1 << 9)) << 9) {
            value -= (ret + (1 << 9)) << 9;
            ret += 1 << 10;
        }
        if (value >= (ret + (1 << 8)) << 8) {
            value -= (ret + (1 << 8)) << 8;
            ret += 1 << 9;
        }
        if (value >= (ret + (1 << 7)) << 7) {
            value -= (ret + (1 << 7)) << 7;
            ret += 1 << 8;
        }
        if (value >= (ret + (1 << 6)) << 6) {
            value -= (ret + (1 << 6)) << 6;
            ret += 1 << 7;
        }
        if (value >= (ret + (1 << 5)) << 5) {
            value -= (ret + (1 << 5)) << 5;
            ret += 1 << 6;
        }
        if (value >= (ret + (1 << 4)) << 4) {
            value -= (ret + (1 << 4)) << 4;
            ret += 1 << 5;
        }
        if (value >= (ret + (1 << 3)) << 3) {
            value -= (ret + (1 << 3)) << 3;
            ret += 1 << 4;
        }
        if (value >= (ret + (1 << 2)) << 2) {
            value -= (ret + (1 << 2)) << 2;
            ret += 1 << 3;
        }
        if (value >= (ret + (1 << 1)) << 1) {
            value -= (ret + (1 << 1)) << 1;
            ret += 1 << 2;
        }
        if (value >= ret + (1 << 0)) {
            ret += 1 << 1;
        }
        return ret >> 1;
    }

    public static final long sqrtLong(long value) {
        int shift = 0;
        long rest = value;
        for (; rest > 3L; rest >>= 2) {
            ++shift;
        }

        long result = 0L;
        for (; shift >= 0; --shift) {
            long step;
            if (value >= (step = (result + (1 << shift)) << shift)) {
                value -= step;
                result += 2 << shift;
            }
        }
        return result >> 1;
    }

    public static final int maxAbs(int x, int y) {
        x = abs(x);
        y = abs(y);
        return x > y ? x : y;
    }

    // Approximate length of a 2D vector.
    public static final int approxMag2(int x, int y) {
        x = abs(x);
        y = abs(y);
        return x > y ? (x * 123 + y * 51) >> 7 : (y * 123 + x * 51) >> 7;
    }

    // Approximate length of a 3D vector.
    public static final int approxMag3(int x, int y, int z) {
        x = abs(x);
        y = abs(y);
        // The 2D estimate of x and y is combined with z in the same way, keeping the larger value
        // first.
        if ((z = abs(z)) > (x = x > y ? (x * 123 + y * 51) >> 7 : (y * 123 + x * 51) >> 7)) {
            x = (z * 123 + x * 51) >> 7;
        } else {
            x = (x * 123 + z * 51) >> 7;
        }
        return x;
    }

    public static final boolean segmentsCross(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Each segment's endpoints must fall on opposite sides of the other's line. An endpoint
        // lying exactly on the line counts as the non-positive side.
        return ((y2 - y1) * x3 + (x1 - x2) * y3 > (y2 - y1) * x1 + (x1 - x2) * y1) ^ ((y2 - y1) * x4 + (x1 - x2) * y4 > (y2 - y1) * x1 + (x1 - x2) * y1) && ((y4 - y3) * x1 + (x3 - x4) * y1 > (y4 - y3) * x3 + (x3 - x4) * y3) ^ ((y4 - y3) * x2 + (x3 - x4) * y2 > (y4 - y3) * x3 + (x3 - x4) * y3);
    }

    // Tests whether a point lies within 62 units of a segment; the x coordinate is fixed at 13440.
    public static final boolean withinArc(int pointX, int pointY, int x1, int y1, int x2, int y2, int limit) {
        int dx = x2 - x1;
        int dy = y1 - y2;
        int offX = 13440 - x1;
        int offY = pointY - y1;
        if (dx == 0 && dy == 0) {
            return maxAbs(offX, offY) < 62;
        }
        if (dx * offX >= dy * offY && dx * (13440 - x2) <= dy * (pointY - y2)) {
            // This is the cross product against 62 times the larger component rather than the true
            // length. The band is therefore 62 wide for axis-aligned segments and about 44 for
            // diagonal ones.
            return abs(dx * offY + dy * offX) < 62 * maxAbs(dx, dy);
        }
        return false;
    }

    public final void initFromCode(int code) {
        // Codes 0..10 map to side 0 and codes from 11 up map to side 1, with health keeping the
        // index within the side.
        if (code < 11) {
            health = code;
            side = 0;
            direction = 0;
        } else {
            health = code - 11;
            side = 1;
            direction = 11;
        }
        posX = 14592;
        posY = 10200;
        health2 = -1;
        velX = 0;
        velY = 0;
        Sprite self = this;
        accelState = 2;
    }

    /**
     * Afterwards, cachedTarget, tileBytes, animFrames and both angleTable2 rows are null until
     * reassigned.
     */
    public static final void releaseTables() {
        cachedTarget = null;
        Sprite.angleTable2[0] = null;
        Sprite.angleTable2[1] = null;
        Sprite.tileBytes = null;
        Sprite.animFrames = null;
    }
}
