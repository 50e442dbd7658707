package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Image;

/**
 *Handles a single BallRing, holds balls and 
 *provides controlling for the wheel and balls in it.
 */
final class BallRing
{
  /**
   * Four balls in the wheel are array
   */
  Ball balls[];
  /**
   * x-axes position of the wheel
   */
  int originX;
  /**
   * y-axes position of the wheel
   */
  int originY;
  /**
   * column and row of the wheel on the screen
   */
  int column;
  int row;
  int slotSize;
  /**
   * Is the ball ring spinning or rotating
   */
  boolean rotating;
  /**
   * Is the wheel selected on the screen
   */
  boolean selected;
  /**
   * Flip state changed by toggle
   */
  boolean flipped;
  /**
   * image for the wheel
   */
  Image ringImage;
  /**
   * rotation mode of the ring, below 2 and from 2 up
   * rotate the balls in opposite directions
   */
  private int mode;
  /**
   * x & y position for slot 0
   */
  private int[] slot0Pos;
  /**
   * x & y position for slot 1
   */
  private int[] slot1Pos;
  /**
   * x & y position for slot 3
   */
  private int[] slot3Pos;
  /**
   * x & y position for slot 2
   */
  private int[] slot2Pos;
  /**
   * Reference to game object
   */
  final BallsCanvas game;

  /**
   * Creates a new ball ring in the given rotation mode.
   * @param game game object that this ring will control
   * @param mode rotation direction of the ring
   * @param column column of the wheel, 0 or 1
   * @param row row of the wheel, 1 or 2
   */
  public BallRing(BallsCanvas game, int mode, int column, int row) {
    this.game = game;
    this.balls = new Ball[4];
    // Ten percent of the wheel size doubled, with integer division first: wheelSize 95 gives 9 <<
    // 1 = 18.
    this.slotSize = (game.wheelSize / 10) << 1;
    this.column = column;
    this.row = row;

    this.mode = mode;
    this.ringImage = game.wheelImage;
  }

  /**
   * Toggles the flip state of the wheel
   * @param flip or not to flip
   */
  public final void toggle(boolean flip) {
    // Once flipped, a true argument clears the flag and false keeps it; when unflipped the flag
    // just takes the argument, so toggle(true) alternates.
    if (this.flipped) {
      this.flipped = !flip;
    } else {
      this.flipped = flip;
    }
  }

  /**
   * Sets the original position for the ballRing
   * @param x on axes that the ring will focus on
   * @param y on axes that the ring will focus on
   */
  public final void setOrigin(int x, int y) {
    this.originX = x;
    this.originY = y;

    // Slots are fresh arrays on each call; setOrigin must run before any add, swap or layout,
    // since getSlotX and getSlotY read these arrays.
    this.slot0Pos = new int[2];
    this.slot1Pos = new int[2];
    this.slot3Pos = new int[2];
    this.slot2Pos = new int[2];
    // Slot 0 is top centre, 1 left middle, 3 right middle, 2 bottom centre. With origin 0,
    // wheelSize 100 and ballSize 20: slot 0 at (40,0), 1 at (0,40), 3 at (80,40), 2 at (40,80).
    this.slot0Pos[0] = (originX + game.wheelSize / 2) - game.ballSize / 2;
    this.slot0Pos[1] = originY;
    this.slot1Pos[0] = originX;
    this.slot1Pos[1] = ((originY + game.wheelSize / 2) - game.ballSize / 2);
    this.slot3Pos[0] = (originX + game.wheelSize) - game.ballSize;
    this.slot3Pos[1] = ((originY + game.wheelSize / 2) - game.ballSize / 2);
    this.slot2Pos[0] = (originX + game.wheelSize / 2) - game.ballSize / 2;
    this.slot2Pos[1] = ((originY + game.wheelSize) - game.ballSize);
    layoutBalls();
  }

  /**
   * Checks if the first ball is a match to others, and if so
   * will award the score and remove all balls and return true
   * otherwise returns false
   * @return true if all are match and removed, false otherwise
   */
  private boolean clearIfMatch() 
  {
    for (int i = 0; i < balls.length; i++) {
      // Any empty slot or differing color stops the check, so a ring clears only when all four
      // slots hold the same color.
      if (balls[i] == null || Ball.getColor(balls[0]) != Ball.getColor(balls[i])) {
        return false;
      }
    }

    // Score is awarded once per cleared ring, keyed by the matched color.
    BallsCanvas.addScore(game, Ball.getColor(balls[0]));

    for (int i = 0; i < balls.length; i++) {
      // Every slot is known to be non-null here, so removeBall never returns null in this loop.
      removeBall(i).remove();
    }
    return true;
  }

  /**
   * adds a ball to an empty slot of the ring
   * @param position slot position, 0,1,2,3 for slot
   * @param ball ball to be added to the ring
   * @return true if added, false if the slot is taken or ball is null
   */
  public final boolean addBall(int position, Ball ball) {
    // Flips the ring state on every add attempt, even when the add is then refused.
    toggle(true);

    if (balls[position] != null || ball == null) {
      return false;
    }

    // Set here and again by layoutBalls; the position also matters if the ball is cleared at once
    // by clearIfMatch.
    ball.setPosition(getSlotX(position), getSlotY(position));
    balls[position] = ball;

    clearIfMatch();
    layoutBalls();
    return true;
  }

  /**
   * Swaps ball with another ball at given position
   * @param position slot position, 0,1,2,3 for slot
   * @param ball ball to be swapped into the ring
   * @return ball that was swapped out from ring
   */
  public final Ball swapBall(int position, Ball ball) {
    Ball swap = balls[position];

    if (ball != null) {
      ball.setPosition(getSlotX(position), getSlotY(position));
    }
    balls[position] = ball;

    // A null ball empties the slot; the match check then fails on that slot and nothing clears.
    clearIfMatch();
    layoutBalls();

    return swap;
  }

  /**
   * removes a ball from slot
   * @param position slot position, 0,1,2,3 for slot
   * @return ball that was in the slot before removal, or null
   */
  public final Ball removeBall(int position) {
    Ball ball = balls[position];
    balls[position] = null;
    layoutBalls();
    return ball;
  }

  /**
   * Spins ball ring forwards, the rotating wheel image is shown 
   * and balls are moved to rotated position
   */
  public final void spinForward() {
    this.rotating = true;
    if (game.preWheelImage != null) {
      ringImage = game.preWheelImage;
    }
    // Shifts each ball by 1.5 radii along one axis and 0.5 along the other toward the next slot.
    // With ballSize 20, slot 0 moves by +15 in x and +5 in y in mode below 2.
    int ballRadius = game.ballSize / 2;
    if (this.mode < 2) {
      if (balls[0] != null) {
        balls[0].setPosition((getSlotX(0) + ballRadius + (ballRadius / 2)), (getSlotY(0) + ballRadius - (ballRadius / 2)));
      }
      if (balls[1] != null) {
        balls[1].setPosition((getSlotX(1) + ballRadius - (ballRadius / 2)), (getSlotY(1) - ballRadius - (ballRadius / 2)));
      }
      if (balls[2] != null) {
        balls[2].setPosition((getSlotX(2) - ballRadius - (ballRadius / 2)), (getSlotY(2) - ballRadius + (ballRadius / 2)));
      }
      if (balls[3] != null) {
        balls[3].setPosition((getSlotX(3) - ballRadius + (ballRadius / 2)), (getSlotY(3) + ballRadius + (ballRadius / 2)));
      }
    } else {
      if (balls[0] != null) {
        balls[0].setPosition((getSlotX(0) - ballRadius - (ballRadius / 2)), (getSlotY(0) + ballRadius - (ballRadius / 2)));
      }
      if (balls[1] != null) {
        balls[1].setPosition((getSlotX(1) + ballRadius - (ballRadius / 2)), (getSlotY(1) + ballRadius + (ballRadius / 2)));
      }
      if (balls[2] != null) {
        balls[2].setPosition((getSlotX(2) + ballRadius + (ballRadius / 2)), (getSlotY(2) - ballRadius + (ballRadius / 2)));
      }
      if (balls[3] != null) {
        balls[3].setPosition((getSlotX(3) - ballRadius + (ballRadius / 2)), (getSlotY(3) - ballRadius - (ballRadius / 2)));
      }
    }
  }

  /**
   * finishes the spin, imageWheel is placed
   * to original position and balls are moved
   * one slot on and recalculated to slot positions
   */
  public final void spinBackward() {
    this.rotating = false;
    ringImage = game.wheelImage;

    // A temporary array is needed because copying in place would overwrite balls before they are
    // moved.
    Ball[] newRing = new Ball[4];

    // Below mode 2 each ball moves to the slot one number lower (0 to 3); from 2 up it moves one
    // number higher (3 to 0).
    if (this.mode < 2) {
      newRing[3] = balls[0];
      newRing[2] = balls[3];
      newRing[1] = balls[2];
      newRing[0] = balls[1];
    } else {
      newRing[1] = balls[0];
      newRing[2] = balls[1];
      newRing[3] = balls[2];
      newRing[0] = balls[3];
    }

    for (int i = 0; i < newRing.length; i++) {
      balls[i] = newRing[i];
    }
    layoutBalls();
  }

  /**
   * recalculates the ball's positions to correct slots
   */
  private void layoutBalls() {
    for (int i = 0; i < balls.length; i++) {
      if (balls[i] != null) {
        balls[i].setPosition(getSlotX(i), getSlotY(i));
      }
    }
  }

  /**
   * Gets slot X position 
   * @param slot position where 0,1,2,3 is slot
   * @return x-position for slot on axes
   */
  private int getSlotX(int slot) 
  {
    // Slots outside 0..3 fall through to 0.
    int x = 0;
    switch (slot) {
      case 0:
        x = slot0Pos[0];
        break;
      case 1:
        x = slot1Pos[0];
        break;
      case 2:
        x = slot2Pos[0];
        break;
      case 3:
        x = slot3Pos[0];
        break;
    }
    return x;
  }

  /**
   * Gets slot Y position 
   * @param slot position where 0,1,2,3 is slot
   * @return y-position for slot on y-axes
   */
  private int getSlotY(int slot) 
  {
    int y = 0;
    switch (slot) {
      case 0:
        y = slot0Pos[1];
        break;
      case 1:
        y = slot1Pos[1];
        break;
      case 2:
        y = slot2Pos[1];
        break;
      case 3:
        y = slot3Pos[1];
        break;
    }
    return y;
  }

}
