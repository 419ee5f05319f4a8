/*
 * Shows a group's type icon, name and a description line taken from the fragment arguments.
 * onCreateView inflates the layout, reads the "quaninfo" parcelable and the "text1" and
 * "qrcode_content" strings, then showInfo fills the views, so the arguments must be set before the
 * fragment is shown.
 */
package com.renvefen.renvefen.fragment.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.QuanInfo;

public class QuanQrCodeFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private String mQrCodeContent = "";
    private QuanInfo mQuanInfo;
    private String mText1 = "";

    private CallBack mCallBack = null;
    public void setCallBack(CallBack callback){
        mCallBack = callback;
    }
    public interface CallBack {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        mView = inflater.inflate(R.layout.quan_qrcode_fragment, container, false);
        // showInfo dereferences this object, so "quaninfo" must be present in the arguments.
        mQuanInfo = args.getParcelable("quaninfo");
        mText1 = args.getString("text1","");
        mQrCodeContent = args.getString("qrcode_content","");

        showInfo();


        return mView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    private void showInfo(){
        int quantype_icon_resid = -1;
        // Types 0, 1, 2 and 4 each map to their own drawable; any other type keeps the id at -1.
        switch (mQuanInfo.getTheType()){
            case 0:{
                quantype_icon_resid = R.drawable.quantype_0;
                break;
            }
            case 1:{
                quantype_icon_resid = R.drawable.quantype_1;
                break;
            }
            case 2:{
                quantype_icon_resid = R.drawable.quantype_2;
                break;
            }
            case 4:{
                quantype_icon_resid = R.drawable.quantype_4;
                break;
            }
            default:
                break;
        }


        ImageView iv_quantype_icon = ((ImageView)mView.findViewById(R.id.iv_quantype_icon));
        iv_quantype_icon.setImageResource(quantype_icon_resid);
        ((TextView)mView.findViewById(R.id.tv_quanname)).setText(mQuanInfo.getName());
        ((TextView)mView.findViewById(R.id.tv_desc)).setText(mText1);
    }
}
