/*
 * Plays level 3 through LevelPlayTest's key helpers, entering the level again before each test.
 * Tests check gate states, removed actors, tiles changed by switches, event values set by a zone,
 * and the engine's focusActor, which moves the camera to a gate or barrier and back. place,
 * waitFor and indexOf only read and set public engine state, and they advance time only through
 * GameEngine.update.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays level 3, the switches, gates and zones, with a player's keys (see LevelPlayTest).
 */
public class SwitchesPlayTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Host.startPaused();
	}

	@Before
	public void enterLevel()
	{
		Host.enter(3, 0);
	}

	/** Lets the player come to rest, then stands it at x facing right. */
	static void place(int x)
	{
		// Twenty ticks let the player settle first, and the five after the move let the engine act
		// on the new position before any key is tapped.
		LevelPlayTest.ticks(20);
		Actor.player.posX = x << 8;
		// Only bit 0 of flags is cleared; other bits, such as 0x20000 read by the crouch test,
		// keep their values.
		Actor.player.flags &= ~1;
		LevelPlayTest.ticks(5);
	}

	/** Ticks until the actor the engine waits for is actor (or no longer is, when gone). */
	static void waitFor(Actor actor, boolean gone)
	{
		// Loops while (focusActor == actor) equals gone. With gone false it waits for actor to
		// become the focus, and with gone true it waits for actor to stop being the focus. After
		// 80 updates it gives up, and the caller's assertion then fails.
		for (int i = 0; i < 80 && (GameEngine.focusActor == actor) == gone; i++)
			GameEngine.update();
	}

	static int indexOf(Actor actor)
	{
		for (int i = 0; i < GameEngine.activeCount; i++)
			if (GameEngine.activeObjects[i] == actor)
				return i;
		return -1;
	}

	@Test
	public void switchesAndTheZoneOpenGatesAndTheWarpCrossesTheWall()
	{
		Actor hint = LevelPlayTest.find(96);
		assertEquals("Hint 337", GameEngine.lookupText(hint.vars[1], hint.vars[0]));
		Actor gate = GameEngine.gateObjects[0], zoneGate = GameEngine.gateObjects[1];
		LevelPlayTest.hold(Canvas.RIGHT, 60);
		assertTrue("held by the gate", Actor.player.posX < gate.posX);

		place(110);
		// FIRE at x 110 sets the first gate to state 4 and removes the kind 120 actor.
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 40);
		assertEquals(4, gate.state);
		assertNull("the post of the switch's second group left", LevelPlayTest.find(120));
		LevelPlayTest.hold(Canvas.RIGHT, 200);
		assertTrue("through both gates", Actor.player.posX > zoneGate.posX);
		assertNull("the zone's entry event took the marker", LevelPlayTest.find(135));
		assertEquals("closed behind the player on leaving the zone", 0, zoneGate.state);

		place(550);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 60);
		assertEquals(6, GameEngine.tileAt(39, 10));

		place(920);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.UP), 60);
		assertEquals(1020, Actor.player.posX >> 8);
	}

	@Test
	public void aZoneWithNoSecondGroupSendsOneOnEntryAndZeroOnExit()
	{
		// The sixth value, 20, is the slot of eventValues that this test reads back.
		new Actor(106, 3, 80, 176, new int[] {-22, -44, 22, 66, 0, 20, -1});
		LevelPlayTest.hold(Canvas.RIGHT, 12);
		assertEquals("inside", 1, GameEngine.eventValues[20]);
		LevelPlayTest.hold(Canvas.RIGHT, 40);
		assertEquals("left", 0, GameEngine.eventValues[20]);
	}

	@Test
	public void aPlayerHeldUnderTheClosedTileGateSlidesOutAndOpensIt()
	{
		place(560);
		LevelPlayTest.hold(Canvas.RIGHT, 40);
		assertEquals("crouched under the closed 99", 608, Actor.player.posX >> 8);
		LevelPlayTest.hold(Canvas.LEFT, 30);
		LevelPlayTest.ticks(20);
		assertTrue("out and standing", Actor.player.posX < 560 << 8 && (Actor.player.flags & 0x20000) == 0);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.RIGHT), 10);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 60);
		LevelPlayTest.hold(Canvas.RIGHT, 100);
		assertTrue("through the opened gate", Actor.player.posX > 640 << 8);
	}

	@Test
	public void theEngineWaitsForTheGateAndTheBarrierThenLetsThePlayerGo()
	{
		Actor gate = LevelPlayTest.find(84);
		place(410);
		// A smaller camera.posX means the view has moved right; the same value afterwards means
		// the view returned exactly.
		int view = GameEngine.camera.posX;
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 0);
		waitFor(gate, false);
		assertSame(gate, GameEngine.focusActor);
		assertTrue("the view moves right to the gate", GameEngine.camera.posX < view);
		waitFor(gate, true);
		assertNull(GameEngine.focusActor);
		assertTrue(GameEngine.cameraSnapping);
		assertEquals("the view is back on the player", view, GameEngine.camera.posX);
		assertEquals(6, GameEngine.tileAt(31, 10));
		int x = Actor.player.posX;
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.RIGHT), 10);
		assertTrue(Actor.player.posX > x);

		Actor barrier = LevelPlayTest.find(1092);
		place(670);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 0);
		waitFor(barrier, false);
		assertSame(barrier, GameEngine.focusActor);
		waitFor(barrier, true);
		assertNull(GameEngine.focusActor);
		assertTrue(GameEngine.cameraSnapping);
		LevelPlayTest.hold(Canvas.RIGHT, 60);
		assertTrue(Actor.player.posX > barrier.posX);
	}

	@Test
	public void theBarrierKeepsItsIndexAfterAnEarlierActorLeft()
	{
		Actor barrier = LevelPlayTest.find(1092);
		int index = indexOf(barrier);
		// Removing the kind 120 actor, which sits earlier in the list, shifts the barrier down one
		// slot. Its activeIndex must follow, because player vars[73] holds that index while the
		// barrier holds the player.
		assertEquals(index, barrier.activeIndex);
		place(110);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 40);
		assertNull(LevelPlayTest.find(120));
		assertEquals(index - 1, indexOf(barrier));
		assertEquals(index - 1, barrier.activeIndex);

		place(690);
		LevelPlayTest.hold(Canvas.RIGHT, 30);
		assertTrue("held", Actor.player.posX < barrier.posX - (16 << 8));
		assertEquals(1, Actor.player.vars[32]);
		assertSame(barrier, GameEngine.activeObjects[Actor.player.vars[73]]);
		place(670);
		LevelPlayTest.tap(LevelPlayTest.gameKey(Canvas.FIRE), 60);
		assertEquals(4, barrier.state);
	}
}
