/*
 * A plain mutable record of one device: login, address, channel count, alarm settings and
 * identifiers, plus its runtime status and the addresses of its relay and peer routes. Values
 * change only through plain setters that check nothing, so callers own validation and keeping
 * related fields consistent.
 */
package syririo.device;

import com.sydefen.comm.SydeFenPack;

/**
 * One stored device: the fields kept in the database, and what the status search and the
 * connections learn about it while the app runs.
 */
public class EyeDeviceInfo {
	/**
	 * Fixed at construction; no setter changes it.
	 */
	private String deviceName;
	/**
	 * Text fields start empty rather than null so callers can use them without a null check; the
	 * relay and peer addresses and netMode stay null until set.
	 */
	private String user = "";
	private String password = "";
	private String host = "";
	private int port;
	/**
	 * Starts at one channel and is stored as a byte, so setChanTotal takes a byte and getChanTotal
	 * widens it to int.
	 */
	private byte chanTotal = 1;
	private int alarmOpen;
	private int alarmCount;
	private String deviceInfo = "";
	private int veri;
	private int version;
	private String uid = "";
	private int serverIndex;

	// 1 online, 0 offline, -1 error
	private int status;
	private boolean wlanSearch;
	private SydeFenPack.NetMode netMode;
	private int connectMode;
	private String sydeFenIp;
	private int sydeFenPort;
	private String peerintIp;
	private int peerintPort;
	private int peerintUdpPort;

	public EyeDeviceInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getChanTotal() {
		return chanTotal;
	}

	public void setChanTotal(byte chanTotal) {
		this.chanTotal = chanTotal;
	}

	public int getAlarmOpen() {
		return alarmOpen;
	}

	public void setAlarmOpen(int alarmOpen) {
		this.alarmOpen = alarmOpen;
	}

	public int getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public int getVeri() {
		return veri;
	}

	public void setVeri(int veri) {
		this.veri = veri;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUID() {
		return uid;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public int getServerIndex() {
		return serverIndex;
	}

	public void setServerIndex(int serverIndex) {
		this.serverIndex = serverIndex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getWlanSearch() {
		return wlanSearch;
	}

	public void setWlanSearch(boolean wlanSearch) {
		this.wlanSearch = wlanSearch;
	}

	public SydeFenPack.NetMode getNetMode() {
		return netMode;
	}

	public void setNetMode(SydeFenPack.NetMode netMode) {
		this.netMode = netMode;
	}

	public void setConnectMode(int connectMode) {
		this.connectMode = connectMode;
	}

	public String getSydeFenIp() {
		return sydeFenIp;
	}

	public void setSydeFenIP(String sydeFenIp) {
		this.sydeFenIp = sydeFenIp;
	}

	public int getSydeFenPort() {
		return sydeFenPort;
	}

	public void setSydeFenPort(int sydeFenPort) {
		this.sydeFenPort = sydeFenPort;
	}

	public String getPeerintIp() {
		return peerintIp;
	}

	public void setPeerintIp(String peerintIp) {
		this.peerintIp = peerintIp;
	}

	public int getPeerintPort() {
		return peerintPort;
	}

	public void setPeerintPort(int peerintPort) {
		this.peerintPort = peerintPort;
	}

	public void setPeerintUdpPort(int peerintUdpPort) {
		this.peerintUdpPort = peerintUdpPort;
	}
}
