// The start: the app run as Android would run it, under Robolectric: see the class comment.
package host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app as Android would, with Robolectric standing for the phone and its
 * ShadowMediaPlayer for the audio device (every audio URL plays for 15 s). It brings up the
 * content server's stand-in, creates the launcher activity that the manifest names and prints its
 * screen once the exam list is there. -Dtaps="Section B,iv_play_type,下一题" then taps those views
 * one by one, by their text or id name ("back" presses back), lets a second pass after each tap
 * and prints the screen again, following the activities that the taps start.
 * -Dam="Activity.TypeActivity id=201906 section=A" starts that activity with those extras instead,
 * as `am start` would.
 * Run: mvn -B test -Dtest=Start [-Dtaps=...] [-Dam=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String[] am = System.getProperty("am", "").split(" ");
        if (!am[0].isEmpty()) {
            intent = new Intent().setClassName(app, app.getPackageName() + "." + am[0]);
            for (int i = 1; i < am.length; i++) {
                intent.putExtra(am[i].split("=")[0], am[i].split("=")[1]);
            }
        }
        Deque<Activity> screens = new ArrayDeque<>();
        Activity screen = open(intent).get();
        show(screen);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            if (tap.equals("back")) {
                screen.onBackPressed();
                settle();
            } else {
                tap(screen, tap);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("== tapped " + tap + (screen.isFinishing() ? ", the screen closed" : ""));
            if (next != null) {
                screens.push(screen);
                screen = open(next).get();
            } else if (screen.isFinishing()) {
                if (screens.isEmpty()) {
                    return;
                }
                screen = screens.pop();
            }
            show(screen);
        }
    }

    /** Creates and starts the activity that the intent names, as Android would, and lets it load. */
    public static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** Taps the view on screen that has the given text or id name, then lets a second pass. */
    public static void tap(Activity screen, String tap) throws InterruptedException {
        View view = find(screen.getWindow().getDecorView(), tap);
        if (view == null) {
            throw new AssertionError("nothing to tap on the screen is called " + tap);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent(); // the tap goes on to the part that takes it
        }
        view.performClick();
        settle();
    }

    /** Lets a second pass on the phone's clock, in steps that leave the network time to answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
    }

    /** The first view on screen whose text or id name is the given one, or null. */
    public static View find(View view, String tap) {
        boolean named = view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(tap);
        if (view.isShown() && (named || view instanceof TextView && ((TextView) view).getText().toString().equals(tap))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), tap);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int color = ((TextView) view).getCurrentTextColor();
            System.out.println((color == Color.BLUE ? "[blue] " : color == Color.RED ? "[red] " : "") + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(name + ": " + (image > 0 ? view.getResources().getResourceEntryName(image) : "image"));
        } else if (view instanceof SeekBar) {
            System.out.println(name + ": " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
