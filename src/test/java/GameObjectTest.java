/*
 * Checks the objects that GameScreen.load builds for page 0: their parsed fields, how they draw,
 * how their frames advance in each play mode, the fire key, flag save and load, and the lookups.
 * Each test starts the one shared MIDlet and sets paused, so run() neither drains events nor
 * repaints, and only the test draws. It then resets the screen statics that tests change. The page
 * objects are statics shared by the whole run, so tests that change a stat or param set it back,
 * and release clears paused afterwards.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Page objects as the program loads page 0 of its data (laid out in the README); the game thread
// is held paused so only the tests draw and advance frames.
public class GameObjectTest {

	GameObject[] page;
	Graphics g;

	@Before
	public void hold() throws Exception {
		GloftCSIMTest.start();
		GameScreen.paused = true;
		// run() reads paused once per 50 ms sleep, so this wait lets a pass already under way
		// finish first.
		Thread.sleep(150);
		GameScreen.currentPage = 0;
		// With viewWidth 640 this makes anchorX 320, so computeViewClip's clipX comes out as just
		// lastAction.
		GameScreen.anchorX = GameScreen.viewWidth / 2;
		GameScreen.holdKey = false;
		// -1 is the value the static starts with, so no test inherits a flash that another test
		// left pending.
		GameScreen.flashFrames = -1;
		page = GameScreen.pageObjects[0];
		// An off-screen target for render calls whose pixels are not checked.
		g = Image.createImage(640, 360).getGraphics();
	}

	@After
	public void release() {
		GameScreen.paused = false;
	}

	static int rgb(int[] px, int x, int y) {
		// Pixel (x, y) of a 640-wide buffer with alpha dropped, e.g. (5, 65) is index 65 * 640 +
		// 5.
		return px[y * 640 + x] & 0xFFFFFF;
	}

	@Test
	public void pageLoadsWithTypesSpritesLinksAndLayouts() {
		GameObject parallax = page[6];
		assertEquals(7, parallax.getStat(1));
		assertEquals(440, parallax.getStat(2));
		assertEquals(50, parallax.getParam(0));
		assertEquals(560, parallax.getParam(2));
		assertEquals(4, page[0].kind);
		assertEquals(1, page[5].layout);
		assertTrue(page[3].buffered);
		assertFalse(page[1].buffered);
		// Bit 0x80 of the frame ref picks the UI set.
		assertSame(GameScreen.pageSprites[0], page[1].animation);
		assertSame(GameScreen.uiSprites[0], page[7].animation);
		assertEquals(10, page[9].linkedIndex);
		assertEquals(-1, page[10].linkedIndex);

		GameObject over = page[11];
		assertEquals(40, over.getStat(2));
		assertEquals(40, over.getStat(3));
		assertEquals(32, over.getParam(3));
		assertEquals(9, over.getParam(5));
		assertEquals(2, over.getParam(11));
		assertEquals(-1, page[1].getParam(11));
		// A page shown again keeps what it has.
		over.setStat(2, 99);
		GameObject.resolveAnimations();
		assertEquals(99, over.getStat(2));
		// Restores the loaded value for the later tests.
		over.setStat(2, 40);
	}

	@Test
	public void paintDrawsEachKind() {
		// Held keys keep every frame where it is while drawing.
		GameScreen.holdKey = true;
		page[3].resetFrame();
		// paint clears to black, then renders every object of the current page into a fresh
		// 640x360 image.
		int[] px = GloftCSIMTest.paintFrame();
		assertEquals(0x141E3C, rgb(px, 5, 65));
		assertEquals(0xF0DC28, rgb(px, 40 + 24, 105));
		assertTrue(rgb(px, 40 + 4, 105) != 0xF0DC28);
		assertEquals(0xF0DC28, rgb(px, 280 + 4, 105));
		assertEquals(0xFA8C1E, rgb(px, 284, 205));
		// Buffered: the colour frame's undrawn border is see-through, the rest takes the mask's alpha.
		assertEquals(0, page[3].pixelCache[0] >>> 24);
		assertEquals(0x80, page[3].pixelCache[5 * 32 + 4] >>> 24);
		// Its next frame is taller than the first.
		page[3].frameIndex = 1;
		GloftCSIMTest.paintFrame();
		assertEquals(0x40, page[3].pixelCache[36 * 32 + 4] >>> 24);

		page[9].image = Image.createImage(60, 30);
		page[9].drawFlags = 3;
		page[1].setStat(6, 0);
		// Only paint runs here, and flashFrames 0 must be gone to -1 by the end, so a value of 0
		// gives a single flash.
		GameScreen.flashFrames = 0;
		px = GloftCSIMTest.paintFrame();
		// The shared objects are put back before any assertion can fail.
		page[9].image = null;
		page[1].setStat(6, 4);
		assertEquals(0, rgb(px, 210, 282));
		assertEquals(0xFFFFFF, rgb(px, 210, 283));
		assertEquals(0xFFFFFE, rgb(px, 201, 290));
		assertEquals(0, rgb(px, 200, 290));
		// drawFlash fills white from y 60 to the bottom, so (5, 65) and the point above both turn
		// white.
		assertEquals(0xFFFFFF, rgb(px, 5, 65));
		assertEquals(0xFFFFFF, rgb(px, 40 + 24, 105));
		assertEquals(-1, GameScreen.flashFrames);
	}

	@Test
	public void viewScrollsWithParallaxAndClamps() {
		int left = page[1].computeOffset();
		// RIGHT adds 16 to anchorX; the release only clears holdKey.
		GameScreen.instance.keyPressed(GameScreen.instance.getKeyCode(Canvas.RIGHT));
		GameScreen.instance.keyReleased(GameScreen.instance.getKeyCode(Canvas.RIGHT));
		assertEquals(left + 16, page[1].computeOffset());

		GameObject parallax = page[6];
		GameScreen.anchorX = GameScreen.viewWidth / 2 + 40;
		// Expected values are written as the sums they come from: 560 is param 2, 440 is stat 2,
		// so the right clamp is 560 - 32 - 440 = 88.
		assertEquals(60, parallax.computeOffset());
		GameScreen.anchorX = GameScreen.viewWidth / 2 + 100;
		assertEquals(560 - 32 - 440, parallax.computeOffset());
		GameScreen.anchorX = GameScreen.viewWidth / 2 - 100;
		assertEquals(400 - 440, parallax.computeOffset());
		parallax.setParam(2, 400);
		// Lowering param 2 to 400 moves the left result from -40 to -150.
		assertEquals(-150, parallax.computeOffset());
		parallax.setParam(2, 560);
	}

	// Renders o n times in play mode mode, from its first frame.
	void play(GameObject o, int mode, int n) {
		o.setParam(5, mode);
		o.resetFrame();
		for(int i = 0; i < n; i++) o.render(g, 0);
	}

	@Test
	public void framesAdvanceLoopOrStopWithEvent261() throws Exception {
		GameObject loop = page[1];
		play(loop, 2, 3);
		// Mode 2 loops: three renders stay on frame 0, the fourth steps to 1, and six more wrap
		// back to 0 with no event queued.
		assertEquals(0, loop.frameIndex);
		loop.render(g, 0);
		assertEquals(1, loop.frameIndex);
		for(int i = 0; i < 6; i++) loop.render(g, 0);
		assertEquals(0, loop.frameIndex);
		assertEquals(2, loop.getParam(5));
		assertEquals(0, GameScreen.events.size());

		GameObject once = page[2];
		play(once, 0, 20);
		// Mode 0 plays once, then switches param 5 to 1, holds the last frame and queues event
		// 261.
		assertEquals(1, once.getParam(5));
		assertEquals(2, once.frameIndex);
		assertEquals(1, GameScreen.events.size());
		assertEquals(261, ((Integer)GameScreen.events.elementAt(0)).intValue());
		GameScreen.paused = false;
		// Unpaused, run() drains the queue; handleEvent only acts on 6 and 7, so 261 is removed
		// and does nothing. The wait is at most 50 × 20 ms.
		for(int i = 0; i < 50 && GameScreen.events.size() > 0; i++) Thread.sleep(20);
		assertEquals(0, GameScreen.events.size());
	}

	@Test
	public void playModesFourAndSixteenSetTheEntryValue() {
		GameObject once = page[2];
		play(once, 4, 20);
		assertEquals(3, once.getStat(0));
		assertEquals(2, once.frameIndex);
		once.setStat(0, 1);
		play(once, 16, 20);
		assertEquals(3, once.getStat(0));
		// Mode 16 also sets stat 0 to 3, but ends back on frame 0 with param 5 at 1.
		assertEquals(0, once.frameIndex);
		assertEquals(1, once.getParam(5));
		once.setStat(0, 1);
		// The thread is paused, so events these plays queued would otherwise reach the next test.
		GameScreen.events.removeAllElements();

		GameScreen.holdKey = true;
		play(page[1], 2, 10);
		// A held key keeps the frame from advancing even in loop mode.
		assertEquals(0, page[1].frameIndex);
	}

	@Test
	public void fireActivatesTheLockedObject() {
		// FIRE calls GameObject.activateFlagged(2); here it activates object 8 and switches to
		// page 1, and hold sets page 0 again for the next test.
		GameScreen.instance.keyPressed(GameScreen.instance.getKeyCode(Canvas.FIRE));
		GameScreen.instance.keyReleased(GameScreen.instance.getKeyCode(Canvas.FIRE));
		assertEquals(8, GameScreen.activatedIndex);
		assertEquals(1, GameScreen.currentPage);
		assertNotNull(GameScreen.pageObjects[1][1].animation);
		// A second activation finds nothing and leaves the page alone.
		assertFalse(GameObject.activateFlagged(2));
		assertEquals(1, GameScreen.currentPage);
	}

	@Test
	public void flagsSaveAndLoad() {
		page[4].setStat(6, 0x105);
		int pos = 0;
		for(int p = 0; p < GameScreen.pageObjects.length; p++) {
			for(int i = 0; i < GameScreen.pageObjects[p].length; i++) pos = GameScreen.pageObjects[p][i].saveFlags(pos);
		}
		// load sizes saveData to the object count of all pages, and the walk over every page must
		// end exactly at its length.
		assertEquals(GameScreen.saveData.length, pos);
		page[4].setStat(6, 0);
		pos = 0;
		for(int p = 0; p < GameScreen.pageObjects.length; p++) {
			for(int i = 0; i < GameScreen.pageObjects[p].length; i++) pos = GameScreen.pageObjects[p][i].loadFlags(pos);
		}
		// 0x105 comes back as 5: only the low byte is kept.
		assertEquals(5, page[4].getStat(6));
	}

	@Test
	public void lookUpsAnswerForTheCurrentPage() {
		assertSame(page[6], GameObject.findObjectById(7));
		assertNull(GameObject.findObjectById(99));
		assertEquals(6, GameObject.indexOfId(7));
		assertEquals(-1, GameObject.indexOfId(99));
		// From null the search finds page[7], the object with id 7, whose param 0 is 7. From a
		// given object it returns an earlier one, and page[0] has none before it.
		assertSame(page[7], GameObject.findPreviousByParam(null, 7));
		assertSame(page[3], GameObject.findPreviousByParam(page[7], 1));
		assertSame(page[0], GameObject.findPreviousByParam(page[7], 7));
		assertNull(GameObject.findPreviousByParam(page[0], 7));
	}
}
