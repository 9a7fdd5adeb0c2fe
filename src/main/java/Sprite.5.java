/**
 * Instances live in gameCanvas.sprites. The static fields, including aimHeading, elapsed and
 * queuedDelay, are shared by every sprite.
 */
public final class Sprite {
    private static long timestamp;
    private static final int BASE_VALUE;
    private static final int[] valueTable;
    private static final byte[] byteTable;
    public int side;
    public int direction;
    public int health;
    /**
     * One byte per slot 0..5, the slots isSlotFree reads.
     */
    public byte[] damage = new byte[6];
    public static int keyDownMask;
    public int flags;
    public int posX;
    public int posY;
    public int frameCount;
    public int bounceCount;
    public int velX;
    public int velY;
    private int burnTime;
    /**
     * 256 units per circle: headings are masked with 0xFF, and 128 faces the opposite way.
     */
    public int heading;
    public int health2;
    private int aimX;
    private int aimY;
    public int distance;
    private static int elapsed;
    public Sprite pendingCallback;
    public int index;
    private static final int[][] angleTable2;
    public static final int[][] angleTable;
    public int homeX;
    public int defaultCode;
    private int aimAngle;
    private int aimRange;
    private static boolean paused;
    public int state;
    public static int fuel;
    private static Sprite cachedTarget;
    public int moveX;
    public int moveY;
    public int moveZ;
    private static Sprite focusShip;
    private static Sprite activeUnit;
    private static int[] lookupTable2;
    /**
     * Starts at mode 2, the level mode.
     */
    private int moveMode = 2;
    public int command = -1;
    private int nextPhase = -1;
    private int pendingPhase = -1;
    private static int queuedDelay;
    private static int aimHeading;
    public int action;
    public static short[][][] animFrames;
    public static byte[] frameData;
    private int speed;
    private int extraFlags;
    private int actionFlags;
    private static int[] keyStates;
    private Sprite followTarget2;
    private int goalX;
    private int goalY;
    // steering mode: 1 = follow followTarget2, 4 = head for (goalX, goalY), otherwise (aimX, aimY)
    private int accelState;
    private static int globalSpeed;
    private int goalX2;
    private int goalY2;
    private boolean hasWaypoint;
    private boolean alerted;
    private int distanceToGoal;
    // pair-check cooldown used by separateEntities
    private int repelCooldown;
    private int impulseX;
    private int impulseY;
    // push between sprites of different sides
    private int avoidX;
    private int avoidY;
    private static final int[] rotationTable;
    private int animOffset;
    private int stage;
    public int kind;
    private int mirror;
    private int hitCount;
    private int lastDir;
    private int frameIndex;

    private final boolean isSlotFree(int slot) {
        if (lookupLevel(4 - (damage[slot] >> 2)) == 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Dibuja este sprite en (x, y) en coordenadas de pantalla.
     */
    public final void drawAt(int x, int y) {
        short frameStride = gameCanvas.shortGridA[kind][0];

        int frame = currentFrame();
        // Three bytes per cell (image, anchorX, anchorY), with shortGridA[kind][0] cells per
        // frame. Example: stride 4, frame 2, animOffset 1 gives 2*4*3 + 3 = 27.
        int cell = frame * frameStride * 3 + animOffset * 3;

        // The image index is read unsigned (0..255); the anchors stay signed.
        int image = gameCanvas.byteGridA[kind][cell] & 0xFF;
        byte anchorX = gameCanvas.byteGridA[kind][cell + 1];
        byte anchorY = gameCanvas.byteGridA[kind][cell + 2];

        byte width;
        byte height;
        short[] pixels;
        // con health == 0 se usa el grupo de imágenes 0; si no, el grupo del bando.
        if (health == 0) {
            width = gameCanvas.byteCubeA[0][image][0];
            height = gameCanvas.byteCubeA[0][image][1];
            pixels = gameCanvas.sampleData[0][image];
        } else {
            width = gameCanvas.byteCubeA[1 + side][image][0];
            height = gameCanvas.byteCubeA[1 + side][image][1];
            pixels = gameCanvas.sampleData[1 + side][image];
        }

        gameCanvas.drawSpriteTransformed(pixels, width, 0, 0, width, height, mirror,
                x - anchorX, y - anchorY, 0x21);

        int[] list = computeOffset(true);

        if (list != null) {
            gameCanvas.stepFrame(x + list[0], y + list[1]);
        }
        if (!gameCanvas.paused) {
            syncState();
        }
        // Marker row 0 marks the current target while dirty. Otherwise only leftBarrier gets a
        // marker, and only while showMenu, using row 4 or 8 by flags bit 0. It is drawn 19 units
        // above y.
        int markerRow;
        boolean notTarget = (!gameCanvas.dirty || this != gameCanvas.currentTarget);
        if (!notTarget) {
            markerRow = 0;
        } else {
            if (!gameCanvas.showMenu || this != gameCanvas.leftBarrier) {
                return;
            }

            if ((flags & 1) == 0) {
                markerRow = 4;
            } else {
                markerRow = 8;
            }
        }
        gameCanvas.drawSpriteTransformed(gameCanvas.arrowImage, 6, 0, markerRow, 6, 4, 0,
                x, y - 0x11 - 2, 0x21);
    }

    /**
     * Actualiza el seguimiento de cámara y el estado, sin dibujar el sprite.
     */
    public final void refresh() {
        computeOffset(false);
        if (!gameCanvas.paused) {
            syncState();
        }
    }

    private final int[] computeOffset(boolean on) {
        // Only the tracked body moves the camera. Other sprites return null, so drawAt skips
        // stepFrame.
        if (gameCanvas.trackedBody != this) {
            return null;
        }

        // A kind without a table drops the tracking. When drawing, projection and frame step then
        // use the stored camera values.
        if (gameCanvas.kindTables[kind] == null) {
            gameCanvas.trackedBody = null;
            if (on) {
                gameCanvas.updateProjection(gameCanvas.carX, gameCanvas.carY, gameCanvas.carZ, gameCanvas.gameOver);
                gameCanvas.stepFrame(gameCanvas.lastKey, gameCanvas.frameTime);
            }
            return null;
        }

        int frame = currentFrame();
        int offsetX = -gameCanvas.cos(kind, frame, animOffset);
        int offsetY = -gameCanvas.sin(kind, frame, animOffset);

        // Same mirror bit as the image, so the offset flips with it.
        if ((mirror & 0x2000) != 0) {
            offsetX = -offsetX;
        }

        // The raw offset is returned, before the projection below rewrites offsetX and offsetY.
        int[] list = new int[2];
        list[0] = offsetX;
        list[1] = offsetY;

        int depth = (gameCanvas.carZ * 2098 >> 8) + (offsetY << 8);
        offsetY = depth * (-39673) / ((depth * 211 + 39202992) >> 8);
        offsetX = offsetX * (offsetY * 211 - (-10156288)) / 272243;

        // gameOver mirrors the x offset, as chooseMoveMode mirrors the image.
        if (gameCanvas.gameOver) {
            gameCanvas.carX = posX - offsetX;
        } else {
            gameCanvas.carX = posX + offsetX;
        }

        gameCanvas.carY = posY + offsetY;
        gameCanvas.backupObject = this;

        return list;
    }

    /**
     * Elige el espejo (mirror) y el modo de inclinación (moveMode) según el
     * rumbo actual y el tipo de sprite.
     */
    public final void chooseMoveMode() {
        int cosH = cos(heading);
        int sinH = sin(heading);

        // Mirror follows the sign of cosH, inverted while gameOver, matching the inverted x offset
        // in computeOffset.
        if ((cosH >= 0) ^ (gameCanvas.gameOver)) {
            mirror = 0;
        } else {
            mirror = 0x2000;
        }

        if (kind == 0xE) {
            // kind 14: siempre modo 0
            moveMode = 0;
            return;
        }

        // Kind masks: 0x20 is kind 5; 0x2006 is kinds 1, 2 and 13; 0x819 is kinds 0, 3, 4 and 11;
        // 6 is kinds 1 and 2. Java shifts by kind mod 32, so kinds 32 and up alias smaller ones.
        int kindBit = 1 << kind;
        boolean noSteepA = (0x20 & kindBit) != 0;
        boolean preferLevel = (0x2006 & kindBit) != 0;
        boolean alwaysLevel = (0x819 & kindBit) != 0;
        boolean noSteepB = (6 & kindBit) != 0;

        int scale = scaleOf(cosH);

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
     * Places the sprite 512 units from the camera, along a heading picked from the energy bits.
     */
    private final void placeAtCamera() {
        actionFlags = 96;
        velX = 0;
        velY = 0;

        if ((gameCanvas.energy & 0x10) != 0) {
            aimHeading = 80;
        } else {
            aimHeading = 48;
        }

        // The heading ends as 48 or 80, or their negation masked into 0..255: -48 gives 208 and
        // -80 gives 176. aimHeading is static and shared by all sprites.
        if ((gameCanvas.energy & 0x40) != 0) {
            aimHeading = -aimHeading;
        }

        aimHeading = aimHeading & 0xFF;
        posX = gameCanvas.carX - (512 * cos(aimHeading) >> 8);
        posY = gameCanvas.carY - (512 * sin(aimHeading) >> 8);

        updateMotion();
    }

    /**
     * Places the sprite 960 units to the left or right of the camera.
     */
    private final void placeOffscreen() {
        velX = 0;
        velY = 0;

        if ((gameCanvas.energy & 0x10) != 0) {
            posX = gameCanvas.carX - 960;
            aimHeading = 0;
        } else {
            posX = gameCanvas.carX + 960;
            aimHeading = 128;
        }

        posY = gameCanvas.carY;
        updateMotion();
    }

    /**
     * Places the sprite at the starting position of its side.
     */
    private final void placeAtStart() {
        actionFlags = -1;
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

        updateMotion();
    }

    /**
     * Places the sprite at the camera, makes it the tracked body and sets a goal 256 units above
     * or below it.
     */
    private final void placeAtCenter() {
        actionFlags = -1;
        velX = 0;
        velY = 0;
        posX = gameCanvas.carX;
        posY = gameCanvas.carY;
        updateMotion();
        // updateMotion has already run before this sprite becomes the tracked body and carZ
        // changes.
        gameCanvas.trackedBody = this;
        gameCanvas.carZ = 0x200;

        // Heading and goal come from the same energy bit, so heading 64 goes with +256 in y and
        // -64 with -256.
        if ((gameCanvas.energy & 1) != 0) {
            heading = 64;
        } else {
            heading = -64;
        }

        if ((gameCanvas.energy & 1) != 0) {
            setGoal(posX, posY + 256);
        } else {
            setGoal(posX, posY - 256);
        }
    }

    /**
     * Places the sprite dx from the camera, with its y moved dy towards zero.
     */
    public final void offsetFromCamera(int dx, int dy) {
        posX = gameCanvas.carX + dx;
        posY = gameCanvas.carY;

        // y moves toward zero only while dy ≤ |posY|; a posY of 0 ends at -dy.
        if (posY < 0) {
            posY += dy;
        } else {
            posY -= dy;
        }

        updateMotion();
    }

    /**
     * Requests the next phase. While phase 30 runs and force is false, the request is kept as the
     * pending phase instead.
     *
     * @param cmd    phase to request
     * @param force  true to set it as the next phase even while phase 30 runs
     */
    public final void requestPhase(int cmd, boolean force) {
        // While phase 30 runs, pendingPhase keeps only the latest request.
        if (cmd == 0x1E || cmd == 0xE) {
            return; // phases 30 and 14 can't be requested here
        }
        if (command != 0x1E || force) {
            nextPhase = cmd;
            return;
        }
        pendingPhase = cmd;
    }

    /**
     * Sets phase 14 as the next phase and stores the delay for it. The first parameter is not read.
     */
    private final void setDelayedPhase(int ignored, int delay) {
        nextPhase = 14;
        queuedDelay = delay;
    }

    /**
     * Runs one step of the current action and requests the pending phase when it ends.
     */
    private final void updateBehavior() {
        Sprite self = this;

        boolean done;
        if (stage == 2) {
            done = (self.hitCount >= self.lastDir);
        } else {
            done = false;
        }

        int anim = frameIndex;
        boolean frameAdvanced = false;

        switch (action) {
            case 0:
                if (anim <= 3) {
                    avoidObstacles();
                    if (anim == 3) {
                        if ((state & 4) != 0) {
                            gameCanvas.focusBody(this);
                            elapsed = gameCanvas.frameCounter;
                        }
                        frameAdvanced = true;
                    }
                }
                break;
            case 1:
                if (anim <= 1) {
                    if (anim == 1) {
                        if ((state & 4) != 0) {
                            gameCanvas.focusBody(this);
                            elapsed = gameCanvas.frameCounter;
                        }
                        frameAdvanced = true;
                    }
                }
                break;
            case 2:
                if (anim <= 1) {
                    avoidObstacles();
                    state |= 8;
                    if (anim == 1) {
                        if (gameCanvas.carZ > 437 && gameCanvas.carZ <= 561 && distance <= 240) {
                            gameCanvas.focusBody(this);
                            elapsed = gameCanvas.frameCounter;
                        }
                        frameAdvanced = true;
                    }
                }
                break;
            case 3: {
                posX += velX;
                posY += velY;
                // Look-ahead point 160 units along heading. Distances to the camera and to other
                // sprites are measured from it, not from posX/posY.
                int nextX = posX + (cos(heading) * 160 >> 8);
                int nextY = posY + (sin(heading) * 160 >> 8);

                if (anim <= 6) {
                    int distFromPlayer = approxDistance(nextX - gameCanvas.carX, nextY - gameCanvas.carY);
                    if (gameCanvas.trackedBody == null && distFromPlayer <= 286 && gameCanvas.carZ <= 72) {
                        moveX = 0;
                        moveY = 0;
                        // Only with burnTime > 0, so the divisor is nonzero. boost = 46 +
                        // (burnTime*216>>8); burnTime 256 gives 262, scaling velocity by 262/256.
                        if (burnTime > 0) {
                            int boost = 46 + (burnTime * 216 >> 8);
                            moveX = velX * boost / burnTime;
                            moveY = velY * boost / burnTime;
                        }
                        moveZ = 0;
                        gameCanvas.focusBody(this);
                    }

                    int n = gameCanvas.sprites.length;
                    while (n-- > 0) {
                        Sprite other = gameCanvas.sprites[n];
                        if (other == this) {
                            continue;
                        }
                        // Skips sprites with flags bit 0 set, or already in action 2 under command
                        // 30. Any other sprite within 200 of the look-ahead point is switched to
                        // action 2 with phase 13 to follow.
                        if ((other.flags & 1) == 0 && (other.command != 0x1E || other.action != 2)) {
                            int dist = approxDistance(nextX - other.posX, nextY - other.posY);
                            if (dist >= 200) {
                                continue;
                            }
                            if (other.side != side) {
                                int alignment = cos(heading) * cos(other.heading) + sin(heading) * sin(other.heading);
                                if (alignment > cos(8)) {
                                    gameCanvas.fireAt(this, nextX, nextY);
                                }
                            }
                            other.changePhase(0x1E, 2, 0xD);
                        }
                    }
                }
                // Each step burnTime drops by speed/6 and velocity shrinks by the remaining
                // fraction. Example at speed 385: 385 becomes 321, ratio = (321<<8)/385 = 213, so
                // velocity keeps 213/256. oldBurn is above zero here, so the division never
                // divides by zero. Falling below zero stops the motion outright.
                if (burnTime > 0) {
                    int oldBurn = burnTime;
                    burnTime -= speed / 6;
                    if (burnTime < 0) {
                        burnTime = 0;
                        velX = 0;
                        velY = 0;
                    } else {
                        int ratio = (burnTime << 8) / oldBurn;
                        velX = velX * ratio >> 8;
                        velY = velY * ratio >> 8;
                    }
                }
                break;
            }
            case 4:
                if (gameCanvas.trackedBody != this && anim >= 1) {
                    if (gameCanvas.carZ > 28 && gameCanvas.carZ < 565 && distance < 240) {
                        gameCanvas.trackedBody = this;
                        gameCanvas.playerX = 0;
                        gameCanvas.playerY = 0;
                        gameCanvas.cursorIndex2 = 0;
                    }
                }
                if (done) {
                    if (gameCanvas.trackedBody != this) {
                        pendingPhase = 0x19;
                    } else {
                        pendingPhase = 0x1C;
                    }
                }
                break;
            case 5:
                if (anim == 0) {
                    if (gameCanvas.carZ > 309 && gameCanvas.carZ < 877) {
                        if (distance < 350) {
                            gameCanvas.steerTowards(this);
                        }
                    }
                } else {
                    if (done) {
                        if (gameCanvas.trackedBody != this) {
                            pendingPhase = 0x19;
                        } else {
                            pendingPhase = 0x1C;
                        }
                    }
                }
                break;
            case 6:
            case 7:
                if (anim < 10) {
                    state |= 8;
                    int cosA = cos(aimAngle);
                    int sinA = sin(aimAngle);

                    // frameData[0..9] hold the per-frame step for actions 6 and 7, scaled by
                    // aimRange and then by laneWidths[side][18]. The tip bytes start at offset 10,
                    // or 60 for kind 1.
                    int step = (frameData[anim] * aimRange >> 8);
                    int scaledLen = (step * gameCanvas.laneWidths[side][18]) >> 8;

                    posX += scaledLen * cosA >> 8;
                    posY += scaledLen * sinA >> 8;

                    int approach = cos(heading) * gameCanvas.playerX + sin(heading) * gameCanvas.playerY;
                    if (approach < 0 && gameCanvas.backupTarget != this) {
                        // extremos A y B del segmento de golpe, leídos de frameData y
                        // proyectados desde la posición del sprite
                        int perpLX = sinA;
                        int sgn = (perpLX >= 0) ? 3 : 1;
                        int isSide1 = (sgn == 3) ? 1 : 0;

                        // Tip table layout: 30 bytes per half (chosen by the sign of sinA), 6
                        // bytes per animOffset, and 3 bytes (x, y, z) per tip, B before A.
                        // Example: kind 0, sinA ≥ 0, animOffset 2 gives 10 + 30 + 12 = 52.
                        int anchorOffset;
                        if (this.kind == 1) {
                            anchorOffset = 60 + isSide1 * 30 + animOffset * 6;
                        } else {
                            anchorOffset = 10 + isSide1 * 30 + animOffset * 6;
                        }

                        int tipAX = frameData[anchorOffset + 3];
                        byte tipAY = frameData[anchorOffset + 4];
                        byte tipAZ = frameData[anchorOffset + 5];

                        int tipBX = frameData[anchorOffset];
                        byte tipBY = frameData[anchorOffset + 1];
                        byte tipBZ = frameData[anchorOffset + 2];

                        if (this.side == 1) {
                            tipAX = -tipAX;
                            tipBX = -tipBX;
                        }

                        int splashOffsetAScrnY0 = ((tipAZ << 16) / 2098);
                        int splashOffsetAScrnY1 = posY + ((tipAY * (-39673)) << 8) / ((tipAY * 211 + 39202992) >> 8);
                        int splashOffsetAScrnX =
                                posX + (tipAX * (splashOffsetAScrnY1 * 211 - (-10156288))) / 272243;

                        int splashOffsetBScrnY0 = ((tipBZ << 16) / 2098);
                        int splashOffsetBScrnY1 = posY + ((tipBY * (-39673)) << 8) / ((tipBY * 211 + 39202992) >> 8);
                        int splashOffsetBScrnX =
                                posX + (tipBX * (splashOffsetBScrnY1 * 211 - (-10156288))) / 272243;

                        gameCanvas.focusX = (splashOffsetAScrnX + splashOffsetBScrnX) >> 1;
                        gameCanvas.focusY = (splashOffsetAScrnY1 + splashOffsetBScrnY1) >> 1;
                        gameCanvas.focusZ = (splashOffsetAScrnY0 + splashOffsetBScrnY0) >> 1;

                        // Both dot products positive means the camera point projects strictly
                        // between A and B. The distance test below therefore applies to the
                        // segment, not its extension.
                        boolean inFront = ((gameCanvas.carX - splashOffsetBScrnX) * (splashOffsetAScrnX - splashOffsetBScrnX)
                                + (gameCanvas.carY - splashOffsetBScrnY1) * (splashOffsetAScrnY1 - splashOffsetBScrnY1)
                                + (gameCanvas.carZ - splashOffsetBScrnY0) * (splashOffsetAScrnY0 - splashOffsetBScrnY0) > 0);

                        boolean behind = ((gameCanvas.carX - splashOffsetAScrnX) * (splashOffsetBScrnX - splashOffsetAScrnX)
                                + (gameCanvas.carY - splashOffsetAScrnY1) * (splashOffsetBScrnY1 - splashOffsetAScrnY1)
                                + (gameCanvas.carZ - splashOffsetAScrnY0) * (splashOffsetBScrnY0 - splashOffsetAScrnY0) > 0);

                        if (inFront && behind) {
                            int px = gameCanvas.carX;
                            int py = gameCanvas.carY;
                            int pz = gameCanvas.carZ;
                            int threshold = gameCanvas.laneWidths[this.side][17];

                            int dx = splashOffsetBScrnX - splashOffsetAScrnX;
                            int dy = splashOffsetBScrnY1 - splashOffsetAScrnY1;
                            int dz = splashOffsetBScrnY0 - splashOffsetAScrnY0;
                            int wx = splashOffsetAScrnX - px;
                            int wy = splashOffsetAScrnY1 - py;
                            int wz = splashOffsetAScrnY0 - pz;

                            // Squared distance test. a = |d|², b = w·d and c = |w|², each scaled
                            // down by 256. So a*c − b*b equals a times the squared distance from
                            // the camera point to line AB. Comparing it with a times threshold²
                            // needs no square root or division.
                            int a = (dx * dx + dy * dy + dz * dz) >> 8;
                            int b = (wx * dx + wy * dy + wz * dz) >> 8;
                            int c = (wx * wx + wy * wy + wz * wz) >> 8;

                            int numerator = a * c - b * b;
                            int thresholdSq = a * ((threshold * threshold) >> 8);

                            if (numerator < thresholdSq) {
                                // Above magnitude 349 the player vector is deflected: turned to
                                // the segment direction plus or minus 32 heading units, and halved
                                // in length. Otherwise this sprite takes the tracked body and the
                                // camera point jumps to the segment midpoint.
                                int mag = magnitude3(gameCanvas.playerX, gameCanvas.playerY, gameCanvas.cursorIndex2);
                                if (mag > 349) {
                                    int dX = splashOffsetAScrnX - splashOffsetBScrnX;
                                    int dY = splashOffsetAScrnY1 - splashOffsetBScrnY1;
                                    int e = magnitude2(gameCanvas.playerX, gameCanvas.playerY);
                                    int az = angleTo(dX, dY);
                                    if ((this.side == 1) ^ (this.kind == 1)) {
                                        az -= 32;
                                    } else {
                                        az += 32;
                                    }
                                    gameCanvas.playerX = cos(az) * (e >> 1) >> 8;
                                    gameCanvas.playerY = sin(az) * (e >> 1) >> 8;
                                    gameCanvas.backupObject = this;
                                } else {
                                    gameCanvas.trackedBody = this;
                                    gameCanvas.playerX = 0;
                                    gameCanvas.playerY = 0;
                                    gameCanvas.cursorIndex2 = 0;
                                    gameCanvas.carX = gameCanvas.focusX;
                                    gameCanvas.carY = gameCanvas.focusY;
                                    gameCanvas.carZ = gameCanvas.focusZ;
                                }
                            }
                        }
                    }
                }
                // Actions 6 and 7 pick their follow-up phase themselves and return, so
                // pendingPhase is not used for them.
                if (done) {
                    if (gameCanvas.trackedBody == this && gameCanvas.energy == 0) {
                        requestPhase(0x1C, true);
                    } else {
                        requestPhase(0x1A, true);
                    }
                    return;
                }
                break;
            case 8:
                if (gameCanvas.carZ < 284) {
                    if (distance < 240) {
                        gameCanvas.trackedBody = this;
                        gameCanvas.playerX = 0;
                        gameCanvas.playerY = 0;
                        gameCanvas.cursorIndex2 = 0;
                    }
                }
                if (done) {
                    if (gameCanvas.trackedBody != this) {
                        pendingPhase = 0x19;
                    } else {
                        pendingPhase = 0x1C;
                    }
                }
                break;
            case 9:
                state |= 8;
                gameCanvas.focusBody(this);
                break;
        }

        // Actions 0 and 1 move by the animation's per-frame offset, rotated from local axes by
        // heading. done then holds only on the last frame, replacing the stage test above.
        if (action <= 1) {
            short stepX = animFrames[action][anim][0];
            short stepY = animFrames[action][anim][1];
            int cosH = cos(heading);
            int sinH = sin(heading);
            posX += (stepX * cosH - stepY * sinH) >> 8;
            posY += (stepX * sinH + stepY * cosH) >> 8;

            done = (anim == animFrames[action].length - 1);
        }

        if (frameAdvanced && gameCanvas.currentTarget == this) {
            reset();
        }

        // The pending phase becomes the next phase. requestPhase drops 30 and 14, so neither can
        // follow this way.
        if (done) {
            requestPhase(pendingPhase, true);
            return;
        }
    }

    /**
     * Clears the motion of actions 2 and 4 and ends the current action.
     */
    private final void stopMotion() {
        if (action == 2) {
            velX = 0;
            velY = 0;
            burnTime = 0;
        }

        if (action == 4) {
            velX = 0;
            velY = 0;
            burnTime = 0;
        }

        action = -1;
    }

    /**
     * Starts action cmd: plays its animation, keeps next (or the current command) as the phase to
     * follow, and runs its first step. The first parameter is not read.
     */
    private void changePhase(int unused, int cmd, int next) {
        // Re-entering the action already running under command 30 does nothing.
        if (command == 0x1E && cmd == action) {
            return;
        }

        if (cmd == 0) {
            playAnimation(8, 0);
            applyPhase(1, true);
        }

        if (cmd == 2) {
            playAnimation(12, 0);
            applyPhase(1, true);
        }

        if (cmd == 1) {
            playAnimation(6, 0);
            applyPhase(1, true);
        }

        if (cmd == 3) {
            playAnimation(10, 0);
            applyPhase(1, true);
            // For burnTime 0..136, speed = 181 + (burnTime*385>>8) lies in 181..385. Example at
            // 136: 52360>>8 = 204, giving 385. burnTime then restarts equal to speed, and velocity
            // is speed along heading.
            if (burnTime > 136) {
                burnTime = 136;
            }
            speed = 181 + (burnTime * 385 >> 8);
            burnTime = speed;
            velX = cos(heading) * burnTime >> 8;
            velY = sin(heading) * burnTime >> 8;
            elapsed = gameCanvas.frameCounter;
        }

        if (cmd == 2) {
            playAnimation(11, 0);
            applyPhase(2, true);
        }

        if (cmd == 9) {
            playAnimation(9, 0);
            applyPhase(1, true);
        }

        if (cmd == 4) {
            playAnimation(4, 0);
            applyPhase(1, true);
        }

        if (cmd == 5) {
            playAnimation(5, 0);
            applyPhase(1, true);
        }

        if (cmd == 6) {
            playAnimation(1, 0);
            applyPhase(1, true);
        }

        if (cmd == 7) {
            playAnimation(2, 0);
            applyPhase(1, true);
        }

        if (cmd == 8) {
            playAnimation(0, 0);
            applyPhase(1, true);
        }

        // Runs before action is overwritten, so stopMotion clears the motion of the action being
        // left.
        if (command == 0x1E) {
            stopMotion();
        }

        // Set directly because requestPhase refuses 30.
        nextPhase = 0x1E;
        action = cmd;

        // A next of 30 means keep: pendingPhase takes the current command, or stays unchanged when
        // the current command is itself 30.
        if (next != 0x1E) {
            pendingPhase = next;
        } else if (command != 0x1E) {
            pendingPhase = command;
        }
        // The first step of the new action runs within this call.
        updateBehavior();
    }

    /**
     * Stores the key state for the given slot.
     */
    public static final void setKeyState(int value, int index) {
        // index must lie inside keyStates; separateEntities reads slots 0 and 1.
        keyStates[index] = value;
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
        followTarget2 = s;
        accelState = 1;
    }

    /**
     * Makes the sprite steer towards a fixed point.
     */
    private final void setGoal(int tx, int ty) {
        goalX = tx;
        goalY = ty;
        accelState = 4;
    }

    /**
     * Turns the heading 16 steps towards (dx, dy), unless the turn would overshoot.
     */
    private final void steerToward(int dx, int dy) {
        // The sign of cross tells which side of the heading the target lies on. 16 units is a
        // sixteenth of a turn.
        int cross = cos(heading) * dy - sin(heading) * dx;
        int turned = (cross > 0) ? heading + 16 : heading - 16;

        int crossAfter = cos(turned) * dy - sin(turned) * dx;

        // The turn is kept only if the target stays on the same side, or ends nearer the heading
        // line than before. The heading thus settles within one step instead of swinging. With
        // cross 0, it turns by -16 only if that makes the cross negative.
        if (cross > 0 && (crossAfter > 0 || -crossAfter < cross)
                || cross <= 0 && (crossAfter < 0 || crossAfter < -cross)) {
            heading = turned;
        }
    }

    /**
     * Turns towards the followed sprite, the goal point or the aim vector, by steering mode.
     */
    private final void updateSteering() {
        // Mode 1 reads followTarget2, which setFollowTarget always sets in the same call.
        if (accelState == 1) {
            steerToward(followTarget2.posX - posX, followTarget2.posY - posY);
        } else if (accelState == 4) {
            steerToward(goalX - posX, goalY - posY);
        } else {
            steerToward(aimX, aimY);
        }
    }

    public static final void setGlobalSpeed(int value) {
        globalSpeed = value;
    }

    /**
     * Sets the second goal point and its two flags, and resets the distance to it.
     */
    private void setSoundParams(int goalXValue, int goalYValue, boolean waypoint, boolean alertedValue) {
        this.goalX2 = goalXValue;
        this.goalY2 = goalYValue;
        this.hasWaypoint = waypoint;
        this.alerted = alertedValue;
        // distanceToGoal is reset to 0x7FFFFF (8388607) whenever the second goal changes, here and
        // in playSound.
        distanceToGoal = 0x7FFFFF;
    }

    /**
     * Sets the second goal point from cursor slot idx; withGoal takes the cursor's y, otherwise
     * defaultCode is used.
     */
    private void playSound(int idx, boolean withGoal) {
        gameCanvas.setCursorFromIndex(idx);
        goalX2 = gameCanvas.cursorScreenX;
        if (withGoal) {
            goalY2 = gameCanvas.cursorScreenY;
        } else {
            // Without withGoal, y comes from defaultCode instead of the cursor.
            goalY2 = defaultCode;
        }

        hasWaypoint = true;
        alerted = true;
        distanceToGoal = 0x7FFFFF;
    }

    /**
     * Every 16 frames, works out the push-apart impulses between the 22 sprites.
     */
    public static final void separateEntities() {
        // Runs only on frames whose counter is a multiple of 16. Impulses are cleared only here,
        // so the other frames keep the last pass's values.
        if ((gameCanvas.frameCounter & 15) != 0) {
            return;
        }

        int i = 22;
        while (i-- > 0) {
            Sprite sprite = gameCanvas.sprites[i];
            sprite.impulseX = 0;
            sprite.impulseY = 0;
            sprite.avoidX = 0;
            sprite.avoidY = 0;
            // Cooldown cycle between passes: -16 (set on contact) becomes 0, 0 becomes 8, 8
            // becomes -8, and -8 becomes 8 again. A sprite with no close partner thus alternates 8
            // and -8. A pair is skipped only when both sit at 8 in the same pass.
            if (sprite.repelCooldown < -15) {
                sprite.repelCooldown = 0;
            } else if (sprite.repelCooldown > 0) {
                sprite.repelCooldown -= 16;
            } else {
                sprite.repelCooldown = 8;
            }
        }

        // Bit 2 of either key state enables the cross-side push for every pair. Otherwise a pair
        // needs bit 2 of extraFlags on one of its sprites.
        boolean repelAll = ((keyStates[0] | keyStates[1]) & 4) != 0;

        i = 22;
        // i runs from 21 down to 1 and n stays below i, so each unordered pair among sprites 0..21
        // is visited once. sprites must hold at least 22 entries.
        while (i-- > 1) {
            Sprite sprite = gameCanvas.sprites[i];
            boolean isPlayerI = (sprite.command == 0 || sprite.command == 8);

            for (int n = 0; n < i; n++) {
                Sprite other = gameCanvas.sprites[n];

                // ambos en enfriamiento: se omite el par
                if (sprite.repelCooldown > 0 && other.repelCooldown > 0) {
                    continue;
                }

                int dX = other.posX - sprite.posX;
                int dY = other.posY - sprite.posY;
                int e1 = approxDistance(dX, dY);

                if (e1 == 0) {
                    continue;
                }

                // a corta distancia se reinicia el enfriamiento de ambos
                if (e1 <= 1600) {
                    sprite.repelCooldown = -16;
                    other.repelCooldown = -16;

                    // impulso de separación cuando están muy cerca
                    if (e1 <= 400) {
                        // Example: e1 = 100 gives push 115, so dX = 100 moves each sprite
                        // 100*115>>8 = 44 units. The pair's impulses are equal and opposite.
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
                    if (repelAll || ((sprite.extraFlags | other.extraFlags) & 4) != 0) {
                        int push;
                        // The near push falls as 1/distance and the far push as 1/distance². Both
                        // give 34 at e1 = 1024 (34816/1024 and 139264/4096), so the force has no
                        // step there. At e1 = 2048 the far formula gives 139264/16384 = 8.
                        if (e1 <= 1024) {
                            push = (34816 / e1);
                        } else {
                            push = (139264 / ((e1 * e1) >> 8));
                        }

                        // The far push is 0 from e1 = 5971 on, where (e1*e1)>>8 exceeds 139264.
                        // continue then also skips the cooldown reset below.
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
                    // Same side: applies only when exactly one of the pair has command 0 or 8 and
                    // neither has flags bit 0. Only the other sprite is pushed, away from the one
                    // with command 0 or 8. At e1 = 2048 the push is 46336/2048 = 22.
                    if (e1 <= 2048
                            && ((sprite.flags | other.flags) & 1) == 0
                            && (isPlayerI ^ (other.command == 0 || other.command == 8))) {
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

}
