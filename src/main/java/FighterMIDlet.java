import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the one BattleCanvas, whose constructor starts the game
 * thread, and makes it current. exitGame ends the MIDlet.
 */
public class FighterMIDlet extends MIDlet
{
  protected BattleCanvas canvas = null;

  public void startApp() {
    // startApp runs again when the phone resumes the MIDlet, so the canvas is made only once.
    if (this.canvas == null) {
      this.canvas = new BattleCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.canvas);
  }

  public void pauseApp() {
  }

  /**
   * Ends the game thread's loop in BattleCanvas.run.
   */
  public void destroyApp(boolean unconditional) {
    this.canvas.stopped = true;
  }

  public void exitGame() {
    destroyApp(true);
    notifyDestroyed();
  }
}
