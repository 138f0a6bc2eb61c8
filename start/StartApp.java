import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppHost;
import com.pritevo.anycam.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Host of the app on this machine: starts the stand-ins of stubs/, prepares what a phone has
 * (AppHost.prepare: the app's data folder, mounted external storage, the media info Robolectric's
 * MediaPlayer needs for raw/alarm, a microphone that gives sound in real time),
 * launches LoadingActivity (or -Dstart.activity) under Robolectric, runs the main looper in real time and
 * starts each activity the app asks for, then prints which activity shows with the texts on screen and
 * saves a PNG of it (target/screen.png). -Dstart.seconds sets how long it runs (default 4).
 * -Dstart.steps replays a user's actions, separated by ";", each after the screen settled:
 * tap:ID (a view by its resource name, ID#N for the N-th of several, on the screen or in the dialog shown), item:N (the dialog list's
 * item N, or else the screen's list's), text:ID=VALUE, wait:SECONDS, back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private final ArrayDeque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();
	private long last = System.currentTimeMillis();

	@Test
	public void start() throws Exception {
		AppHost.standIn("LAN search on", "stubs/Device.java", "GOO-DEMO-0001:8101:admin:admin:4", "-:8102:admin:admin:1");
		AppHost.standIn("P2P server on", "stubs/P2PServer.java", "GOO-DEMO-0001=127.0.0.1:8101");
		AppHost.prepare();

		String first = System.getProperty("start.activity", LoadingActivity.class.getName());
		show(Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class)).setup());
		run(1000L * Integer.getInteger("start.seconds", 4));
		for (String step : System.getProperty("start.steps", "").split(";")) {
			if (!step.isBlank()) {
				System.out.println("step " + step.trim());
				step(step.trim());
				run(500);
			}
		}

		Activity activity = shown.peek().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		System.out.println("activity: " + activity.getClass().getSimpleName() + (root != activity.getWindow().getDecorView() ? ", with a dialog" : ""));
		printTexts(activity.getWindow().getDecorView(), "");
		if (root != activity.getWindow().getDecorView())
			printTexts(root, "dialog ");
		save(activity.getWindow().getDecorView(), "target/screen.png");
		System.out.println("screen: target/screen.png");
	}

	private void step(String step) throws Exception {
		Activity activity = shown.peek().get();
		String[] parts = step.split(":", 2);
		switch (parts[0]) {
		case "tap": {
			View view = find(activity, parts[1]);
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			break;
		}
		case "item": {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(parts[1]));
			} else {
				ArrayList<View> lists = new ArrayList<>();
				collect(activity.getWindow().getDecorView(), ListView.class, lists);
				shadowOf((ListView) lists.get(0)).performItemClick(Integer.parseInt(parts[1]));
			}
			break;
		}
		case "text": {
			String[] value = parts[1].split("=", 2);
			((TextView) find(activity, value[0])).setText(value[1]);
			break;
		}
		case "wait":
			run(1000L * Integer.parseInt(parts[1]));
			break;
		case "back":
			activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
					new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** A view by resource name, "name#N" for the N-th (from 0) of several with that name. */
	private static View find(Activity activity, String name) {
		String[] parts = name.split("#");
		int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
		ArrayList<View> views = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), id, views);
		if (views.isEmpty())
			collect(activity.getWindow().getDecorView(), id, views);
		int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		if (views.size() <= index)
			throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getSimpleName());
		return views.get(index);
	}

	private static void collect(View view, Object idOrType, ArrayList<View> views) {
		if (idOrType.equals(view.getId()) || idOrType == view.getClass())
			views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), idOrType, views);
	}

	private void show(ActivityController<? extends Activity> controller) {
		if (!shown.isEmpty())
			shown.peek().windowFocusChanged(false).pause().stop();
		shown.push(controller);
		controller.windowFocusChanged(true);
		System.out.println("shows " + controller.get().getClass().getSimpleName());
	}

	/** Runs the main looper in real time, starting the activities asked for and closing the finished ones. */
	private void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Activity top = shown.peek().get();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null)
				show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
			for (ActivityController<? extends Activity> controller : shown.toArray(new ActivityController<?>[0])) {
				if (controller.get().isFinishing() && shown.size() > 1) {
					boolean wasTop = controller == shown.peek();
					shown.remove(controller);
					controller.pause().stop().destroy();
					if (wasTop)
						shown.peek().start().resume().windowFocusChanged(true);
				}
			}
		}
	}

	private static void save(View root, String file) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		new File(file).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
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
