/**
 * aimX2, aimY2, aimZ, aimRange2 and aimDist are static, so every Sprite shares one aim vector. The
 * try methods set it just before calling moveToward.
 */
public final class Sprite {
    private static long randomSeed;
    private static int pendingFlags;
    private static int sizeFactor;
    private static final int brakeLimit;
    private static final int frameCounter;
    private static final int[] valueTable;
    private static final byte[] byteTable;
    public int side;
    public int direction;
    public int kind;
    public byte[] damage = new byte[6];
    public String name;
    public static int globalCounter;
    public static int globalState;
    public int flags;
    public int posX;
    public int posY;
    public int frameCount;
    public int bounceCount;
    public int velX;
    public int velY;
    private int burnTime;
    public int heading;
    private int aimX;
    private int aimY;
    public int distance;
    private static int elapsed;
    public int score;
    private static final int[][] angleTable2;
    public static final int[][] angleTable;
    private int aimAngle;
    private int aimRange;
    private static boolean initialized;
    private static boolean enabled;
    public int state;
    public static int fuel;
    private static int turnDir;
    private static int aimX2;
    private static int aimY2;
    private static int aimZ;
    private static int aimRange2;
    private static int aimDist;
    public int moveX;
    public int moveY;
    public int moveZ;
    private static Sprite selectedUnit;
    private static Sprite activeUnit;
    private static int[] lookupTable2;
    private int moveMode = 2;
    public int command = -1;
    private static final int[] offsets;
    public int action;
    public static byte[] frameData;
    private int extraFlags;
    private int desiredSpeed;
    private boolean hasTarget;

    private final boolean tryAimAtTarget(int speed) {
        if (!isEngaged()) {
            return false;
        }
        int viewLimit;
        int rangeScale;
        if ((flags & 1) != 0) {
            viewLimit = 2000;
            rangeScale = 698;
        } else if (GameCanvas.carZ > 437) {
            viewLimit = 950;
            rangeScale = 349;
        } else {
            viewLimit = 1100;
            rangeScale = 512;
        }
        // Shifting by 8 before the root multiplies the root by 16, so 1100 - 100 gives
        // sqrt(256000), about 505.
        int smerzz = sqrt((viewLimit - GameCanvas.carZ) << 8);
        int sme2 = sqrt((viewLimit - 499) << 8);
        int sme = ((smerzz + sme2) * sizeFactor) >> 8;
        int kkk = (smerzz * pendingFlags) >> 8;
        int lateral = sqrt(rangeScale * rangeScale - kkk * kkk);
        int farthestDistance = (lateral * sme) >> 8;
        short targetUnitValue;
        if (side == 0) {
            targetUnitValue = -32767;
        } else {
            targetUnitValue = 32767;
        }
        int selectedUnitDistance = 0;
        int selectedUnitDx = 0;
        int selectedUnitDy = 0;
        int cos = cos(heading);
        int sin = sin(heading);
        for (int i = 32; i < 480; i++) {
            // Starting at 32 and stopping before 480 leaves out the first row of 32 and every
            // index from 480 on.
            int ii = i & 0x1f;
            // skip the first and last cell of each row
            if (ii != 0 && ii != 31) {
                short value = GameCanvas.chunkIndex[i];
                // Side 0 accepts values at or above the best so far, and side 1 only values below
                // it. Side 0 thus ends on the highest chunkIndex value in range and side 1 on the
                // lowest; on equal values, side 0 keeps the later cell.
                if ((side == 0) ^ (value < targetUnitValue)) {
                    GameCanvas.setCursorFromIndex(i);
                    int dx = GameCanvas.cursorScreenX - posX;
                    int dy = GameCanvas.cursorScreenY - posY;
                    int distance = dist(dx, dy);
                    if (distance < farthestDistance && dx * cos + dy * sin > (distance * brakeLimit)) {
                        targetUnitValue = value;
                        selectedUnitDx = dx;
                        selectedUnitDy = dy;
                        selectedUnitDistance = distance;
                    }
                }
            }
        }
        // Zero distance means no cell qualified. A cell exactly at the sprite fails the cone test,
        // since 0 > 0 is false.
        if (selectedUnitDistance == 0) {
            return false;
        }
        // The aim vector is replaced only when aimAt reports non-zero; moveToward runs in both
        // cases.
        int aimResult = aimAt(posX + selectedUnitDx, posY + selectedUnitDy, 499, viewLimit, rangeScale, false);
        if (aimResult != 0) {
            // This is fixed point with 8 fraction bits: lateral 256 and distance 512 give scale
            // 128, halving the offset to length 256.
            int scale = (lateral << 8) / selectedUnitDistance;
            aimX2 = (selectedUnitDx * scale) >> 8;
            aimY2 = (selectedUnitDy * scale) >> 8;
            aimZ = kkk;
            aimRange2 = rangeScale;
        }
        return moveToward(speed);
    }

    private final boolean tryHoldBall(int speed) {
        if ((state & 4) != 0 && dist(GameCanvas.targetDx, GameCanvas.targetDy) <= 349) {
            desiredSpeed = 0;
            moveX = 0;
            moveY = 0;
            moveZ = 0;
            GameCanvas.focusBody(this);
            beginAction(speed, true);
            return true;
        }
        return false;
    }

    private final boolean pursueTarget(Sprite target, int preferredDistance, int maxDistance, boolean pickClosest, int speed) {
        if (!isEngaged()) {
            return false;
        }
        if (target != null && target != this) {
            int action;
            // The target's frameCount and bounceCount are passed as its x and y.
            if ((action = aimAt(target.frameCount, target.bounceCount, 0, preferredDistance, maxDistance, true)) == 0) {
                if (!(!pickClosest || hasClearLine(1024)) || !moveToward(speed)) {
                    return false;
                }
                return true;
            } else if (pickClosest) {
                return false;
            } else {
                // Result 3 rescales all three aim components so aimRange2 becomes maxDistance,
                // which needs a non-zero aimRange2. For example, 698 and 349 give scale 128,
                // halving each component. Other non-zero results fall through to tryLeadAttack.
                if (action == 3) {
                    int scale = (maxDistance << 8) / aimRange2;
                    aimX2 = (aimX2 * scale) >> 8;
                    aimY2 = (aimY2 * scale) >> 8;
                    aimZ = (aimZ * scale) >> 8;
                    aimRange2 = maxDistance;
                    return moveToward(speed);
                }
            }
        } else if (pickClosest) {
            return false;
        }
        return tryLeadAttack(0, 349, speed);
    }

    private final boolean tryMoveTo(int xx, int yy, int type, int speed) {
        if (!isEngaged()) {
            return false;
        }
        Sprite targetToAttack = findTarget(xx, yy, type == 2, true);
        if (targetToAttack != null) {
            return moveToward(speed);
        } else if (type != 0) {
            return false;
        }
        return tryLeadAttack(0, 349, speed);
    }

    private final boolean tryAttackBase(int speed) {
        if (!isEngaged()) {
            return false;
        }
        int action;
        final int range = 581;
        // enemies is indexed by the sprite's own side. Without an entry, or when the entry is this
        // sprite, the aim point is x = 10624 for side 0 and -10624 for side 1, on y = 0.
        if (GameCanvas.enemies[side] != null && GameCanvas.enemies[side] != this) {
            action = aimAt(GameCanvas.enemies[side].frameCount, GameCanvas.enemies[side].bounceCount, 499, 900, range, false);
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
            return moveToward(speed);
        }
        if (action == 3) {
            int scale = (range << 8) / aimRange2;
            aimX2 = (aimX2 * scale) >> 8;
            aimY2 = (aimY2 * scale) >> 8;
            aimZ = (aimZ * scale) >> 8;
            aimRange2 = range;
            return moveToward(speed);
        }
        return false;
    }

    private final boolean tryAvoidNeighbour(int yy, int ff, int speed) {
        if (!isEngaged()) {
            return false;
        }
        int viewLimit = ff;

        int smerzz = sqrt((yy - GameCanvas.carZ) << 8);
        int sme2 = sqrt((yy - 499) << 8);
        int sme = ((smerzz + sme2) * sizeFactor) >> 8;
        // aimZ and aimRange2 are set before the loop, so both exits share them. aimX2, aimY2 and
        // aimDist are static and are overwritten by every neighbour tested.
        aimZ = (smerzz * pendingFlags) >> 8;
        aimRange2 = viewLimit;
        int lateral = sqrt(viewLimit * viewLimit - aimZ * aimZ);
        int nearDist = (lateral * sme) >> 8;
        int heading1 = cos(heading);
        int heading2 = sin(heading);
        byte[] neighbours = GameCanvas.chunkData[side];
        Sprite n;
        //main loop
        for (int ii = 0; ii < 11; ii++) {
            n = GameCanvas.sprites[neighbours[ii]];
            aimX2 = n.posX - posX;
            aimY2 = n.posY - posY;
            aimDist = norm(aimX2, aimY2);
            // A neighbour at the same position, including this sprite, gives aimDist 0 and is
            // skipped. This keeps the division below from dividing by zero.
            if (aimDist != 0) {
                if (abs(aimDist - nearDist) <= 512 && (aimX2 * heading1 + aimY2 * heading2) >= (aimDist * frameCounter)) {
                    int scale = (lateral << 8) / aimDist;
                    aimX2 = (aimX2 * scale) >> 8;
                    aimY2 = (aimY2 * scale) >> 8;
                    return moveToward(speed);
                }
            }
        }
        // When no neighbour fits, the aim goes straight along the heading with length lateral.
        aimX2 = (lateral * heading1) >> 8;
        aimY2 = (lateral * heading2) >> 8;
        return moveToward(speed);
    }

    private final boolean tryWaypoint() {
        if (null == this) {

            if (dist(lookupTable2[0] - posX, lookupTable2[1] - posY) < 1024
                    || dist(lookupTable2[0] - GameCanvas.carX, lookupTable2[1] - GameCanvas.carY) < 1024) {
                activeUnit = null;
                return false;
            }
            setSoundParams(lookupTable2[0], lookupTable2[1], true, false);
            desiredSpeed = 181;
            extraFlags = 1;
            return true;
        }
        return false;
    }

    private final boolean tryFollow(Sprite target, boolean pickClosest, int speed) {
        if (!isEngaged()) {
            return false;
        }
        if (target != null) {
            if (aimAt(target.posX, target.posY, 218, 528, 279, true) == 0) {
                // && binds tighter than ||, so with pickClosest set and a blocked line, moveToward
                // is never called.
                if (pickClosest && !hasClearLine(1024) || !moveToward(23)) {
                    return false;
                }
                return true;
            }
        } else {
            byte[] neighbours = GameCanvas.chunkData[side];
            Sprite neighbour;
            for (int i = 0; i < 11; i++) {
                neighbour = GameCanvas.sprites[neighbours[i]];
                if (neighbour != this) {
                    if (aimAt(neighbour.posX, neighbour.posY, 218, 528, 279, true) == 0
                            && (!pickClosest || hasClearLine(1024))) {
                        return moveToward(23);
                    }
                }
            }
        }
        if (pickClosest) {
            return false;
        }
        return tryLeadAttack(528, 279, 23);
    }

    private final boolean tryIntercept(int speed) {
        if (!isEngaged()) {
            return false;
        }
        int compromise = 13440;
        if (side == 1) {
            compromise = -13440;
        }
        int toCompromiseY = 0;
        if (turnDir > 0) {
            toCompromiseY += 837;
        } else if (turnDir < 0) {
            toCompromiseY -= 837;
        }
        int rr = 512;
        // rr grows from 512 toward 605. Fuel 100 gives 512 + 60 = 572, fuel 152 gives 604, and 153
        // or more gives 605.
        if (fuel < 153) {
            rr += (fuel * 155) >> 8;
        } else {
            rr = 605;
        }
        aimX2 = compromise - posX;
        aimY2 = toCompromiseY - posY;
        aimDist = dist(aimX2, aimY2);
        if (aimDist == 0) {
            return false;
        }
        // The dot product scales with aimDist times the cosine of the angle, so frameCounter sets
        // the cone in the scale of cos and sin. A target behind that cone is dropped only while
        // distance exceeds desiredSpeed.
        if ((aimX2 * cos(heading) + aimY2 * sin(heading)) < (-aimDist * frameCounter) && distance > desiredSpeed) {
            return false;
        }
        int yy;
        // This split uses <= 153 while rr used < 153. Fuel 153 therefore gets rr 605 and yy 28 +
        // 28 = 56, and fuel 154 jumps to 66.
        if (fuel <= 153) {
            yy = (fuel * 47) >> 8;
            yy += 28;
        } else {
            yy = ((fuel - 153) * 69) >> 8;
            yy += 66;
        }
        if (GameCanvas.carZ > 437) {
            yy -= 28;
        }
        int scale = (rr << 8) / aimDist;
        aimX2 = (aimX2 * scale) >> 8;
        aimY2 = (aimY2 * scale) >> 8;
        // yy is the climb as a fraction of 256 of rr, e.g. rr 605 and yy 56 give aimZ 132. The
        // second scaling below brings the 3-D vector back to length rr.
        aimZ = (yy * rr) >> 8;
        int length3 = norm3(aimX2, aimY2, aimZ);
        if (length3 == 0) {
            return false;
        }
        scale = (rr << 8) / length3;
        aimX2 = (aimX2 * scale) >> 8;
        aimY2 = (aimY2 * scale) >> 8;
        aimZ = (aimZ * scale) >> 8;
        aimRange2 = rr;
        return moveToward(speed);
    }


    private final boolean tryFlankShot(boolean top, int length, int speed) {
        if (!isSlotFree(0)) {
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
        // Relational operators bind tighter than ^: side 0 stops once posX >= 13440, and side 1
        // once posX < -13440.
        if (compromise > posX ^ side == 0) {
            return false;
        }
        int toCompromiseY = 0;
        if (top) {
            if (rand(2) == 0) {
                toCompromiseY += 546 + rand(546);
            } else {
                toCompromiseY -= 546 + rand(546);
            }
        } else {
            toCompromiseY += rand(2186) - 1093;
        }

        int rr;

        aimX2 = compromise - posX;
        aimY2 = toCompromiseY - posY;
        aimDist = dist(aimX2, aimY2);

        if (aimDist > 1408) {
            rr = 156 + rand(468) + 36;
        } else {
            rr = rand(156) + 36;
        }
        aimZ = rr - GameCanvas.carZ;
        int aimXZ = (aimDist * 21) >> 8;
        // zz shifts by 7, so it carries twice the factor used for aimXZ.
        int zz = (aimZ * 21) >> 7;
        // no solution for the launch trajectory
        int s = 1429 * (1429 - zz) - aimXZ * aimXZ;
        if (s < 0) {
            return false;
        }
        int u = 1429 - (zz >> 1) + sqrt(s);
        int scale = sqrt(u << 7);
        aimX2 = aimX2 * scale / aimDist;
        aimY2 = aimY2 * scale / aimDist;

        // 366025 is 605 squared, the same 605 stored in aimRange2 next.
        aimZ = sqrt(366025 - u);
        aimRange2 = 605;
        if (length >= 0) {
            if (!hasClearLine(length)) {
                return false;
            }
        }
        return moveToward(speed);
    }

    private final boolean tryChase() {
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
        int gravAx = compromise - GameCanvas.carX;
        // ag subtracts carY, so the pull also points back toward y = 0.
        int gravAy = GameCanvas.carY;
        int q2 = norm(gravAx, gravAy);
        if (q2 != 0) {
            // 6 * 64 * 108 is 41472, and 41472 / 256 is 162. After dividing by the length, the
            // pull toward the goal is therefore about 162 long whatever the distance.
            q2 = 6 * 64 * 108;
            q2 = q2 / (norm(gravAx, gravAy));
            ar += (gravAx * q2) >> 8;
            ag -= (gravAy * q2) >> 8;
        }

        // add repelling force from other players
        Sprite sp;
        int brx, bry, q, l;
        // Indices run from 11 - direction up to, but not including, 22 - direction: always 11
        // sprites. For direction 0 that is 11 to 21.
        int friendly = 11 - direction;
        int friendlyEnd = 11 + friendly;
        for (int i = friendly; i != friendlyEnd; i++) {
            sp = GameCanvas.sprites[i];
            brx = sp.posX - posX;
            bry = sp.posY - posY;
            // Pairs nearer than 16 units (squared distance under 256) give l = 0 and are skipped.
            // This also drops the sprite itself.
            l = (brx * brx + bry * bry) >> 8;
            if (l == 0) {
                continue;
            }
            // 162 * 4^5 is 165888, and the push falls off as 165888 / distance. At distance 1024,
            // l is 4096, q is 40 and the push is 160, close to the goal pull.
            int comp_gravity = 162 * 4 * 4 * 4 * 4 * 4;
            q = comp_gravity / (l);
            ar -= (brx * q) >> 8;
            ag -= (bry * q) >> 8;
        }

        // avoid borders
        if (GameCanvas.carX <= -12416) {
            ar = max(ar, 0);
        } else if (GameCanvas.carX >= 12416) {
            ar = min(ar, 0);
        }
        if (GameCanvas.carY <= -7680) {
            ag = max(ag, 0);
        } else if (GameCanvas.carY >= 7680) {
            ag = min(ag, 0);
        }

        l = norm(ar, ag);
        // A net force under 54 counts as balanced, and no move is made.
        if (l < 54) {
            return false;
        }

        int ok = 162;
        // A force pointing behind the heading is followed at half length, 81 instead of 162.
        if ((ar * cos(heading) + ag * sin(heading)) < 0) {
            ok = 81;
        }
        int scale = (ok << 8) / l;
        moveX = (ar * scale) >> 8;
        moveY = (ag * scale) >> 8;
        moveZ = 0;
        alertNeighbours(12);
        GameCanvas.focusBody(this);
        return true;
    }

    private final boolean tryTagAlly(int speed) {
        if (GameCanvas.backupObject != null && GameCanvas.backupObject.side != side && GameCanvas.colorTable[side][5] != 1) {
            if ((state & 4) == 0) {
                if ((flags & 1) == 0) {
                    if ((state & 1) != 0) {
                        int moveDistance = sin(heading) * aimY + cos(heading) * aimX;
                        // Heading and velocity are rebuilt from burnTime only when the aim
                        // projection exceeds 32 * distance. The phase change happens either way.
                        if (moveDistance > 32 * distance) {
                            heading = atan2(aimX, aimY);
                            velX = (burnTime * cos(heading)) >> 8;
                            velY = (burnTime * sin(heading)) >> 8;
                        }
                        changePhase(30, 3, speed);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private final boolean alertNeighbours(int distance) {
        boolean result = false;
        int thr4 = 12;
        int friendly = 11 - direction;
        int friendlyEnd = 11 + friendly;
        Sprite sp;
        for (int i = friendly; i != friendlyEnd; i++) {
            sp = GameCanvas.sprites[i];
            if (sp != null && sp.side != side) {
                if ((sp.state & 4) != 0) {
                    boolean m = (sp.flags & 1) == 0;
                    // Sprites already in command 30 with action 2 or 3 are left alone.
                    m = m && !(sp.command == 30 && (sp.action == 2 || sp.action == 3));
                    if (m) {
                        // damage[3] is compared in steps of 4: 9 and 11 both give 2, so either may
                        // alert the other.
                        if (dist(sp.posX - posX, sp.posY - posY) > 480 || damage[3] >> 2 < sp.damage[3] >> 2) {
                            m = false;
                        } else {
                            m = true;
                            sp.changePhase(30, 2, thr4);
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

    private final boolean tryPatrol() {
        if (GameCanvas.backupObject == null || GameCanvas.backupObject.side == side) {
            return false;
        }
        if ((GameCanvas.backupObject.state & 2) != 0) {
            if (GameCanvas.carZ <= 72) {
                if ((state & 1) != 0) {
                    boolean ok = distance < 420;
                    if (ok && ok && (sin(heading) * aimY + cos(heading) * aimX) > (cos(42) * distance)) {
                        heading = atan2(aimX, aimY);
                        velX = (burnTime * cos(heading)) >> 8;
                        velY = (burnTime * sin(heading)) >> 8;
                        // 1024 - 748 is 276.
                        if (distance <= 1024 - 748) {
                            if (GameCanvas.carZ <= 72) {
                                if (isSlotFree(2)) {
                                    if (GameCanvas.backupObject != null) {
                                        if (GameCanvas.backupObject != this) {
                                            int dist = dist(posX - GameCanvas.backupObject.posX, posY - GameCanvas.backupObject.posY);
                                            if (dist <= 640) {
                                                int alignment = cos(heading) * cos(GameCanvas.backupObject.heading) + sin(heading) * sin(GameCanvas.backupObject.heading);
                                                if (alignment > 0) {
                                                    if (GameCanvas.unitStats[GameCanvas.idleCounter][12] > 0) {
                                                        if (rand(GameCanvas.unitStats[GameCanvas.idleCounter][12]) == 0) {
                                                            GameCanvas.triggerEvent(this, posX, posY);
                                                        }
                                                    }
                                                }
                                                // backupObject changes phase whenever it is within
                                                // 640, whether aligned or not.
                                                GameCanvas.backupObject.changePhase(30, 2, 13);
                                            }
                                        }
                                    }
                                    moveX = (162 * cos(heading)) >> 8;
                                    moveY = (162 * sin(heading)) >> 8;
                                    // The move is flipped so that side 0 never moves toward
                                    // negative x and side 1 never toward positive x.
                                    if ((side == 0 && cos(heading) < 0) || (side == 1 && cos(heading) > 0)) {
                                        moveX = -moveX;
                                        moveY = -moveY;
                                    }
                                    moveZ = 0;
                                    GameCanvas.focusBody(this);
                                    elapsed = GameCanvas.cacheStamp;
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

    private final boolean tryStrike() {
        if (GameCanvas.backupTarget == null || GameCanvas.backupTarget.side != side) {
            // updateCamera overwrites camX, camY and camZ, so each check reads the sample
            // requested just before it. Index 3 is used for the low check and index 1 for the two
            // higher bands.
            GameCanvas.updateCamera(3);
            if (GameCanvas.camZ <= 156 && dist(posX - GameCanvas.camX, posY - GameCanvas.camY) < 240) {
                changePhase(30, 8, 28);
                return true;
            }
            GameCanvas.updateCamera(1);
            // For sample 1, heights from 156 to 437 inclusive give action 4, and heights above 437
            // up to 749 give action 5. Heights above 749 change nothing.
            if (GameCanvas.camZ <= 437 && GameCanvas.camZ >= 156 && dist(posX - GameCanvas.camX, posY - GameCanvas.camY) < 240) {
                changePhase(30, 4, 28);
                return true;
            }
            if (GameCanvas.camZ <= 749 && GameCanvas.camZ > 437 && dist(posX - GameCanvas.camX, posY - GameCanvas.camY) < 240) {
                changePhase(30, 5, 28);
                return true;
            }
        }
        return false;
    }

    private final boolean decideAction() {
        // Relational operators bind tighter than ^. The block runs only when energy is 0, and then
        // for side 0 only while carX < 0 and for side 1 only while carX >= 0.
        if (GameCanvas.energy == 0 && !(GameCanvas.carX < 0 ^ side == 0)) {
            if (posY < 3753 && posY > -3753) {
                if (posX > 10624 || posX < -10624) {
                    if (GameCanvas.backupTarget == null || GameCanvas.backupTarget.side != side) {
                        if (tryStrike()) {
                            return true;
                        }

                        boolean b = false;
                        Sprite spr = this;
                        // Side 0 must not face negative x, and side 1 must not face positive x,
                        // before any strike path is searched.
                        if (GameCanvas.hasClearance(12) && (spr.side != 0 || spr.cos(spr.heading) >= 0) && (spr.side != 1 || spr.cos(spr.heading) <= 0)) {

                            int vx, vz;

                            // Inside the box near x = -13440 for side 0 or 13440 for side 1, with
                            // |posY| under 2345, the test line uses the fixed angle 64. Elsewhere
                            // it uses heading + 64.
                            if (!((spr.side == 0 && spr.posX < -12032 && spr.posX > -13440
                                    || spr.side == 1 && spr.posX > 12032 && spr.posX < 13440) && spr.posY < 2345 && spr.posY > -2345)) {
                                vx = spr.cos(spr.heading + 64);
                                vz = spr.sin(spr.heading + 64);
                            } else {
                                vx = spr.cos(64);
                                vz = spr.sin(64);
                            }
                            int a;
                            int[] collisionRoute = new int[3];
                            int collisionLongitude = -1;
                            int c;
                            GameCanvas.updateCamera(0);
                            int x1 = GameCanvas.camX;
                            int y1 = GameCanvas.camY;
                            int z1 = GameCanvas.camZ;
                            // find the first trajectory segment crossed by the facing line
                            for (int k = 0; k < 9; k++) {
                                // updateCamera rewrites the shared camX, camY and camZ, so each
                                // sample is copied out before the next call. Samples 0 to 9 give
                                // nine segments.
                                GameCanvas.updateCamera(k + 1);
                                int x2 = GameCanvas.camX;
                                int y2 = GameCanvas.camY;
                                int z2 = GameCanvas.camZ;

                                a = (vx * (y1 - spr.posY) - vz * (x1 - spr.posX));
                                c = (vz * (x2 - x1) - vx * (y2 - y1));
                                // Bit 31 is the sign bit, so this tests that a and c share a sign.
                                // Together with |a| < |c|, it means the facing line through the
                                // sprite crosses the segment from sample k to sample k + 1.
                                if ((a & 0x80000000) == (c & 0x80000000) && spr.abs(a) < spr.abs(c)) {
                                    collisionRoute[0] = (x1 + x2) >> 1;
                                    collisionRoute[1] = (y1 + y2) >> 1;
                                    collisionRoute[2] = (z1 + z2) >> 1;
                                    collisionLongitude = k;
                                    break;
                                }
                                x1 = x2;
                                y1 = y2;
                                z1 = z2;
                            }
                            if (collisionLongitude != -1) {
                                int aimX = collisionRoute[0] - spr.posX;
                                int aimY = collisionRoute[1] - spr.posY;
                                int aimDistance = spr.dist(aimX, aimY);
                                int throwX = spr.posX;
                                int throwY = spr.posY;
                                if (aimDistance != 0) {
                                    // This is fixed point with 8 fraction bits, giving a point
                                    // laneWidths[side][14] * k along the aim line. Example: width
                                    // 100, k 3 and aimDistance 600 give scale 128, which moves
                                    // half of the 600 units, i.e. 300.
                                    int scale = (GameCanvas.laneWidths[spr.side][14] << 8) * collisionLongitude / aimDistance;
                                    throwX += (aimX * scale) >> 8;
                                    throwY += (aimY * scale) >> 8;
                                }
                                boolean targetableByLine = collisionRoute[0] <= 13440 && collisionRoute[0] >= -13440;
                                if (targetableByLine) {
                                    // The crossing must be at least 240 away and no closer than
                                    // that step point.
                                    targetableByLine = aimDistance >= 240 && aimDistance >= spr.dist(spr.posX - throwX, spr.posY - throwY);
                                }
                                if (targetableByLine) {
                                    int aimH = spr.atan2(collisionRoute[0] - spr.posX, collisionRoute[1] - spr.posY);
                                    // Relational operators bind tighter than ^, so for side 0
                                    // frontAide is true when sin(aimH - heading) >= 0, and for
                                    // side 1 when it is negative.
                                    boolean frontAide = spr.side == 0 ^ spr.sin(aimH - spr.heading) < 0;
                                    vx = spr.cos(aimH);
                                    vz = spr.sin(aimH);
                                    int checkX = spr.posX;
                                    int checkY = spr.posY;
                                    int collisionLongitude2 = -1;
                                    int nx;
                                    int out[];
                                    int slopeBottom = 8388607;
                                    int slopeBottom2 = -1;
                                    int slopeSides = -1;
                                    for (int k = 0; k < 10; k++) {
                                        checkX += (spr.frameData[k] * vx) >> 8;
                                        checkY += (spr.frameData[k] * vz) >> 8;
                                        int baseSlot;
                                        // The local moveMode is k >> 1, so steps 0 and 1 share one
                                        // entry, 2 and 3 the next, and so on. spr.moveMode below
                                        // reads the field, not this local.
                                        int moveMode = k >> 1;
                                        int baseRectStruct;
                                        // The field moveMode maps 0 and 1 to row 0, 2 and 3 to row
                                        // 1, and anything higher to moveMode - 3. For example, 4
                                        // gives 1 and 5 gives 2.
                                        if (spr.moveMode == 0) {
                                            baseRectStruct = spr.moveMode;
                                        } else if (spr.moveMode == 1) {
                                            baseRectStruct = spr.moveMode - 1;
                                        } else if (spr.moveMode == 2) {
                                            baseRectStruct = spr.moveMode - 1;
                                        } else if (spr.moveMode == 3) {
                                            baseRectStruct = spr.moveMode - 2;
                                        } else {
                                            baseRectStruct = spr.moveMode - 3;
                                        }
                                        if (frontAide) {
                                            baseSlot = 10 + 50 + baseRectStruct * 30;
                                        } else {
                                            baseSlot = 10 + baseRectStruct * 30;
                                        }
                                        // Example: frontAide with row 1 and k = 5 gives 10 + 50 +
                                        // 30 + 3 + 2 * 6 = 105, so nx, ny and nz come from bytes
                                        // 105 to 107.
                                        baseSlot += 3 + moveMode * 6;
                                        nx = spr.frameData[baseSlot];
                                        byte ny = spr.frameData[baseSlot + 1];
                                        byte nz = spr.frameData[baseSlot + 2];
                                        if (spr.side == 1) {
                                            nx = -nx;
                                        }
                                        out = new int[3];

                                        out[2] = (nz << 16) / 2098;
                                        out[1] = checkY + (ny * -39673 << 8) / (ny * 211 + 39202992 >> 8);
                                        out[0] = checkX + nx * (out[1] * 211 + 10156288) / 272243;
                                        // Only steps that land farther from the sprite than the
                                        // crossing count. Of those, the step whose height is
                                        // nearest the crossing height wins, and the strict < keeps
                                        // the earliest on a tie.
                                        if (spr.dist(spr.posX - out[0], spr.posY - out[1]) > spr.dist(spr.posX - collisionRoute[0], spr.posY - collisionRoute[1])) {
                                            if (spr.abs(out[2] - collisionRoute[2]) < slopeBottom) {
                                                slopeSides = spr.dist(out[0] - spr.posX, out[1] - spr.posY);
                                                slopeBottom2 = spr.dist(collisionRoute[0] - spr.posX, collisionRoute[1] - spr.posY);
                                                slopeBottom = spr.abs(out[2] - collisionRoute[2]);
                                                collisionLongitude2 = k;
                                            }
                                        }
                                    }
                                    // collisionLongitude is at least 0 here, so a run where no
                                    // step qualified (collisionLongitude2 still -1) never changes
                                    // phase.
                                    if (collisionLongitude < collisionLongitude2) {
                                        spr.aimAngle = aimH;
                                        if (slopeSides != -1) {
                                            spr.aimRange = (slopeBottom2 << 8) / slopeSides;
                                        }
                                        if (frontAide) {
                                            spr.changePhase(30, 6, 30);
                                            b = true;
                                        } else {
                                            spr.changePhase(30, 7, 30);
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
            if (!tryMoveTo(1100, 512, 2, 25)) {
                // tryAimAtTarget is reached only when two things hold. First, the grouped test
                // after the first ! must be true: either the colorTable comparison with both
                // debris entries and an own-side backupObject, or a posX outside the band or a
                // posY beyond 4649. Second, the heading must point toward positive x for side 0 or
                // negative x for side 1. Otherwise the chase check runs directly.
                if (!(((GameCanvas.debris[1 - side] != null && GameCanvas.debris[side] != null && GameCanvas.backupObject != null
                        && GameCanvas.backupObject.side == side) && (GameCanvas.colorTable[side][3] < GameCanvas.colorTable[1 - side][3]
                        || GameCanvas.colorTable[side][3] == 15 && GameCanvas.colorTable[side][4] < GameCanvas.colorTable[1 - side][4]))
                        || (side == 0 && posX > -11136) || (side == 1 && posX < 11136) || posY > 4649 || posY < -4649)
                        || !((side == 0 && cos(heading) > 0) || (side == 1 && cos(heading) < 0)) || !tryAimAtTarget(25)) {
                    // Chase is tried only deep in the sprite's own x band (below -10624 for side
                    // 0, above 10624 for side 1) and with |posY| under 5161. Otherwise the method
                    // reports false.
                    if (!((side == 0 && posX < -10624) || (side == 1 && posX > 10624)) || posY >= 5161 || posY <= -5161 || !tryChase()) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
