package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**A Screen is the MIDlet visible surface.  When a new screen is running, it controls any
 * updates to the display.
 */
public class Screen extends Canvas implements CommandListener
{
	/** The parent of this screen, or null.  This is used if the
	 * screen is to "pop" to a previous screen.
	 */
	private Screen parent;
	/**
	 * The title of the screen
	 */
	private String title;
	/**
	 *  If true, the screen is shown.  If false,
	 * the current screen goes away and its parent is opened.
	 */
	boolean ready;
	/** The data passed to this screen through a series of put calls.  This stores
	 * the values of the PUT calls.
	 */
	private Vector values;
	/** Same as the values vector except the keys for the values vector.
	 */
	private Vector keys;
	
	public int originX;
	public int originY;
	/** Location and size of the blit surface.  Sometimes the surface will be larger
	 * than 128x128 and the game will be centered on the screen.
	 */
	public int x, y, width, height;
	
	/**
	 * Set this to TRUE if the data in the screen has changed and
	 * needs repainting.
	 */
	public boolean changed;
	
	//
	// The exit Command.
	//
	private final static Command exitCommand = new Command("Exit", Command.ITEM, 0);
	private final static Command optionsCommand = new Command("Options", Command.ITEM, 1);
	
	/** 
	 * Called when this screen is closed by openChild() or hide().
	 */
	public void onClose()	{ }
	
	/**
	 * 
	 * put - set a value for a key in Screens PUT/GET "context".
	 * Values are stored with keys as name/value pairs in a vector
	 * @param key the key
	 * @param a the object to put in the collection
	 */
	public void put(String key, Object a)
	{
		// Keys and values are kept as two parallel vectors, index for index. A repeated key is
		// appended, not replaced, and get returns the last value added for it.
		if (values == null)	values = new Vector();
		if (keys == null)	keys = new Vector();
		values.addElement(a);
		keys.addElement(key);
	}
	
	/**
	 * 
	 * putInt - set an integer value for a key in Screens like PUT/GET "context"
	 * @param key the key
	 * @param a the integer to put in the collection
	 */
	public void putInt(String key, int a)
	{
		if (values == null)	values = new Vector();
		if (keys == null)	keys = new Vector();
		values.addElement(new Integer(a));
		keys.addElement(key);
	}
	
	/** Sets the given screen as the parent of this screen and closes this
	 * screen, so that the given screen is opened next.
	 */
	public void openChild(Screen theChild)
	{
		// The given screen becomes the parent, and clearing ready makes the game loop open it
		// next. Despite the name, theChild is the screen that gets shown.
		parent = theChild;
		ready = false;
		onClose();
	}
	
	/** Causes the current screen to be hidden (closed) causing its parent screen
	 * to update and become the visible screen.
	 *
	 */
	public void hide()
	{
		// With ready false, the game loop opens the parent on its next pass, or destroys the app
		// if there is no parent.
		ready = false;
		onClose();
	}
	
	/** Creates a new Screen with the given title.  A  screen needs a title.
	 * @param theName the name of the screen
	 */
	public Screen(String theName)
	{
		setCommandListener(this);
		// Offsets that center a 128x128 area. For example, a 176x208 canvas gives 24 and 40; on a
		// smaller canvas they go negative and are only used when the size is larger.
		originX = (getWidth() - 128) >> 1;
		originY = (getHeight() - 128) >> 1;
		//
		// The application width might not be 128.
		//
		if (getWidth() > 128)
		{
			// The blit area is capped at 128 pixels in each direction and centered; a smaller
			// canvas uses its full size starting at 0.
			x = originX;
			width = 128;
		}
		else
		{
			x = 0;
			width = getWidth();
		}
		if (getHeight() > 128)
		{
			y = originY;
			height = 128;
		}
		else
		{
			y = 0;
			height = getHeight();
		}
		title = theName;
		// A new screen starts out ready, so it stays shown until hide or openChild clears the
		// flag.
		ready = true;
	}

	/** Creates a new child screen, assigning the parent of that screen as the
	 * passed screen.
	 *
	 */
	public Screen(String theName, Screen screenParent)
	{
		this(theName);
		parent = screenParent;
	}
	/** Paint the given Graphic surface.  This should be overridden to
	 * actually implement the game state.
	 */
	public void paint(Graphics g) { }
	/**
	 * Override the parent screen
	 */
	 public void setParent(Screen s)
	 {
		parent = s;
	 }
	
	/**
	 * 
	 * Returns the parent screen, or null if there is none.
	 */
	protected Screen getParent()
	{
		return parent;
	}

	
	
	/**
	 * 
	 * get - retrieve a value from the PUT/GET collection.
	 * @param key the key whose value we want.
	 * @return the associated value.
	 */
	public Object get(String key)
	{
		// The loop does not break, so it ends with the index of the last matching key, which is
		// the most recent put for that key.
		int index = -1;
		
		//
		// Check that we have values.
		//
		if (values == null) return null;
		//
		// Search for the key in our "local" key vector.  The index
		// of the key value is the index of the value in the value
		// array.
		//
		for (int i = 0; i < keys.size(); i++)
		{
			// The cast to String and equals mean that a null key argument never matches, but a
			// null key stored by put throws a NullPointerException here.
			if (((String) keys.elementAt(i)).equals(key))	index = i;
		}
		if (index == -1)	return null;
		return values.elementAt(index);
	}
	
	/** Updates data.  Should be overridden to actually implement
	 * the game state updates.  Called when the screen is opened.
	 */
	public void onOpen()  { }
	
	/**
	 * 
	 * clear - clear the values from the Vectors used for PUT/GET
	 * operations.
	 *
	 */
	public void clear()
	{
		// Both vectors are dropped together, which keeps the pairing between them consistent.
		values = null;
		keys = null;
	}
	
	/** Called when an item in the menu is selected
	 */
	public void commandAction(Command c, Displayable s) { }
	/**
	 * Return the title of the screen
	 */
	public String getScreenTitle() { return title; } 
	/**
	 * 
	 * onTick - called on every pass of the game loop while the screen is ready
	 */
	public void onTick() { }
	
	
	/**
	 * 
	 * getInt - retrieve local integer value from the PUT/GET collection.
	 * @param key the key whose value we want.
	 * @return the associated value.
	 */
	public int getInt(String key)
	{
		int index = -1;
		
		//
		// Search for the key in our "local" key vector.  The index
		// of the key value is the index of the value in the value
		// array.
		//
		if (values == null)  return 0;
		for (int i = 0; i < keys.size(); i++)
		{
			if (((String) keys.elementAt(i)).equals(key))	index = i;
		}
		if (index == -1) return 0;
		// This throws ClassCastException if the key was stored through put with a value that is
		// not an Integer.
		return ((Integer) values.elementAt(index)).intValue();
	}
	
	//
	// Set/get ready flag for the screen.
	//
	protected void setReady(boolean newReady)
	{
		ready = newReady;
	}
	protected boolean isReady()
	{
		return ready;
	}
	
}
