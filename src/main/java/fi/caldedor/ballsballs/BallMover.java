package fi.caldedor.ballsballs;

/**
 * Clears the balls from all wheels over a few ticks,
 * then stops the tick task and ends the game run
 */
final class BallMover 
{
  /**
   * Link to game object
   */
  final BallsCanvas game;
  /**
   * Rectangle of the quit button
   */
  int left;
  int top;
  int height;
  int width;
  /**
   * Is the quit button selected on the screen
   */
  boolean selected;
  /**
   * Cleanups left before the mover stops the game run
   */
  int cleanupsLeft;

  /**
   * Creates the ball mover
   * @param game link to game object
   */
  public BallMover(BallsCanvas game) {
    this.game = game;
    cleanupsLeft = 3;
  }

  /**
   * Makes the next move on the ball mover 
   */
  public final void tick() {

    // Counts down 3, 2, 1 on the first three ticks, emptying every wheel each time; the fourth
    // tick ends the run.
    if (cleanupsLeft > 0) {
      cleanupsLeft--;

      for (int i = 0; i < game.wheels.length; i++) {
        for (int j = 0; j < game.wheels[i].balls.length; j++) {
          Ball b = game.wheels[i].removeBall(j);
          if (b != null) {
            b.remove();
          }
        }
      }
    } else {
      // Stops further ticks before marking the game not running and switching to screen 9, so tick
      // is not entered again.
      game.tickTask.cancel();
      BallsCanvas.clearRunning(this.game ,false);
      this.game.controller.showScreen(9);
    }
  }
}
