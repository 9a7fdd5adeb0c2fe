/**
 * Each instance is one unit. The static fields are shared by all units, including the aim fields
 * that aimAt fills and later steps read.
 *
 * kickX, kickY, kickZ, kickSpeed and kickDistance are static, so every Sprite shares one aim
 * vector. The try methods set it just before calling startKick.
 *
 * Instances live in GameCanvas.sprites. The static fields, including aimHeading and
 * queuedKick, are shared by every sprite.
 */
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

    // Node layout triples: x, y, flags
    private static final int[] formationNodes = new int[]{
            -19, -8, 2, -19, 8, 2, -11, -25, 4, -11, 25, 4, -3, -8, 8, -3, 8, 8, 3, -21, 16, 3, 21, 16, 20, -8, 32, 20, 8, 32};
    // Node pairs packed as two nibbles (low = first node, high = second node)
    private static final byte[] formationLinks = new byte[]{
            18, 19, 21, 36, 38, 53, 55, 70, 72, 86, 87, 89, 104, 106, 121, -118, -102};

    public int side;
    public int sideBase;
    public int sideIndex;
    /**
     * One byte per slot 0..5, the slots skillCheck reads.
     */
    public byte[] skills = new byte[6];
    public String displayName;
    public static int minusXKeyMask;
    public static int plusXKeyMask;
    public int flags;        // bit 0 ⇒ anchored: skipped by layoutSide, homeY mirrored by flipVertical
    public int posX;
    public int posY;
    public int leadX;
    public int leadY;
    public int velX;
    public int velY;
    private int currentSpeed;
    public int heading;
    public int pitchCell;
    private static int sprintTicks;
    private int toBallX;
    private int toBallY;
    public int distance;
    private static int lastKickFrame;
    public Sprite target;
    public int index;
    public static byte[] formationPoints;
    private static final int[][] linkRestLengths;
    public static final int[][] formationBounds;
    public int homeX;
    public int homeY;
    private int diveHeading;
    private int diveScale;
    private static int diveChoice;
    private static boolean penaltyTaken;
    private static boolean enabled;
    public int state;
    private static int lastInputFrame;
    private static int inputMode;
    private static int pressCount;
    public static int powerCharge;
    private static int aimSide;
    private static int engagedFrame;
    private static Sprite engagedSprite;
    private static boolean engagedResult;
    private static int kickX;
    private static int kickY;
    private static int kickZ;
    private static int kickSpeed;
    private static int kickDistance;
    private static int kickCosine;
    public int launchX;
    public int launchY;
    public int launchZ;
    private static Sprite focusShip;
    private static Sprite ballCarrier;
    private static int[] teamCounts;
    private int moveMode = 2;
    private int previousPhase = -1;
    public int currentPhase = -1;
    private int requestedPhase = -1;
    private int queuedPhase = -1;
    private int phaseTimer;
    private int wanderStep;
    private static final int[] wanderOffsets;
    private static int queuedKick;
    private static int aimHeading;
    public int currentAction;
    public static short[][][] animFrames;
    public static byte[] diveData;
    private int slideSpeed;
    private int activeForces;
    private int disabledForces;
    private static int[] sideForces;
    private Sprite faceSprite;
    private int goalX;
    private int goalY;
    // steering mode: 1 = follow faceSprite, 4 = head for (goalX, goalY), otherwise (aimX, aimY)
    private int steerMode;
    private int desiredSpeed;
    private static int globalSpeed;
    private int moveTargetX;
    private int moveTargetY;
    private boolean hasWaypoint;
    private boolean brakeOnArrival;
    private int distanceToGoal;
    // pair-check cooldown used by separateEntities
    private int repelCooldown;
    private int impulseX;
    private int impulseY;
    // push between sprites of different sides
    private int avoidX;
    private int avoidY;
    private int driftX;
    private int driftY;
    private static final int[][] limitLines;
    private static int pastLineMask;
    private static final int[] keepDistance;
    private static int tooCloseMask;
    private static int outsideMask;
    private int animFrame;
    private int playMode;
    public int animIndex;
    private int mirror;
    private int frameTicks;
    private int frameDelay;
    private int animTicks;

    static {
        // The loop fills steps 1 to 64 from one polynomial in step. Each value is written to four
        // slots that mirror each other: step, 128 - step, step + 128 and 256 - step, the last two
        // negated. Step 64 writes slots 64 and 192 twice each. Slots 0 and 128 are never written
        // and stay 0.
        int step = 1;
        while (step != 65) {
            int value = (318727 + (step * step - 34560) * step * step / 1080) * step / 50727;
            sineTable[step] = (short) value;
            sineTable[128 - step] = (short) value;
            sineTable[step + 128] = (short) (-value);
            sineTable[256 - step] = (short) (-value);
            ++step;
        }
        // Seeding from the clock makes every jrand draw differ between runs. All callers share one
        // sequence, so adding or removing a jrand call anywhere shifts every later draw.
        seed = System.currentTimeMillis();
        sqrtSmall = sqrtInt(10752);
        sqrtLarge = sqrtInt(1597830);
        cos80 = cosine(80);
        cos64 = cosine(64);
        cos96 = cosine(96);
        // 163 is 512 - 349, the width of the speed ramp in isWithinRange. Over that span (speed -
        // 349) * slopeRatio >> 8 climbs from 0 to about cos64 - cos80, so the two cone limits join
        // at speed 512. cos64 is sineTable[128], which the table loop never writes, so it is 0.
        slopeRatio = (cos64 - cos80 << 8) / 163;
        cos32 = cosine(32);
        sin16 = sine(16);
        cos36 = cosine(36);
        // Both rows stay null until initSide fills them, and releaseTables nulls them again.
        // applyForces reads the row of its side.
        linkRestLengths = new int[2][];
        formationBounds = new int[2][4];
        Sprite.teamCounts = new int[2];
        // Eight values form four (x, y) pairs. The shift by 6 multiplies by 64, so 16 << 6 is 1024
        // units and -8 << 6 is -512. Case 24 adds each pair to the current position as a new
        // waypoint.
        wanderOffsets = new int[]{16 << 6, 0 << 6, -8 << 6, 8 << 6, 0 << 6, -16 << 6, -8 << 6, 8 << 6};
        Sprite.sideForces = new int[2];
        limitLines = new int[2][4];
        keepDistance = new int[2];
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
        // The multiplier, increment and 48-bit mask are those of java.util.Random. seed >>> 17
        // keeps the top 31 of the 48 bits, so the cast gives a non-negative int and % bound lands
        // in 0..bound-1 for a positive bound. A bound of 0 throws ArithmeticException.
        seed = seed * 25214903917L + 11L & 0xffffffffffffL;
        return (int) (seed >>> 17) % bound;
    }

    public static final int sine(int degrees) {
        // & 255 wraps any heading into the table, negatives included: sine(-64) reads slot 192,
        // which holds the negated peak. Callers can therefore add and subtract headings without
        // masking them.
        return sineTable[degrees & 255];
    }

    public static final int cosine(int degrees) {
        // Adding a quarter turn (64 steps) turns the sine table into a cosine, so cosine(0) reads
        // slot 64 (256) and cosine(64) reads slot 128 (0).
        return sineTable[degrees + 64 & 255];
    }

    // Binary search over the first quarter of the sine table.
    public static final int inverseSine(int ratio) {
        // The search keeps sineTable[low] < ratio and sineTable[high] >= ratio until the two are
        // adjacent, then returns low. The result lies in 0..63, and ratios of 256 or more end at
        // 63. A ratio of exactly 0 counts as negative and comes back as 256 - 0 = 256, which sine
        // and cosine mask back to 0.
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
        // approxMag2 is only an approximation of the true length. A diagonal vector gives about
        // 1.36 times the side instead of 1.41, so the ratio can pass 256, and inverseSine then
        // clamps it to 63.
        if ((scale = approxMag2(x, y)) == 0) {
            return 0;
        } else {
            scale = inverseSine((y << 8) / scale);
            // inverseSine only covers -64..64 around heading 0, so a vector with negative x is
            // reflected with 128 - angle. Example: (-100, 0) gives ratio 0, inverseSine returns
            // 256, and 128 - 256 = -128, which masks to 128, facing -x.
            return x >= 0 ? scale : 128 - scale;
        }
    }

    // Bit-by-bit integer square root.
    public static final int sqrtInt(int value) {
        // ret carries twice the partial root. Each test tries to add the next bit (1 << k) to the
        // root by comparing the remainder with (ret + 2^k) << k, so the final ret >> 1 is the root
        // rounded down. Traces: 1 and 3 give 1, and 4 gives 2. A negative input passes no test and
        // returns 0.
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
        // This is the last bit, with shift 0. It adds 2 to ret, which the closing >> 1 turns into
        // 1.
        if (value >= ret + (1 << 0)) {
            ret += 1 << 1;
        }
        return ret >> 1;
    }

    public static final long sqrtLong(long value) {
        int shift = 0;
        long rest = value;
        // The loop counts how many base-4 digits value has, so the bit loop below starts at the
        // highest digit that can be set.
        for (; rest > 3L; rest >>= 2) {
            ++shift;
        }

        long result = 0L;
        for (; shift >= 0; --shift) {
            long step;
            // This is the same digit-by-digit test as sqrtInt: (result + 2^shift) << shift is the
            // cost of setting the next root bit. result again holds twice the root until the final
            // shift.
            if (value >= (step = (result + (1 << shift)) << shift)) {
                value -= step;
                result += 2 << shift;
            }
        }
        return result >> 1;
    }

    /**
     * maxAbs gives the Chebyshev length used for most distance tests in this class. (300, -400)
     * gives 400.
     */
    public static final int maxAbs(int x, int y) {
        x = abs(x);
        y = abs(y);
        return x > y ? x : y;
    }

    // Approximate length of a 2D vector.
    public static final int approxMag2(int x, int y) {
        x = abs(x);
        y = abs(y);
        // The longer side is weighted 123/128 and the shorter 51/128. For (400, 300) that is
        // (49200 + 15300) >> 7 = 503, against a true length of 500.
        return x > y ? (x * 123 + y * 51) >> 7 : (y * 123 + x * 51) >> 7;
    }

    // Approximate length of a 3D vector.
    public static final int approxMag3(int x, int y, int z) {
        x = abs(x);
        y = abs(y);
        // The 2D estimate of x and y is combined with z by the same larger/smaller weighting, so
        // the 3D length comes from two nested applications of the formula.
        if ((z = abs(z)) > (x = x > y ? (x * 123 + y * 51) >> 7 : (y * 123 + x * 51) >> 7)) {
            x = (z * 123 + x * 51) >> 7;
        } else {
            x = (x * 123 + z * 51) >> 7;
        }
        return x;
    }

    public static final boolean segmentsCross(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // The first XOR checks that points 3 and 4 lie on opposite sides of the line through
        // points 1 and 2, and the second checks the reverse. The comparisons are strict, so a
        // point exactly on a line counts as being on one side. The products are plain ints and
        // grow with the square of the coordinates.
        return ((y2 - y1) * x3 + (x1 - x2) * y3 > (y2 - y1) * x1 + (x1 - x2) * y1) ^ ((y2 - y1) * x4 + (x1 - x2) * y4 > (y2 - y1) * x1 + (x1 - x2) * y1) && ((y4 - y3) * x1 + (x3 - x4) * y1 > (y4 - y3) * x3 + (x3 - x4) * y3) ^ ((y4 - y3) * x2 + (x3 - x4) * y2 > (y4 - y3) * x3 + (x3 - x4) * y3);
    }

    // Tests whether a point lies within 62 units of a segment; the x coordinate is fixed at 13440.
    public static final boolean nearSegment(int pointX, int pointY, int x1, int y1, int x2, int y2, int limit) {
        int dx = x2 - x1;
        // dy is y1 - y2, so the segment direction is (dx, -dy). The two projection tests below use
        // that sign.
        int dy = y1 - y2;
        int offX = 13440 - x1;
        int offY = pointY - y1;
        if (dx == 0 && dy == 0) {
            // A zero-length segment is reduced to a square of half-width 62 around its point.
            return maxAbs(offX, offY) < 62;
        }
        // The first product is the projection of the offset from the first endpoint onto the
        // direction, and the second the projection from the second endpoint. The point must fall
        // between the endpoints.
        if (dx * offX >= dy * offY && dx * (13440 - x2) <= dy * (pointY - y2)) {
            // dx * offY + dy * offX is the cross product of direction and offset, that is, the
            // perpendicular distance times the segment length. Comparing it with 62 times
            // maxAbs(dx, dy) gives a Chebyshev-based distance test.
            return abs(dx * offY + dy * offX) < 62 * maxAbs(dx, dy);
        }
        return false;
    }

    public final void initFromCode(int code) {
        // Codes 0..10 map to side 0 and codes from 11 up map to side 1, with sideIndex keeping the
        // index within the side.
        if (code < 11) {
            sideIndex = code;
            side = 0;
            sideBase = 0;
        } else {
            sideIndex = code - 11;
            side = 1;
            sideBase = 11;
        }
        // Every sprite starts at (14592, 10200), outside the ±13440 by ±8704 field that update's
        // boundary force clamps to. A phase entry or resetPositions has to move it before play.
        posX = 14592;
        posY = 10200;
        // -1 marks no cell. Case 11 decomposes pitchCell into row and column.
        pitchCell = -1;
        velX = 0;
        velY = 0;
        // steerMode 2 is the default, turning toward the ball through toBallX and toBallY.
        steerMode = 2;
    }

    /**
     * Afterwards, focusShip, formationPoints, animFrames and both linkRestLengths rows are null
     * until reassigned.
     */
    public static final void releaseTables() {
        focusShip = null;
        Sprite.linkRestLengths[0] = null;
        Sprite.linkRestLengths[1] = null;
        Sprite.formationPoints = null;
        Sprite.animFrames = null;
    }

    public final void update() {
        // measureBall runs first so toBallX, toBallY, distance, the lead point and the state bits
        // describe the current position before any phase logic. It also clears state, so bits set
        // by the previous tick's action do not survive.
        measureBall();
        // A phase change runs once. First the exit actions of the behaviour being left are applied,
        // with previousPhase recording it, and then the entry actions of requestedPhase. Several
        // exits restore steerMode 2 or clear disabledForces that the matching entries set.
        if (requestedPhase != currentPhase) {
            // Leave the previous behaviour
            previousPhase = currentPhase;
            switch (previousPhase) {
                case 0:
                case 2:
                    steerMode = 2;
                    break;
                case 3:
                case 4:
                    disabledForces = 0;
                    break;
                case 5:
                    // resetInput drops any charged power or pending tap from the throw-in that
                    // phase 5 handled.
                    resetInput();
                    steerMode = 2;
                    disabledForces = 0;
                    break;
                case 6:
                    // Phase 6 made this sprite GameCanvas.rootBody on entry, so leaving it clears
                    // that reference.
                    GameCanvas.rootBody = null;
                    break;
                case 7:
                    disabledForces = 0;
                    break;
                case 8:
                case 13:
                    steerMode = 2;
                    break;
                case 14:
                    queuedKick = -1;
                    disabledForces = 0;
                    break;
                case 15:
                case 16:
                case 17:
                case 18:
                    disabledForces = 0;
                    break;
                case 20:
                    steerMode = 2;
                    disabledForces = 0;
                    break;
                case 22:
                    GameCanvas.rootBody = null;
                    break;
                case 23:
                case 24:
                    disabledForces = 0;
                    break;
                case 25:
                    steerMode = 2;
                    disabledForces = 0;
                    break;
                case 26:
                    steerMode = 2;
                    break;
                case 28:
                    // Inside this block requestedPhase already differs from currentPhase, which is
                    // 28, so this body runs on every exit from 28. A match state 5 requested by
                    // phase 28's entry is then handed back as 1.
                    if (requestedPhase != 28) {
                        steerMode = 2;
                        disabledForces = 0;
                        if (GameCanvas.matchState == 5) {
                            GameCanvas.requestMatchState(1);
                        }
                    }
                    break;
                case 29:
                    steerMode = 2;
                    disabledForces = 0;
                    break;
                case 30:
                    // stopMotion zeroes the velocity of actions 2 and 4 and sets currentAction to
                    // -1. The next startAction therefore does not see the finished action as still
                    // running.
                    stopMotion();
                    break;
                case 31:
                case 32:
                case 33:
                case 35:
                case 36:
                case 37:
                    disabledForces = 0;
                    break;
                default:
                    break;
            }
            // Enter the new behaviour
            currentPhase = requestedPhase;
            // command is already the new behaviour here, so entry helpers such as placeAtCamera or
            // setMoveTarget see it.
            switch (currentPhase) {
                case 0:
                    // activeForces 1 enables only the goal pull among this sprite's own force
                    // bits. The side's sideForces bits are still ORed in by the force integration.
                    activeForces = 1;
                    break;
                case 1:
                    activeForces = 1;
                    desiredSpeed = 0;
                    // resetInput clears any charge left over, so the defending player starts with
                    // inputMode 1.
                    resetInput();
                    break;
                case 2:
                    activeForces = 1;
                    break;
                case 3:
                    // placeAtCamera moves the sprite 512 behind the ball along a fresh aimHeading
                    // and sets disabledForces to 96.
                    placeAtCamera();
                    activeForces = 1;
                    desiredSpeed = 54;
                    // Targeting its own position with braking holds the sprite in place until case
                    // 3 starts re-aiming it behind the ball.
                    setMoveTarget(posX, posY, true, true);
                    phaseTimer = 0;
                    break;
                case 4:
                    // placeAtStart also sets disabledForces to -1, so no force moves the sprite
                    // while case 4 waits for input.
                    placeAtStart();
                    phaseTimer = 0;
                    break;
                case 5:
                    placeAtCenter();
                    phaseTimer = 0;
                    break;
                case 6:
                    activeForces = 1;
                    // The sprite becomes GameCanvas.rootBody for as long as it stays in phase 6.
                    // The exit of phase 6 clears the reference.
                    GameCanvas.rootBody = this;
                    break;
                case 7:
                    // placeOffscreen puts the sprite 960 to one side of the ball with aimHeading
                    // facing it. disabledForces -2 then keeps only the goal pull, which case 7
                    // aims behind the ball.
                    placeOffscreen();
                    disabledForces = -2;
                    activeForces = 1;
                    desiredSpeed = 54;
                    break;
                case 8:
                    activeForces = 1;
                    desiredSpeed = 136;
                    // The timer starts negative and counts up in case 8, where timer >= 0 is one
                    // of the conditions that allow automatic pass or shot decisions. A larger
                    // sideSettings[side][10] means a longer hold on the ball.
                    phaseTimer = -GameCanvas.sideSettings[side][10];
                    break;
                case 9:
                    activeForces = 1;
                    steerMode = 2;
                    // For case 9 phaseTimer is a budget. Each tick spent shadowing the ball
                    // carrier costs one, and it is refilled from sideSettings[side][8] when the
                    // sprite commits or the keeper holds the ball.
                    phaseTimer = GameCanvas.sideSettings[side][8];
                    break;
                case 10:
                case 12:
                    activeForces = 1;
                    break;
                case 13:
                    phaseTimer = 8;
                    // The countdown shortens with skills[3]. 0..3 gives 8 - (8 >> 4) = 8, 8..11
                    // gives 8 - 2 = 6, and 12..15 gives 8 - 4 = 4.
                    phaseTimer -= 8 >> (4 - (skills[3] >> 2));
                    // With desiredSpeed 0 the goal pull adds nothing, so the sprite stands still
                    // and only turns toward the goal set below.
                    desiredSpeed = 0;
                    activeForces = 1;
                    // The goal is set one cosine/sine step ahead along the current heading, so
                    // with desiredSpeed 0 the sprite holds its facing.
                    setGoal(posX + cosine(heading), posY + sine(heading));
                    break;
                case 14:
                    activeForces = 1;
                    disabledForces = -1;
                    // This aims at the absolute ball position with braking. The exit of phase 14
                    // clears disabledForces again.
                    setMoveTarget(GameCanvas.ballX, GameCanvas.ballY, true, true);
                    desiredSpeed = 136;
                    break;
                case 15:
                    placeAtCamera();
                    activeForces = 0;
                    // The sprite waits 27 ticks in case 15 before queueing kick 4. activeForces 0
                    // means only the side's sideForces bits act.
                    phaseTimer = 27;
                    break;
                case 16:
                    // disabledForces -1 masks every force, so the sprite stays frozen until
                    // lastKicker is set and case 16 hands it on.
                    disabledForces = -1;
                    velX = 0;
                    velY = 0;
                    break;
                case 17:
                    placeAtStart();
                    phaseTimer = 27;
                    break;
                case 18:
                    activeForces = 0;
                    // disabledForces 16 drops only the line push. activeForces is 0, so the
                    // remaining forces come from sideForces alone.
                    disabledForces = 16;
                    posX = 0;
                    if (side == 0) {
                        posY = 960;
                    } else {
                        posY = -960;
                    }
                    // measureBall refreshes toBallX, toBallY, distance and state after the jump to
                    // (0, ±960), which case 18 reads on the same tick.
                    measureBall();
                    velX = 0;
                    velY = 0;
                    phaseTimer = 0;
                    break;
                case 19:
                    disabledForces = 0;
                    activeForces = 0;
                    if (GameCanvas.lastKicker != this) {
                        // jrand(128) - 64 gives -64..63, so the restart spot lies within 64 of
                        // home on each axis. The last kicker is left where it is.
                        posX = homeX + jrand(128) - 64;
                        posY = homeY + jrand(128) - 64;
                        velX = 0;
                        velY = 0;
                        // activeForces and disabledForces were both just zeroed, so only
                        // sideForces[side] decides whether the keep-distance force (0x20) applies.
                        // If it does and the new spot is inside that radius, the sprite is moved
                        // out to x = ∓radius on its own side.
                        int forces = (activeForces | sideForces[side]) & ~disabledForces;
                        if ((forces & 0x20) != 0 && maxAbs(posX, posY) < keepDistance[side]) {
                            if (side == 0) {
                                posX = -keepDistance[side];
                            } else {
                                posX = keepDistance[side];
                            }
                        }
                        measureBall();
                        // Facing the ball from the new spot, so the sprite does not keep a stale
                        // heading from before the restart.
                        heading = angleOf(toBallX, toBallY);
                    }
                    break;
                case 20:
                    placeAtCenter();
                    // The sprite waits 27 ticks in case 20. Throws are attempted in the last 11 of
                    // them, and one without the clear-line check at 0.
                    phaseTimer = 27;
                    break;
                case 21:
                    activeForces = 1;
                    desiredSpeed = 54;
                    disabledForces = 0;
                    phaseTimer = 5;
                    // A direction of (0, 0) makes distanceToGoal 0, so the goal pull adds nothing
                    // until case 21 chooses a point.
                    setMoveTarget(0, 0, false, false);
                    break;
                case 22:
                    activeForces = 1;
                    desiredSpeed = 136;
                    disabledForces = 0;
                    setMoveTarget(0, 0, false, false);
                    // The sprite becomes GameCanvas.rootBody here too. The exit of phase 22 clears
                    // it.
                    GameCanvas.rootBody = this;
                    break;
                case 23:
                    disabledForces = -1;
                    velX = 0;
                    velY = 0;
                    // case 23 counts these 11 ticks down only while the previous or current match
                    // state is 6 or 11.
                    phaseTimer = 11;
                    break;
                case 24:
                    activeForces = 1;
                    disabledForces = 8;
                    desiredSpeed = 136;
                    // & ~1 makes the start index even, because wanderOffsets is read as (x, y) pairs
                    // and case 24 treats even indices as the point of a new goal.
                    wanderStep = jrand(wanderOffsets.length) & ~1;
                    // jrand(11) is a first pause of 0 to 10 ticks before the first waypoint is
                    // left.
                    phaseTimer = jrand(11);
                    break;
                case 25:
                    activeForces = 1;
                    // disabledForces 64 drops only the boundary clamp.
                    disabledForces = 64;
                    break;
                case 26:
                    activeForces = 1;
                    // Case 26 uses phaseTimer as a short hold counter while the keeper has the
                    // ball.
                    phaseTimer = 0;
                    break;
                case 27:
                    placeOffscreen();
                    activeForces = 0;
                    // This is the same 27-tick wait as case 15, ending in queued kick 2 once
                    // pastLineMask is clear.
                    phaseTimer = 27;
                    break;
                case 28:
                    disabledForces = -1;
                    velX = 0;
                    velY = 0;
                    // setGoal(0, posY) turns the keeper toward the x = 0 line. Case 28 then waits
                    // until the heading lies within the cosine(32) cone.
                    setGoal(0, posY);
                    GameCanvas.ballOwner = this;
                    // The held ball is lifted to height 312, and this sprite becomes
                    // GameCanvas.ballOwner, so computeOffset carries the ball with its animation.
                    GameCanvas.ballZ = 312;
                    if (GameCanvas.matchState == 1 || GameCanvas.matchState == 3) {
                        GameCanvas.setSide(side, false);
                        // The entry moves match states 1 and 3 to 5 and sets the side. The exit of
                        // phase 28 moves 5 back to 1.
                        GameCanvas.requestMatchState(5);
                    }
                    break;
                case 29:
                case 31:
                    disabledForces = -1;
                    velX = 0;
                    velY = 0;
                    break;
                case 32:
                    disabledForces = 96;
                    velX = 0;
                    velY = 0;
                    activeForces = 1;
                    desiredSpeed = 54;
                    setMoveTarget(posX, posY, true, true);
                    // aimHeading copies the current heading, so the free-kick aim in case 32
                    // starts along the sprite's facing.
                    aimHeading = heading;
                    break;
                case 33:
                    disabledForces = -1;
                    activeForces = 1;
                    desiredSpeed = 54;
                    velX = 0;
                    velY = 0;
                    // diveChoice 0 means no dive chosen yet. Keys in case 33 set 1 or 2 before the
                    // shot.
                    diveChoice = 0;
                    phaseTimer = 22;
                    penaltyTaken = false;
                    break;
                case 35:
                    disabledForces = -1;
                    velX = 0;
                    velY = 0;
                    phaseTimer = 27;
                    break;
                case 36:
                    disabledForces = -1;
                    phaseTimer = 27;
                    break;
                case 37:
                    disabledForces = -1;
                    activeForces = 1;
                    desiredSpeed = 54;
                    velX = 0;
                    velY = 0;
                    // The computer keeper picks its dive at random: 0 (no dive, react with
                    // trySave), 1 or 2.
                    diveChoice = jrand(3);
                    phaseTimer = 22;
                    penaltyTaken = false;
                    break;
                default:
                    break;
            }
        }
        switch (currentPhase) {
            case 0: {
                // This three-way hand-off recurs in many phases. A sprite not controlled by the
                // player goes to 25 when anchored (flags bit 0), to 11 when its side is kicking
                // and to 12 otherwise.
                if (GameCanvas.controlledPlayer != this) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (GameCanvas.kickingSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (GameCanvas.kickingSide != side) {
                    requestPhase(1, true);
                    break;
                }
                // Without state bit 2 the ball is not near, so the controlled player changes to
                // phase 2 to run toward it.
                if ((state & 2) == 0) {
                    requestPhase(2, true);
                    break;
                }
                updateInputState(-1);
                steer();
                chooseSpeed();
                // While match state is 2, input stays reset to mode 1 and no kick is tried.
                if (GameCanvas.matchState == 2) {
                    inputMode = 1;
                    break;
                }
                // With enabled set by the previous tick's turn, even a successful kick does not
                // end the tick here, and the move target below is still set.
                if (tryInputKick(currentPhase) && !enabled) {
                    break;
                }
                int targetY = toBallY;
                // cos64 is 0, so this tests whether the last aim vector (kickX, kickY) points
                // behind the heading while a shot is released. The ball is then stopped and the
                // sprite swings 120 to the side, turning toward the opposing goal, and drops bit 4
                // for the rest of the tick.
                if (inputMode == 512 && kickX * cosine(heading) + kickY * sine(heading) < -(kickDistance * cos64)) {
                    GameCanvas.ballVelocityX = 0;
                    GameCanvas.ballVelocityY = 0;
                    if (kickY > 0) {
                        targetY -= 120;
                    } else {
                        targetY += 120;
                    }
                    if (side == 0) {
                        setGoal(13440, 0);
                    } else {
                        setGoal(-13440, 0);
                    }
                    state &= ~4;
                    enabled = true;
                } else {
                    enabled = false;
                }
                // This target is relative (no waypoint), so only its direction matters. It points
                // at the ball, moved 120 in y on the swing-round turn.
                setMoveTarget(toBallX, targetY, false, false);
                break;
            }
            case 1: {
                if (GameCanvas.controlledPlayer != this) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (GameCanvas.kickingSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                // From ball height 437 the ball is treated as out of tackling reach, and case 2
                // runs to it.
                if (GameCanvas.ballZ >= 437) {
                    requestPhase(2, true);
                    break;
                }
                // A released action key 2 tries a slide tackle first, and success resets input to
                // mode 1.
                if ((GameCanvas.releasedKeys & 2) != 0 && trySlideTackle(2)) {
                    inputMode = 1;
                    break;
                }
                // Without keys 1 and 2 held, the sprite traps the ball if it can and otherwise
                // steers by direction keys.
                if ((GameCanvas.keysDown & 3) == 0) {
                    if (!tryHoldBall(0)) {
                        steer();
                        chooseSpeed();
                    }
                    break;
                }
                // This runs while the last toucher is an opponent close to the ball (its state bit
                // 2).
                if (GameCanvas.lastToucher != null && GameCanvas.lastToucher.side != side && (GameCanvas.lastToucher.state & 2) != 0) {
                    // Key 2 held within 540 of the ball tries a slide tackle, and otherwise a
                    // standing tackle. Either one succeeding ends this tick.
                    if ((GameCanvas.keysDown & 2) != 0 && distance < 540 && trySlideTackle(2) || tryTackle()) {
                        break;
                    }
                    // Solve for the tick at which a run at speed 181 (32761 = 181 * 181) meets the carrier
                    int dx = GameCanvas.lastToucher.posX - posX;
                    int dy = GameCanvas.lastToucher.posY - posY;
                    // These are the terms of quadA·t² + quadB·t + quadC = 0 in which the offset
                    // between the two sprites, the carrier's velocity and own speed 181 meet. Each
                    // term is shifted down by 8 to keep the products in range.
                    int quadA = (GameCanvas.lastToucher.velX * GameCanvas.lastToucher.velX + GameCanvas.lastToucher.velY * GameCanvas.lastToucher.velY - 32761) >> 8;
                    int quadB = (GameCanvas.lastToucher.velX * dx + GameCanvas.lastToucher.velY * dy) >> 8;
                    int quadC = (dx * dx + dy * dy) >> 8;
                    int interceptTime;
                    // A zero quadA (carrier running exactly at 181) leaves a linear equation. A
                    // zero quadB leaves none, marked by -1.
                    if (quadA == 0) {
                        if (quadB != 0) {
                            interceptTime = -quadC / quadB;
                        } else {
                            interceptTime = -1;
                        }
                    } else {
                        int discriminant = quadB * quadB - ((quadA * quadC) << 2);
                        if (discriminant < 0) {
                            interceptTime = -1;
                        } else if (discriminant == 0) {
                            interceptTime = -quadB / (quadA << 1);
                        } else {
                            int root = sqrtInt(discriminant);
                            // Both branches take the larger root: for negative quadA, dividing
                            // (-quadB - root) by a negative denominator gives the later time.
                            if (quadA > 0) {
                                interceptTime = (-quadB + root) / (quadA << 1);
                            } else {
                                interceptTime = (-quadB - root) / (quadA << 1);
                            }
                        }
                    }
                    int targetX;
                    int targetY;
                    if (interceptTime > 0) {
                        // This is the carrier's predicted position at interceptTime, relative to
                        // this sprite, because the move target below is a direction and not a
                        // point.
                        targetX = GameCanvas.lastToucher.posX + GameCanvas.lastToucher.velX * interceptTime - posX;
                        targetY = GameCanvas.lastToucher.posY + GameCanvas.lastToucher.velY * interceptTime - posY;
                    } else {
                        targetX = toBallX;
                        targetY = toBallY;
                    }
                    int toCarrierX = GameCanvas.lastToucher.posX - posX;
                    int toCarrierY = GameCanvas.lastToucher.posY - posY;
                    // The carrier's ball direction dotted with the offset toward it is positive
                    // when the ball lies beyond the carrier as seen from here, so a straight run
                    // would hit the carrier's back.
                    if (GameCanvas.lastToucher.toBallX * toCarrierX + GameCanvas.lastToucher.toBallY * toCarrierY > 0 && GameCanvas.lastToucher.distance != 0) {
                        // The side step is perpendicular to the carrier's ball direction and about
                        // 200 long. With carrier distance 400, sideStep is 128, and 400 * 128 >> 8
                        // = 200. The cross-product sign keeps the swing on the side the sprite is
                        // already on.
                        int sideStep = 51200 / GameCanvas.lastToucher.distance;
                        if (GameCanvas.lastToucher.toBallX * toCarrierY < GameCanvas.lastToucher.toBallY * toCarrierX) {
                            targetX -= (GameCanvas.lastToucher.toBallY * sideStep) >> 8;
                            targetY += (GameCanvas.lastToucher.toBallX * sideStep) >> 8;
                        } else {
                            targetX += (GameCanvas.lastToucher.toBallY * sideStep) >> 8;
                            targetY -= (GameCanvas.lastToucher.toBallX * sideStep) >> 8;
                        }
                    }
                    setMoveTarget(targetX, targetY, false, false);
                    // Within 1024 of the intercept point the speed drops to currentSkillSpeed[0],
                    // so the sprite does not overrun the carrier.
                    if (maxAbs(targetX, targetY) < 1024) {
                        desiredSpeed = GameCanvas.currentSkillSpeed[0];
                        break;
                    }
                    desiredSpeed = 181;
                    break;
                }
                if (!tryHoldBall(0)) {
                    // The side's chosen interceptor heads for the stored intercept point as an
                    // absolute point without braking, and everyone else for the ball direction.
                    if (GameCanvas.interceptors[side] == this) {
                        setMoveTarget(GameCanvas.interceptInfo[side][0], GameCanvas.interceptInfo[side][1], true, false);
                    } else {
                        setMoveTarget(toBallX, toBallY, false, false);
                    }
                    desiredSpeed = 181;
                }
                break;
            }
            case 2: {
                if (GameCanvas.controlledPlayer != this) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (GameCanvas.kickingSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                // When the side's interceptor is anchored (flags bit 0), the controlled player
                // drops back to case 1.
                if (GameCanvas.interceptors[side] != null && (GameCanvas.interceptors[side].flags & 1) != 0) {
                    requestPhase(1, true);
                    break;
                }
                // Opponent interceptInfo entry 5 equal to 1 with a low ball also sends the
                // controlled player to case 1.
                if (GameCanvas.interceptInfo[1 - side][5] == 1 && GameCanvas.ballZ < 437) {
                    requestPhase(1, true);
                    break;
                }
                updateInputState(-1);
                // While the ball is ahead and a shot charges, the sprite faces the sum of the unit
                // directions to the ball and to the opposing goal, that is, halfway between them.
                if ((state & 1) != 0 && (inputMode == 256 || inputMode == 512)) {
                    int goalX;
                    if (side == 0) {
                        goalX = 13440;
                    } else {
                        goalX = -13440;
                    }
                    int toBall = angleOf(GameCanvas.ballX - posX, GameCanvas.ballY - posY);
                    int toGoal = angleOf(goalX - posX, 0 - posY);
                    setGoal(posX + cosine(toBall) + cosine(toGoal), posY + sine(toBall) + sine(toGoal));
                } else {
                    steerMode = 2;
                }
                // In modes 1, 2, 32 and 256, trapping the ball comes first. If that fails, or the
                // mode is another one, an input kick is tried, and only when both fail does the
                // sprite run.
                if ((inputMode != 1 && inputMode != 2 && inputMode != 32 && inputMode != 256 || !tryHoldBall(0)) && !tryInputKick(0)) {
                    desiredSpeed = 181;
                    if (inputMode == 1 && (GameCanvas.keysDown & 0x3c) != 0) {
                        int dirX = 0;
                        int dirY = 0;
                        if ((GameCanvas.keysDown & minusXKeyMask) != 0) {
                            dirX = -256;
                        } else if ((GameCanvas.keysDown & plusXKeyMask) != 0) {
                            dirX = 256;
                        }
                        if ((GameCanvas.keysDown & 0x10) != 0) {
                            dirY = 256;
                        } else if ((GameCanvas.keysDown & 0x20) != 0) {
                            dirY = -256;
                        }
                        // On each axis this is true when ball offset and key direction agree in
                        // sign, with a zero key counting as positive. Any such agreement sends the
                        // sprite straight to the ball position with braking.
                        if (((toBallX > 0) ^ (dirX < 0)) || ((toBallY > 0) ^ (dirY < 0))) {
                            setMoveTarget(GameCanvas.ballX, GameCanvas.ballY, true, true);
                            break;
                        }
                    }
                    if (!tryWaypoint()) {
                        if (GameCanvas.interceptors[side] == this) {
                            setMoveTarget(GameCanvas.interceptInfo[side][0], GameCanvas.interceptInfo[side][1], true, true);
                            break;
                        }
                        // The target is the absolute ball position with braking, unless this
                        // sprite is the side's interceptor.
                        setMoveTarget(GameCanvas.ballX, GameCanvas.ballY, true, true);
                    }
                }
                break;
            }
            case 3: {
                if (GameCanvas.panStep >= 3) {
                    // Input waits on tooCloseMask. While every sprite is clear of the keep
                    // distance the timer refills to 8. Once one is inside, it drains, and at 0 the
                    // phase stops for the tick, so input stays live for at most 8 ticks of
                    // crowding.
                    if (tooCloseMask == 0) {
                        phaseTimer = 8;
                    } else {
                        if (phaseTimer == 0) {
                            break;
                        }
                        phaseTimer--;
                    }
                    if ((GameCanvas.keysDown & minusXKeyMask) != 0) {
                        if (posY > 0) {
                            // Each key turns the aim 4 steps, but only within limits that depend
                            // on the quadrant of the sprite's position, so the aim keeps pointing
                            // into the field.
                            if (posX < 0 && aimHeading < 192 || posX > 0 && aimHeading < 224) {
                                aimHeading += 4;
                            }
                        } else if (posX < 0 && aimHeading > 64 || posX > 0 && aimHeading > 32) {
                            aimHeading -= 4;
                        }
                    } else if ((GameCanvas.keysDown & plusXKeyMask) != 0) {
                        if (posY > 0) {
                            if (posX < 0 && aimHeading > 160 || posX > 0 && aimHeading > 192) {
                                aimHeading -= 4;
                            }
                        } else if (posX < 0 && aimHeading < 96 || posX > 0 && aimHeading < 64) {
                            aimHeading += 4;
                        }
                    }
                    // The sprite stands 512 behind the ball along aimHeading (512 * 256 >> 8 at
                    // full cosine), braking into place.
                    setMoveTarget(GameCanvas.ballX - ((512 * cosine(aimHeading)) >> 8), GameCanvas.ballY - ((512 * sine(aimHeading)) >> 8), true, true);
                    // 68 allows modes 4 and 64. A quick tap queues kick 0, and a held press
                    // charges a lob released as kick 3.
                    updateInputState(68);
                    if (inputMode == 4) {
                        queueKick(14, 0);
                        break;
                    }
                    if (inputMode == 64) {
                        queueKick(14, 3);
                    }
                }
                break;
            }
            case 4: {
                if (0 == GameCanvas.messageTimer) {
                    // A kick-off waits until no sprite is past its limit line, too close, or
                    // outside the field, using the same drain-to-zero timer as case 3.
                    if (pastLineMask == 0 && tooCloseMask == 0 && outsideMask == 0) {
                        phaseTimer = 8;
                    } else {
                        if (phaseTimer == 0) {
                            break;
                        }
                        phaseTimer--;
                    }
                    updateInputState(4);
                    if (inputMode == 4) {
                        if (side == 0) {
                            // The fixed vector (63, 154) has approxMag3 length (154*123 + 63*51)
                            // >> 7 = 173. Side 1 mirrors both axes.
                            tryKickAlong(63, 154, 0, 19);
                            break;
                        }
                        tryKickAlong(-63, -154, 0, 19);
                    }
                }
                break;
            }
            case 5: {
                // The throw-in taker keeps turning toward the controlled player.
                setFollowTarget(GameCanvas.controlledPlayer);
                if (tooCloseMask == 0) {
                    phaseTimer = 8;
                } else {
                    if (phaseTimer == 0) {
                        break;
                    }
                    phaseTimer--;
                }
                updateInputState(68);
                if (inputMode == 4) {
                    tryThrowIn(GameCanvas.controlledPlayer, false, 23);
                    break;
                }
                if (inputMode == 64) {
                    // (powerCharge << 8) >> 8 equals powerCharge for 0..256, so the throw speed
                    // runs from 186 up to 442.
                    tryKickAhead(712, 186 + ((powerCharge << 8) >> 8), 23);
                }
                break;
            }
            case 6: {
                if (GameCanvas.matchState == 1) {
                    requestPhase(0, true);
                    break;
                }
                // No recent direction stops the sprite, a double tap sprints at 181, and otherwise
                // the speed rises to at least 136.
                if ((GameCanvas.recentDirection & 0x3c) == 0) {
                    desiredSpeed = 0;
                } else if ((GameCanvas.doubleTapKeys & 0x3c) != 0) {
                    desiredSpeed = 181;
                } else if (desiredSpeed < 136) {
                    desiredSpeed = 136;
                }
                if ((GameCanvas.recentDirection & 0x3c) != 0) {
                    int dx;
                    // Horizontal keys only move the sprite while it is within 2560 of the ball in
                    // that direction, so it cannot run away from the restart.
                    if ((GameCanvas.recentDirection & minusXKeyMask) != 0 && posX > GameCanvas.ballX - 2560) {
                        dx = -256;
                    } else if ((GameCanvas.recentDirection & plusXKeyMask) != 0 && posX < GameCanvas.ballX + 2560) {
                        dx = 256;
                    } else {
                        dx = 0;
                    }
                    int dy;
                    if ((GameCanvas.recentDirection & 0x20) != 0) {
                        dy = -256;
                    } else if ((GameCanvas.recentDirection & 0x10) != 0) {
                        dy = 256;
                    } else {
                        dy = 0;
                    }
                    // (dx, dy) is a relative direction. With no key in one axis that component
                    // stays 0.
                    setMoveTarget(dx, dy, false, false);
                }
                break;
            }
            case 7: {
                int aimSin = sine(aimHeading);
                // The aim turns only while its sine stays inside ±sin16. Sides turn in
                // opposite directions for the same key.
                if ((GameCanvas.keysDown & 0x10) != 0 && aimSin > -sin16) {
                    if (side != 0) {
                        aimHeading += 4;
                    } else {
                        aimHeading -= 4;
                    }
                } else if ((GameCanvas.keysDown & 0x20) != 0 && aimSin < sin16) {
                    if (side == 0) {
                        aimHeading += 4;
                    } else {
                        aimHeading -= 4;
                    }
                }
                // 240 * cosine >> 6 is up to 960, so the sprite stands 960 behind the ball along
                // the aim.
                setMoveTarget(GameCanvas.ballX - ((240 * cosine(aimHeading)) >> 6), GameCanvas.ballY - ((240 * sine(aimHeading)) >> 6), true, true);
                // 516 allows modes 4 and 512. A tap queues kick 0, and a charged shot released on
                // key 2 queues kick 1.
                updateInputState(516);
                if (inputMode == 4) {
                    queueKick(14, 0);
                    break;
                }
                if (inputMode == 512) {
                    queueKick(14, 1);
                }
                break;
            }
            case 8: {
                if (GameCanvas.controlledPlayer == this) {
                    requestPhase(0, true);
                    break;
                }
                // Once another sprite has touched the ball, the carrier becomes a runner again: 11
                // when its side is kicking and 12 otherwise.
                if (GameCanvas.lastToucher != this) {
                    if (GameCanvas.kickingSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (GameCanvas.matchState == 2) {
                    desiredSpeed = 0;
                    break;
                }
                if (GameCanvas.matchState != 6) {
                    // The counter runs up from the negative value set on entry and reaches 0 after
                    // sideSettings[side][10] ticks.
                    phaseTimer++;
                    int threat = threatLevel();
                    // A preset AI pass target counts only when it is a different sprite of this
                    // side.
                    boolean passToMate = GameCanvas.aiPassTarget != null && GameCanvas.aiPassTarget != this && GameCanvas.aiPassTarget.side == side;
                    // Only side 1 makes these decisions on its own. Side 0 sprites go straight to
                    // the dribble and run logic below.
                    if ((phaseTimer >= 0 || (threat & 0x100) != 0) && side != 0) {
                        // 8388607 is the value case 8 stores when it stops to face a pass. After
                        // that, passMode drops to 1 and the three allow flags all become true.
                        boolean notParked = phaseTimer < 8388607;
                        int passMode;
                        if (notParked) {
                            passMode = 2;
                        } else {
                            passMode = 1;
                        }
                        // Shots are allowed only once parked or under pressure (0x100). Runs are
                        // barred while no opponent is near (0x20), and long passes are allowed
                        // only with an opponent ahead (0x40).
                        boolean allowShot = !(notParked && (threat & 0x100) == 0);
                        boolean allowRun = !(notParked && (threat & 0x20) != 0);
                        boolean allowLong = !(notParked && (threat & 0x40) == 0);
                        // In zone 1, deep in its own half, the sprite first tries a clearance
                        // toward the best cell, then the preset mate, then any mate findTarget
                        // approves.
                        if ((threat & 1) != 0) {
                            Sprite mate;
                            if (allowShot && tryAimAtTarget(11) || passToMate && tryPassTo(GameCanvas.aiPassTarget, 0, 581, notParked, 11)
                                    || (mate = findTarget(0, 581, true, true)) != null && tryPassTo(mate, 0, 581, notParked, 11)) {
                                break;
                            }
                        } else if ((threat & 2) != 0) {
                            if (passToMate && tryPassTo(GameCanvas.aiPassTarget, 0, 581, true, 11)) {
                                break;
                            }
                            // findTarget runs for its side effect on the shared aim fields, and
                            // tryPassToBest then calls it again.
                            findTarget(0, 581, true, true);
                            if (tryPassToBest(0, 581, 2, 11) || allowLong && tryPassToBest(1100, 581, passMode, 11) || allowRun
                                    && currentSpeed >= 90 && ((side == 1) ^ (velX < 0))
                                    && tryPassToBest(1100, 581, 1, 11)) {
                                break;
                            }
                        } else if ((threat & 4) != 0) {
                            if (GameCanvas.crossTargets[side] != null && GameCanvas.crossTargets[side] != this && tryCross(11)
                                    || passToMate && tryPassTo(GameCanvas.aiPassTarget, 0, 581, true, 11)) {
                                break;
                            }
                            findTarget(0, 581, true, true);
                            if (tryPassToBest(0, 581, 2, 11) || allowLong && tryPassToBest(1100, 581, passMode, 11)) {
                                break;
                            }
                        } else if ((threat & 8) != 0) {
                            if (passToMate && tryPassTo(GameCanvas.aiPassTarget, 0, 581, true, 11)) {
                                break;
                            }
                            findTarget(0, 581, true, true);
                            if (tryPassToBest(0, 581, 2, 11) || allowRun && tryPassToBest(1100, 581, passMode, 11)
                                    || allowLong && skills[3] >= 12 && tryFlankShot(true, 1024, 11)) {
                                break;
                            }
                        } else if ((threat & 0x10) != 0 && (tryFlankShot(true, 0, 11)
                                || passToMate && tryPassTo(GameCanvas.aiPassTarget, 1100, 581, true, 11)
                                || (allowRun || abs(posX) > 10624 && abs(posY) < 2345) && tryFlankShot(true, -1, 11))) {
                            break;
                        }
                    }
                    // The sprite sprints only if a point 9 * 256 = 2304 ahead along the heading
                    // stays inside the field and no opponent is ahead (0x40).
                    if (abs(posX + 9 * cosine(heading)) <= 13440 && abs(posY + 9 * sine(heading)) <= 8704 && (threat & 0x40) == 0) {
                        desiredSpeed = 181;
                    } else {
                        desiredSpeed = 136;
                    }
                    // When no dribble push happens but the ball is at the feet, the sprite stops
                    // and turns toward the goal, the preset mate or findTarget's choice. It then
                    // parks phaseTimer so the next tick takes the permissive branch.
                    if (!tryDribble()) {
                        if ((state & 4) != 0) {
                            desiredSpeed = 0;
                            if ((threat & 0x10) != 0) {
                                if (side == 0) {
                                    setGoal(13440, 0);
                                } else {
                                    setGoal(-13440, 0);
                                }
                            } else if (passToMate) {
                                setFollowTarget(GameCanvas.aiPassTarget);
                            } else {
                                setFollowTarget(findTarget(1100, 581, false, false));
                            }
                            phaseTimer = 8388607;
                            break;
                        }
                        steerMode = 2;
                        if (GameCanvas.interceptors[side] == this) {
                            // As a relative direction, the intercept point has the current
                            // position subtracted.
                            setMoveTarget(GameCanvas.interceptInfo[side][0] - posX, GameCanvas.interceptInfo[side][1] - posY, false, false);
                            break;
                        }
                        setMoveTarget(toBallX, toBallY, false, false);
                    }
                }
                break;
            }
            case 9: {
                if (GameCanvas.controlledPlayer == this) {
                    requestPhase(0, true);
                    break;
                }
                if (GameCanvas.lastToucher == this) {
                    requestPhase(8, true);
                    break;
                }
                if (GameCanvas.interceptors[side] != this) {
                    if (GameCanvas.kickingSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                // While the keeper holds the ball, the shadowing budget is refilled and nothing
                // else happens.
                if (GameCanvas.ballOwner != null && (GameCanvas.ballOwner.flags & 1) != 0) {
                    phaseTimer = GameCanvas.sideSettings[side][8];
                    break;
                }
                // For sideSettings[side][9] frames after an opposing kick, the defender holds its
                // current course.
                if (GameCanvas.lastKicker != null && GameCanvas.lastKicker.side != side && lastKickFrame + GameCanvas.sideSettings[side][9] > GameCanvas.frameCount) {
                    break;
                }
                // Without state bit 1 the ball is behind the sprite, which stops and turns toward
                // the ball.
                if ((state & 1) == 0) {
                    desiredSpeed = 0;
                    steerMode = 2;
                    break;
                }
                if (GameCanvas.ballZ >= 437) {
                    requestPhase(10, true);
                    break;
                }
                // Shadowing spends the budget one tick at a time. It only runs while opponent
                // interceptInfo entry 5 is 1 and the last toucher is near the ball.
                if (phaseTimer != 0 && GameCanvas.interceptInfo[1 - side][5] == 1 && GameCanvas.lastToucher != null && (GameCanvas.lastToucher.state & 2) != 0) {
                    phaseTimer--;
                    int ownGoalX;
                    if (side == 0) {
                        ownGoalX = -13440;
                    } else {
                        ownGoalX = 13440;
                    }
                    int dx = GameCanvas.lastToucher.posX - posX;
                    int dy = GameCanvas.lastToucher.posY - posY;
                    // The offset from own goal to the carrier, dotted with the offset from this
                    // sprite to the carrier, is positive when the sprite stands roughly on the
                    // goal side of the carrier.
                    if ((GameCanvas.lastToucher.posX - ownGoalX) * dx + GameCanvas.lastToucher.posY * dy > 0) {
                        // A positive value means the ball lies beyond the carrier as seen from
                        // here. The sprite then shadows the intercept point from far away or
                        // stands and waits within 1024.
                        int approach = GameCanvas.lastToucher.toBallX * dx + GameCanvas.lastToucher.toBallY * dy;
                        if (approach > 0) {
                            if (distance > 1024) {
                                setMoveTarget(GameCanvas.interceptInfo[side][0], GameCanvas.interceptInfo[side][1], true, true);
                                desiredSpeed = 136;
                                phaseTimer = GameCanvas.sideSettings[side][8];
                                break;
                            }
                            desiredSpeed = 0;
                            break;
                        }
                        int scaled = (maxAbs(dx, dy) * GameCanvas.lastToucher.distance) >> 8;
                        // If the carrier's aim points back at the sprite within the cosine(32)
                        // cone, the sprite holds still rather than stepping out.
                        if (approach < -cosine(32) * scaled) {
                            desiredSpeed = 0;
                            break;
                        }
                        // Otherwise the sprite closes in on a point sideSettings[side][7] ahead of
                        // the carrier along the carrier's heading.
                        int offsetX = (cosine(GameCanvas.lastToucher.heading) * GameCanvas.sideSettings[side][7]) >> 8;
                        int offsetY = (sine(GameCanvas.lastToucher.heading) * GameCanvas.sideSettings[side][7]) >> 8;
                        setMoveTarget(GameCanvas.lastToucher.posX + offsetX, GameCanvas.lastToucher.posY + offsetY, true, true);
                        desiredSpeed = 136;
                        phaseTimer = GameCanvas.sideSettings[side][8];
                        break;
                    }
                }
                // A standing tackle is tried when skillCheck(2) passes and the ball is at this
                // sprite's feet, or no carrier exists, or the carrier is not moving.
                if (!(skillCheck(2) && ((state & 4) != 0 || GameCanvas.lastToucher == null || GameCanvas.lastToucher.currentSpeed <= 0) && tryTackle())) {
                    // The slide tackle is limited to side 1, a low ball within 540, the
                    // sideSettings[side][11] delay since the last kick, a second skill check, and
                    // a heading within an eighth of the ball direction (32/256).
                    if (!(side != 0 && GameCanvas.interceptInfo[1 - side][5] != 0 && distance <= 540 && GameCanvas.ballZ <= 72
                            && lastKickFrame + GameCanvas.sideSettings[side][11] <= GameCanvas.frameCount && lastKickFrame + GameCanvas.sideSettings[side][11] <= GameCanvas.frameCount && skillCheck(2)
                            && cosine(heading) * toBallX + sine(heading) * toBallY >= 32 * distance && trySlideTackle(10)) && !tryHoldBall(8)) {
                        int targetX = toBallX;
                        int targetY = toBallY;
                        if (GameCanvas.interceptInfo[1 - side][5] == 1 && GameCanvas.lastToucher != null && (GameCanvas.lastToucher.state & 2) != 0) {
                            int toCarrierX = GameCanvas.lastToucher.posX - posX;
                            int toCarrierY = GameCanvas.lastToucher.posY - posY;
                            if (GameCanvas.lastToucher.toBallX * toCarrierX + GameCanvas.lastToucher.toBallY * toCarrierY > 0 && GameCanvas.lastToucher.distance != 0) {
                                // This is the same side step around the carrier as in case 1.
                                int sideStep = 51200 / GameCanvas.lastToucher.distance;
                                if (GameCanvas.lastToucher.toBallX * toCarrierY < GameCanvas.lastToucher.toBallY * toCarrierX) {
                                    targetX -= (GameCanvas.lastToucher.toBallY * sideStep) >> 8;
                                    targetY += (GameCanvas.lastToucher.toBallX * sideStep) >> 8;
                                } else {
                                    targetX += (GameCanvas.lastToucher.toBallY * sideStep) >> 8;
                                    targetY -= (GameCanvas.lastToucher.toBallX * sideStep) >> 8;
                                }
                            }
                        }
                        setMoveTarget(targetX, targetY, false, false);
                        // sideSettings[side][6] is the defender's chase speed.
                        desiredSpeed = GameCanvas.sideSettings[side][6];
                    }
                }
                break;
            }
            case 10: {
                if ((flags & 1) != 0) {
                    requestPhase(25, true);
                    break;
                }
                if (GameCanvas.controlledPlayer == this) {
                    requestPhase(2, true);
                    break;
                }
                // tryHoldBall(8) traps a slow ball and changes to phase 8 with the ball.
                if (!tryHoldBall(8)) {
                    if (GameCanvas.interceptors[side] != this) {
                        if (GameCanvas.kickingSide == side) {
                            requestPhase(11, true);
                            break;
                        }
                        requestPhase(12, true);
                        break;
                    }
                    if (!tryWaypoint() && (GameCanvas.lastKicker == null || GameCanvas.lastKicker.side == side || lastKickFrame + GameCanvas.sideSettings[side][9] <= GameCanvas.frameCount)) {
                        // When opponent interceptInfo entry 5 is 1 and the ball is below 437, the
                        // ground chase of case 9 takes over.
                        if (GameCanvas.interceptInfo[1 - side][5] == 1 && GameCanvas.ballZ < 437) {
                            requestPhase(9, true);
                            break;
                        }
                        if (side != 0) {
                            int threat = threatLevel();
                            // Close to goal, or in zone 8 with a high ball, side 1 tries a flank
                            // shot: without the line check in zone 16 and with it otherwise.
                            if ((threat & 0x10) != 0 || GameCanvas.ballZ >= 156 && (threat & 8) != 0) {
                                int mode;
                                if ((threat & 0x10) != 0) {
                                    mode = -1;
                                } else {
                                    mode = 0;
                                }
                                if (tryFlankShot(true, mode, 11)) {
                                    break;
                                }
                            }
                            // A high ball can be played on with a lob whose apex is 256 above the
                            // current height.
                            if ((threat & 0x100) != 0 && tryAimAtTarget(11) || GameCanvas.ballZ > 437 && tryPassToBest(GameCanvas.ballZ + 256, 349, 1, 11)) {
                                break;
                            }
                        }
                        setMoveTarget(GameCanvas.interceptInfo[side][0], GameCanvas.interceptInfo[side][1], true, true);
                        steerMode = 2;
                        desiredSpeed = 181;
                    }
                }
                break;
            }
            case 11: {
                if (GameCanvas.controlledPlayer == this) {
                    requestPhase(2, true);
                    break;
                }
                if (GameCanvas.interceptors[side] == this) {
                    requestPhase(10, true);
                    break;
                }
                if (GameCanvas.kickingSide != side) {
                    requestPhase(12, true);
                    break;
                }
                if (!tryWaypoint()) {
                    // pitchCell packs the column in its low 5 bits and the row above them, 32 cells
                    // per row, so moving by 32 changes the row and keeps the column.
                    int lineColumn = GameCanvas.offsideColumns[side];
                    // The column is the low 5 bits and rowBase the rest, so rowBase + column
                    // rebuilds pitchCell.
                    int column = pitchCell & 0x1f;
                    int rowBase = pitchCell & ~0x1f;
                    int step;
                    if (sideBase == 0) {
                        step = -1;
                    } else {
                        step = 1;
                    }
                    // Past the side's offside line, the sprite sprints to the cell one column back
                    // on its own side of the line, in the same row.
                    if (side == 0 && posX > GameCanvas.offsideLines[side] || side == 1 && posX < GameCanvas.offsideLines[side]) {
                        setMoveTargetCell(rowBase + lineColumn + step, false);
                        desiredSpeed = 181;
                        activeForces = 1;
                        break;
                    }
                    if (GameCanvas.supportRunners[0] != this && GameCanvas.supportRunners[1] != this) {
                        if ((flags & 0x20) != 0 && GameCanvas.lastToucher != null) {
                            int targetCell = pitchCell;
                            boolean vertical = false;
                            int scan;
                            if (sideBase == 0) {
                                scan = 1;
                            } else {
                                scan = -1;
                            }
                            // The row search only runs when the sprite is not already one column
                            // from the line.
                            if (column != lineColumn + step) {
                                int endCell;
                                if (side == 0) {
                                    endCell = rowBase + 32 - 1;
                                } else {
                                    endCell = rowBase;
                                }
                                int reach;
                                if (GameCanvas.crossTargets[side] != null) {
                                    reach = 12032;
                                } else {
                                    reach = 10624;
                                }
                                for (int cell = pitchCell; endCell != cell; cell += scan) {
                                    // Column 0 maps to x -14336 and each column is 896 wide, so
                                    // column 16 is x 0 and column 31 is x 13440.
                                    int cellX = (cell & 0x1f) * 896 - 14336;
                                    if (cell != pitchCell && GameCanvas.cellOccupancy[cell] <= 0 && (cellX <= reach || side != 0)
                                            && (cellX >= -reach || side != 1)) {
                                        short scoreA;
                                        short scoreB;
                                        int columnA;
                                        int columnB;
                                        if (side == 0) {
                                            scoreA = GameCanvas.cellValues[cell];
                                            scoreB = GameCanvas.cellValues[pitchCell];
                                            columnA = cell & 0x1f;
                                            columnB = lineColumn - 4;
                                        } else {
                                            scoreA = GameCanvas.cellValues[pitchCell];
                                            scoreB = GameCanvas.cellValues[cell];
                                            columnA = lineColumn + 4;
                                            columnB = cell & 0x1f;
                                        }
                                        // Side 0 moves to a cell of higher value that lies beyond
                                        // four columns short of the line. Side 1 mirrors both
                                        // comparisons.
                                        if (scoreA > scoreB && columnA > columnB) {
                                            targetCell = cell;
                                            vertical = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            int fromCell;
                            int toCell;
                            // The sign of this formationPoints entry decides whether rows 1..7
                            // or rows 8..14 of the same column are searched.
                            if (formationPoints[((sideBase + sideIndex) << 1) + 1] > 0) {
                                fromCell = column + 32;
                                toCell = column + 256;
                            } else {
                                fromCell = column + 256;
                                toCell = column + 512 - 32;
                            }
                            for (int cell = fromCell; toCell != cell; cell += 32) {
                                // The column scan looks for an unoccupied cell whose value beats
                                // the current choice: higher for side 0 and lower for side 1. A
                                // cell found here replaces the row result and is approached
                                // vertically.
                                if (cell != pitchCell && GameCanvas.cellOccupancy[cell] <= 0 && GameCanvas.cellValues[cell] != GameCanvas.cellValues[targetCell]
                                        && ((GameCanvas.cellValues[cell] > GameCanvas.cellValues[targetCell]) ^ (side != 0))) {
                                    targetCell = cell;
                                    vertical = true;
                                    break;
                                }
                            }
                            if (targetCell != pitchCell) {
                                setMoveTargetCell(targetCell, vertical);
                                activeForces = 1;
                            } else {
                                // With no better cell, activeForces 4 keeps only the push away
                                // from opponents.
                                activeForces = 4;
                            }
                            // When no cross target exists and the sprite is within 1280 of the
                            // offside line, it jogs at 136, and otherwise it sprints.
                            if (GameCanvas.crossTargets[side] == null && (side != 0 || posX >= GameCanvas.offsideLines[side] - 1280)
                                    && (side != 1 || posX <= GameCanvas.offsideLines[side] + 1280)) {
                                desiredSpeed = 136;
                                break;
                            }
                            desiredSpeed = 181;
                            break;
                        }
                        int targetX;
                        if ((flags & 4) != 0) {
                            // Flags bits 4 and 0x10 send the sprite to team line x 1 or 2 and
                            // leave y at home.
                            targetX = GameCanvas.teamLines[side][1];
                        } else if ((flags & 0x10) != 0) {
                            targetX = GameCanvas.teamLines[side][2];
                        } else {
                            targetX = homeX;
                        }
                        setMoveTarget(targetX, homeY, true, true);
                        if (maxAbs(targetX - posX, homeY - posY) < 1280) {
                            // Within 1280 of the spot the sprite walks with goal pull and
                            // formation drift (9 = 1 | 8).
                            activeForces = 9;
                            desiredSpeed = 54;
                            break;
                        }
                        activeForces = 1;
                        desiredSpeed = 136;
                        break;
                    }
                    int runCell;
                    if (GameCanvas.supportRunners[0] == this) {
                        runCell = GameCanvas.runnerCells[0];
                    } else {
                        runCell = GameCanvas.runnerCells[1];
                    }
                    if (pitchCell != runCell) {
                        setMoveTargetCell(runCell, true);
                        // Close to the runner cell, with no cross target and a leader that is not
                        // sprinting, the runner jogs at 136.
                        if (maxAbs(GameCanvas.cellCenterX - posX, GameCanvas.cellCenterY - posY) < 1280 && GameCanvas.crossTargets[side] == null && GameCanvas.attackLeader.desiredSpeed != 181) {
                            desiredSpeed = 136;
                        } else {
                            desiredSpeed = 181;
                        }
                        activeForces = 1;
                        break;
                    }
                    desiredSpeed = 54;
                    activeForces = 4;
                }
                break;
            }
            case 12: {
                if (GameCanvas.controlledPlayer == this) {
                    requestPhase(1, true);
                    break;
                }
                if (GameCanvas.interceptors[side] == this) {
                    requestPhase(9, true);
                    break;
                }
                if (GameCanvas.kickingSide == side) {
                    requestPhase(11, true);
                    break;
                }
                if (target != null) {
                    // The mark point is refreshed every fourth frame, when the low two bits of
                    // frameCount are zero. Between refreshes the clamp below reuses the last
                    // target.
                    if ((GameCanvas.frameCount & 3) == 0) {
                        int markX;
                        int markY;
                        // The opponent who will reach the ball is marked at its intercept point,
                        // at the side's full marking speed.
                        if (target == GameCanvas.interceptors[1 - side]) {
                            markX = GameCanvas.interceptInfo[1 - side][0];
                            markY = GameCanvas.interceptInfo[1 - side][1];
                            desiredSpeed = GameCanvas.sideSettings[side][4];
                        } else {
                            markX = target.posX;
                            markY = target.posY;
                            if (GameCanvas.crossTargets[1 - side] == null && !((side == 1) ^ (posX >= target.posX))) {
                                // A marker already goal-side of its man matches that man's speed,
                                // clamped between 54 and the side's marking speed.
                                desiredSpeed = min(max(target.currentSpeed, 54), GameCanvas.sideSettings[side][4]);
                            } else {
                                desiredSpeed = GameCanvas.sideSettings[side][4];
                            }
                        }
                        int ownGoalX;
                        if (side == 0) {
                            ownGoalX = -13440;
                        } else {
                            ownGoalX = 13440;
                        }
                        int toGoalX = ownGoalX - markX;
                        int toGoalY = 0 - markY;
                        int goalDistance = maxAbs(toGoalX, toGoalY);
                        int gap;
                        if (GameCanvas.matchState != 3 && GameCanvas.matchState != 6 && GameCanvas.matchState != 11) {
                            if ((flags & 6) != 0) {
                                // The gap grows with the tactic and shrinks with skills[2]. At 0
                                // it adds 512, and at 16 it adds nothing.
                                gap = GameCanvas.sideSettings[side][1] + (512 - (skills[2] << 5));
                            } else if ((flags & 0x18) != 0) {
                                gap = GameCanvas.sideSettings[side][2] + (512 - (skills[2] << 5));
                            } else if ((flags & 0x20) == 0) {
                                gap = 0;
                            } else {
                                gap = GameCanvas.sideSettings[side][3] + (512 - (skills[2] << 5));
                            }
                        } else {
                            // During match states 3, 6 and 11 every marking flag uses a fixed gap
                            // of 768.
                            gap = (flags & 6) != 0 ? 768 : (flags & 0x18) != 0 ? 768 : (flags & 0x20) != 0 ? 768 : 0;
                        }
                        // The target sits gap units from the marked point toward own goal, with
                        // Chebyshev normalising. Example: a mark at (0, 0) for side 0 with gap 768
                        // gives (-768, 0).
                        setMoveTarget(markX + toGoalX * gap / goalDistance, markY + toGoalY * gap / goalDistance, true, true);
                        activeForces = 1;
                    }
                } else {
                    if (GameCanvas.matchState == 3) {
                        requestPhase(24, true);
                        break;
                    }
                    setMoveTarget(homeX, homeY, true, true);
                    // Close to home, with no opposing cross target and the ball off the opposing
                    // offside line, the sprite walks with formation drift instead of running.
                    if (GameCanvas.crossTargets[1 - side] == null && maxAbs(homeX - posX, homeY - posY) <= 2560
                            && GameCanvas.ballX != GameCanvas.offsideLines[1 - side]) {
                        desiredSpeed = 54;
                        activeForces = 9;
                    } else {
                        desiredSpeed = GameCanvas.sideSettings[side][4];
                        activeForces = 1;
                    }
                }
                int clampedX = moveTargetX;
                // The target never goes deeper than x 12032 toward own goal, and the clamp
                // restores the plain goal pull when it applies.
                if (side == 0 && clampedX < -12032) {
                    clampedX = -12032;
                    activeForces = 1;
                } else if (side == 1 && clampedX > 12032) {
                    clampedX = 12032;
                    activeForces = 1;
                }
                // This rewrites the target with the clamped x and turns on the waypoint and
                // braking flags, whichever call set it before.
                setMoveTarget(clampedX, moveTargetY, true, true);
                break;
            }
            case 13: {
                phaseTimer--;
                if (phaseTimer <= 0) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (GameCanvas.controlledPlayer == this) {
                        requestPhase(1, true);
                        break;
                    }
                    requestPhase(12, true);
                }
                break;
            }
            case 14: {
                // With the entry value -1 the sprite waits for GameCanvas.messageTimer to be zero.
                // After that, -2 lets only the goal pull through while the action runs.
                if ((disabledForces & 1) != 0) {
                    if (GameCanvas.messageTimer != 0) {
                        break;
                    }
                    disabledForces = -2;
                }
                int followUp;
                // Match periods 4 and 5 send the kicker to 23 afterwards. Otherwise an anchored
                // sprite goes to 25 and the rest to 11.
                if (GameCanvas.matchPeriod != 4 && GameCanvas.matchPeriod != 5) {
                    if ((flags & 1) != 0) {
                        followUp = 25;
                    } else {
                        followUp = 11;
                    }
                } else {
                    followUp = 23;
                }
                // queuedKick selects the queued action. The exit from phase 14 resets it to -1,
                // which falls to the default branch and moves straight to the follow-up phase.
                switch (queuedKick) {
                    case 0:
                        tryPassToBest(0, 512, 0, followUp);
                        break;
                    case 1: {
                        // The charge is at least 30, so power is 349 + (30*349 >> 8) = 389 or
                        // more, up to 698 at full charge. Above 512 the apex rises from 1100 to
                        // 2000.
                        if (powerCharge < 30) {
                            powerCharge = 30;
                        }
                        int power = 349 + ((powerCharge * 349) >> 8);
                        int range;
                        if (power > 512) {
                            range = 2000;
                        } else {
                            range = 1100;
                        }
                        tryLobPass(range, power, followUp);
                        break;
                    }
                    case 2:
                        if (jrand(4) == 0 && tryPassToBest(0, 512, 2, followUp)) {
                            break;
                        }
                        tryAimAtTarget(followUp);
                        break;
                    case 3: {
                        int savedHeading = heading;
                        heading = aimHeading;
                        // The sign test on posX and posY swings the aim 25 steps toward the pitch,
                        // depending on the corner. The heading is restored right after the kick
                        // attempt.
                        if ((posX < 0) ^ (posY > 0)) {
                            heading -= 25;
                        } else {
                            heading += 25;
                        }
                        tryKickAhead(1400, 349 + ((powerCharge * 349) >> 8), followUp);
                        heading = savedHeading;
                        break;
                    }
                    case 4: {
                        int savedHeading = heading;
                        if ((posX < 0) ^ (posY > 0)) {
                            heading -= 25;
                        } else {
                            heading += 25;
                        }
                        tryPassToBest(1400, 698, 0, followUp);
                        heading = savedHeading;
                        break;
                    }
                    case 5:
                        tryShoot(followUp);
                        break;
                    case 6:
                        tryFlankShot(false, -1, followUp);
                        break;
                    case 7:
                        tryShoot(followUp);
                        break;
                    case 8:
                        tryPassToBest(0, 512, 0, followUp);
                        break;
                    case 9:
                        tryLobPass(1100, 349 + ((powerCharge * 232) >> 8), followUp);
                        break;
                    case 10:
                        // Kick 10 only tries a flank shot from beyond x 4480 toward the opposing
                        // goal. Otherwise, or when that shot fails, a pass is tried.
                        if (side == 0 && posX < 4480 || side == 1 && posX > -4480 || !tryFlankShot(true, 0, followUp)) {
                            tryPassToBest(1100, 512, 0, followUp);
                        }
                        break;
                    default:
                        requestPhase(followUp, true);
                        break;
                }
                break;
            }
            case 15: {
                if (phaseTimer != 0) {
                    phaseTimer--;
                    break;
                }
                // After the 27-tick wait the corner or free kick is queued only while nobody is
                // inside the keep distance.
                if (tooCloseMask == 0) {
                    queueKick(14, 4);
                }
                break;
            }
            case 16: {
                if (GameCanvas.lastKicker != null) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (GameCanvas.kickingSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                }
                break;
            }
            case 17: {
                if (phaseTimer != 0) {
                    phaseTimer--;
                    break;
                }
                if (pastLineMask == 0 && tooCloseMask == 0 && outsideMask == 0) {
                    if (side == 0) {
                        tryKickAlong(63, 154, 0, 19);
                        break;
                    }
                    tryKickAlong(-63, -154, 0, 19);
                }
                break;
            }
            case 18: {
                // Reaching the ball (state bit 4) ends the restart. The sprite becomes the carrier
                // and match state 1 is requested.
                if ((state & 4) != 0) {
                    requestPhase(8, true);
                    GameCanvas.requestMatchState(1);
                } else if (phaseTimer == 0 && GameCanvas.lastKicker != null) {
                    phaseTimer = 1;
                    activeForces = 1;
                    desiredSpeed = 136;
                }
                setMoveTarget(GameCanvas.ballX, GameCanvas.ballY, true, false);
                break;
            }
            case 19: {
                if (GameCanvas.matchState == 1) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    requestPhase(12, true);
                }
                break;
            }
            case 20: {
                if (phaseTimer != 0) {
                    phaseTimer--;
                    if (phaseTimer < 11 && tooCloseMask == 0 && tryThrowIn(null, true, 23)) {
                        break;
                    }
                    setFollowTarget(findTarget(528, 279, false, false));
                    break;
                }
                if (tooCloseMask == 0) {
                    tryThrowIn(null, false, 23);
                }
                break;
            }
            case 21: {
                if (GameCanvas.matchState == 1) {
                    requestPhase(11, true);
                    break;
                }
                if (GameCanvas.rootBody == null) {
                    setMoveTarget(0, 0, false, false);
                    break;
                }
                int targetX = posX;
                int targetY = posY;
                boolean moved = false;
                // This is true when this sprite and the root body are on the same x side of the
                // ball. The sprite then moves to 768 beyond the ball on the other side.
                if ((GameCanvas.rootBody.posX > GameCanvas.ballX) ^ (posX < GameCanvas.ballX)) {
                    if (posX < GameCanvas.ballX) {
                        moved = true;
                        targetX = GameCanvas.ballX + 768;
                    } else if (posX > GameCanvas.ballX) {
                        moved = true;
                        targetX = GameCanvas.ballX - 768;
                    }
                }
                if (GameCanvas.ballY > 0) {
                    // On the ball's positive-y side a band 2560 below the ball is kept clear. A
                    // sprite on the root body's side of it moves to 3840 or 1280 below the ball,
                    // and the negative side mirrors this.
                    if ((GameCanvas.rootBody.posY > GameCanvas.ballY - 2560) ^ (posY < GameCanvas.ballY - 2560)) {
                        if (posY > GameCanvas.ballY - 2560) {
                            moved = true;
                            targetY = GameCanvas.ballY - 3840;
                        } else if (posY < GameCanvas.ballY - 2560) {
                            moved = true;
                            targetY = GameCanvas.ballY - 1280;
                        }
                    }
                } else if ((GameCanvas.rootBody.posY > GameCanvas.ballY + 2560) ^ (posY < GameCanvas.ballY + 2560)) {
                    if (posY < GameCanvas.ballY + 2560) {
                        moved = true;
                        targetY = GameCanvas.ballY + 3840;
                    } else if (posY > GameCanvas.ballY + 2560) {
                        moved = true;
                        targetY = GameCanvas.ballY + 1280;
                    }
                }
                if (moved) {
                    setMoveTarget(targetX, targetY, true, true);
                }
                if (side == 0) {
                    if (phaseTimer != 0) {
                        phaseTimer--;
                        break;
                    }
                    // After 5 ticks, an action key press in bits 0x40 or 0x80 hands control from
                    // the root player to this sprite. The old one takes phase 21 and this one
                    // phase 6.
                    if ((GameCanvas.pressedKeys & 0xc0) != 0) {
                        GameCanvas.controlledPlayer.requestPhase(21, false);
                        GameCanvas.controlledPlayer = this;
                        requestPhase(6, true);
                    }
                }
                break;
            }
            case 22: {
                if (GameCanvas.ballVelocityY != 0) {
                    requestPhase(11, true);
                    break;
                }
                if (GameCanvas.lastToucher != null) {
                    // The first aim is from the carrier to this sprite. If that line is clear, the
                    // sprite stands still.
                    GameCanvas.lastToucher.aimAt(posX, posY, 0, 528, 279, false);
                    if (GameCanvas.lastToucher.hasClearLine(0)) {
                        desiredSpeed = 0;
                        setMoveTarget(0, 0, false, false);
                        break;
                    }
                    // cellIndexAt gives the carrier's cell, and the support offsets are added to
                    // it in cell units.
                    int carrierCell = GameCanvas.cellIndexAt(GameCanvas.lastToucher.posX, GameCanvas.lastToucher.posY);
                    int rowDir;
                    if (GameCanvas.ballY > 0) {
                        rowDir = 1;
                    } else {
                        rowDir = -1;
                    }
                    int columnDir;
                    if (side == 0) {
                        columnDir = 1;
                    } else {
                        columnDir = -1;
                    }
                    for (int offset = 0; offset < GameCanvas.supportCellOffsets.length; offset += 2) {
                        // supportCellOffsets holds (column, row) pairs. The row is shifted by 5 to
                        // count in cells, and both axes are mirrored by side and by the ball's
                        // half. The first on-field cell with a clear line wins.
                        GameCanvas.setCursorFromIndex(carrierCell + columnDir * GameCanvas.supportCellOffsets[offset] + ((rowDir * GameCanvas.supportCellOffsets[offset + 1]) << 5));
                        if (abs(GameCanvas.cellCenterX) < 13440) {
                            GameCanvas.lastToucher.aimAt(GameCanvas.cellCenterX, GameCanvas.cellCenterY, 0, 528, 279, false);
                            if (GameCanvas.lastToucher.hasClearLine(0)) {
                                desiredSpeed = 136;
                                setMoveTarget(GameCanvas.cellCenterX, GameCanvas.cellCenterY, true, true);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 23: {
                // Non-anchored sprites wait out match periods 4 and 5. Any sprite waits while
                // nobody has touched the ball, and non-anchored non-interceptors wait during match
                // state 3.
                if ((flags & 1) == 0 && (GameCanvas.matchPeriod == 4 || GameCanvas.matchPeriod == 5)
                        || (GameCanvas.lastToucher == null || GameCanvas.matchState == 3 && (flags & 1) == 0 && GameCanvas.interceptors[side] != this)) {
                    break;
                }
                // In match states 6 and 11, current or previous, the 11-tick countdown from entry
                // must run out before the hand-off.
                if (phaseTimer != 0 && (GameCanvas.previousState == 6 || GameCanvas.matchState == 6 || GameCanvas.previousState == 11 || GameCanvas.matchState == 11)) {
                    phaseTimer--;
                    break;
                }
                if ((flags & 1) != 0) {
                    requestPhase(25, true);
                    break;
                }
                if (GameCanvas.kickingSide == side) {
                    requestPhase(11, true);
                    break;
                }
                requestPhase(12, true);
                break;
            }
            case 24: {
                boolean leave;
                if (GameCanvas.matchState == 11) {
                    leave = GameCanvas.lastKicker != null;
                } else if (GameCanvas.matchState == 3) {
                    // During match state 3 the sprite leaves when the ball is within 10624 of the
                    // centre in x, or when it is the side's interceptor.
                    leave = GameCanvas.ballX > -10624 && GameCanvas.ballX < 10624 || GameCanvas.interceptors[side] == this;
                } else {
                    leave = true;
                }
                if (leave) {
                    requestPhase(11, false);
                    break;
                }
                // On an even index the next (x, y) offset from wanderOffsets becomes the goal and
                // the index turns odd. On an odd index the sprite waits until within 256 of the goal
                // plus a random pause, then advances to the next even index. This needs
                // wanderOffsets.length to be even.
                if ((wanderStep & 1) == 0) {
                    setMoveTarget(posX + wanderOffsets[wanderStep], posY + wanderOffsets[wanderStep + 1], true, true);
                    wanderStep++;
                    break;
                }
                if (distanceToGoal < 256) {
                    if (phaseTimer != 0) {
                        phaseTimer--;
                        break;
                    }
                    phaseTimer = jrand(11);
                    // The modulo wraps the index after the last pair, so the wander cycles through
                    // the four offsets.
                    wanderStep = (wanderStep + 1) % wanderOffsets.length;
                }
                break;
            }
            case 25: {
                if (GameCanvas.matchState != 2 && GameCanvas.matchState != 10) {
                    // The reaction delay is (15 - skills[5]) >> 2 ticks. skills[5] = 0 gives 3
                    // ticks, and 15 gives 0.
                    if (GameCanvas.frameCount >= lastKickFrame + ((1 * (15 - skills[5])) >> 2)) {
                        if (isBlocked()) {
                            requestPhase(26, true);
                            break;
                        }
                        if (decideAction()) {
                            break;
                        }
                    }
                    int targetX;
                    int targetY;
                    // The reference is own interceptor when the opponent has none or own
                    // interceptInfo entry 3 is smaller. A tie at 15 goes to the smaller entry 4.
                    // Otherwise the opposing interceptor is used, or the ball when neither side
                    // has one.
                    if (GameCanvas.interceptors[side] != null && (GameCanvas.interceptors[1 - side] == null
                            || GameCanvas.interceptInfo[side][3] < GameCanvas.interceptInfo[1 - side][3]
                            || GameCanvas.interceptInfo[side][3] == 15 && GameCanvas.interceptInfo[side][4] < GameCanvas.interceptInfo[1 - side][4])) {
                        targetX = GameCanvas.interceptors[side].posX;
                        targetY = GameCanvas.interceptors[side].posY;
                    } else if (GameCanvas.interceptors[1 - side] != null) {
                        targetX = GameCanvas.interceptors[1 - side].posX;
                        targetY = GameCanvas.interceptors[1 - side].posY;
                    } else {
                        targetX = GameCanvas.ballX;
                        targetY = GameCanvas.ballY;
                    }
                    // A ball past either goal line mirrors the reference around that line, so it
                    // is measured as if still in play.
                    if (GameCanvas.ballX > 13440) {
                        targetX = 26880 - targetX;
                        targetY = -targetY;
                    } else if (GameCanvas.ballX < -13440) {
                        targetX -= 26880;
                        targetY = -targetY;
                    }
                    // targetX becomes the offset from this side's goal centre. Side 0 defends x
                    // -13440, so adding 13440 measures from there.
                    if (side == 0) {
                        targetX += 13440;
                    } else {
                        targetX -= 13440;
                    }
                    setGoal(posX + targetX, posY + targetY);
                    int ownGoalX;
                    if (side == 0) {
                        ownGoalX = -13440;
                    } else {
                        ownGoalX = 13440;
                    }
                    // A keeper moving toward its own goal (velX with the sign of ownGoalX) is held
                    // to 136.
                    if (velX * ownGoalX > 0) {
                        desiredSpeed = 136;
                    } else {
                        desiredSpeed = GameCanvas.sideSettings[side][14];
                    }
                    // With the reference at the goal centre, the keeper steps toward the ball.
                    if (abs(targetX) < 256 && abs(targetY) < 256) {
                        setMoveTarget(toBallX, toBallY, false, false);
                        break;
                    }
                    // The offset is shrunk by 16 and weighted 4 in x and 3 in y. 786432 / length
                    // then puts the goal on an ellipse with semi-axes 768 (x) and 1024 (y) around
                    // goal centre. Example: offset (3200, 0) gives shortX 200, scale 983, and
                    // goalX 983*200 >> 8 = 767.
                    int shortX = targetX >> 4;
                    int shortY = targetY >> 4;
                    int ellipseX = (shortX << 10) >> 8;
                    int ellipseY = (shortY * 768) >> 8;
                    int scale = 786432 / sqrtInt(ellipseX * ellipseX + ellipseY * ellipseY);
                    int goalX = (scale * shortX) >> 8;
                    if (side == 0) {
                        goalX -= 13440;
                    } else {
                        goalX += 13440;
                    }
                    int goalY = (scale * shortY) >> 8;
                    // A point more than 256 past the goal line is pulled back to the line itself.
                    if (goalX > 13696) {
                        goalX = 13440;
                    } else if (goalX < -13696) {
                        goalX = -13440;
                    }
                    setMoveTarget(goalX, goalY, true, true);
                    break;
                }
                desiredSpeed = 0;
                break;
            }
            case 26: {
                if (GameCanvas.matchState != 2 && GameCanvas.matchState != 10) {
                    if (!isBlocked()) {
                        requestPhase(25, true);
                        break;
                    }
                    if (!decideAction()) {
                        if ((state & 4) != 0) {
                            // With the ball at its feet the keeper waits 3 ticks, then turns
                            // toward the pass target findTarget picks.
                            if (phaseTimer < 2) {
                                phaseTimer++;
                                break;
                            }
                            phaseTimer = 0;
                            setFollowTarget(findTarget(1100, 512, false, false));
                            break;
                        }
                        int targetX;
                        int targetY;
                        if (GameCanvas.interceptors[side] == this) {
                            targetX = GameCanvas.interceptInfo[side][0];
                            targetY = GameCanvas.interceptInfo[side][1];
                            // A keeper already facing within the cos36 cone of its target
                            // uses sideSettings[side][15], and otherwise [14].
                            if ((targetX - posX) * cosine(heading) + (targetY - posY) * sine(heading) > maxAbs(targetX - posX, targetY - posY) * cos36) {
                                // sideSettings[side][15] is the speed for a keeper already facing
                                // its target, and [14] the speed otherwise.
                                desiredSpeed = GameCanvas.sideSettings[side][15];
                            } else {
                                desiredSpeed = GameCanvas.sideSettings[side][14];
                            }
                        } else {
                            // Without its own interception, the keeper heads for the opposing
                            // side's intercept point at speed [15].
                            targetX = GameCanvas.interceptInfo[1 - side][0];
                            targetY = GameCanvas.interceptInfo[1 - side][1];
                            desiredSpeed = GameCanvas.sideSettings[side][15];
                        }
                        // This is an absolute point without braking, so the pull stops within one
                        // tick's travel of it.
                        setMoveTarget(targetX, targetY, true, false);
                    }
                    break;
                }
                desiredSpeed = 0;
                break;
            }
            case 27: {
                if (phaseTimer != 0) {
                    phaseTimer--;
                    break;
                }
                if (pastLineMask == 0) {
                    // Once the 27 ticks are over, kick 2 is queued only when no sprite is past the
                    // limit line.
                    queueKick(14, 2);
                }
                break;
            }
            case 28: {
                phaseTimer++;
                int facing = cosine(heading);
                // The sprite waits until at least 34 ticks have passed, the game state is 5, and
                // it faces the opposing goal within cosine(32).
                if (side == 0 && facing <= cosine(32) || side == 1 && facing >= -cosine(32) || (phaseTimer <= 33 || GameCanvas.matchState != 5)) {
                    break;
                }
                // The keeper lets go of the ball before kicking. One time in four, jrand(4) == 0,
                // it tries a strict pass, and otherwise or on failure it kicks long.
                GameCanvas.ballOwner = null;
                if (jrand(4) == 0 && tryPassToBest(GameCanvas.ballZ, 279, 2, 25)) {
                    break;
                }
                tryAimAtTarget(25);
                break;
            }
            case 30:
                // updateAction steps the running action. The force integration below is skipped
                // for phase 30.
                updateAction();
                break;
            case 31: {
                if (0 == GameCanvas.messageTimer) {
                    updateInputState(512);
                    if (inputMode == 512) {
                        // penaltyTaken makes the keeping phase walk back to its goal line once the
                        // shot is queued.
                        penaltyTaken = true;
                        queueKick(14, 5);
                    }
                }
                break;
            }
            case 32: {
                if (0 == GameCanvas.messageTimer && GameCanvas.panStep == 3) {
                    int toGoalX;
                    if (side == 0) {
                        // toGoalX is the ball's offset from the opposing goal centre.
                        toGoalX = GameCanvas.ballX - 13440;
                    } else {
                        toGoalX = GameCanvas.ballX + 13440;
                    }
                    int newHeading = aimHeading;
                    // From the flanks the horizontal keys turn the aim, and from in front of goal
                    // the vertical keys do. Each step is 8, and the direction is mirrored by half
                    // and side.
                    if (GameCanvas.ballY > 0 && abs(toGoalX) < GameCanvas.ballY) {
                        if ((GameCanvas.keysDown & minusXKeyMask) != 0) {
                            newHeading += 8;
                        } else if ((GameCanvas.keysDown & plusXKeyMask) != 0) {
                            newHeading -= 8;
                        }
                    } else if (GameCanvas.ballY < 0 && abs(toGoalX) < -GameCanvas.ballY) {
                        if ((GameCanvas.keysDown & minusXKeyMask) != 0) {
                            newHeading -= 8;
                        } else if ((GameCanvas.keysDown & plusXKeyMask) != 0) {
                            newHeading += 8;
                        }
                    } else if (side == 0) {
                        if ((GameCanvas.keysDown & 0x20) != 0) {
                            newHeading += 8;
                        } else if ((GameCanvas.keysDown & 0x10) != 0) {
                            newHeading -= 8;
                        }
                    } else if ((GameCanvas.keysDown & 0x20) != 0) {
                        newHeading -= 8;
                    } else if ((GameCanvas.keysDown & 0x10) != 0) {
                        newHeading += 8;
                    }
                    int aimCos = cosine(newHeading);
                    int aimSin = sine(newHeading);
                    // A new aim is accepted only if it still points from the ball toward the goal
                    // within the cosine(32) cone. Otherwise aimHeading keeps its old value.
                    if (toGoalX * aimCos + GameCanvas.ballY * aimSin < -cosine(32) * maxAbs(toGoalX, GameCanvas.ballY)) {
                        // Shifting by 10 and then by 8 places the sprite 4 * cosine / sine behind
                        // the ball along the aim.
                        setMoveTarget(GameCanvas.ballX - ((aimCos << 10) >> 8), GameCanvas.ballY - ((aimSin << 10) >> 8), true, true);
                        aimHeading = newHeading;
                    }
                    // 580 allows modes 4, 64 and 512: a tap queues kick 8, a charged lob queues
                    // kick 9 and a released shot queues kick 7.
                    updateInputState(580);
                    if (inputMode == 4) {
                        queueKick(14, 8);
                        break;
                    }
                    if (inputMode == 64) {
                        queueKick(14, 9);
                        break;
                    }
                    if (inputMode == 512) {
                        queueKick(14, 7);
                    }
                }
                break;
            }
            case 33: {
                if (penaltyTaken) {
                    // After the shot, disabledForces -2 lets only the goal pull act, and the
                    // keeper braces at x ∓13184, 256 in front of its goal line.
                    disabledForces = -2;
                    if (side == 0) {
                        setMoveTarget(-13184, 0, true, true);
                    } else {
                        setMoveTarget(13184, 0, true, true);
                    }
                }
                // Before anyone touches the ball the player picks the dive with key 0x10 (choice
                // 1) or 0x20 (choice 2). The choice is locked once the ball is struck.
                if (GameCanvas.lastToucher == null) {
                    if ((GameCanvas.pressedKeys & 0x10) != 0) {
                        diveChoice = 1;
                        break;
                    }
                    if ((GameCanvas.pressedKeys & 0x20) != 0) {
                        diveChoice = 2;
                    }
                    break;
                }
                // With no dive chosen, the keeper tries trySave each tick of its 22-tick window
                // and then returns to phase 25.
                if (diveChoice == 0) {
                    if (phaseTimer != 0) {
                        phaseTimer--;
                        trySave();
                        break;
                    }
                    requestPhase(25, true);
                    break;
                }
                if ((diveChoice == 1) ^ (side == 0)) {
                    // Headings wrap at 256, so ±64 is a quarter turn. diveChoice and side together
                    // choose which side the aim points to.
                    diveHeading = (heading - 64) & 0xff;
                } else {
                    diveHeading = (heading + 64) & 0xff;
                }
                diveScale = 256;
                if (diveChoice == 1) {
                    // Action 6 plays animation 1 and action 7 animation 2. Both choose their
                    // follow-up phase themselves when they finish.
                    startAction(30, 6, 30);
                    break;
                }
                startAction(30, 7, 30);
                break;
            }
            case 35: {
                if (phaseTimer != 0) {
                    phaseTimer--;
                    break;
                }
                // The computer taker strikes after 27 ticks without waiting for input.
                penaltyTaken = true;
                queueKick(14, 6);
                break;
            }
            case 36: {
                if (phaseTimer != 0) {
                    phaseTimer--;
                    break;
                }
                // Kick 10 tries a flank shot from the attacking half and otherwise a pass.
                queueKick(14, 10);
                break;
            }
            case 37: {
                if (penaltyTaken) {
                    disabledForces = -2;
                    if (side == 0) {
                        setMoveTarget(-13184, 0, true, true);
                    } else {
                        setMoveTarget(13184, 0, true, true);
                    }
                }
                if (GameCanvas.lastToucher != null) {
                    // The computer keeper has already drawn diveChoice on entry and acts as soon
                    // as the ball is touched.
                    if (diveChoice == 0) {
                        if (phaseTimer != 0) {
                            phaseTimer--;
                            trySave();
                            break;
                        }
                        requestPhase(25, true);
                        break;
                    }
                    if ((diveChoice == 1) ^ (side == 0)) {
                        diveHeading = (heading - 64) & 0xff;
                    } else {
                        diveHeading = (heading + 64) & 0xff;
                    }
                    diveScale = 256;
                    if (diveChoice == 1) {
                        startAction(30, 6, 30);
                        break;
                    }
                    startAction(30, 7, 30);
                }
                break;
            }
            default:
                break;
        }
        // Behaviour 30 moves the sprite through updateAction, so the shared force integration
        // below is skipped while in it and also on the tick it has just been requested.
        if (currentPhase != 30 && requestedPhase != 30) {
            // Braking is read from the state bit 4 that measureBall set this tick: with the ball
            // at the feet, velocity decays instead of accelerating.
            boolean braking = (state & 4) != 0;
            int oldVelX = velX;
            int oldVelY = velY;
            // Velocity is rebuilt from zero each tick as the sum of the enabled forces. The old
            // velocity only limits how fast it may change.
            velX = 0;
            velY = 0;
            // disabledForces masks out force bits. -1 disables every force, and -2 keeps only bit
            // 0, the pull toward the goal. 8, 16 and 64 drop the drift, line-push and boundary
            // forces, and 96 drops both the keep-distance and boundary forces. With
            // disabledForces 0, activeForces and the side's sideForces decide alone.
            int forces = (activeForces | sideForces[side]) & ~disabledForces;
            if ((forces & 1) != 0 && desiredSpeed != 0) {
                int dx;
                int dy;
                // With a waypoint, moveTargetX/moveTargetY is an absolute point and the offset is
                // measured from the current position. Without one, it is already a direction
                // vector.
                if (hasWaypoint) {
                    dx = moveTargetX - posX;
                    dy = moveTargetY - posY;
                } else {
                    dx = moveTargetX;
                    dy = moveTargetY;
                }
                // distanceToGoal is refreshed every integration tick. Case 24 reads it to know
                // when a waypoint has been reached.
                distanceToGoal = maxAbs(dx, dy);
                int scale;
                if (!hasWaypoint) {
                    if (distanceToGoal != 0) {
                        // Example: desiredSpeed 136 toward a direction of length 1000 gives scale
                        // 34, so the pull is about 136 units along it.
                        scale = (desiredSpeed << 8) / distanceToGoal;
                        velX += (scale * dx) >> 8;
                        velY += (scale * dy) >> 8;
                    }
                } else if (!brakeOnArrival) {
                    // Without brakeOnArrival a sprite gets no pull once it is closer than one
                    // tick's travel, so it stops at the waypoint instead of overshooting it.
                    if (distanceToGoal >= desiredSpeed) {
                        scale = (desiredSpeed << 8) / distanceToGoal;
                        velX += (scale * dx) >> 8;
                        velY += (scale * dy) >> 8;
                    }
                } else if (distanceToGoal >= 54) {
                    // With brakeOnArrival a sprite brakes on approach, with speed limited to
                    // sqrt(76 * distance). At distance 100 that is sqrt(7600), about 87. At speed
                    // 136 the limit takes over below 18496 / 76, about 243 units. Below 54 units
                    // there is no pull at all.
                    int brakeSquare = distanceToGoal * 76;
                    if (brakeSquare > desiredSpeed * desiredSpeed) {
                        scale = (desiredSpeed << 8) / distanceToGoal;
                    } else {
                        scale = (sqrtInt(brakeSquare) << 8) / distanceToGoal;
                    }
                    velX += (scale * dx) >> 8;
                    velY += (scale * dy) >> 8;
                }
            }
            if ((forces & 2) != 0) {
                // separateEntities sets these every 16 frames to keep nearby sprites apart.
                velX += impulseX;
                velY += impulseY;
            }
            if ((forces & 4) != 0) {
                // The avoid push from separateEntities, between sprites of opposite sides.
                velX += avoidX;
                velY += avoidY;
            }
            if ((forces & 8) != 0) {
                // Drift longer than 34816 is scaled down to that length
                int drift = maxAbs(driftX, driftY);
                if (drift > 34816) {
                    // 8912896 is 34816 * 256, so at any length above 34816 the drift adds about
                    // 136 per tick. At exactly 34816 both branches give 136, and below it drift >>
                    // 8 is used.
                    int scale = 8912896 / drift;
                    velX += (driftX * scale) >> 16;
                    velY += (driftY * scale) >> 16;
                } else {
                    velX += driftX >> 8;
                    velY += driftY >> 8;
                }
            }
            if ((forces & 0x10) != 0) {
                int relX = posX - limitLines[side][0];
                int relY = posY - limitLines[side][1];
                // This is the cross product of the offset from limitLines[side][0..1] with
                // the direction in [2..3]. A positive value means the sprite is on the far side of
                // that line, and it is pushed back along the line's normal by that amount.
                int depth = relX * limitLines[side][3] - relY * limitLines[side][2];
                boolean pushed;
                if (depth > 0) {
                    // Pushing by depth along the line's normal moves the sprite back onto the line
                    // in one tick.
                    velX -= (depth * limitLines[side][3]) >> 8;
                    velY += (depth * limitLines[side][2]) >> 8;
                    pushed = depth > 256;
                } else {
                    pushed = false;
                }
                if (pushed) {
                    // Each sprite owns bit (sideIndex + sideBase) of a shared static mask. The bit
                    // stays set while the sprite is pushed more than 256 past the line. Phases 4,
                    // 15, 17, 20 and 27 wait until the relevant masks are all zero.
                    pastLineMask |= 1 << (sideIndex + sideBase);
                } else {
                    pastLineMask &= ~(1 << (sideIndex + sideBase));
                }
            } else {
                pastLineMask &= ~(1 << (sideIndex + sideBase));
            }
            if ((forces & 0x20) != 0) {
                boolean tooClose;
                // This keeps the sprite at least keepDistance[side] from the point given by
                // aimX/aimY. Example: radius 2000, distance 1500, aim (1500, 0) gives push 500 *
                // 256 / 1500 = 85 and velX -= 498, close to the 500 missing.
                if (distance < keepDistance[side] && distance != 0) {
                    int push = ((keepDistance[side] - distance) << 8) / distance;
                    velX -= (push * toBallX) >> 8;
                    velY -= (push * toBallY) >> 8;
                    // The bit is only flagged when more than 256 inside the radius, so small dips
                    // do not hold up phases that test tooCloseMask.
                    tooClose = distance < keepDistance[side] - 256;
                } else {
                    tooClose = false;
                }
                if (tooClose) {
                    tooCloseMask |= 1 << (sideIndex + sideBase);
                } else {
                    tooCloseMask &= ~(1 << (sideIndex + sideBase));
                }
            } else {
                tooCloseMask &= ~(1 << (sideIndex + sideBase));
            }
            if ((forces & 0x40) != 0) {
                boolean outside = false;
                if (posX < -13440) {
                    // The velocity is clamped so the next step lands on the boundary. Only a
                    // sprite more than 256 past it counts as outside.
                    velX = max(-13440 - posX, velX);
                    outside = posX < -13696;
                } else if (posX > 13440) {
                    velX = min(13440 - posX, velX);
                    outside = posX > 13696;
                }
                if (posY < -8704) {
                    velY = max(-8704 - posY, velY);
                    outside |= posY < -8960;
                } else if (posY > 8704) {
                    velY = min(8704 - posY, velY);
                    outside |= posY > 8960;
                }
                if (outside) {
                    outsideMask |= 1 << (sideIndex + sideBase);
                } else {
                    outsideMask &= ~(1 << (sideIndex + sideBase));
                }
            } else {
                outsideMask &= ~(1 << (sideIndex + sideBase));
            }
            if (!braking) {
                // Limit the change of velocity per tick to 38
                int deltaX = velX - oldVelX;
                int deltaY = velY - oldVelY;
                int delta = maxAbs(deltaX, deltaY);
                if (delta > 38) {
                    // The excess over 38 is removed in proportion. Example: a change of 100 gives
                    // cut (62 << 8) / 100 = 158, taking 61 off and leaving about 38.
                    int cut = ((delta - 38) << 8) / delta;
                    velX -= (deltaX * cut) >> 8;
                    velY -= (deltaY * cut) >> 8;
                }
            } else {
                // Braking takes a quarter off each axis per tick, so the velocity halves in about
                // 2.4 ticks.
                velX -= velX >> 2;
                velY -= velY >> 2;
            }
            currentSpeed = maxAbs(velX, velY);
            if (currentSpeed != 0) {
                // The top speed grows with skills[4]. At 0 it is 227 * 49 >> 6 = 173, and at 15 it
                // is 227. globalSpeed caps it further, so a desiredSpeed of 181 can still come out
                // slower.
                int cap = (227 * (48 + (1 + skills[4]))) >> 6;
                if (cap > currentSpeed) {
                    cap = currentSpeed;
                }
                if (cap > globalSpeed) {
                    cap = globalSpeed;
                }
                // This rescales to the capped length. currentSpeed then holds the speed actually
                // used, and other sprites read it (case 12, case 9).
                int scale = (cap << 8) / currentSpeed;
                velX = (velX * scale) >> 8;
                velY = (velY * scale) >> 8;
                currentSpeed = cap;
            }
            if (currentSpeed == 0) {
                if (currentPhase != 5 && currentPhase != 20) {
                    if (currentPhase == 28) {
                        // A keeper holding the ball in phase 28 plays animation 3. Phase 29 picks
                        // animation 14 or 9 from the period, kicking side and stoppage flags.
                        startAnimation(3, 0);
                        setFrameDelay(0, true);
                    } else if (currentPhase == 29) {
                        if (GameCanvas.matchPeriod > 3 && side == GameCanvas.kickingSide && (GameCanvas.stoppageFlags & 0xc) != 0
                                || GameCanvas.matchPeriod != 4 && side != GameCanvas.kickingSide) {
                            startAnimation(14, 1);
                        } else {
                            startAnimation(9, 0);
                        }
                    } else {
                        startAnimation(9, 1);
                        setFrameDelay(0, false);
                    }
                } else {
                    // Phases 5 and 20, the throw-ins, stand in animation 13.
                    startAnimation(13, 0);
                    setFrameDelay(0, true);
                }
                // A still sprite still turns toward its steering target, then returns without
                // moving.
                updateSteering();
                return;
            }
            // This is the projection of velocity on the heading. At or above cos36 * speed,
            // the sprite keeps its heading while moving. Otherwise it turns toward its velocity. A
            // heading exactly opposite to motion always takes the steering path.
            int forward = cosine(heading) * velX + sine(heading) * velY;
            int threshold = cos36 * currentSpeed;
            int cue;
            int animation;
            if (forward >= threshold) {
                // Once animation 7 is playing it stays while moving. Otherwise it starts only from
                // speed 42, and slower movement uses animation 9.
                if (animIndex != 7 && currentSpeed >= 42 || animIndex == 7) {
                    cue = 1;
                    animation = 7;
                    updateSteering();
                } else {
                    cue = 0;
                    animation = 9;
                    updateSteering();
                }
            } else {
                cue = 1;
                animation = 7;
                // When velocity and heading differ by more than the cos36 cone, the heading turns
                // toward the velocity by 16 per tick.
                steerToward(velX, velY);
            }
            // The position moves by the final velocity only after steering has run.
            posX += velX;
            posY += velY;
            // The animation is only switched when its index changes, and the cue is applied only if
            // startAnimation accepted it. Otherwise only a changed cue is sent.
            if (animation != animIndex) {
                // startAnimation refuses indices beyond animHeaders. The frame delay is only set
                // when the switch succeeds.
                if (startAnimation(animation, 1)) {
                    setFrameDelay(cue, true);
                }
            } else if (cue != frameDelay) {
                setFrameDelay(cue, false);
            }
        }
    }

   /**
    * Classifies this sprite's situation as one zone bit ORed with one pressure bit. Zones by
    * forward x are 1 (below -6720), 4 (wide beyond 6400), 16 (beyond 8320), 8 (beyond 4480) and 2.
    * Pressure is 0x100, 0x20, 0x40 or 0x80. Example: a side 1 sprite at x -9000 on the centre line
    * has forward 9000, so zone 16.
    */
   private final int threatLevel() {
      int forward;
      if (this.side == 0) {
         // forward is the distance toward the opposing goal: side 1 attacks -x, so its x is
         // negated.
         forward = this.posX;
      } else {
         forward = -this.posX;
      }

      int zone;
      if (forward < -6720) {
         zone = 1;
      } else if (forward > 6400 && (this.posY < -5161 || this.posY > 5161)) {
         zone = 4;
      } else if (forward > 8320) {
         zone = 16;
      } else if (forward > 4480) {
         zone = 8;
      } else {
         zone = 2;
      }

      int otherSide = 1 - this.side;
      Sprite opponent;
      boolean opponentNear;
      // The opposing interceptor counts as near when it is not stunned (phase 13) and its
      // interceptInfo entry 3, minus this side's entry 3, times 181, is at most 768.
      if ((opponent = GameCanvas.interceptors[otherSide]) != null && opponent.currentPhase != 13 && (GameCanvas.interceptInfo[otherSide][3] - GameCanvas.interceptInfo[this.side][3]) * 181 <= 768) {
         opponentNear = true;
      } else {
         opponentNear = false;
      }

      // Deep in its own half with an opponent near or the ball at 437 or higher, the 0x100 bit
      // marks danger. Otherwise no opponent gives 0x20, one ahead of the heading 0x40 and one
      // behind 0x80.
      if (zone == 1 && (opponentNear || GameCanvas.ballZ >= 437)) {
         return zone | 1 << 8;
      } else if (!opponentNear) {
         return zone | 1 << 5;
      } else if (cosine(this.heading) * (opponent.posX - this.posX) + sine(this.heading) * (opponent.posY - this.posY) > 0) {
         return zone | 1 << 6;
      } else {
         return zone | 1 << 7;
      }
   }

   /**
    * Decides whether phase 25 hands the keeper to phase 26, and whether 26 stays there. A true
    * result marks the keeper's own interception or a threatening opposing one.
    */
   private final boolean isBlocked() {
      int offsetX;
      // Side 0 with keys 0x40 or 0x80 held, while its interceptInfo entry 5 is 0, counts as
      // blocked at once.
      if ((GameCanvas.keysDown & 192) != 0 && this.side == 0 && GameCanvas.interceptInfo[this.side][5] == 0) {
         return true;
      } else if (GameCanvas.interceptors[this.side] == this) {
         if (this.side == 0) {
            // The offset is the interceptor's position relative to this side's goal centre.
            offsetX = GameCanvas.interceptors[this.side].posX + 13440;
         } else {
            offsetX = GameCanvas.interceptors[this.side].posX - 13440;
         }

         int offsetY = GameCanvas.interceptors[this.side].posY;
         int range = maxAbs(offsetX, offsetY);
         // Comparing offsetX·256 with range·sine(32) compares the sine of the angle off that
         // point with a fixed value; heading sines carry 8 fraction bits.
         if (GameCanvas.interceptors[1 - this.side] != null && GameCanvas.interceptInfo[this.side][3] >= GameCanvas.interceptInfo[1 - this.side][3] && (GameCanvas.interceptInfo[this.side][3] != 15 || GameCanvas.interceptInfo[this.side][4] >= GameCanvas.interceptInfo[1 - this.side][4]) && ((offsetX << 8 >= -range * cosine(32) || this.side != 1) && (offsetX << 8 <= range * cosine(32) || this.side != 0) || offsetX * cosine(GameCanvas.interceptors[1 - this.side].heading) + offsetY * sine(GameCanvas.interceptors[1 - this.side].heading) >= 0)) {
            return false;
         } else {
            return true;
         }
      } else if (GameCanvas.interceptors[1 - this.side] != null) {
         if (this.side == 0) {
            // For side 0 the offset is negated, so both sides measure toward their own goal with
            // the same sign rules.
            offsetX = -(GameCanvas.interceptors[1 - this.side].posX + 13440);
         } else {
            offsetX = GameCanvas.interceptors[1 - this.side].posX - 13440;
         }

         int range = maxAbs(offsetX, GameCanvas.interceptors[1 - this.side].posY);
         // This needs both interceptors and the ball in the last 7808 or so before own goal. The
         // opponent must be near the ball and inside the angle band. The ball must lie within 256
         // of the opposing offside line, and the opponent must be closer to this keeper than its
         // own interceptor.
         if (GameCanvas.interceptors[this.side] != this && GameCanvas.interceptors[this.side] != null && (this.side == 0 && GameCanvas.ballX < -7808 || this.side == 1 && GameCanvas.ballX > 7808) && (GameCanvas.interceptors[1 - this.side].state & 2) != 0 && (offsetX << 8 < -range * cosine(32) && this.side == 1 || offsetX << 8 > range * cosine(32) && this.side == 0) && GameCanvas.ballX < GameCanvas.offsideLines[1 - this.side] + 256 && GameCanvas.ballX > GameCanvas.offsideLines[1 - this.side] - 256 && maxAbs(GameCanvas.interceptors[1 - this.side].posX - this.posX, GameCanvas.interceptors[1 - this.side].posY - this.posY) < maxAbs(GameCanvas.interceptors[this.side].posX - this.posX, GameCanvas.interceptors[this.side].posY - this.posY)) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Recomputes how this sprite relates to the ball and resets the state bits. It must be called
    * after every position change, the teleports included, because later logic reads toBallX,
    * toBallY, distance, leadX, leadY and state.
    */
   private final void measureBall() {
      this.toBallX = GameCanvas.ballX - this.posX;
      this.toBallY = GameCanvas.ballY - this.posY;
      this.distance = maxAbs(this.toBallX, this.toBallY);
      this.state = 0;
      this.leadX = this.posX;
      this.leadY = this.posY;
      if (this.desiredSpeed != 0) {
         int dx;
         int dy;
         // With a waypoint, moveTargetX and moveTargetY are an absolute point; otherwise they are
         // already a direction.
         if (this.hasWaypoint) {
            dx = this.moveTargetX - this.posX;
            dy = this.moveTargetY - this.posY;
         } else {
            dx = this.moveTargetX;
            dy = this.moveTargetY;
         }

         this.distanceToGoal = maxAbs(dx, dy);
         if (this.distanceToGoal != 0) {
            // predicted position a few frames ahead along the goal direction
            int scale = (this.desiredSpeed * 6 << 8) / this.distanceToGoal;
            this.leadX += dx * scale >> 8;
            this.leadY += dy * scale >> 8;
         }
      }

      int facing = this.toBallX * cosine(this.heading) + this.toBallY * sine(this.heading);
      // Bit 1 means the ball is in the front half-plane, or within 240 whatever the facing.
      // Example: a ball 200 directly behind still sets it.
      if (facing >= 0 || this.distance <= 240) {
         this.state |= 1;
      }

      // Bit 2 means within 960 when in front, or within 480 when behind.
      if (this.distance <= 960 && (facing >= 0 || this.distance <= 480)) {
         this.state |= 2;
         // Bit 4 needs a ball no higher than 218 and within 240 (120 when behind), and no other
         // owner.
         if (GameCanvas.ballZ <= 218 && this.distance <= 240 && (facing >= 0 || this.distance <= 120)) {
            if (GameCanvas.ballOwner == null || GameCanvas.ballOwner == this) {
               this.state |= 4;
               return;
            }
         }
      }

   }

   /**
    * Half-widths of the marking zone: 3840 for flag bits 2, 4, 8 or 16, 1280 for bit 32, and 0
    * otherwise. getMarkRangeY gives 4352 for each of those flags.
    */
   public final int getMarkRangeX() {
      if ((this.flags & 6) != 0) {
         return 3840;
      } else if ((this.flags & 24) != 0) {
         return 3840;
      } else {
         return (this.flags & 32) != 0 ? 1280 : 0;
      }
   }

   public final int getMarkRangeY() {
      if ((this.flags & 6) != 0) {
         return 4352;
      } else if ((this.flags & 24) != 0) {
         return 4352;
      } else {
         return (this.flags & 32) != 0 ? 4352 : 0;
      }
   }

   /**
    * Only the controlled sprite sets its own speed from input.
    */
   private final void chooseSpeed() {
      if (GameCanvas.controlledPlayer != this) {
         return;
      }

      // With no direction key the player stops, as long as input is idle, the ball is not near or
      // it is at the feet.
      if ((GameCanvas.recentDirection & 60) == 0 && (inputMode == 1 || (this.state & 2) == 0 || (this.state & 4) != 0)) {
         this.desiredSpeed = 0;
      } else if ((GameCanvas.doubleTapKeys & 60) != 0) {
         // A double tap sprints and restarts sprintTicks.
         sprintTicks = 0;
         this.desiredSpeed = 181;
      } else if (this.desiredSpeed >= 181 && sprintTicks < 11) {
         ++sprintTicks;
         this.desiredSpeed = 181;
      } else {
         this.desiredSpeed = 136;
      }

   }

   /**
    * Turns the direction keys of the controlled player into a relative move direction of ±256 per
    * axis. Diagonals come out as (±256, ±256), and no key leaves the target unchanged.
    */
   private final void steer() {
      int turn;
      if (GameCanvas.controlledPlayer == this && inputMode == 1 && (GameCanvas.recentDirection & 60) != 0) {
         if ((GameCanvas.recentDirection & minusXKeyMask) != 0) {
            turn = -256;
         } else if ((GameCanvas.recentDirection & plusXKeyMask) != 0) {
            turn = 256;
         } else {
            turn = 0;
         }

         if ((GameCanvas.recentDirection & 32) != 0) {
            this.setMoveTarget(turn, -256, false, false);
         } else if ((GameCanvas.recentDirection & 16) != 0) {
            this.setMoveTarget(turn, 256, false, false);
         } else if (turn != 0) {
            this.setMoveTarget(turn, 0, false, false);
         }

      }
   }

   /**
    * inputMode is one static state machine shared by all sprites, and each of its values is a
    * single bit. Every transition stamps lastInputFrame, so resetInputIfStale does not fire while
    * the input keeps changing.
    */
   private final void updateInputState(int allowedModes) {
      if (GameCanvas.controlledPlayer == this || this.currentPhase == 5) {
         // Key bit 1 starts a tap (mode 2). Pressed again during a shot or lob charge (modes 256,
         // 512, 32, 64), it cancels back to mode 1. Either way the charge and press count start
         // again.
         if ((GameCanvas.pressedKeys & 1) != 0) {
            if (inputMode != 256 && inputMode != 512 && inputMode != 32 && inputMode != 64) {
               inputMode = 2;
            } else {
               inputMode = 1;
            }

            powerCharge = 0;
            GameCanvas.redrawPowerBar = true;
            pressCount = 0;
            lastInputFrame = GameCanvas.frameCount;
         } else if ((GameCanvas.pressedKeys & 2) != 0 && (allowedModes & 512) != 0) {
            inputMode = 256;
            powerCharge = 0;
            GameCanvas.redrawPowerBar = true;
            pressCount = 0;
            lastInputFrame = GameCanvas.frameCount;
         } else if ((GameCanvas.pressedKeys & 192) != 0 && (allowedModes & 16) != 0) {
            inputMode = 16;
            powerCharge = 0;
            GameCanvas.redrawPowerBar = true;
            pressCount = 0;
            lastInputFrame = GameCanvas.frameCount;
         } else {
            if (inputMode == 2) {
               // Releasing key 1 while tapping becomes a pass (mode 4), if allowed.
               if ((GameCanvas.releasedKeys & 1) != 0 && (allowedModes & 4) != 0) {
                  inputMode = 4;
                  lastInputFrame = GameCanvas.frameCount;
                  return;
               }

               if ((GameCanvas.keysDown & 1) != 0) {
                  // The first three presses only count. The fourth moves to 128 when a cross
                  // target exists and that mode is allowed, and otherwise to 32.
                  if (pressCount < 3) {
                     ++pressCount;
                  } else if (GameCanvas.crossTargets[this.side] != null && (allowedModes & 128) != 0) {
                     inputMode = 128;
                  } else if ((allowedModes & 64) != 0) {
                     inputMode = 32;
                     powerCharge = 0;
                     GameCanvas.redrawPowerBar = true;
                  }

                  lastInputFrame = GameCanvas.frameCount;
               }
            } else if (inputMode == 32) {
               // Each held tick adds 25, so full charge takes 11 ticks (275 capped to 256).
               // Release or full charge moves to mode 64.
               if ((GameCanvas.releasedKeys & 1) == 0 && powerCharge < 256) {
                  if ((GameCanvas.keysDown & 1) != 0) {
                     if ((powerCharge += 25) > 256) {
                        powerCharge = 256;
                     }

                     GameCanvas.redrawPowerBar = true;
                     lastInputFrame = GameCanvas.frameCount;
                  }
               } else {
                  inputMode = 64;
                  lastInputFrame = GameCanvas.frameCount;
               }
            } else if (inputMode == 256) {
               // The shot charges by 51 per tick, full after 6 ticks, and fires (mode 512) on
               // release of key 2 or at full charge.
               if ((GameCanvas.releasedKeys & 2) != 0 || powerCharge >= 256) {
                  inputMode = 512;
                  lastInputFrame = GameCanvas.frameCount;
               } else if ((GameCanvas.keysDown & 3) != 0) {
                  if ((powerCharge += 51) > 256) {
                     powerCharge = 256;
                  }

                  GameCanvas.redrawPowerBar = true;
                  lastInputFrame = GameCanvas.frameCount;
               }

               if ((GameCanvas.keysDown & 16) != 0) {
                  aimSide = 1;
               } else if ((GameCanvas.keysDown & 32) != 0) {
                  aimSide = -1;
               }
            }

         }
      }
   }

   /**
    * During a charged shot (mode 512) this turns launchX and launchY toward the goal point chosen
    * by aimSide, on the first ticks of kick actions 0 and 2. On skill level 0 with no key and no
    * side chosen, it draws a random side and leaves the aim for the next call.
    */
   private final void steerShot() {
      if (this == GameCanvas.controlledPlayer && inputMode == 512) {
         if ((GameCanvas.keysDown & 16) != 0) {
            aimSide = 1;
         } else if ((GameCanvas.keysDown & 32) != 0) {
            aimSide = -1;
         } else if (GameCanvas.skillLevel == 0 && aimSide == 0) {
            if (jrand(2) != 0) {
               aimSide = 1;
            } else {
               aimSide = -1;
            }
            return;
         }

         int targetX = 13440;
         if (this.side == 1) {
            targetX = -13440;
         }

         int targetY = 0;
         if (aimSide > 0) {
            // With aimSide 0 the target stays on the centre line, and ±1 shifts it by 837.
            targetY = 837;
         } else if (aimSide < 0) {
            targetY = -837;
         }

         // keep both the ground speed and the total speed while turning towards the target
         int speed3D = approxMag3(this.launchX, this.launchY, this.launchZ);
         int speed2D = maxAbs(this.launchX, this.launchY);
         // The new direction is aimed from the current position at the goal, 837 off centre when
         // aimSide is set.
         this.launchX = targetX - this.posX;
         this.launchY = targetY - this.posY;
         int length;
         if ((length = maxAbs(this.launchX, this.launchY)) != 0) {
            int scale = (speed2D << 8) / length;
            this.launchX = this.launchX * scale >> 8;
            this.launchY = this.launchY * scale >> 8;
            // The second rescaling uses the 3D length, so the total launch speed stays what it was
            // before the turn.
            if ((length = approxMag3(this.launchX, this.launchY, this.launchZ)) != 0) {
               scale = (speed3D << 8) / length;
               this.launchX = this.launchX * scale >> 8;
               this.launchY = this.launchY * scale >> 8;
               this.launchZ = this.launchZ * scale >> 8;
            }
         }
      }

   }

   /**
    * The controlled player's charged input turns into a kick according to inputMode. The parameter
    * is the phase to move to after the kick.
    */
   private final boolean tryInputKick(int phase) {
      if (GameCanvas.controlledPlayer != this) {
         return false;
      } else {
         switch(inputMode) {
         case 4:
            if (this.tryPassTo(GameCanvas.humanPassTarget, 0, 512, false, phase)) {
               return true;
            }
            break;
         case 64:
            // The lob goes to apex 950 at speed 349 plus up to 163 from the charge.
            if (this.tryLobPass(950, 349 + (powerCharge * 163 >> 8), phase)) {
               return true;
            }
            break;
         case 128:
            if (this.tryCross(phase)) {
               return true;
            }
            break;
         case 512:
            if (this.tryShoot(phase)) {
               return true;
            }
         }

         // When no charged kick fired, a moving player, or one with idle input, can push the ball
         // ahead while engaged with it at the feet.
         if (this.currentSpeed != 0 || inputMode == 1) {
            boolean shot = false;
            if (this.isEngaged() && (this.state & 4) != 0) {
               int dx;
               int dy;
               if (this.hasWaypoint) {
                  dx = this.moveTargetX - this.posX;
                  dy = this.moveTargetY - this.posY;
               } else {
                  dx = this.moveTargetX;
                  dy = this.moveTargetY;
               }

               int length;
               if ((length = maxAbs(dx, dy)) != 0) {
                  int power;
                  boolean tooWeak = false;
                  // Without those input bits, power comes from currentSpeed and directionTimer, and
                  // a result under 54 rejects the shot. With them, power steps at currentSpeed
                  // thresholds 38, 54 and 158.
                  if ((GameCanvas.keysDown & 60) == 0) {
                     // Example: currentSpeed 136 with directionTimer 2 gives sqrt(46*136*2) =
                     // sqrt(12512) = 111, which is above 54, so the push goes ahead.
                     power = sqrtInt(46 * this.currentSpeed * GameCanvas.directionTimer);
                     tooWeak = power < 54;
                  } else if (this.currentSpeed >= 158) {
                     power = 222;
                  } else if (this.currentSpeed > 54) {
                     power = 162;
                  } else if (this.currentSpeed > 38) {
                     power = 81;
                  } else {
                     power = 0;
                  }

                  if (!tooWeak) {
                     int scale = (power << 8) / length;
                     this.launchX = dx * scale >> 8;
                     this.launchY = dy * scale >> 8;
                     this.launchZ = 0;
                     // alertNeighbours may knock opponents who have the ball at their feet into
                     // action 2 before the ball leaves.
                     this.alertNeighbours(12);
                     GameCanvas.kickBall(this);
                     // The new phase is requested right after the kick.
                     this.requestPhase(phase, true);
                     shot = true;
                  }
               }
            }

            if (shot) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Called from outside, this clears any half-finished input once 16 frames have passed since the
    * last transition.
    */
   public static final void resetInputIfStale() {
      // Resets after 16 frames without a state transition.
      if (lastInputFrame + 16 <= GameCanvas.frameCount) {
         resetInput();
      }

   }

   /**
    * Returns every static input field to idle: mode 1, no charge or presses, no aim side. It also
    * zeroes GameCanvas.targetSwitchDelay and stamps the frame.
    */
   public static final void resetInput() {
      inputMode = 1;
      powerCharge = 0;
      GameCanvas.redrawPowerBar = true;
      pressCount = 0;
      aimSide = 0;
      lastInputFrame = GameCanvas.frameCount;
      GameCanvas.targetSwitchDelay = 0;
   }

   // Result: 0 aimed, 1 angle rejected, 2 unreachable, 3 limited to maxSpeed, 4 no distance.
   public final int aimAt(int targetX, int targetY, int targetHeight, int apexHeight, int maxSpeed, boolean checkAngle) {
      // Leaves its result in the shared static aim fields (kickX, kickY, kickZ, kickSpeed,
      // kickDistance, kickCosine). hasClearLine, isWithinRange, startKick and findTarget read them
      // afterwards, and any other aimAt call in between overwrites them.
      kickX = targetX - this.posX;
      kickY = targetY - this.posY;
      if ((kickDistance = approxMag2(kickX, kickY)) == 0) {
         kickZ = 0;
         kickSpeed = 0;
         return 4;
      } else {
         // The aim is projected onto the heading and divided by its length, so kickCosine is the
         // cosine of the angle off the heading, with 8 fraction bits.
         kickCosine = (kickX * cosine(this.heading) + kickY * sine(this.heading)) / kickDistance;
         int startHeight = GameCanvas.ballZ;
         // A low ball to a low target within 7204 is played along the ground. The speed sqrt(46*d
         // + 34596) starts at 186 and reaches about 511 at d 4946.
         if (kickDistance <= 7204 && startHeight <= 36 && targetHeight <= 36) {
            if (kickDistance > 4946) {
               // Beyond 4946 the planar speed drops by 125 and a lift of 69 is added. Example: d
               // 6000 gives sqrt(310596) = 557, so 432 along the ground.
               int scale = (sqrtInt(46 * kickDistance + 34596) - 125 << 8) / kickDistance;
               kickX = kickX * scale >> 8;
               kickY = kickY * scale >> 8;
               kickZ = 69;
               kickSpeed = approxMag3(kickX, kickY, kickZ);
            } else {
               int scale = ((kickSpeed = sqrtInt(46 * kickDistance + 34596)) << 8) / kickDistance;
               kickX = kickX * scale >> 8;
               kickY = kickY * scale >> 8;
               kickZ = 0;
            }
         } else {
            // A low target within range but a raised ball forces an apex 64 above the ball.
            if (kickDistance <= 7204 && targetHeight <= 36) {
               apexHeight = startHeight + 64;
            } else {
               // An apex no higher than 36 means no lift. That is only possible when both ends are
               // low, and then a straight aim at speed equal to the distance is returned as 3.
               if (apexHeight <= 36) {
                  if (startHeight <= 36 && targetHeight <= 36) {
                     if (checkAngle && !isWithinRange(maxSpeed)) {
                        return 1;
                     } else {
                        kickZ = 0;
                        kickSpeed = kickDistance;
                        return 3;
                     }
                  } else {
                     return 2;
                  }
               }

               // An apex below either end cannot be reached.
               if (apexHeight < startHeight || apexHeight < targetHeight) {
                  return 2;
               }
            }

            // rise and the fall root are time-like terms from the height differences. Their sum,
            // scaled by sqrtLarge, is the flight time the horizontal offset is spread over.
            int rise = sqrtInt(apexHeight - startHeight << 8);
            int flightTime = (rise + sqrtInt(apexHeight - targetHeight << 8)) * sqrtLarge >> 8;
            kickX = (kickX << 8) / flightTime;
            kickY = (kickY << 8) / flightTime;
            kickZ = rise * sqrtSmall >> 8;
            // When the needed speed exceeds maxSpeed, the caller gets 3 and must rescale, or 1
            // when the angle check fails at maxSpeed.
            if ((kickSpeed = approxMag3(kickX, kickY, kickZ)) > maxSpeed) {
               if (checkAngle && !isWithinRange(maxSpeed)) {
                  return 1;
               } else {
                  return 3;
               }
            }
         }

         // Even a reachable aim is rejected when the angle to the heading is too wide for its
         // speed.
         if (checkAngle && !isWithinRange(kickSpeed)) {
            return 1;
         }

         return 0;
      }
   }

   // The result is computed once per frame and cached for the sprite that asked last.
   private final boolean isEngaged() {
      if (engagedFrame != GameCanvas.frameCount) {
         engagedFrame = GameCanvas.frameCount;
      } else if (engagedSprite == this) {
         return engagedResult;
      }

      engagedSprite = this;
      // While a message shows, no sprite counts as engaged with the ball.
      if (GameCanvas.messageTimer == 0) {
         if (GameCanvas.ballOwner != null) {
            engagedResult = GameCanvas.ballOwner == this;
         } else if (this.toBallX * GameCanvas.ballVelocityX + this.toBallY * GameCanvas.ballVelocityY > 0) {
            engagedResult = this.distance <= 646;
         } else {
            engagedResult = this.distance <= 646 + approxMag2(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY) * 15;
         }
      } else {
         engagedResult = false;
      }

      return engagedResult;
   }

   /**
    * Finds the earliest time any of 11 listed sprites can come within 240 units of the aimed path
    * (57600 is 240²). It takes the smaller root of drop·t² − 2·along·t + gap = 0, and with drop 0
    * the root is gap / (2·along). The result is true when that time beats this shot's own travel
    * time, kickDistance / kickSpeed, by at least margin after scaling by 181. It reads the aim left
    * by aimAt, so it must run right after it.
    */
   public final boolean hasClearLine(int margin) {
      int best = 8388607;
      // drop is the aim speed squared minus 181 squared, a sprinting runner's speed, shifted by 8.
      // When it is 0 or less, the shot is no faster than a runner.
      int drop = kickSpeed * kickSpeed - 32761 >> 8;
      int index;
      // Starting at 11 - sideBase walks the 11 sprites of the other side.
      int end = (index = 11 - this.sideBase) + 11;

      // earliest time any of the listed sprites can reach the aimed path
      for(; index != end; ++index) {
         Sprite other;
         int dx = (other = GameCanvas.sprites[index]).posX - this.posX;
         int dy = other.posY - this.posY;
         int along;
         // Only sprites ahead along the aim count, unless the shot is no faster than a runner.
         if ((along = dx * kickX + dy * kickY + 43440 >> 8) >= 0 || drop <= 0) {
            int gap = dx * dx + dy * dy - 57600 >> 8;
            int time;
            if (drop == 0) {
               if (along == 0) {
                  continue;
               }

               // With drop 0 the equation is linear: time = gap / (2·along).
               time = gap / (along << 1);
            } else {
               int discriminant;
               if ((discriminant = along * along - drop * gap) < 0) {
                  continue;
               }

               // The smaller root is the first time the sprite can reach the 240-wide corridor.
               time = (along - sqrtInt(discriminant)) / drop;
            }

            if (time < best) {
               best = time;
            }
         }
      }

      // Example: an opponent 20 ticks away and a shot of 3000 at speed 500 (6 ticks) give 14 * 181
      // = 2534, which is at least 1024, so the line is clear.
      if ((best - kickDistance / kickSpeed) * 181 >= margin) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Needs kickCosine from the aimAt call for the same aim. Below 279 every angle passes, and 279
    * to 349 uses NEAR_COS_LIMIT. From 349 to 512 the limit rises linearly, so speed 430 adds
    * (81·COS_LIMIT_SLOPE) >> 8. Above 512 FAR_COS_LIMIT applies.
    */
   private static boolean isWithinRange(int speed) {
      if (speed < 279) {
         return true;
      } else {
         int limit;
         if (speed > 512) {
            // cos64 is 0, so above speed 512 any aim within a quarter turn of the heading passes.
            limit = cos64;
         } else {
            limit = cos80;
            if (speed > 349) {
               limit += (speed - 349) * slopeRatio >> 8;
            }
         }

         if (kickCosine >= limit) {
            return true;
         } else {
            return false;
         }
      }
   }

   private final boolean startKick(int phase) {
      int kind;
      // Throw-in phases 5 and 20 skip the reach checks and use action 9 without moving the sprite.
      if (this.currentPhase != 5 && this.currentPhase != 20) {
         // Here sin holds the heading's cosine and cos its sine. The rotations below use them that
         // way round.
         int sin = cosine(this.heading);
         int cos = sine(this.heading);
         boolean lobbed;
         // A first-time hit of an incoming ball needs more than 12 animation rows, a non-keeper
         // and a ball moving toward the facing.
         if (12 >= GameCanvas.animHeaders.length || this.sideIndex == 0) {
            lobbed = false;
         } else if (sin * GameCanvas.ballVelocityX + cos * GameCanvas.ballVelocityY > 0) {
            lobbed = false;
         } else {
            int lobSpeed = approxMag3(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY, GameCanvas.ballVelocityZ);
            // The allowed speed is the ball's incoming speed plus 93, or plus 209 when the ball
            // crosses the body the other way.
            if ((sin >= 0) == (this.launchX < 0) && abs(cos) < abs(sin << 1)) {
               lobSpeed += 93;
            } else {
               lobSpeed += 209;
            }

            GameCanvas.predictBall(1);
            // When the next-tick height falls in 499..561, the aim is cut to that speed and played
            // as kind 2 with no lead-in frames.
            if (GameCanvas.nextBallZ >= 499 && GameCanvas.nextBallZ <= 561) {
               if (kickSpeed > lobSpeed) {
                  int scale = (lobSpeed << 8) / kickSpeed;
                  kickX = kickX * scale >> 8;
                  kickY = kickY * scale >> 8;
                  kickZ = kickZ * scale >> 8;
                  kickSpeed = lobSpeed;
               }

               lobbed = true;
            } else {
               lobbed = false;
            }
         }

         int steps;
         if (lobbed) {
            steps = 0;
            kind = 2;
         } else {
            if (kickZ > 69) {
               int facing = kickX * sin + kickY * cos;
               int flat = maxAbs(kickX, kickY);
               // A lofted aim must point within the cos64 cone of the heading, or the wider cos96
               // cone for a cross (mode 128).
               if (inputMode == 128 && facing > flat * cos96) {
                  steps = 3;
                  kind = 0;
               } else if (facing > flat * cos64) {
                  steps = 3;
                  kind = 0;
               } else {
                  // Aims more than a quarter turn behind are refused. Between those cones only
                  // slow aims (under 512) with a heading mostly along x may proceed.
                  if (facing < -flat * cos64) {
                     return false;
                  }

                  if (kickSpeed >= 512 || abs(cos) >= abs(sin >> 1)) {
                     return false;
                  }

                  steps = 3;
                  kind = 0;
               }
            } else {
               steps = 1;
               kind = 1;
            }

            // The ball is predicted at contact: after 3 ticks for a lofted kick and 1 for a low
            // one. Higher than 156 refuses the kick.
            GameCanvas.predictBall(steps);
            if (GameCanvas.nextBallZ > 156) {
               return false;
            }
         }

         int startX = this.posX;
         int startY = this.posY;
         if (kind <= 1) {
            // offset of the animation frames played before the move starts
            int frameX = 0;
            int frameY = 0;
            short[][] frames = animFrames[kind];

            // The lead-in frames of the kick animation are summed and rotated by the heading to
            // find where the foot will be at contact.
            for(int n = 0; n < steps; ++n) {
               frameX += frames[n][0];
               frameY += frames[n][1];
            }

            startX += sin * frameX - cos * frameY >> 8;
            startY += cos * frameX + sin * frameY >> 8;
         }

         int offsetX = GameCanvas.nextBallX - startX;
         int offsetY = GameCanvas.nextBallY - startY;
         // The reach is 240 for a ball ahead and 120 for one behind. Beyond reach - 20 the sprite
         // is moved forward, and beyond reach + 150 the kick fails. Example: reach 240 and gap 300
         // give scale (80 << 8) / 300 = 68, moving 80 so the gap becomes 220.
         int reach = offsetX * sin + offsetY * cos < 0 ? 120 : 240;
         int gap;
         if ((gap = maxAbs(offsetX, offsetY)) > reach - 20) {
            if (gap > reach + 150) {
               return false;
            }

            int scale = (gap - reach + 20 << 8) / gap;
            this.posX += offsetX * scale >> 8;
            this.posY += offsetY * scale >> 8;
            this.measureBall();
         }
      } else {
         kind = 9;
      }

      // The aim becomes the launch vector that the action hands over when it strikes.
      this.launchX = kickX;
      this.launchY = kickY;
      this.launchZ = kickZ;
      this.startAction(30, kind, phase);
      return true;
   }

   /**
    * Scans the side's rankedPlayers and aims at each mate's lead point. It returns the first clear
    * mate at once, in strict mode or within the cos32 cone. Otherwise it keeps the first clear
    * mate, or in non-strict mode the nearest reachable one, and writes its aim back into the
    * shared aim fields.
    */
   public final Sprite findTarget(int apexHeight, int maxSpeed, boolean strict, boolean checkAngle) {
      Sprite best = null;
      int bestDist = 8388607;
      boolean bestClear = false;
      int bestX = 0;
      int bestY = 0;
      int bestZ = 0;
      int bestSpeed = 0;
      byte[] order = GameCanvas.rankedPlayers[this.side];

      for(int n = 0; n < 11; ++n) {
         Sprite mate;
         if ((mate = GameCanvas.sprites[order[n]]) == this) {
            // In strict mode only mates ranked before this sprite are considered.
            if (strict) {
               break;
            }
         } else if ((!strict || (mate.flags & 1) == 0) && mate.leadX <= 13440 && mate.leadX >= -13440 && mate.leadY <= 8704 && mate.leadY >= -8704) {
            int result;
            if ((result = this.aimAt(mate.leadX, mate.leadY, 0, apexHeight, maxSpeed, checkAngle)) == 0) {
               boolean clear;
               if ((clear = this.hasClearLine(1024)) && (strict || kickCosine > cos32)) {
                  return mate;
               }

               // Once a clear candidate is held it is not replaced. Without one, a clear mate or a
               // nearer one in non-strict mode takes its place.
               if (!bestClear && (clear || !strict && kickDistance < bestDist)) {
                  best = mate;
                  bestDist = kickDistance;
                  bestClear = clear;
                  bestX = kickX;
                  bestY = kickY;
                  bestZ = kickZ;
                  bestSpeed = kickSpeed;
               }
            } else if (result == 3 && !bestClear && !strict && kickDistance < bestDist) {
               best = mate;
               bestDist = kickDistance;
               // aimAt returned 3, so kickSpeed exceeds maxSpeed, and this scale shrinks all three
               // parts to exactly maxSpeed.
               int scale = (maxSpeed << 8) / kickSpeed;
               bestX = kickX * scale >> 8;
               bestY = kickY * scale >> 8;
               bestZ = kickZ * scale >> 8;
               bestSpeed = maxSpeed;
            }
         }
      }

      if (best != null) {
         // The later aimAt calls overwrote the shared aim fields, so the kept candidate's aim is
         // restored for startKick.
         kickX = bestX;
         kickY = bestY;
         kickZ = bestZ;
         kickSpeed = bestSpeed;
      }

      return best;
   }

   private final boolean tryKickAlong(int dx, int dy, int unusedA, int unusedB) {
      if (!this.isEngaged()) {
         return false;
      } else {
         // The fixed vector replaces any aim, and startKick moves to phase 19 after the kick.
         kickX = dx;
         kickY = dy;
         kickZ = 0;
         kickSpeed = approxMag3(dx, dy, 0);
         return this.startKick(19);
      }
   }

   private final boolean tryKickAhead(int height, int speed, int phase) {
      if (!this.isEngaged()) {
         return false;
      } else {
         int groundSpeed;
         // A target height at or below the ball gives a flat kick at the full speed.
         if (height <= GameCanvas.ballZ) {
            groundSpeed = speed;
            kickZ = 0;
         } else {
            // Splits speed so that groundSpeed² + aimZ² ≈ speed². With speed 300 and a height gap
            // of 100, lift is 4200, kickZ is about 64 and ground speed about 292.
            int lift = (height - GameCanvas.ballZ) * 21 << 1;
            groundSpeed = sqrtInt(speed * speed - lift);
            kickZ = sqrtInt(lift);
         }

         // The kick goes straight along the heading.
         kickX = groundSpeed * cosine(this.heading) >> 8;
         kickY = groundSpeed * sine(this.heading) >> 8;
         kickSpeed = speed;
         return this.startKick(phase);
      }
   }

    /**
     * Lobs toward the best-valued cell in range and in front of the heading. The parameter is
     * passed to startKick as the follow-up phase.
     */
    private final boolean tryAimAtTarget(int speed) {
        if (!isEngaged()) {
            return false;
        }
        int viewLimit;
        int rangeScale;
        // An anchored sprite may lob to apex 2000 at 698. A ball above 437 uses apex 950 at 349,
        // and otherwise apex 1100 at 512.
        if ((flags & 1) != 0) {
            viewLimit = 2000;
            rangeScale = 698;
        } else if (GameCanvas.ballZ > 437) {
            viewLimit = 950;
            rangeScale = 349;
        } else {
            viewLimit = 1100;
            rangeScale = 512;
        }
        int riseTime = sqrtInt((viewLimit - GameCanvas.ballZ) << 8);
        int fallTime = sqrtInt((viewLimit - 499) << 8);
        // This is aimAt's flight model with fixed apex and landing height 499. farthestDistance is
        // how far the lob can travel at the speed rangeScale.
        int airTime = ((riseTime + fallTime) * sqrtLarge) >> 8;
        int climbSpeed = (riseTime * sqrtSmall) >> 8;
        // lateral is the planar speed left after the climb, from a 3D speed of rangeScale.
        int lateral = sqrtInt(rangeScale * rangeScale - climbSpeed * climbSpeed);
        int farthestDistance = (lateral * airTime) >> 8;
        short targetUnitValue;
        if (side == 0) {
            targetUnitValue = -32767;
        } else {
            targetUnitValue = 32767;
        }
        int selectedUnitDistance = 0;
        int selectedUnitDx = 0;
        int selectedUnitDy = 0;
        int cos = cosine(heading);
        int sin = sine(heading);
        // Cells 32 to 479 are rows 1 to 14, so the top and bottom rows are not scanned.
        for (int i = 32; i < 480; i++) {
            int ii = i & 0x1f;
            // skip the first and last cell of each row
            if (ii != 0 && ii != 31) {
                short value = GameCanvas.cellValues[i];
                // Side 0 accepts values at or above the best so far, and side 1 only values below
                // it. Side 0 thus ends on the highest cellValues value in range and side 1 on the
                // lowest; on equal values, side 0 keeps the later cell.
                if ((side == 0) ^ (value < targetUnitValue)) {
                    GameCanvas.setCursorFromIndex(i);
                    int dx = GameCanvas.cellCenterX - posX;
                    int dy = GameCanvas.cellCenterY - posY;
                    int distance = maxAbs(dx, dy);
                    // Candidates must lie within the lob's range and within the cos80 cone, which
                    // reaches past a quarter turn on both sides of the heading.
                    if (distance < farthestDistance && dx * cos + dy * sin > (distance * cos80)) {
                        targetUnitValue = value;
                        selectedUnitDx = dx;
                        selectedUnitDy = dy;
                        selectedUnitDistance = distance;
                    }
                }
            }
        }
        // No cell qualified, so no kick.
        if (selectedUnitDistance == 0) {
            return false;
        }
        // The aim vector is replaced only when aimAt reports non-zero; startKick runs in both
        // cases.
        int aimResult = aimAt(posX + selectedUnitDx, posY + selectedUnitDy, 499, viewLimit, rangeScale, false);
        if (aimResult != 0) {
            // The fallback lands lateral units per tick toward the cell with climb climbSpeed, at
            // total speed rangeScale.
            int scale = (lateral << 8) / selectedUnitDistance;
            kickX = (selectedUnitDx * scale) >> 8;
            kickY = (selectedUnitDy * scale) >> 8;
            kickZ = climbSpeed;
            kickSpeed = rangeScale;
        }
        return startKick(speed);
    }

    /**
     * With the ball at the feet and moving no faster than 349, it is trapped by a kick of zero
     * velocity. The parameter is the phase to move to.
     */
    private final boolean tryHoldBall(int speed) {
        if ((state & 4) != 0 && maxAbs(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY) <= 349) {
            desiredSpeed = 0;
            launchX = 0;
            launchY = 0;
            launchZ = 0;
            GameCanvas.kickBall(this);
            requestPhase(speed, true);
            return true;
        }
        return false;
    }

    /**
     * Passes to one given mate's lead point. With pickClosest the aim must be exact and the line
     * clear; without it, a too-fast aim is scaled down. The last parameter is the follow-up phase
     * for startKick.
     */
    private final boolean tryPassTo(Sprite target, int preferredDistance, int maxDistance, boolean pickClosest, int speed) {
        if (!isEngaged()) {
            return false;
        }
        if (target != null && target != this) {
            int action;
            // The target's leadX and leadY are passed as its x and y.
            if ((action = aimAt(target.leadX, target.leadY, 0, preferredDistance, maxDistance, true)) == 0) {
                if (!(!pickClosest || hasClearLine(1024)) || !startKick(speed)) {
                    return false;
                }
                return true;
            } else if (pickClosest) {
                return false;
            } else {
                // Result 3 rescales all three aim components so kickSpeed becomes maxDistance,
                // which needs a non-zero kickSpeed. For example, 698 and 349 give scale 128,
                // halving each component. Other non-zero results fall through to tryKickAhead.
                if (action == 3) {
                    int scale = (maxDistance << 8) / kickSpeed;
                    kickX = (kickX * scale) >> 8;
                    kickY = (kickY * scale) >> 8;
                    kickZ = (kickZ * scale) >> 8;
                    kickSpeed = maxDistance;
                    return startKick(speed);
                }
            }
        } else if (pickClosest) {
            return false;
        }
        // A null or self target, or an aim that is neither 0 nor 3 without pickClosest, ends in a
        // kick ahead at speed 349.
        return tryKickAhead(0, 349, speed);
    }

    /**
     * The first two parameters go to findTarget as apex height and top speed. type 2 makes the
     * search strict, and only type 0 falls back to a kick ahead when nobody is found.
     */
    private final boolean tryPassToBest(int xx, int yy, int type, int speed) {
        if (!isEngaged()) {
            return false;
        }
        Sprite targetToAttack = findTarget(xx, yy, type == 2, true);
        if (targetToAttack != null) {
            // findTarget has left the chosen mate's aim in the shared fields, so startKick can go
            // ahead at once.
            return startKick(speed);
        } else if (type != 0) {
            return false;
        }
        return tryKickAhead(0, 349, speed);
    }

    private final boolean tryCross(int speed) {
        if (!isEngaged()) {
            return false;
        }
        int action;
        // 581 is the top speed for the cross, and a too-fast aim is scaled down to it.
        final int range = 581;
        // crossTargets is indexed by the sprite's own side. Without an entry, or when the entry is
        // this sprite, the aim point is x = 10624 for side 0 and -10624 for side 1, on y = 0.
        if (GameCanvas.crossTargets[side] != null && GameCanvas.crossTargets[side] != this) {
            // The cross starts from ball height 499 with apex 900 and aims at the target's lead
            // point.
            action = aimAt(GameCanvas.crossTargets[side].leadX, GameCanvas.crossTargets[side].leadY, 499, 900, range, false);
        } else {
            int x = 0;
            if (side == 0) {
                x += 10624;
            } else {
                x -= 10624;
            }
            action = aimAt(x, 0, 499, 900, range, false);
        }
        if (action == 0) {
            return startKick(speed);
        }
        if (action == 3) {
            int scale = (range << 8) / kickSpeed;
            kickX = (kickX * scale) >> 8;
            kickY = (kickY * scale) >> 8;
            kickZ = (kickZ * scale) >> 8;
            kickSpeed = range;
            return startKick(speed);
        }
        return false;
    }

    /**
     * Lobs with apex yy at speed ff to the first ranked sprite about as far away as the lob lands,
     * or straight ahead when none fits. The last parameter is the follow-up phase.
     */
    private final boolean tryLobPass(int yy, int ff, int speed) {
        if (!isEngaged()) {
            return false;
        }
        int viewLimit = ff;

        int riseTime = sqrtInt((yy - GameCanvas.ballZ) << 8);
        int fallTime = sqrtInt((yy - 499) << 8);
        int airTime = ((riseTime + fallTime) * sqrtLarge) >> 8;
        // kickZ and kickSpeed are set before the loop, so both exits share them. kickX, kickY and
        // kickDistance are static and are overwritten by every neighbour tested.
        kickZ = (riseTime * sqrtSmall) >> 8;
        kickSpeed = viewLimit;
        int lateral = sqrtInt(viewLimit * viewLimit - kickZ * kickZ);
        // nearDist is where the lob would land: planar speed times air time.
        int nearDist = (lateral * airTime) >> 8;
        int heading1 = cosine(heading);
        int heading2 = sine(heading);
        byte[] neighbours = GameCanvas.rankedPlayers[side];
        Sprite n;
        //main loop
        for (int ii = 0; ii < 11; ii++) {
            n = GameCanvas.sprites[neighbours[ii]];
            kickX = n.posX - posX;
            kickY = n.posY - posY;
            kickDistance = approxMag2(kickX, kickY);
            // A neighbour at the same position, including this sprite, gives kickDistance 0 and is
            // skipped. This keeps the division below from dividing by zero.
            if (kickDistance != 0) {
                // The sprite must lie within 512 of the landing distance and within a quarter turn
                // of the heading, since cos64 is 0.
                if (abs(kickDistance - nearDist) <= 512 && (kickX * heading1 + kickY * heading2) >= (kickDistance * cos64)) {
                    int scale = (lateral << 8) / kickDistance;
                    kickX = (kickX * scale) >> 8;
                    kickY = (kickY * scale) >> 8;
                    return startKick(speed);
                }
            }
        }
        // The fallback lands straight along the heading.
        kickX = (lateral * heading1) >> 8;
        kickY = (lateral * heading2) >> 8;
        return startKick(speed);
    }

    private final boolean tryWaypoint() {
        if (null == this) {

            if (maxAbs(teamCounts[0] - posX, teamCounts[1] - posY) < 1024
                    || maxAbs(teamCounts[0] - GameCanvas.ballX, teamCounts[1] - GameCanvas.ballY) < 1024) {
                ballCarrier = null;
                return false;
            }
            setMoveTarget(teamCounts[0], teamCounts[1], true, false);
            desiredSpeed = 181;
            activeForces = 1;
            return true;
        }
        return false;
    }

    private final boolean tryThrowIn(Sprite target, boolean pickClosest, int speed) {
        if (!isEngaged()) {
            return false;
        }
        if (target != null) {
            // The throw starts at height 218 with apex 528 and speed up to 279, all with the angle
            // check.
            if (aimAt(target.posX, target.posY, 218, 528, 279, true) == 0) {
                // && binds tighter than ||, so with pickClosest set and a blocked line, startKick
                // is never called.
                if (pickClosest && !hasClearLine(1024) || !startKick(23)) {
                    return false;
                }
                return true;
            }
        } else {
            // Without a named target, the ranked mates are tried in order and the first acceptable
            // aim is thrown.
            byte[] neighbours = GameCanvas.rankedPlayers[side];
            Sprite neighbour;
            for (int i = 0; i < 11; i++) {
                neighbour = GameCanvas.sprites[neighbours[i]];
                if (neighbour != this) {
                    if (aimAt(neighbour.posX, neighbour.posY, 218, 528, 279, true) == 0
                            && (!pickClosest || hasClearLine(1024))) {
                        return startKick(23);
                    }
                }
            }
        }
        if (pickClosest) {
            return false;
        }
        // Failing every mate, the throw goes ahead along the heading.
        return tryKickAhead(528, 279, 23);
    }

    private final boolean tryShoot(int speed) {
        if (!isEngaged()) {
            return false;
        }
        int compromise = 13440;
        if (side == 1) {
            compromise = -13440;
        }
        int toCompromiseY = 0;
        if (aimSide > 0) {
            toCompromiseY += 837;
        } else if (aimSide < 0) {
            toCompromiseY -= 837;
        }
        int rr = 512;
        if (powerCharge < 153) {
            // The shot speed rises from 512 by up to 155 with charge. Example: charge 100 gives
            // 572, and from 153 on it is 605.
            rr += (powerCharge * 155) >> 8;
        } else {
            rr = 605;
        }
        kickX = compromise - posX;
        kickY = toCompromiseY - posY;
        kickDistance = maxAbs(kickX, kickY);
        if (kickDistance == 0) {
            return false;
        }
        // The dot product scales with kickDistance times the cosine of the angle, so frameCounter
        // sets the cone in the scale of cos and sin. A target behind that cone is dropped only
        // while distance exceeds desiredSpeed.
        if ((kickX * cosine(heading) + kickY * sine(heading)) < (-kickDistance * cos64) && distance > desiredSpeed) {
            return false;
        }
        int yy;
        if (powerCharge <= 153) {
            // The climb fraction runs from 28 to 56 over charge 0..153, then from 66 up to 134 at
            // full charge. A ball above 437 takes 28 off.
            yy = (powerCharge * 47) >> 8;
            yy += 28;
        } else {
            yy = ((powerCharge - 153) * 69) >> 8;
            yy += 66;
        }
        if (GameCanvas.ballZ > 437) {
            yy -= 28;
        }
        int scale = (rr << 8) / kickDistance;
        kickX = (kickX * scale) >> 8;
        kickY = (kickY * scale) >> 8;
        // yy is the climb as a fraction of 256 of rr, e.g. rr 605 and yy 56 give kickZ 132. The
        // second scaling below brings the 3-D vector back to length rr.
        kickZ = (yy * rr) >> 8;
        int length3 = approxMag3(kickX, kickY, kickZ);
        if (length3 == 0) {
            return false;
        }
        scale = (rr << 8) / length3;
        kickX = (kickX * scale) >> 8;
        kickY = (kickY * scale) >> 8;
        kickZ = (kickZ * scale) >> 8;
        kickSpeed = rr;
        return startKick(speed);
    }

    private final boolean tryFlankShot(boolean top, int length, int speed) {
        // A skill roll on skills[0] decides whether the shot is tried at all.
        if (!skillCheck(0)) {
            return false;
        }
        if (!isEngaged()) {
            return false;
        }
        int compromise = 13440;
        if (side == 0) {
            compromise = 13440;
        } else {
            compromise = -13440;
        }
        // Relational operators bind tighter than ^, so this refuses a sprite already past the
        // opposing goal line.
        if (compromise > posX ^ side == 0) {
            return false;
        }
        int toCompromiseY = 0;
        if (top) {
            // With top set, the target lies 546..1091 above or below centre, chosen at random.
            // Without it, anywhere within ±1093.
            if (jrand(2) == 0) {
                toCompromiseY += 546 + jrand(546);
            } else {
                toCompromiseY -= 546 + jrand(546);
            }
        } else {
            toCompromiseY += jrand(2186) - 1093;
        }

        int rr;

        kickX = compromise - posX;
        kickY = toCompromiseY - posY;
        kickDistance = maxAbs(kickX, kickY);

        // Beyond 1408 the aimed height is 192..659, and closer it is 36..191.
        if (kickDistance > 1408) {
            rr = 156 + jrand(468) + 36;
        } else {
            rr = jrand(156) + 36;
        }
        // kickZ first holds the height difference to climb, then is replaced once the launch is
        // solved.
        kickZ = rr - GameCanvas.ballZ;
        int aimXZ = (kickDistance * 21) >> 8;
        int zz = (kickZ * 21) >> 7;
        // no solution for the launch trajectory
        int s = 1429 * (1429 - zz) - aimXZ * aimXZ;
        if (s < 0) {
            return false;
        }
        int u = 1429 - (zz >> 1) + sqrtInt(s);
        int scale = sqrtInt(u << 7);
        kickX = kickX * scale / kickDistance;
        kickY = kickY * scale / kickDistance;

        // 366025 is 605 squared, the same 605 stored in kickSpeed next: the climb takes what the
        // ground speed (the root of u << 7) leaves of it.
        kickZ = sqrtInt(366025 - (u << 7));
        kickSpeed = 605;
        // A negative length skips the line check. Otherwise it is the margin passed to
        // hasClearLine.
        if (length >= 0) {
            if (!hasClearLine(length)) {
                return false;
            }
        }
        return startKick(speed);
    }

    /**
     * Pushes the ball at the feet along a sum of forces: a pull toward the opposing goal and the
     * centre line, and a push away from each opposing sprite, cut at the field edges.
     */
    private final boolean tryDribble() {
        if (!isEngaged() || (state & 4) == 0) {
            return false;
        }

        int ar = 0;
        int ag = 0;
        int compromise = 13440;
        if (side == 0) {
            compromise = 13440;
        } else {
            compromise = -13440;
        }
        // pull towards the goal line
        int pullX = compromise - GameCanvas.ballX;
        // ag subtracts ballY, so the pull also points back toward y = 0.
        int pullY = GameCanvas.ballY;
        int q2 = approxMag2(pullX, pullY);
        if (q2 != 0) {
            // 41472 / |pull| makes the goal pull about 162 long (41472 >> 8), whatever the
            // distance.
            q2 = 6 * 64 * 108;
            q2 = q2 / (approxMag2(pullX, pullY));
            ar += (pullX * q2) >> 8;
            ag -= (pullY * q2) >> 8;
        }

        // add repelling force from other players
        Sprite sp;
        int brx, bry, q, l;
        // Despite the name, the range from 11 - sideBase covers the other side's sprites.
        int friendly = 11 - sideBase;
        int friendlyEnd = 11 + friendly;
        for (int i = friendly; i != friendlyEnd; i++) {
            sp = GameCanvas.sprites[i];
            brx = sp.posX - posX;
            bry = sp.posY - posY;
            l = (brx * brx + bry * bry) >> 8;
            if (l == 0) {
                continue;
            }
            int pushStrength = 162 * 4 * 4 * 4 * 4 * 4;
            // The push is 165888 / (d² >> 8) times the offset >> 8. Example: d 1000 gives l 3906
            // and q 42, about 164 away from that opponent.
            q = pushStrength / (l);
            ar -= (brx * q) >> 8;
            ag -= (bry * q) >> 8;
        }

        // avoid borders
        if (GameCanvas.ballX <= -12416) {
            ar = max(ar, 0);
        } else if (GameCanvas.ballX >= 12416) {
            ar = min(ar, 0);
        }
        if (GameCanvas.ballY <= -7680) {
            ag = max(ag, 0);
        } else if (GameCanvas.ballY >= 7680) {
            ag = min(ag, 0);
        }

        l = approxMag2(ar, ag);
        // Forces that nearly cancel do not push the ball.
        if (l < 54) {
            return false;
        }

        int ok = 162;
        if ((ar * cosine(heading) + ag * sine(heading)) < 0) {
            // A push backward against the heading is halved to 81.
            ok = 81;
        }
        int scale = (ok << 8) / l;
        launchX = (ar * scale) >> 8;
        launchY = (ag * scale) >> 8;
        launchZ = 0;
        alertNeighbours(12);
        GameCanvas.kickBall(this);
        return true;
    }

    private final boolean trySlideTackle(int speed) {
        // This needs an opposing last toucher and own interceptInfo entry 5 other than 1, a free
        // ball not at the feet, a non-keeper and the ball ahead.
        if (GameCanvas.lastToucher != null && GameCanvas.lastToucher.side != side && GameCanvas.interceptInfo[side][5] != 1) {
            if ((state & 4) == 0) {
                if ((flags & 1) == 0) {
                    if ((state & 1) != 0) {
                        int moveDistance = sine(heading) * toBallY + cosine(heading) * toBallX;
                        // Heading and velocity are rebuilt from currentSpeed only when the aim
                        // projection exceeds 32 * distance. The phase change happens either way.
                        if (moveDistance > 32 * distance) {
                            heading = angleOf(toBallX, toBallY);
                            velX = (currentSpeed * cosine(heading)) >> 8;
                            velY = (currentSpeed * sine(heading)) >> 8;
                        }
                        // Action 3 is the slide. Its speed and direction come from startAction,
                        // and the parameter is the follow-up phase.
                        startAction(30, 3, speed);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Knocks opponents (the index range is the other side) who have the ball at their feet into
     * action 2 with follow-up phase 12. Keepers and sprites already in action 2 or 3 are left
     * alone. Returns whether any was hit.
     */
    private final boolean alertNeighbours(int distance) {
        boolean result = false;
        int thr4 = 12;
        int friendly = 11 - sideBase;
        int friendlyEnd = 11 + friendly;
        Sprite sp;
        for (int i = friendly; i != friendlyEnd; i++) {
            sp = GameCanvas.sprites[i];
            if (sp != null && sp.side != side) {
                if ((sp.state & 4) != 0) {
                    boolean m = (sp.flags & 1) == 0;
                    m = m && !(sp.currentPhase == 30 && (sp.currentAction == 2 || sp.currentAction == 3));
                    if (m) {
                        // skills[3] is compared in steps of 4: 9 and 11 both give 2, so either may
                        // alert the other.
                        if (maxAbs(sp.posX - posX, sp.posY - posY) > 480 || skills[3] >> 2 < sp.skills[3] >> 2) {
                            m = false;
                        } else {
                            m = true;
                            sp.startAction(30, 2, thr4);
                        }
                    }
                    if (m) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private final boolean tryTackle() {
        if (GameCanvas.lastToucher == null || GameCanvas.lastToucher.side == side) {
            return false;
        }
        if ((GameCanvas.lastToucher.state & 2) != 0) {
            if (GameCanvas.ballZ <= 72) {
                if ((state & 1) != 0) {
                    // The tackle needs the ball within 420, in front within the cosine(42) cone
                    // and low, with the carrier near it.
                    boolean ok = distance < 420;
                    if (ok && (sine(heading) * toBallY + cosine(heading) * toBallX) > (cosine(42) * distance)) {
                        heading = angleOf(toBallX, toBallY);
                        velX = (currentSpeed * cosine(heading)) >> 8;
                        velY = (currentSpeed * sine(heading)) >> 8;
                        // Only within 276 (1024 - 748) and after a skill roll does the tackle
                        // reach the ball. The sprite has already turned toward it.
                        if (distance <= 1024 - 748) {
                            if (GameCanvas.ballZ <= 72) {
                                if (skillCheck(2)) {
                                    if (GameCanvas.lastToucher != null) {
                                        if (GameCanvas.lastToucher != this) {
                                            int dist = maxAbs(posX - GameCanvas.lastToucher.posX, posY - GameCanvas.lastToucher.posY);
                                            if (dist <= 640) {
                                                int alignment = cosine(heading) * cosine(GameCanvas.lastToucher.heading) + sine(heading) * sine(GameCanvas.lastToucher.heading);
                                                if (alignment > 0) {
                                                    // A foul happens on a 1 in
                                                    // skillSettings[skillLevel][12] chance, and only
                                                    // when the tackler runs the same way as the carrier.
                                                    if (GameCanvas.skillSettings[GameCanvas.skillLevel][12] > 0) {
                                                        if (jrand(GameCanvas.skillSettings[GameCanvas.skillLevel][12]) == 0) {
                                                            GameCanvas.commitFoul(this, posX, posY);
                                                        }
                                                    }
                                                }
                                                // lastToucher changes phase whenever it is within
                                                // 640, whether aligned or not.
                                                GameCanvas.lastToucher.startAction(30, 2, 13);
                                            }
                                        }
                                    }
                                    // The won ball is knocked 162 along the heading, reversed when
                                    // that would send it toward own goal.
                                    launchX = (162 * cosine(heading)) >> 8;
                                    launchY = (162 * sine(heading)) >> 8;
                                    if ((side == 0 && cosine(heading) < 0) || (side == 1 && cosine(heading) > 0)) {
                                        launchX = -launchX;
                                        launchY = -launchY;
                                    }
                                    launchZ = 0;
                                    GameCanvas.kickBall(this);
                                    lastKickFrame = GameCanvas.frameCount;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tries a low, middle or high save against a ball the opposing side touched last. It changes
     * phase to 28 through the save action and returns whether one started.
     */
    private final boolean trySave() {
        if (GameCanvas.lastKicker == null || GameCanvas.lastKicker.side != side) {
            // predictBall overwrites nextBallX, nextBallY and nextBallZ, so each check reads the
            // sample requested just before it. Index 3 is used for the low check and index 1 for
            // the two higher bands.
            GameCanvas.predictBall(3);
            if (GameCanvas.nextBallZ <= 156 && maxAbs(posX - GameCanvas.nextBallX, posY - GameCanvas.nextBallY) < 240) {
                startAction(30, 8, 28);
                return true;
            }
            GameCanvas.predictBall(1);
            if (GameCanvas.nextBallZ <= 437 && GameCanvas.nextBallZ >= 156 && maxAbs(posX - GameCanvas.nextBallX, posY - GameCanvas.nextBallY) < 240) {
                startAction(30, 4, 28);
                return true;
            }
            if (GameCanvas.nextBallZ <= 749 && GameCanvas.nextBallZ > 437 && maxAbs(posX - GameCanvas.nextBallX, posY - GameCanvas.nextBallY) < 240) {
                startAction(30, 5, 28);
                return true;
            }
        }
        return false;
    }

    private final boolean decideAction() {
        // Relational operators bind tighter than ^. The block runs only when stoppageFlags is 0,
        // and then for side 0 only while ballX < 0 and for side 1 only while ballX >= 0.
        if (GameCanvas.stoppageFlags == 0 && !(GameCanvas.ballX < 0 ^ side == 0)) {
            // Only within 3753 of the centre line and beyond 10624 in x, the goal area, does the
            // keeper consider a save or dive.
            if (posY < 3753 && posY > -3753) {
                if (posX > 10624 || posX < -10624) {
                    if (GameCanvas.lastKicker == null || GameCanvas.lastKicker.side != side) {
                        if (trySave()) {
                            return true;
                        }

                        boolean b = false;
                        // A dive is worked out only when the ball heads into goal and the keeper
                        // faces the field.
                        if (GameCanvas.ballHeadingIntoGoal(12) && (side != 0 || cosine(heading) >= 0) && (side != 1 || cosine(heading) <= 0)) {

                            int vx, vz;

                            // On its goal line the keeper uses a fixed line along y (cosine(64) 0,
                            // sine(64) 256). Elsewhere it uses the line across its heading.
                            if (!((side == 0 && posX < -12032 && posX > -13440
                                    || side == 1 && posX > 12032 && posX < 13440) && posY < 2345 && posY > -2345)) {
                                vx = cosine(heading + 64);
                                vz = sine(heading + 64);
                            } else {
                                vx = cosine(64);
                                vz = sine(64);
                            }
                            int a;
                            int[] crossingPoint = new int[3];
                            int crossingSegment = -1;
                            int c;
                            GameCanvas.predictBall(0);
                            int x1 = GameCanvas.nextBallX;
                            int y1 = GameCanvas.nextBallY;
                            int z1 = GameCanvas.nextBallZ;
                            // find the first trajectory segment crossed by the facing line
                            for (int k = 0; k < 9; k++) {
                                // predictBall rewrites the shared nextBallX, nextBallY and
                                // nextBallZ, so each sample is copied out before the next call.
                                // Samples 0 to 9 give nine segments.
                                GameCanvas.predictBall(k + 1);
                                int x2 = GameCanvas.nextBallX;
                                int y2 = GameCanvas.nextBallY;
                                int z2 = GameCanvas.nextBallZ;

                                // a and c are cross products with the keeper's line. Equal signs
                                // and |a| < |c| mean this segment of the predicted path crosses
                                // that line, and the midpoint is taken.
                                a = (vx * (y1 - posY) - vz * (x1 - posX));
                                c = (vz * (x2 - x1) - vx * (y2 - y1));
                                if ((a & 0x80000000) == (c & 0x80000000) && abs(a) < abs(c)) {
                                    crossingPoint[0] = (x1 + x2) >> 1;
                                    crossingPoint[1] = (y1 + y2) >> 1;
                                    crossingPoint[2] = (z1 + z2) >> 1;
                                    crossingSegment = k;
                                    break;
                                }
                                x1 = x2;
                                y1 = y2;
                                z1 = z2;
                            }
                            if (crossingSegment != -1) {
                                int aimX = crossingPoint[0] - posX;
                                int aimY = crossingPoint[1] - posY;
                                int aimDistance = maxAbs(aimX, aimY);
                                int throwX = posX;
                                int throwY = posY;
                                if (aimDistance != 0) {
                                    // This is fixed point with 8 fraction bits, giving a point
                                    // sideSettings[side][14] * k along the aim line. Example: width
                                    // 100, k 3 and aimDistance 600 give scale 128, which moves
                                    // half of the 600 units, i.e. 300.
                                    int scale = (GameCanvas.sideSettings[side][14] << 8) * crossingSegment / aimDistance;
                                    throwX += (aimX * scale) >> 8;
                                    throwY += (aimY * scale) >> 8;
                                }
                                boolean crossingReachable = crossingPoint[0] <= 13440 && crossingPoint[0] >= -13440;
                                if (crossingReachable) {
                                    // The crossing must be within the field's x range, at least
                                    // 240 away and no closer than a point along the aim the keeper
                                    // could reach.
                                    crossingReachable = aimDistance >= 240 && aimDistance >= maxAbs(posX - throwX, posY - throwY);
                                }
                                if (crossingReachable) {
                                    int aimH = angleOf(crossingPoint[0] - posX, crossingPoint[1] - posY);
                                    // Relational operators bind tighter than ^. frontAide records
                                    // which side of the heading the crossing lies, and picks dive
                                    // action 6 or 7.
                                    boolean frontAide = side == 0 ^ sine(aimH - heading) < 0;
                                    vx = cosine(aimH);
                                    vz = sine(aimH);
                                    int checkX = posX;
                                    int checkY = posY;
                                    int bestDiveStep = -1;
                                    int nx;
                                    int out[];
                                    int bestHeightGap = 8388607;
                                    int crossingDistance = -1;
                                    int stepReach = -1;
                                    for (int k = 0; k < 10; k++) {
                                        // Each step walks the next diveData length along the aim,
                                        // so checkX and checkY track the dive's body position.
                                        checkX += (diveData[k] * vx) >> 8;
                                        checkY += (diveData[k] * vz) >> 8;
                                        int baseSlot;
                                        // The local moveMode is k >> 1, so steps 0 and 1 share one
                                        // entry, 2 and 3 the next, and so on. this.moveMode below
                                        // reads the field, not this local.
                                        int moveMode = k >> 1;
                                        int diveRow;
                                        if (this.moveMode == 0) {
                                            diveRow = this.moveMode;
                                        } else if (this.moveMode == 1) {
                                            diveRow = this.moveMode - 1;
                                        } else if (this.moveMode == 2) {
                                            diveRow = this.moveMode - 1;
                                        } else if (this.moveMode == 3) {
                                            diveRow = this.moveMode - 2;
                                        } else {
                                            diveRow = this.moveMode - 3;
                                        }
                                        if (frontAide) {
                                            baseSlot = 10 + 50 + diveRow * 30;
                                        } else {
                                            baseSlot = 10 + diveRow * 30;
                                        }
                                        baseSlot += 3 + moveMode * 6;
                                        nx = diveData[baseSlot];
                                        byte ny = diveData[baseSlot + 1];
                                        byte nz = diveData[baseSlot + 2];
                                        if (side == 1) {
                                            nx = -nx;
                                        }
                                        out = new int[3];

                                        out[2] = (nz << 16) / 2098;
                                        out[1] = checkY + (ny * -39673 << 8) / (ny * 211 + 39202992 >> 8);
                                        out[0] = checkX + nx * (out[1] * 211 + 10156288) / 272243;
                                        // Only hand points farther than the crossing count. Of
                                        // those, the one whose height is closest to the crossing's
                                        // height is kept.
                                        if (maxAbs(posX - out[0], posY - out[1]) > maxAbs(posX - crossingPoint[0], posY - crossingPoint[1])) {
                                            if (abs(out[2] - crossingPoint[2]) < bestHeightGap) {
                                                stepReach = maxAbs(out[0] - posX, out[1] - posY);
                                                crossingDistance = maxAbs(crossingPoint[0] - posX, crossingPoint[1] - posY);
                                                bestHeightGap = abs(out[2] - crossingPoint[2]);
                                                bestDiveStep = k;
                                            }
                                        }
                                    }
                                    // crossingSegment is at least 0 here, so a run where no
                                    // step qualified (bestDiveStep still -1) never changes
                                    // phase.
                                    if (crossingSegment < bestDiveStep) {
                                        diveHeading = aimH;
                                        if (stepReach != -1) {
                                            // diveScale stretches or shrinks the dive steps so the
                                            // reach matches the crossing distance.
                                            diveScale = (crossingDistance << 8) / stepReach;
                                        }
                                        if (frontAide) {
                                            startAction(30, 6, 30);
                                            b = true;
                                        } else {
                                            startAction(30, 7, 30);
                                            b = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (b) {
                            return true;
                        }
                    }
                }
            }
            // Without a dive, the keeper first tries a strict pass, then a long kick, then a
            // dribble near its goal.
            if (!tryPassToBest(1100, 512, 2, 25)) {
                // tryAimAtTarget is reached only when two things hold. First, the grouped test
                // after the first ! must be true: either the interceptInfo comparison with both
                // interceptors entries and an own-side lastToucher, or a posX outside the band or a
                // posY beyond 4649. Second, the heading must point toward positive x for side 0 or
                // negative x for side 1. Otherwise the chase check runs directly.
                if (!(((GameCanvas.interceptors[1 - side] != null && GameCanvas.interceptors[side] != null && GameCanvas.lastToucher != null
                        && GameCanvas.lastToucher.side == side) && (GameCanvas.interceptInfo[side][3] < GameCanvas.interceptInfo[1 - side][3]
                        || GameCanvas.interceptInfo[side][3] == 15 && GameCanvas.interceptInfo[side][4] < GameCanvas.interceptInfo[1 - side][4]))
                        || (side == 0 && posX > -11136) || (side == 1 && posX < 11136) || posY > 4649 || posY < -4649)
                        || !((side == 0 && cosine(heading) > 0) || (side == 1 && cosine(heading) < 0)) || !tryAimAtTarget(25)) {
                    // The dribble is allowed only beyond x 10624 on own side and within 5161 of
                    // the centre line.
                    if (!((side == 0 && posX < -10624) || (side == 1 && posX > 10624)) || posY >= 5161 || posY <= -5161 || !tryDribble()) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private final boolean skillCheck(int slot) {
        // skills 0..3 pass one time in 4, 8..11 one in 2, and 12..15 call jrand(1), which returns
        // 0, so they pass every time.
        if (jrand(4 - (skills[slot] >> 2)) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws this sprite at (x, y) in screen coordinates.
     */
    public final void drawAt(int x, int y) {
        // animHeaders row 0 is the number of cells per frame.
        short frameStride = GameCanvas.animHeaders[animIndex][0];

        // stepMoveMode picks the image row used as the frame index here.
        int frame = stepMoveMode();
        // Three bytes per cell (image, anchorX, anchorY), with animHeaders[animIndex][0] cells per
        // frame. Example: stride 4, frame 2, animFrame 1 gives 2*4*3 + 3 = 27.
        int cell = frame * frameStride * 3 + animFrame * 3;

        int image = GameCanvas.animFrameCells[animIndex][cell] & 0xFF;
        byte anchorX = GameCanvas.animFrameCells[animIndex][cell + 1];
        byte anchorY = GameCanvas.animFrameCells[animIndex][cell + 2];

        byte width;
        byte height;
        short[] pixels;
        // Side index 0 (the keeper) uses image set 0; the others use their side's set.
        if (sideIndex == 0) {
            width = GameCanvas.spriteImageSizes[0][image][0];
            height = GameCanvas.spriteImageSizes[0][image][1];
            pixels = GameCanvas.spriteImages[0][image];
        } else {
            width = GameCanvas.spriteImageSizes[1 + side][image][0];
            height = GameCanvas.spriteImageSizes[1 + side][image][1];
            pixels = GameCanvas.spriteImages[1 + side][image];
        }

        // The anchor bytes shift the image so the sprite's foot point lands at (x, y).
        GameCanvas.drawSpriteTransformed(pixels, width, 0, 0, width, height, mirror,
                x - anchorX, y - anchorY, 0x21);

        // computeOffset returns the ball's offset only when this sprite owns the ball, and it
        // moves the ball along with the frame.
        int[] list = computeOffset(true);

        if (list != null) {
            GameCanvas.drawBall(x + list[0], y + list[1]);
        }
        if (!GameCanvas.paused) {
            // The animation steps on draw, so drawing and refresh must not both run for one sprite
            // in the same frame.
            advanceFrame();
        }
        // Marker row 0 marks the current target while showControlledPlayer. Otherwise only
        // humanPassTarget gets a marker, and only while showPassTarget, using row 4 or 8 by flags
        // bit 0. It is drawn 19 units above y.
        int markerRow;
        boolean notTarget = (!GameCanvas.showControlledPlayer || this != GameCanvas.controlledPlayer);
        if (!notTarget) {
            markerRow = 0;
        } else {
            if (!GameCanvas.showPassTarget || this != GameCanvas.humanPassTarget) {
                return;
            }

            if ((flags & 1) == 0) {
                markerRow = 4;
            } else {
                markerRow = 8;
            }
        }
        GameCanvas.drawSpriteTransformed(GameCanvas.arrowImage, 6, 0, markerRow, 6, 4, 0,
                x, y - 0x11 - 2, 0x21);
    }

    /**
     * Updates the camera tracking and the state, without drawing the sprite.
     */
    public final void refresh() {
        // Calling computeOffset with false keeps the ball following its owner without drawing it.
        computeOffset(false);
        if (!GameCanvas.paused) {
            advanceFrame();
        }
    }

    private final int[] computeOffset(boolean on) {
        // Only the tracked body moves the camera. Other sprites return null, so drawAt skips
        // drawBall.
        if (GameCanvas.ballOwner != this) {
            return null;
        }

        // An animation without a table drops the tracking. When drawing, projection and frame step
        // then use the stored camera values.
        if (GameCanvas.ballCarryOffsets[animIndex] == null) {
            GameCanvas.ballOwner = null;
            if (on) {
                // The ball is drawn at its own projected spot once ownership drops.
                GameCanvas.updateProjection(GameCanvas.ballX, GameCanvas.ballY, GameCanvas.ballZ, GameCanvas.viewMirrored);
                GameCanvas.drawBall(GameCanvas.projectedX, GameCanvas.projectedY);
            }
            return null;
        }

        int frame = stepMoveMode();
        // The offset table is indexed by animation, image row and frame, and negated into world
        // direction.
        int offsetX = -GameCanvas.ballOffsetX(animIndex, frame, animFrame);
        int offsetY = -GameCanvas.ballOffsetY(animIndex, frame, animFrame);

        if ((mirror & 0x2000) != 0) {
            offsetX = -offsetX;
        }

        int[] list = new int[2];
        list[0] = offsetX;
        list[1] = offsetY;

        int depth = (GameCanvas.ballZ * 2098 >> 8) + (offsetY << 8);
        offsetY = depth * (-39673) / ((depth * 211 + 39202992) >> 8);
        // These projection constants also appear in decideAction and action 6/7. They turn a
        // screen offset plus height into a world offset.
        offsetX = offsetX * (offsetY * 211 + 10156288) / 272243;

        // viewMirrored mirrors the x offset, as chooseMoveMode mirrors the image.
        if (GameCanvas.viewMirrored) {
            GameCanvas.ballX = posX - offsetX;
        } else {
            GameCanvas.ballX = posX + offsetX;
        }

        GameCanvas.ballY = posY + offsetY;
        // The owner also becomes the last toucher while carrying.
        GameCanvas.lastToucher = this;

        return list;
    }

    /**
     * Chooses the mirror and the image row (moveMode) from the current heading and the
     * animation.
     */
    public final void chooseMoveMode() {
        int cosH = cosine(heading);
        int sinH = sine(heading);

        // Mirror follows the sign of cosH, inverted while viewMirrored, matching the inverted x
        // offset in computeOffset.
        if ((cosH >= 0) ^ (GameCanvas.viewMirrored)) {
            // 0x2000 is the flag passed to drawSpriteTransformed to flip the image.
            mirror = 0;
        } else {
            mirror = 0x2000;
        }

        if (animIndex == 0xE) {
            // animation 14: always move mode 0
            moveMode = 0;
            return;
        }

        // Animation masks: 0x20 is animation 5; 0x2006 is 1, 2 and 13; 0x819 is 0, 3, 4 and 11;
        // 6 is 1 and 2. Java shifts by animIndex mod 32, so 32 and up alias smaller ones.
        int kindBit = 1 << animIndex;
        boolean noSteepA = (0x20 & kindBit) != 0;
        boolean preferLevel = (0x2006 & kindBit) != 0;
        boolean alwaysLevel = (0x819 & kindBit) != 0;
        boolean noSteepB = (6 & kindBit) != 0;

        // Rows depend on slope. Below half the cosine is level (2), beyond twice it is steep (4 or
        // 0), and in between is 3 or 1. Example: heading 32 has equal sine and cosine, so it takes
        // mode 3.
        int scale = abs(cosH);

        if (sinH >= 0) {
            // rama positiva: modo 2, 3 o 4
            if (sinH < scale >> 1 && !preferLevel || alwaysLevel) {
                moveMode = 2;
                return;
            }
            if (sinH >= scale * 2 && !noSteepA && !noSteepB) {
                moveMode = 4;
            } else {
                moveMode = 3;
            }
        } else {
            // rama negativa: modo 0, 1 o 2
            if (sinH > -(scale >> 1) && !preferLevel || alwaysLevel) {
                moveMode = 2;
                return;
            }
            if (sinH <= -(scale * 2) && !noSteepA && !noSteepB) {
                moveMode = 0;
            } else {
                moveMode = 1;
            }
        }
    }

    /**
     * Places the sprite 512 units from the camera, along a heading picked from the stoppageFlags
     * bits.
     */
    private final void placeAtCamera() {
        disabledForces = 96;
        velX = 0;
        velY = 0;

        if ((GameCanvas.stoppageFlags & 0x10) != 0) {
            // aimHeading 80 or 48, negated by bit 0x40, places the sprite on one of four diagonals
            // around the ball. Example: -80 & 0xFF is 176.
            aimHeading = 80;
        } else {
            aimHeading = 48;
        }

        if ((GameCanvas.stoppageFlags & 0x40) != 0) {
            aimHeading = -aimHeading;
        }

        aimHeading = aimHeading & 0xFF;
        // The sprite stands 512 behind the ball along aimHeading, facing the ball.
        posX = GameCanvas.ballX - (512 * cosine(aimHeading) >> 8);
        posY = GameCanvas.ballY - (512 * sine(aimHeading) >> 8);

        // measureBall refreshes the ball relation after the jump.
        measureBall();
    }

    /**
     * Places the sprite 960 units to the left or right of the camera.
     */
    private final void placeOffscreen() {
        velX = 0;
        velY = 0;

        if ((GameCanvas.stoppageFlags & 0x10) != 0) {
            // Bit 0x10 puts the sprite 960 left of the ball facing +x (heading 0), and otherwise
            // 960 right facing -x (128).
            posX = GameCanvas.ballX - 960;
            aimHeading = 0;
        } else {
            posX = GameCanvas.ballX + 960;
            aimHeading = 128;
        }

        posY = GameCanvas.ballY;
        measureBall();
    }

    /**
     * Places the sprite at the starting position of its side.
     */
    private final void placeAtStart() {
        disabledForces = -1;
        velX = 0;
        velY = 0;

        if (side == 0) {
            // bando 0: lado izquierdo, rumbo 0
            posX = -128;
            posY = -64;
            heading = 0;
        } else {
            // bando 1: lado derecho, rumbo 128
            posX = 128;
            posY = 64;
            heading = 128;
        }

        measureBall();
    }

    /**
     * Places the sprite at the camera, makes it the tracked body and sets a goal 256 units above
     * or below it.
     */
    private final void placeAtCenter() {
        disabledForces = -1;
        velX = 0;
        velY = 0;
        posX = GameCanvas.ballX;
        posY = GameCanvas.ballY;
        measureBall();
        // measureBall has already run before this sprite becomes the tracked body and ballZ
        // changes.
        GameCanvas.ballOwner = this;
        GameCanvas.ballZ = 0x200;

        // Heading and goal come from the same stoppageFlags bit, so heading 64 goes with +256 in y
        // and -64 with -256.
        if ((GameCanvas.stoppageFlags & 1) != 0) {
            heading = 64;
        } else {
            heading = -64;
        }

        if ((GameCanvas.stoppageFlags & 1) != 0) {
            setGoal(posX, posY + 256);
        } else {
            setGoal(posX, posY - 256);
        }
    }

    /**
     * Places the sprite dx from the camera, with its y moved dy towards zero.
     */
    public final void offsetFromCamera(int dx, int dy) {
        // The sprite stands at the ball's x plus dx, moved dy toward the centre line.
        posX = GameCanvas.ballX + dx;
        posY = GameCanvas.ballY;

        if (posY < 0) {
            posY += dy;
        } else {
            posY -= dy;
        }

        measureBall();
    }

    /**
     * Requests the next phase. While phase 30 runs and force is false, the request is kept as the
     * pending phase instead.
     *
     * @param cmd    phase to request
     * @param force  true to set it as the next phase even while phase 30 runs
     */
    public final void requestPhase(int cmd, boolean force) {
        // While phase 30 runs, queuedPhase keeps only the latest request.
        if (cmd == 0x1E || cmd == 0xE) {
            // Phases 14 and 30 are only entered through queueKick and startAction, which write
            // requestedPhase themselves.
            return; // phases 30 and 14 can't be requested here
        }
        if (currentPhase != 0x1E || force) {
            requestedPhase = cmd;
            return;
        }
        queuedPhase = cmd;
    }

    /**
     * Sets phase 14 as the next phase and stores the delay for it. The first parameter is not read.
     */
    private final void queueKick(int ignored, int delay) {
        // Writing requestedPhase directly bypasses requestPhase's refusal of phase 14.
        requestedPhase = 14;
        queuedKick = delay;
    }

    /**
     * Runs one step of the current action and requests the pending phase when it ends.
     */
    private final void updateAction() {
        boolean done;
        if (playMode == 2) {
            // For a stopped animation (playMode 2), done means the frame delay has run out.
            // Actions 0 and 1 replace it with their own test below.
            done = (frameTicks >= frameDelay);
        } else {
            done = false;
        }

        int anim = animTicks;
        boolean frameAdvanced = false;

        switch (currentAction) {
            case 0:
                // Kick action 0 re-aims on ticks 0..3 and strikes on tick 3 if the ball is still
                // at the feet.
                if (anim <= 3) {
                    steerShot();
                    if (anim == 3) {
                        if ((state & 4) != 0) {
                            GameCanvas.kickBall(this);
                            lastKickFrame = GameCanvas.frameCount;
                        }
                        frameAdvanced = true;
                    }
                }
                break;
            case 1:
                // Kick action 1 strikes on tick 1.
                if (anim <= 1) {
                    if (anim == 1) {
                        if ((state & 4) != 0) {
                            GameCanvas.kickBall(this);
                            lastKickFrame = GameCanvas.frameCount;
                        }
                        frameAdvanced = true;
                    }
                }
                break;
            case 2:
                if (anim <= 1) {
                    steerShot();
                    // Bit 8 marks the sprite as in a header or knock for this tick.
                    state |= 8;
                    if (anim == 1) {
                        // Action 2 plays the ball on tick 1 only when it is between 437 and 561
                        // high and within 240.
                        if (GameCanvas.ballZ > 437 && GameCanvas.ballZ <= 561 && distance <= 240) {
                            GameCanvas.kickBall(this);
                            lastKickFrame = GameCanvas.frameCount;
                        }
                        frameAdvanced = true;
                    }
                }
                break;
            case 3: {
                // The slide moves the sprite itself. update's integration is skipped during phase
                // 30.
                posX += velX;
                posY += velY;
                int nextX = posX + (cosine(heading) * 160 >> 8);
                int nextY = posY + (sine(heading) * 160 >> 8);

                if (anim <= 6) {
                    int distFromPlayer = maxAbs(nextX - GameCanvas.ballX, nextY - GameCanvas.ballY);
                    // The slide takes a free, low ball within 286 of a point 160 ahead.
                    if (GameCanvas.ballOwner == null && distFromPlayer <= 286 && GameCanvas.ballZ <= 72) {
                        launchX = 0;
                        launchY = 0;
                        // Only with currentSpeed > 0, so the divisor is nonzero.
                        // boost = 46 + (currentSpeed*216>>8); currentSpeed 256 gives 262, scaling
                        // velocity by 262/256.
                        if (currentSpeed > 0) {
                            int boost = 46 + (currentSpeed * 216 >> 8);
                            launchX = velX * boost / currentSpeed;
                            launchY = velY * boost / currentSpeed;
                        }
                        launchZ = 0;
                        GameCanvas.kickBall(this);
                    }

                    int n = GameCanvas.sprites.length;
                    while (n-- > 0) {
                        Sprite other = GameCanvas.sprites[n];
                        if (other == this) {
                            continue;
                        }
                        // Keepers and sprites already knocked (action 2) are not hit again.
                        if ((other.flags & 1) == 0 && (other.currentPhase != 0x1E || other.currentAction != 2)) {
                            int dist = maxAbs(nextX - other.posX, nextY - other.posY);
                            if (dist >= 200) {
                                continue;
                            }
                            if (other.side != side) {
                                int alignment = cosine(heading) * cosine(other.heading) + sine(heading) * sine(other.heading);
                                // Hitting an opponent running within the cosine(8) cone of the
                                // same direction, that is, from behind, is a foul.
                                if (alignment > cosine(8)) {
                                    GameCanvas.commitFoul(this, nextX, nextY);
                                }
                            }
                            // Anyone within 200 of the slide point is knocked into action 2 with
                            // follow-up phase 13, whatever their side.
                            other.startAction(0x1E, 2, 0xD);
                        }
                    }
                }
                // Each step currentSpeed drops by speed/6 and velocity shrinks by the remaining
                // fraction. Example at speed 385: 385 becomes 321, ratio = (321<<8)/385 = 213, so
                // velocity keeps 213/256. oldSpeed is above zero here, so the division never
                // divides by zero. Falling below zero stops the motion outright.
                if (currentSpeed > 0) {
                    int oldSpeed = currentSpeed;
                    // Each tick takes a sixth of the starting slide speed, so the slide stops
                    // after about seven ticks.
                    currentSpeed -= slideSpeed / 6;
                    if (currentSpeed < 0) {
                        currentSpeed = 0;
                        velX = 0;
                        velY = 0;
                    } else {
                        int ratio = (currentSpeed << 8) / oldSpeed;
                        velX = velX * ratio >> 8;
                        velY = velY * ratio >> 8;
                    }
                }
                break;
            }
            case 4:
                if (GameCanvas.ballOwner != this && anim >= 1) {
                    if (GameCanvas.ballZ > 28 && GameCanvas.ballZ < 565 && distance < 240) {
                        // On tick 1 or later, a ball between 28 and 565 high within 240 is caught
                        // and stopped.
                        GameCanvas.ballOwner = this;
                        GameCanvas.ballVelocityX = 0;
                        GameCanvas.ballVelocityY = 0;
                        GameCanvas.ballVelocityZ = 0;
                    }
                }
                if (done) {
                    if (GameCanvas.ballOwner != this) {
                        // After the catch animation the keeper goes to 28 with the ball, or to 25
                        // without it.
                        queuedPhase = 0x19;
                    } else {
                        queuedPhase = 0x1C;
                    }
                }
                break;
            case 5:
                if (anim == 0) {
                    if (GameCanvas.ballZ > 309 && GameCanvas.ballZ < 877) {
                        if (distance < 350) {
                            // On tick 0 a ball between 309 and 877 high within 350 is parried.
                            GameCanvas.parryBall(this);
                        }
                    }
                } else {
                    if (done) {
                        if (GameCanvas.ballOwner != this) {
                            queuedPhase = 0x19;
                        } else {
                            queuedPhase = 0x1C;
                        }
                    }
                }
                break;
            case 6:
            case 7:
                if (anim < 10) {
                    state |= 8;
                    int cosA = cosine(diveHeading);
                    int sinA = sine(diveHeading);

                    // diveData[0..9] hold the per-frame step for actions 6 and 7, scaled by
                    // diveScale and then by sideSettings[side][18]. The tip bytes start at offset
                    // 10, or 60 for animation 1.
                    int step = (diveData[anim] * diveScale >> 8);
                    // sideSettings[side][18] scales every dive step for the side.
                    int scaledLen = (step * GameCanvas.sideSettings[side][18]) >> 8;

                    posX += scaledLen * cosA >> 8;
                    posY += scaledLen * sinA >> 8;

                    int approach = cosine(heading) * GameCanvas.ballVelocityX + sine(heading) * GameCanvas.ballVelocityY;
                    // The hands only act while the ball moves against the heading and was not
                    // kicked by this keeper.
                    if (approach < 0 && GameCanvas.lastKicker != this) {
                        // ends A and B of the hand segment, read from diveData and
                        // projected from the sprite's position
                        int perpLX = sinA;
                        int sgn = (perpLX >= 0) ? 3 : 1;
                        int isSide1 = (sgn == 3) ? 1 : 0;

                        // Tip table layout: 30 bytes per half (chosen by the sign of sinA), 6
                        // bytes per animFrame, and 3 bytes (x, y, z) per tip, B before A.
                        // Example: animation 0, sinA ≥ 0, animFrame 2 gives 10 + 30 + 12 = 52.
                        int anchorOffset;
                        if (this.animIndex == 1) {
                            anchorOffset = 60 + isSide1 * 30 + animFrame * 6;
                        } else {
                            anchorOffset = 10 + isSide1 * 30 + animFrame * 6;
                        }

                        int tipAX = diveData[anchorOffset + 3];
                        byte tipAY = diveData[anchorOffset + 4];
                        byte tipAZ = diveData[anchorOffset + 5];

                        int tipBX = diveData[anchorOffset];
                        byte tipBY = diveData[anchorOffset + 1];
                        byte tipBZ = diveData[anchorOffset + 2];

                        if (this.side == 1) {
                            tipAX = -tipAX;
                            tipBX = -tipBX;
                        }

                        int handAZ = ((tipAZ << 16) / 2098);
                        // Each tip is projected from the body into world coordinates with the same
                        // constants as computeOffset.
                        int handAY = posY + ((tipAY * (-39673)) << 8) / ((tipAY * 211 + 39202992) >> 8);
                        int handAX =
                                posX + (tipAX * (handAY * 211 + 10156288)) / 272243;

                        int handBZ = ((tipBZ << 16) / 2098);
                        int handBY = posY + ((tipBY * (-39673)) << 8) / ((tipBY * 211 + 39202992) >> 8);
                        int handBX =
                                posX + (tipBX * (handBY * 211 + 10156288)) / 272243;

                        // nextBallX, nextBallY and nextBallZ are reused to hold the hands'
                        // midpoint, where a caught ball is placed.
                        GameCanvas.nextBallX = (handAX + handBX) >> 1;
                        GameCanvas.nextBallY = (handAY + handBY) >> 1;
                        GameCanvas.nextBallZ = (handAZ + handBZ) >> 1;

                        // Both dot products are positive when the ball projects between the two
                        // hand tips.
                        boolean inFront = ((GameCanvas.ballX - handBX) * (handAX - handBX)
                                + (GameCanvas.ballY - handBY) * (handAY - handBY)
                                + (GameCanvas.ballZ - handBZ) * (handAZ - handBZ) > 0);

                        boolean behind = ((GameCanvas.ballX - handAX) * (handBX - handAX)
                                + (GameCanvas.ballY - handAY) * (handBY - handAY)
                                + (GameCanvas.ballZ - handAZ) * (handBZ - handAZ) > 0);

                        if (inFront && behind) {
                            int px = GameCanvas.ballX;
                            int py = GameCanvas.ballY;
                            int pz = GameCanvas.ballZ;
                            int threshold = GameCanvas.sideSettings[this.side][17];

                            int dx = handBX - handAX;
                            int dy = handBY - handAY;
                            int dz = handBZ - handAZ;
                            int wx = handAX - px;
                            int wy = handAY - py;
                            int wz = handAZ - pz;

                            int a = (dx * dx + dy * dy + dz * dz) >> 8;
                            int b = (wx * dx + wy * dy + wz * dz) >> 8;
                            int c = (wx * wx + wy * wy + wz * wz) >> 8;

                            // a*c - b² is |d|²·|w|² - (w·d)², the squared distance from ball to
                            // hand line times |d|². Comparing it with a times threshold² tests
                            // distance < threshold.
                            int numerator = a * c - b * b;
                            int thresholdSq = a * ((threshold * threshold) >> 8);

                            if (numerator < thresholdSq) {
                                int mag = approxMag3(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY, GameCanvas.ballVelocityZ);
                                // A ball faster than 349 is deflected at half planar speed, 32
                                // steps off the hand line. A slower one is caught and placed
                                // between the hands.
                                if (mag > 349) {
                                    int dX = handAX - handBX;
                                    int dY = handAY - handBY;
                                    int e = approxMag2(GameCanvas.ballVelocityX, GameCanvas.ballVelocityY);
                                    int az = angleOf(dX, dY);
                                    if ((this.side == 1) ^ (this.animIndex == 1)) {
                                        az -= 32;
                                    } else {
                                        az += 32;
                                    }
                                    GameCanvas.ballVelocityX = cosine(az) * (e >> 1) >> 8;
                                    GameCanvas.ballVelocityY = sine(az) * (e >> 1) >> 8;
                                    GameCanvas.lastToucher = this;
                                } else {
                                    GameCanvas.ballOwner = this;
                                    GameCanvas.ballVelocityX = 0;
                                    GameCanvas.ballVelocityY = 0;
                                    GameCanvas.ballVelocityZ = 0;
                                    GameCanvas.ballX = GameCanvas.nextBallX;
                                    GameCanvas.ballY = GameCanvas.nextBallY;
                                    GameCanvas.ballZ = GameCanvas.nextBallZ;
                                }
                            }
                        }
                    }
                }
                // Actions 6 and 7 pick their follow-up phase themselves and return, so
                // queuedPhase is not used for them.
                if (done) {
                    if (GameCanvas.ballOwner == this && GameCanvas.stoppageFlags == 0) {
                        requestPhase(0x1C, true);
                    } else {
                        requestPhase(0x1A, true);
                    }
                    return;
                }
                break;
            case 8:
                if (GameCanvas.ballZ < 284) {
                    if (distance < 240) {
                        GameCanvas.ballOwner = this;
                        GameCanvas.ballVelocityX = 0;
                        GameCanvas.ballVelocityY = 0;
                        GameCanvas.ballVelocityZ = 0;
                    }
                }
                if (done) {
                    if (GameCanvas.ballOwner != this) {
                        queuedPhase = 0x19;
                    } else {
                        queuedPhase = 0x1C;
                    }
                }
                break;
            case 9:
                state |= 8;
                GameCanvas.kickBall(this);
                break;
        }

        // Actions 0 and 1 move by the animation's per-frame offset, rotated from local axes by
        // heading. done then holds only on the last frame, replacing the playMode test above.
        if (currentAction <= 1) {
            short stepX = animFrames[currentAction][anim][0];
            short stepY = animFrames[currentAction][anim][1];
            int cosH = cosine(heading);
            int sinH = sine(heading);
            posX += (stepX * cosH - stepY * sinH) >> 8;
            posY += (stepX * sinH + stepY * cosH) >> 8;

            // done is true on the last animFrames entry, so the step table sets how long actions 0
            // and 1 last.
            done = (anim == animFrames[currentAction].length - 1);
        }

        // A kick by the controlled player clears its input state for the next action.
        if (frameAdvanced && GameCanvas.controlledPlayer == this) {
            resetInput();
        }

        if (done) {
            // The pending phase (queuedPhase) is requested with force, so it overrides the running
            // phase 30.
            requestPhase(queuedPhase, true);
            return;
        }
    }

    /**
     * Clears the motion of actions 2 and 4 and ends the current action.
     */
    private final void stopMotion() {
        // A knocked (2) or catching (4) sprite stops dead when its action ends.
        if (currentAction == 2) {
            velX = 0;
            velY = 0;
            currentSpeed = 0;
        }

        if (currentAction == 4) {
            velX = 0;
            velY = 0;
            currentSpeed = 0;
        }

        currentAction = -1;
    }

    /**
     * Starts action cmd: plays its animation, keeps next (or the current command) as the phase to
     * follow, and runs its first step. The first parameter is not read.
     */
    private void startAction(int unused, int cmd, int next) {
        // Restarting the running action is ignored, so repeated calls do not reset the animation.
        if (currentPhase == 0x1E && cmd == currentAction) {
            return;
        }

        if (cmd == 0) {
            startAnimation(8, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 2) {
            // For cmd 2, the animation set here is replaced further down by animation 11 with
            // delay 2.
            startAnimation(12, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 1) {
            startAnimation(6, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 3) {
            startAnimation(10, 0);
            setFrameDelay(1, true);
            // For currentSpeed 0..136, speed = 181 + (currentSpeed*385>>8) lies in 181..385.
            // Example at 136: 52360>>8 = 204, giving 385. currentSpeed then restarts equal to
            // speed, and velocity is speed along heading.
            if (currentSpeed > 136) {
                currentSpeed = 136;
            }
            // Example: currentSpeed 136 gives 181 + 204 = 385. The slide starts at that speed
            // along the heading.
            slideSpeed = 181 + (currentSpeed * 385 >> 8);
            currentSpeed = slideSpeed;
            velX = cosine(heading) * currentSpeed >> 8;
            velY = sine(heading) * currentSpeed >> 8;
            // The slide start stamps lastKickFrame like a kick.
            lastKickFrame = GameCanvas.frameCount;
        }

        if (cmd == 2) {
            startAnimation(11, 0);
            setFrameDelay(2, true);
        }

        if (cmd == 9) {
            startAnimation(9, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 4) {
            startAnimation(4, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 5) {
            startAnimation(5, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 6) {
            startAnimation(1, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 7) {
            startAnimation(2, 0);
            setFrameDelay(1, true);
        }

        if (cmd == 8) {
            startAnimation(0, 0);
            setFrameDelay(1, true);
        }

        if (currentPhase == 0x1E) {
            // A new action inside phase 30 first ends the old one through stopMotion.
            stopMotion();
        }

        requestedPhase = 0x1E;
        currentAction = cmd;

        // A next of 30 means keep: queuedPhase takes the current command, or stays unchanged when
        // the current command is itself 30.
        if (next != 0x1E) {
            queuedPhase = next;
        } else if (currentPhase != 0x1E) {
            queuedPhase = currentPhase;
        }
        // The first step runs at once, so the action acts on the tick it starts.
        updateAction();
    }

    /**
     * Stores the key state for the given slot.
     */
    public static final void setSideForces(int value, int index) {
        // index must lie inside sideForces; separateEntities reads slots 0 and 1.
        sideForces[index] = value;
    }

    /**
     * Makes the sprite steer towards another sprite. Null and the sprite itself are ignored.
     */
    private final void setFollowTarget(Sprite s) {
        if (s == null) {
            return;
        }
        if (s == this) {
            return;
        }
        faceSprite = s;
        steerMode = 1;
    }

    /**
     * Makes the sprite steer towards a fixed point.
     */
    private final void setGoal(int tx, int ty) {
        goalX = tx;
        goalY = ty;
        steerMode = 4;
    }

    /**
     * Turns the heading 16 steps towards (dx, dy), unless the turn would overshoot.
     */
    private final void steerToward(int dx, int dy) {
        // The sign of the cross product of heading and target says which way to turn.
        int cross = cosine(heading) * dy - sine(heading) * dx;
        int turned = (cross > 0) ? heading + 16 : heading - 16;

        int crossAfter = cosine(turned) * dy - sine(turned) * dx;

        // The turn is kept only if the target stays on the same side afterwards, or the cross
        // product shrinks. A heading within 16 steps of the target may then stay unchanged.
        if (cross > 0 && (crossAfter > 0 || -crossAfter < cross)
                || cross <= 0 && (crossAfter < 0 || crossAfter < -cross)) {
            heading = turned;
        }
    }

    /**
     * Turns towards the followed sprite, the goal point or the aim vector, by steering mode.
     */
    private final void updateSteering() {
        // Mode 1 reads faceSprite, which setFollowTarget always sets in the same call.
        if (steerMode == 1) {
            steerToward(faceSprite.posX - posX, faceSprite.posY - posY);
        } else if (steerMode == 4) {
            steerToward(goalX - posX, goalY - posY);
        } else {
            steerToward(toBallX, toBallY);
        }
    }

    public static final void setGlobalSpeed(int value) {
        // globalSpeed caps every sprite's top speed in update.
        globalSpeed = value;
    }

    /**
     * Sets the second goal point and its two flags, and resets the distance to it.
     */
    private void setMoveTarget(int goalXValue, int goalYValue, boolean waypoint, boolean alertedValue) {
        this.moveTargetX = goalXValue;
        this.moveTargetY = goalYValue;
        this.hasWaypoint = waypoint;
        this.brakeOnArrival = alertedValue;
        // distanceToGoal is reset to 0x7FFFFF (8388607) whenever the second goal changes, here and
        // in setMoveTargetCell.
        distanceToGoal = 0x7FFFFF;
    }

    /**
     * Sets the second goal point from cursor slot idx; withGoal takes the cursor's y, otherwise
     * homeY is used.
     */
    private void setMoveTargetCell(int idx, boolean withGoal) {
        GameCanvas.setCursorFromIndex(idx);
        moveTargetX = GameCanvas.cellCenterX;
        if (withGoal) {
            moveTargetY = GameCanvas.cellCenterY;
        } else {
            // Without withGoal, y comes from homeY instead of the cursor.
            moveTargetY = homeY;
        }

        hasWaypoint = true;
        brakeOnArrival = true;
        distanceToGoal = 0x7FFFFF;
    }

    /**
     * Every 16 frames, works out the push-apart impulses between the 22 sprites.
     */
    public static final void separateEntities() {
        // The pass runs once every 16 frames. The impulses it stores act on every tick in between.
        if ((GameCanvas.frameCount & 15) != 0) {
            return;
        }

        int i = 22;
        while (i-- > 0) {
            Sprite sprite = GameCanvas.sprites[i];
            sprite.impulseX = 0;
            sprite.impulseY = 0;
            sprite.avoidX = 0;
            sprite.avoidY = 0;
            // A sprite set to -16 by a contact becomes 0 and is checked next pass. One left at 0
            // goes to 8, skipping a pass, and drops to -8 the pass after, back in the check. Quiet
            // sprites are checked every other pass.
            if (sprite.repelCooldown < -15) {
                sprite.repelCooldown = 0;
            } else if (sprite.repelCooldown > 0) {
                sprite.repelCooldown -= 16;
            } else {
                sprite.repelCooldown = 8;
            }
        }

        // Bit 2 of either key state enables the cross-side push for every pair. Otherwise a pair
        // needs bit 2 of activeForces on one of its sprites.
        boolean repelAll = ((sideForces[0] | sideForces[1]) & 4) != 0;

        i = 22;
        while (i-- > 1) {
            Sprite sprite = GameCanvas.sprites[i];
            boolean isPlayerI = (sprite.currentPhase == 0 || sprite.currentPhase == 8);

            for (int n = 0; n < i; n++) {
                Sprite other = GameCanvas.sprites[n];

                // both cooling down: the pair is skipped
                if (sprite.repelCooldown > 0 && other.repelCooldown > 0) {
                    continue;
                }

                int dX = other.posX - sprite.posX;
                int dY = other.posY - sprite.posY;
                int e1 = maxAbs(dX, dY);

                if (e1 == 0) {
                    continue;
                }

                // at short range the cooldown of both restarts
                if (e1 <= 1600) {
                    sprite.repelCooldown = -16;
                    other.repelCooldown = -16;

                    // a separating push when they are very close
                    if (e1 <= 400) {
                        // A push of 11584 / e1 times the offset >> 8 is about 45. Example: e1 200
                        // gives push 57 and 44 along dX.
                        int push = (11584 / e1);
                        int pushX = ((dX * push) >> 8);
                        int pushY = (dY * push) >> 8;

                        sprite.impulseX = sprite.impulseX - pushX;
                        sprite.impulseY = sprite.impulseY - pushY;

                        other.impulseX = other.impulseX + pushX;
                        other.impulseY = other.impulseY + pushY;
                    }
                }

                if (sprite.side != other.side) {
                    if (repelAll || ((sprite.activeForces | other.activeForces) & 4) != 0) {
                        int push;
                        // Within 1024 the avoid push is about 136. Beyond, it falls with 1/e1: at
                        // 2048 it is about 64, and past about 5900 it is 0.
                        if (e1 <= 1024) {
                            push = (34816 / e1);
                        } else {
                            push = (139264 / ((e1 * e1) >> 8));
                        }

                        if (push == 0) {
                            continue;
                        }

                        int pushX = ((dX * push) >> 8);
                        int pushY = (dY * push) >> 8;

                        sprite.avoidX = sprite.avoidX - pushX;
                        sprite.avoidY = sprite.avoidY - pushY;
                        other.avoidX = other.avoidX + pushX;
                        other.avoidY = other.avoidY + pushY;

                        sprite.repelCooldown = -16;
                        other.repelCooldown = -16;
                    }
                } else {
                    if (e1 <= 2048
                            && ((sprite.flags | other.flags) & 1) == 0
                            && (isPlayerI ^ (other.currentPhase == 0 || other.currentPhase == 8))) {
                        int push = (46336 / e1);
                        int pushX = ((dX * push) >> 8);
                        int pushY = (dY * push) >> 8;

                        if (isPlayerI) {
                            other.impulseX = other.impulseX + pushX;
                            other.impulseY = other.impulseY + pushY;
                        } else {
                            sprite.impulseX = sprite.impulseX - pushX;
                            sprite.impulseY = sprite.impulseY - pushY;
                        }

                        sprite.repelCooldown = -16;
                        other.repelCooldown = -16;
                    }
                }
            }
        }
    }

    public static final void initSide(final int side) {
        final int base;
        if (side == 0) {
            base = 0;
            // The keeper is anchored (flags bit 0) and fixed 12032 from the centre line in front
            // of its own goal.
            GameCanvas.sprites[0].homeX = -12032;
            GameCanvas.sprites[0].flags |= 1;
        } else {
            base = 11;
            GameCanvas.sprites[11].homeX = 12032;
            GameCanvas.sprites[11].flags |= 1;
        }
        int src = 0;
        int dst = base << 1;
        // The keeper's node is (-47, 0). layoutSide skips it because it is anchored.
        formationPoints[dst++] = -47;
        formationPoints[dst++] = 0;
        for (int node = 1; node < 11; node++) {
            // Each outfield node gives x, y and the sprite's flags, which replace whatever flags
            // that sprite had.
            formationPoints[dst++] = (byte) formationNodes[src++];
            int y = formationNodes[src++];
            GameCanvas.sprites[node + base].flags = (byte) formationNodes[src++];
            // Side 1 and a mirrored view each flip the node's y, and both together cancel.
            if (side == 1 ^ GameCanvas.viewMirrored)
                y = -y;
            formationPoints[dst++] = (byte) y;
        }
        // The bounds are x span 39 from minimum -19, and y span 50 from minimum -25, matching the
        // node table.
        formationBounds[side][0] = 39;
        formationBounds[side][1] = -19;
        formationBounds[side][2] = 50;
        formationBounds[side][3] = -25;

        // Rest length of every linked node pair
        final int length = formationLinks.length;
        final byte[] links = new byte[length];
        final int[] restLengths = new int[length];
        for (int q = 0; q < length; q++) {
            final byte link = formationLinks[q];
            // A byte link is promoted with sign extension, so masking with 0xf0 gives the high
            // nibble. Example: -118 is 0x8A, giving nodes 10 and 8.
            final int i0 = base + (link & 0xf);
            final int i1 = base + ((link & 0xf0) >> 4);
            final int deltaX = (formationPoints[i1 << 1] - formationPoints[i0 << 1]) << 8;
            final int deltaY = (formationPoints[(i1 << 1) + 1] - formationPoints[(i0 << 1) + 1]) << 8;
            links[q] = link;
            // Node units are shifted by 8 to compare with world distances in applyForces.
            restLengths[q] = maxAbs(deltaX, deltaY);
        }
        linkRestLengths[side] = restLengths;
    }

    public static final void flipVertical() {
        int idx = 1;
        int q = GameCanvas.sprites.length;
        while (q-- > 0) {
            // Every odd entry, a y value, is negated, one per sprite in GameCanvas.sprites.
            formationPoints[idx] = (byte) -formationPoints[idx];
            final Sprite sp = GameCanvas.sprites[q];
            // Only anchored sprites are mirrored here. Non-anchored ones get homeY
            // recomputed from formationPoints by layoutSide.
            if ((sp.flags & 1) != 0)
                sp.homeY = -sp.homeY;
            idx += 2;
        }
        // The y minimum becomes -(span + minimum), so the range [min, min+span] maps onto its
        // mirror. Example: span 50 and min -25 give -25 again.
        formationBounds[0][3] = -(formationBounds[0][2] + formationBounds[0][3]);
        formationBounds[1][3] = -(formationBounds[1][2] + formationBounds[1][3]);
    }

    public static final void layoutSide(final int side,
            final int gameLeft, final int gameRight,
            final int gameTop, final int gameBot) {
        final int[] b = formationBounds[side];
        int scaleX, offsetX, offsetY;
        final int scaleY;

        if (side == 0) {
            // Side 1 swaps left and right, so its formation faces the other way. The x minimum
            // lands on the side's own edge.
            scaleX = (gameRight - gameLeft) / b[0];
            offsetX = gameLeft - scaleX * b[1];
        } else {
            scaleX = (gameLeft - gameRight) / b[0];
            offsetX = gameRight - scaleX * b[1];
        }
        scaleY = (gameBot - gameTop) / b[2];
        offsetY = gameTop - scaleY * b[3];
        final int base = side == 0 ? 0 : 11;
        int q = base + 11;
        while (q-- > base) {
            final Sprite sp = GameCanvas.sprites[q];
            if ((sp.flags & 1) != 0)
                continue;

            // sideIndex is used as the node index within the side.
            final int idx = ((base + sp.sideIndex) << 1);
            // Home is offset plus node times scale on each axis. Node x -19 lands exactly at the
            // left edge for side 0.
            sp.homeX = offsetX + formationPoints[idx] * scaleX;
            sp.homeY = offsetY + formationPoints[1 + idx] * scaleY;
        }
    }

    public static final void resetPositions() {
        int t = GameCanvas.sprites.length;
        while (t-- > 0) {
            final Sprite currentSprite;
            currentSprite = GameCanvas.sprites[t];
            currentSprite.posX = currentSprite.homeX;
            currentSprite.posY = currentSprite.homeY;
            currentSprite.posX += jrand(128) - 64;
            currentSprite.posY += jrand(128) - 64;
            currentSprite.velX = 0;
            currentSprite.velY = 0;
            // Each sprite starts at rest and facing the ball.
            currentSprite.heading = angleOf(GameCanvas.ballX - currentSprite.posX,
                    GameCanvas.ballY - currentSprite.posY);
        }
    }

    public static final void applyForces(final int side) {
        // Forces are recomputed only when the low four bits of frameCount are zero, which is once
        // every 16 frames.
        if ((GameCanvas.frameCount & 15) != 0)
            return;

        final int base = side == 0 ? 0 : 11;
        int q = base + 11;
        while (q-- > base) {
            final Sprite sp = GameCanvas.sprites[q];
            // Drift is zeroed and rebuilt every 16 frames from the formation links.
            sp.driftX = sp.driftY = 0;
        }

        final int[] b = linkRestLengths[side];
        int q2 = formationLinks.length;
        while (q2-- > 0) {
            final int i0 = base + (formationLinks[q2] & 0xf);
            // This is the same nibble split as in initSide, with >> 4 & 0xf in place of masking
            // first.
            final int i1 = base + (formationLinks[q2] >> 4 & 0xf);
            final Sprite ip0 = GameCanvas.sprites[i0];
            final Sprite ip1 = GameCanvas.sprites[i1];
            final int deltaX = ip1.posX - ip0.posX;
            final int deltaY = ip1.posY - ip0.posY;
            final int d = maxAbs(deltaX, deltaY);
            if (d == 0)
                continue;

            // Damping on relative velocity plus spring toward the rest length
            final int kt = ((ip1.velX - ip0.velX) * deltaX
                    + (ip1.velY - ip0.velY) * deltaY) / d;
            // The spring term is 192 times the stretch and the damping 32 times the closing speed,
            // both divided by the length. Example: length 1000, rest 800 and no motion give kn 38.
            final int kn = (32 * kt
                    + 192 * (d - b[q2])) / d;

            final int kx = kn * deltaX;
            final int ky = kn * deltaY;
            // kn times delta pulls a stretched link's ends together. update adds driftX >> 8 to
            // velocity, capped near 136.
            ip0.driftX += kx;
            ip0.driftY += ky;
            ip1.driftX -= kx;
            ip1.driftY -= ky;
        }
    }

    public static final void setLimitLine(final int x, final int y,
            final int x2, final int y2, final int side) {
        // Setting all 11 bits of the side (2047 is bits 0..10, 4192256 bits 11..21) holds phases
        // waiting on pastLineMask until each sprite's next update clears its own bit.
        if (side == 0)
            pastLineMask |= 2047;
        else
            pastLineMask |= 4192256;
        limitLines[side][0] = x;
        limitLines[side][1] = y;
        final int l = maxAbs(x2 - x, y2 - y);
        // The direction is stored at Chebyshev length 256, so update's push and depth stay in
        // 8-bit fixed point.
        limitLines[side][2] = (x2 - x << 8) / l;
        limitLines[side][3] = (y2 - y << 8) / l;
    }

    public static final void setKeepDistance(final int rot, final int side) {
        // The same all-bits trick as setLimitLine holds phases until every sprite has checked the
        // new radius.
        if (side == 0)
            tooCloseMask |= 2047;
        else
            tooCloseMask |= 4192256;
        keepDistance[side] = rot;
    }

    private void setFrameDelay(int limit, boolean always) {
        frameDelay = limit;
        // The tick count restarts when forced, or when the new delay is below the ticks already
        // waited.
        if (frameTicks > frameDelay || always)
            frameTicks = 0;
    }

    // -----------------------------------------------------------------------
    // Sprite.startAnimation(int kindOfState, int stateTime)
    //
    // Selects the animation row in GameCanvas.animHeaders and the timeline mode
    // (see advanceFrame). Returns false if the row index is out of range.
    // -----------------------------------------------------------------------
    private boolean startAnimation(int kindOfState, int stateTime) {
        if (kindOfState >= GameCanvas.animHeaders.length) {
            return false;
        }
        this.animIndex = kindOfState;
        this.playMode = stateTime;
        // The frame and tick counters restart, and updateAction times action events from
        // animTicks.
        animFrame = animTicks = 0;
        return true;
    }

    // -----------------------------------------------------------------------
    // Sprite.advanceFrame()
    //
    // Steps a sprite through the frames of its current animation, according to
    // the timeline mode selected in startAnimation().
    //
    // Flow:
    //   1. Increment per-frame stopwatch; wait until it reaches "frameDelay".
    //   2. Depending on timeline mode (1=loop, 2=stopped, other=play once) bump
    //      "animFrame" and apply wrap/stop logic.
    //   3. Always increment "animTicks".
    //
    //  animHeaders rows look like { frameCount, moveType, … }
    // -----------------------------------------------------------------------
    private void advanceFrame() {
        // With delay 1 the frame advances every second call. In stopped mode frameTicks keeps
        // rising, which updateAction reads as done.
        if (frameTicks < frameDelay || playMode == 2) {
            ++frameTicks; // Wait one more pass.
        } else {
            frameTicks = 0;
            ++animFrame;
            if (playMode == 1) {
                // Looping animations wrap to frame 0, and the others stop on their last frame.
                if (animFrame >= GameCanvas.animHeaders[animIndex][0]) {
                    animFrame = 0;
                }
            } else if (animFrame >= GameCanvas.animHeaders[animIndex][0] - 1) {
                animFrame = GameCanvas.animHeaders[animIndex][0] - 1;
                playMode = 2; // reached last frame → stop
            }
        }
        ++animTicks;
    }

    // Derives a move mode from moveMode according to the animation row's type.
    private int stepMoveMode() {
        int rv = moveMode;
        switch (GameCanvas.animHeaders[animIndex][1]) {
        // The header type maps the row: 3 forces 0, 1 moves one row down, 2 folds rows 3 and 4
        // down one, 5 maps 1 to 0 and 3 to 1, and 4 moves two down. Example: moveMode 4 with type
        // 2 gives 3.
        case 3:
            rv = 0;
            break;
        case 1:
            --rv;
            break;
        case 2:
            if (rv > 2)
                --rv;
            break;
        case 5:
            if (rv == 1)
                --rv;
            if (rv == 3)
                rv -= 2;
            break;
        case 4:
            rv -= 2;
            break;
        }
        return rv;
    }
}
