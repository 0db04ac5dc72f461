/*
 * Builds a muted, looping VideoView that plays a bundled clip chosen by the device language, and
 * opens a store page when the view is tapped. Static fields hold one current view.
 * createRecommendAdVideoView stores the context, releases any earlier view through
 * removeRecommendVideoView and wires the listeners. A tap goes through switchToGooglePlay to the
 * SafeDK-logged launcher.
 */
package com.evbevan.jsrecommendad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.safedk.android.utils.Logger;

import java.util.Locale;

public class JSRecommendAdSDK {

    /**
     * The view handed out last; it is null before the first create call and after removal.
     */
    private static VideoView mVideoView;
    private static String mPackageName;
    /**
     * The click listener reads this at tap time, so a later create call with another context also
     * changes where taps on an earlier view launch from.
     */
    private static Context mContext;

    /**
     * 创建一个VideoView
     * 可以从需要显示的Activity通过界面新加或删除个VideoView
     *
     * @param context     Context
     * @param packageName 本项目包名
     * @return VideoView
     */
    public static VideoView createRecommendAdVideoView(final Context context, String packageName) {

        Log.e("JSRecommendAdSDK", "createRecommendAdVideoView: ");

        mContext = context;
        mPackageName = packageName;

        Log.e("JSRecommendAdSDK", "getPackageName");
        // 视频资源路径
        String pkgName = getPackageName(mContext);

        Log.e("JSRecommendAdSDK", "getLanguage");
        // 获取当前语言
        String language = Locale.getDefault().getLanguage();

        Log.e("JSRecommendAdSDK", "当前手机系统语言: " + language);

        String videoPath = "android.resource://" + pkgName + "/" + R.raw.video_en;

        // The English clip is replaced only for Chinese or Japanese, so a device language of "fr",
        // for example, keeps video_en.
        if ("zh".equals(language)) {

            videoPath = "android.resource://" + pkgName + "/" + R.raw.video_zh;

        } else if ("ja".equals(language)) {

            videoPath = "android.resource://" + pkgName + "/" + R.raw.video_jp;
        }

        Log.e("JSRecommendAdSDK", "videoPath: " + videoPath);


        // 防止重复创建VideoView
        if (mVideoView != null) {

            removeRecommendVideoView();
        }

        mVideoView = new VideoView(context);

        // 加载视频
        mVideoView.setVideoPath(videoPath);

        mVideoView.requestFocus();

        // 点击事件
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("JSRecommendAdSDK", "onClick: 点击视频");

                // Every tap opens the store page for this one fixed package id, whatever
                // packageName the caller passed in.
                switchToGooglePlay(mContext, "com.ixberia.hospital.gg10");
            }
        });

        // 准备完成监听
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // 视频准备完成后开始播放
                mp.start();


                // 声音调至静音
                mp.setVolume(0, 0);
            }
        });

        // 播放完成事件
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // A completed player restarts from the beginning on start(), so the clip loops without
            // end and is muted again on each pass.
            @Override
            public void onCompletion(MediaPlayer mp) {

                // 播放完成后再次播放
                mp.start();

                // 声音调至静音 0为静音
                mp.setVolume(0, 0);
            }
        });

        // 设置错误监听事件
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.e("JSRecommendAdSDK", "onError: " + what + "======" + extra);
                // Returning false leaves VideoView to run its own error handling, which informs
                // the user.
                return false;
            }
        });

        return mVideoView;
    }

    /**
     * 跳转到Google商店
     *
     * @param context
     * @param targetPackage
     */
    private static void switchToGooglePlay(Context context, String targetPackage) {

        // The market URI is tried first, and only with the store app package set on the intent, so
        // no other app answers it.
        String targetAppMarketUrl = "market://details?id=" + targetPackage;

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetAppMarketUrl));
            intent.setPackage("com.android.vending");

            // Each intent is checked for a handler before it starts. A missing store app falls
            // back to the web URL, and if neither resolves, the tap does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {

                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);

            } else {

                // May be not found google Market
                String appUrl = "https://play.google.com/store/apps/details?id=" + targetPackage;
                Intent marketIntent = new Intent(
                        Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(appUrl));
                if (marketIntent.resolveActivity(context.getPackageManager()) != null) {

                    safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, marketIntent);
                }
            }

        } catch (ActivityNotFoundException e) {

            // This catch covers a handler that is gone by the time the launch happens.
            Log.e("JSRecommendAdSDK", "GoogleMarket Intent not found");
        }
    }

    /**
     * 移除已创建的VideoView
     */
    public static void removeRecommendVideoView() {

        if (mVideoView != null) {

            // 停止视频
            mVideoView.suspend();

            // 清除挂载的事件
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnCompletionListener(null);

            // 隐藏
            mVideoView.setVisibility(View.GONE);

            // 清空变量
            mVideoView = null;
        }
    }

    private static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // 经 SafeDK 记录后启动 Activity
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped quietly after the log line.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
