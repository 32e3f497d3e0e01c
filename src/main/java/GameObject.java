/*
 * Holds one object of the current page, read from a packed little-endian record: seven stats, a
 * variable number of params, and a kind, frame reference and layout looked up in GameScreen tables
 * by stat 0. Static helpers scan GameScreen.pageObjects[currentPage]. After a page's objects are
 * parsed, resolveAnimations attaches sprites and links partner objects, then rebuildLayouts
 * expands flagged param arrays and marks each visited object processed, so later calls skip it.
 * Each frame, render places the object through computeOffset, which scales the view delta by a
 * per-object percentage and clamps it to a range, and it steps kind-3 animations through
 * advanceFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameObject {

  /**
   * Seven entries filled by parse. Index 1 is the id matched by findObjectById and indexOfId, 2
   * and 3 are the position, 5 is the animation, and 6 is a bit set (bit 1 mirrors, bit 2 locks,
   * bit 4 must be set for render to draw).
   */
  public short[] stats;
  /**
   * Variable length; parse sizes it from the record only while it is still null, so a reused
   * object keeps its old array and length.
   */
  public short[] params;
  /**
   * Position in the page list, set by resolveAnimations; findPreviousByParam searches below it.
   */
  public int listIndex;
  /**
   * When set, rebuildLayouts replaces params with a 12-slot array that copies its geometry from
   * another object.
   */
  public boolean needsRebuild;
  /**
   * Set by rebuildLayouts so that both resolveAnimations and rebuildLayouts skip the object on
   * later passes.
   */
  public boolean processed = false;
  public byte kind;
  public short frameRef;
  public byte layout;
  /**
   * True when the table's layout entry is 2; render then composes colour and mask frames into
   * pixelCache instead of drawing directly.
   */
  public boolean buffered;
  public Sprite animation;
  public Image image;
  /**
   * Bit 2 overlays stripes and bit 1 adds a two-tone border in render.
   */
  public byte drawFlags;
  /**
   * Page-list index of the partner object whose rectangle a kind-1 object is drawn in, or -1 when
   * there is none.
   */
  public int linkedIndex;
  /**
   * Frame index that pixelCache was built for; -1 forces a rebuild.
   */
  public byte cachedFrame;
  public int[] pixelCache;
  public short frameIndex;

  /**
   * Calls counted since the last frame change; it stays at 255 until resetFrame zeroes it.
   */
  private short frameTick = 255;


  /* Little-endian byte order. */
  private static int readUnsignedByte(byte stream[], int position) {
    return (0xFF & stream[ position ]);
  }
  private static int readUnsignedShort(byte stream[], int position) {
    // Bytes 0x34, 0x12 give 0x1234. Callers cast the result to short, so values above 0x7FFF turn
    // negative: 0xFFFE reads as -2, which is the value the partner-link checks test for.
    return ((0xFF & stream[ position ]) | ((0xFF & stream[ position + 1]) << 8) );
  }

  public final short getStat(int i) { return stats[i]; }
  public final short getParam(int i) { return params[i]; }
  public final void setStat(int i, int value) { stats[i] = (short)value; }
  public final void setParam(int i, int value) { params[i] = (short)value; }
  public final boolean isKindThree() { return kind == 3; }
  public final boolean isKindOne() { return kind == 1; }
  /**
   * Bit 2 of stat 6. activateFlagged fires only locked objects, and render outlines them in a
   * different colour.
   */
  public final boolean isLocked() { return (getStat(6) & 2) != 0; }
  /**
   * Only kinds 3 and 4 accept it; for kind 3, render uses param 3 as the sprite's mirror value.
   */
  public final void setLayoutParam(int newLayout) { if(kind == 3 || kind == 4) setParam(3, newLayout); }

  /**
   * Allocates only the missing arrays. If this runs before parse, params keeps paramCount slots,
   * because parse allocates params only when it is null.
   */
  public final void ensureBuffers(int paramCount) {
    if(stats == null) stats = new short[7];
    if(params == null) params = new short[paramCount];
  }

  /**
   * Reads one record starting at pos and returns the number of bytes consumed, so the caller can
   * move on to the next record. Example: a count byte of 12 means 7 stats plus 5 params, so 1 + 14
   * + 10 = 25 bytes are read and 25 is returned.
   */
  public final int parse(byte[] stream, int pos) {
    int i = pos;
    if(stats == null) stats = new short[7];

    // The count covers the seven stats as well as the params; 7 is subtracted once the stats are
    // read.
    int paramCount = (byte)readUnsignedByte(stream, i++);
    
    for(int j = 0; j < 7; j++) { stats[j] = (short)readUnsignedShort(stream, i); i += 2; }

    paramCount -= 7;

    // tableIndices maps stat 0 to the start of a row in tableValues. Offset 0 is the frame
    // reference, 1 the kind-4 animation, 2 the kind and 3 the layout.
    this.kind = GameScreen.tableValues[ GameScreen.tableIndices[this.getStat(0)] + 2 ];
    this.frameRef = GameScreen.tableValues[ GameScreen.tableIndices[this.getStat(0)] + 0 ];
    this.layout = GameScreen.tableValues[ GameScreen.tableIndices[this.getStat(0)] + 3 ];
    this.buffered = GameScreen.tableValues[ GameScreen.tableIndices[this.getStat(0)] + 3 ] == 2;
    // Kind 1 gets one slot beyond the record's params, which parse leaves at zero.
    if(params == null) params = new short[paramCount + ((kind == 1) ? 1 : 0)]; //extra param slot for kind 1

    for(int j = 0; j < paramCount; j++) { params[j] = (short)readUnsignedShort(stream, i); i += 2; }

    // Kind 4 takes its animation from the table rather than from the record.
    if(this.kind == 4) this.setStat(5, GameScreen.tableValues[ GameScreen.tableIndices[this.getStat(0)] + 1 ]);
    this.resetFrame();
    // Clears the per-render caches so a re-parsed object does not draw a stale frame or partner.
    pixelCache = null;
    cachedFrame = -1;
    image = null;
    drawFlags = 0;
    linkedIndex = -1;

    return i - pos;
  }

  /**
   * Call this after the page's objects are in pageObjects. rebuildLayouts, called at the end,
   * reads the animations set here, so the two steps must stay in this order.
   */
  public static void resolveAnimations() {
    GameObject spr = null;

    for(int i = 0; i < GameScreen.pageObjects[ GameScreen.currentPage ].length; i++) {
        if( (GameScreen.pageObjects[ GameScreen.currentPage ][i] != null) && (!GameScreen.pageObjects[GameScreen.currentPage][i].processed) ) {
          spr = GameScreen.pageObjects[GameScreen.currentPage][i];
          spr.listIndex = i;
          if( spr.kind == 3 ) {
            short frameRef;
            Sprite[] animSet;
            int localIndex;
            // Bit 0x80 in the frame ref picks the UI sprite set and the low 7 bits index it;
            // otherwise it indexes the page sprites.
            if( ((frameRef = spr.frameRef) & (0x80)) != 0 ) {
            	animSet = GameScreen.uiSprites;
            	localIndex = frameRef & 0x7F;
            } else {
            	animSet = GameScreen.pageSprites;
            	localIndex = frameRef;
           	}

            spr.animation = animSet[ localIndex ];
          } else if( (spr.kind == 1) && (spr.getStat(5) == -2) ) {
            spr.linkedIndex = spr.findLinkedIndex();
          }
        }
    }

    rebuildLayouts();

  }

  /**
   * Visits each unprocessed object once. A needsRebuild object gets its first seven old params in
   * slots 5 to 11. It then copies position, params 0 to 2 and frame width and height from the
   * object whose id is old param 6. Any other object gets -1 in param 11.
   */
  private static void rebuildLayouts() {
    GameObject spr = null;
    GameObject ref = null;
    for(int i = 0; i < GameScreen.pageObjects[ GameScreen.currentPage ].length; i++) {
      if( (GameScreen.pageObjects[ GameScreen.currentPage ][i] != null) && !GameScreen.pageObjects[ GameScreen.currentPage ][i].processed) {
          spr = GameScreen.pageObjects[ GameScreen.currentPage ][i];
          if(spr.needsRebuild) {
            short[] paramsCopy = new short[spr.params.length];
            for(int z = 0; z < spr.params.length; z++) paramsCopy[z] = spr.params[z];
            spr.params = new short[12];
            // The loop runs 12 - 5 = 7 times, so the old array must hold at least seven entries.
            for(int z = 0; z < spr.params.length-5; z++) {
              spr.params[z+5] = paramsCopy[z];
            }

            ref = findObjectById( paramsCopy[6] );
            spr.setStat(2, ref.getStat(2));
            spr.setStat(3, ref.getStat(3));
            spr.setParam(0, ref.getParam(0));
            spr.setParam(1, ref.getParam(1));
            spr.setParam(2, ref.getParam(2));
            // Frame 0 of the reference's animation fills frameBounds, whose width and height
            // become params 3 and 4.
            GameScreen.computeDefaultBounds(ref.animation, ref.getStat(5), 0);
            spr.setParam(3, GameScreen.frameBounds[2]);
            spr.setParam(4, GameScreen.frameBounds[3]);

            spr.setParam(11, paramsCopy[6]);
          } else {
            spr.setParam( 11, -1);
          }
          spr.processed = true;

      }
    }
  }

  /**
   * Returns the first match in page order, or -1; the caller stores the result in linkedIndex.
   */
  private int findLinkedIndex() {
    GameObject spr = null;
    for(int i = 0; i < GameScreen.pageObjects[ GameScreen.currentPage ].length; i++) {
        if((spr = GameScreen.pageObjects[ GameScreen.currentPage ][i]) != null && spr.getParam(5) == this.getParam(5) && spr.getStat(5) == -3) {
          return i;
        }
    }

    return -1;
  }

  /**
   * Linear scan on stat 1 that returns the first match, or null when nothing matches.
   */
  public static GameObject findObjectById(int id) {
    for(int i = 0; i < GameScreen.pageObjects[ GameScreen.currentPage ].length; i++) {
        if( GameScreen.pageObjects[ GameScreen.currentPage ][i] != null && GameScreen.pageObjects[ GameScreen.currentPage ][i].getStat(1) == id ) {
          return GameScreen.pageObjects[ GameScreen.currentPage ][i];
        }
    }
    return null;
  }

 
  /**
   * Walks downward from just below spr's list index, or from the end when spr is null, and returns
   * the first kind-3 object whose param 4 equals param. If nothing matches, it returns the element
   * at index 0, which may be null or of another kind. It returns null directly when the page list
   * is missing or spr sits at index 0.
   */
  public static GameObject findPreviousByParam(GameObject spr, int param) {
  	if( GameScreen.pageObjects[ GameScreen.currentPage ] != null && (spr == null || spr.listIndex > 0) ) {
      GameObject[] list = null;
      int count = 0;
      if(spr == null) {
        list = GameScreen.pageObjects[ GameScreen.currentPage ];
        count = GameScreen.pageObjects[ GameScreen.currentPage ].length;
      } else {
        list = GameScreen.pageObjects[ GameScreen.currentPage ];
        count = spr.listIndex;
      }

      spr = list[ count - 1 ];
      GameObject ref = null;
      for(int i = count - 1; i >= 0; i--) {
        ref = GameScreen.pageObjects[ GameScreen.currentPage ][ i ];
        if(ref != null && ref.kind == 3) {
          if(ref.getParam(4) == param) return ref;
        }
      }

      return ref;

  	} else return null;
  }

  /**
   * Uses the same match rule as findObjectById but returns the list position, or -1.
   */
  public static int indexOfId(int id) {
    for(int i = 0; i < GameScreen.pageObjects[ GameScreen.currentPage ].length; i++) {
        if( GameScreen.pageObjects[ GameScreen.currentPage ][i] != null && GameScreen.pageObjects[ GameScreen.currentPage ][i].getStat(1) == id ) return i;
    }

    return -1;
  }

  /**
   * Fires only the first object in page order whose stat 6 shares a bit with value, is locked and
   * has a param 8 other than -1. Its index goes into GameScreen.activatedIndex before the action
   * runs, and true means an action fired.
   */
  public static boolean activateFlagged(int value) {
    if(GameScreen.pageObjects[ GameScreen.currentPage ] == null) return false;
    for(int i = 0; i < GameScreen.pageObjects[ GameScreen.currentPage ].length; i++) {
        if(GameScreen.pageObjects[ GameScreen.currentPage ][i] != null && ((GameScreen.pageObjects[ GameScreen.currentPage ][i].getStat(6) & value) != 0) && GameScreen.pageObjects[ GameScreen.currentPage ][i].isLocked()) {
          if(GameScreen.pageObjects[ GameScreen.currentPage ][i].getParam(8) != -1) {
	          	GameScreen.activatedIndex = i;
	          	GameScreen.applyItemAction( GameScreen.pageObjects[ GameScreen.currentPage ][ GameScreen.activatedIndex ].getParam(8) );
	            return true;
          }
        }
    }

    return false;
  }

  /**
   * Stat 6 is stored as one byte, so only its low eight bits survive. saveFlags and loadFlags both
   * return the next position so calls can be chained.
   */
  public final int saveFlags(int pos) {
    GameScreen.saveData[pos] = (byte)getStat(6);
    return pos + 1;
  }

  public final int loadFlags(int pos) {
    setStat(6, GameScreen.saveData[pos]);
    return pos + 1;
  }

  /**
   * Horizontal scroll offset: the view delta is scaled by (factor + 100) percent, then clamped so
   * the object stays within [minX, maxX]. Example: factor -50 and delta 200 give 100; with minX 0,
   * maxX 400, x 50 and width 100 the allowed range is -50 to 250, so 100 is kept. A zero factor
   * returns the raw delta, equal bounds skip clamping, and other kinds return 0.
   */
  public final int computeOffset() {
  	int delta = (GameScreen.anchorX + GameScreen.lastAction) - (GameScreen.viewWidth >> 1);
  	int wrapPoint;

  	if(kind == 3) {
	    short factor = getParam(0);
	    if(factor == 0) return delta;

	    short animID = getStat(5);
	    short spriteX = getStat(2);

	    GameScreen.computeDefaultBounds(animation, animID, 0);

	    int scrollPos = ((factor+100)*delta) / 100;
	    wrapPoint = spriteX;
	    short minX = getParam(1);
	    short maxX = getParam(2);

	    if(minX == maxX) return scrollPos;
	    // Each clamp applies only when the object already starts inside that bound.
	    if(scrollPos < ((minX - wrapPoint)) && wrapPoint >= minX) {
	    	scrollPos = minX - wrapPoint;
	    }

	    // Clamps so the object's right edge, its width in frameBounds[2], stays within maxX.
	    if(scrollPos > ((maxX - GameScreen.frameBounds[2]) - wrapPoint) && ((wrapPoint + GameScreen.frameBounds[2]) <= maxX) ) {
	      scrollPos = maxX - GameScreen.frameBounds[2];
	      scrollPos -= wrapPoint;
	    }

	    return scrollPos;

  	} else if( kind == 1 || kind == 2 ) { 
	  	wrapPoint = getParam(0);
	  	if(wrapPoint == 0) return delta; 

	  	int scrollPos = 0;
	    int localX = getStat(2);
	    int boxW = getParam(3);

	    wrapPoint = ((wrapPoint + 100)*delta) / 100;
	    scrollPos = wrapPoint;
	    int minX = getParam(1);
	    int maxX = getParam(2);

	    if(minX == maxX) return scrollPos;
	    if(scrollPos < ((minX - localX)) && localX >= minX) scrollPos = minX - localX;
	    if(scrollPos > ((maxX - boxW) - localX) && ((localX + boxW) <= maxX) ) {
	      scrollPos = maxX - boxW;
	      scrollPos -= localX;
	    }

	    return scrollPos;
  	}

  	return 0;

	}

  /**
   * Draws only when bit 4 of stat 6 is set; dX shifts a kind-3 sprite vertically.
   */
  public final void render(Graphics canvas, int dX) {
    if( (getStat(6) & 4) == 0) return;
    if(kind == 1 || kind == 2) {
    	if(image == null) return;
    	GameObject refSpr = this;
    	// A linked partner supplies the rectangle the image is placed in.
    	if(image != null && linkedIndex != -1) refSpr = GameScreen.pageObjects[ GameScreen.currentPage ][ linkedIndex ];
	    int outlineColor = isLocked() ? 0xFF00FF00 : 0xFFFF6A00;

	    int clipX = refSpr.getStat(2);
	    int clipY = refSpr.getStat(3);
	    int clipW = refSpr.getParam(3);
	    int clipH = refSpr.getParam(4);

	    int layout = getParam(5);

	    int px = GameScreen.viewLeft;
	    // With px = viewLeft and py = viewTop - 60, fixed layouts land at (x, y + 60), the same
	    // place as the layout-1 branch below; for example, y 10 draws at 70.
	    int py = GameScreen.viewTop - 60;

	    // these layouts stay fixed; the others scroll with the view
	    if( !( (9 == layout) || (10 == layout) || (11 == layout) || (3 == layout) || (1 == layout)) ) {
		    px = computeOffset();
	    }
	    clipX = (GameScreen.viewLeft + clipX) - px;
	    clipY = (GameScreen.viewTop + clipY) - py;

      if(image == null) {
	    	canvas.setColor(outlineColor);
	    	canvas.drawRect(clipX, clipY, clipW, clipH);
      } else {
      	canvas.drawImage(image, clipX, clipY, Graphics.TOP | Graphics.LEFT);
      	if( (drawFlags & 2) != 0) {
      		GameScreen.drawStripes(0, clipX, clipY, refSpr.getParam(3), refSpr.getParam(4), canvas);
      	}

				if((drawFlags & 1) != 0) {
	      canvas.setColor(0x00000000); //black
	      	canvas.drawRect( clipX, clipY, (refSpr.getParam(3)-1), (refSpr.getParam(4)-1) );
	      canvas.setColor(0xFFFFFFFE); //near-white
	      	canvas.drawRect((clipX + 1), (clipY + 1), (refSpr.getParam(3)-3), (refSpr.getParam(4)-3));
				}
	    }
    } else if(kind == 4) {
      //Scrolling background
      if(GameScreen.tileMaps[ GameScreen.currentPage ] != null && GameScreen.tileSprites[ GameScreen.currentPage ] != null) {
      		// computeViewClip fills the GameScreen clip fields that the next line reads.
      		GameScreen.computeViewClip(true);
        	GameScreen.drawTiledBackground(GameScreen.clipX, GameScreen.clipY, GameScreen.clipWidth, GameScreen.clipHeight);
      } 

      // The flash is drawn after the background, so it appears on top of it.
      if( GameScreen.flashFrames != -1 ) GameScreen.drawFlash();
            
    } else if( isKindThree() ) {
	    Sprite[] animSet;
	    int frameID;

	    GameScreen.computeDefaultBounds(animation, getStat(5), 0);
	    short animID = getStat(5);
	    int transform = ((getStat(6) & 1) != 0) ? 1 : 0;

			int playMode = getParam(5);
			int animKind = getParam(4);

	  	short spriteX = getStat(2);
	  	short spriteY = getStat(3);

  		int offsetX = GameScreen.viewLeft;
  		int offsetY = GameScreen.viewTop - 60;
  		int screenX;
  		int screenY;

	    if( layout != 1) {
		    if( !( (9 == animKind) || (10 == animKind) || (11 == animKind) || (3 == animKind) || (1 == animKind)) ) {
		      offsetX = computeOffset();
		    }
		    screenX = (GameScreen.viewLeft + spriteX) - offsetX;
		    screenY = (GameScreen.viewTop + spriteY) - offsetY;
	    } else {
	    	screenX = spriteX;
	    	screenY = 60 + spriteY;
	    } 

	    int drawY = screenY + dX;

	    // Animation kinds 0 and 14 are clipped to the view before drawing.
	    if(animKind == 0 || animKind == 14) { 
	    	GameScreen.setClipForView(canvas, 1);
	    }
	    
	    if( (frameRef & (0x80)) != 0 ) {
		    animSet = GameScreen.uiSprites;
		    frameID = frameRef & 0x7F;
	    } else {
		    animSet = GameScreen.pageSprites;
		    frameID = frameRef;
	    }
	    
	  GameScreen.computeDefaultBounds(animSet[frameID], animID, 0);
	  
	  // Skips sprites lying wholly outside 0 to 640 horizontally; the vertical position is not
	  // tested.
	  if((screenX > 640) || ((screenX + GameScreen.frameBounds[2]) < 0)) return;
	  animSet[frameID].mirror = getParam(3);

	    // The frame advances only when GameScreen.inGame and holdKey are false and playMode is not
	    // 1; advanceFrame returns true once the last frame is reached.
	    if(!GameScreen.inGame && playMode != 1 && !GameScreen.holdKey && advanceFrame() ) {
	      boolean shouldTriggerEvent = false;
	      if(playMode == 4 || playMode == 16) {
	      	GameScreen.setEntryValueAndRefresh(listIndex, 0, getStat(1));
	      }

	      // Modes 2, 16 and 32 restart from frame 0. Mode 2 keeps looping without an event. Every
	      // other mode is set to 1, which stops further advancing, and queues an event, so modes
	      // 16 and 32 end on frame 0 and the rest end on their last frame.
	      if( (playMode == 2) || (playMode == 16) || (playMode == 32)) resetFrame();
	      if(playMode == 2) shouldTriggerEvent = false;
	      else {
	      	shouldTriggerEvent = true;
	      	setParam(5, 1);
	      }

	      if(shouldTriggerEvent) GameScreen.queueEvent(261);
	    }

    	// Mirrored sprites (stat 6 bit 1) are shifted right by the frame width, matching transform
    	// 1 above.
    	if( (getStat(6) & 0x1) != 0 ) screenX += GameScreen.frameBounds[2];

    	// Each frame is composed once and reused for as long as frameIndex equals cachedFrame.
    	if(buffered) {
		  	int[] clip = new int[4];
		  	GameScreen.computeBounds(clip, animSet[frameID], animID, frameIndex);
		    
		    if( (cachedFrame != frameIndex) || (pixelCache == null) ) {

		    	// Frames of one animation can differ in size.
		    	if(pixelCache == null || pixelCache.length != clip[2] * clip[3])  pixelCache = new int[(clip[2] * clip[3])];
		    	Image dest = GameScreen.backBuffer;
		    	// One context for all steps, since each getGraphics call starts with a fresh clip and colour.
		    	Graphics g = dest.getGraphics();
		    	g.setClip(0, 0, clip[2], clip[3]);
		    	g.setColor(0xFF00FF);
		    	g.fillRect(0, 0, clip[2], clip[3]);
		    	animSet[frameID].drawFrame(g, animID, frameIndex, 0, 0, transform, 0, 0);
		    	dest.getRGB(pixelCache, 0, clip[2], 0, 0, clip[2], clip[3]);
		    	// Cleared again so the mask's undrawn pixels do not take the colour frame's.
		    	g.fillRect(0, 0, clip[2], clip[3]);
		    	animSet[frameID].drawFrame(g, animID + 1, frameIndex, 0, 0, transform, 0, 0);
					dest.getRGB(GameScreen.pixelBuffer, 0, clip[2], 0, 0, clip[2], clip[3]);

		    	// the next animation supplies the alpha mask; magenta pixels become transparent
		    	for(int i = pixelCache.length - 1; i >= 0; i--) { 
		    		// The alpha comes from the low byte of the mask pixel shifted into the top
		    		// byte. For example, mask 0x808080 gives alpha 0x80, so colour 0x123456
		    		// becomes 0x80123456, while a magenta colour pixel becomes a fully transparent
		    		// 0.
		    		pixelCache[i] = ((pixelCache[i] & 0xFFFFFF) == 0xFF00FF ? 0 : ( (GameScreen.pixelBuffer[i] & 0xFFFFFF) << 24)) | (pixelCache[i] & 0xFFFFFF); 
		    	}

		    	canvas.drawRGB(pixelCache, 0, clip[2], (screenX), (drawY), clip[2], clip[3], true);

		    	cachedFrame = (byte) frameIndex;

		    } else {
		    	canvas.drawRGB(pixelCache, 0, clip[2], (screenX), (drawY), clip[2], clip[3], true);
		    }

		    return;
      } 

	  	// Non-buffered sprites are drawn straight onto the canvas.
	  	animSet[frameID].drawFrame(canvas, animID, frameIndex, (screenX), (drawY), transform, 0, 0);
    }
  }

  /**
   * Returns 0 when no animation is attached.
   */
  public final short getFrameCount() { 
  	if( animation == null ) return 0;
  	return (short)animation.getFrameCount( getStat(5) );
  }
  
  public final void resetFrame() { 
  	frameIndex = 0;
  	frameTick = 0;
  }

  /**
   * frameTick counts calls, and the frame changes on the call where the tick has reached that
   * frame's delay. Example: after resetFrame with delay 3, the fourth call moves to frame 1, then
   * every third call after that. Past the end it pins the last frame and sets the tick to 255, so
   * with delays up to 255 later calls keep returning true until resetFrame.
   */
  private boolean advanceFrame() {
    if( animation == null ) return false;
    short animID = this.getStat(5);
    int delay = animation.getFrameDelay(animID, frameIndex);

    if(frameTick >= delay) {
      frameIndex++;
      this.frameTick = 0;
      int frameCount = animation.getFrameCount(animID);
      if(frameIndex >= frameCount) {
        frameIndex = (short)(frameCount - 1);
        this.frameTick = 255;
        return true;
      }
    }
    frameTick++;

    return false;
  }
}
