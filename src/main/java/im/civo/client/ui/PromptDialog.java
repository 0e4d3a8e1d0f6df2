/*
 * A dialog that shows one message from the prompt_dialog layout and closes itself autoDismissDelay
 * milliseconds after each show call. dismissPrompt notifies the callback, optionally after the
 * hide animation plays on r_container, and then calls show, which starts a new timer. Without that
 * container view the animation is skipped.
 */
package im.civo.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import im.civo.client.R;

public class PromptDialog extends Dialog {
	private String message;
	private long autoDismissDelay;
	PromptCallback callback;
	
	public PromptDialog(Context context, int theme, long autoDismissDelay, String message) {
		super(context, theme);
		this.autoDismissDelay = autoDismissDelay;
		this.message = message;
	}
	
	public void setCallback(PromptCallback callback) {
		this.callback = callback;
	}
	
	public void dismissPrompt(String message, boolean animation) {
		if (animation) {
			View view = findViewById(R.id.r_container);
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.hide);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The callback runs when the animation ends, not when it starts.
					if(callback != null){
						callback.onDismiss();
					}
					PromptDialog.this.show();
				}
			});
			if (view!=null) {
				view.startAnimation(anim);
			} else {
				PromptDialog.this.show();
			}
		} else {
			if(callback != null){
				callback.onDismiss();
			}
			PromptDialog.this.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_dialog);
		TextView txtMessage = (TextView) findViewById(R.id.tv_dialog_txt);
		// The message comes only from the constructor and is read here, on the dialog's first
		// creation.
		txtMessage.setText(message);
	}
	
	@Override
	public void show() {
		super.show();
		// new Handler() binds to the calling thread's looper, so show must be called from a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, this.autoDismissDelay);
	}
}
