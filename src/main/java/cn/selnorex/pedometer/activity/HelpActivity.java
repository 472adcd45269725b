/*
 * Shows a help page titled FAQ in a WebView, picking a Chinese or English address from the raw
 * server properties resource by the device language, and closes when its return button is clicked.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.selnorex.pedometer.utils.PropertiesUtil;
import cn.lbb.w00x.R;

public class HelpActivity extends Activity {
	private WebView faqWebView;
	private WebSettings webSettings;
	/**
	 * Default address; initWebView replaces it before anything loads.
	 */
	private String FAQURL = "http://help.vendor.example/app/help/w00/en/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		faqWebView = (WebView) findViewById(R.id.faqWebView);
		title.setText("FAQ");
		initWebView();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(this, R.raw.server);
		// Only the language code is compared, so zh-CN and zh-TW both read the zh key; every other
		// language reads the en key, and a missing key falls back to the built-in address.
		if ("zh".equals(language)) {
			FAQURL=pu.getPropsObj().getProperty("server.help.zh", "http://help.vendor.example/app/help/w00/zh/index.html");
		}else{
			FAQURL=pu.getPropsObj().getProperty("server.help.en", "http://help.vendor.example/app/help/w00/en/index.html");
		}
		faqWebView.loadUrl(FAQURL);
		webSettings = faqWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Clicked links load into this same view, and returning true marks the click as handled,
		// so no external browser opens.
		faqWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}
		});
		faqWebView.goBack();// 返回前一个页面
		faqWebView.goForward();// 前进下一个页面
	}



	public void btn_return_clicked(View view){
		finish();
	}


}
