/*
 * Every public lookup funnels into findIdByName with a fixed resource type such as "layout", "id"
 * or "string". getIdentifier returns 0 for an unknown name; apart from findStringByName, callers
 * receive that 0 and must handle it themselves.
 */
package com.vallaria.support.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package.
 */
public class ResourceUtil {

    private static int findIdByName(Context context, String name, String type) {
        // Searches the package of the given context, so a name resolves against whichever app
        // hosts this code.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns "" when there is no string resource of that name.
     */
    public static String findStringByName(Context context, String name) {
        int id = findStringIdByName(context, name);
        // Checking for id 0 first matters because getString(0) would throw
        // Resources.NotFoundException.
        return id == 0 ? "" : context.getResources().getString(id);
    }

    public static int findStringIdByName(Context context, String name) {
        return findIdByName(context, name, "string");
    }

    public static int findLayoutIdByName(Context context, String name) {
        return findIdByName(context, name, "layout");
    }

    public static int findViewIdByName(Context context, String name) {
        return findIdByName(context, name, "id");
    }

    public static int findStyleIdByName(Context context, String name) {
        return findIdByName(context, name, "style");
    }

    public static int findAnimIdByName(Context context, String name) {
        return findIdByName(context, name, "anim");
    }

    public static int findColorIdByName(Context context, String name) {
        return findIdByName(context, name, "color");
    }

    public static int findBoolIdByName(Context context, String name) {
        return findIdByName(context, name, "bool");
    }
}
