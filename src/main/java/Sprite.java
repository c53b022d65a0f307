import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's own animation class: a sprite's actions, each a run of frames, and the game's font.
 *
 * The art is a blank placeholder: the game's sprite files are missing, so every frame is drawn as
 * a plain box in the sprite's colour. All sprites come from one resource, /sprites.txt, one
 * sprite a line ('#' starts a comment line):
 *
 *     id colour width height ticks counts...
 *
 * colour is RGB in hex; width and height are the frame box in pixels, its bottom centre at the
 * sprite's origin; ticks is how many ticks each frame shows (0 holds the frame); counts are the
 * frame counts of the actions in order, where "n*f" stands for n actions of f frames. Every
 * action plays the sprite's frame records from the first, and the records move nothing (x and y
 * offsets 0), except for the actions that a later line
 *
 *     move id action dx dy
 *
 * gives records of their own, which move the actor dx, dy pixels over the action (actors walk
 * by the offsets of their frames).
 */
public final class Sprite
{
	// Colours that palette picks instead of the sprite's own colour
	private static final int[] PALETTE = {0xFFFFFF, 0xFF4040, 0x40FF40, 0x4080FF};
	private static final int HIGHLIGHT_COLOR = 0xFF0000;
	// The box drawFrame draws
	private static final int[] drawBox = new int[4];

	// Frame count of each action
	public int[] actions;
	// Index of each action's first frame record
	public int[] actionOffsets;
	// Five ints a frame record: width, height, x offset, y offset (pixels), ticks shown
	public int[] frameData;
	// Action of the running animation that drawAnimation plays, and its frame (-1 restarts it)
	public int animId = -1;
	public int currentFrame = -1;
	// Colour variant the frames are drawn in: -1 the sprite's own colour, else PALETTE[palette]
	public int palette = -1;
	// Module set the frames are drawn from: 0 draws the box outlined, any other value filled
	public int moduleSet;
	// Font: extra pixels between the lines of drawWrapped
	public int lineSpacing;
	// Width and height in pixels of the text that measure took last
	public static int textWidth;
	public static int textHeight;
	// Characters [highlightFrom, highlightTo) of a drawn text show in HIGHLIGHT_COLOR; -1 for none
	public static int highlightFrom = -1;
	public static int highlightTo = -1;

	private int color;
	private Font font;
	// Ticks the running animation has shown its current frame
	private int animTick;

	/**
	 * Reads every sprite of /sprites.txt; the array index is the sprite id.
	 */
	public static Sprite[] loadSprites() throws IOException
	{
		InputStream in = Sprite.class.getResourceAsStream("/sprites.txt");
		if (in == null)
			throw new IOException("/sprites.txt not found");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1; c = in.read())
			bytes.write(c);
		in.close();
		String text = new String(bytes.toByteArray());
		Sprite[] sprites = new Sprite[0];
		for (int start = 0, end; start < text.length(); start = end + 1)
		{
			end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String[] word = words(text.substring(start, end));
			if (word.length == 0 || word[0].startsWith("#"))
				continue;
			if (word[0].equals("move"))
			{
				sprites[Integer.parseInt(word[1])].addMove(Integer.parseInt(word[2]), Integer.parseInt(word[3]),
						Integer.parseInt(word[4]));
				continue;
			}
			Sprite sprite = new Sprite();
			sprite.color = Integer.parseInt(word[1], 16);
			int count = 0, records = 0;
			for (int i = 5; i < word.length; i++)
			{
				int star = word[i].indexOf('*');
				count += star < 0 ? 1 : Integer.parseInt(word[i].substring(0, star));
				records = Math.max(records, Integer.parseInt(word[i].substring(star + 1)));
			}
			sprite.actions = new int[count];
			sprite.actionOffsets = new int[count];
			for (int i = 5, action = 0; i < word.length; i++)
			{
				int star = word[i].indexOf('*');
				int frames = Integer.parseInt(word[i].substring(star + 1));
				for (int n = star < 0 ? 1 : Integer.parseInt(word[i].substring(0, star)); n > 0; n--)
					sprite.actions[action++] = frames;
			}
			sprite.frameData = new int[records * 5];
			for (int r = 0; r < records; r++)
			{
				sprite.frameData[r * 5] = Integer.parseInt(word[2]);
				sprite.frameData[r * 5 + 1] = Integer.parseInt(word[3]);
				sprite.frameData[r * 5 + 4] = Integer.parseInt(word[4]);
			}
			int id = Integer.parseInt(word[0]);
			if (id >= sprites.length)
			{
				Sprite[] grown = new Sprite[id + 1];
				System.arraycopy(sprites, 0, grown, 0, sprites.length);
				sprites = grown;
			}
			sprites[id] = sprite;
		}
		return sprites;
	}

	/**
	 * Gives action frame records of its own that move the actor by dx, dy pixels over the action,
	 * evenly, each frame's offset counted from the action's start.
	 */
	void addMove(int action, int dx, int dy)
	{
		int frames = actions[action], first = frameData.length / 5;
		int[] data = new int[frameData.length + frames * 5];
		System.arraycopy(frameData, 0, data, 0, frameData.length);
		for (int f = 0; f < frames; f++)
		{
			System.arraycopy(frameData, actionOffsets[action] * 5, data, (first + f) * 5, 5);
			data[(first + f) * 5 + 2] = dx * (f + 1) / frames;
			data[(first + f) * 5 + 3] = dy * (f + 1) / frames;
		}
		frameData = data;
		actionOffsets[action] = first;
	}

	/**
	 * The game's font, drawing with the MIDP system font.
	 */
	public static Sprite loadFont()
	{
		Sprite sprite = new Sprite();
		sprite.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		return sprite;
	}

	/**
	 * The words of line, split at spaces and control characters.
	 */
	private static String[] words(String line)
	{
		String[] words = new String[0];
		for (int i = 0, start = 0; i <= line.length(); i++)
		{
			if (i == line.length() || line.charAt(i) <= ' ')
			{
				if (i > start)
				{
					String[] grown = new String[words.length + 1];
					System.arraycopy(words, 0, grown, 0, words.length);
					grown[words.length] = line.substring(start, i);
					words = grown;
				}
				start = i + 1;
			}
		}
		return words;
	}

	public int getFrameCount(int action)
	{
		return actions[action];
	}

	/**
	 * Ticks frame of action shows; 0 holds the frame.
	 */
	public int getFrameTicks(int action, int frame)
	{
		return frameData[(actionOffsets[action] + frame) * 5 + 4];
	}

	/**
	 * Puts the box {left, top, right, bottom} of frame record frame into box, in pixels relative to
	 * the origin: moved by (dx, dy), then mirrored around the origin, in x by flag bit 1, in y by
	 * flag bit 2.
	 */
	private void frameBox(int[] box, int frame, int flags, int dx, int dy)
	{
		int width = frameData[frame * 5];
		int left = dx - (width >> 1), top = dy - frameData[frame * 5 + 1], right = left + width, bottom = dy;
		box[0] = (flags & 1) != 0 ? -right : left;
		box[1] = (flags & 2) != 0 ? -bottom : top;
		box[2] = (flags & 1) != 0 ? -left : right;
		box[3] = (flags & 2) != 0 ? -top : bottom;
	}

	/**
	 * Puts the box of frame record frame into box in fixed point (8 fraction bits), placed at the
	 * fixed point position (x, y); dx and dy (pixels) move the frame before it is mirrored.
	 */
	public void computeBounds(int[] box, int frame, int x, int y, int flags, int dx, int dy)
	{
		frameBox(box, frame, flags, dx, dy);
		box[0] = x + (box[0] << 8);
		box[1] = y + (box[1] << 8);
		box[2] = x + (box[2] << 8);
		box[3] = y + (box[3] << 8);
	}

	/**
	 * computeBounds for the current frame of the running animation of action, unmirrored.
	 */
	public void computeBounds(int[] box, int action, int x, int y)
	{
		computeBounds(box, actionOffsets[action] + (action == animId && currentFrame >= 0 ? currentFrame : 0), x, y, 0, 0, 0);
	}

	/**
	 * computeBounds for frame of action.
	 */
	public void computeFrameBounds(int[] box, int action, int frame, int x, int y, int flags, int dx, int dy)
	{
		computeBounds(box, actionOffsets[action] + frame, x, y, flags, dx, dy);
	}

	/**
	 * Draws frame record frame with its origin at pixel (x, y), moved by (dx, dy) and mirrored as
	 * frameBox does.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, int flags, int dx, int dy)
	{
		int[] box = drawBox;
		frameBox(box, frame, flags, dx, dy);
		int oldColor = g.getColor();
		g.setColor(palette < 0 ? color : PALETTE[palette % PALETTE.length]);
		if (moduleSet != 0)
			g.fillRect(x + box[0], y + box[1], box[2] - box[0], box[3] - box[1]);
		else
			g.drawRect(x + box[0], y + box[1], box[2] - box[0] - 1, box[3] - box[1] - 1);
		g.setColor(oldColor);
	}

	public void drawAnimFrame(Graphics g, int action, int frame, int x, int y, int flags, int dx, int dy)
	{
		drawFrame(g, actionOffsets[action] + frame, x, y, flags, dx, dy);
	}

	/**
	 * Plays action as the running animation: a call draws its current frame and counts one tick
	 * of it. Another action than the running one, or currentFrame -1, starts action at frame 0.
	 */
	public void drawAnimation(Graphics g, int action, int x, int y, int flags)
	{
		if (action != animId || currentFrame < 0)
		{
			animId = action;
			currentFrame = 0;
			animTick = 0;
		}
		drawAnimFrame(g, action, currentFrame, x, y, flags, 0, 0);
		int ticks = getFrameTicks(action, currentFrame);
		if (ticks != 0 && ++animTick >= ticks)
		{
			animTick = 0;
			currentFrame = (currentFrame + 1) % actions[action];
		}
	}

	/**
	 * Sets textWidth and textHeight to the size of text as one line.
	 */
	public void measure(String text)
	{
		textWidth = font.stringWidth(text);
		textHeight = font.getHeight();
	}

	/**
	 * Draws text as one line; anchor as for Graphics.drawString.
	 */
	public void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		drawLines(g, text, new int[] {0, text.length()}, 1, x, y, anchor);
	}

	/**
	 * Draws text in lines of at most width pixels, broken between words and at '\n' (a word
	 * wider than a line is cut), lineSpacing pixels apart. anchor places the block as for
	 * Graphics.drawString; HCENTER and RIGHT align each line.
	 */
	public void drawWrapped(Graphics g, String text, int x, int y, int width, int anchor)
	{
		int length = text.length(), count = 0;
		int[] lines = new int[2 * length + 2];
		for (int start = 0; start < length; count++)
		{
			int end = start;
			while (end < length && text.charAt(end) != '\n')
			{
				// The next word with the spaces before it
				int next = end;
				while (next < length && text.charAt(next) == ' ')
					next++;
				while (next < length && text.charAt(next) != ' ' && text.charAt(next) != '\n')
					next++;
				if (font.substringWidth(text, start, next - start) > width)
				{
					if (end == start)
					{
						for (end = next; end > start + 1 && font.substringWidth(text, start, end - start) > width;)
							end--;
					}
					break;
				}
				end = next;
			}
			lines[2 * count] = start;
			lines[2 * count + 1] = end;
			for (start = end; start < length && text.charAt(start) == ' ';)
				start++;
			if (start < length && text.charAt(start) == '\n')
				start++;
		}
		drawLines(g, text, lines, count, x, y, anchor);
	}

	/**
	 * Draws count lines, line i being text[lines[2i], lines[2i + 1]), in the Graphics' colour
	 * except the highlighted characters.
	 */
	private void drawLines(Graphics g, String text, int[] lines, int count, int x, int y, int anchor)
	{
		int step = font.getHeight() + lineSpacing, oldColor = g.getColor();
		if ((anchor & Graphics.VCENTER) != 0)
			y -= (count * step - lineSpacing) / 2;
		else if ((anchor & Graphics.BOTTOM) != 0)
			y -= count * step - lineSpacing;
		g.setFont(font);
		for (int i = 0; i < count; i++, y += step)
		{
			int start = lines[2 * i], end = lines[2 * i + 1], left = x;
			if ((anchor & Graphics.HCENTER) != 0)
				left -= font.substringWidth(text, start, end - start) / 2;
			else if ((anchor & Graphics.RIGHT) != 0)
				left -= font.substringWidth(text, start, end - start);
			int from = Math.min(Math.max(highlightFrom, start), end);
			int[] cut = {start, from, highlightFrom < 0 ? from : Math.min(Math.max(highlightTo, from), end), end};
			for (int p = 0; p < 3; p++)
			{
				if (cut[p + 1] > cut[p])
				{
					g.setColor(p == 1 ? HIGHLIGHT_COLOR : oldColor);
					g.drawSubstring(text, cut[p], cut[p + 1] - cut[p], left + font.substringWidth(text, start, cut[p] - start), y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setColor(oldColor);
	}
}
