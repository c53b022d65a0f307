public final class Actor {
	public int counter = 0;
	public boolean active;
	public int posX;
	public int posY;
	public int prevY;
	public int cooldown;
	public int angle;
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
	public int[] bounds;
	public int[] vars;
	public Actor owner;
	public Actor target;
	public Actor child;

	public static int[] SPEED_TABLE = new int[] {
			10,
			10,
			10,
			10,
			15,
			15,
			15,
			15,
			10,
	};
	public static int[] climbSpeeds;
	public static int[] fallSpeeds;
	public static int[] dataTable;
	public static int[] floatSpeeds;
	public static int[] digSpeeds;
	public static Actor player;
	public static Actor anchor;
	public static Actor floater;
	public static boolean paused;
	public static int[] jumpSpeeds;
	public static int jumpIndex;
	public static boolean cannotJump;
	public boolean dead2;

	private int checkFloor() {
		// Positions are fixed point with 4096 units per tile, and adding 2048 first rounds to the
		// nearest tile: posX 6144 (1.5 tiles) gives column 2.
		int i = posX + 2048 >> 12;
		int i2 = posY >> 12;
		// Probes the column ahead in the facing direction: one to the right when bit 0 of flags is
		// clear, two to the left when it is set.
		int i3 = (flags & 1) == 0 ? i + 1 : i - 2;
		int i4 = 0;
		int i5 = 0;
		// Bit n of the mask is set when the probed tile n rows above the feet is in group B.
		while (i5 < 3) {
			if (isTypeGroupB(scaledDistance(i3, i2 - i5))) {
				i4 |= 1 << i5;
			}
			i5++;
		}
		// Returns 0 when nothing changed, 1 when the actor was held back or nudged, and 6 when it
		// was snapped onto the tile grid.
		if (i4 == 0) {
			if (vars[40] == 1) {
				int[] fa = rangeOf(child);
				int temp = posX + ((flags & 1) == 0 ? 2048 : -4096);
				if (temp < fa[0] || temp > fa[2]) {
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
						posX = (flags & 1) == 0 ? fa[2] - 2048 : fa[0] + 4096;
					}
					return 1;
				}
				vars[12] = 0;
				return 0;
			}
			if (!isTypeGroupA(scaledDistance(i3, i2 + 1)) && vars[7] != 1) {
				if (((state == 5) || (state == 8)) && GameEngine.keyState == 0 && GameEngine.keyPressedEdge == 0) {
					if (vars[12] >= 10) {
						vars[12] = 0;
						posX = i << 12;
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
		posX = i << 12;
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

	private static boolean isDying2() {
		if (!(player.action == 13 || player.action == 11 || player.action == 12)) {
			return false;
		}
		return true;
	}

	private void updateJumping() {
		// Targeting input is checked before anything else, so it wins over blocking and the floor
		// check on the same tick.
		if ((GameEngine.keyState & 0x4020) != 0) {
			updateTargeting();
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
		boolean hit = isBlockingFlags(GameEngine.keyState, flags);
		if (hit) {
			updateAttack();
			releaseTarget();
			return;
		}
		// A non-zero result means checkFloor already changed state or position, so the rest of the
		// tick is skipped.
		if (checkFloor() != 0) {
		} else {
			if (checkInputB()) {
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
			releaseTarget();
			updateGround(isAtLastFrame());
		}
	}

	private void updateRunning() {
		if ((GameEngine.keyState & 0x4020) != 0) {
			updateTargeting();
			return;
		}
		boolean hit = isBlockingFlags(GameEngine.keyState, flags);
		if (hit) {
			updateAttack();
			releaseTarget();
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
		if (!checkInputB()) {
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
		releaseTarget();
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

	private void updateClimbing() {
		if (delay != 0) {
			delay = 0;
		}
		setAction(vars[11]);
		// checkFloor runs only while action is 4, because the left test short-circuits.
		if (action != 4 || checkFloor() == 0) {
			boolean pressed = false;
			if ((GameEngine.keyState & 0x900) != 0) {
				if (canStand()) {
					return;
				}
				flags |= 0x20000;
				state = 1;
				resetGroundState();
			}
			pressed = isHalfBlockFlags(GameEngine.keyState, flags);
			if (pressed) {
				flags |= 0x20000;
				// Only the first of vars[26], vars[31] and vars[32] that equals 1 is checked, and
				// each of them ends the tick.
				if (vars[26] == 1) {
					if (isTargetBlocked()) {
						state = 8;
					}
					return;
				} else {
					if (vars[31] == 1) {
						if (isClearFor(GameEngine.arcCache[vars[66]])) {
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
								pressed = isPathClear2();
							}
							if (pressed) {
								state = 8;
								return;
							}
						}
					}
				}
			}
			pressed = isBlockingFlags(GameEngine.keyState, flags);
			if (pressed) {
				updateAttack();
			} else {
				if (updateGround(isAtLastFrame())) {
					return;
				}
				if ((GameEngine.keyState & 0x4020) != 0) {
					updateTargeting();
				} else {
					if ((action != 211) && checkInputB()) {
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
					if (((player.action == 57) || (player.action == 235)) && player.dead) {
						player.setAction(235);
					} else {
						if (((player.action == 236) || (player.action == 237)) && player.dead) {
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
		boolean hit = isBlockingFlags(GameEngine.keyState, flags);
		if (hit) {
			updateAttack();
		} else {
			if ((GameEngine.keyState & 0x900) != 0) {
				if (canStand()) {
					return;
				}
				flags |= 0x20000;
				state = 1;
				resetGroundState();
			}
			boolean hit2 = isHalfBlockFlags(GameEngine.keyState, flags);
			if (hit2) {
				flags |= 0x20000;
				if (vars[26] == 1) {
					if (isTargetBlocked()) {
						state = 8;
					}
					return;
				} else {
					if (vars[31] == 1) {
						if (isClearFor(GameEngine.arcCache[vars[66]])) {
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
								hit2 = isPathClear2();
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
			if (checkFloor() != 0) {
			} else {
				if (updateGround(true)) {
					return;
				}
				if ((GameEngine.keyState & 0x4020) != 0) {
					updateTargeting();
				} else {
					if (!checkInputB()) {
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
		int i = posX + 2048 >> 12;
		int i2 = posY >> 12;
		int i3 = (flags & 1) == 0 ? i + 1 : i - 2;
		if (isTypeGroupB(scaledDistance(i3, i2))) {
			if (!isTypeGroupB(scaledDistance(i, i2))) {
				posX = i << 12;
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
					for (int i = 0; i < GameEngine.iconCount; i++) {
						Actor actor = GameEngine.entityPool05[i];
						if (actor == null || actor.hasCollision(1)) {
							if (isClear(actor)) {
								state = 8;
							} else {
								state = 1;
								resetGroundState();
							}
						}
					}
				} else {
					if (isPathClear2()) {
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

	private static boolean isPathClear2() {
		for (int i = 0; i < GameEngine.fanCount; i++) {
			Actor actor = GameEngine.crystalPool[i];
			if (actor == null || actor.hasCollision(4)) {
				int[] bounds = player.getBounds();
				int[] bounds2 = actor.getBounds();
				bounds2[0] -= 0;
				bounds2[2] += 0;
				if (intersects(bounds, bounds2) && actor.state == 0) {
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

	private boolean isTargetBlocked() {
		// -1 means no index is stored. Out-of-range indices are also treated as not blocked.
		if (vars[59] == -1 || vars[59] >= GameEngine.entityPool05.length) {
			return false;
		}
		return isClear(GameEngine.entityPool05[vars[59]]);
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
				updateFrame();
			}
		} else {
			if (checkFloor() != 0) {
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
				if ((!hasBoundsFlag()) && isPathClear2() && actionFrame == 0) {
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

	private void updateAltSliding() {
		flags |= 0x2000000;
		if (action == 53) {
			if (isAtLastFrame()) {
				state = 1;
				resetGroundState();
				updateFrame();
			}
		} else {
			setAction(46);
			if (checkFloor() != 0) {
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
				if ((!hasBoundsFlag()) && isPathClear2()) {
					GameEngine.playSoundAsync(27);
				}
			}
			if (isAtLastFrame()) {
				state = 1;
				if (player.canStand()) {
					player.flags ^= 131072;
				}
				resetGroundState();
			}
		}
	}

	private void updateStepping() {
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
			health2 = 0;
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
		boolean isTypeGroupA = isTypeGroupA(scaledDistance(i2 - 1, i));
		boolean isTypeGroupA2 = isTypeGroupA(scaledDistance(i2, i));
		if (isTypeGroupA && isTypeGroupA2) {
			if (!GameEngine.soundEnabled) {
				stopMoving();
			}
			updateWaiting();
			return;
		}

		if (GameEngine.menuSelected == 0 && GameEngine.menuCount2 == 0 && GameEngine.menuHover == 0) {
			// Entering state 11 needs group C tiles in the same column at the feet or one row up,
			// and also two and three rows up.
			if (isTypeGroupC(scaledDistance(i2, i)) || isTypeGroupC(scaledDistance(i2, i - 1))) {
				if (isTypeGroupC(scaledDistance(i2, i - 2)) && isTypeGroupC(scaledDistance(i2, i - 3))) {
					// Centres on column i2 (+2048), or on column i2-1 in the next block (-2048).
					posX = i2 << 12;
					posX += 2048;
					setAction(20);
					state = 11;
					flags |= 0x20000000;
					return;
				}
			}
			if (isTypeGroupC(scaledDistance(i2 - 1, i)) || isTypeGroupC(scaledDistance(i2 - 1, i - 1))) {
				if (isTypeGroupC(scaledDistance(i2 - 1, i - 2)) && isTypeGroupC(scaledDistance(i2 - 1, i - 3))) {
					posX = i2 << 12;
					posX -= 2048;
					setAction(20);
					state = 11;
					flags |= 0x20000000;
					return;
				}
			}
		}

		if (!(health2 <= 0 && (isTypeGroupA || isTypeGroupA2))) {
			boolean isTypeGroupB = isTypeGroupB(scaledDistance(i2 - 1, i));
			boolean isTypeGroupB2 = isTypeGroupB(scaledDistance(i2, i));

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
		if ((flags & 1) == 0 && isTypeGroupJ(scaledDistance(i - 2, i2 - 1))) {
			posX = i + 1 << 12;
		}
		if ((flags & 1) != 0 && isTypeGroupJ(scaledDistance(i + 2, i2 - 1))) {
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
					releaseTarget();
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
			if ((!isTypeGroupB(scaledDistance(i2, i3 + 1)) && !isTypeGroupC(scaledDistance(i2, i3 + 1))) || ((!isTypeGroupB(scaledDistance(i2 - 1, i3 + 1)) && !isTypeGroupC(scaledDistance(i2 - 1, i3 + 1))))) {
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
					health2 = 0;
					// -65536 sets the upper 16 bits of effectFlags.
					GameEngine.effectFlags |= -65536;
					setAction(51);
					state = 2;
					return;
				}
				boolean isTypeGroupA = isTypeGroupA(scaledDistance(i2 - 1, i3));
				boolean isTypeGroupA2 = isTypeGroupA(scaledDistance(i2, i3));
				if (isTypeGroupA && isTypeGroupA2) {
					stopMoving();
					if ((i3 - 3) >= GameEngine.mapHeight) {
						health2 = 0;
						GameEngine.effectFlags |= -65536;
						setAction(51);
						state = 2;
						return;
					}
					state = subState;
					return;
				}
				if (!(health2 <= 0 && (isTypeGroupA || isTypeGroupA2))) {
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
			if ((action == 67 || action == 150) && (subState != 2 && !isTypeGroupB(scaledDistance(i2, i3 + 1)) && !isTypeGroupC(scaledDistance(i2, i3 + 1)) || (!isTypeGroupB(scaledDistance(i2 - 1, i3 + 1)) && !isTypeGroupC(scaledDistance(i2 - 1, i3 + 1))))) {
				state = 4;
				vars[4] = 512;
				return;
			}
			if ((action == 67 || action == 150) && (subState != 11 && (isTypeGroupC(scaledDistance(i2, i3 + 1)) || isTypeGroupC(scaledDistance(i2 - 1, i3 + 1))))) {
				return;
			}
		}
		if (action == 92 && isAtLastFrame()) {
			state = subState;
		}
		if (isAtLastFrame()) {
			if (vars[9] == 0 && vars[17] == 0 && action != 67 && action != 150) {
				if ((!isTypeGroupB(scaledDistance(i2, i3 + 1)) && !isTypeGroupC(scaledDistance(i2, i3 + 1))) || ((!isTypeGroupB(scaledDistance(i2 - 1, i3 + 1)) && !isTypeGroupC(scaledDistance(i2 - 1, i3 + 1))))) {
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

	private void updateAttack() {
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
			for (int i2 = 0; i2 < GameEngine.graphicWidgetCount; i2++) {
				Actor actor = GameEngine.entityPool31[i2];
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
		if (isTypeGroupF(scaledDistance(i3, i4 - 1))) {
			i = 1;
		}
		if (i == 0) {
			vars[22] = 0;
			if (GameEngine.menuSelected == 0 && GameEngine.menuCount2 == 0 && GameEngine.menuHover == 0) {
				if (isTypeGroupC(scaledDistance(i3, i4)) || isTypeGroupC(scaledDistance(i3, i4 - 1))) {
					posX = i3 << 12;
					posX += 2048;
				}
				if (isTypeGroupC(scaledDistance(i3 - 1, i4)) || isTypeGroupC(scaledDistance(i3 - 1, i4 - 1))) {
					posX = i3 << 12;
					posX -= 2048;
				}
				if (isTypeGroupC(scaledDistance(i5, i4)) || isTypeGroupC(scaledDistance(i5, i4 - 1))) {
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

				updateState2();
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
				if (isTypeGroupB(scaledDistance(i5, i4 - i9))) {
					i11 |= 1 << i9;
				}
				if (isTypeGroupB(scaledDistance(i10, i4 - i9))) {
					i7 |= 1 << i9;
				}
				if (isTypeGroupB(scaledDistance(i6, i4 - i9))) {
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
			// startAnimation is called only for heights 1 to 3.
			if (i9 < 4) {
				startAnimation(i9);
			}
		}
	}

	private boolean isSpikeAhead(int i) {
		if (i != 5) {
			return false;
		}
		// Only a height of 5 is tested. It checks for value 8 in the tile four rows above the
		// actor's own row.
		if (scaledDistance(posX >> 12, (posY >> 12) - i + 1) == 8) {
			return true;
		}
		return false;
	}

	private void snapToGround(int x, int y) {
		if (!(vars[40] == 1 || state == 11)) {
			if ((flags & 1) == 0) {
				if (!isTypeGroupA(scaledDistance(x, y + 1))) {
					// Moves 1.5 tiles back from the left edge of column x; x = 10 gives 40960 -
					// 6144 = 34816.
					posX = (x << 12) - 6144;
				} else {
					if (!(isTypeGroupA(scaledDistance(x + 1, y + 1)) || isTypeGroupB(scaledDistance(x - 1, y)))) {
						posX = (x << 12) - 2048;
					}
				}
			} else {
				if (!isTypeGroupA(scaledDistance(x - 1, y + 1))) {
					posX = (x << 12) + 6144;
				} else {
					if (!(isTypeGroupA(scaledDistance(x - 2, y + 1)) || isTypeGroupB(scaledDistance(x + 1, y)))) {
						posX = (x << 12) + 2048;
					}
				}
			}
		}
		state = 9;
		subState = 1;
		updateState2();
	}
}
