package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElementConnection implements SecureElementConnection {

  private static final Logger log = LoggerFactory.getLogger(SeosSecureElementConnection.class);

  private final SeosFileSystem fileSystem;
  private final VaultKeyStore keyStore;
  private boolean connectionOpen;
  private AppletInstaller fileStore;
  private final Set<SecureElementListener> listeners = new HashSet<SecureElementListener>();
  private ApduResult lastResult;


  public SeosSecureElementConnection(SeosFileSystem fileSystem, VaultKeyStore keyStore) {
    this.fileSystem = fileSystem;
    this.keyStore = keyStore;
  }


  private void notifyListeners() {
    for (SecureElementListener listener : listeners) {
      listener.onSecureElementChange();
    }
  }

  private void initSession() {
    final boolean sessionOpen = fileSystem.isOpen();
    if (!sessionOpen) {
      fileSystem.writeKeyFile(KeyMaterial.getThirdKey(), keyStore.getKeyHandle());
      fileStore = fileSystem.getFileSystemApplet();
    }
  }

  private void closeSession() {
    keyStore.close();
    notifyListeners();
  }

  private void ensureOpen() {
    if (!isConnectionOpen()) {
      log.warn(StringDecoder.decodeInterned("", 'X', '\0'));
      throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
    }
  }

  private byte[][] readVaultData() {
    byte[][] vaultData = null;
    if (keyStore != null) {
      vaultData = new byte[fileStore.allocatePageIndex()][];
      vaultData[0] = new byte[512];
      fileStore.readWholePage((short) 0, (short) 0, vaultData[0]);
      for (int i = 1; i < vaultData.length; i++) {
        vaultData[i] = new byte[Short.MAX_VALUE];
        fileStore.readWholePage((short) i, (short) 0, vaultData[i]);
      }
    }
    return vaultData;
  }

  @Override
  public ApduResult select(byte[] aid) {
    ensureOpen();
    return select(aid, false);
  }

  @Override
  public ApduResult select(byte[] aid, boolean firstOrOnly) {
    ensureOpen();
    log.debug(StringDecoder.decodeAtInterned("", '\n', '\u00bf', '\u0003') + firstOrOnly);
    fileSystem.sendByte(firstOrOnly ? (byte) -127 : (byte) 0);
    lastResult = fileSystem.readFileSystem();
    return lastResult;
  }

  public ApduResult send(ApduCommand command) {
    ensureOpen();
    if (command.isSelectAid()) {
      final byte[] aid = SeosConstants.getSeosAppletAid();
      if (Arrays.equals(aid, command.getData())) {
        log.debug(StringDecoder.decodeInterned("", 'B', '\004'));
        return lastResult;
      } else {
        log.debug(StringDecoder.decodeAtInterned("", '\u001e', '\u00c0', '\0'));
        return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
      }
    } else {
      final ApduResult result = fileSystem.transmit(command);
      if (log.isDebugEnabled()) {
        log.trace(StringDecoder.decodeInterned("", '\u00ea', '\0'), command);
        log.debug(StringDecoder.decodeAtInterned("", '\\', '\u00c6', '\002'), ApduDescriber.describeCommand(command));
        log.trace(StringDecoder.decodeAtInterned("", '\u0085', '\u004b', '\0'), result);
        log.debug(StringDecoder.decodeAtInterned("", '*', 'k', '\001'), ApduDescriber.describeResult(result));
      }
      return result;
    }
  }

  public UninstallResult uninstall(AsynchronousUninstallParameters params) {
    try {
      fileSystem.formatFileSystem();
      closeSession();
      return UninstallResult.OK;
    } catch (IOException e) {
    }
    return UninstallResult.FAILED;
  }

  public void open() {
    synchronized (this) {
      if (isConnectionOpen()) {
        throw new IllegalStateException(StringDecoder.decodeInterned("", '5', '\001'));
      }
      log.debug(StringDecoder.decodeInterned("", 'D', '\005'));
      initSession();
      connectionOpen = true;
    }
  }

  public String getName() {
    return StringDecoder.decodeAtInterned("", '\u00d5', '\u00bb', '\001');
  }

  public void close() {
    boolean secureElementChanged;
    synchronized (this) {
      if (!isConnectionOpen()) {
        throw new IllegalStateException(StringDecoder.decodeAtInterned("", '\u00d0', '\u00f1', '\001'));
      }
      log.debug(StringDecoder.decodeAtInterned("", 'X', '\u00ab', '\002'));
      fileSystem.resetChannel();
      connectionOpen = false;
      byte[][] vaultData = readVaultData();
      secureElementChanged = keyStore.store(vaultData);
    }
    finishClose(secureElementChanged);
  }


  private void finishClose(final boolean needsNotification) {
    if (needsNotification) {
      notifyListeners();
    }
  }

  public void registerListener(SecureElementListener listener) {
    listeners.add(listener);
  }

  public void unregisterListener(SecureElementListener listener) {
    listeners.remove(listener);
  }

  public boolean isConnectionOpen() {
    return connectionOpen;
  }

  public boolean isSessionReady() {
    return fileSystem.isOpen();
  }

  @Override
  public boolean requiresSelectAid() {
    return false;
  }

  public boolean removeVault() {
    closeSession();
    return true;
  }

}
