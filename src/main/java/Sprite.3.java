/**
 * Each instance is one unit. The static fields are shared by all units, including the aim fields
 * that aimAt fills and later steps read.
 */
public final class Sprite {
   private static long storedTime;
   private static int pendingFlags;
   private static int sizeFactor;
   private static final int NEAR_COS_LIMIT;
   private static final int FAR_COS_LIMIT;
   private static final int BASE_COS_LIMIT;
   private static final int COS_LIMIT_SLOPE;
   private static final int CLEAR_COS_LIMIT;
   private static final int[] valueTable;
   private static final byte[] byteTable;
   public int side;
   public int direction;
   public int health;
   public byte[] stats = new byte[6];
   public String name;
   public static int keyUpMask;
   public static int keyDownMask;
   public int flags;
   public int posX;
   public int posY;
   public int frameCount;
   public int bounceCount;
   public int counter;
   public int timer;
   private int burnTime;
   public int heading;
   private static int waitCounter;
   private int aimX;
   private int aimY;
   public int distance;
   public int priority;
   public static byte[] tileBytes;
   private static final int[][] offsetTable;
   public static final int[][] angleTable;
   private static boolean initialized;
   private static boolean suspended;
   public int state;
   private static int lastStateFrame;
   private static int inputState;
   private static int retryCount;
   public static int fuel;
   private static int turnDir;
   private static int cacheFrame;
   private static Sprite cachedTarget;
   private static boolean cachedResult;
   private static int aimX2;
   private static int aimY2;
   private static int aimZ;
   private static int aimRange2;
   private static int aimDist;
   private static int alongRange;
   public int moveX;
   public int moveY;
   public int moveZ;
   private static Sprite focusShip;
   private static Sprite activeUnit;
   public int command = -1;
   public static short[][][] animFrames;
   private Sprite partner;
   private int desiredSpeed;
   private int goalX2;
   private int goalY2;
   private boolean hasWaypoint;
   private int distanceToGoal;

   private final int threatLevel() {
      int forward;
      // Side 1's x is mirrored so both sides measure forward the same way.
      if (this.side == 0) {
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
      if ((opponent = GameCanvas.debris[otherSide]) != null && opponent.command != 13 && (GameCanvas.colorTable[otherSide][3] - GameCanvas.colorTable[this.side][3]) * 181 <= 768) {
         opponentNear = true;
      } else {
         opponentNear = false;
      }

      // The low bits hold one zone (1, 2, 4, 8 or 16), and exactly one of bits 5 to 8 is added.
      if (zone == 1 && (opponentNear || GameCanvas.carZ >= 437)) {
         return zone | 1 << 8;
      } else if (!opponentNear) {
         return zone | 1 << 5;
      } else if (sinTable(this.heading) * (opponent.posX - this.posX) + cosTable(this.heading) * (opponent.posY - this.posY) > 0) {
         return zone | 1 << 6;
      } else {
         return zone | 1 << 7;
      }
   }

   private final boolean isBlocked() {
      int offsetX;
      if ((GameCanvas.boardLeft & 192) != 0 && this.side == 0 && GameCanvas.colorTable[this.side][5] == 0) {
         return true;
      } else if (GameCanvas.debris[this.side] == this) {
         if (this.side == 0) {
            // The offset is measured from x = −13440 for side 0 and +13440 for side 1, and the
            // next branch mirrors it.
            offsetX = GameCanvas.debris[this.side].posX - -13440;
         } else {
            offsetX = GameCanvas.debris[this.side].posX - 13440;
         }

         int offsetY = GameCanvas.debris[this.side].posY;
         int range = distance(offsetX, offsetY);
         // Comparing offsetX·256 with range·sinTable(32) compares the sine of the angle off that
         // point with a fixed value; heading sines carry 8 fraction bits.
         if (GameCanvas.debris[1 - this.side] != null && GameCanvas.colorTable[this.side][3] >= GameCanvas.colorTable[1 - this.side][3] && (GameCanvas.colorTable[this.side][3] != 15 || GameCanvas.colorTable[this.side][4] >= GameCanvas.colorTable[1 - this.side][4]) && ((offsetX << 8 >= -range * sinTable(32) || this.side != 1) && (offsetX << 8 <= range * sinTable(32) || this.side != 0) || offsetX * sinTable(GameCanvas.debris[1 - this.side].heading) + offsetY * cosTable(GameCanvas.debris[1 - this.side].heading) >= 0)) {
            return false;
         } else {
            return true;
         }
      } else if (GameCanvas.debris[1 - this.side] != null) {
         if (this.side == 0) {
            offsetX = -(GameCanvas.debris[1 - this.side].posX - -13440);
         } else {
            offsetX = GameCanvas.debris[1 - this.side].posX - 13440;
         }

         int range = distance(offsetX, GameCanvas.debris[1 - this.side].posY);
         if (GameCanvas.debris[this.side] != this && GameCanvas.debris[this.side] != null && (this.side == 0 && GameCanvas.carX < -7808 || this.side == 1 && GameCanvas.carX > 7808) && (GameCanvas.debris[1 - this.side].state & 2) != 0 && (offsetX << 8 < -range * sinTable(32) && this.side == 1 || offsetX << 8 > range * sinTable(32) && this.side == 0) && GameCanvas.carX < GameCanvas.shotLimit[1 - this.side] + 256 && GameCanvas.carX > GameCanvas.shotLimit[1 - this.side] - 256 && distance(GameCanvas.debris[1 - this.side].posX - this.posX, GameCanvas.debris[1 - this.side].posY - this.posY) < distance(GameCanvas.debris[this.side].posX - this.posX, GameCanvas.debris[this.side].posY - this.posY)) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private final void updateMotion() {
      this.aimX = GameCanvas.carX - this.posX;
      this.aimY = GameCanvas.carY - this.posY;
      this.distance = distance(this.aimX, this.aimY);
      this.state = 0;
      this.frameCount = this.posX;
      this.bounceCount = this.posY;
      if (this.desiredSpeed != 0) {
         int dx;
         int dy;
         // With a waypoint, goalX2 and goalY2 are an absolute point; otherwise they are already a
         // direction.
         if (this.hasWaypoint) {
            dx = this.goalX2 - this.posX;
            dy = this.goalY2 - this.posY;
         } else {
            dx = this.goalX2;
            dy = this.goalY2;
         }

         this.distanceToGoal = distance(dx, dy);
         if (this.distanceToGoal != 0) {
            // predicted position a few frames ahead along the goal direction
            int scale = (this.desiredSpeed * 6 << 8) / this.distanceToGoal;
            // For example, speed 136 at distance 1000 gives scale 208, so a dx of 1000 adds 812.
            // The lead is about six times desiredSpeed along the goal.
            this.frameCount += dx * scale >> 8;
            this.bounceCount += dy * scale >> 8;
         }
      }

      int facing = this.aimX * sinTable(this.heading) + this.aimY * cosTable(this.heading);
      if (facing >= 0 || this.distance <= 240) {
         this.state |= 1;
      }

      // Bit 2 does not imply bit 1, since a sprite facing away at 241 to 480 sets only bit 2. Bit
      // 4 requires bit 2 and no other tracked body.
      if (this.distance <= 960 && (facing >= 0 || this.distance <= 480)) {
         this.state |= 2;
         if (GameCanvas.carZ <= 218 && this.distance <= 240 && (facing >= 0 || this.distance <= 120)) {
            if (GameCanvas.trackedBody == null || GameCanvas.trackedBody == this) {
               this.state |= 4;
               return;
            }
         }
      }

   }

   public final int getAttackMask() {
      if ((this.flags & 6) != 0) {
         return 3840;
      } else if ((this.flags & 24) != 0) {
         return 3840;
      } else {
         return (this.flags & 32) != 0 ? 1280 : 0;
      }
   }

   public final int getDefenseMask() {
      if ((this.flags & 6) != 0) {
         return 4352;
      } else if ((this.flags & 24) != 0) {
         return 4352;
      } else {
         return (this.flags & 32) != 0 ? 4352 : 0;
      }
   }

   private final void chooseSpeed() {
      if (GameCanvas.currentTarget != this) {
         return;
      }

      if ((GameCanvas.boardTop & 60) == 0 && (inputState == 1 || (this.state & 2) == 0 || (this.state & 4) != 0)) {
         this.desiredSpeed = 0;
      } else if ((GameCanvas.clickKey & 60) != 0) {
         waitCounter = 0;
         this.desiredSpeed = 181;
      } else if (this.desiredSpeed >= 181 && waitCounter < 11) {
         ++waitCounter;
         this.desiredSpeed = 181;
      } else {
         this.desiredSpeed = 136;
      }

   }

   private final void steer() {
      int turn;
      if (GameCanvas.currentTarget == this && inputState == 1 && (GameCanvas.boardTop & 60) != 0) {
         if ((GameCanvas.boardTop & keyUpMask) != 0) {
            turn = -256;
         } else if ((GameCanvas.boardTop & keyDownMask) != 0) {
            turn = 256;
         } else {
            turn = 0;
         }

         if ((GameCanvas.boardTop & 32) != 0) {
            this.setSoundParams(turn, -256, false, false);
         } else if ((GameCanvas.boardTop & 16) != 0) {
            this.setSoundParams(turn, 256, false, false);
         } else if (turn != 0) {
            this.setSoundParams(turn, 0, false, false);
         }

      }
   }

   /**
    * inputState is one static state machine shared by all sprites, and each of its values is a
    * single bit. Every transition stamps lastStateFrame, so resetIfStale does not fire while the
    * input keeps changing.
    */
   private final void handleState(int allowedModes) {
      if (GameCanvas.currentTarget == this || this.command == 5) {
         if ((GameCanvas.frameCounter2 & 1) != 0) {
            // From 32, 64, 256 or 512 this returns to 1, and from any other state it goes to 2.
            if (inputState != 256 && inputState != 512 && inputState != 32 && inputState != 64) {
               inputState = 2;
            } else {
               inputState = 1;
            }

            fuel = 0;
            GameCanvas.fullRedraw = true;
            retryCount = 0;
            lastStateFrame = GameCanvas.cacheStamp;
         } else if ((GameCanvas.frameCounter2 & 2) != 0 && (allowedModes & 512) != 0) {
            inputState = 256;
            fuel = 0;
            GameCanvas.fullRedraw = true;
            retryCount = 0;
            lastStateFrame = GameCanvas.cacheStamp;
         } else if ((GameCanvas.frameCounter2 & 192) != 0 && (allowedModes & 16) != 0) {
            inputState = 16;
            fuel = 0;
            GameCanvas.fullRedraw = true;
            retryCount = 0;
            lastStateFrame = GameCanvas.cacheStamp;
         } else {
            if (inputState == 2) {
               if ((GameCanvas.keysLatched & 1) != 0 && (allowedModes & 4) != 0) {
                  inputState = 4;
                  lastStateFrame = GameCanvas.cacheStamp;
                  return;
               }

               if ((GameCanvas.boardLeft & 1) != 0) {
                  // The first three presses only count. The fourth moves to 128 when an enemy
                  // exists and that mode is allowed, and otherwise to 32.
                  if (retryCount < 3) {
                     ++retryCount;
                  } else if (GameCanvas.enemies[this.side] != null && (allowedModes & 128) != 0) {
                     inputState = 128;
                  } else if ((allowedModes & 64) != 0) {
                     inputState = 32;
                     fuel = 0;
                     GameCanvas.fullRedraw = true;
                  }

                  lastStateFrame = GameCanvas.cacheStamp;
               }
            } else if (inputState == 32) {
               if ((GameCanvas.keysLatched & 1) == 0 && fuel < 256) {
                  if ((GameCanvas.boardLeft & 1) != 0) {
                     // At 25 per press, fuel fills in 11 presses, with the last one clamped from
                     // 275 to 256.
                     if ((fuel += 25) > 256) {
                        fuel = 256;
                     }

                     GameCanvas.fullRedraw = true;
                     lastStateFrame = GameCanvas.cacheStamp;
                  }
               } else {
                  inputState = 64;
                  lastStateFrame = GameCanvas.cacheStamp;
               }
            } else if (inputState == 256) {
               if ((GameCanvas.keysLatched & 2) != 0 || fuel >= 256) {
                  inputState = 512;
                  lastStateFrame = GameCanvas.cacheStamp;
               } else if ((GameCanvas.boardLeft & 3) != 0) {
                  // At 51 per press it takes 6 presses, the 6th clamped from 306, and the next
                  // frame then moves to 512.
                  if ((fuel += 51) > 256) {
                     fuel = 256;
                  }

                  GameCanvas.fullRedraw = true;
                  lastStateFrame = GameCanvas.cacheStamp;
               }

               if ((GameCanvas.boardLeft & 16) != 0) {
                  turnDir = 1;
               } else if ((GameCanvas.boardLeft & 32) != 0) {
                  turnDir = -1;
               }
            }

         }
      }
   }

   private final void avoidObstacles() {
      if (this == GameCanvas.currentTarget && inputState == 512) {
         if ((GameCanvas.boardLeft & 16) != 0) {
            turnDir = 1;
         } else if ((GameCanvas.boardLeft & 32) != 0) {
            turnDir = -1;
         } else if (GameCanvas.idleCounter == 0 && turnDir == 0) {
            // A random side is picked once and the frame ends without moving.
            if (randomInt(2) != 0) {
               turnDir = 1;
            } else {
               turnDir = -1;
            }
            return;
         }

         int targetX = 13440;
         if (this.side == 1) {
            targetX = -13440;
         }

         int targetY = 0;
         if (turnDir > 0) {
            // With turnDir 0 the target stays on the centre line, and ±1 shifts it by 837.
            targetY = 0 + 837;
         } else if (turnDir < 0) {
            targetY = 0 - 837;
         }

         // keep both the ground speed and the total speed while turning towards the target
         int speed3D = magnitude3D(this.moveX, this.moveY, this.moveZ);
         int speed2D = distance(this.moveX, this.moveY);
         this.moveX = targetX - this.posX;
         this.moveY = targetY - this.posY;
         int length;
         if ((length = distance(this.moveX, this.moveY)) != 0) {
            // With ground speed 300 toward a target 1200 away, the scale is 64, a quarter of each
            // offset.
            int scale = (speed2D << 8) / length;
            this.moveX = this.moveX * scale >> 8;
            this.moveY = this.moveY * scale >> 8;
            if ((length = magnitude3D(this.moveX, this.moveY, this.moveZ)) != 0) {
               scale = (speed3D << 8) / length;
               this.moveX = this.moveX * scale >> 8;
               this.moveY = this.moveY * scale >> 8;
               this.moveZ = this.moveZ * scale >> 8;
            }
         }
      }

   }

   private final boolean tryMove(int phase) {
      if (GameCanvas.currentTarget != this) {
         return false;
      } else {
         switch(inputState) {
         case 4:
            if (this.tryFlank(GameCanvas.leftBarrier, 0, 512, false, phase)) {
               return true;
            }
            break;
         case 64:
            // Fuel 0 gives 349 and full fuel 256 gives 349 + 163 = 512, the same band
            // isWithinRange interpolates over.
            if (this.tryAvoidNeighbour(950, 349 + (fuel * 163 >> 8), phase)) {
               return true;
            }
            break;
         case 128:
            if (this.tryAttackBase(phase)) {
               return true;
            }
            break;
         case 512:
            if (this.tryIntercept(phase)) {
               return true;
            }
         }

         if (this.burnTime != 0 || inputState == 1) {
            boolean shot = false;
            if (this.isEngaged() && (this.state & 4) != 0) {
               int dx;
               int dy;
               if (this.hasWaypoint) {
                  dx = this.goalX2 - this.posX;
                  dy = this.goalY2 - this.posY;
               } else {
                  dx = this.goalX2;
                  dy = this.goalY2;
               }

               int length;
               if ((length = distance(dx, dy)) != 0) {
                  int power;
                  boolean tooWeak = false;
                  // Without those input bits, power comes from burnTime and bonus, and a result
                  // under 54 rejects the shot. With them, power steps at burnTime thresholds 38,
                  // 54 and 158.
                  if ((GameCanvas.boardLeft & 60) == 0) {
                     power = sqrt(46 * this.burnTime * GameCanvas.bonus);
                     tooWeak = power < 54;
                  } else if (this.burnTime >= 158) {
                     power = 222;
                  } else if (this.burnTime > 54) {
                     power = 162;
                  } else if (this.burnTime > 38) {
                     power = 81;
                  } else {
                     power = 0;
                  }

                  if (!tooWeak) {
                     int scale = (power << 8) / length;
                     this.moveX = dx * scale >> 8;
                     this.moveY = dy * scale >> 8;
                     this.moveZ = 0;
                     this.alertNeighbours(12);
                     GameCanvas.focusBody(this);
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

   public static final void resetIfStale() {
      // Resets after 16 cacheStamp ticks without a state transition.
      if (lastStateFrame + 16 <= GameCanvas.cacheStamp) {
         reset();
      }

   }

   public static final void reset() {
      inputState = 1;
      fuel = 0;
      GameCanvas.fullRedraw = true;
      retryCount = 0;
      turnDir = 0;
      lastStateFrame = GameCanvas.cacheStamp;
      GameCanvas.mode = 0;
   }

   // Result: 0 aimed, 1 angle rejected, 2 unreachable, 3 limited to maxSpeed, 4 no distance.
   public final int aimAt(int targetX, int targetY, int targetHeight, int apexHeight, int maxSpeed, boolean checkAngle) {
      // Leaves its result in the shared static aim fields (aimX2, aimY2, aimZ, aimRange2, aimDist,
      // alongRange). hasClearLine, isWithinRange, moveToward and findTarget read them afterwards,
      // and any other aimAt call in between overwrites them.
      aimX2 = targetX - this.posX;
      aimY2 = targetY - this.posY;
      if ((aimDist = magnitude2D(aimX2, aimY2)) == 0) {
         aimZ = 0;
         aimRange2 = 0;
         return 4;
      } else {
         // The aim is projected onto the heading and divided by its length, so alongRange is the
         // cosine of the angle off the heading, with 8 fraction bits.
         alongRange = (aimX2 * sinTable(this.heading) + aimY2 * cosTable(this.heading)) / aimDist;
         int startHeight = GameCanvas.carZ;
         if (aimDist <= 7204 && startHeight <= 36 && targetHeight <= 36) {
            if (aimDist > 4946) {
               // For example, 46·d + 34596 gives about 512 at d = 4946 and about 605 at d = 7204.
               // Here 125 is taken off because a vertical part of 69 is added. As d shrinks the
               // speed approaches 186, since 34596 is 186².
               int scale = (sqrt(46 * aimDist + 34596) - 125 << 8) / aimDist;
               aimX2 = aimX2 * scale >> 8;
               aimY2 = aimY2 * scale >> 8;
               aimZ = 69;
               aimRange2 = magnitude3D(aimX2, aimY2, aimZ);
            } else {
               int scale = ((aimRange2 = sqrt(46 * aimDist + 34596)) << 8) / aimDist;
               aimX2 = aimX2 * scale >> 8;
               aimY2 = aimY2 * scale >> 8;
               aimZ = 0;
            }
         } else {
            if (aimDist <= 7204 && targetHeight <= 36) {
               // A close, low target always gets an apex 64 above the start, whatever apexHeight
               // was passed.
               apexHeight = startHeight + 64;
            } else {
               if (apexHeight <= 36) {
                  if (startHeight <= 36 && targetHeight <= 36) {
                     if (checkAngle && !isWithinRange(maxSpeed)) {
                        return 1;
                     } else {
                        aimZ = 0;
                        aimRange2 = aimDist;
                        return 3;
                     }
                  } else {
                     return 2;
                  }
               }

               if (apexHeight < startHeight || apexHeight < targetHeight) {
                  return 2;
               }
            }

            // Rise and fall times come from square roots of the height differences shifted by 8.
            // The horizontal parts are divided by the total time, and the vertical part scales the
            // rise.
            int rise = sqrt(apexHeight - startHeight << 8);
            int flightTime = (rise + sqrt(apexHeight - targetHeight << 8)) * sizeFactor >> 8;
            aimX2 = (aimX2 << 8) / flightTime;
            aimY2 = (aimY2 << 8) / flightTime;
            aimZ = rise * pendingFlags >> 8;
            // On code 3 the aim fields keep a speed above maxSpeed. findTarget scales them down to
            // maxSpeed itself.
            if ((aimRange2 = magnitude3D(aimX2, aimY2, aimZ)) > maxSpeed) {
               if (checkAngle && !isWithinRange(maxSpeed)) {
                  return 1;
               } else {
                  return 3;
               }
            }
         }

         if (checkAngle && !isWithinRange(aimRange2)) {
            return 1;
         }

         return 0;
      }
   }

   // The result is computed once per frame and cached for the sprite that asked last.
   private final boolean isEngaged() {
      if (cacheFrame != GameCanvas.cacheStamp) {
         cacheFrame = GameCanvas.cacheStamp;
      } else if (cachedTarget == this) {
         return cachedResult;
      }

      cachedTarget = this;
      if (GameCanvas.mainState == 0) {
         if (GameCanvas.trackedBody != null) {
            cachedResult = GameCanvas.trackedBody == this;
         } else if (this.aimX * GameCanvas.playerX + this.aimY * GameCanvas.playerY > 0) {
            cachedResult = this.distance <= 646;
         } else {
            // Behind the player the range grows by 15 per unit of player vector length, so length
            // 20 gives 946.
            cachedResult = this.distance <= 646 + magnitude2D(GameCanvas.playerX, GameCanvas.playerY) * 15;
         }
      } else {
         cachedResult = false;
      }

      return cachedResult;
   }

   /**
    * Finds the earliest time any of 11 listed sprites can come within 240 units of the aimed path
    * (57600 is 240²). It takes the smaller root of drop·t² − 2·along·t + gap = 0, and with drop 0
    * the root is gap / (2·along). The result is true when that time beats this shot's own travel
    * time, aimDist / aimRange2, by at least margin after scaling by 181. It reads the aim left by
    * aimAt, so it must run right after it.
    */
   public final boolean hasClearLine(int margin) {
      int best = 8388607;
      int drop = aimRange2 * aimRange2 - 32761 >> 8;
      int index;
      // Direction 0 scans sprites 11 to 21, and direction 1 scans 10 to 20.
      int end = (index = 11 - this.direction) + 11;

      // earliest time any of the listed sprites can reach the aimed path
      for(; index != end; ++index) {
         Sprite other;
         int dx = (other = GameCanvas.sprites[index]).posX - this.posX;
         int dy = other.posY - this.posY;
         int along;
         // Sprites behind the path are skipped unless drop is not positive.
         if ((along = dx * aimX2 + dy * aimY2 + 43440 >> 8) >= 0 || drop <= 0) {
            int gap = dx * dx + dy * dy - 57600 >> 8;
            int time;
            if (drop == 0) {
               if (along == 0) {
                  continue;
               }

               time = gap / (along << 1);
            } else {
               int discriminant;
               if ((discriminant = along * along - drop * gap) < 0) {
                  continue;
               }

               time = (along - sqrt(discriminant)) / drop;
            }

            if (time < best) {
               best = time;
            }
         }
      }

      if ((best - aimDist / aimRange2) * 181 >= margin) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Needs alongRange from the aimAt call for the same aim. Below 279 every angle passes, and 279
    * to 349 uses NEAR_COS_LIMIT. From 349 to 512 the limit rises linearly, so speed 430 adds
    * (81·COS_LIMIT_SLOPE) >> 8. Above 512 FAR_COS_LIMIT applies.
    */
   private static boolean isWithinRange(int speed) {
      if (speed < 279) {
         return true;
      } else {
         int limit;
         if (speed > 512) {
            limit = FAR_COS_LIMIT;
         } else {
            limit = NEAR_COS_LIMIT;
            if (speed > 349) {
               limit += (speed - 349) * COS_LIMIT_SLOPE >> 8;
            }
         }

         if (alongRange >= limit) {
            return true;
         } else {
            return false;
         }
      }
   }

   private final boolean moveToward(int phase) {
      int kind;
      if (this.command != 5 && this.command != 20) {
         int sin = sinTable(this.heading);
         int cos = cosTable(this.heading);
         boolean lobbed;
         if (12 >= GameCanvas.shortGridA.length || this.health == 0) {
            lobbed = false;
         } else if (sin * GameCanvas.playerX + cos * GameCanvas.playerY > 0) {
            lobbed = false;
         } else {
            int lobSpeed = magnitude3D(GameCanvas.playerX, GameCanvas.playerY, GameCanvas.cursorIndex2);
            if ((sin >= 0) == (this.moveX < 0) && absInt(cos) < absInt(sin << 1)) {
               lobSpeed += 93;
            } else {
               lobSpeed += 209;
            }

            GameCanvas.advanceTimer(1);
            if (GameCanvas.camZ >= 499 && GameCanvas.camZ <= 561) {
               // Clamps the aim to lobSpeed while keeping its direction.
               if (aimRange2 > lobSpeed) {
                  int scale = (lobSpeed << 8) / aimRange2;
                  aimX2 = aimX2 * scale >> 8;
                  aimY2 = aimY2 * scale >> 8;
                  aimZ = aimZ * scale >> 8;
                  aimRange2 = lobSpeed;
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
            if (aimZ > 69) {
               int facing = aimX2 * sin + aimY2 * cos;
               int flat = distance(aimX2, aimY2);
               if (inputState == 128 && facing > flat * BASE_COS_LIMIT) {
                  steps = 3;
                  kind = 0;
               } else if (facing > flat * FAR_COS_LIMIT) {
                  steps = 3;
                  kind = 0;
               } else {
                  if (facing < -flat * FAR_COS_LIMIT) {
                     return false;
                  }

                  // An aim that is neither forward nor backward within FAR_COS_LIMIT is accepted
                  // only below speed 512 and when |cos| is under half of |sin|.
                  if (aimRange2 >= 512 || absInt(cos) >= absInt(sin >> 1)) {
                     return false;
                  }

                  steps = 3;
                  kind = 0;
               }
            } else {
               steps = 1;
               kind = 1;
            }

            GameCanvas.advanceTimer(steps);
            if (GameCanvas.camZ > 156) {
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

            // Sums the first steps frames of animFrames[kind] and rotates the sum by the heading,
            // so the camera check starts where the animation ends.
            for(int n = 0; n < steps; ++n) {
               frameX += frames[n][0];
               frameY += frames[n][1];
            }

            startX += sin * frameX - cos * frameY >> 8;
            startY += cos * frameX + sin * frameY >> 8;
         }

         int offsetX = GameCanvas.camX - startX;
         int offsetY = GameCanvas.camY - startY;
         // Reach is 120 when the camera point lies behind the heading and 240 when it is in front.
         // With reach 240 and gap 300, the scale is 68, moving the sprite 80 closer so that 220
         // (reach − 20) remains. A gap beyond reach + 150 aborts.
         int reach = offsetX * sin + offsetY * cos < 0 ? 120 : 240;
         int gap;
         if ((gap = distance(offsetX, offsetY)) > reach - 20) {
            if (gap > reach + 150) {
               return false;
            }

            int scale = (gap - reach + 20 << 8) / gap;
            this.posX += offsetX * scale >> 8;
            this.posY += offsetY * scale >> 8;
            // The position changed, so aim distance, facing and state bits are recomputed.
            this.updateMotion();
         }
      } else {
         kind = 9;
      }

      this.moveX = aimX2;
      this.moveY = aimY2;
      this.moveZ = aimZ;
      this.changePhase(30, kind, phase);
      return true;
   }

   /**
    * Strict mode stops at this sprite's own entry in the side's order and skips mates with flag
    * bit 1. A clear aim returns at once. Otherwise the first clear candidate is kept, and in
    * non-strict mode the nearest reachable one is kept until a clear one turns up.
    */
   public final Sprite findTarget(int apexHeight, int maxSpeed, boolean strict, boolean checkAngle) {
      Sprite best = null;
      int bestDist = 8388607;
      boolean bestClear = false;
      int bestX = 0;
      int bestY = 0;
      int bestZ = 0;
      int bestSpeed = 0;
      byte[] order = GameCanvas.chunkData[this.side];

      for(int n = 0; n < 11; ++n) {
         Sprite mate;
         if ((mate = GameCanvas.sprites[order[n]]) == this) {
            if (strict) {
               break;
            }
         } else if ((!strict || (mate.flags & 1) == 0) && mate.frameCount <= 13440 && mate.frameCount >= -13440 && mate.bounceCount <= 8704 && mate.bounceCount >= -8704) {
            int result;
            if ((result = this.aimAt(mate.frameCount, mate.bounceCount, 0, apexHeight, maxSpeed, checkAngle)) == 0) {
               boolean clear;
               if ((clear = this.hasClearLine(1024)) && (strict || alongRange > CLEAR_COS_LIMIT)) {
                  return mate;
               }

               if (!bestClear && (clear || !strict && aimDist < bestDist)) {
                  best = mate;
                  bestDist = aimDist;
                  bestClear = clear;
                  bestX = aimX2;
                  bestY = aimY2;
                  bestZ = aimZ;
                  bestSpeed = aimRange2;
               }
            } else if (result == 3 && !bestClear && !strict && aimDist < bestDist) {
               best = mate;
               bestDist = aimDist;
               // aimAt returned 3, so aimRange2 exceeds maxSpeed, and this scale shrinks all three
               // parts to exactly maxSpeed.
               int scale = (maxSpeed << 8) / aimRange2;
               bestX = aimX2 * scale >> 8;
               bestY = aimY2 * scale >> 8;
               bestZ = aimZ * scale >> 8;
               bestSpeed = maxSpeed;
            }
         }
      }

      // Every aimAt call overwrote the static aim, so the kept candidate's aim is written back.
      // With no result the fields hold the last attempt.
      if (best != null) {
         aimX2 = bestX;
         aimY2 = bestY;
         aimZ = bestZ;
         aimRange2 = bestSpeed;
      }

      return best;
   }

   private final boolean tryDirectAttack(int dx, int dy, int unusedA, int unusedB) {
      if (!this.isEngaged()) {
         return false;
      } else {
         aimX2 = dx;
         aimY2 = dy;
         aimZ = 0;
         aimRange2 = magnitude3D(dx, dy, 0);
         return this.moveToward(19);
      }
   }

   private final boolean tryLeadAttack(int height, int speed, int phase) {
      if (!this.isEngaged()) {
         return false;
      } else {
         int groundSpeed;
         if (height <= GameCanvas.carZ) {
            groundSpeed = speed;
            aimZ = 0;
         } else {
            // Splits speed so that groundSpeed² + aimZ² ≈ speed². With speed 300 and a height gap
            // of 100, lift is 4200, aimZ is about 64 and ground speed about 292.
            int lift = (height - GameCanvas.carZ) * 21 << 1;
            groundSpeed = sqrt(speed * speed - lift);
            aimZ = sqrt(lift);
         }

         aimX2 = groundSpeed * sinTable(this.heading) >> 8;
         aimY2 = groundSpeed * cosTable(this.heading) >> 8;
         aimRange2 = speed;
         return this.moveToward(phase);
      }
   }
}
