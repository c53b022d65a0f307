public final class Actor {
	public int counter = 0;
	public boolean active;
	public int posX;
	public int posY;
	public int prevX;
	public int prevY;
	public int cooldown;
	public int health;
	public int kind;
	public int flags;
	public int groupId;
	public int counter2;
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
	public Actor child;
	public Actor linked;
	public boolean dead = false;
	public static int[] altDelays = new int[] {10, 10, 10, 10, 15, 15, 15, 15, 15};
	public static int[] fallSpeeds;

	public static Actor camera;

	public static Actor player;
	public static Actor anchor;
	public static Actor floater;
	public static Actor bomber;
	public static Actor blocker;
	public static int[] dirMasks;
	public static int accelX;
	public static int ammo;

	public static int activeRider;

	// Picks the nearest valid target on each side of the player, dropping targets hidden behind obstacles.
	private static void findTargets(boolean aliveOnly, int typeId) {
		Actor.floater = null;
		Actor.bomber = null;
		for(int i = 0; i < GameEngine.dialogWidgetCount; ++ i) {
			Actor actor;
			if((((actor = GameEngine.dialogWidgets[i])).flags & 8388608) == 0 && actor.state != 3 && actor.state != 8 && actor.state != 2 && (((actor.flags & 1073741824) != 0) || actor.hasCollision(typeId)) && actor.hasCollision(typeId) && actor.health2 > 0 && (!aliveOnly || GameEngine.abs(Actor.player.posY - actor.posY) <= 4096) && (aliveOnly || GameEngine.abs(Actor.player.posY - actor.posY) <= 12288)) {
				if(Actor.player.posX > actor.posX) {
					// The left-hand pick keeps the largest posX below the player and the
					// right-hand pick keeps the smallest posX at or past it, so each ends up as
					// the nearest candidate on its side.
					if(Actor.floater == null || Actor.floater.posX < actor.posX) {
						Actor.floater = actor;
					}
				} else if(Actor.bomber == null || Actor.bomber.posX > actor.posX) {
					Actor.bomber = actor;
				}
			}
		}

		for(int i = 0; i < GameEngine.crateCount; ++ i) {
			Actor actor;
			if((actor = GameEngine.crateObjects[i]).state != 7 && actor.hasCollision(typeId) && GameEngine.abs(Actor.player.posY - actor.posY) <= 10240 && GameEngine.abs(Actor.player.posX - actor.posX) <= 40960) {
				if(Actor.player.posX > actor.posX) {
					if(Actor.floater == null || Actor.floater.posX < actor.posX) {
						Actor.floater = actor;
					}
				} else if(Actor.bomber == null || Actor.bomber.posX > actor.posX) {
					Actor.bomber = actor;
				}
			}
		}

		int i;
		for(i = 0; i < GameEngine.chestCount; ++ i) {
			Actor actor;
			if((actor = GameEngine.chestCache[i]).state != 0 && actor.state != 3 && actor.hasCollision(typeId)) {
				if(Actor.player.posX > actor.posX) {
					if(Actor.floater == null || Actor.floater.posX < actor.posX) {
						Actor.floater = actor;
					}
				} else if(Actor.bomber == null || Actor.bomber.posX > actor.posX) {
					Actor.bomber = actor;
				}
			}
		}

		for(i = 0; i < GameEngine.effectCount; ++ i) {
			Actor actor;
			if(((actor = GameEngine.effectCache[i]).vars[5]) == 2 && actor.state == 1 && actor.hasCollision(typeId)) {
				if(Actor.player.posX > actor.posX) {
					if(Actor.floater == null || Actor.floater.posX < actor.posX) {
						Actor.floater = actor;
					}
				} else if(Actor.bomber == null || Actor.bomber.posX > actor.posX) {
					Actor.bomber = actor;
				}
			}
		}

		if(GameEngine.columnIndex == 8 && GameEngine.phaseCount == 1) {
			for(i = 0; i < GameEngine.extraWidgetCountS; ++ i) {
				Actor actor;
				if((actor = GameEngine.bossAnims[i]).hasCollision(typeId)) {
					if(Actor.player.posX > actor.posX) {
						if(Actor.floater == null || Actor.floater.posX < actor.posX) {
							Actor.floater = actor;
						}
					} else if(Actor.bomber == null || Actor.bomber.posX > actor.posX) {
						Actor.bomber = actor;
					}
				}
			}
		}

		for(i = 0; i < GameEngine.bombCount; ++ i) {
			Actor actor = GameEngine.bombObjects[i];
			// An obstacle blocks a target only when the player and the target lie on opposite
			// sides of it, which makes the product of the two offsets negative. Shifting by 8
			// before multiplying keeps the product smaller. Offsets that shift to zero give a
			// product of zero, so those obstacles never block.
			if(Actor.floater != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.floater.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 5120 && Actor.player.posY < actor.posY + 5120) {
				Actor.floater = null;
			}

			if(Actor.bomber != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.bomber.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 5120 && Actor.player.posY < actor.posY + 5120) {
				Actor.bomber = null;
			}
		}

		for(i = 0; i < GameEngine.bossWidgetCount; ++ i) {
			Actor actor = GameEngine.bossWidgets[i];
			if(Actor.floater != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.floater.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.floater = null;
			}

			if(Actor.bomber != null && actor.state != 4 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.bomber.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.bomber = null;
			}
		}

		for(i = 0; i < GameEngine.arcCount; ++ i) {
			Actor actor = GameEngine.arcCache[i];
			if(Actor.floater != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.floater.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.floater = null;
			}

			if(Actor.bomber != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.bomber.posX >> 8)) < 0 && Actor.player.posY > actor.posY - 8960 && Actor.player.posY < actor.posY + 8960) {
				Actor.bomber = null;
			}
		}

		for(i = 0; i < GameEngine.fanCount; ++ i) {
			Actor actor = GameEngine.crystalPool[i];
			if(Actor.floater != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.floater.posX >> 8)) < 0 && Actor.intersects(Actor.player.getBounds(), actor.getBounds())) {
				Actor.floater = null;
			}

			if(Actor.bomber != null && actor.state == 0 && ((actor.posX - Actor.player.posX >> 8) * (actor.posX - Actor.bomber.posX >> 8)) < 0 && Actor.intersects(Actor.player.getBounds(), actor.getBounds())) {
				Actor.bomber = null;
			}
		}

		// Tile columns are 4096 units wide. With aliveOnly set, any group B tile two rows above
		// the player between the player and a target drops that target.
		int startTile = Actor.player.posX >> 12;
		i = Actor.player.posY >> 12;
		if(aliveOnly && Actor.floater != null) {
			int targetTile;
			for(int endTile = targetTile = Actor.floater.posX >> 12; endTile < startTile; ++ endTile) {
				if(isTypeGroupB(scaledDistance(endTile, i - 2))) {
					Actor.floater = null;
					break;
				}
			}
		}

		if(aliveOnly && Actor.bomber != null) {
			int endTile = Actor.bomber.posX >> 12;

			for(int curTile = startTile; curTile < endTile; ++ curTile) {
				if(isTypeGroupB(scaledDistance(curTile, i - 2))) {
					Actor.bomber = null;
					break;
				}
			}
		}

		// When bit 0 of the player flags is set, the two picks swap, so floater and bomber follow
		// that bit rather than fixed screen sides.
		if((Actor.player.flags & 1) != 0) {
			Actor temp = Actor.floater;
			Actor.floater = Actor.bomber;
			Actor.bomber = temp;
		}

		if(!aliveOnly && Actor.floater != null) {
			if(!Actor.floater.hasCollision(typeId)) {
				Actor.floater = null;
			}
		}

		if(!aliveOnly && Actor.bomber != null) {
			if(!Actor.bomber.hasCollision(typeId)) {
				Actor.bomber = null;
			}
		}

	}

	private static boolean isSpecialAttack() {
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
				Object result = null;

				for(i = 0; i < GameEngine.helpWidgetCount; ++ i) {
					Actor actor;
					if((actor = GameEngine.entityPool07[i]).groupId == this.vars[8]) {
						if((flags & 2) != 0 && actor.vars[6] == 1 && actor.posY == actor.vars[0] || (flags & 1) != 0 && actor.vars[6] == 1 && actor.posY == actor.vars[1]) {
							GameEngine.playSoundVol(this.vars[8], -1);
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
			if((Actor.player.flags & 131072) == 0 && isTypeGroupB(scaledDistance(curTileX, curTileY))) {
				-- curTileY;
			}

			while(isTypeGroupB(scaledDistance(curTileX, curTileY))) {
				if(curTileX >= GameEngine.mapWidth) {
					return -1;
				}
				++ curTileX;
			}

			return curTileX << 4;
		} else {
			if((Actor.player.flags & 131072) == 0 && isTypeGroupB(scaledDistance(curTileX, curTileY))) {
				-- curTileY;
			}

			while(isTypeGroupB(scaledDistance(curTileX, curTileY))) {
				if(curTileX <= 0) {
					return -1;
				}
				-- curTileX;
			}

			return curTileX << 4;
		}
	}

	private static void applyDamage(int target, int amount) {
		// When saveData[10] is 1, no damage is applied. Targets other than 4, 16 and 8 are
		// ignored.
		if(GameEngine.saveData[10] == 1) {
			return;
		}

		if(target == 4) {
			(Actor.player).vars[13] -= amount;
		} else if(target == 16) {
			(Actor.player).vars[14] -= amount;
		} else if(target == 8) {
			(Actor.player).vars[35] -= amount;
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
			int r2 = GameEngine.nextRandom() & 58;
			if((GameEngine.nextRandom() & 1) == 0) {
				x *= -1;
			}

			if((GameEngine.nextRandom() & 1) == 0) {
				r2 *= -1;
			}

			// Positions are passed in pixels, which are the fixed-point coordinates shifted right
			// by 8.
			new Actor(8, 1, (this.posX >> 8) + x, (this.posY >> 8) + r2, fragParams);
		}

	}

	public static boolean isOddLevelType() {
		return GameEngine.columnIndex == 1 || GameEngine.columnIndex == 3 || GameEngine.columnIndex == 5 || GameEngine.columnIndex == 7;
	}

	// Swaps control between the player and its companion, creating the companion on first use.
	private static void switchToPlayer() {
		if(Actor.player.state != 2 && (anchor == null || anchor.state != 2)) {
			Actor.player.findFloor();
			// Bit 17 marks the character that is giving up control. It is set on the outgoing one
			// and cleared on the incoming one below, so only one character has it at a time.
			Actor.player.flags |= 131072;
			Actor.player.state = 1;
			Actor.player.setAction(2);
			Actor previous = Actor.player;
			// The first switch builds the companion. scriptVariables[0] is zeroed only while
			// enterStage runs and is then restored, so the current script value survives the
			// setup.
			if(anchor == null) {
				anchor = new Actor(18954, 64, 0, 0, null);
				anchor.dead = true;
				Actor.player = anchor;
				GameEngine.player = Actor.player;
				anchor = previous;
				// The saved value must be written back even though enterStage has already run, or
				// the stage script would keep seeing 0.
				int savedVariable = GameEngine.scriptVariables[0];
				GameEngine.scriptVariables[0] = 0;
				Actor.player.enterStage(18954, 6912, 106240, false, 64, 0);
				GameEngine.scriptVariables[0] = savedVariable;
				Actor.player.animation = GameEngine.sprites[64];
				GameEngine.addActor(Actor.player);
			} else {
				Actor.player = anchor;
				GameEngine.player = Actor.player;
				anchor = previous;
				Actor.player.flags &= -524289;
				Actor.player.animation.currentFrame = -1;
			}

			Actor.player.flags &= -131073;
			if(Actor.player.dead) {
				Actor.player.animation.currentFrame = -1;
			}

			GameEngine.heroAnim = Actor.player.dead?13:0;
			GameEngine.refreshView();
			// The camera is placed at the drag offsets after refreshView, so the view jumps
			// straight to the new character.
			GameEngine.camera.posX = GameEngine.dragOffsetX;
			GameEngine.camera.posY = GameEngine.dragOffsetY;
		}
	}

	private void updateKind17420() {
		if(this.state == 3) {
			if(this.health2 > 0 && (this.owner == null || this.owner.state == 2)) {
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
				// reaches 1, health2 is zeroed and no more spawns happen.
				if(this.vars[12] == 0 && this.vars[11] > 0) {
					this.vars[12] = this.vars[11];
				}

				// Each spawn uses up one unit of health2.
				-- this.health2;
			}
		} else if(this.state == 1) {
			this.setAction(7);
			if(this.health2 > 0) {
				if(this.delay < 0 && this.health2 < this.vars[9] && (this.owner == null || this.owner.state == 2)) {
					this.addComboBonus();
					this.enterState(18, 3);
				}

				if(this.vars[12] > 1) {
					-- this.vars[12];
				} else if(this.vars[12] == 1) {
					this.health2 = 0;
				}
			}
		}

	}

	private void updateChaser() {
		if(this.state == 3) {
			if(this.health2 > 0 && (this.owner == null || this.owner.state == 2)) {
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
				if(!GameEngine.soundEnabled) {
					this.owner.findFloor();
				}

				// 1040 << 6 is 66560.
				this.owner.vars[13] = 1040 << 6;
				this.owner.vars[17] = 0;
				this.owner.vars[16] = 12 + this.vars[6];
				-- this.health2;
			}
		} else if(this.state == 1 && this.health2 > 0 && this.delay < 0 && this.health2 < this.vars[9]) {
			if(this.owner == null || this.owner.state == 2) {
				this.addComboBonus();
				this.state = 3;
			}
		}

	}

	private void addComboBonus() {
		// Moves animStep from the range 0..5 into 6..11, for example 3 becomes 9. Values already
		// at 6 or above are left alone, so the bonus applies only once.
		if(this.hasCollision(4) && GameEngine.animStep >= 0 && GameEngine.animStep < 6) {
			GameEngine.animStep += 6;
		}

	}

	private void updateKind17474() {
		if(this.state == 3) {
			if(this.vars[10] <= 0) {
				int spawnX;
				if(this.vars[14] > 0) {
					this.vars[5] = this.vars[16];
					// A side spawns only while its source point is off screen. For example,
					// vars[0] = 440 gives 440 / 22 * 16 = 320 pixels, which must lie left of the
					// camera's left edge. The right side uses that edge plus 176.
					if(this.vars[0] / 22 * 16 < (-Actor.camera.posX >> 8) - 0) {
						this.vars[4] = 0;
						this.vars[10] = -1;
						spawnX = -Actor.camera.posX >> 8;
						Actor leftSpawn = new Actor(19211, getEnemySpriteId(this.vars[5]), (spawnX - 0), this.posY >> 8, this.vars);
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
					if(this.vars[1] / 22 * 16 > (-Actor.camera.posX >> 8) + 176 + 0) {
						this.vars[4] = 1;
						this.vars[10] = -1;
						spawnX = -Actor.camera.posX >> 8;
						Actor rightSpawn = new Actor(19211, getEnemySpriteId(this.vars[5]), (spawnX + 176 + 0), this.posY >> 8, this.vars);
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
				if(this.health2 > 0 && this.vars[20] == 1) {
					GameEngine.playSoundVol(248, 10);
				}

				if(this.vars[21] == 0) {
					return;
				}

				if(this.vars[21] == 1) {
					GameEngine.menuSelected = 1;
					return;
				}

				if(this.vars[21] == 2) {
					GameEngine.menuCount2 = 1;
					return;
				}

				if(this.vars[21] == 3) {
					GameEngine.menuHover = 1;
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

	private void syncShadow() {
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
		int startTile = this.posX >> 12;
		int endTile = this.posY >> 12;
		if((this.flags & 1) == 0) {
			// Checks the tile two columns ahead: to the right when flags bit 0 is clear, to the
			// left when it is set.
			if(isTypeGroupJ(scaledDistance(startTile + 2, endTile))) {
				return true;
			}
		} else if(isTypeGroupJ(scaledDistance(startTile - 2, endTile))) {
			return true;
		}

		return false;
	}

	private void updateFlyer() {
		int i;
		if(this.state != 4) {
			this.clampBeside(Actor.player, 6144);

			Actor actor;
			for(i = 0; i < GameEngine.dialogWidgetCount; ++ i) {
				if((actor = GameEngine.dialogWidgets[i]).hasCollision(1)) {
					this.clampBeside(actor, 6144);
				}
			}

			for(i = 0; i < GameEngine.crateCount; ++ i) {
				if((actor = GameEngine.crateObjects[i]).hasCollision(1)) {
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

	private void updateSeeker() {
		int i;
		if(this.state != 4) {
			this.clampBeside(Actor.player, 6144);

			Actor actor;
			for(i = 0; i < GameEngine.dialogWidgetCount; ++ i) {
				if((actor = GameEngine.dialogWidgets[i]).hasCollision(4)) {
					this.clampBeside(actor, 6144);
				}
			}

			for(i = 0; i < GameEngine.crateCount; ++ i) {
				if((actor = GameEngine.crateObjects[i]).hasCollision(4)) {
					this.clampBeside(actor, 6144);
				}
			}
		}

		if(this.state == 0) {
			if(GameEngine.abs(this.posX - Actor.player.posX) < 7680 && GameEngine.abs(this.posY - (Actor.player.posY + 4096)) < 12800) {
				if(Actor.player.vars[32] == 0) {
					Actor.player.vars[32] = 1;
					Actor.player.vars[73] = this.counter2;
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
				if(this == GameEngine.cameraTarget) {
					GameEngine.cameraTarget = null;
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

	private void updateFighter() {
		int i;
		Actor actor;
		if(this.state == 0) {
			this.clampBeside(Actor.player, 6144);

			for(i = 0; i < GameEngine.dialogWidgetCount; ++ i) {
				if((actor = GameEngine.dialogWidgets[i]).hasCollision(4)) {
					this.clampBeside(actor, 6144);
				}
			}

			for(i = 0; i < GameEngine.crateCount; ++ i) {
				if((actor = GameEngine.crateObjects[i]).hasCollision(4)) {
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
				if((actor = GameEngine.activeObjects[i]).kind == 19211 && actor.hasCollision(4) && (this.action == 18 || this.action == 20 || this.action == 0 || this.action == 1)) {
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
}
