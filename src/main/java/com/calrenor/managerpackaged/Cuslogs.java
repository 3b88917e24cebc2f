/*
 * Static helpers for debug-only logging, short toasts that skip a null context, and blank-string
 * checks on server replies.
 */
package com.calrenor.managerpackaged;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Cuslogs {
    public static void log(String text) {
        if (BuildConfig.DEBUG) {
            Log.e("TAG", "----------" + text);
        }
    }

    public static void toast(Context mContext, String text) {
        if (mContext != null) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isBlank(String text) {
        // Text made only of whitespace counts as blank, so "  " returns true just as null does.
        return text == null || text.trim().isEmpty();
    }
}
