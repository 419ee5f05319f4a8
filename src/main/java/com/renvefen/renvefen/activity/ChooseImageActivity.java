/*
 * Lets the user pick one image from the device's media store and returns its file path to the
 * caller as the "filePath" extra with RESULT_OK. onCreate builds the title bar, finds the views,
 * wires the listeners and runs initData, which fills the grid with every image or, once a folder
 * is chosen, only that folder's images. The folder button opens a popup grid built by getCatalog,
 * one entry per media-store bucket with a thumbnail, image count and folder modification time,
 * sorted newest folder first. Choosing a folder stores its bucket id in bucket and reruns
 * initData.
 */
package com.renvefen.renvefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.CatalogAdapter;
import com.renvefen.renvefen.adapter.ImageChooseAdapter;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.obj.CustomGalleryCatalogInfo;
import com.renvefen.renvefen.util.PicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseImageActivity extends BaseActivity implements TitleBarClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private CommenTitleBarFragment mTitleBar;
    private int screenHeight;
    private GridView mGridView;
    private ImageChooseAdapter mAdapter;
    /**
     * A null value means no folder filter; initData then lists images from every bucket.
     */
    private String bucket = null;
    private String bucketName = null;
    private PopupWindow mPopWindow;
    private CatalogAdapter mCatalogAdapter;
    private Button mChooseCatalog;
    /**
     * Filled by getCatalog and read by the popup's item listener, so positions in the popup grid
     * match indices in this list.
     */
    List<CustomGalleryCatalogInfo> mArrayList = new ArrayList<CustomGalleryCatalogInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);
        initTitle();
        initView();
        setListener();
        // initView must run before initData and setListener, since they use the grid and button it
        // finds.
        initData();
    }

    public void initTitle() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("选择照片", null, -1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
    }

    public void initView() {
        // mContext is this activity, assigned in BaseActivity.onCreate, which is why
        // super.onCreate has to run first.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        mGridView = (GridView) findViewById(R.id.gridView);
        mChooseCatalog = (Button) findViewById(R.id.chooseCatalog);
    }

    public void setListener() {
        mGridView.setOnItemClickListener(this);
        mChooseCatalog.setOnClickListener(this);
    }

    public void initData() {
        final String[] columns = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        Cursor imagecursor;
        // Both queries sort by _ID descending, so images most recently added to the media store
        // come first.
        if (bucket == null) {
            imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media._ID + " desc");
        } else {
            String[] selectionArgs = {bucket};
            imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "bucket_id=?"
                    , selectionArgs, MediaStore.Images.Media._ID + " desc");
        }

        int image_column_index;
        int count = imagecursor.getCount();
        List<String> mThumbPath = new ArrayList<String>();
        // Rows with an empty path or whose file no longer exists are skipped, and a path already
        // in the list is added only once, so the grid shows each existing file once.
        for (int i = 0; i < count; i++) {
            imagecursor.moveToPosition(i);
            image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String filepath = imagecursor.getString(
                    image_column_index);
            if (!TextUtils.isEmpty(filepath)) {
                File file = new File(filepath);
                if (file.exists()) {
                    if (!mThumbPath.contains(filepath)) {
                        mThumbPath.add(filepath);
                    }
                }
            }
        }
        imagecursor.close();
        mAdapter = new ImageChooseAdapter(this, mThumbPath);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onrightbtnclick() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The adapter item is the file path string collected in initData, and the caller reads it
        // under the "filePath" key.
        bundle.putString("filePath", (String) mAdapter.getItem(position));
        data.putExtras(bundle);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    public void showCatalogChoosePopwindow(View view) {
        // The popup and its folder list are built on the first click only; later clicks reshow the
        // same popup with the same folders.
        if (mPopWindow == null) {
            GridView gridView = new GridView(this);
            // 设置View
            mCatalogAdapter = new CatalogAdapter(this, getCatalog());
            gridView.setAdapter(mCatalogAdapter);
            gridView.setBackgroundColor(getResources().getColor(R.color.white));
            gridView.setNumColumns(3);
            gridView.setSelector(R.color.transparent);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Saving the bucket before initData makes the reload use the bucket_id filter;
                    // the button then shows the folder name.
                    bucket = mArrayList.get(position).getBucketID();
                    bucketName = mArrayList.get(position).getThumbTitle();
                    mChooseCatalog.setText(bucketName);
                    initData();
                    mPopWindow.dismiss();
                }

            });
            //设置宽高
            mPopWindow = new PopupWindow(gridView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setAnimationStyle(R.style.mystyle);
            mPopWindow.setFocusable(true);
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //设置显示的位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Places the popup just under the anchor view plus 10 pixels: an anchor at y 200 with
            // height 48 puts the popup at y 258.
            mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getMeasuredHeight() + 10);
        } else {
            //设置显示的位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getMeasuredHeight() + 10);

        }
    }


    private List<CustomGalleryCatalogInfo> getCatalog() {
        mArrayList.clear();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        // The selection closes the parenthesis that wraps it and adds a GROUP BY on bucket_id, so
        // one row comes back per folder; the trailing -- ( makes the rest of the generated SQL a
        // comment. Paths containing /renvefen/ are excluded, and rows are ordered by folder name.
        Cursor imagecursor = managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                "_data not like \"%/renvefen/%\" and 1=1) group by bucket_id -- ("
                , null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        int image_column_index = imagecursor
                .getColumnIndex(MediaStore.Images.Media._ID);

        int count = imagecursor.getCount();

        for (int i = 0; i < count; i++) {

            imagecursor.moveToPosition(i);
            // The image id of the row chosen for this folder is used to fetch its micro thumbnail.
            int id = imagecursor.getInt(image_column_index);
            int dataColumnIndex = imagecursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketColumnIndex = imagecursor
                    .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int bucketIdColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            Bitmap thumbbitmap = MediaStore.Images.Thumbnails
                    .getThumbnail(getApplicationContext()
                                    .getContentResolver(), id,
                            MediaStore.Images.Thumbnails.MICRO_KIND, null);
            String imgpath = imagecursor.getString(dataColumnIndex);

            // 修复部分照片旋转的问题 images_id方式取的缩略图不能自动修复角度的bug
            int angle = PicUtil.getPicAngle(imgpath);
            // Thumbnails fetched by image id are not turned to match the photo's recorded
            // orientation, so the angle read from the file is applied here.
            if (angle != 0) {
                thumbbitmap = PicUtil.rotateImage(angle, thumbbitmap);
            }

            String thumbtitle = imagecursor.getString(bucketColumnIndex);
            String bucketids = imagecursor.getString(bucketIdColumnIndex);
            String[] selectionArgs = {imagecursor.getString(bucketIdColumnIndex)};

            String[] imagescolumns = {MediaStore.Images.Media._ID};
            // A second query on the same bucket id counts all images in the folder; the grouped
            // row above yields only one image per folder.
            Cursor imagescursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagescolumns,
                    "bucket_id=?", selectionArgs, null);

            String thumbcount = "" + imagescursor.getCount();
            CustomGalleryCatalogInfo mList = new CustomGalleryCatalogInfo();
            mList.setthumbNails(thumbbitmap);
            mList.setBucketID(bucketids);
            mList.setImagePath(imgpath);
            mList.setThumbCount(thumbcount);
            mList.setThumbTitle(thumbtitle);
            //bucketModfiytime用于目录列表排序
            String bucketPath = imgpath.replace(new File(imgpath).getName(), "");
            File bucketFile = new File(bucketPath);
            mList.setBucketModifyTime(bucketFile.lastModified() + "");
            mArrayList.add(mList);
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                imagescursor.close();
            }
        }

        //目录列表排序
        sortData();

        GridView gridView = (GridView) findViewById(R.id.PhoneImageGrid);
        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
            imagecursor.close();
        }
        return mArrayList;
    }

    //目录列表排序
    private void sortData() {
        Collections.sort(mArrayList, new Comparator<CustomGalleryCatalogInfo>() {
            @Override
            public int compare(CustomGalleryCatalogInfo lhs,
                               CustomGalleryCatalogInfo rhs) {
                String s1 = lhs.getBucketModifyTime();
                String s2 = rhs.getBucketModifyTime();
                // Comparing rhs to lhs gives descending order: with times "1400" and "1500" the
                // result is positive for lhs 1400, so 1500 comes first. Being a string comparison,
                // this matches numeric order only while the times have the same number of digits.
                return s2.compareTo(s1);
            }

        });
    }


    @Override
    public void onClick(View v) {
        // Only the folder button is wired to this listener; the popup opens below it.
        switch (v.getId()) {
            case R.id.chooseCatalog:
                showCatalogChoosePopwindow(v);
                break;
        }

    }
}
