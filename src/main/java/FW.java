/*
 * Starts the game: on first start it creates the M.T instance, an off-screen image of its size
 * with that image's graphics, shows M.T, records it in CD and runs it on a new thread.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class FW
  extends MIDlet
  implements CommandListener
{
  public static FW fw;
  public static Form F;
  public static Displayable CD;
  
  public void startApp()
  {
    // The host calls startApp again when it resumes the MIDlet; the game goes on where it was.
    if (fw == this) {
      return;
    }
    // Set before any setup, so a repeated startApp sees it and keeps the running state.
    fw = this;
    M.T = new M();
    M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
    M.G = M.I.getGraphics();
    Display.getDisplay(this).setCurrent(M.T);
    CD = M.T;
    new Thread(M.T).start();
  }
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }
  
  public void commandAction(Command c, Displayable d) {}
}
