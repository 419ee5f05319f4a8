/*
 * Sends HTTP POST requests and builds the JSON request and auth bodies that go with them. Each
 * post first checks connectivity, builds a new client and sends either a JSON body or a form body.
 * It picks the URL from the suffix and returns the response body only on status 200, otherwise
 * null. The current client and request are kept in fields so that cancelTask, called from another
 * thread, can abort them. genAuthJson computes a digest-style response from a server challenge, or
 * falls back to a stored auth string.
 */
package com.renvefen.renvefen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.event.CannotGenAuthEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CS {

    /**
     * Captured once when the class loads; every connectivity check, User-Agent lookup and toast
     * here uses this context.
     */
    public static Context mContext = KwwApp.getContext();
    /**
     * Set only when a post catches an exception; nothing here resets it, so after a later
     * successful call it can still hold an old message.
     */
    public String message = null;

    /**
     * These fields hold the latest request so that cancelTask can reach it; each post call
     * overwrites both.
     */
    private DefaultHttpClient httpclient;
    private HttpPost httppost;

    /**
     * Aborting the request and shutting down its connection manager makes the running execute
     * fail; post catches that and returns null.
     */
    public void cancelTask() {
        if (httppost != null) {
            httppost.abort();
        }
        if (httpclient != null) {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Uses HTTP/1.1 with a UTF-8 content charset, plain sockets on port 80 and SSL on 443, behind
     * a thread-safe connection manager. If any setup step throws, it falls back to a default
     * DefaultHttpClient.
     */
    private HttpClient getNewHttpClient() {
        DefaultHttpClient ret;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            ret = new DefaultHttpClient(ccm, params);
        }
        catch (Exception e) {
            ret = new DefaultHttpClient();
        }
        return ret;
    }

    /**
     * With no suffix, the JSON is posted to Constant.SERVER.
     */
    public String post(String jsonstring) {
        return post(jsonstring, null);
    }

    /**
     * Returns null without sending when offline. A null or empty suffix targets Constant.SERVER;
     * otherwise the URL is SERVICE_URI_V2 plus the suffix. A non-200 status returns null and
     * leaves message unchanged.
     */
    public String post(String jsonstring, String urlSuffix) {
        if (!CS.isNetworkConnected(mContext)) {
            return null;
        }

        String result = null;
        DefaultHttpClient client = null;
        try {
            // The local copy lets finally shut down the client created here even if the field has
            // been reassigned in the meantime.
            httpclient = client = (DefaultHttpClient)getNewHttpClient();
            String requestUrl;
            if (TextUtils.isEmpty(urlSuffix)) {
                requestUrl = Constant.SERVER;
            } else {
                requestUrl = Constant.SERVICE_URI_V2 + urlSuffix;
            }
            httppost = new HttpPost(requestUrl);
            DebugLog.d("test", "url=============" + requestUrl);

            httppost.addHeader("Content-Type", "application/json");
            httppost.addHeader("User-Agent", AppFunc.getUA(mContext));

            StringEntity se = new StringEntity(jsonstring, HTTP.UTF_8);
            httppost.setEntity(se);

            HttpResponse response = httpclient.execute(httppost);

            // The body is read inside try, before finally shuts the connection manager down;
            // reading it after shutdown would fail.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (IOException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        finally {
            // After shutdown the client cannot be reused, which is why each post builds a new one.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Form-encoded variant with the same URL choice. It appends sv (the app version) and
     * from_platform, which is the manufacturer joined directly to the OS release and URL-encoded:
     * manufacturer "ABC" with release "9" gives "ABC9".
     */
    public String post(List<NameValuePair> parameters, String urlSuffix) {
        if (!CS.isNetworkConnected(mContext)) {
            return null;
        }

        String result = null;
        DefaultHttpClient client = null;
        try {
            httpclient = client = (DefaultHttpClient)getNewHttpClient();
            String url;
            if (TextUtils.isEmpty(urlSuffix)) {
                url = Constant.SERVER;
            } else {
                url = Constant.SERVICE_URI_V2 + urlSuffix;
            }
            StringBuilder urlSb = new StringBuilder();
            urlSb.append(url);
            urlSb.append("?sv=");
            urlSb.append(Utility.getAppVersionName(mContext, false));
            urlSb.append("&from_platform=");
            urlSb.append(URLEncoder.encode(Build.MANUFACTURER + Build.VERSION.RELEASE, "UTF-8"));
            httppost = new HttpPost(urlSb.toString());
            DebugLog.d("data", "url=============" + urlSb.toString());

            // Parameters are sent as an application/x-www-form-urlencoded body in UTF-8.
            HttpEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            httppost.setEntity(entity);
            DebugLog.d("data", "parameters=============" + parameters);

            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (IOException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * For msgtype "login" this gives {"svrequest":{"version":"2","msgtype":"login","ua":"<UA>
     * <device info>"}}.
     */
    public static JSONObject genRequestJson(String msgtype) throws JSONException {
        String ua = AppFunc.getUA(mContext);
        ua += " " + Utility.getDeviceInfo();
        JSONObject xjson = new JSONObject();
        xjson.put("version", "2");
        xjson.put("msgtype", msgtype);
        xjson.put("ua", ua);

        JSONObject rjson = new JSONObject();
        rjson.put("svrequest", xjson);
        return rjson;
    }

    /**
     * Takes the digest path only when the challenge, username and password are all present;
     * otherwise it returns the stored auth, or an object holding only the username. A
     * JSONException, such as a challenge missing one of its five keys, shows a toast and returns
     * the still-empty object.
     */
    public static JSONObject genAuthJson(JSONObject jsonChallenge, String username, String md5_password) {

        String realm, qop, nonce, opaque, salt, response, URI;
        URI = Constant.SERVER;
        JSONObject jsonAuth = new JSONObject();
        try {
            if ( jsonChallenge != null &&
                    !TextUtils.isEmpty(username) && !TextUtils.isEmpty(md5_password)) {

                if (TextUtils.isEmpty(md5_password)) {
                    EventBus.getDefault().post(new CannotGenAuthEvent(username));
                }

                // getString throws JSONException if a key is absent, so the object is still empty
                // at this point when that happens.
                realm = jsonChallenge.getString("realm");
                qop = jsonChallenge.getString("qop");
                nonce = jsonChallenge.getString("nonce");
                opaque = jsonChallenge.getString("opaque");
                salt = jsonChallenge.getString("salt");

                // nc is the current time in milliseconds as a decimal string, and cnonce is its
                // MD5. Every call therefore produces a new nc, cnonce and response.
                long time = System.currentTimeMillis();
                String nc = "" + time;
                String cnonce = Utility.MD5(nc);

                // Digest-style response: MD5(HA1:nonce:nc:cnonce:qop:HA2)
                String HA1 = Utility.MD5(username + ":" + realm + ":" +
                        Utility.MD5(md5_password + salt));

                // HA1 above hashes the already-hashed password again with the salt. HA2 hashes
                // "POST:" plus Constant.SERVER, the same value sent as "uri".
                String HA2 = Utility.MD5("POST" + ":" + URI);
                DebugLog.i("gen-auth", "[ A2] POST" + ":" + URI);
                DebugLog.i("gen-auth", "[HA2] " + HA2);

                response = Utility.MD5(HA1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + HA2);

                // The challenge fields are echoed back along with the username, uri, nc, cnonce
                // and response; the password itself is never included.
                jsonAuth.put("realm", realm);
                jsonAuth.put("qop", qop);
                jsonAuth.put("nonce", nonce);
                jsonAuth.put("opaque", opaque);
                jsonAuth.put("salt", salt);
                jsonAuth.put("username", username);
                jsonAuth.put("uri", URI);
                jsonAuth.put("nc", nc);
                jsonAuth.put("cnonce", cnonce);
                jsonAuth.put("response", response);
                DebugLog.i("gen-auth", "[AUTH-3] " + jsonAuth.toString());
            }
            else {
                // Fallback path: the event fires only when there is neither a stored auth string
                // nor a password.
                String str_auth = Constant.getAuth();
                if (TextUtils.isEmpty(str_auth) && TextUtils.isEmpty(md5_password)) {
                    EventBus.getDefault().post(new CannotGenAuthEvent(username));
                }

                // The stored auth is parsed and returned as it is, with no new nonce or response
                // computed.
                if (!TextUtils.isEmpty(str_auth)) {
                    jsonAuth = new JSONObject(str_auth);
                    DebugLog.i("gen-auth", "[AUTH-1] " + jsonAuth.toString());
                }
                else {
                    jsonAuth.put("username", username);
                    DebugLog.i("gen-auth", "[AUTH-2] " + jsonAuth.toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, R.string.exception_jsonobject, 2500);
        }
        return jsonAuth;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * isAvailable, which means connectivity is possible, not that a connection is established.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
