/*
 * Hosts the new-friend screen: three invite boxes at the top share an invite text through
 * KwwShareSDK, and a child XinpyListFragment below shows the requests. The list fragment's
 * callbacks route a click to a checked-state toggle, a long click to a delete confirmation, and
 * the "redo"/"accept" actions to reinvite, an invite dialog or accept. Each server action builds
 * its own XinpyUtility, sets the success callback before starting the request, and updates the
 * adapter or shows a toast only on success. Outside listeners are plugged in through the setters
 * and are null-checked before each use.
 */
package com.renvefen.renvefen.fragment.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.contact.XinpyAdapter;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.obj.contact.XinpyInfo;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.XinpyUtility;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.InviteDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

public class NewFriendFragment extends Fragment implements View.OnClickListener
{
	private View mView = null;
	/**
	 * Child list placed in box_list; after the fragment is recreated, the instance already held by
	 * the child manager is reused instead of a new one.
	 */
	private XinpyListFragment mListFrag;
	private LinearLayout boxTopInviteByWeiXin,boxTopInviteByQQ,boxTopInviteBySMS;
	
	private LinearLayout boxList;
	
	/**
	 * Told after a list item is toggled and after an accept succeeds; on the accept path it gets a
	 * null view and position 0.
	 */
	private   XinpyItemToggleCallBack mXinpyItemToggleCallBack;
	
	 private AddedCallBack mAddedCallBack;

	public   void setAddedCallBack(AddedCallBack callback)
	 {
		 this.mAddedCallBack = callback;
	 }
	
	/**
	 * May be left unset, because every call through the field is null-checked.
	 */
	public   void setXinpyItemToggleCallBack(XinpyItemToggleCallBack callback)
	 {
		 this.mXinpyItemToggleCallBack = callback;
	 }
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.xinpy_fragment, container,false);
		
		// The three boxes share this fragment as click listener, so onClick tells them apart by
		// view id.
		boxTopInviteByWeiXin = (LinearLayout) mView.findViewById(R.id.box_topinviteby_weixin);
		boxTopInviteByQQ = (LinearLayout) mView.findViewById(R.id.box_topinviteby_qq);
		boxTopInviteBySMS = (LinearLayout) mView.findViewById(R.id.box_topinviteby_sms);
		
		boxTopInviteByWeiXin.setOnClickListener(this);
		boxTopInviteByQQ.setOnClickListener(this);
		boxTopInviteBySMS.setOnClickListener(this);
		
		
		boxList = (LinearLayout) mView.findViewById(R.id.box_list);
		
		// 1.获得FragmentManager对象
	    FragmentManager fgmgr = getChildFragmentManager();
	    // 2.获得FragmentTransaction对象
	    FragmentTransaction transaction = fgmgr.beginTransaction();
	    
	    // 3.1创建Fragment的实现类的实例对象1
	    XinpyListFragment existing = (XinpyListFragment) fgmgr.findFragmentById(R.id.box_list);
	    mListFrag = existing != null ? existing : new XinpyListFragment();
	    
	    // The callback is set on reused instances too, because a restored child holds no callback
	    // bound to this new fragment.
	    mListFrag.setCallBack(new XinpyListFragment.CallBack()
		{
			@Override
			public void onViewCreated(View view)
			{
			}

			@Override
			public void onListItemClick(View view, int position,XinpyInfo mcinfo, XinpyAdapter a)
			{
				// Toggles by item id first, then forwards the same arguments to the outside
				// listener.
				mListFrag.toggleChecked(mcinfo.getId());
				if(mXinpyItemToggleCallBack!=null)
				{
					mXinpyItemToggleCallBack.onToggle(view, position, mcinfo, a);
				}
			}

			@Override
			public void onListItemLongClick(View view,int position, XinpyInfo mcinfo, XinpyAdapter a)
			{
				// A long click only opens the confirmation dialog; nothing is deleted until the
				// user confirms.
				delete(mcinfo.getId(),mcinfo,a);
			}
			@Override
			public void onListViewDataSetChanged()
			{
				
			}

			@Override
			public void onListItemActionClick(String id, XinpyInfo ifo,
					int groupPosition, final XinpyAdapter adapter)
			{
				// For "redo", a registered number ("1") gets a server reinvite and any other value
				// opens an invite dialog titled with the mobile number; ids other than "redo" and
				// "accept" are ignored.
				if(id.equals("redo"))
				{
					if(ifo.getI_is_reg().equals("1")){
						reinvite(ifo.getId());
					}else{
						//当前手机号没有注册过软件。转发给他短信		
						InviteDialog inviteDialog=new InviteDialog(getActivity());
						inviteDialog.builder();
						inviteDialog.setTitle(ifo.getI_mobile());
				
							// Guards against showing the same dialog twice.
							if (!inviteDialog.isShow()) {
								inviteDialog.show();
							}
					}
				}else if(id.equals("accept"))
				{
					accept(ifo.getId(),ifo,adapter);
				}
			}
			
		});
	   
	    // 4.新建的Fragment实例加入本Fragment的子容器（已有则不再加入）
	    if(existing == null)
	    {
	    	transaction.add(R.id.box_list, mListFrag);
	    }
	    // 5.提交事务
	    transaction.commit();
	    
		return mView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		// WEIXIN and QQ share one text resource; SMS uses its own.
		int resId = v.getId();
		switch (resId)
		{
			case R.id.box_topinviteby_weixin:
				String weixin_text = getString(R.string.invent_share_qq_wx_text);
				inviteByWeixin(weixin_text);
				break;
			
			case R.id.box_topinviteby_qq:
				String qq_text = getString(R.string.invent_share_qq_wx_text);
				inviteByQQ(qq_text);
				break;
				
			case R.id.box_topinviteby_sms:
				String sms_text = getString(R.string.invent_share_sms_text);
				inviteBySMS(sms_text);
				break;
				
			default:
				break;
		}
		
	}
	
	
	   /**
	    * 重新邀请
	    * @param list_id
	    */
	  private void reinvite(String list_id){
			// Only a success callback is set, so a failed reinvite gives the user no feedback
			// here.
			XinpyUtility xu = new XinpyUtility(getActivity());
			xu.setReinviteCallBack(new XinpyUtility.ReinviteCallBack(){
				@Override
				public void onSuccess(String desc) {
					CustomToast.showToast(getActivity(),getResources().getString(R.string.reinvite_success), 2000);
				}
			});
			xu.startReinvite(list_id, true);
	   }
	   
	   /**
	    * 确认接受请求
	    */
	   private void accept(final String list_id,final XinpyInfo ifo,final XinpyAdapter adapter){
	    // On success the item is removed and the list refreshed, the toggle listener is notified,
	    // and an OnRelationChagedEvent is posted on the default EventBus so subscribers elsewhere
	    // can react to the changed relation.
	    XinpyUtility xu = new XinpyUtility(getActivity());
	    xu.setAcceptCallBack(new  XinpyUtility.AcceptCallBack(){
			@Override
			public void onSuccess(String desc)
			{
				adapter.removeItem(ifo);
				adapter.notifyDataSetChanged();
				if(mXinpyItemToggleCallBack!=null)
				{
					mXinpyItemToggleCallBack.onToggle(null, 0, ifo,adapter);
				}
				
				EventBus.getDefault().post(new OnRelationChagedEvent());
				
				CustomToast.showToast(getActivity(),R.string.accept_success, 2000);
			}
	    });
		// Started after the callback is set, so that the success result reaches it.
		xu.startAccept(list_id, true);
		}
	
	
	   /**
	     * 确认删除该条记录
	     * @param list_id
	     */
	    private void delete(final String list_id,final XinpyInfo mcinfo,final XinpyAdapter adapter)
	    {
	    	
	    	// Only confirm sends the delete request; submit and cancel do nothing.
	    	CommenDialog dialog = new CommenDialog(getActivity());
			dialog.setOnBtnClickListener(new CommenDialog.onBtnClick()
			{

				@Override
				public void submit(String content)
				{
					
					
				}

				@Override
				public void confirm()
				{
					XinpyUtility xu = new XinpyUtility(getActivity());
					xu.setDeleteCallBack(new XinpyUtility.DeleteCallBack(){
						@Override
						public void onSuccess(String desc) {
							CustomToast.showToast(getActivity(),R.string.delete_success, 2000);
							
							// The row is removed only once the server reports success, so a failed
							// delete leaves the list unchanged.
							adapter.removeItem(mcinfo);
							 adapter.notifyDataSetChanged();
						}
					});
					xu.startDelete(list_id, true);
					
				}

				@Override
				public void cancel()
				{
					
				}

			}).builder();
			dialog.setMessage("确认删除");
			dialog.show();
	    }
	    
	/**
	 * Shares a title, the given content and a target URL directly to the WEIXIN target, with no
	 * platform picker; inviteByQQ does the same for QQ.
	 */
	private void inviteByWeixin(String content){
				new KwwShareSDK(getActivity()).builder()
				                       .setShareTitle(getActivity().getString(R.string.invent_share_title_text))
				                       .setShareContent(content)
				                       .setShareTargetUrl("http://app.example")
				                       .directShare(SHARE_MEDIA.WEIXIN);
		}
	private void inviteByQQ(String content){
				new KwwShareSDK(getActivity()).builder()
				                       .setShareTitle(getActivity().getString(R.string.invent_share_title_text))
				                       .setShareContent(content)
				                       .setShareTargetUrl("http://app.example")
				                       .directShare(SHARE_MEDIA.QQ);
		}
	/**
	 * The SMS share carries only the content, with no title or URL.
	 */
	private void inviteBySMS(String content){
				new KwwShareSDK(getActivity()).builder()
				                       .setShareContent(content)
				                       .directShare(SHARE_MEDIA.SMS);
	}
	
	  public static interface  AddedCallBack
	  {
		  public  void onSuccess(String desc);
	  }
	
	 /**
	  * Implementations must accept a null view, which the accept path passes.
	  */
	 public static interface XinpyItemToggleCallBack
	 {
		 public void onToggle(View view, int position,XinpyInfo mcinfo, XinpyAdapter a);
	 }
}
