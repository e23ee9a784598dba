/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It is built on
 * MIDP 2.0 and holds only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(Graphics paramGraphics) {
    return new DirectGraphics(paramGraphics);
  }

  /**
   * A mutable image of that size filled with that colour. MIDP mutable images have no alpha
   * channel, so only the RGB part of the colour is kept.
   */
  public static Image createImage(int paramInt1, int paramInt2, int paramInt3) {
    Image localImage = Image.createImage(paramInt1, paramInt2);
    Graphics localGraphics = localImage.getGraphics();
    localGraphics.setColor(paramInt3 & 0xFFFFFF);
    localGraphics.fillRect(0, 0, paramInt1, paramInt2);
    return localImage;
  }
}
