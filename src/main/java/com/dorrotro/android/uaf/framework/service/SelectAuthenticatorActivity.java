/*
 * Shows the candidate authenticator groups passed in through ActivityStarter as a list and reports
 * the user's pick back through ActivityStarter. onCreate checks the starter state, builds one
 * Choice per group and wires up the cancel button, item clicks and long clicks. Every exit goes
 * through finishWithResult: a list position for a pick, -1 for back or cancel, and -2 when the
 * screen is paused after its window was attached. A long click only shows the group's titles and
 * descriptions in a dialog.
 */
package com.dorrotro.android.uaf.framework.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;
import com.dorrotro.android.mfac.uaf.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAuthenticatorActivity extends Activity {

    public static final String TAG = SelectAuthenticatorActivity.class.getSimpleName();

    public static final String KEY_SHOW_WHEN_LOCKED = "KEY_SHOW_WHEN_LOCKED";

    static {
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
                BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
            }
        } catch (Throwable e) {}
    }

    /**
     * Display text for one group: the titles and the descriptions of its authenticators, each
     * joined with newlines, plus the icon of its first authenticator.
     */
    public static class Choice {

        public final String mTitle;
        public final String mDescription;
        public final String mIcon;

        public Choice(String title, String description, String icon) {
            this.mTitle = title;
            this.mDescription = description;
            this.mIcon = icon;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getTitle() {
            return mTitle;
        }
    }



    public final ArrayList<Choice> choices = new ArrayList<Choice>();
    public ArrayAdapterItem adapter;

    /**
     * Set once the window is attached, so onPause finishes with -2 only after that point, and a
     * pause before attachment leaves the screen open.
     */
    public boolean attached = false;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i(TAG, "onAttachedToWindow");
        attached = true;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        Logger.i(TAG, "onPause");
        super.onPause();
        if(attached) {
            finishWithResult(-2);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.v(TAG, "onBackPressed");
        // Back does not use the default close; it reports -1 through the same path as the cancel
        // button.
        finishWithResult(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        Logger.v(TAG, "onCreate");

        // The caller opts in with the KEY_SHOW_WHEN_LOCKED extra; with the default false,
        // lock-screen behaviour is left untouched.
        if(getIntent().getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false)){
            ShowWhenLocked.enable(this);
        }

        setContentView(R.layout.nnl_mfac_uaf_select_authenticator);

        Intent intent = getIntent();
        // Creation fails fast when the Intent carries no extras at all.
        if (intent.getExtras() == null)
            throw new IllegalStateException("Unexpected empty bundle.");

        // New and Started both bind this instance to the Intent; Completed closes the recreated
        // screen before any list is built.
        switch (ActivityStarter.getState(intent)) {
            case New:
                ActivityStarter.setActivity(this, intent);
                break;
            case Started:
                // probably was recreated because of screen orientation changes
                ActivityStarter.setActivity(this, intent);
                break;
            case Completed:
                Logger.e(TAG, "Activity had been recreated in Completed state and will be finished.");
                finish();
                return;
        }

        // The incoming data is treated as a list of groups; choices keeps the same order, so a
        // list position is also the index of the chosen group.
        @SuppressWarnings("unchecked")
        List<List<AuthenticatorInfo>> data = (ArrayList<List<AuthenticatorInfo>>) ActivityStarter.getIncomingData(intent);

        for (List<AuthenticatorInfo> li : data) {
            StringBuilder titles = new StringBuilder();
            StringBuilder descriptions = new StringBuilder();

            for (AuthenticatorInfo ai : li) {
                if (titles.length() > 0)
                    titles.append("\n");
                titles.append(ai.title);
                if (descriptions.length() > 0)
                    descriptions.append("\n");
                descriptions.append(ai.description);
            }
            // Each group must hold at least one authenticator for the icon lookup; for a group
            // with titles Finger and PIN, the Choice title becomes "Finger\nPIN".
            choices.add(new Choice(titles.toString(), descriptions.toString(), li.get(0).icon));
        }
        adapter = new ArrayAdapterItem(this, R.layout.nnl_mfac_uaf_authenticator_row, choices);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        InstrumentationCallbacks.setOnClickListenerCalled(cancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(-1);
            }
        });

        ListView lv = (ListView) findViewById(R.id.auth_list_view);
        lv.setAdapter(adapter);
        InstrumentationCallbacks.setOnItemClickListenerCalled(lv, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Report the selected index and finish
                finishWithResult(position);
                // Return to previous screen and update listview
                adapter.notifyDataSetChanged();
            }

        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // %n inserts the platform line separator, so the dialog shows the bracketed titles
                // first and the descriptions below them.
                showMessageDialog(String.format("[%1$s]%n%2$s", choices.get(position).getTitle(), choices.get(position).getDescription()));
                return true;
            }
        });

    }

    public final void showMessageDialog(String message) {

        final Dialog dialog = new Dialog(this, R.style.nnl_dialog_theme);
        dialog.setContentView(R.layout.nnl_mfac_uaf_message_dialog);

        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(message);

        // Touching outside dismisses only the dialog; it neither finishes the activity nor reports
        // a result.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // result is the index of the chosen authenticator, or a negative value when none was chosen
    public final void finishWithResult(int result) {
        // Only the Started state stores the result and finishes; New throws because setActivity
        // was never called, and any other state, such as Completed, returns without effect.
        if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.Started) {
            ActivityStarter.setResult(getIntent(), result);
            finish();
        } else if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.New) {
            throw new IllegalStateException("Illegal AsctivityStarter state, should call AsctivityStarter.setActivity first");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

}
