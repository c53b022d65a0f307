/*
 * Runs level 0 one engine tick at a time, checking public engine state, the active actor list and
 * pixels painted from the canvas. Time moves only through GameEngine.update and input only through
 * the canvas key methods, so each test sees exactly the ticks it asks for. Positions are fixed
 * point with eight fraction bits: >> 8 gives pixels, and << 8 turns pixels into positions.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays level 0 as the program joins itself: the MIDlet runs in MicroEmulator, its loop is
 * paused, and each test drives GameEngine.update a tick at a time with the canvas's key events.
 */
public class LevelPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Host.startPaused();
	}

	@Before
	public void enterLevel() throws Exception
	{
		// Tests move the player, remove actors and change level, so each one starts from a freshly
		// entered level, such as the player at pixel 48, 175.
		Host.enter(0, 0);
	}

	static void ticks(int count)
	{
		for (int i = 0; i < count; i++)
			GameEngine.update();
	}

	static void tap(int key, int ticksAfter)
	{
		// The key is down for exactly one update and released before the trailing ticks, so the
		// engine sees a single press rather than a held key.
		GameEngine.canvas.keyPressed(key);
		GameEngine.update();
		GameEngine.canvas.keyReleased(key);
		ticks(ticksAfter);
	}

	/** Holds the key of a game action for count ticks, the canvas repeating it as a held key does. */
	static void hold(int action, int count)
	{
		int key = gameKey(action);
		GameEngine.canvas.keyPressed(key);
		for (int i = 0; i < count; i++)
		{
			GameEngine.update();
			GameEngine.canvas.keyRepeated(key);
		}
		GameEngine.canvas.keyReleased(key);
	}

	static int gameKey(int action)
	{
		// Tests ask for game actions, not key codes, so they follow whatever keys the device maps;
		// playerJumpsOntoThePlatform passes KEY_NUM3 straight in as a key code instead.
		return GameEngine.canvas.getKeyCode(action);
	}

	static Actor find(int kind)
	{
		// Returns the first active actor of the kind, in activeObjects order, or null; tests take
		// null to mean the actor was removed.
		for (int i = 0; i < GameEngine.activeCount; i++)
			if (GameEngine.activeObjects[i].kind == kind)
				return GameEngine.activeObjects[i];
		return null;
	}

	@Test
	public void startsIntoTheLevel()
	{
		assertEquals(48, GameEngine.mapWidth);
		assertSame(Actor.player, GameEngine.player);
		assertEquals(48, Actor.player.posX >> 8);
		assertEquals(175, Actor.player.posY >> 8);
		assertTrue(Actor.player.hitPoints > 0);
		for (int kind : new int[] {19211, 1040, 1025, 139, 25, 1026})
			assertNotNull("kind " + kind, find(kind));
		assertEquals(1, GameEngine.enemyObjectCount);
	}

	@Test
	public void playerWalksAndJumpsOnKeys()
	{
		int x = Actor.player.posX;
		tap(gameKey(Canvas.RIGHT), 20);
		assertTrue(Actor.player.posX > x);
		tap(gameKey(Canvas.LEFT), 5);
		tap(gameKey(Canvas.LEFT), 20);
		assertTrue(Actor.player.posX < x + (16 << 8));

		int floor = Actor.player.posY, top = floor;
		tap(gameKey(Canvas.UP), 0);
		// UP is tapped with no trailing ticks so that every tick of the jump is watched; a smaller
		// posY is higher, so top keeps the peak, which must be more than 16 pixels up, and the
		// player must land back on the same floor.
		for (int i = 0; i < 40; i++)
		{
			GameEngine.update();
			top = Math.min(top, Actor.player.posY);
		}
		assertTrue("rose " + (floor - top), floor - top > 16 << 8);
		assertEquals(floor, Actor.player.posY);
	}

	@Test
	public void enemyPatrolsAndGoesWhenHit()
	{
		Actor enemy = find(19211);
		int x = enemy.posX;
		ticks(20);
		assertTrue(enemy.posX != x);

		// Up to eight shots, each fired from 24 pixels left of the enemy; the loop ends early once
		// the enemy is gone.
		for (int i = 0; i < 8 && find(19211) != null; i++)
		{
			Actor.player.posX = enemy.posX - (24 << 8);
			tap(gameKey(Canvas.FIRE), 10);
		}
		ticks(40);
		assertNull(find(19211));
		assertEquals(0, GameEngine.enemyObjectCount);
	}

	@Test
	public void itemIsCollectedWithItsSound()
	{
		// Reset to -1 first, so the check below only passes if collecting the item sets
		// soundIds[6].
		SoundServer.pendingSound = -1;
		Actor.player.posX = 200 << 8;
		ticks(5);
		assertNull(find(1040));
		assertEquals(SoundServer.soundIds[6], SoundServer.pendingSound);
	}

	@Test
	public void triggerShowsItsSceneAndDoorEntersLevel1()
	{
		Actor.player.posX = 405 << 8;
		ticks(3);
		assertEquals(1, GameEngine.scene);
		assertNull(find(1025));
		tap(gameKey(Canvas.FIRE), 1);
		assertEquals(-1, GameEngine.scene);

		Actor.player.posX = 705 << 8;
		ticks(3);
		assertEquals(1, GameEngine.level);
	}

	@Test
	public void deadPlayerComesBackAtTheStart()
	{
		Actor.player.posX = 100 << 8;
		Actor.player.hitPoints = 0;
		ticks(6);
		assertEquals(51, Actor.player.action);
		ticks(40);
		assertEquals(48, Actor.player.posX >> 8);
		assertEquals(GameEngine.maxHealth, Actor.player.hitPoints);
		assertTrue(Actor.player.state != 2);
	}

	@Test
	public void playerJumpsOntoThePlatformThatHoldsThenFallsAway()
	{
		Actor platform = find(139);
		int y = platform.posY;
		tap(Canvas.KEY_NUM3, 30);
		assertEquals("stands on it", y - (1 << 8), Actor.player.posY);
		ticks(25);
		assertEquals(y, platform.posY);
		ticks(60);
		assertNull(find(139));
		assertEquals(175, Actor.player.posY >> 8);
	}

	@Test
	public void liftCarriesThePlayerUpAndDown()
	{
		Actor lift = find(25);
		int bottom = lift.posY;
		GameEngine.sendEvent(0, -1);
		ticks(1);
		assertEquals("group 0 is no group", bottom, lift.posY);

		Actor.player.posX = lift.posX;
		ticks(2);
		tap(gameKey(Canvas.UP), 15);
		assertEquals(lift.vars[0], lift.posY);
		assertEquals(lift.posY - (8 << 8), Actor.player.posY);
		ticks(20);
		assertEquals("stays up", lift.posY - (8 << 8), Actor.player.posY);
		tap(gameKey(Canvas.DOWN), 15);
		assertEquals(bottom, lift.posY);
		assertEquals(175, Actor.player.posY >> 8);
	}

	@Test
	public void cameraFollowsThePlayer()
	{
		assertEquals(0, GameEngine.camera.posX);
		Actor.player.posX = 500 << 8;
		ticks(1);
		// camera.posX is the negated left edge of the view: at x 500 the player is centred. At x
		// 760 the view is clamped instead, because the map is 48 tiles of 16 pixels, or 768 pixels
		// wide, so the left edge is 768 - SCREEN_WIDTH.
		assertEquals(500 - GameEngine.SCREEN_WIDTH / 2, -GameEngine.camera.posX >> 8);
		Actor.player.posX = 760 << 8;
		ticks(1);
		assertEquals(48 * 16 - GameEngine.SCREEN_WIDTH, -GameEngine.camera.posX >> 8);
	}

	// The colour at x, y of the device's screen as the engine paints it now
	static int pixel(int x, int y)
	{
		Image screen = Image.createImage(GameEngine.canvas.getWidth(), GameEngine.canvas.getHeight());
		GameEngine.canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The image is painted at the canvas's own size, and the mask drops the alpha byte so
		// colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void pickupShowsItsTokenAtTheScreensFoot()
	{
		Actor.player.posX = 200 << 8;
		ticks(3);
		assertNotNull(GameEngine.hudAnim);
		assertEquals(0xc040c0, pixel(10, 205));
		ticks(40);
		assertNull(GameEngine.hudAnim);
		assertTrue(pixel(10, 205) != 0xc040c0);
	}

	@Test
	public void hitPointsShowAndDropOnAHit()
	{
		assertEquals(0x40c040, pixel(95, GameEngine.canvas.getHeight() - 10));
		Actor enemy = find(19211);
		// Keeps the player 8 pixels left of the enemy each tick, for up to 200 ticks, until a hit
		// lowers hitPoints.
		for (int i = 0; i < 200 && Actor.player.hitPoints == GameEngine.maxHealth; i++)
		{
			Actor.player.posX = enemy.posX - (8 << 8);
			ticks(1);
		}
		assertTrue(Actor.player.hitPoints < 90);
		assertEquals(0x404040, pixel(95, GameEngine.canvas.getHeight() - 10));
	}

	@Test
	public void sceneBubbleStandsAtItsTrigger()
	{
		// A scene of these numbers shows at the trigger that opens it, here near the top left
		new Actor(1025, 0, 24, 40, new int[] {32, 48, 230, 0, 1});
		ticks(2);
		assertEquals(230, GameEngine.scene);
		assertEquals(0xffffff, pixel(30, 20));
		assertTrue(pixel(145, 140) != 0xffffff);
	}

	@Test
	public void doorKeepsWhatThePlayerCarries()
	{
		Actor.player.vars[6] |= 8;
		Actor.player.vars[5] = 8;
		Actor.player.vars[35] = 17;
		GameEngine.silverTokens = 3;
		// An event of group 5 (the lift's) does not overwrite what is kept
		GameEngine.sendEvent(5, -1);
		Actor.player.posX = 705 << 8;
		ticks(3);
		assertEquals(1, GameEngine.level);
		assertEquals(8, Actor.player.vars[5]);
		assertEquals(17, Actor.player.vars[35]);
		assertEquals(3, GameEngine.silverTokens);
	}
}
