public final class Sprite {
    private static long seed;
    private static int globalCounter;
    private static final int brakeLimit;
    private static final int frameCounter;
    private static final int edgeLimit;
    private static final int turnLimit;
    private static final int slopeFactor;
    private static final int[] lookupTable;
    private static final byte[] bitmapData;
    public int side;
    public int direction;
    public int health;
    public byte[] damage = new byte[6];
    public String displayName;
    public static int keyUpMask;
    public static int keyDownMask;
    public int flags;
    public int posX;
    public int posY;
    public int frameCount;
    public int bounceCount;
    public int velX;
    public int velY;
    private int burnTime;
    public int heading;
    public int gridCell;
    private int aimX;
    private int aimY;
    public int distance;
    private static int elapsed;
    public Sprite followTarget;
    public int index;
    public static byte[] tileBytes;
    private static final int[][] angleTable2;
    public static final int[][] angleTable;
    public int homeX;
    public int defaultCode;
    private int aimAngle;
    private int aimRange;
    private static int aiMode;
    private static boolean paused;
    private static boolean enabled;
    public int state;
    private static int inputState;
    public static int fuel;
    private static int inputDirX;
    private static int inputDirY;
    private static int inputDirLength;
    public int moveX;
    public int moveY;
    public int moveZ;
    private static Sprite primarySprite;
    private static Sprite secondarySprite;
    private static int[] sideTable;
    private int prevState = -1;
    public int command = -1;
    private int nextPhase = -1;
    private int timer;
    private int animFrame;
    private static final int[] steerCurve;
    private static int queuedDelay;
    private static int aimHeading;
    public int typeId;
    public static short[][][] animFrames;
    public static byte[] frameData;
    private int extraFlags;
    private int actionFlags;
    private static int[] keyStates;
    private Sprite linkedSprite;
    private int accelState;
    private int desiredSpeed;
    private static int globalSpeed;
    private int goalX2;
    private int goalY2;
    private boolean hasWaypoint;
    private boolean alerted;
    private int distanceToGoal;
    private int impulseX;
    private int impulseY;
    private int avoidX;
    private int avoidY;
    private int driftX;
    private int driftY;
    private static final int[][] collisionPoints;
    private static int skidMaskA;
    private static final int[] rotationTable;
    private static int skidMaskB;
    private static int skidMaskC;
    public int kind;
    private int lastDir;

    public final void update() {
        updateRelative();
        // A phase change runs once. First the exit actions of the behaviour being left are
        // applied, with prevState recording it, and then the entry actions of nextPhase. Several
        // exits restore accelState 2 or clear actionFlags that the matching entries set.
        if (nextPhase != command) {
            // Leave the previous behaviour
            prevState = command;
            switch (prevState) {
                case 0:
                case 2:
                    accelState = 2;
                    break;
                case 3:
                case 4:
                    actionFlags = 0;
                    break;
                case 5:
                    reset();
                    accelState = 2;
                    actionFlags = 0;
                    break;
                case 6:
                    Game.rootBody = null;
                    break;
                case 7:
                    actionFlags = 0;
                    break;
                case 8:
                case 13:
                    accelState = 2;
                    break;
                case 14:
                    queuedDelay = -1;
                    actionFlags = 0;
                    break;
                case 15:
                case 16:
                case 17:
                case 18:
                    actionFlags = 0;
                    break;
                case 20:
                    accelState = 2;
                    actionFlags = 0;
                    break;
                case 22:
                    Game.rootBody = null;
                    break;
                case 23:
                case 24:
                    actionFlags = 0;
                    break;
                case 25:
                    accelState = 2;
                    actionFlags = 0;
                    break;
                case 26:
                    accelState = 2;
                    break;
                case 28:
                    if (nextPhase != 28) {
                        accelState = 2;
                        actionFlags = 0;
                        if (Game.state == 5) {
                            Game.setDrawMode(1);
                        }
                    }
                    break;
                case 29:
                    accelState = 2;
                    actionFlags = 0;
                    break;
                case 30:
                    exitBehavior();
                    break;
                case 31:
                case 32:
                case 33:
                case 35:
                case 36:
                case 37:
                    actionFlags = 0;
                    break;
                default:
                    break;
            }
            // Enter the new behaviour
            command = nextPhase;
            // command is already the new behaviour here, so entry helpers such as placeAtCamera or
            // setSoundParams see it.
            switch (command) {
                case 0:
                    extraFlags = 1;
                    break;
                case 1:
                    extraFlags = 1;
                    desiredSpeed = 0;
                    reset();
                    break;
                case 2:
                    extraFlags = 1;
                    break;
                case 3:
                    placeAtCamera();
                    extraFlags = 1;
                    desiredSpeed = 54;
                    setSoundParams(posX, posY, true, true);
                    timer = 0;
                    break;
                case 4:
                    placeAtStart();
                    timer = 0;
                    break;
                case 5:
                    placeAtCenter();
                    timer = 0;
                    break;
                case 6:
                    extraFlags = 1;
                    Game.rootBody = this;
                    break;
                case 7:
                    placeOffscreen();
                    actionFlags = -2;
                    extraFlags = 1;
                    desiredSpeed = 54;
                    break;
                case 8:
                    extraFlags = 1;
                    desiredSpeed = 136;
                    // The timer starts negative and counts up in case 8, where timer >= 0 is one
                    // of the conditions that allow automatic pass or shot decisions. A larger
                    // tactics[side][10] means a longer hold on the ball.
                    timer = -Game.tactics[side][10];
                    break;
                case 9:
                    extraFlags = 1;
                    accelState = 2;
                    timer = Game.tactics[side][8];
                    break;
                case 10:
                case 12:
                    extraFlags = 1;
                    break;
                case 13:
                    timer = 8;
                    // The countdown shortens with damage[3]. 0..3 gives 8 - (8 >> 4) = 8, 8..11
                    // gives 8 - 2 = 6, and 12..15 gives 8 - 4 = 4.
                    timer -= 8 >> (4 - (damage[3] >> 2));
                    desiredSpeed = 0;
                    extraFlags = 1;
                    // The goal is set one cosOf/sinOf step ahead along the current heading, so
                    // with desiredSpeed 0 the sprite holds its facing.
                    setGoal(posX + cosOf(heading), posY + sinOf(heading));
                    break;
                case 14:
                    extraFlags = 1;
                    actionFlags = -1;
                    setSoundParams(Game.ballX, Game.ballY, true, true);
                    desiredSpeed = 136;
                    break;
                case 15:
                    placeAtCamera();
                    extraFlags = 0;
                    timer = 27;
                    break;
                case 16:
                    actionFlags = -1;
                    velX = 0;
                    velY = 0;
                    break;
                case 17:
                    placeAtStart();
                    timer = 27;
                    break;
                case 18:
                    extraFlags = 0;
                    actionFlags = 16;
                    posX = 0;
                    if (side == 0) {
                        posY = 960;
                    } else {
                        posY = -960;
                    }
                    updateRelative();
                    velX = 0;
                    velY = 0;
                    timer = 0;
                    break;
                case 19:
                    actionFlags = 0;
                    extraFlags = 0;
                    if (Game.kicker != this) {
                        // This scatters the sprite within a 128-wide square around its home point
                        // so players don't stack exactly.
                        posX = homeX + randomInt(128) - 64;
                        posY = defaultCode + randomInt(128) - 64;
                        velX = 0;
                        velY = 0;
                        // extraFlags and actionFlags were both just zeroed, so only
                        // keyStates[side] decides whether the keep-distance force (0x20) applies.
                        // If it does and the new spot is inside that radius, the sprite is moved
                        // out to x = ∓radius on its own side.
                        int forces = (extraFlags | keyStates[side]) & ~actionFlags;
                        if ((forces & 0x20) != 0 && hypot(posX, posY) < rotationTable[side]) {
                            if (side == 0) {
                                posX = -rotationTable[side];
                            } else {
                                posX = rotationTable[side];
                            }
                        }
                        // Position changed above, so it is refreshed before aimX/aimY are read for
                        // the heading.
                        updateRelative();
                        heading = angleTo(aimX, aimY);
                    }
                    break;
                case 20:
                    placeAtCenter();
                    timer = 27;
                    break;
                case 21:
                    extraFlags = 1;
                    desiredSpeed = 54;
                    actionFlags = 0;
                    timer = 5;
                    setSoundParams(0, 0, false, false);
                    break;
                case 22:
                    extraFlags = 1;
                    desiredSpeed = 136;
                    actionFlags = 0;
                    setSoundParams(0, 0, false, false);
                    Game.rootBody = this;
                    break;
                case 23:
                    actionFlags = -1;
                    velX = 0;
                    velY = 0;
                    timer = 11;
                    break;
                case 24:
                    extraFlags = 1;
                    actionFlags = 8;
                    desiredSpeed = 136;
                    // & ~1 makes the start index even, because steerCurve is read as (x, y) pairs
                    // and case 24 treats even indices as the point of a new goal.
                    animFrame = randomInt(steerCurve.length) & ~1;
                    timer = randomInt(11);
                    break;
                case 25:
                    extraFlags = 1;
                    actionFlags = 64;
                    break;
                case 26:
                    extraFlags = 1;
                    timer = 0;
                    break;
                case 27:
                    placeOffscreen();
                    extraFlags = 0;
                    timer = 27;
                    break;
                case 28:
                    actionFlags = -1;
                    velX = 0;
                    velY = 0;
                    setGoal(0, posY);
                    Game.trackedBody = this;
                    Game.phaseTimer = 312;
                    if (Game.state == 1 || Game.state == 3) {
                        Game.setSide(side, false);
                        Game.setDrawMode(5);
                    }
                    break;
                case 29:
                case 31:
                    actionFlags = -1;
                    velX = 0;
                    velY = 0;
                    break;
                case 32:
                    actionFlags = 96;
                    velX = 0;
                    velY = 0;
                    extraFlags = 1;
                    desiredSpeed = 54;
                    setSoundParams(posX, posY, true, true);
                    aimHeading = heading;
                    break;
                case 33:
                    actionFlags = -1;
                    extraFlags = 1;
                    desiredSpeed = 54;
                    velX = 0;
                    velY = 0;
                    aiMode = 0;
                    timer = 22;
                    paused = false;
                    break;
                case 35:
                    actionFlags = -1;
                    velX = 0;
                    velY = 0;
                    timer = 27;
                    break;
                case 36:
                    actionFlags = -1;
                    timer = 27;
                    break;
                case 37:
                    actionFlags = -1;
                    extraFlags = 1;
                    desiredSpeed = 54;
                    velX = 0;
                    velY = 0;
                    aiMode = randomInt(3);
                    timer = 22;
                    paused = false;
                    break;
                default:
                    break;
            }
        }
        switch (command) {
            case 0: {
                if (Game.controlled != this) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (Game.possessionSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (Game.possessionSide != side) {
                    requestPhase(1, true);
                    break;
                }
                if ((state & 2) == 0) {
                    requestPhase(2, true);
                    break;
                }
                handleState(-1);
                steer();
                chooseSpeed();
                if (Game.state == 2) {
                    inputState = 1;
                    break;
                }
                if (tryMove(command) && !enabled) {
                    break;
                }
                int targetY = aimY;
                // This fires when the input direction points against the heading by more than
                // frameCounter times its length. The sprite then turns for the opposing goal,
                // shifts the sound target 120 away from the input side, and records the turn in
                // enabled.
                if (inputState == 512 && inputDirX * cosOf(heading) + inputDirY * sinOf(heading) < -(inputDirLength * frameCounter)) {
                    Game.cursorX = 0;
                    Game.cursorY = 0;
                    if (inputDirY > 0) {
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
                setSoundParams(aimX, targetY, false, false);
                break;
            }
            case 1: {
                if (Game.controlled != this) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (Game.possessionSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (Game.phaseTimer >= 437) {
                    requestPhase(2, true);
                    break;
                }
                if ((Game.keysReleased & 2) != 0 && tryTagAlly(2)) {
                    inputState = 1;
                    break;
                }
                if ((Game.keysHeld & 3) == 0) {
                    if (!tryRetreat(0)) {
                        steer();
                        chooseSpeed();
                    }
                    break;
                }
                if (Game.ballCarrier != null && Game.ballCarrier.side != side && (Game.ballCarrier.state & 2) != 0) {
                    if ((Game.keysHeld & 2) != 0 && distance < 540 && tryTagAlly(2) || tryPatrol()) {
                        break;
                    }
                    // Solve for the tick at which a run at speed 181 (32761 = 181 * 181) meets the carrier
                    int dx = Game.ballCarrier.posX - posX;
                    int dy = Game.ballCarrier.posY - posY;
                    // Each term is shifted down by 8 before solving. Example: a stationary carrier
                    // 1810 away gives quadA = -128, quadC = 12797, discriminant about 6.55M, root
                    // about 2559, and t = 9, close to 1810 / 181 = 10. With no real root or t <= 0
                    // the sprite falls back to heading straight for aimX/aimY.
                    int quadA = (Game.ballCarrier.velX * Game.ballCarrier.velX + Game.ballCarrier.velY * Game.ballCarrier.velY - 32761) >> 8;
                    int quadB = (Game.ballCarrier.velX * dx + Game.ballCarrier.velY * dy) >> 8;
                    int quadC = (dx * dx + dy * dy) >> 8;
                    int interceptTime;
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
                            int root = sqrt(discriminant);
                            // The root is picked by the sign of quadA so that the result is the
                            // later, non-negative crossing in both cases.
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
                        targetX = Game.ballCarrier.posX + Game.ballCarrier.velX * interceptTime - posX;
                        targetY = Game.ballCarrier.posY + Game.ballCarrier.velY * interceptTime - posY;
                    } else {
                        targetX = aimX;
                        targetY = aimY;
                    }
                    int toCarrierX = Game.ballCarrier.posX - posX;
                    int toCarrierY = Game.ballCarrier.posY - posY;
                    if (Game.ballCarrier.aimX * toCarrierX + Game.ballCarrier.aimY * toCarrierY > 0 && Game.ballCarrier.distance != 0) {
                        // The target is offset sideways across the carrier's aim, toward the side
                        // the sprite is already on. 51200 / distance times aim, shifted by 8,
                        // gives 200 units whenever aim's length equals distance. The shift applies
                        // only when the carrier is moving toward the sprite's side.
                        int sideStep = 51200 / Game.ballCarrier.distance;
                        if (Game.ballCarrier.aimX * toCarrierY < Game.ballCarrier.aimY * toCarrierX) {
                            targetX -= (Game.ballCarrier.aimY * sideStep) >> 8;
                            targetY += (Game.ballCarrier.aimX * sideStep) >> 8;
                        } else {
                            targetX += (Game.ballCarrier.aimY * sideStep) >> 8;
                            targetY -= (Game.ballCarrier.aimX * sideStep) >> 8;
                        }
                    }
                    setSoundParams(targetX, targetY, false, false);
                    // Within 1024 of the intercept point the speed drops to speedTable[0], so the
                    // sprite does not overrun the carrier.
                    if (hypot(targetX, targetY) < 1024) {
                        desiredSpeed = Game.speedTable[0];
                        break;
                    }
                    desiredSpeed = 181;
                    break;
                }
                if (!tryRetreat(0)) {
                    if (Game.keepers[side] == this) {
                        setSoundParams(Game.keeperInfo[side][0], Game.keeperInfo[side][1], true, false);
                    } else {
                        setSoundParams(aimX, aimY, false, false);
                    }
                    desiredSpeed = 181;
                }
                break;
            }
            case 2: {
                if (Game.controlled != this) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (Game.possessionSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (Game.keepers[side] != null && (Game.keepers[side].flags & 1) != 0) {
                    requestPhase(1, true);
                    break;
                }
                if (Game.keeperInfo[1 - side][5] == 1 && Game.phaseTimer < 437) {
                    requestPhase(1, true);
                    break;
                }
                handleState(-1);
                if ((state & 1) != 0 && (inputState == 256 || inputState == 512)) {
                    int goalX;
                    if (side == 0) {
                        goalX = 13440;
                    } else {
                        goalX = -13440;
                    }
                    int toBall = angleTo(Game.ballX - posX, Game.ballY - posY);
                    int toGoal = angleTo(goalX - posX, 0 - posY);
                    setGoal(posX + cosOf(toBall) + cosOf(toGoal), posY + sinOf(toBall) + sinOf(toGoal));
                } else {
                    accelState = 2;
                }
                if ((inputState != 1 && inputState != 2 && inputState != 32 && inputState != 256 || !tryRetreat(0)) && !tryMove(0)) {
                    desiredSpeed = 181;
                    if (inputState == 1 && (Game.keysHeld & 0x3c) != 0) {
                        int dirX = 0;
                        int dirY = 0;
                        if ((Game.keysHeld & keyUpMask) != 0) {
                            dirX = -256;
                        } else if ((Game.keysHeld & keyDownMask) != 0) {
                            dirX = 256;
                        }
                        if ((Game.keysHeld & 0x10) != 0) {
                            dirY = 256;
                        } else if ((Game.keysHeld & 0x20) != 0) {
                            dirY = -256;
                        }
                        // This is true when the horizontal or vertical input agrees in sign with
                        // aimX/aimY, with a zero input counting as positive. In that case the
                        // sprite heads straight for the ball.
                        if (((aimX > 0) ^ (dirX < 0)) || ((aimY > 0) ^ (dirY < 0))) {
                            setSoundParams(Game.ballX, Game.ballY, true, true);
                            break;
                        }
                    }
                    if (!tryWaypoint()) {
                        if (Game.keepers[side] == this) {
                            setSoundParams(Game.keeperInfo[side][0], Game.keeperInfo[side][1], true, true);
                            break;
                        }
                        setSoundParams(Game.ballX, Game.ballY, true, true);
                    }
                }
                break;
            }
            case 3: {
                if (Game.kickStage >= 3) {
                    if (skidMaskB == 0) {
                        timer = 8;
                    } else {
                        if (timer == 0) {
                            break;
                        }
                        timer--;
                    }
                    if ((Game.keysHeld & keyUpMask) != 0) {
                        if (posY > 0) {
                            // aimHeading moves in steps of 4 and is held in a window that depends
                            // on which quadrant the sprite is in. With headings in 256 steps per
                            // turn, the aim cannot swing back toward the sprite's own half.
                            if (posX < 0 && aimHeading < 192 || posX > 0 && aimHeading < 224) {
                                aimHeading += 4;
                            }
                        } else if (posX < 0 && aimHeading > 64 || posX > 0 && aimHeading > 32) {
                            aimHeading -= 4;
                        }
                    } else if ((Game.keysHeld & keyDownMask) != 0) {
                        if (posY > 0) {
                            if (posX < 0 && aimHeading > 160 || posX > 0 && aimHeading > 192) {
                                aimHeading -= 4;
                            }
                        } else if (posX < 0 && aimHeading < 96 || posX > 0 && aimHeading < 64) {
                            aimHeading += 4;
                        }
                    }
                    // The sprite is placed behind the ball, on the opposite side from aimHeading,
                    // so it approaches the ball along the aim.
                    setSoundParams(Game.ballX - ((512 * cosOf(aimHeading)) >> 8), Game.ballY - ((512 * sinOf(aimHeading)) >> 8), true, true);
                    handleState(68);
                    if (inputState == 4) {
                        setDelayedPhase(14, 0);
                        break;
                    }
                    if (inputState == 64) {
                        setDelayedPhase(14, 3);
                    }
                }
                break;
            }
            case 4: {
                if (0 == Game.delayTicks) {
                    if (skidMaskA == 0 && skidMaskB == 0 && skidMaskC == 0) {
                        timer = 8;
                    } else {
                        if (timer == 0) {
                            break;
                        }
                        timer--;
                    }
                    handleState(4);
                    if (inputState == 4) {
                        if (side == 0) {
                            tryDirectAttack(63, 154, 0, 19);
                            break;
                        }
                        tryDirectAttack(-63, -154, 0, 19);
                    }
                }
                break;
            }
            case 5: {
                setFollowTarget(Game.controlled);
                if (skidMaskB == 0) {
                    timer = 8;
                } else {
                    if (timer == 0) {
                        break;
                    }
                    timer--;
                }
                handleState(68);
                if (inputState == 4) {
                    tryFollow(Game.controlled, false, 23);
                    break;
                }
                if (inputState == 64) {
                    // For any fuel within 24 bits, (fuel << 8) >> 8 equals fuel.
                    tryLeadAttack(712, 186 + ((fuel << 8) >> 8), 23);
                }
                break;
            }
            case 6: {
                if (Game.state == 1) {
                    requestPhase(0, true);
                    break;
                }
                if ((Game.secondKeysHeld & 0x3c) == 0) {
                    desiredSpeed = 0;
                } else if ((Game.keysRepeated & 0x3c) != 0) {
                    desiredSpeed = 181;
                } else if (desiredSpeed < 136) {
                    desiredSpeed = 136;
                }
                if ((Game.secondKeysHeld & 0x3c) != 0) {
                    int dx;
                    // Left and right input is ignored more than 2560 away from the ball in x,
                    // which keeps this sprite within that range.
                    if ((Game.secondKeysHeld & keyUpMask) != 0 && posX > Game.ballX - 2560) {
                        dx = -256;
                    } else if ((Game.secondKeysHeld & keyDownMask) != 0 && posX < Game.ballX + 2560) {
                        dx = 256;
                    } else {
                        dx = 0;
                    }
                    int dy;
                    if ((Game.secondKeysHeld & 0x20) != 0) {
                        dy = -256;
                    } else if ((Game.secondKeysHeld & 0x10) != 0) {
                        dy = 256;
                    } else {
                        dy = 0;
                    }
                    setSoundParams(dx, dy, false, false);
                }
                break;
            }
            case 7: {
                int aimSin = sinOf(aimHeading);
                // The aim turns only while its sine stays inside ±turnLimit. Sides turn in
                // opposite directions for the same key.
                if ((Game.keysHeld & 0x10) != 0 && aimSin > -turnLimit) {
                    if (side != 0) {
                        aimHeading += 4;
                    } else {
                        aimHeading -= 4;
                    }
                } else if ((Game.keysHeld & 0x20) != 0 && aimSin < turnLimit) {
                    if (side == 0) {
                        aimHeading += 4;
                    } else {
                        aimHeading -= 4;
                    }
                }
                // Multiplying by 240 and shifting by 6 equals 960 shifted by 8, so this spot sits
                // further back than the 512 used in case 3.
                setSoundParams(Game.ballX - ((240 * cosOf(aimHeading)) >> 6), Game.ballY - ((240 * sinOf(aimHeading)) >> 6), true, true);
                handleState(516);
                if (inputState == 4) {
                    setDelayedPhase(14, 0);
                    break;
                }
                if (inputState == 512) {
                    setDelayedPhase(14, 1);
                }
                break;
            }
            case 8: {
                if (Game.controlled == this) {
                    requestPhase(0, true);
                    break;
                }
                if (Game.ballCarrier != this) {
                    if (Game.possessionSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (Game.state == 2) {
                    desiredSpeed = 0;
                    break;
                }
                if (Game.state != 6) {
                    timer++;
                    int threat = threatLevel();
                    boolean passToMate = Game.passTarget != null && Game.passTarget != this && Game.passTarget.side == side;
                    // Only side 1 makes automatic pass, shot and run choices here. Side 0 just
                    // dribbles or holds.
                    if ((timer >= 0 || (threat & 0x100) != 0) && side != 0) {
                        // 8388607 (2^23 - 1) is the parked marker set at line 845. While the timer
                        // is below it the choices are stricter, and once parked, all shots, runs
                        // and long moves are allowed.
                        boolean notParked = timer < 8388607;
                        int passMode;
                        if (notParked) {
                            passMode = 2;
                        } else {
                            passMode = 1;
                        }
                        boolean allowShot = !(notParked && (threat & 0x100) == 0);
                        boolean allowRun = !(notParked && (threat & 0x20) != 0);
                        boolean allowLong = !(notParked && (threat & 0x40) == 0);
                        if ((threat & 1) != 0) {
                            Sprite mate;
                            if (allowShot && tryAimAtTarget(11) || passToMate && pursueTarget(Game.passTarget, 0, 581, notParked, 11)
                                    || (mate = findTarget(0, 581, true, true)) != null && pursueTarget(mate, 0, 581, notParked, 11)) {
                                break;
                            }
                        } else if ((threat & 2) != 0) {
                            if (passToMate && pursueTarget(Game.passTarget, 0, 581, true, 11)) {
                                break;
                            }
                            findTarget(0, 581, true, true);
                            if (tryMoveTo(0, 581, 2, 11) || allowLong && tryMoveTo(1100, 581, passMode, 11) || allowRun
                                    && burnTime >= 90 && ((side == 1) ^ (velX < 0))
                                    && tryMoveTo(1100, 581, 1, 11)) {
                                break;
                            }
                        } else if ((threat & 4) != 0) {
                            if (Game.forwards[side] != null && Game.forwards[side] != this && tryAttackBase(11)
                                    || passToMate && pursueTarget(Game.passTarget, 0, 581, true, 11)) {
                                break;
                            }
                            findTarget(0, 581, true, true);
                            if (tryMoveTo(0, 581, 2, 11) || allowLong && tryMoveTo(1100, 581, passMode, 11)) {
                                break;
                            }
                        } else if ((threat & 8) != 0) {
                            if (passToMate && pursueTarget(Game.passTarget, 0, 581, true, 11)) {
                                break;
                            }
                            findTarget(0, 581, true, true);
                            if (tryMoveTo(0, 581, 2, 11) || allowRun && tryMoveTo(1100, 581, passMode, 11)
                                    || allowLong && damage[3] >= 12 && tryFlankShot(true, 1024, 11)) {
                                break;
                            }
                        } else if ((threat & 0x10) != 0 && (tryFlankShot(true, 0, 11)
                                || passToMate && pursueTarget(Game.passTarget, 1100, 581, true, 11)
                                || (allowRun || abs(posX) > 10624 && abs(posY) < 2345) && tryFlankShot(true, -1, 11))) {
                            break;
                        }
                    }
                    // The sprite slows to 136 when nine heading steps ahead would leave the field
                    // (±13440 by ±8704) or when threat bit 0x40 is set.
                    if (abs(posX + 9 * cosOf(heading)) <= 13440 && abs(posY + 9 * sinOf(heading)) <= 8704 && (threat & 0x40) == 0) {
                        desiredSpeed = 181;
                    } else {
                        desiredSpeed = 136;
                    }
                    if (!tryChase()) {
                        if ((state & 4) != 0) {
                            desiredSpeed = 0;
                            if ((threat & 0x10) != 0) {
                                if (side == 0) {
                                    setGoal(13440, 0);
                                } else {
                                    setGoal(-13440, 0);
                                }
                            } else if (passToMate) {
                                setFollowTarget(Game.passTarget);
                            } else {
                                setFollowTarget(findTarget(1100, 581, false, false));
                            }
                            // When braking, the sprite stops, picks a receiver or the goal and
                            // parks the timer, so the next tick takes the relaxed choices.
                            timer = 8388607;
                            break;
                        }
                        accelState = 2;
                        if (Game.keepers[side] == this) {
                            setSoundParams(Game.keeperInfo[side][0] - posX, Game.keeperInfo[side][1] - posY, false, false);
                            break;
                        }
                        setSoundParams(aimX, aimY, false, false);
                    }
                }
                break;
            }
            case 9: {
                if (Game.controlled == this) {
                    requestPhase(0, true);
                    break;
                }
                if (Game.ballCarrier == this) {
                    requestPhase(8, true);
                    break;
                }
                if (Game.keepers[side] != this) {
                    if (Game.possessionSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                    break;
                }
                if (Game.trackedBody != null && (Game.trackedBody.flags & 1) != 0) {
                    timer = Game.tactics[side][8];
                    break;
                }
                if (Game.kicker != null && Game.kicker.side != side && elapsed + Game.tactics[side][9] > Game.clock) {
                    break;
                }
                if ((state & 1) == 0) {
                    desiredSpeed = 0;
                    accelState = 2;
                    break;
                }
                if (Game.phaseTimer >= 437) {
                    requestPhase(10, true);
                    break;
                }
                if (timer != 0 && Game.keeperInfo[1 - side][5] == 1 && Game.ballCarrier != null && (Game.ballCarrier.state & 2) != 0) {
                    timer--;
                    int ownGoalX;
                    if (side == 0) {
                        ownGoalX = -13440;
                    } else {
                        ownGoalX = 13440;
                    }
                    int dx = Game.ballCarrier.posX - posX;
                    int dy = Game.ballCarrier.posY - posY;
                    // The sprite acts only when the dot product of goal→carrier and sprite→carrier
                    // is positive, which means the carrier is further out from the goal than the
                    // sprite along that line.
                    if ((Game.ballCarrier.posX - ownGoalX) * dx + Game.ballCarrier.posY * dy > 0) {
                        int approach = Game.ballCarrier.aimX * dx + Game.ballCarrier.aimY * dy;
                        if (approach > 0) {
                            if (distance > 1024) {
                                setSoundParams(Game.keeperInfo[side][0], Game.keeperInfo[side][1], true, true);
                                desiredSpeed = 136;
                                timer = Game.tactics[side][8];
                                break;
                            }
                            desiredSpeed = 0;
                            break;
                        }
                        int scaled = (hypot(dx, dy) * Game.ballCarrier.distance) >> 8;
                        // If the carrier's aim points back at the sprite within the cosOf(32)
                        // cone, the sprite holds still rather than stepping out.
                        if (approach < -cosOf(32) * scaled) {
                            desiredSpeed = 0;
                            break;
                        }
                        // Otherwise the sprite closes in on a point tactics[side][7] ahead of the
                        // carrier along the carrier's heading.
                        int offsetX = (cosOf(Game.ballCarrier.heading) * Game.tactics[side][7]) >> 8;
                        int offsetY = (sinOf(Game.ballCarrier.heading) * Game.tactics[side][7]) >> 8;
                        setSoundParams(Game.ballCarrier.posX + offsetX, Game.ballCarrier.posY + offsetY, true, true);
                        desiredSpeed = 136;
                        timer = Game.tactics[side][8];
                        break;
                    }
                }
                if (!(isSlotFree(2) && ((state & 4) != 0 || Game.ballCarrier == null || Game.ballCarrier.burnTime <= 0) && tryPatrol())) {
                    if (!(side != 0 && Game.keeperInfo[1 - side][5] != 0 && distance <= 540 && Game.phaseTimer <= 72
                            && elapsed + Game.tactics[side][11] <= Game.clock && elapsed + Game.tactics[side][11] <= Game.clock && isSlotFree(2)
                            && cosOf(heading) * aimX + sinOf(heading) * aimY >= 32 * distance && tryTagAlly(10)) && !tryRetreat(8)) {
                        int targetX = aimX;
                        int targetY = aimY;
                        if (Game.keeperInfo[1 - side][5] == 1 && Game.ballCarrier != null && (Game.ballCarrier.state & 2) != 0) {
                            int toCarrierX = Game.ballCarrier.posX - posX;
                            int toCarrierY = Game.ballCarrier.posY - posY;
                            if (Game.ballCarrier.aimX * toCarrierX + Game.ballCarrier.aimY * toCarrierY > 0 && Game.ballCarrier.distance != 0) {
                                int sideStep = 51200 / Game.ballCarrier.distance;
                                if (Game.ballCarrier.aimX * toCarrierY < Game.ballCarrier.aimY * toCarrierX) {
                                    targetX -= (Game.ballCarrier.aimY * sideStep) >> 8;
                                    targetY += (Game.ballCarrier.aimX * sideStep) >> 8;
                                } else {
                                    targetX += (Game.ballCarrier.aimY * sideStep) >> 8;
                                    targetY -= (Game.ballCarrier.aimX * sideStep) >> 8;
                                }
                            }
                        }
                        setSoundParams(targetX, targetY, false, false);
                        desiredSpeed = Game.tactics[side][6];
                    }
                }
                break;
            }
            case 10: {
                if ((flags & 1) != 0) {
                    requestPhase(25, true);
                    break;
                }
                if (Game.controlled == this) {
                    requestPhase(2, true);
                    break;
                }
                if (!tryRetreat(8)) {
                    if (Game.keepers[side] != this) {
                        if (Game.possessionSide == side) {
                            requestPhase(11, true);
                            break;
                        }
                        requestPhase(12, true);
                        break;
                    }
                    if (!tryWaypoint() && (Game.kicker == null || Game.kicker.side == side || elapsed + Game.tactics[side][9] <= Game.clock)) {
                        if (Game.keeperInfo[1 - side][5] == 1 && Game.phaseTimer < 437) {
                            requestPhase(9, true);
                            break;
                        }
                        if (side != 0) {
                            int threat = threatLevel();
                            if ((threat & 0x10) != 0 || Game.phaseTimer >= 156 && (threat & 8) != 0) {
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
                            if ((threat & 0x100) != 0 && tryAimAtTarget(11) || Game.phaseTimer > 437 && tryMoveTo(Game.phaseTimer + 256, 349, 1, 11)) {
                                break;
                            }
                        }
                        setSoundParams(Game.keeperInfo[side][0], Game.keeperInfo[side][1], true, true);
                        accelState = 2;
                        desiredSpeed = 181;
                    }
                }
                break;
            }
            case 11: {
                if (Game.controlled == this) {
                    requestPhase(2, true);
                    break;
                }
                if (Game.keepers[side] == this) {
                    requestPhase(10, true);
                    break;
                }
                if (Game.possessionSide != side) {
                    requestPhase(12, true);
                    break;
                }
                if (!tryWaypoint()) {
                    // gridCell packs the column in its low 5 bits and the row above them, 32 cells
                    // per row, so moving by 32 changes the row and keeps the column.
                    int lineColumn = Game.lineColumn[side];
                    int column = gridCell & 0x1f;
                    int rowBase = gridCell & ~0x1f;
                    int step;
                    if (direction == 0) {
                        step = -1;
                    } else {
                        step = 1;
                    }
                    // A sprite past its side's line x is sent straight to the cell beside the line
                    // column in its row.
                    if (side == 0 && posX > Game.lineX[side] || side == 1 && posX < Game.lineX[side]) {
                        playSound(rowBase + lineColumn + step, false);
                        desiredSpeed = 181;
                        extraFlags = 1;
                        break;
                    }
                    if (Game.runners[0] != this && Game.runners[1] != this) {
                        if ((flags & 0x20) != 0 && Game.ballCarrier != null) {
                            int targetCell = gridCell;
                            boolean vertical = false;
                            int scan;
                            if (direction == 0) {
                                scan = 1;
                            } else {
                                scan = -1;
                            }
                            if (column != lineColumn + step) {
                                int endCell;
                                if (side == 0) {
                                    endCell = rowBase + 32 - 1;
                                } else {
                                    endCell = rowBase;
                                }
                                int reach;
                                if (Game.forwards[side] != null) {
                                    reach = 12032;
                                } else {
                                    reach = 10624;
                                }
                                // The scan stops before endCell, the far column of the row for
                                // this side, and takes the first free cell that scores better than
                                // the current one and lies ahead of the line column.
                                for (int cell = gridCell; endCell != cell; cell += scan) {
                                    // Columns are 896 wide starting at -14336. Column 0 gives
                                    // -14336, column 16 gives 0, and column 31 gives 13440.
                                    int cellX = (cell & 0x1f) * 896 - 14336;
                                    if (cell != gridCell && Game.cellOccupancy[cell] <= 0 && (cellX <= reach || side != 0)
                                            && (cellX >= -reach || side != 1)) {
                                        short scoreA;
                                        short scoreB;
                                        int columnA;
                                        int columnB;
                                        if (side == 0) {
                                            scoreA = Game.cellScore[cell];
                                            scoreB = Game.cellScore[gridCell];
                                            columnA = cell & 0x1f;
                                            columnB = lineColumn - 4;
                                        } else {
                                            scoreA = Game.cellScore[gridCell];
                                            scoreB = Game.cellScore[cell];
                                            columnA = lineColumn + 4;
                                            columnB = cell & 0x1f;
                                        }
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
                            // The sign of this tileBytes entry decides whether rows 1..7 or rows
                            // 8..14 of the same column are searched.
                            if (tileBytes[((direction + health) << 1) + 1] > 0) {
                                fromCell = column + 32;
                                toCell = column + 256;
                            } else {
                                fromCell = column + 256;
                                toCell = column + 512 - 32;
                            }
                            for (int cell = fromCell; toCell != cell; cell += 32) {
                                if (cell != gridCell && Game.cellOccupancy[cell] <= 0 && Game.cellScore[cell] != Game.cellScore[targetCell]
                                        && ((Game.cellScore[cell] > Game.cellScore[targetCell]) ^ (side != 0))) {
                                    targetCell = cell;
                                    vertical = true;
                                    break;
                                }
                            }
                            if (targetCell != gridCell) {
                                playSound(targetCell, vertical);
                                extraFlags = 1;
                            } else {
                                // With no better cell found, only the avoidance force (bit 4) is
                                // applied and the sprite holds position.
                                extraFlags = 4;
                            }
                            if (Game.forwards[side] == null && (side != 0 || posX >= Game.lineX[side] - 1280)
                                    && (side != 1 || posX <= Game.lineX[side] + 1280)) {
                                desiredSpeed = 136;
                                break;
                            }
                            desiredSpeed = 181;
                            break;
                        }
                        int targetX;
                        if ((flags & 4) != 0) {
                            targetX = Game.formation[side][1];
                        } else if ((flags & 0x10) != 0) {
                            targetX = Game.formation[side][2];
                        } else {
                            targetX = homeX;
                        }
                        setSoundParams(targetX, defaultCode, true, true);
                        if (hypot(targetX - posX, defaultCode - posY) < 1280) {
                            extraFlags = 9;
                            desiredSpeed = 54;
                            break;
                        }
                        extraFlags = 1;
                        desiredSpeed = 136;
                        break;
                    }
                    int runCell;
                    if (Game.runners[0] == this) {
                        runCell = Game.runnerCells[0];
                    } else {
                        runCell = Game.runnerCells[1];
                    }
                    if (gridCell != runCell) {
                        playSound(runCell, true);
                        // The sprite keeps to 136 only when close to its target cell, with no
                        // forward and a sweeper that is not sprinting.
                        if (hypot(Game.cellX - posX, Game.cellY - posY) < 1280 && Game.forwards[side] == null && Game.sweeper.desiredSpeed != 181) {
                            desiredSpeed = 136;
                        } else {
                            desiredSpeed = 181;
                        }
                        extraFlags = 1;
                        break;
                    }
                    desiredSpeed = 54;
                    extraFlags = 4;
                }
                break;
            }
            case 12: {
                if (Game.controlled == this) {
                    requestPhase(1, true);
                    break;
                }
                if (Game.keepers[side] == this) {
                    requestPhase(9, true);
                    break;
                }
                if (Game.possessionSide == side) {
                    requestPhase(11, true);
                    break;
                }
                if (followTarget != null) {
                    // The marking point is only recomputed every fourth clock tick, and between
                    // updates the previous goal is kept.
                    if ((Game.clock & 3) == 0) {
                        int markX;
                        int markY;
                        if (followTarget == Game.keepers[1 - side]) {
                            markX = Game.keeperInfo[1 - side][0];
                            markY = Game.keeperInfo[1 - side][1];
                            desiredSpeed = Game.tactics[side][4];
                        } else {
                            markX = followTarget.posX;
                            markY = followTarget.posY;
                            // Chasing from behind with no opposing forward, the sprite matches the
                            // target's speed (at least 54), capped by the tactic.
                            if (Game.forwards[1 - side] == null && !((side == 1) ^ (posX >= followTarget.posX))) {
                                desiredSpeed = minOf(maxOf(followTarget.burnTime, 54), Game.tactics[side][4]);
                            } else {
                                desiredSpeed = Game.tactics[side][4];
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
                        int goalDistance = hypot(toGoalX, toGoalY);
                        int gap;
                        if (Game.state != 3 && Game.state != 6 && Game.state != 11) {
                            if ((flags & 6) != 0) {
                                // The gap grows with the tactic and shrinks with damage[2]. At 0
                                // it adds 512, and at 16 it adds nothing.
                                gap = Game.tactics[side][1] + (512 - (damage[2] << 5));
                            } else if ((flags & 0x18) != 0) {
                                gap = Game.tactics[side][2] + (512 - (damage[2] << 5));
                            } else if ((flags & 0x20) == 0) {
                                gap = 0;
                            } else {
                                gap = Game.tactics[side][3] + (512 - (damage[2] << 5));
                            }
                        } else {
                            // In game states 3, 6 and 11, every flagged role marks at a fixed 768
                            // from the player.
                            gap = (flags & 6) != 0 ? 768 : (flags & 0x18) != 0 ? 768 : (flags & 0x20) != 0 ? 768 : 0;
                        }
                        // The sprite stands between the marked point and its own goal, at distance
                        // gap from the mark along that line.
                        setSoundParams(markX + toGoalX * gap / goalDistance, markY + toGoalY * gap / goalDistance, true, true);
                        extraFlags = 1;
                    }
                } else {
                    if (Game.state == 3) {
                        requestPhase(24, true);
                        break;
                    }
                    setSoundParams(homeX, defaultCode, true, true);
                    if (Game.forwards[1 - side] == null && hypot(homeX - posX, defaultCode - posY) <= 2560
                            && Game.ballX != Game.lineX[1 - side]) {
                        desiredSpeed = 54;
                        extraFlags = 9;
                    } else {
                        desiredSpeed = Game.tactics[side][4];
                        extraFlags = 1;
                    }
                }
                // The last goal is re-issued with x held at ±12032, so defenders of each side
                // never go deeper than that.
                int clampedX = goalX2;
                if (side == 0 && clampedX < -12032) {
                    clampedX = -12032;
                    extraFlags = 1;
                } else if (side == 1 && clampedX > 12032) {
                    clampedX = 12032;
                    extraFlags = 1;
                }
                setSoundParams(clampedX, goalY2, true, true);
                break;
            }
            case 13: {
                timer--;
                if (timer <= 0) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (Game.controlled == this) {
                        requestPhase(1, true);
                        break;
                    }
                    requestPhase(12, true);
                }
                break;
            }
            case 14: {
                // With the entry value -1 the sprite waits for delayTicks to reach zero. After
                // that, -2 lets only the goal pull through while the action runs.
                if ((actionFlags & 1) != 0) {
                    if (Game.delayTicks != 0) {
                        break;
                    }
                    actionFlags = -2;
                }
                int followUp;
                if (Game.setPieceType != 4 && Game.setPieceType != 5) {
                    if ((flags & 1) != 0) {
                        followUp = 25;
                    } else {
                        followUp = 11;
                    }
                } else {
                    followUp = 23;
                }
                // queuedDelay selects the queued action. The exit from phase 14 resets it to -1,
                // which falls to the default branch and moves straight to the follow-up phase.
                switch (queuedDelay) {
                    case 0:
                        tryMoveTo(0, 512, 0, followUp);
                        break;
                    case 1: {
                        if (fuel < 30) {
                            // fuel is static, so raising it to 30 here also affects every later
                            // read.
                            fuel = 30;
                        }
                        // power runs from 389 (the fuel floor of 30) to 698 at fuel 256. Above
                        // 512, which starts at fuel 121, the search range widens from 1100 to
                        // 2000.
                        int power = 349 + ((fuel * 349) >> 8);
                        int range;
                        if (power > 512) {
                            range = 2000;
                        } else {
                            range = 1100;
                        }
                        tryAvoidNeighbour(range, power, followUp);
                        break;
                    }
                    case 2:
                        if (randomInt(4) == 0 && tryMoveTo(0, 512, 2, followUp)) {
                            break;
                        }
                        tryAimAtTarget(followUp);
                        break;
                    case 3: {
                        int savedHeading = heading;
                        heading = aimHeading;
                        // heading is turned by ±25 only for the helper call, depending on the
                        // quadrant, and restored afterwards so the sprite's facing is unchanged.
                        if ((posX < 0) ^ (posY > 0)) {
                            heading -= 25;
                        } else {
                            heading += 25;
                        }
                        tryLeadAttack(1400, 349 + ((fuel * 349) >> 8), followUp);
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
                        tryMoveTo(1400, 698, 0, followUp);
                        heading = savedHeading;
                        break;
                    }
                    case 5:
                        tryIntercept(followUp);
                        break;
                    case 6:
                        tryFlankShot(false, -1, followUp);
                        break;
                    case 7:
                        tryIntercept(followUp);
                        break;
                    case 8:
                        tryMoveTo(0, 512, 0, followUp);
                        break;
                    case 9:
                        tryAvoidNeighbour(1100, 349 + ((fuel * 232) >> 8), followUp);
                        break;
                    case 10:
                        if (side == 0 && posX < 4480 || side == 1 && posX > -4480 || !tryFlankShot(true, 0, followUp)) {
                            tryMoveTo(1100, 512, 0, followUp);
                        }
                        break;
                    default:
                        requestPhase(followUp, true);
                        break;
                }
                break;
            }
            case 15: {
                if (timer != 0) {
                    timer--;
                    break;
                }
                if (skidMaskB == 0) {
                    setDelayedPhase(14, 4);
                }
                break;
            }
            case 16: {
                if (Game.kicker != null) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    if (Game.possessionSide == side) {
                        requestPhase(11, true);
                        break;
                    }
                    requestPhase(12, true);
                }
                break;
            }
            case 17: {
                if (timer != 0) {
                    timer--;
                    break;
                }
                if (skidMaskA == 0 && skidMaskB == 0 && skidMaskC == 0) {
                    if (side == 0) {
                        tryDirectAttack(63, 154, 0, 19);
                        break;
                    }
                    tryDirectAttack(-63, -154, 0, 19);
                }
                break;
            }
            case 18: {
                if ((state & 4) != 0) {
                    requestPhase(8, true);
                    Game.setDrawMode(1);
                } else if (timer == 0 && Game.kicker != null) {
                    timer = 1;
                    extraFlags = 1;
                    desiredSpeed = 136;
                }
                setSoundParams(Game.ballX, Game.ballY, true, false);
                break;
            }
            case 19: {
                if (Game.state == 1) {
                    if ((flags & 1) != 0) {
                        requestPhase(25, true);
                        break;
                    }
                    requestPhase(12, true);
                }
                break;
            }
            case 20: {
                if (timer != 0) {
                    timer--;
                    if (timer < 11 && skidMaskB == 0 && tryFollow(null, true, 23)) {
                        break;
                    }
                    setFollowTarget(findTarget(528, 279, false, false));
                    break;
                }
                if (skidMaskB == 0) {
                    tryFollow(null, false, 23);
                }
                break;
            }
            case 21: {
                if (Game.state == 1) {
                    requestPhase(11, true);
                    break;
                }
                if (Game.rootBody == null) {
                    setSoundParams(0, 0, false, false);
                    break;
                }
                int targetX = posX;
                int targetY = posY;
                boolean moved = false;
                // On x, the sprite is moved 768 past the ball to the far side whenever it and
                // rootBody are not split by the ball. On y, a band 2560 off the ball toward the
                // centre is used the same way, with targets at 1280 or 3840.
                if ((Game.rootBody.posX > Game.ballX) ^ (posX < Game.ballX)) {
                    if (posX < Game.ballX) {
                        moved = true;
                        targetX = Game.ballX + 768;
                    } else if (posX > Game.ballX) {
                        moved = true;
                        targetX = Game.ballX - 768;
                    }
                }
                if (Game.ballY > 0) {
                    if ((Game.rootBody.posY > Game.ballY - 2560) ^ (posY < Game.ballY - 2560)) {
                        if (posY > Game.ballY - 2560) {
                            moved = true;
                            targetY = Game.ballY - 3840;
                        } else if (posY < Game.ballY - 2560) {
                            moved = true;
                            targetY = Game.ballY - 1280;
                        }
                    }
                } else if ((Game.rootBody.posY > Game.ballY + 2560) ^ (posY < Game.ballY + 2560)) {
                    if (posY < Game.ballY + 2560) {
                        moved = true;
                        targetY = Game.ballY + 3840;
                    } else if (posY > Game.ballY + 2560) {
                        moved = true;
                        targetY = Game.ballY + 1280;
                    }
                }
                if (moved) {
                    setSoundParams(targetX, targetY, true, true);
                }
                if (side == 0) {
                    if (timer != 0) {
                        timer--;
                        break;
                    }
                    // Switching control sends the old controlled sprite to 21 without forcing it,
                    // then hands control to this one in phase 6.
                    if ((Game.keysPressed & 0xc0) != 0) {
                        Game.controlled.requestPhase(21, false);
                        Game.controlled = this;
                        requestPhase(6, true);
                    }
                }
                break;
            }
            case 22: {
                if (Game.cursorY != 0) {
                    requestPhase(11, true);
                    break;
                }
                if (Game.ballCarrier != null) {
                    Game.ballCarrier.aimAt(posX, posY, 0, 528, 279, false);
                    if (Game.ballCarrier.hasClearLine(0)) {
                        desiredSpeed = 0;
                        setSoundParams(0, 0, false, false);
                        break;
                    }
                    int carrierCell = Game.positionToCell(Game.ballCarrier.posX, Game.ballCarrier.posY);
                    int rowDir;
                    if (Game.ballY > 0) {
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
                    for (int offset = 0; offset < Game.searchOffsets.length; offset += 2) {
                        // searchOffsets holds (column, row) pairs. The row is shifted by 5 to
                        // count in cells, and both axes are mirrored by side and by the ball's
                        // half. The first on-field cell with a clear line wins.
                        Game.cellToPosition(carrierCell + columnDir * Game.searchOffsets[offset] + ((rowDir * Game.searchOffsets[offset + 1]) << 5));
                        if (abs(Game.cellX) < 13440) {
                            Game.ballCarrier.aimAt(Game.cellX, Game.cellY, 0, 528, 279, false);
                            if (Game.ballCarrier.hasClearLine(0)) {
                                desiredSpeed = 136;
                                setSoundParams(Game.cellX, Game.cellY, true, true);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 23: {
                if ((flags & 1) == 0 && (Game.setPieceType == 4 || Game.setPieceType == 5)
                        || (Game.ballCarrier == null || Game.state == 3 && (flags & 1) == 0 && Game.keepers[side] != this)) {
                    break;
                }
                // After states 6 or 11, the sprite waits out the timer before rejoining normal
                // phases.
                if (timer != 0 && (Game.lastState == 6 || Game.state == 6 || Game.lastState == 11 || Game.state == 11)) {
                    timer--;
                    break;
                }
                if ((flags & 1) != 0) {
                    requestPhase(25, true);
                    break;
                }
                if (Game.possessionSide == side) {
                    requestPhase(11, true);
                    break;
                }
                requestPhase(12, true);
                break;
            }
            case 24: {
                boolean leave;
                if (Game.state == 11) {
                    leave = Game.kicker != null;
                } else if (Game.state == 3) {
                    // The sprite stays in the wander phase only while the ball is within 10624 of
                    // a goal line, and a keeper always leaves.
                    leave = Game.ballX > -10624 && Game.ballX < 10624 || Game.keepers[side] == this;
                } else {
                    leave = true;
                }
                if (leave) {
                    requestPhase(11, false);
                    break;
                }
                // On an even index the next (x, y) offset from steerCurve becomes the goal and the
                // index turns odd. On an odd index the sprite waits until within 256 of the goal
                // plus a random pause, then advances to the next even index. This needs
                // steerCurve.length to be even.
                if ((animFrame & 1) == 0) {
                    setSoundParams(posX + steerCurve[animFrame], posY + steerCurve[animFrame + 1], true, true);
                    animFrame++;
                    break;
                }
                if (distanceToGoal < 256) {
                    if (timer != 0) {
                        timer--;
                        break;
                    }
                    timer = randomInt(11);
                    animFrame = (animFrame + 1) % steerCurve.length;
                }
                break;
            }
            case 25: {
                if (Game.state != 2 && Game.state != 10) {
                    // The reaction delay is (15 - damage[5]) >> 2 ticks. damage[5] = 0 gives 3
                    // ticks, and 15 gives 0.
                    if (Game.clock >= elapsed + ((1 * (15 - damage[5])) >> 2)) {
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
                    if (Game.keepers[side] != null && (Game.keepers[1 - side] == null
                            || Game.keeperInfo[side][3] < Game.keeperInfo[1 - side][3]
                            || Game.keeperInfo[side][3] == 15 && Game.keeperInfo[side][4] < Game.keeperInfo[1 - side][4])) {
                        targetX = Game.keepers[side].posX;
                        targetY = Game.keepers[side].posY;
                    } else if (Game.keepers[1 - side] != null) {
                        targetX = Game.keepers[1 - side].posX;
                        targetY = Game.keepers[1 - side].posY;
                    } else {
                        targetX = Game.ballX;
                        targetY = Game.ballY;
                    }
                    // If the ball is past a goal line, the target is reflected through that line
                    // (26880 is 2 * 13440) and its y is flipped.
                    if (Game.ballX > 13440) {
                        targetX = 26880 - targetX;
                        targetY = -targetY;
                    } else if (Game.ballX < -13440) {
                        targetX -= 26880;
                        targetY = -targetY;
                    }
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
                    if (velX * ownGoalX > 0) {
                        desiredSpeed = 136;
                    } else {
                        desiredSpeed = Game.tactics[side][14];
                    }
                    // Both components must be at least 256 here. The shifts by 4 below therefore
                    // leave a non-zero vector, so the sqrt divisor cannot be zero.
                    if (abs(targetX) < 256 && abs(targetY) < 256) {
                        setSoundParams(aimX, aimY, false, false);
                        break;
                    }
                    int shortX = targetX >> 4;
                    int shortY = targetY >> 4;
                    // shortX * 4 and shortY * 3 scale the axes of an ellipse. 786432 is 3072 *
                    // 256, so the point lands where 16x² + 9y² = 3072²: up to 768 out in x and
                    // 1024 in y from the goal centre. Example: targetX 16000, targetY 0 gives
                    // shortX 1000, scale 196 and goalX 765.
                    int ellipseX = (shortX << 10) >> 8;
                    int ellipseY = (shortY * 768) >> 8;
                    int scale = 786432 / sqrt(ellipseX * ellipseX + ellipseY * ellipseY);
                    int goalX = (scale * shortX) >> 8;
                    if (side == 0) {
                        goalX -= 13440;
                    } else {
                        goalX += 13440;
                    }
                    int goalY = (scale * shortY) >> 8;
                    // A result more than 256 past the goal line is pulled back onto the line.
                    if (goalX > 13696) {
                        goalX = 13440;
                    } else if (goalX < -13696) {
                        goalX = -13440;
                    }
                    setSoundParams(goalX, goalY, true, true);
                    break;
                }
                desiredSpeed = 0;
                break;
            }
            case 26: {
                if (Game.state != 2 && Game.state != 10) {
                    if (!isBlocked()) {
                        requestPhase(25, true);
                        break;
                    }
                    if (!decideAction()) {
                        if ((state & 4) != 0) {
                            if (timer < 2) {
                                timer++;
                                break;
                            }
                            timer = 0;
                            setFollowTarget(findTarget(1100, 512, false, false));
                            break;
                        }
                        int targetX;
                        int targetY;
                        if (Game.keepers[side] == this) {
                            targetX = Game.keeperInfo[side][0];
                            targetY = Game.keeperInfo[side][1];
                            // A keeper already facing within the slopeFactor cone of its target
                            // uses tactics[side][15], and otherwise [14].
                            if ((targetX - posX) * cosOf(heading) + (targetY - posY) * sinOf(heading) > hypot(targetX - posX, targetY - posY) * slopeFactor) {
                                desiredSpeed = Game.tactics[side][15];
                            } else {
                                desiredSpeed = Game.tactics[side][14];
                            }
                        } else {
                            targetX = Game.keeperInfo[1 - side][0];
                            targetY = Game.keeperInfo[1 - side][1];
                            desiredSpeed = Game.tactics[side][15];
                        }
                        setSoundParams(targetX, targetY, true, false);
                    }
                    break;
                }
                desiredSpeed = 0;
                break;
            }
            case 27: {
                if (timer != 0) {
                    timer--;
                    break;
                }
                if (skidMaskA == 0) {
                    setDelayedPhase(14, 2);
                }
                break;
            }
            case 28: {
                timer++;
                int facing = cosOf(heading);
                // The sprite waits until at least 34 ticks have passed, the game state is 5, and
                // it faces the opposing goal within cosOf(32).
                if (side == 0 && facing <= cosOf(32) || side == 1 && facing >= -cosOf(32) || (timer <= 33 || Game.state != 5)) {
                    break;
                }
                Game.trackedBody = null;
                if (randomInt(4) == 0 && tryMoveTo(Game.phaseTimer, 279, 2, 25)) {
                    break;
                }
                tryAimAtTarget(25);
                break;
            }
            case 30:
                updateBehavior();
                break;
            case 31: {
                if (0 == Game.delayTicks) {
                    handleState(512);
                    if (inputState == 512) {
                        paused = true;
                        setDelayedPhase(14, 5);
                    }
                }
                break;
            }
            case 32: {
                if (0 == Game.delayTicks && Game.kickStage == 3) {
                    int toGoalX;
                    if (side == 0) {
                        toGoalX = Game.ballX - 13440;
                    } else {
                        toGoalX = Game.ballX + 13440;
                    }
                    int newHeading = aimHeading;
                    if (Game.ballY > 0 && abs(toGoalX) < Game.ballY) {
                        if ((Game.keysHeld & keyUpMask) != 0) {
                            newHeading += 8;
                        } else if ((Game.keysHeld & keyDownMask) != 0) {
                            newHeading -= 8;
                        }
                    } else if (Game.ballY < 0 && abs(toGoalX) < -Game.ballY) {
                        if ((Game.keysHeld & keyUpMask) != 0) {
                            newHeading -= 8;
                        } else if ((Game.keysHeld & keyDownMask) != 0) {
                            newHeading += 8;
                        }
                    } else if (side == 0) {
                        if ((Game.keysHeld & 0x20) != 0) {
                            newHeading += 8;
                        } else if ((Game.keysHeld & 0x10) != 0) {
                            newHeading -= 8;
                        }
                    } else if ((Game.keysHeld & 0x20) != 0) {
                        newHeading -= 8;
                    } else if ((Game.keysHeld & 0x10) != 0) {
                        newHeading += 8;
                    }
                    int aimCos = cosOf(newHeading);
                    int aimSin = sinOf(newHeading);
                    // A new aim is accepted only if it still points from the ball toward the goal
                    // within the cosOf(32) cone. Otherwise aimHeading keeps its old value.
                    if (toGoalX * aimCos + Game.ballY * aimSin < -cosOf(32) * hypot(toGoalX, Game.ballY)) {
                        // Shifting by 10 and then by 8 places the sprite 4 * cosOf / sinOf behind
                        // the ball along the aim.
                        setSoundParams(Game.ballX - ((aimCos << 10) >> 8), Game.ballY - ((aimSin << 10) >> 8), true, true);
                        aimHeading = newHeading;
                    }
                    handleState(580);
                    if (inputState == 4) {
                        setDelayedPhase(14, 8);
                        break;
                    }
                    if (inputState == 64) {
                        setDelayedPhase(14, 9);
                        break;
                    }
                    if (inputState == 512) {
                        setDelayedPhase(14, 7);
                    }
                }
                break;
            }
            case 33: {
                if (paused) {
                    actionFlags = -2;
                    if (side == 0) {
                        setSoundParams(-13184, 0, true, true);
                    } else {
                        setSoundParams(13184, 0, true, true);
                    }
                }
                if (Game.ballCarrier == null) {
                    if ((Game.keysPressed & 0x10) != 0) {
                        aiMode = 1;
                        break;
                    }
                    if ((Game.keysPressed & 0x20) != 0) {
                        aiMode = 2;
                    }
                    break;
                }
                if (aiMode == 0) {
                    if (timer != 0) {
                        timer--;
                        waitTick();
                        break;
                    }
                    requestPhase(25, true);
                    break;
                }
                if ((aiMode == 1) ^ (side == 0)) {
                    // Headings wrap at 256, so ±64 is a quarter turn. aiMode and side together
                    // choose which side the aim points to.
                    aimAngle = (heading - 64) & 0xff;
                } else {
                    aimAngle = (heading + 64) & 0xff;
                }
                aimRange = 256;
                if (aiMode == 1) {
                    changePhase(30, 6, 30);
                    break;
                }
                changePhase(30, 7, 30);
                break;
            }
            case 35: {
                if (timer != 0) {
                    timer--;
                    break;
                }
                paused = true;
                setDelayedPhase(14, 6);
                break;
            }
            case 36: {
                if (timer != 0) {
                    timer--;
                    break;
                }
                setDelayedPhase(14, 10);
                break;
            }
            case 37: {
                if (paused) {
                    actionFlags = -2;
                    if (side == 0) {
                        setSoundParams(-13184, 0, true, true);
                    } else {
                        setSoundParams(13184, 0, true, true);
                    }
                }
                if (Game.ballCarrier != null) {
                    if (aiMode == 0) {
                        if (timer != 0) {
                            timer--;
                            waitTick();
                            break;
                        }
                        requestPhase(25, true);
                        break;
                    }
                    if ((aiMode == 1) ^ (side == 0)) {
                        aimAngle = (heading - 64) & 0xff;
                    } else {
                        aimAngle = (heading + 64) & 0xff;
                    }
                    aimRange = 256;
                    if (aiMode == 1) {
                        changePhase(30, 6, 30);
                        break;
                    }
                    changePhase(30, 7, 30);
                }
                break;
            }
            default:
                break;
        }
        // Behaviour 30 moves the sprite through updateBehavior, so the shared force integration
        // below is skipped while in it and also on the tick it has just been requested.
        if (command != 30 && nextPhase != 30) {
            boolean braking = (state & 4) != 0;
            int oldVelX = velX;
            int oldVelY = velY;
            // Velocity is rebuilt from the active forces every tick. The previous value is kept
            // only in oldVelX/oldVelY for the acceleration limit, and braking ignores it.
            velX = 0;
            velY = 0;
            // actionFlags masks out force bits. -1 disables every force, and -2 keeps only bit 0,
            // the pull toward the goal. 8, 16 and 64 drop the drift, line-push and boundary
            // forces, and 96 drops both the keep-distance and boundary forces. With actionFlags 0,
            // extraFlags and the side's keyStates decide alone.
            int forces = (extraFlags | keyStates[side]) & ~actionFlags;
            if ((forces & 1) != 0 && desiredSpeed != 0) {
                int dx;
                int dy;
                // With a waypoint, goalX2/goalY2 is an absolute point and the offset is measured
                // from the current position. Without one, it is already a direction vector.
                if (hasWaypoint) {
                    dx = goalX2 - posX;
                    dy = goalY2 - posY;
                } else {
                    dx = goalX2;
                    dy = goalY2;
                }
                distanceToGoal = hypot(dx, dy);
                int scale;
                if (!hasWaypoint) {
                    if (distanceToGoal != 0) {
                        // This scales the direction to length desiredSpeed. Example: speed 136
                        // toward (300, 400), distance 500, gives scale 34816 / 500 = 69 and
                        // velocity (80, 107), length about 134.
                        scale = (desiredSpeed << 8) / distanceToGoal;
                        velX += (scale * dx) >> 8;
                        velY += (scale * dy) >> 8;
                    }
                } else if (!alerted) {
                    // A non-alerted sprite gets no pull once it is closer than one tick's travel,
                    // so it stops at the waypoint instead of overshooting it.
                    if (distanceToGoal >= desiredSpeed) {
                        scale = (desiredSpeed << 8) / distanceToGoal;
                        velX += (scale * dx) >> 8;
                        velY += (scale * dy) >> 8;
                    }
                } else if (distanceToGoal >= 54) {
                    // An alerted sprite brakes on approach, with speed limited to sqrt(76 *
                    // distance). At distance 100 that is sqrt(7600), about 87. At speed 136 the
                    // limit takes over below 18496 / 76, about 243 units. Below 54 units there is
                    // no pull at all.
                    int brakeSquare = distanceToGoal * 76;
                    if (brakeSquare > desiredSpeed * desiredSpeed) {
                        scale = (desiredSpeed << 8) / distanceToGoal;
                    } else {
                        scale = (sqrt(brakeSquare) << 8) / distanceToGoal;
                    }
                    velX += (scale * dx) >> 8;
                    velY += (scale * dy) >> 8;
                }
            }
            if ((forces & 2) != 0) {
                velX += impulseX;
                velY += impulseY;
            }
            if ((forces & 4) != 0) {
                velX += avoidX;
                velY += avoidY;
            }
            if ((forces & 8) != 0) {
                // Drift longer than 34816 is scaled down to that length
                int drift = hypot(driftX, driftY);
                // 8912896 is 34816 * 256, so (drift * scale) >> 16 has length 34816 >> 8 = 136.
                // Example: drift 69632 gives scale 128 and adds driftX / 512. The else branch also
                // gives 136 at exactly 34816, so the two paths meet.
                if (drift > 34816) {
                    int scale = 8912896 / drift;
                    velX += (driftX * scale) >> 16;
                    velY += (driftY * scale) >> 16;
                } else {
                    velX += driftX >> 8;
                    velY += driftY >> 8;
                }
            }
            if ((forces & 0x10) != 0) {
                int relX = posX - collisionPoints[side][0];
                int relY = posY - collisionPoints[side][1];
                // This is the cross product of the offset from collisionPoints[side][0..1] with
                // the direction in [2..3]. A positive value means the sprite is on the far side of
                // that line, and it is pushed back along the line's normal by that amount.
                int depth = relX * collisionPoints[side][3] - relY * collisionPoints[side][2];
                boolean pushed;
                if (depth > 0) {
                    velX -= (depth * collisionPoints[side][3]) >> 8;
                    velY += (depth * collisionPoints[side][2]) >> 8;
                    pushed = depth > 256;
                } else {
                    pushed = false;
                }
                if (pushed) {
                    // Each sprite owns bit (health + direction) of a shared static mask. The bit
                    // stays set while the sprite is pushed more than 256 past the line. Phases 4,
                    // 15, 17, 20 and 27 wait until the relevant masks are all zero.
                    skidMaskA |= 1 << (health + direction);
                } else {
                    skidMaskA &= ~(1 << (health + direction));
                }
            } else {
                skidMaskA &= ~(1 << (health + direction));
            }
            if ((forces & 0x20) != 0) {
                boolean tooClose;
                // This keeps the sprite at least rotationTable[side] from the point given by
                // aimX/aimY. Example: radius 2000, distance 1500, aim (1500, 0) gives push 500 *
                // 256 / 1500 = 85 and velX -= 498, close to the 500 missing.
                if (distance < rotationTable[side] && distance != 0) {
                    int push = ((rotationTable[side] - distance) << 8) / distance;
                    velX -= (push * aimX) >> 8;
                    velY -= (push * aimY) >> 8;
                    // The bit is only flagged when more than 256 inside the radius, so small dips
                    // do not hold up phases that test skidMaskB.
                    tooClose = distance < rotationTable[side] - 256;
                } else {
                    tooClose = false;
                }
                if (tooClose) {
                    skidMaskB |= 1 << (health + direction);
                } else {
                    skidMaskB &= ~(1 << (health + direction));
                }
            } else {
                skidMaskB &= ~(1 << (health + direction));
            }
            if ((forces & 0x40) != 0) {
                boolean outside = false;
                // Velocity is clamped so this tick cannot carry the sprite further beyond x =
                // ±13440 or y = ±8704. It is flagged as outside only once past the 256-unit margin
                // at ±13696 or ±8960.
                if (posX < -13440) {
                    velX = maxOf(-13440 - posX, velX);
                    outside = posX < -13696;
                } else if (posX > 13440) {
                    velX = minOf(13440 - posX, velX);
                    outside = posX > 13696;
                }
                if (posY < -8704) {
                    velY = maxOf(-8704 - posY, velY);
                    outside |= posY < -8960;
                } else if (posY > 8704) {
                    velY = minOf(8704 - posY, velY);
                    outside |= posY > 8960;
                }
                if (outside) {
                    skidMaskC |= 1 << (health + direction);
                } else {
                    skidMaskC &= ~(1 << (health + direction));
                }
            } else {
                skidMaskC &= ~(1 << (health + direction));
            }
            if (!braking) {
                // Limit the change of velocity per tick to 38
                int deltaX = velX - oldVelX;
                // Example: a change of 100 gives cut = (62 << 8) / 100 = 158. Removing deltaX *
                // 158 >> 8 leaves about 38 of the change.
                int deltaY = velY - oldVelY;
                int delta = hypot(deltaX, deltaY);
                if (delta > 38) {
                    int cut = ((delta - 38) << 8) / delta;
                    velX -= (deltaX * cut) >> 8;
                    velY -= (deltaY * cut) >> 8;
                }
            } else {
                // When braking, the rebuilt velocity loses a quarter per tick and the acceleration
                // limit is bypassed.
                velX -= velX >> 2;
                velY -= velY >> 2;
            }
            burnTime = hypot(velX, velY);
            if (burnTime != 0) {
                // The top speed grows with damage[4]. At 0 it is 227 * 49 >> 6 = 173, and at 15 it
                // is 227. globalSpeed caps it further, so a desiredSpeed of 181 can still come out
                // slower.
                int cap = (227 * (48 + (1 + damage[4]))) >> 6;
                if (cap > burnTime) {
                    cap = burnTime;
                }
                if (cap > globalSpeed) {
                    cap = globalSpeed;
                }
                // This rescales to the capped length. burnTime then holds the speed actually used,
                // and other sprites read it (case 12, case 9).
                int scale = (cap << 8) / burnTime;
                velX = (velX * scale) >> 8;
                velY = (velY * scale) >> 8;
                burnTime = cap;
            }
            // A stationary sprite picks an idle animation and returns before the position update,
            // so the facing test below never divides by or compares against zero speed.
            if (burnTime == 0) {
                // Commands 5 and 20 use animation 13 when stopped. 28 and 29 have their own idle
                // poses.
                if (command != 5 && command != 20) {
                    if (command == 28) {
                        setAnimation(3, 0);
                        setCue(0, true);
                    } else if (command == 29) {
                        if (Game.setPieceType > 3 && side == Game.possessionSide && (Game.hintKeys & 0xc) != 0
                                || Game.setPieceType != 4 && side != Game.possessionSide) {
                            setAnimation(14, 1);
                        } else {
                            setAnimation(9, 0);
                        }
                    } else {
                        setAnimation(9, 1);
                        setCue(0, false);
                    }
                } else {
                    setAnimation(13, 0);
                    setCue(0, true);
                }
                stopMotion2();
                return;
            }
            // This is the projection of velocity on the heading. At or above slopeFactor * speed,
            // the sprite keeps its heading while moving. Otherwise it turns toward its velocity. A
            // heading exactly opposite to motion always takes the steering path.
            int forward = cosOf(heading) * velX + sinOf(heading) * velY;
            int threshold = slopeFactor * burnTime;
            int cue;
            int animation;
            if (forward >= threshold) {
                if (kind != 7 && burnTime >= 42 || kind == 7) {
                    cue = 1;
                    animation = 7;
                    stopMotion2();
                } else {
                    cue = 0;
                    animation = 9;
                    stopMotion2();
                }
            } else {
                cue = 1;
                animation = 7;
                steerToward(velX, velY);
            }
            posX += velX;
            posY += velY;
            // The animation is only switched when its kind changes, and the cue is applied only if
            // setAnimation accepted it. Otherwise only a changed cue is sent.
            if (animation != kind) {
                if (setAnimation(animation, 1)) {
                    setCue(cue, true);
                }
            } else if (cue != lastDir) {
                setCue(cue, false);
            }
        }
    }
}
