/*
 * Drives the running MIDlet through Phone, one test per screen or job. Each test opens its
 * starting screen, sends key events, and then waits until the expected screen becomes current or a
 * field reaches an expected value. Phone.start returns the MIDlet that is already running, so
 * tests share it. For that reason each test first sets the profile fields it depends on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, run in the real MIDlet as startGame joins its screens. */
public class GameJobsTest {

	/**
	 * Scans every live thread's stack for a frame inside app.ui.Game.run. This lets a test see
	 * that the game loop thread has ended after exit or destroyApp.
	 */
	static boolean gameLoopRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals("app.ui.Game") && frame.getMethodName().equals("run")) return true;
		return false;
	}

	/** Moves the cursor of a menu just opened down to a row and chooses it. */
	static void choose(MenuScreen menu, int row) throws InterruptedException {
		// Expects the cursor to start at row 0. The wait lets every DOWN be handled before FIRE
		// picks the row.
		for (int i = 0; i < row; i++) Phone.key(Canvas.DOWN);
		Phone.until(() -> menu.selectedIndex == row);
		Phone.key(Canvas.FIRE);
	}

	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception {
		// startGame goes back to the splash, so FIRE is sent only once splashState has reached 0.
		down d = Phone.start();
		d.startGame();
		Phone.shows(d.karmaScreen);
		Phone.until(() -> d.karmaScreen.splashState == 0);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void mainMenuRowsOpenTheirScreens() throws Exception {
		down d = Phone.start();
		MenuScreen menu = Phone.open(d.dmenuScreen);
		Phone.key(Canvas.UP);
		// Six downs from the top stop at row 4, the last row, instead of wrapping. One UP then
		// moves back to row 3.
		for (int i = 0; i < 6; i++) Phone.key(Canvas.DOWN);
		Phone.until(() -> menu.selectedIndex == 4);
		Phone.key(Canvas.UP);
		Phone.until(() -> menu.selectedIndex == 3);

		Phone.open(menu);
		d.profile.lives = 1;
		d.profile.levelIndex = 4;
		d.profile.rowsPassed = 77;
		// The first row starts a new game. It resets lives to 3 and levelIndex and rowsPassed to
		// 0, overwriting the values set just above.
		choose(menu, 0);
		Phone.shows(d.selectScreen);
		assertEquals(3, d.profile.lives);
		assertEquals(0, d.profile.levelIndex);
		assertEquals(0, d.profile.rowsPassed);

		Phone.open(menu);
		choose(menu, 1);
		Phone.shows(d.helpScreen);
		Phone.open(menu);
		choose(menu, 2);
		Phone.shows(d.optionsMenuScreen);
		Phone.open(menu);
		choose(menu, 3);
		Phone.shows(d.creditsScreen);

		Phone.open(menu);
		choose(menu, 4);
		// The exit row passes only when the MIDlet is no longer current and its loop thread has
		// stopped. A fresh start is then destroyed to check the same stop.
		Phone.until(() -> MIDletBridge.getCurrentMIDlet() != d && !gameLoopRunning());

		down closed = Phone.start();
		MIDletBridge.getMIDletAccess(closed).destroyApp(true);
		Phone.until(() -> !gameLoopRunning());
	}

	@Test
	public void modeSelectionStartsTheLevelsOrTheEndlessGame() throws Exception {
		down d = Phone.start();
		d.profile.levelIndex = 3;
		Phone.open(d.selectScreen);
		// FIRE on the first mode sets levelIndex back to 0 from 3 and shows the game help. Two
		// more FIREs get past the help to the game.
		Phone.key(Canvas.FIRE);
		Phone.shows(d.gameHelpScreen);
		assertEquals(0, d.profile.levelIndex);
		Phone.key(Canvas.FIRE);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.gameScreen);
		assertEquals(0, d.profile.levelIndex);
		// The '*' key code is pressed directly because it is not a game action. It leaves the game
		// for the main menu.
		Phone.press('*');
		Phone.shows(d.dmenuScreen);

		SelectCanvas select = Phone.open(d.selectScreen);
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.DOWN);
		Phone.until(() -> select.cursor == 1);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.gameScreen);
		// The second mode skips the help and starts at levelIndex 5.
		assertEquals(5, d.profile.levelIndex);
		Phone.press('*');
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void helpPagesTurnThenLeave() throws Exception {
		down d = Phone.start();
		TextScreen help = Phone.open(d.helpScreen);
		assertEquals(2, help.pageCount);
		Phone.key(Canvas.FIRE);
		// The first FIRE turns the page and leaves the help current. Only the second FIRE, on the
		// last of the two pages, returns to the menu.
		Phone.until(() -> help.keyCount == 1 && help.advanceFlag == 0);
		assertSame(help, Phone.current());
		Phone.key(Canvas.FIRE);
		Phone.shows(d.dmenuScreen);

		Phone.open(help);
		Phone.press('*');
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void playPassesRowsForScoreUntilStarOpensTheMenu() throws Exception {
		down d = Phone.start();
		d.profile.levelIndex = 5;
		int passedBefore = d.profile.rowsPassed;
		RunnerCanvas game = Phone.open(d.gameScreen);
		// A score above 0 shows that rows were passed, and rowsPassed must have grown with it.
		Phone.until(() -> game.score > 0);
		assertTrue(d.profile.rowsPassed > passedBefore);
		PlayerData player = d.profile;
		// A pause followed by a start keeps the same profile object and the same current game
		// screen.
		MIDletBridge.getMIDletAccess(d).pauseApp();
		MIDletBridge.getMIDletAccess(d).startApp();
		assertSame(player, d.profile);
		assertSame(game, Phone.current());
		Phone.press('*');
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void betweenLivesScreenReturnsToTheGame() throws Exception {
		down d = Phone.start();
		Phone.open(d.fallScreen);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.gameScreen);
		Phone.press('*');
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void gameOverLeadsToNameEntryOnlyForATableScore() throws Exception {
		down d = Phone.start();
		// The test relies on 51 qualifying for the table and 50 not.
		d.profile.rowsPassed = 51;
		Phone.open(d.gameOverScreen);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.nameEntryScreen);

		d.profile.rowsPassed = 50;
		Phone.open(d.gameOverScreen);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.dmenuScreen);
	}

	/** Presses a key on the name entry and waits until a paint has moved the cursor. */
	static void nameKey(TextScreen entry, int gameAction, int cursor) throws InterruptedException {
		Phone.key(gameAction);
		// keyPending back at 0 shows that a paint has consumed the key.
		Phone.until(() -> entry.nameCursor == cursor && entry.keyPending == 0);
	}

	static void letter(TextScreen entry, int gameAction, int times, char expected) throws InterruptedException {
		for (int i = 0; i < times; i++) Phone.key(gameAction);
		// Waits on the character under the cursor, so the given number of presses must land
		// exactly on the expected character.
		Phone.until(() -> entry.nameBuffer[entry.nameCursor] == expected);
	}

	@Test
	public void nameEntryPutsTheScoreInTheSavedTable() throws Exception {
		down d = Phone.start();
		d.profile.rowsPassed = 300;
		TextScreen entry = Phone.open(d.nameEntryScreen);
		// The waits follow the order the keys step through: after 'z' one UP gives '0', ten more
		// give ' ', and two more give 'b'.
		letter(entry, Canvas.DOWN, 12, 'z');
		letter(entry, Canvas.UP, 1, '0');
		letter(entry, Canvas.UP, 10, ' ');
		letter(entry, Canvas.UP, 2, 'b');
		nameKey(entry, Canvas.RIGHT, 1);
		letter(entry, Canvas.UP, 1, 'c');
		nameKey(entry, Canvas.LEFT, 0);
		// FIRE on each of the first four positions only moves the cursor. The fifth FIRE saves the
		// name and opens the scores.
		for (int i = 1; i < 5; i++) nameKey(entry, Canvas.FIRE, i);
		assertSame(entry, Phone.current());
		Phone.key(Canvas.FIRE);
		Phone.shows(d.scoresScreen);

		// The new 300 goes to the top, and the lowest default entry drops off the table.
		assertArrayEquals(new String[] { "bccde", "karma", "karma", "karma", "karma" }, d.highScores.names);
		assertArrayEquals(new int[] { 300, 250, 200, 150, 100 }, d.highScores.scores);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.optionsMenuScreen);
		// startGame loads the table again, so the new top row must have been saved.
		d.startGame();
		assertEquals("bccde", d.highScores.names[0]);
		assertEquals(300, d.highScores.scores[0]);
	}

	@Test
	public void optionsMenuKeepsUnavailableSettingsAndOpensItsScreens() throws Exception {
		down d = Phone.start();
		MenuScreen options = Phone.open(d.optionsMenuScreen);
		// FIRE on rows 0 and 1 leaves soundSetting at 3 and secondSetting at 2. The wait makes
		// sure each DOWN is handled before the next FIRE.
		for (int i = 1; i < 3; i++) {
			int row = i;
			Phone.key(Canvas.FIRE);
			Phone.key(Canvas.DOWN);
			Phone.until(() -> options.selectedIndex == row);
		}
		assertEquals(3, d.profile.soundSetting);
		assertEquals(2, d.profile.secondSetting);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.scoresScreen);

		Phone.open(options);
		choose(options, 3);
		// Row 3 only sets showError. The menu stays open, so DOWN and FIRE on row 4 still reach
		// the main menu.
		Phone.until(() -> options.showError == 1);
		Phone.key(Canvas.DOWN);
		Phone.until(() -> options.selectedIndex == 4);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void creditsCycleUntilFireOrStar() throws Exception {
		down d = Phone.start();
		TextScreen credits = Phone.open(d.creditsScreen);
		// creditIndex reaching 1 without any key shows that the credits advance on their own.
		Phone.until(() -> credits.creditIndex == 1);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.dmenuScreen);

		Phone.open(credits);
		Phone.press('*');
		Phone.shows(d.dmenuScreen);
	}

	@Test
	public void winScreenLeadsToTheNameEntry() throws Exception {
		down d = Phone.start();
		Phone.open(d.winScreen);
		Phone.key(Canvas.FIRE);
		Phone.shows(d.nameEntryScreen);
	}
}
