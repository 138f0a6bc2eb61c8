package base.file;

/**
 * Process-wide file locations, filled by the loading screens from the installed package.
 */
public class FileValues {
	/**
	 * Name of the folder under external storage that holds snapshots and recordings.
	 */
	public static String PROJECT_NAME;
	// folder of the app's database: /data/data/<package>
	public static String PROJECT_PATH;
	// file each channel is recording to now, null when none
	public static String[] videosSavePaths;
}
