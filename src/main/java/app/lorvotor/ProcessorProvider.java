/*
 * Supplies a FragmentCodec; BleSession asks for a new one each time it accepts a device.
 */
package app.lorvotor;

public interface ProcessorProvider {
    FragmentCodec getProcessor();
}
