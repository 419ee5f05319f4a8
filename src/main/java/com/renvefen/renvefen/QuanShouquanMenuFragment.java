/*
 * Shows a menu of privilege rows for the QuanInfo passed in through setData, each row carrying a
 * member count followed by the unit_ren string. onCreateView binds every row and hides it. It then
 * reveals the k_ rows only for type 2 and the c_ rows only for type 1, in both cases when
 * AppFunc.isQuanMaster accepts the QuanInfo's uid. Next it asks the server for counts through
 * quan_privilege_membercount and hides any settinggroup left with no visible item.
 * onActivityResult later refreshes counts one row at a time, and setData must run before the view
 * is created because mQuanInfo and mContext are read there.
 */
package com.renvefen.renvefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanShouquanMenuFragment extends Fragment {
    /**
     * Root inflated in onCreateView; onActivityResult and dealwithSeparator search it by id or by
     * tag, so neither can work before the view exists.
     */
    private View mView = null;

    /**
     * Set only through setData. onCreateView, getPrivilegesMemberCount and the response handler
     * all dereference it without a check, so it must be non-null by the time the view is created.
     */
    private QuanInfo mQuanInfo = null;
    /**
     * Context handed to Request and to CustomToast. It comes from setData rather than getActivity,
     * so it stays null if the map has no context entry.
     */
    private Context mContext = null;

    //获取传值
    public void setData(HashMap<String, Object> hm) {
        if (hm.containsKey("quaninfo")) {
            mQuanInfo = (QuanInfo)hm.get("quaninfo");
        }
        if (hm.containsKey("context")) {
            mContext = (Context)hm.get("context");
        }
    }

    /**
     * For each row, box_ is the LinearLayout whose visibility and click listener are set, and tv_
     * holds the count text. The k_ rows form the set that can be made visible for type 2.
     */
    private LinearLayout box_k_quanzxx, boox_k_quanzxx;
    private TextView tv_k_quanzxx_value;

    private LinearLayout box_k_quanyxx, boox_k_quanyxx;
    private TextView tv_k_quanyxx_value;

    private LinearLayout box_k_hudtjck, boox_k_hudtjck;
    private TextView tv_k_hudtjck_value;

    private LinearLayout box_k_banjnrck, boox_k_banjnrck;
    private TextView tv_k_banjnrck_value;

    private LinearLayout box_k_shoucdyszswz, boox_k_shoucdyszswz;
    private TextView tv_k_shoucdyszswz_value;

    private LinearLayout box_k_wwdatjhck, boox_k_wwdatjhck;
    private TextView tv_k_wwdatjhck_value;

    private LinearLayout box_k_jiesyzxx, boox_k_jiesyzxx;
    private TextView tv_k_jiesyzxx_value;

    private LinearLayout box_k_jiesryzx, boox_k_jiesryzx;
    private TextView tv_k_jiesryzx_value;

    private LinearLayout box_k_chengyxxck, boox_k_chengyxxck;
    private TextView tv_k_chengyxxck_value;

    private LinearLayout box_k_bbczda, boox_k_bbczda;
    private TextView tv_k_bbczda_value;


    /**
     * The c_ rows mirror the k_ ones but are made visible for type 1. c_quanzxx and k_quanzxx
     * share privilege id 101, both in the click handler and in the count response.
     */
    private LinearLayout box_c_quanzxx, boox_c_quanzxx;
    private TextView tv_c_quanzxx_value;

    private LinearLayout box_c_mianfcy, boox_c_mianfcy;
    private TextView tv_c_mianfcy_value;

    private LinearLayout box_c_chengyxxck, boox_c_chengyxxck;
    private TextView tv_c_chengyxxck_value;

    private LinearLayout box_c_banjwwdack, boox_c_banjwwdack;
    private TextView tv_c_banjwwdack_value;

    private LinearLayout box_c_bbczda, boox_c_bbczda;
    private TextView tv_c_bbczda_value;

    /**
     * One listener serves every row and tells rows apart by view id. A new row therefore needs
     * both a case here and a setOnClickListener call in onCreateView.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            int privilegeid = 0;
            Intent intent = new Intent();
            // Maps the clicked row to its numeric privilege id and a title resource. The same
            // numbers are the keys of count_items in the server response and the request codes
            // accepted by onActivityResult. A view id not listed leaves privilegeid at 0 and the
            // bundle without a title.
            switch(v.getId()) {
                case R.id.box_k_quanzxx:
                    privilegeid = 101;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_quanzxx));
                    break;
                case R.id.box_k_quanyxx:
                    privilegeid = 102;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_quanyxx));
                    break;
                case R.id.box_k_hudtjck:
                    privilegeid = 201;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_hudtjck));
                    break;
                case R.id.box_k_banjnrck:
                    privilegeid = 202;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_banjnrck));
                    break;
                case R.id.box_k_shoucdyszswz:
                    privilegeid = 203;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_shoucdyszswz));
                    break;
                case R.id.box_k_wwdatjhck:
                    privilegeid = 205;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_wwdatjhck));
                    break;
                case R.id.box_k_jiesyzxx:
                    privilegeid = 208;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_jiesyzxx));
                    break;
                case R.id.box_k_jiesryzx:
                    privilegeid = 209;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_jiesryzx));
                    break;
                case R.id.box_k_chengyxxck:
                    privilegeid = 207;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_chengyxxck));
                    break;
                case R.id.box_k_bbczda:
                    privilegeid = 211;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_k_bbczda));
                    break;

                // The c_ cases reuse 101 for quanzxx, so both quanzxx rows map to one count key.
                case R.id.box_c_quanzxx:
                    privilegeid = 101;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_c_quanzxx));
                    break;
                case R.id.box_c_mianfcy:
                    privilegeid = 301;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_c_mianfcy));
                    break;
                case R.id.box_c_chengyxxck:
                    privilegeid = 206;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_c_chengyxxck));
                    break;
                case R.id.box_c_banjwwdack:
                    privilegeid = 204;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_c_banjwwdack));
                    break;
                case R.id.box_c_bbczda:
                    privilegeid = 210;
                    bundle.putString("title", getResources().getString(R.string.AQSQ_c_bbczda));
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        mView = inflater.inflate(R.layout.quan_shouquan_menu_fragment, container, false);

        box_k_chengyxxck = (LinearLayout)mView.findViewById(R.id.box_k_chengyxxck);
        boox_k_chengyxxck = (LinearLayout)mView.findViewById(R.id.boox_k_chengyxxck);
        tv_k_chengyxxck_value = (TextView)mView.findViewById(R.id.tv_k_chengyxxck_value);
        // Each count label starts at 0 followed by unit_ren, so a row reads as zero until the
        // server response or an activity result overwrites it.
        tv_k_chengyxxck_value.setText("0" + getResources().getString(R.string.unit_ren));
        // Hidden first, then revealed only when the QuanInfo is type 2 and isQuanMaster accepts
        // its uid. The listener is attached in the same branch, so rows that fail the test also
        // get no click handling.
        box_k_chengyxxck.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_chengyxxck.setVisibility(View.VISIBLE);
            box_k_chengyxxck.setOnClickListener(listener);
        }

        box_k_hudtjck = (LinearLayout)mView.findViewById(R.id.box_k_hudtjck);
        boox_k_hudtjck = (LinearLayout)mView.findViewById(R.id.boox_k_hudtjck);
        tv_k_hudtjck_value = (TextView)mView.findViewById(R.id.tv_k_hudtjck_value);
        tv_k_hudtjck_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_hudtjck.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_hudtjck.setVisibility(View.VISIBLE);
            box_k_hudtjck.setOnClickListener(listener);
        }

        box_k_banjnrck = (LinearLayout)mView.findViewById(R.id.box_k_banjnrck);
        boox_k_banjnrck = (LinearLayout)mView.findViewById(R.id.boox_k_banjnrck);
        tv_k_banjnrck_value = (TextView)mView.findViewById(R.id.tv_k_banjnrck_value);
        tv_k_banjnrck_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_banjnrck.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_banjnrck.setVisibility(View.VISIBLE);
            box_k_banjnrck.setOnClickListener(listener);
        }

        box_k_shoucdyszswz = (LinearLayout)mView.findViewById(R.id.box_k_shoucdyszswz);
        boox_k_shoucdyszswz = (LinearLayout)mView.findViewById(R.id.boox_k_shoucdyszswz);
        tv_k_shoucdyszswz_value = (TextView)mView.findViewById(R.id.tv_k_shoucdyszswz_value);
        tv_k_shoucdyszswz_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_shoucdyszswz.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_shoucdyszswz.setVisibility(View.VISIBLE);
            box_k_shoucdyszswz.setOnClickListener(listener);
        }

        box_k_wwdatjhck = (LinearLayout)mView.findViewById(R.id.box_k_wwdatjhck);
        boox_k_wwdatjhck = (LinearLayout)mView.findViewById(R.id.boox_k_wwdatjhck);
        tv_k_wwdatjhck_value = (TextView)mView.findViewById(R.id.tv_k_wwdatjhck_value);
        tv_k_wwdatjhck_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_wwdatjhck.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_wwdatjhck.setVisibility(View.GONE);
            box_k_wwdatjhck.setOnClickListener(listener);
        }

        box_k_jiesyzxx = (LinearLayout)mView.findViewById(R.id.box_k_jiesyzxx);
        boox_k_jiesyzxx = (LinearLayout)mView.findViewById(R.id.boox_k_jiesyzxx);
        tv_k_jiesyzxx_value = (TextView)mView.findViewById(R.id.tv_k_jiesyzxx_value);
        tv_k_jiesyzxx_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_jiesyzxx.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_jiesyzxx.setVisibility(View.VISIBLE);
            box_k_jiesyzxx.setOnClickListener(listener);
        }

        box_k_jiesryzx = (LinearLayout)mView.findViewById(R.id.box_k_jiesryzx);
        boox_k_jiesryzx = (LinearLayout)mView.findViewById(R.id.boox_k_jiesryzx);
        tv_k_jiesryzx_value = (TextView)mView.findViewById(R.id.tv_k_jiesryzx_value);
        tv_k_jiesryzx_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_jiesryzx.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_jiesryzx.setVisibility(View.VISIBLE);
            box_k_jiesryzx.setOnClickListener(listener);
        }

        box_k_quanzxx = (LinearLayout)mView.findViewById(R.id.box_k_quanzxx);
        boox_k_quanzxx = (LinearLayout)mView.findViewById(R.id.boox_k_quanzxx);
        tv_k_quanzxx_value = (TextView)mView.findViewById(R.id.tv_k_quanzxx_value);
        tv_k_quanzxx_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_quanzxx.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_quanzxx.setVisibility(View.VISIBLE);
            box_k_quanzxx.setOnClickListener(listener);
        }

        box_k_quanyxx = (LinearLayout)mView.findViewById(R.id.box_k_quanyxx);
        boox_k_quanyxx = (LinearLayout)mView.findViewById(R.id.boox_k_quanyxx);
        tv_k_quanyxx_value = (TextView)mView.findViewById(R.id.tv_k_quanyxx_value);
        tv_k_quanyxx_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_quanyxx.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_quanyxx.setVisibility(View.VISIBLE);
            box_k_quanyxx.setOnClickListener(listener);
        }

        box_c_mianfcy = (LinearLayout)mView.findViewById(R.id.box_c_mianfcy);
        boox_c_mianfcy = (LinearLayout)mView.findViewById(R.id.boox_c_mianfcy);
        tv_c_mianfcy_value = (TextView)mView.findViewById(R.id.tv_c_mianfcy_value);
        tv_c_mianfcy_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_c_mianfcy.setVisibility(View.GONE);
        // The c_ rows test type 1 instead of 2, so for any one QuanInfo at most one of the two
        // groups can show.
        if (mQuanInfo.getTheType() == 1 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_c_mianfcy.setVisibility(View.GONE);
            box_c_mianfcy.setOnClickListener(listener);
        }

        box_c_quanzxx = (LinearLayout)mView.findViewById(R.id.box_c_quanzxx);
        boox_c_quanzxx = (LinearLayout)mView.findViewById(R.id.boox_c_quanzxx);
        tv_c_quanzxx_value = (TextView)mView.findViewById(R.id.tv_c_quanzxx_value);
        tv_c_quanzxx_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_c_quanzxx.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 1 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_c_quanzxx.setVisibility(View.VISIBLE);
            box_c_quanzxx.setOnClickListener(listener);
        }

        box_c_chengyxxck = (LinearLayout)mView.findViewById(R.id.box_c_chengyxxck);
        boox_c_chengyxxck = (LinearLayout)mView.findViewById(R.id.boox_c_chengyxxck);
        tv_c_chengyxxck_value = (TextView)mView.findViewById(R.id.tv_c_chengyxxck_value);
        tv_c_chengyxxck_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_c_chengyxxck.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 1 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_c_chengyxxck.setVisibility(View.VISIBLE);
            box_c_chengyxxck.setOnClickListener(listener);
        }

        box_c_banjwwdack = (LinearLayout)mView.findViewById(R.id.box_c_banjwwdack);
        boox_c_banjwwdack = (LinearLayout)mView.findViewById(R.id.boox_c_banjwwdack);
        tv_c_banjwwdack_value = (TextView)mView.findViewById(R.id.tv_c_banjwwdack_value);
        tv_c_banjwwdack_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_c_banjwwdack.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 1 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_c_banjwwdack.setVisibility(View.GONE);
            box_c_banjwwdack.setOnClickListener(listener);
        }

        box_k_bbczda = (LinearLayout)mView.findViewById(R.id.box_k_bbczda);
        boox_k_bbczda = (LinearLayout)mView.findViewById(R.id.boox_k_bbczda);
        tv_k_bbczda_value = (TextView)mView.findViewById(R.id.tv_k_bbczda_value);
        tv_k_bbczda_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_k_bbczda.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 2 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_k_bbczda.setVisibility(View.VISIBLE);
            box_k_bbczda.setOnClickListener(listener);
        }

        box_c_bbczda = (LinearLayout)mView.findViewById(R.id.box_c_bbczda);
        boox_c_bbczda = (LinearLayout)mView.findViewById(R.id.boox_c_bbczda);
        tv_c_bbczda_value = (TextView)mView.findViewById(R.id.tv_c_bbczda_value);
        tv_c_bbczda_value.setText("0" + getResources().getString(R.string.unit_ren));
        box_c_bbczda.setVisibility(View.GONE);
        if (mQuanInfo.getTheType() == 1 && AppFunc.isQuanMaster(mQuanInfo.getUid())) {
            box_c_bbczda.setVisibility(View.VISIBLE);
            box_c_bbczda.setOnClickListener(listener);
        }

        //获取各个权限的成员数量
        getPrivilegesMemberCount();

        //处理分隔条显示隐藏
        dealwithSeparator();

        // The view is returned before the count response arrives. The response handler later
        // writes through the tv_ fields bound above, so those lookups must stay ahead of the
        // getPrivilegesMemberCount call.
        return mView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    //获取各个权限的成员数量
    private void getPrivilegesMemberCount() {
        // Request is subclassed inline so that the response lands in onRequestSuccess, which
        // reaches this fragment's tv_ fields and mQuanInfo directly.
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                try {
                    // A response whose svbody is absent or null changes nothing, leaving every
                    // label at its current text.
                    if (!resp.isNull("svbody")) {
                        JSONObject svbody = resp.getJSONObject("svbody");
                        JSONObject countitems = svbody.getJSONObject("count_items");
                        // All fourteen keys are read before any label is written. getInt throws
                        // JSONException for a missing or non-numeric value, so one absent key
                        // leaves every label untouched and shows the exception_analyze toast.
                        int c101 = countitems.getInt("101");
                        int c102 = countitems.getInt("102");
                        int c201 = countitems.getInt("201");
                        int c202 = countitems.getInt("202");
                        int c203 = countitems.getInt("203");
                        int c204 = countitems.getInt("204");
                        int c205 = countitems.getInt("205");
                        int c206 = countitems.getInt("206");
                        int c207 = countitems.getInt("207");
                        int c208 = countitems.getInt("208");
                        int c209 = countitems.getInt("209");
                        int c210 = countitems.getInt("210");
                        int c211 = countitems.getInt("211");
                        int c301 = countitems.getInt("301");

                        // Only the labels of the group made visible for this type are filled. For
                        // example, with type 2 and count_items holding "201": 5, the hudtjck label
                        // becomes 5 followed by unit_ren, while c301 is read but not shown. Types
                        // other than 1 and 2 write nothing.
                        switch (mQuanInfo.getTheType()) {
                            case 1:
                                tv_c_mianfcy_value.setText(String.valueOf(c301) + getResources().getString(R.string.unit_ren));
                                tv_c_quanzxx_value.setText(String.valueOf(c101) + getResources().getString(R.string.unit_ren));
                                tv_c_banjwwdack_value.setText(String.valueOf(c204) + getResources().getString(R.string.unit_ren));
                                tv_c_chengyxxck_value.setText(String.valueOf(c206) + getResources().getString(R.string.unit_ren));
                                tv_c_bbczda_value.setText(String.valueOf(c210) + getResources().getString(R.string.unit_ren));
                                break;
                            case 2:
                                tv_k_hudtjck_value.setText(String.valueOf(c201) + getResources().getString(R.string.unit_ren));
                                tv_k_banjnrck_value.setText(String.valueOf(c202) + getResources().getString(R.string.unit_ren));
                                tv_k_shoucdyszswz_value.setText(String.valueOf(c203) + getResources().getString(R.string.unit_ren));
                                tv_k_wwdatjhck_value.setText(String.valueOf(c205) + getResources().getString(R.string.unit_ren));

                                tv_k_quanzxx_value.setText(String.valueOf(c101) + getResources().getString(R.string.unit_ren));
                                tv_k_quanyxx_value.setText(String.valueOf(c102) + getResources().getString(R.string.unit_ren));
                                tv_k_chengyxxck_value.setText(String.valueOf(c207) + getResources().getString(R.string.unit_ren));
                                tv_k_jiesyzxx_value.setText(String.valueOf(c208) + getResources().getString(R.string.unit_ren));
                                tv_k_jiesryzx_value.setText(String.valueOf(c209) + getResources().getString(R.string.unit_ren));

                                tv_k_bbczda_value.setText(String.valueOf(c211) + getResources().getString(R.string.unit_ren));
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are logged and reported with a 2000 ms toast; the labels keep
                    // whatever they showed before.
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
                }
            }
        };
        // The request body carries only the QuanInfo id under the key id, for example {"id": 12}.
        JSONObject jsonV = new JSONObject();
        try {
            jsonV.put("id", mQuanInfo.getId());
            // The waiting dialog is attached through this fragment's manager before the request
            // starts. This holds while onCreateView runs, which is where the method is called.
            request.showFragmentWaitingDialog(getFragmentManager(), R.string.progress_waiting, false);
            request.request("quan_privilege_membercount", jsonV);
        } catch (JSONException e) {
            CustomToast.showToast(mContext, R.string.exception_analyze, 2000);
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
            case 102:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 301:
                Activity activity = getActivity();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // On RESULT_OK the extras name the label to update: element_id is a view
                        // id inside mView, and count is the new member count.
                        Bundle resbundle = data.getExtras();
                        int element_id = resbundle.getInt("element_id");

                        // Bundle.getInt yields 0 for a missing key, so extras without element_id
                        // skip the update, and a missing count shows as 0. For example, element_id
                        // set to R.id.tv_k_hudtjck_value with count 3 makes that label read 3
                        // followed by unit_ren.
                        if (element_id > 0) {
                            int count = resbundle.getInt("count");
                            TextView tvValue = (TextView)mView.findViewById(element_id);
                            tvValue.setText(String.valueOf(count) + getResources().getString(R.string.unit_ren));
                        }

                        break;

                    // A cancelled result leaves every label as it was.
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    //处理分隔条显示隐藏
    private void dealwithSeparator() {
        //获得所有的group
        ArrayList<View> groupList = Utility.getViewsByTag((ViewGroup) mView, "settinggroup");
        // A group stays visible if at least one of its settingitem views is VISIBLE. A group with
        // no items, or with only INVISIBLE or GONE items, is set GONE.
        for (View vgControlGroup : groupList) {
            Boolean anyone_visible = false;
            //获得group下所有item
            ArrayList<View> itemlist = Utility.getViewsByTag((ViewGroup) vgControlGroup, "settingitem");
            // Stops at the first visible item, since one is enough to keep the group shown.
            for (View vItem : itemlist) {
                if (vItem.getVisibility() == View.VISIBLE) {
                    anyone_visible = true;
                    break;
                }
            }
            vgControlGroup.setVisibility(anyone_visible ? View.VISIBLE : View.GONE);
        }
    }
}
