package app.ui;

import java.io.DataInputStream;

/** Reads raw bytes from the MIDlet's resource files. */
public class Storage {

	/**
	 * Returns length bytes of the resource name, starting at byte offset. The resource is found
	 * as Sprite finds its images, with a leading "/".
	 */
	public static byte[] read(String name, int length, int offset) {
		// length must not be negative: the array is made outside the try, so that error reaches
		// the caller.
		byte[] data = new byte[length];
		try {
			DataInputStream in = new DataInputStream(Storage.class.getResourceAsStream("/" + name));
			in.skipBytes(offset);
			in.readFully(data);
			in.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// On any failure, including a missing resource, the error is only printed and the array
		// comes back with zeros wherever reading stopped.
		return data;
	}
}
