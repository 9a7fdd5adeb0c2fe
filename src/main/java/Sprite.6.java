public final class Sprite {
    private static long randomSeed;
    private static final int presetValue;
    // Node layout triples: x, y, flags
    private static final int[] layoutData;
    // Node pairs packed as two nibbles (low = first node, high = second node)
    private static final byte[] bitmapData;

    public int direction;
    public int health;
    public int flags;        // bit 0 ⇒ anchored: skipped by layoutSide, defaultCode mirrored by flipVertical
    public int posX;
    public int posY;
    public int frameCount;

    public int velX;
    public int velY;
    public int heading;

    public static byte[] tileBytes;
    private static final int[][] angleTable2;
    public static final int[][] angleTable;

    public int homeX;
    public int defaultCode;

    private static boolean globalFlag;

    public int moveX;
    private int moveMode = 2;

    public static short[][][] animationTables;
    private static int[] sharedBuffer;
    private boolean stateFlag;

    private int driftX;
    private int driftY;

    private static final int[][] collisionPoints;
    private static int carFlag;

    private static final int[] rotationTable;
    private static int rotationFlag;

    private int animOffset;
    private int stage;
    public int kind;
    private int hitCount;
    private int lastDir;
    private int frameIndex;

    public static final void initSide(final int side) {
        final int base;
        if (side == 0) {
            base = 0;
            GameCanvas.sprites[0].homeX = -12032;
            GameCanvas.sprites[0].flags |= 1;
        } else {
            base = 11;
            GameCanvas.sprites[11].homeX = 12032;
            GameCanvas.sprites[11].flags |= 1;
        }
        int src = 0;
        // Each node takes two bytes (x, y), so side 1 starts at byte 22.
        int dst = base << 1;
        tileBytes[dst++] = -47;
        tileBytes[dst++] = 0;
        for (int node = 1; node < 11; node++) {
            tileBytes[dst++] = (byte) layoutData[src++];
            int y = layoutData[src++];
            GameCanvas.sprites[node + base].flags = (byte) layoutData[src++];
            // This is (side == 1) XOR mirrored: side 1 is stored y-flipped unless the field is
            // mirrored, and side 0 the reverse.
            if (side == 1 ^ GameCanvas.mirrored)
                y = -y;
            tileBytes[dst++] = (byte) y;
        }
        angleTable[side][0] = 39;
        angleTable[side][1] = -19;
        angleTable[side][2] = 50;
        angleTable[side][3] = -25;

        // Rest length of every linked node pair
        final int length = bitmapData.length;
        final byte[] links = new byte[length];
        final int[] restLengths = new int[length];
        for (int q = 0; q < length; q++) {
            final byte link = bitmapData[q];
            final int i0 = base + (link & 0xf);
            final int i1 = base + ((link & 0xf0) >> 4);
            // Coordinates are shifted into 8-bit fixed point so the rest lengths match sprite
            // positions.
            final int deltaX = (tileBytes[i1 << 1] - tileBytes[i0 << 1]) << 8;
            final int deltaY = (tileBytes[(i1 << 1) + 1] - tileBytes[(i0 << 1) + 1]) << 8;
            links[q] = link;
            restLengths[q] = distance(deltaX, deltaY);
        }
        angleTable2[side] = restLengths;
    }

    public static final void flipVertical() {
        int idx = 1;
        int q = GameCanvas.sprites.length;
        while (q-- > 0) {
            tileBytes[idx] = (byte) -tileBytes[idx];
            final Sprite sp = GameCanvas.sprites[q];
            // Only anchored sprites are mirrored here. Non-anchored ones get defaultCode
            // recomputed from tileBytes by layoutSide.
            if ((sp.flags & 1) != 0)
                sp.defaultCode = -sp.defaultCode;
            idx += 2;
        }
        // Negating y maps the range [b3, b3+b2] onto [−(b3+b2), −b3], so the new start is
        // −(b2+b3). With 50 and −25 this gives −25, unchanged because that range is symmetric.
        angleTable[0][3] = -(angleTable[0][2] + angleTable[0][3]);
        angleTable[1][3] = -(angleTable[1][2] + angleTable[1][3]);
    }

    public static final void layoutSide(final int side,
            final int gameLeft, final int gameRight,
            final int gameTop, final int gameBot) {
        final int[] b = angleTable[side];
        int scaleX, offsetX, offsetY;
        final int scaleY;

        if (side == 0) {
            // Example: width 390 with b[0] = 39 gives scaleX 10, and offsetX = left + 190 puts x =
            // −19 at the left edge. Side 1 gets a negative scale, mirrored from the right edge.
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
            // Anchored nodes keep the home position set in initSide.
            if ((sp.flags & 1) != 0)
                continue;

            // health is used as the node index within the side.
            final int idx = ((base + sp.health) << 1);
            sp.homeX = offsetX + tileBytes[idx] * scaleX;
            sp.defaultCode = offsetY + tileBytes[1 + idx] * scaleY;
        }
    }

    public static final void resetPositions() {
        int t = GameCanvas.sprites.length;
        while (t-- > 0) {
            final Sprite currentSprite;
            currentSprite = GameCanvas.sprites[t];
            currentSprite.posX = currentSprite.homeX;
            currentSprite.posY = currentSprite.defaultCode;
            currentSprite.posX += randomInt(128) - 64;
            currentSprite.posY += randomInt(128) - 64;
            currentSprite.velX = 0;
            currentSprite.velY = 0;
            // Each sprite starts at rest and facing the car.
            currentSprite.heading = angleTo(GameCanvas.carX - currentSprite.posX,
                    GameCanvas.carY - currentSprite.posY);
        }
    }

    public static final void applyForces(final int side) {
        // Forces are recomputed only when the low four bits of cacheStamp are zero, which is once
        // every 16 stamps.
        if ((GameCanvas.cacheStamp & 15) != 0)
            return;

        final int base = side == 0 ? 0 : 11;
        int q = base + 11;
        while (q-- > base) {
            final Sprite sp = GameCanvas.sprites[q];
            // Drift accumulates over every link touching a node, so it must be cleared before the
            // link loop.
            sp.driftX = sp.driftY = 0;
        }

        final int[] b = angleTable2[side];
        int q2 = bitmapData.length;
        while (q2-- > 0) {
            final int i0 = base + (bitmapData[q2] & 0xf);
            final int i1 = base + (bitmapData[q2] >> 4 & 0xf);
            final Sprite ip0 = GameCanvas.sprites[i0];
            final Sprite ip1 = GameCanvas.sprites[i1];
            final int deltaX = ip1.posX - ip0.posX;
            final int deltaY = ip1.posY - ip0.posY;
            final int d = distance(deltaX, deltaY);
            // Coincident nodes have no direction, and dividing by d would throw.
            if (d == 0)
                continue;

            // Damping on relative velocity plus spring toward the rest length
            final int kt = ((ip1.velX - ip0.velX) * deltaX
                    + (ip1.velY - ip0.velY) * deltaY) / d;
            // The spring term is 192·(d − rest) plus 32·kt damping, divided by d so that kn·deltaX
            // is the force along the link. When stretched, kn > 0 pulls ip0 toward ip1, and ip1
            // gets the opposite share, so each link's forces sum to zero.
            final int kn = (32 * kt
                    + 192 * (d - b[q2])) / d;

            final int kx = kn * deltaX;
            final int ky = kn * deltaY;
            ip0.driftX += kx;
            ip0.driftY += ky;
            ip1.driftX -= kx;
            ip1.driftY -= ky;
        }
    }

    public static final void setAngleLimit(final int x, final int y,
            final int x2, final int y2, final int side) {
        if (side == 0)
            carFlag |= 2047;
        else
            carFlag |= 4192256;
        collisionPoints[side][0] = x;
        collisionPoints[side][1] = y;
        final int l = distance(x2 - x, y2 - y);
        // The direction is stored as a unit vector with 8 fractional bits. (x, y) and (x2, y2)
        // must differ, or l is zero and the division throws.
        collisionPoints[side][2] = (x2 - x << 8) / l;
        collisionPoints[side][3] = (y2 - y << 8) / l;
    }

    public static final void setRotation(final int rot, final int side) {
        if (side == 0)
            rotationFlag |= 2047;
        else
            rotationFlag |= 4192256;
        rotationTable[side] = rot;
    }

    private void setFrameLimit(int limit, boolean always) {
        lastDir = limit;
        // The counter is restarted when it is already past the new limit, or when forced.
        if (hitCount > lastDir || always)
            hitCount = 0;
    }

    // -----------------------------------------------------------------------
    // Sprite.startAnimation(int kindOfState, int stateTime)
    //
    // Selects the animation row in GameCanvas.shortGridA and the timeline mode
    // (see advanceFrame). Returns false if the row index is out of range.
    // -----------------------------------------------------------------------
    private boolean startAnimation(int kindOfState, int stateTime) {
        // Only the upper bound is checked, so kindOfState must be non-negative.
        if (kindOfState >= GameCanvas.shortGridA.length) {
            return false;
        }
        this.kind = kindOfState;
        this.stage = stateTime;
        animOffset = frameIndex = 0;
        return true;
    }

    // -----------------------------------------------------------------------
    // Sprite.advanceFrame()
    //
    // Steps a sprite through the frames of its current animation, according to
    // the timeline mode selected in startAnimation().
    //
    // Flow:
    //   1. Increment per-frame stopwatch; wait until it reaches "lastDir".
    //   2. Depending on timeline mode (1=loop, 2=stopped, other=play once) bump
    //      "animOffset" and apply wrap/stop logic.
    //   3. Always increment "frameIndex".
    //
    //  shortGridA rows look like { frameCount, moveType, … }
    // -----------------------------------------------------------------------
    private void advanceFrame() {
        if (hitCount < lastDir || stage == 2) {
            ++hitCount; // Wait one more pass.
        } else {
            hitCount = 0;
            ++animOffset;
            if (stage == 1) {
                if (animOffset >= GameCanvas.shortGridA[kind][0]) {
                    animOffset = 0;
                }
            } else if (animOffset >= GameCanvas.shortGridA[kind][0] - 1) {
                animOffset = GameCanvas.shortGridA[kind][0] - 1;
                stage = 2; // reached last frame → stop
            }
        }
        ++frameIndex;
    }

    // Derives a move mode from moveMode according to the animation row's type.
    private int stepMoveMode() {
        // moveMode itself is never changed; only the derived value is returned. In type 5, 1
        // becomes 0, 3 becomes 1, and 2 is kept.
        int rv = moveMode;
        switch (GameCanvas.shortGridA[kind][1]) {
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
