/*
 * Tests Ixberia_MMKV, the static plug-in that keeps one string per save ID through MMKV and
 * reports to Unity with UnitySendMessage. Because its state is static, every test first resets the
 * cached activity, the isInit flag and the map, and then publishes a new activity. Results are
 * checked through the plug-in's own calls, through the files they leave on disk, and through the
 * messages the Unity stub logs under the tag "Unity".
 */
package com.ixberia.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Ixberia_MMKVTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The plug-in's state is static and outlives a test in one sandbox: start each test as a new game.
        Field cached = Ixberia_MMKV.class.getDeclaredField("unityActivity");
        cached.setAccessible(true);
        cached.set(null, null);
        Ixberia_MMKV.isInit = false;
        Ixberia_MMKV.map.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Returns the Unity messages in the order they were sent, with one line per message.
     */
    private static String unityMessages() {
        StringBuilder messages = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.append(item.msg).append('\n');
        }
        return messages.toString();
    }

    @Test
    public void initRootsTheStoreInInternalOrExternalFiles() {
        // Passing false roots the store in the external files directory, where each save ID
        // becomes a file under ixberia/mmkv.
        Ixberia_MMKV.Init(false);
        Ixberia_MMKV.SetData("save1", "external");
        assertTrue(new File(activity.getExternalFilesDir(""), "ixberia/mmkv/save1").isFile());

        // The map is emptied before the second Init, so save1 is opened again under the new root.
        Ixberia_MMKV.map.clear();
        Ixberia_MMKV.Init(true);
        Ixberia_MMKV.SetData("save1", "internal");
        assertTrue(new File(activity.getFilesDir(), "ixberia/mmkv/save1").isFile());
        assertEquals("internal", Ixberia_MMKV.GetData("save1"));
        // Each Init sends one AdLog message, so the two calls give two identical lines.
        assertEquals("P_SDK/NativeCallBack.AdLog(=====MMKV===== MMKV Init )\n"
                + "P_SDK/NativeCallBack.AdLog(=====MMKV===== MMKV Init )\n", unityMessages());
    }

    @Test
    public void eachIdKeepsItsOwnStringUntilCleared() {
        Ixberia_MMKV.Init(true);
        Ixberia_MMKV.SetData("save1", "42");
        // Non-ASCII text has to survive being written and read back.
        Ixberia_MMKV.SetData("save2", "张三");
        // After Init, an ID that was never written gives null. Before Init it gives an empty
        // string, as the next test shows.
        assertNull(Ixberia_MMKV.GetData("never"));
        assertEquals("42", Ixberia_MMKV.GetData("save1"));

        Ixberia_MMKV.ClearData("save1");
        assertNull(Ixberia_MMKV.GetData("save1"));
        // With the map emptied, save2 can only come from its file on disk.
        Ixberia_MMKV.map.clear();
        assertEquals("张三", Ixberia_MMKV.GetData("save2"));
    }

    @Test
    public void beforeInitNothingIsStoredAndUnityIsTold() {
        Ixberia_MMKV.SetData("save1", "42");
        Ixberia_MMKV.ClearData("save1");
        // Before Init, each of the three calls sends the not-initialized message. GetData gives ""
        // and the map stays empty.
        assertEquals("", Ixberia_MMKV.GetData("save1"));
        assertTrue(Ixberia_MMKV.map.isEmpty());
        String notReady = "P_SDK/NativeCallBack.AdLog(=====MMKV===== MMKV 还未初始化 )\n";
        assertEquals(notReady + notReady + notReady, unityMessages());
    }

    @Test
    public void messagesGoToTheUnityCallbackObject() {
        // CallUnity sends the method and parameter to P_SDK/NativeCallBack and returns true.
        // ShowLog wraps its text in AdLog, putting it straight after the marker with no space.
        assertTrue(Ixberia_MMKV.CallUnity("OnData", "7"));
        Ixberia_MMKV.ShowLog("hi");
        assertEquals("P_SDK/NativeCallBack.OnData(7)\nP_SDK/NativeCallBack.AdLog(=====MMKV=====hi)\n", unityMessages());
        // getActivity returns the very object that was set as UnityPlayer.currentActivity.
        assertSame(activity, Ixberia_MMKV.getActivity());
    }
}
