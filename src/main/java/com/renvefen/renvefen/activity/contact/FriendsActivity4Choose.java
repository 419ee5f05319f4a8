/*
 * Reuses FriendsActivity as a chooser. onCreate copies options from the intent extras into the
 * inherited filter fields before the inherited onCreate runs. Picking a quan returns its id, name
 * and member count to the caller as RESULT_OK. Friend clicks and onFriendsShow do nothing here,
 * and back returns RESULT_CANCELED with no data.
 */
package com.renvefen.renvefen.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.CntInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;

public class FriendsActivity4Choose extends FriendsActivity {

    private String sendto_type = "";
    private String sendto_data = "";
    private Boolean m_preset_noclick = false;//取消预设部分的单击事件
    private String m_page_title = "";
    private Boolean is_show_xpy=true;
    private Boolean is_show_quan=true;
    private Boolean is_show_kww=true;
    private String is_show_inquanids=null;
    private QuanInfo mQuanInfo =null;
    @Override
    protected void onFriendsShow() {

    }

    @Override
    protected void onFriendItemClick(View v, CntInfo cinfo) {

    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        m_page_title = getResources().getString(R.string.title_sendto);

        // Each extra is optional and is read only when its key is present, so missing keys keep
        // the defaults set on the fields.
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("sendto_type")) {
            sendto_type = bundle.getString("sendto_type");
            sendto_data = bundle.getString("sendto_data");
        }
        if(bundle.containsKey("title")) m_page_title = bundle.getString("title");
        if(bundle.containsKey("is_show_xpy")) is_show_xpy = bundle.getBoolean("is_show_xpy");
        if(bundle.containsKey("is_show_quan")) is_show_quan = bundle.getBoolean("is_show_quan");
        if(bundle.containsKey("is_show_kww")) {
            is_show_kww = bundle.getBoolean("is_show_kww");
            if(!is_show_kww) {
                // Only a false is_show_kww sets this condition; a true or missing value leaves
                // m_friends_cdn as inherited.
                m_friends_cdn = "id<>'"+String.valueOf(10000)+"'";
            }
        }
        if(bundle.containsKey("is_show_inquanids")) {
            is_show_inquanids = bundle.getString("is_show_inquanids");
            if(is_show_inquanids!=null) {
                if (!is_show_inquanids.equals("")) {
                    // split with limit -1 keeps empty trailing parts, and sqlEscapeString quotes
                    // each part; for example, "3,7" gives id in ('3','7') and "3," gives id in
                    // ('3','').
                    String[] quanIds = is_show_inquanids.split(",", -1);
                    StringBuilder quanIdList = new StringBuilder();
                    for (int i = 0; i < quanIds.length; i++) {
                        if (i > 0) quanIdList.append(",");
                        quanIdList.append(DatabaseUtils.sqlEscapeString(quanIds[i]));
                    }
                    m_quan_cdn = "id in (" + quanIdList.toString() + ")";
                }else{
                    // An empty string sets is_show_quan to false and leaves m_quan_cdn unset, so
                    // no empty IN () condition is built.
                    is_show_quan = false;
                }
            }
        }
        if(bundle.containsKey("preset_noclick")) m_preset_noclick = bundle.getBoolean("preset_noclick");

        //获取例表中预设选项的id的列表
        if(bundle.containsKey("pre_selids"))    m_pre_selids = bundle.getStringArrayList("pre_selids");




        if (bundle.containsKey("quaninfo"))
            mQuanInfo= bundle.getParcelable("quaninfo");


        mUsedFor = "sendto";
        // Everything above is assigned before super.onCreate, so the inherited setup already sees
        // mUsedFor, the conditions and m_pre_selids.
        super.onCreate(savedInstanceState);


        mUsedFor = "sendto";
        if (bundle.containsKey("is_show_tip_addfriend")){


        }
        mUsedFor = "sendto";

        // Placed after super.onCreate, so llXpy is only touched once the inherited setup has run.
        if (!is_show_xpy) {
            llXpy.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onQuanItemClick(View v, CntInfo cinfo) {
        LocalQuan lq=new LocalQuan(mContext);
        // The quan must exist in LocalQuan to supply its member count; with no local record, the
        // click does nothing and the screen stays open.
        QuanInfo qfo=lq.getById(cinfo.getId());
        if (qfo!=null) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("is_all", false);
            bundle.putString("quan_id", cinfo.getId());
            bundle.putString("quan_name", cinfo.getName());
            bundle.putInt("quan_member_count", qfo.getMemberCount());

            withDataBack(bundle);
        }
    }
    private void withDataBack(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);

        // The caller receives RESULT_OK with this bundle in onActivityResult; is_all is always
        // false from this screen.
        setResult(Activity.RESULT_OK, intent);
        this.finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
    private void onlyBack() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);

        this.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    public void onBackPressed() {

        onlyBack();
    }

}
