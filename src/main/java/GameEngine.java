import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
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
	public static final int SCREEN_HEIGHT = 208;

	// Key bits of keyState: keys 0 to 9 are bits 0 to 9, then the game actions and * and #
	public static final int BIT_UP = 1 << 10, BIT_DOWN = 1 << 11, BIT_LEFT = 1 << 12, BIT_RIGHT = 1 << 13,
			BIT_FIRE = 1 << 14, BIT_STAR = 1 << 15, BIT_POUND = 1 << 16;
	// Keys held now, and keys pressed since the tick before
	public static int keyState, keyPressedEdge;
	// Keys pressed since the last tick began, handed to keyPressedEdge at the next tick
	static int newKeys;
	public static boolean inputEnabled = true;

	// The tile map: one collision value a tile (see elementLoaded), row by row
	public static byte[] tiles;
	public static int mapWidth, mapHeight;

	public static Sprite[] sprites;
	public static Sprite textFont;

	// Script variables that events set, by event id; 0 to 14 also keep a saved game's values
	public static int[] scriptVariables = new int[256];
	public static int[] saveData = new int[16];
	static int randomSeed = (int) System.currentTimeMillis();

	// Screen shake amplitudes in pixels (shakeScreen), and the offset they give this tick
	public static int shakeX, shakeY, shakeOffsetX, shakeOffsetY;
	// Sound to play when cueTimer runs out (playCue)
	public static int cueSound = -1;

	// Game state that the actors read and write
	public static boolean soundEnabled, soundMuted, vibrateOn, debugMode, paused, inMenu, menuOpen, ended,
			fadeIn, fadeOut, bonusMode, bonusUnlocked, badgeFinished, cameraSnapping, cameraLocked, autoFire,
			hasPending;
	public static int gameMode, difficulty, level, levelIndex, currentWorld, columnIndex, phase, phaseCount,
			layoutMode, baseIndex, dir, alwaysDraw, focusIndex, menuIndex, menuSelected, menuHover, menuCount2,
			speedLevel, startTick, elapsedBase, animStep, animTimer, gridPhase, destructionPhase, cursor,
			buttonIndex, dirtyX, dirtyY, flashCount, flashTicks, barFlash, smokeTimer, chainTimer, chainCount,
			cueTimer, bonusTimer, bonusPoints, bonusSpawnCount, spawnCount, pendingByte, dropScore, dropCount2,
			ammoLeft, arenaSize, boostCount, clearedCount, defeatCount, doorCount, keyCount, hitCount, hitStreak,
			hitTimer, hitFlags, effectFlags, scriptFlags, interactionCount, interactionTotal, heroAnim,
			bannerY, bufferLimit, climbLock, climbDelay, climbBlock, dragOffsetX, dragOffsetY, dragTargetX,
			shakeTimer, textCursor, textLength, textRow, textScroll, textColumn, textLimit;
	// Per-level tables, indexed by columnIndex (and currentWorld or gameMode)
	public static int[] bonusSlots = new int[9], layerOne = new int[9], layerTwo = new int[9],
			mapLayers = new int[9], buildingData = new int[27], dropTable = new int[27], boardBuffer = new int[16];

	// The level enterLevel asks for, loaded at the next tick, -1 when none; its entry point and facing
	public static int pendingLevel = -1, pendingEntry, pendingFacing;

	// The scene shown over the game (openScene), -1 when none, and its text entry
	public static int scene = -1, sceneEntry;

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
		SoundServer.pendingSound = SoundServer.soundIds[id];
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
	public static int elementLoaded(int x, int y)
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
	 * Sets script variable id to value; 251 and ids from 100 on are the ones the level's
	 * triggers use.
	 */
	public static void playSoundVol(int id, int value)
	{
		scriptVariables[id] = value;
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

	public static int getPlayingMusic()
	{
		return SoundServer.currentSound;
	}

	/**
	 * Cosine of angle (degrees) in 12 fraction bits, the horizontal share of a jump.
	 */
	public static int getHorizontalScale(int angle)
	{
		return (int) (Math.cos(Math.toRadians(angle)) * 4096);
	}

	/**
	 * Sine of angle (degrees) in 12 fraction bits, the vertical share of a jump.
	 */
	public static int getVerticalScale(int angle)
	{
		return (int) (Math.sin(Math.toRadians(angle)) * 4096);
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
	 * The player was hurt: the HUD redraws (effectFlags) and the phone vibrates if allowed.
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
		menuSelected = menuCount2 = menuHover = 0;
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
	 * Shows text entry entry of table scene over the game until fire is pressed; scene -1 closes
	 * the scene shown.
	 */
	public static void openScene(int scene, int entry)
	{
		GameEngine.scene = scene;
		sceneEntry = entry;
		inMenu = scene >= 0;
	}

	static void updateScene()
	{
		if (scene >= 0 && (keyPressedEdge & (BIT_FIRE | 1 << 5)) != 0)
			openScene(-1, 0);
	}

	static void paintScene(Graphics g)
	{
		if (scene < 0)
			return;
		String text = lookupText(scene, sceneEntry);
		Font font = Font.getDefaultFont();
		int height = font.getHeight() + 8;
		g.setColor(0x000040);
		g.fillRect(4, SCREEN_HEIGHT - height - 4, SCREEN_WIDTH - 8, height);
		g.setColor(0xffffff);
		g.drawRect(4, SCREEN_HEIGHT - height - 4, SCREEN_WIDTH - 9, height - 1);
		g.setFont(font);
		g.drawString(text, 8, SCREEN_HEIGHT - height, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Asks for level to be loaded at the next tick, the player starting at entry point entry
	 * (0 for the level's own start) and facing left when flipped.
	 */
	public static void enterLevel(int level, int entry, boolean flipped, int arg)
	{
		pendingLevel = level;
		pendingEntry = entry;
		pendingFacing = flipped ? 1 : 0;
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
		updateShake();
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
}
