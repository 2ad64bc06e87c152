/*
 * Shows a pushed message whose title, body and optional URL come from the intent extras. The
 * extras use the same key strings as the NOTIFICATION_* constants of the push package. A URL is
 * appended on a new line and made clickable; tapping it opens a view intent and closes this
 * screen. With no extras at all, the activity just finishes.
 */
package com.qualatec.piaolalayx.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;

public class PushInfoActivity extends Activity{
	
	private Activity context = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushinfo);
		context = this;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			TextView title = (TextView) findViewById(R.id.title);
			TextView content = (TextView) findViewById(R.id.content);
			String titleData = extras.getString("NOTIFICATION_TITLE");
			title.setText(titleData);
			
			String contentData = extras.getString("NOTIFICATION_MESSAGE");
			if (contentData == null) contentData = "";
			String url = extras.getString("NOTIFICATION_URI");
			
			if (url != null && url.length() != 0) {
				
				// A URL without an http or https prefix is treated as plain http.
				if(!url.startsWith("http://")&&!url.startsWith("https://")){
					url = "http://" + url;
				}
				
				// The span starts at the newline before the URL. For example, content of length 5
				// and a URL of length 18 give the span 5 to 24.
				int urlStart = contentData.length();
	
				contentData = contentData + "\n" + url;
				SpannableString ss_url = new SpannableString(contentData);
				ss_url.setSpan(new CustomClickableSpan(url),urlStart, contentData.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				content.setText(ss_url);
				// LinkMovementMethod is needed so that taps on the ClickableSpan reach its
				// onClick.
				content.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				content.setText(contentData);
			}
		} else {
			finish();
		}
	}
	
	private class CustomClickableSpan extends ClickableSpan {
		private String url = "";
		public CustomClickableSpan(String url) {
			this.url = url;
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Tags the view request with this app's package name as the browser application id.
			intent.putExtra("com.android.browser.application_id", context.getPackageName());
			context.startActivity(intent);
			context.finish();
		}
	}
	
}
