public final class Actor {

    public int counter = 0;

    public boolean active;

    // Position X, fixed point with 8 fractional bits
    public int posX;

    // Position Y, fixed point with 8 fractional bits
    public int posY;

    // Previous X
    public int prevX;

    // Previous Y
    public int prevY;

    public int angle;

    public int targetId = -1;

    // Actor type ID
    public int kind;

    // Rendering/collision flags
    // bit 0: facing left
    public int flags;

    // --- State machine ---
    // Current state (selects the per-frame handler)
    public int state;

    public int subState;

    // Timer/counter for action delays
    public int delay;

    // Health value
    public int health2;

    // Associated sprite sheet (animation)
    public Sprite animation;

    // Current action (set via setAction)
    public int action;

    // Sprite frame within current action
    public int actionFrame;

    // Cached bounding box
    public int[] bounds;

    // Per-instance state flags and parameters
    public int[] vars;

    // Linked actor reference
    public Actor owner;

    // Child actor reference
    public Actor child;

    // Chain link/linking
    public Actor downLink;
    public boolean dead = false;

    public static int[] accelTable = {3, 5, 5, 5, 5, 10, 10, 10, 10};
    public static int[] SPEED_TABLE = {10, 10, 10, 10, 15, 15, 15, 15, 10};
    public static int[] speedTable = {10, 10, 10, 10, 15, 15, 15, 15, 15};
    public static int[] indexTable;
    public static int[] valueTable;
    public static Actor camera;
    public static Actor player;
    public static Actor anchor;
    public static Actor floater;
    public static Actor bomber;
    public static boolean paused;
    public static int cooldown2;
    public static int hurtTimer;
    public static int globalCounter;
    public static int globalTimer;
    public boolean marked;

    private void update() {
        if (this == anchor) {
            return;
        }
        if (GameEngine.soundMuted) {
            if ((GameEngine.keyPressedEdge & 0x404) != 0) {
                // 0x1000 is 16 pixels with 8 fractional bits, so each key edge moves the actor by
                // 16 pixels. Each mask tests either of two key bits.
                posY -= 0x1000;
            }
            if ((GameEngine.keyPressedEdge & 0x900) != 0) {
                posY += 0x1000;
            }
            if ((GameEngine.keyPressedEdge & 0x1010) != 0) {
                posX -= 0x1000;
                GameEngine.menuSelected = 1;
                flags |= 1;
            }
            if ((GameEngine.keyPressedEdge & 0x2040) != 0) {
                posX += 0x1000;
                GameEngine.menuCount2 = 1;
                flags &= ~1;
            }
            GameEngine.refreshView();
            return;
        }
        updateMonsterLink();
        if ((flags & 0x20000) == 0) {
            vars[85] = 0;
        }
        if (state == 1 || state == 5 || state == 6) {
            if ((GameEngine.keyPressedEdge & 1) != 0 && vars[40] == 0 && vars[82] >= 8) {
                state = 40;
            }
        }
        // Recharge for state 40: every 12 frames outside state 40, vars[82] rises by one, up to
        // 16. Entry needs 8, so refilling from empty to usable takes 8 * 12 = 96 frames.
        if (state != 40 && vars[82] < 16) {
            vars[83]++;
            if (vars[83] == 12) {
                vars[82]++;
                vars[83] = 0;
            }
        }
        if (GameEngine.checkStageStart()) {
            return;
        }
        updateBoundsFlag();
        if (animation != null && isAtLastFrame()) {
            advanceTransform();
        }
        if (subState == 2 && child != null && !isInsideRange(this, child)) {
            releaseTarget();
        }
        // Recorded before any state handler moves the actor. The earlier returns (anchor, the
        // soundMuted branch, checkStageStart) leave the previous values in place.
        prevX = posX;
        prevY = posY;
        // bonusPoints is zeroed on any frame outside state 30, so leaving the special attack
        // always resets it.
        if (state != 30 && GameEngine.bonusPoints != 0) {
            GameEngine.bonusPoints = 0;
        }
        if (GameEngine.cameraSnapping && GameEngine.keyPressedEdge != 0) {
            GameEngine.cameraSnapping = false;
        }
        if (GameEngine.fadeIn || GameEngine.badgeSprite != null) {
            if (state == 11 || state == 19) {
                setAction(20);
                flags |= 0x20000000;
                return;
            }
            resetGroundState();
            flags |= 0x20000000;
            return;
        }
        // Clears bit 29, which the freeze branch above sets, so the bit is set only on frames
        // where the handlers were skipped.
        flags &= 0xDFFFFFFF;
        if (vars[57] < 12) {
            vars[57]++;
        }
        if (state != 11 && state != 7 && state != 8 && state != 15) {
            vars[21] = 0;
        }
        // Count frames spent in the same action.
        if (vars[50] != action) {
            vars[50] = action;
            vars[51] = 0;
        } else {
            vars[51]++;
        }
        if (GameEngine.soundEnabled) {
            updateState();
            return;
        }
        findNearestNeighbours();
        setSpriteFlag(true);
        if (cooldown2 > 0) {
            cooldown2--;
        }
        // With vars[40] set, only this reduced set of states runs, and the frame ends here.
        // hurtTimer, the death check and vars[47] are not updated on this path.
        if (vars[40] == 1) {
            vars[3] = posY;
            setSpriteFlag(false);
            if (action == 40 || action == 149 || action == 215 || action == 55 || action == 129 || action == 228) {
                if (isAtLastFrame()) {
                    resetGroundState();
                    state = 1;
                }
            }
            switch (state) {
                case 1:
                    dispatchMove();
                    return;
                case 5:
                    updateJumping();
                    return;
                case 6:
                    updateRunning();
                    return;
                case 8:
                    updateAltSliding();
                    return;
                case 15:
                    updateBehavior();
                    return;
                case 20:
                    applySlide();
                    return;
                case 33:
                    updateTurning();
                    break;
            }
            return;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if (paused && action != 150 && vars[25] == 0) {
            clearPendingReset();
        }
        if (GameEngine.menuOpen && bomber == null && floater == null && GameEngine.animStep <= 0 && vars[25] == 0) {
            GameEngine.menuOpen = false;
            GameEngine.chainCount = 3;
        }
        // Sets bits 31, 30, 25 and 15 every frame. The next test then clears bits 15 and 16, and
        // the test after may set 16 again, so these three steps must stay in this order.
        flags |= 0xC2008000;
        if (state == 4 || state == 11 || state == 12 || vars[9] == 1 || vars[78] == 1 || vars[22] == 1) {
            flags &= 0xFFFE7FFF;
        }
        if (action == 67 || action == 150) {
            flags |= 0x10000;
        }
        // During actions 55, 57 and 228 the frame ends early until the animation finishes, which
        // also holds off the death check. Holding either bit of 0x900 during 55 or 228 switches to
        // 57.
        if (action == 57 || action == 55 || action == 228) {
            if ((((GameEngine.keyPressedEdge & 0x900) != 0) || ((GameEngine.keyState & 0x900) != 0)) && (action == 55 || action == 228)) {
                flags |= 0x20000;
                setAction(57);
            }
            if (!isAtLastFrame()) {
                return;
            }
            delay = 0;
            state = 1;
            resetGroundState();
        }
        if (state != 2 && state != 4 && action != 51 && action != 92 && action != 151 && action != 248 && action != 92
                && action != 92 && action != 67 && action != 150 && (health2 <= 0 || ((posY >> 12) - 3) >= GameEngine.mapHeight)) {
            health2 = 0;
            // health2 is forced to 0 so a fall off the map and a health loss leave the same state.
            // State 2 is excluded above, so this runs once per death.
            changeState(51, 2, false);
            spawnAttack(1);
        }
        switch (state) {
            case 1:
                updateFrame();
                break;
            case 2:
                updateFallState();
                break;
            case 3:
                moveWalking();
                break;
            case 4:
                updateStepping();
                break;
            case 5:
                updateClimbing();
                break;
            case 6:
                updateWalking();
                break;
            case 7:
                updatePursuit();
                break;
            case 8:
                updateSliding();
                break;
            case 9:
                updateState2();
                break;
            case 10:
                alignToTile();
                break;
            case 11:
                handleSlide();
                break;
            case 12:
                enterAir();
                break;
            case 15:
                updateBehavior();
                break;
            case 19:
                tryWalkLeft();
                break;
            case 21:
                waitForInput();
                break;
            case 29:
                handleMode29();
                break;
            case 30:
                updateSpecialAttack();
                break;
            case 33:
                updateTurning();
                break;
            case 40:
                handleMode40();
                break;
        }
        // Only reached when the state switch completes, so the early returns above leave vars[47]
        // unchanged.
        vars[47] = flags & 1;
    }

    private void waitForInput() {
        setAction(122);
        // A held key returns to state 1 and runs updateFrame in the same frame. If the animation
        // also ended, resetGroundState runs a second time.
        if (GameEngine.keyState != 0) {
            state = 1;
            resetGroundState();
            updateFrame();
        }
        if (isAtLastFrame()) {
            state = 1;
            resetGroundState();
        }
    }

    private void handleMode29() {
        setAction(0x7c);
        if (GameEngine.keyState != 0) {
            state = 1;
            resetGroundState();
            // Matches the vars[40] split in update: dispatchMove instead of updateFrame.
            if (vars[40] == 1) {
                dispatchMove();
            } else {
                updateFrame();
            }
        }
        if (isAtLastFrame()) {
            state = 1;
            resetGroundState();
        }
    }

    private void updateSpecialAttack() {
        int boost = 0;
        // Created on first use and then moved with this actor every frame. Actors here are
        // constructed with pixel coordinates (posX >> 8).
        if (downLink == null) {
            downLink = new Actor(0x89, 18, this.posX >> 8, this.posY >> 8, new int[]{0});
        }
        if (downLink != null) {
            downLink.posX = this.posX;
            downLink.posY = this.posY;
            downLink.flags = this.flags;
        }
        if (this.action != 0x89) {
            setAction(0x88);
            if (GameEngine.bonusPoints == 0) {
                if ((this.flags & 1) == 0) {
                    boost = 4864;
                    GameEngine.bonusPoints = 79;
                } else {
                    boost = -4864;
                    GameEngine.bonusPoints = -79;
                }
                // Shift binds looser than addition, so the whole sum (boost + posX + camera.posX)
                // is shifted to pixels. For example, facing right at posX 0x6400 with camera at 0
                // gives (4864 + 25600) >> 8 = 119, which is 19 pixels ahead of the actor's 100.
                GameEngine.dragTargetX = boost + this.posX + camera.posX >> 8;
                GameEngine.shakeTimer = 0 + this.posY - 12288 + camera.posY >> 8;
            }
        }
        // Reapplied every frame, so turning around flips the sign of bonusPoints and the 19-pixel
        // lead. 12288 puts shakeTimer 48 pixels above posY.
        if (GameEngine.bonusPoints != 0) {
            if ((this.flags & 1) == 0) {
                boost = 4864;
                if (GameEngine.bonusPoints < 0) {
                    GameEngine.bonusPoints = 79;
                } else {
                    GameEngine.bonusPoints = 79;
                }
            } else {
                boost = -4864;
                if (GameEngine.bonusPoints > 0) {
                    GameEngine.bonusPoints = -79;
                } else {
                    GameEngine.bonusPoints = -79;
                }
            }
            GameEngine.dragTargetX = boost + this.posX + camera.posX >> 8;
            GameEngine.shakeTimer = 0 + this.posY - 12288 + camera.posY >> 8;
        }
        if (this.action == 0x89 && isAtLastFrame()) {
            this.flags |= 0x20000;
            resetGroundState();
            this.state = 1;
            GameEngine.bonusPoints = 0;
            if (this.downLink != null) {
                this.downLink.setAction(0);
            }
        }
        boolean inputA = (GameEngine.keyPressedEdge & 0x4020) != 0;
        boolean upHeld = (GameEngine.keyState & 0x404) != 0;
        boolean downHeld = (GameEngine.keyState & 0x900) != 0;
        boolean inputB = checkInputB();
        boolean inputA2 = checkInputA();
        boolean forwardHeld = (GameEngine.keyState & 8) != 0 && (this.flags & 1) == 0
                || (GameEngine.keyState & 2) != 0 && (this.flags & 1) != 0;
        boolean blockedAhead = isBlockingFlags(GameEngine.keyState, this.flags ^ 1);
        boolean halfBlockedHere = isHalfBlockFlags(GameEngine.keyState, this.flags);
        boolean halfBlockedOpposite = isHalfBlockFlags(GameEngine.keyState, this.flags ^ 1);
        boolean rightPressed = (GameEngine.keyPressedEdge & 2) != 0;
        boolean leftPressed = (GameEngine.keyPressedEdge & 8) != 0;
        boolean downPressed = (GameEngine.keyPressedEdge & 0x80) != 0;
        boolean upPressed = (GameEngine.keyPressedEdge & 0x200) != 0;

        Actor projectile = GameEngine.bodyPool[this.vars[62]];
        // vars[62] selects the body in bodyPool. Each throw uses one unit of its vars[0], and at 0
        // or below the body goes to state 2, which blocks further throws.
        if (projectile != null && inputA && projectile.state != 2) {
            if (projectile != null) {
                projectile.vars[0]--;
                if (projectile.vars[0] <= 0) {
                    projectile.vars[1] = 0;
                    projectile.state = 2;
                }
            }
            GameEngine.playSoundAsync(18);
            // The spawn height is 25 pixels above the actor's pixel row. xVel of 2048 is 8 pixels
            // in fixed point, signed by the facing bit.
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = this.posX >> 8;
            int xVel = (this.flags & 1) != 0 ? -2048 : 2048;
            Actor throwItem = new Actor(7, 3, spawnX, spawnY, new int[]{xVel, -2048, 0, 0, 26, 0, 0});
            this.vars[24] = 0;
            throwItem.flags |= this.flags & 1;
            throwItem.owner = this;
            throwItem.update3();
            if ((this.flags & 1) != 0) {
                Actor eft = new Actor(8, 1, (this.posX >> 8) - 16, (this.posY >> 8) - 55, new int[]{40, 0, 1});
                eft.flags |= 1;
                eft.angle = 1;
            } else {
                Actor eft = new Actor(8, 1, (this.posX >> 8) + 16, (this.posY >> 8) - 55, new int[]{40, 0, 1});
                eft.flags &= ~1;
                eft.angle = 1;
            }
            if (this.action != 0x89) {
                Actor flash = new Actor(8, 1, this.posX >> 8, this.posY >> 8, new int[]{70, 0, 1});
                flash.flags = this.flags;
            }
            setAction(0x89);
            if (this.downLink != null) {
                this.downLink.setAction(1);
            }
            GameEngine.playSoundAsync(3);
            this.delay = 0;
            // A throw ends the frame, so no other input is read on that frame.
            return;
        }
        // The first matching input wins. An edge on bit 2 sets the facing bit and an edge on bit 8
        // clears it, matching forwardHeld.
        if (upHeld) {
            this.state = 1;
            resetGroundState();
            return;
        }
        if (rightPressed) {
            if ((this.flags & 1) == 0) {
                this.flags |= 1;
            }
            this.state = 1;
            resetGroundState();
            return;
        }
        if (leftPressed) {
            if ((this.flags & 1) != 0) {
                this.flags &= ~1;
            }
            this.state = 1;
            resetGroundState();
            return;
        }
        if (downPressed) {
            if ((this.flags & 1) == 0) {
                this.flags |= 1;
            }
            this.flags |= 0x20000;
            this.state = 8;
            return;
        }
        if (upPressed) {
            if ((this.flags & 1) != 0) {
                this.flags &= ~1;
            }
            this.flags |= 0x20000;
            this.state = 8;
            return;
        }
        if (downHeld) {
            this.flags |= 0x20000;
            this.state = 8;
            return;
        }
        // Input toward the current facing keeps state 30. Opposite input below turns both this
        // actor and downLink while staying in state 30.
        if (halfBlockedHere || inputB || forwardHeld) {
            return;
        }
        if (halfBlockedOpposite || inputA2 || blockedAhead) {
            if ((this.flags & 1) != 0) {
                this.flags &= ~1;
            } else if ((this.flags & 1) == 0) {
                this.flags |= 1;
            }
            if (this.downLink != null) {
                if ((this.downLink.flags & 1) != 0) {
                    this.downLink.flags &= ~1;
                } else if ((this.downLink.flags & 1) == 0) {
                    this.downLink.flags |= 1;
                }
            }
        }
        return;
    }

    private boolean tryAttack() {
        if (player.dead) {
            return false;
        }
        if (this.state == 15) {
            return false;
        }
        if (this.action == 13) {
            return false;
        }
        if (this.action == 11) {
            return false;
        }
        if (this.action == 139) {
            return false;
        }
        if (this.action == 107) {
            return false;
        }
        if (this.action == 99) {
            return false;
        }
        if (this.action == 0xc) {
            return false;
        }
        // vars[5] must be 0 or a single bit from 1 to 64. Any other value is never reached again
        // by the doubling walk, so the loop only ends if a usable bit is found. With 0 the walk
        // stays at 0 and returns false after one pass.
        int i = this.vars[5];
        int newFacing2 = i;
        boolean result2 = false;
        // Walks the bits after vars[5], wrapping from 64 to 1, and takes the first one set in
        // vars[6]. The start bit is tried last. For example, vars[5] = 8 and vars[6] = 65 tries 16
        // and 32, then picks 64. Bit 4 needs vars[13] > 0 and bit 16 needs vars[14] > 0.
        do {
            newFacing2 <<= 1;
            if (newFacing2 > 64) {
                newFacing2 = 1;
            }
            if ((this.vars[6] & newFacing2) != 0) {
                if (!(newFacing2 == 4 && this.vars[13] <= 0) && !(newFacing2 == 16 && this.vars[14] <= 0)) {
                    GameEngine.effectFlags |= 0xFFFF0000;
                    this.vars[5] = newFacing2;
                    if (newFacing2 == 8) {
                        player.animation.direction = 1;
                    } else if (newFacing2 == 4) {
                        player.animation.direction = 2;
                    } else if (newFacing2 == 16) {
                        player.animation.direction = 3;
                    } else {
                        player.animation.direction = 0;
                    }
                    result2 = true;
                }
            }
        } while (!result2 && i != newFacing2);
        // This is also true when the walk came back and chose the start bit itself, so the upper
        // half of effectFlags is set in that case too.
        if (i == newFacing2) {
            GameEngine.effectFlags |= 0xFFFF0000;
        }
        return result2;
    }

    private boolean findTarget() {
        if (player.vars[40] == 1) {
            return false;
        }
        // Only the first set flag in this else-if chain is tried. The attack overlap check below
        // always runs unless a branch returned first.
        if (this.vars[61] == 1) {
            // vars[61] is one-shot: it is cleared whether or not the body is caught.
            this.vars[61] = 0;
            Actor body = GameEngine.bodyPool[this.vars[62]];
            if (body.vars[0] > 0 && intersects(body.getBounds(), this.getBounds()) && GameEngine.bossAnims[0] != null) {
                if (GameEngine.bossAnims[0].state != 9 && GameEngine.bossAnims[0].state != 8
                        || GameEngine.bossAnims[0].state == 3 && GameEngine.bossAnims[0].subState != 3) {
                    // Snaps the actor 36 pixels (9216) to the right of the body.
                    this.posX = body.posX + 9216;
                    this.state = 30;
                    if (this.downLink != null) {
                        this.downLink.posX = this.posX;
                        this.downLink.posY = this.posY;
                    }
                    GameEngine.playSoundAsync(2);
                    return true;
                }
                return false;
            }
        } else if (this.vars[26] == 1) {
            for (int i = 0; i < GameEngine.iconCount; i++) {
                Actor w = GameEngine.entityPool05[i];
                if (w == null || w.hasCollision(1)) {
                    if (w == null || !isAhead(w)) {
                        continue;
                    }
                    // The window is under 50 pixels vertically around a point 16 pixels below
                    // posY, and 32 pixels horizontally from either posX or bounds[2].
                    if (GameEngine.abs(w.posY - (this.posY + 4096)) >= 12800
                            || (GameEngine.abs(w.posX - this.posX) > 8192 && GameEngine.abs(w.bounds[2] - this.posX) > 8192)) {
                        continue;
                    }
                    if (isPathFreeOfCrates(w)) {
                        this.enterState(83, this.state);
                        return true;
                    }
                    continue;
                }
            }
        } else if (this.vars[48] == 1) {
            for (int i = 0; i < GameEngine.languageWidgetCount; i++) {
                Actor d = GameEngine.doorPool[i];
                if (!d.hasCollision(1)) {
                    continue;
                }
                int dx = 0;
                int dy = 0;
                if (!this.isAhead(d)) {
                    continue;
                }
                if (GameEngine.abs(d.posY - (this.posY + 4096)) >= 11520
                        || (GameEngine.abs(d.posX - this.posX) > 14336 && GameEngine.abs(d.bounds[2] - this.posX) > 14336)) {
                    continue;
                }
                if ((this.flags & 1) != (d.flags & 1)) {
                    continue;
                }
                this.enterState(83, this.state);
                this.vars[48] = 0;
                return true;
            }
        } else if (this.vars[31] == 1) {
            for (int i = 0; i < GameEngine.arcCount; i++) {
                Actor arc = GameEngine.arcCache[i];
                if (!arc.hasCollision(1)) {
                    continue;
                }
                if (GameEngine.abs(arc.posX - this.posX) >= 10240) {
                    continue;
                }
                if (GameEngine.abs(arc.posY - (this.posY + 4096)) >= 12800) {
                    continue;
                }
                if (!player.isAhead(arc)) {
                    continue;
                }
                if (arc.state == 0) {
                    // Places the actor 40 pixels from the arc, on the side it approached from.
                    if (arc.posX > this.posX) {
                        this.posX = arc.posX - 10240;
                    } else {
                        this.posX = arc.posX + 10240;
                    }
                    this.enterState(83, this.state);
                    return true;
                } else if (arc.state != 0) {
                    this.vars[31] = 0;
                    player.vars[66] = -1;
                }
            }
        } else if (this.vars[27] == 1 && this.vars[57] >= 12) {
            for (int i = 0; i < GameEngine.activeCount; i++) {
                // This local shadows the static anchor field inside the loop.
                Actor anchor = GameEngine.activeObjects[i];
                if (anchor.kind != 1096) {
                    continue;
                }
                int[] ab = anchor.getBounds();
                // The anchor's box is widened by 16 pixels on both sides of indexes 0 and 2 before
                // the overlap test.
                ab[0] -= 4096;
                ab[2] += 4096;
                if (!this.intersects(this.getBounds(), ab)) {
                    continue;
                }
                if (this.action == 89 || anchor.state != 0) {
                    continue;
                }
                anchor.state = 1;
                if (this.action != 89) {
                    Actor puff = new Actor(8, 1, this.posX >> 8, this.posY >> 8, new int[]{67, 0, 1});
                    puff.flags = this.flags;
                    if (!this.isAhead(anchor)) {
                        this.flags ^= 1;
                    }
                }
                this.enterState(89, this.state);
                this.vars[57] = 0;
                this.vars[27] = 0;
                if ((player.flags & 0x20000) != 0) {
                    this.flags ^= 0x20000;
                }
                return true;
            }
        } else if (this.vars[81] == 1) {
            Actor breakTarget = GameEngine.chainPool[player.vars[49]];
            if ((breakTarget.kind == 159 || breakTarget.kind == 160 || breakTarget.kind == 161 || breakTarget.kind == 123
                    || breakTarget.kind == 140 || breakTarget.kind == 122 || breakTarget.kind == 125 || breakTarget.kind == 119)
                    && breakTarget.state == 0) {
                this.vars[81] = 0;
                breakTarget.state = 1;
                this.enterState(10, this.state);
                // The target is moved to state 1 and updated before spawnEffect reads its vars[6]
                // and vars[1].
                breakTarget.update3();
                this.spawnEffect(24, breakTarget.vars[6], breakTarget.vars[1]);
                breakTarget.activate();
                return true;
            }
        } else if (this.vars[84] == 1) {
            Actor stampWidget = GameEngine.chainPool[player.vars[49]];
            if ((stampWidget.kind == 164 || stampWidget.kind == 168) && stampWidget.state == 0) {
                this.enterState(83, this.state);
                stampWidget.state = 1;
                stampWidget.activate();
                return true;
            }
        }
        // Attack object overlap
        int[] myBounds = this.getBounds();
        for (int i = 0; i < GameEngine.attackCount; i++) {
            Actor attack = GameEngine.attackObjects[i];
            if (attack.state != 1) {
                continue;
            }
            if (!this.intersects(myBounds, attack.getBounds())) {
                continue;
            }
            if (this.isAhead(attack)) {
                this.owner = attack;
                this.enterState(89, 1);
                return true;
            }
        }
        if (this.dead) {
            return false;
        }
        if (bomber != null && bomber.state != 0 || floater != null && floater.state != 0) {
            int axBomber = 0;
            int use_floater = 0;
            Actor target;
            // bomber is chosen whenever it is non-null, even if only floater passed the state
            // check above.
            if (bomber != null) {
                target = bomber;
            } else {
                target = floater;
                use_floater = 1;
            }
            if ((target.kind == 2140 && target.state != 4 && target.state != 5 || target.kind != 2140 && !this.dead)
                    && GameEngine.abs(this.posX - target.posX) <= 9216 && GameEngine.abs(this.posY - target.posY) <= 5632) {
                if (GameEngine.nextRandom() % 2 == 0) {
                    axBomber = 1;
                }
                // Both branches toggle the facing bit.
                if (use_floater != 0) {
                    if ((this.flags & 1) == 0) {
                        this.flags |= 1;
                    } else {
                        this.flags ^= 1;
                    }
                }
                if ((this.flags & 0x20000) != 0) {
                    this.enterState(23, this.state);
                } else if (axBomber != 0) {
                    this.enterState(23, this.state);
                } else {
                    this.enterState(23, this.state);
                }
                return true;
            }
        }
        return false;
    }

    private void updateTargeting() {
        // Bit 0x20000 is cleared before the search. Catch branches in findTarget may set it again.
        flags &= ~0x20000;
        if (findTarget()) {
            // Catches during actions 104 and 125, or while vars[25] is set, are not counted.
            if (action != 104 && action != 125 && vars[25] == 0) {
                GameEngine.interactionCount++;
                GameEngine.interactionTotal++;
            }
            return;
        }
        if (state == 15) {
            vars[21]++;
        } else {
            vars[21] = 0;
        }
        // The delay depends on the selected vars[5] bit. Bit 16 without vars[14] remaining, or no
        // match, falls back to state 1.
        if (vars[5] == 64) {
            delay = 6;
            state = 15;
        } else if (vars[5] == 32) {
            delay = 6;
            state = 15;
        } else if (vars[5] == 4) {
            delay = 10;
            state = 15;
        } else if (vars[5] == 16 && vars[14] > 0) {
            delay = 8;
            state = 15;
        } else if (vars[5] == 8) {
            delay = 3;
            state = 15;
        } else {
            state = 1;
        }
        vars[24] = 1;
    }

    private void handleMode40() {
        setAction(GameEngine.saveData[8] == 1 ? 208 : 207);
        if (bomber != null && bomber.state != 0) {
            if (GameEngine.abs(this.posX - bomber.posX) <= 10240 && GameEngine.abs(this.posY - bomber.posY) <= 5632) {
                spawnAttack(44);
                GameEngine.playSoundAsync(35);
                if (bomber.kind == 2140 && bomber.state != 7) {
                    if (bomber.vars[9] == 0 || this.state == 4) {
                        bomber.takeHit2(5, 0);
                    }
                }
                for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
                    Actor w = GameEngine.dialogWidgets[i];
                    if (w.kind == 0x4b0b && GameEngine.abs(this.posX - w.posX) <= 10240 && w.state != 2 && GameEngine.abs(this.posY - w.posY) <= 5632) {
                        w.interact(6, (w.flags & 1) != 0 ? 0 : 1, 30);
                    }
                }
            }
        }
        // When saveData[8] is 1, the drain happens only on even action frames, so a full 16 lasts
        // about 32 frames instead of 16. vars[83] is zeroed so recharge restarts from a fresh
        // 12-frame count after leaving.
        if (GameEngine.saveData[8] == 1) {
            if (GameEngine.saveData[8] == 1 && this.actionFrame % 2 == 0) {
                vars[82]--;
            }
        } else {
            vars[82]--;
        }
        vars[83] = 0;
        if (updateGround(true)) {
            return;
        }
        if (checkFloor() != 0) {
            return;
        }
        // Leaves state 40 when the animation ends or the charge runs out, whichever comes first.
        if (isAtLastFrame() || vars[82] < 1) {
            state = 1;
            resetGroundState();
        }
    }
}
