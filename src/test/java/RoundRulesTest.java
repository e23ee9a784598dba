/*
 * Tests either call checkRoundEnd on a paused training round, or play a battle to its end from set
 * health and slot 25 wins and then follow gameState. Tests that stop the MIDlet rely on
 * GameDriver.start to boot a new one.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * How rounds end, how a match goes on from them, and the pause clock.
 */
public class RoundRulesTest extends GameDriver
{
  @Test
  public void koOnEitherSideStartsTheKnockout() {
    for (int side = 0; side < 2; side++) {
      pausedTraining();
      int[] loser = side == 0 ? player() : opponent();
      int[] winner = side == 0 ? opponent() : player();
      // With 50 seconds left only the KO can end the round. The loser enters action 12, slot 24
      // becomes 2 for the loser and 1 for the winner, and frameDelay rises to 200. The loop
      // restores delay, action and health before it checks the other side.
      canvas.roundSeconds = 50;
      loser[11] = 0;
      canvas.checkRoundEnd();
      assertEquals(12, loser[2]);
      assertEquals(2, loser[24]);
      assertEquals(1, winner[24]);
      assertEquals(200, canvas.frameDelay);
      canvas.frameDelay = 80;
      loser[2] = 0;
      loser[11] = 100;
    }
  }

  @Test
  public void timeoutGoesToHigherHealthAndATieToTheOpponent() {
    for (int tie = 0; tie < 2; tie++) {
      pausedTraining();
      // At 0 seconds, 60 health against 40 gives the player 1 in slot 24. A 60 to 60 tie gives 2,
      // so a tie goes to the opponent.
      canvas.roundSeconds = 0;
      player()[11] = 60;
      opponent()[11] = tie == 0 ? 40 : 60;
      canvas.checkRoundEnd();
      assertEquals(2, canvas.roundPhase);
      assertEquals(tie == 0 ? 1 : 2, player()[24]);
    }
  }

  private void winTheLastStage() {
    // Stage 4 is the fifth stage. With slot 25 at 1, this KO is the second win, which leads to
    // state 12.
    startBattle(1, 4, 0);
    player()[25] = 1;
    opponent()[11] = 0;
    waitForState(12);
  }

  @Test
  public void afterStageFiveTheWinScreenLeadsBackToTheIntro() {
    winTheLastStage();
    press(-6);
    waitForState(2);
    waitForState(3);
  }

  @Test
  public void twoLossesGoBackToTheIntro() {
    startBattle(1);
    // With the opponent's slot 25 at 1 this KO is the player's second loss, and the game returns
    // to the intro with stage reset to 0.
    opponent()[25] = 1;
    player()[11] = 0;
    waitForState(2);
    assertEquals(0, canvas.stage);
  }

  @Test
  public void winScreenAndPauseMenuExitEndTheMidlet() {
    winTheLastStage();
    // The right soft key on state 12 ends the MIDlet. In a new battle, confirming row 2 of the
    // pause menu ends it too.
    press(-7);
    BattleCanvas ended = canvas;
    waitFor("the MIDlet ends", () -> ended.stopped && (MIDletBridge.getCurrentMIDlet() != BattleCanvas.midlet));
    startBattle(1);
    press(-6);
    press(-2);
    assertEquals(2, canvas.menuIndex);
    press(-6);
    BattleCanvas paused = canvas;
    waitFor("the MIDlet ends", () -> paused.stopped);
  }

  @Test
  public void resumingFromEitherPauseShiftsTheClock() {
    pausedTraining();
    long start = canvas.roundStartTime;
    // Both ways out of a pause push roundStartTime forward by the time spent paused: the right
    // soft key from state 11 and confirm on row 0 of the pause menu.
    sleep(500);
    press(-7);
    assertEquals(9, canvas.gameState);
    assertTrue(canvas.roundStartTime - start >= 500);
    press(-6);
    press(-1);
    assertEquals(0, canvas.menuIndex);
    start = canvas.roundStartTime;
    sleep(500);
    press(-6);
    assertEquals(9, canvas.gameState);
    assertTrue(canvas.roundStartTime - start >= 500);
  }

  @Test
  public void hidingPausesOnlyABattle() {
    // hideNotify on the main menu leaves state 3, because it pauses only a battle.
    toMainMenu();
    canvas.hideNotify();
    assertEquals(3, canvas.gameState);
  }
}
