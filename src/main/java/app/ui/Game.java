package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** A Game is base class for a typical game built around a main loop which sleeps for some period of time */

public class Game extends MIDlet  implements Runnable { 
	public String appName;
	public boolean paused;
	
	// The Display is a singleton 
	private Display display;
	private Command exitCommand;
	// The Game should have a thread 
	private Thread gameThread;
	// There is always one current screen
	private Screen currentScreen;
	
	

	/**
	 *  Marks the game as paused and notifies the system.
	 *
	 */
    protected void pauseApp() { paused = true;  notifyPaused(); }
    
    
    /**
     * The display is looked up once here, but the other methods call Display.getDisplay again
     * instead of using this field.
     */
    public Game() { display = Display.getDisplay(this);	}
    
    /**
	 * Returns the PARENT screen for the passed screen
	 * @param s the screen to get the parent of
	 * @return The screen parent, or null if there is none.
	 */
	private synchronized Screen parentOf(Screen s) {
		System.gc();
		return s.getParent();
	}
    
    /**
	 *  sleep time - the amount of time to sleep between updates, -1 to only yield
	 */
	private long sleepMillis = -1;
    
    /**
	 * Set the amount of time to sleep between updates
	 */
	public void setSleepInterval(long m)
	{
		sleepMillis = m;
	}
	
	
	/**
	 * Called when the app is finished
	 */
	public void destroyApp(boolean arg) { Display.getDisplay(this).setCurrent(null); notifyDestroyed(); gameThread = null; }

    
	
	//
	// A MIDlet is occupying the start state of its lifecycle after start() is called.
	//
	protected void startApp() throws MIDletStateChangeException {	
		paused = false;
		// On a resume the screens built by the first start stay, so play goes on where it paused.
		if (gameThread == null) startGame(); 
	}
	
	/**
	 * Called when the game starts
	 */
	protected void startGame() throws MIDletStateChangeException {}
   
	//
	// We have a runnable thread.  This thread needs to sleep - the
	// runable thread is started in openScreen
	//
	public void run() {

		// Setting gameThread to null is the only way this loop ends; that happens when the MIDlet
		// is destroyed, by the system or because a closed screen has no parent. While paused, no
		// screen is updated.
		while (gameThread != null) {
			if (currentScreen != null && !paused) {
				if (currentScreen.isReady()) {
					try {
						// Exceptions from onTick or repaint are swallowed, so a failing screen is
						// retried on every pass instead of stopping the loop.
						currentScreen.onTick();
						currentScreen.repaint(currentScreen.x, currentScreen.y, currentScreen.width, currentScreen.height);
					} catch (Exception ee) {
					}
				} else {
					try {
						// A screen that is no longer ready hands control to its parent; with no
						// parent the whole MIDlet is destroyed.
						Screen s = parentOf(currentScreen);
						if (s == null) {
							Display.getDisplay(this).setCurrent(null);
							notifyDestroyed();
							gameThread = null;
						} else {
							openScreen(s);
						}
					} catch (Exception ee) {
					}
				}
			}
	
			try {	
				// With the default of -1 the loop only yields and runs as fast as the device
				// allows; any other value, including 0, goes to sleep, and a negative value other
				// than -1 makes sleep throw on every pass, which is ignored.
				if (sleepMillis == -1) {
					Thread.yield();
				} else {
					Thread.sleep(sleepMillis);
				}
			} catch (Exception ite) {
			}
		}
	}

	
	//
	// Open a screen.  This occurs if the current screen needs
	// to change; the screen is shown and the game thread is
	// started if it is not running yet.
	//
	public synchronized void openScreen(Screen screen) {
		try {
			// onOpen runs before the screen is shown, and ready is set to true again so that a
			// parent that was hidden earlier can be reopened.
			screen.onOpen();
			Display.getDisplay(this).setCurrent(screen);
			screen.setReady(true);
			currentScreen = screen;
				
			// Only the first call starts the loop thread; later calls just switch currentScreen,
			// which run reads on its next pass.
			if (gameThread != null) return; // start only 1 time.
			gameThread = new Thread(this);
			gameThread.start();
		} catch (Exception e) { System.out.println(e.toString() + " in base.openScreen");}
	}
	
}
