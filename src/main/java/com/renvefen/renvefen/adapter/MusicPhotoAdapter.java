/*
 * Binds MusicBean entries to music_photo_item rows, showing a formatted creation date, an optional
 * title and an image scaled to fit the screen width. Each row's buttons act on the entry at that
 * row's bound position: delete calls a DAO and removes the entry on success, edit opens
 * CommenWebView on the entry's edit URL, and share opens a KwwShareSDK panel. setIsQuan switches
 * delete and share between a personal mode and a mode tied to a quan id, so it must be called
 * before those buttons are used. The Context must be an Activity for the constructor and a
 * MusicPhotoActivity for share.
 */
package com.renvefen.renvefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.dao.IMusicDao;
import com.renvefen.renvefen.daoimpl.IMusicDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.KwwShareBean;
import com.renvefen.renvefen.model.MusicBean;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.widget.CommenWebView;
import com.renvefen.renvefen.widget.RoundImageView;

import java.util.List;

public class MusicPhotoAdapter extends CommonAdapter<MusicBean> {
    private LayoutInflater mLayoutInflater;
    private boolean isQuan = false;
    private String quanId = null;

    public void setIsQuan(boolean isQuan, String quanId) {
        this.isQuan = isQuan;
        this.quanId = quanId;
    }

    /**
     * Reads the screen width in pixels into m_item_size, which getView later passes to getWH as
     * the limit for both image sides.
     */
    public MusicPhotoAdapter(Context mContext, List mDatas) {
        super(mContext, mDatas);
        mLayoutInflater = LayoutInflater.from(mContext);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_item_size = dm.widthPixels;
    }

    int m_item_size;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Reuses a recycled row and its ViewHolder when one is offered; a newly inflated row uses
        // mInflater, which comes from CommonAdapter.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.music_photo_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicBean musicBean = mDatas.get(position);

        StringBuilder timeBuilder = new StringBuilder();
        // Takes characters 0–4, 5–7 and 8–10, so it assumes the value starts with a four-digit
        // year, then a two-digit month and a two-digit day, each after one separator character. A
        // shorter string throws StringIndexOutOfBoundsException, which nothing here catches.
        if (musicBean.getTime_created() != null) {
            String year = musicBean.getTime_created().substring(0, 4);
            String month = musicBean.getTime_created().substring(5, 7);
            String day = musicBean.getTime_created().substring(8, 10);
            timeBuilder.append(year);
            timeBuilder.append("年");
            timeBuilder.append(month);
            timeBuilder.append("月");
            timeBuilder.append(day);
            timeBuilder.append("日");
            viewHolder.mTime.setText(timeBuilder.toString());
        }
        viewHolder.mContent.setText(musicBean.getW_title());
        if (TextUtils.isEmpty(musicBean.getW_title())) {
            viewHolder.mContent.setVisibility(View.GONE);
        } else {
            viewHolder.mContent.setVisibility(View.VISIBLE);
        }

        int w = 200;
        int h = 200;

        // Reads the size from the file name: for ".../a-wh640x480.jpg" the text between "-wh" and
        // the last dot is "640x480", giving w=640 and h=480. A failed substring or parse is caught
        // and keeps the 200×200 default.
        String picPath = mDatas.get(position).getW_image();
        int posA = picPath.indexOf("-wh") + 3;
        int posB = picPath.lastIndexOf(".");
        String[] picSize = new String[]{};
        try {
            picSize = picPath.substring(posA, posB).split("x");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (picSize.length >= 2) {
            try {
                w = Integer.parseInt(picSize[0]);
                h = Integer.parseInt(picSize[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Scales the size down to fit the screen width before it is used as the image view's
        // minimum size and as the requested load size.
        int[] wh = getWH(w, h, m_item_size);
        w = wh[0];
        h = wh[1];

        viewHolder.mImage.setMinimumWidth(w);
        viewHolder.mImage.setMinimumHeight(h);

        KwwApp.getImageLoader().loadImage("image", mDatas.get(position).getW_image(), viewHolder.mImage, convertView, w, h);

        // Each listener reads mDatas at click time using the position captured when the row was
        // bound.
        viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = mDatas.get(position).getW_id();
                deleteMusicPhotoById(position, id);
            }
        });
        viewHolder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CommenWebView.class).putExtra("url", mDatas.get(position).getEdit_url_login()).putExtra("isShowTitle", false));
            }
        });

        viewHolder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(mDatas.get(position).getW_image(), mDatas.get(position).getShare_url());
            }
        });

        return convertView;
    }

    /**
     * Picks the personal or the quan delete call from isQuan. Only onSucc changes the list,
     * removing the item at position and redrawing; a failure or error leaves the list as it was.
     */
    public void deleteMusicPhotoById(final int position, int musicId) {
        if (!isQuan) {
            IMusicDao iMusicDao = new IMusicDaoImpl();
            iMusicDao.deleteUserStory(mContext, musicId + "", new IOperateCallBack() {
                @Override
                public void onSucc(Object object) {
                    mDatas.remove(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onFail(String msg) {
                }

                @Override
                public void onError(String msg) {
                }
            });
        } else {
            IMusicDao iMusicDao = new IMusicDaoImpl();
            iMusicDao.deleteQuanStory(mContext, quanId, musicId + "", new IOperateCallBack() {
                @Override
                public void onSucc(Object object) {
                    mDatas.remove(position);
                    notifyDataSetChanged();
                }

                @Override
                public void onFail(String msg) {
                }

                @Override
                public void onError(String msg) {
                }
            });
        }
    }


    public void share(final String imageUrl, final String targetUrl) {
        String shareContent;
        // The summary text and the setShareFrom value both depend on isQuan, giving one pair of
        // values per mode.
        if (isQuan) {
            shareContent = "来看看我用“看娃娃”做的秀一秀吧";
        } else {
            shareContent = "来看看我用“看娃娃”做的音乐照吧";
        }

        KwwShareBean kwwShareBean = new KwwShareBean();
        kwwShareBean.setUrl(targetUrl);
        kwwShareBean.setThumbUrl(imageUrl);
        kwwShareBean.setShareType(KwwShareBean.ShareType.Link);
        kwwShareBean.setSummary(shareContent);
        if (isQuan) {
            kwwShareBean.setShareFrom(5);
        } else {
            kwwShareBean.setShareFrom(6);
        }

        // The cast requires mContext to be a MusicPhotoActivity. SMS is the only target switched
        // off.
        KwwShareSDK shareSDK = (new KwwShareSDK((MusicPhotoActivity) mContext)).builder()
                .setSharePic(imageUrl)
                .setShareTargetUrl(targetUrl)
                .setShareContent(shareContent)
                .setShareKwwBean(kwwShareBean)
                .setShareToQQ(true)
                .setShareToWX(true)
                .setShareToFriendCircle(true)
                .setShareToWeibo(true)
                .setShareToKww(true)
                .setShareToSMS(false);

        shareSDK.gotoShare();
    }


    /**
     * Divides both sides by 1.1 with truncation until both are at most maxSize, which keeps the
     * aspect ratio roughly the same. For example, with 1200×900 and a limit of 1080 the first pass
     * gives 1090×818 and the second gives 990×743, where the loop stops.
     */
    public int[] getWH(int w, int h, int maxSize) {
        int[] wh = new int[2];
        while (w > maxSize || h > maxSize) {
            w = (int) (w / 1.1);
            h = (int) (h / 1.1);
        }
        wh[0] = w;
        wh[1] = h;
        return wh;
    }

    /**
     * Looks up the row's child views once per inflated row so that recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView mTime;
        TextView mContent;
        RoundImageView mImage;
        ImageButton mDelete;
        ImageButton mShare;
        ImageButton mEdit;

        public ViewHolder(View view) {
            mTime = (TextView) view.findViewById(R.id.textView_time);
            mContent = (TextView) view.findViewById(R.id.textView_content);
            mImage = (RoundImageView) view.findViewById(R.id.imageView_pic);
            mDelete = (ImageButton) view.findViewById(R.id.imageButton_delete);
            mShare = (ImageButton) view.findViewById(R.id.imageButton_share);
            mEdit = (ImageButton) view.findViewById(R.id.imageButton_edit);
        }
    }
}
