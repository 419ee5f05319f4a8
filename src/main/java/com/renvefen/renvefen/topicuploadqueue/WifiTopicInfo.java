/*
 * Holds one locally queued topic: its message, recipients, location, server id and the upload
 * files stored under its local id. writeToParcel and CREATOR copy the plain fields in one fixed
 * order; the cached file list and progress text are not written, so a copy reloads its files from
 * the database on first use. getUploadFilesInfo loads that list lazily, and
 * isOnlyWaitingForTranscode, isAnyFileNeedToUpload and isReadyToSend all judge the topic from the
 * file statuses in it, with isReadyToSend returning a C.SENDTYPE code.
 */
package com.renvefen.renvefen.topicuploadqueue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.ldb.LocalUploadList;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;

public class WifiTopicInfo implements Parcelable {

    /**
     * Rebuilds an instance field by field; every read here must match the type and position of the
     * matching write in writeToParcel, or all later fields are read from the wrong bytes.
     */
    public static final Creator<WifiTopicInfo> CREATOR = new Creator<WifiTopicInfo>() {
        public WifiTopicInfo createFromParcel(Parcel source) {
            WifiTopicInfo bfo = new WifiTopicInfo();

            //下面字段读取的顺序必须与writeToParcel写入的顺序一致
            bfo._id = source.readLong();
            bfo.message = source.readString();
            bfo.files = source.readString();
            bfo.createtime = source.readString();
            bfo.disporder = source.readInt();
            bfo.server_id = source.readString();

            bfo.to_all = source.readInt();
            bfo.to_quanid = source.readString();
            bfo.to_quanname = source.readString();
            bfo.to_mobiles = source.readString();
            bfo.to_type = source.readString();
            bfo.to_data = source.readString();
            bfo.topicType = source.readString();
            bfo.topicAdrr = source.readString();
            bfo.topicVisible = source.readString();
            bfo.mLongitude = source.readDouble();
            bfo.mLatitude = source.readDouble();

            return bfo;
        }

        public WifiTopicInfo[] newArray(int size) {
            return new WifiTopicInfo[size];
        }
    };

    /**
     * These three and the coordinates have no initializer, so the strings start as null and the
     * doubles as 0.0 until set or read from a parcel.
     */
    private String topicType;
    private String topicAdrr;
    private String topicVisible;
    private double mLongitude;
    private double mLatitude;


    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getTopicAdrr() {
        return topicAdrr;
    }

    public void setTopicAdrr(String topicAdrr) {
        this.topicAdrr = topicAdrr;
    }

    public String getTo_quanName() {
        return to_quanname;
    }

    public void setTo_quanname(String to_quanname) {
        this.to_quanname = to_quanname;
    }

    public String getTopicVisible() {
        return topicVisible;
    }

    public void setTopicVisible(String topicVisible) {
        this.topicVisible = topicVisible;
    }

    /**
     * Fields set through their normalizing setters never hold null; setCreateTime and setServerId
     * store the value as given.
     */
    private long _id = 0;
    private String createtime = "";
    private String files = "";
    private String message = "";
    private int to_all = 0;
    private String to_quanid = "";
    private String to_quanname = "";
    private String to_mobiles = "";
    private String to_type = "";
    private String to_data = "";
    private int disporder = 0;
    private String server_id = "";

    /**
     * Cached result of getUploadFilesInfo; null means not loaded yet. It is neither parceled nor
     * cleared by set_Id, so after changing the id pass force_reload true to get that id's files.
     */
    private ArrayList<UploadFileInfo> uploadfilesinfo = null;
    /**
     * Display text only; kept out of the parcel, so it is empty again in a copy.
     */
    private String progress_info = "";

    public long get_Id() {
        return _id;
    }

    public void set_Id(long _id) {
        this._id = _id;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String value) {
        this.files = TextUtils.isEmpty(value) ? "" : value;
    }

    public String getMessage() {
        return message;
    }

    //得到富文本
    public SpannableString getRichMessage(Context ctx) {
        // The emoji-converted message is used; for to_type yuanzxx a fixed prefix is added first,
        // so the prefix goes through the same expression matching as the message.
        String text = Utility.emojiToUnicode(message);

        // to_type is compared directly; it is non-null as long as it was set through setToType or
        // left at its default.
        if (to_type.equals("yuanzxx")) {
            text = Constant.YUANZXX_PREFIX_TEXT + text;
        }
        SpannableString ss = ExpressionUtil.getExpressionString(ctx, text, Expressions.expressionZhengze());

        return ss;
    }

    public void setMessage(String value) {
        this.message = TextUtils.isEmpty(value) ? "" : value;
    }

    public String getCreateTime() {
        return createtime;
    }

    public void setCreateTime(String value) {
        this.createtime = value;
    }

    public int getToAll() {
        return to_all;
    }

    public void setToAll(int value) {
        this.to_all = value;
    }

    public String getToQuanId() {
        return to_quanid;
    }

    public void setToQuanId(String value) {
        this.to_quanid = TextUtils.isEmpty(value) ? "" : value;
    }


    public String getToMobiles() {
        return to_mobiles;
    }

    public void setToMobiles(String value) {
        this.to_mobiles = TextUtils.isEmpty(value) ? "" : value;
    }

    public String getToType() {
        return to_type;
    }

    public void setToType(String value) {
        this.to_type = TextUtils.isEmpty(value) ? "" : value;
    }

    public String getToData() {
        return to_data;
    }

    public void setToData(String value) {
        this.to_data = TextUtils.isEmpty(value) ? "" : value;
    }

    public int getDispOrder() {
        return disporder;
    }

    public void setDispOrder(int value) {
        this.disporder = value;
    }

    public String getServerId() {
        return server_id;
    }

    public void setServerId(String value) {
        this.server_id = value;
    }

    public ArrayList<UploadFileInfo> getUploadFilesInfo() {
        return getUploadFilesInfo(false);
    }


    public ArrayList<UploadFileInfo> getUploadFilesInfo(Boolean force_reload) {
        // A null cache or force_reload true triggers a query; otherwise the earlier list is
        // returned as is, even if the rows have changed.
        if ((this.uploadfilesinfo == null) || force_reload) {
            LocalUploadList lul = new LocalUploadList(KwwApp.getContext());
            // Files belong to the topic by local id, e.g. id 7 selects rows with topic_id='7'; the
            // application context is used because this object holds none.
            this.uploadfilesinfo = lul.getList(0, 0, "*", null, "topic_id='" + String.valueOf(this.get_Id()) + "'");
        }
        return this.uploadfilesinfo;
    }

    public void setUploadFilesInfo(ArrayList<UploadFileInfo> value) {
        this.uploadfilesinfo = value;
    }

    public String getProgressInfo() {
        return progress_info;
    }

    public void setProgressInfo(String value) {
        this.progress_info = TextUtils.isEmpty(value) ? "" : value;
    }


    public WifiTopicInfo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror createFromParcel exactly; a new field has to go at the same position
     * in both.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(_id);
        parcel.writeString(message);
        parcel.writeString(files);
        parcel.writeString(createtime);
        parcel.writeInt(disporder);
        parcel.writeString(server_id);
        parcel.writeInt(to_all);
        parcel.writeString(to_quanid);
        parcel.writeString(to_quanname);
        parcel.writeString(to_mobiles);
        parcel.writeString(to_type);
        parcel.writeString(to_data);
        parcel.writeString(topicType);
        parcel.writeString(topicAdrr);
        parcel.writeString(topicVisible);
        parcel.writeDouble(mLongitude);
        parcel.writeDouble(mLatitude);


    }

    //所有文件处于待转码状态，认为可以发送出去了
    public Boolean isOnlyWaitingForTranscode() {

        // Without a server id the topic is never ready here, whatever its files say.
        if (TextUtils.isEmpty(getServerId()))
            return false;

        Boolean is_finished = true;
        Boolean is_atleastone_transcoding = false;

        ArrayList<UploadFileInfo> dbfilesinfo = this.getUploadFilesInfo();
        // Example: statuses 200 and 101 give true; 200 and 200 give false for lack of a
        // transcoding file; 101 and 0 stop the loop at 0 and give false.
        for (UploadFileInfo fileinfo : dbfilesinfo) {
            int filestatus = fileinfo.getStatus();

            if (filestatus == C.FILESTATUS.TRANSCODING) {
                is_atleastone_transcoding = true;
            }

            if ((filestatus != C.FILESTATUS.COMPLETE) && (filestatus != C.FILESTATUS.TRANSCODING)) {
                is_finished = false;
                break;
            }
        }

        //七牛预处理有其中一个没有完成，就不能发送
        if (!is_finished) {
            return false;
        }

        //一个转码的都没有，相当于整体的预处理都没有正常完成
        if (!is_atleastone_transcoding) {
            // An empty file list also ends here, since no file is transcoding.
            return false;
        }

        return true;
    }

    //判断是否还有文件需要上传到七牛
    public Boolean isAnyFileNeedToUpload() {

        Boolean is_need = false;

        ArrayList<UploadFileInfo> dbfilesinfo = this.getUploadFilesInfo();
        // Only INQUEUE, FAILED and UPLOADING count as still needing upload; TRANSCODING and
        // COMPLETE files do not, and an empty list gives false.
        for (UploadFileInfo fileinfo : dbfilesinfo) {
            int filestatus = fileinfo.getStatus();
            if ((filestatus == C.FILESTATUS.INQUEUE) || (filestatus == C.FILESTATUS.FAILED) || (filestatus == C.FILESTATUS.UPLOADING)) {
                is_need = true;
                break;
            }
        }

        return is_need;
    }

    //看是否可以发送出去
    public int isReadyToSend() {

        Boolean is_ready = true;
        Boolean is_pre_ready = true;
        Boolean is_any_preprocess = false;
        // 0 equals C.SENDTYPE.NOTREADY, the result when neither ready flag survives the loop.
        int send_type = 0;

        ArrayList<UploadFileInfo> dbfilesinfo = this.getUploadFilesInfo();
        for (int i = 0; i < dbfilesinfo.size(); i++) {

            // A file counts as preprocessed only when it has both a video value and a persistent
            // id; a file with a persistent id but no video value does not.
            Boolean is_video = !TextUtils.isEmpty(dbfilesinfo.get(i).getFileVideo());

            //是否有文件经过预处理
            if (!TextUtils.isEmpty(dbfilesinfo.get(i).getPersistentId()) && is_video) {
                is_any_preprocess = true;
            }

            //没有完成任务续的情况
            int status = dbfilesinfo.get(i).getStatus();
            // Any non-COMPLETE file clears is_ready; a file that is neither COMPLETE nor
            // TRANSCODING also clears is_pre_ready, e.g. one INQUEUE file makes the result
            // NOTREADY.
            if (status != C.FILESTATUS.COMPLETE) {
                is_ready = false;

                //处于预处理状态完成，但是还在转码
                if (status != C.FILESTATUS.TRANSCODING) {
                    is_pre_ready = false;
                }
            }
        }

        //所有文件都已经完成了各自的任务
        if (is_ready) {

            //已经生成转码任务，有预处理
            if (is_any_preprocess) {
                //发送之后就可以删除了
                send_type = C.SENDTYPE.READY_BEDELETE;
                // Example: all files COMPLETE, one preprocessed video and server id s9 give
                // READY_BEDELETE (-1); the same topic with no server id gives READY_PREPROCESS
                // (1).
                if (TextUtils.isEmpty(getServerId()))
                    send_type = C.SENDTYPE.READY_PREPROCESS;
            } else//完成上传的普通主题
            {
                // Also reached for an empty file list, since nothing clears is_ready.
                send_type = C.SENDTYPE.READY_NORMAL;
            }
        } else//只是在转码中
        if (is_pre_ready) {
            // Example: files COMPLETE and TRANSCODING give READY_PREPROCESS (1) whatever the
            // server id.
            send_type = C.SENDTYPE.READY_PREPROCESS;
        }

        return send_type;
    }

    @Override
    public String toString() {
        // Prints the cached file list as it is, null if never loaded, without querying the
        // database.
        return "WifiTopicInfo{" +
                "_id=" + _id +
                ", createtime='" + createtime + '\'' +
                ", files='" + files + '\'' +
                ", message='" + message + '\'' +
                ", to_all=" + to_all +
                ", to_quanid='" + to_quanid + '\'' +
                ", to_quanname='" + to_quanname + '\'' +
                ", to_mobiles='" + to_mobiles + '\'' +
                ", to_type='" + to_type + '\'' +
                ", to_data='" + to_data + '\'' +
                ", topicType='" + topicType + '\'' +
                ", topicAdrr='" + topicAdrr + '\'' +
                ", topicVisible='" + topicVisible + '\'' +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", disporder=" + disporder +
                ", server_id='" + server_id + '\'' +
                ", uploadfilesinfo=" + uploadfilesinfo +
                ", progress_info='" + progress_info + '\'' +
                '}';
    }
}
