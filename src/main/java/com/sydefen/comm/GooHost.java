package com.sydefen.comm;

/**
 * Where the P2P servers and the LAN search are reached. Each comes from a system property, so a
 * run can point them elsewhere: goohost.server (comma-separated addresses), goohost.server.port,
 * goohost.search and goohost.search.port.
 */
public class GooHost {
	/**
	 * These are read once at class load, so set the properties before first use. Every server
	 * shares the one port.
	 */
	static String[] GSERVER_IP = System.getProperty("goohost.server", "127.0.0.1").split(",");
	static int[] GSERVER_PORT = ports(Integer.getInteger("goohost.server.port", 6001), GSERVER_IP.length);

	public static String SEARCH_IP = System.getProperty("goohost.search", "235.10.10.10");
	public static int SEARCH_PORT = Integer.getInteger("goohost.search.port", 1500);

	private static int[] ports(int port, int count) {
		int[] result = new int[count];
		java.util.Arrays.fill(result, port);
		return result;
	}
}
