/*
 * Adds a clickable QR/website row and assistant management to the base quan panel. showQuanInfo
 * makes the assistant row visible and clickable only for author code 2. A click takes the current
 * assistant ids from the "members" grid fragment and opens a member picker under request code 11.
 * An OK result passes the chosen ids to QuanMemberUtility.startQuanAssistantSet.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.QuanMemberUtility;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class QuanManageFragmentWork extends QuanManageFragment implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Pairs the assistant picker with its result; subclasses use 120, 274 and 276, so their
	 * onActivityResult switches don't clash with it.
	 */
	private static final int code_quan_assistant_select = 11;

	
	
	@Override
	protected void showQuanInfo(QuanInfo quaninfo) {
		super.showQuanInfo(quaninfo);
		String mywebsite=quaninfo.getHome_page();
	
		// This row is made clickable for every author code.
		LinearLayout l = (LinearLayout)mView.findViewById(R.id.box_qrcode_website);
		l.setOnClickListener(this);
		
		//助理分配仅群主有权限
		View box_assistant=mView.findViewById(R.id.box_assistant);
	    if(quaninfo.getAuthorCode()==2){
	    	box_assistant.setVisibility(View.VISIBLE);
	    	box_assistant.setOnClickListener(this);
	    }else{
	    	box_assistant.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Boolean withAt = false;
		int resId = v.getId();
		switch (resId) {
			case R.id.box_assistant:
				// Needs the host activity to hold a QuanMembersGridFragment tagged "members"; its
				// assistant ids become the picker's default ids.
				QuanMembersGridFragment f=(QuanMembersGridFragment)getActivity().getSupportFragmentManager().findFragmentByTag("members");
				String defaultIds=f.getAssistantIds();
				QuanMemberUtility.showQuanMemberSelect(getActivity(),this,mQuanInfo.getId(),defaultIds,false,code_quan_assistant_select,getResources().getString(R.string.title_quan_setassistant),QuanMembersListFragment.UI_STYLE_ROLESORT,true);
				break;
			
			default:
				break;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		final Bundle bundle = (data != null ? data.getExtras():null);
		switch (requestCode){
			case code_quan_assistant_select:
				if(Activity.RESULT_OK == resultCode){
					// No empty check is made here, so an empty selection is still passed on.
					ArrayList<String> ids=bundle.getStringArrayList("ids");
					QuanMemberUtility q=new QuanMemberUtility(getActivity(),mQuanInfo.getId());
					q.setQuanAssistantSetCallBack(new QuanMemberUtility.QuanAssistantSetCallBack() {						
						// The success callback does nothing.
						@Override
						public void onSuccess(String desc) {
							
						}
					});
					q.startQuanAssistantSet(mQuanInfo.getId(), ids, true);
					
				}
				break;
		
		}
    }
	
}
