/*
 * Drives one BLE peripheral session that exchanges fragmented messages with a connected device,
 * tracking a SessionState and arming a timer for each phase. shouldAcceptDevice opens a session:
 * it fetches a FragmentCodec from the provider and queues any payload the codec already holds.
 * onDataWritten feeds incoming packets into the FragmentAssembler until a whole message is built,
 * which handleMessage encodes and loads into the FragmentBuffer. getReadValue hands out the
 * buffered fragments one per call. An extension fragment, a timeout or onDisconnected ends the
 * session, and the TimingMonitor is set up per session with this object as its timeout listener.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.ble.Device;
import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleSession implements TimingMonitor.TimeoutListener, PeripheralCallback {
    private static final Logger log = LoggerFactory.getLogger(BleSession.class);
    private final GattOperations callbacks;
    private final ApduFragmenter fragmenter;
    private final ProcessorProvider processorProvider;
    private final TaskExecutor handler;
    private final ConnectionConfig settings;
    private final FragmentAssembler assembler;
    private final FragmentBuffer fragmentBuffer;
    private final TimingMonitor timer;
    private FragmentCodec transport;
    private Device device;
    private SessionState state;
    private boolean negotiateMtu;

    public BleSession(GattOperations callbacks,
                   ApduFragmenter fragmenter,
                   ProcessorProvider processorProvider,
                   TaskExecutor handler,
                   ConnectionConfig settings,
                   FragmentAssembler assembler,
                   FragmentBuffer fragmentBuffer,
                   TimingMonitor timer) {
        // A fresh session starts CLOSED with no codec, so isReady is false and the first
        // shouldAcceptDevice call is accepted.
        this.state = SessionState.CLOSED;
        this.negotiateMtu = false;
        this.callbacks = callbacks;
        this.fragmenter = fragmenter;
        this.processorProvider = processorProvider;
        this.handler = handler;
        this.settings = settings;
        this.assembler = assembler;
        this.fragmentBuffer = fragmentBuffer;
        this.timer = timer;
    }

    private void handleMessage() {
        byte[] message = this.assembler.assemble();
        // The codec turns the assembled request into the response; when the codec is ready and the
        // callbacks report busy, that response is dropped in favour of the EOT fragment below.
        byte[] response = this.transport.encode(message);
        if (this.transport.isReady() && this.callbacks.isBusy()) {
            // Answer with an EOT fragment built from the codec's status instead of the response
            ProtocolV1Fragment eotFragment = ProtocolV1Fragment.fromStatusWord(this.transport.getSize());
            eotFragment.setPayload(this.settings.getEotPayload());
            // A result code of 1 leads to service discovery, and any other code requests an MTU of
            // the codec's size. Either way the EOT fragment replaces the buffer contents, and the
            // state is left as it was.
            if (eotFragment.getResultCode() == 1) {
                this.callbacks.discoverServices();
            } else {
                this.callbacks.requestMtu(this.transport.getSize());
            }

            this.fragmentBuffer.loadMessage(eotFragment, this.fragmenter);
        } else {
            this.fragmentBuffer.loadBytes(response, this.fragmenter);
            // The buffered response fragments are then read out one at a time through
            // getReadValue.
            this.state = SessionState.TRANSMIT;
        }
    }

    @Override
    public void onDataWritten(byte[] packet) {
        // Packets are handled only while the codec reports complete; otherwise they are just
        // logged.
        if (this.transport.isComplete()) {
            log.trace("packetReceived() called with: packet {}", HexUtils.toHex(packet));
            this.callbacks.writeDescriptor(packet);
            // Each received fragment stops the inter-fragment timer, which is restarted below only
            // when more fragments are still awaited.
            this.timer.stopFragmentTimer();
            ProtocolFragment fragment = this.fragmenter.parseFragment(packet);
            // An extension fragment ends the session: the state goes to CLOSED, the device is
            // forgotten and the fragment body is written back as a characteristic. The
            // disconnection timer is armed only when the callbacks are not busy.
            if (fragment.isExtension()) {
                ProtocolV1Fragment eotFragment = new ProtocolV1Fragment(fragment.getBody());
                eotFragment.setPayload(this.settings.getEotPayload());
                if (!this.callbacks.isBusy()) {
                    this.timer.startDisconnectionTimer();
                } else {
                    log.info("Received unexpected EOT fragment. Doing disconnect for iOS");
                }

                this.state = SessionState.CLOSED;
                this.device = null;

                this.callbacks.writeCharacteristic(fragment.getBody());
            } else {
                this.assembler.addFragment(fragment);
                // Once the last fragment arrives, the APDU timer stops and the full message is
                // answered. Until then the state stays RECEIVE and the fragment timer waits for
                // the next piece.
                if (this.assembler.isComplete()) {
                    this.timer.stopApduTimer();
                    this.handleMessage();
                } else {
                    this.state = SessionState.RECEIVE;
                    this.timer.startFragmentTimer();
                }

            }
        } else {
            log.trace("packetReceived() called after session closed with: packet {}", HexUtils.toHex(packet));
        }

    }

    @Override
    public void onExpired(Object event, long interval) {
        // Timer events are always TimerType values here, so the cast does not check.
        TimerType pt = (TimerType)event;
        this.handleTimeout(pt, interval);
    }

    @Override
    public byte[] getReadValue() {
        log.trace("getNextPacket() called");
        // Every read stops the connection timer that shouldAcceptDevice started.
        this.timer.stopConnectionTimer();
        if (this.isEnabled()) {
            // hasPending must be read before next(), because it is true only while the index is
            // still 0. For example, with three fragments loaded it is true on the first call and
            // false on the second.
            boolean hasPending = this.fragmentBuffer.hasPending();
            ProtocolFragment fragment = this.fragmentBuffer.next();
            // An extension fragment sent while the callbacks are busy arms the disconnection
            // timer; otherwise the first fragment of a new message arms the APDU timer.
            if (fragment.isExtension() && this.callbacks.isBusy()) {
                this.timer.startDisconnectionTimer();
            } else if (hasPending) {
                this.timer.startApduTimer();
            }

            this.state = SessionState.TRANSMIT;
            byte[] packet = fragment.toBytes();
            this.callbacks.sendCommand(packet);
            return packet;
        } else {
            log.warn("getNextPacket() called without any fragments left");
            // Null is returned once the read index has reached the end of the fragment list, for
            // example after every fragment was read or after clear.
            return null;
        }
    }

    @Override
    public void onMtuChanged(int mtu) {
        // The reported MTU is applied to the fragmenter only when the settings asked for MTU
        // negotiation at session open.
        if (this.negotiateMtu) {
            this.fragmenter.setMtu(mtu);
        }

    }

    @Override
    public boolean shouldAcceptDevice(Device newDevice) {
        log.trace("open() called with: PeripheralDevice {}", newDevice.address());
        // While a codec is active, only the same device address with an unread message is let back
        // in, and any other device is refused.
        if (this.isReady()) {
            if (this.device != null && this.device.address().equals(newDevice.address()) && this.fragmentBuffer.hasPending()) {
                log.debug("Device {} already have packets waiting", newDevice.address());
                return true;
            } else {
                log.warn("Session is already in progress: {}", this.device);
                return false;
            }
        } else {
            this.state = SessionState.CONNECTED;
            this.device = newDevice;
            this.negotiateMtu = this.settings.shouldNegotiateMtu();
            // Timeouts are reconfigured per session from the settings, with this session as the
            // listener, so an expiry arrives in onExpired.
            this.timer.configure(this.handler, this, this.settings.getConnectionTimeout(), this.settings.getDisconnectionTimeout(), this.settings.getApduTimeout(), this.settings.getApduFragmentTimeout());
            // A new codec is taken per session; its payload, if any, is fragmented now so it is
            // ready for the first read.
            this.transport = this.processorProvider.getProcessor();
            this.timer.startConnectionTimer();
            this.state = SessionState.CONNECTED;
            byte[] payload = this.transport.getPayload();
            if (payload != null) {
                this.fragmentBuffer.loadBytes(payload, this.fragmenter);
            }

            return true;
        }
    }

    public void handleTimeout(TimerType type, long interval) {
        log.trace("onTimeout() called with: type {}, interval {}", type.label, interval);
        // Any timeout moves to TIMEOUT and closes all timers. When the callbacks are busy, a V1
        // fragment built from a fixed byte is queued for reading, and only then are the callbacks
        // told of the timeout and the codec reset.
        this.state = SessionState.TIMEOUT;
        this.timer.close();
        if (this.callbacks.isBusy()) {
            this.fragmentBuffer.loadMessage(new ProtocolV1Fragment((byte)4), this.fragmenter);
        }

        this.callbacks.onTimeout(type, interval);
        this.transport.reset();
    }

    @Override
    public void onDisconnected() {
        log.trace("close() called");
        // Timers, codec, assembler and buffer are all reset and the device is dropped, so a later
        // shouldAcceptDevice starts with no leftover fragments.
        this.timer.close();
        this.transport.reset();
        this.assembler.reset();
        this.fragmentBuffer.clear();
        this.device = null;
        this.state = SessionState.CLOSED;
        this.timer.stopDisconnectionTimer();
    }

    @Override
    public boolean isReady() {
        // Before the first accepted device the codec is null, so this returns false.
        return this.transport != null && this.transport.isComplete();
    }

    @Override
    public boolean isEnabled() {
        log.trace("packetsLeft() called");
        // True while the read index is short of the fragment count; an empty buffer therefore
        // reports nothing left.
        return !this.fragmentBuffer.isComplete();
    }

}
