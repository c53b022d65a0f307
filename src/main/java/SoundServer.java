import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runs as a polling thread: other code sets pendingSound, and run starts that sound after stopping
 * the previous one.
 */
public final class SoundServer implements Runnable
{
	public static int status = 0;
	
	public static final int[] soundIds = new int[] 	
	{
		0, 0, 0, 0, 0, 
		10, 5, 5, 9, 8, 
		7, 4, 2, 0, 11, 
		1, 10, 9,8, 8, 
		2,2 , 2, 5, 4, 
		3, 8, 6, 5, 9, 
		1, 14, 9, 0, 0, 
		0, 0, 0, 0, 0, 
		0,0
	};
	
	public static volatile boolean running;
	// Index of the sound requested to play next, -1 when none is waiting
	public static volatile int pendingSound = -1;
	// Index of the sound started last, -1 when none
	public static int currentSound = -1;
	public static Player[] players;
	// Media types of the sound files, by the index that GameEngine.soundExtensions follows
	public static String[] mediaTypes;
	
	
	static 
	{
		mediaTypes = new String[] 
	   	{
			"", 
			"audio/x-wav",
			"audio/midi"
		};
	}
	
	
	/**
	 * Stops a started player, then deallocates it once it is prefetched, so only one player holds
	 * audio resources.
	 */
	private static void stopPlayer (int player)
	{
		try
		{
			if (Player.STARTED == players[player].getState()) 
				players[player].stop();

			if (Player.PREFETCHED == players[player].getState()) 
				players[player].deallocate();
		}
		catch (Exception exception)
		{
			System.out.println("Stop Safe Sound");
			exception.printStackTrace();
		}
	}
	
	public final void run() 
	{
		running = true;
		// Busy-waits with Thread.yield until running is cleared; each loop handles at most one
		// request.
		while(running)
		{
			if (pendingSound != -1)
			{
				try 
				{
					// Stop whatever is playing before starting the requested sound
					if (currentSound != -1 && players[currentSound] != null) 
						stopPlayer(currentSound);
					
					synchronized (SoundServer.class)
					{
						currentSound = pendingSound;
						// Cleared before starting, so a new request made during start is kept for
						// the next loop.
						pendingSound = -1;
					}
					
					Player player = players[currentSound];
					if (player != null) 
					{
						((VolumeControl) player.getControl("VolumeControl")).setLevel(100);
						player.start();
					}
					continue;
				}
				catch (Exception exception)
				{
					System.out.println("Sound Server Main Loop");
					exception.printStackTrace();
					continue;
				}
			}
			
			Thread.yield();
		}
	}
}
