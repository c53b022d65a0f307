import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays level 4, the platforms and obstacles: a moving platform (73) carries the player over a
 * wall, a block (77) stops the player until a gun shot sets it off, and a lift (25) in a pit
 * without a bottom takes the player who jumps onto it from the edge down to the door.
 */
public class PlatformsPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Host.startPaused();
	}

	@Before
	public void enterLevel()
	{
		Host.enter(4, 0);
	}

	@Test
	public void platformCarriesTheRiderAndAShotSetsOffTheBlock()
	{
		Actor platform = LevelPlayTest.find(73), block = LevelPlayTest.find(77);
		Actor.player.posX = platform.posX;
		LevelPlayTest.ticks(3);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.UP), 20);
		assertSame(platform, Actor.player.child);
		int x = platform.posX;
		LevelPlayTest.ticks(10);
		assertTrue(platform.posX > x);
		assertEquals(platform.posX, Actor.player.posX);
		LevelPlayTest.ticks(30);
		assertEquals("over the wall", 200, Actor.player.posX >> 8);

		// Off the platform, past the gun pickup, up to the block
		LevelPlayTest.hold(Canvas.RIGHT, 90);
		assertTrue(Actor.player.posX < block.posX);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 40);
		assertNull(LevelPlayTest.find(77));
		LevelPlayTest.hold(Canvas.RIGHT, 40);
		assertTrue(Actor.player.posX > block.posX);
	}

	@Test
	public void playerWhoJumpsOntoTheLiftLandsOnIt()
	{
		Actor lift = LevelPlayTest.find(25);
		Actor.player.posX = 496 << 8;
		LevelPlayTest.ticks(3);
		GameEngine.canvas.keyPressed(LevelPlayTest.gameKey(Canvas.RIGHT));
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.UP), 22);
		GameEngine.canvas.keyReleased(LevelPlayTest.gameKey(Canvas.RIGHT));
		LevelPlayTest.ticks(15);
		assertEquals(lift.bounds[1], Actor.player.posY);
		assertEquals(1, Actor.player.vars[9]);
	}
}
