/*
 * Wraps the Apache HttpClient for GET and POST, and returns an HttpResp holding the status code
 * and, on status 200 only, the body bytes. Each call creates a fresh DefaultHttpClient, so
 * requests share no connections or state. Failures do not propagate as exceptions: they are logged
 * and turned into an HttpResp with code ERR_500. The only GET path is get(url, headers), which
 * retries once on SocketException. getAsStr, getAsync and getPhoto are layered on top of it, while
 * the two post overloads differ only in how they build the request body.
 */
package cn.zalnotix.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {

    private static HttpClient createHttpClient() {
        return new DefaultHttpClient();
    }

    public static HttpResp get(String url) {
        // An empty map means the request carries no extra headers.
        return get(url, Collections.<String, String>emptyMap());
    }

    public static HttpResp get(String url, Map<String, String> headers) {
        HttpResp resp;
        try {
            HttpClient client = createHttpClient();
            try {
                // A SocketException gets exactly one retry with the same client. Any other
                // exception, or a second failure, goes to the outer catch, so the caller sees
                // ERR_500 instead of the real cause.
                resp = _get(url, headers, client);
            }
            catch (SocketException e) {
                //重试一次
                resp = _get(url, headers, client);
            }
        }
        catch (Exception e) {
            Log.warn("HttpHelper get error, url:" + url, e);
            resp = new HttpResp(Constants.ERR_500);
        }
        return resp;
    }

    /**
     * Only a 200 response has its body read. For any other status, the HttpResp carries just that
     * status code and data is left unset.
     */
    private static HttpResp _get(String url, Map<String, String> headers, HttpClient client) throws IOException, ClientProtocolException {
        HttpGet get = new HttpGet(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                get.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpResponse response = client.execute(get);
        HttpResp resp = new HttpResp(response.getStatusLine().getStatusCode());
        if (resp.code == 200) {
            InputStream in = response.getEntity().getContent();
            ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx(8 * 1024);
            byte[] buf = new byte[1024];
            int len;
            try {
                // The body is copied in 1024-byte chunks until read returns 0 or -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            catch (Exception e) {
                Log.warn("HttpHelper get error! url:" + url, e);
                // Rethrowing sends a mid-body failure up to get, where a SocketException triggers
                // the retry and anything else becomes ERR_500.
                throw e;
            }
            in.close();
            resp.data = out.toByteArray();
            out.close();
        }
        return resp;
    }


    public static void getAsync(final String url) {
        // This is fire-and-forget on a plain new Thread: the response string is only logged by
        // getAsStr and is never returned to the caller.
        new Thread() {
            @Override
            public void run() {
                getAsStr(url);
            }
        }.start();
    }

    public static String getAsStr(String url) {
        HttpResp resp = get(url);
        String ret = resp.getStr();
        // Every call logs the URL, status code and body string at info level, whatever the
        // outcome.
        Log.info("HttpHelper get result, url:" + url + ", code:" + resp.code + ", ret:" + ret);
        return ret;
    }

    public static byte[] getPhoto(int id) {
        HttpResp resp = get(Constants.URL_AVATAR + id);
        // Only a 200 response yields bytes. Any other status, including ERR_500 from a failed
        // request, makes this return null.
        if (resp.code == 200)
            return resp.data;
        else
            return null;
    }

    public static HttpResp post(String url, Map<String, String> headers, byte[] data) {
        HttpClient client = createHttpClient();
        // The entity is built before the try block, so it sits outside the error handling below.
        // Unlike get, neither post overload retries.
        ByteArrayEntity entity = new ByteArrayEntity(data);
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        HttpResp resp;
        try {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    post.addHeader(entry.getKey(), entry.getValue());
                }
            }
            HttpResponse response = client.execute(post);
            resp = new HttpResp(response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(response.getEntity().getContent()));
                    // The response stream is read fully in 1024-byte chunks, as in _get.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                }
                catch (Exception e) {
                    Log.warn("HttpHelper getPhoto error! id:", e);
                    // The rethrow lands in the outer catch, which replaces any partial result with
                    // ERR_500.
                    throw e;
                }
                resp.data = out.toByteArray();
            }
        }
        catch (Exception e) {
            Log.warn("HttpHelper getPhoto error! id:", e);
            resp = new HttpResp(Constants.ERR_500);
        }

        return resp;
    }

    public static HttpResp post(String url, Map<String, String> headers, Map<String, String> nameValues) {
        HttpClient client = createHttpClient();
        HttpPost post = new HttpPost(url);
        HttpResp resp;
        try {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    post.addHeader(entry.getKey(), entry.getValue());
                }
            }
            // A null or empty map sends a POST with no body. Otherwise the pairs are sent UTF-8
            // encoded as an application/x-www-form-urlencoded entity, for example a=1&b=x.
            if (nameValues != null && !nameValues.isEmpty()) {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                for (Map.Entry<String, String> entry : nameValues.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            HttpResponse response = client.execute(post);
            resp = new HttpResp(response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(response.getEntity().getContent()));
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                }
                catch (Exception e) {
                    Log.warn("HttpHelper getPhoto error! id:", e);
                    throw e;
                }
                resp.data = out.toByteArray();
            }
        }
        catch (Exception e) {
            Log.warn("HttpHelper getPhoto error! id:", e);
            resp = new HttpResp(Constants.ERR_500);
        }

        return resp;
    }
}
