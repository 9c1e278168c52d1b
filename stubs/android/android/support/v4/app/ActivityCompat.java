// Stands in for android.support.v4.app.ActivityCompat (support-v4, served only as .aar): hands the calls on to the framework's Context and Activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * Unlike support-v4, this has no fallback below API 23. It always makes the framework call.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
