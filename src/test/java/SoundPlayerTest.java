/*
 * Drives SoundPlayer on the loaded data chunks, in the host's players. It checks that a new sound
 * replaces the old one and that stopAll and closeAll end playback. It also checks that a chunk's
 * first byte picks the player, or gives none, and that the stream cache holds one chunk. Each test
 * first makes sure the MIDlet is running, so the chunks are loaded.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

// Sound on the game's own chunks, in the host's players (the speaker is stubs/asound.conf).
public class SoundPlayerTest {

	@Before
	public void started() throws Exception {
		GloftCSIMTest.start();
	}

	@Test
	public void playsOneSoundAtATimeUntilStopped() {
		SoundPlayer.play(GameScreen.MUSIC, -1);
		Player first = GloftCSIMTest.playerOf(GameScreen.MUSIC);
		assertEquals(Player.STARTED, first.getState());
		assertTrue(SoundPlayer.isPlaying(GameScreen.MUSIC));

		// playOnce closes the looping player and opens a fresh one for the same chunk.
		SoundPlayer.playOnce(GameScreen.MUSIC);
		assertEquals(Player.CLOSED, first.getState());
		assertEquals(Player.STARTED, GloftCSIMTest.playerOf(GameScreen.MUSIC).getState());

		SoundPlayer.stopAll();
		assertFalse(SoundPlayer.isPlaying(GameScreen.MUSIC));
		SoundPlayer.closeAll();
		assertNull(GloftCSIMTest.playerOf(GameScreen.MUSIC));

		// An id one past the last chunk must not throw.
		SoundPlayer.playOnce(GameScreen.chunks.length);
		SoundPlayer.enabled = false;
		// With sound disabled, play opens no player.
		SoundPlayer.play(GameScreen.MUSIC, 1);
		SoundPlayer.enabled = true;
		assertNull(GloftCSIMTest.playerOf(GameScreen.MUSIC));
	}

	@Test
	public void firstByteChoosesThePlayer() {
		// As play does: nothing else is open when a player is made.
		SoundPlayer.closeAll();
		// Chunk 0, the type table, starts with no known format byte.
		assertEquals(-1, SoundPlayer.createPlayer(0));
		int slot = SoundPlayer.createPlayer(GameScreen.MUSIC);
		assertNotNull(SoundPlayer.players[slot]);
		// The music chunk's first byte selects player type 0.
		assertEquals(0, SoundPlayer.playerTypes[slot]);
		SoundPlayer.closeAll();
	}

	@Test
	public void cacheKeepsOneStream() {
		java.io.ByteArrayInputStream music = SoundPlayer.getCachedStream(GameScreen.MUSIC);
		assertSame(music, SoundPlayer.getCachedStream(GameScreen.MUSIC));
		java.io.ByteArrayInputStream table = SoundPlayer.getCachedStream(0);
		// The cache slot holds only the chunk asked for last, so after chunk 0 the music is read
		// into a new stream.
		assertNotSame(music, SoundPlayer.getCachedStream(GameScreen.MUSIC));
		SoundPlayer.releaseCached(GameScreen.MUSIC);
		assertEquals(-1, SoundPlayer.cachedIds[0]);
		assertNotNull(table);
	}
}
