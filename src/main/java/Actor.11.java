/**
 * Represents a sprite or object within the game world.
 * Handles logic, animation, and state management for all entities in the game.
 */
public final class Actor {
    public int counter = 0;
    public boolean active;
    public int posX, posY;        // Position in world coordinates
    public int speed;
    public int verticalSpeed;
    public int angle;
    public int targetId = -1;
    public int flags;             // Bitfield for actor properties (bit 0: facing direction)
    public int groupId;
    public int state;
    public int subState;
    public int delay;
    public int health2;            // Life remaining for the actor
    public Sprite animation;
    public int action;            // Current action id
    public int actionFrame;       // Current frame within the action
    public int[] bounds;          // Collision bounds
    // Collection of internal attributes used for gameplay state
    public int[] vars;
    public Actor linked;
    public Actor downLink;
    public boolean dead = false;
    public static int[] baseDamage = {3, 3, 3, 3};
    public static int[] dataTable;
    public static Actor player;
    public static Actor blocker;
    public static Actor digger;
    public static boolean paused;
    public static int[] jumpSpeeds;
    public static int[] scratchBuf;
    public static int[] dirMasks;

    // Jump physics state
    public static int preJumpFrameSkip;
    public static int jumpGroundSpeed;
    public static int jumpVelocity;
    public static int jumpPeak;
    public static int jumpIndex;
    public static int prevJumpVelocity;
    public static int jumpStart;
    public static int jumpHoldCount;
    public static boolean ascending;
    public static boolean cannotJump;
    public boolean marked;
    public static boolean debugMode;

    /**
     * State update function for tile grabs and state transitions.
     */
    private void stepPhysics(int spriteType) {

        if (delay != 0) {
            delay = 0;
        }
        setAction(spriteType);
        // Positions hold 4096 units per tile, and the added half tile rounds to the nearest
        // column. For example, posX 10240 (2.5 tiles) gives column 3.
        int nextX = (posX + 2048) >> 12;
        int nextY = posY >> 12;
        if (GameEngine.climbLock == 0 && GameEngine.climbDelay == 0 && GameEngine.climbBlock == 0) {
            if (tryLandOn(nextX, nextY)) return;
        }
        if (spriteType == 215 || spriteType == 129) {

            // When vars[78] is 1, the first frame snaps posX onto column vars[79].
            if (vars[78] == 1 && actionFrame == 0) {
                posX = vars[79] << 12;
            }
            if (actionFrame >= 2) {
                if (GameEngine.keyPressedEdge != 0 || GameEngine.keyState != 0) {
                    if (((GameEngine.keyPressedEdge & 0x2040) != 0 && (flags & 1) == 0) || ((GameEngine.keyPressedEdge & 0x1010) != 0 && (flags & 1) != 0)) {
                        state = 6;
                        subState = 0;
                        updateWalking();
                    }
                    else {
                        resetGroundState();
                        state = 1;
                        updateFrame();
                    }
                    vars[22] = 0;
                }
            }
            if (isAtLastFrame()) {
                state = 1;
                vars[22] = 0;
            }
        }
        else if (spriteType == 39) {
            if (actionFrame == 1) {
                // The probe column is 1.25 tiles right when bit 0 is clear and a quarter tile left
                // when it is set.
                int tx2 = (flags & 1) == 0 ? (posX + 5120) >> 12 : (posX - 1024) >> 12;
                int ty2 = posY >> 12;
                boolean solid1 = isTypeGroupC(scaledDistance(tx2, ty2));
                boolean solid2 = isTypeGroupC(scaledDistance(tx2 - 1, ty2));
                if (!solid1 && !solid2) {
                    vars[4] = 0;
                    state = 4;
                    // Clears bits 17 and 25 (0x0002_0000 and 0x0200_0000) together.
                    flags &= 0xfdfd_ffff;
                    vars[22] = 0;
                    return;
                }
            }
            if (isAtLastFrame()) {
                vars[4] = 0;
                state = 4;
                flags &= 0xfdfd_ffff;
                vars[22] = 0;
            }
        }
        else if (spriteType == 213 && isAtLastFrame()) {
            preJumpFrameSkip = 1;
            jumpHoldCount = 0;
            subState = 2;
        }
    }

    // Snaps onto a matching tile column nearby and switches to state 11.
    private boolean tryLandOn(int tx, int ty) {
        // Grabbing is allowed only when vars[22] is 0, when subState is 777 or 3, or when subState is
        // 2 and the jump is past its sixth frame.
        if (vars[22] != 0 && subState != 777 && (subState != 2 || preJumpFrameSkip <= 6) && subState != 3) {
            return false;
        }
        // The four tests run in order and the first match wins. Column tx is tried before tx-1,
        // and the current row before the row below. The lower variants also move posY down one
        // row, and posX lands half a tile inside the chosen column.
        if ((isTypeGroupC(scaledDistance(tx, ty)) || isTypeGroupC(scaledDistance(tx, ty - 1))) && isTypeGroupC(scaledDistance(tx, ty - 3))) {
            posX = (tx << 12) + 2048;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        if ((isTypeGroupC(scaledDistance(tx - 1, ty)) || isTypeGroupC(scaledDistance(tx - 1, ty - 1))) && isTypeGroupC(scaledDistance(tx - 1, ty - 3))) {
            posX = (tx << 12) - 2048;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        if ((isTypeGroupC(scaledDistance(tx, ty + 1)) || isTypeGroupC(scaledDistance(tx, ty))) && isTypeGroupC(scaledDistance(tx, ty - 2))) {
            posX = (tx << 12) + 2048;
            posY = (ty + 1) << 12;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        if ((isTypeGroupC(scaledDistance(tx - 1, ty + 1)) || isTypeGroupC(scaledDistance(tx - 1, ty))) && isTypeGroupC(scaledDistance(tx - 1, ty - 2))) {
            posX = (tx << 12) - 2048;
            posY = (ty + 1) << 12;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        return false;
    }

    private static boolean isBlockingFlags(int flags, int dir) {
        // Mask 0x404 blocks in both directions, 8 only for even dir, and 2 only for odd dir.
        return (flags & 0x404) != 0 || ((flags & 8) != 0 && (dir & 1) == 0) || ((flags & 2) != 0 && (dir & 1) != 0);
    }

    private static boolean isHalfBlockFlags(int flags, int dir) {
        // 0x200 applies to even dir and 0x80 to odd dir.
        return ((flags & 0x200) != 0 && (dir & 1) == 0) || ((flags & 0x80) != 0 && (dir & 1) != 0);
    }

    private void clampToGround() {
        int cx = (posX + 2048) >> 12;
        int cy = posY >> 12;
        if ((isTypeGroupB(scaledDistance(cx, cy - 2)) && !isTypeGroupB(scaledDistance(cx, cy - 1)))
            || (isTypeGroupB(scaledDistance(cx - 1, cy - 2)) && !isTypeGroupB(scaledDistance(cx - 1, cy - 1)))) {
            // Puts the feet 256 units above the boundary of row cy + 1.
            posY = ((cy + 1) << 12) - 256;
        }
    }

    private void adjustHorizontal() {
        int cx = posX >> 12;
        int cy = posY >> 12;
        int topL = scaledDistance(cx - 1, cy - 1);
        int top = scaledDistance(cx, cy - 1);
        int topR = scaledDistance(cx + 1, cy - 1);
        int midL = scaledDistance(cx - 1, cy);
        int mid = scaledDistance(cx, cy);
        int midR = scaledDistance(cx + 1, cy);
        int botL = scaledDistance(cx - 1, cy + 1);
        int bot = scaledDistance(cx, cy + 1);
        int botR = scaledDistance(cx + 1, cy + 1);

        boolean typeGATop = isTypeGroupI(topL);
        boolean typeBCTop = isTypeGroupI(top);
        boolean typeGATopR = isTypeGroupI(topR);
        boolean typeGALft = isTypeGroupI(midL);
        boolean typeGALvl = isTypeGroupI(mid);
        boolean typeGARgt = isTypeGroupI(midR);
        boolean typeGABtm = isTypeGroupI(botL);
        boolean typeGABot = isTypeGroupI(bot);
        boolean typeGABotR = isTypeGroupI(botR);
        if (isTypeGroupK(top) || cy >= GameEngine.mapHeight)
            return;
        // With bit 0 set, the actor is pushed toward higher columns (cx + 1 or cx + 2). Otherwise
        // it is pushed to cx or cx - 1.
        if ((flags & 1) != 0) {
            if (typeBCTop && typeGABot) {
                posX = (cx + 2) << 12;
            } else if ((typeGABot || typeGABtm) && (typeGATop || typeGALft)) {
                posX = (cx + 1) << 12;
            } else if (typeBCTop && typeGALvl && (isTypeGroupI(scaledDistance(cx, cy + 2)) || isTypeGroupH(mid))) {
                posX = (cx + 2) << 12;
            } else if (typeGATop && typeGALft && (isTypeGroupI(scaledDistance(cx - 1, cy + 2)) || isTypeGroupH(midL))) {
                posX = (cx + 1) << 12;
            }
            if (typeBCTop && typeGALvl) {
                advanceJumpDelay();
            }
        }
        else {
            if (typeBCTop && typeGABot) {
                posX = (cx - 1) << 12;
            } else if (typeGALvl && typeGABot && ascending) {
                posY = (cy - 1) << 12;
            } else if ((typeGABot || typeGABotR) && (typeGARgt || typeGATopR)) {
                posX = cx << 12;
            } else if (typeGATopR && typeGARgt && (isTypeGroupI(scaledDistance(cx + 1, cy + 2)) || isTypeGroupH(midR))) {
                posX = cx << 12;
            }
            if (typeBCTop && typeGALvl) {
                advanceJumpDelay();
            }
        }
    }

    /**
     * Handle actor state transitions and tile interactions.
     */
    private void updateState2() {
        if (vars[40] == 1)
            releaseTarget();
        resetJumpHold();
        // vars[3] records posY before any branch moves it.
        vars[3] = posY;
        switch (subState) {
            case 1: {
                clampToGround();
                if (action != 213 && vars[74] == 0) {
                    int[] args = {65, 0, 1};
                    // posX >> 8 passes the position at 16 units per tile.
                    Actor spawned = new Actor(8, 1, posX >> 8, posY >> 8, args);
                    spawned.flags = flags;
                }
                stepPhysics(213);
                return;
            }
            case 2: {
                updateRun();
                return;
            }
            case 3: {
                adjustHorizontal();
                stepPhysics(215);
                return;
            }
            case 777: {
                stepPhysics(39);
                break;
            }
            case 888: {
                clampToGround();
                stepPhysics(65);
                return;
            }
        }
    }

    // helper utilities
    private static void advanceJumpDelay() {
        do {
            // Each pass adds one frame to preJumpFrameSkip and recomputes the same curve as
            // updateRun, so the loop always runs at least once and stops at the first frame where
            // the velocity is no longer positive. One frame is worth 250 * 64 * 256 = 4,096,000,
            // so a jumpPeak of 10,000,000 stops at preJumpFrameSkip 3.
            jumpVelocity = jumpPeak - (250 * (++preJumpFrameSkip << 6) << 8);
        } while (jumpVelocity > 0);
    }

    private void updateRun() {
        speed = 0;
        verticalSpeed = 0;
        setAction(214);
        boolean left = (GameEngine.keyState & 0x1010) != 0;
        boolean right = (GameEngine.keyState & 2) != 0;
        boolean up = (GameEngine.keyState & 0x2040) != 0;
        boolean down = (GameEngine.keyState & 8) != 0;
        boolean release = (GameEngine.keyState & 0x404) != 0;
        if (GameEngine.keyState != 0) {
            // Once the count drops to -1, this check keeps it from counting up again here.
            if ((GameEngine.keyState & dirMasks[jumpIndex]) != 0 && jumpHoldCount != -1)
                jumpHoldCount++;
            else
                jumpHoldCount = -1;
        } else {
            jumpHoldCount = -1;
        }
        // Up or down takes priority over left or right when setting bit 0.
        if (up || down)
            flags &= ~1; // Clear jump direction bit
        else if (left || right)
            flags |= 1; // Set jump direction bit

        boolean facingRight = (flags & 1) == 0;
        if (preJumpFrameSkip == 1) {
            ascending = false;
            cannotJump = down || right || release;
            // jumpSpeeds is read as pairs of ground speed and peak. jumpStart is 0 or 2, plus 4
            // when jumpIndex is nonzero, so up to eight entries are read.
            jumpStart = (cannotJump ? 2 : 0) + (jumpIndex == 0 ? 0 : 4);
            jumpGroundSpeed = (jumpSpeeds[jumpStart] << 8) * GameEngine.getHorizontalScale(scratchBuf[jumpIndex]);
            jumpPeak = (jumpSpeeds[jumpStart + 1] << 8) * GameEngine.getVerticalScale(scratchBuf[jumpIndex]);
            verticalSpeed = -jumpPeak;
        } else {
            prevJumpVelocity = jumpVelocity;
            jumpVelocity = jumpPeak - (250 * (preJumpFrameSkip << 6) << 8);
            ascending = jumpVelocity < 0;
            if (ascending)
                jumpVelocity = prevJumpVelocity + ((jumpVelocity - prevJumpVelocity) >> 3);
            else if (jumpHoldCount > 0 && jumpVelocity > 0) {
                // The first held frame adds nothing because of the (jumpHoldCount - 1) factor.
                // Later frames add 10 and 15 per frame to the vertical and ground boosts before
                // scaling.
                jumpVelocity += ((jumpHoldCount - 1) * 10 << 8) * GameEngine.getVerticalScale(scratchBuf[jumpIndex]);
                jumpPeak += jumpVelocity >> 6;
                jumpGroundSpeed += ((jumpHoldCount - 1) * 15 << 8) * GameEngine.getHorizontalScale(scratchBuf[jumpIndex]);
            }

            verticalSpeed = -jumpVelocity;
            // With jumpIndex 0, a held direction replaces the ground speed: right or down uses 175
            // at scale 45, up or left uses 90 at scale 30.
            if (jumpIndex == 0 && (left || up || right || down)) {
                int dd = -1;
                int ss = -1;
                if (right || down) {
                    dd = 45;
                    ss = 175;
                }
                else if (up || left) {
                    dd = 30;
                    ss = 90;
                }
                if (dd > 0) {
                    jumpGroundSpeed = (ss << 8) * GameEngine.getHorizontalScale(dd);
                }
            }
            else if (jumpHoldCount < 0) {
                if (ascending)
                    jumpGroundSpeed -= jumpGroundSpeed >> 3;
            }
        }
        speed = jumpGroundSpeed * (facingRight ? 1 : -1);
        preJumpFrameSkip++;
        // Speeds are computed at 4096 times position resolution, so shifting by 12 turns them into
        // position units per frame. The cap that follows limits only positive vertical steps, to
        // one tile (4096) per frame.
        verticalSpeed >>= 12;
        speed >>= 12;
        if(verticalSpeed > 4096)
            verticalSpeed = 4096;
        // Apply movement
        posX += speed;
        posY += verticalSpeed;
        int cx = posX >> 12;
        int cy = posY >> 12;
        if (tryLandOn(cx, cy))
            return;
        if (ascending) {
            vars[78] = 0;
            if (findPlatformAt(cx, cy + 1)) {
                // (cy << 12) + 3840 puts posY 256 units above the next row boundary, the same
                // place clampToGround uses.
                posY = (cy << 12) + 3840;
                subState = 3;
                return;
            }
        }
        adjustHorizontal();
        cx = posX >> 12;
        cy = posY >> 12;
        // The head sits 3840 units (15/16 of a tile) above posY.
        int headY = posY - 3840;
        int head = headY >> 12;
        if (!ascending && (isTypeGroupH(scaledDistance(cx, head - 1)) || (!facingRight && isTypeGroupH(scaledDistance(cx - 1, head - 1))))) {
            advanceJumpDelay();
        }
        boolean wallL = isTypeGroupD(scaledDistance(cx - 1, cy));
        boolean wallR = isTypeGroupD(scaledDistance(cx + 1, cy));
        boolean gapATL = isTypeGroupE(scaledDistance(cx - 1, cy + 1));
        boolean gapACL = isTypeGroupE(scaledDistance(cx, cy + 1));
        boolean gapATR = isTypeGroupE(scaledDistance(cx + 1, cy + 1));
        if (!isTypeGroupG(scaledDistance(cx, cy))) {
            if ((facingRight && gapATL && gapACL && !wallL) || (!facingRight && gapATL && gapACL && !wallR)) {
                posY = (cy << 12) + 3840;
                if (!facingRight && !gapATR) {
                    posX = (cx << 12);
                }
                subState = 3;
                return;
            }
            if (ascending) {
                if (gapATL && gapACL && gapATR) {
                    posY = (cy << 12) + 3840;
                    subState = 3;
                    return;
                }
                if (gapACL) {
                    posY = (cy << 12) + 3840;
                    posX = (cx << 12) + 3840;
                    subState = 3;
                    return;
                }
                if (!facingRight && gapATL && !wallL) {
                    posY = (cy << 12) + 3840;
                    posX = (cx - 1) << 12;
                    subState = 3;
                }
            }
        }

    }

    private void enterAir() {
        setAction(20);
        flags |= 0x2000_0000;
        state = 11;
    }

    private void handleSlide() {
        boolean down = (GameEngine.keyState & 0x404) != 0;
        boolean downRight = (GameEngine.keyState & 0x900) != 0;
        boolean nudgeL = (GameEngine.keyPressedEdge & 0x1012) != 0;
        boolean nudgeR = (GameEngine.keyPressedEdge & 0x2048) != 0;
        boolean slash = (GameEngine.keyPressedEdge & 0x8000) != 0;
        if (!downRight) {
            vars[21] = 0;
        } else {
            vars[21]++;
        }
        setAction(20);
        flags |= 0x2000_0000;
        if (down) {
            int groundX = posX >> 12;
            int groundY = (posY >> 12) - 3;
            if (isTypeGroupC(scaledDistance(groundX, groundY)) || isTypeGroupA(scaledDistance(groundX, groundY))) {
                actionFrame++;
                // actionFrame wraps within animation.actions[action] in both directions.
                if (actionFrame >= animation.actions[action]) {
                    actionFrame = 0;
                }
                if (isTypeGroupC(scaledDistance(posX >> 12, (posY >> 12) - 3))) {
                    posY -= 2048;
                }
            } else {
                vars[21] = 0;
                delay = 0;
                flags &= ~0x0002_0000;
                if (isTypeGroupA(scaledDistance((posX >> 12) - 1, (posY >> 12) - 2))
                        || isTypeGroupA(scaledDistance((posX >> 12) + 1, (posY >> 12) - 2))) {
                    enterState(25, 1);
                    flags &= ~0x2000_0000;
                }
            }
        } else if (downRight) {
            int groundX = posX >> 12;
            int groundY = (posY >> 12) + 1;
            if (isTypeGroupC(scaledDistance(groundX, groundY))) {
                stompNearbySprite(false);
                if (vars[21] >= 4) {
                    actionFrame = 0;
                    if (isTypeGroupC(scaledDistance(posX >> 12, (posY >> 12) + 1))) {
                        posY += 0x1000;
                    }
                } else {
                    actionFrame--;
                    if (actionFrame < 0) {
                        actionFrame = animation.actions[action] - 1;
                    }

                    if (isTypeGroupC(scaledDistance(posX >> 12, (posY >> 12) + 1))) {
                        posY += 2048;
                    }
                }
            } else {
                vars[21] = 0;
                if (isTypeGroupA(scaledDistance(posX >> 12, (posY >> 12) + 1))) {
                    state = 1;
                    flags &= ~0x2000_0000;
                    flags &= ~0x0002_0000;
                    delay = 0;
                    resetGroundState();
                } else {
                    flags &= ~0x2000_0000;
                    state = 4;
                    flags &= 0xfdfd_ffff;
                    vars[4] = 0;
                    // Snaps to the start of the next row. For example, posY 9000 becomes 8192 +
                    // 4096 = 12288.
                    posY = (posY & 0xFFFF_F000) + 0x1000;
                }
            }
        } else if (nudgeL) {
            tryWalkLeft();
        } else if (nudgeR) {
            tryWalkRight();
        } else if (slash) {
            if(tryAttack()) return;
        }
    }

    private static int countFreeTiles(int x, int y, int dir) {
        int tx = x >> 12;
        int ty = y >> 12;
        int step = (dir == 0) ? 1 : -1;
        int dist = 0;
        int tx2 = tx + step;
        // dist counts the non-group-B tiles starting at the neighbour in that direction. A group-B
        // neighbour gives 0, so free > 1 needs at least two open columns. A dir of 0 scans right
        // and any other value scans left.
        while (!isTypeGroupB(scaledDistance(tx2, ty))) {
            tx2 += step;
            dist++;
        }
        return dist;
    }

    private void tryWalkLeft() {
        int cx = (posX + 2048) >> 12;
        int cy = posY >> 12;
        // Any group-F tile in the two columns to the left, over the four rows above the feet,
        // cancels the move.
        if (isTypeGroupF(scaledDistance(cx - 3, cy - 4))
                || isTypeGroupF(scaledDistance(cx - 2, cy - 4))
                || isTypeGroupF(scaledDistance(cx - 3, cy - 3))
                || isTypeGroupF(scaledDistance(cx - 2, cy - 3))
                || isTypeGroupF(scaledDistance(cx - 3, cy - 2))
                || isTypeGroupF(scaledDistance(cx - 2, cy - 2))
                || isTypeGroupF(scaledDistance(cx - 3, cy - 1))
                || isTypeGroupF(scaledDistance(cx - 2, cy - 1))) {
            return;
        }
        int free = countFreeTiles(posX, posY, 1);
        if (free > 1) {
            flags |= 1;
            state = 9;
            vars[22] = 1;
            subState = 1;
            flags &= ~0x2000_0000;
            vars[3] = posY;
            delay = 0;
        }
    }

    private void tryWalkRight() {
        int cx = (posX + 2048) >> 12;
        int cy = posY >> 12;
        // Mirrors tryWalkLeft, checking column cx and cx + 1 instead.
        if (isTypeGroupF(scaledDistance(cx, cy - 4))
        || isTypeGroupF(scaledDistance(cx + 1, cy - 4))
        || isTypeGroupF(scaledDistance(cx, cy - 3))
        || isTypeGroupF(scaledDistance(cx + 1, cy - 3))
        || isTypeGroupF(scaledDistance(cx, cy - 2))
        || isTypeGroupF(scaledDistance(cx + 1, cy - 2))
        || isTypeGroupF(scaledDistance(cx, cy - 1))
        || isTypeGroupF(scaledDistance(cx + 1, cy - 1))) {
            return;
        }
        int free = countFreeTiles(posX, posY, 0);
        if (free > 1) {
            flags &= ~1;
            state = 9;
            vars[22] = 1;
            subState = 1;
            flags &= ~0x2000_0000;
            vars[3] = posY;
            delay = 0;
        }
    }

    /**
     * Update state based on directional input and proximity tests.
     */
    private void handleDirectionalInput() {
        boolean moveLeft = (GameEngine.keyPressedEdge & 2) != 0;
        boolean moveRight = (GameEngine.keyPressedEdge & 8) != 0;
        boolean tapDown = (GameEngine.keyState & 0x404) != 0;
        boolean tapDownRight = (GameEngine.keyState & 0x900) != 0;

        if (moveLeft) {
            tryWalkLeft();
        } else if (moveRight) {
            tryWalkRight();
        } else if (tapDown) {
            // Only the timeout branch also sets bit 29.
            state = 11;
        } else if (tapDownRight) {
            state = 11;
        } else if (delay <= 0) {
            state = 11;
            flags |= 0x2000_0000;
        }
    }

    private void updateFallState() {
        if (updateGround(false)) return;
        if(action == 150) {
            int mx = (posX + 2048) >> 12;
            int my = posY >> 12;
            boolean cond1 = isTypeGroupA(scaledDistance(mx, my + 1));
            boolean cond2 = isTypeGroupA(scaledDistance(mx - 1, my + 1));
            // findFloor runs unless both tiles under the actor (mx and mx - 1) are group A.
            if (!cond1 || !cond2) {
                findFloor();
            }
        }
        // Clears bit 29 (0x2000_0000), the bit that enterAir and tryLandOn set.
        flags &= 0xdfff_ffff;
        if (vars[64] == 1) {
            setAction(152);
            return;
        }
        if (vars[64] == 2) {
            setAction(248);
            return;
        }
        setAction(51);
    }

    private void enterWalkState() {
        enterState(30, 1);
    }

    /**
     * Ensure actor is aligned to tile grid then transition to walking.
     */
    private void alignToTile() {
        setAction(29);
        // Rounds posX to the nearest tile boundary. For example, 6000 becomes 4096 and 7000
        // becomes 8192.
        posX = (posX + 2048) & 0xFFFF_F000;
        enterWalkState();
    }

    public final void updateTimers(int amount, int param, int monsterIdx) {
        // While bit 17 is set, hits only count up in vars[85] and leave health2 alone. The third
        // such call clears the bit (the XOR clears it because it is known to be set) and enters
        // state 238.
        if ((flags & 0x20000) != 0) {
            if (vars[85] >= 2) {
                flags ^= 0x20000;
                enterState(238, 1);
                return;
            }
            if(dead && vars[85] == 1) setAction(236);
            else  setAction(57);
            vars[85]++;
            return;
        }
        if (vars[56] > 0) { return; }
        if (monsterIdx != 31)
            vars[56] = 12;
        if (isSpecialAttack()) {
            return;
        }
        flags &= 0xdfff_ffff;
        if (health2 <= 0) { return; }
        if (state == 2) { return; }
        if(action == 150) return;
        // A nonzero vars[25] ignores both immunity sources.
        if (vars[25] == 0 && (paused || (GameEngine.inMenu && !GameEngine.ended))) {
            return;
        }

        health2 -= amount;
        // Hit notification fires only for positive amounts. A zero or negative amount changes
        // health2 silently.
        if(amount > 0)
        {
            GameEngine.effectFlags |= 0xffff_0000;
            GameEngine.notifyHit();
            GameEngine.hitTimer = 0;
        }
        if(vars[78] == 1)
        stopMoving();
        if (health2 <= 0) {
            vars[64] = 0;
            if (state != 3 && state != 4) {
                if (state == 11) {
                    flags |= 0x1_0000;
                    changeState(150, 2, true);
                } else if (param != 0) {
                    // param decides which facing maps to action 92 (vars[64] 0) and which to 248
                    // (vars[64] 2). updateFallState later reads vars[64] to pick 152, 248 or 51.
                    if ((flags & 1) == 0) {
                        changeState(92, 2, false);
                        vars[64] = 0;
                    } else {
                        changeState(248, 2, false);
                        vars[64] = 2;
                    }
                } else {
                    if ((flags & 1) != 0) {
                        changeState(92, 2, false);
                        vars[64] = 0;
                    } else {
                        changeState(248, 2, false);
                        vars[64] = 2;
                    }
                }
                vars[56] = 0;
                spawnAttack(1);
                return;
            }
        } else {
            spawnAttack(2);
            if (monsterIdx == 31)
                return;
            if (state == 11) {
                flags |= 0x1_0000;
                changeState(67, 11, true);
                return;
            }
            if (isAnimatingState() || (monsterIdx == 25 && state != 9 && state != 6)) {
                flags |= 0x8000;
                if ((flags & 0x20000) == 0) {
                    if (((param == 1) && (flags & 1) == 0) || ((param == 0) && (flags & 1) == 1))
                        setAction(55);
                    else setAction(228);
                } else {
                    setAction(57);
                }
                state = 1;
            }
        }
    }

    /**
     * Attempt to nudge the player horizontally without colliding with world or others.
     *
     * @param offset non-zero to try moving left, zero to try moving right
     * @return true when movement succeeded
     */
    private static boolean tryNudgePlayer(int offset) {
        int savedX = player.posX;
        if (offset != 0) {
            // 0x900 is 2304 units, a little over half a tile.
            player.posX -= 0x900;
        } else {
            player.posX += 0x900;
        }
        int tx = player.posX >> 12;
        int ty = player.posY >> 12;
        if (offset != 0) {
            tx--;
        } else {
            tx++;
        }
        if (isTypeGroupB(scaledDistance(tx, ty - 1))) {
            player.posX = savedX;
            return false;
        }
        for (int i = 0; i < GameEngine.fanCount; i++) {
            Actor effect = GameEngine.crystalPool[i];
            if (effect.state == 0 && intersects(player.getBounds(), effect.getBounds())) {
                if (offset != 0) {
                    player.posX = effect.bounds[2] + 0x1000;
                } else {
                    player.posX = effect.bounds[0] - 0x1000;
                }
                return false;
            }
        }
        return true;
    }

    private boolean isAnimatingState() {
        return state != 11 && action != 10 && action != 54 && action != 10
                && action != 147 && action != 83 && action != 83
                && action != 89 && action != 10 && action != 10
                && action != 89 && action != 96 && action != 195
                && action != 102 && action != 103 && action != 104
                && state != 34 && action != 150 && action != 58
                && action != 26 && action != 20 && action != 25
                && action != 23 && action != 23 && action != 55
                && action != 55 && action != 92 && action != 92
                && action != 151 && action != 248 && action != 92
                && state != 4 && action != 213 && action != 17
                && action != 214 && action != 215 && action != 55
                && action != 52 && action != 10 && action != 15;
    }

    private static void findNearestNeighbours() {
        // Both are cleared first so that a pass with no match leaves null rather than the previous
        // result.
        blocker = null;
        digger = null;
        Actor best1 = null;
        Actor best2 = null;
        for (int i = 0; i < GameEngine.effectCount; i++) {
            Actor enemy = GameEngine.effectCache[i];
            if (enemy.vars[5] != 2 || !enemy.hasCollision(4) || enemy.state != 1)
                continue;
            // 15 * 1024 = 15360 units, 3.75 tiles above the player.
            Actor other = findNearbyObject(enemy, player, player.posY - 15 * 1024, player.posY);
            if (isValidTarget(other))
                continue;
            if (enemy.posY < player.posY - 15 * 1024 || enemy.posY > player.posY)
                continue;
            // best1 is the nearest candidate left of the player and best2 the nearest at or right
            // of it. They swap when the player's bit 0 is set.
            if (player.posX > enemy.posX) {
                if (best1 == null || best1.posX < enemy.posX)
                    best1 = enemy;
            } else if (best2 == null || best2.posX > enemy.posX)
                best2 = enemy;
        }
        if ((player.flags & 1) != 0) {
            Actor tmp = best1;
            best1 = best2;
            best2 = tmp;
        }
        blocker = best1;
        digger = best2;
    }

    private static void setSpriteFlag(boolean useIndex2) {
        findTargets(useIndex2, 4);
    }

    // Clears the jump-hold count outside the jump itself (subState 2), where updateRun counts it.
    private void resetJumpHold() {
        if (subState != 2) {
            jumpHoldCount = 0;
        }
    }
}
