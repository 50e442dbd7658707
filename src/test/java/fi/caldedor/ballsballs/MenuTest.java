package fi.caldedor.ballsballs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fi.caldedor.ballsballs.Emulator.Screen;

public class MenuTest {
	@Test
	public void startsOnThePaintedMenu() throws Exception {
		MenuCanvas menu = Emulator.menu();
		Screen screen = Emulator.paint(menu);
		assertTrue(screen.text.toString(), screen.shows("Continue") && screen.shows("About") && screen.shows("Exit"));
	}
}
