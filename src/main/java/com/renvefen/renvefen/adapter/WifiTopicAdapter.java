/*
 * Backs a ListView of the current user's Wi-Fi topics, binding each WifiTopicInfo to a row with
 * the cached user's name and avatar, a relative time, the rich message, a progress line and a grid
 * of attached files. The grid's columns and size depend on the file count, and its cells are
 * filled by a nested WifiTopicFilesAdapter. Delete and send-range clicks are forwarded through
 * ButtonCallBack as an action string plus row position. Grid taps reload the topic's files from
 * LocalUploadList and open the big-image viewer. The adapter keeps the list it is given; setItem
 * and removeItem change it in place and do not notify the view.
 */
package com.renvefen.renvefen.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ldb.LocalUploadList;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.SystemUtils;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WifiTopicAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0, but the other accessors dereference it directly.
     */
    private ArrayList<WifiTopicInfo> data;
    private LayoutInflater inflater;
    private Context context;
    private ButtonCallBack mButtonCallBack = null;

    /**
     * Reassigned on every getView call, so these fields only ever hold the views of the row bound
     * last.
     */
    TextView tvDelete;
    TextView tvSendRange;
    ImageView ivCon;
    GridView gridview;

    public WifiTopicAdapter(
            ArrayList<WifiTopicInfo> data,
            LayoutInflater inflater,
            Context mContext
    ) {
        super();
        this.data = data;
        this.inflater = inflater;
        this.context = mContext;
    }


    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Replaces the entry whose id matches; when no entry matches, nothing changes.
     */
    public void setItem(WifiTopicInfo topicinfo) {
        int index = getIndexById(topicinfo.get_Id());
        if (index > -1) {
            data.set(index, topicinfo);
        }
    }

    /**
     * A negative index is ignored, so a -1 from getIndexById can be passed straight in.
     */
    public void removeItem(int index) {
        if (index > -1) {
            data.remove(index);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan returning the index of the first topic with this id, or -1 when none matches.
     */
    public int getIndexById(long id) {

        int r = -1;
        int i = 0;
        for (WifiTopicInfo topicinfo : this.data) {
            if (topicinfo.get_Id() == id) {
                r = i;
                break;
            }

            i++;
        }

        return r;
    }

    public View getView(int position, View convertview, ViewGroup parent) {

        // The parent is cast to ListView and later used as the container for avatar loading, so
        // this adapter must be attached to a ListView.
        ListView lv = (ListView) parent;


        View convertView = convertview;

        if (convertView == null) {
            //Create a new view into the list
            convertView = inflater.inflate(R.layout.wifi_item2, null);
        }

        //user name
        TextView tvName = (TextView) convertView.findViewById(R.id.wifi_user_id);
        TextView tvMessage = (TextView) convertView.findViewById(R.id.wifi_msg_text);
        TextView tvTime = (TextView) convertView.findViewById(R.id.wifi_msg_time);

        //删除按钮事件
        tvDelete = (TextView) convertView.findViewById(R.id.wifi_delete);
        // A new listener per bind captures the current position, so a recycled row reports the row
        // it now shows.
        tvDelete.setOnClickListener(new kanButtonListener(position, "delete"));

        TextView tvProgress = (TextView) convertView.findViewById(R.id.topic_progress);
        // The "tv_topicprogress_<id>" tag lets other code find this row's progress view by topic
        // id; it is cleared and hidden before the topic's own progress text is applied.
        tvProgress.setTag("tv_topicprogress_" + data.get(position).get_Id());
        tvProgress.setText("");
        tvProgress.setVisibility(View.GONE);

        //发送范围单击事件
        tvSendRange = (TextView) convertView.findViewById(R.id.wifi_send_range);
        tvSendRange.setOnClickListener(new kanButtonListener(position, "showrelatedusers"));

        //图片
        ivCon = (ImageView) convertView.findViewById(R.id.wifi_content_img);


        CircleImageView ivHeadIcon = (CircleImageView) convertView.findViewById(R.id.wifi_head_icon);


        //3X3网格
        gridview = (GridView) convertView.findViewById(R.id.wifi_content_grid);
        // Tagged "grid_<id>" so a topic's grid can be found by id, as with the progress view.
        gridview.setTag("grid_" + data.get(position).get_Id());

        //set value into textview
        if (data != null && !data.isEmpty() && position < data.size()) {

            WifiTopicInfo wifitopicinfo = data.get(position);

            if (TextUtils.isEmpty(wifitopicinfo.getProgressInfo())) {
                tvProgress.setText("");
                tvProgress.setVisibility(View.GONE);
            } else {
                tvProgress.setText(wifitopicinfo.getProgressInfo());
                tvProgress.setVisibility(View.VISIBLE);
            }

            String createtime = wifitopicinfo.getCreateTime();
            String displaytime = transDate(createtime);
            tvTime.setText(displaytime);
            // Every row shows the name and avatar from the cached user info, not data read from
            // the topic.
            tvName.setText(Cache.USERINFO.getName());
            tvMessage.setText(wifitopicinfo.getRichMessage(context));


            //加载头像
            String headImage = Cache.USERINFO.getIcon();
            if (!TextUtils.isEmpty(headImage)) {

                ivHeadIcon.setTag(headImage);
                AppFunc.setImageView("headicon", headImage, ivHeadIcon, lv, 100, 100);
            }

            ArrayList<UploadFileInfo> uploadfiles = wifitopicinfo.getUploadFilesInfo(true);

            if (uploadfiles.size() > 0) {
                gridview.setVisibility(View.VISIBLE);
                ivCon.setVisibility(View.GONE);

                //网格宽高
                int gridheight = 0;
                int gridwidth = 0;

                int picw_1 = 0;//单张宽
                int pich_1 = 0;//单张高

                int widthPixels = SystemUtils.getScreenWidth((Activity) context);
                int pading = Utility.getPix(50); //头像的宽度50dp

                int totalPading = Utility.getPix(8); //左右的pading
                // Width left for content after the avatar column and side padding; e.g. a 1080 px
                // screen with getPix(50)=150 and getPix(8)=24 gives 906, so each square cell is
                // 302 px.
                int contentW = widthPixels - pading - totalPading;

                contentW = contentW / 3;
                int bq_wh = contentW; //正方形

                // Three or five-plus files use three columns with rows rounded up; e.g. 5 files
                // give 5/3=1 plus a remainder, so 2 rows, grid 3*bq_wh wide and 2*bq_wh tall.
                if (uploadfiles.size() > 4 || uploadfiles.size() == 3) {
                    //如果等于3张，或大于4张按照3列每行来计算高度
                    int gridrows = uploadfiles.size() / 3;
                    if (uploadfiles.size() % 3 > 0) {
                        gridrows++;
                    }

                    gridheight = bq_wh * gridrows;
                    gridview.setNumColumns(3);

                    gridwidth = bq_wh * 3;
                    gridview.setColumnWidth(bq_wh);

                } else {
                    if (uploadfiles.size() == 2 || uploadfiles.size() == 4) {
                        //如果等于两张，或等于4张按两列每行来计算高度
                        int gridrows = uploadfiles.size() / 2;
                        if (uploadfiles.size() % 2 > 0) {
                            gridrows++;
                        }

                        gridheight = bq_wh * gridrows;
                        gridview.setNumColumns(2);
                        gridwidth = bq_wh * 2;
                        gridview.setColumnWidth(bq_wh);

                    } else if (uploadfiles.size() == 1) {

                        int picwidth;
                        int picheight;

                        try {

                            ContentResolver cr = context.getContentResolver();
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Only the bounds are decoded, giving the picture's pixel size without
                            // loading its pixels.
                            opts.inJustDecodeBounds = true;//只取宽度跟高度
                            InputStream in = cr.openInputStream(Uri.parse("file://" + uploadfiles.get(0).getFile()));
                            try {
                                BitmapFactory.decodeStream(in, null, opts);
                            } finally {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            int angle = 0;
                            picwidth = opts.outWidth;
                            picheight = opts.outHeight;
                            angle = PicUtil.getPicAngle(uploadfiles.get(0).getFile());
                            // For a rotation other than 0 or 180, such as 90 or 270, width and
                            // height are swapped so the layout follows the displayed orientation.
                            if (angle != 0 && angle != 180) {
                                picwidth = picheight;
                                picheight = opts.outWidth;
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A missing file falls back to a 100 by 100 size, so the single cell
                            // is laid out as a square.
                            picwidth = 100;
                            picheight = 100;
                        }

                        //求缩小图的宽高
                        int[] wh = PicUtil.zoomImage(bq_wh * 3, bq_wh * 3, picwidth, picheight, true);

                        picw_1 = wh[0];
                        pich_1 = wh[1];

                        gridheight = wh[1];
                        gridwidth = wh[0];

                        gridview.setNumColumns(1);

                        // The single column is as wide as the larger side of the scaled picture.
                        int gcimgwh = (gridwidth >= gridheight) ? gridwidth : gridheight;

                        gridview.setColumnWidth(gcimgwh);
                    }
                }

                int sp_wh = Utility.getPix(4);//横纵向间距
                gridview.setHorizontalSpacing(sp_wh);
                gridview.setVerticalSpacing(sp_wh);

                // The progress view gets the same size as the grid so it covers exactly the grid
                // area; both must sit in a FrameLayout.
                FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(gridwidth, gridheight);
                gridview.setLayoutParams(layoutparams);
                tvProgress.setLayoutParams(layoutparams);

                //单张时按缩放后的宽高显示
                gridview.setAdapter(new WifiTopicFilesAdapter(gridview, convertView.getContext(), uploadfiles, uploadfiles.size() == 1 ? picw_1 : bq_wh, uploadfiles.size() == 1 ? pich_1 : bq_wh));

                //网格事件
                gridview.setOnItemClickListener(new kanItemListener(position));
            } else {
                // Clearing the adapter and listener keeps a recycled row from showing or opening
                // another topic's files.
                gridview.setVisibility(View.GONE);
                gridview.setAdapter(null);
                gridview.setOnItemClickListener(null);
            }

        }


        return convertView;
    }

    /**
     * 按钮事件接口
     */
    public interface ButtonCallBack {
        /**
         * action is "delete" or "showrelatedusers", and position is the row that was bound when
         * the listener was created.
         */
        public void onButtonClick(String action, int position);
    }

    /**
     * 设置按钮事件接口
     *
     * @param buttoncallback
     */
    public void setButtonCallBack(ButtonCallBack buttoncallback) {
        mButtonCallBack = buttoncallback;
    }

    //按钮事件内部类
    public class kanButtonListener implements View.OnClickListener {

        private int position;
        private String action;

        kanButtonListener(int _position, String _action) {
            this.position = _position;
            this.action = _action;
        }

        public void onClick(View v) {

            if (mButtonCallBack != null) {
                mButtonCallBack.onButtonClick(this.action, this.position);
            }
        }
    }

    //Change Date
    private String transDate(String date) {

        long lTime = Long.parseLong(date) / 1000; //CreateTime

        long curTime = System.currentTimeMillis() / 1000; //current Time
        long dTime = curTime - lTime; //dvalue of time

        //Define date format
        String sDateTime;
        int min;
        int hour;
        int day;

        if (dTime < 60) {//in one minute
            sDateTime = "刚刚";
        } else if (60 <= dTime && dTime < 3600) {//in one hour
            min = (int) (dTime / 60);
            sDateTime = min + "分钟前";
        } else if (dTime >= 3600 && dTime < 86400) {//in one day
            hour = (int) (dTime / 3600);
            sDateTime = hour + "小时前";
        } else if (dTime >= 86400 && dTime < 604800) {//in a week
            day = (int) (dTime / 86400);
            sDateTime = day + "天前";
        } else if (dTime >= 604800 && dTime < 1814400) { // in 3 weeks
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            Date dt = new Date(lTime * 1000);
            sDateTime = sdf.format(dt);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
            Date dt = new Date(lTime * 1000);
            sDateTime = sdf.format(dt);
        }
        return sDateTime;
    }

    /*
    * Get underlying directory files
    * */
    public String[] getFileDir(File dirPath) {
        // Builds full paths as dirPath + "/" + name; returns null when listFiles yields null or
        // throws.
        String[] items = null;

        try {
            File[] files = dirPath.listFiles();

            if (files != null) {
                int count = files.length;
                items = new String[count];

                for (int i = 0; i < count; i++) {
                    File file = files[i];
                    items[i] = dirPath.toString() + "/"
                            + file.getName();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return items;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it affect the rows.
     */
    public ArrayList<WifiTopicInfo> getData() {
        return this.data;
    }

    /**
     * get topic info
     * @param topic_id
     * @return WifiTopicInfo
     */
    public WifiTopicInfo getTopicInfoByTopicId(long topic_id) {
        WifiTopicInfo topicinfo = null;
        for(int i=0;i < this.data.size();i++) {
            if(this.data.get(i).get_Id() == topic_id) {
                topicinfo = this.data.get(i);
                break;
            }
        }

        return topicinfo;
    }

    /**
     * get position by topic_id
     * @param topic_id
     * @return int
     */
     public int getPositionByTopicId(long topic_id) {

         int index = -1;

         for (int i = 0; i < this.data.size(); i++) {
             if (this.data.get(i).get_Id() == topic_id) {
                 index = i;
                 break;
             }
         }

         return index;
     }


    /**
     * get upload files by topic position
     * @param topic_position
     * @return ArrayList<UploadFileInfo>
     */
    public ArrayList<UploadFileInfo> getUploadFilesInfo(int topic_position) {
        return this.data.get(topic_position).getUploadFilesInfo();
    }

    public void setUploadFilesInfo(int topic_position,ArrayList<UploadFileInfo> uploadfilesinfo) {
        this.data.get(topic_position).setUploadFilesInfo(uploadfilesinfo);
    }

    /**
     * 3格图片事件
     */

    class kanItemListener implements AdapterView.OnItemClickListener {

        private int topic_index;

        kanItemListener(int positon) {
            this.topic_index = positon;
        }

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            LocalUploadList luf = new LocalUploadList(context);
            // Files are read fresh by topic_id, and the tapped grid position indexes this query
            // result.
            ArrayList<UploadFileInfo> filesinfo = luf.getList(0, 0, "*", null, "topic_id='" + data.get(topic_index).get_Id() + "'");

            // Three parallel arrays: thumbnail paths, real file paths (the video file for videos)
            // and "1"/"0" video flags.
            String[] file_ary = new String[filesinfo.size()];//small
            String[] filebig_ary = new String[filesinfo.size()];//big
            String[] fileary_isvideo = new String[filesinfo.size()];//isvideo

            for (int i = 0; i < filesinfo.size(); i++) {
                file_ary[i] = filesinfo.get(i).getFile();
                filebig_ary[i] = filesinfo.get(i).getFileVideo();//real file is video filename
                fileary_isvideo[i] = AppFunc.isUploadFileVideo(filesinfo.get(i)) ? "1" : "0";
            }

            if (!filesinfo.isEmpty()) {

                // A tapped video opens the viewer only if its file still exists, with real paths
                // and no cache folder; otherwise a 1.5 s toast is shown. Images pass the thumbnail
                // paths with the "topicimage_big" subfolder.
                if (AppFunc.isUploadFileVideo(filesinfo.get(position))) {
                    String video_path = filesinfo.get(position).getFileVideo();
                    if (!(new File(video_path)).exists()) {
                        //提示
                        CustomToast.showToast(context, R.string.topicvideo_localfile_missing, 1500);
                    } else {
                        AppFunc.showBigImage(context, position, file_ary, filebig_ary, filebig_ary, fileary_isvideo, null, false, null, false, null, false);
                    }
                } else {
                    AppFunc.showBigImage(context, position, file_ary, file_ary, file_ary, fileary_isvideo, Constant.getKwwSubFolder(context, "topicimage_big"), false, null, false, null, false);
                }
            }

        }

    }
}
