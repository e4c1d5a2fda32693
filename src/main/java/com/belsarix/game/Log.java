/*
 * Wrappers over android.util.Log that print only when LOG is true; LOG copies BuildConfig.DEBUG,
 * which is false here, so every call does nothing.
 */
package com.belsarix.game;

import com.belsarix.blackwhite.BuildConfig;

public class Log {
	static final boolean LOG = BuildConfig.DEBUG;
    public static void i(String tag, String string) {
        if (LOG) android.util.Log.i(tag, string);
    }
    public static void e(String tag, String string) {
        if (LOG) android.util.Log.e(tag, string);
    } 
    public static void d(String tag, String string) {
        if (LOG) android.util.Log.d(tag, string);
    } 
    public static void v(String tag, String string) {
        if (LOG) android.util.Log.v(tag, string);
    } 
    public static void w(String tag, String string) {
        if (LOG) android.util.Log.w(tag, string);
    } 
}
