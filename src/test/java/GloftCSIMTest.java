/*
 * Runs the MIDlet in a headless MicroEmulator at 640x360 and checks its lifecycle. Name order
 * makes a, b and c run as start, pause and resume, then exit, which must come last because it ends
 * the only MIDlet. The other test classes use start, paintFrame and playerOf.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Start, pause and resume, exit: in this order, on the one MIDlet that the host starts.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GloftCSIMTest {

	// Starts the MIDlet in MicroEmulator once for the whole run; its classes are the tests' own.
	static void start() throws Exception {
		// GameScreen's constructor sets instance, so only the first call launches the host. Every
		// call then waits until the thread exists and the screen is shown.
		if(GameScreen.instance == null) Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360", "GloftCSIM"});
		while(GameScreen.gameThread == null || !GameScreen.instance.isShown()) Thread.sleep(10);
	}

	static int[] paintFrame() {
		Image img = Image.createImage(640, 360);
		// paint is called directly, so the pixels do not depend on the game thread's own repaints.
		GameScreen.instance.paint(img.getGraphics());
		int[] px = new int[640 * 360];
		img.getRGB(px, 0, 640, 0, 0, 640, 360);
		return px;
	}

	static Player playerOf(int id) {
		// Searches SoundPlayer's parallel arrays for the open player of chunk id; null if there is
		// none.
		for(int i = 0; i < SoundPlayer.players.length; i++) if(SoundPlayer.players[i] != null && SoundPlayer.playerIds[i] == id) return SoundPlayer.players[i];
		return null;
	}

	@Test
	public void aStartShowsPageZeroWithMusic() throws Exception {
		start();
		assertSame(GameScreen.instance, GloftCSIM.display.getCurrent());
		assertTrue(GameScreen.gameThread.isAlive());
		assertEquals(640, GameScreen.viewWidth);
		assertEquals(12, GameScreen.pageObjects[0].length);
		assertNotNull(GameScreen.pageObjects[0][1].animation);
		assertEquals(Player.STARTED, playerOf(GameScreen.MUSIC).getState());
		int[] px = paintFrame();
		int colours = 0;
		// Counts changes between neighbouring pixels; a page drawn only in black would give almost
		// none.
		for(int i = 1; i < px.length; i++) if(px[i] != px[i - 1]) colours++;
		assertTrue(colours > 100);
	}

	@Test
	public void bPauseOnceAndResumeOnce() throws Exception {
		start();
		Thread thread = GameScreen.gameThread;
		PrintStream out = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		System.setOut(new PrintStream(said));
		GameScreen.midlet.pauseApp();
		GameScreen.midlet.pauseApp();
		System.setOut(out);
		// Two pauses must print PAUSEDAPP once; the -1 limit keeps a trailing match counted.
		assertEquals(1, said.toString().split("PAUSEDAPP", -1).length - 1);
		assertFalse(SoundPlayer.isPlaying(GameScreen.MUSIC));

		GameScreen.midlet.startApp();
		Player music = playerOf(GameScreen.MUSIC);
		assertEquals(Player.STARTED, music.getState());
		GameScreen.midlet.startApp();
		// A second startApp must keep the same music player and game thread.
		assertSame(music, playerOf(GameScreen.MUSIC));
		assertSame(thread, GameScreen.gameThread);
		assertSame(GameScreen.instance, GloftCSIM.display.getCurrent());
	}

	@Test
	public void cExitNotifiesTheHost() throws Exception {
		start();
		GameScreen.midlet.destroyApp(true);
		// After exit the host no longer has this MIDlet as its current one.
		assertNotSame(GameScreen.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
