/*
 * Application subclass that adds nothing to the platform's default startup.
 */
package kr.co.brararen.bizman;

import android.app.Application;

public class BizManApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
