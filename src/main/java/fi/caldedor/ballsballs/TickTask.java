/*
 * Timer task that passes each tick to GameCanvas2.onTick for its canvas.
 */
package fi.caldedor.ballsballs;

import java.util.TimerTask;

final class TickTask extends TimerTask {
  private GameCanvas2 gc;

  TickTask(GameCanvas2 gc) {
    this.gc = gc;
  }

  public final void run() {
    GameCanvas2.onTick(gc);
  }
}
