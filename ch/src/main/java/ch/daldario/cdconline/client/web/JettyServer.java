/*
 * Runs an embedded Jetty server on the port from the preferences, serving CovercardServlet at
 * /covercard. start logs a failed start instead of throwing, so isStarted then reports false and
 * stop only logs a warning.
 */
package ch.daldario.cdconline.client.web;

import ch.daldario.cdconline.client.CdCOnlineClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHandler;

public class JettyServer {

    private static final Logger LOGGER = LogManager.getLogger(JettyServer.class);

    protected Server server;

    public void start() {
        int port = CdCOnlineClient.getPreferences().getServiceWebPort();
        LOGGER.info("Starting jetty server on port : {}", port);
        // The field is assigned before starting, so stop and isStarted can inspect the server even
        // after a failed start.
        server = new Server(port);
        ServletHandler handler = new ServletHandler();
        server.setHandler(handler);
        handler.addServletWithMapping(CovercardServlet.class, "/covercard");
        try {
            server.start();
            LOGGER.error("Server started");
        } catch (Exception e) {
            LOGGER.error("Failed to start jetty container on port : {}", port, e);
        }
    }

    public void stop() {
        if (server != null && server.isStarted()) {
            try {
                server.stop();
                LOGGER.info("Server stopped.");
            } catch (Exception e) {
                LOGGER.error("Failed to stop jetty container", e);
            }
        } else {
            LOGGER.warn("Stop called on non started server!");
        }
    }

    public boolean isStarted() {
        return server != null && server.isStarted();
    }

}
