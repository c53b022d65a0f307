/** A game entity driven by per-kind AI state machines. */

public final class Actor
{
	/** Bitfield. bit0 = horizontal facing. */
	public int    flags;

	public int    groupId;

	/** Current AI mode / sub-state within the entity's AI routine. */
	public int    state;

	/** Auxiliary value alongside {@link #state}; its meaning depends on the kind. */
	public int    subState;

	public int    delay;

	public Sprite animation;

	/** Current animation id, set through setAction. */
	public int    action;

	/** Which frame inside the current {@link #action}'s sequence is shown. */
	public int   actionFrame;

	/** Bounding box used for collision: {@code [x1, y1, x2, y2]} in fixed-point. */
	public int[] bounds;

	/** Per-kind AI parameters and scratch values. */
	public int[] vars;

	/** For projectiles and child objects: the entity that spawned this one. */
	public Actor owner;

	public Actor target;

	/** Position in fixed-point units. */
	public int    posX;
	public int    posY;

	public int    prevX;
	public int    prevY;

	/** Previous position. */
	public int    prevX;
	public int    prevY;

	/** Entity kind id. */
	public int    kind;

	public boolean active;

	public int     counter = 0;

	public int    angle;

	public int    targetId = -1;

	/** The player entity. */
	public static Actor player;

	public static int[] speedTable = {10, 10, 10, 10, 15, 15, 15, 15, 15};
	public static int[] dataTable;
	public static boolean paused;

	/** Per-frame AI driven off the {@link #state} state machine. */
	private void tickAi()
	{
		Actor player = Actor.player;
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
					clearPending();
					Actor lc = new Actor(140, 19, posX >> 8, posY >> 8, new int[]{ 0 });
					lc.state = 1;
					lc.clearPending();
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
			boolean hitGroundI = isTypeGroupI(scaledDistance(headX, headY));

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
					for (int i = 0; i < GameEngine.mapWidgetCount; i++) {
						Actor s = GameEngine.entityPool20[i];
						if (s.kind == 77 && s.state == 0 &&
						    intersects(getBounds(), s.getBounds())) {
							s.state = 1;
							s.setAction(60);
							spawnProjectile(4, true);
							state = 4;
							this.angle = 2;
							break;
						}
					}
					for (int i = 0; i < GameEngine.fanCount; i++) {
						Actor s2 = GameEngine.crystalPool[i];
						if (s2.state == 0 &&
						    intersects(getBounds(), s2.getBounds())) {
							s2.target = null;
							s2.interact(9, flags ^ 1, 13);
							GameEngine.shakeScreen(16, 16);
							state = 4;
							this.angle = 2;
							spawnProjectile(4, true);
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

			// The crate, widget and ground checks can all succeed in one tick. Each one only
			// re-sets state 3 and the hit action, so their order decides which targets get
			// affected.
			for (int i = 0; i < GameEngine.crateCount; i++) {
				Actor c = GameEngine.crateObjects[i];
				if (c.state == 7) continue;
				if (!intersects(getBounds(), c.getBounds())) continue;
				setAction(vars[3]);
				if (kind == 160) new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 30, 0, 1 });
				spawnAttack(3);
				// The earlier kind-160 loop may already have set state to 4 this tick. In that
				// case the crate is hit instead of switched, and state 3 then overrides the 4 so
				// the hit animation plays before removal.
				if (c.vars[9] != 0 && state != 4) c.state = 4;
				else c.takeHit2(25, 0);
				state = 3;
				break;
			}
			for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
				Actor s3 = GameEngine.dialogWidgets[i];
				if (s3.kind != 19211 || s3.state == 2 || s3.state == 3) continue;
				if (s3.state == 0 && s3.subState == 2) continue;
				if (!intersects(getBounds(), s3.getBounds())) continue;
				int qx = 58;
				if (kind == 161) {
					if (!s3.isAhead(player)) s3.flags ^= 1;
					// Places this actor 8192 units on the side given by bit0: 8192 further along X
					// when it is set, 8192 back when it is clear.
					posX = s3.posX + (((flags & 1) != 0 ? 1 : -1) << 13);
					qx = 18;
				} else if (kind == 160) {
					new Actor(8, 1, posX >> 8, posY >> 8, new int[]{ 30, 0, 1 });
				}
				setAction(vars[3]);
				spawnAttack(3);
				if (s3.isAhead(player)) s3.changeState(qx, 2, true);
				else {
					s3.vars[39] = 1;
					s3.changeState(197, 2, true);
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
	private void tickSpecial()
	{
		Actor player = Actor.player;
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
					if (aw.hasCollision(4) &&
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
				for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
					Actor es = GameEngine.dialogWidgets[i];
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

	private void updateFacing()
	{
		if (!GameEngine.paused) return;
		// Stays inactive until GameEngine.currentWorld reaches vars[6].
		if (vars[6] > GameEngine.currentWorld) return;
		int[] q = getBounds();
		// ">>" binds looser than "-", so this moves the box's top edge to its vertical midpoint.
		// With top 0 and bottom 8192, the top becomes 4096.
		q[1] += q[3] - q[1] >> 1;
		int[] p = player.getBounds();
		// angle becomes 2 only when the player's bottom is above this actor's midpoint and the
		// player is not in state 25.
		if (p[3] < q[1] && player.state != 25) angle = 2;
		else angle = 1;
		prevX = posX; prevY = posY;
	}

	/** Counts down, then drops each frame until the tile beside it matches, then removes itself. */
	private void tickCountdown()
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
			if (isTypeGroupA(scaledDistance(tx, posY >> 12))) {
				state = 3;
				return;
			}
			return;
		}
		case 3: {
			int i = 0;
			while (i < GameEngine.labelWidgetCount) {
				if (GameEngine.entityPool11[i] == this) {
					// Keeps the player's vars[80] index consistent before this entry leaves
					// entityPool11. It decrements only if this actor is found at or below that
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

	private void updateFacingTarget()
	{
		if (state != 2) return;
		// The threshold sits 3072 units above the bottom of this actor's bounds.
		int q = bounds[3] - 3072;
		if (player.posY < q) { angle = 2; targetId = 1; }
		else                    { angle = 1; targetId = 2; }
	}

	/** Falling hazard: drops once the player is below it and hurts the player on contact. */
	private void tickPursuit()
	{
		if (state == 0 || state == 3) {
			Actor player = Actor.player;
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
			if (isTypeGroupA(scaledDistance(tx, ty))) {
				setAction(1);
				state = 2;
			}
		}
		if (state == 2 && action == 1 && isAtLastFrame())
			GameEngine.removeActor(this);
	}

	/** Hazard variants selected by vars[5]. */
	private void tickBehavior()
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
					for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
						Actor sh = GameEngine.dialogWidgets[i];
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
				for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
					Actor sj = GameEngine.dialogWidgets[i];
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
					for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
						Actor tk = GameEngine.dialogWidgets[i];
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
					for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
						Actor tm = GameEngine.dialogWidgets[i];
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
				int sx = 0, sy = 0;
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
				for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
					Actor tr2 = GameEngine.dialogWidgets[i];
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
					Actor pat = findNearbyObject(this, p, p.posY - 15360, p.posY);
					if (!isValidTarget(pat)) state = 2;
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
				if (vars[7] <= 0 && hasCollision(4) && !GameEngine.inMenu) {
					Actor m = findNearbyObject(this, p, p.posY - 15360, p.posY);
					if (!isValidTarget(m)) {
						int mc = (bounds[1] + 512) >> 8;
						int xc = posX >> 8;
						if (p.posX < bounds[0]) xc = (posX >> 8) + 18;
						// Shot speed of ±2048 in X, directed toward the player's side.
						int my = (p.posX < posX) ? -2048 : 2048;
						Actor lc1 = new Actor(7, 3, xc, mc,
						    new int[]{ my, 0, 0, 0, 10, 0, 0 });
						Actor big = lc1;
						big.flags |= flags & 1;
						big.owner = this;
						big.update3();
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
				if (!hasCollision(4)) {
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
					Actor pat = findNearbyObject(this, p, p.posY - 15360, p.posY);
					if (!isValidTarget(pat)) state = 2;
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
				int sxc = 0;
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
				if (!hasCollision(4)) {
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
						p.interact(vars[6],
						    (posX >= p.posX ? 1 : 0), 6);
					for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
						Actor sd = GameEngine.dialogWidgets[i];
						if (sd.kind != 19211) continue;
						if (GameEngine.dialogWidgets[i].state == 2) continue;
						if (GameEngine.dialogWidgets[i].state == 3) continue;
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
				if (!hasCollision(4)) {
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
			int[] ob = GameEngine.dustObjects[p.vars[54]].getBounds();
			// Only the lower half of the dustObjects entry selected by player.vars[54] is tested.
			ob[1] += ob[3] - ob[1] >> 1;
			if (intersects(cb, ob)) state = 3;
			if (vars[8] == 1) {
				for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
					Actor ts = GameEngine.dialogWidgets[i];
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
			int[] ob = GameEngine.dustObjects[p.vars[54]].getBounds();
			ob[1] += ob[3] - ob[1] >> 1;
			if (intersects(bounds, ob))
				p.interact(vars[9], (posX >= p.posX ? 1 : 0), 19);
			for (int i = 0; i < GameEngine.dialogWidgetCount; i++) {
				Actor tu = GameEngine.dialogWidgets[i];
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

	private static boolean isAttackable(Actor s)
	{
		// Returns true only for the listed player actions, plus action 142 when the kind is 18954.
		if (s.action == 0 || s.action == 6 || s.action == 126 ||
		    s.action == 46 || s.action == 4 || s.action == 207 ||
		    s.action == 208 || s.action == 90 || s.action == 215 ||
		    s.action == 129 || s.action == 2 || s.action == 13 ||
		    s.action == 14 || s.action == 57 || s.action == 100 ||
		    s.action == 101 || s.action == 140) return true;
		if (s.kind == 18954 && s.action == 142) return true;
		return false;
	}
}
