/*
 * Checks two things: a large screen counts as a tablet but not as an XL tablet, and an alert
 * dialog shown on an activity appears with the platform OK label on its positive button. The
 * second test runs with no size qualifier and expects no tablet.
 */
package com.intuit.scs.mobileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The mobile utilities (tablet checks by screen layout, alert dialogs). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileUtilTest {

    /**
     * The large qualifier on this method alone sets the screen size the two checks read.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsATabletButNotAnXlTablet() {
        assertTrue(MobileUtil.isTablet(RuntimeEnvironment.getApplication()));
        assertFalse(MobileUtil.isXLTablet(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void alertDialogShowsTheMessageWithAnOkButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileUtil.showAlertDialog(activity, "Title", "Body");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Compared with the platform string resource, so the check holds in any locale.
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(MobileUtil.isTablet(activity));
    }
}
