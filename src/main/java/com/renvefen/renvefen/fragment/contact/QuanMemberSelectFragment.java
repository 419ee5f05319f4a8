/*
 * Lists the members of one group in a child QuanMembersListFragment, with a search box that
 * filters the list and a single- or multi-select mode taken from the CHECK_MODE_SINGLE argument.
 * The child owns the selection state, and callers reach it through getListFragment(). When a
 * scroll comes to rest, the child's current and last Y positions decide whether the search box is
 * shown or hidden. m_listview_scrollpos_fix_direction ensures each compensating scroll runs once
 * per change of direction.
 */
package com.renvefen.renvefen.fragment.contact;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.contact.QuanMembersListAdapter;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;

import java.util.ArrayList;

public class QuanMemberSelectFragment extends Fragment implements View.OnClickListener {

    private View mView = null;

    private EditText etSearch;
    private LinearLayout boxSearch;
    private LinearLayout boxContacts;

    private QuanMembersListFragment mListFrag;

    private ItemToggleCallBack mItemToggleCallBack;

    private String mQuanId = "";
    /**
     * Read from the argument key "defaultIds" and handed to the list under the key "defalutIds".
     */
    private String defalutIds = "";
    private ArrayList<String> mPreSelIds = new ArrayList<String>();
    private Boolean mPreSelClickable = false;
    private Boolean mSelectModeSingle = false;

    /**
     * Holds the last compensation applied. Because it starts at 0, the first show or hide always
     * scrolls. Repeated calls in the same direction change only visibility.
     */
    private int m_listview_scrollpos_fix_direction=0;//0--nochange -1--list up 1--list down
    /**
     * Shows the search box and, unless the last change was already a show, scrolls the list by the
     * box's measured height. For example, a 120 px box gives scrollListBy(120).
     */
    private void showByListViewScroll() {
        boxSearch.setVisibility(View.VISIBLE);
        if( m_listview_scrollpos_fix_direction!=1 ) {
            m_listview_scrollpos_fix_direction = 1;
            int h = boxSearch.getMeasuredHeight();
            mListFrag.getListView().scrollListBy(h);
        }
    }

    /**
     * The mirror of the show method: it hides the box and scrolls by the negated height, for
     * example scrollListBy(-120), once per switch to hiding.
     */
    private void hideByListViewScroll() {
        boxSearch.setVisibility(View.GONE);
        if( m_listview_scrollpos_fix_direction!=-1 ) {
            m_listview_scrollpos_fix_direction=-1;
            int h = boxSearch.getMeasuredHeight();
            mListFrag.getListView().scrollListBy(h*-1);
        }
    }

    public interface ItemToggleCallBack {
        void onToggle(View view, int index, QuanMemberInfo qmi, QuanMembersListAdapter adapter);
    }

    public void setItemToggleCallBack(ItemToggleCallBack cb) {
        mItemToggleCallBack = cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.quan_mbrselect_fragment, container, false);

        //get passin args
        mQuanId = getArguments().getString("quan_id");
        mPreSelIds = getArguments().getStringArrayList("presel_ids");
        mPreSelClickable = getArguments().getBoolean("presel_clickable");
        defalutIds = getArguments().getString("defaultIds");
        // Uses the same key the list fragment reads, and the whole bundle is passed on, so both
        // fragments agree on the mode.
        mSelectModeSingle = getArguments().getBoolean(QuanMembersListFragment.CHECK_MODE_SINGLE);

        boxSearch = (LinearLayout) mView.findViewById(R.id.box_search);

        etSearch = (EditText) mView.findViewById(R.id.et_search);
        etSearch.setHint(R.string.cnt_quanmbradd_fdlist_filter_hint);
        etSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                // Filtering and side bar changes wait until the list fragment has an adapter.
                if (mListFrag.getAdapter() != null) {
                    mListFrag.getAdapter().getFilter().filter(arg0);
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
                    // Treats a touch within the right drawable's width of the view's right edge as
                    // a tap on the clear icon.
                    if (drawableRight != null && event.getRawX() >= v.getRight() - drawableRight.getBounds().width()) {
                        etSearch.setText("");
                    }
                    
                    break;
                }
                // Not consuming the touch lets the EditText keep its normal focus and cursor
                // handling.
                return false;
            }
        });

        boxContacts = (LinearLayout) mView.findViewById(R.id.box_contacts_div);

        FragmentManager fgmgr = getFragmentManager();
        FragmentTransaction transaction = fgmgr.beginTransaction();
        // When the view is recreated on the same instance, the earlier list fragment is removed
        // first so the container holds only one list.
        if (mListFrag != null) {
            transaction.remove(mListFrag);
        }
        mListFrag = new QuanMembersListFragment();
        Bundle args = getArguments();
        // Writes quan_id back and adds defalutIds, so the list receives both along with every
        // other argument in the bundle.
        args.putString("quan_id", mQuanId);
        args.putString("defalutIds", defalutIds);
        mListFrag.setArguments(args);
        mListFrag.setCallBack(new QuanMembersListFragment.CallBack() {

            @Override
            public void onViewCreated(View view) {
            }

            @Override
            public void onListItemClick(View v, int position, QuanMemberInfo qmi,
                                        QuanMembersListAdapter adapter) {
                // The list fragment keeps the checked set, so it is toggled first and only then is
                // the outer callback told.
                mListFrag.toggleChecked(qmi.getId());
                if (mItemToggleCallBack != null) {
                    mItemToggleCallBack.onToggle(v, position, qmi, adapter);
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
                // Acts only once scrolling stops. If the current Y is greater than the last Y the
                // box is shown, otherwise (equal included) it is hidden. For example, cur 300 and
                // last 250 leads to a show.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
                    if( mListFrag.getM_cur_y()>mListFrag.getM_last_y() ) {
                        showByListViewScroll();
                    } else {
                        hideByListViewScroll();
                    }
                }
            }

            @Override
            public void onListViewDataSetChanged() {
                // An empty result with a query hides the list area. An empty result with no query
                // leaves it as it was.
                if (mListFrag.getAdapter().getCount() > 0) {
                    boxContacts.setVisibility(View.VISIBLE);
                } else if (etSearch.getText().length() > 0) {
                    boxContacts.setVisibility(View.GONE);
                }
            }
        });
        transaction.add(R.id.box_contacts_div, mListFrag);
        // commit() is carried out later, so the child's list and adapter do not exist as soon as
        // this returns.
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

    /**
     * Returns null until onCreateView has run, and returns a new instance after each view
     * recreation.
     */
    public QuanMembersListFragment getListFragment() {
        return mListFrag;
    }

}
