/*
 * Stand-in for xUtils 2's HttpHandler (outside library, not on Maven Central): one request sent by
 * HttpUtils. Runs on a background thread with HttpURLConnection; the callbacks are posted to the
 * main thread. getState() tells where the request is; after cancel() no callback is called.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final String CHARSET = "UTF-8";
	private static final byte[] CRLF = { '\r', '\n' };

	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
			RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	/** Stops the request; no callback follows. No effect once a result has been delivered. */
	public void cancel() {
		if (state == State.SUCCESS || state == State.FAILURE) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
		final HttpURLConnection conn = connection;
		if (conn != null) {
			// closing the socket is network work, kept off the calling (main) thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}).start();
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		state = State.STARTED;
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			boolean hasBody = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
			String target = url;
			if (!hasBody && params != null) {
				String query = encodeForm(params.getBodyParams());
				if (query.length() > 0) {
					target += (target.indexOf('?') >= 0 ? "&" : "?") + query;
				}
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			connection = conn;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (hasBody) {
				writeBody(conn);
			}
			if (cancelled) {
				return;
			}
			state = State.LOADING;
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// No download progress is reported while the answer is read, while xUtils 2 calls
			// onLoading with isUploading false as it reads.
			String body = readAll(in, charsetOf(conn.getContentType()));
			if (status >= 200 && status < 300) {
				deliverSuccess(body);
			} else {
				// Here the failure message is the error body when there is one, while xUtils 2
				// gives the reason phrase of the status line.
				String msg = body.length() > 0 ? body : conn.getResponseMessage();
				deliverFailure(new HttpException(status, msg), msg);
			}
		} catch (IOException e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			deliverFailure(new HttpException(msg, e), msg);
		} catch (RuntimeException e) {
			// e.g. a malformed url
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			deliverFailure(new HttpException(msg, e), msg);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeBody(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (params != null && !params.getFileParams().isEmpty()) {
			writeMultipart(conn);
			return;
		}
		byte[] form = params == null ? new byte[0] : encodeForm(params.getBodyParams()).getBytes(CHARSET);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		conn.setFixedLengthStreamingMode(form.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form);
			progress(form.length, form.length);
		} finally {
			out.close();
		}
	}

	private void writeMultipart(HttpURLConnection conn) throws IOException {
		String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
		List<NameValuePair> fields = params.getBodyParams();
		List<RequestParams.FileParam> files = params.getFileParams();
		byte[][] fieldParts = new byte[fields.size()][];
		byte[][] fileHeads = new byte[files.size()][];
		byte[] end = ("--" + boundary + "--\r\n").getBytes(CHARSET);
		long total = end.length;
		for (int i = 0; i < fields.size(); i++) {
			NameValuePair p = fields.get(i);
			String value = p.getValue() == null ? "" : p.getValue();
			fieldParts[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ quote(p.getName()) + "\"\r\nContent-Type: text/plain; charset=" + CHARSET
					+ "\r\n\r\n" + value + "\r\n").getBytes(CHARSET);
			total += fieldParts[i].length;
		}
		for (int i = 0; i < files.size(); i++) {
			RequestParams.FileParam f = files.get(i);
			String mime = f.mimeType;
			if (mime == null) {
				mime = URLConnection.guessContentTypeFromName(f.file.getName());
			}
			if (mime == null) {
				mime = "application/octet-stream";
			}
			fileHeads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ quote(f.name) + "\"; filename=\"" + quote(f.file.getName())
					+ "\"\r\nContent-Type: " + mime + "\r\n\r\n").getBytes(CHARSET);
			if (!f.file.isFile()) {
				throw new IOException("file not found: " + f.file);
			}
			total += fileHeads[i].length + f.file.length() + CRLF.length;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		try {
			long sent = 0;
			progress(total, 0);
			for (byte[] part : fieldParts) {
				out.write(part);
				sent += part.length;
			}
			byte[] buf = new byte[8192];
			long reported = 0;
			for (int i = 0; i < files.size(); i++) {
				out.write(fileHeads[i]);
				sent += fileHeads[i].length;
				InputStream in = new FileInputStream(files.get(i).file);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						if (cancelled) {
							throw new IOException("cancelled");
						}
						out.write(buf, 0, n);
						sent += n;
						// at most about a hundred progress calls per body
						if ((sent - reported) * 100 >= total) {
							reported = sent;
							progress(total, sent);
						}
					}
				} finally {
					in.close();
				}
				out.write(CRLF);
				sent += CRLF.length;
			}
			out.write(end);
			progress(total, total);
		} finally {
			out.close();
		}
	}

	private void progress(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void deliverSuccess(final String body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = State.SUCCESS;
				callBack.onSuccess(new ResponseInfo<T>((T) body));
			}
		});
	}

	private void deliverFailure(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = State.FAILURE;
				callBack.onFailure(error, msg);
			}
		});
	}

	/** Posts a callback to the main thread unless the request is cancelled by then. */
	private void post(final Runnable r) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	private static String encodeForm(List<NameValuePair> pairs) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), CHARSET)).append('=');
			if (p.getValue() != null) {
				sb.append(URLEncoder.encode(p.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String quote(String s) {
		return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	private static String readAll(InputStream in, String charset) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
