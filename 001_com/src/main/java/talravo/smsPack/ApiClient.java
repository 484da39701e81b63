/*
 * Static HTTP helpers on the Apache HttpClient bundled with Android. They cover GET returning the
 * body as a string, GET that only reads through a body up to a size limit, image fetch as a
 * Bitmap, content-length lookup, form POST, and an IP-based city lookup built on GET. Each of the
 * five request methods builds a fresh client and request per attempt through getHttpClient and
 * getHttpGet or getHttpPost, and shuts the client down after every attempt. Each tries up to three
 * times, one second apart, then rethrows through AppException: network for I/O errors and http
 * otherwise. The only mutable shared state is the cached user-agent string.
 */
package talravo.smsPack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Filled by getUserAgent on its first call and reused afterwards.
     */
    private static String appUserAgent;

    public static final String UTF_8 = "UTF-8";

    public final static String ASC = "ascend";
    public final static String DESC = "descend";

    /**
     * Both timeouts are in milliseconds, so ten seconds to connect and ten seconds of read
     * inactivity.
     */
    private static final int TIMEOUT_CONNECTION = 10000;
    private static final int TIMEOUT_SOCKET = 10000;
    /**
     * Counts retries after the first attempt, so each request method makes at most three attempts.
     */
    private static final int RETRY_TIME = 2;

    private static String _MakeURL(String p_url, Map<String, Object> params) {
        if (params != null) {
            StringBuilder url = new StringBuilder(p_url);
            if (url.indexOf("?") < 0)
                url.append('?');

            // Entries follow the map's iteration order, and a null value becomes the text null
            // through String.valueOf. An empty map leaves a bare trailing ?.
            for (String name : params.keySet()) {
                url.append('&');
                url.append(name);
                url.append('=');
                // 不做URLEncoder处理
                url.append(String.valueOf(params.get(name)));
            }

            return url.toString().replace("?&", "?");
        } else {
            // Null params returns the URL unchanged, with no ? added.
            return p_url;
        }
    }

    /**
     * get请求URL
     */
    public static String http_get(String url, Map<String, Object> params) {
        // The user agent and final URL are built once, outside the loop, and reused by every
        // attempt.
        String userAgent = getUserAgent();
        String tmpURL = _MakeURL(url, params);
        String rzt = null;
        int time = 0;
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        // time counts retries. A failure with time below RETRY_TIME increments it, sleeps one
        // second and continues, and continue jumps to the while check. With RETRY_TIME 2 that
        // gives attempts at time 0, 1 and 2, and the third failure is rethrown.
        do {
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(tmpURL, userAgent);
                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                // A status other than 200 throws from inside the try and ends this attempt.
                if (statusCode != HttpStatus.SC_OK)
                    throw AppException.http(statusCode);
                rzt = EntityUtils.toString(response.getEntity());
                break;
            } catch (IOException e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络错误
                e.printStackTrace();
                throw AppException.network(e);
            } catch (Exception e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.http(e);
            } finally {
                // Runs after every attempt, including failed ones, so no connection is kept. A
                // request that was never built has nothing to abort.
                if (httpGet != null)
                    httpGet.abort();
                // 释放链接
                httpClient.getConnectionManager().shutdown();
            }
        } while (time <= RETRY_TIME);
        return rzt;
    }

    /**
     * get请求URL
     */
    public static void http_get_download(Context context, String url, int dlsize, Map<String, Object> params) {
        // Same retry and cleanup scheme as http_get, but the body is only read and counted, never
        // returned.
        String userAgent = getUserAgent();
        String tmpURL = _MakeURL(url, params);
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        int time = 0;
        do {
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(tmpURL, userAgent);
                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK)
                    throw AppException.http(statusCode);

                // A null stream skips reading and still counts as success.
                InputStream inputStream = response.getEntity().getContent();

                if (inputStream != null) {
                    // The 2048-byte buffer is overwritten on every read and never stored, so only
                    // the running total matters.
                    byte[] res = new byte[2048];
                    int totallen = 0;

                    while (true) {
                        int readed = inputStream.read(res);

                        if (readed == -1)
                            break;

                        totallen += readed;
                        // With dlsize above zero, reading stops once the total passes it. For
                        // example, dlsize 5000 with full reads stops after the third read, at
                        // 6144. A dlsize of zero or below reads to the end of the stream.
                        if (dlsize > 0 && totallen > dlsize)
                            break;
                    }
                }
                break;
            } catch (IOException e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络错误
                e.printStackTrace();
                throw AppException.network(e);
            } catch (Exception e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.http(e);
            } finally {
                if (httpGet != null)
                    httpGet.abort();
                // 释放链接
                httpClient.getConnectionManager().shutdown();
            }
        } while (time <= RETRY_TIME);
    }

    /**
     * 获取网络图片
     */
    public static Bitmap getNetBitmap(String url) {
        // 置空
        Bitmap bitmap = null;

        // Passes no user agent to getHttpGet, though the client itself still sets one through its
        // parameters.
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        int time = 0;
        do {
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(url, null);
                HttpResponse response = httpClient.execute(httpGet);

                HttpEntity entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // The status is checked only after the entity is fetched, so a non-200 response is
                // retried like any other failure.
                if (statusCode != HttpStatus.SC_OK) {
                    throw AppException.http(statusCode);
                }
                InputStream inputStream = null;
                // 提取流
                inputStream = entity.getContent();
                // 使用工厂把网络的输入流生产Bitmap
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                break;
            } catch (IOException e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.network(e);
            } catch (Exception e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.http(e);
            } finally {
                if (httpGet != null)
                    httpGet.abort();
                // 释放链接
                httpClient.getConnectionManager().shutdown();
            }
        } while (time <= RETRY_TIME);
        return bitmap;
    }

    /**
     * 获取网络文件大小
     */
    public static long getNetFileSize(String url) {
        // Uses a full GET rather than HEAD and reads only the response headers.
        long filesize = 0;
        int time = 0;
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        do {
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(url, null);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK)
                    filesize = httpEntity.getContentLength();
                else
                    throw AppException.http(statusCode);
                break;
            } catch (IOException ex) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                ex.printStackTrace();
                throw AppException.network(ex);
            } catch (Exception e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.http(e);
            } finally {
                if (httpGet != null)
                    httpGet.abort();
                // 释放链接
                httpClient.getConnectionManager().shutdown();
            }
        } while (time <= RETRY_TIME);
        return filesize;
    }

    public static String getUserAgent() {
        // Builds android_ followed by the model, then /release and /Android. For example, model X1
        // on release 9 gives android_X1/9/Android.
        if (appUserAgent == null || appUserAgent == "") {
            StringBuilder ua = new StringBuilder("android");
            ua.append("_").append(android.os.Build.MODEL); // 手机型号
            ua.append("/" + android.os.Build.VERSION.RELEASE); // 手机系统版本
            ua.append("/Android");
            appUserAgent = ua.toString();
        }
        return appUserAgent;
    }

    /**
     * POST请求URL
     */
    public static String http_post(String url, Map<String, Object> params, Map<String, File> files) {
        String userAgent = getUserAgent();
        // The form pairs are built once, before the retry loop. A value that fails to convert is
        // only logged and skipped, and null values become the text null.
        List<NameValuePair> tmpParams = new LinkedList<NameValuePair>();
        if (params != null) {
            for (String name : params.keySet()) {
                try {
                    tmpParams.add(new BasicNameValuePair(name, String.valueOf(params.get(name))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String rzt = null;
        int time = 0;
        HttpPost httpPost = null;
        HttpClient httpClient = null;
        do {
            try {
                httpClient = getHttpClient();
                httpPost = getHttpPost(url, userAgent);

                // The body is rebuilt on every attempt and sent as
                // application/x-www-form-urlencoded in UTF-8.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(tmpParams, UTF_8);
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK)
                    throw AppException.http(statusCode);

                rzt = EntityUtils.toString(response.getEntity());
                break;
            } catch (IOException e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络错误
                e.printStackTrace();
                throw AppException.network(e);
            } catch (Exception e) {
                if (time < RETRY_TIME) {
                    time++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                e.printStackTrace();
                throw AppException.http(e);
            } finally {
                if (httpPost != null)
                    httpPost.abort();
                // 释放链接
                httpClient.getConnectionManager().shutdown();
            }
        } while (time <= RETRY_TIME);
        return rzt;
    }

    /**
     * 获取DefaultHttpClient对象
     */
    public static DefaultHttpClient getHttpClient() {
        // Sets 8 KB socket buffers, follows redirects, uses UTF-8 for content, and applies the
        // cached user agent to the client.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);
        HttpClientParams.setRedirecting(httpParams, true);
        HttpProtocolParams.setUserAgent(httpParams, getUserAgent());
        HttpProtocolParams.setContentCharset(httpParams, UTF_8);

        // Each call returns a new client with its own connection manager and cookie store. Callers
        // shut it down after a single attempt, so no connection or cookie carries over between
        // attempts.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, UTF_8);
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

        return httpClient;
    }

    public static HttpGet getHttpGet(String url, String userAgent) {
        try {
            // The URL is parsed only to read the host and port. A malformed URL propagates
            // unchanged through sneakyThrow.
            URL _url = new URL(url);
            HttpGet httpGet = new HttpGet(url);
            // A URL without a port gets its scheme's default port (80, or 443 for https) in the Host header.
            httpGet.addHeader("Host", _url.getHost() + ":" + ((_url.getPort() == -1) ? _url.getDefaultPort() : _url.getPort()));
            httpGet.addHeader("Connection", "Keep-Alive");
            httpGet.addHeader("User-Agent", userAgent);
            // Browser-compatible cookie handling is also set on the request, matching the client
            // setting.
            httpGet.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
            return httpGet;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static HttpPost getHttpPost(String url, String userAgent) {
        try {
            URL _url = new URL(url);
            HttpPost httpPost = new HttpPost(url);
            // Uses the same Host header form as getHttpGet, with the scheme's default port filled
            // in when the URL names none.
            httpPost.addHeader("Host", _url.getHost() + ":" + ((_url.getPort() == -1) ? _url.getDefaultPort() : _url.getPort()));
            httpPost.addHeader("Connection", "Keep-Alive");
            httpPost.addHeader("User-Agent", userAgent);
            httpPost.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

            return httpPost;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Being synchronized, at most one lookup runs at a time, and concurrent callers wait for it.
     */
    public static synchronized JSONObject getCityByIp(Context context) {
        JSONObject rzt = null;
        try {
            String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=Json&ip=";
            // http_get already retries up to three times, so a failing lookup can block for
            // several seconds before returning null.
            String result = http_get(url, null);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jObj = new JSONObject(result);
                // ret must be present and equal to 1, and optInt yields 0 for a non-numeric value.
                // Province and city must both be non-null, otherwise null is returned.
                if (!jObj.isNull("ret") && jObj.optInt("ret") == 1) {
                    if (!jObj.isNull("province") && !jObj.isNull("city")) {
                        return jObj;
                    }
                }
            }
            return rzt;
        } catch (Exception ex) {
            return rzt;
        }
    }

    // 不包装，直接抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked or not, is rethrown as
        // is without being declared. Callers write throw sneakyThrow(t) only so the compiler sees
        // a throw, since this method never returns.
        throw (T) t;
    }
}
