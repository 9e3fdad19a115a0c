// Stand-in for the trust center's CovercardService: the cards are the files
// <data>/cards/<cardNumber>.xml.
package ch.daldario.cdconline.stub.soap;

import ch.daldario.cdconline.data.CovercardData;
import ch.daldario.cdconline.service.CovercardService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers status "S" with the card file as content, "02x01" for an unknown card, always with a
 * new transaction id and the request date.
 */
public class CovercardServiceStub implements CovercardService {

	private static final Logger LOGGER = LogManager.getLogger(CovercardServiceStub.class);

	public static final String STATUS_OK = "S";
	public static final String STATUS_UNKNOWN_CARD = "02x01";

	private final File cardsDir;
	private final AtomicLong transactions = new AtomicLong();

	public CovercardServiceStub(File dataDir) {
		this.cardsDir = new File(dataDir, "cards");
	}

	@Override
	public CovercardData getCardData(CovercardData request) {
		CovercardData answer = new CovercardData();
		answer.setTransactionId(transactions.incrementAndGet());
		answer.setRequestDate(Calendar.getInstance());
		String cardNumber = request.getCardNumber();
		answer.setGln(request.getGln());
		answer.setCardNumber(cardNumber);
		answer.setApplicationId(request.getApplicationId());
		File card = new File(cardsDir, cardNumber + ".xml");
		if (card.isFile()) {
			answer.setStatus(STATUS_OK);
			try {
				answer.setContent(Files.readAllBytes(card.toPath()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		} else {
			answer.setStatus(STATUS_UNKNOWN_CARD);
			answer.setMessage("Aucune carte ne correspond au numéro " + cardNumber);
		}
		LOGGER.info("getCardData {} pour {} : {}", cardNumber, answer.getGln(), answer.getStatus());
		return answer;
	}
}
