/*
 * Helper for quan records that ties the app's local LocalQuan table to server requests, EventBus
 * notifications, dialogs and screen launches. Web-page methods build a JSON object holding opr,
 * user and quan_id and pass it to WebPortal.openActivity. Server methods follow one pattern: check
 * the network, create an anonymous Request whose onRequestSuccess forwards the response to a
 * private after* handler, optionally show a waiting dialog, add access_token to the parameters,
 * and send. The after* handlers parse the response, update local data, call the single listener
 * registered through the matching set* method, and post events. Static launchers take an explicit
 * Context and optional Fragment instead of mContext.
 */
package com.renvefen.renvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvefen.renvefen.QuanCreateTypeSelectActivity;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SendPicActivity;
import com.renvefen.renvefen.activity.contact.QuanChildrenSelectActivity;
import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.activity.contact.QuanCyxxActivity;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.contact.QuanNameModifyActivity;
import com.renvefen.renvefen.activity.contact.QuanParentSelectActivity;
import com.renvefen.renvefen.activity.contact.QuanQrCodeActivity;
import com.renvefen.renvefen.activity.contact.SwitchPower;
import com.renvefen.renvefen.activity.work.QuanManageThroughWork;
import com.renvefen.renvefen.event.OnLocalDataWrited;
import com.renvefen.renvefen.event.QuanCurrentChangeEvent;
import com.renvefen.renvefen.event.QuanDismissEvent;
import com.renvefen.renvefen.event.QuanNameModifyEvent;
import com.renvefen.renvefen.event.QuanQuitEvent;
import com.renvefen.renvefen.event.QuanSetParentEvent;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.fragment.contact.QuanListFragment;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalSystemInfo;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.WebPortal;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps one listener of each callback kind, so a listener has to be registered with
 * its set* method before the matching start* call for the result to reach it.
 */
public class QuanUtility {
    /**
     * Used for resources, LocalQuan and LocalSystemInfo access, Request construction and starting
     * activities. showChengyglActivity casts it to Activity, so that path needs an Activity
     * context.
     */
    private Context mContext;

    public QuanUtility(Context context) {
        mContext = context;
    }

    /**
     * Builds the portal payload from the caller's user id and quan id and opens it with a title
     * taken from a string resource. A JSONException from put is only printed, so openActivity
     * still runs with whatever keys were added.
     */
    public void showBanjhdnrck_mbrlist(String opr_uid, String quan_id) {
        // 显示班级活动内容查看 mbrlist
        int opr = 201;
        JSONObject dat = new JSONObject();
        try {
            dat.put("opr", opr);
            dat.put("user", opr_uid);
            dat.put("quan_id", quan_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebPortal wp = new WebPortal(mContext);
        wp.openActivity(dat, mContext.getResources().getString(
                R.string.AQE_stat_banjhdnrck), true);
    }

    /**
     * Same payload as showBanjhdnrck_mbrlist plus the parent quan id under quan_pid and the topic
     * owner's id under the key uid, with a different opr value.
     */
    public void showBanjhdnrck_mbrtopiclist(String opr_uid, String quan_id,
            String quan_pid, String topic_uid) {
        // 显示班级活动内容查看 mbrtopiclist
        int opr = 202;
        JSONObject dat = new JSONObject();
        try {
            dat.put("opr", opr);
            dat.put("user", opr_uid);
            dat.put("quan_id", quan_id);
            dat.put("quan_pid", quan_pid);
            dat.put("uid", topic_uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebPortal wp = new WebPortal(mContext);
        wp.openActivity(dat, mContext.getResources().getString(
                R.string.AQE_stat_banjhdnrck), true);
    }

    /**
     * Unlike the other portal helpers, the window title comes from the caller rather than from a
     * string resource.
     */
    public void showQuanMessageList(String opr_uid, String quan_id, String title) {
        // 显示圈消息记录
        int opr = 202;
        JSONObject dat = new JSONObject();
        try {
            dat.put("opr", opr);
            dat.put("user", opr_uid);
            dat.put("quan_id", quan_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebPortal wp = new WebPortal(mContext);
        wp.openActivity(dat, title, true);
    }

    /**
     * Clears the extra kindergarten unread counter and promotes the saved content time on up to
     * three levels: the quan itself, its parent, and its direct children. Every record touched is
     * written back to LocalQuan and announced with its own QuanUpdateEvent tagged
     * newkgtcontent_time_clear.
     */
    public void clearKgtContentTime(String quan_id) {
		//将表中额外的幼儿园未读内容更新为0，并恢复内容更新时间
		LocalQuan lq = new LocalQuan(mContext);
		QuanInfo quan = lq.getById(quan_id);
		if(quan != null) {
			quan.setExtraNewKgtContent(0);
			// Writes the counter reset before promoting the time key, so listeners of the event
			// that follows see both the zero count and the new time.
			lq.update(quan.getId(), quan);

            updateLocalQuanContentTime(quan_id);
			
			//发出QuanUpdateEvent
			EventBus.getDefault().post(new QuanUpdateEvent(quan, "newkgtcontent_time_clear"));
			
			// The parent step is skipped for type 2 quans and for quans without a pid. For
			// example, a type 1 quan with pid "9" also clears quan 9, provided quan 9 exists
			// locally.
			if(quan.getTheType() != 2 
					&& !TextUtils.isEmpty(quan.getPid())) {
				QuanInfo pquan = lq.getById(quan.getPid());
				if(pquan != null) {
					pquan.setExtraNewKgtContent(0);
					lq.update(pquan.getId(), pquan);

                    updateLocalQuanContentTime(pquan.getId());

					//发出QuanUpdateEvent
					EventBus.getDefault().post(new QuanUpdateEvent(pquan, "newkgtcontent_time_clear"));
				}
			}
		}
		
		//将其子圈额外幼儿园未读清0，并恢复内容更新时间
        ArrayList<QuanInfo> allquans = new ArrayList<QuanInfo>();
        // Selects local rows whose pid equals quan_id, which gives direct children only;
        // grandchildren are not visited. This step runs even when quan_id itself was not found
        // locally.
        ArrayList<QuanInfo> qfositems = lq.getList(0, 0, "*",
                "", "pid='" + quan_id + "'");
		for(QuanInfo qfo: qfositems) {
			qfo.setExtraNewKgtContent(0);
			lq.update(qfo.getId(), qfo);

            updateLocalQuanContentTime(qfo.getId());

			// 发出QuanUpdateEvent
			EventBus.getDefault().post(new QuanUpdateEvent(qfo, "newkgtcontent_time_clear"));
		}
	}

    /**
     * Moves the value saved under the temporary key to the permanent key and then removes the
     * temporary key. For quan id "7", newkgtcontent_time_7_temp is copied to newkgtcontent_time_7
     * and then deleted.
     */
    private void updateLocalQuanContentTime(String quan_id) {
        LocalSystemInfo lsi = new LocalSystemInfo(mContext);
        //将临时保存的时间拷贝到正式的key，并删除临时key
        String key_temp = "newkgtcontent_time_" + quan_id + "_temp";
        String key_ = "newkgtcontent_time_" + quan_id;
        String value_ = lsi.getValue(key_temp);
        lsi.save(key_, value_);
        lsi.delete(key_temp);
    }

    /**
     * Picks the quan whose site is shown. Type 2 uses its own id, and type 1 uses its parent id,
     * with a toast and early return when that parent id is empty. Any other type leaves quan_id
     * empty, so the String overload shows its empty-id toast.
     */
    public void showWebSite(QuanInfo quaninfo) {
        String quan_id = "";
        if (quaninfo.getTheType() == 2) {
            quan_id = quaninfo.getId();
        } else if (quaninfo.getTheType() == 1) {
            quan_id = quaninfo.getPid();
            if(TextUtils.isEmpty(quan_id)) {
                CustomToast.showToast(mContext, R.string.class_no_kg_2, 3000);
                return;
            }
        }
        showWebSite(quan_id);
    }

    /**
     * An empty id only produces a toast; otherwise the site page is opened through WebPortal.
     */
    public void showWebSite(String quan_id) {
        if(TextUtils.isEmpty(quan_id)) {
            CustomToast.showToast(mContext, "exception, quan_id empty",
                    2500);
        } else {
            //显示幼儿园网站首页内容
            int opr = 302;
            JSONObject dat = new JSONObject();
            try {
                dat.put("opr", opr);
                // The user id here comes from Cache.USERINFO rather than from a parameter, so the
                // cached user must be loaded before this call.
                dat.put("user", Cache.USERINFO.getId());
                dat.put("quan_id", quan_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WebPortal wp = new WebPortal(mContext);
            wp.openActivity(dat, mContext.getResources().getString(
                    R.string.AQE_kindergarten_website), true);
        }
    }

	public void showChengyglActivity(QuanInfo quaninfo) {
		showQuanManageActivity(mContext, null, quaninfo.getId());
	}
	public void showMasterManagerActivity(QuanInfo quaninfo) {
		// Opens QuanManageThroughWork for the given quan. showChengyglActivity instead goes
		// through the static showQuanManageActivity.
		mContext.startActivity(new Intent(mContext, QuanManageThroughWork.class).putExtra("quan_id", quaninfo.getId()));
	}
	
	/**
	 * is HasKgtQuan
	 * @return
	 * available:true, not available:false
	 */
	public Boolean hasKgtQuan() {
		// Reads local rows with thetype 2, the type that setQuanCurrent_* stores through
		// setKindergarten. Returns true as soon as at least one exists; both a null list and an
		// empty list give false.
		LocalQuan lq = new LocalQuan(mContext);
		ArrayList<QuanInfo> kgts = lq.getList(0, 0, "*", "", "thetype="
                + 2);
		if(kgts == null) {
			return false;
		} else {
			if(kgts.size() == 0) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	public QuanInfo hasCertainTypeQuan(int quantype) {
		// Queries the local table by type and returns the first row, or null when the query
		// returns null or nothing.
		LocalQuan lq = new LocalQuan(mContext);
		ArrayList<QuanInfo> quans = lq.getList(0, 0, "*", "", "thetype="
                + quantype);
		if(quans == null) {
			return null;
		} else {
			if(quans.size() == 0) {
				return null;
			} else {
				return quans.get(0);
			}
		}
	}
	
    /**
     * has Certain Type Quan
     * @param quantype: 班级、幼儿园 等等
     * @param quans: local QuanInfos
     * @return QuanInfo
     */
	public QuanInfo hasCertainTypeQuan(int quantype, ArrayList<QuanInfo> quans) {
		// Scans the given in-memory list instead of the database and returns the first element of
		// the matching type in list order, or null for a null list, an empty list or no match.
		if(quans != null && quans.size() != 0) {
			for(QuanInfo qfo: quans) {
				if(qfo.getTheType() == quantype) {
                	return qfo;
                }
			}
		}
		
		return null;
	}
	
	/**
	 * 获取local所有quan的个数
	 * @return
	 */
	public int getQuanCount() {
		// Counts local quan rows by calling getCount with a null argument.
		LocalQuan lq = new LocalQuan(mContext);
		int r = lq.getCount(null);
		return r;
	}

    /**
     * Portal page opened with a string-resource title and the caller's user and quan ids. Its
     * layout matches showBBczdaC; only the opr value and the title resource differ.
     */
    public void showBBczdaK(String opr_uid, String quan_id) {
        // 显示园长、主任BB成长档案
        int opr = 304;
        JSONObject dat = new JSONObject();
        try {
            dat.put("opr", opr);
            dat.put("user", opr_uid);
            dat.put("quan_id", quan_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebPortal wp = new WebPortal(mContext);
        wp.openActivity(dat, mContext.getResources().getString(
                R.string.AQE_k_bbczda), true);
    }

    public void showBBczdaC(String opr_uid, String quan_id) {
        // 显示班级BB成长档案查看
        int opr = 204;
        JSONObject dat = new JSONObject();
        try {
            dat.put("opr", opr);
            dat.put("user", opr_uid);
            dat.put("quan_id", quan_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebPortal wp = new WebPortal(mContext);
        wp.openActivity(dat, mContext.getResources().getString(
                R.string.AQE_c_bbczda), true);
    }

    /**
     * Shared-preference key for the flag that records that a full quan list has been received from
     * the server at least once.
     */
    private static String m_key_islistquanfromserverhasbeendone = "flag_islistquanfromserverhasbeendone";

    public static Boolean isListQuanFromServerHasBeenDone() {
        // The flag defaults to "0" when unset, and only the exact value "1" counts as done.
        Boolean beendone = (AppFunc.getSPFlag(m_key_islistquanfromserverhasbeendone, "0").equals("1")) ? true : false;
        return beendone;
    }

    /**
     * Static and stored in shared preferences, so the flag outlives this instance; nothing in this
     * class sets it back to "0".
     */
    public static void setListQuanFromServerHasBeenDone() {
        AppFunc.setSPFlag(m_key_islistquanfromserverhasbeendone, "1");
    }

    /**
     * use: to update the quanlist
     * @note: remove all, then update list
     */
    public interface QuanListCallBack {
        public void onList(ArrayList<QuanInfo> quanlist);
    }
    /**
     * Receives the full list parsed by afterGetQuanListSuccess after the local table has been
     * replaced.
     */
    private QuanListCallBack mQuanListCallBack;
    public void setQuanListCallBack(QuanListCallBack callback) {
        mQuanListCallBack = callback;
    }

    /**
     *
     * @param showdialog Boolean
     *             is show waiting dialog
     *
     * function: get & update & set
     */
    public void startGetRemoteQuanList(Boolean showdialog) {
        // When no network is available nothing is sent and no callback fires, so callers waiting
        // on QuanListCallBack get no answer in that case.
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterGetQuanListSuccess(response);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.progress_syncing_quanlist, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));

            // Sends access_token as the only parameter to the quan/get_list endpoint, and the
            // response reaches afterGetQuanListSuccess through the override above.
            quanRequest.request(params, "quan/get_list");
        }
    }

    private void afterGetQuanListSuccess(JSONObject jsonObject) {
        try {
            // The done-flag is set before svbody is read, so a response without svbody still marks
            // the list as fetched. That same response then lands in the catch before deleteAll, so
            // local data stays as it was and no callback runs.
            setListQuanFromServerHasBeenDone();

            JSONObject svbody = jsonObject.getJSONObject("svbody");

            LocalQuan mLocalQuan = new LocalQuan(mContext);
            ArrayList<QuanInfo> quanlist = new ArrayList<QuanInfo>();
            // The local table is cleared before items is inspected. A null or empty items array
            // therefore leaves no local quans and hands the callback an empty list.
            mLocalQuan.deleteAll();

            if (!svbody.isNull("items")) {
                JSONArray jsonArray = svbody.getJSONArray("items");
                int count = jsonArray.length();
                if (count > 0) {
                    quanlist.clear();
                    for (int i = 0; i < count; i++) {
                        //解析json
                        JSONObject msgObject = (JSONObject) jsonArray.opt(i);
                        QuanInfo ifo = new QuanInfo();
                        ifo.setDataByJSONObect(msgObject);
                        quanlist.add(ifo);
                    }

                    // The table is cleared again just before the batch insert, so the stored rows
                    // are exactly the parsed list.
                    mLocalQuan.deleteAll();
                    mLocalQuan.batchAdd(quanlist);

                    //发送OnLocalDataWrited广播消息
                    EventBus.getDefault().post(new OnLocalDataWrited());

                    // When a quan id has been recorded in Cache.FORUPDATE_CURRENT_QUANID, the
                    // fresh copy of that quan is announced with a QuanUpdateEvent tagged modify.
                    // Only the first matching id is posted.
                    if(!TextUtils.isEmpty(Cache.FORUPDATE_CURRENT_QUANID)) {
                        for(QuanInfo ifo: quanlist) {
                            if(ifo.getId().equals(Cache.FORUPDATE_CURRENT_QUANID)) {
                                //发出QuanUpdateEvent
                                EventBus.getDefault().post(
                                        new QuanUpdateEvent(ifo, "modify"));
                                break;
                            }
                        }
                    }
                }
            }

            // 移除更新quan的标志
            AppFunc.setNeedUpdateFlag(false, "quan_update", mContext);

            // Reached only when parsing succeeded. This is also the only path that clears the
            // quan_update need-update flag just above.
            if (mQuanListCallBack != null) {
                mQuanListCallBack.onList(quanlist);
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * 设置班级为当前quan
     * @param qfo: new QuanInfo, 未修改is_current
     */
    public void setQuanCurrent_Class(QuanInfo qfo) {
        // Copies the argument into finals so the anonymous Request can read them later.
        // target_current is the toggled state: 0 becomes 1 and 1 becomes 0.
        final QuanInfo qfo_ = qfo;
        final int target_current = 1 - qfo.getIsCurrent();
        final Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    // Local changes are applied only when the response carries svbody. A response
                    // without it changes nothing locally but still reaches setWaitingShow(false).
                    if (!jsonObject.isNull("svbody")) {
                        qfo_.setIsCurrent(target_current);

                        JSONObject svbody = jsonObject.getJSONObject("svbody");

                        //更新数据源, old_quan is current = 1, then set is_current = 0
                        QuanInfo old_quan = null;
                        LocalQuan localquan = new LocalQuan(mContext);
                        // Looks up the currently flagged quan of the same type before touching
                        // anything. When this call turns a current quan off, that quan is the one
                        // found and is reported as old_quan.
                        ArrayList<QuanInfo> ax = localquan.getList(0, 1, "*", "",
                                "is_current='1' and thetype="
                                        + String.valueOf(qfo_.getTheType()));
                        if (ax.size() > 0) {
                            // Clears every current flag of this type before writing qfo_.
                            // Reversing the order would reset the quan just marked current.
                            localquan.updateCurrentTo0(qfo_.getTheType());
                            old_quan = ax.get(0);
                            old_quan.setIsCurrent(0);
                        }
                        // Writes the whole record of qfo_, including its new is_current, to the
                        // local table.
                        localquan.update(qfo_.getId(), qfo_);

                        //更新缓存的用户信息
                        if(qfo_.getIsCurrent() == 1) {
                            // The cached user profile follows the new current quan only when it
                            // was switched on. A type 2 quan sets the kindergarten name; any other
                            // type sets the class name and takes the kindergarten from the parent
                            // name.
                            Cache.USERINFO.setQuanId(qfo_.getId());
                            switch (qfo_.getTheType()) {
                                case 2:
                                    Cache.USERINFO.setKindergarten(qfo_.getName());
                                    break;
                                default:
                                    Cache.USERINFO.setClass(qfo_.getName());
                                    Cache.USERINFO.setKindergarten(qfo_.getPname());
                                    break;
                            }
                        }

                        // Listeners receive the new record and the previous current one, which is
                        // null when no quan of this type was current before.
                        EventBus.getDefault().post(new QuanCurrentChangeEvent(qfo_, old_quan));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext,
                            R.string.exception_analyze, 2000);
                }
                // Placed after the try so it runs on both parse success and JSONException.
                setWaitingShow(false);
            }
        };

        JSONObject svbody = new JSONObject();
        try {
            svbody.put("id", qfo_.getId());
            // Sends the same toggled value as target_current, so the server and the local update
            // agree: a quan with is_current 1 is sent 0.
            svbody.put("is_current", qfo_.getIsCurrent() == 1 ? 0 : 1);
        } catch (JSONException e) {
            CustomToast.showToast(mContext,
                    R.string.exception_analyze, 2000);
            e.printStackTrace();
        }
        request.showWaitingDialog(R.string.progress_waiting_setcurrentclass, false);
        // The payload goes as a JSON body to quan_setcurrent rather than as name/value parameters.
        request.request("quan_setcurrent", svbody);
    }

    /**
     * 设置幼儿园为当前quan
     * @param qfo: new QuanInfo, 未修改is_current
     */
    public void setQuanCurrent_Kgt(QuanInfo qfo, final QuanInfo qfo_class) {
        final QuanInfo qfo_ = qfo;
        // Same toggle as in setQuanCurrent_Class. Here the QuanCurrentChangeEvent is posted before
        // the cached user info is updated, so listeners that read Cache.USERINFO during the event
        // still see the old names.
        final int target_current = 1 - qfo.getIsCurrent();
        Request request = new Request(mContext) {
            @Override
            public void onRequestSuccess(JSONObject jsonObject) {
                try {
                    if (!jsonObject.isNull("svbody")) {
                        JSONObject svbody = jsonObject.getJSONObject("svbody");

                        qfo_.setIsCurrent(target_current);
                        QuanInfo old_quan = null;
                        LocalQuan localquan = new LocalQuan(mContext);
                        ArrayList<QuanInfo> ax = localquan.getList(0, 1, "*", "",
                                "is_current='1' and thetype="
                                        + String.valueOf(qfo_.getTheType()));
                        if (ax.size() > 0) {
                            localquan.updateCurrentTo0(qfo_.getTheType());
                            old_quan = ax.get(0);
                            old_quan.setIsCurrent(0);
                        }
                        localquan.update(qfo_.getId(), qfo_);

                        //发送QuanCurrentChangeEvent事件
                        EventBus.getDefault().post(new QuanCurrentChangeEvent(qfo_, old_quan));

                        if(target_current == 1) {
                            Cache.USERINFO.setQuanId(qfo_.getId());
                            switch (qfo_.getTheType()) {
                                case 2:
                                    Cache.USERINFO.setKindergarten(qfo_.getName());
                                    break;
                                default:
                                    Cache.USERINFO.setClass(qfo_.getName());
                                    Cache.USERINFO.setKindergarten(qfo_.getPname());
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.showToast(mContext,
                            R.string.exception_analyze, 2000);
                }

                // The class switch starts only from inside this success handler, so it waits for
                // the kindergarten response and never runs when that request does not succeed. The
                // two requests never overlap.
                setWaitingShow(false);
                //然后接着设置班级
                if (qfo_class != null) {
                    setQuanCurrent_Class(qfo_class);
                }
            }
        };

        JSONObject svbody = new JSONObject();
        try {
            svbody.put("id", qfo_.getId());
            svbody.put("is_current", target_current);
        } catch (JSONException e) {
            CustomToast.showToast(mContext,
                    R.string.exception_analyze, 2000);
            e.printStackTrace();
        }
        request.showWaitingDialog(R.string.progress_waiting_setcurrentkgt, false);
        request.request("quan_setcurrent", svbody);
    }

    public interface QyxxCallBack {
        public void afterGetQyxxRemainingTimes(int remaining_times, String msg);
    }
    /**
     * Receives the remaining count read from svbody.remaining_times together with the top-level
     * desc message.
     */
    private QyxxCallBack mQyxxCallBack;
    public void setQyxxCallBack(QyxxCallBack callback) {
        mQyxxCallBack = callback;
    }

    /**
     * 获取qyxx的剩余次数
     */
    public void startGetQyxxRemainingTimes(String quan_id, final Boolean showdialog) {
        final String quan_id_ = quan_id;

        // Offline calls do nothing and the callback is not invoked.
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterGetQyxxRemainingTimesSuccess(response);
                }
            };

            JSONObject svbody = new JSONObject();
            try {
                svbody.put("id", quan_id_);
            } catch (JSONException e) {
                CustomToast.showToast(mContext,
                        R.string.exception_analyze, 2000);
                e.printStackTrace();
            }

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.waiting, false);
            }
            // Sends the quan id as field id in the JSON body of qyxx_remainingtimes.
            quanRequest.request("qyxx_remainingtimes", svbody);
        }
    }

    private void afterGetQyxxRemainingTimesSuccess(JSONObject jsonObject) {
        try {
            JSONObject svbody = jsonObject.getJSONObject("svbody");
            // remaining_times must be an int in svbody and desc must be present at top level. If
            // either is missing, the handler shows a toast instead of calling the callback.
            int remaining_times = svbody.getInt("remaining_times");
            String msg = jsonObject.getString("desc");

            if (mQyxxCallBack != null) {
                mQyxxCallBack.afterGetQyxxRemainingTimes(remaining_times, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterGetQuanListSuccess"
                    + mContext.getResources().getString(
                    R.string.exception_jsonobject), 5000);
        }
    }

    /**
     * Shows the no-quan dialog chain for a role after a 100 ms delay. The Handler is bound to the
     * calling thread's Looper, so this has to be called from a thread that has one, normally the
     * main thread.
     */
    public void showNoQuanDialog(final int user_role, final int step1or2) {
        //延迟100ms显示
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only roles 1 and 2 are handled, and any other role shows nothing. A step value
                // other than 1 jumps straight to the second dialog of the role.
                switch(user_role) {
                    case 1:
                        if(step1or2 == 1) {
                            showNoQuanDialog_role1_step1();
                        } else {
                            showNoQuanDialog_role1_step2();
                        }
                        break;
                    case 2:
                        if(step1or2 == 1) {
                            showNoQuanDialog_role2_step1();
                        } else {
                            showNoQuanDialog_role2_step2();
                        }
                        break;
                }
            }
        };

        handler.postDelayed(runnable, 100);
    }

    /**
     * First dialog for role 1. Its single button dismisses it and continues to the second dialog,
     * so the two are always shown in that order.
     */
    public void showNoQuanDialog_role1_step1() {
        final String msg = mContext.getResources().getString(R.string.AF_quan_role_1_no_first);
        String btn_text = mContext.getResources().getString(R.string.ok);
        KwwDialog.Alert1Button.Callback callback = new KwwDialog.Alert1Button.Callback() {
            @Override
            public void positive(KwwDialog.Alert1Button instance) {
                instance.dismiss();
                showNoQuanDialog_role1_step2();
            }

            @Override
            public void oncreate(KwwDialog.Alert1Button instance) {

            }
        };

        KwwDialog.Alert1Button.newInstance(mContext, null, msg,
                btn_text, callback).show();
    }

    /**
     * Second role 1 dialog: the positive action opens class creation with type 1, and the negative
     * action opens a follow-up dialog with advice text.
     */
    private void showNoQuanDialog_role1_step2() {
        String message = mContext.getResources()
                .getString(R.string.AF_quan_role_1_no);
        final String txt_gray = mContext.getResources().getString(
                R.string.dialog_askforcolleagueinvite_ls);
        final String txt_green = mContext.getResources().getString(
                R.string.dialog_createquan_banji);
        // Fills the {CLASSNAME} and {USERNAME} placeholders from the cached user, so
        // Cache.USERINFO must be populated before the dialog is built.
        message = message.replace("{CLASSNAME}", Cache.USERINFO.getQuanName());
        message = message.replace("{USERNAME}", Cache.USERINFO.getName());

        KwwDialog.Alert2Button.Callback callback = new KwwDialog.Alert2Button.Callback() {
            @Override
            public void positive(KwwDialog.Alert2Button instance) {
                instance.dismiss();
                showQuanCreateDirect(1);
            }

            @Override
            public void oncreate(KwwDialog.Alert2Button instance) {
            }

            @Override
            public void negative(KwwDialog.Alert2Button instance) {
                instance.dismiss();
                // The follow-up text fills three placeholders from the cached user. In this text
                // the class name comes from getclass, whereas the step-two message used
                // getQuanName.
                String msg = mContext.getResources().getString(R.string.AF_quan_role_1_no_a).
                        replace("{USERNAME}", Cache.USERINFO.getName()).
                        replace("{KINDERGARTEN}", Cache.USERINFO.getKindergarten()).
                        replace("{CLASSNAME}", Cache.USERINFO.getclass());
				String m1 = mContext.getResources().getString(R.string.AF_quan_role_1_no_a_m1);
				String m2 = mContext.getResources().getString(R.string.AF_quan_role_1_no_a_m2);
                showNoQuanDialog_dialog2(msg, m1, m2);
            }
        };

        KwwDialog.Alert2Button.newInstance(mContext, message, txt_green,
                txt_gray, 0, 0, callback).show();
    }

    /**
     * First dialog for role 2, leading to showNoQuanDialog_role2_step2 when its button is pressed.
     */
    public void showNoQuanDialog_role2_step1() {
        final String msg = mContext.getResources().getString(R.string.AF_quan_role_2_no_first);
        String btn_text = mContext.getResources().getString(R.string.ok);
        KwwDialog.Alert1Button.Callback callback = new KwwDialog.Alert1Button.Callback() {
            @Override
            public void positive(KwwDialog.Alert1Button instance) {
                instance.dismiss();
                showNoQuanDialog_role2_step2();
            }

            @Override
            public void oncreate(KwwDialog.Alert1Button instance) {
            }
        };

        KwwDialog.Alert1Button.newInstance(mContext, null, msg,
                btn_text, callback).show();
    }

    /**
     * Second role 2 dialog: the positive action opens creation with type 2, and the negative
     * action opens the follow-up dialog.
     */
    private void showNoQuanDialog_role2_step2() {
        final String txt_gray = mContext
                .getResources()
                .getString(R.string.dialog_askforcolleagueinvite_yz);
        String message = mContext.getResources().getString(
                R.string.AF_quan_role_2_no);
        final String txt_green = mContext.getResources().getString(
                R.string.dialog_createquan_yuansuo);
        message = message.replace("{USERNAME}", Cache.USERINFO.getName());
        // Here {KINDERGARTEN} is filled from the quan name, while the negative-button text below
        // fills it from getKindergarten.
        message = message.replace("{KINDERGARTEN}", Cache.USERINFO.getQuanName());

        KwwDialog.Alert2Button.Callback callback = new KwwDialog.Alert2Button.Callback() {
            @Override
            public void positive(KwwDialog.Alert2Button instance) {
                instance.dismiss();
                // Both buttons store the same shared-preference flag, keyed by the user's mobile
                // number, so either choice records that this dialog was answered for that user.
                AppFunc.setSPFlag("FA_dlg_first_b_yuanzhang_"
                        + Cache.USERINFO.getMobile(), "1");
                showQuanCreateDirect(2);
            }

            @Override
            public void oncreate(KwwDialog.Alert2Button instance) {
            }

            @Override
            public void negative(KwwDialog.Alert2Button instance) {
                instance.dismiss();
                AppFunc.setSPFlag("FA_dlg_first_b_yuanzhang_"
                        + Cache.USERINFO.getMobile(), "1");
                String msg = mContext.getResources().getString(R.string.AF_quan_role_2_no_a).
                        replace("{USERNAME}", Cache.USERINFO.getName()).
                        replace("{KINDERGARTEN}", Cache.USERINFO.getKindergarten());
                String m1 = mContext.getResources().getString(R.string.AF_quan_role_2_no_a_m1);
                String m2 = mContext.getResources().getString(R.string.AF_quan_role_2_no_a_m2);
                showNoQuanDialog_dialog2(msg, m1, m2);
            }
        };

        KwwDialog.Alert2Button.newInstance(mContext, message, txt_green,
                txt_gray, 0, 0, callback).show();
    }

    /**
     * Follow-up dialog shared by both roles. Its positive action opens the add screen from
     * FriendAddUtility, and its negative action only closes the dialog.
     */
    private void showNoQuanDialog_dialog2(String msg, String m1, String m2) {
        KwwDialog.Alert2Button.Callback callback = new KwwDialog.Alert2Button.Callback() {
            @Override
            public void positive(KwwDialog.Alert2Button instance) {
                instance.dismiss();
                FriendAddUtility fau = new FriendAddUtility(mContext);
                fau.showOneAddActivity();
            }

            @Override
            public void oncreate(KwwDialog.Alert2Button instance) {
                // In oncreate the negative button is resized to its content width with full height
                // and zero weight, so it no longer shares width with the other button.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                instance.getNegativeButton().setLayoutParams(params);
                int bottom = instance.getNegativeButton().getPaddingBottom();
                int top = instance.getNegativeButton().getPaddingTop();
                // setPadding takes pixels, so the side padding is 30 px on every screen density.
                // The original top and bottom padding are read first so they are kept.
                int right = 30;
                int left = 30;
                instance.getNegativeButton()
                        .setPadding(left, top, right, bottom);
            }

            @Override
            public void negative(KwwDialog.Alert2Button instance) {
                instance.dismiss();
            }
        };

        // m2 and m1 are passed in the swapped order relative to the parameter names, and the
        // callers rely on this order for which text goes on which button.
        KwwDialog.Alert2Button.newInstance(mContext, msg, m2, m1, 0, 0,
                callback).show();
    }

    /**
     * 启动圈创建方式选择界面
     */
    public void showQuanCreateTypeSelect() {
        Intent intent = new Intent(mContext , QuanCreateTypeSelectActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 直接启动圈创建
     * @param quantype
     */
    public void showQuanCreateDirect(int quantype) {
        // The quan type travels in the extras under quantype. The no-quan dialogs pass 1 for role
        // 1 and 2 for role 2.
        Bundle bundle = new Bundle();
        bundle.putInt("quantype", quantype);
        Intent intent = new Intent(mContext , QuanCreateActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    public void saveQuanMemberUpdateTime(String quan_id, String update_time) {
        //保存quan_member的更新时间
        LocalSystemInfo lsi = new LocalSystemInfo(mContext);
        // The key is built per quan id, and the cached user's mobile is passed as the third
        // argument to save.
        lsi.save("quan_member_update_" + quan_id,
                update_time, Cache.USERINFO.getMobile());
    }

    public interface QuanAddCallBack {
        public void onSuccess(QuanInfo ifo);
        public void onFailure(int result, String desc);
    }
    /**
     * Receives the parsed quan on result 200, otherwise the server result code and desc.
     */
    private QuanAddCallBack mQuanAddCallBack;
    public void setQuanAddCallBack(QuanAddCallBack callback) {
        mQuanAddCallBack = callback;
    }

    /**
     * 添加圈
     * @param name: 名称
     * @param thetype: 类型
     * @param pids: 上级id集合, 逗号分隔
     * @param showdialog: 是否显示等待对话框
     */
    public void startQuanAdd(String name, int thetype, String pids, Boolean showdialog) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterQuanAddSuccess(response);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.process_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("type", String.valueOf(thetype)));
            // pids is sent as given, a comma-separated list of parent ids according to the doc
            // comment above. The server type goes as its decimal string.
            params.add(new BasicNameValuePair("pids", pids));

            quanRequest.request(params, "quan/add");
        }
    }

    private void afterQuanAddSuccess(JSONObject jsonObject) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            JSONObject svbody = jsonObject.getJSONObject("svbody");
            JSONObject json_quan_info = svbody.getJSONObject("quan_info");
            QuanInfo ifo = new QuanInfo();
            // The new quan is stored locally and both events are posted before result is checked,
            // so a non-200 reply that still carries quan_info is saved too. A reply without
            // svbody.quan_info goes to the catch and produces neither a callback nor events.
            ifo.setDataByJSONObect(json_quan_info);

            LocalQuan lq = new LocalQuan(mContext);
            lq.add(ifo);

            //发出QuanUpdateEvent
            EventBus.getDefault().post(
                    new QuanUpdateEvent(ifo, "add"));

            //发送OnLocalDataWrited广播消息
            EventBus.getDefault().post(new OnLocalDataWrited());

            // Only result 200 counts as success; any other code goes to onFailure with the
            // server's desc.
            if (result == 200) {
                if (mQuanAddCallBack != null)
                    mQuanAddCallBack.onSuccess(ifo);
            } else {
                if (mQuanAddCallBack != null)
                    mQuanAddCallBack.onFailure(result, desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanAddSuccess"
                    + mContext.getResources().getString(
                    R.string.exception_jsonobject), 5000);

        }
    }

    public interface QuanTypeUserCountCallBack {
        public void onSuccess(JSONObject count_items);
        public void onFailure(int result, String desc);
    }
    /**
     * Gets the count object from svbody on result 200, or the result code and desc otherwise.
     */
    private QuanTypeUserCountCallBack mQuanTypeUserCountCallBack;
    public void setQuanTypeUserCountCallBack(QuanTypeUserCountCallBack callback) {
        mQuanTypeUserCountCallBack = callback;
    }

    public void startQuanTypeUserCount(Boolean showdialog, String quan_id) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterQuanTypeUserCountSuccess(response);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.process_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));

            // Asks quan/quan_child_list_with_count about one quan id and hands the raw count
            // object on without interpreting it.
            quanRequest.request(params, "quan/quan_child_list_with_count");
        }
    }

    private void afterQuanTypeUserCountSuccess(JSONObject jsonObject) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            JSONObject svbody = jsonObject.getJSONObject("svbody");
            // svbody.count is read before result is checked. A failure reply without it therefore
            // ends in the catch toast, and onFailure is not called.
            JSONObject count_items = svbody.getJSONObject("count");

            if (result == 200) {
                if (mQuanTypeUserCountCallBack != null)
                    mQuanTypeUserCountCallBack.onSuccess(count_items);
            } else {
                if (mQuanTypeUserCountCallBack != null)
                    mQuanTypeUserCountCallBack.onFailure(result, desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanTypeUserCountSuccess"
                    + mContext.getResources().getString(
                    R.string.exception_jsonobject), 5000);

        }
    }

    public interface GetQuanInfoCallBack {
        public void onSuccess(QuanInfo quaninfo);
    }
    /**
     * Receives a QuanInfo filled directly from svbody. Nothing is called on a parse error.
     */
    private GetQuanInfoCallBack mGetQuanInfoCallBack;
    public void setGetQuanInfoCallBack(GetQuanInfoCallBack callback) {
        mGetQuanInfoCallBack = callback;
    }

    public void startGetQuanInfo(String id, Boolean showdialog) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request request = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterGetQuanInfoSuccess(response);
                }
            };

            if (showdialog) {
                request.showWaitingDialog(R.string.progress_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("quan_id", id));

            // The answer is not written to LocalQuan; only the callback receives it.
            request.request(params, "quan/quan_info");
        }
    }

    private void afterGetQuanInfoSuccess(JSONObject jsonObject) {
        try {
            JSONObject svbody = jsonObject.getJSONObject("svbody");
            String desc = jsonObject.getString("desc");

            QuanInfo quaninfo = new QuanInfo();
            // The whole svbody object is treated as the quan record. Both svbody and desc must be
            // present or the callback is skipped.
            quaninfo.setDataByJSONObect(svbody);
            if (mGetQuanInfoCallBack != null) {
                mGetQuanInfoCallBack.onSuccess(quaninfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface QuanDismissCallBack {
        /**
         * @param quan_id quan的id
         */
        public void onSuccess(String quan_id);
    }
    /**
     * Called with the dismissed quan id only after a result 200 reply.
     */
    private QuanDismissCallBack mQuanDismissCallBack;
    public void setQuanDismissCallBack(QuanDismissCallBack callback) {
        mQuanDismissCallBack = callback;
    }

    /**
     * 解散圈
     * @param quan_id： 圈id
     * @param showdialog: 是否显示等待对话框
     */
    public void startQuanDismiss(Boolean showdialog, final String quan_id) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterQuanDismissSuccess(response, quan_id);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.process_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));

            quanRequest.request(params, "quan/quan_delete");
        }
    }

    /**
     * @param jsonObject
     * @param quan_id: 解散的圈的id
     */
    private void afterQuanDismissSuccess(JSONObject jsonObject, final String quan_id) {
        // Non-200 replies do nothing here: no callback, no event and no toast.
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            // The listener runs before the QuanDismissEvent is posted, so this instance's listener
            // sees the change first.
            if (result == 200) {
                if (mQuanDismissCallBack != null)
                    mQuanDismissCallBack.onSuccess(quan_id);

                //发送QuanDismissEvent广播
                QuanDismissEvent event = new QuanDismissEvent();
                event.setM_quan_id(quan_id);
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanDismissSuccess"
                    + mContext.getResources().getString(
                    R.string.exception_jsonobject), 5000);

        }
    }

    public interface QuanQuitCallBack {
        /**
         * @param quan_id quan的id
         */
        public void onSuccess(String quan_id);
    }
    /**
     * Called with the quan id the user left, only after a result 200 reply.
     */
    private QuanQuitCallBack mQuanQuitCallBack;
    public void setQuanQuitCallBack(QuanQuitCallBack callback) {
        mQuanQuitCallBack = callback;
    }

    /**
     * 退出圈
     * @param quan_id： 圈id
     * @param showdialog: 是否显示等待对话框
     */
    public void startQuanQuit(Boolean showdialog, final String quan_id) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterQuanQuitSuccess(response, quan_id);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.process_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));

            quanRequest.request(params, "quan/quan_member_quit");
        }
    }

    /**
     * @param jsonObject
     * @param quan_id: 退出的圈的id
     */
    private void afterQuanQuitSuccess(JSONObject jsonObject, final String quan_id) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            // Same order as dismissal: the listener runs first, then QuanQuitEvent carries the id
            // to other subscribers. LocalQuan is not changed here.
            if (result == 200) {
                if (mQuanQuitCallBack != null)
                    mQuanQuitCallBack.onSuccess(quan_id);

                //发送QuanQuitEvent广播
                QuanQuitEvent event = new QuanQuitEvent();
                event.setM_quan_id(quan_id);
                EventBus.getDefault().post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanQuitSuccess"
                    + mContext.getResources().getString(
                    R.string.exception_jsonobject), 5000);

        }
    }

    public interface QuanSetParentCallBack {
        public void onSuccess(String quan_id, ArrayList<String> pidy);
    }
    /**
     * Gets the quan id and the exact parent id list that was sent.
     */
    private QuanSetParentCallBack mQuanSetParentCallBack;
    public void setQuanSetParentCallBack(QuanSetParentCallBack callback) {
        mQuanSetParentCallBack = callback;
    }

    /**
     * 设置上级圈
     * @param quan_id： 圈id
     * @param pidy: 上级圈id集合
     * @param showdialog: 是否显示等待对话框
     */
    public void startQuanSetParent(Boolean showdialog, final String quan_id,
                                   final ArrayList<String> pidy) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterQuanSetParentSuccess(response, quan_id, pidy);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.process_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));
            // The parent ids are joined with commas, so ["3","8"] is sent as "3,8" and an empty
            // list as an empty string.
            params.add(new BasicNameValuePair("quan_pids", TextUtils.join(",",
                    pidy)));

            quanRequest.request(params, "quan/set_parents");
        }
    }

    private void afterQuanSetParentSuccess(JSONObject jsonObject, final String quan_id,
                                           final ArrayList<String> pidy) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            // On success the listener, a QuanSetParentEvent with both ids, and OnLocalDataWrited
            // are issued in that order. The local table itself is not written here.
            if (result == 200) {
                if (mQuanSetParentCallBack != null)
                    mQuanSetParentCallBack.onSuccess(quan_id, pidy);
                // 发送QuanSetParentEvent广播
                QuanSetParentEvent event = new QuanSetParentEvent();
                event.setM_quan_id(quan_id);
                event.setM_pidy(pidy);
                EventBus.getDefault().post(event);

                //发送OnLocalDataWrited广播消息
                EventBus.getDefault().post(new OnLocalDataWrited());
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public interface QuanNameModifyCallBack {
        public void onSuccess(String quan_id, String name);
    }
    /**
     * Called with the quan id and the new name after a result 200 reply.
     */
    private QuanNameModifyCallBack mQuanNameModifyCallBack;
    public void setQuanNameModifyCallBack(QuanNameModifyCallBack callback) {
        mQuanNameModifyCallBack = callback;
    }
    /**
     * 设置圈名称
     * @param quan_id： 圈id
     * @param name： 圈name
     * @param showdialog: 是否显示等待对话框
     */
    public void startQuanNameModify(Boolean showdialog, final String quan_id, final String name) {
        if (Utility.isNetworkAvaliable(mContext)) {
            Request quanRequest = new Request(mContext) {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    afterQuanNameModifySuccess(response, quan_id, name);
                }
            };

            if (showdialog) {
                quanRequest.showWaitingDialog(R.string.process_waiting, false);
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            params.add(new BasicNameValuePair("quan_id", quan_id));
            params.add(new BasicNameValuePair("quan_name", name));

            quanRequest.request(params, "quan/quan_name_modify");
        }
    }

    /**
     * @param jsonObject
     * @param quan_id: 圈的id
     * @param name: quan的新名称
     */
    private void afterQuanNameModifySuccess(JSONObject jsonObject, final String quan_id,
                                            final String name) {
        try {
            int result = jsonObject.getInt("result");
            String desc = jsonObject.getString("desc");

            if (result == 200) {
                if (mQuanNameModifyCallBack != null)
                    mQuanNameModifyCallBack.onSuccess(quan_id, name);

                //保存数据缓存
                LocalQuan localquan = new LocalQuan(mContext);
                // Only the name column of the local row is updated, and only after the listener
                // has been called.
                localquan.update(quan_id, "name", name);

                //发送QuanNameModifyEvent广播
                QuanNameModifyEvent event = new QuanNameModifyEvent(quan_id, name);
                event.setM_quan_id(quan_id);
                event.setM_name(name);
                EventBus.getDefault().post(event);

                //发送OnLocalDataWrited广播消息
                EventBus.getDefault().post(new OnLocalDataWrited());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterQuanNameModifySuccess"
                    + mContext.getResources().getString(
                    R.string.exception_jsonobject), 5000);

        }
    }

    public interface QuanNoDisturbSetCallBack {
        public void onSuccess(String quan_id, int status);
        public void onFailure(int result, int status, String desc);
    }
    /**
     * onSuccess gets the status that was requested. onFailure also gets it back, so the caller can
     * undo its own UI change.
     */
    private QuanNoDisturbSetCallBack mQuanNoDisturbSetCallBack;
    public void setQuanNoDisturbSetCallBack(QuanNoDisturbSetCallBack callback) {
        mQuanNoDisturbSetCallBack = callback;
    }

    public void startQuanNoDisturbSet(Boolean showdialog, final String quan_id,
			final int status) {
		if (Utility.isNetworkAvaliable(mContext)) {
			// Both the success and the failure overrides go to the same handler, which decides by
			// the result field. A failure response that has no result or desc field ends in the
			// catch and calls no callback.
			Request quanRequest = new Request(mContext) {
				@Override
				public void onRequestSuccess(JSONObject response) {
					afterQuanNoDisturbSetSuccess(response, quan_id,
							status);
				}

				@Override
				public void onRequestFailure(JSONObject response) {
					afterQuanNoDisturbSetSuccess(response, quan_id, status);
				}
			};

			if (showdialog) {
				quanRequest.showWaitingDialog(R.string.process_waiting, false);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", Constant
					.getAuth()));
			params.add(new BasicNameValuePair("quan_id", quan_id));
			// The status is sent as its decimal string, for example 1 as "1".
			params.add(new BasicNameValuePair("status", "" + status));

			quanRequest.request(params, "quan/set_disturb");
		}
	}

    private void afterQuanNoDisturbSetSuccess(JSONObject jsonObject,
			final String quan_id, int status) {
		try {
			int result = jsonObject.getInt("result");
			String desc = jsonObject.getString("desc");

			if (result == 200) {
				if (mQuanNoDisturbSetCallBack != null) {
                    mQuanNoDisturbSetCallBack.onSuccess(quan_id, status);
                }
                // update local quan data
                LocalQuan lq = new LocalQuan(mContext);
                // On success the my_nodisturb column stores the same string form of status that
                // was sent.
                lq.update(quan_id, "my_nodisturb", "" + status);
			} else {
				if (mQuanNoDisturbSetCallBack != null) {
					mQuanNoDisturbSetCallBack.onFailure(result, status, desc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     *
     * 检测指定的quantype，是否具有parent
     * @param quan_type
     * @param context
     * @return int  数字(>=0) 具有parent的数量
     *              -1，未检测到指定的quantype
     */
    public static int quanHasParent(Context context, int quan_type) {
        // Stays -1 when the cached type data has no entry for this type. Reads the count from
        // Cache.TypeByUser at quan_types.types.type_<n>.parent_num, so type 3 reads
        // types.type_3.parent_num.
        int r = -1;
        //获取quan_types缓存数据
        try {
            JSONObject quan_types = Cache.TypeByUser.get()
                    .getJSONObject("quan_types").getJSONObject("types");

            //检测是否具有quan_type项目
            JSONObject data_item = quan_types.getJSONObject("type_" + quan_type);
            String str_parent_num = data_item.getString("parent_num");
            // parent_num is stored as a string and converted here, for example "2" gives 2. The
            // context parameter is not used.
            r = Integer.valueOf(str_parent_num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static void showQuanChildrenSelect(Context context, Fragment fragment,
                                              String quan_id, Boolean single_mode,
                                              int request_code, String page_title) {
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        bundle.putString("page_title", page_title);
        bundle.putBoolean(QuanListFragment.CHECK_MODE_SINGLE, single_mode);

        Intent intent = new Intent(context, QuanChildrenSelectActivity.class);
        intent.putExtras(bundle);

        // With a fragment the result returns to the fragment's onActivityResult. Without one, the
        // context is cast to Activity, so it must be an Activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, request_code);
        } else {
            ((Activity)context).startActivityForResult(intent, request_code);
        }
    }

    /**
     * Opens SwitchPower for the quan and returns its result to the fragment if one is given,
     * otherwise to the Activity the context is cast to.
     */
    public static void showSwichQuanPower(Context context, Fragment fragment, String quanId, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quanId);

        Intent intent = new Intent(context, SwitchPower.class);
        intent.putExtras(bundle);

        if (fragment != null) {
            fragment.startActivityForResult(intent, code);
        } else {
            ((Activity)context).startActivityForResult(intent, code);
        }
    }

    /**
     *
     * @param context
     * @param fragment
     * @param quan_id 自身圈的id
     * @param original 原本parent的分列
     * @param quan_type 需要选择哪个类型的parent
     * @param single_mode 单选多选标志
     * @param request_code 操作code
     * @param page_title activity title
     */
    public static void showQuanParentSelect(Context context, Fragment fragment,
                                              String quan_id, String original,
                                              int quan_type, Boolean single_mode,
                                              int request_code, String page_title) {
        // original is passed unchanged under the key original, and quan_type tells the picker
        // which parent type to list. The result routing is the same as in showQuanChildrenSelect.
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        bundle.putString("original", original);
        bundle.putInt("quan_type", quan_type);
        bundle.putString("page_title", page_title);
        bundle.putBoolean(QuanListFragment.CHECK_MODE_SINGLE, single_mode);

        Intent intent = new Intent(context, QuanParentSelectActivity.class);
        intent.putExtras(bundle);

        if (fragment != null) {
            fragment.startActivityForResult(intent, request_code);
        } else {
            ((Activity)context).startActivityForResult(intent, request_code);
        }
    }

    public static void showCyxxActivity(Context context, Fragment fragment,
                                        String quan_id, int quan_type, String page_title) {
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        bundle.putInt("quan_type", quan_type);
        bundle.putString("page_title", page_title);

        Intent intent = new Intent(context, QuanCyxxActivity.class);
        intent.putExtras(bundle);

        // The only launcher here that accepts a null context when no fragment is given; it then
        // does nothing instead of casting.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else if(context != null) {
            context.startActivity(intent);
        }
    }

    public static void yuanShowQuanytz(Context context, Fragment fragment, String quan_id, int quan_type, String page_title) {
        // Opens SendPicActivity for the quan with isAll set to true. The fragment, quan_type and
        // page_title parameters are not used.
        context.startActivity(new Intent(context, SendPicActivity.class).putExtra("quan_id", quan_id).putExtra("isAll", true));
    }

    public static void yuanShowXinxjl(Context context, String quanId, String mailPath) {
        // Role 2 users get the mail page in CommenWebView, and only when a path is given. Any
        // other role opens SendPicActivity with flag cnt for the quan.
        if (Cache.USERINFO.getRole() == 2) {
            if (mailPath != null) {
                // Every [TOKEN] in the path is replaced by the current auth value, so a path
                // ending in t=[TOKEN] is opened with the token appended.
                context.startActivity(new Intent(context , CommenWebView.class).putExtra("url", mailPath.replace("[TOKEN]", Constant.getAuth())));
            }
        } else {
            Intent faxxIntent = new Intent(context , SendPicActivity.class);
            faxxIntent.putExtra("quan_id", quanId);
            faxxIntent.putExtra("flag", "cnt");
            context.startActivity(faxxIntent);
        }
    }

    /**
     * Opens the path in CommenWebView after the same [TOKEN] substitution; a null path does
     * nothing.
     */
    public static void showTjxx(Context context, String tjPath){
        if(tjPath != null){
            context.startActivity(new Intent(context , CommenWebView.class).putExtra("url", tjPath.replace("[TOKEN]",Constant.getAuth())));
        }
    }

    /**
     * Same flow as showTjxx with its own path; a null path does nothing.
     */
    public static void showBmxx(Context context, String bmPath){
        if(bmPath != null){
            context.startActivity(new Intent(context , CommenWebView.class).putExtra("url", bmPath.replace("[TOKEN]",Constant.getAuth())));
        }
    }

    public static void showQrCodeActivity(Context context, Fragment fragment, String page_title,
                                          String qrcode_content, String text1, QuanInfo quaninfo) {
        Bundle bundle = new Bundle();
        bundle.putString("page_title", page_title);
        // quaninfo must not be null, because its id is read here. It is also put in the bundle as
        // a Parcelable for QuanQrCodeActivity.
        bundle.putString("quan_id", quaninfo.getId());
        bundle.putParcelable("quaninfo", quaninfo);
        bundle.putString("qrcode_content", qrcode_content);
        bundle.putString("text1", text1);

        Intent intent = new Intent(context, QuanQrCodeActivity.class);
        intent.putExtras(bundle);

        // No result is expected. Without a fragment, the context must still be an Activity because
        // of the cast.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            ((Activity)context).startActivity(intent);
        }
    }

    /**
     * Passes the current name so QuanNameModifyActivity can open with it. The launch follows the
     * same fragment or Activity rule as the other launchers.
     */
    public static void showNameModify(Context context, Fragment fragment, String quan_id,
                                      String name, String page_title) {
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        bundle.putString("name", name);
        bundle.putString("page_title", page_title);

        Intent intent = new Intent(context, QuanNameModifyActivity.class);
        intent.putExtras(bundle);

        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            ((Activity)context).startActivity(intent);
        }
    }

    /**
     * 启动圈管理界面
     * @param context
     * @param fragment
     * @param quan_id
     */
    public static void showQuanManageActivity(Context context,
                                              Fragment fragment, String quan_id) {
        // After the launch the transition override always casts context to Activity, even when a
        // fragment started the screen, so callers must pass an Activity context in every case.
        Intent intent = new Intent(context, QuanManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("quan_id", quan_id);
        intent.putExtras(bundle);

        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            context.startActivity(intent);
        }

        ((Activity)context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
