/*
 * Stores the Application instance in a static field during onCreate; app() returns it, or null if
 * called before onCreate has run.
 */
package com.valtalio.terminal;

import android.app.Application;

public class App extends Application {
    static App CTX;
    @Override
    public void onCreate() {
        super.onCreate();
        CTX=this;
    }

    public static App app(){
        return CTX;
    }

}
