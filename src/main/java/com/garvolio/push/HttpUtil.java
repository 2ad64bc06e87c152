/*
 * HTTP helpers for the push client, in three parts. The first is a lazily built, shared Apache
 * HttpClient whose proxy and timeouts come from static flags. The second is a one-shot poll: it
 * posts the stored token id and turns the JSON reply into a title/content map. The third is a raw
 * URLConnection POST that returns the body as text. The poll reads host, port and token from the
 * same preferences file that CommTask checks. It builds its own short-lived client rather than
 * using the shared one.
 */
package com.garvolio.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

  private static final String LOGTAG = LogUtil.makeLogTag(HttpUtil.class);
  //代理设置
  public static boolean useProxy = false;
  /**
   * The proxy and wifi flags are read only inside makeClient. Changing them after the shared
   * client exists has no effect until closeHttpClient drops it.
   */
  public static boolean usewifi = false;
  public static String proxyHost = "10.0.0.172";
  public static int proxyPort = 80;

  /**
   * The client that getHttpClient hands out; null means it has not been built yet or was closed.
   */
  private static HttpClient custclient = null;

  public HttpUtil() {

  }

  /**
   * Shuts down the shared client's connection pool and clears the cache, so the next getHttpClient
   * call builds a new client. Any exception during shutdown is swallowed.
   */
  public static void closeHttpClient() {
    try {
      if (custclient != null) {
        custclient.getConnectionManager().shutdown();
        custclient = null;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the cached client, creating it with makeClient on first use or after closeHttpClient.
   */
  public static HttpClient getHttpClient() {

    if (HttpUtil.custclient != null) {
      return HttpUtil.custclient;

    } else {
      HttpUtil.custclient = makeClient();
      return HttpUtil.custclient;

    }

  }

  public static HttpClient makeClient() {

    // Create and initialize HTTP parameters
    HttpParams params = new BasicHttpParams();
    // The pool allows at most 200 open connections in total and at most 10 to any single route.
    ConnManagerParams.setMaxTotalConnections(params, 200);
    ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
    ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

    // Create and initialize scheme registry
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    // Only plain http on port 80 is registered, so the connection manager refuses requests with
    // any other scheme.
    schemeRegistry.register(new Scheme("http", PlainSocketFactory
        .getSocketFactory(), 80));

    // Proxy ip
    if (useProxy) {
      HttpHost proxy = new HttpHost(proxyHost, proxyPort);
      params.setParameter("http.route.default-proxy", proxy);

    }
    // Without wifi it waits up to 20 s for a pooled connection, 20 s to connect and 60 s per read.
    // With wifi these limits are 1 s, 4 s and 20 s.
    if (usewifi == false) {
      ConnManagerParams.setTimeout(params, 20000);
      HttpConnectionParams.setConnectionTimeout(params, 20000);
      HttpConnectionParams.setSoTimeout(params, 60 * 1000);

    } else {
      ConnManagerParams.setTimeout(params, 1000);
      HttpConnectionParams.setConnectionTimeout(params, 4000);
      HttpConnectionParams.setSoTimeout(params, 20000); // HTTP Protocol Sockt
                                                        // 读数据时间

    }

    // Set the enable the redirect
    HttpClientParams.setRedirecting(params, true);

    // Set the agent
    HttpProtocolParams.setUserAgent(params,
        "Mozilla/4.0 (compatible; MSIE 6.1; Windows XP)");
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
    HttpProtocolParams.setUseExpectContinue(params, false);
    params.setParameter(ClientPNames.HANDLE_REDIRECTS, true); // 自动重定向
    params.setParameter("http.protocol.expect-continue", false); // Expect:100
                                                                // 在post发出之前不发送
    // Create an HttpClient with the ThreadSafeClientConnManager
    ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
        schemeRegistry);
    // The ThreadSafeClientConnManager lets several threads share this one client.
    return new DefaultHttpClient(cm, params);
  }

  /**
   * Builds the poll endpoint from the stored host and int port, using built-in defaults when they
   * are unset. For example, host H with port 8080 gives the path /twpush/message on H:8080 over
   * http.
   */
  private static String makeUrl(Context context) {
    SharedPreferences sp = 
        context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 
                                     Context.MODE_PRIVATE);
    String host = sp.getString(Constants.HOST, "192.168.32.156");
    // getInt throws ClassCastException if the port was saved as a string.
    int port = sp.getInt(Constants.PORT, 81);
    String url = "http://"+ host + ":" + port + "/twpush/message";
    return url;
  }

  public static Map<String, String> getPushMsg(Context context) {
    Map<String, String> pushMsg = new HashMap<String, String>();
    String weburl = makeUrl(context);
    
    BasicHttpParams httpParams = new BasicHttpParams();
    // Set the timeout in milliseconds until a connection is established.
    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
    // Set the default socket timeout (SO_TIMEOUT)
    // in milliseconds which is the timeout for waiting for data.
    HttpConnectionParams.setSoTimeout(httpParams, 10000);
    // A fresh client is made on each call instead of the shared one, which is why the finally
    // block shuts it down to release its connection.
    HttpClient client = new DefaultHttpClient(httpParams);
    
    HttpPost post = new HttpPost(weburl);
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The token goes out as the form field tokenid, URL-encoded as UTF-8. An unset token is sent
    // as an empty value.
    params.add(new BasicNameValuePair("tokenid", getTokenId(context)));
    
    try{
      post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
      HttpResponse response = client.execute(post);
      // A status other than 200, or any exception, leaves the map empty, so callers must treat
      // missing keys as "no message".
      if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
        String result = EntityUtils.toString(response.getEntity());
        pushMsg = makeResult(result);
      }
    } catch (Exception e) {
      Log.e(LOGTAG, "HttpUtil.getPushMsg(), exception:" + e.getMessage());
    } finally {
      client.getConnectionManager().shutdown();
    }
    return pushMsg;
  }
  
  private static String getTokenId(Context context) { 
    SharedPreferences settings = 
          context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    String tokenId = settings.getString(Constants.TOKEN_ID, "");
    return tokenId;
  }
  
  /**
   * Expects a JSON object with string fields title and content. Both fields are read before either
   * is stored, so a missing field or bad JSON leaves the map empty rather than half filled. An
   * empty body is not parsed at all.
   */
  private static Map<String, String> makeResult(String resultmsg) {
    Map<String, String> pushmsg = new HashMap<String, String>();
    if (!"".equals(resultmsg)) {
      try {
        JSONObject jsonObj = new JSONObject(resultmsg);
        String title = jsonObj.getString("title");
        String content = jsonObj.getString("content");
        pushmsg.put(Constants.NOTIFICATION_TITLE, title);
        pushmsg.put(Constants.NOTIFICATION_MESSAGE, content);
      } catch (Exception e) {
        Log.e(LOGTAG, "HttpUtil.makeResult(), exception:" + e.getMessage());
      }
    }
    
    return pushmsg;
  }
  
  /**
   * Sends param as the raw request body, so the caller must already have encoded it. Returns the
   * response lines joined by newlines. On a failure it prints the error and returns whatever was
   * read so far, usually the empty string.
   */
  public static String sendPost(String url, String param) {
    PrintWriter out = null;
    BufferedReader in = null;
    String result = "";
    try {
        URL realUrl = new URL(url);
        // 打开和URL之间的连接
        URLConnection conn = realUrl.openConnection();
        // 设置通用的请求属性
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("connection", "Keep-Alive");
        conn.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        // 发送POST请求必须设置如下两行
        conn.setDoOutput(true);
        // setDoOutput makes the connection send a body. The body is written before getInputStream
        // is called, because that call sends the request and then reads the reply.
        conn.setDoInput(true);
        // 获取URLConnection对象对应的输出流
        out = new PrintWriter(conn.getOutputStream());
        // 发送请求参数
        out.print(param);
        // flush输出流的缓冲
        out.flush();
        // 定义BufferedReader输入流来读取URL的响应
        in = new BufferedReader(
                new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = in.readLine()) != null) {
            result += "\n" + line;
        }
    } catch (Exception e) {
        System.out.println("发送POST请求出现异常！" + e);
        e.printStackTrace();
    }
    //使用finally块来关闭输出流、输入流
    finally {
        // Both streams are closed whether or not the request failed; an error while closing is
        // only printed.
        try {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    // The loop puts a "\n" before every line; the one before the first line is dropped.
    return result.startsWith("\n") ? result.substring(1) : result;
}

}
