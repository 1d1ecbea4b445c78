/*
 * Tests TestActivity as reached from the launcher's first card, exam 201906. It covers answer
 * colouring and the explanation toggle, and transcript highlighting that follows the audio,
 * whether playing or seeking. It also covers play, pause, seek and back, and next and previous
 * with their end toasts and audio changes. Every test starts fresh through fromLauncher, so none
 * depends on another's state.
 */
package com.ai.listening4.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ai.listening4.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Start;

/** TestActivity as the launcher's first card opens it. */
public class TestActivityTest extends Screens {

    /**
     * find searches depth-first, so "Section A" matches the first card's button; openStarted then
     * builds the TestActivity that the tap started.
     */
    private TestActivity fromLauncher(String section) throws Exception {
        tap(open(launcher()), "Section " + section);
        return (TestActivity) openStarted();
    }

    @Test
    public void questionTabColoursTheTappedOptionAndTogglesTheExplanation() throws Exception {
        TestActivity screen = fromLauncher("A");
        assertNotNull(text(screen, "第1题"));
        TextView wrong = text(screen, "A.  Parks make cities noisier.");
        TextView right = text(screen, "B.  Parks help people feel less stressed.");
        // Both options are tapped, wrong first: tapping the right one must not reset the wrong
        // one, which stays red while C, never tapped, stays grey.
        wrong.performClick();
        right.performClick();
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals(Color.BLUE, right.getCurrentTextColor());
        assertEquals(Color.GRAY, text(screen, "C.  Office work is good for sleep.").getCurrentTextColor());

        TextView ready = text(screen, "查看解析");
        // The explanation is looked up through the button's parent, so it is this question's and
        // not another's.
        TextView explain = ((View) ready.getParent()).findViewById(R.id.tv_explain);
        assertEquals(View.GONE, explain.getVisibility());
        ready.performClick();
        assertEquals(View.VISIBLE, explain.getVisibility());
        assertEquals("The report says city parks lower the stress of visitors.", explain.getText().toString());
        assertEquals("隐藏解析", ready.getText().toString());
        ready.performClick();
        assertEquals(View.GONE, explain.getVisibility());
        assertEquals("查看解析", ready.getText().toString());

        // The explanation is left open before moving on, so the GONE check below proves the next
        // item resets it rather than starting hidden anyway.
        ready.performClick(); // the next item's questions start with their explanations hidden
        tap(screen, "下一题");
        // 第3题 heads item two; its parent holds that question's explanation view.
        explain = ((View) text(screen, "第3题").getParent()).findViewById(R.id.tv_explain);
        assertEquals(View.GONE, explain.getVisibility());
    }

    @Test
    public void transcriptHighlightsTheLineThatTheAudioHasReached() throws Exception {
        // Section C's first item has the three lines below; before playback, line one is already
        // the highlighted one.
        TestActivity screen = fromLauncher("C");
        String[] lines = {"Many students find it hard to get up early for morning classes.",
                "Scientists say that teenagers' body clocks run later than those of adults.",
                "Some schools have started classes an hour later, and grades have gone up."};
        assertEquals(Color.BLUE, text(screen, lines[0]).getCurrentTextColor());
        tap(screen, "iv_play_type");
        // Each settle moves the clock by 1 s, so this waits up to 10 s for the bar to pass 4500
        // ms, then settles once more so the highlight catches up with the bar.
        for (int i = 0; i < 10 && screen.seekBar.getProgress() < 4500; i++) {
            Start.settle();
        }
        Start.settle();
        assertEquals(Color.GRAY, text(screen, lines[0]).getCurrentTextColor());
        assertEquals(Color.BLUE, text(screen, lines[1]).getCurrentTextColor());
        assertEquals(Color.GRAY, text(screen, lines[2]).getCurrentTextColor());

        // Dragging alone, with no further playback, must move the highlight to the line at 10000
        // ms.
        drag(screen.seekBar, 10000);
        assertEquals(Color.GRAY, text(screen, lines[1]).getCurrentTextColor());
        assertEquals(Color.BLUE, text(screen, lines[2]).getCurrentTextColor());
    }

    @Test
    public void audioBarPlaysPausesSeeksAndBackCloses() throws Exception {
        TestActivity screen = fromLauncher("A");
        // Before anything plays, the icon is ic_pause; it shows ic_play while audio plays.
        assertImage(R.drawable.ic_pause, screen.iv_play);
        tap(screen, "iv_play_type");
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(toDataSource(AUDIO + "201906/201906A1.mp3"), played);
        assertImage(R.drawable.ic_play, screen.iv_play);
        assertEquals(15000, screen.seekBar.getMax());
        // The tap's settle lets playback run, so the bar has already moved past 0.
        assertTrue(screen.seekBar.getProgress() > 0);

        tap(screen, "iv_play_type");
        assertFalse(screen.mediaPlayer.isPlaying());
        assertImage(R.drawable.ic_pause, screen.iv_play);

        drag(screen.seekBar, 6000);
        // While paused, a drag sets the player's position to exactly the dragged millisecond.
        assertEquals(6000, screen.mediaPlayer.getCurrentPosition());

        tap(screen, "iv_back");
        // iv_back finishes the screen instead of pausing or hiding it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextAndPreviousMoveBothTabsAndTheAudioAndStopAtTheEnds() throws Exception {
        TestActivity screen = fromLauncher("A");
        tap(screen, "iv_play_type");
        // On the first item, previous shows the first-item toast and leaves 第1题 on screen.
        tap(screen, "上一题");
        assertEquals("英语四级听力：已经是第一题了", ShadowToast.getTextOfLatestToast());
        assertNotNull(text(screen, "第1题"));

        tap(screen, "下一题");
        assertNotNull(text(screen, "第3题"));
        assertNotNull(text(screen, "A fire broke out in a shopping centre in the city centre on Sunday morning."));
        // A newly shown item starts paused, even though the one before was playing.
        assertImage(R.drawable.ic_pause, screen.iv_play);
        tap(screen, "iv_play_type");
        assertEquals(toDataSource(AUDIO + "201906/201906A2.mp3"), played);
        assertTrue(screen.mediaPlayer.isPlaying());

        // On the last item, next keeps 第3题 on screen and only shows the toast.
        tap(screen, "下一题");
        assertEquals("英语四级听力：已经是最后一题了", ShadowToast.getTextOfLatestToast());
        assertNotNull(text(screen, "第3题"));

        tap(screen, "上一题");
        assertNotNull(text(screen, "第1题"));
        assertNotNull(text(screen, "A new study shows that city parks lower the stress of people who visit them."));
        tap(screen, "iv_play_type");
        assertEquals(toDataSource(AUDIO + "201906/201906A1.mp3"), played);
        assertTrue(screen.mediaPlayer.isPlaying());

        // The helper ends on item two with its audio loaded and playing.
        nextWhileTheAudioLoads(screen, "iv_play_type", screen.iv_play);
        assertEquals(toDataSource(AUDIO + "201906/201906A2.mp3"), played);
        assertTrue(screen.mediaPlayer.isPlaying());
    }
}
