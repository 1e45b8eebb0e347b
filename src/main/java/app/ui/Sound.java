/*
 * Every Sound constructor and method has an empty body, so calls have no effect.
 */
package app.ui;

public class Sound {

	public Sound(String path) {  } 
	public Sound(int key, int value) {  }
	public void play() {}
	public void begin() {}
	public static void compute(int path, int name) {}
	public void end() {}

}
