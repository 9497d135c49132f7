/*
 * Launches the app twice from the launcher, the second time after backing out of every screen, and
 * visits its four tabs each time. For each screen it prints the visible texts and saves a PNG
 * drawn with native graphics at a 360×640 dp xhdpi size.
 */
package com.selvezo.weishifm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvezo.weishifm.view.MainActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): runs the app from its launcher as Android would, prints what each
 * screen shows and saves a PNG of it under target/screens. With -Dstandin=off no server runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws IOException {
		System.out.println("stand-in server: " + (AppHost.server == null ? "off" : AppHost.base()));
		launch("1-first-start");
		// No newProcess runs between the two launches, so the second start keeps the first run's
		// static state and files, as a returning user would.
		AppHost.closeAll();
		launch("2-second-start");
	}

	private void launch(String run) throws IOException {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity start = AppHost.start(StartActivity.class, launcher);
		show(run + "-start", start);
		View welcome = start.findViewById(R.id.start_lancher);
		if (welcome != null) {
			AppHost.tap(welcome);
		}
		AppHost.waitFor("the tab host", () -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		MainActivityGroup group = (MainActivityGroup) AppHost.next();
		int[] tabs = { R.id.radio_item_recommend, R.id.radio_item_classify, R.id.radio_item_my, R.id.radio_item_set };
		// Matched to tabs by index; the files are named like "1-first-start-2-classify".
		String[] names = { "recommend", "classify", "live", "settings" };
		for (int i = 0; i < tabs.length; i++) {
			AppHost.tab(group, tabs[i]);
			settle();
			show(run + "-" + (i + 1) + "-" + names[i], group);
		}
	}

	/** Lets the screen fetch its data and images. */
	private static void settle() {
		// About three seconds of real time, idling every 50 ms (roughly 60 rounds); an interrupt
		// ends the wait early.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			AppHost.idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static void show(String name, Activity activity) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// Laid out first because the decor view has zero size until then, and createBitmap rejects
		// a zero width or height.
		AppHost.layout(decor);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		for (String text : AppHost.texts(decor)) {
			System.out.println("   " + text.replace('\n', ' '));
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
