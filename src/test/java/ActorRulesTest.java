/*
 * Checks Actor rules on hand-built state: view flags against a camera's view and margin boxes,
 * frame offsets from sprite records, the floor search over a small tile map, and saved states.
 * Positions are pixels shifted left by 8, as in Sprite.computeBounds.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the level rests on: collision flags against the view, frame offsets, tile groups
 * and saved states.
 */
public class ActorRulesTest
{
	@BeforeClass
	public static void loadSprites() throws Exception
	{
		// Sprites are loaded once and stay in the shared GameEngine field for each later test
		// class.
		if (GameEngine.sprites == null)
			GameEngine.sprites = Sprite.loadSprites();
	}

	@Test
	public void collisionFlagsAgainstTheViewAndItsMargin()
	{
		Actor.camera = new Actor(-1, 0, 0, 0);
		Actor.camera.bounds = new int[] {0, 0, 176 << 8, 208 << 8};
		// bounds is the 176 by 208 view and vars is that view grown 64 pixels on each side; the
		// asserts below show that flag 4 follows the view and flag 1 follows the margin.
		Actor.camera.vars = new int[] {-64 << 8, -64 << 8, 240 << 8, 272 << 8};
		Actor actor = new Actor(0, 100, 100, 0);
		actor.updateViewFlags();
		assertTrue(actor.hasViewFlag(4) && actor.hasViewFlag(1));

		// Touching edges count as an overlap
		int halfWidth = actor.posX - actor.bounds[0];
		// halfWidth is the distance from the origin to the box's left edge, so the left edge lands
		// exactly on the view's right edge at x 176.
		actor.posX = (176 << 8) + halfWidth;
		actor.updateViewFlags();
		assertTrue(actor.hasViewFlag(4));

		// The left edge at 200 is past the view but still inside the margin, which reaches 240.
		actor.posX = (200 << 8) + halfWidth;
		actor.updateViewFlags();
		assertFalse(actor.hasViewFlag(4));
		assertTrue(actor.hasViewFlag(1));

		actor.posX = 400 << 8;
		actor.updateViewFlags();
		assertFalse(actor.hasViewFlag(1));
	}

	@Test
	public void advanceReplacesTheLastFrameOffsetMirroredWhenFlipped()
	{
		Actor actor = new Actor(63, 48, 176, 0);
		actor.setAction(4);
		int base = actor.posX;
		int[] data = actor.animation.frameData;
		int offset3 = data[(actor.animation.actionOffsets[4] + 3) * 5 + 2] << 8;
		int offset7 = data[(actor.animation.actionOffsets[4] + 7) * 5 + 2] << 8;
		actor.actionFrame = 3;
		actor.applyFrameOffset();
		assertEquals(base + offset3, actor.posX);
		actor.actionFrame = 7;
		// The new offset replaces the last one instead of adding to it: after frame 7, posX is
		// base plus offset7 only.
		actor.applyFrameOffset();
		assertEquals(base + offset7, actor.posX);

		Actor flipped = new Actor(63, 48, 176, 0);
		flipped.flags |= 1;
		flipped.setAction(4);
		flipped.actionFrame = 7;
		flipped.applyFrameOffset();
		assertEquals(base - offset7, flipped.posX);
	}

	@Test
	public void findFloorFallsThroughPlatformsOntoSolidOrSpecialTiles()
	{
		GameEngine.mapWidth = 4;
		GameEngine.mapHeight = 8;
		GameEngine.tiles = new byte[32];
		GameEngine.setTile(1, 3, (byte) 4);
		GameEngine.setTile(1, 6, (byte) 8);
		Actor actor = new Actor(-1, 16 + 8, 0, 0);
		actor.findFloor();
		// Tiles are 16 pixels, or 4096 in fixed point. x 24 is column 1, tile 4 at row 3 is fallen
		// through, and the actor stops on row 5's bottom pixel (0xF00 is 15 px), just above tile
		// 8.
		assertEquals((5 << 12) + 0xF00, actor.posY);

		GameEngine.setTile(1, 2, (byte) 10);
		actor.posY = 0;
		actor.findFloor();
		assertEquals((1 << 12) + 0xF00, actor.posY);
	}

	@Test
	public void savedStateRestoresOnlyTheSameKind()
	{
		Actor actor = new Actor(63, 48, 176, 0);
		actor.hitPoints = 7;
		int[] saved = actor.saveState();
		actor.posX += 4096;
		actor.hitPoints = 0;
		actor.restoreState(saved);
		assertEquals(48 << 8, actor.posX);
		assertEquals(7, actor.hitPoints);

		// With another kind in element 12, the saved state no longer matches and restoreState
		// leaves posX unchanged.
		saved[12] = 19211;
		actor.posX = 0;
		actor.restoreState(saved);
		assertEquals(0, actor.posX);
	}
}
