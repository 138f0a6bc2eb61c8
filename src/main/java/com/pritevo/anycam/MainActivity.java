/*
 * Main screen of the camera viewer. It ties together three parts: the multi-pane video view
 * (AllViewSet), the bottom tab bar (MainTab_scrolTab) and the device/PTZ side panel
 * (FrameShowPTZ). onCreate only builds the views. The first time the window gains focus, it loads
 * the device store, registers this activity with the device manager, status updater, alarm
 * listener and a connectivity receiver, and may play a channel named by an alarm intent. Taps on
 * the tab bars and the PTZ panel become calls on mPadView or new activities. Callbacks from
 * mPadView and the device manager flow back through refreshFrameShowPTZ and the tab setters,
 * keeping the panel's selected device and checked channels in step with what the panes play.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gooclinet.adapter.EyeFrameQueue;
import com.gooclinet.adapter.SoftSettingDB;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.SourceIdent;
import com.sydefen.comm.UpdataStatus;
import com.scott.crash.CrashHandler;
import com.obvaLia.ConnectionChangeReceiver;
import com.video.h264.GlobalUtil;
import com.view.AllViewSet;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.util.ArrayList;
import java.util.LinkedList;

import view.ui.maintab.MainTab_scrolTab;
import view.ui.ptz.frameshow_ptz.FrameShowPTZ;
import view.ui.ptz.frameshow_ptz.OnFrameShowPTZListener;

/**
 * Implements five callback interfaces, so the status updater, the pad view, the alarm listener,
 * the crash handler and the device manager all report into this one activity and share its three
 * view fields.
 */
public class MainActivity extends Activity implements UpdataStatus.OnStatusCallBack,
        AllViewSet.viewCallBack, AlarmListener.AlarmCallBack, CrashHandler.ERRORCallBack , EyeDeviceManager.DeviceManagerCallBack
{
    /**
     * Codes accepted by onPadViewButtonClick; ButtonSetting2 has no case there and falls through
     * to default.
     */
    public class ButtonId
    {
        public static final int ButtonHelp      = 0x01;
        public static final int ButtonSetting2  = 0x02;
        public static final int ButtonSetting   = 0x03;
        public static final int ButtonSetting3  = 0x04;

    }


    /**
     * Assigned in initView and dereferenced without null checks by most handlers, so initView must
     * run before any callback can arrive; onCreate guarantees that.
     */
    AllViewSet mPadView;
    /**
     * Stays null until the LAN search option of addDevice is picked; kept so onWindowFocusChanged
     * can refresh its list when focus returns from that search.
     */
    AddDeviceDialog addDialog;
    /**
     * Guards the one-time setup in onWindowFocusChanged; it is never reset, so regaining focus
     * later does not register the listeners and receiver a second time.
     */
    private boolean hasInit;

    private MainTab_scrolTab mainTab_scrollTab;
    private FrameShowPTZ frameShowPTZ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initView runs before the crash handler is armed, because error() calls
        // mPadView.stopPlay() and needs the view in place.
        this.initView();
        CrashHandler.getInstance().init(this);
    }

    /**
     * 设置程序图标标并显示数字角标的方法
     */
    private void addShortcutThread() {
        // Cycles the launcher shortcut badge through 1 to 9, removing and re-adding the shortcut
        // each time and waiting 3 s between steps, so the whole run takes about 27 s on its own
        // thread.
        new Thread() {
            @Override
            public void run() {

                for (int i = 1; i < 10; i++) {
                    try {
                        MainActivity.this.delShortcut();

                        MainActivity.this.addShortcut(i);
                        this.sleep(3000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * 设置程序图标并显示数字角标的方法
     */
    private void addShortcut(int number){
        // Asks the launcher to install a shortcut that opens LoadingActivity, with the app name as
        // its label and a badge-drawn copy of the app icon as its image.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));

        // "duplicate" false asks the launcher not to add a second icon with the same name.
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(this, LoadingActivity.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
        // The bitmap comes from R.drawable.icon cast to BitmapDrawable, so that resource has to be
        // a bitmap.
        Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon)).getBitmap();
        bitmap = generatorContactCountIcon(bitmap, number);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        sendBroadcast(shortcut);

    }

    /**
     * 删除程序图标的方法
     */
    private void delShortcut(){
        // Launchers match the shortcut to remove by name and launch intent, so both must be built
        // exactly as in addShortcut.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(this, LoadingActivity.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        sendBroadcast(shortcut);
    }

    /**
     * Scales the source bitmap into a new square of the system icon size, then draws count in bold
     * red 25 px text near the top right. With iconSize 48 the text starts at x = 30 with its
     * baseline at y = 20.
     */
    private Bitmap generatorContactCountIcon(Bitmap bitmap, int count){

        // getDimension returns pixels as a float; the cast truncates, for example 72.0 gives 72.
        int iconSize = (int) this.getResources().getDimension(android.R.dimen.app_icon_size);

        Log.d("", "the icon size is " + iconSize);

        Bitmap icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(icon);

        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize,iconSize);
        canvas.drawBitmap(bitmap, src, dst, iconPaint);

        Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        countPaint.setColor(Color.RED);
        countPaint.setTextSize(25f);
        countPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(String.valueOf(count), iconSize-18, 20, countPaint);
        return icon;

    }

    private void initView()
    {
        // initButton must come before initLayout, because initLayout sets the visibility of
        // mainTab_scrollTab, which initButton looks up.
        this.initButton();
        this.initLayout();
        mPadView = (AllViewSet) findViewById(R.id.view_set);
        // Passes this activity, which implements AllViewSet.viewCallBack, so pane events come back
        // to the on... methods below.
        mPadView.init(this);
    }

    private void initButton()
    {
        mainTab_scrollTab = (MainTab_scrolTab) findViewById(R.id.maintab_fliptab_padui_style2);
        mainTab_scrollTab
                .setOnMainTab_FlipTabTabClickListener(onMainTab_FlipTabTabClickListener);
    }

    private void initLayout()
    {
        frameShowPTZ = (FrameShowPTZ) findViewById(R.id.midle);
        // The panel gets two listeners: one for PTZ and device actions, and one for its own "more"
        // tabs, whose indices differ from the main bar's.
        frameShowPTZ.setOnFrameShowCtrlListener(onPTZListener);
        frameShowPTZ.setOnMainTab_FlipTabTabClickListener(onMoreTabClickListener);

        // In portrait, both the tab bar and the side panel show; in landscape, both are hidden so
        // the video fills the screen. Any other orientation value leaves the layout defaults.
        // onConfigurationChanged repeats this rule.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mainTab_scrollTab.setVisibility(View.VISIBLE);
            frameShowPTZ.setVisibility(View.VISIBLE);

        }
        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mainTab_scrollTab.setVisibility(View.GONE);
            frameShowPTZ.setVisibility(View.GONE);
        }
    }

    /**
     * action 0 asks for a lock password and 1 for an unlock password; the same value goes to
     * remoteLock, and both title and empty-input message are picked from it.
     */
    private void showLockDialog(int action)
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, because the AlertDialog supplies the container.
        final View dialoglayout = inflater.inflate(R.layout.dialog_password,
                null);

        final EditText passWordText = (EditText) dialoglayout
                .findViewById(R.id.editText3);
        passWordText.setSingleLine(true);

        new AlertDialog.Builder(this).setView(dialoglayout)
                .setTitle(action == 0 ? R.string.lock_password : R.string.unlock_password)
                .setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        String passWord = passWordText.getText().toString();

                        // The dialog has already closed when the positive button fires, so an
                        // empty password is handled by showing a toast and opening a fresh dialog
                        // with the same action.
                        if(passWord.equals(""))
                        {
                            Toast.makeText(MainActivity.this, action == 0 ? R.string.lock_password_null : R.string.unlock_password_null , Toast.LENGTH_SHORT).show();
                            showLockDialog(action);
                        }
                        else
                        {
                            mPadView.remoteLock(passWord, action);
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }

    // 设置
    private void Settings()
    {
        // Goes through onPadViewButtonClick, so the settings list gets the same running-device
        // extras as a direct button press.
        onPadViewButtonClick(ButtonId.ButtonSetting);
    }

    /**
     * 根据按钮id打开对应界面
     *
     * @param id 按钮id
     */
    public void onPadViewButtonClick(int id)
    {
        // Unknown ids, including ButtonSetting2, do nothing.
        switch (id)
        {
            case ButtonId.ButtonSetting:
            {
                Intent intent = new Intent(this, ListActivity.class);
                intent.putExtra("comefrom", ButtonId.ButtonSetting);

                // Builds a names array aligned by index with the pad view's slots: only slots that
                // have an ident and are running get a name, and the rest stay null. For example,
                // slots [cam1 running, empty, cam2 stopped] give ["cam1", null, null]. getAllRun
                // must be at least as long as getAllIdent.
                boolean[] isRuns = mPadView.getAllRun();
                SourceIdent[] sourceIdents = mPadView.getAllIdent();
                String[] deviceNames = new String[sourceIdents.length];
                for (int i = 0; i < sourceIdents.length; i++)
                {
                    if (sourceIdents[i] != null && isRuns[i])
                    {
                        deviceNames[i] = sourceIdents[i].getRecordName();
                    }
                }
                // The extra is called "isRuns" but carries the names array built above.
                intent.putExtra("isRuns", deviceNames);
                startActivityForResult(intent, 1);
            }
            break;
            case ButtonId.ButtonSetting3:
            {
                Intent intent = new Intent(this, ListActivity.class);
                // Opens the same list screen with comefrom 5 instead of a ButtonId value.
                intent.putExtra("comefrom", 5);
                startActivityForResult(intent, 1);
            }
            break;
            case ButtonId.ButtonHelp:
            {
                Intent intent = new Intent(this, HelpAndFeedbackActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Item positions must match the order of R.array.add_type_arr: 0 and 1 open SydeFenAdd with
     * addMode 1 and 2, and 2 starts a LAN search.
     */
    private void addDevice()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_type)
                .setItems(R.array.add_type_arr, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:

                                Intent intent = new Intent(MainActivity.this, SydeFenAdd.class);
                                intent.putExtra("comefrom", 0);
                                intent.putExtra("gengxin", false);
                                intent.putExtra("addMode", 1);
                                MainActivity.this.startActivity(intent);

                                break;
                            case 1:
                                Intent intent2 = new Intent(MainActivity.this, SydeFenAdd.class);
                                intent2.putExtra("comefrom", 0);
                                intent2.putExtra("gengxin", false);
                                intent2.putExtra("addMode", 2);
                                MainActivity.this.startActivity(intent2);

                                break;
                            case 2:
                                // Wlan 局域网连接
                                if (GlobalUtil.lock == null)
                                {
                                    WifiManager wifiManager = (WifiManager) MainActivity.this
                                            .getSystemService(Context.WIFI_SERVICE);
                                    GlobalUtil.lock = wifiManager
                                            .createMulticastLock("test wifi");
                                }
                                // Kept in the field so later focus changes can call
                                // notifyDataSetChanged on it.
                                addDialog = new AddDeviceDialog();
                                addDialog.WlanSearchDevices(MainActivity.this);

                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed (true is returned) and only opens a confirmation dialog; every other
        // key goes to the default handling.
        boolean retvalue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.IDS_Out)
                    .setPositiveButton(R.string.IDS_Btn_OK,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    // Clean-up runs before the process is killed, because after
                                    // killProcess neither onDestroy nor any other callback runs.
                                    exitApp();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                    .setNegativeButton(R.string.IDS_Btn_Quit,
                            new DialogInterface.OnClickListener()
                            {
                                // Cancel needs no code, because AlertDialog dismisses itself on a
                                // button press.
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }).show();
        }
        else
        {
            retvalue = super.onKeyDown(keyCode, event);
        }
        return retvalue;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.e("padUiActivity","onStart");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Back and an alarm view clean up before they finish; a screen the system destroys lets
        // go here of what its first focus set up, and a new one sets it up again.
        if (!isFinishing())
            exitApp();
    }


    /**
     * Stops all playback, closes the status updater and unregisters the alarm listener. It is
     * called before the process is killed or the activity finishes, and when the system destroys
     * the activity.
     */
    private void exitApp()
    {
        Log.e("","exitApp");
        mPadView.stopPlay();
        UpdataStatus.close(true);
        AlarmListener.removeListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.e("","hasWindowFocus:"+hasWindowFocus);
        // Runs on every gain of focus, including returns from the settings screens, so the stored
        // system settings are applied again each time.
        if (hasWindowFocus)
        {
            // Reads indices 0, 1 and 4 of the settings array, so it must have at least five
            // entries. Index 0 picks view mode 1 or 4, index 1 picks real-time or quality frame
            // queuing, and index 4 is passed to setVideoStyle.
            boolean[] setting = SoftSettingDB.getParam_System(this);
            if(setting[0])
            {
                mPadView.changeView(1);
            }
            else
            {
                mPadView.changeView(4);
            }

            if(setting[1])
            {
                EyeFrameQueue.setRealTime();
            }
            else
            {
                EyeFrameQueue.setQuality();
            }

            mPadView.setVideoStyle(setting[4]);

            if(addDialog != null)
            {
                addDialog.notifyDataSetChanged();
            }

            // One-time setup, done here rather than in onCreate.
            if(!hasInit)
            {
                hasInit = true;
                EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                // The device store may already be loaded by an earlier screen; loading again only
                // happens when it is not.
                if(!deviceMgr.isLoaded())
                {
                    deviceMgr.loadStoreAll();
                }
                deviceMgr.setListener(this);
                // The panel gets its device list before the status search starts, so status
                // reports have devices to update.
                refreshFrameShowPTZ();
                ConnectionChangeReceiver mNetworkStateReceiver = new ConnectionChangeReceiver();
                mNetworkStateReceiver.getAddress(this);
                registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                UpdataStatus.updataStatus(this, this, UpdataStatus.STARTSEARCH);
                AlarmListener.addListener(this);

                // An intent carrying comefrom "alarm" plays the named device's channel right after
                // setup.
                Bundle bundle = this.getIntent().getExtras();

                if(bundle != null)
                {
                    String comeFrom = bundle.getString("comefrom");
                    if (comeFrom != null && comeFrom.equals("alarm"))
                    {
                        String recordName = this.getIntent().getExtras().getString("recordName");
                        int channel = 0;
                        try
                        {
                            // A missing or non-numeric channel extra makes parseInt throw; the
                            // empty catch then leaves channel at 0.
                            channel = Integer.parseInt(this.getIntent().getExtras().getString("channel"));
                        }
                        catch (Exception e)
                        {

                        }
                        mPadView.play(recordName, channel);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.e("MainActivity", "onStop");
    }

    /**
     * 更新PTZ界面
     */
    public void refreshFrameShowPTZ()
    {
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        // States the precondition that the device store was loaded during the first focus.
        assert(deviceMgr.isLoaded());
        LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();

        // Set even when the list is null or empty, so the panel reflects an emptied store before
        // the early return.
        frameShowPTZ.setDevices(devices);

        if (devices == null || devices.isEmpty() || mPadView == null)
        {
            return;
        }

        SourceIdent focuseIndet = mPadView.getFocusePlayIndet();

        // Without a focused pane, only the device list is refreshed and channel marks stay as they
        // were.
        if (focuseIndet != null)
        {
            EyeDeviceInfo eyeDeviceSL = frameShowPTZ.getSelectDevice();
            if (eyeDeviceSL != null)
            {
                String recordNameSL = eyeDeviceSL.getDeviceName();
                // -1 means the focused pane shows another device than the one selected in the
                // panel.
                int channelIndexFC = -1;
                if (eyeDeviceSL.getDeviceName().equals(focuseIndet.getRecordName()))
                {
                    channelIndexFC = focuseIndet.getChanIndex();
                }

                // Collects every channel of the selected device that plays in any pane. For
                // example, with cam1 selected, panes playing cam1 ch0, cam2 ch1 and cam1 ch3, and
                // focus on cam1 ch3, the panel gets focused channel 3 and playing channels [0, 3].
                ArrayList<SourceIdent> playInfos = mPadView.getAllPlayIdent();

                ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

                for (int i = 0; i < playInfos.size(); i++)
                {
                    String recordNameNM = playInfos.get(i).getRecordName();
                    if (recordNameNM != null && recordNameNM.equals(recordNameSL))
                    {
                        channelsIndexNM.add(playInfos.get(i).getChanIndex());
                    }
                }

                frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL,
                        channelIndexFC, channelsIndexNM);
            }
            else
            {
                // A focused pane but no selected device empties the channel list.
                frameShowPTZ.clearChannels();
            }
        }
    }

    /**
     * Status reports keyed by an int id are ignored; the panel is updated only from the
     * EyeDeviceInfo overload below.
     */
    @Override
    public void OnStatus(int deviceId, int status)
    {
    }

    @Override
    public void onStatus(EyeDeviceInfo device, int status)
    {
        updataStatus(device, status);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.e("","onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            frameShowPTZ.setVisibility(View.VISIBLE);
            mainTab_scrollTab.setVisibility(View.VISIBLE);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            frameShowPTZ.setVisibility(View.GONE);
            mainTab_scrollTab.setVisibility(View.GONE);
        }

        // Forwards the new configuration so the pad view can switch its own background.
        mPadView.setBackground(newConfig);
    }

    /**
     * 更新状态
     *
     * @param device
     * @param status
     */
    private void updataStatus(EyeDeviceInfo device, int status)
    {
        // Guards against a status report that arrives before initLayout has set the panel.
        if(frameShowPTZ != null)
        {
            frameShowPTZ.updataStatus(device , status);
        }
    }

    // 标签栏按钮点击接口
    private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener = new MainTab_scrolTab.OnMainTab_FlipTabTabClickListener()
    {
        @Override
        public void onTabClick(int index)
        {
            switch (index)
            {
                case 0:
                {
                    Settings();
                }
                break;
                case 1:
                {
                    boolean isPTZShow = frameShowPTZ.isPTZ_ControllerShow();
                    // When the PTZ controls are about to open, the more-tab state on the bar is
                    // switched off (isPTZShow is false here) and goneView(10) is called, so the
                    // two panels are not left open together.
                    if(!isPTZShow)
                    {
                        mainTab_scrollTab.showMoreTab(isPTZShow);
                        mainTab_scrollTab.goneView(10);
                    }

                    frameShowPTZ.showPTZ_Controller(!isPTZShow);
                }
                break;
                case 3:
                {
                    mPadView.saveFoceImage();
                }
                break;
                case 4:
                {
                    // 录像
                    boolean isRecord = mPadView.saveFoceRecord();

                    mainTab_scrollTab.setRecorded(!isRecord);
                }
                break;
                case 5:
                {
                    // Asks for the opposite of the current audio state; a toast appears only when
                    // turning audio on fails, not when turning it off fails.
                    boolean isAudio = mPadView.getFoceAudio();

                    isAudio = !isAudio;

                    boolean audioSuccess = mPadView.setFoceAudio(isAudio);

                    mainTab_scrollTab.setSounded(!audioSuccess);
                    if(isAudio && !audioSuccess)
                    {
                        Toast.makeText(MainActivity.this, MainActivity.this.getResources().getText(R.string.audio_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 6:
                {
                    // Talk needs audio, so audio is first set to the new talk state, then talk
                    // itself is switched; each result updates its own tab.
                    boolean isTalk = mPadView.getFoceTalk();
                    isTalk = !isTalk;
                    boolean isAudio = mPadView.setFoceAudio(isTalk);
                    mainTab_scrollTab.setSounded(isAudio);
                    isTalk = mPadView.setFoceTalk(isTalk);
                    mainTab_scrollTab.setTalked(!isTalk);
                }
                break;
                case 8:
                {
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), SoftSetting.class);
                    startActivity(intent);
                }
                break;
                case 7:
                {
                    onPadViewButtonClick(ButtonId.ButtonSetting3);
                }
                break;
                case 2:
                {
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(),FileManagerActivity.class);
                    startActivity(intent);
                }
                break;
                case 9:
                {
                    onPadViewButtonClick(ButtonId.ButtonHelp);
                }
                break;
                case 10:
                {
                    boolean isMore = frameShowPTZ.isMoreTabShow();

                    // Opening the more tabs calls goneView(1) for the PTZ tab, the mirror of case
                    // 1.
                    if(!isMore)
                    {
                        mainTab_scrollTab.goneView(1);
                    }

                    mainTab_scrollTab.showMoreTab(!isMore);
                    frameShowPTZ.showMoreTab(!isMore);
                }
                break;
            }
        }
    };

    // 标签栏按钮点击接口
    private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMoreTabClickListener = new MainTab_scrolTab.OnMainTab_FlipTabTabClickListener()
    {
        @Override
        public void onTabClick(int index)
        {
            switch (index)
            {
                case 0:
                {
                    Settings();
                }
                break;
                case 2:
                {
                    onPadViewButtonClick(ButtonId.ButtonSetting3);
                }
                break;
                case 3:
                {
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), SoftSetting.class);
                    startActivity(intent);
                }
                break;
                case 1:
                {
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(),FileManagerActivity.class);
                    startActivity(intent);
                }
                break;
                case 4:
                {
                    onPadViewButtonClick(ButtonId.ButtonHelp);
                }
                break;
            }
        }
    };

    // 监听device控制接口
    private OnFrameShowPTZListener onPTZListener = new OnFrameShowPTZListener()
    {
        // Each press starts a continuous command only while the focused pane is running; each
        // release always sends remoteControlStop, even if its press was ignored.
        @Override
        public void ptz_up_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_up_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectUp);
            }
        }

        @Override
        public void ptz_smaller_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_smaller_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.ZoomOut);
            }
        }

        @Override
        public void ptz_right_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_right_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectRight);
            }
        }

        @Override
        public void ptz_lighten_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_lighten_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.FocusInc);
            }
        }

        @Override
        public void ptz_left_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_left_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectLeft);
            }
        }

        @Override
        public void ptz_irisSmaller_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_irisSmaller_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.ApertureInc);
            }
        }

        @Override
        public void ptz_irisBigger_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_irisBigger_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.ApertureDec);
            }
        }

        @Override
        public void ptz_down_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_down_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectDown);
            }
        }

        @Override
        public void ptz_darken_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_darken_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.FocusDec);
            }
        }

        @Override
        public void ptz_bigger_release()
        {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_bigger_press()
        {
            if (mPadView.isRunningFC())
            {
                mPadView.remoteControlStart(EyeRemoteCommand.ZoomIn);
            }
        }

        @Override
        public void add_device_click()
        {
            addDevice();
        }

        @Override
        public void device_click(int deviceIndex,  boolean isCheck)
        {
            mainTab_scrollTab.goneView(1);
            mainTab_scrollTab.goneView(10);

            frameShowPTZ.showPTZ();

            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            assert(deviceMgr.isLoaded());
            LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();

            // Rejects an index past the end of the manager's current list, for example index 3
            // after the list shrank to three devices; the panel has then already been switched but
            // nothing is selected.
            if(devices == null || deviceIndex >= devices.size() )
            {
                return;
            }

            frameShowPTZ.selectDevice(deviceIndex);

            // Refreshing after the selection puts the focused and playing channel marks on the
            // newly selected device.
            refreshFrameShowPTZ();

        }

        @Override
        public void channel_click( String deviceName, int channelIndex, boolean isStop)
        {
            // isStop true stops that device channel and false plays it; the refresh after it keeps
            // the panel's channel marks in step with the panes.
            if (isStop)
            {
                mPadView.stop(deviceName, channelIndex);
            }
            else
            {
                mPadView.play(deviceName, channelIndex);
            }

            refreshFrameShowPTZ();
        }

        @Override
        public void ptz_lock_release()
        {
            // Lock and unlock dialogs only open when the focused pane is running, so the password
            // goes to a live device.
            if (mPadView.isRunningFC())
            {
                showLockDialog(0);
            }
        }

        @Override
        public void ptz_unlock_release()
        {
            if (mPadView.isRunningFC())
            {
                showLockDialog(1);
            }
        }
    };

    @Override
    public void onFoceViewInfo(SourceIdent indet)
    {
        SourceIdent focuseIndet = mPadView.getFocusePlayIndet();

        if(focuseIndet != null)
        {

            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            assert(deviceMgr.isLoaded());
            LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();

            EyeDeviceInfo eyeDevice = deviceMgr.getDeviceInfo(indet.getRecordName());
            // Looks up the device's position in the manager's list; -1 (for example a device no
            // longer stored) leaves the panel's selection unchanged.
            int deviceIndex = devices.indexOf(eyeDevice);

            if(deviceIndex != -1)
            {
                frameShowPTZ.selectDevice(deviceIndex);
            }

            refreshFrameShowPTZ();

            frameShowPTZ.showPTZ_Controller(false);
            frameShowPTZ.showMoreTab(false);

            mainTab_scrollTab.showMoreTab(false);
            mainTab_scrollTab.goneView(10);
            mainTab_scrollTab.goneView(1);
        }
    }

    @Override
    public void onStopSource(SourceIdent ident)
    {
        refreshFrameShowPTZ();

        SourceIdent focuseIndet = mPadView.getFocusePlayIndet();

        if(focuseIndet != null && ident != null && focuseIndet.getRecordName().equals(ident.getRecordName()) && focuseIndet.getChanIndex() == ident.getChanIndex())
        {
            onButtonStatue(false , false , View.GONE , false);
        }
    }

    @Override
    public void onButtonStatue(boolean isAudio,boolean isTalk, int visible, boolean isRecord)
    {
        mainTab_scrollTab.setSounded(isAudio);
        mainTab_scrollTab.setTalked(isTalk);
        mainTab_scrollTab.setRecorded(isRecord);
    }

    @Override
    public void OnViewAlarm()
    {
        exitApp();
        finish();
    }

    @Override
    public void onRecordFail()
    {
        mainTab_scrollTab.setRecorded(false);
    }

    @Override
    public void onReConnect(SourceIdent ident)
    {
        SourceIdent focuseIndet = mPadView.getFocusePlayIndet();

        if(focuseIndet != null && ident != null && focuseIndet.getRecordName().equals(ident.getRecordName()) && focuseIndet.getChanIndex() == ident.getChanIndex())
        {
            onButtonStatue(false , false , View.GONE , false);
        }
    }

    @Override
    public void notifyUpChannelNum(SourceIdent indet)
    {
        EyeDeviceInfo selectDevice = frameShowPTZ.getSelectDevice();

        if (selectDevice != null && indet != null && selectDevice.getDeviceName().equals(indet.getRecordName()))
        {
            refreshFrameShowPTZ();
        }

        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert(deviceMgr.isLoaded());
        EyeDeviceInfo device = deviceMgr.getDeviceInfo(indet.getRecordName());

        updataStatus(device , 1);
    }

    @Override
    public void error()
    {
        Log.e("","application error");
        mPadView.stopPlay();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("comefrom", GlobalUtil.fromError);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void onTalkRespone(SourceIdent ident , boolean result)
    {
        SourceIdent focuseIndet = mPadView.getFocusePlayIndet();

        if(focuseIndet != null && ident != null && focuseIndet.getRecordName().equals(ident.getRecordName()) && focuseIndet.getChanIndex() == ident.getChanIndex())
        {
            mainTab_scrollTab.setTalked(result);
            if(!result)
            {
                Toast.makeText(this, this.getResources().getText(R.string.talk_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void updataDeviceList()
    {
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert(deviceMgr.isLoaded());
        LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();

        frameShowPTZ.setDevices(devices);

        if (devices == null || devices.isEmpty() || mPadView == null)
        {
            return;
        }

        EyeDeviceInfo eyeDeviceSL = frameShowPTZ.getSelectDevice();
        if (eyeDeviceSL != null)
        {
            String recordNameSL = eyeDeviceSL.getDeviceName();
            int channelIndexFC = -1;
            SourceIdent focuseIndet = mPadView.getFocusePlayIndet();
            if(focuseIndet != null && eyeDeviceSL.getDeviceName().equals(focuseIndet.getRecordName()))
            {
                channelIndexFC = focuseIndet.getChanIndex();
            }

            ArrayList<SourceIdent> playInfos = mPadView.getAllPlayIdent();

            ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

            for (int i = 0; i < playInfos.size(); i++)
            {
                String recordNameNM = playInfos.get(i).getRecordName();
                if (recordNameNM != null && recordNameNM.equals(recordNameSL))
                {
                    channelsIndexNM.add(playInfos.get(i).getChanIndex());
                }
            }

            frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelIndexFC, channelsIndexNM);

            // With a device selected, a new status search starts so the changed list gets fresh
            // statuses; with none selected, no search is started.
            UpdataStatus.updataStatus(this,this, UpdataStatus.AGAINSEARCH);
        }
        else
        {
            frameShowPTZ.clearChannels();
        }
    }
}
