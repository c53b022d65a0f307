// Handles enemy behavior, animation, physics
public final class Actor {
    // Core actor properties
    public int counter = 0;           // state machine frame counter
    public boolean active;            // boolean active state
    public int posX, posY;            // world position (fixed point <<8)
    public int prevX;                 // previous X position
    public int angle;                 // contact mode, set each update (1 or 2)
    public int kind;                  // actor type ID
    public int flags;                 // bitfield flags (0x1 = facing left)
    public int groupId;               // animation group ID
    public int state;                 // state machine state
    public int subState;              // state machine sub-state
    public int health2;               // health value

    // Rendering
    public Sprite animation;

    // Sprite
    public int action;                // current action ID
    public int actionFrame;           // current animation frame
    public int[] bounds;              // collision box

    // Type-specific variables
    public int[] vars;

    // References
    public Actor owner;               // who spawned this actor
    public Actor target;              // target actor
    public Actor child;               // spawned child

    public static int[] dirMasks;

    // Player reference
    public static Actor player;

    public static boolean paused;
    public static int[] lookupTable;
    public static int screenRight;
    public static int screenTop;
    public static boolean spawnFlag;

    // ======================== AI: ENEMY BEHAVIOR ========================

    private void updateBehavior2() {
        // Mode 2 applies while a player in state 11 overlaps a non-dying actor, or during a
        // special attack.
        if (state != 7 && player.state == 11 && Actor.intersects(bounds, player.getBounds()))
            angle = 2;
        else if (isSpecialAttack()) {
            angle = 2;
        } else {
            angle = 1;
        }

        // Bit 0x20000000 is cleared when debug mode is off and no badge sprite exists. Otherwise
        // it is set once the current animation ends, and that update stops here without moving,
        // triggering or running a state.
        if (!GameEngine.debugMode && GameEngine.badgeSprite == null) {
            flags &= 0xdfffffff;
        } else if (isAtLastFrame()) {
            flags |= 0x20000000;
            return;
        }
        // Bit 0x2000000 is set again every update; the move 2 and move 3 branches below can clear
        // it later in the same update.
        flags |= 0x2018000;
        snapToTileEdge();
        // Only vars[9] == 1 actors start a phase, only while none is running and they are not
        // dying. Entering the column's zone (pixels) sets phaseCount to 1 and raises vars[24] to
        // at least vars[32], never lowering it.
        if (GameEngine.phaseCount == 0 && state != 7 && vars[9] == 1) {
            if (GameEngine.columnIndex == 5 && player.posX >> 8 >= 2795){
                GameEngine.phaseCount = 1;
                if (vars[24] < vars[32]) vars[24] = vars[32];
            }else if ((GameEngine.columnIndex == 7 && player.posX >> 8 >= 1151 && player.posY >> 8 <= 210)){
                GameEngine.phaseCount = 1;
                if (vars[24] < vars[32]) vars[24] = vars[32];
            }else if ((GameEngine.columnIndex == 3 && player.posX >> 8 >= 2020 && player.posX >> 8 <= 2200 && player.posY >> 8 <= 420)) {
                GameEngine.phaseCount = 1;
                if (vars[24] < vars[32]) vars[24] = vars[32];
            }
        }
        findFloor();

        int move = playerContactLevel();
        boolean inRange;
        // The push applies only while the player is within 40 px vertically (10240) and 32 px
        // horizontally (8192).
        if (move != 0 && (inRange = GameEngine.abs(player.posY - posY) < 10240 && GameEngine.abs(posX - player.posX) < 8192)) {
            if (move == 1) {
                int savedX = player.posX;
                // 8192 is 32 px. The player is set 32 px to the side they are already on, and an
                // exact tie puts them on the right.
                int step = 8192;
                if (player.posX < posX)
                    step = -8192;
                player.posX = posX + step;
                for (int i = 0; i < GameEngine.arcCount; i++) {
                    Actor o;
                    if ((o = GameEngine.arcCache[i]).state == 0)
                        o.clampBeside(player, 6144);
                }
                for (int i = 0; i < GameEngine.bossWidgetCount; i++) {
                    Actor o;
                    if ((o = GameEngine.bossWidgets[i]).state == 0)
                        o.clampBeside(player, 6144);
                }
                // A state-0 crystal within 24 px horizontally and 40 px vertically of the pushed
                // player sets the player's X to this actor's prevX.
                for (int i = 0; i < GameEngine.fanCount; i++) {
                    Actor o;
                    if ((o = GameEngine.crystalPool[i]).state == 0) {
                        int dx = GameEngine.abs(o.posX - player.posX);
                        int dy = GameEngine.abs(o.posY - player.posY);
                        if (dx < 6144 && dy < 10240)
                            player.posX = prevX;
                    }
                }
                // Positions are 8.8 fixed point and tiles are 16 px (1 << 12). Adding 2048 (8 px)
                // before the shift makes tileX - 1 and tileX the two tiles the body straddles. For
                // example, posX 0x5800 (88 px) gives tileX 6, so tiles 5 and 6 are checked on row
                // tileY + 1.
                int tileX = (player.posX + 2048 >> 12);
                int tileY = player.posY >> 12;
                // The player falls (state 39) only when at least one of the two tiles below is not
                // group A and neither is group C. Group C under either tile is enough to hold
                // them.
                boolean unsupported = !isTypeGroupA(scaledDistance(tileX - 1, tileY + 1)) || !isTypeGroupA(scaledDistance(tileX, tileY + 1));
                if (unsupported && !isTypeGroupC(scaledDistance(tileX - 1, tileY + 1)) && !isTypeGroupC(scaledDistance(tileX, tileY + 1))) {
                    player.enterState(39, 1);
                }
                // This runs after the fall check, so restoring savedX does not undo a state 39
                // entry.
                if (!player.canStand())
                    player.posX = savedX;
            } else if (move == 2) {
                // Here the actor moves instead. It is put back if it cannot stand there or if
                // either tile under it is not group A, and then the player's 0x2000000 bit is
                // cleared.
                int savedX = posX;
                if (posX < player.posX) {
                    posX = player.posX - 8192;
                } else {
                    posX = player.posX + 8192;
                }
                if (!canStand())
                    posX = savedX;
                boolean groundRight = isTypeGroupA(scaledDistance(posX + 2048 >> 12, (posY >> 12) + 1));
                boolean groundLeft = isTypeGroupA(scaledDistance((posX + 2048 >> 12) - 1, (posY >> 12) + 1));
                if (!groundRight || !groundLeft) {
                    posX = savedX;
                    player.flags &= 0xfdffffff;
                }
            } else if (move == 3) {
                player.flags &= 0xfdffffff;
                flags &= 0xfdffffff;
            }
        }

        // For states 1 to 6, a vars[9] == 0 actor runs its handler every update; any other runs it
        // only while a phase runs and vars[45] is 1. State 7 always runs updateDying.
        switch (state) {
            case 1:
                if (GameEngine.phaseCount == 1 && vars[45] == 1) {
                    updateWander();
                    return;
                }
                if (vars[9] == 0) updateWander();
                break;
            case 2:
                if (GameEngine.phaseCount == 1 && vars[45] == 1) {
                    updateReturn();
                    return;
                }
                if (vars[9] == 0) updateReturn();
                break;
            case 3:
                if (GameEngine.phaseCount == 1 && vars[45] == 1) {
                    updateAggro();
                    return;
                }
                if (vars[9] == 0) updateAggro();
                break;
            case 4:
                if (GameEngine.phaseCount == 1 && vars[45] == 1) {
                    updateSummon();
                    return;
                }
                if (vars[9] == 0) updateSummon();
                break;
            case 5:
                if (GameEngine.phaseCount == 1 && vars[45] == 1) {
                    updateRecover();
                    return;
                }
                if (vars[9] == 0) updateRecover();
                break;
            case 6:
                if (GameEngine.phaseCount == 1 && vars[45] == 1) {
                    updateFlee();
                    return;
                }
                if (vars[9] == 0) updateFlee();
                break;
            case 7:
                updateDying();
                return;
        }

    }

    // state 1: wander left-right
    private void updateWander() {
        // updateAggro only returns to wander when both flags are 0.
        if ( vars[27] == 1) {
            vars[27] = 0;
        }
        if ( vars[26] == 1) {
            vars[26] = 0;
        }
        vars[10] = vars[11];

        // Check if player is within detection range
        if (tryStartChase()) return;

        // Switch on sub-state
        switch (subState) {
            // Patrol runs between vars[4] (left) and vars[5] (right). Sub-state 0 waits facing
            // right, then 3 heads left; 1 waits facing left, then 2 heads right. A negative
            // vars[17] waits forever, and 0 or 1 ends the wait on the first update.
            case 0:
                setAction(0);
                flags &= ~0x1;
                if (vars[17] < 0) break;
                vars[17]--;
                if (vars[17] > 0) break;

                flags |= 0x1;
                subState = 3;
                setAction(3);
                break;

            case 1:
                setAction(0);
                flags |= 0x1;
                if (vars[17] < 0) break;
                vars[17]--;
                if (vars[17] > 0) break;

                flags &= ~0x1;
                subState = 2;
                setAction(3);
                break;

            case 2:
                // Nothing happens until the turn (action 3) ends. Reaching the end snaps posX to
                // it and starts the wait.
                if (action == 3 && !isAtLastFrame()) break;
                if (posX >= vars[5]) {
                    posX = vars[5];
                    subState = 0;
                    vars[17] = vars[7];
                    break;
                }
                flags &= ~0x1;
                setAction(127);
                break;

            case 3:
                if (action == 3 && !isAtLastFrame()) break;
                if (posX <= vars[4]) {
                    posX = vars[4];
                    subState = 1;
                    vars[17] = vars[6];
                    break;
                }
                flags |= 0x1;
                setAction(127);
                break;

            case 4:
                setAction(0);
                // Away from the stored Y (vars[19]), the patrol shrinks to the current X with
                // endless waits, so the actor stands still.
                if (vars[19] != posY) {
                    vars[4] = posX;
                    vars[5] = posX;
                    vars[6] = -1;  // wait time facing left
                    vars[7] = -1;  // wait time facing right
                }

                if ((flags & 0x1) == 0) {
                    if (posX < vars[5]) {
                        subState = 2;
                        break;
                    }
                    subState = 0;
                    vars[17] = vars[7]; // wait time facing right
                } else {
                    if (posX > vars[4]) {
                        subState = 3;
                        break;
                    }
                    subState = 1;
                    vars[17] = vars[6]; // wait time facing left
                }
                break;
        }
    }

    private boolean tryStartChase() {
        // vars[12] is the margin kept from the screen edges
        if (canApproachPlayer(vars[10], true, false, false) && posX >= -GameEngine.camera.posX + vars[12]
                && posX <= -GameEngine.camera.posX + 45056 - vars[12]) {
            state = 2;               // switch to Return state
            if ( vars[9] != 1) {
                spawnAttack(5);
            }
            // updateReturn decrements before testing, so 3 puts the range check on the third
            // update.
            vars[17] = 3;            // short delay
            return true;
        }
        return false;
    }

    // state 2: face player, then attack or resume wandering
    private void updateReturn() {
        vars[10] = vars[11];
        setAction(0);  // standing
        // Face toward player
        turnAround(player);
        // Wait for delay
        vars[17]--;
        if (vars[17] > 0) return;

        // Check if player still in range
        if (!canApproachPlayer(vars[10], true, false, false) || posX < -GameEngine.camera.posX + vars[12]
                || posX > -GameEngine.camera.posX + 45056 - vars[12]) {
            // Player moved out of range, switch to Wander
            state = 1;
            subState = 4;
            return;
        }

        // Player still in range, switch to Aggro
        state = 3;
        subState = 0;
        // A count of 1 reaches 0 on the first aggro update, so the first attack is picked at once.
        vars[17] = 1;
    }

    // state 3: attack/special
    private void updateAggro() {
        vars[10] = vars[11];

        // Sub-state 0: idle between attacks, then pick the next attack
        if (subState == 0) {
            // After an attack the idle chain is 116, then 114, then 0, each switch made when the
            // previous action ends.
            if (action == 116 && isAtLastFrame()) {
                setAction(114);
            } else if (action == 114 && isAtLastFrame()) {
                setAction(0);
            }

            vars[17]--;
            // A new attack is chosen only once the countdown runs out and player.health2 is not
            // negative. Pending hit reactions (vars[26], vars[27]) keep the actor in aggro even
            // out of range.
            if (vars[17] <= 0 && player.health2 >= 0) {
                if ((!canApproachPlayer(vars[10], true, false, false) || posX < -GameEngine.camera.posX + vars[12]
                        || posX > -GameEngine.camera.posX + 45056 - vars[12]) && vars[26] == 0 && vars[27] == 0) {
                    // Player out of range, go back to wandering
                    state = 1;
                    subState = 4;
                    vars[39] = 0;
                    return;
                }
                if (vars[26] == 0 && vars[27] == 0) {
                    // vars[39] counts shots fired in sub-state 1. After two, a vars[9] == 1 actor
                    // charges (sub-state 2) and a vars[9] == 0 actor tries the area attack
                    // (sub-state 4).
                    if (vars[39] < 2) {
                        vars[17] = 1;
                        subState = 1;
                    } else if ( vars[9] == 1) {
                        vars[39] = 0;
                        vars[27] = 1;
                        turnAround(player);
                        setAction(117);
                        vars[17] = 4;
                        subState = 2;
                    } else if ( vars[9] == 0) {
                        // The area attack needs three things: the actor inside vars[43]..vars[44],
                        // or outside it but facing back toward it; the player inside
                        // vars[4]..vars[5]; and more than 50 px (0x3200) between them
                        // horizontally.
                        if ((posX <= vars[44] && posX >= vars[43] || posX > vars[44] && (flags & 0x1) != 0
                                || posX < vars[43] && (flags & 0x1) == 0) && player.posX <= vars[5]
                                && player.posX >= vars[4] && GameEngine.abs(player.posX - posX) > 0x3200) {
                            vars[41] = 0;
                            vars[39] = 0;
                            vars[27] = 1;
                            subState = 4;
                            vars[17] = 0;
                        } else {
                            vars[41] = 0;
                            vars[39] = 0;
                            vars[17] = 1;
                            subState = 1;
                        }
                    }
                } else if ( vars[26] == 1) {
                    turnAround(player);
                    setAction(128);
                    vars[17] = 4;
                    subState = 3;
                } else if ( vars[27] == 1) {
                    if ( vars[9] == 1) {
                        turnAround(player);
                        setAction(117);
                        vars[17] = 4;
                        subState = 2;
                    } else if (GameEngine.abs(player.posX - posX) <= 0x2C00) {
                        turnAround(player);
                        setAction(128);
                        vars[41] = 0;
                        vars[39] = 0;
                        vars[17] = 4;
                        subState = 3;
                    } else if ((posX <= vars[44] && posX >= vars[43] || posX > vars[44] && (flags & 0x1) != 0
                            || posX < vars[43] && (flags & 0x1) == 0) && player.posX <= vars[5]
                            && player.posX >= vars[4] && GameEngine.abs(player.posX - posX) > 0x3200) {
                        vars[41] = 0;
                        vars[39] = 0;
                        vars[27] = 1;
                        subState = 4;
                        vars[17] = 0;
                    } else {
                        vars[41] = 0;
                        vars[39] = 0;
                        vars[17] = 1;
                        subState = 1;
                        setAction(17);
                    }
                }

                // Face player
                if (player.posX < posX) {
                    if ((flags & 1) == 0) {
                        flags |= 1;
                    }
                } else if ((flags & 1) != 0) {
                    flags &= ~1;
                }
            }
        }

        // Sub-state handling
        switch (subState) {
            case 1:
                if (action != 18 && action != 17) {
                    setAction(16);
                }

                // The shot fires on frame 3 of action 16 or frame 1 of action 17. It starts 30 px
                // above and 25 px ahead in the facing direction.
                if ((action == 16 && actionFrame == 3) || (action == 17 && actionFrame == 1)) {
                    // Spawn projectile
                    vars[39]++;
                    spawnAttack(0);
                    GameEngine.playSoundAsync(18);
                    GameEngine.shakeScreen(8, 8);

                    int count = 0;
                    int ty = posY >> 8;
                    int tx = posX >> 8;
                    ty -= 30;
                    if ((flags & 1) == 0) {
                        tx += 25;
                    } else {
                        tx -= 25;
                    }

                    int[] varsTemp = new int[0];
                    Actor proj;
                    proj = new Actor(87, 7, tx, ty, varsTemp);
                    proj.owner = this;

                    if ((flags & 1) != 0) {
                        proj.flags |= 1;
                    } else {
                        proj.flags &= ~1;
                    }
                }

                // End attack animation
                if (isAtLastFrame()) {
                    setAction(116);
                    subState = 0;
                    vars[17] = 24;
                }
                break;

            case 2:
                if (action == 117 && isAtLastFrame()) {
                    setAction(118);
                    // Clearing vars[27] as the charge starts arms the single hit below, which sets
                    // it back to 1.
                    vars[27] = 0;
                }
                if (action == 118) {
                    if ((flags & 1) == 0) {
                        // The charge moves 16 px (0x1000) per update and stops at the patrol end
                        // it faces.
                        posX += 0x1000;
                        if (posX >= vars[5]) {
                            posX = vars[5];
                            setAction(119);
                        }
                    } else {
                        posX -= 0x1000;
                        if (posX <= vars[4]) {
                            posX = vars[4];
                            setAction(119);
                        }
                    }

                    bounds = getBounds();
                    // Element 1 of the box is moved by 10 px (0xa00) for the charge test.
                    bounds[1] += 0xa00;
                    if (Actor.intersects(bounds, player.getBounds()) && vars[27] == 0) {
                        vars[27]++;
                        if ((player.flags & 0x20000) != 0) {
                            player.flags &= ~0x20000;
                        }
                        if (player.posX > posX) {
                            if ((player.flags & 0x1) == 0) {
                                player.flags |= 0x1;
                            }
                        } else if ((player.flags & 1) != 0) {
                            player.flags &= ~0x1;
                        }
                        if ( vars[9] == 1) {
                            // A player in state 11 or 19, or in action 67 or 150, keeps its state
                            // but still receives interact.
                            if (player.state != 11 && player.state != 19 && player.action != 67 && player.action != 150) {
                                player.state = 33;
                                player.setAction(55);
                            }
                            player.interact(vars[22], (this.flags & 0x1) == 0 ? 0 : 1, 5);
                        }
                        setAction(119);
                    }
                }
                if (action == 119 && isAtLastFrame()) {
                    vars[27] = 0;
                    vars[26] = 0;
                    setAction(114);
                    subState = 0;
                    vars[17] = 24;
                    turnAround(player);
                }
                break;
            case 3:
                if (action == 128 && actionFrame == 2 && Actor.intersects(bounds, player.getBounds())) {
                    player.state = 33;
                    player.setAction(55);
                    player.interact(vars[22], (this.flags & 0x1) == 0 ? 0 : 1, 5);
                }
                if (action == 128 && isAtLastFrame()) {
                    vars[27] = 0;
                    vars[26] = 0;
                    setAction(114);
                    subState = 0;
                    vars[17] = 24;
                    turnAround(player);
                }
                break;
            case 4:
                // Clamp position to spawn bounds
                if (posX > vars[5]) {
                    posX = vars[5];
                }
                if (posX < vars[4]) {
                    posX = vars[4];
                }
                // Start attack animation
                if (action != 136) {
                    turnAround(player);
                    setAction(136);
                }

                // Apply damage at certain frames
                if (action == 136 && actionFrame == 14) {
                    GameEngine.shakeScreen(8, 8);
                    spawnAttack(14);
                    spawnAttack(15);
                    // Frame 14 hits a player within 16 px horizontally and 32 px vertically. Frame
                    // 9 uses box overlap and skips a player already in state 8 or 33.
                    if ((GameEngine.abs(posX - player.posX) >> 8) <= 16 && (GameEngine.abs(posY - player.posY) >> 8) <= 32 && player.state != 8) {
                        if (player.state != 11 && player.state != 19 && player.action != 67 && player.action != 150) {
                            player.state = 33;
                            player.setAction(55);
                        }
                        player.interact(vars[22], (this.flags & 0x1) == 0 ? 0 : 1, 5);
                    }
                }
                if (action == 136 && actionFrame == 9) {
                    int[] thisBounds = getBounds();
                    int[] playerBounds = player.getBounds();
                    if (Actor.intersects(thisBounds, playerBounds) && player.state != 8 && player.state != 33) {
                        if (player.state != 11 && player.state != 19 && player.action != 67 && player.action != 150) {
                            player.state = 33;
                            player.setAction(55);
                        }
                        player.interact(vars[22], (this.flags & 0x1) == 0 ? 0 : 1, 5);
                    }
                }
                // When attack done, return to Chase state
                if (action == 136 && isAtLastFrame()) {
                    vars[41] = 0;
                    vars[27] = 0;
                    vars[26] = 0;
                    state = 2;
                    // With 6, updateReturn faces the player and checks range on its sixth update.
                    vars[17] = 6;
                    turnAround(player);
                }
                break;
        }
    }

    // state 7: death
    private void updateDying() {
        // Stop any associated object group
        if ( vars[29] == 1) {
            // vars[29] marks the group active, so it is switched off only once.
            GameEngine.setGroupActive( vars[28], 0);
            vars[29] = 0;
        }

        // Set death animation
        if ( vars[9] == 1) {
            // vars[9] == 1 actors always use 62. Others keep the death action takeHit2 chose (159,
            // 148, 153), or fall back to 62.
            setAction(62);  // death
        } else if (action != 159 && action != 148 && action != 153) {
            setAction(62);
        }

        // Spawn death effect at start of death animation
        if (isDying() && actionFrame == 0) {
            spawnAttack(1);
            maybeSpawnEffect(vars[14], vars[46]);
            player.vars[25] = 0;
        }

        vars[17]++;

        // When death animation done, end the phase
        if (isDying() && isAtLastFrame()) {
            // Ending a phase in column 3 sets vars[2] = 1 and vars[3] = 0 on the first
            // entityPool55 entry, if present.
            if (GameEngine.phaseCount == 1 && GameEngine.columnIndex == 3 && GameEngine.entityPool55[0] != null) {
                GameEngine.entityPool55[0].vars[2] = 1;
                GameEngine.entityPool55[0].vars[3] = 0;
            }
            GameEngine.phaseCount = 0;
        }
        // Remove from active pool if death animation done
        if ((action == 159 || action == 148 || action == 153 || action == 62)) {
            if (isAtLastFrame()) {
                GameEngine.phaseCount = 0;
                GameEngine.removeActor(this);
            }
        }
    }

    // state 6: flee
    private void updateFlee() {
        // nextRandom is called every update, even after a variant is chosen, because it is tested
        // first.
        if (GameEngine.nextRandom() % 2 == 0 && action != 120 && action != 129) {
            setAction(120);  // flee animation variant 1
        } else if (action != 120 && action != 129) {
            setAction(129);  // flee animation variant 2
        }

        // When flee animation done, return to Aggro
        if (action == 120 || action == 129) {
            if (isAtLastFrame()) {
                setAction(114);  // idle animation
                state = 3;       // back to Aggro
                subState = 0;

                if ( vars[27] != 0 ||  vars[26] != 0) {
                    vars[17] = 0;
                } else {
                    vars[17] = 0;
                }
            }
        }
    }

    // state 4: summoning
    private void updateSummon() {
        // Move the associated objects above this actor and activate them
        if ( vars[29] == 0 &&  vars[28] != 0) {
            // Group members are moved 60 px up only once, since vars[29] then reads 1; vars[28] ==
            // 0 means there is no group.
            for (int i = 0; i < GameEngine.activeCount; i++) {
                Actor obj = GameEngine.activeObjects[i];
                if (obj.groupId ==  vars[28]) {
                    obj.posX = posX;
                    obj.posY = posY - 0x3c00;  // spawn 60 pixels above
                }
            }
            GameEngine.setGroupActive( vars[28], 1);
            vars[29] = 1;
        }

        // Countdown before ending
        vars[30]--;
        // The exit needs vars[30], then vars[17], counted down and action 115 finished.
        if (vars[30] > 0) return;

        // Play exit animation
        setAction(115);
        vars[17]--;
        if (vars[17] > 0 || action != 115 || !isAtLastFrame()) return;

        // Release associated objects and return to Return state
        GameEngine.setGroupActive( vars[28], 0);
        vars[29] = 0;
        state = 2;        // back to Return state
        vars[17] = 3;
    }

    // state 5: recovery (hurt state)
    private void updateRecover() {
        // Stop any associated objects
        if ( vars[29] == 1) {
            GameEngine.setGroupActive( vars[28], 0);
            vars[29] = 0;
        }

        turnAround(player);

        // Set hurt animation
        if (action != 158 && action != 147 && action != 152 && action != 156) {
            // Action 18 is the default; type-specific hurt actions set by takeHit2 are kept.
            setAction(18);
        }

        // Clamp position to spawn bounds
        if (posX <= vars[4]) {
            posX = vars[4];
        } else if (posX >= vars[5]) {
            posX = vars[5];
        }

        if (isAtLastFrame()) {
            // vars[41] counts hits from takeHit2. Three or more send the actor straight into aggro
            // with a zero countdown instead of through state 2.
            if (vars[41] >= 3) {
                // Too many hits, switch to Aggro
                vars[27] = 1;
                setAction(114);
                state = 3;      // Aggro state
                subState = 0;
                vars[17] = 0;
            } else {
                // Return to Return state
                vars[27] = 1;
                state = 2;      // Return state
                vars[17] = 3;
            }
        }
    }

    // ======================== TAKE HIT ========================
    // Main damage handler - called when actor takes damage

    private void takeHit2(int weaponPower, int effectType) {
        // Actors with vars[9] == 1 lose one point per hit
        if ( vars[9] == 1) {
            // vars[9] == 1 actors ignore weaponPower and lose exactly one point per hit, with no
            // effect-specific action.
            GameEngine.doorCount++;
            vars[24]--;

            if (vars[24] > 0) {
                state = 5;  // recovery state
                return;
            }
            if (vars[24] <= 0) {
                state = 7;  // death state
                vars[17] = 0;
                return;
            }
        } else {
            // Hits are ignored while recovering and during some attacks
            if (state != 5 && (state != 3 || action != 17 && subState != 3 && subState != 4)) {
                vars[41]++;  // hit counter
                vars[24] -= weaponPower;  // reduce health
                vars[27] = 1;  // flag for hit reaction
                GameEngine.doorCount++;

                if (vars[24] > 0 && state != 5) {
                    // Still alive - play hurt animation
                    switch (effectType) {
                        case 27:
                            setAction(158);
                            break;
                        case 32:
                            setAction(156);
                            break;
                        case 33:
                            setAction(147);
                            break;
                        case 34:
                            setAction(152);
                            break;
                    }
                    state = 5;  // go to recovery state
                    return;
                }

                if (vars[24] <= 0) {
                    // Dead - play death animation
                    switch (effectType) {
                        case 27:
                            setAction(159);
                            break;
                        case 33:
                            setAction(148);
                            break;
                        case 34:
                            setAction(153);
                            break;
                    }
                    state = 7;  // death state
                    vars[17] = 0;
                }
            }
        }
    }

    private boolean isDying() {
        if (action == 159 || action == 148 || action == 153 || action == 62) {
            return true;
        }
        return false;
    }

    private void updateAI() {
        // 0x1400 is 20 px in fixed point.
        clampBeside(player, 0x1400);
        vars[42]++;
        // vars[42] is only reset outside states 3, 7, 8 and 9, so it keeps climbing during them
        // and fires on the first update after leaving. Otherwise it fires on its 85th increment.
        if (vars[42] > 0x54 && state != 3 && state != 8 && state != 9 && state != 7) {
            vars[42] = 0;
            int rand = GameEngine.nextRandom() % 0xA + 1;
            // Integer division runs before the multiply, so the threshold is 40 percent of
            // vars[32] after dropping the remainder of vars[32] / 100. For example, vars[32] = 250
            // gives 2 * 40 = 80, not 100. At or above it, a roll above 5 starts the attack; below
            // it, a roll above 2 does.
            if ( vars[24] >= vars[32] / 0x64 * 0x28) {
                if (rand > 5) {
                    state = 3;
                    subState = 3;
                    setAction(7);
                }
            } else if (rand > 2) {
                state = 3;
                subState = 3;
                setAction(7);
            }
        }
        // Once vars[38] is positive it counts up each update and returns to 0 at 15.
        if ( vars[38] > 0) {
            vars[38]++;
            if ( vars[38] >= 0xF)
                vars[38] = 0;
        }
        if (GameEngine.phaseCount == 0 && state != 7) {
            // Bit 0x80000000 is set while no phase runs and the actor is not dying, and whenever a
            // phase runs.
            flags |= 0x80000000;
            // Column 8 zone in pixels: x 123..423, y 223..319. Refilling vars[24] also resets the
            // hit counter vars[41].
            if (GameEngine.columnIndex == 8 && player.posX >> 8 >= 0x7b && player.posX >> 8 <= 0x1a7 && player.posY >> 8 >= 0xdf && player.posY >> 8 <= 0x13f) {
                GameEngine.phaseCount = 1;
                if (vars[24] < vars[32]) {
                    vars[24] = vars[32];
                    vars[41] = 0;
                }
            }
        }
        if (GameEngine.phaseCount == 1)
            flags |= 0x80000000;
        switch (state) {
            case 0:
                break;
            case 1:
                if (GameEngine.phaseCount == 1) {
                    updateMovement();
                    return;
                }
                break;
            case 2:
                break;
            case 3:
                if (GameEngine.phaseCount == 1) {
                    updateBehavior3();
                    return;
                }
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                vars[17]--;
                setAction(0xb);
                if (GameEngine.columnIndex == 8) {
                    spawnBurst();
                    // vars[34] is the per-update step toward vars[19] + vars[35]; a downward step
                    // that passes the target snaps to it.
                    if ( vars[34] == 0 && vars[19] + vars[35] > posY)
                        vars[34] = (posY + vars[35]) / 0xa;
                    if (posY != vars[19] + vars[35]) {
                        posY += vars[34];
                        if ( vars[34] > 0 && posY > vars[19] + vars[35]) {
                            posY = vars[19] + vars[35];
                            vars[34] = 0;
                        }
                    }
                }
                // Kind 0x4b0b goes to state 2 with vars[29] and health2 cleared; kinds 0x440c,
                // 0x440d and 0x4442 are removed.
                for (int t = 0; t < GameEngine.activeCount; t++) {
                    Actor obj = GameEngine.activeObjects[t];
                    if (obj.kind == 0x4b0b) {
                        obj.state = 2;
                        obj.vars[29] = 0;
                        obj.health2 = 0;
                        continue;
                    }
                    if (obj.kind == 0x440c || obj.kind == 0x440d || obj.kind == 0x4442)
                        GameEngine.removeActor(obj);
                }
                if ( vars[29] == 1) {
                    GameEngine.setGroupActive( vars[28], 0);
                    vars[29] = 0;
                }
                break;
            case 8:
                if (GameEngine.phaseCount == 1) {
                    moveToTarget();
                    return;
                }
                break;
            case 9:
                if (GameEngine.phaseCount == 1) {
                    updateRetreat();
                    return;
                }
                break;
        }

    }

    private boolean tryEngage() {
        int dytadown = GameEngine.abs(posX - player.posX);
        int ay = GameEngine.abs(posY - player.posY);
        // During a phase, within 20 px (0x1400) horizontally and under vars[31] vertically, the
        // actor enters state 3 sub-state 1 with a 12-update count.
        if (dytadown <= 0x1400 && ay < vars[31] && GameEngine.phaseCount == 1) {
            state = 3;
            subState = 1;
            vars[17] = 12;
            return true;
        }
        return false;
    }

    private boolean tryRetreat() {
        int dy = GameEngine.abs(posY - player.posY);
        // vars[31] == 0 disables this. Otherwise a vertical gap above vars[31] during a phase
        // gives state 3 sub-state 2 with a 24-update count.
        if (dy > vars[31] && vars[31] != 0 && GameEngine.phaseCount == 1) {
            state = 3;
            subState = 2;
            vars[17] = 0x18;
            return true;
        }
        return false;
    }
}
