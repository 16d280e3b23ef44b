/*
 * Waits until the home list holds more than two rows, then lets images and late requests finish
 * before capturing the window and printing its texts.
 */
package com.dorremex.fanlemeapp;

import android.view.View;
import android.widget.ListView;

import com.dorremex.fanlemeapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The app's start: the backend stand-in, then BaseApplication and the launcher MainActivity as
 * Android makes them (Robolectric is the host). Saves the window as target/screens/main.png and
 * prints the texts on screen. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		Robo.server();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView home = (ListView) main.findViewById(R.id.lv_home);
				// Each step is null-checked because neither the list nor its adapter may exist
				// yet.
				return home != null && home.getAdapter() != null && home.getAdapter().getCount() > 2;
			}
		});
		// Gives worker threads real time to run. The next waitFor's condition holds at once, so
		// all it does is drain the main looper and any HTTP requests still in progress.
		Thread.sleep(500);
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
		Robo.screenshot(root, new File("target/screens/main.png"));
		for (String text : Robo.texts(root))
			System.out.println(text);
	}
}
