/*
 * Sends an XML payload to a remote transfer endpoint. send wraps the bytes as Base64 in a
 * TransferOverHttp body with a fixed collector, the file name and a test flag. It posts that body
 * to "/send" over HTTPS with the API key in an X-Api-Token header. Host, port and key come from
 * Spring properties, falling back to the field initializers when no property is set or Spring does
 * not create the instance. getTemplate builds a fresh client on each call, and that client reads
 * those fields at the time it is used.
 */
package ch.daldario.cdconline.client.job;

import ch.qualario.rest.domain.RestResponse;
import ch.qualario.rest.mapper.JSR310NonNullObjectMapper;
import ch.qualario.rest.template.RestClientTemplate;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TransferEngineClient {

    @Value("${cdconline.transfer.key:YOUR_API_KEY}") protected String apiKey = "YOUR_API_KEY";
    @Value("${cdconline.transfer.host:api.example}") protected String apiHost = "api.example";
    @Value("${cdconline.transfer.port:443}") protected int apiPort = 443;

    public TransferOverHttpResponse send(String fileName, byte[] xml, boolean test) throws Exception {
        TransferOverHttp transferOverHttp = new TransferOverHttp();
        transferOverHttp.setBase64Xml(Base64.encodeBase64String(xml));
        transferOverHttp.setCollector("CDCONLINE");
        transferOverHttp.setFileName(fileName);
        transferOverHttp.setFlagTest(test);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Api-Token", apiKey);
        // The response body is read as TransferOverHttpResponse and only its data is returned;
        // exceptions from the template propagate to the caller.
        RestResponse<TransferOverHttpResponse> response = getTemplate().post("/send", headers, transferOverHttp,
                TransferOverHttpResponse.class);
        return response.getData();
    }

    public RestClientTemplate getTemplate() {
        RestClientTemplate template = new RestClientTemplate() {

            @Override
            protected String getHost() {
                return apiHost;
            }

            @Override
            protected String getProtocol() {
                return "https";
            }

            @Override
            protected int getPort() {
                return apiPort;
            }

            @Override
            protected String getUsername() {
                return null;
            }

            @Override
            protected String getPassword() {
                return null;
            }

            @Override
            public ObjectMapper getObjectMapper() {
                return new JSR310NonNullObjectMapper();
            }
        };
        return template;
    }

}
