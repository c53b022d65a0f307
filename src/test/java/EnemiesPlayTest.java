/*
 * Plays level 2 with the loop paused: each test re-enters the level fresh and steps
 * GameEngine.update through LevelPlayTest's key helpers. place, nearest and fight build on one
 * another, walking the player to an enemy and punching it. Asserts read hit points, states and
 * GameEngine.enemyObjectCount after a set number of ticks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays level 2, the enemies and spawners, with a player's keys (see LevelPlayTest): the 2140,
 * the spawners 17420 and 17421 woken by their zones, the 17474 wave, the 111 turret, the 144
 * falling hazard and the door to level 3.
 */
public class EnemiesPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		// Paused, so the engine only advances when a test calls ticks, hold or tap.
		Host.startPaused();
	}

	@Before
	public void enterLevel()
	{
		// A fresh entry before each test keeps the tests independent of their order.
		Host.enter(2, 0);
	}

	/** Stands the player at x facing right and lets the view follow. */
	static void place(int x)
	{
		Actor.player.posX = x << 8;
		// Clearing flag bit 1 unmirrors the player, which is facing right.
		Actor.player.flags &= ~1;
		LevelPlayTest.ticks(20);
	}

	/** The actor of kind nearest the player, not yet knocked out (state 2). */
	static Actor nearest(int kind)
	{
		Actor best = null;
		for (int i = 0; i < GameEngine.activeCount; i++)
		{
			Actor a = GameEngine.activeObjects[i];
			// Knocked-out actors can still be in the active list, so state 2 is skipped. On equal
			// distance the earlier actor stays, and null means none is left.
			if (a.kind == kind && a.state != 2
					&& (best == null || Math.abs(a.posX - Actor.player.posX) < Math.abs(best.posX - Actor.player.posX)))
				best = a;
		}
		return best;
	}

	/** Walks up to the nearest actor of kind, turns to it and punches until it is knocked out. */
	static Actor fight(int kind)
	{
		Actor enemy = nearest(kind);
		// The loop ends when this enemy is no longer the nearest live one of its kind, or after 80
		// rounds; the first enemy is returned either way.
		for (int i = 0; i < 80 && enemy != null && nearest(kind) == enemy; i++)
		{
			int d = (enemy.posX - Actor.player.posX) >> 8;
			boolean left = (Actor.player.flags & 1) != 0;
			// For example, an enemy 50 px right is walked to for 4 ticks. At 20 px right with the
			// player facing left, RIGHT is tapped to turn. Facing right, fire punches.
			if (d > 36 || d < -36)
				LevelPlayTest.hold(d > 0 ? Canvas.RIGHT : Canvas.LEFT, 4);
			else if (left == d >= 0)
				LevelPlayTest.tap(LevelPlayTest.gameKey(d >= 0 ? Canvas.RIGHT : Canvas.LEFT), 2);
			else
				LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 10);
		}
		return enemy;
	}

	@Test
	public void theFighterSweepsThePlayerAndIsKnockedOutByPunches()
	{
		LevelPlayTest.hold(Canvas.RIGHT, 100);
		// The sweep leaves the player at 90 hit points.
		assertEquals("its sweep hits", 90, Actor.player.hitPoints);
		fight(2140);
		LevelPlayTest.ticks(20);
		assertNull(LevelPlayTest.find(2140));
		assertTrue("hurt again once the hurt lock has run out", Actor.player.hitPoints < 90);
	}

	@Test
	public void zonesWakeTheSpawnersWhoseEnemiesComeOneAfterAnother()
	{
		Actor spawner = LevelPlayTest.find(17420);
		place(500);
		LevelPlayTest.hold(Canvas.RIGHT, 60);
		assertEquals(1, GameEngine.enemyObjectCount);
		// The spawner's hitPoints counts the enemies it has left, 2, 1, then 0, and only one is
		// out at a time.
		for (int left = 2; left >= 0; left--)
		{
			LevelPlayTest.ticks(20);
			assertEquals(left, spawner.hitPoints);
			assertNotNull("spawned", nearest(19211));
			fight(19211);
		}
		LevelPlayTest.ticks(30);
		assertEquals(0, GameEngine.enemyObjectCount);

		place(960);
		LevelPlayTest.hold(Canvas.RIGHT, 40);
		Actor enemy = nearest(19211);
		assertNotNull(enemy);
		// Further on, the second spawner is the one that owns the new enemy.
		assertSame(LevelPlayTest.find(17421), enemy.owner);
	}

	@Test
	public void theWaveComesFromBothEdgesOfTheScreen()
	{
		Actor wave = LevelPlayTest.find(17474);
		place(1580);
		for (int i = 0; i < 60 && wave.state == 1; i++)
			LevelPlayTest.hold(Canvas.RIGHT, 1);
		LevelPlayTest.ticks(1);
		assertEquals(2, GameEngine.enemyObjectCount);
		int x = Actor.player.posX >> 8, leftSide = 0, rightSide = 0;
		for (int i = 0; i < GameEngine.activeCount; i++)
			if (GameEngine.activeObjects[i].kind == 19211)
			{
				// The two spawned enemies must lie more than 64 px on either side of the player,
				// one each.
				int d = (GameEngine.activeObjects[i].posX >> 8) - x;
				leftSide += d < -64 ? 1 : 0;
				rightSide += d > 64 ? 1 : 0;
			}
		assertEquals(1, leftSide);
		assertEquals(1, rightSide);
		LevelPlayTest.ticks(25);
		assertNull(LevelPlayTest.find(17474));
		for (int i = 0; i < 2; i++)
			fight(19211);
		LevelPlayTest.ticks(30);
		assertEquals(0, GameEngine.enemyObjectCount);
	}

	@Test
	public void theTurretWakesAndTheShotBreaksIt()
	{
		Actor turret = LevelPlayTest.find(111);
		place(1840);
		for (int i = 0; i < 100 && turret.state == 0; i++)
			LevelPlayTest.hold(Canvas.RIGHT, 1);
		assertTrue("awake", turret.state != 0);
		// Walks on until the turret is within 96 px, then fires up to 12 times.
		for (int i = 0; i < 100 && turret.posX - Actor.player.posX > 96 << 8; i++)
			LevelPlayTest.hold(Canvas.RIGHT, 1);
		for (int i = 0; i < 12 && turret.state != 3; i++)
			LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 15);
		// State 3 is broken, and kind 123 is what it drops.
		assertEquals(3, turret.state);
		assertNotNull("its drop", LevelPlayTest.find(123));
	}

	@Test
	public void theTurretHoldsOffAPlayerWalkingAtItFromItsRight()
	{
		Actor turret = LevelPlayTest.find(111);
		place(2150);
		LevelPlayTest.hold(Canvas.LEFT, 60);
		assertEquals(0, turret.state);
		// Walking at it from the right neither wakes the turret nor lets the player come closer
		// than 36 px.
		assertTrue("kept 38 px off", Actor.player.posX - turret.posX >= 36 << 8);
	}

	@Test
	public void theHazardFallsOnThePlayerAndTheDoorEntersLevel3()
	{
		place(2200);
		LevelPlayTest.hold(Canvas.RIGHT, 60);
		// The fallen hazard leaves the player at 60 hit points.
		assertEquals(60, Actor.player.hitPoints);
		LevelPlayTest.ticks(20);
		assertNull(LevelPlayTest.find(144));
		for (int i = 0; i < 200 && GameEngine.pendingLevel < 0; i++)
			LevelPlayTest.hold(Canvas.RIGHT, 1);
		// pendingLevel only asks for the level; one more tick enters it.
		LevelPlayTest.ticks(1);
		assertEquals(3, GameEngine.level);
	}
}
