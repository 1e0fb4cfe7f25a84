/*
 * Renders the comments on a circle post, each row with the author's avatar and name, a friendly
 * time and the comment text. Author and reply target are looked up by uid in the staff map given
 * to the constructor; an unknown author is shown as anonymous. getView picks one of three text
 * forms from getSayto, colors the reply header, then turns web URLs in the text into links.
 * updateCommentList refills the same list in place.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.Circle.CircleComment;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.ParseMsgUtil;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;

import java.util.HashMap;
import java.util.List;

public class CircleCommentAdapter extends BaseAdapter {


    private List<CircleComment> commentList;

    private Context mContext;

    /**
     * Maps uid to Staff for both comment authors and reply targets; a missing key means anonymous.
     */
    private HashMap<String, Staff> staffMap;

    public CircleCommentAdapter(Context tContext, List<CircleComment> tList, HashMap<String, Staff> sMap) {
        mContext = tContext;
        commentList = tList;
        staffMap = sMap;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleComment comment = commentList.get(position);
        CommentViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_item_comment, null);
            viewHolder = makeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        viewHolder.comment = comment;

        // A uid not in the map gives null, and Tools.setStaffLogoView then receives null for the
        // avatar.
        Staff user = staffMap.get(comment.getUid());

        if (user != null) {
            viewHolder.nameTextView.setText(user.getName());
            Tools.setStaffLogoView(user, viewHolder.logoRoundedImageView);
        } else {
            viewHolder.nameTextView.setText(mContext.getString(R.string.anonymous));
            Tools.setStaffLogoView(null, viewHolder.logoRoundedImageView);

        }
        viewHolder.timeTextView.setText(Tools.getFriendlyTimeStr(comment.getCreatetime(), 2));

        // Looked up before the null check below; HashMap accepts a null key and returns null for
        // it.
        Staff sayToStaff = staffMap.get(comment.getSayto());

        // Reply to a known staff: "reply prefix + name: content", with the header up to the first
        // colon colored.
        if (comment.getSayto() != null && !comment.getSayto().equals("0") && sayToStaff != null) {

            String saytoname = sayToStaff.getName();

            String commentStr = mContext.getString(R.string.circle_comment_reply) + saytoname + ": " + comment.getContent();

            int hyperlinkColor = Color.rgb(44, 127, 203);
            SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(commentStr, mContext);
            // The first colon ends the colored span; if the prefix plus name is 7 characters, the
            // colon sits at index 7 and characters 0 to 6 are colored.
            int end = commentStr.indexOf(":");

            ssb.setSpan(new ForegroundColorSpan(hyperlinkColor), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            viewHolder.contentTextView.setText(ssb);

        } else if (comment.getSayto() != null && comment.getSayto().equals("0")) {
            String commentStr = comment.getContent();

            SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(commentStr, mContext);

            viewHolder.contentTextView.setText(ssb);

        } else {
            String commentStr = mContext.getString(R.string.circle_comment_reply) + mContext.getString(R.string.anonymous) + ": " + comment.getContent();

            int hyperlinkColor = Color.rgb(44, 127, 203);
            SpannableStringBuilder ssb = ParseMsgUtil.convetToHtml(commentStr, mContext);
            int end = commentStr.indexOf(":");

            ssb.setSpan(new ForegroundColorSpan(hyperlinkColor), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            viewHolder.contentTextView.setText(ssb);
        }
        // Runs after setText because Linkify works on the text already in the view, and makes its
        // URLs tappable.
        Linkify.addLinks(viewHolder.contentTextView, Linkify.WEB_URLS);
        viewHolder.contentTextView.setLinksClickable(true);
        return convertView;
    }

    private CommentViewHolder makeViewHolder(View view) {
        CommentViewHolder viewHolder = new CommentViewHolder();

        viewHolder.logoRoundedImageView = (RoundedLogoView) view.findViewById(R.id.userLogoImageView);
        viewHolder.nameTextView = (TextView) view.findViewById(R.id.userNameTextView);
        viewHolder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        viewHolder.contentTextView = (TextView) view.findViewById(R.id.contentTextView);

        return viewHolder;

    }

    /**
     * Keeps the same list object so the adapter's reference stays valid, replacing its contents
     * before redrawing.
     */
    public void updateCommentList(List<CircleComment> tList) {
        commentList.clear();

        commentList.addAll(tList);

        notifyDataSetChanged();
    }

    public static class CommentViewHolder {

        public TextView nameTextView;// Staff name

        public TextView timeTextView;// 时间

        public TextView contentTextView;// 内容

        public RoundedLogoView logoRoundedImageView;//头像

        public CircleComment comment;
    }
}
