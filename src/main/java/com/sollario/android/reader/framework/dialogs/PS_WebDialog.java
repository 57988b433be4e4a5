/*
 * Builds a dialog around the ps_webview layout and shares its page-loading step, showPage, with
 * PS_WebActivity, which uses the same layout.
 */
package com.sollario.android.reader.framework.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.android.reader.framework.R;

/**
 * Dialog showing a page in a web view (tablets); the exit button dismisses it.
 */
public class PS_WebDialog extends Dialog {

	public PS_WebDialog(Context context, String url) {
		super(context);
		setContentView(R.layout.ps_webview);
		showPage(getWindow().getDecorView(), url);
		findViewById(R.id.webviewexit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Loads url into the ps_webview under root; the progress bar shows until the page has loaded.
	 */
	public static void showPage(View root, String url) {
		// Both views are looked up under root, so root must contain the layout's progress_bar and
		// ps_webview, or this throws NullPointerException.
		final View progress = root.findViewById(R.id.progress_bar);
		WebView webView = (WebView) root.findViewById(R.id.ps_webview);
		// Setting a client keeps links opening inside this view. The bar is hidden when the first
		// page finishes loading and is not shown again for later navigations.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}
}
