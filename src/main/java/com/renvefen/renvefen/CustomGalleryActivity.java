/*
 * Lets the user pick several photos from the device's media store and returns their file paths to
 * the calling activity. A worker thread started by listImages queries the images through init,
 * which fills the parallel path and ID lists. It then hands the caption to m_handler_listimage,
 * which builds the adapter and sizes the grid on the main thread. The back button opens the album
 * catalog, and its result reloads the list for the chosen bucket. Selections are capped at
 * count_max minus count_base, and confirming maps the selected indexes back to paths, drops
 * missing files, and finishes with RESULT_OK.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.widget.MulitiSelectGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CustomGalleryActivity extends BaseActivity {

    private int count;

    private String mSels = "";
    private Bitmap[] thumbnails;
    private String[] savePath;
    /**
     * Set to "yes" once the catalog returns a bucket, so the worker reads bucketbundle instead of
     * the launch intent's extras.
     */
    private String m_listimages_param;
    private Thread m_thread_listimage;
    /**
     * Parallel lists filled by init: entry i of each belongs to the same image, and the adapter's
     * selection indexes point into mThumbPath.
     */
    private ArrayList<String> mThumbPath;
    private ArrayList<Long> mThumbIds;
    Button btnOK, picNum;
    private Context mContext;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private CustomGalleryImageAdapter imgAdapter;
    private MulitiSelectGridView imagegrid;

    private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/renvefen/image");
    private int fileCount = 0;

    ProgressBar progressbar = null;
    private Bundle bucketbundle = null;
	/**
	 * How many items the caller already holds; the user may add at most m_count_max minus this
	 * many.
	 */
	private int m_count_base = 0;
	private int m_count_max = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery);
        mContext = this;
        // Both counts come from the launching intent, which must carry extras; a missing key reads
        // as 0.
        m_count_base = getIntent().getExtras().getInt("count_base");
        m_count_max = getIntent().getExtras().getInt("count_max");
        // 縮略圖大小和縮略圖間距由dimens文件指定
        Resources res = getResources();
        mImageThumbSize = res.getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = res.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("相机胶卷");
        imagegrid = (MulitiSelectGridView) findViewById(R.id.PhoneImageGrid);
        btnOK = (Button) findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(listener);
        picNum = (Button) findViewById(R.id.picNum);
        picNum.setOnClickListener(listener);
        findViewById(R.id.btn_back).setOnClickListener(listener);
        Button cancleBtn = (Button) findViewById(R.id.btn_setting);
        cancleBtn.setBackgroundResource(R.drawable.btn_back_selector);
        cancleBtn.setText("取消");
        cancleBtn.setOnClickListener(listener);
        cancleBtn.setVisibility(View.VISIBLE);
        progressbar = (ProgressBar) findViewById(R.id.pbHorizontal);
        progressbar.setVisibility(View.GONE);
        ColorStateList csl = getBaseContext().getResources().getColorStateList(
                R.color.finish_text_color_seletor);
        if (csl != null) {
            btnOK.setTextColor(csl);
        }
        // An empty param makes the first load read the bucket from the launch extras, where an
        // empty bucket string lists every image.
        m_listimages_param = "";
        listImages();
    }

	
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyTask();
    }

    /**
     * Stops the adapter's outstanding tasks before leaving or before opening the catalog; does
     * nothing until the first load has built an adapter.
     */
    public void destroyTask() {
        if (imgAdapter != null) {
            imgAdapter.cancelAllTasks();
        }
    }

    /**
     * Called after every selection change: shows the count badge and enables the confirm button
     * only when at least one image is selected.
     */
    public void showSelCount() {
        int count = imgAdapter.getSelCount();
        if (count > 0) {
            picNum.setText(String.valueOf(count));
            picNum.setVisibility(View.VISIBLE);
            // 允許點擊完成按鈕
            btnOK.setEnabled(true);
        } else {
            picNum.setText("");
            picNum.setVisibility(View.GONE);
            // 不允許點擊完成按鈕
            btnOK.setEnabled(false);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            // Opens the album catalog with request code 11 and clears the badge and confirm state;
            // onActivityResult then reloads the grid for the chosen bucket.
            case R.id.btn_back: {
                destroyTask();
                Intent intent = new Intent();
                intent.setClass(CustomGalleryActivity.this, CustomGalleryCatalogActivity.class);
                startActivityForResult(intent, 11);
                btnOK.setEnabled(false);
                picNum.setText("");
                picNum.setVisibility(View.GONE);
                break;
            }
            // Cancel finishes with RESULT_OK but a null images_path array, the same result the
            // back key gives.
            case R.id.btn_setting: {
                destroyTask();
                Bundle bundle = new Bundle();
                bundle.putStringArray("images_path", null);
                Intent backintent = new Intent();
                backintent.putExtras(bundle);
                setResult(RESULT_OK, backintent);
                finish();
                break;
            }
            case R.id.picNum:
            case R.id.btn_ok: {
                selectOK();
                break;
            }
            }
        }
    };
    private Boolean m_is_cancelled_compresspics = false;
    private int m_compress_index = 0;

    /**
     * Resets the compression state fields before collecting the selected paths.
     */
    private void selectOK() {
        m_compress_index = 0;
        m_is_cancelled_compresspics = false;
        returnSelectedFilesPath();
    }

    /**
     * Runs on the listing worker thread. A non-empty bucket restricts the query to that BUCKET_ID
     * and uses bucket_name as the caption; an empty one queries all external images. The bundle
     * must hold a non-null bucket string, and rows come back newest _ID first.
     */
    private String init(Bundle data) {
        final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        final String orderBy = MediaStore.Images.Media._ID;

        Cursor imagecursor;
        Bundle bundle = data == null ? getIntent().getExtras() : data;
        String caption = "照片"; // 默认标题
        if (!bundle.getString("bucket").equals("")) {
            String[] selectionArgs = new String[] { bundle.getString("bucket") };
            imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + "=?", selectionArgs, orderBy + " desc");
            caption = bundle.getString("bucket_name");
        } else {
            imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy + " desc");
        }

        // This is the _ID column, since orderBy names it.
        int image_column_index = imagecursor.getColumnIndex(orderBy);
        this.count = imagecursor.getCount();

        mThumbPath = new ArrayList<String>();
        mThumbIds = new ArrayList<Long>();

        // Rows with an empty path, a missing file or an already listed path are skipped, so both
        // lists stay aligned and free of duplicates and can end up shorter than count.
        for (int i = 0; i < this.count; i++) {
            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String filepath = imagecursor.getString(dataColumnIndex);
            if (TextUtils.isEmpty(filepath)) // 空路徑无效
                continue;

            DebugLog.d("fileexception", filepath);
            File file = new File(filepath);
            if (!file.exists())
                continue;

            if (mThumbPath.contains(filepath)) // 已包含路徑无效
                continue;

            // The ID is read with getInt and widened to long.
            long imageid = imagecursor.getInt(image_column_index);
            mThumbPath.add(filepath);
            mThumbIds.add(imageid);
        }

        // 关闭Cursor
        imagecursor.close();

        hideWaitingDialog();
        return caption;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 11:
            bucketbundle = data.getExtras();
            if (bucketbundle.getString("bucket") == null) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("images_path", null);
                Intent backintent = new Intent();
                backintent.putExtras(bundle);
                setResult(RESULT_OK, backintent);
                finish();
                break;
            }
            imagegrid.setAdapter(null);
            m_listimages_param = "yes";
            listImages();
            break;
        }
    }

    /**
     * Scales the bitmap so its longer side is at most 852 pixels while keeping the aspect ratio;
     * smaller images keep scale 1. For example, 1704x1000 gives scale 852/1704 = 0.5 and a 852x500
     * result.
     */
    public Bitmap zoomImage(Bitmap bitmapOrg) {
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        float scale = width * 1f / height;
        if (scale >= 1.0f) // 寬度大于高度
        {
            if (width >= 852) {
                int newWidth = 852;
                scale = newWidth * 1f / width;
            } else
                scale = 1f;
        } else // 高度大于寬度
        {
            if (height >= 852) {
                int newHeight = 852;
                scale = newHeight * 1f / height;
            } else
                scale = 1f;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * First reads only the bounds without decoding pixels, then decodes again with a power-of-two
     * inSampleSize that brings the longer side nearest to 640. For a 2560-pixel side,
     * log(640/2560)/log(0.5) = 2, so the sample size is 4 and the side becomes 640. For 1000
     * pixels, the exponent 0.64 rounds to 1, giving a sample size of 2 and a 500-pixel side.
     */
    private Bitmap loadPrescaledBitmap(String filename) throws IOException {
        File file = new File(filename);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        FileInputStream fis = new FileInputStream(file);
        BitmapFactory.decodeStream(fis, null, opts);
        fis.close();

        final int MAX_PHOTO_SIZE = 640;
        int resizeScale = 1;
        if (opts.outHeight > MAX_PHOTO_SIZE || opts.outWidth > MAX_PHOTO_SIZE) {
            resizeScale = (int) Math.pow(2, (int) Math.round((Math.log(MAX_PHOTO_SIZE / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5))));
        }
        BitmapFactory.Options opts1 = new BitmapFactory.Options();
        opts1.inSampleSize = resizeScale;
        FileInputStream fis1 = new FileInputStream(file);
        Bitmap bmp = BitmapFactory.decodeStream(fis1, null, opts1);
        fis1.close();
        return bmp;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            Bundle bundle = new Bundle();
            bundle.putStringArray("images_path", null);
            Intent backintent = new Intent();
            backintent.putExtras(bundle);
            setResult(RESULT_OK, backintent);
            finish();
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The first call starts a worker thread. Later calls start a new thread that runs the same
     * object, so the query stays off the calling thread. Either way, the caption comes back through
     * m_handler_listimage.
     */
    private void listImages() {
        // The bar stays visible until m_handler_listimage hides it.
        progressbar.setVisibility(View.VISIBLE);
        if (m_thread_listimage == null) {
            m_thread_listimage = new Thread(new Runnable() {
                @Override
                public void run() {
                    String caption = "";
                    // Read when the thread runs, so a reload after the catalog picks up
                    // bucketbundle.
                    if (m_listimages_param.equals("yes")) {
                        caption = init(bucketbundle);
                    } else {
                        caption = init(null);
                    }
                    // The caption is posted back instead of applied here, because views and the
                    // adapter must be touched on the main thread.
                    Message msg = m_handler_listimage.obtainMessage();
                    msg.obj = caption;
                    msg.sendToTarget();
                }
            });
            m_thread_listimage.start();
        } else {
            new Thread(m_thread_listimage).start();
        }
    }

    /**
     * Created during construction on the main thread, so its messages run there. Each message
     * replaces the adapter with one over the freshly filled lists and clears the grid's selection.
     */
    private Handler m_handler_listimage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(result);
            imgAdapter = new CustomGalleryImageAdapter(getBaseContext(), "image", m_count_base, mThumbPath, mThumbIds, imagegrid, null);
            imagegrid.clearSelected();
            // 這里需要計算每個item的高度，
            imagegrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The int division already truncates before floor. With a 1080-pixel grid,
                    // 100-pixel thumbs and 8-pixel spacing, 1080/108 gives 10 columns, each
                    // 1080/10 - 8 = 100 pixels high.
                    final int numColumns = (int) Math.floor(imagegrid.getWidth() / (mImageThumbSize + mImageThumbSpacing)); // 自動計算列數
                    // Before layout the width can be 0, which gives no columns; the listener then
                    // stays registered and retries on the next layout, while the adapter is still
                    // attached.
                    if (numColumns > 0) {
                        final int columnWidth = (imagegrid.getWidth() / numColumns) - mImageThumbSpacing;
                        imgAdapter.setItemHeight(columnWidth);
                        imagegrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    imagegrid.setAdapter(imgAdapter);
                }
            });
            imagegrid.setCallBack(mGridCallback);
            dismissWaitingDialog();
            progressbar.setVisibility(View.GONE);
        };
    };

    /**
     * Runs on each selection change in the grid.
     */
    private MulitiSelectGridView.CallBack mGridCallback = new MulitiSelectGridView.CallBack() {
        @Override
        public void onSelectChange(Boolean selected_ori, Boolean selected_new, ViewGroup item, int index) {
            if (selected_new) { // 新狀態是選中
                // 首次选中时显示一次引导图
                String flag = "flag_slidecheckimage_guid_show";
                // The guide picture shows only on the first selection ever, tracked by a shared
                // preference flag.
                String sp = AppFunc.getSPFlag(flag, "0");
                if (!sp.equals("1")) {
                    KwwDialog.PicDialog customDialog = KwwDialog.PicDialog.newInstance(mContext, R.drawable.pickimageguaid);
                    customDialog.show();
                    AppFunc.setSPFlag(flag, "1");
                }

                // 判断选取的图片数是否超过剩余可选数（max - base）
                int cnt = imgAdapter.getSelCount();
                // With count_max 9 and count_base 3, six images may be picked; selecting a seventh
                // gives cnt 7 > 6, so that item is deselected and a tip states the limits.
                if (cnt > m_count_max - m_count_base) { 
                	// 撤消当前选中
                	imagegrid.setItemSelected(index, false);
                	
                	// 本次选择的图片个数太多
                	String tips = null;
            		if (Constant.TOPIC_MEDIA_MIXED){
            			tips = getResources().getString(R.string.tip_max_medias_in_topic);
            		} 
                	else {
                		tips = getResources().getString(R.string.tip_max_medias_in_topic_onlypic);
                	}
                	// The tip text carries {max}, {base} and {allow} placeholders, which are
                	// filled from the two counts.
                	tips = tips.replace("{max}", String.valueOf(m_count_max));
                	tips = tips.replace("{base}", String.valueOf(m_count_base));
                	tips = tips.replace("{allow}", String.valueOf(m_count_max - m_count_base));
                	CustomToast.showToast(mContext, tips, 1000);
                }
            }
            showSelCount();
        }
    };

    private void returnSelectedFilesPath() {
        // 获取选中罗列表
        mSels = imgAdapter.getSelIds();
        final String selidy[] = mSels.split(",");
        if (selidy.length == 0) {
            CustomToast.showToast(mContext, R.string.tip_atleast_one_image, 1000);
        } else {
            showWaitingDialog();
            // The path collection runs on this main-thread Handler 100 ms later, after the click
            // returns, so the waiting dialog shown above can appear first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> filespath = new ArrayList<String>();
                    for (int i = 0; i < selidy.length; i++) {
                        // Each ID is parsed as an index into mThumbPath. Files deleted since
                        // listing are logged and left out, so the returned array can be shorter
                        // than the selection.
                        int indexOfSelected = Integer.valueOf(selidy[i]);
                        String filepath = mThumbPath.get(indexOfSelected);
                        if (!new File(filepath).exists()) {
                            String debugmsg = "selected index " + String.valueOf(i) + ", image index " + String.valueOf(indexOfSelected) + ": " + filepath;
                            debugmsg = "[not found] " + debugmsg;
                            KwwLog.i("customgallerydebug", debugmsg);
                            continue;
                        }

                        filespath.add(filepath);
                    }

                    hideWaitingDialog();
                    // The caller receives the paths under images_path, in the order of the
                    // selection IDs.
                    String[] imgspath = filespath.toArray(new String[filespath.size()]);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("images_path", imgspath);
                    Intent backintent = new Intent();
                    backintent.putExtras(bundle);
                    setResult(RESULT_OK, backintent);
                    finish();
                }
            }, 100); // 延遲啟動
        }
    }
}
