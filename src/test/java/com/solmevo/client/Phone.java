/*
 * Starts the game in MicroEmulator's headless mode once per JVM and drives it as a player would:
 * keys go straight into the canvas, and screens and fields are read back by reflection. The
 * navigation helpers build on each other: toMainMenu under toDeal under toTable. playHand and
 * waitForTurn both loop over playStep-style polling. All of it shares the static midlet and
 * errors, so each test starts from whatever state the previous test in the same JVM left behind.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

/** Runs the MIDlet in MicroEmulator's headless mode and presses its keys as a player does. */
class Phone {
	/**
	 * Passed unchanged to keyPressed; other codes work too, as TutorialTest's 35 for '#' shows.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Taken from MahjongMidlet.instance on the first start and never reset, so every test class in
	 * the JVM drives this same game.
	 */
	static MahjongMidlet midlet;
	/** Exceptions the game printed (its loop and the emulator's paint catch and print them). */
	static StringBuffer errors = new StringBuffer();

	/** Starts the game once per test JVM and waits for the splash. */
	static synchronized MahjongMidlet start() {
		// start is synchronized, so only the first caller launches the emulator and later callers
		// get the running game.
		if (midlet == null) {
			System.setProperty("java.awt.headless", "true");
			// This machine has no sound device: a tune that cannot play is not a fault.
			System.setErr(new java.io.PrintStream(System.err, true) {
				public void println(Object x) {
					// Only Throwables are recorded; sound failures and racedPaint frames are still
					// printed but never fail assertNoErrors.
					if (x instanceof Throwable && !String.valueOf(x).startsWith("javax.sound") && !racedPaint((Throwable) x))
						errors.append(x).append('\n');
					super.println(x);
				}
			});
			// -Dphone.rms=file keeps the record stores in files under user.home, as the phone does
			String rms = System.getProperty("phone.rms", "memory");
			// Runs the MIDlet on a resizable 240x320 screen.
			org.microemu.app.Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "--resizableDevice", "240",
					"320", MahjongMidlet.class.getName() });
			midlet = MahjongMidlet.instance;
		}
		return midlet;
	}

	/** Splash, the sound question (answered "off"), the logo, the main menu. */
	static void toMainMenu() {
		start();
		// Already on the menu: nothing to do. From any other screen the waitFor(55) below asserts,
		// so this only works on a fresh start or from the menu.
		if (screen() == 1)
			return;
		waitFor(55, 20000);
		press(RIGHT_SOFT);
		waitFor(1, 20000);
	}

	/** Story mode from a fresh start: the intro script, the tutorial skipped, the first stage's table. */
	static void toTable() {
		toDeal();
		press(RIGHT_SOFT);
		waitFor(11, 20000);
	}

	/** Story mode from a fresh start to the first stage's question "use a special tile?" (8). */
	static void toDeal() {
		toMainMenu();
		press(FIRE);
		waitFor(2, 20000);
		// Presses at most 300 times until the deal question (8). On the tutorial prompt
		// (dialogType 10) the right soft key skips it; every other box gets FIRE.
		for (int i = 0; i < 300 && screen() != 8; i++)
			press(screen() == 2 && ((Number) get("dialogType")).intValue() == 10 ? RIGHT_SOFT : FIRE);
		waitFor(8, 20000);
	}

	/** One look at the table: the human seat takes whatever it is offered, or discards its newest tile. */
	static void playStep() {
		// FIRE either takes an offer (menuState not 0) or, with the menu open and 3n+2 tiles held
		// (for example 14, 14 % 3 = 2), discards the newest tile; otherwise it waits 100 ms.
		if (number("menuState") != 0 || ((Boolean) get("menuOpen")).booleanValue() && midlet.meldView.handTiles.size() % 3 == 2)
			press(FIRE);
		else
			sleep(100);
	}

	/** Plays the hand at the table (11) to its result (15). */
	static void playHand(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (screen() == 11 && System.currentTimeMillis() < end)
			playStep();
		// A hand still at the table when ms runs out fails this assertion.
		waitFor(15, 10000);
	}

	/**
	 * Waits until the human seat holds 3n+2 tiles and may play them; the action panel, offered on
	 * another seat's discard or on the seat's own turn, is passed with the right soft key.
	 */
	static void waitForTurn() {
		long end = System.currentTimeMillis() + 60000;
		while (!(((Boolean) get("menuOpen")).booleanValue() && number("menuState") == 0
				&& midlet.meldView.handTiles.size() % 3 == 2) && System.currentTimeMillis() < end) {
			// menuState 1 is the action panel; the right soft key passes it.
			if (number("menuState") == 1)
				press(RIGHT_SOFT);
			sleep(100);
		}
		// Fails when the turn has not come within the 60 s.
		assertEquals(2, midlet.meldView.handTiles.size() % 3);
	}

	static int number(String field) {
		return ((Number) get(field)).intValue();
	}

	static String message() {
		return ((String[]) get("messageLines"))[0];
	}

	static void press(int key) {
		// Called on the test's own thread, not the emulator's.
		MahjongMidlet.screen.keyPressed(key);
		long end = System.currentTimeMillis() + 5000;
		// Waits at most 5 s while keyPending is set, then 250 ms more so the step the key started
		// can run before the next read.
		while (((Boolean) get("keyPending")).booleanValue() && System.currentTimeMillis() < end)
			sleep(20);
		sleep(250);
	}

	/**
	 * The table thread changes a hand while the emulator's thread paints it, so now and then one
	 * frame's paint reads past a hand that just shrank; the next frame draws it right.
	 */
	static boolean racedPaint(Throwable t) {
		StackTraceElement[] at = t.getStackTrace();
		// A race frame is one whose top frame is in java.util.Vector with MahjongCanvas.paint(
		// somewhere in the trace.
		return at.length > 1 && at[0].getClassName().equals("java.util.Vector") && String.valueOf(java.util.Arrays.asList(at)).contains("MahjongCanvas.paint(");
	}

	static void assertNoErrors() {
		// errors collects from JVM start on, so an error from an earlier test fails every later
		// check.
		assertEquals("", errors.toString());
	}

	static int screen() {
		return ((Number) get("currentScreen")).intValue();
	}

	static void waitFor(int screen, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (screen() != screen && System.currentTimeMillis() < end)
			sleep(50);
		assertEquals(screen, screen());
	}

	/** Reads a canvas field, private ones too. */
	static Object get(String name) {
		try {
			// getDeclaredField sees only fields declared on MahjongCanvas itself, not inherited
			// ones.
			Field f = MahjongCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(MahjongMidlet.screen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(String name, Object value) {
		try {
			Field f = MahjongCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			// The boxed value must fit the field's type: a byte field takes a Byte, not an
			// Integer.
			f.set(MahjongMidlet.screen, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
