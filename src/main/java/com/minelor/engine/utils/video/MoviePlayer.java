/*
 * Plays a video over the game layout of GameActivity.gameActivity, hides the GL view while it
 * plays, and can show a skip button. playMovie removes any earlier VideoView and builds a new one
 * sized to the screen. When skipping is allowed, it also adds the one shared skip button,
 * collapsed to zero size. A touch on the video expands the button and starts a fade-out whose end
 * collapses it again, and a touch during the fade collapses it at once. Completion, the skip
 * button and stop each restore the GL view and remove the video, after which isMovieFinished
 * reports true.
 */
package com.minelor.engine.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.enginenew.utils.system.DebugUtil;
import com.minelor.enginenew.utils.system.DeviceInfo;

public class MoviePlayer implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, Animation.AnimationListener, View.OnTouchListener {
    private static final String TAG = "MoviePlayer";
    private static final boolean DEBUG = false;
    /**
     * Non-null only while a video view is attached to the game layout; isMovieFinished and the
     * pause, resume and stop guards read this.
     */
    private VideoView mVideoView = null;
    private ImageButton mSkipBtn = null;
    private Context mContext = null;
    /**
     * Tells removeVideoView whether the skip button was added, so it must keep the value used by
     * addVideoView until that video is removed.
     */
    private boolean mHasSkip = false;
    private Animation skipFadeoutAnim = null;
    private RelativeLayout.LayoutParams videoViewLp = null;
    private RelativeLayout.LayoutParams skipBtnLp = null;
    /**
     * True between the fade-out's start and end callbacks; onTouch uses it to choose between
     * showing and hiding the button.
     */
    private boolean isAnimating = false;
    
    public MoviePlayer(Context context) {
        mContext = context;
                
        videoViewLp = new RelativeLayout.LayoutParams(
                DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        videoViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // the skip button starts collapsed and is expanded on touch
        skipBtnLp = new RelativeLayout.LayoutParams(0,0);
        skipBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        skipBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The margin is a fourteenth of the screen width, e.g. 1080 px wide gives 1080 / 14 = 77
        // px.
        skipBtnLp.rightMargin = DeviceInfo.getScreenWidth() / 14;
        skipBtnLp.bottomMargin = 15;
        skipFadeoutAnim = AnimationUtils.loadAnimation(mContext, ResUtil.getAnimId(context,
                "skip_fadeout_anim"));
        skipFadeoutAnim.setFillAfter(true);
        skipFadeoutAnim.setAnimationListener(this);
        mSkipBtn = new ImageButton(mContext);
        mSkipBtn.setImageResource(ResUtil.getDrawableId(context, "skip"));
        mSkipBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mSkipBtn.setBackgroundDrawable(context.getResources().getDrawable(
                ResUtil.getDrawableId(context, "movie_skip_btn_shape")));
        mSkipBtn.setOnClickListener(this);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        boolean ret = true;
        // Acts only on a first or later finger going down while skipping is allowed. The masked
        // action catches a second finger, whose raw action carries a pointer index. Other events
        // return false and are left to the VideoView.
        if (mHasSkip
                && (action == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_DOWN
                        || actionMasked == MotionEvent.ACTION_POINTER_DOWN)) {
            // A touch while the button is fading hides it at once instead of restarting the fade.
            if(isAnimating){
                mSkipBtn.clearAnimation();
                showSkipBtn(false);
            }else{
            	showSkipBtn(true);
                mSkipBtn.startAnimation(skipFadeoutAnim);
            }
        } 
        else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        // The button is collapsed before stop removes the video, and with it the button when
        // mHasSkip is set.
        mSkipBtn.clearAnimation();
        showSkipBtn(false);
        stop();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isAnimating = false;
        // The fade-out ending collapses and disables the button, even though setFillAfter kept its
        // last frame.
        showSkipBtn(false);
    }

    public void playMovie(String path, boolean hasSkip) {
        // Removal runs before mHasSkip is replaced, so it uses the previous video's flag to decide
        // whether that video's skip button is still in the layout.
        removeVideoView();
        mHasSkip = hasSkip;
        addVideoView();
        mVideoView.setVideoPath(path);
        mVideoView.requestFocus();
        mVideoView.start();
        // The GL view stays hidden until onCompletion or stop makes it visible again.
        if (GameActivity.gameActivity.mGLView != null) 
        {
            GameActivity.gameActivity.mGLView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when no video is attached, so repeated calls from stop, onCompletion and purge
     * are harmless.
     */
    private void removeVideoView() {
        if (mVideoView != null) {
            if (mHasSkip){
            	GameActivity.gameActivity.getGameLayout().removeView(mSkipBtn);
            }
            mVideoView.stopPlayback();
            GameActivity.gameActivity.getGameLayout().removeView(mVideoView);
            mVideoView = null;
            System.gc();
        }
    }

    private void addVideoView() {
        mVideoView = new VideoView(mContext);
        GameActivity.gameActivity.getGameLayout().addView(mVideoView, videoViewLp);
        mVideoView.setOnTouchListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        if (mHasSkip) {
        	GameActivity.gameActivity.getGameLayout().addView(mSkipBtn,skipBtnLp);
        }
    }

    /**
     * Collapsing to 0 x 0 and disabling keeps a hidden button from taking clicks. Showing uses
     * wrap-content size. Needs the RelativeLayout params the button gets when addVideoView adds
     * it.
     */
    private void showSkipBtn(boolean isShow) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSkipBtn.getLayoutParams();
        if (isShow) {
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = 0;
            lp.height = 0;
        }
        mSkipBtn.setLayoutParams(lp);
        mSkipBtn.setEnabled(isShow);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (GameActivity.gameActivity.mGLView != null) {
            GameActivity.gameActivity.mGLView.setVisibility(View.VISIBLE);
        }
        removeVideoView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            DebugUtil.LogErr(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
            break;
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            DebugUtil.LogErr(TAG, "MEDIA_ERROR_SERVER_DIED");
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            DebugUtil.LogErr(TAG, "MEDIA_ERROR_UNKNOWN");
            break;
        default:
            break;
        }

        return false;
    }

    /**
     * True before any playMovie and after the video has been removed by completion, stop or purge.
     */
    public boolean isMovieFinished() {
        return mVideoView == null;
    }

    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void resume() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void stop() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.setVisibility(View.VISIBLE);
            }
            removeVideoView();            
        }
    }

    /**
     * Removes any attached video and drops the context; VideoEngine nulls its reference to this
     * player right after calling this.
     */
    public void purge() {
        removeVideoView();
        mContext = null;
    }
}
