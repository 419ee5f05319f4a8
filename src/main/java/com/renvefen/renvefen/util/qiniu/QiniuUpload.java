/*
 * Uploads a list of local files one after another to Qiniu storage, reporting each step through a
 * QiniuUploadCallback and, optionally, a ProgressDialog. startUploadFiles stores parallel arrays
 * and calls processFile, which either ends the batch or prepares the file at m_index. When
 * compression is enabled, an image entry over 200 KB is first shrunk on a worker thread, whose
 * result comes back through a Handler before uploadFile runs. uploadFile sends files up to 8 MB
 * through IO.putFile and larger ones through ResumableIO.putFile; each success advances m_index
 * and loops back into processFile until the subclass's uploadComplete is called. pause,
 * retryFailureTask and the dialog's cancel share m_index and the pause and completion flags to
 * stop and restart at the current file.
 */
package com.renvefen.renvefen.util.qiniu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.ImageCompressUtil;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Utility;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.resumableio.ResumableIO;
import com.qiniu.resumableio.SliceUploadTask;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QiniuUpload {
	/**
	 * Events carry the file's 0-based position in the batch. During an upload, the path given to
	 * progress, success and failure has spaces replaced with %20, while start, compress and most
	 * pause events get the path as stored. blockSuccess carries the serialized block list, a form
	 * that uploadFile accepts as the extra for that index.
	 */
	public interface QiniuUploadCallback {
		void start(int index, String filepath);
        void compressStart(int index, String filepath);
        void compressComplete(int index, String ori_filepath, String filepath);
		void blockSuccess(int index, String blocks_string);
		void progressUpdated(long uploaded, long total, int percent, int index, String filepath);
		void success(int index, String filepath, JSONObject resp);
		void failure(int index, String filepath, String message);
        void pause(int index, String filepath);
    }
	
	private QiniuUploadCallback m_callback;
	private final Context mContext;
    private Boolean m_compress_need = false;
	/**
	 * Handle for the running upload, set when IO.putFile or ResumableIO.putFile starts and cleared
	 * on success; pause cancels through it.
	 */
	private UploadTaskExecutor mExecutor = null;
    private ProgressDialog pd = null;

    final int PERSIST_PACE = 5;
    /**
     * Moves forward only in an onSuccess handler, so after a failure or pause it still points at
     * the file to retry, or at the next file when the pause landed on a finished upload.
     */
    private int m_index = 0;
    /**
     * m_files, m_tokens, m_extras and m_filetypes are parallel arrays read at m_index: tokens must
     * cover every file, extras may be null, and filetypes is only read when compression is
     * enabled.
     */
    private String[] m_files;
    private String[] m_tokens = null;
    private String[] m_extras = null;
    private String[] m_filetypes = null;
    private String[] m_ori_files = null;

    /**
     * {percent}, {index} and {count} are replaced with the current percent, the 1-based file
     * number and the batch size, e.g. "{index}/{count} {percent}" becomes "2/5 40%".
     */
    private String mWaitMsg = "上传文件...";
    private int mWaitDialogStyle = ProgressDialog.STYLE_HORIZONTAL;
    private Boolean m_progressdialog_show = true;
    /**
     * One map per upload whose response had a non-empty fileurl, holding fileurl, thumburl, width
     * and height; cleared at each startUploadFiles.
     */
    private ArrayList<HashMap<String, Object>> m_resultdata;

    private int m_image_compress_maxwidth = 0;
    private int m_image_compress_maxheight = 0;
    private String m_image_compress_tmppath = "";
    private Bitmap.CompressFormat m_image_compress_format = Bitmap.CompressFormat.JPEG;

    private Boolean mCancelable = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object. It gets the compressed path in obj and the file index in arg1 from the
     * compression thread.
     */
    private Handler m_handler_compress = new Handler(){
        @Override                //handler重写了handleMessage（）方法就可以定义message发送之后的响应动作啦！
        public void handleMessage(Message msg) {
            String file_path = (String) msg.obj;
            int file_index = msg.arg1;
            KwwLog.i("uploadpause", "compressImage Complete, index ["+file_index+"], imagefile_path " +file_path);
            if (m_progressdialog_show) {
                pd.setMessage(mContext.getResources().getString(
                        R.string.fileupload_compress_complete));
            }
            if (m_callback != null) {
                m_callback.compressComplete(file_index, m_files[file_index], file_path);
            }
            // A pause requested while compressing has no upload to cancel, so it is honoured here:
            // the upload is not started, and retryFailureTask later compresses the file again.
            if (m_is_status_pause) {
                if (m_callback != null) {
                    m_callback.pause(file_index, m_files[file_index]);
                }
                return;
            }
            // Uploads the temporary compressed copy, so the 8 MB choice in uploadFile is made on
            // the compressed size.
            uploadFile(file_index, file_path, m_tokens[file_index], m_extras == null ? null : m_extras[file_index]);
        }
    };

    public String getImageCompressTmpPath() {
        // Returns "" for a null or empty setting; compressImage then builds a path that starts at
        // the file separator.
        return (!TextUtils.isEmpty(m_image_compress_tmppath)) ? m_image_compress_tmppath : "";
    }
    public void setImageCompressTmpPath(String value) {
        m_image_compress_tmppath = value;
    }
    public int getImageCompressMaxWidth() {
        // Zero or negative stored values fall back to 1600 pixels; the height getter below follows
        // the same rule.
        return (m_image_compress_maxwidth > 0) ? m_image_compress_maxwidth : 1600;
    }
    public void setImageCompressMaxWidth(int value) {
        m_image_compress_maxwidth = value;
    }
    public int getImageCompressMaxHeight() {
        return (m_image_compress_maxheight > 0) ? m_image_compress_maxheight : 1600;
    }
    public void setImageCompressMaxHeight(int value) {
        m_image_compress_maxheight = value;
    }

    /**
     * pd is only created in startUploadFiles when this is true, and later code touches pd whenever
     * it is true, so set it before starting a batch.
     */
    public void setProgressDialogShow(Boolean value) {
		this.m_progressdialog_show = value;
	}
	
	public void setMessage(String message) {
		mWaitMsg = message;
	}
	
	public void setDialogStyle(int dialog_style) {
		mWaitDialogStyle = dialog_style;
	}

    public void setCancelable(Boolean value) {
        mCancelable = value;
    }

    /**
     * Without compression settings, images are uploaded as they are.
     */
    public QiniuUpload(final Context context) {
        mContext = context;
        m_resultdata = new ArrayList<HashMap<String, Object>>();
        m_compress_need = false;
    }

    /**
     * Enables compression for image entries over 200 KB; dimension values of 0 or less fall back
     * to 1600 through the getters.
     */
    public QiniuUpload(final Context context, int image_compress_maxwidth, int image_compress_maxheight, String image_compress_tmppath, Bitmap.CompressFormat image_compress_format) {
        mContext = context;
        m_resultdata = new ArrayList<HashMap<String, Object>>();
        setImageCompressMaxWidth(image_compress_maxwidth);
        setImageCompressMaxHeight(image_compress_maxheight);
        setImageCompressTmpPath(image_compress_tmppath);
        m_image_compress_format = image_compress_format;
        m_compress_need = true;
    }
    /**
     * Shared stop path for the dialog cancel and for upload errors: closes the dialog, requests a
     * pause (which cancels a running upload) and shows msg as a toast when it is non-empty.
     */
    private void cancelTask(String msg) {
        if (m_progressdialog_show) {
            pd.dismiss();
        }
        pause();
        if (!TextUtils.isEmpty(msg)) {
            CustomToast.showToast(mContext, msg, 2000);
        }
    }
	
	public ArrayList<HashMap<String, Object>> getResultData() {
		return this.m_resultdata;
	}
	
	/**
	 * The caller's arrays are kept by reference, not copied. An empty list only shows a toast, so
	 * uploadComplete is not called for it.
	 */
	public void startUploadFiles(String[] files, String[] tokens, String[] extras, String[] filetypes, final QiniuUploadCallback qncallback) {
		m_index = 0;
        m_ori_files = files;
		m_files = files;
		m_tokens = tokens;
		m_extras = extras;
		m_filetypes = filetypes;
		m_callback = qncallback;
		m_resultdata.clear();

        if (m_files.length <= 0) {
            CustomToast.showToast(mContext, "上传文件列表为空", 1000);
        } else {
            if (m_progressdialog_show) {
                pd = new ProgressDialog(mContext);
                // 设置进度条风格
                pd.setProgressStyle(mWaitDialogStyle);
                // 提示消息
                pd.setMessage(mWaitMsg.replace("{percent}", "").replace("{index}", String.valueOf(m_index+1)).replace("{count}", String.valueOf(m_files.length)));
                // 设置点击进度对话框外的区域对话框不消失
                pd.setCanceledOnTouchOutside(false);
                // The dialog can be cancelled only after setCancelable(true); that cancel stops
                // the batch through cancelTask.
                pd.setCancelable(mCancelable);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelTask("任务被用户取消");
                    }
                });
                // 进度显示数字格式
                if (Build.VERSION.SDK_INT >= 11) {
                    pd.setProgressNumberFormat(null);
                    pd.setProgressPercentFormat(null);
                }
                pd.show();
            }
            processFile();
        }
	}
	
	/**
	 * pd is checked for null because a batch can end without a dialog ever being created.
	 */
	private void uploadFilesCompleted() {
        if (pd != null) pd.dismiss();
        // custom callback ...
        uploadComplete(this);
    }

    public abstract void uploadComplete(QiniuUpload qnuploadobj);

    /**
     * Restarts at m_index, which a failed or paused file leaves unchanged, so the same file is
     * compressed and uploaded again; for a large file the extra at that index supplies the blocks
     * to resume from.
     */
    public void retryFailureTask() {
        processFile();
    }

    /**
     * Both flags are reset so that a pause or full progress from the previous file does not affect
     * this one.
     */
    private void processFile() {
        m_is_100percent = false;
        m_is_status_pause = false;

        KwwLog.i("uploadpause", "processFile index ["+m_index+"], count is " + m_files.length);
        // Once m_index passes the last entry, the batch ends instead of starting a file.
        if (m_index > m_files.length-1) {
            uploadFilesCompleted();
            KwwLog.i("uploadpause", "upload files complete in compressFile");
        } else {
            if (m_callback != null)
                m_callback.start(m_index, m_files[m_index]);
            File file = new File(m_files[m_index]);
            long file_length = file.length();
            // Whole kilobytes, truncated: 204,900 bytes gives 200 and is uploaded as is, while
            // 205,824 bytes gives 201 and is compressed.
            long file_kb = (long)(file_length / 1024f);
            // The type string must be exactly "image"; other types skip compression.
            if (m_compress_need == true && m_filetypes[m_index].equals("image") && file_kb > 200) {
                compressImage(m_index, m_files[m_index]);
            } else {
                uploadFile(m_index, m_files[m_index], m_tokens[m_index], m_extras == null ? null : m_extras[m_index]);
            }
        }
    }

    /**
     * On a new thread, resizes within the max width and height, rotates by the angle PicUtil
     * reports, and writes the result to a fixed temporary file with the value 70. It then posts to
     * m_handler_compress to continue on that handler's thread.
     */
    private void compressImage(final int file_index, final String imagefile_path_) {
        KwwLog.i("uploadpause", "compressImage Start, index ["+file_index+"], imagefile_path " +imagefile_path_);
        if (m_progressdialog_show) {
            pd.setMessage(mContext.getResources().getString(
                    R.string.fileupload_compressing));
        }
        if (m_callback != null) m_callback.compressStart(file_index, imagefile_path_);
        Thread m_thread_compress = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageCompressUtil.compressBySize(imagefile_path_,
                        getImageCompressMaxWidth(), getImageCompressMaxHeight());
                int angle = PicUtil.getPicAngle(imagefile_path_);
                if (angle != 0) {
                    bitmap = PicUtil.rotateImage(angle, bitmap);
                }
                // The fixed name means each compression overwrites the last one; this works
                // because files are handled one at a time.
                String tmpfile = getImageCompressTmpPath() + File.separator + "qiniuuploadcompress.tmp";
                PicUtil.saveBitmapToFile(m_image_compress_format, tmpfile, bitmap, 70);
                Message msg = m_handler_compress.obtainMessage();
                msg.obj = tmpfile;
                msg.arg1 = file_index;
                msg.sendToTarget();
            }
        });
        m_thread_compress.start();
    }

	/**
	 * Repeats processFile's bound check. Files above 8388608 bytes (8 × 1024 × 1024) go to the
	 * resumable uploader, with fileextra as the saved block string; others use a single put, which
	 * ignores the extra.
	 */
	private void uploadFile(int file_index, String filepath, String filetoken, String fileextra) {
        KwwLog.i("uploadpause", "upload index ["+file_index+"], count is " + m_files.length);

        if (file_index > m_files.length-1) {
            uploadFilesCompleted();
            KwwLog.i("uploadpause", "upload files complete");
        } else {
            String logmsg = "["+file_index+"] File " + filepath;
            logmsg += (TextUtils.isEmpty(fileextra)) ? "" : ", Extra " + fileextra;
            KwwLog.i("qiniudebug", logmsg);

            File fileobj =  new File(filepath);
            Boolean use_duandian = false;
            // 大于 8MB 的文件使用断点续传
            if (fileobj.length() > 8388608L) {
                use_duandian = true;
            }

            if (use_duandian == false) {
                normalUpload(filepath, filetoken);
            } else {
                duandianUpload(filepath, filetoken, fileextra);
            }
        }
	}

    /**
     * m_is_100percent turns true once progress reports current equal to total, so pause knows only
     * the response is pending; m_is_status_pause holds a pause request until processFile clears
     * it.
     */
    private Boolean m_is_100percent = false;
    private Boolean m_is_status_pause = false;

    /**
     * A second call while a pause is pending only logs. Before full progress, the running upload
     * is cancelled and the pause is reported for the current file. At 100% nothing is cancelled:
     * the finished file's onSuccess stores its result, advances m_index and then reports the pause
     * instead of starting the next file. With no executor, as during compression, the handler
     * reports it.
     */
    public void pause() {
        if (m_is_status_pause == true) {
            KwwLog.i("qiniudebug", "paused or pausing now, wait a moment please.");
        } else {
            m_is_status_pause = true;
            // 如果不是已经上传完成,进度100%后才来取消
            if (m_is_100percent == false) {
                if (mExecutor != null) {
                    mExecutor.cancel();
                    if (m_callback != null) {
                        m_callback.pause(m_index, getCurrentFilePath());
                    }
                }
            }
        }
    }
    public int getCurrentIndex() {
        return m_index;
    }
    /**
     * After the last file succeeds, m_index equals the file count, so this is only valid while a
     * file remains.
     */
    public String getCurrentFilePath() {
        return m_files[m_index];
    }

    // non-persist uploader
	private void normalUpload(String file_path, String token) {
        // Sends the whole file in one IO.putFile request with the given token, a fixed custom
        // parameter and no key. The callbacks update the dialog and the callback, record the
        // response and chain to the next file.
        String key = null;
        final String _file_path = file_path.replace(" ", "%20");
        File file = new File(file_path);
        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:useless", "for qiniu bug");
        Authorizer auth = new Authorizer();
        auth.setUploadToken(token);
        mExecutor = (IO.putFile(auth, key, file, extra, new CallBack() {
            @Override
            public void onProcess(long current, long total) {
                m_is_100percent = ( current == total );
                // Truncated: 3,000 of 12,000 bytes gives 25, and 11,999 of 12,000 still gives 99.
                int percent = (int) (current * 100 / total);
                if (m_progressdialog_show) {
                    pd.setProgress(percent);
                    pd.setMessage(mWaitMsg.replace("{percent}", String.valueOf(percent)+"%").replace("{index}", String.valueOf(m_index+1)).replace("{count}", String.valueOf(m_files.length)));
                }
                if (m_callback != null) {
                    m_callback.progressUpdated(current, total, percent, m_index, _file_path);
                }
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                // Cleared so that a later pause does not try to cancel a finished transfer.
                mExecutor = null;
                // do something with json status
                try {
                    JSONObject resp = new JSONObject(ret.getResponse());
                    DebugLog.d("uploaddebug", "resp: " + resp);

                    // Missing fields become "" or 0 through optString and optInt; only a non-empty
                    // fileurl adds an entry to m_resultdata, but success is reported either way.
                    String fileurl = resp.optString("fileurl", "");
                    String thumburl = resp.optString("thumburl", "");
                    int w = resp.optInt("w");
                    int h = resp.optInt("h");
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("fileurl", fileurl);
                    hm.put("thumburl", thumburl);
                    hm.put("width", w);
                    hm.put("height", h);
                    DebugLog.d("uploaddebug", "fileurl: " + fileurl);
                    if (!TextUtils.isEmpty(fileurl)) {
                        m_resultdata.add(hm);
                    }

                    if (m_callback != null) {
                        m_callback.success(m_index, _file_path, resp);
                    }
                    // Advanced before the next step, so both processFile and the pause report
                    // refer to the following file.
                    m_index++;

                    if (m_is_status_pause == false)
                        processFile();
                    else {
                        if (m_callback != null) {
                            m_callback.pause(m_index, _file_path);
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not JSON stops the batch without advancing m_index, so
                    // retryFailureTask uploads this file again.
                    e.printStackTrace();
                    CustomToast.showToast(mContext, R.string.exception_jsonobject, 2500);
                    cancelTask(null);
                    if (m_callback != null) {
                        m_callback.failure(m_index, _file_path, mContext.getResources().getString(R.string.exception_jsonobject));
                    }
                }
            }

            @Override
            public void onFailure(CallRet ret) {
                ret.getException().printStackTrace();
                // The index in this message is 0-based, unlike the 1-based dialog text.
                String msg = "上传出现错误，上传终止\n\n当前文件序号：" + String.valueOf(m_index) + "\n错误信息：" + ret.toString();
                KwwLog.i("qiniudebug", msg);

                cancelTask(null);

                if (m_callback != null) {
                    m_callback.failure(m_index, _file_path, msg);
                }
            }
        }));
    }

    // persist uploader
    public void duandianUpload(String file_path, String token, String blocks_string) {
        // blocks_string is parsed into the blocks already sent, stored as this path's in-memory
        // record and passed to ResumableIO.putFile. Each finished block is appended, and the whole
        // list is serialized back through blockSuccess.
        String key = null;
        final String _file_path = file_path.replace(" ", "%20");
        File file = new File(file_path);
        final NeicunBlockRecord ncbr = NeicunBlockRecord.genFromUri(mContext, Uri.parse(_file_path));
        List<SliceUploadTask.Block> blocks = BlocksInfoSerialize.toList(blocks_string);
        // Stores the parsed list as the record, which appendBlock below needs because it adds to
        // whatever list is stored for the id.
        ncbr.setFileBlocks(blocks);

        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:useless", "duandian upload");

        Authorizer auth = new Authorizer();
        auth.setUploadToken(token);
        mExecutor = (ResumableIO.putFile(auth, key, file, extra, blocks,
                new CallBack() {
                    @Override
                    public void onProcess(long current, long total) {
                        m_is_100percent = ( current == total );
                        int percent = (int) (current * 100 / total);
                        if (m_progressdialog_show) {
                            pd.setProgress(percent);
                            pd.setMessage(mWaitMsg.replace("{percent}",
                                    String.valueOf(percent) + "%").replace("{index}", String.valueOf(m_index + 1))
                                    .replace("{count}", String.valueOf(m_files.length)));
                        }
                        if (m_callback != null) {
                            m_callback.progressUpdated(current, total, percent, m_index, _file_path);
                        }
                    }

                    @Override
                    public void onSuccess(UploadCallRet ret) {
                        mExecutor = null;
                        // do something with json status
                        try {
                            JSONObject resp = new JSONObject(ret.getResponse());
                            String fileurl = resp.optString("fileurl", "");
                            String thumburl = resp.optString("thumburl", "");
                            int w = resp.optInt("w");
                            int h = resp.optInt("h");
                            HashMap<String, Object> hm = new HashMap<String, Object>();
                            hm.put("fileurl", fileurl);
                            hm.put("thumburl", thumburl);
                            hm.put("width", w);
                            hm.put("height", h);
                            if (!TextUtils.isEmpty(fileurl)) {
                                m_resultdata.add(hm);
                            }

                            if (m_callback != null) {
                                m_callback.success(m_index, _file_path, resp);
                            }
                            m_index++;
                            if (m_is_status_pause == false)
                                processFile();
                            else {
                                if (m_callback != null) {
                                    m_callback.pause(m_index, _file_path);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String msg = mContext.getResources().getString(R.string.exception_jsonobject);
                            cancelTask(msg);
                            if (m_callback != null) {
                                m_callback.failure(m_index, _file_path, msg);
                            }
                        }
                    }

                    @Override
                    public void onBlockSuccess(SliceUploadTask.Block blk) {
                        // Appends first, then reports the full list, so the latest string always
                        // covers every finished block.
                        ncbr.appendBlock(blk);

                        if (m_callback != null) {
                            List<SliceUploadTask.Block> blocks = ncbr.getFileBlocks();
                            String blocks_string = BlocksInfoSerialize.toString(blocks);
                            m_callback.blockSuccess(m_index, blocks_string);
                        }
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        if (m_progressdialog_show) {
                            pd.dismiss();
                        }

                        // Unlike the single-put path, a failure here shows a fixed resource
                        // message as a toast instead of the error text from the call.
                        String msg = mContext.getResources().getString(R.string.upload_failure_event_description);
                        KwwLog.i("qiniudebug", msg);
                        cancelTask(msg);

                        if (m_callback != null) {
                            m_callback.failure(m_index, _file_path, msg);
                        }
                    }
                }));
    }

    // 在内存中按文件记录已上传的分块
    static class NeicunBlockRecord {
        /**
         * Static, so records outlive one upload object and are shared by all instances in the
         * process, keyed by id.
         */
        private static HashMap<String, java.util.List<SliceUploadTask.Block>> records = new HashMap<String, java.util.List<SliceUploadTask.Block>>();
        private final String id;

        public static NeicunBlockRecord genFromUri(Context context, Uri uri) {
            // The id hashes the path followed by the Context's toString, so the same path used
            // with a Context that prints differently gets a separate record.
            String id = Utility.MD5(uri.getPath() + context.toString());
            return new NeicunBlockRecord(id);
        }

        public NeicunBlockRecord(String id) {
            this.id = id;
        }

        public java.util.List<SliceUploadTask.Block> loadBlocks() {
            // Creates an empty list on first access, so later calls return that same list.
            if (records.get(id) == null) {
                records.put(id, new ArrayList<SliceUploadTask.Block>());
            }

            return records.get(id);
        }

        public void appendBlock(SliceUploadTask.Block blk) {
            // Expects a list to exist already for id, stored by setFileBlocks or created by
            // loadBlocks.
            records.get(id).add(blk);
        }

        public void removeFileBlocks() {
            records.remove(id);
        }

        public List<SliceUploadTask.Block> getFileBlocks() {
            return records.get(id);
        }

        public void setFileBlocks(List<SliceUploadTask.Block> blocks) {
            records.put(id, blocks);
        }
    }

    /**
     * Turns block lists into one string and back, so upload progress can travel as the per-file
     * extra.
     */
    static class BlocksInfoSerialize {
        /**
         * Each block becomes "idx,ctx,length,host", and blocks are joined with "----": two blocks
         * give "0,c0,4194304,h1----1,c1,4194304,h1", and an empty list gives "".
         */
        public static String toString(List<SliceUploadTask.Block> blocks) {
            String s;

            if (blocks.size() == 0) {
                s = "";
            } else {
                ArrayList<String> ay = new ArrayList<String>();
                for (SliceUploadTask.Block block : blocks) {
                    ay.add(block2string(block));
                }
                s = TextUtils.join("----", ay);
            }

            return s;
        }

        /**
         * Null or empty input yields an empty list, so an upload with no extra starts from its
         * first block.
         */
        public static List<SliceUploadTask.Block> toList(String bstr) {
            List<SliceUploadTask.Block> blocks = new ArrayList<SliceUploadTask.Block>();

            if (!TextUtils.isEmpty(bstr)) {
                String[] ay = TextUtils.split(bstr, "----");
                for (int i = 0; i < ay.length; i++) {
                    SliceUploadTask.Block block = string2block(ay[i]);
                    blocks.add(block);
                }
            }

            return blocks;
        }

        private static String block2string(SliceUploadTask.Block block) {
            return block.getIdx() + "," + block.getCtx() + "," + block.getLength() + "," + block.getHost();
        }

        private static SliceUploadTask.Block string2block(String bstr) {
            // A block reads back as written only when no field contains a comma and no entry
            // contains "----".
            String[] ay = bstr.split(",");
            // The field order matches block2string: index, context, length, host.
            SliceUploadTask.Block block = new SliceUploadTask.Block(Integer.parseInt(ay[0]), ay[1], Long.parseLong(ay[2]), ay[3]);

            return block;
        }
    }
}
