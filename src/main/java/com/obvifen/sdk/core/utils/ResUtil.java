/*
 * Looks up resource ids at runtime by name and type, so code can reach layouts, animations, views,
 * drawables and styles without compiled R constants; each public method fixes the type string and
 * hands off to getResId.
 */
package com.obvifen.sdk.core.utils;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResUtil {
    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    /**
     * Searches the package named by context.getPackageName(), so the resources must be merged into
     * that package; Resources.getIdentifier returns 0 when the name is not found, e.g. for a
     * misspelt view name.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
