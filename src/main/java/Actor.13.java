public final class Actor {
	public int counter = 0;
	public boolean active;
	public int posX;
	public int posY;
	public int angle;
	public int kind;
	public int flags;
	public int groupId;
	public int state;
	public int subState;
	public int delay;
	public Sprite animation;
	public int action;
	public int actionFrame;
	public int[] bounds;
	public int[] vars;
	public Actor owner;
	public Actor child;
	public Actor linked;
	public static int[] SPEED_TABLE = { 10, 10, 10, 10, 15, 15, 15, 15, 10 };
	public static int[] sharedTable;
	public static int[] dataTable;
	public static Actor camera;
	public static Actor player;
	public static boolean paused;
	public static int sharedCount;
	// Set when the next landing in state 4 should play the impact sound once.
	public boolean dead2;

	/**
	 * Drives the player through a scripted transfer. State 0 waits, 1 plays the entry sequence, 2
	 * plays the arrival at the target, and 3 finishes on action 5.
	 */
	private void updateEntryPhase() {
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
				for (int idx = 0; idx < GameEngine.graphicWidgetCount; idx++) {
					Actor other;
					if ((other = GameEngine.entityPool31[idx]).groupId == vars[0]) {
						other.setAction(5);
						other.state = 2;
						player.posX = other.posX;
						player.posY = other.posY;
						GameEngine.refreshView();
						player.vars[7] = 0;
						GameEngine.dropCount2 = 2;
						state = 0;
					}
				}
			}
			if (action == 3 && !isAtLastFrame() && actionFrame == 3) {
				GameEngine.dropCount2 = 1;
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
	private void updateKind54() {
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
				if (!hasCollision(4)) {
					GameEngine.removeActor(this);
				}

				for (int idx = 0; idx < GameEngine.dialogWidgetCount; idx++) {
					if (GameEngine.dialogWidgets[idx].hasCollision(4) && GameEngine.dialogWidgets[idx].state != 2 && GameEngine.dialogWidgets[idx].state != 3) {
						interactWith(GameEngine.dialogWidgets[idx]);
					}
				}
				for (int idx = 0; idx < GameEngine.crateCount; idx++) {
					Actor other;
					if ((other = GameEngine.crateObjects[idx]).hasCollision(4) && other.vars[9] != 1) {
						interactWith(other);
					}
				}
				for (int idx = 0; idx < GameEngine.arcCount; idx++) {
					Actor other;
					if ((other = GameEngine.arcCache[idx]).hasCollision(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						GameEngine.playSoundAsync(36);
						state = 4;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.bossWidgetCount; idx++) {
					Actor other;
					if ((other = GameEngine.bossWidgets[idx]).hasCollision(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						GameEngine.playSoundAsync(36);
						state = 4;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.fanCount; idx++) {
					Actor other;
					if ((other = GameEngine.crystalPool[idx]).hasCollision(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						GameEngine.playSoundAsync(36);
						state = 4;
						return;
					}
				}
				int spare = 0;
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
        
				for (int idx = 0; idx < GameEngine.dialogWidgetCount; idx++) {
					if (intersects(bounds, GameEngine.dialogWidgets[idx].getBounds())) {
						// A target hit while moving right has flag bit 0 cleared, and one hit
						// while moving left has it set.
						if (posX > vars[5]) {
							GameEngine.dialogWidgets[idx].flags &= ~1;
						} else {
							GameEngine.dialogWidgets[idx].flags |= 1;
						}
						GameEngine.dialogWidgets[idx].changeState(197, 2, false);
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
	private void jumpTo(int extra, int offsetX, int offsetY) {
		if (linked == null) {
			int[] linkVars = { -1, 0, extra };
			linked = new Actor(86, 6, (posX >> 8) + offsetX, (posY >> 8) + offsetY, linkVars);
			linked.state = 0;
		}
	}

	private void clearPending() {
		if (linked != null) {
			// Nulling the field lets the next jumpTo create a fresh one.
			linked.state = 1;
			GameEngine.removeActor(linked);
			linked = null;
		}
	}

	/**
	 * Same state machine as updateBehavior, but without the removal checks. A hit in state 4 plays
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
				for (int idx = 0; idx < GameEngine.dialogWidgetCount; idx++) {
					if (GameEngine.dialogWidgets[idx].state != 2 && GameEngine.dialogWidgets[idx].state != 3) {
						interactWith(GameEngine.dialogWidgets[idx]);
					}
				}
				for (int idx = 0; idx < GameEngine.crateCount; idx++) {
					Actor other;
					if ((other = GameEngine.crateObjects[idx]).hasCollision(4) && other.vars[9] != 1) {
						interactWith(other);
					}
				}
				for (int idx = 0; idx < GameEngine.arcCount; idx++) {
					Actor other;
					if ((other = GameEngine.arcCache[idx]).hasCollision(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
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
				for (int idx = 0; idx < GameEngine.bossWidgetCount; idx++) {
					Actor other;
					if ((other = GameEngine.bossWidgets[idx]).hasCollision(4) && other.state == 0 && intersects(getBounds(), other.getBounds())) {
						state = 4;
						return;
					}
				}
				for (int idx = 0; idx < GameEngine.fanCount; idx++) {
					Actor other;
					if ((other = GameEngine.crystalPool[idx]).state == 0 && intersects(getBounds(), other.getBounds())) {
						state = 4;
						return;
					}
				}
				int spare = 0;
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
				if (dead2) {
					GameEngine.playSoundAsync(36);
					dead2 = false;
				}
				setAction(1);
				if (action == 1 || action == 3) {
					int spare = 0;
					int spare2 = 0;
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
			if (isTypeGroupB(scaledDistance(aheadX, tileY - row))) {
				blockMask |= 1 << row;
			}
			if (blockMask != 0) {
				return true;
			}
		}
		// Also blocked unless both tiles under the object are group A.
		int tileBack = scaledDistance(tileX - 1, tileY + 1);
		int tileBelow = scaledDistance(tileX, tileY + 1);
		boolean solidBack = isTypeGroupA(tileBack);
		boolean solidBelow = isTypeGroupA(tileBelow);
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
		boolean floorRight = isTypeGroupA(scaledDistance(tileX, tileY + 1));
		boolean floorLeft = isTypeGroupA(scaledDistance(tileX - 1, tileY + 1));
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
		boolean floorRight = isTypeGroupA(scaledDistance(tileX, tileY + 1));
		boolean floorLeft = isTypeGroupA(scaledDistance(tileX - 1, tileY + 1));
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
		if ((tileId = GameEngine.elementLoaded(tileX, tileY)) == 8 || tileId == 4) {
			posY -= 768;
			return true;
		}
		posY += 512;
		return false;
	}

	private void updateTriggers() {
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
				GameEngine.playSoundVol(vars[2], 0);
			} else if (vars[2] < 100 && vars[2] >= 0 && vars[4] > 0) {
				GameEngine.playSoundVol(251, vars[2]);
			}
			if (vars[0] == 0) {
				GameEngine.playSoundVol(vars[1], 1);
				if (vars[9] != 0) {
					GameEngine.playSoundVol(vars[9], vars[7]);
				}
			} else {
				GameEngine.playSoundVol(vars[1], vars[0]);
			}
			if (vars[10] > 100) {
				GameEngine.playSoundVol(vars[10], 0);
				state = 3;
			}
			if (vars[11] > 100) {
				GameEngine.playSoundVol(vars[11], 0);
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
		animation.setFrame(bounds, action, actionFrame, 0, 0, flags, 0, 0);
		applyOffset();
		if (kind == 77) {
			bounds[1] -= 12800;
		}
		if (kind == 113 && other.kind == 18954) {
			bounds[1] = posY;
			bounds[3] = posY + 10240;
		}
		if (rectIntersects(posX - margin + 256, posX + margin - 256, bounds[1], bounds[3], other.posX, other.posX, other.bounds[1], other.bounds[3])) {
			if (other.kind == 18954 && other.posY > bounds[3] && (other.state == 9 || isDying2())) {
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
    int[] range = new int[] { left, top, right, bottom };
		return range;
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
        int spare = 0;
        int spare2 = 0;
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
						GameEngine.badgeSprite = this;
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

	private void updateMount() {
		if (state == 3) {
			return;
		}
		// vars 2 to 5 hold x, y, width and height, converted here to left, top, right and bottom.
		bounds[0] = vars[2];
		bounds[1] = vars[3];
		bounds[2] = vars[4] + bounds[0];
		bounds[3] = vars[5] + bounds[1];
		if (intersects(player.getBounds(), bounds)) {
			spawnFollower();
		}
	}

	private void updateRewardZone() {
		bounds[0] = vars[2];
		bounds[1] = vars[3];
		bounds[2] = vars[4] + bounds[0];
		bounds[3] = vars[5] + bounds[1];
		if (intersects(player.getBounds(), bounds)) {
			// vars[9] = -1 toggles sounds, with vars[8] latching that the zone was entered. Values
			// 0, 1 and 2 each drive one menu flag while the player overlaps.
			if (vars[8] == 0 && vars[9] == -1) {
				if (vars[7] == vars[6]) {
					GameEngine.playSoundVol(vars[7], 1);
					vars[8] = 1;
				} else if (vars[7] != 0) {
					GameEngine.playSoundVol(vars[7], 1);
					vars[8] = 1;
				} else {
					GameEngine.playSoundVol(vars[6], 1);
					vars[8] = 1;
				}
			} else if (vars[9] == 1) {
				GameEngine.menuSelected = 1;
			} else if (vars[9] == 2) {
				GameEngine.menuCount2 = 1;
			} else if (vars[9] == 0) {
				GameEngine.menuHover = 1;
			}
		} else if (vars[9] == 1 && GameEngine.menuSelected != 0) {
			GameEngine.menuSelected = 0;
		} else if (vars[9] == 2 && GameEngine.menuCount2 != 0) {
			GameEngine.menuCount2 = 0;
		} else if (vars[9] == 0 && GameEngine.menuHover != 0) {
			GameEngine.menuHover = 0;
		} else if (vars[8] == 1 && vars[9] == -1) {
			if (vars[7] == vars[6]) {
				GameEngine.playSoundVol(vars[7], 0);
				vars[8] = 0;
			} else if (vars[7] != 0) {
				GameEngine.playSoundVol(vars[7], 0);
				vars[8] = 0;
			} else {
				GameEngine.playSoundVol(vars[6], 1);
				vars[8] = 0;
			}
		}
		if (vars[8] == 1 && vars[6] != 0 && vars[7] != 0 && vars[7] != vars[6]) {
			for (int idx = 0; idx < GameEngine.activeCount; idx++) {
				Actor other;
				if ((other = GameEngine.activeObjects[idx]).groupId == vars[6] && other.state != 0) {
					GameEngine.playSoundVol(vars[7], 0);
					GameEngine.removeActor(this);
				}
			}
		}
	}

	/**
	 * State 6 removes the actor when its animation ends. Any other state switches to 4 at that
	 * point.
	 */
	private void updateKind95() {
		if (isAtLastFrame() && state == 6) {
			state = 0;
			GameEngine.removeActor(this);
		} else if (isAtLastFrame()) {
			state = 4;
		}
	}

	private void updateSwitchPlayer() {
		if (state == 0) {
			Object unused = null;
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
				for (idx = 0; idx < GameEngine.dialogWidgetCount; idx++) {
					if ((other = GameEngine.dialogWidgets[idx]).kind != 19211 || GameEngine.dialogWidgets[idx].state == 2 || GameEngine.dialogWidgets[idx].state == 3 || !intersects(bounds, other.getBounds())) {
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
}
