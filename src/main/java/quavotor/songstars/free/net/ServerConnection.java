package quavotor.songstars.free.net;

import android.content.Context;

import quavotor.songstars.free.helpers.LoginDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * Plain HTTP for the server tasks. Every request carries the stored login token in the "token"
 * header. When the system property "songstars.server" is set (e.g. http://127.0.0.1:8080), it
 * replaces the URL's scheme and host, keeping path and query. Each call returns the body of a 200
 * reply, or null on any failure.
 */
public class ServerConnection {
	private ArrayList<BasicNameValuePair> parameters;
	private Context context;

	public ServerConnection(int parameterCount, Context context) {
		this.parameters = new ArrayList<BasicNameValuePair>(parameterCount);
		this.context = context;
	}

	public void AddParameter(BasicNameValuePair parameter) {
		parameters.add(parameter);
	}

	public String PostRequestAndGetResponse(String url) {
		return request(url, parameters, "UTF-8");
	}

	public String GetResponse(String url, String charset) {
		return request(url, null, charset);
	}

	/**
	 * Sends a GET, or a form POST (UTF-8) of the given parameters, and reads the reply.
	 */
	private String request(String url, ArrayList<BasicNameValuePair> formParameters, String charset) {
		HttpURLConnection connection = null;
		try {
			String server = System.getProperty("songstars.server");
			if (server != null && server.length() > 0) {
				if (server.endsWith("/"))
					server = server.substring(0, server.length() - 1);
				url = server + new URL(url).getFile();
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("token", LoginDataHelper.loadToken(context));
			if (formParameters != null) {
				StringBuilder body = new StringBuilder();
				for (BasicNameValuePair parameter : formParameters) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=');
					if (parameter.getValue() != null)
						body.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream output = connection.getOutputStream();
				output.write(body.toString().getBytes("UTF-8"));
				output.close();
			}
			return readBody(connection, charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private String readBody(HttpURLConnection connection, String charset) throws Exception {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		InputStream input = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		input.close();
		return new String(bytes.toByteArray(), charset);
	}
}
