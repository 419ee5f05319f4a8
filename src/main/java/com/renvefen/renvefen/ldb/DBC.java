/*
 * Holds the schema of a per-user SQLite database as strings: a name built from a user id, table
 * names, create-table statements and column names. Each TableCreate statement splices in its
 * TableName constant, and the Cols classes name the columns those statements declare, so renaming
 * a table or column means changing both places. Every statement starts with "create table if not
 * exists", so running them on an existing database leaves present tables as they are. Nothing here
 * executes SQL.
 */
package com.renvefen.renvefen.ldb;

import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.renvefen.renvefen.util.Cache;

/**
 * 写下数据库相关的东西 方便查看
 */
public class DBC {

    /**
     * 数据库版本号 更改数据库结构后请同步更改DATABASE_VERSION
     */
    public static final int DATABASE_VERSION = 14;

    /**
     * Reads the id from Cache.USERINFO at call time, so the name follows whichever user Cache
     * holds then. An empty or null id is only logged, under the tag exception_db with a stack
     * trace, and a name is still returned: "" gives "renvefen_" and null gives "renvefen_null"
     * through string concatenation.
     */
    public static final String getDataBaseName() {
        String id = Cache.USERINFO.getId();
        if(TextUtils.isEmpty(id)){
            // 收集异常标准流程
            RuntimeException e = new RuntimeException("getDataBaseName");
            // Never thrown; it exists only so the log entry carries the caller's stack trace.
            e.fillInStackTrace();
            Log.e("exception_db","Called: getDataBaseName",e);
        }
        // For example id 1001 gives "renvefen_1001", the same name the overload below builds for
        // that id.
        return "renvefen_" + id;
    }


    /**
     * Same format as above but with the id passed in: no Cache lookup and no logging, so an empty
     * id silently gives "renvefen_".
     */
    public static final String getDataBaseName(String id) {
        return "renvefen_" + id;
    }

    /**
     * A name used in a TableCreate statement becomes that table's name, so changing a value here
     * renames the created table.
     */
    public static final class TableName {
        /**
         * 好友表的表名
         */
        public static final String FRIEND = "friend";
        /**
         * 全表表名
         */
        public static final String QUAN = "quan";

        public static final String UPLOADLIST = "uploadlist";

        public static final String WIFITOPIC="wifitopic";

        /**
         * 全成员表表名
         */
        public static final String QUANMEMBER = "quan_member";
        /**
         * 孩子表得名字
         */
        public static final String BABY = "baby";
        /**
         * 系统消息表
         */
        public static final String SYSTEMINFO = "system_info";

        /**
         * 班级表表名
         */
        public static final String CLASS = "class";

        /**
         * 消息盒子表表名
         */
        public static final String MSGBOX = "msgbox";
    }

    /**
     * Because each statement uses "if not exists", running it against a database that already has
     * the table changes nothing, including columns added to the string later; only a freshly
     * created table gets the current column list.
     */
    public static final class TableCreate {
        /**
         * The column list of the FRIEND statement below, from _id through role, without the create
         * prefix; private, so only TableCreate can use it.
         */
        private static final String FIELDS_USERINFO = "_id integer primary key autoincrement,id text,author_code int,baby_name " +
                "text,baby_relation text,birthday text,city text,icon text,icon_big text,invite_id text,is_registered int,job_title text," +
                "kindergarten text,mobile text,name text,nickname text,pics text,province text,relations int,remarks text,role int";

        /**
         * 完全复制friendTable与用户间复用
         */
        public static final String FRIEND = "create table if not exists " + TableName.FRIEND + " (_id integer primary key autoincrement,id text,author_code int,baby_name " +
                "text,baby_relation text,birthday text,city text,icon text,icon_big text,invite_id text,is_registered int,job_title text," +
                "kindergarten text,mobile text,name text,nickname text,pics text,province text,relations int,remarks text,role int)";

        /**
         * Twenty-five data columns after _id; id-like and *_page fields are text, while thetype,
         * is_current, is_personal, author_code, my_nodisturb, manage_speak_status, member_max,
         * member_count and both extra_ columns are int.
         */
        public static final String QUAN = "create table if not exists " + TableName.QUAN + " (_id integer primary key autoincrement," +
                "id text,pid text,pids text,uid text," +
                "uname text,thetype int,is_current int,is_personal int,name text," +
                "pname text,createtime text,author_code int,huanxin_id text,qr_code " +
                "text,my_nickname text,my_nodisturb int,home_page text,summary_page text," +
                "mailbox_page text,reginfo_page text,manage_speak_status int,member_max int," +
                "member_count int,extra_newkgtcontent int,extra_newclasscontent int)";

        /**
         * FRIEND's columns in the same order plus a trailing quan_id text column, which
         * Cols.QuanMember mirrors by extending Cols.Friend and adding only QUAN_ID.
         */
        public static final String QUANMEMBER = "create table if not exists " + TableName.QUANMEMBER + " (_id integer primary key " +
                "autoincrement,id text,author_code int,baby_name text,baby_relation " +
                "text,birthday text,city text,icon text,icon_big text,invite_id text," +
                "is_registered int,job_title text,kindergarten text,mobile text,name " +
                "text,nickname text,pics text,province text,relations int,remarks " +
                "text,role int,quan_id text)";

        /**
         * No _id and no primary key, so the schema allows duplicate rows for the same umobile and
         * keywords; all three columns are text, making it a plain key/value list.
         */
        public static final String SYSTEMINFO = "create table if not exists " + TableName.SYSTEMINFO + " (umobile text," +
                "keywords text," +
                "keyvalues text)";

        /**
         * gender is the only int column besides _id; birthday, class_id and every other field are
         * text.
         */
        public static final String BABY = "create table if not exists " + TableName.BABY + " (_id integer " +
                "primary key autoincrement,id text,address text,birthday text,class_id text,emergency_call text,father text,forte text," +
                "gender int,icon text,icon_big text,mobile_f text,mobile_m text," +
                "mother text,name text,remark text,remark_f text,remark_m " +
                "text,student_id text)";

        /**
         * thetype and thetime are int, so they compare and sort as numbers; the other seven fields
         * after _id, data and text included, are text.
         */
        public static final String MSGBOX = "create table if not exists " + TableName.MSGBOX + " (_id integer primary key autoincrement," +
                "id text,uid text,text text,thetype int,thetime int,data text," +
                "icon text,from_name text,from_uid text)";

        /**
         * current, total and topic_id use the type name long, which SQLite does not define; its
         * affinity rules give such a column NUMERIC affinity, so whole numbers are still stored as
         * integers. progress is text and status is int.
         */
        public static final String UPLOADLIST = "create table if not exists " + TableName.UPLOADLIST + " (_id integer primary key autoincrement," +
                "extra text,file text,file_video text,progress text,current long," +
                "total long,status int,topic_id long,url text,url_video_thumb text,persistent_id text)";

        /**
         * to_all and disporder are the only int columns besides _id; every other field,
         * coordinates included, is text.
         */
        public static final String WIFITOPIC = "create table if not exists " + TableName.WIFITOPIC + " (_id integer primary key autoincrement," +
                "createtime text,files text,message text,to_all int,to_quanid text," +
                "to_quanname text,to_mobiles text,to_type text,to_data text," +
                "disporder int,server_id text,topic_type text,topic_addr text,topic_longitude text," +
                "topic_latitude text)";
    }

    /**
     * Each nested class implements BaseColumns directly or through Friend, so each also carries
     * _ID ("_id") and _COUNT ("_count").
     */
    public static final class Cols {

        /**
         * The only non-final class in Cols, so QuanMember can extend it and reuse every name here.
         */
        public static class Friend implements BaseColumns {
            /**
             * 客户端本地数据库id
             */
            public static final String FRIEND_ID = "friend_id";
            /**
             * 关系  区别于role
             */
            public static final String RELATIONS = "relations";
            public static final String PROVINCE = "province";
            public static final String IS_REGISTERED = "is_registered";
            public static final String PICS = "pics";

            public static final String ICON_BIG = "icon_big";


            public static final String ICON = "icon";
            public static final String BABY_RELATION = "baby_relation";
            public static final String KINDERGARTEN = "kindergarten";
            /**
             * 孩子名字
             */
            public static final String BABY_NAME = "baby_name";
            public static final String DISTRICT = "district";
            public static final String CITY = "city";
            public static final String INVITE_ID = "invite_id";
            public static final String REMARKS = "remarks";
            public static final String NICKNAME = "nickname";
            public static final String JOB_TITLE = "job_title";
            public static final String BIRTHDAY = "birthday";
            public static final String MOBILE = "mobile";
            public static final String NAME = "name";
            /**
             * id is a text column, distinct from the integer _id key that BaseColumns names.
             */
            public static final String ID = "id";
            public static final String AUTHOR_CODE = "author_code";
            public static final String ROLE = "role";
        }

        /**
         * Gets every Friend name and BaseColumns by inheritance and adds only quan_id, the one
         * column QUANMEMBER has beyond FRIEND.
         */
        public static final class QuanMember extends Friend {
            public static final String QUAN_ID = "quan_id";
        }

        /**
         * Constant names differ from stored names: MOBILE is umobile, KEYWORD is keywords and
         * KEYVALUE is keyvalues.
         */
        public static final class SystemInfo implements BaseColumns {
            public static final String MOBILE = "umobile";
            public static final String KEYWORD = "keywords";
            public static final String KEYVALUE = "keyvalues";
        }

        /**
         * Each of the 18 values matches a column of TableCreate.BABY.
         */
        public static final class Baby implements BaseColumns {
            public static final String ID = "id";
            /**
             * 地址
             */
            public static final String ADDRESS = "address";
            /**
             * 老爹
             */
            public static final String FATHER = "father";
            public static final String MOBILE_M = "mobile_m";
            /**
             * 老妈
             */
            public static final String MOTHER = "mother";
            public static final String MOBILE_F = "mobile_f";
            /**
             * 头像
             */
            public static final String ICON = "icon";
            /**
             * 大头像
             */
            public static final String ICON_BIG = "icon_big";
            public static final String NAME = "name";
            public static final String REMARK = "remark";
            public static final String REMARK_F = "remark_f";
            public static final String REMARK_M = "remark_m";
            public static final String STUDENT_ID = "student_id";
            public static final String FORTE = "forte";
            public static final String BIRTHDAY = "birthday";
            /**
             * The constant is spelled EMERGENDY_CALL, but its value is emergency_call, the column
             * in BABY.
             */
            public static final String EMERGENDY_CALL = "emergency_call";
            public static final String GENDER = "gender";
            public static final String CLASS_ID = "class_id";
        }

        /**
         * Each of the 25 values matches a column of TableCreate.QUAN, though a few constant names
         * differ from their values.
         */
        public static final class Quan implements BaseColumns {
            public static final String ID = "id";
            public static final String PID = "pid";
            public static final String PIDS = "pids";
            public static final String UID = "uid";
            public static final String UNAME = "uname";
            public static final String THETYPE = "thetype";
            public static final String IS_CURRENT = "is_current";
            public static final String IS_PERSONAL = "is_personal";
            public static final String NAME = "name";
            public static final String PNAME = "pname";
            public static final String CREATETIME = "createtime";
            public static final String AUTHOR_CODE = "author_code";
            public static final String HUANXIN_ID = "huanxin_id";
            public static final String QR_CODE = "qr_code";
            public static final String MY_NICKNAME = "my_nickname";
            /**
             * MY_NODISTURZB holds my_nodisturb, an int column in QUAN.
             */
            public static final String MY_NODISTURZB = "my_nodisturb";
            public static final String HOME_PAGE = "home_page";
            public static final String SUMMARY_PAGE = "summary_page";
            /**
             * BAOMING_PAGE holds reginfo_page; constant and column names differ.
             */
            public static final String BAOMING_PAGE = "reginfo_page";
            public static final String MAILBOX_PAGE = "mailbox_page";
            public static final String MANAGE_SPEAK_STATUS = "manage_speak_status";
            public static final String MEMBER_MAX = "member_max";
            public static final String MEMBER_COUNT = "member_count";
            public static final String EXTRA_NEWKGTCONTENT = "extra_newkgtcontent";
            public static final String EXTRA_NEWCLASSCONTENT = "extra_newclasscontent";

        }

        /**
         * Each of the 11 values matches a column of TableCreate.UPLOADLIST.
         */
        public static final class UploadList implements BaseColumns {
            public static final String EXTRA = "extra";
            public static final String FILE = "file";
            public static final String FILE_VIDEO = "file_video";
            public static final String PROGRESS = "progress";
            /**
             * current and total are long columns and compare numerically in SQL, unlike progress,
             * which is text.
             */
            public static final String CURRENT = "current";
            public static final String TOTAL = "total";
            public static final String STATUS = "status";
            public static final String TOPIC_ID = "topic_id";
            public static final String URL_VIDEO_THUMB = "url_video_thumb";
            public static final String URL = "url";

            public static final String PERSISTENT_ID = "persistent_id";
        }

        /**
         * Each of the 9 values matches a column of TableCreate.MSGBOX.
         */
        public static final class Msgbox implements BaseColumns {
            /**
             * 识别id
             */
            public static final String ID = "id";
            /**
             * uid 本人的uid
             */
            public static final String UID = "uid";
            /**
             * 文字
             */
            public static final String TEXT = "text";
            /**
             * 类型
             */
            public static final String THETYPE = "thetype";
            /**
             * 时间
             */
            public static final String THETIME = "thetime";
            /**
             * 内容
             */
            public static final String DATA = "data";
            public static final String ICON = "icon";
            /**
             * 人名
             */
            public static final String FROM_NAME = "from_name";
            /**
             * 发送者的uid
             */
            public static final String FROM_UID = "from_uid";
        }

        /**
         * Each of the 15 values matches a column of TableCreate.WIFITOPIC.
         */
        public static final class WifiTopic implements BaseColumns{
            public static final String CREATETIME = "createtime";
            public static final String FILES = "files";
            public static final String MESSAGE = "message";
            public static final String TO_ALL = "to_all";
            public static final String TO_QUANID = "to_quanid";
            public static final String TO_QUANNAME = "to_quanname";
            public static final String TO_MOBILES = "to_mobiles";
            public static final String TO_TYPE = "to_type";
            public static final String TO_DATA = "to_data";
            /**
             * An int column, so ordering by it in SQL is numeric.
             */
            public static final String DISPORDER = "disporder";
            public static final String SERVER_ID = "server_id";
            public static final String TOPIC_TYPE = "topic_type";
            public static final String TOPIC_ADDR = "topic_addr";
            /**
             * Longitude and latitude are text columns, so SQL compares them as strings: "10.5"
             * sorts before "9.1".
             */
            public static final String TOPIC_LONGITUDE = "topic_longitude";
            public static final String TOPIC_LATITUDE = "topic_latitude";
        }
    }
}
