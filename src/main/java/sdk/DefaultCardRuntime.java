/*
 * Implements AppletRuntime by forwarding each call to RuntimeFacade, either to its static helpers
 * or to the shared runtime from getRuntime(), so the class holds no state of its own. Creating an
 * applet registers the install callback under the AID first. It then looks the callback up again
 * by that AID and runs it while that AID is the current one, restoring the previous one
 * afterwards.
 */
package sdk;

import app.lorvotor.AppletRuntime;
import app.lorvotor.ByteSource;
import app.lorvotor.AppletInstallCallback;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.JCSystem;
import javacard.framework.SystemException;

import lorvotor.Apdu;
import lorvotor.RuntimeFacade;

public class DefaultCardRuntime implements AppletRuntime {

	public DefaultCardRuntime () {
		JCSystem.getVersion();
	}

	public DefaultCardRuntime(byte protocol) {
		this();
		// APDU.setProtocol is static, so the chosen protocol is set on APDU as a whole, after the
		// default constructor has run.
		APDU.setProtocol(protocol);
	}

	private AID validateAndRegister(AID aid, AppletInstallCallback createHandler) {
		// A null callback is refused before anything is registered; the AID itself is not checked
		// here.
		if (createHandler == null) {
			SystemException.throwIt(SystemException.ILLEGAL_VALUE);
		}

		RuntimeFacade.getRuntime().register(aid, createHandler);
		return aid;
	}

	// runs the installer with the new applet's AID as the current one and restores the previous AID afterwards
	private AID installApplet(AID aid, byte[] installData, short installOffset, byte installLength) {
		AID previousAid = RuntimeFacade.getRuntime().getSelectedAid();
		try {
		
			RuntimeFacade.getRuntime().setSelectedAid(aid);
			AppletInstallCallback createHandler = RuntimeFacade.getRuntime().getInstaller(aid);
			if (createHandler == null) {
				// Thrown inside the try, so the caller sees it wrapped as a RuntimeException by
				// the catch below, with this reason code in the message.
				SystemException.throwIt(SystemException.ILLEGAL_AID);
			}
			// The installer runs while aid is current, so code that calls getSelectedAid during
			// install sees the new applet.
			createHandler.install(installData, installOffset, installLength);
		} catch (Exception e) {
			RuntimeException t;
			
			// Any failure, including one thrown by the installer, leaves as a RuntimeException
			// whose text carries the original message and cause, plus the reason code for a
			// SystemException.
			if (e instanceof SystemException) {
				SystemException se = (SystemException) e;
				t = new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: "
						+ e.getCause() + " Javacard reason: " + se.getReason());
			} else {
				t = new RuntimeException("CreateApplet failed - message:" + e.getMessage() + ", cause: " + e.getCause());
			}
			throw t;
		} finally {
			// Runs on success and failure alike, so a failed install never leaves the new AID
			// selected.
			RuntimeFacade.getRuntime().setSelectedAid(previousAid);
		}
		return aid;
	}

	@Override
	public void setStatusByte(byte status) {
		RuntimeFacade.setStatusByte(status);
	}

	@Override
	public AID toAid(byte[] buf, short offset, byte length) {
		return RuntimeFacade.createAid(buf, offset, length);
	}

	@Override
	public ByteSource processApdu(Apdu apdu) {
		return RuntimeFacade.processApdu(apdu);
	}

	@Override
	public void reset() {
		flushState();
		RuntimeFacade.getRuntime().reset();
	}

	@Override
	public AID registerApplet(AID aid, AppletInstallCallback createHandler) {
		// Still runs the installer, just with zero-length install data.
		return createApplet(aid, createHandler, new byte[0], (short) 0, (byte) 0);
	}

	@Override
	public ByteSource selectApplet(AID aid) {
		return RuntimeFacade.selectApplet(aid);
	}

	@Override
	public AID createApplet(AID aid, AppletInstallCallback createHandler, byte[] installData, short installOffset, byte installLength) {
		// Registration must come first, because installApplet finds the callback only through
		// getInstaller(aid).
		validateAndRegister(aid, createHandler);
		return installApplet(aid, installData, installOffset, installLength);
	}

	@Override
	public void flushState() {
		RuntimeFacade.getRuntime().clearTransientState();
	}

	@Override
	public ByteSource processCommand(Apdu command) {
		return RuntimeFacade.processCommand(command);
	}

	@Override
	public Applet getAppletObject(AID aid) {
		return RuntimeFacade.getRuntime().getApplet(aid);
	}
}
