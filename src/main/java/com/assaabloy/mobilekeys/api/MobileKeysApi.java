package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;

/**
 * The app's entry to the library: initialised once with a factory, it hands out the API object.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeysFactory factory;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(MobileKeysFactory factory) {
        this.factory = factory;
    }

    /**
     * @throws IllegalStateException when the API is not initialised or its factory fails
     */
    public synchronized MobileKeys getLorvoTor() {
        if (factory == null) {
            throw new IllegalStateException("MobileKeysApi is not initialized");
        }
        try {
            return factory.getLorvoTor();
        } catch (RuntimeException e) {
            throw new IllegalStateException("MobileKeys could not be created", e);
        }
    }
}
