/*
 * Drives several text screens chosen by screenMode. Mode 0 shows a single message and mode 1 a
 * status screen with lives and level. Mode 2 shows the score table, first inserting any pending
 * name. Mode 3 is a game-over screen that picks its successor by whether the score qualifies. Mode
 * 4 shows paged help, mode 5 scrolling credits, mode 6 name entry and mode 7 a timed splash.
 * onOpen renders the fixed text once into backgroundImage with BitmapFont, and paint copies that
 * surface to the screen each frame and adds the animated parts. keyPressed only sets flags that
 * the next paint acts on. When finished becomes nonzero, paint shows the loading label and opens
 * nextScreen. onClose passes results on: mode 2 saves the scores under storeName, and mode 6 hands
 * the typed bytes to highScores.setData.
 */
import app.ui.Sound;
import app.ui.Screen;
import app.ui.Sprite;
import javax.microedition.lcdui.Graphics;

public class TextScreen extends Screen
{
  PlayerData playerData;
  HighScores highScores;
  Screen noHighScoreScreen;
  Screen highScoreScreen;
  Screen nextScreen;
  BitmapFont font;
  Sprite backgroundImage;
  Sprite overlayImage;
  Sprite[] creditImages;
  Sprite[] extraImages;
  Sprite loadingImage;
  Sprite dataFile;
  /**
   * One byte per name position, holding character codes a-z, 0-9 or space; its length is
   * nameLength.
   */
  byte[] nameBuffer;
  public String newEntryName;
  public int nameLength;
  /**
   * Character code shown at the cursor; every name key writes it into nameBuffer at nameCursor.
   */
  int currentChar;
  int nameCursor;
  int drawX;
  int drawY;
  /**
   * Index into offsetTable, kept within 0..63 by drawCredits.
   */
  int scrollPos;
  /**
   * Credit animation phase: 1 slides the lines in, 0 switches at once to 2, and 2 slides them out
   * and moves to the next credit.
   */
  int scrollState;
  int creditIndex;
  int spareInt1;
  int spareInt2;
  int spareInt3;
  int spareInt4;
  int keyCount;
  int pageCount;
  long startTime;
  long elapsedTime;
  long lastFrameTime;
  /**
   * Whole 32 ms steps since the previous step; the credit, splash and fade animations advance by
   * this amount.
   */
  long frameDelta;
  /**
   * Splash phase: 1 fades in, 0 holds, 2 fades out, 3 ends the screen.
   */
  int splashState;
  int fadeLevel;
  /**
   * Nonzero makes the next paint show the loading label and open nextScreen.
   */
  int finished;
  // Easing curve for the vertical slide of the credit lines
  static final byte[] offsetTable = new byte[] {

  0,0,0,0,0,0,0,0,1,1,1,2,2,3,3,4,4,5,6,6,7,8,9,9,10,11,12,13,14,
  15,16,17,18,19,21,22,23,24,25,27,28,29,31,32,33,35,36,38,39,40,42,43,45,
  46,48,49,51,53,54,56,57,59,60,62

  };
  /**
   * The 64 entries cover scrollPos 0..63, and drawCredits doubles them, so the lines move between
   * 0 and 124 pixels below their resting row.
   */
  public String backgroundPath;
  public String spareText;
  public String caption;
  public String storeName;
  public String message;
  public int linesPerPage=12;
  public int backgroundY=0;
  public int spareInt5;
  /**
   * Baseline row for the text drawn in onOpen; the other rows are offsets from it.
   */
  public int textY=56;
  public int screenMode;
  public int displayMode;
  public int backgroundColor;
  int clearColor;
  int timeTick;
  int advanceFlag;
  int leftFlag;
  int rightFlag;
  int keyPending;
  int resizeFlag;
  boolean scoreSaved;

  public TextScreen()
  {
    super("textscr");
  }

  public void onOpen()
  {

    Sound.compute(0,100);
    playerData=(PlayerData)get("playerdata");
    highScores=(HighScores)get("highscores");



    try
    {

      scoreSaved=false;
      // The parent is the default successor; mode 3 replaces it below.
      nextScreen=getParent();
      finished=0;
      dataFile=new Sprite("loading.dat");
      loadingImage=dataFile.subImage(0,0,38,8);
      dataFile=null;
      System.gc();

      if(screenMode==4)
      {
        // In paged mode clearColor keeps backgroundColor so each page turn can clear the surface with
        // it before redrawing.
        clearColor=backgroundColor;

        if(backgroundPath!=null&&backgroundPath!="")
        {
          overlayImage=new Sprite(backgroundPath);
          // With an overlay image, the help text goes on its own surface 128 pixels wide and 12
          // pixels per line high, drawn over the overlay at backgroundY.
          backgroundImage=new Sprite(128,linesPerPage*12,backgroundColor);
        }
        else
        {
          backgroundImage=new Sprite(128,128,backgroundColor);
        }
      }
      else
      {
        backgroundImage=(backgroundPath!=null&&backgroundPath!="")?new Sprite(backgroundPath):new Sprite(128,128,backgroundColor);
      }

      if(screenMode==7)
      {
        // The splash starts by fading in from level 0.
        splashState=1;
        fadeLevel=0;
      }

      if(screenMode<7)
      {
        font=new BitmapFont();

        if(screenMode==0)
        {
          // 64-(length<<2) centres the text on a 128-pixel surface; a 9-character message starts
          // at 64-36=28.
          font.drawString(backgroundImage,message,64-(message.length()<<2),textY);
        }

        if(screenMode==1)
        {
          // Mode 1 draws texts[0] as a heading and texts[3] 48 pixels lower; displayMode 1 adds
          // lives, 2 the level shown as levelIndex+1, and 3 both lines.
          font.drawString(backgroundImage,playerData.texts[0],64-(playerData.texts[0].length()<<2),textY);

          if(displayMode==1)
          {
            font.drawString(backgroundImage,playerData.texts[1]+": "+playerData.lives,64-((playerData.texts[1]+": "+playerData.lives).length()<<2),textY+24);
          }

          if(displayMode==2)
          {
            font.drawString(backgroundImage,playerData.texts[2]+": "+(playerData.levelIndex+1),64-((playerData.texts[2]+": "+(playerData.levelIndex+1)).length()<<2),textY+24);
          }

          if(displayMode==3)
          {
            font.drawString(backgroundImage,playerData.texts[1]+": "+playerData.lives,64-((playerData.texts[1]+": "+playerData.lives).length()<<2),textY+16);
            font.drawString(backgroundImage,playerData.texts[2]+": "+(playerData.levelIndex+1),64-((playerData.texts[2]+": "+(playerData.levelIndex+1)).length()<<2),textY+32);
          }

          font.drawString(backgroundImage,playerData.texts[3],64-(playerData.texts[3].length()<<2),textY+48);
        }

        if(screenMode==2)
        {
          // A name left in highScores.data is inserted once with rowsPassed, and the score is then
          // reset so reopening this screen does not insert it again; scoreSaved makes onClose
          // write the table.
          newEntryName=highScores.data;

          if(newEntryName!=null)
          {
            highScores.insertScore(newEntryName,playerData.rowsPassed);
            newEntryName=null;
            highScores.data=null;
            playerData.rowsPassed=0;
            scoreSaved=true;
          }

          font.drawString(backgroundImage,playerData.texts[5],(64-(playerData.texts[5].length()<<2)),textY);

          for(int index=0;index<highScores.count;index++)
          {
            // Each row holds the 1-based rank, name and score, starting 14 pixels below the
            // heading with 8 pixels between rows.
            font.drawString(backgroundImage,(index+1)+" "+highScores.names[index]+" "+highScores.scores[index],16,(textY+14)+(index*8));
          }
        }

        if(screenMode==3)
        {
          font.drawString(backgroundImage,playerData.texts[4],64-(playerData.texts[4].length()<<2),textY+16);

          if(highScores.qualifies(playerData.rowsPassed)>0)
          {
            // The parent and nextScreen are both replaced, so leaving this screen goes to the
            // name-entry path only when the score qualifies.
            setParent(highScoreScreen);
            nextScreen=highScoreScreen;
          }
          else
          {
            setParent(noHighScoreScreen);
            nextScreen=noHighScoreScreen;
          }
        }

        if(screenMode==4)
        {
          // One page holds linesPerPage lines; with helpLineCount=25 and linesPerPage=12 this
          // gives 3 pages, and an exact multiple still adds one more page.
          pageCount=playerData.helpLineCount/linesPerPage+1;
          drawPage(0);
        }

        if(screenMode==5)
        {
          dataFile=new Sprite("credtext.dat");
          creditImages=new Sprite[10];
          int index=0;

          do
          {
            // credtext.dat is a column of ten 64x8 strips, one per credit line, cut from top to
            // bottom.
            creditImages[index]=dataFile.subImage(0,index*8,64,8);
            index++;
          } while(index<10);

          dataFile=null;
          creditIndex=0;
          // Credits start at the far end of the slide and move in.
          scrollPos=63;
          scrollState=1;
        }

        if(screenMode==6)
        {
          font.drawString(backgroundImage,message,64-(message.length()<<2),textY+8);
          // The five letters sit 16 pixels apart from x=32, the same spacing the name cursor uses,
          // so each typed character replaces one of them.
          font.drawString(backgroundImage,"a b c d e",32,textY+24);
          nameBuffer=new byte[nameLength];

          for(int index=0;index<nameLength;index++)
          {
            // Each position starts as a different letter: 'a', 'b', 'c' and so on.
            nameBuffer[index]=(byte)(97+index);
          }

          // Matches nameBuffer[0], which starts as 'a', so the first UP or DOWN steps from the
          // letter shown.
          currentChar=97;
          nameCursor=0;
        }
      }

      System.gc();
      startTime=System.currentTimeMillis();
      lastFrameTime=startTime;
      timeTick=0;
      keyCount=0;
      spareInt4=0;
      leftFlag=0;
      rightFlag=0;
      keyPending=0;
      advanceFlag=0;

      // On a display larger than 128 pixels, the first paint fills the whole display with black
      // once before clipping to this screen's area.
      if((getWidth()>128)||(getHeight()>128))
      {
        resizeFlag=1;
      }

      changed=true;
    }
    catch(Exception ex)
    {
    }

  }

  public void onClose()
  {
    try
    {
      // Cleared first so paint and keyPressed stop before the fields below are released.
      changed=false;

      if(screenMode==2)
      {
        if(scoreSaved)
        {
          highScores.saveScores(storeName);
        }
      }

      if(screenMode==6)
      {
        highScores.setData(nameBuffer);
      }

      if(screenMode==4)
      {
        overlayImage=null;
      }

      backgroundImage=null;
      creditImages=null;
      loadingImage=null;
      font=null;
      System.gc();
    }
    catch(Exception ex)
    {
    }

  }

  void drawCredits(Graphics g)
  {
    // 64-pixel strips start at originX+32, which centres them in a 128-pixel screen.
    drawX=originX+32;
    // At scrollPos 63 the table gives 62, so the lines sit 124 pixels below their resting row at
    // originY+64; at scrollPos 0 they rest there.
    drawY=(originY+64)+(offsetTable[scrollPos]<<1);

    // Groups 1 to 4 pair strip n with strip n+4 placed 16 pixels lower; group 0 and group 5 show a
    // single strip.
    if(creditIndex==0)
    {
      creditImages[0].draw(g,drawX,drawY);
    }

    if(creditIndex==1)
    {
      creditImages[1].draw(g,drawX,drawY);
      creditImages[5].draw(g,drawX,drawY+16);
    }

    if(creditIndex==2)
    {
      creditImages[2].draw(g,drawX,drawY);
      creditImages[6].draw(g,drawX,drawY+16);
    }

    if(creditIndex==3)
    {
      creditImages[3].draw(g,drawX,drawY);
      creditImages[7].draw(g,drawX,drawY+16);
    }

    if(creditIndex==4)
    {
      creditImages[4].draw(g,drawX,drawY);
      creditImages[8].draw(g,drawX,drawY+16);
    }

    if(creditIndex==5)
    {
      creditImages[9].draw(g,drawX,drawY+8);
    }

    if(scrollState==0)
    {
      scrollPos=0;
      scrollState=2;
    }

    if(scrollState==1)
    {
      // Each 32 ms step moves one table entry, so a full slide of 63 steps takes about two
      // seconds.
      scrollPos=(int)(scrollPos-frameDelta);

      if(scrollPos<0)
      {
        scrollPos=0;
        scrollState=0;
      }
    }

    if(scrollState==2)
    {
      scrollPos=(int)(scrollPos+frameDelta);

      if(scrollPos>63)
      {
        scrollPos=63;
        creditIndex++;

        // After the sixth group the credits wrap back to the first.
        if(creditIndex>5)
        {
          creditIndex=0;
        }

        scrollState=1;
      }
    }

  }

  public void paint(Graphics g)
  {
    if(changed)
    {
      try
      {
        long time=System.currentTimeMillis();
        // The cast applies before the shift, so the tick is the truncated millisecond count
        // divided by 16.
        timeTick=(int)System.currentTimeMillis()>>4;
        frameDelta=(time-lastFrameTime)>>5;

        // lastFrameTime moves only once a whole 32 ms step has passed, so frames shorter than 32
        // ms still add up to a step.
        if(frameDelta>0L)
        {
          lastFrameTime=time;
        }

        if(resizeFlag==1)
        {
          g.setClip(0,0,getWidth(),getHeight());
          g.setColor(0);
          g.fillRect(0,0,getWidth(),getHeight());
          resizeFlag=0;
        }

        g.setClip(x,y,width,height);

        if(finished>0)
        {
          loadingImage.draw(g,originX+45,originY+120);
          openChild(nextScreen);
          return;
        }

        if(screenMode==4)
        {
          if(overlayImage!=null)
          {
            overlayImage.draw(g,originX,originY);
          }

          backgroundImage.draw(g,originX,originY+backgroundY);

          // A page turn refills the surface and draws the new page, then returns; the new page
          // appears on the next paint.
          if(advanceFlag==1)
          {
            backgroundImage.fill(clearColor);
            drawPage(keyCount);
            advanceFlag=0;
            return;
          }
        }
        else if(screenMode==7)
        {
          elapsedTime=System.currentTimeMillis()-startTime;
          // The splash image is centred in the 128-pixel area whatever its size.
          backgroundImage.draw(g,originX+(128-backgroundImage.getWidth()>>1),originY+(128-backgroundImage.getHeight()>>1));

          // About four seconds after opening, the splash starts fading out even if it is still
          // fading in or holding.
          if(elapsedTime>4096L)
          {
            splashState=2;
          }

          if(splashState==1)
          {
            // The level rises by one per 32 ms step, reaching 15 in about half a second, and then
            // the splash holds.
            fadeLevel=(int)(fadeLevel+frameDelta);

            if(fadeLevel>=15)
            {
              fadeLevel=15;
              splashState=0;
            }
          }

          if(splashState==2)
          {
            fadeLevel=(int)(fadeLevel-frameDelta);

            if(fadeLevel<=0)
            {
              splashState=3;
              fadeLevel=0;
            }
          }

          if(splashState==3)
          {
            finished=1;
            return;
          }
        }
        else if(screenMode==6)
        {
          drawNameEntry(g);
          return;
        }
        else
        {
          backgroundImage.draw(g,originX,originY);

          if(screenMode==5)
          {
            drawCredits(g);
          }
        }
      }
      catch(Exception ex)
      {
      }
    }
  }

  public void keyPressed(int key)
  {
    if(changed)
    {
      int action=getGameAction(key);

      if(screenMode==4)
      {
        // The star key leaves the help screen at once from any page.
        if(key==KEY_STAR)
        {
          finished=1;
          return;
        }

        keyCount++;

        // Each key moves to the next page; the key after the last page, or the star key at any
        // time, leaves the screen.
        if(keyCount>=pageCount)
        {
          finished=1;
          return;
        }
        else
        {
          advanceFlag=1;
          return;
        }
      }
      else if(screenMode==5)
      {
        if(action==FIRE||key==KEY_STAR)
        {
          finished=1;
          return;
        }
      }
      else if(screenMode==7)
      {
        // During the hold, a key starts the fade-out early; keys during either fade are ignored.
        if(splashState==0)
        {
          splashState=2;
          return;
        }
      }
      else if(screenMode==6)
      {
        handleNameKey(action);
        return;
      }
      else
      {
        // Modes 0 to 3 leave on any key.
        finished=1;
      }
    }
  }

  // Up/down cycle the current character through a-z, 0-9 and space
  void handleNameKey(int action)
  {
    if(action==UP)
    {
      // UP runs a..z, then 0..9, then space, then back to a: after 'z' comes '0', after '9' the
      // code falls in the gap and becomes space, and after space the code 33 becomes 'a'.
      currentChar++;

      if(currentChar>122)
      {
        currentChar=48;
      }

      if((currentChar>57)&&(currentChar<97))
      {
        currentChar=32;
      }
      
      if(currentChar==33)
      {
        currentChar=97;
      }
    }

    if(action==DOWN)
    {
      // DOWN runs the same cycle in reverse: 'a' falls into the gap and becomes space, space
      // becomes '9', and '0' becomes 'z'.
      currentChar--;

      if((currentChar>57)&&(currentChar<97))
      {
        currentChar=32;
      }
      
      if(currentChar==31)
      {
        currentChar=57;
      }
      
      if((currentChar>32)&&(currentChar<48))
      {
        currentChar=122;
      }
    }

    // LEFT, RIGHT and FIRE only set flags; drawNameEntry moves the cursor on the next paint.
    if(action==LEFT)
    {
      leftFlag=1;
      keyPending=1;
    }

    if(action==RIGHT)
    {
      rightFlag=1;
      keyPending=1;
    }

    if(action==FIRE)
    {
      advanceFlag=1;
      keyPending=1;
    }

    // The current character is written before any cursor move, so LEFT, RIGHT and FIRE keep the
    // character at the position being left.
    nameBuffer[nameCursor]=(byte)currentChar;
  }

  void drawNameEntry(Graphics g)
  {
    if(keyPending==1)
    {
      // The character at the cursor is drawn solid before the cursor moves, so a blink phase
      // cannot leave a blank behind.
      font.drawChar(backgroundImage,32+(nameCursor<<4),textY+24,(char)nameBuffer[nameCursor]);
      backgroundImage.draw(g,originX,originY);

      if(leftFlag==1)
      {
        if(nameCursor>0)
        {
          nameCursor--;
        }

        // currentChar is reloaded from the new position, so UP and DOWN continue from the
        // character already stored there.
        currentChar=nameBuffer[nameCursor];
      }

      if(rightFlag==1)
      {
        if(nameCursor<(nameLength-1))
        {
          nameCursor++;
        }

        currentChar=nameBuffer[nameCursor];
      }

      // FIRE moves to the next position, and on the last position it ends the screen.
      if(advanceFlag==1)
      {
        if(nameCursor<(nameLength-1))
        {
          nameCursor++;
        }
        else
        {
          finished=1;
        }

        currentChar=nameBuffer[nameCursor];
      }

      // Every flag is cleared together, so each key press is handled exactly once.
      leftFlag=0;
      rightFlag=0;
      advanceFlag=0;
      keyPending=0;
    }
    else
    {
      // Blink the character under the cursor
      if((timeTick&63)<32)
      {
        // timeTick counts 16 ms units, so (timeTick&63)<32 shows the character for about 512 ms of
        // every 1024 ms.
        font.drawChar(backgroundImage,32+(nameCursor<<4),textY+24,(char)nameBuffer[nameCursor]);
      }
      else
      {
        font.drawChar(backgroundImage,32+(nameCursor<<4),textY+24,' ');
      }

      backgroundImage.draw(g,originX,originY);
    }
  }

  /**
   * offset is the page number; paint refills the surface with clearColor before calling this for a
   * later page, so the previous page's text is not left behind.
   */
  void drawPage(int offset)
  {
    int count;

    // Lines to draw are the entries after the first eight texts; the last page gets only the
    // remainder, e.g. 30 entries with 12 per page gives 12, 10, then a negative count that draws
    // nothing.
    if((playerData.textCount-8)-(offset*linesPerPage)<linesPerPage)
    {
      count=(playerData.textCount-8)-(offset*linesPerPage);
    }
    else
    {
      count=linesPerPage;
    }

    for(int index=0;index<count;index++)
    {
      // Entries start at index 8 of texts, and each line sits 10 pixels below the previous
      // one, starting at the top of the page surface.
      font.drawString(backgroundImage,playerData.texts[index+(offset*linesPerPage)+8],64-(playerData.texts[index+(offset*linesPerPage)+8].length()<<2),index*10);
    }

  }
}
