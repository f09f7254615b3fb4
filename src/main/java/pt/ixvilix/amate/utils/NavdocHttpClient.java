/*
 * Makes one HTTP GET with a client built for that call and returns the body as a string.
 * BasicResponseHandler reads the body and throws for an error status. The finally block closes the
 * client whether execute returns or throws, so no connection outlives the call.
 */
package pt.ixvilix.amate.utils;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class NavdocHttpClient {

	/**
	 * Sends an HTTP GET and returns the response body.
	 * 
	 * @param url
	 *            - URL of the service
	 * @return Body of the response
	 * @throws IOException
	 *             HttpHostConnectException when the host refuses the connection,
	 *             ClientProtocolException for an error status, IOException otherwise
	 */
	public String doHttpRequest(String url) throws IOException {
		// Android's own org.apache.http.conn.ssl classes come before the library's, which breaks
		// the library's SSL socket factory, so the client is built for plain http only.
		CloseableHttpClient httpClient = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			// Only the http scheme is registered, so a URL with any other scheme finds no socket
			// factory and execute throws an IOException.
			return httpClient.execute(new HttpGet(url), new BasicResponseHandler());
		} finally {
			httpClient.close();
		}
	}
}
