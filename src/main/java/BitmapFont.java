/*
 * Draws text onto a Sprite's surface from an 8x8 glyph sheet that the constructor loads from
 * f8.dat. A character's position in charSet picks a cell of the sheet. The sheet is drawn into an
 * 8x8 scratch image, shifted so that cell lands at the scratch image's origin, and the scratch
 * image is then drawn at the target point. drawString repeats this for each character.
 */
import app.ui.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
  Image fontImage;
  static final int FONT_SIZE=368;
  char[] charSet={'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','.',',','?','!','0','1','2','3','4','5','6','7','8','9',':',' ','\u00e4','\u00f6','\u00fc','\u00df'};

  public void drawChar(Sprite dest,int x,int y,char ch)
  {
    int index=-1;
    Image tmp=Image.createImage(8,8);
    dest.getWidth();
    Graphics g=dest.getGraphics();

    for(int count=0;count<charSet.length;count++)
    {
      // The loop runs to the end without stopping, but charSet holds no repeated characters, so at
      // most one entry matches.
      if(ch==charSet[count])
      {
        index=count;
      }
    }

    // Glyphs are 8x8 cells laid out eight per row in the font image
    tmp.getGraphics().drawImage(fontImage,-8*(index&7),-8*(index>>3),Graphics.TOP|Graphics.LEFT);
    g.drawImage(tmp,x,y,Graphics.TOP|Graphics.LEFT);
  }

  public BitmapFont()
  {
    try
    {
      fontImage=new Sprite("f8.dat").getImage();
    }
    catch(Exception ex)
    {
      System.out.println(ex.toString());
    }
  }

  public void drawString(Sprite dest,String string,int x,int y)
  {
    char[] buf=new char[string.length()];
    Image tmp=Image.createImage(8,8);
    string.getChars(0,string.length(),buf,0);
    dest.getWidth();
    int index=-1;
    char ch;
    Graphics g=dest.getGraphics();

    for(int count=0;count<buf.length;count++)
    {
      ch=buf[count];

      for(int index2=0;index2<charSet.length;index2++)
      {
        if(ch==charSet[index2])
        {
          index=index2;
        }
      }

      // For 'j' at index 9 the sheet is shifted by (-8,-8), which puts column 1 of row 1 into the
      // scratch image.
      tmp.getGraphics().drawImage(fontImage,-8*(index&7),-8*(index>>3),Graphics.TOP|Graphics.LEFT);
      // count<<3 places character n at x+8n, so the glyphs sit side by side with no gap.
      g.drawImage(tmp,x+(count<<3),y,Graphics.TOP|Graphics.LEFT);
    }

  }
}
