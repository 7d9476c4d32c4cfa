package mhd.rr.xmlparser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Posts a JSON body to a backend function and returns the answer's text. Failures come back as
 * the strings the callers test for: "TimeOut", "NoInternet", "ServerError", or "common" with
 * {@link Common#title} and {@link Common#message} set; null when nothing could be read.
 */
public class XMLParser {

	static final int TIMEOUT = 60000;

	public XMLParser() {
	}

	/**
	 * An HTTP client with the timeouts above. It registers plain http only: the platform's own
	 * org.apache.http.conn.ssl classes clash with the library's TLS factory.
	 */
	public static CloseableHttpClient client() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		return HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	public String getXmlFromUrl(String url, StringEntity entity) {
		return getXmlFromUrl(url, entity, "");
	}

	/**
	 * signature, when not empty, is sent in the SIGNATURE header (client id and signature,
	 * as {@link mad.rr.encode.EncodeClass#hmac} gives them).
	 */
	public String getXmlFromUrl(String url, StringEntity entity, String signature) {
		try (CloseableHttpClient client = client()) {
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json; charset=UTF-8");
			if (signature != null && signature.length() > 0)
				post.setHeader("SIGNATURE", signature);
			if (entity != null)
				post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status == 200)
				return body;
			if (status >= 500)
				return "ServerError";
			Common.title = "Error " + status;
			Common.message = response.getStatusLine().getReasonPhrase();
			return "common";
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			return "TimeOut";
		} catch (UnknownHostException | NoRouteToHostException | ConnectException e) {
			return "NoInternet";
		} catch (IOException e) {
			return "ServerError";
		} catch (Exception e) {
			return null;
		}
	}
}
