/*
 * Splits outgoing APDUs into ProtocolFragments sized for the current MTU and parses incoming
 * fragment bytes. setMtu, which the constructor calls with the 23-byte minimum, derives the two
 * limits: fragment uses maxFragmentSize and parseFragment checks against maxBodySize. A payload
 * that fits in one chunk becomes STAND_ALONE; longer ones become INITIAL, INTERMEDIATE and FINAL
 * fragments carrying a count of fragments still to come. A v1 fragment becomes one EXTENSION
 * fragment with its result code put in front.
 */
package app.lorvotor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduFragmenter {

	private static final Logger log = LoggerFactory.getLogger(ApduFragmenter.class);

	// 3 byte BLE ATT header
	public static final int ATT_HEADER_SIZE = 3;

	public static final int MIN_MTU = 23;

	public static final int MAX_MTU = 517;

	public static final int UNIT_COUNT = 1;

	/**
	 * Payload bytes per fragment; the one byte taken off by UNIT_COUNT leaves room for the control
	 * byte that parseFragment reads from data[0].
	 */
	private int maxFragmentSize;
	private int maxBodySize;

	public ApduFragmenter() {
		setMtu(MIN_MTU);
	}

	/**
	 * Every chunk is fragmentSize long except possibly the last: 45 bytes with fragmentSize 19
	 * give chunks of 19, 19 and 7. An empty apdu gives no chunks.
	 */
	private List<byte[]> splitIntoChunks(byte[] apdu, int fragmentSize) {
		List<byte[]> result = new ArrayList<>();
		
		ByteArrayInputStream bis = new ByteArrayInputStream(apdu);
		while (bis.available() > 0) {
			byte[] chunk = new byte[Math.min(fragmentSize, bis.available())];
			
			if (bis.read(chunk, 0, chunk.length) != chunk.length) {
				throw new IllegalStateException("Failed to read bytes from input stream while splitting APDU");
			}
			result.add(chunk);
		}
				
		return result;
	}
	private static byte[] prependByte(byte[] array, byte b) {
		if(array == null) {
			return new byte[] {b};
		}
		byte[] extendedArray = new byte[array.length + 1];
		System.arraycopy(array, 0, extendedArray, 1, array.length);
		extendedArray[0] = b;
		return extendedArray;
	}

	public int getMaxBodySize() {
		return maxBodySize;
	}

	public List<ProtocolFragment> fragment(byte[] apdu) {
		List<ProtocolFragment> result = new ArrayList<>();

		List<byte[]> chunks = splitIntoChunks(apdu, maxFragmentSize);

		int totalFragments = chunks.size();

		// A single chunk reuses the caller's apdu array instead of the copied chunk.
		if (totalFragments == 1) {
			result.add(new ProtocolFragment(ProtocolFragment.FragmentType.STAND_ALONE, 0, apdu));
			return result;
		}

		// The count runs down to zero: three chunks give INITIAL with 2, INTERMEDIATE with 1 and
		// FINAL with 0. An empty apdu skips the loop and returns an empty list.
		for (int i = 0; i < totalFragments; i++) {
			ProtocolFragment fragment;
			if (i == 0) {
				fragment = new ProtocolFragment(ProtocolFragment.FragmentType.INITIAL, totalFragments - 1, chunks.get(i));
			} else if (i == totalFragments - 1) {
				fragment = new ProtocolFragment(ProtocolFragment.FragmentType.FINAL, 0, chunks.get(i));
			} else {
				fragment = new ProtocolFragment(ProtocolFragment.FragmentType.INTERMEDIATE, totalFragments - 1 - i, chunks.get(i));
			}
			result.add(fragment);
		}

		return result;
	}

	public void setMtu(int mtu) {
		if (mtu < MIN_MTU || mtu > MAX_MTU) {
			throw new IllegalArgumentException("Illegal MTU size: " + mtu);
		}

		// MIN_MTU 23 gives a body of 20 and fragments of 19; MAX_MTU 517 gives 514 and 513.
		this.maxBodySize = mtu - ATT_HEADER_SIZE;
		this.maxFragmentSize = maxBodySize - UNIT_COUNT;

		log.debug("Fragment size updated: {}", maxFragmentSize);
	}

	public List<ProtocolFragment> fragment(ProtocolV1Fragment v1Fragment) {
		// A null payload is allowed, and prependByte then returns just the result code.
		if(v1Fragment.getPayload() != null && v1Fragment.getPayload().length > maxFragmentSize) {
			throw new IllegalArgumentException("Fragment body max size exceeded. Allowed: " + maxFragmentSize + ", recieved: " + v1Fragment.getPayload().length);
		}
		// The result code is sent in the first byte of the payload
		byte[] payloadWithSW = prependByte(v1Fragment.getPayload(), v1Fragment.getResultCode());
		return Collections.singletonList(new ProtocolFragment(ProtocolFragment.FragmentType.EXTENSION, 1, payloadWithSW));
	}

	public ProtocolFragment parseFragment(byte[] data) {
		if (data.length > maxBodySize) {
			throw new IllegalArgumentException(
					"Fragment body max size exceeded. Allowed: " + maxBodySize + ", recieved: " + data.length);
		}

		// An empty array fails here with ArrayIndexOutOfBoundsException. The type comes from this
		// same byte, and its low five bits (mask 0x1f) are the fragment count.
		byte control = data[0];
		ProtocolFragment.FragmentType type = ProtocolFragment.FragmentType.fromHeaderByte(data[0]);
		int parity = control & 0x1f;

		// A one-byte fragment carries only the control byte and yields an empty payload.
		byte[] payload = data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : new byte[0];

		return new ProtocolFragment(type, (byte) parity, payload);
	}

}
