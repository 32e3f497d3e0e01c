import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from one data chunk: a PNG, the rectangles of its frames in it, and
 * animations as lists of (frame, delay) pairs.
 */
public final class Sprite {

	public int mirror;
	private Image image;
	// x, y, w, h of each frame in the image
	public int[] frames;
	// per animation: frame index, delay in ticks, frame index, delay, ...
	public byte[][] anims;

	/* Chunk layout, little-endian like the pages: PNG length (2), PNG, frame count (1), x y w h
	   of each frame (1 each), animation count (1), then per animation its length (1) and pairs. */
	public Sprite(byte[] data) {
		// i ends on the frame count byte: a PNG length of 528 puts it at 530.
		int i = ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8)) + 2;
		image = Image.createImage(data, 2, i - 2);
		// Frame values are unsigned bytes, so each is 0 to 255.
		frames = new int[(data[i++] & 0xFF) * 4];
		for(int j = 0; j < frames.length; j++) frames[j] = data[i++] & 0xFF;
		anims = new byte[data[i++] & 0xFF][];
		for(int a = 0; a < anims.length; a++) {
			// The length counts pairs, so the bytes taken are twice it.
			anims[a] = new byte[(data[i++] & 0xFF) * 2];
			System.arraycopy(data, i, anims[a], 0, anims[a].length);
			i += anims[a].length;
		}
	}

	public final int getFrameCount(int anim) { return anims[anim].length >> 1; }
	public final int getFrameDelay(int anim, int frame) { return anims[anim][frame * 2 + 1] & 0xFF; }

	// The last two arguments are the callers' and always 0.
	public final void drawFrame(Graphics g, int anim, int frame, int x, int y, int transform, int unusedA, int unusedB) {
		// The frame index is a signed byte, so only indices 0 to 127 name a frame.
		int f = anims[anim][frame * 2] * 4;
		int w = frames[f + 2];
		// transform 1 and a set mirror cancel each other out.
		boolean mirrored = (transform == 1) != (mirror != 0);
		// A mirrored frame is drawn to the left of x, so callers add its width to keep its place.
		g.drawRegion(image, frames[f], frames[f + 1], w, frames[f + 3], mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, mirrored ? x - w : x, y, Graphics.TOP | Graphics.LEFT);
	}
}
