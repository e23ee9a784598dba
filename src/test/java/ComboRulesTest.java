/*
 * Each test sets a fighter slot, types key codes through keys and reads back slot 2, the action
 * started, and slot 12, the power spent. idleFighters zeroes slots 2, 7 and 12 of both fighters
 * and empties both combo buffers, so keys left from one test never complete a sequence in the
 * next.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * checkComboInput on a paused training round, fed through recordCombo as a tick does.
 */
public class ComboRulesTest extends GameDriver
{
  @Before
  public void idleFighters() {
    pausedTraining();
    for (int[] fighter : new int[][] { player(), opponent() }) {
      fighter[2] = 0;
      fighter[7] = 0;
      fighter[12] = 0;
    }
    canvas.comboKeys.removeAllElements();
    canvas.comboTimes.removeAllElements();
  }

  /**
   * lastKey is set before each recordCombo, as a tick would set it, and the check runs after every
   * single key.
   */
  private void keys(int... codes) {
    for (int code : codes) {
      canvas.lastKey = (short)code;
      canvas.recordCombo();
      canvas.checkComboInput();
    }
  }

  @Test
  public void longestSequenceWinsAndCostsTenPower() {
    // Keys 9, 9, 3 (codes 57, 57, 51) start action 8, and 12 power pays the cost of ten, leaving
    // 12 - 10 = 2.
    player()[12] = 12;
    keys(57, 57, 51);
    assertEquals(8, player()[2]);
    assertEquals(2, player()[12]);
  }

  @Test
  public void withoutTenPowerTheLongSpecialFallsBackToTheShortOne() {
    // With 9 power the same keys start action 6, and nothing is spent.
    player()[12] = 9;
    keys(57, 57, 51);
    assertEquals(6, player()[2]);
    assertEquals(9, player()[12]);
  }

  @Test
  public void superNeedsFullPowerAndSpendsIt() {
    // At 29 power, 9, 9, 6 only starts action 7. At 30 the super starts: slot 7 becomes 1, all 30
    // power is spent and slot 9 takes slot 0's x.
    player()[12] = 29;
    keys(57, 57, 54);
    assertEquals(7, player()[2]);
    assertEquals(0, player()[7]);
    assertEquals(29, player()[12]);
    player()[2] = 0;
    player()[12] = 30;
    keys(57, 57, 54);
    assertEquals(1, player()[7]);
    assertEquals(0, player()[12]);
    assertEquals(player()[0], player()[9]);
  }

  @Test
  public void keyOlderThanASecondIsDropped() {
    // The 1100 ms sleep ages the first 9 past one second, so the next check drops it and the 3
    // alone starts action 4.
    keys(57);
    sleep(1100);
    canvas.checkComboInput();
    keys(51);
    assertEquals(4, player()[2]);
  }

  @Test
  public void steppingAwayFromAnAttackBlocks() {
    // With slot 6 at 0, key 4 starts action 1. While the opponent is in action 6, the same key
    // starts action 9 instead, and key 5 still starts action 2.
    player()[6] = 0;
    keys(52);
    assertEquals(1, player()[2]);
    player()[2] = 0;
    opponent()[2] = 6;
    keys(52);
    assertEquals(9, player()[2]);
    player()[2] = 0;
    keys(53);
    assertEquals(2, player()[2]);
  }

  @Test
  public void keysDuringARunningActionAreDropped() {
    // While action 5 runs, a key neither changes the action nor enters the buffer.
    player()[2] = 5;
    keys(51);
    assertEquals(5, player()[2]);
    assertEquals(0, canvas.comboKeys.size());
  }

  @Test
  public void leftAndRightSteerAJumpInsteadOfBuffering() {
    // During action 3, keys 4 and 5 set slot 23 to 2 and then 1, and buffer nothing.
    player()[2] = 3;
    keys(52);
    assertEquals(2, player()[23]);
    keys(53);
    assertEquals(1, player()[23]);
    assertEquals(0, canvas.comboKeys.size());
  }

  @Test
  public void opponentsSuperFreezesInput() {
    opponent()[7] = 1;
    keys(51);
    assertEquals(0, player()[2]);
  }
}
