/*
 * MIDlet entry point that stores itself and one GameEngine statically, sending startApp to the
 * engine instance and pause and destroy to static GameEngine calls.
 */
import javax.microedition.midlet.MIDlet;

public class GloftMYFI extends MIDlet 
{
	public static GloftMYFI instance;
	
	public static GameEngine engine;
	
	
	public GloftMYFI () 
	{
		instance = this;
		
		engine = new GameEngine();
	}


	public final void startApp() 
	{
		engine.start();
	}


	public final void pauseApp() 
	{
		GameEngine.pause();
	}


	public final void destroyApp(boolean unconditional) 
	{
		GameEngine.destroy();
		// Signals the platform that the MIDlet has ended, only after GameEngine.destroy has run.
		notifyDestroyed();
	}

}
