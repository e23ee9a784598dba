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

  DirectGraphics(Graphics paramGraphics) {
    this.graphics = paramGraphics;
  }

  public void setARGBColor(int paramInt) {
    this.graphics.setColor(paramInt & 0xFFFFFF);
  }

  public void fillTriangle(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
    setARGBColor(paramInt7);
    this.graphics.fillTriangle(paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6);
  }

  /**
   * Manipulation 0 draws the image as it is and FLIP_HORIZONTAL mirrors it.
   */
  public void drawImage(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    this.graphics.drawRegion(paramImage, 0, 0, paramImage.getWidth(), paramImage.getHeight(), paramInt4 == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, paramInt1, paramInt2, paramInt3);
  }
}
