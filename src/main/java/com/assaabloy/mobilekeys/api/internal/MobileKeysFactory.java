package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeys;

/**
 * Builds the library's API object.
 */
public interface MobileKeysFactory {
    MobileKeys getLorvoTor();
}
