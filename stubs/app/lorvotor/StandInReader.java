package app.lorvotor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a door reader, for runs under Robolectric, whose Bluetooth shadows have no peer: it
 * plays the reader's side of the GATT exchange from its own thread, as a radio would. It offers
 * its service with a characteristic that the phone writes to and that notifies the phone. Once
 * the phone has subscribed, it sends its command APDUs in fragments, collects each response, and
 * ends with the end-of-transaction fragment carrying its result code.
 */
public class StandInReader {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int EOT_COUNTER = 1;
    /** The time between two radio events, a Bluetooth LE connection interval. */
    private static final long CONNECTION_INTERVAL_MS = 30;

    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final List<byte[]> commands;
    private final byte resultCode;
    private final List<byte[]> responses = new ArrayList<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final ApduFragmenter fragmenter = new ApduFragmenter();
    private final FragmentAssembler assembler = new FragmentAssembler();
    private int nextCommand;

    public StandInReader(UUID serviceUuid, UUID characteristicUuid, List<byte[]> commands, byte resultCode) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.commands = commands;
        this.resultCode = resultCode;
    }

    /** Answers the connections that the phone makes to the device. */
    public void placeAt(BluetoothDevice device) {
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** The phone's responses so far, one per command. */
    public synchronized List<byte[]> getResponses() {
        return new ArrayList<>(responses);
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Radio(phone, characteristic));
        deliver(gatt::connect);
    }

    /** Runs a radio event on the radio's thread, one connection interval after the one before. */
    private void deliver(Runnable event) {
        radio.execute(() -> {
            try {
                Thread.sleep(CONNECTION_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            event.run();
        });
    }

    /** Delivers the phone's callbacks from the radio thread and plays the reader on the way. */
    private final class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private final BluetoothGattCharacteristic characteristic;

        Radio(BluetoothGattCallback phone, BluetoothGattCharacteristic characteristic) {
            this.phone = phone;
            this.characteristic = characteristic;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            deliver(() -> phone.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            deliver(() -> phone.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            deliver(() -> phone.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            deliver(() -> phone.onDescriptorWrite(gatt, descriptor, status));
            deliver(() -> sendNextCommand(gatt));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
            byte[] fragment = written.getValue().clone();
            deliver(() -> phone.onCharacteristicWrite(gatt, written, status));
            deliver(() -> receive(gatt, fragment));
        }

        private void receive(BluetoothGatt gatt, byte[] fragment) {
            assembler.addFragment(fragmenter.parseFragment(fragment));
            if (assembler.isComplete()) {
                synchronized (StandInReader.this) {
                    responses.add(assembler.assemble());
                }
                assembler.reset();
                sendNextCommand(gatt);
            }
        }

        private void sendNextCommand(BluetoothGatt gatt) {
            if (nextCommand < commands.size()) {
                for (ProtocolFragment fragment : fragmenter.fragment(commands.get(nextCommand++))) {
                    deliver(() -> notifyPhone(gatt, fragment.toBytes()));
                }
            } else {
                deliver(() -> notifyPhone(gatt, new ProtocolFragment(ProtocolFragment.FragmentType.EXTENSION,
                        EOT_COUNTER, resultCode).toBytes()));
            }
        }

        private void notifyPhone(BluetoothGatt gatt, byte[] fragment) {
            characteristic.setValue(fragment);
            phone.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
