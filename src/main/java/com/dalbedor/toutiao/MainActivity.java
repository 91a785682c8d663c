package com.dalbedor.toutiao;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalbedor.toutiao.cache.DVDUrlCache;
import com.dalbedor.toutiao.cache.FileUtils;
import com.dalbedor.toutiao.cache.Utils;
import com.dalbedor.toutiao02.R;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Ad id, ad key, app mode and game id are only used as query values built by getAPPurlStr.
	 */
	private static final String appadid = "YOUR_PT_AD_ID";
	private static final String appadkey = "YOUR_PT_AD_KEY";
	private static final String appmode = "none";
	private static final String gameAppID = "YOUR_GAME_APP_ID";
	/**
	 * onCreate appends an rds timestamp to this to form makeHomeUrl.
	 */
	private static final String mHomeUrl = "http://recharge.gamehub.example/api/sjhsIndex";
	private String makeHomeUrl;
	public Context context;
	private X5WebView mX5WebView;
	private DVDUrlCache dvdUrlCache;
	/**
	 * Sent as the type parameter by sendDevice; an empty value skips the report entirely.
	 */
	private String jianceType = "toutiao_sjhs";
	private String urlChannel = "zwsd";
	/**
	 * Checked in onCreate; only index 0 is ever consulted.
	 */
	private String[] permissions_1 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so the toast in handleMessage runs on the UI thread.
     */
    private MyHandler myHandler = new MyHandler();
    /**
     * Message codes for MyHandler; the write code also serves as the permission request code.
     */
    private final static int GETPERMISSION_SUCCESS = 1;
    private final static int GETPERMISSION_FAILER = 2;
    private final static int GETPERMISSION_SUCCESS_WRITE = 3;
	private String TAG = "sjsh";
	/**
	 * Window flags are set before the layout loads, initWebview configures the view and loads the
	 * home page, and only then are the device report and permission request started, neither
	 * waiting on the page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_webview_test);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		// Makes the URL differ on every launch: mHomeUrl plus "?rds=" plus the current millisecond
		// count.
		makeHomeUrl = mHomeUrl + "?rds=" + System.currentTimeMillis();
		
		initHardwareAccelerate();
		mX5WebView = findViewById(R.id.x5_webview);
		initWebview();
		//发送设备信息
		sendDevice();
		// Requests only when not yet granted; the answer arrives in onRequestPermissionsResult.
		if (checkSelfPermission(permissions_1[0]) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(permissions_1, GETPERMISSION_SUCCESS_WRITE);
		}
	}

	/**
	 * Ignores the request code and reads only the first result; an empty result array, as when the
	 * request is interrupted, counts as denied and posts GETPERMISSION_FAILER.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		myHandler.sendEmptyMessage(granted ? GETPERMISSION_SUCCESS_WRITE : GETPERMISSION_FAILER);
	}

	/**
	 * Enables hardware acceleration on HONEYCOMB (API 11) and above; any exception, such as a
	 * parse failure, leaves the window flags unchanged.
	 */
	private void initHardwareAccelerate() {
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the cache, installs the label hider, enables JavaScript, DOM storage and file
	 * access, sets the routing client, and loads the home page last so the client is in place
	 * before the first request.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		dvdUrlCache = new DVDUrlCache(this);
		// 隐藏X5内核显示的"QQ浏览器"标识
		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ArrayList<View> outView = new ArrayList<View>();
                getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if(outView.size() > 0){
                    outView.get(0).setVisibility(View.GONE);
                }
            }
        });
		mX5WebView = findViewById(R.id.x5_webview);

		mX5WebView.getSettings().setJavaScriptEnabled(true);
		mX5WebView.getSettings().setDomStorageEnabled(true);
		mX5WebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mX5WebView.getSettings().setAllowFileAccess(true);
		mX5WebView.getSettings().setUseWideViewPort(true);
		
		mX5WebView.setWebViewClient(new WebViewClient(){
			// Returns true on every path except other non-http schemes, so the WebView does not
			// navigate by itself; allowed pages are loaded explicitly with loadUrl. Checks run in
			// order: one game host loads directly, payment and chat schemes go to an external app,
			// dotoutiao links are parsed, other non-http links fall back to the WebView, and http
			// links load only for platform and payment hosts.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true; 
				Log.e(TAG, "========view onlick========"+url);
				// Any URL containing this host loads in place, without the Referer header added
				// below.
				if(url.indexOf("i.ali213.net")!=-1){
					view.loadUrl(url);
				}else{
					// Handed to whatever installed app claims the scheme; with no such app a toast
					// is shown instead of a crash.
					if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://") || url.startsWith("https://jq.qq.com")
							|| url.startsWith("mqqapi")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(MainActivity.this, "没有可以打开此链接的应用", Toast.LENGTH_SHORT).show();
						}
					} else {
						if(url.indexOf("dotoutiao://getUserInfo") != -1){
							String query = url.substring("dotoutiao://getUserInfo?".length());
							sendRoleInfo(query);
							view.stopLoading();
						}else if(url.indexOf("dotoutiao://command") != -1){
							String query = url.substring("dotoutiao://command?".length());
							doPay(query);
							view.stopLoading();
						}else if (!url.startsWith("http")) {
							view.stopLoading();
							handled = false;
						}else{
							// Platform and payment hosts load with a Referer header set to the
							// recharge origin.
							if (url.startsWith("https://web.iapppay.com") || url.startsWith("http://web.iapppay.com") || url.startsWith("http://recharge.gamehub.example")
							|| url.startsWith("https://recharge.gamehub.example") || (isGamehubHost(url) || url.startsWith("http://zwjh.gamehub.example") || url.startsWith("https://zwjh.gamehub.example"))) {
								Map<String, String> extraHeaders = new HashMap<String, String>();
								extraHeaders.put("Referer", "http://recharge.gamehub.example");								
								// App parameters are added only when the URL has ?appwd= and lacks
								// appmode=, so an already extended URL is not extended twice.
								if(url.indexOf("?appwd=")!=-1 && url.indexOf("&appmode=")==-1){
									url = url + "&" + getAPPurlStr();
								}
								view.loadUrl(url,extraHeaders);
							} else {
								// Any other http host is blocked: loading stops and the URL is
								// reported as handled.
								view.stopLoading();
								handled = true;							
							}
							
						}
						
					}
				}		
				return handled;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				if (!isGamehubHost(url)) {
					return;
				}
				Map<String, String> maps = new HashMap<String, String>();
				
				// Same file that shouldInterceptRequest writes when it sees the user/param
				// request.
				String accountPath = getFilesDir() + "/a_propertise.txt";
				Log.e("onPageFinished", "=======onPageFinished======" + accountPath);
				String account = DVDUrlCache.getFileContent(new File(accountPath));
				if (account != null && !account.equals("")) {
					String[] split = account.trim().split("#");
					if (split.length >= 2) {
						String sName = split[0];
						String sPass = split[1];
						Log.e("onPageFinished", "=======name======" + sName);
						maps.put("ZWSD_GAME_NAMEID", sName);// name
						maps.put("ZWSD_GAME_SECRET", sPass);// pass
					}
				}
				
				
				
				String serverPath = FileUtils.getSDCardPath() + "AAA/a_server.txt";
				String server = DVDUrlCache.getFileContent(new File(serverPath));
				if (server != null && !server.equals("")) {
					String[] split = server.trim().split("#");
					// Needs at least four fields; any extra fields are ignored.
					if (split.length >= 4) {
						String serverSelectID = split[0];
						String serverSelectIp = split[1];
						String serverSelectProt = split[2];
						String serverSelectName = split[3];
						maps.put("ZWJH_serverSelectID", serverSelectID);
						maps.put("ZWJH_serverSelectIp", serverSelectIp);
						maps.put("ZWJH_serverSelectProt", serverSelectProt);
						maps.put("ZWJH_serverSelectName", serverSelectName);
					}
				}
				String devicePath = FileUtils.getSDCardPath() + "AAA/a_device.txt";
				String device = DVDUrlCache.getFileContent(new File(devicePath));
				if (device != null && !device.equals("")) {
					String[] split = device.trim().split("#");
					// Only the first field is used, as the IMEI value.
					if (split.length >= 1) {
						String imei = split[0];
						maps.put("ZWJH_IMEI", imei);
					}
				}
				// An empty map writes nothing.
				writeData(maps);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView webView, String url) {
				String mimeType = "";
				try {
					// Deletes the AAA/ccc directory; a failure only logs, and the request still
					// continues to the next block.
					if(url.indexOf("recharge.gamehub.example/user/del_cache")!=-1){
						// 清理缓存
						String cachePath = FileUtils.getSDCardPath() + "AAA/ccc/";
						DVDUrlCache.deleteDirectory(cachePath);
					}
				} catch (Exception ex) {
					Log.i(TAG,"=======load resource error=======" + url);
				}
				
				try{
					// Reads the query by position, not by name: parameter 1 is the account name, 2
					// the password, and when exactly six are present, 3 to 6 are the server id,
					// ip, port and name. E.g. ?n=u1&p=p1 stores "u1#p1". Values that are empty or
					// the text "null" count as absent.
					if(url.indexOf("recharge.gamehub.example/user/param")!=-1){
						Log.e(TAG, "========================store name password=======================");
						// '?' is escaped because split takes a regular expression.
						String[] urlParts = url.split("\\?");
						if(urlParts.length<=1){
							return null;
						}
						String query = urlParts[1];
						String[] params = query.split("&");
						// A single parameter cannot carry both name and password, so nothing is
						// stored.
						if(params.length<=1){
							return null;
						}
						String name="";
						String pass="";
						if(params.length>0){
							String[] pair = params[0].split("=");
							if(pair.length>=2){
								String value = pair[1];
								if(!value.equals("") && !value.equals("null")){
									name = value;
								}
							}
						}
						if(params.length>1){
							String[] pair = params[1].split("=");
							if(pair.length>=2){
								String value = pair[1];
								if(!value.equals("") && !value.equals("null")){
									pass = value;
								}
							}
						}
						Log.e(TAG, "========================store name password======================="+name);
						if(!name.equals("") && !pass.equals("")){
							// Replaces the whole account file, and only when both name and
							// password are present.
							Files.write(new File(getFilesDir(), "a_propertise.txt").toPath(), (name+"#"+pass).getBytes("UTF-8"));
						}
						//如果是 选择服务器提交的话
						String serverSelectID = "";
						String serverSelectIp = "";
						String serverSelectProt = "";
						String serverSelectName = "";
						// Server fields are read only with exactly six parameters, and only the
						// server name is URL-decoded.
						if(params.length==6){
							String[] pair = params[2].split("=");
							if(pair.length>=2){
								String value = pair[1];
								if(!value.equals("") && !value.equals("null")){
									serverSelectID = value;
								}
							}
							pair = params[3].split("=");
							if(pair.length>=2){
								String value = pair[1];
								if(!value.equals("") && !value.equals("null")){
									serverSelectIp = value;
								}
							}
							pair = params[4].split("=");
							if(pair.length>=2){
								String value = pair[1];
								if(!value.equals("") && !value.equals("null")){
									serverSelectProt = value;
								}
							}
							pair = params[5].split("=");
							if(pair.length>=2){
								String value = pair[1];
								if(!value.equals("") && !value.equals("null")){
									serverSelectName = URLDecoder.decode(value,"UTF-8");
								}
							}
							// All four fields must be present, otherwise the previously stored
							// server choice stays.
							if(!serverSelectID.equals("") && !serverSelectIp.equals("") && !serverSelectProt.equals("") && !serverSelectName.equals("")){
								dvdUrlCache.store(serverSelectID+"#"+serverSelectIp+"#"+serverSelectProt+"#"+serverSelectName, "a_server.txt");
							}
						}
						return null;
					}
					// Only URLs that Utils maps to a resource file name are candidates for
					// caching.
					String resFileName = Utils.getResourcesFileName(url);
					if (TextUtils.isEmpty(resFileName)) {
						return null;
					}
					// Console, fixed-IP and recharge URLs always go to the network.
					if(url.indexOf("console.gamehub.example")!=-1){
						Log.e(TAG, "===========no cache console.gamehub.example=========="+url);
						return null;
					}if(url.indexOf("203.0.113.10")!=-1){
						Log.e(TAG, "===========no cache 203.0.113.10=========="+url);
						return null;
					}else if(url.indexOf("recharge.gamehub.example")!=-1){
						Log.e(TAG, "===========no cache recharge.gamehub.example=========="+url);
						return null;
					}
					// Suffixes are matched without a dot, so "xjs" also maps to text/javascript; a
					// name matching none of these is not cached.
					if (resFileName.endsWith("png")) {
						mimeType = "image/png";
					}
					if (resFileName.endsWith("js")) {
						mimeType = "text/javascript";
					}
					if (resFileName.endsWith("css")) {
						mimeType = "text/css";
					}
					if (resFileName.endsWith("ico")) {
						mimeType = "image/ico";
					}
					if (resFileName.endsWith("jpg")) {
						mimeType = "image/jpg";
					}
					if (resFileName.endsWith("json")) {
						mimeType = "application/json";
					}
					if (resFileName.endsWith("mp3")) {
						mimeType = "audio/mpeg";
					}
					if (resFileName.endsWith("zips")) {
						mimeType = "application/x-zip-compressed";
					}
					if (resFileName.endsWith("exml")) {
						mimeType = "text/html";
					}
					if (mimeType.equals("")) {
						Log.e(TAG, "===========no cache url=========="+url);
						return null;
					}
					// Registers the URL with a two-month lifetime before loading; both branches
					// call load, so the network check only changes the log.
					dvdUrlCache.register(url, resFileName, mimeType, "UTF-8", DVDUrlCache.TWO_MONTH);
					if (Utils.isNetworkConnected(MainActivity.this)) {
						return dvdUrlCache.load(url);
					} else {
						Log.e(TAG, "=======no network======="+url);
						return dvdUrlCache.load(url);
					}
				} catch (Exception e) {
					Log.i(TAG,"=======load resource error=======" + url);
					return null;
				}
			}

		});
		viewloadUrl() ;
	}
	/**
	 * 获取MAC地址
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public  String getImei(){  
		// Returns null when the read is refused with a SecurityException; sendDevice then sends
		// the text "null" as imei, since string concatenation turns null into "null".
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);  
		String szImei = null;
		try {
			szImei = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
		}
		return szImei;
	}  
	// ============写本地数据===========
	public void writeData(Map<String, String> maps) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (Map.Entry<String, String> entry : maps.entrySet()) {
				String key = escapeJs(entry.getKey());
				String value = escapeJs(entry.getValue());
				mX5WebView.evaluateJavascript(
						"window.localStorage.setItem('" + key + "','" + value + "');", null);
			}
		} else {
			for (Map.Entry<String, String> entry : maps.entrySet()) {
				String key = escapeJs(entry.getKey());
				String value = escapeJs(entry.getValue());
				mX5WebView.loadUrl("javascript:localStorage.setItem('" + key + "','" + value + "');");
			}
		}
	}

	// 仅向本平台域名下的页面写入本地数据
	private static boolean isGamehubHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("gamehub.example") || host.endsWith(".gamehub.example");
	}

	// 转义后放入单引号JS字符串
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

    /*
	 * 
	 * 加载首页
	 */
	private void viewloadUrl() {

		Log.e("========makeHomeUrl=========",makeHomeUrl);		
		// Uses makeHomeUrl built in onCreate, so it must be set before initWebview runs.
		mX5WebView.loadUrl(makeHomeUrl);

	}

    /*
	 * 
	 * 拼接应用参数
	 */
	private String getAPPurlStr() {
		String versionname = "1.0.0";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionname = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "ptmode=android&appmode=" + appmode + "&appid=" + gameAppID + "&version=" + versionname + "&urlChannel="
				+ urlChannel + "&PTadid=" + appadid + "&PTadkey=" + appadkey + "&rds=" + System.currentTimeMillis();
	}
	/**
	 * Back key with history: at index 1 a dialog confirms going back to page 0; deeper pages jump
	 * straight to index 1 in one step, e.g. from index 4 goBackOrForward(1 - 4 = -3). Without
	 * history a dialog offers to quit. The key is consumed in both cases; other keys go to the
	 * default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mX5WebView != null && mX5WebView.canGoBack()) {

				WebBackForwardList mWebBackForwardList = mX5WebView.copyBackForwardList();

				int currentIndex = mWebBackForwardList.getCurrentIndex();

				if(currentIndex<=1){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("是否返回游戏列表页面？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mX5WebView.goBack();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}else{
					mX5WebView.goBackOrForward(1 - currentIndex);
				}

				return true;

			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("是否退出游戏");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish() ;
						// finish alone would leave the process alive; System.exit ends it at once.
						System.exit(0);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {

		// The WebView is destroyed before the superclass teardown.
		if (mX5WebView != null) {
			mX5WebView.destroy();
		}
		super.onDestroy();

	}


	/*
	 * 
	 * 发送设备号信息 类型 type
	 */
	public void sendDevice() {

		if (!jianceType.equals("")) {
			final String imei = getImei();
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					BufferedReader reader = null;
					try {
						String sendDeviceUrl = "http://recharge.gamehub.example/api/deviceInfo?imei="+imei+"&type="+jianceType;
						URL url = new URL(sendDeviceUrl);
						Log.e(TAG, "=======sendDevice======="+sendDeviceUrl);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(5000);
						InputStream in = connection.getInputStream();
						reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder response = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}).start();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so TeaAgent sees each foreground period.
		TeaAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TeaAgent.onPause(this);
	}
	
	/**
	 * Splits the query on & and then =; a pair without = maps to an empty value, a repeated key
	 * keeps its last value, and values are not URL-decoded. Type 1 reports a registration and type
	 * 2 a login, both with method "mobile"; any other type reports nothing.
	 */
	public void sendRoleInfo(String infostr){
		Log.e(TAG, "=======sendRoleInfo======="+infostr);
		String[] valueString = infostr.split("&");
		Map<String,String> map = new HashMap<String,String>();
		for (int i = 0; i < valueString.length; i++) {
			String[] tempValue = valueString[i].split("=");
			map.put(tempValue[0], tempValue.length>1?tempValue[1]:"");
		}
		String type = map.get("type");
		if(type.equals("1")){
			EventUtils.setRegister("mobile", true);
		}
		if(type.equals("2")){
			EventUtils.setLogin("mobile", true);
		}
		
	}
	/**
	 * Parses the query the same way, then reports one purchase of rechargeId with an integer
	 * amount; e.g. rechargeId=r1&amount=6 reports amount 6.
	 */
	public void doPay(String payStr){
		Log.e(TAG, "=======doPay======="+payStr);
		String[] valueString = payStr.split("&");
		Map<String,String> map = new HashMap<String,String>();
		for (int i = 0; i < valueString.length; i++) {
			String[] tempValue = valueString[i].split("=");
			map.put(tempValue[0], tempValue.length>1?tempValue[1]:"");
		}
		String rechargeId = map.get("rechargeId");
		int amount = Integer.parseInt(map.get("amount"));
		EventUtils.setPurchase(null,null, rechargeId, 1, null,null, true, amount);
	}
	
    /**
     * Only the failure code acts, with a toast asking the user to grant the permission in settings
     * and reopen; the success codes do nothing.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETPERMISSION_SUCCESS:
                    break;
                case GETPERMISSION_SUCCESS_WRITE:
                    break;
                case GETPERMISSION_FAILER:
                    Toast.makeText(MainActivity.this, "应用没有获取权限，请到设置页面添加权限以后再从新打开", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
