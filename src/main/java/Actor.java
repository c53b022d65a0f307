import javax.microedition.lcdui.Graphics;
/**
 * An in-game entity. One class serves every object in the game world (the player, enemies, items,
 * triggers): there is no class hierarchy for entities, all variation comes from the kind field,
 * and the constructor sets each kind up from its int parameters. Each actor has a position, an
 * animation and a per-kind state machine that drives its movement, collision with the tile map
 * and animation.
 *
 * <h2>Coordinate System</h2>
 * <p>Positions are fixed-point with 8 fractional bits (units of 1/256 pixel), so posX >> 8 gives
 * pixels. A tile spans 1&lt;&lt;12 = 4096 units, so >> 12 gives a tile index. Screen pixel =
 * (pos + camera.pos) >> 8, and the screen is 176 pixels wide.</p>
 *
 * <p>Key fields:</p>
 * <pre>
 *   posX, posY     -- world position, 8 fractional bits
 *   action         -- current animation index
 *   state          -- kind-specific state value
 *   subState       -- secondary kind-specific value
 *   vars           -- kind-specific instance data (sized per kind); the meaning of each slot
 *                     depends on which handler runs the actor
 *   bounds         -- four values filled in by the renderer
 *   animation      -- renderer reference (may be null)
 *   kind           -- identifies the entity type
 *   flags          -- bit flags; bit 0 picks a side
 *   owner, child   -- references to linked actors
 * </pre>
 * <p>The static fields are shared by all actors.</p>
 */
public final class Actor
{
    public int loopCount = 0;
    public int maxLoops;
    public boolean active;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int frameOffsetX;
    public int frameOffsetY;
    public int angle;
    public int targetId = -1;
    public int kind;
    public int flags;
    public int groupId;
    public int viewFlags;
    public int activeIndex;
    public int state;
    public int subState;
    public int delay;
    public boolean hitBlink = false;
    public int hitPoints;
    public Sprite animation;
    public int action;
    public int actionFrame;
    public int frameTick;
    public int[] bounds;
    public int[] vars;
    public Actor owner, target, child, linked, specialAttackActor;
    public boolean isCompanion = false;

    public static final int[][] attackPatterns =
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
    public static int[] type7HitPoints;
    public static int[] type8HitPoints;
    public static int[] type9HitPoints;
    public static int[] type10HitPoints;
    public static int[] type11HitPoints;
    public static int[] killCounts;
    public static int[] saveCounts;
    public static int[] useCounts;
    public static int[] bonusCounts;
    public static Actor camera;
    public static Actor player;
    public static Actor otherPlayer;
    public static Actor leftTarget;
    public static Actor rightTarget;
    public static Actor hazardBehind;
    public static Actor hazardAhead;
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
    public static int[] jumpAngles;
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
    public boolean stopSoundPending;
    public static boolean debugMode;
    public boolean removed = false;

    static
    {

        type7HitPoints = new int[]{3, 6, 5, 6, 7, 6, 6, 8, 8};
        type8HitPoints = new int[]{3, 3, 5, 5, 5, 10, 10, 10, 10};
        type9HitPoints = new int[]{3, 3, 5, 3, 5, 6, 6, 6, 6};
        type10HitPoints = new int[]{3, 3, 5, 3, 5, 6, 6, 6, 6};
        type11HitPoints = new int[]{3, 6, 5, 7, 7, 7, 8, 8, 10};

        killCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        saveCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        useCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        bonusCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        paused = false;
        frameCount = 0;
        firstDropNotice = true;
        bonusCounter = 0;
        jumpSpeeds = new int[]{90, 250, 90, 350, 300, 250, 300, 375};
        jumpAngles = new int[]{90, 75, 75};
        dirMasks = new int[]{1028, 2, 8};
        cannotJump = false;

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
     * @param startFrame Starting frame of the action
     */
    private void applyAction(int actionIdx, int startFrame)
    {
        if (actionIdx >= 0 && animation != null
                && animation.actions != null
                && actionIdx < animation.actions.length)
        {
            // Setting the action that is already active is a no-op, so it neither restarts the
            // animation nor resets the frame offsets.
            if (actionIdx != action)
            {
                // Zeroing frameOffsetX and frameOffsetY here means the next applyFrameOffset() subtracts nothing, so
                // the old action's last frame offset stays in the position instead of being
                // undone.
                action      = actionIdx;
                actionFrame = startFrame;
                frameTick     = 0;
                frameOffsetX    = 0;
                frameOffsetY        = 0;

                // The text fields are set only while GameEngine.recordedFrames is 0; the first qualifying
                // player action sets recordedFrames to a nonzero value.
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
                    && GameEngine.recordedFrames == 0)
                {
                    GameEngine.newActionFrames =
                            animation.actions[action];

                    // Index of the last frame record of the new action, five ints per record.
                    int lastFrameRec = (animation.actionOffsets[action]
                                    + (GameEngine.newActionFrames - 1))
                                    * 5;

                    GameEngine.recordedOffsetX =
                            animation.frameData[lastFrameRec + 2] << 8;
                    GameEngine.recordedOffsetY =
                            animation.frameData[lastFrameRec + 3] << 8;
                    GameEngine.recordedFrames = GameEngine.newActionFrames;

                    if ((flags & 1) != 0)
                        GameEngine.recordedOffsetX =
                                -GameEngine.recordedOffsetX;
                    if ((flags & 2) != 0)
                        GameEngine.recordedOffsetY =
                                -GameEngine.recordedOffsetY;
                }

                // Bit 0x2000000 applies the new action's first frame offset at once. moveSafely
                // and updateGround clear this bit with 0xFDFFFFFF.
                if ((flags & 33554432) != 0)
                    applyFrameOffset();
            }
        }
    }

    /**
     * Replaces the movement offset of the previous frame with the one
     * of the current frame. If the move ends inside a wall, the
     * position is restored on the axes selected by the flags.
     */
    public final void applyFrameOffset()
    {
        if (kind == 18954 && state == 9
            && subState == 2)
        {
            return;
        }

        int origX = posX;
        int origY = posY;

        // Remove the previous frame's offset before adding the new one, so posX/posY always equal
        // a base position plus only the current frame's offset. frameOffsetX and frameOffsetY hold that last
        // applied offset.
        posX -= frameOffsetX;
        posY -= frameOffsetY;

        int frameRec = (animation.actionOffsets[action]
                + actionFrame) * 5;

        // Frame records are five ints wide; slots 2 and 3 are the x and y offsets, shifted by 8
        // into fixed point (an offset of 3 becomes 768 units, 3/16 of a tile). Flag bit 1 mirrors
        // x, bit 2 mirrors y.
        frameOffsetX = animation.frameData[frameRec + 2] << 8;
        if ((flags & 1) != 0)
            frameOffsetX = -frameOffsetX;

        frameOffsetY = animation.frameData[frameRec + 3] << 8;
        if ((flags & 2) != 0)
            frameOffsetY = -frameOffsetY;

        posX += frameOffsetX;
        posY += frameOffsetY;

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

                if (isBlockingTile(getTile(
                            rightTx, tileY))
                        || isBlockingTile(getTile(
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
        // enough. Otherwise frameTick must be on that frame's last tick.
        if (ticks != 0 && frameTick != ticks - 1)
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

        if (frameTick >= 0)
        {
            animation.computeFrameBounds(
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
     * Updates the view flags of this actor against the camera.
     * Sets viewFlags to 5 if the actor's bounding box overlaps
     * the camera bounds, otherwise to 1 if the actor's position
     * lies inside the rectangle held in the camera's vars.
     */
    public final void updateViewFlags()
    {
        try
        {
            getBounds();
        }
        catch (Exception e)
        {
            System.out.println("DLMB EXCEPTION #3020");
        }

        viewFlags = 0;

        // camera.bounds must already have been computed and camera.vars must hold a rectangle
        // {minX, minY, maxX, maxY}.
        if (intersects(bounds, camera.bounds))
        {
            // The value 5 sets bits 1 and 4. hasViewFlag(1) is true for both an overlap and a
            // contained position, while hasViewFlag(4) is true only for an overlap.
            viewFlags += 5;
        }
        else if (containsPoint(posX, posY, camera.vars))
        {
            viewFlags++;
        }
    }

    /**
     * Checks whether the given view flag bits are set.
     *
     * @param viewBits bits to test (4 = bounds overlap, 1 = overlap or position inside)
     * @return true if any of the given flag bits are set
     */
    public final boolean hasViewFlag(int viewBits)
    {
        return ((viewFlags & viewBits) != 0);
    }

    /**
     * Transitions to a new action and state.
     * Some kinds store their current position in vars[1..2].
     *
     * @param actionIdx  Action index for sprite animation
     * @param nextSubState New sub-state value
     */
    private void enterState(int actionIdx, int nextSubState)
    {
        setAction(actionIdx);
        this.state  = 0;
        subState = nextSubState;

        // The position is stored after setAction, so it already includes any offset the new action
        // applied. changeState stores it before the action changes.
        if (kind == 19211 || kind == 17421)
        {
            vars[1] = posX;
            vars[2] = posY;
        }

        if ((kind == 19211 || kind == 17420)
                && nextSubState == 2)
            targetId = -1;

        // subState now equals nextSubState, so this runs only
        // when the new sub-state is 2 or 4. For these kinds, vars must have at least 34 entries.
        if (nextSubState == 2 || subState == 4)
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
     * @param nextSubState New sub-state value
     * @param flag      Value stored in vars[18]
     */
    public final void changeState(int actionIdx,
            int nextSubState, boolean flag)
    {
        if (kind == 19211 || kind == 17421)
        {
            vars[1] = posX;
            vars[2] = posY;
        }

        moveSafely(actionIdx);
        this.state = 0;

        subState = nextSubState;

        if ((kind == 19211 || kind == 17420)
                && nextSubState == 2)
            targetId = -1;

        // vars[4] and vars[18] are written for every kind, so vars must be non-null and hold at
        // least 19 entries.
        vars[4] = 0;

        vars[18] = flag ? 1 : 0;

        if (nextSubState == 2 || subState == 4)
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
            && (nextSubState == 2 || nextSubState == 4))
            hitPoints = 0;
    }

    /**
     * Scans the tiles between the two actors for a wall. If none is
     * found, returns the first active object whose x lies between the
     * two actors and whose y lies between {@code y1} and {@code y2}.
     *
     * @param a Start reference actor
     * @param b End reference actor
     * @param y1 One vertical bound
     * @param y2 Other vertical bound
     * @return Sentinel actor (kind=-1) if a wall tile was
     *         found in the region, the first matching active
     *         object, or null
     */
    private static Actor findObstacleBetween(
            Actor a, Actor b, int y1, int y2)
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
                if (isBlockingTile(getTile(tx, ty)))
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
                return GameEngine.activeObjects[idx];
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
            int t1 = getTile(tx - 1, ty);
            int t2 = getTile(tx, ty);

            if (isBlockingTile(t1)
                || isBlockingTile(t2))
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
            t1 = getTile(tx - 1, ty);
            t2 = getTile(tx, ty);
        }
        while ((isBlockingTile(t1)
                || isBlockingTile(t2)) && --ty > 0);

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

    private void faceToward(Actor target)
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
        // Record the height before any early return; handleLanding measures the fall distance in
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

        boolean rightFloor =
                isFloorTile(getTile(tx, ty + 1));
        boolean leftFloor =
                isFloorTile(getTile(tx - 1, ty + 1));

        if (rightFloor && leftFloor)
        {
            // 0xF00 is 15/16 of a tile, so feet sit near the bottom of row ty. For ty 3 this gives
            // 12288 + 3840 = 16128.
            posY = (ty << 12) + 0xF00;
            return false;
        }

        // No floor under either column means falling: state 4, and bit 0x20000 is cleared so
        // moveSafely checks headroom again. Actions 92, 151 and 248 change state without starting
        // the stepping update.
        if (!rightFloor && !leftFloor)
        {
            vars[4] = 0;
            state = 4;
            flags &= 0xFFFDFFFF;

            if (action != 92 && action != 151
                && action != 248)
            {
                updateFalling();
                return true;
            }

            return false;
        }

        if (!allowMove)
            return false;

        boolean facingLeft = (flags & 1) != 0;
        boolean wallBlocks =
            isBlockingTile(getTile(tx, ty + 1))
            && leftFloor == facingLeft
            || isBlockingTile(getTile(tx - 1, ty + 1))
               && rightFloor != facingLeft;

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

            if (isBlockingTile(getTile(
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
     * Handles the end of a fall: long falls stomp, a zero hitPoints
     * switches to action 51, otherwise the actor lands or walks on.
     */
    private void handleLanding()
    {
        // Whole tiles fallen since updateGround recorded vars[3]. More than two tiles also stomps
        // whatever is nearby.
        int fallDelta = (posY - vars[3]) >> 12;

        if (fallDelta > 2)
            stompNearbySprite(true);

        if (hitPoints == 0)
        {
            hitPoints = 0;
            // Sets all upper 16 bits of the effect flags and leaves the lower 16 unchanged.
            GameEngine.statusRedrawFlags |= 0xFFFF0000;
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

        boolean hereBlocked = isBlockingTile(
                getTile(tx, ty));
        boolean aheadBlocked = isBlockingTile(
                getTile(tx + dir, ty));

        if (!hereBlocked && aheadBlocked)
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
        return hasRoom(true);
    }

    /**
     * Checks that the sprite's tile is free, optionally also the two
     * tiles above it.
     *
     * @param deep Whether to also check the tiles above
     * @return true if there is room
     */
    private boolean hasRoom(boolean deep)
    {
        // State 11 always counts as having room.
        if (state == 11)
            return true;

        int tx = (posX + 2048) >> 12;
        int ty = posY >> 12;

        if (isBlockingTile(getTile(tx, ty))
            || isBlockingTile(getTile(
                    tx - 1, ty)))
        {
            return false;
        }

        if (deep)
        {
            // Headroom fails only when both the row two above and the row directly above are
            // blocked. A blocked row two above by itself still counts as room.
            if (isBlockingTile(getTile(tx, ty - 2))
                || isBlockingTile(getTile(
                        tx - 1, ty - 2)))
            {
                if (isBlockingTile(getTile(tx, ty - 1))
                    || isBlockingTile(getTile(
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
    private boolean hasHeadroom()
    {
        int tx = posX >> 12;
        int ty = posY >> 12;

        int dir = ((player.flags & 1) == 0) ? 1 : -1;

        boolean hereBlocked = isBlockingTile(
                getTile(tx, ty - 2));
        boolean aheadBlocked = isBlockingTile(
                getTile(tx + dir, ty - 2));

        if (!hereBlocked && !aheadBlocked)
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

        // Bit 0x20000 is set by handleLanding when the actor cannot stand. While it is set, only
        // the actor's own tile row is checked, not the rows above.
        boolean needsDeep = (flags & 0x00020000) == 0;

        // The rollback restores the position only. frameOffsetX and frameOffsetY keep the new frame's
        // offset.
        if (!hasRoom(needsDeep))
        {
            posX = curX;
            posY = curY;
            flags &= 0xFDFFFFFF;
        }
    }

    /**
     * Saves the current actor state for later restoration.
     * Returns an array containing all significant state variables
     * including position, frame offset, flags, animation data, and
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

        s[0]  = activeIndex;
        s[1]  = posX;
        s[2]  = posY;
        s[3]  = frameOffsetX;
        s[4]  = frameOffsetY;
        s[5]  = flags;
        s[6]  = state;
        s[7]  = subState;
        s[8]  = hitPoints;
        s[9]  = action;
        s[10] = actionFrame;
        s[11] = frameTick;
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

        activeIndex = s[0];
        posX  = s[1];
        posY  = s[2];
        frameOffsetX = s[3];
        frameOffsetY  = s[4];
        flags   = s[5];
        state = s[6];
        subState  = s[7];
        hitPoints  = s[8];
        action  = s[9];
        actionFrame = s[10];
        frameTick = s[11];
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
     * Gets the starting health for the type in vars[12] and the current column.
     *
     * @return Starting health, scaled by the world
     */
    private int getStartHitPoints()
    {
        int baseHealth = 5;

        // Owner kind 17421 overrides the table lookup, but the world scaling still applies.
        if (owner != null && owner.kind == 17421)
        {
            baseHealth = 20;
        }
        else if (vars[12] == 7)
        {
            // GameEngine.columnIndex must be 0 to 8; the tables have nine entries each.
            baseHealth = type7HitPoints[GameEngine.columnIndex];
        }
        else if (vars[12] == 8)
        {
            baseHealth = type8HitPoints[GameEngine.columnIndex];
        }
        else if (vars[12] == 9)
        {
            baseHealth = type9HitPoints[GameEngine.columnIndex];
        }
        else if (vars[12] == 10 || vars[12] == 13)
        {
            baseHealth = type10HitPoints[GameEngine.columnIndex];
        }
        else if (vars[12] == 11)
        {
            baseHealth = type11HitPoints[GameEngine.columnIndex];
        }
        else if (vars[12] == 12)
        {
            baseHealth = type11HitPoints[GameEngine.columnIndex];
        }

        // The result scales by (world + 2) / 2 in integer math: world 0 gives x1, world 2 gives
        // x2, and a base of 6 in world 1 gives 9.
        return baseHealth * (GameEngine.currentWorld + 2) / 2;
    }

    /**
     * Gets the wait before the next attack step for the current column.
     *
     * @return Wait in ticks
     */
    private int getAttackCooldown()
    {
        int cooldownTicks = 0;

        // Columns outside 0 to 8 give 0.
        switch (GameEngine.columnIndex)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            if (vars[12] == 7)
                cooldownTicks = 1;
            else if (vars[12] == 8)
                cooldownTicks = 8;
            else if (vars[12] == 9 || vars[12] == 10)
                cooldownTicks = 15;
            else if (vars[12] == 11 || vars[12] == 12)
                cooldownTicks = 20;
            else if (vars[12] == 13)
                cooldownTicks = 1;
            else
                cooldownTicks = 8;
            break;

        case 5:
        case 6:
        case 7:
        case 8:
            if (vars[12] == 7)
                cooldownTicks = 1;
            else if (vars[12] == 8)
                cooldownTicks = 4;
            else if (vars[12] == 9 || vars[12] == 10)
                cooldownTicks = 10;
            else if (vars[12] == 11 || vars[12] == 12)
                cooldownTicks = 20;
            else if (vars[12] == 13)
                cooldownTicks = 1;
            else
                cooldownTicks = 4;
            break;

        default:
            cooldownTicks = 0;
        }

        return cooldownTicks;
    }

    /**
     * Gets the length of the watch phase (phase 4) for the current world and column.
     *
     * @return Wait in ticks
     */
    private int getWatchTime()
    {
        int watchTicks = 0;

        // World 3 overrides the column-based value.
        if (GameEngine.currentWorld == 3)
        {
            watchTicks = 5;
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
                    watchTicks = 3;
                else
                    watchTicks = 10;
                break;

            case 4:
            case 6:
            case 7:
            case 8:
                if (vars[12] == 13)
                    watchTicks = 2;
                else
                    watchTicks = 5;
                break;

            case 5:
                if (vars[12] == 13)
                    watchTicks = 2;
                else
                    watchTicks = 7;
                break;

            default:
                watchTicks = 0;
            }
        }

        return watchTicks;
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
     * Gets the stun time for the current world and column.
     *
     * @return Stun time in ticks
     */
    private static int getStunTime()
    {
        int stunTime = 0;

        // World 3 overrides the column-based stun time.
        if (GameEngine.currentWorld == 3)
        {
            stunTime = 8;
        }
        else
        {
            switch (GameEngine.columnIndex)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                stunTime = 15;
                break;

            case 4:
            case 6:
            case 7:
            case 8:
                stunTime = 8;
                break;

            case 5:
                stunTime = 10;
                break;

            default:
                stunTime = 0;
            }
        }

        return stunTime;
    }
    public int speed;

    // Picks the per-mode value that belongs to the type held in vars[12].
    private int getRecoverTime() {
        int value = 0;
        // Types 9, 10 and 13 share type9HitPoints, and 11 and 12 share type11HitPoints. Any other type
        // returns 0. columnIndex must be a valid index into each table.
        if (vars[12] == 7) {
            value = type7HitPoints[GameEngine.columnIndex];
        } else if (vars[12] == 8) {
            value = type8HitPoints[GameEngine.columnIndex];
        } else if (vars[12] != 9 && vars[12] != 10 && vars[12] != 13) {
            if (vars[12] == 11) {
                value = type11HitPoints[GameEngine.columnIndex];
            } else if (vars[12] == 12) {
                value = type11HitPoints[GameEngine.columnIndex];
            }
        } else {
            value = type9HitPoints[GameEngine.columnIndex];
        }
        return value;
    }

    private void spawnDrop(int itemId, int counted) {
        // An itemId of 0 spawns no regular drop, but a counted kill still advances the counter.
        if (itemId != 0) {
            int[] params = {itemId, 0, 0, 0};
            // Positions are passed back in whole pixels because the constructor shifts them to 8.8
            // again. The new actor registers itself, so nothing keeps the reference.
            new Actor(1040, 4, posX >> 8, (posY >> 8) + 7, params);
        }
        if (counted != 0) {
            GameEngine.bonusDropCounter++;
        }
        // The extra drop needs all of these: a world other than 3, a counted kill, silverTokens plus
        // the table entry under 40, and at least two pending counts. The table has three entries
        // per mode, so mode 1 in world 2 reads index 5.
        if (GameEngine.currentWorld != 3 && counted != 0 && GameEngine.silverTokens + GameEngine.buildingData[GameEngine.columnIndex * 3 + GameEngine.currentWorld] < 40 && GameEngine.bonusDropCounter >= 2) {
            // Resetting to 0 means at least two more counted kills are needed before the next
            // extra drop.
            GameEngine.bonusDropCounter = 0;
            int[] params = {444, 0, 0, 0};
            new Actor(1040, 4, posX >> 8, (posY >> 8) + 7, params);
            // The notice fires only once, and only in mode 0, because the flag is cleared right
            // away.
            if (GameEngine.columnIndex == 0 && firstDropNotice) {
                firstDropNotice = false;
                GameEngine.sendEvent(16, 0);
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
        animation = getSprite(drawerId);
        bounds = new int[4];
        switch (this.kind) {
            case 7:
                // vars is the caller's array itself, not a copy, so later writes to vars show up
                // in args. args needs at least five entries because vars[4] is read next.
                vars = args;
                flags |= 0x42000000;
                viewFlags = 5;
                activeIndex = -1;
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
                viewFlags = 5;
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
                viewFlags = 5;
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
                // computeFrameBounds fills bounds before applyOffset runs, and most kinds below follow the
                // same order.
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                groupId = GameEngine.kickCount;
                break;

            case 64:
                state = 0;
                angle = 2;
                flags |= 0xc0000000;
                viewFlags = 5;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 65:
                vars = new int[15];
                vars[5] = args[0];
                // This loop repeats adjustToFloorCamera until it returns false, unless the type is 5.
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
                if (GameEngine.ridingLevel) {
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
                if (GameEngine.ridingLevel && vars[14] > GameEngine.currentWorld) {
                    state = 3;
                }
                angle = 1;
                targetId = 0;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation = getSprite(vars[14]);
                setAction(vars[12]);
                flags |= 0x40000000;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                int worldBonus = 0;
                if (GameEngine.currentWorld == 1) {
                    worldBonus = 30;
                }
                if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                    worldBonus = 60;
                }
                // The world adds 0, 30 or 60 to 115. vars[14] keeps a copy of the starting value.
                vars[13] = 115 + worldBonus;
                vars[14] = vars[13];
                setAction(0);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                if (GameEngine.ridingLevel) {
                    // In a riding level only types 4 and 5 get an action. Otherwise the action is 18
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 83:
                stopSoundPending = true;
                state = 0;
                vars = new int[7];
                vars[0] = 2304;
                vars[2] &= 0xffff;
                angle = 1;
                flags |= 0x40000000;
                setAction(0);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                groupId = GameEngine.kickCount;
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                flags |= 0x40000000;
                applyOffset();
                angle = 1;
                break;

            case 86:
                groupId = args[0];
                setAction(args[2]);
                state = 1;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                break;

            case 87:
                vars = new int[1];
                state = 1;
                setAction(0);
                flags |= 0xc0000000;
                viewFlags = 5;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 89:
                groupId = args[0];
                vars = new int[2];
                vars[0] = args[1];
                vars[1] = 0;
                state = 0;
                setAction(4);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                viewFlags = 5;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                viewFlags = 5;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 101:
                angle = 2;
                flags |= 0xc0000000;
                viewFlags = 7;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                    int worldBonus = 0;
                    if (GameEngine.currentWorld == 1) {
                        worldBonus = 11;
                    }
                    if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                        worldBonus = 22;
                    }
                    vars[8] = args[3] + worldBonus;
                }
                vars[13] = args[4];
                vars[14] = 0;
                angle = 1;
                setAction(1);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 112:
                vars = new int[4];
                vars[3] = GameEngine.launchPadCount;
                vars[0] = args[0];
                groupId = args[1];
                state = 0;
                angle = 1;
                setAction(0);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 113: {
                groupId = GameEngine.diveBossCount;
                angle = 1;
                setAction(0);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                int worldBonus = 0;
                if (GameEngine.currentWorld == 1) {
                    worldBonus = 30;
                }
                if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                    worldBonus = 60;
                }
                // The world adds 0, 30 or 60, so args[8] = 5 gives 5, 35 or 65. vars[32] keeps a
                // copy of this starting value.
                vars[24] = args[8] + worldBonus;
                vars[32] = vars[24];
                vars[35] = (args[9] * 16) << 8;
                vars[28] = args[10];
                // After this swap vars[4] <= vars[5].
                if (vars[4] > vars[5]) {
                    int swapTmp = vars[4];
                    vars[4] = vars[5];
                    vars[5] = swapTmp;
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 121:
                angle = 2;
                flags |= 0xc0000000;
                viewFlags = 5;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                // computeFrameBounds unguarded and need getSprite to return non-null.
                if (animation != null) {
                    animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation = getSprite(vars[1] == 0 ? 52 : 57);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 130:
                angle = 1;
                setAction(args[0]);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 131:
                setAction(args[0]);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 135:
                state = 0;
                subState = args[1];
                animation = getSprite(14);
                if (subState == 0) {
                    setAction(5);
                } else {
                    setAction(2);
                }
                groupId = args[2];
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                // computeFrameBounds runs before setAction(27) below, so bounds come from the action in
                // place before 27.
                state = args[0];
                angle = 1;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 155:
                angle = 1;
                setAction(args[0]);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 157:
                state = 0;
                angle = 1;
                subState = 0;
                setAction(args[0]);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 158:
                state = 0;
                angle = 1;
                subState = 0;
                setAction(args[0]);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                flags |= 0x80000000;
                break;

            case 164:
            case 168:
                // Both kinds share this setup and differ only in the y offset passed to attachIndicator.
                if (this.kind == 168) {
                    attachIndicator(5, 5, -50);
                } else {
                    attachIndicator(5, 5, -10);
                }
                state = 0;
                angle = 1;
                subState = 0;
                setAction(0);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 165:
                vars = new int[18];
                for (int argIdx = 0; argIdx < args.length; argIdx++) {
                    vars[argIdx] = args[argIdx];
                }
                flags |= 0x40000000;
                viewFlags = 5;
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                flags |= 0x80000000;
                break;

            case 171:
                setAction(62);
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                frameTick = -1;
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
                // If getPickupType returns 0, state becomes 5 and the decrement leaves subState at
                // -1, which takes the default action 44.
                subState = getPickupType(args[0] & 0xffff);
                state = 0;
                if (subState == 0) {
                    state = 5;
                }
                subState--;
                flags |= 0x2000000;
                int startAction = 44;
                switch (subState) {
                    case 0:
                        startAction = 44;
                        break;

                    case 1:
                        animation = getSprite(8);
                        startAction = 0;
                        break;

                    case 2:
                        startAction = 52;
                        break;

                    case 3:
                        animation = getSprite(8);
                        startAction = 10;
                        targetId = 0;
                        if (GameEngine.ridingLevel) {
                            // This shares GameEngine.bonusDropCounter with spawnDrop, so each such
                            // drop also advances the counter that triggers the extra drop.
                            groupId = GameEngine.bonusDropCounter++;
                        }
                        break;

                    case 4:
                        startAction = 45;
                        break;

                    case 5:
                        startAction = 47;
                        break;

                    case 6:
                        // A tier of 0 puts this drop in state 5, the same state given when
                        // getPickupType returns 0.
                        if (getTier() == 0) {
                            state = 5;
                        }
                        animation = getSprite(8);
                        startAction = 0;
                        break;

                    default:
                        break;
                }
                setAction(startAction);
                angle = 1;
                // This runs after the switch, so it overrides the targetId set in case 3.
                targetId = 2;
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;
            }

            case 1044:
                vars = new int[12];
                groupId = args[0];
                vars[0] = args[1];
                if (vars[0] == 0) {
                    animation = getSprite(16);
                } else {
                    animation = getSprite(62);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                attachIndicator(5, 5, -10);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                angle = 1;
                groupId = GameEngine.swingCount;
                break;

            case 1092:
                groupId = args[0];
                // This stores the active count at the time of creation.
                activeIndex = GameEngine.activeCount;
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 1096:
                state = 0;
                vars = new int[18];
                for (int argIdx = 0; argIdx < args.length; argIdx++) {
                    vars[argIdx] = args[argIdx];
                }
                flags |= 0x40000000;
                viewFlags = 5;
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
                    int worldBonus = 0;
                    if (GameEngine.currentWorld == 1) {
                        worldBonus = 1;
                    }
                    if (GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3) {
                        worldBonus = 2;
                    }
                    vars[24] = args[11] + worldBonus;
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
                hitPoints = getStartHitPoints();
                // After this swap vars[4] <= vars[5].
                if (vars[4] > vars[5]) {
                    int swapTmp = vars[4];
                    vars[4] = vars[5];
                    vars[5] = swapTmp;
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
                // args[9] is the value copied into vars[8], so hitPoints equals vars[9] as computed
                // below.
                hitPoints = args[9] / 1000;
                vars = new int[22];
                // args[0] goes to groupId, so args[i] lands in vars[i - 1]. args may have at most
                // 23 entries.
                for (int argIdx = 1; argIdx < args.length; argIdx++) {
                    vars[argIdx - 1] = args[argIdx];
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
                applyOffset();
                break;

            case 17421:
                groupId = args[0];
                vars = new int[22];
                for (int argIdx = 1; argIdx < args.length; argIdx++) {
                    vars[argIdx - 1] = args[argIdx];
                }
                vars[10] = 0;
                vars[9] = vars[8] / 1000;
                vars[10] = vars[8] % 1000;
                hitPoints = vars[9];
                state = 1;
                angle = 1;
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = posX;
                bounds[3] = posY;
                break;

            case 17474:
                groupId = args[0];
                hitPoints = args[9] / 1000;
                vars = new int[22];
                for (int argIdx = 1; argIdx < args.length; argIdx++) {
                    vars[argIdx - 1] = args[argIdx];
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
                animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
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
                animation = getSprite(getEnemySpriteId(vars[12]));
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
                // A vars[40] of -1 means no explicit hitPoints was given, and getStartHitPoints supplies one.
                if (vars[40] != -1) {
                    hitPoints = vars[40];
                } else {
                    hitPoints = getStartHitPoints();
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
                if (!GameEngine.ridingLevel) {
                    findFloor();
                }
                if (GameEngine.ridingLevel) {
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
                animation = getSprite(getEnemySpriteId(vars[12]));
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
    public static int sharedAttackCooldown;
    public static int hurtTimer;
    public static int healthBarBlinkStep;
    public static int ammo;

    /**
     * Resets appearance from vars[0], builds the frame box from the sprite and moves it to world
     * space. animation must be non-null here, since computeFrameBounds is called on it unguarded. Kinds 159,
     * 140, 160 and 161 then start a jump with their own values.
     */
    private void initAppearance() {
        vars[5] = 3840;
        state = 0;
        angle = 1;
        setAction(vars[0]);
        animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
        applyOffset();
        switch (kind) {
            default:
                return;

            case 159:
                attachIndicator(5, 14, -45);
                return;

            case 140:
                attachIndicator(5, 12, -10);
                return;

            case 160:
                attachIndicator(5, 12, -10);
                return;

            case 161:
                attachIndicator(5, 13, -20);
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
     * x and y are whole units, so they are shifted into fixed-point (x = 10 gives posX = 2560). A
     * negative sprite index leaves animation null, and tryAdvance then does nothing.
     */
    public Actor(int drawerId, int x, int y, int initialAngle) {
        posX = x << 8;
        posY = y << 8;
        angle = initialAngle;
        kind = 5;
        animation = getSprite(drawerId);
        action = 0;
        actionFrame = 0;
        frameTick = 0;
        flags = 32;
    }

    /**
     * Unlike the other constructor, drawer must be non-null, because currentFrame is written
     * straight away.
     */
    public Actor(int x, int y, Sprite drawer) {
        posX = x << 8;
        posY = y << 8;
        angle = 0;
        kind = 5;
        animation = drawer;
        animation.currentFrame = -1;
        action = 0;
        actionFrame = 0;
        frameTick = 0;
        flags = 32;
    }

    /**
     * Unlike the constructors, startX and startY are already fixed-point here and are stored without
     * shifting.
     */
    public final void enterStage(int actorKind, int startX, int startY, boolean faceLeft, int attrBits, int vehicleIndex) {
        GameEngine.maxHealth += 0;
        hitPoints = GameEngine.maxHealth;
        // cursor starts at 2 and gains one for each of upgradeFlags[0], [3], [4] and [5] that equals
        // 1, so it ends between 2 and 6.
        GameEngine.cursor = 2;
        if (GameEngine.upgradeFlags[0] == 1) {
            GameEngine.cursor++;
        }
        if (GameEngine.upgradeFlags[3] == 1) {
            GameEngine.cursor++;
        }
        if (GameEngine.upgradeFlags[4] == 1) {
            GameEngine.cursor++;
        }
        if (GameEngine.upgradeFlags[5] == 1) {
            GameEngine.cursor++;
        }
        vars[23] = 0;
        paused = false;
        if (GameEngine.ridingLevel) {
            player.enterRideMode(vehicleIndex);
        } else {
            state = 1;
            subState = 0;
        }
        // Bit 0 of flags swaps which key group counts as back and which as forward in
        // isBackPressed and isForwardPressed.
        if (faceLeft) {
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
        specialAttackActor = null;
        posX = startX;
        // 1792 is 7 whole units in fixed-point, so the actor starts 7 units above startY.
        posY = startY - 1792;
        if (actorKind == 18954) {
            GameEngine.menuOpen = false;
            GameEngine.hasPending = false;
            vars[25] = 0;
            // A zero in carriedState[0] means a fresh start, so the state is reset. Any other
            // value restores the saved values from carriedState[1..14].
            if (GameEngine.carriedState[0] == 0) {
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
                vars[6] = attrBits;
                applyAttrFlags();
                GameEngine.elapsedBase = 0;
                GameEngine.releaseCount = 0;
                GameEngine.startTick = 0;
                GameEngine.bonusUnlocked = true;
                GameEngine.speedLevel = 10000;
                GameEngine.releaseStreak = 0;
                GameEngine.clearedCount = 0;
                GameEngine.silverTokens = 0;
            } else {
                GameEngine.player.vars[6] = attrBits;
                applyAttrFlags();
                GameEngine.player.vars[5] = GameEngine.carriedState[1];
                GameEngine.player.vars[6] = GameEngine.carriedState[2];
                GameEngine.player.vars[13] = GameEngine.carriedState[3];
                GameEngine.player.vars[14] = GameEngine.carriedState[4];
                GameEngine.player.vars[35] = GameEngine.carriedState[5];
                GameEngine.elapsedBase = GameEngine.carriedState[9];
                GameEngine.releaseCount = GameEngine.carriedState[10];
                GameEngine.player.vars[42] = GameEngine.carriedState[11];
                GameEngine.ammoLeft = GameEngine.carriedState[12];
                GameEngine.clearedCount = GameEngine.carriedState[13];
                GameEngine.silverTokens = GameEngine.carriedState[14];
                GameEngine.releaseStreak = 0;
                GameEngine.startTick = 0;
            }
            if (!GameEngine.ridingLevel) {
                findFloor();
            }
        }
        // vars[1] and vars[2] hold the last known position. tryAdvance compares vars[1] with posX
        // to choose a facing, so they must be seeded here.
        vars[1] = posX;
        vars[2] = posY;
        vars[3] = posY;
        GameEngine.statusRedrawFlags = -1;
        System.gc();
    }

    /**
     * Acts on the static player, not on this. It applies only when upgradeFlags[9] is 1 and the player
     * is not the companion. upgradeFlags[10] takes precedence over upgradeFlags[7], giving an amount of 99, 20 or 10.
     */
    private static void applyPowerup() {
        if (GameEngine.upgradeFlags[9] == 1 && !player.isCompanion) {
            player.vars[6] |= 4;
            if (GameEngine.upgradeFlags[10] == 1) {
                player.vars[13] = 99;
            } else if (GameEngine.upgradeFlags[7] == 1) {
                player.vars[13] = 20;
            } else {
                player.vars[13] = 10;
            }
            player.vars[5] = 4;
        }
    }

    /**
     * vars[5] depends on the static player's isCompanion flag, even when this is a different actor.
     */
    public final void updateAttrs() {
        if (player.isCompanion) {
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
        int attrBits;
        if (((attrBits = vars[6]) & 0x40) != 0) {
            vars[5] = 64;
        }
        if ((attrBits & 0x20) != 0) {
            vars[5] = 32;
        }
        if ((attrBits & 4) != 0) {
            if (GameEngine.upgradeFlags[10] == 1) {
                vars[13] = 99;
            } else if (GameEngine.upgradeFlags[7] == 1) {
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
        if ((attrBits & 8) != 0) {
            if (GameEngine.upgradeFlags[10] == 1) {
                vars[35] = 99;
            } else if (GameEngine.upgradeFlags[7] == 1) {
                vars[35] = 60;
            } else {
                vars[35] = 30;
            }
            vars[5] = 8;
        } else {
            vars[35] = 0;
        }
        if ((attrBits & 0x10) != 0) {
            if (GameEngine.upgradeFlags[10] == 1) {
                vars[14] = 99;
            } else if (GameEngine.upgradeFlags[7] == 1) {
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
     * hold 9 entries. A zero in stats[0] to stats[6] keeps the current value. stats needs at least 8
     * entries.
     */
    private static void storeStats(int stats[]) {
        if (stats[0] != 0) {
            dmgTable[GameEngine.columnIndex] = stats[0];
        }
        if (stats[1] != 0) {
            accelTable[GameEngine.columnIndex] = stats[1];
        }
        if (stats[2] != 0) {
            SPEED_TABLE[GameEngine.columnIndex] = stats[2];
        }
        if (stats[3] != 0) {
            speedTable[GameEngine.columnIndex] = stats[3];
        }
        if (stats[4] != 0) {
            altDelays[GameEngine.columnIndex] = stats[4];
        }
        if (stats[5] != 0) {
            baseDamage[0] = stats[5];
        }
        if (stats[6] != 0) {
            baseDamage[1] = stats[6];
        }
        if (stats[7] != 0) {
            baseDamage[2] = stats[7];
        }
        baseDamage[3] = stats[7];
    }

    /**
     * Picks one decimal digit of typeDigits by world. For typeDigits = 472, world 0 gives 4,
     * world 1 gives 7, and any other world gives 2.
     */
    private static int getPickupType(int typeDigits) {
        int pickupType;
        if (GameEngine.currentWorld == 0) {
            pickupType = typeDigits / 100 % 10;
        } else if (GameEngine.currentWorld == 1) {
            pickupType = typeDigits / 10 % 10;
        } else {
            pickupType = typeDigits % 10;
        }
        // A digit of 2 becomes 5 when the current column's map layer is 1.
        if (pickupType - 1 == 1 && GameEngine.mapLayers[GameEngine.columnIndex] == 1) {
            pickupType = 5;
        }
        return pickupType;
    }

    private static int getTier() {
        if (GameEngine.currentWorld == 0) {
            if (GameEngine.firstWorldTokens[GameEngine.columnIndex] == 1) {
                return 1;
            }
            return 1;
        }
        if (GameEngine.currentWorld == 1) {
            if (GameEngine.secondWorldTokens[GameEngine.columnIndex] == 1) {
                return 1;
            }
            return 1;
        }
        if (GameEngine.thirdWorldTokens[GameEngine.columnIndex] == 1) {
            return 1;
        }
        return 1;
    }

    private static Sprite getSprite(int spriteIndex) {
        if (spriteIndex < 0) {
            return null;
        }
        return GameEngine.sprites[spriteIndex];
    }

    /**
     * Uses edge-triggered keys. With bit 0 of flags clear, back is mask 0x1010 and forward is
     * mask 0x2040. isForwardPressed mirrors this, so the two never share a mask for the same flags.
     */
    private boolean isBackPressed() {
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

    private boolean isForwardPressed() {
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
     * frameTick counts ticks spent on the current frame. With a frame delay of 3 it goes 1, 2, 3 and
     * the frame advances on the third call. A negative frameTick or a zero delay holds the frame.
     * Once active and loopCount passes maxLoops, the animation stops.
     */
    public final void tryAdvance() {
        if (active && loopCount > maxLoops) {
            return;
        }
        if (animation == null) {
            return;
        }
        if (frameTick < 0) {
            return;
        }
        if ((flags & 0x20000000) != 0) {
            return;
        }
        int duration;
        if ((duration = animation.getFrameTicks(action, actionFrame)) == 0) {
            return;
        }
        frameTick++;
        if (duration > frameTick) {
            return;
        }
        frameTick = 0;
        // For kind 19211 in state 0, 3 or 12, a fall off the floor (fallIfUnsupported true) faces the actor
        // away from its last stored x (vars[1]) and switches it to action 198 in state 4.
        if (kind == 19211 && (state == 0 || state == 3 || state == 12)) {
            applyFrameOffset();
            if (fallIfUnsupported() && canContinueAnimation()) {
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
                    spawnDrop(vars[30], vars[48]);
                }
                vars[33] = 0;
                if (hasViewFlag(4)) {
                    spawnAttack(1);
                }
                // The releaseCount > 0 check stops a count of 0 from passing the divisibility test.
                // Counts 13, 26 and so on fire.
                if (GameEngine.releaseCount % 13 == 0 && GameEngine.releaseCount > 0) {
                    player.showInfoBox(5, true);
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
            if (hasViewFlag(4)) {
                spawnAttack(1);
            }
            if (GameEngine.releaseCount % 13 == 0 && GameEngine.releaseCount > 0) {
                player.showInfoBox(5, true);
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
        // Wrapping to frame 0 counts one loop for active actors and zeroes frameOffsetX and frameOffsetY.
        if (actionFrame >= animation.getFrameCount(action)) {
            if (active) {
                loopCount++;
            }
            actionFrame = 0;
            frameOffsetX = 0;
            frameOffsetY = 0;
        }
        if ((flags & 0x2000000) != 0) {
            applyFrameOffset();
        }
    }
    /**
     * Per-tick update. An exception is logged and swallowed, so one failing actor does not stop
     * the caller.
     */
    public final void updateByKind() {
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
                playFrameSound();
                if (frameTick == 0 && kind == 18954) {
                    if (action == 52 && actionFrame == 8) {
                        GameEngine.playSoundAsync(25);
                    }
                    if ((action == 23 && actionFrame == 4 || action == 23 && actionFrame == 4)
                            && isCompanion == false) {
                        for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
                            Actor nearEnemy;
                            // The reach is 9216 (36 units) horizontally and 5632 (22 units)
                            // vertically. The same box is used for patrols and hazards below.
                            if ((nearEnemy = GameEngine.enemyObjects[i]).kind != 19211
                                    || GameEngine.abs(posX - nearEnemy.posX) > 9216
                                    || GameEngine.abs(posY - nearEnemy.posY) > 5632
                                    || nearEnemy.state == 2) {
                                continue;
                            }
                            if (nearEnemy.isAhead(this)) {
                                nearEnemy.takeEnemyHit(3, nearEnemy.flags & 1, action == 23 ? 17 : 21);
                            } else {
                                nearEnemy.takeEnemyHit(3, nearEnemy.flags & 1, 18);
                            }
                        }
                        for (int j = 0; j < GameEngine.patrolCount; j++) {
                            Actor nearPatrol;
                            if ((nearPatrol = GameEngine.patrolObjects[j]).state != 7
                                    && GameEngine.abs(posX - nearPatrol.posX) <= 9216
                                    && GameEngine.abs(posY - nearPatrol.posY) <= 5632) {
                                if (nearPatrol.vars[9] == 0) {
                                    nearPatrol.takePatrollerHit(3, 21);
                                } else if (nearPatrol.state == 4) {
                                    nearPatrol.interact(0, flags & 1, 0);
                                }
                            }
                        }
                        for (int k = 0; k < GameEngine.hazardCount; k++) {
                            Actor nearHazard;
                            if ((nearHazard = GameEngine.hazardObjects[k]).vars[5] == 2
                                    && nearHazard.state == 1
                                    && GameEngine.abs(posX - nearHazard.posX) <= 9216
                                    && GameEngine.abs(posY - nearHazard.posY) <= 5632) {
                                nearHazard.interact(3, flags & 1, 21);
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
                        updateProjectile();
                        break;
                    case 8:
                        updateEffect();
                        break;
                    case 9:
                        updateOneShotEffect();
                        break;
                    case 28:
                        updateBouncingBomb(true);
                        break;
                    case 54:
                        updateKickObject();
                        break;
                    case 64:
                        updateShot();
                        break;
                    case 65:
                        updateHazard();
                        break;
                    case 73:
                        updateMovingPlatform();
                        break;
                    case 77:
                        updateExplosiveObstacle();
                        break;
                    case 79:
                        trackPlayerHeight();
                        break;
                    case 80:
                        updateBoss();
                        break;
                    case 83:
                        updateKickedBehavior();
                        break;
                    case 84:
                        updateOneTileGate();
                        break;
                    case 85:
                        updateBossHealthBar();
                        break;
                    case 87:
                        updateAttackSweep();
                        break;
                    case 89:
                        updateWarp();
                        break;
                    case 90:
                        updateBurstBall();
                        break;
                    case 93:
                        updateInfoZone();
                        break;
                    case 95:
                        updateHudAnimation();
                        break;
                    case 96:
                        updateInfoBox();
                        break;
                    case 99:
                        updateTileGate();
                        break;
                    case 100:
                        updateVehicle();
                        break;
                    case 105:
                        updateSplash();
                        break;
                    case 106:
                        updateEventZone();
                        break;
                    case 107:
                        updateSequenceZone();
                        break;
                    case 111:
                        updateTurret();
                        break;
                    case 112:
                        updateLaunchPad();
                        break;
                    case 113:
                        updateDiveBoss();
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
                        updateThrowable();
                        break;
                    case 120:
                        if (action == 4 && isAtLastFrame()) {
                            GameEngine.removeActor(this);
                            break;
                        }
                        break;
                    case 121:
                        updateAttachedEffect();
                        break;
                    case 127:
                        updateRideObstacle();
                        break;
                    case 129:
                        flyToOwner();
                        break;
                    case 135:
                        updateLeavingMarker();
                        break;
                    case 136:
                        updateWater();
                        break;
                    case 139:
                        updateFallingPlatform();
                        break;
                    case 144:
                        updateFallingHazard();
                        break;
                    case 164:
                    case 168:
                        updateKickStriker();
                        break;
                    case 165:
                        updatePlayerBomb(true);
                        break;
                    case 1025:
                        fireTrigger();
                        break;
                    case 1026:
                        fireExit();
                        break;
                    case 1040:
                        updatePickup();
                        break;
                    case 1044:
                        updateSwitch();
                        break;
                    case 1045:
                        updateGate();
                        break;
                    case 1084:
                        updateSwing();
                        break;
                    case 1092:
                        updateBarrier();
                        break;
                    case 1093:
                        updateBreakableBlock();
                        break;
                    case 1095:
                        updateBombLauncher();
                        break;
                    case 1096:
                        updateBomb();
                        break;
                    case 2140:
                        updatePatroller();
                        break;
                    case 17420:
                        updateEnemySpawner();
                        break;
                    case 17421:
                        updateChaserSpawner();
                        break;
                    case 17474:
                        updateEdgeSpawner();
                        break;
                    case 18954:
                        updatePlayer();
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
                        updateEnemy();
                        if (!GameEngine.ridingLevel && groupId == 0) {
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
                takeBossDamage(2);
                GameEngine.hitsLanded++;
                return;

            case 77:
                return;

            case 113:
                if (code == 14) {
                    new Actor(8, 1, (posX >> 8) + (GameEngine.nextRandom() & 1),
                                       (posY >> 8) + (GameEngine.nextRandom() & 1), newSpawnPh);
                }
                GameEngine.playSoundAsync(38);
                takeDiveBossHit(code);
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
                    takePatrollerHit(source, code);
                    newSpawnPh[0] = 143;
                    newSpawnPh[1] = 0;
                    newSpawnPh[2] = 1;
                    if (code == 5 || code == 29) {
                        new Actor(8, 66, posX >> 8, (posY >> 8) - 25 + (GameEngine.nextRandom() & 1), newSpawnPh);
                    } else {
                        // Uses target, so target must be non-null for codes other than 5 and 29.
                        Actor hitEffect = new Actor(8, 66, posX >> 8,
                                                                      (target.posY >> 8) + (GameEngine.nextRandom() & 1), newSpawnPh);
                        hitEffect.flags |= target.flags & 1;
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
                takeCombatHit(source, code);
                return;

            case 18954:
                // The other player ignores all hits.
                if (this == otherPlayer) {
                    return;
                }
                if (GameEngine.ridingLevel) {
                    receiveHit(source, code);
                } else {
                    takeHitOnFoot(source, extra, code);
                }
                return;

            case 19211:
                // While vars[43] is positive, hits are ignored.
                if (vars[43] > 0) {
                    return;
                }
                takeEnemyHit(source, extra, code);
                return;
        }
    }

    // Kind 85 is the health bar of kind 80 (bossSlot[0]): 115 px wide at full health, it blinks when it shrinks.
    private void updateBossHealthBar() {
        Actor boss = GameEngine.bossSlot[0];
        if (boss == null) {
            return;
        }
        // vars[13] is kind 80's starting health and vars[14] what is left of it.
        int width = boss.vars[14] <= 0 ? 0 : boss.vars[14] * 115 / boss.vars[13];
        if (width < vars[0]) {
            healthBarBlinkStep = 1;
        }
        vars[0] = width;
    }

    // Kind 105 is a one-shot effect: at the last frame of its action it goes to state 2, which paint skips.
    private void updateSplash() {
        if (state == 1 && isAtLastFrame()) {
            state = 2;
        }
    }

    /**
     * The reaction depends on kind; eventType is ignored by many kinds, which branch on state
     * instead.
     */
    public final void onEvent(int eventType) {
        switch (this.kind) {
            case 99:
                if (this.state == 0) {
                    this.state = 1;
                    GameEngine.focusActor = this;
                    return;
                }
                if (this.state == 2) {
                    this.state = 3;
                    GameEngine.focusActor = this;
                    // An object whose groupId matches both vars[0] and vars[1] receives only the
                    // vars[0] event.
                    for (int j = 0; j < GameEngine.anvilCount; j++) {
                        if (GameEngine.anvilObjects[j].groupId == this.vars[0]) {
                            GameEngine.anvilObjects[j].onEvent(this.vars[0]);
                        } else if (GameEngine.anvilObjects[j].groupId == this.vars[1]) {
                            GameEngine.anvilObjects[j].onEvent(this.vars[1]);
                        }
                    }
                    return;
                }
                break;
            case 120:
                if (this.action == 3) {
                    setAction(4);
                    return;
                }
                break;
            case 90:
                if (eventType == 4) {
                    setAction(4);
                    this.state = 3;
                }
                break;
            case 84:
                if (this.state == 0) {
                    this.state = 1;
                    if (this.vars[0] != 2) {
                        int targetGroup = this.groupId + 1;
                        for (int k = 0; k < GameEngine.activeCount; k++) {
                            // The state is changed before the next group is notified, so a chain
                            // that reaches this actor again falls through to break instead of
                            // re-notifying.
                            if (GameEngine.activeObjects[k].groupId == targetGroup)
                                GameEngine.activeObjects[k].onEvent(targetGroup);
                        }
                    }
                    if (this.vars[0] == 2) {
                        GameEngine.focusActor = this;
                        GameEngine.climbUpBlocked = 0;
                        GameEngine.ladderBlocked = GameEngine.ladderLocked = 0;
                    }
                    return;
                }
                if (this.state == 2) {
                    this.state = 3;
                    if (this.vars[0] != 2) {
                        int targetGroup = this.groupId + 1;
                        for (int k = 0; k < GameEngine.activeCount; k++) {
                            if (GameEngine.activeObjects[k].groupId == targetGroup)
                                GameEngine.activeObjects[k].onEvent(targetGroup);
                        }
                    }
                    if (this.vars[0] == 2) {
                        GameEngine.focusActor = this;
                        GameEngine.climbUpBlocked = 0;
                        GameEngine.ladderBlocked = GameEngine.ladderLocked = 0;
                    }
                    return;
                }
                break;
            case 135:
                if (this.state == 0) {
                    this.state = 1;
                    return;
                }
                break;
            case 1092:
                if (this.state == 0) {
                    // State 0 jumps straight to 3, passing over states 1 and 2.
                    this.state = 3;
                    GameEngine.focusActor = this;
                    return;
                }
                if (this.state == 4) {
                    if (this.subState == 0) {
                        setAction(23);
                    } else {
                        setAction(12);
                    }
                    this.state = 5;
                    return;
                }
                break;
            case 1028:
                if (eventType == 0) {
                    this.flags |= 8388608;
                    return;
                }
                // 0xFF7FFFFF clears only the 0x800000 bit that event 0 sets above; while that bit
                // is set, paintShadow draws no shadow for this actor.
                this.flags &= 0xFF7FFFFF;
                return;
            case 73:
                state = 4;
                GameEngine.focusActor = this;
                return;
            case 1095:
                // Resets vars[6] and reloads vars[1] with 5 when vars[0] is 1, otherwise with 30.
                if (this.vars[0] == 1) {
                    this.vars[6] = 0;
                    this.vars[1] = 5;
                    return;
                }
                this.vars[6] = 0;
                this.vars[1] = 30;
                return;
            case 17474:
                return;
            case 17420:
                if (eventType == 0) {
                    this.hitPoints = 0;
                    return;
                }
                if (this.vars[11] == 0) {
                    // De Morgan form: enterState runs only when owner is null or owner.state is
                    // 2, state is 1, and hitPoints is above zero.
                    if (!(this.owner != null && this.owner.state != 2 || this.state != 1 || this.hitPoints <= 0)) {
                        enterState(18, 3);
                    }
                } else {
                    // A nonzero vars[11] re-arms the actor with that delay and spends one hitPoints
                    // per retrigger.
                    this.state = 1;
                    this.delay = this.vars[11];
                    this.hitPoints--;
                    return;
                }
                break;
            case 17421:
                if (eventType == 0) {
                    this.hitPoints = 0;
                    return;
                }
                this.hitPoints = this.vars[9];
                // State 3 is reached only when owner is null or owner.state is 2, and state is 1;
                // hitPoints is reloaded either way.
                if (!(this.owner != null && this.owner.state != 2 || this.state != 1)) {
                    this.state = 3;
                }
                return;
            case 19211:
                this.state = 7;
                this.subState = 12;
                this.angle = 2;
                return;
            case 25:
                // Only an armed actor (vars[6] == 1) reacts; vars[5] == 0 makes each move one-shot
                // by disarming it.
                if (this.vars[6] != 1) {
                    return;
                }
                // vars[0] and vars[1] are the two end positions; an event moves the actor away
                // from the end it rests on (+2048 from vars[0], -2048 from vars[1]).
                if (this.posY == this.vars[0] && eventType == 2) {
                    this.vars[2] = 2048;
                    this.flags |= 1073741824;
                    if (this.vars[5] == 0) this.vars[6] = 0;
                } else if (this.posY == this.vars[1] && eventType == 1) {
                    this.vars[2] = -2048;
                    this.flags |= 1073741824;
                    if (this.vars[5] == 0) this.vars[6] = 0;
                } else {
                    // Event -1 forces a move from any position; variable slots below 100 and a
                    // negative vars[7] are left untouched.
                    if (eventType == -1) {
                        if (this.posY == this.vars[0]) {
                            this.vars[2] = 2048;
                        } else {
                            this.vars[2] = -2048;
                        }
                        this.flags |= 1073741824;
                        if (this.vars[3] >= 100) {
                            GameEngine.sendEvent(this.vars[3], 0);
                        }
                        if (this.vars[4] >= 100) {
                            GameEngine.sendEvent(this.vars[4], 0);
                        }
                        if (this.vars[7] >= 0) {
                            GameEngine.sendEvent(this.vars[7], 1);
                        }
                        if (this.vars[5] == 0)
                            this.vars[6] = 0;
                    }
                    return;
                }
                break;
            case 81:
                if (this.vars[1] == 0) {
                    // Toggles vars[1] between 0 and 1; any other value is left as it is.
                    this.vars[1] = 1;
                } else if (this.vars[1] == 1) {
                    this.vars[1] = 0;
                }
                return;
            case 86:
                if (eventType == 0) {
                    this.state = 1;
                    return;
                }
                if (eventType == 1) {
                    this.state = 0;
                    return;
                }
                break;
            case 107:
                // The same amount is added to both vars[6] and vars[7].
                this.vars[6] += eventType;
                this.vars[7] += eventType;
                return;
            case 1044:
                if (eventType > 0) {
                    if (this.vars[4] > 0) {
                        setAction(10);
                        this.state = 0;
                        this.vars[5] = -2;
                        return;
                    }
                    if (this.vars[0] == 0) {
                        this.vars[5] = -2;
                        setAction(10);
                        this.state = 0;
                        // vars[2] from 0 to 99 is stored as the value of variable 251; any other
                        // vars[2] is treated as a variable index and cleared.
                        if (this.vars[2] < 100 && this.vars[2] >= 0) {
                            GameEngine.sendEvent(251, this.vars[2]);
                        } else {
                            GameEngine.sendEvent(this.vars[2], 0);
                        }
                        if (GameEngine.columnIndex == 6 && GameEngine.levelScripts[0] != null && GameEngine.levelScripts[0].vars[2] < 3) {
                            GameEngine.levelScripts[0].vars[2]++;
                        }
                        break;
                    }
                    this.state = 2;
                    if (this.vars[2] < 100 && this.vars[2] >= 0) {
                        GameEngine.sendEvent(251, this.vars[2]);
                    } else {
                        GameEngine.sendEvent(this.vars[2], 0);
                    }
                    GameEngine.sendEvent(this.vars[1], this.vars[0]);
                    return;
                }
                this.vars[5] = -2;
                if (this.vars[0] == 0) {
                    setAction(10);
                    this.state = 0;
                    return;
                }
                this.state = 2;
                return;
            case 1045:
                if (this.state == 0) {
                    GameEngine.playSoundAsync(7);
                    setAction(23);
                    this.state = 3;
                    this.flags |= 1073741824;
                    return;
                }
                if (this.state == 4) {
                    setAction(23);
                    this.state = 5;
                    this.flags |= 1073741824;
                    return;
                }
                break;
            case 80:
                if (eventType == 1) {
                    GameEngine.setInputEnabled(false);
                    this.vars[4] = 1;
                    this.vars[1] = 30;
                    return;
                }
                if (eventType == 0) {
                    this.vars[4] = 0;
                    return;
                }
                break;
            case 2140:
                if (eventType == 1) {
                    this.flags |= 0x40000000;
                    this.vars[45] = 1;
                    return;
                }
                if (eventType == 0) {
                    // -1073741825 is ~0x40000000, so this clears only the bit that event 1 sets.
                    this.flags &= -1073741825;
                    this.vars[45] = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        paint(g, false);
    }

    public final void paint(Graphics g, boolean inScreenCoords) {
        if (this.animation == null) {
            return;
        }
        int screenX = this.posX >> 8;
        int screenY = this.posY >> 8;
        if (!inScreenCoords) {
            // The camera offset is added before the shift, so both fractional parts combine before
            // truncating to pixels.
            screenX = 0 + (this.posX + camera.posX >> 8);
            screenY = 0 + (this.posY + camera.posY >> 8);
        }
        if (this.kind == 162) screenX = 0;
        // An frameTick of 0 or more draws one frame of the action, a negative frameTick with action >=
        // 0 plays the animation, and otherwise a lone frame is drawn only when actionFrame >= 0.
        if (this.frameTick >= 0) {
            this.animation.drawAnimFrame(g, this.action, this.actionFrame, screenX, screenY, this.flags, 0, 0);
        } else if (this.action >= 0) {
            this.animation.drawAnimation(g, this.action, screenX, screenY, this.flags);
        } else {
            if (this.actionFrame >= 0) {
                this.animation.drawFrame(g, this.actionFrame, screenX, screenY, this.flags, 0, 0);
            }
        }
    }

    /**
     * Draws a rounded box 117x95 to the left of posX, 20 px above posY, with text centred 58 px
     * left; posX is used without the camera offset and animation must be set.
     */
    public final void paintTooltip(Graphics g, String text) {
        // Highlighting is switched off before measuring so no range left over from another caller
        // affects this text.
        Sprite.highlightFrom = -1;
        Sprite.highlightTo = -1;
        GameEngine.textFont.measure(text);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int tooltipX = this.posX >> 8;
        int tooltipY = this.posY >> 8;
        int offset = -20;
        // A 118x96 clip holds the 117x95 outline, which drawRoundRect draws one pixel past its
        // width and height.
        g.clipRect(tooltipX - 117, tooltipY + offset - 47, 118, 96);
        g.setColor(16777215);
        g.fillRoundRect(tooltipX - 117, tooltipY + offset - 47, 117, 95, 35, 35);
        g.setColor(0);
        g.drawRoundRect(tooltipX - 117, tooltipY + offset - 47, 117, 95, 35, 35);
        // The caller's clip is restored before the text is drawn so the text is not cut to the
        // box.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        GameEngine.textFont.lineSpacing = 5;
        GameEngine.textFont.drawWrapped(g, text, tooltipX - 58, tooltipY + offset, 112, 3);
        this.animation.drawAnimFrame(g, this.action, this.actionFrame, tooltipX, tooltipY + offset, 0, 0, 0);
    }

    /**
     * alignLeft puts the box left of posX and centres the text 58 px to the left; otherwise both
     * go to the right.
     */
    public final void paintBubble(Graphics g, boolean alignLeft) {
        String text = GameEngine.lookupText(this.vars[1], this.vars[0]);
        Sprite.highlightFrom = -1;
        Sprite.highlightTo = -1;
        GameEngine.textFont.measure(text);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int tooltipX = this.posX >> 8;
        int tooltipY = this.posY >> 8;
        int offset = 0;
        if (alignLeft) {
            g.clipRect(tooltipX - 117, tooltipY + offset - 47, 118, 96);
        } else {
            g.clipRect(tooltipX, tooltipY + offset - 47, 118, 96);
        }
        g.setColor(16777215);
        if (alignLeft) {
            g.fillRect(tooltipX - 117, tooltipY + offset - 47, 117, 95);
        } else {
            g.fillRect(tooltipX, tooltipY + offset - 47, 117, 95);
        }
        g.setColor(0);
        if (alignLeft) {
            g.drawRect(tooltipX - 117, tooltipY + offset - 47, 117, 95);
        } else {
            g.drawRect(tooltipX, tooltipY + offset - 47, 117, 95);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        GameEngine.textFont.lineSpacing = 5;
        if (alignLeft) {
            GameEngine.textFont.drawWrapped(g, text, tooltipX - 58, tooltipY + offset, 112, 3);
        } else {
            GameEngine.textFont.drawWrapped(g, text, tooltipX + 58, tooltipY + offset, 112, 3);
        }
        this.animation.drawAnimFrame(g, this.action, this.actionFrame, tooltipX, tooltipY + offset, 0, 0, 0);
    }

    // Text box above the actor, shifted to stay within the 176 pixel wide screen.
    private void paintInfoBox(Graphics g) {
        String text = GameEngine.lookupText(this.vars[1], this.vars[0]);
        GameEngine.textFont.measure(text);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        // The box starts 2 px left of the actor and 4 px above the text's top.
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int boxX = 0 + (this.posX + camera.posX >> 8) - 2;
        int boxY = 0 + (this.posY + camera.posY >> 8) - 4 - Sprite.textHeight;
        int boxW = Sprite.textWidth + 4;
        int boxH = Sprite.textHeight + 8;
        int xs = 0;
        // Keeps the box within 176 px, e.g. boxX 160, boxW 30: 160 + 30 + 2 = 192, so xs = 16 and
        // the box starts at 144, ending 2 px before the edge.
        if (boxX + boxW + 2 >= GameEngine.SCREEN_WIDTH) {
            xs = boxX + boxW + 2 - GameEngine.SCREEN_WIDTH;
        } else if (boxX - 2 <= 0) {
            xs = boxX - 2;
        }
        // The box is never shifted while GameEngine.inMenu is set.
        if (GameEngine.inMenu) xs = 0;
        int drawX = boxX - xs;
        // Clip is one pixel wider and taller than the box because drawRect covers width + 1 by
        // height + 1 pixels.
        g.clipRect(drawX, boxY, boxW + 1, boxH + 1);
        g.setColor(16777215);
        g.fillRect(drawX, boxY, boxW, boxH);
        g.setColor(0);
        g.drawRect(drawX, boxY, boxW, boxH);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        GameEngine.textFont.lineSpacing = 5;
        int textX = 0 + (this.posX + camera.posX >> 8) - xs;
        int textY = 0 + (this.posY + camera.posY >> 8) - Sprite.textHeight;
        GameEngine.textFont.drawText(g, text, textX, textY, Graphics.TOP | Graphics.LEFT);
        this.animation.drawAnimFrame(g, this.action, this.actionFrame, textX, textY + Sprite.textHeight, this.flags, 0, 0);
    }

    // Draws the shadow on the first ground tile below the actor.
    private void paintShadow(Graphics g) {
        if ((this.flags & 0x800000) != 0) {
            return;
        }
        int entityX = this.posX;
        int entityY = this.posY;
        int targetY = 0;

        if ((this.kind == 18954 || this.kind == 19211) && this.vars[9] == 1) {
            // 512 + 1792 = 2304 units, so the shadow is fixed 9 px below posY.
            targetY = this.posY + 512 + 1792;
        } else if (this.kind == 18954 && this.vars[17] == 1) {
            targetY = this.posY + 512 + 1792;
        } else {
            boolean isWallJump = false;
            if (this.kind == 18954 && (this.action == 29 || this.action == 31 || this.action == 30 || this.action == 52)) {
                isWallJump = true;
            }
            if (isWallJump) {
                // Except on frame 0 of action 31 and frame 6 of action 30, the shadow moves one
                // tile (4096 units): forward when flag bit 1 is clear, back when it is set.
                if (this.kind != 18954 || (this.action != 31 || this.actionFrame != 0) && (this.action != 30 || this.actionFrame != 6)) {
                    if ((this.flags & 1) == 0) {
                        entityX += 4096;
                    } else {
                        entityX -= 4096;
                    }
                }
                // Frames 1 to 5 of actions 30 and 31 draw no shadow.
                if ((this.kind == 18954 && (this.action == 31 || this.action == 30)) && this.actionFrame > 0 && this.actionFrame < 6) {
                    return;
                }
            }
            if (this.kind == 18954 && player.vars[40] == 1) {
                int screenX = 0 + (entityX + camera.posX >> 8);
                int screenY = 0 + (this.posY + 512 + 1792 + camera.posY >> 8);
                GameEngine.sprites[2].drawFrame(g, 0, screenX, screenY - 2, 0, 0, 0);
                return;
            }
            // Positions are in 1/256 pixel, so >>12 gives 16-pixel tiles; adding 2048 (half a
            // tile) picks the nearest column, e.g. 22784 + 2048 = 24832 >> 12 = 6.
            int tileCtrlX = entityX + 2048 >> 12;
            // The downward scan starts one tile row below the row holding posY.
            int tileCtrlY = (entityY >> 12) + 1;
            // Walks down until a row edge matches one of the three solid patterns; reaching an
            // off-map tile (-1) draws no shadow at all.
            while (true) {
                int controlTile = getTile(tileCtrlX, tileCtrlY);
                if (controlTile == -1)
                    return;
                int leftTile = getTile(tileCtrlX - 1, tileCtrlY);
                if (leftTile == -1)
                    return;
                int aboveTile = getTile(tileCtrlX, tileCtrlY - 1);
                int aboveLeftTile = getTile(tileCtrlX - 1, tileCtrlY - 1);
                if ((isFloorTile(controlTile) && isFloorTile(leftTile))
                        || (isFloorTile(controlTile) && !isFloorTile(leftTile) && !isFloorTile(aboveTile))
                        || (!isFloorTile(controlTile) && isFloorTile(leftTile) && !isFloorTile(aboveLeftTile))) {
                    // The shadow sits 1792 units (7 px) below the top of the row that was found.
                    targetY = (tileCtrlY << 12) + 1792;
                    break;
                }
                tileCtrlY++;
            }
        }

        // Frame 1 is used once the ground is at least 3584 units (14 px) below the actor.
        int frameIndex = (targetY - entityY >= 3584) ? 1 : 0;
        if (this.state == 15 && (this.flags & 0x1) != 0) {
            if (frameIndex == 2) {
                frameIndex = 3;
            } else if (frameIndex == 3) {
                frameIndex = 2;
            }
        }
        int shadowScreenX = 0 + (entityX + camera.posX >> 8);
        int shadowScreenY = 0 + (targetY + camera.posY >> 8);
        // No shadow is drawn for kind 19211 or while columnIndex is 2.
        if (this.kind != 19211 && GameEngine.columnIndex != 2) {
            GameEngine.sprites[2].drawFrame(g, frameIndex, shadowScreenX, shadowScreenY - 2, 0, 0, 0);
        }
    }

    /**
     * Each pair of 1-pixel lines forms a 2 px thick line between (vars[0], vars[1]) and (vars[2],
     * vars[3]).
     */
    private void paintLine(Graphics g) {
        g.setColor(-16777216);
        int x1 = 0 + (this.vars[0] + camera.posX >> 8);
        int y1 = 0 + (this.vars[1] + camera.posY >> 8);
        int x2 = 0 + (this.vars[2] + camera.posX >> 8);
        int y2 = 0 + (this.vars[3] + camera.posY >> 8);
        // For column 1 the end is pulled back 28 px and a second double line is drawn 21 px lower.
        if (GameEngine.columnIndex == 1) {
            g.drawLine(x1, y1, x2 - 20 - 8, y2);
            g.drawLine(x1, y1 + 1, x2 - 20 - 8, y2 + 1);
            g.drawLine(x1, y1 + 10 + 11, x2 - 20 - 8, y2 + 10 + 11);
            g.drawLine(x1, y1 + 1 + 10 + 11, x2 - 20 - 8, y2 + 1 + 10 + 11);
        } else {
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        }
    }

	public static int[] frameTable;

	public static boolean frozen;

	public final void paintByKind(final Graphics graphics)
	{
		int clipX = 0;
		int clipY = 0;
		int clipWidth = 0;
		int clipHeight = 0;
		try
		{
			// Flag 0x800000 hides the actor before any per-kind logic runs.
			if ((this.flags & 0x800000) != 0)
			{
				return;
			}
			// For most kinds, hitBlink skips exactly one frame because the flag is cleared here.
			// Kinds 20510 and 111 keep the flag, and 111 counts its blink below.
			if (this.hitBlink && this.kind != 20510 && this.kind != 111)
			{
				this.hitBlink = false;
				return;
			}
			// Inside this block, "break palettePaint" skips the shared paint and goes on to
			// the paint that takes its palette from subState. A plain "break" leaves only the
			// switch and reaches the shared paint below.
			palettePaint:
			{
				switch (this.kind)
				{
					case 5:
					{
						break palettePaint;
					}
					case 7:
					case 4384:
					{
						if (this.delay > 0)
						{
							return;
						}
						break;
					}
					case 28:
					{
						if (this.vars[8] == 1)
						{
							return;
						}
						break;
					}
					case 64:
					{
						if (this.state != 3 && this.state != 0)
						{
							break;
						}
						return;
					}
					case 65:
					{
						if (this.vars[5] == 3)
						{

							final int lineY = 0 + (this.bounds[1] + camera.posY >> 8);
							if (this.state == 1 && this.actionFrame % 2 == 0)
							{
								graphics.setColor(-16711936);
								graphics.fillRect(0, lineY + 3, GameEngine.SCREEN_WIDTH, 3);
							}
							if (this.state == 3 && this.vars[10] != 3)
							{
								if (this.vars[10] == 0)
								{
									fillRectColored(graphics, 50, lineY + 3, 140, 3, -65536);
									return;
								}
								if (this.vars[10] == 1)
								{
									fillRectColored(graphics, 0, lineY + 3, GameEngine.SCREEN_WIDTH, 3, -65536);
									// horizontal beam across the whole screen at this actor's top edge
									final int[] beam = new int[4];
									beam[0] = -camera.posX;
									beam[1] = this.bounds[1];
									// -camera.posX is the world X of the screen's left edge, and
									// 45056 >> 8 = 176 pixels, the full width painted above.
									beam[2] = -camera.posX + 45056;
									beam[3] = this.bounds[1];
									for (int n = 0; n < GameEngine.activeCount; n++)
									{
										Actor other;
										if ((other = GameEngine.activeObjects[n]).kind == 19211 && GameEngine.activeObjects[n].state != 2 && GameEngine.activeObjects[n].state != 3
												&& intersects(beam, other.getBounds()) && GameEngine.activeObjects[n].hasViewFlag(4))
										{
											other.changeState(58, 2, true);
										}
									}
									final int[] playerBounds = player.getBounds();
									// In player state 11, the box top is taken as 45 pixels (11520
									// >> 8) above posY.
									if (player.state == 11)
									{
										playerBounds[1] = player.posY - 11520;
									}
									if (intersects(beam, playerBounds) && (player.flags & 0x20000) == 0)
									{
										// The direction argument is 0 when this actor is left of
										// the player, otherwise 1.
										player.interact(this.vars[9], this.posX < player.posX ? 0 : 1, 6);
										return;
									}
								}
								return;
							}
							break;
						}
						if (this.vars[5] == 1 && this.state == 3)
						{
							return;
						}
						break;
					}
					case 77:
					{
						if (this.subState != 59 && this.subState != 63)
						{
							return;
						}
						break;
					}
					case 81:
					{
						if (this.vars[1] == 0)
						{
							return;
						}
						break;
					}
					case 85:
					{
						// blinking: drawn only on every other step until the counter runs out
						if (healthBarBlinkStep >= 1)
						{
							if (healthBarBlinkStep >= 6)
							{
								healthBarBlinkStep = 0;
								return;
							}
							healthBarBlinkStep++;
							if (healthBarBlinkStep % 2 == 0)
							{
								return;
							}
						}
						break;
					}
					case 86:
					{
						if (this.state == 1)
						{
							return;
						}
						break;
					}
					case 91:
					{
						this.paintLine(graphics);
						return;
					}
					case 93:
					{
						return;
					}
					case 95:
					{
						return;
					}
					case 96:
					{
						if (this.state != 0 && this.state != 6)
						{
							if (this.state == 4)
							{
								this.state = 0;
							}
							this.paintInfoBox(graphics);
							return;
						}
						return;
					}
					case 100:
					{
						// && binds tighter than ||. The actor draws whenever player.vars[56] <= 0,
						// and when it is positive only on even values on a riding level.
						if (GameEngine.ridingLevel && player.vars[56] > 0 && player.vars[56] % 2 == 0 || player.vars[56] <= 0)
						{
							this.paint(graphics);
							if (this.child != null)
							{
								this.child.paint(graphics);
							}
							if (GameEngine.player.state == 25)
							{
								final int[] vehicleBounds = GameEngine.player.child.getBounds();
								int[] ownBounds;
								int centerX;
								// centerX is the midpoint of this actor's bounds, (left + right)
								// >> 1. The extra frame is drawn only when that midpoint is right
								// of the vehicle's right edge.
								if ((centerX = (ownBounds = this.getBounds())[0] + ownBounds[2] >> 1) > vehicleBounds[2])
								{
									final int markX = 0 + (this.posX + camera.posX >> 8);
									final int markY = 0 + (GameEngine.player.vars[52] + camera.posY >> 8);
									GameEngine.sprites[2].drawFrame(graphics, 5, markX, markY, 0, 0, 0);
								}
								return;
							}
						}
						return;
					}
					case 101:
					{
						return;
					}
					case 105:
					{
						if (this.state == 2)
						{
							return;
						}
						break;
					}
					case 106:
					{
						return;
					}
					case 111:
					{
						// Here vars[9] counts paints while hitBlink is set, and even counts are skipped.
						// Counts 1, 3 and 5 draw, 2 and 4 hide, and count 6 hides and clears
						// hitBlink.
						if (this.hitBlink)
						{
							this.vars[9]++;
							if (this.vars[9] % 2 == 0)
							{
								if (this.vars[9] == 6)
								{
									this.hitBlink = false;
								}
								return;
							}
						}
						break;
					}
					case 118:
					{
						// The actor draws twice: action 0 in place, then action 1 at 81 pixels
						// lower (20736 >> 8). posY and the action are put back so later logic sees
						// the original values.
						if (this.action == 0)
						{
							this.paint(graphics);
							this.posY += 20736;
							this.setAction(1);
							this.paint(graphics);
							this.posY -= 20736;
							this.setAction(0);
							return;
						}
						break;
					}
					case 119:
					case 122:
					case 123:
					case 125:
					case 140:
					case 159:
					case 160:
					case 161:
					{
						// The actor is hidden in state 1, and in state 2 while the player's action
						// 10 is at frame 5 or earlier.
						if (this.state != 1 && (this.state != 2 || player.action != 10 || player.actionFrame > 5))
						{
							break;
						}
						return;
					}
					case 127:
					{
						if (this.vars[6] > GameEngine.currentWorld)
						{
							return;
						}
						break;
					}
					case 136:
					{
						return;
					}
					case 137:
					{
						if (player.state != 30)
						{
							return;
						}
						break;
					}
					case 139:
					{
						if (this.state == 3)
						{
							return;
						}
						break;
					}
					case 165:
					{
						if (this.vars[8] == 1)
						{
							return;
						}
						this.animation.moduleSet = 0;
						break;
					}
					case 1025:
					case 1026:
					{
						return;
					}
					case 1028:
					{
						if (!GameEngine.vibrateOn)
						{
							return;
						}
						break palettePaint;
					}
					case 1030:
					{
						this.animation.palette = this.subState - 1;
						this.paint(graphics);
						this.animation.palette = -1;
						return;
					}
					case 1040:
					{
						if (this.state != 5 && (this.subState != 6 || getTier() != 0))
						{
							if (GameEngine.ridingLevel && this.subState == 3)
							{
								// Board slot index is a base of 0 when columnIndex is 2, otherwise
								// 120, plus 40 per world, plus groupId. For example, column 1,
								// world 2 and groupId 5 give 120 + 80 + 5 = 205. updatePickup
								// computes the same slot, so keep both formulas in step.
								final int slot = (GameEngine.columnIndex == 2 ? 0 : 120) + GameEngine.currentWorld * 40 + this.groupId;
								if (GameEngine.boardBuffer[slot] == 1)
								{
									return;
								}
							}
							if (GameEngine.ridingLevel)
							{
								final int frameX = 0 + (this.posX + camera.posX >> 8);
								final int frameY = 0 + (this.posY + camera.posY >> 8) + 8;
								GameEngine.sprites[2].drawFrame(graphics, 6, frameX, frameY, 0, 0, 0);
							}
							break;
						}
						return;
					}
					case 1096:
					{
						if (this.vars[8] != 1 || this.vars[8] != 1)
						{
							break;
						}
						return;
					}
					case 2140:
					{
						if (this.vars[9] == 0)
						{
							this.animation.moduleSet = 1;
						}
						else
						{
							this.animation.moduleSet = 0;
						}
						this.paintShadow(graphics);
						this.posY += 1792;
						this.paint(graphics);
						this.posY -= 1792;
						return;
					}
					case 17474:
					{
						return;
					}
					case 18954:
					{
						if (this.action != 58 && !isConcealed())
						{
							this.paintShadow(graphics);
						}
						this.posY += 1792;
						this.animation = GameEngine.sprites[this.isCompanion ? 64 : 63];
						if (this.isCompanion)
						{
							this.animation.palette = -1;
						}
						else if (this.vars[5] == 8)
						{
							this.animation.palette = 1;
						}
						else if (this.vars[5] == 4)
						{
							this.animation.palette = 2;
						}
						else if (this.vars[5] == 16)
						{
							this.animation.palette = 3;
						}
						else if (!this.isCompanion)
						{
							this.animation.palette = 0;
						}
						this.animation.moduleSet = 0;
						if (player.vars[56] % 2 == 0 || this == otherPlayer)
						{
							// The clip to the rows above vars[76] applies for one paint only.
							// vars[75] is cleared afterwards, so it must be set again each frame.
							if (this.vars[75] == 1)
							{
								clipX = graphics.getClipX();
								clipY = graphics.getClipY();
								clipWidth = graphics.getClipWidth();
								clipHeight = graphics.getClipHeight();
								graphics.setClip(0, 0, GameEngine.SCREEN_WIDTH, 0 + (this.vars[76] + camera.posY >> 8));
							}
							this.paint(graphics);
							if (this.vars[75] == 1)
							{
								graphics.setClip(clipX, clipY, clipWidth, clipHeight);
								this.vars[75] = 0;
							}
						}
						this.posY -= 1792;
						return;
					}
					case 19211:
					{
						// While in state 2 without collision mask 4, the actor blinks. It is
						// visible when |delay| % 4 < 2, so delays 0 and 1 show and 2 and 3 hide.
						// alwaysDraw == 1 overrides this.
						if (this.state == 2 && this.hasViewFlag(4) || this.state != 2 || GameEngine.abs(this.delay) % 4 < 2 || GameEngine.alwaysDraw == 1)
						{
							this.paintShadow(graphics);
							this.posY += 1792;
							this.animation.moduleSet = 0;
							if (this.vars[12] != 7 && this.vars[12] != 8 && this.vars[12] != 9 && this.vars[12] != 11)
							{
								if (this.vars[12] != 10 && this.vars[12] != 13)
								{
									if (this.vars[12] == 12)
									{
										this.animation.palette = 0;
										this.animation.moduleSet = 1;
									}
									else
									{
										this.animation.palette = -1;
									}
								}
								else
								{
									this.animation.palette = 0;
								}
							}
							else
							{
								this.animation.palette = -1;
							}
							if (this.vars[44] == 1)
							{
								clipX = graphics.getClipX();
								clipY = graphics.getClipY();
								clipWidth = graphics.getClipWidth();
								clipHeight = graphics.getClipHeight();
								graphics.setClip(0, 0, GameEngine.SCREEN_WIDTH, 0 + (this.vars[45] + camera.posY >> 8));
							}
							this.paint(graphics);
							if (this.vars[44] == 1)
							{
								graphics.setClip(clipX, clipY, clipWidth, clipHeight);
								this.vars[44] = 0;
							}
							this.posY -= 1792;
						}
						return;
					}
					default:
					{
						break;
					}
				}
				this.paint(graphics);
				if (this.kind == 85)
				{
					if (healthBarBlinkStep >= 1 && healthBarBlinkStep % 2 == 0)
					{
						return;
					}
					final int barX = 0 + (this.posX - 5888 + camera.posX >> 8);
					final int barY = 0 + (this.posY - 512 + camera.posY >> 8);
					graphics.setColor(-16711936);
					graphics.fillRect(barX, barY, this.vars[0], 6);
				}
				return;
			}
			// The palette comes from subState. If painting throws, it retries once with
			// palette -1, the value the other paths leave set.
			try
			{
				this.animation.palette = this.subState - 1;
				this.paint(graphics);
				this.animation.palette = -1;
				return;
			}
			catch (Exception ex)
			{
				this.animation.palette = -1;
				this.paint(graphics);
				return;
			}
		}
		catch (Exception ex)
		{
			System.out.println("exception paint for obj " + (this.kind & 0xffff));
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * The colour stays set on graphics after the call.
	 */
	private static void fillRectColored(final Graphics graphics, int rectX, int rectY, int rectWidth, int rectHeight, int fillColor)
	{
		graphics.setColor(fillColor);
		graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
	}

	private static int getTile(final int tileCol, final int tileRow)
	{
		return GameEngine.tileAt(tileCol, tileRow);
	}

	private static boolean isFloorTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == 4 || tileValue == 10 ? true : false;
	}

	private static boolean isBlockingTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == 10 || tileValue == -1 ? true : false;
	}

	private static boolean isLadderTile(final int tileValue)
	{
		return tileValue == 4 ? true : false;
	}

	private static boolean isFloorOrOffMapTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == 4 || tileValue == 10 || tileValue == -1 ? true : false;
	}

	private static boolean isGroundTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == 4 || tileValue == 10 ? true : false;
	}

	private static boolean isSolidOrOffMapTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == -1 ? true : false;
	}

	private static boolean isSolidTile(final int tileValue)
	{
		return tileValue == 8 ? true : false;
	}

	private static boolean isGateTile(final int tileValue)
	{
		return tileValue == 10 ? true : false;
	}

	private static boolean isWallTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == 10 || tileValue == -1 ? true : false;
	}

	private static boolean isSolidOrGateTile(final int tileValue)
	{
		return tileValue == 8 || tileValue == 10 ? true : false;
	}

	private static boolean isOffMapTile(final int tileValue)
	{
		return tileValue == -1 ? true : false;
	}

	/**
	 * State 0 waits for the last animation frame, then goes to 3 (subState 1, handled at once) or
	 * to 1. State 1 hands off to removeActor on every update, and state 2 falls back to 0.
	 */
	private void updateOneShotEffect()
	{
		switch (this.state)
		{
			case 0:
			{
				if (this.isAtLastFrame())
				{
					if (this.subState == 1)
					{
						this.state = 3;
						GameEngine.removeActor(this);
						return;
					}
					this.state = 1;
					return;
				}
				break;
			}
			case 1:
			{
				GameEngine.removeActor(this);
				return;
			}
			case 2:
			{
				this.state = 0;
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * subState becomes 1 when the player's box enters the area posX..vars[0], posY..vars[1], and 0
	 * when the player leaves. A player with hitPoints <= 0 always resets it.
	 */
	private void checkPlayerTrigger()
	{
		if (player.hitPoints <= 0)
		{
			this.subState = 0;
			return;
		}
		if (this.kind == 1025 && (this.vars[2] == 231 || this.vars[2] == 252 || this.vars[2] == 230))
		{
			// -camera.posY is the world Y of the screen top. The trigger fires when the actor is
			// at or below it and within 64 pixels (16384 >> 8).
			if (-GameEngine.camera.posY <= this.posY && GameEngine.abs(-GameEngine.camera.posY - this.posY) < 16384)
			{
				this.subState = 1;
			}
			return;
		}
		final int[] playerBox = player.getBounds();
		final int areaRight = this.vars[0];
		final int areaBottom = this.vars[1];
		if (this.subState != 0)
		{
			// leaving the area (with some slack) resets the trigger
			if (playerBox[0] > areaRight + 4096 || playerBox[2] < this.posX - 4096 || playerBox[1] > areaBottom + 4096 || playerBox[3] < this.posY - 4096)
			{
				this.subState = 0;
				return;
			}
		}
		else if (playerBox[0] <= areaRight && playerBox[2] >= this.posX && playerBox[1] <= areaBottom)
		{
			if (playerBox[3] < this.posY)
			{
				return;
			}
			this.subState = 1;
		}
	}

	/**
	 * This acts only on the 0-to-1 edge of subState. hitPoints counts entries to ignore: each
	 * ignored entry decrements it and re-arms subState 0. Scene 255 forces 30 ignored entries
	 * while the leftTarget or rightTarget is within 96 pixels (24576 >> 8).
	 */
	private void fireTrigger()
	{
		if (!GameEngine.vibrateOn && (this.flags & 0x100000) != 0)
		{
			return;
		}
		final int lastSubState = this.subState;
		this.checkPlayerTrigger();
		if (lastSubState == 0 && this.subState == 1)
		{
			if (this.vars[2] == 255 && ((Actor.leftTarget != null && GameEngine.abs(Actor.leftTarget.posX - player.posX) < 24576) || (Actor.rightTarget != null && GameEngine.abs(Actor.rightTarget.posX - player.posX) < 24576)))
			{
				this.hitPoints = 30;
			}
			if (this.hitPoints > 0)
			{
				--this.hitPoints;
				this.subState = 0;
				return;
			}
			if (this.vars[2] != 0)
			{
				if (this.vars[2] == 254 || this.vars[2] == 231 || this.vars[2] == 252 || this.vars[2] == 230)
				{
					// The text position must be set before openScene for these scenes.
					GameEngine.sceneX = this.posX;
					GameEngine.sceneY = this.posY;
				}
				GameEngine.openScene(this.vars[2], this.vars[3]);
			}
			if (this.vars[4] != 0)
			{
				GameEngine.removeActor(this);
			}
		}
	}

	/**
	 * This acts only on the 0-to-1 edge. For vars[5], 0 and 1 follow player flag bit 1, 2 and 3
	 * give true, and everything else gives false. removeActor runs before enterLevel when vars[5]
	 * != 0.
	 */
	private void fireExit()
	{
		if (Actor.paused)
		{
			return;
		}
		if (player.kind != 20510 && player.state == 4)
		{
			return;
		}
		final int lastSubState = this.subState;
		this.checkPlayerTrigger();
		if (lastSubState == 0 && this.subState == 1)
		{
			boolean exitFlipped = false;
			switch (this.vars[5])
			{
				case 0:
				case 1:
				{
					exitFlipped = (player.flags & 1) != 0;
					break;
				}
				case 2:
				case 3:
				{
					exitFlipped = true;
					break;
				}
				case 4:
				case 5:
				{
					exitFlipped = false;
					break;
				}
				default:
				{
					break;
				}
			}
			if (this.vars[5] != 0)
			{
				GameEngine.removeActor(this);
			}
			GameEngine.enterLevel(this.vars[2], this.vars[3], exitFlipped, this.vars[4]);
		}
	}

	/**
	 * Health gains half of maxHealth, plus a quarter for each of upgradeFlags[1] and upgradeFlags[2],
	 * capped at maxHealth. With maxHealth 100 and both set, that is 50 + 25 + 25 = 100. Each
	 * stat is capped at 99: upgradeFlags[10] fills it, and upgradeFlags[7] doubles the gain. The bits 4,
	 * 16 and 8 in vars[6] mark ownership.
	 */
	private void collectPowerup()
	{
		if (this.subState == 4)
		{
			if (!GameEngine.ridingLevel)
			{
				player.state = 29;
			}
			player.hitPoints += GameEngine.maxHealth >> 1;
			if (GameEngine.upgradeFlags[1] == 1)
			{
				player.hitPoints += GameEngine.maxHealth >> 2;
			}
			if (GameEngine.upgradeFlags[2] == 1)
			{
				player.hitPoints += GameEngine.maxHealth >> 2;
			}
			if (player.hitPoints > GameEngine.maxHealth)
			{
				player.hitPoints = GameEngine.maxHealth;
			}
			GameEngine.healTimer = 0;
			GameEngine.statusRedrawFlags |= 0xFFFF0000;
		}
		else if (this.subState == 0)
		{
			player.vars[6] |= 0x4;
			player.vars[13] += 10;
			if (GameEngine.upgradeFlags[10] == 1)
			{
				player.vars[13] = 99;
			}
			else if (GameEngine.upgradeFlags[7] == 1)
			{
				player.vars[13] += 10;
			}
			if (player.vars[13] > 99)
			{
				player.vars[13] = 99;
			}
			player.vars[5] = 4;
			GameEngine.statusRedrawFlags |= 0xFFFF0000;
			player.state = 21;
		}
		else if (this.subState == 2)
		{
			player.state = 21;
			player.vars[6] |= 0x10;
			player.vars[14] += 8;
			if (GameEngine.upgradeFlags[10] == 1)
			{
				player.vars[14] = 99;
			}
			else if (GameEngine.upgradeFlags[7] == 1)
			{
				player.vars[14] += 8;
			}
			if (player.vars[14] > 99)
			{
				player.vars[14] = 99;
			}
			player.vars[5] = 16;
			GameEngine.statusRedrawFlags |= 0xFFFF0000;
		}
		else if (this.subState == 5)
		{
			player.state = 21;
			player.vars[6] |= 0x8;
			player.vars[35] += 30;
			if (GameEngine.upgradeFlags[10] == 1)
			{
				player.vars[35] = 99;
			}
			else if (GameEngine.upgradeFlags[7] == 1)
			{
				player.vars[35] += 30;
			}
			if (player.vars[35] > 99)
			{
				player.vars[35] = 99;
			}
			player.vars[5] = 8;
			GameEngine.statusRedrawFlags |= 0xFFFF0000;
		}
		else if (this.subState != 1 && this.subState != 6)
		{
			if (this.subState == 3)
			{
				System.out.println("POWERUP.TYPE_SILVERTOK");
				// The silver token count stops once silverTokens plus the building data for this column
				// and world reaches 40.
				if (GameEngine.silverTokens + GameEngine.buildingData[GameEngine.columnIndex * 3 + GameEngine.currentWorld] < 40)
				{
					GameEngine.silverTokens++;
				}
			}
		}
		else
		{
			System.out.println("POWERUP.TYPE_TOKEN");
			if (GameEngine.currentWorld == 0)
			{
				GameEngine.firstWorldTokens[GameEngine.columnIndex]++;
			}
			else if (GameEngine.currentWorld == 1)
			{
				GameEngine.secondWorldTokens[GameEngine.columnIndex]++;
			}
			else
			{
				GameEngine.thirdWorldTokens[GameEngine.columnIndex]++;
			}
		}
		GameEngine.hudAnim = null;
		GameEngine.hudAnim = new Actor(95, 4, 2 + (GameEngine.ridingLevel ? 0 : 16), 215, new int[0]);
		GameEngine.hudAnim.state = 6;
		int companionOffset = 0;
		if (player.isCompanion)
		{
			companionOffset++;
		}
		// Action 50 is used instead of 49 when the player is the companion.
		GameEngine.hudAnim.setAction(49 + companionOffset);
		int effectAction = 39;
		int effectSprite = 4;
		switch (this.subState)
		{
			case 0:
			{
				effectAction = 39;
				break;
			}
			case 1:
			case 6:
			{
				effectSprite = 8;
				effectAction = 1;
				break;
			}
			case 2:
			{
				effectAction = 53;
				break;
			}
			case 3:
			{
				effectSprite = 8;
				effectAction = 6;
				break;
			}
			case 4:
			{
				effectAction = 40;
				break;
			}
			case 5:
			{
				effectAction = 42;
				break;
			}
			default:
			{
				break;
			}
		}
		GameEngine.playSoundAsync(6);
		new Actor(9, effectSprite, this.posX >> 8, this.posY >> 8, new int[] { effectAction, 0, 1000 });
		GameEngine.openScene(this.vars[0], this.vars[1]);
	}

	/**
	 * The pickup box is centred on posX, with its bottom at posY. subState 0 reaches 12 pixels
	 * each side (3072 >> 8). subState 5 reaches 6 pixels left and 20 right. subState 6 lies
	 * entirely left of and above posX and is skipped at tier 0.
	 */
	private void updatePickup()
	{
		if (this.state == 5)
		{
			return;
		}
		if (player.isCompanion && (this.subState == 0 || this.subState == 2 || this.subState == 5))
		{
			return;
		}
		// A subState 1 pickup turns into subState 4 when mapLayers for this column is 1.
		if (this.state == 0 && this.subState == 1 && GameEngine.mapLayers[GameEngine.columnIndex] == 1)
		{
			this.subState = 4;
			this.animation = getSprite(4);
			this.setAction(45);
		}
		if (this.subState == 3 && this.action == 10 && this.isAtLastFrame())
		{
			this.setAction(5);
		}
		if (this.state == 0)
		{
			switch (this.subState)
			{
				case 0:
				{
					this.bounds[0] = this.posX - 3072;
					this.bounds[1] = this.posY - 3072;
					this.bounds[2] = this.bounds[0] + 6144;
					this.bounds[3] = this.posY;
					break;
				}
				case 1:
				{
					this.bounds[0] = this.posX - 1024;
					this.bounds[1] = this.posY - 1024;
					this.bounds[2] = this.bounds[0] + 2048;
					this.bounds[3] = this.posY;
					break;
				}
				case 2:
				{
					this.bounds[0] = this.posX - 1536;
					this.bounds[1] = this.posY - 1536;
					this.bounds[2] = this.bounds[0] + 3072;
					this.bounds[3] = this.posY;
					break;
				}
				case 3:
				{
					this.bounds[0] = this.posX - 1536;
					this.bounds[1] = this.posY - 1536;
					this.bounds[2] = this.bounds[0] + 3072;
					this.bounds[3] = this.posY;
					break;
				}
				case 4:
				{
					this.bounds[0] = this.posX - 1536;
					this.bounds[1] = this.posY - 1536;
					this.bounds[2] = this.bounds[0] + 3072;
					this.bounds[3] = this.posY;
					break;
				}
				case 5:
				{
					this.bounds[0] = this.posX - 1536;
					this.bounds[1] = this.posY - 1536;
					this.bounds[2] = this.bounds[0] + 6656;
					this.bounds[3] = this.posY;
					break;
				}
				case 6:
				{
					if (getTier() == 0)
					{
						return;
					}
					this.bounds[0] = this.posX - 6656;
					this.bounds[1] = this.posY - 6656;
					this.bounds[2] = this.bounds[0] + 6656;
					this.bounds[3] = this.posY;
					break;
				}
				default:
				{
					break;
				}
			}
			switch (this.subState)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				{
					if (GameEngine.ridingLevel)
					{
						final int contactFlag = !intersects(player.getBounds(), this.bounds) && !intersects(GameEngine.vehicles[player.vars[54]].getBounds(), this.bounds) ? 0 : 1;
						final int boardSlot = (GameEngine.columnIndex == 2 ? 0 : 120) + GameEngine.currentWorld * 40 + this.groupId;
						// Touching the player or its vehicle counts as contact. A subState 3
						// pickup needs its board slot still 0 and marks the slot 2 instead of
						// firing. When vars[3] > 0, the player must be in state 25.
						if (contactFlag != 0 && (this.subState != 3 || GameEngine.boardBuffer[boardSlot] == 0) && (this.vars[3] > 0 && GameEngine.player.state == 25 || this.vars[3] == 0))
						{
							this.collectPowerup();
							if (this.subState != 3)
							{
								this.showPickupInfo(-1);
							}
							else
							{
								GameEngine.boardBuffer[boardSlot] = 2;
							}
							GameEngine.removeActor(this);
						}
						if (this.vars[3] > 0 && GameEngine.player.state != 25)
						{
							this.angle = 2;
						}
						else
						{
							this.angle = 1;
						}
						return;
					}
					if (intersects(player.getBounds(), this.bounds) && (player.state == 5 || player.state == 6 || player.state == 1 && !this.isPlayerAiming() || player.state == 8
							|| player.state == 9 && this.subState == 3 || player.state == 7 || player.state == 40) && player.vars[40] != 1)
					{
						// A pickup is left in place when health is already at maxHealth or the
						// stat it gives is owned and at 99.
						if (this.subState == 4 && player.hitPoints >= GameEngine.maxHealth || isStatFull(this.subState))
						{
							return;
						}
						this.collectPowerup();
						if (this.subState != 3)
						{
							this.showPickupInfo(-1);
						}
						GameEngine.removeActor(this);
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}

	/**
	 * This maps subState 0, 2 and 5 to the vars[6] bits 4, 16 and 8. It is true only when that bit
	 * is set and the stat is at least 99, and false for any other subState.
	 */
	private static boolean isStatFull(final int pickupType)
	{
		int ownedBit = 0;
		switch (pickupType)
		{
			case 0:
			{
				ownedBit = 4;
				break;
			}
			case 2:
			{
				ownedBit = 16;
				break;
			}
			case 5:
			{
				ownedBit = 8;
				break;
			}
			default:
			{
				break;
			}
		}
		if ((player.vars[6] & ownedBit) == 0)
		{
			return false;
		}
		if (pickupType == 0)
		{
			if (player.vars[13] >= 99)
			{
				return true;
			}
		}
		else if (pickupType == 2)
		{
			if (player.vars[14] >= 99)
			{
				return true;
			}
		}
		else if (pickupType == 5)
		{
			if ((player.vars[6] & 8) == 0)
			{
				return false;
			}
			if (player.vars[35] >= 99)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * This is false for any of the listed actions or for state 34.
	 */
	private static boolean isCollidable(final Actor actor)
	{
		return actor.action != 10 && actor.action != 54 && actor.action != 10 && actor.action != 147 && actor.action != 83 && actor.action != 83 && actor.action != 89
				&& actor.action != 10 && actor.action != 10 && actor.action != 89 && actor.action != 195 && actor.action != 39 && actor.action != 40 && actor.action != 102
				&& actor.action != 103 && actor.action != 104 && actor.state != 34 && actor.action != 92 && actor.action != 55;
	}

	// True on the blink frames of the player's vars[56] timer, when paint leaves the player's body (and so its shadow) out.
	private boolean isConcealed()
	{
		return player.vars[56] % 2 != 0 && this != otherPlayer;
	}
    public static int lemmingTotal;
    public static int deathCount;
    public static boolean dirty;
    public static int shotMissCount;
    public static int activeRider;

    private boolean canReach(Actor other)
    {
        // Kinds with bit 0x100 are skipped once hitPoints <= 0. Kind 18954 is also skipped when it
        // is not collidable. Other kinds pass.
        if (((other.kind & 0x100) != 0 || other.kind == 18954) && ((other.kind != 18954 || other.hitPoints <= 0 || !isCollidable(other)) && ((other.kind & 0x100) == 0 || other.hitPoints <= 0)))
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
        other.animation.computeFrameBounds(other.bounds, other.action, other.actionFrame, 0, 0, other.flags, 0, 0);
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
     * startX/startY is the pre-move position from updateProjectile. posX/posY is where the actor is
     * now, so the sweep covers this step's travel.
     */
    private void checkShotHits(int startX, int startY)
    {
        int endX = posX;
        int endY = posY;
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
            if (endX > startX)
            {
                bounds[0] = (bounds[0] - (endX - startX));
            }
            else
            {
                bounds[2] = (bounds[2] + (startX - endX));
            }
            if (endY > startY)
            {
                bounds[1] = (bounds[1] - (endY - startY));
            }
            else
            {
                bounds[3] = (bounds[3] + (startY - endY));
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
                if ((owner.kind != 19211 || cand.kind != 19211) && (cand.kind == 18954 || cand.kind == 19211 || (cand.kind == 1045 && cand.state == 0) || (cand.kind == 1092 && cand.state == 0) || (cand.kind == 1084 && cand.state == 0) || (cand.kind == 1093 && cand.state == 0) || (cand.kind == 65 && (cand.vars[5] == 2 || cand.vars[5] == 3 || cand.vars[5] == 4 || cand.vars[5] == 5)) || cand.kind == 80 || cand.kind == 2140 || cand.kind == 77 || cand.kind == 79 || cand.kind == 127 || cand.kind == 111 || cand.kind == 113) && (cand.kind != 19211 || (cand.state != 2 && (cand.state != 7 || cand.subState != 12) && cand.state != 4 && (cand.state != 8 || cand.isAtLastFrame()) && cand.state != 3)) && (cand.kind == 1045 || cand.kind == 1084 || cand.kind == 1092 || cand.hasViewFlag(4)) && (cand.kind != 1045 && cand.kind != 1084 && cand.kind != 1092 || cand.hasViewFlag(1)) && (cand.kind != 111 || cand.state != 3) && cand != owner && (actionType == 26 || cand.kind != 113 || cand.state == 9) && ((cand.flags & 1073741824) != 0 || cand.hasViewFlag(4)) && canReach(cand))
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
                        if (other == null || GameEngine.abs(startX - other.posX) > GameEngine.abs(startX - cand.posX))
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
            // Hitting kind 18954 sets state 1 with delay -1. updateProjectile then removes the actor,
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
                // shotMissCount is static, so misses are counted across all type-14 actors. Whichever
                // actor makes the fourth miss since the last reset is removed.
                shotMissCount++;
                if (shotMissCount > 3)
                {
                    shotMissCount = 0;
                    GameEngine.removeActor(this);
                    return;
                }
            }
            int startCol = startX >> 12;
            int endCol = endX >> 12;
            // Tiles are 4096 units wide. The row is sampled 1792 units above the pre-move y.
            int row = startY - 1792 >> 12;
            int col = startCol;
            // The end column is stepped one past the current column so the loop visits it too.
            // Moving from x 20480 (column 5) to 12288 (column 3) gives endCol 2, so columns 5, 4
            // and 3 are visited.
            if (startX > endX)
            {
                endCol--;
            }
            else
            {
                endCol++;
            }
            // Walk back over the tile columns crossed this step, looking for a blocking tile
            while (col != endCol) {
                if (isWallTile(getTile(col, row)))
                {
                    // Type 12 stops without being removed when the next tile in its facing
                    // direction also blocks.
                    if (actionType == 12)
                    {
                        int dir = (flags & 1) != 0 ? 1 : 0;
                        if (isWallTile(getTile(col + (dir != 0 ? 1 : -1), row)))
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
                        // Nothing is spawned when an fallingPlatforms actor already sits in that tile.
                        int free = 1;
                        for (int idx = 0; idx < GameEngine.fallingPlatformCount; idx++)
                        {
                            if (posX << 8 >> 12 == GameEngine.fallingPlatforms[idx].posX >> 12 && this.posY >> 12 == GameEngine.fallingPlatforms[idx].posY >> 12)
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
                                int[] box = GameEngine.activeObjects[idx].getBounds();
                                // 7680 units is 1.875 tiles.
                                box[0] = (box[0] - 7680);
                                box[3] = (box[3] + 7680);
                                if (GameEngine.activeObjects[idx].kind == 171)
                                {
                                    if (intersects(bounds, box))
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
                if (startX > endX)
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

    private void updateProjectile()
    {
        // checkShotHits sets state 1 when kind 18954 is hit.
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
        if (!hasViewFlag(4))
        {
            GameEngine.removeActor(this);
            return;
        }
        // Type 14 never moves, so the sweep in checkShotHits has zero length.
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
        checkShotHits(oldX, oldY);
    }

    /**
     * center, sideA and sideB are indices 0..8 into the 3x3 sample updatePlayerBomb() writes to vars[9..17]. 8
     * is the value updatePlayerBomb() also stores for off-map tiles. Dividing before scaling zeroes speeds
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
     * because vars[8] latches. The latch also makes updatePlayerBomb() treat the actor as at rest.
     */
    private void explodeWide()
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
        for (int idx = 0; idx < GameEngine.enemyObjectCount; idx++)
        {
            Actor other = GameEngine.enemyObjects[idx];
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
        for (int idx = 0; idx < GameEngine.patrolCount; idx++)
        {
            Actor other;
            if ((other = GameEngine.patrolObjects[idx]).state == 7)
                continue;
            if (intersects(rect, other.getBounds()))
            {
                // With vars[9] == 0 the actor takes a hit. Otherwise the first hit sets state 4,
                // and later hits call interact(0, ...).
                if (other.vars[9] == 0)
                {
                    other.takePatrollerHit(10, 33);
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
        for (int idx = 0; idx < GameEngine.turretCount; idx++)
        {
            Actor other;
            if ((other = GameEngine.turretObjects[idx]).state == 3)
                continue;
            if (intersects(rect, other.getBounds()))
            {
                other.interact(5, ((flags & 1) == 0) ? 0 : 1, 6);
            }
        }
        if (found != 0 && owner == player)
        {
            // hitsLanded rises at most once per call.
            GameEngine.hitsLanded++;
        }
        if (player.vars[25] != 0 || !paused && (!GameEngine.inMenu || GameEngine.ended))
        {
            rect[0] = (posX - 4096);
            rect[1] = (this.posY - 4096);
            rect[2] = (posX + 4096);
            rect[3] = (this.posY + 4096);
            // As in explodeWithEffect, player-owned actors never hit the player.
            if (isCollidable(player) && intersects(rect, player.getBounds()) && owner != player)
            {
                player.interact(30, (posX < player.posX) ? 0 : 1, 33);
            }
        }
    }

    private void explode()
    {
        explodeWithEffect(2);
    }

    private void explodeWithEffect(int effectId)
    {
        int found = 0;
        int[] spawnVars = {effectId, 0, 1};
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
        for (int idx = 0; idx < GameEngine.enemyObjectCount; idx++)
        {
            Actor other = GameEngine.enemyObjects[idx];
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
                    // vars[8] is already 1 here, so this nested explodeWithEffect(2) only spawns its effect
                    // actor and attack and then returns. It never recurses further.
                    explode();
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
            GameEngine.hitsLanded++;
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
                    other.takePatrollerHit(15, 32);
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
                    showInfoBox(4, true);
                    return;
                }
            }
            else if (other.kind == 1093)
            {
                if (other.state == 0 && owner == player)
                {
                    showInfoBox(4, true);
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
                showInfoBox(4, true);
                return;
            }
        }
        else if (other.state == 0 && owner == player && other.kind == 1084)
        {
            other.state = 1;
            showInfoBox(4, true);
            return;
        }
    }

    private void updatePlayerBomb(boolean applyVelocity)
    {
        // Bit 30 is the flag tested in checkShotHits's candidate filter.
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
                explodeWide();
                return;
            }
            else if (vars[7] == 24)
            {
                GameEngine.removeActor(this);
                if (GameEngine.focusActor == this)
                {
                    GameEngine.focusActor = null;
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
                if ((tile = getTile(tileX + dx, tileY + dy)) == -1)
                {
                    tile = 8;
                }
                // Tile 4 becomes 8 when its own left and right neighbours are both 8.
                if (tile == 4 && getTile(tileX + dx + 1, tileY + dy) == 8 && getTile(tileX + dx - 1, tileY + dy) == 8)
                    tile = 8;
                // vars[13] is the centre tile.
                vars[9 + (1 + dy) * 3 + (1 + dx)] = tile;
            }
        }
        if (isSolidOrGateTile(vars[13]))
        {
            GameEngine.playSoundAsync(38);
            // Player-owned actors burst on the first such tile, and others bounce.
            if (owner == player)
            {
                explodeWide();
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
                        explodeWide();
                    }
                }
                else if (other.kind == 77)
                {
                    if (intersects(box, otherBox) && other.state == 0)
                    {
                        explodeWide();
                    }
                }
                else if (other.kind == 1093 && intersects(box, otherBox) && other.state == 0)
                {
                    explodeWide();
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

  // Kind IDs
  public static final int KIND_EXPLOSIVE_OBSTACLE = 77;
  public static final int KIND_LASTING_KICK_OBJECT = 83;
  public static final int KIND_TURRET = 111;
  public static final int KIND_PLAYER = 18954;
  public static final int KIND_DIVE_BOSS = 113;
  public static final int KIND_GATE = 1045;
  public static final int KIND_SWING = 1084;
  public static final int KIND_BARRIER = 1092;
  public static final int KIND_BREAKABLE_BLOCK = 1093;
  public static final int KIND_BOSS = 80;
  public static final int KIND_PATROLLER = 2140;
  public static final int KIND_KICK_OBJECT = 54;
  public static final int KIND_PROJECTILE = 7;
  public static final int KIND_BURST_BALL = 90;

  public static final int ACT_DEAD = 188;
  public static int keyMask;
  public static int coinCount;
  public static int accelX;
  public static int direction;
  public static int boundsFlagIndex;
  public static boolean canJump;

  private void updateBouncingBomb(boolean applyVelocity) {
    int oldX = posX;
    flags |= 0x40000000;
    // Removal countdown once vars[8] is set or the speed drops low enough. Each component is
    // scaled by >> 6 first, so vx = vy = 256 gives 16 + 16 = 32 and still counts.
    if (vars[8] != 0 || (vars[1] >> 6) * (vars[1] >> 6) + (vars[0] >> 6) * (vars[0] >> 6) <= 32) {
      vars[7]++;
      if (vars[7] < 20) {
        setAction(6);
      } else if (vars[7] == 20 && vars[8] == 0) {
        explode();
      } else if (vars[7] == 24) {
        // Clears the engine's focusActor reference so it does not point at a removed actor.
        GameEngine.removeActor(this);
        if (GameEngine.focusActor == this) {
          GameEngine.focusActor = null;
        }
      }
      return;
    }
    if (applyVelocity) {
      posX += vars[0];
      posY += vars[1];
    }
    // Fills vars[9..17] with the 3x3 tiles around the actor, row by row. vars[13] is its own tile.
    // Off-map (-1) reads as 8, as does a 4 boxed in by 8s on both sides.
    int tileX = posX >> 12;
    int tileY = posY >> 12;
    for (int dy = -1; dy <= 1; dy++) {
      for (int dx = -1; dx <= 1; dx++) {
        int tid;
        if ((tid = getTile(tileX + dx, tileY + dy)) == -1)
          tid = 8;
        if (tid == 4 && getTile(tileX + dx + 1, tileY + dy) == 8 && getTile(tileX + dx - 1, tileY + dy) == 8)
          tid = 8;
        vars[9 + (1 + dy) * 3 + (1 + dx)] = tid;
      }
    }
    if (vars[13] == 8) {
      if (owner == player) {
        explode();
      } else if (vars[0] > 0) {
        if (vars[1] > 0) {
          bounce(0, 1, 3);
        } else if (vars[1] < 0) {
          bounce(6, 7, 3);
        } else {
          // Dividing before multiplying truncates. Example: 1000 becomes 500 horizontally or 330
          // vertically, and any speed under 100 stops dead.
          vars[0] = -(vars[0] / 100) * 50;
          vars[1] = -(vars[1] / 100) * 33;
        }
      } else if (vars[0] < 0) {
        if (vars[1] > 0) {
          bounce(2, 1, 5);
        } else if (vars[1] < 0) {
          bounce(8, 7, 5);
        } else {
          vars[0] = -(vars[0] / 100) * 50;
          vars[1] = vars[1] / 100 * 33;
        }
      } else {
        vars[0] = vars[0] / 100 * 50;
        vars[1] = -(vars[1] / 100) * 33;
      }
    } else {
      int[] bx = getBounds();
      for (int i = 0; i < GameEngine.activeCount; i++) {
        Actor a;
        int[] ox = (a = GameEngine.activeObjects[i]).getBounds();
        if (a.kind == 65) {
          if (intersects(bx, ox) && (a.vars[5] == 2 || a.vars[5] == 3 || a.vars[5] == 0 || a.vars[5] == 1)) {
            explode();
            if (a.vars[5] == 1 && a.state == 0) {
              GameEngine.playSoundAsync(29);
              a.state = 1;
            } else if (a.vars[5] == 3 && a.state == 0) {
              a.state = 2;
            } else if (a.vars[5] != 1 && a.vars[5] != 3) {
              a.state = 3;
            }
          }
        } else if (a.kind == KIND_GATE || a.kind == KIND_SWING
            || a.kind == KIND_BARRIER) {
          if (intersects(bx, ox) && a.state == 0) {
            if (owner == player) {
              explode();
              if (a.kind == KIND_SWING) {
                a.state = 1;
                showInfoBox(4, true);
              }
            } else if (oldX < a.posX) {
              posX -= ox[0] - posX;
              vars[0] = -(vars[0] / 100) * 50;
              vars[1] = vars[1] / 100 * 33;
            } else {
              posX -= ox[2] - posX;
              vars[0] = -(vars[0] / 100) * 50;
              vars[1] = vars[1] / 100 * 33;
            }
          }
        } else if (a.kind == KIND_BREAKABLE_BLOCK) {
          if (intersects(bx, ox) && a.state == 0) {
            explode();
            if (owner == player) {
              showInfoBox(4, true);
              a.state = 1;
            }
          }
        } else if (a.kind == KIND_KICK_OBJECT || a.kind == KIND_LASTING_KICK_OBJECT) {
          if (intersects(bx, ox) && a.state != 4 && a.state != 3 && owner == player) {
            a.state = 4;
            explode();
            showInfoBox(4, true);
          }
        } else if (a.kind == KIND_BOSS) {
          // ox and b2 are both a.bounds: the second getBounds recomputes the boss's frame box, so both
          // tests use that box with its left edge 63 tiles left of posX and its top at posY.
          ox[0] = a.posX;
          ox[1] = a.posY - (1 << 14);
          ox[2] = a.posX + (1 << 13);
          ox[3] = a.posY + (1 << 13);
          int[] b2;
          (b2 = a.getBounds())[0] = a.posX - (63 << 12);
          b2[1] = a.posY;
          if ((intersects(bx, ox) || intersects(bx, b2)) && a.vars[0] >= 0) {
            GameEngine.shakeScreen(16, 16);
            a.setAction(3);
            a.vars[1] = 30;
            explodeWithEffect(36);
            if (owner != null && owner.kind != KIND_PLAYER) {
              owner.vars[6] = 0;
            }
          }
        } else if (a.kind == KIND_PATROLLER && owner == player && a.state != 7) {
          if (intersects(bx, ox)) {
            if (a.vars[9] == 0) {
              a.takePatrollerHit(15, 0);
            } else if (a.state != 4) {
              a.state = 4;
            } else {
              a.interact(0, (flags & 1) == 0 ? 0 : 1, 0);
            }
            explode();
          }
        } else if (a.kind == KIND_TURRET && a.state != 3 && owner == player) {
          if (intersects(bx, ox)) {
            a.interact(5, (flags & 1) == 0 ? 0 : 1, 6);
            explode();
          }
        } else if (a.kind == KIND_DIVE_BOSS) {
          // Narrows the dive boss's box to 1.75 tiles (7 << 10) either side of its centre.
          ox[0] = a.posX - (7 << 10);
          ox[2] = a.posX + (7 << 10);
          if (intersects(bx, ox)) {
            a.interact(5, (flags & 1) == 0 ? 0 : 1, 5);
            explode();
          }
        } else if (a.kind == KIND_EXPLOSIVE_OBSTACLE) {
          if (intersects(bx, ox) && a.state == 0) {
            explode();
            if (owner == player) {
              a.setAction(60);
              a.state = 1;
              showInfoBox(4, true);
            }
          }
        }
      }
    }
    vars[1] += vars[3];
    // Caps the fall and rise speed at one tile (1 << 12) per tick.
    if (vars[1] > 1 << 12)
      vars[1] = 1 << 12;
    if (vars[1] < -1 << 12)
      vars[1] = -(1 << 12);
    vars[6]++;
  }

  private void updateEffect() {
    // Clears the player's owner link before removal so it never refers to a removed actor.
    if (vars[1] == 0 && isAtLastFrame()) {
      if (player.owner == this)
        player.owner = null;
      GameEngine.removeActor(this);
      return;
    }
    if (vars[2] == 2)
      posY += 1 << 11;
    if (vars[2] == 0) {
      posY -= GameEngine.rideSpeed;
      if (this == player.owner) {
        posY = player.posY;
        posX = player.posX;
        if (player.state == 2) {
          GameEngine.removeActor(this);
          return;
        }
        if (player.state == 4) {
          setAction(5 + GameEngine.nextRandom() % 3);
        } else if (player.action == 2 || player.action == 10) {
          setAction(3);
          if ((player.flags & 1) == 0)
            flags &= -2;
          else
            flags |= 1;
        } else {
          setAction(3);
          flags &= -2;
        }
      }
    } else if (vars[2] == 1 && owner != null) {
      if (owner.kind == KIND_BOSS) {
        if (owner.state == 3)
          posX += 24 << 6;
      } else if (owner.kind == KIND_TURRET) {
        if (owner.vars[8] <= 0 && !intersects(getBounds(), owner.getBounds()))
          GameEngine.removeActor(this);
        if (owner.state == 2)
          posX += 16 << 6;
        else if (owner.state == 5)
          posX -= 16 << 6;
      } else if (owner.kind == KIND_PROJECTILE) {
        posX = owner.posX;
        posY = owner.posY;
      } else if (owner.kind == KIND_DIVE_BOSS) {
        if (vars[0] != 52) {
          if (vars[0] != 59) {
            posX = owner.posX;
            posY = owner.posY;
          }
          if (owner.state == 7)
            GameEngine.removeActor(this);
        }
        if (vars[0] == 59 && (owner.action != 13 || owner.state == 7))
          GameEngine.removeActor(this);
      }
    }
    // Reduces to an owner of kind KIND_BURST_BALL. The actor is removed once it lacks collision flag 4.
    if (!hasViewFlag(4) && owner != null && owner.kind != KIND_DIVE_BOSS
        && owner.kind != KIND_TURRET && owner.kind == KIND_BURST_BALL)
      GameEngine.removeActor(this);
  }

  /**
   * Enters rider mode for vehicles[idx], with zero vertical speed and the camera at the origin.
   */
  private void enterRideMode(int idx) {
    state = 22;
    subState = 0;
    vars[54] = idx;
    vars[53] = 0;
    camera.posX = 0;
    camera.posY = 0;
  }

  private void setActionSyncedWith(int act, Actor o) {
    setAction(act);
    actionFrame = o.actionFrame;
    frameTick = o.frameTick;
  }

  /**
   * Parks child in linked only if a rider is present; restoreRider does the reverse only if child is
   * empty, so neither overwrites a held value.
   */
  private void saveRider() {
    if (child != null) {
      linked = child;
      child = null;
    }
  }

  private void restoreRider() {
    if (child == null) {
      child = linked;
      linked = null;
    }
  }

  private void sendRiderAction(int act) {
    if (child != null)
      child.setAction(act);
  }

  private boolean isRiderAnimDone() {
    if (child != null)
      return child.isAtLastFrame();
    return false;
  }

  /**
   * Shifts x by however far the box overshoots the view (offset by rideSpeed), keeping x's
   * offset inside the box. The left margin is 10 << 8. If the box is wider than the view, the
   * right check runs last and wins.
   */
  private static int clampToBoundsX(int[] bounds, int x) {
    if (bounds[0] < camera.bounds[0] + GameEngine.rideSpeed + (10 << 8))
      x = camera.bounds[0] + GameEngine.rideSpeed + (10 << 8) + (x - bounds[0]);
    if (bounds[2] > camera.bounds[2] + GameEngine.rideSpeed)
      x = camera.bounds[2] + GameEngine.rideSpeed - (bounds[2] - x);
    return x;
  }

  private int clampY(int y) {
    // No vertical clamp in state 25, so a jump may leave the band.
    if (state != 25) {
      if (y < camera.bounds[1] + (90 << 8))
        y = camera.bounds[1] + (90 << 8);
      if (y > camera.bounds[3] - (40 << 8))
        y = camera.bounds[3] - (40 << 8);
    }
    return y;
  }

  private static int lerpBySpeed(int a, int b) {
    // Maps rideSpeed's range 1280..3840 from b down to a. Example: lerpBySpeed(10, 30) gives 30
    // at 1280, 20 at 2560 and 10 at 3840.
    return b - (b - a) * (GameEngine.rideSpeed - 1280) / (3840 - 1280);
  }

  private void steerVehicle() {
    int dx = 0;
    int x = posX;
    int y = posY;
    int dy = 0;
    // rideSpeed is the forward speed, kept in 1280..3840. Left lowers it by 256, right raises it
    // by 256, and with neither it decays by 16 per tick.
    if ((keyMask & 0x1010) != 0) {
      GameEngine.rideSpeed -= 256;
      if (GameEngine.rideSpeed < 1280)
        GameEngine.rideSpeed = 1280;
    } else if ((keyMask & 0x2040) != 0) {
      // This runs 20..70 and is below 40 only while rideSpeed < 2304. It is read before this tick's
      // increase.
      if (20 + (GameEngine.rideSpeed - 1280) * 50 / (3840 - 1280) < 40)
        GameEngine.playSoundAsync(30);
      GameEngine.rideSpeed += 256;
      if (GameEngine.rideSpeed > 3840)
        GameEngine.rideSpeed = 3840;
    } else {
      GameEngine.rideSpeed -= 16;
      if (GameEngine.rideSpeed < 1280)
        GameEngine.rideSpeed = 1280;
    }
    // Horizontal step per tick, 256..2816 units.
    dx = -1024 + GameEngine.rideSpeed;
    dy = vars[53];
    if ((keyMask & 0x404) != 0)
      dy -= 1536;
    else if ((keyMask & 0x900) != 0)
      dy += 1536;
    // Left of tile column 31, a vertical move that would end above row 10 is dropped.
    if ((x = posX + dx) >> 12 < 31) {
      if ((y = posY + dy) >> 12 < 10)
        y = posY;
    } else {
      y = posY + dy;
    }
    int[] bx = GameEngine.vehicles[vars[54]].getBounds();
    bx[0] += dx;
    bx[1] += dy;
    bx[2] += dx;
    bx[3] += dy;
    // Debug mode skips the screen clamp and the terrain test, so the rider can leave the view.
    if (!GameEngine.debugMode) {
      x = clampToBoundsX(bx, x);
      y = clampY(y);
      int[] selfBounds = getBounds();
      selfBounds[0] += dx;
      selfBounds[1] += dy;
      selfBounds[2] += dx;
      selfBounds[3] += dy;
      int tx1 = selfBounds[0] >> 12;
      int ty1 = selfBounds[1] >> 12;
      int tx2 = selfBounds[2] >> 12;
      int ty2 = selfBounds[3] >> 12;
      for (int j = tx1; j <= tx2; j++) {
        for (int k = ty1; k <= ty2; k++) {
          int t = getTile(j, k);
          // Any group-B tile under the moved box cancels the vertical move for this tick but not
          // the horizontal one.
          if (isBlockingTile(t))
            y = posY;
        }
      }
    }
    posX = x;
    posY = y;
    GameEngine.vehicles[vars[54]].posX = posX;
    GameEngine.vehicles[vars[54]].posY = posY;
    int t;
    if ((t = findBlocker(GameEngine.vehicles[vars[54]])) != 0) {
      switch (t) {
        case 1:
          if (!isPlayerInvulnerable())
            receiveHit(25, 20);
          break;
        case 2:
          int[] b;
          (b = child.getBounds())[0] = child.posX + (child.vars[2] << 8);
          b[1] = child.posY + (child.vars[3] << 8);
          b[2] = b[0] + (child.vars[4] << 8);
          b[3] = b[1] + (child.vars[5] << 8);
          vars[53] = 0;
          // Saves the take-off height. updateRideJump lands the rider when the next vertical step
          // would pass it.
          vars[52] = posY;
          if (bx[3] > b[3])
            posY += (b[1] + 3 * (b[3]) >> 2) - bx[3];
          else
            posY += (b[1] + (b[3]) >> 1) - bx[3];
          GameEngine.vehicles[vars[54]].posX = posX;
          GameEngine.vehicles[vars[54]].posY = posY;
          GameEngine.vehicles[vars[54]].setAction(16);
          setAction(200);
          GameEngine.vehicles[vars[54]].sendRiderAction(7);
          state = 25;
          break;
      }
    }
  }

  /**
   * Works in b's frame by subtracting b's last-tick motion from a's. Returns 2 for a hit on b's
   * left face while moving right, 1 for its right face, 3 for its top, 4 for its bottom, and 0 for
   * none. Horizontal faces are tested first.
   */
  private int resolveCollision(Actor a, Actor b) {
    int[] b1 = a.getBounds();
    int[] b2 = b.getBounds();
    int dx = b.posX - b.prevX;
    int dy = b.posY - b.prevY;
    b2[0] -= dx;
    b2[2] -= dx;
    b2[1] -= dy;
    b2[3] -= dy;
    b1[0] -= dx;
    b1[2] -= dx;
    b1[1] -= dy;
    b1[3] -= dy;
    int dx2 = a.posX - a.prevX - dx;
    int dy2 = a.posY - a.prevY - dy;
    if (dx2 > 0) {
      if (segmentHitsBox(a.prevX, a.prevY, dx2, dy2, b2[0], b2[1], b2[3]))
        return 2;
    } else if (dx2 < 0
        && segmentHitsBox(a.prevX, a.prevY, dx2, dy2, b2[2], b2[1], b2[3]))
      return 1;
    if (dy2 > 0) {
      if (segmentHitsBox(a.prevY, a.prevX, dy2, dx2, b2[1], b2[0], b2[2]))
        return 3;
    } else if (dy2 < 0
        && segmentHitsBox(a.prevY, a.prevX, dy2, dx2, b2[3], b2[0], b2[2]))
      return 4;
    return 0;
  }

  /**
   * Tests where the line from (a, b) with slope d/c crosses e, and hits only if that crossing lies
   * strictly between f and g. A zero c has no slope and returns false before dividing. Example:
   * a=0, b=0, c=4, d=2, e=8 gives a crossing at 4.
   */
  private static boolean segmentHitsBox(int a, int b, int c, int d, int e,
      int f, int g) {
    if (c == 0)
      return false;
    int y = b - d * a / c;
    if ((y = d * e / c + y) > f && y < g)
      return true;
    return false;
  }

  private int findBlocker(Actor a) {
    int[] bx = a.getBounds();
    // Only the lower half of a counts. Enemy and patroller boxes below count only their bottom
    // quarter.
    bx[1] += bx[3] - bx[1] >> 1;
    if (player.isWallTwoAhead() || player.posX > 1667000 && player.posY < 35000) {
      player.posY += 1024;
    }
    for (int i = 0; i < GameEngine.enemyCount; i++) {
      if (GameEngine.enemyCache[i].hasViewFlag(4)) {
        int[] b2 = GameEngine.enemyCache[i].getBounds();
        b2[1] += (b2[3] - b2[1]) * 3 >> 2;
        if (intersects(bx, b2))
          return 1;
      }
    }
    for (int i = 0; i < GameEngine.obstacleCount; i++) {
      if (GameEngine.obstacleObjects[i].hasViewFlag(4)) {
        int[] b2 = GameEngine.obstacleObjects[i].getBounds();
        b2[1] += (b2[3] - b2[1]) * 3 >> 2;
        if (intersects(bx, b2))
          return 1;
      }
    }
    Actor lc;
    for (int i = 0; i < GameEngine.rideObstacleCount; i++) {
      // Anchors whose vars[6] exceeds the current world are ignored. Those with vars[1] != 1
      // always block. Rideable ones return 2 only when entered through their left face.
      if (GameEngine.rideObstacles[i].vars[6] <= GameEngine.currentWorld
          && GameEngine.rideObstacles[i].hasViewFlag(4)) {
        int[] b2;
        (b2 = (lc = GameEngine.rideObstacles[i]).getBounds())[0] = lc.posX
            + (lc.vars[2] << 8);
        b2[1] = lc.posY + (lc.vars[3] << 8);
        b2[2] = b2[0] + (lc.vars[4] << 8);
        b2[3] = b2[1] + (lc.vars[5] << 8);
        if (intersects(bx, b2)) {
          if (lc.vars[1] != 1)
            return 1;
          int t;
          if ((t = resolveCollision(a, lc)) == 2) {
            child = lc;
            return 2;
          }
          if (t != 0)
            return 1;
        }
      }
    }
    return 0;
  }

  /**
   * While the player's vars[56] is positive, blocker type 1 deals no damage.
   */
  private static boolean isPlayerInvulnerable() {
    if (player.vars[56] > 0)
      return true;
    return false;
  }

  private void handleInput() {
    // Up beats down and left beats right. At most one from each pair reaches keyMask.
    boolean hasUp = (GameEngine.keyPressedEdge & 0x404) != 0;
    boolean hasDown = (GameEngine.keyPressedEdge & 0x900) != 0;
    boolean hasLeft = (GameEngine.keyPressedEdge & 0x1010) != 0;
    boolean hasRight = (GameEngine.keyPressedEdge & 0x2040) != 0;
    keyMask = 0;
    if (hasUp)
      keyMask |= 0x404;
    else if (hasDown)
      keyMask |= 0x900;
    if (hasLeft)
      keyMask |= 0x1010;
    else if (hasRight)
      keyMask |= 0x2040;
    if (keyMask != 0) {
      if ((keyMask & 0x404) != 0) {
        GameEngine.vehicles[vars[54]].setAction(1);
        setAction(186);
      } else if ((keyMask & 0x900) != 0) {
        GameEngine.vehicles[vars[54]].setAction(2);
        setAction(187);
      } else if ((keyMask & 0x1010) != 0) {
      } else if ((keyMask & 0x2040) != 0) {
      }
    } else {
      GameEngine.vehicles[vars[54]].setAction(0);
      // Copies the vehicle's frame so the idle animation stays in step with it.
      setActionSyncedWith(176, GameEngine.vehicles[vars[54]]);
    }
    if (GameEngine.vehicles[vars[54]].child != null) {
      if (GameEngine.vehicles[vars[54]].child.action != 5
          && GameEngine.vehicles[vars[54]].isRiderAnimDone())
        GameEngine.vehicles[vars[54]].sendRiderAction(5);
    } else {
      GameEngine.vehicles[vars[54]].restoreRider();
      GameEngine.vehicles[vars[54]].sendRiderAction(8);
    }
    steerVehicle();
  }

  private void advanceVehicle() {
    // In state 2 the vehicle keeps moving forward at the current speed.
    GameEngine.vehicles[vars[54]].posX += GameEngine.rideSpeed;
  }

  private void receiveHit(int damage, int cause) {
    // Clears bit 29 even when the damage is then ignored.
    flags &= -536870913;
    if (hitPoints <= 0)
      return;
    if (state == 2)
      return;
    if (action == 150)
      return;
    // Paused or menu time blocks damage unless vars[25] is set. A zero damage still runs the death
    // check but plays no sound.
    if (vars[25] == 0 && (paused || (GameEngine.inMenu && !GameEngine.ended)))
      return;
    hitPoints -= damage;
    if (damage > 0) {
      GameEngine.statusRedrawFlags |= 0xFFFF0000;
      GameEngine.notifyHit();
    }
    if (damage > 0) {
      GameEngine.playSoundAsync(13);
      GameEngine.releaseStreak = 0;
    }
    if (hitPoints <= 0) {
      // Death clears the vars[56] timer. Otherwise causes 19 and 20 start hurt state 14 with a
      // timer of 10..30 ticks, shorter at higher speed.
      vars[56] = 0;
      setAction(ACT_DEAD);
      state = 2;
      spawnAttack(1);
    } else {
      spawnAttack(2);
      if (isInterruptible()) {
        flags |= 0x8000;
        if ((vars[55] = cause) == 19) {
          setAction(196);
          state = 14;
          vars[56] = lerpBySpeed(10, 30);
        } else if (cause == 20) {
          setAction(196);
          state = 14;
          vars[56] = lerpBySpeed(10, 30);
        }
      }
    }
  }

  private void updateRideState() {
    switch (state) {
      case 22:
        handleInput();
        break;

      case 2:
        advanceVehicle();
        break;

      case 14:
        updateRideHurt();
        break;

      case 25:
        updateRideJump();
        break;
    }
  }

  /**
   * Airborne motion: the vertical step is vars[53] * dx >> 8. Example: vars[53] = -240 and dx =
   * 2560 rise 2400 units (about 0.6 tile) this tick. Gravity then adds 64 to vars[53] each tick.
   */
  private void updateRideJump() {
    int dx = GameEngine.rideSpeed;
    int[] b2 = child.getBounds();
    int[] b1 = GameEngine.vehicles[vars[54]].getBounds();
    int center1 = b2[0] + b2[2] >> 1;
    int center2 = b1[0] + b1[2] >> 1;
    if (b1[2] > center1) // past the obstacle's center
    {
      if (center2 < b2[2]) // still over the obstacle
      {
        if (vars[53] == 0)
          vars[53] = -100;
      } else {
        if (action == 200) {
          setAction(189);
          GameEngine.vehicles[vars[54]].setAction(5);
          GameEngine.playSoundAsync(25);
          // Take-off kick, applied once because the action moves on to 189 right after.
          vars[53] -= 40 + 100;
        } else if (action == 189) {
          if (isAtLastFrame())
            setAction(190);
        }
        dx += 1280;
        vars[53] += 64;
        // Landing fires before the step would drop below vars[52]. Clearing child and returning to
        // state 22 ends the ride.
        if (posY + (vars[53] * dx >> 8) > vars[52]) // back at the height saved on take-off
        {
          vars[53] = 0;
          posY = vars[52];
          child = null;
          GameEngine.vehicles[vars[54]].setAction(0);
          setAction(176);
          GameEngine.vehicles[vars[54]].restoreRider();
          GameEngine.vehicles[vars[54]].sendRiderAction(8);
          state = 22;
        }
      }
    }
    // While airborne, a rider whose animation finished is parked, and restored on landing.
    if (state == 25
        && GameEngine.vehicles[vars[54]].isRiderAnimDone()) {
      GameEngine.vehicles[vars[54]].saveRider();
    }
    posX += dx;
    posY += vars[53] * dx >> 8;
    b1[0] += dx;
    b1[1] += vars[53] * dx >> 8;
    b1[2] += dx;
    b1[3] += vars[53] * dx >> 8;
    posX = clampToBoundsX(b1, posX);
    posY = clampY(posY);
    GameEngine.vehicles[vars[54]].posX = posX;
    GameEngine.vehicles[vars[54]].posY = posY;
  }

  /**
   * Returns to state 22 when the hurt animation for cause 19 or 20 finishes. Steering
   * continues meanwhile.
   */
  private void updateRideHurt() {
    state = 14;
    if (vars[55] == 19) {
      if (isAtLastFrame()) {
        state = 22;
        setActionSyncedWith(176, GameEngine.vehicles[vars[54]]);
      }
    } else if (vars[55] == 20 && isAtLastFrame()) {
      setActionSyncedWith(176, GameEngine.vehicles[vars[54]]);
      state = 22;
    }
    steerVehicle();
  }

  private static void playFrameSound() {
    if (player.action == 10 && player.actionFrame == 6
        || player.action == 10 && player.actionFrame == 6
        || player.action == 10 && player.actionFrame == 6
        || player.action == 10 && player.actionFrame == 6) {
      GameEngine.playSoundAsync(25);
    }
  }

  private void updateArmOverlap() {
    vars[74] = 0;
    // Caches in vars[74] whether the bounds overlap any arm, stopping at the first.
    for (int j = 0; j < GameEngine.waterCount; j++) {
      if (intersects(bounds, GameEngine.waterObjects[j].getBounds())) {
        vars[74] = 1;
        return;
      }
    }
  }

  private boolean overlapsArm() {
    if (vars[74] == 1)
      return true;
    return false;
  }

  /**
   * While linked, a state-4 target gets vars[0] = 1. Once it leaves states 1 and 4, the link is
   * cleared to -1 and this actor goes to state 4.
   */
  private void updatePlatformLink() {
    if (vars[78] == 1) {
      if (GameEngine.fallingPlatforms[vars[80]].state == 4) {
        GameEngine.fallingPlatforms[vars[80]].vars[0] = 1;
        return;
      } else if (GameEngine.fallingPlatforms[vars[80]].state != 1) {
        vars[78] = 0;
        vars[79] = -1;
        vars[80] = -1;
        state = 4;
      }
    }
  }

  /**
   * Matches the tile of an entity in state 1 or 4, or its neighbour on the side bit 0 of flags
   * selects. The neighbour column goes in vars[79]. A neighbour at column -1 never matches.
   */
  private boolean findPlatformAt(int x, int y) {
    for (int j = 0; j < GameEngine.fallingPlatformCount; j++) {
      if (GameEngine.fallingPlatforms[j].state != 1 && GameEngine.fallingPlatforms[j].state != 4)
        continue;
      int ex = GameEngine.fallingPlatforms[j].posX >> 12;
      int ey = GameEngine.fallingPlatforms[j].posY >> 12;
      int column = -1;
      if ((GameEngine.fallingPlatforms[j].flags & 1) != 0) {
        if (y == ey && (x == ex || x == ex + 1))
          column = ex + 1;
      } else {
        if (y == ey && (x == ex || x == ex - 1))
          column = ex - 1;
      }
      if (column >= 0) {
        vars[78] = 1;
        vars[79] = column;
        vars[80] = j;
        return true;
      }
    }
    return false;
  }
    public static int[] indexTable;
    public static int[] valueTable;
    public static int globalCounter;
    public static int globalTimer;
    public boolean marked;

    private void updatePlayer() {
        if (this == otherPlayer) {
            return;
        }
        if (GameEngine.freeMove) {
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
                GameEngine.climbUpBlocked = 1;
                flags |= 1;
            }
            if ((GameEngine.keyPressedEdge & 0x2040) != 0) {
                posX += 0x1000;
                GameEngine.ladderBlocked = 1;
                flags &= ~1;
            }
            GameEngine.refreshView();
            return;
        }
        updatePlatformLink();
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
        updateArmOverlap();
        if (animation != null && isAtLastFrame()) {
            advanceTransform();
        }
        if (subState == 2 && child != null && !isInsideRange(this, child)) {
            stopRiding();
        }
        // Recorded before any state handler moves the actor. The earlier returns (otherPlayer, the
        // freeMove branch, checkStageStart) leave the previous values in place.
        prevX = posX;
        prevY = posY;
        // specialAimSide is zeroed on any frame outside state 30, so leaving the special attack
        // always resets it.
        if (state != 30 && GameEngine.specialAimSide != 0) {
            GameEngine.specialAimSide = 0;
        }
        if (GameEngine.cameraSnapping && GameEngine.keyPressedEdge != 0) {
            GameEngine.cameraSnapping = false;
        }
        if (GameEngine.fadeIn || GameEngine.focusActor != null) {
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
        if (GameEngine.ridingLevel) {
            updateRideState();
            return;
        }
        findNearestNeighbours();
        findNearestTargets(true);
        if (sharedAttackCooldown > 0) {
            sharedAttackCooldown--;
        }
        // With vars[40] set, only this reduced set of states runs, and the frame ends here.
        // hurtTimer, the death check and vars[47] are not updated on this path.
        if (vars[40] == 1) {
            vars[3] = posY;
            findNearestTargets(false);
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
                    updateRidingWalkStart();
                    return;
                case 6:
                    updateRidingWalk();
                    return;
                case 8:
                    updateRidingSlide();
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
        if (GameEngine.menuOpen && rightTarget == null && leftTarget == null && GameEngine.animStep <= 0 && vars[25] == 0) {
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
                && action != 92 && action != 67 && action != 150 && (hitPoints <= 0 || ((posY >> 12) - 3) >= GameEngine.mapHeight)) {
            hitPoints = 0;
            // hitPoints is forced to 0 so a fall off the map and a health loss leave the same state.
            // State 2 is excluded above, so this runs once per death.
            changeState(51, 2, false);
            spawnAttack(1);
        }
        switch (state) {
            case 1:
                updateIdle();
                break;
            case 2:
                updateDeath();
                break;
            case 3:
                moveWalking();
                break;
            case 4:
                updateFalling();
                break;
            case 5:
                updateWalkStart();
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
                updateJump();
                break;
            case 10:
                alignToTile();
                break;
            case 11:
                updateOnLadder();
                break;
            case 12:
                enterLadder();
                break;
            case 15:
                updateBehavior();
                break;
            case 19:
                tryJumpOffLeft();
                break;
            case 21:
                waitForInput();
                break;
            case 29:
                updateHealthPickup();
                break;
            case 30:
                updateSpecialAttack();
                break;
            case 33:
                updateTurning();
                break;
            case 40:
                updateChargeAttack();
                break;
        }
        // Only reached when the state switch completes, so the early returns above leave vars[47]
        // unchanged.
        vars[47] = flags & 1;
    }

    private void waitForInput() {
        setAction(122);
        // A held key returns to state 1 and runs updateIdle in the same frame. If the animation
        // also ended, resetGroundState runs a second time.
        if (GameEngine.keyState != 0) {
            state = 1;
            resetGroundState();
            updateIdle();
        }
        if (isAtLastFrame()) {
            state = 1;
            resetGroundState();
        }
    }

    private void updateHealthPickup() {
        setAction(0x7c);
        if (GameEngine.keyState != 0) {
            state = 1;
            resetGroundState();
            // Matches the vars[40] split in update: dispatchMove instead of updateIdle.
            if (vars[40] == 1) {
                dispatchMove();
            } else {
                updateIdle();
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
        if (specialAttackActor == null) {
            specialAttackActor = new Actor(0x89, 18, this.posX >> 8, this.posY >> 8, new int[]{0});
        }
        if (specialAttackActor != null) {
            specialAttackActor.posX = this.posX;
            specialAttackActor.posY = this.posY;
            specialAttackActor.flags = this.flags;
        }
        if (this.action != 0x89) {
            setAction(0x88);
            if (GameEngine.specialAimSide == 0) {
                if ((this.flags & 1) == 0) {
                    boost = 4864;
                    GameEngine.specialAimSide = 79;
                } else {
                    boost = -4864;
                    GameEngine.specialAimSide = -79;
                }
                // Shift binds looser than addition, so the whole sum (boost + posX + camera.posX)
                // is shifted to pixels. For example, facing right at posX 0x6400 with camera at 0
                // gives (4864 + 25600) >> 8 = 119, which is 19 pixels ahead of the actor's 100.
                GameEngine.specialTargetX = boost + this.posX + camera.posX >> 8;
                GameEngine.specialTargetY = this.posY - 12288 + camera.posY >> 8;
            }
        }
        // Reapplied every frame, so turning around flips the sign of specialAimSide and the 19-pixel
        // lead. 12288 puts specialTargetY 48 pixels above posY.
        if (GameEngine.specialAimSide != 0) {
            if ((this.flags & 1) == 0) {
                boost = 4864;
                if (GameEngine.specialAimSide < 0) {
                    GameEngine.specialAimSide = 79;
                } else {
                    GameEngine.specialAimSide = 79;
                }
            } else {
                boost = -4864;
                if (GameEngine.specialAimSide > 0) {
                    GameEngine.specialAimSide = -79;
                } else {
                    GameEngine.specialAimSide = -79;
                }
            }
            GameEngine.specialTargetX = boost + this.posX + camera.posX >> 8;
            GameEngine.specialTargetY = this.posY - 12288 + camera.posY >> 8;
        }
        if (this.action == 0x89 && isAtLastFrame()) {
            this.flags |= 0x20000;
            resetGroundState();
            this.state = 1;
            GameEngine.specialAimSide = 0;
            if (this.specialAttackActor != null) {
                this.specialAttackActor.setAction(0);
            }
        }
        boolean inputA = (GameEngine.keyPressedEdge & 0x4020) != 0;
        boolean upHeld = (GameEngine.keyState & 0x404) != 0;
        boolean downHeld = (GameEngine.keyState & 0x900) != 0;
        boolean inputB = isForwardPressed();
        boolean inputA2 = isBackPressed();
        boolean forwardHeld = (GameEngine.keyState & 8) != 0 && (this.flags & 1) == 0
                || (GameEngine.keyState & 2) != 0 && (this.flags & 1) != 0;
        boolean blockedAhead = isJumpKeyHeld(GameEngine.keyState, this.flags ^ 1);
        boolean halfBlockedHere = isDownForwardHeld(GameEngine.keyState, this.flags);
        boolean halfBlockedOpposite = isDownForwardHeld(GameEngine.keyState, this.flags ^ 1);
        boolean upLeftPressed = (GameEngine.keyPressedEdge & 2) != 0;
        boolean upRightPressed = (GameEngine.keyPressedEdge & 8) != 0;
        boolean downLeftPressed = (GameEngine.keyPressedEdge & 0x80) != 0;
        boolean downRightPressed = (GameEngine.keyPressedEdge & 0x200) != 0;

        Actor projectile = GameEngine.launchPads[this.vars[62]];
        // vars[62] selects the body in launchPads. Each throw uses one unit of its vars[0], and at 0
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
            throwItem.updateByKind();
            if ((this.flags & 1) != 0) {
                Actor effect = new Actor(8, 1, (this.posX >> 8) - 16, (this.posY >> 8) - 55, new int[]{40, 0, 1});
                effect.flags |= 1;
                effect.angle = 1;
            } else {
                Actor effect = new Actor(8, 1, (this.posX >> 8) + 16, (this.posY >> 8) - 55, new int[]{40, 0, 1});
                effect.flags &= ~1;
                effect.angle = 1;
            }
            if (this.action != 0x89) {
                Actor flash = new Actor(8, 1, this.posX >> 8, this.posY >> 8, new int[]{70, 0, 1});
                flash.flags = this.flags;
            }
            setAction(0x89);
            if (this.specialAttackActor != null) {
                this.specialAttackActor.setAction(1);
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
        if (upLeftPressed) {
            if ((this.flags & 1) == 0) {
                this.flags |= 1;
            }
            this.state = 1;
            resetGroundState();
            return;
        }
        if (upRightPressed) {
            if ((this.flags & 1) != 0) {
                this.flags &= ~1;
            }
            this.state = 1;
            resetGroundState();
            return;
        }
        if (downLeftPressed) {
            if ((this.flags & 1) == 0) {
                this.flags |= 1;
            }
            this.flags |= 0x20000;
            this.state = 8;
            return;
        }
        if (downRightPressed) {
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
        // actor and specialAttackActor while staying in state 30.
        if (halfBlockedHere || inputB || forwardHeld) {
            return;
        }
        if (halfBlockedOpposite || inputA2 || blockedAhead) {
            if ((this.flags & 1) != 0) {
                this.flags &= ~1;
            } else if ((this.flags & 1) == 0) {
                this.flags |= 1;
            }
            if (this.specialAttackActor != null) {
                if ((this.specialAttackActor.flags & 1) != 0) {
                    this.specialAttackActor.flags &= ~1;
                } else if ((this.specialAttackActor.flags & 1) == 0) {
                    this.specialAttackActor.flags |= 1;
                }
            }
        }
        return;
    }

    private boolean selectNextWeapon() {
        if (player.isCompanion) {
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
        int startBit = this.vars[5];
        int bit = startBit;
        boolean found = false;
        // Walks the bits after vars[5], wrapping from 64 to 1, and takes the first one set in
        // vars[6]. The start bit is tried last. For example, vars[5] = 8 and vars[6] = 65 tries 16
        // and 32, then picks 64. Bit 4 needs vars[13] > 0 and bit 16 needs vars[14] > 0.
        do {
            bit <<= 1;
            if (bit > 64) {
                bit = 1;
            }
            if ((this.vars[6] & bit) != 0) {
                if (!(bit == 4 && this.vars[13] <= 0) && !(bit == 16 && this.vars[14] <= 0)) {
                    GameEngine.statusRedrawFlags |= 0xFFFF0000;
                    this.vars[5] = bit;
                    if (bit == 8) {
                        player.animation.palette = 1;
                    } else if (bit == 4) {
                        player.animation.palette = 2;
                    } else if (bit == 16) {
                        player.animation.palette = 3;
                    } else {
                        player.animation.palette = 0;
                    }
                    found = true;
                }
            }
        } while (!found && startBit != bit);
        // This is also true when the walk came back and chose the start bit itself, so the upper
        // half of statusRedrawFlags is set in that case too.
        if (startBit == bit) {
            GameEngine.statusRedrawFlags |= 0xFFFF0000;
        }
        return found;
    }

    private boolean tryContextAction() {
        if (player.vars[40] == 1) {
            return false;
        }
        // Only the first set flag in this else-if chain is tried. The attack overlap check below
        // always runs unless a branch returned first.
        if (this.vars[61] == 1) {
            // vars[61] is one-shot: it is cleared whether or not the body is caught.
            this.vars[61] = 0;
            Actor body = GameEngine.launchPads[this.vars[62]];
            if (body.vars[0] > 0 && intersects(body.getBounds(), this.getBounds()) && GameEngine.diveBosses[0] != null) {
                if (GameEngine.diveBosses[0].state != 9 && GameEngine.diveBosses[0].state != 8
                        || GameEngine.diveBosses[0].state == 3 && GameEngine.diveBosses[0].subState != 3) {
                    // Snaps the actor 36 pixels (9216) to the right of the body.
                    this.posX = body.posX + 9216;
                    this.state = 30;
                    if (this.specialAttackActor != null) {
                        this.specialAttackActor.posX = this.posX;
                        this.specialAttackActor.posY = this.posY;
                    }
                    GameEngine.playSoundAsync(2);
                    return true;
                }
                return false;
            }
        } else if (this.vars[26] == 1) {
            for (int i = 0; i < GameEngine.kickCount; i++) {
                Actor w = GameEngine.kickObjects[i];
                if (w == null || w.hasViewFlag(1)) {
                    if (w == null || !isAhead(w)) {
                        continue;
                    }
                    // The window is under 50 pixels vertically around a point 16 pixels below
                    // posY, and 32 pixels horizontally from either posX or bounds[2].
                    if (GameEngine.abs(w.posY - (this.posY + 4096)) >= 12800
                            || (GameEngine.abs(w.posX - this.posX) > 8192 && GameEngine.abs(w.bounds[2] - this.posX) > 8192)) {
                        continue;
                    }
                    if (isPathFreeOfPatrollers(w)) {
                        this.enterState(83, this.state);
                        return true;
                    }
                    continue;
                }
            }
        } else if (this.vars[48] == 1) {
            for (int i = 0; i < GameEngine.burstCount; i++) {
                Actor d = GameEngine.burstObjects[i];
                if (!d.hasViewFlag(1)) {
                    continue;
                }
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
            for (int i = 0; i < GameEngine.swingCount; i++) {
                Actor swing = GameEngine.swingObjects[i];
                if (!swing.hasViewFlag(1)) {
                    continue;
                }
                if (GameEngine.abs(swing.posX - this.posX) >= 10240) {
                    continue;
                }
                if (GameEngine.abs(swing.posY - (this.posY + 4096)) >= 12800) {
                    continue;
                }
                if (!player.isAhead(swing)) {
                    continue;
                }
                if (swing.state == 0) {
                    // Places the actor 40 pixels from the swing, on the side it approached from.
                    if (swing.posX > this.posX) {
                        this.posX = swing.posX - 10240;
                    } else {
                        this.posX = swing.posX + 10240;
                    }
                    this.enterState(83, this.state);
                    return true;
                } else if (swing.state != 0) {
                    this.vars[31] = 0;
                    player.vars[66] = -1;
                }
            }
        } else if (this.vars[27] == 1 && this.vars[57] >= 12) {
            for (int i = 0; i < GameEngine.activeCount; i++) {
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
            Actor breakTarget = GameEngine.throwables[player.vars[49]];
            if ((breakTarget.kind == 159 || breakTarget.kind == 160 || breakTarget.kind == 161 || breakTarget.kind == 123
                    || breakTarget.kind == 140 || breakTarget.kind == 122 || breakTarget.kind == 125 || breakTarget.kind == 119)
                    && breakTarget.state == 0) {
                this.vars[81] = 0;
                breakTarget.state = 1;
                this.enterState(10, this.state);
                // The target is moved to state 1 and updated before spawnEffect reads its vars[6]
                // and vars[1].
                breakTarget.updateByKind();
                this.spawnEffect(24, breakTarget.vars[6], breakTarget.vars[1]);
                breakTarget.removeAtLastFrame();
                return true;
            }
        } else if (this.vars[84] == 1) {
            Actor stampWidget = GameEngine.throwables[player.vars[49]];
            if ((stampWidget.kind == 164 || stampWidget.kind == 168) && stampWidget.state == 0) {
                this.enterState(83, this.state);
                stampWidget.state = 1;
                stampWidget.removeAtLastFrame();
                return true;
            }
        }
        // Attack object overlap
        int[] myBounds = this.getBounds();
        for (int i = 0; i < GameEngine.switchCount; i++) {
            Actor attack = GameEngine.switchObjects[i];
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
        if (this.isCompanion) {
            return false;
        }
        if (rightTarget != null && rightTarget.state != 0 || leftTarget != null && leftTarget.state != 0) {
            int coinFlip = 0;
            int useFloater = 0;
            Actor target;
            // rightTarget is chosen whenever it is non-null, even if only leftTarget passed the state
            // check above.
            if (rightTarget != null) {
                target = rightTarget;
            } else {
                target = leftTarget;
                useFloater = 1;
            }
            if ((target.kind == 2140 && target.state != 4 && target.state != 5 || target.kind != 2140 && !this.isCompanion)
                    && GameEngine.abs(this.posX - target.posX) <= 9216 && GameEngine.abs(this.posY - target.posY) <= 5632) {
                if (GameEngine.nextRandom() % 2 == 0) {
                    coinFlip = 1;
                }
                // Both branches toggle the facing bit.
                if (useFloater != 0) {
                    if ((this.flags & 1) == 0) {
                        this.flags |= 1;
                    } else {
                        this.flags ^= 1;
                    }
                }
                if ((this.flags & 0x20000) != 0) {
                    this.enterState(23, this.state);
                } else if (coinFlip != 0) {
                    this.enterState(23, this.state);
                } else {
                    this.enterState(23, this.state);
                }
                return true;
            }
        }
        return false;
    }

    private void beginAttack() {
        // Bit 0x20000 is cleared before the search. Catch branches in tryContextAction may set it again.
        flags &= ~0x20000;
        if (tryContextAction()) {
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

    private void updateChargeAttack() {
        setAction(GameEngine.upgradeFlags[8] == 1 ? 208 : 207);
        if (rightTarget != null && rightTarget.state != 0) {
            if (GameEngine.abs(this.posX - rightTarget.posX) <= 10240 && GameEngine.abs(this.posY - rightTarget.posY) <= 5632) {
                spawnAttack(44);
                GameEngine.playSoundAsync(35);
                if (rightTarget.kind == 2140 && rightTarget.state != 7) {
                    if (rightTarget.vars[9] == 0 || this.state == 4) {
                        rightTarget.takePatrollerHit(5, 0);
                    }
                }
                for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
                    Actor w = GameEngine.enemyObjects[i];
                    if (w.kind == 0x4b0b && GameEngine.abs(this.posX - w.posX) <= 10240 && w.state != 2 && GameEngine.abs(this.posY - w.posY) <= 5632) {
                        w.interact(6, (w.flags & 1) != 0 ? 0 : 1, 30);
                    }
                }
            }
        }
        // When upgradeFlags[8] is 1, the drain happens only on even action frames, so a full 16 lasts
        // about 32 frames instead of 16. vars[83] is zeroed so recharge restarts from a fresh
        // 12-frame count after leaving.
        if (GameEngine.upgradeFlags[8] == 1) {
            if (GameEngine.upgradeFlags[8] == 1 && this.actionFrame % 2 == 0) {
                vars[82]--;
            }
        } else {
            vars[82]--;
        }
        vars[83] = 0;
        if (updateGround(true)) {
            return;
        }
        if (checkWallAhead() != 0) {
            return;
        }
        // Leaves state 40 when the animation ends or the charge runs out, whichever comes first.
        if (isAtLastFrame() || vars[82] < 1) {
            state = 1;
            resetGroundState();
        }
    }
    public static int[] rangeTable;
    public static int[] limitTable;
    public static int[] offsetTable;
    public static int[] scoreTable;
    public static int[] bonusTable;
    public static Actor partner;
    public static boolean globalFlag;
    public static int[] extraTable;

    private void updateBehavior() {
        boolean crouching = (this.flags & 131072) != 0;
        // Only even values of vars[21] from 2 upward shake. A value of 2 gives amount 0, and 4, 6
        // and higher give amount 2. Odd values never shake.
        if (this.vars[21] >= 2 && this.vars[21] % 2 == 0) {
            if (this.vars[21] < 4) {
                GameEngine.shakeScreen(0, this.vars[21] - 2);
            } else {
                GameEngine.shakeScreen(0, 2);
            }
        }
        // Mask 2304 is 0x900. A successful climb-down ends the whole update before bit 0x20000 is
        // touched. Masks 0x900 and 0x404 share no bits, so both blocks can run in one call. In
        // that case the 0x404 block toggles 0x20000 straight back off.
        if ((GameEngine.keyState & 2304) != 0) {
            if (this.tryClimbDownLadder()) {
                return;
            }
            // 131072 is 0x20000, the crouching bit.
            this.flags |= 131072;
            this.state = 1;
            this.resetGroundState();
            this.vars[24] = 0;
        }
        if ((GameEngine.keyState & 1028) != 0) {
            if ((this.flags & 131072) != 0) {
                this.flags ^= 131072;
                this.state = 1;
                this.resetGroundState();
            } else {
                this.startJump();
            }
            // Clearing vars[24] here means any 0x404 press cancels a pending shot below for this
            // call.
            this.vars[24] = 0;
        }
        if (this.vars[24] == 1) {
            Actor other;
            int actionId;
            if (this.vars[5] == 16) {
                // In mode 16 a nearby target blocks firing. A non-state-4 bomb within 8192
                // horizontally and 4096 vertically stops it, and so does a state-0 barrier
                // within 12288 vertically. Both must also be ahead of the player, not of this
                // actor. The method returns before setAction, so the later last-frame step is
                // skipped too.
                for (int idx = 0; idx < GameEngine.gateCount; ++idx) {
                    other = GameEngine.gateObjects[idx];
                    if (other.state == 4 || !player.isAhead(other) || GameEngine.abs(this.posX - other.posX) >= 8192 || GameEngine.abs(this.posY - other.posY) >= 4096) continue;
                    this.state = 1;
                    return;
                }
                for (int idx = 0; idx < GameEngine.barrierCount; ++idx) {
                    other = GameEngine.barrierObjects[idx];
                    if (other.state != 0 || !player.isAhead(other) || GameEngine.abs(this.posX - other.posX) >= 8192 || GameEngine.abs(this.posY - other.posY) >= 12288) continue;
                    this.state = 1;
                    return;
                }
            }
            switch (this.vars[5]) {
                case 4: {
                    actionId = 99;
                    break;
                }
                case 8: {
                    actionId = 107;
                    break;
                }
                case 16: {
                    actionId = 139;
                    break;
                }
                default: {
                    actionId = 12;
                }
            }
            if (!this.isCompanion) {
                this.setAction(actionId);
            }
            if (this.vars[5] == 16) {
                int[] shotArgs = new int[5];
                // On frames 0..2, firing waits until no 0x4020 edge is seen. It then jumps to
                // frame 3 and fires the slow variant (±512 x). From frame 3 on it fires at once at
                // ±1536. While frame ≤ 2 with an edge present, vars[24] stays 1 and nothing
                // spawns.
                if (this.actionFrame <= 2) {
                    if ((GameEngine.keyPressedEdge & 16416) == 0) {
                        shotArgs[0] = (this.flags & 1) != 0 ? -512 : 512;
                        shotArgs[1] = -1536;
                        shotArgs[2] = 0;
                        shotArgs[3] = 512;
                        this.actionFrame = 3;
                        this.vars[24] = 0;
                    }
                } else {
                    shotArgs[0] = (this.flags & 1) != 0 ? -1536 : 1536;
                    shotArgs[1] = -1536;
                    shotArgs[2] = 0;
                    shotArgs[3] = 512;
                    this.vars[24] = 0;
                }
                if (this.vars[24] == 0) {
                    GameEngine.shakeScreen(8, 8);
                    int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -32 : 32);
                    // spawnY is positionally 41 pixels above posY >> 8 (-48 + 7).
                    int spawnY = (this.posY >> 8) - 48 + 7;
                    Actor actor = new Actor(165, 3, spawnX, spawnY, shotArgs);
                    GameEngine.shotsFired += 1;
                    GameEngine.addActor(actor);
                    actor.owner = this;
                    actor.flags |= this.flags & 1;
                    actor.updatePlayerBomb(false);
                    this.spendAmmo(16, 1);
                    GameEngine.statusRedrawFlags |= 0xFFFF0000;
                }
            } else if (this.vars[5] == 32 && this.actionFrame == 0 && this.frameTick == 0) {
                this.spawnAttack(0);
                GameEngine.playSoundAsync(14);
                int spawnY;
                if (crouching) {
                    spawnY = (this.posY >> 8) - 26 + 7;
                } else {
                    spawnY = (this.posY >> 8) - 32 + 7;
                }

                int spawnX = this.findClearX((this.posX >> 8) + ((this.flags & 1) != 0 ? -24 : 24), spawnY);
                int speed = (this.flags & 1) != 0 ? -4096 : 4096;
                int[] shotArgs = new int[]{speed, 0, 0, 0, 0, 0, 0};
                shotArgs[4] = 12;
                Actor actor = new Actor(7, 3, spawnX, spawnY, shotArgs);
                this.vars[24] = 0;
                GameEngine.shotsFired += 1;
                actor.owner = this;
                actor.updateByKind();
            } else if (this.vars[5] == 64) {
                if (GameEngine.columnIndex == 8 && GameEngine.phaseCount == 1 && this.rightTarget != null && this.rightTarget.kind == 113) {
                    if (GameEngine.abs(this.posY - this.rightTarget.posY) <= 10240) {
                        this.setAction(244);
                        if (this.actionFrame == 4) {
                            GameEngine.playSoundAsync(35);
                            this.vars[24] = 0;
                            this.rightTarget.interact(10, this.flags & 1, 29);
                        }
                    }
                } else {
                    int distance = 0;
                    if (this.rightTarget != null) {
                        // For kind 111 the distance is reduced by 12800 (50 << 8) before the range
                        // checks. The result can go negative and then always counts as close.
                        distance = GameEngine.abs(this.posX - this.rightTarget.posX) - (this.rightTarget.kind == 111 ? 12800 : 0);
                    }
                    boolean shortSwing = this.action >= 219 && this.action <= 222;
                    boolean longSwing = this.action >= 224 && this.action <= 227;
                    if (this.rightTarget != null && this.rightTarget.state != 0 && distance <= 16640 && GameEngine.abs(this.posY - this.rightTarget.posY) <= 5632) {
                        // There are two reach bands: up to 8960 (35 << 8) picks one of the four
                        // short swings 219..222, and up to 16640 (65 << 8) picks one of the long
                        // swings 224..227.
                        int reach = distance <= 8960 ? 8960 : 16640;
                        if (!shortSwing && !longSwing) {
                            if (reach == 8960) {
                                this.setAction(219 + GameEngine.nextRandom() % 4);
                            } else {
                                this.setAction(224 + GameEngine.nextRandom() % 4);
                            }
                        } else if (shortSwing && this.actionFrame == 2 || longSwing && this.actionFrame == 4) {
                            if (shortSwing) {
                                this.spawnAttack(17);
                            } else {
                                this.rightTarget.spawnAttack(16);
                            }
                            GameEngine.playSoundAsync(35);
                            this.vars[24] = 0;
                            if (this.rightTarget.kind == 111 && this.rightTarget.state != 3) {
                                this.rightTarget.interact(3, this.flags & 1, 29);
                            }
                            if (this.rightTarget.kind == 2140 && this.rightTarget.state != 7) {
                                this.rightTarget.interact(3, this.flags & 1, 29);
                            }
                            if (this.rightTarget.kind == 65 && this.rightTarget.vars[5] == 2 && this.rightTarget.state == 1) {
                                this.rightTarget.interact(3, this.flags & 1, 29);
                            }
                            // Enemies of kind 19211 within the chosen reach and 5632
                            // vertically are hit, unless they are in state 2. Unlike the rightTarget
                            // checks, this uses this.isAhead.
                            for (int idx = 0; idx < GameEngine.enemyObjectCount; ++idx) {
                                other = GameEngine.enemyObjects[idx];
                                if (other.kind != 19211 || !this.isAhead(other) || GameEngine.abs(this.posX - other.posX) > reach || other.state == 2 || GameEngine.abs(this.posY - other.posY) > 5632) continue;
                                other.interact(3, this.flags & 1, 29);
                            }
                        }
                    } else if (!shortSwing && !longSwing || this.isAtLastFrame()) {
                        this.setAction(12);
                    }
                }
            } else if (this.vars[5] == 8 && (this.actionFrame == 0 || this.actionFrame == 1 || this.actionFrame == 2) && player.vars[35] > 0) {
                if (this.actionFrame == 0) {
                    GameEngine.playSoundAsync(19);
                }
                int spawnY;
                if (crouching) {
                    spawnY = (this.posY >> 8) - 26 + 7;
                } else {
                    spawnY = (this.posY >> 8) - 32 + 7;
                }
                int spawnX = this.findClearX((this.posX >> 8) + ((this.flags & 1) != 0 ? -19 : 19), spawnY);
                int speed = (this.flags & 1) != 0 ? -4096 : 4096;
                int[] shotArgs = new int[]{speed, 0, 0, 0, 0, 0, 0};
                shotArgs[4] = 11;
                Actor actor = new Actor(7, 3, spawnX, spawnY, shotArgs);
                // vars[24] is cleared only after the third shot, so frames 0 and 1 keep the
                // trigger armed.
                if (this.actionFrame == 2) {
                    this.vars[24] = 0;
                }
                GameEngine.shotsFired += 1;
                if (this.actionFrame == 0) {
                    this.spendAmmo(8, 1);
                }
                actor.owner = this;
                actor.updateByKind();
            } else if (this.actionFrame == 0 && this.frameTick == 0 && this.vars[5] == 4) {
                GameEngine.playSoundAsync(40);
                GameEngine.shakeScreen(8, 8);
                GameEngine.statusRedrawFlags |= 0xFFFF0000;
                int spawnY = this.posY >> 8;
                int spawnX = this.posX >> 8;
                // Crouched shots start 12 up and 21 out. Standing shots start 23 up and 20 out,
                // mirrored by facing bit 0.
                if (crouching) {
                    spawnY -= 12;
                    if ((this.flags & 1) == 0) {
                        spawnX += 21;
                    } else {
                        spawnX -= 21;
                    }
                } else {
                    spawnY -= 23;
                    if ((this.flags & 1) == 0) {
                        spawnX += 20;
                    } else {
                        spawnX -= 20;
                    }
                }
                int speed = (this.flags & 1) != 0 ? -2560 : 2560;
                int[] shotArgs = new int[]{speed, 0, 0, 0, 0, 0, 0};
                shotArgs[4] = 1;
                Actor actor = new Actor(7, 3, spawnX, spawnY, shotArgs);
                this.vars[24] = 0;
                GameEngine.shotsFired += 1;
                this.spendAmmo(4, 1);
                actor.owner = this;
                actor.updateByKind();
                this.delay = 0;
            }
        }
        // A finished animation may also end the weapon mode through advanceTransform before
        // control returns to state 1.
        if (this.isAtLastFrame()) {
            this.advanceTransform();
            this.state = 1;
            this.subState = 0;
        }
    }

    private void advanceTransform() {
        // At most one mode transition happens per call: each branch returns, and the mode-8 branch
        // is last. When the counter for the current mode (vars[14] for 16, vars[13] for 4,
        // vars[35] for 8) is ≤ 0, the mode becomes 64 for the companion, else 32.
        if (this.vars[5] == 16 && this.vars[14] <= 0) {
            if (this.isCompanion) {
                this.vars[5] = 64;
            } else {
                this.vars[5] = 32;
            }
            GameEngine.statusRedrawFlags |= 0xFFFF0000;
            return;
        }
        if (this.vars[5] == 4 && this.vars[13] <= 0) {
            if (this.isCompanion) {
                GameEngine.sprites[64].palette = -1;
                this.vars[5] = 64;
            } else {
                GameEngine.sprites[63].palette = 0;
                this.vars[5] = 32;
            }
            GameEngine.statusRedrawFlags |= 0xFFFF0000;
            return;
        }
        if (this.vars[5] == 8 && this.vars[35] <= 0) {
            if (this.isCompanion) {
                GameEngine.sprites[64].palette = -1;
                this.vars[5] = 64;
            } else {
                GameEngine.sprites[63].palette = 0;
                this.vars[5] = 32;
            }
            // -9 is ~8, clearing bit 3 of vars[6] and keeping the rest.
            this.vars[6] &= -9;
            GameEngine.statusRedrawFlags |= 0xFFFF0000;
        }
    }

    private void dispatchMove() {
        // Actions 55, 57 and 228 are replayed until their last frame. Only then does standing or
        // crouching handling run.
        if (this.action != 55 && this.action != 57 && this.action != 228 || this.isAtLastFrame()) {
            if ((this.flags & 131072) == 0) {
                this.updateStandingAction();
            } else {
                this.updateCrouchingAction();
            }
            this.handleRidingIdleInput();
        } else {
            this.setAction(this.action);
        }
    }

    private void stopRiding() {
        if (this.kind == 18954) {
            this.vars[3] = this.posY;
            this.vars[40] = 0;
        }
        if (this.child != null) {
            this.child = null;
        }
    }

    private void stopMoving() {
        this.vars[3] = this.posY;
        this.vars[78] = 0;
    }

    private void updateStandingAction() {
        // Each attack action falls back to its matching hold action (12/107→11, 99→98, 139→138)
        // with delay 20. Once delay runs out the actor resets, except during action 118.
        if (this.action == 12 || this.action == 107) {
            this.setAction(11);
            this.delay = 20;
        } else if (this.action == 99) {
            this.setAction(98);
            this.delay = 20;
        } else if (this.action == 139) {
            this.setAction(138);
            this.delay = 20;
        } else if (this.delay <= 0 && this.action != 118) {
            this.resetGroundState();
        }
    }

    private void updateCrouchingAction() {
        // This is the crouching counterpart: 14→13, 101→100, 141→140.
        if (this.action == 14) {
            this.setAction(13);
            this.delay = 20;
        } else if (this.action == 101) {
            this.setAction(100);
            this.delay = 20;
        } else if (this.action == 141) {
            this.setAction(140);
            this.delay = 20;
        } else if (this.delay <= 0) {
            this.resetGroundState();
        }
    }

    private void updateIdle() {
        if (this.updateGround(true)) {
            return;
        }
        // Once vars[51] passes 48, a finished animation while bit 0x20000 is clear plays action
        // 118. The counter restarts at 0 both when 118 starts and when it ends.
        if (this.vars[51] > 48 && this.isAtLastFrame() && this.action != 118 && (this.flags & 131072) == 0) {
            this.setAction(118);
            this.vars[51] = 0;
        } else if (this.action == 118 && this.isAtLastFrame()) {
            this.resetGroundState();
            this.vars[51] = 0;
        }
        // If the actor cannot stand, it is snapped to the blocker. Bit 0x20000 is then forced on
        // unless it has headroom.
        if ((this.flags & 131072) == 0 && !this.canStand()) {
            this.snapToBlocker();
            if (!this.hasHeadroom()) {
                this.flags |= 131072;
            }
        }
        if ((this.flags & 131072) == 0) {
            this.updateStandingAction();
        } else {
            this.updateCrouchingAction();
        }
        this.handleIdleInput();
    }

    private boolean handleRidingIdleInput() {
        boolean crouching = (this.flags & 131072) != 0;
        boolean actionPressed = (GameEngine.keyPressedEdge & 16416) != 0;
        boolean attackHeld = (GameEngine.keyState & GameEngine.BIT_STAR) != 0;
        boolean upHeld = (GameEngine.keyState & 1028) != 0;
        boolean downHeld = (GameEngine.keyState & 2304) != 0;
        boolean inputB = this.isForwardPressed();
        boolean inputA = this.isBackPressed();
        boolean upKey = (GameEngine.keyState & 1028) != 0;
        boolean forwardHeld = (GameEngine.keyState & 8) != 0 && (this.flags & 1) == 0 || (GameEngine.keyState & 2) != 0 && (this.flags & 1) != 0;
        boolean backHeld = (GameEngine.keyState & 8) != 0 && (this.flags & 1) != 0 || (GameEngine.keyState & 2) != 0 && (this.flags & 1) == 0;
        // The same test with facing bit 0 flipped gives the "behind" variant.
        boolean halfBlockAhead = isDownForwardHeld(GameEngine.keyState, this.flags);
        boolean halfBlockBehind = isDownForwardHeld(GameEngine.keyState, this.flags ^ 1);
        // A failed collision resolution releases the child and ends handling for this call. No
        // input is read.
        if (!this.isInsideRange(this, this.child)) {
            this.stopRiding();
            this.updateGround(this.isAtLastFrame());
            return true;
        }
        // Input from isBackPressed or isForwardPressed keeps a hold action alive for 20 more
        // ticks. Any other direction input zeroes delay so the hold can end at once.
        if (this.action == 138 || this.action == 11 || this.action == 98) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (crouching || downHeld || upHeld || upKey || backHeld || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        } else if (this.action == 140 || this.action == 13) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (downHeld || upHeld || upKey || backHeld || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        }
        if (actionPressed) {
            // An edge press is accepted once delay has expired, or at any time during a hold
            // action. A hold action's delay is zeroed first.
            if (this.delay <= 0 || this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                if (this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                    this.delay = 0;
                }
                this.beginAttack();
                return true;
            }
        } else if (attackHeld) {
            if (this.selectNextWeapon()) {
                return true;
            }
        } else {
            if (halfBlockAhead) {
                this.flags |= 131072;
                if (!this.isInsideRange(this, this.child)) {
                    this.stopRiding();
                    this.updateGround(this.isAtLastFrame());
                    return true;
                }
                this.state = 8;
                return true;
            }
            // The actor turns to face the half block before taking bit 0x20000, so the later
            // collision check uses the new facing.
            if (halfBlockBehind) {
                this.flags ^= 1;
                this.flags |= 131072;
                if (!this.isInsideRange(this, this.child)) {
                    this.stopRiding();
                    this.updateGround(this.isAtLastFrame());
                    return true;
                }
                this.state = 8;
                return true;
            }
            // inputA only turns the actor around. It leaves action 118 if that is playing and
            // restarts vars[36].
            if (inputA) {
                this.flags ^= 1;
                if (this.action == 118) {
                    this.resetGroundState();
                }
                this.vars[36] = 0;
                return true;
            }
            if (!crouching) {
                if (!upKey && !backHeld && !forwardHeld) {
                    if (downHeld) {
                        if (this.tryActivate(2)) {
                            return true;
                        }
                        if (this.tryClimbDownLadder()) {
                            return true;
                        }
                        this.flags |= 131072;
                        this.state = 1;
                        this.resetGroundState();
                        return true;
                    }
                    if (inputB) {
                        if (this.action == 11) {
                            this.delay = 0;
                        }
                        this.state = 5;
                        this.vars[11] = 4;
                        this.subState = 0;
                        return true;
                    }
                } else {
                    if (backHeld) {
                        this.flags ^= 1;
                    }
                    this.startJump();
                    this.stopRiding();
                }
            } else if (upHeld) {
                if (this.canStand()) {
                    // -131073 is ~0x20000, clearing only that bit.
                    this.flags &= -131073;
                    this.resetGroundState();
                    this.state = 1;
                    return true;
                }
            } else if (upKey) {
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.startJump();
                    this.stopRiding();
                    return true;
                }
            } else if (forwardHeld) {
                // When vars[26] is 1, forward and back input are swallowed while bit 0x20000 is
                // set, so the actor neither stands nor turns.
                if (this.vars[26] == 1) {
                    return true;
                }
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.startJump();
                    this.stopRiding();
                    return true;
                }
            } else if (backHeld) {
                if (this.vars[26] == 1) {
                    return true;
                }
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.flags ^= 1;
                    this.startJump();
                    this.stopRiding();
                    return true;
                }
            } else if (downHeld) {
                if (this.tryActivate(2)) {
                    return true;
                }
                if (this.tryClimbDownLadder()) {
                    return true;
                }
                if (this.state == 1) {
                    this.state = 8;
                    return true;
                }
                if (this.state == 15) {
                    this.flags |= 131072;
                    this.state = 1;
                    this.resetGroundState();
                    return true;
                }
            } else if (inputB) {
                if (this.action == 13) {
                    this.delay = 0;
                }
                if (this.state == 1) {
                    this.state = 8;
                    return true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: if the animation ends in the same call, state 4 set by the slide is
     * overwritten with 1.
     */
    private void applySlide() {
        if (this.isForwardPressed()) {
            this.stopRiding();
            // The slide moves 10 units in the facing direction; bit 0 set means leftward.
            this.posX += (this.flags & 1) == 0 ? 10 : -10;
            this.state = 4;
        }
        if (this.isAtLastFrame()) {
            this.state = 1;
            this.resetGroundState();
        }
    }

    private boolean handleIdleInput() {
        boolean crouching = (this.flags & 131072) != 0;
        boolean actionPressed = (GameEngine.keyPressedEdge & 16416) != 0;
        boolean attackHeld = (GameEngine.keyState & GameEngine.BIT_STAR) != 0;
        boolean upHeld = (GameEngine.keyState & 1028) != 0;
        boolean downHeld = (GameEngine.keyState & 2304) != 0;
        boolean inputB = this.isForwardPressed();
        boolean inputA = this.isBackPressed();
        boolean blockedAhead = isJumpKeyHeld(GameEngine.keyState, this.flags);
        boolean blockedBehind = isJumpKeyHeld(GameEngine.keyState, this.flags ^ 1);
        boolean halfBlockAhead = isDownForwardHeld(GameEngine.keyState, this.flags);
        boolean halfBlockBehind = isDownForwardHeld(GameEngine.keyState, this.flags ^ 1);
        if (this.action == 138 || this.action == 98 || this.action == 11) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (crouching || upHeld || downHeld || blockedAhead || blockedBehind || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        } else if (this.action == 100 || this.action == 140 || this.action == 13) {
            if (inputB || inputA) {
                this.delay = 20;
            } else if (upHeld || downHeld || blockedAhead || blockedBehind || halfBlockAhead || halfBlockBehind) {
                this.delay = 0;
            }
        }
        if (actionPressed) {
            // Here actions 0 and 2 also bypass the delay check and have delay zeroed, unlike
            // handleStateChange.
            if (this.delay <= 0 || this.action == 0 || this.action == 2 || this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                if (this.action == 0 || this.action == 2 || this.action == 11 || this.action == 13 || this.action == 138 || this.action == 98) {
                    this.delay = 0;
                }
                this.beginAttack();
                return true;
            }
        } else if (attackHeld) {
            if (this.selectNextWeapon()) {
                return true;
            }
        } else if (halfBlockAhead) {
            // vars[26], vars[31] and vars[32] are checked in that order, and the first one equal
            // to 1 decides. Each of them returns true even if state 8 is not entered.
            this.flags |= 131072;
            if (this.vars[26] == 1) {
                if (this.isKickTargetClear()) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[31] == 1) {
                if (isClearFor(GameEngine.swingObjects[this.vars[66]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[32] == 1) {
                if (isClearFor(GameEngine.activeObjects[this.vars[73]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.tryBlockBumpAhead()) {
                return true;
            }
            if (this.updateGround(this.isAtLastFrame())) {
                return true;
            }
            // State 8 through isPathFreeOfBlocks needs all three of those vars to be zero.
            if (this.vars[32] == 0 && this.vars[31] == 0 && this.vars[26] == 0 && this.isPathFreeOfBlocks()) {
                this.state = 8;
                return true;
            }
        } else if (halfBlockBehind) {
            this.flags ^= 1;
            this.flags |= 131072;
            if (this.vars[26] == 1) {
                if (this.isKickTargetClear()) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[31] == 1) {
                if (isClearFor(GameEngine.swingObjects[this.vars[66]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.vars[32] == 1) {
                if (isClearFor(GameEngine.activeObjects[this.vars[73]])) {
                    this.state = 8;
                }
                return true;
            }
            if (this.tryBlockBumpAhead()) {
                return true;
            }
            if (this.updateGround(this.isAtLastFrame())) {
                return true;
            }
            if (this.vars[32] == 0 && this.vars[31] == 0 && this.vars[26] == 0 && this.isPathFreeOfBlocks()) {
                this.state = 8;
                return true;
            }
        } else {
            if (inputA) {
                this.flags ^= 1;
                if (this.action == 118) {
                    this.resetGroundState();
                }
                this.vars[36] = 0;
                return true;
            }
            if (!crouching) {
                if (blockedAhead) {
                    if (this.tryActivate(1)) {
                        return true;
                    }
                    this.startJump();
                    return true;
                }
                if (blockedBehind) {
                    this.flags ^= 1;
                    this.startJump();
                    return true;
                }
                if (downHeld) {
                    if (this.tryActivate(2)) {
                        return true;
                    }
                    if (this.tryClimbDownLadder()) {
                        return true;
                    }
                    this.flags |= 131072;
                    this.state = 1;
                    this.resetGroundState();
                    return true;
                }
                if (inputB) {
                    if (this.action == 11) {
                        this.delay = 0;
                    }
                    this.state = 5;
                    this.vars[11] = 4;
                    this.subState = 0;
                    return true;
                }
            } else if (upHeld) {
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.resetGroundState();
                    this.state = 1;
                    return true;
                }
            } else if (blockedAhead) {
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.startJump();
                    return true;
                }
            } else if (blockedBehind) {
                if (this.vars[26] == 1) {
                    return true;
                }
                if (this.canStand()) {
                    this.flags &= -131073;
                    this.flags ^= 1;
                    this.startJump();
                    return true;
                }
            } else if (downHeld) {
                if (this.tryActivate(2)) {
                    return true;
                }
                if (this.tryClimbDownLadder()) {
                    return true;
                }
                if (this.state == 1) {
                    // This is the same rule in inverted form: state 8 follows when vars[32],
                    // vars[31] and vars[26] are all 0 and isPathFreeOfBlocks holds.
                    if (!(this.vars[32] != 0 || this.vars[31] != 0 || this.vars[26] != 0 || !this.isPathFreeOfBlocks())) {
                        this.state = 8;
                        return true;
                    }
                    if (this.vars[26] == 1) {
                        if (this.isKickTargetClear()) {
                            this.state = 8;
                            this.updateSliding();
                        }
                        return true;
                    }
                    if (this.vars[31] == 1) {
                        if (isClearFor(GameEngine.swingObjects[this.vars[66]])) {
                            this.state = 8;
                        }
                        return true;
                    }
                    if (this.vars[32] == 1) {
                        if (isClearFor(GameEngine.activeObjects[this.vars[73]])) {
                            this.state = 8;
                        }
                        return true;
                    }
                }
                if (this.state == 15) {
                    this.flags |= 131072;
                    this.state = 1;
                    this.resetGroundState();
                    return true;
                }
            } else if (inputB) {
                if (this.action == 13) {
                    this.delay = 0;
                }
                this.state = 8;
                return true;
            }
        }
        return false;
    }

    private boolean tryClimbDownLadder() {
        // The + binds tighter than >>, so this is (posX + 2048) >> 12, which rounds to the nearest
        // tile boundary (4096 units per tile). For example, posX 6144 gives 8192 >> 12 = 2.
        int tileX = this.posX + 2048 >> 12;
        int tileY = this.posY >> 12;
        // Climbing down is only tried while GameEngine.climbDownBlocked, ladderBlocked and ladderLocked are all zero.
        // Otherwise it returns false with posX unchanged.
        if (GameEngine.climbDownBlocked == 0 && GameEngine.ladderBlocked == 0 && GameEngine.ladderLocked == 0) {
            if (isLadderTile(this.getTile(tileX, tileY + 1))) {
                // This snaps to the centre of tile tileX: tileX 2 gives 8192 + 2048 = 10240. The
                // second test below snaps to the centre of tileX - 1 instead. Only the first
                // matching tile is used.
                this.posX = (tileX << 12) + 2048;
                this.enterState(26, 12);
                return true;
            }
            if (isLadderTile(this.getTile(tileX - 1, tileY + 1))) {
                this.posX = (tileX << 12) - 2048;
                this.enterState(26, 12);
                return true;
            }
        }
        return false;
    }

    private void startLedgeClimb(int ledgeHeight) {
        // ledgeHeight 1 maps to action 32, so ledgeHeight 3 gives 34.
        this.enterState(32 + ledgeHeight - 1, 1);
    }

    private static boolean isPathFreeOfPatrollers(Actor target) {
        int minX;
        int maxX;
        // The scan runs from the player's posX to the far edge of the target's bounds: bounds[2]
        // when the target is to the right, bounds[0] when to the left. Equal posX counts as clear.
        if (player.posX < target.posX) {
            minX = player.posX;
            maxX = target.bounds[2];
        } else {
            if (player.posX <= target.posX) return true;
            maxX = player.posX;
            minX = target.bounds[0];
        }
        for (int i = 0; i < GameEngine.patrolCount; ++i) {
            Actor patroller = GameEngine.patrolObjects[i];
            // Patrollers exactly on either end of the range block the path.
            if (patroller.posX < minX || patroller.posX > maxX) continue;
            return false;
        }
        return true;
    }

	private int checkWallAhead() {
		// Positions are fixed point with 4096 units per tile, and adding 2048 first rounds to the
		// nearest tile: posX 6144 (1.5 tiles) gives column 2.
		int footCol = posX + 2048 >> 12;
		int footRow = posY >> 12;
		// Probes the column ahead in the facing direction: one to the right when bit 0 of flags is
		// clear, two to the left when it is set.
		int probeCol = (flags & 1) == 0 ? footCol + 1 : footCol - 2;
		int wallMask = 0;
		int probeRow = 0;
		// Bit n of the mask is set when the probed tile n rows above the feet is in group B.
		while (probeRow < 3) {
			if (isBlockingTile(getTile(probeCol, footRow - probeRow))) {
				wallMask |= 1 << probeRow;
			}
			probeRow++;
		}
		// Returns 0 when nothing changed, 1 when the actor was held back or nudged, and 6 when it
		// was snapped onto the tile grid.
		if (wallMask == 0) {
			if (vars[40] == 1) {
				int[] carrierRange = rangeOf(child);
				int nextPosX = posX + ((flags & 1) == 0 ? 2048 : -4096);
				if (nextPosX < carrierRange[0] || nextPosX > carrierRange[2]) {
					// vars[12] counts consecutive held-back ticks; on the tenth it resets to 0 and
					// the actor is let through.
					if (vars[12] >= 10) {
						vars[12] = 0;
					} else {
						setAction(211);
						vars[11] = 211;
						state = 5;
						vars[12]++;
						// Clamps the actor inside the stage bounds from findStageBounds, 2048
						// inside the right edge or 4096 inside the left edge.
						posX = (flags & 1) == 0 ? carrierRange[2] - 2048 : carrierRange[0] + 4096;
					}
					return 1;
				}
				vars[12] = 0;
				return 0;
			}
			if (!isFloorTile(getTile(probeCol, footRow + 1)) && vars[7] != 1) {
				if (((state == 5) || (state == 8)) && GameEngine.keyState == 0 && GameEngine.keyPressedEdge == 0) {
					if (vars[12] >= 10) {
						vars[12] = 0;
						posX = footCol << 12;
						if (!canStand()) {
							flags &= 0xfdffffff;
						}
					} else {
						setAction(211);
						vars[11] = 211;
						state = 5;
						vars[12]++;
					}
					return 1;
				}
				return 0;
			}
			vars[12] = 0;
			return 0;
		}
		if (state == 8) {
			return 0;
		}
		posX = footCol << 12;
		// vars[3] is compared with posY to decide between landing on the ground and entering state
		// 90.
		if (posY != vars[3]) {
			state = 1;
			resetGroundState();
			flags &= 0xfdffffff;
		} else {
			enterState(90, 1);
		}
		return 6;
	}

	private static boolean isPlayerAiming() {
		if (!(player.action == 13 || player.action == 11 || player.action == 12)) {
			return false;
		}
		return true;
	}

	private void updateRidingWalkStart() {
		// Targeting input is checked before anything else, so it wins over blocking and the floor
		// check on the same tick.
		if ((GameEngine.keyState & 0x4020) != 0) {
			beginAttack();
			return;
		}
		flags |= 0x2000000;
		setAction(vars[11]);
		if ((GameEngine.keyState & 0x900) != 0) {
			if (canStand()) {
				return;
			}
			flags |= 0x20000;
			state = 1;
			resetGroundState();
		}
		boolean hit = isJumpKeyHeld(GameEngine.keyState, flags);
		if (hit) {
			startJump();
			stopRiding();
			return;
		}
		// A non-zero result means checkWallAhead already changed state or position, so the rest of the
		// tick is skipped.
		if (checkWallAhead() != 0) {
		} else {
			if (isForwardPressed()) {
				state = 6;
				subState = 0;
			} else {
				if (isAtLastFrame()) {
					state = 1;
					resetGroundState();
				}
			}
			if (isInsideRange(this, child)) {
				return;
			}
			stopRiding();
			updateGround(isAtLastFrame());
		}
	}

	private void updateRidingWalk() {
		if ((GameEngine.keyState & 0x4020) != 0) {
			beginAttack();
			return;
		}
		boolean hit = isJumpKeyHeld(GameEngine.keyState, flags);
		if (hit) {
			startJump();
			stopRiding();
			return;
		}
		if ((GameEngine.keyState & 0x900) != 0) {
			if (canStand()) {
				return;
			}
			flags |= 0x20000;
			state = 1;
			resetGroundState();
		}
		if (action != 90) {
			setAction(6);
		}
		if (!isForwardPressed()) {
			setAction(90);
		}
		if (action == 90) {
			if (isAtLastFrame()) {
				resetGroundState();
				state = 1;
			}
		}
		if (isInsideRange(this, child)) {
			return;
		}
		alignToLane();
		stopRiding();
		updateGround(isAtLastFrame());
	}

	private void alignToLane() {
		// A child whose vars[0..1] or vars[2..3] pairs are equal gives no direction, so no nudge
		// is made.
		if (child.vars[3] == child.vars[2] || child.vars[1] == child.vars[0]) {
			return;
		}
		int i = flags & 1;
		int i2 = child.vars[2] < child.vars[3] ? 0 : 1;
		if (vars[22] != 0) {
			// A non-zero vars[22] reverses the direction taken from the child.
			i2 = i2 == 0 ? 1 : 0;
		}
		if (i2 != i) {
			return;
		}
		// 3328 is 13/16 of a tile, pushed in the facing direction.
		posX += i == 0 ? 3328 : -3328;
	}

	private void updateWalkStart() {
		if (delay != 0) {
			delay = 0;
		}
		setAction(vars[11]);
		// checkWallAhead runs only while action is 4, because the left test short-circuits.
		if (action != 4 || checkWallAhead() == 0) {
			boolean pressed = false;
			if ((GameEngine.keyState & 0x900) != 0) {
				if (canStand()) {
					return;
				}
				flags |= 0x20000;
				state = 1;
				resetGroundState();
			}
			pressed = isDownForwardHeld(GameEngine.keyState, flags);
			if (pressed) {
				flags |= 0x20000;
				// Only the first of vars[26], vars[31] and vars[32] that equals 1 is checked, and
				// each of them ends the tick.
				if (vars[26] == 1) {
					if (isKickTargetClear()) {
						state = 8;
					}
					return;
				} else {
					if (vars[31] == 1) {
						if (isClearFor(GameEngine.swingObjects[vars[66]])) {
							state = 8;
						}
						return;
					} else {
						if (vars[32] == 1) {
							if (isClearFor(GameEngine.activeObjects[vars[73]])) {
								state = 8;
							}
							return;
						} else {
							if (tryBlockBumpAhead()) {
								return;
							}
							if (updateGround(isAtLastFrame())) {
								return;
							}
							if (((vars[32] != 0) || (vars[31] != 0)) || (vars[26] != 0)) {
								pressed = false;
							} else {
								pressed = isPathFreeOfBlocks();
							}
							if (pressed) {
								state = 8;
								return;
							}
						}
					}
				}
			}
			pressed = isJumpKeyHeld(GameEngine.keyState, flags);
			if (pressed) {
				startJump();
			} else {
				if (updateGround(isAtLastFrame())) {
					return;
				}
				if ((GameEngine.keyState & 0x4020) != 0) {
					beginAttack();
				} else {
					if ((action != 211) && isForwardPressed()) {
						state = 6;
						subState = 0;
					} else {
						if (isAtLastFrame()) {
							state = 1;
							resetGroundState();
						}
					}
				}
			}
		}
	}

	/**
	 * Acts on the static player, never on this actor. Bit 0x20000 of the flags picks between
	 * action 0 and the actions set from 1 onwards.
	 */
	public static void resetGroundState() {
		if ((player.flags & 131072) == 0) {
			player.setAction(0);
		} else {
			if ((player.action == 1) || (player.action == 2) || (player.action == 235) || (player.action == 237) || (player.action == 57) || (player.action == 236) || (player.action == 238)) {
				// Actions already in this set are replaced only once their animation finishes, so
				// they are never cut short.
				if (player.isAtLastFrame()) {
					if (((player.action == 57) || (player.action == 235)) && player.isCompanion) {
						player.setAction(235);
					} else {
						if (((player.action == 236) || (player.action == 237)) && player.isCompanion) {
							player.setAction(237);
						} else {
							player.setAction(2);
						}
					}
				}
			} else {
				player.setAction(1);
			}
		}
	}

	private void updateWalking() {
		if (delay != 0) {
			delay = 0;
		}
		boolean hit = isJumpKeyHeld(GameEngine.keyState, flags);
		if (hit) {
			startJump();
		} else {
			if ((GameEngine.keyState & 0x900) != 0) {
				if (canStand()) {
					return;
				}
				flags |= 0x20000;
				state = 1;
				resetGroundState();
			}
			boolean hit2 = isDownForwardHeld(GameEngine.keyState, flags);
			if (hit2) {
				flags |= 0x20000;
				if (vars[26] == 1) {
					if (isKickTargetClear()) {
						state = 8;
					}
					return;
				} else {
					if (vars[31] == 1) {
						if (isClearFor(GameEngine.swingObjects[vars[66]])) {
							state = 8;
						}
						return;
					} else {
						if (vars[32] == 1) {
							if (isClearFor(GameEngine.activeObjects[vars[73]])) {
								state = 8;
							}
							return;
						} else {
							if (tryBlockBumpAhead()) {
								return;
							}
							if (updateGround(isAtLastFrame())) {
								return;
							}
							if (((vars[32] != 0) || (vars[31] != 0)) || (vars[26] != 0)) {
								hit2 = false;
							} else {
								hit2 = isPathFreeOfBlocks();
							}
							if (hit2) {
								state = 8;
								return;
							}
						}
					}
				}
			}
			if (action != 90) {
				setAction(6);
			}
			if (checkWallAhead() != 0) {
			} else {
				if (updateGround(true)) {
					return;
				}
				if ((GameEngine.keyState & 0x4020) != 0) {
					beginAttack();
				} else {
					if (!isForwardPressed()) {
						setAction(90);
					}
					if (action == 90 && isAtLastFrame()) {
						resetGroundState();
						state = 1;
					}
				}
			}
		}
	}

	private boolean tryBlockBumpAhead() {
		int footCol = posX + 2048 >> 12;
		int footRow = posY >> 12;
		int probeCol = (flags & 1) == 0 ? footCol + 1 : footCol - 2;
		if (isBlockingTile(getTile(probeCol, footRow))) {
			if (!isBlockingTile(getTile(footCol, footRow))) {
				posX = footCol << 12;
			}
			enterState(2, 1);
			return true;
		}
		return false;
	}

	private void updatePursuit() {
		setAction(22);
		if (tryBlockBumpAhead()) {
			return;
		}
		if (updateGround(isAtLastFrame())) {
		} else {
			if (((vars[32] != 0) || (vars[31] != 0)) || (vars[26] != 0)) {
				if (vars[26] == 1) {
					// Every matching pool entry overwrites state, so the last one checked decides
					// the result.
					for (int i = 0; i < GameEngine.kickCount; i++) {
						Actor actor = GameEngine.kickObjects[i];
						if (actor != null && actor.hasViewFlag(1)) {
							if (isClear(actor)) {
								state = 8;
							} else {
								state = 1;
								resetGroundState();
							}
						}
					}
				} else {
					if (isPathFreeOfBlocks()) {
						state = 8;
					} else {
						state = 1;
						resetGroundState();
					}
				}
			} else {
				state = 8;
			}
		}
	}

	private static boolean isPathFreeOfBlocks() {
		for (int i = 0; i < GameEngine.blockCount; i++) {
			Actor actor = GameEngine.blockObjects[i];
			if (actor != null && actor.hasViewFlag(4)) {
				int[] playerBox = player.getBounds();
				int[] blockBox = actor.getBounds();
				if (intersects(playerBox, blockBox) && actor.state == 0) {
					// Returns false only for an overlapping state-0 actor that the player is
					// facing: ahead on the right when bit 0 is clear, on the left when it is set.
					if (player.posX <= actor.posX && (player.flags & 1) == 0) {
						return false;
					}
					if (player.posX >= actor.posX && (player.flags & 1) == 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private boolean isKickTargetClear() {
		// -1 means no index is stored. Out-of-range indices are also treated as not blocked.
		if (vars[59] == -1 || vars[59] >= GameEngine.kickObjects.length) {
			return false;
		}
		return isClear(GameEngine.kickObjects[vars[59]]);
	}

	private boolean isClear(Actor actor) {
		// Returns false when the actor is ahead, within 12800 vertically of a point one tile below
		// posY, and within 16384 (4 tiles) of posX by its position or its bounds[2].
		if (actor != null && isAhead(actor) && GameEngine.abs(actor.posY - (posY + 4096)) < 12800
				&& (GameEngine.abs(actor.posX - posX) <= 16384 || GameEngine.abs(actor.bounds[2] - posX) <= 16384)) {
			return false;
		}
		return true;
	}

	private boolean isClearFor(Actor actor) {
		if (actor != null && isAhead(actor) && GameEngine.abs(actor.posY - (posY + 4096)) < 12800
				&& (GameEngine.abs(actor.posX - posX) <= 16384 || GameEngine.abs(actor.bounds[2] - posX) <= 16384)) {
			return false;
		}
		return true;
	}

	private void updateSliding() {
		if (action == 53) {
			if (isAtLastFrame()) {
				state = 1;
				resetGroundState();
				updateIdle();
			}
		} else {
			if (checkWallAhead() != 0) {
				return;
			}
			setAction(46);
			if (tryBlockBumpAhead()) {
				return;
			}
			if (updateGround(true)) {
				return;
			}
			// getFrameCount >> 1 is the middle frame; a size of 8 gives frame 4.
			if (actionFrame == 0 || actionFrame == (animation.getFrameCount(action) >> 1)) {
				if ((!overlapsArm()) && isPathFreeOfBlocks() && actionFrame == 0) {
					GameEngine.playSoundAsync(27);
				}
			}
			if (isAtLastFrame()) {
				state = 1;
				if (player.canStand()) {
					player.flags &= -131073;
				}
				resetGroundState();
			}
		}
	}

	private void updateRidingSlide() {
		flags |= 0x2000000;
		if (action == 53) {
			if (isAtLastFrame()) {
				state = 1;
				resetGroundState();
				updateIdle();
			}
		} else {
			setAction(46);
			if (checkWallAhead() != 0) {
				return;
			}
			if (!isInsideRange(this, child)) {
				// Without an overlap the player goes back to prevX and is pushed 3328 away from
				// the facing direction.
				player.posX = player.prevX;
				player.posX += (player.flags & 1) == 0 ? -3328 : 3328;
				player.flags &= -131073;
				resetGroundState();
				player.state = 1;
				return;
			}
			if (actionFrame == 0 || actionFrame == (animation.getFrameCount(action) >> 1)) {
				if ((!overlapsArm()) && isPathFreeOfBlocks()) {
					GameEngine.playSoundAsync(27);
				}
			}
			if (isAtLastFrame()) {
				state = 1;
				if (player.canStand()) {
					player.flags &= -131073;
				}
				resetGroundState();
			}
		}
	}

	private void updateFalling() {
		flags &= 0xdfffffff;

		if (action != 51 && action != 152) {
			player.setAction(39);
		}
		// vars[4] is the fall speed. Each tick adds the old speed plus 1024 to posY, and the speed
		// is capped at 3072. Starting from 0 the steps are 1024, 2048, 3072 and then 4096, so the
		// actor falls at most one tile per tick.
		int i = vars[4];
		int y = posY;
		posY += i + 1024;
		i += 1024;
		if (i > 3072) {
			i = 3072;
		}
		vars[4] = i;
		int i2 = posX >> 12;
		i = posY >> 12;
		// Falling three or more rows past the map height kills the actor.
		if ((i - 3) >= GameEngine.mapHeight) {
			hitPoints = 0;
			setAction(51);
			state = 2;
			return;
		}
		if (findPlatformAt(i2, i + 1)) {
			// Lands 3840 units into row i, which is 256 short of the next row, so posY >> 12 stays
			// i.
			posY = (i << 12) + 3840;
			state = 1;
			return;
		}
		boolean isTypeGroupA = isFloorTile(getTile(i2 - 1, i));
		boolean isTypeGroupA2 = isFloorTile(getTile(i2, i));
		if (isTypeGroupA && isTypeGroupA2) {
			posY = (i << 12) - 256;
			if (!GameEngine.ridingLevel) {
				stopMoving();
			}
			handleLanding();
			return;
		}

		if (GameEngine.climbUpBlocked == 0 && GameEngine.ladderBlocked == 0 && GameEngine.ladderLocked == 0) {
			// Entering state 11 needs group C tiles in the same column at the feet or one row up,
			// and also two and three rows up.
			if (isLadderTile(getTile(i2, i)) || isLadderTile(getTile(i2, i - 1))) {
				if (isLadderTile(getTile(i2, i - 2)) && isLadderTile(getTile(i2, i - 3))) {
					// Centres on column i2 (+2048), or on column i2-1 in the next block (-2048).
					posX = i2 << 12;
					posX += 2048;
					setAction(20);
					state = 11;
					flags |= 0x20000000;
					return;
				}
			}
			if (isLadderTile(getTile(i2 - 1, i)) || isLadderTile(getTile(i2 - 1, i - 1))) {
				if (isLadderTile(getTile(i2 - 1, i - 2)) && isLadderTile(getTile(i2 - 1, i - 3))) {
					posX = i2 << 12;
					posX -= 2048;
					setAction(20);
					state = 11;
					flags |= 0x20000000;
					return;
				}
			}
		}

		if (!(hitPoints <= 0 && (isTypeGroupA || isTypeGroupA2))) {
			boolean isTypeGroupB = isBlockingTile(getTile(i2 - 1, i));
			boolean isTypeGroupB2 = isBlockingTile(getTile(i2, i));

			if (isTypeGroupB) {
				i2++;
				posX = i2 << 12;
			}
			if (isTypeGroupB2) {
				i2--;
				posX = i2 << 12;
			}

			// A fall of more than 40960 (10 tiles) below vars[3] ends the tick here.
			if (posY - vars[3] > 40960) {
				return;
			}
			int i3 = y >> 12;
			for (i = i3; i <= ((posY >> 12)); i++) {
				if (isBlockedAtRow(i2, i)) {
					return;
				}
			}
			return;
		}
		state = 2;
	}

	private boolean isBlockedAtRow(int x, int y) {
		if (delay != 0) {
			delay = 0;
		}
		return false;
	}

	private void updateTurning() {
		stopMoving();
		int i = posX + 2048 >> 12;
		int i2 = posY >> 12;
		if ((flags & 1) == 0 && isSolidOrGateTile(getTile(i - 2, i2 - 1))) {
			posX = i + 1 << 12;
		}
		if ((flags & 1) != 0 && isSolidOrGateTile(getTile(i + 2, i2 - 1))) {
			posX = i - 1 << 12;
		}
		if (action != 55) {
			stopMoving();
			setAction(55);
		}
		if (action == 55) {
			if (isAtLastFrame()) {
				state = 1;
				resetGroundState();
				if (vars[40] == 1 && !isInsideRange(this, child)) {
					stopRiding();
				}
			}
		}
	}

	private void moveWalking() {
		// Sets bits 30 and 15 and clears bit 29 of flags before moving.
		flags |= 1073741824;
		flags |= 32768;
		flags &= 0xdfffffff;
		moveSafely(action);
		int i2 = posX + 2048 >> 12;
		int i3 = posY >> 12;
		if (vars[9] == 0 && action != 67 && action != 150) {
			// Gravity applies when either tile under the feet, in column i2 or i2-1, is in neither
			// group B nor group C.
			if ((!isBlockingTile(getTile(i2, i3 + 1)) && !isLadderTile(getTile(i2, i3 + 1))) || ((!isBlockingTile(getTile(i2 - 1, i3 + 1)) && !isLadderTile(getTile(i2 - 1, i3 + 1))))) {
				int i = vars[4];
				// Here the speed grows by 512 per tick but the step adds only 256, so with the
				// 3072 cap the largest step is 3328.
				posY += i + 256;
				i += 512;
				if (i > 3072) {
					i = 3072;
				}
				vars[4] = i;
				i3 = posY >> 12;
				if ((i3 - 3) >= GameEngine.mapHeight) {
					hitPoints = 0;
					GameEngine.statusRedrawFlags |= 0xFFFF0000;
					setAction(51);
					state = 2;
					return;
				}
				boolean isTypeGroupA = isFloorTile(getTile(i2 - 1, i3));
				boolean isTypeGroupA2 = isFloorTile(getTile(i2, i3));
				if (isTypeGroupA && isTypeGroupA2) {
					stopMoving();
					if ((i3 - 3) >= GameEngine.mapHeight) {
						hitPoints = 0;
						GameEngine.statusRedrawFlags |= 0xFFFF0000;
						setAction(51);
						state = 2;
						return;
					}
					state = subState;
					return;
				}
				if (!(hitPoints <= 0 && (isTypeGroupA || isTypeGroupA2))) {
					if (isTypeGroupA) {
						i2++;
						posX = i2 << 12;
					}
					if (isTypeGroupA2) {
						i2--;
						posX = i2 << 12;
					}
					// A drop of more than 24576 (6 tiles) below vars[3] switches to state 4.
					if (posY - vars[3] > 24576) {
						state = 4;
						return;
					}
				} else {
					state = 2;
					return;
				}
			} else {
				stopMoving();
			}
		} else {
			if ((action == 67 || action == 150) && (subState != 2 && !isBlockingTile(getTile(i2, i3 + 1)) && !isLadderTile(getTile(i2, i3 + 1)) || (!isBlockingTile(getTile(i2 - 1, i3 + 1)) && !isLadderTile(getTile(i2 - 1, i3 + 1))))) {
				state = 4;
				vars[4] = 512;
				return;
			}
			if ((action == 67 || action == 150) && (subState != 11 && (isLadderTile(getTile(i2, i3 + 1)) || isLadderTile(getTile(i2 - 1, i3 + 1))))) {
				return;
			}
		}
		if (action == 92 && isAtLastFrame()) {
			state = subState;
		}
		if (isAtLastFrame()) {
			if (vars[9] == 0 && vars[17] == 0 && action != 67 && action != 150) {
				if ((!isBlockingTile(getTile(i2, i3 + 1)) && !isLadderTile(getTile(i2, i3 + 1))) || ((!isBlockingTile(getTile(i2 - 1, i3 + 1)) && !isLadderTile(getTile(i2 - 1, i3 + 1))))) {
					state = 4;
					return;
				}
			}
			state = subState;
		}
	}

	public static void clearPendingReset() {
		if (paused) {
			if (!GameEngine.menuOpen) {
				GameEngine.chainCount = 3;
			}
			GameEngine.gridPhase = -4;
			paused = false;
		}
	}

	private void startJump() {
		int i = 0;
		if (delay != 0) {
			delay = 0;
		}
		if (vars[21] != 0) {
			vars[21] = 0;
		}
		// Applies only when vars[7] is 1, chainCount is 0 and neither key bit 2 nor key bit 8 is
		// held. The first pool entry in group vars[46] with a non-zero vars[0] takes the player to
		// its position.
		if (vars[7] == 1 && GameEngine.chainCount == 0 && (GameEngine.keyState & 8) == 0 && (GameEngine.keyState & 2) == 0) {
			for (int i2 = 0; i2 < GameEngine.warpCount; i2++) {
				Actor actor = GameEngine.warps[i2];
				if (actor.groupId == vars[46] && actor.vars[0] != 0) {
					GameEngine.playSoundAsync(33);
					actor.state = 1;
					player.posX = actor.posX;
					player.posY = actor.posY;
					player.flags |= 1;
					player.setAction(102);
					player.state = 34;
					GameEngine.playSoundAsync(26);
					return;
				}
			}
		}
		int i3 = posX + 2048 >> 12;
		int i4 = posY >> 12;
		int i5 = (flags & 1) == 0 ? i3 + 1 : i3 - 2;
		if (isSolidOrOffMapTile(getTile(i3, i4 - 1))) {
			i = 1;
		}
		if (i == 0) {
			vars[22] = 0;
			if (GameEngine.climbUpBlocked == 0 && GameEngine.ladderBlocked == 0 && GameEngine.ladderLocked == 0) {
				if (isLadderTile(getTile(i3, i4)) || isLadderTile(getTile(i3, i4 - 1))) {
					posX = i3 << 12;
					posX += 2048;
				}
				if (isLadderTile(getTile(i3 - 1, i4)) || isLadderTile(getTile(i3 - 1, i4 - 1))) {
					posX = i3 << 12;
					posX -= 2048;
				}
				if (isLadderTile(getTile(i5, i4)) || isLadderTile(getTile(i5, i4 - 1))) {
					posX = i3 << 12;
					posX -= 2048;
				}
				state = 9;
				subState = 1;
				boolean noKey = false;
				boolean key2 = (GameEngine.keyPressedEdge & 2) != 0;
				boolean noKey2 = false;
				boolean key8 = (GameEngine.keyPressedEdge & 8) != 0;
				boolean key404 = (GameEngine.keyPressedEdge & 1028) != 0;
				boolean noKey3 = false;
				// Key bits 0x404 take priority over bit 2, and bit 2 over bit 8. With none of them
				// pressed, jumpIndex keeps its value.
				if (key404) {
					jumpIndex = 0;
				} else {
					if (key2) {
						jumpIndex = 1;
					} else {
						if (key8) {
							jumpIndex = 2;
						}
					}
				}
				cannotJump = false;

				updateJump();
				return;
			}
			// i10 is the actor's own column and i6 the column behind, both picked by facing.
			int i10 = i3 + ((flags & 1) == 0 ? 0 : -1);
			int i6 = i3 + ((flags & 1) == 0 ? -1 : 0);
			int i11 = 0;
			int i7 = 0;
			int i8 = 0;
			// bit n of each mask is set when the tile n rows up is in group B
			for (int i9 = 0; i9 < 7; i9++) {
				if (isBlockingTile(getTile(i5, i4 - i9))) {
					i11 |= 1 << i9;
				}
				if (isBlockingTile(getTile(i10, i4 - i9))) {
					i7 |= 1 << i9;
				}
				if (isBlockingTile(getTile(i6, i4 - i9))) {
					i8 |= 1 << i9;
				}
			}
			int i9;
			// Each test looks for a ledge of height n: the tile n rows up ahead is group B, the
			// rows above it are free, and the own column is free at those rows. Example: (i11 &
			// 224) == 32 means row 5 is set and row 6 is clear. Negative values mean the ledge is
			// in the own column with the column behind free.
			if ((i11 & 224) == 32 && (i7 & 224) == 0) {
				i9 = 6;
			} else {
				if ((i11 & 112) == 16 && (i7 & 112) == 0) {
					i9 = 5;
				} else {
					if ((i7 & 112) == 16 && (i8 & 112) == 0) {
						i9 = -5;
					} else {
						if ((i11 & 56) == 8 && (i7 & 56) == 0) {
							i9 = 4;
						} else {
							if ((i7 & 56) == 8 && (i8 & 56) == 0) {
								i9 = -4;
							} else {
								if ((i11 & 28) == 4 && (i7 & 28) == 0) {
									i9 = 3;
								} else {
									if ((i11 & 14) == 2 && (i7 & 14) == 0) {
										i9 = 2;
									} else {
										if ((i11 & 7) != 1 || (i7 & 7) != 0) {
											// With nothing in the lowest three rows of either
											// column the actor only snaps to the ground. Any other
											// unmatched pattern enters state 90.
											if ((i11 & 7) == 0 && (i7 & 7) == 0) {
												if (i == 0) {
													snapToGround(i3, i4);
												}
												return;
											}
											enterState(90, 1);
											return;
										}
										i9 = 1;
									}
								}
							}
						}
					}
				}
			}
			if (i9 < 0) {
				// A negative height steps the column back by one against the facing direction
				// before the height is made positive.
				if ((flags & 1) == 0) {
					i3--;
				} else {
					i3++;
				}
				i9 = -i9;
			}
			if (isSpikeAhead(i9)) {
				snapToGround(posX >> 12, i4);
				return;
			}
			posX = i3 << 12;
			if (vars[40] == 1) {
				// Puts posY on the last unit of row i4, so posY >> 12 is still i4.
				posY = ((i4 + 1) << 12) - 1;
			}
			// startLedgeClimb is called only for heights 1 to 3.
			if (i9 < 4) {
				startLedgeClimb(i9);
			}
		}
	}

	private boolean isSpikeAhead(int ledgeHeight) {
		if (ledgeHeight != 5) {
			return false;
		}
		// Only a height of 5 is tested. It checks for value 8 in the tile four rows above the
		// actor's own row.
		if (getTile(posX >> 12, (posY >> 12) - ledgeHeight + 1) == 8) {
			return true;
		}
		return false;
	}

	private void snapToGround(int x, int y) {
		if (!(vars[40] == 1 || state == 11)) {
			if ((flags & 1) == 0) {
				if (!isFloorTile(getTile(x, y + 1))) {
					// Moves 1.5 tiles back from the left edge of column x; x = 10 gives 40960 -
					// 6144 = 34816.
					posX = (x << 12) - 6144;
				} else {
					if (!(isFloorTile(getTile(x + 1, y + 1)) || isBlockingTile(getTile(x - 1, y)))) {
						posX = (x << 12) - 2048;
					}
				}
			} else {
				if (!isFloorTile(getTile(x - 1, y + 1))) {
					posX = (x << 12) + 6144;
				} else {
					if (!(isFloorTile(getTile(x - 2, y + 1)) || isBlockingTile(getTile(x + 1, y)))) {
						posX = (x << 12) + 2048;
					}
				}
			}
		}
		state = 9;
		subState = 1;
		updateJump();
	}
    public int verticalSpeed;

    /**
     * State update function for tile grabs and state transitions.
     */
    private void stepPhysics(int jumpAction) {

        if (delay != 0) {
            delay = 0;
        }
        setAction(jumpAction);
        // Positions hold 4096 units per tile, and the added half tile rounds to the nearest
        // column. For example, posX 10240 (2.5 tiles) gives column 3.
        int nextX = (posX + 2048) >> 12;
        int nextY = posY >> 12;
        if (GameEngine.climbLock == 0 && GameEngine.climbDelay == 0 && GameEngine.climbBlock == 0) {
            if (tryGrabLadder(nextX, nextY)) return;
        }
        if (jumpAction == 215 || jumpAction == 129) {

            // When vars[78] is 1, the first frame snaps posX onto column vars[79].
            if (vars[78] == 1 && actionFrame == 0) {
                posX = vars[79] << 12;
            }
            if (actionFrame >= 2) {
                if (GameEngine.keyPressedEdge != 0 || GameEngine.keyState != 0) {
                    if (((GameEngine.keyPressedEdge & 0x2040) != 0 && (flags & 1) == 0) || ((GameEngine.keyPressedEdge & 0x1010) != 0 && (flags & 1) != 0)) {
                        state = 6;
                        subState = 0;
                        updateWalking();
                    }
                    else {
                        resetGroundState();
                        state = 1;
                        updateIdle();
                    }
                    vars[22] = 0;
                }
            }
            if (isAtLastFrame()) {
                state = 1;
                vars[22] = 0;
            }
        }
        else if (jumpAction == 39) {
            if (actionFrame == 1) {
                // The probe column is 1.25 tiles right when bit 0 is clear and a quarter tile left
                // when it is set.
                int tx2 = (flags & 1) == 0 ? (posX + 5120) >> 12 : (posX - 1024) >> 12;
                int ty2 = posY >> 12;
                boolean solid1 = isLadderTile(getTile(tx2, ty2));
                boolean solid2 = isLadderTile(getTile(tx2 - 1, ty2));
                if (!solid1 && !solid2) {
                    vars[4] = 0;
                    state = 4;
                    // Clears bits 17 and 25 (0x0002_0000 and 0x0200_0000) together.
                    flags &= 0xfdfd_ffff;
                    vars[22] = 0;
                    return;
                }
            }
            if (isAtLastFrame()) {
                vars[4] = 0;
                state = 4;
                flags &= 0xfdfd_ffff;
                vars[22] = 0;
            }
        }
        else if (jumpAction == 213 && isAtLastFrame()) {
            preJumpFrameSkip = 1;
            jumpHoldCount = 0;
            subState = 2;
        }
    }

    // Snaps onto a matching tile column nearby and switches to state 11.
    private boolean tryGrabLadder(int tx, int ty) {
        // Grabbing is allowed only when vars[22] is 0, when subState is 777 or 3, or when subState is
        // 2 and the jump is past its sixth frame.
        if (vars[22] != 0 && subState != 777 && (subState != 2 || preJumpFrameSkip <= 6) && subState != 3) {
            return false;
        }
        // The four tests run in order and the first match wins. Column tx is tried before tx-1,
        // and the current row before the row below. The lower variants also move posY down one
        // row, and posX lands half a tile inside the chosen column.
        if ((isLadderTile(getTile(tx, ty)) || isLadderTile(getTile(tx, ty - 1))) && isLadderTile(getTile(tx, ty - 3))) {
            posX = (tx << 12) + 2048;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        if ((isLadderTile(getTile(tx - 1, ty)) || isLadderTile(getTile(tx - 1, ty - 1))) && isLadderTile(getTile(tx - 1, ty - 3))) {
            posX = (tx << 12) - 2048;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        if ((isLadderTile(getTile(tx, ty + 1)) || isLadderTile(getTile(tx, ty))) && isLadderTile(getTile(tx, ty - 2))) {
            posX = (tx << 12) + 2048;
            posY = (ty + 1) << 12;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        if ((isLadderTile(getTile(tx - 1, ty + 1)) || isLadderTile(getTile(tx - 1, ty))) && isLadderTile(getTile(tx - 1, ty - 2))) {
            posX = (tx << 12) - 2048;
            posY = (ty + 1) << 12;
            setAction(20);
            state = 11;
            flags |= 0x2000_0000;
            return true;
        }
        return false;
    }

    private static boolean isJumpKeyHeld(int keyBits, int facingBits) {
        // Mask 0x404 (key 2 or up) counts for either facing, 8 (key 3) only when facing right, and 2
        // (key 1) only when facing left.
        return (keyBits & 0x404) != 0 || ((keyBits & 8) != 0 && (facingBits & 1) == 0) || ((keyBits & 2) != 0 && (facingBits & 1) != 0);
    }

    private static boolean isDownForwardHeld(int keyBits, int facingBits) {
        // 0x200 (key 9) counts when facing right and 0x80 (key 7) when facing left.
        return ((keyBits & 0x200) != 0 && (facingBits & 1) == 0) || ((keyBits & 0x80) != 0 && (facingBits & 1) != 0);
    }

    private void clampToGround() {
        int cx = (posX + 2048) >> 12;
        int cy = posY >> 12;
        if ((isBlockingTile(getTile(cx, cy - 2)) && !isBlockingTile(getTile(cx, cy - 1)))
            || (isBlockingTile(getTile(cx - 1, cy - 2)) && !isBlockingTile(getTile(cx - 1, cy - 1)))) {
            // Puts the feet 256 units above the boundary of row cy + 1.
            posY = ((cy + 1) << 12) - 256;
        }
    }

    private void adjustHorizontal() {
        int cx = posX >> 12;
        int cy = posY >> 12;
        int topL = getTile(cx - 1, cy - 1);
        int top = getTile(cx, cy - 1);
        int topR = getTile(cx + 1, cy - 1);
        int midL = getTile(cx - 1, cy);
        int mid = getTile(cx, cy);
        int midR = getTile(cx + 1, cy);
        int botL = getTile(cx - 1, cy + 1);
        int bot = getTile(cx, cy + 1);
        int botR = getTile(cx + 1, cy + 1);

        boolean typeGATop = isWallTile(topL);
        boolean typeBCTop = isWallTile(top);
        boolean typeGATopR = isWallTile(topR);
        boolean typeGALft = isWallTile(midL);
        boolean typeGALvl = isWallTile(mid);
        boolean typeGARgt = isWallTile(midR);
        boolean typeGABtm = isWallTile(botL);
        boolean typeGABot = isWallTile(bot);
        boolean typeGABotR = isWallTile(botR);
        if (isOffMapTile(top) || cy >= GameEngine.mapHeight)
            return;
        // With bit 0 set, the actor is pushed toward higher columns (cx + 1 or cx + 2). Otherwise
        // it is pushed to cx or cx - 1.
        if ((flags & 1) != 0) {
            if (typeBCTop && typeGABot) {
                posX = (cx + 2) << 12;
            } else if ((typeGABot || typeGABtm) && (typeGATop || typeGALft)) {
                posX = (cx + 1) << 12;
            } else if (typeBCTop && typeGALvl && (isWallTile(getTile(cx, cy + 2)) || isGateTile(mid))) {
                posX = (cx + 2) << 12;
            } else if (typeGATop && typeGALft && (isWallTile(getTile(cx - 1, cy + 2)) || isGateTile(midL))) {
                posX = (cx + 1) << 12;
            }
            if (typeBCTop && typeGALvl) {
                skipToJumpApex();
            }
        }
        else {
            if (typeBCTop && typeGABot) {
                posX = (cx - 1) << 12;
            } else if (typeGALvl && typeGABot && ascending) {
                posY = (cy - 1) << 12;
            } else if ((typeGABot || typeGABotR) && (typeGARgt || typeGATopR)) {
                posX = cx << 12;
            } else if (typeGATopR && typeGARgt && (isWallTile(getTile(cx + 1, cy + 2)) || isGateTile(midR))) {
                posX = cx << 12;
            }
            if (typeBCTop && typeGALvl) {
                skipToJumpApex();
            }
        }
    }

    /**
     * Handle actor state transitions and tile interactions.
     */
    private void updateJump() {
        if (vars[40] == 1)
            stopRiding();
        resetJumpHold();
        // vars[3] records posY before any branch moves it.
        vars[3] = posY;
        switch (subState) {
            case 1: {
                clampToGround();
                if (action != 213 && vars[74] == 0) {
                    int[] args = {65, 0, 1};
                    // posX >> 8 passes the position at 16 units per tile.
                    Actor spawned = new Actor(8, 1, posX >> 8, posY >> 8, args);
                    spawned.flags = flags;
                }
                stepPhysics(213);
                return;
            }
            case 2: {
                updateJumpFlight();
                return;
            }
            case 3: {
                adjustHorizontal();
                stepPhysics(215);
                return;
            }
            case 777: {
                stepPhysics(39);
                break;
            }
            case 888: {
                clampToGround();
                stepPhysics(65);
                return;
            }
        }
    }


    private static void skipToJumpApex() {
        do {
            // Each pass adds one frame to preJumpFrameSkip and recomputes the same curve as
            // updateJumpFlight, so the loop always runs at least once and stops at the first frame where
            // the velocity is no longer positive. One frame is worth 250 * 64 * 256 = 4,096,000,
            // so a jumpPeak of 10,000,000 stops at preJumpFrameSkip 3.
            jumpVelocity = jumpPeak - (250 * (++preJumpFrameSkip << 6) << 8);
        } while (jumpVelocity > 0);
    }

    private void updateJumpFlight() {
        speed = 0;
        verticalSpeed = 0;
        setAction(214);
        boolean leftKeyHeld = (GameEngine.keyState & 0x1010) != 0;
        boolean upLeftKeyHeld = (GameEngine.keyState & 2) != 0;
        boolean rightKeyHeld = (GameEngine.keyState & 0x2040) != 0;
        boolean upRightKeyHeld = (GameEngine.keyState & 8) != 0;
        boolean upKeyHeld = (GameEngine.keyState & 0x404) != 0;
        if (GameEngine.keyState != 0) {
            // Once the count drops to -1, this check keeps it from counting up again here.
            if ((GameEngine.keyState & dirMasks[jumpIndex]) != 0 && jumpHoldCount != -1)
                jumpHoldCount++;
            else
                jumpHoldCount = -1;
        } else {
            jumpHoldCount = -1;
        }
        // Right or up-right takes priority over left or up-left when setting bit 0.
        if (rightKeyHeld || upRightKeyHeld)
            flags &= ~1; // Clear jump direction bit
        else if (leftKeyHeld || upLeftKeyHeld)
            flags |= 1; // Set jump direction bit

        boolean facingRight = (flags & 1) == 0;
        if (preJumpFrameSkip == 1) {
            ascending = false;
            cannotJump = upRightKeyHeld || upLeftKeyHeld || upKeyHeld;
            // jumpSpeeds is read as pairs of ground speed and peak. jumpStart is 0 or 2, plus 4
            // when jumpIndex is nonzero, so up to eight entries are read.
            jumpStart = (cannotJump ? 2 : 0) + (jumpIndex == 0 ? 0 : 4);
            jumpGroundSpeed = (jumpSpeeds[jumpStart] << 8) * GameEngine.cosine(jumpAngles[jumpIndex]);
            jumpPeak = (jumpSpeeds[jumpStart + 1] << 8) * GameEngine.sine(jumpAngles[jumpIndex]);
            verticalSpeed = -jumpPeak;
        } else {
            prevJumpVelocity = jumpVelocity;
            jumpVelocity = jumpPeak - (250 * (preJumpFrameSkip << 6) << 8);
            ascending = jumpVelocity < 0;
            if (ascending)
                jumpVelocity = prevJumpVelocity + ((jumpVelocity - prevJumpVelocity) >> 3);
            else if (jumpHoldCount > 0 && jumpVelocity > 0) {
                // The first held frame adds nothing because of the (jumpHoldCount - 1) factor.
                // Later frames add 10 and 15 per frame to the vertical and ground boosts before
                // scaling.
                jumpVelocity += ((jumpHoldCount - 1) * 10 << 8) * GameEngine.sine(jumpAngles[jumpIndex]);
                jumpPeak += jumpVelocity >> 6;
                jumpGroundSpeed += ((jumpHoldCount - 1) * 15 << 8) * GameEngine.cosine(jumpAngles[jumpIndex]);
            }

            verticalSpeed = -jumpVelocity;
            // With jumpIndex 0, a held direction replaces the ground speed: key 1 or key 3 uses 175
            // at angle 45, right or left uses 90 at angle 30.
            if (jumpIndex == 0 && (leftKeyHeld || rightKeyHeld || upLeftKeyHeld || upRightKeyHeld)) {
                int jumpAngle = -1;
                int jumpSpeed = -1;
                if (upLeftKeyHeld || upRightKeyHeld) {
                    jumpAngle = 45;
                    jumpSpeed = 175;
                }
                else if (rightKeyHeld || leftKeyHeld) {
                    jumpAngle = 30;
                    jumpSpeed = 90;
                }
                if (jumpAngle > 0) {
                    jumpGroundSpeed = (jumpSpeed << 8) * GameEngine.cosine(jumpAngle);
                }
            }
            else if (jumpHoldCount < 0) {
                if (ascending)
                    jumpGroundSpeed -= jumpGroundSpeed >> 3;
            }
        }
        speed = jumpGroundSpeed * (facingRight ? 1 : -1);
        preJumpFrameSkip++;
        // Speeds are computed at 4096 times position resolution, so shifting by 12 turns them into
        // position units per frame. The cap that follows limits only positive vertical steps, to
        // one tile (4096) per frame.
        verticalSpeed >>= 12;
        speed >>= 12;
        if(verticalSpeed > 4096)
            verticalSpeed = 4096;
        // Apply movement
        posX += speed;
        posY += verticalSpeed;
        int cx = posX >> 12;
        int cy = posY >> 12;
        if (tryGrabLadder(cx, cy))
            return;
        if (ascending) {
            vars[78] = 0;
            if (findPlatformAt(cx, cy + 1)) {
                // (cy << 12) + 3840 puts posY 256 units above the next row boundary, the same
                // place clampToGround uses.
                posY = (cy << 12) + 3840;
                subState = 3;
                return;
            }
        }
        adjustHorizontal();
        cx = posX >> 12;
        cy = posY >> 12;
        // The head sits 3840 units (15/16 of a tile) above posY.
        int headY = posY - 3840;
        int head = headY >> 12;
        if (!ascending && (isGateTile(getTile(cx, head - 1)) || (!facingRight && isGateTile(getTile(cx - 1, head - 1))))) {
            skipToJumpApex();
        }
        boolean wallL = isFloorOrOffMapTile(getTile(cx - 1, cy));
        boolean wallR = isFloorOrOffMapTile(getTile(cx + 1, cy));
        boolean gapATL = isGroundTile(getTile(cx - 1, cy + 1));
        boolean gapACL = isGroundTile(getTile(cx, cy + 1));
        boolean gapATR = isGroundTile(getTile(cx + 1, cy + 1));
        if (!isSolidTile(getTile(cx, cy))) {
            if ((facingRight && gapATL && gapACL && !wallL) || (!facingRight && gapATL && gapACL && !wallR)) {
                posY = (cy << 12) + 3840;
                if (!facingRight && !gapATR) {
                    posX = (cx << 12);
                }
                subState = 3;
                return;
            }
            if (ascending) {
                if (gapATL && gapACL && gapATR) {
                    posY = (cy << 12) + 3840;
                    subState = 3;
                    return;
                }
                if (gapACL) {
                    posY = (cy << 12) + 3840;
                    posX = (cx << 12) + 3840;
                    subState = 3;
                    return;
                }
                if (!facingRight && gapATL && !wallL) {
                    posY = (cy << 12) + 3840;
                    posX = (cx - 1) << 12;
                    subState = 3;
                }
            }
        }

    }

    private void enterLadder() {
        setAction(20);
        flags |= 0x2000_0000;
        state = 11;
    }

    private void updateOnLadder() {
        boolean climbUp = (GameEngine.keyState & 0x404) != 0;
        boolean climbDown = (GameEngine.keyState & 0x900) != 0;
        boolean stepLeft = (GameEngine.keyPressedEdge & 0x1012) != 0;
        boolean stepRight = (GameEngine.keyPressedEdge & 0x2048) != 0;
        boolean slash = (GameEngine.keyPressedEdge & 0x8000) != 0;
        if (!climbDown) {
            vars[21] = 0;
        } else {
            vars[21]++;
        }
        setAction(20);
        flags |= 0x2000_0000;
        if (climbUp) {
            int groundX = posX >> 12;
            int groundY = (posY >> 12) - 3;
            if (isLadderTile(getTile(groundX, groundY)) || isFloorTile(getTile(groundX, groundY))) {
                actionFrame++;
                // actionFrame wraps within animation.actions[action] in both directions.
                if (actionFrame >= animation.actions[action]) {
                    actionFrame = 0;
                }
                if (isLadderTile(getTile(posX >> 12, (posY >> 12) - 3))) {
                    posY -= 2048;
                }
            } else {
                vars[21] = 0;
                delay = 0;
                flags &= ~0x0002_0000;
                if (isFloorTile(getTile((posX >> 12) - 1, (posY >> 12) - 2))
                        || isFloorTile(getTile((posX >> 12) + 1, (posY >> 12) - 2))) {
                    enterState(25, 1);
                    flags &= ~0x2000_0000;
                }
            }
        } else if (climbDown) {
            int groundX = posX >> 12;
            int groundY = (posY >> 12) + 1;
            if (isLadderTile(getTile(groundX, groundY))) {
                stompNearbySprite(false);
                if (vars[21] >= 4) {
                    actionFrame = 0;
                    if (isLadderTile(getTile(posX >> 12, (posY >> 12) + 1))) {
                        posY += 0x1000;
                    }
                } else {
                    actionFrame--;
                    if (actionFrame < 0) {
                        actionFrame = animation.actions[action] - 1;
                    }

                    if (isLadderTile(getTile(posX >> 12, (posY >> 12) + 1))) {
                        posY += 2048;
                    }
                }
            } else {
                vars[21] = 0;
                if (isFloorTile(getTile(posX >> 12, (posY >> 12) + 1))) {
                    state = 1;
                    flags &= ~0x2000_0000;
                    flags &= ~0x0002_0000;
                    delay = 0;
                    resetGroundState();
                } else {
                    flags &= ~0x2000_0000;
                    state = 4;
                    flags &= 0xfdfd_ffff;
                    vars[4] = 0;
                    // Snaps to the start of the next row. For example, posY 9000 becomes 8192 +
                    // 4096 = 12288.
                    posY = (posY & 0xFFFF_F000) + 0x1000;
                }
            }
        } else if (stepLeft) {
            tryJumpOffLeft();
        } else if (stepRight) {
            tryJumpOffRight();
        } else if (slash) {
            if(selectNextWeapon()) return;
        }
    }

    private static int countFreeTiles(int x, int y, int dir) {
        int tx = x >> 12;
        int ty = y >> 12;
        int step = (dir == 0) ? 1 : -1;
        int dist = 0;
        int tx2 = tx + step;
        // dist counts the non-group-B tiles starting at the neighbour in that direction. A group-B
        // neighbour gives 0, so free > 1 needs at least two open columns. A dir of 0 scans right
        // and any other value scans left.
        while (!isBlockingTile(getTile(tx2, ty))) {
            tx2 += step;
            dist++;
        }
        return dist;
    }

    private void tryJumpOffLeft() {
        int cx = (posX + 2048) >> 12;
        int cy = posY >> 12;
        // Any group-F tile in the two columns to the left, over the four rows above the feet,
        // cancels the move.
        if (isSolidOrOffMapTile(getTile(cx - 3, cy - 4))
                || isSolidOrOffMapTile(getTile(cx - 2, cy - 4))
                || isSolidOrOffMapTile(getTile(cx - 3, cy - 3))
                || isSolidOrOffMapTile(getTile(cx - 2, cy - 3))
                || isSolidOrOffMapTile(getTile(cx - 3, cy - 2))
                || isSolidOrOffMapTile(getTile(cx - 2, cy - 2))
                || isSolidOrOffMapTile(getTile(cx - 3, cy - 1))
                || isSolidOrOffMapTile(getTile(cx - 2, cy - 1))) {
            return;
        }
        int free = countFreeTiles(posX, posY, 1);
        if (free > 1) {
            flags |= 1;
            state = 9;
            vars[22] = 1;
            subState = 1;
            flags &= ~0x2000_0000;
            vars[3] = posY;
            delay = 0;
        }
    }

    private void tryJumpOffRight() {
        int cx = (posX + 2048) >> 12;
        int cy = posY >> 12;
        // Mirrors tryJumpOffLeft, checking column cx and cx + 1 instead.
        if (isSolidOrOffMapTile(getTile(cx, cy - 4))
        || isSolidOrOffMapTile(getTile(cx + 1, cy - 4))
        || isSolidOrOffMapTile(getTile(cx, cy - 3))
        || isSolidOrOffMapTile(getTile(cx + 1, cy - 3))
        || isSolidOrOffMapTile(getTile(cx, cy - 2))
        || isSolidOrOffMapTile(getTile(cx + 1, cy - 2))
        || isSolidOrOffMapTile(getTile(cx, cy - 1))
        || isSolidOrOffMapTile(getTile(cx + 1, cy - 1))) {
            return;
        }
        int free = countFreeTiles(posX, posY, 0);
        if (free > 1) {
            flags &= ~1;
            state = 9;
            vars[22] = 1;
            subState = 1;
            flags &= ~0x2000_0000;
            vars[3] = posY;
            delay = 0;
        }
    }

    /**
     * Update state based on directional input and proximity tests.
     */
    private void handleDirectionalInput() {
        boolean moveLeft = (GameEngine.keyPressedEdge & 2) != 0;
        boolean moveRight = (GameEngine.keyPressedEdge & 8) != 0;
        boolean tapDown = (GameEngine.keyState & 0x404) != 0;
        boolean tapDownRight = (GameEngine.keyState & 0x900) != 0;

        if (moveLeft) {
            tryJumpOffLeft();
        } else if (moveRight) {
            tryJumpOffRight();
        } else if (tapDown) {
            // Only the timeout branch also sets bit 29.
            state = 11;
        } else if (tapDownRight) {
            state = 11;
        } else if (delay <= 0) {
            state = 11;
            flags |= 0x2000_0000;
        }
    }

    private void updateDeath() {
        if (updateGround(false)) return;
        if(action == 150) {
            int mx = (posX + 2048) >> 12;
            int my = posY >> 12;
            boolean cond1 = isFloorTile(getTile(mx, my + 1));
            boolean cond2 = isFloorTile(getTile(mx - 1, my + 1));
            // findFloor runs unless both tiles under the actor (mx and mx - 1) are group A.
            if (!cond1 || !cond2) {
                findFloor();
            }
        }
        // Clears bit 29 (0x2000_0000), the bit that enterLadder and tryGrabLadder set.
        flags &= 0xdfff_ffff;
        if (vars[64] == 1) {
            setAction(152);
            return;
        }
        if (vars[64] == 2) {
            setAction(248);
            return;
        }
        setAction(51);
    }

    private void enterWalkState() {
        enterState(30, 1);
    }

    /**
     * Ensure actor is aligned to tile grid then transition to walking.
     */
    private void alignToTile() {
        setAction(29);
        // Rounds posX to the nearest tile boundary. For example, 6000 becomes 4096 and 7000
        // becomes 8192.
        posX = (posX + 2048) & 0xFFFF_F000;
        enterWalkState();
    }

    public final void takeHitOnFoot(int amount, int hitSide, int hitCause) {
        // While bit 17 is set, hits only count up in vars[85] and leave hitPoints alone. The third
        // such call clears the bit (the XOR clears it because it is known to be set) and enters
        // state 238.
        if ((flags & 0x20000) != 0) {
            if (vars[85] >= 2) {
                flags ^= 0x20000;
                enterState(238, 1);
                return;
            }
            if(isCompanion && vars[85] == 1) setAction(236);
            else  setAction(57);
            vars[85]++;
            return;
        }
        if (vars[56] > 0) { return; }
        if (hitCause != 31)
            vars[56] = 12;
        if (isPlayerWarping()) {
            return;
        }
        flags &= 0xdfff_ffff;
        if (hitPoints <= 0) { return; }
        if (state == 2) { return; }
        if(action == 150) return;
        // A nonzero vars[25] ignores both immunity sources.
        if (vars[25] == 0 && (paused || (GameEngine.inMenu && !GameEngine.ended))) {
            return;
        }

        hitPoints -= amount;
        // Hit notification fires only for positive amounts. A zero or negative amount changes
        // hitPoints silently.
        if(amount > 0)
        {
            GameEngine.statusRedrawFlags |= 0xFFFF0000;
            GameEngine.notifyHit();
            GameEngine.hitTimer = 0;
        }
        if(vars[78] == 1)
        stopMoving();
        if (hitPoints <= 0) {
            vars[64] = 0;
            if (state != 3 && state != 4) {
                if (state == 11) {
                    flags |= 0x1_0000;
                    changeState(150, 2, true);
                } else if (hitSide != 0) {
                    // hitSide decides which facing maps to action 92 (vars[64] 0) and which to 248
                    // (vars[64] 2). updateDeath later reads vars[64] to pick 152, 248 or 51.
                    if ((flags & 1) == 0) {
                        changeState(92, 2, false);
                        vars[64] = 0;
                    } else {
                        changeState(248, 2, false);
                        vars[64] = 2;
                    }
                } else {
                    if ((flags & 1) != 0) {
                        changeState(92, 2, false);
                        vars[64] = 0;
                    } else {
                        changeState(248, 2, false);
                        vars[64] = 2;
                    }
                }
                vars[56] = 0;
                spawnAttack(1);
                return;
            }
        } else {
            spawnAttack(2);
            if (hitCause == 31)
                return;
            if (state == 11) {
                flags |= 0x1_0000;
                changeState(67, 11, true);
                return;
            }
            if (isInterruptible() || (hitCause == 25 && state != 9 && state != 6)) {
                flags |= 0x8000;
                if ((flags & 0x20000) == 0) {
                    if (((hitSide == 1) && (flags & 1) == 0) || ((hitSide == 0) && (flags & 1) == 1))
                        setAction(55);
                    else setAction(228);
                } else {
                    setAction(57);
                }
                state = 1;
            }
        }
    }

    /**
     * Attempt to nudge the player horizontally without colliding with world or others.
     *
     * @param pushLeft non-zero to try moving left, zero to try moving right
     * @return true when movement succeeded
     */
    private static boolean tryNudgePlayer(int pushLeft) {
        int savedX = player.posX;
        if (pushLeft != 0) {
            // 0x900 is 2304 units, a little over half a tile.
            player.posX -= 0x900;
        } else {
            player.posX += 0x900;
        }
        int tx = player.posX >> 12;
        int ty = player.posY >> 12;
        if (pushLeft != 0) {
            tx--;
        } else {
            tx++;
        }
        if (isBlockingTile(getTile(tx, ty - 1))) {
            player.posX = savedX;
            return false;
        }
        for (int i = 0; i < GameEngine.blockCount; i++) {
            Actor effect = GameEngine.blockObjects[i];
            if (effect.state == 0 && intersects(player.getBounds(), effect.getBounds())) {
                if (pushLeft != 0) {
                    player.posX = effect.bounds[2] + 0x1000;
                } else {
                    player.posX = effect.bounds[0] - 0x1000;
                }
                return false;
            }
        }
        return true;
    }

    private boolean isInterruptible() {
        return state != 11 && action != 10 && action != 54 && action != 10
                && action != 147 && action != 83 && action != 83
                && action != 89 && action != 10 && action != 10
                && action != 89 && action != 96 && action != 195
                && action != 102 && action != 103 && action != 104
                && state != 34 && action != 150 && action != 58
                && action != 26 && action != 20 && action != 25
                && action != 23 && action != 23 && action != 55
                && action != 55 && action != 92 && action != 92
                && action != 151 && action != 248 && action != 92
                && state != 4 && action != 213 && action != 17
                && action != 214 && action != 215 && action != 55
                && action != 52 && action != 10 && action != 15;
    }

    private static void findNearestNeighbours() {
        // Both are cleared first so that a pass with no match leaves null rather than the previous
        // result.
        hazardBehind = null;
        hazardAhead = null;
        Actor best1 = null;
        Actor best2 = null;
        for (int i = 0; i < GameEngine.hazardCount; i++) {
            Actor enemy = GameEngine.hazardObjects[i];
            if (enemy.vars[5] != 2 || !enemy.hasViewFlag(4) || enemy.state != 1)
                continue;
            // 15 * 1024 = 15360 units, 3.75 tiles above the player.
            Actor other = findObstacleBetween(enemy, player, player.posY - 15 * 1024, player.posY);
            if (isObstruction(other))
                continue;
            if (enemy.posY < player.posY - 15 * 1024 || enemy.posY > player.posY)
                continue;
            // best1 is the nearest candidate left of the player and best2 the nearest at or right
            // of it. They swap when the player's bit 0 is set.
            if (player.posX > enemy.posX) {
                if (best1 == null || best1.posX < enemy.posX)
                    best1 = enemy;
            } else if (best2 == null || best2.posX > enemy.posX)
                best2 = enemy;
        }
        if ((player.flags & 1) != 0) {
            Actor tmp = best1;
            best1 = best2;
            best2 = tmp;
        }
        hazardBehind = best1;
        hazardAhead = best2;
    }

    private static void findNearestTargets(boolean nearRowOnly) {
        findTargets(nearRowOnly, 4);
    }

    // Clears the jump-hold count outside the jump itself (subState 2), where updateJumpFlight counts it.
    private void resetJumpHold() {
        if (subState != 2) {
            jumpHoldCount = 0;
        }
    }

	// Picks the nearest valid target on each side of the player, dropping targets hidden behind obstacles.
	private static void findTargets(boolean nearRowOnly, int typeId) {
		Actor.leftTarget = null;
		Actor.rightTarget = null;
		for(int i = 0; i < GameEngine.enemyObjectCount; ++ i) {
			Actor actor;
			if((((actor = GameEngine.enemyObjects[i])).flags & 8388608) == 0 && actor.state != 3 && actor.state != 8 && actor.state != 2 && (((actor.flags & 1073741824) != 0) || actor.hasViewFlag(typeId)) && actor.hasViewFlag(typeId) && actor.hitPoints > 0 && (!nearRowOnly || GameEngine.abs(Actor.player.posY - actor.posY) <= 4096) && (nearRowOnly || GameEngine.abs(Actor.player.posY - actor.posY) <= 12288)) {
				if(Actor.player.posX > actor.posX) {
					// The left-hand pick keeps the largest posX below the player and the
					// right-hand pick keeps the smallest posX at or past it, so each ends up as
					// the nearest candidate on its side.
					if(Actor.leftTarget == null || Actor.leftTarget.posX < actor.posX) {
						Actor.leftTarget = actor;
					}
				} else if(Actor.rightTarget == null || Actor.rightTarget.posX > actor.posX) {
					Actor.rightTarget = actor;
				}
			}
		}

		for(int i = 0; i < GameEngine.patrolCount; ++ i) {
			Actor actor;
			if((actor = GameEngine.patrolObjects[i]).state != 7 && actor.hasViewFlag(typeId) && GameEngine.abs(Actor.player.posY - actor.posY) <= 10240 && GameEngine.abs(Actor.player.posX - actor.posX) <= 40960) {
				if(Actor.player.posX > actor.posX) {
					if(Actor.leftTarget == null || Actor.leftTarget.posX < actor.posX) {
						Actor.leftTarget = actor;
					}
				} else if(Actor.rightTarget == null || Actor.rightTarget.posX > actor.posX) {
					Actor.rightTarget = actor;
				}
			}
		}

		int i;
		for(i = 0; i < GameEngine.turretCount; ++ i) {
			Actor actor;
			if((actor = GameEngine.turretObjects[i]).state != 0 && actor.state != 3 && actor.hasViewFlag(typeId)) {
				if(Actor.player.posX > actor.posX) {
					if(Actor.leftTarget == null || Actor.leftTarget.posX < actor.posX) {
						Actor.leftTarget = actor;
					}
				} else if(Actor.rightTarget == null || Actor.rightTarget.posX > actor.posX) {
					Actor.rightTarget = actor;
				}
			}
		}

		for(i = 0; i < GameEngine.hazardCount; ++ i) {
			Actor actor;
			if(((actor = GameEngine.hazardObjects[i]).vars[5]) == 2 && actor.state == 1 && actor.hasViewFlag(typeId)) {
				if(Actor.player.posX > actor.posX) {
					if(Actor.leftTarget == null || Actor.leftTarget.posX < actor.posX) {
						Actor.leftTarget = actor;
					}
				} else if(Actor.rightTarget == null || Actor.rightTarget.posX > actor.posX) {
					Actor.rightTarget = actor;
				}
			}
		}

		if(GameEngine.columnIndex == 8 && GameEngine.phaseCount == 1) {
			for(i = 0; i < GameEngine.diveBossCount; ++ i) {
				Actor actor;
				if((actor = GameEngine.diveBosses[i]).hasViewFlag(typeId)) {
					if(Actor.player.posX > actor.posX) {
						if(Actor.leftTarget == null || Actor.leftTarget.posX < actor.posX) {
							Actor.leftTarget = actor;
						}
					} else if(Actor.rightTarget == null || Actor.rightTarget.posX > actor.posX) {
						Actor.rightTarget = actor;
					}
				}
			}
		}

		for(i = 0; i < GameEngine.gateCount; ++ i) {
			Actor actor = GameEngine.gateObjects[i];
			// An obstacle blocks a target only when the player and the target lie on opposite
			// sides of it, which makes the product of the two offsets negative. Shifting by 8
			// before multiplying keeps the product smaller. Offsets that shift to zero give a
			// product of zero, so those obstacles never block.
			if(Actor.leftTarget != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.leftTarget.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 5120 && Actor.player.posY < actor.posY + 5120) {
				Actor.leftTarget = null;
			}

			if(Actor.rightTarget != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.rightTarget.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 5120 && Actor.player.posY < actor.posY + 5120) {
				Actor.rightTarget = null;
			}
		}

		for(i = 0; i < GameEngine.barrierCount; ++ i) {
			Actor actor = GameEngine.barrierObjects[i];
			if(Actor.leftTarget != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.leftTarget.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.leftTarget = null;
			}

			if(Actor.rightTarget != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.rightTarget.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.rightTarget = null;
			}
		}

		for(i = 0; i < GameEngine.swingCount; ++ i) {
			Actor actor = GameEngine.swingObjects[i];
			if(Actor.leftTarget != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.leftTarget.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.leftTarget = null;
			}

			if(Actor.rightTarget != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.rightTarget.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.rightTarget = null;
			}
		}

		for(i = 0; i < GameEngine.blockCount; ++ i) {
			Actor actor = GameEngine.blockObjects[i];
			if(Actor.leftTarget != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.leftTarget.posX >> 8)) < 0 && Actor.intersects(Actor.player.getBounds(), actor.getBounds())) {
				Actor.leftTarget = null;
			}

			if(Actor.rightTarget != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.rightTarget.posX >> 8)) < 0 && Actor.intersects(Actor.player.getBounds(), actor.getBounds())) {
				Actor.rightTarget = null;
			}
		}

		// Tile columns are 4096 units wide. With nearRowOnly set, any group B tile two rows above
		// the player between the player and a target drops that target.
		int startTile = Actor.player.posX >> 12;
		i = Actor.player.posY >> 12;
		if(nearRowOnly && Actor.leftTarget != null) {
			for(int scanTile = Actor.leftTarget.posX >> 12; scanTile < startTile; ++ scanTile) {
				if(isBlockingTile(getTile(scanTile, i - 2))) {
					Actor.leftTarget = null;
					break;
				}
			}
		}

		if(nearRowOnly && Actor.rightTarget != null) {
			int endTile = Actor.rightTarget.posX >> 12;

			for(int curTile = startTile; curTile < endTile; ++ curTile) {
				if(isBlockingTile(getTile(curTile, i - 2))) {
					Actor.rightTarget = null;
					break;
				}
			}
		}

		// When bit 0 of the player flags is set, the two picks swap, so leftTarget and rightTarget follow
		// that bit rather than fixed screen sides.
		if((Actor.player.flags & 1) != 0) {
			Actor temp = Actor.leftTarget;
			Actor.leftTarget = Actor.rightTarget;
			Actor.rightTarget = temp;
		}

		if(!nearRowOnly && Actor.leftTarget != null) {
			if(!Actor.leftTarget.hasViewFlag(typeId)) {
				Actor.leftTarget = null;
			}
		}

		if(!nearRowOnly && Actor.rightTarget != null) {
			if(!Actor.rightTarget.hasViewFlag(typeId)) {
				Actor.rightTarget = null;
			}
		}

	}

	private static boolean isPlayerWarping() {
		return Actor.player.action == 102 || Actor.player.action == 103 || Actor.player.action == 104 || Actor.player.state == 34;
	}

	private boolean tryActivate(int flags) {
		if(GameEngine.menuOpen) {
			return false;
		} else {
			int i;
			// Only the first pooled entry with a matching group is checked. Either way its result
			// ends the search.
			if(this.vars[9] == 1) {

				for(i = 0; i < GameEngine.liftCount; ++ i) {
					Actor actor;
					if((actor = GameEngine.lifts[i]).groupId == this.vars[8]) {
						if((flags & 2) != 0 && actor.vars[6] == 1 && actor.posY == actor.vars[0] || (flags & 1) != 0 && actor.vars[6] == 1 && actor.posY == actor.vars[1]) {
							GameEngine.sendEvent(this.vars[8], -1);
							return true;
						}

						return false;
					}
				}
			}

			return false;
		}
	}

	private int findClearX(int x, int y) {
		// Works in 16-unit tiles. It walks along the row in the direction given by flags bit 0
		// until it finds a tile that is not in group B, and returns that tile's left edge, for
		// example x = 100 gives tile 6 and returns 96 if that tile is clear. It returns -1 at the
		// map edge.
		int curTileX = x >> 4;
		int curTileY = y >> 4;
		if((this.flags & 1) != 0) {
			// If the player lacks bit 17 and the start tile is blocked, the search moves up one
			// row first.
			if((Actor.player.flags & 131072) == 0 && isBlockingTile(getTile(curTileX, curTileY))) {
				-- curTileY;
			}

			while(isBlockingTile(getTile(curTileX, curTileY))) {
				if(curTileX >= GameEngine.mapWidth) {
					return -1;
				}
				++ curTileX;
			}

			return curTileX << 4;
		} else {
			if((Actor.player.flags & 131072) == 0 && isBlockingTile(getTile(curTileX, curTileY))) {
				-- curTileY;
			}

			while(isBlockingTile(getTile(curTileX, curTileY))) {
				if(curTileX <= 0) {
					return -1;
				}
				-- curTileX;
			}

			return curTileX << 4;
		}
	}

	private static void spendAmmo(int ammoType, int amount) {
		// When upgradeFlags[10] is 1, no ammo is spent. Ammo types other than 4, 16 and 8 are
		// ignored.
		if(GameEngine.upgradeFlags[10] == 1) {
			return;
		}

		if(ammoType == 4) {
			Actor.player.vars[13] -= amount;
		} else if(ammoType == 16) {
			Actor.player.vars[14] -= amount;
		} else if(ammoType == 8) {
			Actor.player.vars[35] -= amount;
		}

	}

	public final void spawnFragments() {
		int[] fragParams = {2, 0, 1};

		for(int i = 0; i < 3; ++ i) {
			if(i == 0) {
				fragParams[0] = 30;
			} else if(i == 1) {
				fragParams[0] = 36;
			} else if(i == 2) {
				fragParams[0] = 14;
			}

			// The masks limit the offsets to subsets of bits: up to 73 horizontally and up to 58
			// vertically. Each sign is then picked at random.
			int x = GameEngine.nextRandom() & 73;
			int yOffset = GameEngine.nextRandom() & 58;
			if((GameEngine.nextRandom() & 1) == 0) {
				x *= -1;
			}

			if((GameEngine.nextRandom() & 1) == 0) {
				yOffset *= -1;
			}

			// Positions are passed in pixels, which are the fixed-point coordinates shifted right
			// by 8.
			new Actor(8, 1, (this.posX >> 8) + x, (this.posY >> 8) + yOffset, fragParams);
		}

	}

	public static boolean isOddLevelType() {
		return GameEngine.columnIndex == 1 || GameEngine.columnIndex == 3 || GameEngine.columnIndex == 5 || GameEngine.columnIndex == 7;
	}

	// Swaps control between the player and its companion, creating the companion on first use.
	private static void switchToPlayer() {
		if(Actor.player.state != 2 && (otherPlayer == null || otherPlayer.state != 2)) {
			Actor.player.findFloor();
			// Bit 17 marks the character that is giving up control. It is set on the outgoing one
			// and cleared on the incoming one below, so only one character has it at a time.
			Actor.player.flags |= 131072;
			Actor.player.state = 1;
			Actor.player.setAction(2);
			Actor previous = Actor.player;
			// The first switch builds the companion. carriedState[0] is zeroed only while
			// enterStage runs and is then restored, so the current script value survives the
			// setup.
			if(otherPlayer == null) {
				otherPlayer = new Actor(18954, 64, 0, 0, null);
				otherPlayer.isCompanion = true;
				Actor.player = otherPlayer;
				GameEngine.player = Actor.player;
				otherPlayer = previous;
				// The saved value must be written back even though enterStage has already run, or
				// the stage script would keep seeing 0.
				int savedVariable = GameEngine.carriedState[0];
				GameEngine.carriedState[0] = 0;
				Actor.player.enterStage(18954, 6912, 106240, false, 64, 0);
				GameEngine.carriedState[0] = savedVariable;
				Actor.player.animation = GameEngine.sprites[64];
				GameEngine.addActor(Actor.player);
			} else {
				Actor.player = otherPlayer;
				GameEngine.player = Actor.player;
				otherPlayer = previous;
				Actor.player.flags &= -524289;
				Actor.player.animation.currentFrame = -1;
			}

			Actor.player.flags &= -131073;
			if(Actor.player.isCompanion) {
				Actor.player.animation.currentFrame = -1;
			}

			GameEngine.heroAnim = Actor.player.isCompanion?13:0;
			GameEngine.refreshView();
			// The camera is placed at the drag offsets after refreshView, so the view jumps
			// straight to the new character.
			GameEngine.camera.posX = GameEngine.dragOffsetX;
			GameEngine.camera.posY = GameEngine.dragOffsetY;
		}
	}

	private void updateEnemySpawner() {
		if(this.state == 3) {
			if(this.hitPoints > 0 && (this.owner == null || this.owner.state == 2)) {
				this.addComboBonus();
				if(this.owner != null && this.owner.state == 2) {
					this.owner.release();
				}

				this.enterState(19, 1);
				// The spawn delay is the part of vars[10] below 1000. vars[10] is then set to
				// -1 before vars is handed to the new actor.
				this.delay = this.vars[10] % 1000;
				if((this.vars[4] & 1) != 0) {
					this.vars[10] = -1;
					this.owner = new Actor(19211, getEnemySpriteId(this.vars[5]), this.vars[1], this.posY >> 8, this.vars);
				} else {
					this.vars[10] = -1;
					this.owner = new Actor(19211, getEnemySpriteId(this.vars[5]), this.vars[0], this.posY >> 8, this.vars);
				}

				this.owner.owner = this;
				this.owner.delay = 6;
				// The lifetime countdown in vars[12] is taken from vars[11] only once. When it
				// reaches 1, hitPoints is zeroed and no more spawns happen.
				if(this.vars[12] == 0 && this.vars[11] > 0) {
					this.vars[12] = this.vars[11];
				}

				// Each spawn uses up one unit of hitPoints.
				-- this.hitPoints;
			}
		} else if(this.state == 1) {
			this.setAction(7);
			if(this.hitPoints > 0) {
				if(this.delay < 0 && this.hitPoints < this.vars[9] && (this.owner == null || this.owner.state == 2)) {
					this.addComboBonus();
					this.enterState(18, 3);
				}

				if(this.vars[12] > 1) {
					-- this.vars[12];
				} else if(this.vars[12] == 1) {
					this.hitPoints = 0;
				}
			}
		}

	}

	private void updateChaserSpawner() {
		if(this.state == 3) {
			if(this.hitPoints > 0 && (this.owner == null || this.owner.state == 2)) {
				if(this.owner != null && this.owner.state == 2) {
					this.owner.release();
				}

				this.state = 1;
				this.delay = this.vars[10] % 1000;
				// vars[5] is put back after construction, so this chaser keeps its own type even
				// if the new actor writes to the shared vars array.
				int savedType = this.vars[5];
				if((this.vars[4] & 1) == 0) {
					this.vars[10] = -1;
					this.owner = new Actor(19211, getEnemySpriteId(this.vars[5]), this.posX >> 8, this.posY >> 8, this.vars);
				} else {
					this.vars[10] = -1;
					this.owner = new Actor(19211, getEnemySpriteId(this.vars[5]), this.posX >> 8, this.posY >> 8, this.vars);
				}

				this.vars[5] = savedType;
				this.owner.owner = this;
				this.owner.state = 8;
				this.owner.posY = this.posY;
				if(!GameEngine.ridingLevel) {
					this.owner.findFloor();
				}

				// 1040 << 6 is 66560.
				this.owner.vars[13] = 1040 << 6;
				this.owner.vars[17] = 0;
				this.owner.vars[16] = 12 + this.vars[6];
				-- this.hitPoints;
			}
		} else if(this.state == 1 && this.hitPoints > 0 && this.delay < 0 && this.hitPoints < this.vars[9]) {
			if(this.owner == null || this.owner.state == 2) {
				this.addComboBonus();
				this.state = 3;
			}
		}

	}

	private void addComboBonus() {
		// Moves animStep from the range 0..5 into 6..11, for example 3 becomes 9. Values already
		// at 6 or above are left alone, so the bonus applies only once.
		if(this.hasViewFlag(4) && GameEngine.animStep >= 0 && GameEngine.animStep < 6) {
			GameEngine.animStep += 6;
		}

	}

	private void updateEdgeSpawner() {
		if(this.state == 3) {
			if(this.vars[10] <= 0) {
				int spawnX;
				if(this.vars[14] > 0) {
					this.vars[5] = this.vars[16];
					// A side spawns only while its source point is off screen. For example,
					// vars[0] = 440 gives 440 / 22 * 16 = 320 pixels, which must lie left of the
					// camera's left edge. The right side uses that edge plus the screen width (176).
					if(this.vars[0] / 22 * 16 < (-Actor.camera.posX >> 8)) {
						this.vars[4] = 0;
						this.vars[10] = -1;
						spawnX = -Actor.camera.posX >> 8;
						Actor leftSpawn = new Actor(19211, getEnemySpriteId(this.vars[5]), spawnX, this.posY >> 8, this.vars);
						leftSpawn.owner = this;
						-- this.vars[14];
						++ Actor.player.vars[44];
						if(this.vars[20] == 1) {
							this.addComboBonus();
						}
					} else {
						// The counter still drops when the source is on screen, so that slot is
						// used up without spawning anything.
						-- this.vars[14];
						if(this.vars[20] == 1) {
							this.addComboBonus();
						}
					}
				}

				if(this.vars[15] > 0) {
					this.vars[5] = this.vars[17];
					if(this.vars[1] / 22 * 16 > (-Actor.camera.posX >> 8) + GameEngine.SCREEN_WIDTH) {
						this.vars[4] = 1;
						this.vars[10] = -1;
						spawnX = -Actor.camera.posX >> 8;
						Actor rightSpawn = new Actor(19211, getEnemySpriteId(this.vars[5]), spawnX + GameEngine.SCREEN_WIDTH, this.posY >> 8, this.vars);
						rightSpawn.owner = this;
						-- this.vars[15];
						++ Actor.player.vars[45];
						if(this.vars[20] == 1) {
							this.addComboBonus();
						}
					} else {
						-- this.vars[15];
						if(this.vars[20] == 1) {
							this.addComboBonus();
						}
					}
				}

				// The spawner removes itself once both side counters are used up.
				if(this.vars[14] <= 0 && this.vars[15] <= 0) {
					GameEngine.removeActor(this);
				}

				// The countdown restarts from vars[8] % 1000 after every round, whether or not
				// anything spawned.
				this.vars[10] = this.vars[8] % 1000;
			}

			if(this.vars[10] > 0) {
				-- this.vars[10];
			}
		} else if(this.state == 1) {
			int[] bounds;
			(bounds = this.getBounds())[1] = this.posY - 8192;
			if(intersects(bounds, Actor.player.getBounds())) {
				// The chain timer starts at the total number of spawns still owed on both sides.
				GameEngine.chainTimer = this.vars[14] + this.vars[15];
				this.state = 3;
				this.vars[10] = 0;
				if(this.hitPoints > 0 && this.vars[20] == 1) {
					GameEngine.sendEvent(248, 10);
				}

				if(this.vars[21] == 0) {
					return;
				}

				if(this.vars[21] == 1) {
					GameEngine.climbUpBlocked = 1;
					return;
				}

				if(this.vars[21] == 2) {
					GameEngine.ladderBlocked = 1;
					return;
				}

				if(this.vars[21] == 3) {
					GameEngine.ladderLocked = 1;
				}
			}
		}

	}

	private static int getEnemySpriteId(int enemyType) {
		// Types 9, 10 and 13 map to 68, types 11 and 12 map to 69, and type 7 and any unknown type
		// map to 67.
		if(enemyType == 7) {
			return 67;
		}

		if(enemyType != 9 && enemyType != 10 && enemyType != 13) {
			if(enemyType != 11 && enemyType != 12) {
				System.out.println("getEnemySpriteId ERROR! ***************** UNKOWN TYPE OF ENEMY ********************** - using THUG");
				return 67;
			}

			return 69;
		}

		return 68;
	}

	private void updateVehicle() {
		if(this.child != null) {
			// The child is advanced first and then moved onto this actor. The previous position is
			// recorded only after that.
			this.child.tryAdvance();
			this.child.posX = this.posX;
			this.child.posY = this.posY;
		}

		this.prevX = this.posX;
		this.prevY = this.posY;
	}

	private boolean isWallTwoAhead() {
		int ownTileX = this.posX >> 12;
		int ownTileY = this.posY >> 12;
		if((this.flags & 1) == 0) {
			// Checks the tile two columns ahead: to the right when flags bit 0 is clear, to the
			// left when it is set.
			if(isSolidOrGateTile(getTile(ownTileX + 2, ownTileY))) {
				return true;
			}
		} else if(isSolidOrGateTile(getTile(ownTileX - 2, ownTileY))) {
			return true;
		}

		return false;
	}

	private void updateGate() {
		int i;
		if(this.state != 4) {
			this.clampBeside(Actor.player, 6144);

			Actor actor;
			for(i = 0; i < GameEngine.enemyObjectCount; ++ i) {
				if((actor = GameEngine.enemyObjects[i]).hasViewFlag(1)) {
					this.clampBeside(actor, 6144);
				}
			}

			for(i = 0; i < GameEngine.patrolCount; ++ i) {
				if((actor = GameEngine.patrolObjects[i]).hasViewFlag(1)) {
					this.clampBeside(actor, 6144);
				}
			}
		}

		if(this.state == 0) {
			this.setAction(22);
		} else if(this.state == 4) {
			this.setAction(24);
		} else if(this.state == 3) {
			this.setAction(23);
			if(this.isAtLastFrame()) {
				this.state = 4;
				// Clears bit 30 once the animation ends. findTargets treats that bit as an
				// alternative to the collision check.
				this.flags &= -1073741825;
			}
		} else if(this.state == 5) {
			this.setAction(23);
			if(this.isAtLastFrame()) {
				this.state = 0;
				this.flags &= -1073741825;
			}
		}

	}

	private void updateBarrier() {
		int i;
		if(this.state != 4) {
			this.clampBeside(Actor.player, 6144);

			Actor actor;
			for(i = 0; i < GameEngine.enemyObjectCount; ++ i) {
				if((actor = GameEngine.enemyObjects[i]).hasViewFlag(4)) {
					this.clampBeside(actor, 6144);
				}
			}

			for(i = 0; i < GameEngine.patrolCount; ++ i) {
				if((actor = GameEngine.patrolObjects[i]).hasViewFlag(4)) {
					this.clampBeside(actor, 6144);
				}
			}
		}

		if(this.state == 0) {
			if(GameEngine.abs(this.posX - Actor.player.posX) < 7680 && GameEngine.abs(this.posY - (Actor.player.posY + 4096)) < 12800) {
				if(Actor.player.vars[32] == 0) {
					Actor.player.vars[32] = 1;
					Actor.player.vars[73] = this.activeIndex;
				}
			} else if(Actor.player.vars[32] == 1 && Actor.player.vars[73] == this.groupId) {
				Actor.player.vars[32] = 0;
				Actor.player.vars[73] = -1;
			}

			if(this.subState == 0) {
				this.setAction(22);
			} else {
				this.setAction(11);
			}
		} else if(this.state == 4) {
			if(this.subState == 0) {
				this.setAction(24);
			} else {
				this.setAction(13);
			}
		} else if(this.state == 3) {
			if(this.subState == 0) {
				this.setAction(23);
			} else {
				this.setAction(12);
			}

			// When the animation finishes, the seeker lets go of the player's proximity slot and
			// releases the camera if the camera was following it.
			if(this.isAtLastFrame()) {
				this.state = 4;
				Actor.player.vars[73] = -1;
				Actor.player.vars[32] = 0;
				if(this == GameEngine.focusActor) {
					GameEngine.focusActor = null;
					GameEngine.cameraSnapping = true;
				}
			}
		} else if(this.state == 5) {
			if(this.subState == 0) {
				this.setAction(23);
			} else {
				this.setAction(12);
			}

			if(this.isAtLastFrame()) {
				this.state = 0;
			}
		}

	}

	private void updateSwing() {
		int i;
		Actor actor;
		if(this.state == 0) {
			this.clampBeside(Actor.player, 6144);

			for(i = 0; i < GameEngine.enemyObjectCount; ++ i) {
				if((actor = GameEngine.enemyObjects[i]).hasViewFlag(4)) {
					this.clampBeside(actor, 6144);
				}
			}

			for(i = 0; i < GameEngine.patrolCount; ++ i) {
				if((actor = GameEngine.patrolObjects[i]).hasViewFlag(4)) {
					this.clampBeside(actor, 6144);
				}
			}

			// The player takes the slot in vars[31] and vars[66] only while nearby and only if
			// the slot is free. It is given back when the player leaves.
			if(GameEngine.abs(this.posX - Actor.player.posX) <= 10240 && GameEngine.abs(this.posY - (Actor.player.posY + 4096)) < 12800) {
				if(Actor.player.vars[31] == 0) {
					Actor.player.vars[31] = 1;
					Actor.player.vars[66] = this.groupId;
				}

				// A hit needs player action 83 at frame 2 or later while facing this fighter.
				if(Actor.player.action == 83 && Actor.player.actionFrame >= 2 && Actor.player.isAhead(this) && this.state == 0) {
					if(this.subState == 0) {
						GameEngine.playSoundAsync(22);
					} else if(this.subState == 1) {
						GameEngine.playSoundAsync(23);
					} else if(this.subState == 2) {
						GameEngine.playSoundAsync(22);
					}

					this.state = 1;
					Actor.player.vars[31] = 0;
					Actor.player.vars[66] = -1;
				}
			} else if(Actor.player.vars[31] == 1 && Actor.player.vars[66] == this.groupId) {
				Actor.player.vars[31] = 0;
				Actor.player.vars[66] = -1;
			}
		} else if(this.state == 1) {
			if(this.posX > Actor.player.posX) {
				if(this.subState == 0) {
					this.setAction(18);
				} else if(this.subState == 1) {
					this.setAction(0);
				} else if(this.subState == 2) {
					this.setAction(0);
				}
			} else if(this.subState == 0) {
				this.setAction(20);
			} else if(this.subState == 1) {
				this.setAction(1);
			} else if(this.subState == 2) {
				this.setAction(1);
			}

			int[] bounds;
			for(i = 0; i < GameEngine.activeCount; ++ i) {
				// Each swing knocks back kind 19211 actors inside this fighter's box, widened by
				// 36 on both sides. An actor is turned around first if it is ahead of this
				// fighter.
				if((actor = GameEngine.activeObjects[i]).kind == 19211 && actor.hasViewFlag(4) && (this.action == 18 || this.action == 20 || this.action == 0 || this.action == 1)) {
					if(actor.kind == 19211 && actor.state != 2 && actor.subState != 2 && actor.action != 58 && actor.action != 58) {
						bounds = this.getBounds();
						bounds[0] -= 36;
						bounds[2] += 36;
						if(intersects(actor.getBounds(), bounds) && actor.action != 197) {
							if(actor.isAhead(this)) {
								actor.flags ^= 1;
							}

							actor.vars[39] = 1;
							actor.changeState(197, 2, true);
							++ GameEngine.animTimer;
						}
					}
				}
			}

			// When the swing animation ends, the fighter switches to the recovery action and moves
			// on to state 2.
			if((this.action == 18 || this.action == 0) && this.isAtLastFrame()) {
				if(this.subState == 0) {
					this.setAction(19);
				} else if(this.subState == 1) {
					this.setAction(3);
				} else if(this.subState == 2) {
					this.setAction(3);
				}

				++ this.state;
			} else if((this.action == 20 || this.action == 1) && this.isAtLastFrame()) {
				if(this.subState == 0) {
					this.setAction(21);
				} else if(this.subState == 1) {
					this.setAction(4);
				} else if(this.subState == 2) {
					this.setAction(4);
				}

				++ this.state;
			}
		}

	}
	public static int[] sharedTable;
	public static int sharedCount;

	/**
	 * Drives the player through a scripted transfer. State 0 waits, 1 plays the entry sequence, 2
	 * plays the arrival at the target, and 3 finishes on action 5.
	 */
	private void updateWarp() {
		if (state == 0) {
			angle = 1;
			setAction(4);
			// For actors other than kind 89, clampBeside only pushes the player aside and returns
			// false. This branch can only be taken by kind 89 overlapping kind 18954.
			if (clampBeside(player, 6144)) {
				player.vars[46] = groupId;
				player.vars[7] = 1;
				return;
			}
			if (player.vars[46] == groupId) {
				player.vars[7] = 0;
				return;
			}
		} else if (state == 1) {
			// The player goes 102 then 103, and each step waits for the last frame of the one
			// before. Action 3 on this actor starts only after the player's 103 finishes.
			if (action != 3 && player.action != 102 && player.action != 103) {
				if ((player.flags & 1) == 0) {
					player.flags |= 1;
				}
				player.enterState(102, 34);
				GameEngine.playSoundAsync(26);
			} else if (player.action == 102 && player.isAtLastFrame()) {
				player.enterState(103, 34);
			} else if (player.action == 103 && player.isAtLastFrame()) {
				setAction(3);
				angle = 2;
			}
			if (player.action == 0 || player.action == 142) {
				player.enterState(103, 1);
			}
			// The loop does not stop at the first match. Every actor whose groupId equals vars[0]
			// is switched to state 2, and the player ends at the last one found.
			if (action == 3 && isAtLastFrame()) {
				for (int idx = 0; idx < GameEngine.warpCount; idx++) {
					Actor other;
					if ((other = GameEngine.warps[idx]).groupId == vars[0]) {
						other.setAction(5);
						other.state = 2;
						player.posX = other.posX;
						player.posY = other.posY;
						GameEngine.refreshView();
						player.vars[7] = 0;
						GameEngine.warpPhase = 2;
						state = 0;
					}
				}
			}
			if (action == 3 && !isAtLastFrame() && actionFrame == 3) {
				GameEngine.warpPhase = 1;
			}
		} else if (state == 2) {
			if (player.action == 0 || player.action == 142 || player.action == 103) {
				player.enterState(103, 1);
			}
			angle = 2;
			setAction(2);
			// Waits for the player to leave action 104 so the hand-off is not repeated. A zero
			// vars[0] parks this actor in state 3 instead of re-arming state 0.
			if (action == 2 && isAtLastFrame() && player.action != 104) {
				angle = 1;
				if (vars[0] != 0) {
					state = 0;
				} else {
					state = 3;
					setAction(3);
				}
				if ((player.flags & 1) != 0) {
					player.flags &= ~1;
				}
				player.enterState(104, 1);
				return;
			}
		} else if (state == 3 && action == 3 && isAtLastFrame()) {
			setAction(5);
		}
	}

	/**
	 * Pushable object. State 0 idles and can be kicked, 2 slides, 3 falls after sliding, and 4
	 * plays action 1 and then removes itself.
	 */
	private void updateKickObject() {
		if (state == 0) {
			adjustToFloor();
			if (player.state != 33) {
				interactWith(player);
				return;
			}
			if (intersects(player.getBounds(), getBounds())) {
				state = 4;
				return;
			}
		} else {
			if (state == 2) {
				// Clears the markers interactWith set on the player (vars 26, 59, 63) once the
				// object has been kicked away.
				if (player.vars[26] == 1) {
					player.vars[26] = 0;
					player.vars[59] = -1;
					player.vars[63] = -1;
				}
				// Removal does not end this update. The rest of the slide step still runs this
				// frame.
				if (!hasViewFlag(4)) {
					GameEngine.removeActor(this);
				}

				for (int idx = 0; idx < GameEngine.enemyObjectCount; idx++) {
					if (GameEngine.enemyObjects[idx].hasViewFlag(4) && GameEngine.enemyObjects[idx].state != 2 && GameEngine.enemyObjects[idx].state != 3) {
						interactWith(GameEngine.enemyObjects[idx]);
					}
				}
				for (int idx = 0; idx < GameEngine.patrolCount; idx++) {
					Actor other;
					if ((other = GameEngine.patrolObjects[idx]).hasViewFlag(4) && other.vars[9] != 1) {
						interactWith(other);
					}
				}
				for (int idx = 0; idx < GameEngine.swingCount; idx++) {
					Actor other;
					if ((other = GameEngine.swingObjects[idx]).hasViewFlag(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						GameEngine.playSoundAsync(36);
						state = 4;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.barrierCount; idx++) {
					Actor other;
					if ((other = GameEngine.barrierObjects[idx]).hasViewFlag(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						GameEngine.playSoundAsync(36);
						state = 4;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.blockCount; idx++) {
					Actor other;
					if ((other = GameEngine.blockObjects[idx]).hasViewFlag(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						GameEngine.playSoundAsync(36);
						state = 4;
						return;
					}
				}
				// vars[5] and vars[6] keep the pre-move position. State 3 compares against vars[5]
				// to tell which way the object was travelling.
				vars[5] = posX;
				vars[6] = posY;
				// While paused with no delay left, the object moves at a third of its speed. With
				// vars[0] = 2304 it moves 768 per frame.
				if (paused && delay <= 0) {
					posX += vars[0] / 3;
					posY += vars[2] / 3;
          vars[0] += vars[3] / 3;
					
				} else {
					posX += vars[0];
					posY += vars[2];
          vars[0] += vars[3];
				}
				if (isBlockedAhead()) {
					state = 4;
				}
				// adjustToFloor returns true when unsupported, so losing the floor turns a slide
				// into a fall.
				if (adjustToFloor()) {
					state = 3;
				}
			} else if (state == 3) {
        
				for (int idx = 0; idx < GameEngine.enemyObjectCount; idx++) {
					if (intersects(bounds, GameEngine.enemyObjects[idx].getBounds())) {
						// A target hit while moving right has flag bit 0 cleared, and one hit
						// while moving left has it set.
						if (posX > vars[5]) {
							GameEngine.enemyObjects[idx].flags &= ~1;
						} else {
							GameEngine.enemyObjects[idx].flags |= 1;
						}
						GameEngine.enemyObjects[idx].changeState(197, 2, false);
					}
				}
				if (!adjustToFloor()) {
					state = 4;
					return;
				}
			} else if (state == 4) {
				setAction(1);
				if (action == 1 && isAtLastFrame()) {
					GameEngine.removeActor(this);
				}
			}
		}
    
	}

	/**
	 * posX and posY are shifted right by 8 before the offsets are added, so offsetX and offsetY
	 * are in those shifted units. Nothing happens while a linked actor already exists.
	 */
	private void attachIndicator(int extra, int offsetX, int offsetY) {
		if (linked == null) {
			int[] linkVars = { -1, 0, extra };
			linked = new Actor(86, 6, (posX >> 8) + offsetX, (posY >> 8) + offsetY, linkVars);
			linked.state = 0;
		}
	}

	private void removeIndicator() {
		if (linked != null) {
			// Nulling the field lets the next attachIndicator create a fresh one.
			linked.state = 1;
			GameEngine.removeActor(linked);
			linked = null;
		}
	}

	/**
	 * Same state machine as updateKickObject, but without the removal checks. A hit in state 4 plays
	 * the pending sound at most once.
	 */
	private void updateKickedBehavior() {
		if (state == 0) {
			adjustToFloor();
			if (player.state != 33) {
				interactWith(player);
				return;
			}
			if (intersects(player.getBounds(), getBounds())) {
				state = 4;
				return;
			}
		} else {
			if (state == 2) {
				for (int idx = 0; idx < GameEngine.enemyObjectCount; idx++) {
					if (GameEngine.enemyObjects[idx].state != 2 && GameEngine.enemyObjects[idx].state != 3) {
						interactWith(GameEngine.enemyObjects[idx]);
					}
				}
				for (int idx = 0; idx < GameEngine.patrolCount; idx++) {
					Actor other;
					if ((other = GameEngine.patrolObjects[idx]).hasViewFlag(4) && other.vars[9] != 1) {
						interactWith(other);
					}
				}
				for (int idx = 0; idx < GameEngine.swingCount; idx++) {
					Actor other;
					if ((other = GameEngine.swingObjects[idx]).hasViewFlag(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						state = 4;
						// Stop just beside the obstacle, on the side it was hit from.
						if (vars[0] < 0) {
							posX = other.posX + 8192;
							return;
						}
						posX = other.posX - 8192;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.barrierCount; idx++) {
					Actor other;
					if ((other = GameEngine.barrierObjects[idx]).hasViewFlag(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						state = 4;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.blockCount; idx++) {
					Actor other;
					if ((other = GameEngine.blockObjects[idx]).state == 0 && intersects(getBounds(), other.getBounds())) {
						state = 4;
						return;
					}
				}
				vars[5] = posX;
				vars[6] = posY;
				if (paused && delay <= 0) {
					posX += vars[0] / 3;
					posY += vars[2] / 3;
					vars[0] += vars[3] / 3;
				} else {
					posX += vars[0];
					posY += vars[2];
					vars[0] += vars[3];
				}
				if (isBlockedAhead()) {
					state = 4;
				}
				if (adjustToFloor()) {
					state = 3;
				}
			} else if (state == 3) {
				if (!adjustToFloor()) {
					state = 4;
					return;
				}
			} else if (state == 4) {
				if (stopSoundPending) {
					GameEngine.playSoundAsync(36);
					stopSoundPending = false;
				}
				setAction(1);
				if (action == 1 || action == 3) {
					angle = 1;
				}
			}
		}
	}

	private boolean isBlockedAhead() {
		int tileX;
		// The + binds before >>, so tileX is (posX + 4096) >> 12, one tile to the right. Example:
		// posX 8192 gives 3. The probe column depends on the player's facing bit, not this
		// actor's.
		int aheadX = (tileX = posX + 4096 >> 12) + ((player.flags & 1) == 0 ? 1 : -2);
		int tileY = posY >> 12;
		int blockMask = 0;
		// Only row 0 is tested.
		for (int row = 0; row < 1; row++) {
			if (isBlockingTile(getTile(aheadX, tileY - row))) {
				blockMask |= 1 << row;
			}
			if (blockMask != 0) {
				return true;
			}
		}
		// Also blocked unless both tiles under the object are group A.
		int tileBack = getTile(tileX - 1, tileY + 1);
		int tileBelow = getTile(tileX, tileY + 1);
		boolean solidBack = isFloorTile(tileBack);
		boolean solidBelow = isFloorTile(tileBelow);
		if (solidBack && solidBelow) {
			return false;
		}
		return true;
	}

	/**
	 * Positions use 4096 units per tile. Returns true while unsupported, moving down by the old
	 * vertical speed plus 256. The speed grows by 512 per call up to 2048: 0, 512, 1024, 1536,
	 * 2048, then stays at 2048.
	 */
	private boolean adjustToFloor() {
		int tileX = posX + 4096 >> 12;
		int tileY = posY >> 12;
		boolean floorRight = isFloorTile(getTile(tileX, tileY + 1));
		boolean floorLeft = isFloorTile(getTile(tileX - 1, tileY + 1));
		// With only one of the two tiles below solid, the object is nudged one tile toward the
		// missing side and drops.
		if (floorRight && !floorLeft) {
			posX -= 4096;
			int speedY = vars[2];
			posY += speedY + 256;
			int cappedSpeed;
      if ((cappedSpeed = speedY + 512) > 2048) {
        cappedSpeed = 2048;
      }
			vars[2] = cappedSpeed;
			return true;
		} else if (!floorRight && floorLeft) {
			posX += 4096;
			int speedY = vars[2];
			posY += speedY + 256;
			int cappedSpeed;
      if ((cappedSpeed = speedY + 512) > 2048) {
        cappedSpeed = 2048;
      }
			vars[2] = cappedSpeed;
			return true;
		} else if (!floorRight && !floorLeft) {
			posY += 4096;
			int speedY = vars[2];
			posY += speedY + 256;
			int cappedSpeed;
      if ((cappedSpeed = speedY + 512) > 2048) {
        cappedSpeed = 2048;
      }
			vars[2] = cappedSpeed;
			return true;
		}
    
		// Resting height per kind. For tileY 5, kinds 54 and 83 sit at 20480, kind 90 at 19968,
		// and the rest at 24576.
		switch (kind) {
		case 54:
			posY = tileY << 12;
			break;
		case 83:
			posY = tileY << 12;
			break;
		case 90:
			posY = (tileY << 12) - 512;
			break;
		default:
			posY = (tileY << 12) + 4096;
			break;
		}
		return false;
	}

	/**
	 * Same as adjustToFloor, but reports false while above -camera.posY even when falling.
	 */
	private boolean adjustToFloorCamera() {
		int tileX = posX + 4096 >> 12;
		int tileY = posY >> 12;
		boolean floorRight = isFloorTile(getTile(tileX, tileY + 1));
		boolean floorLeft = isFloorTile(getTile(tileX - 1, tileY + 1));
		if (floorRight && !floorLeft) {
			posX -= 4096;
			int speedY = vars[2];
			posY += speedY + 256;
			int cappedSpeed;
      if ((cappedSpeed = speedY + 512) > 2048) {
        cappedSpeed = 2048;
      }
			vars[2] = cappedSpeed;
			if (posY < -camera.posY) {
				return false;
			}
			return true;
		} else if (!floorRight && floorLeft) {
			posX += 4096;
			int speedY = vars[2];
			posY += speedY + 256;
			int cappedSpeed;
      if ((cappedSpeed = speedY + 512) > 2048) {
        cappedSpeed = 2048;
      }
			vars[2] = cappedSpeed;
			if (posY < -camera.posY) {
				return false;
			}
			return true;
		} else if (!floorRight && !floorLeft) {
			posY += 4096;
			int speedY = vars[2];
			posY += speedY + 256;
			int cappedSpeed;
      if ((cappedSpeed = speedY + 512) > 2048) {
        cappedSpeed = 2048;
      }
			vars[2] = cappedSpeed;
			if (posY < -camera.posY) {
				return false;
			}
			return true;
		}
    
		switch (kind) {
		case 65:
			// vars[5] values 0 and 1 rest a full tile down, and 2 to 4 rest three quarters down.
			// Any other value leaves posY where it is.
			switch (vars[5]) {
			case 0:
				posY = (tileY << 12) + 4096;
				break;
			case 1:
				posY = (tileY << 12) + 4096;
				break;
			case 2:
				posY = (tileY << 12) + 3072;
				break;
			case 3:
				posY = (tileY << 12) + 3072;
				break;
			case 4:
				posY = (tileY << 12) + 3072;
				break;
			}
			break;
		default:
			posY = (tileY << 12) + 4096;
			break;
		}
		return false;
	}

	private boolean checkFloorHeight() {
		int tileX = posX >> 12;
		int tileY = posY >> 12;
		int tileId;
		// Above -camera.posY the actor keeps sinking by 512 and reports no floor.
		if (posY < -camera.posY) {
			posY += 512;
			return false;
		}
		if ((tileId = GameEngine.tileAt(tileX, tileY)) == 8 || tileId == 4) {
			posY -= 768;
			return true;
		}
		posY += 512;
		return false;
	}

	private void updateSwitch() {
		// && binds tighter than ||. The counter starts from -1 only while the player, owned by
		// this actor in state 1, overlaps it. Once at 0 or above it keeps counting up to the cap
		// of 8.
		if (state == 1 && player.owner == this && intersects(getBounds(), player.getBounds()) && vars[5] == -1 || vars[5] >= 0) {
			vars[5]++;
		}
		if (vars[5] > 8) {
			vars[5] = 8;
		}
		if (state == 1) {
			if (vars[0] == 0) {
				setAction(9);
			}
		} else if (state == 2) {
			if (vars[0] == 0) {
				setAction(10);
			}
		} else if (state == 0 && isAtLastFrame()) {
			GameEngine.playSoundAsync(33);
			state = 2;
			// Values of vars[2] above 100 are passed as the first argument. Values from 0 to 99
			// are passed as the second, only when vars[4] is positive. Exactly 100 plays neither.
			if (vars[2] > 100) {
				GameEngine.sendEvent(vars[2], 0);
			} else if (vars[2] < 100 && vars[2] >= 0 && vars[4] > 0) {
				GameEngine.sendEvent(251, vars[2]);
			}
			if (vars[0] == 0) {
				GameEngine.sendEvent(vars[1], 1);
				if (vars[9] != 0) {
					GameEngine.sendEvent(vars[9], vars[7]);
				}
			} else {
				GameEngine.sendEvent(vars[1], vars[0]);
			}
			if (vars[10] > 100) {
				GameEngine.sendEvent(vars[10], 0);
				state = 3;
			}
			if (vars[11] > 100) {
				GameEngine.sendEvent(vars[11], 0);
			}

		}
		if (delay <= 0 && GameEngine.focusIndex < -1 && vars[8] == 1) {
			GameEngine.clearFlags();
			vars[8] = 0;
		}
	}

	/**
	 * Keeps other outside a strip of half-width margin minus 256 around posX by moving it to the
	 * nearer edge. Margin 6144 puts it at posX ± 6144. Also overwrites both bounds fields.
	 */
	private boolean clampBeside(Actor other, int margin) {
		if (other == null) {
			return false;
		}
		other.bounds = other.getBounds();
		bounds = getBounds();
		if (kind == 89 && other.kind == 18954) {
			if (rectIntersects(posX - margin + 256, posX + margin - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
				return true;
			}
			return false;
		}
		if (kind == 1093 && (other.kind == 7 || other.kind == 8)) {
			return false;
		}
		if (kind == 54 && other.kind == 18954 && (other.action == 150 || other.action == 83 || other.action == 58)) {
			return false;
		}
		if (kind == 83 && other.kind == 18954 && (other.action == 150 || other.action == 83 || other.action == 58)) {
			return false;
		}
		// Bounds come from the current animation frame, then are adjusted per kind before the
		// overlap test.
		animation.computeFrameBounds(bounds, action, actionFrame, 0, 0, flags, 0, 0);
		applyOffset();
		if (kind == 77) {
			bounds[1] -= 12800;
		}
		if (kind == 113 && other.kind == 18954) {
			bounds[1] = posY;
			bounds[3] = posY + 10240;
		}
		if (rectIntersects(posX - margin + 256, posX + margin - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
			if (other.kind == 18954 && other.posY > bounds[3] && (other.state == 9 || isPlayerAiming())) {
				return false;
			}
			if (other.kind != 1093) {
				int leftX = posX - margin + 256;
				int rightX = posX + margin - 256;
				if (GameEngine.abs(leftX - other.posX) < GameEngine.abs(rightX - other.posX)) {
					other.posX = posX - margin;
				} else {
					other.posX = posX + margin;
				}
			}
		}
		// Every path past the kind 89 branch reports false, even after pushing.
		return false;
	}

	private static int[] rangeOf(Actor other) {
		if (other.kind != 73) {
			return null;
		}
		int left;
    int top;
		int right;
    int bottom;
		// Offsets from vars 8 to 11 are shifted by 8. Example: vars[8] = 3 gives 768. Returns null
		// for any kind but 73.
		left = other.posX + (other.vars[8] << 8) / 16 * 16;
	  top = other.posY + (other.vars[9] << 8) / 16 * 16;
    right = left + (other.vars[10] << 8) / 16 * 16;
	  bottom = top + (other.vars[11] << 8) / 16 * 16;
		return new int[] { left, top, right, bottom };
	}

	private boolean isInsideRange(Actor other, Actor block) {
		if (other == null) {
			return false;
		}
		if (other.kind == 73) {
			return false;
		}
		if (block == null) {
			return false;
		}
		if (block.kind != 73) {
			return false;
		}
		int[] range = rangeOf(block);
		// Kind 18954 in state 9 gets 2560 extra room at the bottom. The x edges are exclusive, the
		// top is inclusive and the bottom is exclusive.
		if (other.kind == 18954 && other.state == 9) {
			range[3] += 2560;
		}
		if (other.posX > range[0] && other.posX < range[2] && other.posY >= range[1] && other.posY < range[3]) {
			return true;
		}
		return false;
	}

	private void followRider(Actor other) {
		if (other.kind == 18954 && (other.action == 215 || other.action == 39 || other.action == 214) && isInsideRange(other, this)) {
			// Places the player 1024 above this actor and records it as the player's child.
			player.posY = posY - 1024;
			player.vars[40] = 1;
			player.setAction(40);
			player.child = this;
			state = 2;
			setAction(vars[13]);
			GameEngine.playSoundAsync(33);
		}
	}

	private void interactWith(Actor other) {
		if (kind == 90) {
			if (subState == 1 && state == 3) {
				clampBeside(other, posX > other.posX ? 14336 : 14336);
			} else if (state != 3) {
				clampBeside(other, 14336);
			}
		}
		if (other.kind == 18954) {
			int reach;
			if (kind == 83) {
				reach = 16384;
			} else if (kind == 90) {
				if (posX < other.posX) {
					reach = 14336;
				} else {
					reach = 14336;
				}
			} else {
				reach = 16384;
			}
			// The near window is under 11520 vertically, measured against other.posY + 4096, and
			// within reach of posX. The fallback window allows 15360 and measures from the right
			// edge.
			if (GameEngine.abs(posY - (other.posY + 4096)) < 11520 && GameEngine.abs(posX - other.posX) <= reach) {
				if (kind == 54 || kind == 83) {
					other.vars[26] = 1;
					other.vars[59] = groupId;
					other.vars[63] = kind == 54 ? 0 : 1;
				} else if (kind == 90 && state != 3) {
					other.vars[48] = 1;
				}
				// A kick is player action 83 at frame 3. The slide speed is ±2304, signed by the
				// player's facing bit.
				if (player.action == 83 && player.actionFrame == 3 && state != 2 && !isBlockedAhead() && other.isAhead(this)) {
					GameEngine.playSoundAsync(36);
					state = 2;
					if (kind == 90) {
						GameEngine.focusActor = this;
					}
					if ((player.flags & 1) == 0) {
						vars[0] = 2304;
					} else {
						vars[0] = -2304;
					}
				}
			} else if (GameEngine.abs(posY - (other.posY + 4096)) < 15360 && GameEngine.abs(bounds[2] - other.posX) <= reach) {
				if (kind == 54 || kind == 83) {
					other.vars[26] = 1;
					other.vars[59] = groupId;
					other.vars[63] = kind == 54 ? 0 : 1;
				} else if (kind == 90 && state != 3) {
					other.vars[48] = 1;
				}
				if (player.action == 83 && player.actionFrame == 3 && state != 2 && !isBlockedAhead() && other.isAhead(this)) {
					GameEngine.playSoundAsync(36);
					state = 2;
					if ((player.flags & 1) == 0) {
						vars[0] = 2304;
					} else {
						vars[0] = -2304;
					}
				}
			}
			return;
		}
		if (other.kind == 19211) {
			// The target's hit box is widened to 8192 either side of its x.
			int[] rect;
			(rect = other.getBounds())[0] = other.posX - 8192;
      rect[2] = other.posX + 8192;
			if (intersects(bounds, rect)) {
				// Targets not beyond the leading edge in the direction of travel are ignored. With
				// vars[0] at 0 none are ignored.
				if (vars[0] < 0 && other.posX > bounds[0] || vars[0] > 0 && other.posX < bounds[2]) {
					return;
				}
				if (other.isAhead(this)) {
					other.changeState(58, 2, true);
				} else {
					other.vars[39] = 1;
					other.changeState(197, 2, true);
				}
				GameEngine.animTimer++;
				if (kind == 54 || kind == 83) {
					GameEngine.playSoundAsync(23);
					state = 4;
				}
			}
			return;
		}
		if (other.kind == 2140 && intersects(bounds, other.getBounds())) {
			if (vars[0] < 0 && other.posX > bounds[0] || vars[0] > 0 && other.posX < bounds[2]) {
				return;
			}
			if (other.isAhead(this)) {
				other.flags ^= 1;
			}
			other.state = 7;
			other.vars[17] = 0;
			if (kind == 54 || kind == 83) {
				GameEngine.playSoundAsync(23);
				state = 4;
			}
		}
	}

	private void updateInfoZone() {
		if (state == 3) {
			return;
		}
		// vars 2 to 5 hold x, y, width and height, converted here to left, top, right and bottom.
		bounds[0] = vars[2];
		bounds[1] = vars[3];
		bounds[2] = vars[4] + bounds[0];
		bounds[3] = vars[5] + bounds[1];
		if (intersects(player.getBounds(), bounds)) {
			showZoneInfoBox();
		}
	}

	private void updateEventZone() {
		bounds[0] = vars[2];
		bounds[1] = vars[3];
		bounds[2] = vars[4] + bounds[0];
		bounds[3] = vars[5] + bounds[1];
		if (intersects(player.getBounds(), bounds)) {
			// vars[9] = -1 sends events on entry and exit, with vars[8] latching that the zone was entered. Values
			// 0, 1 and 2 each hold one climb flag while the player overlaps.
			if (vars[8] == 0 && vars[9] == -1) {
				if (vars[7] == vars[6]) {
					GameEngine.sendEvent(vars[7], 1);
					vars[8] = 1;
				} else if (vars[7] != 0) {
					GameEngine.sendEvent(vars[7], 1);
					vars[8] = 1;
				} else {
					GameEngine.sendEvent(vars[6], 1);
					vars[8] = 1;
				}
			} else if (vars[9] == 1) {
				GameEngine.climbUpBlocked = 1;
			} else if (vars[9] == 2) {
				GameEngine.ladderBlocked = 1;
			} else if (vars[9] == 0) {
				GameEngine.ladderLocked = 1;
			}
		} else if (vars[9] == 1 && GameEngine.climbUpBlocked != 0) {
			GameEngine.climbUpBlocked = 0;
		} else if (vars[9] == 2 && GameEngine.ladderBlocked != 0) {
			GameEngine.ladderBlocked = 0;
		} else if (vars[9] == 0 && GameEngine.ladderLocked != 0) {
			GameEngine.ladderLocked = 0;
		} else if (vars[8] == 1 && vars[9] == -1) {
			if (vars[7] == vars[6]) {
				GameEngine.sendEvent(vars[7], 0);
				vars[8] = 0;
			} else if (vars[7] != 0) {
				GameEngine.sendEvent(vars[7], 0);
				vars[8] = 0;
			} else {
				GameEngine.sendEvent(vars[6], 0);
				vars[8] = 0;
			}
		}
		if (vars[8] == 1 && vars[6] != 0 && vars[7] != 0 && vars[7] != vars[6]) {
			for (int idx = 0; idx < GameEngine.activeCount; idx++) {
				Actor other;
				if ((other = GameEngine.activeObjects[idx]).groupId == vars[6] && other.state != 0) {
					GameEngine.sendEvent(vars[7], 0);
					GameEngine.removeActor(this);
				}
			}
		}
	}

	/**
	 * State 6 removes the actor when its animation ends. Any other state switches to 4 at that
	 * point.
	 */
	private void updateHudAnimation() {
		if (isAtLastFrame() && state == 6) {
			state = 0;
			GameEngine.removeActor(this);
		} else if (isAtLastFrame()) {
			state = 4;
		}
	}

	private void updateKickStriker() {
		if (state == 0) {
			int[] myBounds = getBounds();
			// Kind 164 only registers with the player when it is ahead of the player.
			if (kind == 164 && !player.isAhead(this)) {
				return;
			}
			if (intersects(myBounds, player.getBounds()) && player.state != 9 && player.vars[84] == 0) {
				player.vars[49] = groupId;
				player.vars[84] = 1;
			}
		} else if (state == 1) {
			if (player.action == 83 && player.actionFrame == 3) {
				setAction(1);
				if (player.vars[84] == 1) {
					player.vars[84] = 0;
				}
			} else if (action == 1 && (kind == 164 && actionFrame == 4 || kind == 168 && actionFrame == 1)) {
				Actor other;
        int idx;
				// Grows the stored bounds in place, 6400 on the left edge and 12800 on the right,
				// to cover the swing.
				bounds[0] += 6400;
				bounds[2] += 12800;
				for (idx = 0; idx < GameEngine.enemyObjectCount; idx++) {
					if ((other = GameEngine.enemyObjects[idx]).kind != 19211 || GameEngine.enemyObjects[idx].state == 2 || GameEngine.enemyObjects[idx].state == 3 || !intersects(bounds, other.getBounds())) {
						continue;
					}
					spawnAttack(3);
					if (other.isAhead(this)) {
						other.changeState(58, 2, true);
					} else {
						other.vars[39] = 1;
						other.changeState(197, 2, true);
						GameEngine.playSoundAsync(36);
					}
					GameEngine.animTimer++;
					GameEngine.clearedCount++;
					// Only the first eligible kind 19211 target is hit.
					break;
				}
				// Moves to state 2 whether or not anything was hit.
				state = 2;
			}
		} else if (state == 2 && isAtLastFrame()) {
			setAction(2);
		}
	}

	/** Per-frame update of a throwable, driven off the {@link #state} state machine. */
	private void updateThrowable()
	{
		if (state == 0) {
			// player.vars[81] acts as a latch, so only one actor can claim the player until the
			// release at frame 5 below. The claiming actor's groupId is recorded in
			// player.vars[49].
			if (containsPoint(player.posX, player.posY, getBounds()) &&
			    player.state != 9 &&
			    player.vars[81] == 0) {
				getBounds(); player.getBounds();
				player.vars[49] = groupId;
				player.vars[81] = 1;
				return;
			}
		} else if (state == 5) {
			setAction(vars[4]);
			// The post-increment compares the old value. Counting from the 0 set on entry, the
			// actor returns to state 0 on its 121st tick in state 5.
			if (kind == 160 && vars[7]++ >= 120) {
				state = 0;
				setAction(vars[0]);
				return;
			}
		} else if (state == 1) {
			if (player.action == 10) {
				// A vars[7] of -1 suppresses spawning the extra state-1 copy when this actor
				// launches.
				if (player.actionFrame == 0 && kind == 160 && vars[7] != -1) {
					state = 5;
					vars[7] = 0;
					setAction(vars[4]);
					Actor lc = new Actor(160, 14, posX >> 8, posY >> 8, new int[]{ 1 });
					lc.state = 1;
					return;
				}
				if (player.actionFrame == 0 && kind == 140 && vars[7] != -1) {
					state = 5;
					vars[7] = 0;
					setAction(vars[4]);
					removeIndicator();
					Actor lc = new Actor(140, 19, posX >> 8, posY >> 8, new int[]{ 0 });
					lc.state = 1;
					lc.removeIndicator();
					return;
				}
				// At frame 5 of player action 10 the actor launches from the player's X. The
				// player's facing bit can set this actor's bit0 but never clears it.
				if (player.actionFrame == 5) {
					state = 2;
					this.angle = 2;
					setAction(vars[2]);
					if (player.vars[81] == 1) player.vars[81] = 0;
					if ((player.flags & 1) != 0) flags |= 1;
					posX = player.posX;
					return;
				}
			}
		} else if (state == 2) {
			setAction(vars[2]);
			boolean facingRight = (flags & 1) != 0;
			// Rounds to the nearest tile (4096 units each, as ">> 12" implies) before the one-tile
			// step back when bit0 is set. For example, posX 10240 gives (10240 + 2048) >> 12 = 3,
			// while posX 10000 gives 2.
			int headX = (posX + 2048) >> 12;
			if (facingRight) headX--;
			int headY = (posY >> 12) - 1;
			boolean hitGroundI = isWallTile(getTile(headX, headY));

			switch (kind) {
				case 119:
				case 122:
				case 123:
				case 125:
				case 140:
				case 159:
				case 161:
					break;
				case 160: {
					for (int i = 0; i < GameEngine.obstacleCount; i++) {
						Actor s = GameEngine.obstacleObjects[i];
						if (s.kind == 77 && s.state == 0 &&
						    intersects(getBounds(), s.getBounds())) {
							s.state = 1;
							s.setAction(60);
							showInfoBox(4, true);
							state = 4;
							this.angle = 2;
							break;
						}
					}
					for (int i = 0; i < GameEngine.blockCount; i++) {
						Actor s2 = GameEngine.blockObjects[i];
						if (s2.state == 0 &&
						    intersects(getBounds(), s2.getBounds())) {
							s2.target = null;
							s2.interact(9, flags ^ 1, 13);
							GameEngine.shakeScreen(16, 16);
							state = 4;
							this.angle = 2;
							showInfoBox(4, true);
							break;
						}
					}
					break;
				}
				default:
					// Kinds not listed above only move. They skip every collision check below and
					// never leave state 2 on their own.
					posX += vars[5] * (facingRight ? -1 : 1);
					return;
			}

			// The patroller, enemy and ground checks can all succeed in one tick. Each one only
			// re-sets state 3 and the hit action, so their order decides which targets get
			// affected.
			for (int i = 0; i < GameEngine.patrolCount; i++) {
				Actor c = GameEngine.patrolObjects[i];
				if (c.state == 7) continue;
				if (!intersects(getBounds(), c.getBounds())) continue;
				setAction(vars[3]);
				if (kind == 160) new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 30, 0, 1 });
				spawnAttack(3);
				// The earlier kind-160 loop may already have set state to 4 this tick. In that
				// case the patroller is hit instead of switched, and state 3 then overrides the 4 so
				// the hit animation plays before removal.
				if (c.vars[9] != 0 && state != 4) c.state = 4;
				else c.takePatrollerHit(25, 0);
				state = 3;
				break;
			}
			for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
				Actor hitEnemy = GameEngine.enemyObjects[i];
				if (hitEnemy.kind != 19211 || hitEnemy.state == 2 || hitEnemy.state == 3) continue;
				if (hitEnemy.state == 0 && hitEnemy.subState == 2) continue;
				if (!intersects(getBounds(), hitEnemy.getBounds())) continue;
				int hitAction = 58;
				if (kind == 161) {
					if (!hitEnemy.isAhead(player)) hitEnemy.flags ^= 1;
					// Places this actor 8192 units on the side given by bit0: 8192 further along X
					// when it is set, 8192 back when it is clear.
					posX = hitEnemy.posX + (((flags & 1) != 0 ? 1 : -1) << 13);
					hitAction = 18;
				} else if (kind == 160) {
					new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 30, 0, 1 });
				}
				setAction(vars[3]);
				spawnAttack(3);
				if (hitEnemy.isAhead(player)) hitEnemy.changeState(hitAction, 2, true);
				else {
					hitEnemy.vars[39] = 1;
					hitEnemy.changeState(197, 2, true);
					GameEngine.playSoundAsync(36);
				}
				GameEngine.animTimer++;
				GameEngine.clearedCount++;
				state = 3;
				break;
			}
			if (hitGroundI) {
				if (kind == 160) new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 30, 0, 1 });
				setAction(vars[3]);
				spawnAttack(3);
				state = 3;
			}
			// Movement still applies on the tick a hit sets state 3. With bit0 set the actor moves
			// toward smaller X.
			posX += vars[5] * (facingRight ? -1 : 1);
			return;
		} else if (state == 3) {
			// State 4 removes the actor on the following tick.
			if (isAtLastFrame()) state = 4;
			return;
		} else if (state == 4) {
			GameEngine.removeActor(this);
			return;
		}
	}

	/** Armed: applies its effect to the player and nearby entities; triggered: explodes and knocks out overlapping enemies. */
	private void updateExplosiveObstacle()
	{
		if (state == 0) {
			if (subState == 59 || subState == 63) {
				// The effect is skipped while the player is in state 9 and either has a larger
				// posY or is within 6400 vertically.
				if (player.state == 9 && (player.posY > posY ||
				    GameEngine.abs(player.posY - posY) < 6400)) return;
				int off = (subState == 59) ? 15104 : 13824;
				clampBeside(player, off);
			}
			for (int i = 0; i < GameEngine.activeCount; i++) {
				Actor aw = GameEngine.activeObjects[i];
				if (aw.kind == 19211 || aw.kind == 17420)
					if (aw.hasViewFlag(4) &&
					    (subState == 59 || subState == 63))
						clampBeside(aw, (subState == 59) ? 15104 : 13824);
			}
			return;
		}
		if (state == 1) {
			// Two-stage explosion. Action 60 ends and switches to 61, which spawns effects and
			// clears overlapping 19211 entities; the actor is removed when 61 ends.
			if (action == 60 && isAtLastFrame()) {
				setAction(61);
				spawnAttack(4);
				new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 14, 0, 1 });
				for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
					Actor es = GameEngine.enemyObjects[i];
					if (es.kind != 19211) continue;
					if (!intersects(bounds, es.getBounds())) continue;
					if (es.state == 2) continue;
					es.changeState(58, 2, true);
					GameEngine.animTimer++;
					GameEngine.clearedCount++;
				}
			}
			if (action == 61 && isAtLastFrame()) GameEngine.removeActor(this);
			return;
		}
	}

	private void updateRideObstacle()
	{
		if (!GameEngine.ridingLevel) return;
		// Stays inactive until GameEngine.currentWorld reaches vars[6].
		if (vars[6] > GameEngine.currentWorld) return;
		int[] ownBox = getBounds();
		// ">>" binds looser than "-", so this moves the box's top edge to its vertical midpoint.
		// With top 0 and bottom 8192, the top becomes 4096.
		ownBox[1] += ownBox[3] - ownBox[1] >> 1;
		int[] playerBox = player.getBounds();
		// angle becomes 2 only when the player's bottom is above this actor's midpoint and the
		// player is not in state 25.
		if (playerBox[3] < ownBox[1] && player.state != 25) angle = 2;
		else angle = 1;
		prevX = posX; prevY = posY;
	}

	/** Counts down, then drops each frame until the tile beside it matches, then removes itself. */
	private void updateFallingPlatform()
	{
		switch (state) {
		case 1:
		case 4: {
			if (action == 27 && isAtLastFrame()) setAction(28);
			// A vars[0] of zero or less still costs one tick here before the switch to state 2.
			vars[0]--;
			if (vars[0] <= 0) {
				state = 2;
				setAction(29);
			}
			return;
		}
		case 2: {
			if (action == 29 && !isAtLastFrame()) return;
			setAction(30);
			// Drops half a tile (2048) per tick and probes two tiles to the side given by bit0.
			// The move to state 3 then removes the actor on the next tick.
			posY += 2048;
			int tx = (posX >> 12) + ((flags & 1) != 0 ? 2 : -2);
			if (isFloorTile(getTile(tx, posY >> 12))) {
				state = 3;
				return;
			}
			return;
		}
		case 3: {
			int i = 0;
			while (i < GameEngine.fallingPlatformCount) {
				if (GameEngine.fallingPlatforms[i] == this) {
					// Keeps the player's vars[80] index consistent before this entry leaves
					// fallingPlatforms. It decrements only if this actor is found at or below that
					// index, so an actor not in the pool changes nothing.
					if (i <= player.vars[80]) player.vars[80]--;
					break;
				}
				i++;
			}
			GameEngine.removeActor(this);
			return;
		}
		}
	}

	private void trackPlayerHeight()
	{
		if (state != 2) return;
		// The threshold sits 3072 units above the bottom of this actor's bounds.
		int thresholdY = bounds[3] - 3072;
		if (player.posY < thresholdY) { angle = 2; targetId = 1; }
		else                    { angle = 1; targetId = 2; }
	}

	/** Falling hazard: drops once the player is below it and hurts the player on contact. */
	private void updateFallingHazard()
	{
		if (state == 0 || state == 3) {
			if (horizontalOverlap(player.getBounds(), getBounds()) >= 10 && player.posY > posY) {
				state = 1;
				GameEngine.playSoundAsync(37);
				return;
			}
			if (state == 0) {
				int[] box = new int[4];
				// Widens the box by 8704 on each side. The warning attack fires once, because
				// state 3 skips this widened check.
				box[0] = bounds[0] - 8704;
				box[1] = bounds[1];
				box[2] = bounds[2] + 8704;
				box[3] = bounds[3];
				if (horizontalOverlap(player.getBounds(), box) >= 10 && player.posY > posY) {
					spawnAttack(12);
					state = 3;
				}
			}
			return;
		}
		if (state == 1) {
			// Falls 2048 per tick until it overlaps the player or the tile below belongs to group
			// A.
			posY += 2048;
			if (horizontalOverlap(player.getBounds(), getBounds()) >= 10 &&
			    verticalOverlap(player.getBounds(), getBounds()) != 0) {
				player.interact(40,
				    (posX >= player.posX ? 1 : 0), 6);
				setAction(1);
				state = 2;
				return;
			}
			int tx = posX >> 12;
			int ty = (posY >> 12) + 1;
			if (isFloorTile(getTile(tx, ty))) {
				setAction(1);
				state = 2;
			}
		}
		if (state == 2 && action == 1 && isAtLastFrame())
			GameEngine.removeActor(this);
	}

	/** Hazard variants selected by vars[5]. */
	private void updateHazard()
	{
		Actor p = player;
		int mode = vars[5];
		if (mode == 0) {
			if (state == 0) {
				if (horizontalOverlap(p.getBounds(), getBounds()) >= 10 &&
				    verticalOverlap(p.getBounds(), getBounds()) != 0 &&
				    isAttackable(p)) {
					p.interact(vars[9],
					    (posX >= p.posX ? 1 : 0), 6);
					spawnAttack(4);
					new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
					GameEngine.removeActor(this);
					GameEngine.ammoLeft++;
				}
				if (vars[8] == 1) {
					for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
						Actor sh = GameEngine.enemyObjects[i];
						if (sh.kind != 19211 || sh.kind != 19211) continue;
						int ol = horizontalOverlap(sh.getBounds(), getBounds());
						if (ol != 100 ||
						    verticalOverlap(sh.getBounds(), getBounds()) == 0) continue;
						sh.changeState(58, 2, true);
						spawnAttack(4);
						new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
						GameEngine.removeActor(this);
					}
				}
				for (int i = 0; i < GameEngine.activeCount; i++) {
					Actor sp = GameEngine.activeObjects[i];
					if (sp.kind != 65 || sp.kind != 65) continue;
					if (sp.vars[5] != 1) continue;
					if (sp.state != 2) continue;
					if (intersects(bounds, sp.getBounds())) state = 1;
				}
				return;
			}
			if (state == 1) {
				if (action == 2 && isAtLastFrame()) { state = 3; return; }
				return;
			}
			if (state == 3) {
				int ol = horizontalOverlap(p.getBounds(), bounds);
				if (ol >= 15 && verticalOverlap(p.getBounds(), bounds) != 0 &&
				    isAttackable(p))
					p.interact(vars[9], (posX >= p.posX ? 1 : 0), 6);
				for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
					Actor sj = GameEngine.enemyObjects[i];
					if (sj.kind != 19211) continue;
					if (intersects(bounds, sj.getBounds())) sj.changeState(58, 2, true);
				}
				spawnAttack(4);
				new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
				GameEngine.removeActor(this);
				GameEngine.ammoLeft++;
			}
			return;
		}
		if (mode == 1) {
			if (state == 0) {
				if (intersects(bounds, p.getBounds()) && isAttackable(p)) {
					GameEngine.playSoundAsync(29);
					state = 1;
					if (p.vars[27] == 0) p.vars[27] = 1;
				} else {
					p.vars[27] = 0;
				}
				if (vars[8] == 1) {
					for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
						Actor tk = GameEngine.enemyObjects[i];
						if (tk.kind != 19211) continue;
						if (intersects(bounds, tk.getBounds())) {
							GameEngine.playSoundAsync(29);
							state = 1;
						}
					}
				}
				return;
			}
			if (state == 1) {
				if (p.vars[27] == 1) p.vars[27] = 0;
				setAction(4);
				if (action == 4 && isAtLastFrame()) {
					int[] pb = new int[4];
					// The trigger zone is this actor's bounds widened by vars[6] on both sides.
					pb[0] = bounds[0] - vars[6];
					pb[1] = bounds[1];
					pb[2] = bounds[2] + vars[6];
					pb[3] = bounds[3];
					if (intersects(pb, p.getBounds()))
						p.interact(vars[9], (posX >= p.posX ? 1 : 0), 6);
					for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
						Actor tm = GameEngine.enemyObjects[i];
						if (tm.kind != 19211) continue;
						if (tm.state == 2 || tm.state == 3) continue;
						if (intersects(pb, tm.getBounds()))
							tm.changeState(58, 2, true);
					}
					new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
					spawnAttack(4);
					state = 3;
				}
			} else if (state == 2) {
				setAction(4);
				// Slowed motion divides with integer truncation. With vars[0] = 9 and vars[2] = 3,
				// a normal tick moves 9 and leaves 6, while a slowed tick moves 3 and leaves 8.
				// Any vars[2] below 3 gives no slowdown at all in slowed mode.
				if (paused && delay <= 0) {
					posX += vars[0] / 3;
					posY += vars[1] / 3;
					if (vars[0] > 0) vars[0] -= vars[2] / 3;
				} else {
					posX += vars[0];
					posY += vars[1];
					if (vars[0] > 0) vars[0] -= vars[2];
				}
				for (int i = 0; i < GameEngine.activeCount; i++) {
					Actor sp = GameEngine.activeObjects[i];
					if (sp.kind != 65) continue;
					if (sp.vars[5] != 1 || sp == this) continue;
					if (sp.state != 0) continue;
					if (intersects(bounds, sp.getBounds())) sp.state = 1;
				}
				for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
					Actor tr2 = GameEngine.enemyObjects[i];
					if (tr2.kind != 19211) continue;
					if (tr2.state == 2 || tr2.state == 3) continue;
					if (intersects(bounds, tr2.getBounds())) {
						tr2.changeState(58, 2, true);
						new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
						state = 3;
					}
				}
				if (action == 4 && isAtLastFrame()) {
					if (intersects(bounds, p.getBounds()))
						p.interact(vars[9], (posX >= p.posX ? 1 : 0), 6);
					new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
					spawnAttack(4);
					state = 3;
				}
				return;
			} else if (state == 3) {
				if (isAtLastFrame()) {
					GameEngine.removeActor(this);
					GameEngine.ammoLeft++;
				}
				return;
			}
			return;
		}
		if (mode == 2) {
			if (state == 0) {
				int[] pb = new int[4];
				pb[0] = bounds[0] - vars[6];
				pb[1] = bounds[1];
				pb[2] = bounds[2] + vars[6];
				pb[3] = bounds[3];
				if (intersects(pb, p.getBounds()) &&
				    p.posY > posY - 5120 &&
				    p.posY < posY + 5120 &&
				    isCollidable(p)) {
					Actor pat = findObstacleBetween(this, p, p.posY - 15360, p.posY);
					if (!isObstruction(pat)) state = 2;
				}
				return;
			}
			if (state == 2) {
				setAction(34);
				if (action == 34 && isAtLastFrame()) state = 1;
				return;
			}
			if (state == 1) {
				setAction(7);
				if (p.posX > posX) setAction(33);
				if (vars[7] <= 0 && hasViewFlag(4) && !GameEngine.inMenu) {
					Actor m = findObstacleBetween(this, p, p.posY - 15360, p.posY);
					if (!isObstruction(m)) {
						int shotY = (bounds[1] + 512) >> 8;
						int shotX = posX >> 8;
						if (p.posX < bounds[0]) shotX = (posX >> 8) + 18;
						// Shot speed of ±2048 in X, directed toward the player's side.
						int shotSpeedX = (p.posX < posX) ? -2048 : 2048;
						Actor shotActor = new Actor(7, 3, shotX, shotY,
						    new int[]{ shotSpeedX, 0, 0, 0, 10, 0, 0 });
						shotActor.flags |= flags & 1;
						shotActor.owner = this;
						shotActor.updateByKind();
						// Ten ticks of cooldown, and the decrement below runs on this same tick.
						// Shots are therefore at least 10 ticks apart.
						vars[7] = 10;
						GameEngine.playSoundAsync(9);
					}
				}
				if (vars[7] > 0) {
					vars[7]--;
				}
				return;
			}
			if (state == 3) {
				if (p.action == 54) {
					if (p.isAtLastFrame()) {
						interact(9, (flags ^ 1), 7);
						spawnAttack(4);
						GameEngine.removeActor(this);
						GameEngine.ammoLeft++;
					}
				} else {
					setAction(8);
				}
				if (!hasViewFlag(4)) {
					GameEngine.removeActor(this);
					GameEngine.ammoLeft++;
				}
			}
			return;
		}
		if (mode == 3) {
			if (state == 0) {
				int[] pb = new int[4];
				pb[0] = bounds[0] - vars[6];
				pb[1] = bounds[1];
				pb[2] = bounds[2] + vars[6];
				pb[3] = bounds[3];
				if (intersects(pb, p.getBounds()) &&
				    p.posY > posY - 5120 &&
				    p.posY < posY + 5120 &&
				    isCollidable(p)) {
					Actor pat = findObstacleBetween(this, p, p.posY - 15360, p.posY);
					if (!isObstruction(pat)) state = 2;
				}
				return;
			}
			if (state == 2) {
				setAction(0);
				if (action == 0 && isAtLastFrame()) {
					state = 1;
					GameEngine.playSoundAsync(29);
				}
				return;
			}
			if (state == 1) {
				setAction(5);
				if (vars[7] <= 0) {
					if (isAtLastFrame()) state = 3;
				} else {
					vars[7]--;
				}
				return;
			}
			if (state == 3) {
				int[] sp = new int[]{ 36, 0, 1 };
				// vars[13] is set to 1 only after this check on the first tick. The next two ticks
				// spawn a pair at ±60 and then ±90; after that vars[13] stays above 2 and nothing
				// more is spawned here.
				if (vars[13] >= 1 && vars[13] <= 2) {
					vars[13]++;
					if (vars[13] >= 2) {
						new Actor(8, 1, (posX >> 8) + 30 * vars[13],
						    (bounds[1] >> 8) + (GameEngine.nextRandom() & 1), sp);
						new Actor(8, 1, (posX >> 8) - 30 * vars[13],
						    (bounds[1] >> 8) + (GameEngine.nextRandom() & 1), sp);
					}
				}
				if (vars[10] == 0) {
					vars[13] = 1;
					new Actor(8, 1, posX >> 8, bounds[1] >> 8, sp);
					spawnAttack(4);
				}
				if (vars[10] == 2) setAction(8);
				// vars[10] counts 0 to 3 and then holds. The single spawn fires at 0 and action 8
				// is set at 2.
				if (vars[10] < 3) vars[10]++;
				if (!hasViewFlag(4)) {
					GameEngine.removeActor(this);
					GameEngine.ammoLeft++;
				}
				return;
			}
			return;
		}
		if (mode == 4) {
			int[] xb = new int[4];
			xb[0] = bounds[0] - vars[6];
			xb[1] = bounds[1];
			xb[2] = bounds[2] + vars[6];
			xb[3] = bounds[3];
			if (state == 0) {
				if (intersects(xb, p.getBounds()) &&
				    p.posY > posY - 5120 &&
				    p.posY < posY + 5120 &&
				    isCollidable(p)) {
					state = 2;
				}
				return;
			}
			if (state == 2) {
				setAction(0);
				if (action == 0 && isAtLastFrame()) state = 1;
				return;
			}
			if (state == 1) {
				setAction(6);
				if (vars[7] <= 0 && action == 6 && isAtLastFrame()) {
					// At firing time the reach shrinks to half of vars[6] on each side.
					xb[0] = bounds[0] - vars[6] / 2;
					xb[1] = bounds[1];
					xb[2] = bounds[2] + vars[6] / 2;
					xb[3] = bounds[3];
					new Actor(8, 1,
					    (posX + (bounds[2] - bounds[0]) / 2) >> 8,
					    bounds[1] >> 8, new int[]{ 14, 0, 1 });
					spawnAttack(4);
					if (intersects(xb, p.getBounds()) &&
					    p.state != 8)
						p.interact(vars[9],
						    (posX >= p.posX ? 1 : 0), 6);
					for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
						Actor sd = GameEngine.enemyObjects[i];
						if (sd.kind != 19211) continue;
						if (GameEngine.enemyObjects[i].state == 2) continue;
						if (GameEngine.enemyObjects[i].state == 3) continue;
						if (intersects(xb, sd.getBounds()))
							sd.changeState(58, 2, true);
					}
					state = 3;
				}
				if (vars[7] > 0) { vars[7]--; }
				return;
			}
			if (state == 3) {
				setAction(8);
				if (!hasViewFlag(4)) {
					GameEngine.removeActor(this);
					GameEngine.ammoLeft++;
				}
			}
			return;
		}
		if (mode != 5) return;
		if (state == 0) {
			if (p.state == 25) return;
			int[] cb = new int[4];
			// Builds a 1×1 probe box at posX/posY plus half the width and height, so only a point
			// has to touch.
			cb[0] = posX + (bounds[2] - bounds[0] >> 1);
			cb[1] = posY + (bounds[3] - bounds[1] >> 1);
			cb[2] = cb[0] + 1;
			cb[3] = cb[1] + 1;
			int[] ob = GameEngine.vehicles[p.vars[54]].getBounds();
			// Only the lower half of the vehicles entry selected by player.vars[54] is tested.
			ob[1] += ob[3] - ob[1] >> 1;
			if (intersects(cb, ob)) state = 3;
			if (vars[8] == 1) {
				for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
					Actor ts = GameEngine.enemyObjects[i];
					if (ts.kind != 19211) continue;
					if (ts.kind != 19211) continue;
					if (intersects(cb, ts.getBounds())) state = 3;
				}
			}
			return;
		}
		if (state == 1) {
			if (action == 26 && isAtLastFrame()) state = 3;
			return;
		}
		if (state == 3) {
			int[] ob = GameEngine.vehicles[p.vars[54]].getBounds();
			ob[1] += ob[3] - ob[1] >> 1;
			if (intersects(bounds, ob))
				p.interact(vars[9], (posX >= p.posX ? 1 : 0), 19);
			for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
				Actor tu = GameEngine.enemyObjects[i];
				if (tu.kind != 19211) continue;
				if (intersects(bounds, tu.getBounds()))
					tu.changeState(58, 2, true);
			}
			spawnAttack(4);
			new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 2, 0, 1 });
			GameEngine.removeActor(this);
			GameEngine.ammoLeft++;
		}
	}

	private static boolean isAttackable(Actor victim)
	{
		// Returns true only for the listed player actions, plus action 142 when the kind is 18954.
		if (victim.action == 0 || victim.action == 6 || victim.action == 126 ||
		    victim.action == 46 || victim.action == 4 || victim.action == 207 ||
		    victim.action == 208 || victim.action == 90 || victim.action == 215 ||
		    victim.action == 129 || victim.action == 2 || victim.action == 13 ||
		    victim.action == 14 || victim.action == 57 || victim.action == 100 ||
		    victim.action == 101 || victim.action == 140) return true;
		if (victim.kind == 18954 && victim.action == 142) return true;
		return false;
	}

    public static int spawnCount;

    // ------------------------------------------------------------------
    //  updateBreakableBlock — pushes the player and nearby actors, or bursts into
    //                debris and breaks the marked actors it touches.
    // ------------------------------------------------------------------
    private void updateBreakableBlock() {
        // State 0 pushes the player and every active actor for which hasViewFlag(4) holds, except
        // kinds 78, 165, 54 and 83.
        if (state == 0) {
            clampBeside(player, 6144);
            for (int i = 0; i < GameEngine.activeCount; i++) {
                Actor t;
                if ((t = GameEngine.activeObjects[i]).hasViewFlag(4) && t.kind != 78 && t.kind != 165 && t.kind != 54 && t.kind != 83) {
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
            // units right of this actor. updateBurstBall uses the same eight offsets.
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
            bounds[0] -= 10240;
            bounds[1] += 10240;
            bounds[2] += 10240;
            for (int j = 0; j < GameEngine.enemyObjectCount; j++) {
                Actor enemy;
                // The state != 2 check keeps a kind-19211 enemy from being broken, and viewFlags
                // from being counted, twice.
                if ((enemy = GameEngine.enemyObjects[j]).kind == 19211 && intersects(this.bounds, enemy.getBounds()) && enemy.state != 2) {
                    enemy.changeState(58, 2, true);
                    GameEngine.animTimer++;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  updateBurstBall — kicked by the player, flies, and bursts
    //                       when it hits a block (1093) or another 90.
    // ------------------------------------------------------------------
    private void updateBurstBall() {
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
                    GameEngine.focusActor = this;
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
            for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
                if (GameEngine.enemyObjects[i].hasViewFlag(4) && GameEngine.enemyObjects[i].state != 2 && GameEngine.enemyObjects[i].state != 3) {
                    interactWith(GameEngine.enemyObjects[i]);
                }
            }
            for (int i = 0; i < GameEngine.blockCount; i++) {
                Actor t;
                if ((t = GameEngine.blockObjects[i]).state == 0) {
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
            for (int i = 0; i < GameEngine.burstCount; i++) {
                Actor t = GameEngine.burstObjects[i];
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
                box.attachIndicator(5, 6, -10);
                subState = 2;
            }
            if (action == 4 && isAtLastFrame() && subState == 2) {
                int[] args = {15, 0, 1};
                Actor gib;
                (gib = new Actor(8, 1, posX + 1280 >> 8, posY - 8192 >> 8, args)).owner = this;
                gib.angle = 1;
                new Actor(8, 1, posX >> 8, posY - 2048 >> 8, args).owner = this;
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
                // When the camera followed this actor, the reference is dropped and
                // cameraSnapping is set; updateMovingPlatform and updateTileGate do the same.
                if (this == GameEngine.focusActor) {
                    GameEngine.focusActor = null;
                    GameEngine.cameraSnapping = true;
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  takeCombatHit — lowers vars[8] by a hit; spawns debris at some values and
    //            breaks apart (state 3) when it runs out.
    // ------------------------------------------------------------------
    private void takeCombatHit(final int relDamage, final int relType) {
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
            // hitBlink and vars[9] are reset only on the first hit that leaves vars[8] above zero.
            if (!hitBlink) {
                hitBlink = true;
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
            new Actor(8, 1, posX - 13056 >> 8, posY - 10240 >> 8, array).angle = 1;
        }
    }

    // ------------------------------------------------------------------
    //  updateTurret — melee and projectile attack AI.
    // ------------------------------------------------------------------
    private void updateTurret() {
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
            } else if (player.posX > posX) {
                clampBeside(player, 9728);
            }
        }
        if (state == 0) {
            // This triggers when the player is within 180 units horizontally (46080) and 40
            // vertically (10240), and to the left of this actor.
            if (GameEngine.abs(posX - player.posX) < 46080 && GameEngine.abs(posY - player.posY) < 10240 && posX > player.posX && player.state != 9 && player.state != 4) {
                if (!GameEngine.menuOpen && vars[13] == 0) {
                    GameEngine.sendEvent(254, 4);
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

    //  isObstruction — true for an actor of kind -1, or of kind 1084 in
    //  state 0 or 1, 1045 or 1092 in state 0 or 3, or 1093 in state 0.
    //  False for null and everything else.
    private static boolean isObstruction(final Actor entity) {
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
    //  updateAttackSweep — attack sweep: hits actors in the box in front of this
    //                one and sets off swings it touches.
    // ------------------------------------------------------------------
    private void updateAttackSweep() {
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
            for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
                // Enemies are hit only on the sweep's first update (vars[0] == 0) and only by a sweep with
                // no owner.
                if (!GameEngine.enemyObjects[i].hasViewFlag(4) || GameEngine.enemyObjects[i].state == 2 || !intersects(GameEngine.enemyObjects[i].getBounds(), bounds) || vars[0] != 0 || owner != null) {
                    continue;
                }
                Actor between;
                // In player states 11 and 19 no obstacle is looked up, so isObstruction sees null
                // and the enemy is always hit.
                if (player.state != 11 && player.state != 19) {
                    between = findObstacleBetween(this, GameEngine.enemyObjects[i], bounds[1], bounds[3]);
                } else {
                    between = null;
                }
                if (!isObstruction(between)) {
                    GameEngine.enemyObjects[i].interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                }
            }
            // The player is hit only on the sweep's second update (vars[0] == 1) and only by an owned
            // sweep, with the owner's vars[21] as the first argument.
            if (owner != null && intersects(player.getBounds(), bounds) && vars[0] == 1 && !isObstruction(Actor.findObstacleBetween(this, player, bounds[1], bounds[3]))) {
                player.interact(owner.vars[21], flags & 0x1, 5);
            }
            if (owner == null) {
                for (int i = 0; i < GameEngine.patrolCount; ++i) {
                    final Actor t;
                    if ((t = GameEngine.patrolObjects[i]) != null && intersects(t.getBounds(), bounds) && vars[0] == 0 && !isObstruction(Actor.findObstacleBetween(this, t, bounds[1], bounds[3]))) {
                        t.interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                    }
                }
                for (int i = 0; i < GameEngine.diveBossCount; ++i) {
                    final Actor t;
                    if ((t = GameEngine.diveBosses[i]) != null && intersects(t.getBounds(), bounds) && vars[0] == 0 && !isObstruction(Actor.findObstacleBetween(this, t, bounds[1], bounds[3]))) {
                        t.interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                    }
                }
                for (int i = 0; i < GameEngine.turretCount; ++i) {
                    final Actor t;
                    if ((t = GameEngine.turretObjects[i]) != null && intersects(t.getBounds(), bounds) && vars[0] == 0 && !isObstruction(Actor.findObstacleBetween(this, t, bounds[1], bounds[3]))) {
                        t.interact(20, (flags & 0x1) == 0x0 ? 0 : 1, 5);
                        // The break limits each update of the sweep to one turret.
                        break;
                    }
                }
            }
            for (int i = 0; i < GameEngine.hazardCount; ++i) {
                if (intersects(GameEngine.hazardObjects[i].getBounds(), bounds) && vars[0] == 0 && GameEngine.hazardObjects[i].state != 3 && !isObstruction(Actor.findObstacleBetween(this, GameEngine.hazardObjects[i], bounds[1], bounds[3]))) {
                    // A hazard whose vars[5] is 2 spawns an effect at its top edge and breaks; 3
                    // only breaks it; other values leave it alone.
                    switch (GameEngine.hazardObjects[i].vars[5]) {
                        case 2: {
                            int[] array2 = {2, 0, 1};
                            new Actor(8, 1, (GameEngine.hazardObjects[i].posX >> 8), (GameEngine.hazardObjects[i].bounds[1] >> 8), array2);
                            GameEngine.hazardObjects[i].state = 3;
                            break;
                        }
                        case 3: {
                            GameEngine.hazardObjects[i].state = 3;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            // Swings are not limited to the first update: any swing still in state 0 is set off
            // on any update of the sweep.
            for (int i = 0; i < GameEngine.swingCount; ++i) {
                final Actor t3;
                if (intersects((t3 = GameEngine.swingObjects[i]).getBounds(), bounds) && t3.state == 0) {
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
    //  updateMovingPlatform — moves back and forth between two points, carrying
    //                 the player while the player rides it.
    // ------------------------------------------------------------------
    private void updateMovingPlatform() {
        // Bit 30 of flags is set again on every update, whatever the state.
        flags |= 0x40000000;
        if (state == 0) {
            followRider(player);
        } else if (state == 2) {
            if (player.vars[40] == 0) {
                followRider(player);
            }
            if (vars[19] < vars[7]) {
                int endX;
                int endY;
                // vars[22] picks the endpoint to head for: 0 means (vars[3], vars[1]) and 1 means
                // (vars[2], vars[0]).
                if (vars[22] == 0) {
                    endX = vars[3];
                    endY = vars[1];
                } else {
                    endX = vars[2];
                    endY = vars[0];
                }
                // When both endpoints share an x, the x step is zero; the same applies to y below.
                if (vars[3] != vars[2]) {
                    // The step is recomputed every update as remaining distance over remaining
                    // steps, so truncation never builds up. For example, 1000 over 3 steps moves
                    // 333, then 667 / 2 = 333, then 334 / 1 = 334, which lands exactly on the
                    // endpoint. The divisor is at least 1 because vars[19] < vars[7].
                    vars[20] = (endX - posX) / (vars[7] - vars[19]);
                } else {
                    vars[20] = 0;
                }
                if (vars[1] != vars[0]) {
                    vars[21] = (endY - posY) / (vars[7] - vars[19]);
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
                    // If the camera follows this actor, it lets go of it and the endpoint is
                    // kept. Otherwise, incrementing and then taking the remainder by 2 toggles the
                    // endpoint between 0 and 1.
                    if (GameEngine.focusActor == this) {
                        GameEngine.focusActor = null;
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
    //  updateTileGate — four-state open/close cycle that sets tiles as it goes.
    // ------------------------------------------------------------------
    private void updateTileGate() {
        // States 0 and 2 hold and restamp their tiles on every update; only states 1 and 3
        // advance, each when its animation ends.
        if (state == 0) {
            setAction(9);
            stampTilesSix();
            if (action == 9 && isAtLastFrame() && this == GameEngine.focusActor) {
                GameEngine.focusActor = null;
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
            if (action == 7 && isAtLastFrame() && this == GameEngine.focusActor) {
                GameEngine.focusActor = null;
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
    //  updateLeavingMarker — once an event sets state 1, plays action 6 (3 for a nonzero variant), then removes itself.
    // ------------------------------------------------------------------
    private void updateLeavingMarker() {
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
    //  setTileSixIfTen — if tile (x+1, y+1) is 10, it becomes 6.
    // ------------------------------------------------------------------
    private void setTileSixIfTen() {
        final int tx = posX >> 12;
        final int ty = posY >> 12;
        // setTileSixIfTen and setTileTenIfSix undo each other on the same tile; any other tile value
        // is left alone.
        if (GameEngine.tileAt(tx + 1, ty + 1) == 10) {
            GameEngine.setTile(tx + 1, ty + 1, (byte) 6);
        }
    }

    // ------------------------------------------------------------------
    //  setTileTenIfSix — if tile (x+1, y+1) is 6, it becomes 10.
    // ------------------------------------------------------------------
    private void setTileTenIfSix() {
        final int tx = posX >> 12;
        final int ty = posY >> 12;
        if (GameEngine.tileAt(tx + 1, ty + 1) == 6) {
            GameEngine.setTile(tx + 1, ty + 1, (byte) 10);
        }
    }

    // Walks through the four phases; subState 2 uses actions 0-3, otherwise actions 4-7.
    private void updateOneTileGate() {
        if (subState == 2) {
            if (state == 0) {
                setAction(0);
                setTileSixIfTen();
                if (action == 0 && isAtLastFrame() && this == GameEngine.focusActor && vars[0] == 2) {
                    GameEngine.focusActor = null;
                    GameEngine.cameraSnapping = true;
                    return;
                }
            } else if (state == 1) {
                setAction(1);
                if (action == 1 && isAtLastFrame()) {
                    state = 2;
                    setTileTenIfSix();
                    return;
                }
            } else if (state == 2) {
                setAction(2);
                setTileTenIfSix();
                if (action == 2 && isAtLastFrame() && this == GameEngine.focusActor && vars[0] == 2) {
                    GameEngine.focusActor = null;
                    GameEngine.cameraSnapping = true;
                    return;
                }
            } else if (state == 3) {
                setAction(3);
                if (action == 3 && isAtLastFrame()) {
                    state = 0;
                    setTileSixIfTen();
                    return;
                }
            }
        } else if (state == 0) {
            setAction(4);
            setTileSixIfTen();
            if (action == 4 && isAtLastFrame() && this == GameEngine.focusActor && vars[0] == 2) {
                GameEngine.focusActor = null;
                GameEngine.cameraSnapping = true;
                return;
            }
        } else if (state == 1) {
            setAction(5);
            if (action == 5 && isAtLastFrame()) {
                state = 2;
                setTileTenIfSix();
                return;
            }
        } else if (state == 2) {
            setAction(6);
            setTileTenIfSix();
            if (action == 6 && isAtLastFrame() && this == GameEngine.focusActor && vars[0] == 2) {
                GameEngine.focusActor = null;
                GameEngine.cameraSnapping = true;
                return;
            }
        } else if (state == 3) {
            setAction(7);
            if (action == 7 && isAtLastFrame()) {
                state = 0;
                setTileSixIfTen();
            }
        }
    }

    private void updateBombLauncher() {
        if (vars[0] == 1) {
            // In mode 1 a shot also needs bossSlot[0] to be present and not in state 3.
            // vars[1] is the cooldown, and vars[6] marks a shot still in flight.
            if (vars[1] <= 0 && vars[6] == 0 && GameEngine.bossSlot[0] != null && GameEngine.bossSlot[0].state != 3) {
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

    private void updateBomb() {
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
                        if ((tile = getTile(tileX + dx, tileY + dy)) == -1) {
                            tile = 8;
                        }
                        // A type-4 cell counts as 8 when both neighbours of the centre tile on its
                        // row are 8. The check uses the centre row whatever dx and dy are.
                        if (tile == 4 && getTile(tileX + 1, tileY) == 8 && getTile(tileX - 1, tileY) == 8) {
                            tile = 8;
                        }
                        // The 3x3 neighbourhood is stored row by row in vars[9..17]. The cell at
                        // dx = -1, dy = -1 goes to vars[9], and the centre goes to vars[13], which
                        // the next check reads.
                        vars[9 + (1 + dy) * 3 + (1 + dx)] = tile;
                    }
                }
            }
            if (isSolidTile(vars[13])) {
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
                        explodeWithEffect(36);
                        if (owner != null) {
                            // Clearing the owner's vars[6] lets updateBombLauncher fire again, because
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
                for (int i = 0; i < GameEngine.hazardCount; i++) {
                    Actor effect;
                    if ((effect = GameEngine.hazardObjects[i]) != null && effect.groupId == 106) {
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
            if (GameEngine.focusActor == this) {
                GameEngine.focusActor = null;
            }
        }
    }

    private void onExpire() {
        setAction(5);
    }

    private void removeAtLastFrame() {
        // Setting state to 2 keeps the removal from running again on later calls.
        if (state == 0 && isAtLastFrame()) {
            GameEngine.removeActor(this);
            state = 2;
        }
    }

    private void updateWater() {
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

        for (int i = 0; i < GameEngine.enemyObjectCount; i++) {
            if (GameEngine.enemyObjects[i] == null) {
                continue;
            }
            // vars[44] records that the actor has entered, so the contact is handled once.
            // vars[46] allows only one splash per actor, and nothing here resets it.
            if (GameEngine.enemyObjects[i].vars[44] == 0
                    && intersects(GameEngine.enemyObjects[i].getBounds(), bounds)) {
                GameEngine.enemyObjects[i].vars[45] = vars[1];
                GameEngine.enemyObjects[i].vars[44] = 1;

                if (GameEngine.enemyObjects[i].vars[46] == 0 && GameEngine.enemyObjects[i].child == null) {
                    int[] data = {6, 1, 0};
                    GameEngine.enemyObjects[i].child = new Actor(105, 42, 0, 0, data);
                    if ((GameEngine.enemyObjects[i].flags & 1) != 0) {
                        GameEngine.enemyObjects[i].child.posX = GameEngine.enemyObjects[i].getBounds()[0] + GameEngine.enemyObjects[i].getBounds()[2] >> 1;
                    } else {
                        GameEngine.enemyObjects[i].child.posX = GameEngine.enemyObjects[i].posX;
                    }
                    GameEngine.enemyObjects[i].child.posY = bounds[1];
                    GameEngine.enemyObjects[i].child.spawnAttack(20);
                    GameEngine.enemyObjects[i].child.state = 0;
                    GameEngine.enemyObjects[i].vars[46] = 1;
                }
            }

            if (GameEngine.enemyObjects[i].child != null && GameEngine.enemyObjects[i].child.isAtLastFrame()) {
                GameEngine.removeActor(GameEngine.enemyObjects[i].child);
                GameEngine.enemyObjects[i].child = null;
            }
        }

        if (child != null && child.isAtLastFrame()) {
            GameEngine.removeActor(child);
            child = null;
        }
    }

    private void takeBossDamage(int damage) {
        // The bonus timer is started on the first damage, and only if it is 0.
        if (GameEngine.bonusTimer == 0) {
            GameEngine.bonusTimer = 1;
        }

        // vars[14] is health, and vars[6] is a stage from 0 to 4 with bands above 69, up to 69, up
        // to 46, up to 23, and 0 or below. The stage advances only when it matches the band just
        // reached. Going from 77 to 27 in one hit leaves stage 1 unchanged, and each advance takes
        // one from vars[0].
        vars[14] -= damage;

        if (vars[14] <= 0)  {
            if (vars[6] == 4) {
                for (int i = 0; i < GameEngine.launcherCount; i++)  {
                    Actor launcher = GameEngine.launcherObjects[i];
                    if (launcher == null) {
                        continue;
                    }
                    // At the last stage, bomb launchers with vars[0] == 1 are set to vars[6] = 1.
                    // updateBehavior's trigger sets them back to 0.
                    if (launcher.vars[0] == 1 && launcher.vars[6] == 0) {
                        launcher.vars[6] = 1;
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

    private void updateBoss() {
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

            for (int i = 0; i < GameEngine.launcherCount; i++) {
                Actor launcher = GameEngine.launcherObjects[i];
                if (launcher == null) {
                    continue;
                }
                if (launcher.vars[0] == 1 && launcher.vars[6] == 1)  {
                    launcher.vars[6] = 0;
                }
            }
        }

        if (action == 3 && isAtLastFrame()) {
            // Each finished action 3 costs 23 health while vars[0] is positive. When vars[0] is 0
            // it becomes -1, which moves to state 3.
            if (vars[0] > 0) {
                setAction(0);
                takeBossDamage(23);
                GameEngine.hitsLanded++;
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
                    Actor actor = GameEngine.activeObjects[i];
                    if (actor == null) {
                        continue;
                    }
                    if (actor.kind == 1096) {
                        GameEngine.removeActor(actor);
                    } else if (actor.kind == 1095 && actor.vars[0] == 1) {
                        actor.vars[6] = 1;
                        actor.flags |= 0x20000000;
                    }
                }
            }

            // This moves 6 units per tick (1536 = 6 << 8). vars[3] counts these ticks, so the baby
            // actor is triggered on tick 48.
            if (action == 0) {
                posX += 1536;
                vars[3]++;
                if (vars[3] == 48 && GameEngine.levelScripts[0] != null) {
                    GameEngine.levelScripts[0].vars[2] = 1;
                    GameEngine.levelScripts[0].vars[3] = 0;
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
                    GameEngine.setInputEnabled(true);
                    Actor a = new Actor(7, 3, (posX >> 8) - 2, (posY >> 8) - 50, new int[] {-3072, 0, 0, 0, 9, 0, 0});
                    a.owner = this;
                    a.updateByKind();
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
                GameEngine.setInputEnabled(true);
                Actor a = new Actor(7, 3, (posX >> 8) - 12, (posY >> 8) + 13, new int[] {-3072, 0, 0, 0, 9, 0, 0});
                a.owner = this;
                a.updateByKind();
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

    private void updateInfoBox() {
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

    public final void showPickupInfo(int index) {
        showInfoBox(index, false);
    }

    private void showInfoBox(int index, boolean flag) {
        int[] data = new int[] {};

        if (GameEngine.infoBoxCount >= 8) {
            GameEngine.infoBoxCount = 0;
        }

        // Only one kind 96 info box can exist at a time, so older ones are removed first.
        for (int i = 0; i < GameEngine.activeCount; i++) {
            if (GameEngine.activeObjects[i].kind == 96) {
                GameEngine.removeActor(GameEngine.activeObjects[i]);
            }
        }

        Actor infoBox = new Actor(96, 5, 0, 0, data);
        infoBox.setAction(0);
        infoBox.state = 5;
        infoBox.posX = player.posX - (20 << 8);
        infoBox.posY = player.posY - (50 << 8);

        if (flag) {
            infoBox.vars[1] = 0;
        } else {
            infoBox.vars[1] = 1;
        }

        // A negative index picks a random one.
        if (index < 0) {
            index = GameEngine.nextRandom() % 4;
            infoBox.vars[1] = 0;
        }

        infoBox.vars[0] = index;
        infoBox.vars[2] = 32;
        infoBox.vars[3] = 32;

        // debugMode is used up by one spawn.
        if (debugMode) {
            infoBox.vars[4] = 1;
            debugMode = false;
        } else {
            infoBox.vars[4] = 0;
        }

        infoBox.setAction(infoBox.vars[4]);
        pickInfoText(infoBox, 341);
    }

    private void showZoneInfoBox() {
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

            if (GameEngine.infoBoxCount >= 8)  {
                GameEngine.infoBoxCount = 0;
            }

            Actor infoBox = new Actor(96, 5, posX, posY, data);
            owner = infoBox;
            infoBox.owner = this;
            infoBox.setAction(0);
            infoBox.state = 4;
            infoBox.posX = player.posX - (20 << 8);
            infoBox.posY = player.posY - (50 << 8);
            infoBox.vars[0] = vars[8];
            infoBox.vars[2] = vars[7];
            infoBox.vars[3] = vars[7];
            infoBox.vars[1] = vars[9];
            infoBox.vars[4] = vars[10];
            infoBox.setAction(infoBox.vars[4]);
            pickInfoText(infoBox, 337);
        }
    }

    /**
     * Picks the info box text: vars[0] is the text index and vars[1] the table. vars[1] == 0 adds
     * textOffset and sets vars[1] to 2. A value of 2 adds a per-baseIndex amount, and any other
     * value adds 1; both set vars[1] to 3. A baseIndex outside 0-8 adds nothing.
     */
    public static void pickInfoText(Actor actor, int textOffset) {
        int value = 0;
        int table = 3;

        if (actor.vars[1] == 0) {
            value = textOffset;
            table = 2;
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
        actor.vars[1] = table;
    }

    private void updateShot() {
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

    private void updateAttachedEffect() {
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
        if (!hasViewFlag(4)) {
            GameEngine.removeActor(this);
        }
    }

	private boolean fallIfUnsupported()
	{
		// 抑止
		if (this.action == 170) return false;
		if (GameEngine.ridingLevel) return false;
		if (Actor.paused) return false;
		if (this.vars[9] == 1) return false;

		// The 2048 is added before the shift, so this rounds to the nearest tile column instead of
		// truncating. With 4096 units per tile, posX 6144 (1.5 tiles) gives (6144 + 2048) >> 12 =
		// 2.
		int worldX = posX + 2048 >> 12;
		int worldY = posY >> 12;

		boolean floorRightLower  = isFloorTile(getTile(worldX, worldY + 1));
		boolean floorLeftLower   = isFloorTile(getTile(worldX - 1, worldY + 1));

		// Floor under only one of the two columns below means the actor is on an edge: it is
		// pushed one whole tile (4096) toward the open side and falls. vars[4] is the fall speed
		// and grows by 512 per frame up to 3072. Starting from 0, the drops are 256, 768, 1280 and
		// so on, with the speed capped after six frames.
		if (floorRightLower && !floorLeftLower) {
			posX -= 4096;
			posY += vars[4] + 256;

			int gravity = vars[4] + 512;
			if (gravity > 3072) gravity = 3072;
			vars[4] = gravity;

			flags |= 0x40000000;

			return true;
		}

		if (!floorRightLower && floorLeftLower) {
			posX += 4096;
			posY += vars[4] + 256;

			int gravity = vars[4] + 512;
			if (gravity > 3072) gravity = 3072;
			vars[4] = gravity;

			flags |= 0x40000000;

			return true;
		}

		// With no floor under either column the speed cap is 2048, lower than the 3072 used on
		// edges.
		if (!floorRightLower && !floorLeftLower) {
			// 床に接していない
			posY += vars[4] + 256;

			int gravity = vars[4] + 512;
			if (gravity > 2048) gravity = 2048;
			vars[4] = gravity;

			flags |= 0x40000000;

			return true;
		}

		// 左下も右下も床に接している、つまり平地。

		int beforeY = posY;
		// Both columns have floor, so posY snaps to 3840 below the top of its tile row. The result
		// is false, as it is for every early exit, so only the three falling branches report
		// movement.
		posY = (worldY << 12) + 3840;
		frameOffsetY += posY - beforeY;

		return false;
	}

	private boolean canContinueAnimation()
	{
		// Action 58 cannot be left until it is within its last two frames. With 10 frames, this
		// returns false for frames 0 to 7.
		if (this.action == 58 && this.actionFrame < this.animation.getFrameCount(this.action) - 2) return false;
		return true;
	}

	private void steerAwayFromEdges()
	{
		int worldX = posX >> 12;
		int worldY = posY >> 12;
		boolean floorCurrent    = isFloorTile(getTile(worldX, worldY));
		boolean floorAdjacentL  = isFloorTile(getTile(worldX - 1, worldY));
		boolean floorAdjacentR  = isFloorTile(getTile(worldX + 1, worldY));
		// If floor lies on both sides, the second check runs last, so bit 0 ends up set.
		if (floorAdjacentL && !floorCurrent) flags &= -2;
		if (floorAdjacentR && !floorCurrent) flags |= 1;
	}

	private void snapToHome()
	{
		if (this.vars[9] == 1) return;
		if (this.state == 8) return;
		if (this.state == 4) return;
		if (this.state == 2) return;

		if (!canStand()) {
			// If the actor moved horizontally this frame, only that step is undone. Otherwise it
			// returns to the stored home X in vars[1]. Y always goes back to vars[2].
			if (this.posX != prevX)
				this.posX = prevX;
			else
				this.posX = this.vars[1];

			this.posY = this.vars[2];

			this.flags |= 0x40000000;
		}
	}

	// 前方の壁、または足元の床の切れ目を調べる
	private boolean isBlockedAt(int x, boolean checkWall)
	{
		int tileX = x + 2048 >> 12;
		// Flags bit 0 is facing. When it is clear, the wall probe is one column ahead in +x. When
		// it is set, the probe is two columns back, because tileX is rounded and the actor spans
		// tileX - 1.
		int frontX = tileX + (((flags & 1) == 0) ? 1 : -2);
		int tileY = posY >> 12;

		if (checkWall) {
			int wall = 0;
			// The wall probe covers three rows upward from the actor's row. A solid tile in any of
			// them blocks, so the bitmask is only ever tested for non-zero.
			for (int i = 0; i < 3; i++)
				if (isBlockingTile(getTile(frontX, tileY - i))) wall |= 1 << i;
			if (wall != 0) return true;
		}

		boolean floorLeft  = isFloorTile(getTile(tileX - 1, tileY + 1));
		boolean floorRight = isFloorTile(getTile(tileX, tileY + 1));

		// With vars[9] == 1 a gap in the floor no longer blocks, but walls still do.
		if (this.vars[9] != 1 && (!floorLeft || !floorRight)) return true;
		return false;
	}

	private boolean atLedge()
	{
		int edgeTile = posX + 2048 >> 12;
		int yTile = posY >> 12;

		int diag = 0;
		for (int i = 0; i < 3; i++) {
			// Facing +x probes the columns edgeTile to edgeTile + 2 below. Facing -x probes
			// edgeTile - 1 to edgeTile - 3. Missing floor under any one of them counts as a ledge.
			int tx = edgeTile + (((flags & 1) == 0) ? i : -1 - i);
			if (!isFloorTile(getTile(tx, yTile + 1))) {
				diag |= 1 << i;
			}
		}
		if (diag != 0) {
			return true;
		}
		return false;
	}

	public final void release()
	{
		// The flipped latch makes a second call a no-op, so releaseCount and releaseStreak grow once per
		// actor.
		if (this.removed == true) return;

		GameEngine.removeActor(this.child);
		this.child = null;
		GameEngine.releaseCount++;
		GameEngine.releaseStreak++;
		// Back-references from the player and the owner are cleared before removal so neither
		// keeps pointing at a removed actor. Actor.player must be non-null here.
		if (Actor.player.owner == this) Actor.player.owner = null;
		if (this.owner != null) this.owner.owner = null;
		GameEngine.removeActor(this);
		removed = true;
	}

	private void stopAtBlockers()
	{
		int innerBox[] = new int[4];

		for (int i = 0; i < GameEngine.blockCount; i++) {
			Actor solid;
			if ((solid = GameEngine.blockObjects[i]).state != 0) continue;

			// Blockers only count in state 0, and each box is narrowed on both sides: by 2560
			// here, by 6144 in the later loops. Only overlap with the inner part pushes this actor
			// back to prevX. One array is reused for every blocker.
			innerBox[0] = solid.bounds[0] + 2560;
			innerBox[1] = solid.bounds[1];
			innerBox[2] = solid.bounds[2] - 2560;
			innerBox[3] = solid.bounds[3];

			if (intersects(this.bounds, innerBox)) this.posX = this.prevX;
		}

		for (int i = 0; i < GameEngine.swingCount; i++) {
			Actor solid;
			if ((solid = GameEngine.swingObjects[i]).state != 0) continue;

			innerBox[0] = solid.bounds[0] + 6144;
			innerBox[1] = solid.bounds[1];
			innerBox[2] = solid.bounds[2] - 6144;
			innerBox[3] = solid.bounds[3];

			if (intersects(this.bounds, innerBox)) this.posX = this.prevX;
		}

		for (int i = 0; i < GameEngine.barrierCount; i++) {
			Actor solid;
			if ((solid = GameEngine.barrierObjects[i]).state != 0) continue;

			innerBox[0] = solid.bounds[0] + 6144;
			innerBox[1] = solid.bounds[1];
			innerBox[2] = solid.bounds[2] - 6144;
			innerBox[3] = solid.bounds[3];

			if (intersects(this.bounds, innerBox)) this.posX = this.prevX;
		}

		for (int i = 0; i < GameEngine.gateCount; i++) {
			Actor solid;
			if ((solid = GameEngine.gateObjects[i]).state != 0) continue;

			innerBox[0] = solid.bounds[0] + 6144;
			innerBox[1] = solid.bounds[1];
			innerBox[2] = solid.bounds[2] - 6144;
			innerBox[3] = solid.bounds[3];

			if (intersects(this.bounds, innerBox)) this.posX = this.prevX;
		}

	}

	private void updateSequenceZone()
	{
		// vars[2..5] hold x, y, width and height of the trigger box.
		this.bounds[0] = vars[2];
		this.bounds[1] = vars[3];
		this.bounds[2] = vars[4] + this.bounds[0];
		this.bounds[3] = vars[5] + this.bounds[1];

		if (intersects(Actor.player.getBounds(), this.bounds)) {
			if (GameEngine.columnIndex != 8) {
				if (this.vars[9] == 0) {
					if (GameEngine.cueTimer <= 0) GameEngine.playCue(4 + this.vars[6], 4 + this.vars[7]);

					// sequenceStep only advances from 0, so entering the box sets it to 1 and it stays
					// there while the player remains inside.
					if (GameEngine.sequenceStep == 0) {
						GameEngine.sequenceGroup = this.groupId;
						if (++GameEngine.sequenceStep >= 6) GameEngine.sequenceStep = 0;
					}
				} else
				if (this.vars[9] == 1) {
					// A running chain cancels altSequenceStep, which may only start while chainCount is
					// 0.
					if (GameEngine.altSequenceStep != 0 && GameEngine.chainCount != 0) GameEngine.altSequenceStep = 0;
					if (GameEngine.altSequenceStep == 0 && GameEngine.chainCount == 0) {
						GameEngine.sequenceGroup = this.groupId;
						if (++GameEngine.altSequenceStep >= 6) GameEngine.altSequenceStep = 0;
					}
				}
			} else {
				Actor bossActor = null;
				if ((bossActor = GameEngine.diveBosses[0]) != null && bossActor.state == 9) {
					if (GameEngine.cueTimer <= 0) GameEngine.playCue(4 + this.vars[6], 4 + this.vars[7]);
					if (GameEngine.bossSequenceStep == 0 && this.subState == 0) {
						if (++GameEngine.bossSequenceStep >= 6) GameEngine.bossSequenceStep = 0;
					}
					if (GameEngine.altBossSequenceStep == 0 && this.subState == 1) {
						if (++GameEngine.altBossSequenceStep >= 6) GameEngine.altBossSequenceStep = 0;
					}
				} else
				if (bossActor != null && bossActor.state != 9) {
					GameEngine.sequenceStep = 0;
					GameEngine.altSequenceStep = 0;

					if (this.subState == 0) GameEngine.bossSequenceStep = 0;
					if (this.subState == 1) GameEngine.altBossSequenceStep = 0;
				}
			}
		} else {
			// On leaving, only the trigger whose groupId is held in sequenceGroup resets the shared
			// state, so a trigger of another group cannot clear it.
			if (GameEngine.sequenceGroup == this.groupId) {
				GameEngine.sequenceGroup = 0;
				GameEngine.sequenceStep = 0;
				GameEngine.altSequenceStep = 0;

				if (this.subState == 0) GameEngine.bossSequenceStep = 0;
				if (this.subState == 1) GameEngine.altBossSequenceStep = 0;
			}
		}
	}

	private void updateLaunchPad()
	{
		if (player.isCompanion) return;

		if (this.state == 0) {
			setAction(0);
			this.bounds[0] = this.posX;
			this.bounds[1] = this.posY;
			// The pad box is 18432 wide and 5376 tall from the actor's position.
			this.bounds[2] = this.bounds[0] + 18432;
			this.bounds[3] = this.bounds[1] + 5376;

			if (intersects(Actor.player.getBounds(), this.bounds)) {
				Actor.player.vars[61] = 1;
				Actor.player.vars[62] = this.vars[3];
				return;
			}
			// Only the pad whose id (vars[3]) the player recorded clears it, so leaving one pad
			// does not undo standing on another.
			if (Actor.player.vars[62] == this.vars[3]) {
				Actor.player.vars[61] = 0;
				Actor.player.vars[62] = -1;
			}
		} else
		if (this.state == 2) {
			setAction(1);
			this.vars[1]++;
			// State 2 lasts 180 frames, then returns to state 0 with vars[0] set to 1.
			if (this.vars[1] == 180) {
				this.state = 0;
				this.vars[0] = 1;
			}
		}
	}

	private void updateLevelEvents()
	{
		int matched = 0;
		switch (GameEngine.columnIndex) {
			case 5:
			case 7:
				Actor actor2 = null;
				if ((actor2 = GameEngine.patrolObjects[0]) != null) {
					if (actor2.state == 7 && actor2.vars[9] == 1 && actor2.isDying() && actor2.isAtLastFrame()) {
						// vars[2] latches so each trigger fires once. Setting vars[3] to 0 starts
						// the counter below.
						if (this.vars[2] == 0) {
							matched++;
							this.vars[2] = 1;
							this.vars[3] = 0;
						}
					}
				}
				break;
			case 6:
				Actor actor = null;
				for (int i = 0; i < GameEngine.tileGateCount; i++) {
					if ((actor = GameEngine.tileGates[i]) != null) {
						// matched counts the entities in state 0 with action 9. The stage advances only
						// when exactly three match.
						if (actor.state == 0 && actor.action == 9) matched++;
					}
				}
				// vars[0] is the stage: 0 to 1 once vars[2] reaches 3, then 1 to 2 after the
				// anvils are removed and the event fires.
				if (this.vars[2] == 3 && this.vars[0] == 0) {
					GameEngine.autoFire = false;
					this.vars[0]++;
				}
				if (matched == 3 && this.vars[0] == 1) {
					for (int i = 0; i < GameEngine.anvilCount; i++) {
						if (GameEngine.anvilObjects[i] != null) GameEngine.removeActor(GameEngine.anvilObjects[i]);
					}
					GameEngine.sendEvent(251, this.vars[1]);
					this.vars[0]++;
				}
				break;
			case 8:
				Actor actor1 = null;
				if ((actor1 = GameEngine.diveBosses[0]) != null) {
					if (actor1.state == 7 && actor1.isAtLastFrame()) {
						if (this.vars[2] == 0) {
							matched++;
							this.vars[2] = 1;
							this.vars[3] = 0;
						}
					}
				}
			break;
		}

		if (GameEngine.columnIndex == 8 && matched == 1) {
			if (this.vars[0] == 0) {
				this.vars[0]++;
				if (GameEngine.columnIndex == 8) {
					GameEngine.diveBosses[0].animation.moduleSet = 0;
				}
			}
		}

		// The return skips the counter for this frame once the stage is set to 2.
		if (GameEngine.columnIndex == 8 &&
			Actor.player.action == 243	&&
			Actor.player.isAtLastFrame()	&&
			this.vars[0] == 1 )
		{
			this.vars[0] = 2;
			GameEngine.sendEvent(251, 1);
			return;
		}

		// vars[3] はカウンタ。-1 で停止
		if (this.vars[3] >= 0) {
			if (GameEngine.columnIndex == 8 &&
				matched == 1						&&
				this.vars[0] == 1			&&
				GameEngine.diveBosses[0] != null )
			{
				GameEngine.diveBosses[0].state = 7;
			}

			// The spawn at counter value 1 runs once, for each exit whose vars[0] is 0, except in
			// world 3.
			if (this.vars[3] == 1) {
				for (int i = 0; i < GameEngine.exitCount; i++) {
					Actor actor3 = null;
					if ((actor3 = GameEngine.entityPool63[i]) != null) {
						if (actor3.vars[0] == 0) {
							if (GameEngine.currentWorld != 3)
								new Actor(1040, 4, actor3.posX >> 8, actor3.posY >> 8, new int[] { 444, 0, 0, 0 });
						}
					}
				}
			}

			// カウンタが vars[4] に達したとき
			if (this.vars[3] >= this.vars[4]) {
				if (Actor.player.action == 26 || Actor.player.action == 20) {
					Actor.player.flags &= -536870913; // 0xdfffffff
					Actor.player.state = 1;
					Actor.player.setAction(0);
				}

				Actor.player.findFloor();
				if (GameEngine.columnIndex == 1 || GameEngine.columnIndex == 6) {
					if (GameEngine.columnIndex == 1) {
						if (Actor.player.hitPoints > 0) {
							GameEngine.fadeIn = false;
							GameEngine.fadeOut = false;
							GameEngine.menuOpen = false;
							GameEngine.openScene(-1, 0);
						}
					}
				} else if (GameEngine.columnIndex == 8) {
					if (GameEngine.diveBosses[0] != null) {
						GameEngine.removeActor(GameEngine.diveBosses[0]);
						Actor.rightTarget = null;
						Actor.hazardBehind = null;
						Actor.player.enterState(243, 1);
						Actor.leftTarget.enterState(243, 1);
					}
				} else
					GameEngine.sendEvent(251, this.vars[1]);
				this.vars[3] = -1;

				return;
			}
			this.vars[3]++;
		}

	}

	private static void spawnEffect(int type, int drawerId, int effectAction)
	{
		int noArgs[] = new int[0];
		if (GameEngine.effectCount >= 64) GameEngine.effectCount = 0;
		Actor effect1 = null;
		Actor effect2 = null;

		int action1 = 0;
		int action2 = 0;

		switch (type) {
		case 3:
			effect1 = new Actor(121, 14, 0, 0, noArgs);
			effect2 = new Actor(121, 0, 0, 0, noArgs);
			if (Actor.player.isCompanion) {
				action1 = 1;
				action2 = 36;
			} else {
				action1 = 0;
				action2 = 36;
			}
			break;
		case 24:
			if (drawerId >= 0 && effectAction >= 0) {
				effect1 = new Actor(121, drawerId, 0, 0, noArgs);
				effect2 = new Actor(121, 0, 0, 0, noArgs);
				action1 = effectAction;
				action2 = 36;
			}
			break;
		}

		if (effect1 != null) {
			effect1.setAction(action1);
			if ((Actor.player.flags & 1) != 0) effect1.flags |= 1;
			effect1.posX = Actor.player.posX;
			effect1.posY = Actor.player.posY + 1792;
			effect1.state = 4;
		}
		if (effect2 != null) {
			effect2.setAction(action2);
			if ((Actor.player.flags & 1) != 0) effect2.flags |= 1;
			effect2.posX = Actor.player.posX;
			effect2.posY = Actor.player.posY + 1792;
			effect2.state = 4;
		}
	}

	private void spawnAttack(int type)
	{
		int noArgs[] = new int[0];
		if (GameEngine.bulletCount >= 32) GameEngine.bulletCount = 0;
		if (type == 17 || type == 18 || type == 19) {
			new Actor(64, 1, this.posX, this.posY, noArgs);
		} else {
			new Actor(64, 0, this.posX, this.posY, noArgs);
		}
		// 直前に生成した弾
		int i = GameEngine.bulletCount > 0 ? GameEngine.bulletCount - 1 : 0;
		GameEngine.bulletObjects[i].owner = this;
		switch (type) {
		case 0:
			switch (this.kind) {
			case 2140:
				GameEngine.bulletObjects[i].state = 1;
				// Offsets are in units of 256. Facing -x uses -70, which gives -17920, and facing
				// +x uses 20.
				GameEngine.bulletObjects[i].posX = this.posX + (((this.flags & 1) != 0 ? -70 : 20) << 8);
				GameEngine.bulletObjects[i].posY = this.posY - 13824;
				GameEngine.bulletObjects[i].setAction(23);
				break;
			case 18954:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].posX = this.posX + (((this.flags & 1) != 0 ? -40 : 20) << 8);
				// Case 8 keeps the bullet's current action and the X set just above.
				switch (player.vars[5]) {
				case 4:
					GameEngine.bulletObjects[i].setAction(23);
					if (this.action == 115) {
						GameEngine.bulletObjects[i].posX = this.posX + (((this.flags & 1) != 0 ? -70 : 20) << 8);
					} else {
						GameEngine.bulletObjects[i].posX = this.posX + (((this.flags & 1) != 0 ? -60 : 10) << 8);
					}
					break;
				case 8:
					break;
				default:
					GameEngine.bulletObjects[i].setAction(1);
					break;
				}
				if ((this.player.flags & 0x20000) == 0) GameEngine.bulletObjects[i].posY = this.posY - 13824;
				break;
			}
			break;
		case 1:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(3);
			switch (this.kind) {
			case 2140:
			case 17420:
			case 17421:
			case 17474:
			case 19211:
				GameEngine.bulletObjects[i].posX = this.posX;
				// The bullet is clamped so that its X plus 17920 does not pass the camera's right
				// edge.
				if (GameEngine.bulletObjects[i].posX + 17920 > this.camera.bounds[2]) {
					GameEngine.bulletObjects[i].posX = this.camera.bounds[2] - 17920;
				}
				GameEngine.bulletObjects[i].posY = this.posY - (this.bounds[3] - this.bounds[1]);
				break;
			case 18954:
				GameEngine.bulletObjects[i].posX = this.posX;
				if ((flags & 1) != 0) {
					GameEngine.bulletObjects[i].posX -= 12800;
				}
				GameEngine.bulletObjects[i].posY = this.posY - (this.bounds[3] - this.bounds[1]);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (this.kind) {
			case 18954:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(15);
				// The bullet sits a quarter of its width left of this actor and half its height
				// above this actor's top. The subtraction binds before the shift.
				GameEngine.bulletObjects[i].posX = this.posX - (GameEngine.bulletObjects[i].bounds[2] - GameEngine.bulletObjects[i].bounds[0] >> 2);
				GameEngine.bulletObjects[i].posY = this.bounds[1] - (GameEngine.bulletObjects[i].bounds[3] - GameEngine.bulletObjects[i].bounds[1] >> 1);
				break;
			default:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(6);
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.bounds[1];
				break;
			}
			break;
		case 3:
			GameEngine.bulletObjects[i].state = 1;
			break;
		case 4:
			switch (this.kind) {
			case 28:
			case 65:
			case 165:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(7);
				GameEngine.bulletObjects[i].posX = this.posX - 6400;
				GameEngine.bulletObjects[i].posY = this.bounds[1] - 6400;
				break;
			case 77:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(12);
				GameEngine.bulletObjects[i].posX = this.posX - 12800;
				GameEngine.bulletObjects[i].posY = this.bounds[1] - 2560;
				break;
			case 80:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(12);
				GameEngine.bulletObjects[i].posX = this.posX - 15360;
				GameEngine.bulletObjects[i].posY = this.bounds[1] - 3840;
				break;
			}
			break;
		case 5:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(4);
			GameEngine.bulletObjects[i].posX = this.posX;
			GameEngine.bulletObjects[i].posY = this.posY - 17920;
			break;
		case 6:
			switch (this.kind) {
			case 111:
				GameEngine.bulletObjects[i].setAction(14);
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].posX = this.posX - 15360;
				GameEngine.bulletObjects[i].posY = this.posY;
				break;
			case 18954:
				// When the player's action is neither 21 nor 46, the bullet keeps its current
				// action.
				if (player.action == 21) {
					GameEngine.bulletObjects[i].setAction(5);
				} else if (player.action == 46) {
					GameEngine.bulletObjects[i].setAction(14);
				}
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.posY;
				break;
			}
			break;
		case 7:
			switch (this.kind) {
			case 111:
				GameEngine.bulletObjects[i].posX = this.posX - 15360;
				GameEngine.bulletObjects[i].posY = this.posY;
				GameEngine.bulletObjects[i].setAction(17);
				GameEngine.bulletObjects[i].state = 1;
				break;
			case 2140:
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.posY;
				GameEngine.bulletObjects[i].setAction(17);
				GameEngine.bulletObjects[i].state = 1;
				if ((this.flags & 1) == 0) {
					GameEngine.bulletObjects[i].flags |= 1;
				}
				break;
			case 18954:
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.posY;
				if (player.action == 21) {
					GameEngine.bulletObjects[i].setAction(16);
				} else if (player.action == 46) {
					GameEngine.bulletObjects[i].setAction(17);
					if ((player.flags & 1) == 0) {
						GameEngine.bulletObjects[i].flags |= 1;
						GameEngine.bulletObjects[i].posX += 5120;
					} else {
						GameEngine.bulletObjects[i].posX -= 5120;
					}
				}
				GameEngine.bulletObjects[i].state = 1;
				break;
			}
			break;
		case 8:
			GameEngine.bulletObjects[i].state = 1;
			break;
		case 9:
			GameEngine.bulletObjects[i].posX = this.posX;
			GameEngine.bulletObjects[i].posY = this.posY;
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(29);
			break;
		case 10:
			GameEngine.bulletObjects[i].posX = this.posX;
			GameEngine.bulletObjects[i].posY = this.posY;
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(30);
			break;
		case 11:
			switch (this.kind) {
			case 18954:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(3);
				GameEngine.bulletObjects[i].posX = this.posX - 12800;
				GameEngine.bulletObjects[i].posY = this.bounds[1] - 2560;
				break;
			}
			break;
		case 12:
			switch (this.kind) {
			case 80:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(51);
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.posY - 10240;
				break;
			case 111:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(54);
				GameEngine.bulletObjects[i].posX = this.posX - 12800;
				GameEngine.bulletObjects[i].posY = this.posY - 12800;
				break;
			case 144:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(59);
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.posY;
				break;
			}
			break;
		case 13:
			switch (this.kind) {
			case 80:
				GameEngine.bulletObjects[i].state = 1;
				GameEngine.bulletObjects[i].setAction(53);
				GameEngine.bulletObjects[i].posX = this.posX;
				GameEngine.bulletObjects[i].posY = this.posY;
				break;
			}
			break;
		case 14:
			GameEngine.bulletObjects[i].posX = this.posX;
			GameEngine.bulletObjects[i].posY = this.posY + 1280;
			GameEngine.bulletObjects[i].setAction(17);
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].flags |= 1;
			break;
		case 15:
			GameEngine.bulletObjects[i].posX = this.posX;
			GameEngine.bulletObjects[i].posY = this.posY + 1280;
			GameEngine.bulletObjects[i].setAction(17);
			GameEngine.bulletObjects[i].state = 1;
			break;
		case 16:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(55);
			if ((this.player.flags & 1) == 0) {
				GameEngine.bulletObjects[i].posX = this.posX + 3072;
			} else {
				GameEngine.bulletObjects[i].posX = this.posX - 3072;
			}
			GameEngine.bulletObjects[i].posY = this.posY - 7680;
			GameEngine.bulletObjects[i].angle = 1;
			break;
		case 17:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(63);
			if ((this.player.flags & 1) == 0) {
				GameEngine.bulletObjects[i].posX = this.posX + 8448;
			} else {
				GameEngine.bulletObjects[i].posX = this.posX - 8448;
			}
			GameEngine.bulletObjects[i].posY = this.posY - 4608;
			break;
		case 18:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(63);
			if ((this.player.flags & 1) == 0) {
				GameEngine.bulletObjects[i].posX = this.posX + 8448;
			} else {
				GameEngine.bulletObjects[i].posX = this.posX - 8448;
			}
			GameEngine.bulletObjects[i].posY = this.posY;
			GameEngine.bulletObjects[i].angle = 1;
			break;
		case 19:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(63);
			// Mirror of case 17: the X offset is on the opposite side of the facing.
			if ((this.player.flags & 1) == 0) {
				GameEngine.bulletObjects[i].posX = this.posX - 8448;
			} else {
				GameEngine.bulletObjects[i].posX = this.posX + 8448;
			}
			GameEngine.bulletObjects[i].posY = this.posY - 4608;
			break;
		case 20:
			GameEngine.bulletObjects[i].state = 1;
			GameEngine.bulletObjects[i].setAction(49);
			GameEngine.bulletObjects[i].posX = this.posX - -2560;
			if ((this.player.flags & 1) == 0) {
				GameEngine.bulletObjects[i].posX = this.posX - 2560;
			} else {
				GameEngine.bulletObjects[i].posX = this.posX - -2560;
			}
			GameEngine.bulletObjects[i].posY = this.posY - 1280;
			break;
		default:
			break;
		}
		// Only types 0 to 7 get angle 2 and targetId 2. Types 16 and 18 keep the angle 1 they set
		// above.
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			GameEngine.bulletObjects[i].angle = 2;
			GameEngine.bulletObjects[i].targetId = 2;
			break;
		}
	}

	public boolean shakeArmor;

	public static int webHitCount;

	public static int boneCount;

	private void updateEnemy()
	{
		// groupId survives only in states 1 and 5 or in subState 12.
		if (groupId != 0 && state != 1 && state != 5 && subState != 12)
			groupId = 0;

		stopAtBlockers();

		if (!GameEngine.ridingLevel)
			snapToHome();

		prevX = posX;

		if (state != 2 && player.state == 11 && intersects(bounds, player.getBounds()))
		{
			angle = 2;
			targetId = 0;
		}
		else if (isPlayerWarping())
		{
			angle = 2;
			targetId = 0;
		}
		else
		{
			angle = 1;
			targetId = 1;
		}

		// The countdown ends at -1 rather than 0, so an expired timer differs from one never set.
		// Once at -1 it stops counting.
		if (vars[43] > 0)
		{
			vars[43]--;
			if (vars[43] == 0)
				vars[43] = -1;
		}

		if ((owner == null || owner != null && owner.kind != 17421) && fallIfUnsupported() && state != 4)
		{
			flags |= 0x40000000;
			state = 4;
			GameEngine.playSoundAsync(37);
			setAction(198);
			steerAwayFromEdges();
		}

		if (state != 4 && (GameEngine.fadeOut || GameEngine.focusActor != null))
		{
			if (isAtLastFrame())
			{
				flags |= 0x20000000;
				return;
			}
		}
		else
			flags &= 0xdfffffff;

		flags |= 0x2018000;

		if (GameEngine.menuIndex == 1)
		{
			// 坐标为 12 位定点数，>> 12 得到图块坐标
			int floorCol = posX + 2048 >> 12;
			int floorRow = posY >> 12;

			// This scans down from the actor's row until either of the two columns under it (floorCol-1
			// or floorCol) hits a group B tile, stopping at mapHeight - 1.
			while (!isBlockingTile(getTile(floorCol - 1, floorRow)) && !isBlockingTile(getTile(floorCol, floorRow)) && ++floorRow < GameEngine.mapHeight - 1)
				;

			// This then climbs back up while either column is still group B, stopping at row 0. floorRow
			// ends on the first free row above the surface.
			while ((isBlockingTile(getTile(floorCol - 1, floorRow)) || isBlockingTile(getTile(floorCol, floorRow))) && --floorRow > 0)
				;

			// This places the feet 3840/4096 into row floorRow, just above the next tile boundary. For
			// example, floorRow = 5 gives 20480 + 3840 = 24320.
			posY = (floorRow << 12) + 3840;

			if (state != 2 && state != 3 && state != 4 && state != 13)
			{
				setAction(0);
				return;
			}
			if (vars[47] == 0)
			{
				if (vars[39] == 1)
					vars[47] = 135;
				else
					vars[47] = 22;
			}

			setAction(vars[47]);
			return;
		}

		if (owner != null && (owner.kind == 17421 || owner.kind == 17420 || owner.kind == 17474))
			if (state != 2 && GameEngine.animStep >= 0 && GameEngine.animStep < 6 && hasViewFlag(4))
				GameEngine.animStep += 6;

		if (action == 0 && !GameEngine.ridingLevel)
			findFloor();

		// The actor is released once its row is 3 or more below the map. With mapHeight 20 that
		// means posY >> 12 >= 23.
		if ((posY >> 12) - 3 >= GameEngine.mapHeight)
		{
			release();
			return;
		}

		// Actions 16 and 122 suspend the rest of the update until their last frame.
		if (action == 16 || action == 122)
		{
			if (!isAtLastFrame())
				return;
		}

		int contact = playerContactLevel();

		if (GameEngine.ridingLevel)
			contact = 0;

		if (contact != 0)
		{
			getBounds();

			// The shove distance is 8192 (two tiles) when the player is ahead of the actor, and
			// 5120 when behind.
			int shoveDistance = 8192;
			if (!isAhead(player))
				shoveDistance = 5120;

			if (GameEngine.abs(player.posY - posY) < 10240 && GameEngine.abs(posX - player.posX) <= shoveDistance)
			{
				if (contact == 1)
				{
					int playerTileX = player.posX >> 12;
					int playerTileY = player.posY >> 12;
					if (posX > player.posX && !isGroundTile(getTile(playerTileX - 1, playerTileY + 1)) || posX <= player.posX && !isGroundTile(getTile(playerTileX + 1, playerTileY + 1)))
					{
						contact = 2;
					}
				}
				if (contact == 1 && (player.flags & 0x2000000) == 0)
				{
					int crystalNear = 0;
					for (int i2 = 0; i2 < GameEngine.blockCount; i2++)
					{
						Actor actor = GameEngine.blockObjects[i2];
						if (actor.state == 0 && GameEngine.abs(actor.posX - player.posX) < 6144 && GameEngine.abs(actor.posY - player.posY) < 10240)
							crystalNear = 1;
					}

					if (player.vars[32] == 1 || player.vars[31] == 1)
						crystalNear = 1;

					if (crystalNear == 0)
						contact = 2;
				}

				if (vars[12] == 7 && action == 138)
					contact = 2;

				if (contact == 1)
				{
					int savedPlayerX = player.posX;
					int pushX = shoveDistance;
					if (player.posX < posX)
						pushX = -pushX;

					player.posX = posX + pushX;

					// The view spans 4096 - dragOffsetX to 40960 - dragOffsetX. If the shove would
					// leave it, the player's x is restored and interact handles the edge instead.
					if (GameEngine.menuOpen && player.posX < 4096 - GameEngine.dragOffsetX && player.state != 3 && player.state != 2)
					{
						player.posX = savedPlayerX;
						resetGroundState();
						player.interact(0, 0, 5);
					}

					if (GameEngine.menuOpen && player.posX > -GameEngine.dragOffsetX + 40960 && player.state != 3 && player.state != 2)
					{
						player.posX = savedPlayerX;
						resetGroundState();
						player.interact(0, 1, 5);
					}

					for (int l2 = 0; l2 < GameEngine.swingCount; l2++)
					{
						Actor actor1 = GameEngine.swingObjects[l2];
						if (actor1.state == 0)
							actor1.clampBeside(player, 6144);
					}

					for (int i3 = 0; i3 < GameEngine.barrierCount; i3++)
					{
						Actor actor2 = GameEngine.barrierObjects[i3];
						if (actor2.state == 0)
							actor2.clampBeside(player, 6144);
					}

					for (int j3 = 0; j3 < GameEngine.blockCount; j3++)
					{
						Actor actor3 = GameEngine.blockObjects[j3];
						if (actor3.state == 0 && (GameEngine.abs(actor3.posX - player.posX) < 6144) && (GameEngine.abs(actor3.posY - player.posY) < 10240))
							player.posX = savedPlayerX;
					}

					// The push is undone whenever the player cannot stand at the new spot.
					if (!player.canStand())
						player.posX = savedPlayerX;
				}
				else if (contact == 2)
				{
					int savedActorX = posX;
					int sideOffset = 8192;

					if (paused || GameEngine.menuOpen)
					{
						// While paused or in a menu, the actor is kept 8192 on whichever side of
						// the player stays inside the 45056-wide view starting at -camera.posX.
						if (player.posX < -camera.posX + 8192)
							posX = player.posX + 8192;
						else if (player.posX > -camera.posX + 45056 - 8192)
							posX = player.posX - 8192;
						else
						{
							if (player.posX > posX)
								sideOffset = -8192;

							posX = player.posX + sideOffset;
						}
					}
					else
					{
						if (player.posX > posX)
							sideOffset = -8192;

						posX = player.posX + sideOffset;
					}

					if (!canStand())
						posX = savedActorX;

					boolean supportRight = isFloorTile(getTile(posX + 2048 >> 12, (posY >> 12) + 1));
					boolean supportLeft = isFloorTile(getTile((posX + 2048 >> 12) - 1, (posY >> 12) + 1));

					// Both tiles under the actor's two columns must be group A, otherwise the move
					// is reverted.
					if (!supportRight || !supportLeft)
					{
						posX = savedActorX;
						player.flags &= 0xfdffffff;
					}
				}
				else if (contact == 3)
				{
					player.flags &= 0xfdffffff;
					flags &= 0xfdffffff;
				}
			}
		}

		switch (state)
		{
		case 4: // '\004'
			vars[1] = posX;
			vars[2] = posY;
			flags |= 0x40000000;

			if (action == 22)
				setAction(22);
			else if (action == 135)
				setAction(135);
			else
				setAction(198);

			if (!fallIfUnsupported())
			{
				GameEngine.playSoundAsync(38);
				angle = 1;

				if (!GameEngine.ridingLevel)
					findFloor();

				if (delay <= 0 && vars[9] == 0)
					stompNearbySprite(true);

				enterState(22, 2);
				playHitSound(-1);
				vars[29] = 2;
				GameEngine.animTimer++;
				return;
			}
			break;

		case 3: // '\003'
			flags |= 0x40000000;
			setAction(action);
			boolean falling = fallIfUnsupported();

			if (isAtLastFrame())
			{
				if (falling)
				{
					setAction(198);
					state = 4;
					GameEngine.playSoundAsync(37);
					steerAwayFromEdges();
					return;
				}

				state = subState;

				if (state == 2)
				{
					vars[29] = 0;
					hitPoints = 0;
				}
			}
			break;
		case 2: // '\002'
			flags |= 0x40000000;
			targetId = -1;
			fallIfUnsupported();

			if (vars[29] == 0 || vars[29] == 2)
			{
				angle = 1;

				if (vars[29] == 0 && !GameEngine.ridingLevel)
					findFloor();

				if (player.owner == this)
					player.owner = null;

				// vars[47] is filled lazily: 135 when vars[39] is 1, otherwise 22.
				if (vars[47] == 0)
				{
					if (vars[39] == 1)
						vars[47] = 135;
					else
						vars[47] = 22;
				}

				setAction(vars[47]);
				updateViewFlags();
				vars[29] = 1;
				if (hasViewFlag(4))
					vars[14] = 1;
				else
					vars[14] = 0;
			}

			// vars[14] was just set to 1 or 0 on entry, so the first decrement here already
			// reaches 0 or -1.
			vars[14]--;

			if (vars[14] <= 0)
			{
				release();
				return;
			}

			break;

		default:
			break;

		case 5:
			patrolMove();
			break;

		case 6:
			updateChase();
			break;

		case 7:
			updateShooter();
			break;

		case 8:
			if(isAtLastFrame())
			{
				setAction(0);
				state = 5;
				subState = 4;
			}
			break;

		case 12:
			if(state == 12)
				setAction(isAhead(player) ? 110 : 112);
			vars[14]--;
			if(vars[14] <= 0)
			{
				state = 7;
				if(vars[12] == 7)
				{
					subState = 4;
					if(GameEngine.currentWorld == 2 || GameEngine.currentWorld == 3)
					{
						vars[14] = 0;
					} else
					{
						vars[14] = getWatchTime();
					}
				} else
				{
					subState = 0;
					vars[14] = 1;
				}
			}
			break;

		}
	}

	private void stompNearbySprite(boolean ignoreHeight)
	{
		for (int i = 0; i < GameEngine.enemyObjectCount; i++)
		{
			Actor actor = GameEngine.enemyObjects[i];

			if (actor == this)
				continue;

			// This actor's box is 4096 wide and 8192 tall above its feet, and the other's box is
			// 12288 tall. Dead, delayed, or state 2/3 actors are skipped.
			if (!rectIntersects(posX - 2048, posX + 2048, posY - 8192, posY, actor.posX - 2048, actor.posX + 2048, actor.posY - 12288, actor.posY) || actor.hitPoints <= 0 || actor.state == 2 || actor.state == 3 || actor.delay > 0)
				continue;

			// Without ignoreHeight, only actors whose feet are at least one tile below are hit. At most
			// one actor is hit per call.
			if (ignoreHeight || actor.posY >= posY + 4096)
			{
				actor.interact(0, actor.posX < posX ? 0 : 1, 0);

				if (kind == 19211)
					vars[18] = 0;

				return;
			}
		}
	}

	private void setPendingState(int newSubState)
	{
		if (!isAhead(player))
		{
			// Bit 0 of flags is facing; set means facing toward smaller x. It flips so the actor
			// ends up facing the player.
			flags ^= 1;
		}
		subState = newSubState;
		flags &= ~0x20000;
	}

	private boolean isInRange(Actor other, int range, boolean ignoreDirection, boolean allTypes)
	{
		// Kind 2140 uses taller vertical limits and also requires |dy| <= |dx|, which keeps the
		// player within 45 degrees of horizontal.
		if (kind != 2140)
		{
			if (GameEngine.abs(posX - other.posX) > range)
				return false;

			if (GameEngine.abs(posY - other.posY) > 12288)
				return false;

			if (allTypes && GameEngine.abs(posY - other.posY) > 38400)
				return false;

			if (!ignoreDirection)
			{
				if ((flags & 1) == 0)
				{
					if (other.posX < posX)
						return false;
				}
				else if (other.posX > posX)
					return false;
			}

			return true;
		}

		if (GameEngine.abs(posX - other.posX) > range)
			return false;

		if (GameEngine.abs(posY - other.posY) > 15360)
			return false;

		if (allTypes && GameEngine.abs(posY - other.posY) > 20480)
			return false;

		if (GameEngine.abs(posY - other.posY) > GameEngine.abs(posX - other.posX))
			return false;

		return true;
	}

	private boolean canApproachPlayer(int range, boolean chase, boolean patrol, boolean edgeCheck)
	{
		if (!chase)
			vars[24] = 0;

		if (GameEngine.player.state == 9)
			return false;

		if (isInRange(GameEngine.player, range, chase, edgeCheck) && isPathClear())
		{
			return true;
		}

		return false;
	}

	private boolean isPathClear()
	{
		int minX = posX >> 12;
		int maxX = player.posX >> 12;

		// Both rows are one above the feet, and the whole inclusive tile box is scanned.
		int minY = (posY >> 12) - 1;
		int maxY = (player.posY >> 12) - 1;

		if (minX > maxX)
		{
			int j1 = minX;
			minX = maxX;
			maxX = j1;
		}

		if (minY > maxY)
		{
			int j1 = minY;
			minY = maxY;
			maxY = j1;
		}

		for (int x = minX; x <= maxX; x++)
		{
			for (int y = minY; y <= maxY; y++)
			{
				if (isBlockingTile(getTile(x, y)))
					return false;
			}
		}

		// 自身与玩家之间的障碍物会阻挡视线
		for (int i = 0; i < GameEngine.gateCount; i++)
		{
			Actor actor = GameEngine.gateObjects[i];
			// Both offsets are shifted down by 8 before multiplying so the product stays within
			// int range. A negative product means the object lies strictly between this actor and
			// the player on the x axis. For example, offsets of 40960 and -20480 give 160 * -80 =
			// -12800, which blocks the path.
			if (actor.state == 0 && (actor.posX - posX >> 8) * (actor.posX - player.posX >> 8) < 0 && GameEngine.abs(actor.posY - posY) < 10240)
				return false;
		}

		for (int j = 0; j < GameEngine.swingCount; j++)
		{
			Actor actor1 = GameEngine.swingObjects[j];
			if (actor1.state == 0 && (actor1.posX - posX >> 8) * (actor1.posX - player.posX >> 8) < 0 && GameEngine.abs(actor1.posY - posY) < 10240)
				return false;
		}

		for (int k = 0; k < GameEngine.barrierCount; k++)
		{
			Actor actor2 = GameEngine.barrierObjects[k];
			if (actor2.state == 0 && (actor2.posX - posX >> 8) * (actor2.posX - player.posX >> 8) < 0 && GameEngine.abs(actor2.posY - posY) < 10240)
				return false;
		}

		for (int l = 0; l < GameEngine.blockCount; l++)
		{
			Actor actor3 = GameEngine.blockObjects[l];
			if (actor3.state == 0 && (actor3.posX - posX >> 8) * (actor3.posX - player.posX >> 8) < 0 && GameEngine.abs(actor3.posY - posY) < 10240)
				return false;
		}

		return true;
	}

	private boolean tryEnterChase()
	{
		if (GameEngine.ridingLevel)
		{
			state = 7;
			subState = 0;
			vars[14] = 1;
			return true;
		}

		// vars[26] is a margin in from each edge of the 45056-wide view. Actors outside it never
		// start chasing.
		if (canApproachPlayer(vars[13], false, false, false) && posX >= -GameEngine.camera.posX + vars[26] && posX <= -GameEngine.camera.posX + 45056 - vars[26])
		{
			if (isPlayerWarping())
				return false;

			if (owner != null && (owner.kind == 17420 || owner.kind == 17474) && delay > 0)
			{
				state = 7;
				subState = 0;
				vars[14] = 1;
			}
			else
			{
				state = 6;
				// vars[37] counts attacks from action 143. A new attack spawns only while it is
				// not positive.
				if (vars[37] <= 0)
					spawnAttack(5);

				handleStateChange(state);
			}
			return true;
		}
		return false;
	}

	private void patrolMove()
	{
		if (groupId != -2)
			flags &= 0x3fffffff;

		vars[13] = vars[20];
		if (tryEnterChase())
		{
			return;
		}

		switch (subState)
		{
		// 在等待状态
		case 0:
			updateWaitTimer();
			flags &= ~1;

			// A negative wait (vars[7] or vars[8] set to -1) means waiting forever.
			if (vars[14] < 0)
				return;

			vars[14]--;
			if (vars[14] > 0)
				return;

			flags |= 1;
			subState = 3;
			setAction(3);
			return;

		case 1:
			updateWaitTimer();
			flags |= 1;

			if (vars[14] < 0)
				return;

			vars[14]--;
			if (vars[14] > 0)
				return;

			flags &= ~1;
			subState = 2;
			setAction(3);
			return;

		case 2:
			if (action == 3 && !isAtLastFrame())
				return;

			if (posX >= vars[6])
			{
				subState = 0;
				vars[14] = vars[8];
				return;
			}

			flags &= ~1;
			setAction(2);
			return;

		case 3:
			if (action == 3 && !isAtLastFrame())
				return;

			if (posX <= vars[5])
			{
				subState = 1;
				vars[14] = vars[7];
				return;
			}

			flags |= 1;
			setAction(2);
			return;

		case 4:
			setAction(0);

			// Off the home row, the patrol range collapses to the current x with infinite waits.
			if (vars[15] != posY)
			{
				vars[5] = posX;
				vars[6] = posX;
				vars[7] = -1;
				vars[8] = -1;
			}

			if ((flags & 1) == 0)
			{
				if (posX < vars[6])
				{
					subState = 2;
					return;
				}

				subState = 0;
				vars[14] = vars[8];
				return;
			}

			if (posX > vars[5])
			{
				subState = 3;
				return;
			}

			subState = 1;
			vars[14] = vars[7];
			return;
		}
	}

	private void updateChase()
	{
		vars[13] = vars[20];

		if (action != 16 && action != 9 || isAtLastFrame())
		{
			if (vars[12] == 7 || vars[12] == 8 || vars[12] == 9 || vars[12] == 13 || vars[12] == 10 || vars[12] == 11 || vars[12] == 12)
				if (hasViewFlag(4) && vars[36] != 0)
				{
					vars[37]++;
					setAction(143);
				}
				else if (action != 143 || isAtLastFrame())
					setAction(0);

			faceToward(player);
			vars[14]--;
			if (vars[14] <= 0)
			{
				// A lost player or leaving the margin sends the actor to patrol subState 4, which
				// rebuilds its range.
				if (!canApproachPlayer(vars[13], false, true, false) || posX < -GameEngine.camera.posX + vars[26] || posX > -GameEngine.camera.posX + 45056 - vars[26])
				{
					state = 5;
					subState = 4;
					return;
				}

				state = 7;
				if (vars[12] == 7)
				{
					subState = 4;
					vars[14] = getWatchTime();
				}
				else if (vars[12] == 13)
					subState = 2;
				else
				{
					subState = 0;
					vars[14] = 1;
				}
			}
		}
	}
    public static int sharedFlags;

    private void updateShooter() {
        // The hit-recoil actions set in takeEnemyHit (16, 9, 122) play to their last frame before the
        // AI runs again.
        if ((this.action == 16 || this.action == 9 || this.action == 122) && !this.isAtLastFrame()) {
            return;
        }
        // Phase 0 tests reach at twice vars[20]; phase 4 puts it back to vars[20].
        this.vars[13] = this.vars[20] << 1;
        // Read before the clears below, so phase 4 still sees whether bit 0x20000 was set on
        // entry.
        boolean flag = (this.flags & 0x20000) != 0;
        if (this.vars[21] > 0) {
            // The id from vars[21] is offset by 100 and played once, then the slot is cleared.
            GameEngine.sendEvent(this.vars[21] + 100, 1);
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
                if (this.canApproachPlayer(this.vars[13], false, true, false) && !isPlayerWarping()) {
                    this.state = 6;
                    handleStateChange(this.state);
                    this.flags &= -131073;
                    return;
                }
            } else {
                // step through the attack pattern
                int index = this.vars[17];
                int step = attackPatterns[this.vars[16]][index];
                // Step 0 is a wait that reloads the timer and moves on, and step 1 is an attack.
                // Any other value leaves both the index and the timer unchanged, so the same slot
                // is read again on the next update.
                if (step == 0) {
                    this.vars[14] = this.getAttackCooldown();
                    this.flags &= -131073;
                    index++;
                    // Wraps to the start of the row; in a row of length 4 the index goes 3 → 0.
                    index %= attackPatterns[this.vars[16]].length;
                } else if (step == 1) {
                    // sharedAttackCooldown is static, so one actor's attack holds back every actor's
                    // attack step. While it is positive the index stays put and the step is
                    // retried after another getAttackCooldown() wait.
                    if (sharedAttackCooldown <= 0) {
                        if (this.vars[12] == 7) {
                            if (GameEngine.abs(player.posX - this.posX) <= 17920
                                && GameEngine.abs(player.posY - this.posY) < 17920 && this.isAhead(player)) {
                                this.setPendingState(13);
                                this.vars[14] = this.getWatchTime();
                            } else {
                                sharedAttackCooldown = 0;
                                this.vars[41] = 0;
                                this.subState = 0;
                            }
                        } else {
                            this.setPendingState(2);
                        }

                        index++;
                        index %= attackPatterns[this.vars[16]].length;
                    } else {
                        this.vars[14] = this.getAttackCooldown();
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
                        this.vars[14] = this.getWatchTime();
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
                        // vars[1] and vars[2] are also written by takeEnemyHit with the position at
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
                    this.vars[14] = this.getWatchTime();
                }

                return;

            case 4: {
                if (!GameEngine.ridingLevel) {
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
                                this.faceToward(player);
                            }

                            this.state = 5;
                            this.subState = 4;
                            return;
                        }

                        if (!this.isAhead(player)) {
                            this.faceToward(player);
                        }

                        // A player with vars[40] == 1 makes this actor shoot (phase 2) instead of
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
                        this.faceToward(player);
                    }

                    this.vars[14] = this.getWatchTime();
                }
                return;
            }

            case 10:
                this.vars[14]--;
                if (this.vars[14] <= 0) {
                    this.setAction(160);

                    // The hit is checked only on frame 3 at substate 0, within 10240 (40 px) on
                    // both axes.
                    if (this.action == 160 && this.actionFrame == 3 && this.frameTick == 0) {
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
                        sharedAttackCooldown = this.getAttackCooldown();
                        this.setPendingState(2);
                        return;
                    }
                    sharedAttackCooldown = 0;
                    this.vars[41] = 0;
                    this.subState = 0;
                }

                return;

            case 11:
                if (this.isAtLastFrame()) {
                    this.vars[14] = -1;
                    sharedAttackCooldown = this.getAttackCooldown();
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
                        player.takeHitOnFoot(20, this.flags & 1, 15);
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
                if (this.vars[12] == 7 && this.frameTick == 0 && (this.actionFrame == 2 || this.actionFrame == 6)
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
        if (this.vars[12] == 8 && this.actionFrame == 4 && this.frameTick == 0) {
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
            actor.updateByKind();
        } else if (this.vars[12] == 11 && this.actionFrame == 4 && this.frameTick == 0) {
            GameEngine.playSoundAsync(41);
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -52 : 52);
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 14;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.updateByKind();
        } else if ((this.actionFrame == 4 || this.actionFrame == 6 || this.actionFrame == 8) && this.frameTick == 0
            && this.vars[12] == 12) {
            GameEngine.playSoundAsync(9);
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -12 : 12);
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 4;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.updateByKind();
        } else if (this.actionFrame == 1 && this.frameTick == 0
            && (this.vars[12] == 9 || this.vars[12] == 10 || this.vars[12] == 13)) {
            GameEngine.playSoundAsync(9);
            int spawnY = (this.posY >> 8) - 32 + 7;
            int spawnX = (this.posX >> 8) + ((this.flags & 1) != 0 ? -12 : 12);
            int[] params = new int[]{(this.flags & 1) != 0 ? -2048 : 2048, 0, 0, 0, 0, 0, 0};
            params[4] = 4;
            Actor actor = new Actor(7, 3, spawnX, spawnY, params);
            actor.flags |= this.flags & 1;
            actor.owner = this;
            actor.updateByKind();
        }

        if (this.isAtLastFrame()) {
            // Same reset as phase 11: the pattern steps on the next update and the shared cooldown
            // is set.
            this.vars[14] = -1;
            sharedAttackCooldown = this.getAttackCooldown();
            this.subState = 0;
        }
    }

    private void takeEnemyHit(int damage, int direction, int hitType) {
        // An actor that is already dead or in state 2 ignores further hits, including their sounds
        // and counters.
        if (this.hitPoints <= 0 || this.state == 2) {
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
            // baseDamage is indexed by GameEngine.currentWorld, so currentWorld must be 0 to 3.
            damage = baseDamage[GameEngine.currentWorld];
            // vars[38] counts these hits over the actor's life, and the third kills whatever hp
            // remains.
            this.vars[38]++;
            if (this.vars[38] >= 3) {
                this.hitPoints = 0;
            }
        }
        if (hitType == 23 || hitType == 24) {
            this.hitPoints = 0;
        }
        boolean damaged = false;
        // A positive vars[43] blocks hp loss, but the fixed-damage hit count and the instant kills
        // above still apply, so hp can reach 0 here without damaged being set.
        if (this.vars[43] <= 0) {
            this.hitPoints -= damage;
            damaged = true;
        }
        // Counted for any hit whose parent is owned by the player, even when vars[43] blocked the
        // damage.
        if (this.target != null && this.target.owner == player && this.target.kind != 165) {
            GameEngine.hitCount++;
        }
        if (this.hitPoints <= 0) {
            // vars[39] ends as 1 only when direction equals the facing bit; several types also set
            // vars[47].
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
                    this.vars[14] = this.getWatchTime();
                } else {
                    this.subState = 0;
                    this.vars[14] = 1;
                }
            }
        }
        // below half health start the recovery timer
        if (this.vars[40] != -1) {
            // The threshold is half of vars[40], or half of getStartHitPoints() when vars[40] is -1. For
            // example, vars[40] = 20 arms the recovery timer once hp drops below 10. Only a hit
            // that actually took hp arms it, and vars[43] = -1 opts out.
            if (this.hitPoints < this.vars[40] >> 1 && this.vars[43] != -1 && damaged) {
                this.vars[43] = this.getRecoverTime();
            }
        } else if (this.hitPoints < this.getStartHitPoints() >> 1 && this.vars[43] != -1 && damaged) {
            this.vars[43] = this.getRecoverTime();
        }
    }

    private void playHitSound(int sound) {
        // Whenever delay is a multiple of 3, sound 31 plays instead of the given sound and the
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
     * example, groupId != 0 with player action 67 gives 0 before the later check that would give 2.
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
        if (hazardBehind != null && hazardAhead != null && GameEngine.abs(player.posX - hazardBehind.posX) < 8192
            && GameEngine.abs(player.posX - hazardAhead.posX) < 8192) {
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
        if (playerAction == 23 || playerAction == 23 || playerAction == 96 || playerAction == 195 || isPlayerWarping()) {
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
        if (this.kind == 19211 && this.state == 3 && this.hitPoints <= 0) {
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
        // Same one-shot pattern as vars[21], with vars[42] passed as the flag.
        if (this.vars[22] > 0) {
            GameEngine.sendEvent(this.vars[22] + 100, this.vars[42]);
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
        if (GameEngine.columnIndex < 0 || GameEngine.columnIndex > 8) {
            return;
        }
        if (this.owner != null && (this.owner.kind == 17421 || this.owner.kind == 17420 || this.owner.kind == 17474)) {
            this.vars[14] = -1;
            return;
        }
        this.vars[14] = this.getAttackCooldown();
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
        if (getTile(cx << 8 >> 12, cy << 8 >> 12) != 8) {
            return true;
        }
        return false;
    }

    private void updateWaitTimer() {
        // A 152/153 animation plays to its last frame before another one is chosen.
        if (action >= 152 && action <= 153 && !isAtLastFrame()) {
            return;
        }
        // An out-of-range vars[36] is treated as 3.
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
                && getTile(qx + 1, qy - 1) == 8) {
            posX = qx << 12;
        }
        if (state != 5 && !isDying() && (flags & 1) != 0
                && getTile(qx - 1, qy - 1) == 8) {
            // Parsed as (qx + 1) << 12, since shift binds looser than addition.
            posX = qx + 1 << 12;
        }
        if (state == 5 && (flags & 1) != 0
                && getTile(qx + 2, qy - 1) == 8) {
            posX = qx << 12;
        }
        if (state == 5 && (flags & 1) == 0
                && getTile(qx - 1, qy - 1) == 8) {
            posX = qx + 1 << 12;
        }
        if (isDying() && (flags & 1) != 0
                && getTile(qx - 2, qy - 1) == 8) {
            posX = qx + 1 << 12;
        }
        if (isDying() && (flags & 1) == 0
                && getTile(qx + 2, qy - 1) == 8) {
            posX = qx - 1 << 12;
        }
    }
    public static int[] lookupTable;
    public static int screenRight;
    public static int screenTop;
    public static boolean spawnFlag;

    // ======================== AI: ENEMY BEHAVIOR ========================

    private void updatePatroller() {
        // Mode 2 applies while a player in state 11 overlaps a non-dying actor, or during a
        // special attack.
        if (state != 7 && player.state == 11 && Actor.intersects(bounds, player.getBounds()))
            angle = 2;
        else if (isPlayerWarping()) {
            angle = 2;
        } else {
            angle = 1;
        }

        // Bit 0x20000000 is cleared when debug mode is off and no focusActor exists. Otherwise
        // it is set once the current animation ends, and that update stops here without moving,
        // triggering or running a state.
        if (!GameEngine.debugMode && GameEngine.focusActor == null) {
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
        // The push applies only while the player is within 40 px vertically (10240) and 32 px
        // horizontally (8192).
        if (move != 0 && (GameEngine.abs(player.posY - posY) < 10240 && GameEngine.abs(posX - player.posX) < 8192)) {
            if (move == 1) {
                int savedX = player.posX;
                // 8192 is 32 px. The player is set 32 px to the side they are already on, and an
                // exact tie puts them on the right.
                int step = 8192;
                if (player.posX < posX)
                    step = -8192;
                player.posX = posX + step;
                for (int i = 0; i < GameEngine.swingCount; i++) {
                    Actor o;
                    if ((o = GameEngine.swingObjects[i]).state == 0)
                        o.clampBeside(player, 6144);
                }
                for (int i = 0; i < GameEngine.barrierCount; i++) {
                    Actor o;
                    if ((o = GameEngine.barrierObjects[i]).state == 0)
                        o.clampBeside(player, 6144);
                }
                // A state-0 block within 24 px horizontally and 40 px vertically of the pushed
                // player sets the player's X to this actor's prevX.
                for (int i = 0; i < GameEngine.blockCount; i++) {
                    Actor o;
                    if ((o = GameEngine.blockObjects[i]).state == 0) {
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
                boolean unsupported = !isFloorTile(getTile(tileX - 1, tileY + 1)) || !isFloorTile(getTile(tileX, tileY + 1));
                if (unsupported && !isLadderTile(getTile(tileX - 1, tileY + 1)) && !isLadderTile(getTile(tileX, tileY + 1))) {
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
                boolean groundRight = isFloorTile(getTile(posX + 2048 >> 12, (posY >> 12) + 1));
                boolean groundLeft = isFloorTile(getTile((posX + 2048 >> 12) - 1, (posY >> 12) + 1));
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
                    updateAlert();
                    return;
                }
                if (vars[9] == 0) updateAlert();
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
            state = 2;               // switch to alert state
            if ( vars[9] != 1) {
                spawnAttack(5);
            }
            // updateAlert decrements before testing, so 3 puts the range check on the third
            // update.
            vars[17] = 3;            // short delay
            return true;
        }
        return false;
    }

    // state 2: face player, then attack or resume wandering
    private void updateAlert() {
        vars[10] = vars[11];
        setAction(0);  // standing
        // Face toward player
        faceToward(player);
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
            // A new attack is chosen only once the countdown runs out and player.hitPoints is not
            // negative. Pending hit reactions (vars[26], vars[27]) keep the actor in aggro even
            // out of range.
            if (vars[17] <= 0 && player.hitPoints >= 0) {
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
                        faceToward(player);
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
                    faceToward(player);
                    setAction(128);
                    vars[17] = 4;
                    subState = 3;
                } else if ( vars[27] == 1) {
                    if ( vars[9] == 1) {
                        faceToward(player);
                        setAction(117);
                        vars[17] = 4;
                        subState = 2;
                    } else if (GameEngine.abs(player.posX - posX) <= 0x2C00) {
                        faceToward(player);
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

                    int ty = posY >> 8;
                    int tx = posX >> 8;
                    ty -= 30;
                    if ((flags & 1) == 0) {
                        tx += 25;
                    } else {
                        tx -= 25;
                    }

                    Actor proj;
                    proj = new Actor(87, 7, tx, ty, new int[0]);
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
                    faceToward(player);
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
                    faceToward(player);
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
                    faceToward(player);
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
                // When attack done, return to alert state (2)
                if (action == 136 && isAtLastFrame()) {
                    vars[41] = 0;
                    vars[27] = 0;
                    vars[26] = 0;
                    state = 2;
                    // With 6, updateAlert faces the player and checks range on its sixth update.
                    vars[17] = 6;
                    faceToward(player);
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
            // vars[9] == 1 actors always use 62. Others keep the death action takePatrollerHit chose (159,
            // 148, 153), or fall back to 62.
            setAction(62);  // death
        } else if (action != 159 && action != 148 && action != 153) {
            setAction(62);
        }

        // Spawn death effect at start of death animation
        if (isDying() && actionFrame == 0) {
            spawnAttack(1);
            spawnDrop(vars[14], vars[46]);
            player.vars[25] = 0;
        }

        vars[17]++;

        // When death animation done, end the phase
        if (isDying() && isAtLastFrame()) {
            // Ending a phase in column 3 sets vars[2] = 1 and vars[3] = 0 on the first
            // levelScripts entry, if present.
            if (GameEngine.phaseCount == 1 && GameEngine.columnIndex == 3 && GameEngine.levelScripts[0] != null) {
                GameEngine.levelScripts[0].vars[2] = 1;
                GameEngine.levelScripts[0].vars[3] = 0;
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

        // Release associated objects and return to alert state
        GameEngine.setGroupActive( vars[28], 0);
        vars[29] = 0;
        state = 2;        // back to alert state
        vars[17] = 3;
    }

    // state 5: recovery (hurt state)
    private void updateRecover() {
        // Stop any associated objects
        if ( vars[29] == 1) {
            GameEngine.setGroupActive( vars[28], 0);
            vars[29] = 0;
        }

        faceToward(player);

        // Set hurt animation
        if (action != 158 && action != 147 && action != 152 && action != 156) {
            // Action 18 is the default; type-specific hurt actions set by takePatrollerHit are kept.
            setAction(18);
        }

        // Clamp position to spawn bounds
        if (posX <= vars[4]) {
            posX = vars[4];
        } else if (posX >= vars[5]) {
            posX = vars[5];
        }

        if (isAtLastFrame()) {
            // vars[41] counts hits from takePatrollerHit. Three or more send the actor straight into aggro
            // with a zero countdown instead of through state 2.
            if (vars[41] >= 3) {
                // Too many hits, switch to Aggro
                vars[27] = 1;
                setAction(114);
                state = 3;      // Aggro state
                subState = 0;
                vars[17] = 0;
            } else {
                // Back to alert state
                vars[27] = 1;
                state = 2;      // alert state
                vars[17] = 3;
            }
        }
    }

    // ======================== TAKE HIT ========================
    // Hit handler of kind 2140

    private void takePatrollerHit(int weaponPower, int effectType) {
        // Actors with vars[9] == 1 lose one point per hit
        if ( vars[9] == 1) {
            // vars[9] == 1 actors ignore weaponPower and lose exactly one point per hit, with no
            // effect-specific action.
            GameEngine.hitsLanded++;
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
                GameEngine.hitsLanded++;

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

    private void updateDiveBoss() {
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
                    updateDiveBossAttack();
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
                        vars[34] = (vars[19] + vars[35] - posY) / 0xa;
                    if (posY != vars[19] + vars[35]) {
                        posY += vars[34];
                        if ( vars[34] > 0 && posY > vars[19] + vars[35]) {
                            posY = vars[19] + vars[35];
                            vars[34] = 0;
                        }
                    }
                }
                // Kind 0x4b0b goes to state 2 with vars[29] and hitPoints cleared; kinds 0x440c,
                // 0x440d and 0x4442 are removed.
                for (int t = 0; t < GameEngine.activeCount; t++) {
                    Actor obj = GameEngine.activeObjects[t];
                    if (obj.kind == 0x4b0b) {
                        obj.state = 2;
                        obj.vars[29] = 0;
                        obj.hitPoints = 0;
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
        int distX = GameEngine.abs(posX - player.posX);
        int distY = GameEngine.abs(posY - player.posY);
        // During a phase, within 20 px (0x1400) horizontally and under vars[31] vertically, the
        // actor enters state 3 sub-state 1 with a 12-update count.
        if (distX <= 0x1400 && distY < vars[31] && GameEngine.phaseCount == 1) {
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

    private void updateDiveBossAttack() {
        int i;
        Actor other;
        Actor m;

        switch (subState) {
            case 0:
                setAction(10);
                if (GameEngine.getCurrentSound() != 11) {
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
                    for (i = 0; i < GameEngine.boostObjectCount; i++) {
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

                    for (i = 0; i < GameEngine.boostObjectCount; i++) {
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

                    for (i = 0; i < GameEngine.boostObjectCount; i++) {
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

    private void takeDiveBossHit(int hitType) {
        int damageAmt = 0;

        // Hit type 14 returns armed linked actors (state 2) to idle.
        if (hitType == 14) {
            vars[41]++;
            int i = 0;
            while (i < GameEngine.boostObjectCount) {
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
            GameEngine.hitsLanded++;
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
                boolean oneLower = (GameEngine.nextRandom() & 1) != 0;
                int side = 0;
                if (oneLower) {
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
                boolean oneLower = (GameEngine.nextRandom() & 1) != 0;
                int side = 0;
                if (oneLower) {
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

        boolean oneLower = (GameEngine.nextRandom() & 1) != 0;
        vars[37] = 3;
        int side = 0;
        if (oneLower) {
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
                facePlayer();
                return;
            }
            if (subState == 0) {
                facePlayer();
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
            vars[34] = (vars[19] + vars[35] - posY) / 10;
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
                    return;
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
                // maxHealth / 100 is floored before scaling, so a maxHealth of 250 gives 10
                // damage.
                player.interact(GameEngine.maxHealth / 100 * 5, (flags & 1) == 0 ? 0 : 1, 25);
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
                            player.interact(20 * (GameEngine.maxHealth / 100), (flags & 1) == 0 ? 0 : 1, 5);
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

    private void flyToOwner() {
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
    private void facePlayer() {
        if (player.posX < posX) {
            flags |= 1;
        } else {
            flags &= -2;
        }
    }

}
