/*
 * Bridges a Unity game to MMKV storage, keeping one string per MMKV ID. Init must run first: it
 * picks an internal or external directory, initializes MMKV and sets isInit. GetData, SetData and
 * ClearData each check that flag, then share the map cache, so each ID is opened once in
 * multi-process mode and reused. Status text goes back to Unity through ShowLog and CallUnity,
 * which reach UnityPlayer by reflection.
 */
package com.ixberia.mmkv;

import android.app.Activity;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Ixberia_MMKV {

    private static String TAG = "=====MMKV=====";
    private static Activity unityActivity = null;
    private static final String UnityObjectName = "P_SDK/NativeCallBack";
    static Map<String, MMKV> map = new HashMap<String, MMKV>();//用来存放MMKV（这个用来实例化不同ID的时候使用）
    /**
     * Set only at the end of a completed Init; it stays false when external storage is missing.
     */
    static boolean isInit = false;

    public static Activity getActivity() {
        // Reflection failures are swallowed and null is returned, so the lookup is tried again on
        // the next call; a found activity is cached.
        if (unityActivity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field activity = classtype.getDeclaredField("currentActivity");
                unityActivity = (Activity) activity.get(classtype);
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }

        return unityActivity;
    }

    public static boolean CallUnity(String methodName, String param) {
        try {
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");//获取UnityPlayerClass对象
            Method send = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);//获取方法
            // The message goes to method methodName on the Unity object named by UnityObjectName.
            send.invoke(cls, UnityObjectName, methodName, param);//调用该方法

            // True means only that the reflective call went through, not that Unity handled the
            // message.
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void ShowLog(String content) {
        CallUnity("AdLog", TAG + content);
    }


    /**
     * 初始化MMKV
     * 一个App可以创建多个MMKV实例，用 MMKVID 进行命名
     *
     * @param type  true 内部存储
     *              false 外部存储
     */
    public static void Init(boolean type) {

        // Both choices end in <dir>/ixberia/mmkv, e.g. <files dir>/ixberia/mmkv for internal
        // storage.
        String rootDir;
        if (type) {
            // getActivity() must return an activity here, so Init needs the Unity player running.
            rootDir = getActivity().getFilesDir().getAbsolutePath() + "/ixberia/mmkv";
        } else {
            // Without mounted external storage there is no directory: MMKV stays uninitialized.
            File externalDir = getActivity().getExternalFilesDir("");
            if (externalDir == null) {
                ShowLog(" MMKV 外部存储不可用 ");
                return;
            }
            rootDir = externalDir.getAbsolutePath() + "/ixberia/mmkv";
        }

        // Only on API level 19 are MMKV's native libraries loaded through ReLinker; other levels
        // use MMKV's own loader.
        if (Build.VERSION.SDK_INT == 19) {
            MMKV.initialize(getActivity(), rootDir, new MMKV.LibLoader() {
                @Override
                public void loadLibrary(String s) {
                    ReLinker.loadLibrary(getActivity(), s);
                }
            });

        } else {
            MMKV.initialize(getActivity(), rootDir);
        }


        isInit = true;

        ShowLog(" MMKV Init ");
    }


    public static String GetData(String ID) {

        if (isInit) {

            MMKV mmkv;

            // Each ID is opened at most once; later calls reuse the cached instance.
            if (map.containsKey(ID)) {
                mmkv = map.get(ID);
            } else {
                mmkv = MMKV.mmkvWithID(ID, MMKV.MULTI_PROCESS_MODE);
                map.put(ID, mmkv);
            }

            // All three methods use the fixed key "key", so SetData overwrites the ID's single
            // value and GetData reads it back.
            return mmkv.decodeString("key");

        } else {
            ShowLog(" MMKV 还未初始化 ");
            // Before Init the caller gets an empty string, not an MMKV lookup.
            return "";
        }

    }


    public static void SetData(String ID, String content) {

        if (isInit) {

            MMKV mmkv;

            if (map.containsKey(ID)) {
                mmkv = map.get(ID);
            } else {
                mmkv = MMKV.mmkvWithID(ID, MMKV.MULTI_PROCESS_MODE);
                map.put(ID, mmkv);
            }

            mmkv.encode("key", content);

        } else {
            ShowLog(" MMKV 还未初始化 ");
        }
    }

    public static void ClearData(String ID) {
        if (isInit) {

            MMKV mmkv;

            if (map.containsKey(ID)) {
                mmkv = map.get(ID);
            } else {
                mmkv = MMKV.mmkvWithID(ID, MMKV.MULTI_PROCESS_MODE);
                map.put(ID, mmkv);
            }

            // clear() drops every key in this ID's store, here just "key"; the instance stays
            // cached in the map.
            mmkv.clear();

        } else {
            ShowLog(" MMKV 还未初始化 ");
        }
    }
}
