/*
 * Sends the app's HTTP requests through HttpURLConnection and returns the response bodies as
 * strings. Each request carries the same headers: a User-Agent that is built once and cached (also
 * sent as "asfilter"), a fixed Referer, and, for the cookie variants, the session cookie read from
 * AppContext.Cookie at call time. doLoginPost is what fills AppContext.Cookie and
 * AppContext.webCookie from the login response's Set-Cookie headers, so cookie-bearing calls made
 * before a successful login send whatever value that field held. Bodies are read by
 * convertStreamToString, and failures usually come back as null. doTestCardGet instead returns ""
 * and doCookieGetVideoPath returns "error" plus the status code.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.livesdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Timeout in milliseconds (60000 ms = 60 s), applied as both connect and read timeout. It is
     * public, static and non-final, so a change affects every request started afterwards.
     */
    public static int TIMEOUT = 60000;

    /**
     * Built on the first call and cached in appWebUserAgent, so later changes to netSchoolId or
     * the status bar height are not picked up. It differs from getUserAgent only in the AppVersion
     * segment, which is a fixed literal here instead of the installed version name.
     */
    public static String getWebUserAgent(Context context) {
        if (TextUtils.isEmpty(appWebUserAgent)) {
            StringBuilder ua = new StringBuilder();
            ua.append("EduHost.NET/eduhostapp (property=classroomapp ;server_version=4.2.0)");
            // The customizedApp segment appears only for a positive netSchoolId; for example, 12
            // adds " /customizedApp=12", while 0 or a negative value adds nothing.
            ua.append(UrlHelper.netSchoolId > 0 ? " /customizedApp=" +  UrlHelper.netSchoolId : "");
            ua.append(" bh/" + UIUtils.getSBarHeight(context));
            ua.append(" " + "AppVersion/" + "5.99601");
            // Ends with the Android release and the device model as " (Android
            // <release>;<model>)", where the model comes from getPhoneType.
            ua.append(" (Android " + EnvirUtils.getPhoneSysVersion(context)).append(";").append(getPhoneType()).append(")");
            appWebUserAgent = ua.toString();
        }
        return appWebUserAgent;
    }
    /**
     * Cache for getWebUserAgent; TextUtils.isEmpty treats both null and "" as not yet built.
     */
    private static String appWebUserAgent;
    /**
     * Same construction as getWebUserAgent but with the version name from EnvirUtils. There is no
     * synchronization, so two threads calling it first may each build the string and assign it.
     */
    public static String getUserAgent(Context context) {

        if (TextUtils.isEmpty(appUserAgent)) {
            StringBuilder ua = new StringBuilder();
            ua.append("EduHost.NET/eduhostapp (property=classroomapp ;server_version=4.2.0)");
            ua.append(UrlHelper.netSchoolId > 0 ? " /customizedApp=" +  UrlHelper.netSchoolId : "");
            ua.append(" bh/" + UIUtils.getSBarHeight(context));
            ua.append(" " + "AppVersion/" + EnvirUtils.getAppVersionName(context));
            ua.append(" (Android " + EnvirUtils.getPhoneSysVersion(context)).append(";").append(getPhoneType()).append(")");
            appUserAgent = ua.toString();
        }
        return appUserAgent;
    }

    private static String appUserAgent;

    /**
     * Header set for the RequestParams-based request path. Cookie is copied from AppContext.Cookie
     * now, so params built before login keep the earlier cookie value.
     */
    public static RequestParams getRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.addHeader("User-Agent", getUserAgent(context));
        params.addHeader("asfilter", getUserAgent(context));
        params.addHeader("Cookie", AppContext.Cookie);
        return params;
    }

    /**
     * Posts params as a form-style body with no URL encoding of keys or values, unlike
     * doLoginPost, in the map's own iteration order. Returns null on a non-200 status, a connect
     * timeout or an IOException. A null map sends no body.
     */
    public static String doCookiePost(Context context, String urlString,
            Map<String, String> params) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = null;
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Referer", "http://www.eduhost.example/login.do");
            conn.setRequestProperty("Accept-Encoding", "*");

            conn.setRequestProperty("Cookie", AppContext.Cookie);

            conn.setConnectTimeout(TIMEOUT);// 超时时间
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // The early return below still passes through the outer finally, so the connection is
            // disconnected.
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }

            if (params != null) {
                StringBuffer buffer = new StringBuffer();

                Iterator<String> it = params.keySet().iterator();

                // The separator is added after every pair except the last; for {a=1, b=2} the
                // result is "a=1&b=2", and an empty map yields an empty body.
                while (it.hasNext()) {
                    String k = it.next();
                    String v = params.get(k);
                    if (!it.hasNext()) {
                        buffer.append(k).append("=").append(v);
                    } else {
                        buffer.append(k).append("=").append(v).append("&");
                    }
                }
                // getBytes() uses the platform default charset, so non-ASCII values are sent in
                // that encoding.
                byte[] paramsByte = (buffer.toString()).getBytes();
                OutputStream out = conn.getOutputStream();
                out.write(paramsByte);
            }
            // getResponseCode sends the written body and reads the status. Only exactly 200 counts
            // as success, so other 2xx codes such as 204 also give null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                result = convertStreamToString(is);
            } else {
                return null;
            }

            // checks that the response parses as JSON; the raw response is returned either way
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }
        return result;
    }

    /**
     * On a 200 status this returns the still-open connection, and the caller must read its stream
     * and call disconnect. On a non-200 status or an IOException it disconnects and returns null.
     */
    public static HttpURLConnection doCookieGetIS(Context context, String urlString) {
        HttpURLConnection conn = null;
        try {
            URL url = null;
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.eduhost.example/login.do");

            conn.setRequestProperty("Cookie", AppContext.Cookie);

            conn.setConnectTimeout(TIMEOUT);// 超时时间
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return conn;
            } else {
                conn.disconnect();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Same as doGet with the Cookie header enabled.
     */
    public static String doCookieGet(Context context, String urlString) {
        return doGet(context, urlString, true);
    }

    /**
     * The cookie flag decides whether AppContext.Cookie is sent. An IOException is printed and the
     * method returns whatever result holds, which is null unless the body was already read.
     */
    public static String doGet(Context context, String urlString, boolean cookie) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = null;
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.eduhost.example/login.do");
            if (cookie) {
                conn.setRequestProperty("Cookie", AppContext.Cookie);
            }

            conn.setConnectTimeout(TIMEOUT);// 超时时间
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                result = convertStreamToString(is);
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Works like doCookieGet except for the failure value: a non-200 status returns "error"
     * followed by the code, for example "error404". Callers must tell that text apart from a real
     * body. Timeouts and IOExceptions still give null.
     */
    public static String doCookieGetVideoPath(Context context, String urlString) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = null;
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.eduhost.example/login.do");
            conn.setRequestProperty("Cookie", AppContext.Cookie);

            conn.setConnectTimeout(TIMEOUT);// 超时时间
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");

            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                result = convertStreamToString(is);
            } else {
                // The second getResponseCode call returns the status already read by the first,
                // without another request.
                result = "error" + conn.getResponseCode();
                return result;
            }

            // checks that the response parses as JSON; the raw response is returned either way
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" comes back as "ab". It
     * decodes with the default charset. A read error is printed and the text read so far is
     * returned. The stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * No connect timeout and no Cookie are set here. Any exception yields "" rather than null, or
     * whatever text was read before the failure. The connection is disconnected when done.
     */
    public static String doTestCardGet(Context context, String urlString) {
        Log.e("==doTestCardGet.url==", urlString);
        String res = "";
        HttpURLConnection conn = null;
        try {

            URL url = new URL(urlString);

            conn = (HttpURLConnection) url
                    .openConnection();

            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("asfilter", getUserAgent(context));
            // getInputStream connects implicitly and throws on an error status (400 and above),
            // which the catch below turns into "" or the partial text.
            InputStream in = conn.getInputStream();
            // Decodes explicitly as UTF-8, unlike convertStreamToString, which uses the default
            // charset.
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            BufferedReader bufr = new BufferedReader(isr);

            String line = null;
            while ((line = bufr.readLine()) != null) {
                // Lines are concatenated with no separator, the same joining as
                // convertStreamToString.
                res += line;
            }
            bufr.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;

    }

    /**
     * Posts the login form and, on success, stores the session cookies in AppContext before
     * returning the body. Returns null on a non-200 status, on a response without Set-Cookie
     * headers, on a connect timeout or on an IOException.
     */
    public static String doLoginPost(Context context, String urlString, String name, String pwd) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = null;
            Map<String, String> params = new HashMap<String, String>();
            params.put("j_username", name);
            params.put("j_password", pwd);
            params.put("ajax", "true");
            params.put("src", "android");

            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("user-agent", getUserAgent(context));
            conn.setRequestProperty("asfilter", getUserAgent(context));
            conn.setRequestProperty("Accept-Encoding", "*");
            conn.setRequestProperty("Referer", "http://www.eduhost.example/login.do");

            conn.setConnectTimeout(TIMEOUT);// 超时时间
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }

            StringBuffer buffer = new StringBuffer();

            // 拼装随机数
            long nowTime = System.currentTimeMillis();
            // Math.random()*100 lies in [0,100), so after adding 1 and truncating, random is
            // 1..100. For example, nowTime 1000 and random 37 give s=1037, and the body starts
            // "s=1037&".
            int random = (int) (1 + ((Math.random() * 100)));
            long s = nowTime + random;
            buffer.append("s=").append(s).append("&");

            // HashMap order is not fixed, so the four fields may be sent in any order. Values,
            // including the password, are URL-encoded as UTF-8. No Cookie header is sent
            // on login.
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                String v = encoder(params.get(k));
                if (!it.hasNext()) {
                    buffer.append(k).append("=").append(v);
                } else {
                    buffer.append(k).append("=").append(v).append("&");
                }
            }
            // A resulting body looks like
            // "s=1037&ajax=true&src=android&j_username=...&j_password=...", with the four map
            // fields in any order.
            byte[] paramsByte = (buffer.toString()).getBytes();
            OutputStream out = conn.getOutputStream();
            out.write(paramsByte);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.e("==cookie__conn=", conn.toString());
                Map<String, List<String>> map = conn.getHeaderFields();
                // The list is created on first use, and each successful login appends to it
                // without clearing it in this method, so repeated logins add further entries.
                if (AppContext.webCookie == null) {
                    AppContext.webCookie = new ArrayList<>();
                }
                // 500ms延迟
                long current = System.currentTimeMillis();
                // The loop keeps the calling thread busy for at least 500 ms before the headers
                // are examined.
                long daley = System.currentTimeMillis();
                while (daley - current < 500) {
                    daley = System.currentTimeMillis();
                }

                List<String> cookie = map.get("Set-Cookie");
                if (cookie != null && cookie.size() != 0) {
                    for (int i = 0; i < cookie.size(); i++) {
                        // Each Set-Cookie line naming JSESSIONID, MASUSS or AUSS is stored as a
                        // one-entry map from domain to the full header line. The domain is taken
                        // from a "Domain=" attribute: indexOf+7 skips the seven characters of
                        // "Domain=". For "JSESSIONID=abc; Path=/; Domain=.example.org" the key is
                        // ".example.org". The match is case-sensitive, so a lowercase "domain="
                        // keeps the default domain.
                        if (cookie.get(i).contains("JSESSIONID=")) {
                            String domain = ".eduhost.example";
                            String[] s1 = cookie.get(i).split(";");
                            for (int j = 0; j < s1.length; j++) {
                                if (s1[j].contains("Domain=")) {
                                    domain = s1[j].substring(s1[j].indexOf("Domain=") + 7, s1[j].length());
                                }
                            }
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put(domain, cookie.get(i));
                            AppContext.webCookie.add(hashMap);
                        } else if (cookie.get(i).contains("MASUSS=")) {
                            String domain = ".eduhost.example";
                            String[] s1 = cookie.get(i).split(";");
                            for (int j = 0; j < s1.length; j++) {
                                if (s1[j].contains("Domain=")) {
                                    domain = s1[j].substring(s1[j].indexOf("Domain=") + 7, s1[j].length());
                                }
                            }
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put(domain, cookie.get(i));
                            AppContext.webCookie.add(hashMap);
                        } else if (cookie.get(i).contains("AUSS=")) {
                            String domain =".eduhost.example";
                            String[] s1 = cookie.get(i).split(";");
                            for (int j = 0; j < s1.length; j++) {
                                if (s1[j].contains("Domain=")) {
                                    domain = s1[j].substring(s1[j].indexOf("Domain=") + 7, s1[j].length());
                                }
                            }
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put(domain, cookie.get(i));
                            AppContext.webCookie.add(hashMap);
                        }
                    }
                    // Rebuilds AppContext.Cookie from the same headers. For ["JSESSIONID=abc;
                    // Path=/", "MASUSS=xyz; Path=/"], toString gives "[JSESSIONID=abc; Path=/,
                    // MASUSS=xyz; Path=/]". Stripping the brackets and splitting on "; " yields
                    // "JSESSIONID=abc", "Path=/, MASUSS=xyz" and "Path=/". Cutting each match from
                    // its name gives "JSESSIONID=abc;MASUSS=xyz".
                    for (String skey : map.keySet()) {
                        if (skey != null && skey.equals("Set-Cookie")) {
                            List<String> ll = map.get(skey);
                            AppLog.d("----------网络拿到的Set-Cookie", String.valueOf(ll.size()));
                            String[] lists = ll.toString()
                                    .replace("[", "")
                                    .replace("]", "")
                                    .split("; ");
                            String temp = "";
                            for (int i = 0; i < lists.length; i++) {
                                // Only JSESSIONID and MASUSS go into AppContext.Cookie, while AUSS
                                // is kept only in webCookie.
                                if (lists[i].contains("JSESSIONID=")) {
                                    temp = temp + (temp.equals("") ? "" : ";")
                                            + lists[i].substring(lists[i].indexOf("JSESSIONID="), lists[i].length());
                                } else if (lists[i].contains("MASUSS=")) {
                                    temp = temp + (temp.equals("") ? "" : ";")
                                            + lists[i].substring(lists[i].indexOf("MASUSS="), lists[i].length());
                                }
                            }
                            // The cookie is overwritten even when neither name was found, in which
                            // case it becomes "".
                            AppContext.Cookie = temp;
                            AppLog.d("------存到本地的", "Cookie length=" + temp.length());
                            // IM登录,登录时初始化cookie
                            IM.getInstance().initCookie(temp);
                        }
                    }
                } else {
                    return null;
                }
                // The body is read only after the cookies have been stored, and the JSON check
                // below only logs a parse failure.
                InputStream is = conn.getInputStream();
                result = convertStreamToString(is);
            } else {
                return null;
            }

            // checks that the response parses as JSON; the raw response is returned either way
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns at once and sends the statistics request on a ThreadPoolUtil worker. The URL carries
     * the account id plus the URL-encoded app name with "_Android", version name, OS release and
     * device model. The response is discarded, and any exception, including a missing package, is
     * printed and ignored.
     */
    public static void loginStat(final Context context, final int userId) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String versionName = packInfo.versionName;
                    String osVersion = android.os.Build.VERSION.RELEASE;
                    String band = android.os.Build.MODEL;
                    String title = context.getResources().getString(R.string.app_name)
                            + "_" + "Android";
                    String url = UrlHelper.HTTP_HEADER + "appStatistic.do?action=appLoginStatistic&accountId=" + userId + "&appName=" + encoder(title) +
                            "&appVersion=" + encoder(versionName) + "&osVersion=" + encoder(osVersion) + "&remarks=" + encoder(band);
                    doCookieGet(context, url);
                    System.out.println();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Encodes as UTF-8 form data, so spaces become "+": for example, "Pixel 7" becomes "Pixel+7".
     */
    private static String encoder(String title) throws UnsupportedEncodingException {
        return URLEncoder.encode(title, "UTF-8");
    }

    // device model, URL-encoded with spaces kept as spaces
    public static String getPhoneType() {
        String type = "";
        try {
            // Reserved characters are escaped, but the spaces turned into "+" are changed back.
            // For example, "Pixel 7 Pro" becomes "Pixel 7 Pro", while a literal "+" in the model
            // is encoded as "%2B" and stays encoded. If encoding fails, "" is returned.
            type = URLEncoder.encode(Build.MODEL, "UTF-8").replace("+"," ");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return type;
    }

}
