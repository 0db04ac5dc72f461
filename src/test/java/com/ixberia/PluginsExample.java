/*
 * Runs both plug-ins in the order a game would, printing each result for a person to read. The
 * activity is published as UnityPlayer.currentActivity first, because the MMKV plug-in reads it
 * from there. Saves are then written, read and cleared, and after that an ad view is shown,
 * clicked and removed. The Unity stub's messages go to Robolectric's log, and that log is sent to
 * standard output so the messages appear between the printed results.
 */
package com.ixberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.evbevan.jsrecommendad.JSRecommendAdSDK;
import com.evbevan.jsrecommendad.JSRecommendAdSDKTest;
import com.ixberia.mmkv.Ixberia_MMKV;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part, which can't run here: the engine's activity, then the calls the game's
 * scripts make into both plug-ins, printing what comes back. Run it with the README's command; it asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

    @Test
    public void run() {
        // Without this, the log lines written through android.util.Log, including the Unity stub's
        // messages, would not be printed.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        // Passing true roots the store in the internal files directory. Init must come before any
        // SetData, or nothing is stored.
        Ixberia_MMKV.Init(true);
        Ixberia_MMKV.SetData("save1", "level 3");
        Ixberia_MMKV.SetData("save2", "gold 120");
        System.out.println("GetData(save1) = " + Ixberia_MMKV.GetData("save1"));
        System.out.println("GetData(save2) = " + Ixberia_MMKV.GetData("save2"));
        // Afterwards save1 reads as null, while save2 still reads "gold 120".
        Ixberia_MMKV.ClearData("save1");
        System.out.println("after ClearData(save1): GetData(save1) = " + Ixberia_MMKV.GetData("save1")
                + ", GetData(save2) = " + Ixberia_MMKV.GetData("save2"));

        // A phone that has the store app for market:// links.
        JSRecommendAdSDKTest.addHandler(activity.getPackageManager(), "com.android.vending", "market");

        // The package name passed here does not change the store link the click opens.
        VideoView view = JSRecommendAdSDK.createRecommendAdVideoView(activity, activity.getPackageName());
        activity.setContentView(view);
        System.out.println("video path = " + shadowOf(view).getVideoPath());
        view.performClick();
        // With only the store app registered, this prints the market link and com.android.vending.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("click started = " + (started == null ? "nothing" : started.getDataString()
                + " in " + started.getPackage()));
        JSRecommendAdSDK.removeRecommendVideoView();
        System.out.println("visibility after remove = " + (view.getVisibility() == View.GONE ? "GONE" : "shown"));
    }
}
