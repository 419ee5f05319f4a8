/*
 * Shows a quan's fee settings as two rows, a fee row and a trial-period row, and lets the user
 * pick the fee value from a bottom dialog. Tapping the fee row builds a Dialog with one generated
 * button per entry of the feeset_options array. Tapping one of those buttons copies its text into
 * the fee row's value field and closes the dialog. The host passes the QuanInfo and a context
 * through setData, and the context is later used to read the options array.
 */
package com.renvefen.renvefen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanFeeSetFragment extends Fragment {

    private LinearLayout box_feeset_on;
    private LinearLayout boox_feeset_on;
    private TextView tv_feeset_on_value;

    private LinearLayout boox_trial_period;
    private LinearLayout box_trial_period;
    private TextView tv_trial_period_value;

    private View mView = null;
    private QuanInfo mQuanInfo = null;
    private Context mContext = null;

    /**
     * Reads only the "quaninfo" and "context" keys; an absent key leaves that field unchanged.
     */
    public void setData(HashMap<String, Object> hm) {
        if (hm.containsKey("quaninfo")) {
            mQuanInfo = (QuanInfo) hm.get("quaninfo");
        }
        if (hm.containsKey("context")) {
            mContext = (Context) hm.get("context");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.quan_feeset_fragment, container, false);

        box_feeset_on = (LinearLayout) mView.findViewById(R.id.box_feeset_on);
        boox_feeset_on = (LinearLayout) mView.findViewById(R.id.boox_feeset_on);
        tv_feeset_on_value = (TextView) mView.findViewById(R.id.tv_feeset_on_value);
        box_feeset_on.setVisibility(View.VISIBLE);
        box_feeset_on.setOnClickListener(listener);

        box_trial_period = (LinearLayout) mView.findViewById(R.id.box_trial_period);
        boox_trial_period = (LinearLayout) mView.findViewById(R.id.boox_trial_period);
        tv_trial_period_value = (TextView) mView.findViewById(R.id.tv_trial_period_value);
        // Only the fee row gets a click listener; the trial-period row is made visible but gets no
        // listener here.
        box_trial_period.setVisibility(View.VISIBLE);

        TextView AFEESET_text_c = ((TextView) mView.findViewById(R.id.AFEESET_text_c));

        // Fake bold thickens the text through its Paint without needing a bold typeface.
        AFEESET_text_c.getPaint().setFakeBoldText(true);

        dealwithSeparator();

        return mView;
    }

    /**
     * Shared by the fee row and by the dialog's cancel button. The cancel case relies on
     * dialog_feesetoptions being set, which holds because that button exists only inside the
     * dialog.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_feesetoptions_cancel:
                dialog_feesetoptions.dismiss();
                break;
            case R.id.box_feeset_on:
                showFeeSelectDialog();
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides each view tagged "settinggroup" unless at least one of its "settingitem" views is
     * visible; a group with no such items becomes GONE. It runs after both rows have been made
     * visible.
     */
    private void dealwithSeparator() {
        ArrayList<View> groups = Utility.getViewsByTag((ViewGroup) mView,
                "settinggroup");

        for (View group : groups) {
            Boolean anyone_visible = false;
            ArrayList<View> items = Utility.getViewsByTag((ViewGroup) group,
                    "settingitem");
            for (View item : items) {
                if (item.getVisibility() == View.VISIBLE) {
                    anyone_visible = true;
                    break;
                }
            }
            group.setVisibility(anyone_visible == true ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * Holds the most recently shown options dialog so the cancel and option listeners can dismiss
     * it; each tap on the fee row replaces it with a new one.
     */
    private Dialog dialog_feesetoptions = null;
    private void showFeeSelectDialog() {
        
        // Uses mContext from setData, so setData with a "context" key must have been called before
        // the row is tapped.
        String[] feeset_options = mContext.getResources().getStringArray(R.array.feeset_options);
        
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_feesetoptions, null);
        
        Button btnExample = (Button) layout.findViewById(R.id.btn_example);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.linearbox);

        // Each generated button copies the layout params of the btn_example template and stores
        // its own text as its tag, which the option listener reads back. Inserting at index 0
        // reverses the order: options A, B, C are listed as C, B, A, ahead of whatever the box
        // already holds.
        for (int i = 0; i < feeset_options.length; i++) {

            String feestring = feeset_options[i];

            Button btn = new Button(layout.getContext());
            btn.setLayoutParams(btnExample.getLayoutParams());
            btn.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.btn_style_alert_dialog_button));
            btn.setTextAppearance(layout.getContext(),R.style.BsudBtnNormal);
            btn.setVisibility(View.VISIBLE);
            btn.setTag(feestring);
            btn.setOnClickListener(listener_phone_number);
            btn.setText(feestring);

            ll.addView(btn, 0);
        }
        ll.invalidate();

        dialog_feesetoptions = new Dialog(getActivity(), R.style.dialog_noborder);
        dialog_feesetoptions.setContentView(layout);
        Window window = dialog_feesetoptions.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        // The width is set after show(), and the display's full width in pixels is copied into the
        // window attributes so the dialog spans the screen.
        dialog_feesetoptions.show();
        
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog_feesetoptions
                .getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog_feesetoptions.getWindow().setAttributes(lp);
        
        // The cancel button goes to the shared listener, which dismisses this dialog.
        Button btn_feesetoptions_cancel = (Button) layout.findViewById(R.id.btn_feesetoptions_cancel);
        btn_feesetoptions_cancel.setOnClickListener(listener);
    }
    
    /**
     * Handles every generated option button: the tag carries the option text, which becomes the
     * fee value before the dialog closes.
     */
    View.OnClickListener listener_phone_number = new View.OnClickListener() {
        public void onClick(View v) {
            feeoptionSelected(((String) v.getTag()));
            dialog_feesetoptions.dismiss();
        }
    };
    
    /**
     * Only the visible value changes; no field and no QuanInfo is updated here.
     */
    private void feeoptionSelected(String feestrinng) {
        tv_feeset_on_value.setText(feestrinng);
    }
}
