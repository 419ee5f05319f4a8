/*
 * Drives a two-step image upload to Qiniu. getQiNiuUploadToken first turns the local files into
 * per-file metadata (extension, type, output width and height) with getUploadFileParams and posts
 * it to get upload tokens. It passes the raw token response to the caller. uploadToQiNiu then
 * takes those tokens as one comma-separated string and uploads the files through a QiniuUpload
 * instance. It reports overall completion through onSucc and per-file failures through onFail.
 */
package com.renvefen.renvefen.daoimpl;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvefen.renvefen.dao.IQiNiuDao;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class IQiNiuDaoImpl implements IQiNiuDao {

    /**
     * The whole JSON response goes to onSucc unparsed. Error and failure defer to Request's own
     * handlers via super, so operateCallBack is not called in those cases.
     */
    @Override
    public void getQiNiuUploadToken(final Context context,ArrayList<File> files, final IOperateCallBack operateCallBack)
    {
        Request request = new Request(context)
        {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                operateCallBack.onSucc(resp);
            }

            @Override
            public void onRequestError(int error_code)
            {
                super.onRequestError(error_code);
            }

            @Override
            public void onRequestFailure(JSONObject resp)
            {
                super.onRequestFailure(resp);
            }
        };
        // The token request runs without a waiting dialog.
        request.setWaitingShow(false);
        ArrayList<HashMap<String, Object>> valus = getUploadFileParams(files);
        request.get_qiniu_uploadtokens(valus);
    }

    /**
     * The tokens string is split on commas and handed to startUploadFiles with filePaths.
     * fileExtra is passed before fileType there, the reverse of this method's parameter order.
     */
    @Override
    public void uploadToQiNiu(Context context,String tokens,String[] filePaths,String[] fileType,String[] fileExtra,final IOperateCallBack operateCallBack)
    {
        final QiniuUpload m_qiniuupload = new QiniuUpload(context, 0, 0, Constant.getKwwSubFolder(context, "temp"), Bitmap.CompressFormat.JPEG) {
            @Override
            public void uploadComplete(QiniuUpload instance)
            {
                // onSucc receives the QiniuUpload instance itself rather than a result value.
                operateCallBack.onSucc(instance);
            }
        };
        m_qiniuupload.setProgressDialogShow(true);
        m_qiniuupload.setMessage("图片上传中，请稍候");
        m_qiniuupload.setCancelable(false);
        m_qiniuupload.startUploadFiles(filePaths, tokens.split(","), fileExtra,fileType, new QiniuUpload.QiniuUploadCallback() {
            @Override
            public void compressStart(int file_index, String file_path) {
            }

            @Override
            public void compressComplete(int file_index, String file_path, String new_filepath) {
            }

            @Override
            public void start(int file_index, String file_path) {
            }

            @Override
            public void blockSuccess(int file_index, String blocks_string) {

            }

            @Override
            public void progressUpdated(long uploaded_size, long total_size, int progress, int file_index, String file_path) {
            }

            @Override
            public void success(int file_index, String file_path, JSONObject info) {

            }

            @Override
            public void failure(int file_index, String file_path, String failurtType) {
                // failure carries a file index, so onFail can fire once for each file that fails,
                // independently of uploadComplete.
                operateCallBack.onFail(failurtType);
            }

            @Override
            public void pause(int file_index, String file_path) {
                System.out.print("1");
            }
        });
    }

    /**
     * Builds one map per file, in list order, holding extname, file_type, width and height; an
     * empty list yields an empty result.
     */
    public ArrayList<HashMap<String, Object>> getUploadFileParams(ArrayList<File> files){
        ArrayList<HashMap<String, Object>> imgdats = new ArrayList<HashMap<String, Object>> (); //每个图片的扩展名、类型和出图宽高

        int _file_start_index = -1;
        ArrayList<String> al_filespath = new ArrayList<String>();
        ArrayList<String> al_filestype = new ArrayList<String>();
        ArrayList<String> al_file_extras = new ArrayList<String>();

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);

            if (_file_start_index == -1)
            {
                _file_start_index = i;
            }
            String filepath = file.getAbsolutePath();
            al_filespath.add(filepath);

            HashMap<String, Object> imgdat = new HashMap<String, Object>();

            //提交文件扩展名
            String extname = Utility.getExtensionName(filepath);
            imgdat.put("extname", extname);


            // Every file is labelled "image", whatever its extension.
            al_filestype.add("image");
            imgdat.put("file_type", "image");

            //计算真实要出图的宽高(比例不变)
            int[] wh= Utility.getBitmapWH(filepath);
            //压缩时需要考虑原图是否会旋转。
            int angle = PicUtil.getPicAngle(filepath);
            // An angle other than 0 or 180, such as 90, means the stored pixels lie on their side,
            // so width and height are swapped: a 4000x3000 bitmap at angle 90 is treated as
            // 3000x4000 before sizing.
            if (angle != 0 && angle != 180) {
                int tmp = wh[0];
                wh[0] = wh[1];
                wh[1] = tmp;
            }
            // Passes the upright size to PicUtil.zoomImage with an 852 by 852 target. The result
            // is then adjusted by getBitmapFactoryRealOutWH under
            // Constant.IMAGE_COMPRESS_NOBIGERTHAN, and those final dimensions are reported.
            int[] wantedWH = PicUtil.zoomImage(852, 852, wh[0], wh[1], false);
            int[] realoutWH = PicUtil.getBitmapFactoryRealOutWH(wh[0], wh[1], wantedWH[0], wantedWH[1], Constant.IMAGE_COMPRESS_NOBIGERTHAN);

            imgdat.put("width", realoutWH[0]);
            imgdat.put("height", realoutWH[1]);
            imgdats.add(imgdat);
        }
        return imgdats;
    }
}
