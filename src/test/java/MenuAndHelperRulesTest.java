/*
 * The running canvas's helpers are called directly, and the menu side branches are checked with
 * key presses. The opponent test restores stage and playerIndex at the end because every test
 * shares one canvas.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The menus' side branches, opponent picking and the small helpers, as the game uses them.
 */
public class MenuAndHelperRulesTest extends GameDriver
{
  @Test
  public void difficultyChangesOnlyOnRowFour() {
    toMainMenu();
    // On row 1, right and then left twice leave difficulty unchanged.
    press(-2);
    byte difficulty = canvas.difficulty;
    press(-4);
    press(-3);
    press(-3);
    assertEquals(difficulty, canvas.difficulty);
  }

  @Test
  public void fighterSelectGoesBackToTheIntro() {
    selectMenuRow(0);
    waitFor("fighter select", () -> (canvas.gameState == 6) && !canvas.transitioning);
    press(-7);
    waitForState(2);
  }

  @Test
  public void opponentsAreNeverThePlayerNorMetBefore() {
    toMainMenu();
    for (int round = 0; round < 30; round++) {
      // Each of the 30 runs cycles over the six fighters and clears the five usedFighters entries
      // to begin a new match. Every one of the five stages must then pick an opponent that is not
      // the player and was not met earlier.
      canvas.playerIndex = (short)(round % 6);
      for (int i = 0; i < 5; i++) {
        canvas.usedFighters[i] = -1;
      }
      Set<Short> met = new HashSet<Short>();
      for (short stage = 0; stage < 5; stage++) {
        canvas.stage = stage;
        canvas.pickOpponent();
        assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
        assertTrue(met.add(canvas.opponentIndex));
      }
    }
    canvas.stage = 0;
    canvas.playerIndex = 0;
  }

  @Test
  public void overlapsCountsTouchingEdges() {
    BattleCanvas c = start();
    // Boxes whose edges meet at x 10 overlap, and a 1 px gap does not. The same holds vertically
    // at y 10.
    assertTrue(c.overlaps((short)0, (short)0, (short)10, (short)10, (short)10, (short)0, (short)5, (short)5));
    assertFalse(c.overlaps((short)0, (short)0, (short)10, (short)10, (short)11, (short)0, (short)5, (short)5));
    assertTrue(c.overlaps((short)0, (short)10, (short)10, (short)10, (short)0, (short)0, (short)5, (short)10));
    assertFalse(c.overlaps((short)0, (short)11, (short)10, (short)10, (short)0, (short)0, (short)5, (short)10));
  }

  @Test
  public void modTruncatesAndRandomIntStaysInRange() {
    BattleCanvas c = start();
    assertEquals(1, c.mod(7, 3));
    // mod(-3, 2) gives -1, so the result takes the sign of the dividend.
    assertEquals(-1, c.mod(-3, 2));
    Set<Integer> seen = new HashSet<Integer>();
    for (int i = 0; i < 2000; i++) {
      // 2000 draws of randomInt(6) stay within 0 to 5 and produce all six values, and randomInt(1)
      // always gives 0.
      int r = c.randomInt(6);
      assertTrue((r >= 0) && (r < 6));
      seen.add(r);
      assertEquals(0, c.randomInt(1));
    }
    assertEquals(6, seen.size());
  }
}
