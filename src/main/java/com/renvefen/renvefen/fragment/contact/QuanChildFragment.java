/*
 * Shows the child classes of one quan, identified by the quanId passed through newInstance
 * arguments. On each onCreateView it reuses a cached view, rereads the arguments, and loads the
 * list asynchronously through IQuanDao. The JSON result is filtered by type and then shown either
 * in the list or in an empty panel. In website mode, item clicks open the class home page in
 * CommenWebView and a send button is shown; otherwise a click opens the member screen through
 * QuanUtility.
 */
package com.renvefen.renvefen.fragment.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SendPicActivity;
import com.renvefen.renvefen.adapter.ClassAdapter;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.ClassBean;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.widget.CommenWebView;

import java.util.ArrayList;
import java.util.List;

public class QuanChildFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

    ListView mListView;
    LinearLayout mEmptyView;
    LinearLayout mBody;
    View mView;
    ClassAdapter mAdapter;
    
    private Button mSend;
    
    private String quanId;
    
    /**
     * Holds the filtered list; the adapter and onItemClick both index into this same list object.
     */
    List<ClassBean> classList=new ArrayList<ClassBean>();
    
    
    private int quanType=-1;
    
    private boolean isShowWebSite;
    
    private boolean isFromManage=false;
    
    /**
     * The argument keys must match the ones initData reads back.
     */
    public static QuanChildFragment newInstance(String quanId,int quanType,boolean isShowWebSite,boolean isFromManage){
    	QuanChildFragment mFragment=new QuanChildFragment();
    	Bundle bundle=new Bundle();
    	bundle.putString("quanId", quanId);
    	bundle.putInt("quanType", quanType);
    	bundle.putBoolean("isShowWebSite", isShowWebSite);
    	bundle.putBoolean("isFromManage", isFromManage);
    	mFragment.setArguments(bundle);
    	return mFragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) 
    {   		
        // The view is built once and kept, and both panels stay hidden until the first load
        // decides which one to show.
        if(mView==null){
        mView = inflater.inflate(R.layout.fragment_list, container,false);
        mEmptyView=(LinearLayout)mView.findViewById(R.id.emptyView);
        mBody=(LinearLayout)mView.findViewById(R.id.body);
        mEmptyView.setVisibility(View.GONE);
        mBody.setVisibility(View.GONE);
        
        mListView=(ListView)mView.findViewById(R.id.listView);
        mSend=(Button)mView.findViewById(R.id.btn_send);
        
        } 
        
        // A View can have only one parent, so the cached view is detached from its old container;
        // adding it again while still attached throws IllegalStateException.
        ViewGroup parent = (ViewGroup) mView.getParent();  
        if (parent != null) {  
            parent.removeView(mView);  
        } 
        
        // Runs on every view creation, so the list is fetched again each time.
        initData();
        setListener();
        return mView;
    }
    
    public void initData(){
    	
    	Bundle bundle=this.getArguments();
		// Without arguments the fields keep their defaults: quanId null and both flags false.
		if( bundle != null){
		   this.quanId = bundle.getString("quanId");
		   this.quanType = bundle.getInt("quanType");
		   this.isShowWebSite=bundle.getBoolean("isShowWebSite",false);
		   this.isFromManage=bundle.getBoolean("isFromManage",false);
		   
		}
		
    	if(isShowWebSite){
    		mSend.setVisibility(View.VISIBLE);
    	}else{
    		mSend.setVisibility(View.GONE);
    	}
    	
    	getClassList(quanId);
    }
    
    public void setListener(){
    	mListView.setOnItemClickListener(this);
    	mSend.setOnClickListener(this);
    }
    
      
    
    public void getClassList(String id){
    	IQuanDao iQuanDao=new IQuanDaoImpl();
    	iQuanDao.getChildClassList(getActivity(), id, new IOperateCallBack() {
			
			@Override
			public void onSucc(Object object) {
				String result=(String)object;
				classList =  JSON.parseArray(result,ClassBean.class);
				List<ClassBean> temeList=new ArrayList<ClassBean>();
				// Type "2" is always kept and type "1" only when not from manage, in the original
				// order; for types [1, 2, 3] this gives [1, 2], or [2] from manage.
				for(int i=0;i<classList.size();i++){
					if(classList.get(i).getType().equals("2")){
						temeList.add(classList.get(i));
					}
					
					if(!isFromManage){
						if(classList.get(i).getType().equals("1")){
							temeList.add(classList.get(i));
						}
					}
				}
				
				// Refilled in place, so the list the adapter receives is the same object that item
				// clicks read from.
				classList.clear();
				classList.addAll(temeList);
				
				mAdapter = new ClassAdapter(getActivity(),
						classList);
				mListView.setAdapter(mAdapter);
				
				if (classList.isEmpty()) {
						mEmptyView.setVisibility(View.VISIBLE);
						mBody.setVisibility(View.GONE);
				}else {
						mBody.setVisibility(View.VISIBLE);
						mEmptyView.setVisibility(View.GONE);
				}
				
			}
			
			// Failure and error change nothing, so after a failed first load both panels stay
			// hidden.
			@Override
			public void onFail(String msg) {
				
			}
			
			@Override
			public void onError(String msg) {
				
			}
		});
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes classList directly, which works because the adapter shows that list
		// in the same order.
		if(isShowWebSite){
			startActivity(new Intent(getActivity(), CommenWebView.class)
			.putExtra("isFromWwz", true)
			.putExtra("title",classList.get(position).getQuan_name())
			.putExtra("url", classList.get(position).getHome_page()));
		}else{
			QuanUtility.showCyxxActivity(getActivity(), this, classList.get(position).getQuan_id(), 1, 
					classList.get(position).getQuan_name()+getResources().getString(R.string.title_quan_cyxx));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				// Passes the quan id with isAll set to true.
				startActivity(new Intent(getActivity(),SendPicActivity.class)
				.putExtra("quan_id", quanId)
				.putExtra("isAll", true));
				break;

			default:
				break;
		}	
	}

}
