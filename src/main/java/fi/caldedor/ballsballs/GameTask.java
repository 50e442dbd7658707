package fi.caldedor.ballsballs;

import java.util.TimerTask;

/**
 * TimerTask for game play time counting
 */
final class GameTask extends TimerTask
{
  /**
   * Holds reference to game object
   */
  private BallsCanvas game;
  
  /**
   * Creates a game timer task and assigns the game 
   * object it will be controlling
   * @param game game object that timer will be handling
   */
  GameTask(BallsCanvas game) {
    this.game = game;
  }

  /**
   * Called from timer thread to count down the game
   * time, update the views and continue if game is running
   */
  public final void run() {
    // Counts down before updating the views, so they show the decremented time; game.start is
    // called only while still running.
    BallsCanvas.countDown(this.game);
    game.controller.update();
    if (BallsCanvas.isRunningOf(game)) {
      game.start();
    }
  }
}
