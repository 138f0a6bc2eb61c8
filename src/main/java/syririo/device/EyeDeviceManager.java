/*
 * Keeps an in-memory list of EyeDeviceInfo records that are looked up by device name, backed by a
 * database table reached through SqlHelper, and can copy one device into SharedPreferences.
 * loadStoreAll fills the list from the table once. After that, lookups such as getDeviceInfo scan
 * only the list, while saveStore and removeDeviceInfo write a changed entry back. Each database
 * operation opens a fresh SqlHelper in mHelper, then closes and nulls it before returning, so no
 * connection is held between calls. One shared instance is reached through getInstance, and a
 * registered callback can be told that the list changed.
 */
package syririo.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.video.h264.SqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EyeDeviceManager {

    /**
     * Insertion-ordered device list; name lookups return the first entry whose name matches
     * exactly.
     */
    private LinkedList<EyeDeviceInfo> mDevices = null;
    /**
     * Set only for the length of one database operation and reset to null afterwards, so the next
     * operation creates a new helper.
     */
    private SqlHelper mHelper = null;
    /**
     * Guards loadStoreAll so the table is read at most once per instance.
     */
    private boolean mLoaded = false;
    private Context mContext;
    /**
     * Created lazily on the first getInstance call; the public constructor can still create
     * separate instances that do not share this list.
     */
    private static EyeDeviceManager mInstance = null;

    /**
     * 回调，用于通知db 数据有更新
     */
    private DeviceManagerCallBack mListener;

    public void setListener(DeviceManagerCallBack listener){
        this.mListener = listener;
    }

    public interface DeviceManagerCallBack {
        public void updataDeviceList();
    }

    /**
     * Only forwards to the registered listener; with no listener set, the call does nothing.
     */
    public void updataDeviceList(){
        if (mListener != null){
            mListener.updataDeviceList();
        }
    }

    public void setContext(Context context){
        this.mContext = context;
    }
    public EyeDeviceManager()
    {
        mDevices = new LinkedList<EyeDeviceInfo>();
    }

    public static EyeDeviceManager getInstance()
    {
        if( mInstance == null )
            mInstance = new EyeDeviceManager();
        return mInstance;
    }

    public LinkedList<EyeDeviceInfo> findAllAtList(){
        return mDevices;
    }

    public boolean isEmpty(){
        return mDevices.isEmpty();
    }

    public int size(){
        return mDevices.size();
    }

    /**
     * Returns the existing entry when the name is already listed, so duplicates are not added.
     * Otherwise it builds and appends a new entry, and returns null if the EyeDeviceInfo
     * constructor throws.
     */
    public EyeDeviceInfo createDeviceInfo(String record)
    {
        EyeDeviceInfo info = getDeviceInfo(record);
        if(info == null)
        {
            try
            {
                info = new EyeDeviceInfo(record);
                mDevices.add(info);
            }
            catch(Exception e)
            {
                info = null;
            }
        }

        return info;
    }

    /**
     * 通过UID 查找数据库  判断是否已经存在该 uid
     */
    public boolean findByUID(String uid){
        // Answers from the database, not from the in-memory list, so it also sees rows that were
        // never loaded.
        if( mHelper == null )
            mHelper = new SqlHelper(mContext);

        boolean isFind = mHelper.queryByUID(uid);

        mHelper.close();
        mHelper = null;

        return isFind;
    }

    /**
     * 通过 UID 查找设备 返回当前找到的设备
     */
    public EyeDeviceInfo findDeviceByUID(String uid){
        if( mHelper == null )
            mHelper = new SqlHelper(mContext);

        // The name comes from the database, but the device is then looked up in memory, so a row
        // whose name is not in mDevices still yields null.
        String recordName = mHelper.queryRecordNameByUID(uid);

        mHelper.close();
        mHelper = null;
        if (recordName != null){
            EyeDeviceInfo deviceInfo = getDeviceInfo(recordName);
            if (deviceInfo != null){
                return deviceInfo;
            }
        }
        return null;
    }


    public void removeDeviceInfo(String record)
    {
        // The database row is deleted only when the name is found in the in-memory list; an
        // unlisted name leaves the table untouched.
        EyeDeviceInfo info = getDeviceInfo(record);
        if(info != null)
        {
            mDevices.remove(info);
            if( mHelper == null )
                mHelper = new SqlHelper(mContext);
            // 双引号转义，防止设备名破坏 where 条件
            mHelper.delete(String.format("deviceName=\"%s\"", record.replace("\"", "\"\"")));
            mHelper.close();
            mHelper = null;
        }
    }

    public EyeDeviceInfo getDeviceInfo(String record)
    {
        // A null or empty name never matches, which also lets createDeviceInfo try to construct an
        // entry for it.
        if(record == null || record.length() == 0)
            return null;

        int count = mDevices.size();
        EyeDeviceInfo info = null;
        for(int i = 0; i < count; i++)
        {
            info = mDevices.get(i);
            if(info.getDeviceName().equals(record))
            {
                return info;
            }
        }
        return null;
    }


    /**
     * 设置只有当前设备的报警开关打开，其他关闭
     */
    public boolean isSameAlarm(String record, String deviceInfo){
        // Any device with the same deviceInfo string, alarm flag 1 and a different name has its
        // flag cleared and is saved to the database. The method returns false on every path, so
        // callers get the effect only through those side effects.
        if( record == null || record.length() == 0 || deviceInfo == null || deviceInfo.length() == 0)
            return false;

        int count = mDevices.size();
        EyeDeviceInfo info = null;
        for(int i = 0; i < count; i++)
        {
            info = mDevices.get(i);
            if(info.getDeviceInfo().equals(deviceInfo) && info.getAlarmOpen() == 1)
            {
                if(!info.getDeviceName().equals(record)){
                    info.setAlarmOpen(0);//强制关掉其他设备的报警开关
                    EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                    deviceMgr.saveStore(info.getDeviceName());
                    Log.e("EyeDeviceManager",info.getDeviceName() + "close alarm");
                }
            }
        }
        return false;
    }

    /**
     * 查找 IP 和端口号相同、UID 为空，并且设备名称与 record 和 lastRecord 都不同的设备
     */
    public boolean isSameDevice(String lastRecord, String record, String host, int port){
        if( record == null || record.length() == 0 )
            return false;

        int count = mDevices.size();
        EyeDeviceInfo info = null;
        for(int i = 0; i < count; i++)
        {
            info = mDevices.get(i);
            if(info.getHost().equals(host) && info.getPort() == port)
            {
                if(!info.getDeviceName().equals(record) && !info.getDeviceName().equals(lastRecord) && info.getUID().equals("") ){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void loadStoreAll()
    {
        if( mLoaded )
            return;

        // Clearing first means entries added through createDeviceInfo before loading are dropped.
        mDevices.clear();

        SqlHelper.IterateCallBack callBack = new SqlHelper.IterateCallBack()
        {
            @Override
            public void onIterate(Cursor cursor)
            {
                // Columns are read by position (0–10, 12 and 13, with 11 unused), so this order
                // must match the column layout that SqlHelper iterates.
                String record = cursor.getString(0);
                String user = cursor.getString(3);
                String password = cursor.getString(4);
                String host = cursor.getString(1);
                int port = cursor.getInt(2);

                byte chanTotal = (byte)cursor.getInt(5);
                int alarmOpen = cursor.getInt(6);
                int alarmCount = cursor.getInt(7);
                String deviceInfo = cursor.getString(8);
                int verifi = cursor.getInt(9);
                int verision = cursor.getInt(10);
                String UID = cursor.getString(12);
                int index = cursor.getInt(13);

                EyeDeviceInfo info;
                try
                {
                    info = new EyeDeviceInfo(record);
                    info.setUser(user);
                    info.setPassword(password);
                    info.setHost(host);
                    info.setPort(port);
                    info.setChanTotal(chanTotal);
                    info.setAlarmOpen(alarmOpen);
                    info.setAlarmCount(alarmCount);
                    info.setDeviceInfo(deviceInfo);
                    info.setVeri(verifi);
                    info.setVersion(verision);
                    info.setUID(UID);
                    info.setServerIndex(index);
                }
                catch(Exception e)
                {
                    // A row whose EyeDeviceInfo cannot be built is skipped, and iteration
                    // continues with the next row.
                    return;
                }
                mDevices.add(info);
            }
        };

        try
        {
            mHelper = new SqlHelper(mContext);
            mHelper.iterate(callBack);
            mHelper.close();
        }
        catch (Exception e)
        {
            // On failure the rows already added stay in the list.
            if( mHelper != null )
                mHelper.close();
        }

        mHelper = null;

        // Set even when reading failed, so a later call will not retry the load.
        mLoaded = true;

    }

    public boolean saveStore(String record)
    {
        EyeDeviceInfo info = getDeviceInfo(record);
        if(info == null)
            return false;

        try
        {
            if( mHelper == null )
                mHelper = new SqlHelper(mContext);

        }
        catch(Exception e)
        {

            return false;
        }

        // Updates the existing row when the name is already stored, otherwise inserts one. The
        // where clause doubles embedded quotes in the same way removeDeviceInfo does.
        if(mHelper.query(record))
            mHelper.update(String.format("deviceName=\"%s\"", record.replace("\"", "\"\"")), record, info.getUser(), info.getPassword(), info.getHost(), info.getPort(), info.getChanTotal(),info.getAlarmOpen(), info.getAlarmCount(), info.getDeviceInfo(), info.getVeri(), info.getVersion(), info.getUID(), info.getServerIndex());
        else
            mHelper.insert(record, info.getUser(), info.getPassword(), info.getHost(), info.getPort(), info.getChanTotal(),info.getAlarmOpen(), info.getAlarmCount(), info.getDeviceInfo(),  info.getVeri(), info.getVersion(), info.getUID(), info.getServerIndex());


        try
        {
            if( mHelper != null )
                mHelper.close();

        }
        catch (Exception e)
        {
            // Returns false if closing fails; exceptions thrown by update or insert are not caught
            // here and reach the caller.
            return false;
        }

        mHelper = null;

        return true;
    }


    /**
     * Appends to the caller's lists in list order, adding exactly one child list per device so
     * that group and child indexes stay aligned. When showChannel is false, each child list is
     * empty.
     */
    public void genListData(List<Map<String, String>> groupData, List<List<Map<String, String>>> childData, List<String>  name, List<Integer>chan, Context context, boolean showChannel)
    {

        for (EyeDeviceInfo info: mDevices)
        {
            String record = info.getDeviceName();
            String host =info.getHost();
            int channelCount = info.getChanTotal();

            // 收集每台设备的名称和通道数
            name.add(record);
            chan.add(channelCount);

            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);

            curGroupMap.put("g_text",record+"["+host+"]");

            List<Map<String, String>> children = new ArrayList<Map<String, String>>();

            if( showChannel )
            {
                for(int j = 0; j < channelCount; j++)
                {
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    children.add(curChildMap);

                    // Without a context the prefix stays empty, so the labels are just 1, 2, … up
                    // to the channel count; with a context they carry the fixed prefix.
                    String str = "";
                    if( context != null ){
                        str = "test";
                    }

                    curChildMap.put("c_text1", str+(j+1));
                }
            }

            childData.add(children);
        }
    }

    /**
     * 设置当前设备的配置项，找到设备，然后set
     */
    public static boolean setToSettings(SharedPreferences settings, String record)
    {

        EyeDeviceInfo info = getInstance().getDeviceInfo(record);
        if(info == null)
            return false;

        // Writes to the shared instance's entry only, and commit stores the values synchronously.
        // The deviceInfo string is not written.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceName", record);
        editor.putString("userName", info.getUser());
        editor.putString("passWord", info.getPassword());
        editor.putString("deviceIP", info.getHost());
        editor.putInt("devicePort", info.getPort());
        editor.putInt("chanTotal", info.getChanTotal());
        editor.putInt("alarmOpen", info.getAlarmOpen());
        editor.putInt("alarmCount", info.getAlarmCount());
        editor.putInt("veri", info.getVeri());
        editor.putInt("version", info.getVersion());
        editor.putString("uid", info.getUID());
        editor.putInt("serverIndex", info.getServerIndex());
        editor.commit();

        return true;
    }

    /**
     * 获取当前的设备配置项
     */
    public static void getFromSettings(SharedPreferences settings, EyeDeviceInfo info)
    {
        // Reads back only the connection fields (user, password, host, port, UID, server index).
        // Missing keys give "" or 0, and the channel and alarm values stored by setToSettings are
        // not read.
        String user = settings.getString("userName", "");
        String pass = settings.getString("passWord", "");
        String host = settings.getString("deviceIP", "");
        int portNum = settings.getInt("devicePort", 0);
        String UID = settings.getString("uid", "");
        int index = settings.getInt("serverIndex", 0);

        info.setUser(user);
        info.setPassword(pass);
        info.setHost(host);
        info.setPort(portNum);
        info.setUID(UID);
        info.setServerIndex(index);

        return;
    }



}
