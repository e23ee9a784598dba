import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, FighterMIDlet in MicroEmulator's Headless host, and drives
 * its canvas with key presses that each last over one 80 ms tick.
 */
class GameDriver
{
  static BattleCanvas canvas;

  interface Condition
  {
    boolean holds();
  }

  /**
   * Starts the MIDlet, again after a test ended it, and waits for its canvas to be current.
   */
  static BattleCanvas start() {
    if ((canvas == null) || canvas.stopped) {
      FighterMIDlet old = BattleCanvas.midlet;
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "FighterMIDlet" });
      waitFor("the canvas is current", () -> (BattleCanvas.midlet != old) && (Display.getDisplay(BattleCanvas.midlet).getCurrent() instanceof BattleCanvas));
      canvas = (BattleCanvas)Display.getDisplay(BattleCanvas.midlet).getCurrent();
    }
    return canvas;
  }

  static void waitFor(String what, Condition condition) {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting until " + what);
      }
      sleep(2);
    }
  }

  static void waitForState(int state) {
    waitFor("gameState is " + state, () -> canvas.gameState == state);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Waits for the next tick of the game thread to start, then lets it run its input and logic.
   */
  static void nextTick() {
    long start = canvas.frameStart;
    waitFor("the next tick", () -> canvas.frameStart != start);
    sleep(20);
  }

  /**
   * One press, read by exactly one tick: pressed between ticks, released after the next one.
   */
  static void press(int key) {
    nextTick();
    canvas.keyPressed(key);
    nextTick();
    canvas.keyReleased(key);
  }

  /**
   * Brings the game to the main menu with the keys each screen offers.
   */
  static BattleCanvas toMainMenu() {
    start();
    long end = System.currentTimeMillis() + 30000;
    while (canvas.gameState != 3) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the main menu was not reached from state " + canvas.gameState);
      }
      switch (canvas.gameState) {
      case 4:
      case 5:
      case 6:
      case 11:
        press(-7);
        break;
      case 9:
      case 12:
        press(-6);
        break;
      case 10:
        press(canvas.menuIndex == 1 ? -6 : -2);
        break;
      default:
        sleep(20);
      }
    }
    return canvas;
  }

  static void selectMenuRow(int row) {
    toMainMenu();
    while (canvas.menuIndex != row) {
      press(-2);
    }
    press(-6);
  }

  /**
   * From main menu row 0, 1 or 2 through fighter select to a round that has started.
   */
  static BattleCanvas startBattle(int row) {
    return startBattle(row, 0, 0);
  }

  /**
   * The same, at a later stage or as another fighter: the fighter is chosen with the right arrow
   * and the stage is set on fighter select, before the battle loads.
   */
  static BattleCanvas startBattle(int row, int stage, int fighter) {
    selectMenuRow(row);
    waitFor("fighter select", () -> (canvas.gameState == 6) && !canvas.transitioning);
    while (canvas.playerIndex != fighter) {
      press(-4);
    }
    canvas.stage = (short)stage;
    press(-6);
    waitFor("the round starts", () -> (canvas.gameState == 9) && (canvas.roundPhase == 1));
    return canvas;
  }

  /**
   * A training round paused with the right soft key. Nothing moves in it, so a test can call the
   * game's rules on it; a paused round is reused while its round is still on.
   */
  static BattleCanvas pausedTraining() {
    if (!((canvas != null) && !canvas.stopped && (canvas.gameState == 11) && (canvas.battleMode == 2) && (canvas.roundPhase == 1))) {
      startBattle(1);
      press(-7);
      waitForState(11);
    }
    return canvas;
  }

  static int[] player() {
    return canvas.fighterStats[canvas.playerIndex];
  }

  static int[] opponent() {
    return canvas.fighterStats[canvas.opponentIndex];
  }
}
