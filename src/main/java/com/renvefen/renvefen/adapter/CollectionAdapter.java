/*
 * Shows collected items as a timeline list. A row shows its date only when that date differs from
 * the row above. Each row also shows the note text, or an edit prompt when there is none, and a
 * picture or video thumbnail sized from dimensions encoded in its URL and capped by the screen
 * width. Buttons on the row open the big viewer, delete the item or share it. Editing and deleting
 * go through ICollectionDao, and the list changes only inside the onSucc callbacks, each followed
 * by notifyDataSetChanged. The constructor and the dialogs cast the context, so it must be a
 * CollectionActivity.
 */
package com.renvefen.renvefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.setting.CollectionActivity;
import com.renvefen.renvefen.dao.ICollectionDao;
import com.renvefen.renvefen.daoimpl.ICollectionDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.CollectionBean;
import com.renvefen.renvefen.model.KwwShareBean;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 收藏列表的适配器
 */
public class CollectionAdapter extends CommonAdapter<CollectionBean> {

    /**
     * Screen width in pixels, read once in the constructor. It is the largest size a row's picture
     * may take.
     */
    int m_item_size;

    public CollectionAdapter(Context mContext, List mDatas) {
        super(mContext, mDatas);

        // The context must be an Activity, because it is cast to reach the window manager for the
        // display metrics.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_item_size = dm.widthPixels;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(view == null){
            view = mInflater.inflate(R.layout.collection_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        final CollectionBean bean = mDatas.get(position);

        // The first row always shows its date, together with the single foot marker.
        if(position == 0) {
            String time = null;
            try {
                time = timeStamp2Date(bean.getThetime(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.mFoot.setVisibility(View.VISIBLE);
            viewHolder.mDoubleFoot.setVisibility(View.GONE);
            viewHolder.mTime.setText(time);
            viewHolder.mTime.setVisibility(View.VISIBLE);
        }else{
            String time1 = null;
            String time2 = null;
            try {
                // A parse failure in either call is only logged. It leaves that string null, and a
                // null time2 then falls through to showing the date.
                time1 = timeStamp2Date(mDatas.get(position - 1).getThetime(), null);
                time2 = timeStamp2Date(bean.getThetime(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only consecutive rows are grouped. If this row formats to the same day as the
            // previous row, for example two timestamps an hour apart on one local day, its date
            // and both markers become INVISIBLE rather than GONE, so they keep their space.
            if(time2 != null && time2.equals(time1)) {
                viewHolder.mTime.setVisibility(View.INVISIBLE);
                viewHolder.mFoot.setVisibility(View.INVISIBLE);
                viewHolder.mDoubleFoot.setVisibility(View.INVISIBLE);
            }else {
                String time = null;
                try {
                    time = timeStamp2Date(bean.getThetime(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.mTime.setText(time);
                viewHolder.mTime.setVisibility(View.VISIBLE);
                viewHolder.mFoot.setVisibility(View.GONE);
                viewHolder.mDoubleFoot.setVisibility(View.VISIBLE);
            }

        }

        if(bean.getTxt() == null || bean.getTxt().equals("")){
            viewHolder.mContent.setText("请编辑");
        }else {
            viewHolder.mContent.setText(bean.getTxt());
        }

        // The listener captures this row's position and collection id at bind time and opens the
        // edit dialog for them.
        viewHolder.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showEditDialog(position, bean.getId());
            }
        });

        // 视频时加入播放标志
        if(bean.getIs_video().equals("1")){
            viewHolder.imageView_play.setVisibility(View.VISIBLE);
        }else {
            viewHolder.imageView_play.setVisibility(View.GONE);
        }

        // 解析出图片的原始宽高

        String olImage;
        // Videos read their size from the pic URL after "-size", and pictures read it from pic_ori
        // after "-wh". In both cases the size ends at the last dot.
        int posA;
        if(bean.getIs_video().equals("1")) {
            olImage = bean.getPic();
            posA = olImage.indexOf("-size") + 5;
        }else {
            olImage = bean.getPic_ori();
            posA = olImage.indexOf("-wh")+3;
        }
        int posB = olImage.lastIndexOf(".");

        String[] arr = new String[0];
        try {
            // Example: a URL ending in "-wh640x480.jpg" gives the substring "640x480", which
            // splits into ["640", "480"]. An exception from substring is caught and leaves the
            // array empty.
            arr = olImage.substring(posA, posB).split("x");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These 200x200 values are kept when fewer than two parts come back or parseInt fails.
        int width = 200;
        int height = 200;
        if(arr.length>=2){
            try {
                width = Integer.parseInt(arr[0]);
                height = Integer.parseInt(arr[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 根据最大尺寸计算出图片的显示宽高
        int[] wh = getWH(width, height, m_item_size);
        // After this call neither side exceeds the screen width.
        width = wh[0];
        height = wh[1];

        // 视频时按宽高比让较长的一边撑满
        if(bean.getIs_video().equals("1")){
            // For videos the longer side is then set to the full screen width, so a small
            // thumbnail can be enlarged. Example with width 1080: a 640x360 size gives a ratio of
            // about 1.78, so the result is 1080x607. Equal sides both become the screen width.
            if(width > height) {
                float f1 = (float) width / (float) height;
                width = m_item_size;
                height = (int) (width / f1);
            }else if(height >= width) {
                float f2 = (float) height / (float) width;
                height = m_item_size;
                width = (int) (height / f2);
            }
        }
        // 控制图片的大小
        viewHolder.mPic.setMinimumWidth(width);
        viewHolder.mPic.setMinimumHeight(height);

        // The loaded URL is the same one the size was parsed from, so the requested size matches
        // that image.
        if(bean.getIs_video().equals("1")) {    // 视频取缩略图
            KwwApp.getImageLoader().loadImage("image", mDatas.get(position).getPic(), viewHolder.mPic, view, width, height);
        }else {
            KwwApp.getImageLoader().loadImage("image", mDatas.get(position).getPic_ori(), viewHolder.mPic, view, width, height);
        }

        // The play button and the picture both open the big-image viewer at index 0. Each
        // comma-separated bean field is split into parallel arrays before the call.
        viewHolder.imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pics = bean.getPic();
                String pics_big = bean.getPic_big();
                String pics_ori = bean.getPic_ori();
                String pics_isvideo = bean.getIs_video();
                String[] picBigAry = pics_big.split(",");
                String[] picAry = pics.split(",");
                String[] picOriAry = pics_ori.split(",");
                String[] picIsVideoAry = pics_isvideo.split(",");
                String topicId = bean.getTopic_id();
                AppFunc.showBigImage(mContext, 0, picAry, picBigAry, picOriAry, picIsVideoAry, "topicimage_big", false, null, true, topicId, false);
            }
        });

        viewHolder.mPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pics = bean.getPic();
                String pics_big = bean.getPic_big();
                String pics_ori = bean.getPic_ori();
                String pics_isvideo = bean.getIs_video();
                String[] picBigAry = pics_big.split(",");
                String[] picAry = pics.split(",");
                String[] picOriAry = pics_ori.split(",");
                String[] picIsVideoAry = pics_isvideo.split(",");
                String topicId = bean.getTopic_id();
                AppFunc.showBigImage(mContext, 0, picAry, picBigAry, picOriAry, picIsVideoAry, "topicimage_big", false, null, true, topicId, false);
            }
        });

        viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position was captured when this row was bound, and the id is read from
                // mDatas at click time.
                final int id = mDatas.get(position).getId();

                deleteCollectionById(position, id);
            }
        });

        // Video shares use pic_ori as the target URL. Image shares use pic_big as the target and
        // pic as the picture. Empty text is replaced by a default share string.
        viewHolder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 分享

                if(bean.getIs_video().equals("1")) {

                    KwwShareBean kwwShareBean = new KwwShareBean();
                    kwwShareBean.setShareType(KwwShareBean.ShareType.Video);
                    kwwShareBean.setThumbUrl(bean.getPic());
                    kwwShareBean.setOriginalUrl(bean.getPic_ori());
                    kwwShareBean.setFromTopicId(bean.getTopic_id());

                    new KwwShareSDK((CollectionActivity)mContext).builder()
                            .setShareContent(TextUtils.isEmpty(bean.getTxt()) ? "看娃娃分享" : bean.getTxt())
                            .setShareTargetUrl(bean.getPic_ori())
                            .setShareKwwBean(kwwShareBean)
                            .setShareToQQ(true)
                            .setShareToWX(true)
                            .setShareToFriendCircle(true)
                            .setShareToWeibo(true)
                            .setShareToSMS(false)
                            .setShareToKww(true)
                            .gotoShare();
                }else {
                    KwwShareBean kwwShareBean = new KwwShareBean();
                    kwwShareBean.setShareType(KwwShareBean.ShareType.Image);
                    kwwShareBean.setThumbUrl(bean.getPic());
                    kwwShareBean.setOriginalUrl(bean.getPic_ori());
                    kwwShareBean.setFromTopicId(bean.getTopic_id());

                    new KwwShareSDK((CollectionActivity)mContext).builder()
                            .setShareContent(TextUtils.isEmpty(bean.getTxt()) ? "看娃娃分享" : bean.getTxt())
                            .setShareTargetUrl(bean.getPic_big())
                            .setSharePic(bean.getPic())
                            .setShareKwwBean(kwwShareBean)
                            .setShareToQQ(true)
                            .setShareToWX(true)
                            .setShareToFriendCircle(true)
                            .setShareToWeibo(true)
                            .setShareToSMS(false)
                            .setShareToKww(true)
                            .gotoShare();
                }
            }
        });

        return view;
    }

    /**
     * The bean is fetched before the request starts and removed as an object on success, not by
     * index, so the entry removed is the one that was clicked even if indexes shift first. Failure
     * and error leave the list unchanged.
     */
    public void deleteCollectionById(final int position, int id){

        final CollectionBean target = mDatas.get(position);
        ICollectionDao collectionDao = new ICollectionDaoImpl();
        collectionDao.delCollection(mContext, id, new IOperateCallBack() {
            @Override
            public void onSucc(Object resultObj) {
                JSONObject jsonObject = (JSONObject) resultObj;

                mDatas.remove(target); // 删除收藏列表的某一条数据
                notifyDataSetChanged();
            }

            @Override
            public void onFail(String resultCode) {

            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    /*
     *根据秒数转换为日期字符串
     */
    public static String timeStamp2Date(String secondes,String format) {
        // Null, empty or the literal text "null" return an empty string. Two such rows therefore
        // compare as the same date in getView.
        if(secondes == null||secondes.isEmpty()||secondes.equals("null")){
            return "";
        }
        // The default pattern has no time of day, so any two timestamps on the same local day
        // format to equal strings.
        if(format == null || format.isEmpty()){
            format = "yyyy年MM月dd日";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1234" becomes 1234000 ms.
        // Non-numeric input makes Long.valueOf throw NumberFormatException, which getView catches
        // and logs.
        secondes = secondes+"000";
        return sdf.format(new Date(Long.valueOf(secondes)));
    }

    /**
     * Holds the row's eight views, found once when the row was inflated.
     */
    class ViewHolder{
        ImageButton mFoot;
        RelativeLayout mDoubleFoot;
        TextView mTime;
        TextView mContent;
        RoundImageView mPic;
        ImageView imageView_play;
        ImageButton mDel;
        ImageButton mShare;

        public ViewHolder(View view){
            mFoot = (ImageButton)view.findViewById(R.id.imageButton_foot);
            mDoubleFoot = (RelativeLayout)view.findViewById(R.id.foot_double);
            mTime = (TextView)view.findViewById(R.id.textView_time);
            mContent = (TextView)view.findViewById(R.id.textView_content);
            mPic = (RoundImageView)view.findViewById(R.id.imageView_pic);
            imageView_play = (ImageView) view.findViewById(R.id.imageView_play);
            mDel = (ImageButton)view.findViewById(R.id.imageButton_delete);
            mShare = (ImageButton)view.findViewById(R.id.imageButton_share);
        }
    }

    /**
     * Opens an editable dialog that starts with empty text. On submit it sends the text through
     * collectTopic for this id. Only on success does it store the text on the bean at position and
     * refresh the list. The confirm and cancel callbacks do nothing.
     */
    private void showEditDialog(final int position, final int id) {
        new CommenDialog((CollectionActivity) mContext).builder()
                .setTitle("请编辑")
                .setIsEditDialog(true, "").setCanceledOnTouchOutside(true).setCancelable(true).setOnBtnClickListener(new CommenDialog.onBtnClick() {
            @Override
            public void submit(final String content) {

                ICollectionDao dao = new ICollectionDaoImpl();
                dao.collectTopic(mContext, id, content, new IOperateCallBack() {
                    @Override
                    public void onSucc(Object resultObj) {
                        mDatas.get(position).setTxt(content);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String resultCode) {

                    }

                    @Override
                    public void onError(String errMsg) {

                    }
                });
            }

            @Override
            public void confirm() {

            }

            @Override
            public void cancel() {

            }
        })
                .show();
    }

    /**
     * Divides both sides by 1.1 again and again, truncating each time, until neither exceeds
     * max_size. Sizes already within the limit come back unchanged. Because of the truncation, the
     * aspect ratio is kept only approximately. Example with a max of 1080: 1200x900 becomes
     * 1090x818, then 990x743, and the loop stops there.
     */
    public int[] getWH(int width, int height, int max_size){

        int[] wh = new int[2];

        if(width > max_size || height > max_size) {
            while(width > max_size || height > max_size) {
                width = (int)((double)width / 1.1);
                height = (int)((double)height / 1.1);
            }
        }

        wh[0] = width;
        wh[1] = height;

        return wh;
    }

}
