/*
 * Static helpers shared by the other helpers: a process-wide device id filled in by analytics
 * init, application meta-data lookup, and URL timestamping.
 */
package cc.prilenia.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {
    public static String deviceId = "";

    /**
     * Returns defaultVal when the package lookup fails, when no meta-data exists, or when the key
     * is absent.
     */
    public static String getMetaData(Context ctx, String key, String defaultVal){
        String v = defaultVal;
        String packageName = ctx.getPackageName();
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            if ((appInfo != null) && (appInfo.metaData != null)) {
                v = appInfo.metaData.getString(key, defaultVal);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Adds _t with the current millis so each request URL differs: a/b becomes a/b?_t=N, and a?x=1
     * becomes a?x=1&_t=N.
     */
    public static String appendTimestamp(String host){
        if(host.indexOf("?") >= 0){
            host += "&_t=" + System.currentTimeMillis();
        }else{
            host += "?_t=" + System.currentTimeMillis();
        }
        return host;
    }
}
