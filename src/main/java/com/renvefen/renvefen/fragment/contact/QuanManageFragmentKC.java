/*
 * Extends the work-group panel with statistics, member-info and parent-quan rows, each shown only
 * for author codes 1 and 2. Clicking the parent row opens a parent picker under request code 120.
 * When it returns OK with a non-empty id list, the ids go to QuanUtility.startQuanSetParent, and
 * on success the panel is redrawn from mQuanInfo. onClick and onActivityResult both call the
 * parent first, so the inherited assistant flow keeps working alongside these.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.QuanUtility;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class QuanManageFragmentKC extends QuanManageFragmentWork implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Ties the parent-picker result back to the box_parent click; it must differ from the parent's
	 * code 11.
	 */
	private static final int code_quan_parent_select = 120;
	
	@Override
	protected void showQuanInfo(QuanInfo quaninfo) {
		super.showQuanInfo(quaninfo);
		
		//统计信息，集团和管理员有权限
		View box_tongji=mView.findViewById(R.id.box_tongji);
		// This class only shows or hides the statistics row; it attaches no listener to it.
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_tongji.setVisibility(View.VISIBLE);
		}else{
			box_tongji.setVisibility(View.GONE);
		}
		
		View box_chengyxx=mView.findViewById(R.id.box_chengyxx);
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_chengyxx.setVisibility(View.VISIBLE);
			box_chengyxx.setOnClickListener(this);
		}else{
			box_chengyxx.setVisibility(View.GONE);
		}
		
		View box_parent=mView.findViewById(R.id.box_parent);
		if(quaninfo.getAuthorCode()==2||quaninfo.getAuthorCode()==1){
			box_parent.setVisibility(View.VISIBLE);
			box_parent.setOnClickListener(this);
			// Shows the current parent name from getPname beside the row.
			final TextView tv_parent=(TextView)mView.findViewById(R.id.tv_parent);
			tv_parent.setText(quaninfo.getPname());
			tv_parent.setVisibility(View.VISIBLE);
		}else{
			box_parent.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Boolean withAt = false;
		int resId = v.getId();
		switch (resId) {
			//责权归属
			case R.id.box_parent:
				// A quanHasParent result of 2 for this quan type gives single_mode false; any
				// other value gives true.
				Boolean single_mode=(QuanUtility.quanHasParent(getActivity(),mQuanInfo.getTheType() )!=2);
				// Passes the current parent ids and request code 120; the picker's result comes
				// back through onActivityResult under that code.
				QuanUtility.showQuanParentSelect(
						getActivity(), this,
						mQuanInfo.getId(),mQuanInfo.getPids(),mQuanInfo.getTheType(),
								single_mode,
						code_quan_parent_select,
						getResources().getString(R.string.title_quan_setparent));
				break;
			case R.id.box_chengyxx:			
				QuanUtility.showCyxxActivity(getActivity(), this, mQuanInfo.getId(),mQuanInfo.getTheType(),getResources().getString(R.string.title_quan_cyxx));
				break;
			//情况见父类
			
			default:
				break;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// The parent first handles its own code 11; codes neither switch knows are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		final Bundle bundle = (data != null ? data.getExtras():null);
		switch (requestCode){
			case code_quan_parent_select:
				if(Activity.RESULT_OK == resultCode){
					ArrayList<String> parentIds=bundle.getStringArrayList("ids");
					// An empty selection sends nothing, so the parent stays unchanged.
					if(parentIds.size()!=0){						
						QuanUtility qu=new QuanUtility(getActivity());
						// The callback is set before the request starts; on success it re-runs
						// every showQuanInfo rule, which also refreshes the parent name.
						qu.setQuanSetParentCallBack(new QuanUtility.QuanSetParentCallBack() {						
							@Override
							public void onSuccess(String quan_id, ArrayList<String> pids) {
								showQuanInfo(mQuanInfo);
							}
						});
						qu.startQuanSetParent(true,mQuanInfo.getId(), parentIds);						
					}
				}
				break;
		
		}
    }
	
}
