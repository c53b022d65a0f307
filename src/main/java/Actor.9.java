/**
 * Actor state is held in plain public fields. Positions use units of 1/256 pixel (posX >> 8 gives
 * pixels), and tiles span 4096 units.
 */
public final class Actor {
    // -----------------------------------------------------------------------
    // Scalars
    // -----------------------------------------------------------------------
    public int     counter = 0;
    public boolean active;
    public int     posX;
    public int     posY;
    public int     prevY;
    public int     cooldown;
    public int     targetId = -1;
    public int     kind;
    public int     flags;      // bit 0 = facing flipped, 0x20000 = crouching
    public int     animTimer;
    public int     state;
    public int     subState;
    public int     delay;
    public Sprite  animation;
    public int     action;
    public int     actionFrame;
    public int     offsetV;
    public int[]   bounds;     // bounding rect
    public int[]   vars;
    public Actor  owner;
    public Actor  child;
    public boolean dead = false;
    // -----------------------------------------------------------------------
    // Static stats tables
    // -----------------------------------------------------------------------
    public static int[] accelTable     = { 3,  5,  5,  5,  5, 10, 10, 10, 10 };
    public static int[] SPEED_TABLE    = { 10, 10, 10, 10, 15, 15, 15, 15, 10 };
    public static int[] speedTable     = { 10, 10, 10, 10, 15, 15, 15, 15, 15 };
    public static int[] jumpSpeeds;
    public static int[] rangeTable;
    public static int[] limitTable;
    public static int[] offsetTable;
    public static int[] scoreTable;
    public static int[] bonusTable;
    public static Actor player;
    public static Actor partner;
    public static Actor bomber;
    public static boolean globalFlag;
    public static int[] extraTable;
    public boolean dead2;

    private void updateBehavior() {
        boolean crouching = (this.flags & 131072) != 0;
        // Only even values of vars[21] from 2 upward shake. A value of 2 gives amount 0, and 4, 6
        // and higher give amount 2. Odd values never shake.
        if (this.vars[21] >= 2 && this.vars[21] % 2 == 0) {
            if (this.vars[21] < 4) {
                GameEngine.shakeScreen(0, this.vars[21] - 2);
            } else {
                GameEngine.shakeScreen(0, 2);
            }
        }
        // Mask 2304 is 0x900. A successful step-up ends the whole update before bit 0x20000 is
        // touched. Masks 0x900 and 0x404 share no bits, so both blocks can run in one call. In
        // that case the 0x404 block toggles 0x20000 straight back off.
        if ((GameEngine.keyState & 2304) != 0) {
            if (this.tryStepUp()) {
                return;
            }
            // 131072 is 0x20000, the bit that the flags comment marks as crouching.
            this.flags |= 131072;
            this.state = 1;
            this.resetGroundState();
            this.vars[24] = 0;
        }
        if ((GameEngine.keyState & 1028) != 0) {
            if ((this.flags & 131072) != 0) {
                this.flags ^= 131072;
                this.state = 1;
                this.resetGroundState();
            } else {
                this.updateAttack();
            }
            // Clearing vars[24] here means any 0x404 press cancels a pending shot below for this
            // call.
            this.vars[24] = 0;
        }
        if (this.vars[24] == 1) {
            Actor other;
            int actionId;
            if (this.vars[5] == 16) {
                // In mode 16 a nearby target blocks firing. A non-state-4 bomb within 8192
                // horizontally and 4096 vertically stops it, and so does a state-0 boss widget
                // within 12288 vertically. Both must also be ahead of the player, not of this
                // actor. The method returns before setAction, so the later last-frame step is
                // skipped too.
                for (int idx = 0; idx < GameEngine.bombCount; ++idx) {
                    other = GameEngine.bombObjects[idx];
                    if (other.state == 4 || !player.isAhead(other) || GameEngine.abs(this.posX - other.posX) >= 8192 || GameEngine.abs(this.posY - other.posY) >= 4096) continue;
                    this.state = 1;
                    return;
                }
                for (int idx = 0; idx < GameEngine.bossWidgetCount; ++idx) {
                    other = GameEngine.bossWidgets[idx];
                    if (other.state != 0 || !player.isAhead(other) || GameEngine.abs(this.posX - other.posX) >= 8192 || GameEngine.abs(this.posY - other.posY) >= 12288) continue;
                    this.state = 1;
                    return;
                }
            }
            switch (this.vars[5]) {
                case 4: {
                    actionId = 99;
                    break;
                }
                case 8: {
                    actionId = 107;
                    break;
                }
                case 16: {
                    actionId = 139;
                    break;
                }
                default: {
                    actionId = 12;
                }
            }
            if (!this.dead) {
                this.setAction(actionId);
            }
            if (this.vars[5] == 16) {
                int[] shotArgs = new int[5];
                // On frames 0..2, firing waits until no 0x4020 edge is seen. It then jumps to
                // frame 3 and fires the slow variant (±512 x). From frame 3 on it fires at once at
                // ±1536. While frame ≤ 2 with an edge present, vars[24] stays 1 and nothing
                // spawns.
                if (this.actionFrame <= 2) {
                    if ((GameEngine.keyPressedEdge & 16416) == 0) {
                        shotArgs[0] = (this.flags & 1) != 0 ? -512 : 512;
                        shotArgs[1] = -1536;
                        shotArgs[2] = 0;
                        shotArgs[3] = 512;
                        this.actionFrame = 3;
                        this.vars[24] = 0;
                    }
                } else {
                    shotArgs[0] = (this.flags & 1) != 0 ? -1536 : 1536;
                    shotArgs[1] = -1536;
                    shotArgs[2] = 0;
                    shotArgs[3] = 512;
                    this.vars[24] = 0;
                }
                if (this.vars[24] == 0) {
                    GameEngine.shakeScreen(8, 8);
                    int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -32 : 32);
                    // spawnY is positionally 41 pixels above posY >> 8 (-48 + 7).
                    int spawnY = (this.posY >> 8) - 48 + 7;
                    Actor actor = new Actor(165, 3, spawnX, spawnY, shotArgs);
                    GameEngine.keyCount += 1;
                    GameEngine.addActor(actor);
                    actor.owner = this;
                    actor.flags |= this.flags & 1;
                    actor.move(false);
                    this.applyDamage(16, 1);
                    // OR with -65536 (0xFFFF0000) sets all upper 16 bits and leaves the low 16
                    // bits of effectFlags as they were.
                    GameEngine.effectFlags |= -65536;
                }
            } else if (this.vars[5] == 32 && this.actionFrame == 0 && this.offsetV == 0) {
                this.spawnAttack(0);
                GameEngine.playSoundAsync(14);
                int spawnY;
                if (crouching) {
                    spawnY = (this.posY >> 8) - 26 + 7;
                } else {
                    spawnY = (this.posY >> 8) - 32 + 7;
                }
                int[] scratch = new int[1];
                scratch[0] = this.posY + 1792;
                Object object = null;
                int spawnX = this.findClearX((this.posX >> 8) + ((this.flags & 1) != 0 ? -24 : 24), spawnY);
                int speed = (this.flags & 1) != 0 ? -4096 : 4096;
                int[] shotArgs = new int[]{speed, 0, 0, 0, 0, 0, 0};
                shotArgs[4] = 12;
                Actor actor = new Actor(7, 3, spawnX, spawnY, shotArgs);
                this.vars[24] = 0;
                GameEngine.keyCount += 1;
                actor.owner = this;
                actor.update3();
            } else if (this.vars[5] == 64) {
                if (GameEngine.columnIndex == 8 && GameEngine.phaseCount == 1 && this.bomber != null && this.bomber.kind == 113) {
                    if (GameEngine.abs(this.posY - this.bomber.posY) <= 10240) {
                        this.setAction(244);
                        if (this.actionFrame == 4) {
                            GameEngine.playSoundAsync(35);
                            this.vars[24] = 0;
                            this.bomber.interact(10, this.flags & 1, 29);
                        }
                    }
                } else {
                    int distance = 0;
                    if (this.bomber != null) {
                        // For kind 111 the distance is reduced by 12800 (50 << 8) before the range
                        // checks. The result can go negative and then always counts as close.
                        distance = GameEngine.abs(this.posX - this.bomber.posX) - (this.bomber.kind == 111 ? 12800 : 0);
                    }
                    boolean shortSwing = this.action >= 219 && this.action <= 222;
                    boolean longSwing = this.action >= 224 && this.action <= 227;
                    if (this.bomber != null && this.bomber.state != 0 && distance <= 16640 && GameEngine.abs(this.posY - this.bomber.posY) <= 5632) {
                        // There are two reach bands: up to 8960 (35 << 8) picks one of the four
                        // short swings 219..222, and up to 16640 (65 << 8) picks one of the long
                        // swings 224..227.
                        int reach = distance <= 8960 ? 8960 : 16640;
                        if (!shortSwing && !longSwing) {
                            if (reach == 8960) {
                                this.setAction(219 + GameEngine.nextRandom() % 4);
                            } else {
                                this.setAction(224 + GameEngine.nextRandom() % 4);
                            }
                        } else if (shortSwing && this.actionFrame == 2 || longSwing && this.actionFrame == 4) {
                            if (shortSwing) {
                                this.spawnAttack(17);
                            } else {
                                this.bomber.spawnAttack(16);
                            }
                            GameEngine.playSoundAsync(35);
                            this.vars[24] = 0;
                            if (this.bomber.kind == 111 && this.bomber.state != 3) {
                                this.bomber.interact(3, this.flags & 1, 29);
                            }
                            if (this.bomber.kind == 2140 && this.bomber.state != 7) {
                                this.bomber.interact(3, this.flags & 1, 29);
                            }
                            if (this.bomber.kind == 65 && this.bomber.vars[5] == 2 && this.bomber.state == 1) {
                                this.bomber.interact(3, this.flags & 1, 29);
                            }
                            // Dialog widgets of kind 19211 within the chosen reach and 5632
                            // vertically are hit, unless they are in state 2. Unlike the bomber
                            // checks, this uses this.isAhead.
                            for (int idx = 0; idx < GameEngine.dialogWidgetCount; ++idx) {
                                other = GameEngine.dialogWidgets[idx];
                                if (other.kind != 19211 || !this.isAhead(other) || GameEngine.abs(this.posX - other.posX) > reach || other.state == 2 || GameEngine.abs(this.posY - other.posY) > 5632) continue;
                                other.interact(3, this.flags & 1, 29);
                            }
                        }
                    } else if (!shortSwing && !longSwing || this.isAtLastFrame()) {
                        this.setAction(12);
                    }
                }
            } else if (this.vars[5] == 8 && (this.actionFrame == 0 || this.actionFrame == 1 || this.actionFrame == 2) && player.vars[35] > 0) {
                if (this.actionFrame == 0) {
                    GameEngine.playSoundAsync(19);
                }
                int spawnY;
                if (crouching) {
                    spawnY = (this.posY >> 8) - 26 + 7;
                } else {
                    spawnY = (this.posY >> 8) - 32 + 7;
                }
                int spawnX = this.findClearX((this.posX >> 8) + ((this.flags & 1) != 0 ? -19 : 19), spawnY);
                int speed = (this.flags & 1) != 0 ? -4096 : 4096;
                int[] shotArgs = new int[]{speed, 0, 0, 0, 0, 0, 0};
                shotArgs[4] = 11;
                Actor actor = new Actor(7, 3, spawnX, spawnY, shotArgs);
                // vars[24] is cleared only after the third shot, so frames 0 and 1 keep the
                // trigger armed.
                if (this.actionFrame == 2) {
                    this.vars[24] = 0;
                }
                GameEngine.keyCount += 1;
                if (this.actionFrame == 0) {
                    this.applyDamage(8, 1);
                }
                actor.owner = this;
                actor.update3();
            } else if (this.actionFrame == 0 && this.offsetV == 0 && this.vars[5] == 4) {
                GameEngine.playSoundAsync(40);
                GameEngine.shakeScreen(8, 8);
                GameEngine.effectFlags |= -65536;
                int spawnY = this.posY >> 8;
                int spawnX = this.posX >> 8;
                // Crouched shots start 12 up and 21 out. Standing shots start 23 up and 20 out,
                // mirrored by facing bit 0.
                if (crouching) {
                    spawnY -= 12;
                    if ((this.flags & 1) == 0) {
                        spawnX += 21;
                    } else {
                        spawnX -= 21;
                    }
                } else {
                    spawnY -= 23;
                    if ((this.flags & 1) == 0) {
                        spawnX += 20;
                    } else {
                        spawnX -= 20;
                    }
                }
                int speed = (this.flags & 1) != 0 ? -2560 : 2560;
                int[] shotArgs = new int[]{speed, 0, 0, 0, 0, 0, 0};
                shotArgs[4] = 1;
                Actor actor = new Actor(7, 3, spawnX, spawnY, shotArgs);
                this.vars[24] = 0;
                GameEngine.keyCount += 1;
                this.applyDamage(4, 1);
                actor.owner = this;
                actor.update3();
                this.delay = 0;
            }
        }
        // A finished animation may also end the weapon mode through advanceTransform before
        // control returns to state 1.
        if (this.isAtLastFrame()) {
            this.advanceTransform();
            this.state = 1;
            this.subState = 0;
        }
    }

    private void advanceTransform() {
        // At most one mode transition happens per call: each branch returns, and the mode-8 branch
        // is last. When the counter for the current mode (vars[14] for 16, vars[13] for 4,
        // vars[35] for 8) is ≤ 0, the mode becomes 64 if dead, else 32.
        if (this.vars[5] == 16 && this.vars[14] <= 0) {
            if (this.dead) {
                this.vars[5] = 64;
            } else {
                this.vars[5] = 32;
            }
            GameEngine.effectFlags |= -65536;
            return;
        }
        if (this.vars[5] == 4 && this.vars[13] <= 0) {
            if (this.dead) {
                GameEngine.sprites[64].direction = -1;
                this.vars[5] = 64;
            } else {
                GameEngine.sprites[63].direction = 0;
                this.vars[5] = 32;
            }
            GameEngine.effectFlags |= -65536;
            return;
        }
        if (this.vars[5] == 8 && this.vars[35] <= 0) {
            if (this.dead) {
                GameEngine.sprites[64].direction = -1;
                this.vars[5] = 64;
            } else {
                GameEngine.sprites[63].direction = 0;
                this.vars[5] = 32;
            }
            // -9 is ~8, clearing bit 3 of vars[6] and keeping the rest.
            this.vars[6] &= -9;
            GameEngine.effectFlags |= -65536;
        }
    }

    private void dispatchMove() {
        // Actions 55, 57 and 228 are replayed until their last frame. Only then does ground or air
        // handling run.
        if (this.action != 55 && this.action != 57 && this.action != 228 || this.isAtLastFrame()) {
            if ((this.flags & 131072) == 0) {
                this.updateGroundAction();
            } else {
                this.updateAirAction();
            }
            this.handleGroundInput();
        } else {
            this.setAction(this.action);
        }
    }

    private void releaseTarget() {
        if (this.kind == 18954) {
            this.vars[3] = this.posY;
            this.vars[40] = 0;
        }
        if (this.child != null) {
            this.child = null;
        }
    }

    private void stopMoving() {
        this.vars[3] = this.posY;
        this.vars[78] = 0;
    }

    private void updateGroundAction() {
        // Each attack action falls back to its matching hold action (12/107→11, 99→98, 139→138)
        // with delay 20. Once delay runs out the actor resets, except during action 118.
        if (this.action == 12 || this.action == 107) {
            this.setAction(11);
            this.delay = 20;
        } else if (this.action == 99) {
            this.setAction(98);
            this.delay = 20;
        } else if (this.action == 139) {
            this.setAction(138);
            this.delay = 20;
        } else if (this.delay <= 0 && this.action != 118) {
            this.resetGroundState();
        }
    }

    private void updateAirAction() {
        // This is the air counterpart: 14→13, 101→100, 141→140.
        if (this.action == 14) {
            this.setAction(13);
            this.delay = 20;
        } else if (this.action == 101) {
            this.setAction(100);
            this.delay = 20;
        } else if (this.action == 141) {
            this.setAction(140);
            this.delay = 20;
        } else if (this.delay <= 0) {
            this.resetGroundState();
        }
    }

    private void updateFrame() {
        if (this.updateGround(true)) {
            return;
        }
        // Once vars[51] passes 48, a finished animation while bit 0x20000 is clear plays action
        // 118. The counter restarts at 0 both when 118 starts and when it ends.
        if (this.vars[51] > 48 && this.isAtLastFrame() && this.action != 118 && (this.flags & 131072) == 0) {
            this.setAction(118);
            this.vars[51] = 0;
        } else if (this.action == 118 && this.isAtLastFrame()) {
            this.resetGroundState();
            this.vars[51] = 0;
        }
        // If the actor cannot stand, it is snapped to the blocker. Bit 0x20000 is then forced on
        // unless it can drop through.
        if ((this.flags & 131072) == 0 && !this.canStand()) {
            this.snapToBlocker();
            if (!this.canDropThrough()) {
                this.flags |= 131072;
            }
        }
        if ((this.flags & 131072) == 0) {
            this.updateGroundAction();
        } else {
            this.updateAirAction();
        }
        this.handleCollisionState();
    }

    private boolean handleGroundInput() {
        boolean crouching = (this.flags & 131072) != 0;
        boolean actionPressed = (GameEngine.keyPressedEdge & 16416) != 0;
        boolean attackHeld = (GameEngine.keyState & 32768) != 0;
        boolean upHeld = (GameEngine.keyState & 1028) != 0;
        boolean downHeld = (GameEngine.keyState & 2304) != 0;
        boolean inputB = this.checkInputB();
        boolean inputA = this.checkInputA();
        boolean upKey = (GameEngine.keyState & 1028) != 0;
        boolean forwardHeld = (GameEngine.keyState & 8) != 0 && (this.flags & 1) == 0 || (GameEngine.keyState & 2) != 0 && (this.flags & 1) != 0;
        boolean backHeld = (GameEngine.keyState & 8) != 0 && (this.flags & 1) != 0 || (GameEngine.keyState & 2) != 0 && (this.flags & 1) == 0;
        // The same test with facing bit 0 flipped gives the "behind" variant.
        boolean halfBlockAhead = isHalfBlockFlags(GameEngine.keyState, this.flags);
        boolean halfBlockBehind = isHalfBlockFlags(GameEngine.keyState, this.flags ^ 1);
        // A failed collision resolution releases the child and ends handling for this call. No
        // input is read.
        if (!this.isInsideRange(this, this.child)) {
            this.releaseTarget();
            this.updateGround(this.isAtLastFrame());
            return true;
        }
        // Input from checkInputA/B keeps a hold action alive for 20 more ticks. Any other
        // direction input zeroes delay so the hold can end at once.
        if (this.action == 138 || this.action == 11 || this.action == 98) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (crouching || downHeld || upHeld || upKey || backHeld || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        } else if (this.action == 140 || this.action == 13) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (downHeld || upHeld || upKey || backHeld || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        }
        if (actionPressed) {
            // An edge press is accepted once delay has expired, or at any time during a hold
            // action. A hold action's delay is zeroed first.
            if (this.delay <= 0 || this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                if (this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                    this.delay = 0;
                }
                this.updateTargeting();
                return true;
            }
        } else if (attackHeld) {
            if (this.tryAttack()) {
                return true;
            }
        } else {
            if (halfBlockAhead) {
                this.flags |= 131072;
                if (!this.isInsideRange(this, this.child)) {
                    this.releaseTarget();
                    this.updateGround(this.isAtLastFrame());
                    return true;
                }
                this.state = 8;
                return true;
            }
            // The actor turns to face the half block before taking bit 0x20000, so the later
            // collision check uses the new facing.
            if (halfBlockBehind) {
                this.flags ^= 1;
                this.flags |= 131072;
                if (!this.isInsideRange(this, this.child)) {
                    this.releaseTarget();
                    this.updateGround(this.isAtLastFrame());
                    return true;
                }
                this.state = 8;
                return true;
            }
            // inputA only turns the actor around. It leaves action 118 if that is playing and
            // restarts vars[36].
            if (inputA) {
                this.flags ^= 1;
                if (this.action == 118) {
                    this.resetGroundState();
                }
                this.vars[36] = 0;
                return true;
            }
            if (!crouching) {
                if (!upKey && !backHeld && !forwardHeld) {
                    if (downHeld) {
                        if (this.tryActivate(2)) {
                            return true;
                        }
                        if (this.tryStepUp()) {
                            return true;
                        }
                        this.flags |= 131072;
                        this.state = 1;
                        this.resetGroundState();
                        return true;
                    }
                    if (inputB) {
                        if (this.action == 11) {
                            this.delay = 0;
                        }
                        this.state = 5;
                        this.vars[11] = 4;
                        this.subState = 0;
                        return true;
                    }
                } else {
                    if (backHeld) {
                        this.flags ^= 1;
                    }
                    this.updateAttack();
                    this.releaseTarget();
                }
            } else if (upHeld) {
                if (this.canStand()) {
                    // -131073 is ~0x20000, clearing only that bit.
                    this.flags &= -131073;
                    this.resetGroundState();
                    this.state = 1;
                    return true;
                }
            } else if (upKey) {
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.updateAttack();
                    this.releaseTarget();
                    return true;
                }
            } else if (forwardHeld) {
                // When vars[26] is 1, forward and back input are swallowed while bit 0x20000 is
                // set, so the actor neither stands nor turns.
                if (this.vars[26] == 1) {
                    return true;
                }
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.updateAttack();
                    this.releaseTarget();
                    return true;
                }
            } else if (backHeld) {
                if (this.vars[26] == 1) {
                    return true;
                }
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.flags ^= 1;
                    this.updateAttack();
                    this.releaseTarget();
                    return true;
                }
            } else if (downHeld) {
                if (this.tryActivate(2)) {
                    return true;
                }
                if (this.tryStepUp()) {
                    return true;
                }
                if (this.state == 1) {
                    this.state = 8;
                    return true;
                }
                if (this.state == 15) {
                    this.flags |= 131072;
                    this.state = 1;
                    this.resetGroundState();
                    return true;
                }
            } else if (inputB) {
                if (this.action == 13) {
                    this.delay = 0;
                }
                if (this.state == 1) {
                    this.state = 8;
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: if the animation ends in the same call, state 4 set above is overwritten with
     * 1.
     */
    private void applySlide() {
        boolean pressed;
        if (pressed = this.checkInputB()) {
            this.releaseTarget();
            // The slide moves 10 units in the facing direction; bit 0 set means leftward.
            this.posX += (this.flags & 1) == 0 ? 10 : -10;
            this.state = 4;
        }
        if (this.isAtLastFrame()) {
            this.state = 1;
            this.resetGroundState();
        }
    }

    private boolean handleCollisionState() {
        boolean crouching = (this.flags & 131072) != 0;
        boolean actionPressed = (GameEngine.keyPressedEdge & 16416) != 0;
        boolean attackHeld = (GameEngine.keyState & 32768) != 0;
        boolean upHeld = (GameEngine.keyState & 1028) != 0;
        boolean downHeld = (GameEngine.keyState & 2304) != 0;
        boolean inputB = this.checkInputB();
        boolean inputA = this.checkInputA();
        boolean blockedAhead = isBlockingFlags(GameEngine.keyState, this.flags);
        boolean blockedBehind = isBlockingFlags(GameEngine.keyState, this.flags ^ 1);
        boolean halfBlockAhead = isHalfBlockFlags(GameEngine.keyState, this.flags);
        boolean halfBlockBehind = isHalfBlockFlags(GameEngine.keyState, this.flags ^ 1);
        if (this.action == 138 || this.action == 98 || this.action == 11) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (crouching || upHeld || downHeld || blockedAhead || blockedBehind || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        } else if (this.action == 100 || this.action == 140 || this.action == 13) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (upHeld || downHeld || blockedAhead || blockedBehind || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        }
        if (actionPressed) {
            // Here actions 0 and 2 also bypass the delay check and have delay zeroed, unlike
            // handleStateChange.
            if (this.delay <= 0 || this.action == 0 || this.action == 2 || this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                if (this.action == 0 || this.action == 2 || this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                    this.delay = 0;
                }
                this.updateTargeting();
                return true;
            }
        } else if (attackHeld) {
            if (this.tryAttack()) {
                return true;
            }
        } else if (halfBlockAhead) {
            // vars[26], vars[31] and vars[32] are checked in that order, and the first one equal
            // to 1 decides. Each of them returns true even if state 8 is not entered.
            this.flags |= 131072;
            if (this.vars[26] == 1) {
                if (this.isTargetBlocked()) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[31] == 1) {
                if (isClearFor(GameEngine.arcCache[this.vars[66]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[32] == 1) {
                if (isClearFor(GameEngine.activeObjects[this.vars[73]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.tryBlockBumpAhead()) {
                return true;
            }
            if (this.updateGround(this.isAtLastFrame())) {
                return true;
            }
            // State 8 through isPathClear2 needs all three of those vars to be zero.
            if (this.vars[32] == 0 && this.vars[31] == 0 && this.vars[26] == 0 && this.isPathClear2()) {
                this.state = 8;
                return true;
            }
        } else if (halfBlockBehind) {
            this.flags ^= 1;
            this.flags |= 131072;
            if (this.vars[26] == 1) {
                if (this.isTargetBlocked()) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[31] == 1) {
                if (isClearFor(GameEngine.arcCache[this.vars[66]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[32] == 1) {
                if (isClearFor(GameEngine.activeObjects[this.vars[73]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.tryBlockBumpAhead()) {
                return true;
            }
            if (this.updateGround(this.isAtLastFrame())) {
                return true;
            }
            if (this.vars[32] == 0 && this.vars[31] == 0 && this.vars[26] == 0 && this.isPathClear2()) {
                this.state = 8;
                return true;
            }
        } else {
            if (inputA) {
                this.flags ^= 1;
                if (this.action == 118) {
                    this.resetGroundState();
                }
                this.vars[36] = 0;
                return true;
            }
            if (!crouching) {
                if (blockedAhead) {
                    if (this.tryActivate(1)) {
                        return true;
                    }
                    this.updateAttack();
                    return true;
                }
                if (blockedBehind) {
                    this.flags ^= 1;
                    this.updateAttack();
                    return true;
                }
                if (downHeld) {
                    if (this.tryActivate(2)) {
                        return true;
                    }
                    if (this.tryStepUp()) {
                        return true;
                    }
                    this.flags |= 131072;
                    this.state = 1;
                    this.resetGroundState();
                    return true;
                }
                if (inputB) {
                    if (this.action == 11) {
                        this.delay = 0;
                    }
                    this.state = 5;
                    this.vars[11] = 4;
                    this.subState = 0;
                    return true;
                }
            } else if (upHeld) {
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.resetGroundState();
                    this.state = 1;
                    return true;
                }
            } else if (blockedAhead) {
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.updateAttack();
                    return true;
                }
            } else if (blockedBehind) {
                if (this.vars[26] == 1) {
                    return true;
                }
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.flags ^= 1;
                    this.updateAttack();
                    return true;
                }
            } else if (downHeld) {
                if (this.tryActivate(2)) {
                    return true;
                }
                if (this.tryStepUp()) {
                    return true;
                }
                if (this.state == 1) {
                    // This is the same rule in inverted form: state 8 follows when vars[32],
                    // vars[31] and vars[26] are all 0 and isPathClear2 holds.
                    if (!(this.vars[32] != 0 || this.vars[31] != 0 || this.vars[26] != 0 || !this.isPathClear2())) {
                        this.state = 8;
                        return true;
                    }
                    if (this.vars[26] == 1) {
                        if (this.isTargetBlocked()) {
                            this.state = 8;
                            this.updateSliding();
                        }
                        return true;
                    }
                    if (this.vars[31] == 1) {
                        if (isClearFor(GameEngine.arcCache[this.vars[66]])) {
                            this.state = 8;
                        }
                        return true;
                    }
                    if (this.vars[32] == 1) {
                        if (isClearFor(GameEngine.activeObjects[this.vars[73]])) {
                            this.state = 8;
                        }
                        return true;
                    }
                }
                if (this.state == 15) {
                    this.flags |= 131072;
                    this.state = 1;
                    this.resetGroundState();
                    return true;
                }
            } else if (inputB) {
                if (this.action == 13) {
                    this.delay = 0;
                }
                this.state = 8;
                return true;
            }
        }
        return false;
    }

    private boolean tryStepUp() {
        // The + binds tighter than >>, so this is (posX + 2048) >> 12, which rounds to the nearest
        // tile boundary (4096 units per tile). For example, posX 6144 gives 8192 >> 12 = 2.
        int tileX = this.posX + 2048 >> 12;
        int tileY = this.posY >> 12;
        // Stepping up is only tried while GameEngine.dir, menuCount2 and menuHover are all zero.
        // Otherwise it returns false with posX unchanged.
        if (GameEngine.dir == 0 && GameEngine.menuCount2 == 0 && GameEngine.menuHover == 0) {
            if (isTypeGroupC(this.scaledDistance(tileX, tileY + 1))) {
                // This snaps to the centre of tile tileX: tileX 2 gives 8192 + 2048 = 10240. The
                // second test below snaps to the centre of tileX - 1 instead. Only the first
                // matching tile is used.
                this.posX = (tileX << 12) + 2048;
                this.enterState(26, 12);
                return true;
            }
            if (isTypeGroupC(this.scaledDistance(tileX - 1, tileY + 1))) {
                this.posX = (tileX << 12) - 2048;
                this.enterState(26, 12);
                return true;
            }
        }
        return false;
    }

    private void startAnimation(int index) {
        // index 1 maps to state 32, so index 3 gives 34.
        this.enterState(32 + index - 1, 1);
    }

    private static boolean isPathFreeOfCrates(Actor target) {
        int minX;
        int maxX;
        // The scan runs from the player's posX to the far edge of the target's bounds: bounds[2]
        // when the target is to the right, bounds[0] when to the left. Equal posX counts as clear.
        if (player.posX < target.posX) {
            minX = player.posX;
            maxX = target.bounds[2];
        } else {
            if (player.posX <= target.posX) return true;
            maxX = player.posX;
            minX = target.bounds[0];
        }
        for (int i = 0; i < GameEngine.crateCount; ++i) {
            Actor crate = GameEngine.crateObjects[i];
            // Crates exactly on either end of the range block the path.
            if (crate.posX < minX || crate.posX > maxX) continue;
            return false;
        }
        return true;
    }
}
