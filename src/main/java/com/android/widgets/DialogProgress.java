/*
 * Loading dialog that shows an optional message over a half-transparent background. onCreate
 * registers a key listener that consumes every key, so the user cannot close the dialog with BACK.
 * The code that showed it must call dismiss, as SimpleOperation does when its task finishes or is
 * cancelled.
 */
package com.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.wt.here.R;

public class DialogProgress extends Dialog implements android.content.DialogInterface.OnKeyListener{
	private String msg;

    public DialogProgress(Context context) {
        super(context);
    }

	/**
	 * Dim amount 0 with the dim flag leaves the screen behind undarkened.
	 */
	public DialogProgress(Context context, int theme,String msg) {
        super(context, theme);
		this.msg = msg;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webtask_progress_overlay);
        // An alpha of 100 out of 255 makes the background about 39% opaque.
        findViewById(R.id.dialog_bg_layout).getBackground().setAlpha(100);
		// A null message keeps the text defined in the layout.
		if(msg != null){
			((TextView)findViewById(R.id.loading_txt)).setText(msg);
		}

        // 拦截所有按键，进度框显示期间不可关闭
        setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	// Every branch returns true, so BACK and all other keys are consumed while the
            	// dialog is shown.
            	switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH: {
					return true;
				}
				case KeyEvent.KEYCODE_HOME: {
					return true;
				}
				case KeyEvent.KEYCODE_BACK: { }
				default:{
					return true;
					}
				}
            }
        });
    }
    @Override
    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
    	switch (arg1) {
		case android.view.KeyEvent.KEYCODE_SEARCH:
		case android.view.KeyEvent.KEYCODE_HOME:
			return true;
		case android.view.KeyEvent.KEYCODE_BACK:
		default:
	    	return false;
		}
    }
}
