/*
 * Shows a short option menu with two arrows that swing beside the selected row, and hands control
 * to another screen when the player confirms. onOpen pulls the shared player data by key, loads
 * sprites and sounds, and sets changed last; paint and keyPressed do nothing until changed is set.
 * keyPressed moves cursor and, on fire, stores the target in activeScreen and sets confirmed. The
 * next paint then draws the loading image and calls openChild. onClose clears changed and releases
 * what onOpen loaded.
 */
import app.ui.Sound;
import app.ui.Screen;
import app.ui.Sprite;
import javax.microedition.lcdui.Graphics;

public class SelectCanvas extends Screen {

	Sprite selectBackground;
	Sprite[] textSprites;
	Sprite arrowLeft;
	Sprite arrowRight;
	Sprite loadingSprite;
	Sprite loadingImage;
	/**
	 * Screen that paint opens once confirmed is set; it starts as the parent and is replaced by
	 * the row chosen with fire.
	 */
	Screen activeScreen;

	/**
	 * paintMenu reads only every fourth entry, at (frameTick & 0x3f) << 2, and shifts it right by
	 * 5, so the arrow offset runs from 3 down to -4 pixels and back over 64 ticks.
	 */
	final static byte SINE_TABLE[] = new byte[256];
	static {
		SINE_TABLE[0] = 127; // 127 * cos(2 * pi * i / 256)
		SINE_TABLE[1] = 127;
		SINE_TABLE[2] = 127;
		SINE_TABLE[3] = 127;
		SINE_TABLE[4] = 126;
		SINE_TABLE[5] = 126;
		SINE_TABLE[6] = 126;
		SINE_TABLE[7] = 125;
		SINE_TABLE[8] = 124;
		SINE_TABLE[9] = 124;
		SINE_TABLE[10] = 123;
		SINE_TABLE[11] = 122;
		SINE_TABLE[12] = 121;
		SINE_TABLE[13] = 120;
		SINE_TABLE[14] = 119;
		SINE_TABLE[15] = 118;
		SINE_TABLE[16] = 117;
		SINE_TABLE[17] = 116;
		SINE_TABLE[18] = 115;
		SINE_TABLE[19] = 113;
		SINE_TABLE[20] = 112;
		SINE_TABLE[21] = 110;
		SINE_TABLE[22] = 109;
		SINE_TABLE[23] = 107;
		SINE_TABLE[24] = 105;
		SINE_TABLE[25] = 104;
		SINE_TABLE[26] = 102;
		SINE_TABLE[27] = 100;
		SINE_TABLE[28] = 98;
		SINE_TABLE[29] = 96;
		SINE_TABLE[30] = 94;
		SINE_TABLE[31] = 92;
		SINE_TABLE[32] = 90;
		SINE_TABLE[33] = 87;
		SINE_TABLE[34] = 85;
		SINE_TABLE[35] = 83;
		SINE_TABLE[36] = 80;
		SINE_TABLE[37] = 78;
		SINE_TABLE[38] = 75;
		SINE_TABLE[39] = 73;
		SINE_TABLE[40] = 70;
		SINE_TABLE[41] = 68;
		SINE_TABLE[42] = 65;
		SINE_TABLE[43] = 62;
		SINE_TABLE[44] = 60;
		SINE_TABLE[45] = 57;
		SINE_TABLE[46] = 54;
		SINE_TABLE[47] = 51;
		SINE_TABLE[48] = 48;
		SINE_TABLE[49] = 45;
		SINE_TABLE[50] = 42;
		SINE_TABLE[51] = 39;
		SINE_TABLE[52] = 36;
		SINE_TABLE[53] = 33;
		SINE_TABLE[54] = 30;
		SINE_TABLE[55] = 27;
		SINE_TABLE[56] = 24;
		SINE_TABLE[57] = 21;
		SINE_TABLE[58] = 18;
		SINE_TABLE[59] = 15;
		SINE_TABLE[60] = 12;
		SINE_TABLE[61] = 9;
		SINE_TABLE[62] = 6;
		SINE_TABLE[63] = 3;
		SINE_TABLE[64] = 0;
		SINE_TABLE[65] = -3;
		SINE_TABLE[66] = -6;
		SINE_TABLE[67] = -9;
		SINE_TABLE[68] = -12;
		SINE_TABLE[69] = -15;
		SINE_TABLE[70] = -18;
		SINE_TABLE[71] = -21;
		SINE_TABLE[72] = -24;
		SINE_TABLE[73] = -27;
		SINE_TABLE[74] = -30;
		SINE_TABLE[75] = -33;
		SINE_TABLE[76] = -36;
		SINE_TABLE[77] = -39;
		SINE_TABLE[78] = -42;
		SINE_TABLE[79] = -45;
		SINE_TABLE[80] = -48;
		SINE_TABLE[81] = -51;
		SINE_TABLE[82] = -54;
		SINE_TABLE[83] = -57;
		SINE_TABLE[84] = -60;
		SINE_TABLE[85] = -62;
		SINE_TABLE[86] = -65;
		SINE_TABLE[87] = -68;
		SINE_TABLE[88] = -70;
		SINE_TABLE[89] = -73;
		SINE_TABLE[90] = -75;
		SINE_TABLE[91] = -78;
		SINE_TABLE[92] = -80;
		SINE_TABLE[93] = -83;
		SINE_TABLE[94] = -85;
		SINE_TABLE[95] = -87;
		SINE_TABLE[96] = -90;
		SINE_TABLE[97] = -92;
		SINE_TABLE[98] = -94;
		SINE_TABLE[99] = -96;
		SINE_TABLE[100] = -98;
		SINE_TABLE[101] = -100;
		SINE_TABLE[102] = -102;
		SINE_TABLE[103] = -104;
		SINE_TABLE[104] = -105;
		SINE_TABLE[105] = -107;
		SINE_TABLE[106] = -109;
		SINE_TABLE[107] = -110;
		SINE_TABLE[108] = -112;
		SINE_TABLE[109] = -113;
		SINE_TABLE[110] = -115;
		SINE_TABLE[111] = -116;
		SINE_TABLE[112] = -117;
		SINE_TABLE[113] = -118;
		SINE_TABLE[114] = -119;
		SINE_TABLE[115] = -120;
		SINE_TABLE[116] = -121;
		SINE_TABLE[117] = -122;
		SINE_TABLE[118] = -123;
		SINE_TABLE[119] = -124;
		SINE_TABLE[120] = -124;
		SINE_TABLE[121] = -125;
		SINE_TABLE[122] = -126;
		SINE_TABLE[123] = -126;
		SINE_TABLE[124] = -126;
		SINE_TABLE[125] = -127;
		SINE_TABLE[126] = -127;
		SINE_TABLE[127] = -127;
		SINE_TABLE[128] = -127;
		SINE_TABLE[129] = -127;
		SINE_TABLE[130] = -127;
		SINE_TABLE[131] = -127;
		SINE_TABLE[132] = -126;
		SINE_TABLE[133] = -126;
		SINE_TABLE[134] = -126;
		SINE_TABLE[135] = -125;
		SINE_TABLE[136] = -124;
		SINE_TABLE[137] = -124;
		SINE_TABLE[138] = -123;
		SINE_TABLE[139] = -122;
		SINE_TABLE[140] = -121;
		SINE_TABLE[141] = -120;
		SINE_TABLE[142] = -119;
		SINE_TABLE[143] = -118;
		SINE_TABLE[144] = -117;
		SINE_TABLE[145] = -116;
		SINE_TABLE[146] = -115;
		SINE_TABLE[147] = -113;
		SINE_TABLE[148] = -112;
		SINE_TABLE[149] = -110;
		SINE_TABLE[150] = -109;
		SINE_TABLE[151] = -107;
		SINE_TABLE[152] = -105;
		SINE_TABLE[153] = -104;
		SINE_TABLE[154] = -102;
		SINE_TABLE[155] = -100;
		SINE_TABLE[156] = -98;
		SINE_TABLE[157] = -96;
		SINE_TABLE[158] = -94;
		SINE_TABLE[159] = -92;
		SINE_TABLE[160] = -90;
		SINE_TABLE[161] = -87;
		SINE_TABLE[162] = -85;
		SINE_TABLE[163] = -83;
		SINE_TABLE[164] = -80;
		SINE_TABLE[165] = -78;
		SINE_TABLE[166] = -75;
		SINE_TABLE[167] = -73;
		SINE_TABLE[168] = -70;
		SINE_TABLE[169] = -68;
		SINE_TABLE[170] = -65;
		SINE_TABLE[171] = -62;
		SINE_TABLE[172] = -60;
		SINE_TABLE[173] = -57;
		SINE_TABLE[174] = -54;
		SINE_TABLE[175] = -51;
		SINE_TABLE[176] = -48;
		SINE_TABLE[177] = -45;
		SINE_TABLE[178] = -42;
		SINE_TABLE[179] = -39;
		SINE_TABLE[180] = -36;
		SINE_TABLE[181] = -33;
		SINE_TABLE[182] = -30;
		SINE_TABLE[183] = -27;
		SINE_TABLE[184] = -24;
		SINE_TABLE[185] = -21;
		SINE_TABLE[186] = -18;
		SINE_TABLE[187] = -15;
		SINE_TABLE[188] = -12;
		SINE_TABLE[189] = -9;
		SINE_TABLE[190] = -6;
		SINE_TABLE[191] = -3;
		SINE_TABLE[192] = 0;
		SINE_TABLE[193] = 3;
		SINE_TABLE[194] = 6;
		SINE_TABLE[195] = 9;
		SINE_TABLE[196] = 12;
		SINE_TABLE[197] = 15;
		SINE_TABLE[198] = 18;
		SINE_TABLE[199] = 21;
		SINE_TABLE[200] = 24;
		SINE_TABLE[201] = 27;
		SINE_TABLE[202] = 30;
		SINE_TABLE[203] = 33;
		SINE_TABLE[204] = 36;
		SINE_TABLE[205] = 39;
		SINE_TABLE[206] = 42;
		SINE_TABLE[207] = 45;
		SINE_TABLE[208] = 48;
		SINE_TABLE[209] = 51;
		SINE_TABLE[210] = 54;
		SINE_TABLE[211] = 57;
		SINE_TABLE[212] = 60;
		SINE_TABLE[213] = 62;
		SINE_TABLE[214] = 65;
		SINE_TABLE[215] = 68;
		SINE_TABLE[216] = 70;
		SINE_TABLE[217] = 73;
		SINE_TABLE[218] = 75;
		SINE_TABLE[219] = 78;
		SINE_TABLE[220] = 80;
		SINE_TABLE[221] = 83;
		SINE_TABLE[222] = 85;
		SINE_TABLE[223] = 87;
		SINE_TABLE[224] = 90;
		SINE_TABLE[225] = 92;
		SINE_TABLE[226] = 94;
		SINE_TABLE[227] = 96;
		SINE_TABLE[228] = 98;
		SINE_TABLE[229] = 100;
		SINE_TABLE[230] = 102;
		SINE_TABLE[231] = 104;
		SINE_TABLE[232] = 105;
		SINE_TABLE[233] = 107;
		SINE_TABLE[234] = 109;
		SINE_TABLE[235] = 110;
		SINE_TABLE[236] = 112;
		SINE_TABLE[237] = 113;
		SINE_TABLE[238] = 115;
		SINE_TABLE[239] = 116;
		SINE_TABLE[240] = 117;
		SINE_TABLE[241] = 118;
		SINE_TABLE[242] = 119;
		SINE_TABLE[243] = 120;
		SINE_TABLE[244] = 121;
		SINE_TABLE[245] = 122;
		SINE_TABLE[246] = 123;
		SINE_TABLE[247] = 124;
		SINE_TABLE[248] = 124;
		SINE_TABLE[249] = 125;
		SINE_TABLE[250] = 126;
		SINE_TABLE[251] = 126;
		SINE_TABLE[252] = 126;
		SINE_TABLE[253] = 127;
		SINE_TABLE[254] = 127;
		SINE_TABLE[255] = 127;
	}

	/**
	 * Nonzero after fire, which makes paint switch to activeScreen instead of drawing the menu.
	 */
	int confirmed;
	int frameTick;
	PlayerData playerProfile;
	HighScores highScores;

	int optionCount;
	int menuState;
	int cursor;
	Sound moveSound;
	Sound selectSound;
	public Screen playScreen;
	public Screen helpScreen;
	/**
	 * Set to 1 when the display is wider or taller than 128 pixels; paint then blacks out the
	 * whole display once before clipping to the screen area.
	 */
	int clearScreen;
	
	/**
	 * Drops the sprites and sounds that onOpen loaded. If moveSound is null, the first call
	 * throws, the catch swallows it, and the remaining fields keep their values.
	 */
	public void onClose()
    {
		try {
			// Clearing changed first stops paint and keyPressed from using the fields that are set
			// to null below.
			super.changed = false;
	        moveSound.end();
	        selectSound.end();
	        moveSound = null;
	        selectSound = null;
	        selectBackground = null;
			textSprites = null;
			arrowLeft = null;
			arrowRight = null;
			loadingImage = null;
			System.gc();
			
		} catch (Exception ex) {
		}
    }


	public SelectCanvas() {
		super("select");
	}

	
    public void paint(Graphics g) {
    	if (changed) {
	    	try {
				// The cast applies before the shift, so this is the low 32 bits of the clock
				// shifted right by 4 and steps every 16 ms; it may be negative, but paintMenu
				// masks it to 0 through 63. A full arrow swing takes 64 steps, about 1024 ms.
				frameTick =(int)System.currentTimeMillis()>>4;
				if (clearScreen == 1) {
					g.setClip(0, 0, getWidth(), getHeight());
					g.setColor(0x00000000);
					g.fillRect(0, 0, getWidth(), getHeight());
					clearScreen = 0;
				}
				// All later drawing is limited to the screen's own x, y, width and height.
				g.setClip(x, y, width, height);
				// Once confirmed, paint draws only the loading image and calls openChild; the menu
				// is no longer drawn.
				if (confirmed > 0) {
					loadingImage.draw(g, originX + 45, originY + 120);
					openChild(activeScreen);
				} else {
					selectBackground.draw(g, originX, originY);
					paintMenu(g);
				}
				
			} catch (Exception e) {
				// Drawing errors are printed and swallowed, so one bad frame does not stop later
				// repaints.
				System.out.println("menu: " + e.toString());
			}
    	}
	}  
    
    /**
     * A key only changes cursor, confirmed and activeScreen; the screen switch itself waits for
     * the next paint.
     */
    public void keyPressed(int keyCode) {
    	if (changed) {
	    	int code = getGameAction(keyCode);
			 
			if (code == UP) {
				// Clamped at row 0, so repeated up presses stay on the first row.
				cursor--;
				if (cursor < 0) {
					cursor = 0;
				}
				// Sounds play only while soundSetting is above zero; down sets it to 3.
				if (playerProfile.soundSetting > 0) {
					moveSound.play();
				}
			}
	
			if (code == DOWN) {
				cursor++;
				// Clamped to optionCount - 1, which is 1 with the two options set in onOpen.
				if (cursor > optionCount - 1) {
					cursor = optionCount - 1;
				}
				if (playerProfile.soundSetting > 0) {
					moveSound.play();
				}
			}
	
			if (code == FIRE) {
				if (playerProfile.soundSetting > 0) {
					selectSound.play();
				}
				// Row 0 opens helpScreen with levelIndex 0. Row 1 opens playScreen with
				// levelIndex 5.
				if (cursor == 0) {
					playerProfile.levelIndex = 0;
					activeScreen = helpScreen;
				}
				if (cursor == 1) {
					playerProfile.levelIndex = 5;
					activeScreen = playScreen;
				}
				if (cursor == 2) {
					playerProfile.levelIndex = 6;
					activeScreen = playScreen;
				}
				// Set whatever the row; if cursor matched none of the branches above, activeScreen
				// stays the parent set in onOpen.
				confirmed = 1;
			}
		}
	}  
    /**
     * The shared objects are fetched outside the try. changed is set only at the end of the try,
     * so if a load fails the catch swallows the error and changed keeps its previous value.
     */
    public void onOpen()
    {
    	playerProfile = (PlayerData) get("playerdata");
		highScores = (HighScores) get("highscores");
		Sound.compute(0, 100);
		
	    try {
	    	// Default target until fire picks a row.
	    	activeScreen = getParent();
	    	confirmed = 0;
	    	
	    	loadingSprite = new Sprite("loading.dat");
			// Keeps only a 38 by 8 region from the top-left of loading.dat, then drops the full
			// sprite and requests garbage collection before the larger sprites are loaded.
			loadingImage = loadingSprite.subImage(0, 0, 38, 8);
			loadingSprite = null;
			System.gc();
	    	
			selectBackground = new Sprite("selbg.dat");

			// Three row sprites are loaded; paintMenu draws only the first optionCount of them.
			textSprites = new Sprite[3];
			textSprites[0] = new Sprite("seltext1.dat", true);
			textSprites[1] = new Sprite("seltext2.dat", true);
			textSprites[2] = new Sprite("seltext3.dat", true);
			loadingSprite = null;
			System.gc();
		    
		    arrowLeft = new Sprite("sarrow1.dat", true);
			arrowRight = new Sprite("sarrow2.dat", true);

			moveSound = new Sound("move");
			selectSound = new Sound("select");
			
			frameTick = 0;
		    cursor = 0;
		    menuState = 0;
		    // With two options, paintMenu starts the rows at y 48 and cursor runs from 0 to 1.
		    optionCount = 2;
		    if (getWidth() > 128 || getHeight() > 128 ) {
		    	clearScreen = 1;
		    }
		    
		    super.changed = true;
		} catch (Exception ex) {
		}     
    }
  
    /**
     * Rows sit 24 pixels apart, starting at y 48 with two options or at 36 otherwise, so two
     * options put the rows at 48 and 72 from the origin. The arrows are drawn at the y of the
     * selected row.
     */
    public void paintMenu(Graphics g) {
    	
		int y;
		int x = 12;
		if (optionCount == 2) {
			y = 48;
		} else {
			y = 36;
		}
		
		for (int i = 0; i < optionCount; i++) {
			textSprites[i].draw(g, originX + x, originY + y);
			y += 24;
		}
		// Arrows swing in and out with the frame counter
		int left, right;
		// Each row has its own base x pair. The table offset is added on the left and subtracted
		// on the right, so the arrows move toward and away from each other together. At table
		// index 0 the offset is 3, so row 0 places them at 15 and 105.
		if (cursor == 0) {	
			left = 12 + (SINE_TABLE[(frameTick & 0x3f) << 2] >> 5);
			right = 108 - (SINE_TABLE[(frameTick & 0x3f) << 2] >> 5);
		} else if (cursor == 1) {
			left = 4 + (SINE_TABLE[(frameTick & 0x3f) << 2] >> 5);
			right = 116 - (SINE_TABLE[(frameTick & 0x3f) << 2] >> 5);
		} else {
			left = 8 + (SINE_TABLE[(frameTick & 0x3f) << 2] >> 5);
			right = 112 - (SINE_TABLE[(frameTick & 0x3f) << 2] >> 5);
		}

		// Uses the same start and spacing as the row loop, so the arrows line up with the selected
		// row.
		if (optionCount == 2) {
			y = 48 + cursor * 24;
		} else {
			y = 36 + cursor * 24;
		}
		arrowLeft.draw(g, originX + left, originY + y);
		arrowRight.draw(g, originX + right, originY + y);
		
	}
}
