package fi.caldedor.ballsballs;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts BallsMain once a JVM in MicroEmulator's headless mode, waits for its
 * screens, paints them and reads their state.
 */
final class Emulator {
	/**
	 * Shared by every test in the JVM. The first call to menu() sets it and nothing resets it, so
	 * all test classes drive this one MIDlet.
	 */
	static BallsMain midlet;

	/**
	 * Starts the MIDlet on the first call, else shows the menu, and returns the menu.
	 */
	static MenuCanvas menu() throws Exception {
		if (midlet == null) {
			// The system class loader lets the cast below to BallsMain succeed. In-memory record
			// stores keep stored scores from outliving the JVM.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", BallsMain.class.getName() });
			midlet = (BallsMain) MIDletBridge.getCurrentMIDlet();
		} else {
			// Screen 0 must be the menu, as the waitFor below checks.
			midlet.showScreen(0);
		}
		return (MenuCanvas) waitFor(MenuCanvas.class);
	}

	/**
	 * Opens the menu item at the given row and column of the grid with the keys.
	 */
	static void open(int row, int column) throws Exception {
		MenuCanvas menu = menu();
		// The grid has 3 rows of 2 columns; item = row * 2 + column, so open(2, 1) is item 5. -4
		// moves right, -2 moves down and -5 fires.
		run(() -> {
			home(menu);
			for (int i = 0; i < column; i++)
				menu.keyPressed(-4);
			for (int i = 0; i < row; i++)
				menu.keyPressed(-2);
			menu.keyPressed(-5);
		});
	}

	/**
	 * Moves the menu selection to New game, the top left of the grid; runs on the event thread.
	 */
	static void home(MenuCanvas menu) {
		// Two presses up and one left reach item 0 from any item, because moves stop at the grid's
		// edges.
		menu.keyPressed(-1);
		menu.keyPressed(-1);
		menu.keyPressed(-3);
	}

	/**
	 * Opens New game and returns its level screen, painted.
	 */
	static GameCanvas2 levelScreen() throws Exception {
		open(0, 0);
		GameCanvas2 level = (GameCanvas2) waitFor(GameCanvas2.class);
		paint(level);
		return level;
	}

	/**
	 * Opens New game, picks a level with its key and returns the game, laid out, once the level
	 * screen has finished its ball row.
	 */
	static BallsCanvas newGame(int key) throws Exception {
		GameCanvas2 level = levelScreen();
		run(() -> level.keyPressed(key));
		// The level screen shows the game only after its ball row ends, so the row is run by hand
		// rather than waited for.
		finishRow(level);
		BallsCanvas game = (BallsCanvas) waitFor(BallsCanvas.class);
		paint(game);
		return game;
	}

	/**
	 * Stops the timer of a GameCanvas2 and ticks it by hand until its ball row is done.
	 */
	static void finishRow(GameCanvas2 screen) throws Exception {
		((Timer) get(screen, "timer")).cancel();
		// Loops until onTick clears running; if it never does, this never returns.
		while (((Boolean) get(screen, "running")).booleanValue())
			GameCanvas2.onTick(screen);
	}

	/**
	 * Runs the action on MicroEmulator's event thread, where it paints and delivers key and
	 * pointer events, and waits for it.
	 */
	static void run(Action action) throws Exception {
		// An array, because the lambda cannot assign a local variable.
		Throwable[] thrown = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the action behind pending paints and events on the event thread.
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				thrown[0] = t;
			}
			// Counted down after the catch, so a failing action still releases the wait.
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS))
			fail("the event thread is stuck");
		// Rethrown on the test thread so the action's failure fails the test.
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Paints the canvas on the event thread and returns what it drew.
	 */
	static Screen paint(Canvas canvas) throws Exception {
		Screen screen = new Screen(canvas);
		// getDeclaredMethod finds paint only if the canvas's own class declares it. Canvas.paint
		// is protected, hence setAccessible.
		Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		run(() -> paint.invoke(canvas, screen));
		return screen;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/**
	 * Waits until the display shows a screen of the given type; setCurrent takes effect on
	 * MicroEmulator's own thread.
	 */
	static Displayable waitFor(Class type) throws InterruptedException {
		// Polls up to 800 × 20 ms, 16 seconds.
		for (int i = 0; i < 800; i++) {
			if (type.isInstance(current()))
				return current();
			Thread.sleep(20);
		}
		// fail throws; the return only satisfies the compiler.
		fail("shown: " + current() + ", not a " + type.getName());
		return null;
	}

	static Object get(Object target, String name) throws Exception {
		// Finds only fields declared on the target's own class, not inherited ones.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Graphics of an offscreen image that also records each string drawn, one a line.
	 */
	static final class Screen extends Graphics {
		final StringBuffer text = new StringBuffer();
		private final Graphics g;

		Screen(Canvas canvas) {
			// Only the methods overridden below pass their drawing on to this image.
			g = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
		}

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('\n');
			g.drawString(s, x, y, anchor);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			g.drawImage(img, x, y, anchor);
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			g.drawLine(x1, y1, x2, y2);
		}

		public void fillArc(int x, int y, int w, int h, int start, int arc) {
			g.fillArc(x, y, w, h, start, arc);
		}

		public void fillRect(int x, int y, int w, int h) {
			g.fillRect(x, y, w, h);
		}

		public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
			g.fillRoundRect(x, y, w, h, aw, ah);
		}

		public void setColor(int rgb) {
			g.setColor(rgb);
		}

		public void setFont(Font font) {
			g.setFont(font);
		}

		boolean shows(String s) {
			// Matches any drawn string that ends with s: shows("00") is true after "200" is drawn.
			return text.toString().indexOf(s + "\n") >= 0;
		}
	}
}
