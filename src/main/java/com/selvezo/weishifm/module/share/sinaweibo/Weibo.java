/*
 * Process-wide Weibo client. getInstance gives one shared instance holding the redirect url and
 * current token, while the app key and secret sit in static fields. authorize builds the code-flow
 * authorize address into uriString, and request sends API calls over HttpURLConnection. GET uses a
 * query string, other methods a form body, or a multipart body when a pic path is given, and
 * errors come back as WeiboException. setupConsumerConfig and setRedirectUrl must run before
 * authorize, because the address is built from their current values.
 */
package com.selvezo.weishifm.module.share.sinaweibo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.selvezo.weishifm.module.network.HttpTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Weibo SDK related: the app's OAuth2 settings and token, and the HTTP requests to the Weibo API
 *
 */
public class Weibo {

    /**
     * These addresses pass through HttpTask.serverUrl once, when the class is loaded, and keep the
     * values it returns then.
     */
    public static String SERVER = HttpTask.serverUrl("https://api.weibo.com/2/");
    public static String URL_OAUTH2_ACCESS_TOKEN = HttpTask.serverUrl("https://api.weibo.com/oauth2/access_token");
    public static String URL_OAUTH2_ACCESS_AUTHORIZE = HttpTask.serverUrl("https://api.weibo.com/oauth2/authorize");

    /**
     * Static, so every instance and the static getters see the last values given to
     * setupConsumerConfig.
     */
    private static String APP_KEY = "";
    private static String APP_SECRET = "";
    private static Weibo mWeiboInstance = null;

    private Token mAccessToken = null;
    private String mRedirectUrl;
    /**
     * The authorize page address that authorize() builds.
     */
    public String uriString;

    /**
     * synchronized so two threads calling this first at the same time still share one instance.
     */
    public synchronized static Weibo getInstance() {
        if (mWeiboInstance == null) {
            mWeiboInstance = new Weibo();
        }
        return mWeiboInstance;
    }

    public void setupConsumerConfig(String consumerKey, String consumerSecret) {
        APP_KEY = consumerKey;
        APP_SECRET = consumerSecret;
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    public Token getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(AccessToken token) {
        mAccessToken = token;
    }

    /**
     * Builds the OAuth2 authorize page address (code flow) into uriString; the caller shows the
     * page.
     */
    public void authorize(Activity activity) {
        // Example: key k and redirect r give the authorize address followed by
        // "?client_id=k&response_type=code&redirect_uri=r&display=mobile", with k and r each
        // encoded by Uri.encode.
        uriString = URL_OAUTH2_ACCESS_AUTHORIZE + "?client_id=" + Uri.encode(APP_KEY)
                + "&response_type=code&redirect_uri=" + Uri.encode(mRedirectUrl) + "&display=mobile";
    }

    /**
     * Sends the request and returns the response text. The token, when there is one and the
     * parameters carry none, goes as access_token; a "pic" parameter is uploaded as a file.
     * Network errors and error answers come as WeiboException, with the server's error_code when
     * the answer carries one, else the HTTP status.
     */
    public String request(Context context, String url, WeiboParameters params, String httpMethod,
            Token token) throws WeiboException {
        // The token is added to params itself, so this call changes the caller's WeiboParameters,
        // as the removal of pic below does too.
        if (token != null && !params.containsKey("access_token")) {
            params.add("access_token", token.getToken());
        }
        // pic is taken out before encoding so the file path is not sent as a text field. For a
        // non-GET call, its presence alone chooses a multipart body.
        String pic = params.remove("pic");
        try {
            HttpURLConnection conn;
            // Any method other than GET, including null, is sent as POST.
            if ("GET".equals(httpMethod)) {
                conn = (HttpURLConnection) new URL(url + "?" + Utility.encodeParameters(params)).openConnection();
            } else {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                if (pic == null) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    write(conn.getOutputStream(), Utility.encodeParameters(params).getBytes("UTF-8"));
                } else {
                    writeMultipart(conn, params, pic);
                }
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null and then
            // gives an empty response text.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String response = in == null ? "" : read(in);
            // Any status other than 200, including other 2xx codes, is thrown as an error.
            if (status != HttpURLConnection.HTTP_OK) {
                int code = status;
                try {
                    // Example: status 400 with the body {"error_code":123} throws code 123, while
                    // a body that is not JSON, or JSON without error_code, keeps 400.
                    code = new JSONObject(response).optInt("error_code", status);
                } catch (Exception e) {
                    // not JSON: the HTTP status stands
                }
                throw new WeiboException(response, code);
            }
            return response;
        } catch (IOException e) {
            // Connection and stream failures get code -1, which tells them apart from HTTP
            // statuses and server codes.
            throw new WeiboException(e.getMessage(), -1);
        }
    }

    private static void writeMultipart(HttpURLConnection conn, WeiboParameters params, String pic)
            throws IOException {
        String boundary = "7cd4a6d158c";
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each text parameter becomes its own part, followed by the image part. The whole body is
        // built in memory before sending, so a large picture takes that much memory.
        for (String key : params.keySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                    + params.get(key) + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        // The picture file is read in full, and a file that cannot be opened throws an
        // IOException, which request reports as code -1.
        body.write(readAll(new FileInputStream(new File(pic))));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        write(conn.getOutputStream(), body.toByteArray());
    }

    /**
     * Closing the stream ends the request body, and getResponseCode afterwards waits for the
     * answer.
     */
    private static void write(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        return new String(readAll(in), "UTF-8");
    }

    /**
     * Reads to the end of the stream and then closes it, so read and writeMultipart leave no
     * stream open when they succeed.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
