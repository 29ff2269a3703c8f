package com.torleza.gale.guests.design.app;

import com.assaabloy.mobilekeys.api.MobileKeys;

/**
 * What the screens need of the library, given by the Activity that hosts them.
 */
public interface LorvoTorApiFacade {
    MobileKeys getLorvoTor();

    void onEndpointSetUpComplete();

    boolean isEndpointSetUpComplete();
}
