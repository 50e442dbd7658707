/*
 * Checks the main menu and the screens it opens: key and tap navigation over its two-column,
 * three-row grid, and the About, Help and High score screens, each of which a key or a tap leaves
 * again. The selection is read from the private selected field, indexed as row * 2 + column. High
 * score data is written straight into the emulator's in-memory record stores before that screen is
 * opened.
 */
package fi.caldedor.ballsballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import fi.caldedor.ballsballs.Emulator.Screen;

public class MenuTest {
	private static int selected(MenuCanvas menu) throws Exception {
		return ((Integer) Emulator.get(menu, "selected")).intValue();
	}

	/**
	 * Writes the number as decimal text into record 1 of the named store, adding it when the store
	 * is empty and overwriting it otherwise, because record ids start at 1.
	 */
	private static void store(String key, int value) throws Exception {
		RecordStore store = RecordStore.openRecordStore(key, true);
		byte[] bytes = ("" + value).getBytes();
		if (store.getNumRecords() == 0)
			store.addRecord(bytes, 0, bytes.length);
		else
			store.setRecord(1, bytes, 0, bytes.length);
		store.closeRecordStore();
	}

	/**
	 * Any key, then a tap, on the screen of the menu item returns to the menu.
	 */
	private static void keyAndTapReturn(int row, int column, Class type) throws Exception {
		// Both methods are looked up on the screen class itself and made accessible, because the
		// Canvas key and pointer handlers are protected; the class must declare both.
		Method key = type.getDeclaredMethod("keyPressed", int.class);
		Method tap = type.getDeclaredMethod("pointerPressed", int.class, int.class);
		key.setAccessible(true);
		tap.setAccessible(true);
		Emulator.open(row, column);
		Object screen = Emulator.waitFor(type);
		// Pound serves as an arbitrary key, and (1, 1) as a tap near the top left corner.
		Emulator.run(() -> key.invoke(screen, Canvas.KEY_POUND));
		Emulator.waitFor(MenuCanvas.class);
		Emulator.open(row, column);
		Object again = Emulator.waitFor(type);
		Emulator.run(() -> tap.invoke(again, 1, 1));
		Emulator.waitFor(MenuCanvas.class);
	}

	@Test
	public void startsOnThePaintedMenu() throws Exception {
		Screen screen = Emulator.paint(Emulator.menu());
		assertTrue(screen.text.toString(), screen.shows("Continue") && screen.shows("About") && screen.shows("Exit"));
	}

	@Test
	public void arrowAndNumberKeysMoveOverTheGridAndStopAtItsEdges() throws Exception {
		MenuCanvas menu = Emulator.menu();
		Emulator.run(() -> Emulator.home(menu));
		// From New game (0): right to 1, right stops at the edge, 8 down to 3, down to 5, down
		// stops, 4 left to 4, left stops, up to 2, 2 up to 0, up stops, 6 right to 1.
		int[] keys = { -4, -4, Canvas.KEY_NUM8, -2, -2, Canvas.KEY_NUM4, -3, -1, Canvas.KEY_NUM2, -1, Canvas.KEY_NUM6 };
		int[] selection = { 1, 1, 3, 5, 5, 4, 4, 2, 0, 0, 1 };
		for (int i = 0; i < keys.length; i++) {
			int key = keys[i];
			Emulator.run(() -> menu.keyPressed(key));
			assertEquals("after key " + i, selection[i], selected(menu));
		}
	}

	@Test
	public void aTapSelectsASmallBallAndATapOnTheLargeBallOpensIt() throws Exception {
		MenuCanvas menu = Emulator.menu();
		Emulator.paint(menu);
		int[] x = (int[]) Emulator.get(menu, "buttonX");
		int[] y = (int[]) Emulator.get(menu, "buttonY");
		int small = ((Integer) Emulator.get(menu, "ballSize")).intValue() / 2;
		int large = ((Integer) Emulator.get(menu, "bigBallSize")).intValue() / 2;
		// A tap on the centre of small ball 2 only selects it; a tap on the large ball (index 6)
		// then opens the selected item, here About.
		Emulator.run(() -> menu.pointerPressed(x[2] + small, y[2] + small));
		assertEquals(2, selected(menu));
		assertTrue(Emulator.current() instanceof MenuCanvas);
		Emulator.run(() -> menu.pointerPressed(x[6] + large, y[6] + large));
		Emulator.waitFor(AboutScreen.class);
	}

	@Test
	public void aboutPaintsItsTextUntilAKeyOrTap() throws Exception {
		Emulator.open(1, 0);
		Screen screen = Emulator.paint((Canvas) Emulator.waitFor(AboutScreen.class));
		assertTrue(screen.shows("Balls Balls") && screen.shows("v1.0.0"));
		keyAndTapReturn(1, 0, AboutScreen.class);
	}

	@Test
	public void helpTicksThroughTheWheelPageAndThePointsPageAndWrapsBack() throws Exception {
		Emulator.open(1, 1);
		GameCanvas help = (GameCanvas) Emulator.waitFor(GameCanvas.class);
		// Waits for the first tick of the help timer, so that the later check can see the timer
		// stop.
		while (((Integer) Emulator.get(help, "ticks")).intValue() == 0)
			Thread.sleep(20);
		Emulator.run(() -> help.keyPressed(Canvas.KEY_POUND));
		Emulator.waitFor(MenuCanvas.class);
		Object ticks = Emulator.get(help, "ticks");
		// The tick count must not change for two and a half seconds after help is left.
		Thread.sleep(2500);
		assertEquals("the help timer stops once help is left", ticks, Emulator.get(help, "ticks"));
		String[] pages = { "Hard: +5 seconds", "100:point", "250:point", "Easy: +10 seconds" };
		int page = 0;
		// Ticks by hand, at most 30 times; the four texts must appear in this order.
		for (int i = 0; i < 30 && page < pages.length; i++) {
			Emulator.run(() -> GameCanvas.tick(help));
			if (Emulator.paint(help).shows(pages[page]))
				page++;
		}
		assertEquals(pages.length, page);
		keyAndTapReturn(1, 1, GameCanvas.class);
	}

	@Test
	public void highScoreShowsTheStoredBestsTotalsAndTime() throws Exception {
		// Starts the MIDlet first, so the record store calls go to the emulator's memory stores.
		Emulator.menu();
		store("BALLSBALLSEASYSCORE", 150);
		store("BALLSBALLSNORMALSCORE", 250);
		store("BALLSBALLSHARDSCORE", 350);
		store("BALLSBALLSSCORE", 4500);
		// Seconds of play: 125 is 02:05; 3725 = 1 h 2 min 5 s is 01:02:05; 183845 = 2 days (172800
		// s) + 11045 s is 03:04:05, with 2 drawn before the days line.
		int[] seconds = { 125, 3725, 183845 };
		String[] times = { "02:05", "01:02:05", "03:04:05" };
		String[] days = { "", "", "2" };
		for (int i = 0; i < seconds.length; i++) {
			store("BALLSBALLSTIME", seconds[i]);
			Emulator.open(2, 0);
			Screen screen = Emulator.paint((Canvas) Emulator.waitFor(HighscoreCanvas.class));
			assertTrue(screen.text.toString(), screen.shows("150") && screen.shows("250") && screen.shows("350") && screen.shows("4500"));
			// The days label is its own line; for under a day only that line is required, and the
			// line before it is not checked.
			assertTrue(screen.text.toString(), screen.shows(times[i]) && screen.shows(days[i] + "\n days"));
		}
		keyAndTapReturn(2, 0, HighscoreCanvas.class);
	}

	@Test
	public void pausingAGameStopsItsClockAndShowsTheMenu() throws Exception {
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		// pauseApp runs on the event thread, as the platform would call it, and must stop the game
		// and show the menu.
		Emulator.run(() -> Emulator.midlet.pauseApp());
		Emulator.waitFor(MenuCanvas.class);
		assertFalse(game.isRunning());
	}
}
