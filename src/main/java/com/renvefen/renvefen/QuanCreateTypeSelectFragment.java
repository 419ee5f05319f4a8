/*
 * Presents two tappable rows, one for each quan type, and decides from the cached user's role
 * whether the user may go on. A permitted choice starts QuanCreateActivity with a "quantype" extra
 * (2 for the kg row, 1 for the class row) and finishes the hosting activity. A refused choice
 * shows a one-button alert instead. The host supplies a context through setData; after inflation,
 * groups tagged as setting groups are hidden when none of their items is visible.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.activity.contact.QuanCreateActivity;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanCreateTypeSelectFragment extends Fragment {

    private TextView tv_createkg_value;
    private LinearLayout box_createkg;
    private LinearLayout boox_createkg;
    
    private TextView tv_createclass_value;
    private LinearLayout box_createclass;
    private LinearLayout boox_createclass;
    
    private View mView = null;
    private Context mContext = null;

    /**
     * Only a "context" key is read; a map without it leaves the previous value, which is null at
     * first.
     */
    public void setData(HashMap<String, Object> hm) {
        if (hm.containsKey("context")) {
            mContext = (Context) hm.get("context");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.quan_createtypeselect_fragment,
                container, false);

        // Both rows are forced visible before dealwithSeparator runs, so the visibility pass below
        // sees them as visible items.
        box_createclass = (LinearLayout) mView.findViewById(R.id.box_createclass);
        boox_createclass = (LinearLayout) mView.findViewById(R.id.boox_createclass);
        box_createclass.setVisibility(View.VISIBLE);
        box_createclass.setOnClickListener(listener);

        box_createkg = (LinearLayout) mView.findViewById(R.id.box_createkg);
        boox_createkg = (LinearLayout) mView.findViewById(R.id.boox_createkg);
        box_createkg.setVisibility(View.VISIBLE);
        box_createkg.setOnClickListener(listener);

        dealwithSeparator();

        return mView;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.box_createkg:
                showCreateKg();
                break;
            case R.id.box_createclass:
                showCreateClass();
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * For each view tagged "settinggroup", scans its views tagged "settingitem" and stops at the
     * first visible one. The group is shown if one was found and set to GONE otherwise, so a group
     * with zero tagged items also disappears. It must run after the items' own visibility has been
     * set.
     */
    private void dealwithSeparator() {
        ArrayList<View> groups = Utility.getViewsByTag((ViewGroup) mView,
                "settinggroup");

        for (View group : groups) {
            Boolean anyone_visible = false;
            ArrayList<View> items = Utility.getViewsByTag((ViewGroup) group,
                    "settingitem");
            for (View item : items) {
                if (item.getVisibility() == View.VISIBLE) {
                    anyone_visible = true;
                    break;
                }
            }
            group.setVisibility(anyone_visible == true ? View.VISIBLE
                    : View.GONE);
        }
    }
    
    /**
     * Only role 2 may create this type; any other role value, for example 1, gets the role-wrong
     * alert. Cache.USERINFO is read directly, so it must be populated before the row is tapped.
     */
    private void showCreateKg() {
        
        if(Cache.USERINFO.getRole() != 2) {
            KwwDialog.FragmentAlert1Button.newInstance(getResources().getString(R.string.AQCTS_createkg_rolewrong)).show(getFragmentManager(), "dialog");
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("quantype", 2);
            Intent intent = new Intent(getActivity(), QuanCreateActivity.class);
            intent.putExtras(bundle);
            // Finishing the host after starting the next screen removes the picker from the back
            // stack, so going back from QuanCreateActivity skips it.
            startActivity(intent);
            getActivity().finish();
        }
    }
    
    /**
     * Roles 1 and 2 may both create this type, the wider of the two checks; any other role gets
     * the class-specific alert.
     */
    private void showCreateClass() {
        
        if(Cache.USERINFO.getRole() == 1 || Cache.USERINFO.getRole() == 2) {
            Bundle bundle = new Bundle();
            bundle.putInt("quantype", 1);
            Intent intent = new Intent(getActivity(), QuanCreateActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            KwwDialog.FragmentAlert1Button.newInstance(getResources().getString(R.string.AQCTS_createclass_rolewrong)).show(getFragmentManager(), "dialog");
        }
    }
    
}
