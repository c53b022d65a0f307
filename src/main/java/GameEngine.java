import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's canvas and main loop. GloftMYFI creates it and calls start; a thread then runs
 * update and repaint at a steady tick, while a SoundServer thread plays the requested sounds.
 */
public final class GameEngine extends Canvas implements Runnable
{
	// Milliseconds a tick of the game loop lasts
	public static final int TICK_MS = 50;
	// Resource name endings of the sound files, by index of SoundServer.mediaTypes
	public static final String[] soundExtensions = {"", ".wav", ".mid"};

	public static GameEngine canvas;
	public static Thread loopThread;
	public static Thread soundThread;
	// Ticks run since the game started
	public static int tick;
	// Frames painted since the game started
	public static int paintCount;

	public GameEngine()
	{
		canvas = this;
		setFullScreenMode(true);
	}

	/**
	 * Shows the canvas and starts (or, after pause, resumes) the game loop and the sound thread.
	 */
	public final void start()
	{
		Display.getDisplay(GloftMYFI.instance).setCurrent(this);
		if (SoundServer.players == null)
			loadSounds();
		if (loopThread == null)
		{
			loopThread = new Thread(this);
			loopThread.start();
		}
		if (soundThread == null)
		{
			soundThread = new Thread(new SoundServer());
			soundThread.start();
		}
	}

	/**
	 * Creates one player a player index that SoundServer.soundIds names; a player whose sound
	 * can't be read or created stays null.
	 */
	static void loadSounds()
	{
		int count = 0;
		for (int i = 0; i < SoundServer.soundIds.length; i++)
			count = Math.max(count, SoundServer.soundIds[i] + 1);
		Player[] players = new Player[count];
		for (int i = 0; i < count; i++)
		{
			for (int type = 1; type < SoundServer.mediaTypes.length && players[i] == null; type++)
			{
				InputStream in = GameEngine.class.getResourceAsStream("/sound/" + i + soundExtensions[type]);
				if (in == null)
					continue;
				try
				{
					players[i] = Manager.createPlayer(in, SoundServer.mediaTypes[type]);
				}
				catch (Exception exception)
				{
					System.out.println("Sound " + i + " not created: " + exception);
				}
			}
		}
		SoundServer.players = players;
	}

	/**
	 * Asks SoundServer to play sound id (an index into SoundServer.soundIds).
	 */
	public static void playSoundAsync(int id)
	{
		SoundServer.pendingSound = SoundServer.soundIds[id];
	}

	public final void run()
	{
		while (loopThread == Thread.currentThread())
		{
			long started = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			long wait = TICK_MS - (System.currentTimeMillis() - started);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}
			catch (InterruptedException exception)
			{
				return;
			}
		}
	}

	static void update()
	{
		tick++;
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		paintCount++;
	}

	/**
	 * Stops the game loop and the sound thread; the next start resumes them.
	 */
	public static void pause()
	{
		stopThreads();
		if (SoundServer.currentSound != -1 && SoundServer.players[SoundServer.currentSound] != null)
		{
			try
			{
				SoundServer.players[SoundServer.currentSound].stop();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Ends the game loop and the sound thread and closes the players.
	 */
	public static void destroy()
	{
		pause();
		if (SoundServer.players != null)
		{
			for (int i = 0; i < SoundServer.players.length; i++)
			{
				if (SoundServer.players[i] != null)
					SoundServer.players[i].close();
			}
			SoundServer.players = null;
			SoundServer.currentSound = -1;
		}
	}

	static void stopThreads()
	{
		Thread loop = loopThread, sound = soundThread;
		loopThread = null;
		soundThread = null;
		try
		{
			// Bounded, as the loop may wait in serviceRepaints for the thread that pauses it
			if (loop != null && loop != Thread.currentThread())
				loop.join(10 * TICK_MS);
			// SoundServer.run sets running when it begins, so clear it until the thread has ended.
			while (sound != null && sound.isAlive())
			{
				SoundServer.running = false;
				sound.join(TICK_MS);
			}
		}
		catch (InterruptedException exception)
		{
			Thread.currentThread().interrupt();
		}
	}
}
