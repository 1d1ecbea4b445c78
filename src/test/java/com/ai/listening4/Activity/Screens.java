package com.ai.listening4.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ai.listening4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import host.ContentServer;
import host.Start;

/**
 * What the screen tests share: the content server's stand-in, the audio device (every URL plays
 * for 15 s; `played` is the last one loaded), and the screens they open, closed after each test,
 * after which nothing that they started may still run, nor have thrown on any thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    static final String AUDIO = "http://cetsoundsvip.iyuba.cn/4/";
    final Application app = RuntimeEnvironment.getApplication();
    DataSource played;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Set<Thread> timersBefore;

    @Before
    public void host() throws Exception {
        ContentServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            return new ShadowMediaPlayer.MediaInfo(15000, 0);
        });
        // On a phone, an exception on any thread ends the app.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        timersBefore = timers();
    }

    @After
    public void close() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        Start.settle();
        Set<Thread> left = timers();
        left.removeAll(timersBefore);
        assertEquals("timers left running", Collections.emptySet(), left);
        assertEquals("work left on the main thread", Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());
        assertEquals(Collections.emptyList(), crashes);
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Start.open(intent);
        opened.add(controller);
        return controller.get();
    }

    /** The screen that a tap started, opened as Android would. */
    Activity openStarted() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    Intent section(Class<? extends Activity> type, String id, String section) {
        return new Intent(app, type).putExtra("id", id).putExtra("section", section).putExtra("title", "2019年6月四级真题 第一套");
    }

    static TextView text(Activity screen, String text) {
        return (TextView) Start.find(screen.getWindow().getDecorView(), text);
    }

    static void tap(Activity screen, String textOrId) throws Exception {
        Start.tap(screen, textOrId);
    }

    /** Drags the seek bar's thumb to the given millisecond, as a finger would. */
    static void drag(SeekBar seekBar, int to) throws Exception {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(to);
        listener.onStopTrackingTouch(seekBar);
        Start.settle();
    }

    /**
     * While the audio plays, taps next and at once play, before the next item's audio is there, then
     * play again while that audio takes 3 s to load: both taps are let go, and play plays once the
     * audio has loaded.
     */
    void nextWhileTheAudioLoads(Activity screen, String play, ImageView icon) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            return new ShadowMediaPlayer.MediaInfo(15000, 3000);
        });
        text(screen, "下一题").performClick();
        tap(screen, play);
        assertImage(R.drawable.ic_pause, icon);
        tap(screen, play);
        assertImage(R.drawable.ic_pause, icon);
        for (int i = 0; i < 3; i++) {
            Start.settle();
        }
        tap(screen, play);
        assertImage(R.drawable.ic_play, icon);
    }

    static void assertImage(int drawable, ImageView view) {
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
