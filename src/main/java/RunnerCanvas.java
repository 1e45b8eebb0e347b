/*
 * Runs one level of a vertical scrolling game in which four recycled rows of six tiles move up
 * past a player who falls through gaps and lands on tiles. onOpen loads the art for
 * player.levelIndex and calls initPlayer. After that, each paint draws background, rows, player
 * and score, then calls update. update advances scrolling by elapsed time, recycles rows, resolves
 * landing and steering, and may set nextScene with transitionFlag, which makes the next paint open
 * that scene instead. Key handlers only set the held flags that update reads, and initialized
 * gates both paint and keys.
 */
import app.ui.Sound;
import app.ui.Screen;
import app.ui.Sprite;
import javax.microedition.lcdui.Graphics;

public class RunnerCanvas
  extends Screen
{
  /**
   * generateRow uses only the low two bits of each entry to decide a cell, where zero leaves a
   * gap, and an entry % 6 to pick a forced gap. patternIndex wraps with & 0x3F, so the 64 entries
   * repeat as rows keep coming.
   */
  static final byte[] obstaclePattern = { 20, 7, 12, 21, 37, 6, 28, 9, 19, 4, 3, 15, 11, 14, 39, 21, 30, 25, 30, 31, 32, 6, 25, 12, 13, 36, 20, 16, 24, 31, 37, 34, 34, 26, 30, 23, 15, 14, 8, 33, 16, 18, 39, 5, 8, 38, 29, 16, 31, 30, 38, 1, 12, 30, 9, 23, 1, 38, 12, 2, 17, 36, 22, 4 };
  // Vertical step per frame, indexed by the player's jumpIndex
  static final byte[] stepSizes = { 0, 1, 3, 4, 6, 7, 9, 10, 12, 13, 15, 16, 18, 19, 20, 21, 22, 24, 25, 26, 26, 27, 28, 29, 29, 30, 31, 31, 31, 32, 32, 32, 32, 32, 32, 32, 31, 31, 31, 30, 29, 29, 28, 27, 26, 26, 25, 24, 22, 21, 20, 19, 18, 16, 15, 13, 12, 10, 9, 7, 6, 4, 3, 1 };
  Screen fallScene;
  Screen winScene;
  Screen deathScene;
  Screen menuScene;
  /**
   * Scene opened by the next paint once transitionFlag is above 0; onOpen starts it as the parent
   * screen.
   */
  Screen nextScene;
  Sprite background;
  Sprite sideLeft;
  Sprite sideRight;
  Sprite[] tiles;
  Sprite[] runFrames;
  Sprite[] glassFrames;
  Sprite[] digits;
  Sprite loadingImage;
  Sprite tempImage;
  Sound sfxJump;
  Sound sfxHit;
  /**
   * Four rows of six cells in row-major order; 0 is empty, otherwise the value minus one indexes
   * tiles.
   */
  byte[] obstacleGrid;
  /**
   * Vertical position of each row in 1/16 px; update lowers them all by the same scroll amount
   * each frame.
   */
  int[] obstacleOffsets;
  int score;
  int levelLength;
  /**
   * Row the player currently overlaps vertically, or -1.
   */
  int hitRow;
  PlayerData player;
  int leftHeld;
  int rightHeld;
  int upHeld;
  int downHeld;
  int fireHeld;
  /**
   * 0 when no row overlaps the player, 1 when the overlapped cell is a gap, 2 when standing on a
   * tile.
   */
  int playerState;
  int prevState;
  /**
   * When 1, rows, player and background are drawn upward from 112 px instead of downward from the
   * top, and the swim and alternative glass sprites are loaded.
   */
  int isWaterLevel;
  long startTime;
  long lastTime;
  long frameDelta;
  /**
   * Set to 1 near the end of a level; rows then come back empty, and falling past 160 px finishes
   * the level.
   */
  int endingPhase;
  /**
   * Current time in 32 ms units, used to pace the standing and steering animations.
   */
  int tick;
  int patternIndex;
  int transitionFlag;
  /**
   * Set by onOpen when the display is larger than 128 px in either direction, so the next paint
   * blacks out the whole display once before clipping to the game area.
   */
  int needsClear;
  
  public RunnerCanvas()
  {
    super("game");
  }
  
  boolean initialized = false;
  


  /**
   * Drops every loaded sprite and grid so the memory can be reclaimed. initialized is cleared
   * first so that paint and key events do nothing until onOpen reloads everything.
   */
  public void onClose() { try { initialized = false;sideLeft = null;sideRight = null;background = null;runFrames = null;glassFrames = null;digits = null;tiles = null;obstacleGrid = null;obstacleOffsets = null;loadingImage = null;
      System.gc();
    } catch (Exception ex) {
      System.out.println("game closedown exception " + ex.toString());
    }
  }
  

  /**
   * Empties all six cells of one row and parks it at 2048 (128 px, since offsets carry 4
   * fractional bits). The ending phase uses this instead of generateRow so the final rows have
   * no obstacles.
   */
  void resetRow(int rowIdx)
  {
    int baseIdx = rowIdx * 6;
    int row = 0;
    do this.obstacleGrid[(baseIdx + row)] = 0;
    while (++row < 6);
    this.obstacleOffsets[rowIdx] = 2048;
  }
  





  public void paint(Graphics g)
  {
    if (!this.initialized) {
      return;
    }
    try
    {
      this.tick = ((int)(System.currentTimeMillis() >> 5));
      if (this.needsClear == 1) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        this.needsClear = 0;
      }
      g.setClip(super.x, super.y, super.width, super.height);
      // While a transition is pending, nothing is drawn or updated; only the loading image is
      // shown and nextScene is opened.
      if (this.transitionFlag > 0) {
        this.loadingImage.draw(g, super.originX + 45, super.originY + 120);
        openChild(this.nextScene);
      }
      else {
        drawBackground(g);
        drawObstacles(g);
        drawPlayer(g);
        drawScore(g);
        // Drawing comes first, so each frame shows the state produced by the previous update.
        update();
      }
    } catch (Exception ex) {
      System.out.println("Paint excp. " + ex.toString());
    }
  }
  


  void drawScore(Graphics g)
  {
    int ones;
    int hundreds;
    int tens;
    int thousands;
    int tenThousands;
    // Only the last three digits are drawn, so 347 shows 3, 4, 7 and 1347 also shows 347. A score
    // of 0 or less shows 000.
    if (this.score > 0) {
      ones = this.score % 10;
      tens = this.score / 10 % 10;
      hundreds = this.score / 100 % 10;
      thousands = this.score / 1000 % 10;
      tenThousands = this.score / 10000 % 10;
    } else {
      tenThousands = 0;
      thousands = 0;
      hundreds = 0;
      tens = 0;
      ones = 0;
    }
    // digits[11] to digits[15] are drawn side by side at x 56 to 88 as a fixed label before the
    // number at x 96 to 112.
    int px = 56;
    this.digits[11].draw(g, super.originX + px, super.originY);
    px += 8;
    this.digits[12].draw(g, super.originX + px, super.originY);
    px += 8;
    this.digits[13].draw(g, super.originX + px, super.originY);
    px += 8;
    this.digits[14].draw(g, super.originX + px, super.originY);
    px += 8;
    this.digits[15].draw(g, super.originX + px, super.originY);
    px += 8;
    int dx = 96;
    this.digits[hundreds].draw(g, super.originX + dx, super.originY);
    dx += 8;
    this.digits[tens].draw(g, super.originX + dx, super.originY);
    dx += 8;
    this.digits[ones].draw(g, super.originX + dx, super.originY);
    dx += 8;
  }
  




  public void keyPressed(int keyCode)
  {
    if (!this.initialized) {
      return;
    }
    int gameAction = getGameAction(keyCode);
    // All flags are cleared first, so only the latest pressed key counts as held; UP and DOWN are
    // never set here.
    this.upHeld = 0;
    this.downHeld = 0;
    this.leftHeld = 0;
    this.rightHeld = 0;
    this.fireHeld = 0;
    if (gameAction == LEFT) {
      this.leftHeld = 1;
    }
    if (gameAction == RIGHT) {
      this.rightHeld = 1;
    }
    if (gameAction == FIRE) {
      this.fireHeld = 1;
    }
    // The star key leaves the level for the menu through the same transition path that update
    // uses.
    if (keyCode == KEY_STAR) {
      this.nextScene = this.menuScene;
      this.transitionFlag = 1;
    }
  }
  



  void initPlayer()
  {
    // Positions carry 4 fractional bits: x 896 is 56 px, inside the 16 to 96 px steering range,
    // and y 64 is 4 px.
    this.player.x = 896;
    this.player.y = 64;
    this.player.prevX = this.player.x;
    this.player.scrollCounter = 0;
    this.player.bgScroll = 0;
    this.player.speed = 0;
    // The starting speed cap grows by 8 per level, so levelIndex 3 gives 56; levelIndex 5 and
    // above start at 32.
    if (this.player.levelIndex < 5) {
      this.player.maxSpeed = (32 + (this.player.levelIndex << 3));
    } else {
      this.player.maxSpeed = 32;
    }
    this.player.speed = 0;
    this.player.jumpIndex = 0;
    this.player.animFrame = 0;
    this.playerState = 0;
    this.prevState = 0;
    this.hitRow = -1;
    this.obstacleGrid = new byte[24];
    this.obstacleOffsets = new int[4];
    int i = 0;
    do {
      this.obstacleGrid[i] = 0;
    } while (++i < 24);
    
    i = 0;
    do {
      // A row at -32 is half a pixel above the top, and with td of at least 0 it never moves down
      // into the hit window. Rows only become real once generateRow places them at 2048.
      this.obstacleOffsets[i] = -32;
    } while (++i < 4);
    this.score = 0;
    // Rows to pass before the ending phase, e.g. 160 for levelIndex 2.
    this.levelLength = (128 + (this.player.levelIndex << 4));
    this.patternIndex = 0;
    this.endingPhase = 0;
  }
  
  public void keyReleased(int keyCode)
  {
    if (!this.initialized) {
      return;
    }
    int gameAction = getGameAction(keyCode);
    // Only the released key's flag is cleared.
    if (gameAction == LEFT) {
      this.leftHeld = 0;
    }
    if (gameAction == RIGHT) {
      this.rightHeld = 0;
    }
    if (gameAction == UP) {
      this.upHeld = 0;
    }
    if (gameAction == DOWN) {
      this.downHeld = 0;
    }
    if (gameAction == FIRE) {
      this.fireHeld = 0;
    }
  }
  
  void drawObstacles(Graphics g)
  {
    // k walks the grid linearly while j picks the row; columns are drawn 16 px apart from x 16 to
    // 96.
    int px = 16;
    int k = 0;
    int j = 0;
    do
    {
      int py;
      // Row offsets are in 1/16 px; on water levels the row's y is measured upward from 112 px.
      if (this.isWaterLevel == 1) {
        py = super.originY + 112 - (this.obstacleOffsets[j] >> 4);
      } else {
        py = super.originY + (this.obstacleOffsets[j] >> 4);
      }
      int i = 0;
      do
      {
        byte tileIdx = this.obstacleGrid[(k++)];
        if (tileIdx > 0) {
          this.tiles[(tileIdx - 1)].draw(g, super.originX + px, py);
        }
        px += 16;
      } while (++i < 6);
      px = 16;
    } while (++j < 4);
  }
  
  void drawPlayer(Graphics g)
  {
    if (this.isWaterLevel == 1)
    {
      // Frames 0 to 3 are falling frames, drawn with a glass frame at prevX offset by half the
      // current fall step. Frames 4 and 5 are standing frames, and 6 to 17 are steering frames
      // drawn 8 px to the left.
      if (this.player.animFrame < 4)
      {
        this.runFrames[this.player.animFrame].draw(g, super.originX + (this.player.x >> 4), super.originY + 112 - (this.player.y >> 4));
        
        this.glassFrames[this.player.animFrame].draw(g, super.originX + (this.player.prevX >> 4), super.originY + 96 - ((this.player.y >> 4) - (stepSizes[this.player.jumpIndex] >> 1)));
      }
      else if (this.player.animFrame < 6) {
        this.runFrames[this.player.animFrame].draw(g, super.originX + (this.player.x >> 4), super.originY + 112 - (this.player.y >> 4));
      }
      else
      {
        this.runFrames[this.player.animFrame].draw(g, super.originX + (this.player.x >> 4) - 8, super.originY + 112 - (this.player.y >> 4));
      }
    }
    else if (this.player.animFrame < 4)
    {
      this.runFrames[this.player.animFrame].draw(g, super.originX + (this.player.x >> 4), super.originY + (this.player.y >> 4) - 8);
      

      this.glassFrames[this.player.animFrame].draw(g, super.originX + (this.player.prevX >> 4), super.originY + 4 + (this.player.y >> 4) - (stepSizes[this.player.jumpIndex] >> 1));
    }
    else if (this.player.animFrame < 6) {
      this.runFrames[this.player.animFrame].draw(g, super.originX + (this.player.x >> 4), super.originY + (this.player.y >> 4) - 8);
    }
    else
    {
      this.runFrames[this.player.animFrame].draw(g, super.originX + (this.player.x >> 4) - 8, super.originY + (this.player.y >> 4));
    }
  }
  

  public void onOpen()
  {
    Sound.compute(0, 100);
    this.player = ((PlayerData)get("playerdata"));
    
    this.startTime = System.currentTimeMillis();
    

    try
    {
      this.tempImage = null;
      this.nextScene = getParent();
      this.transitionFlag = 0;
      this.tempImage = new Sprite("loading.dat");
      // Only the 38 by 8 area at the top left of loading.dat is kept; paint draws it during a
      // transition.
      this.loadingImage = this.tempImage.subImage(0, 0, 38, 8);
      this.tempImage = null;
      System.gc();
      // levelIndex 0 to 5 each pick a set of files, with 5 using the l0 files, and levels 1 and 3
      // are the water levels. Any other value leaves tempImage null, so subImage below throws, the
      // catch logs it and initialized stays false.
      if (this.player.levelIndex == 0)
      {
        this.background = new Sprite("l1bg.dat");
        this.sideLeft = new Sprite("l1side1.dat");
        this.sideRight = new Sprite("l1side2.dat");
        this.tempImage = new Sprite("l1tile.dat");
        this.isWaterLevel = 0;
      }
      if (this.player.levelIndex == 1)
      {
        this.background = new Sprite("l2bg.dat");
        this.sideLeft = new Sprite("l2side1.dat");
        this.sideRight = new Sprite("l2side2.dat");
        this.tempImage = new Sprite("l2tile.dat");
        this.isWaterLevel = 1;
      }
      if (this.player.levelIndex == 2)
      {
        this.background = new Sprite("l3bg.dat");
        this.sideLeft = new Sprite("l3side1.dat");
        this.sideRight = new Sprite("l3side2.dat");
        this.tempImage = new Sprite("l3tile.dat");
        this.isWaterLevel = 0;
      }
      if (this.player.levelIndex == 3)
      {
        this.background = new Sprite("l4bg.dat");
        this.sideLeft = new Sprite("l4side1.dat");
        this.sideRight = new Sprite("l4side2.dat");
        this.tempImage = new Sprite("l4tile.dat");
        this.isWaterLevel = 1;
      }
      if (this.player.levelIndex == 4)
      {
        this.background = new Sprite("l5bg.dat");
        this.sideLeft = new Sprite("l5side1.dat");
        this.sideRight = new Sprite("l5side2.dat");
        this.tempImage = new Sprite("l5tile.dat");
        this.isWaterLevel = 0;
      }
      if (this.player.levelIndex == 5)
      {
        this.background = new Sprite("l0bg.dat");
        this.sideLeft = new Sprite("l0side1.dat");
        this.sideRight = new Sprite("l0side2.dat");
        this.tempImage = new Sprite("l0tile.dat");
        this.isWaterLevel = 0;
      }
      // The tile strip holds two 16 by 16 tiles side by side; generateRow puts tile 1 in even
      // columns and tile 2 in odd ones.
      this.tiles = new Sprite[2];
      int i = 0;
      do
      {
        this.tiles[i] = this.tempImage.subImage(i * 16, 0, 16, 16);
      } while (++i < 2);
      this.tempImage = null;
      System.gc();
      

      // Indexes follow update: 0 to 3 cycle while falling, 4 and 5 alternate while standing, 6 to
      // 11 show steering right and 12 to 17 steering left.
      this.runFrames = new Sprite[18];
      this.runFrames[0] = new Sprite("fall11.dat", true);
      this.runFrames[1] = new Sprite("fall12.dat", true);
      this.runFrames[2] = new Sprite("fall13.dat", true);
      this.runFrames[3] = new Sprite("fall14.dat", true);
      if (this.isWaterLevel == 0)
      {
        this.runFrames[4] = new Sprite("fall15.dat", true);
        this.runFrames[5] = new Sprite("fall16.dat", true);
        this.runFrames[6] = new Sprite("run01.dat", true);
        this.runFrames[7] = new Sprite("run02.dat", true);
        this.runFrames[8] = new Sprite("run03.dat", true);
        this.runFrames[9] = new Sprite("run04.dat", true);
        this.runFrames[10] = new Sprite("run05.dat", true);
        this.runFrames[11] = new Sprite("run06.dat", true);
        this.runFrames[12] = new Sprite("run07.dat", true);
        this.runFrames[13] = new Sprite("run08.dat", true);
        this.runFrames[14] = new Sprite("run09.dat", true);
        this.runFrames[15] = new Sprite("run10.dat", true);
        this.runFrames[16] = new Sprite("run11.dat", true);
        this.runFrames[17] = new Sprite("run12.dat", true);
      }
      else
      {
        this.runFrames[4] = new Sprite("fall25.dat", true);
        this.runFrames[5] = new Sprite("fall26.dat", true);
        this.runFrames[6] = new Sprite("swim01.dat", true);
        this.runFrames[7] = new Sprite("swim02.dat", true);
        this.runFrames[8] = new Sprite("swim03.dat", true);
        this.runFrames[9] = new Sprite("swim04.dat", true);
        this.runFrames[10] = new Sprite("swim05.dat", true);
        this.runFrames[11] = new Sprite("swim06.dat", true);
        this.runFrames[12] = new Sprite("swim07.dat", true);
        this.runFrames[13] = new Sprite("swim08.dat", true);
        this.runFrames[14] = new Sprite("swim09.dat", true);
        this.runFrames[15] = new Sprite("swim10.dat", true);
        this.runFrames[16] = new Sprite("swim11.dat", true);
        this.runFrames[17] = new Sprite("swim12.dat", true);
      }
      this.glassFrames = new Sprite[4];
      if (this.isWaterLevel == 0)
      {
        this.glassFrames[0] = new Sprite("glass11.dat", true);
        this.glassFrames[1] = new Sprite("glass12.dat", true);
        this.glassFrames[2] = new Sprite("glass13.dat", true);
        this.glassFrames[3] = new Sprite("glass14.dat", true);
      }
      else
      {
        this.glassFrames[0] = new Sprite("glass21.dat", true);
        this.glassFrames[1] = new Sprite("glass22.dat", true);
        this.glassFrames[2] = new Sprite("glass23.dat", true);
        this.glassFrames[3] = new Sprite("glass24.dat", true);
      }
      this.tempImage = null;
      System.gc();
      this.tempImage = new Sprite("numbers.dat");
      // numbers.dat is a column of sixteen 8 by 8 glyphs; 0 to 9 draw score digits and 11 to 15
      // the label.
      this.digits = new Sprite[16];
      i = 0;
      do
      {
        this.digits[i] = this.tempImage.subImage(0, i * 8, 8, 8);
      } while (++i < 16);
      this.tempImage = null;
      System.gc();
      System.out.println("misc");
      
      initPlayer();
      // The clock is restarted after loading, so the time spent loading is not taken as movement
      // in the first update.
      this.startTime = System.currentTimeMillis();
      this.lastTime = this.startTime;
      this.frameDelta = 1L;
      if ((getWidth() > 128) || (getHeight() > 128)) {
        this.needsClear = 1;
      }
      // Set last, so an exception anywhere above leaves paint and key handling inactive.
      this.initialized = true;
    } catch (Exception ex) {
      System.out.println("Start exception " + ex.toString());
    }
  }
  



  void update()
  {
    long currentTime = System.currentTimeMillis();
    long ts = currentTime - this.startTime;
    // Elapsed time in 32 ms ticks; positions are fixed-point with 4 fractional bits
    this.frameDelta = (currentTime - this.lastTime >> 5);
    // lastTime moves only once a full tick has passed, so short frames build up until they reach
    // 32 ms. After that the leftover is dropped: 70 ms gives 2 ticks and the other 6 ms are lost.
    if (this.frameDelta > 0L) {
      this.lastTime = currentTime;
    }
    // Scroll distance this frame in 1/16 px; all four rows move up by it while both background
    // counters advance.
    long td = this.frameDelta * this.player.speed;
    this.player.bgScroll = ((int)(this.player.bgScroll + td));
    this.player.scrollCounter = ((int)(this.player.scrollCounter + td));
    int i = 0;
    do
    {
      this.obstacleOffsets[i] = ((int)(this.obstacleOffsets[i] - td));
    } while (++i < 4);
    // Each time more than 64 px (1024 units) has scrolled, row score & 3 is reused, so rows cycle
    // 0, 1, 2, 3 and stay about 64 px apart. Subtracting 1024 instead of zeroing keeps the excess
    // scroll.
    if (this.player.scrollCounter >> 4 > 64)
    {
      if (this.endingPhase == 1) {
        resetRow(this.score & 0x3);
      } else {
        generateRow(this.score & 0x3);
      }
      this.player.scrollCounter -= 1024;
      if (this.player.levelIndex < 5) {
        // The speed cap rises by 1 for every 4 rows passed, e.g. levelIndex 2 with score 40 gives
        // 32 + 16 + 10 = 58, capped at 256.
        this.player.maxSpeed = (32 + (this.player.levelIndex << 3) + (this.score >> 2));
      }
      else {
        this.player.maxSpeed = (32 + (this.score >> 2));
      }
      if (this.player.maxSpeed > 256) {
        this.player.maxSpeed = 256;
      }
      this.score += 1;
      this.player.rowsPassed += 1;
      // With levelLength 128 at levelIndex 0, the ending starts once score reaches 127; levelIndex
      // 5 never enters it here.
      if ((this.player.levelIndex < 5) && (this.score > this.levelLength - 2)) {
        this.endingPhase = 1;
      }
    }
    this.prevState = this.playerState;
    int playerTop = this.player.y >> 4;
    int playerBottom = 0;
    // On ground (state 2), hitRow keeps its old row even if the player drifts slightly out of
    // the overlap window.
    if (this.playerState < 2) {
      this.hitRow = -1;
    }
    i = 0;
    do
    {
      int colY = this.obstacleOffsets[i] >> 4;
      // The player's top must lie within 16 px of the row's top; if several rows match, the last
      // in index order wins.
      if ((playerTop > colY - 16) && (playerTop < colY + 16)) {
        this.hitRow = i;
      }
    } while (++i < 4);
    
    if (this.hitRow >= 0)
    {
      // Column under the player: x 56 px gives (56 - 8) >> 4 = 3, and the 16 to 96 px clamp keeps
      // it in 0 to 5.
      int col = (this.player.x >> 4) - 8 >> 4;
      int px = (this.player.x >> 4) - 16 & 0xF;
      int cell = this.hitRow * 6 + col;
      if (this.obstacleGrid[cell] > 0)
      {
        // Landing puts the player 16 px above the row, e.g. a row at 80 px gives y 64 px (1024),
        // and restarts the fall curve at jumpIndex 0.
        playerBottom = (this.obstacleOffsets[this.hitRow] >> 4) - 16 << 4;
        this.player.y = playerBottom;
        this.playerState = 2;
        this.player.jumpIndex = 0;
      }
      else
      {
        // Over a gap the player snaps to the column's left edge, e.g. column 3 gives 64 px (1024),
        // and state 1 blocks steering so the fall goes straight down.
        this.playerState = 1;
        this.player.x = ((col << 4) + 16 << 4);
      }
    }
    else {
      this.playerState = 0;
    }
    if (this.playerState < 2)
    {
      // The fall step per tick follows stepSizes from jumpIndex 0, and the index stops rising at
      // 31, so the step ramps up to 32 units (2 px) per tick.
      this.player.y = ((int)(this.player.y + this.frameDelta * stepSizes[this.player.jumpIndex]));
      if (this.endingPhase == 1)
      {
        // In the ending phase the player falls past 160 px to finish. Levels below 4 advance
        // levelIndex and open fallScene, while level 4 opens winScene.
        if (this.player.y > 2560)
        {
          if (this.player.levelIndex < 4)
          {
            this.player.levelIndex += 1;
            this.nextScene = this.fallScene;
            this.transitionFlag = 1;
          }
          else
          {
            this.nextScene = this.winScene;
            this.transitionFlag = 1;
          }
        }
      }
      else if (this.player.y > 1792) {
        // Outside the ending, the player is never drawn below 112 px.
        this.player.y = 1792;
      }
      // Bits 6 and 7 of the scroll counter give falling frames 0 to 3, changing every 4 px of
      // scroll.
      this.player.animFrame = ((this.player.scrollCounter & 0xFF) >> 6);
      if (this.player.jumpIndex < 31) {
        this.player.jumpIndex += 1;
      }
    }
    else if ((this.tick & 0x1F) < 16)
    {
      // A standing player alternates frames 4 and 5, switching every 16 ticks.
      this.player.animFrame = 4;
    }
    else this.player.animFrame = 5;
    
    if (this.player.speed < this.player.maxSpeed) {
      // Speed rises by 1 per update call, not per tick, until it reaches maxSpeed.
      this.player.speed += 1;
    }
    // prevX keeps the position before steering; drawPlayer puts the glass frame there.
    this.player.prevX = this.player.x;
    if (this.playerState != 1)
    {
      if (this.leftHeld == 1)
      {
        if (this.player.x > 256)
        {
          if (this.playerState == 2) {
            // Steering frames while standing are 12 to 17 going left and 6 to 11 going right,
            // paced by tick.
            this.player.animFrame = (12 + (this.tick >> 1 & 0xFF) % 6);
          }
          // Steering moves at twice maxSpeed per tick, clamped to 256..1536 (16..96 px) so that the
          // column under the player stays in its row.
          this.player.x = Math.max(256, (int)(this.player.x - (this.frameDelta * this.player.maxSpeed << 1)));
        }
        else
        {
          this.player.x = 256;
        } }
      if (this.rightHeld == 1)
      {
        if (this.player.x < 1536)
        {
          if (this.playerState == 2) {
            this.player.animFrame = (6 + (this.tick >> 1 & 0xFF) % 6);
          }
          this.player.x = Math.min(1536, (int)(this.player.x + (this.frameDelta * this.player.maxSpeed << 1)));
        }
        else
        {
          this.player.x = 1536;
        }
      }
    }
    // A standing player is carried up with its row; once the row is above 16 px, landing sets y
    // below 0 and a life is lost. At 0 lives deathScene opens, otherwise fallScene.
    if (this.player.y < 0)
    {
      this.player.lives -= 1;
      if (this.player.lives == 0)
      {
        this.nextScene = this.deathScene;
        this.transitionFlag = 1;
      }
      else
      {
        this.nextScene = this.fallScene;
        this.transitionFlag = 1;
      } }
  }
  
  void drawBackground(Graphics g)
  {
    int by;
    // The background moves at half the scroll speed, repeats every 64 px and is drawn three times
    // 64 px apart. For example, bgScroll 1600 is 100 px; & 0x7F keeps 100 and halving gives 50, so
    // non-water levels draw it 50 px above the origin.
    if (this.isWaterLevel == 1) {
      by = super.originY + ((this.player.bgScroll >> 4 & 0x7F) >> 1) - 64;
    } else
      by = super.originY - ((this.player.bgScroll >> 4 & 0x7F) >> 1);
    this.background.draw(g, super.originX + 16, by);
    this.background.draw(g, super.originX + 16, by + 64);
    this.background.draw(g, super.originX + 16, by + 128);
    int sy;
    // Side strips scroll at full speed and repeat every 64 px; water levels start 64 px up and
    // move downward instead.
    if (this.isWaterLevel == 1) {
      sy = super.originY + (this.player.bgScroll >> 4 & 0x3F) - 64;
    } else
      sy = super.originY - (this.player.bgScroll >> 4 & 0x3F);
    this.sideLeft.draw(g, super.originX, sy);
    this.sideLeft.draw(g, super.originX, sy + 64);
    this.sideLeft.draw(g, super.originX, sy + 128);
    this.sideRight.draw(g, super.originX + 112, sy);
    this.sideRight.draw(g, super.originX + 112, sy + 64);
    this.sideRight.draw(g, super.originX + 112, sy + 128);
  }
  
  void generateRow(int rowIdx)
  {
    int baseIdx = rowIdx * 6;
    byte val = 0;
    int hasEmpty = 0;
    int r = 0;
    do
    {
      // A cell is empty when the entry's low two bits are 0; otherwise even columns get tile 1 and
      // odd columns tile 2. Each row uses six entries, or seven when a gap has to be forced.
      val = (byte)(obstaclePattern[(this.patternIndex++ & 0x3F)] & 0x3);
      if (val == 0)
      {
        this.obstacleGrid[(baseIdx + r)] = 0;
        hasEmpty = 1;
      }
      else {
        this.obstacleGrid[(baseIdx + r)] = ((byte)((r & 0x1) + 1));
      }
    } while (++r < 6);
    // Guarantee at least one gap in every row
    if (hasEmpty == 0)
    {
      // The extra entry % 6 picks which column to empty.
      val = (byte)(obstaclePattern[(this.patternIndex++ & 0x3F)] % 6);
      this.obstacleGrid[(baseIdx + val)] = 0;
    }
    // The new row starts at 128 px and rises from there as update scrolls.
    this.obstacleOffsets[rowIdx] = 2048;
  }
}
