/*
 * Records each gameState change after GameDriver.start until state 3 is reached, and expects
 * exactly 1, 2, 3 with nothing in between.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest
{
  @Test
  public void phoneStartsTheGameThroughSplashAndIntroToTheMainMenu() {
    BattleCanvas canvas = GameDriver.start();
    List<Integer> states = new ArrayList<Integer>();
    states.add((int)canvas.gameState);
    while (canvas.gameState != 3) {
      GameDriver.waitFor("the next state", () -> (canvas.gameState != states.get(states.size() - 1)) || (canvas.gameState == 3));
      states.add((int)canvas.gameState);
    }
    assertEquals("[1, 2, 3]", states.toString());
  }
}
