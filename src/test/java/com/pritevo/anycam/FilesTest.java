/*
 * Checks the file manager, the search and playback of a device's recordings, and the help screen.
 * Door is stored by UID, and Gone is stored under a UID that no running device answers to.
 * Snapshots and recordings are made with the main activity's tabs and then listed by
 * FileManagerActivity. A file is opened by reading its view intent's content URI back through
 * FileShareProvider. SearchPage and RecordPlay are built from the intents the previous screen
 * recorded, by open.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydefen.comm.EyeSetting;
import com.video.h264.EyeVideoView;
import com.view.AllViewSet;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The file manager, the recordings on a device and their playback, help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.standIns();
		AppHost.freshInstall();
		AppHost.prepare();
		AppHost.store("Door", AppHost.CAM_UID, "", 0, "admin");
		AppHost.store("Gone", "GOO-NOT-RUNNING", "", 0, "admin");
		AppHost.newProcess();
		main = AppHost.startMain();
	}

	@After
	public void tearDown() throws Exception {
		((AllViewSet) main.get().findViewById(R.id.view_set)).stopPlay();
		AppHost.end();
		AppHost.freshInstall();
	}

	private <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	private void tab(int id) {
		AppHost.tap(main.get().findViewById(id));
	}

	/**
	 * Each row is the toString of its adapter item.
	 */
	private static String[] rows(ListView list) {
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = list.getAdapter().getItem(i).toString();
		return rows;
	}

	@Test
	public void theFileManagerListsSnapshotsAndFinishedRecordingsAndOpensThem() throws Exception {
		FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		// Before anything is captured, the manager shows file_none.
		assertEquals(files.getString(R.string.file_none), ((TextView) files.findViewById(R.id.file_message)).getText().toString());

		// The first matching device and channel views belong to Door's channel 1.
		main.get().findViewById(R.id.frameshow_ptz_layout_device_ck).performClick();
		main.get().findViewById(R.id.frameshow_ptz_layout_channel_ck).performClick();
		EyeVideoView pane = ((AllViewSet) main.get().findViewById(R.id.view_set)).getFoceVideo();
		AppHost.waitFor(() -> pane.getBitmap() != null);
		tab(R.id.cb_maintab_fliptab_tab3);
		Thread.sleep(20);
		tab(R.id.cb_maintab_fliptab_tab4);
		// Recording is still running, so the list must show only the snapshot.
		AppHost.waitFor(() -> pane.isSavingVideo());
		tab(R.id.cb_maintab_fliptab_tab2);
		ListView list = open(main.get(), FileManagerActivity.class).get().findViewById(R.id.file_list);
		assertEquals(1, rows(list).length);
		assertTrue(rows(list)[0].startsWith("Door/ch1/") && rows(list)[0].endsWith(".jpg"));

		// One second of recording before it is turned off, so the finished file holds data.
		Thread.sleep(1000);
		tab(R.id.cb_maintab_fliptab_tab4);
		tab(R.id.cb_maintab_fliptab_tab2);
		files = open(main.get(), FileManagerActivity.class).get();
		list = files.findViewById(R.id.file_list);
		assertEquals(2, rows(list).length);
		// The finished recording is listed first and the snapshot second. Tapping the image row
		// shows file_image.
		assertTrue(rows(list)[0].endsWith(".mp4"));
		shadowOf(list).performItemClick(1);
		assertEquals(View.VISIBLE, files.findViewById(R.id.file_image).getVisibility());

		shadowOf(list).performItemClick(0);
		// The started intent carries the view intent inside EXTRA_INTENT.
		Intent view = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		// The provider is registered under its authority before the URI is opened. The
		// descriptor's size must equal the size of the file named by the URI's path.
		Robolectric.setupContentProvider(FileShareProvider.class, "com.pritevo.anycam.files");
		try (ParcelFileDescriptor file = files.getContentResolver().openFileDescriptor(view.getData(), "r")) {
			assertTrue(file.getStatSize() > 0);
			assertEquals(new File(view.getData().getPath()).length(), file.getStatSize());
		}
	}

	@Test
	public void aDevicesRecordingsAreListedAndOnePlaysToItsEnd() throws Exception {
		tab(R.id.cb_maintab_fliptab_tab7);
		ListActivity devices = open(main.get(), ListActivity.class).get();
		// The first row's button opens SearchPage for Door.
		devices.findViewById(R.id.fuckallButton).performClick();
		SearchPage search = open(devices, SearchPage.class).get();
		ListView list = search.findViewById(R.id.search_list);
		// Rows come from the device asynchronously. Three are expected, and the second is an alarm
		// recording on ch1.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list)[1].startsWith("ch1 ") && rows(list)[1].endsWith("alarm"));

		int mark = AppHost.output().length();
		shadowOf(list).performItemClick(0);
		ActivityController<RecordPlay> play = open(search, RecordPlay.class);
		assertEquals(rows(list)[0], ((TextView) play.get().findViewById(R.id.recorename)).getText().toString());
		assertEquals(0, new EyeSetting(play.get()).getSettingIdent().getChanIndex()); // the default channel
		EyeVideoView pane = play.get().findViewById(R.id.luxiangPlay);
		AppHost.waitFor(() -> pane.getBitmap() != null);
		AppHost.waitForOutput(mark, "play recording from");
		// Playback ends by itself, and the pane stops and drops its ident when the recording runs
		// out.
		AppHost.waitFor(() -> !pane.isRunning() && pane.getIndet() == null);
		assertTrue(!AppHost.output().substring(mark).contains("no such recording"));
	}

	@Test
	public void aDeviceThatDoesNotAnswerSaysSo() throws Exception {
		// The "current" extra names the device to search, the same key the edit screen returns in
		// DevicesTest.
		SearchPage search = Robolectric.buildActivity(SearchPage.class,
				new Intent(Intent.ACTION_VIEW).putExtra("current", "Gone")).setup().get();
		TextView message = search.findViewById(R.id.search_message);
		AppHost.waitFor(() -> message.getText().toString().equals(search.getString(R.string.search_no_answer, "Gone")));
	}

	@Test
	public void helpShowsTheVersionAndSendsFeedback() {
		tab(R.id.cb_maintab_fliptab_tab9);
		HelpAndFeedbackActivity help = open(main.get(), HelpAndFeedbackActivity.class).get();
		assertEquals("AnyCam version 1.0", ((TextView) help.findViewById(R.id.help_version)).getText().toString());
		help.findViewById(R.id.help_send).performClick();
		// Empty feedback is refused with help_empty, and no send intent is started.
		assertEquals(help.getString(R.string.help_empty), ShadowToast.getTextOfLatestToast());
		((EditText) help.findViewById(R.id.help_feedback)).setText("The talk button works");
		help.findViewById(R.id.help_send).performClick();
		// The send intent is wrapped in EXTRA_INTENT, and its text is the typed feedback.
		Intent send = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("The talk button works", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
