/**
 * An in-game entity with a position, an animation and a state machine
 * that drives movement and collision with the tile map.
 *
 * <h2>Coordinate System</h2>
 * <p>Positions use 1 tile = 1&lt;&lt;12 = 4096 fixed-point units.</p>
 */
public final class Actor
{
    public int counter = 0;
    public int maxLoops;
    public boolean active;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int cooldown;
    public int health;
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
    public boolean dying = false;
    public int health2;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int offsetV;
    public int[] bounds;
    public int[] vars;
    public Actor owner, target, child, linked, downLink;
    public boolean dead = false;

    public static final int[][] frameCounts =
    {
        {1, 0, 2, 2}, {1, 0}, {0}, {0}, {1, 0}, {1, 1, 0}, {1, 0}, {1, 0},
        {1, 2, 0, 0}, {1, 2, 0}, {4, 0, 2, 2, 0, 1, 2}, {1, 0},
        {2, 2, 1, 0, 2}, {1, 0, 2, 1}, {1, 0}, {1, 0}, {1, 0}, {1, 0},
        {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {1, 0},
        {1, 0}, {1, 0}
    };
    public static int[] baseDamage = {3, 3, 3, 3};
    public static int[] dmgTable = {3, 5, 5, 5, 10, 10, 10, 10, 10};
    public static int[] accelTable = {3, 5, 5, 5, 5, 10, 10, 10, 10};
    public static int[] SPEED_TABLE = {10, 10, 10, 10, 15, 15, 15, 15, 10};
    public static int[] speedTable = {10, 10, 10, 10, 15, 15, 15, 15, 15};
    public static int[] altDelays = {10, 10, 10, 10, 15, 15, 15, 15, 15};
    /**
     * The tables below are indexed by GameEngine.columnIndex.
     */
    public static int[] climbSpeeds;
    public static int[] fallSpeeds;
    public static int[] dataTable;
    public static int[] floatSpeeds;
    public static int[] digSpeeds;
    public static int[] killCounts;
    public static int[] saveCounts;
    public static int[] useCounts;
    public static int[] bonusCounts;
    public static Actor camera;
    public static Actor player;
    public static Actor anchor;
    public static Actor floater;
    public static Actor bomber;
    public static Actor blocker;
    public static Actor digger;
    public static boolean paused;
    public static int cursorX;
    public static int cursorY;
    public static int viewWidth;
    public static int viewHeight;
    public static int frameCount;
    public static boolean firstDropNotice;
    public static int pendingAction;
    public static int bonusCounter;
    public static int[] jumpSpeeds;
    public static int[] scratchBuf;
    public static int[] dirMasks;
    public static int preJumpFrameSkip;
    public static int jumpGroundSpeed;
    public static int jumpVelocity;
    public static int jumpPeak;
    public static int jumpIndex;
    public static int prevJumpVelocity;
    public static int jumpStart;
    public static int jumpHoldCount;
    public static boolean ascending;
    public static boolean cannotJump;
    public boolean dead2;
    public static boolean debugMode;
    public boolean removed = false;

    static
    {
        int[] spareLimits = {20, 20, 30, 20, 30, 30, 30, 30, 35};
        climbSpeeds = new int[]{3, 6, 5, 6, 7, 6, 6, 8, 8};
        fallSpeeds = new int[]{3, 3, 5, 5, 5, 10, 10, 10, 10};
        dataTable = new int[]{3, 3, 5, 3, 5, 6, 6, 6, 6};
        floatSpeeds = new int[]{3, 3, 5, 3, 5, 6, 6, 6, 6};
        digSpeeds = new int[]{3, 6, 5, 7, 7, 7, 8, 8, 10};
        int[] emptyCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] emptyTotals = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] emptyScores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] emptyTimes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] emptyBonuses = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] emptyRecords = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        killCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        saveCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        useCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] emptyRanks = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        bonusCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        paused = false;
        frameCount = 0;
        firstDropNotice = true;
        bonusCounter = 0;
        jumpSpeeds = new int[]{90, 250, 90, 350, 300, 250, 300, 375};
        scratchBuf = new int[]{90, 75, 75};
        dirMasks = new int[]{1028, 2, 8};
        cannotJump = false;
        int[] defaultDirections = {1, 0};
    }

    public final void setAction(int actionIdx)
    {
        // A newly set action always starts at frame 0.
        applyAction(actionIdx, 0);
    }

    /**
     * Applies an action starting at the given animation frame.
     * Ignored if the index is out of range or already active.
     *
     * @param actionIdx Target action index
     * @param tick      Starting frame of the action
     */
    private void applyAction(int actionIdx, int tick)
    {
        if (actionIdx >= 0 && animation != null
                && animation.actions != null
                && actionIdx < animation.actions.length)
        {
            // Setting the action that is already active is a no-op, so it neither restarts the
            // animation nor resets the frame offsets.
            if (actionIdx != action)
            {
                // Zeroing cooldown and health here means the next advance() subtracts nothing, so
                // the old action's last frame offset stays in the position instead of being
                // undone.
                action      = actionIdx;
                actionFrame = tick;
                offsetV     = 0;
                cooldown    = 0;
                health        = 0;

                // The text fields are set only while GameEngine.textRow is 0; the first qualifying
                // player action sets textRow to a nonzero value.
                if (this == player
                    && (action == 32 || action == 33 || action == 34
                        || action == 27 || action == 28
                        || action == 206 || action == 58
                        || action == 35 || action == 36
                        || action == 37 || action == 143
                        || action == 145 || action == 146
                        || player.action == 213 || player.action == 17
                        || player.action == 214 || player.action == 215
                        || player.action == 127 || player.action == 128
                        || player.action == 129)
                    && GameEngine.textRow == 0)
                {
                    GameEngine.textScroll =
                            animation.actions[action];

                    // Index of the last frame record of the new action, five ints per record.
                    int bi = (animation.actionOffsets[action]
                                    + (GameEngine.textScroll - 1))
                                    * 5;

                    GameEngine.textLimit =
                            animation.frameData[bi + 2] << 8;
                    GameEngine.textColumn =
                            animation.frameData[bi + 3] << 8;
                    GameEngine.textRow = GameEngine.textScroll;

                    if ((flags & 1) == 0)
                        GameEngine.textLimit =
                                GameEngine.textLimit;
                    if ((flags & 2) == 0)
                        GameEngine.textColumn =
                                -GameEngine.textColumn;
                }

                // Bit 0x2000000 applies the new action's first frame offset at once. moveSafely
                // and updateGround clear this bit with 0xFDFFFFFF.
                if ((flags & 33554432) != 0)
                    advance();
            }
        }
    }

    /**
     * Replaces the movement offset of the previous frame with the one
     * of the current frame. If the move ends inside a wall, the
     * position is restored on the axes selected by the flags.
     */
    public final void advance()
    {
        if (kind == 18954 && state == 9
            && subState == 2)
        {
            return;
        }

        int origX = posX;
        int origY = posY;

        // Remove the previous frame's offset before adding the new one, so posX/posY always equal
        // a base position plus only the current frame's offset. cooldown and health hold that last
        // applied offset.
        posX -= cooldown;
        posY -= health;

        int j = (animation.actionOffsets[action]
                + actionFrame) * 5;

        // Frame records are five ints wide; slots 2 and 3 are the x and y offsets, shifted by 8
        // into fixed point (an offset of 3 becomes 768 units, 3/16 of a tile). Flag bit 1 mirrors
        // x, bit 2 mirrors y.
        cooldown = animation.frameData[j + 2] << 8;
        if ((flags & 1) != 0)
            cooldown = -cooldown;

        health = animation.frameData[j + 3] << 8;
        if ((flags & 2) != 0)
            health = -health;

        posX += cooldown;
        posY += health;

        // 98304 is 32768 | 65536. At least one axis bit must be set for the wall test to run at
        // all; each bit then picks which axis is rolled back.
        if ((flags & 98304) != 0)
        {
            int tileY = posY >> 12;

            if ((kind & 2048) != 0)
            {
                // Adding half a tile before shifting picks the column right of the nearest tile
                // boundary, and the test covers it and the column to its left. For example, posX
                // 23480 (5 tiles + 3000) gives 25528 >> 12 = 6, so columns 6 and 5.
                int rightTx =
                        (posX + 2048) >> 12;

                if (isTypeGroupB(scaledDistance(
                            rightTx, tileY))
                        || isTypeGroupB(scaledDistance(
                            rightTx - 1, tileY)))
                {
                    if ((flags & 32768) != 0)
                        posX = origX;

                    if ((flags & 65536) != 0)
                        posY = origY;
                }
            }
        }
    }

    /**
     * Checks whether the actor has reached the last frame of their
     * current action, accounting for frame-level ticks.
     *
     * @return true if at the end of the current animation
     */
    public final boolean isAtLastFrame()
    {
        if (animation == null)
            return true;

        // With no animation the actor is always treated as finished.
        if (actionFrame != animation
                .getFrameCount(action) - 1)
            return false;

        int ticks;
        ticks = animation.getFrameTicks(
                action, actionFrame);

        // A frame tick count of 0 means the frame is not subdivided, so reaching the last frame is
        // enough. Otherwise offsetV must be on that frame's last tick.
        if (ticks != 0 && offsetV != ticks - 1)
            return false;

        return true;
    }

    /**
     * Retrieves the bounding box as {minX, minY, maxX, maxY}
     * in world coordinates. Lazy-initializes and updates the
     * bounding box from the current animation frame.
     *
     * @return Bounds array [minX, minY, maxX, maxY]
     */
    private int[] getBounds()
    {
        // Bounds are allocated once and reused. Without an animation the previous values are
        // returned unchanged.
        if (bounds == null)
            bounds = new int[4];

        if (animation != null)
            updateBounds();

        return bounds;
    }

    /**
     * Returns the width of the bounding box in world units.
     *
     * @return Bounding box width
     */
    public final int getBoundsWidth()
    {
        int[] b = getBounds();
        return b[2] - b[0];
    }

    /**
     * Recomputes the bounding box from the current animation
     * action and frame, adjusted by the actor's world position.
     */
    private void updateBounds()
    {
        // An out-of-range action falls back to action 0 before the lookup.
        if (action >= animation.actions.length)
            action = 0;

        if (offsetV >= 0)
        {
            animation.setFrame(
                bounds, action,
                actionFrame, 0, 0,
                flags, 0, 0);
        }
        else if (action >= 0)
        {
            animation.computeBounds(
                bounds, action, 0, 0);
        }
        else if (actionFrame >= 0)
        {
            animation.computeBounds(
                bounds, actionFrame, 0, 0,
                flags, 0, 0);
        }

        bounds[0] += posX;
        bounds[1] += posY;
        bounds[2] += posX;
        bounds[3] += posY;

        if ((kind & 512) != 0)
        {
            // 1792 units is 7/16 of a tile; both y edges move down by that amount.
            bounds[1] += 1792;
            bounds[3] += 1792;
        }
    }

    /**
     * Computes the percentage of horizontal overlap between two
     * bounding boxes. Returns 0 if no overlap, otherwise 0-100.
     *
     * @param a First bounding box {x1, y1, x2, y2}
     * @param b Second bounding box {x1, y1, x2, y2}
     * @return Overlap percentage (0 to 100)
     */
    private static int horizontalOverlap(int[] a, int[] b)
    {
        if (b[0] >= a[2] || b[2] <= a[0])
            return 0;

        // The result is the percentage of a's width covered by b. For a spanning 0..100 and b
        // spanning 60..200 the overlap is 40, giving 40.
        int width = a[2] - a[0];
        int overlap = 0;

        if (b[0] < a[2] && b[0] > a[0])
            overlap = a[2] - b[0];
        if (b[2] > a[0] && b[2] < a[2])
            overlap = b[2] - a[0];
        if (b[0] >= a[0] && b[0] < a[2]
            && b[2] <= a[2] && b[2] > a[0])
            overlap = width;

        return overlap * 100 / width;
    }

    /**
     * Computes the percentage of vertical overlap between two
     * bounding boxes (0-100).
     */
    private static int verticalOverlap(int[] a, int[] b)
    {
        if (b[1] >= a[3] && b[3] <= a[1])
            return 0;

        int height = a[3] - a[1];
        int overlap = 0;

        if (b[1] < a[3] && b[1] > a[1])
            overlap = a[3] - b[1];
        if (b[3] > a[1] && b[3] < a[3])
            overlap = b[3] - a[1];
        if (b[1] >= a[1] && b[1] < a[3]
            && b[3] <= a[3] && b[3] > a[1])
            overlap = height;

        return overlap * 100 / height;
    }

    /**
     * Tests whether two bounding boxes intersect.
     *
     * @param a First bounding box {x1, y1, x2, y2}
     * @param b Second bounding box {x1, y1, x2, y2}
     * @return true if the boxes overlap
     */
    private static boolean intersects(int[] a, int[] b)
    {
        // The edges are inclusive, so boxes that only touch count as intersecting.
        return a[0] <= b[2] && a[2] >= b[0]
               && a[1] <= b[3] && a[3] >= b[1];
    }

    /**
     * Tests whether two axis-aligned rectangles overlap.
     */
    private static boolean rectIntersects(
            int ax1, int ax2, int ay1, int ay2,
            int bx1, int bx2, int by1, int by2)
    {
        if (ax1 > bx2) return false;
        if (ax2 < bx1) return false;
        if (ay1 > by2) return false;
        if (ay2 < by1) return false;
        return true;
    }

    /**
     * Points on the rectangle's edge count as inside.
     */
    private static boolean containsPoint(int x, int y, int[] rect) {
        if (x < rect[0]) return false;
        if (x > rect[2]) return false;
        if (y < rect[1]) return false;
        if (y > rect[3]) return false;
        return true;
    }

    /**
     * Updates the collision flags of this actor against the camera.
     * Sets animTimer to 5 if the actor's bounding box overlaps
     * the camera bounds, otherwise to 1 if the actor's position
     * lies inside the rectangle held in the camera's vars.
     */
    public final void updateCollision()
    {
        try
        {
            getBounds();
        }
        catch (Exception e)
        {
            System.out.println("DLMB EXCEPTION #3020");
        }

        animTimer = 0;

        // camera.bounds must already have been computed and camera.vars must hold a rectangle
        // {minX, minY, maxX, maxY}.
        if (intersects(bounds, camera.bounds))
        {
            // The value 5 sets bits 1 and 4. hasCollision(1) is true for both an overlap and a
            // contained position, while hasCollision(4) is true only for an overlap.
            animTimer += 5;
        }
        else if (containsPoint(posX, posY, camera.vars))
        {
            animTimer++;
        }
    }

    /**
     * Checks whether the given collision flag bits are set.
     *
     * @param flag bits to test (5 = bounds overlap, 1 = position inside)
     * @return true if any of the given flag bits are set
     */
    public final boolean hasCollision(int flag)
    {
        return ((animTimer & flag) != 0);
    }

    /**
     * Transitions to a new action and state.
     * Some kinds store their current position in vars[1..2].
     *
     * @param actionIdx  Action index for sprite animation
     * @param state      New sub-state value
     */
    private void enterState(int actionIdx, int state)
    {
        setAction(actionIdx);
        this.state  = 0;
        subState = state;

        // The position is stored after setAction, so it already includes any offset the new action
        // applied. changeState stores it before the action changes.
        if (kind == 19211 || kind == 17421)
        {
            vars[1] = posX;
            vars[2] = posY;
        }

        if ((kind == 19211 || kind == 17420)
                && state == 2)
            targetId = -1;

        // The state parameter shadows the field, and subState now equals it, so this runs only
        // when the new sub-state is 2 or 4. For these kinds, vars must have at least 34 entries.
        if (state == 2 || subState == 4)
        {
            if (kind == 19211 || kind == 17421)
            {
                vars[32] = 0;
                vars[33] = 1;
            }
            else if (kind == 17474 || kind == 17420)
            {
                vars[32] = 0;
                vars[19]   = 1;
            }
        }
    }

    /**
     * Changes to a new animation action and state, keeping the old
     * position if the new action leaves no room.
     * Some kinds store their current position in vars[1..2].
     *
     * @param actionIdx Action index
     * @param state     New sub-state value
     * @param flag      Value stored in vars[18]
     */
    public final void changeState(int actionIdx,
            int state, boolean flag)
    {
        if (kind == 19211 || kind == 17421)
        {
            vars[1] = posX;
            vars[2] = posY;
        }

        moveSafely(actionIdx);
        this.state = 0;

        subState = state;

        if ((kind == 19211 || kind == 17420)
                && state == 2)
            targetId = -1;

        // vars[4] and vars[18] are written for every kind, so vars must be non-null and hold at
        // least 19 entries.
        vars[4] = 0;

        vars[18] = flag ? 1 : 0;

        if (state == 2 || subState == 4)
        {
            if (kind == 19211 || kind == 17421)
            {
                vars[32] = 0;
                vars[33] = 1;
            }
            else if (kind == 17474 || kind == 17420)
            {
                vars[32] = 0;
                vars[19]   = 1;
            }
        }

        if (kind == 19211
            && (state == 2 || state == 4))
            health2 = 0;
    }

    /**
     * Scans the tiles between the two actors for a wall. If none is
     * found, returns the first active object whose x lies between the
     * two actors and whose y lies between {@code e} and {@code f}.
     *
     * @param a Start reference actor
     * @param b End reference actor
     * @param e One vertical bound
     * @param f Other vertical bound
     * @return Sentinel actor (kind=-1) if a wall tile was
     *         found in the region, the first matching active
     *         object, or null
     */
    private static Actor findNearbyObject(
            Actor a, Actor b, int e, int f)
    {
        Actor result = null;

        int minX = a.posX >> 12;
        int maxX = b.posX >> 12;
        int minY = a.posY >> 12;
        int maxY = b.posY >> 12;

        if (minX > maxX) { int t = minX; minX = maxX; maxX = t; }
        if (minY > maxY) { int t = minY; minY = maxY; maxY = t; }

        // The tile scan is inclusive and covers the whole rectangle between the two actors' tiles,
        // including their own tiles.
        for (int tx = minX; tx <= maxX; tx++)
        {
            for (int ty = minY; ty <= maxY; ty++)
            {
                if (isTypeGroupB(scaledDistance(tx, ty)))
                {
                    // A fresh sentinel with kind -1 signals a wall between the actors. Callers
                    // must test kind, not identity.
                    result = new Actor();
                    result.kind = -1;
                    return result;
                }
            }
        }

        int x1 = a.posX;
        int x2 = b.posX;
        int y1 = e;
        int y2 = f;

        if (x1 > x2)
        {
            int t = x1; x1 = x2; x2 = t;
        }
        if (y1 > y2)
        {
            int t = y1; y1 = y2; y2 = t;
        }

        // Objects are tested in activeObjects order and the first match wins. The entries below
        // activeCount must be non-null.
        for (int idx = 0;
                idx < GameEngine.activeCount;
                idx++)
        {
            if (GameEngine.activeObjects[idx] == a
                || GameEngine.activeObjects[idx] == b)
                continue;

            if (GameEngine.activeObjects[idx].posX >= x1
                && GameEngine.activeObjects[idx].posX <= x2
                && GameEngine.activeObjects[idx].posY >= y1
                && GameEngine.activeObjects[idx].posY <= y2)
            {
                result = GameEngine.activeObjects[idx];
                return result;
            }
        }

        return null;
    }

    /**
     * Searches for a solid tile below the sprite, then moves up
     * out of solid tiles, and snaps the sprite to that ground level.
     */
    public final void findFloor()
    {
        if (kind == 18954)
        {
            if (vars[9] == 1)
                return;
            if (vars[78] == 1)
                return;
            if (state == 11 || state == 12)
                return;
        }

        if (kind == 19211)
        {
            if (vars[9] == 1)
                return;
            if (state == 4)
                return;
        }

        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;

        // First pass: walk down until either column holds a wall, stopping at the second-to-last
        // map row.
        do
        {
            int t1 = scaledDistance(tx - 1, ty);
            int t2 = scaledDistance(tx, ty);

            if (isTypeGroupB(t1)
                || isTypeGroupB(t2))
                break;
            else
                ty++;
        }
        while (ty < GameEngine.mapHeight - 1);

        int t1;
        int t2;
        // Second pass: climb back out of solid tiles to the first free row above the floor. It
        // never goes above row 0.
        do
        {
            t1 = scaledDistance(tx - 1, ty);
            t2 = scaledDistance(tx, ty);
        }
        while ((isTypeGroupB(t1)
                || isTypeGroupB(t2)) && --ty > 0);

        posY = (ty << 12) + 0xF00;
    }

    private boolean isAhead(Actor target)
    {
        if (target == null)
            return false;

        // Flag bit 1 means facing left. A target at the same x never counts as ahead.
        if ((flags & 1) != 0)
        {
            // target on left?
            if (target.posX < posX)
                return true;
        }
        else
        {
            if (target.posX > posX)
                return true;
        }

        return false;
    }

    private void turnAround(Actor target)
    {
        // A null target is never ahead, so the actor always turns.
        if (!isAhead(target))
            flags ^= 1;
    }

    /**
     * Checks whether there is ground below and handles falling and
     * edges.
     *
     * @param allowMove Whether edge handling is permitted
     * @return true if a state transition occurred
     */
    private boolean updateGround(boolean allowMove)
    {
        // Record the height before any early return; updateWaiting measures the fall distance in
        // tiles from this value.
        vars[3] = posY;

        if (vars[9] == 1)
            return false;

        if (vars[7] == 1)
            return false;

        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;

        if (vars[78] == 1)
        {
            if (findPlatformAt(tx, ty + 1)
                    && state != 2)
            {
                return false;
            }
            vars[78] = 0;
        }

        if (state == 0)
            return false;

        if (ty - 3 >= GameEngine.mapHeight)
            return false;

        boolean leftGround =
                isTypeGroupA(scaledDistance(tx, ty + 1));
        boolean rightGround =
                isTypeGroupA(scaledDistance(tx - 1, ty + 1));

        if (leftGround && rightGround)
        {
            // 0xF00 is 15/16 of a tile, so feet sit near the bottom of row ty. For ty 3 this gives
            // 12288 + 3840 = 16128.
            posY = (ty << 12) + 0xF00;
            return false;
        }

        // No floor under either column means falling: state 4, and bit 0x20000 is cleared so
        // moveSafely checks headroom again. Actions 92, 151 and 248 change state without starting
        // the stepping update.
        if (!leftGround && !rightGround)
        {
            vars[4] = 0;
            state = 4;
            flags &= 0xFFFDFFFF;

            if (action != 92 && action != 151
                && action != 248)
            {
                updateStepping();
                return true;
            }

            return false;
        }

        if (!allowMove)
            return false;

        boolean facingLeft = (flags & 1) != 0;
        boolean wallBlocks =
            isTypeGroupB(scaledDistance(tx, ty + 1))
            && rightGround == facingLeft
            || isTypeGroupB(scaledDistance(tx - 1, ty + 1))
               && leftGround != facingLeft;

        if (wallBlocks)
        {
            posX = tx << 12;
            posY = (ty << 12) + 0xF00;
            state = 5;
            vars[11] = 4;
            subState = 0;
            flags &= 0xFDFFFFFF;
        }
        else
        {
            // Stepping off an edge: snap to the column, move half a tile (0x800) toward the facing
            // side, and another half if that spot is still over a wall, then drop one full tile.
            // For tx 5 facing right this gives posX 20480 + 2048 = 22528.
            posX = tx << 12;
            posY = (ty << 12) + 0xF00;

            if ((flags & 1) == 0)
                posX += 0x800;
            else
                posX -= 0x800;

            if (isTypeGroupB(scaledDistance(
                        (posX + 2048) >> 12, ty + 1)))
            {
                if ((flags & 1) == 0)
                    posX += 0x800;
                else
                    posX -= 0x800;
            }

            posY += 0x1000;
            state = 4;
            flags &= 0xFFFDFFFF;
            flags &= 0xFDFFFFFF;
            vars[4] = 0;
        }

        return true;
    }

    /**
     * Handles the end of a fall: long falls stomp, a zero health2
     * switches to action 51, otherwise the actor lands or walks on.
     */
    private void updateWaiting()
    {
        // Whole tiles fallen since updateGround recorded vars[3]. More than two tiles also stomps
        // whatever is nearby.
        int fallDelta = (posY - vars[3]) >> 12;

        if (fallDelta > 2)
            stompNearbySprite(true);

        if (health2 == 0)
        {
            health2 = 0;
            // Sets all upper 16 bits of the effect flags and leaves the lower 16 unchanged.
            GameEngine.effectFlags |= 0xFFFF0000;
            changeState(51, 2, false);
            GameEngine.playSoundAsync(13);
            spawnAttack(1);
        }
        else if (fallDelta > 1)
        {
            enterState(40, 1);
        }
        else
        {
            if (!canStand())
            {
                flags |= 0x00020000;
                state = 1;
                resetGroundState();
                snapToBlocker();
            }
            else
            {
                enterState(40, 1);
            }
        }
    }

    /**
     * Aligns the player to this actor's tile if the tile ahead of the
     * player's direction is solid and this one is not.
     */
    private void snapToBlocker()
    {
        // This uses the tile containing posX itself, not the half-tile-rounded column used by the
        // ground checks.
        int tx = posX >> 12;
        int ty = posY >> 12;

        int dir = ((player.flags & 1) == 0) ? 1 : -1;

        boolean leftBlocked  = isTypeGroupB(
                scaledDistance(tx, ty));
        boolean rightBlocked = isTypeGroupB(
                scaledDistance(tx + dir, ty));

        if (!leftBlocked && rightBlocked)
        {
            // Only a player facing right is moved.
            if (dir == 1)
            {
                player.posX = tx << 12;
            }
        }
    }

    /**
     * Checks if the sprite has room to stand at its position.
     *
     * @return true if the sprite can stand there
     */
    private boolean canStand()
    {
        return checkGround(true);
    }

    /**
     * Checks that the sprite's tile is free, optionally also the two
     * tiles above it.
     *
     * @param deep Whether to also check the tiles above
     * @return true if there is room
     */
    private boolean checkGround(boolean deep)
    {
        // State 11 always counts as having room.
        if (state == 11)
            return true;

        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;

        if (isTypeGroupB(scaledDistance(tx, ty))
            || isTypeGroupB(scaledDistance(
                    tx - 1, ty)))
        {
            return false;
        }

        if (deep)
        {
            // Headroom fails only when both the row two above and the row directly above are
            // blocked. A blocked row two above by itself still counts as room.
            if (isTypeGroupB(scaledDistance(tx, ty - 2))
                || isTypeGroupB(scaledDistance(
                        tx - 1, ty - 2)))
            {
                if (isTypeGroupB(scaledDistance(tx, ty - 1))
                    || isTypeGroupB(scaledDistance(
                            tx - 1, ty - 1)))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks whether the tiles two rows above the sprite, at its
     * position and one tile in the player's direction, are free.
     */
    private boolean canDropThrough()
    {
        int tx = posX >> 12;
        int ty = posY >> 12;

        int dir = ((player.flags & 1) == 0) ? 1 : -1;

        boolean leftBlocked  = isTypeGroupB(
                scaledDistance(tx, ty - 2));
        boolean rightBlocked = isTypeGroupB(
                scaledDistance(tx + dir, ty - 2));

        if (!leftBlocked && !rightBlocked)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the action, rolling back position if there is no room.
     */
    private void moveSafely(int actionIdx)
    {
        int curX = posX;
        int curY = posY;

        setAction(actionIdx);

        // Bit 0x20000 is set by updateWaiting when the actor cannot stand. While it is set, only
        // the actor's own tile row is checked, not the rows above.
        boolean needsDeep = (flags & 0x00020000) == 0;

        // The rollback restores the position only. cooldown and health keep the new frame's
        // offset.
        if (!checkGround(needsDeep))
        {
            posX = curX;
            posY = curY;
            flags &= 0xFDFFFFFF;
        }
    }

    /**
     * Saves the current actor state for later restoration.
     * Returns an array containing all significant state variables
     * including position, velocity, flags, animation data, and
     * custom state variables.
     *
     * @return State array with vars copied at the end
     */
    public final int[] saveState()
    {
        int varLen = (vars != null) ? vars.length : 0;
        // Layout: 13 header slots, then vars copied in order. Slot 12 holds kind, which
        // restoreState checks.
        int[] s = new int[13 + varLen];

        s[0]  = counter2;
        s[1]  = posX;
        s[2]  = posY;
        s[3]  = cooldown;
        s[4]  = health;
        s[5]  = flags;
        s[6]  = state;
        s[7]  = subState;
        s[8]  = health2;
        s[9]  = action;
        s[10] = actionFrame;
        s[11] = offsetV;
        s[12] = kind;

        for (int i = 0; i < varLen; i++)
            s[13 + i] = vars[i];

        return s;
    }

    /**
     * Restores actor state from a previously saved state array.
     * Checks that the kind matches before copying values.
     *
     * @param s State array from a prior saveState call
     */
    public final void restoreState(int[] s)
    {
        // A state saved from another kind is ignored entirely.
        if (kind != s[12])
            return;

        posX  = s[1];
        posY  = s[2];
        cooldown = s[3];
        health  = s[4];
        flags   = s[5];
        state = s[6];
        subState  = s[7];
        health2  = s[8];
        action  = s[9];
        actionFrame = s[10];
        offsetV = s[11];
        kind  = s[12];

        if (vars != null)
        {
            // The saved vars length must not exceed this actor's vars length. If vars is null,
            // saved vars are skipped.
            int varLen = s.length - 13;
            for (int i = 0; i < varLen; i++)
                vars[i] = s[13 + i];
        }
    }

    /**
     * Gets speed value for current action type and column from lookup table.
     *
     * @return Speed value appropriate for current action
     */
    private int getSpeed()
    {
        int speed = 5;

        // Owner kind 17421 overrides the table lookup, but the world scaling still applies.
        if (owner != null && owner.kind == 17421)
        {
            speed = 20;
        }
        else if (vars[12] == 7)
        {
            // GameEngine.columnIndex must be 0 to 8; the speed tables have nine entries each.
            speed = climbSpeeds[GameEngine.columnIndex];
        }
        else if (vars[12] == 8)
        {
            speed = fallSpeeds[GameEngine.columnIndex];
        }
        else if (vars[12] == 9)
        {
            speed = dataTable[GameEngine.columnIndex];
        }
        else if (vars[12] == 10 || vars[12] == 13)
        {
            speed = floatSpeeds[GameEngine.columnIndex];
        }
        else if (vars[12] == 11)
        {
            speed = digSpeeds[GameEngine.columnIndex];
        }
        else if (vars[12] == 12)
        {
            speed = digSpeeds[GameEngine.columnIndex];
        }

        // The result scales by (world + 2) / 2 in integer math: world 0 gives x1, world 2 gives
        // x2, and speed 6 in world 1 gives 9.
        return speed * (GameEngine.currentWorld + 2) / 2;
    }

    /**
     * Gets GameEngine.columnIndex-specific range parameter for action type.
     *
     * @return Range value for GameEngine.columnIndex-specific behavior
     */
    private int getRange()
    {
        int range = 0;

        // Columns outside 0 to 8 give range 0.
        switch (GameEngine.columnIndex)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            if (vars[12] == 7)
                range = 1;
            else if (vars[12] == 8)
                range = 8;
            else if (vars[12] == 9 || vars[12] == 10)
                range = 15;
            else if (vars[12] == 11 || vars[12] == 12)
                range = 20;
            else if (vars[12] == 13)
                range = 1;
            else
                range = 8;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
            if (vars[12] == 7)
                range = 1;
            else if (vars[12] == 8)
                range = 4;
            else if (vars[12] == 9 || vars[12] == 10)
                range = 10;
            else if (vars[12] == 11 || vars[12] == 12)
                range = 20;
            else if (vars[12] == 13)
                range = 1;
            else
                range = 4;
            break;

        default:
            range = 0;
        }

        return range;
    }

    /**
     * Gets the radius parameter for the current action type and column.
     *
     * @return Radius value
     */
    private int getRadius()
    {
        int radius = 0;

        // World 3 overrides the column-based radius.
        if (GameEngine.currentWorld == 3)
        {
            radius = 5;
        }
        else
        {
            switch (GameEngine.columnIndex)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                if (vars[12] == 13)
                    radius = 3;
                else
                    radius = 10;
                break;

            case 4:
            case 6:
            case 7:
            case 8:
                if (vars[12] == 13)
                    radius = 2;
                else
                    radius = 5;
                break;

            case 5:
                if (vars[12] == 13)
                    radius = 2;
                else
                    radius = 7;
                break;

            default:
                radius = 0;
            }
        }

        return radius;
    }

    /**
     * Gets timing delay for GameEngine.columnIndex.
     *
     * @return Delay value in ticks
     */
    private static int getDelay()
    {
        int delay = 0;

        // Columns outside 0 to 8 give delay 0.
        switch (GameEngine.columnIndex)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            delay = 36;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
            delay = 48;
            break;

        default:
            delay = 0;
        }

        return delay;
    }

    /**
     * Gets the height parameter for the current world and column.
     *
     * @return Height value
     */
    private static int getStunTime()
    {
        int height = 0;

        // World 3 overrides the column-based height.
        if (GameEngine.currentWorld == 3)
        {
            height = 8;
        }
        else
        {
            switch (GameEngine.columnIndex)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                height = 15;
                break;

            case 4:
            case 6:
            case 7:
            case 8:
                height = 8;
                break;

            case 5:
                height = 10;
                break;

            default:
                height = 0;
            }
        }

        return height;
    }
}
