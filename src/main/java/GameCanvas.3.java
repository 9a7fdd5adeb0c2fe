import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas extends FullCanvas implements Runnable {
    private static String[] labels;
    private static String[] altStrings;
    private static byte[][] byteTables;
    private static int[] counts;
    public static int carX;
    public static int carY;
    public static int posZ;
    public static int carZ;
    public static int speed;
    private static int[] valueTable;
    public static int stage;
    public static byte[][][][] frameData;
    private static final int[] neighborOffsets = {-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    public static final int[] stepPattern = {2, 1, 0, 1, -2, 1};
    public static final int[] keyStates = new int[4];
    public static final int[] laneIndices = new int[2];
    public static boolean hasCursor;
    public static boolean gameOver;
    private static String currentText;
    public static int camX;
    public static int camY;
    private static int viewX;
    private static int viewY;
    private static int viewVelX;
    private static int viewVelY;
    private static int screenCenterX;
    private static int screenCenterY;
    private static Sprite focusSprite;
    private static int[] blockIndexes;
    public static int count;
    private static int lives;
    public static Sprite[] sprites;
    public static Sprite backupTarget;
    public static Sprite backupObject;
    public static Sprite currentTarget;
    public static int mode;
    public static int modeTimer;
    public static int[][] laneWidths = new int[2][];
    private static int cursorIndex;
    private static int[][] edgeTables;
    private static int loadStep;
    public static boolean dirty;
    public static short[] arrowImage;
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
    public static int cursorScreenX;
    public static int cursorScreenY;
    private static int fadeTimer;
    private static int fadeStep;
    private static int scrollMax;
    private static int clampYMax;
    private static int clampYMin;
    private static boolean introDone;
    public static Sprite[] enemies;
    public static int[][] enemyPaths;
    public static int phase;
    public static int frame;
    public static int mode3;
    private static Sprite pendingBody;
    private static Sprite mainActor;
    private static int gravityX;
    private static int gravityY;
    public static int delay;
    public static int targetTimer;
    public static int energy;
    private static int borderSize;

    private static void resetDirtyFlags() {
        hasSound = true;
        hasVibrate = true;
        fullscreen = true;
        landed = true;
        crashed = true;
        fullRedraw = true;
        dirty = true;
        landed = true;
        hasVibrate = true;
        landed = true;
        exploded = true;
    }

    // Queues an entry when its projected box overlaps the 128x128 screen.
    private static final boolean pushState(int code, int wx, int wy, int wz, int anchor, int width, int height) {
        // The projection result is read back through camX and camY, so nothing may overwrite them
        // between this call and the reads below.
        updateProjection(wx, wy, wz, gameOver);
        int left = camX;
        if ((anchor & 8) != 0) { /* right */
            left -= width;
        } else if ((anchor & 1) != 0) { /* HCENTER */
            left -= width >> 1;
        }
        // The box is accepted when any part touches the 0..127 range; an edge exactly at -width
        // still counts as visible because the test uses >= 0.
        if (left < 128 && left + width >= 0) {
            int top = camY;
            if ((anchor & 0x20) != 0) {
                top -= height;
            } else if ((anchor & 2) != 0) {
                top -= height >> 1;
            }
            if (top < 128 && top + height >= 0) {
                // loadStep is the next free row of edgeTables and grows by one per queued entry;
                // nothing here checks it against the table size, so callers must reset it each
                // frame.
                int[] state = edgeTables[loadStep];
                state[0] = code;
                state[1] = wx;
                state[2] = wy;
                state[3] = wz;
                state[4] = camX;
                state[5] = camY;
                state[6] = anchor;
                loadStep++;
                return true;
            }
            return false;
        }
        return false;
    }

    // Projects a field position into screen coordinates (camX, camY).
    public static final void updateProjection(int wx, int wy, int wz, boolean mirrored) {
        if (mirrored) {
            wx = -wx;
        }
        // Depth and rise are wy scaled by 211/256 and 144/256; a field row further away gives a
        // smaller scale, so x offsets shrink towards the far end.
        int depth = wy * 211 >> 8;
        int rise = wy * 144 >> 8;
        // The divisor stays positive only while depth stays above -39673; at wy = 0 the scale is
        // 69694208 / 39673, about 1756, so one field unit of wx moves camX by 1756/65536 of a
        // pixel.
        int scale = 69694208 / (depth + 39673);
        camX = screenCenterX + (scale * wx >> 16);
        // wz lifts the point by a fixed 2098/65536 per unit regardless of depth, so height is not
        // foreshortened like x.
        camY = screenCenterY - (scale * rise + wz * 2098 >> 16);
    }

    // Draws an arrow at the screen edge pointing to an off-screen position.
    private static final void drawMarker(boolean onLeft, boolean onRight) {
        int margin = borderSize;
        int angle;
        int px;
        int py;
        int anchor;
        if (camY < margin) {
            angle = 16384;
            px = Sprite.min(125, Sprite.max(3, camX));
            py = margin;
            anchor = 17;
        } else if (camY > 128 - margin) {
            angle = 0;
            px = Sprite.min(125, Sprite.max(3, camX));
            py = 128 - margin;
            anchor = 33;
        } else if (camX < 0 && (camY >= margin || camY <= 128 - margin)) {
            angle = 270;
            px = 0;
            // On the side edges the y position is raised by 20 pixels after clamping to 3..125.
            py = -20 + Sprite.min(125, Sprite.max(3, camY));
            anchor = 6;
        } else {
            // Points already on screen, or beyond the right edge without being far enough, draw
            // nothing.
            if (camX <= 128 || camY < margin && camY > 128 - margin) {
                return;
            }
            angle = 90;
            px = 123;
            py = -20 + Sprite.min(125, Sprite.max(3, camY));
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
            // This inverts the projection: it turns the screen row camY back into a field y offset
            // so the camera aims at what is on screen.
            curY += (camY * -39673 << 8) / (camY * 211 + 39202992 >> 8);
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
            curX += camX * (curY * 211 + 10156288) / 272243;
        }
        if (clampToField) {
            if (curX < -12928) {
                curX = -12928;
            } else if (curX > 12928) {
                curX = 12928;
            }
        }
        int dX = curX - viewX;
        int dY = curY - viewY;
        int dist = Sprite.distance(dX, dY);
        int ddX = dX - viewVelX;
        int ddY = dY - viewVelY;
        int accel;
        // Acceleration is limited only while the target is further away than the current speed
        // would carry the view; near the target the full correction is applied so the view can
        // stop.
        if (dist > Sprite.distance(viewVelX, viewVelY) && (accel = Sprite.distance(ddX, ddY)) > maxAccel) {
            // Factors are in 1/256 units; for example maxAccel 64 and accel 256 give 64, which
            // scales both components to a quarter.
            int factor = (maxAccel << 8) / accel;
            ddX = ddX * factor >> 8;
            ddY = ddY * factor >> 8;
        }
        viewVelX += ddX;
        viewVelY += ddY;
        int velocity;
        // The speed cap is applied after acceleration, so one frame of movement never exceeds
        // maxSpeed in length.
        if ((velocity = Sprite.distance(viewVelX, viewVelY)) > maxSpeed) {
            int factor = (maxSpeed << 8) / velocity;
            viewVelX = viewVelX * factor >> 8;
            viewVelY = viewVelY * factor >> 8;
        }
        viewX += viewVelX;
        viewY += viewVelY;
    }

    private static void buildShadeTable() {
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
            chunkIndex[ii + 16 + (ii >> 4 << 4)] = cache[ii];
            chunkIndex[15 + (ii >> 4 << 5) - (ii & 0xf)] = (short) -cache[ii];
            chunkIndex[16 + (15 - (ii >> 4) << 5) + (ii & 0xf)] = cache[ii];
            chunkIndex[15 + (15 - (ii >> 4) << 5) - (ii & 0xf)] = (short) -cache[ii];
        }
    }

    private static final void applyShade(int index, short val) {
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
        chunkIndex[index] += val;
        final int row = index >> 5;
        int i = neighborOffsets.length;
        // neighborOffsets holds eight (dx, dy) pairs read from the end, so dy is taken before dx.
        while (i >= 2) {
            int dy = neighborOffsets[--i];
            int ii1;
            // The row check stops a neighbour from wrapping onto the next or previous row when dx
            // moves past the 32-column edge.
            if ((ii1 = index + neighborOffsets[--i] + (dy << 5)) >= 0 && ii1 < 512 && ii1 >> 5 == row + dy) {
                chunkIndex[ii1] += h;
            }
        }
    }

    private static void removeShade(int index, short val) {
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
            chunkIndex[index] += val;
        } else {
            chunkIndex[index] -= val;
        }
        final int row = index >> 5;
        int i = neighborOffsets.length;
        while (i >= 2) {
            int dy = neighborOffsets[--i];
            int ii1;
            if ((ii1 = index + neighborOffsets[--i] + (dy << 5)) >= 0 && ii1 < 512 && ii1 >> 5 == row + dy) {
                if ((ii1 & 0x10) != 0) {
                    chunkIndex[ii1] += h;
                    continue;
                }
                chunkIndex[ii1] -= h;
            }
        }
    }

    private static final void setTarget(Sprite sprite) {
        if (currentTarget != sprite) {
            targetTimer = 0;
            currentTarget = sprite;
            mode = 5;
            fullscreen = true;
        }
    }

    private static final void chooseTarget() {
        // While a target is held, mode counts down once per call before a new choice is allowed;
        // setTarget restarts it at 5.
        if (currentTarget != null && mode > 0) {
            mode--;
            return;
        }
        Sprite sprite;
        if ((sprite = debris[0]) != null && ((sprite.flags & 1) == 0 || frame == 5)) {
            if (currentTarget == null || colorTable[0][5] == 0
                    || (currentTarget.status & 4) == 0 && sprite.range < currentTarget.range << 1
                    || (currentTarget.status & 2) == 0 || posZ >= 72) {
                setTarget(sprite);
            }
        } else {
            Sprite[] nearest;
            // findNearestSprites is asked for two, so nearest[1] is the fallback when the closest
            // one carries flag 1.
            if (((nearest = findNearestSprites(0, 2, 0, true, true))[0].flags & 1) == 0 || frame == 5) {
                setTarget(nearest[0]);
                return;
            }
            setTarget(nearest[1]);
        }
    }

    private static final void setScrollBounds(int i, int depth, boolean poised) {
        if (introDone) {
            return;
        }
        if (depth == 0) {
            // Depth 0 opens 400 units behind the car and the lane width ahead, depth 1 the
            // reverse, and any other value centres the lane width on the car.
            fadeStep = carX - 400;
            scrollMax = carX + laneWidths[i][0];
        } else if (depth == 1) {
            fadeStep = carX - laneWidths[i][0];
            scrollMax = carX + 400;
        } else {
            fadeStep = carX - (laneWidths[i][0] >> 1);
            scrollMax = carX + (laneWidths[i][0] >> 1);
        }
        clampYMax = 8704;
        clampYMin = -8704;
        // When the window passes the field edge at 13440 it is shifted back inside while keeping
        // its width.
        if (fadeStep < -13440) {
            fadeStep = -13440;
            scrollMax = -13440 + laneWidths[i][0];
        } else if (scrollMax > 13440) {
            fadeStep = 13440 - laneWidths[i][0];
            scrollMax = 13440;
        }
        introDone = false;
    }

    private static final void setClampRange(int minX, int minY, int i, int side, boolean poised) {
        if (introDone) {
            return;
        }
        fadeStep = minX;
        scrollMax = minX + 6720;
        clampYMax = minY;
        clampYMin = minY - 4352;
        if (fadeStep < -13440) {
            fadeStep = -13440;
            scrollMax = -6720;
        } else if (scrollMax > 13440) {
            fadeStep = 6720;
            scrollMax = 13440;
        }
        introDone = true;
    }

    // Converts a 32x16 grid cell index to the centre of that cell in field coordinates.
    public static final void setCursorFromIndex(int index) {
        // Columns are 896 units wide from -14336 and rows 1243 tall down from 9944; adding half a
        // cell gives the centre, so index 0 maps to (-13888, 9323).
        cursorScreenX = (index & 0x1f) * 896 - 14336 + 448;
        cursorScreenY = 9944 - (index >> 5) * 1243 - 621;
    }

    public static final int indexFromScreen(int sx, int sy) {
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
        boolean excCurrentTarget = (flagMask & 0x40) != 0;
        boolean excBackupObject = (flagMask & 0x80) != 0;
        int rank = 0;
        for (int k = 0; k < len; k++) {
            // 8388607 serves as a distance larger than any real one, so the first candidates
            // always enter the list.
            distances[k] = 8388607;
        }
        int i = top + 11;
        while (i-- > top) {
            Sprite lb;
            if (((lb = sprites[i]).flags & flagMask) == 0 && (!excCurrentTarget || lb != currentTarget)
                    && (!excBackupObject || lb != backupObject)) {
                if (rank < len) {
                    rank++;
                }
                int dx;
                int dy;
                if (proximity) {
                    dx = carX - lb.posX;
                    dy = carY - lb.posY;
                } else {
                    dx = carX - lb.homeX;
                    dy = carY - lb.homeY;
                }
                int d1 = Sprite.distance(dx, dy);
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
        if ((lb = debris[side]) == null) {
            enemies[side] = null;
            return;
        }
        int lbx = lb.posX;
        int lby;
        // A sprite near the middle band, or on its own half, gets no highlight.
        if ((lby = lb.posY) > -5161 && lby < 5161 || side == 0 && lbx < 6400 || side == 1 && lbx > -6400) {
            enemies[side] = null;
            return;
        }
        byte[] order = chunkData[side];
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
            // from the edge wins; otherwise the debris sprite itself is used.
            if (Sprite.distance((other = sprites[order[k]]).posX - px, other.posY - py) < 3072) {
                enemies[side] = other;
                return;
            }
        }
        enemies[side] = lb;
    }

    // Pairs defending sprites with the attackers inside the current bounds.
    private static final void refreshSprites(boolean reorder) {
        // The pairing is rebuilt only when the side changes, on request, or every 16 values of
        // energy.
        if (fadeTimer == lives && !reorder && (energy & 0xf) != 0) {
            return;
        }
        int top;
        int bottom;
        // fadeTimer records the side so the next call can tell whether it changed.
        if ((fadeTimer = lives) == 0) {
            top = 0;
            bottom = 11;
        } else {
            top = 11;
            bottom = 0;
        }
        if (fadeTimer == 0) {
            setScrollBounds(fadeTimer, 1, false);
        } else {
            setScrollBounds(fadeTimer, 0, false);
        }
        int rank = sprites.length;
        while (rank-- > 0) {
            // All links are cleared first so attachSprite sees every defender as free.
            sprites[rank].linked = null;
        }
        Sprite live;
        if (backupObject != null && backupObject == debris[1 - fadeTimer]
                && ((fadeTimer == 1) ^ (backupObject.posX < enemyPaths[fadeTimer][2]))) {
            live = backupObject;
            attachSprite(top, live, true, true);
        } else {
            live = null;
        }
        boolean ll = frame == 1;
        int k = 11;
        while (k-- > 0) {
            Sprite lb;
            if (((lb = sprites[bottom + k]).flags & 1) == 0 && lb.posX >= fadeStep && lb.posX <= scrollMax
                    && lb.posY >= clampYMin && lb.posY <= clampYMax && (lb.zone & 1) == 0 && lb != live) {
                attachSprite(top, lb, ll, false);
            }
        }
        // The live sprite is paired last again, after clearing its link, so it takes whichever
        // free defender is then closest.
        if (live != null) {
            live.linked = null;
            attachSprite(top, live, true, false);
        }
    }

    private static final void attachSprite(int i0, Sprite sprite, boolean cross, boolean r) {
        int best = 8388607;
        for (int i = 0; i < 11; i++) {
            Sprite b;
            if ((b = sprites[i0 + i]).kind == 12 && b.linked == null && (b.flags & 1) == 0
                    && (!r || (b.team == 1) == (b.posX > sprite.posX))) {
                if (cross) {
                    int gx0 = sprite.posX - b.homeX;
                    int gy0 = sprite.posY - b.homeY;
                    if (Sprite.abs(gx0) > b.reachX() || Sprite.abs(gy0) > b.reachY()) {
                        continue;
                    }
                }
                int s;
                if ((s = Sprite.distance(sprite.posX - b.posX, sprite.posY - b.posY)) < best) {
                    // Re-linking frees the previously chosen defender, so each sprite ends holding
                    // at most one partner.
                    if (sprite.linked != null) {
                        sprite.linked.linked = null;
                    }
                    sprite.linked = b;
                    b.linked = sprite;
                    best = s;
                }
            }
        }
    }

    private static Sprite findAnchorSprite() {
        int i0;
        if (count == 0) {
            i0 = 0;
        } else {
            i0 = 11;
        }
        int slot;
        // This maps cursorIndex 0 to slot 10 and counts down, wrapping from 10 back to 0 as the
        // index increases.
        if ((slot = 11 - cursorIndex % 11) == 0) {
            slot = 11;
        } else {
            slot--;
        }
        return sprites[slot + i0];
    }

    private static final void pickTargets() {
        if (focusSprite == null) {
            if (((mode3 & 4) == 0) ^ (backupObject.team == 1)) {
                focusSprite = backupObject;
            } else if (backupTarget != null && (((mode3 & 4) == 0) ^ (backupTarget.team == 1))) {
                focusSprite = backupTarget;
            } else {
                focusSprite = findNearestSprites(1 - backupObject.team, 1, 1, true, true)[0];
            }
        }
        int i = sprites.length;
        while (i-- > 0) {
            Sprite sprite;
            if (((sprite = sprites[i]).flags & 1) == 0) {
                sprite.setAction(29, true);
            }
        }
    }

    private static final void resetRound(Sprite lb) {
        if (count == 0) {
            viewX = 11904;
            resetView(10624, 0, 36, true);
        } else {
            viewX = -11904;
            resetView(-10624, 0, 36, true);
        }
        viewY = 0;
        focusSprite = null;
        blockIndexes = new int[2];
        blockIndexes[0] = viewX;
        blockIndexes[1] = viewY;
        Sprite.startPhase(136);
        // The sprite at lives * 11 is the first sprite of the side given by lives.
        Sprite rb = sprites[lives * 11];
        if (count == 0) {
            lb.posX = carX - 512;
            lb.posY = 256;
            lb.heading = 0;
            rb.posX = 13440;
            rb.posY = 0;
            rb.heading = 128;
        } else {
            lb.posX = carX + 512;
            lb.posY = 256;
            lb.heading = 128;
            rb.posX = -13440;
            rb.posY = 0;
            rb.heading = 0;
        }
        debris[count] = lb;
        debris[lives] = rb;
        if (lb.team == 0) {
            lb.setAction(31, true);
            rb.setAction(37, true);
            setTarget(lb);
        } else {
            lb.setAction(35, true);
            rb.setAction(33, true);
            setTarget(rb);
        }
        Sprite.trigger(66, 0);
        Sprite.trigger(66, 1);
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
        // count and lives always hold opposite values 0 and 1.
        if (n == 0 ^ r) {
            count = 0;
            lives = 1;
            return;
        }
        count = 1;
        lives = 0;
    }

    private static final void setMirror(boolean mirrored) {
        if (gameOver != mirrored) {
            gameOver = mirrored;
            Sprite.refreshMirror();
        }
        // The near and far shifts swap when the view is mirrored.
        if (gameOver) {
            Sprite.nearShift = 8;
            Sprite.farShift = 4;
            return;
        }
        Sprite.nearShift = 4;
        Sprite.farShift = 8;
    }

    // Flags the team's sprites that stand beyond the side's line.
    private static final void markAhead(int side) {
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
            if ((side == 1) ^ (lb.posX > keyStates[side])) {
                lb.zone |= 1;
                continue;
            }
            lb.zone &= ~1;
        }
    }

    private static final void resetLanes() {
        keyStates[0] = 13440;
        keyStates[1] = -13440;
        laneIndices[0] = 32;
        laneIndices[1] = 0;
        int i = sprites.length;
        while (i-- > 0) {
            sprites[i].zone = 0;
        }
        pendingBody = null;
    }

    // Places the side's line at the second-furthest opposing sprite, or at the player if further.
    private static final void updateLine(int side) {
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
        if ((side == 1) ^ (lineX < carX)) {
            lineX = carX;
        }
        keyStates[side] = lineX;
        // The line is also stored as a 896-wide column index, the same grid as indexFromScreen.
        laneIndices[side] = (lineX + 14336) / 896;
    }

    private static void lockSprite(Sprite lb) {
        if (pendingBody != null) {
            return;
        }
        int i = sprites.length;
        while (i-- > 0) {
            Sprite other;
            // Bit 2 marks teammates already beyond the line when the lock is taken, and the line
            // is saved in slot team + 2.
            if ((other = sprites[i]) != lb && other.team == lb.team && (other.zone & 1) != 0) {
                other.zone |= 2;
                continue;
            }
            other.zone &= ~2;
        }
        keyStates[lb.team + 2] = keyStates[lb.team];
    }

    public static final void beginDrag(Sprite lb, int dx, int dy) {
        if (mode3 != 0) {
            return;
        }
        mainActor = lb;
        gravityX = dx;
        gravityY = dy;
        // A drag ending in the middle band close to the opposing end selects mode 512; any other
        // drag selects 1024.
        if (dy > -5161 && gravityY < 5161 && (mainActor.team == 0 && gravityX < -9216 || mainActor.team == 1 && gravityX > 9216)) {
            mode3 = 512;
            return;
        }
        mode3 = 1024;
    }
}
