// Stands in for org.litepal.LitePalApplication of LitePal (not served by any registry): the
// application class that the manifest names; it keeps the context that DataSupport opens its
// database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
