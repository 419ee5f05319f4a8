/*
 * A shared base screen that the app's other activities extend: it sets up a tinted translucent
 * status bar, hides the soft keyboard on any touch-down, and offers reusable alert, waiting and
 * toast helpers. Background AsyncTasks registered through addTask are cancelled when the activity
 * is destroyed or when the user cancels the waiting dialog. The m_is_onreactive_done flag is set
 * by the first of onStart, onRestart or onResume and cleared by onPause, onStop and onDestroy, so
 * onReActive reports a single "became active" moment per cycle. Umeng analytics is told of each
 * resume and pause, and Umeng SSO results are forwarded from onActivityResult.
 */
package com.renvefen.renvefen.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KwwLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    public AlertDialog uDialog = null;
    public AlertDialog aDialog;
    private InputMethodManager mImManager;
    public ProgressDialog mProgressDialog;//progress dialog for loading
    /**
     * Created once in onCreate and reused by every showDialog and setDialogMessage call, so at
     * most one such alert is on screen at a time.
     */
    AlertDialog myDialog;
    public static final String KEY_T_KEYVALUES = "keyvalues";
    /**
     * Tasks registered through addTask; they are cancelled in clearTasks and in the waiting
     * dialog's cancel listener.
     */
    private ArrayList<AsyncTask> mTasks = new ArrayList<AsyncTask>();
    /**
     * True once onReActive has fired in the current active cycle; the pause, stop and destroy
     * callbacks clear it.
     */
    protected Boolean m_is_onreactive_done = false;

    /**
     * Returns true only on the first call since the flag was last cleared. On a fresh launch
     * onStart gets true and the following onResume gets false; after onPause clears the flag, the
     * next onResume gets true again.
     */
    protected Boolean onReActive(String event_name) {
        if (m_is_onreactive_done ) {
            return false;
        } else {
            m_is_onreactive_done = true;
            return true;
        }
    }

    /**
     * Sets or clears only the translucent-status bit in the window flags, leaving the other flags
     * as they were: OR adds the bit, AND with its complement removes it.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Built here rather than in showDialog, so repeated showDialog calls reshow the same
        // dialog instead of stacking new ones.
        myDialog = new AlertDialog.Builder(this).create();

        mImManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The translucent status flag only exists from API 19 on, which is why
        // setTranslucentStatus carries @TargetApi(19) and is guarded here.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);//启动透明
        }

        // Paints the status bar area with the app's light blue; together with the translucent flag
        // the content can sit under a coloured bar.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.base_bg_color_blue_light));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Of onStart, onRestart and onResume, whichever runs first after the flag was cleared
        // makes onReActive return true.
        onReActive("onStart");
    }


    /** 当从上一个Activity回到当前的Activity时执行**/
    @Override
    protected void onRestart() {
        super.onRestart();
        onReActive("onReStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        onReActive("onResume");
        // Umeng session tracking needs onResume and onPause to be called in pairs, so the matching
        // call sits in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here lets the next onResume count as a fresh reactivation even when the
        // activity never stopped.
        m_is_onreactive_done = false;
        MobclickAgent.onPause(this);
        // Dismissing on pause keeps the progress dialog from staying attached to a window that is
        // going to the background.
        dismissWaitingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_is_onreactive_done = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_is_onreactive_done = false;
        KwwLog.i("debug_error", "BaseActivity onDestroy fired");
        // Cancels the background work of this screen so it does not keep running after
        // destruction.
        clearTasks();
    }

    public void addTask(AsyncTask task) {
        mTasks.add(task);
    }

    /**
     * Calls cancel(true) on each non-null registered task, allowing a running task's thread to be
     * interrupted; tasks that already finished just report false.
     */
    public void clearTasks() {
        KwwLog.i("cleartask", "task count BA: " + String.valueOf(mTasks.size()));
        for (int i = 0; i < mTasks.size(); i++) {
            if (mTasks.get(i) != null) {
                mTasks.get(i).cancel(true);
            }
        }
        KwwLog.i("cleartask", "task clear BA");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyBoard(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent receives every touch before the child views do, so the keyboard is
        // hidden even when a child view consumes the touch.
        hideKeyBoard(event);
        return super.dispatchTouchEvent(event);
    }

    //隐藏键盘
    private void hideKeyBoard(MotionEvent event) {
        // Only ACTION_DOWN is handled, so a single gesture hides the keyboard once rather than on
        // every move event; it needs a focused view with a window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mImManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Both short forms use the default prompt title; this one also centres the text.
     */
    public void showDialog(String str) {
        showDialog(str, getResources().getString(R.string.dialog_title_tishi), Gravity.CENTER);
    }

    public void showDialog(String str, int gravity) {
        showDialog(str, getResources().getString(R.string.dialog_title_tishi), gravity);
    }

    /**
     * Looks up dialog_text in myDialog's window, so it must run after showDialog has installed the
     * dialog_alert layout.
     */
    public void setDialogMessage(SpannableString spannableString) {
        Window window = myDialog.getWindow();
        TextView alerttext = (TextView) window.findViewById(R.id.dialog_text);
        alerttext.setText(spannableString);
    }

    public void showDialog(String str, String title, int gravity) {
        myDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown first and its content replaced afterwards, so the default
        // AlertDialog layout does not overwrite the custom one.
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setContentView(R.layout.dialog_alert);

        TextView tvContent = (TextView) window.findViewById(R.id.dialog_text);
        tvContent.setGravity(gravity);
        tvContent.setText(str);

        Button btn = (Button) window.findViewById(R.id.btn_ok);
        btn.setVisibility(View.VISIBLE);
        // The OK button only cancels the shared dialog; it stays reusable for the next showDialog
        // call.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }

    public void showErrorDialog(String str) {
        // Unlike showDialog, this creates a new dialog on each call and shows no OK button, so it
        // can only be closed by the dialog's default cancel behaviour.
        AlertDialog eDialog = new AlertDialog.Builder(this).create();
        eDialog.show();
        Window window = eDialog.getWindow();
        window.setContentView(R.layout.dialog_alert);
        TextView alerttext = (TextView) window.findViewById(R.id.dialog_text);
        alerttext.setText(str);
    }

    public void hideWaitingDialog() {
        // Nulling the field lets updateDialogMessage and the next show call know that no dialog is
        // current.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showWaitingDialog() {
        showWaitingDialog(ProgressDialog.STYLE_SPINNER,
                getResources().getString(R.string.waiting), false);
    }

    /**
     * Note the default: with a custom message, an outside touch cancels the dialog, whereas the
     * no-argument form passes false.
     */
    public void showWaitingDialog(String str) {
        showWaitingDialog(ProgressDialog.STYLE_SPINNER, str, true);
    }

    public void showWaitingDialog(Boolean canceled_touch_outside) {
        showWaitingDialog(ProgressDialog.STYLE_SPINNER,
                getResources().getString(R.string.waiting), canceled_touch_outside);
    }

    public void showWaitingDialog(String str, Boolean canceled_touch_outside) {
        showWaitingDialog(ProgressDialog.STYLE_SPINNER, str, canceled_touch_outside);
    }

    public void showWaitingDialog(int style, String str, Boolean canceled_touch_outside) {
        // Any previous waiting dialog is dismissed first, so only one is ever tracked in
        // mProgressDialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(BaseActivity.this);
        mProgressDialog.setProgressStyle(style);
        mProgressDialog.setMessage(str);

        /* shut down async tasks when the progress dialog is canceled */
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs when the user cancels the dialog, by the back key or by an outside touch if
                // allowed, and tries to cancel every registered task; cancel returns false for a
                // task that has already completed.
                for ( AsyncTask<?, ?, ?> task : mTasks ) {
                    if (task != null) {
                        Boolean be_canceled = task.cancel(true);
                        if ( !be_canceled ) {
                            KwwLog.i("taskdebug", "[BaseActivity.mProgressDialog.OnCancelListener] Task canceled failed, typically because it has already completed normally");
                        }
                        else {
                            KwwLog.i("taskdebug", "[BaseActivity.mProgressDialog.OnCancelListener] Task has been canceled!");
                        }
                    }
                }
            }
        });

        // Only the horizontal style shows real progress; the spinner and other styles are set
        // indeterminate.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            mProgressDialog.setIndeterminate(false);
        } else {
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setCanceledOnTouchOutside(canceled_touch_outside);

        mProgressDialog.show();
    }

    public void updateDialogMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    public void dismissWaitingDialog() {
        hideWaitingDialog();
    }

    public String getDateYmd() {
        Calendar calendar = new GregorianCalendar();
        Date trialTime = new Date();
        calendar.setTime(trialTime);
        String year = calendar.get(calendar.YEAR) + "";
        // Calendar.MONTH is zero-based
        String month = (calendar.get(calendar.MONTH) + 1) + "";
        String day = calendar.get(calendar.DATE) + "";
        KwwLog.i("year", calendar.get(calendar.DATE) + "");
        // Fields are joined without zero padding: a month index of 2 becomes 3, and the seventh
        // day gives "-7", not "-07".
        String dateymd = year + "-" + month + "-" + day;
        return dateymd;
    }

    public boolean isNetworkConnected(Context context) {
        // A null context, or no active network, gives false; otherwise the active network's
        // availability is returned.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public void showErrorByToast() {
        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_link_error), Toast.LENGTH_SHORT);
        // This form lifts the toast 150 pixels above the bottom edge, while the other toast
        // helpers use no offset.
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.show();
    }

    public void showErrorByToast(int debugflag) {
        showErrorByToast(String.valueOf(debugflag));
    }

    public void showErrorByToast(String debugflag) {
        Toast toast;
        // In debug builds the caller's flag is appended to the network error text to tell apart
        // where the failure came from.
        if ( Constant.DEBUG_STATUS ) {
            toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_link_error) + " " + debugflag, Toast.LENGTH_SHORT);
        }
        else {
            toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_link_error), Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }


    public void deleteFile(File file) {
        // Deletes depth-first: a directory's children are removed before the directory itself,
        // because a directory must be empty to be deleted.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of Umeng SSO logins come back through here; the handler registered for this
        // requestCode finishes the authorisation, and other request codes find no handler.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Has the public void (View) signature that layouts use for android:onClick, so a back button
     * can close the screen without code.
     */
    public void back(View v) {
        finish();
    }

}
