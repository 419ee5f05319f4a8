/*
 * Provides a title bar fragment whose back and OK buttons pass their clicks to an optional
 * Callback, while its title text is set from outside. The host should register the callback with
 * setCallBack before the view is inflated, so that onCreate is reported once the views are bound.
 * The button getters and setPageTitle rely on fields that are only filled in onCreateView.
 */
package com.renvefen.renvefen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

// 标准的标题栏
public class TopbarNormalFragment extends Fragment
{
	private View mView=null;
	private Callback mCallback;
	private Button btn_back;
	private Button btn_ok;
	private TextView tv_pagetitle;
	public Button getBtnBack(){
		return this.btn_back;
	}
	public Button getBtnOK(){
		return this.btn_ok;
	}
	/**
	 * tv_pagetitle is only assigned in onCreateView, so this call needs the fragment's view to
	 * exist first.
	 */
	public void setPageTitle(String title){
		tv_pagetitle.setText(title);
	}
	/**
	 * One listener serves both buttons and dispatches on view id; a click with no callback set is
	 * ignored.
	 */
	private View.OnClickListener listener=new View.OnClickListener()
	{
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_back:
            	if (mCallback!=null){
            		mCallback.onBack();
            	}
            	break;
            case R.id.btn_ok:
            	if (mCallback!=null){
            		mCallback.onOk();
            	}
            	break;
            }
        }
    };
    public interface Callback 
    {
		public void onCreate();
    	public void onBack();
    	public void onOk();
    }
    public void setCallBack(Callback callback){
		mCallback=callback;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	mView = inflater.inflate(R.layout.include_iosstylehead, container,false);

        btn_back = (Button)mView.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(listener);
        btn_ok = (Button)mView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(listener);
        tv_pagetitle = (TextView)mView.findViewById(R.id.page_title);
        tv_pagetitle.setText("");
        
        // Fires after the buttons and title are bound, so the callback may already call
        // setPageTitle or the button getters here.
        if (mCallback!=null){
    		mCallback.onCreate();
    	}
		return mView;
    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
