public final class Actor {
    public int counter = 0;
    public boolean active;
    public int posX;
    public int posY;
    public int health;
    public int angle;
    public int kind;
    public int flags;
    public int groupId;
    public int state;
    public int subState;
    public int delay;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int[] bounds;
    public int[] vars;
    public Actor owner;
    public Actor child;
    public Actor linked;
    public static int[] speedTable = {10, 10, 10, 10, 15, 15, 15, 15, 15};
    public static int[] dataTable;
    public static Actor player;
    public static Actor bomber;
    public static int deathCount;
    public static boolean dirty;
    public static int activeRider;
    public static boolean debugMode;

    // Walks through the four phases; subState 2 uses actions 0-3, otherwise actions 4-7.
    private void updateLoop() {
        if (subState == 2) {
            if (state == 0) {
                setAction(0);
                moveForward();
                if (action == 0 && isAtLastFrame() && this == GameEngine.badgeGotSprite && vars[0] == 2) {
                    GameEngine.badgeGotSprite = null;
                    GameEngine.badgeFinished = true;
                    return;
                }
            } else if (state == 1) {
                setAction(1);
                if (action == 1 && isAtLastFrame()) {
                    state = 2;
                    moveBack();
                    return;
                }
            } else if (state == 2) {
                setAction(2);
                moveBack();
                if (action == 2 && isAtLastFrame() && this == GameEngine.badgeGotSprite && vars[0] == 2) {
                    GameEngine.badgeGotSprite = null;
                    GameEngine.badgeFinished = true;
                    return;
                }
            } else if (state == 3) {
                setAction(3);
                if (action == 3 && isAtLastFrame()) {
                    state = 0;
                    moveForward();
                    return;
                }
            }
        } else if (state == 0) {
            setAction(4);
            moveForward();
            if (action == 4 && isAtLastFrame() && this == GameEngine.badgeGotSprite && vars[0] == 2) {
                GameEngine.badgeGotSprite = null;
                GameEngine.badgeFinished = true;
                return;
            }
        } else if (state == 1) {
            setAction(5);
            if (action == 5 && isAtLastFrame()) {
                state = 2;
                moveBack();
                return;
            }
        } else if (state == 2) {
            setAction(6);
            moveBack();
            if (action == 6 && isAtLastFrame() && this == GameEngine.badgeGotSprite && vars[0] == 2) {
                GameEngine.badgeGotSprite = null;
                GameEngine.badgeFinished = true;
                return;
            }
        } else if (state == 3) {
            setAction(7);
            if (action == 7 && isAtLastFrame()) {
                state = 0;
                moveForward();
            }
        }
    }

    private void updateKind1095() {
        if (vars[0] == 1) {
            // In mode 1 a shot also needs trackedActors[0] to be present and not in state 3.
            // vars[1] is the cooldown, and vars[6] marks a shot still in flight.
            if (vars[1] <= 0 && vars[6] == 0 && GameEngine.trackedActors[0] != null && GameEngine.trackedActors[0].state != 3) {
                // The effect is spawned only on the first tick of the firing action, not on every
                // tick it repeats.
                if (action != 1) {
                    int[] effectData = {77, 0, 1};
                    Actor effect = new Actor(8, 1, posX >> 8, posY >> 8, effectData);
                    effect.flags = flags;
                }
                setAction(1);
                // The projectile counter wraps back to 0 once it reaches 16.
                if (GameEngine.projectileCount >= 16) {
                    GameEngine.projectileCount = 0;
                }
                int[] data;
                // The player's height picks the vertical launch speed: -3072 above the 367 line,
                // -4608 below it. Each shot made while vars[5] is positive uses type 2 and uses up
                // one of those shots.
                if (player.posY >> 8 < 367) {
                    int type = 0;
                    if (vars[5] > 0) {
                        type = 2;
                        vars[5]--;
                    }
                    data = new int[]{512, -3072, 0, 512, type};
                } else {
                    int type = 0;
                    if (vars[5] > 0) {
                        type = 2;
                        vars[5]--;
                    }
                    data = new int[]{512, -4608, 0, 512, type};
                }
                int xSpawn = (posX >> 8) + 14;
                int ySpawn = (posY >> 8) - 4;
                Actor projectile = new Actor(1096, 16, xSpawn, ySpawn, data);
                projectile.owner = this;
                vars[6] = 1;
                // The cooldown is 5 ticks in mode 1 and 30 ticks in the other mode.
                vars[1] = 5;
            }
            if (vars[1] > 0) {
                vars[1]--;
                if (action == 1 && isAtLastFrame()) {
                    setAction(0);
                    return;
                }
            }
        } else {
            if (vars[1] <= 0 && vars[6] == 0) {
                if (action != 1) {
                    int[] effectData = {77, 0, 1};
                    Actor effect = new Actor(8, 1, posX >> 8, posY >> 8, effectData);
                    effect.flags = flags;
                }
                setAction(1);
                if (GameEngine.projectileCount >= 16) {
                    GameEngine.projectileCount = 0;
                }
                int[] data;
                if (vars[5] > 0) {
                    data = new int[]{1024, -4608, 0, 512, 2};
                    vars[5]--;
                } else {
                    data = new int[]{1024, -4608, 0, 512, 1};
                }
                int xSpawn = (posX >> 8) + 14;
                int ySpawn = (posY >> 8) - 4;
                Actor projectile = new Actor(1096, 16, xSpawn, ySpawn, data);
                projectile.owner = this;
                vars[1] = 30;
                vars[6] = 1;
            }
            if (vars[1] > 0) {
                vars[1]--;
                if (action == 1 && isAtLastFrame()) {
                    setAction(0);
                }
            }
        }
    }

    private void updateKind1096() {
        // Still flying: move, sample the surrounding tiles and check for hits.
        if (vars[8] == 0 && (vars[1] >> 6) * (vars[1] >> 6) + (vars[0] >> 6) * (vars[0] >> 6) > 32) {
            posX += vars[0];
            posY += vars[1];
            if (vars[1] >= 0) {
                if (state != 1) {
                    setAction(16);
                }
                // Positions carry 8 fractional bits, and a tile is 16 whole units, so >> 12 gives
                // the tile index. For example, posX = 40960 (160 units) is tile 10.
                int tileX = posX >> 12;
                int tileY = posY >> 12;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int tile;
                        if ((tile = scaledDistance(tileX + dx, tileY + dy)) == -1) {
                            tile = 8;
                        }
                        // A type-4 cell counts as 8 when both neighbours of the centre tile on its
                        // row are 8. The check uses the centre row whatever dx and dy are.
                        if (tile == 4 && scaledDistance(tileX + 1, tileY) == 8 && scaledDistance(tileX - 1, tileY) == 8) {
                            tile = 8;
                        }
                        // The 3x3 neighbourhood is stored row by row in vars[9..17]. The cell at
                        // dx = -1, dy = -1 goes to vars[9], and the centre goes to vars[13], which
                        // the next check reads.
                        vars[9 + (1 + dy) * 3 + (1 + dx)] = tile;
                    }
                }
            }
            if (isTypeGroupG(vars[13])) {
                vars[0] = 0;
                vars[1] = 0;
                vars[3] = 0;
            } else {
                for (int i = 0; i < GameEngine.activeCount; i++) {
                    Actor other = GameEngine.activeObjects[i];
                    int[] ownBounds = getBounds();
                    int[] otherBounds = other.getBounds();
                    // The target box spans posX to posX + 32 units across and posY - 64 to posY +
                    // 32 units down, whatever getBounds returned.
                    otherBounds[0] = other.posX;
                    otherBounds[1] = other.posY - 16384;
                    otherBounds[2] = other.posX + 8192;
                    otherBounds[3] = other.posY + 8192;
                    if (other.kind == 80 && intersects(ownBounds, otherBounds) && other.vars[0] >= 0) {
                        GameEngine.shakeScreen(16, 16);
                        other.setAction(3);
                        other.vars[1] = 30;
                        scanArea(36);
                        if (owner != null) {
                            // Clearing the owner's vars[6] lets updateSpawner fire again, because
                            // it only shoots while vars[6] is 0.
                            owner.vars[6] = 0;
                        }
                    }
                }
            }
            // vars[3] is added to the vertical speed every tick, and the result is clamped to plus
            // or minus 4096 (16 units per tick).
            vars[1] += vars[3];
            if (vars[1] > 4096) {
                vars[1] = 4096;
            }
            if (vars[1] < -4096) {
                vars[1] = -4096;
            }
            vars[6]++;
            return;
        }
        // In mode 0 the timer starts only once the player has grabbed, or once it has already
        // reached 36. Mode 1 advances by 2 per tick. Mode 2 does not advance here.
        if (vars[4] == 0) {
            if (player.vars[27] == 1 || vars[7] >= 36) {
                vars[7]++;
            }
        } else if (vars[4] == 1) {
            vars[7] += 2;
        }
        if (vars[7] < 74) {
            if (vars[4] != 0 && vars[4] != 2) {
                if (vars[7] < 50 && state != 1) {
                    setAction(15);
                } else {
                    setAction(17);
                }
            } else if (vars[7] < 36 && state != 1) {
                for (int i = 0; i < GameEngine.effectCount; i++) {
                    Actor effect;
                    if ((effect = GameEngine.effectCache[i]) != null && effect.groupId == 106) {
                        effect.posX = posX;
                        effect.posY = posY - 7680;
                    }
                }
                GameEngine.setGroupState(106, 1);
            } else {
                GameEngine.setGroupState(106, 0);
                setAction(17);
            }
            int[] reach = getBounds();
            reach[0] -= 4096;
            reach[2] += 4096;
            if (intersects(reach, player.getBounds()) && player.state != 9) {
                if (player.vars[27] == 0) {
                    // A grab snaps the timer forward to 36, so mode 0 and mode 1 jump past the
                    // idle part.
                    if (vars[7] <= 36 && vars[4] != 2) {
                        vars[7] = 36;
                    }
                    player.vars[27] = 1;
                }
                if (player.action == 89 && player.actionFrame == 2 && state == 1) {
                    GameEngine.setGroupState(106, 0);
                    // The mode is saved first because the reset loop below zeroes vars[4].
                    int mode = vars[4];
                    if (player.posX <= posX && player.isAhead(this)) {
                        setAction(17);
                        int timer = vars[7];
                        // Zeroing vars[0..17] clears vars[8] and the tile grid, and the timer is
                        // kept. The new speed gives (48 * 48) + (32 * 32) = 3328 > 32, so the next
                        // call takes the flight branch again.
                        for (int i = 0; i < 18; i++) {
                            vars[i] = 0;
                        }
                        vars[7] = timer;
                        vars[0] = 2048;
                        vars[1] = -3072;
                        vars[3] = 512;
                    } else if (player.posX > posX && player.isAhead(this)) {
                        setAction(17);
                        int timer = vars[7];
                        for (int i = 0; i < 18; i++) {
                            vars[i] = 0;
                        }
                        vars[7] = timer;
                        vars[0] = -2048;
                        vars[1] = -3072;
                        vars[3] = 512;
                    }
                    if (mode == 0) {
                        vars[4] = 0;
                    } else if (mode == 1) {
                        vars[4] = 1;
                    } else if (mode == 2) {
                        // Mode 2 turns into mode 0 or mode 1 depending on the owner's vars[0]. The
                        // owner must be non-null here.
                        if (owner.vars[0] == 1) {
                            vars[4] = 0;
                        } else {
                            vars[4] = 1;
                        }
                    }
                }
            } else {
                player.vars[27] = 0;
            }
            return;
        }
        // Both steps test for exact timer values, so expiry happens on the tick the timer equals
        // 74 and removal on the tick it equals 76.
        if (vars[7] == 74 && vars[8] == 0) {
            if (player.vars[27] == 1) {
                player.vars[27] = 0;
            }
            onExpire();
            if (owner != null) {
                owner.vars[6] = 0;
                return;
            }
        } else if (vars[7] == 76) {
            GameEngine.removeActor(this);
            if (GameEngine.badgeGotSprite == this) {
                GameEngine.badgeGotSprite = null;
            }
        }
    }

    private void onExpire() {
        setAction(5);
    }

    private void activate() {
        // Setting state to 2 keeps the removal from running again on later calls.
        if (state == 0 && isAtLastFrame()) {
            GameEngine.removeActor(this);
            state = 2;
        }
    }

    private void updateCollisions() {
        // The hit box is read from vars[0..3] each tick. vars[1] is its top, and it is passed on
        // to whatever touches it.
        bounds[0] = vars[0];
        bounds[1] = vars[1];
        bounds[2] = vars[2];
        bounds[3] = vars[3];

        if (intersects(player.getBounds(), bounds)) {
            player.vars[76] = vars[1];
            player.vars[75] = 1;
            int[] data = {6, 1, 0};
            // Only one splash exists per contact. A new one can appear only after the old one
            // finishes its animation and is cleared below.
            if (child == null) {
                child = new Actor(105, 42, 0, 0, data);
                if ((player.flags & 1) != 0) {
                    // + binds tighter than >>, so this is the midpoint. Bounds of 100 and 300 give
                    // 200.
                    child.posX = player.getBounds()[0] + player.getBounds()[2] >> 1;
                } else {
                    child.posX = player.posX;
                }
                child.posY = bounds[1];
                child.spawnAttack(20);
            }
        }

        for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
            if (GameEngine.dialogWidgets[i] == null) {
                continue;
            }
            // vars[44] records that the widget has entered, so the contact is handled once.
            // vars[46] allows only one splash per widget, and nothing here resets it.
            if (GameEngine.dialogWidgets[i].vars[44] == 0
                    && intersects(GameEngine.dialogWidgets[i].getBounds(), bounds)) {
                GameEngine.dialogWidgets[i].vars[45] = vars[1];
                GameEngine.dialogWidgets[i].vars[44] = 1;

                if (GameEngine.dialogWidgets[i].vars[46] == 0 && GameEngine.dialogWidgets[i].child == null) {
                    int[] data = {6, 1, 0};
                    GameEngine.dialogWidgets[i].child = new Actor(105, 42, 0, 0, data);
                    if ((GameEngine.dialogWidgets[i].flags & 1) != 0) {
                        GameEngine.dialogWidgets[i].child.posX = GameEngine.dialogWidgets[i].getBounds()[0] + GameEngine.dialogWidgets[i].getBounds()[2] >> 1;
                    } else {
                        GameEngine.dialogWidgets[i].child.posX = GameEngine.dialogWidgets[i].posX;
                    }
                    GameEngine.dialogWidgets[i].child.posY = bounds[1];
                    GameEngine.dialogWidgets[i].child.spawnAttack(20);
                    GameEngine.dialogWidgets[i].child.state = 0;
                    GameEngine.dialogWidgets[i].vars[46] = 1;
                }
            }

            if (GameEngine.dialogWidgets[i].child != null && GameEngine.dialogWidgets[i].child.isAtLastFrame()) {
                GameEngine.removeActor(GameEngine.dialogWidgets[i].child);
                GameEngine.dialogWidgets[i].child = null;
            }
        }

        if (child != null && child.isAtLastFrame()) {
            GameEngine.removeActor(child);
            child = null;
        }
    }

    private void takeDamage(int timeout) {
        // The bonus timer is started on the first damage, and only if it is 0.
        if (GameEngine.bonusTimer == 0) {
            GameEngine.bonusTimer = 1;
        }

        // vars[14] is health, and vars[6] is a stage from 0 to 4 with bands above 69, up to 69, up
        // to 46, up to 23, and 0 or below. The stage advances only when it matches the band just
        // reached. Going from 77 to 27 in one hit leaves stage 1 unchanged, and each advance takes
        // one from vars[0].
        vars[14] -= timeout;

        if (vars[14] <= 0)  {
            if (vars[6] == 4) {
                for (int i = 0; i < GameEngine.pickupWidgetCount; i++)  {
                    Actor widget = GameEngine.pickupWidgetCache[i];
                    if (widget == null) {
                        continue;
                    }
                    // At the last stage, pickup widgets with vars[0] == 1 are set to vars[6] = 1.
                    // updateBehavior's trigger sets them back to 0.
                    if (widget.vars[0] == 1 && widget.vars[6] == 0) {
                        widget.vars[6] = 1;
                    }
                }

                vars[6]++;
                vars[0]--;
                state = 3;
                setAction(0);
                vars[3] = 0;
            }
        } else if (vars[14] <= 23)  {
            if (vars[6] == 3)  {
                vars[6]++;
                vars[0]--;
            }
        } else if (vars[14] <= 46) {
            if (vars[6] == 2) {
                vars[6]++;
                vars[0]--;
            }
        } else if (vars[14] <= 69) {
            if (vars[6] == 1) {
                vars[6]++;
                vars[0]--;
            }
        } else if (vars[6] == 0) {
            vars[6]++;
            vars[0]--;
        }
    }

    private void updateKind80() {
        // The player's vars[25] latches this trigger, so it runs once. It also disables input.
        if (player.posX >> 8 >= 2574
                && GameEngine.phase == 1
                && GameEngine.destructionPhase == 0
                && player.vars[25] == 0) {
            player.vars[25] = 1;
            GameEngine.setInputEnabled(false);
            GameEngine.destructionPhase = 1;

            // The attack side is picked by player height, with a 30-tick countdown and 2 shots.
            // The same choice is repeated after each volley below.
            if (player.posY >> 8 < 367) {
                state = 0;
                vars[5] = 0;
                vars[1] = 30;
                vars[3] = 2;
            } else {
                state = 1;
                vars[5] = 0;
                vars[1] = 30;
                vars[3] = 2;
            }

            for (int i = 0; i < GameEngine.pickupWidgetCount; i++) {
                Actor widget = GameEngine.pickupWidgetCache[i];
                if (widget == null) {
                    continue;
                }
                if (widget.vars[0] == 1 && widget.vars[6] == 1)  {
                    widget.vars[6] = 0;
                }
            }
        }

        if (action == 3 && isAtLastFrame()) {
            // Each finished action 3 costs 23 health while vars[0] is positive. When vars[0] is 0
            // it becomes -1, which moves to state 3.
            if (vars[0] > 0) {
                setAction(0);
                takeDamage(23);
                GameEngine.doorCount++;
            } else if (vars[0] == 0) {
                vars[0]--;
                state = 3;
                setAction(4);
            }
        }

        if (state == 3) {
            if (action == 4 && isAtLastFrame()) {
                setAction(0);
                vars[3] = 0;

                for (int i = 0; i < GameEngine.activeCount; i++) {
                    Actor widget = GameEngine.activeObjects[i];
                    if (widget == null) {
                        continue;
                    }
                    if (widget.kind == 1096) {
                        GameEngine.removeActor(widget);
                    } else if (widget.kind == 1095 && widget.vars[0] == 1) {
                        widget.vars[6] = 1;
                        widget.flags |= 0x20000000;
                    }
                }
            }

            // This moves 6 units per tick (1536 = 6 << 8). vars[3] counts these ticks, so the baby
            // actor is triggered on tick 48.
            if (action == 0) {
                posX += 1536;
                vars[3]++;
                if (vars[3] == 48 && GameEngine.entityPool55[0] != null) {
                    GameEngine.entityPool55[0].vars[2] = 1;
                    GameEngine.entityPool55[0].vars[3] = 0;
                }
            }
        }

        // vars[0] of 4, 3 and 2 each map to one animId. The animId guard spawns the effect once
        // per change, not every tick.
        if (vars[0] - 1 == 3) {
            if (animation.animId != 5) {
                Actor a = new Actor(8, 1, posX >> 8, (posY >> 8) - 54, new int [] {15, 1, 1});
                a.owner = this;
                animation.animId = 5;
            }
        } else if (vars[0] - 1 == 2) {
            if (animation.animId != 1) {
                Actor a = new Actor(8, 1, (posX >> 8) - 30, (posY >> 8) + 28, new int [] {15, 1, 1});
                a.owner = this;
                animation.animId = 1;
            }
        } else if (vars[0] - 1 == 1) {
            if (animation.animId != 0) {
                Actor a = new Actor(8, 1, (posX >> 8) - 4, (posY >> 8) + 15, new int [] {15, 1, 1});
                a.owner = this;
                animation.animId = 0;
            }
        }

        if ((action == 1 || action == 2) && isAtLastFrame()) {
            setAction(0);
        }

        if (state == 0 && vars[3] > 0 && vars[4] == 1) {
            if (vars[5] == 0 || vars[5] == 1) {
                // The shot is wound up when 8 ticks remain and fired at 0. When the last shot is
                // gone, the side and countdown are chosen again.
                if (vars[1] == 8) {
                    setAction(7);
                    spawnAttack(12);
                }

                if (vars[1] == 0) {
                    vars[3]--;
                    setAction(1);
                    Actor a = new Actor(7, 3, (posX >> 8) - 2, (posY >> 8) - 50, new int[] {-3072, 0, 0, 0, 9, 0, 0});
                    a.owner = this;
                    a.update3();
                    GameEngine.playSoundAsync(11);
                } else if (vars[1] > 0) {
                    vars[1]--;
                }

                if (vars[3] == 0) {
                    if (player.posY >> 8 < 367) {
                        state = 0;
                        vars[5] = 0;
                        vars[1] = 30;
                        vars[3] = 2;
                    } else {
                        state = 1;
                        vars[5] = 0;
                        vars[1] = 30;
                        vars[3] = 2;
                    }
                }
            }
        } else if (state == 1 && vars[3] > 0 && vars[4] == 1 && (vars[5] == 0 || vars[5] == 1)) {
            if (vars[1] == 8) {
                setAction(9);
                spawnAttack(13);
            }

            if (vars[1] == 0) {
                vars[3]--;
                setAction(2);
                Actor a = new Actor(7, 3, (posX >> 8) - 12, (posY >> 8) + 13, new int[] {-3072, 0, 0, 0, 9, 0, 0});
                a.owner = this;
                a.update3();
                GameEngine.playSoundAsync(11);
            } else if (vars[1] > 0) {
                vars[1]--;
            }

            if (vars[3] == 0)  {
                if (player.posY >> 8 < 367) {
                    state = 0;
                    vars[5] = 0;
                    vars[1] = 30;
                    vars[3] = 2;
                } else {
                    state = 1;
                    vars[5] = 0;
                    vars[1] = 30;
                    vars[3] = 2;
                }
            }
        }
    }

    private void updateStatus() {
        if (state == 0) {
            if (owner != null) {
                // The actor detaches from its owner before removal, so the owner no longer points
                // back at it.
                if (owner.kind == 93 && vars[2] != 0) {
                    owner.state = 3;
                }
                owner.owner = null;
            }
            GameEngine.removeActor(this);
        } else {
            // The countdown runs only while vars[2] is non-zero. When it reaches 0 the actor
            // switches to state 0 and is removed on the next call.
            if (vars[3] == 0 && vars[2] != 0) {
                state = 0;
            } else if (vars[3] > 0 && vars[2] != 0) {
                vars[3]--;
            }

            if (state == 5) {
                posX = player.posX - (20 << 8);
                posY = player.posY - (50 << 8);
            }
        }
    }

    public final void fire(int index) {
        spawnProjectile(index, false);
    }

    private void spawnProjectile(int index, boolean flag) {
        int[] data = new int[] {};

        if (GameEngine.extraWidgetCountG >= 8) {
            GameEngine.extraWidgetCountG = 0;
        }

        // Only one kind 96 widget can exist at a time, so older ones are removed first.
        for (int i = 0; i < GameEngine.activeCount; i++) {
            if (GameEngine.activeObjects[i].kind == 96) {
                GameEngine.removeActor(GameEngine.activeObjects[i]);
            }
        }

        Actor widget = new Actor(96, 5, 0, 0, data);
        widget.setAction(0);
        widget.state = 5;
        widget.posX = player.posX - (20 << 8);
        widget.posY = player.posY - (50 << 8);

        if (flag) {
            widget.vars[1] = 0;
        } else {
            widget.vars[1] = 1;
        }

        // A negative index picks a random one.
        if (index < 0) {
            index = GameEngine.nextRandom() % 4;
            widget.vars[1] = 0;
        }

        widget.vars[0] = index;
        widget.vars[2] = 32;
        widget.vars[3] = 32;

        // debugMode is used up by one spawn.
        if (debugMode) {
            widget.vars[4] = 1;
            debugMode = false;
        } else {
            widget.vars[4] = 0;
        }

        widget.setAction(widget.vars[4]);
        setAnimation(widget, 341);
    }

    private void spawnFollower() {
        if (owner != null) {
            owner.state = 4;
            owner.posX = player.posX;
            owner.posY = player.posY - (50 << 8);
        } else {
            // If a follower already exists it is only repositioned. Otherwise a new one is linked
            // both ways and copies vars[7..10].
            for (int i = 0; i < GameEngine.activeCount; i++) {
                if (GameEngine.activeObjects[i].kind == 96) {
                    GameEngine.removeActor(GameEngine.activeObjects[i]);
                }
            }

            int[] data = new int[] {};

            if (GameEngine.extraWidgetCountG >= 8)  {
                GameEngine.extraWidgetCountG = 0;
            }

            Actor widget = new Actor(96, 5, posX, posY, data);
            owner = widget;
            widget.owner = this;
            widget.setAction(0);
            widget.state = 4;
            widget.posX = player.posX - (20 << 8);
            widget.posY = player.posY - (50 << 8);
            widget.vars[0] = vars[8];
            widget.vars[2] = vars[7];
            widget.vars[3] = vars[7];
            widget.vars[1] = vars[9];
            widget.vars[4] = vars[10];
            widget.setAction(widget.vars[4]);
            setAnimation(widget, 337);
        }
    }

    /**
     * The local action shadows the field, so only vars change here. vars[1] == 0 adds bindex and
     * sets vars[1] to 2. A value of 2 adds a per-baseIndex amount, and any other value adds 1;
     * both set vars[1] to 3. A baseIndex outside 0-8 adds nothing.
     */
    public static void setAnimation(Actor actor, int bindex) {
        int value = 0;
        int action = 3;

        if (actor.vars[1] == 0) {
            value = bindex;
            action = 2;
        } else if (actor.vars[1] == 2) {
            switch (GameEngine.baseIndex) {
                case 0:
                    value = 14;
                    break;
                case 1:
                    value = 6;
                    break;
                case 2:
                    value = 3;
                    break;
                case 3:
                    value = 5;
                    break;
                case 4:
                    value = 6;
                    break;
                case 5:
                    value = 4;
                    break;
                case 6:
                    value = 6;
                    break;
                case 7:
                    value = 2;
                    break;
                case 8:
                    value = 3;
                    break;
                default:
                    break;
            }
        } else {
            switch (GameEngine.baseIndex) {
                case 0:
                    value = 1;
                    break;
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 1;
                    break;
                case 3:
                    value = 1;
                    break;
                case 4:
                    value = 1;
                    break;
                case 5:
                    value = 1;
                    break;
                case 6:
                    value = 1;
                    break;
                case 7:
                    value = 1;
                    break;
                case 8:
                    value = 1;
                    break;
                default:
                    break;
            }
        }

        actor.vars[0] += value;
        actor.vars[1] = action;
    }

    private void updateKind64() {
        if (state == 1) {
            // Actions 29 and 30 wait until an owner of kind 113 leaves action 10, so owner must be
            // non-null for them. Any other action ends at its last frame.
            if ((action == 30 || action == 29) && isAtLastFrame()) {
                if (owner.kind == 113 && owner.action != 10) {
                    state = 0;
                    GameEngine.removeActor(this);
                }
            } else if (isAtLastFrame()) {
                state = 0;
                GameEngine.removeActor(this);
            }
        }
    }

    private void updateKind121() {
        // State 4 moves to 5 at the last frame, and state 5 is removed on the next call. The delay
        // branch is reached only in state 4.
        if (state == 4 && isAtLastFrame()) {
            state = 5;
        } else if (state == 5) {
            GameEngine.removeActor(this);
        } else if (child != null && state != 4) {
            delay++;
            posX = child.posX;
            posY = child.posY;
        } else if (child == null && state != 4) {
            GameEngine.removeActor(this);
        } else if (delay > 12) {
            GameEngine.removeActor(this);
        }

        // This check runs even when an earlier branch has already removed the actor in this call.
        if (!hasCollision(4)) {
            GameEngine.removeActor(this);
        }
    }
}
