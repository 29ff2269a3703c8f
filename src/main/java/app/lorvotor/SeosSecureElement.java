/*
 * Wraps a secure-element connection and guards each operation with openConnectionWithRetry, which
 * waits until no one else holds the connection before opening it. executeScript then selects the
 * applet, runs the commands and always closes the connection. openSession and openReaderSession
 * close it only on failure, leaving it open for the returned session. setRetryPolicy replaces the
 * retry budget held in retryCount and retryDelay.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnectionException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElement
{
    private static final Logger LOG = LoggerFactory.getLogger(SeosSecureElement.class);
    private static final int DEFAULT_RETRY_COUNT = 20;
    private static final int DEFAULT_RETRY_DELAY = 2000;
    private final SecureElementConnection secureElement;
    private final SeosConnection seosConnection;
    private int retryCount = 20;
    private int retryDelay = 2000;


    public SeosSecureElement(SecureElementConnection secureElement)
    {
        this.secureElement = secureElement;
        seosConnection = new SeosConnection(secureElement);
    }




    public ApduSequenceResult executeScript(ApduCommandList script)
    {

        // retryDelay is passed as the budget and retryCount as the sleep length, so the defaults
        // give up to 100 checks 20 ms apart, about 2 seconds in all.
        openConnectionWithRetry(secureElement,retryDelay, retryCount);

        List<ApduResult> results;
        try
        {
            secureElement.select(getAppletAid(), false);
            results = new SeosOfflineScriptExecutor(secureElement)
                    .execute(script.getCommands());
        } catch (IOException e)
        {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, "Failed to execute server script");
        } finally
        {
            secureElement.close();
        }




        return new ApduSequenceResult(results);


    }




    public byte[] getAppletAid()
    {
        return SeosConstants.getSeosAppletAid();
    }

    public ReaderSession openReaderSession(byte[] serial, boolean isWallet)
    {
        openConnectionWithRetry(secureElement, retryDelay, retryCount);

        try
        {
            // On success the connection stays open for the new reader session; only an IOException
            // here closes it.
            return new SecureElementReaderSession(secureElement, serial, isWallet);
        } catch (IOException e)
        {
            secureElement.close();
            throw new SecureElementConnectionException("Failed to open reader session", e);
        }

    }

    /**
     * The values are stored as given but passed to openConnectionWithRetry in swapped positions.
     * For example, setRetryPolicy(5, 1000) yields a budget of 1000 spent 5 ms per sleep, or 200
     * checks.
     */
    public void setRetryPolicy(int numberOfTimes, int timeout)
    {
        retryCount = numberOfTimes;
        retryDelay = timeout;


    }

    public Session openSession(SessionParameters parameters)
    {
        openConnectionWithRetry(this.secureElement, retryDelay, retryCount);




        try
        {
            secureElement.select(SeosConstants.getSeosAppletAid(), false);
            return new SessionWrapper(secureElement, seosConnection.establishSession(parameters));
        } catch (IOException e)
        {
            secureElement.close();
            throw new SecureElementConnectionException("Failed to open seos session", e);
        } catch (RuntimeException e)
        {
            secureElement.close();
            throw e;
        }

    }

    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters)
    {
        try
        {
            // No connection is opened first; any exception is logged and reported as FAILED.
            return secureElement.uninstall(parameters);
        } catch (Exception e)
        {
            LOG.error("Uninstall failed", e);
        }


        return SecureElementConnection.UninstallResult.FAILED;
    }

    /**
     * numberOfTimes is reduced by timeout after each sleep, so the loop makes about numberOfTimes
     * / timeout checks. A zero or negative budget still gets one check and one sleep, and a zero
     * timeout never shrinks the budget.
     */
    public void openConnectionWithRetry(SecureElementConnection sc, int numberOfTimes, int timeout)
    {
        // Waits while the connection is held open elsewhere, then opens it.
        do
        {
            // Holding the lock makes the check and the open a single step for threads that
            // synchronize on the same connection object.
            synchronized (sc)
            {
                if (!sc.isConnectionOpen())
                {
                    sc.open();
                    return;
                }
            }
            try
            {
                LOG.debug("openConnection failed, sleeping...");
                Thread.sleep(timeout);
            } catch (InterruptedException e)
            {
                LOG.warn("Unable to sleep", e);
                // Restores the interrupt flag, so later sleeps throw at once and the remaining
                // checks run without waiting.
                Thread.currentThread().interrupt();
            }
            numberOfTimes -= timeout;
        } while (numberOfTimes > 0);
        throw new ApiException(InternalErrorCode.SDK_BUSY, "Failed to open secure element connection");

    }

    public boolean removeVault()
    {
        return secureElement.removeVault();
    }
}
