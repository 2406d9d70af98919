/*
 * Drives one running game in the MicroEmulator headless host. It presses keys by calling M.T's key
 * handlers directly, and checks results in M's static fields and in pixels of the off-screen image
 * M.I. Tests also write those fields to set up a case quickly, then restore them. Methods run in
 * name order, so each starts from the state the previous one left.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// One game for all tests, started as the host starts it; quitting ends it, so that test runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
  /**
   * Colors as 24-bit RGB, compared with pixel results after the alpha byte is masked off.
   */
  static final int HERO = 0x0000A0, EXIT = 0x808080, MENU = 0x008000;
  
  @BeforeClass
  public static void start() throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    // The system class loader loads FW, so the game and these tests share M's static fields.
    Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "FW" });
    waitFor(() -> M.xhb > 0);
  }
  
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    // Polls every 5 ms and fails with "timed out" once 10 seconds pass without the condition
    // holding.
    for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }
  
  static int pixel(int x, int y)
  {
    int[] rgb = new int[1];
    M.I.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }
  
  static void press(int key) throws Exception
  {
    M.T.keyPressed(key);
    // At about 25 frames a second the key stays down for roughly three frames.
    Thread.sleep(120);
    M.T.keyReleased(key);
  }
  
  // Parks the other enemies, puts enemy 0 still above the hero, fires and waits for the hit.
  static void hitEnemy() throws Exception
  {
    // A nonzero pause holds the game while enemy positions are rewritten below.
    M.pause = -1;
    Thread.sleep(100);
    for (int i = 0; i < 5; i++) {
      // Far off screen to the left with zero speed, so the parked enemies cannot be hit.
      M.xv[i] = -1000;
      M.vxv[i] = 0;
    }
    M.xv[0] = M.xh;
    M.yv[0] = M.yh - 40;
    int score = M.score;
    M.pause = 0;
    M.T.keyPressed(Canvas.KEY_NUM5);
    waitFor(() -> M.fly != 0);
    Thread.sleep(300);
    assertTrue("one bullet at a time while '5' is held", M.yp < M.yh - 4);
    M.T.keyReleased(Canvas.KEY_NUM5);
    waitFor(() -> M.score == score + 5);
    assertTrue("the hit enemy starts over at the left", M.xv[0] < 0);
  }
  
  @Test
  public void barShrinksAndEmptyBarShowsMenu() throws Exception
  {
    int xhb = M.xhb;
    // One frame before frame 300, when the bar shrinks by 8.
    M.t = 299;
    waitFor(() -> M.xhb == xhb - 8);
    // With only 2 left, the next shrink empties the bar and the menu appears.
    M.xhb = 2;
    waitFor(() -> M.pause != 0 && pixel(M.I.getWidth() / 2, M.I.getHeight() / 2) == MENU);
    M.menus = 0;
    M.xhb = xhb;
    press(Canvas.KEY_NUM3);
    waitFor(() -> M.pause == 0);
  }
  
  @Test
  public void fireHitScoresAndHealsBarUnlessFull() throws Exception
  {
    int full = M.I.getWidth() - 40;
    M.xhb = full - 8;
    M.fullhb = 0;
    hitEnemy();
    // A hit heals 2 when the bar is not full: full - 8 becomes full - 6.
    assertEquals(full - 6, M.xhb);
    M.xhb = full;
    hitEnemy();
    assertEquals(full, M.xhb);
    // a shot that stopped at the status bar is gone: an enemy flying there later is not hit
    M.xv[0] = -1000;
    M.vxv[0] = 0;
    press(Canvas.KEY_NUM5);
    waitFor(() -> M.fly == 0);
    int score = M.score;
    M.xv[0] = M.xp - 5;
    M.yv[0] = 20;
    Thread.sleep(200);
    assertEquals(score, M.score);
  }
  
  @Test
  public void gameScreenDrawnAtStart() throws Exception
  {
    int width = M.I.getWidth();
    assertEquals(width - 40, M.xhb);
    assertEquals(M.I.getHeight() - 10, M.yh);
    waitFor(() -> pixel(35, 15) == 0xFFFF00 && pixel(50, 10) == 0x00FF00 && pixel(M.xh + 5, M.yh + 5) == HERO);
    // paced at about 25 frames a second, so the bar stays full for its first 300 frames
    M.t = 0;
    Thread.sleep(1000);
    assertEquals(width - 40, M.xhb);
    // One second at about 25 frames gives near 25 frames; the range allows for timing.
    assertTrue(M.t > 10 && M.t < 40);
    // the host pauses and resumes the MIDlet when its window is minimized and restored
    M canvas = M.T;
    M.score = 10;
    MIDletBridge.getMIDletAccess(FW.fw).pauseApp();
    MIDletBridge.getMIDletAccess(FW.fw).startApp();
    Thread.sleep(200);
    // FW.startApp returns early on resume, so the canvas and score survive.
    assertSame(canvas, M.T);
    assertEquals(10, M.score);
  }
  
  @Test
  public void moveStopsAtScreenEdges() throws Exception
  {
    int width = M.I.getWidth();
    M.T.keyPressed(Canvas.KEY_NUM6);
    // Holding 6 moves right until the hero stops at width - 14; the later check shows it stays
    // there.
    waitFor(() -> M.xh == width - 14);
    Thread.sleep(200);
    assertEquals(width - 14, M.xh);
    M.T.keyReleased(Canvas.KEY_NUM6);
    M.T.keyPressed(Canvas.KEY_NUM4);
    waitFor(() -> M.xh == 0);
    Thread.sleep(200);
    assertEquals(0, M.xh);
    M.T.keyReleased(Canvas.KEY_NUM4);
  }
  
  @Test
  public void pauseShowsExitScreenAndThreeResumes() throws Exception
  {
    press(Canvas.KEY_NUM3);
    // During play 3 and 1 change nothing.
    press(Canvas.KEY_NUM1);
    assertEquals(0, M.pause);
    assertEquals(0, M.gameover);
    press(Canvas.KEY_NUM0);
    waitFor(() -> M.pause != 0 && pixel(M.I.getWidth() / 2, M.I.getHeight() / 2) == EXIT);
    Thread.sleep(200);
    assertNotEquals(0, M.pause);
    press(Canvas.KEY_NUM3);
    waitFor(() -> M.pause == 0 && pixel(M.xh + 5, M.yh + 5) == HERO);
  }
  
  @Test
  public void quitShowsAuthorAndDestroysMidlet() throws Exception
  {
    Display display = Display.getDisplay(FW.fw);
    press(Canvas.KEY_NUM0);
    press(Canvas.KEY_NUM1);
    // 0 opens the exit screen and 1 quits; a null context means the MIDlet was destroyed.
    waitFor(() -> MIDletBridge.getMIDletContext(FW.fw) == null);
    assertSame(FW.F, display.getCurrent());
    assertTrue(((StringItem) FW.F.get(0)).getText().startsWith("Автор"));
  }
}
