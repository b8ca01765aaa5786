/*
 * Checks the device's active network when a broadcast arrives. If one is reported, it starts
 * VibesService to download articles. If none is reported, it vibrates and posts a notification
 * asking the user to refresh by hand. That notification uses id 1, the same id FragmentA cancels
 * when its view is created, and tapping it opens the Vibes activity.
 */
package com.lornerix.vibesnews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private final static String DEBUG_TAG = "AlarmReceiver";
    Context c;
    VibesDatabase vDb;
    VibesBHDatabase vBHDb;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // connected to the internet
        }

        boolean isMobile = activeNetwork != null && activeNetwork.isConnected() &&
                activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

        Calendar updateTime = Calendar.getInstance();
        int hour = updateTime.get(Calendar.HOUR_OF_DAY);
        int temp_minute = updateTime.get(Calendar.MINUTE);

        Intent downloader = new Intent(context, VibesService.class);

        // Only a null active network counts as offline here, so a network that is still
        // connecting, or mobile data, still starts the service.
        if (activeNetwork != null)
        {
            context.startService(downloader);
        }
        else
        {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            //report no wifi connection

            String title = "No Wifi Connection.";
            String message = "Manually refresh Vibes to download articles.";
            NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, Vibes.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing Vibes activity to the front and hands
            // it the intent, rather than stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent iP = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title).setContentText(message)
                    .setSmallIcon(R.drawable.vibes_noticon_i)
                    .setContentIntent(iP).setTicker("Vibes").build();
            // Auto-cancel removes the notice once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Notify the notification
            v.vibrate(500);
            // A fixed id makes each later offline alarm replace the earlier notice rather than add
            // another one.
            NM.notify(1,notification);
        }


    }

    private void openDB()
    {
        vDb = new VibesDatabase(c);
        vDb.open();
    }

    private void openvBHDB()
    {
        vBHDb = new VibesBHDatabase(c);
        vBHDb.open();
    }
}
