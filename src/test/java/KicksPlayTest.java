import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays level 1, the kicks and throws: each section's kicked, thrown or swung actor knocks out
 * its enemy (19211). The player shoots when fire finds nothing to kick or pick up, and a shot
 * counts in GameEngine.shotsFired: the tests hold it unchanged, so an enemy gone is the kind's work.
 */
public class KicksPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Host.startPaused();
	}

	@Before
	public void enterLevel()
	{
		Host.enter(1, 0);
	}

	/** Stands the player at x facing right, then taps fire and lets ticks pass. */
	static void fireAt(int x, int ticks)
	{
		SwitchesPlayTest.place(x);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), ticks);
	}

	@Test
	public void kicksThrowsTrapsAndTheSwingKnockOutTheirEnemies()
	{
		int shots = GameEngine.shotsFired;
		assertEquals(10, GameEngine.enemyObjectCount);
		Actor ball = LevelPlayTest.find(90), block = LevelPlayTest.find(1093);
		LevelPlayTest.hold(Canvas.RIGHT, 30);
		assertTrue("the ball holds the player", Actor.player.posX < ball.posX);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 10);
		assertSame("the view follows the ball", ball, GameEngine.focusActor);
		for (int i = 0; i < 80 && GameEngine.focusActor != null; i++)
			GameEngine.update();
		assertNull(GameEngine.focusActor);
		assertEquals("the ball burst on the block", 1, block.state);
		assertEquals(9, GameEngine.enemyObjectCount);
		LevelPlayTest.hold(Canvas.RIGHT, 200);
		assertTrue("through the wall's opening", Actor.player.posX > 340 << 8);

		// kicked 54 and 83, the thrown 119, the traps 164 and 168, the swing of the 1084
		int[][] stand = {{54, 405}, {83, 665}, {119, 950}, {164, 1952}, {168, 2210}, {1084, 2430}};
		for (int i = 0; i < stand.length; i++)
		{
			int enemies = GameEngine.enemyObjectCount;
			Actor kicked = LevelPlayTest.find(stand[i][0]);
			fireAt(stand[i][1], 60);
			assertEquals("kind " + stand[i][0], enemies - 1, GameEngine.enemyObjectCount);
			assertTrue("kind " + stand[i][0] + " moved", kicked.state != 0 || LevelPlayTest.find(stand[i][0]) == null);
		}
		assertEquals("no shot fired", shots, GameEngine.shotsFired);

		BossesPlayTest.walkRightToTheDoor();
		assertEquals(2, GameEngine.pendingLevel);
	}

	@Test
	public void throwablesThrownOneAfterAnotherEachKnockOutTheirEnemy()
	{
		int shots = GameEngine.shotsFired;
		int[] kinds = {122, 159, 161}, at = {1200, 1450, 1700};
		for (int i = 0; i < kinds.length; i++)
		{
			int enemies = GameEngine.enemyObjectCount;
			fireAt(at[i], 60);
			assertNull("kind " + kinds[i] + " thrown and gone", LevelPlayTest.find(kinds[i]));
			assertEquals("kind " + kinds[i], enemies - 1, GameEngine.enemyObjectCount);
		}
		assertEquals("no shot fired", shots, GameEngine.shotsFired);
	}
}
