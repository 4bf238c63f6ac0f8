/*
 * Sends multipart/form-data POST requests built by hand over HttpURLConnection and returns the
 * response body. open sets the method, timeouts, user agent, the session cookie from AppContext
 * and the boundary header. The public methods then write the parts in order, text fields first and
 * then files, and end with the closing boundary. They pass the connection to readResponse, which
 * reads the body and disconnects, so all writing must finish before that call.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 文件上传，带上登录会话的Cookie，返回服务器应答文本
 */
public class UploadUtil {

	/**
	 * This string must not appear inside any part's content; it goes in the Content-Type header,
	 * with two dashes before each part, and with dashes on both sides at the very end.
	 */
	private static final String BOUNDARY = "----VeldelinFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * Multipart framing requires CRLF line endings.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * 上传一个文件，fileKey为表单字段名
	 */
	public static String uploadFile(Context context, File file, String fileKey, String url) throws IOException {
		HttpURLConnection conn = open(context, url);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(conn.getOutputStream());
			writeFile(out, fileKey, file);
			// The closing delimiter has dashes on both sides; without it the server cannot tell
			// where the last part ends.
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.close();
		} catch (IOException e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			// On a write failure the connection is closed and the original exception is rethrown;
			// a failure while closing is ignored so that it cannot replace the original exception.
			conn.disconnect();
			throw e;
		}
		return readResponse(conn);
	}

	/**
	 * 上传试题答案图片：params为普通字段，files为 字段名→本地路径
	 */
	public static String UploadAnswerPicture(Context context, String url, Map<String, String> params,
			Map<String, String> files) throws IOException {
		HttpURLConnection conn = open(context, url);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> param : params.entrySet()) {
			out.writeBytes("--" + BOUNDARY + LINE_END);
			// Field names go through writeBytes, which keeps only the low byte of each char, so
			// they must be ASCII; values are encoded as UTF-8.
			out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END);
			out.write(param.getValue().getBytes("UTF-8"));
			out.writeBytes(LINE_END);
		}
		for (Map.Entry<String, String> f : files.entrySet()) {
			// Paths are opened as given, and a missing file makes FileInputStream throw.
			writeFile(out, f.getKey(), new File(f.getValue()));
		}
		out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
		out.close();
		return readResponse(conn);
	}

	private static HttpURLConnection open(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Uses HttpHelper's timeout for both connecting and reading the response.
		conn.setConnectTimeout(HttpHelper.TIMEOUT);
		conn.setReadTimeout(HttpHelper.TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("user-agent", HttpHelper.getUserAgent(context));
		conn.setRequestProperty("asfilter", HttpHelper.getUserAgent(context));
		// The cookie is read from AppContext at call time, so each upload uses the current
		// session.
		conn.setRequestProperty("Cookie", AppContext.Cookie);
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		return conn;
	}

	private static void writeFile(DataOutputStream out, String fileKey, File file) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		// This header line is encoded as UTF-8 so that non-ASCII file names keep their bytes; the
		// next Content-Type line goes through writeBytes and is ASCII.
		out.write(("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"" + LINE_END)
				.getBytes("UTF-8"));
		out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			// Copies the file in 4 KB chunks; the input stream is closed in finally even if a
			// write fails.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// The CRLF ends the file content before the next boundary line.
		out.writeBytes(LINE_END);
	}

	/**
	 * 200时返回应答正文，否则返回null
	 */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200, including other 2xx codes, gives null rather than an
			// exception; finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			// Decodes the body as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
