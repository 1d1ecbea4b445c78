package com.ai.listening4.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The view of one transcript line in original_item_test.
 */
public class SubtitleSynView extends AppCompatTextView {

    public SubtitleSynView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
