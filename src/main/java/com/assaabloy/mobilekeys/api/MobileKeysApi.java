package com.assaabloy.mobilekeys.api;

import android.content.Context;

import app.lorvotor.ReaderControllerImpl;

import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;

/**
 * The app's entry to the library: initialised once with the app's settings and a factory, it hands
 * out the API object and the control of openings.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeysFactory factory;
    private ReaderConnectionController readerConnectionController;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ApiConfiguration configuration, MobileKeysFactory factory) {
        this.factory = factory;
        this.readerConnectionController = new ReaderControllerImpl(context, configuration.getScanConfiguration());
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

    /**
     * @throws IllegalStateException when the API is not initialised
     */
    public synchronized ReaderConnectionController getReaderConnectionController() {
        if (readerConnectionController == null) {
            throw new IllegalStateException("MobileKeysApi is not initialized");
        }
        return readerConnectionController;
    }
}
