import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M
  extends GameCanvas
  implements Runnable
{
  public static Random RNG;
  public static int[] IC;
  public static Image I;
  public static M T;
  public static Graphics G;
  
  public M()
  {
    // Passing false keeps key events flowing to keyPressed and keyReleased, which are the game's
    // only source of input.
    super(false);
    setFullScreenMode(true);
  }
  
  public void paint(Graphics gfx)
  {
    gfx.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
  }
  
  public void run()
  {
    // Any exception, such as a missing image resource in loadres, ends the game thread here
    // without further output.
    try
    {
      runGame();
    }
    catch (Exception ex) {}
  }
  
  /**
   * KC keeps the last pressed key until game reads and clears it once per call, while KP keeps the
   * key only while it is held and so drives continuous movement and firing.
   */
  public static int KC = 0;
  public static int KP = 0;
  public static Image hero;
  public static Image exit;
  public static Image booms;
  /**
   * Flags in this class use 0 for false and -1 for true, and destroy marks a hit enemy so it is
   * respawned in the same frame.
   */
  public static int[] destroy;
  public static int fly;
  public static int gameover;
  public static int fullhb;
  public static Image pula;
  public static Image menu;
  public static int index;
  public static int pause;
  public static int menus;
  public static int pchoice;
  public static Image vrag;
  public static int score;
  public static int t;
  /**
   * xv, yv and vxv hold each of the five enemies' position and speed of 1 or 2 pixels per frame;
   * xh, yh place the hero and xp, yp the bullet.
   */
  public static int[] xv;
  public static int[] vxv;
  public static int xh;
  public static int xp;
  /**
   * xhb is the health bar's fill width, fullhb is -1 while it is at its full width of screen width
   * minus 40, and t counts frames toward the next drain.
   */
  public static int xhb;
  public static int[] yv;
  public static int yh;
  public static int yp;
  
  public void keyPressed(int keyCode)
  {
    KC = keyCode;
    KP = keyCode;
  }
  
  public void keyReleased(int keyCode)
  {
    KP = 0;
  }
  
  public static void healthbar()
    throws Exception
  {
    // The bar loses 8 pixels every 300 calls, so at least 12 seconds apart; on a 176-wide screen
    // the full 136 pixels reach 0 after 17 drains.
    t += 1;
    G.setColor(0, 255, 0);
    // every 300 frames the health bar shrinks
    if (t == 300)
    {
      fullhb = 0;
      t = 0;
      xhb -= 8;
    }
    if (xhb >= I.getWidth() - 40) {
      fullhb = -1;
    }
    G.fillRect(42, 0, xhb, 20);
    G.setColor(255, 0, 0);
    G.drawString("HP", I.getWidth() - 70, 5, Graphics.TOP | Graphics.LEFT);
    G.drawRect(42, 0, I.getWidth() - 43, 20);
    // Running out of health sets menus, which makes game show the menu image and hold the pause.
    if (xhb <= 2) {
      menus = -1;
    }
  }
  
  public static void loadpos()
    throws Exception
  {
    RNG = new Random();
    xh = (I.getWidth() / 2);
    yh = (I.getHeight() - 10);
    for (int i = 1; i <= 5; i++)
    {
      xv[(i - 1)] = -50;
      // random row below the status bar
      yv[(i - 1)] = (20 + (RNG.nextInt() & 0xFFFFFFFF >>> 1) % (I.getHeight() - 30 - 19));
      vxv[(i - 1)] = (1 + (RNG.nextInt() & 0xFFFFFFFF >>> 1) % 2);
      destroy[(i - 1)] = 0;
    }
    // The bar starts full, and fullhb records this so hits cannot grow it past its frame.
    xhb = (I.getWidth() - 40);
    fullhb = -1;
    t = 0;
  }
  
  public static void loadres()
    throws Exception
  {
    hero = Image.createImage("/hero.PNG");
    pula = Image.createImage("/pula.PNG");
    exit = Image.createImage("/exit.PNG");
    vrag = Image.createImage("/vrag1.PNG");
    booms = Image.createImage("/boom.PNG");
    menu = Image.createImage("/menu.png");
    loadpos();
  }
  
  public static void game()
    throws Exception
  {
    int key = 0;
    if (pause == 0)
    {
      G.setColor(255, 255, 255);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      G.fillRect(xh, yh, 10, 10);
      if (fly != 0) {
        G.fillRect(xp, yp, 1, 5);
      }
      for (int i = 1; i <= 5; i++)
      {
        G.fillRect(xv[(i - 1)], yv[(i - 1)], 10, 10);
        xv[(i - 1)] += vxv[(i - 1)];
      }
      // '6' moves right, '4' moves left, '5' fires
      if (KP == KEY_NUM6) {
        xh += 2;
      }
      if (KP == KEY_NUM4) {
        xh -= 2;
      }
      // A new bullet starts only when none is in flight, launched 5 pixels in from the hero's left
      // edge.
      if (KP == KEY_NUM5) {
        if (fly == 0)
        {
          fly = -1;
          xp = (xh + 5);
          yp = yh;
        }
      }
      for (int i = 1; i <= 5; i++)
      {
        if (destroy[(i - 1)] == 0) {
          // A hit is an overlap between the 10x10 enemy box and the 1x5 bullet box of a flying bullet.
          if ((fly != 0) & (xv[(i - 1)] + 10 >= xp) & (xv[(i - 1)] <= xp + 1) & (yv[(i - 1)] + 10 >= yp) & (yv[(i - 1)] <= yp + 5))
          {
            // Moving the bullet away and clearing fly stops it from also hitting a later enemy in
            // this same pass.
            xp = -10;
            yp = -10;
            destroy[(i - 1)] = -1;
            fly = 0;
            G.drawImage(booms, xv[(i - 1)], yv[(i - 1)], Graphics.TOP | Graphics.LEFT);
            
            score += 5;
            // Each hit scores 5 and restores 2 pixels of health unless the bar is full.
            if (fullhb != -1) {
              xhb += 2;
            }
          }
        }
      }
      // respawn enemies that left the screen or were hit
      for (int i = 1; i <= 5; i++)
      {
        if ((xv[(i - 1)] > I.getWidth()) | (destroy[(i - 1)] != 0))
        {
          destroy[(i - 1)] = 0;
          // Respawned enemies re-enter at -25, nearer than the -50 start in loadpos, with a new
          // row and speed drawn the same way.
          xv[(i - 1)] = -25;
          yv[(i - 1)] = (20 + (RNG.nextInt() & 0xFFFFFFFF >>> 1) % (I.getHeight() - 30 - 19));
          vxv[(i - 1)] = (1 + (RNG.nextInt() & 0xFFFFFFFF >>> 1) % 2);
        }
      }
      if (xh <= 0) {
        xh = 0;
      }
      // Example on a 176-wide screen: any xh of 161 or more is pulled back to 162.
      if (xh + 15 >= I.getWidth()) {
        xh = (I.getWidth() - 14);
      }
      G.setColor(0, 0, 255);
      G.fillRect(0, 0, 40, 20);
      G.setColor(255, 255, 0);
      G.fillRect(2, 2, 36, 16);
      G.setColor(255, 0, 0);
      G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      G.drawString(String.valueOf(score), 10, 4, Graphics.TOP | Graphics.LEFT);
      healthbar();
      G.drawImage(hero, xh, yh, Graphics.TOP | Graphics.LEFT);
      if (fly != 0)
      {
        // The bullet climbs 2 pixels a frame, and its flight ends once it rises above row 22, into
        // the status bar.
        yp -= 2;
        G.drawImage(pula, xp, yp, Graphics.TOP | Graphics.LEFT);
        for (int i = 1; i <= 5; i++)
        {
          if ((yp < 22) | (destroy[(i - 1)] != 0)) {
            fly = 0;
          }
        }
      }
      for (int i = 1; i <= 5; i++)
      {
        if (destroy[(i - 1)] == 0) {
          G.drawImage(vrag, xv[(i - 1)], yv[(i - 1)], Graphics.TOP | Graphics.LEFT);
        }
      }
      // serviceRepaints shows the frame, and runGame sleeps 40 ms a pass, so each loop pass is one frame.
      T.repaint();
      T.serviceRepaints();
    }
    // Nothing in this class clears menus, so once health runs out this screen and the pause are
    // set again every call, leaving '1' as the lasting way out.
    if (menus != 0)
    {
      pause = -1;
      pchoice = -1;
      G.setColor(255, 255, 255);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      G.drawImage(menu, I.getWidth() / 2 - 50, I.getHeight() / 2 - 40, Graphics.TOP | Graphics.LEFT);
      
      T.repaint();
      T.serviceRepaints();
    }
    // '0' opens the exit screen; there '3' resumes and '1' quits
    key = KC;
    KC = 0;
    if (key == KEY_NUM0)
    {
      pause = -1;
      pchoice = -1;
      G.setColor(255, 255, 255);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      G.drawImage(exit, I.getWidth() / 2 - 50, I.getHeight() / 2 - 40, Graphics.TOP | Graphics.LEFT);
      
      T.repaint();
      T.serviceRepaints();
    }
    // pchoice is -1 only while a pause screen is up, so '3' and '1' do nothing during play.
    if (KP == KEY_NUM3) {
      if (pchoice != 0)
      {
        pause = 0;
        pchoice = 0;
      }
    }
    if (KP == KEY_NUM1) {
      if (pchoice != 0) {
        gameover = -1;
      }
    }
  }
  
  public static void runGame()
    throws Exception
  {
    RNG = new Random();
    
    IC = new int[25];
    
    KC = 0;
    KP = 0;
    
    hero = Image.createImage(1, 1);
    pula = Image.createImage(1, 1);
    exit = Image.createImage(1, 1);
    booms = Image.createImage(1, 1);
    
    vrag = Image.createImage(1, 1);
    menu = Image.createImage(1, 1);
    
    xv = new int[5];
    yv = new int[5];
    vxv = new int[5];
    destroy = new int[5];
    xh = 0;
    yh = 0;
    xp = 0;
    yp = 0;
    fly = 0;
    gameover = 0;
    pause = 0;
    pchoice = 0;
    fullhb = 0;
    menus = 0;
    score = 0;
    xhb = 0;
    t = 0;
    
    index = 0;
    gameover = 0;
    
    loadres();
    
    score = 0;
    // The loop ends only when game sets gameover after '1' is pressed on a pause screen.
    do
    {
      game();
      Thread.sleep(40);
    } while (gameover != -1);
    // After the loop a Form with one line of text replaces the canvas on the display, and then
    // FW.fw.destroyApp(true) is called.
    FW.F = new Form("");
    FW.F.setCommandListener(FW.fw);
    Display.getDisplay(FW.fw).setCurrent(FW.F);
    FW.CD = FW.F;
    Display.getDisplay(FW.fw).setCurrent(FW.F);
    FW.CD = FW.F;
    index = FW.F.append("Автор:  [main]  ");
    T.repaint();
    T.serviceRepaints();
    
    FW.fw.destroyApp(true);
  }
}
