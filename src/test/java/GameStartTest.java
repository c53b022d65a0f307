/*
 * Runs the game live in the headless emulator and checks ticking, painting, pause and resume,
 * sound, keys and shutdown. The tests share one running game, so their names fix the order: z_
 * destroys the threads and must come last.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the MIDlet in MicroEmulator (headless) and drives it as the host does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest
{
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		// Another test class may already have started the host, so only startApp is certain to run
		// here.
		Host.start();
		// Another test class may have left the loop paused
		GloftMYFI.instance.startApp();
	}

	/**
	 * Polls condition every 20 ms and fails after 10 seconds.
	 */
	static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	@Test
	public void a_startsTicksAndPaints() throws Exception
	{
		// Copied into finals so that the lambda can read the starting counts.
		final int tick = GameEngine.tick, painted = GameEngine.paintCount;
		waitFor("ticks and paints", () -> GameEngine.tick > tick + 3 && GameEngine.paintCount > painted + 3);
		assertSame(GameEngine.canvas, javax.microedition.lcdui.Display.getDisplay(GloftMYFI.instance).getCurrent());
	}

	@Test
	public void b_pauseStopsLoopAndStartResumes() throws Exception
	{
		GloftMYFI.instance.pauseApp();
		int tick = GameEngine.tick;
		// Five tick periods with no change in tick show that the loop is stopped.
		Thread.sleep(5 * GameEngine.TICK_MS);
		assertEquals(tick, GameEngine.tick);
		assertFalse(SoundServer.running);
		GloftMYFI.instance.startApp();
		waitFor("the loop to resume", () -> GameEngine.tick > tick + 2 && SoundServer.running);
	}

	@Test
	public void c_soundRequestStartsPlayer() throws Exception
	{
		GameEngine.playSoundAsync(31);
		// soundIds maps sound 31 to its index in players.
		final int index = SoundServer.soundIds[31];
		waitFor("the player to start", () -> SoundServer.currentSound == index
				&& SoundServer.players[index].getState() == javax.microedition.media.Player.STARTED);
	}

	@Test
	public void d_keysSetInputStateAndCloseScene() throws Exception
	{
		GameEngine.openScene(1, 1);
		assertEquals(1, GameEngine.scene);
		final int up = GameEngine.canvas.getKeyCode(javax.microedition.lcdui.Canvas.UP);
		GameEngine.canvas.keyPressed(up);
		GameEngine.canvas.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5);
		// UP sets BIT_UP and KEY_NUM5 sets bit 5; a key press lets the open scene close.
		assertEquals(GameEngine.BIT_UP | 1 << 5, GameEngine.keyState);
		waitFor("the scene to close", () -> GameEngine.scene == -1);
		GameEngine.canvas.keyReleased(up);
		// Releasing a key clears only its own bit.
		assertEquals(1 << 5, GameEngine.keyState);
		GameEngine.canvas.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM5);
		assertEquals(0, GameEngine.keyState);
	}

	@Test
	public void z_destroyEndsThreads() throws Exception
	{
		// Taken before destroyApp, then asserted dead right after the call returns, with no
		// waiting.
		Thread loop = GameEngine.loopThread, sound = GameEngine.soundThread;
		GloftMYFI.instance.destroyApp(true);
		assertFalse(loop.isAlive());
		assertFalse(sound.isAlive());
	}
}
