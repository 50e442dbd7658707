/*
 * Drives the game through the Emulator helper: it picks a level, then sends keys, taps and
 * hand-placed balls to the running BallsCanvas and checks the wheels, belt, score, clock and the
 * screens that follow. Each test begins with an Emulator call that returns to the menu first. The
 * helpers below wrap each input in a single event-thread call. Several checks read private fields
 * by name, so renaming those fields breaks these tests.
 */
package fi.caldedor.ballsballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import fi.caldedor.ballsballs.Emulator.Screen;

public class GameTest {
	private static final int BLUE = 0x0000FF;

	private static final int RED = 0xFF0000;

	/**
	 * Press and release go in one event call, so the game has seen a whole key stroke before any
	 * assertion runs.
	 */
	private static void key(BallsCanvas game, int code) throws Exception {
		Emulator.run(() -> {
			game.keyPressed(code);
			game.keyReleased(code);
		});
	}

	private static void tap(BallsCanvas game, int x, int y) throws Exception {
		Emulator.run(() -> {
			game.pointerPressed(x, y);
			game.pointerReleased(x, y);
		});
	}

	/**
	 * Adds the colours in order to slots 0 upward through addBall; the four-of-a-colour test
	 * relies on this path to trigger a clear.
	 */
	private static void fill(BallRing wheel, int[] colors) throws Exception {
		Emulator.run(() -> {
			for (int i = 0; i < colors.length; i++)
				wheel.addBall(i, new Ball(wheel.game, colors[i], 0));
		});
	}

	private static void put(BallRing wheel, int slot, Ball ball) throws Exception {
		Emulator.run(() -> wheel.swapBall(slot, ball));
	}

	private static void tapQuit(BallsCanvas game) throws Exception {
		// Taps a point near the top right of the view, derived from the view and wheel sizes; each
		// tap spends one cleanup, and the tap after the last cleanup ends the game.
		tap(game, game.viewWidth - game.viewWidth / 10 * 4 + game.wheelSize / 2, game.viewHeight / 5 + game.wheelSize / 6);
	}

	private static GameCanvas2 quit(BallsCanvas game) throws Exception {
		// Three taps use up the cleanups and the fourth ends the game, after which the game-over
		// screen is shown.
		for (int i = 0; i < 4; i++)
			tapQuit(game);
		return (GameCanvas2) Emulator.waitFor(GameCanvas2.class);
	}

	private static long timeLeft(BallsCanvas game) throws Exception {
		return ((Long) Emulator.get(game, "timeLeft")).longValue();
	}

	@Test
	public void newGameShowsTheRunningGameOnceTheLevelRowIsDone() throws Exception {
		GameCanvas2 level = Emulator.levelScreen();
		Screen screen = Emulator.paint(level);
		// The prompt and the Normal label must both be drawn.
		assertTrue(screen.shows("Please select level") && screen.shows("Normal"));
		// Both keys go in one event call: the first picks Easy, and the name check below shows
		// that the second does not change it.
		Emulator.run(() -> {
			level.keyPressed(Canvas.KEY_NUM1);
			level.keyPressed(Canvas.KEY_NUM3);
		});
		assertEquals("Easy", Emulator.midlet.getDifficultyName());
		BallsCanvas game = (BallsCanvas) Emulator.waitFor(BallsCanvas.class);
		assertTrue(game.isRunning());
		assertEquals(5, game.ballImages.length);
	}

	@Test
	public void levelTapsPickTheirLevelAndEachLevelPlaysItsColours() throws Exception {
		String[] names = { "Easy", "Normal", "Hard" };
		for (int i = 0; i < 3; i++) {
			GameCanvas2 level = Emulator.levelScreen();
			int h = level.getHeight();
			// Tap heights for Easy, Normal and Hard; for example, with h = 320 they are 64, 96 +
			// 16 = 112, and 160.
			int y = new int[] { h / 5, h * 3 / 10 + h / 20, h / 2 }[i];
			Emulator.run(() -> level.pointerPressed(level.getWidth() / 2, y));
			((Timer) Emulator.get(level, "timer")).cancel();
			assertEquals(names[i], Emulator.midlet.getDifficultyName());
		}
		// Normal plays six colours and Hard plays seven, against five for Easy.
		assertEquals(6, Emulator.newGame(Canvas.KEY_NUM2).ballImages.length);
		assertEquals(7, Emulator.newGame(Canvas.KEY_NUM3).ballImages.length);
	}

	@Test
	public void fireOrATapOnTheLauncherFeedsTheHeadOfTheBelt() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		Vector belt = (Vector) Emulator.get(game, "balls");
		Ball head = (Ball) belt.elementAt(0);
		Ball next = (Ball) belt.elementAt(1);
		int x = Ball.getX(next);
		// Fire moves the head of the belt into slot 0 of wheel 0, and the next ball advances one
		// ball size along the belt.
		key(game, -5);
		assertSame(head, game.wheels[0].balls[0]);
		assertEquals(x + game.ballSize, Ball.getX(next));

		// A full slot 0 refuses the ball and the belt stays.
		int launcherX = game.viewWidth / 10;
		// The launcher tap point is a tenth of the width in and just above three tenths of the
		// height.
		int launcherY = game.viewHeight / 10 * 3 - 1;
		tap(game, launcherX, launcherY);
		assertSame(head, game.wheels[0].balls[0]);
		assertEquals(x + game.ballSize, Ball.getX(next));

		// Key 1 spins the head ball from slot 0 to slot 3, which frees slot 0 for the next ball.
		key(game, Canvas.KEY_NUM1);
		tap(game, launcherX, launcherY);
		assertSame(next, game.wheels[0].balls[0]);
		assertSame(head, game.wheels[0].balls[3]);
	}

	@Test
	public void keysAndTapsSpinAWheelOneSlotInItsModesDirection() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		int[] keys = { Canvas.KEY_NUM1, Canvas.KEY_NUM7, Canvas.KEY_NUM3, Canvas.KEY_NUM9 };
		// Keys 1 and 7 move slot 0 to slot 3 of wheels 0 and 1, while keys 3 and 9 move it to slot
		// 1 of wheels 2 and 3.
		int[] slots = { 3, 3, 1, 1 };
		for (int i = 0; i < 4; i++) {
			Ball ball = new Ball(game, BLUE, 0);
			put(game.wheels[i], 0, ball);
			key(game, keys[i]);
			assertSame(ball, game.wheels[i].balls[slots[i]]);
		}
		BallRing wheel = game.wheels[0];
		Ball ball = wheel.balls[3];
		// A tap on the centre of wheel 0 turns it the same way as key 1, carrying the ball from
		// slot 3 to slot 2.
		tap(game, wheel.originX + game.wheelSize / 2, wheel.originY + game.wheelSize / 2);
		assertSame(ball, wheel.balls[2]);
	}

	@Test
	public void aFlippedWheelOrATapBetweenWheelsSwapsWithTheNeighbour() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		Ball right = new Ball(game, BLUE, 0);
		Ball down = new Ball(game, RED, 0);
		put(game.wheels[0], 3, right);
		put(game.wheels[0], 2, down);
		key(game, -2);
		Emulator.paint(game);
		key(game, Canvas.KEY_NUM5);
		assertTrue(game.wheels[0].flipped);
		// With wheel 0 flipped, the right key hands its slot 3 ball to slot 1 of wheel 2, its
		// right neighbour, and leaves slot 3 empty.
		key(game, -4);
		assertSame(right, game.wheels[2].balls[1]);
		assertNull(game.wheels[0].balls[3]);

		// Key -6 is pressed without a release, and wheel 0 must still be flipped afterwards.
		Emulator.run(() -> game.keyPressed(-6));
		assertTrue(game.wheels[0].flipped);
		// The down key now hands slot 2 to slot 0 of wheel 1, the neighbour below.
		key(game, -2);
		assertSame(down, game.wheels[1].balls[0]);

		// Taps midway between the right edge of wheel 0 and the left edge of wheel 2, at the
		// mid-height of wheel 0; this swaps the facing slots and brings the ball back to slot 3.
		tap(game, (game.wheels[0].originX + game.wheelSize + game.wheels[2].originX) / 2, game.wheels[0].originY + game.wheelSize / 2);
		assertSame(right, game.wheels[0].balls[3]);
	}

	@Test
	public void fourOfAColourClearAWheelForPointsAndTime() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		// Stopping the clock keeps timeLeft fixed, so the time bonus can be compared exactly.
		game.stop();
		long time = timeLeft(game);
		int total = Emulator.midlet.getTotalScore();
		int belt = ((Vector) Emulator.get(game, "balls")).size();

		// Three blues and a red on wheel 1 clear nothing and score nothing.
		fill(game.wheels[1], new int[] { BLUE, BLUE, BLUE, RED });
		assertEquals(RED, Ball.getColor(game.wheels[1].balls[3]));
		assertEquals(0, Emulator.midlet.getScore());

		// Four blues clear wheel 0, adding 200 to the score and the total, 2000 ms to the clock
		// and four balls to the belt.
		fill(game.wheels[0], new int[] { BLUE, BLUE, BLUE, BLUE });
		for (int i = 0; i < 4; i++)
			assertNull(game.wheels[0].balls[i]);
		assertEquals(200, Emulator.midlet.getScore());
		assertEquals(total + 200, Emulator.midlet.getTotalScore());
		assertEquals(time + 2000, timeLeft(game));
		assertEquals(belt + 4, ((Vector) Emulator.get(game, "balls")).size());
		assertTrue(Emulator.paint(game).shows("200"));
	}

	@Test
	public void theClockCountsDownEachSecondAndEndsTheGameAtZero() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		int totalTime = Emulator.midlet.getTotalTime();
		// After 1.5 s exactly one tick has passed: 300000 - 1000 = 299000 ms are left, one second
		// is added to the total time, and the clock is drawn as 04:59.
		Thread.sleep(1500);
		assertEquals(5 * 60 * 1000 - 1000, timeLeft(game));
		assertEquals(totalTime + 1, Emulator.midlet.getTotalTime());
		assertTrue(Emulator.paint(game).shows("04:59"));

		// With one second left, the next tick reaches zero and the game ends on a GameCanvas2.
		Emulator.set(game, "timeLeft", new Long(1000));
		Emulator.waitFor(GameCanvas2.class);
		assertFalse(game.isRunning());
	}

	@Test
	public void cleanupsEmptyTheWheelsThenQuitShowsGameOverUntilItIsClicked() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		// The painted counter reads 3, 2, then 1 cleanups left, and each quit tap empties the ball
		// placed in slot 2 of wheel 1.
		for (int i = 3; i > 0; i--) {
			put(game.wheels[1], 2, new Ball(game, BLUE, 0));
			assertTrue(Emulator.paint(game).shows("" + i));
			tapQuit(game);
			assertNull(game.wheels[1].balls[2]);
		}
		tapQuit(game);
		GameCanvas2 over = (GameCanvas2) Emulator.waitFor(GameCanvas2.class);
		// Half a second later the game-over screen is still shown, so it does not leave by itself.
		Thread.sleep(500);
		assertSame(over, Emulator.current());
		// Fire while the ball row is still running leaves the screen in place; only once the row
		// is finished does the same key return to the menu.
		Emulator.run(() -> over.keyPressed(-5));
		Emulator.finishRow(over);
		Screen screen = Emulator.paint(over);
		assertTrue(screen.shows("Game Over") && screen.shows("Easy") && screen.shows("Click to continue"));
		assertSame(over, Emulator.current());
		Emulator.run(() -> over.keyPressed(-5));
		Emulator.waitFor(MenuCanvas.class);

		// With no game left, Continue does nothing.
		Emulator.open(0, 1);
		// Gives Continue time to act before checking that the menu is still shown.
		Thread.sleep(300);
		assertTrue(Emulator.current() instanceof MenuCanvas);
	}

	@Test
	public void theBestScoreOfALevelIsReplacedOnlyWhenBeaten() throws Exception {
		// Four reds in a Normal game score 100, which becomes the Normal best once the game is
		// quit.
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM2);
		fill(game.wheels[0], new int[] { RED, RED, RED, RED });
		quit(game);
		assertEquals(100, Emulator.midlet.getBestScore(2));

		// A second Normal game quit with no points must leave that best at 100.
		quit(Emulator.newGame(Canvas.KEY_NUM2));
		assertEquals(100, Emulator.midlet.getBestScore(2));
		assertEquals(0, Emulator.midlet.getBestScore(1));
		Emulator.open(2, 0);
		Screen screen = Emulator.paint((Canvas) Emulator.waitFor(HighscoreCanvas.class));
		assertTrue(screen.text.toString(), screen.shows("100"));
	}

	@Test
	public void theMenuBoxOrSoftKeyLeavesAGameAndContinueResumesIt() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		// A tap in the bottom right corner of the view leaves the game for the menu and stops its
		// clock.
		tap(game, game.viewWidth - 1, game.viewHeight - 1);
		Emulator.waitFor(MenuCanvas.class);
		assertFalse(game.isRunning());

		Emulator.open(0, 1);
		GameCanvas2 resume = (GameCanvas2) Emulator.waitFor(GameCanvas2.class);
		assertTrue(Emulator.paint(resume).shows("Game continue"));
		// Finishes the ball row of the Continue screen by hand; the tap then returns to the same
		// game object, running again.
		Emulator.finishRow(resume);
		Emulator.run(() -> resume.pointerPressed(1, 1));
		assertSame(game, Emulator.waitFor(BallsCanvas.class));
		assertTrue(game.isRunning());

		key(game, -7);
		Emulator.waitFor(MenuCanvas.class);
		assertFalse(game.isRunning());
	}
}
