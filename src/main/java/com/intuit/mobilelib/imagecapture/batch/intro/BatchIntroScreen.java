/*
 * Builds its screen in code: a vertical, centered LinearLayout holding a title, a message and a
 * button, all taking their text from string resources. The button only finishes the activity.
 */
package com.intuit.mobilelib.imagecapture.batch.intro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intuit.mobilelib.imagecapture.R;

/**
 * Explains batch capture before the camera opens; the button closes it.
 */
public class BatchIntroScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText(R.string.capture_batch_intro_title);
        TextView message = new TextView(this);
        message.setText(R.string.capture_batch_intro_message);
        Button done = new Button(this);
        done.setId(R.id.capture_batch_intro_done);
        done.setText(R.string.capture_batch_intro_done);
        // finish() is called without setResult, so a caller that started this for a result
        // receives RESULT_CANCELED.
        done.setOnClickListener(v -> finish());
        // The order of the addView calls sets the top-to-bottom order on screen: title, message,
        // then the button.
        layout.addView(title);
        layout.addView(message);
        layout.addView(done);
        setContentView(layout);
    }
}
