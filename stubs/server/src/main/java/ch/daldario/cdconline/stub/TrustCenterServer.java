// Stand-in for the trust center server: publishes the five SOAP services (SetupService,
// CovercardService, ResponseService, MailService, SessionService) with CXF on an embedded Jetty
// (plain HTTP on localhost) and serves the contract pages <data>/contracts/*.html.
package ch.daldario.cdconline.stub;

import ch.daldario.cdconline.service.CovercardService;
import ch.daldario.cdconline.service.MailService;
import ch.daldario.cdconline.service.ResponseService;
import ch.daldario.cdconline.service.SessionService;
import ch.daldario.cdconline.service.SetupService;
import ch.daldario.cdconline.stub.soap.CovercardServiceStub;
import ch.daldario.cdconline.stub.soap.MailServiceStub;
import ch.daldario.cdconline.stub.soap.ResponseServiceStub;
import ch.daldario.cdconline.stub.soap.SessionServiceStub;
import ch.daldario.cdconline.stub.soap.SetupServiceStub;

import java.io.File;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Services at {@code <url>/SetupService}, {@code /CovercardService}, {@code /ResponseService},
 * {@code /MailService}, {@code /SessionService}; contract pages at {@code <url>/contracts/<file>}.
 * Port 0 picks a free port, {@link #getPort()} tells it once started.
 */
public class TrustCenterServer {

	private static final Logger LOGGER = LogManager.getLogger(TrustCenterServer.class);

	private final int port;
	private final File dataDir;
	private final File workDir;
	private ServerConnector connector;
	private Bus bus;

	public TrustCenterServer(int port, File dataDir, File workDir) {
		this.port = port;
		this.dataDir = dataDir.getAbsoluteFile();
		this.workDir = workDir.getAbsoluteFile();
	}

	public void start() throws Exception {
		workDir.mkdirs();
		// An own bus, so the client's proxies in the same JVM keep the default bus they had.
		Bus defaultBus = BusFactory.getDefaultBus(false);
		Bus threadBus = BusFactory.getThreadDefaultBus(false);
		bus = BusFactory.newInstance().createBus();
		BusFactory.setDefaultBus(defaultBus);
		BusFactory.setThreadDefaultBus(threadBus);

		Server server = new Server();
		connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.setResourceBase(dataDir.getPath());
		ServletHolder contracts = new ServletHolder("contracts", DefaultServlet.class);
		context.addServlet(contracts, "/contracts/*");
		CXFNonSpringServlet cxfServlet = new CXFNonSpringServlet();
		cxfServlet.setBus(bus);
		ServletHolder cxf = new ServletHolder("cxf", cxfServlet);
		cxf.setInitOrder(1);
		context.addServlet(cxf, "/*");
		server.setHandler(context);

		publish(SetupService.class, new SetupServiceStub(dataDir, workDir, this::getUrl));
		publish(CovercardService.class, new CovercardServiceStub(dataDir));
		publish(ResponseService.class, new ResponseServiceStub(dataDir, workDir));
		publish(MailService.class, new MailServiceStub(workDir));
		publish(SessionService.class, new SessionServiceStub(workDir));

		server.start();
		LOGGER.info("Centre de confiance (remplaçant) sur {} (données {}, travail {})", getUrl(), dataDir, workDir);
	}

	private void publish(Class<?> serviceClass, Object implementation) {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(bus);
		factory.setServiceClass(serviceClass);
		factory.setServiceBean(implementation);
		factory.setAddress("/" + serviceClass.getSimpleName());
		factory.create();
	}

	/**
	 * @return the port listened on (the one picked when constructed with 0).
	 */
	public int getPort() {
		return connector.getLocalPort();
	}

	/**
	 * @return {@code http://localhost:<port>}, the value of the client's cdconline.server.url.
	 */
	public String getUrl() {
		return "http://localhost:" + getPort();
	}
}
