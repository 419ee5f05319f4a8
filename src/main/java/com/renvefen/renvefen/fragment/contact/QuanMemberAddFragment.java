/*
 * Shows a checkable friend list as a child fragment with a search box that filters it, and adds
 * the checked friends to the group given by the "quan_id" argument. onCreateView reads the
 * arguments, links the search box to the list adapter's filter, and adds a new multi-select
 * FriendListFragment into box_contacts_div. Item clicks toggle the checked state inside the list
 * fragment first and then notify the optional ItemToggleCallBack. add() depends on the list
 * fragment that onCreateView creates: it reads the checked ids from it, hands them to
 * QuanMemberUtility and passes the success result to AddedCallBack.
 */
package com.renvefen.renvefen.fragment.contact;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.contact.FriendListAdapter;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.util.QuanMemberUtility;

import java.util.ArrayList;

public class QuanMemberAddFragment extends Fragment implements View.OnClickListener {

    private View mView = null;

    private EditText etSearch;
    private LinearLayout boxSearch;
    private LinearLayout boxContacts;
    private LinearLayout boxAtContactsTop;
    private LinearLayout boxFindInServer;
    private LinearLayout boxSao1Sao;

    private TextView tvFindInServer;

    private FriendListFragment mListFrag;

    private AddedCallBack mAddedCallBack;

    private ItemToggleCallBack mItemToggleCallBack;

    private Parcelable mLvState;
    private int mResIndex = -1;

    private String mQuanId = "";
    private ArrayList<String> mPreSelIds = new ArrayList<String>();
    private Boolean mPreSelClickable = false;
    
    /**
     * Receives the names string that QuanMemberUtility reports on success, passed on unchanged by
     * add().
     */
    public interface AddedCallBack {
        void onSuccess(String nick);
    }
    
    public void setAddedCallBack(AddedCallBack cb) {
        mAddedCallBack = cb;
    }
    
    /**
     * Called after the list fragment has toggled the item, with the same view, position, item and
     * adapter that the list reported.
     */
    public interface ItemToggleCallBack {
        void onToggle(View view, int index, FriendInfo fi, FriendListAdapter adapter);
    }

    public void setItemToggleCallBack(ItemToggleCallBack cb) {
        mItemToggleCallBack = cb;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.quan_mbradd_fragment, container, false);

        //get passin args
        mQuanId = getArguments().getString("quan_id");
        // Bundle.getStringArrayList returns null when the key is absent, so this field can end up
        // null even though it starts as an empty list.
        mPreSelIds = getArguments().getStringArrayList("presel_ids");
        mPreSelClickable = getArguments().getBoolean("presel_clickable");

        boxSearch = (LinearLayout) mView.findViewById(R.id.box_search);

        etSearch = (EditText) mView.findViewById(R.id.et_search);
        etSearch.setHint(R.string.cnt_quanmbradd_fdlist_filter_hint);
        etSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Until the list fragment has set its adapter, typing filters nothing and leaves
                // the side bar alone.
                if (mListFrag.getAdapter() != null) {
                    mListFrag.getAdapter().getFilter().filter(arg0);
                    // The side bar is hidden while the box holds any text and shown again once it
                    // is empty. For example, typing "a" hides it, and deleting back to "" shows it
                    // again.
                    if (arg0.toString().length() > 0) {
                        mListFrag.getSideBar().setVisibility(View.INVISIBLE);
                    } else {
                        mListFrag.getSideBar().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // clear the text when the right-hand drawable is tapped
                    Drawable drawableRight = etSearch.getCompoundDrawables()[2];
                    // A touch counts as a hit when its X is within the drawable's width of the
                    // view's right edge. For example, with right = 600 and a 48 px drawable, any
                    // rawX of 552 or more clears the text.
                    if (drawableRight != null && event.getRawX() >= v.getRight() - drawableRight.getBounds().width()) {
                        etSearch.setText("");
                    }
                    
                    break;
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles focus
                // and cursor placement.
                return false;
            }
        });

        boxContacts = (LinearLayout) mView.findViewById(R.id.box_contacts_div);
        boxAtContactsTop = (LinearLayout) mView.findViewById(R.id.box_contacts_attop);

        FragmentManager fgmgr = getFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();
        // mListFrag is still set when the view is recreated on the same instance. Removing it in
        // the same transaction keeps the container from holding two lists.
        if (mListFrag != null) {
            transaction.remove(mListFrag);
        }
        mListFrag = new FriendListFragment();
        Bundle args = getArguments();
        // The child gets this fragment's own arguments (quan_id, presel_ids and so on), with
        // single-check mode switched off so that several friends can be checked.
        args.putBoolean(FriendListFragment.CHECK_MODE_SINGLE, false);
        mListFrag.setArguments(args);
        mListFrag.setCallBack(new FriendListFragment.CallBack() {

            @Override
            public void onViewCreated(View view) {
            }

            @Override
            public void onListItemClick(View v, int position, FriendInfo mcinfo,
                    FriendListAdapter adapter) {
                
                // Toggles by friend id rather than by list position.
                mListFrag.toggleChecked(mcinfo.getId());
                if (mItemToggleCallBack != null) {
                    mItemToggleCallBack.onToggle(v, position, mcinfo, adapter);
                }
            }

            @Override
            public void onListViewScrollToTop(ListView listView, float cur_y,
                    float last_y) {
            }

            @Override
            public void onListViewScrollToBottom(ListView listView,
                    float cur_y, float last_y) {
            }

            @Override
            public void onListViewScrollStateChanged(AbsListView view,
                    int scrollState) {
            }

            @Override
            public void onListViewDataSetChanged() {
                // A non-empty list shows the contacts area. An empty list with a query hides it
                // and shows the server-search row, whose text is the resource string followed by
                // the query. An empty list with an empty query changes nothing.
                if (mListFrag.getAdapter().getCount() > 0) {
                    boxContacts.setVisibility(View.VISIBLE);
                    boxFindInServer.setVisibility(View.GONE);
                    tvFindInServer.setText("");
                } else if (etSearch.getText().length() > 0) {
                    boxContacts.setVisibility(View.GONE);
                    boxFindInServer.setVisibility(View.VISIBLE);
                    tvFindInServer.setText(getResources()
                            .getString(R.string.cnt_friendadd_findinserver)
                            + etSearch.getText());
                }
            }
        });
        transaction.add(R.id.box_contacts_div, mListFrag);
        // commit() runs the transaction later, so the child's adapter may not exist yet when this
        // method returns. That is why the text watcher checks for null.
        transaction.commit();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    
    public void add() {
        //get values
        String fds = mListFrag.getCheckedIds();
        // Returns without a request when no friend is checked.
        if( fds.length()==0 ) return;
        
        //add members
        QuanMemberUtility qu  = new QuanMemberUtility(getActivity(), mQuanId);
        qu.setQuanMemberAddCallBack(new QuanMemberUtility.QuanMemberAddCallBack() {
            @Override
            public void onSuccess(String mbrnames) {
                // With no AddedCallBack set, the success result is dropped.
                if( mAddedCallBack!=null ) {
                    mAddedCallBack.onSuccess(mbrnames);
                }
            }
        });
        qu.startQuanMemberAdd(mQuanId, fds, true);
    }

}
