/*
 * Peripheral registry for Reader objects: each new address becomes a ScannedReader built from the
 * advertisement's name and record, and snapshots come from ScannedReader.snapshot().
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Reader;

public class ReaderRegistry extends PeripheralRegistry<Reader> {


    public ReaderRegistry(ScanConfig config, TaskExecutor taskExecutor, ScanObserver listener, DeviceScanListener emptinessListener) {
        super(config, taskExecutor, listener, emptinessListener);
    }

    public ScannedReader createReader(String address, ParsedAdvertisement advertisement) {
        return new ScannedReader(address, advertisement.getName(), advertisement.getRecord());
    }

    /**
     * The cast holds for every stored reader because createPeripheral only creates ScannedReader;
     * passing any other Reader throws ClassCastException.
     */
    public Reader toSnapshot(Reader peripheral) {
        return ((ScannedReader) peripheral).snapshot();
    }

    @Override
    public Reader createSnapshot(Reader peripheral) {
        return toSnapshot(peripheral);
    }

    @Override
    public Reader createPeripheral(String address, ParsedAdvertisement advertisement) {
        return createReader(address, advertisement);
    }

}
