package fi.caldedor.ballsballs;

import java.util.TimerTask;

/**
 * Timer task that advances the help canvas animation
 */
final class RepaintTask extends TimerTask
{

  private GameCanvas canvas;

  RepaintTask(GameCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    // Runs on the timer thread, so hits changes outside the paint thread.
    GameCanvas.tick(this.canvas);
  }
}
