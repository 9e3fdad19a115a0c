// Stand-in for the transfer API's POST /send: checks the X-Api-Token header, decodes the Base64
// XML of the JSON body, checks it is well-formed and keeps it in <work>/transfer/<fileName>.
package ch.daldario.cdconline.stub.transfer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Body {"collector", "flagTest", "base64Xml", "fileName"}; answers HTTP 200, application/json,
 * {"success": true|false, "message": "<code>"} with the codes below.
 */
public class SendServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LogManager.getLogger(SendServlet.class);

	public static final String OK = "transfer.ok";
	public static final String ERROR_TOKEN = "transfer.error.token";
	public static final String ERROR_CONTENT = "transfer.error.content";

	private final ObjectMapper mapper = new ObjectMapper();
	private final String apiKey;
	private final File transferDir;

	public SendServlet(String apiKey, File transferDir) {
		this.apiKey = apiKey;
		this.transferDir = transferDir;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String code = receive(request);
		ObjectNode answer = mapper.createObjectNode();
		answer.put("success", OK.equals(code));
		answer.put("message", code);
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getOutputStream().write(mapper.writeValueAsBytes(answer));
	}

	private String receive(HttpServletRequest request) throws IOException {
		String token = request.getHeader("X-Api-Token");
		if (!apiKey.equals(token)) {
			LOGGER.warn("Envoi refusé : jeton absent ou faux");
			return ERROR_TOKEN;
		}
		String fileName;
		byte[] xml;
		try {
			JsonNode body = mapper.readTree(request.getInputStream());
			if (body == null || !body.isObject()) {
				throw new IOException("le corps n'est pas un objet JSON");
			}
			fileName = body.path("fileName").asText("");
			xml = Base64.getDecoder().decode(body.path("base64Xml").asText(""));
			checkWellFormed(xml);
		} catch (IOException | IllegalArgumentException | SAXException | ParserConfigurationException e) {
			LOGGER.warn("Envoi refusé : contenu inutilisable ({})", e.getMessage());
			return ERROR_CONTENT;
		}
		transferDir.mkdirs();
		Files.write(new File(transferDir, fileName).toPath(), xml);
		LOGGER.info("Reçu {} ({} octets)", fileName, xml.length);
		return OK;
	}

	private static void checkWellFormed(byte[] xml) throws SAXException, ParserConfigurationException, IOException {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler());
	}
}
