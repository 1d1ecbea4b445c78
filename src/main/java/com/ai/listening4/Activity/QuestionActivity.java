/*
 * Shows the fragment_question layout as a whole activity's content, with no state or behaviour of
 * its own.
 */
package com.ai.listening4.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ai.listening4.R;

public class QuestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_question);
    }
}
