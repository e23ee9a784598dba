/*
 * The setup puts both fighters on groundY at x 200 and 240, with slots 4 and 5 at 30 and slot 6 at
 * 0 and 8192. Each starts with 100 health, no power and slot 13 at 500000. Each test then sets
 * only the action slots it needs and calls applyHit or resolveCollisions directly.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * applyHit and resolveCollisions on a paused training round, the player being fighter 0.
 */
public class HitRulesTest extends GameDriver
{
  @Before
  public void fightersTouching() {
    pausedTraining();
    assertEquals(0, canvas.playerIndex);
    int[][] places = { { 200, 0 }, { 240, 8192 } };
    int[][] fighters = { player(), opponent() };
    for (int i = 0; i < 2; i++) {
      int[] fighter = fighters[i];
      fighter[0] = places[i][0];
      fighter[1] = canvas.groundY;
      fighter[2] = 0;
      fighter[4] = 30;
      fighter[5] = 30;
      fighter[6] = places[i][1];
      fighter[7] = 0;
      fighter[11] = 100;
      fighter[12] = 0;
      fighter[13] = 500000;
      fighter[14] = 0;
      fighter[19] = 0;
      fighter[21] = 0;
    }
  }

  @Test
  public void hitHalvesDamageIntoHealthAndTrailAndGivesPower() {
    // Action 8 against full health: the defender drops from 100 to 90, its slot 21 gets 10, the
    // attacker gains 2 power and the defender gains 5.
    player()[2] = 8;
    canvas.applyHit(canvas.playerIndex);
    assertEquals(90, opponent()[11]);
    assertEquals(10, opponent()[21]);
    assertEquals(2, player()[12]);
    assertEquals(5, opponent()[12]);
  }

  @Test
  public void oneHitPerAttackWithHealthAndPowerCapped() {
    // From 5 health the hit clamps to 0 and slot 21 stays 0. Power clamps at 30 on both sides (29
    // + 2 and 28 + 5). A second applyHit for the same attack leaves health at 50.
    player()[2] = 8;
    player()[12] = 29;
    opponent()[12] = 28;
    opponent()[11] = 5;
    canvas.applyHit(canvas.playerIndex);
    assertEquals(0, opponent()[11]);
    assertEquals(0, opponent()[21]);
    assertEquals(30, player()[12]);
    assertEquals(30, opponent()[12]);
    opponent()[11] = 50;
    canvas.applyHit(canvas.playerIndex);
    assertEquals(50, opponent()[11]);
  }

  @Test
  public void actionsOutsideFourToNineDealNothing() {
    // Action 3 is outside 4 to 9, so applyHit takes no health.
    player()[2] = 3;
    canvas.applyHit(canvas.playerIndex);
    assertEquals(100, opponent()[11]);
  }

  @Test
  public void earlierAttackWinsOnEitherSide() {
    // The setup is called again on each pass so both sides start alike. The attack with the
    // smaller slot 13 (100 against 200) lands: that fighter keeps 100 health, and the other drops
    // below 100 and is put in action 10.
    for (int side = 0; side < 2; side++) {
      fightersTouching();
      int[] first = side == 0 ? player() : opponent();
      int[] second = side == 0 ? opponent() : player();
      first[2] = 5;
      first[13] = 100;
      second[2] = 4;
      second[13] = 200;
      canvas.resolveCollisions();
      assertEquals(100, first[11]);
      assertTrue(second[11] < 100);
      assertEquals(10, second[2]);
    }
  }

  @Test
  public void actionNineAbsorbsTheBlow() {
    // Action 9 on the defender takes no health. The attacker returns to action 0 with slot 20 at
    // 2, and the defender's x moves from 240 to 248.
    player()[2] = 6;
    player()[13] = 100;
    opponent()[2] = 9;
    canvas.resolveCollisions();
    assertEquals(100, opponent()[11]);
    assertEquals(0, player()[2]);
    assertEquals(2, player()[20]);
    assertEquals(248, opponent()[0]);
  }
}
