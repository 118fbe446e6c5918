/*
 * Shows the help or intro screen and leads to MainActivity, sometimes through an interstitial ad.
 * The help_flag extra chooses the mode. True means help was opened on request and hides the intro
 * checkbox. False checks the intro_flag preference and skips straight to MainActivity once it is
 * false. The OK button shows the ad when one is loaded; closing it reloads an ad and continues to
 * MainActivity, and without a loaded ad OK goes there directly.
 */
package com.welvirio.pakagedisablefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welvirio.pakagedisablefree.util.FeedbackHelper;
import com.welvirio.pakagedisablefree.util.ActivityGuard;
import com.welvirio.pakagedisablefree.util.PreferenceStore;

public class HelpActivity extends Activity {
    CheckBox introCheckBox;
    private InterstitialAd interstitialAd;

    private void loadAd() {
        // A new request is made only when no ad is loaded, so repeated calls do not replace a
        // ready ad.
        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_1").addTestDevice("TEST_DEVICE_ID_2")
                    .build();
            interstitialAd.loadAd(adRequest);

        }
    }

    public void onClickFeedback(View view) {
        FeedbackHelper.sendFeedback(this);
    }
    
    public void goToMain() {
        // Checking the box stores intro_flag false, so the next launch with help_flag false skips
        // this screen.
        if (introCheckBox != null && introCheckBox.isChecked()) {
            PreferenceStore.getInstance(this).putBoolean("intro_flag", false);
        }
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes this screen and any older ones from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
    }
    
    public void onClickOK(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            goToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        introCheckBox = (CheckBox) findViewById(R.id.intro_flag_cb);
  
        
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
               goToMain();
            }
        });

        loadAd();

        ActivityGuard.check(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean flag = extras.getBoolean("help_flag");
            if (flag) {
                introCheckBox.setVisibility(View.GONE);
            } else {
                boolean isfirstrun = PreferenceStore.getInstance(this).getBoolean("intro_flag",
                        true);
                if (!isfirstrun) {
                    goToMain();
        
                } else {
                    introCheckBox.setVisibility(View.VISIBLE);

                }
            }

        }

    }
}
