/*
 * Lets the user pick contacts from a list passed in the intent and sends them to the server as
 * friend invitations, optionally into a quan. onCreate picks the target quan from the extras, then
 * from the current quan, then from the last quan for the user's role. iniView then builds the list
 * adapter from the "total_person"/"person_i" extras. Selection changes come in through
 * onPhoneChecked, which refreshes the selected-names strip. The invite button goes through
 * confirmInviteToQuan to invite(). invite() saves the Request response to the local friend and
 * quan tables, posts EventBus events and closes the activity.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.ProbableParentsAdapter;
import com.renvefen.renvefen.event.FriendsAddEvent;
import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.ldb.LocalFriend;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalQuanMember;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProbableParentsActivity2 extends BaseActivity {

	private Context mContext;
    /**
     * Target quan for invitations. Null means friends are invited without a quan. A result with
     * request code 302 replaces it.
     */
    private QuanInfo mQuanInfo=null;

	private ListView mList;
    private ProbableParentsAdapter mAdapter;
	private View lvHead;
	private TextView tvNameSelected;
    private Button btnSelNum;
	private EditText etSearch;
    /**
     * Assigned only inside invite(), so it stays null until the first invitation is sent.
     */
    private Request request;
    private RelativeLayout llNameSelected;
    private LinearLayout boxChooseQuan;
    private HorizontalScrollView hsvNames;
    private TextView tvActivityTitle;
    private TextView tvQuanName;

    /**
     * The back button closes the activity. The count badge and the invite button start the same
     * confirmation flow.
     */
    View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				goback();
				break;

			case R.id.selnum:
			case R.id.btn_invite:
                confirmInviteToQuan();
				break;
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.probable_parents2);

        mContext = this;
		
		Intent intent = getIntent();
		// The extras can carry "quaninfo", "title", "autocheckfirst", "total_person" and the
		// "person_i" lists.
		final Bundle bundle = intent.getExtras();

		Button btnback =(Button) findViewById(R.id.btn_back);
		btnback.setOnClickListener(listener);

        Button btnInvite=(Button) findViewById(R.id.btn_invite);
        btnInvite.setOnClickListener(listener);

        this.boxChooseQuan=(LinearLayout)findViewById(R.id.box_choosequan);
        boxChooseQuan.setOnClickListener(listener);
        this.tvActivityTitle=(TextView)findViewById(R.id.activity_title);
        this.tvQuanName=(TextView)findViewById(R.id.tv_quan_name);

        boxChooseQuan.setVisibility(View.VISIBLE);
        QuanInfo quaninfo=bundle.getParcelable("quaninfo");
        if(quaninfo==null) quaninfo=AppFunc.getCurrentQuan(mContext,true);
        // Fallback order is extras, then the current quan, then the last quan for the user's role.
        // Roles 0 and 1 ask getLastQuan for type 1, and roles 2 and 3 ask for type 2. Any other
        // role leaves quaninfo null. For example, role 3 gives getLastQuan(mContext, 2).
        if(quaninfo==null){
            int cufo_role=Cache.USERINFO.getRole();
            //按用户角色选取最近的圈子
            switch (cufo_role){
                case 0:
                case 1:
                    quaninfo=AppFunc.getLastQuan(mContext,1);
                    break;
                case 2:
                case 3:
                    quaninfo=AppFunc.getLastQuan(mContext,2);
                    break;
            }
        }

        // With no quan found, the chooser box is hidden only when the user has no quans at all.
        // Otherwise it stays visible with an empty name.
        if(quaninfo!=null){
            tvQuanName.setText(quaninfo.getName());
            mQuanInfo=quaninfo;
        }else{
            //检查是否含有圈子
            int quancount= AppFunc.getQuanCount(mContext);
            if(quancount==0){
                boxChooseQuan.setVisibility(View.GONE);
            }
        }

        // The selection strip and count badge start hidden. onPhoneChecked shows them once at
        // least one contact is selected.
        this.llNameSelected=(RelativeLayout)findViewById(R.id.box_selected);
        llNameSelected.setVisibility(View.GONE);

        tvNameSelected=(TextView) findViewById(R.id.names_selected);
        btnSelNum=(Button) findViewById(R.id.selnum);
        btnSelNum.setVisibility(View.GONE);
        btnSelNum.setOnClickListener(listener);
        hsvNames=(HorizontalScrollView)findViewById(R.id.name_scroll);

		mList = (ListView) findViewById(R.id.listview);

        // ListView.setEmptyView only toggles visibility, so the empty view is first added to the
        // list's parent to be part of the layout.
        View listEmptyView=LayoutInflater.from(this).inflate(R.layout.pp_listview_empty, null);
        listEmptyView.setVisibility(View.GONE);
        ((ViewGroup)mList.getParent()).addView(listEmptyView);
        mList.setEmptyView(listEmptyView);

		etSearch = (EditText) findViewById(R.id.et_search);
        // Each text change filters the adapter. The null check covers text changes made before
        // iniView creates the adapter.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(mAdapter!=null){
                    mAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		// Runs last, because it fills tvActivityTitle and mList, which are bound above.
		iniView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // request is null until invite() runs, and the try/catch absorbs that case along with any
        // failure inside destroy.
        super.onDestroy();
        try {
            request.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化列表及标题
     */
    protected void iniView() {
        // Screen width is used only for the debug log. leftWidth uses integer math first, so a
        // width of 1079 gives 3237/10 = 323.
        WindowManager manage=getWindowManager();
        Display display=manage.getDefaultDisplay();
        display.getHeight();
        int screenWidth=display.getWidth();
        int leftWidth=(int)Math.floor(screenWidth*3/10);

        if(Constant.DEBUG_STATUS) Log.i("mydev",Integer.toString(screenWidth)+" "+Integer.toString(leftWidth));

        Bundle bundle=getIntent().getExtras();
        if(bundle.containsKey("title")){
            String x=bundle.getString("title");
            if( !TextUtils.isEmpty(x)){
                tvActivityTitle.setText(x);
            }
        }

        // Defaults to true when the extra is missing, and the value is passed to the adapter.
        Boolean autocheckfirst=true;
        if(bundle.containsKey("autocheckfirst")){
            autocheckfirst=bundle.getBoolean("autocheckfirst");
        }

        // A missing "total_person" reads as 0, which gives an empty list. Entries are read from
        // "person_0" up to "person_{n-1}", and a missing key adds a null entry.
        int total_person=bundle.getInt("total_person");
        ArrayList<ArrayList<String>> persons=new ArrayList<ArrayList<String>>();
        for(int i=0;i<total_person;i++){
            ArrayList<String> person=bundle.getStringArrayList("person_"+Integer.toString(i));
            persons.add(person);
        }
        this.mAdapter = new ProbableParentsAdapter(mContext,persons,autocheckfirst,null,null);
        mList.setAdapter(mAdapter);
    }

    /**
	 * 返回上一级菜单
	 */
	private void goback() {
		finish();
		// Plays the left_in/right_out slide for the transition away from this activity.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择圈子后的返回
        QuanInfo qfo;
        Bundle bd;
        switch(requestCode){
            // A result with request code 302 carries the chosen quan under "quaninfo". It replaces
            // the invitation target and its displayed name. Other request codes and non-OK results
            // are ignored.
            case 302:
                if(resultCode==RESULT_OK){
                    bd=data.getExtras();
                    if(bd!=null){
                        if(bd.containsKey("quaninfo")){
                            qfo=(QuanInfo)bd.getParcelable("quaninfo");
                            mQuanInfo=qfo;
                            tvQuanName.setText(qfo.getName());
                        }
                    }
                }
                break;
            default:

                break;
        }
    }
    /**
     * Treats a clicked row as one line of a single-choice group. Its parent holds the sibling
     * rows, and child 1 of the row is its check mark.
     */
    View.OnClickListener phoneline_listener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(Constant.DEBUG_STATUS) Log.i("debug_error","you clicked");
            LinearLayout vparent=(LinearLayout)v.getParent();

            ImageView img=getCheckEl((ViewGroup)v);
            singleSlibingCheck(vparent, img);

        }

    };

    /**
     * Works like a radio group that can be cleared. The clicked row's check flips between
     * "visible" and "invisible", and every other LinearLayout sibling is cleared. Each check image
     * must already carry one of those string tags, or the cast and equals call fail. Children that
     * are not LinearLayouts are skipped.
     */
    private void singleSlibingCheck(ViewGroup parent,ImageView img_in_curline)
    {
        View v;
        if(parent.getChildCount()!=0){
            for(int i=0;i<parent.getChildCount();i++){
                v=parent.getChildAt(i);
                if(v instanceof LinearLayout){
                    ImageView img=getCheckEl((ViewGroup)v);
                    if(Constant.DEBUG_STATUS) Log.i("mydev","Current line entered");

                    if(img==img_in_curline){
                        if(((String)img.getTag()).equals("invisible")){
                            img.setTag("visible");
                            img.setVisibility(View.VISIBLE);
                        }
                        else{
                            img.setTag("invisible");
                            img.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        if(Constant.DEBUG_STATUS) Log.i("mydev","Other line entered");
                        //取消其他的选择
                        img.setTag("invisible");
                        img.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Returns child 1 only if it is an ImageView, and null otherwise. Callers depend on the row
     * layout putting the check mark at index 1.
     */
    private  ImageView getCheckEl(ViewGroup parent){
        View v=parent.getChildAt(1);
        ImageView img;
        if(v instanceof ImageView){
            img=(ImageView)v;
        }else{
            img=null;
        }
        return img;
    }

    /**
     * With a quan selected, the user first confirms a message naming the quan type and quan name.
     * The quan type number indexes the quantypename string array.
     */
    private void confirmInviteToQuan(){
        /*没有选择圈子时直接邀请*/
        if(mQuanInfo==null){
            invite();
        }else{
            /*如果选择了就提示是否邀请进圈子中*/
            String text =getResources().getString(R.string.invite_into_quan_confirm);
            text=text.replace("{QUANTYPE}",getResources().getStringArray(R.array.quantypename)[mQuanInfo.getTheType()]);
            //分割字符串，只对圈名称处理
            String [] x=TextUtils.split(text.replace("{QUANNAME}",mQuanInfo.getName()),"QUANNAME");
            // Positive closes the dialog and then sends the invitation. Negative only closes it.
            KwwDialog.Alert2Button.newInstance(mContext, "", getResources().getString(R.string.ok), getResources().getString(R.string.invite_into_quan_confirm_cancel),
                    0,0, new KwwDialog.Alert2Button.Callback() {
                        @Override
                        public void positive(KwwDialog.Alert2Button instance) {
                           instance.dismiss();
                           invite();
                        }

                        @Override
                        public void oncreate(KwwDialog.Alert2Button instance) {
                            //设置字体在对话框中的显示大小
                            int start=x[0].length();
                            int end=start+mQuanInfo.getName().length();
                            int font_size=60;
                            String msgtxt=x[0]+mQuanInfo.getName()+x[1];
                            SpannableString sp=new SpannableString(msgtxt);
                            sp.setSpan(new StyleSpan(Typeface.BOLD),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new AbsoluteSizeSpan(font_size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            instance.getContentTV().setText(sp);
                            instance.getContentTV().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void negative(KwwDialog.Alert2Button instance) {
                           instance.dismiss();
                        }
                    }).show();
        }
    }
	/**
	 * 发送邀请请求
	 */
	private void invite() {
		// Selected mobiles and names are parallel lists, so index i pairs names.get(i) with
		// mobiles.get(i). An empty selection shows a 1000 ms toast and sends nothing.
		final ArrayList<String> mobiles=mAdapter.getSelMobiles();
		if(mobiles.size()==0)
		{
			CustomToast.showToast(mContext, R.string.tip_probable_parents_sel_empty, 1000);
			return;
		}
		ArrayList<String> names=mAdapter.getSelNames();
        final ArrayList<FriendInfo> fds=new ArrayList<FriendInfo>();
        for(int i=0;i<mobiles.size();i++){
            FriendInfo fd=new FriendInfo();
            fd.setNickname(names.get(i));
            fd.setMobile(mobiles.get(i));
            fds.add(fd);
        }

        // Each invite creates a new Request, and onDestroy later destroys only the latest one.
        request=new Request(mContext){
            @Override
            public void onRequestComplete(String result) {
            }

            @Override
            public void onRequestSuccess(JSONObject resp) {
                try {
                    // Everything below runs only when the response has an "svbody" object. Without
                    // it, nothing is stored and the activity stays open.
                    if (!resp.isNull("svbody")) {
                        JSONObject sb = resp.getJSONObject("svbody");

                        //短信的模板
                        String invite_tpl_sms=sb.getString("invite_tpl_sms");

                        //获取朋友和本地朋友关联
                        LocalFriend localfriend=new LocalFriend(mContext);
                        //处理圈子
                        if(sb.has("quan"))
                        {
                            // Members in "member_added" are stored locally. The quan's
                            // member_count is written to its local row when a target quan exists
                            // and that row is found. The update event is posted even when the
                            // lookup returns null, and it then carries null.
                            JSONObject jsonquan=sb.getJSONObject("quan");
                            int member_count=jsonquan.getInt("member_count");
                            JSONArray member_add=jsonquan.getJSONArray("member_added");
                            if(member_add!=null)
                            {
                                LocalQuanMember lqm=new LocalQuanMember(mContext);
                                for (int i = 0; i <member_add.length(); i++) {
                                    QuanMemberInfo qmb = new QuanMemberInfo();
                                    qmb.setDataByJSONObect(member_add.getJSONObject(i));
                                    lqm.add(qmb);
                                }
                            }
                            //更新成员数量
                            if(mQuanInfo!=null)
                            {
                                LocalQuan localquan=new LocalQuan(mContext);
                                QuanInfo quaninfo= localquan.getById(mQuanInfo.getId());
                                if(quaninfo!=null)
                                {
                                    quaninfo.setMemberCount(member_count);
                                    //更新数据库
                                    localquan.update(quaninfo.getId(),quaninfo);
                                }
                                EventBus.getDefault().post(new QuanUpdateEvent(quaninfo, "quan_member_add"));
                            }
                        }
                        //处理本地数据库保存朋友
                        //已经发出邀请的,添加朋友
                        final ArrayList<FriendInfo> friends_invite=new ArrayList<FriendInfo>();
                        // Server-listed mobiles are mapped back to the FriendInfo objects built
                        // from the selection. The first match wins, and mobiles not in the
                        // selection are skipped.
                        if(! sb.isNull("invite")){
                            JSONArray invite=sb.getJSONArray("invite");
                            for(int ia=0;ia<invite.length();ia++){
                                String mobile=invite.optString(ia);
                                for(int i=0;i<fds.size();i++){
                                    //需要发送短信邀请
                                    FriendInfo fd =fds.get(i);
                                    if(fd.getMobile().equals(mobile)){
                                        friends_invite.add(fd);
                                        break;
                                    }
                                }
                            }
                        }

                        //新添加的没有发出邀请的,添加朋友
                        ArrayList<FriendInfo> friends_new=new ArrayList<FriendInfo>();
                        // "friends_new" is required, and a missing array throws into the JSON
                        // catch. A new friend is saved only if its mobile is not already in the
                        // local table, because mobiles are unique there.
                        JSONArray friends_json=sb.getJSONArray("friends_new");

                        for( int i=0;i<friends_json.length();i++)
                        {
                            JSONObject fdjson=friends_json.getJSONObject(i);
                            FriendInfo fdo=new FriendInfo();
                            fdo.setDataByJSONObect(fdjson);

                            //同步服务器和本地数据
                            //手机必须是唯一的,所以检测手机是否存在,如果存在,不重新保存到本地数据库
                            if(!localfriend.friendExsist(fdo.getMobile()))
                            {
                                friends_new.add(fdo);
                            }
                        }
                        localfriend.batchAdd(friends_new);

                        //已经加入朋友的
                        ArrayList<String> already_mobiles=new ArrayList<String>();
                        // Mobiles the server reports as already added are passed on as plain
                        // strings.
                        if(!sb.isNull("already"))
                        {
                            JSONArray already_json=sb.getJSONArray("already");
                            for (int i = 0; i <already_json.length() ; i++) {
                                String mb=already_json.getString(i);
                                already_mobiles.add(mb);
                            }
                        }

                        //Event
                        FriendsAddEvent e=new FriendsAddEvent();
                        e.setInviteTplSms(invite_tpl_sms);
                        e.setItemsAdd(friends_new);
                        e.setItemsInvite(friends_invite);
                        e.setItemsAlready(already_mobiles);
                        //当前圈子信息
                        e.setQuanInfo(mQuanInfo);
                        EventBus.getDefault().post(e);
                        goback();
                    }

                } catch (JSONException e) {
                    // On malformed JSON, a 2500 ms toast is shown and the activity stays open.
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_jsonobject
                            , 2500);
                }
            }

            @Override
            public void onRequestError(int error_code) {

            }
        };
        // The waiting dialog is shown before the call. With no quan selected, an empty id is sent.
        request.showWaitingDialog(R.string.process_waiting,false);

        //获取当前被选中的圈子
        request.addFriends(mQuanInfo==null?"":mQuanInfo.getId(),fds);
	}

	/**
	 * 选中状态变化时更新已选名单
	 * 
	 * @param checked
	 *            是否选中
	 * @param name
	 *            联系人的名字
	 * @param mobile
	 *            联系人的电话
	 */
	public void onPhoneChecked(Boolean checked, String mobile, String name,ArrayList<String> sel_mobiles,ArrayList<String> sel_names) {
		// The badge shows the selected count. A non-empty selection lists the names joined with a
		// full-width comma and scrolls to the right end. An empty one hides the strip and badge
		// and restores the placeholder text.
		btnSelNum.setText(String.valueOf(sel_mobiles.size()));
        if(sel_mobiles.size()>0){
            llNameSelected.setVisibility(View.VISIBLE);
            Object[] objAr=sel_names.toArray();
            tvNameSelected.setText(TextUtils.join("，",objAr));
            btnSelNum.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the new text has been laid out, which makes
            // the newest name visible.
            hsvHandler.post(new Runnable(){
                @Override
                public void run() {
                    hsvNames.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }else{
            llNameSelected.setVisibility(View.GONE);
            tvNameSelected.setText(getResources().getString(R.string.tip_probable_parents_sel_empty_name));
            btnSelNum.setVisibility(View.GONE);
        }
	}
    /**
     * Created with the activity on the main thread, so its posts run on the UI thread.
     */
    private Handler hsvHandler=new Handler();
}
