/*
 * Starts AppCheckServices each time a broadcast reaches this receiver; starting an already running
 * watcher only restarts its check loop.
 */
package com.lanlario.applocker.scurity.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AppCheckServices.class));
    }
}
