public final class Actor {

    public int counter = 0;
    public boolean active;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int speed;
    public int kind;
    public int flags;
    public int groupId;
    public int animTimer;
    public int state;
    public int subState;
    public int delay;
    public int health2;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int offsetV;
    public int[] bounds;
    public int[] vars;
    public Actor owner;
    public Actor target;
    public Actor child;
    public boolean dead = false;
    public static int[] baseDamage = {3, 3, 3, 3};
    public static int[] speedTable = {10, 10, 10, 10, 15, 15, 15, 15, 15};
    public static Actor camera;
    public static Actor player;
    public static Actor floater;
    public static Actor bomber;
    public static Actor blocker;
    public static boolean paused;
    /**
     * Shared by all actors; while it is positive, no actor takes an attack step in updateShooter.
     */
    public static int cooldown2;
    public static int[] sharedTable;
    public static int sharedCount;
    public static int sharedFlags;
    public boolean removed = false;

    private void updateShooter() {
        // The hit-recoil actions set in setStateInfo (16, 9, 122) play to their last frame before the
        // AI runs again.
        if ((this.action == 16 || this.action == 9 || this.action == 122) && !this.isAtLastFrame()) {
            return;
        }
        // Phase 0 tests reach at twice vec[20]; phase 4 puts it back to vec[20].
        this.vars[13] = this.vars[20] << 1;
        // Read before the clears below, so phase 4 still sees whether bit 0x20000 was set on
        // entry.
        boolean flag = (this.flags & 0x20000) != 0;
        if (this.vars[21] > 0) {
            // The id from vec[21] is offset by 100 and played once, then the slot is cleared.
            GameEngine.playSoundVol(this.vars[21] + 100, 1);
            this.vars[21] = 0;
        }
        if (this.subState == 0) {
            this.vars[14]--;
            this.setAction(0);
            // player out of reach or actor outside the visible area
            if (!this.canApproachPlayer(this.vars[13], false, true, false) || this.posX < -GameEngine.camera.posX + this.vars[26]
                || this.posX > -GameEngine.camera.posX + 45056 - this.vars[26]) {
                // There is no return here, so the timer and pattern below still run on this
                // update.
                this.state = 6;
                handleStateChange(this.state);
                // -131073 is ~0x20000; clearing it does not change flag.
                this.flags &= -131073;
            }
            if (this.vars[14] > 0) {
                if (this.canApproachPlayer(this.vars[13], false, true, false) && !isSpecialAttack()) {
                    this.state = 6;
                    handleStateChange(this.state);
                    this.flags &= -131073;
                    return;
                }
            } else {
                // step through the attack pattern
                int index = this.vars[17];
                int step = frameCounts[this.vars[16]][index];
                // Step 0 is a wait that reloads the timer and moves on, and step 1 is an attack.
                // Any other value leaves both the index and the timer unchanged, so the same slot
                // is read again on the next update.
                if (step == 0) {
                    this.vars[14] = this.getRange();
                    this.flags &= -131073;
                    index++;
                    // Wraps to the start of the row; in a row of length 4 the index goes 3 → 0.
                    index %= frameCounts[this.vars[16]].length;
                } else if (step == 1) {
                    // needleOffsetIdx is static, so one actor's attack holds back every actor's
                    // attack step. While it is positive the index stays put and the step is
                    // retried after another getRange() wait.
                    if (cooldown2 <= 0) {
                        if (this.vars[12] == 7) {
                            if (GameEngine.abs(player.posX - this.posX) <= 17920
                                && GameEngine.abs(player.posY - this.posY) < 17920 && this.isAhead(player)) {
                                this.setPendingState(13);
                                this.vars[14] = this.getRadius();
                            } else {
                                cooldown2 = 0;
                                this.vars[41] = 0;
                                this.subState = 0;
                            }
                        } else {
                            this.setPendingState(2);
                        }

                        index++;
                        index %= frameCounts[this.vars[16]].length;
                    } else {
                        this.vars[14] = this.getRange();
                    }
                }

                this.vars[17] = index;
            }
        }
        // Phases 2 and 13 break out to the firing animation below. Every other listed phase
        // returns from its own case, and unlisted phases, including 0, return at default.
        switch (this.subState) {
            case 2:
                break;

            case 3:
                this.vars[14]--;
                this.flags &= -131073;

                if (this.action == 139) {
                    // The grab lands once, on frame 3 of action 139, and ends the phase.
                    if (this.actionFrame == 3) {
                        player.interact(15, this.flags & 1, 2);
                        this.subState = 4;
                        this.vars[14] = this.getRadius();
                    }
                } else {
                    // These three checks run in order and the last setAction wins. A player in
                    // reach (11264 = 44 px) gets 139 even at a ledge, where the actor would
                    // otherwise revert to its saved position with action 137.
                    if (GameEngine.abs(player.posX - this.posX) > 11264 && GameEngine.abs(player.posY - this.posY) < 10240
                        && this.isAhead(player) && player.state != 9) {
                        this.setAction(138);
                    }

                    if (this.atLedge() || this.isBlockedAt(this.posX, true)) {
                        // vec[1] and vec[2] are also written by takeHit with the position at
                        // death.
                        this.posX = this.vars[1];
                        this.posY = this.vars[2];
                        // -33554433 is ~0x2000000.
                        this.flags &= -33554433;
                        this.setAction(137);
                    }

                    if (GameEngine.abs(player.posX - this.posX) <= 11264 && GameEngine.abs(player.posY - this.posY) < 10240
                        && this.isAhead(player) && player.state != 9) {
                        this.setAction(139);
                    }
                }

                if (this.vars[14] <= 0) {
                    this.subState = 4;
                    this.vars[14] = this.getRadius();
                }

                return;

            case 4: {
                if (!GameEngine.soundEnabled) {
                    this.findFloor();
                }

                this.vars[13] = this.vars[20];
                this.vars[14]--;
                boolean farReach = this.canApproachPlayer(46080, false, false, false);
                boolean nearReach = this.canApproachPlayer(this.vars[20], false, false, false);
                if (!farReach && !nearReach || this.vars[14] > 13
                    || this.isBlockedAt(this.posX + ((this.flags & 1) == 0 ? 4096 : -4096), false)) {
                    if (flag) {
                        this.setAction(5);
                    } else {
                        this.setAction(137);
                    }
                } else {
                    this.flags &= -131073;
                    this.setAction(137);
                }

                if (this.vars[14] <= 0) {
                    // This is the same one-tile probe. When it is blocked, variant 7 leaves for
                    // state 5 and the others face the player and restart the timer.
                    if (!this.isBlockedAt(this.posX + ((this.flags & 1) == 0 ? 4096 : -4096), false)) {
                        if (!farReach && !nearReach) {
                            if (this.vars[12] == 7 && !this.isAhead(player)) {
                                this.turnAround(player);
                            }

                            this.state = 5;
                            this.subState = 4;
                            return;
                        }

                        if (!this.isAhead(player)) {
                            this.turnAround(player);
                        }

                        // A player with vec[40] == 1 makes this actor shoot (phase 2) instead of
                        // closing in.
                        if (player.vars[40] == 1) {
                            this.subState = 2;
                            return;
                        }

                        this.subState = 3;
                        this.vars[14] = getDelay();
                        return;
                    }

                    if (this.vars[12] == 7) {
                        this.state = 5;
                        this.subState = 4;
                        return;
                    }

                    if (!this.isAhead(player)) {
                        this.turnAround(player);
                    }

                    this.vars[14] = this.getRadius();
                }
                return;
            }

            case 10:
                this.vars[14]--;
                if (this.vars[14] <= 0) {
                    this.setAction(160);

                    // The hit is checked only on frame 3 at substate 0, within 10240 (40 px) on
                    // both axes.
                    if (this.action == 160 && this.actionFrame == 3 && this.offsetV == 0) {
                        GameEngine.playSoundAsync(36);
                        if (GameEngine.abs(player.posX - this.posX) <= 10240 && GameEngine.abs(player.posY - this.posY) < 10240) {
                            player.interact(10, (this.flags & 1) == 0 ? 0 : 1, 2);
                            // The nudge is skipped while the player is in state 11, 19, 12 or 3.
                            if (player.state != 11 && player.state != 19 && player.state != 12
                                && player.state != 3) {
                                tryNudgePlayer(this.flags & 1);
                            }
                        }
                    }
                }

                if (this.action == 160 && this.isAtLastFrame()) {
                    // With -1 the decrement in phase 0 leaves -2, so the pattern steps on the very
                    // next update.
                    this.vars[14] = -1;
                    if (this.isFrontClear()) {
                        // A clear front sets the shared cooldown and holds back every actor's
                        // attack step while it stays positive; a blocked front zeroes it.
                        cooldown2 = this.getRange();
                        this.setPendingState(2);
                        return;
                    }
                    cooldown2 = 0;
                    this.vars[41] = 0;
                    this.subState = 0;
                }

                return;

            case 11:
                if (this.isAtLastFrame()) {
                    this.vars[14] = -1;
                    cooldown2 = this.getRange();
                    this.subState = 0;
                }
                return;

            case 12:
                this.setAction(170);
                if (this.actionFrame >= 14 && this.actionFrame <= 19) {
                    int[] bounds = this.getBounds();
                    // Trims 10240 (40 px) off the fourth bound before the overlap test on frames
                    // 14 to 19.
                    bounds[3] -= 10240;
                    if (intersects(bounds, player.getBounds())) {
                        player.updateTimers(20, this.flags & 1, 15);
                    }
                }

                if (this.isAtLastFrame()) {
                    this.setAction(198);
                    this.state = 4;
                    GameEngine.playSoundAsync(37);
                }
                return;

            case 13:
                if (this.vars[12] == 7) {
                    this.setAction(14);
                }

                // Variant 7 strikes twice per swing, on frames 2 and 6, within 17920 (70 px) on
                // both axes.
                if (this.vars[12] == 7 && this.offsetV == 0 && (this.actionFrame == 2 || this.actionFrame == 6)
                    && GameEngine.abs(player.posX - this.posX) <= 17920 && GameEngine.abs(player.posY - this.posY) < 17920) {
                    player.interact(10, (this.flags & 1) == 0 ? 0 : 1, 2);
                    if (player.state != 11 && player.state != 19 && player.state != 12
                        && player.state != 3) {
                        tryNudgePlayer(this.flags & 1);
                    }
                }
                break;

            default:
                return;
        }

        if (this.vars[12] == 12) {
            this.setAction(15);
        } else {
            this.setAction(14);
        }

        // fire a projectile on the shooting frame
        if (this.vars[12] == 8 && this.actionFrame == 4 && this.offsetV == 0) {
            // The spawn point is in whole pixels (>> 8 drops the 8 fraction bits), 25 px above the
            // actor; y = 25600 gives 75.
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -16 : 16);
            // params[0] is ±2048 by facing, and params[4] selects the projectile (13, 14 or 4 by
            // variant).
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 13;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            // The projectile inherits only the facing bit and keeps this actor as its owner.
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.update3();
        } else if (this.vars[12] == 11 && this.actionFrame == 4 && this.offsetV == 0) {
            GameEngine.playSoundAsync(41);
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -52 : 52);
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 14;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.update3();
        } else if ((this.actionFrame == 4 || this.actionFrame == 6 || this.actionFrame == 8) && this.offsetV == 0
            && this.vars[12] == 12) {
            GameEngine.playSoundAsync(9);
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -12 : 12);
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 4;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.update3();
        } else if (this.actionFrame == 1 && this.offsetV == 0
            && (this.vars[12] == 9 || this.vars[12] == 10 || this.vars[12] == 13)) {
            GameEngine.playSoundAsync(9);
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -12 : 12);
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 4;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.update3();
        }

        if (this.isAtLastFrame()) {
            // Same reset as phase 11: the pattern steps on the next update and the shared cooldown
            // is set.
            this.vars[14] = -1;
            cooldown2 = this.getRange();
            this.subState = 0;
        }
    }

    private void setStateInfo(int damage, int direction, int hitType) {
        // An actor that is already dead or in state 2 ignores further hits, including their sounds
        // and counters.
        if (this.health2 <= 0 || this.state == 2) {
            return;
        }
        switch (hitType) {
            case 27:
                GameEngine.playSoundAsync(14);
                break;
            case 32:
                GameEngine.playSoundAsync(40);
                break;
            case 34:
                GameEngine.playSoundAsync(39);
                break;
            default:
                break;
        }
        // these hit types deal fixed damage and kill after three hits
        if (hitType == 18 || hitType == 17 || hitType == 21 || hitType == 26) {
            // hitDamage is indexed by GameEngine.difficulty, so difficulty must be 0 to 3.
            damage = baseDamage[GameEngine.difficulty];
            // vec[38] counts these hits over the actor's life, and the third kills whatever hp
            // remains.
            this.vars[38]++;
            if (this.vars[38] >= 3) {
                this.health2 = 0;
            }
        }
        if (hitType == 23 || hitType == 24) {
            this.health2 = 0;
        }
        boolean damaged = false;
        // A positive vec[43] blocks hp loss, but the fixed-damage hit count and the instant kills
        // above still apply, so hp can reach 0 here without damaged being set.
        if (this.vars[43] <= 0) {
            this.health2 -= damage;
            damaged = true;
        }
        // Counted for any hit whose parent is owned by the player, even when vec[43] blocked the
        // damage.
        if (this.target != null && this.target.owner == player && this.target.kind != 165) {
            GameEngine.hitCount++;
        }
        if (this.health2 <= 0) {
            // vec[39] ends as 1 only when direction equals the facing bit; several types also set
            // vec[47].
            this.vars[1] = this.posX;
            this.vars[2] = this.posY;
            this.vars[39] = 0;
            if (hitType == 27) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                    this.changeState(60, 2, true);
                    this.vars[47] = 24;
                } else {
                    this.changeState(59, 2, true);
                    this.vars[47] = 23;
                }
                this.playHitSound(-1);
            } else if (hitType == 33) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                    this.changeState(62, 2, true);
                    this.vars[47] = 26;
                } else {
                    this.changeState(61, 2, true);
                    this.vars[47] = 25;
                }
                this.playHitSound(-1);
            } else if (hitType == 32) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                    this.changeState(76, 2, true);
                } else {
                    this.changeState(75, 2, true);
                }
                this.playHitSound(-1);
            } else if (hitType == 34) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                }
                this.changeState(63, 2, true);
                this.vars[47] = 27;
                this.playHitSound(-1);
            } else if (hitType == 29 || hitType == 30) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                    this.changeState(197, 2, false);
                } else {
                    this.changeState(144, 2, false);
                }
                this.playHitSound(-1);
            } else if (hitType == 22) {
                this.changeState(172, 2, false);
                this.playHitSound(-1);
                GameEngine.defeatCount++;
                player.enterState(15, player.subState);
            } else if (hitType == 26) {
                this.changeState(58, 2, true);
            } else if (hitType == 7) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                    this.changeState(197, 2, true);
                } else {
                    this.changeState(58, 2, true);
                }
                this.playHitSound(-1);
            } else if (hitType == 4) {
                if (direction == (this.flags & 1)) {
                    this.vars[39] = 1;
                    this.changeState(197, 2, true);
                } else {
                    this.changeState(58, 2, true);
                }
                this.playHitSound(-1);
            } else if (hitType == 18 || hitType == 24) {
                this.playHitSound(36);
                this.vars[39] = 1;
                // Flips the facing bit when the main actor is ahead.
                if (this.isAhead(GameEngine.player)) {
                    this.flags ^= 1;
                }
                this.changeState(197, 2, true);
                if (hitType == 24) {
                    GameEngine.defeatCount++;
                }
            } else if (hitType == 17 || hitType == 23) {
                this.playHitSound(36);
                this.changeState(58, 2, false);
                if (hitType == 23) {
                    GameEngine.defeatCount++;
                }
            } else if (hitType == 21) {
                this.playHitSound(36);
                this.changeState(161, 2, false);
            } else if (hitType == 6) {
                this.changeState(58, 2, false);
                this.playHitSound(-1);
            } else if (hitType == 9) {
                this.playHitSound(24);
                this.enterState(1, 2);
            } else if (hitType == 8) {
                // Types 8 and 10 stun (state 12) instead of entering a death state, even at 0 hp.
                this.vars[14] = getStunTime();
                this.state = 12;
                this.setAction(0);
            } else if (hitType == 0) {
                this.changeState(58, 2, false);
                this.playHitSound(-1);
            } else if (hitType == 10) {
                this.vars[14] = getStunTime();
                this.state = 12;
                this.setAction(0);
            } else {
                this.state = 2;
                this.playHitSound(-1);
            }
            // Set by every branch above, the stun branches included.
            this.flags |= 0x40000000;
            // Releases an owner of these kinds by clearing that owner's own owner link.
            if (this.owner != null && (this.owner.kind == 17420 || this.owner.kind == 17421 || this.owner.kind == 17474)) {
                this.owner.owner = null;
            }
        } else if (this.vars[43] <= 0) {
            if (hitType == 27) {
                // A second type-27 hit during the first reaction (113/114) uses the follow-up
                // 122/123.
                boolean alreadyHit = this.action == 113 || this.action == 114;
                if (direction == (this.flags & 1)) {
                    this.changeState(alreadyHit ? 123 : 114, 6, true);
                } else {
                    this.changeState(alreadyHit ? 122 : 113, 6, true);
                }
            } else if (hitType == 33) {
                if (direction == (this.flags & 1)) {
                    this.changeState(116, 6, true);
                } else {
                    this.changeState(115, 6, true);
                }
            } else if (hitType == 32) {
                if (direction == (this.flags & 1)) {
                    this.changeState(76, 6, true);
                } else {
                    this.changeState(75, 6, true);
                }
            } else if (hitType == 34) {
                this.changeState(117, 6, true);
            } else if (hitType == 26) {
                this.changeState(136, 12, true);
            } else if (hitType == 18) {
                GameEngine.playSoundAsync(36);
                this.vars[14] = getStunTime();
                if (this.isAhead(GameEngine.player)) {
                    this.flags ^= 1;
                }
                this.changeState(130, 12, true);
            } else if (hitType == 17) {
                if (player.action != 23) {
                    GameEngine.playSoundAsync(36);
                }
                this.vars[14] = getStunTime();
                this.enterState(126, 12);
            } else if (hitType == 21) {
                if (player.action != 23) {
                    GameEngine.playSoundAsync(36);
                }
                this.vars[14] = getStunTime();
                this.enterState(162, 12);
            } else if (hitType == 10) {
                this.vars[14] = getStunTime();
                this.state = 12;
                this.setAction(0);
            } else if (hitType == 8) {
                this.vars[14] = getStunTime();
                this.state = 12;
                this.setAction(0);
            } else if (hitType == 29 || hitType == 30) {
                if (direction == (this.flags & 1)) {
                    this.changeState(130, 6, true);
                } else {
                    this.changeState(126, 6, true);
                }
            } else if (this.state != 0) {
                if (player.state == 11) {
                    this.setAction(17);
                } else if ((this.flags & 0x20000) == 0) {
                    this.setAction(16);
                } else {
                    this.setAction(9);
                }
                if (this.state != 7) {
                    this.state = 6;
                    handleStateChange(this.state);
                } else if (this.vars[12] == 7) {
                    this.subState = 4;
                    this.vars[14] = this.getRadius();
                } else {
                    this.subState = 0;
                    this.vars[14] = 1;
                }
            }
        }
        // below half health start the recovery timer
        if (this.vars[40] != -1) {
            // The threshold is half of vec[40], or half of getSpeed() when vec[40] is -1. For
            // example, vec[40] = 20 arms the recovery timer once hp drops below 10. Only a hit
            // that actually took hp arms it, and vec[43] = -1 opts out.
            if (this.health2 < this.vars[40] >> 1 && this.vars[43] != -1 && damaged) {
                this.vars[43] = this.getRecoverTime();
            }
        } else if (this.health2 < this.getSpeed() >> 1 && this.vars[43] != -1 && damaged) {
            this.vars[43] = this.getRecoverTime();
        }
    }

    private void playHitSound(int sound) {
        // Whenever counter is a multiple of 3, sound 31 plays instead of the given sound and the
        // streak resets. Otherwise a negative sound plays nothing but still extends the streak.
        if (this.delay % 3 == 0) {
            GameEngine.playSoundAsync(31);
            GameEngine.hitStreak = 0;
            return;
        }
        if (sound >= 0) {
            GameEngine.playSoundAsync(sound);
        }
        GameEngine.hitStreak++;
    }

    /**
     * Returns 0, 1 or 2, and the first matching check wins, so reordering changes results. For
     * example, mode != 0 with player action 67 gives 0 before the later check that would give 2.
     */
    private int playerContactLevel() {
        if (player.state == 2) {
            return 0;
        }
        if (this.kind == 19211 && (this.state == 2 || this.state == 4)
            || this.kind == 2140 && (this.state == 7 || this.state == 4 || this.state == 6
            || this.state == 3 && this.subState == 4)) {
            return 0;
        }
        if (player.state == 21 || player.state == 29) {
            return 2;
        }
        if (player.vars[40] == 1) {
            return 2;
        }
        // Returns 2 when the player is within 8192 (32 px) horizontally of both flank actors.
        if (floater != null && bomber != null && GameEngine.abs(player.posX - floater.posX) < 8192
            && GameEngine.abs(player.posX - bomber.posX) < 8192) {
            return 2;
        }
        int playerAction = player.action;
        if (this.groupId != 0 && (player.state == 11 || playerAction == 67 || playerAction == 150)) {
            return 0;
        }
        if (player.state == 11 || player.state == 12 || playerAction == 26 || playerAction == 20
            || playerAction == 25 || playerAction == 21 || playerAction == 67 || playerAction == 150) {
            if (this.state == 2) {
                return 0;
            }
            return 2;
        }
        if (player.state == 12) {
            return 0;
        }
        if (playerAction == 23 || playerAction == 23 || playerAction == 96 || playerAction == 195 || isSpecialAttack()) {
            return 0;
        }
        // Returns 2 only when all four hold: the screen or camera is locked, the player is outside
        // the band from 8192 (32 px) past the camera's left edge to 8192 short of its right edge
        // (45056 = 176 px in 8-bit fixed point), kind is 19211, and the actor is not mid-animation
        // in state 8.
        if (!(!paused && !GameEngine.cameraLocked
            || player.posX >= -camera.posX + 8192 && player.posX <= -camera.posX + 45056 - 8192
            || this.kind != 19211 || this.state == 8 && !this.isAtLastFrame())) {
            return 2;
        }
        if (player.vars[26] == 1 && (this.state == 2 || this.subState == 2)) {
            return 0;
        }
        if (playerAction == 58 && player.vars[26] == 1) {
            return 2;
        }
        if (this.kind == 19211 && this.state == 3 && this.health2 <= 0) {
            return 0;
        }
        if (this.kind == 19211 && this.state == 8 && !this.isAtLastFrame()) {
            return 0;
        }
        if (this.kind == 2140 && this.state == 3 && (this.subState == 2 || this.subState == 3)) {
            return 0;
        }
        if (player.state == 9 || playerAction == 40 || playerAction == 39 || playerAction == 215) {
            // Only applies when this actor's y lies from the player's y down to one tile (4096)
            // below it.
            if (this.posY < player.posY || this.posY > player.posY + 4096) {
                return 0;
            }
            if (this.kind == 19211 && (this.state != 1 && this.state != 5 || this.action == 2)) {
                return 0;
            }
            if (this.kind == 2140 && (this.state != 0 && this.state != 1 || this.action == 127)) {
                return 0;
            }
        }
        // The attacking actions listed return 2; every other action returns 1.
        if (playerAction != 32 && playerAction != 33 && playerAction != 34 && playerAction != 27 && playerAction != 28
            && playerAction != 206 && playerAction != 30 && playerAction != 35 && playerAction != 36
            && playerAction != 37 && playerAction != 31) {
            return 1;
        }
        return 2;
    }

    private void playPendingSound() {
        // Same one-shot pattern as vec[21], with vec[42] passed as the flag.
        if (this.vars[22] > 0) {
            GameEngine.playSoundVol(this.vars[22] + 100, this.vars[42]);
            this.vars[22] = 0;
        }
    }

    /**
     * Only entry into state 6, for variants 7 to 13 on levels 0 to 8, reloads the timer. Actors
     * owned by kinds 17420, 17421 or 17474 get -1 and act on the next update.
     */
    private void handleStateChange(int newState) {
        if (newState != 6) {
            return;
        }
        if (this.vars[12] < 7 || this.vars[12] > 13) {
            return;
        }
        if (GameEngine.level < 0 || GameEngine.level > 8) {
            return;
        }
        if (this.owner != null && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)) {
            this.vars[14] = -1;
            return;
        }
        this.vars[14] = this.getRange();
    }

    /**
     * Probes one point 32 px ahead and 41 px up, converted to 16 px tiles, where a value of 8
     * means blocked. With x = y = 25600 facing +x, the point is pixel (132, 59), which is tile (8,
     * 3).
     */
    private boolean isFrontClear() {
        int qx = posX >> 8;
        int qy = posY >> 8;
        int cx = ((flags & 1) != 0 ? -32 : 32) + qx;
        int cy = qy - 48 + 7;
        if (scaledDistance(cx << 8 >> 12, cy << 8 >> 12) != 8) {
            return true;
        }
        return false;
    }

    private void updateWaitTimer() {
        // A 152/153 animation plays to its last frame before another one is chosen.
        if (action >= 152 && action <= 153 && !isAtLastFrame()) {
            return;
        }
        // An out-of-range vec[36] is treated as 3.
        if (vars[36] < 0 || vars[36] > 3) {
            vars[36] = 3;
        }
        // 3 picks 152 or 153 at random, 1 and 2 pick 152 and 153, and 0 selects action 0.
        if (vars[36] == 3) {
            setAction(152 + GameEngine.nextRandom() % 2);
        } else if (vars[36] == 0) {
            setAction(0);
        } else if (vars[36] < 3) {
            setAction(152 + vars[36] - 1);
        }
    }

    /**
     * x >> 12 is the 16 px tile column. When the tile checked in the row above is 8, x snaps to a
     * tile edge; x = 21248 (tile 5) snaps to 20480, 24576 or 16384.
     */
    private void snapToTileEdge() {
        int qx = posX >> 12;
        int qy = posY >> 12;
        if (state != 5 && !isDying() && (flags & 1) == 0
                && scaledDistance(qx + 1, qy - 1) == 8) {
            posX = qx << 12;
        }
        if (state != 5 && !isDying() && (flags & 1) != 0
                && scaledDistance(qx - 1, qy - 1) == 8) {
            // Parsed as (qx + 1) << 12, since shift binds looser than addition.
            posX = qx + 1 << 12;
        }
        if (state == 5 && (flags & 1) != 0
                && scaledDistance(qx + 2, qy - 1) == 8) {
            posX = qx << 12;
        }
        if (state == 5 && (flags & 1) == 0
                && scaledDistance(qx - 1, qy - 1) == 8) {
            posX = qx + 1 << 12;
        }
        if (isDying() && (flags & 1) != 0
                && scaledDistance(qx - 2, qy - 1) == 8) {
            posX = qx + 1 << 12;
        }
        if (isDying() && (flags & 1) == 0
                && scaledDistance(qx + 2, qy - 1) == 8) {
            posX = qx - 1 << 12;
        }
    }
}
