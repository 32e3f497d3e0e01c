import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and thread; its statics are the state that the MIDlet, the page objects and
 * the sound share.
 */
public final class GameScreen extends Canvas implements Runnable {

	/* Chunks of /data.bin: 0 type table, 1 UI sprite, 2 page sprite, 3 background tiles, 4 music,
	   then per page its objects and its tile map. */
	public static final int MUSIC = 4;
	/**
	 * Pages start after the five shared chunks and take two chunks each: objects, then tile map.
	 */
	public static final int FIRST_PAGE = 5;

	public static GloftCSIM midlet;
	public static GameScreen instance;
	public static Thread gameThread;
	public static boolean paused;
	public static int currentSlot;
	public static boolean inGame;
	public static boolean holdKey;
	public static int activatedIndex;

	public static byte[][] chunks;
	public static int[] tableIndices;
	public static byte[] tableValues;
	public static Sprite[] uiSprites;
	public static Sprite[] pageSprites;
	// Each page's objects, in the order of its data.
	public static GameObject[][] pageObjects;
	public static int currentPage;

	public static int[] frameBounds = new int[4];
	public static int viewWidth;
	public static int anchorX;
	public static int lastAction;
	public static int viewLeft;
	public static int viewTop;

	public static byte[][] tileMaps;
	public static Sprite[] tileSprites;
	public static int clipX;
	public static int clipY;
	public static int clipWidth;
	public static int clipHeight;
	public static int flashFrames = -1;

	public static Image backBuffer;
	public static int[] pixelBuffer;
	public static byte[] saveData;
	public static int volumeLevel = 100;

	public static Vector events = new Vector();
	// The frame being painted, for the helpers that objects call without a Graphics.
	private static Graphics screen;

	public GameScreen() {
		instance = this;
		// Full screen comes first, so the sizes read next are those of the whole display.
		setFullScreenMode(true);
		viewWidth = getWidth();
		// Centred so the view starts at 0: a 640 width gives anchorX 320 and clipX 320 - 320 = 0.
		anchorX = viewWidth / 2;
		// Big enough for any frame that fits on screen.
		backBuffer = Image.createImage(viewWidth, getHeight());
		pixelBuffer = new int[viewWidth * getHeight()];
		load();
		GameObject.resolveAnimations();
		// This must be set before play, which makes no player while sound is disabled.
		SoundPlayer.enabled = true;
		// A loop count of -1 plays the music until it is stopped.
		SoundPlayer.play(MUSIC, -1);
	}

	private static void load() {
		// data.bin: chunk count (1 byte), then each chunk as its length (2 bytes, little-endian) and bytes.
		try {
			InputStream in = GameScreen.class.getResourceAsStream("/data.bin");
			// At most 255 chunks; a missing resource or a short file fails here or below and ends
			// in the RuntimeException.
			chunks = new byte[in.read()][];
			for(int i = 0; i < chunks.length; i++) {
				// A chunk holds up to 65535 bytes; the bytes 0x10, 0x02 give 0x0210 = 528.
				chunks[i] = new byte[in.read() | (in.read() << 8)];
				// read may return fewer bytes than asked for, so it repeats until the chunk is
				// full.
				for(int n = 0; n < chunks[i].length; ) n += in.read(chunks[i], n, chunks[i].length - n);
			}
			in.close();
		} catch(Exception e) {
			throw new RuntimeException("data.bin: " + e);
		}

		// Records of 4 bytes: frame ref, animation, kind, layout.
		tableValues = chunks[0];
		// Bytes past the last whole record are ignored; a 10-byte table gives records at 0 and 4.
		tableIndices = new int[tableValues.length / 4];
		for(int t = 0; t < tableIndices.length; t++) tableIndices[t] = t * 4;
		uiSprites = new Sprite[] { new Sprite(chunks[1]) };
		pageSprites = new Sprite[] { new Sprite(chunks[2]) };
		// One tile sprite is shared by every page.
		Sprite tiles = new Sprite(chunks[3]);

		// An odd chunk left over is ignored: 10 chunks give pages at 5-6 and 7-8, and chunk 9 goes
		// unused.
		int pages = (chunks.length - FIRST_PAGE) / 2;
		pageObjects = new GameObject[pages][];
		tileMaps = new byte[pages][];
		tileSprites = new Sprite[pages];
		int count = 0;
		for(int p = 0; p < pages; p++) {
			byte[] d = chunks[FIRST_PAGE + 2 * p];
			// The count is a signed byte, so a page holds at most 127 objects.
			pageObjects[p] = new GameObject[d[0]];
			for(int i = 0, pos = 1; i < d[0]; i++) {
				GameObject o = pageObjects[p][i] = new GameObject();
				// parse returns the bytes it used, so each object starts where the previous one
				// ended.
				pos += o.parse(d, pos);
				// Type layout 3 marks an object laid over the one its param 6 names.
				o.needsRebuild = (o.layout == 3);
			}
			count += d[0];
			tileMaps[p] = chunks[FIRST_PAGE + 2 * p + 1];
			tileSprites[p] = tiles;
		}
		// One save byte per object across all pages, which is the total that saveFlags walks
		// through.
		saveData = new byte[count];
	}

	public static byte[] readChunk(int id) {
		return chunks[id];
	}

	public static void computeBounds(int[] clip, Sprite s, int anim, int frame) {
		// Copies the x, y, w, h of the frame the step names; step frame 3 copies frames[12..15].
		System.arraycopy(s.frames, s.anims[anim][frame * 2] * 4, clip, 0, 4);
	}

	public static void computeDefaultBounds(Sprite s, int anim, int frame) {
		computeBounds(frameBounds, s, anim, frame);
	}

	// The part of the world in view, which starts 60 pixels down as the objects draw it; every
	// caller asks for the scrolled view.
	public static void computeViewClip(boolean scroll) {
		// One RIGHT press from the start (anchorX 336 on a 640 width) gives clipX 16.
		clipX = (anchorX + lastAction) - (viewWidth >> 1);
		clipY = 0;
		clipWidth = viewWidth;
		clipHeight = instance.getHeight() - 60;
	}

	// Map: width, height, then a tile a byte; it repeats sideways so the view never runs off it.
	public static void drawTiledBackground(int x, int y, int w, int h) {
		byte[] map = tileMaps[currentPage];
		Sprite tiles = tileSprites[currentPage];
		computeDefaultBounds(tiles, 0, 0);
		int tw = frameBounds[2];
		int th = frameBounds[3];
		// Rows stop at the map height; only columns wrap.
		for(int ty = y / th; ty < map[1] && ty * th < y + h; ty++) {
			// Starts one column early because x / tw rounds toward zero: x = -10 with tw = 16
			// gives 0, yet column -1 is in view.
			for(int tx = x / tw - 1; tx * tw < x + w; tx++) {
				// Keeps the column non-negative: on a 10-wide map, tx -1 wraps to 9.
				int col = ((tx % map[0]) + map[0]) % map[0];
				tiles.drawFrame(screen, 0, map[2 + ty * map[0] + col], viewLeft + tx * tw - x, 60 + ty * th - y, 0, 0, 0);
			}
		}
	}

	public static void drawFlash() {
		screen.setColor(0xFFFFFF);
		screen.fillRect(0, 60, viewWidth, instance.getHeight() - 60);
		// Each call uses up one frame; a count of 0 is drawn once and leaves -1.
		flashFrames--;
	}

	public static void drawStripes(int type, int x, int y, int w, int h, Graphics g) {
		g.setColor(0);
		for(int i = 0; i < h; i += 2) g.drawLine(x, y + i, x + w - 1, y + i);
	}

	public static void setClipForView(Graphics g, int mode) {
		g.setClip(0, 60, viewWidth, instance.getHeight() - 60);
	}

	public static void queueEvent(int e) {
		events.addElement(new Integer(e));
	}

	public static void handleEvent(int slot, int e) {
		if(e == 6) SoundPlayer.stopAll();
		else if(e == 7) SoundPlayer.play(MUSIC, -1);
	}

	public static void setEntryValueAndRefresh(int index, int field, int value) {
		pageObjects[currentPage][index].setStat(field, value);
		instance.repaint();
	}

	public static void applyItemAction(int action) {
		currentPage = action;
		GameObject.resolveAnimations();
		// A new page comes in with a short flash.
		flashFrames = 3;
		instance.repaint();
	}

	public void run() {
		while(true) {
			// Paused means no events and no frames until startApp resumes.
			if(!paused) {
				// Every queued event runs, in order, before the frame is requested.
				while(events.size() > 0) {
					int e = ((Integer)events.elementAt(0)).intValue();
					events.removeElementAt(0);
					handleEvent(currentSlot, e);
				}
				repaint();
			}
			try {
				// This allows at most about 20 ticks a second.
				Thread.sleep(50);
			} catch(InterruptedException e) {}
		}
	}

	protected void paint(Graphics g) {
		// Set before any object renders, so the helpers draw into this frame.
		screen = g;
		// Objects may have clipped g to the view on the last frame.
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Objects are drawn in data order, so later ones cover earlier ones; empty entries are
		// skipped.
		for(int i = 0; i < pageObjects[currentPage].length; i++) if(pageObjects[currentPage][i] != null) pageObjects[currentPage][i].render(g, 0);
	}

	protected void keyPressed(int key) {
		// Any key counts as held until it is released.
		holdKey = true;
		int action = getGameAction(key);
		if(action == LEFT) anchorX -= 16;
		else if(action == RIGHT) anchorX += 16;
		else if(action == FIRE) GameObject.activateFlagged(2);
		repaint();
	}

	protected void keyReleased(int key) {
		holdKey = false;
	}
}
