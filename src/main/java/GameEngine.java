import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's canvas and main loop. GloftMYFI creates it and calls start; a thread then runs
 * update and repaint at a steady tick, while a SoundServer thread plays the requested sounds.
 */
public final class GameEngine extends Canvas implements Runnable
{
	// Milliseconds a tick of the game loop lasts
	public static final int TICK_MS = 50;
	// Resource name endings of the sound files, by index of SoundServer.mediaTypes
	public static final String[] soundExtensions = {"", ".wav", ".mid"};

	public static GameEngine canvas;
	public static Thread loopThread;
	public static Thread soundThread;
	// Ticks run since the game started
	public static int tick;
	// Frames painted since the game started
	public static int paintCount;

	// Screen size the game is laid out for, in pixels
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 220;

	// Key bits of keyState: keys 0 to 9 are bits 0 to 9, then the game actions and * and #
	public static final int BIT_UP = 1 << 10, BIT_DOWN = 1 << 11, BIT_LEFT = 1 << 12, BIT_RIGHT = 1 << 13,
			BIT_FIRE = 1 << 14, BIT_STAR = 1 << 15, BIT_POUND = 1 << 16;
	// Keys held now, and keys pressed since the tick before
	public static int keyState, keyPressedEdge;
	// Keys pressed since the last tick began, handed to keyPressedEdge at the next tick
	static int newKeys;
	public static boolean inputEnabled = true;

	// The tile map: one collision value a tile (see tileAt), row by row
	public static byte[] tiles;
	public static int mapWidth, mapHeight;

	public static Sprite[] sprites;
	public static Sprite textFont;

	// What the player carries from level to level (savePlayer, enterStage): [0] not 0 when kept
	public static int[] carriedState = new int[256];
	public static int[] upgradeFlags = new int[16];
	// The value of each event id (sendEvent) last set
	public static int[] eventValues = new int[256];
	static int randomSeed = (int) System.currentTimeMillis();

	// Screen shake amplitudes in pixels (shakeScreen), and the offset they give this tick
	public static int shakeX, shakeY, shakeOffsetX, shakeOffsetY;
	// Sound to play when cueTimer runs out (playCue)
	public static int cueSound = -1;

	// Game state that the actors read and write
	public static boolean ridingLevel, freeMove, vibrateOn, debugMode, paused, inMenu, menuOpen, ended,
			fadeIn, fadeOut, bonusMode, bonusUnlocked, cameraSnapping, cameraLocked, autoFire,
			hasPending;
	public static int level, currentWorld, columnIndex, phase, phaseCount,
			layoutMode, baseIndex, climbDownBlocked, alwaysDraw, focusIndex, menuIndex, climbUpBlocked, ladderLocked, ladderBlocked,
			speedLevel, startTick, elapsedBase, animStep, animTimer, gridPhase, destructionPhase, cursor,
			altBossSequenceStep, sequenceStep, bossSequenceStep, sequenceGroup, flashTicks, healTimer, altSequenceStep, chainTimer, chainCount,
			cueTimer, bonusTimer, specialAimSide, bonusSpawnCount, spawnCount, bonusDropCounter, warpPhase,
			ammoLeft, releaseStreak, releaseCount, clearedCount, defeatCount, hitsLanded, shotsFired, hitCount, hitStreak,
			hitTimer, statusRedrawFlags, scriptFlags, interactionCount, interactionTotal, heroAnim,
			silverTokens, rideSpeed, climbLock, climbDelay, climbBlock, dragOffsetX, dragOffsetY, specialTargetX,
			specialTargetY, sceneX, sceneY, recordedFrames, newActionFrames, recordedOffsetY, recordedOffsetX;
	// The player's full health, which each level starts with
	public static int maxHealth = 100;
	// Per-level tables, indexed by columnIndex (and currentWorld)
	public static int[] firstWorldTokens = new int[9], secondWorldTokens = new int[9], thirdWorldTokens = new int[9],
			mapLayers = new int[9], buildingData = new int[27], boardBuffer = new int[240];

	// The level enterLevel asks for, loaded at the next tick, -1 when none; its entry point and facing
	public static int pendingLevel = -1, pendingEntry, pendingFacing, pendingCode;

	// The scene shown over the game (openScene), -1 when none, and its text entry
	public static int scene = -1;
	// The speaker whose bubble (paintBubble) shows the scene's text: vars[0] the entry, vars[1]
	// the table; its position is in screen pixels
	public static Actor sceneActor;
	static boolean scenePlaced;
	public static final int SCENE_SPRITE = 63;

	public GameEngine()
	{
		canvas = this;
		setFullScreenMode(true);
	}

	/**
	 * Shows the canvas and starts (or, after pause, resumes) the game loop and the sound thread.
	 */
	public final void start()
	{
		Display.getDisplay(GloftMYFI.instance).setCurrent(this);
		if (SoundServer.players == null)
			loadSounds();
		if (sprites == null)
		{
			try
			{
				sprites = Sprite.loadSprites();
			}
			catch (java.io.IOException exception)
			{
				exception.printStackTrace();
			}
			textFont = Sprite.loadFont();
		}
		if (player == null)
			enterLevel(0, 0, false, 0);
		if (loopThread == null)
		{
			loopThread = new Thread(this);
			loopThread.start();
		}
		if (soundThread == null)
		{
			soundThread = new Thread(new SoundServer());
			soundThread.start();
		}
	}

	/**
	 * Creates one player a player index that SoundServer.soundIds names; a player whose sound
	 * can't be read or created stays null.
	 */
	static void loadSounds()
	{
		int count = 0;
		for (int i = 0; i < SoundServer.soundIds.length; i++)
			count = Math.max(count, SoundServer.soundIds[i] + 1);
		Player[] players = new Player[count];
		for (int i = 0; i < count; i++)
		{
			for (int type = 1; type < SoundServer.mediaTypes.length && players[i] == null; type++)
			{
				InputStream in = GameEngine.class.getResourceAsStream("/sound/" + i + soundExtensions[type]);
				if (in == null)
					continue;
				try
				{
					players[i] = Manager.createPlayer(in, SoundServer.mediaTypes[type]);
				}
				catch (Exception exception)
				{
					System.out.println("Sound " + i + " not created: " + exception);
				}
			}
		}
		SoundServer.players = players;
	}

	/**
	 * Asks SoundServer to play sound id (an index into SoundServer.soundIds).
	 */
	public static void playSoundAsync(int id)
	{
		synchronized (SoundServer.class)
		{
			SoundServer.pendingSound = SoundServer.soundIds[id];
		}
	}

	public static int abs(int value)
	{
		return value < 0 ? -value : value;
	}

	/**
	 * A pseudo-random int (a linear congruential generator), never negative.
	 */
	public static int nextRandom()
	{
		randomSeed = randomSeed * 1103515245 + 12345;
		return (randomSeed >>> 1);
	}

	/**
	 * The collision value of tile (x, y): 0 free, 4, 8 and 10 the solid or special kinds, -1
	 * outside the map.
	 */
	public static int tileAt(int x, int y)
	{
		if (tiles == null || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight)
			return -1;
		return tiles[y * mapWidth + x];
	}

	public static void setTile(int x, int y, byte value)
	{
		if (tiles != null && x >= 0 && y >= 0 && x < mapWidth && y < mapHeight)
			tiles[y * mapWidth + x] = value;
	}

	/**
	 * Sets script variable id to value. Ids from 1 to 99 are also actor groups: each actor of the
	 * group receives value as an event (a lift of kind 25 starts moving on -1); group 0 is none.
	 */
	public static void sendEvent(int id, int value)
	{
		eventValues[id] = value;
		for (int i = 0; id > 0 && id < 100 && i < activeCount; i++)
		{
			if (activeObjects[i].groupId == id)
				activeObjects[i].onEvent(value);
		}
	}

	/**
	 * Plays sound first now and sound second once cueTimer has run out.
	 */
	public static void playCue(int first, int second)
	{
		playSoundAsync(first);
		cueSound = second;
		cueTimer = 20;
	}

	public static int getCurrentSound()
	{
		return SoundServer.currentSound;
	}

	/**
	 * Cosine of angle (degrees) in 8 fraction bits, the horizontal share of a jump.
	 */
	public static int cosine(int angle)
	{
		return (int) (Math.cos(Math.toRadians(angle)) * 256);
	}

	/**
	 * Sine of angle (degrees) in 8 fraction bits, the vertical share of a jump: with it a jump
	 * peak of 250 rises for four ticks under the gravity of 250 * 64 * 256 a tick.
	 */
	public static int sine(int angle)
	{
		return (int) (Math.sin(Math.toRadians(angle)) * 256);
	}

	/**
	 * Shakes the view by up to x and y pixels, the shake dying down by a pixel a tick.
	 */
	public static void shakeScreen(int x, int y)
	{
		shakeX = Math.max(shakeX, x);
		shakeY = Math.max(shakeY, y);
	}

	static void updateShake()
	{
		shakeOffsetX = (tick & 1) == 0 ? shakeX : -shakeX;
		shakeOffsetY = (tick & 1) == 0 ? shakeY : -shakeY;
		if (shakeX > 0)
			shakeX--;
		if (shakeY > 0)
			shakeY--;
	}

	public static void setInputEnabled(boolean enabled)
	{
		inputEnabled = enabled;
		if (!enabled)
			keyState = keyPressedEdge = newKeys = 0;
	}

	/**
	 * The keyState bit of a key code: the digits, * and # by their key, other keys by game action.
	 */
	final int keyBit(int keyCode)
	{
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 1 << (keyCode - KEY_NUM0);
		if (keyCode == KEY_STAR)
			return BIT_STAR;
		if (keyCode == KEY_POUND)
			return BIT_POUND;
		switch (getGameAction(keyCode))
		{
			case UP: return BIT_UP;
			case DOWN: return BIT_DOWN;
			case LEFT: return BIT_LEFT;
			case RIGHT: return BIT_RIGHT;
			case FIRE: return BIT_FIRE;
			default: return 0;
		}
	}

	protected final void keyPressed(int keyCode)
	{
		if (!inputEnabled)
			return;
		int bit = keyBit(keyCode);
		keyState |= bit;
		newKeys |= bit;
	}

	/**
	 * A held key repeats its press, so actions that wait for a press go on while it is held.
	 */
	protected final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		keyState &= ~keyBit(keyCode);
	}

	/**
	 * The text of entry id in text table table (resource /text/TABLE.txt, a line an entry).
	 */
	public static String lookupText(int table, int id)
	{
		InputStream in = GameEngine.class.getResourceAsStream("/text/" + table + ".txt");
		StringBuffer text = new StringBuffer();
		if (in == null)
			return "";
		try
		{
			int line = 0;
			for (int c = in.read(); c != -1 && line <= id; c = in.read())
			{
				if (c == '\n')
					line++;
				else if (line == id && c != '\r')
					text.append((char) c);
			}
			in.close();
		}
		catch (java.io.IOException exception)
		{
			exception.printStackTrace();
		}
		return text.toString();
	}

	/**
	 * The player was hurt: the HUD redraws (statusRedrawFlags) and the phone vibrates if allowed.
	 */
	public static void notifyHit()
	{
		hitTimer = 0;
		if (vibrateOn)
			Display.getDisplay(GloftMYFI.instance).vibrate(200);
	}

	/**
	 * Clears the menu flags that zone triggers set.
	 */
	public static void clearFlags()
	{
		climbUpBlocked = ladderBlocked = ladderLocked = 0;
	}

	/**
	 * True while the level's opening (the first second after it starts) still runs, when the
	 * player waits.
	 */
	public static boolean checkStageStart()
	{
		return startTick < 1000 / TICK_MS;
	}

	/**
	 * Shows text entry entry of table scene over the game until fire is pressed; scene 0 is none
	 * (a trigger or pickup without a scene) and -1 closes the scene shown.
	 */
	public static void openScene(int scene, int entry)
	{
		GameEngine.scene = scene > 0 ? scene : -1;
		if (scene > 0)
		{
			scenePlaced = scene == 230 || scene == 231 || scene == 252 || scene == 254;
			sceneActor = new Actor(SCENE_SPRITE, scenePlaced ? sceneX >> 8 : SCREEN_WIDTH - 24,
					scenePlaced ? sceneY >> 8 : SCREEN_HEIGHT / 2, 0);
			sceneActor.vars = new int[] {entry, scene};
		}
		inMenu = scene > 0;
	}

	static void updateScene()
	{
		if (scene >= 0 && (keyPressedEdge & (BIT_FIRE | 1 << 5)) != 0)
			openScene(-1, 0);
	}

	// What the status display shows, read again when statusRedrawFlags asks for a redraw
	static int shownHealth, shownAmmo, shownTokens;

	/**
	 * The player's status at the screen's foot: hit points of maxHealth as a bar (red just after
	 * a hit, white just after a health pickup), the chosen weapon's ammunition, the tokens.
	 */
	static void paintStatus(Graphics g)
	{
		if (player == null)
			return;
		if (statusRedrawFlags != 0)
		{
			shownHealth = Math.max(0, Math.min(player.hitPoints, maxHealth));
			int weapon = player.vars[5];
			shownAmmo = weapon == 4 ? player.vars[13] : weapon == 16 ? player.vars[14] : weapon == 8 ? player.vars[35] : -1;
			shownTokens = (currentWorld == 0 ? firstWorldTokens : currentWorld == 1 ? secondWorldTokens : thirdWorldTokens)[columnIndex];
			statusRedrawFlags = 0;
		}
		g.setColor(0x404040);
		g.fillRect(40, SCREEN_HEIGHT - 12, 60, 6);
		g.setColor(hitTimer < 6 ? 0xff0000 : healTimer < 6 ? 0xffffff : 0x40c040);
		g.fillRect(40, SCREEN_HEIGHT - 12, 60 * shownHealth / maxHealth, 6);
		g.setColor(0xffffff);
		g.drawString((shownAmmo >= 0 ? "" + shownAmmo : "-") + " " + shownTokens + "/" + silverTokens, 104, SCREEN_HEIGHT - 2,
				Graphics.LEFT | Graphics.BOTTOM);
	}

	static void paintScene(Graphics g)
	{
		if (scene <= 0)
			return;
		int dx = scenePlaced ? camera.posX >> 8 : 0, dy = scenePlaced ? camera.posY >> 8 : 0;
		g.translate(dx, dy);
		sceneActor.paintBubble(g, (sceneActor.posX >> 8) + dx > SCREEN_WIDTH / 2);
		g.translate(-dx, -dy);
	}

	/**
	 * Asks for level to be loaded at the next tick, the player starting at entry point entry
	 * (0 for the level's own start) and facing left when flipped; on a riding level arg is the
	 * vehicle the player rides (its index among the kind-100 actors).
	 */
	public static void enterLevel(int level, int entry, boolean flipped, int arg)
	{
		pendingLevel = level;
		pendingEntry = entry;
		pendingFacing = flipped ? 1 : 0;
		pendingCode = arg;
	}

	public final void run()
	{
		while (loopThread == Thread.currentThread())
		{
			long started = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			long wait = TICK_MS - (System.currentTimeMillis() - started);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}
			catch (InterruptedException exception)
			{
				return;
			}
		}
	}

	static void update()
	{
		tick++;
		startTick++;
		keyPressedEdge = newKeys;
		newKeys = 0;
		updateScene();
		updateWorld();
		updateShake();
		if (hitTimer < 1000)
			hitTimer++;
		if (healTimer < 1000)
			healTimer++;
		if (cueTimer > 0 && --cueTimer == 0 && cueSound >= 0)
		{
			playSoundAsync(cueSound);
			cueSound = -1;
		}
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		paintWorld(g);
		if (hudAnim != null)
			hudAnim.paint(g, true);
		paintStatus(g);
		paintScene(g);
		paintCount++;
	}

	/**
	 * Stops the game loop and the sound thread; the next start resumes them.
	 */
	public static void pause()
	{
		stopThreads();
		if (SoundServer.currentSound != -1 && SoundServer.players[SoundServer.currentSound] != null)
		{
			try
			{
				SoundServer.players[SoundServer.currentSound].stop();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Ends the game loop and the sound thread and closes the players.
	 */
	public static void destroy()
	{
		pause();
		if (SoundServer.players != null)
		{
			for (int i = 0; i < SoundServer.players.length; i++)
			{
				if (SoundServer.players[i] != null)
					SoundServer.players[i].close();
			}
			SoundServer.players = null;
			SoundServer.currentSound = -1;
		}
	}

	static void stopThreads()
	{
		Thread loop = loopThread, sound = soundThread;
		loopThread = null;
		soundThread = null;
		try
		{
			// Bounded, as the loop may wait in serviceRepaints for the thread that pauses it
			if (loop != null && loop != Thread.currentThread())
				loop.join(10 * TICK_MS);
			// SoundServer.run sets running when it begins, so clear it until the thread has ended.
			while (sound != null && sound.isAlive())
			{
				SoundServer.running = false;
				sound.join(TICK_MS);
			}
		}
		catch (InterruptedException exception)
		{
			Thread.currentThread().interrupt();
		}
	}

	// The controlled character (always Actor.player), and the view, whose posX and posY are the
	// negated world position of the screen's top left corner
	public static Actor player, camera;
	// The actor the engine waits for while its animation runs, which the camera shows instead of
	// the player (cameraSnapping is set when it lets go), and the HUD animation
	public static Actor focusActor, hudAnim;

	// Every registered actor, in the order they were added
	public static Actor[] activeObjects = new Actor[64];
	public static int activeCount;
	// The lists of single kinds, each with its count; addActor says which kind goes where
	public static Actor[] enemyObjects = new Actor[8], patrolObjects = new Actor[8], hazardObjects = new Actor[8],
			turretObjects = new Actor[8], swingObjects = new Actor[8], blockObjects = new Actor[8], barrierObjects = new Actor[8],
			gateObjects = new Actor[8], diveBosses = new Actor[8], kickObjects = new Actor[8],
			fallingPlatforms = new Actor[8], launchPads = new Actor[8], burstObjects = new Actor[8],
			launcherObjects = new Actor[8], tileGates = new Actor[8], lifts = new Actor[8],
			obstacleObjects = new Actor[8], warps = new Actor[8], rideObstacles = new Actor[8],
			boostObjects = new Actor[8], throwables = new Actor[8], anvilObjects = new Actor[8],
			entityPool63 = new Actor[8], enemyCache = new Actor[8], waterObjects = new Actor[8],
			switchObjects = new Actor[8], vehicles = new Actor[8];
	public static int enemyObjectCount, patrolCount, hazardCount, turretCount, swingCount, blockCount, barrierCount,
			gateCount, diveBossCount, kickCount, fallingPlatformCount, launchPadCount, burstCount,
			launcherCount, tileGateCount, liftCount, obstacleCount, warpCount,
			rideObstacleCount, boostObjectCount, throwableCount, anvilCount, exitCount, enemyCount, waterCount,
			switchCount, vehicleCount;
	// Shots (kind 64): a ring of 32 that the shooter wraps itself
	public static Actor[] bulletObjects = new Actor[32];
	public static int bulletCount;
	// Counters of rings whose actors only the master list holds
	public static int effectCount, projectileCount, infoBoxCount;
	// The one boss of kind 80, and the one level-events actor of kind 117
	public static Actor[] bossSlot = new Actor[1], levelScripts = new Actor[1];

	// The player as it entered the level (saveState), restored when it has died
	static int[] playerStart;
	// Pixels around the screen within which an actor counts as near the view (updateViewFlags)
	public static final int ACTIVE_MARGIN = 64;

	static Actor[] append(Actor[] list, int count, Actor actor)
	{
		if (count >= list.length)
		{
			Actor[] grown = new Actor[list.length * 2];
			System.arraycopy(list, 0, grown, 0, list.length);
			list = grown;
		}
		list[count] = actor;
		return list;
	}

	/**
	 * Takes actor out of the first count entries of list, closing the gap in order; returns the
	 * new count.
	 */
	static int removeFrom(Actor[] list, int count, Actor actor)
	{
		for (int i = 0; i < count; i++)
		{
			if (list[i] == actor)
			{
				System.arraycopy(list, i + 1, list, i, count - i - 1);
				list[--count] = null;
				return count;
			}
		}
		return count;
	}

	/**
	 * Registers actor: the master list, and the list of its kind. An actor that keeps its index
	 * in a list reads the count before this call.
	 */
	public static void addActor(Actor actor)
	{
		activeObjects = append(activeObjects, activeCount++, actor);
		switch (actor.kind)
		{
			case 19211: enemyObjects = append(enemyObjects, enemyObjectCount++, actor); break;
			case 2140: patrolObjects = append(patrolObjects, patrolCount++, actor); break;
			case 64: bulletObjects[bulletCount++] = actor; break;
			case 65: hazardObjects = append(hazardObjects, hazardCount++, actor); break;
			case 111: turretObjects = append(turretObjects, turretCount++, actor); break;
			case 1084: swingObjects = append(swingObjects, swingCount++, actor); break;
			case 1093: blockObjects = append(blockObjects, blockCount++, actor); break;
			case 1092: barrierObjects = append(barrierObjects, barrierCount++, actor); break;
			case 1045: gateObjects = append(gateObjects, gateCount++, actor); break;
			case 113: diveBosses = append(diveBosses, diveBossCount++, actor); break;
			case 54: case 83: kickObjects = append(kickObjects, kickCount++, actor); break;
			case 139: fallingPlatforms = append(fallingPlatforms, fallingPlatformCount++, actor); break;
			case 112: launchPads = append(launchPads, launchPadCount++, actor); break;
			case 90: burstObjects = append(burstObjects, burstCount++, actor); break;
			case 1095: launcherObjects = append(launcherObjects, launcherCount++, actor); break;
			case 99: tileGates = append(tileGates, tileGateCount++, actor); break;
			case 25: lifts = append(lifts, liftCount++, actor); break;
			case 77: obstacleObjects = append(obstacleObjects, obstacleCount++, actor); break;
			case 89: warps = append(warps, warpCount++, actor); break;
			case 127: rideObstacles = append(rideObstacles, rideObstacleCount++, actor); break;
			case 100: vehicles = append(vehicles, vehicleCount++, actor); break;
			case 1044: switchObjects = append(switchObjects, switchCount++, actor); break;
			case 136: waterObjects = append(waterObjects, waterCount++, actor); break;
			case 114: boostObjects = append(boostObjects, boostObjectCount++, actor); break;
			case 80: bossSlot[0] = actor; break;
			case 117: levelScripts[0] = actor; break;
			// These kinds find themselves in throwables by groupId, which their constructor leaves
			case 119: case 122: case 123: case 125: case 140: case 159: case 160: case 161: case 164: case 168:
				actor.groupId = throwableCount;
				throwables = append(throwables, throwableCount++, actor);
				break;
			default: break;
		}
	}

	/**
	 * Takes actor out of the master list and the list of its kind.
	 */
	public static void removeActor(Actor actor)
	{
		if (actor == null)
			return;
		// Kind 1092 keeps its activeObjects index in activeIndex (the player copies it into vars[73]),
		// kinds 54 and 83 their kickObjects index in groupId: indexes past the gap move down too
		for (int i = 0; i < activeCount; i++)
		{
			if (activeObjects[i] != actor)
				continue;
			for (int j = 0; j < barrierCount; j++)
				if (barrierObjects[j].activeIndex > i)
					barrierObjects[j].activeIndex--;
			break;
		}
		for (int i = 0; i < kickCount; i++)
			if (kickObjects[i] == actor)
				for (int j = i + 1; j < kickCount; j++)
					kickObjects[j].groupId--;
		activeCount = removeFrom(activeObjects, activeCount, actor);
		enemyObjectCount = removeFrom(enemyObjects, enemyObjectCount, actor);
		patrolCount = removeFrom(patrolObjects, patrolCount, actor);
		hazardCount = removeFrom(hazardObjects, hazardCount, actor);
		turretCount = removeFrom(turretObjects, turretCount, actor);
		swingCount = removeFrom(swingObjects, swingCount, actor);
		blockCount = removeFrom(blockObjects, blockCount, actor);
		barrierCount = removeFrom(barrierObjects, barrierCount, actor);
		gateCount = removeFrom(gateObjects, gateCount, actor);
		diveBossCount = removeFrom(diveBosses, diveBossCount, actor);
		kickCount = removeFrom(kickObjects, kickCount, actor);
		fallingPlatformCount = removeFrom(fallingPlatforms, fallingPlatformCount, actor);
		launchPadCount = removeFrom(launchPads, launchPadCount, actor);
		burstCount = removeFrom(burstObjects, burstCount, actor);
		launcherCount = removeFrom(launcherObjects, launcherCount, actor);
		tileGateCount = removeFrom(tileGates, tileGateCount, actor);
		liftCount = removeFrom(lifts, liftCount, actor);
		obstacleCount = removeFrom(obstacleObjects, obstacleCount, actor);
		warpCount = removeFrom(warps, warpCount, actor);
		rideObstacleCount = removeFrom(rideObstacles, rideObstacleCount, actor);
		boostObjectCount = removeFrom(boostObjects, boostObjectCount, actor);
		// throwables is read only by the index its members keep in groupId (addActor): the gap stays
		for (int i = 0; i < throwableCount; i++)
			if (throwables[i] == actor)
				throwables[i] = null;
		vehicleCount = removeFrom(vehicles, vehicleCount, actor);
		switchCount = removeFrom(switchObjects, switchCount, actor);
		waterCount = removeFrom(waterObjects, waterCount, actor);
		if (bossSlot[0] == actor)
			bossSlot[0] = null;
		if (levelScripts[0] == actor)
			levelScripts[0] = null;
		if (focusActor == actor)
			focusActor = null;
		if (hudAnim == actor)
			hudAnim = null;
	}

	/**
	 * Turns every actor of group on (1) or off (0).
	 */
	public static void setGroupActive(int group, int active)
	{
		for (int i = 0; i < activeCount; i++)
		{
			if (activeObjects[i].groupId == group)
				activeObjects[i].active = active != 0;
		}
	}

	/**
	 * Puts every actor of group into state.
	 */
	public static void setGroupState(int group, int state)
	{
		for (int i = 0; i < activeCount; i++)
		{
			if (activeObjects[i].groupId == group)
				activeObjects[i].state = state;
		}
	}

	/**
	 * Moves the view to the actor it follows (focusActor, else the player) at once.
	 */
	public static void refreshView()
	{
		Actor target = focusActor != null ? focusActor : player;
		if (camera == null || target == null)
			return;
		int left = target.posX - (SCREEN_WIDTH << 7), top = target.posY - (SCREEN_HEIGHT << 7);
		// A riding level's view runs on by the riding speed (rideSpeed) a tick from where
		// enterStage put it; the rider's clampToBoundsX keeps the rider inside it
		if (ridingLevel)
		{
			left = -camera.posX + rideSpeed;
			top = -camera.posY;
		}
		left = Math.max(0, Math.min(left, (mapWidth << 12) - (SCREEN_WIDTH << 8)));
		top = Math.max(0, Math.min(top, (mapHeight << 12) - (SCREEN_HEIGHT << 8)));
		camera.posX = -left;
		camera.posY = -top;
		if (camera.bounds == null)
			camera.bounds = new int[4];
		camera.bounds[0] = left;
		camera.bounds[1] = top;
		camera.bounds[2] = left + (SCREEN_WIDTH << 8);
		camera.bounds[3] = top + (SCREEN_HEIGHT << 8);
		// Actors inside this wider area, though off screen, still count as near the view
		if (camera.vars == null)
			camera.vars = new int[4];
		camera.vars[0] = left - (ACTIVE_MARGIN << 8);
		camera.vars[1] = top - (ACTIVE_MARGIN << 8);
		camera.vars[2] = camera.bounds[2] + (ACTIVE_MARGIN << 8);
		camera.vars[3] = camera.bounds[3] + (ACTIVE_MARGIN << 8);
	}

	/**
	 * Loads level from /level/N.txt: lines "stage COLUMN WORLD [RIDING]" (before the actors, whose
	 * constructors read them; RIDING 1 makes it a riding level), "map W H" then H rows of W tile
	 * characters ('.' for 0, else a hex digit), "player SPRITE X Y [ATTRS]", "entry N X Y" and
	 * "actor KIND SPRITE X Y [ARGS...]" (positions in pixels); # starts a comment.
	 */
	public static void loadLevel(int level) throws java.io.IOException
	{
		InputStream in = GameEngine.class.getResourceAsStream("/level/" + level + ".txt");
		if (in == null)
			throw new java.io.IOException("no level " + level);
		StringBuffer text = new StringBuffer();
		for (int c = in.read(); c != -1; c = in.read())
			text.append((char) c);
		in.close();
		activeCount = 0;
		for (int i = 0; i < activeObjects.length; i++)
			activeObjects[i] = null;
		removeAllLists();
		GameEngine.level = level;
		startTick = 0;
		columnIndex = currentWorld = phase = phaseCount = destructionPhase = bonusDropCounter = 0;
		ridingLevel = false;
		camera = Actor.camera = new Actor(-1, 0, 0, 0);
		String[] lines = split(text.toString(), '\n');
		for (int l = 0; l < lines.length; l++)
		{
			String[] word = split(lines[l].trim(), ' ');
			if (word[0].equals("stage"))
			{
				columnIndex = Integer.parseInt(word[1]);
				currentWorld = Integer.parseInt(word[2]);
				ridingLevel = word.length > 3 && Integer.parseInt(word[3]) != 0;
			}
			else if (word[0].equals("map"))
			{
				mapWidth = Integer.parseInt(word[1]);
				mapHeight = Integer.parseInt(word[2]);
				tiles = new byte[mapWidth * mapHeight];
				for (int y = 0; y < mapHeight; y++)
				{
					String row = lines[++l];
					for (int x = 0; x < mapWidth && x < row.length(); x++)
						tiles[y * mapWidth + x] = (byte) (row.charAt(x) == '.' ? 0 : Character.digit(row.charAt(x), 16));
				}
			}
			else if (word[0].equals("player"))
			{
				player = Actor.player = new Actor(18954, Integer.parseInt(word[1]), Integer.parseInt(word[2]),
						Integer.parseInt(word[3]), args(word, 4));
				addActor(player);
				// enterStage places the player 7 pixels above the point it is given; ATTRS are its
				// attribute bits (vars[6]: 32 the bare hands, 0x40, 4 and 8 other gear)
				player.enterStage(18954, player.posX, player.posY + 1792, false,
						word.length > 4 ? Integer.parseInt(word[4]) : 0, pendingCode);
				playerStart = player.saveState();
			}
			else if (word[0].equals("entry") && pendingEntry != 0 && Integer.parseInt(word[1]) == pendingEntry && player != null)
			{
				player.posX = Integer.parseInt(word[2]) << 8;
				player.posY = Integer.parseInt(word[3]) << 8;
				player.flags = player.flags & ~1 | pendingFacing;
			}
			else if (word[0].equals("actor"))
			{
				new Actor(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]),
						Integer.parseInt(word[4]), args(word, 5));
			}
		}
		refreshView();
	}

	static int[] args(String[] word, int from)
	{
		int[] args = new int[Math.max(0, word.length - from)];
		for (int i = 0; i < args.length; i++)
			args[i] = Integer.parseInt(word[from + i]);
		return args;
	}

	static String[] split(String text, char separator)
	{
		java.util.Vector parts = new java.util.Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++)
		{
			if (i == text.length() || text.charAt(i) == separator)
			{
				String part = text.substring(start, i);
				int comment = part.indexOf('#');
				parts.addElement(separator == ' ' || comment < 0 ? part : part.substring(0, comment));
				start = i + 1;
			}
		}
		if (separator == ' ')
		{
			for (int i = parts.size() - 1; i >= 0; i--)
				if (((String) parts.elementAt(i)).length() == 0 && parts.size() > 1)
					parts.removeElementAt(i);
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Keeps what the player carries in carriedState[1..14] (the slots enterStage restores) and
	 * marks them kept in carriedState[0].
	 */
	static void savePlayer()
	{
		carriedState[0] = 1;
		carriedState[1] = player.vars[5];
		carriedState[2] = player.vars[6];
		carriedState[3] = player.vars[13];
		carriedState[4] = player.vars[14];
		carriedState[5] = player.vars[35];
		carriedState[9] = elapsedBase;
		carriedState[10] = releaseCount;
		carriedState[11] = player.vars[42];
		carriedState[12] = ammoLeft;
		carriedState[13] = clearedCount;
		carriedState[14] = silverTokens;
	}

	static void removeAllLists()
	{
		enemyObjectCount = patrolCount = hazardCount = turretCount = swingCount = blockCount = barrierCount = gateCount = 0;
		diveBossCount = kickCount = fallingPlatformCount = launchPadCount = burstCount = 0;
		launcherCount = tileGateCount = liftCount = obstacleCount = warpCount = 0;
		rideObstacleCount = boostObjectCount = throwableCount = bulletCount = vehicleCount = switchCount = waterCount = 0;
		bossSlot[0] = levelScripts[0] = null;
		focusActor = hudAnim = null;
		setInputEnabled(true);
	}

	/**
	 * One tick of the world: a level that enterLevel asked for is loaded, then each actor
	 * updates and animates, and the view follows.
	 */
	static void updateWorld()
	{
		if (pendingLevel >= 0)
		{
			int level = pendingLevel;
			pendingLevel = -1;
			if (player != null)
				savePlayer();
			try
			{
				loadLevel(level);
			}
			catch (java.io.IOException exception)
			{
				exception.printStackTrace();
			}
		}
		// The level is in play (phase 1) once its opening is over
		phase = checkStageStart() ? 0 : 1;
		for (int i = 0; i < activeCount; i++)
		{
			Actor actor = activeObjects[i];
			actor.updateViewFlags();
			actor.updateByKind();
			actor.tryAdvance();
			// An actor removed meanwhile shifts the ones after it down: visit this index again.
			if (activeObjects[i] != actor)
				i--;
		}
		for (int i = 0; i < liftCount; i++)
			moveLift(lifts[i]);
		// The player's hurt lock (vars[56], set by a hit, blinking the player while it runs) runs down
		if (player != null && player.vars[56] > 0)
			player.vars[56]--;
		// A player whose dying animation (state 2) has ended comes back as it entered the level
		if (player != null && player.state == 2 && player.isAtLastFrame() && playerStart != null)
		{
			player.restoreState(playerStart);
			statusRedrawFlags = -1;
		}
		refreshView();
	}

	/**
	 * A lift (kind 25) moves by the speed its onEvent put in vars[2] until it reaches the end
	 * height it heads for (vars[0] up, vars[1] down), and carries the player standing on it. The
	 * player rides with vars[9] = 1 and the lift's group in vars[8], which its tryActivate reads.
	 */
	static void moveLift(Actor lift)
	{
		int[] box = lift.bounds;
		// A player who jumps (state 9, subState 2) or falls (state 4) down across the lift's top
		// this tick (prevY is its height before the move) lands on it, as on a platform of kind 139
		if (player != null && player.posX >= box[0] && player.posX <= box[2] && player.prevY <= box[1]
				&& player.posY >= box[1] && player.posY > player.prevY
				&& (player.state == 4 || player.state == 9 && player.subState == 2))
		{
			player.posY = box[1];
			if (player.state == 4)
				player.state = 1;
			else
				player.subState = 3;
		}
		boolean riding = player != null && player.posX >= box[0] && player.posX <= box[2]
				&& abs(player.posY - box[1]) <= 1024 && player.state != 2;
		if (lift.vars[2] != 0)
		{
			int end = lift.vars[2] > 0 ? lift.vars[1] : lift.vars[0];
			int step = lift.vars[2] > 0 ? Math.min(lift.vars[2], end - lift.posY) : Math.max(lift.vars[2], end - lift.posY);
			lift.posY += step;
			if (riding)
				player.posY += step;
			if (lift.posY == end)
			{
				lift.vars[2] = 0;
				lift.flags &= ~0x40000000;
			}
		}
		if (riding)
		{
			player.vars[9] = 1;
			player.vars[8] = lift.groupId;
		}
		else if (player != null && player.vars[9] == 1 && player.vars[8] == lift.groupId)
			player.vars[9] = 0;
	}

	/**
	 * The tile map, then the actors, shifted by the screen shake.
	 */
	static void paintWorld(Graphics g)
	{
		if (camera == null)
			return;
		int left = -camera.posX >> 8, top = -camera.posY >> 8;
		g.translate(shakeOffsetX, shakeOffsetY);
		for (int ty = top >> 4; ty <= (top + SCREEN_HEIGHT) >> 4; ty++)
		{
			for (int tx = left >> 4; tx <= (left + SCREEN_WIDTH) >> 4; tx++)
			{
				int tile = tileAt(tx, ty);
				if (tile <= 0)
					continue;
				// Solid (8) full, platforms (4) a ledge, the special kinds (10, 6) in their own colour
				g.setColor(tile == 8 ? 0x806040 : tile == 4 ? 0xa0a0a0 : tile == 10 ? 0x4040a0 : 0x40a040);
				g.fillRect((tx << 4) - left, (ty << 4) - top, 16, tile == 4 ? 4 : 16);
			}
		}
		for (int i = 0; i < activeCount; i++)
			activeObjects[i].paintByKind(g);
		g.translate(-shakeOffsetX, -shakeOffsetY);
	}

}
