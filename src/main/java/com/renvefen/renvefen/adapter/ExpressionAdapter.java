/*
 * Backs a GridView page of expression images. The constructor pads the given path list and appends
 * a "backdel" cell. getView binds each cell and draws only bitmaps already in the shared LruCache,
 * while the scroll callbacks drive loading. When the grid comes to rest, loadBitmaps starts a
 * BitmapWorkerTask for each visible path that is not cached; the task decodes through
 * ExpressionUtil on a background thread, caches the result, and on the UI thread finds the cell
 * whose tag equals its path. Any scroll movement cancels every pending task through
 * taskCollection, which tasks also leave when they finish.
 */
package com.renvefen.renvefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 表情加载适配器，用于表情页显示
 */
public class ExpressionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Comma-separated selection string used by getSelCount, getSelIds and setSelIds, each of which
     * runs it through Utility.Trim with a comma.
     */
    protected String mSels = "";
    protected Context mContext;
    protected ArrayList<String> mUrls;
    protected ArrayList<Long> mIds;
    private LayoutInflater mInflater;
    protected View.OnClickListener mOnClickListener;
    private int m_count_base = 0;

    /**
     * Decoded bitmaps keyed by path, shared by getView, loadBitmaps, getBitmap and the worker
     * tasks.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private GridView mPhotoWall;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Stays true until the first onScroll callback with a non-empty list, which triggers the
     * single initial load.
     */
    private boolean isFirstEnter = true;
    /**
     * Tasks started by loadBitmaps and not yet finished; cancelAllTasks cancels and empties it,
     * and onPostExecute removes each finished task.
     */
    private Set<BitmapWorkerTask> taskCollection;

    /**
     * 表情适配器构造函数
     * @param context 上下文
     * @param assetpath 表情的asset路径
     * @param photoWall 显示表情的GridView
     * @param clicklistener 表情点击监听器
     */
    public ExpressionAdapter(Context context, ArrayList<String> assetpath,GridView photoWall, View.OnClickListener clicklistener){
        mContext = context;
        mUrls = assetpath;
        // 每页补足20个表情位，最后追加删除键
        int empty_bq_fill = 20 -  mUrls.size();
        for(int i = 0; i < empty_bq_fill; i++){
            mUrls.add("");
        }
        mUrls.add("backdel");
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPhotoWall = photoWall;
        mOnClickListener = clicklistener;
        taskCollection = new HashSet<BitmapWorkerTask>();
        // The cache budget is one eighth of the VM's maximum heap, measured in the units
        // Utility.getBitmapSize returns for each entry.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Utility.getBitmapSize(bitmap);
            }
        };
        // The adapter registers itself so that scroll state changes start and cancel loading.
        mPhotoWall.setOnScrollListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取每个item，如果为空则生成
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.biaoqing_singleexpression,null);
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String path = (String)getItem(position);

        // 设置每个item的id、onclick事件以及图片
        viewHolder.imageview.setId(position);
        // One listener serves every cell; the ImageView's id was just set to the position, so
        // getId tells cells apart.
        if(mOnClickListener != null){
            viewHolder.imageview.setOnClickListener(mOnClickListener);
        }
        // The path doubles as the view tag, which is how loadBitmaps and onPostExecute later find
        // this cell with findViewWithTag; padding cells all carry the empty string but stay
        // invisible.
        viewHolder.imageview.setTag(path);
        if(!TextUtils.isEmpty(path)){
            if(!path.equals("backdel")){
                // Only a cache hit is drawn here; on a miss the image is left to the next
                // loadBitmaps pass.
                setImageView(path, viewHolder.imageview);
            }
            else{
                viewHolder.imageview.setImageResource(R.drawable.biaoqing_backdel);
            }
            viewHolder.imageview.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps each padding cell occupying its grid slot.
            viewHolder.imageview.setVisibility(View.INVISIBLE);
        }
        viewHolder.id = position;
        return convertView;
    }
    private void setImageView(String imageUrl, ImageView imageView) {
        Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only the first bitmap stored for a key is kept; a later decode of the same path is
        // dropped.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading happens only once scrolling stops, over the range recorded by the most recent
        // onScroll call.
        if (scrollState == SCROLL_STATE_IDLE) {
            if(Constant.DEBUG_STATUS)
                Log.i("gallerydebug", "GridView静止，开始加载图片...");
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        } else {
            if(Constant.DEBUG_STATUS)
                Log.i("gallerydebug", "GridView滚动，取消所有图片加载任务");
            // Any scroll or fling state cancels pending decodes, so no work is spent on cells
            // being scrolled past.
            cancelAllTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 下载的任务应该由onScrollStateChanged里调用，但首次进入程序时onScrollStateChanged并不会调用，
        // 因此在这里为首次进入程序开启下载任务。
        if (isFirstEnter && mUrls.size() > 0) {
            if(Constant.DEBUG_STATUS)
                Log.i("gallerydebug", "首次进入，开始加载图片...");
            // The first pass asks for the whole list length rather than the visible count.
            loadBitmaps(firstVisibleItem, mUrls.size());
            isFirstEnter = false;
        }
    }
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            if(Constant.DEBUG_STATUS)
                Log.i("gallerydebug", "firstVisibleItem: " + String.valueOf(firstVisibleItem) + ", visibleItemCount: " + String.valueOf(visibleItemCount));
            // Each position gets either its cached bitmap applied to the tagged view or a new
            // task. Empty and "backdel" entries are never cached, so every pass starts a task for
            // them, and that task returns null without decoding.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                String imageUrl = (String) getItem(i);
                int position = i;
                Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
                if (bitmap == null) {
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    taskCollection.add(task);
                    // From Honeycomb on, execute runs tasks one at a time, so the thread pool
                    // executor is named explicitly to keep decodes concurrent.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        task.execute(String.valueOf(position));
                    } else {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(position));
                    }
                } else {
                    ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void cancelAllTasks() {
        if (taskCollection != null) {
            for (BitmapWorkerTask task : taskCollection) {
                // cancel(false) does not interrupt a running doInBackground, but a cancelled task
                // gets onCancelled instead of onPostExecute. It therefore never sets its image or
                // removes itself, which the clear below covers.
                task.cancel(false);
            }
            taskCollection.clear();
        }
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mUrls.get(position);
    }
    /**
     * Returns the cached bitmap or decodes synchronously on the calling thread; a bitmap decoded
     * here is not added to the cache.
     */
    public Bitmap getBitmap(int position) {
        String imageUrl = (String) getItem(position);
        Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
        if (bitmap == null) {
            bitmap = ExpressionUtil.getBitmap(mContext, imageUrl);
        }
        return bitmap;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getSelCount(){
        // Example: a trimmed value of "3,5,8" splits into three ids; an empty string yields 0
        // rather than the 1 that splitting it would give.
        mSels = Utility.Trim(mSels, ",");
        return (mSels.length() > 0) ? mSels.split(",").length : 0;
    }

    public String getSelIds(){
        return Utility.Trim(mSels, ",");
    }

    public void setSelIds(String x){
        mSels =  Utility.Trim(x, ",");
    }

    /**
     * The position travels as the task's string parameter and is resolved to a path in the
     * background, so mUrls is read when the task runs.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private String imageUrl;
        private int position = -1;
        private long imageId;

        @Override
        protected Bitmap doInBackground(String... params) {
            position = Integer.parseInt(params[0]);
            imageUrl = (String) getItem(position);
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("backdel")) {
                bitmap = ExpressionUtil.getBitmap(mContext, imageUrl);
                if (bitmap != null) {
                    addBitmapToMemoryCache(imageUrl, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The cell is found by its path tag, not by position, so a recycled cell now bound to
            // another path is left alone; no cell with that tag on screen means nothing is set.
            ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // onPostExecute runs on the UI thread, the same thread as the scroll callbacks that
            // add and clear tasks.
            taskCollection.remove(this);
        }

    }
    /**
     * Stored as the cell's tag; id mirrors the last bound position.
     */
    protected static class ViewHolder {
        public ImageView imageview;
        public int id;
    }
}
