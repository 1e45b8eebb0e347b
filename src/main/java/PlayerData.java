/*
 * Holds the player's fixed-point position, speed and per-level counters, which RunnerCanvas reads
 * and changes every frame, plus text and layout values that load fills. load reads an 8-byte
 * header for the body length and counts, then reads the body and splits it into textCount strings.
 */
import app.ui.Sprite;
import app.ui.Storage;

public class PlayerData{
int x;
int y;
int prevX;
int scrollCounter;
int bgScroll;
int speed;
int jumpIndex;
int maxSpeed;
int animFrame;
int rowsPassed;
int lives;
int spareCounter;
int levelIndex;
int gameId;
int soundSetting;
int secondSetting;
short tileWidth;
short tileHeight;
short soundIconX;
short secondIconX;
String[] texts;
int textCount;
int helpLineCount;
Sprite sprite;

public void load(String name) {
    // 8-byte header: big-endian total length, then counts and dimensions
    byte[] assetData = Storage.read(name, 8, 0);
    int assetLength = (assetData[0] & 0xFF) << 8;
    assetLength += assetData[1] & 0xFF;
    // The stored length counts the header, so bytes 0x01 0x08 mean 264 bytes in total and a
    // 256-byte body read from offset 8.
    assetLength -= 8;
    this.textCount = assetData[2];
    this.helpLineCount = assetData[3];
    this.tileWidth = assetData[4];
    this.tileHeight = assetData[5];
    this.soundIconX = assetData[6];
    this.secondIconX = assetData[7];
    this.texts = new String[this.textCount];
    assetData = Storage.read(name, assetLength, 8);
    int index = 0;
    // Each name is stored as a length byte followed by (length - 1) characters
    for (byte i = 0; i < this.textCount; i++) {
        byte nameLength = assetData[(index++)];
        this.texts[i] = new String(assetData, index, nameLength - 1);
        index += nameLength - 1;
    }
    assetData = null;
    System.gc();
}
}
