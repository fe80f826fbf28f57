/*
 * Shows a web page inside the app. The target comes from the ForwardParam in the "data" extra. The
 * title bar shows a loading text until the page finishes and then the page's own title. JavaScript
 * is enabled for the loaded pages.
 */
package com.belvedor.KXSForDeliver;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.impl.Forward;
import com.belvedor.util.HJAppConfig;

//网页显示
public class mywebview extends HjActivity {

	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywebview);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("加载中...");
		Button backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Forward.ForwardParam forwardParam = (Forward.ForwardParam) getIntent().getSerializableExtra("data");
		String url = forwardParam.getTopage();
		// A relative path such as "/a/b.html" becomes HJAppConfig.URL + "/a/b.html"; full URLs are
		// loaded unchanged.
		if (url.startsWith("/")) {
			url = HJAppConfig.URL + url;
		}
		WebView webView = (WebView) findViewById(R.id.mywebview_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs for every page that finishes loading, including pages reached through
				// links, so the title follows navigation.
				titleTextView.setText(view.getTitle());
			}
		});
		webView.loadUrl(url);
	}

}
