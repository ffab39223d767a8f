package core.app.base;

import android.content.Context;
import android.os.Handler;

import tordazo.app.base.AppContext;

/**
 * The main thread's handler and the application context, for code that has neither at hand.
 */
public class MainThread {

    public static Handler get() {
        return AppContext.getExecutor();
    }

    public static Context getContext() {
        return AppContext.getInstance();
    }
}
