/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It is built on
 * MIDP 2.0 and holds only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws through a MIDP Graphics. Colours are ARGB, but MIDP Graphics draws opaque, so only the RGB
 * part is used.
 */
public class DirectGraphics
{
  /**
   * The manipulation that mirrors an image left to right.
   */
  private static final int FLIP_HORIZONTAL = 8192;

  private Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

  public void setARGBColor(int argbColor) {
    this.graphics.setColor(argbColor & 0xFFFFFF);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
    setARGBColor(argbColor);
    this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
  }

  /**
   * Manipulation 0 draws the image as it is and FLIP_HORIZONTAL mirrors it.
   */
  public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
    this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
  }
}
