/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no package registry serves. It is built on
 * MIDP 2.0 and holds only what the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(Graphics g) {
    return new DirectGraphics(g);
  }

  /**
   * A mutable image of that size filled with that colour. MIDP mutable images have no alpha
   * channel, so only the RGB part of the colour is kept.
   */
  public static Image createImage(int width, int height, int argbColor) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(argbColor & 0xFFFFFF);
    g.fillRect(0, 0, width, height);
    return image;
  }
}
