// A single Actor represents any entity in the game; there is no class
// inheritance hierarchy for entities, all variation comes from the 'kind'
// field, and the constructor sets each kind up from its int parameters.
// Key fields:
//   posX, posY     -- world position in 8.8 fixed-point
//   action         -- current animation index
//   state          -- kind-specific state value
//   subState       -- secondary kind-specific value
//   vars           -- kind-specific instance data (sized per kind)
//   bounds         -- four values filled in by the renderer
//   animation      -- renderer reference (may be null)
//   kind           -- identifies the entity type
//   flags          -- bit flags
//   owner, child   -- references to linked actors
//
public final class Actor {
    public int counter = 0;
    public int posX;
    public int posY;
    public int prevX;
    public int health;
    public int health2;
    public int angle;
    public int targetId = -1;
    public int kind;
    public int flags;
    public int groupId;
    public int animTimer;
    public int counter2;
    public int state;
    public int subState;
    public int delay;
    public int speed;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int offsetV;
    public int[] bounds;
    public int[] vars;
    public Actor owner;
    public Actor child;
    public Actor linked;
    public static int[] climbSpeeds;
    public static int[] fallSpeeds;
    public static int[] dataTable;
    public static int[] digSpeeds;
    public static boolean firstDropNotice;
    public boolean dead2;

    // Picks the per-mode value that belongs to the type held in vars[12].
    private int getRecoverTime() {
        int value = 0;
        // Types 9, 10 and 13 share dataTable, and 11 and 12 share digSpeeds. Any other type
        // returns 0. gameMode must be a valid index into each table.
        if (vars[12] == 7) {
            value = climbSpeeds[GameEngine.gameMode];
        } else if (vars[12] == 8) {
            value = fallSpeeds[GameEngine.gameMode];
        } else if (vars[12] != 9 && vars[12] != 10 && vars[12] != 13) {
            if (vars[12] == 11) {
                value = digSpeeds[GameEngine.gameMode];
            } else if (vars[12] == 12) {
                value = digSpeeds[GameEngine.gameMode];
            }
        } else {
            value = dataTable[GameEngine.gameMode];
        }
        return value;
    }

    private void maybeSpawnEffect(int itemId, int counted) {
        // An itemId of 0 spawns no regular drop, but a counted kill still advances the counter.
        if (itemId != 0) {
            int[] params = {itemId, 0, 0, 0};
            // Positions are passed back in whole pixels because the constructor shifts them to 8.8
            // again. The new actor registers itself, so nothing keeps the reference.
            new Actor(1040, 4, posX >> 8, (posY >> 8) + 7, params);
        }
        if (counted != 0) {
            GameEngine.pendingByte++;
        }
        // The extra drop needs all of these: a world other than 3, a counted kill, dropScore plus
        // the table entry under 40, and at least two pending counts. The table has three entries
        // per mode, so mode 1 in world 2 reads index 5.
        if (GameEngine.currentWorld != 3 && counted != 0 && GameEngine.dropScore + GameEngine.dropTable[GameEngine.gameMode * 3 + GameEngine.currentWorld] < 40 && GameEngine.pendingByte >= 2) {
            // Resetting to 0 means at least two more counted kills are needed before the next
            // extra drop.
            GameEngine.pendingByte = 0;
            int[] params = {444, 0, 0, 0};
            new Actor(1040, 4, posX >> 8, (posY >> 8) + 7, params);
            // The notice fires only once, and only in mode 0, because the flag is cleared right
            // away.
            if (GameEngine.gameMode == 0 && firstDropNotice) {
                firstDropNotice = false;
                GameEngine.playSoundVol(16, 0);
            }
        }
    }

    /**
     * This bare constructor does not register the actor with the engine. vars[1] and vars[3] start
     * at the int extremes rather than 0.
     */
    public Actor() {
        bounds = new int[4];
        vars = new int[4];
        vars[1] = Integer.MIN_VALUE;
        vars[3] = Integer.MAX_VALUE;
    }

    public Actor(int kind, int drawerId, int x, int y, int[] args) {
        // The x and y parameters are whole pixels and are stored as 8.8: x = 10 gives posX = 2560.
        posX = x << 8;
        posY = y << 8;
        // Each kind may overwrite this default angle. Kind 9 keeps it when args is null or args[2]
        // is 1000.
        angle = GameEngine.scriptFlags != 0 ? 2 : 1;
        this.kind = kind;
        animation = createDrawer(drawerId);
        bounds = new int[4];
        switch (this.kind) {
            case 7:
                // vars is the caller's array itself, not a copy, so later writes to vars show up
                // in args. args needs at least five entries because vars[4] is read next.
                vars = args;
                flags |= 0x42000000;
                animTimer = 5;
                counter2 = -1;
                switch (vars[4]) {
                    case 1:
                        setAction(20);
                        break;
                    case 3:
                        setAction(3);
                        break;
                    case 9:
                        setAction(2);
                        break;
                    case 10:
                        setAction(4);
                        break;
                    case 11:
                        setAction(13);
                        break;
                    case 12:
                        setAction(0);
                        break;
                    case 13:
                        setAction(10);
                        break;
                    case 14:
                        setAction(18);
                        break;
                    case 26:
                        setAction(9);
                        break;
                    default:
                        setAction(vars[4]);
                        break;
                }
                delay = 2;
                if (vars[0] < 0) {
                    flags |= 1;
                }
                angle = 2;
                targetId = 1;
                state = 4;
                break;

            case 8:
                groupId = GameEngine.activeCount;
                // This is also an alias of args, so caller and actor share one array.
                vars = args;
                setAction(args[0]);
                flags |= 0xc0000000;
                animTimer = 5;
                angle = 2;
                if (args[0] != 2 && args[0] != 14 && args[0] != 30 && args[0] != 36 && args[0] != 58) {
                    break;
                }
                GameEngine.playSoundAsync(38);
                break;

            case 9:
                state = 0;
                subState = 0;
                // args may be null only for this kind. Every other kind that reads args requires
                // it.
                if (args != null) {
                    setAction(args[0]);
                    flags |= args[1];
                    // The value 1000 marks subState 1 and skips the angle assignment below.
                    if (args[2] == 1000) {
                        subState = 1;
                        flags |= 0x2000000;
                        break;
                    }
                    angle = args[2];
                }
                break;

            case 25:
                vars = new int[8];
                // These two values are stored in 8.8 like posX and posY.
                vars[0] = args[0] << 8;
                vars[1] = args[1] << 8;
                groupId = args[2];
                vars[3] = args[3];
                vars[4] = args[4];
                vars[5] = args[5];
                vars[6] = 1;
                vars[7] = args[6];
                state = 0;
                setAction(0);
                angle = 1;
                break;

            case 28:
                vars = new int[18];
                // args longer than 18 throws ArrayIndexOutOfBoundsException. Shorter args leave
                // the rest of vars at 0.
                for (int idx = 0; idx < args.length; idx++) {
                    vars[idx] = args[idx];
                }
                flags |= 0x40000000;
                animTimer = 5;
                setAction(32);
                if (vars[0] < 0) {
                    flags |= 1;
                }
                angle = 2;
                delay = 1;
                // This return skips GameEngine.addActor and the bounds fallback, so this actor is
                // not registered by the constructor.
                return;

            case 54:
                state = 0;
                vars = new int[7];
                vars[0] = 2304;
                vars[2] &= 0xffff;
                angle = 1;
                flags |= 0x40000000;
                setAction(0);
                // setFrame fills bounds before applyOffset runs, and most kinds below follow the
                // same order.
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                groupId = GameEngine.iconCount;
                break;

            case 64:
                state = 0;
                angle = 2;
                flags |= 0xc0000000;
                animTimer = 5;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 65:
                vars = new int[15];
                vars[5] = args[0];
                // This loop repeats hasPendingStep until it returns false, unless the type is 5.
                if (vars[5] != 5) {
                    while (adjustToFloorCamera()) {
                    }
                }
                // vars[8] is normalized to 0 or 1 here, but types 2 to 4 below overwrite it with
                // the raw args[3] when that is nonzero.
                if (args[3] != 0) {
                    vars[8] = 1;
                } else {
                    vars[8] = 0;
                }
                if (GameEngine.soundEnabled) {
                    // vars[14] stays 0 without sound, so the state-3 check below cannot pass then.
                    vars[14] = args[5];
                }
                switch (vars[5]) {
                    case 0:
                        if (args[4] != 0) {
                            vars[9] = args[4];
                        } else {
                            vars[9] = 40;
                        }
                        setAction(2);
                        break;

                    case 1:
                        vars[0] = 3072;
                        vars[2] = 256;
                        if (args[1] != 0) {
                            // The argument is in pixels. The default 1792 equals 7 after the same
                            // shift.
                            vars[6] = args[1] << 8;
                        } else {
                            vars[6] = 1792;
                        }
                        if (args[4] != 0) {
                            vars[9] = args[4];
                        } else {
                            vars[9] = 30;
                        }
                        setAction(3);
                        break;

                    case 2:
                        vars[0] &= 0xffff;
                        if (args[1] != 0) {
                            vars[6] = args[1] << 8;
                        } else {
                            vars[6] = 11264;
                        }
                        if (args[2] != 0) {
                            vars[7] = args[2];
                        } else {
                            vars[7] = 10;
                        }
                        if (args[3] != 0) {
                            vars[8] = args[3];
                        }
                        if (args[4] != 0) {
                            vars[9] = args[4];
                        } else {
                            vars[9] = 30;
                        }
                        setAction(1);
                        break;

                    case 3:
                        vars[0] &= 0xffff;
                        vars[10] = 0;
                        if (args[1] != 0) {
                            vars[6] = args[1] << 8;
                        } else {
                            vars[6] = 11264;
                        }
                        if (args[2] != 0) {
                            vars[7] = args[2];
                        } else {
                            vars[7] = 12;
                        }
                        if (args[3] != 0) {
                            vars[8] = args[3];
                        }
                        if (args[4] != 0) {
                            vars[9] = args[4];
                        } else {
                            vars[9] = 30;
                        }
                        setAction(1);
                        break;

                    case 4:
                        if (args[1] != 0) {
                            vars[6] = args[1] << 8;
                        } else {
                            vars[6] = 11264;
                        }
                        if (args[2] != 0) {
                            vars[7] = args[2];
                        } else {
                            vars[7] = 30;
                        }
                        if (args[3] != 0) {
                            vars[8] = args[3];
                        }
                        if (args[4] != 0) {
                            vars[9] = args[4];
                        } else {
                            vars[9] = 30;
                        }
                        setAction(1);
                        break;

                    case 5:
                        if (args[4] != 0) {
                            vars[9] = args[4];
                        } else {
                            vars[9] = 20;
                        }
                        setAction(args[6]);
                        break;

                    default:
                        break;
                }
                state = 0;
                // With sound, state 3 is chosen when vars[14] is greater than the current world
                // number.
                if (GameEngine.soundEnabled && vars[14] > GameEngine.currentWorld) {
                    state = 3;
                }
                angle = 1;
                targetId = 0;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                flags |= 0x40000000;
                // Each actor of this kind increments flashTicks once, when it is created.
                GameEngine.flashTicks++;
                break;

            case 73:
                vars = new int[24];
                vars[0] = (args[0] << 8) / 16 * 16;
                vars[1] = (args[1] << 8) / 16 * 16;
                vars[2] = (args[2] << 8) / 16 * 16;
                vars[3] = (args[3] << 8) / 16 * 16;
                vars[4] = args[4];
                vars[5] = args[5];
                vars[6] = args[6];
                vars[7] = args[7];
                vars[8] = args[8];
                vars[9] = args[9];
                vars[10] = args[10];
                vars[11] = args[11];
                vars[12] = args[12];
                vars[13] = args[13];
                // Only 23 and 39 map to a drawer id. Any other value leaves vars[14] at 0, and
                // drawer 0 is created below.
                switch (args[14]) {
                    case 23:
                        vars[14] = 22;
                        break;
                    case 39:
                        vars[14] = 56;
                        break;
                    default:
                        break;
                }
                vars[15] = args[15];
                vars[16] = args[16];
                groupId = args[16];
                vars[17] = args[17];
                vars[18] = args[18];
                vars[22] = 0;
                vars[23] = 0;
                angle = 1;
                state = 0;
                // This replaces the drawer created from drawerId at the top of the constructor.
                animation = createDrawer(vars[14]);
                setAction(vars[12]);
                flags |= 0x40000000;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                // In layout mode 0 the position is taken from the stored values, with vars[2] as x
                // and vars[0] as y. Otherwise it moves 2048 (8 px in 8.8) left and down.
                if (GameEngine.layoutMode == 0) {
                    posX = vars[2];
                    posY = vars[0];
                    break;
                }
                posX -= 2048;
                posY += 2048;
                break;

            case 77:
                state = 0;
                angle = 1;
                subState = args[0];
                switch (subState) {
                    case 59:
                        setAction(59);
                        break;

                    case 63:
                        setAction(63);
                        break;

                    default:
                        break;
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 79:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                    targetId = 1;
                }
                // The state mirrors the angle chosen just above, 1 or 2.
                state = angle;
                // A negative action argument keeps the current action.
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 80: {
                state = 2;
                groupId = args[0];
                vars = new int[15];
                vars[0] = 5;
                vars[1] = 30;
                vars[2] = 0;
                vars[4] = 0;
                vars[5] = 0;
                vars[3] = 4;
                vars[6] = 0;
                vars[11] = 0;
                vars[12] = 0;
                int k = 0;
                if (GameEngine.currentWorld == 1) {
                    k = 30;
                }
                if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                    k = 60;
                }
                // The world adds 0, 30 or 60 to 115. vars[14] keeps a copy of the starting value.
                vars[13] = 115 + k;
                vars[14] = vars[13];
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                animation.animId = -1;
                flags |= 0x40000000;
                applyOffset();
                angle = 1;
                break;
            }

            case 81:
                state = 1;
                vars = new int[3];
                vars[0] = args[0];
                vars[1] = args[1];
                vars[2] = args[2];
                groupId = args[2];
                // The state is chosen from vars[1] before the world rules below may clear it.
                if (vars[1] != 0) {
                    state = 0;
                }
                if (GameEngine.soundEnabled) {
                    // With sound, only types 4 and 5 get an action. Without sound the action is 18
                    // + type, so type 3 gives 21.
                    if (vars[0] == 4) {
                        setAction(24);
                    } else if (vars[0] == 5) {
                        setAction(56);
                    }
                    if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                        vars[1] = 0;
                    } else if (GameEngine.currentWorld == 1 && vars[0] == 5) {
                        vars[1] = 0;
                    }
                } else {
                    setAction(18 + vars[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 83:
                dead2 = true;
                state = 0;
                vars = new int[7];
                vars[0] = 2304;
                vars[2] &= 0xffff;
                angle = 1;
                flags |= 0x40000000;
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                groupId = GameEngine.iconCount;
                targetId = 1;
                vars[1] = args[0];
                break;

            case 84:
                vars = new int[1];
                vars[0] = args[3];
                groupId = args[2];
                subState = args[1];
                if (args[0] == 0) {
                    state = 2;
                    if (args[1] == 2) {
                        setAction(2);
                        // The tile column is the pixel position divided by 16, plus one: posX =
                        // 10240 (40 px) gives 40 / 16 = 2, then 3.
                        GameEngine.setTile((posX >> 12) + 1, (posY >> 12) + 1, (byte) 10);
                    } else {
                        setAction(6);
                    }
                } else {
                    state = 0;
                    if (args[1] == 2) {
                        setAction(0);
                        GameEngine.setTile((posX >> 12) + 1, (posY >> 12) + 1, (byte) 6);
                    } else {
                        setAction(4);
                    }
                }
                angle = 1;
                break;

            case 85:
                vars = new int[1];
                vars[0] = 115;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                flags |= 0x40000000;
                applyOffset();
                angle = 1;
                break;

            case 86:
                groupId = args[0];
                setAction(args[2]);
                state = 1;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 87:
                vars = new int[1];
                state = 1;
                setAction(0);
                flags |= 0xc0000000;
                animTimer = 5;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 2;
                break;

            case 88:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                // targetId becomes 1 only for these action values, and it is checked after args[0]
                // may have changed the action.
                if (action == 14 || action == 15 || action == 16 || action == 21 || action == 22 ||
                        action == 23) {
                    targetId = 1;
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 89:
                groupId = args[0];
                vars = new int[2];
                vars[0] = args[1];
                vars[1] = 0;
                state = 0;
                setAction(4);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 90:
                state = 0;
                vars = new int[7];
                vars[0] = 2304;
                vars[2] &= 0xffff;
                vars[4] = args[0];
                groupId = args[2];
                if (args[1] == 1) {
                    flags |= 1;
                }
                angle = 1;
                if (args[3] == 0) {
                    setAction(5);
                } else {
                    setAction(0);
                }
                subState = args[4];
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 91:
                vars = new int[8];
                vars[0] = posX;
                vars[1] = posY;
                // (a << 8) / 22 * 16 rescales a by 16/22 in 8.8: a = 22 gives 4096 and a = 11
                // gives 2048. Integer division drops the fraction before the multiply.
                vars[2] = posX + ((args[2] << 8) / 22) * 16;
                vars[3] = posY + ((args[3] << 8) / 22) * 16;
                vars[4] = ((args[2] << 8) / 22) * 16;
                vars[5] = ((args[3] << 8) / 22) * 16;
                vars[6] = args[4];
                vars[7] = args[5];
                flags |= 0xc0000000;
                angle = 1;
                break;

            case 93:
                vars = new int[11];
                vars[0] = posX;
                vars[1] = posY;
                // In this kind the end point uses args[0] and args[1], while vars[4] and vars[5]
                // use args[2] and args[3].
                vars[2] = posX + ((args[0] << 8) / 22) * 16;
                vars[3] = posY + ((args[1] << 8) / 22) * 16;
                vars[4] = ((args[2] << 8) / 22) * 16;
                vars[5] = ((args[3] << 8) / 22) * 16;
                vars[6] = args[4];
                vars[7] = args[5];
                vars[8] = args[6];
                vars[9] = args[7];
                vars[10] = args[8];
                angle = 1;
                break;

            case 95:
                state = 1;
                angle = 2;
                targetId = 1;
                flags |= 0xc0000000;
                animTimer = 5;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 96:
                vars = new int[5];
                vars[0] = 0;
                vars[2] = 0;
                vars[3] = 0;
                vars[1] = 0;
                vars[4] = 0;
                state = 0;
                angle = 2;
                targetId = 2;
                flags |= 0xc0000000;
                animTimer = 5;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 97:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 98:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 99:
                vars = new int[2];
                vars[0] = args[2];
                vars[1] = args[3];
                groupId = args[1];
                if (args[0] == 0) {
                    state = 2;
                    setAction(7);
                    stampTilesEight();
                } else {
                    state = 0;
                    setAction(9);
                    stampTilesSix();
                }
                angle = 1;
                break;

            case 100:
                state = 1;
                setAction(0);
                flags |= 0x2000000;
                angle = 1;
                targetId = 2;
                child = new Actor(57, posX, posY, 2);
                child.setAction(5);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 101:
                angle = 2;
                flags |= 0xc0000000;
                animTimer = 7;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 104:
                flags |= 0x800000;
                storeStats(args);
                break;

            case 105:
                groupId = args[2];
                state = 1;
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 106:
                vars = new int[10];
                vars[0] = posX;
                vars[1] = posY;
                vars[2] = posX + ((args[0] << 8) / 22) * 16;
                vars[3] = posY + ((args[1] << 8) / 22) * 16;
                vars[4] = ((args[2] << 8) / 22) * 16;
                vars[5] = ((args[3] << 8) / 22) * 16;
                // args[4] goes to vars[7] and args[5] to vars[6], the reverse of their positions.
                vars[7] = args[4];
                vars[6] = args[5];
                vars[8] = 0;
                vars[9] = args[6];
                angle = 1;
                flags |= 0x40000000;
                break;

            case 107:
                vars = new int[10];
                vars[0] = posX;
                vars[1] = posY;
                vars[2] = posX + ((args[0] << 8) / 22) * 16;
                vars[3] = posY + ((args[1] << 8) / 22) * 16;
                vars[4] = ((args[2] << 8) / 22) * 16;
                vars[5] = ((args[3] << 8) / 22) * 16;
                groupId = args[4];
                subState = args[5];
                vars[9] = args[6];
                vars[6] = 0;
                vars[7] = 0;
                vars[8] = 0;
                flags |= 0x40000000;
                break;

            case 110:
                flags |= 0x80000000;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 111:
                state = 0;
                vars = new int[15];
                vars[0] = 1024;
                vars[1] &= 0xffff;
                vars[3] = args[0];
                groupId = args[2];
                if (args[1] == 1) {
                    flags |= 1;
                }
                if (args[3] == 0) {
                    vars[8] = 12;
                } else {
                    // The world adds 0, 11 or 22, so args[3] = 3 in world 2 gives 25. A zero
                    // args[3] always gives 12.
                    int i2 = 0;
                    if (GameEngine.currentWorld == 1) {
                        i2 = 11;
                    }
                    if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                        i2 = 22;
                    }
                    vars[8] = args[3] + i2;
                }
                vars[13] = args[4];
                vars[14] = 0;
                angle = 1;
                setAction(1);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 112:
                vars = new int[4];
                vars[3] = GameEngine.extraWidgetCountQ;
                vars[0] = args[0];
                groupId = args[1];
                state = 0;
                angle = 1;
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 113: {
                groupId = GameEngine.extraWidgetCountS;
                angle = 1;
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                vars = new int[47];
                // This masks the caller's args[4] in place, not just a local value.
                args[4] &= 0xffff;
                // This divides first, then scales by 16 and shifts to 8.8: 50 gives 2 * 16 = 32,
                // then 8192. Values under 22 become 0.
                vars[4] = ((args[0] / 22) * 16) << 8;
                vars[5] = ((args[1] / 22) * 16) << 8;
                vars[6] = args[3];
                vars[7] = args[4];
                // This takes bit 1 of args[5]. Because Java's % keeps the sign, a negative args[5]
                // can yield -1.
                vars[8] = (args[5] >> 1) % 2;
                vars[9] = args[6];
                vars[31] = (args[7] * 16) << 8;
                int l = 0;
                if (GameEngine.currentWorld == 1) {
                    l = 30;
                }
                if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                    l = 60;
                }
                // The world adds 0, 30 or 60, so args[8] = 5 gives 5, 35 or 65. vars[32] keeps a
                // copy of this starting value.
                vars[24] = args[8] + l;
                vars[32] = vars[24];
                vars[35] = (args[9] * 16) << 8;
                vars[28] = args[10];
                // After this swap vars[4] <= vars[5].
                if (vars[4] > vars[5]) {
                    int l1 = vars[4];
                    vars[4] = vars[5];
                    vars[5] = l1;
                }
                if ((args[2] & 1) != 0) {
                    flags |= 1;
                }
                state = 1;
                subState = 4;
                vars[18] = posX;
                vars[19] = posY;
                flags |= 0x40000000;
                break;
            }

            case 114:
                vars = new int[18];
                state = 0;
                setAction(args[0]);
                vars[4] = args[1];
                if (vars[4] == 0) {
                    angle = 2;
                } else {
                    angle = 1;
                }
                subState = args[2];
                flags |= 0x40000000;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 115:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 117:
                vars = new int[5];
                vars[1] = args[0];
                vars[2] = 0;
                vars[3] = -1;
                vars[4] = 96;
                flags |= 0x40000000;
                break;

            case 118:
                angle = 2;
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 119:
                vars = new int[8];
                vars[0] = 2;
                vars[1] = 6;
                vars[2] = 7;
                vars[3] = 4;
                vars[6] = 17;
                initAppearance();
                break;

            case 120:
                setAction(3);
                groupId = args[0];
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 121:
                angle = 2;
                flags |= 0xc0000000;
                animTimer = 5;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 122:
                vars = new int[8];
                vars[0] = 28;
                vars[1] = 29;
                vars[2] = 30;
                vars[3] = 31;
                vars[6] = 62;
                initAppearance();
                break;

            case 123:
                vars = new int[8];
                vars[0] = 16;
                vars[1] = 18;
                vars[2] = 19;
                vars[3] = 20;
                vars[6] = 41;
                initAppearance();
                break;

            case 125:
                vars = new int[8];
                vars[0] = 22;
                vars[1] = 23;
                vars[2] = 24;
                vars[3] = 25;
                vars[6] = 16;
                initAppearance();
                break;

            case 126:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                    targetId = 1;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                // This is the only kind that checks for a null drawer. The other kinds call
                // setFrame unguarded and need createDrawer to return non-null.
                if (animation != null) {
                    animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                }
                applyOffset();
                break;

            case 127:
                state = 0;
                angle = 1;
                subState = 0;
                vars = new int[7];
                vars[0] = args[0];
                vars[1] = args[1];
                vars[2] = args[2];
                vars[3] = args[3];
                vars[4] = args[4];
                vars[5] = args[5];
                vars[6] = args[6];
                setAction(vars[0]);
                // This replaces the drawer from drawerId: 52 when vars[1] is 0, else 57.
                animation = createDrawer(vars[1] == 0 ? 52 : 57);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 129:
                vars = new int[7];
                setAction(args[0]);
                vars[0] = args[1];
                vars[1] = args[2];
                vars[2] = args[3];
                vars[3] = args[4];
                vars[4] = args[5];
                if (args[6] == 1) {
                    flags |= 1;
                }
                // The position is replaced by the given pixel coordinates before computeStep runs.
                posX = vars[0] << 8;
                posY = vars[1] << 8;
                computeStep();
                state = 0;
                angle = 1;
                flags |= 0x40000000;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 130:
                angle = 1;
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 131:
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 135:
                state = 0;
                subState = args[1];
                animation = createDrawer(14);
                if (subState == 0) {
                    setAction(5);
                } else {
                    setAction(2);
                }
                groupId = args[2];
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 136:
                vars = new int[6];
                vars[0] = posX;
                vars[1] = posY;
                vars[2] = posX + ((args[2] << 8) / 22) * 16;
                vars[3] = posY + ((args[3] << 8) / 22) * 16;
                vars[4] = ((args[2] << 8) / 22) * 16;
                vars[5] = ((args[3] << 8) / 22) * 16;
                flags |= 0x40000000;
                angle = 1;
                break;

            case 137:
                angle = 1;
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 138:
                vars = new int[1];
                vars[0] = 0;
                flags |= 0x40000000;
                break;

            case 139:
                vars = new int[1];
                vars[0] = 120;
                // setFrame runs before setAction(27) below, so bounds come from the action in
                // place before 27.
                state = args[0];
                angle = 1;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                setAction(27);
                break;

            case 140:
                vars = new int[8];
                vars[0] = 0;
                vars[1] = 2;
                vars[2] = 3;
                vars[3] = 4;
                vars[4] = 1;
                vars[7] = 0;
                vars[6] = 19;
                initAppearance();
                break;

            case 141:
            case 169:
            case 172:
                angle = 1;
                break;

            case 153:
                angle = 2;
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 155:
                angle = 1;
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 157:
                state = 0;
                angle = 1;
                subState = 0;
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 158:
                state = 0;
                angle = 1;
                subState = 0;
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 159:
                vars = new int[8];
                vars[0] = 0;
                vars[1] = 3;
                vars[2] = 2;
                vars[3] = 2;
                vars[6] = 31;
                initAppearance();
                break;

            case 160:
                vars = new int[8];
                vars[0] = 1;
                vars[1] = 0;
                vars[2] = 4;
                vars[3] = 7;
                vars[4] = 5;
                vars[7] = args[0] - 1;
                vars[6] = 14;
                initAppearance();
                break;

            case 161:
                vars = new int[8];
                vars[0] = 0;
                vars[1] = 1;
                vars[2] = 2;
                vars[3] = 3;
                vars[6] = 36;
                initAppearance();
                break;

            case 162:
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 163:
                groupId = args[2];
                if (args[1] == 0) {
                    angle = 1;
                } else {
                    angle = 2;
                }
                if (args[0] >= 0) {
                    setAction(args[0]);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                flags |= 0x80000000;
                break;

            case 164:
            case 168:
                // Both kinds share this setup and differ only in the shift amount.
                if (this.kind == 168) {
                    jumpTo(5, 5, -50);
                } else {
                    jumpTo(5, 5, -10);
                }
                state = 0;
                angle = 1;
                subState = 0;
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 165:
                vars = new int[18];
                for (int k3 = 0; k3 < args.length; k3++) {
                    vars[k3] = args[k3];
                }
                flags |= 0x40000000;
                animTimer = 5;
                setAction(3);
                if (vars[0] < 0) {
                    flags |= 1;
                }
                angle = 2;
                delay = 1;
                // Like kind 28, this returns before registration and the bounds fallback.
                return;

            case 170:
                angle = 1;
                subState = 0;
                setAction(args[0]);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                flags |= 0x80000000;
                break;

            case 171:
                setAction(62);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 1025:
                vars = new int[5];
                vars[0] = posX + (args[0] << 8);
                vars[1] = posY + (args[1] << 8);
                subState = 0;
                vars[2] = args[2];
                vars[3] = args[3];
                vars[4] = args[4];
                // Mode 2 is stored as mode 1 plus flag bit 0x100000.
                if (vars[4] == 2) {
                    vars[4] = 1;
                    flags |= 0x100000;
                }
                // Bounds are set from start to end directly, so the fallback at the end of the
                // constructor is skipped unless all four are 0.
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = vars[0];
                bounds[3] = vars[1];
                break;

            case 1026:
                if (GameEngine.currentWorld == 3) {
                    // In world 3 this returns before vars is allocated and before registration,
                    // leaving vars null.
                    return;
                }
                vars = new int[8];
                vars[0] = posX + (args[0] << 8);
                vars[1] = posY + (args[1] << 8);
                subState = 0;
                vars[2] = args[2];
                vars[3] = args[3];
                vars[5] = 1;
                vars[6] = 0;
                vars[4] = args[5];
                vars[7] = args[6];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = vars[0];
                bounds[3] = vars[1];
                break;

            case 1028:
                groupId = args[0];
                offsetV = -1;
                action = -1;
                actionFrame = args[1];
                if (args[2] == 0) {
                    // This replaces every flag bit rather than adding to them.
                    flags = 545259520;
                }
                angle = 1;
                break;

            case 1040: {
                vars = new int[4];
                vars[0] = args[1];
                vars[1] = args[2];
                vars[3] = args[3];
                // This masks the caller's array in place, and the caller sees the change.
                args[0] &= 0xffff;
                // If classifyKind returns 0, state becomes 5 and the decrement leaves subState at
                // -1, which takes the default action 44.
                subState = classifyKind(args[0] & 0xffff);
                state = 0;
                if (subState == 0) {
                    state = 5;
                }
                subState--;
                flags |= 0x2000000;
                int j3 = 44;
                switch (subState) {
                    case 0:
                        j3 = 44;
                        break;

                    case 1:
                        animation = createDrawer(8);
                        j3 = 0;
                        break;

                    case 2:
                        j3 = 52;
                        break;

                    case 3:
                        animation = createDrawer(8);
                        j3 = 10;
                        targetId = 0;
                        if (GameEngine.soundEnabled) {
                            // This shares GameEngine.pendingByte with maybeSpawnEffect, so each such
                            // drop also advances the counter that triggers the extra drop.
                            groupId = GameEngine.pendingByte++;
                        }
                        break;

                    case 4:
                        j3 = 45;
                        break;

                    case 5:
                        j3 = 47;
                        break;

                    case 6:
                        // A tier of 0 puts this drop in state 5, the same state given when
                        // classifyKind returns 0.
                        if (getTier() == 0) {
                            state = 5;
                        }
                        animation = createDrawer(8);
                        j3 = 0;
                        break;

                    default:
                        break;
                }
                setAction(j3);
                angle = 1;
                // This runs after the switch, so it overrides the targetId set in case 3.
                targetId = 2;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;
            }

            case 1044:
                vars = new int[12];
                groupId = args[0];
                vars[0] = args[1];
                if (vars[0] == 0) {
                    animation = createDrawer(16);
                } else {
                    animation = createDrawer(62);
                }
                vars[1] = args[2];
                vars[2] = args[3];
                if (GameEngine.currentWorld == 0) {
                    // This picks one decimal digit of args[5] per world: 321 gives 1 in world 0, 2
                    // in world 1, and 3 otherwise.
                    vars[4] = args[5] % 10;
                } else if (GameEngine.currentWorld == 1) {
                    vars[4] = (args[5] / 10) % 10;
                } else {
                    vars[4] = (args[5] / 100) % 10;
                }
                vars[5] = -1;
                vars[6] = args[7];
                vars[7] = args[8];
                vars[9] = args[9];
                vars[10] = args[10];
                vars[11] = args[11];
                state = 1;
                if (vars[0] == 0) {
                    setAction(9);
                } else if (vars[0] == 2) {
                    setAction(7);
                } else if (vars[0] == 1) {
                    setAction(6);
                }
                angle = 1;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                jumpTo(5, 5, -10);
                break;

            case 1045:
                groupId = args[0];
                state = args[1];
                // A state other than 0 or 4 leaves the action unchanged.
                if (state == 0) {
                    setAction(22);
                } else if (state == 4) {
                    setAction(24);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 1084:
                subState = args[0];
                if (subState == 0) {
                    state = 0;
                    setAction(14);
                } else if (subState == 1) {
                    state = 0;
                    setAction(2);
                } else if (subState == 2) {
                    state = 0;
                    setAction(2);
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                groupId = GameEngine.arcCount;
                break;

            case 1092:
                groupId = args[0];
                // This stores the active count at the time of creation.
                counter2 = GameEngine.activeCount;
                state = args[1];
                subState = args[3];
                if (state == 0) {
                    if (subState == 0) {
                        setAction(22);
                    } else {
                        setAction(11);
                    }
                } else if (state == 4) {
                    if (subState == 0) {
                        setAction(24);
                    } else {
                        setAction(13);
                    }
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 1093:
                vars = new int[1];
                state = 0;
                vars[0] = args[0];
                switch (vars[0]) {
                    case 7:
                        setAction(26);
                        break;

                    case 37:
                        setAction(36);
                        break;

                    default:
                        break;
                }
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 1095:
                vars = new int[8];
                vars[0] = args[0];
                groupId = args[1];
                if (vars[0] == 0) {
                    vars[1] = 30;
                } else {
                    vars[1] = 5;
                }
                vars[3] = 0;
                vars[6] = 1;
                vars[5] = args[2];
                setAction(0);
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 1096:
                state = 0;
                vars = new int[18];
                for (int j1 = 0; j1 < args.length; j1++) {
                    vars[j1] = args[j1];
                }
                flags |= 0x40000000;
                animTimer = 5;
                setAction(13);
                if (vars[0] < 0) {
                    flags |= 1;
                }
                angle = 1;
                break;

            case 2140:
                angle = 1;
                targetId = 1;
                vars = new int[47];
                args[4] &= 0xffff;
                // The pixel value is snapped down to a multiple of 16 and then shifted to 8.8. The
                // shift binds after the multiply, so 37 gives 32 << 8 = 8192.
                vars[4] = (args[0] / 16) * 16 << 8;
                vars[5] = (args[1] / 16) * 16 << 8;
                // This is computed before the swap below, so it is based on the first given end,
                // not the smaller one: args[0] = 37 gives vars[4] = 8192 and vars[43] = 24576.
                vars[43] = vars[4] + 0x4000;
                vars[44] = vars[5] + -0x4000;
                vars[6] = args[3];
                vars[7] = args[4];
                vars[8] = (args[5] >> 1) % 2;
                vars[9] = args[6];
                vars[20] = args[7];
                vars[21] = args[8];
                vars[22] = args[9];
                vars[23] = args[10];
                // The per-world offset (0, 1 or 2) applies only when vars[9] is 1.
                if (vars[9] == 1) {
                    int j = 0;
                    if (GameEngine.currentWorld == 1) {
                        j = 1;
                    }
                    if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                        j = 2;
                    }
                    vars[24] = args[11] + j;
                } else {
                    vars[24] = args[11];
                }
                vars[32] = vars[24];
                vars[25] = args[12] * 12;
                vars[28] = args[13];
                groupId = args[14];
                vars[14] = args[15];
                vars[46] = 1;
                vars[11] = args[7] << 8;
                vars[12] = -0x1000;
                speed = getSpeed();
                // After this swap vars[4] <= vars[5].
                if (vars[4] > vars[5]) {
                    int k1 = vars[4];
                    vars[4] = vars[5];
                    vars[5] = k1;
                }
                flags |= 0x2000000;
                if ((args[2] & 1) != 0) {
                    flags |= 1;
                }
                findFloor();
                setAction(0);
                state = 1;
                subState = 4;
                vars[19] = posY;
                vars[45] = 0;
                break;

            case 17420:
                groupId = args[0];
                // args[9] is the value copied into vars[8], so speed equals vars[9] as computed
                // below.
                speed = args[9] / 1000;
                vars = new int[22];
                // args[0] goes to groupId, so args[i] lands in vars[i - 1]. args may have at most
                // 23 entries.
                for (int i3 = 1; i3 < args.length; i3++) {
                    vars[i3 - 1] = args[i3];
                }
                vars[0] = (vars[0] / 22) * 16;
                vars[1] = (vars[1] / 22) * 16;
                // vars[8] packs two numbers: 12345 gives vars[9] = 12 and vars[10] = 345.
                vars[9] = vars[8] / 1000;
                vars[10] = vars[8] % 1000;
                // The remainder must be taken before vars[5] is overwritten with its quotient:
                // 7042 gives vars[11] = 42 and vars[5] = 7.
                vars[11] = vars[5] % 1000;
                vars[5] = vars[5] / 1000;
                vars[13] = 0;
                state = 1;
                setAction(7);
                angle = 1;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 17421:
                groupId = args[0];
                vars = new int[22];
                for (int i1 = 1; i1 < args.length; i1++) {
                    vars[i1 - 1] = args[i1];
                }
                vars[10] = 0;
                vars[9] = vars[8] / 1000;
                vars[10] = vars[8] % 1000;
                speed = vars[9];
                state = 1;
                angle = 1;
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = posX;
                bounds[3] = posY;
                break;

            case 17474:
                groupId = args[0];
                speed = args[9] / 1000;
                vars = new int[22];
                for (int j2 = 1; j2 < args.length; j2++) {
                    vars[j2 - 1] = args[j2];
                }
                // These overrides replace values the loop already copied, for example vars[14]
                // changes from args[15] to args[10].
                vars[20] = args[14];
                vars[0] = vars[0];
                vars[1] = vars[1];
                vars[9] = vars[8] / 1000;
                vars[10] = vars[8] % 1000;
                vars[11] = vars[5] % 1000;
                vars[5] = vars[5] / 1000;
                vars[13] = 0;
                vars[14] = args[10];
                vars[15] = args[11];
                vars[16] = args[12];
                vars[17] = args[13];
                vars[21] = args[15];
                state = 1;
                setAction(82);
                angle = 1;
                animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 18954:
                vars = new int[86];
                angle = 2;
                flags = -1040187392;
                // This returns before registration, and flags is assigned outright rather than
                // OR-ed.
                return;

            case 19211:
                angle = 1;
                targetId = 1;
                // Spawns in bonus mode and in normal mode are counted separately.
                if (GameEngine.bonusMode) {
                    GameEngine.bonusSpawnCount++;
                } else {
                    GameEngine.spawnCount++;
                }
                vars = new int[50];
                args[4] &= 0xffff;
                vars[5] = args[0] / 16 * 16 << 8;
                vars[6] = args[1] / 16 * 16 << 8;
                vars[7] = args[2];
                vars[8] = args[3];
                // This takes bit 1 of args[4]: 6 gives 1 and 5 gives 0.
                vars[11] = (args[4] >> 1) % 2;
                vars[30] = args[13];
                vars[12] = args[5];
                animation = createDrawer(getEnemySpriteId(vars[12]));
                // This packs two args as 2 * args[5] + args[6]: 7 and 1 give 15.
                vars[16] = (args[5] << 1) + args[6];
                vars[17] = 0;
                // args[7] splits at the hundreds: 1234 gives vars[21] = 12 and vars[22] = 34.
                vars[21] = args[7] / 100;
                vars[22] = args[7] % 100;
                vars[48] = 1;
                vars[35] = args[8];
                vars[36] = args[9];
                vars[40] = args[10];
                vars[42] = args[11];
                vars[37] = 0;
                groupId = args[12];
                // Every branch sets vars[26] to 1536. vars[20] is 70656 when the owner is a 17421
                // actor, 35840 for type 7, and 66560 for every other type.
                if (owner != null && owner.kind == 17421) {
                    vars[20] = 70656;
                    vars[26] = 1536;
                } else if (vars[12] == 7) {
                    vars[26] = 1536;
                    vars[20] = 35840;
                } else if (vars[12] == 8) {
                    vars[26] = 1536;
                    vars[20] = 66560;
                } else if (vars[12] == 9) {
                    vars[20] = 66560;
                    vars[26] = 1536;
                } else if (vars[12] != 10 && vars[12] != 13) {
                    if (vars[12] == 11) {
                        vars[20] = 66560;
                        vars[26] = 1536;
                    } else if (vars[12] == 12) {
                        vars[20] = 66560;
                        vars[26] = 1536;
                    } else {
                        vars[26] = 1536;
                        vars[20] = 66560;
                    }
                } else {
                    vars[20] = 66560;
                    vars[26] = 1536;
                }
                // A vars[40] of -1 means no explicit speed was given, and getSpeed supplies one.
                if (vars[40] != -1) {
                    speed = vars[40];
                } else {
                    speed = getSpeed();
                }
                // The swap keeps vars[5] <= vars[6] whatever order the two ends were given in.
                if (vars[5] > vars[6]) {
                    int swap = vars[5];
                    vars[5] = vars[6];
                    vars[6] = swap;
                }
                vars[43] = 0;
                // This replaces all flags with 0x2000000. Bit 0 is then added from args[4].
                flags = 33554432;
                if ((args[4] & 1) != 0) {
                    flags |= 1;
                }
                // findFloor runs only without sound. With sound the actor starts in state 7 and
                // setAction is not called here.
                if (!GameEngine.soundEnabled) {
                    findFloor();
                }
                if (GameEngine.soundEnabled) {
                    state = 7;
                    subState = 0;
                } else {
                    setAction(0);
                    state = 5;
                    subState = 4;
                }
                vars[15] = posY;
                vars[38] = 0;
                vars[44] = 0;
                vars[45] = 0;
                vars[46] = 0;
                prevX = posX;
                animation = createDrawer(getEnemySpriteId(vars[12]));
                break;

            default:
                break;
        }
        // Registration happens only here, so kinds 28, 165 and 18954, and kind 1026 in world 3,
        // return before this and are never added to the engine, and their bounds are never
        // computed.
        GameEngine.addActor(this);
        // Bounds still empty: let the actor compute them itself.
        if (animation != null && bounds[0] == 0 && bounds[1] == 0 && bounds[2] == 0 && bounds[3] == 0) {
            getBounds();
        }
    }
}
