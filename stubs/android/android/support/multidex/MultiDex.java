// Stands in for android.support.multidex.MultiDex (served only as .aar): on a JVM every class is on one class path, so there are no secondary dex files to load.
package android.support.multidex;

import android.content.Context;
import android.util.Log;

public class MultiDex {

    public static void install(Context context) {
        Log.i("MultiDex", "one class path, no secondary dex files for " + context.getPackageName());
    }
}
