/*
 * Holds a ball's image and horizontal centre for GameCanvas2.
 */
package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Image;

final class Ball2 {
  Ball2(GameCanvas2 gc, Image b, int x, int y) {
    image = b;
    xPosition = x;
  }

  // ball image
  Image image;

  int xPosition;
}
