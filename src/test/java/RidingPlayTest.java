import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays level 7, the riding level, as level 6's door enters it (vehicle index 0): the view runs on
 * and carries the rider past a solid obstacle, a silver token and a ramp to a door to level 0.
 */
public class RidingPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Host.startPaused();
	}

	@Before
	public void enterLevel()
	{
		// a new game: no silver token taken yet (the board of taken tokens outlasts a level)
		java.util.Arrays.fill(GameEngine.boardBuffer, 0);
		Host.enter(7, 0);
	}

	@Test
	public void riderIsCarriedHurtByTheObstacleJumpsTheRampAndTakesTheSilverToken()
	{
		Actor vehicle = LevelPlayTest.find(100), token = LevelPlayTest.find(1040);
		int y = Actor.player.posY, top = y, health = Actor.player.hitPoints;
		int tokens = GameEngine.silverTokens;
		// right speeds the ride up; past the solid obstacle (x 560), the token (720) and the ramp (900)
		for (int t = 0; t < 80 && Actor.player.posX < 1200 << 8; t++)
		{
			LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.RIGHT), 2);
			top = Math.min(top, Actor.player.posY);
			assertEquals(Actor.player.posX, vehicle.posX);
		}
		assertTrue("carried on", Actor.player.posX >= 1200 << 8);
		assertEquals(health - 25, Actor.player.hitPoints);
		assertTrue("rose off the ramp", top < y);
		assertEquals("landed", 22, Actor.player.state);
		assertEquals(y, Actor.player.posY);
		// the ride-mode token marks its board slot: base 0 in column 2, 40 for world 1, its groupId
		assertEquals(2, GameEngine.boardBuffer[40 + token.groupId]);
		assertEquals(tokens + 1, GameEngine.silverTokens);
		assertNull(LevelPlayTest.find(1040));
	}

	@Test
	public void upAndDownSteerFromTheRidesStart()
	{
		int y = Actor.player.posY;
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.UP), 1);
		assertTrue("up", Actor.player.posY < y);
		y = Actor.player.posY;
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.DOWN), 1);
		assertTrue("down", Actor.player.posY > y);
		assertTrue(Actor.player.posX < 496 << 8);
	}

	@Test
	public void stageLineMakesARidingLevelWhoseDoorLeadsBackToLevel0()
	{
		assertTrue(GameEngine.ridingLevel);
		assertEquals(22, Actor.player.state);
		assertEquals(0, Actor.player.vars[54]);
		assertSame(LevelPlayTest.find(100), GameEngine.vehicles[0]);
		// with no key pressed the view carries the rider to the door at the level's end
		for (int t = 0; t < 400 && GameEngine.level == 7; t++)
			LevelPlayTest.ticks(1);
		assertEquals(0, GameEngine.level);
		assertFalse(GameEngine.ridingLevel);
		assertEquals(1, Actor.player.state);
		assertEquals(48, Actor.player.posX >> 8);
	}
}
