/*
 * Base class for Robolectric tests that drive the app's activities against a StandInServer on port
 * 80, at the host read from src/test/hosts. Before each test it starts that server once and
 * rewrites the app's process-wide statics: storage paths, server address, device id, login and
 * polling flags, the cached user and the friend list. After each test it ends the message polling
 * and restores the uncaught-exception handler. The static helpers idle the main looper while app
 * threads run, count those threads by class, catch System.exit and change the files the server
 * serves.
 */
package com.elmelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import webserver.StandInServer;

/**
 * Runs the app against the stand-in web server (bound where src/test/hosts points
 * www.honeyapp.example), with the process-wide statics reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.RealTabActivity.class, TabShadows.NoSdkSandbox.class, TabShadows.ActivityWithRealParent.class })
public abstract class AppTest {
	/** The address src/test/hosts gives www.honeyapp.example. */
	static final String SERVER_HOST = serverHost();
	// Shared by every test that sees this class's statics; only a startApp that finds it null
	// tries to start it.
	static StandInServer server;
	private Thread.UncaughtExceptionHandler savedHandler;

	@Before
	public void startApp() {
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (server == null) {
			try {
				server = StandInServer.start(SERVER_HOST, 80, Paths.get("stubs/server/users.txt"));
			} catch (UncheckedIOException e) {
				// A BindException means port 80 is already held: it is swallowed and server stays
				// null. Any other I/O failure fails the test.
				if (!(e.getCause() instanceof BindException)) {
					throw e;
				}
			}
		}
		// The same value as phoneID below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "860000000000009");
		MyStaticVar.SDCARDPATH = Environment.getExternalStorageDirectory() + "/honey";
		MyStaticVar.VIDEO_SDCARDPATH = MyStaticVar.SDCARDPATH + "/video/";
		MyStaticVar.RECORD_SDCARDPATH = MyStaticVar.SDCARDPATH + "/record/";
		MyStaticVar.PHOTO_SDCARDPATH = MyStaticVar.SDCARDPATH + "/photo/";
		new File(MyStaticVar.PHOTO_SDCARDPATH).mkdirs();
		MyStaticVar.IP = SERVER_HOST + ":80";
		MyStaticVar.phoneID = "860000000000009";
		MyStaticVar.net_type = 1;
		MyStaticVar.screenWidthpx = 720;
		MyStaticVar.screenHeightpx = 1280;
		MyStaticVar.screendensity = 2;
		MyStaticVar.login_ok = false;
		// Starting true keeps SetGifText's animation loops from running; stopPollers flips it to
		// false.
		MyStaticVar.inputting_outputting = true;
		MyStaticVar.friendlist_ok = false;
		MyStaticVar.friendIDs_ok = false;
		MyStaticVar.young = false;
		MyStaticVar.DATABASE_PATH = RuntimeEnvironment.getApplication().getFilesDir() + "/filedb";
		MyStaticVar.read_msg = true;
		// Clearing the database handle, cached user and friend lists leaves nothing from an
		// earlier test for the next login to find.
		MyStaticVar.db = null;
		MyStaticVar.hym_chat_record.clear();
		MyStaticSession.myUser = null;
		MyFriendListActivity.myfriend_list.clear();
		MyFriendListActivity.friAdapter = null;
		HostActivity.home1 = false;
	}

	@After
	public void stopApp() {
		// the message polling of this test's HostActivity ends, else it takes the next test's messages
		stopPollers();
		// Restored only after the pollers stopped, replacing any default handler the test or app
		// installed.
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	/** Ends the message polling of every HostActivity started so far. */
	static void stopPollers() {
		// Both flags go false, then waitFor idles the main looper until no live thread has a
		// HostActivity$SelectMsgTaskBackup frame, failing after 30 s. inputting_outputting false
		// also lets SetGifText animation loops run until a test sets it true again.
		MyStaticVar.read_msg = false;
		MyStaticVar.inputting_outputting = false;
		waitFor("the message polling to stop", () -> threads("com.elmelin.HostActivity$SelectMsgTaskBackup") == 0);
	}

	/** Live threads running code of classes whose names start so. */
	static long threads(String... classes) {
		// Matches by prefix on every frame of each thread's stack, so "cyteTec.SetGifText" also
		// covers its anonymous Runnable cyteTec.SetGifText$1. A thread counts once however many
		// frames match.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> Arrays.stream(classes).anyMatch(c -> e.getClassName().startsWith(c)))).count();
	}

	private static String serverHost() {
		try {
			// Returns the text before the first space of the first line ending in the host name. A
			// missing file throws during static initialization and so fails loading the class.
			for (String line : Files.readAllLines(Paths.get("src/test/hosts")))
				if (line.endsWith(" www.honeyapp.example")) return line.split(" ")[0];
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		throw new IllegalStateException("src/test/hosts names no www.honeyapp.example");
	}

	/** Runs the action and returns the status it passed to System.exit, or -1 when it did not exit. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable action) {
		final int[] status = { -1 };
		SecurityManager saved = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int exitStatus) {
				status[0] = exitStatus;
				// Throwing stops System.exit from ending the JVM. The catch below swallows it, and
				// any other SecurityException too, which leaves status at -1.
				throw new SecurityException("System.exit(" + exitStatus + ")");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the exit, stopped
		} finally {
			// Restored in finally, even when the action throws something else.
			System.setSecurityManager(saved);
		}
		return status[0];
	}

	/** Serves the sample picture as the stand-in server's file of that name, or takes it back. */
	static void servePicture(String name, boolean served) throws IOException {
		// Reaches the server store's private files map by reflection and edits it under the same
		// store lock the other helpers take.
		Map<String, byte[]> files = ReflectionHelpers.getField(server.store, "files");
		byte[] picture = Files.readAllBytes(Paths.get("stubs/server/www/js/message_picture/photo/party1.png"));
		synchronized (server.store) {
			if (served) files.put(name, picture);
			else files.remove(name);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Waits for the app to start the screen and returns its intent (other started screens are passed over). */
	static Intent awaitStarted(Class<?> screen) {
		final Intent[] found = { null };
		waitFor(screen.getSimpleName(), () -> {
			Intent next;
			// Drains started intents until the wanted screen appears; non-matching ones are
			// consumed and no longer seen by later getNextStartedActivity calls.
			while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling before each check lets work posted to the main thread by app threads run
			// here; the 25 ms sleep gives those threads time between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, so the loop ends here once 30000 ms have passed.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
