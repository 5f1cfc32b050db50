/*
 * Static front end that owns a single MoviePlayer built on GameActivity.gameActivity and pairs it
 * with the native initJNI and releaseJNI. init must run first, because isMovieFinished, pause and
 * resume use the player without a null check. needPlayMovie is set when playback is requested and
 * cleared only once isMovieFinished sees that no video is attached, so callers poll that method.
 * purge queues the native release to the GL threads and then drops the player.
 */
package com.minelor.engine.utils.video;

import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.DebugUtil;

import java.io.File;

public class VideoEngine {
    private static final String TAG = "VideoEngine";
    private static final boolean DEBUG = false;
    private static MoviePlayer moviePlayer = null;
    public static boolean needPlayMovie = false;

    public static void init() {
        moviePlayer = new MoviePlayer(GameActivity.gameActivity);
        initJNI();
    }

    public static void playMovie(final String path, final boolean hasSkip) {
        // The flag is set even for a missing file. In that case no video is attached, so the next
        // isMovieFinished returns true and clears the flag.
        needPlayMovie = true;
        File file = new File(path);
        if (file.exists()) {
            // Playback and stop touch views, so they are posted to the UI thread; pause and resume
            // run on the caller's thread. A purge before the post runs leaves nothing to play.
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (moviePlayer != null) {
                        moviePlayer.playMovie(path, hasSkip);
                    }
                }
            });
        } else {
            DebugUtil.LogErr(TAG, path + " does not exists!");
        }
    }

    /**
     * Clearing needPlayMovie here is the only reset, so it stays true until someone polls after
     * the video ends.
     */
    public static boolean isMovieFinished() {
        boolean ret = moviePlayer.isMovieFinished();
        if (ret) {
            needPlayMovie = false;
        }

        return ret;
    }

    public static void pause() {
        moviePlayer.pause();
    }

    public static void resume() {
        moviePlayer.resume();
    }

    public static void stop() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                // purge() may have run before this post; it has removed the video already.
                if (moviePlayer != null) {
                    moviePlayer.stop();
                }
            }
        });
    }

    public static void purge() {
        Runnable tmp = new Runnable() {
            public void run() {
                releaseJNI();
            }
        };

        // The release runnable is queued to uGLThread and to mGLView when each exists, so
        // releaseJNI runs on the GL side rather than on the caller's thread.
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(tmp);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(tmp);
            }
        }
        // The player is purged and nulled right away, without waiting for the queued native
        // release.
        moviePlayer.purge();
        moviePlayer = null;
    }

    private static native void initJNI();

    private static native void releaseJNI();

}
