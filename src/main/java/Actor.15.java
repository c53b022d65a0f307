// Actor — one entity in the game.

public final class Actor {

    // General fields
    public int counter = 0;
    public boolean active;
    public int posX, posY;    // world position (fixed point, 8 fraction bits)
    public int prevY;
    public int health;
    public int angle;
    public int targetId = -1; // -1 = none
    public int kind;           // actor kind
    public int flags;          // flag bits; bit 0 is the facing direction
    public int state;
    public int subState;
    public int delay;
    public boolean dying = false;
    public Sprite animation;
    public int action;         // current animation action
    public int actionFrame;    // current frame within that action
    public int[] bounds;       // collision box: left, top, right, bottom
    public int[] vars;         // general-purpose state slots

    //  Cross-references ==

    public Actor owner;        // actor that spawned this one (or null)
    public Actor target;
    public Actor child;        // actor this one is riding (or null)

    //  Static globals ==

    public static int[] dataTable;

    public static Actor camera;
    public static Actor player;
    public static boolean paused;

    public static int spawnCount;

    // ------------------------------------------------------------------
    //  updateSpawn — pushes the player and nearby actors, or bursts into
    //                debris and breaks the marked widgets it touches.
    // ------------------------------------------------------------------
    private void updateSpawn() {
        // State 0 pushes the player and every active actor for which hasCollision(4) holds, except
        // kinds 78, 165, 54 and 83.
        if (state == 0) {
            clampBeside(player, 6144);
            for (int i = 0; i < GameEngine.activeCount; i++) {
                Actor t;
                if ((t = GameEngine.activeObjects[i]).hasCollision(4) && t.kind != 78 && t.kind != 165 && t.kind != 54 && t.kind != 83) {
                    clampBeside(t, 6144);
                }
            }
            switch (vars[0]) {
                case 7: {
                    setAction(26);
                    break;
                }
                case 37: {
                    setAction(36);
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (action != 27 && action != 37) {
            int[] args = {14, 0, 1};
            // Coordinates are passed in whole units: (posX + 11264) >> 8 places the first piece 44
            // units right of this actor. updateThrownObject uses the same eight offsets.
            new Actor(8, 1, posX + 11264 >> 8, posY >> 8, args);
            new Actor(8, 1, posX - 11264 >> 8, posY >> 8, args);
            new Actor(8, 1, posX + 3840 >> 8, posY - 6400 >> 8, args);
            new Actor(8, 1, posX - 3840 >> 8, posY - 8960 >> 8, args);
            new Actor(8, 1, posX + 16640 >> 8, posY >> 8, args);
            new Actor(8, 1, posX + 19200 >> 8, posY - 11520 >> 8, args);
            new Actor(8, 1, posX + 3840 >> 8, posY + 14080 >> 8, args);
            new Actor(8, 1, posX + 19200 >> 8, posY + 14080 >> 8, args);

            switch (vars[0]) {
                case 7: {
                    setAction(27);
                    break;
                }
                case 37: {
                    setAction(37);
                    break;
                }
                default: {
                    break;
                }
            }

            // These writes go into this actor's own bounds array, so the widened box stays for
            // later updates. Each edge shifts 40 units (10240 >> 8).
            int[] bounds;
            (bounds = this.bounds)[0] = this.bounds[0] - 10240;
            bounds[1] = this.bounds[1] + 10240;
            bounds[2] = this.bounds[2] + 10240;
            for (int j = 0; j < GameEngine.dialogWidgetCount; j++) {
                Actor exit;
                // The state != 2 check keeps a kind-19211 widget from being broken, and animTimer
                // from being counted, twice.
                if ((exit = GameEngine.dialogWidgets[j]).kind == 19211 && intersects(this.bounds, exit.getBounds()) && exit.state != 2) {
                    exit.changeState(58, 2, true);
                    GameEngine.animTimer++;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  updateThrownObject — carried by the player, thrown, and broken
    //                       apart when it hits something.
    // ------------------------------------------------------------------
    private void updateThrownObject() {
        if (state == 0) {
            interactWith(player);
            // Release happens on frame 3 of the player's action 83. Action 5 first plays action 6,
            // and flight starts when that ends; any other action goes straight to flight.
            if (player.action == 83 && player.actionFrame == 3) {
                if (action == 5) {
                    setAction(6);
                } else {
                    state = 2;
                }
                if (kind == 90) {
                    GameEngine.badgeSprite = this;
                }
                // A horizontal speed of 2304 is 9 units per update, positive when the player's
                // facing bit is clear.
                if ((player.flags & 1) == 0) {
                    vars[0] = 2304;
                } else {
                    vars[0] = -2304;
                }
            }
            if (action == 6 && isAtLastFrame()) {
                state = 2;
            }
        } else if (state == 2) {
            setAction(3);
            if (player.vars[48] == 1) {
                player.vars[48] = 0;
            }
            for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
                if (GameEngine.dialogWidgets[i].hasCollision(4) && GameEngine.dialogWidgets[i].state != 2 && GameEngine.dialogWidgets[i].state != 3) {
                    interactWith(GameEngine.dialogWidgets[i]);
                }
            }
            for (int i = 0; i < GameEngine.fanCount; i++) {
                Actor t;
                if ((t = GameEngine.crystalPool[i]).state == 0) {
                    int[] bounds;
                    (bounds = this.bounds)[2] = (bounds[2] - 0);
                    if (intersects(this.bounds, t.getBounds())) {
                        t.target = null;
                        t.interact(9, flags ^ 1, 13);
                        state = 3;
                        GameEngine.shakeScreen(16, 16);
                    }
                } else if (intersects(this.bounds, t.getBounds())) {
                    state = 3;
                    GameEngine.shakeScreen(16, 16);
                }
            }
            for (int i = 0; i < GameEngine.languageWidgetCount; i++) {
                Actor t = GameEngine.doorPool[i];
                final int[] bounds;
                (bounds = this.bounds)[2] = (bounds[2] - 0);
                if (t != this && intersects(bounds, t.getBounds())) {
                    t.state = 3;
                    t.setAction(3);
                    state = 3;
                    GameEngine.shakeScreen(16, 16);
                }
            }
            // vars[5] keeps the x from before this step.
            vars[5] = posX;
            // While paused is set and delay is not positive, both the speed and its change run at
            // a third, using integer division: 2304 / 3 is 768.
            if (paused && delay <= 0) {
                posX += vars[0] / 3;
                vars[0] += vars[3] / 3;
            } else {
                posX += vars[0];
                vars[0] += vars[3];
            }
        } else if (state == 3) {
            if (vars[4] == 1) {
                interactWith(player);
            }
            // subState 2 marks the burst as done, so the debris and the box are spawned once; the
            // gibs wait for the last frame of action 4.
            if (action == 3 && subState != 2) {
                setAction(4);
                spawnAttack(4);
                int[] args = {14, 0, 1};
                new Actor(8, 1, posX + 11264 >> 8, posY >> 8, args);
                new Actor(8, 1, posX - 11264 >> 8, posY >> 8, args);
                new Actor(8, 1, posX + 3840 >> 8, posY - 6400 >> 8, args);
                new Actor(8, 1, posX - 3840 >> 8, posY - 8960 >> 8, args);
                new Actor(8, 1, posX + 16640 >> 8, posY >> 8, args);
                new Actor(8, 1, posX + 19200 >> 8, posY - 11520 >> 8, args);
                new Actor(8, 1, posX + 3840 >> 8, posY + 14080 >> 8, args);
                new Actor(8, 1, posX + 19200 >> 8, posY + 14080 >> 8, args);

                Actor box;
                (box = new Actor(123, 41, posX >> 8, posY >> 8, null)).findFloor();
                // The box has been set on the floor; it is then raised 15 units and moved 30 units
                // left when bit 0 is clear, right otherwise.
                box.posY -= 3840;
                if ((flags & 1) == 0) {
                    box.posX -= 7680;
                } else {
                    box.posX += 7680;
                }
                box.targetId = 0;
                box.jumpTo(5, 6, -10);
                subState = 2;
            }
            if (action == 4 && isAtLastFrame() && subState == 2) {
                int[] args = {15, 0, 1};
                Actor gib;
                (gib = new Actor(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, args)).owner = this;
                gib.angle = 1;
                Actor gib1;
                (gib1 = new Actor(8, 1, posX >> 8, posY - 2048 >> 8, args)).owner = this;
                int n;
                if ((flags & 1) == 0) {
                    n = posX - 13056 >> 8;
                } else {
                    // posX - -6528 - 2560 equals posX + 3968, about 15.5 units to the right.
                    n = posX - -6528 - 2560 >> 8;
                }
                Actor gib2;
                (gib2 = new Actor(8, 1, n, posY - 10240 >> 8, args)).owner = this;
                gib2.angle = 1;
                subState = 2;
                // When this actor was the badge sprite, the reference is dropped and
                // cameraSnapping is set; updatePatrol and updateHatch do the same.
                if (this == GameEngine.badgeSprite) {
                    GameEngine.badgeSprite = null;
                    GameEngine.cameraSnapping = true;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  takeHit — lowers vars[8] by a hit; spawns debris at some values and
    //            breaks apart (state 3) when it runs out.
    // ------------------------------------------------------------------
    private void takeHit(final int relDamage, final int relType) {
        // Type 6 subtracts the given damage, type 5 always subtracts 2, and any other type
        // subtracts 1; relDamage is ignored unless the type is 6.
        if (relType == 6) {
            vars[8] -= relDamage;
        } else if (relType != 5) {
            vars[8]--;
        } else {
            vars[8] -= 2;
        }
        if (vars[8] > 0) {
            // dying and vars[9] are reset only on the first hit that leaves vars[8] above zero.
            if (!dying) {
                dying = true;
                vars[9] = 0;
            }
            // The debris checks use equality, so a type-6 hit that jumps past 8 or 4 (say 10 down
            // to 7) spawns nothing for that mark.
            if (vars[8] == 8) {
                int[] array = {15, 1, 1};
                Actor blob;
                (blob = new Actor(8, 1, posX - 8448 >> 8, posY - 3072 >> 8, array)).owner = this;
                blob.angle = 1;
            }
            if (vars[8] == 4) {
                int[] array = {15, 1, 1};
                Actor blob;
                (blob = new Actor(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, array)).owner = this;
                blob.angle = 1;
            }
        } else if (vars[8] <= 0 && state != 3) {
            state = 3;
            vars[6] = 0;
            int[] array = {15, 1, 1};
            new Actor(8, 1, posX >> 8, posY - 2048 >> 8, array);
            Actor blob2;
            (blob2 = new Actor(8, 1, posX - 13056 >> 8, posY - 10240 >> 8, array)).angle = 1;
        }
    }

    // ------------------------------------------------------------------
    //  updateCombat — melee and projectile attack AI.
    // ------------------------------------------------------------------
    private void updateCombat() {
        if (state != 3) {
            addComboBonus();
        }
        // 55296 is 216 << 8, so while chainCount is nonzero an actor more than 216 units from
        // -camera.posX is put exactly 216 units to the right of it.
        if (GameEngine.chainCount != 0 && GameEngine.abs((posX >> 8) - (-camera.posX >> 8)) > 216) {
            posX = -camera.posX + 55296;
        }
        if (state != 3 && state != 5 && state != 2 && player.action != 51 && player.action != 92) {
            if (player.posX < posX) {
                clampBeside(player, 21760);
            } else if (player.posX < posX) {
                clampBeside(player, 9728);
            }
        }
        if (state == 0) {
            // This triggers when the player is within 180 units horizontally (46080) and 40
            // vertically (10240), and to the left of this actor.
            if (GameEngine.abs(posX - player.posX) < 46080 && GameEngine.abs(posY - player.posY) < 10240 && posX > player.posX && player.state != 9 && player.state != 4) {
                if (!GameEngine.menuOpen && vars[13] == 0) {
                    GameEngine.playSoundVol(254, 4);
                }
                state = 4;
                subState = 2;
                vars[6] = 6;
            }
        } else if (state == 2) {
            setAction(2);
            if (action == 2 && actionFrame == 0) {
                spawnAttack(6);
                spawnAttack(7);
            }
            vars[4] = posX;
            posX += vars[0];
            vars[0] += vars[2];
            vars[6]++;
            // State 2 runs for 8 updates, then falls back to state 4, substate 2, with both
            // counters reset.
            if (vars[6] >= 8) {
                setAction(1);
                state = 4;
                subState = 2;
                vars[7] = 0;
                vars[6] = 0;
            }
        } else if (state == 5) {
            setAction(2);
            vars[4] = posX;
            posX -= vars[0];
            vars[0] += vars[2];
            vars[6]++;
            if (vars[6] >= 8) {
                state = 2;
                vars[6] = 0;
            }
            int[] area;
            (area = this.getBounds())[0] += 5120;
            if (intersects(area, player.getBounds()) && player.state != 33 && player.state != 2) {
                if ((player.flags & 0x20000) != 0x0) {
                    // -131073 is ~0x20000 and 0xFFFFFFFE is ~1, so this clears bit 17 and the
                    // facing bit before the player is put into state 33.
                    player.flags &= -131073;
                }
                if ((player.flags & 0x1) != 0x0) {
                    player.flags &= 0xFFFFFFFE;
                }
                player.state = 33;
                player.interact(20, flags & 0x1, 5);
            }
        } else if (state == 4) {
            switch (subState) {
                case 2: {
                    vars[6]--;
                    if (vars[6] <= 0) {
                        setAction(10);
                        if (action == 10 && actionFrame == 0) {
                            spawnAttack(12);
                        }
                    }
                    if (action == 10 && isAtLastFrame()) {
                        int[] area;
                        (area = this.getBounds())[0] -= 5120;
                        // vars[14]++ runs only when the box overlaps the player, because &&
                        // short-circuits. The grab fires when the old value is above 2, so on the
                        // fourth overlapping end of action 10.
                        if (intersects(area, player.getBounds()) && vars[14]++ > 2 && player.state != 2) {
                            state = 5;
                            vars[6] = 0;
                            vars[14] = 0;
                        } else if (player.state != 2) {
                            subState = 1;
                            // vars[10] is kept in 1..4 as the shot-speed index. Each volley fires
                            // two shots and bumps it after each. Starting from 1, the shots use 1
                            // and 2, the next volley uses 3 and 4, and 5 then wraps back to 1.
                            if (vars[10] >= 4) {
                                vars[10] = 1;
                            } else if (vars[10] == 0) {
                                vars[10] = 1;
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    vars[6]--;
                    if (vars[6] <= 0) {
                        setAction(11);
                        if (action == 11 && actionFrame == 1) {
                            // The shot starts 95 units ahead in the facing direction and 41 units
                            // above posY in whole units (48 up, then 7 back down).
                            int tx = (posX >> 8) + ((flags & 0x1) == 0x0 ? -95 : 95);
                            int ty = (posY >> 8) - 48;
                            ty += 7;
                            int rawSpeed = 0;
                            Actor rico;
                            // This branch has no default, so a vars[10] outside 1..4 leaves
                            // rawSpeed at 0; the other two branches fall back to 1536.
                            if (vars[7] == 0) {
                                switch (vars[10]) {
                                    case 1: { rawSpeed = 2048; break; }
                                    case 2: { rawSpeed = 1536; break; }
                                    case 3: { rawSpeed = 1024; break; }
                                    case 4: { rawSpeed = 512;  break; }
                                }
                                int[] args = {(flags & 0x1) == 0x0 ? -rawSpeed : rawSpeed, -1536, 0, 512};
                                rico = new Actor(28, 3, tx, ty, args);
                            } else if (vars[7] == 1) {
                                switch (vars[10]) {
                                    case 1: { rawSpeed = 2048; break; }
                                    case 2: { rawSpeed = 1536; break; }
                                    case 3: { rawSpeed = 1024; break; }
                                    case 4: { rawSpeed = 512;  break; }
                                    default:{ rawSpeed = 1536; break; }
                                }
                                int[] args = {(flags & 0x1) == 0x0 ? -rawSpeed : rawSpeed, -1536, 0, 512};
                                rico = new Actor(28, 3, tx, ty, args);
                            } else {
                                switch (vars[10]) {
                                    case 1: { rawSpeed = 2048; break; }
                                    case 2: { rawSpeed = 1536; break; }
                                    case 3: { rawSpeed = 1024; break; }
                                    case 4: { rawSpeed = 512;  break; }
                                    default:{ rawSpeed = 1536; break; }
                                }
                                int[] args = {(flags & 0x1) == 0x0 ? -rawSpeed : rawSpeed, -1536, 0, 512};
                                rico = new Actor(28, 3, tx, ty, args);
                            }
                            GameEngine.playSoundAsync(10);
                            GameEngine.addActor(rico);
                            rico.owner = this;
                            // With bit 0 clear the mask is ~0, so rico.flags is left unchanged;
                            // only a set facing bit is ever copied.
                            if ((flags & 0x1) == 0x0) {
                                rico.flags &= ~(flags & 0x1);
                            } else {
                                rico.flags |= (flags & 0x1);
                            }
                        }
                        // vars[7] counts shots in a volley. After the first shot it waits 6
                        // updates for a second; after the second it returns to substate 2 with a
                        // 24-update wait.
                        if (action == 11 && isAtLastFrame()) {
                            if (vars[7] < 1) {
                                vars[7]++;
                                vars[6] = 6;
                                vars[10]++;
                            } else {
                                subState = 2;
                                vars[7] = 0;
                                vars[6] = 24;
                                vars[10]++;
                                setAction(1);
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (state == 3) {
            setAction(7);
            if (vars[6] == 0) {
                vars[6]++;
                Actor spell;
                (spell = new Actor(123, 41, posX >> 8, posY >> 8, null)).findFloor();
                spell.posY -= 3840;
                if ((flags & 0x1) == 0x0) {
                    spell.posX -= 7680;
                } else {
                    spell.posX += 7680;
                }
            }
        }
    }

    //  isValidTarget — true for an actor of kind -1, or of kind 1084 in
    //  state 0 or 1, 1045 or 1092 in state 0 or 3, or 1093 in state 0.
    //  False for null and everything else.
    private static boolean isValidTarget(final Actor entity) {
        if (entity == null) {
            return false;
        }
        if (entity.kind == -1) {
            return true;
        }
        if (entity.kind == 1084 && (entity.state == 0 || entity.state == 1)) {
            return true;
        }
        if (entity.kind == 1045 && (entity.state == 0 || entity.state == 3)) {
            return true;
        }
        if (entity.kind == 1092 && (entity.state == 0 || entity.state == 3)) {
            return true;
        }
        if (entity.kind == 1093 && entity.state == 0) {
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    //  alertNearby — attack sweep: hits actors in the box in front of this
    //                one and triggers switches it touches.
    // ------------------------------------------------------------------
    private void alertNearby() {
        if (state == 1) {
            // Reaching the last frame moves to state 2, but this update's sweep still runs;
            // removal happens on the next update.
            if (isAtLastFrame()) {
                state = 2;
            }
            // The 40-unit sweep box lies right of posX when the facing bit is clear and left of it
            // otherwise, and spans the 20 units above posY.
            if ((flags & 0x1) == 0x0) {
                bounds[0] = posX;
                bounds[2] = bounds[0] + 10240;
            } else {
                bounds[0] = posX - 10240;
                bounds[2] = posX;
            }
            bounds[1] = posY - 5120;
            bounds[3] = bounds[1] + 5120;
            for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
                // Widgets are hit only on the first update (vars[0] == 0) and only by a sweep with
                // no owner.
                if (!GameEngine.dialogWidgets[i].hasCollision(4) || GameEngine.dialogWidgets[i].state == 2 || !intersects(GameEngine.dialogWidgets[i].getBounds(), bounds) || vars[0] != 0 || owner != null) {
                    continue;
                }
                Actor weapon;
                // In player states 11 and 19 no blocker is looked up, so isValidTarget sees null
                // and the widget is always hit.
                if (player.state != 11 && player.state != 19) {
                    weapon = findNearbyObject(this, GameEngine.dialogWidgets[i], bounds[1], bounds[3]);
                } else {
                    weapon = null;
                }
                if (!isValidTarget(weapon)) {
                    GameEngine.dialogWidgets[i].interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                }
            }
            Actor obstacle;
            // The player is hit only on the second update (vars[0] == 1) and only by an owned
            // sweep, with the owner's vars[21] as the first argument.
            if (owner != null && intersects(player.getBounds(), bounds) && vars[0] == 1 && !isValidTarget(obstacle = Actor.findNearbyObject(this, player, bounds[1], bounds[3]))) {
                player.interact(owner.vars[21], flags & 0x1, 5);
            }
            if (owner == null) {
                for (int i = 0; i < GameEngine.crateCount; ++i) {
                    final Actor t;
                    if ((t = GameEngine.crateObjects[i]) != null && intersects(t.getBounds(), bounds) && vars[0] == 0 && !isValidTarget(Actor.findNearbyObject(this, t, bounds[1], bounds[3]))) {
                        t.interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                    }
                }
                for (int i = 0; i < GameEngine.extraWidgetCountS; ++i) {
                    final Actor t;
                    if ((t = GameEngine.bossAnims[i]) != null && intersects(t.getBounds(), bounds) && vars[0] == 0 && !isValidTarget(Actor.findNearbyObject(this, t, bounds[1], bounds[3]))) {
                        t.interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                    }
                }
                for (int i = 0; i < GameEngine.chestCount; ++i) {
                    final Actor t;
                    if ((t = GameEngine.chestCache[i]) != null && intersects(t.getBounds(), bounds) && vars[0] == 0 && !isValidTarget(Actor.findNearbyObject(this, t, bounds[1], bounds[3]))) {
                        t.interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                        // The break limits each update of the sweep to one chest.
                        break;
                    }
                }
            }
            for (int i = 0; i < GameEngine.effectCount; ++i) {
                if (intersects(GameEngine.effectCache[i].getBounds(), bounds) && vars[0] == 0 && GameEngine.effectCache[i].state != 3 && !isValidTarget(obstacle = Actor.findNearbyObject(this, GameEngine.effectCache[i], bounds[1], bounds[3]))) {
                    // An effect whose vars[5] is 2 spawns an actor at its top edge and breaks; 3
                    // only breaks it; other values leave it alone.
                    switch (GameEngine.effectCache[i].vars[5]) {
                        case 2: {
                            int[] array2 = {2, 0, 1};
                            new Actor(8, 1, (GameEngine.effectCache[i].posX >> 8), (GameEngine.effectCache[i].bounds[1] >> 8), array2);
                            GameEngine.effectCache[i].state = 3;
                            break;
                        }
                        case 3: {
                            GameEngine.effectCache[i].state = 3;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            // Switches are not limited to the first update: any switch still in state 0 is flipped
            // on any update of the sweep.
            for (int i = 0; i < GameEngine.arcCount; ++i) {
                final Actor t3;
                if (intersects((t3 = GameEngine.arcCache[i]).getBounds(), bounds) && t3.state == 0) {
                    if (t3.subState == 0) {
                        GameEngine.playSoundAsync(22);
                    } else if (t3.subState == 1) {
                        GameEngine.playSoundAsync(23);
                    } else if (t3.subState == 2) {
                        GameEngine.playSoundAsync(22);
                    }
                    t3.state = 1;
                    player.vars[31] = 0;
                    player.vars[66] = -1;
                }
            }
            // vars[0] counts sweep updates, and the hit checks above test it for 0 or 1.
            ++vars[0];
        } else if (state == 2) {
            GameEngine.removeActor(this);
        }
    }

    // ------------------------------------------------------------------
    //  updatePatrol — moves back and forth between two points, carrying
    //                 the player while the player rides it.
    // ------------------------------------------------------------------
    private void updatePatrol() {
        // Bit 30 of flags is set again on every update, whatever the state.
        flags |= 0x40000000;
        if (state == 0) {
            followRider(player);
        } else if (state == 2) {
            if (player.vars[40] == 0) {
                followRider(player);
            }
            if (vars[19] < vars[7]) {
                int pfVel2;
                int pfVel1;
                // vars[22] picks the endpoint to head for: 0 means (vars[3], vars[1]) and 1 means
                // (vars[2], vars[0]).
                if (vars[22] == 0) {
                    pfVel2 = vars[3];
                    pfVel1 = vars[1];
                } else {
                    pfVel2 = vars[2];
                    pfVel1 = vars[0];
                }
                // When both endpoints share an x, the x step is zero; the same applies to y below.
                if (vars[3] != vars[2]) {
                    // The step is recomputed every update as remaining distance over remaining
                    // steps, so truncation never builds up. For example, 1000 over 3 steps moves
                    // 333, then 667 / 2 = 333, then 334 / 1 = 334, which lands exactly on the
                    // endpoint. The divisor is at least 1 because vars[19] < vars[7].
                    vars[20] = (pfVel2 - posX) / (vars[7] - vars[19]);
                } else {
                    vars[20] = 0;
                }
                if (vars[1] != vars[0]) {
                    vars[21] = (pfVel1 - posY) / (vars[7] - vars[19]);
                } else {
                    vars[21] = 0;
                }
                posX += vars[20];
                posY += vars[21];
                ++vars[19];
                // The rider is moved by the same step after the platform, so it keeps its place on
                // it. This happens only while player.vars[40] is 1 and player.child is this actor.
                if (player.vars[40] == 1 && player.child == this) {
                    applyVelocity(player);
                }
            } else {
                // For vars[16] from 100 to 199, the actor snaps to the endpoint and then shifts 8
                // units left and 8 units down (2048 is 8 << 8). A rider's y is then set from
                // vars[9] in whole units.
                if (vars[16] >= 100 && vars[16] <= 199) {
                    if (vars[22] == 0) {
                        posX = vars[3];
                        posY = vars[1];
                    } else {
                        posX = vars[2];
                        posY = vars[0];
                    }
                    posX -= 2048;
                    posY += 2048;
                    if (player.vars[40] == 1 && player.child == this) {
                        player.posY = posY + (vars[9] << 8) - 2048;
                    }
                }
                state = 4;
                setAction(vars[12]);
            }
        } else if (state == 4) {
            if (player.vars[40] == 0) {
                followRider(player);
            }
            // The wait only counts while vars[5] is -1; with any other value the actor stays in
            // state 4 here.
            if (vars[5] == -1) {
                ++vars[23];
                if (vars[23] >= vars[15]) {
                    // If this actor is the badge sprite, the badge is cleared and the endpoint is
                    // kept. Otherwise, incrementing and then taking the remainder by 2 toggles the
                    // endpoint between 0 and 1.
                    if (GameEngine.badgeSprite == this) {
                        GameEngine.badgeSprite = null;
                        GameEngine.cameraSnapping = true;
                    } else {
                        ++vars[22];
                        vars[22] %= 2;
                    }
                    if (player.vars[40] == 1) {
                        GameEngine.playSoundAsync(33);
                    }
                    state = 2;
                    setAction(vars[13]);
                    vars[19] = 0;
                    vars[23] = 0;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  applyVelocity — moves the given actor by this actor's step
    //                  (vars[20], vars[21]).
    // ------------------------------------------------------------------
    private void applyVelocity(final Actor creature) {
        creature.posX += vars[20];
        creature.posY += vars[21];
    }

    // ------------------------------------------------------------------
    //  stampTilesSix / stampTilesEight — set three tiles beside this actor
    //                                    to tile 6 or tile 8.
    // ------------------------------------------------------------------
    private void stampTilesSix() {
        // posX >> 12 drops the 8 fraction bits and divides by 16, so tiles are 16 units wide. The
        // three tiles set are (x+1, y-1), (x+2, y-1) and (x+2, y).
        final int tx = posX >> 12;
        final int ty = posY >> 12;
        GameEngine.setTile(tx + 2, ty - 1, (byte) 6);
        GameEngine.setTile(tx + 1, ty - 1, (byte) 6);
        GameEngine.setTile(tx + 2, ty, (byte) 6);
    }

    private void stampTilesEight() {
        final int tx = posX >> 12;
        final int ty = posY >> 12;
        GameEngine.setTile(tx + 2, ty - 1, (byte) 8);
        GameEngine.setTile(tx + 1, ty - 1, (byte) 8);
        GameEngine.setTile(tx + 2, ty, (byte) 8);
    }

    // ------------------------------------------------------------------
    //  updateHatch — four-state open/close cycle that sets tiles as it goes.
    // ------------------------------------------------------------------
    private void updateHatch() {
        // States 0 and 2 hold and restamp their tiles on every update; only states 1 and 3
        // advance, each when its animation ends.
        if (state == 0) {
            setAction(9);
            stampTilesSix();
            if (action == 9 && isAtLastFrame() && this == GameEngine.badgeSprite) {
                GameEngine.badgeSprite = null;
                GameEngine.cameraSnapping = true;
            }
        } else if (state == 1) {
            setAction(10);
            if (action == 10 && isAtLastFrame()) {
                state = 2;
                stampTilesEight();
            }
        } else if (state == 2) {
            setAction(7);
            stampTilesEight();
            if (action == 7 && isAtLastFrame() && this == GameEngine.badgeSprite) {
                GameEngine.badgeSprite = null;
                GameEngine.cameraSnapping = true;
            }
        } else if (state == 3) {
            setAction(8);
            if (action == 8 && isAtLastFrame()) {
                state = 0;
                stampTilesSix();
            }
        }
    }

    // ------------------------------------------------------------------
    //  updateWarning — plays its animation once, then removes itself.
    // ------------------------------------------------------------------
    private void updateWarning() {
        if (state == 1) {
            if (subState == 0) {
                setAction(6);
            } else {
                setAction(3);
            }
            // Only state 1 does anything; the actor removes itself once action 6 or 3 reaches its
            // last frame.
            if ((action == 6 || action == 3) && isAtLastFrame()) {
                GameEngine.removeActor(this);
            }
        }
    }

    // ------------------------------------------------------------------
    //  moveForward — if tile (x+1, y+1) is 10, it becomes 6.
    // ------------------------------------------------------------------
    private void moveForward() {
        final int tx = posX >> 12;
        final int ty = posY >> 12;
        final int tile;
        // moveForward and moveBack undo each other on the same tile; any other tile value
        // is left alone.
        if ((tile = GameEngine.elementLoaded(tx + 1, ty + 1)) == 10) {
            GameEngine.setTile(tx + 1, ty + 1, (byte) 6);
        }
    }

    // ------------------------------------------------------------------
    //  moveBack — if tile (x+1, y+1) is 6, it becomes 10.
    // ------------------------------------------------------------------
    private void moveBack() {
        final int tx = posX >> 12;
        final int ty = posY >> 12;
        final int tile;
        if ((tile = GameEngine.elementLoaded(tx + 1, ty + 1)) == 6) {
            GameEngine.setTile(tx + 1, ty + 1, (byte) 10);
        }
    }
}
