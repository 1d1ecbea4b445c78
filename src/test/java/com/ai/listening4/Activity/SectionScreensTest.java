/*
 * Drives the section screens through exam 201906, section A, which has two items whose first
 * questions are numbered 1 and 3. TypeActivity and QuesActivity share walkSectionA, so any change
 * to one that breaks the shared flow fails both tests. Each step checks the text shown, the audio
 * source last loaded and the play icon. The TypeAActivity test also covers option colouring, the
 * explanation, the seek bar and opening the transcript of the current item.
 */
package com.ai.listening4.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.listening4.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import host.Start;

/** TypeActivity, QuesActivity and TypeAActivity, started with the extras they read. */
public class SectionScreensTest extends Screens {
    /**
     * Present only while item one is shown; used to tell the two items apart, including in
     * OriginalActivity, where it must be absent.
     */
    static final String FIRST_LINE = "A new study shows that city parks lower the stress of people who visit them.";
    static final String SECOND_ITEM_LINE = "A fire broke out in a shopping centre in the city centre on Sunday morning.";

    @Test
    public void typeActivityShowsTheItemsInBothTabsWithTheirAudio() throws Exception {
        walkSectionA(open(section(TypeActivity.class, "201906", "A")));
    }

    @Test
    public void quesActivityDoesTheSameUnderTheExamsTitle() throws Exception {
        Activity screen = open(section(QuesActivity.class, "201906", "A"));
        // The title extra followed by a space and the section letter.
        assertNotNull(text(screen, "2019年6月四级真题 第一套 A"));
        walkSectionA(screen);
    }

    /** Both tabs, play and pause, and next and previous with their ends, on section A of 201906. */
    private void walkSectionA(Activity screen) throws Exception {
        ImageView play = screen.findViewById(R.id.iv_play_type);
        assertNotNull(text(screen, "第1题"));
        assertNotNull(text(screen, FIRST_LINE));
        // The first tap starts playback, and the icon then shows ic_play; the second tap pauses it
        // and shows ic_pause.
        tap(screen, "iv_play_type");
        // The audio path is id, then id plus section plus the item number counted from 1: item one
        // of 201906 A ends in 201906A1.mp3.
        assertEquals(toDataSource(AUDIO + "201906/201906A1.mp3"), played);
        assertImage(R.drawable.ic_play, play);
        tap(screen, "iv_play_type");
        assertImage(R.drawable.ic_pause, play);

        // Headings show question numbers, so item two opens at 第3题, not 第2题.
        tap(screen, "下一题");
        assertNotNull(text(screen, "第3题"));
        assertNotNull(text(screen, SECOND_ITEM_LINE));
        // Moving to an item loads its audio at once, before play is tapped.
        assertEquals(toDataSource(AUDIO + "201906/201906A2.mp3"), played);
        tap(screen, "iv_play_type");
        assertImage(R.drawable.ic_play, play);
        tap(screen, "下一题");
        // With two items, a second 下一题 stays put and shows the last-item toast.
        assertEquals("英语四级听力：已经是最后一题了", ShadowToast.getTextOfLatestToast());

        tap(screen, "上一题");
        assertNotNull(text(screen, "第1题"));
        assertNotNull(text(screen, FIRST_LINE));
        // Going back loads item one's audio again.
        assertEquals(toDataSource(AUDIO + "201906/201906A1.mp3"), played);
        tap(screen, "上一题");
        assertEquals("英语四级听力：已经是第一题了", ShadowToast.getTextOfLatestToast());
        // Playback is started here because nextWhileTheAudioLoads taps next while audio is
        // playing.
        tap(screen, "iv_play_type");
        nextWhileTheAudioLoads(screen, "iv_play_type", play);
        assertEquals(toDataSource(AUDIO + "201906/201906A2.mp3"), played);
    }

    @Test
    public void typeAActivityShowsTheQuestionsWithTheirAudioAndOpensTheItemsTranscript() throws Exception {
        TypeAActivity screen = (TypeAActivity) open(section(TypeAActivity.class, "201906", "A"));
        // Options read as letter, period, two spaces, text; tapping the correct one turns it blue.
        TextView right = text(screen, "B.  Parks help people feel less stressed.");
        right.performClick();
        assertEquals(Color.BLUE, right.getCurrentTextColor());
        tap(screen, "查看解析");
        assertNotNull(text(screen, "The report says city parks lower the stress of visitors."));

        tap(screen, "iv_play");
        assertImage(R.drawable.ic_play, screen.iv_play);
        // The bar's maximum is the audio length in milliseconds, 15000 as Screens reports for
        // every URL.
        assertEquals(15000, screen.seekBar.getMax());
        tap(screen, "iv_play");
        assertImage(R.drawable.ic_pause, screen.iv_play);
        // Paused at 6000 ms, two more seconds of updates must leave the bar where the drag put it.
        drag(screen.seekBar, 6000);
        Start.settle(); // the bar follows the player every 2 s
        Start.settle();
        assertEquals(6000, screen.seekBar.getProgress());

        // Still on item one, so previous only shows the first-item toast.
        tap(screen, "上一题");
        assertEquals("英语四级听力：已经是第一题了", ShadowToast.getTextOfLatestToast());
        tap(screen, "iv_play");
        // The helper leaves the screen on item two, playing.
        nextWhileTheAudioLoads(screen, "iv_play", screen.iv_play);
        assertNotNull(text(screen, "第3题"));
        assertEquals(toDataSource(AUDIO + "201906/201906A2.mp3"), played);
        tap(screen, "下一题");
        assertEquals("英语四级听力：已经是最后一题了", ShadowToast.getTextOfLatestToast());

        // ll_text starts OriginalActivity for the item on screen, here item two.
        tap(screen, "ll_text");
        Activity original = openStarted();
        assertEquals(OriginalActivity.class, original.getClass());
        assertNotNull(text(original, SECOND_ITEM_LINE));
        assertNull(text(original, FIRST_LINE));
    }

    @Test
    public void questionAndTextActivitiesShowTheirLayouts() throws Exception {
        // These two screens are only checked to inflate their layouts.
        assertNotNull(open(new Intent(app, QuestionActivity.class)).findViewById(R.id.recycler_question));
        assertNotNull(((TextActivity) open(new Intent(app, TextActivity.class))).tv_text);
    }
}
