import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the boss levels: level 5 (the boss 80 in its closed arena, beaten by the bombs of its
 * launcher 1095) and level 6 (column 8: the boss 113, beaten from its launch pad 112), each up to its door.
 */
public class BossesPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Host.startPaused();
	}

	/** Taps right until the player reaches the door, that is, until a level is asked for. */
	static void walkRightToTheDoor()
	{
		for (int i = 0; i < 300 && GameEngine.pendingLevel < 0; i++)
		{
			GameEngine.canvas.keyPressed(LevelPlayTest.gameKey(Canvas.RIGHT));
			GameEngine.canvas.keyReleased(LevelPlayTest.gameKey(Canvas.RIGHT));
			for (int t = 0; t < 3 && GameEngine.pendingLevel < 0; t++)
				GameEngine.update();
		}
	}

	@Test
	public void boss80TakesInputAwayShootsAndIsBeatenByThrownBombs()
	{
		Host.enter(5, 0);
		GameEngine.eventValues[251] = 0;
		assertEquals(1, GameEngine.phase);
		Actor boss = LevelPlayTest.find(80), bar = LevelPlayTest.find(85);
		assertFalse("the arena's zone and the boss take input away", GameEngine.inputEnabled);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.RIGHT), 5);
		assertEquals(2620, Actor.player.posX >> 8);
		for (int t = 0; t < 100 && !GameEngine.inputEnabled; t++)
			LevelPlayTest.ticks(1);
		assertTrue("input comes back at the first shot", GameEngine.inputEnabled);
		assertNotNull(LevelPlayTest.find(7));
		for (int t = 0; t < 50 && Actor.player.hitPoints == 100; t++)
			LevelPlayTest.ticks(1);
		assertEquals("the shot hurts the player", 75, Actor.player.hitPoints);
		LevelPlayTest.ticks(20);

		for (int throwCount = 0; throwCount < 10 && boss.state != 3; throwCount++)
		{
			for (int t = 0; t < 300; t++)
			{
				Actor bomb = LevelPlayTest.find(1096);
				if (bomb != null && bomb.vars[7] >= 36 && bomb.vars[7] <= 73 && GameEngine.inputEnabled)
					break;
				LevelPlayTest.ticks(1);
			}
			int health = boss.vars[14];
			LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 40);
			assertTrue(boss.vars[14] == health || boss.vars[14] == health - 23);
			assertEquals("the bar follows", boss.vars[14], bar.vars[0]);
		}
		assertEquals(0, boss.vars[14]);
		assertEquals("beaten, it drives off", 3, boss.state);
		LevelPlayTest.ticks(160);
		assertEquals(5, GameEngine.eventValues[251]);

		// back to the arena's wall and right again: the keys stay with the player
		for (int i = 0; i < 20; i++)
			LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.LEFT), 3);
		assertTrue(Actor.player.posX >> 8 < 2600);
		assertTrue(GameEngine.inputEnabled);
		walkRightToTheDoor();
		LevelPlayTest.ticks(1);
		assertEquals(6, GameEngine.level);
	}

	@Test
	public void boss113InColumn8HurtsThePlayerAndIsBeatenFromThePad()
	{
		Host.enter(5, 0);
		assertFalse(GameEngine.inputEnabled);
		Host.enter(6, 0);
		GameEngine.eventValues[251] = 0;
		assertTrue("a level starts with input on", GameEngine.inputEnabled);
		assertEquals(8, GameEngine.columnIndex);
		assertEquals(0, GameEngine.phaseCount);
		Actor boss = LevelPlayTest.find(113);

		// held right, the player walks into the boss's zone; the boss comes over it and hurts it
		LevelPlayTest.hold(Canvas.RIGHT, 100);
		assertEquals("the player is in its zone", 1, GameEngine.phaseCount);
		for (int t = 0; t < 200 && Actor.player.hitPoints == 100; t++)
			LevelPlayTest.ticks(1);
		assertTrue("it hurts the player", Actor.player.hitPoints < 100);
		LevelPlayTest.ticks(40);

		// back on the pad's left end, out of the boss's reach, and turned round, fire gets on the pad
		LevelPlayTest.hold(Canvas.LEFT, 45);
		LevelPlayTest.ticks(20);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.RIGHT), 5);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 2);
		assertEquals("on the pad", 30, Actor.player.state);
		for (int t = 0; t < 300 && boss.posX >> 8 > 252; t++)
			LevelPlayTest.ticks(1);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 1);
		assertEquals("the shot hits", 7, boss.state);
		// past the beaten boss, which sinks out of the way, the script's end finds it behind the
		// player (Actor.floater) and puts it in action 243 with the player
		LevelPlayTest.hold(Canvas.RIGHT, 50);
		LevelPlayTest.ticks(100);
		assertNull(LevelPlayTest.find(113));
		assertEquals(243, boss.action);
		assertEquals(1, GameEngine.eventValues[251]);

		walkRightToTheDoor();
		assertEquals(7, GameEngine.pendingLevel);
		assertEquals(0, GameEngine.pendingCode);
	}
}
