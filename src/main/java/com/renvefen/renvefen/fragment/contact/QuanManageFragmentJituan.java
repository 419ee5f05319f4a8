/*
 * Adds news, show and child-quan rows to the work-group management panel. onCreateView wires the
 * news and show rows. showQuanInfo runs the parent's rules first and then sets visibilities, so
 * for rows both touch, its settings win. onClick hands each click to the parent first, then opens
 * the screen matching the row, passing the current quan's id and name as extras.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.contact.QuanChildManage;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.QuanUtility;

@SuppressLint("ValidFragment")
public class QuanManageFragmentJituan extends QuanManageFragmentWork implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	
	/**
	 * Row that opens the quan's feed list; it is looked up once in onCreateView.
	 */
	LinearLayout mDynamic;
	/**
	 * Row that opens the quan's music/photo screen, passing whether the viewer counts as a
	 * manager.
	 */
	LinearLayout mMusic;

	
	public QuanManageFragmentJituan() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The chain up to the base inflates and returns mView; the lookups below need that view,
    	// so they must follow this call.
    	mView=super.onCreateView(inflater, container, savedInstanceState);

    	mDynamic = (LinearLayout)mView.findViewById(R.id.box_news);
        mMusic = (LinearLayout)mView.findViewById(R.id.box_show);
        mDynamic.setOnClickListener(this);
        mMusic.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		super.onCheckedChanged(buttonView, isChecked);
	}
	
	@Override
	protected void showQuanInfo(QuanInfo quaninfo) {
		// The parent's visibility and listener rules run first; the settings below then override
		// them.
		super.showQuanInfo(quaninfo);
		String mywebsite=quaninfo.getHome_page();
	
		LinearLayout l = (LinearLayout)mView.findViewById(R.id.box_qrcode_website);
		l.setOnClickListener(this);
		
		//助理分配仅群主有权限
		View box_assistant=mView.findViewById(R.id.box_assistant);
	    // Same rule as the parent, visible only for author code 2; the listener the parent
	    // attached stays in place.
	    if(quaninfo.getAuthorCode()==2){
	    	box_assistant.setVisibility(View.VISIBLE);
	    }else{
	    	box_assistant.setVisibility(View.GONE);
	    }
	    
	    //分支群管理仅集团和群管理员有权限
		View box_children=mView.findViewById(R.id.box_children);
	    // Author codes 1 and 2 see the child row; any other value, 0 included, hides it. Only code
	    // 1 also shows the separator.
	    if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
	    	box_children.setVisibility(View.VISIBLE);
	    	box_children.setOnClickListener(this);
	    	if(quaninfo.getAuthorCode()==1){
	    		mView.findViewById(R.id.serperator_child).setVisibility(View.VISIBLE);
	    	}
	    }else{
	    	box_children.setVisibility(View.GONE);
	    }
	}
	@Override
	public void onClick(View v) {
		// The parent acts on the assistant row first; the ids below differ from it, so each click
		// runs at most one branch here.
		super.onClick(v);
		Boolean withAt = false;
		int resId = v.getId();
		switch (resId) {
			case R.id.box_news:
				if(mQuanInfo!=null){
					startActivity(new Intent(getActivity(), FeedListActivity.class).putExtra("quan_name", mQuanInfo.getName()).putExtra("quan_id", mQuanInfo.getId()).putExtra("flag", "contact"));
				}
				break;
			case R.id.box_qrcode_website:
				showBarCode(true);
				break;
			case R.id.box_show:
				if(mQuanInfo!=null){
					// Any non-zero author code counts as manager, e.g. code 1 or 2 gives true and
					// 0 gives false.
					boolean isManager=(mQuanInfo.getAuthorCode()!=0);
					startActivity(new Intent(getActivity(), MusicPhotoActivity.class).putExtra("isQuan", true).putExtra("quanId", mQuanInfo.getId()).putExtra("quan_name", mQuanInfo.getName()).putExtra("isManager", isManager));
				}
				break;
			case R.id.box_chengyxx:
				QuanUtility.showCyxxActivity(getActivity(), this, mQuanInfo.getId(),mQuanInfo.getTheType(),getResources().getString(R.string.title_quan_cyxx));
				break;
			case R.id.box_children:
				// The child row gets its listener only inside showQuanInfo, so this branch runs
				// only after a showQuanInfo call.
				startActivity(new Intent(getActivity(), QuanChildManage.class).putExtra("quanId",mQuanInfo.getId()).putExtra("quanType", mQuanInfo.getTheType()));
				break;
			default:
				break;
		}
	}
	
}
