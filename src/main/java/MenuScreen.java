/*
 * Runs a menu in one of two layouts chosen by useOptionsMode. The main layout offers start, help,
 * options and credits, and its last item leaves. The options layout offers a sound toggle, a
 * second on/off setting, the score table and a score upload, and its last item returns. onOpen
 * fetches the shared PlayerData and HighScores, loads sprites and sounds, and sets changed. paint
 * and keyPressed do nothing until changed is set. A key handler picks nextScreen and sets
 * transitionFrames, and the following paint then shows the loading label and opens that screen.
 * onClose clears changed and releases everything onOpen loaded.
 */
import app.ui.Sound;
import app.ui.Screen;
import app.ui.Sprite;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen
{
  /**
   * Shared objects fetched by name in onOpen; the menu reads and changes their settings in place,
   * so other screens see the changes.
   */
  PlayerData playerData;
  HighScores highScores;
  Sprite backgroundImage;
  Sprite plainBackground;
  Sprite textBackground;
  Sprite errorImage;
  Sprite loadingImage;
  Sprite offIcon;
  Sprite onIcon;
  Sprite sfxIcon;
  Sprite naIcon;
  Sprite arrowIcon;
  Sprite loadFile;
  int timeTick;
  int resizeFlag;
  /**
   * When nonzero, the next paint draws the loading label and opens nextScreen instead of the menu;
   * key handlers set it to 1 right after choosing nextScreen.
   */
  int transitionFrames;
  Sound music;
  Sound moveSound;
  Sound selectSound;
  public Screen startScreen;
  public Screen helpScreen;
  public Screen optionsScreen;
  public Screen creditsScreen;
  public Screen scoresScreen;
  public Screen returnScreen;
  public Screen nextScreen;
  public String backgroundPath;
  public String plainPath;
  public String textPath;
  public String musicPath;
  public int itemCount;
  public int menuX;
  public int menuY;
  public int rowHeight;
  public int iconOffsetX;
  public int iconOffsetY;
  /**
   * 1 selects the options layout with the setting icons; any other value selects the plain
   * main-menu background.
   */
  public int useOptionsMode;
  /**
   * Stays within 0..itemCount-1 because UP and DOWN clamp at the ends instead of wrapping.
   */
  int selectedIndex;
  /**
   * Set to 1 when an upload is requested without a game id; paint then draws the error label over
   * the menu, and any UP or DOWN key clears it.
   */
  int showError;

  public void onOpen()
  {
    playerData=(PlayerData)get("playerdata");
    highScores=(HighScores)get("highscores");
    Sound.compute(0,100);

    try
    {
      // Default target is the parent screen, used if paint opens nextScreen before any item has
      // chosen another one.
      nextScreen=getParent();
      transitionFrames=0;
      loadFile=new Sprite("loading.dat");
      // Both labels are cut from one strip: the loading label is the 38x8 block at x=0 and the
      // error label is the 80x8 block at x=118.
      loadingImage=loadFile.subImage(0,0,38,8);
      errorImage=loadFile.subImage(118,0,80,8);
      // The strip reference is dropped before the collect so its memory can be reclaimed before
      // the larger backgrounds load.
      loadFile=null;
      System.gc();
      backgroundImage=new Sprite(backgroundPath,true);

      // Only the background for the current layout is loaded; paint draws the matching one under
      // the same test.
      if(useOptionsMode==1)
      {
        textBackground=new Sprite(textPath,true);
      }
      else
      {
        plainBackground=new Sprite(plainPath,true);
      }

      arrowIcon=new Sprite("arrow.dat",true);
      onIcon=new Sprite("on.dat",true);
      offIcon=new Sprite("off.dat",true);
      sfxIcon=new Sprite("sfx.dat",true);
      naIcon=new Sprite("na.dat",true);
      System.gc();
      moveSound=new Sound("move");
      selectSound=new Sound("select");

      // Music starts only when sound is not off, so soundSetting values 1, 2 and 3 all play it.
      if(playerData.soundSetting>0)
      {
        if(musicPath!=""&&musicPath!=null)
        {
          music=new Sound(musicPath);
          music.play();
        }
      }

      timeTick=0;
      selectedIndex=0;
      showError=0;

      // On a display larger than 128 pixels, the first paint fills the whole display with black
      // once before clipping to the screen's own area.
      if((getWidth()>128)||(getHeight()>128))
      {
        resizeFlag=1;
      }

      // This is the last step of the try block, so an exception while loading jumps past it and
      // changed is not set here.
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
      // Cleared first so paint and keyPressed stop using the fields that are released below.
      changed=false;

      if(music!=null)
      {
        music.end();
        music=null;
      }

      moveSound.end();
      selectSound.end();
      moveSound=null;
      selectSound=null;
      backgroundImage=null;
      errorImage=null;
      plainBackground=null;
      textBackground=null;
      offIcon=null;
      onIcon=null;
      sfxIcon=null;
      naIcon=null;
      arrowIcon=null;
      loadingImage=null;
      System.gc();
    }
    catch(Exception ex)
    {
    }

  }

  public MenuScreen()
  {
    super("menu");
  }

  public void paint(Graphics g)
  {
    if(changed)
    {
      try
      {
        timeTick=(int)System.currentTimeMillis()>>5;

        if(resizeFlag==1)
        {
          g.setClip(0,0,getWidth(),getHeight());
          g.setColor(0);
          g.fillRect(0,0,getWidth(),getHeight());
          resizeFlag=0;
        }

        g.setClip(x,y,width,height);

        // Draws the loading label and returns before any menu graphics are drawn, so this frame
        // shows only the label while the next screen opens.
        if(transitionFrames>0)
        {
          loadingImage.draw(g,originX+45,originY+120);
          openChild(nextScreen);
          return;
        }

        backgroundImage.draw(g,originX,originY);

        if(useOptionsMode==1)
        {
          textBackground.draw(g,originX+menuX,originY+menuY);

          // soundSetting picks the sound icon: 0 off, 1 on, 2 sfx, 3 not available;
          // playerData.soundIconX gives its x offset in the row.
          if(playerData.soundSetting>0)
          {
            if(playerData.soundSetting==3)
            {
              naIcon.draw(g,originX+menuX+playerData.soundIconX,originY+menuY);
            }
            else
            {
              if(playerData.soundSetting==2)
              {
                sfxIcon.draw(g,originX+menuX+playerData.soundIconX,originY+menuY);
              }
              else
              {
                onIcon.draw(g,originX+menuX+playerData.soundIconX,originY+menuY);
              }
            }
          }
          else
          {
            offIcon.draw(g,originX+menuX+playerData.soundIconX,originY+menuY);
          }

          // secondSetting picks the second row's icon: 0 on, 1 off, 2 not available.
          if(playerData.secondSetting==2)
          {
            naIcon.draw(g,originX+menuX+playerData.secondIconX,originY+menuY+rowHeight);
          }
          else
          {
            if(playerData.secondSetting==1)
            {
              offIcon.draw(g,originX+menuX+playerData.secondIconX,originY+menuY+rowHeight);
            }
            else
            {
              onIcon.draw(g,originX+menuX+playerData.secondIconX,originY+menuY+rowHeight);
            }
          }
        }
        else
        {
          plainBackground.draw(g,originX+menuX,originY+menuY);
        }

        // The arrow moves down one rowHeight per item; with menuY=40, iconOffsetY=2, rowHeight=12
        // and selectedIndex=2 it is drawn at originY+66.
        arrowIcon.draw(g,originX+menuX+iconOffsetX,(originY+iconOffsetY+menuY)+(selectedIndex*rowHeight));

        // The error label is drawn last, over the menu and arrow.
        if(showError==1)
        {
          errorImage.draw(g,originX+24,originY+120);
          return;
        }
      }
      catch(Exception ex)
      {
        System.out.println("menu: "+ex.toString());
      }
    }
  }

  public void keyPressed(int key)
  {
    if(changed)
    {
      int action=getGameAction(key);

      // UP and DOWN play the move sound only when sound is not off, and each clears the upload
      // error.
      if(action==UP)
      {
        if(selectedIndex>0)
        {
          selectedIndex--;
        }

        if(playerData.soundSetting>0)
        {
          moveSound.play();
        }

        showError=0;
      }

      if(action==DOWN)
      {
        if(selectedIndex<(itemCount-1))
        {
          selectedIndex++;
        }

        if(playerData.soundSetting>0)
        {
          moveSound.play();
        }

        showError=0;
      }

      if(action==FIRE)
      {
        if(playerData.soundSetting>0)
        {
          selectSound.play();
        }

        if(useOptionsMode==1)
        {
          // In the options layout the last item returns to returnScreen; the items above it act on
          // the settings or open other screens.
          if(selectedIndex==(itemCount-1))
          {
            nextScreen=returnScreen;
            transitionFrames=1;
          }
          else
          {
            // Cycles only between 0 and 1: 0 becomes 1, and 1 becomes 2, which is reset to 0;
            // settings 2 and 3 are left unchanged by this item.
            if(selectedIndex==0&&playerData.soundSetting<2)
            {
              playerData.soundSetting++;

              if(playerData.soundSetting>1)
              {
                playerData.soundSetting=0;
              }
            }

            // Swaps 0 and 1; a value of 2 is left unchanged.
            if(selectedIndex==1&&playerData.secondSetting<2)
            {
              if(playerData.secondSetting==0)
              {
                playerData.secondSetting=1;
              }
              else
              {
                playerData.secondSetting=0;
              }
            }

            if(selectedIndex==2)
            {
              nextScreen=scoresScreen;
              transitionFrames=1;
            }

            if(selectedIndex==3)
            {
              // The top score is uploaded only when a game id is set; otherwise the error line
              // is shown until the selection moves.
              if(playerData.gameId>0)
              {
                // The upload runs on its own thread so that the request does not hold up key
                // events.
                new Thread()
                {
                  public void run()
                  {
                    try
                    {
                      highScores.submitScore("http://highscores.example",playerData.gameId);
                    }
                    catch(Exception ex)
                    {
                      System.out.println("upload: "+ex.toString());
                    }
                  }
                }.start();
              }
              else
              {
                showError=1;
              }
            }
          }

          if(key==KEY_STAR)
          {
            openChild(returnScreen);
            return;
          }
        }
        else
        {
          // The main layout's last item passes null to openChild instead of a screen and returns.
          if(selectedIndex==(itemCount-1))
          {
            openChild(null);
            return;
          }

          // Starting a game resets lives to 3 and both the level and rowsPassed to 0 before
          // opening startScreen.
          if(selectedIndex==0)
          {
            playerData.lives=3;
            playerData.levelIndex=0;
            playerData.rowsPassed=0;
            nextScreen=startScreen;
            transitionFrames=1;
          }

          if(selectedIndex==1)
          {
            nextScreen=helpScreen;
            transitionFrames=1;
          }

          if(selectedIndex==2)
          {
            nextScreen=optionsScreen;
            transitionFrames=1;
          }

          if(selectedIndex==3)
          {
            nextScreen=creditsScreen;
            transitionFrames=1;
          }
        }
      }
    }
  }
}
