/*
 * Reads an update descriptor from a connection's input stream with a pull parser, and returns the
 * text of five known elements in a fixed-order array.
 */
package com.veldelin.simpleness.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 解析升级描述文件update.xml，格式：
 * <update><versionCode>12</versionCode><versionName>1.2</versionName><releaseDate>2018-01-01</releaseDate><apkName>app.apk</apkName><notes>…</notes></update>
 */
public class XmlUtil {

	/** 结果数组各下标对应的元素名 */
	private static final String[] FIELDS = {"versionCode", "versionName", "releaseDate", "apkName", "notes"};

	/**
	 * 读取连接返回的update.xml，返回 [0]versionCode [1]versionName [2]releaseDate [3]apkName [4]notes
	 */
	public static String[] updateXml(HttpURLConnection conn) throws Exception {
		// An entry stays null when its element is absent from the document.
		String[] update = new String[FIELDS.length];
		InputStream in = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every event to the end, so nesting is ignored, and a name that appears twice
			// keeps its last value.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					for (int i = 0; i < FIELDS.length; i++) {
						if (FIELDS[i].equals(parser.getName())) {
							// nextText moves the parser to the element's end tag and throws if the
							// element has child elements; that exception reaches the caller.
							update[i] = parser.nextText().trim();
						}
					}
				}
			}
		} finally {
			// Closes the stream but does not disconnect, so the connection stays the caller's to
			// manage.
			in.close();
		}
		return update;
	}
}
