/*
 * A title bar with a back button, a title and a text button, reporting both button clicks to a
 * CallBack. One constructor takes resource ids, resolved with getString in onCreateView only when
 * nonzero; the other takes strings directly. onClick dispatches on the clicked view's id, and
 * setTitleText and setCompleteButtonText work only after onCreateView, since the views are null
 * before it.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.widget.IcsMenu;

@SuppressLint("ValidFragment")
public class TitleBarFragmentBC extends Fragment implements View.OnClickListener {

    private TextView tv_title;
    private Button btn_ok;
    private ImageButton btn_back;

    private IcsMenu mIcsMenu;

    private String m_title = "";
    private String m_complete_text = "";
    private int m_complete_res = 0;
    private int m_title_res = 0;
    private int m_complete_text_res = 0;

    private CallBack mCallBack = null;
    public void setCallBack(CallBack callback){
        mCallBack = callback;
    }
    public interface CallBack {
        public abstract void onViewCreated(View view);
        public abstract void onCompleteClick(View view);
        public abstract void onBackCLick(View view);
    }

    /**
     * The texts are resolved from their resource ids when the view is created.
     */
    public TitleBarFragmentBC(int title_res, int complete_text_res, int complete_res){
        m_title_res = title_res;
        m_complete_text_res = complete_text_res;
        m_complete_res =  complete_res;
    }
    /**
     * The resource ids stay 0 here, so onCreateView keeps these strings as given.
     */
    public TitleBarFragmentBC(String title, String complete_text, int complete_res){
        m_title = title;
        m_complete_text = complete_text;
        m_complete_res = complete_res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.titlebar_fragment_bc, container, false);

        // A nonzero resource id wins over any string already stored.
        if(m_title_res != 0){
            m_title = getString(m_title_res);
        }
        if(m_complete_text_res != 0){
            m_complete_text = getString(m_complete_text_res);
        }

        btn_ok = (Button) mView.findViewById(R.id.btn_setting);
        btn_ok.setOnClickListener(this);
        btn_ok.setText(m_complete_text);
        btn_ok.setVisibility(View.VISIBLE);

        btn_back = (ImageButton)mView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        tv_title = (TextView) mView.findViewById(R.id.title);
        tv_title.setText(m_title);

        // Called after both buttons and the title are set, so the callback can adjust them.
        if(mCallBack!= null){
            mCallBack.onViewCreated(mView);
        }

        return mView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    /**
     * Each button reports only when a callback is set; clicks from other views fall through to
     * default.
     */
    @Override
    public void onClick(View v){
        int resId = v.getId();
        switch (resId) {
            case R.id.btn_back:
                if(mCallBack!= null){
                    mCallBack.onBackCLick(v);
                }
                break;
            case R.id.btn_setting:
                if(mCallBack!= null){
                    mCallBack.onCompleteClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * tv_title exists only after onCreateView, so calling this earlier fails.
     */
    public void setTitleText(String value){
        tv_title.setText(value);
    }
    public void setCompleteButtonText(String value){
        btn_ok.setText(value);
    }

    public Button getBtn_ok() {
        return btn_ok;
    }

    public ImageButton getBtn_back() {
        return btn_back;
    }
}
