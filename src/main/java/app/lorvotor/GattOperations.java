/*
 * Declares the GATT actions a connection offers, plus a busy check and a timeout hook.
 */
package app.lorvotor;

public interface GattOperations {

	boolean isBusy();

	void sendCommand(byte[] data);

	void requestMtu(int newMtu);

	void writeCharacteristic(byte[] payload);

	void writeDescriptor(byte[] payload);

	void discoverServices();

	void onTimeout(TimerType type, long millis);
}
