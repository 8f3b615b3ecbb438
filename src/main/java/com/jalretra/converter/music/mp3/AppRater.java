/*
 * Decides on each app start whether to show a rate-the-app dialog, keeping its counters in the
 * apprater SharedPreferences file. app_launched increments launch_count, records the first-launch
 * time and opens showRateDialog once enough launches have passed. The buttons then write
 * dontshowagain or dialog_count through the editor that app_launched created, and app_launched
 * commits that editor right after showing the non-blocking dialog.
 */
package com.jalretra.converter.music.mp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

public class AppRater {

    /**
     * The product is 0, so the elapsed-time check passes whenever the clock is not earlier than
     * the recorded first launch, and only the launch count gates the prompt.
     */
    private final static int DAYS_UNTIL_PROMPT = 86400 * 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 2;//Min number of launches
    /**
     * Loaded from dialog_count on each launch and read by the No thanks handler to choose between
     * counting a decline and stopping prompts.
     */
    private static int dialogCount = 0;

    private static String APP_TITLE = "";

    public static void app_launched(Context mContext) {
        APP_TITLE = mContext.getString(R.string.app_name);
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once either button has set dontshowagain, launches are neither counted nor prompted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        dialogCount = prefs.getInt("dialog_count", 0);
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so the current time is saved as
        // the first-launch date.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT)) {
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(" " + APP_TITLE);
        /*** Title voir string.xml*/
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.rate) + " " + APP_TITLE)
                .setMessage(mContext.getResources().getString(R.string.rate_msg))
                .setCancelable(false) /*** Premet d'annulier la boite de dialogue par le bouton Retour   -   Suppr = true */
                .setPositiveButton(mContext.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                        dialog.dismiss();

                        try {
                            // If no installed app can handle this view intent, startActivity
                            // throws and a toast near the bottom edge reports it instead.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube-mp3-download.en.uptodown.com/android")));

                        } catch (Exception e) {
                            Toast t = Toast.makeText(mContext, mContext.getResources().getString(R.string.no_activity_to_handle_intent), Toast.LENGTH_LONG);
                            t.setGravity(Gravity.BOTTOM, 0, 120);
                            t.show();

                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction("DISPLAY_AD");
                        // Declining also sends a DISPLAY_AD broadcast.
                        mContext.sendBroadcast(intent);

                        // For example, declines with dialogCount 0 and 1 store 1 and 2; the third
                        // decline sees 2 and sets dontshowagain, so three declines end the
                        // prompts.
                        if (dialogCount >= 2) {
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                        } else {
                            if (editor != null) {
                                editor.putInt("dialog_count", dialogCount + 1);
                                editor.commit();
                            }
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert=builder.create();
        alert.show();

    }
}
