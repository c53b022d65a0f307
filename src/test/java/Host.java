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
}
