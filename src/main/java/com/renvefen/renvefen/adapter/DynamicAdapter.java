/*
 * Binds a feed of posts to list rows. Each getView call inflates a fresh row and fills in the
 * author, text, time, location, counts and comments. It also builds either a shared-link card or a
 * picture grid sized by picture count, and wires taps to the detail, profile, share, web and reply
 * screens. Three popup windows are built once in the constructor and shared by all rows, and each
 * show method rebinds their listeners to the current post and position. Actions post the access
 * token plus a topic or reply id through Request. On success they change the bean in place, or
 * replace or remove it in the base list, and then call notifyDataSetChanged to rebuild the rows. A
 * Filter narrows the list to posts whose quan_id equals the query and keeps the unfiltered list in
 * tempList.
 */
package com.renvefen.renvefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.ExpressionUtil;
import com.renvefen.renvefen.Expressions;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.ReplyInputActivity;
import com.renvefen.renvefen.SendRangeActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.activity.home.FeedDetailActivity;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.model.KwwShareBean;
import com.renvefen.renvefen.model.ReplyInfo;
import com.renvefen.renvefen.model.ShareData;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.StringUtils;
import com.renvefen.renvefen.util.SystemUtils;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.AutoLinkTextView;
import com.renvefen.renvefen.widget.CircleImageView;
import com.renvefen.renvefen.widget.CommenWebView;
import com.renvefen.renvefen.widget.GridViewSurroundByListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the base adapter that supplies mDatas, mContext and mInflater. Filterable lets a caller
 * narrow the rows by quan_id through getFilter.
 */
public class DynamicAdapter extends CommonAdapter<DynamicBean> implements Filterable {

    private static final String TAG = "DynamicAdapter";

    /**
     * The constructor's context cast to Activity. It is needed for startActivityForResult and
     * overridePendingTransition, and as the host passed to Request and the share builder.
     */
    private Activity mActivity;
    /**
     * Built once in the constructor and reused for every row. Which post an action applies to is
     * decided only when a show method rebinds the listeners.
     */
    private PopupWindow mRiseCommentPopWindow;
    private PopupWindow mMorePopWindow;
    private PopupWindow mReplyPopWindow;
    /**
     * Views inside the more popup. They are looked up once in initMorePopWindow and relabelled by
     * showMoreAsDropDown for each post.
     */
    private ImageView mForbidReplyImg;
    private TextView mForbidReplyTv;
    private ImageView deleteImg;
    private TextView deleteTv;
    private LinearLayout mForbidReplyLayout;
    private LinearLayout mVisibleLayout;
    private LinearLayout deleteLayout;
    /**
     * Views inside the reply popup. They are found in initReplyPopWindow and shown or hidden by
     * showReplyAsUp according to the reply's delete and block flags.
     */
    private RelativeLayout mDeleteReplyLayout;
    private RelativeLayout mBlockReplyLayout;
    private View mReplyDivideLine;
    private View mMoreDivideLine;
    /**
     * Like and comment entries of the rise/comment popup. showRiseCommentWindow gives each of them
     * a fresh RiseCommentListener every time it opens.
     */
    private View mRiseTV, mCommentTv;
    private TextView mBlockReplyTv;
    /**
     * Snapshot of the unfiltered list, taken on the first filtering pass and reused afterwards so
     * that an empty query restores every post. It stays null until a filter first runs.
     */
    private List<DynamicBean> tempList;
    /**
     * When true, taps on the row and its text open nothing, and the picture grid is not capped at
     * nine cells.
     */
    private boolean mIsAllShowImg;
    /**
     * Screen tag chosen by the caller. "main" enables the avatar tap, "work" is passed to the
     * big-image viewer as a boolean, and the value is forwarded to the reply screen as "from".
     */
    private String mFlag;
    private LayoutInflater mLayoutInflater;


    /**
     * The context must be an Activity because it is cast at once. All three popups are created
     * here, so later show calls never meet a null window.
     */
    public DynamicAdapter(Context mContext, List<DynamicBean> data, boolean isAllShowImg, String flag) {
        super(mContext, data);
        mActivity = (Activity) mContext;
        mFlag = flag;
        mIsAllShowImg = isAllShowImg;
        mLayoutInflater = LayoutInflater.from(mContext);
        initRiseCommentPopWindow();
        initMorePopWindow();
        initReplyPopWindow();
    }

    /**
     * Reads straight from the base list, so position must lie within mDatas's current size. After
     * publishResults, that list may be the filtered one.
     */
    @Override
    public DynamicBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. Every visibility
        // and listener set below therefore starts from the layout defaults, not from another
        // post's leftover state.
        View view = mInflater.inflate(R.layout.view_dynamic_image, null);

        // The holder only bundles this row's findViewById results for the rest of this call; it is
        // not stored as a view tag.
        ViewHolder holder = new ViewHolder(view);

        // Final so that the anonymous listeners below capture this exact bean object rather than
        // whatever later sits at position.
        final DynamicBean mRecordItem = mDatas.get(position);

        // Detail opens with request code 100 and receives both the position and the serialized
        // bean, so the caller's result handling can map the result back to this row.
        if (mIsAllShowImg) view.setOnClickListener(null);
        else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent(mActivity, FeedDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putSerializable("info", mRecordItem);
                    it.putExtras(bundle);
                    mActivity.startActivityForResult(it, 100);
                }
            });
        }

        // Revertible is compared as the string "1". Any other value, including the "0" written by
        // doNotReplyTask, hides the like/comment button.
        if (mRecordItem.getRevertible().equals("1")) {
            holder.riseAndCommentIBtn.setVisibility(View.VISIBLE);
            holder.riseAndCommentIBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared popup toggles: a tap while it is showing only dismisses it, and
                    // otherwise it opens next to this button for this post and position.
                    if (mRiseCommentPopWindow != null && mRiseCommentPopWindow.isShowing()) {
                        mRiseCommentPopWindow.dismiss();
                    } else if (mRiseCommentPopWindow != null && !mRiseCommentPopWindow.isShowing()) {
                        showRiseCommentWindow(v, mRecordItem, position);
                    }
                }
            });
        } else {
            holder.riseAndCommentIBtn.setVisibility(View.GONE);
        }

        // A null list and an empty list both hide the comment area. Otherwise one line per reply
        // is inflated, in list order.
        List<ReplyInfo> replyInfos = mRecordItem.getReply();
        if (replyInfos != null) {
            if (replyInfos.isEmpty())
                holder.mCommentLayout.setVisibility(View.GONE);
            else {
                // Clears anything the layout file placed in the container before the reply lines
                // are added.
                holder.mCommentLayout.removeAllViews();
                for (final ReplyInfo info : replyInfos) {
                    View view1 = mLayoutInflater.inflate(R.layout.kww_feed_comment_item, null);
                    // Tapping a comment line opens the reply screen aimed at that comment's
                    // author, using the reply's own topic id.
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReplyInput(info.getTopic_id(), info.getUid(), info.getUname(), position);
                        }
                    });
                    // The long press is attached only when the reply can be blocked or deleted, so
                    // showReplyAsUp is never opened with both of its buttons hidden.
                    if (info.isShow_block() || info.isShow_delete()) {
                        view1.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showReplyAsUp(v, info, position);
                                return true;
                            }
                        });
                    }

                    TextView nameTV = (TextView) view1.findViewById(R.id.name);
                    // Names pass through Html.fromHtml on a formatted string resource, so the
                    // resource's markup styles them. The second name and its connector show only
                    // when to_uname is non-empty.
                    nameTV.setText(Html.fromHtml(mContext.getString(R.string.kww_feed_commment, info.getUname())));
                    TextView replyTV = (TextView) view1.findViewById(R.id.reply);
                    TextView tonameTV = (TextView) view1.findViewById(R.id.to_name);
                    if (TextUtils.isEmpty(info.getTo_uname())) {
                        replyTV.setVisibility(View.GONE);
                        tonameTV.setVisibility(View.GONE);
                    } else {
                        replyTV.setVisibility(View.VISIBLE);
                        tonameTV.setVisibility(View.VISIBLE);
                        tonameTV.setText(Html.fromHtml(mContext.getString(R.string.kww_feed_commment, info.getTo_uname())));
                    }
                    TextView contentTV = (TextView) view1.findViewById(R.id.content);
                    // The content is shown after a literal " : " prefix.
                    contentTV.setText(" : " + info.getText());
                    holder.mCommentLayout.addView(view1);
                }
                holder.mCommentLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mCommentLayout.setVisibility(View.GONE);
        }

        if (mRecordItem.getIs_ad()) {
            holder.mAdTv.setVisibility(View.VISIBLE);
        } else {
            holder.mAdTv.setVisibility(View.GONE);
        }

        // Type arrives as a string and is parsed with Integer.valueOf, so it must hold a number.
        // For example, "1" shows the notification icon plus the receipt button, "3" only swaps in
        // the third icon, and values outside 0 to 4 leave the icon as the layout defines it.
        switch (Integer.valueOf(mRecordItem.getType())) {
            case 0:
                holder.mNotificationTypeIv.setVisibility(View.GONE);
                break;
            case 1:
                holder.mNotificationTypeIv.setVisibility(View.VISIBLE);
                holder.mNotificationTypeIv.setImageResource(R.drawable.kww_notification_notification_icon);
                holder.knowTv.setVisibility(View.VISIBLE);
                holder.knowTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the viewer may delete the post, the button opens SendRangeActivity
                        // for the topic. Otherwise it calls doKnowNotificationTask with this row's
                        // position.
                        if (mRecordItem.isShow_delete()) {
                            Intent mIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("topic_id", mRecordItem.getTopic_id());
                            mIntent.putExtras(bundle);
                            mIntent.setClass(mActivity, SendRangeActivity.class);
                            mActivity.startActivity(mIntent);
                        } else {
                            doKnowNotificationTask(mRecordItem.getTopic_id(), position);
                        }
                    }
                });
                // The label follows the same split: deletable posts get one fixed label and others
                // get another. Once is_receipt is true, which doKnowNotificationTask sets on
                // success, the button is hidden.
                if (mRecordItem.isShow_delete()) {
                    holder.knowTv.setText("通知回执");
                } else {
                    if (mRecordItem.is_receipt()) {
                        holder.knowTv.setVisibility(View.GONE);
                    } else {
                        holder.knowTv.setText("知道了");
                    }
                }
                break;
            case 2:
                holder.mNotificationTypeIv.setVisibility(View.VISIBLE);
                holder.mNotificationTypeIv.setImageResource(R.drawable.kww_notification_course);
                break;
            case 3:
                holder.mNotificationTypeIv.setVisibility(View.VISIBLE);
                holder.mNotificationTypeIv.setImageResource(R.drawable.kww_notification_menu_icon);
                break;
            case 4:
                holder.mNotificationTypeIv.setVisibility(View.VISIBLE);
                holder.mNotificationTypeIv.setImageResource(R.drawable.kww_notification_homework_icon);
                break;
            default:
                break;
        }

        // A null or empty position string clears and hides the location line.
        String adrr = mRecordItem.getPosition();
        if (TextUtils.isEmpty(adrr)) {
            holder.adrTv.setText("");
            holder.adrTv.setVisibility(View.GONE);

        } else {
            holder.adrTv.setVisibility(View.VISIBLE);
            holder.adrTv.setText(adrr);

        }

        String sDateTime = StringUtils.transDate(mRecordItem.getTopic_time());
        holder.timeTV.setText(sDateTime);

        String msgContent = mRecordItem.getText();

        // Non-empty text is run through ExpressionUtil with the expression pattern, and the string
        // form of the result is passed to setContentText. Empty or null text hides the view.
        if (!TextUtils.isEmpty(msgContent)) {
            SpannableString ss = ExpressionUtil.getExpressionString(mContext, msgContent,
                    Expressions.expressionZhengze());
            holder.textTV.setContentText(ss.toString());
            holder.textTV.setVisibility(View.VISIBLE);
        } else {
            holder.textTV.setVisibility(View.GONE);
        }
        holder.textTV.setTextIsSelectable(true);
        if (mIsAllShowImg) holder.textTV.setOnClickListener(null);
        else {
            holder.textTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mActivity, FeedDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putSerializable("info", mRecordItem);
                    it.putExtras(bundle);
                    mActivity.startActivityForResult(it, 100);
                }
            });
        }

        holder.nameTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // A post whose uid equals the cached user's id shows the cached name rather than the name
        // stored in the post. ownerUid must be non-null because equals is called on it.
        String nameString = mRecordItem.getUser_name();
        String ownerUid = mRecordItem.getUid();
        String userInfoId = Cache.USERINFO.getId();
        if (ownerUid.equals(userInfoId))
            holder.nameTV.setText(Cache.USERINFO.getName());
        else
            holder.nameTV.setText(nameString);


        // Both favourite counts are numeric strings that are summed. For example, "2" and "3" give
        // 5, which replaces {X} in the resource string, while a sum of 0 hides the line.
        int fav_count = Integer.valueOf(mRecordItem.getCount_o_favpics()) + Integer.valueOf(mRecordItem.getCount_o_favquanpics());
        if (fav_count > 0) {
            holder.collectTv.setVisibility(View.VISIBLE);
            String text = mContext.getResources().getString(R.string.favcount_text).replace("{X}", String.valueOf(fav_count));
            holder.collectTv.setText(text);
        } else
            holder.collectTv.setVisibility(View.GONE);


        // The like count uses the same {X} replacement, and a count of 0 or less hides it.
        int rise_count = Integer.valueOf(mRecordItem.getCount_zan());
        if (rise_count > 0) {
            holder.riseTv.setVisibility(View.VISIBLE);
            String text = mContext.getResources().getString(R.string.risecount_text).replace("{X}", String.valueOf(rise_count));
            holder.riseTv.setText(text);
        } else
            holder.riseTv.setVisibility(View.GONE);

        // With no likes and no favourites, the counts block and divider are hidden, and the
        // comment header shows only if replies exist. Otherwise the block shows and the divider
        // appears only when replies follow it. Example: 0 likes, 0 favourites and 2 replies leave
        // the block hidden and the header shown.
        if (Integer.valueOf(rise_count) + fav_count == 0) {
            holder.divideLine.setVisibility(View.GONE);
            holder.riseCommentLayout.setVisibility(View.GONE);
            if (replyInfos == null || replyInfos.isEmpty()) {
                holder.commentHead.setVisibility(View.GONE);
            } else {
                holder.commentHead.setVisibility(View.VISIBLE);
            }
        } else {
            holder.riseCommentLayout.setVisibility(View.VISIBLE);
            if (replyInfos == null || replyInfos.isEmpty()) {
                holder.divideLine.setVisibility(View.GONE);
            } else {
                holder.divideLine.setVisibility(View.VISIBLE);
            }
        }

        holder.shareTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KwwShareBean kwwShareBean = new KwwShareBean();
                // Share types 3 and above take the url, image and title from share_data, so
                // share_data must be non-null for them. Lower types share the post's own url,
                // picture string and text. An empty title or text falls back to a fixed summary.
                if (mRecordItem.getShare_type() >= 3) {
                    kwwShareBean.setUrl(mRecordItem.getShare_data().getShare_url());
                    kwwShareBean.setThumbUrl(mRecordItem.getShare_data().getImage_url());
                    kwwShareBean.setShareType(KwwShareBean.ShareType.Link);
                    kwwShareBean.setShareFrom(mRecordItem.getShare_type());
                    kwwShareBean.setFromTopicId(mRecordItem.getSource_topic_id());
                    kwwShareBean.setSummary(TextUtils.isEmpty(mRecordItem.getShare_data().getShare_title()) ? "看娃娃分享" : mRecordItem.getShare_data().getShare_title());
                } else {
                    kwwShareBean.setUrl(mRecordItem.getShare_url());
                    kwwShareBean.setThumbUrl(mRecordItem.getPic());
                    kwwShareBean.setShareType(KwwShareBean.ShareType.Link);
                    kwwShareBean.setShareFrom(mRecordItem.getShare_type());
                    kwwShareBean.setFromTopicId(mRecordItem.getSource_topic_id());
                    kwwShareBean.setSummary(TextUtils.isEmpty(mRecordItem.getText()) ? "看娃娃分享" : mRecordItem.getText());
                }

                // Decodes the app icon as the share bitmap. If decoding throws, null is passed on
                // and sharing still goes ahead.
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kww_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                KwwShareSDK kwwShareSDK = new KwwShareSDK(mActivity);
                // The target URL and content here come from the post itself even when the bean
                // above used share_data. SMS is the only target switched off.
                kwwShareSDK.builder().setShareKwwBean(kwwShareBean)
                        .setShareBitmap(bitmap)
                        .setSharePic(kwwShareBean.getThumbUrl())
                        .setShareTargetUrl(mRecordItem.getShare_url())
                        .setShareContent(TextUtils.isEmpty(mRecordItem.getText())?"看娃娃分享":mRecordItem.getText())
                        .setShareToQQ(true)
                        .setShareToWX(true)
                        .setShareToFriendCircle(true)
                        .setShareToWeibo(true)
                        .setShareToSMS(false)
                        .setShareToKww(true)
                        .gotoShare();
            }
        });

        // The more button appears only when at least one of the four flags is set, and these are
        // exactly the flags that decide which entries showMoreAsDropDown reveals.
        if (!mRecordItem.isShow_delete() && !mRecordItem.isShow_revertible() && !mRecordItem.isShow_block() && !mRecordItem.isShow_publish_range()) {
            holder.moreIBtn.setVisibility(View.GONE);
        } else {
            holder.moreIBtn.setVisibility(View.VISIBLE);
            holder.moreIBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreAsDropDown(v, mRecordItem, position);
                }
            });

        }
        holder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "main" screen opens the author's profile. A null mFlag or any other
                // value makes the avatar tap do nothing.
                if (mFlag != null && mFlag.equals("main")) {
                    String uid = mRecordItem.getUid();
                    Intent mIntent = new Intent(mContext, UserInfoActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("uid", uid);
                    mIntent.putExtras(mBundle);
                    mContext.startActivity(mIntent);
                }
            }
        });
        String headPath = mRecordItem.getUser_icon();

        // Null, empty and the literal text "null" all count as no avatar and fall back to the
        // default drawable. Otherwise the path is set as the view's tag before a 100 by 100 load.
        if (headPath != null && !headPath.equals("") && !headPath.equals("null")) {
            holder.headIv.setTag(headPath);
            KwwApp.getImageLoader().loadImage("headicon", headPath, holder.headIv, view, 100, 100);
        } else {
            holder.headIv.setImageResource(R.drawable.reg_avatar);
        }
        final int shareType = mRecordItem.getShare_type();
        DebugLog.d(TAG, "shareType: " + shareType);
        // Share type drives the middle section. 0 or less hides the relay tag, 1 and 2 show the
        // picture grid, and 3 and above hide the grid and show the link card built from
        // share_data.
        if (shareType > 0) {
            holder.replayTag.setVisibility(View.VISIBLE);
            if (shareType < 3) {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.shareLayout.setVisibility(View.GONE);
            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.VISIBLE);
                final ShareData data = mRecordItem.getShare_data();
                DebugLog.d(TAG, "data == null: " + (data == null));
                if (data != null) {
                    if (!TextUtils.isEmpty(data.getImage_url())) {
                        DebugLog.d(TAG, "data.getShare_title(): " + data.getShare_title()
                                + ",data.getImage_url(): " + data.getImage_url());
                        final boolean isVideo;
                        // The link counts as video only for the exact string "1"; a null or empty
                        // value means false.
                        if (TextUtils.isEmpty(data.getIs_video())) {
                            isVideo = false;
                        } else {
                            isVideo = data.getIs_video().equals("1");
                        }
                        // Type 6 and video links get an overlay on the thumbnail: the play
                        // drawable for video and the other overlay drawable for type 6. The
                        // overlay becomes visible only in Picasso's success callback and is hidden
                        // on error, so a failed load shows the error image without it.
                        if (mRecordItem.getShare_type() == 6 || isVideo) {
                            final ImageView shareTag = holder.mShareImageViewTag;
                            if (isVideo) {
                                shareTag.setImageResource(R.drawable.share_play_button);
                            } else {
                                shareTag.setImageResource(R.drawable.share_music_icon);
                            }
                            Picasso.with(mContext)
                                    .load(data.getImage_url())
                                    .error(R.drawable.share_attach)
                                    .into(holder.mShareImageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            shareTag.setVisibility(View.VISIBLE);
                                            DebugLog.d(TAG, "-----------------Success-------------------");
                                        }

                                        @Override
                                        public void onError() {
                                            shareTag.setVisibility(View.GONE);
                                            DebugLog.d(TAG, "-----------------fail-------------------");
                                        }
                                    });
                        } else {
                            // Other links load the thumbnail with no overlay, falling back to the
                            // attachment drawable on error.
                            Picasso.with(mContext)
                                    .load(data.getImage_url())
                                    .error(R.drawable.share_attach)
                                    .into(holder.mShareImageView);
                            holder.mShareImageViewTag.setVisibility(View.GONE);
                        }
                    }
                    // An empty title leaves the layout's default text in place.
                    if (!TextUtils.isEmpty(data.getShare_title())) {
                        holder.shareText.setText(data.getShare_title());
                    }
                    holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The card opens the web view only when share_url is non-empty. It
                            // passes the url, the shareTopic flag and the post itself.
                            if (!TextUtils.isEmpty(data.getShare_url())) {
                                Intent it = new Intent(mActivity, CommenWebView.class).putExtra("url", data.getShare_url());
                                it.putExtra("shareTopic", true);
                                it.putExtra("info", mRecordItem);
                                mActivity.startActivity(it);
                            }
                        }
                    });
                }
            }
        } else {
            holder.replayTag.setVisibility(View.GONE);
        }

        // Pictures arrive as one comma-separated string, and the grid is laid out only when that
        // string is non-empty and not the literal "null". This runs whatever the share type is, so
        // for types 3 and above the hidden grid is still sized and filled.
        String picPath = mRecordItem.getPic();
        String pics = picPath;
        String pics_video = mRecordItem.getPics_isvideo();

        if (pics != null && !pics.equals("") && !pics.equals("null")) {
            String[] picAry = pics.split(",");
            String[] picVideoAry = null;
            if (pics_video != null)
                picVideoAry = pics_video.split(",");

            int gridheight = 0, gridwidth = 0, picw_1 = 0, pich_1 = 0;
            // The cell side bq_wh is a third of the screen width after subtracting two paddings
            // converted by Utility.getPix. Every multi-picture layout uses square cells of that
            // side.
            int widthPixels = SystemUtils.getScreenWidth((Activity) mContext);
            int pading = Utility.getPix(50);
            int totalPading = Utility.getPix(8);
            int contentW = (widthPixels - pading - totalPading) / 3;
            int bq_wh = contentW;
            // Three pictures, or five and more, use three columns with rows equal to n/3 rounded
            // up. For example, 7 pictures give 2 plus 1 for the remainder, so 3 rows in a grid 3
            // cells wide and 3 high. Two and four pictures use two columns, so 4 gives 2 rows. A
            // string of only commas splits to zero items, matches no branch and leaves the grid 0
            // by 0.
            if (picAry.length > 4 || picAry.length == 3) {
                int gridrows = picAry.length / 3;
                if (picAry.length % 3 > 0)
                    gridrows++;
                gridheight = bq_wh * gridrows;
                holder.gridView.setNumColumns(3);
                gridwidth = bq_wh * 3;
                holder.gridView.setColumnWidth(bq_wh);
            } else if (picAry.length == 2 || picAry.length == 4) {
                int gridrows = picAry.length / 2;
                if (picAry.length % 2 > 0)
                    gridrows++;
                gridheight = bq_wh * gridrows;
                holder.gridView.setNumColumns(2);
                gridwidth = bq_wh * 2;
                holder.gridView.setColumnWidth(bq_wh);
            } else if (picAry.length == 1) {
                holder.gridView.setNumColumns(1);
                // the image size is encoded in the path as "-size<width>x<height>."
                int posA = picPath.indexOf("-size") + 5;
                int posB = picPath.lastIndexOf(".");
                String[] picSize;
                try {
                    String pathSize = picPath.substring(posA, posB);
                    picSize = pathSize.split("x");
                } catch (IndexOutOfBoundsException e) {
                    picSize = new String[0];
                }

                // 200 by 200 is the fallback when fewer than two parts exist or parsing throws. If
                // only the width parses, the height stays at 200.
                int picwidth = 200, picheight = 200;
                if (picSize.length >= 2) {
                    try {
                        picwidth = Integer.parseInt(picSize[0]);
                        picheight = Integer.parseInt(picSize[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Fits the single picture into a box three cells square. The returned width and
                // height size both the grid and its one cell, whose column width is the larger
                // side.
                int[] wh = PicUtil.zoomImage(bq_wh * 3, bq_wh * 3, picwidth, picheight, true);
                picw_1 = wh[0];
                pich_1 = wh[1];
                gridwidth = wh[0];
                gridheight = wh[1];
                holder.gridView.setColumnWidth(gridwidth >= gridheight ? gridwidth : gridheight);
            }

            int sp_wh = Utility.getPix(4);
            holder.gridView.setHorizontalSpacing(sp_wh);
            holder.gridView.setVerticalSpacing(sp_wh);
            // The grid's layout params are replaced with the computed size, typed for a
            // RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(gridwidth, gridheight);
            holder.gridView.setLayoutParams(layoutParams);
            // Unless show-all is set, at most nine cells reach the image adapter. A single picture
            // passes its fitted size, and more pictures pass the square cell side.
            if (picAry.length > 9 && !mIsAllShowImg)
                picAry = Arrays.copyOf(picAry, 9);
            holder.gridView.setAdapter(new TopicImageAdapter(mIsAllShowImg, holder.gridView, mActivity, picAry, picVideoAry, picAry.length == 1 ? picw_1 : bq_wh, picAry.length == 1 ? pich_1 : bq_wh));
            // The listener keeps only the row position and reads mDatas again when a cell is
            // tapped.
            holder.gridView.setOnItemClickListener(new kanItemListener(position));
        }


        return view;
    }

    /**
     * Handles a tap on a grid cell: it resolves the post from mDatas by the stored row position,
     * then opens either the detail screen or the big-image viewer.
     */
    class kanItemListener implements AdapterView.OnItemClickListener {
        private int pos;

        kanItemListener(int positon) {
            this.pos = positon;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            DynamicBean mRecordItem = mDatas.get(pos);
            String txt = mRecordItem.getText();
            String[] picAry = null, picOriAry = null, picBigAry = null;
            String pics = mRecordItem.getPic();
            String pics_big = mRecordItem.getPic_big();

            String pics_ori = mRecordItem.getPics_ori();
            String pics_isvideo = mRecordItem.getPics_isvideo();
            // The thumbnail, big and original lists are split separately. When pics is non-null,
            // big and original fall back to the thumbnail array if their own strings are null.
            if (pics != null)
                picAry = pics.split(",");
            if (pics_big != null)
                picBigAry = pics_big.split(",");
            if (pics_ori != null)
                picOriAry = pics_ori.split(",");
            if (picBigAry == null && picAry != null)
                picBigAry = picAry;
            if (picOriAry == null && picAry != null)
                picOriAry = picAry;
            String[] picIsVideoAry = null;
            if (pics_isvideo != null)
                picIsVideoAry = pics_isvideo.split(",");

            // A cell counts as video only when the video list exists and its entry at the tapped
            // index is exactly "1". That list must then be at least as long as the tapped index.
            Boolean is_video = false;
            if (picIsVideoAry != null && picIsVideoAry[position].equals("1"))
                is_video = true;
            if (!is_video) {
                // the ninth cell opens the feed detail instead of the image viewer
                if (position == 8) {
                    Intent it = new Intent(mActivity, FeedDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", mRecordItem);
                    bundle.putInt("position", pos);
                    it.putExtras(bundle);
                    mActivity.startActivityForResult(it, 100);
                } else {
                    // Same call as the video branch below. It passes the stored row position, the
                    // tapped cell index, all four arrays and mFlag.equals("work"), so mFlag must
                    // be non-null here.
                    AppFunc.showBigImage(mActivity, pos, mRecordItem, position,
                            picAry, picBigAry, picOriAry, picIsVideoAry, "topicimage_big", false, null, true, mRecordItem.getId(), mRecordItem.getSource_topic_id(), txt, true, mFlag.equals("work"));
                }
            } else
                AppFunc.showBigImage(mActivity, pos, mRecordItem, position,
                        picAry, picBigAry, picOriAry, picIsVideoAry, "topicimage_big", false, null, true, mRecordItem.getId(), mRecordItem.getSource_topic_id(), txt, true, mFlag.equals("work"));
        }

    }

    /**
     * Returns a new Filter on each call. All such filters share tempList, so the first filtering
     * pass by any of them fixes the unfiltered snapshot.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the base list reference with the result list. tempList still points at
                // the full list, so later queries keep searching all posts.
                mDatas = (List<DynamicBean>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // Holds the results of a filtering operation in values
                List<DynamicBean> FilteredArrList = new ArrayList<DynamicBean>();

                // On the first pass mDatas is still unfiltered, so it becomes the snapshot. After
                // that, mDatas may be a filtered list and is ignored.
                if (tempList == null)
                    tempList = mDatas; // saves the original data
                /********
                 *
                 * If constraint(search text from EditText) is null or its length is 0, we
                 * donot need to filter and just publish the original data
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    // Matching is whole-string equality of quan_id after lower-casing both sides,
                    // not a substring search. Query "ab" matches quan_id "AB" but not "abc", and
                    // every post's quan_id must be non-null.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < tempList.size(); i++) {
                        String data = tempList.get(i).getQuan_id();
                        if (data.toLowerCase().equals(constraint.toString())) {
                            FilteredArrList.add(tempList.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

    /**
     * Builds the like/comment popup at a fixed 164 by 35 size through Utility.getPix. Being
     * focusable and outside-touchable with a background drawable lets a tap outside dismiss it.
     */
    private void initRiseCommentPopWindow() {
        View view = mInflater.inflate(R.layout.view_zanandpinglun, null);
        mRiseCommentPopWindow = new PopupWindow(view, Utility.getPix(164), Utility.getPix(35));
        mRiseTV = view.findViewById(R.id.textView_zan);
        mCommentTv = view.findViewById(R.id.textView_comment);

        // 设置PopupWindow可获得焦点
        mRiseCommentPopWindow.setFocusable(true);
        // 设置PopupWindow外部区域是否可触摸
        mRiseCommentPopWindow.setOutsideTouchable(true);
        // 设置PopuWindow的背景
        mRiseCommentPopWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Builds the more popup 100 wide through getPix, with its height wrapping the content, and
     * caches each entry's views for showMoreAsDropDown.
     */
    private void initMorePopWindow() {
        View view = mInflater.inflate(R.layout.view_more, null);
        mMorePopWindow = new PopupWindow(view, Utility.getPix(100), ViewGroup.LayoutParams.WRAP_CONTENT);
        mForbidReplyLayout = (LinearLayout) view.findViewById(R.id.forbiden_reply_layout);
        mForbidReplyImg = (ImageView) view.findViewById(R.id.forbiden_reply_img);
        mForbidReplyTv = (TextView) view.findViewById(R.id.forbiden_reply_tv);
        mMoreDivideLine = view.findViewById(R.id.more_devide_line);
        mVisibleLayout = (LinearLayout) view.findViewById(R.id.visible_layout);
        deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
        deleteImg = (ImageView) view.findViewById(R.id.delete_img);
        deleteTv = (TextView) view.findViewById(R.id.delete_tv);

        // 设置PopupWindow可获得焦点
        mMorePopWindow.setFocusable(true);
        // 设置PopupWindow外部区域是否可触摸
        mMorePopWindow.setOutsideTouchable(true);
        // 设置PopuWindow的背景
        mMorePopWindow.setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * The reply popup is 147 wide through getPix. Its content is measured here with unspecified
     * specs so that showReplyAsUp can place it by its measured height before it has ever been laid
     * out.
     */
    private void initReplyPopWindow() {
        View view = mInflater.inflate(R.layout.kww_layout_reply_popwindow, null);
        mReplyPopWindow = new PopupWindow(view, Utility.getPix(147), ViewGroup.LayoutParams.WRAP_CONTENT);
        //calculate the view width and height
        view.measure(0, 0);
        mBlockReplyLayout = (RelativeLayout) view.findViewById(R.id.block_reply_layout);
        mBlockReplyTv = (TextView) view.findViewById(R.id.block_reply_tv);
        mReplyDivideLine = view.findViewById(R.id.reply_devide_line);
        mDeleteReplyLayout = (RelativeLayout) view.findViewById(R.id.delete_reply_layout);
        mReplyPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mReplyPopWindow.setFocusable(true);
        mReplyPopWindow.setOutsideTouchable(true);
    }

    /**
     * Shows the reply popup above the long-pressed comment line. X is half the line's width and y
     * is the line's top minus the popup's measured height, so a line at y 800 with a 120-pixel
     * popup gives y 680. It then sets up both buttons and binds them to new listeners for this
     * reply and row.
     */
    public void showReplyAsUp(View mCurrentView, ReplyInfo item, int position) {
        int[] location = new int[2];
        mCurrentView.getLocationOnScreen(location);
        mReplyPopWindow.update();

        mReplyPopWindow.showAtLocation(mCurrentView,
                Gravity.NO_GRAVITY, mCurrentView.getMeasuredWidth() / 2,
                location[1] - mReplyPopWindow.getContentView().getMeasuredHeight());
        // is_block must be non-null. "1" offers unblocking, and any other value offers blocking.
        if (item.getIs_block().equals("1")) {
            mBlockReplyTv.setText("取消屏蔽");
        } else {
            mBlockReplyTv.setText("屏蔽");
        }
        // Backgrounds follow which buttons show. A single button gets the all-round background,
        // while two get the left and right backgrounds with the divider between them. Hiding
        // either button also hides the divider.
        if (item.isShow_delete()) {
            mDeleteReplyLayout.setVisibility(View.VISIBLE);
            if (!item.isShow_block()) {
                mDeleteReplyLayout.setBackgroundResource(R.drawable.kww_reply_bg_all);
            } else {
                mDeleteReplyLayout.setBackgroundResource(R.drawable.kww_reply_bg_right);
                mReplyDivideLine.setVisibility(View.VISIBLE);
            }
        } else {
            mDeleteReplyLayout.setVisibility(View.GONE);
            mReplyDivideLine.setVisibility(View.GONE);
        }
        if (item.isShow_block()) {
            mBlockReplyLayout.setVisibility(View.VISIBLE);
            if (!item.isShow_delete()) {
                mBlockReplyLayout.setBackgroundResource(R.drawable.kww_reply_bg_all);
            } else {
                mBlockReplyLayout.setBackgroundResource(R.drawable.kww_reply_bg_left);
                mReplyDivideLine.setVisibility(View.VISIBLE);
            }
        } else {
            mBlockReplyLayout.setVisibility(View.GONE);
            mReplyDivideLine.setVisibility(View.GONE);
        }
        mBlockReplyLayout.setOnClickListener(new ReplyListener(item, position));
        mDeleteReplyLayout.setOnClickListener(new ReplyListener(item, position));
    }

    /**
     * Drops the more popup below the button, offset 10 pixels right and down by the icsmenu_yoff
     * dimension. It then fills the entries from the post's flags and binds all three to a new
     * MoreListener.
     */
    public void showMoreAsDropDown(View mCurrentView, DynamicBean item, int position) {
        mMorePopWindow.showAsDropDown(mCurrentView, 10, mActivity.getResources()
                .getDimensionPixelSize(R.dimen.icsmenu_yoff));
        mMorePopWindow.update();
        // The forbid entry shows only with show_revertible. Its label and icon depend on whether
        // revertible is "1", matching MoreListener, which re-enables on "0" and disables
        // otherwise.
        if (item.isShow_revertible()) {
            if (item.getRevertible().equals("1")) {
                mForbidReplyTv.setText("禁止评论");
                mForbidReplyImg.setImageResource(R.drawable.wawa_dynamic_ban);
            } else {
                mForbidReplyTv.setText("开启评论");
                mForbidReplyImg.setImageResource(R.drawable.wawa_dynamic_ban_reply);
            }
            mForbidReplyLayout.setVisibility(View.VISIBLE);
        } else {
            mForbidReplyLayout.setVisibility(View.GONE);
        }
        // The range entry's background depends on its place. Below a visible forbid entry it takes
        // the middle background plus a divider; otherwise it takes the top background with no
        // divider.
        if (item.isShow_publish_range()) {
            mVisibleLayout.setVisibility(View.VISIBLE);
            if (item.isShow_revertible()) {
                mVisibleLayout.setBackgroundResource(R.drawable.kww_more_bg_middle);
                mMoreDivideLine.setVisibility(View.VISIBLE);
            } else {
                mMoreDivideLine.setVisibility(View.GONE);
                mVisibleLayout.setBackgroundResource(R.drawable.kww_more_bg_top);
            }
        } else {
            mVisibleLayout.setVisibility(View.GONE);
        }
        // The bottom entry deletes when show_delete is set. Only otherwise does it hide or unhide
        // by is_block, where "0" offers hiding. MoreListener checks the same flags in the same
        // order.
        if (item.isShow_delete()) {
            deleteTv.setText("删除");
            deleteImg.setImageResource(R.drawable.wawa_dynamic_delete);
            deleteLayout.setVisibility(View.VISIBLE);
        } else if (item.isShow_block()) {
            if (item.getIs_block().equals("0")) {
                deleteTv.setText("隐藏");
                deleteImg.setImageResource(R.drawable.wawa_dynamic_hide);
            } else {
                deleteTv.setText("取消隐藏");
                deleteImg.setImageResource(R.drawable.wawa_dynamic_hidden);
            }
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
        mForbidReplyLayout.setOnClickListener(new MoreListener(item, position));
        mVisibleLayout.setOnClickListener(new MoreListener(item, position));
        deleteLayout.setOnClickListener(new MoreListener(item, position));
    }


    /**
     * Places the popup to the left of the button. X is the button's left minus the popup width
     * minus a third of the button width, and y is the button's top minus that third. A 60-pixel
     * button at (900, 500) with a 300-pixel popup gives off 20, x 580 and y 480.
     */
    public void showRiseCommentWindow(View mCurrentView, DynamicBean item, int position) {

        int[] location = new int[2];
        mCurrentView.getLocationOnScreen(location);
        mRiseCommentPopWindow
                .setAnimationStyle(R.style.popwindow_pinglunzan_anim_style);
        mRiseCommentPopWindow.update();
        int off = mCurrentView.getMeasuredWidth() / 3;

        mRiseCommentPopWindow.showAtLocation(mCurrentView,
                Gravity.NO_GRAVITY, location[0] - mRiseCommentPopWindow.getWidth() - off,
                location[1] - off);

        // Both entries receive an empty target id, so a comment started here carries no person to
        // reply to.
        mCommentTv.setOnClickListener(new RiseCommentListener("", item, position));
        mRiseTV.setOnClickListener(new RiseCommentListener("", item, position));

    }

    /**
     * Posts a like for the topic. On success it shows a toast and refetches the topic so the row's
     * counts come from the server. On failure it shows the response's desc field, or empty text
     * when that field is absent.
     */
    private void doSendRiseTask(final DynamicBean info, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", info.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Success Rise resp: " + resp);
                Toast.makeText(mContext, "赞成功", Toast.LENGTH_SHORT).show();
                getNewsFeedItemTask(info, position);
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                DebugLog.d(TAG, "Failure Rise resp: " + resp);
                Toast.makeText(mContext, resp.optString("desc", ""),
                        Toast.LENGTH_SHORT).show();
            }

        }.request(pairs, "topic/zan_topic");
    }

    /**
     * Fetches one topic by id and swaps it into the list: the old bean is removed and the parsed
     * svbody is inserted at position, so position must still be valid. A JSON error leaves the
     * list as it was, notifyDataSetChanged runs either way, and request failures are ignored.
     */
    private void getNewsFeedItemTask(final DynamicBean bean, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", bean.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                DynamicBean tempBean;
                try {
                    JSONObject sb = resp.getJSONObject("svbody");
                    tempBean = JSON.parseObject(sb.toString(), DynamicBean.class);
                    removeItem(bean);
                    addItem(position, tempBean);
                    System.out.print(resp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {

            }

        }.request(pairs, "message/get_topic_byid");
    }

    /**
     * On success, revertible becomes "1" on the bean itself, so the rebuilt row shows the
     * like/comment button again.
     */
    private void doRecoveryReplyTask(final DynamicBean info) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", info.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                info.setRevertible("1");
                Toast.makeText(mContext, "已开启评论", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
            }

        }.request(pairs, "topic/recovery_reply_topic");
    }

    /**
     * The reverse of doRecoveryReplyTask: on success it sets revertible to "0", which hides the
     * row's like/comment button once the rows rebuild.
     */
    private void doNotReplyTask(final DynamicBean info) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", info.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                info.setRevertible("0");
                Toast.makeText(mContext, "已禁止评论", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
            }

        }.request(pairs, "topic/not_reply_topic");
    }

    /**
     * On success, is_block becomes "1" while the post stays in the list, and the more popup then
     * offers unhiding. Failures are silent.
     */
    private void doHideTask(final DynamicBean info) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", info.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                info.setIs_block("1");
                Toast.makeText(mContext, "已隐藏", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();

            }

            @Override
            public void onRequestFailure(JSONObject resp) {

            }

        }.request(pairs, "topic/block_topic");
    }

    /**
     * On success, is_block returns to "0", so the more popup offers hiding again. Failures are
     * silent.
     */
    private void doRecoveryHideTask(final DynamicBean info) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", info.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                info.setIs_block("0");
                Toast.makeText(mContext, "已取消隐藏", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {

            }

        }.request(pairs, "topic/recovery_block_topic");
    }

    /**
     * The row is removed by the item itself, so earlier removals do not change which topic goes.
     */
    private void doDeleteTopicTask(final DynamicBean info, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", info.getTopic_id()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                // While a filter is active, mDatas is the filtered list, so only that list loses
                // the post and tempList keeps it.
                mDatas.remove(info);
                notifyDataSetChanged();

            }

            @Override
            public void onRequestFailure(JSONObject resp) {

            }

        }.request(pairs, "topic/del_topic");
    }

    /**
     * On success, the same ReplyInfo object is removed from the reply list of the row at the
     * captured position. That row must therefore still hold the post the reply belongs to.
     */
    private void doDeleteReplyTask(final ReplyInfo info, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("reply_id", info.getId()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                Toast.makeText(mContext, "已删除", Toast.LENGTH_SHORT).show();
                List<ReplyInfo> infos = mDatas.get(position).getReply();
                infos.remove(info);
                notifyDataSetChanged();

            }

            @Override
            public void onRequestFailure(JSONObject resp) {

            }

        }.request(pairs, "topic/del_reply");
    }

    /**
     * On success, the reply's is_block is marked "1" in place, so the next long press offers
     * unblocking.
     */
    private void doBlockReplyTask(final ReplyInfo info, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("reply_id", info.getId()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                Toast.makeText(mContext, "已屏蔽", Toast.LENGTH_SHORT).show();
                info.setIs_block("1");
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
            }

        }.request(pairs, "topic/block_reply");
    }


    /**
     * On success, the reply's is_block is set back to "0", so the next long press offers blocking
     * again.
     */
    private void doCancleReplyTask(final ReplyInfo info, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token",
                Constant.getAuth()));
        pairs.add(new BasicNameValuePair("reply_id", info.getId()));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                info.setIs_block("0");
                Toast.makeText(mContext, "已取消屏蔽", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {

            }

        }.request(pairs, "topic/recovery_block_reply");
    }

    /**
     * Handles both reply popup buttons, dispatched by view id. The popup is dismissed right away,
     * even for an unknown id, while the request result arrives later.
     */
    class ReplyListener implements View.OnClickListener {
        private final ReplyInfo info;
        private final int mPosition;

        ReplyListener(final ReplyInfo item, final int position) {
            info = item;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.block_reply_layout:
                    // Only the exact string "0" sends a block; any other value unblocks.
                    if (info.getIs_block().equals("0")) {
                        doBlockReplyTask(info, mPosition);
                    } else {
                        doCancleReplyTask(info, mPosition);
                    }
                    break;
                case R.id.delete_reply_layout:
                    doDeleteReplyTask(info, mPosition);
                    break;
                default:
                    break;
            }
            mReplyPopWindow.dismiss();
        }
    }


    /**
     * Handles the like and comment entries by view id. The popup is dismissed after either one,
     * while the like request finishes asynchronously.
     */
    class RiseCommentListener implements View.OnClickListener {
        private final DynamicBean info;
        private final int mPosition;
        private final String mToId;

        RiseCommentListener(final String toId, final DynamicBean item, final int position) {
            info = item;
            mToId = toId;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView_zan:
                    doSendRiseTask(info, mPosition);
                    break;
                case R.id.textView_comment:
                    showReplyInput(info.getTopic_id(), mToId, "", mPosition);
                    break;
                default:
                    break;
            }
            mRiseCommentPopWindow.dismiss();
        }
    }

    /**
     * Starts the reply screen with the screen tag, topic, target id and name, and row position.
     * overridePendingTransition(0, 0) right after startActivity removes the switch animation.
     * Comments started from the rise popup pass an empty id and name.
     */
    private void showReplyInput(String topicId, String toId, String toName, int position) {
        Intent intent = new Intent();
        intent.setClass(mContext, ReplyInputActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", mFlag);
        bundle.putString("topic_id", topicId);
        bundle.putString("to_uid", toId);
        bundle.putString("to_name", toName);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Dispatches the three more-popup entries by view id, using the same flag checks
     * showMoreAsDropDown used to label them, and then dismisses the popup.
     */
    class MoreListener implements View.OnClickListener {
        private final DynamicBean info;
        private final int mPosition;

        MoreListener(final DynamicBean item, final int position) {
            info = item;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forbiden_reply_layout:
                    // Revertible "0" re-enables comments; any other value disables them.
                    if (info.getRevertible().equals("0")) {
                        doRecoveryReplyTask(info);
                    } else {
                        doNotReplyTask(info);
                    }
                    break;
                // The range entry opens SendRangeActivity for this topic without expecting a
                // result.
                case R.id.visible_layout:
                    Intent mIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id", info.getTopic_id());
                    mIntent.putExtras(bundle);
                    mIntent.setClass(mActivity, SendRangeActivity.class);
                    mActivity.startActivity(mIntent);
                    break;
                case R.id.delete_layout:
                    if (info.isShow_delete()) {
                        doDeleteTopicTask(info, mPosition);
                    } else {
                        if (info.getIs_block().equals("0")) {
                            doHideTask(info);
                        } else {
                            doRecoveryHideTask(info);
                        }
                    }
                    break;
                default:
                    break;
            }
            mMorePopWindow.dismiss();
        }
    }

    /**
     * Sends a receipt for the topic. On success it sets is_receipt on the bean now at position,
     * which hides the receipt button once the rows rebuild. Failures are ignored.
     */
    private void doKnowNotificationTask(String topicId, final int position) {
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", topicId));
        new Request(mActivity) {

            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                mDatas.get(position).setIs_receipt(true);
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
            }

        }.request(pairs, "topic/receipt");
    }

    /**
     * Holds the views of one feed row, found by id once per getView call. R.id.textView_zan here
     * names the row's like-count text; the popup layout's like entry uses the same id, but only
     * the popup entry gets a RiseCommentListener.
     */
    class ViewHolder {
        public ImageButton riseAndCommentIBtn;
        public LinearLayout mCommentLayout;
        public View riseCommentLayout, divideLine;
        public GridViewSurroundByListView gridView;
        public TextView mAdTv;
        public ImageButton moreIBtn;
        public TextView timeTV, nameTV, knowTv;
        public TextView shareTV;
        public TextView riseTv, collectTv;
        public TextView replayTag;
        public CircleImageView headIv;
        public TextView adrTv;
        public View commentHead;
        public ImageView mNotificationTypeIv, mShareImageView, mShareImageViewTag;
        public View shareLayout;
        public TextView shareText;
        public AutoLinkTextView textTV;

        public ViewHolder(View view) {
            riseAndCommentIBtn = (ImageButton) view
                    .findViewById(R.id.imageButton_pinglunzan);
            mCommentLayout = (LinearLayout) view.findViewById(R.id.kww_feed_comment_layout);
            riseCommentLayout = view.findViewById(R.id.rise_collect_layout);
            divideLine = view.findViewById(R.id.rise_collect_divide);
            gridView = (GridViewSurroundByListView) view
                    .findViewById(R.id.gridView_image);
            moreIBtn = (ImageButton) view.findViewById(R.id.imageButton_more);
            timeTV = (TextView) view.findViewById(R.id.textView_time);
            textTV = (AutoLinkTextView) view.findViewById(R.id.textView_content);
            nameTV = (TextView) view.findViewById(R.id.textView_userName);
            knowTv = (TextView) view.findViewById(R.id.textView_know);
            shareTV = (TextView) view.findViewById(R.id.textView_share);
            riseTv = (TextView) view.findViewById(R.id.textView_zan);
            collectTv = (TextView) view.findViewById(R.id.textView_collect);
            headIv = (CircleImageView) view.findViewById(R.id.imageView_head);
            adrTv = (TextView) view.findViewById(R.id.textView_address);
            commentHead = view.findViewById(R.id.comment_head);
            mAdTv = (TextView) view.findViewById(R.id.textView_ad);
            mNotificationTypeIv = (ImageView) view.findViewById(R.id.notification_type);
            shareLayout = view.findViewById(R.id.feed_share_layout);
            shareText = (TextView) view.findViewById(R.id.feed_share_text);
            mShareImageView = (ImageView) view.findViewById(R.id.feed_share_img);
            mShareImageViewTag = (ImageView) view.findViewById(R.id.feed_share_img_tag);
            replayTag = (TextView) view.findViewById(R.id.textView_relay_tag);
        }
    }
}
