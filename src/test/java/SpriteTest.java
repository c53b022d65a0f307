import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of a frame's box: unflipped, bottom centred on the origin; a flip mirrors the box and
 * the frame's x/y offset around the origin, while the position it is placed at stays.
 */
public class SpriteTest
{
	static Sprite sprite;
	static int width, height;

	@BeforeClass
	public static void load() throws Exception
	{
		sprite = Sprite.loadSprites()[63];
		int[] box = new int[4];
		sprite.computeFrameBounds(box, 0, 0, 0, 0, 0, 0, 0);
		width = (box[2] - box[0]) >> 8;
		height = (box[3] - box[1]) >> 8;
		assertTrue(width > 1 && height > 0);
	}

	static int[] box(int flags, int x, int y, int dx, int dy)
	{
		int[] box = new int[4];
		sprite.computeFrameBounds(box, 5, 2, x, y, flags, dx, dy);
		return box;
	}

	@Test
	public void unflippedBoxStandsOnTheOriginAndMovesByTheOffset()
	{
		int left = -(width >> 1);
		assertArrayEquals(new int[] {left << 8, -height << 8, (left + width) << 8, 0}, box(0, 0, 0, 0, 0));
		assertArrayEquals(new int[] {(left + 3) << 8, (-height - 2) << 8, (left + width + 3) << 8, -2 << 8}, box(0, 0, 0, 3, -2));
	}

	@Test
	public void flipsMirrorTheBoxAndTheOffsetAroundTheOrigin()
	{
		int[] plain = box(0, 0, 0, 3, -2);
		assertArrayEquals(new int[] {-plain[2], plain[1], -plain[0], plain[3]}, box(1, 0, 0, 3, -2));
		assertArrayEquals(new int[] {plain[0], -plain[3], plain[2], -plain[1]}, box(2, 0, 0, 3, -2));
		assertArrayEquals(new int[] {-plain[2], -plain[3], -plain[0], -plain[1]}, box(3, 0, 0, 3, -2));
	}

	@Test
	public void positionIsAddedAfterTheFlip()
	{
		int[] flipped = box(3, 0, 0, 3, -2), placed = box(3, 5000, -700, 3, -2);
		assertArrayEquals(new int[] {flipped[0] + 5000, flipped[1] - 700, flipped[2] + 5000, flipped[3] - 700}, placed);
	}
}
