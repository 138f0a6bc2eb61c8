package view.ui.ptz.frameshow_ptz;

/**
 * Each press callback is expected to pair with the matching release callback, so a direction or
 * lens change runs only while the control is held.
 */
public interface OnFrameShowPTZListener {
	public void ptz_up_press();
	public void ptz_down_press();
	public void ptz_left_press();
	public void ptz_right_press();
	public void ptz_irisSmaller_press();
	public void ptz_irisBigger_press();
	public void ptz_lighten_press();
	public void ptz_darken_press();
	public void ptz_bigger_press();
	public void ptz_smaller_press();
	
	public void ptz_up_release();
	public void ptz_down_release();
	public void ptz_left_release();
	public void ptz_right_release();
	public void ptz_irisSmaller_release();
	public void ptz_irisBigger_release();
	public void ptz_lighten_release();
	public void ptz_darken_release();
	public void ptz_bigger_release();
	public void ptz_smaller_release();
	
	public void ptz_unlock_release();
	public void ptz_lock_release();
	
	public void add_device_click();
	/**
	 * Reports the device's name, the channel index and whether that channel is to stop (its box
	 * was unchecked) when a channel is tapped.
	 */
	public void channel_click(String deviceName, int channel_index, boolean stop);
	public void device_click(int index, boolean reselected);


}
