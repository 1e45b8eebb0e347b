package app.ui;

public class Holder {

	public Holder(String path) {  } 
	public Holder(int key, int value) {  }
	public void reset() {}
	public void begin() {}
	/**
	 * All members have empty bodies; constructing and calling them has no effect.
	 */
	public static void compute(int path, int name) {}
	public void end() {}

}
