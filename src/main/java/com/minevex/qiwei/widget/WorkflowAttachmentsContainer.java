/*
 * Lays out attachment thumbnails in horizontal rows of at most three SelectedImageItem views,
 * rebuilding every child on each addAllAttachment call. Each item's picture depends on the
 * attachment type: type 2 is an image path, type 3 picks a document icon from the file extension,
 * type 4 uses a fixed drawable, and type 1 sets no image. The edit flag decides whether delete
 * badges and the delete listener are attached. An image entry whose url is "-1" is the add-button
 * slot and is recorded in addBtnShow. Click and delete listeners must be set before
 * addAllAttachment, since rows copy them when built.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.WorkFlowRequest.ReceivedAttachmentInfo;
import com.minevex.qiwei.widget.SelectedImageItem.DelImageClickListener;
import com.minevex.qiwei.widget.SelectedImageItem.SelectdImageClickListener;

import java.util.ArrayList;
import java.util.List;

public class WorkflowAttachmentsContainer extends LinearLayout {

    public final static int MAX_COLUMN_COUNT = 3;
    private boolean addBtnShow = false;
    private boolean delEnable = false;
    private DelImageClickListener delImageClickListener;

    public WorkflowAttachmentsContainer(Context context) {
        super(context);
    }

    public WorkflowAttachmentsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SelectdImageClickListener clickListener;
    private List<ReceivedAttachmentInfo> attachmentInfos;

    /**
     * Gives a new empty list instead of null when nothing has been added. A non-empty result is
     * the same list object passed to addAllAttachment.
     */
    public List<ReceivedAttachmentInfo> getAttachmentInfos() {
        return attachmentInfos != null && attachmentInfos.size() > 0 ? attachmentInfos : new ArrayList<ReceivedAttachmentInfo>();
    }

    public boolean getAddBtnShow() {
        return addBtnShow;
    }

    /**
     * Any edit value other than 1 turns deletion off. addBtnShow is reset here and set again only
     * by addRow, so it reflects just the latest list. The list must not be null, since its size is
     * read directly.
     */
    public void addAllAttachment(List<ReceivedAttachmentInfo> ReceivedAttachmentInfos, int edit) {
        delEnable = false;
        addBtnShow = false;
        if (edit == 1) {
            delEnable = true;
        }
        this.removeAllViews();
        this.attachmentInfos = ReceivedAttachmentInfos;

        // With 7 items, rowCount is 3 and the rows hold 3, 3 and 1 items. 6 items give 2 full
        // rows and 0 items no row.
        int rowCount = (ReceivedAttachmentInfos.size() + 2) / 3, columnCount;
        ReceivedAttachmentInfo tempInfos[];
        for (int i = 0; i < rowCount; i++) {
            columnCount = 3;
            // The last row takes whatever remains, between 1 and 3 items.
            if (i == (rowCount - 1)) {
                columnCount = ReceivedAttachmentInfos.size() - i * 3;
            }
            tempInfos = new ReceivedAttachmentInfo[columnCount];
            for (int j = 0; j < columnCount; j++) {
                tempInfos[j] = ReceivedAttachmentInfos.get(i * MAX_COLUMN_COUNT + j);
            }
            addRow(tempInfos, i);
        }
    }

    /**
     * row is the row number, used only to give each item its position in the full list.
     */
    private void addRow(ReceivedAttachmentInfo[] infos, int row) {
        SelectedImageItem item;
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setLayoutParams(params);
        String filepath;
        for (int i = 0; i < infos.length; i++) {
            ReceivedAttachmentInfo attachmentInfo = infos[i];
            item = new SelectedImageItem(getContext());
            if (attachmentInfo.getType() == 2) {
                String imgpath = attachmentInfo.getUrl(), pathitem;
                if (!imgpath.startsWith("http://") && !imgpath.startsWith("https://") && !imgpath.equals("-1")) {
                    pathitem = "file:///" + imgpath;
                } else {
                    pathitem = imgpath;
                }
                item.setImagePath(pathitem);
                // "-1" marks the add button placeholder
                if (imgpath.equals("-1")) {
                    addBtnShow = true;
                    item.showDelImage(false);
                } else {
                    item.showDelImage(delEnable);
                }
            } else if (attachmentInfo.getType() == 4) {
                item.setImageResourceId(R.drawable.advertisement_attachment);
                item.showDelImage(delEnable);
            } else if (attachmentInfo.getType() == 3) {
                filepath = attachmentInfo.getUrl();
                String pathitem;
                if (!filepath.startsWith("http://") && !filepath.startsWith("https://")) {
                    pathitem = "file:///" + filepath;
                } else {
                    pathitem = filepath;
                }
                // The extension is the text after the last dot, lowercased, so "Report.DOCX" maps
                // to the Word icon. With no dot, lastIndexOf gives -1 and the whole path is
                // compared, which lands on the generic file icon.
                String file_extension = pathitem.substring(
                        pathitem.lastIndexOf(".") + 1, pathitem.length()).toLowerCase();
                if (file_extension.equals("doc") || file_extension.equals("docx")) {
                    item.setImageResourceId(R.drawable.word2x);
                } else if (file_extension.equals("pdf")) {
                    item.setImageResourceId(R.drawable.pdf2x);
                } else if (file_extension.equals("ppt") || file_extension.equals("pptx")) {
                    item.setImageResourceId(R.drawable.ppt2x);
                } else if (file_extension.equals("xls") || file_extension.equals("xlsx")) {
                    item.setImageResourceId(R.drawable.execl2x);
                } else {
                    item.setImageResourceId(R.drawable.file2x);
                }
                item.showDelImage(delEnable);
            } else if (attachmentInfo.getType() == 1) {

            }
            // The index is the position in the original list, so row 1, column 2 gives 1 * 3 + 2 =
            // 5.
            item.setIndex(row * WorkflowAttachmentsContainer.MAX_COLUMN_COUNT + i);
            item.setClickListener(clickListener);
            // The delete listener is attached only in edit mode, the same condition that shows the
            // delete badge.
            if (delEnable) {
                item.setDelImageClickListener(delImageClickListener);
            }
            linearLayout.addView(item);
        }
        this.addView(linearLayout);
    }

    public SelectdImageClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(SelectdImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDelClickListener(DelImageClickListener delClickListener) {
        this.delImageClickListener = delClickListener;
    }
}
