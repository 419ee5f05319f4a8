/*
 * Wraps four server calls for friends: fetching the friend list, sending an invite, deleting a
 * friend and accepting an invite. Each start method builds an anonymous Request whose
 * onRequestSuccess passes the JSON reply to a matching private after handler. That handler parses
 * the reply and reports to the registered callback, if any. Callbacks are read only when the reply
 * arrives, so a setter must run before the reply comes back to be notified. Only the list call
 * rewrites local storage; it replaces the whole local friend table and posts OnLocalDataWrited.
 */
package com.renvefen.renvefen.util;

import android.content.Context;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.event.OnLocalDataWrited;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.contact.FriendInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendUtility {
	/**
	 * Every callback field starts null; a reply whose callback is unset is still parsed, but no
	 * caller hears about it.
	 */
	private FriendListCallBack mFriendListCallBack;
	private FriendAddCallBack  mFriendAddCallBack;
	private FriendDeleteCallBack mFriendDeleteCallBack;
    private FriendAcceptCallBack  mFriendAcceptCallBack;
	
	/**
	 * Shared by all four calls for building Requests, checking the network, opening the local
	 * databases and reading resources.
	 */
	private Context mContext;
	public FriendUtility(Context context) {
		mContext = context;
	}

	public interface FriendListCallBack {
		public void onList(ArrayList<FriendInfo> friends);
	}
	
	public void setFriendListCallBack(FriendListCallBack callback) {
		mFriendListCallBack = callback; 
	}
	
	/**
	 * showdialog is unboxed, so passing null throws a NullPointerException before any request is
	 * made; unlike the other start methods, this one sends without checking the network first.
	 */
	public void startGetRemoteFriendList(Boolean showdialog) {
    	Request request = new Request(mContext) {
    		public void onRequestSuccess(JSONObject resp) {
    			afterGetFriendListSuccess(resp);
    		}
    	};
    	
    	if (showdialog) {
    	    request.showWaitingDialog(R.string.progress_syncing_friendlist,false);
    	}
    	List<NameValuePair> params = new  ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",Constant.getAuth()));
		request.request(params, "friend/get_list");			

	}
	
	/**
	 * Expects svbody.items to be an array; if any item lacks a field, the JSONException is caught
	 * here, so nothing is stored, the update flag stays set and the callback is not called.
	 */
	private void afterGetFriendListSuccess(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONObject("svbody").getJSONArray("items");
			ArrayList<FriendInfo> friends = new ArrayList<FriendInfo>();
			int count = jsonArray.length();
			// An empty server list clears the local friend table and the update flag,
			// and the callback receives an empty list.
			if (count >0 ) { 				
				LocalQuanMember lqm = new LocalQuanMember(mContext);
				for (int i = 0; i < count; i++) {
					JSONObject msgObject = (JSONObject) jsonArray.opt(i);
					FriendInfo friend = new FriendInfo();
					friend.setId(msgObject.getString("id"));
					friend.setBabyRelation(msgObject.getString("baby_relation"));
					friend.setBirthday(msgObject.getString("birthday"));
					friend.setCity(msgObject.getString("city"));
					friend.setIcon(msgObject.getString("icon"));
					friend.setIconBig(msgObject.getString("icon_big"));
					friend.setIs_registered(msgObject.getInt("is_registered"));
					friend.setKindergarten(msgObject.getString("kindergarten"));
					friend.setMobile(msgObject.getString("mobile"));
					friend.setName(msgObject.getString("name"));
					friend.setNickname(msgObject.getString("nickname"));
					friend.setProvince(msgObject.getString("province"));
					friend.setRemarks(msgObject.getString("remarks"));
					// role is read as a string and parsed, so a non-numeric value throws
					// NumberFormatException, which the JSONException handler does not catch.
					friend.setRole(Integer.valueOf(msgObject.getString("role")));
					friends.add(friend);
				}
			}
			// Local storage is rewritten and the sync flag cleared before the callback runs, so a
			// listener that reads the local table already sees the new list.
			refillLocalData(friends);
			// 标记不需要同步了
			AppFunc.setNeedUpdateFlag(false,"friend_update",mContext);
			if (mFriendListCallBack != null) {
				mFriendListCallBack.onList(friends);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Deletes everything, then inserts, so the table always mirrors the latest server list rather
	 * than merging with it; the event lets observers reload.
	 */
	private void refillLocalData(ArrayList<FriendInfo> friends) {
		LocalFriend lf = new LocalFriend(mContext);
		lf.deleteAll();
		lf.batchAdd(friends);
		EventBus.getDefault().post(new OnLocalDataWrited());
	}
	
	
	public interface FriendAddCallBack {
		public void onSuccess(String no_regs,String message);
        public void onFailure(int errorno,String message);
	}
	
	public void setFriendAddCallBack(FriendAddCallBack callback) {
		mFriendAddCallBack = callback; 
	}	
	/**
	 * If no network is available the method returns silently: no request, no dialog and no
	 * callback.
	 */
	public void startFriendAdd(String b_invite ,int thetype,Boolean showdialog) {
		if (Utility.isNetworkAvaliable(mContext)) {			
        	Request request = new Request(mContext) {
        		public void onRequestSuccess(JSONObject resp) {
        			afterFriendAddSuccess(resp);
        		}
        	};
        	if (showdialog) {
        	    request.showWaitingDialog(R.string.process_waiting,false);
        	}
        	
        	List<NameValuePair> params = new  ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",Constant.getAuth()));
			params.add(new BasicNameValuePair("b_invite",b_invite));
			// The int type goes to the server as its decimal string, e.g. 2 becomes "2".
			params.add(new BasicNameValuePair("type",String.valueOf(thetype)));
			request.request(params, "invite/add");
								
		}
		
	}

	private void  afterFriendAddSuccess(JSONObject jsonObject) {
		try {
			// Only result 200 counts as success; svbody and no_regs are optional and simply leave
			// no_regs empty when absent.
			int result = jsonObject.getInt("result");	
			if (result == 200) {
				String no_regs = "";
				if (jsonObject.has("svbody")) {
					JSONObject svbody = jsonObject.getJSONObject("svbody");
					if (svbody.has("no_regs")) {
						JSONArray _no_regs = svbody.getJSONArray("no_regs");
						for(int i=0;i<_no_regs.length();i++){
							// Joins the unregistered entries with commas and no leading comma; for
							// items a, b, c the string grows "a", then "a,b", then "a,b,c".
							no_regs = no_regs + (no_regs.length()==0 ? "" : ",") + _no_regs.get(i);						    
						}
					}
				}
				if (mFriendAddCallBack != null) {
					mFriendAddCallBack.onSuccess(no_regs,"请求发送成功");
				}
			} else {
				if (mFriendAddCallBack != null) {
					mFriendAddCallBack.onFailure(200,"请求发送失败");
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
    public interface  FriendDeleteCallBack {
    	public void onSuccess(String message);
    }
    
	public void setFriendDeleteCallBack(FriendDeleteCallBack callback) {
		mFriendDeleteCallBack = callback; 
	}	
	/**
	 * The uid is sent as friend_id; with no network nothing is sent and no callback fires.
	 */
	public void startFriendDelete(String uid ,Boolean showdialog) {
		if (Utility.isNetworkAvaliable(mContext)) {			
        	Request request = new Request(mContext) {
        		public void onRequestSuccess(JSONObject resp) {
        			afterFriendDeleteSuccess(resp);
        		}
        	};
        	if (showdialog) {
        	    request.showWaitingDialog(R.string.progress_syncing_quanlist,false);
        	}
        	
        	List<NameValuePair> params = new  ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",Constant.getAuth()));
			params.add(new BasicNameValuePair("friend_id",uid));
			request.request(params, "friend/friend_delete");						
		}
		
	}

	private void  afterFriendDeleteSuccess(JSONObject jsonObject) {
		try {
			int result = jsonObject.getInt("result");				
			// A result other than 200 is ignored silently; on 200 the callback runs first, then
			// the change event is posted inside the same check.
			if (result == 200) {
				if (mFriendDeleteCallBack != null) {
					mFriendDeleteCallBack.onSuccess("删除好友成功");
					EventBus.getDefault().post(new OnLocalDataWrited());
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	public interface  FriendAcceptCallBack{
    	public void onSuccess(String message);
    }
    
    public void setFriendAcceptCallBack(FriendAcceptCallBack callback) {
            mFriendAcceptCallBack = callback; 
    }       
    /**
     * invite_id is sent under the parameter name id; with no network the method returns without
     * any request.
     */
    public void startFriendAccept(String invite_id , Boolean showdialog) {
            if (Utility.isNetworkAvaliable(mContext)) {                   
        		Request request = new Request(mContext) {
        			public void onRequestSuccess(JSONObject resp) {
        				afterFriendAcceptSuccess(resp);
        			}
        		};
        		
        		if (showdialog) {
        			request.showWaitingDialog(R.string.progress_syncing_quanlist,false);
        		}
        		
                List<NameValuePair> params = new  ArrayList<NameValuePair>();
            	params.add(new BasicNameValuePair("access_token",Constant.getAuth()));
            	params.add(new BasicNameValuePair("id",invite_id));
            	request.request(params, "invite/accept");
            }
                
    }

    private void  afterFriendAcceptSuccess(JSONObject jsonObject) {
            try {
                    int result = jsonObject.getInt("result");        
                    // desc and svbody are read before the result check, so a reply missing either
                    // one goes to the catch block even when result is 200.
                    String desc = jsonObject.getString("desc");   
                    JSONObject svbody = jsonObject.getJSONObject("svbody");

                    if (result == 200) {
                            if (mFriendAcceptCallBack != null) {
                            	mFriendAcceptCallBack.onSuccess(desc);
                            }
                    } 
            } catch (JSONException e) {
                    e.printStackTrace();
                    // The toast stays up for 5000 ms, and its text is prefixed with the handler
                    // name so the failing parse can be told apart.
                    CustomToast.showToast(
            				mContext, "afterFriendAcceptSuccess" + mContext.getResources()
            						.getString(R.string.exception_jsonobject), 5000); 
            }                
    }

}
