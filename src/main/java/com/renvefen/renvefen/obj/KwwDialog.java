/*
 * Builds the app's notice, two-choice, progress and full-screen picture dialogs, each alert and
 * progress kind in a plain Dialog form created with a Context and a DialogFragment form. Except
 * for the picture dialog, the factories put texts and settings into a Bundle and replace missing
 * or null values with defaults. Plain dialogs keep that Bundle in a static field, and fragments
 * keep it as arguments; it is read back when the views are built in onCreate or onCreateDialog.
 * Callbacks sit in static fields, so each factory call replaces the callback for every instance of
 * that class. The oncreate hook runs after the views are filled, so callers can restyle buttons
 * through the getters.
 */
package com.renvefen.renvefen.obj;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;

public class KwwDialog {

	public static class Alert1Button extends Dialog {

		/**
		 * Static, like the bundle and callback below, so it is shared by every Alert1Button:
		 * newInstance writes these values and onCreate of whichever dialog is shown next reads
		 * them. Creating a second dialog before the first is shown makes both use the second's
		 * values.
		 */
		private static Context mContext;
		private static Callback mCallback = null;
		private static Bundle mBundle = null;
		private TextView mTvTitle;
		private TextView mTvText;
		private Button mBtnPositive;
		private Alert1Button _this = this;

		/**
		 * Handles only the OK button. With a callback set, closing the dialog is left to the
		 * callback's positive method; without one, the click just dismisses.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ok:
					if(mCallback != null){
						mCallback.positive(_this);
					}else{
						_this.dismiss();
					}
					break;
				}
			}
		};

		public Alert1Button(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * Shortcut for a notice with OK text from resources and no callback. The title handed on
		 * is null, which becomes an empty string, so onCreate hides the title view and OK simply
		 * dismisses.
		 */
		public static Alert1Button newInstance(Context context, String text) {
			
			String title = KwwApp.getContext().getResources().getString(R.string.dialog_title_tishi);
			String positive_text = KwwApp.getContext().getResources().getString(R.string.button_ok);
			
			Alert1Button f = Alert1Button.newInstance(context, null, text, positive_text, null);
			
			return f;
		}

		/**
		 * Null strings are stored as empty strings so onCreate never sets null text. The dialog is
		 * built here, so its window exists and can be made fully transparent before show().
		 * onCreate runs only on the first show() and reads the static bundle at that time.
		 */
		public static Alert1Button newInstance(Context context, 
				String title, String text, String positive_text, Callback callback) {
			mContext = context;
			Alert1Button f = new Alert1Button(mContext);
			mCallback = callback;

			mBundle = new Bundle();
			mBundle.putString("title", title == null ? "" : title);
			mBundle.putString("text", text == null ? "" : text);
			mBundle.putString("positive_text", positive_text == null ? "" : positive_text);
			f.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

			return f;
		}

		/**
		 * Runs on the first show(). The cancel button and the line view are hidden so only OK
		 * remains, and outside taps do not close the dialog.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.setContentView(R.layout.dialog_normal);
			this.setCanceledOnTouchOutside(false);

			((Button) findViewById(R.id.btn_cancel)).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);

			mTvTitle = (TextView) findViewById(R.id.dialog_title);
			mTvTitle.setText(mBundle.getString("title"));
			// An empty title takes the title view out of the layout instead of leaving a blank
			// row.
			if(TextUtils.isEmpty(mBundle.getString("title"))){
				mTvTitle.setVisibility(View.GONE);
			}

			mTvText = (TextView) findViewById(R.id.dialog_text);
			mTvText.setText(mBundle.getString("text"));

			mBtnPositive = (Button) findViewById(R.id.btn_ok);
			mBtnPositive.setBackgroundResource(R.drawable.btn_commen_whole_selector);
			mBtnPositive.setText(mBundle.getString("positive_text"));
			mBtnPositive.setOnClickListener(listener);
			// This bundle never holds positive_visibility, so getInt returns its default 0, which
			// is View.VISIBLE, and the button stays shown.
			mBtnPositive.setVisibility(mBundle.getInt("positive_visibility"));
			
			// Runs last, after every view is filled, so the callback can change text or style, for
			// example through setPositiveButtonGrayStyle.
			if(mCallback != null){
				mCallback.oncreate(_this);
			}

		}

		/**
		 * 得到一个positive按钮
		 */
		public Button getPositiveButton() {
			// Null until onCreate has run, that is, until the dialog is first shown; the same
			// holds for getContentTV and setPositiveButtonGrayStyle.
			return mBtnPositive;
		}
		
		/**
		 * Positive按钮灰白色样式
		 */
		public void setPositiveButtonGrayStyle(){
			mBtnPositive.setBackgroundResource(R.drawable.button_white);
			mBtnPositive.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		
		public TextView getContentTV(){
			return mTvText;
		}

		public interface Callback {
			public void oncreate(Alert1Button _this);

			public void positive(Alert1Button _this);
		}
	}

	/**
	 * Fragment form of the one-button alert. Texts travel as fragment arguments, but the callback
	 * is a static field shared by all instances and set only by newInstance.
	 */
	public static class FragmentAlert1Button extends DialogFragment {

		private static Callback mCallback = null;
		private FragmentAlert1Button _this = this;
		private TextView mTvTitle;
		private TextView mTvText;
		private Button mBtnPositive;

		/**
		 * The framework calls this empty public constructor when it re-creates the fragment;
		 * callers use newInstance so the arguments are present.
		 */
		public FragmentAlert1Button() {
		}

		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ok:
					if(mCallback!=null){
						mCallback.positive(_this);
					}else{
						_this.dismiss();
					}
					break;
				}
			}
		};

		/**
		 * Passes the resource title on, so this shortcut shows a title, and with a null callback
		 * OK just dismisses.
		 */
		public static FragmentAlert1Button newInstance(String text) {
			String title = KwwApp.getContext().getResources().getString(R.string.dialog_title_tishi);
			String positive_text = KwwApp.getContext().getResources().getString(R.string.button_ok);
			
			FragmentAlert1Button f = FragmentAlert1Button.newInstance(title, text, positive_text, null);
			
			return f;
		}

		public static FragmentAlert1Button newInstance(String title, String text, String positive_text, Callback callback) {
			FragmentAlert1Button f = new FragmentAlert1Button();
			mCallback = callback;

			Bundle bundle = new Bundle();
			bundle.putString("title", title == null ? "" : title);
			bundle.putString("text", text == null ? "" : text);
			bundle.putString("positive_text", positive_text == null ? "" : positive_text);
			f.setArguments(bundle);

			return f;
		}

		/**
		 * show() comes before the window's content is replaced, because AlertDialog builds its own
		 * layout when it is first shown and would otherwise overwrite dialog_normal.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Dialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_normal);

			((Button) window.findViewById(R.id.btn_cancel)).setVisibility(View.GONE);

			mTvTitle = (TextView) window.findViewById(R.id.dialog_title);
			mTvTitle.setText(getArguments().getString("title"));
			if(TextUtils.isEmpty(getArguments().getString("title"))){
				mTvTitle.setVisibility(View.GONE);
			}

			mTvText = (TextView) window.findViewById(R.id.dialog_text);
			mTvText.setText(getArguments().getString("text"));
			// Here an empty text also hides the message view.
			if(TextUtils.isEmpty(getArguments().getString("text"))){
				mTvText.setVisibility(View.GONE);
			}

			mBtnPositive = (Button) window.findViewById(R.id.btn_ok);
			mBtnPositive.setText(getArguments().getString("positive_text"));
			mBtnPositive.setOnClickListener(listener);
			// The button is always made visible; this form takes no visibility setting.
			mBtnPositive.setVisibility(View.VISIBLE);

			if(mCallback != null){
				mCallback.oncreate(_this);
			}

			return dialog;
		}

		
		/**
		 * 得到一个positive按钮
		 */
		public Button getPositiveButton() {
			return mBtnPositive;
		}
		
		/**
		 * Positive按钮灰白色样式
		 */
		public void setPositiveButtonGrayStyle(){
			mBtnPositive.setBackgroundResource(R.drawable.button_white);
			mBtnPositive.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		
		/**
		 * 获得内容TextView
		 */
		public TextView getContentTV(){
			return mTvText;
		}
		
		public interface Callback {
			public void oncreate(FragmentAlert1Button _this);

			public void positive(FragmentAlert1Button _this);
		}
	}

	public static class Alert2Button extends Dialog {

		/**
		 * Static, like the bundle and callback: the last newInstance sets the values used by
		 * whichever Alert2Button is shown next. The callback must not be null, since onClick and
		 * onCreate call it without a check.
		 */
		private static Context mContext;
		private static Bundle mBundle = null;
		private TextView mTvTitle;
		private TextView mTvText;
		private Button mBtnPositive;
		private Button mBtnNegative;
		private static Callback mCallback;
		private Alert2Button _this = this;

		/**
		 * Both buttons share this listener, and it never dismisses on its own; positive and
		 * negative must close the dialog if that is wanted.
		 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ok:
					mCallback.positive(_this);
					break;
				case R.id.btn_cancel:
					mCallback.negative(_this);
					break;
				}
			}
		};

		public Alert2Button(Context context) {
			super(context);
			mContext = context;
		}
		
		/**
		 * @param bundle
		 * 		  "title","text","positive_text","negative_text","positive_visibility", "negative_visibility"
		 */
		public static Alert2Button newInstance(Context context, Bundle bundle, Callback callback) {
			// Fills only absent keys, so the caller's values win. For example, a bundle holding
			// just text "Delete?" gets an empty (hidden) title, empty button texts and both
			// buttons VISIBLE. The caller's own Bundle object is changed and kept.
			mContext = context;
			Alert2Button f = new Alert2Button(mContext);
			mCallback = callback;

			if (!bundle.containsKey("title")) bundle.putString("title", "");
			if (!bundle.containsKey("text")) bundle.putString("text", "");
			if (!bundle.containsKey("positive_text")) bundle.putString("positive_text", "");
			if (!bundle.containsKey("negative_text")) bundle.putString("negative_text", "");
			if (!bundle.containsKey("positive_visibility")) bundle.putInt("positive_visibility", View.VISIBLE);
			if (!bundle.containsKey("negative_visibility")) bundle.putInt("negative_visibility", View.VISIBLE);
			
			mBundle = bundle;
			f.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

			return f;
		}
		
		/**
		 * Puts every key straight from the arguments and hands over to the other factory. Null
		 * texts pass through unchanged, and a null text later hides the message view. The
		 * visibility values take View constants, such as View.GONE to drop a button.
		 */
		public static Alert2Button newInstance(Context context, 
				String text, String positive_text, String negative_text, 
				int positive_visibility, int negative_visibility,
				Callback callback) {

			Bundle bundle = new Bundle();
			if (!bundle.containsKey("title")) bundle.putString("title", "");
			if (!bundle.containsKey("text")) bundle.putString("text", text);
			if (!bundle.containsKey("positive_text")) bundle.putString("positive_text", positive_text);
			if (!bundle.containsKey("negative_text")) bundle.putString("negative_text", negative_text);
			if (!bundle.containsKey("positive_visibility")) bundle.putInt("positive_visibility", positive_visibility);
			if (!bundle.containsKey("negative_visibility")) bundle.putInt("negative_visibility", negative_visibility);
			
			return Alert2Button.newInstance(context, bundle, callback);
		}
		

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Unlike Alert1Button, both buttons and the line view stay in the layout; each
			// button's visibility comes from the bundle.
			this.setContentView(R.layout.dialog_normal);
			this.setCanceledOnTouchOutside(false);

			mTvTitle = (TextView) findViewById(R.id.dialog_title);
			mTvTitle.setText(mBundle.getString("title"));
			if(TextUtils.isEmpty(mBundle.getString("title"))){
				mTvTitle.setVisibility(View.GONE);
			}

			mTvText = (TextView) findViewById(R.id.dialog_text);
			mTvText.setText(mBundle.getString("text"));
			if(TextUtils.isEmpty(mBundle.getString("text"))){
				mTvText.setVisibility(View.GONE);
			}

			mBtnPositive = (Button) findViewById(R.id.btn_ok);
			mBtnPositive.setText(mBundle.getString("positive_text"));
			mBtnPositive.setOnClickListener(listener);
			mBtnPositive.setVisibility(mBundle.getInt("positive_visibility"));
			
			mBtnNegative = (Button) findViewById(R.id.btn_cancel);
			mBtnNegative.setText(mBundle.getString("negative_text"));
			mBtnNegative.setOnClickListener(listener);
			mBtnNegative.setVisibility(mBundle.getInt("negative_visibility"));

			// Called without a null check, after every view is filled, so the callback can restyle
			// buttons.
			mCallback.oncreate(_this);
		}
		
		/**
		 * 得到negative取消按钮
		 */
		public Button getNegativeButton() {
			return mBtnNegative;
		}
		
		/**
		 * 得到positive确认按钮
		 */
		public Button getPositiveButton() {
			return mBtnPositive;
		}
		
		/**
		 * Positive按钮灰白色样式
		 */
		public void setPositiveButtonGrayStyle(){
			mBtnPositive.setBackgroundResource(R.drawable.button_white);
			mBtnPositive.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		
		/**
		 * 获得内容TextView
		 */
		public TextView getContentTV(){
			return mTvText;
		}

		public interface Callback {
			public void oncreate(Alert2Button _this);

			public void positive(Alert2Button _this);

			public void negative(Alert2Button _this);
		}
	}

	public static class FragmentAlert2Button extends DialogFragment {

		/**
		 * Static and called without null checks in onClick and onCreateDialog, so newInstance
		 * needs a non-null callback, and the last one given applies to every instance.
		 */
		private static Callback mCallback;
		private FragmentAlert2Button _this = this;
		private TextView mTvTitle;
		private TextView mTvText;
		private Button mBtnPositive;
		private Button mBtnNegative;

		public FragmentAlert2Button() {
		}

		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ok:
					mCallback.positive(_this);
					break;
				case R.id.btn_cancel:
					mCallback.negative(_this);
					break;
				}
			}
		};

		/**
		 * Same defaults as Alert2Button; the completed bundle becomes the fragment's arguments.
		 */
		public static FragmentAlert2Button newInstance(Bundle bundle, Callback callback) {
			FragmentAlert2Button f = new FragmentAlert2Button();
			mCallback = callback;
			
			if (!bundle.containsKey("title")) bundle.putString("title", "");
			if (!bundle.containsKey("text")) bundle.putString("text", "");
			if (!bundle.containsKey("positive_text")) bundle.putString("positive_text", "");
			if (!bundle.containsKey("negative_text")) bundle.putString("negative_text", "");
			if (!bundle.containsKey("positive_visibility")) bundle.putInt("positive_visibility", View.VISIBLE);
			if (!bundle.containsKey("negative_visibility")) bundle.putInt("negative_visibility", View.VISIBLE);
			f.setArguments(bundle);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// show() again comes before setContentView so the AlertDialog's own layout does not
			// replace dialog_normal.
			Dialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_normal);

			mTvTitle = (TextView) window.findViewById(R.id.dialog_title);
			// An empty title or text hides its view rather than setting blank text.
			if(!TextUtils.isEmpty(getArguments().getString("title"))){
				mTvTitle.setText(getArguments().getString("title"));
			}else{
				mTvTitle.setVisibility(View.GONE);
			}

			mTvText = (TextView) window.findViewById(R.id.dialog_text);
			if(!TextUtils.isEmpty(getArguments().getString("text"))){
				mTvText.setText(getArguments().getString("text"));
			}else{
				mTvText.setVisibility(View.GONE);
			}

			mBtnPositive = (Button) window.findViewById(R.id.btn_ok);
			// After newInstance the key always exists, but a caller may have stored null; in that
			// case the layout's own button text stays.
			if(getArguments().getString("positive_text")!=null){
				mBtnPositive.setText(getArguments().getString("positive_text"));
			}
			mBtnPositive.setOnClickListener(listener);
			// Read from the arguments, where newInstance guarantees a value, VISIBLE by default.
			mBtnPositive.setVisibility(getArguments().getInt("positive_visibility"));

			mBtnNegative = (Button) window.findViewById(R.id.btn_cancel);
			if(getArguments().getString("negative_text")!=null){
				mBtnNegative.setText(getArguments().getString("negative_text"));
			}
			mBtnNegative.setOnClickListener(listener);
			mBtnNegative.setVisibility(getArguments().getInt("negative_visibility"));

			mCallback.oncreate(_this);

			return dialog;
		}

		
		/**
		 * 得到negative取消按钮
		 */
		public Button getNegativeButton() {
			return mBtnNegative;
		}
		
		/**
		 * 得到positive确认按钮
		 */
		public Button getPositiveButton() {
			return mBtnPositive;
		}
		
		/**
		 * Positive按钮灰白色样式
		 */
		public void setPositiveButtonGrayStyle(){
			mBtnPositive.setBackgroundResource(R.drawable.button_white);
			mBtnPositive.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		}
		
		/**
		 * 获得内容TextView
		 */
		public TextView getContentTV(){
			return mTvText;
		}
		
		public interface Callback {
			public void oncreate(FragmentAlert2Button _this);

			public void positive(FragmentAlert2Button _this);

			public void negative(FragmentAlert2Button _this);
		}
	}

	public static class Progress extends ProgressDialog {

		/**
		 * Static like the other plain dialogs: newInstance sets the bundle and callback that
		 * onCreate of the next shown Progress reads.
		 */
		private static Context mContext;
		private static Callback mCallback = null;
		private static Bundle mBundle = null;
		private Progress _this = this;

		public Progress(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * @param dialog_style
		 *            ProgressDialog.STYLE_HORIZONTAL,
		 *            ProgressDialog.STYLE_SPINNER
		 */
		public static Progress newInstance(Context context, int dialog_style, String title, String text,
				int max, Callback callback) {
			// Always turns off closing by outside taps. The other factory replaces a null title or
			// text with an empty string.
			Bundle bundle = new Bundle();
			bundle.putInt("style", dialog_style);
			bundle.putString("title", title);
			bundle.putString("text", text);
			bundle.putInt("max", max);
			bundle.putBoolean("cancel_touchoutside", false);

			return Progress.newInstance(context, bundle, callback);
		}

		/**
		 * @param bundle
		 *            "style"->Integer(ProgressDialog.STYLE_HORIZONTAL,
		 *            ProgressDialog.STYLE_SPINNER) "title"->String
		 *            "text"->String "max"->Integer "cancel_touchoutside"->Boolean
		 */
		public static Progress newInstance(Context context, Bundle bundle, Callback callback) {
			// For example, a bundle with only text "Loading" gets horizontal style, an empty
			// title, max 100 and outside taps disabled. Title and text are also replaced when they
			// are null, while style, max and cancel_touchoutside are filled only when absent.
			mContext = context;
			mCallback = callback;
			Progress f = new Progress(mContext);

			if ((!bundle.containsKey("style"))) bundle.putInt("style", STYLE_HORIZONTAL);
			if ((!bundle.containsKey("title")) || (bundle.getString("title") == null)) bundle.putString("title", "");
			if ((!bundle.containsKey("text")) || (bundle.getString("text") == null)) bundle.putString("text", "");
			if ((!bundle.containsKey("max"))) bundle.putInt("max", 100);
			if ((!bundle.containsKey("cancel_touchoutside"))) bundle.putBoolean("cancel_touchoutside", false);

			mBundle = bundle;

			return f;
		}

		/**
		 * Every setter runs before super.onCreate. ProgressDialog keeps these values and applies
		 * them when it builds its views there, and the style decides which layout is built.
		 * setCancelable(true) lets the back key cancel, and that cancel reaches the callback's
		 * oncancel.
		 */
		protected void onCreate(Bundle savedInstanceState) {

			this.setProgressStyle(mBundle.getInt("style"));
			this.setTitle(mBundle.getString("title"));
			this.setMessage(mBundle.getString("text"));
			this.setCancelable(true);
			this.setProgress(0);
			this.setMax(mBundle.getInt("max"));
			this.setCanceledOnTouchOutside(mBundle.getBoolean("cancel_touchoutside"));
			this.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mCallback != null) mCallback.oncancel(_this);
				}
			});

			super.onCreate(savedInstanceState);

			// Runs after super.onCreate has built the views, so the callback can update progress
			// or text right away.
			if (mCallback != null) mCallback.oncreate(_this);
		}

		public interface Callback {
			public void oncreate(Progress _this);

			public void oncancel(Progress _this);
		}
	}

	public static class FragmentProgress extends DialogFragment {

		private static Callback mCallback = null;
		private FragmentProgress _this = this;
		/**
		 * Set by onCreateDialog and returned by getDialog; it is null before the fragment has
		 * created its dialog.
		 */
		private ProgressDialog mDialog;

		public ProgressDialog getDialog(){
			return mDialog;
		}
		
		public FragmentProgress() {
		}
		
		/**
		 * cancel_touchoutside is a boxed Boolean, and putBoolean unboxes it, so null throws
		 * NullPointerException. An empty or null title or text becomes an empty string.
		 */
		public static FragmentProgress newInstance(int dialog_style, String title, String text,
				int max, Boolean cancel_touchoutside, Callback callback) {
			
			Bundle bundle = new Bundle();
			bundle.putInt("style", dialog_style);
			bundle.putString("title", TextUtils.isEmpty(title)?"":title);
			bundle.putString("text", TextUtils.isEmpty(text)?"":text);
			bundle.putInt("max", max);
			bundle.putBoolean("cancel_touchoutside", cancel_touchoutside);

			return FragmentProgress.newInstance(bundle, callback);
		}
		
		/**
		 * @param bundle
		 *            "style"->Integer(ProgressDialog.STYLE_HORIZONTAL,
		 *            ProgressDialog.STYLE_SPINNER) "title"->String
		 *            "text"->String "max"->Integer "cancel_touchoutside"->Boolean
		 */
		public static FragmentProgress newInstance(Bundle bundle, Callback callback) {
			// Same defaults as Progress.newInstance except the style, which falls back to a
			// spinner here.
			FragmentProgress f = new FragmentProgress();
			mCallback = callback;

			if ((!bundle.containsKey("style"))) bundle.putInt("style", ProgressDialog.STYLE_SPINNER);
			if ((!bundle.containsKey("title")) || (bundle.getString("title") == null)) bundle.putString("title", "");
			if ((!bundle.containsKey("text")) || (bundle.getString("text") == null)) bundle.putString("text", "");
			if ((!bundle.containsKey("max"))) bundle.putInt("max", 100);
			if ((!bundle.containsKey("cancel_touchoutside"))) bundle.putBoolean("cancel_touchoutside", false);

			f.setArguments(bundle);

			return f;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			mDialog = new ProgressDialog(getActivity());
			
			// Settings are applied before the dialog is returned and shown, in the same order
			// Progress uses before super.onCreate.
			mDialog.setProgressStyle(getArguments().getInt("style"));
			mDialog.setTitle(getArguments().getString("title"));
			mDialog.setMessage(getArguments().getString("text"));
			mDialog.setCancelable(true);
			mDialog.setProgress(0);
			mDialog.setMax(getArguments().getInt("max"));
			mDialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancel_touchoutside"));
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface mDialog) {
					if (mCallback != null) mCallback.oncancel(_this);
				}
			});
			
			// Runs before the dialog is returned, so the callback works on a dialog that is not
			// yet shown.
			if(mCallback!=null){
				mCallback.oncreate(_this);
			}
			
			return mDialog;
		}

		public interface Callback {
			public void oncreate(FragmentProgress _this);
			public void oncancel(FragmentProgress _this);
		}
	}
	
	public static class PicDialog {

		/**
		 * Static: each constructor points it at the newest dialog's image view, and newInstance
		 * sets the image right after constructing, so the resource lands on that dialog.
		 */
		private static ImageView ivContent;
		private static Callback mCallback = null;
		private Context mContext;
		private Dialog dialog;

		public PicDialog(Context context) {
			mContext = context;
			
			//全屏，透明背景
			dialog = new Dialog(context, R.style.kwwpicdialog);
			LinearLayout popView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.kwwpicdialog, null);
			
			// A tap anywhere on the root layout closes the dialog.
			popView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hide();
				}
			});
			
			// The inflated layout fills the whole dialog window in both directions.
			dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			
			ivContent = (ImageView)popView.findViewById(R.id.content);
			
		}

		/**
		 * 创建显示指定图片资源的对话框
		 */
		public static PicDialog newInstance(Context context, int resId) {
			// resId must be a drawable resource; it is shown in the content ImageView until the
			// dialog closes.
			PicDialog f = new PicDialog(context);
			ivContent.setImageResource(resId);
			return f;
		}

		
		/**
		 * 显示图片
		 */
		public void show(){
			// Shows the same Dialog built in the constructor; after hide it can be shown again.
			dialog.show();
		}
		
		/**
		 * Dismisses rather than only hiding the window; it is also what a tap on the picture
		 * calls.
		 */
		public void hide(){
			dialog.dismiss();
		}
		
		public interface Callback {
			public void oncreate(Alert1Button _this);
			public void positive(Alert1Button _this);
		}
	}
	
}
