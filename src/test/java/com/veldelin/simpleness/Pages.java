package com.veldelin.simpleness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A browser's part for the app's web pages, which Robolectric's WebView does not load: the page at the WebView's
 * address as the stub server serves it (with the WebView's cookies), and a click on one of its links, which the
 * WebView hands to its client (a plain address) or runs (a script call of a JS bridge the app added).
 */
final class Pages {

	private static final Pattern LINK = Pattern.compile("<a href=(['\"])(.*?)\\1(?: onclick=\"(.*?)\")?>(.*?)</a>");
	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\('(.*)'\\)");
	private static final Pattern FORM = Pattern.compile("<form action='(.*?)'>(.*?)</form>");
	private static final Pattern HIDDEN = Pattern.compile("<input type='hidden' name='(\\w+)' value='(.*?)'>");

	/** The WebView inside a view (the Crosswalk stand-in holds one). */
	static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** The HTML of the page the WebView shows. */
	static String html(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// the cookies of the page's host and of the domains above it (Robolectric's CookieManager files a
		// cookie set for ".learnhub.example" under that domain, where a browser matches it to www.learnhub.example)
		StringBuilder cookies = new StringBuilder();
		for (String host = conn.getURL().getHost(); host.contains("."); host = host.substring(host.indexOf('.') + 1)) {
			String cookie = CookieManager.getInstance().getCookie(host.equals(conn.getURL().getHost()) ? url : "." + host);
			if (cookie != null)
				cookies.append(cookies.length() > 0 ? "; " : "").append(cookie);
		}
		conn.setRequestProperty("Cookie", cookies.toString());
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** Clicks the page's link that shows text. */
	static void click(WebView web, String text) throws Exception {
		Matcher link = LINK.matcher(html(web));
		while (link.find()) {
			if (!link.group(4).equals(text))
				continue;
			if (link.group(3) != null) {
				Matcher call = CALL.matcher(link.group(3).replace("&quot;", "\""));
				assertTrue(call.matches());
				callBridge(web, call.group(1), call.group(2), call.group(3));
			} else if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(2))) {
				web.loadUrl(link.group(2));
			}
			return;
		}
		throw new AssertionError("no link " + text);
	}

	/** Fills the page's form (field name, value, ...) and sends it as a browser does: with its hidden fields, in the address. */
	static void submit(WebView web, String... fields) throws Exception {
		Matcher form = FORM.matcher(html(web));
		assertTrue(form.find());
		StringBuilder query = new StringBuilder();
		for (Matcher hidden = HIDDEN.matcher(form.group(2)); hidden.find(); )
			query.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		for (int i = 0; i < fields.length; i += 2) {
			assertTrue(form.group(2).contains("name='" + fields[i] + "'"));
			query.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		String address = form.group(1) + "?" + query.substring(1);
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address))
			web.loadUrl(address);
	}

	/** window.name.method(argument): the object added under name, or the stand-in's bridge to an XWalk one. */
	private static void callBridge(WebView web, String name, String method, String argument) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		if (bridge != null) {
			bridge.getClass().getMethod(method, String.class).invoke(bridge, argument);
			return;
		}
		bridge = shadowOf(web).getJavascriptInterface("_xwalk_" + name);
		Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);
		invoke.setAccessible(true);
		invoke.invoke(bridge, method, new org.json.JSONArray().put(argument).toString());
	}
}
