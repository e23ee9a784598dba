/*
 * Each test reaches its screen through GameDriver's key presses from whatever state the previous
 * test left, so no test depends on the order they run in. The gameState values used here are 2
 * intro, 3 main menu, 4 move list, 5 about, 6 fighter select, 8 then 7 on the way to battle 9, 10
 * pause menu, 11 paused and 12 after the last stage.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of the game, driven with the phone's keys.
 */
public class JobsTest extends GameDriver
{
  @Test
  public void mainMenuScrollsWithWrapAndChangesDifficultyOnRowFour() {
    toMainMenu();
    // Up from row 0 wraps to row 6 and down from 6 wraps back to 0, so the menu has seven rows.
    press(-1);
    assertEquals(6, canvas.menuIndex);
    press(-2);
    assertEquals(0, canvas.menuIndex);
    for (int i = 0; i < 4; i++) {
      press(-2);
    }
    assertEquals(4, canvas.menuIndex);
    // On row 4, right steps difficulty from 1 to 2 and then wraps to 0, and left wraps from 0 to
    // 2.
    canvas.difficulty = 1;
    press(-4);
    assertEquals(2, canvas.difficulty);
    press(-4);
    assertEquals(0, canvas.difficulty);
    press(-3);
    assertEquals(2, canvas.difficulty);
  }

  @Test
  public void moveListPagesWithWrapAndGoesBack() {
    selectMenuRow(3);
    waitForState(4);
    // Up from page 0 wraps to page 6, and two downs then reach page 1 through page 0. Back passes
    // through the intro (2) before reaching the menu (3).
    press(-1);
    assertEquals(6, canvas.moveListIndex);
    press(-2);
    press(-2);
    assertEquals(1, canvas.moveListIndex);
    press(-7);
    waitForState(2);
    waitForState(3);
  }

  @Test
  public void aboutShowsCreditsAndGoesBack() {
    selectMenuRow(5);
    waitForState(5);
    press(-7);
    waitForState(2);
    waitForState(3);
  }

  @Test
  public void exitEndsTheMidlet() {
    // Row 6 sets stopped and the emulator drops the MIDlet. The next call to start sees stopped
    // and boots a new one.
    selectMenuRow(6);
    BattleCanvas ended = canvas;
    waitFor("the MIDlet ends", () -> ended.stopped && (MIDletBridge.getCurrentMIDlet() != BattleCanvas.midlet));
  }

  @Test
  public void fighterSelectCyclesFightersAndPicksAnotherOpponent() {
    selectMenuRow(0);
    waitFor("fighter select", () -> (canvas.gameState == 6) && !canvas.transitioning);
    // Right moves from fighter 0 to 1. Left returns to 0, and up then wraps to 5.
    press(-4);
    assertEquals(1, canvas.playerIndex);
    press(-3);
    press(-1);
    assertEquals(5, canvas.playerIndex);
    // Confirming switches at once to state 8. The opponent loaded for battle differs from the
    // chosen fighter and has its sprites.
    press(-6);
    assertEquals(8, canvas.gameState);
    waitForState(7);
    waitForState(9);
    assertNotEquals(5, canvas.opponentIndex);
    assertNotNull(canvas.fighterSprites[canvas.opponentIndex][0]);
  }

  @Test
  public void storyModeLetsTheAiDriveTheOpponent() {
    // In battleMode 1 the opponent's x changes with no key pressed.
    startBattle(0);
    assertEquals(1, canvas.battleMode);
    int x = opponent()[0];
    waitFor("the opponent moves", () -> opponent()[0] != x);
  }

  @Test
  public void trainingLeavesTheOpponentStanding() {
    // In battleMode 2 the opponent stays in action 0 at the same x for 20 ticks.
    startBattle(1);
    assertEquals(2, canvas.battleMode);
    int x = opponent()[0];
    for (int i = 0; i < 20; i++) {
      nextTick();
      assertEquals(0, opponent()[2]);
      assertEquals(x, opponent()[0]);
    }
  }

  @Test
  public void demoLetsTheAiDriveBothFighters() {
    startBattle(2);
    assertEquals(3, canvas.battleMode);
    int x = player()[0];
    waitFor("the player's fighter moves", () -> player()[0] != x);
  }

  @Test
  public void keysBecomeMoves() {
    startBattle(1);
    // Key 3 alone punches (action 4), and keys 2 then 3 start the special (6). Up starts a jump
    // (3), and right starts a walk (2) whose x has grown by the next tick.
    press(51);
    assertEquals(4, player()[2]);
    waitFor("the punch ends", () -> player()[2] == 0);
    press(50);
    press(51);
    assertEquals(6, player()[2]);
    waitFor("the special ends", () -> player()[2] == 0);
    press(-1);
    assertEquals(3, player()[2]);
    waitFor("the jump ends", () -> player()[2] == 0);
    int x = player()[0];
    press(-4);
    assertEquals(2, player()[2]);
    nextTick();
    assertTrue(player()[0] > x);
    // down starts no move, and the punch after it still starts
    waitFor("the walk ends", () -> player()[2] == 0);
    press(-2);
    press(51);
    assertEquals(4, player()[2]);
  }

  @Test
  public void aHitTakesHealthAndAKoEndsTheRound() {
    startBattle(1);
    // The opponent is placed 2 px beyond the sum of both fighters' slot 4 widths, which the punch
    // still reaches.
    opponent()[0] = player()[0] + player()[4] + opponent()[4] + 2;
    press(51);
    waitFor("the punch lands", () -> opponent()[11] < 100);
    assertTrue(player()[12] + opponent()[12] > 0);
    // Zeroing health starts action 12, the knockout. After round phase 2 the next round begins in
    // phase 0 with the player's slot 25 at 1, the opponent back at 100 health and roundNumber 2.
    opponent()[11] = 0;
    waitFor("the KO plays", () -> opponent()[2] == 12);
    waitFor("the round is over", () -> canvas.roundPhase == 2);
    waitFor("the next round", () -> canvas.roundPhase == 0);
    assertEquals(1, player()[25]);
    assertEquals(100, opponent()[11]);
    assertEquals(2, canvas.roundNumber);
  }

  @Test
  public void projectilesHitOnlyWhereTheyAreDrawn() {
    // fighter, gap from its x to the opponent's body, and whether the drawn projectile gets there
    int[][] shots = { { 2, 125, 1 }, { 3, 126, 1 }, { 4, 125, 0 } };
    for (int[] shot : shots) {
      startBattle(1, 0, shot[0]);
      nextTick();
      // With gaps of 125 and 126 the specials of fighters 2 and 3 land, but fighter 4's special
      // does not land at a gap of 125.
      opponent()[0] = player()[0] + shot[1] + opponent()[4];
      press(50);
      press(51);
      assertEquals(6, player()[2]);
      waitFor("the special ends", () -> player()[2] == 0);
      assertEquals("fighter " + shot[0], shot[2] == 1, opponent()[11] < 100);
    }
  }

  @Test
  public void twoRoundWinsMoveToTheNextStageAndOpponent() {
    startBattle(1);
    int first = canvas.opponentIndex;
    // With slot 25 at 1 this KO is the player's second round win. It loads stage 1 with an
    // opponent that differs from the previous one and from the player, and slot 25 is reset to 0.
    player()[25] = 1;
    opponent()[11] = 0;
    waitForState(8);
    assertEquals(1, canvas.stage);
    assertNotEquals(first, canvas.opponentIndex);
    assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
    waitFor("the next stage's round", () -> (canvas.gameState == 9) && (canvas.roundPhase == 1));
    assertEquals(0, player()[25]);
  }

  @Test
  public void pauseStopsTheClockAndResumes() {
    startBattle(1);
    // The left soft key opens the pause menu (10). The right soft key resumes and pushes
    // roundStartTime forward by at least the second spent paused. A second right soft key press
    // enters state 11, and hideNotify enters 11 as well.
    press(-6);
    assertEquals(10, canvas.gameState);
    long start = canvas.roundStartTime;
    sleep(1000);
    press(-7);
    assertEquals(9, canvas.gameState);
    assertTrue(canvas.roundStartTime - start >= 1000);
    press(-7);
    assertEquals(11, canvas.gameState);
    press(-7);
    assertEquals(9, canvas.gameState);
    canvas.hideNotify();
    assertEquals(11, canvas.gameState);
  }
}
