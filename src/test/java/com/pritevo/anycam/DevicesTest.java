/*
 * Drives adding, listing, editing and deleting devices through MainActivity, the add form
 * SydeFenAdd and ListActivity under Robolectric, starting with no devices stored. Each next screen
 * is built from the intent the previous one recorded, by open, which also checks its class.
 * Results are read from the panel rows, the list rows, toasts and whether an activity is
 * finishing. One test ends the host and starts a new process to show that saved devices come back.
 * setUp and tearDown both wipe the install, so no test sees another test's devices.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syririo.device.EyeDeviceManager;

/** Add by UID, add by address, LAN search, the device list with edit, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Replaced when a test ends the host and starts main again.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.freshInstall();
		main = AppHost.startMain();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.end();
		AppHost.freshInstall();
	}

	/** The panel's add button, then the given item of the add menu. */
	private void addMenu(int item) {
		// The add button opens a list dialog. Idling the main looper lets the dialog show before
		// an item is clicked, and idling again lets the chosen screen's start be recorded. Item 0
		// adds by UID, 1 by address and 2 runs the LAN search.
		main.get().findViewById(R.id.bt_frameshow_ptz_layout_add_device).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next start.
		// The class check fails the test if a different screen was opened.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Fills the visible fields (null leaves one as it is) and saves. */
	private static SydeFenAdd fill(SydeFenAdd add, String name, String uid, String host, String port) {
		// values and ids line up by index. User and password are always admin.
		String[] values = { name, uid, host, port, "admin", "admin" };
		int[] ids = { R.id.add_name, R.id.add_uid, R.id.add_host, R.id.add_port, R.id.add_user, R.id.add_password };
		for (int i = 0; i < ids.length; i++)
			if (values[i] != null)
				((EditText) add.findViewById(ids[i])).setText(values[i]);
		add.findViewById(R.id.add_save).performClick();
		// Idling lets the save's toast or finish take effect before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	private String[] panelNames() {
		ViewGroup devices = main.get().findViewById(R.id.frameshow_ptz_layout_devices);
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < devices.getChildCount(); i++)
			if (devices.getChildAt(i).getVisibility() == View.VISIBLE)
				names.add(((TextView) devices.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_device_tv)).getText().toString());
		return names.toArray(new String[0]);
	}

	private ActivityController<ListActivity> openList() {
		AppHost.tap(main.get().findViewById(R.id.cb_maintab_fliptab_tab0));
		return open(main.get(), ListActivity.class);
	}

	private static String listRow(ListActivity list, int row) {
		ExpandableListView rows = list.findViewById(R.id.lvDynamic);
		// Joins the title and content with a space, as in "Door GOO-1 1 channels".
		return ((TextView) rows.getChildAt(row).findViewById(R.id.titleText)).getText() + " "
				+ ((TextView) rows.getChildAt(row).findViewById(R.id.content_001)).getText();
	}

	@Test
	public void addByUidAndByAddressShowInPanelAndListAndSurviveANewStart() throws Exception {
		addMenu(0);
		// isFinishing shows that the save was accepted, because a rejected save keeps the form
		// open.
		assertTrue(fill(open(main.get(), SydeFenAdd.class).get(), "Door", "GOO-1", null, null).isFinishing());
		addMenu(1);
		assertTrue(fill(open(main.get(), SydeFenAdd.class).get(), "Garage", null, "127.0.0.1", "18102").isFinishing());
		assertEquals("[Door, Garage]", Arrays.toString(panelNames()));

		ListActivity list = openList().get();
		assertEquals("Door GOO-1 1 channels", listRow(list, 0));
		assertEquals("Garage 127.0.0.1 1 channels", listRow(list, 1));

		// Ending the host and starting a new process makes the panel read back only what was
		// saved.
		AppHost.end();
		AppHost.newProcess();
		main = AppHost.startMain();
		assertEquals("[Door, Garage]", Arrays.toString(panelNames()));
	}

	@Test
	public void mistakesGiveTheirMessageAndSaveNothing() {
		addMenu(0);
		// An empty name gives add_empty and the form stays open. The same form is then saved with
		// a name, and the UID already typed is kept.
		SydeFenAdd add = fill(open(main.get(), SydeFenAdd.class).get(), "", "GOO-1", null, null);
		assertFalse(add.isFinishing());
		assertEquals(add.getString(R.string.add_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(fill(add, "Door", null, null, null).isFinishing());

		addMenu(0);
		// GOO-1 already belongs to Door, so a new name still gives add_uid_used. A free UID with
		// the taken name Door then gives add_name_used.
		add = fill(open(main.get(), SydeFenAdd.class).get(), "Porch", "GOO-1", null, null);
		assertEquals(add.getString(R.string.add_uid_used), ShadowToast.getTextOfLatestToast());
		fill(add, "Door", "GOO-2", null, null);
		assertEquals(add.getString(R.string.add_name_used), ShadowToast.getTextOfLatestToast());

		addMenu(1);
		fill(open(main.get(), SydeFenAdd.class).get(), "Garage", null, "127.0.0.1", "18102");
		addMenu(1);
		// This uses the same host and port as Garage under another name, which gives
		// add_same_device. The panel still has only two rows.
		add = fill(open(main.get(), SydeFenAdd.class).get(), "Shed", null, "127.0.0.1", "18102");
		assertEquals(add.getString(R.string.add_same_device), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals("[Door, Garage]", Arrays.toString(panelNames()));
		// The test fails if the close-guard errors mention AbstractCursor.close.
		assertFalse("a cursor left open", ShadowCloseGuard.getErrors().toString().contains("AbstractCursor.close"));
	}

	@Test
	public void lanSearchListsTheDeviceStandInAndAddsIt() throws Exception {
		// Only this test in the file calls standIns, because only the search needs a device that
		// answers.
		AppHost.standIns();
		addMenu(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		// Search rows arrive asynchronously, so the dialog's adapter is polled.
		AppHost.waitFor(() -> rows.getAdapter().getCount() > 0);
		// A row is the UID, two spaces, then host:port.
		assertEquals(AppHost.CAM_UID + "  127.0.0.1:" + AppHost.CAM_PORT, rows.getAdapter().getItem(0));

		shadowOf(dialog).clickOnItem(0);
		SydeFenAdd add = open(main.get(), SydeFenAdd.class).get();
		assertEquals(AppHost.CAM_UID, ((EditText) add.findViewById(R.id.add_uid)).getText().toString());
		assertTrue(fill(add, "Found", null, null, null).isFinishing());
		assertEquals("[Found]", Arrays.toString(panelNames()));
		// The window focus is lost and regained before the first row is checked for the
		// search_added suffix.
		main.windowFocusChanged(false);
		main.windowFocusChanged(true);
		assertTrue(rows.getAdapter().getItem(0).toString().endsWith(add.getString(R.string.search_added)));
	}

	@Test
	public void theListOpensADeviceToRenameOrDeleteIt() {
		addMenu(0);
		fill(open(main.get(), SydeFenAdd.class).get(), "Door", "GOO-1", null, null);
		addMenu(0);
		fill(open(main.get(), SydeFenAdd.class).get(), "Hall", "GOO-2", null, null);

		ActivityController<ListActivity> list = openList();
		// findViewById returns the first match inside lvDynamic, which is the button on row 0,
		// Door.
		list.get().findViewById(R.id.lvDynamic).findViewById(R.id.fuckallButton).performClick();
		SydeFenAdd edit = open(list.get(), SydeFenAdd.class).get();
		assertEquals("Door", ((EditText) edit.findViewById(R.id.add_name)).getText().toString());
		fill(edit, "Front [door]", null, null, null);
		// Saving an edit sets result code 2 and puts the new name under "current".
		assertEquals(2, shadowOf(edit).getResultCode());
		assertEquals("Front [door]", shadowOf(edit).getResultIntent().getStringExtra("current"));
		assertEquals("[Hall, Front [door]]", Arrays.toString(panelNames()));
		// The result is handed to the list by hand, because separate controllers do not pass
		// results to each other. The list then finishes.
		shadowOf(list.get()).receiveResult(shadowOf(list.get()).getNextStartedActivityForResult().intent, 2,
				shadowOf(edit).getResultIntent());
		assertTrue(list.get().isFinishing());

		ViewGroup rows = main.get().findViewById(R.id.frameshow_ptz_layout_devices);
		// Row 1 is Front [door], which is selected here before the list reorders.
		rows.getChildAt(1).findViewById(R.id.frameshow_ptz_layout_device_ck).performClick();
		list = openList();
		assertEquals("Hall GOO-2 1 channels", listRow(list.get(), 0));
		assertEquals("Front [door] GOO-1 1 channels", listRow(list.get(), 1));
		// The list now puts Hall on row 0, so the first button opens Hall, which is then deleted.
		list.get().findViewById(R.id.lvDynamic).findViewById(R.id.fuckallButton).performClick();
		SydeFenAdd delete = open(list.get(), SydeFenAdd.class).get();
		delete.findViewById(R.id.add_delete).performClick();
		assertTrue(delete.isFinishing());
		assertEquals("[Front [door]]", Arrays.toString(panelNames()));
		ViewGroup channels = main.get().findViewById(R.id.frameshow_ptz_layout_channels);
		channels.getChildAt(0).findViewById(R.id.frameshow_ptz_layout_channel_ck).performClick(); // the selected second row is gone
	}

	@Test
	public void anEmptyListAsksToAddADevice() {
		ListActivity list = openList().get();
		// With no devices the list shows the shebeikong dialog at once. Its negative button
		// finishes the list and stores nothing.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.shebeikong), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		assertNull(EyeDeviceManager.getInstance().getDeviceInfo("Door"));
	}
}
