import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevo.anycam.LoadingActivity;
import com.pritevo.anycam.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Host of the app on this machine: prepares what a phone has (the app's data folder, mounted external
 * storage, the media info Robolectric's MediaPlayer needs for raw/alarm), launches LoadingActivity under
 * Robolectric with the stand-ins of stubs/ running, runs the main looper in real time and starts each activity the app asks for, then prints
 * which activity shows with the texts on screen and saves a PNG of it (target/screen.png).
 * -Dstart.seconds sets how long it runs (default 4).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The stand-ins of stubs/, each in its own process, printing what they receive. */
	static final String[][] STAND_INS = { { "stubs/Device.java", "GOO-DEMO-0001:8101:admin:admin:4", "-:8102:admin:admin:1" } };

	@Test
	public void start() throws Exception {
		for (String[] standIn : STAND_INS) {
			String[] command = new String[standIn.length + 1];
			command[0] = System.getProperty("java.home") + "/bin/java";
			System.arraycopy(standIn, 0, command, 1, standIn.length);
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			new Thread(() -> out.lines().forEach(System.out::println)).start();
		}
		new File("/data/data/com.pritevo.anycam").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritevo.anycam/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));

		ActivityController<? extends Activity> shown = Robolectric.buildActivity(LoadingActivity.class).setup();
		shown.windowFocusChanged(true);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 4);
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Intent next = shadowOf(shown.get()).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, next).setup();
				if (shown.get().isFinishing()) {
					shown.pause().stop().destroy();
				} else {
					shown.windowFocusChanged(false).pause().stop();
				}
				shown = started;
				shown.windowFocusChanged(true);
				System.out.println("started " + cls.getSimpleName());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();

		View root = shown.get().getWindow().getDecorView();
		System.out.println("activity: " + shown.get().getClass().getSimpleName());
		printTexts(root, "");
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
