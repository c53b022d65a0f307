import javax.microedition.lcdui.Graphics;

/**
 * The members of GameEngine that need class Actor; actor-merge.py folds them into GameEngine.java
 * when Actor is merged (see MERGE.md).
 */
public final class GameEngine
{
	// The controlled character (always Actor.player), and the view, whose posX and posY are the
	// negated world position of the screen's top left corner
	public static Actor player, camera;
	// The actor the engine waits for while its animation runs, the one whose end sets
	// badgeFinished, the one the camera follows instead of the player, and the HUD animation
	public static Actor badgeSprite, badgeGotSprite, cameraTarget, extraAnim;

	// Every registered actor, in the order they were added
	public static Actor[] activeObjects = new Actor[64];
	public static int activeCount;
	// The lists of single kinds, each with its count; addActor says which kind goes where
	public static Actor[] dialogWidgets = new Actor[8], crateObjects = new Actor[8], effectCache = new Actor[8],
			chestCache = new Actor[8], arcCache = new Actor[8], crystalPool = new Actor[8], bossWidgets = new Actor[8],
			bombObjects = new Actor[8], bossAnims = new Actor[8], entityPool05 = new Actor[8],
			entityPool11 = new Actor[8], bodyPool = new Actor[8], doorPool = new Actor[8],
			pickupWidgetCache = new Actor[8], entityPool45 = new Actor[8], entityPool07 = new Actor[8],
			entityPool20 = new Actor[8], entityPool31 = new Actor[8], anchorPool = new Actor[8],
			boostObjects = new Actor[8], chainPool = new Actor[8], anvilObjects = new Actor[8],
			entityPool63 = new Actor[8], enemyCache = new Actor[8], armPool = new Actor[8],
			attackObjects = new Actor[8], dustObjects = new Actor[8];
	public static int dialogWidgetCount, crateCount, effectCount, chestCount, arcCount, fanCount, bossWidgetCount,
			bombCount, extraWidgetCountS, iconCount, labelWidgetCount, extraWidgetCountQ, languageWidgetCount,
			pickupWidgetCount, extraWidgetCountL, helpWidgetCount, mapWidgetCount, graphicWidgetCount,
			minimapWidgetCount, boostCount2, chainPoolCount, anvilCount, exitCount, enemyCount, beamCount2,
			attackCount, dustCount;
	// Shots (kind 64): a ring of 32 that the shooter wraps itself
	public static Actor[] bulletObjects = new Actor[32];
	public static int bulletCount;
	// Counters of rings whose actors only the master list holds
	public static int effectWidgetCount, projectileCount, extraWidgetCountG;
	// The one boss of kind 80, and the one level-events actor of kind 117
	public static Actor[] trackedActors = new Actor[1], entityPool55 = new Actor[1];

	// Pixels around the screen within which an actor counts as near the view (updateCollision)
	public static final int ACTIVE_MARGIN = 64;

	static Actor[] append(Actor[] list, int count, Actor actor)
	{
		if (count >= list.length)
		{
			Actor[] grown = new Actor[list.length * 2];
			System.arraycopy(list, 0, grown, 0, list.length);
			list = grown;
		}
		list[count] = actor;
		return list;
	}

	/**
	 * Takes actor out of the first count entries of list, closing the gap in order; returns the
	 * new count.
	 */
	static int removeFrom(Actor[] list, int count, Actor actor)
	{
		for (int i = 0; i < count; i++)
		{
			if (list[i] == actor)
			{
				System.arraycopy(list, i + 1, list, i, count - i - 1);
				list[--count] = null;
				return count;
			}
		}
		return count;
	}

	/**
	 * Registers actor: the master list, and the list of its kind. An actor that keeps its index
	 * in a list reads the count before this call.
	 */
	public static void addActor(Actor actor)
	{
		activeObjects = append(activeObjects, activeCount++, actor);
		switch (actor.kind)
		{
			case 19211: dialogWidgets = append(dialogWidgets, dialogWidgetCount++, actor); break;
			case 2140: crateObjects = append(crateObjects, crateCount++, actor); break;
			case 64: bulletObjects[bulletCount++] = actor; break;
			case 65: effectCache = append(effectCache, effectCount++, actor); break;
			case 111: chestCache = append(chestCache, chestCount++, actor); break;
			case 1084: arcCache = append(arcCache, arcCount++, actor); break;
			case 1093: crystalPool = append(crystalPool, fanCount++, actor); break;
			case 1092: bossWidgets = append(bossWidgets, bossWidgetCount++, actor); break;
			case 1045: bombObjects = append(bombObjects, bombCount++, actor); break;
			case 113: bossAnims = append(bossAnims, extraWidgetCountS++, actor); break;
			case 54: case 83: entityPool05 = append(entityPool05, iconCount++, actor); break;
			case 139: entityPool11 = append(entityPool11, labelWidgetCount++, actor); break;
			case 112: bodyPool = append(bodyPool, extraWidgetCountQ++, actor); break;
			case 90: doorPool = append(doorPool, languageWidgetCount++, actor); break;
			case 1095: pickupWidgetCache = append(pickupWidgetCache, pickupWidgetCount++, actor); break;
			case 99: entityPool45 = append(entityPool45, extraWidgetCountL++, actor); break;
			case 25: entityPool07 = append(entityPool07, helpWidgetCount++, actor); break;
			case 77: entityPool20 = append(entityPool20, mapWidgetCount++, actor); break;
			case 89: entityPool31 = append(entityPool31, graphicWidgetCount++, actor); break;
			case 1096: anchorPool = append(anchorPool, minimapWidgetCount++, actor); break;
			case 114: boostObjects = append(boostObjects, boostCount2++, actor); break;
			case 80: trackedActors[0] = actor; break;
			case 117: entityPool55[0] = actor; break;
			// These kinds find themselves in chainPool by groupId, which their constructor leaves
			case 119: case 122: case 123: case 125: case 140: case 159: case 160: case 161: case 164: case 168:
				actor.groupId = chainPoolCount;
				chainPool = append(chainPool, chainPoolCount++, actor);
				break;
			default: break;
		}
	}

	/**
	 * Takes actor out of the master list and the list of its kind.
	 */
	public static void removeActor(Actor actor)
	{
		if (actor == null)
			return;
		activeCount = removeFrom(activeObjects, activeCount, actor);
		dialogWidgetCount = removeFrom(dialogWidgets, dialogWidgetCount, actor);
		crateCount = removeFrom(crateObjects, crateCount, actor);
		effectCount = removeFrom(effectCache, effectCount, actor);
		chestCount = removeFrom(chestCache, chestCount, actor);
		arcCount = removeFrom(arcCache, arcCount, actor);
		fanCount = removeFrom(crystalPool, fanCount, actor);
		bossWidgetCount = removeFrom(bossWidgets, bossWidgetCount, actor);
		bombCount = removeFrom(bombObjects, bombCount, actor);
		extraWidgetCountS = removeFrom(bossAnims, extraWidgetCountS, actor);
		iconCount = removeFrom(entityPool05, iconCount, actor);
		labelWidgetCount = removeFrom(entityPool11, labelWidgetCount, actor);
		extraWidgetCountQ = removeFrom(bodyPool, extraWidgetCountQ, actor);
		languageWidgetCount = removeFrom(doorPool, languageWidgetCount, actor);
		pickupWidgetCount = removeFrom(pickupWidgetCache, pickupWidgetCount, actor);
		extraWidgetCountL = removeFrom(entityPool45, extraWidgetCountL, actor);
		helpWidgetCount = removeFrom(entityPool07, helpWidgetCount, actor);
		mapWidgetCount = removeFrom(entityPool20, mapWidgetCount, actor);
		graphicWidgetCount = removeFrom(entityPool31, graphicWidgetCount, actor);
		minimapWidgetCount = removeFrom(anchorPool, minimapWidgetCount, actor);
		boostCount2 = removeFrom(boostObjects, boostCount2, actor);
		chainPoolCount = removeFrom(chainPool, chainPoolCount, actor);
		if (trackedActors[0] == actor)
			trackedActors[0] = null;
		if (entityPool55[0] == actor)
			entityPool55[0] = null;
		if (badgeSprite == actor)
			badgeSprite = null;
		if (cameraTarget == actor)
			cameraTarget = null;
	}

	/**
	 * A trigger that has done its work (a one-shot switch or scene trigger) leaves the level.
	 */
	public static void handleObject(Actor actor)
	{
		removeActor(actor);
	}

	/**
	 * An actor whose closing animation has ended (kind 120's action 4) leaves the level.
	 */
	public static void notifyEngine(Actor actor)
	{
		removeActor(actor);
	}

	/**
	 * Turns every actor of group on (1) or off (0).
	 */
	public static void setGroupActive(int group, int active)
	{
		for (int i = 0; i < activeCount; i++)
		{
			if (activeObjects[i].groupId == group)
				activeObjects[i].active = active != 0;
		}
	}

	/**
	 * Puts every actor of group into state.
	 */
	public static void setGroupState(int group, int state)
	{
		for (int i = 0; i < activeCount; i++)
		{
			if (activeObjects[i].groupId == group)
				activeObjects[i].state = state;
		}
	}

	/**
	 * Moves the view to the actor it follows (cameraTarget, else the player) at once.
	 */
	public static void refreshView()
	{
		Actor target = cameraTarget != null ? cameraTarget : player;
		if (camera == null || target == null)
			return;
		int left = target.posX - (SCREEN_WIDTH << 7), top = target.posY - (SCREEN_HEIGHT << 7);
		left = Math.max(0, Math.min(left, (mapWidth << 12) - (SCREEN_WIDTH << 8)));
		top = Math.max(0, Math.min(top, (mapHeight << 12) - (SCREEN_HEIGHT << 8)));
		camera.posX = -left;
		camera.posY = -top;
		if (camera.bounds == null)
			camera.bounds = new int[4];
		camera.bounds[0] = left;
		camera.bounds[1] = top;
		camera.bounds[2] = left + (SCREEN_WIDTH << 8);
		camera.bounds[3] = top + (SCREEN_HEIGHT << 8);
		// Actors inside this wider area, though off screen, still count as near the view
		if (camera.vars == null)
			camera.vars = new int[4];
		camera.vars[0] = left - (ACTIVE_MARGIN << 8);
		camera.vars[1] = top - (ACTIVE_MARGIN << 8);
		camera.vars[2] = camera.bounds[2] + (ACTIVE_MARGIN << 8);
		camera.vars[3] = camera.bounds[3] + (ACTIVE_MARGIN << 8);
	}

	/**
	 * Loads level from /level/N.txt: lines "map W H" then H rows of W tile characters ('.' for
	 * 0, else a hex digit), "player SPRITE X Y [ARGS...]", "entry N X Y" and "actor KIND SPRITE X
	 * Y [ARGS...]" (positions in pixels); # starts a comment.
	 */
	public static void loadLevel(int level) throws java.io.IOException
	{
		java.io.InputStream in = GameEngine.class.getResourceAsStream("/level/" + level + ".txt");
		if (in == null)
			throw new java.io.IOException("no level " + level);
		StringBuffer text = new StringBuffer();
		for (int c = in.read(); c != -1; c = in.read())
			text.append((char) c);
		in.close();
		activeCount = 0;
		for (int i = 0; i < activeObjects.length; i++)
			activeObjects[i] = null;
		removeAllLists();
		levelIndex = level;
		startTick = 0;
		camera = Actor.camera = new Actor(-1, 0, 0, 0);
		String[] lines = split(text.toString(), '\n');
		for (int l = 0; l < lines.length; l++)
		{
			String[] word = split(lines[l].trim(), ' ');
			if (word[0].equals("map"))
			{
				mapWidth = Integer.parseInt(word[1]);
				mapHeight = Integer.parseInt(word[2]);
				tiles = new byte[mapWidth * mapHeight];
				for (int y = 0; y < mapHeight; y++)
				{
					String row = lines[++l];
					for (int x = 0; x < mapWidth && x < row.length(); x++)
						tiles[y * mapWidth + x] = (byte) (row.charAt(x) == '.' ? 0 : Character.digit(row.charAt(x), 16));
				}
			}
			else if (word[0].equals("player"))
			{
				player = Actor.player = new Actor(18954, Integer.parseInt(word[1]), Integer.parseInt(word[2]),
						Integer.parseInt(word[3]), args(word, 4));
				addActor(player);
			}
			else if (word[0].equals("entry") && pendingEntry != 0 && Integer.parseInt(word[1]) == pendingEntry && player != null)
			{
				player.posX = Integer.parseInt(word[2]) << 8;
				player.posY = Integer.parseInt(word[3]) << 8;
				player.flags = player.flags & ~1 | pendingFacing;
			}
			else if (word[0].equals("actor"))
			{
				new Actor(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]),
						Integer.parseInt(word[4]), args(word, 5));
			}
		}
		refreshView();
	}

	static int[] args(String[] word, int from)
	{
		int[] args = new int[Math.max(0, word.length - from)];
		for (int i = 0; i < args.length; i++)
			args[i] = Integer.parseInt(word[from + i]);
		return args;
	}

	static String[] split(String text, char separator)
	{
		java.util.Vector parts = new java.util.Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++)
		{
			if (i == text.length() || text.charAt(i) == separator)
			{
				String part = text.substring(start, i);
				int comment = part.indexOf('#');
				parts.addElement(separator == ' ' || comment < 0 ? part : part.substring(0, comment));
				start = i + 1;
			}
		}
		if (separator == ' ')
		{
			for (int i = parts.size() - 1; i >= 0; i--)
				if (((String) parts.elementAt(i)).length() == 0 && parts.size() > 1)
					parts.removeElementAt(i);
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static void removeAllLists()
	{
		dialogWidgetCount = crateCount = effectCount = chestCount = arcCount = fanCount = bossWidgetCount = bombCount = 0;
		extraWidgetCountS = iconCount = labelWidgetCount = extraWidgetCountQ = languageWidgetCount = 0;
		pickupWidgetCount = extraWidgetCountL = helpWidgetCount = mapWidgetCount = graphicWidgetCount = 0;
		minimapWidgetCount = boostCount2 = chainPoolCount = bulletCount = 0;
		trackedActors[0] = entityPool55[0] = null;
		badgeSprite = badgeGotSprite = cameraTarget = extraAnim = null;
	}

	/**
	 * One tick of the world: a level that enterLevel asked for is loaded, then each actor
	 * updates and animates, and the view follows.
	 */
	static void updateWorld()
	{
		if (pendingLevel >= 0)
		{
			int level = pendingLevel;
			pendingLevel = -1;
			try
			{
				loadLevel(level);
			}
			catch (java.io.IOException exception)
			{
				exception.printStackTrace();
			}
		}
		for (int i = 0; i < activeCount; i++)
		{
			Actor actor = activeObjects[i];
			actor.updateCollision();
			actor.update3();
			actor.tryAdvance();
			// An actor removed meanwhile shifts the ones after it down: visit this index again.
			if (activeObjects[i] != actor)
				i--;
		}
		refreshView();
	}

	/**
	 * The tile map, then the actors, shifted by the screen shake.
	 */
	static void paintWorld(Graphics g)
	{
		if (camera == null)
			return;
		int left = -camera.posX >> 8, top = -camera.posY >> 8;
		g.translate(shakeOffsetX, shakeOffsetY);
		for (int ty = top >> 4; ty <= (top + SCREEN_HEIGHT) >> 4; ty++)
		{
			for (int tx = left >> 4; tx <= (left + SCREEN_WIDTH) >> 4; tx++)
			{
				int tile = elementLoaded(tx, ty);
				if (tile <= 0)
					continue;
				// Solid (8) full, platforms (4) a ledge, the special kinds (10, 6) in their own colour
				g.setColor(tile == 8 ? 0x806040 : tile == 4 ? 0xa0a0a0 : tile == 10 ? 0x4040a0 : 0x40a040);
				g.fillRect((tx << 4) - left, (ty << 4) - top, 16, tile == 4 ? 4 : 16);
			}
		}
		for (int i = 0; i < activeCount; i++)
			activeObjects[i].paint2(g);
		g.translate(-shakeOffsetX, -shakeOffsetY);
	}
}
