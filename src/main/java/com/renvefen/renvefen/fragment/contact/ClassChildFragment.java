/*
 * Shows the members of one classId in a list grouped under role headers and reports per-role
 * counts to the host activity. newInstance stores the id in the arguments, and each onCreateView
 * reads it back through initData and asks the local quan DAO for members. The DAO callback builds
 * a QuanMemberAdapter, installs a header rule that labels each run of equal roles, attaches the
 * adapter to the cached ListView and then calls sortData. The root view is inflated once and
 * reused, so a repeated onCreateView reloads data into the same ListView.
 */
package com.renvefen.renvefen.fragment.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.contact.QuanCyxxActivity;
import com.renvefen.renvefen.adapter.contact.QuanMemberAdapter;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassChildFragment extends Fragment{
    
    View mView;
    List<QuanMemberInfo> memberList = new ArrayList<QuanMemberInfo>();
    ListView mListView;
    QuanMemberAdapter mAdapter;
    private String classId;
    
    /**
     * Stores the id under "classId", the key initData reads back, so the value stays in the
     * argument bundle when the system recreates the fragment.
     */
    public static ClassChildFragment newInstance(String id) {
    	ClassChildFragment mFragment = new ClassChildFragment();
        Bundle bundle = new Bundle();
     	bundle.putString("classId", id);  
     	mFragment.setArguments(bundle);
        return mFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate and look up the list only on the first call; later calls reuse mView and
        // mListView and only reload the data.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_quan_child, container,
                    false);
            mListView = (ListView) mView.findViewById(R.id.listView);   
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        initData();
        return mView;
    }
    
    
    public void initData(){
        Bundle args = getArguments();
    	// Without arguments (a fragment not built through newInstance), classId keeps its earlier
    	// value, null on first use, and that value is still passed to the DAO.
    	if(args!=null){
    		classId = args.getString("classId");
    	}
    	
    	getMemberList(classId);
    	
    }
    
    public void getMemberList(String id){
    	IQuanDao iQuanDao = new IQuanDaoImpl();
        iQuanDao.getLocalQuanMemeber(getActivity(), id, new IOperateCallBack() {
            @Override
            public void onSucc(Object object) {
            	// The result is cast unchecked to a member list. The host must be
            	// QuanCyxxActivity, because a non-empty list is pushed to it through
            	// setMemberCount.
            	memberList = (List<QuanMemberInfo>) object;
            	if(!memberList.isEmpty()){
	            	((QuanCyxxActivity)getActivity()).setMemberCount(getMemberCountJsonObject(memberList));
            	}
            	mAdapter = new QuanMemberAdapter(getActivity(),memberList);
                // A header shows at row 0 and at any row whose role differs from the row before.
                // For example, roles [0,0,1,0] give headers at rows 0, 2 and 3, so how the rows
                // are grouped depends on the order the adapter holds.
                mAdapter.setmICustomSectionHeader(new QuanMemberAdapter.iCustomSectionHeader() {
                        @Override
                        public QuanMemberAdapter.SectionHeaderData sectionHeader(List<QuanMemberInfo> data, int position) {
                            QuanMemberAdapter.SectionHeaderData shd = new QuanMemberAdapter.SectionHeaderData();
                            QuanMemberInfo rec = data.get(position);
                            int current_role = rec.getRole();
                            if (position==0) {
                                shd.visible = View.VISIBLE;
                                shd.text = rec.get_RoleDes(getActivity());
                            } else {
                                int pre_role = data.get(position-1).getRole();
                                if (current_role != pre_role) {
                                    shd.visible = View.VISIBLE;
                                    shd.text = rec.get_RoleDes(getActivity());
                                } else {
                                    shd.visible = View.GONE;
                                    shd.text = "";
                                }
                            }
                            return shd;
                        }
                    });
                // The adapter is attached first and sortData is called on it afterwards, on the
                // list instance already in use.
                mListView.setAdapter(mAdapter);  
                mAdapter.sortData();
            }
     
            @Override
            public void onFail(String msg) {

            }
            
            @Override
            public void onError(String errorMSG) {
            }
        });
    }
    
    /**
     * Counts members for roles 0 to 4 in one pass and returns the totals as role_0 to role_4; any
     * other role value is not counted. For example, roles [0,1,1,7] give role_0=1, role_1=2 and
     * role_2 to role_4=0.
     */
    public JSONObject getMemberCountJsonObject(List<QuanMemberInfo> memberList){
    	int role_0 = 0;
    	int role_1 = 0;
    	int role_2 = 0;
    	int role_3 = 0;
    	int role_4 = 0;
    	for (int i = 0; i < memberList.size(); i++) {
			if(memberList.get(i).getRole()==0){
				role_0++;
			}
			if(memberList.get(i).getRole()==1){
				role_1++;
			}
			if(memberList.get(i).getRole()==2){
				role_2++;
			}
			if(memberList.get(i).getRole()==3){
				role_3++;
			}
			if(memberList.get(i).getRole()==4){
				role_4++;
			}
		}
    	
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("role_0", role_0);
    		jsonObject.put("role_1", role_1);
    		jsonObject.put("role_2", role_2);
    		jsonObject.put("role_3", role_3);
    		jsonObject.put("role_4", role_4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jsonObject;
    }
    
}
