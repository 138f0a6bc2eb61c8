/*
 * One static slot for the app's SoftInfo, null until assigned.
 */
package setttings;

public class Setting {
	public static SoftInfo softInfo;
}
