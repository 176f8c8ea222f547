/*
 * Checks that record stores survive a restart by running the game twice in child JVMs that share a
 * temporary user.home with file-backed stores. The "save" child plays until the stores hold known
 * data. The "load" child starts fresh and reads it back. Each child prints its state as "STATE
 * key=value" lines and reports with its exit code: 0 when it passes, 1 on any Throwable, 2 after
 * 120 s. The parent test collects both maps and compares them key by key.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Saving: the record stores "other", "free" and "mahjong" are written where the game writes them
 * and read back when the game is closed and started again. Each run is a new JVM with the record
 * stores kept in files under a shared home.
 */
public class SaveTest {
	@Test
	public void aRestartFindsTheSavedState() throws Exception {
		// createTempFile reserves a unique name, and the file is then swapped for a directory of
		// that name.
		File home = File.createTempFile("mahjong-home", "");
		home.delete();
		home.mkdirs();
		try {
			// The order matters: load only finds what save wrote into the same home.
			Map saved = run(home, "save");
			Map loaded = run(home, "load");
			assertEquals("1", loaded.get("firstGame"));
			assertEquals("yes", loaded.get("continued"));
			// story and free print 17 keys, so fewer than 11 means the save child never reached
			// its reports and the loop below would check nothing.
			assertTrue(saved.toString(), saved.size() > 10);
			// Every saved key must load equal; keys only load prints are checked separately above.
			for (Object key : saved.keySet())
				assertEquals((String) key, saved.get(key), loaded.get(key));
		} finally {
			delete(home);
		}
	}

	static void delete(File f) {
		File[] inside = f.listFiles();
		// listFiles gives null for a plain file, which ends the recursion.
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		f.delete();
	}

	static Map run(File home, String phase) throws Exception {
		// Same java binary and class path as this JVM; user.home moves the file stores, and
		// phone.rms is read by Phone.start.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Dphone.rms=file", "-cp", System.getProperty("java.class.path"), SaveTest.class.getName(), phase);
		// stderr is merged so the assertion message below carries the child's stack traces too.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		Map state = new LinkedHashMap();
		StringBuffer out = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			out.append(line).append('\n');
			if (line.startsWith("STATE "))
				state.put(line.substring(6, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		}
		// A non-zero exit fails with the child's whole output as the message.
		assertEquals(phase + " run:\n" + out, 0, p.waitFor());
		return state;
	}

	static void put(String key, Object value) {
		// Arrays are printed through Arrays.toString by the callers, so arrays are compared by
		// their contents.
		System.out.println("STATE " + key + "=" + value);
	}

	/** What saveState writes to "mahjong". */
	static void story() {
		MahjongMidlet m = Phone.midlet;
		for (int i = 0; i < 4; i++)
			put("standings" + i, Arrays.toString(m.seatScores[i]));
		put("counts", Arrays.toString(ScoringTables.counts));
		put("unlocked", Arrays.toString((byte[]) Phone.get("unlockedRoles")));
		int size = Phone.number("deckSize");
		// Only the first deckSize entries of roleDeck are compared.
		put("stages", Arrays.toString(Arrays.copyOf((int[]) Phone.get("roleDeck"), size)));
		put("mode", Phone.get("mode"));
		put("dealIndex", Phone.get("dealIndex"));
		put("opponents", Arrays.toString((int[]) Phone.get("opponentRoles")));
		put("streak", new Integer(m.roundIndex));
		put("dealer", new Integer(m.dealerSeat));
	}

	/** What the free-mode record holds. */
	static void free() {
		MahjongMidlet m = Phone.midlet;
		put("freeScores", Arrays.toString(m.scores));
		put("freeCounts", Arrays.toString(Arrays.copyOf(ScoringTables.counts, 4)));
		put("freePicks", Arrays.toString((byte[]) Phone.get("pickedRoles")));
		put("freeDone", Arrays.toString((byte[]) Phone.get("patternsDone")));
		put("freeRound", m.round + " " + m.roundIndex + " " + m.dealerSeat);
	}

	public static void main(String[] args) {
		// a run that hangs ends on its own
		new java.util.Timer(true).schedule(new java.util.TimerTask() {
			public void run() {
				System.out.println("timed out");
				System.exit(2);
			}
		}, 120000);
		try {
			if (args[0].equals("save"))
				save();
			else
				load();
			Phone.assertNoErrors();
		} catch (Throwable t) {
			// Printed to stdout so the parent's assertion message contains it.
			t.printStackTrace(System.out);
			System.exit(1);
		}
		// exit ends the JVM even while emulator threads are still running.
		System.exit(0);
	}

	static void save() {
		// the intro's end writes "other" and "mahjong"; winning the first stage writes "mahjong" again
		Phone.toTable();
		Phone.waitForTurn();
		// The current seat's row; index 0 is the player's money, 1 to 3 the opponents'. Setting
		// 300 against 5 each sets up the stage's outcome.
		int[] money = Phone.midlet.seatScores[Phone.number("seat")];
		money[0] = 300;
		money[1] = money[2] = money[3] = 5;
		ScoringTables.counts[8] = 1;
		ScoringTables.counts[5] = 2;
		assertEquals(11, ItemsTest.use(8));
		Phone.waitFor(15, 20000);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(79, 5000);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(2, 20000);
		story();

		// free mode with the three roles the stage unlocked; its pause menu's way back saves it
		for (int i = 0; i < 5 && ((Boolean) Phone.get("resultShowing")).booleanValue(); i++)
			Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(1, 5000);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(99, 5000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(80, 20000);
		byte[] unlocked = (byte[]) Phone.get("unlockedRoles");
		// Walks the roles from 0, pressing FIRE on each unlocked one and RIGHT after every role,
		// until three are picked; with unlocked {0,1,0,1,1} it picks 1, 3 and 4.
		for (int r = 0, picked = 0; picked < 3; r++) {
			if (unlocked[r] == 1) {
				Phone.press(Phone.FIRE);
				picked++;
			}
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(2, 20000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(8, 20000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(81, 20000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		Phone.waitForTurn();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(6, 5000);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);
		assertEquals(4800, Phone.midlet.scores[0]);
		Phone.waitForTurn();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(19, 5000);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(110, 5000);
		// Read on screen 110, before the left soft key below takes the way back that saves the
		// free record.
		free();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(1, 5000);
	}

	static void load() {
		// the constructor reads "other", the main menu "mahjong", free mode's second entry "free"
		Phone.toMainMenu();
		put("firstGame", Phone.get("firstGame"));
		story();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(99, 5000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// The free record was found: a dialog shows on entry instead of the role list.
		assertEquals(1, Phone.number("dialogState"));
		free();
		// "continue the game?" yes: the next deal of the saved run
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(8, 20000);
		// Printed only after the saved run's deal came up, so the parent's "yes" check needs it.
		put("continued", "yes");
	}
}
