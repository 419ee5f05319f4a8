/*
 * A builder-style wrapper around a Dialog that uses the dialog_commen layout. builder() must be
 * called after the constructor and before any setter or show(), because it inflates the views and
 * creates the dialog that those methods use. Setters return this for chaining. Button clicks go to
 * an optional onBtnClick listener, and the isEditDialog and isConfirmToDismiss flags decide which
 * callback runs and whether the dialog closes.
 */
package com.renvefen.renvefen.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvefen.renvefen.R;

public class CommenDialog {
	/**
	 * When true, confirm calls submit with the text field's content instead of calling confirm.
	 */
	boolean isEditDialog = false;
	/**
	 * Only affects confirm in non-edit mode; edit mode and the cancel button always dismiss.
	 */
	boolean isConfirmToDismiss = true;

	Activity context;
	private Dialog dialog;
	TextView textView_title;
	TextView textView_message;
	EditText editText;
	Button btn_confirm;
	Button btn_cancel;
	View line;
	onBtnClick onBtnClick;

	public CommenDialog(Activity context) {
		this.context = context;
	}

	public CommenDialog builder() {
		// Inflated without a parent, since the Dialog supplies the window that hosts it.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_commen, null);
		initView(v);
		dialog = new Dialog(context, R.style.dialog_commen);
		dialog.setContentView(v);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画

		dialogWindow.setGravity(Gravity.CENTER);

		return this;
	}

	public void show() {
		try{
			// A BadTokenException, thrown when the activity's window is no longer valid, is caught
			// and only printed, so show() never throws it.
			dialog.show();
		}catch(WindowManager.BadTokenException e){
			e.printStackTrace();
		}
		
	}
	
	public void dismiss() {
		// Guards against calling dismiss before builder() or when the dialog is not showing.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	public CommenDialog setTitle(String title) {
		textView_title.setVisibility(View.VISIBLE);
		textView_title.setText(title);
		return this;
	}
	
	public boolean isShow(){
		boolean isShow = false;
		if (dialog != null) {
			isShow = dialog.isShowing();
		}
		return isShow;
	}

	public CommenDialog setMessage(String message) {
		textView_message.setVisibility(View.VISIBLE);
		textView_message.setText(message);
		return this;
	}

	public CommenDialog setConfirmBtnText(String text) {
		btn_confirm.setText(text);
		return this;
	}

	public CommenDialog setCancelBtnText(String text) {
		btn_cancel.setText(text);
		return this;
	}

	/**
	 * The second argument is set as the field's text, not as its hint, so submit receives it
	 * unchanged if the user edits nothing.
	 */
	public CommenDialog setIsEditDialog(boolean isEidtDialog, String Hint) {
		this.isEditDialog = isEidtDialog;
		if (isEidtDialog) {
			this.textView_message.setVisibility(View.GONE);
			this.editText.setVisibility(View.VISIBLE);
			this.editText.setText(Hint);
		}
		return this;
	}

	public CommenDialog setOnBtnClickListener(onBtnClick onBtnClickListener) {
		this.onBtnClick = onBtnClickListener;
		return this;
	}

	public CommenDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public CommenDialog setIsConfirmToDismiss(boolean isConfirmToDismiss) {
		this.isConfirmToDismiss = isConfirmToDismiss;
		return this;
	}

	/**
	 * Hiding cancel also hides the divider and changes the confirm background; passing true
	 * afterwards does not restore that background.
	 */
	public CommenDialog setIsCancelBtnShow(boolean cancel) {
		if (cancel) {
			btn_cancel.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			btn_cancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			btn_confirm.setBackgroundResource(R.drawable.btn_commen_whole_selector);
		}
		return this;
	}

	public CommenDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	private void initView(View v) {
		textView_title = (TextView) v.findViewById(R.id.title);
		textView_message = (TextView) v.findViewById(R.id.message);
		editText = (EditText) v.findViewById(R.id.edit);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		line = v.findViewById(R.id.line);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener's cancel runs before the dialog closes, and the dialog closes even
				// without a listener.
				if (null != onBtnClick) {
					onBtnClick.cancel();
				}
				dialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode always dismisses after submit. Non-edit mode with a listener dismisses
				// only when isConfirmToDismiss is true, so the listener can keep the dialog open.
				if (isEditDialog) {
					String content = editText.getText().toString();
					if (null != onBtnClick) {
						onBtnClick.submit(content);
						dialog.dismiss();
					} else {
						dialog.dismiss();
					}
				} else {
					if (null == onBtnClick) {
						dialog.dismiss();
					} else {
						onBtnClick.confirm();
						if (isConfirmToDismiss) {
							dialog.dismiss();
						}
					}
				}
			}
		});
	}

	/**
	 * Implementers must provide all three callbacks, even when only one kind of button is used.
	 */
	public interface onBtnClick {
		public void submit(String content);

		public void confirm();

		public void cancel();

	}
}
