/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It is built on
 * MIDP 2.0 and holds only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that covers the whole screen. The emulator sends the Nokia key codes (-1 to -4 for the
 * arrows, -6 and -7 for the soft keys) to keyPressed of a canvas that has no commands.
 */
public abstract class FullCanvas extends Canvas
{
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
