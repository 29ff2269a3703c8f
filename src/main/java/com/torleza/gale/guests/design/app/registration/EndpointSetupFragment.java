/*
 * Lets the user enter an invitation code and run endpoint setup through the host's
 * LorvoTorApiFacade, with this fragment receiving the MobileKeysCallback results. A tap on the
 * setup button or the snackbar action hides the keyboard, shows the spinner, disables the button
 * and starts setup. On completion, a background thread fetches and parses an XML key-issue answer,
 * stores a user-facing result in GaleClass.Respuesta, then posts onEndpointSetUpComplete to the
 * main thread. On failure, the spinner and button are unlocked after a delay and a snackbar shows
 * the error. The typed code survives recreation through the saved-state bundle.
 */
package com.torleza.gale.guests.design.app.registration;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.gale.guests.design.app.GaleClass;
import com.torleza.gale.guests.design.app.GaleGuests;
import com.torleza.gale.guests.design.app.LorvoTorApiFacade;
import com.torleza.gale.guests.design.app.R;
import com.torleza.gale.guests.design.app.views.InviteCodeEditText;
import com.torleza.gale.guests.design.app.views.SnackbarFactory;
import com.torleza.gale.guests.design.app.views.SnackbarNotification;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EndpointSetupFragment extends Fragment implements View.OnClickListener, MobileKeysCallback {
    private static final String TAG = EndpointSetupFragment.class.getName();
    private static final String INVITATION_CODE_KEY = "invitationCodeBundleKey";

    /**
     * Delay in milliseconds, as postDelayed expects, before the UI is unlocked after a failure.
     */
    private static final int UNLOCK_UI_DELAY = 1000;

    /**
     * Bound to the main looper, so work posted from the key-request thread runs on the UI thread
     * where views and the facade may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checks isVisible so a delayed run after the fragment is hidden does not touch its views.
     */
    private final Runnable unlockUiRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible()) {
                hideRefreshing();
                enableSetupButton();
            }
        }
    };

    private Button endpointSetupButton;
    private InviteCodeEditText invitationCodeView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String vllInvitationCode;

    private LorvoTorApiFacade lorvoTorApiFacade;
    private SnackbarFactory snackbarFactory;
    private SnackbarNotification snackbarNotification;

    /**
     * Turns off both clickable and enabled so the button neither reacts to taps nor looks active
     * while setup runs.
     */
    private void disableSetupButton() {
        Log.d(TAG, "disableSetupButton()");
        endpointSetupButton.setClickable(false);
        endpointSetupButton.setEnabled(false);
    }

    private void enableSetupButton() {
        Log.d(TAG, "enableSetupButton()");
        endpointSetupButton.setEnabled(true);
        endpointSetupButton.setClickable(true);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private void hideKeyboard() {
        Log.d(TAG, "hideKeyboard()");
        final View currentFocusedView = getActivity().getCurrentFocus();
        if (null != currentFocusedView) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Disabling the layout also blocks the pull gesture, so the spinner appears only when the code
     * shows it.
     */
    private void hideRefreshing() {
        Log.d(TAG, "hideRefreshing()");
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The non-XML branch returns every line joined with '\n'. The XML branch skips the first two
     * parser events, then moves three events per pass and keeps the text of the last TEXT event it
     * lands on; a parse or read error is printed and whatever was kept so far is returned.
     */
    private String leerdatossw(Boolean isXml, InputStream stream) {
        String miweb = "";
        if (isXml) {
            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                XmlPullParser miparserwe = parserFactory.newPullParser();
                miparserwe.setInput(new InputStreamReader(stream));

                int eventType = 0;

                miparserwe.next();
                miparserwe.next();
                eventType = miparserwe.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.TEXT) {
                        miweb = miparserwe.getText();
                    }
                    miparserwe.next();
                    miparserwe.next();
                    eventType = miparserwe.next();

                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String line = null;
            StringBuilder pase = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            try {
                while ((line = reader.readLine()) != null) {
                    pase.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            miweb = pase.toString();
        }
        return miweb;
    }

    /**
     * Blocking network call, run only from the background thread in
     * handleLorvoTorTransactionCompleted.
     */
    private void requestKey() {

        // Recuperar el codigo de invitacion.
        vllInvitationCode = invitationCodeView.getText().toString();
        Log.e(TAG, "Invitacion Code received");

        // Crear la URL del servidor.
        // Key issuing
        String URLString = String.format("https://keys.example/modules/assaAbloy/issueKey_C.aspx?forceJoiner=1" +
                "&forcePrimary=0" +
                "&endpoint=&invitationCode=%s", Uri.encode(vllInvitationCode));
        Log.e(TAG, "Issue Key URL requested");

        // Until the answer is read, the key counts as not issued.
        GaleClass.Respuesta = "Your key could not be created!";
        // DocumentBuilder.parse with a string treats it as a URI and fetches the document from it.
        try {

            // Obtener los datos
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(URLString);

            // Both values come from the first issueKey element: its success attribute and its
            // first child's text, with each blank-line break turned into a space.
            String success = doc.getElementsByTagName("issueKey").item(0).getAttributes().getNamedItem("success").getNodeValue();
            String message = doc.getElementsByTagName("issueKey").item(0).getFirstChild().getNodeValue().replace("\n\n"," ");

            // Guardar la respuesta en un global.
            GaleClass.Respuesta = "";
            Log.e(TAG, "Success = " + success);
            Log.e(TAG, "Message = " + message);

            // Validar Success
            if (success.equals("1")) {
                // Nothing to report.
            } else if (success.equals("-22")) {
                GaleClass.Respuesta = message;
            } else { // Manage all other results without the server message
                GaleClass.Respuesta = "Your key could not be created!";
            }

        } catch (SAXException | NullPointerException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showRefreshing() {
        Log.d(TAG, "showRefreshing()");
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * The button is disabled after setup is started; the result arrives later through the
     * MobileKeysCallback methods below.
     */
    private void submitInvitationCode() {
        showRefreshing();
        vllInvitationCode = invitationCodeView.getText().toString();
        Log.d(TAG, "Endpoint setup started");
        lorvoTorApiFacade.getLorvoTor().endpointSetup(this, vllInvitationCode);
        disableSetupButton();
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        // If the fragment is not visible, neither the key request nor the completion call runs
        // here; onStart later calls onEndpointSetUpComplete if the facade reports setup as
        // complete.
        if (isVisible()) {
            Log.e(TAG, "AQUIII: ");
            // The key page is asked off the main thread, and its answer is shown after it.
            new Thread(() -> {
                requestKey();
                // Posted only after requestKey returns, so GaleClass.Respuesta is set before
                // onEndpointSetUpComplete runs.
                handler.post(() -> lorvoTorApiFacade.onEndpointSetUpComplete());
            }).start();
        }
    }

    @Override
    public void handleLorvoTorTransactionFailed(final MobileKeysException e) {
        if (isVisible()) {
            // The spinner stays up and the button stays disabled for UNLOCK_UI_DELAY, then
            // unlockUiRunnable restores both.
            handler.postDelayed(unlockUiRunnable, UNLOCK_UI_DELAY);
            Log.e(TAG, "Endpoint setup failed: " + e.getErrorCode(), e);
            // Passing this fragment as the listener adds a retry action, which onClick handles by
            // its snackbar_action id; null shows the error without one.
            snackbarFactory.createAndShow(e, GaleGuests.shouldRetry(e) ? this : null);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view already exists here because onViewCreated runs before onActivityCreated, so the
        // saved code can be put back into it.
        if (savedInstanceState != null) {
            final String invitationCode = savedInstanceState.getString(INVITATION_CODE_KEY);
            invitationCodeView.setText(invitationCode);
        }

        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Any host that is not a LorvoTorApiFacade is rejected here, so every later use of
        // lorvoTorApiFacade has a value.
        if (context instanceof LorvoTorApiFacade) {
            lorvoTorApiFacade = (LorvoTorApiFacade) context;
        } else {
            throw new IllegalArgumentException("Error: attaching to context that doesn't implement LorvoTorApiFacade");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The snackbar retry falls through to the same path as the button, so a retry submits
            // whatever code is in the field at that moment.
            case R.id.endpointSetupButton:
            case R.id.snackbar_action:
                hideKeyboard();
                submitInvitationCode();
                break;
            default:
                // Do nothing.
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.endpoint_setup_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(INVITATION_CODE_KEY, invitationCodeView.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.endpoint_setup_title);
        hideKeyboard();
        // Each start resets the UI to idle, hiding any spinner and enabling the button.
        hideRefreshing();
        enableSetupButton();
        if (lorvoTorApiFacade.isEndpointSetUpComplete()) {
            lorvoTorApiFacade.onEndpointSetUpComplete();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View container = view.findViewById(R.id.container);
        snackbarFactory = new SnackbarFactory(container);
        snackbarNotification = new SnackbarNotification(container);
        endpointSetupButton = view.findViewById(R.id.endpointSetupButton);
        endpointSetupButton.setOnClickListener(this);
        invitationCodeView = view.findViewById(R.id.invitationCode);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    }
}
