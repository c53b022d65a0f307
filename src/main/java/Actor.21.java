/**
 * Positions are in 1/256-pixel units, and shifting right by 8 gives pixels. The meaning of each
 * vars slot depends on which handler runs the actor.
 */
public final class Actor {
    public int counter = 0;
    public boolean active;
    public int posX;
    public int posY;
    public int prevX;
    public int kind;
    public int flags;
    public int state;
    public int subState;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int bounds[];
    public int vars[];
    public Actor owner;
    public static int sharedTable[];
    public static Actor player;

    private void updateMovement() {
        tryEngage();
        // tryRetreat runs only on the tick the counter equals exactly 120. It repeats only after
        // something resets vars[36] to 0.
        vars[36]++;
        if (vars[36] == 120) {
            tryRetreat();
        }
        switch (subState) {
            case 0:
                if (action == 2 && isAtLastFrame()) {
                    setAction(3);
                }
                if (action == 3 && isAtLastFrame()) {
                    setAction(0);
                }
                // Bit 0 of flags is set while heading toward smaller X and clear while heading
                // toward larger X.
                flags &= -2;
                if (vars[17] <= 0) {
                    flags |= 1;
                    subState = 3;
                    setAction(1);
                    vars[34] = 1280;
                    return;
                }
                vars[17] = vars[17] - 1;
                if (vars[17] > 0) {
                    return;
                }
                break;

            case 1:
                if (action == 2 && isAtLastFrame()) {
                    setAction(3);
                }
                if (action == 3 && isAtLastFrame()) {
                    setAction(0);
                }
                flags |= 1;
                // Unlike case 0, the turn waits for the counter to go negative, so this wait lasts
                // one tick longer for the same starting value.
                if (vars[17] < 0) {
                    flags &= -2;
                    subState = 2;
                    setAction(1);
                    vars[34] = 1280;
                    return;
                }
                vars[17] = vars[17] - 1;
                if (vars[17] > 0) {
                    return;
                }
                break;

            case 2:
                if (action == 1 && isAtLastFrame()) {
                    setAction(2);
                }
                // 2048 units is 8 pixels per tick. X is not clamped, so it can pass vars[5] by up
                // to one step.
                posX += 2048;
                posY += vars[34];
                // Subtraction binds tighter than the shift, so this reads (posY - vars[19]) >> 8.
                // The vertical step turns upward once the actor is 35 or more pixels below
                // vars[19], and downward once it is at or above vars[19].
                if (posY <= vars[19] || posY - vars[19] >> 8 < 35) {
                    if (posY <= vars[19]) {
                        vars[34] = 1280;
                    }
                } else {
                    vars[34] = -1280;
                }
                if (posX >= vars[5]) {
                    subState = 0;
                    vars[17] = vars[7];
                    vars[34] = 0;
                    return;
                }
                flags &= -2;
                return;

            case 3:
                if (action == 1 && isAtLastFrame()) {
                    setAction(2);
                }
                posX -= 2048;
                posY += vars[34];
                if (posY <= vars[19] || posY - vars[19] >> 8 < 35) {
                    if (posY <= vars[19]) {
                        vars[34] = 1280;
                    }
                } else {
                    vars[34] = -1280;
                }
                if (posX <= vars[4]) {
                    subState = 1;
                    vars[17] = vars[6];
                    vars[34] = 0;
                    return;
                }
                flags |= 1;
                break;

            case 4:
                setAction(0);
                if ((flags & 1) == 0) {
                    if (posX < vars[5]) {
                        subState = 2;
                        setAction(1);
                        return;
                    }
                    subState = 0;
                    setAction(3);
                    vars[17] = vars[7];
                    return;
                }
                if (posX > vars[4]) {
                    subState = 3;
                    setAction(1);
                    return;
                }
                subState = 1;
                setAction(3);
                vars[17] = vars[6];
                return;

            default:
                break;
        }
    }

    private void updateBehavior3() {
        int i;
        Actor other;
        Actor m;

        switch (subState) {
            case 0:
                setAction(10);
                if (GameEngine.getPlayingMusic() != 11) {
                    GameEngine.playSoundAsync(11);
                }

                // Case 1 sets vars[17] to 36, so the spawns happen once, on the first tick of this
                // sub-state, before the countdown decrements.
                if (vars[17] > 0 && vars[17] == 36) {
                    spawnAttack(9);
                    spawnAttack(10);
        
                    // Both spawns receive the same array, placed 16 pixels either side of center
                    // and 68 pixels below.
                    int params[] = { 38, 0, 0 };
                    m = new Actor(114, 1, (posX >> 8) - 16, (posY >> 8) + 68, params);
                    m.owner = this;
                    m = new Actor(114, 1, (posX >> 8) + 16, (posY >> 8) + 68, params);
                    m.owner = this;
                }

                vars[17] = vars[17] - 1;
                if (vars[17] <= 0) {
                    if (posX < vars[5] && player.posX > posX) {
                        state = 1;
                        subState = 2;
                        setAction(1);
                        return;
                    }
                    if (posX > vars[4] && player.posX < posX) {
                        state = 1;
                        subState = 3;
                        setAction(1);
                        return;
                    }
                    subState = 4;
                    vars[17] = 2;
                }
                break;

            case 1:
                setAction(0);
                subState = 0;
                vars[17] = 36;
                return;

            case 2:
                vars[17] = vars[17] - 1;
                // At 22 ticks remaining, linked actors (vars[4] == 1) that are idle in sub-state 0
                // move to state 1.
                if ((vars[17] > 0) && (vars[17] == 22)) {
                    for (i = 0; i < GameEngine.boostCount2; i++) {
                        other = GameEngine.boostObjects[i];
                        if (other != null && other.vars[4] == 1 && other.subState == 0 && other.state == 0) {
                            other.state = 1;
                        }
                    }
                }
                if (vars[17] <= 0) {
                    if (posX < vars[5] && player.posX > posX) {
                        state = 1;
                        subState = 2;
                        setAction(1);
                        return;
                    }
                    if (posX > vars[4] && player.posX < posX) {
                        state = 1;
                        subState = 3;
                        setAction(1);
                        return;
                    }
                    subState = 4;
                    vars[17] = 2;
                }
                break;

            case 3:
                if (action == 7 && isAtLastFrame()) {
                    setAction(8);

                    for (i = 0; i < GameEngine.boostCount2; i++) {
                        other = GameEngine.boostObjects[i];
                        if (other != null && other.vars[4] == 1 && other.subState == 1 && other.state == 0) {
                            other.state = 2;
                        }
                    }
                    vars[17] = 0;
                }

                vars[17] = vars[17] + 1;

                // The volley fires only on the tick the counter equals exactly 36 while action 8
                // is on its last frame.
                if (vars[17] == 36 && action == 8 && isAtLastFrame()) {
                    setAction(9);

                    for (i = 0; i < GameEngine.boostCount2; i++) {
                        other = GameEngine.boostObjects[i];
                        if (other != null && other.vars[4] == 1 && other.subState == 1 && other.state == 2) {
                            if (other.posX > posX) {
                                other.flags |= 1;
                            }

                            int animFlag = 60;
                            int bounceMode = 0;

                            // Beyond 5120 units (20 px) of horizontal gap the effect uses 61, and
                            // beyond 15360 (60 px) it uses 62. The far tests run after the near
                            // ones, so they win. bounceMode is 1 when this actor is right of the
                            // target.
                            if (posX > other.posX && GameEngine.abs(posX - other.posX) > 5120) {
                                animFlag = 61;
                                bounceMode = 1;
                            }
                            if (posX > other.posX && GameEngine.abs(posX - other.posX) > 15360) {
                                animFlag = 62;
                                bounceMode = 1;
                            }
                            if (posX < other.posX && GameEngine.abs(posX - other.posX) > 5120) {
                                animFlag = 61;
                                bounceMode = 0;
                            }
                            if (posX < other.posX && GameEngine.abs(posX - other.posX) > 15360) {
                                animFlag = 62;
                                bounceMode = 0;
                            }

                            int cfg[] = { animFlag, posX >> 8, posY >> 8, other.posX >> 8, other.posY >> 8, 10, bounceMode };
                            m = new Actor(129, 1, 0, 0, cfg);
                            m.owner = other;
                        }
                    }
                }

                if (action == 9 && isAtLastFrame()) {
                    state = 1;
                    subState = 4;
                    setAction(3);
                }
                break;

            case 4:
                vars[17] = vars[17] - 1;
                if (vars[17] <= 0) {
                    state = 1;
                    subState = 4;
                    setAction(3);
                    vars[17] = 0;
                    // Clearing vars[36] lets tryRetreat fire again 120 ticks later in
                    // updateMovement.
                    vars[36] = 0;
                }
                break;

            default:
                break;
        }
    }

    private void takeDamage2(int damage) {
        int hitType = damage;
        int damageAmt = 0;

        // Hit type 14 returns armed linked actors (state 2) to idle.
        if (hitType == 14) {
            vars[41]++;
            int i = 0;
            while (i < GameEngine.boostCount2) {
                Actor other = GameEngine.boostObjects[i];
                if (other != null && other.vars[4] == 1 && other.subState == 1 && other.state == 2) {
                    other.state = 0;
                }
                i++;
            }
        }

        vars[34] = 0;
        if (hitType == 14) {
            // vars[29] guards the object flag so it is set once here and cleared once in
            // updateRetreat.
            if (vars[29] == 0) {
                GameEngine.setGroupActive(vars[28], 1);
                vars[29] = 1;
            }
        }

        vars[38] = 1;
        switch (hitType) {
            case 5:
                damageAmt = 5;
                GameEngine.bonusUnlocked = false;
                break;

            case 7:
                damageAmt = 2;
                GameEngine.bonusUnlocked = false;
                break;

            case 14:
                damageAmt = 20;
                state = 8;
                subState = 1;
                break;

            case 29:
                damageAmt = 10;
                GameEngine.bonusUnlocked = false;
                break;

            case 34:
                damageAmt = 1;
                GameEngine.bonusUnlocked = false;
                break;

            default:
                damageAmt = 0;
                break;
        }

        vars[24] = vars[24] - damageAmt;
        // Every hit type except 14 is counted here, including unknown types that deal no damage.
        if (hitType != 14) {
            GameEngine.doorCount++;
        }

        // Death does not return early, so the explosion stages below still run on the killing hit.
        if (vars[24] <= 0) {
            state = 7;
            vars[17] = 24;
        }

        // spawn one explosion each time the lost health passes 30%, 60% and 90%
        int healthLost = vars[32] - vars[24];
        // The division runs before the multiplication, so bounds are floored to whole hundreds:
        // vars[32] = 250 gives 2 * 30 = 60, not 75. Below 100 every bound is 0 and no explosion
        // stage is reached.
        int lowerBound = vars[32] / 100 * 30;

        if (healthLost > lowerBound) {
            int upperBound = vars[32] / 100 * 60;
            // Stages advance only 0, 1, 2, 3 in order, and each needs the loss to land inside its
            // own band. A hit that jumps past a whole band leaves vars[37] behind, so the later
            // stages never fire.
            if (healthLost < upperBound && vars[37] == 0) {
                vars[37] = 1;
                // The random bit only moves the spawn one pixel down and never changes X.
                boolean spawnOnLeft = (GameEngine.nextRandom() & 1) != 0;
                int side = 0;
                if (spawnOnLeft) {
                    side = 1;
                }
                int explosionParams[] = { 55, 1, 1 };
                Actor explosion = new Actor(8, 1, posX >> 8, (posY >> 8) + side, explosionParams);
                explosion.owner = this;
                return;
            }
        }

        if (healthLost > vars[32] / 100 * 60) {
            int upperBound = vars[32] / 100 * 90;
            if (healthLost < upperBound && vars[37] == 1) {
                vars[37] = 2;
                boolean spawnOnLeft = (GameEngine.nextRandom() & 1) != 0;
                int side = 0;
                if (spawnOnLeft) {
                    side = 1;
                }
                int explosionParams[] = { 56, 1, 1 };
                Actor explosion = new Actor(8, 1, posX >> 8, (posY >> 8) + side, explosionParams);
                explosion.owner = this;
                return;
            }
        }

        int lowerBound_2 = vars[32] / 100 * 90;
        boolean hasExplodedMax = vars[37] == 2;
        if (!(healthLost > lowerBound_2) || !hasExplodedMax) {
            return;
        }

        boolean spawnOnLeft = (GameEngine.nextRandom() & 1) != 0;
        vars[37] = 3;
        int side = 0;
        if (spawnOnLeft) {
            side = 1;
        }

        int[] finalExplosion = { 57, 1, 1 };
        Actor explosion = new Actor(8, 1, posX >> 8, (posY >> 8) + side, finalExplosion);
        explosion.owner = this;
    }

    private void moveToTarget() {
        if (subState != 1 && subState != 0) {
            return;
        }

        // Speeds are recomputed whenever either one is zero, which includes a distance under 10
        // units that divides down to zero.
        if (vars[33] == 0 || vars[34] == 0) {
            if (vars[18] >= posX) {
                // Each axis covers one tenth of its distance per tick. A target 25600 units (100
                // px) away gives 2560 per tick, arriving in about ten ticks.
                vars[33] = (vars[18] - posX) / 10;
            } else {
                vars[33] = -(posX - vars[18]) / 10;
            }
            if (vars[19] >= posY) {
                vars[34] = (vars[19] - posY) / 10;
            } else {
                vars[34] = -(posY - vars[19]) / 10;
            }
            // Within 7680 units (30 px) of the target on an axis, the step on that axis becomes a
            // fixed -768 (3 px).
            if (GameEngine.abs(posY - vars[19]) < 7680) {
                vars[34] = -768;
            }
            if (GameEngine.abs(posX - vars[18]) < 7680) {
                vars[33] = -768;
            }
        }

        if (posX == vars[18] || posY == vars[19]) {
            if (posX != vars[18] && posY == vars[19]) {
                posX += vars[33];
                if (vars[33] <= 0) {
                    if (vars[33] < 0 && posX < vars[18]) {
                        posX = vars[18];
                    }
                    return;
                }
                if (posX <= vars[18]) return;
                posX = vars[18];
                return;
            }

            if (posX == vars[18] && posY != vars[19]) {
                posY += vars[34];
                if (vars[34] <= 0) {
                    if (vars[34] < 0 && posY < vars[19]) {
                        posY = vars[19];
                    }
                    return;
                }
                if (posY <= vars[19]) return;
                posY = vars[19];
                return;
            }

            vars[33] = 0;
            vars[34] = 0;
            if (subState == 1) {
                state = 9;
                setAction(3);
                vars[17] = 36;
                attackPlayer2();
                return;
            }
            if (subState == 0) {
                attackPlayer2();
                state = 3;
                subState = 3;
                setAction(7);
            }
        } else {
            posX += vars[33];
            posY += vars[34];

            // Overshoot is snapped back to the target, so the equality test above eventually sees
            // arrival.
            if (vars[33] <= 0) {
                if (vars[33] < 0 && posX < vars[18]) {
                    posX = vars[18];
                }
            } else if (posX > vars[18]) {
                posX = vars[18];
            }

            if (vars[34] <= 0) {
                if (vars[34] < 0 && posY < vars[19]) {
                    posY = vars[19];
                }
            } else if (posY > vars[19]) {
                posY = vars[19];
            }
        }
    }

    private void updateRetreat() {
        if (action == 3 && isAtLastFrame()) {
            setAction(0);
            vars[38] = 1;
        }
        if (vars[34] == 0 && vars[19] + vars[35] > posY) {
            vars[34] = (posY + vars[35]) / 10;
        }
        if (posY != vars[19] + vars[35]) {
            posY += vars[34];
            if (vars[34] > 0 && posY > vars[19] + vars[35]) {
                posY = vars[19] + vars[35];
                vars[34] = 0;
            }
        }
        vars[17] = vars[17] - 1;
        if (vars[17] > 0) {
            setAction(12);
        }
        if (vars[17] <= 0) {
            if (vars[29] == 1) {
                GameEngine.setGroupActive(vars[28], 0);
                vars[29] = 0;
            }
            if (action != 13) {
                setAction(13);
            }
        }
        // This spawns on every tick that action 13 sits on frame 0.
        if (action == 13 && actionFrame == 0 && !isAtLastFrame()) {
            int[] config = new int[] { 59, 1, 1 };
            Actor spawned = new Actor(8, 1, posX >> 8, (posY >> 8) + 40, config);
            spawned.owner = this;
        }
        if (action == 13 && isAtLastFrame()) {
            setAction(0);
            vars[33] = 0;
            vars[34] = 0;
            state = 8;
            subState = 0;
        }
    }

    private void attackPlayer() {
        if (subState == 1 || state == 1) {
            // continue processing below
        } else {
            while (!checkFloorHeight()) {
            }
        }
        if (vars[4] == 0) {
            if (owner != null && owner.kind == 113) {
                if (owner.state != 3 || (owner.state == 3 && owner.subState != 0)) {
                    GameEngine.removeActor(this);
                }
            }
            int bounds[] = getBounds();
            // The hitbox becomes 2 pixels wide and 20 tall from its top-left corner.
            bounds[2] = bounds[0] + 512;
            bounds[3] = bounds[1] + 5120;
            int playerBounds[] = player.getBounds();
            // For these player actions the player's box loses 22 pixels on the side it faces. For
            // actions 142 and 0 it loses 10 pixels.
            if (player.action == 2 || player.action == 13 || player.action == 14 || player.action == 57 || player.action == 100 || player.action == 101 || player.action == 140) {
                if ((player.flags & 1) == 0) {
                    playerBounds[2] -= 5632;
                } else {
                    playerBounds[0] += 5632;
                }
            }
            if (player.action == 142 || player.action == 0) {
                if ((player.flags & 1) == 0) {
                    playerBounds[2] -= 2560;
                } else {
                    playerBounds[0] += 2560;
                }
            }
            if (intersects(playerBounds, bounds) && GameEngine.abs(player.posX - posX) <= 5632) {
                // levelIndex / 100 is floored before scaling, so a levelIndex of 250 gives 10
                // damage.
                player.interact(GameEngine.levelIndex / 100 * 5, (flags & 1) == 0 ? 0 : 1, 25);
            }
            return;
        }
        if (vars[4] == 1) {
            if (subState == 0) {
                switch (state) {
                    case 1:
                        if (owner == null) {
                            int config[] = { 1, 0, 0, 0, 0 };
                            // A helper is spawned only when none exists yet, and then the actor
                            // returns to state 0.
                            owner = new Actor(65, 16, posX >> 8, posY >> 8, config);
                            state = 0;
                            GameEngine.playSoundAsync(38);
                            return;
                        }
                        break;
                }
                return;
            }
            if (subState == 1) {
                switch (state) {
                    case 0:
                        setAction(37);
                        return;
                    case 1:
                        setAction(58);
                        GameEngine.playSoundAsync(38);
                        bounds = getBounds();
                        bounds[0] = posX - 3840;
                        bounds[2] = posX + 3840;
                        // The box is 30 pixels wide and centered on posX. The player is hit only
                        // during the first five frames of the action.
                        if (intersects(player.getBounds(), bounds) && actionFrame < 5) {
                            player.interact(20 * (GameEngine.levelIndex / 100), (flags & 1) == 0 ? 0 : 1, 5);
                        }
                        vars[5] = 0;
                        if (action == 58 && isAtLastFrame()) {
                            state = 0;
                            return;
                        }
                        return;
                    case 2:
                        return;
                }
                return;
            }
        }
    }

    private void followParent() {
        if (state == 0) {
            // Per-step deltas are in pixels and are shifted into position units.
            posX += vars[5] << 8;
            posY += vars[6] << 8;
            // owner must be set while state is 0. On contact the owner is switched to state 1, and
            // this actor is removed on the following tick.
            if (intersects(owner.getBounds(), getBounds())) {
                owner.state = 1;
                state = 2;
            }
        } else if (state == 2) {
            GameEngine.removeActor(this);
        }
    }

    private void spawnBurst() {
        int[] config = new int[] { 2, 0, 1 };
        config[0] = 30;
        
        // Masking with 40 (binary 101000) keeps only bits 3 and 5, so each offset is 0, 8, 32 or
        // 40 pixels before the random sign flip, never anything in between.
        int dx = GameEngine.nextRandom() & 40;
        int dy = GameEngine.nextRandom() & 40;
        boolean rdx = (GameEngine.nextRandom() & 1) != 0;
        if (!rdx) {
            dx *= -1;
        }
        boolean rdy = (GameEngine.nextRandom() & 1) != 0;
        if (!rdy) {
            dy *= -1;
        }
        new Actor(8, 1, (posX >> 8) + dx, (posY >> 8) + dy, config);
    }

    private void computeStep() {
        // vars[4] is the step count and must not be 0. Integer division truncates, so a 100-pixel
        // span over 3 steps gives 33 per step and ends 1 pixel short.
        vars[5] = (vars[2] - vars[0]) / vars[4];
        vars[6] = (vars[3] - vars[1]) / vars[4];
    }

    // Turns to face the player before the attack that follows: bit 0 of flags is set toward smaller X.
    private void attackPlayer2() {
        if (player.posX < posX) {
            flags |= 1;
        } else {
            flags &= -2;
        }
    }
}
