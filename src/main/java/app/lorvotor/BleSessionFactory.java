/*
 * Creates a BleSession per call with its own new fragmenter, assembler, buffer and timer, so
 * sessions share no per-session state.
 */
package app.lorvotor;

public class BleSessionFactory {

    public PeripheralCallback createSession(ConnectionConfig config, GattOperations callbacks,
                                         TaskExecutor handler, ProcessorProvider processorProvider) {
        return new BleSession(callbacks, new ApduFragmenter(), processorProvider, handler, config, new FragmentAssembler(), new FragmentBuffer(), new TimingMonitor());
    }
}
