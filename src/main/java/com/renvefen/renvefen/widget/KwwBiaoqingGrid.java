/*
 * A LinearLayout that works as an expression picker. The keys from
 * Expressions.getExpressionStrings are split into pages of 20, each page a GridView inside a
 * ViewPager, with one indicator dot per page. A page's adapter is built lazily the first time that
 * page is shown, tracked per page in m_bqini. Tapping an expression inserts an ImageSpan-backed
 * copy of its key into the attached KwwExpressionEditText at the cursor; a tap at grid position 20
 * or higher is handled as a delete. initializeMustBeDone must be called before any tap, because
 * the click listener writes through m_et.
 */
package com.renvefen.renvefen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.ExpressionAdapter;
import com.renvefen.renvefen.util.KwwEmoji;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class KwwBiaoqingGrid extends LinearLayout {

    private Context mContext;
    private LayoutInflater inflater;
    private View m_view;
    private ViewPager viewpager;
    private KwwBiaoqingGrid self;
    private KwwExpressionEditText m_et;
    /**
     * Expression keys in display order. Page p holds indices p*20 through p*20+19.
     */
    private String[] eStrings;
    private JSONObject emoji_dic;
    private ArrayList<GridView> grids;
    private ArrayList<ImageView> pagedots;
    /**
     * One flag per page, set to true once that page's grid has an adapter.
     */
    private Boolean[] m_bqini;
    
    public KwwBiaoqingGrid(Context context) {
        super(context);
        init(context);
    }

    public KwwBiaoqingGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public KwwBiaoqingGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        mContext = context;
        self = this;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_view = inflater.inflate(R.layout.kww_biaoqing_grid, this);
        viewpager = (ViewPager)m_view.findViewById(R.id.viewpager);
        eStrings = Expressions.getExpressionStrings();
        grids = new ArrayList<GridView>();
        pagedots = new ArrayList<ImageView>();
        emoji_dic = KwwEmoji.getEmojiJson(KwwApp.getContext());
        initBiaoQing();
        // Page 0 is filled here; every other page is filled when onPageSelected reports it.
        if (grids.size() > 0) {
            iniBiaoQingPage(0);
        }
    }
    /**
     * Attaches the target edit text. Every click path in itemclicklistener dereferences m_et.
     */
    public void initializeMustBeDone(KwwExpressionEditText et) {
        m_et = et;
    }

    private void initBiaoQing() {
        final int page_size = 20;
        // Ceiling division. For example, 45 keys give 45/20 = 2 plus 1 for the remainder of 5, so
        // 3 pages; 40 keys give exactly 2.
        int page_count = eStrings.length / page_size + ((eStrings.length % page_size) == 0 ? 0 : 1);
        m_bqini = new Boolean[page_count];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final LinearLayout pagedotsLayout = (LinearLayout)m_view.findViewById(R.id.biaoqing_page_select);
        for (int i = 0; i < page_count; i++) {
            m_bqini[i] = false;
            GridView gv = (GridView)inflater.inflate(R.layout.biaoqing_grid, null); 
            gv.setSelector(getResources().getDrawable(R.drawable.biaoqing_griditem_bg));
            grids.add(gv);
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.page_unfocused);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.leftMargin = 7;
            lp1.rightMargin = 7;
            pagedotsLayout.addView(iv, lp1);
            pagedots.add(iv);
        }
        // The first dot starts focused to match the pager's initial page 0.
        pagedots.get(0).setImageResource(R.drawable.page_focused);
        PagerAdapter mPagerAdapter = new PagerAdapter() {  
            @Override  
            public boolean isViewFromObject(View view, Object object) {  
                return view == object;
            }

            @Override  
            public int getCount() {
                return grids.size();  
            }

            // Only the view is detached. The GridView stays in grids with its adapter, so
            // instantiateItem reuses it.
            @Override  
            public void destroyItem(View container, int position, Object object) {  
               ((ViewPager)container).removeView(grids.get(position));
            }

            @Override  
            public Object instantiateItem(View view, int position) {
                ((ViewPager)view).addView(grids.get(position));
                // The grid itself is returned as the page key, which is why isViewFromObject
                // compares by identity.
                return grids.get(position);  
            }
        };
        viewpager.setAdapter(mPagerAdapter);
        viewpager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            System.out.println("onPageScrollStateChanged arg0: " + state);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            System.out.println("onPageScrolled arg0:" + position);
        }

        @Override
        public void onPageSelected(int position) {
            // Walks every dot so that only the selected page shows as focused.
            for (int i = 0; i < grids.size(); i++) {
                if (i == position) {
                    pagedots.get(i).setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
                } else {
                    pagedots.get(i).setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                }
            }
            iniBiaoQingPage(position);
        }
    }
    
    private void iniBiaoQingPage(int pindex) {
        // Skips pages already built, so swiping back and forth does not rebuild adapters.
        if (!m_bqini[pindex]) {
            m_bqini[pindex] = true;
            final int page_size = 20;
            GridView gView = grids.get(pindex);
            ArrayList<String> files = new ArrayList<String>();           
            // Stops at the page end or the array end. With 45 keys, page 2 covers indices 40 to 44
            // only.
            for (int i = pindex * page_size; i < pindex * page_size + page_size && i < eStrings.length; i++) {
                    // A doubled backslash before u is collapsed to a single one before the
                    // file-name lookup.
                    String e_key = eStrings[i].replace("\\\\u", "\\u");
                    String file_key = Expressions.getFileName(e_key);
                    files.add(file_key);
            }
            ExpressionAdapter adapter = new ExpressionAdapter(mContext, files, gView, null);
            gView.setAdapter(adapter);
            // Positions 20 and above in this grid are treated by itemclicklistener as the delete
            // action.
            gView.setOnItemClickListener(itemclicklistener);
        }
    }

    private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> gridview, View view, int position, long id) {
            final int page_size = 20;
            // For a position below eStrings.length the modulo leaves it unchanged. Positions 0 to
            // 19 choose an expression, and position 20 falls to the delete branch.
            if ((position % eStrings.length) < page_size) {
                // Uses the pager's current page, not the grid's own. For example, page 2, position
                // 3 gives index 43.
                int biaoqing_index = viewpager.getCurrentItem() * page_size + (position % eStrings.length);
                // Guards the short last page, where cells can sit past the final key.
                if (biaoqing_index < eStrings.length) {
                    Bitmap bitmap = ((ExpressionAdapter)gridview.getAdapter()).getBitmap(position);
                    // When the adapter has no bitmap, the key is logged and nothing is inserted.
                    if (bitmap == null) {
                        Log.d("emoji_missing", "[code] " + eStrings[biaoqing_index]);
                    } else {
                        String text = eStrings[biaoqing_index];
                        // Doubled backslashes are collapsed, so the inserted text is the
                        // single-backslash key. The span covers the whole key, so it shows as one
                        // image.
                        text = text.replace("\\\\", "\\");
                        // 25dp converted to pixels, for example 50px at density 2.0.
                        int bq_wh = dip2px(mContext, 25.0f);
                        bitmap = Bitmap.createScaledBitmap(bitmap, bq_wh, bq_wh, true);
                        ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
                        SpannableString spannableString = new SpannableString(text);   
                        spannableString.setSpan( imageSpan,  0,   text.length(),   Spanned.  SPAN_EXCLUSIVE_EXCLUSIVE);
                        int ecpos = m_et.getSelectionStart();
                        // A cursor inside the text inserts there. A cursor at the end, or a
                        // negative one, appends, and ecpos becomes the old length so the cursor
                        // update below still lands after the expression.
                        if (ecpos >= 0 && ecpos < m_et.getEditableText().length()) {
                            m_et.getText().insert(ecpos, spannableString);
                        } else {
                            ecpos = m_et.getEditableText().length();
                            m_et.append(spannableString);
                        }
                        m_et.setSelection(spannableString.length() + ecpos);
                    }
                }
            } else {
                // delete button: remove the whole expression before the cursor, or one character
                int ecpos = m_et.getSelectionStart();
                // With the cursor at 0 there is nothing before it to delete.
                if (ecpos > 0) {
                    String body = m_et.getText().toString();
                    if (!TextUtils.isEmpty(body)) {
                        Editable editable = m_et.getText();
                        String x1 = body.substring(0, ecpos);
                        // If the text from the last "/" up to the cursor is exactly one key, the
                        // whole key is deleted. For example, a 4-character key ending at the
                        // cursor removes 4 characters; otherwise only one character is removed.
                        int p1 = x1.lastIndexOf("/");
                        if (p1 != -1) {
                            CharSequence cs = x1.subSequence(p1, ecpos);
                            if (Arrays.asList(eStrings).contains(cs)) {
                                editable.delete(ecpos - cs.length(), ecpos);
                            } else {
                                editable.delete(ecpos - 1, ecpos);
                            }
                        } else {
                            // With no "/" before the cursor, the emojiZhengze pattern finds keys.
                            // The last match is removed whole only if it ends exactly at the
                            // cursor; otherwise one character is deleted.
                            ArrayList<String> bqs = ExpressionUtil.getExpressionKeys(mContext, x1, Expressions.emojiZhengze(), 0);
                            if (bqs.size() > 0) {
                                String last_emoji = bqs.get(bqs.size() - 1);
                                String last_chars = x1.substring(x1.length() - last_emoji.length());
                                if (last_emoji.equals(last_chars)) {
                                    editable.delete(ecpos - last_chars.length(), ecpos);
                                } else {
                                    editable.delete(ecpos - 1, ecpos);
                                }
                            } else {
                                editable.delete(ecpos - 1, ecpos);
                            }
                        }
                    }
                }
            }
        }
    };

    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds half up. For example, 25dp at density 1.5 gives 37.5 + 0.5, which truncates to
        // 38.
        return (int) (dpValue * scale + 0.5f);
    }
}
