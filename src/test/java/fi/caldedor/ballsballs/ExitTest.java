/*
 * Selects Exit from the menu, then polls for up to five seconds until the emulator no longer runs
 * the started MIDlet.
 */
package fi.caldedor.ballsballs;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitDestroysTheMidlet() throws Exception {
		Emulator.open(2, 1);
		for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == Emulator.midlet; i++)
			Thread.sleep(20);
		assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
