/*
 * Builds a panel from frameshow_ptz_layout and turns touches on it into calls on an
 * OnFrameShowPTZListener and on a tab-click listener. The panel holds a ViewFlipper of panels, a
 * second ViewFlipper of control pages, and rows of device and channel checkboxes. Control buttons
 * report a press through doPress on touch actions and a release through doRelease. doRelease also
 * works out which device or channel checkbox was clicked by scanning its row. setDevices and
 * selectDevice rebuild those rows, reusing inflated children and hiding the extras instead of
 * removing them. selectDeviceIndex is shared by device clicks, selectDevice and channel clicks, so
 * a channel click reports the name of the device at the index stored last.
 */
package view.ui.ptz.frameshow_ptz;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pritevo.anycam.R;

import syririo.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedList;

import view.ui.maintab.MainTab_scrolTab;

public class FrameShowPTZ extends LinearLayout implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * Loaded once in prepareAnimation and reused for every panel change of viewFlipper.
	 */
	private Animation standWithoutMove;
	private Animation pullBottomIn;
	private Animation pullBottomOut;

	/**
	 * viewFlipper shows child 0 as the base panel, child 1 as the PTZ controller and child 2 as
	 * the extra tab, going by isPTZ_ControllerShow and isMoreTabShow; ptzViewFlipper switches
	 * between control pages 0 and 1 on horizontal drags.
	 */
	private ViewFlipper viewFlipper;
	private ViewFlipper ptzViewFlipper;

	/**
	 * Every device row and every channel row holds a checkbox with the same id, so the id alone
	 * only tells doRelease which row kind was clicked; the row index is found by scanning.
	 */
	static final int deviceId = R.id.frameshow_ptz_layout_device_ck;
	static final int channelId = R.id.frameshow_ptz_layout_channel_ck;
	static final int addButtonId = R.id.bt_frameshow_ptz_layout_add_device;

	/**
	 * seleteIndex indexes tabIds with positions from this array, so it must not be longer than
	 * tabIds; with every entry Button, seleteIndex toggles no checkbox.
	 */
	private TabsStyle[] tabsStyles = { TabsStyle.Button, TabsStyle.Button,
			TabsStyle.Button, TabsStyle.Button, TabsStyle.Button };
	private enum TabsStyle {
		CheckBox, RadioButton, Button
	}

	/**
	 * The position in this array is the tab index passed to onTabClick.
	 */
	private int[] tabIds = { R.id.cb_maintab_fliptab_tab0,
			R.id.cb_maintab_fliptab_tab2, R.id.cb_maintab_fliptab_tab7,
			R.id.cb_maintab_fliptab_tab8, R.id.cb_maintab_fliptab_tab9 };
	// 控制按钮ID数组
	private int[] ctrlButtonIDs = { R.id.btn_frame_ptz_up,
			R.id.btn_frame_ptz_down, R.id.btn_frame_ptz_left,
			R.id.btn_frame_ptz_right, R.id.btn_frame_ptz_bigger,
			R.id.btn_frame_ptz_smaller, R.id.btn_frame_ptz_lighten,
			R.id.btn_frame_ptz_darken, R.id.btn_frame_ptz_irisbigger,
			R.id.btn_frame_ptz_irissmaller, R.id.btn_frame_ptz_lock,
			R.id.btn_frame_ptz_unlock };

	/**
	 * Compile-time constants so they can serve as switch case labels in doPress and doRelease;
	 * lock and unlock appear only in doRelease, so those two buttons report a release and never a
	 * press.
	 */
	private class PTZButtonIDs {
		static final int upId = R.id.btn_frame_ptz_up;
		static final int downId = R.id.btn_frame_ptz_down;
		static final int leftId = R.id.btn_frame_ptz_left;
		static final int rightId = R.id.btn_frame_ptz_right;
		static final int biggerId = R.id.btn_frame_ptz_bigger;
		static final int smallerId = R.id.btn_frame_ptz_smaller;
		static final int lightenId = R.id.btn_frame_ptz_lighten;
		static final int darkenId = R.id.btn_frame_ptz_darken;
		static final int irisBiggerId = R.id.btn_frame_ptz_irisbigger;
		static final int irisSmallerId = R.id.btn_frame_ptz_irissmaller;
		static final int lockId = R.id.btn_frame_ptz_lock;
		static final int unLockId = R.id.btn_frame_ptz_unlock;
	}

	// 设备列表
	LinkedList<EyeDeviceInfo> devices;
	// 设备布局

	LinearLayout devicesLinearLayout;

	// 通道布局

	LinearLayout channelsLinearLayout;
	// 加载上下文

	Context context;
	// 当前选择的设备

	private int selectDeviceIndex = 0;

	/**
	 * startX is the x of the last DOWN on ptzViewFlipper itself, read by onTouch; startX2 is the x
	 * of the last DOWN on a control button, read by pressListener; each measures a drag against
	 * the 50 px page-switch threshold.
	 */
	float startX, startX2;
	int moveNumber;
	int lastId;

	/**
	 * Both constructors run prepare, so the layout and listeners exist whether the view is built
	 * in code or inflated from XML.
	 */
	public FrameShowPTZ(Context context) {
		super(context);
		this.context = context;
		prepare();
	}

	public FrameShowPTZ(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	private TabsStyle[] getTabsStyles() {
		return tabsStyles;
	}

	/**
	 * Null until set; while null, a tab release only clears the pressed look and reports nothing.
	 */
	private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener;

	/**
	 * 加载布局
	 */
	private void prepare() {
		View v = LayoutInflater.from(context).inflate(
				R.layout.frameshow_ptz_layout, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The inflated layout is added before anything looks views up, and prepareAllMembers must
		// run before clearChannels and prepareTabs, since those read channelsLinearLayout and
		// search this view for the tab ids.
		FrameShowPTZ.this.addView(v, params);
		// 准备所有需要在得到布局后第一时间加载的对象
		prepareAllMembers(v);
		// 准备动画
		prepareAnimation();
		// 清理通道
		clearChannels();

		prepareTabs();
	}

	/**
	 * 设置监听器
	 * 
	 * @param onMainTab_FlipTabTabClickListener
	 */
	public void setOnMainTab_FlipTabTabClickListener(
			MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener) {
		// Read on each ACTION_UP of a tab, so it may be set or replaced at any time after
		// construction.
		this.onMainTab_FlipTabTabClickListener = onMainTab_FlipTabTabClickListener;
	}

	/**
	 * 获取监听器和所有被触动的控件之间的关系
	 */
	private void prepareTabs() {
		// Each id in tabIds must exist in the inflated layout, or the call on the lookup result
		// fails; all tabs share one listener, which tells them apart by view id.
		for (int i = 0; i < tabIds.length; i++)
			findViewById(tabIds[i]).setOnTouchListener(onTouchListener);

	}

	/**
	 * Id of the tab view last touched; onTouchListener writes it before getTouchTabIndex reads it.
	 */
	private int touchViewId;

	/**
	 * 获得当前模式的index
	 * 
	 * @return
	 */
	private int getTouchTabIndex() {
		// Linear search over tabIds; for example a touch on cb_maintab_fliptab_tab7 gives 2, and a
		// view not in the array gives -1.
		for (int i = 0; i < tabIds.length; i++)
			if (tabIds[i] == touchViewId)
				return i;

		return -1;
	}

	/**
	 * For a valid index the loop calls releaseAll once for each other position, so with index 2 of
	 * five tabs it runs four times and clears the pressed look set by pressIndex; the chosen tab
	 * is toggled only when its style is CheckBox.
	 */
	private void seleteIndex(int index) {
		if (index == -1) {
		} else {
			for (int i = 0; i < getTabsStyles().length; i++)
				if (i == index) {
					switch (getTabsStyles()[i]) {
					case CheckBox:
						CheckBox cb = (CheckBox) findViewById(tabIds[i]);
						cb.setChecked(!cb.isChecked());
						break;
					}
				} else {
					releaseAll();
				}
		}

	}

	/**
	 * Marks only the tab at index as pressed and clears every other; -1 leaves all states as they
	 * are.
	 */
	private void pressIndex(int index) {
		if (index == -1) {
		} else {
			for (int i = 0; i < tabIds.length; i++)
				findViewById(tabIds[i]).setPressed(i == index);
		}

	}

	private void releaseAll() {
		for (int i = 0; i < tabIds.length; i++)
			findViewById(tabIds[i]).setPressed(false);
	}

	/**
	 * 获取监听器和所有被触动的控件之间的关系
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		// X of the last DOWN; a MOVE more than 20 px to either side clears the pressed look, but
		// the following ACTION_UP still reports the tab click.
		float oldPressPointX = -1;

		// 监听器触发后的回掉方法
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The action is compared unmasked; only DOWN, UP and MOVE are handled, and any other
			// action only records the view id below.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("*********8");
				touchViewId = v.getId();
				pressIndex(getTouchTabIndex());
				oldPressPointX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// With a listener, the index is reported first, then the tab looks are updated; an
				// index of -1 is still passed to onTabClick.
				if (onMainTab_FlipTabTabClickListener != null) {
					touchViewId = v.getId();
					int index = getTouchTabIndex();
					onMainTab_FlipTabTabClickListener.onTabClick(index);
					seleteIndex(index);
				} else {
					releaseAll();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getX() < oldPressPointX - 20
						|| event.getX() > oldPressPointX + 20)
					releaseAll();
				break;
			}
			touchViewId = v.getId();
			// Returning true consumes the whole gesture, so the tab view's own click handling
			// never runs and this listener alone decides the click.
			return true;
		}
	};

	private void prepareAllMembers(View parentView) {
		// Control buttons get press events from touches and their release from the click listener;
		// the add-device button has only the click path.
		for (int i = 0; i < ctrlButtonIDs.length; i++) {
			parentView.findViewById(ctrlButtonIDs[i])
					.setOnTouchListener(pressListener);
			parentView.findViewById(ctrlButtonIDs[i])
					.setOnClickListener(releaseListener);
		}

		parentView.findViewById(addButtonId).setOnClickListener(
				releaseListener);

		viewFlipper = (ViewFlipper) parentView
				.findViewById(R.id.vf_frameshow_ptz_layout);
		ptzViewFlipper = (ViewFlipper) parentView
				.findViewById(R.id.vf_frameshow_ptz_viewfli);
		// Drags on the page area itself go to this class's onTouch, which uses the same 50 px page
		// rule as pressListener.
		ptzViewFlipper.setOnTouchListener(this);
		// With measureAllChildren off, children set to GONE, which ViewFlipper does for those not
		// shown, are left out of each flipper's size.
		viewFlipper.setMeasureAllChildren(false);
		ptzViewFlipper.setMeasureAllChildren(false);

		// 设备布局

		devicesLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.frameshow_ptz_layout_devices);

		// 通道布局

		channelsLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.frameshow_ptz_layout_channels);
	}

	/**
	 * 准备动画
	 */
	private void prepareAnimation() {
		// The left and right page animations are not kept here; they are loaded fresh on each page
		// switch.
		standWithoutMove = AnimationUtils.loadAnimation(context,
				R.anim.stand_without_move);
		pullBottomIn = AnimationUtils.loadAnimation(context,
				R.anim.pull_bottom_in);
		pullBottomOut = AnimationUtils.loadAnimation(context,
				R.anim.pull_bottom_out);
	}

	/**
	 * While null, press and release events from every button are dropped.
	 */
	OnFrameShowPTZListener onFrameShowCtrlListener;

	public void setOnFrameShowCtrlListener(
			OnFrameShowPTZListener onFrameShowCtrlListener) {
		this.onFrameShowCtrlListener = onFrameShowCtrlListener;
	}

	private View.OnTouchListener pressListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking the action keeps pointer index bits out of the comparison.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 点击
			case MotionEvent.ACTION_DOWN:
				// A tap reports a press at DOWN and again at UP, and its release then comes from
				// releaseListener.
				startX2 = event.getX();
				break;
			// 抬起
			case MotionEvent.ACTION_UP:
				startX = 0;
				// A finger lifted off the button gets no click, so its release is sent here.
				if (!v.isPressed()) {
					doRelease(v);
					return false;
				}
				break;
			// 取消
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture gets its release here and skips doPress, so a held button
				// never stays reported as pressed.
				startX = 0;
				doRelease(v);
				return false;
			// 移动
			case MotionEvent.ACTION_MOVE:
				// Example: DOWN at x 100 and MOVE to x 160 gives 60, above 50, so page 0 is shown;
				// MOVE to x 40 gives -60 and shows page 1. The displayed-child check keeps
				// repeated MOVE events from restarting the animation.
				float line = event.getX() - startX2;
				if (line > 50) {
					if (ptzViewFlipper.getDisplayedChild() != 0) {
						Animation rInAnim = AnimationUtils.loadAnimation(
								context, R.anim.pull_left_in);
						Animation rOutAnim = AnimationUtils.loadAnimation(
								context, R.anim.pull_left_out);
						ptzViewFlipper.setInAnimation(rInAnim);
						ptzViewFlipper.setOutAnimation(rOutAnim);
						ptzViewFlipper.setDisplayedChild(0);
					}
				}
				if (line < -50) {
					if (ptzViewFlipper.getDisplayedChild() != 1) {
						Animation lInAnim = AnimationUtils.loadAnimation(
								context, R.anim.push_left_in);
						Animation lOutAnim = AnimationUtils.loadAnimation(
								context, R.anim.push_left_out);
						ptzViewFlipper.setInAnimation(lInAnim);
						ptzViewFlipper.setOutAnimation(lOutAnim);
						ptzViewFlipper.setDisplayedChild(1);
					}
				}
				break;
			default:
				break;
			}
			// Runs on every touch action but a release sent above, including each MOVE, so a
			// press callback can fire many times during one hold.
			doPress(v);
			// Returning false lets the button keep its own handling, so the click listener still
			// delivers the release of a tap.
			return false;
		}

	};

	/**
	 * Shared by the control buttons, the add-device button and every device and channel checkbox;
	 * doRelease tells them apart by view id.
	 */
	private View.OnClickListener releaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doRelease(v);
		}
	};

	/**
	 * 处理press事件
	 * 
	 * @param v
	 */
	private void doPress(View v) {
		// Only the ten direction, zoom, brightness and iris ids have a press callback; any other
		// id, lock and unlock included, falls through silently.
		if (onFrameShowCtrlListener != null) {
			switch (v.getId()) {
			case PTZButtonIDs.upId:
				onFrameShowCtrlListener.ptz_up_press();
				break;
			case PTZButtonIDs.downId:
				onFrameShowCtrlListener.ptz_down_press();
				break;
			case PTZButtonIDs.leftId:
				onFrameShowCtrlListener.ptz_left_press();
				break;
			case PTZButtonIDs.rightId:
				onFrameShowCtrlListener.ptz_right_press();
				break;
			case PTZButtonIDs.biggerId:
				onFrameShowCtrlListener.ptz_bigger_press();
				break;
			case PTZButtonIDs.smallerId:
				onFrameShowCtrlListener.ptz_smaller_press();
				break;
			case PTZButtonIDs.lightenId:
				onFrameShowCtrlListener.ptz_lighten_press();
				break;
			case PTZButtonIDs.darkenId:
				onFrameShowCtrlListener.ptz_darken_press();
				break;
			case PTZButtonIDs.irisBiggerId:
				onFrameShowCtrlListener.ptz_irisBigger_press();
				break;
			case PTZButtonIDs.irisSmallerId:
				onFrameShowCtrlListener.ptz_irisSmaller_press();
				break;
			}
		}

	}

	/**
	 * 处理release事件
	 * 
	 * @param v
	 */
	private void doRelease(View v) {
		// The add-device, lock, unlock, device and channel ids have only a release path, so their
		// whole action is reported from here.
		if (onFrameShowCtrlListener != null) {
			switch (v.getId()) {
			case addButtonId:
				onFrameShowCtrlListener.add_device_click();
				break;
			case PTZButtonIDs.upId:
				onFrameShowCtrlListener.ptz_up_release();
				break;
			case PTZButtonIDs.downId:
				onFrameShowCtrlListener.ptz_down_release();
				break;
			case PTZButtonIDs.leftId:
				onFrameShowCtrlListener.ptz_left_release();
				break;
			case PTZButtonIDs.rightId:
				onFrameShowCtrlListener.ptz_right_release();
				break;
			case PTZButtonIDs.biggerId:
				onFrameShowCtrlListener.ptz_bigger_release();
				break;
			case PTZButtonIDs.smallerId:
				onFrameShowCtrlListener.ptz_smaller_release();
				break;
			case PTZButtonIDs.lightenId:
				onFrameShowCtrlListener.ptz_lighten_release();
				break;
			case PTZButtonIDs.darkenId:
				onFrameShowCtrlListener.ptz_darken_release();
				break;
			case PTZButtonIDs.irisBiggerId:
				onFrameShowCtrlListener.ptz_irisBigger_release();
				break;
			case PTZButtonIDs.irisSmallerId:
				onFrameShowCtrlListener.ptz_irisSmaller_release();
				break;
			case PTZButtonIDs.lockId:
				onFrameShowCtrlListener.ptz_lock_release();
				break;
			case PTZButtonIDs.unLockId:
				onFrameShowCtrlListener.ptz_unlock_release();
				break;
			case deviceId:
				// Scans rows for the one whose checkbox is v; if none matches the loop ends at the
				// child count. Hidden rows are counted too. Example: a click on the second of
				// three rows gives 1, device_click receives true only if 1 was already the stored
				// index, and 1 is then stored.
				int deviceIndex = 0;
				for (deviceIndex = 0; deviceIndex < devicesLinearLayout
						.getChildCount(); deviceIndex++) {
					View devicecb = devicesLinearLayout.getChildAt(deviceIndex)
							.findViewById(deviceId);
					if (devicecb != null && devicecb.equals(v)) {
						break;
					}
				}
				onFrameShowCtrlListener.device_click(deviceIndex,
						selectDeviceIndex == deviceIndex);
				selectDeviceIndex = deviceIndex;
				break;
			case channelId:
				// Same scan as for devices, over the channel rows; rows hidden by refreshChannel
				// still count toward the index.
				int channelIndex = 0;
				for (channelIndex = 0; channelIndex < channelsLinearLayout
						.getChildCount(); channelIndex++) {
					View channelcb = channelsLinearLayout.getChildAt(
							channelIndex).findViewById(channelId);
					if (channelcb != null && channelcb.equals(v)) {
						break;
					}
				}
				if (devices != null && selectDeviceIndex < devices.size()) {
					// Uses the device index stored by the last device click or selectDevice; a
					// shorter list set since then leaves no device to play.
					String deviceName = devices.get(selectDeviceIndex)
							.getDeviceName();
					// A CheckBox toggles itself before its click listener runs, so the negated
					// isChecked is the state the box had before this click.
					onFrameShowCtrlListener.channel_click(deviceName,
							channelIndex, !((CheckBox) v).isChecked());
				}

				break;
			}
		}
	}

	/**
	 * 显示ptz控制界面
	 * 
	 * @param isShow
	 */
	public void showPTZ_Controller(boolean isShow) {
		// Both branches go through viewFlipper; the private methods below choose the animations.
		if (isShow)
			showPTZ_Controller();
		else
			hidePTZ_Controller();
	}

	public boolean isPTZ_ControllerShow() {
		// True only while child 1 is displayed; the extra tab at child 2 counts as not shown.
		return viewFlipper.getDisplayedChild() == 1;
	}

	/**
	 * 显示控制按钮
	 */
	public void showController(boolean show) {
		// GONE also frees the flipper's space in the parent, unlike INVISIBLE.
		if (show)
			viewFlipper.setVisibility(View.VISIBLE);
		else
			viewFlipper.setVisibility(View.GONE);
	}

	public void showPTZ() {
		// Returns to child 0 from child 1 or child 2 with the pull-bottom-out animation; while
		// child 0 is already shown nothing changes.
		if (viewFlipper.getDisplayedChild() == 1) {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(0);
		} else if (viewFlipper.getDisplayedChild() == 2) {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(0);
		}

	}

	/**
	 * 设置设备组
	 * 
	 * @param devices
	 */
	public void setDevices(LinkedList<EyeDeviceInfo> devices) {
		// Keeps the caller's list itself; later changes to it show up in the rows only after
		// another setDevices or refresh.
		this.devices = devices;
		refreshDevice();
	}

	/**
	 * 清理通道列表的内容
	 */
	public void clearChannels() {
		// A count of 0 makes every channel row INVISIBLE rather than GONE, so the row keeps its
		// space.
		refreshChannel(0);
	}

	/**
	 * 判断设备是否被选中
	 * 
	 * @param deviceIndex
	 * @return
	 */
	public boolean isDeviceSelect(int deviceIndex) {
		boolean isCheck = false;
		// Indexes past the last row give false; rows hidden after a shorter list still answer with
		// their old checked state.
		if (deviceIndex < devicesLinearLayout.getChildCount()) {
			CheckBox cb = (CheckBox) devicesLinearLayout.getChildAt(
					deviceIndex).findViewById(deviceId);
			isCheck = cb.isChecked();
		}
		return isCheck;
	}

	/**
	 * 选择通道
	 * 
	 * @param channelIndex
	 * @param channelsIndexNM
	 */
	public void selectChannel(int channelIndex, ArrayList<Integer> channelsIndexNM) {
		// Nothing runs unless channelIndex is below the row count. For each row the final checked
		// state comes from channelsIndexNM: checked when the row index is in it, unchecked
		// otherwise, and all unchecked when the list is null or empty. Example: four rows,
		// channelIndex 0 and a list of 1 and 3 leave rows 1 and 3 checked.
		int count = channelsLinearLayout.getChildCount();
		if (channelIndex < count)
			for (int i = 0; i < count; i++) {
				((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(
						channelId)).setChecked(i == channelIndex);
				if (channelsIndexNM != null && !channelsIndexNM.isEmpty()) {
					for (int j = 0; j < channelsIndexNM.size(); j++) {
						if (channelsIndexNM.get(j) == i) {
							((CheckBox) channelsLinearLayout.getChildAt(i)
									.findViewById(channelId)).setChecked(true);
							break;
						} else {
							((CheckBox) channelsLinearLayout.getChildAt(i)
									.findViewById(channelId)).setChecked(false);
						}
					}
				} else {
					((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(
							channelId)).setChecked(false);
				}
			}
	}

	/**
	 * 清除所有通道选中
	 */
	public void cancleAllChannels() {
		// Hidden rows are unchecked too, since the loop covers every child.
		int count = channelsLinearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(
					channelId)).setChecked(false);
		}
	}

	/**
	 * 设置选中设备
	 */

	public void selectDevice(int deviceIndex) {
		// Needs devices to be set and devicesLinearLayout to hold at least as many rows, as
		// setDevices provides. Out-of-range indexes change nothing.
		int len = devices.size();
		if (deviceIndex < len && deviceIndex >= 0) {
			selectDeviceIndex = deviceIndex;
			for (int i = 0; i < len; i++) {

				((CheckBox) devicesLinearLayout.getChildAt(i).findViewById(
						deviceId)).setChecked(i == deviceIndex);
			}
			EyeDeviceInfo eyeDevice = devices.get(deviceIndex);
			// A total of 0 is shown as one channel, so a selected device always has at least one
			// channel row; a total of 4 gives rows labelled 1 to 4.
			int channalCount = eyeDevice.getChanTotal();
			if (channalCount == 0)
				channalCount = 1;
			refreshChannel(channalCount);
		}
	}

	/**
	 * 获得目前的选择设备
	 * 
	 * @return
	 */
	public EyeDeviceInfo getSelectDevice() {
		// Null when the stored index lies past the end of the current list, as after a shorter
		// list was set.
		return selectDeviceIndex >= devices.size() ? null : devices
				.get(selectDeviceIndex);
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 */
	public void updataStatus(EyeDeviceInfo device, int status) {
		// Devices are matched with indexOf, so the row is the one at the first list entry equal to
		// device.
		if (device == null || devices == null)
			return;
		int index = devices.indexOf(device);
		if (index == -1)
			return;
		int chanTotal = device.getChanTotal();
		if (devicesLinearLayout != null) {
			View c = devicesLinearLayout.getChildAt(index);
			if (c != null) {
				// Devices for which getWlanSearch is false get the looping two-frame background
				// whatever the status.
				if (!device.getWlanSearch()) {
					setAnimation(c.findViewById(deviceId), chanTotal);
				} else {
					// A status of 1 picks an online drawable and 0 or -1 an offline one; any other
					// value leaves the background unchanged. A total above 1 picks the first
					// drawable pair, otherwise the second.
					if (status == 1) {
						if (chanTotal > 1)
							c.findViewById(deviceId)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_dvronline);
						else
							c.findViewById(deviceId)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_nvronline);
					} else if (status == 0 || status == -1) {
						if (chanTotal > 1)
							c.findViewById(deviceId)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_dvroffline);
						else
							c.findViewById(deviceId)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_nvroffline);
					}
				}

			}
		}
	}

	/**
	 * 根据当前FrameShow选择信息，刷新PTZ界面
	 * 
	 * @param deviceSL
	 * @param channelIndexFC
	 * @param channelsIndexNM
	 */
	public void refreshFrameShowPTZ(EyeDeviceInfo deviceSL,
			int channelIndexFC, ArrayList<Integer> channelsIndexNM) {
		// selectDevice rebuilds the channel rows unchecked, so it must run before selectChannel
		// sets the checks, or they would be wiped.
		selectDevice(deviceSL);
		selectChannel(channelIndexFC, channelsIndexNM);
	}

	/**
	 * 设置选中设备
	 */
	private void selectDevice(EyeDeviceInfo device) {
		// Unlike selectDevice(int), a null list or a device not in the list clears the channel
		// rows instead of leaving them as they were.
		if (devices == null) {
			clearChannels();
		} else {
			int deviceIndex = devices.indexOf(device);
			int len = devices.size();
			if (deviceIndex >= 0 && deviceIndex < len) {
				selectDeviceIndex = deviceIndex;
				for (int i = 0; i < len; i++) {
					((CheckBox) devicesLinearLayout.getChildAt(i).findViewById(
							deviceId)).setChecked(i == deviceIndex);
				}
				EyeDeviceInfo eyeDevice = devices.get(deviceIndex);
				int channalCount = eyeDevice.getChanTotal();
				if (channalCount == 0)
					channalCount = 1;
				refreshChannel(channalCount);
			} else {
				clearChannels();
			}
		}
	}

	/**
	 * 刷新通道列表
	 * 
	 * @param channelCount
	 */
	private void refreshChannel(int channelCount) {
		// Rows are reused in order and inflated only past the existing count; extra rows become
		// GONE. Example: six rows and channelCount 4 relabel rows 0 to 3 as 1 to 4, uncheck and
		// show them, and hide rows 4 and 5.
		int count = channelsLinearLayout.getChildCount();
		if (channelCount == 0) {
			for (int i = 0; i < count; i++)
				channelsLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < channelCount; i++) {
			// Reused rows get their listener and unchecked state set again, so a channel shows no
			// checked state left from another device.
			if (i <= count - 1) {
				View c = channelsLinearLayout.getChildAt(i);
				((TextView) c.findViewById(R.id.frameshow_ptz_layout_channel_tv))
						.setText(String.valueOf(i + 1));
				c.findViewById(R.id.frameshow_ptz_layout_channel_ck)
						.setOnClickListener(releaseListener);
				((CheckBox) c.findViewById(R.id.frameshow_ptz_layout_channel_ck))
						.setChecked(false);
				c.setVisibility(View.VISIBLE);
			} else {
				View child = LayoutInflater.from(context).inflate(
						R.layout.frameshow_ptz_layout_channel, null);
				((TextView) child
						.findViewById(R.id.frameshow_ptz_layout_channel_tv))
						.setText(String.valueOf(i + 1));
				child.findViewById(R.id.frameshow_ptz_layout_channel_ck)
						.setOnClickListener(releaseListener);
				((CheckBox) child
						.findViewById(R.id.frameshow_ptz_layout_channel_ck))
						.setChecked(false);
				channelsLinearLayout.addView(child, params);
			}
		}
		if (count > channelCount) {
			for (int i = channelCount; i < count; i++) {
				channelsLinearLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置动画
	 * 
	 * @param view
	 */
	private void setAnimation(View view) {
		// Fades alpha from 0.1 to 1.0 over 200 ms and back again, repeating without end.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.setAnimation(alphaAnimation);
		alphaAnimation.start();
	}

	private void setAnimation(View view, int chanTotal) {
		// Two 300 ms frames looping give a 600 ms blink; setting a background resource later, as
		// updataStatus does, replaces this drawable and ends the blink.
		AnimationDrawable frameAnimation = new AnimationDrawable();
		if (chanTotal <= 1) {
			frameAnimation
					.addFrame(
							getResources()
									.getDrawable(
											R.drawable.frameshow_ptz_layout_device_bg_nvronline),
							300);
			frameAnimation
					.addFrame(
							getResources()
									.getDrawable(
											R.drawable.frameshow_ptz_layout_device_bg_nvroffline),
							300);
		} else {
			frameAnimation
					.addFrame(
							getResources()
									.getDrawable(
											R.drawable.frameshow_ptz_layout_device_bg_dvronline),
							300);
			frameAnimation
					.addFrame(
							getResources()
									.getDrawable(
											R.drawable.frameshow_ptz_layout_device_bg_dvroffline),
							300);
		}
		frameAnimation.setOneShot(false);
		view.setBackgroundDrawable(frameAnimation);
		frameAnimation.start();
	}

	/**
	 * 刷新设备组列表
	 */
	private void refreshDevice() {
		int count = devicesLinearLayout.getChildCount();

		// An empty or null list hides every device row as INVISIBLE and clears the channels,
		// leaving selectDeviceIndex as it was.
		if (devices == null || devices.isEmpty()) {
			// 清掉所有
			for (int i = 0; i < count; i++)
				devicesLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			clearChannels();
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int len = devices.size();

		for (int i = 0; i < len; i++) {
			EyeDeviceInfo eyedevice = devices.get(i);
			String deviceName = eyedevice.getDeviceName();
			int chanTotal = eyedevice.getChanTotal();

			// Rows are reused by position; a reused row keeps its checked state and only has its
			// label, listener, background and visibility reset.
			if (i <= count - 1) {
				View c = devicesLinearLayout.getChildAt(i);
				((TextView) c
						.findViewById(R.id.frameshow_ptz_layout_device_tv))
						.setText(deviceName);
				c.findViewById(R.id.frameshow_ptz_layout_device_ck)
						.setOnClickListener(releaseListener);
				// Devices for which getWlanSearch is false blink; the others get a fixed
				// background.
				if (!eyedevice.getWlanSearch()) {
					setAnimation(c.findViewById(deviceId), chanTotal);
				} else {
					// Devices with one channel or fewer are set from getStatus here; multi-channel
					// ones as updataStatus shows a status.
					if (chanTotal <= 1) {
						if (eyedevice.getStatus() == 1) {
							c.findViewById(R.id.frameshow_ptz_layout_device_ck)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_nvronline);
						} else {
							c.findViewById(R.id.frameshow_ptz_layout_device_ck)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_nvroffline);
						}
					} else
						updataStatus(eyedevice, eyedevice.getStatus());
				}
				c.setVisibility(View.VISIBLE);
			} else {
				View child = LayoutInflater.from(context).inflate(
						R.layout.frameshow_ptz_layout_device, null);
				((TextView) child
						.findViewById(R.id.frameshow_ptz_layout_device_tv))
						.setText(deviceName);
				child.findViewById(R.id.frameshow_ptz_layout_device_ck)
						.setOnClickListener(releaseListener);
				child.setVisibility(View.VISIBLE);
				// The new row must be added before updataStatus runs, since that method finds the
				// row by the device's list index.
				devicesLinearLayout.addView(child, params);
				if (!eyedevice.getWlanSearch()) {
					setAnimation(child.findViewById(deviceId), chanTotal);
				} else {
					if (chanTotal <= 1) {
						if (eyedevice.getStatus() == 1) {
							child.findViewById(R.id.frameshow_ptz_layout_device_ck)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_nvronline);
						} else {
							child.findViewById(R.id.frameshow_ptz_layout_device_ck)
									.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_nvroffline);
						}
					} else
						updataStatus(eyedevice, eyedevice.getStatus());
				}
			}
		}
		// Rows past the list length become GONE, so they take no space but stay for reuse by a
		// longer list.
		if (count > len) {
			for (int i = len; i < count; i++)
				devicesLinearLayout.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * 显示遥控器控制布局
	 */
	private void showPTZ_Controller() {
		// From child 0 the controller slides in over a still base panel; from child 1 or 2 it
		// switches with only the pull-bottom-out animation.
		if (viewFlipper.getDisplayedChild() == 0) {// 想上
			viewFlipper.setInAnimation(pullBottomIn);
			viewFlipper.setOutAnimation(standWithoutMove);
			viewFlipper.setDisplayedChild(1);
		} else {// 想下
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(1);
		}
	}

	/**
	 * 隐藏遥控器控制布局
	 */
	private void hidePTZ_Controller() {
		// Also leaves the extra tab at child 2, since it always shows child 0.
		viewFlipper.setInAnimation(null);
		viewFlipper.setOutAnimation(pullBottomOut);
		viewFlipper.setDisplayedChild(0);
	}

	/**
	 * 是否显示附加界面
	 * 
	 * @return
	 */
	public boolean isMoreTabShow() {
		return viewFlipper.getDisplayedChild() == 2;
	}

	/**
	 * 显示数值附加界面
	 * 
	 * @param show
	 */
	public void showMoreTab(boolean show) {
		// Opening uses the same slide-in pair as showPTZ_Controller; closing always returns to
		// child 0, whichever child was shown.
		if (show) {
			viewFlipper.setInAnimation(pullBottomIn);
			viewFlipper.setOutAnimation(standWithoutMove);
			viewFlipper.setDisplayedChild(2);
		} else {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(0);
		}
	}

	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A horizontal travel above 120 px to the right shows the previous page and below -120 px
		// the next; smaller travel changes nothing, but the fling is still reported as handled.
		if (e2.getX() - e1.getX() > 120) {
			Animation rInAnim = AnimationUtils.loadAnimation(context,
					R.anim.pull_left_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(context,
					R.anim.pull_left_out);

			ptzViewFlipper.setInAnimation(rInAnim);
			ptzViewFlipper.setOutAnimation(rOutAnim);

			ptzViewFlipper.showPrevious();

		} else if (e2.getX() - e1.getX() < -120) {

			Animation lInAnim = AnimationUtils.loadAnimation(context,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(context,
					R.anim.push_left_out);

			ptzViewFlipper.setInAnimation(lInAnim);
			ptzViewFlipper.setOutAnimation(lOutAnim);
			ptzViewFlipper.showNext();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every action so ptzViewFlipper keeps receiving the whole gesture,
		// including MOVE events after DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 点击
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		// 抬起
		case MotionEvent.ACTION_UP:
			startX = 0;
			break;
		// 取消
		case MotionEvent.ACTION_CANCEL:
			startX = 0;
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			// Measured from startX of the DOWN on the flipper; example: DOWN at x 200 and MOVE to
			// x 130 gives -70 and shows page 1, while a value between -50 and 50 keeps the current
			// page.
			float line = event.getX() - startX;
			if (line > 50) {
				if(ptzViewFlipper.getDisplayedChild()!=0){
					Animation rInAnim = AnimationUtils.loadAnimation(context,
							R.anim.pull_left_in);
					Animation rOutAnim = AnimationUtils.loadAnimation(context,
							R.anim.pull_left_out);

					ptzViewFlipper.setInAnimation(rInAnim);
					ptzViewFlipper.setOutAnimation(rOutAnim);
					ptzViewFlipper.setDisplayedChild(0);
				}
				
			}
			if (line < -50) {
				if(ptzViewFlipper.getDisplayedChild()!=1){
					Animation lInAnim = AnimationUtils.loadAnimation(context,
							R.anim.push_left_in);
					Animation lOutAnim = AnimationUtils.loadAnimation(context,
							R.anim.push_left_out);

					ptzViewFlipper.setInAnimation(lInAnim);
					ptzViewFlipper.setOutAnimation(lOutAnim);
					ptzViewFlipper.setDisplayedChild(1);
				}
			}
			break;
		default:
			break;
		}
		return true;
		
	}
}
