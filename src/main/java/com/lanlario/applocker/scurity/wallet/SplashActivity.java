/*
 * Splash screen that gates startup on the overlay permission, then starts AppCheckServices,
 * schedules a repeating broadcast to AlarmReceiver and, after a short pause, opens one of four
 * password screens. On API 23 and later, a missing overlay permission sends the user to the system
 * settings page, and the rest of startup runs only from onActivityResult once the permission is
 * confirmed. The same start-up sequence appears in the granted branch, the pre-API-23 branch and
 * onActivityResult. The choice of screen comes from two booleans in the "MyPreferences" file.
 */
package com.lanlario.applocker.scurity.wallet;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds handed to postDelayed: 2000 ms keeps the splash visible for two
     * seconds.
     */
    private static int SPLASH_TIME_OUT = 2000;

    SharedPreferences sharedPreferences;
    /**
     * Application context, which outlives this activity, used to build the alarm's PendingIntent.
     */
    Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context=getApplicationContext();
        // Settings.canDrawOverlays exists only from API 23, so older devices skip the check and go
        // straight to start-up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(SplashActivity.this)) {

                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The "package:" URI opens the overlay settings page for this app only.
                myIntent.setData(Uri.parse("package:" + getPackageName()));
                // Request code 250 is matched in onActivityResult; no content view is set on this
                // path, so the splash image appears only after the user comes back.
                startActivityForResult(myIntent, 250);

            } else {
                // The service starts only once the overlay permission is known to be granted.
                startService(new Intent(SplashActivity.this, AppCheckServices.class));
                try{
                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                    AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                    // The same context, request code 999 and intent yield a matching PendingIntent
                    // on every launch, so the cancel below reaches the alarm set by an earlier
                    // launch.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, alarmIntent, 0);
                    // 6 × 60 × 60 × 1000 = 21,600,000 ms, six hours, well inside int range.
                    int interval = 6*60*60*1000;
                    if (manager != null) {
                        // Clearing the earlier alarm first leaves a single six-hour schedule
                        // however often the splash is opened.
                        manager.cancel(pendingIntent);
                    }
                    // RTC_WAKEUP with the current wall-clock time as the first trigger fires
                    // AlarmReceiver immediately and then every six hours, waking the device if
                    // needed.
                    manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The layout is built in code: bg_splash fills the background and is drawn again
                // in a centred ImageView stretched with FIT_XY.
                LinearLayout loginLayout = new LinearLayout(SplashActivity.this);
                loginLayout.setBackground(getResources().getDrawable(R.drawable.bg_splash));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loginLayout.setGravity(Gravity.CENTER);
                loginLayout.setOrientation(LinearLayout.VERTICAL);
                loginLayout.setLayoutParams(params);
                ImageView imageView = new ImageView(SplashActivity.this);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_splash));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                loginLayout.addView(imageView);
                setContentView(loginLayout);

                // The keys read below are stored in this private preferences file; both default to
                // false when absent.
                sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);


                // Pick the password screen from the saved password state and type
                final boolean isPasswordSet = sharedPreferences.getBoolean("is_password_set", false);
                // For example, on a first run with nothing stored, both values are false and the
                // user is routed to PasswordSetActivity.
                final boolean passType =sharedPreferences.getBoolean("is_numbered",false);
                // The Handler is created on the main thread, so run executes there once the
                // two-second delay ends.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Intent i;

                        // A set password opens PasswordNumber when "is_numbered" is true and
                        // PasswordActivity otherwise; with no password set,
                        // PasswordSetnumberActivity or PasswordSetActivity is chosen by the same
                        // flag.
                        if(isPasswordSet&&passType){
                            i = new Intent(SplashActivity.this, PasswordNumber.class);
                            startActivity(i);
                        }else if(isPasswordSet&&!passType){
                            i = new Intent(SplashActivity.this, PasswordActivity.class);
                            startActivity(i);
                        }else if(!isPasswordSet&&passType){
                            i = new Intent(SplashActivity.this, PasswordSetnumberActivity.class);
                            startActivity(i);
                        }else if(!isPasswordSet&&!passType){
                            i = new Intent(SplashActivity.this, PasswordSetActivity.class);
                            startActivity(i);
                        }else {
                            i = new Intent(SplashActivity.this, PasswordSetnumberActivity.class);
                            startActivity(i);
                        }

                        // Finishing removes the splash from the back stack, so pressing Back on
                        // the password screen does not return here.
                        finish();
                    }
                }, SPLASH_TIME_OUT);

            }
        }else {
            // Below API 23 there is no runtime overlay check, so start-up runs immediately in the
            // same order as in the granted branch.
            startService(new Intent(SplashActivity.this, AppCheckServices.class));
            try{
                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // Request code 999 ties this PendingIntent to the one cancelled and re-registered
                // by the other start-up paths.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, alarmIntent, 0);
                int interval = 6*60*60*1000;
                if (manager != null) {
                    manager.cancel(pendingIntent);
                }
                // The first broadcast fires now and repeats every 21,600,000 ms.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
            LinearLayout loginLayout = new LinearLayout(SplashActivity.this);
            loginLayout.setBackground(getResources().getDrawable(R.drawable.bg_splash));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loginLayout.setGravity(Gravity.CENTER);
            loginLayout.setOrientation(LinearLayout.VERTICAL);
            loginLayout.setLayoutParams(params);
            ImageView imageView = new ImageView(SplashActivity.this);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_splash));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            loginLayout.addView(imageView);
            // The splash image becomes visible here and stays up for the two-second delay posted
            // below.
            setContentView(loginLayout);

            sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);


            // Pick the password screen from the saved password state and type
            final boolean isPasswordSet = sharedPreferences.getBoolean("is_password_set", false);
            final boolean passType =sharedPreferences.getBoolean("is_numbered",false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent i;

                    // Same four-way routing on the two stored booleans; both false sends the user
                    // to PasswordSetActivity.
                    if(isPasswordSet&&passType){
                        i = new Intent(SplashActivity.this, PasswordNumber.class);
                        startActivity(i);
                    }else if(isPasswordSet&&!passType){
                        i = new Intent(SplashActivity.this, PasswordActivity.class);
                        startActivity(i);
                    }else if(!isPasswordSet&&passType){
                        i = new Intent(SplashActivity.this, PasswordSetnumberActivity.class);
                        startActivity(i);
                    }else if(!isPasswordSet&&!passType){
                        i = new Intent(SplashActivity.this, PasswordSetActivity.class);
                        startActivity(i);
                    }else {
                        i = new Intent(SplashActivity.this, PasswordSetnumberActivity.class);
                        startActivity(i);
                    }

                    // The splash closes as soon as the chosen password screen has been launched.
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }

    }

    /**
     * Handles the return from the overlay settings page opened with request code 250; any other
     * request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 250) {
            // canDrawOverlays needs API 23, and request 250 is only sent on that path, so the
            // version test always passes here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The decision rests on querying the permission again, not on resultCode, which is
                // never read.
                if (Settings.canDrawOverlays(SplashActivity.this)) {
                    startService(new Intent(SplashActivity.this, AppCheckServices.class));
                    try {
                        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                        AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, alarmIntent, 0);
                        int interval = 6 * 60 * 60 * 1000;
                        if (manager != null) {
                            manager.cancel(pendingIntent);
                        }
                        // Schedules the six-hour repeating broadcast only after the permission is
                        // confirmed.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LinearLayout loginLayout = new LinearLayout(SplashActivity.this);
                    loginLayout.setBackground(getResources().getDrawable(R.drawable.bg_splash));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    loginLayout.setGravity(Gravity.CENTER);
                    loginLayout.setOrientation(LinearLayout.VERTICAL);
                    loginLayout.setLayoutParams(params);
                    ImageView imageView = new ImageView(SplashActivity.this);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_splash));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    loginLayout.addView(imageView);
                    // The content view is set only now, because the permission path left the
                    // activity without one while the settings page was open.
                    setContentView(loginLayout);

                    sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);


                    // Pick the password screen from the saved password state and type
                    final boolean isPasswordSet = sharedPreferences.getBoolean("is_password_set", false);
                    final boolean passType = sharedPreferences.getBoolean("is_numbered", false);
                    // After two seconds, the same routing as in onCreate picks the password
                    // screen.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            Intent i;

                            if (isPasswordSet && passType) {
                                i = new Intent(SplashActivity.this, PasswordNumber.class);
                                startActivity(i);
                            } else if (isPasswordSet && !passType) {
                                i = new Intent(SplashActivity.this, PasswordActivity.class);
                                startActivity(i);
                            } else if (!isPasswordSet && passType) {
                                i = new Intent(SplashActivity.this, PasswordSetnumberActivity.class);
                                startActivity(i);
                            } else if (!isPasswordSet && !passType) {
                                i = new Intent(SplashActivity.this, PasswordSetActivity.class);
                                startActivity(i);
                            } else {
                                i = new Intent(SplashActivity.this, PasswordSetnumberActivity.class);
                                startActivity(i);
                            }

                            finish();
                        }
                    }, SPLASH_TIME_OUT);

                } else {

                    // Permission still refused: the service and alarm are never started, the
                    // activity closes, and the next launch asks again.
                    Toast.makeText(getApplicationContext(), "Please enable overlay setting.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * These lifecycle overrides add nothing beyond the superclass calls.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
