/*
 * Checks device connectivity and handles HTTP traffic with the server. sendMessage turns a
 * JSONObject into text, optionally prefixed with an MD5 digest. It POSTs that text to a request
 * URL taken from a system property (with a built-in default) and turns the reply, or any failure,
 * into a Response carrying one of the ERRCODE_ values. getHttpClient builds a new client on each
 * call, and sendMessage shuts that client's connection manager down in a finally block.
 * saveImageFromUrl streams a GET body to a file; checkNetStatus and haveInternet read
 * ConnectivityManager state.
 */
package com.qualatec.piaolalayx.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * All members are static. The public isMd5 field is not read by sendMessage, whose parameter of
 * the same name shadows it.
 */
public class NetUtil {
	// 客户端下载页面地址
	private static final String PIAOLALA_URL = "http://cache.example/app/index.html";

	// 定义网络状态为未连接 @NetUtil
	public static final String NETWORK_STATUS_CLOSE = "close";
	// 定义网络状态为wifi @NetUtil
	public static final String NETWORK_STATUS_WIFI = "wifi";
	// 定义网络状态为3G mobile @NetUtil
	public static final String NETWORK_STATUS_3G = "3g";
	// 定义网络状态为2G @NetUtil
	public static final String NETWORK_STATUS_2G = "2g";
	
	// 请求接口地址
	private static final String requrl = System.getProperty("piaolalayx.requrl",
			"http://client.example/mobile_new/hello");
	
	// 编码格式
	private static final String CHARSET = "UTF-8";
	
	// 序列化时，是否加密
	public static boolean isMd5 = false;
	
	// 发送成功
	public static final int ERRCODE_SUCCESS = 0;
	// 编码错误
	public static final int ERRCODE_ENCODING_ERROR = 1;
	// 状态码错误（非200）
	public static final int ERRCODE_STATUSCODE_ERROR = 2;
	// 和服务器通信超时
	public static final int ERRCODE_SOCKET_TIMEOUT = 3;
	// 发送出错
	public static final int ERRCODE_EXCEPTION = 4;

	// 数据错误
	public static final int ERRCODE_DATA_FAILURE = 1000;

	/** 
	* 检查当前网络状态
	* @return 网络状态close wifi 2g 3g
	 */
	public static String checkNetStatus(Context context) {
		// context must supply the connectivity service. The result is always one of the four
		// NETWORK_STATUS_ strings.
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network
		// A device without a mobile radio (or without Wi-Fi) has no NetworkInfo for it.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null state simply fails the CONNECTED/CONNECTING comparisons below, so a missing radio
		// counts as not connected.
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// 2G网络的wap网络判断
		String proxyHost = Proxy.getDefaultHost();
		// This is checked before the radios, so any non-empty default proxy host reports "2g",
		// even on Wi-Fi or mobile data.
		if (proxyHost != null && !proxyHost.equals("")) {
			return NETWORK_STATUS_2G;
		}
		// Mobile wins over Wi-Fi: with both connected, the result is "3g". CONNECTING counts the
		// same as CONNECTED.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			return NETWORK_STATUS_3G;
		else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			return NETWORK_STATUS_WIFI;
		else
			return NETWORK_STATUS_CLOSE;
	}
	
	/**
	 * 检测有没有网络
	 * 
	 * @param context
	 * @return true（有网络） false（无网络）
	 */
	public static boolean haveInternet(Context context) {
		boolean result = false;

		// Get ConnectivityManager from Context
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only the active network is consulted; a null result means there is no default network,
		// which gives false.
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			String typeName = netInfo.getTypeName().toLowerCase();
			if (typeName != null) {
				result = true;
			}
		}
		return result;
	}
	
	 /**
     * 初始化网络访问
     * 
     * @return HttpClient
     */
    public static synchronized HttpClient getHttpClient() {

        // New params, a scheme registry and a thread-safe connection manager are built on every
        // call, so each caller owns its client and its shutdown.
        HttpParams httpParams = new BasicHttpParams();

        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);// 20秒
        // A 60-second read stall raises SocketTimeoutException, which sendMessage maps to
        // ERRCODE_SOCKET_TIMEOUT.
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);// 60秒

        // Redirects are followed, so sendMessage's status check sees the final response's status.
        HttpClientParams.setRedirecting(httpParams, true);
        // 设置 HttpClient 支持 HTTP 和 HTTPS 两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        // Both schemes use their default ports. HTTPS uses the library's default socket factory.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);

        // 伪装成其他浏览器登陆
        String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.14) Gecko/20110218 Firefox/3.6.14";
        // This fixed desktop-browser User-Agent string goes out on every request from this client.
        HttpProtocolParams.setUserAgent(httpParams, userAgent);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        // CookiePolicy设置为compatibility
        HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
        // Expect: 100-continue is off, so POST bodies are sent right after the headers without
        // waiting for an interim reply.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        return new DefaultHttpClient(conMgr, httpParams);
    }
    
    /** 
	* 向服务器发送请求信息
	* @param jsonObject 发送的数据
	* @param isMd5 是否加上MD5校验
	* @return 从服务器返回的信息
	 */
	public static Response sendMessage(JSONObject jsonObject, boolean isMd5) {
		// errCode starts as success. Each failure path overwrites it and returns early.
		Response response = new Response();
		response.errCode = ERRCODE_SUCCESS;

		HttpClient httpclient = getHttpClient();

		// With isMd5, the body is the digest followed by the JSON (see makeQueryString); otherwise
		// it is plain JSON text.
		String reqJson = "";
		if (isMd5) {
			reqJson = makeQueryString(jsonObject);
		} else {
			reqJson = jsonObject.toString();
		}
		
		HttpPost httppost = new HttpPost(requrl);
		try {
			// If UTF-8 encoding fails, the method returns ERRCODE_ENCODING_ERROR before any
			// request is executed.
			httppost.setEntity(new StringEntity(reqJson, CHARSET));
		} catch (UnsupportedEncodingException e) {
			response.errCode = ERRCODE_ENCODING_ERROR;
			response.desc = e.toString();
			return response;
		}

		try {
			HttpResponse result = httpclient.execute(httppost);
			int statusCode = result.getStatusLine().getStatusCode();

			// Only exactly 200 counts as success. For example, a 404 gives
			// ERRCODE_STATUSCODE_ERROR with desc "状态码:404", and the body is not read.
			if (statusCode != 200) {
				response.errCode = ERRCODE_STATUSCODE_ERROR;
				response.desc = "状态码:" + statusCode;
				return response;
			}
			
			String resultString = getStreamAsString(result.getEntity().getContent(), CHARSET);
			// A body that is not a JSON object throws JSONException, which is caught below as
			// ERRCODE_EXCEPTION.
			response.response = new JSONObject(resultString);
		} catch (SocketTimeoutException e) {
			// This catch must come before the generic catch, because SocketTimeoutException is
			// also an Exception.
			response.errCode = ERRCODE_SOCKET_TIMEOUT;
			response.desc = e.toString();
			return response;
		} catch (Exception e) {
			response.errCode = ERRCODE_EXCEPTION;
			response.desc = e.toString();
			return response;
		} finally {
			// Runs on every exit from the try, including the early returns in the catches, and
			// closes this call's client connections.
			httpclient.getConnectionManager().shutdown();
		}
		
		return response;
	}
	
	/**
	 * 把参数列表字符串化（加密）
	 * @param jsonObject 参数列表
	 * @return
	 */
	private static String makeQueryString(JSONObject jsonObject) {
		// The fixed salt is added only for hashing. The string that is sent is the digest followed
		// by the unsalted JSON.
		String querystring = jsonObject.toString();

		String md5 = MD5.MD5Encode(querystring + "YOUR_MD5_SALT");
		querystring = md5 + querystring;

		return querystring;
	}
	
	private static String getStreamAsString(InputStream stream, String charset)
	       throws IOException {
		try {
			// Copies 8192-char chunks into a StringWriter until the reader signals end of stream.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream, charset), 8192);
			StringWriter writer = new StringWriter();

			char[] buffer = new char[8192];
			int read;

			while ((read = reader.read(buffer)) > 0) {
				writer.write(buffer, 0, read);
			}
			return writer.toString();
		} finally {
			// The caller's stream is closed even when reading or decoding throws.
			if (stream != null) {
				stream.close();
			}
		}
   }
	/**
	 * Being a synchronized static method, it holds the class lock for the whole transfer, so
	 * downloads run one at a time and also block getHttpClient callers.
	 */
	public synchronized static void saveImageFromUrl(String imageUrl, String imageStorePath) throws IllegalStateException, ClientProtocolException,
			IOException, IllegalArgumentException {
		File imageStoreFile = new File(imageStorePath);
		HttpClient httpClient = NetUtil.getHttpClient();
		HttpGet getImage = new HttpGet(imageUrl);
		HttpResponse response = httpClient.execute(getImage);
		// A non-200 response writes nothing and returns without an exception.
		if (response.getStatusLine().getStatusCode() == 200) {

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream is = entity.getContent();
				BufferedInputStream bis = new BufferedInputStream(is, 8192);

				// Copies 8192-byte chunks. At end of stream (-1), it flushes and closes all four
				// streams and then leaves the loop.
				FileOutputStream fos = new FileOutputStream(imageStoreFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				byte[] data = new byte[8192];
				while (true) {
					int ret = bis.read(data);
					if (ret != -1) {
						bos.write(data, 0, ret);
					}else {
						bos.flush();
						bos.close();
						fos.close();
						bis.close();
						is.close();
						break;
					}
				}
			}
			// 下载不完整时删除文件（长度未知时为-1，不作比较）
			if (entity.getContentLength() >= 0 && entity.getContentLength() != imageStoreFile.length()) {
				// For example, if the declared length is 10240 but only 8192 bytes were written,
				// the partial file is removed.
				imageStoreFile.delete();
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 打开客户端下载页面，引导用户下载
	 */
	public static void downloadPiaolala(Activity context) {
		// Passes the fixed download page to whatever app handles ACTION_VIEW. startActivity throws
		// if no app can handle it.
		Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(PIAOLALA_URL));
		context.startActivity(browserIntent);
	}

}
