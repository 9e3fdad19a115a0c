// Stand-in for the trust center's SessionService: each session becomes a line of
// <work>/sessions.log.
package ch.daldario.cdconline.stub.soap;

import ch.daldario.cdconline.service.SessionService;
import ch.daldario.cdconline.stub.WorkFiles;

import java.io.File;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Line: date, serial, uid, version, start, end, successes, errors (tab-separated, dates as
 * ISO instants).
 */
public class SessionServiceStub implements SessionService {

	private static final Logger LOGGER = LogManager.getLogger(SessionServiceStub.class);

	private final File sessionsFile;

	public SessionServiceStub(File workDir) {
		this.sessionsFile = new File(workDir, "sessions.log");
	}

	@Override
	public void writeSession(String serial, String uid, String version, Date start, Date end, int successes,
			int errors) {
		LOGGER.info("writeSession {} {} : {} envoi(s), {} erreur(s)", serial, uid, successes, errors);
		WorkFiles.record(sessionsFile, serial, uid, version, start == null ? null : start.toInstant(),
				end == null ? null : end.toInstant(), successes, errors);
	}
}
