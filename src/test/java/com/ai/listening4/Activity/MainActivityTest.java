/*
 * Opens the launcher and checks that two exam cards appear with the first exam's name. It then
 * checks that the second card's B button starts TestActivity with that exam's id, the section
 * letter and the exam name as title.
 */
package com.ai.listening4.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.listening4.R;

import org.junit.Test;

public class MainActivityTest extends Screens {

    @Test
    public void launcherShowsTheExamsAndTheirButtonsOpenThatSection() throws Exception {
        Activity main = open(launcher());
        RecyclerView list = main.findViewById(R.id.recycler_title);
        // getChildCount counts only the rows laid out, which here are all of them.
        assertEquals(2, list.getChildCount());
        assertEquals("2019年6月四级真题 第一套", ((TextView) list.getChildAt(0).findViewById(R.id.exam_name)).getText().toString());

        // Index 1 is the second exam, so the extras checked below must come from that entry, not
        // the first.
        list.getChildAt(1).findViewById(R.id.typeB).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("201912", started.getStringExtra("id"));
        assertEquals("B", started.getStringExtra("section"));
        assertEquals("2019年12月四级真题 第一套", started.getStringExtra("title"));
    }
}
