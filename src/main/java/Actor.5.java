import javax.microedition.lcdui.Graphics;

/**
 * Positions carry 8 fractional bits. Screen pixel = (pos + camera.pos) >> 8, and the screen is 176
 * pixels wide.
 */
public final class Actor
{
	public int counter = 0;

	public boolean active;

	public int posX;

	public int posY;

	public int prevY;

	public int cooldown;

	public int health;

	public int angle;

	public int targetId = -1;

	public int kind;

	public int flags;

	public int groupId;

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

	public Actor owner;

	public Actor target;

	public Actor child;

	public Actor linked;

	public boolean dead = false;

	public static int[] speedTable = { 10, 10, 10, 10, 15, 15, 15, 15, 15 };

	public static int[] dataTable;

	public static Actor camera;

	public static Actor player;

	public static Actor anchor;

	public static Actor floater;

	public static Actor bomber;

	public static boolean paused;

	public static int frameCount;

	public static int actionCounter;

	public static int[] frameTable;

	public static int cursorX;

	public static int cursorY;

	public static boolean frozen;

	public final void paint2(final Graphics graphics)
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
			// For most kinds, dying skips exactly one frame because the flag is cleared here.
			// Kinds 20510 and 111 keep the flag, and 111 counts its blink below.
			if (this.dying && this.kind != 20510 && this.kind != 111)
			{
				this.dying = false;
				return;
			}
			// Inside this block, "break directionalPaint" skips the shared paint and goes on to
			// the paint that takes its direction from subState. A plain "break" leaves only the
			// switch and reaches the shared paint below.
			directionalPaint:
			{
				switch (this.kind)
				{
					case 5:
					{
						break directionalPaint;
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
							int unusedOffset = 0;
							final int lineY = 0 + (this.bounds[1] + camera.posY >> 8);
							if (this.state == 1 && this.actionFrame % 2 == 0)
							{
								graphics.setColor(-16711936);
								graphics.fillRect(0, lineY + 3, 176, 3);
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
									fillRectColored(graphics, 0, lineY + 3, 176, 3, -65536);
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
												&& intersects(beam, other.getBounds()) && GameEngine.activeObjects[n].hasCollision(4))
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
						if (actionCounter >= 1)
						{
							if (actionCounter >= 6)
							{
								actionCounter = 0;
								return;
							}
							actionCounter++;
							if (actionCounter % 2 == 0)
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
						this.paintOverlay(graphics);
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
						// and when it is positive only on even values with sound enabled.
						if (GameEngine.soundEnabled && player.vars[56] > 0 && player.vars[56] % 2 == 0 || player.vars[56] <= 0)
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
									final int n5 = 0 + (this.posX + camera.posX >> 8);
									final int n6 = 0 + (GameEngine.player.vars[52] + camera.posY >> 8);
									GameEngine.sprites[2].drawFrame(graphics, 5, n5, n6, 0, 0, 0);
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
						// Here vars[9] counts paints while dying, and even counts are skipped.
						// Counts 1, 3 and 5 draw, 2 and 4 hide, and count 6 hides and clears
						// dying.
						if (this.dying)
						{
							this.vars[9]++;
							if (this.vars[9] % 2 == 0)
							{
								if (this.vars[9] == 6)
								{
									this.dying = false;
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
						this.animation.sizes = 0;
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
						break directionalPaint;
					}
					case 1030:
					{
						this.animation.direction = this.subState - 1;
						this.paint(graphics);
						this.animation.direction = -1;
						return;
					}
					case 1040:
					{
						if (this.state != 5 && (this.subState != 6 || getTier() != 0))
						{
							if (GameEngine.soundEnabled && this.subState == 3)
							{
								// Board slot index is a base of 0 when columnIndex is 2, otherwise
								// 120, plus 40 per world, plus groupId. For example, column 1,
								// world 2 and groupId 5 give 120 + 80 + 5 = 205. updateInteraction
								// computes the same slot, so keep both formulas in step.
								final int slot = (GameEngine.columnIndex == 2 ? 0 : 120) + GameEngine.currentWorld * 40 + this.groupId;
								if (GameEngine.boardBuffer[slot] == 1)
								{
									return;
								}
							}
							if (GameEngine.soundEnabled)
							{
								final int n4 = 0 + (this.posX + camera.posX >> 8);
								final int n5 = 0 + (this.posY + camera.posY >> 8) + 8;
								GameEngine.sprites[2].drawFrame(graphics, 6, n4, n5, 0, 0, 0);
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
							this.animation.sizes = 1;
						}
						else
						{
							this.animation.sizes = 0;
						}
						this.paintCurrent(graphics);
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
							this.paintCurrent(graphics);
						}
						this.posY += 1792;
						this.animation = GameEngine.sprites[this.dead ? 64 : 63];
						if (this.dead)
						{
							this.animation.direction = -1;
						}
						else if (this.vars[5] == 8)
						{
							this.animation.direction = 1;
						}
						else if (this.vars[5] == 4)
						{
							this.animation.direction = 2;
						}
						else if (this.vars[5] == 16)
						{
							this.animation.direction = 3;
						}
						else if (!this.dead)
						{
							this.animation.direction = 0;
						}
						this.animation.sizes = 0;
						if (player.vars[56] % 2 == 0 || this == anchor)
						{
							// The clip to the rows above vars[76] applies for one paint only.
							// vars[75] is cleared afterwards, so it must be set again each frame.
							if (this.vars[75] == 1)
							{
								clipX = graphics.getClipX();
								clipY = graphics.getClipY();
								clipWidth = graphics.getClipWidth();
								clipHeight = graphics.getClipHeight();
								graphics.setClip(0, 0, 176, 0 + (this.vars[76] + camera.posY >> 8));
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
						if (this.state == 2 && this.hasCollision(4) || this.state != 2 || GameEngine.abs(this.delay) % 4 < 2 || GameEngine.alwaysDraw == 1)
						{
							this.paintCurrent(graphics);
							this.posY += 1792;
							this.animation.sizes = 0;
							if (this.vars[12] != 7 && this.vars[12] != 8 && this.vars[12] != 9 && this.vars[12] != 11)
							{
								if (this.vars[12] != 10 && this.vars[12] != 13)
								{
									if (this.vars[12] == 12)
									{
										this.animation.direction = 0;
										this.animation.sizes = 1;
									}
									else
									{
										this.animation.direction = -1;
									}
								}
								else
								{
									this.animation.direction = 0;
								}
							}
							else
							{
								this.animation.direction = -1;
							}
							if (this.vars[44] == 1)
							{
								clipX = graphics.getClipX();
								clipY = graphics.getClipY();
								clipWidth = graphics.getClipWidth();
								clipHeight = graphics.getClipHeight();
								graphics.setClip(0, 0, 176, 0 + (this.vars[45] + camera.posY >> 8));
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
					if (actionCounter >= 1 && actionCounter % 2 == 0)
					{
						return;
					}
					final int n = 0 + (this.posX - 5888 + camera.posX >> 8);
					final int n2 = 0 + (this.posY - 512 + camera.posY >> 8);
					graphics.setColor(-16711936);
					graphics.fillRect(n, n2, this.vars[0], 6);
				}
				return;
			}
			// The direction comes from subState. If painting throws, it retries once with
			// direction -1, the value the other paths leave set.
			try
			{
				this.animation.direction = this.subState - 1;
				this.paint(graphics);
				this.animation.direction = -1;
				return;
			}
			catch (Exception ex)
			{
				this.animation.direction = -1;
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
	private static void fillRectColored(final Graphics graphics, int n, int n2, int n3, int n4, int n5)
	{
		graphics.setColor(n5);
		graphics.fillRect(n, n2, n3, n4);
	}

	private static int scaledDistance(final int n, final int n2)
	{
		return GameEngine.elementLoaded(n, n2);
	}

	private static boolean isTypeGroupA(final int kind)
	{
		return kind == 8 || kind == 4 || kind == 10 ? true : false;
	}

	private static boolean isTypeGroupB(final int kind)
	{
		return kind == 8 || kind == 10 || kind == -1 ? true : false;
	}

	private static boolean isTypeGroupC(final int kind)
	{
		return kind == 4 ? true : false;
	}

	private static boolean isTypeGroupD(final int kind)
	{
		return kind == 8 || kind == 4 || kind == 10 || kind == -1 ? true : false;
	}

	private static boolean isTypeGroupE(final int kind)
	{
		return kind == 8 || kind == 4 || kind == 10 ? true : false;
	}

	private static boolean isTypeGroupF(final int kind)
	{
		return kind == 8 || kind == -1 ? true : false;
	}

	private static boolean isTypeGroupG(final int kind)
	{
		return kind == 8 ? true : false;
	}

	private static boolean isTypeGroupH(final int kind)
	{
		return kind == 10 ? true : false;
	}

	private static boolean isTypeGroupI(final int kind)
	{
		return kind == 8 || kind == 10 || kind == -1 ? true : false;
	}

	private static boolean isTypeGroupJ(final int kind)
	{
		return kind == 8 || kind == 10 ? true : false;
	}

	private static boolean isTypeGroupK(final int kind)
	{
		return kind == -1 ? true : false;
	}

	/**
	 * State 0 waits for the last animation frame, then goes to 3 (subState 1, handled at once) or
	 * to 1. State 1 hands off to handleObject on every update, and state 2 falls back to 0.
	 */
	private void updateState3()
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
						GameEngine.handleObject(this);
						return;
					}
					this.state = 1;
					return;
				}
				break;
			}
			case 1:
			{
				GameEngine.handleObject(this);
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
	 * when the player leaves. A player with health2 <= 0 always resets it.
	 */
	private void checkPlayerTrigger()
	{
		if (player.health2 <= 0)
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
		final int[] bounds = player.getBounds();
		final int n4 = this.vars[0];
		final int n5 = this.vars[1];
		if (this.subState != 0)
		{
			// leaving the area (with some slack) resets the trigger
			if (bounds[0] > n4 + 4096 || bounds[2] < this.posX - 4096 || bounds[1] > n5 + 4096 || bounds[3] < this.posY - 4096)
			{
				this.subState = 0;
				return;
			}
		}
		else if (bounds[0] <= n4 && bounds[2] >= this.posX && bounds[1] <= n5)
		{
			if (bounds[3] < this.posY)
			{
				return;
			}
			this.subState = 1;
		}
	}

	/**
	 * This acts only on the 0-to-1 edge of subState. health2 counts entries to ignore: each
	 * ignored entry decrements it and re-arms subState 0. Scene 255 forces 30 ignored entries
	 * while the floater or bomber is within 96 pixels (24576 >> 8).
	 */
	private void fireTrigger()
	{
		if (!GameEngine.vibrateOn && (this.flags & 0x100000) != 0)
		{
			return;
		}
		final int subState = this.subState;
		this.checkPlayerTrigger();
		if (subState == 0 && this.subState == 1)
		{
			if (this.vars[2] == 255 && ((Actor.floater != null && GameEngine.abs(Actor.floater.posX - player.posX) < 24576) || (Actor.bomber != null && GameEngine.abs(Actor.bomber.posX - player.posX) < 24576)))
			{
				this.health2 = 30;
			}
			if (this.health2 > 0)
			{
				--this.health2;
				this.subState = 0;
				return;
			}
			if (this.vars[2] != 0)
			{
				if (this.vars[2] == 254 || this.vars[2] == 231 || this.vars[2] == 252 || this.vars[2] == 230)
				{
					// The text position must be set before openScene for these scenes.
					GameEngine.textCursor = this.posX;
					GameEngine.textLength = this.posY;
				}
				GameEngine.openScene(this.vars[2], this.vars[3]);
			}
			if (this.vars[4] != 0)
			{
				GameEngine.handleObject(this);
			}
		}
	}

	/**
	 * This acts only on the 0-to-1 edge. For vars[5], 0 and 1 follow player flag bit 1, 2 and 3
	 * give true, and everything else gives false. handleObject runs before enterLevel when vars[5]
	 * != 0.
	 */
	private void fireSwitch()
	{
		if (Actor.paused)
		{
			return;
		}
		if (player.kind != 20510 && player.state == 4)
		{
			return;
		}
		final int subState = this.subState;
		this.checkPlayerTrigger();
		if (subState == 0 && this.subState == 1)
		{
			boolean enterLevel = false;
			switch (this.vars[5])
			{
				case 0:
				case 1:
				{
					enterLevel = (player.flags & 1) != 0;
					break;
				}
				case 2:
				case 3:
				{
					enterLevel = true;
					break;
				}
				case 4:
				case 5:
				{
					enterLevel = false;
					break;
				}
				default:
				{
					break;
				}
			}
			if (this.vars[5] != 0)
			{
				GameEngine.handleObject(this);
			}
			GameEngine.enterLevel(this.vars[2], this.vars[3], enterLevel, this.vars[4]);
		}
	}

	/**
	 * Health gains half of levelIndex, plus a quarter for each of saveData[1] and saveData[2],
	 * capped at levelIndex. With levelIndex 100 and both set, that is 50 + 25 + 25 = 100. Each
	 * stat is capped at 99: saveData[10] fills it, and saveData[7] doubles the gain. The bits 4,
	 * 16 and 8 in vars[6] mark ownership.
	 */
	private void collectPowerup()
	{
		if (this.subState == 4)
		{
			if (!GameEngine.soundEnabled)
			{
				player.state = 29;
			}
			player.health2 += GameEngine.levelIndex >> 1;
			if (GameEngine.saveData[1] == 1)
			{
				player.health2 += GameEngine.levelIndex >> 2;
			}
			if (GameEngine.saveData[2] == 1)
			{
				player.health2 += GameEngine.levelIndex >> 2;
			}
			if (player.health2 > GameEngine.levelIndex)
			{
				player.health2 = GameEngine.levelIndex;
			}
			GameEngine.barFlash = 0;
			GameEngine.effectFlags |= 0xFFFF0000;
		}
		else if (this.subState == 0)
		{
			player.vars[6] |= 0x4;
			player.vars[13] += 10;
			if (GameEngine.saveData[10] == 1)
			{
				player.vars[13] = 99;
			}
			else if (GameEngine.saveData[7] == 1)
			{
				player.vars[13] += 10;
			}
			if (player.vars[13] > 99)
			{
				player.vars[13] = 99;
			}
			player.vars[5] = 4;
			GameEngine.effectFlags |= 0xFFFF0000;
			player.state = 21;
		}
		else if (this.subState == 2)
		{
			player.state = 21;
			player.vars[6] |= 0x10;
			player.vars[14] += 8;
			if (GameEngine.saveData[10] == 1)
			{
				player.vars[14] = 99;
			}
			else if (GameEngine.saveData[7] == 1)
			{
				player.vars[14] += 8;
			}
			if (player.vars[14] > 99)
			{
				player.vars[14] = 99;
			}
			player.vars[5] = 16;
			GameEngine.effectFlags |= 0xFFFF0000;
		}
		else if (this.subState == 5)
		{
			player.state = 21;
			player.vars[6] |= 0x8;
			player.vars[35] += 30;
			if (GameEngine.saveData[10] == 1)
			{
				player.vars[35] = 99;
			}
			else if (GameEngine.saveData[7] == 1)
			{
				player.vars[35] += 30;
			}
			if (player.vars[35] > 99)
			{
				player.vars[35] = 99;
			}
			player.vars[5] = 8;
			GameEngine.effectFlags |= 0xFFFF0000;
		}
		else if (this.subState != 1 && this.subState != 6)
		{
			if (this.subState == 3)
			{
				System.out.println("POWERUP.TYPE_SILVERTOK");
				// The silver token count stops once bannerY plus the building data for this column
				// and world reaches 40.
				if (GameEngine.bannerY + GameEngine.buildingData[GameEngine.columnIndex * 3 + GameEngine.currentWorld] < 40)
				{
					GameEngine.bannerY++;
				}
			}
		}
		else
		{
			System.out.println("POWERUP.TYPE_TOKEN");
			if (GameEngine.currentWorld == 0)
			{
				GameEngine.bonusSlots[GameEngine.columnIndex]++;
			}
			else if (GameEngine.currentWorld == 1)
			{
				GameEngine.layerOne[GameEngine.columnIndex]++;
			}
			else
			{
				GameEngine.layerTwo[GameEngine.columnIndex]++;
			}
		}
		GameEngine.extraAnim = null;
		final int[] array = new int[0];
		final int n = GameEngine.soundEnabled ? 0 : 16;
		GameEngine.extraAnim = new Actor(95, 4, 2 + n, 215, array);
		GameEngine.extraAnim.state = 6;
		int n7 = 0;
		if (player.dead)
		{
			n7++;
		}
		// Action 50 is used instead of 49 when the player is dead.
		GameEngine.extraAnim.setAction(49 + n7);
		int n4 = 39;
		int n3 = 4;
		switch (this.subState)
		{
			case 0:
			{
				n4 = 39;
				break;
			}
			case 1:
			case 6:
			{
				n3 = 8;
				n4 = 1;
				break;
			}
			case 2:
			{
				n4 = 53;
				break;
			}
			case 3:
			{
				n3 = 8;
				n4 = 6;
				break;
			}
			case 4:
			{
				n4 = 40;
				break;
			}
			case 5:
			{
				n4 = 42;
				break;
			}
			default:
			{
				break;
			}
		}
		GameEngine.playSoundAsync(6);
		final int[] array2 = { n4, 0, 1000 };
		new Actor(9, n3, this.posX >> 8, this.posY >> 8, array2);
		GameEngine.openScene(this.vars[0], this.vars[1]);
	}

	/**
	 * The pickup box is centred on posX, with its bottom at posY. subState 0 reaches 12 pixels
	 * each side (3072 >> 8). subState 5 reaches 6 pixels left and 20 right. subState 6 lies
	 * entirely left of and above posX and is skipped at tier 0.
	 */
	private void updateInteraction()
	{
		if (this.state == 5)
		{
			return;
		}
		if (player.dead && (this.subState == 0 || this.subState == 2 || this.subState == 5))
		{
			return;
		}
		// A subState 1 pickup turns into subState 4 when mapLayers for this column is 1.
		if (this.state == 0 && this.subState == 1 && GameEngine.mapLayers[GameEngine.columnIndex] == 1)
		{
			this.subState = 4;
			this.animation = createDrawer(4);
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
					if (GameEngine.soundEnabled)
					{
						final int n = !intersects(player.getBounds(), this.bounds) && !intersects(GameEngine.dustObjects[player.vars[54]].getBounds(), this.bounds) ? 0 : 1;
						final int n3 = (GameEngine.columnIndex == 2 ? 0 : 120) + GameEngine.currentWorld * 40 + this.groupId;
						// Touching the player or its dust object counts as contact. A subState 3
						// pickup needs its board slot still 0 and marks the slot 2 instead of
						// firing. When vars[3] > 0, the player must be in state 25.
						if (n != 0 && (this.subState != 3 || GameEngine.boardBuffer[n3] == 0) && (this.vars[3] > 0 && GameEngine.player.state == 25 || this.vars[3] == 0))
						{
							this.collectPowerup();
							if (this.subState != 3)
							{
								this.fire(-1);
							}
							else
							{
								GameEngine.boardBuffer[n3] = 2;
							}
							GameEngine.handleObject(this);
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
					if (intersects(player.getBounds(), this.bounds) && (player.state == 5 || player.state == 6 || player.state == 1 && !this.isDying2() || player.state == 8
							|| player.state == 9 && this.subState == 3 || player.state == 7 || player.state == 40) && player.vars[40] != 1)
					{
						// A pickup is left in place when health is already at levelIndex or the
						// stat it gives is owned and at 99.
						if (this.subState == 4 && player.health2 >= GameEngine.levelIndex || isStatFull(this.subState))
						{
							return;
						}
						this.collectPowerup();
						if (this.subState != 3)
						{
							this.fire(-1);
						}
						GameEngine.handleObject(this);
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
	private static boolean isStatFull(final int n)
	{
		int n2 = 0;
		switch (n)
		{
			case 0:
			{
				n2 = 4;
				break;
			}
			case 2:
			{
				n2 = 16;
				break;
			}
			case 5:
			{
				n2 = 8;
				break;
			}
			default:
			{
				break;
			}
		}
		if ((player.vars[6] & n2) == 0)
		{
			return false;
		}
		if (n == 0)
		{
			if (player.vars[13] >= 99)
			{
				return true;
			}
		}
		else if (n == 2)
		{
			if (player.vars[14] >= 99)
			{
				return true;
			}
		}
		else if (n == 5)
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
		return player.vars[56] % 2 != 0 && this != anchor;
	}
}
