package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ball class to manage game ball states
 * Holds color and position and handles
 * color ball graphics
 */
final class Ball 
{
  /**
   * Current ball color
   */
  private int color;
  /**
   * Is the ball removed 
   */
  private boolean gone;
  /**
   * Current ball image
   */
  private Image image;
  /**
   * Current x position
   */
  private int posX;
  /**
   * Current y position
   */
  private int posY;
  /**
   * Link to game object
   */
  private BallsCanvas game;

  /**
   * Creates a new ball with defined color
   * @param game reference to game object
   * @param color color for the ball
   * @param speed not used
   */
  public Ball(BallsCanvas game, int color, int speed) {
    this.game = game;
    this.gone = false;
    this.image = null;
    this.color = color;

    // Picks the image whose entry in ballColors equals this color; the last match wins, and with
    // no match image stays null so draw falls back to a filled circle.
    for (int i = 0; i < game.ballImages.length; i++) {
      if (game.ballColors[i] == this.color) {
        this.image = game.ballImages[i];
      }
    }
  }

  /**
   * Moves the ball by given delta
   * @param dx movement delta in x axis
   * @param dy movement delta in y axis
   */
  public final void move(int dx, int dy) {
    posX += dx;
    posY += dy;
  }

  /**
   * Sets the absolute ball position
   * @param x x-position for the ball
   * @param y y-position for the ball
   */
  public final void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }

  /**
   * Removes the ball from play
   */
  public final void remove() {
    // The removed flag only stops drawing; the ball stays referenced by whoever holds it.
    gone = true;
    // Every removal asks the game for a replacement ball, so clearing four balls requests four new
    // ones.
    BallsCanvas.addBall(game);
  }
  
  /**
   * Gets ball color
   * @return current ball color
   */
  static int getColor(Ball ball) {
    return ball.color;
  }

  /**
   * Gets ball x position
   * @return current ball's x position
   */
  static int getX(Ball ball) {
    return ball.posX;
  }

  /**
   * Draws the ball to graphics, as a filled circle
   * when no image was found for its color
   */
  public final void draw() {
    if (!gone) {
      if (this.image == null) {
        // Fallback drawing uses the color value directly as RGB and ballSize as the circle's
        // bounding box.
        game.graphics.setColor(color);
        game.graphics.fillArc(posX, posY, game.ballSize, game.ballSize, 0, 360);
      } else {
        game.graphics.drawImage(this.image, posX, posY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

}
