/*
 * Starts the game: builds the shared player profile and high-score table, creates every screen,
 * links the screens to each other and opens the first one. Every screen is constructed before any
 * is configured, because setParent calls and link fields refer to screens that are set up later in
 * startGame. Each screen is cleared, then given shared objects by key, then its own fields and
 * parent. The high-score table gets its defaults from init before loadScores replaces them from
 * the "down" store.
 */
import app.ui.Game;

public class down extends Game {
	PlayerData profile;
	HighScores highScores;
	MenuScreen dmenuScreen;
	MenuScreen optionsMenuScreen;
	TextScreen fallScreen;
	TextScreen gameOverScreen;
	TextScreen helpScreen;
	TextScreen gameHelpScreen;
	TextScreen scoresScreen;
	TextScreen creditsScreen;
	TextScreen nameEntryScreen;
	TextScreen karmaScreen;
	TextScreen winScreen;
	SelectCanvas selectScreen;
	RunnerCanvas gameScreen;

	public down() {
		appName = "Down";
	}
	
	/**
	 * Screen flow: karmaScreen returns to dmenuScreen, whose startScreen is selectScreen.
	 * selectScreen leads to gameScreen or gameHelpScreen. gameScreen leads to fallScreen,
	 * winScreen or gameOverScreen. gameOverScreen goes to nameEntryScreen or dmenuScreen.
	 * nameEntryScreen returns to scoresScreen, and scoresScreen returns to optionsMenuScreen.
	 */
	public void startGame()
    {
		super.setSleepInterval(-1);
		
		profile = new PlayerData();
		profile.load("language.dat");
		// These assignments come after load, so they replace whatever load set for these fields.
		profile.sprite = null;
		profile.secondSetting = 2;
		profile.soundSetting = 3;
		profile.lives = 3;
		profile.levelIndex = 0;
		profile.rowsPassed = 0;
		profile.spareCounter = 0;
		profile.gameId = 0;

		highScores = new HighScores();
		// Five entries from 250 down to 50 in steps of 50; loadScores overwrites them when the
		// "down" store exists.
		highScores.init(5, 250, 50);
		highScores.loadScores("down");

		karmaScreen = new TextScreen();
		winScreen = new TextScreen();
		selectScreen = new SelectCanvas();
		gameScreen = new RunnerCanvas();
		dmenuScreen = new MenuScreen();
		optionsMenuScreen = new MenuScreen();
		scoresScreen = new TextScreen();
		fallScreen = new TextScreen();
		gameOverScreen = new TextScreen();
		helpScreen = new TextScreen();
		gameHelpScreen = new TextScreen();
		nameEntryScreen = new TextScreen();
		creditsScreen = new TextScreen();

		// karma

		karmaScreen.clear();
		// Screens fetch shared objects by key in onOpen, so "playerdata" and "highscores" must
		// match the keys read there.
		karmaScreen.put("playerdata", profile);

		karmaScreen.backgroundPath = "karma.dat";
		karmaScreen.screenMode = 7;
		karmaScreen.setParent(dmenuScreen);

		// win

		winScreen.clear();
		winScreen.put("playerdata", profile);
		winScreen.message = "well done!";
		winScreen.backgroundPath = "";
		winScreen.screenMode = 0;
		winScreen.setParent(nameEntryScreen);

		// select

		selectScreen.clear();
		selectScreen.put("playerdata", profile);
		// SelectCanvas opens helpScreen for row 0 and playScreen for row 1; until a row is chosen,
		// its target is this parent.
		selectScreen.playScreen = gameScreen;
		selectScreen.helpScreen = gameHelpScreen;
		selectScreen.setParent(gameHelpScreen);

		// game

		gameScreen.clear();
		gameScreen.put("playerdata", profile);
		gameScreen.put("highscores", highScores);
		// gameScreen moves on through these four link fields.
		gameScreen.fallScene = fallScreen;
		gameScreen.winScene = winScreen;
		gameScreen.deathScene = gameOverScreen;
		gameScreen.menuScene = dmenuScreen;
		gameScreen.setParent(gameOverScreen);

		// fall

		fallScreen.clear();
		fallScreen.put("playerdata", profile);

		fallScreen.backgroundPath = "textbg.dat";
		fallScreen.textY = 64;
		fallScreen.screenMode = 1;
		fallScreen.displayMode = 1;
		fallScreen.setParent(gameScreen);

		// help

		helpScreen.clear();
		helpScreen.put("playerdata", profile);

		helpScreen.backgroundPath = "helpbg.dat";
		helpScreen.screenMode = 4;
		helpScreen.backgroundColor = 0;
		helpScreen.backgroundY = 72;
		helpScreen.linesPerPage = 5;
		helpScreen.setParent(dmenuScreen);

		// help

		gameHelpScreen.clear();
		gameHelpScreen.put("playerdata", profile);

		gameHelpScreen.backgroundPath = "helpbg.dat";
		gameHelpScreen.screenMode = 4;
		gameHelpScreen.backgroundColor = 0;
		gameHelpScreen.backgroundY = 72;
		gameHelpScreen.linesPerPage = 5;
		gameHelpScreen.setParent(gameScreen);

		// Gameover

		gameOverScreen.clear();
		gameOverScreen.put("playerdata", profile);
		gameOverScreen.put("highscores", highScores);
		// gameOverScreen goes on through one of these two fields.
		gameOverScreen.highScoreScreen = nameEntryScreen;
		gameOverScreen.noHighScoreScreen = dmenuScreen;

		gameOverScreen.backgroundPath = "textbg.dat";
		gameOverScreen.spareText = "gameover";
		gameOverScreen.screenMode = 3;
		gameOverScreen.setParent(dmenuScreen);

		creditsScreen.clear();
		creditsScreen.put("playerdata", profile);
		creditsScreen.backgroundPath = "textbg.dat";
		creditsScreen.screenMode = 5;
		creditsScreen.setParent(dmenuScreen);

		scoresScreen.clear();
		scoresScreen.put("playerdata", profile);
		scoresScreen.put("highscores", highScores);

		scoresScreen.backgroundPath = "textbg.dat";
		// Same store name that loadScores reads earlier in startGame.
		scoresScreen.storeName = "down";
		scoresScreen.screenMode = 2;
		scoresScreen.setParent(optionsMenuScreen);

		nameEntryScreen.clear();
		nameEntryScreen.put("playerdata", profile);
		nameEntryScreen.put("highscores", highScores);

		nameEntryScreen.screenMode = 6;
		nameEntryScreen.backgroundPath = "textbg.dat";
		// texts must have at least 8 entries after load.
		nameEntryScreen.message = profile.texts[7];
		// Five matches the five name bytes that HighScores stores per entry and that submitScore
		// sends.
		nameEntryScreen.nameLength = 5;
		nameEntryScreen.setParent(scoresScreen);

		// options menu

		optionsMenuScreen.clear();
		optionsMenuScreen.put("playerdata", profile);
		optionsMenuScreen.put("highscores", highScores);

		// Neither menu has a parent; both use dmenuScreen as their returnScreen.
		optionsMenuScreen.setParent(null);

		optionsMenuScreen.backgroundPath = "dmenu.dat";
		optionsMenuScreen.textPath = "dmenu1.dat";
		optionsMenuScreen.textPath = "dmenu2.dat";

		// useOptionsMode is 1 here and 0 on dmenuScreen; the item count, position, row height and
		// icon offsets match dmenuScreen's values.
		optionsMenuScreen.useOptionsMode = 1;

		optionsMenuScreen.itemCount = 5;
		optionsMenuScreen.menuX = 12;
		optionsMenuScreen.menuY = 72;
		optionsMenuScreen.rowHeight = 9;
		optionsMenuScreen.iconOffsetX = -8;
		optionsMenuScreen.iconOffsetY = 0;
		optionsMenuScreen.startScreen = selectScreen;
		optionsMenuScreen.helpScreen = helpScreen;
		// optionsScreen on both menus points to optionsMenuScreen.
		optionsMenuScreen.optionsScreen = optionsMenuScreen;
		optionsMenuScreen.creditsScreen = creditsScreen;
		optionsMenuScreen.scoresScreen = scoresScreen;
		optionsMenuScreen.returnScreen = dmenuScreen;

		// dmenu

		dmenuScreen.clear();
		dmenuScreen.put("playerdata", profile);
		dmenuScreen.put("highscores", highScores);

		dmenuScreen.setParent(null);

		dmenuScreen.backgroundPath = "dmenu.dat";
		dmenuScreen.plainPath = "dmenu1.dat";
		dmenuScreen.textPath = "dmenu2.dat";

		dmenuScreen.useOptionsMode = 0;

		dmenuScreen.itemCount = 5;
		dmenuScreen.menuX = 12;
		dmenuScreen.menuY = 72;
		dmenuScreen.rowHeight = 9;
		dmenuScreen.iconOffsetX = -8;
		dmenuScreen.iconOffsetY = 0;
		dmenuScreen.startScreen = selectScreen;
		dmenuScreen.helpScreen = helpScreen;
		dmenuScreen.optionsScreen = optionsMenuScreen;
		dmenuScreen.creditsScreen = creditsScreen;
		dmenuScreen.scoresScreen = scoresScreen;
		dmenuScreen.returnScreen = dmenuScreen;

		// karmaScreen is shown first, and its parent is dmenuScreen.
		openScreen(karmaScreen);
	}

}
