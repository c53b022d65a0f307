public final class Actor {
    public int counter = 0;
    public int maxLoops;
    public boolean active;
    // Positions are fixed-point, 8 fractional bits.
    public int posX, posY;
    public int prevY;
    public int cooldown, health;
    public int angle;
    public int kind;
    public int flags, groupId, counter2;
    public int state, subState, delay, health2;
    public Sprite animation;
    public int action, actionFrame;
    public int offsetV;
    public int[] bounds;
    public int[] vars;
    public Actor owner;
    public Actor target;
    public Actor linked;
    public Actor downLink;
    public boolean dead = false;

    public static int[] baseDamage = {
            3, 3, 3, 3
    };
    public static int[] dmgTable = {
            3, 5, 5, 5, 10, 10, 10, 10, 10
    };
    public static int[] accelTable = {
            3, 5, 5, 5, 5, 10, 10, 10, 10
    };
    public static int[] SPEED_TABLE = {
            10, 10, 10, 10, 15, 15, 15, 15, 10
    };
    public static int[] speedTable = {
            10, 10, 10, 10, 15, 15, 15, 15, 15
    };
    public static int[] altDelays = {
            10, 10, 10, 10, 15, 15, 15, 15, 15
    };
    public static int[] dataTable;
    public static Actor camera;
    public static Actor player;
    public static Actor anchor;
    public static Actor bomber;
    public static boolean paused;
    public static int cooldown2;
    public static int hurtTimer;
    public static int actionCounter;
    public static int ammo;
    public static int bonusCounter;
    public static boolean ascending;
    public boolean dead2;

    /**
     * Resets appearance from vars[0], builds the frame box from the sprite and moves it to world
     * space. animation must be non-null here, since setFrame is called on it unguarded. Kinds 159,
     * 140, 160 and 161 then start a jump with their own values.
     */
    private void initAppearance() {
        vars[5] = 3840;
        state = 0;
        angle = 1;
        setAction(vars[0]);
        animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
        applyOffset();
        switch (kind) {
            default:
                return;

            case 159:
                jumpTo(5, 14, -45);
                return;

            case 140:
                jumpTo(5, 12, -10);
                return;

            case 160:
                jumpTo(5, 12, -10);
                return;

            case 161:
                jumpTo(5, 13, -20);
                return;
        }
    }
    /**
     * Turns a frame box relative to the actor into world coordinates by adding the fixed-point
     * position. Running it twice on the same box offsets it twice. A null box is left alone.
     */
    private void applyOffset() {
        if (bounds != null) {
            bounds[0] += posX;
            bounds[1] += posY;
            bounds[2] += posX;
            bounds[3] += posY;
        }
    }

    /**
     * j and k are whole units, so they are shifted into fixed-point (j = 10 gives posX = 2560). A
     * negative sprite index leaves animation null, and tryAdvance then does nothing.
     */
    public Actor(int i, int j, int k, int l) {
        posX = j << 8;
        posY = k << 8;
        angle = l;
        kind = 5;
        animation = createDrawer(i);
        action = 0;
        actionFrame = 0;
        offsetV = 0;
        flags = 32;
    }

    /**
     * Unlike the other constructor, drawer must be non-null, because currentFrame is written
     * straight away.
     */
    public Actor(int i, int j, Sprite drawer) {
        posX = i << 8;
        posY = j << 8;
        angle = 0;
        kind = 5;
        animation = drawer;
        animation.currentFrame = -1;
        action = 0;
        actionFrame = 0;
        offsetV = 0;
        flags = 32;
    }

    /**
     * Unlike the constructors, j and k are already fixed-point here and are stored without
     * shifting.
     */
    public final void enterStage(int i, int j, int k, boolean flag, int l, int code) {
        GameEngine.levelIndex += 0;
        health2 = GameEngine.levelIndex;
        // cursor starts at 2 and gains one for each of saveData[0], [3], [4] and [5] that equals
        // 1, so it ends between 2 and 6.
        GameEngine.cursor = 2;
        if (GameEngine.saveData[0] == 1) {
            GameEngine.cursor++;
        }
        if (GameEngine.saveData[3] == 1) {
            GameEngine.cursor++;
        }
        if (GameEngine.saveData[4] == 1) {
            GameEngine.cursor++;
        }
        if (GameEngine.saveData[5] == 1) {
            GameEngine.cursor++;
        }
        vars[23] = 0;
        paused = false;
        if (GameEngine.soundEnabled) {
            player.resetTo(code);
        } else {
            state = 1;
            subState = 0;
        }
        // Bit 0 of flags swaps which key group counts as A and which as B in checkInputA and
        // checkInputB.
        if (flag) {
            flags |= 1;
        } else {
            flags &= -2;
        }
        // Clears 0x20000, 0x20000000 and 0x800000. While 0x20000000 is set, tryAdvance freezes the
        // animation.
        flags &= -131073;
        flags &= -536870913;
        flags &= -8388609;
        resetGroundState();
        owner = null;
        downLink = null;
        posX = j;
        // 1792 is 7 whole units in fixed-point, so the actor starts 7 units above k.
        posY = k - 1792;
        if (i == 18954) {
            GameEngine.menuOpen = false;
            GameEngine.hasPending = false;
            vars[25] = 0;
            // A zero in scriptVariables[0] means a fresh start, so the state is reset. Any other
            // value restores the saved values from scriptVariables[1..14].
            if (GameEngine.scriptVariables[0] == 0) {
                vars[4] = 0;
                vars[7] = 0;
                vars[8] = 0;
                vars[9] = 0;
                vars[77] = 0;
                vars[78] = 0;
                vars[79] = -1;
                vars[80] = -1;
                vars[82] = 16;
                vars[83] = 0;
                vars[26] = 0;
                vars[48] = 0;
                vars[61] = 0;
                vars[62] = 0;
                vars[49] = -1;
                vars[59] = -1;
                vars[63] = -1;
                vars[62] = -1;
                vars[31] = 0;
                vars[66] = -1;
                vars[32] = 0;
                vars[73] = -1;
                vars[21] = 0;
                vars[22] = 0;
                vars[50] = -1;
                vars[51] = 0;
                vars[74] = 0;
                vars[75] = 0;
                vars[76] = 0;
                vars[13] = 0;
                vars[14] = 0;
                vars[41] = 0;
                vars[6] = l;
                applyAttrFlags();
                GameEngine.elapsedBase = 0;
                GameEngine.boostCount = 0;
                GameEngine.startTick = 0;
                GameEngine.bonusUnlocked = true;
                GameEngine.speedLevel = 10000;
                GameEngine.arenaSize = 0;
                GameEngine.clearedCount = 0;
                GameEngine.bannerY = 0;
            } else {
                GameEngine.player.vars[6] = l;
                applyAttrFlags();
                GameEngine.player.vars[5] = GameEngine.scriptVariables[1];
                GameEngine.player.vars[6] = GameEngine.scriptVariables[2];
                GameEngine.player.vars[13] = GameEngine.scriptVariables[3];
                GameEngine.player.vars[14] = GameEngine.scriptVariables[4];
                GameEngine.player.vars[35] = GameEngine.scriptVariables[5];
                GameEngine.elapsedBase = GameEngine.scriptVariables[9];
                GameEngine.boostCount = GameEngine.scriptVariables[10];
                GameEngine.player.vars[42] = GameEngine.scriptVariables[11];
                GameEngine.ammoLeft = GameEngine.scriptVariables[12];
                GameEngine.clearedCount = GameEngine.scriptVariables[13];
                GameEngine.bannerY = GameEngine.scriptVariables[14];
                GameEngine.arenaSize = 0;
                GameEngine.startTick = 0;
            }
            if (!GameEngine.soundEnabled) {
                findFloor();
            }
        }
        // vars[1] and vars[2] hold the last known position. tryAdvance compares vars[1] with posX
        // to choose a facing, so they must be seeded here.
        vars[1] = posX;
        vars[2] = posY;
        vars[3] = posY;
        GameEngine.effectFlags = -1;
        System.gc();
    }

    /**
     * Acts on the static player, not on this. It applies only when saveData[9] is 1 and the player
     * is alive. saveData[10] takes precedence over saveData[7], giving an amount of 99, 20 or 10.
     */
    private static void applyPowerup() {
        if (GameEngine.saveData[9] == 1 && !player.dead) {
            player.vars[6] |= 4;
            if (GameEngine.saveData[10] == 1) {
                player.vars[13] = 99;
            } else if (GameEngine.saveData[7] == 1) {
                player.vars[13] = 20;
            } else {
                player.vars[13] = 10;
            }
            player.vars[5] = 4;
        }
    }

    /**
     * vars[5] depends on the static player's dead flag, even when this is a different actor.
     */
    public final void updateAttrs() {
        if (player.dead) {
            vars[5] = 64;
        } else {
            vars[5] = 32;
        }
        vars[42] = 0;
        vars[13] = 0;
        vars[35] = 0;
        vars[14] = 0;
        applyPowerup();
    }

    /**
     * Every branch that matches overwrites vars[5], so the later bit wins. With vars[6] = 0x18,
     * vars[35] and vars[14] are both filled and vars[5] ends as 16.
     */
    public final void applyAttrFlags() {
        int i;
        if (((i = vars[6]) & 0x40) != 0) {
            vars[5] = 64;
        }
        if ((i & 0x20) != 0) {
            vars[5] = 32;
        }
        if ((i & 4) != 0) {
            if (GameEngine.saveData[10] == 1) {
                vars[13] = 99;
            } else if (GameEngine.saveData[7] == 1) {
                vars[13] = 20;
            } else {
                vars[13] = 10;
            }
            vars[5] = 4;
        } else {
            vars[13] = 0;
        }
        // applyPowerup writes only to player, so for the player it may set vars[5] to 4 here. Bits
        // 8 and 0x10 below still override that.
        applyPowerup();
        if ((i & 8) != 0) {
            if (GameEngine.saveData[10] == 1) {
                vars[35] = 99;
            } else if (GameEngine.saveData[7] == 1) {
                vars[35] = 60;
            } else {
                vars[35] = 30;
            }
            vars[5] = 8;
        } else {
            vars[35] = 0;
        }
        if ((i & 0x10) != 0) {
            if (GameEngine.saveData[10] == 1) {
                vars[14] = 99;
            } else if (GameEngine.saveData[7] == 1) {
                vars[14] = 16;
            } else {
                vars[14] = 8;
            }
            vars[5] = 16;
        } else {
            vars[14] = 0;
        }
    }
    /**
     * Each table is indexed by GameEngine.columnIndex, which must be 0 to 8 because the tables
     * hold 9 entries. A zero in ai[0] to ai[6] keeps the current value. ai needs at least 8
     * entries.
     */
    private static void storeStats(int ai[]) {
        if (ai[0] != 0) {
            dmgTable[GameEngine.columnIndex] = ai[0];
        }
        if (ai[1] != 0) {
            accelTable[GameEngine.columnIndex] = ai[1];
        }
        if (ai[2] != 0) {
            SPEED_TABLE[GameEngine.columnIndex] = ai[2];
        }
        if (ai[3] != 0) {
            speedTable[GameEngine.columnIndex] = ai[3];
        }
        if (ai[4] != 0) {
            altDelays[GameEngine.columnIndex] = ai[4];
        }
        if (ai[5] != 0) {
            baseDamage[0] = ai[5];
        }
        if (ai[6] != 0) {
            baseDamage[1] = ai[6];
        }
        if (ai[7] != 0) {
            baseDamage[2] = ai[7];
        }
        baseDamage[3] = ai[7];
    }

    /**
     * Picks one decimal digit of i by world. For i = 472, world 0 gives 4, world 1 gives 7, and
     * any other world gives 2.
     */
    private static int classifyKind(int i) {
        int kind;
        if (GameEngine.currentWorld == 0) {
            kind = i / 100 % 10;
        } else if (GameEngine.currentWorld == 1) {
            kind = i / 10 % 10;
        } else {
            kind = i % 10;
        }
        // A digit of 2 becomes 5 when the current column's map layer is 1.
        if (kind - 1 == 1 && GameEngine.mapLayers[GameEngine.columnIndex] == 1) {
            kind = 5;
        }
        return kind;
    }

    private static int getTier() {
        if (GameEngine.currentWorld == 0) {
            if (GameEngine.bonusSlots[GameEngine.columnIndex] == 1) {
                return 1;
            }
            return 1;
        }
        if (GameEngine.currentWorld == 1) {
            if (GameEngine.layerOne[GameEngine.columnIndex] == 1) {
                return 1;
            }
            return 1;
        }
        if (GameEngine.layerTwo[GameEngine.columnIndex] == 1) {
            return 1;
        }
        return 1;
    }

    private static Sprite createDrawer(int i) {
        if (i < 0) {
            return null;
        }
        return GameEngine.sprites[i];
    }

    /**
     * Uses edge-triggered keys. With bit 0 of flags clear, A is mask 0x1010 and B is mask 0x2040.
     * checkInputB mirrors this, so the two never use the same mask for the same flags.
     */
    private boolean checkInputA() {
        if ((flags & 1) == 0) {
            if ((GameEngine.keyPressedEdge & 0x1010) != 0) {
                return true;
            }
            return false;
        }
        if ((GameEngine.keyPressedEdge & 0x2040) != 0) {
            return true;
        }
        return false;
    }

    private boolean checkInputB() {
        if ((flags & 1) != 0) {
            if ((GameEngine.keyPressedEdge & 0x1010) != 0) {
                return true;
            }
            return false;
        }
        if ((GameEngine.keyPressedEdge & 0x2040) != 0) {
            return true;
        }
        return false;
    }
    /**
     * offsetV counts ticks spent on the current frame. With a frame delay of 3 it goes 1, 2, 3 and
     * the frame advances on the third call. A negative offsetV or a zero delay holds the frame.
     * Once active and counter passes maxLoops, the animation stops.
     */
    public final void tryAdvance() {
        if (active && counter > maxLoops) {
            return;
        }
        if (animation == null) {
            return;
        }
        if (offsetV < 0) {
            return;
        }
        if ((flags & 0x20000000) != 0) {
            return;
        }
        int duration;
        if ((duration = animation.getFrameTicks(action, actionFrame)) == 0) {
            return;
        }
        offsetV++;
        if (duration > offsetV) {
            return;
        }
        offsetV = 0;
        // For kind 19211 in state 0, 3 or 12, a successful slope climb faces the actor away from
        // its last stored x (vars[1]) and switches it to action 198 in state 4.
        if (kind == 19211 && (state == 0 || state == 3 || state == 12)) {
            advance();
            if (climbSlope() && canContinueAnimation()) {
                if (vars[1] < posX) {
                    flags &= -2;
                } else {
                    flags |= 1;
                }
                setAction(198);
                state = 4;
                GameEngine.playSoundAsync(37);
                return;
            }
        }
        if (kind == 18954
                && (action == 40 || action == 149)
                && (GameEngine.keyState & 0x900) != 0) {
            flags |= 0x20000;
            state = 1;
            resetGroundState();
        }
        if (kind == 19211 || kind == 17421) {
            // vars[33] arms a hit and vars[32] is the frame it fires on. vars[34] latches to 1
            // afterwards, so the hit fires once until something clears it.
            if (vars[33] == 1 && actionFrame >= vars[32] && vars[34] == 0) {
                if (state != 4) {
                    maybeSpawnEffect(vars[30], vars[48]);
                }
                vars[33] = 0;
                if (hasCollision(4)) {
                    spawnAttack(1);
                }
                // The boostCount > 0 check stops a count of 0 from passing the divisibility test.
                // Counts 13, 26 and so on fire.
                if (GameEngine.boostCount % 13 == 0 && GameEngine.boostCount > 0) {
                    player.spawnProjectile(5, true);
                }
                if (owner != null && owner.kind == 17474) {
                    GameEngine.chainTimer--;
                    // Setting chainTimer to -1 once it reaches 0 keeps further decrements from
                    // hitting 0 again.
                    if (GameEngine.chainTimer == 0) {
                        GameEngine.animStep = 0;
                        GameEngine.chainTimer = -1;
                    }
                }
                vars[34] = 1;
            }
        } else if ((kind == 17420 || kind == 17474)
                && vars[19] == 1
                && actionFrame >= vars[18]
                && vars[34] == 0) {
            vars[19] = 0;
            if (hasCollision(4)) {
                spawnAttack(1);
            }
            if (GameEngine.boostCount % 13 == 0 && GameEngine.boostCount > 0) {
                player.spawnProjectile(5, true);
            }
            if (owner != null && owner.kind == 17474) {
                GameEngine.chainTimer--;
                if (GameEngine.chainTimer == 0) {
                    GameEngine.animStep = 0;
                    GameEngine.chainTimer = -1;
                }
            }
            vars[34] = 1;
        }
        actionFrame++;
        // Wrapping to frame 0 counts one loop for active actors and zeroes cooldown and health.
        if (actionFrame >= animation.getFrameCount(action)) {
            if (active) {
                counter++;
            }
            actionFrame = 0;
            cooldown = 0;
            health = 0;
        }
        if ((flags & 0x2000000) != 0) {
            advance();
        }
    }
    /**
     * Per-tick update. An exception is logged and swallowed, so one failing actor does not stop
     * the caller.
     */
    public final void update3() {
        try {
            if ((flags & 0x80000) != 0) {
                return;
            }
            delay--;
            // Clears bits 0x8000 and 0x10000 every tick. Kinds 18954, 19211 and 2140 set them
            // again further down.
            flags &= -98305;
            if (kind == 18954) {
                if (owner != null && owner.kind == 1044 && action == 89 && actionFrame == 2) {
                    owner.onEvent(1);
                    owner.spawnFragments();
                    owner = null;
                    GameEngine.playSoundAsync(36);
                }
                if (vars[9] == 1 && state != 0 && state != 2 && state != 3) {
                    stompNearbySprite(false);
                }
                if (GameEngine.menuOpen) {
                    // While the menu is open, the actor is clamped to 16..160 units in x and
                    // 16..204 units in y, shifted by the drag offsets.
                    if (posX < 4096 - GameEngine.dragOffsetX) {
                        posX = 4096 - GameEngine.dragOffsetX;
                    }
                    if (posX > 40960 - GameEngine.dragOffsetX) {
                        posX = 40960 - GameEngine.dragOffsetX;
                    }
                    if (posY < 4096 - GameEngine.dragOffsetY) {
                        posY = 4096 - GameEngine.dragOffsetY;
                    }
                    if (posY > 52224 - GameEngine.dragOffsetY) {
                        posY = 52224 - GameEngine.dragOffsetY;
                    }
                }
            }
            // Kinds 17420, 17421, 17474, 18954 and 19211 all have bit 0x4000 set. In state 0 they
            // take this branch instead of their per-kind update below.
            if ((kind & 0x4000) != 0 && state == 0) {
                checkBonusStage();
                if (offsetV == 0 && kind == 18954) {
                    if (action == 52 && actionFrame == 8) {
                        GameEngine.playSoundAsync(25);
                    }
                    if ((action == 23 && actionFrame == 4 || action == 23 && actionFrame == 4)
                            && dead == false) {
                        for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
                            Actor oExtend;
                            // The reach is 9216 (36 units) horizontally and 5632 (22 units)
                            // vertically. The same box is used for crates and effects below.
                            if ((oExtend = GameEngine.dialogWidgets[i]).kind != 19211
                                    || GameEngine.abs(posX - oExtend.posX) > 9216
                                    || GameEngine.abs(posY - oExtend.posY) > 5632
                                    || oExtend.state == 2) {
                                continue;
                            }
                            if (oExtend.isAhead(this)) {
                                oExtend.setStateInfo(3, oExtend.flags & 1, action == 23 ? 17 : 21);
                            } else {
                                oExtend.setStateInfo(3, oExtend.flags & 1, 18);
                            }
                        }
                        for (int j = 0; j < GameEngine.crateCount; j++) {
                            Actor oExtend;
                            if ((oExtend = GameEngine.crateObjects[j]).state != 7
                                    && GameEngine.abs(posX - oExtend.posX) <= 9216
                                    && GameEngine.abs(posY - oExtend.posY) <= 5632) {
                                if (oExtend.vars[9] == 0) {
                                    oExtend.takeHit2(3, 21);
                                } else if (oExtend.state == 4) {
                                    oExtend.interact(0, flags & 1, 0);
                                }
                            }
                        }
                        for (int k = 0; k < GameEngine.effectCount; k++) {
                            Actor oExtend;
                            if ((oExtend = GameEngine.effectCache[k]).vars[5] == 2
                                    && oExtend.state == 1
                                    && GameEngine.abs(posX - oExtend.posX) <= 9216
                                    && GameEngine.abs(posY - oExtend.posY) <= 5632) {
                                oExtend.interact(3, flags & 1, 21);
                            }
                        }
                    }
                    if (action == 23 && actionFrame == 4) {
                        spawnAttack(16);
                        GameEngine.playSoundAsync(36);
                    }
                    if (action == 83 && actionFrame == 3
                            || action == 89 && actionFrame == 3
                            || action == 58 && actionFrame == 3
                            || action == 96 && actionFrame == 8
                            || action == 195 && actionFrame == 10) {
                        spawnAttack(17);
                        GameEngine.playSoundAsync(36);
                    }
                }
                if (kind == 18954) {
                    if (action != 26 && action != 25 && action != 35 && action != 36 && action != 37
                            && action != 143 && action != 145 && action != 146 && action != 32
                            && action != 33 && action != 34 && action != 30 && action != 31) {
                        flags |= 0xc2018000;
                    } else {
                        flags |= 0x2000000;
                    }
                }
                if (kind == 19211 || kind == 2140) {
                    flags &= -536870913;
                    flags |= 0x2018000;
                }
                // When the animation ends, the queued subState becomes the state.
                if (isAtLastFrame()) {
                    state = subState;
                    subState = 0;
                }
            } else {
                // Per-kind update logic.
                switch (kind) {
                    case 7:
                        updateMotion();
                        break;
                    case 8:
                        updateAttachment();
                        break;
                    case 9:
                        updateState3();
                        break;
                    case 28:
                        updateAi(true);
                        break;
                    case 54:
                        updateKind54();
                        break;
                    case 64:
                        updateKind64();
                        break;
                    case 65:
                        tickBehavior();
                        break;
                    case 73:
                        updatePatrol();
                        break;
                    case 77:
                        tickSpecial();
                        break;
                    case 79:
                        updateFacingTarget();
                        break;
                    case 80:
                        updateKind80();
                        break;
                    case 83:
                        updateKickedBehavior();
                        break;
                    case 84:
                        updateLoop();
                        break;
                    case 85:
                        updateKind85();
                        break;
                    case 87:
                        alertNearby();
                        break;
                    case 89:
                        updateEntryPhase();
                        break;
                    case 90:
                        updateThrownObject();
                        break;
                    case 93:
                        updateMount();
                        break;
                    case 95:
                        updateKind95();
                        break;
                    case 96:
                        updateStatus();
                        break;
                    case 99:
                        updateHatch();
                        break;
                    case 100:
                        syncShadow();
                        break;
                    case 105:
                        updateKind105();
                        break;
                    case 106:
                        updateRewardZone();
                        break;
                    case 107:
                        updateSequence();
                        break;
                    case 111:
                        updateCombat();
                        break;
                    case 112:
                        updateSpawnPhase();
                        break;
                    case 113:
                        updateAI();
                        break;
                    case 114:
                        attackPlayer();
                        break;
                    case 117:
                        updateLevelEvents();
                        break;
                    case 119:
                    case 122:
                    case 123:
                    case 125:
                    case 140:
                    case 159:
                    case 160:
                    case 161:
                        tickAi();
                        break;
                    case 120:
                        if (action == 4 && isAtLastFrame()) {
                            GameEngine.notifyEngine(this);
                            break;
                        }
                        break;
                    case 121:
                        updateKind121();
                        break;
                    case 127:
                        updateFacing();
                        break;
                    case 129:
                        followParent();
                        break;
                    case 135:
                        updateWarning();
                        break;
                    case 136:
                        updateCollisions();
                        break;
                    case 139:
                        tickCountdown();
                        break;
                    case 144:
                        tickPursuit();
                        break;
                    case 164:
                    case 168:
                        updateSwitchPlayer();
                        break;
                    case 165:
                        move(true);
                        break;
                    case 1025:
                        fireTrigger();
                        break;
                    case 1026:
                        fireSwitch();
                        break;
                    case 1040:
                        updateInteraction();
                        break;
                    case 1044:
                        updateTriggers();
                        break;
                    case 1045:
                        updateFlyer();
                        break;
                    case 1084:
                        updateFighter();
                        break;
                    case 1092:
                        updateSeeker();
                        break;
                    case 1093:
                        updateSpawn();
                        break;
                    case 1095:
                        updateKind1095();
                        break;
                    case 1096:
                        updateKind1096();
                        break;
                    case 2140:
                        updateBehavior2();
                        break;
                    case 17420:
                        updateKind17420();
                        break;
                    case 17421:
                        updateChaser();
                        break;
                    case 17474:
                        updateKind17474();
                        break;
                    case 18954:
                        update();
                        // These per-tick values are cleared after the kind update. vars[17] keeps
                        // the previous tick's vars[9] for one tick.
                        vars[77] = 0;
                        vars[7] = 0;
                        vars[17] = vars[9];
                        vars[9] = 0;
                        vars[8] = 0;
                        vars[26] = 0;
                        vars[59] = -1;
                        vars[63] = -1;
                        vars[48] = 0;
                        vars[32] = 0;
                        vars[37] = 0;
                        vars[81] = 0;
                        vars[84] = 0;
                        vars[71] = 0;
                        vars[31] = 0;
                        vars[66] = -1;
                        vars[32] = 0;
                        vars[73] = -1;
                        break;
                    case 19211:
                        update2();
                        if (!GameEngine.soundEnabled && groupId == 0) {
                            playPendingSound();
                        }
                        vars[9] = 0;
                        break;
                    default:
                        break;
                }
            }
            // Stores the position after movement, so next tick's tryAdvance compares against this
            // tick's position.
            if (kind == 18954 || kind == 19211) {
                vars[1] = posX;
                vars[2] = posY;
            }
            if (kind == 19211 && state == 3) {
                vars[1] = posX;
                vars[2] = posY;
            }
            return;
        } catch (Exception exception) {
            // Only the low byte of kind is printed, so 18954 shows as 10.
            System.out.println(new StringBuffer().append("exception update for obj ").append(kind & 0xff).toString());
            exception.printStackTrace();
        }
    }

    /**
     * Dispatches a hit by the receiving actor's kind. Kinds without a case ignore it.
     */
    private void interact(int source, int extra, int code) {
        int newSpawnPh[] = new int[3];
        newSpawnPh[0] = 14;
        newSpawnPh[1] = 0;
        newSpawnPh[2] = 1;
        switch (kind) {
            case 65:
                switch (vars[5]) {
                    default:
                        return;

                    case 2:
                    {
                        if (state == 3) {
                            break;
                        }
                        int newSpawnPh1[] = new int[3];
                        newSpawnPh1[0] = 2;
                        newSpawnPh1[1] = 0;
                        newSpawnPh1[2] = 1;
                        // Reads bounds[1], so a kind 65 actor with vars[5] equal to 2 must have a
                        // frame box.
                        new Actor(8, 1, posX >> 8, bounds[1] >> 8, newSpawnPh1);
                        state = 3;
                        new Actor(125, 16, posX >> 8, posY >> 8, null);
                        Object obj = null;
                        break;
                    }
                    case 3:
                        if (vars[5] == 3 && state == 0) {
                            state = 2;
                        }
                        break;
                    case 4:
                        state = 1;
                        vars[7] = 0;
                        break;
                    case 5:
                        state = 3;
                        break;
                }
                return;

            case 80:
                takeDamage(2);
                GameEngine.doorCount++;
                return;

            case 77:
                return;

            case 113:
                if (code == 14) {
                    new Actor(8, 1, (posX >> 8) + (GameEngine.nextRandom() & 1),
                                       (posY >> 8) + (GameEngine.nextRandom() & 1), newSpawnPh);
                }
                GameEngine.playSoundAsync(38);
                takeDamage2(code);
                return;

            case 1093:
                if (code == 13) {
                    state++;
                    return;
                }
                break;

            case 127:
                return;

            case 2140:
                if (vars[9] != 0 && state != 4) {
                    if (code != 5 && code != 29
                            || (state != 3 || subState != 0)
                            && state == 3) {
                        break;
                    }
                    state = 6;
                    return;
                }
                if (state == 3 && subState != 4 || state != 3) {
                    takeHit2(source, code);
                    newSpawnPh[0] = 143;
                    newSpawnPh[1] = 0;
                    newSpawnPh[2] = 1;
                    if (code == 5 || code == 29) {
                        new Actor(8, 66, posX >> 8, (posY >> 8) - 25 + (GameEngine.nextRandom() & 1), newSpawnPh);
                    } else {
                        // Uses target, so target must be non-null for codes other than 5 and 29.
                        Actor obj1 = new Actor(8, 66, posX >> 8,
                                                                      (target.posY >> 8) + (GameEngine.nextRandom() & 1), newSpawnPh);
                        Actor obj = obj1;
                        obj1.flags |= target.flags & 1;
                    }
                    return;
                }
                if (code != 5) {
                    return;
                }
                break;

            case 1045:
            case 1084:
            case 1092:
                return;

            case 111:
                takeHit(source, code);
                return;

            case 18954:
                // The anchor actor ignores all hits.
                if (this == anchor) {
                    return;
                }
                if (GameEngine.soundEnabled) {
                    receiveHit(source, code);
                } else {
                    updateTimers(source, extra, code);
                }
                return;

            case 19211:
                // While vars[43] is positive, hits are ignored.
                if (vars[43] > 0) {
                    return;
                }
                setStateInfo(source, extra, code);
                return;
        }
    }

    // Kind 85 is the health bar of kind 80 (trackedActors[0]): 115 px wide at full health, it blinks when it shrinks.
    private void updateKind85() {
        Actor boss = GameEngine.trackedActors[0];
        if (boss == null) {
            return;
        }
        // vars[13] is kind 80's starting health and vars[14] what is left of it.
        int width = boss.vars[14] <= 0 ? 0 : boss.vars[14] * 115 / boss.vars[13];
        if (width < vars[0]) {
            actionCounter = 1;
        }
        vars[0] = width;
    }

    // Kind 105 is a one-shot effect: at the last frame of its action it goes to state 2, which paint skips.
    private void updateKind105() {
        if (state == 1 && isAtLastFrame()) {
            state = 2;
        }
    }
}
