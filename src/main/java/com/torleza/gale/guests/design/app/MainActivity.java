package com.torleza.gale.guests.design.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.gale.guests.design.app.license.LicenseActivity;
import com.torleza.gale.guests.design.app.registration.EndpointSetupFragment;

/**
 * The launcher: it hosts the setup screen and, once the endpoint is set up, shows what the key
 * server answered.
 */
public class MainActivity extends AppCompatActivity implements LorvoTorApiFacade {
    private static final String TAG = MainActivity.class.getName();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_content, new EndpointSetupFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_licenses) {
            startActivity(new Intent(this, LicenseActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public MobileKeys getLorvoTor() {
        return MobileKeysApi.getInstance().getLorvoTor();
    }

    @Override
    public boolean isEndpointSetUpComplete() {
        try {
            return getLorvoTor().isEndpointSetupComplete();
        } catch (MobileKeysException | IllegalStateException e) {
            Log.e(TAG, "Could not read the endpoint's state", e);
            return false;
        }
    }

    /**
     * Shows the key server's answer, which the setup screen has asked before this call, on the
     * main thread.
     */
    @Override
    public void onEndpointSetUpComplete() {
        handler.post(() -> {
            TextView result = findViewById(R.id.setup_result);
            result.setText(GaleClass.Respuesta != null && !GaleClass.Respuesta.isEmpty()
                    ? GaleClass.Respuesta : getString(R.string.endpoint_setup_complete));
        });
    }
}
