public final class Actor
{
	public int					counter				= 0;

	public boolean				active;

	public int					posX;

	public int					posY;

	public int					prevX;

	public int					health;

	public int					angle;

	public int					targetId			= -1;

	public int					kind;

	public int					flags;

	public int					groupId;

	public int					state;

	public int					subState;

	public int					health2;

	public Sprite				animation;

	public int					action;

	public int					actionFrame;

	public int[]				bounds;

	public int[]				vars;

	public Actor				owner;

	public Actor				target;

	public Actor				child;

	public boolean				dead				= false;

	public static int[]			speedTable			= { 10, 10, 10, 10, 15, 15, 15, 15, 15 };

	public static int[]			sharedTable;

	public static Actor			camera;

	public static Actor			player;

	public static Actor			floater;

	public static Actor			bomber;

	public static Actor			blocker;

	public static Actor			digger;

	public static boolean		paused;

	public boolean				dead2;

	public static boolean		debugMode;

	public boolean				removed				= false;

	private boolean climbSlope()
	{
		// 抑止
		if (this.action == 170) return false;
		if (GameEngine.soundEnabled) return false;
		if (Actor.paused) return false;
		if (this.vars[9] == 1) return false;

		// The 2048 is added before the shift, so this rounds to the nearest tile column instead of
		// truncating. With 4096 units per tile, posX 6144 (1.5 tiles) gives (6144 + 2048) >> 12 =
		// 2.
		int worldX = posX + 2048 >> 12;
		int worldY = posY >> 12;

		boolean floorRightLower  = isTypeGroupA(scaledDistance(worldX, worldY + 1));
		boolean floorLeftLower   = isTypeGroupA(scaledDistance(worldX - 1, worldY + 1));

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
		health += posY - beforeY;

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
		boolean floorCurrent    = isTypeGroupA(scaledDistance(worldX, worldY));
		boolean floorAdjacentL  = isTypeGroupA(scaledDistance(worldX - 1, worldY));
		boolean floorAdjacentR  = isTypeGroupA(scaledDistance(worldX + 1, worldY));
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
				if (isTypeGroupB(scaledDistance(frontX, tileY - i))) wall |= 1 << i;
			if (wall != 0) return true;
		}

		boolean floorLeft  = isTypeGroupA(scaledDistance(tileX - 1, tileY + 1));
		boolean floorRight = isTypeGroupA(scaledDistance(tileX, tileY + 1));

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
			if (!isTypeGroupA(scaledDistance(tx, yTile + 1))) {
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
		// The flipped latch makes a second call a no-op, so boostCount and arenaSize grow once per
		// actor.
		if (this.removed == true) return;

		GameEngine.removeActor(this.child);
		this.child = null;
		GameEngine.boostCount++;
		GameEngine.arenaSize++;
		// Back-references from the player and the owner are cleared before removal so neither
		// keeps pointing at a removed actor. Actor.player must be non-null here.
		if (Actor.player.owner == this) Actor.player.owner = null;
		if (this.owner != null) this.owner.owner = null;
		GameEngine.removeActor(this);
		removed = true;
	}

	private void returnHomeIfCollided()
	{
		int arrayOfInt[] = new int[4];

		for (int i = 0; i < GameEngine.fanCount; i++) {
			Actor actor1;
			if ((actor1 = GameEngine.crystalPool[i]).state != 0) continue;

			// Blockers only count in state 0, and each box is narrowed on both sides: by 2560
			// here, by 6144 in the later loops. Only overlap with the inner part pushes this actor
			// back to prevX. One array is reused for every blocker.
			arrayOfInt[0] = actor1.bounds[0] + 2560;
			arrayOfInt[1] = actor1.bounds[1];
			arrayOfInt[2] = actor1.bounds[2] - 2560;
			arrayOfInt[3] = actor1.bounds[3];

			if (intersects(this.bounds, arrayOfInt)) this.posX = this.prevX;
		}

		for (int in = 0; in < GameEngine.arcCount; in++) {
			Actor actor1;
			if ((actor1 = GameEngine.arcCache[in]).state != 0) continue;

			arrayOfInt[0] = actor1.bounds[0] + 6144;
			arrayOfInt[1] = actor1.bounds[1];
			arrayOfInt[2] = actor1.bounds[2] - 6144;
			arrayOfInt[3] = actor1.bounds[3];

			if (intersects(this.bounds, arrayOfInt)) this.posX = this.prevX;
		}

		for (int in = 0; in < GameEngine.bossWidgetCount; in++) {
			Actor actor1;
			if ((actor1 = GameEngine.bossWidgets[in]).state != 0) continue;

			arrayOfInt[0] = actor1.bounds[0] + 6144;
			arrayOfInt[1] = actor1.bounds[1];
			arrayOfInt[2] = actor1.bounds[2] - 6144;
			arrayOfInt[3] = actor1.bounds[3];

			if (intersects(this.bounds, arrayOfInt)) this.posX = this.prevX;
		}

		for (int in = 0; in < GameEngine.bombCount; in++) {
			Actor actor1;
			if ((actor1 = GameEngine.bombObjects[in]).state != 0) continue;

			arrayOfInt[0] = actor1.bounds[0] + 6144;
			arrayOfInt[1] = actor1.bounds[1];
			arrayOfInt[2] = actor1.bounds[2] - 6144;
			arrayOfInt[3] = actor1.bounds[3];

			if (intersects(this.bounds, arrayOfInt)) this.posX = this.prevX;
		}

	}

	private void updateSequence()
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

					// dirtyX only advances from 0, so entering the box sets it to 1 and it stays
					// there while the player remains inside.
					if (GameEngine.dirtyX == 0) {
						GameEngine.flashCount = this.groupId;
						if (++GameEngine.dirtyX >= 6) GameEngine.dirtyX = 0;
					}
				} else
				if (this.vars[9] == 1) {
					// A running chain cancels smokeTimer, which may only start while chainCount is
					// 0.
					if (GameEngine.smokeTimer != 0 && GameEngine.chainCount != 0) GameEngine.smokeTimer = 0;
					if (GameEngine.smokeTimer == 0 && GameEngine.chainCount == 0) {
						GameEngine.flashCount = this.groupId;
						if (++GameEngine.smokeTimer >= 6) GameEngine.smokeTimer = 0;
					}
				}
			} else {
				Actor bossActor = null;
				if ((bossActor = GameEngine.bossAnims[0]) != null && bossActor.state == 9) {
					if (GameEngine.cueTimer <= 0) GameEngine.playCue(4 + this.vars[6], 4 + this.vars[7]);
					if (GameEngine.dirtyY == 0 && this.subState == 0) {
						if (++GameEngine.dirtyY >= 6) GameEngine.dirtyY = 0;
					}
					if (GameEngine.buttonIndex == 0 && this.subState == 1) {
						if (++GameEngine.buttonIndex >= 6) GameEngine.buttonIndex = 0;
					}
				} else
				if (bossActor != null && bossActor.state != 9) {
					GameEngine.dirtyX = 0;
					GameEngine.smokeTimer = 0;

					if (this.subState == 0) GameEngine.dirtyY = 0;
					if (this.subState == 1) GameEngine.buttonIndex = 0;
				}
			}
		} else {
			// On leaving, only the trigger whose groupId is held in flashCount resets the shared
			// state, so a trigger of another group cannot clear it.
			if (GameEngine.flashCount == this.groupId) {
				GameEngine.flashCount = 0;
				GameEngine.dirtyX = 0;
				GameEngine.smokeTimer = 0;

				if (this.subState == 0) GameEngine.dirtyY = 0;
				if (this.subState == 1) GameEngine.buttonIndex = 0;
			}
		}
	}

	private void updateSpawnPhase()
	{
		if (player.dead) return;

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
		int n = 0;
		switch (GameEngine.columnIndex) {
			case 5:
			case 7:
				Actor actor2 = null;
				if ((actor2 = GameEngine.crateObjects[0]) != null) {
					if (actor2.state == 7 && actor2.vars[9] == 1 && actor2.isDying() && actor2.isAtLastFrame()) {
						// vars[2] latches so each trigger fires once. Setting vars[3] to 0 starts
						// the counter below.
						if (this.vars[2] == 0) {
							n++;
							this.vars[2] = 1;
							this.vars[3] = 0;
						}
					}
				}
				break;
			case 6:
				Actor actor = null;
				for (int i = 0; i < GameEngine.extraWidgetCountL; i++) {
					if ((actor = GameEngine.entityPool45[i]) != null) {
						// n counts the entities in state 0 with action 9. The stage advances only
						// when exactly three match.
						if (actor.state == 0 && actor.action == 9) n++;
					}
				}
				// vars[0] is the stage: 0 to 1 once vars[2] reaches 3, then 1 to 2 after the
				// anvils are removed and the event fires.
				if (this.vars[2] == 3 && this.vars[0] == 0) {
					GameEngine.autoFire = false;
					this.vars[0]++;
				}
				if (n == 3 && this.vars[0] == 1) {
					for (int i = 0; i < GameEngine.anvilCount; i++) {
						if (GameEngine.anvilObjects[i] != null) GameEngine.removeActor(GameEngine.anvilObjects[i]);
					}
					GameEngine.playSoundVol(251, this.vars[1]);
					this.vars[0]++;
				}
				break;
			case 8:
				Actor actor1 = null;
				if ((actor1 = GameEngine.bossAnims[0]) != null) {
					if (actor1.state == 7 && actor1.isAtLastFrame()) {
						if (this.vars[2] == 0) {
							n++;
							this.vars[2] = 1;
							this.vars[3] = 0;
						}
					}
				}
			break;
		}

		if (GameEngine.columnIndex == 8 && n == 1) {
			if (this.vars[0] == 0) {
				this.vars[0]++;
				if (GameEngine.columnIndex == 8) {
					GameEngine.bossAnims[0].animation.sizes = 0;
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
			GameEngine.playSoundVol(251, 1);
			return;
		}

		// vars[3] はカウンタ。-1 で停止
		if (this.vars[3] >= 0) {
			if (GameEngine.columnIndex == 8 &&
				n == 1						&&
				this.vars[0] == 1			&&
				GameEngine.bossAnims[0] != null )
			{
				GameEngine.bossAnims[0].state = 7;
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
						if (Actor.player.health2 > 0) {
							GameEngine.fadeIn = false;
							GameEngine.fadeOut = false;
							GameEngine.menuOpen = false;
							GameEngine.openScene(-1, 0);
						}
					}
				} else if (GameEngine.columnIndex == 8) {
					if (GameEngine.bossAnims[0] != null) {
						GameEngine.removeActor(GameEngine.bossAnims[0]);
						Actor.bomber = null;
						Actor.blocker = null;
						Actor.player.enterState(243, 1);
						Actor.floater.enterState(243, 1);
					}
				} else
					GameEngine.playSoundVol(251, this.vars[1]);
				this.vars[3] = -1;

				return;
			}
			this.vars[3]++;
		}

	}

	private static void spawnEffect(int n, int n1, int n2)
	{
		int arrayOfInt[] = new int[0];
		if (GameEngine.effectWidgetCount >= 64) GameEngine.effectWidgetCount = 0;
		Actor actor1 = null;
		Actor actor2 = null;

		int n3 = 0;
		int n4 = 0;

		switch (n) {
		case 3:
			actor1 = new Actor(121, 14, 0, 0, arrayOfInt);
			actor2 = new Actor(121, 0, 0, 0, arrayOfInt);
			if (Actor.player.dead) {
				n3 = 1;
				n4 = 36;
			} else {
				n3 = 0;
				n4 = 36;
			}
			break;
		case 24:
			if (n1 >= 0 && n2 >= 0) {
				actor1 = new Actor(121, n1, 0, 0, arrayOfInt);
				actor2 = new Actor(121, 0, 0, 0, arrayOfInt);
				n3 = n2;
				n4 = 36;
			}
			break;
		}

		if (actor1 != null) {
			actor1.setAction(n3);
			if ((Actor.player.flags & 1) != 0) actor1.flags |= 1;
			actor1.posX = Actor.player.posX;
			actor1.posY = Actor.player.posY + 1792;
			actor1.state = 4;
		}
		if (actor2 != null) {
			actor2.setAction(n4);
			if ((Actor.player.flags & 1) != 0) actor2.flags |= 1;
			actor2.posX = Actor.player.posX;
			actor2.posY = Actor.player.posY + 1792;
			actor2.state = 4;
		}
	}

	private void spawnAttack(int n)
	{
		int arrayOfInt[] = new int[0];
		if (GameEngine.bulletCount >= 32) GameEngine.bulletCount = 0;
		if (n == 17 || n == 18 || n == 19) {
			new Actor(64, 1, this.posX, this.posY, arrayOfInt);
		} else {
			new Actor(64, 0, this.posX, this.posY, arrayOfInt);
		}
		// 直前に生成した弾
		int i = GameEngine.bulletCount > 0 ? GameEngine.bulletCount - 1 : 0;
		GameEngine.bulletObjects[i].owner = this;
		switch (n) {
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
		switch (n) {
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

}
