/*
 * Static helpers shared across the app. They pick the user's current circle from the local circle
 * table, and they read and write SharedPreferences files whose names end with the cached user's
 * mobile number. They load images into ImageViews from a memory cache, then a disk cache, then the
 * network, and they build intents for the image viewer, user profile, FAQ and customer-service
 * chat. Most helpers read the logged-in user from Cache.USERINFO and need it filled before they
 * run. Values written to the per-user preference files stay with that mobile number. The class
 * keeps no state of its own.
 */
package com.renvefen.renvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ViewImagesActivity;
import com.renvefen.renvefen.activity.FaqActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.obj.contact.FriendInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AppFunc {


    /**
     * 获得数据库中的圈子数量
     *
     * @param context
     * @return
     */
    public static int getQuanCount(Context context) {
        LocalQuan localquan = new LocalQuan(context);
        int r = localquan.getCount(null);
        return r;
    }

    /**
     * Picks a circle in two passes over the local circle table. The first pass looks at rows
     * flagged is_current=1, and the second at all other rows, newest id first. In each pass the
     * user's own circle wins, then a circle whose type equals the role, and then, only when no
     * role was requested, the first row. With nullifno set, a miss in the first pass returns null.
     * Otherwise a miss in both passes yields either a QuanInfo holding only the cached circle name
     * and id (useufo) or null. Example: role 1, current rows [A type 0 owned by another user, B
     * type 1 owned by another user] returns B.
     */
    public static QuanInfo getCurrentQuan(Context context, Boolean nullifno, Boolean useufo, int quan_role) {
        // The cached user's role is the default match; any quan_role of 0 or more replaces it, and
        // a quan_role of -1 keeps it.
        int q_role = Cache.USERINFO.getRole();
        if (quan_role > -1) q_role = quan_role;
        QuanInfo ifo = null;
        LocalQuan localquan = new LocalQuan(context);
        ArrayList<QuanInfo> ay = localquan.getList(0, 0, "*", "", "is_current=1");
        if (ay.size() > 0) {
            int quanindex_self = -1;
            int quanindex_current = -1;
            // The loop stops at the first row that is the user's own and remembers the first row
            // that matches the role. So an own circle of the wrong requested type ends the search,
            // leaving only an earlier role match from this list.
            for (int i = 0; i < ay.size(); i++) {
                QuanInfo ifo1 = ay.get(i);
                if (ifo1.getUid().equals(Cache.USERINFO.getId())) {
                    quanindex_self = i;
                    if (quan_role > -1 && ifo1.getTheType() != quan_role) {
                        quanindex_self = -1;
                    }
                    break;
                }
                if (ifo1.getTheType() == q_role && quanindex_current == -1) {
                    quanindex_current = i;
                }
            }
            if (quanindex_self > -1) {
                return ay.get(quanindex_self);
            }
            if (quanindex_current > -1) {
                return ay.get(quanindex_current);
            }
            // With no requested role, any current row beats the fallback, so in that case the
            // second pass runs only when no row is flagged current.
            if (quan_role == -1) {
                return ay.get(0);
            }
        }
        // Callers that only want a circle flagged current stop here and never see the second pass
        // or the cached fallback.
        if (nullifno) return null;
        // Sorted by id descending, so index 0, used as the last resort below, is the highest id
        // among rows not flagged current.
        ay = localquan.getList(0, 0, "*", "order by id desc", "is_current<>1");
        if (ay.size() > 0) {
            int quanindex_self = -1;
            int quanindex_rolematch = -1;
            // Unlike the first pass, this loop does not stop at the first own row. It scans until
            // it holds an own row and a role match at the same time. A later own row of the wrong
            // requested type clears an earlier own match, and each later role match replaces the
            // earlier one until the break.
            for (int i = 0; i < ay.size(); i++) {
                QuanInfo ifo1 = ay.get(i);
                if (ifo1.getUid().equals(Cache.USERINFO.getId())) {
                    quanindex_self = i;
                    if (quan_role > -1 && ifo1.getTheType() != quan_role) {
                        quanindex_self = -1;
                    }
                }
                if (ifo1.getTheType() == q_role) {
                    quanindex_rolematch = i;
                }
                if (quanindex_self > -1 && quanindex_rolematch > -1) {
                    break;
                }
            }
            if (quanindex_self > -1) {
                return ay.get(quanindex_self);
            }
            if (quanindex_rolematch > -1) {
                return ay.get(quanindex_rolematch);
            }
            if (quan_role == -1) {
                return ay.get(0);
            }
        }

        // The fallback circle carries only the name and id cached on the user, so its type, uid
        // and other fields stay at QuanInfo's defaults.
        if (useufo) {
            ifo = new QuanInfo();
            ifo.setName(Cache.USERINFO.getQuanName());
            ifo.setId(Cache.USERINFO.getQuanId());
        }
        return ifo;

    }

    public static QuanInfo getCurrentQuan(Context context, Boolean nullifno, Boolean useufo) {
        return AppFunc.getCurrentQuan(context, nullifno, useufo, -1);
    }

    public static QuanInfo getCurrentQuan(Context context, Boolean nullifno) {
        return AppFunc.getCurrentQuan(context, nullifno, true);
    }

    /**
     * Same as getCurrentQuan(context, false, true, -1): it searches both passes for any type and
     * falls back to the cached circle name and id.
     */
    public static QuanInfo getCurrentQuan(Context context) {
        return AppFunc.getCurrentQuan(context, false);
    }

    /***
     * 获得最新创建的同类型圈子
     * @param context
     * @param quantype
     * @return
     */
    public static QuanInfo getLastQuan(Context context, int quantype) {
        LocalQuan localquan = new LocalQuan(context);
        // The type number is appended straight into the where clause, so thetype=2 is the filter
        // for quantype 2; the sort on createtime puts the newest row at index 0.
        ArrayList<QuanInfo> ay = localquan.getList(0, 1, "*", "order by createtime desc", "thetype=" + String.valueOf(quantype));
        if (ay.size() > 0) {
            return ay.get(0);
        } else {

            return null;
        }
    }

    /**
     * One image is drawn at width 360 and any other count, including 0, at width 120.
     */
    public static int getImageWidth(int image_count) {
        if (image_count == 1) {
            return 360;
        } else {
            return 120;
        }
    }

    /**
     * 设置 activity 的需要更新标识的值
     *
     * @param need_update activity 的需要更新标识的值
     */
    public static void setNeedUpdateFlag(Boolean need_update, String itemkey, Context context) {
        // Writes to the shared "data" file, not a per-user file, so the flag is seen by whichever
        // user is logged in; commit writes synchronously before returning.
        SharedPreferences.Editor sharedataEditor = context.getSharedPreferences("data",
                Context.MODE_PRIVATE).edit();
        sharedataEditor.putBoolean(itemkey, need_update);
        sharedataEditor.commit();
    }

    /**
     * 获取 activity 的需要更新标识的值
     */
    public static Boolean getNeedUpdateFlag(String itemkey, Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A key that was never set reads as false.
        return sp.getBoolean(itemkey, false);
    }

    /**
     * 当有新的动态／任务／通知 获得完之后， 发送广播
     *
     * @param resp 服务器返回值
     */
    public static void broadcastAfterGetNew(Context context, JSONObject resp) {
        // The response travels as its JSON string under the extra "resp"; receivers of the
        // NEW_GETED action must parse it back into JSON themselves.
        String str_resp = resp.toString();
        Bundle bundle = new Bundle();
        bundle.putString("resp", str_resp);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("com.renvefen.renvefen.NEW_GETED");
        context.sendBroadcast(intent);
        KwwLog.i("mydev", "BROADCAST_NEW_GETED done: resp is " + str_resp);
    }

    /**
     * Only the side effects of these calls matter here; each returned path is discarded.
     */
    public static void createAppFolder(Context context) {
        // 动态图片小图片缓存文件夹
        Constant.getKwwSubFolder(context, "topicimage");
        // 动态图片大图片缓存文件夹
        Constant.getKwwSubFolder(context, "topicimage_big");
        //用户相片
        Constant.getUserPhotoPath(context);
        //用户头像文件夹
        Constant.getKwwSubFolder(context, "headicon");
        //临时文件夹
        Constant.getKwwSubFolder(context, "temp");
    }

    /**
     * Uses the application context, so it can be called where no Activity is at hand.
     */
    public static String headiconPath() {
        return Constant.getKwwSubFolder(KwwApp.getContext(), "headicon");
    }

    public static String headiconPath(String fileName) {
        return headiconPath() + File.separator + fileName;
    }

    /**
     * 根据url生成本地缓存文件名
     *
     * @param url
     * @return
     */
    public static String url2filename(String url, String extname) {
        // Name is the MD5 of the url, followed by "." and extname when one is given; extname
        // "image" gives "<hash>.image", which is the form removeLocalImageCache looks for, while a
        // null or empty extname gives the bare hash.
        return Utility.MD5(url) + (TextUtils.isEmpty(extname) ? "" : "." + extname);
    }

    /**
     * 设置Imageview 图片，图片类型为圈子图标，用户头像
     * 此函数会根据第一参数，在对应的文件夹中寻找是否存在 imageUrl 对应的本地文件，存在则加载本地文件，不存在则
     * 从服务器端获取
     *
     * @param cache_folder cache folder,eg. headicon
     * @param imageUrl     image url
     * @param imageView    ImageView view
     */
    public static void setImageView(String cache_folder, String imageUrl, ImageView imageView, View listorgridView, int max_width, int max_height) {
        KwwLog.i("imagecachedebug", imageUrl + " setImageView ENTERED");
        Context context = KwwApp.getContext();
        String folder = Constant.getKwwSubFolder(context, cache_folder);
        // A new ImageLoader is made on every call, rooted at the chosen cache folder; the memory
        // cache it checks is keyed on url plus max width and height, so the same url at another
        // size is a separate entry.
        ImageLoader mImgLoader = new ImageLoader(context, folder);
        Boolean isRemote = mImgLoader.isRemoteUri(imageUrl);

        Bitmap bitmap = mImgLoader.getBitmapFromMemCache(imageUrl, max_width, max_height);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            KwwLog.i("imagecachedebug", imageUrl + " get bitmap from MemCache");
        } else {
            // The placeholder is decoded once and then kept in the memory cache under the key
            // "_unload_photo" at the requested size, so later misses at that size skip the decode.
            Bitmap default_bmp = mImgLoader.getBitmapFromMemCache("_unload_photo", max_width, max_height);
            if (default_bmp == null) {
                default_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.unload_photo);
                mImgLoader.addBitmapToMemoryCache("_unload_photo", default_bmp, max_width, max_height);
            }
            imageView.setImageBitmap(default_bmp);

            // A remote url maps to the net cache folder plus the hashed file name, while a local
            // path is checked as it stands.
            String localuri = isRemote ? (mImgLoader.getNetCacheFolder() + mImgLoader.url2filename(imageUrl)) : imageUrl;
            Boolean localfile_exists = mImgLoader.fileUtils.isFileExists(localuri);

            KwwLog.i("imagecachedebug", imageUrl + " Check Local File: " + localuri + ", exists: " + (localfile_exists ? "TRUE" : "false"));

            if (localfile_exists) {//先获取本地图片，不存在再从网络中获取图片
                // Copied into a local variable so the listener can still delete this file if
                // decoding fails.
                String s1 = localuri;
                mImgLoader.loadImageFile(imageUrl, max_width, max_height, new ImageLoader.onImageLoaderListener() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String url) {
                        ImageView iv = null;
                        // In a list or grid, the view is found again by its tag when the bitmap
                        // arrives. If no view carries that tag any more, the bitmap is dropped
                        // rather than drawn into a view that now shows another item.
                        if (listorgridView != null) {
                            iv = (ImageView) listorgridView.findViewWithTag(imageUrl);
                            if (iv == null) return;
                        } else {
                            iv = imageView;
                        }
                        if (iv != null && bitmap != null) {
                            iv.setImageBitmap(bitmap);
                            KwwLog.i("imagecachedebug", imageUrl + " get bitmap from local file");
                        } else {
                            // The cached file failed to decode, so for a remote url it is deleted
                            // and the image is fetched again; for a local path the placeholder
                            // stays.
                            if (isRemote) {
                                mImgLoader.fileUtils.deleteFile(s1);
                                mImgLoader.loadImageUrl(imageUrl, max_width, max_height, new ImageLoader.onImageLoaderListener() {

                                    @Override
                                    public void onImageLoader(Bitmap bitmap, String url) {
                                        ImageView iv = null;
                                        if (listorgridView != null) {
                                            // This lookup uses the url handed back by the loader,
                                            // so the tag must equal that value.
                                            iv = (ImageView) listorgridView.findViewWithTag(url);
                                            if (iv == null) return;
                                        } else {
                                            iv = imageView;
                                        }
                                        if (iv != null && bitmap != null) {
                                            iv.setImageBitmap(bitmap);
                                            KwwLog.i("imagecachedebug", imageUrl + " get bitmap from remote server 2");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // With no local file, only a remote url is fetched; a missing local path leaves
                // the placeholder in place.
                if (mImgLoader.isRemoteUri(imageUrl)) {
                    mImgLoader.loadImageUrl(imageUrl, max_width, max_height, new ImageLoader.onImageLoaderListener() {

                        @Override
                        public void onImageLoader(Bitmap bitmap, String url) {
                            ImageView iv = null;
                            if (listorgridView != null) {
                                iv = (ImageView) listorgridView.findViewWithTag(url);
                                if (iv == null) return;
                            } else {
                                iv = imageView;
                            }
                            if (iv != null && bitmap != null) {
                                iv.setImageBitmap(bitmap);
                                KwwLog.i("imagecachedebug", imageUrl + " get bitmap from remote server");
                            }
                        }
                    });
                }
            }
        }
    }


    public static Boolean isRemoteUri(String uri) {
        String x = uri.toLowerCase();
        if (x.indexOf("http://") == 0 || x.indexOf("https://") == 0) {
            return true;
        } else {
            return false;
        }
    }


    /***
     * 查看大图
     *
     * @param context
     * @param pic_index 图片索引
     * @param picAry
     * @param picBigAry
     * @param picOriAry
     * @param showTrash 是否显示删除按钮
     * @param trashTag  删除按钮的tag，通常是 position
     */
    public static void showBigImage(Context context, int pic_index, String[] picAry, String[] picBigAry, String[] picOriAry, String[] picIsVideoAry, String cacheFolder, Boolean showTrash, String trashTag, Boolean showSave, String TopicId, Boolean showAddFavorite, Boolean showShare) {
        Intent intent = new Intent(context, ViewImagesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pos", "" + pic_index);
        bundle.putStringArray("images", picBigAry);
        bundle.putStringArray("smallimages", picAry);
        bundle.putStringArray("oriimages", picOriAry);
        bundle.putStringArray("isvideoimages", picIsVideoAry);

        if (!TextUtils.isEmpty(cacheFolder)) {
            bundle.putString("cachefolder", cacheFolder);
        }

        if (showTrash) {
            bundle.putBoolean("trash", showTrash);
            bundle.putString("trash_tag", trashTag);
        }
        if (showSave) {
            bundle.putBoolean("save", showSave);
        }
        if (showAddFavorite) {
            bundle.putBoolean("addfavorite", showAddFavorite);
        }
        bundle.putBoolean("share", showShare);

        if (TextUtils.isEmpty(TopicId)) TopicId = "";
        bundle.putString("topic_id", TopicId);


        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the full Context variant with share switched on.
     */
    public static void showBigImage(Context context, int pic_index, String[] picAry, String[] picBigAry, String[] picOriAry, String[] picIsVideoAry, String cacheFolder, Boolean showTrash, String trashTag, Boolean showSave, String TopicId, Boolean showAddFavorite) {
        AppFunc.showBigImage(context, pic_index, picAry, picBigAry, picOriAry, picIsVideoAry, cacheFolder, showTrash, trashTag, showSave, TopicId, showAddFavorite, true);
    }

    /***
     *
     * @param context
     * @param pic_index
     * @param picAry
     * @param picBigAry
     * @param picOriAry
     * @param showTrash
     * @param trashTag
     * @param showSave
     * @param TopicId
     * @param showAddFavorite
     */
    public static void showBigImage(Context context, int pic_index, String[] picAry, String[] picBigAry, String[] picOriAry, String[] picIsVideoAry, String cacheFolder, Boolean showTrash, String trashTag, Boolean showSave, String TopicId, String topicTxt, Boolean showAddFavorite) {
        Intent intent = new Intent(context, ViewImagesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pos", "" + pic_index);
        bundle.putStringArray("images", picBigAry);
        bundle.putStringArray("smallimages", picAry);
        bundle.putStringArray("oriimages", picOriAry);
        bundle.putStringArray("isvideoimages", picIsVideoAry);

        if (!TextUtils.isEmpty(cacheFolder)) {
            bundle.putString("cachefolder", cacheFolder);
        }

        if (showTrash) {
            bundle.putBoolean("trash", showTrash);
            bundle.putString("trash_tag", trashTag);
        }
        if (showSave) {
            bundle.putBoolean("save", showSave);
        }
        if (showAddFavorite) {
            bundle.putBoolean("addfavorite", showAddFavorite);
        }

        if (TextUtils.isEmpty(TopicId)) TopicId = "";
        bundle.putString("topic_id", TopicId);
        if (TextUtils.isEmpty(topicTxt)) topicTxt = "";
        bundle.putString("topicTxt", topicTxt);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /***
     * 查看大图
     *
     * @param context
     * @param pic_index 图片索引
     * @param picAry
     * @param picBigAry
     * @param picOriAry
     * @param showTrash 是否显示删除按钮
     * @param trashTag  删除按钮的tag，通常是 position
     */
    public static void showBigImage(Activity context, int pos, DynamicBean info, int pic_index, String[] picAry, String[] picBigAry, String[] picOriAry, String[] picIsVideoAry, String cacheFolder, Boolean showTrash, String trashTag, Boolean showSave, String TopicId, String topicTxt, Boolean showAddFavorite) {
        // Delegates to the Context variant with share switched off, started with startActivity
        // rather than for a result.
        AppFunc.showBigImage(context, pic_index, picAry, picBigAry, picOriAry, picIsVideoAry, cacheFolder, showTrash, trashTag, showSave, TopicId, showAddFavorite, false);
    }

    public static void showBigImage(Activity context, int pos, DynamicBean info, int pic_index, String[] picAry, String[] picBigAry, String[] picOriAry, String[] picIsVideoAry, String cacheFolder, Boolean showTrash, String trashTag, Boolean showSave, String topicId, String topicTxt, Boolean showAddFavorite, Boolean showWeb) {
        // Delegates to the full variant with an empty source topic id.
        AppFunc.showBigImage(context, pos, info, pic_index, picAry, picBigAry, picOriAry, picIsVideoAry, cacheFolder, showTrash, trashTag, showSave, topicId, "", topicTxt, showAddFavorite, showWeb);
    }

    /**
     * Started for a result with request code 101, so the calling Activity gets the viewer's answer
     * in onActivityResult. The viewer also receives the DynamicBean under "info" as a Serializable
     * and pos under "position". The image index still goes under "pos" as a string, so "pos" and
     * "position" carry different values.
     */
    public static void showBigImage(Activity context, int pos, DynamicBean info, int pic_index, String[] picAry, String[] picBigAry, String[] picOriAry, String[] picIsVideoAry, String cacheFolder, Boolean showTrash, String trashTag, Boolean showSave, String TopicId, String sourceTopicId, String topicTxt, Boolean showAddFavorite, Boolean showWeb) {
        Intent intent = new Intent(context, ViewImagesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pos", "" + pic_index);
        bundle.putStringArray("images", picBigAry);
        bundle.putStringArray("smallimages", picAry);
        bundle.putStringArray("oriimages", picOriAry);
        bundle.putStringArray("isvideoimages", picIsVideoAry);

        if (!TextUtils.isEmpty(cacheFolder)) {
            bundle.putString("cachefolder", cacheFolder);
        }

        if (showTrash) {
            bundle.putBoolean("trash", showTrash);
            bundle.putString("trash_tag", trashTag);
        }
        if (showSave) {
            bundle.putBoolean("save", showSave);
        }
        if (showAddFavorite) {
            bundle.putBoolean("addfavorite", showAddFavorite);
        }
        if (showWeb) {
            bundle.putBoolean("showWeb", showWeb);
        }

        if (TextUtils.isEmpty(TopicId)) TopicId = "";
        bundle.putString("topic_id", TopicId);

        if (TextUtils.isEmpty(sourceTopicId)) sourceTopicId = "";
        bundle.putString("source_topic_id", sourceTopicId);

        if (TextUtils.isEmpty(topicTxt)) topicTxt = "";
        bundle.putString("topicTxt", topicTxt);

        bundle.putSerializable("info", info);
        bundle.putInt("position", pos);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 101);
    }


    /**
     * 删除本地图片文件，删除图片在内存中的cache
     *
     * @param url
     */
    public static void removeLocalImageCache(Context context, String url) {

        // Topic image files are stored under the url hash with the "image" extension, so this name
        // matches both the small and big topic folders.
        String localfilename = AppFunc.url2filename(url, "image");

        int[] x;

        //移除原始窗口大小的图片缓存
        x = Utility.getDisplayFBL(context);
        ImageLoader.removeBitmapFromMemCache(url, x[0], x[1]);
        //移除原始 83 的图片缓存
        ImageLoader.removeBitmapFromMemCache(url, 83, 83);
        ImageLoader.removeBitmapFromMemCache(url, 100, 100);
        ImageLoader.removeBitmapFromMemCache(url, 100, 100);
        ImageLoader.removeBitmapFromMemCache(url, 320, 320);

        String filepath1 = Constant.getKwwSubFolder(context, "topicimage") + File.separator + localfilename;
        String filepath2 = Constant.getKwwSubFolder(context, "topicimage_big") + File.separator + localfilename;
        Boolean filepath2_exists = new File(filepath2).exists();
        int bq_wh;
        if (new File(filepath1).exists()) {

            // Clears the size the small topic image was cached at. That size comes from scaling
            // the file's real width and height into a box three times the pixel value of 83, and
            // it is done only when the file exists and its dimensions read as positive.
            bq_wh = Utility.getPix(83);
            x = Utility.getBitmapWH(Constant.getKwwSubFolder(context, "topicimage") + File.separator + localfilename);
            if (x[0] > 0 && x[1] > 0) {
                int[] wh = PicUtil.zoomImage(bq_wh * 3, bq_wh * 3, x[0], x[1], true);
                ImageLoader.removeBitmapFromMemCache(url, wh[0], wh[1]);
            }
        }


        // The disk copy is deleted from every cache path that holds a file of this name.
        String[] cachepath = Constant.getCachePathes();

        for (int i = 0; i < cachepath.length; i++) {
            File file = new File(cachepath[i], localfilename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Yields "userdata_" plus the cached mobile, so mobile 123 gives "userdata_123". An empty
     * mobile is logged with a stack trace to show the caller, but the name is still returned.
     */
    public static String getSpudFileName() {
        String mobile = Cache.USERINFO.getMobile();
        if (TextUtils.isEmpty(mobile)) {
            RuntimeException here = new RuntimeException("getDataBaseName");
            here.fillInStackTrace();
            Log.e("exception", "Called: getDataBaseName", here);
        }
        return "userdata_" + mobile;
    }

    /**
     * 以 filename + "_" + 用户手机号 为名的sharepreference中写入键值关联
     */
    public static void setSpKV(String key, String value, String filename) {
        // The file name joins filename and the cached mobile, so "userdata" with mobile 123 opens
        // "userdata_123"; commit writes synchronously.
        SharedPreferences.Editor sharedataEditor = KwwApp.getContext()
                .getSharedPreferences(filename + "_" + Cache.USERINFO.getMobile(),
                        Context.MODE_PRIVATE).edit();
        sharedataEditor.putString(key, value);
        sharedataEditor.commit();
    }


    /**
     * 根据键，读取 filename + "_" + 用户手机号 中存储的值, 如果不存在，返回default_value
     */
    public static String getSpKV(String key, String default_value, String filename) {
        SharedPreferences sharedata = KwwApp.getContext().getSharedPreferences(
                filename + "_" + Cache.USERINFO.getMobile(), Context.MODE_PRIVATE);
        // default_value is returned when the key is absent in this user's file.
        String value = sharedata.getString(key, default_value);
        return value;
    }

    /**
     * 设置标识的键值关联，标识读取userdata_{{电话号码}}.xml
     *
     * @param key
     * @param value
     */
    public static void setSPFlag(String key, String value) {
        // Stores in userdata_<mobile>, the same file whose name getSpudFileName returns.
        setSpKV(key, value, "userdata");
    }

    /**
     * 获取sp的值
     *
     * @param key
     * @param default_value
     */
    public static String getSPFlag(String key, String default_value) {
        return getSpKV(key, default_value, "userdata");
    }

    /**
     * 清楚指定用户电话号码后的 userdata_{{电话号码}}.xml 的数据
     */
    public static void clearSPFlag(String mobile) {
        // Takes the mobile as an argument, so it can clear a user other than the one now cached.
        SharedPreferences.Editor sharedataEditor = KwwApp.getContext()
                .getSharedPreferences("userdata_" + mobile, Context.MODE_PRIVATE).edit();
        sharedataEditor.clear();
        sharedataEditor.commit();
    }

    /**
     * 清空所有的share preference 数据， 除了 "phone"
     */
    public static void clearSharedPreferences() {
        // The saved phone is read first because LOCAL_USRPWD is itself cleared below; it is
        // written back through SharePreferenceUtils afterwards.
        String mobile = KwwApp.getContext().getSharedPreferences(
                "LOCAL_USRPWD", Context.MODE_PRIVATE).getString("phone", "");

        // Covers this phone's per-user file, the need-update flags file "data", and the plain
        // "userdata" file used when no mobile was set.
        String[] keys = new String[]{"userdata_" + mobile, "userinfo", "data", "userdata", "LOCAL_USRPWD"};
        for (int i = 0; i < keys.length; i++) {
            SharedPreferences.Editor ed1 = KwwApp.getContext()
                    .getSharedPreferences(keys[i], Context.MODE_PRIVATE).edit();
            ed1.clear();
            ed1.commit();
        }

        SharePreferenceUtils.setStringPref(KwwApp.getContext(), "phone", mobile);
    }

    /**
     * 判断当前的用户是否是 quan_uid 对应的圈主
     */
    public static Boolean isQuanMaster(String quan_uid) {
        String uid = Cache.USERINFO.getId();
        return AppFunc.isQuanMaster(quan_uid, uid);
    }

    public static Boolean isQuanMaster(String quan_uid, String uid) {
        // True only when quan_uid is non-empty and equal to uid; a null or empty quan_uid is never
        // a master.
        if (!TextUtils.isEmpty(quan_uid) && quan_uid.equals(uid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查看用户详情
     *
     * @param uid             user id
     * @param isCanAddFriend  是否允许添加好友
     * @param context         Activity context
     */
    public static void showUserInfo(String uid, boolean isCanAddFriend, Context context) {
        // The context must be an Activity, since it is cast to one to play the slide-in transition
        // after the start.
        Intent intent = new Intent(context, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putBoolean("isCanAddFriend", isCanAddFriend);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    public static Boolean isHasPrivileges() {
        return true;
    }

    /**
     * 获得数据库中的个wifi话题中的文件数量
     *
     * @param context
     * @return
     */
    public static HashMap<String, Object> getWifiTopicsFilesCount(Context context) {
        // Counts all wifi topics in _id order and, across them, the files whose status is -1, 0,
        // 100 or 101. Example: topics with statuses [0, 100, 200] and [-1] give topic_count 2 and
        // file_count 3. Both counts are stored as Integer under those keys.
        LocalWifiTopic localwifitopic = new LocalWifiTopic(context);
        ArrayList<WifiTopicInfo> topics = localwifitopic.getList(0, 0, null, "order by _id asc");

        int fc;
        int topic_count = topics.size();
        int file_count = 0;
        int status, n;
        for (int t = 0; t < topic_count; t++) {

            fc = 0;
            ArrayList<UploadFileInfo> files = topics.get(t).getUploadFilesInfo();
            n = files.size();
            for (int f = 0; f < n; f++) {
                status = files.get(f).getStatus();
                if (status == -1
                        || status == 0
                        || status == 100
                        || status == 101
                        ) {
                    fc++;
                }
            }
            file_count += fc;
        }

        HashMap<String, Object> dat = new HashMap<String, Object>();
        dat.put("topic_count", (Integer) topic_count);
        dat.put("file_count", (Integer) file_count);
        return dat;
    }


    public static Boolean isUploadFileVideo(UploadFileInfo fileinfo) {
        // A file counts as video when its video path is non-empty.
        return !TextUtils.isEmpty(fileinfo.getFileVideo()) ? true : false;
    }


    public static String getRandomRsText(int resource_id) {
        String[] ary = KwwApp.getContext().getResources().getStringArray(resource_id);
        // Picks an index from 0 to length-1 by rounding a scaled random number; for 3 entries, a
        // random value of 0.3 gives round(0.6) = 1. The array must have at least one entry.
        int index = (int) Math.round(Math.random() * (ary.length - 1 + 0) + 0);
        return ary[index];
    }

    public static void doFriendSmsInvite(Context context,ArrayList<FriendInfo> friends_invite, QuanInfo quaninfo_addto){
        // An empty list does nothing. Otherwise each friend is marked unregistered, and the
        // mobiles are joined with ";" so that friends 111 and 222 give "111;222" as the recipients
        // of one SMS.
        if (friends_invite.size() > 0) {
            String nicknames = "";
            String smsto = "";
            for (FriendInfo friend : friends_invite) {
                friend.setIs_registered(0);
                nicknames += (nicknames.length() == 0 ? "" : " ") + friend.getNickname() + (friend.getRemarks() == null ? "" : friend.getRemarks());
                smsto += (smsto.length() == 0 ? "" : ";") + friend.getMobile();
            }

            //从系统模板数据中读取邀请短信
            String sms_content = getInviteSmsContent(quaninfo_addto);
            Constant.getXing(Cache.USERINFO.getName());

            Utility.showSmsSend(context, smsto, sms_content);
        }
    }


    public static String getInviteSmsContent(QuanInfo quaninfo_addto){
        String textcontent="";
        int res_index;
        if (quaninfo_addto != null) {
            // The circle's type picks the template, falling back to the user's role when there is
            // no circle; that number must be a valid index into the array.
            res_index = quaninfo_addto.getTheType();
        } else {
            res_index = Cache.USERINFO.getRole();
        }
        textcontent = KwwApp.getContext().getResources().getStringArray(R.array.invitetext_sms)[res_index];
        // Fills the sender placeholder with the cached user's name.
        textcontent = textcontent.replace("{$FROM}", Cache.USERINFO.getName());
        return textcontent;
    }

    public static String getInviteQQWeixinContent(QuanInfo quaninfo_addto){
        String textcontent="";
        int res_index;
        if (quaninfo_addto != null) {
            res_index = quaninfo_addto.getTheType();
        } else {
            res_index = Cache.USERINFO.getRole();
        }
        textcontent = KwwApp.getContext().getResources().getStringArray(R.array.invitetext_weixinqq)[res_index];
        // Fills the mobile placeholder with the cached user's mobile number.
        textcontent = textcontent.replace("{$MOBILE}", Cache.USERINFO.getMobile());
        return textcontent;
    }


    public static void showFAQ(Context context) {
        Intent intent_faq = new Intent(context, FaqActivity.class);
        context.startActivity(intent_faq);
    }

    public static String getUA(Context context){
        // A version name of "1.2.3" and code 45 give "renvefen android 1.2.3 45".
        return "renvefen android "+Utility.getAppVersionName(context)+" "+Utility.getAppVersionCode(context);
    }

    public static String getKefuExtraInfo(Context context) {
        String gender;
        // Gender 1 takes the first label; every other value, including unset, takes the second.
        if (Cache.USERINFO.getGender() == 1) {
            gender = "男";
        } else {
            gender = "女";
        }
        String role = "";
        // Roles 0, 1, 2 and 4 map to string resources; any other role, such as 3, leaves the line
        // empty.
        switch (Cache.USERINFO.getRole()) {
            case 0:
                role = context.getString(R.string.parents);
                break;
            case 1:
                role = context.getString(R.string.teacher);
                break;
            case 2:
                role = context.getString(R.string.yuanzhang);
                break;
            case 4:
                role = context.getString(R.string.yuaneducationOrGroup);
                break;
        }
        // Each field starts with a newline so the block can be appended after other text; the
        // region joins province, city and district with no separator.
        return "\n设备型号：" + Build.MODEL
                + "\n看娃娃版本：" + Utility.getAppVersionName(context)
                + "\n系统版本：" + Build.VERSION.RELEASE
                + "\n姓名：" + Cache.USERINFO.getName()
                + "\n性别：" + gender
                + "\n手机：" + Cache.USERINFO.getMobile()
                + "\n地区：" + Cache.USERINFO.getProvince() + Cache.USERINFO.getCity() + Cache.USERINFO.getDistrict()
                + "\n身份：" + role;
    }

    /**
     * 启动客服界面
     *
     * @param user_icon              用户头像
     * @param user_name              用户名
     * @param quan                   用户所在圈子
     */
    public static void showKeFu(Context context, String user_icon, String user_name, String quan) {
        // The visitor login and the nickname are set before the chat starts, so the agent sees
        // this user's name in the session.
        KFAPIs.visitorLogin(context);
        KFAPIs.setTagNickname(user_name, context);

        // The agent receives the device and user summary followed by the circle line.
        KFAPIs.startChat(context, "demo_service_agent", "看娃娃",
                AppFunc.getKefuExtraInfo(context) + "\n所在圈子：" + quan,
                false, 5, "", user_icon,
                true,
                false,
                new KFCallBack() {

                    @Override
                    public Boolean useTopRightBtnDefaultAction() {

                        return true;
                    }

                    @Override
                    public void OnChatActivityTopRightButtonClicked() {

                    }

                    @Override
                    public void OnECGoodsImageViewClicked(String goodsUrl) {

                    }

                    @Override
                    public void OnECGoodsTitleDetailClicked(String goodsTitle) {

                    }

                    @Override
                    public void OnECGoodsPriceClicked(String goodsPrice) {

                    }

                    @Override
                    public void OnEcGoodsInfoClicked(String goodsInfo) {

                    }

                });
    }

}
