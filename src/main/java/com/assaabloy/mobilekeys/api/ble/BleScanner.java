package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

/**
 * The scanner of readers, which also opens them.
 */
public interface BleScanner {
    List<Reader> listReaders();

    void open(Reader reader, OpeningType openingType);

    ReaderConnectionListener getReaderConnectionListener();
}
