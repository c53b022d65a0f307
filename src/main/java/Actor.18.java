// 游戏实体，包含移动、碰撞、状态机、动画系统
public final class Actor
{
	public boolean shakeArmor;

	public int counter = 0;

	public int targetId = -1;

	public static int webHitCount;

	public static int boneCount;

	public static int[] dataTable;

	public static boolean debugMode;

	public int[] bounds;

	public static int[] sharedTable;

	public int subState;

	public int health2;

	public int delay;

	public Actor child;

	public Actor linked;

	public Actor target;

	public int[] vars;

	public int kind;

	public static Actor blocker;

	public static Actor digger;

	public int state;
	public boolean active;
	public int angle;

	public Actor owner;
	
	public int groupId;
	
	public int flags;

	public int action;

	public Sprite animation;

	public int prevY;

	public static Actor camera;

	public static Actor player;

	public static boolean paused;

	public boolean marked = false;

	public int prevX;
	public int posY;
	public int posX;

	private void update2()
	{
		// groupId survives only in states 1 and 5 or in subState 12.
		if (groupId != 0 && state != 1 && state != 5 && subState != 12)
			groupId = 0;

		returnHomeIfCollided();

		if (!GameEngine.soundEnabled)
			snapToHome();

		prevX = posX;

		if (state != 2 && player.state == 11 && intersects(bounds, player.getBounds()))
		{
			angle = 2;
			targetId = 0;
		}
		else if (isSpecialAttack())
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

		if ((owner == null || owner != null && owner.kind != 17421) && climbSlope() && state != 4)
		{
			flags |= 0x40000000;
			state = 4;
			GameEngine.playSoundAsync(37);
			setAction(198);
			steerAwayFromEdges();
		}

		if (state != 4 && (GameEngine.fadeOut || GameEngine.badgeSprite != null))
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
			int j = posX + 2048 >> 12;
			int k = posY >> 12;

			// This scans down from the actor's row until either of the two columns under it (j-1
			// or j) hits a group B tile, stopping at mapHeight - 1.
			while (!isTypeGroupB(scaledDistance(j - 1, k)) && !isTypeGroupB(scaledDistance(j, k)) && ++k < GameEngine.mapHeight - 1)
				;

			// This then climbs back up while either column is still group B, stopping at row 0. k
			// ends on the first free row above the surface.
			while ((isTypeGroupB(scaledDistance(j - 1, k)) || isTypeGroupB(scaledDistance(j, k))) && --k > 0)
				;

			// This places the feet 3840/4096 into row k, just above the next tile boundary. For
			// example, k = 5 gives 20480 + 3840 = 24320.
			posY = (k << 12) + 3840;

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
			if (state != 2 && GameEngine.animStep >= 0 && GameEngine.animStep < 6 && hasCollision(4))
				GameEngine.animStep += 6;

		if (action == 0 && !GameEngine.soundEnabled)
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

		int j = playerContactLevel();

		if (GameEngine.soundEnabled)
			j = 0;

		if (j != 0)
		{
			getBounds();

			// The shove distance is 8192 (two tiles) when the player is ahead of the actor, and
			// 5120 when behind.
			int k = 8192;
			if (!isAhead(player))
				k = 5120;

			if (GameEngine.abs(player.posY - posY) < 10240 && GameEngine.abs(posX - player.posX) <= k)
			{
				if (j == 1)
				{
					int l = player.posX >> 12;
					int l3 = player.posY >> 12;
					if (posX > player.posX && !isTypeGroupE(scaledDistance(l - 1, l3 + 1)) || posX <= player.posX && !isTypeGroupE(scaledDistance(l + 1, l3 + 1)))
					{
						j = 2;
					}
				}
				if (j == 1 && (player.flags & 0x2000000) == 0)
				{
					int i = 0;
					for (int i2 = 0; i2 < GameEngine.fanCount; i2++)
					{
						Actor actor = GameEngine.crystalPool[i2];
						if (actor.state == 0 && GameEngine.abs(actor.posX - player.posX) < 6144 && GameEngine.abs(actor.posY - player.posY) < 10240)
							i = 1;
					}

					if (player.vars[32] == 1 || player.vars[31] == 1)
						i = 1;

					if (i == 0)
						j = 2;
				}

				if (vars[12] == 7 && action == 138)
					j = 2;

				if (j == 1)
				{
					int k1 = player.posX;
					int j2 = k;
					if (player.posX < posX)
						j2 = -j2;

					player.posX = posX + j2;

					// The view spans 4096 - dragOffsetX to 40960 - dragOffsetX. If the shove would
					// leave it, the player's x is restored and interact handles the edge instead.
					if (GameEngine.menuOpen && player.posX < 4096 - GameEngine.dragOffsetX && player.state != 3 && player.state != 2)
					{
						player.posX = k1;
						resetGroundState();
						player.interact(0, 0, 5);
					}

					if (GameEngine.menuOpen && player.posX > -GameEngine.dragOffsetX + 40960 && player.state != 3 && player.state != 2)
					{
						player.posX = k1;
						resetGroundState();
						player.interact(0, 1, 5);
					}

					for (int l2 = 0; l2 < GameEngine.arcCount; l2++)
					{
						Actor actor1 = GameEngine.arcCache[l2];
						if (actor1.state == 0)
							actor1.clampBeside(player, 6144);
					}

					for (int i3 = 0; i3 < GameEngine.bossWidgetCount; i3++)
					{
						Actor actor2 = GameEngine.bossWidgets[i3];
						if (actor2.state == 0)
							actor2.clampBeside(player, 6144);
					}

					for (int j3 = 0; j3 < GameEngine.fanCount; j3++)
					{
						Actor actor3 = GameEngine.crystalPool[j3];
						if (actor3.state == 0 && (GameEngine.abs(actor3.posX - player.posX) < 6144) && (GameEngine.abs(actor3.posY - player.posY) < 10240))
							player.posX = prevX;
					}

					// The push is undone whenever the player cannot stand at the new spot.
					if (!player.canStand())
						player.posX = k1;
				}
				else if (j == 2)
				{
					int l1 = posX;
					int k2 = 8192;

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
								k2 = -8192;

							posX = player.posX + k2;
						}
					}
					else
					{
						if (player.posX > posX)
							k2 = -8192;

						posX = player.posX + k2;
					}

					if (!canStand())
						posX = l1;

					boolean k3 = isTypeGroupA(scaledDistance(posX + 2048 >> 12, (posY >> 12) + 1));
					boolean l4 = isTypeGroupA(scaledDistance((posX + 2048 >> 12) - 1, (posY >> 12) + 1));

					// Both tiles under the actor's two columns must be group A, otherwise the move
					// is reverted.
					if (!k3 || !l4)
					{
						posX = l1;
						player.flags &= 0xfdffffff;
					}
				}
				else if (j == 3)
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

			if (!climbSlope())
			{
				GameEngine.playSoundAsync(38);
				angle = 1;

				if (!GameEngine.soundEnabled)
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
			boolean visible = climbSlope();

			if (isAtLastFrame())
			{
				if (visible)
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
					health2 = 0;
				}
			}
			break;
		case 2: // '\002'
			flags |= 0x40000000;
			targetId = -1;
			climbSlope();

			if (vars[29] == 0 || vars[29] == 2)
			{
				angle = 1;

				if (vars[29] == 0 && !GameEngine.soundEnabled)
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
				updateCollision();
				vars[29] = 1;
				if (hasCollision(4))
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
						vars[14] = getRadius();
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

	private void stompNearbySprite(boolean flag)
	{
		for (int i = 0; i < GameEngine.dialogWidgetCount; i++)
		{
			Actor actor = GameEngine.dialogWidgets[i];

			if (actor == this)
				continue;

			// This actor's box is 4096 wide and 8192 tall above its feet, and the other's box is
			// 12288 tall. Dead, delayed, or state 2/3 actors are skipped.
			if (!rectIntersects(posX - 2048, posX + 2048, posY - 8192, posY, actor.posX - 2048, actor.posX + 2048, actor.posY - 12288, actor.posY) || actor.health2 <= 0 || actor.state == 2 || actor.state == 3 || actor.delay > 0)
				continue;

			// Without flag, only actors whose feet are at least one tile below are hit. At most
			// one actor is hit per call.
			if (flag || actor.posY >= posY + 4096)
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

		boolean inRange = isInRange(GameEngine.player, range, chase, edgeCheck);

		if (inRange && isPathClear())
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
				if (isTypeGroupB(scaledDistance(x, y)))
					return false;
			}
		}

		// 自身与玩家之间的障碍物会阻挡视线
		for (int i = 0; i < GameEngine.bombCount; i++)
		{
			Actor actor = GameEngine.bombObjects[i];
			// Both offsets are shifted down by 8 before multiplying so the product stays within
			// int range. A negative product means the object lies strictly between this actor and
			// the player on the x axis. For example, offsets of 40960 and -20480 give 160 * -80 =
			// -12800, which blocks the path.
			if (actor.state == 0 && (actor.posX - posX >> 8) * (actor.posX - player.posX >> 8) < 0 && GameEngine.abs(actor.posY - posY) < 10240)
				return false;
		}

		for (int j = 0; j < GameEngine.arcCount; j++)
		{
			Actor actor1 = GameEngine.arcCache[j];
			if (actor1.state == 0 && (actor1.posX - posX >> 8) * (actor1.posX - player.posX >> 8) < 0 && GameEngine.abs(actor1.posY - posY) < 10240)
				return false;
		}

		for (int k = 0; k < GameEngine.bossWidgetCount; k++)
		{
			Actor actor2 = GameEngine.bossWidgets[k];
			if (actor2.state == 0 && (actor2.posX - posX >> 8) * (actor2.posX - player.posX >> 8) < 0 && GameEngine.abs(actor2.posY - posY) < 10240)
				return false;
		}

		for (int l = 0; l < GameEngine.fanCount; l++)
		{
			Actor actor3 = GameEngine.crystalPool[l];
			if (actor3.state == 0 && (actor3.posX - posX >> 8) * (actor3.posX - player.posX >> 8) < 0 && GameEngine.abs(actor3.posY - posY) < 10240)
				return false;
		}

		return true;
	}

	private boolean tryEnterChase()
	{
		if (GameEngine.soundEnabled)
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
			if (isSpecialAttack())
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
				if (hasCollision(4) && vars[36] != 0)
				{
					vars[37]++;
					setAction(143);
				}
				else if (action != 143 || isAtLastFrame())
					setAction(0);

			turnAround(player);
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
					vars[14] = getRadius();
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

}
