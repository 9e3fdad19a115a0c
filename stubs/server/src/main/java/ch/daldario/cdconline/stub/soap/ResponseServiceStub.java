// Stand-in for the trust center's ResponseService: the documents are the files
// <data>/responses/<gln>/*, each handed out once (delivered ones listed in
// <work>/responses-delivered.txt, the shipped data is left as it is).
package ch.daldario.cdconline.stub.soap;

import ch.daldario.cdconline.data.ResponseDocument;
import ch.daldario.cdconline.service.ResponseService;
import ch.daldario.cdconline.stub.WorkFiles;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseServiceStub implements ResponseService {

	private static final Logger LOGGER = LogManager.getLogger(ResponseServiceStub.class);

	private final File responsesDir;
	private final File deliveredFile;

	public ResponseServiceStub(File dataDir, File workDir) {
		this.responsesDir = new File(dataDir, "responses");
		this.deliveredFile = new File(workDir, "responses-delivered.txt");
	}

	@Override
	public synchronized List<ResponseDocument> getResponseDocuments(String gln) {
		List<ResponseDocument> documents = new ArrayList<>();
		File[] files = new File(responsesDir, gln).listFiles(File::isFile);
		if (files != null) {
			try {
				Set<String> delivered = deliveredFile.exists()
						? new HashSet<>(Files.readAllLines(deliveredFile.toPath(), StandardCharsets.UTF_8))
						: new HashSet<>();
				Arrays.sort(files);
				for (File file : files) {
					String entry = gln + "/" + file.getName();
					if (!delivered.contains(entry)) {
						ResponseDocument document = new ResponseDocument();
						document.setFileName(file.getName());
						document.setContent(Files.readAllBytes(file.toPath()));
						documents.add(document);
						WorkFiles.append(deliveredFile, entry);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		LOGGER.info("getResponseDocuments {} : {} document(s)", gln, documents.size());
		return documents;
	}
}
