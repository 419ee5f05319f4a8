/*
 * Plain holder for one gallery catalog entry: a thumbnail Bitmap plus five strings, with getters
 * and setters that store and return references unchanged, all starting as null. The count and
 * modify time are kept as strings, so any numeric parsing or ordering is left to the caller.
 */
package com.renvefen.renvefen.obj;

import android.graphics.Bitmap;

public class CustomGalleryCatalogInfo {
     /**
      * The Bitmap is held by reference, so this holder keeps the bitmap's memory reachable for as
      * long as the holder itself is.
      */
     private Bitmap thumbNails;
     private String imagePath;
     private String thumbTitle;
	   private String bucketID;
     private String thumbCount;
     private String bucketModifyTime;

     public Bitmap getthumbNails() {
          return thumbNails;
     }

     public String getImagePath() {
          return imagePath;
     }

     public String getThumbTitle() {
          return thumbTitle;
     }
     
     public String getBucketID() {
         return bucketID;
    }

    public String getThumbCount() {
         return thumbCount;
    }
     public String getBucketModifyTime(){
       return bucketModifyTime;
    }
     
     public void setthumbNails(Bitmap bm) {
          this.thumbNails = bm;
     }

     public void setImagePath(String path) {
          this.imagePath = path;
     }

     public void setThumbTitle(String title) {
          this.thumbTitle = title;
     }
     
     public void setBucketID(String id){
       this.bucketID=id;
    }

    public void setThumbCount(String count){
      this.thumbCount=count;
    }
     
     public void setBucketModifyTime(String time){
       this.bucketModifyTime=time;
    }
}
