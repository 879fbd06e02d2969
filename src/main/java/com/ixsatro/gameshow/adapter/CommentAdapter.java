/*
 * Turns a hot-comment list and an all-comment list into one flat list of section titles and
 * comment rows, each wrapped in a Data tagged with one of four view types. changeData replaces the
 * whole list and addData adds a later page. getView either inflates a full comment row or builds a
 * plain centered TextView for a title, and it reuses a recycled view only when the ViewHolder type
 * matches. Tapping the praise icon calls mRequest.praise with mUpType. On success it marks the
 * Comment praised, adds one to its count and refreshes. Taps on the comment text go to the
 * listener given to setOnCommentTextClick.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.gameshow.view.CommentTextView2;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

public class CommentAdapter extends FixedHeaderListViewBaseAdapter {
    /**
     * The order is always: an optional hot title followed by hot comments, then an optional all
     * title followed by all comments; addData and getView's divider logic both depend on it.
     */
    private ArrayList<Data> mList = new ArrayList<Data>();

    /**
     * getView sets this flag when the next row is the all-comments title, and the same call clears
     * it again so it never carries over to another row.
     */
    private boolean mNeedHideDiver;
    protected Request mRequest;
    private Context mContext;
    private View.OnClickListener mOnCommentTextClick;
    /**
     * Passed as the first argument of every praise request; it stays 0 until setUpType is called.
     */
    protected int mUpType;

    public CommentAdapter(Context context, Request request) {
        super(context);
        this.mRequest = request;
        mContext = context;

    }

    public void setUpType(int type) {
        this.mUpType = type;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        Data data = getItem(position);

        // Title rows have no comment, so they all report id 0.
        return data.isComment() ? ((Comment) data.data).getId() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every Data.TYPE_* value (0 to 3), because getItemViewType returns data.type
        // unchanged.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Data data = getItem(position);
        return data.type;
    }

    @SuppressWarnings("deprecation")
    public void changeData(ArrayList<Comment> hotCommList, ArrayList<Comment> allCommList) {
        // Rebuilds from scratch, so earlier pages are lost. For example, hot [a, b] and all [c]
        // produce five rows: hot title, a, b, all title, c.
        mList.clear();
        // With no hot comments there is no hot title, and the all title is added only when at
        // least one all comment exists, so two empty inputs give an empty list.
        if (hotCommList == null || hotCommList.size() == 0) {
            if (allCommList != null) {
                int count = allCommList.size();
                if (count > 0) {
                    mList.add(new Data(Data.TYPE_ALL_TITLE, "全部评论"));
                    for (int i = 0; i < count; i++)
                        mList.add(new Data(Data.TYPE_ALL_COMMENT, allCommList.get(i)));
                }
            }
        } else {
            mList.add(new Data(Data.TYPE_HOT_TITLE, "热门评论"));
            int count = hotCommList.size();
            for (int i = 0; i < count; i++) {
                mList.add(new Data<Comment>(Data.TYPE_HOT_COMMENT, hotCommList.get(i)));
            }

            if (allCommList != null) {
                count = allCommList.size();
                if (count > 0) {
                    mList.add(new Data<String>(Data.TYPE_ALL_TITLE, "全部评论"));
                    for (int i = 0; i < count; i++) {
                        mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT, allCommList.get(i)));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Comment> hotCommList, ArrayList<Comment> allCommList) {
        if (hotCommList != null && hotCommList.size() != 0) {
            // When hot comments arrive but nothing has been loaded yet, the method returns before
            // the all comments are added too.
            if (mList.size() == 0)
                return;
            int dataType = mList.get(0).type;
            // Hot comments are only prepended when the list does not already start with the hot
            // title; if that section exists, this batch of hot comments is ignored.
            boolean hasHotTitle = (dataType == Data.TYPE_HOT_TITLE);
            if (!hasHotTitle && hotCommList != null) {
                int hotCount = hotCommList.size();
                if (hotCount > 0) {
                    // Inserts at index 0 in reverse order, so the hot comments keep their given
                    // order and the title inserted afterwards ends up first.
                    for (int i = hotCount - 1; i >= 0; i--) {
                        mList.add(0, new Data<Comment>(Data.TYPE_HOT_COMMENT, hotCommList.get(i)));
                    }
                    mList.add(0, new Data<String>(Data.TYPE_HOT_TITLE, "热门评论"));
                }
            }
            if (allCommList != null) {
                // If the last row is a hot comment, there is no all section yet, so the title is
                // added before the first all comments. For example, [hot title, h1] plus all [c1]
                // becomes [hot title, h1, all title, c1].
                if (mList.get(mList.size() - 1).type == Data.TYPE_HOT_COMMENT) {
                    mList.add(new Data<String>(Data.TYPE_ALL_TITLE, "全部评论"));
                }
                int count = allCommList.size();
                for (int i = 0; i < count; i++) {
                    mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT, allCommList.get(i)));
                }
            }
        } else {
            // With no hot comments, the all comments are appended without adding a title; any
            // title must come from an earlier changeData.
            if (allCommList != null) {
                int count = allCommList.size();
                for (int i = 0; i < count; i++) {
                    mList.add(new Data<Comment>(Data.TYPE_ALL_COMMENT, allCommList.get(i)));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        final Data data = getItem(position);
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null || holder.type == type)
                holder = (ViewHolder) convertView.getTag();

        }
        // A new view is built when there is nothing to recycle or the recycled holder was made for
        // a different row type. Comment rows and title rows have different view trees.
        if (convertView == null || (holder != null && holder.type != type)) {
            if (type == Data.TYPE_ALL_COMMENT || type == Data.TYPE_HOT_COMMENT) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
                holder = new ViewHolder();
                holder.img = (CircleImageView) convertView.findViewById(R.id.headImg);
                holder.praiseImg = (ImageView) convertView.findViewById(R.id.praise_img);
                holder.nickNameTv = (TextView) convertView.findViewById(R.id.nickNameTv);
                holder.contentTv = (CommentTextView2) convertView.findViewById(R.id.contentTv);
                holder.publish_data_tv = (TextView) convertView.findViewById(R.id.publish_data_tv);
                holder.praiseCountTv = (TextView) convertView.findViewById(R.id.praise_count_tv);
                holder.sexImg = (ImageView) convertView.findViewById(R.id.sex_img);
                holder.img.setDefaultImageResId(R.drawable.header_default_icon);

                holder.list_divier = convertView.findViewById(R.id.list_divier);
                holder.type = type;
                holder.contentTv.setRequest(mRequest);
                View listDiv2 = convertView.findViewById(R.id.list_divier2);
                // The second divider in the row layout is hidden on every comment row; only
                // list_divier is toggled per row.
                listDiv2.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                // Title rows are a TextView created in code. Their holder carries only the type,
                // so the recycling check above still works for them.
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                textView.setPadding(0, 10, 0, 10);
                textView.setBackgroundResource(R.color.divider_line_color);
                convertView = textView;
                holder = new ViewHolder();
                holder.type = type;
                convertView.setTag(holder);
            }
        }
        // Title rows end here. Their data is the section label String, not a Comment.
        if (type == Data.TYPE_HOT_TITLE || type == Data.TYPE_ALL_TITLE) {
            TextView textView = (TextView) convertView;
            textView.setText((String) data.data);
            return convertView;
        }
        // The last comment just before the all-comments title hides its divider, because the title
        // row follows it directly.
        if (position < getCount() - 1) {
            Data nextData = getItem(position + 1);
            if (nextData.type == Data.TYPE_ALL_TITLE) {
                mNeedHideDiver = true;
            }
        }
        if (mNeedHideDiver) {
            mNeedHideDiver = false;
            holder.list_divier.setVisibility(View.GONE);
        } else
            holder.list_divier.setVisibility(View.VISIBLE);
        final Comment comment = (Comment) data.data;
        holder.nickNameTv.setText(comment.getNick());
        holder.sexImg.setImageLevel(comment.getSex());
        String reply = "";
        // The reply prefix is only added when the comment has a parent (pid > 0) and a non-empty
        // target nickname.
        if (comment.getPid() > 0 && !TextUtils.isEmpty(comment.getTo_nick())) {
            reply = "回复@" + comment.getTo_nick() + ":";
        }
        //用于处理评论点击事件
        UiUtil.setViewTagValue(holder.contentTv, R.id.content, comment);
        holder.contentTv.setCommentText(reply + comment.getContent());
        holder.contentTv.setOnClickListener(mOnCommentTextClick);

        holder.publish_data_tv.setText(StringUtils.getDateString(comment.getAdd_time()));
        holder.praiseCountTv
                .setText(String.valueOf(comment.getUp_count() == 0 ? "" : comment.getUp_count()));
        String imgUrl = comment.getHead_image_url();

        holder.img.setImageUrl(imgUrl, ImageUtils.getImageLoader(mContext));

        if (comment.getPraised() > 0) {
            holder.praiseImg.setImageResource(R.drawable.praiseed_icon);
        } else
            holder.praiseImg.setImageResource(R.drawable.praise_icon);

        // The avatar and the nickname both open the author's profile by uid.
        holder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerInfoActivity.active(mContext, comment.getUid());
            }
        });
        holder.nickNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayerInfoActivity.active(mContext, comment.getUid());
            }
        });
        holder.praiseImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When checkUserLogin returns null, this click does nothing here.
                User loginUser = checkUserLogin();
                if (loginUser != null) {
                    // A comment already praised shows a toast and sends no request.
                    if (comment.getPraised() > 0) {
                        ToastUtil.showToast(mContext, R.string.code_1062, Toast.LENGTH_SHORT);
                        return;
                    }
                    ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult result) {
                            // On success the count and icon are updated in the local Comment, not
                            // reloaded; notifyDataSetChanged then redraws the row with the new
                            // values.
                            if (result.isSuccess()) {
                                comment.setPraised(1);
                                comment.setUp_count(comment.getUp_count() + 1);
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    };

                    mRequest.praise(mUpType, loginUser.getUid(), comment.getId(), callback);
                }
            }
        });
        return convertView;
    }

    public void setOnCommentTextClick(View.OnClickListener listener) {
        this.mOnCommentTextClick = listener;
    }

    /**
     * Holders for title rows set only type; all the view fields stay null.
     */
    static class ViewHolder {
        CircleImageView img;
        ImageView praiseImg;
        ImageView sexImg;
        TextView nickNameTv;
        CommentTextView2 contentTv;
        TextView publish_data_tv;
        TextView praiseCountTv;

        View list_divier;
        int type;
    }

    /**
     * data holds a String for the title types and a Comment for the comment types; getItemId and
     * getView cast it according to type.
     */
    public static class Data<T> {
        public static final int TYPE_HOT_TITLE = 0;
        public static final int TYPE_ALL_TITLE = 1;
        public static final int TYPE_HOT_COMMENT = 2;
        public static final int TYPE_ALL_COMMENT = 3;
        public int type;
        public T data;

        public Data(int type, T data) {
            this.type = type;
            this.data = data;
        }

        /**
         * True only for the two comment types, the only entries whose data is a Comment.
         */
        public boolean isComment() {
            return this.type == TYPE_HOT_COMMENT || this.type == TYPE_ALL_COMMENT;
        }
    }

    @Override
    public boolean hasStableIds() {
        // A hot comment is listed again under all comments, and both titles are 0: ids repeat.
        return false;
    }

    @Override
    public int getType() {
        return 4;
    }
}
