// Stand-in for the trust center server and the transfer API: starts both on localhost for a
// manual run of the client.
package ch.daldario.cdconline.stub;

import java.io.File;

/**
 * System properties: stub.soap.port (8181), stub.transfer.port (8443), stub.transfer.key
 * (YOUR_API_KEY), stub.data (stubs/server/data), stub.work (stubs/server/target/work), paths
 * relative to the working folder. Runs until killed.
 */
public final class StubServers {

	private StubServers() {
	}

	public static void main(String[] args) throws Exception {
		int soapPort = Integer.getInteger("stub.soap.port", 8181);
		int transferPort = Integer.getInteger("stub.transfer.port", 8443);
		String apiKey = System.getProperty("stub.transfer.key", "YOUR_API_KEY");
		File dataDir = new File(System.getProperty("stub.data", "stubs/server/data")).getAbsoluteFile();
		File workDir = new File(System.getProperty("stub.work", "stubs/server/target/work")).getAbsoluteFile();
		TrustCenterServer trustCenter = new TrustCenterServer(soapPort, dataDir, workDir);
		trustCenter.start();
		TransferApiServer transferApi = new TransferApiServer(transferPort, apiKey, workDir);
		transferApi.start();

		System.out.println("Centre de confiance (SOAP) : " + trustCenter.getUrl());
		System.out.println("API de transfert           : " + transferApi.getUrl() + "/send");
		System.out.println("Données                    : " + dataDir);
		System.out.println("Travail                    : " + workDir);
		System.out.println("Options du client          : -Dcdconline.server.url=" + trustCenter.getUrl()
				+ " -Djavax.net.ssl.trustStore=" + transferApi.getTrustStore()
				+ " -Djavax.net.ssl.trustStorePassword=" + TransferApiServer.STORE_PASSWORD
				+ " -Djavax.net.ssl.trustStoreType=PKCS12");
		Thread.currentThread().join();
	}
}
