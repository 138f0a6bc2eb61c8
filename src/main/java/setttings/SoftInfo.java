/*
 * Reads the app's label and version name from the PackageManager at construction; if the package
 * lookup fails, version stays the empty string.
 */
package setttings;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Name and version of the installed app.
 */
public class SoftInfo {
	public String name;
	public String version = "";

	public SoftInfo(Context context) {
		name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
