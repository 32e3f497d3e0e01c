/*
 * Entry point. startApp creates the GameScreen and its thread only when they are missing, so a
 * restart after a pause reuses them. Pause and resume are forwarded to GameScreen.handleEvent as
 * events 6 and 7 for the current slot, and the paused flag pairs each pause with a single resume.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftCSIM extends MIDlet {

	public static Display display = null;
	
	public GloftCSIM() {}

	public final void startApp() {
		GameScreen.midlet = this;
		if(GameScreen.instance == null) {
			new GameScreen();
			display = Display.getDisplay(this);
			display.setCurrent( GameScreen.instance );
		}

		if(GameScreen.gameThread == null) {
			GameScreen.gameThread = new Thread(GameScreen.instance);
			GameScreen.gameThread.start();
		}

		if( GameScreen.paused ) {
			GameScreen.handleEvent( GameScreen.currentSlot, 7 );
			GameScreen.paused = false;
		}
	}

	public final void pauseApp() {
	    if( !GameScreen.paused) {
			System.out.println("PAUSEDAPP");
			GameScreen.paused = true;
			GameScreen.handleEvent( GameScreen.currentSlot, 6 );
	    }
	}

	public final void destroyApp(boolean unconditional) {
	    Display.getDisplay(this).setCurrent(null);
	    notifyDestroyed();
	}
}
