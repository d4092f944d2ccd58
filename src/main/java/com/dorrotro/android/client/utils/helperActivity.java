package com.dorrotro.android.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class helperActivity extends Activity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // The intent's state decides whether this is a fresh request, a recreation while it is
        // pending, or an already finished request.
        switch (ActivityStarter.getState(intent))
        {
            case New:
                // this is a new call - set us in-progress on the starter
                ActivityStarter.setActivity(this, intent);

                // Get the permission for location
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
                break;
            // Recreated while the request is pending, for example after a configuration change;
            // the new instance is registered again without asking for permission a second time.
            case Started:
                // this callback is because we are in progress on the intent
                // restore us as the activity
                ActivityStarter.setActivity(this, intent);
                break;
            case Completed:
                // this is the final callback - don't re-set
                finish();
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // Also reports a null result when the activity is destroyed without a permission answer,
        // so the waiting starter is still released; not on a configuration change, where the
        // recreated activity takes over the pending request.
        super.onDestroy();
        if (!isChangingConfigurations())
        {
            // Return with no result/error code
            ActivityStarter.setResult(getIntent(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is reported as null whatever the user granted, so callers must check the
        // permission state themselves.
        finish();

        // Return with no result/error code
        ActivityStarter.setResult(getIntent(), null);
    }
}
