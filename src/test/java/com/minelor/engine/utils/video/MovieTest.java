/*
 * Checks VideoEngine's movie playback. playMovie adds a full-screen VideoView, optionally with a
 * skip button, to the game layout on the UI thread. Skip, completion, stop and purge each remove
 * those views and set needPlayMovie false and isMovieFinished true. setUp writes an empty
 * intro.mp4 to external storage so the file-existence check passes; a path with no file is only
 * logged. purge additionally reports releaseJNI to the engine through the frame queue.
 */
package com.minelor.engine.utils.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.minelor.GameTest;
import com.minelor.enginenew.utils.system.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

public class MovieTest extends GameTest {
	private String movie;

	@Before
	public void setUp() throws Exception {
		startGame();
		File f = new File(Environment.getExternalStorageDirectory(), "intro.mp4");
		// The file is left empty; the tests only need it to exist.
		new FileOutputStream(f).close();
		movie = f.getPath();
	}

	private VideoView play(boolean hasSkip) {
		VideoEngine.playMovie(movie, hasSkip);
		idle();
		assertTrue(VideoEngine.needPlayMovie);
		assertFalse(VideoEngine.isMovieFinished());
		// The video is always the layout's first child; the skip button, when present, is the
		// second.
		return (VideoView) game.get().gameLayout.getChildAt(0);
	}

	private void assertFinished() {
		assertEquals(0, game.get().gameLayout.getChildCount());
		assertTrue(VideoEngine.isMovieFinished());
		assertFalse(VideoEngine.needPlayMovie);
	}

	@Test
	public void movieWithSkipButton() throws Exception {
		VideoView video = play(true);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(movie, sv.getVideoPath());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertEquals(DeviceInfo.getScreenWidth(), video.getLayoutParams().width);
		assertEquals(DeviceInfo.getScreenHeight(), video.getLayoutParams().height);
		assertTrue(DeviceInfo.getScreenWidth() > 0);
		ImageButton skip = (ImageButton) game.get().gameLayout.getChildAt(1);
		// The skip button starts at zero width, so it stays hidden until the first touch.
		assertEquals(0, skip.getLayoutParams().width);

		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// After a touch the width is -2 (WRAP_CONTENT) and the button fades in after a 2000 ms
		// start offset.
		assertEquals(-2, skip.getLayoutParams().width);
		assertTrue(skip.isEnabled());
		assertEquals(2000, skip.getAnimation().getStartOffset());

		VideoEngine.pause();
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		VideoEngine.resume();
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		skip.performClick();
		assertFinished();
	}

	@Test
	public void movieEnds() throws Exception {
		// without a skip button a touch is left to the video
		VideoView video = play(false);
		assertEquals(1, game.get().gameLayout.getChildCount());
		// Returning false means the touch was not consumed when there is no skip button.
		assertFalse(video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFinished();

		// an error is logged and left to the player, which completes
		video = play(true);
		MediaPlayer.OnErrorListener onError = shadowOf(video).getOnErrorListener();
		// onError returns false, which lets the player go on to its completion callback; the test
		// then fires that callback itself.
		assertFalse(onError.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
		assertTrue(ShadowLog.getLogsForTag("MoviePlayer").get(0).msg.contains("SERVER_DIED"));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFinished();

		play(false);
		VideoEngine.stop();
		// stop posts its work to the UI thread, so the views go away only after idle().
		idle();
		assertFinished();

		// a missing file shows nothing
		VideoEngine.playMovie(movie + ".x", true);
		idle();
		assertEquals(0, game.get().gameLayout.getChildCount());
		assertTrue(ShadowLog.getLogsForTag("VideoEngine").get(0).msg.contains("does not exists"));

		play(true);
		clearOut();
		VideoEngine.purge();
		drainGL();
		assertEquals(0, game.get().gameLayout.getChildCount());
		// The exact output shows that purge sends nothing to the engine except releaseJNI.
		assertEquals("VideoEngine.releaseJNI()\n", out());

		// a stop that the engine posts just before it purges finds no player
		VideoEngine.init();
		// The stop posted from this thread runs on the UI thread after purge has already released
		// the player, and idle() must not throw.
		Thread engine = new Thread(() -> {
			VideoEngine.stop();
			VideoEngine.purge();
		});
		engine.start();
		engine.join();
		idle();
	}
}
