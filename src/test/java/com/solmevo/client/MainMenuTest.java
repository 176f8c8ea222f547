/*
 * Opens each main-menu entry in turn by moving right from the current one and returning with
 * RIGHT_SOFT, then wraps round to entry 0.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start: splash, sound question, logo, main menu; every menu entry opens its screen. */
public class MainMenuTest {
	@Test
	public void everyMenuEntryOpensItsScreen() {
		Phone.toMainMenu();
		// entries 1 to 6: free mode, more games, sound, help, about, exit; back returns to the menu
		int[] screens = { 99, 111, 14, 12, 13, 18 };
		for (int i = 0; i < screens.length; i++) {
			Phone.press(Phone.RIGHT);
			Phone.press(Phone.FIRE);
			Phone.waitFor(screens[i], 5000);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor(1, 5000);
		}
		// entry 0, story mode, loads the map and its first script
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(2, 20000);
		assertEquals(2, ((Number) Phone.get("gameMode")).intValue());
		Phone.assertNoErrors();
	}
}
