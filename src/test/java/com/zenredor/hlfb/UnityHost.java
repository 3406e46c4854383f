/*
 * This test runs the calls text against one launched MainActivity. For each line it invokes every
 * public method whose name and parameter count match, and it drains the looper after each call so
 * that broadcast answers are logged before the next one.
 */
package com.zenredor.hlfb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Unity's part of a run: Android starts MainActivity, then each line of the calls file
 * (-Dcalls=FILE, else unity-calls.txt), "Method|arg|arg", calls that method by name as the game does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		// Stubs' log lines print to standard output between the "Unity calls" lines.
		ShadowLog.stream = System.out;
		String file = System.getProperty("calls");
		String calls;
		if (file == null) {
			try (InputStream in = UnityHost.class.getResourceAsStream("/unity-calls.txt")) {
				calls = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} else {
			calls = Files.readString(Paths.get(file));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (String line : calls.split("\n")) {
			// With a limit of -1, trailing empty fields are kept, so "Pay|gem_100|" passes an
			// empty second argument; trim also drops a trailing \r.
			String[] words = line.trim().split("\\|", -1);
			for (Method method : MainActivity.class.getMethods()) {
				// Lines that match no method, blank lines included, are skipped silently.
				if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
					Class<?>[] types = method.getParameterTypes();
					Object[] args = new Object[types.length];
					for (int i = 0; i < args.length; i++) {
						String word = words[i + 1];
						// Only int and long parameters are parsed, and a non-number there throws
						// and ends the run.
						args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == long.class ? Long.valueOf(word) : word;
					}
					System.out.println("Unity calls " + line.trim());
					method.invoke(controller.get(), args);
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		}
		controller.destroy();
	}
}
