// Stand-in for the rate-this-app library: counts launches in the app's preferences and, once enough
// were counted, asks for a rating with rate / later / never; rate opens the store page.
package com.kskkbys.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    public static final int LAUNCH_TIMES = 10;
    private static final String PREFS = "RateThisApp";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    /** Launches counted so far; callers may add to it or reset it. */
    public static int mLaunchTimes = 0;
    private static boolean sLoaded = false;

    /** Counts one launch; the first call in a process reads the saved count. */
    public static void onStart(Context context) {
        if (!sLoaded) {
            mLaunchTimes = prefs(context).getInt(KEY_LAUNCH_TIMES, 0);
            sLoaded = true;
        }
        mLaunchTimes++;
        save(context);
    }

    public static void showRateDialogIfNeeded(final Context context) {
        save(context);
        // Unlike the library, only the launch count decides here; the days since install play no
        // part.
        if (prefs(context).getBoolean(KEY_OPT_OUT, false) || mLaunchTimes < LAUNCH_TIMES) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        optOut(context);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mLaunchTimes = 0;
                        save(context);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        optOut(context);
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(Context context) {
        prefs(context).edit().putInt(KEY_LAUNCH_TIMES, mLaunchTimes).apply();
    }

    private static void optOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }
}
