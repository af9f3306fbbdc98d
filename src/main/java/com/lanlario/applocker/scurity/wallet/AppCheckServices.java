/*
 * Polls about once a second for the app most recently moved to the foreground and, when that app
 * is locked, opens the password screen for it. A posted Runnable calls checkFrontApp and then
 * reposts itself. onStartCommand restarts that loop and records the package the password screen
 * let through, and onDestroy stops it. frontApp and allowedApp are kept between checks, so each
 * change of front app is judged only once.
 */
package com.lanlario.applocker.scurity.wallet;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class AppCheckServices extends Service {

    /**
     * Extra key used in both directions: the watcher puts the locked package on the password
     * screen's intent, and that screen sends it back here once the password is right.
     */
    static final String EXTRA_LOCKED_APP = "locked_app";

    /**
     * Built with the service on the main thread, so every check runs on the main looper.
     */
    private final Handler handler = new Handler();
    private String frontApp;
    private String allowedApp;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkFrontApp();
            // Reposting after each check gives a one-second poll that lasts until removeCallbacks
            // stops it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The password screen names the app that the right password lets through
        if (intent != null && intent.hasExtra(EXTRA_LOCKED_APP)) {
            allowedApp = intent.getStringExtra(EXTRA_LOCKED_APP);
        }
        // Removing before posting keeps a single loop running however many times the service is
        // started.
        handler.removeCallbacks(check);
        handler.post(check);
        return START_STICKY;
    }

    void checkFrontApp() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The last foreground move within the past five seconds wins; if nothing moved, front
        // stays null and nothing changes.
        UsageEvents events = usageStatsManager.queryEvents(now - 5000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String front = null;
        while (events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.getPackageName();
            }
        }
        // Only a change of front app is acted on, so an app that stays in front is not asked about
        // again.
        if (front == null || front.equals(frontApp)) {
            return;
        }
        frontApp = front;
        // The unlocked app passes once; the next different front app clears allowedApp, so leaving
        // and coming back asks again.
        if (front.equals(allowedApp)) {
            return;
        }
        allowedApp = null;
        // This app's own package is skipped, so the password screen coming to the front never
        // prompts again.
        if (!front.equals(getPackageName()) && ApplicationListAdapter.getLockedApps(this).contains(front)) {
            boolean numbered = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("is_numbered", false);
            Intent intent = new Intent(this, numbered ? PasswordNumber.class : PasswordActivity.class);
            // NEW_TASK is required because a service has no task to start an activity into.
            intent.putExtra(EXTRA_LOCKED_APP, front).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
