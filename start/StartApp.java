import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gooclinet.adapter.AlarmMessage;
import com.pritevo.anycam.AppHost;
import com.pritevo.anycam.LoadingActivity;
import com.pritevo.anycam.MessageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Host of the app on this machine: starts the stand-ins of stubs/, prepares what a phone has
 * (AppHost.prepare: the app's data folder, mounted external storage, the media info Robolectric's
 * MediaPlayer needs for raw/alarm, a microphone that gives sound in real time),
 * launches LoadingActivity (or -Dstart.activity; with -Dstart.alarm=TEXT|DEVICE|CHANNEL, MessageActivity with
 * that alarm, as a tapped notification) under Robolectric, runs the main looper in real time, starts each
 * activity the app asks for and hands a finished one's result to its caller, prints each toast and what is
 * asked of other apps, then prints which activity shows with the texts on screen and saves a PNG of it
 * (target/screen.png), also when the app ended its process. -Dstart.seconds sets how long it runs (default 4).
 * -Dstart.steps replays a user's actions, separated by ";", each after the screen settled:
 * tap:ID (a view by its resource name, the app's or else the framework's, ID#N for the N-th of several, on the
 * screen or in the dialog shown), item:N (the dialog list's item N, or else the screen's list's), text:ID=VALUE,
 * pick:ID=N (a spinner's entry N), wait:SECONDS, back, rotate:land or rotate:port, wifi (the phone joins Wi-Fi),
 * drag:X,Y=DX,DY (a finger put down at the screen point X,Y, moved by DX,DY, lifted) and pinch:X,Y=FROM,TO (two
 * fingers on a level line centred on X,Y, moved from FROM to TO pixels apart, the second lifted first), both
 * dispatched through the activity's window as a screen's touches are. When the app finishes its last screen,
 * the start ends as when the app ended its process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * The screens that are open, newest first. The top one is shown.
	 */
	private final ArrayDeque<ActivityController<? extends Activity>> shown = new ArrayDeque<>();
	/** The request code each activity started for a result was started with. */
	private final HashMap<ActivityController<? extends Activity>, Integer> requests = new HashMap<>();
	/**
	 * When the looper was last advanced.
	 */
	private long last = System.currentTimeMillis();
	/**
	 * Toasts printed so far.
	 */
	private int toasts;
	/**
	 * Set once the process was killed or the last screen finished. The run then stops and skips
	 * the remaining steps.
	 */
	private boolean ended;

	@Test
	public void start() throws Exception {
		// Started before the app, so its first search can find them.
		AppHost.standIn("LAN search on", "stubs/Device.java", "GOO-DEMO-0001:8101:admin:admin:4", "-:8102:admin:admin:1");
		AppHost.standIn("P2P server on", "stubs/P2PServer.java", "GOO-DEMO-0001=127.0.0.1:8101");
		AppHost.prepare();

		String alarm = System.getProperty("start.alarm");
		String first = System.getProperty("start.activity",
				(alarm != null ? MessageActivity.class : LoadingActivity.class).getName());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(first));
		if (alarm != null) {
			// split takes a regex, so the bar is escaped. Fewer than three parts throws.
			String[] parts = alarm.split("\\|");
			intent.putExtra("alarmMessage", new AlarmMessage(parts[0], parts[1], parts[2]));
		}
		// -1: the first screen has no caller to take a result.
		show(Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class), intent).setup(), -1);
		run(1000L * Integer.getInteger("start.seconds", 4));
		for (String step : System.getProperty("start.steps", "").split(";")) {
			// Skips the empty parts that ";;" or an unset property leave.
			if (!step.isBlank() && !ended) {
				System.out.println("step " + step.trim());
				step(step.trim());
				// Lets each step's effects settle before the next.
				run(500);
			}
		}

		Activity activity = shown.peek().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing dialog is on top of the activity.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		System.out.println((ended ? "the app ended; last " : "") + "activity: " + activity.getClass().getSimpleName() + (root != activity.getWindow().getDecorView() ? ", with a dialog" : ""));
		printTexts(activity.getWindow().getDecorView(), "");
		if (root != activity.getWindow().getDecorView())
			printTexts(root, "dialog ");
		// Saves only the activity's window, not the dialog.
		save(activity.getWindow().getDecorView(), "target/screen.png");
		System.out.println("screen: target/screen.png");
	}

	private void step(String step) throws Exception {
		Activity activity = shown.peek().get();
		// The limit of 2 keeps any ":" inside the value.
		String[] parts = step.split(":", 2);
		switch (parts[0]) {
		case "tap": {
			View view = find(activity, parts[1]);
			long now = SystemClock.uptimeMillis();
			// Down and up at 1,1 in the view's own coordinates, 50 ms apart: a tap, not a long
			// press.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
			break;
		}
		case "item": {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				// The dialog's list goes before the screen's.
				shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(parts[1]));
			} else {
				ArrayList<View> lists = new ArrayList<>();
				collect(activity.getWindow().getDecorView(), ListView.class, lists);
				// Takes the screen's first list. With none, get(0) throws.
				shadowOf((ListView) lists.get(0)).performItemClick(Integer.parseInt(parts[1]));
			}
			break;
		}
		case "text": {
			// Only the first "=" splits, so the value may contain "=".
			String[] value = parts[1].split("=", 2);
			((TextView) find(activity, value[0])).setText(value[1]);
			break;
		}
		case "pick": {
			String[] value = parts[1].split("=", 2);
			((AdapterView<?>) find(activity, value[0])).setSelection(Integer.parseInt(value[1]));
			break;
		}
		case "wait":
			run(1000L * Integer.parseInt(parts[1]));
			break;
		case "back": {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog has the key focus, so it gets back before the activity does.
			Window.Callback focused = dialog != null && dialog.isShowing() ? dialog : activity;
			// Both down and up are sent, since back is often acted on at up.
			focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		}
		case "rotate":
			RuntimeEnvironment.setQualifiers(parts[1].equals("land") ? "+land" : "+port");
			// A copy of the configuration after the qualifiers changed.
			shown.peek().configurationChange(new Configuration(activity.getResources().getConfiguration()));
			break;
		case "wifi":
			AppHost.onWifi();
			// Wi-Fi is set before the broadcast, so receivers see it.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			break;
		case "drag":
		case "pinch": {
			// "drag:100,200=30,0" gives 100, 200, 30, 0.
			String[] at = parts[1].split("[,=]");
			float x = Float.parseFloat(at[0]), y = Float.parseFloat(at[1]);
			float a = Float.parseFloat(at[2]), b = Float.parseFloat(at[3]);
			boolean pinch = parts[0].equals("pinch");
			long down = SystemClock.uptimeMillis();
			float[] fingers = fingers(pinch, x, y, a, b, 0);
			touch(activity, down, MotionEvent.ACTION_DOWN, fingers[0], fingers[1]);
			// The second finger goes down as pointer index 1.
			if (pinch)
				touch(activity, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fingers);
			// MOVES moves, 20 ms apart. The last one has part 1 and reaches the end position.
			for (int i = 1; i <= MOVES; i++) {
				run(20);
				fingers = fingers(pinch, x, y, a, b, (float) i / MOVES);
				touch(activity, down, MotionEvent.ACTION_MOVE, fingers);
			}
			if (pinch)
				touch(activity, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, fingers);
			touch(activity, down, MotionEvent.ACTION_UP, fingers[0], fingers[1]);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** How many moves a drag or a pinch takes. */
	private static final int MOVES = 6;

	/**
	 * Where the fingers are after the given part of a drag from X,Y by A,B (one finger), or of a pinch on X,Y
	 * from A to B pixels apart (two fingers, the first on the left): x, y for each finger.
	 */
	private static float[] fingers(boolean pinch, float x, float y, float a, float b, float part) {
		if (!pinch)
			return new float[] { x + a * part, y + b * part };
		// Pinching from 100 to 300 at part 0.5: half is 100, so the fingers sit at x-100 and
		// x+100.
		float half = (a + (b - a) * part) / 2;
		return new float[] { x - half, y, x + half, y };
	}

	/** A touch of the fingers at the given x, y pairs, dispatched through the activity's window. */
	private static void touch(Activity activity, long downTime, int action, float... xy) {
		// x, y pairs. An odd last value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids match pointer indexes 0 to count-1.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties,
				coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		// Sent through the decor view, so the window picks the view under the fingers.
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch.
		event.recycle();
	}

	/** A view by resource name, "name#N" for the N-th (from 0) of several with that name. */
	private static View find(Activity activity, String name) {
		String[] parts = name.split("#");
		int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
		// 0 means the app has no such id, so the framework's is tried.
		if (id == 0)
			id = activity.getResources().getIdentifier(parts[0], "id", "android");
		ArrayList<View> views = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), id, views);
		// The screen is searched only when a showing dialog has no such view.
		if (views.isEmpty())
			collect(activity.getWindow().getDecorView(), id, views);
		int index = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		// An index past the matches throws with the activity's name.
		if (views.size() <= index)
			throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getSimpleName());
		return views.get(index);
	}

	private static void collect(View view, Object idOrType, ArrayList<View> views) {
		// idOrType is either an id compared with the boxed getId(), or a Class matched by
		// instance.
		if (idOrType.equals(view.getId()) || idOrType instanceof Class && ((Class<?>) idOrType).isInstance(view))
			views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), idOrType, views);
	}

	private void show(ActivityController<? extends Activity> controller, int requestCode) {
		// The previous top is stopped, not destroyed, so it can resume later.
		if (!shown.isEmpty())
			shown.peek().windowFocusChanged(false).pause().stop();
		shown.push(controller);
		requests.put(controller, requestCode);
		controller.windowFocusChanged(true);
		System.out.println("shows " + controller.get().getClass().getSimpleName());
	}

	/**
	 * Runs the main looper in real time, starting the activities asked for, closing the finished ones
	 * and handing their results on, until the time is up or the app ended its process.
	 */
	private void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end && !ended) {
			// A short sleep keeps the loop on wall time.
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			// The looper moves on by the real time that passed, so posted delays run when they
			// would on a phone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// Several toasts in one turn print only the latest.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (ShadowProcess.wasKilled(Process.myPid())) {
				System.out.println("the app ended its process");
				ended = true;
				return;
			}
			// Only the top screen's starts are checked, one per turn.
			ShadowActivity.IntentForResult next = shadowOf(shown.peek().get()).getNextStartedActivityForResult();
			// An intent without a component is for another app.
			if (next != null && next.intent.getComponent() == null)
				askOtherApp(next.intent);
			else if (next != null)
				show(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class), next.intent).setup(), next.requestCode);
			// A copy, so screens can be removed while iterating.
			for (ActivityController<? extends Activity> controller : shown.toArray(new ActivityController<?>[0])) {
				// The last screen is never removed here. It is handled below.
				if (controller.get().isFinishing() && shown.size() > 1) {
					boolean wasTop = controller == shown.peek();
					shown.remove(controller);
					controller.pause().stop().destroy();
					int requestCode = requests.remove(controller);
					// Only the top screen's result is handed on, and only for a request code of 0
					// or more.
					if (wasTop && requestCode >= 0) {
						ShadowActivity finished = shadowOf(controller.get());
						shadowOf(shown.peek().get()).callOnActivityResult(requestCode, finished.getResultCode(),
								finished.getResultIntent());
					}
					// The uncovered screen starts, resumes and takes focus again.
					if (wasTop)
						shown.peek().start().resume().windowFocusChanged(true);
				}
			}
			// With the last screen finishing, nothing is left to show.
			if (shown.peek().get().isFinishing()) {
				shown.peek().windowFocusChanged(false).pause().stop().destroy();
				System.out.println("the app closed its last screen; a phone shows its home screen");
				ended = true;
				return;
			}
		}
	}

	/** What a phone would offer to other apps (in its chooser, for a chooser's intent). */
	private static void askOtherApp(Intent intent) {
		// For a chooser, the wrapped intent is shown. This overload of getParcelableExtra needs
		// API 33.
		Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction())
				? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
		System.out.println("asks another app: " + asked.getAction() + ", type " + asked.getType() + ", data "
				+ asked.getData() + ", subject " + asked.getStringExtra(Intent.EXTRA_SUBJECT) + ", text "
				+ asked.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void save(View root, String file) throws Exception {
		// The root must have been laid out, since createBitmap rejects a zero width or height.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// Creates target/ when it is missing.
		new File(file).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View view, String indent) {
		// Hidden views are skipped along with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped.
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
