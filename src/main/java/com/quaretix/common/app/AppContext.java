/*
 * A static holder: init stores the Application and both getters return it. getContext therefore
 * gives the application context, never an activity.
 */
package com.quaretix.common.app;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide access to the Application. The Application class sets it first thing in onCreate,
 * so it is null only before start-up.
 */
public class AppContext {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
