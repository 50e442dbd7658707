/*
 * With the keyboard type property set to OnekeyBack, checks that each screen and a running game
 * carry exactly one command, a BACK command that returns to the menu. It also checks that the menu
 * neither draws nor selects Exit. The property is set before any test in the class runs.
 */
package fi.caldedor.ballsballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

public class OneKeyBackTest {
	@BeforeClass
	public static void oneKeyBackDevice() {
		System.setProperty("com.nokia.keyboard.type", "OnekeyBack");
	}

	/**
	 * Fires the screen's only command, which must be BACK, as the device's back key does, and
	 * waits for the menu.
	 */
	private static void back(Displayable screen) throws Exception {
		// getCommands and getCommandListener are not public on the emulator's Displayable, so they
		// are reached by reflection; the command is then fired on the event thread.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector added = (Vector) commands.invoke(screen);
		assertEquals(1, added.size());
		Command back = (Command) added.elementAt(0);
		assertEquals(Command.BACK, back.getCommandType());
		CommandListener target = (CommandListener) listener.invoke(screen);
		Emulator.run(() -> target.commandAction(back, screen));
		Emulator.waitFor(MenuCanvas.class);
	}

	@Test
	public void backReturnsToTheMenuFromEachScreenAndFromARunningGame() throws Exception {
		Class[] screens = { GameCanvas2.class, AboutScreen.class, GameCanvas.class, HighscoreCanvas.class };
		for (int i = 0; i < screens.length; i++) {
			// For i = 0 to 3, (i + 1) / 2 gives rows 0, 1, 1, 2, which open New game, About, Help
			// and High score.
			Emulator.open((i + 1) / 2, i == 2 ? 1 : 0);
			back(Emulator.waitFor(screens[i]));
		}
		BallsCanvas game = Emulator.newGame(Canvas.KEY_NUM1);
		back(game);
		// Back from a running game must also stop its clock.
		assertFalse(game.isRunning());
	}

	@Test
	public void theMenuNeitherDrawsNorSelectsExit() throws Exception {
		MenuCanvas menu = Emulator.menu();
		assertFalse(Emulator.paint(menu).shows("Exit"));
		int[] x = (int[]) Emulator.get(menu, "buttonX");
		int[] y = (int[]) Emulator.get(menu, "buttonY");
		int half = ((Integer) Emulator.get(menu, "ballSize")).intValue() / 2;
		// Home, down twice, then right would reach Exit at index 5, and a tap on ball 5 would
		// select it; the selection must stay at 4.
		Emulator.run(() -> {
			Emulator.home(menu);
			menu.keyPressed(-2);
			menu.keyPressed(-2);
			menu.keyPressed(-4);
			menu.pointerPressed(x[5] + half, y[5] + half);
		});
		assertEquals(4, ((Integer) Emulator.get(menu, "selected")).intValue());
	}
}
