/*
 * Base activity for taking a photo with the camera. A subclass calls preparePhotoFile before
 * capturing, which clears the temp output file and records the DCIM/Camera listing, then passes
 * the capture result to onTakePhotoResult_Bitmap. If the camera wrote the temp file, that file is
 * decoded directly. Otherwise the image path comes from the result intent or the newest MediaStore
 * image, and on success files added to DCIM/Camera since the listing are deleted on a background
 * thread.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.util.StringUtils;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.SDCardFileUtils;
import com.renvefen.renvefen.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivityTakePhoto extends BaseActivity{
	private Context mContext;
	protected String m_dcim_camera_dir;//系统路径
    protected String m_temp_photo_path;//本地路径
    protected String m_temp_photo_name = "_tempphoto.image";

    protected String newFiles[];//新文件集合
    // 之前sdcard中的文件列表
    protected String[] olderList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        m_dcim_camera_dir = SDCardFileUtils.getSDCardPath()+"DCIM/Camera/";
        m_temp_photo_path = Constant.getKwwSubFolder(mContext, "temp");
    }

    protected File preparePhotoFile(){
        File temp_path_file = new File(m_temp_photo_path);
        if (!temp_path_file.exists())
            temp_path_file.mkdirs();

        File out_put_file = new File(m_temp_photo_path + m_temp_photo_name);
        // Deleting any leftover file means that its existence after capture shows this capture
        // wrote it.
        if (out_put_file.exists())
            out_put_file.delete();

        File file = new File(m_dcim_camera_dir);
        olderList = file.list();
        return out_put_file;
    }

    protected Bitmap onTakePhotoResult_Bitmap(int requestCode, int resultCode, Intent data) {//resultCode 为是否成功
        Bitmap bitmap = null;
        String file_path = "";
        File temp_file = new File(m_temp_photo_path + m_temp_photo_name);
        // A missing temp file means the camera saved elsewhere, so the path must be looked up.
        Boolean file_failed = !temp_file.exists();
        int[] fbl = Utility.getDisplayFBL(mContext);

		if (file_failed) {
			int bitmap_method_num = 0;
			newFiles = new File(m_dcim_camera_dir).list();
			if (data != null)
				if (data.getData() != null) {
					Cursor cursor = getContentResolver().query(data.getData(),
							null, null, null, null);
					if (cursor.moveToFirst()) {
						file_path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						Log.i("photodebug", "获取照片by途径 1");
					}
					cursor.close();
				}

			if (bitmap_method_num == 0) {
				bitmap = null;
			} else {
				bitmap = (Bitmap) null;
			}

			// The newest image in MediaStore is the fallback when the intent gave no path.
			if (StringUtils.isBlank(file_path))
				file_path = getRealFilePath();

			// -1 is Activity.RESULT_OK; on any other result nothing is decoded or deleted, bitmap
			// stays null and the failure toast shows.
			if (-1 == resultCode) {
				if (bitmap == null) {
					bitmap = Utility
							.getBitmapFromFile(new File(file_path),fbl[0],fbl[1]);
					Log.i("photodebug", "获取照片by途径 3");
				}

				deleteDifferentFile(olderList, newFiles);
			}
		} else {
			bitmap = Utility.getBitmapFromFile(temp_file,fbl[0],fbl[1]);
			Log.i("photodebug", "获取照片by途径 default");
		}

        if (bitmap == null){
            Toast.makeText(mContext, "获取照片失败", Toast.LENGTH_SHORT).show();
        }

        return bitmap;
    }
    
    
   
    
    /**
     * Returns the DATA path of the first row in MediaStore's external images ordered by
     * DATE_MODIFIED descending, which is the most recently modified image, or an empty string when
     * the query returns no rows.
     */
    protected String getRealFilePath() {
        String file_path = "";
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Images.Media.DATE_MODIFIED
                        + " desc");
        while (cursor.moveToNext()) {
            file_path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            break;
        }
        cursor.close();

        return file_path;
    }

    // 比较之前和之后
    protected void deleteDifferentFile(final String[] olderList, final String newFiles[]) {
        // 新建立一个线程操作删除操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> result = getDifferentFilePath(olderList, newFiles);
                System.out.println(result);
                if (result != null) {
                    for (String str : result) {
                        // Each delete is tried on its own, and an IOException only skips that
                        // file.
                        try {
                            SDCardFileUtils.forceDelete(new File(m_dcim_camera_dir, str));
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 返回两个数组中不相同的字符串 方法是指，判断后面文件列表中的哪些字符串在前面文件列表中不存在，返回集合
     */
    public List<String> getDifferentFilePath(String[] paths,
                                             String[] newPaths) {
        // 如果之前sdcard目录下文件为空，返回一个null
        if (paths == null) {
            return null;
        }

        // Example: paths {a.jpg, b.jpg} and newPaths {a.jpg, b.jpg, c.jpg} give [c.jpg], the files
        // that appeared after the first listing.
        List<String> paths_list = Arrays.asList(paths);
        List<String> diffPathList = new ArrayList<String>();

        for (String str : newPaths) {
            if (!paths_list.contains(str)) {
                diffPathList.add(str);
            }
        }
        return diffPathList;
    }
}
