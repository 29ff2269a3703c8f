package sdk;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.JCSystem;
import javacard.framework.SystemException;

public class DefaultCardRuntime implements CardRuntime {

	public DefaultCardRuntime () {
		JCSystem.getVersion();
	}

	/**
	 * Runs the default constructor first, so JCSystem is touched before the protocol is set.
	 */
	public DefaultCardRuntime(byte protocol) {
		this();
		APDU.setProtocol(protocol);
	}

	/**
	 * A null installer fails with reason 1 before anything is registered.
	 */
	private AID validateAndRegister(AID aid, AppletInstaller createHandler) {
		if (createHandler == null) {
			SystemException.throwIt((short) 1);
		}

		CardEnvironment.getRuntime().registerInstaller(aid, createHandler);
		return aid;
	}

	// runs the installer with the new applet's AID as the current one and restores the previous AID afterwards
	private AID installApplet(AID aid, byte[] installData, short installOffset, byte installLength) {
		AID previousAid = CardEnvironment.getRuntime().getCurrentAid();
		try {
		
			CardEnvironment.getRuntime().setCurrentAid(aid);
			AppletInstaller createHandler = CardEnvironment.getRuntime().getInstaller(aid);
			if (createHandler == null) {
				SystemException.throwIt((short) 4);
			}
			// The installer runs while aid is current, so code that calls getCurrentAid during
			// install sees the new applet.
			createHandler.install(installData, installOffset, installLength);
		} catch (Exception e) {
			// Every failure, including a missing installer (reason 4), is rethrown unchecked. For
			// SystemException the Java Card reason code is kept in the message.
			RuntimeException t;
			
			if (e instanceof SystemException) {
				SystemException se = (SystemException) e;
				t = new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: "
						+ e.getCause() + " Javacard reason: " + se.getReason());
			} else {
				t = new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: " + e.getCause());
			}
			throw t;
		} finally {
			CardEnvironment.getRuntime().setCurrentAid(previousAid);
		}
		return aid;
	}

	@Override
	public void setState(byte status) {
		CardEnvironment.setStatusByte(status);
	}

	@Override
	public AID toAid(byte[] buf, short offset, byte length) {
		return CardEnvironment.createAid(buf, offset, length);
	}

	@Override
	public AppletInstance getInstanceByKey(InstanceKey userPin) {
		return CardEnvironment.processApdu(userPin);
	}

	@Override
	public void reset() {
		flushState();
		CardEnvironment.getRuntime().resetRuntime();
	}

	@Override
	public AID registerApplet(AID aid, AppletInstaller createHandler) {
		// Registering goes through createApplet with empty install data, so the installer is still
		// run.
		return createApplet(aid, createHandler, new byte[0], (short) 0, (byte) 0);
	}

	@Override
	public AppletInstance getInstance(AID aid) {
		return CardEnvironment.selectApplet(aid);
	}

	@Override
	public AID createApplet(AID aid, AppletInstaller createHandler, byte[] installData, short installOffset, byte installLength) {
		validateAndRegister(aid, createHandler);
		return installApplet(aid, installData, installOffset, installLength);
	}

	@Override
	public void flushState() {
		CardEnvironment.getRuntime().flush();
	}

	@Override
	public AppletInstance findByKey(InstanceKey tpdu) {
		return CardEnvironment.processCommand(tpdu);
	}

	@Override
	public Applet getAppletObject(AID aid) {
		return CardEnvironment.getRuntime().getApplet(aid);
	}
}
