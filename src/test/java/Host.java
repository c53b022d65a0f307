/**
 * Starts GloftMYFI once per test run in MicroEmulator's headless host, as its command line does.
 */
final class Host
{
	static synchronized void start() throws Exception
	{
		if (GloftMYFI.instance != null)
			return;
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "GloftMYFI"});
		long end = System.currentTimeMillis() + 10000;
		while (GameEngine.loopThread == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/**
	 * Starts the host with the game loop paused, so that a test drives GameEngine.update itself.
	 */
	static void startPaused() throws Exception
	{
		start();
		GloftMYFI.instance.startApp();
		GloftMYFI.instance.pauseApp();
	}

	/**
	 * Enters level afresh (nothing carried over from the level before, no scene open), riding
	 * vehicle code on a riding level, and runs its opening.
	 */
	static void enter(int level, int code)
	{
		GameEngine.openScene(-1, 0);
		GameEngine.keyState = 0;
		GameEngine.randomSeed = 1;
		GameEngine.player = null;
		GameEngine.enterLevel(level, 0, false, code);
		LevelPlayTest.ticks(25);
	}
}
