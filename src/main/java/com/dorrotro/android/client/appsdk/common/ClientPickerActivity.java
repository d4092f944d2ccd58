/*
 * Shows the client names passed in the CLIENTS_LIST string-list extra and reports the tapped
 * position back through ActivityStarter. onCreate registers the activity with ActivityStarter, or
 * finishes at once when the intent's state is Completed. A row tap stores the position in
 * selectedIndex and finishes, and onStop hands selectedIndex to ActivityStarter.setResult while
 * the state is Started. Every lifecycle and input override notifies InstrumentationCallbacks
 * before calling super.
 */
package com.dorrotro.android.client.appsdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dorrotro.android.client.appsdk.R;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;

public class ClientPickerActivity extends Activity {

    public static final String CLIENTS_LIST = "CLIENTS_LIST";
    final public String logTag = ClientPickerActivity.class.getSimpleName();

    /**
     * Starts at 0, so leaving without a tap, such as with the back button, still reports the first
     * entry from onStop.
     */
    public int selectedIndex = 0;

    static {
        // Sets the BuildInfo flag when the class loads, and any Throwable is swallowed so that
        // class loading cannot fail here.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef) {
                BuildInfo.appdynamicsGeneratedBuildId_48a0dcd5_890a_4242_a3e3_036e05f621ef = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nnl_appsdk_client_picker);

        Intent startIntent = getIntent();
        // New and Started both register this instance. Completed means the activity was recreated
        // after its result was already given, so it finishes without building the list.
        switch (ActivityStarter.getState(startIntent)) {
            case New:
                ActivityStarter.setActivity(this, startIntent);
                break;
            case Started:
                ActivityStarter.setActivity(this, startIntent);
                break;
            case Completed:
                Logger.e(logTag, "Activity had been recreated in Completed state and will be finished.");
                finish();
                return;
        }

        ArrayList<String> clientList = getIntent().getStringArrayListExtra(CLIENTS_LIST);

        ListView clientChooseListView = (ListView) findViewById(R.id.clientChooseListView);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.nnl_appsdk_client_picker_row, clientList);
        clientChooseListView.setAdapter(adapter);
        InstrumentationCallbacks.setOnItemClickListenerCalled(clientChooseListView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The zero-based position in clientList is returned, so the caller indexes its own
                // list with it.
                selectedIndex = position;
                finish();
            }
        });
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();

        // onStop runs after each finish and also whenever the activity merely leaves the screen,
        // so the result can be set more than once while the state is still Started.
        if (ActivityStarter.getState(getIntent()) == ActivityStarter.State.Started) {
            ActivityStarter.setResult(getIntent(), selectedIndex);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each event hook reports to the instrumentation agent before the platform handling runs.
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
    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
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
}
