/*
 * Holds the launcher's screen rectangle and armed flag, which BallsCanvas sets on resize and
 * input.
 */
package fi.caldedor.ballsballs;

final class Launcher {
	final BallsCanvas view;

	/**
	 * Set by a pointer press; any later release feeds a ball into the first wheel.
	 */
	boolean armed;

	int left;

	int top;

	int height;

	int width;

	public Launcher(BallsCanvas view) {
		this.view = view;
		this.armed = false;
	}
}
