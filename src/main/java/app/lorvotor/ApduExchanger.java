package app.lorvotor;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.google.gson.Gson;

/**
 * A key's readback: its server is asked, by the key's external id and OID, for the APDUs that read
 * the key's state; they run on the vault and their responses go back, until the server has no
 * more.
 */
public class ApduExchanger {
    private final SeosSecureElement secureElement;
    private final String externalId;
    private final String oid;
    private final HttpRequester httpClient;

    public ApduExchanger(SeosSecureElement secureElement, String externalId, String oid) {
        this.secureElement = secureElement;
        this.externalId = externalId;
        this.oid = oid;
        this.httpClient = new HttpClient();
    }

    public void runSession(String readbackUrl) {
        String url = readbackUrl + (readbackUrl.contains("?") ? "&" : "?") + "externalId=" + externalId + "&oid=" + oid;
        Gson gson = new Gson();
        HttpResponse response = httpClient.request(url, HttpRequester.HttpMethod.GET);
        while (response.isSuccess() && response.hasBody()) {
            SeosCommand command = gson.fromJson(response.getBody(), SeosCommand.class);
            ApduSequenceResult result = secureElement.executeScript(ApduCommandList.fromHexStrings(command.getSnmpApdus()));
            SeosAcknowledgement acknowledgement = new SeosAcknowledgement()
                    .withCommandStatus(CommandStatus.OK)
                    .withResponseApdus(result.getHexResults());
            response = httpClient.requestWithBody(url, gson.toJson(acknowledgement), HttpRequester.HttpMethod.PUT);
        }
        if (!response.isSuccess()) {
            throw new ApiException(InternalErrorCode.fromStatusCode(response.getStatusCode()),
                    "Readback failed with status code " + response.getStatusCode());
        }
    }
}
