/*
 * Shows panel entries as rows with the sender's logo and name, a friendly send time, the entry's
 * form as key/value views and an optional grid of image attachments. The constructor, or
 * updatePanelData when nothing was loaded yet, fills a staff map for the corp of the first entry,
 * which getView uses to resolve each entry's staffId. An unknown or unresolved sender is shown as
 * anonymous. A single attachment goes through addOneImage, several through addAllImages, which
 * splits them into rows built by addRow. Every image click reports the entry and the image's index
 * to OnWorkLogAttachmentClickListener.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.http.models.GetPanelDataResponse.PanelDataInfo;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.SelectedImageItemConfig;
import com.minevex.qiwei.widget.SelectedOneImageItem;
import com.minevex.qiwei.widget.ShowWorkFlowContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 面板数据列表
 */
public class PanelDataAdapter extends ArrayAdapter<PanelDataInfo> {
    /**
     * Static, so shared by every instance; addAllImages sets it before each call to addRow, which
     * reads it to number images.
     */
    public static int MAX_COLUMN_COUNT;
    public static class ViewHolder {
        @Bind(R.id.staffImageView)
        RoundedLogoView staffImageView;
        @Bind(R.id.panelUserName)
        TextView panelUserName;
        @Bind(R.id.panelSendTime)
        TextView panelSendTime;
        @Bind(R.id.LogContentContainer)
        LinearLayout LogContentContainer;
        @Bind(R.id.attachmentContent)
        LinearLayout attachmentContent;

        /**
         * Records the entry this recycled row currently shows.
         */
        public PanelDataInfo info;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private LayoutInflater layoutInflater;
    private List<PanelDataInfo> dataInfos;
    private Staff myselfInfo;
    private String corpId;
    /**
     * Keyed by staff id; stays null when the initial list is empty or loading throws.
     */
    private HashMap<String, Staff> staffMap;
    private OnWorkLogAttachmentClickListener attachmentClickListener;
    ImageLoader imageLoader;

    public PanelDataAdapter(Context context, int resource, List<PanelDataInfo> objects,
                            OnWorkLogAttachmentClickListener attachmentClickListener) {
        super(context, resource, objects);
        layoutInflater = LayoutInflater.from(context);
        this.attachmentClickListener = attachmentClickListener;
        this.dataInfos = objects;

        // With a null or empty list, corpId, myselfInfo and staffMap all stay null. Otherwise
        // every entry's sender is looked up among the staff of the first entry's corp.
        if (objects != null && objects.size() > 0) {
            this.corpId = objects.get(0).getCorpId();

            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // The "uid" value from the reg provider is used as the current user's staff id.
            String myselfId = ProviderFactory.getRegProvider().getString("uid");
            myselfInfo = contactAO.getSingleStaff(corpId, myselfId);

            try {
                staffMap = contactAO.getStaffMap(corpId);
            } catch (Exception e) {
                // A failure is only printed; staffMap stays null and every row shows anonymous.
                e.printStackTrace();
            }
        }

        imageLoader = ProviderFactory.getImageLoader();
    }


    @Override
    public int getCount() {
        return dataInfos.size();
    }

    @Override
    public PanelDataInfo getItem(int position) {
        return dataInfos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder = null;
        if (null == convertView) {
            view = layoutInflater.inflate(R.layout.panel_data_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        PanelDataInfo info = getItem(position);
        viewHolder.info = info;
        // Either a missing map or an unknown staffId yields null, which the branch below turns
        // into the anonymous label.
        Staff panelUser = staffMap == null ? null : staffMap.get(info.getStaffId());
        Tools.setStaffLogoView(panelUser, viewHolder.staffImageView);

        if (panelUser == null) {
            viewHolder.panelUserName.setText(R.string.anonymous);
        } else {
            viewHolder.panelUserName.setText(panelUser.getName());
        }
        viewHolder.panelSendTime.setText(Tools.getFriendlyTimeStr(info.getTimestamp(), 2));

        // A recycled row still holds the previous entry's form views, so they are removed before
        // this entry's are added.
        viewHolder.LogContentContainer.removeAllViews();
        ArrayList<WorkFlowRequest.workflowContentInfo> panelForm = info.getWorkLogInfo().getForm();

        // Each form pair becomes one ShowWorkFlowContent view, in the form's order.
        for (int i = 0; i < panelForm.size(); i++) {
            ShowWorkFlowContent createWorkFlowItem = new ShowWorkFlowContent(getContext(),
                    panelForm.get(i).key, panelForm.get(i).value);
            viewHolder.LogContentContainer.addView(createWorkFlowItem);
        }

        ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos =
                info.getWorkLogInfo().getAttachments();
        // A null or empty attachment list hides the container entirely.
        if (attachmentInfos != null && attachmentInfos.size() > 0) {
            viewHolder.attachmentContent.setVisibility(View.VISIBLE);
            if (attachmentInfos.size() == 1) {
                addOneImage(viewHolder.attachmentContent, attachmentInfos.get(0).getUrl(), info);
            } else {
                addAllImages(viewHolder.attachmentContent, attachmentInfos, info);
            }
        } else {
            viewHolder.attachmentContent.setVisibility(View.GONE);
        }

        return view;
    }

    public void addAllImages(LinearLayout father,
                             ArrayList<WorkFlowRequest.ReceivedAttachmentInfo> attachmentInfos,
                             final PanelDataInfo info) {
        // Clears images left by the row's previous entry.
        father.removeAllViews();

        // 图片个数为4的时候每行显示2个图片，其余每行显示3个图片。

        if (attachmentInfos.size() == 4) {
            MAX_COLUMN_COUNT = 2;
        } else {
            MAX_COLUMN_COUNT = 3;
        }
        // Example: 5 images in 3 columns gives (5+2)/3 = 2 rows, with 3 images then 5-3 = 2. 4
        // images in 2 columns gives 2 full rows.
        int rowCount = (attachmentInfos.size() + MAX_COLUMN_COUNT - 1) / MAX_COLUMN_COUNT;
        for (int i = 0; i < rowCount; i++) {
            int columnCount = MAX_COLUMN_COUNT;
            if (i == rowCount - 1) {
                // The last row takes the remainder: 7 images with 3 columns give rowCount 3 and 7
                // - 2*3 = 1 image in the final row.
                columnCount = attachmentInfos.size() - i * MAX_COLUMN_COUNT;
            }
            String[] tempImages = new String[columnCount];
            for (int j = 0; j < columnCount; j++) {
                // MAX_COLUMN_COUNT*i + j maps row i, column j back to the attachment's position in
                // the list.
                tempImages[j] = attachmentInfos.get(MAX_COLUMN_COUNT * i + j).getUrl();
            }
            addRow(father, tempImages, i, info);
        }
    }

    private void addRow(LinearLayout father, String[] images, int row,
                        final PanelDataInfo info) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setLayoutParams(params);

        // The pixel size is passed to the image item as a string.
        int size =
                getContext().getResources().getDimensionPixelSize(R.dimen.circle_image_multi_size);

        SelectedImageItemConfig item;
        for (int i = 0; i < images.length; i++) {
            item = new SelectedImageItemConfig(getContext(), "" + size);

            item.setImagePath(images[i]);
            // The stored index is the attachment's list position, e.g. row 1, column 2 with 3
            // columns gives 5; it is fixed when the item is built, so later changes to
            // MAX_COLUMN_COUNT do not affect it.
            item.setIndex(MAX_COLUMN_COUNT * row + i);
            linearLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectedImageItemConfig click = (SelectedImageItemConfig) v;
                    // info is the entry captured when the row was built, so a click reports that
                    // entry even if the row is later recycled for another. The listener is called
                    // without a null check.
                    attachmentClickListener.onClickedAttachment(info, click.getIndex());
                }
            });
        }

        father.addView(linearLayout);
    }

    private void addOneImage(LinearLayout father, String image, final PanelDataInfo info) {
        // A single image uses its own size dimension and always reports index 0.
        int minsize =
                getContext().getResources().getDimensionPixelSize(R.dimen.circle_image_single_size);
        father.removeAllViews();

        SelectedOneImageItem selitem = new SelectedOneImageItem(getContext(), "" + minsize);
        selitem.setImagePath(image);
        selitem.setIndex(0);

        selitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectedOneImageItem click = (SelectedOneImageItem) v;
                attachmentClickListener.onClickedAttachment(info, click.getIndex());
            }
        });

        father.addView(selitem);
    }

    /**
     * Refills the constructor's list in place. If no staff were loaded yet, they are loaded from
     * the first new item's corp; otherwise new items are resolved against the staff already loaded.
     */
    public void updatePanelData(List<PanelDataInfo> infos) {
        this.dataInfos.clear();
        this.dataInfos.addAll(infos);
        // Only the staff map is loaded here; myselfInfo keeps whatever the constructor set.
        if (staffMap == null && dataInfos.size() > 0) {
            corpId = dataInfos.get(0).getCorpId();
            try {
                staffMap = new ContactAO(ProviderFactory.getConn()).getStaffMap(corpId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.notifyDataSetChanged();
    }


    public interface OnWorkLogAttachmentClickListener {
        /**
         * index is the clicked image's position in the entry's attachment list.
         */
        void onClickedAttachment(PanelDataInfo info, int index);
    }

}
