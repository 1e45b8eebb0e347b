/*
 * Keeps a fixed-size high-score table as two parallel arrays sorted highest first, saves it to a
 * MIDP record store and can post the top entry to a web server. init must run first, because it
 * sizes the arrays that every other method indexes up to count. loadScores and saveScores share
 * the store field and the record buffers. The stored layout is one version byte as record 1,
 * followed by one mixed 9-byte record per entry. submitScore encodes entry 0 with its
 * computeChecksum value into a query string.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public class HighScores {
	public int count; // number of scores stored
	public String[] names;
	public int[] scores;
	public String data;
	public byte version;

	/**
	 * Fills every slot with the name "karma" and scores falling by inc from first, with a floor of
	 * zero: init(5, 250, 50) gives 250, 200, 150, 100, 50.
	 */
	void init(int max, int first, int inc) {
		count = max;
		names = new String[count];
		scores = new int[count];
		version = 0;
		for (int i = 0; i < count; i++) {
			names[i] = "karma";
			scores[i] = first;
			first = first - inc;
			if (first < 0) {
				first = 0;
			}
		}
	}

	void unload() {

	}

	void reset() {
	}

	/**
	 * Puts the entry above the first score it strictly beats, shifts the rest down one and drops
	 * the last; a tie goes below. Inserting 180 into 250, 200, 150, 100, 50 gives 250, 200, 180,
	 * 150, 100.
	 */
	void insertScore(String newName, int newScore) {
		int i, j;
		for (i = 0; i < count; ++i) {
			if (newScore > scores[i]) {
				for (j = count - 1; j > i; --j) {
					names[j] = names[j - 1];
					scores[j] = scores[j - 1];
				}
				names[i] = newName;
				scores[i] = newScore;
				break;
			}
		}
	}

	/**
	 * Uses the same strict test as insertScore, so 1 means insertScore would change the table.
	 */
	int qualifies(int score) {
		int i;
		for (i = 0; i < count; ++i) {
			if (score > scores[i]) {
				return 1;
			}
		}
		return 0;
	}

	RecordStore store;
	byte[] recordBuf = null;
	byte[] flagBuf = null;

	/**
	 * If the store is missing or has fewer than count + 1 records, the exception is printed and
	 * the entries not yet read keep their init values.
	 */
	void loadScores(String recordName) {
		int i, numRecords, j;

		try {
			store = RecordStore.openRecordStore(recordName, false);
			numRecords = store.getNumRecords();
			recordBuf = new byte[9];
			flagBuf = new byte[1];
			if (numRecords > 0) {
				store.getRecord(1, flagBuf, 0);
				version = flagBuf[0];

				for (i = 0; i < count; ++i) {
					// Walking backward undoes the mixing in saveScores, because each byte is XORed
					// with a neighbour that is still mixed: 1, 3, 0 turns back into 1, 2, 3.
					store.getRecord(i + 2, recordBuf, 0);

					// Unmix the record
					for (j = 8; j >= 1; --j)
						recordBuf[j] = (byte) (recordBuf[j] ^ recordBuf[j - 1]);

					names[i] = new String(recordBuf, 0, 5);

					scores[i] = ((recordBuf[5] & 0xFF) << 24)
							+ ((recordBuf[6] & 0xFF) << 16)
							+ ((recordBuf[7] & 0xFF) << 8)
							+ (recordBuf[8] & 0xFF);
				}
			}
			store.closeRecordStore();

		} catch (Exception ex) {
			System.out.println("load highscores " + ex.toString());
		}
	}

	/**
	 * A table where every name is still "karma", as init leaves it, is not written.
	 */
	void saveScores(String recordName) {
		int i, j;
		boolean allKarma = true;

		for (i = 0; i < count; ++i) {
			if (!names[i].equals("karma")) {
				allKarma = false;
			}
		}
		if (allKarma == true) {
			return;
		}

		try {
			// MIDP will not delete an open store, so it is closed first; recreating the store
			// restarts record IDs at 1, which keeps the layout that loadScores expects.
			store.closeRecordStore();
		} catch (Exception ex) {
		}

		try {
			RecordStore.deleteRecordStore(recordName);
		} catch (Exception ex) {
		}

		try {
			store = RecordStore.openRecordStore(recordName, true);

			j = store.getNumRecords();

			recordBuf = new byte[9];
			flagBuf = new byte[1];
			flagBuf[0] = version;
			store.addRecord(flagBuf, 0, 1);

			for (i = 0; i < count; ++i) {
				// Each name must encode to at least five bytes, or arraycopy throws into the catch
				// below and the save stops partway.
				System.arraycopy(names[i].getBytes(), 0, recordBuf, 0, 5);

				recordBuf[5] = (byte) ((scores[i] & 0xff000000) >> 24);
				recordBuf[6] = (byte) ((scores[i] & 0x00ff0000) >> 16);
				recordBuf[7] = (byte) ((scores[i] & 0x0000ff00) >> 8);
				recordBuf[8] = (byte) (scores[i] & 0x000000ff);

				// Mix the record before storing it
				for (j = 1; j < 9; ++j)
					recordBuf[j] = (byte) (recordBuf[j] ^ recordBuf[j - 1]);
				store.addRecord(recordBuf, 0, 9);
			}

			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("savehighscores " + ex.toString());
		}
	}

	static final int[] MIX_MULTIPLIERS = { 1, 2, -1, -2, 2, -1, 1, -2 };
	static final int[] MIX_OFFSETS = { -2313, 2, 1121, 121214, -3132, 612,
			-121, 2215 };

	/**
	 * For "karma" and 250: character sum 524, nameSizeMixer 536, scorePart 134265, index 1, result
	 * ((134265 * 2 + 2) << 3) + 1 = 2148257. The low three bits of the result hold the index. If
	 * the character sum plus 12 is a multiple of 1000, the modulo divides by zero.
	 */
	int computeChecksum(String name, int score) {
		int nameSum = 0;
		int scoreMixer = 1337;
		int lengthMixer = 12;

		for (int i = 0; i < name.length(); ++i) {
			nameSum += name.charAt(i);
		}

		int nameSizeMixer = (nameSum + lengthMixer) % 1000;
		int scorePart = (score * nameSizeMixer + (scoreMixer % nameSizeMixer));

		// Multiplication factor is between 0 and 7
		int multiplicationFactor = (scorePart & 0x07);

		return ((scorePart * MIX_MULTIPLIERS[multiplicationFactor] + MIX_OFFSETS[multiplicationFactor]) << 3)
				+ multiplicationFactor;
	}

	byte[] packet = null;

	/**
	 * names[0] must have at least five characters, or charAt throws before any connection is made.
	 * IOException from the connection propagates after both streams are closed.
	 */
	void submitScore(String gameUri, int gameid) throws IOException {
		String url;
		HttpConnection hconn = null;
		InputStream istrm = null;

		int checksum = computeChecksum(names[0], scores[0]);
		String playerName = names[0];

		packet = new byte[12];

		packet[0] = (byte) ((checksum & 0xff000000) >> 24); // Checksum
		packet[1] = (byte) ((checksum & 0x00ff0000) >> 16);
		packet[2] = (byte) ((checksum & 0x0000ff00) >> 8);
		packet[3] = (byte) (checksum & 0x000000ff);

		packet[4] = 5;

		// XOR of the first 5 bytes, placed right after them
		packet[5] = (byte) (packet[0] ^ packet[1] ^ packet[2] ^ packet[3] ^ packet[4]);

		for (int i = 0; i < 5; i++) {
			packet[6 + i] = (byte) playerName.charAt(i);
		}

		// XOR of the five name bytes, placed right after them
		packet[11] = (byte) (packet[6] ^ packet[7] ^ packet[8] ^ packet[9] ^ packet[10]);

		// Each byte is XORed with the previous encoded byte, then written as hex
		int key = 123;
		int cur;

		String msg = "";

		// Each byte becomes two hex digits, 24 in all.
		for (int i = 0; i < packet.length; i++) {
			packet[i] = (byte) (packet[i] ^ key);
			key = packet[i];

			cur = packet[i] & 0xff;

			if (cur < 16) {
				msg = msg + '0';
			}

			msg = msg + Integer.toHexString(cur);
		}

		url = gameUri + "/addscore.php?data=" + msg + "&g=" + gameid;
		try {
			hconn = (HttpConnection) Connector.open(url);
			istrm = hconn.openInputStream();
			hconn.getType();

			int len = (int) hconn.getLength();
			int chunk;
			if (len > 0) {
				byte[] data = new byte[len];
				istrm.read(data);
			} else {
				// A length of -1 means unknown, so the body is read to end of stream and
				// discarded.
				while ((chunk = istrm.read()) != -1) {
				}
			}
		} finally {
			if (istrm != null) {
				istrm.close();
			}
			if (hconn != null) {
				hconn.close();
			}
		}

	}

	void setData(byte[] d) {
		data = new String(d);
	}

}
