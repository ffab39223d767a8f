/*
 * Looks up resources of the app's own package by name through the application Context.
 */
package tordazo.app.base.util;

import android.content.Context;
import android.content.res.Resources;

import tordazo.app.base.AppContext;

public class ResourceUtil {

    private static Context getContext() {
        return AppContext.getInstance();
    }

    public static int getDrawableId(String string) {
        // Returns 0 when no drawable has that name.
        return getResources2().getIdentifier(string, "drawable", getPackageName2());
    }

    private static String getPackageName2() {
        return getContext().getPackageName();
    }

    public static Resources getResources2() {
        return getContext().getResources();
    }

    public static String getStringByName(String string) {
        int id = getResources2().getIdentifier(string, "string", getPackageName2());
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException.
        return getResources2().getString(id);
    }
}
