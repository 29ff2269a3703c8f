package app.lorvotor;

/**
 * GATT actions that a connection performs on behalf of the session logic.
 */
public interface GattOperations {

	boolean isBusy();

	void sendCommand(byte[] data);

	void requestMtu(int newMtu);

	void writeCharacteristic(byte[] uuid);

	void writeDescriptor(byte[] uuid);

	void discoverServices();

	void startTimer(TimerType type, long millis);
}
