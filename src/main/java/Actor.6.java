/**
 * One class serves every object, and kind selects the behaviour. Positions are fixed-point with
 * 4096 units per tile, so >> 12 gives a tile index. Bit 0 of flags picks a side, and the static
 * fields are shared by all actors.
 */
public final class Actor
{
    public int counter = 0;
    public boolean active;
    public int posX;
    public int posY;
    public int angle;
    public int targetId = -1;
    public int kind;
    public int flags;
    public int state;
    public int subState;
    public int delay;
    public int health2;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int[] bounds;
    public int[] vars;
    public Actor owner;
    public Actor target;
    public static int[] dataTable;
    public static Actor player;
    public static boolean paused;
    public static int hurtTimer;
    public static int lemmingTotal;
    public static int deathCount;
    public static boolean dirty;
    public static int levelTime;
    public static int activeRider;

    private boolean canReach(Actor other)
    {
        // Kinds with bit 0x100 are skipped once health2 <= 0. Kind 18954 is also skipped when it
        // is not collidable. Other kinds pass.
        if (((other.kind & 0x100) != 0 || other.kind == 18954) && ((other.kind != 18954 || other.health2 <= 0 || !isCollidable(other)) && ((other.kind & 0x100) == 0 || other.health2 <= 0)))
            return false;
        if (owner != null)
        {
            // With bit 0 clear, only targets strictly right of the owner count. With it set, only
            // targets strictly left. Equal x never counts.
            if ((flags & 1) == 0)
            {
                if (other.posX <= owner.posX)
                {
                    return false;
                }
            }
            else if (other.posX >= owner.posX)
            {
                return false;
            }
        }
        other.animation.setFrame(other.bounds, other.action, other.actionFrame, 0, 0, other.flags, 0, 0);
        other.applyOffset();
        int[] box = other.getBounds();
        // 2048 is half a tile. Kinds 18954/19211 get a one-tile box centred on x. Kind 80 gets a
        // box from half a tile to a tile and a half ahead. Kind 113 gets 1.75 tiles each side.
        // Kind 2140 reaches 2560 lower.
        if (other.kind == 18954 || other.kind == 19211)
        {
            box[0] = (other.posX - 2048);
            box[2] = (other.posX + 2048);
        }
        if (other.kind == 80)
        {
            box[0] = (other.posX + 2048);
            box[2] = (box[0] + 2048);
        }
        if (other.kind == 113)
        {
            box[0] = (other.posX - 7168);
            box[2] = (other.posX + 7168);
        }
        if (other.kind == 2140)
        {
            box[3] = (box[3] + 2560);
        }
        if (intersects(bounds, box))
        {
            return true;
        }
        return false;
    }

    /**
     * targetX/targetY is the pre-move position from updateMotion. posX/posY is where the actor is
     * now, so the sweep covers this step's travel.
     */
    private void seekTarget(int targetX, int targetY)
    {
        int oldX = posX;
        int oldY = posY;
        Actor other = null;
        int actionType;
        // Type 14 reaches 32256 (about 7.9 tiles) each side. Every other type reaches 768.
        if ((actionType = vars[4]) == 14)
        {
            bounds[0] = (posX - 32256);
            bounds[2] = (posX + 32256);
            bounds[1] = this.posY;
            bounds[3] = this.posY;
        }
        else
        {
            bounds[0] = (posX - 768);
            bounds[2] = (posX + 768);
            bounds[1] = this.posY;
            bounds[3] = this.posY;
        }
        // Types 2 and 4 test only their own spot and are not stretched along the path.
        if (actionType != 2 && actionType != 4)
        {
            if (oldX > targetX)
            {
                bounds[0] = (bounds[0] - (oldX - targetX));
            }
            else
            {
                bounds[2] = (bounds[2] + (targetX - oldX));
            }
            if (oldY > targetY)
            {
                bounds[1] = (bounds[1] - (oldY - targetY));
            }
            else
            {
                bounds[3] = (bounds[3] + (targetY - oldY));
            }
        }
        if (player.kind == 18954)
        {
            for (int idx = 0; idx < GameEngine.activeCount; idx++)
            {
                Actor cand = GameEngine.activeObjects[idx];
                // Which candidates can be hit: kind 19211 never hits 19211. Kind 19211 candidates
                // are skipped in states 2, 3 and 4, in state 7 with subState 12, and in state 8
                // until their last frame. Kinds 1045/1084/1092 need collision flag 1, the rest
                // need flag 4. Kind 111 in state 3 and the owner are skipped. Kind 113 is hit only
                // in state 9 unless the type is 26. canReach runs last.
                if ((owner.kind != 19211 || cand.kind != 19211) && (cand.kind == 18954 || cand.kind == 19211 || (cand.kind == 1045 && cand.state == 0) || (cand.kind == 1092 && cand.state == 0) || (cand.kind == 1084 && cand.state == 0) || (cand.kind == 1093 && cand.state == 0) || (cand.kind == 65 && (cand.vars[5] == 2 || cand.vars[5] == 3 || cand.vars[5] == 4 || cand.vars[5] == 5)) || cand.kind == 80 || cand.kind == 2140 || cand.kind == 77 || cand.kind == 79 || cand.kind == 127 || cand.kind == 111 || cand.kind == 113) && (cand.kind != 19211 || (cand.state != 2 && (cand.state != 7 || cand.subState != 12) && cand.state != 4 && (cand.state != 8 || cand.isAtLastFrame()) && cand.state != 3)) && (cand.kind == 1045 || cand.kind == 1084 || cand.kind == 1092 || cand.hasCollision(4)) && (cand.kind != 1045 && cand.kind != 1084 && cand.kind != 1092 || cand.hasCollision(1)) && (cand.kind != 111 || cand.state != 3) && cand != owner && (actionType == 26 || cand.kind != 113 || cand.state == 9) && ((cand.flags & 1073741824) != 0 || cand.hasCollision(4)) && canReach(cand))
                {
                    // reactTo runs for every candidate that passes the filter, not only the one
                    // finally hit.
                    if (actionType == 1)
                    {
                        reactTo(cand);
                    }
                    // Clearing other also discards any candidate picked earlier in this loop, not
                    // just this one.
                    if (cand.kind == 65 && cand.vars[5] == 2 && owner != player)
                    {
                        other = null;
                    }
                    else
                    {
                        if (cand.kind == 2140 && owner.kind == 18954)
                        {
                            if (cand.vars[9] == 1)
                            {
                                // State 3 with subState 0 moves to state 6, and the candidate is
                                // not picked.
                                if (cand.state != 4 && cand.state != 7 && cand.state != 5 && cand.state == 3 && cand.subState == 0)
                                {
                                    cand.state = 6;
                                    continue;
                                }
                            }
                            else
                            {
                                if (cand.vars[9] == 0 && cand.state == 7)
                                    continue;
                            }
                        }
                        // This keeps the candidate horizontally nearest the pre-move x. On a tie
                        // the earlier one stays.
                        if (other == null || GameEngine.abs(targetX - other.posX) > GameEngine.abs(targetX - cand.posX))
                            other = cand;
                        // A kind 2140 candidate never stays picked unless the owner is kind 18954.
                        // This also drops any earlier pick.
                        if (cand.kind == 2140 && owner.kind != 18954)
                        {
                            other = null;
                        }
                    }
                }
            }
        }
        if (other != null)
        {
            // other.target points at this actor only while interact runs.
            other.target = this;
            switch (actionType)
            {
            case 0:
                other.interact(5, flags & 1, 7);
                break;
            case 1:
                other.interact(30, flags & 1, 32);
                break;
            case 2:
                if (owner.kind == 19211)
                {
                    other.interact(10, flags & 1, 5);
                }
                break;
            case 4:
            case 10:
                other.interact(10, flags & 1, 4);
                break;
            case 9:
                other.interact(25, flags & 1, 4);
                break;
            case 11:
                other.interact(6, flags & 1, 34);
                break;
            case 12:
                other.interact(4, flags & 1, 27);
                break;
            case 13:
            {
                other.interact(5, flags & 1, 28);
                setAction(11);
                break;
            }
            case 14:
            {
                other.interact(10, flags & 1, 27);
                break;
            }
            case 26:
                other.interact(10, flags & 1, 14);
                break;
            }
            other.target = null;
            // Hitting kind 18954 sets state 1 with delay -1. updateMotion then removes the actor,
            // waiting for action 11 to finish if it is playing (type 13 sets it). Any other hit
            // removes the actor, except types 1 and 11, which keep going. Type 14 is removed only
            // once actionFrame > 0.
            if (other.kind == 18954)
            {
                if (actionType == 14)
                {
                    if (actionFrame > 0)
                        state = 1;
                }
                else
                {
                    state = 1;
                }
                delay = -1;
            }
            else
            {
                if (actionType == 14)
                {
                    if (actionFrame > 0) {
                        GameEngine.removeActor(this);
                        return;
                    }
                }
                else if (actionType != 11 && actionType != 1)
                {
                    GameEngine.removeActor(this);
                }
            }
            return;
        }
        if (player.kind == 18954)
        {
            if (actionType == 14)
            {
                // levelTime is static, so misses are counted across all type-14 actors. Whichever
                // actor makes the fourth miss since the last reset is removed.
                levelTime++;
                if (levelTime > 3)
                {
                    levelTime = 0;
                    GameEngine.removeActor(this);
                    return;
                }
            }
            int startCol = targetX >> 12;
            int endCol = oldX >> 12;
            // Tiles are 4096 units wide. The row is sampled 1792 units above the pre-move y.
            int row = targetY - 1792 >> 12;
            int col = startCol;
            // The end column is stepped one past the current column so the loop visits it too.
            // Moving from x 20480 (column 5) to 12288 (column 3) gives endCol 2, so columns 5, 4
            // and 3 are visited.
            if (targetX > oldX)
            {
                endCol--;
            }
            else
            {
                endCol++;
            }
            // Walk back over the tile columns crossed this step, looking for a blocking tile
            while (col != endCol) {
                if (isTypeGroupI(scaledDistance(col, row)))
                {
                    // Type 12 stops without being removed when the next tile in its facing
                    // direction also blocks.
                    if (actionType == 12)
                    {
                        int dir = (flags & 1) != 0 ? 1 : 0;
                        if (isTypeGroupI(scaledDistance(col + (dir != 0 ? 1 : -1), row)))
                        {
                            return;
                        }
                        if (dir != 0)
                        {
                            // posX is set here in the coarser unit the constructor takes
                            // (fixed-point >> 8, 16 per tile), like posY >> 8 below. Column 5
                            // facing right gives 96, whose << 8 >> 12 is column 6. Facing left
                            // gives 88, which is column 5. The actor is removed right after, so
                            // the fixed-point value is never needed again.
                            posX = (col + 1 << 4);
                        }
                        else
                        {
                            posX = (col << 4) + 8;
                        }
                        // Nothing is spawned when an entityPool11 actor already sits in that tile.
                        int free = 1;
                        for (int idx = 0; idx < GameEngine.labelWidgetCount; idx++)
                        {
                            if (posX << 8 >> 12 == GameEngine.entityPool11[idx].posX >> 12 && this.posY >> 12 == GameEngine.entityPool11[idx].posY >> 12)
                            {
                                free = 0;
                                break;
                            }
                        }
                        if (free != 0)
                        {
                            GameEngine.playSoundAsync(14);
                            // The spawn parameter is 4, or 1 when a kind 171 actor's widened box
                            // meets this sweep.
                            int[] spawnFlag = {4};
                            for (int idx = 0; idx < GameEngine.activeCount; idx++)
                            {
                                int[] box1 = GameEngine.activeObjects[idx].getBounds();
                                // box2 is the same array as box1, so the left and bottom
                                // extensions land on one box. The kind-171 test below reads that
                                // single array.
                                int[] box2 = box1;
                                // 7680 units is 1.875 tiles.
                                box1[0] = (box1[0] - 7680);
                                box2[3] = (box2[3] + 7680);
                                if (GameEngine.activeObjects[idx].kind == 171)
                                {
                                    if (intersects(bounds, box2))
                                    {
                                        spawnFlag[0] = 1;
                                        break;
                                    }
                                }
                            }
                            Actor spawned = new Actor(139, 3, posX, this.posY >> 8, spawnFlag);
                            // This copies this actor's facing bit. -2 is ~1, so only bit 0 is
                            // cleared.
                            if ((flags & 1) != 0)
                            {
                                spawned.flags = (spawned.flags | 1);
                            }
                            else
                            {
                                spawned.flags = (spawned.flags & -2);
                            }
                        }
                        GameEngine.removeActor(this);
                        return;
                    }
                    // Type 14 survives a blocking tile while actionFrame is 0.
                    if (actionType == 14)
                    {
                        if (actionFrame > 0)
                        {
                            GameEngine.removeActor(this);
                        }
                    }
                    else
                    {
                        GameEngine.removeActor(this);
                    }
                }
                if (targetX > oldX)
                {
                    col--;
                }
                else
                {
                    col++;
                }
            }
        }
    }

    private void updateMotion()
    {
        // seekTarget sets state 1 when kind 18954 is hit.
        if (player.kind == 18954 && state == 1)
        {
            if (action == 11 && !isAtLastFrame())
            {
                return;
            }
            GameEngine.removeActor(this);
            return;
        }
        if (vars[4] == 1)
        {
            if (action == 20 && isAtLastFrame())
            {
                setAction(19);
            }
            else if (action == 19 && isAtLastFrame())
            {
                setAction(21);
            }
        }
        int oldX = posX;
        int oldY = posY;
        // vars[5] and vars[6] keep the pre-move position.
        vars[5] = posX;
        vars[6] = posY;
        if (!hasCollision(4))
        {
            GameEngine.removeActor(this);
            return;
        }
        // Type 14 never moves, so the sweep in seekTarget has zero length.
        if (vars[4] != 14)
        {
            // When paused with delay <= 0, the actor moves a third of its velocity and gains a
            // third of vars[2]/vars[3]. Otherwise it moves at full velocity with no acceleration.
            // Integer division truncates, so 100 becomes 33 and -2..2 becomes 0.
            if (paused && delay <= 0)
            {
                posX += vars[0] / 3;
                this.posY += vars[1] / 3;
                vars[0] += vars[2] / 3;
                vars[1] += vars[3] / 3;
            }
            else
            {
                posX += vars[0];
                this.posY += vars[1];
            }
        }
        seekTarget(oldX, oldY);
    }

    /**
     * center, sideA and sideB are indices 0..8 into the 3x3 sample move() writes to vars[9..17]. 8
     * is the value move() also stores for off-map tiles. Dividing before scaling zeroes speeds
     * under 100. In the first case 1000 becomes -500 and 900 becomes -297.
     */
    private void bounce(int center, int sideA, int sideB)
    {
        // Equal sides and a corner that is not 8 reverse both axes: x halves, y drops to about a
        // third.
        if (vars[9 + sideA] == vars[9 + sideB] && vars[9 + center] != 8)
        {
            vars[0] = -(vars[0] / 100) * 50;
            vars[1] = -(vars[1] / 100) * 33;
        }
        else if (vars[9 + sideA] != 8 && vars[9 + sideB] == 8)
        {
            // Only sideB is 8: x keeps its direction at half speed, and y reverses.
            vars[0] = vars[0] / 100 * 50;
            vars[1] = -(vars[1] / 100) * 33;
        }
        else if (vars[9 + sideA] == 8 && vars[9 + sideB] != 8)
        {
            // Only sideA is 8: x reverses at full speed, and y is kept.
            vars[0] = -vars[0];
            vars[1] = vars[1];
        }
        else
        {
            // Every other combination stops the actor.
            vars[0] = 0;
            vars[1] = 0;
        }
    }

    /**
     * The effect actor and spawnAttack(4) happen on every call. The area effects happen only once,
     * because vars[8] latches. The latch also makes move() treat the actor as at rest.
     */
    private void wakeNearby()
    {
        int found = 0;
        int[] spawnVars = {84, 0, 1};
        new Actor(8, 1, posX >> 8, this.posY >> 8, spawnVars);
        spawnAttack(4);
        if (vars[8] == 1)
        {
            return;
        }
        vars[8] = 1;
        int[] rect = new int[4];
        // The area reaches two tiles each side and from two tiles above down to posY only.
        rect[0] = (posX - 8192);
        rect[1] = (this.posY - 8192);
        rect[2] = (posX + 8192);
        rect[3] = this.posY;
        for (int idx = 0; idx < GameEngine.dialogWidgetCount; idx++)
        {
            Actor other = GameEngine.dialogWidgets[idx];
            if (intersects(rect, other.getBounds()))
            {
                other.target = this;
                if (other.owner == player)
                {
                    // Strength is 30 against player-owned actors and 10 otherwise. Direction is 0
                    // when this actor is left of the other.
                    other.interact(30, (posX < other.posX) ? 0 : 1, 33);
                }
                else
                {
                    other.interact(10, (posX < other.posX) ? 0 : 1, 33);
                }
                other.target = null;
                found = 1;
            }
        }
        for (int idx = 0; idx < GameEngine.crateCount; idx++)
        {
            Actor other;
            if ((other = GameEngine.crateObjects[idx]).state == 7)
                continue;
            if (intersects(rect, other.getBounds()))
            {
                // With vars[9] == 0 the actor takes a hit. Otherwise the first hit sets state 4,
                // and later hits call interact(0, ...).
                if (other.vars[9] == 0)
                {
                    other.takeHit2(10, 33);
                }
                else if (other.state != 4)
                {
                    other.state = 4;
                }
                else
                {
                    other.interact(0, ((flags & 1) == 0) ? 0 : 1, 0);
                }
            }
        }
        for (int idx = 0; idx < GameEngine.chestCount; idx++)
        {
            Actor other;
            if ((other = GameEngine.chestCache[idx]).state == 3)
                continue;
            if (intersects(rect, other.getBounds()))
            {
                other.interact(5, ((flags & 1) == 0) ? 0 : 1, 6);
            }
        }
        if (found != 0 && owner == player)
        {
            // doorCount rises at most once per call.
            GameEngine.doorCount++;
        }
        if (player.vars[25] != 0 || !paused && (!GameEngine.inMenu || GameEngine.ended))
        {
            rect[0] = (posX - 4096);
            rect[1] = (this.posY - 4096);
            rect[2] = (posX + 4096);
            rect[3] = (this.posY + 4096);
        }
    }

    private void scanNear()
    {
        scanArea(2);
    }

    private void scanArea(int spawnType)
    {
        int found = 0;
        int[] spawnVars = {spawnType, 0, 1};
        new Actor(8, 1, posX >> 8, this.posY >> 8, spawnVars);
        spawnAttack(4);
        if (vars[8] == 1)
        {
            return;
        }
        vars[8] = 1;
        int[] rect = new int[4];
        // The area is one tile in every direction.
        rect[0] = (posX - 4096);
        rect[1] = (this.posY - 4096);
        rect[2] = (posX + 4096);
        rect[3] = (this.posY + 4096);
        for (int idx = 0; idx < GameEngine.dialogWidgetCount; idx++)
        {
            Actor other = GameEngine.dialogWidgets[idx];
            if (intersects(rect, other.getBounds()))
            {
                other.target = this;
                if (other.owner == player)
                {
                    other.interact(30, (posX < other.posX) ? 0 : 1, 6);
                }
                else
                {
                    other.interact(10, (posX < other.posX) ? 0 : 1, 6);
                }
                other.target = null;
                found = 1;
            }
        }
        for (int idx = 0; idx < GameEngine.activeCount; idx++)
        {
            Actor other;
            if ((other = GameEngine.activeObjects[idx]).kind == 65)
            {
                if (intersects(rect, other.getBounds()) && (other.vars[5] == 2 || other.vars[5] == 3 || other.vars[5] == 0 || other.vars[5] == 1))
                {
                    // vars[8] is already 1 here, so this nested scanArea(2) only spawns its effect
                    // actor and attack and then returns. It never recurses further.
                    scanNear();
                    // For kind 65, vars[5] 1 or 3 in state 0 advance to state 1 (with sound) or 2.
                    // Once past state 0 they are left alone. Values 0 and 2 go to state 3.
                    if (other.vars[5] == 1 && other.state == 0)
                    {
                        GameEngine.playSoundAsync(29);
                        other.state = 1;
                    }
                    else if (other.vars[5] == 3 && other.state == 0)
                    {
                        other.state = 2;
                    }
                    else if (other.vars[5] == 1 || other.vars[5] == 3)
                        continue;
                    else
                    {
                        other.state = 3;
                    }
                }
            }
            else if (other.kind == 1084)
            {
                if (intersects(rect, other.getBounds()) && other.state == 0)
                {
                    other.state = 1;
                }
            }
            else if (other.kind == 54 || other.kind == 83)
            {
                if (intersects(rect, other.getBounds()) && other.state != 4 && other.state != 3)
                {
                    other.state = 4;
                }
            }
        }
        if (found != 0 && owner == player)
        {
            GameEngine.doorCount++;
        }
        // The player is not hit when player.vars[25] is 0 and the game is paused or in a menu that
        // has not ended.
        if (player.vars[25] == 0 && (paused || GameEngine.inMenu && !GameEngine.ended))
        {
            return;
        }
        rect[0] = (posX - 4096);
        rect[1] = (this.posY - 4096);
        rect[2] = (posX + 4096);
        rect[3] = (this.posY + 4096);
        int strength;
        if (owner == player)
        {
            strength = 10;
        }
        else
        {
            strength = 30;
        }
        if (kind == 1096)
        {
            rect[0] = (posX - 4096);
            rect[1] = (this.posY - 4096);
            rect[2] = (posX + 4096);
            rect[3] = (this.posY + 4096);
            // Kind 1096 halves strength: 10 becomes 5 and 30 becomes 15.
            strength >>= 1;
        }
        // Player-owned actors never hit the player. Player action 89 lets kind 1096 hit even when
        // the player is not collidable.
        if ((isCollidable(player) || (player.action == 89 && kind == 1096)) && intersects(rect, player.getBounds()) && owner != player)
        {
            player.interact(strength, (posX < player.posX) ? 0 : 1, 6);
        }
    }

    private void reactTo(Actor other)
    {
        int[] box = getBounds();
        int[] otherBox = other.getBounds();
        if (other.kind == 65)
        {
            return;
        }
        // Kinds 1045 and 1092 do nothing here. Kind 1084 reacts only from state 0.
        if (other.kind != 1045 && other.kind != 1084 && other.kind != 1092)
        {
            if (other.kind == 2140 && owner == player && other.state != 7)
            {
                if (other.vars[9] == 0)
                {
                    other.takeHit2(15, 32);
                    return;
                }
                if (other.state != 4)
                {
                    other.state = 4;
                    return;
                }
                other.interact(0, ((flags & 1) == 0) ? 0 : 1, 0);
                return;
            }
            if (other.kind == 111 && other.state != 3 && owner == player)
            {
                other.interact(5, ((flags & 1) == 0) ? 0 : 1, 6);
                return;
            }
            if (other.kind == 113)
            {
                otherBox[0] = (other.posX - 7168);
                otherBox[2] = (other.posX + 7168);
                if (intersects(box, otherBox))
                {
                    other.interact(5, ((flags & 1) == 0) ? 0 : 1, 5);
                    return;
                }
            }
            else if (other.kind == 77)
            {
                if (other.state == 0 && owner == player)
                {
                    other.setAction(60);
                    other.state = 1;
                    spawnProjectile(4, true);
                    return;
                }
            }
            else if (other.kind == 1093)
            {
                if (other.state == 0 && owner == player)
                {
                    spawnProjectile(4, true);
                    other.state = 1;
                    return;
                }
            }
            else if (other.kind != 54 && other.kind != 83)
            {
                if (other.kind == 80)
                {
                    // The first box runs from x to two tiles ahead, and from four tiles above to
                    // two below. The second starts 258048 units (63 tiles) to the left with its
                    // top at posY.
                    otherBox[0] = other.posX;
                    otherBox[1] = (other.posY - 16384);
                    otherBox[2] = (other.posX + 8192);
                    otherBox[3] = (other.posY + 8192);
                    int[] otherBox2;
                    (otherBox2 = other.getBounds())[0] = (other.posX - 258048);
                    otherBox2[1] = other.posY;
                    // This triggers only while other.vars[0] >= 0.
                    if ((intersects(box, otherBox) || intersects(box, otherBox2)) && other.vars[0] >= 0)
                    {
                        GameEngine.shakeScreen(16, 16);
                        other.setAction(3);
                        other.vars[1] = 30;
                        if (owner != null && owner.kind != 18954)
                        {
                            owner.vars[6] = 0;
                        }
                    }
                }
            }
            else if (other.state != 4 && other.state != 3 && owner == player)
            {
                other.state = 4;
                spawnProjectile(4, true);
                return;
            }
        }
        else if (other.state == 0 && owner == player && other.kind == 1084)
        {
            other.state = 1;
            spawnProjectile(4, true);
            return;
        }
    }

    private void move(boolean applyVelocity)
    {
        // Bit 30 is the flag tested in seekTarget's candidate filter.
        flags = (flags | 1073741824);
        // The actor is at rest when vars[8] is set or when (vy>>6)² + (vx>>6)² <= 32, about 362
        // units. vx 320 with vy 0 gives 25. >> 6 rounds down, so -1 stays -1.
        if (vars[8] != 0 || (vars[1] >> 6) * (vars[1] >> 6) + (vars[0] >> 6) * (vars[0] >> 6) <= 32)
        {
            // vars[7] counts rest frames: action 6 up to 19, wake at 20 unless already woken,
            // removal at 24. Rest frames skip movement and gravity.
            vars[7]++;
            if (vars[7] < 20)
            {
                setAction(6);
                return;
            }
            else if (vars[7] == 20 && vars[8] == 0)
            {
                wakeNearby();
                return;
            }
            else if (vars[7] == 24)
            {
                GameEngine.removeActor(this);
                if (GameEngine.badgeSprite == this)
                {
                    GameEngine.badgeSprite = null;
                }
            }
            return;
        }
        if (applyVelocity)
        {
            posX += vars[0];
            posY += vars[1];
        }
        int tileX = posX >> 12;
        int tileY = posY >> 12;
        // Sample the 3x3 tiles around the actor into vars[9..17]
        for (int dy = -1; dy <= 1; dy++)
        {
            for (int dx = -1; dx <= 1; dx++)
            {
                int tile;
                if ((tile = scaledDistance(tileX + dx, tileY + dy)) == -1)
                {
                    tile = 8;
                }
                // Tile 4 becomes 8 when the centre's left and right neighbours are both 8. This
                // checks the centre row for every cell sampled.
                if (tile == 4 && scaledDistance(tileX + 1, tileY) == 8 && scaledDistance(tileX - 1, tileY) == 8)
                    tile = 8;
                // vars[13] is the centre tile.
                vars[9 + (1 + dy) * 3 + (1 + dx)] = tile;
            }
        }
        if (isTypeGroupJ(vars[13]))
        {
            GameEngine.playSoundAsync(38);
            // Player-owned actors burst on the first such tile, and others bounce.
            if (owner == player)
            {
                wakeNearby();
            }
            else if (vars[0] > 0)
            {
                if (vars[1] > 0)
                {
                    bounce(0, 1, 3);
                }
                else if (vars[1] < 0)
                {
                    bounce(6, 7, 3);
                }
                else
                {
                    vars[0] = -(vars[0] / 100) * 50;
                    vars[1] = -(vars[1] / 100) * 33;
                }
            }
            else if (vars[0] < 0)
            {
                if (vars[1] > 0)
                {
                    bounce(2, 1, 5);
                }
                else if (vars[1] < 0)
                {
                    bounce(8, 7, 5);
                }
                else
                {
                    vars[0] = -(vars[0] / 100) * 50;
                    vars[1] = vars[1] / 100 * 33;
                }
            }
            else
            {
                // With no horizontal motion, y reverses and shrinks to about a third.
                vars[0] = vars[0] / 100 * 50;
                vars[1] = -(vars[1] / 100) * 33;
            }
        }
        else
        {
            int[] box = getBounds();
            for (int idx = 0; idx < GameEngine.activeCount; idx++)
            {
                Actor other;
                int[] otherBox = (other = GameEngine.activeObjects[idx]).getBounds();
                if (other.kind == 1045 || other.kind == 1084 || other.kind == 1092)
                {
                    if (intersects(box, otherBox) && other.state == 0)
                    {
                        wakeNearby();
                    }
                }
                else if (other.kind == 77)
                {
                    if (intersects(box, otherBox) && other.state == 0)
                    {
                        wakeNearby();
                    }
                }
                else if (other.kind == 1093 && intersects(box, otherBox) && other.state == 0)
                {
                    wakeNearby();
                }
            }
        }
        // Gravity is added, then vertical speed is capped at ±4096, one tile per step.
        vars[1] += vars[3];
        if (vars[1] > 4096)
        {
            vars[1] = 4096;
        }
        if (vars[1] < -4096)
        {
            vars[1] = -4096;
        }
        vars[6]++;
    }

}
