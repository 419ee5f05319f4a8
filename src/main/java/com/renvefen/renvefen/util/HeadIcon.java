/*
 * Saves a bitmap as a JPEG in the head-icon directory, lowering quality in steps of 10 from 100
 * until the data fits about 40 KB or quality reaches 10. It returns the file path, or null if any
 * step throws.
 */
package com.renvefen.renvefen.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 压缩头像图片（JPEG，约40kb以内）并保存到本地头像目录。
 */
public class HeadIcon {

	public String saveToLocalFile(Bitmap bitmap, String filename) {
		String r = null;
		try {
			String save_path = AppFunc.headiconPath();
			File tmpFile = new File(save_path,filename);
			String headPath = tmpFile.getPath();
			int quality = 100;
			ByteArrayOutputStream bs = new ByteArrayOutputStream();

			//循环判断如果压缩后图片是否大于40kb,大于继续压缩        
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bs);
			// Integer division means the loop keeps going only while the data is at least 41,984
			// bytes (41 × 1024). At most nine recompressions run, so a large image may still be
			// saved above 40 KB at quality 10.
			while (bs.toByteArray().length / 1024 > 40&&quality>10) {   
				//重置bs即清空bs
				bs.reset();

				quality -= 10;
				//这里压缩quality，把压缩后的数据存放到bs中,这里是jpeg方式    
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bs);
			}     

			byte[] byteArray = bs.toByteArray();       
			bs.close();    

			OutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));    
			bos.write(byteArray);    
			bos.close();          

			r = headPath;
		} catch (Exception e) {
			e.printStackTrace();            
		}
		return r;
	}
}
