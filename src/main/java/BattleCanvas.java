/*
 * Runs a two-fighter fighting game on a 128 x 128 full-screen canvas, where gameState selects the
 * screen: splash, menus, fighter select, stage card, rounds, pause screens or the win screen. The
 * constructor starts a thread that ticks about every frameDelay milliseconds. Each tick hands
 * pending keys to handleKeyInput, and during a live round it also reads player combos, runs
 * chooseAiMove, resolves collisions and checks for the end of the round, then forces a synchronous
 * repaint. In battle, paint also advances each fighter one animation frame through updateFighter,
 * so movement, projectile hitboxes and super-move steps change while painting. Both fighters are
 * rows of fighterStats, chosen by playerIndex and opponentIndex and driven by frame tables that
 * loadBattle installs; nextRound moves between rounds and stages, and resetGame rebuilds the
 * starting state.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implementing Runnable makes this canvas the game thread's body as well, so paint and the tick
 * loop read and write the same fields directly; no method here synchronizes. FullCanvas reports
 * the arrows as -1 to -4 and the soft keys as -6 and -7, which is where the key constants below
 * come from.
 */
public class BattleCanvas extends FullCanvas
  implements Runnable
{
  /**
   * Static, so it is shared by every instance; the main menu, pause menu and win screen call
   * exitGame on it to quit.
   */
  protected static FighterMIDlet midlet;
  /**
   * Set by startThread to the thread that executes run.
   */
  protected static Thread gameThread;
  /**
   * run keeps ticking while this is false; resetGame writes false again.
   */
  protected boolean stopped = false;
  /**
   * Target tick length in milliseconds; run sleeps whatever is left of it after each tick.
   * checkRoundEnd raises it to 200 for the knockout slow motion, and updateFighter drops it back
   * to 80 when the knockout animation ends.
   */
  protected short frameDelay = 80;
  protected Random random = new Random();
  /**
   * Baseline for sprite bottoms: fighters are drawn with BOTTOM anchors at their y, and idle and
   * landing frames snap y back to this value. In resolveCollisions a y above it (smaller) counts
   * as airborne, which turns a stagger into a fall.
   */
  protected short groundY = 116;

  protected final short minX = 0;
  /**
   * Equals DirectGraphics.FLIP_HORIZONTAL. A fighter's facing slot [6] holds either 0 (facing +x)
   * or this value, and is passed straight to drawImage as the manipulation.
   */
  protected final short flipMask = 8192;

  protected final short roundLimit = 5;

  /**
   * Step of the five-stage ladder, 0-4. It picks the stage-card title, the background set (stage
   * mod 3) and the usedFighters slot; nextRound raises it when the player wins a match and shows
   * the win screen once it reaches 5.
   */
  protected short stage = 0;

  /**
   * Round within the current match. loadBattle zeroes it and its nextRound call makes it 1;
   * chooseAiMove scales its reach and odds with it.
   */
  protected short roundNumber = 0;

  /**
   * 0, 1 or 2, changed on main-menu row 4 and wrapping at both ends; chooseAiMove adds it to odds
   * and uses it to widen the spread of move numbers.
   */
  protected byte difficulty = 1;

  /**
   * Divisor for the round timer and the one-second age limit on buffered combo keys.
   */
  protected final long secondMillis = 1000L;

  /**
   * Refreshed at the start of every paint. Drawing helpers, including updateFighter, draw through
   * these two fields rather than a parameter, so they are only usable while paint is running.
   */
  protected DirectGraphics directGraphics = null;

  protected Graphics graphics = null;

  /**
   * loadBattle replaces this with the slices of the stage's background sheet, so its length
   * becomes the layer count drawBattle loops over (11, 5 or 9), not 12.
   */
  protected Image[] sceneryImages = new Image[12];

  protected final short frameCount = 3;

  protected final short screenWidth = 128;

  protected final short screenHeight = 128;

  /**
   * Camera shift per clampCamera call when the player's back edge leaves the screen.
   */
  protected final short cameraStep = 4;

  /**
   * Screen x = world x + cameraX, so it runs from 0 (left end of the stage in view) to screenWidth
   * - stageWidth = -384 (right end in view). Scenery layers scroll by cameraX, cameraX / 3 or
   * cameraX / 6.
   */
  protected short cameraX = -64;

  /**
   * World width of a battle stage, four screens; fighters' x values are clamped inside it.
   */
  protected short stageWidth = 512;

  /**
   * Highlighted row, shared by the main menu (0-6) and the pause menu (0-2).
   */
  protected short menuIndex = 0;

  /**
   * +1 after a down press and -1 after up; drawMainMenu uses it to slide the rows in from the side
   * of the press.
   */
  protected short menuDirection = 1;

  protected final short lineHeight = 14;

  /**
   * Row count of the main menu; row lookups and up/down presses wrap over it.
   */
  protected byte menuSize = 7;

  /**
   * Bold small system font, set on the Graphics at each paint.
   */
  protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

  /**
   * While true, paint overlays drawTransition, handleKeyInput leaves keys pending, the select
   * screen's profile scroll pauses, and state 8 waits before loading the battle.
   */
  protected boolean transitioning = false;

  protected boolean paused = false;

  protected boolean pendingReset = false;

  protected final short stateIdle = 1;
  protected final short stateWalk = 2;
  protected final short stateJump = 3;
  protected final short stateGuard = 4;
  protected final short stateCrouch = 5;
  protected final short stateAttack = 6;
  protected final short stateKick = 7;
  protected final short stateSpecial = 8;
  protected final short stateThrow = 9;

  protected final short levelEasy = 1;
  protected final short levelNormal = 2;
  protected final short levelHard = 3;
  protected final short stateBlock = 10;
  protected final short stateFall = 11;
  protected final short stateKo = 12;

  /**
   * Current screen: 1 splash, 2 intro animation, 3 main menu, 4 move list, 5 credits, 6 fighter
   * select, 7 versus card, 8 stage card and battle loading, 9 battle, 10 pause menu, 11 paused, 12
   * win screen. paint and handleKeyInput both switch on it.
   */
  protected short gameState = 1;

  /**
   * 1 player against the computer, 2 no computer control, 3 computer controls both fighters; set
   * by main-menu rows 0-2.
   */
  protected short battleMode = 1;

  /**
   * 0 countdown, 1 fighting, 2 result banners. run only reads combos, moves the AI and checks hits
   * during 1.
   */
  protected short roundPhase = 0;

  /**
   * Arrow and soft-key codes as FullCanvas reports them; the digit constants below are the MIDP
   * codes for number keys, which equal the ASCII digits '0'-'9'.
   */
  protected final short keyUp = -1;
  protected final short keyDown = -2;
  protected final short keyLeft = -3;
  protected final short keyRight = -4;
  protected final short keyLeftSoft = -6;
  protected final short keyRightSoft = -7;
  protected final short keyZero = 48;
  protected final short keyOne = 49;
  protected final short keyTwo = 50;
  protected final short keyThree = 51;
  protected final short keyFour = 52;
  protected final short keyFive = 53;
  protected final short keySix = 54;
  protected final short keyNine = 57;

  /**
   * Last key from keyPressed, already remapped for battle; handleKeyInput reads it on the game
   * thread.
   */
  protected short lastKey = 0;

  /**
   * Set by keyPressed and cleared by keyReleased or by handlers that take one action per press. In
   * battle it stays set while a key is held, so that key is recorded again on every tick.
   */
  protected boolean keyPending = false;

  /**
   * Result of checkComboInput's latest window test; it also tells the stale-key cleanup whether a
   * match has just emptied the buffer.
   */
  protected boolean comboMatched = false;

  /**
   * Cleared while resetGame or loadBattle replace arrays; keyPressed drops keys during that time.
   */
  protected boolean inputEnabled = true;

  /**
   * Wall time at the start of the current tick, used to work out how long run sleeps.
   */
  protected long frameStart = 0L;

  /**
   * Number of playable fighters; every per-fighter table and array here has this many rows.
   */
  protected byte fighterTotal = 6;

  /**
   * One row per fighter. loadBattle fills only the two fighting rows, replacing each with an array
   * as long as that sheet's slice count.
   */
  protected Image[][] fighterSprites = new Image[this.fighterTotal][21];

  // Per fighter: 0 x, 1 y, 2 action, 3 action frame, 4 width, 5 height, 6 flip,
  // 7 super move active, 8 super move step, 9 saved x, 10 blink counter, 11 health,
  // 12 power, 13 attack start time, 14 hitbox active, 15-18 hitbox rect, 19 hit applied,
  // 20 hit effect type, 21 damage trail, 22 effects on, 23 jump direction,
  // 24 round result, 25 rounds won
  protected int[][] fighterStats = new int[this.fighterTotal][26];

  /**
   * fighterStats row driven by keys; changed on the fighter-select screen and reset to 0 by
   * resetGame.
   */
  protected short playerIndex = 0;

  /**
   * fighterStats row of the computer opponent; pickOpponent draws it for each stage so that it
   * differs from playerIndex.
   */
  protected short opponentIndex = 5;

  /**
   * Parallel lists of key codes and press times, both as decimal strings. recordCombo keeps the
   * newest three and checkComboInput drops entries older than a second; removals use one index for
   * both lists, so they must stay the same length.
   */
  protected Vector comboKeys;

  protected Vector comboTimes;

  /**
   * Starting health each round; the HUD draws health at half scale, so 100 fills 50 px.
   */
  protected final short maxHealth = 100;

  /**
   * Power cap. One HUD segment is 10 power, the special costs 10, and the super needs exactly 30.
   */
  protected final short maxPower = 30;

  /**
   * frameSeqs[f][action] lists the sheet slice shown on each animation frame; its length is how
   * many painted frames the action lasts.
   */
  byte[][][] frameSeqs = new byte[this.fighterTotal][][];

  /**
   * frameOffsets[f][action][frame] = {dx, dy}, applied by updateFighter on that frame.
   */
  byte[][][][] frameOffsets = new byte[this.fighterTotal][][][];

  long lastTick = 0L;

  /**
   * One counter shared by every screen's animation and by drawTransition; each screen zeroes it
   * when it starts, so entering a screen without zeroing it starts that animation part-way.
   */
  short animFrame = 0;

  /**
   * Seconds left, 99 down to 0, recomputed on each fighting tick from roundStartTime;
   * checkRoundEnd ends the round at 0 or below.
   */
  int roundSeconds = 0;

  /**
   * Page of the move list, 0-6, wrapping.
   */
  byte moveListIndex = 0;

  /**
   * Opponent index used at each of the five stages, so one ladder never repeats an opponent;
   * resetGame fills it with -1.
   */
  byte[] usedFighters = new byte[5];

  /**
   * Wall time the fighting phase began; resuming from a pause pushes it forward by the paused time
   * so the timer does not count the pause.
   */
  long roundStartTime = 0L;

  /**
   * Wall time a pause began, for that adjustment.
   */
  long pauseStart = 0L;

  /**
   * Ring size step on the fighter-select screen, cycling 1-5.
   */
  short ringStep = 0;

  /**
   * One picture shared by the intro, main menu and select screen; each loads its own resource when
   * this is null, so it has to be nulled when leaving a screen.
   */
  Image screenImage = null;

  /**
   * Digit strip for the round timer, loaded by loadBattle.
   */
  Image numberImage = null;

  /**
   * On the select screen, the first slice of each fighter's sheet; during battle, the six small
   * HUD icons that loadBattle slices from resource 11.
   */
  Image[] portraits = new Image[this.fighterTotal];

  /**
   * Frame count of the splash title wipe.
   */
  byte splashFrame = 0;

  /**
   * Position of the splash loading bar, advanced every second frame.
   */
  byte loadingStep = 0;

  /**
   * Starting the thread here means run begins ticking, and requesting repaints, as soon as the
   * canvas exists.
   */
  public BattleCanvas(FighterMIDlet owner) {
    midlet = owner;
    startThread();
  }

  /**
   * Called when the canvas leaves the display. A running battle switches to the paused screen and
   * records when, so the resume key can shift the round timer by the time away.
   */
  public void hideNotify() {
    if (this.gameState == 9) {
      this.pauseStart = now();
      this.gameState = 11;
    }
  }

  /**
   * Game loop: one pass per frame until stopped, with paint forced synchronously inside each pass.
   */
  public void run() {
    try {
      while (!this.stopped) {
        this.frameStart = now();
        // Blink counters run 1, 2, 3, 4, 1 and so on. The HUD flashes full power segments and
        // drawBattle rolls for scenery flicker when the player's counter is 1, and updateFighter
        // uses the counters' parity for the ghost and star animations.
        this.fighterStats[this.playerIndex][10] = (this.fighterStats[this.playerIndex][10] < 4 ? ++this.fighterStats[this.playerIndex][10] : 1);
        this.fighterStats[this.opponentIndex][10] = (this.fighterStats[this.opponentIndex][10] < 4 ? ++this.fighterStats[this.opponentIndex][10] : 1);
        if (this.keyPending) {
          handleKeyInput();
        }
        switch (this.gameState) {
        case 9:
          // Combos, AI, timer and hits only run while fighting; the countdown and result banners
          // are driven from paint instead.
          if (this.roundPhase == 1) {
            checkComboInput();
            // In mode 2 neither case matches, so no fighter is computer-controlled.
            switch (this.battleMode) {
            case 1:
              chooseAiMove(this.opponentIndex);
              break;
            case 3:
              chooseAiMove(this.opponentIndex);
              chooseAiMove(this.playerIndex);
            }

            // Whole seconds since the round began, counted down from 99: 30 500 ms elapsed gives
            // 99 - 30 = 69.
            this.roundSeconds = (int)(99L - (now() - this.roundStartTime) / secondMillis);
            // Collisions run before the end check so damage from this tick can end the round in
            // the same tick.
            resolveCollisions();
            checkRoundEnd();
          }
        }
        // serviceRepaints waits for the requested paint to finish, so the frame is drawn, and the
        // fighters advanced, before the tick is timed.
        repaint();
        serviceRepaints();
        long frameEnd = now();
        // Sleeps only the rest of frameDelay: a 30 ms tick at the normal 80 ms delay sleeps 50 ms,
        // and a tick longer than the delay does not sleep.
        if (frameEnd - this.frameStart < this.frameDelay) {
          System.gc();
          Thread.sleep(this.frameDelay - (frameEnd - this.frameStart));
        }
      }
    } catch (Exception e) {
      // An exception leaves the while loop, so once resetGame has restored the starting fields
      // this thread returns.
      System.out.println("The error is run()");
      e.printStackTrace();
      resetGame();
    }
  }

  /**
   * Draws whichever screen gameState selects; graphics and directGraphics are refreshed first
   * because every helper draws through those fields.
   */
  public void paint(Graphics g) {
    try {
      this.graphics = g;
      g.setFont(this.font);
      this.directGraphics = DirectUtils.getDirectGraphics(g);
      switch (this.gameState) {
      case 1:
        drawSplash();
        break;
      case 2:
        drawIntroAnim();
        break;
      case 3:
        drawMainMenu();
        break;
      case 4:
        drawMoveList();
        break;
      case 5:
        drawCredits();
        break;
      case 6:
        drawCharacterInfo();
        break;
      case 7:
        drawVersusIntro();
        break;
      case 8:
        drawStageCard();
        // The stage card stays up while the transition overlay plays; on the first paint after the
        // transition finishes, the battle is loaded and the versus card follows.
        if (!this.transitioning) {
          loadBattle();
          this.gameState = 7;
        }
        break;
      case 9:
        drawBattle();
        // The opponent is advanced and drawn first so the player's sprite lands on top. Both
        // fighters move and get their projectile hitboxes here, once per painted frame.
        updateFighter(this.opponentIndex);
        updateFighter(this.playerIndex);
        // Hit effects come after both sprites so they are drawn over them; drawHitEffects clears
        // [20] afterwards, so each effect lasts one frame.
        if (this.fighterStats[this.opponentIndex][20] != 0) {
          drawHitEffects(this.opponentIndex);
        }
        if (this.fighterStats[this.playerIndex][20] != 0) {
          drawHitEffects(this.playerIndex);
        }
        drawHud();
        drawRoundState();
        break;
      case 10:
        drawPauseMenu();
        break;
      case 11:
        drawPaused();
        break;
      case 12:
        drawWinScreen();
      }

      // The transition overlay is drawn last, over whatever screen is current.
      if (this.transitioning)
        drawTransition();
    }
    catch (Exception e) {
      // A drawing error is printed and the rest of that frame skipped; the game thread carries on.
      e.printStackTrace();
    }
  }

  /**
   * Also resets the clip to the whole screen, which the drawing that follows relies on.
   */
  protected void fillBackground(int color) {
    this.graphics.setColor(color);
    this.graphics.setClip(0, 0, screenWidth, screenHeight);
    this.graphics.fillRect(0, 0, screenWidth, screenHeight);
  }

  /**
   * Splash screen; its six images are loaded from the JAR again on every frame.
   */
  protected void drawSplash() {
    this.graphics.translate(0, 0);

    fillBackground(16777215);
    Image titleImage = loadImage("/cwa.png");
    Image titleStripImage = loadImage("/c_w_a.png");
    Image hywxImage = loadImage("/hywx.png");
    Image copyrightImage = loadImage("/copyright.png");
    Image imyImage = loadImage("/imy.png");
    Image loadingImage = loadImage("/loading.png");

    this.graphics.drawImage(titleImage, 64, 37, Graphics.HCENTER | Graphics.TOP);
    // The clip grows 15 px per frame from x = 11, wiping the title strip in from left to right.
    this.graphics.setClip(11, 54, 0 + 15 * this.splashFrame, 5);
    this.graphics.drawImage(titleStripImage, 64, 54, Graphics.HCENTER | Graphics.TOP);
    // The loading bar is revealed to 53 + 4 * (loadingStep mod 7) px, so it cycles between 53 and
    // 77 px.
    this.graphics.setClip(29, 92, 53 + 4 * (this.loadingStep % 7), 9);
    this.graphics.drawImage(loadingImage, 29, 92, Graphics.LEFT | Graphics.TOP);
    this.graphics.setClip(0, 0, screenWidth, screenHeight);
    this.graphics.drawImage(hywxImage, 64, 105, Graphics.HCENTER | Graphics.TOP);
    this.graphics.drawImage(copyrightImage, 64, 118, Graphics.HCENTER | Graphics.TOP);
    this.graphics.drawImage(imyImage, 77, 2, Graphics.LEFT | Graphics.TOP);

    // After 38 frames, about 3 s at the 80 ms delay, moves on to the intro animation.
    if (this.animFrame == 37) {
      // Undoes any translation left on the Graphics.
      this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
      this.animFrame = 0;
      this.splashFrame = 0;
      this.loadingStep = 0;
      this.gameState = 2;
    }

    // These increments also run after the reset above, so the intro starts with animFrame 1,
    // splashFrame 1 and loadingStep 1.
    this.animFrame++;
    this.splashFrame++;
    this.loadingStep += this.splashFrame % 2;
  }

  /**
   * Slides resource 9 across the screen and then bounces it, one table entry per frame, before
   * entering the main menu.
   */
  protected void drawIntroAnim()
  {
    // Entries 0-7 move the picture from x 96 to -128 in 32 px steps; entries 8-14 hold x at 0 and
    // bounce y between -16 and 0 with a shrinking height.
    int[][] slideOffsets = { { 96, 0 }, { 64, 0 }, { 32, 0 }, { 0, 0 }, { -32, 0 }, { -64, 0 }, { -96, 0 }, { -128, 0 }, { 0, -16 }, { 0, -8 }, { 0, 0 }, { 0, -8 }, { 0, 0 }, { 0, -4 }, { 0, 0 } };

    if (this.screenImage == null) {
      this.screenImage = loadPngResource(9);
    }
    fillBackground(0);
    // Drawn 4 px lower than the table's y.
    this.graphics.drawImage(this.screenImage, slideOffsets[this.animFrame][0], slideOffsets[this.animFrame][1] + 4, Graphics.LEFT | Graphics.TOP);
    this.animFrame++;

    // After the last entry, resource 14 is drawn once at (2, 2) and released at once; the main
    // menu that follows loads resource 10 into screenImage.
    if (this.animFrame == slideOffsets.length) {
      this.animFrame = 0;
      this.screenImage = loadPngResource(14);
      this.graphics.drawImage(this.screenImage, 2, 2, Graphics.LEFT | Graphics.TOP);
      this.screenImage = null;
      System.gc();
      Thread.yield();
      this.gameState = 3;
    }
  }

  /**
   * Final screen after the fifth stage; setARGBColor's alpha lets the two bars blend over the
   * black fill.
   */
  protected void drawWinScreen()
  {
    fillBackground(0);
    this.directGraphics.setARGBColor(1728053247);
    this.graphics.fillRect(0, 6, screenWidth, 24);
    this.graphics.fillRect(0, 36, screenWidth, 74);
    this.graphics.setColor(16711680);
    this.graphics.drawString("游戏通关！", 64, 24, Graphics.HCENTER | Graphics.BOTTOM);
    this.graphics.setColor(65280);
    this.graphics.drawString("        感谢您使用晨光", 10, 58, Graphics.LEFT | Graphics.BOTTOM);
    this.graphics.drawString("工作室的游戏，谢", 10, 78, Graphics.LEFT | Graphics.BOTTOM);
    this.graphics.drawString("谢您的大力支持！", 10, 98, Graphics.LEFT | Graphics.BOTTOM);
    // Label indexes 3 and 4; in state 12 handleKeyInput maps the left soft key to resetGame and
    // the right one to exitGame.
    drawSoftKeys(3, 4);
  }

  /**
   * Main menu: three rows in a small box, the middle one highlighted, sliding 2 px per frame after
   * each up or down press. Only the box area is painted.
   */
  protected void drawMainMenu()
  {
    String[] rows = { "霸王之路", "新手试练", "演  武  堂", "斗技详解", "难度：", "关        于", "隐退江湖" };

    int boxX = 36;
    int boxY = 92;
    int boxWidth = 56;
    int boxHeight = 30;
    int slideFrames = 7;
    // 14 / 7 = 2 px per frame, so a slide takes exactly 7 frames.
    short slideStep = (short)(lineHeight / slideFrames);

    if (this.screenImage == null) {
      this.screenImage = loadPngResource(10);
    }
    this.graphics.setColor(0);
    // Clears the box in black, the clip limiting the full-screen fillRect to it; the inner clip
    // then keeps the sliding text off the box border.
    this.graphics.setClip(boxX, boxY, boxWidth, boxHeight);
    this.graphics.fillRect(0, 0, screenWidth, screenHeight);
    this.graphics.setClip(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);
    // Row 4 shows the current difficulty, so its text is rebuilt every frame.
    rows[4] = (this.difficulty == 0 ? "难度：易" : this.difficulty == 1 ? "难度：中" : "难度：难");
    this.graphics.setFont(this.font);
    // Row shown above the highlighted one, wrapping: with menuIndex 0 the rows shown are 6, 0 and
    // 1.
    int firstRow = (this.menuIndex - 1 < 0 ? this.menuSize - 1 : this.menuIndex - 1);
    // Starts a full line (14 px) away on the side the press came from and reaches 0 after 7
    // frames. After a down press at animFrame 0 the offset is -14, so the new selection is drawn
    // at y 114 and rises 2 px per frame to 100.
    int slideOffset = -this.menuDirection * lineHeight + this.menuDirection * this.animFrame * slideStep;
    for (int line = 0; line < 3; line++) {
      this.graphics.setColor(line == 1 ? 16777215 : 10066329);
      this.graphics.drawString(rows[(line + firstRow > this.menuSize - 1 ? line + firstRow - this.menuSize : line + firstRow)], boxX + boxWidth / 2 + 1, boxY + boxHeight / 2 - 21 + line * lineHeight - slideOffset, Graphics.HCENTER | Graphics.TOP);
    }

    this.graphics.setClip(boxX, boxY, boxWidth, boxHeight);
    // Resource 10 is drawn over the text as the box frame.
    this.graphics.drawImage(this.screenImage, boxX, boxY, Graphics.LEFT | Graphics.TOP);
    if (this.animFrame < slideFrames)
    {
      this.animFrame++;
    }
  }

  /**
   * Opening wipe over the current screen: two black bands meeting at y 64 and two black triangles
   * shrink by 4 px per frame until nothing is covered.
   */
  protected void drawTransition()
  {
    this.graphics.setColor(0);
    // The top band covers 0 to 64 - 4 * animFrame and the bottom band mirrors it from 64 + 4 *
    // animFrame; at animFrame 8 they cover rows 0-31 and 96-127.
    this.graphics.setClip(0, 0, screenWidth, 64 - 4 * this.animFrame);
    this.graphics.fillRect(0, 0, screenWidth, screenHeight);
    this.graphics.setClip(0, 64 + 4 * this.animFrame, screenWidth, 64 - 4 * this.animFrame);
    this.graphics.fillRect(0, 0, screenWidth, screenHeight);
    this.directGraphics.fillTriangle(0, 0, screenWidth - this.animFrame * 4, 0, 0, screenHeight - this.animFrame * 4, 0);

    this.directGraphics.fillTriangle(screenWidth, screenHeight, this.animFrame * 4, 0, 0, this.animFrame * 4, 0);
    // animFrame is shared with the screen underneath; the wipe runs 17 frames (0-16), then hands
    // animFrame back at 0.
    if (++this.animFrame > 16) {
      this.transitioning = false;
      this.animFrame = 0;
      System.gc();
      Thread.yield();
    }
  }

  /**
   * On the fighter-select screen, a ring marker at a per-fighter spot grows 2 px per frame and
   * restarts every 5 frames. With ringStep 1 the colour is red plus 52224 green; with 5 it is
   * pure red.
   */
  protected void drawCharacterInfo()
  {
    // Ring centres within the select picture, one per fighter index, shifted by the 4 px picture
    // margin.
    int[][] ringSpots = { { 104, 30 }, { 109, 25 }, { 10, 8 }, { 108, 17 }, { 94, 41 }, { 27, 17 } };

    int pictureWidth = screenWidth;
    int pictureHeight = 78;
    // Evaluates to 0 because the picture is full-width.
    short pictureX = (short)((screenWidth - pictureWidth) / 2);
    int pictureY = 0;
    String[][] profiles = { { "名字:樱", "生日:6月1日 ", "年龄:19", "身高:164CM", "体重:46KG", "三围:88 53 88", "血型:B", "喜好:音乐", "厌恶:青蛙" }, { "名字:田", "生日:12月8日", "年龄:20", "身高:185CM", "体重:137KG", "三围:未知", "血型:AB", "喜好:洗澡", "厌恶:优柔寡断" }, { "名字:古", "生日:4月25日", "年龄:21", "身高:182CM", "体重:89KG", "三围:125 86 89", "血型：O", "喜好:汉堡", "厌恶:虚伪" }, { "名字:隆", "生日:3月26日", "年龄:23", "身高:172CM", "体重:64KG", "三围:113 84 65", "血型:O", "喜好:羊排", "厌恶:蛇" }, { "名字:丽", "生日:9月12日", "年龄:22", "身高:164CM", "体重:47KG", "三围:85 69 90", "血型:A", "喜好:冰糖葫芦", "厌恶:流氓" }, { "名字:维", "生日:7月29日", "年龄:19", "身高:185CM", "体重:93KG", "三围:131 89 92", "血型:A", "喜好:滋生闹事", "厌恶:软弱的人" } };

    if (this.screenImage == null) {
      this.screenImage = loadPngResource(13);
    }
    // portraits[0] is null after resetGame or after confirming on this screen, so all six fighter
    // sheets are then loaded once, keeping only their first slice.
    if (this.portraits[0] == null) {
      for (short fighter = 0; fighter < this.fighterTotal; fighter++) {
        this.portraits[fighter] = sliceSprites(loadPngResource(fighter), fighter, (byte)0)[0];
      }
    }

    fillBackground(16777215);
    this.graphics.setColor(16743498);
    this.graphics.fillRect(pictureX, pictureY, pictureWidth, pictureHeight);
    this.graphics.setColor(65878);
    this.graphics.fillRect(pictureX + 2, pictureY + 2, pictureWidth - 4, pictureHeight - 4);
    this.graphics.drawImage(this.screenImage, pictureX + 4, pictureY + 4, Graphics.LEFT | Graphics.TOP);
    // Green falls as the ring grows: 13056 * (5 - ringStep).
    this.graphics.setColor(0xff0000 | 13056 * (5 - this.ringStep));
    // Arc box of side 4 * ringStep centred on the fighter's spot, so the ring radius is 2 *
    // ringStep.
    this.graphics.drawArc(pictureX + 4 + ringSpots[this.playerIndex][0] - this.ringStep * 2, pictureY + 4 + ringSpots[this.playerIndex][1] - this.ringStep * 2, this.ringStep * 4, this.ringStep * 4, 0, 360);

    this.ringStep++;
    if (this.ringStep > 5) {
      this.ringStep = 1;
    }

    // Profile panel at the bottom left: a 2 px border with an 85 x 44 black interior.
    this.graphics.setClip(0, 80, 89, 48);
    this.graphics.setColor(16743498);
    this.graphics.fillRect(0, 80, 89, 48);
    this.graphics.setColor(0);
    this.graphics.fillRect(2, 82, 85, 44);
    if (!this.transitioning) {
      this.graphics.setClip(3, 84, 83, 40);
      this.graphics.setColor(65280);
      // Profile lines scroll up 1 px per frame, 14 px apart, the first starting at y 116; the clip
      // shows them only inside the panel.
      for (short line = 0; line < profiles[this.playerIndex].length; line++) {
        this.graphics.drawString(profiles[this.playerIndex][line], 3, screenHeight + line * lineHeight - this.animFrame * 1 - 12, Graphics.LEFT | Graphics.TOP);
      }

      this.animFrame++;
      // Restarts after 9 lines * 14 px + 9 + 30 = 165 frames, once the last line has left the
      // panel.
      if (this.animFrame > profiles[this.playerIndex].length * lineHeight + profiles[this.playerIndex].length + 30) {
        this.animFrame = 0;
      }
    }
    // Portrait panel at the bottom right, showing the selected fighter's first slice anchored at
    // its bottom centre.
    this.graphics.setClip(91, 80, 37, 48);
    this.graphics.setColor(16743498);
    this.graphics.fillRect(91, 80, 37, 48);
    this.graphics.setColor(65280);
    this.graphics.fillRect(93, 82, 33, 44);
    this.graphics.setClip(93, 82, 33, 44);
    this.graphics.drawImage(this.portraits[this.playerIndex], 109, 123, Graphics.HCENTER | Graphics.BOTTOM);
  }

  /**
   * Versus card: drawn only on the first of six ticks, which hold it for about half a second; the
   * battle state then begins with animFrame back at 0 for the countdown.
   */
  protected void drawVersusIntro()
  {
    int boxWidth;
    if (this.animFrame == 0) {
      boxWidth = 24;
      int boxHeight = 24;
      fillBackground(0);
      this.graphics.setColor(5395080);
      this.graphics.setClip(30 - boxWidth / 2, 64 - boxHeight - 2, boxWidth + 4, boxHeight + 4);
      // Slice 0 of each fighter's sheet, centred over a 24 px box.
      this.graphics.drawImage(this.fighterSprites[this.playerIndex][0], 32, 64 - boxHeight, Graphics.HCENTER | Graphics.TOP);

      this.graphics.drawRect(30 - boxWidth / 2, 64 - boxHeight - 2, boxWidth + 3, boxHeight + 3);
      this.graphics.setColor(5395080);
      this.graphics.setClip(96 - boxWidth / 2 - 2, 64 - boxHeight - 2, boxWidth + 4, boxHeight + 4);
      // The opponent is mirrored with flipMask so the two face each other.
      this.directGraphics.drawImage(this.fighterSprites[this.opponentIndex][0], 97, 64 - boxHeight + 1, Graphics.HCENTER | Graphics.TOP, flipMask);

      this.graphics.drawRect(96 - boxWidth / 2 - 2, 64 - boxHeight - 2, boxWidth + 3, boxHeight + 3);
      this.graphics.setClip(0, 0, screenWidth, screenHeight);
      this.graphics.setColor(16711680);
      this.graphics.drawString("对", 64, 38, Graphics.HCENTER | Graphics.TOP);
      // Names are indexed by fighter number, in the same order as the sheets and profiles.
      String[] names = { "樱", "田", "古", "隆", "丽", "维" };

      this.graphics.setColor(16711680);
      this.graphics.drawString(names[this.playerIndex], 32, 64 + boxHeight / 2, Graphics.HCENTER | Graphics.TOP);

      this.graphics.drawString(names[this.opponentIndex], 96, 64 + boxHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    // Six ticks, then the battle screen with animFrame 0.
    if (++this.animFrame >= 6) {
      this.animFrame = 0;
      this.gameState = 9;
    }
  }

  /**
   * Stage card shown behind the transition while the next battle waits to load.
   */
  protected void drawStageCard()
  {
    String[] stageNames = { "可    兰    殿", "清    幽    地", "冰    雪    原", "可    兰    殿", "清    幽    地" };

    fillBackground(16777215);
    this.graphics.setColor(0);
    this.graphics.fillRect(0, 0, screenWidth, 32);
    this.graphics.fillRect(0, 96, screenWidth, 32);
    this.graphics.setColor(16711935);
    // stage is 0-4 here, matching the five titles.
    this.graphics.drawString(stageNames[this.stage], 64, 64, Graphics.HCENTER | Graphics.BOTTOM);
  }

  /**
   * Credits text with a label on the right soft key; in state 5 handleKeyInput calls resetGame on
   * that key.
   */
  protected void drawCredits()
  {
    this.graphics.translate(0, 0);
    fillBackground(0);

    this.graphics.setColor(16776960);
    this.graphics.drawString("内容提供商: ", 4, 18, Graphics.LEFT | Graphics.TOP);
    this.graphics.drawString("晨光工作室", 4, 42, Graphics.LEFT | Graphics.TOP);
    this.graphics.drawString("http://www.studio.example", 4, 60, Graphics.LEFT | Graphics.TOP);
    this.graphics.drawString("客服:000-00000000", 4, 78, Graphics.LEFT | Graphics.TOP);
    // Cancels any translation so later screens start untranslated.
    this.graphics.translate(-this.graphics.getTranslateX(), -this.graphics.getTranslateY());
    drawSoftKeys(0, 2);
  }

  /**
   * One page of the seven-page move list, chosen by moveListIndex; page 0 lists the common moves
   * and pages 1-6 follow fighter indexes 0-5.
   */
  protected void drawMoveList()
  {
    String[][] pages = { { "              动作", "前进:→/5    后退:←/4", "直跳:↑/1    防御:←/4", "前跳:↑>→/1>5", "后跳:↑>←/1>4", "出拳:3        出腿:6" }, { "                樱", "波动拳:短9>3", "升龙拳:短9>6", "旋风腿:长9>3[1格气]", "超必杀:长9>6[3格气]" }, { "                田", "头槌撞:短9>3", "千手掌:短9>6", "百贯落:长9>3[1格气]", "超必杀:长9>6[3格气]" }, { "                古", "手刀斩:短9>3", "倒    踢:短9>6", "脚刀斩:长9>3[1格气]", "超必杀:长9>6[3格气]" }, { "                隆", "波动拳:短9>3", "升龙拳:短9>6", "旋风腿:长9>3[1格气]", "超必杀:长9>6[3格气]" }, { "                丽", "气功拳:短9>3", "百裂腿:短9>6", "鹤踢踵:长9>3[1格气]", "超必杀:长9>6[3格气]" }, { "                维", "精神力爆击:短9>3", "恶魔双截踢:短9>6", "空踏腿:长9>3[1格气]", "超必杀:长9>6[3格气]" } };

    fillBackground(0);

    this.graphics.setColor(6710886);
    this.graphics.fillRect(0, 20, screenWidth, 90);
    this.graphics.setColor(65280);
    // Rows are 18 px apart from y 4.
    for (short line = 0; line < pages[this.moveListIndex].length; line++) {
      this.graphics.drawString(pages[this.moveListIndex][line], 12, 4 + line * 18, Graphics.LEFT | Graphics.TOP);
    }
    this.graphics.setColor(16777215);
    this.graphics.drawString("↓/↑", 64, 126, Graphics.HCENTER | Graphics.BOTTOM);

    drawSoftKeys(0, 2);
  }

  /**
   * Draws two labels from the label table at the bottom corners; index 0 is the empty string, for
   * no label.
   */
  protected void drawSoftKeys(int leftLabel, int rightLabel)
  {
    String[] labels = { "", "确定", "返回", "菜单", "退出" };

    this.graphics.setColor(16777215);
    this.graphics.drawString(labels[leftLabel], 2, 126, Graphics.LEFT | Graphics.BOTTOM);

    this.graphics.drawString(labels[rightLabel], 126, 126, Graphics.RIGHT | Graphics.BOTTOM);
  }

  /**
   * Backgrounds come in three sets chosen by stage mod 3; stages 0-4 use sets 0, 1, 2, 0, 1. Per
   * set the tables hold: instance positions per layer, layer widths for culling, layer bounds for
   * parallax, layers that may flicker, band colours, and band edges (one more edge than colours).
   * Every table must have as many layers as the slices loaded into sceneryImages for that set: 11,
   * 5 and 9.
   */
  protected void drawBattle()
  {
    short[][][][] layerSpots = { { { { 0, 32 }, { 32, 32 }, { 64, 32 }, { 96, 32 } }, { { 49, 11 } }, { { 30, 45 } }, { { 0, 46 }, { 56, 46 }, { 93, 46 } }, { { 0, 79 }, { 29, 79 }, { 58, 79 }, { 87, 79 }, { 116, 79 } }, { { 16, -6 }, { 16, 11 }, { 16, 28 }, { 16, 45 }, { 92, -6 }, { 92, 11 }, { 92, 28 }, { 92, 45 } }, { { 12, 62 }, { 88, 62 } }, { { 0, 96 }, { 32, 96 }, { 64, 96 }, { 96, 96 } }, { { 28, 79 }, { 83, 79 } }, { { 29, 90 }, { 84, 90 } }, { { 32, 64 }, { 87, 64 } } }, { { { 7, 22 }, { 84, 22 } }, { { 48, 33 } }, { { 0, 71 }, { 16, 71 }, { 32, 71 }, { 48, 71 }, { 64, 71 }, { 80, 71 }, { 96, 71 }, { 112, 71 } }, { { 4, 35 }, { 84, 35 } }, { { 27, 86 }, { 6, 90 }, { 87, 88 } } }, { { { 0, 15 }, { 46, 16 }, { 92, 16 } }, { { 47, 36 }, { 0, 36 }, { 80, 36 } }, { { 0, 95 }, { 32, 95 }, { 64, 95 }, { 96, 95 } }, { { 62, 67 } }, { { 3, 75 }, { 91, 75 } }, { { 70, 60 } }, { { 1, 76 }, { 89, 76 }, { 78, 75 } }, { { 19, 89 }, { 107, 89 } }, { { 68, 69 } } } };

    short[][] layerWidths = { { 32, 9, 46, 31, 29, 21, 29, 32, 14, 12, 5 }, { 36, 31, 16, 36, 28 }, { 46, 51, 32, 25, 22, 9, 9, 4, 5 } };

    short[][] parallaxBounds = { { 5, 6 }, { 2, 3 }, { 1, 1 } };

    short[][] flickerLayers = { { 10 }, { 5 }, { 5, 6, 7, 8 } };

    int[][] bandColors = { { 10092543, 3355443 }, { 16750950, 16764006, 11636302, 9794875, 7821867, 16771784 }, { 13311, 3381759, 13434879, 16777215 } };

    int[][] bandEdges = { { 0, 64, 128 }, { 0, 3, 32, 62, 65, 70, 128 }, { 0, 32, 64, 96, 128 } };

    int[] streakColors = { -1426574040, -1426063616, -1434958849, -1429877254, -1438275850, -1426128896 };

    // Both fighters are clamped first, so the camera and x values used for the scenery and sprites
    // this frame are final.
    clampCamera(this.playerIndex);
    clampCamera(this.opponentIndex);
    // The normal stage is drawn only while neither fighter is running a super.
    if ((this.fighterStats[this.playerIndex][7] != 1) && (this.fighterStats[this.opponentIndex][7] != 1)) {
      // white flash on alternate frames of a knockout
      if (((this.fighterStats[this.playerIndex][2] == 12) && (mod(this.fighterStats[this.playerIndex][3], 2) == 0)) || ((this.fighterStats[this.opponentIndex][2] == 12) && (mod(this.fighterStats[this.opponentIndex][3], 2) == 0)))
      {
        // Returning leaves only the white fill; paint still draws the fighters and HUD over it.
        fillBackground(16777215);
        return;
      }
      // Background set 0-2, the same number loadBattle used to pick the scenery sheet.
      int set = mod(this.stage, 3);

      this.graphics.setClip(0, 0, screenWidth, screenHeight);
      // Horizontal colour bands: band k spans from edge k to edge k + 1, so set 0 fills rows 0-63
      // and 64-127 in its two colours.
      for (short layer = 0; layer < bandColors[set].length; layer++) {
        this.graphics.setColor(bandColors[set][layer]);

        this.graphics.fillRect(0, bandEdges[set][layer], screenWidth, bandEdges[set][(layer + 1)] - bandEdges[set][layer]);
      }

      this.graphics.setClip(0, 0, screenWidth, screenHeight);
      // The layer index sorts each layer into far, middle or near by the set's two parallax
      // bounds: for set 0 (5 and 6) layers 0-4 are far, 5 and 6 middle and 7-10 near; for set 2 (1
      // and 1) only layer 0 is far and layer 1 middle.
      for (short layer = 0; layer < this.sceneryImages.length; layer++) {
        if (layer < parallaxBounds[set][0]) {
          // far layers scroll at a sixth of the camera speed
          for (short spot = 0; spot < layerSpots[set][layer].length; spot++) {
            // Far and middle layers repeat twice, 128 px apart, enough for their slower scroll.
            for (short repeat = 0; repeat < 2; repeat++) {
              // An instance is drawn only if its left or right edge lies strictly inside the
              // screen. At the round-start camera of -192 the far offset is -32, so an instance at
              // 32 with width 32 lands at 0..32 and is drawn because of its right edge.
              if (((this.cameraX / 6 + repeat * screenWidth + layerSpots[set][layer][spot][0] < screenWidth) && (this.cameraX / 6 + repeat * screenWidth + layerSpots[set][layer][spot][0] > 0)) || ((this.cameraX / 6 + repeat * screenWidth + layerSpots[set][layer][spot][0] + layerWidths[set][layer] < screenWidth) && (this.cameraX / 6 + repeat * screenWidth + layerSpots[set][layer][spot][0] + layerWidths[set][layer] > 0)))
              {
                this.graphics.drawImage(this.sceneryImages[layer], this.cameraX / 6 + repeat * screenWidth + layerSpots[set][layer][spot][0], layerSpots[set][layer][spot][1], Graphics.LEFT | Graphics.TOP);
              }
            }
          }
        }
        else if (layer > parallaxBounds[set][1]) {
          // near layers scroll with the camera
          for (short spot = 0; spot < layerSpots[set][layer].length; spot++) {
            // Near layers scroll at full speed across the 512 px stage, so they repeat four times.
            for (short repeat = 0; repeat < 4; repeat++) {
              for (short flicker = 0; flicker < flickerLayers[set].length; flicker++) {
                // On frames where the player's blink counter is 1, each instance of a listed
                // flicker layer has a 1 in 4 chance; a hit returns from drawBattle at once, so no
                // further scenery is drawn that frame.
                if ((layer == flickerLayers[set][flicker]) && (this.fighterStats[this.playerIndex][10] == 1) && (randomInt(4) == 1)) {
                  return;
                }
              }
              if (((this.cameraX + repeat * screenWidth + layerSpots[set][layer][spot][0] < screenWidth) && (this.cameraX + repeat * screenWidth + layerSpots[set][layer][spot][0] > 0)) || ((this.cameraX + repeat * screenWidth + layerSpots[set][layer][spot][0] + layerWidths[set][layer] < screenWidth) && (this.cameraX + repeat * screenWidth + layerSpots[set][layer][spot][0] + layerWidths[set][layer] > 0)))
              {
                this.graphics.drawImage(this.sceneryImages[layer], this.cameraX + repeat * screenWidth + layerSpots[set][layer][spot][0], layerSpots[set][layer][spot][1], Graphics.LEFT | Graphics.TOP);
              }
            }
          }
        }
        else
        {
          // middle layers scroll at a third of the camera speed
          for (short spot = 0; spot < layerSpots[set][layer].length; spot++) {
            for (short repeat = 0; repeat < 2; repeat++) {
              // cameraX / 3 gives -64 at the round-start camera of -192.
              if (((this.cameraX / 3 + repeat * screenWidth + layerSpots[set][layer][spot][0] < screenWidth) && (this.cameraX / 3 + repeat * screenWidth + layerSpots[set][layer][spot][0] > 0)) || ((this.cameraX / 3 + repeat * screenWidth + layerSpots[set][layer][spot][0] + layerWidths[set][layer] < screenWidth) && (this.cameraX / 3 + repeat * screenWidth + layerSpots[set][layer][spot][0] + layerWidths[set][layer] > 0)))
              {
                this.graphics.drawImage(this.sceneryImages[layer], this.cameraX / 3 + repeat * screenWidth + layerSpots[set][layer][spot][0], layerSpots[set][layer][spot][1], Graphics.LEFT | Graphics.TOP);
              }
            }
          }
        }
      }
      return;
    }
    // During a super the stage is replaced by black with random streaks, tinted by whichever
    // fighter runs it.
    fillBackground(0);
    drawBackdrop(this.graphics, streakColors[(this.fighterStats[this.playerIndex][7] == 1 ? this.playerIndex : this.opponentIndex)]);
  }

  /**
   * Scrolls the camera to follow fighters and keeps both camera and fighter inside the stage. A
   * fighter's x is its back edge: its left edge when facing +x and its right edge when flipped, so
   * its front edge is x + width or x - width.
   */
  protected void clampCamera(short fighter)
  {
    // Only the player's back edge pulls the camera, 4 px per call, when it leaves the screen.
    if ((fighter == this.playerIndex) && (this.fighterStats[fighter][0] + this.cameraX < 0))
    {
      this.cameraX = (short)(this.cameraX + cameraStep);
    }

    if ((fighter == this.playerIndex) && (this.fighterStats[fighter][0] + this.cameraX > screenWidth))
    {
      this.cameraX = (short)(this.cameraX - cameraStep);
    }

    // On screen the fighter's right edge is x + width + cameraX facing +x, or x + cameraX when
    // flipped. Past the right side the camera moves 2 px toward the stage end; from -382 on it
    // locks at -384 and pins the fighter to the stage's right end. Camera -192, x 300 and width 30
    // give 138 > 128, so the camera becomes -194.
    if ((this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.fighterStats[fighter][4] + this.cameraX : this.fighterStats[fighter][0] + this.cameraX) > screenWidth) {
      if (this.cameraX <= screenWidth - this.stageWidth + 2) {
        this.cameraX = (short)(screenWidth - this.stageWidth);
        this.fighterStats[fighter][0] = (this.fighterStats[fighter][6] == 0 ? this.stageWidth - this.fighterStats[fighter][4] : this.stageWidth);
      }
      else
      {
        this.cameraX = (short)(this.cameraX - 2);
      }
    }
    else if ((this.fighterStats[fighter][6] == 0 ? this.cameraX + this.fighterStats[fighter][0] : this.cameraX - this.fighterStats[fighter][4] + this.fighterStats[fighter][0]) <= 0) {
      if (this.cameraX >= 0) {
        this.cameraX = 0;
        this.fighterStats[fighter][0] = (this.fighterStats[fighter][6] == 0 ? 0 : this.fighterStats[fighter][4]);
      }
      else
      {
        this.cameraX = (short)(this.cameraX + 2);
      }
    }

    // Hard limits keep the whole sprite inside 0..stageWidth. The camera limit depends on facing,
    // so over its two calls a pair facing opposite ways enforces both the 0 and the -384 limit.
    if (this.fighterStats[fighter][6] == 0) {
      if (this.fighterStats[fighter][0] <= 0) {
        this.fighterStats[fighter][0] = 0;
      } else if (this.fighterStats[fighter][0] >= this.stageWidth - this.fighterStats[fighter][4]) {
        this.fighterStats[fighter][0] = this.stageWidth - this.fighterStats[fighter][4];
      }

      if (this.cameraX >= 0)
        this.cameraX = 0;
    }
    else {
      if (this.fighterStats[fighter][0] <= this.fighterStats[fighter][4]) {
        this.fighterStats[fighter][0] = this.fighterStats[fighter][4];
      } else if (this.fighterStats[fighter][0] >= this.stageWidth) {
        this.fighterStats[fighter][0] = this.stageWidth;
      }

      if (this.cameraX <= screenWidth - this.stageWidth)
        this.cameraX = (short)(screenWidth - this.stageWidth);
    }
  }

  /**
   * Advances one fighter by one animation frame and draws it: ends finished actions, applies the
   * frame's movement, keeps it on the stage, turns the pair round when they cross, draws shadow,
   * sprite and move effects (setting projectile hitboxes) and steps a running super. Called from
   * paint, so it runs once per painted battle frame.
   */
  protected void updateFighter(short fighter)
  {
    // Horizontal speed per jump frame, one row per fighter, used only for jumps with a direction.
    // Fighter 0 travels 6+6+8+8+9+8+8+6+6 = 65 px over the 9-frame jump, the others 57 px.
    short[][] jumpSpeeds = { { 6, 6, 8, 8, 9, 8, 8, 6, 6 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 }, { 5, 5, 7, 7, 9, 7, 7, 5, 5 } };

    // direction is +1 facing right and -1 flipped. It turns forward-relative offsets into world
    // direction.
    int direction = this.fighterStats[fighter][6] == 0 ? 1 : -1;

    // The action has shown all its frames.
    if (this.fighterStats[fighter][3] >= this.frameSeqs[fighter][this.fighterStats[fighter][2]].length) {
      // A finished knockout ends the round: the result banners start and the delay returns to 80
      // ms, while the last knockout frame is held.
      if (this.fighterStats[fighter][2] == 12) {
        this.roundPhase = 2;
        this.frameDelay = 80;

        this.fighterStats[fighter][3] = (this.frameSeqs[fighter][this.fighterStats[fighter][2]].length - 1);
      } else {
        // When a walk ends, idle frame 0 takes over the walk's x step, so the fighter coasts one
        // more step before stopping; any other action ends with that step set back to 0.
        if (this.fighterStats[fighter][2] == 1)
          this.frameOffsets[fighter][0][0][0] = this.frameOffsets[fighter][1][0][0];
        else if (this.fighterStats[fighter][2] == 2) {
          this.frameOffsets[fighter][0][0][0] = this.frameOffsets[fighter][2][0][0];
        }
        else this.frameOffsets[fighter][0][0][0] = 0;

        // Back to idle at frame 0: the attack start time gets the 500000 sentinel, and the jump
        // direction and hitbox are cleared.
        this.fighterStats[fighter][3] = 0;
        this.fighterStats[fighter][2] = 0;
        this.fighterStats[fighter][13] = 500000;
        this.fighterStats[fighter][23] = 0;
        setFighterHitbox(fighter, 0, 0, 0, 0, 0);
      }
    }
    // Width and height follow the current frame's slice, so collision boxes and clamps change on
    // every frame.
    this.fighterStats[fighter][4] = this.fighterSprites[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][this.fighterStats[fighter][3]]].getWidth();

    this.fighterStats[fighter][5] = this.fighterSprites[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][this.fighterStats[fighter][3]]].getHeight();

    // Actions 4 and above move relative to facing: with direction -1 a table dx of 6 moves 6 px
    // toward -x. Idle and walk offsets, further down, are world-relative, so walking left is -4 or
    // -5 whichever way the fighter faces.
    if (this.fighterStats[fighter][2] >= 4)
    {
      this.fighterStats[fighter][0] += this.frameOffsets[fighter][this.fighterStats[fighter][2]][this.fighterStats[fighter][3]][0] * direction;
    }
    else if (this.fighterStats[fighter][2] == 3)
    {
      // A jump takes its x movement only from the jump direction: 1 adds jumpSpeeds, 2 subtracts
      // it, anything else jumps straight up.
      switch (this.fighterStats[fighter][23]) {
      case 1:
        this.fighterStats[fighter][0] += jumpSpeeds[fighter][this.fighterStats[fighter][3]];

        break;
      case 2:
        this.fighterStats[fighter][0] -= jumpSpeeds[fighter][this.fighterStats[fighter][3]];
      }

    }
    else
      this.fighterStats[fighter][0] += this.frameOffsets[fighter][this.fighterStats[fighter][2]][this.fighterStats[fighter][3]][0];

    // Leaves room for the opponent's width at the stage ends: facing +x, x stays in 0..stageWidth
    // - opponent width; flipped, x stays at least own width + opponent width.
    if (this.fighterStats[fighter][6] == 0) {
      this.fighterStats[fighter][0] = (this.fighterStats[fighter][0] <= 0 ? 0 : this.fighterStats[fighter][0] >= this.stageWidth - this.fighterStats[opponentOf(fighter)][4] ? this.stageWidth - this.fighterStats[opponentOf(fighter)][4] : this.fighterStats[fighter][0]);
    }
    else
    {
      this.fighterStats[fighter][0] = (this.fighterStats[fighter][0] <= this.fighterStats[fighter][4] + this.fighterStats[opponentOf(fighter)][4] ? this.fighterStats[fighter][4] + this.fighterStats[opponentOf(fighter)][4] : this.fighterStats[fighter][0]);
    }

    // Vertical offsets are summed into y. The jump's dy values 0, -24, -16, -12, -8, 0, 16, 20, 24
    // add up to 0 and peak 60 px up after frame 4.
    this.fighterStats[fighter][1] += this.frameOffsets[fighter][this.fighterStats[fighter][2]][this.fighterStats[fighter][3]][1];

    // Snaps to the ground on the jump's last frame, and on frame length - 8 of a fall or knockout
    // (frame 5 of 13), whatever the summed offsets are at that point.
    if ((this.fighterStats[fighter][2] == 3) && (this.fighterStats[fighter][3] == this.frameSeqs[fighter][this.fighterStats[fighter][2]].length - 1)) {
      this.fighterStats[fighter][1] = this.groundY;
    }
    if ((this.fighterStats[fighter][2] == 11) && (this.fighterStats[fighter][3] == this.frameSeqs[fighter][this.fighterStats[fighter][2]].length - 8)) {
      this.fighterStats[fighter][1] = this.groundY;
    }
    if ((this.fighterStats[fighter][2] == 12) && (this.fighterStats[fighter][3] == this.frameSeqs[fighter][this.fighterStats[fighter][2]].length - 8)) {
      this.fighterStats[fighter][1] = this.groundY;
    }
    // Idle always stands on the ground line.
    if (this.fighterStats[fighter][2] == 0) {
      this.fighterStats[fighter][1] = this.groundY;
    }
    // fighters that have crossed each other swap facing
    if ((this.fighterStats[fighter][2] <= 3) && (this.fighterStats[opponentOf(fighter)][2] <= 3) && (this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.fighterStats[fighter][4] / 2 : this.fighterStats[fighter][0] - this.fighterStats[fighter][4] / 2) > (this.fighterStats[opponentOf(fighter)][6] == 0 ? this.fighterStats[opponentOf(fighter)][0] + this.fighterStats[opponentOf(fighter)][4] / 2 : this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[opponentOf(fighter)][4] / 2) && (this.fighterStats[fighter][6] == 0))
    {
      // When both are in actions 0-3 and this fighter, facing +x, has its centre past the
      // opponent's centre, both turn round. Adding the width moves x from the left edge to the
      // right edge so the sprite stays where it was, and the opponent's x moves the other way;
      // only the +x-facing fighter triggers this.
      this.fighterStats[fighter][6] = flipMask;

      this.fighterStats[fighter][0] += this.fighterStats[fighter][4];

      this.fighterStats[opponentOf(fighter)][6] = 0;

      this.fighterStats[opponentOf(fighter)][0] -= this.fighterStats[opponentOf(fighter)][4];

      // Recomputed so the shadow and effects below use the new facing.
      direction = this.fighterStats[fighter][6] == 0 ? 1 : -1;
    }
    // 18 x 8 shadow ellipse under the sprite's centre, kept on the ground line even mid-jump.
    this.graphics.setColor(6710886);
    this.graphics.fillArc(this.fighterStats[fighter][0] + this.cameraX + direction * this.fighterStats[fighter][4] / 2 - 9, this.groundY - 4, 18, 8, 0, 360);

    // Anchored at its back edge, LEFT facing +x and RIGHT when flipped, with the facing value as
    // the DirectGraphics manipulation.
    this.directGraphics.drawImage(this.fighterSprites[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][this.fighterStats[fighter][3]]], this.fighterStats[fighter][0] + this.cameraX, this.fighterStats[fighter][1], (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);
    // Move effects are drawn only while [22] is 1. chooseAiMove and checkComboInput set it when a
    // move starts and every setFighterState call here clears it, so a projectile vanishes once a
    // hit is resolved.
    if (this.fighterStats[fighter][22] == 1)
      switch (fighter) {
      // Fighter 0's action 6: from frame 2 its projectile (slice 14) flies forward 14 px per
      // frame, starting 14 px inside the front edge. Facing +x at x 200 with width 46 and camera
      // -192, frame 4 puts its left edge at 8 + 46 + 14 = 68.
      case 0:
        switch (this.fighterStats[fighter][2]) {
        case 6:
          if (this.fighterStats[fighter][3] > 1) {
            this.directGraphics.drawImage(this.fighterSprites[fighter][14], this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 14 * (this.fighterStats[fighter][3] - 3)), this.fighterStats[fighter][1] - 12, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);

            // The hitbox is stored in screen coordinates, cameraX included, the space
            // resolveCollisions uses for body boxes too; flipped, its left edge is the drawn right
            // edge minus the slice width.
            setFighterHitbox(fighter, 1, this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 14 * (this.fighterStats[fighter][3] - 3)) : this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 14 * (this.fighterStats[fighter][3] - 3)) - this.fighterSprites[fighter][14].getWidth(), this.fighterStats[fighter][1] - 12 - this.fighterSprites[fighter][14].getHeight(), this.fighterSprites[fighter][14].getWidth(), this.fighterSprites[fighter][14].getHeight());
          }
          else {
            // Before the projectile appears, a star grows at the hand, scale 2 and then 4.
            drawStar(this.graphics, this.fighterStats[fighter][0] + this.cameraX + direction * 10, this.fighterStats[fighter][1] - 16, 2 * (this.fighterStats[fighter][3] + 1), -510680);
          }
        }

        break;
      // Fighter 2: actions 6 and 8 throw a projectile that alternates slices 13 and 14 each frame
      // and moves 24 px per frame; action 7 shows slice 14 at a fixed spot 18 px inside the front
      // edge and 30 px up.
      case 2:
        switch (this.fighterStats[fighter][2]) {
        case 6:
          if (this.fighterStats[fighter][3] > 1) {
            this.directGraphics.drawImage(this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))], this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 24 * (this.fighterStats[fighter][3] - 2)), this.fighterStats[fighter][1] - 12, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);

            setFighterHitbox(fighter, 1, this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 24 * (this.fighterStats[fighter][3] - 2)) : this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 24 * (this.fighterStats[fighter][3] - 2)) - this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getWidth(), this.fighterStats[fighter][1] - 12 - this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getHeight(), this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getWidth(), this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getHeight());
          }

          break;
        case 7:
          if (this.fighterStats[fighter][3] > 1) {
            this.directGraphics.drawImage(this.fighterSprites[fighter][14], this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] - 18), this.fighterStats[fighter][1] - 30, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);

            setFighterHitbox(fighter, 1, this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] - 18) : this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] - 18) - this.fighterSprites[fighter][14].getWidth(), this.fighterStats[fighter][1] - 30 - this.fighterSprites[fighter][14].getHeight(), this.fighterSprites[fighter][14].getWidth(), this.fighterSprites[fighter][14].getHeight());
          }

          break;
        case 8:
          if (this.fighterStats[fighter][3] > 1) {
            this.directGraphics.drawImage(this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))], this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 24 * (this.fighterStats[fighter][3] - 2)), this.fighterStats[fighter][1] - 12, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);

            setFighterHitbox(fighter, 1, this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 24 * (this.fighterStats[fighter][3] - 2)) : this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + 24 * (this.fighterStats[fighter][3] - 2)) - this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getWidth(), this.fighterStats[fighter][1] - 12 - this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getHeight(), this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getWidth(), this.fighterSprites[fighter][(13 + mod(this.fighterStats[fighter][3], 2))].getHeight());
          }
          else {
            drawStar(this.graphics, this.fighterStats[fighter][0] + this.cameraX + direction * 10, this.fighterStats[fighter][1] - 16, 2 * (this.fighterStats[fighter][3] + 1), -510680);
          }
        }

        break;
      // Fighter 3's action 6: a small star flickering with the blink parity for frames 0-1, then
      // slice 15 flying 12 px per frame.
      case 3:
        switch (this.fighterStats[fighter][2]) {
        case 6:
          if (this.fighterStats[fighter][3] < 2) {
            drawStar(this.graphics, this.fighterStats[fighter][0] + this.cameraX + direction * 5, this.fighterStats[fighter][1] - 19, mod(this.fighterStats[fighter][10], 2) + 1, -1);
          }
          else {
            this.directGraphics.drawImage(this.fighterSprites[fighter][15], this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + (this.fighterStats[fighter][3] - 2) * 12), this.fighterStats[fighter][1] - 10, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);

            setFighterHitbox(fighter, 1, this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + (this.fighterStats[fighter][3] - 2) * 12) : this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + (this.fighterStats[fighter][3] - 2) * 12) - this.fighterSprites[fighter][15].getWidth(), this.fighterStats[fighter][1] - 10 - this.fighterSprites[fighter][15].getHeight(), this.fighterSprites[fighter][15].getWidth(), this.fighterSprites[fighter][15].getHeight());
          }
        }

        break;
      // Fighter 4's action 6: star scale is the blink parity, 0 or 1, then slice 15 at the front
      // edge plus 8 px per frame number.
      case 4:
        switch (this.fighterStats[fighter][2]) {
        case 6:
          if (this.fighterStats[fighter][3] < 2) {
            drawStar(this.graphics, this.fighterStats[fighter][0] + this.cameraX + direction * 5, this.fighterStats[fighter][1] - 19, mod(this.fighterStats[fighter][10], 2), -1);
          }
          else {
            this.directGraphics.drawImage(this.fighterSprites[fighter][15], this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + this.fighterStats[fighter][3] * 8), this.fighterStats[fighter][1] - 6, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);

            setFighterHitbox(fighter, 1, this.fighterStats[fighter][6] == 0 ? this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + this.fighterStats[fighter][3] * 8) : this.fighterStats[fighter][0] + this.cameraX + direction * (this.fighterStats[fighter][4] + this.fighterStats[fighter][3] * 8) - this.fighterSprites[fighter][15].getWidth(), this.fighterStats[fighter][1] - 6 - this.fighterSprites[fighter][15].getHeight(), this.fighterSprites[fighter][15].getWidth(), this.fighterSprites[fighter][15].getHeight());
          }
        }

        break;
      // Fighter 5's action 8 shows slice 12 at its feet after frame 6 without setting a hitbox, so
      // it produces no projectile hit.
      case 5:
        switch (this.fighterStats[fighter][2]) {
        case 8:
          if (this.fighterStats[fighter][3] > 6) {
            this.directGraphics.drawImage(this.fighterSprites[fighter][12], this.fighterStats[fighter][0] + this.cameraX + direction * 8, this.fighterStats[fighter][1], (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);
          }
        }
      }
    // Advanced after drawing, so drawHitEffects later sees frame + 1 and looks one frame back.
    this.fighterStats[fighter][3]++;
    // super move: the fighter chains through a fixed list of attacks around the opponent
    if (this.fighterStats[fighter][7] == 1) {
      // One chain of actions per fighter, one step per completed animation. Step 0 is the action
      // running when the super began, which is idle because a super only starts from idle, so
      // entries 1-7 are the seven chained moves.
      short[][] superChains = { { 0, 6, 5, 5, 4, 4, 7, 8 }, { 0, 5, 5, 4, 6, 4, 7, 8 }, { 0, 5, 5, 4, 6, 7, 4, 8 }, { 0, 6, 5, 4, 6, 7, 4, 5 }, { 0, 7, 5, 5, 6, 7, 5, 4 }, { 0, 4, 4, 6, 6, 6, 7, 4 } };

      // Every frame the fighter is placed 2.25 opponent widths back from the opponent's x along
      // its own facing: with a 32 px opponent, 72 px.
      this.fighterStats[fighter][0] = this.fighterStats[opponentOf(fighter)][0] - direction * (this.fighterStats[opponentOf(fighter)][4] * 2 + this.fighterStats[opponentOf(fighter)][4] / 4);

      // Catches the end of each chained action right after the increment, before the top of the
      // next call would return the fighter to idle.
      if (this.fighterStats[fighter][3] == this.frameSeqs[fighter][this.fighterStats[fighter][2]].length) {
        this.fighterStats[fighter][3] = 0;

        // [19] back to 0 lets the next chained move deal damage once; [22] on makes its effects
        // draw.
        this.fighterStats[fighter][19] = 0;

        this.fighterStats[fighter][22] = 1;

        this.fighterStats[fighter][8]++;

        // After the seventh chained move the super ends: the fighter returns to the x saved in [9]
        // and the opponent is knocked down from frame 0.
        if (this.fighterStats[fighter][8] == superChains[fighter].length) {
          this.fighterStats[fighter][7] = 0;

          this.fighterStats[fighter][8] = 0;
          this.fighterStats[fighter][2] = 0;
          this.fighterStats[fighter][0] = this.fighterStats[fighter][9];

          this.fighterStats[fighter][19] = 0;
          this.fighterStats[opponentOf(fighter)][2] = 11;
          this.fighterStats[opponentOf(fighter)][3] = 0;
        } else {
          this.fighterStats[fighter][2] = superChains[fighter][this.fighterStats[fighter][8]];
        }
      }
      // Translucent ellipse 4 px larger than the sprite on every side, around the fighter.
      this.directGraphics.setARGBColor(2013265919);

      this.graphics.fillArc(direction == 1 ? this.fighterStats[fighter][0] + this.cameraX - 4 : this.fighterStats[fighter][0] + this.cameraX - this.fighterStats[fighter][4] - 4, this.fighterStats[fighter][1] - this.fighterStats[fighter][5] - 4, this.fighterStats[fighter][4] + 8, this.fighterStats[fighter][5] + 8, 0, 360);
      this.graphics.setColor(6710886);
      // A shadow and an alternating idle frame at the saved spot, so the fighter also appears
      // where the super began.
      this.graphics.fillArc(direction == 1 ? this.fighterStats[fighter][9] + this.cameraX : this.fighterStats[fighter][9] + this.cameraX - 18, this.groundY - 4, 18, 8, 0, 360);

      this.directGraphics.drawImage(this.fighterSprites[fighter][this.frameSeqs[fighter][0][mod(this.fighterStats[fighter][10], 2)]], this.fighterStats[fighter][9] + this.cameraX, this.groundY, (this.fighterStats[fighter][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) | Graphics.BOTTOM, this.fighterStats[fighter][6]);
    }
  }

  /**
   * Draws one frame of hit feedback for a fighter whose [20] is 1 (star) or 2 (spark), then clears
   * [20].
   */
  protected void drawHitEffects(short fighter)
  {
    // Strike boxes {x, y, w, h} per fighter, indexed by sheet slice: x is measured forward from
    // the back edge and y down from the sprite top. A height of 0 means the slice has none.
    short[][][] strikeBoxes = { { { 0, 0, 0, 0 }, { 31, 2, 16, 15 }, { 19, 3, 13, 11 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 26, 4, 20, 17 }, { 6, 0, 13, 24 }, { 0, 0, 0, 0 }, { 28, 0, 18, 26 }, { 20, 9, 18, 22 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, { { 0, 0, 0, 0 }, { 35, 4, 17, 17 }, { 33, 0, 17, 16 }, { 30, 12, 18, 20 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 21, 17, 16, 15 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 48, 21 }, { 0, 0, 54, 28 } }, { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 28, 1, 19, 18 }, { 0, 0, 0, 0 }, { 0, 0, 38, 29 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 33, 14, 17, 17 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 24, 14 }, { 0, 0, 24, 14 } }, { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 29, 6, 16, 23 }, { 0, 8, 15, 24 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 33, 6, 11, 12 }, { 0, 0, 0, 0 }, { 24, 10, 10, 10 }, { 22, 9, 12, 13 }, { 14, 0, 16, 17 } }, { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 37, 6, 16, 14 }, { 0, 0, 35, 12 }, { 0, 0, 25, 8 }, { 23, 18, 12, 12 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 31, 6, 14, 12 }, { 21, 20, 21, 16 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 16, 13 } }, { { 0, 0, 0, 0 }, { 34, 0, 18, 19 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 54, 22 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 29, 0, 26, 22 }, { 23, 0, 31, 28 }, { 3, 26, 20, 17 }, { 18, 15, 18, 21 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } } };

    int direction = this.fighterStats[fighter][6] == 0 ? 1 : -1;

    // updateFighter has already advanced the frame, so the frame just drawn is one back, never
    // below 0.
    int frame = this.fighterStats[fighter][3] - 1 < 0 ? 0 : this.fighterStats[fighter][3] - 1;
    // With a live projectile the effect goes at the hitbox centre, and the projectile is then
    // removed by clearing [14] and [22].
    if (this.fighterStats[fighter][14] == 1) {
      if (this.fighterStats[fighter][20] == 1) {
        drawStar(this.graphics, this.fighterStats[fighter][15] + this.fighterStats[fighter][17] / 2, this.fighterStats[fighter][16] + this.fighterStats[fighter][18] / 2, 1, -331090);
      }
      else if (this.fighterStats[fighter][20] == 2) {
        drawSpark(this.fighterStats[fighter][15] + this.fighterStats[fighter][17] / 2, this.fighterStats[fighter][16] + this.fighterStats[fighter][18] / 2, -331090);
      }

      this.fighterStats[fighter][14] = 0;

      this.fighterStats[fighter][22] = 0;
    } else if (strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][3] != 0)
    {
      // Otherwise it goes at the far edge of the strike box, vertically centred: facing +x, a box
      // with x 31 and width 16 puts it 47 px in front of the back edge.
      if (this.fighterStats[fighter][20] == 1) {
        drawStar(this.graphics, this.cameraX + this.fighterStats[fighter][0] + direction * strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][0] + direction * strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][2], this.fighterStats[fighter][1] - this.fighterStats[fighter][5] + strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][1] + strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][3] / 2, 1, -1);
      }
      else
        if (this.fighterStats[fighter][20] == 2) {
          // The spark uses a different colour value here than at a projectile.
          drawSpark(this.cameraX + this.fighterStats[fighter][0] + direction * strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][0] + direction * strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][2], this.fighterStats[fighter][1] - this.fighterStats[fighter][5] + strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][1] + strikeBoxes[fighter][this.frameSeqs[fighter][this.fighterStats[fighter][2]][frame]][3] / 2, 1717986918);
        }

    }

    // Cleared so the effect lasts a single frame.
    this.fighterStats[fighter][20] = 0;
  }

  /**
   * Twelve triangles fan out from the centre, scaled by scale, then a centre disc of radius 3
   * * scale. setColor reads only the RGB bits of color - 255.
   */
  protected void drawStar(Graphics g, int x, int y, int scale, int color)
  {
    // Each ray is a triangle from the centre (0, 0) to two points, in units multiplied by scale.
    short[][] rays = { { 0, 0, -15, 6, -12, 3 }, { 0, 0, 15, -6, 12, -3 }, { 0, 0, -5, 20, -5, 20 }, { 0, 0, 5, -20, 5, -20 }, { 0, 0, 20, 30, 20, 30 }, { 0, 0, -20, -30, -20, -30 }, { 0, 0, -25, 10, -25, 10 }, { 0, 0, 25, -10, 25, -10 }, { 0, 0, -8, 8, -5, 12 }, { 0, 0, 8, -8, 5, -12 }, { 0, 0, 15, 11, 18, 8 }, { 0, 0, -15, -11, -18, -8 } };

    for (short ray = 0; ray < rays.length; ray++) {
      this.directGraphics.fillTriangle(x + rays[ray][0] * scale, y + rays[ray][1] * scale, x + rays[ray][2] * scale, y + rays[ray][3] * scale, x + rays[ray][4] * scale, y + rays[ray][5] * scale, color);
    }

    g.setColor(color - 255);

    // Disc radius 3 * scale: scale 2 gives a 12 px disc.
    g.fillArc(x - scale * 3, y - scale * 3, scale * 6, scale * 6, 0, 360);
  }

  /**
   * Six horizontal streaks at random heights in the given ARGB colour, redrawn at new places every
   * frame.
   */
  protected void drawBackdrop(Graphics g, int color)
  {
    this.directGraphics.setARGBColor(color);
    // x runs from -3 to 4 and width from 120 to 135, so each streak crosses the screen;
    // randomInt(1) is always 0, so the height is 1.
    for (short streak = 0; streak < 6; streak++)
      g.fillRect(4 - randomInt(8), randomInt(screenHeight), 120 + randomInt(16), 1 + randomInt(1));
  }

  /**
   * Translucent ellipse, 12 x 18, centred 1 px below (x, y).
   */
  protected void drawSpark(int x, int y, int color)
  {
    this.directGraphics.setARGBColor(color);
    this.graphics.fillArc(x - 6, y - 8, 12, 18, 0, 360);
  }

  /**
   * Draws health and power bars, icons, names, rounds won and the timer for both fighters, and
   * decays the damage trail.
   */
  protected void drawHud()
  {
    String[] names = { "樱", "田", "古", "隆", "丽", "维" };

    int healthWidth = 53;
    int healthHeight = 6;
    int healthX = 0;
    int healthY = 13;
    int opponentHealthWidth = 53;
    int opponentHealthHeight = 6;
    int opponentHealthX = screenWidth - opponentHealthWidth - 1;
    int opponentHealthY = 13;
    int powerWidth = 53;
    int powerHeight = 6;
    int powerX = 0;
    int powerY = screenHeight - powerHeight - 2;
    int opponentPowerWidth = 53;
    int opponentPowerHeight = 6;
    int opponentPowerX = screenWidth - opponentPowerWidth - 1;
    int opponentPowerY = screenHeight - opponentPowerHeight - 2;

    // The trail shrinks by 1 per frame down to 0, so the red part of a bar catches up with the
    // yellow.
    this.fighterStats[this.playerIndex][21]--;
    this.fighterStats[this.playerIndex][21] = (this.fighterStats[this.playerIndex][21] <= 0 ? 0 : this.fighterStats[this.playerIndex][21]);

    this.fighterStats[this.opponentIndex][21]--;
    this.fighterStats[this.opponentIndex][21] = (this.fighterStats[this.opponentIndex][21] <= 0 ? 0 : this.fighterStats[this.opponentIndex][21]);

    this.graphics.setColor(16777215);
    this.graphics.fillRect(healthX + 1, healthY + 1, healthWidth - 1, healthHeight - 1);
    this.graphics.fillRect(opponentHealthX + 1, opponentHealthY + 1, opponentHealthWidth - 1, opponentHealthHeight - 1);

    this.graphics.setColor(16711680);
    // Red spans health plus trail, halved into pixels. After a 6-point hit from 100, red still
    // spans 50 px while yellow spans 47, and the 3 px red tail closes over 6 frames.
    this.graphics.fillRect(healthX + 2, healthY + 2, (this.fighterStats[this.playerIndex][11] + this.fighterStats[this.playerIndex][21]) / 2, healthHeight - 3);

    // The opponent's bars grow leftward from x 126: their left edge is 126 minus the width.
    this.graphics.fillRect(opponentHealthX - 1 + opponentHealthWidth - (this.fighterStats[this.opponentIndex][11] + this.fighterStats[this.opponentIndex][21]) / 2, opponentHealthY + 2, (this.fighterStats[this.opponentIndex][11] + this.fighterStats[this.opponentIndex][21]) / 2, opponentHealthHeight - 3);
    this.graphics.setColor(16776960);
    this.graphics.fillRect(healthX + 2, healthY + 2, this.fighterStats[this.playerIndex][11] / 2, healthHeight - 3);

    this.graphics.fillRect(opponentHealthX - 1 + opponentHealthWidth - this.fighterStats[this.opponentIndex][11] / 2, opponentHealthY + 2, this.fighterStats[this.opponentIndex][11] / 2, opponentHealthHeight - 3);
    this.graphics.setColor(10066329);
    this.graphics.drawRoundRect(healthX, healthY, healthWidth, healthHeight, 2, 2);
    this.graphics.drawRoundRect(opponentHealthX, opponentHealthY, opponentHealthWidth, opponentHealthHeight, 2, 2);
    this.graphics.setColor(16777215);
    this.graphics.fillRect(powerX + 1, powerY + 1, powerWidth - 1, powerHeight - 1);
    this.graphics.fillRect(opponentPowerX + 1, opponentPowerY + 1, opponentPowerWidth - 1, opponentPowerHeight - 1);
    this.graphics.setColor(4463580);
    // Power at 50/30 px per point: 25 power gives 41 px.
    this.graphics.fillRect(powerX + 2, powerY + 2, this.fighterStats[this.playerIndex][12] * (powerWidth - 3) / maxPower, powerHeight - 3);
    this.graphics.fillRect(opponentPowerX + opponentPowerWidth - this.fighterStats[this.opponentIndex][12] * (opponentPowerWidth - 3) / maxPower - 1, opponentPowerY + 2, this.fighterStats[this.opponentIndex][12] * (opponentPowerWidth - 3) / maxPower, opponentPowerHeight - 3);
    this.graphics.setColor(16777215);
    // Dividers at x 18 and 35 split the 50 px into thirds, one third per 10 power.
    this.graphics.drawLine(powerX + 2 + (powerWidth - 3) * 1 / 3, powerY + 2, powerX + 2 + (powerWidth - 3) * 1 / 3, powerY + 2 + powerHeight - 3);

    this.graphics.drawLine(powerX + 2 + (powerWidth - 3) * 2 / 3, powerY + 2, powerX + 2 + (powerWidth - 3) * 2 / 3, powerY + 2 + powerHeight - 3);

    this.graphics.drawLine(opponentPowerX + 2 + (opponentPowerWidth - 3) * 1 / 3, opponentPowerY + 2, opponentPowerX + 2 + (opponentPowerWidth - 3) * 1 / 3, opponentPowerY + 2 + opponentPowerHeight - 3);

    this.graphics.drawLine(opponentPowerX + 2 + (opponentPowerWidth - 3) * 2 / 3, opponentPowerY + 2, opponentPowerX + 2 + (opponentPowerWidth - 3) * 2 / 3, opponentPowerY + 2 + opponentPowerHeight - 3);

    this.graphics.setColor(10066329);
    this.graphics.drawRoundRect(powerX, powerY, powerWidth, powerHeight, 2, 2);
    this.graphics.drawRoundRect(opponentPowerX, opponentPowerY, opponentPowerWidth, opponentPowerHeight, 2, 2);
    // Completed thirds flash: their colour switches on frames where the player's blink counter is
    // 1.
    this.graphics.setColor(this.fighterStats[this.playerIndex][10] == 1 ? 4463580 : 6750156);
    // One 16 px block per full 10 power, 17 px apart from x 2.
    for (int i = 0; i < this.fighterStats[this.playerIndex][12] / 10; i++) {
      this.graphics.fillRect(powerX + 2 + i * ((powerWidth - 3) / 3 + 1), powerY + 2, (powerWidth - 3) / 3, powerHeight - 3);
    }

    for (int i = 0; i < this.fighterStats[this.opponentIndex][12] / 10; i++) {
      // The opponent's blocks fill from the right, at x 110, 93 and 76.
      this.graphics.fillRect(opponentPowerX + opponentPowerWidth - i * ((opponentPowerWidth - 3) / 3 + 1) - ((opponentPowerWidth - 3) / 3 + 1), opponentPowerY + 2, (opponentPowerWidth - 3) / 3, opponentPowerHeight - 3);
    }

    // In battle portraits holds the 12 x 12 HUD icons; the opponent's is mirrored.
    this.directGraphics.drawImage(this.portraits[this.playerIndex], 0, 0, Graphics.LEFT | Graphics.TOP, 0);

    this.directGraphics.drawImage(this.portraits[this.opponentIndex], 127, 0, Graphics.RIGHT | Graphics.TOP, flipMask);

    this.graphics.setColor(16711680);
    this.graphics.drawString(names[this.playerIndex], 14, 0, Graphics.LEFT | Graphics.TOP);

    this.graphics.drawString(names[this.opponentIndex], 114, 0, Graphics.RIGHT | Graphics.TOP);

    this.graphics.setColor(16711680);
    // One 4 px square per round won, 6 px apart.
    for (int i = 0; i < this.fighterStats[this.playerIndex][25]; i++) {
      this.graphics.fillRect(healthX + 12 + 14 + i * 6, healthY - 5, 4, 4);
    }

    for (int i = 0; i < this.fighterStats[this.opponentIndex][25]; i++) {
      this.graphics.fillRect(97 - i * 6, opponentHealthY - 5, 4, 4);
    }

    // The units digit goes at x 64 with the tens 7 px to its left.
    drawNumber(this.graphics, this.roundSeconds, this.roundSeconds < 100 ? 64 : 68, 13);
  }

  /**
   * Pause menu over the frozen battle: three rows, with the menuIndex row redrawn in red. On the
   * first pause menuIndex still holds the main-menu row (0-2) that started the fight, so that row
   * is highlighted.
   */
  protected void drawPauseMenu()
  {
    String[] rows = { "返回游戏", "返回菜单", "退出游戏" };

    this.graphics.setClip(24, 24, 80, 80);
    this.directGraphics.setARGBColor(1728053247);

    this.graphics.fillRect(24, 24, 79, 79);
    this.graphics.setColor(16711680);
    this.graphics.drawRect(24, 24, 79, 79);
    this.graphics.setColor(16776960);
    for (short row = 0; row < rows.length; row++) {
      this.graphics.drawString(rows[row], 64, 34 + row * 22, Graphics.HCENTER | Graphics.TOP);
    }

    this.graphics.setColor(16711680);
    // Drawing the selected row again in red covers its yellow copy.
    this.graphics.drawString(rows[this.menuIndex], 64, 34 + this.menuIndex * 22, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Shown for state 11; only the right soft key resumes from it.
   */
  protected void drawPaused()
  {
    this.graphics.setClip(24, 24, 80, 80);
    this.directGraphics.setARGBColor(1728053247);

    this.graphics.fillRect(24, 24, 79, 79);
    this.graphics.setColor(16711680);
    this.graphics.drawRect(24, 24, 79, 79);
    this.graphics.drawString("暂停……", 64, 32, Graphics.HCENTER | Graphics.TOP);

    this.graphics.drawString("右软键继续", 64, 80, Graphics.HCENTER | Graphics.TOP);
  }

  /**
   * Draws a positive value as digits from right to left, 7 px apart, from the ten-cell numberImage
   * strip: 57 draws 7 at x and 5 at x - 7. A value of 0 draws nothing, so the timer vanishes at
   * zero.
   */
  protected void drawNumber(Graphics g, int value, int x, int y) {
    int digit = 0;
    while (value > 0) {
      // Below 10, mod(value, 10) and value give the same digit.
      drawSpriteFrame(g, this.numberImage, x - digit * 7, y, 1, 10, 0, value >= 10 ? mod(value, 10) : value, 0);

      value /= 10;

      digit++;
    }
  }

  /**
   * Cell size is image size divided by columns and rows. The clip and translate place the cell
   * at (row, column) at (x, y). For example, digit 3 on a 70 px wide sheet shifts the image 21 px
   * left. The translate is undone and the clip reset to full screen.
   */
  protected void drawSpriteFrame(Graphics g, Image image, int x, int y, int rows, int columns, int row, int column, int manipulation)
  {
    int cellWidth = image.getWidth() / columns;
    int cellHeight = image.getHeight() / rows;

    g.setClip(x, y, cellWidth, cellHeight);
    g.translate(x - cellWidth * column, y - cellHeight * row);

    DirectUtils.getDirectGraphics(g).drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP, manipulation);

    g.translate(-x + cellWidth * column, -y + cellHeight * row);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Overlays the countdown (phase 0) and the result sequence (phase 2) on the battle.
   */
  protected void drawRoundState()
  {
    switch (this.roundPhase) {
    case 0:
      this.graphics.setClip(24, 24, 80, 80);
      this.directGraphics.setARGBColor(1728053247);

      this.graphics.fillRect(24, 24, 79, 79);
      this.graphics.setColor(16711680);
      this.graphics.drawRect(24, 24, 79, 79);
      this.graphics.drawString("准备……", 64, 58, Graphics.HCENTER | Graphics.BOTTOM);

      // Counts 3, 2, 1, each for 8 frames.
      this.graphics.drawString((3 - this.animFrame / 8) + "", 64, 72, Graphics.HCENTER | Graphics.BOTTOM);
      // After 24 frames, about 2 s, fighting starts and the round clock starts from now.
      if (++this.animFrame >= 24) {
        this.roundPhase = 1;
        this.roundStartTime = now();
        this.animFrame = 0;
      }

      break;
    case 2:
      String[][] taunts = { { "        下次还请您多多关", "照！" }, { "        你还能打得更好一", "点吗？" }, { "        我是大兵一号，懂", "吗？伙计！" }, { "        学会应付升龙拳了", "吗？那样才有点机会！" }, { "        呵呵，我是最强的", "女人吗？" }, { "        死吧！你哪里禁得", "住我的一击！" } };

      String[] names = { "樱", "田", "古", "隆", "丽", "维" };

      int boxWidth = 32;
      int boxHeight = 32;
      // Frames 0-23 show the result banner; frames 24-36 the match result page, only if someone
      // has two round wins; frames 37-47 black. At 48 the next round begins.
      if (this.animFrame < 24) {
        // Round wins are credited once, on frame 1: the player's [24] is 1 for a player win and 2
        // for a loss.
        if (this.animFrame == 1) {
          if (this.fighterStats[this.playerIndex][24] == 2) {
            this.fighterStats[this.opponentIndex][25]++;
          } else if (this.fighterStats[this.playerIndex][24] == 1) {
            this.fighterStats[this.playerIndex][25]++;
          }
        }
        this.graphics.setClip(24, 24, 80, 80);
        this.directGraphics.setARGBColor(1728053247);

        this.graphics.fillRect(24, 24, 79, 79);
        this.graphics.setColor(16711680);
        this.graphics.drawRect(24, 24, 79, 79);
        this.graphics.drawString(this.fighterStats[this.playerIndex][24] == 1 ? "击    倒" : "被    击    倒", 64, 58, Graphics.HCENTER | Graphics.BOTTOM);

      }
      else if (this.animFrame > 36) {
        fillBackground(0);
      }
      else if ((this.fighterStats[this.playerIndex][25] == 2) || (this.fighterStats[this.opponentIndex][25] == 2)) {
        // Match result: the winner's slice 0 framed at the top, both names with win or loss, and
        // the winner's two-line message from the table above.
        fillBackground(9830914);
        this.graphics.setColor(16777215);
        this.graphics.drawRect((screenWidth - boxWidth) / 2 - 2, 16, boxWidth + 3, boxHeight + 3);
        this.graphics.setColor(16776960);
        this.graphics.fillRect((screenWidth - boxWidth) / 2, 18, boxWidth, boxHeight);
        this.graphics.setClip((screenWidth - boxWidth) / 2 + 1, 19, boxWidth - 2, boxHeight - 2);
        this.graphics.drawImage(this.fighterSprites[(this.fighterStats[this.playerIndex][24] == 1 ? this.playerIndex : this.opponentIndex)][0], (screenWidth - boxWidth) / 2 + boxWidth / 2, 18, Graphics.HCENTER | Graphics.TOP);

        this.graphics.setClip(0, 0, screenWidth, screenHeight);
        this.graphics.setColor(16776960);
        this.graphics.drawString(this.fighterStats[this.playerIndex][24] == 1 ? names[this.playerIndex] + ":胜利        " + names[this.opponentIndex] + ":失败" : names[this.playerIndex] + ":失败        " + names[this.opponentIndex] + ":胜利", 64, 57, Graphics.HCENTER | Graphics.TOP);

        this.graphics.setColor(14297642);
        this.graphics.fillRect(2, 76, 124, 40);
        this.graphics.setColor(16777215);
        for (int line = 0; line < taunts[(this.fighterStats[this.playerIndex][24] == 1 ? this.playerIndex : this.opponentIndex)].length; line++)
          this.graphics.drawString(taunts[(this.fighterStats[this.playerIndex][24] == 1 ? this.playerIndex : this.opponentIndex)][line], 4, 82 + line * lineHeight, Graphics.LEFT | Graphics.TOP);

      }
      else
      {
        // No match winner yet: skip straight to the black frames, resuming at 38 after the
        // increment below.
        this.animFrame = 37;
      }

      // nextRound resets animFrame and roundPhase, or moves on to the next stage, the win screen
      // or resetGame.
      if (++this.animFrame == 48) {
        nextRound();
      }
      break;
    default:
      break;
    }
  }

  protected void setHudColor(Graphics g) {
    g.setColor(16711935);
  }

  /**
   * Stores a hitbox as an active flag and screen-space rectangle in [14]-[18]; active 0 with a
   * zero box clears it.
   */
  protected void setFighterHitbox(int fighter, int active, int x, int y, int width, int height)
  {
    this.fighterStats[fighter][14] = active;
    this.fighterStats[fighter][15] = x;
    this.fighterStats[fighter][16] = y;
    this.fighterStats[fighter][17] = width;
    this.fighterStats[fighter][18] = height;
  }

  /**
   * Deals the damage of the attacker's current action once per hit flag: half to the victim's
   * health and the same amount into the victim's red trail, an eighth to the attacker's power and
   * a quarter to the victim's power, with power capped.
   */
  protected void applyHit(short attacker)
  {
    // Damage per fighter for actions 4-9, indexed by action - 4.
    byte[][] damage = { { 4, 8, 12, 15, 20, 30 }, { 6, 8, 12, 15, 20, 32 }, { 5, 9, 12, 15, 20, 32 }, { 5, 10, 15, 20, 20, 30 }, { 4, 8, 15, 18, 15, 28 }, { 5, 9, 18, 22, 18, 32 } };

    // Actions outside 4-9 deal nothing.
    if ((this.fighterStats[attacker][2] - 4 < 0) || (this.fighterStats[attacker][2] - 4 >= damage[attacker].length))
    {
      return;
    }
    // [19] set means this attack has already landed. It is cleared when a new move starts, and
    // resolveCollisions clears it again after each hit outside a super.
    if (this.fighterStats[attacker][19] == 0) {
      this.fighterStats[attacker][19] = 1;

      // Fighter 0 in action 6 deals 12: the victim loses 6 health and gains 3 power, the attacker
      // gains 12 / 8 = 1 power.
      this.fighterStats[opponentOf(attacker)][11] -= damage[attacker][(this.fighterStats[attacker][2] - 4)] / 2;
      this.fighterStats[opponentOf(attacker)][11] = (this.fighterStats[opponentOf(attacker)][11] <= 0 ? 0 : this.fighterStats[opponentOf(attacker)][11]);

      // No trail is added once health has reached 0.
      this.fighterStats[opponentOf(attacker)][21] += (this.fighterStats[opponentOf(attacker)][11] <= 0 ? 0 : damage[attacker][(this.fighterStats[attacker][2] - 4)] / 2);

      this.fighterStats[attacker][12] += damage[attacker][(this.fighterStats[attacker][2] - 4)] / 8;
      this.fighterStats[attacker][12] = (this.fighterStats[attacker][12] >= maxPower ? maxPower : this.fighterStats[attacker][12]);

      this.fighterStats[opponentOf(attacker)][12] += damage[attacker][(this.fighterStats[attacker][2] - 4)] / 4;
      this.fighterStats[opponentOf(attacker)][12] = (this.fighterStats[opponentOf(attacker)][12] >= maxPower ? maxPower : this.fighterStats[opponentOf(attacker)][12]);
    }
  }

  /**
   * Ends a round by time or by knockout, writing the result into both fighters' [24] (1 won, 2
   * lost).
   */
  protected void checkRoundEnd()
  {
    // Time out: higher health wins and a tie counts as a player loss; the result phase starts at
    // once.
    if (this.roundSeconds <= 0) {
      if (this.fighterStats[this.playerIndex][11] > this.fighterStats[this.opponentIndex][11]) {
        this.fighterStats[this.playerIndex][24] = 1;

        this.fighterStats[this.opponentIndex][24] = 2;
      } else {
        this.fighterStats[this.playerIndex][24] = 2;

        this.fighterStats[this.opponentIndex][24] = 1;
      }

      this.roundPhase = 2;

      this.animFrame = 0;
    } else if (this.fighterStats[this.playerIndex][11] <= 0) {
      // Knockout of the player: the result is recorded, and unless a super is running or the
      // knockout already began, the knockout animation starts in slow motion; updateFighter starts
      // the result phase when it ends. The check repeats each tick but starts the animation once.
      this.fighterStats[this.playerIndex][24] = 2;

      this.fighterStats[this.opponentIndex][24] = 1;

      if ((this.fighterStats[this.playerIndex][7] == 0) && (this.fighterStats[this.opponentIndex][7] == 0) && (this.fighterStats[this.playerIndex][2] != 12))
      {
        setFighterState(this.playerIndex, 12, 0, 0, 0, 0, 0);
        this.frameDelay = 200;

        this.animFrame = 0;
      }
    } else if (this.fighterStats[this.opponentIndex][11] <= 0) {
      // The same for the opponent.
      this.fighterStats[this.playerIndex][24] = 1;

      this.fighterStats[this.opponentIndex][24] = 2;

      if ((this.fighterStats[this.opponentIndex][7] == 0) && (this.fighterStats[this.playerIndex][7] == 0) && (this.fighterStats[this.opponentIndex][2] != 12))
      {
        setFighterState(this.opponentIndex, 12, 0, 0, 0, 0, 0);
        this.frameDelay = 200;

        this.animFrame = 0;
      }
    }
  }

  /**
   * Picks a random opponent for the current stage, different from the player and from every
   * earlier stage's opponent, and records it in usedFighters.
   */
  protected void pickOpponent()
  {
    this.opponentIndex = (short)randomInt(this.fighterTotal);
    while (this.opponentIndex == this.playerIndex) {
      this.opponentIndex = (short)randomInt(this.fighterTotal);
    }

    // Only slots 0..stage are compared below, so values left in later slots do not matter.
    this.usedFighters[this.stage] = (byte)this.opponentIndex;
    // redraw until every stage's opponent is unique and not the player
    for (short i = 0; i <= this.stage; i++) {
      // Any clash redraws slot i and restarts the scan. Six fighters minus the player leave
      // exactly five choices for five stages, so at stage 4 the redraws go on until the one unused
      // fighter comes up.
      for (short j = 0; j < i; j++) {
        if ((this.usedFighters[i] == this.usedFighters[j]) || (this.usedFighters[i] == this.playerIndex)) {
          this.opponentIndex = (short)randomInt(this.fighterTotal);
          this.usedFighters[i] = (byte)this.opponentIndex;
          // i becomes 1 after the loop increment, since slot 0 has nothing before it to compare.
          i = 0;
        }
      }
    }
  }

  /**
   * Records a press for the game thread; ignored while inputEnabled is false.
   */
  public void keyPressed(int keyCode)
  {
    if (!this.inputEnabled) {
      return;
    }
    if (this.gameState == 9) {
      // In battle the 2 key and the arrows stand in for number keys: 2 as 9, up as 1 (jump), left
      // as 4 and right as 5, so combos use one key set.
      keyCode = keyCode == keyTwo ? keyNine : keyCode;

      keyCode = keyCode == keyUp ? keyOne : keyCode;

      keyCode = keyCode == keyLeft ? keyFour : keyCode;

      keyCode = keyCode == keyRight ? keyFive : keyCode;
    }

    this.lastKey = (short)keyCode;
    this.keyPending = true;
  }

  /**
   * Any release stops held-key repeats and ends the player's jump steering.
   */
  public void keyReleased(int keyCode) {
    this.keyPending = false;
    this.fighterStats[this.playerIndex][23] = 0;
  }

  /**
   * Carries out the pending key for the current gameState on the game thread.
   */
  protected void handleKeyInput()
  {
    // During a transition the key stays pending and is handled once the transition ends, if it has
    // not been released.
    if (this.transitioning) {
      return;
    }
    switch (this.gameState)
    {
    default:
      break;
    case 3:
      // Menus take one action per press.
      this.keyPending = false;
      switch (this.lastKey) {
      // Confirm: rows 0-2 open fighter select in battle mode 1-3 behind a transition, row 3 opens
      // the move list, 5 the credits and 6 quits; row 4 has no action.
      case keyLeftSoft:
        switch (this.menuIndex) {
        case 0:
          this.gameState = 6;
          this.battleMode = 1;
          this.transitioning = true;
          this.animFrame = 0;
          break;
        case 1:
          this.gameState = 6;
          this.battleMode = 2;
          this.transitioning = true;
          this.animFrame = 0;
          break;
        case 2:
          this.gameState = 6;
          this.battleMode = 3;
          this.transitioning = true;
          this.animFrame = 0;
          break;
        case 3:
          this.gameState = 4;
          break;
        case 5:
          this.gameState = 5;
          break;
        case 6:
          midlet.exitGame();
          break;
        }
        // Every confirm drops the menu frame image, so the next screen loads its own and the menu
        // reloads it when shown again.
        this.screenImage = null;
        System.gc();
        Thread.yield();

        break;
      // Up and down wrap over seven rows and restart the slide from the side of the press.
      case keyUp:
        this.menuIndex = (this.menuIndex <= 0 ? (short)(this.menuSize - 1) : (short)(this.menuIndex - 1));
        this.menuDirection = -1;
        this.animFrame = 0;
        break;
      case keyDown:
        this.menuIndex = (this.menuIndex >= this.menuSize - 1 ? 0 : (short)(this.menuIndex + 1));
        this.menuDirection = 1;
        this.animFrame = 0;
        break;
      case keyLeft:
        // Left and right change difficulty only on row 4, wrapping over 0-2.
        if (this.menuIndex == 4) {
          this.difficulty = (this.difficulty <= 0 ? 2 : (byte)(this.difficulty - 1));
        }

        break;
      case keyRight:
        if (this.menuIndex == 4)
          this.difficulty = (this.difficulty >= 2 ? 0 : (byte)(this.difficulty + 1));
      }

      break;
    case 4:
      this.keyPending = false;
      switch (this.lastKey) {
      case keyUp:
        // Seven pages, wrapping.
        this.moveListIndex = (this.moveListIndex <= 0 ? 6 : (byte)(this.moveListIndex - 1));

        break;
      case keyDown:
        this.moveListIndex = (this.moveListIndex >= 6 ? 0 : (byte)(this.moveListIndex + 1));

        break;
      case keyRightSoft:
        // Back goes through resetGame, which restarts from the intro animation.
        resetGame();
      }

      break;
    case 5:
      this.keyPending = false;
      if (this.lastKey == keyRightSoft)
        resetGame();
      break;
    case 6:
      this.keyPending = false;
      switch (this.lastKey) {
      case keyLeftSoft:
        // Confirm: choose this stage's opponent, free the select-screen images and go to the stage
        // card behind a transition.
        pickOpponent();
        this.screenImage = null;

        this.animFrame = 0;
        for (short i = 0; i < this.portraits.length; i++) {
          this.portraits[i] = null;
        }
        System.gc();
        Thread.yield();
        this.gameState = 8;
        this.transitioning = true;
        break;
      case keyUp:
      case keyLeft:
        // Changing fighter nulls the current fighter's sprite slots and restarts the profile
        // scroll; the index wraps over the six fighters.
        for (short i = 0; i < this.fighterSprites[this.playerIndex].length; i++)
          this.fighterSprites[this.playerIndex][i] = null;
        this.playerIndex = (this.playerIndex <= 0 ? (short)(this.fighterTotal - 1) : (short)(this.playerIndex - 1));

        this.animFrame = 0;

        break;
      case keyDown:
      case keyRight:
        for (short i = 0; i < this.fighterSprites[this.playerIndex].length; i++)
          this.fighterSprites[this.playerIndex][i] = null;
        this.playerIndex = (this.playerIndex >= this.fighterTotal - 1 ? 0 : (short)(this.playerIndex + 1));

        this.animFrame = 0;

        break;
      case keyRightSoft:
        resetGame();
      }

      break;
    case 9:
      switch (this.lastKey)
      {
      // Left soft opens the pause menu and right soft the plain pause; both record when the pause
      // began.
      case keyLeftSoft:
        this.keyPending = false;
        this.pauseStart = now();
        this.gameState = 10;
        break;
      case keyRightSoft:
        this.keyPending = false;
        this.pauseStart = now();
        this.gameState = 11;
        break;
      default:
        // Other keys feed the combo buffer. keyPending stays set, so a held key is recorded once
        // per tick until released.
        recordCombo();
      }

      break;
    case 10:
      this.keyPending = false;
      switch (this.lastKey) {
      case keyLeftSoft:
        switch (this.menuIndex) {
        case 0:
          // Resuming adds the paused time to roundStartTime: a 10 s pause leaves the timer where
          // it stood.
          this.roundStartTime += now() - this.pauseStart;
          this.gameState = 9;
          break;
        case 1:
          resetGame();
          break;
        case 2:
          midlet.exitGame();
        }
        break;
      case keyUp:
        this.menuIndex = (this.menuIndex <= 0 ? 2 : (short)(this.menuIndex - 1));
        break;
      case keyDown:
        this.menuIndex = (this.menuIndex >= 2 ? 0 : (short)(this.menuIndex + 1));
        break;
      case keyRightSoft:
        this.roundStartTime += now() - this.pauseStart;
        this.gameState = 9;
      }

      break;
    case 11:
      this.keyPending = false;
      if (this.lastKey == keyRightSoft) {
        this.roundStartTime += now() - this.pauseStart;
        this.gameState = 9;
      }

      break;
    case 12:
      this.keyPending = false;
      switch (this.lastKey) {
      case keyLeftSoft:
        resetGame();
        break;
      case keyRightSoft:
        midlet.exitGame();
      }

      break;
    }
  }

  /**
   * Adds the player's key to the combo buffer or, mid-jump, uses keys 4 and 5 to steer the jump
   * instead.
   */
  protected void recordCombo() {
    // 4 steers toward -x (direction 2) and 5 toward +x (direction 1), matching updateFighter's
    // jump switch.
    if (this.fighterStats[this.playerIndex][2] == 3) {
      switch (this.lastKey) {
      case keyFour:
        this.fighterStats[this.playerIndex][23] = 2;
        break;
      case keyFive:
        this.fighterStats[this.playerIndex][23] = 1;
      }

    }
    else
    {
      // Keys and times are stored as strings and parsed back in checkComboInput.
      this.comboKeys.addElement(intToString(this.lastKey));
      this.comboTimes.addElement(longToString(now()));
    }
    // Keeps the newest three, the longest combo length.
    if (this.comboKeys.size() > 3) {
      this.comboKeys.removeElementAt(0);
      this.comboTimes.removeElementAt(0);
    }
  }

  /**
   * Picks the computer fighter's next move from its health band, the opponent's action and their
   * distance, then starts it if the fighter is idle.
   */
  protected void chooseAiMove(short fighter)
  {
    // reach is the extra reach in pixels. Close means the gap is at most both widths + reach; far
    // means at least both widths + 8*reach. roundNumber is 1-3 within a match, so reach is 14, 16 or
    // 18. For example, two 30 px fighters in round 1 are close within 74 px and far from 172 px.
    short reach = (short)(12 + this.roundNumber * 2);
    // Move numbers: 0 stand, 1 and 2 walk (turned into actions below), 3 jump, 4-9 start that
    // action with 8 as the special that costs power, 10 or more a super attempt.
    short move = 0;

    // odds is a denominator: randomInt(odds) == 1 fires with chance 1/odds. With difficulty 0-2
    // and roundNumber 1-3 it stays between 2 and 6. Difficulty 1 in round 1 gives 5, a 20% chance
    // per roll. Where odds/2 is 1, randomInt(1) returns 0 and that branch never fires.
    short odds = (short)(5 - this.roundNumber + this.difficulty);
    // spread is the range of random move numbers: 1, 3 or 5 for difficulty 0, 1, 2. Any result of 10
    // or more becomes a super attempt below, so the spreads may run past 9.
    short spread = (short)(1 + 2 * this.difficulty);
    // pick a move from own health band and the opponent's current action
    switch (this.fighterStats[fighter][11] / 20) {
    case 0:
    case 1:
      // Within each health band the opponent's action picks the case: 0 idle, 1-2 walking, 3
      // jumping, 4-8 attacks, 9 guard, 10-11 hurt. A knocked-out opponent (12) matches no case, so
      // move stays 0.
      switch (this.fighterStats[opponentOf(fighter)][2]) {
      case 0:
        // Close range: a 1 in 2 * odds roll for a jump or attack, then an attack roll, then a walk
        // roll, else stand. With odds 5 and spread 3, 1 in 10 picks 3-5, then 1 in 5 picks 4-9,
        // then 1 in 5 walks.
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds * 2) == 1 ? (short)(3 + randomInt(spread)) : randomInt(odds) == 1 ? (short)(4 + randomInt(spread * 2)) : randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
          break;
        }
        // Far range: mostly stand, sometimes walk.
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : (short)0;
          break;
        }
        // In between: usually walk, standing one time in odds.
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 1:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(4 + randomInt(spread * 2)) : (short)0;
          break;
        }
        if (this.fighterStats[fighter][6] == 0) {
          move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)1 : (short)2;
          break;
        }
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)2 : (short)1;
        break;
      case 2:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(4 + randomInt(spread * 2)) : (short)0;
          break;
        }
        if (this.fighterStats[fighter][6] == 0) {
          move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)2 : (short)1;
          break;
        }
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)1 : (short)2;
        break;
      case 3:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread)) : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : randomInt(odds) == 1 ? (short)6 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 4:
      case 5:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread + 1)) : this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)(8 + randomInt(spread)) : this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2;
          break;
        }
        move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread * 2)) : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 6:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(7 + randomInt(spread * 2)) : randomInt(odds / 2) == 1 ? (short)3 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)(8 + randomInt(spread)) : (short)0;
          break;
        }
        move = randomInt(2) == 1 ? (short)3 : (short)9;
        break;
      case 7:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(7 + randomInt(spread * 2)) : randomInt(odds / 2) == 1 ? (short)3 : (short)9;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)(8 + randomInt(spread)) : (short)0;
          break;
        }
        move = randomInt(2) == 1 ? (short)3 : (short)9;
        break;
      case 8:
        // Against a special (action 8) it guards (9), with a super attempt (10) at 1 in 3 * odds.
        move = randomInt(3 * odds) == 1 ? (short)10 : (short)9;
        break;
      // Against a guarding or hurt opponent: half the time a walk, otherwise stand.
      case 9:
      case 10:
      case 11:
        move = randomInt(2) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
        break;
      }
      break;
    // Mid health, 40-79.
    case 2:
    case 3:
      switch (this.fighterStats[opponentOf(fighter)][2]) {
      case 0:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds * 2) == 1 ? (short)(3 + randomInt(spread)) : randomInt(odds) == 1 ? (short)(6 + randomInt(spread + 1)) : randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : randomInt(odds) == 1 ? (short)6 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 1:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(4 + randomInt(spread)) : (short)0;
          break;
        }
        if (this.fighterStats[fighter][6] == 0) {
          move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)1 : (short)2;
          break;
        }
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)2 : (short)1;
        break;
      case 2:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(4 + randomInt(spread)) : (short)0;
          break;
        }
        if (this.fighterStats[fighter][6] == 0) {
          move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)2 : (short)1;
          break;
        }
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)1 : (short)2;
        break;
      case 3:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? randomInt(odds) == 1 ? (short)(6 + randomInt(spread)) : this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 4:
      case 5:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread)) : randomInt(odds) == 1 ? (short)3 : this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)6 : randomInt(odds) == 1 ? (short)9 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
          break;
        }
        // Move 11 counts as a super attempt, at 1 in 4 * odds after the attack roll fails.
        move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread + 1)) : randomInt(4 * odds) == 1 ? (short)11 : (short)9;
        break;
      case 6:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread * 2)) : this.fighterStats[fighter][6] == 0 ? (short)3 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)9 : randomInt(odds) == 1 ? (short)3 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? (short)3 : (short)9;
        break;
      case 7:
      case 8:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread + 1)) : this.fighterStats[fighter][6] == 0 ? (short)3 : (short)9;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)9 : randomInt(odds) == 1 ? (short)3 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? (short)3 : (short)9;
        break;
      case 9:
        move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : (short)6;
        break;
      case 10:
      case 11:
        move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
        break;
      }
      break;
    // High health, 80-100.
    case 4:
    case 5:
      switch (this.fighterStats[opponentOf(fighter)][2]) {
      case 0:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds * 2) == 1 ? (short)(3 + randomInt(spread)) : randomInt(odds) == 1 ? (short)(5 + randomInt(spread)) : randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 1:
      case 2:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds * 2) == 1 ? (short)3 : randomInt(odds) == 1 ? (short)(4 + randomInt(spread)) : randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][2] == 2 ? (short)2 : (short)1;
          break;
        }
        move = randomInt(odds) == 1 ? (short)(randomInt(spread) + 5) : (short)0;
        break;
      case 3:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread)) : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1 : randomInt(odds) == 1 ? (short)6 : (short)0;
          break;
        }
        move = randomInt(odds) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
        break;
      case 4:
      case 5:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds / 2) == 1 ? (short)(4 + randomInt(2 * spread)) : randomInt(odds) == 1 ? (short)(6 + randomInt(spread)) : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)0 : this.fighterStats[opponentOf(fighter)][6] == 0 ? (short)2 : (short)1;
          break;
        }
        move = randomInt(odds) == 1 ? (short)6 : this.fighterStats[opponentOf(fighter)][6] == 0 ? (short)1 : (short)2;
        break;
      case 6:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(7 + randomInt(spread)) : randomInt(odds) == 1 ? (short)3 : (short)0;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)(8 + randomInt(spread)) : (short)0;
          break;
        }
        move = randomInt(2) == 1 ? (short)3 : randomInt(2) == 1 ? (short)6 : (short)9;
        break;
      case 7:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread + 1)) : randomInt(odds) == 1 ? (short)3 : (short)9;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)(8 + randomInt(spread)) : (short)0;
          break;
        }
        move = randomInt(2) == 1 ? (short)3 : randomInt(spread) == 1 ? (short)6 : (short)9;
        break;
      case 8:
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach) {
          move = randomInt(odds) == 1 ? (short)(6 + randomInt(spread + 1)) : randomInt(odds) == 1 ? (short)3 : (short)9;
          break;
        }
        if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + 8 * reach) {
          move = randomInt(odds) == 1 ? (short)(8 + randomInt(spread)) : (short)9;
          break;
        }
        move = randomInt(2) == 1 ? (short)3 : randomInt(spread) == 1 ? (short)6 : (short)9;
        break;
      case 9:
      case 10:
      case 11:
        move = randomInt(2) == 1 ? this.fighterStats[fighter][6] == 0 ? (short)1 : (short)2 : (short)0;
        break;
      }
      break;
    }

    // cornered at a stage edge: try to fight out of it
    if ((this.fighterStats[fighter][11] > 0) && (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) <= this.fighterStats[opponentOf(fighter)][4] + this.fighterStats[fighter][4] + reach))
    {
      // Close and cornered: facing +x within 10 px of the screen's left edge, or flipped within 10
      // px of the stage's right end. The roll gives 6-7 one time in 3, a jump 2 times in 9,
      // otherwise 4-5.
      switch (this.fighterStats[fighter][6]) {
      case 0:
        if (this.fighterStats[fighter][0] + this.cameraX <= 10)
          move = randomInt(3) == 1 ? (short)(6 + randomInt(2)) : randomInt(3) == 1 ? (short)3 : (short)(4 + randomInt(2));
        break;
      case flipMask:
        if (this.fighterStats[fighter][0] >= this.stageWidth - 10) {
          move = randomInt(3) == 1 ? (short)(6 + randomInt(2)) : randomInt(3) == 1 ? (short)3 : (short)(4 + randomInt(2));
        }
      }

    }

    // Back edges a screen width or more apart: walk toward the opponent, overriding everything
    // above.
    if (abs(this.fighterStats[opponentOf(fighter)][0] - this.fighterStats[fighter][0]) >= screenWidth) {
      move = this.fighterStats[fighter][6] == 0 ? (short)2 : (short)1;
    }
    // No reaction at all while the opponent runs a super.
    if (this.fighterStats[opponentOf(fighter)][7] == 1) {
      return;
    }
    // The jump direction is drawn once: 1 toward +x, 2 toward -x, 3 straight up.
    if (move == 3) {
      this.fighterStats[fighter][23] = (this.fighterStats[fighter][23] == 0 ? 1 + randomInt(3) : this.fighterStats[fighter][23]);
    }

    // Moves only start from idle; otherwise the choice is dropped.
    if (this.fighterStats[fighter][2] == 0) {
      // A super needs exactly full power and uses all of it; short of that the fighter does action
      // 7 instead.
      if (move >= 10) {
        if (this.fighterStats[fighter][12] == maxPower) {
          this.fighterStats[fighter][7] = 1;
          this.fighterStats[fighter][8] = 0;
          // As for the player, the super saves the fighter's own x in [9]. The ghost and the final
          // return both use that spot.
          this.fighterStats[fighter][9] = this.fighterStats[fighter][0];
          this.fighterStats[fighter][19] = 1;

          this.fighterStats[fighter][12] -= maxPower;
        } else {
          this.fighterStats[fighter][2] = 7;
        }
      }
      else if (move == 8) {
        // The special (8) costs 10 power; without it the fighter does action 6.
        if (this.fighterStats[fighter][12] >= 10) {
          this.fighterStats[fighter][2] = 8;

          this.fighterStats[fighter][12] -= 10;
        } else {
          this.fighterStats[fighter][2] = 6;
        }
      }
      else if (move == 1) {
        // move values 1 and 2 are world directions for the walk actions: action 1 steps -x and
        // action 2 steps +x, by 4 or 5 px depending on the fighter. Facing right, 1 becomes 2
        // while the opponent runs actions 4-9.
        this.fighterStats[fighter][2] = (this.fighterStats[fighter][6] == 0 ? (this.fighterStats[opponentOf(fighter)][2] > 3) && (this.fighterStats[opponentOf(fighter)][2] < 10) ? 2 : 1 : 1);
      }
      else if (move == 2) {
        this.fighterStats[fighter][2] = (this.fighterStats[fighter][6] == flipMask ? (this.fighterStats[opponentOf(fighter)][2] > 3) && (this.fighterStats[opponentOf(fighter)][2] < 10) ? 1 : 2 : 2);
      }
      else {
        // Other moves become the action directly. Moves 4-7 and 9 stamp the attack start time in
        // milliseconds since the round began, which resolveCollisions compares; the rest get the
        // 500000 sentinel.
        this.fighterStats[fighter][2] = move;
        if ((move > 3) && (move < 10)) {
          this.fighterStats[fighter][13] = (int)(now() - this.roundStartTime);
        } else {
          this.fighterStats[fighter][13] = 500000;
        }
      }

      // Fresh move: frame 0, effects on, not yet landed.
      this.fighterStats[fighter][3] = 0;

      this.fighterStats[fighter][22] = 1;

      this.fighterStats[fighter][19] = 0;
    }
  }

  /**
   * Settles contact between the fighters once per fighting tick. All boxes are in screen space: a
   * body box is the back edge turned into a left edge plus cameraX, with top y - height, and
   * projectile boxes come from updateFighter. The outer switches pick which fighters have a live
   * projectile ([14]).
   */
  protected void resolveCollisions()
  {
    switch (this.fighterStats[this.playerIndex][14]) {
    case 0:
      switch (this.fighterStats[this.opponentIndex][14]) {
      case 0:
        // No projectiles: body against body.
        if (overlaps((short)(this.cameraX + (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.playerIndex][0] : this.fighterStats[this.playerIndex][0] - this.fighterStats[this.playerIndex][4])), (short)(this.fighterStats[this.playerIndex][1] - this.fighterStats[this.playerIndex][5]), (short)this.fighterStats[this.playerIndex][4], (short)this.fighterStats[this.playerIndex][5], (short)(this.cameraX + (this.fighterStats[this.opponentIndex][6] == 0 ? this.fighterStats[this.opponentIndex][0] : this.fighterStats[this.opponentIndex][0] - this.fighterStats[this.opponentIndex][4])), (short)(this.fighterStats[this.opponentIndex][1] - this.fighterStats[this.opponentIndex][5]), (short)this.fighterStats[this.opponentIndex][4], (short)this.fighterStats[this.opponentIndex][5]))
        {
          // The attack that started first (smaller [13]) has priority; fighters not attacking
          // carry the 500000 sentinel, later than any 99-second round.
          if (this.fighterStats[this.playerIndex][13] < this.fighterStats[this.opponentIndex][13])
          {
            // Player attacking, actions 4-8.
            if ((this.fighterStats[this.playerIndex][2] >= 4) && (this.fighterStats[this.playerIndex][2] < 9))
            {
              if (this.fighterStats[this.opponentIndex][2] < 9) {
                // Against an opponent below 9, an equal or higher action number wins outright and
                // a lower one trades hits; opponents in 10-12 match neither branch here.
                if (this.fighterStats[this.playerIndex][2] >= this.fighterStats[this.opponentIndex][2]) {
                  applyHit(this.playerIndex);

                  // The victim goes to 10 (stagger) for actions 4-5 on the ground, otherwise 11
                  // (fall): a standing opponent hit by action 5 staggers, one in mid-jump (y <
                  // groundY) or hit by action 6 or higher falls.
                  setFighterState(this.opponentIndex, this.fighterStats[this.playerIndex][2] < 6 ? this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10 : 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

                  // The attacker keeps its action and frame and gets effect 1 for a star. Passing
                  // the super flag as [19] keeps each super step to one hit, while outside a super
                  // [19] is cleared.
                  setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);

                }
                else
                {
                  // Trade: both take damage and each staggers or falls by its own height.
                  applyHit(this.playerIndex);

                  applyHit(this.opponentIndex);

                  setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);

                  setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);
                }


              }
              else if (this.fighterStats[this.opponentIndex][2] == 9) {
                // Opponent guarding: the attacker is reset to idle with a guard spark (effect 2)
                // and the guard slides 5 px backwards.
                setFighterState(this.playerIndex, 0, 0, 0, 0, 2, 0);

                this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);
              }

            }
            else if (this.fighterStats[this.playerIndex][2] == 9) {
              // Player guarding with priority: the opponent is reset to idle with a spark and the
              // player slides back.
              setFighterState(this.opponentIndex, 0, 0, 0, 0, 2, 0);

              this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);

            }
            else if ((this.fighterStats[this.playerIndex][2] >= 0) && (this.fighterStats[this.playerIndex][2] < 4) && (this.fighterStats[this.opponentIndex][2] >= 4) && (this.fighterStats[this.opponentIndex][2] < 9))
            {
              // The player started first but is now in a movement action while the opponent
              // attacks: the opponent hits.
              if (this.fighterStats[this.opponentIndex][2] >= this.fighterStats[this.playerIndex][2]) {
                applyHit(this.opponentIndex);

                setFighterState(this.playerIndex, this.fighterStats[this.opponentIndex][2] < 6 ? this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10 : 11, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 0, 0);

                setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);

              }
              else
              {
                applyHit(this.playerIndex);

                applyHit(this.opponentIndex);

                setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10, 0, 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);

                setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10, 0, 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);
              }
            }
          }
          else if (this.fighterStats[this.opponentIndex][13] < this.fighterStats[this.playerIndex][13])
          {
            if ((this.fighterStats[this.opponentIndex][2] >= 4) && (this.fighterStats[this.opponentIndex][2] < 9))
            {
              if (this.fighterStats[this.playerIndex][2] < 9) {
                if (this.fighterStats[this.opponentIndex][2] >= this.fighterStats[this.playerIndex][2]) {
                  applyHit(this.opponentIndex);

                  setFighterState(this.playerIndex, this.fighterStats[this.opponentIndex][2] < 6 ? this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10 : 11, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 0, 0);

                  setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);

                }
                else
                {
                  applyHit(this.playerIndex);

                  applyHit(this.opponentIndex);

                  setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);

                  setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);
                }


              }
              else if (this.fighterStats[this.playerIndex][2] == 9) {
                setFighterState(this.opponentIndex, 0, 0, 0, 0, 2, 0);

                this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
              }

            }
            else if (this.fighterStats[this.opponentIndex][2] == 9) {
              setFighterState(this.playerIndex, 0, 0, 0, 0, 2, 0);

              this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);

            }
            else if ((this.fighterStats[this.opponentIndex][2] >= 0) && (this.fighterStats[this.opponentIndex][2] < 4) && (this.fighterStats[this.playerIndex][2] >= 4) && (this.fighterStats[this.playerIndex][2] < 9))
            {
              applyHit(this.playerIndex);

              setFighterState(this.opponentIndex, this.fighterStats[this.playerIndex][2] < 6 ? this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10 : 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

              setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);

            }

          }
          else if (this.fighterStats[this.opponentIndex][13] == this.fighterStats[this.playerIndex][13])
          {
            if ((this.fighterStats[this.playerIndex][2] >= 4) && (this.fighterStats[this.playerIndex][2] < 9))
            {
              if (this.fighterStats[this.opponentIndex][2] < 4) {
                applyHit(this.playerIndex);

                setFighterState(this.opponentIndex, this.fighterStats[this.playerIndex][2] < 6 ? this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10 : 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

                setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);

              }
              else if ((this.fighterStats[this.opponentIndex][2] >= 4) && (this.fighterStats[this.opponentIndex][2] < 9)) {
                applyHit(this.playerIndex);

                applyHit(this.opponentIndex);

                setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][1] < this.groundY ? 11 : 10, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);

                setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);

              }

            }
            else if (this.fighterStats[this.playerIndex][2] < 4) {
              if (this.fighterStats[this.opponentIndex][2] < 4) {
                this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);

                this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
              } else if ((this.fighterStats[this.opponentIndex][2] >= 4) && (this.fighterStats[this.opponentIndex][2] < 9))
              {
                applyHit(this.opponentIndex);

                setFighterState(this.playerIndex, this.fighterStats[this.opponentIndex][2] < 6 ? this.fighterStats[this.playerIndex][1] < this.groundY ? 11 : 10 : 11, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 0, 0);

                setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);
              }
            }

          }

        }

        break;
      case 1:
        if (overlaps((short)(this.cameraX + (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.playerIndex][0] : this.fighterStats[this.playerIndex][0] - this.fighterStats[this.playerIndex][4])), (short)(this.fighterStats[this.playerIndex][1] - this.fighterStats[this.playerIndex][5]), (short)this.fighterStats[this.playerIndex][4], (short)this.fighterStats[this.playerIndex][5], (short)this.fighterStats[this.opponentIndex][15], (short)this.fighterStats[this.opponentIndex][16], (short)this.fighterStats[this.opponentIndex][17], (short)this.fighterStats[this.opponentIndex][18]))
        {
          if (this.fighterStats[this.playerIndex][13] <= this.fighterStats[this.opponentIndex][13]) {
            if ((this.fighterStats[this.playerIndex][2] > 3) && (this.fighterStats[this.playerIndex][2] < 9))
            {
              applyHit(this.opponentIndex);

              setFighterState(this.playerIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

              setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);


            }
            else if (this.fighterStats[this.playerIndex][2] == 9) {
              setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 2, 0);

              this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
            }
            else if ((this.fighterStats[this.playerIndex][2] >= 0) && (this.fighterStats[this.playerIndex][2] < 4)) {
              applyHit(this.opponentIndex);

              setFighterState(this.playerIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

              setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);
            }
          }
          else if (this.fighterStats[this.playerIndex][13] > this.fighterStats[this.opponentIndex][13]) {
            if (this.fighterStats[this.playerIndex][2] < 9) {
              applyHit(this.opponentIndex);

              setFighterState(this.playerIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

              setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);
            }
            else if (this.fighterStats[this.playerIndex][2] == 9) {
              setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 2, 0);

              this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
            }

          }

        }
        else if (overlaps((short)(this.cameraX + (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.playerIndex][0] : this.fighterStats[this.playerIndex][0] - this.fighterStats[this.playerIndex][4])), (short)(this.fighterStats[this.playerIndex][1] - this.fighterStats[this.playerIndex][5]), (short)this.fighterStats[this.playerIndex][4], (short)this.fighterStats[this.playerIndex][5], (short)(this.cameraX + (this.fighterStats[this.opponentIndex][6] == 0 ? this.fighterStats[this.opponentIndex][0] : this.fighterStats[this.opponentIndex][0] - this.fighterStats[this.opponentIndex][4])), (short)(this.fighterStats[this.opponentIndex][1] - this.fighterStats[this.opponentIndex][5]), (short)this.fighterStats[this.opponentIndex][4], (short)this.fighterStats[this.opponentIndex][5]))
        {
          if ((this.fighterStats[this.playerIndex][2] > 3) && (this.fighterStats[this.playerIndex][2] < 9)) {
            applyHit(this.playerIndex);

            setFighterState(this.opponentIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

            setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);
          }
          else if ((this.fighterStats[this.playerIndex][2] != 9) && (this.fighterStats[this.playerIndex][2] >= 0) && (this.fighterStats[this.playerIndex][2] < 4)) {
            this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);

            this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
          }
        }
        break;
      }

      break;
    case 1:
      switch (this.fighterStats[this.opponentIndex][14]) {
      case 0:
        if (overlaps((short)this.fighterStats[this.playerIndex][15], (short)this.fighterStats[this.playerIndex][16], (short)this.fighterStats[this.playerIndex][17], (short)this.fighterStats[this.playerIndex][18], (short)(this.cameraX + (this.fighterStats[this.opponentIndex][6] == 0 ? this.fighterStats[this.opponentIndex][0] : this.fighterStats[this.opponentIndex][0] - this.fighterStats[this.opponentIndex][4])), (short)(this.fighterStats[this.opponentIndex][1] - this.fighterStats[this.opponentIndex][5]), (short)this.fighterStats[this.opponentIndex][4], (short)this.fighterStats[this.opponentIndex][5]))
        {
          if (this.fighterStats[this.opponentIndex][13] <= this.fighterStats[this.playerIndex][13]) {
            if (this.fighterStats[this.opponentIndex][2] < 9) {
              applyHit(this.playerIndex);

              setFighterState(this.opponentIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

              setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);


            }
            else if (this.fighterStats[this.opponentIndex][2] == 9) {
              setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 2, 0);

              this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);
            }
          }
          else if (this.fighterStats[this.playerIndex][13] < this.fighterStats[this.opponentIndex][13]) {
            if (this.fighterStats[this.opponentIndex][2] < 9) {
              applyHit(this.playerIndex);

              setFighterState(this.opponentIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

              setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);
            }
            else if (this.fighterStats[this.opponentIndex][2] == 9) {
              setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 2, 0);

              this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);
            }
          }
        }
        else if (overlaps((short)(this.cameraX + (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.playerIndex][0] : this.fighterStats[this.playerIndex][0] - this.fighterStats[this.playerIndex][4])), (short)(this.fighterStats[this.playerIndex][1] - this.fighterStats[this.playerIndex][5]), (short)this.fighterStats[this.playerIndex][4], (short)this.fighterStats[this.playerIndex][5], (short)(this.cameraX + (this.fighterStats[this.opponentIndex][6] == 0 ? this.fighterStats[this.opponentIndex][0] : this.fighterStats[this.opponentIndex][0] - this.fighterStats[this.opponentIndex][4])), (short)(this.fighterStats[this.opponentIndex][1] - this.fighterStats[this.opponentIndex][5]), (short)this.fighterStats[this.opponentIndex][4], (short)this.fighterStats[this.opponentIndex][5]))
        {
          if ((this.fighterStats[this.opponentIndex][2] > 3) && (this.fighterStats[this.opponentIndex][2] < 9)) {
            applyHit(this.opponentIndex);

            setFighterState(this.playerIndex, 11, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 0, 0);

            setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);
          }
          else if ((this.fighterStats[this.opponentIndex][2] != 9) && (this.fighterStats[this.opponentIndex][2] >= 0) && (this.fighterStats[this.opponentIndex][2] < 4)) {
            this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
          }
        }
        break;
      case 1:
        if (overlaps((short)this.fighterStats[this.playerIndex][15], (short)this.fighterStats[this.playerIndex][16], (short)this.fighterStats[this.playerIndex][17], (short)this.fighterStats[this.playerIndex][18], (short)this.fighterStats[this.opponentIndex][15], (short)this.fighterStats[this.opponentIndex][16], (short)this.fighterStats[this.opponentIndex][17], (short)this.fighterStats[this.opponentIndex][18]))
        {
          setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, 0, 1, 0);

          setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, 0, 1, 0);

          this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);

          this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
        }
        else if (overlaps((short)this.fighterStats[this.playerIndex][15], (short)this.fighterStats[this.playerIndex][16], (short)this.fighterStats[this.playerIndex][17], (short)this.fighterStats[this.playerIndex][18], (short)(this.cameraX + (this.fighterStats[this.opponentIndex][6] == 0 ? this.fighterStats[this.opponentIndex][0] : this.fighterStats[this.opponentIndex][0] - this.fighterStats[this.opponentIndex][4])), (short)(this.fighterStats[this.opponentIndex][1] - this.fighterStats[this.opponentIndex][5]), (short)this.fighterStats[this.opponentIndex][4], (short)this.fighterStats[this.opponentIndex][5]))
        {
          applyHit(this.playerIndex);

          setFighterState(this.opponentIndex, 11, 0, 0, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 0, 0);

          setFighterState(this.playerIndex, this.fighterStats[this.playerIndex][2], this.fighterStats[this.playerIndex][3], 1, this.fighterStats[this.playerIndex][7] == 1 ? 1 : 0, 1, 0);
        }
        else if (overlaps((short)(this.cameraX + (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.playerIndex][0] : this.fighterStats[this.playerIndex][0] - this.fighterStats[this.playerIndex][4])), (short)(this.fighterStats[this.playerIndex][1] - this.fighterStats[this.playerIndex][5]), (short)this.fighterStats[this.playerIndex][4], (short)this.fighterStats[this.playerIndex][5], (short)this.fighterStats[this.opponentIndex][15], (short)this.fighterStats[this.opponentIndex][16], (short)this.fighterStats[this.opponentIndex][17], (short)this.fighterStats[this.opponentIndex][18]))
        {
          applyHit(this.opponentIndex);

          setFighterState(this.playerIndex, 11, 0, 0, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 0, 0);

          setFighterState(this.opponentIndex, this.fighterStats[this.opponentIndex][2], this.fighterStats[this.opponentIndex][3], 1, this.fighterStats[this.opponentIndex][7] == 1 ? 1 : 0, 1, 0);
        }
        else if (overlaps((short)(this.cameraX + (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.playerIndex][0] : this.fighterStats[this.playerIndex][0] - this.fighterStats[this.playerIndex][4])), (short)(this.fighterStats[this.playerIndex][1] - this.fighterStats[this.playerIndex][5]), (short)this.fighterStats[this.playerIndex][4], (short)this.fighterStats[this.playerIndex][5], (short)(this.cameraX + (this.fighterStats[this.opponentIndex][6] == 0 ? this.fighterStats[this.opponentIndex][0] : this.fighterStats[this.opponentIndex][0] - this.fighterStats[this.opponentIndex][4])), (short)(this.fighterStats[this.opponentIndex][1] - this.fighterStats[this.opponentIndex][5]), (short)this.fighterStats[this.opponentIndex][4], (short)this.fighterStats[this.opponentIndex][5]))
        {
          this.fighterStats[this.opponentIndex][0] += (this.fighterStats[this.opponentIndex][6] == 0 ? -5 : 5);

          this.fighterStats[this.playerIndex][0] += (this.fighterStats[this.playerIndex][6] == 0 ? -5 : 5);
        }

        break;
      }

    }
  }

  protected void setFighterState(short fighter, int action, int frame, int projectile, int hitApplied, int hitEffect, int effectsOn)
  {
    this.fighterStats[fighter][2] = action;

    this.fighterStats[fighter][3] = frame;

    this.fighterStats[fighter][14] = projectile;

    this.fighterStats[fighter][19] = hitApplied;

    this.fighterStats[fighter][20] = hitEffect;

    this.fighterStats[fighter][22] = effectsOn;

    this.fighterStats[fighter][0] += (this.fighterStats[fighter][6] == 0 ? -3 : 3);

    this.fighterStats[opponentOf(fighter)][0] += (this.fighterStats[opponentOf(fighter)][6] == 0 ? -3 : 3);
  }

  protected boolean overlaps(short x1, short y1, short width1, short height1, short x2, short y2, short width2, short height2)
  {
    return (x1 + width1 >= x2) && (x1 <= x2 + width2) && (y1 + height1 >= y2) && (y1 <= y2 + height2);
  }

  protected void startThread() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  protected void resetGame() {
    this.inputEnabled = false;

    this.stopped = false;
    this.frameDelay = 80;
    this.groundY = 116;
    this.stage = 0;
    this.roundNumber = 0;
    for (short i = 0; i < this.sceneryImages.length; i++)
      this.sceneryImages[i] = null;
    this.sceneryImages = new Image[12];
    this.cameraX = -64;
    this.stageWidth = 512;
    this.menuIndex = 0;
    this.menuDirection = 1;

    this.menuSize = 7;
    this.transitioning = false;
    this.paused = false;

    this.gameState = 2;
    this.battleMode = 1;
    this.roundPhase = 0;
    this.lastKey = 0;
    this.keyPending = false;
    this.comboMatched = false;
    this.frameStart = 0L;
    for (short i = 0; i < this.fighterSprites.length; i++)
      this.fighterSprites[i] = null;
    this.fighterSprites = new Image[this.fighterTotal][21];
    for (short i = 0; i < this.fighterStats.length; i++)
      this.fighterStats[i] = null;
    this.fighterStats = new int[this.fighterTotal][26];
    this.playerIndex = 0;
    this.opponentIndex = 5;
    for (short i = 0; i < this.frameSeqs.length; i++)
      this.frameSeqs[i] = null;
    this.frameSeqs = new byte[this.fighterTotal][][];
    for (short i = 0; i < this.frameOffsets.length; i++)
      this.frameOffsets[i] = null;
    this.frameOffsets = new byte[this.fighterTotal][][][];
    this.lastTick = 0L;
    this.animFrame = 0;
    this.roundSeconds = 0;
    this.moveListIndex = 0;
    for (short i = 0; i < this.usedFighters.length; i++)
      this.usedFighters[i] = -1;
    this.roundStartTime = 0L;
    this.pauseStart = 0L;
    this.ringStep = 0;
    this.screenImage = null;
    this.numberImage = null;
    for (short i = 0; i < this.portraits.length; i++)
      this.portraits[i] = null;
    this.portraits = new Image[this.fighterTotal];
    this.inputEnabled = true;
  }

  protected void loadBattle() {
    this.inputEnabled = false;

    for (short i = 0; i < this.sceneryImages.length; i++)
      this.sceneryImages[i] = null;
    for (short i = 0; i < this.fighterSprites.length; i++)
      this.fighterSprites[i] = null;
    for (short i = 0; i < this.fighterStats.length; i++)
      this.fighterStats[i] = null;
    for (short i = 0; i < this.frameSeqs.length; i++)
      this.frameSeqs[i] = null;
    for (short i = 0; i < this.frameOffsets.length; i++)
      this.frameOffsets[i] = null;
    for (short i = 0; i < this.portraits.length; i++)
      this.portraits[i] = null;
    this.screenImage = null;
    this.numberImage = null;

    this.fighterSprites = new Image[this.fighterTotal][21];
    this.fighterSprites[this.opponentIndex] = sliceSprites(loadPngResource(this.opponentIndex), this.opponentIndex, (byte)1);

    this.fighterSprites[this.playerIndex] = sliceSprites(loadPngResource(this.playerIndex), this.playerIndex, (byte)1);

    this.sceneryImages = new Image[12];
    // Sheet 6, 7 or 8 for background set stage mod 3. It is sliced with the table row of the same
    // number, so sceneryImages.length becomes 11, 5 or 9.
    this.sceneryImages = sliceSprites(loadPngResource(6 + mod(this.stage, 3)), 6 + mod(this.stage, 3), (byte)1);

    this.portraits = new Image[this.fighterTotal];
    this.portraits = sliceSprites(loadPngResource(11), 9, (byte)1);

    this.numberImage = loadPngResource(12);
    this.frameSeqs = new byte[this.fighterTotal][][];
    this.frameOffsets = new byte[this.fighterTotal][][][];
    initFrameTables();
    this.fighterStats = new int[this.fighterTotal][26];
    for (short i = 0; i < this.fighterTotal; i++) {
      for (short j = 0; j < this.fighterStats[i].length; j++) {
        this.fighterStats[i][j] = 0;
      }
    }
    this.comboKeys = new Vector(5);
    this.comboTimes = new Vector(5);

    this.roundNumber = 0;
    this.animFrame = 0;
    this.keyPending = false;
    // roundNumber is reset, then nextRound raises it to 1 for the first round.
    nextRound();
    this.inputEnabled = true;
  }

  protected void nextRound() {
    this.animFrame = 0;

    this.roundPhase = 0;

    this.roundSeconds = 0;

    this.roundNumber++;
    this.cameraX = (short)(-(this.stageWidth - screenWidth) / 2);

    this.fighterStats[this.playerIndex][0] = (this.stageWidth - screenWidth) / 2 + 12;

    this.fighterStats[this.playerIndex][1] = this.groundY;

    this.fighterStats[this.playerIndex][2] = 0;

    this.fighterStats[this.playerIndex][3] = 0;

    this.fighterStats[this.playerIndex][6] = 0;

    this.fighterStats[this.playerIndex][11] = maxHealth;

    this.fighterStats[this.playerIndex][24] = 0;

    this.fighterStats[this.opponentIndex][0] = (this.stageWidth + screenWidth) / 2 - 12;

    this.fighterStats[this.opponentIndex][1] = this.groundY;

    this.fighterStats[this.opponentIndex][2] = 0;

    this.fighterStats[this.opponentIndex][3] = 0;

    this.fighterStats[this.opponentIndex][6] = flipMask;

    this.fighterStats[this.opponentIndex][11] = maxHealth;

    this.fighterStats[this.opponentIndex][24] = 0;

    if (this.fighterStats[this.playerIndex][25] >= 2) {
      this.stage++;
      if (this.stage >= 5) {
        this.gameState = 12;
      } else {
        pickOpponent();
        this.gameState = 8;
        this.transitioning = true;
      }
    } else if (this.fighterStats[this.opponentIndex][25] >= 2) {
      resetGame();
    }
  }

  protected void initFrameTables() {
    byte[][][] sequences = { { { 0, 4, 0 }, { 5 }, { 5 }, { 0, 10, 10, 10, 10, 10, 10, 10, 10 }, { 8, 8, 8 }, { 1, 1, 1 },
        { 0, 0, 6, 6, 6, 6, 6, 6 }, { 2, 2, 9, 9, 9, 10, 10, 10 }, { 11, 11, 12, 12, 11, 12, 12 }, { 3, 3, 3 },
        { 7, 7, 7 }, { 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13 },
        { 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13 } },
        { { 7, 9, 7 }, { 0 }, { 0 }, { 7, 5, 5, 5, 5, 5, 5, 5, 5 }, { 1, 1, 1 }, { 6, 6, 6 }, { 11, 11, 11, 11, 11, 11 },
        { 2, 3, 2, 3, 2, 3, 2 }, { 5, 5, 5, 10, 10, 10, 10, 10 }, { 8, 8, 8 }, { 4, 4, 4 },
        { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 }, { 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 } },
        { { 0, 12, 0 }, { 1 }, { 1 }, { 0, 4, 4, 4, 4, 4, 4, 4, 4 }, { 5, 5, 5 }, { 10, 10, 10 }, { 0, 8, 8, 9, 9, 0, 0 },
        { 11, 11, 7, 7, 7, 7, 0 }, { 0, 8, 8, 9, 9, 0, 0 }, { 3, 3, 3 }, { 2, 2, 2 },
        { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 }, { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 } },
        { { 4, 0, 0 }, { 2 }, { 2 }, { 0, 11, 11, 11, 11, 11, 11, 11, 11 }, { 12, 12, 12 }, { 10, 10, 10 },
        { 1, 1, 8, 8, 8, 8, 8, 8, 8, 8 }, { 12, 12, 14, 14, 14, 13, 13, 13 }, { 0, 6, 7, 6, 7, 6, 7 }, { 3, 3, 3 },
        { 5, 5, 5 }, { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 }, { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 } },
        { { 0, 12, 0 }, { 1 }, { 1 }, { 0, 13, 13, 13, 13, 13, 13, 13, 13 }, { 3, 3, 3 }, { 10, 10, 10 },
        { 0, 0, 7, 7, 7, 7, 7, 7, 7, 7 }, { 11, 6, 10, 11, 6, 10, 11, 6, 10, 11, 6, 10 },
        { 5, 14, 4, 5, 14, 4, 5, 14, 4, 5, 14, 4 }, { 2, 2, 2 }, { 8, 8, 8 }, { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 },
        { 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 } },
        { { 9, 9, 9 }, { 9 }, { 9 }, { 0, 3, 3, 3, 3, 3, 3, 3, 3 }, { 1, 1, 1 }, { 7, 7, 7 }, { 6, 6, 4, 4, 4, 4, 4 },
        { 8, 8, 8, 10, 10, 10, 10, 10 }, { 3, 3, 3, 3, 3, 3, 3, 3, 9, 9 }, { 6, 6, 6 }, { 11, 11, 11 },
        { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 }, { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 } } };

    byte[][][][] offsets = { { { { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -4, 0 } }, { { 4, 0 } },
        { { 0, 0 }, { 0, -24 }, { 0, -16 }, { 0, -12 }, { 0, -8 }, { 0, 0 }, { 0, 16 }, { 0, 20 }, { 0, 24 } },
        { { 2, 0 }, { -2, 0 }, { 0, 0 } }, { { 2, 0 }, { -2, 0 }, { 0, 0 } },
        { { -6, 0 }, { 0, 0 }, { 6, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
        { { 16, 0 }, { 8, 0 }, { 8, 0 }, { 4, -8 }, { 4, -8 }, { 0, -4 }, { 4, 10 }, { 2, 10 } },
        { { 0, -8 }, { 6, 0 }, { 10, 0 }, { 10, 0 }, { 8, 0 }, { 8, 0 }, { 6, 8 } }, { { -4, 0 }, { 2, 0 }, { -2, 0 } },
        { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 }, { -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } },
        { { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 }, { -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } } },
        { { { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -4, 0 } }, { { 4, 0 } },
        { { 0, 0 }, { 0, -24 }, { 0, -16 }, { 0, -12 }, { 0, -8 }, { 0, 0 }, { 0, 16 }, { 0, 20 }, { 0, 24 } },
        { { 2, 0 }, { -2, 0 }, { 0, 0 } }, { { 9, 0 }, { 9, 0 }, { -18, 0 } },
        { { 6, -16 }, { 8, 0 }, { 12, 0 }, { 12, 0 }, { 8, 0 }, { 8, 16 } },
        { { 6, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { -6, 0 } },
        { { 6, -8 }, { 12, -16 }, { 12, -16 }, { 12, 12 }, { 12, 12 }, { 8, 8 }, { 8, 8 }, { 0, 0 } }, { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 }, { -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } },
        { { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 }, { -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } } },
        { { { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -5, 0 } }, { { 5, 0 } },
        { { 0, 0 }, { 0, -24 }, { 0, -16 }, { 0, -12 }, { 0, -8 }, { 0, 0 }, { 0, 16 }, { 0, 20 }, { 0, 24 } },
        { { 2, 0 }, { -2, 0 }, { 0, 0 } }, { { 2, 0 }, { -2, 0 }, { 0, 0 } },
        { { 4, 0 }, { 0, 0 }, { -4, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
        { { 2, 0 }, { 2, 0 }, { 4, -6 }, { 4, -12 }, { 4, -12 }, { 6, 12 }, { 8, 18 } },
        { { 4, 0 }, { 0, 0 }, { -4, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 }, { -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } },
        { { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 }, { -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } } },
        { { { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -4, 0 } }, { { 4, 0 } },
        { { 0, 0 }, { 0, -24 }, { 0, -16 }, { 0, -12 }, { 0, -8 }, { 0, 0 }, { 0, 16 }, { 0, 20 }, { 0, 24 } },
        { { 2, 0 }, { -2, 0 }, { 0, 0 } }, { { 2, 0 }, { -2, 0 }, { 0, 0 } },
        { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
        { { 16, 0 }, { 8, 0 }, { 8, 0 }, { 4, -8 }, { 4, -8 }, { 0, -4 }, { 4, 10 }, { 2, 10 } },
        { { 0, 0 }, { 18, -16 }, { -14, 0 }, { 24, 0 }, { -14, 0 }, { 24, 0 }, { -4, 16 } }, { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 }, { -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } },
        { { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 }, { -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } } },
        { { { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -5, 0 } }, { { 5, 0 } },
        { { 0, 0 }, { 0, -24 }, { 0, -16 }, { 0, -12 }, { 0, -8 }, { 0, 0 }, { 0, 16 }, { 0, 20 }, { 0, 24 } },
        { { 2, 0 }, { -2, 0 }, { 0, 0 } }, { { 2, 0 }, { -2, 0 }, { 0, 0 } },
        { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
        { { 6, 0 }, { 6, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } },
        { { 6, -6 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 0 }, { 6, 6 } },
        { { -6, 0 }, { 3, 0 }, { -3, 0 } }, { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 }, { -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } },
        { { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 }, { -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } } },
        { { { 0, 0 }, { 0, 0 }, { 0, 0 } }, { { -4, 0 } }, { { 4, 0 } },
        { { 0, 0 }, { 0, -24 }, { 0, -16 }, { 0, -12 }, { 0, -8 }, { 0, 0 }, { 0, 16 }, { 0, 20 }, { 0, 24 } },
        { { 6, 0 }, { -6, 0 }, { 0, 0 } }, { { 2, 0 }, { -2, 0 }, { 0, 0 } },
        { { -3, 0 }, { 0, -3 }, { 8, -3 }, { 8, -2 }, { 8, 0 }, { 8, 3 }, { 8, 5 } },
        { { 6, -4 }, { 6, 0 }, { 6, 0 }, { 12, 0 }, { 12, 0 }, { 12, 0 }, { 12, 0 }, { 6, 4 } },
        { { 0, 0 }, { 4, -16 }, { 8, -12 }, { 12, -6 }, { 12, -6 }, { 12, 0 }, { 12, 6 }, { 8, 6 }, { 4, 12 }, { 2, 16 } },
        { { -6, 0 }, { 3, 0 }, { -3, 0 } }, { { -6, 0 }, { 3, 0 }, { -3, 0 } },
        { { -5, -12 }, { -8, -8 }, { -8, -4 }, { -5, 12 }, { -5, 12 }, { -2, -4 }, { 0, 4 }, { 0, -2 }, { 0, 2 }, { 0, 0 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } },
        { { -5, -24 }, { -8, -16 }, { -8, -8 }, { -5, 24 }, { -5, 24 }, { -2, 0 }, { 0, -8 }, { 0, 8 }, { 0, -4 }, { 0, 4 }, { 0, 0 },
        { 0, 0 }, { 0, 0 } } } };

    this.frameSeqs[this.playerIndex] = sequences[this.playerIndex];

    this.frameSeqs[this.opponentIndex] = sequences[this.opponentIndex];

    this.frameOffsets[this.playerIndex] = offsets[this.playerIndex];

    this.frameOffsets[this.opponentIndex] = offsets[this.opponentIndex];
  }

  /**
   * Cuts slices {x, y, w, h} out of a sheet using slice table row `row`, which is not always the
   * resource number. allSlices 0 returns only the first slice. Each slice is drawn into a
   * transparent mutable image, then copied into an immutable one. If anything fails, the remaining
   * array slots stay null.
   */
  protected Image[] sliceSprites(Image sheet, int row, byte allSlices)
  {
    short[][][] slices = { { { 0, 0, 23, 32 }, { 23, 0, 47, 32 }, { 70, 0, 32, 32 }, { 102, 0, 26, 33 }, { 128, 0, 23, 33 }, { 151, 0, 22, 33 }, { 0, 32, 41, 31 }, { 41, 32, 28, 31 }, { 69, 33, 46, 30 }, { 115, 34, 19, 50 }, { 134, 33, 21, 37 }, { 0, 63, 46, 30 }, { 46, 63, 38, 31 }, { 134, 70, 39, 19 }, { 84, 63, 28, 16 } }, { { 0, 0, 42, 33 }, { 42, 0, 52, 33 }, { 94, 0, 51, 33 }, { 145, 0, 48, 33 }, { 193, 1, 36, 32 }, { 229, 0, 29, 44 }, { 0, 33, 37, 32 }, { 37, 33, 43, 32 }, { 80, 33, 32, 32 }, { 112, 33, 41, 32 }, { 153, 33, 53, 28 }, { 206, 44, 48, 21 } }, { { 0, 0, 25, 31 }, { 27, 0, 26, 32 }, { 53, 0, 28, 29 }, { 81, 0, 26, 32 }, { 107, 0, 25, 33 }, { 0, 32, 47, 32 }, { 0, 64, 49, 15 }, { 49, 34, 38, 47 }, { 101, 48, 35, 36 }, { 0, 80, 29, 36 }, { 29, 82, 50, 33 }, { 79, 83, 32, 33 }, { 111, 84, 25, 32 }, { 87, 33, 24, 14 }, { 112, 33, 24, 14 } }, { { 0, 0, 26, 34 }, { 26, 0, 33, 34 }, { 59, 0, 24, 34 }, { 83, 0, 26, 34 }, { 109, 0, 26, 33 }, { 135, 0, 23, 33 }, { 0, 34, 46, 37 }, { 45, 34, 34, 35 }, { 79, 34, 40, 34 }, { 118, 34, 43, 19 }, { 0, 71, 44, 31 }, { 44, 70, 27, 38 }, { 98, 74, 34, 35 }, { 72, 69, 26, 40 }, { 132, 56, 30, 53 }, { 119, 55, 13, 18 } }, { { 0, 0, 28, 34 }, { 28, 0, 28, 33 }, { 56, 0, 29, 33 }, { 85, 0, 53, 33 }, { 138, 0, 35, 33 }, { 0, 34, 27, 33 }, { 27, 33, 35, 33 }, { 62, 33, 36, 33 }, { 98, 33, 32, 33 }, { 130, 33, 43, 23 }, { 0, 67, 45, 33 }, { 45, 66, 42, 36 }, { 87, 66, 28, 33 }, { 115, 66, 24, 36 }, { 139, 61, 24, 37 }, { 162, 59, 11, 24 } }, { { 0, 0, 33, 33 }, { 33, 0, 52, 31 }, { 85, 0, 33, 34 }, { 118, 0, 31, 39 }, { 149, 0, 54, 23 }, { 203, 0, 52, 20 }, { 0, 33, 31, 34 }, { 33, 34, 55, 34 }, { 88, 39, 54, 29 }, { 149, 23, 31, 43 }, { 180, 23, 36, 36 }, { 216, 34, 36, 33 }, { 216, 20, 15, 13 } }, { { 46, 0, 32, 32, 0 }, { 162, 0, 9, 34, 0 }, { 0, 0, 46, 34, 0 }, { 78, 0, 31, 33, 0 }, { 171, 17, 29, 17, 0 }, { 109, 17, 21, 17, 0 }, { 171, 0, 29, 17, 0 }, { 130, 0, 32, 31, 0 }, { 109, 0, 14, 13, 0 }, { 110, 5, 12, 12, 0 }, { 125, 0, 5, 14, 0 } }, { { 0, 57, 36, 11, 0 }, { 0, 0, 31, 34, 0 }, { 72, 0, 16, 34, 0 }, { 36, 0, 36, 68, 0 }, { 0, 34, 28, 23, 0 } }, { { 51, 0, 46, 23, 0 }, { 0, 0, 51, 51, 0 }, { 65, 23, 32, 17, 0 }, { 97, 24, 25, 27, 0 }, { 97, 0, 22, 24, 0 }, { 51, 23, 9, 12, 0 }, { 51, 35, 9, 9, 0 }, { 60, 28, 4, 4, 0 }, { 60, 32, 5, 5, 0 } }, { { 0, 0, 12, 12, 0 }, { 0, 12, 12, 12, 0 }, { 0, 24, 12, 12, 0 }, { 0, 36, 12, 12, 0 }, { 0, 48, 12, 12, 0 }, { 0, 60, 12, 12, 0 } } };

    int count = allSlices == 0 ? 1 : slices[row].length;
    Image[] images = new Image[count];
    try {
      for (int i = 0; i < count; i++) {
        Image slice = DirectUtils.createImage(slices[row][i][2], slices[row][i][3], 0);

        slice.getGraphics().drawImage(sheet, -slices[row][i][0], -slices[row][i][1], Graphics.LEFT | Graphics.TOP);

        images[i] = Image.createImage(slice);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return images;
  }

  protected void checkComboInput() {
    if (this.fighterStats[this.opponentIndex][7] == 1) {
      return;
    }
    short[][][] moveKeys = { { { keyFour }, { keyFive }, { keyOne }, { keyThree }, { keySix }, { keyNine, keyThree }, { keyNine, keySix }, { keyNine, keyNine, keyThree }, { keyNine, keyNine, keySix } }, { { keyFour }, { keyFive }, { keyOne }, { keyThree }, { keySix }, { keyNine, keyThree }, { keyNine, keySix }, { keyNine, keyNine, keyThree }, { keyNine, keyNine, keySix } }, { { keyFour }, { keyFive }, { keyOne }, { keyThree }, { keySix }, { keyNine, keyThree }, { keyNine, keySix }, { keyNine, keyNine, keyThree }, { keyNine, keyNine, keySix } }, { { keyFour }, { keyFive }, { keyOne }, { keyThree }, { keySix }, { keyNine, keyThree }, { keyNine, keySix }, { keyNine, keyNine, keyThree }, { keyNine, keyNine, keySix } }, { { keyFour }, { keyFive }, { keyOne }, { keyThree }, { keySix }, { keyNine, keyThree }, { keyNine, keySix }, { keyNine, keyNine, keyThree }, { keyNine, keyNine, keySix } }, { { keyFour }, { keyFive }, { keyOne }, { keyThree }, { keySix }, { keyNine, keyThree }, { keyNine, keySix }, { keyNine, keyNine, keyThree }, { keyNine, keyNine, keySix } } };

    // a match from an earlier tick must not stop this one
    this.comboMatched = false;
    // longest key sequences are tried first
    for (short move = (short)moveKeys[this.playerIndex].length; move >= 1; move--) {
      for (short start = 0; start <= this.comboKeys.size() - moveKeys[this.playerIndex][(move - 1)].length; start++) {
        for (short key = 0; key < moveKeys[this.playerIndex][(move - 1)].length; key++) {
          if (moveKeys[this.playerIndex][(move - 1)][key] != parseInt((String)this.comboKeys.elementAt(start + key))) {
            this.comboMatched = false;
            break;
          }
          this.comboMatched = true;
        }
        // a window that does not match goes on to the next, so an earlier key that starts no move
        // does not hide the keys after it
        if (!this.comboMatched) {
          continue;
        }
        if (this.fighterStats[this.playerIndex][2] == 0) {
          if (move == moveKeys[this.playerIndex].length) {
            if (this.fighterStats[this.playerIndex][12] == maxPower) {
              this.fighterStats[this.playerIndex][7] = 1;

              this.fighterStats[this.playerIndex][8] = 0;

              this.fighterStats[this.playerIndex][9] = this.fighterStats[this.playerIndex][0];

              this.fighterStats[this.playerIndex][19] = 1;

              this.fighterStats[this.playerIndex][12] = 0;
            }
            else {
              this.fighterStats[this.playerIndex][2] = 7;
            }
          } else {
            if (move == 8) {
              if (this.fighterStats[this.playerIndex][12] >= 10) {
                this.fighterStats[this.playerIndex][2] = 8;

                this.fighterStats[this.playerIndex][12] -= 10;
              } else {
                this.fighterStats[this.playerIndex][2] = 6;
              }
            } else if (move == 1) {
              this.fighterStats[this.playerIndex][2] = (this.fighterStats[this.playerIndex][6] == 0 ? this.fighterStats[this.opponentIndex][2] > 2 ? 9 : 1 : 1);

            }
            else if (move == 2)
              this.fighterStats[this.playerIndex][2] = (this.fighterStats[this.playerIndex][6] == flipMask ? this.fighterStats[this.opponentIndex][2] > 2 ? 9 : 2 : 2);
            else if (this.fighterStats[this.opponentIndex][7] != 1) {
              this.fighterStats[this.playerIndex][2] = move;
            }

            if ((move > 3) && (move < 10)) {
              this.fighterStats[this.playerIndex][13] = (int)(now() - this.roundStartTime);
            } else {
              this.fighterStats[this.playerIndex][13] = 500000;
            }
          }

          this.fighterStats[this.playerIndex][3] = 0;

          this.fighterStats[this.playerIndex][22] = 1;

          this.fighterStats[this.playerIndex][19] = 0;
        }

        this.comboKeys.removeAllElements();

        this.comboTimes.removeAllElements();
      }
      if (this.comboMatched) {
        break;
      }
    }
    // drop keys older than a second
    if (!this.comboMatched)
      for (short i = 0; i < this.comboTimes.size(); i++)
        if (now() - parseLong((String)this.comboTimes.elementAt(i)) > secondMillis) {
          this.comboKeys.removeElementAt(i);

          this.comboTimes.removeElementAt(i);
          // the next key has moved into this index
          i--;
        }
  }

  protected short opponentOf(short fighter)
  {
    return fighter == this.playerIndex ? this.opponentIndex : this.playerIndex;
  }

  protected long now()
  {
    return System.currentTimeMillis();
  }

  protected int abs(int n) {
    return n < 0 ? -n : n;
  }

  protected int mod(int dividend, int divisor) {
    return dividend - dividend / divisor * divisor;
  }

  protected String intToString(int n)
  {
    return Integer.toString(n);
  }

  protected String longToString(long n)
  {
    return Long.toString(n);
  }

  protected int parseInt(String s)
  {
    return Integer.parseInt(s);
  }

  protected long parseLong(String s)
  {
    return Long.parseLong(s);
  }

  /**
   * The sign bit is masked, so the result is 0..bound - 1. bound must be positive, since 0
   * divides by zero.
   */
  protected int randomInt(int bound) {
    return (this.random.nextInt() & 0x7FFFFFFF) % bound;
  }

  protected Image loadImage(String path)
  {
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      System.out.println("The error code is 11.\n " + e); }
    return null;
  }

  // resource bytes are stored shifted up by 5
  protected Image loadPngResource(int number)
  {
    int[] sizes = { 3782, 3783, 3922, 3999, 4421, 3467, 1212, 1447, 1271, 2513, 440, 548, 248, 902, 204 };

    byte[] bytes = new byte[sizes[number]];
    try {
      InputStream in = getClass().getResourceAsStream("/" + number + ".png");

      for (int i = 0; i < sizes[number]; i++)
        bytes[i] = ((byte)(in.read() - 5));
      in.close();

      Image image = Image.createImage(bytes, 0, sizes[number]);
      bytes = null;
      System.gc();
      Thread.yield();
      return image;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
