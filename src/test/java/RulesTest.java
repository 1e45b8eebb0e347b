/*
 * Checks the rules the screens depend on, mostly by calling game objects directly instead of
 * sending keys: score insertion, the saved record, the language file, sprite slicing, row
 * generation, steering, carrying, and the end of play. idleGame keeps the game screen from moving
 * on its own, and step supplies one 32 ms tick at a time.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import app.ui.Screen;
import app.ui.Sprite;

/** The rules that the jobs rest on: the score table, the language file and the falling game. */
public class RulesTest {

	@Test
	public void insertKeepsTheTableSortedAndQualifiesNeedsABetterScore() {
		HighScores table = new HighScores();
		// init(5, 250, 50) fills the table with 250, 200, 150, 100 and 50. "tie.." goes after the
		// existing 200. "none." ties with the last entry and falls off, and 999 pushes out the
		// last entry.
		table.init(5, 250, 50);
		table.insertScore("tie..", 200);
		table.insertScore("none.", 100);
		table.insertScore("top..", 999);
		assertArrayEquals(new int[] { 999, 250, 200, 200, 150 }, table.scores);
		assertArrayEquals(new String[] { "top..", "karma", "karma", "tie..", "karma" }, table.names);
		// A score qualifies only if it is strictly above the lowest entry: 151 beats 150, but 150
		// does not.
		assertEquals(1, table.qualifies(151));
		assertEquals(0, table.qualifies(150));
	}

	@Test
	public void savedScoresLoadBackThroughTheRecordMixing() throws Exception {
		Phone.start();
		HighScores saved = new HighScores();
		saved.init(5, 250, 50);
		// 0x7FC080FF sets bits in all four bytes of the score. The loaded table starts with a
		// different default layout, so the arrays can only match if the values were read back.
		saved.insertScore("mixed", 0x7FC080FF);
		saved.version = 7;
		saved.saveScores("rulestest");
		HighScores loaded = new HighScores();
		loaded.init(5, 0, 0);
		loaded.loadScores("rulestest");
		assertArrayEquals(saved.names, loaded.names);
		assertArrayEquals(saved.scores, loaded.scores);
		assertEquals(7, loaded.version);
	}

	@Test
	public void checksumKeepsItsFactorInTheLowThreeBits() {
		// "abcde" sums to 495, so score 0 mixes to 1337 % 507 = 323, whose low bits pick factor 3.
		assertEquals(((323 * -2 + 121214) << 3) + 3, new HighScores().computeChecksum("abcde", 0));
	}

	@Test
	public void loadReadsTheHeaderAndEveryString() {
		PlayerData data = new PlayerData();
		data.load("language.dat");
		assertArrayEquals(new String[] { "get ready", "lives", "level", "press a key", "game over", "high scores", "down",
				"enter your name", "fall down the", "shaft through", "gaps in the rows", "left and right", "steer you.",
				"do not let a row", "carry you up!" }, data.texts);
		// The last seven strings, from "fall down the" to "carry you up!", are the help lines.
		assertEquals(7, data.helpLineCount);
		assertEquals(16, data.tileWidth);
		assertEquals(16, data.tileHeight);
		assertEquals(88, data.soundIconX);
		assertEquals(88, data.secondIconX);
	}

	@Test
	public void aSlicedSpriteCanStillBeFilled() throws Exception {
		Phone.start();
		Sprite sheet = new Sprite(16, 16, 0);
		sheet.subImage(8, 8, 8, 8);
		// The test passes if fill completes without throwing after the sheet has been sliced.
		sheet.fill(0xFFFFFF);
	}

	/** The game screen loaded for a level while the main menu is shown, so that only the test moves it. */
	static RunnerCanvas idleGame(int level) throws InterruptedException {
		down d = Phone.start();
		// With the main menu showing, the game loop does not update the game screen. onOpen still
		// loads the level the test has chosen.
		Phone.open(d.dmenuScreen);
		d.profile.levelIndex = level;
		d.gameScreen.onOpen();
		return d.gameScreen;
	}

	/** One frame of the game, as if one tick of 32 ms had passed. */
	static void step(RunnerCanvas game) {
		// Moving lastTime back by 32 ms makes update see exactly one tick since the previous
		// frame.
		game.lastTime = System.currentTimeMillis() - 32;
		game.update();
	}

	@Test
	public void everyGeneratedRowHasAGapAndAResetRowIsEmpty() throws Exception {
		RunnerCanvas game = idleGame(0);
		// Row 1 occupies grid cells 6 to 11, six cells per row. Each of the 64 pattern starts must
		// leave a 0 cell, and each puts the row at offset 2048.
		for (int start = 0; start < 64; start++) {
			game.patternIndex = start;
			game.generateRow(1);
			byte[] row = Arrays.copyOfRange(game.obstacleGrid, 6, 12);
			assertTrue("row from pattern " + start, Arrays.toString(row).contains("0"));
			assertEquals(2048, game.obstacleOffsets[1]);
		}
		game.obstacleOffsets[1] = 0;
		// resetRow clears all six cells and moves an offset of 0 back to 2048.
		game.resetRow(1);
		assertArrayEquals(new byte[6], Arrays.copyOfRange(game.obstacleGrid, 6, 12));
		assertEquals(2048, game.obstacleOffsets[1]);
	}

	@Test
	public void steeringMovesThePlayerUntilTheWalls() throws Exception {
		RunnerCanvas game = idleGame(0);
		game.player.y = 64 << 4;
		game.leftHeld = 1;
		step(game);
		// 896 is 56 px written as a value shifted left by 4, so one step to the left must go below
		// it.
		assertTrue(game.player.x < 896);
		for (int i = 0; i < 11; i++) step(game);
		// Twelve steps to the left end at 256, which is 16 px, and 22 steps to the right end at
		// 1536, which is 96 px.
		assertEquals(256, game.player.x);
		game.leftHeld = 0;
		game.rightHeld = 1;
		for (int i = 0; i < 22; i++) step(game);
		assertEquals(1536, game.player.x);
		game.player.x = 1500;
		game.player.maxSpeed = 256;
		// From x = 1500, a step at a speed of up to 256 could pass 1536, but x stops at that wall.
		step(game);
		assertEquals(1536, game.player.x);
	}

	@Test
	public void aTileCarriesThePlayerAndAGapLetsItFall() throws Exception {
		RunnerCanvas game = idleGame(0);
		game.player.y = 64 << 4;
		game.obstacleOffsets[0] = 70 << 4;
		game.obstacleGrid[3] = 1; // the cell under x = 56 px
		step(game);
		// With the tile solid, one step puts the player in state 2 and sets y to 16 px above the
		// row at 70 px.
		assertEquals(2, game.playerState);
		assertEquals((70 - 16) << 4, game.player.y);
		game.obstacleGrid[3] = 0;
		step(game);
		step(game);
		// Once the cell is cleared, two steps put the player in state 1. x stays at 64 px and y
		// moves down.
		assertEquals(1, game.playerState);
		assertEquals(64 << 4, game.player.x);
		assertTrue(game.player.y > (70 - 16) << 4);
	}

	/** Shows the game, puts the player at an end between two frames, and waits for the screen it opens. */
	static void endPlay(down d, int level, int lives, boolean carried, Screen expected) throws InterruptedException {
		d.profile.levelIndex = level;
		d.profile.lives = lives;
		RunnerCanvas game = Phone.open(d.gameScreen);
		// The change runs on the event thread between two frames, so update never sees a half-set
		// state.
		Phone.between(() -> {
			game.player.scrollCounter = 0;
			if (carried) {
				game.player.y = 0;
				// Row 0 at 8 px with its six cells solid carries a player at y 0 to the top. The
				// other rows sit at 2048.
				game.obstacleOffsets = new int[] { 8 << 4, 2048, 2048, 2048 };
				Arrays.fill(game.obstacleGrid, 0, 6, (byte) 1);
			} else {
				game.endingPhase = 1;
				game.player.y = 2600;
			}
		});
		Phone.shows(expected);
	}

	@Test
	public void eachEndOfPlayOpensItsScreen() throws Exception {
		down d = Phone.start();
		endPlay(d, 2, 3, true, d.fallScreen);
		// Being carried up costs a life: 3 leaves 2 and opens the between-lives screen, while 1
		// leaves 0 and opens game over.
		assertEquals(2, d.profile.lives);
		endPlay(d, 2, 1, true, d.gameOverScreen);
		assertEquals(0, d.profile.lives);
		endPlay(d, 3, 3, false, d.fallScreen);
		// Falling through in level 3 advances levelIndex to 4, and falling through in level 4
		// opens the win screen.
		assertEquals(4, d.profile.levelIndex);
		endPlay(d, 4, 3, false, d.winScreen);
	}
}
