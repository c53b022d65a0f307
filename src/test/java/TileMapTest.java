/*
 * Checks that tileAt reads tiles row by row at index y * mapWidth + x, so (0, 1) is tiles[3],
 * which is 10, and that it gives -1 outside the map. Cosine and sine are scaled so that 256 is
 * one.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TileMapTest
{
	@Test
	public void tileValuesInsideAndPastTheEdges()
	{
		GameEngine.mapWidth = 3;
		GameEngine.mapHeight = 2;
		GameEngine.tiles = new byte[] {0, 4, 8, 10, 0, 4};
		assertEquals(4, GameEngine.tileAt(1, 0));
		assertEquals(10, GameEngine.tileAt(0, 1));
		assertEquals(4, GameEngine.tileAt(2, 1));
		assertEquals(-1, GameEngine.tileAt(-1, 0));
		assertEquals(-1, GameEngine.tileAt(3, 0));
		assertEquals(-1, GameEngine.tileAt(0, 2));
		GameEngine.setTile(1, 1, (byte) 6);
		// setTile outside the map must not throw.
		GameEngine.setTile(5, 5, (byte) 6);
		assertEquals(6, GameEngine.tileAt(1, 1));
	}

	@Test
	public void jumpScalesAreCosineAndSineInEightBits()
	{
		assertEquals(256, GameEngine.cosine(0));
		assertEquals(181, GameEngine.cosine(45));
		assertEquals(127, GameEngine.sine(30));
	}
}
