/*
 * Checks the help page, the third pager page after the two demo screens. It shows the version text
 * and has a feedback button. With no app able to handle mailto: the button starts nothing. Once
 * one is registered it starts a chooser wrapping an ACTION_SENDTO mailto: intent with a single
 * recipient.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tapadoo.mydublinbus.R;
import com.tapadoo.mydublinbus.TestSupport;
import com.tapadoo.mydublinbus.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest extends TestSupport {

    @Test
    public void showsVersionAndSendsFeedbackThroughAMailChooser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HelpFragment help = help(activity);
        assertEquals("Version 2.0.6140", ((TextView) help.getView().findViewById(R.id.tvVersion)).getText().toString());

        // No mail app: the button does nothing.
        help.getView().findViewById(R.id.btnFeedback).performClick();
        // With no handler for the mail intent, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering a ResolveInfo for SENDTO mailto: makes the package manager report a handler;
        // the package and class names only need to be present.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        help.getView().findViewById(R.id.btnFeedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    private static HelpFragment help(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // A count of 3, the two screens plus Help, means the screen list has loaded and position 2
        // is the Help fragment.
        TestSupport.waitUntil(() -> pager.getAdapter().getCount() == 3);
        return (HelpFragment) pager.getAdapter().instantiateItem(pager, 2);
    }
}
