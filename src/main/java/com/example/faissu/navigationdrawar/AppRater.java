/*
 * Keeps its state in the private preferences file apprater under three keys: launch_count,
 * date_firstlaunch in epoch milliseconds, and dontshowagain. app_launched runs once per launch; it
 * counts the launch, records the first launch's time once, and shows the dialog when both
 * thresholds are met. Rate and No thanks set dontshowagain, which ends all later counting and
 * prompting. Later sets nothing, so the next launch past the thresholds asks again.
 */
package com.example.faissu.navigationdrawar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Counts launches and, once enough launches and days have passed since the first one, asks the
 * user to rate the app.
 */
public class AppRater {

    /**
     * Measured from the first recorded launch: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms must pass
     * before the dialog can appear.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // The count includes this launch, so the seventh launch is the first that can prompt.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no time has been recorded yet, so only the first counted launch writes the
        // date and every later launch keeps it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        editor.apply();

        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    static void showRateDialog(final Context context, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + context.getString(R.string.app_name));
        builder.setMessage("If you enjoy the videos, please take a moment to rate the app. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same store page as MainActivity's Rate App.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.gopro.hero.videos.camera")));
                prefs.edit().putBoolean("dontshowagain", true).apply();
            }
        });
        builder.setNeutralButton("Later", null);
        builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("dontshowagain", true).apply();
            }
        });
        builder.show();
    }
}
