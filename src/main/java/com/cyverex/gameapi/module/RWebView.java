package com.cyverex.gameapi.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

/**
 * A page shown over the game: it adds itself to the activity's content, and its close button
 * takes it away again.
 */
public class RWebView extends WebView {
	private Button closeBtn;

	public RWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		closeBtn = new Button(context);
		closeBtn.setText("Close");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(RWebView.this);
			}
		});
		addView(closeBtn);
		((Activity) context).addContentView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setCloseBtnVisible(boolean visible) {
		closeBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
