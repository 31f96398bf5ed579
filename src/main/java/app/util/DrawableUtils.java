/*
 * Loads drawables, mipmaps and strings through the shared AppContext.context, which must be set
 * before any call. Name lookups resolve an identifier first. A missing resource ends differently
 * per method: a thrown exception, a black placeholder or a null.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.StringRes;

import s4.AppContext;

public abstract class DrawableUtils {
    public static Drawable getDrawable(int id) {
        // Below Lollipop the Resources overload is used, and from Lollipop on the Context
        // overload. A missing id throws here.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                AppContext.context.getResources().getDrawable(id) :
                AppContext.context.getDrawable(id);
    }

    public static Drawable getDrawableSafe(int id) {
        Drawable drb;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drb = AppContext.context.getResources().getDrawable(id);
            }
            else {
                drb = AppContext.context.getDrawable(id);
            }
        } catch(Resources.NotFoundException e){
            // A missing resource yields a solid black drawable instead of null, and the stack
            // trace is only logged.
            drb = new ColorDrawable(Color.BLACK);
            e.printStackTrace();
        }
        return drb;
    }

    public static int getDrawableId(String name){
        int id = AppContext.context.getResources().getIdentifier(name, "drawable",
                AppContext.context.getPackageName());
        return id;
    }

    public static Drawable getDrawableByName(String name){
        Drawable drw = null;
        try {
            // The name is resolved as a mipmap, not a drawable. An unknown name gives id 0, whose
            // lookup throws and leaves the result null.
            drw = AppContext.context.getResources().getDrawable(getMipmapId(name));
        } catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
        return drw;
    }

    public static int getMipmapId(String name){
        int identifier = AppContext.context.getResources().getIdentifier(name, "mipmap",
                AppContext.context.getPackageName());
        return identifier;
    }

    public static String getStringById(@StringRes int id){
        String str = AppContext.context.getResources().getString(id);
        return str;
    }
}
