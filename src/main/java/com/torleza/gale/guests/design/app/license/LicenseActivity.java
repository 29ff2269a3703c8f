/*
 * Shows a bundled HTML page of third-party licenses in a WebView. onCreate sets the layout, title
 * and a zoomable, fit-to-width WebView, then loadHtml reads the asset as UTF-8 and hands the whole
 * text to the WebView; a read failure is only logged and leaves the page blank.
 */
package com.torleza.gale.guests.design.app.license;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.torleza.gale.guests.design.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseActivity extends AppCompatActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseActivity.class);

    /**
     * Reads the whole asset into memory first; readLine strips line endings, so each line gets
     * '\n' back, and an empty file gives an empty page.
     */
    private void loadHtml(final WebView webView) {
        InputStreamReader inputReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputReader = new InputStreamReader(this.getAssets().open(
                    "license/third_party_licenses.html"), Charset.forName("UTF-8"));
            bufferedReader = new BufferedReader(inputReader);
            final StringBuilder licenseTextSB = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                licenseTextSB.append(line).append('\n');
            }
            final String licenseText = licenseTextSB.toString();

            final String mimeType = "text/html";
            // With a null base URL, relative links in the page have nothing to resolve against;
            // "utf-8" matches the charset used to decode the asset.
            webView.loadDataWithBaseURL(null, licenseText, mimeType, "utf-8", null);
        } catch (final IOException e) {
            LOGGER.debug("Exception while reading the third_party_license file.");
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (final IOException e) {
                    LOGGER.info("Failed to close input stream.");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e1) {
                    LOGGER.info("Failed to close reader");
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenseview);
        setTitle(R.string.third_party_privacy_title);

        final WebView webView = this.findViewById(R.id.license_txt);
        // Wide viewport plus overview mode opens the page zoomed out to screen width, and the
        // built-in controls let the user zoom in.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);

        loadHtml(webView);
    }
}
