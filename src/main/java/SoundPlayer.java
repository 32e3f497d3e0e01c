/*
 * Plays audio chunks loaded through GameScreen.readChunk. The static initializer builds an
 * instance only to allocate a 31-slot player table and a one-entry stream cache. playPlayer stops
 * and closes every player, then builds a new one in the next round-robin slot, with a MIME type
 * chosen by the chunk's first byte, and starts it. When enabled is false, the playback, stop,
 * close, release and isPlaying methods return without acting.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	public static boolean enabled;
	 	
	public static Player[] players;
	public static short[] playerIds;
	public static byte[] playerTypes;
	public static byte[] playerFlags;
	/**
	 * Next slot createPlayer fills; it wraps to 0 after the last slot.
	 */
	public static byte nextPlayerSlot;
	public static ByteArrayInputStream[] cachedStreams;
	public static short[] cachedIds;
	/**
	 * Next cache slot to overwrite; with a single entry, each new id evicts the previous stream.
	 */
	public static byte nextCacheSlot;
	public static byte[] typeSignatures;
	public static String[] mimeTypes;
	/**
	 * Index into mimeTypes and typeSignatures; stopPlayer compares playerTypes against it.
	 */
	public static int midiType;
	public static int wavType;
	public static int amrType;
	public static boolean useCache;
	public static int volume;

	/**
	 * Forgets the ids and types but leaves the Player objects in place.
	 */
	public static void reset() {
		for(int i = 0; i < players.length; i++) {
			playerIds[i] = -1;
			playerTypes[i] = -1;
		}

		nextPlayerSlot = 0;
	}

	private static ByteArrayInputStream findCached(int id) {
		for(int i = 0; i < cachedIds.length; i++) {
			if(cachedIds[i] == id) return cachedStreams[i];
		}

		return null;
	}

	/**
	 * Reuses the stream cached for id if there is one; otherwise it reads the chunk and stores it
	 * in the next cache slot.
	 */
	public static ByteArrayInputStream getCachedStream(int id) {
		ByteArrayInputStream stream = null;
		if((stream = findCached(id)) == null) {
			stream = new ByteArrayInputStream(GameScreen.readChunk(id));
			cachedStreams[nextCacheSlot] = stream;
			cachedIds[nextCacheSlot] = (short)id;
			if(++nextCacheSlot >= cachedIds.length) nextCacheSlot = 0;
		}
		return stream;
	}

	public static int createPlayer(int id) {
		ByteArrayInputStream stream = null;

		if(useCache) stream = getCachedStream(id);
		else if((stream = findCached(id)) == null) {
			stream = new ByteArrayInputStream(GameScreen.readChunk(id));
		}

		int slot = nextPlayerSlot;
		// A cached stream may already have been read, so it is rewound to its start. The second
		// reset hands the player the whole chunk, including the format byte.
		stream.reset();
		// the first byte identifies the audio format
		int type = stream.read();
		int sigIndex = -1;
		// There is no break, so if several signatures matched the last one would win; an unknown
		// first byte makes the method return -1.
		for(int i = 0; i < typeSignatures.length; i++) {

			if(type == typeSignatures[i]) sigIndex = i;
		}
		

		if(sigIndex != -1) {
			stream.reset();
			try {
				players[slot] = Manager.createPlayer(stream, mimeTypes[sigIndex]);
				// Updates the stored volume and any prefetched or started players; the new player
				// is still unrealized, so playPlayer sets its level separately.
				applyVolume(volume);
				playerIds[slot] = (short)id;
				playerTypes[slot] = (byte)sigIndex;
				// The slot advances only after a successful creation, so after a failure the same
				// slot is tried again next time.
				if(++nextPlayerSlot >= players.length) nextPlayerSlot = 0;
			} catch(Exception e) {
				slot = -1;
			}
		} else {
			slot = -1;
		}

		return slot;
	}

	public static void play(int id, int loopCount) {
		playWithFlags(id, loopCount, 1);
	}

	private static void playWithFlags(int id, int loopCount, int flags) {
		playPlayer(id, loopCount, flags);
	}

	/**
	 * Checks id against the chunk table, then plays it once.
	 */
	public static void playOnce(int id) {
		playIfEnabled(id, 1);
	}

	private static void playIfEnabled(int id, int flags) {
		if(enabled && id >= 0 && id < GameScreen.chunks.length) startPlayback(id, flags);
	}

	private static void startPlayback(int id, int flags) {
		playPlayer(id, 1, flags);
	}

	/**
	 * Every player is stopped and closed first, so at most one slot holds a player after this
	 * call. Any exception, including an unsupported format, is dropped.
	 */
	private static void playPlayer(int id, int loopCount, int flags) {
	  if(!enabled) return;

		try {
			int currentPlayer;

			stopAll();
			closeAll();

			if((currentPlayer = createPlayer(id)) > -1) {
				players[currentPlayer].setLoopCount(loopCount);
				playerFlags[currentPlayer] = (byte)flags;
				// The player is realized and prefetched before its volume is set and playback
				// starts.
				if(players[currentPlayer].getState() == Player.UNREALIZED) players[currentPlayer].realize();
				if(players[currentPlayer].getState() == Player.REALIZED) players[currentPlayer].prefetch();
				((VolumeControl)players[currentPlayer].getControl("VolumeControl")).setLevel(GameScreen.volumeLevel);
				players[currentPlayer].start();
			} 
		} catch ( Exception ex ) {
		}
	}

	public static void stopAll() {
		if(!enabled) return;
	  try {
			for(int i = 0; i < players.length; i++) stopPlayer(i);
		} catch ( Exception ex ) {
		}
	    
	}

	public static void closeAll() {
	  if(!enabled) return;
	  try {
		  for(int i = 0; i < players.length; i++) {
		    if(players[i] != null) {
		    	players[i].close();
		    	players[i] = null;
		    }
		  }
	  } catch ( Exception ex ) {
		}
	}

	private static void stopPlayer(int i) {
	  if(!enabled) return;
	  
	  try {
	    if(players[i] != null) {
	      int currentState;
	      // Unrealized or closed players have nothing to stop.
	      if( ((currentState = players[i].getState()) != Player.UNREALIZED) && (currentState != Player.CLOSED) ) {

					players[i].stop();
					// MIDI players release their resources; the rest are rewound for reuse.
					if(playerTypes[i] != midiType) {
		  			players[i].setMediaTime(0L);
					} else {
						players[i].deallocate();
					}
				}
	    }
	  }catch ( Exception ex ) {
	  }
	}

	public static void releaseCached(int id) {
	  if(!enabled) return;
	  
	  try {
	    // The cache has one slot, the player table 31.
	    for(int i = 0; i < players.length; i++) {
		    if(i < cachedIds.length && cachedIds[i] == id) {
		      cachedStreams[i].close();
		      cachedStreams[i] = null;
		      cachedIds[i] = -1;
		    }
		    if( (playerIds[i] == id) && (players[i] != null) ) {
		      players[i].close();
		      players[i] = null;
		      playerIds[i] = -1;
		      playerTypes[i] = -1;
		      playerFlags[i] = -1;
		    }
	    }
	  }catch ( Exception ex ) {}
	}

	private static void applyVolume(int newVolume) {
		volume = newVolume;
		Control[] ctrl;
		int i, j;
		for(i = 0; i < players.length; i++) {
			int state;
			if(players[i] != null) {
				if(((state = players[i].getState()) == Player.STARTED) || (state == Player.PREFETCHED)) {
					ctrl = players[i].getControls();
					for(j = 0; j < ctrl.length; j++) {
						if((ctrl[j] instanceof VolumeControl)) {
							((VolumeControl)ctrl[j]).setLevel(volume);
						}
					}
				}
			}
		} 
	}

	/**
	 * Only the first live slot holding this id is examined.
	 */
	public static boolean isPlaying(int resId) {
		if(!enabled) return false;
		int i = 0;
		while(i < players.length) {
			if((players[i] == null) || (playerIds[i] != resId)) {
				i++; 
			} else { 
				// A prefetched but stopped player counts as not playing.
				if(players[i].getState() == Player.STARTED) return true;
				else return false;
			}
		}
		return false;
	}

	static {
		new SoundPlayer();
		// Each signature byte lines up with the MIME type at the same index; midi, wav and amr
		// take indices 0, 1 and 2.
		typeSignatures = new byte[] { 77, 82, 35, 73 };
		mimeTypes = new String[] { "audio/midi", "audio/wav", "audio/amr", "audio/mp3" };
		midiType = 0;
		wavType = midiType + 1;
		amrType = wavType + 1;
		useCache = true;
	}

	public SoundPlayer() {
		// There are 31 player slots but only one cached stream.
		players = new Player[31];
		playerIds = new short[31];
		playerTypes = new byte[31];
		playerFlags = new byte[31];
		cachedStreams = new ByteArrayInputStream[1];
		cachedIds = new short[1];
		nextCacheSlot = 0;
		for(int i = 0; i < cachedIds.length; i++) {
		    cachedIds[i] = -1;
		}
		reset();
	}
}
