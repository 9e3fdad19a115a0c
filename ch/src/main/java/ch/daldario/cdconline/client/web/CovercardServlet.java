/*
 * Answers HTTP GET requests for covercard data by passing gln, cardNumber and token to the
 * CovercardService bean. It writes back either the XML content returned by the service or an XML
 * error document. A non-blank GLN must be one of the GLNs configured in the preferences; otherwise
 * the request ends with code 01x02 before the service is called. Every outcome is sent with status
 * 200, so callers tell success from failure by reading the XML body.
 */
package ch.daldario.cdconline.client.web;

import ch.qualario.common.utils.CommonStringUtils;
import ch.daldario.cdconline.client.CdCOnlineClient;
import ch.daldario.cdconline.data.CovercardData;
import ch.daldario.cdconline.service.CovercardService;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CovercardServlet extends HttpServlet {

    private static final Logger LOGGER = LogManager.getLogger(CovercardServlet.class);

    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String responseStr = null;
        CovercardService covercardService = CdCOnlineClient.getEai().getApplicationContext().getBean(CovercardService.class);
        response.setContentType("application/xml;charset=UTF-8");
        response.setStatus(HttpServletResponse.SC_OK);
        String gln = request.getParameter("gln");
        // A blank or missing GLN skips this check and is passed on to the service unchanged.
        if(!CommonStringUtils.isBlank(gln) && !CdCOnlineClient.getPreferences().getGlns().contains(gln)) {
            // Ampersands are replaced first so that the entities added for < and > are not escaped
            // a second time; for example, "a<b&c" becomes "a&lt;b&amp;c".
            String escapedGln = gln.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
            responseStr = createError(-1L, Calendar.getInstance(), "01x02", "Le GLN " + escapedGln + " n'est pas configuré dans CdCOnline");
            response.getWriter().write(responseStr);
            response.flushBuffer();
            return;
        }
        CovercardData data = new CovercardData();
        data.setGln(request.getParameter("gln"));
        data.setCardNumber(request.getParameter("cardNumber"));
        data.setToken(request.getParameter("token"));
        // The application id sent with the request is the serial of the running client.
        data.setApplicationId(CdCOnlineClient.getEai().getSerial());
        try {
            data = covercardService.getCardData(data);
            if (data == null) {
                responseStr = createError(-1L, Calendar.getInstance(), "01x11", "Retour vide de la part du service web (client->server ws)");
            } else {
                // Only status "S" counts as success; any other status is reported with the
                // transaction id, date and message from the service.
                if (!data.getStatus().equals("S")) {
                    responseStr = createError(data.getTransactionId(), data.getRequestDate(), data.getStatus(), data.getMessage());
                } else {
                    // The content bytes are decoded as UTF-8, matching the charset declared in the
                    // content type above.
                    responseStr = new String(data.getContent(), "UTF-8");
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Failed to call covercard data", t);
            responseStr = createError(-1L, Calendar.getInstance(), "01x10", "Impossible de contacter le service web pour exécuter la requête (client->server ws)"
                    + " (" + String.valueOf(t.getMessage()).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + ")");
        }
        response.getWriter().write(responseStr);
        response.flushBuffer();
    }

    /**
     * Builds the error document by plain concatenation without escaping, so callers pass text that
     * is already XML-safe. The date is Date.toString of the given calendar's time.
     */
    protected String createError(Long transactionId, Calendar requestDate, String code, String message) {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        buf.append("<err:error xmlns:err=\"http://www.daldario.ch/schema/ap/error\">\n");
        buf.append("	<err:transactionId>" + transactionId + "</err:transactionId>\n");
        buf.append("	<err:date>" + requestDate.getTime().toString() + "</err:date>\n");
        buf.append("	<err:code>" + code + "</err:code>\n");
        buf.append("	<err:message>" + message + "</err:message>\n");
        buf.append("</err:error>");
        return buf.toString();
    }
}
