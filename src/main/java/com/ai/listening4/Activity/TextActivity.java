/*
 * Shows the activity_text layout and keeps a reference to its tv_text view; it sets no text and
 * reads nothing from the intent.
 */
package com.ai.listening4.Activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ai.listening4.R;

public class TextActivity extends AppCompatActivity{
    TextView tv_text;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        tv_text = findViewById(R.id.tv_text);
    }
}
