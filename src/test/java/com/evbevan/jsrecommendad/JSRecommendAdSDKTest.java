/*
 * Tests JSRecommendAdSDK under Robolectric. It checks which raw video the ad view loads for the
 * default locale, that playback is muted and restarts when it ends, where a click sends the user
 * depending on which installed apps can open the link, and that removal tears down the current
 * view. The SDK keeps track of the last view it created, because creating a second view hides the
 * first. For that reason each test ends by restoring the default locale and removing the view, so
 * the next test starts clean.
 */
package com.evbevan.jsrecommendad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JSRecommendAdSDKTest {

    /**
     * The store path is the same for both click targets. It does not change with the package name
     * the view was created with: the clicks below pass "x" and still expect this page.
     */
    private static final String STORE_PAGE = "details?id=com.ixberia.hospital.gg10";

    /**
     * Captured when JUnit builds the test instance, which is before any test changes the locale,
     * so tearDown can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // videoPathFor changes the default locale for the whole JVM, so it has to be restored here
        // or later tests would pick other videos.
        Locale.setDefault(locale);
        JSRecommendAdSDK.removeRecommendVideoView();
    }

    /**
     * The locale is set before the view is created because the video is chosen at creation time.
     * The result is the path recorded by Robolectric's shadow, since no video actually plays.
     */
    private String videoPathFor(Locale language) {
        Locale.setDefault(language);
        VideoView view = JSRecommendAdSDK.createRecommendAdVideoView(activity, "com.ixberia.hospital");
        return shadowOf(view).getVideoPath();
    }

    /** Puts an app on Robolectric's package manager that views links of the scheme. */
    public static void addHandler(PackageManager packageManager, String packageName, String scheme) {
        // The component name is made up from the package name plus ".Main". Only its package
        // matters to the click assertions.
        ComponentName handler = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent with startActivity only match filters that carry CATEGORY_DEFAULT,
        // so without it the handler would never be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // Robolectric only attaches a filter to an activity it already knows, so the activity has
        // to be added before the filter.
        shadowOf(packageManager).addActivityIfNotPresent(handler);
        shadowOf(packageManager).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void videoIsPickedByLanguage() {
        String base = "android.resource://com.evbevan.jsrecommendad/";
        assertEquals(base + R.raw.video_en, videoPathFor(Locale.FRENCH));
        assertEquals(base + R.raw.video_zh, videoPathFor(Locale.SIMPLIFIED_CHINESE));
        assertEquals(base + R.raw.video_jp, videoPathFor(Locale.JAPAN));
    }

    @Test
    public void videoStartsMutedAndLoops() {
        ShadowVideoView view = shadowOf(JSRecommendAdSDK.createRecommendAdVideoView(activity, "x"));
        final StringBuilder calls = new StringBuilder();
        // The player only records calls, so the test can check the order of start and setVolume
        // without playing anything.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void start() {
                calls.append("start ");
            }

            @Override
            public void setVolume(float left, float right) {
                calls.append("volume ").append(left).append(',').append(right).append(' ');
            }
        };
        // Robolectric never prepares or finishes a video, so the listeners that the SDK registered
        // are called by hand.
        view.getOnPreparedListener().onPrepared(player);
        view.getOnCompletionListener().onCompletion(player);
        // Both callbacks call start and then mute to 0,0. Because completion starts the video
        // again, it loops silently.
        assertEquals("start volume 0.0,0.0 start volume 0.0,0.0 ", calls.toString());
        // Returning false tells Android that the error was not handled, so MediaPlayer then calls
        // the completion listener, which restarts playback.
        assertFalse(view.getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
    }

    @Test
    public void clickOpensStoreAppThenWebPageThenNothing() {
        JSRecommendAdSDK.createRecommendAdVideoView(activity, "x").performClick();
        // With no app able to open any link, the click starts nothing and throws nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        addHandler(activity.getPackageManager(), "com.example.browser", "https");
        // Only a browser is installed, so the click falls back to the web store page and sets no
        // target package.
        JSRecommendAdSDK.createRecommendAdVideoView(activity, "x").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/" + STORE_PAGE, started.getDataString());
        assertNull(started.getPackage());

        addHandler(activity.getPackageManager(), "com.android.vending", "market");
        // The browser is still installed, yet once the store app handles market links, the click
        // prefers the market link and targets that app.
        JSRecommendAdSDK.createRecommendAdVideoView(activity, "x").performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://" + STORE_PAGE, started.getDataString());
        assertEquals("com.android.vending", started.getPackage());

        // Passing a null intent must start nothing.
        JSRecommendAdSDK.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void removeSuspendsHidesAndDropsTheView() {
        VideoView first = JSRecommendAdSDK.createRecommendAdVideoView(activity, "x");
        VideoView second = JSRecommendAdSDK.createRecommendAdVideoView(activity, "x");
        // Creating the second view hid the first one.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        JSRecommendAdSDK.removeRecommendVideoView();
        // The second call runs after the view has already been removed. It must not throw or undo
        // the first call.
        JSRecommendAdSDK.removeRecommendVideoView();
        ShadowVideoView removed = shadowOf(second);
        assertEquals(View.GONE, second.getVisibility());
        // SUSPEND means suspend() was called on the view.
        assertEquals(ShadowVideoView.SUSPEND, removed.getCurrentVideoState());
        // All three listeners are cleared, so the removed view keeps no callbacks into the SDK.
        assertNull(removed.getOnPreparedListener());
        assertNull(removed.getOnCompletionListener());
        assertNull(removed.getOnErrorListener());
    }
}
