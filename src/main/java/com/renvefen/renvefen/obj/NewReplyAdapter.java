/*
 * Fills a ListView with reply rows built from a list of NewReplyObj records. getView inflates a
 * row, keeps its child views in a ViewHolder, and fills in the time, the reply text, the author
 * name, the avatar, and either the topic picture or the topic text. transDate turns the reply's
 * epoch-seconds string into a relative label. setImageLoaderCallback separately prepares an
 * ImageLoader over a directory.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.ImageLoader;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.ImageCacheInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 评论列表适配器
 */
public class NewReplyAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to the list alter what getCount
	 * and getView see.
	 */
	private ArrayList<NewReplyObj> data;//数据源
    private ImageLoader loader;
    public LazyImageLoader imageLoader;//图片加载器
	private Context context;
	/**
	 * Overwritten by every getView call, so it refers only to the holder of the most recently
	 * built row.
	 */
	private ViewHolder holder = null;
	
	public NewReplyAdapter(ArrayList<NewReplyObj> data, LayoutInflater inflater,Context pContext) {
		super();
		this.data = data;
		this.context = pContext;
		imageLoader = new LazyImageLoader(pContext);
	}
	
    /**
     * 设置图片加载器
     */
    public void setImageLoaderCallback(String image_dir, ImageLoader.Callback callback) {
    	// A null callback leaves loader unchanged. Otherwise the directory is created if missing
    	// before the loader is built on it.
    	if (callback != null) {
    		//检测路径
            final File PHOTO_DIR = new File(image_dir);
            if (!PHOTO_DIR.exists()) {
            	PHOTO_DIR.mkdirs();
            }
            
            //实例加载器
            ImageLoader mLoader = new ImageLoader(image_dir, callback);
            loader = mLoader;
    	}
    	
    }
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the NewReplyObj at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the parent to be a ListView; it is passed to AppFunc.setImageView for
		// every image request.
		ListView lv = (ListView) parent;
		holder = new ViewHolder();
		View contentView = LayoutInflater.from(context).inflate(R.layout.new_reply_item, null);
		holder.timeTV = (TextView) contentView.findViewById(R.id.msg_time);
        holder.textTV = (TextView) contentView.findViewById(R.id.display_name);
        holder.nameTV = (TextView) contentView.findViewById(R.id.user_id);
        holder.headIv = (ImageView) contentView.findViewById(R.id.head_icon);
        holder.textLayout = (RelativeLayout) contentView.findViewById(R.id.rl_topic_text);
        holder.picLayout = (RelativeLayout) contentView.findViewById(R.id.rl_topic_icon);
        holder.topicTV = (TextView) contentView.findViewById(R.id.topic_text);
        holder.topicIv = (ImageView) contentView.findViewById(R.id.topic_icon);
        contentView.setTag(holder);
		
        //初始化要显示的数据
		if (data != null && !data.isEmpty() && position < data.size()) {
			// Reached only when the list is non-empty and the position is in range; otherwise the
			// bare inflated row is returned with nothing filled in.
			NewReplyObj mRecordItem = data.get(position);
			
			String time = mRecordItem.getReply_time();
			 //返回指定格式的新发表时间
	        String sDateTime = transDate(time);
	        String headPath = mRecordItem.getIcon();
	        holder.timeTV.setText(sDateTime);
	        
			String msgContent = mRecordItem.getReply_txt();			
			//将msgContent中的标识符替换成图片
			if(msgContent!=null && !msgContent.equals("")){
	            SpannableString spannableString = ExpressionUtil
	                    .getExpressionString(context, msgContent, Expressions.expressionZhengze());
	            holder.textTV.setText(spannableString);
			}else{
				// A null or empty reply hides the text view rather than leaving an empty line.
				holder.textTV.setVisibility(View.GONE);
			}
			holder.nameTV.setText(mRecordItem.getDisplay_name());
			
			//显示头像
			if(headPath!=null&&!headPath.equals("")&&!headPath.equals("null")){
				// Reached only when headPath is non-null, non-empty and not the literal "null";
				// otherwise no avatar request is made.
				holder.headIv.setTag(headPath);
				//用于显示头像
				AppFunc.setImageView("headicon", headPath, holder.headIv, lv, 100, 100);
			}
			//图片话题的话,设置图片
			String topic_ic = mRecordItem.getTopic_pic();
			// A picture topic shows the picture layout and asks IMAGE_SD_CACHE for the image
			// before requesting it at 200 by 200. The text layout is used only when there is no
			// picture.
			if(topic_ic!=null&&!topic_ic.equals("")&&!topic_ic.equals("null")){
                holder.picLayout.setVisibility(View.VISIBLE);
				//设置缓存图片
    			ImageCacheInterface.IMAGE_SD_CACHE.get(topic_ic, holder.topicIv);
    			//设置图片标签
    			holder.topicIv.setTag(topic_ic);
				//用于显示话题图片
				AppFunc.setImageView("topicimage", topic_ic, holder.topicIv, lv, 200,200);
			}else{
				//处理文字
				String contentTxt = mRecordItem.getTopic_text();
				// Empty topic text still shows the text layout; only null skips it.
				if (contentTxt!=null) {
                    holder.textLayout.setVisibility(View.VISIBLE);
					SpannableString ss = ExpressionUtil.getCutExpressionString(context, contentTxt, Expressions.expressionZhengze(), 20);
					holder.topicTV.setText(ss);
				}
			}
		}
		return contentView;
	}

	/**
	 * 获取与当前时间的比较,设置时间显示的格式
	 * @param date 回复时间(秒)
	 * @return 指定的显示格式
	 */
	private String transDate(String date) {
		 // Expects whole seconds since the epoch as decimal text; parseLong throws
		 // NumberFormatException for anything else.
		 long lTime = Long.parseLong(date);
	        long curTime = System.currentTimeMillis() / 1000;
	        // A timestamp in the future gives a negative difference, which lands in the first
	        // branch.
	        long dTime = curTime - lTime;
	        if(Constant.DEBUG_STATUS)
	        	Log.i("time", "lTime: " + lTime);
	        if(Constant.DEBUG_STATUS)
	        	Log.i("time", "curTime: " + curTime);
	        if(Constant.DEBUG_STATUS)
	        	Log.e("time", "time: " + dTime);
	        String sDateTime = null;
	        // Example: a reply 5000 seconds old passes the minute range (60 to 3599), and 5000 /
	        // 3600 = 1 gives "1小时前". A reply 90 seconds old gives "1分钟前".
	        if (dTime < 60) {
	            sDateTime = "刚刚";
	        } else if (60 <= dTime && dTime < 3600) {
	            int min = (int) (dTime / 60);
	            sDateTime = min + "分钟前";
	        } else if (dTime >= 3600 && dTime < 86400) {
	            int hour = (int) (dTime / 3600);
	            sDateTime = hour + "小时前";
	        } else if (dTime >= 86400 && dTime < 86400 * 7) {
	            int day = (int) (dTime / 86400);
	            sDateTime = day + "天前";
	        } else if (dTime >= 86400 * 7 && dTime < 86400 * 21) {
	            // From 7 to under 21 days the date shows as month-day; from 21 days on, a
	            // two-digit year is added. Both formats use the default locale and time zone.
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
	/**
	 * Caches a row's child views and is attached to that row as its tag.
	 */
	public final class ViewHolder {
        public TextView timeTV;
        public TextView  nameTV;
        public TextView textTV;
        public ImageView headIv;
        public RelativeLayout textLayout;
        public RelativeLayout picLayout;
        public TextView topicTV;
        public ImageView topicIv;
	}
}
