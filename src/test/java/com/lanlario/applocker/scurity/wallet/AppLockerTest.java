/*
 * Robolectric tests that drive the app from end to end. They cover routing at launch and the
 * restart alarm, setting and checking the password, locking and searching in both lists, and the
 * watcher that asks for the password when a locked app comes to the front. Each test starts from
 * empty preferences, because Robolectric gives every test a fresh application. Helpers turn
 * screens and list rows into short strings, so assertions compare names and labels. Time only
 * moves when a test idles a looper.
 */
package com.lanlario.applocker.scurity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MyPreferences", 0);
    // The watcher reads the last seconds of events by wall-clock time: each event is a little newer
    private long eventTime = System.currentTimeMillis() - 4000;

    private static String name(Intent intent) {
        // Short class name such as ".PagerActivity", or null when nothing was started, so
        // assertions can compare it with a string or with null.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** Starts the app as the launcher does, through the manifest's MAIN/LAUNCHER entry. */
    private SplashActivity launch() {
        // Resolved from the manifest's launcher entry, so the assertion below fails if a different
        // activity becomes the entry point.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(".SplashActivity", name(intent));
        // setup runs create, start, resume and visible, as a real launch would.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Types the text and presses OK; returns the screen that this opened, if any. */
    private static String enter(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.password)).setText(text);
        // performClick runs the OK listener at once, so any activity it started is already
        // recorded.
        screen.findViewById(R.id.ok).performClick();
        return name(shadowOf(screen).getNextStartedActivity());
    }

    /** Each row of a list as its label, with " locked" when its lock is checked; or clicks row clicked's lock. */
    private static List<String> rows(RecyclerView list, int clicked) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle(); // the filters publish from a thread of their own
        }
        // The main looper is idled last to run the filter results posted back to it.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are created and bound by hand rather than laid out, so every adapter item is
            // read without measuring the view.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            CheckBox lock = holder.itemView.findViewById(R.id.lock);
            if (i == clicked) {
                // When a row is to be clicked, its lock is clicked and nothing is collected;
                // callers read the lists again afterwards.
                lock.performClick();
                return null;
            }
            rows.add(((TextView) holder.itemView.findViewById(R.id.name)).getText() + (lock.isChecked() ? " locked" : ""));
        }
        return rows;
    }

    /** Brings the app to the front for a second; returns the screen that the watcher started, if any. */
    private Intent bringToFront(String packageName) {
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(packageName, eventTime += 10, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // One simulated second lets the reposted check run once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherWithOverlayStartsWatcherAlarmAndPasswordScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Index i picks the route: i >= 2 sets is_password_set and an odd i sets is_numbered, so i
        // = 3 means a numeric password is set and the splash opens .PasswordNumber.
        String[] routes = {".PasswordSetActivity", ".PasswordSetnumberActivity", ".PasswordActivity", ".PasswordNumber"};
        for (int i = 0; i < 4; i++) {
            prefs.edit().putBoolean("is_password_set", i >= 2).putBoolean("is_numbered", i % 2 == 1).commit();
            SplashActivity splash = launch();
            // Launching starts the watcher at once, before the splash moves on.
            assertEquals(".AppCheckServices", name(shadowOf(app).getNextStartedService()));
            ShadowAlarmManager.ScheduledAlarm alarm =
                    shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
            // The restart alarm repeats every six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms.
            assertEquals(6 * 60 * 60 * 1000, alarm.interval);
            ViewGroup content = splash.findViewById(android.R.id.content);
            ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals(R.drawable.bg_splash, shadowOf(image.getDrawable()).getCreatedFromResId());

            // Two simulated seconds cover the splash delay before it routes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(routes[i], name(shadowOf(splash).getNextStartedActivity()));
            assertTrue(splash.isFinishing());

            // Firing the alarm's pending intent must start the watcher again.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(".AppCheckServices", name(shadowOf(app).getNextStartedService()));
        }
    }

    @Test
    public void launcherWithoutOverlayAsksForItThenWarns() {
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity splash = launch();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        // Without overlay permission, the splash opens the system overlay settings with request
        // code 250 and waits for the result.
        assertEquals(250, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());

        // A cancelled result means the user came back without granting; the splash then shows a
        // warning and closes.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please enable overlay setting.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing()); // not left blank: the next launch asks again
    }

    @Test
    public void settingPasswordStoresWhatSplashReads() {
        PasswordSetActivity text = Robolectric.setupActivity(PasswordSetActivity.class);
        // An empty entry opens nothing and writes nothing.
        assertNull(enter(text, ""));
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(".PagerActivity", enter(text, "secret"));
        // Map.of compares the whole preferences file, so no extra key may be written.
        assertEquals(Map.of("password", "secret", "is_password_set", true, "is_numbered", false), prefs.getAll());

        // The text screen's other button leads to the numeric setter, which then overwrites the
        // password and sets is_numbered.
        text.findViewById(R.id.other).performClick();
        assertEquals(".PasswordSetnumberActivity", name(shadowOf(text).getNextStartedActivity()));
        assertEquals(".PagerActivity", enter(Robolectric.setupActivity(PasswordSetnumberActivity.class), "1234"));
        assertEquals(Map.of("password", "1234", "is_password_set", true, "is_numbered", true), prefs.getAll());
    }

    @Test
    public void unlockingOpensListOnlyWithRightPassword() {
        // No locked-app extra is given, so the right password opens the lists instead of waking
        // the watcher.
        prefs.edit().putString("password", "1234").commit();
        PasswordActivity text = Robolectric.setupActivity(PasswordActivity.class);
        assertNull(enter(text, "wrong"));
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        // A wrong entry clears the field for another try.
        assertEquals("", ((EditText) text.findViewById(R.id.password)).getText().toString());
        assertEquals(".PagerActivity", enter(text, "1234"));
    }

    @Test
    public void appListLocksAndSearches() {
        // Three fake launcher entries; this app also answers the launcher intent and comes last in
        // every list.
        for (String label : new String[] {"Bank", "Chat", "Notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + label;
            info.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        PagerActivity pager = Robolectric.setupActivity(PagerActivity.class);
        // The pages expose their RecyclerViews as static fields, and the pager builds both pages
        // during setup.
        RecyclerView all = SampleFragment.mRecyclerView;
        RecyclerView unlocked = UnlockedApps.mRecyclerView;
        assertEquals(List.of("Bank", "Chat", "Notes", "App Locker"), rows(all, -1));
        assertEquals(List.of("Bank", "Chat", "Notes", "App Locker"), rows(unlocked, -1));

        // Locks Chat from the all-apps list: it stays there checked and leaves the unlocked list.
        rows(all, 1);
        assertEquals(List.of("Bank", "Chat locked", "Notes", "App Locker"), rows(all, -1));
        assertEquals(List.of("Bank", "Notes", "App Locker"), rows(unlocked, -1));
        // Row 1 of the unlocked list is now Notes; locking it removes it from that list at once.
        rows(unlocked, 1);
        assertEquals(List.of("Bank", "App Locker"), rows(unlocked, -1));
        assertEquals(List.of("Bank", "Chat locked", "Notes locked", "App Locker"), rows(all, -1));
        // Row 1 of all apps is Chat; unchecking it returns Chat to the unlocked list and leaves
        // only Notes stored as locked.
        rows(all, 1);
        assertEquals(List.of("Bank", "Chat", "App Locker"), rows(unlocked, -1));
        assertEquals(Set.of("com.example.Notes"), prefs.getStringSet("locked_apps", null));

        ((EditText) pager.findViewById(R.id.search)).setText("N");
        // "N" matches without regard to case: Bank and Notes contain an n, Chat and App Locker
        // don't, and Notes is locked, so the unlocked list keeps only Bank.
        assertEquals(List.of("Bank", "Notes locked"), rows(all, -1));
        assertEquals(List.of("Bank"), rows(unlocked, -1));
        ((EditText) pager.findViewById(R.id.search)).setText("zz");
        // A text that no label contains empties the list.
        assertEquals(List.of(), rows(all, -1));
    }

    @Test
    public void watcherAsksPasswordForLockedAppInFrontUntilLetThrough() {
        // A numeric password makes the watcher open PasswordNumber, and only the bank package is
        // locked.
        prefs.edit().putString("password", "1234").putBoolean("is_numbered", true)
                .putStringSet("locked_apps", Set.of("com.example.bank")).commit();
        ServiceController<AppCheckServices> watcher =
                Robolectric.buildService(AppCheckServices.class).create().startCommand(0, 1);

        // An unlocked app in front opens nothing.
        assertNull(bringToFront("com.example.notes"));
        Intent ask = bringToFront("com.example.bank");
        assertEquals(".PasswordNumber", name(ask));
        assertEquals("com.example.bank", ask.getStringExtra("locked_app"));
        // This app's own screen coming to the front does not prompt again.
        assertNull(bringToFront(app.getPackageName()));
        // the right PIN finishes the screen and tells the watcher to let the app through
        PasswordNumber screen = Robolectric.buildActivity(PasswordNumber.class, ask).setup().get();
        // The right PIN starts the watcher service instead of an activity, so no screen is opened.
        assertNull(enter(screen, "1234"));
        assertTrue(screen.isFinishing());
        // Delivers that service intent to the running watcher, which records the bank package as
        // let through.
        watcher.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Bank's return to the front is let through without a prompt.
        assertNull(bringToFront("com.example.bank"));

        // Moving to another app clears the pass, so bank asks again afterwards.
        assertNull(bringToFront("com.example.notes"));
        assertEquals(".PasswordNumber", name(bringToFront("com.example.bank")));
    }
}
