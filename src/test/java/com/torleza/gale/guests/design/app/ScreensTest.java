package com.torleza.gale.guests.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torleza.gale.guests.design.app.license.LicenseActivity;
import com.torleza.gale.guests.design.app.views.InviteCodeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void setupScreenShowsItsFieldAndButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        InviteCodeEditText code = activity.findViewById(R.id.invitationCode);
        Button button = activity.findViewById(R.id.endpointSetupButton);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.endpoint_setup_title), activity.getTitle().toString());
    }

    @Test
    public void menuOpensTheLicencesWhoseWebViewGetsTheAsset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_licenses));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LicenseActivity> licences = Robolectric.buildActivity(LicenseActivity.class, started).setup();
        WebView webView = licences.get().findViewById(R.id.license_txt);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Bouncy Castle"));
        assertEquals(licences.get().getString(R.string.third_party_privacy_title), licences.get().getTitle().toString());
    }
}
