/*
 * Binds WorkFlow items to list rows that show the requester's avatar and name, the workflow title,
 * an approval timestamp, a state glyph and a module icon. Each bind reads the database twice:
 * through ContactAO for the staff member given by the workflow's corp id and uid, and through
 * WorkFlowAO for the module given by its type and corp id. Avatars load asynchronously through the
 * shared ImageLoader. Child views are cached in a WorkFlowViewHolder kept in each row's tag, and
 * updateWorkFlows swaps the backing list and refreshes the view.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.RoundedImageView;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class WorkFlowAdapter extends ArrayAdapter<WorkFlow> {

    /**
     * Backing list for getCount and getItem; at first it is the same list passed to super.
     */
    private List<WorkFlow> workFlows;
    private LayoutInflater layoutInflater;
    private RegProvider regProvider;
    public static HashMap<String, SoftReference<Bitmap>> imageCache;
    ImageLoader imageLoader;

    public WorkFlowAdapter(Context context, int textViewResourceId,
                           List<WorkFlow> objects) {
        super(context, textViewResourceId, objects);
        this.workFlows = objects;
        this.layoutInflater = LayoutInflater.from(context);
        this.regProvider = ProviderFactory.getRegProvider();
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {

        return workFlows.size();
    }

    @Override
    public WorkFlow getItem(int position) {

        return workFlows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = createWorkflowView(parent);
            // The background drawable is set only on fresh inflation; recycled rows keep it.
            view.setBackgroundResource(R.drawable.bg_blue_list_item);
        }

        WorkFlow workFlow = getItem(position);
        WorkFlowViewHolder viewHolder = (WorkFlowViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new WorkFlowViewHolder();
            viewHolder.workflowImageView = (RoundedImageView) view
                    .findViewById(R.id.staffImageView);
            viewHolder.workflowTimestampTextView = (TextView) view
                    .findViewById(R.id.workflow_approv_time);
            viewHolder.workflowTitleTextView = (TextView) view
                    .findViewById(R.id.workflow_item_title);
            viewHolder.moduleIconTextView = (BackgroundTextAwesome) view
                    .findViewById(R.id.workflowIconTextView);
            viewHolder.workflowStateImageView = (TextAwesome) view.findViewById(R.id.workflowStateImageView);
        }

        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Staff staff = null;
        // Any lookup failure is swallowed and leaves staff null, which leads below to the default
        // avatar and the anonymous name.
        try {
            staff = contactAO.getSingleStaff(workFlow.getCorpId(),
                    workFlow.getUid());
        } catch (Exception ex) {

        }

        // A missing staff member, or one with state 0, gets the default logo; a state-0 staff
        // member still supplies the name shown in the title.
        if (staff == null || staff.getState() == 0) {
            viewHolder.workflowImageView
                    .setImageResource(R.drawable.default_logo);
        } else {
            String logourl = staff.getLogoUrl();
            if (TextUtils.isEmpty(logourl)) {

                viewHolder.workflowImageView
                        .setImageResource(R.drawable.default_logo);
            } else {
                // URLs that do not contain qiniudn.com are passed through Tools.getThumbUrl before
                // loading; URLs that contain it load unchanged.
                if (logourl.indexOf("qiniudn.com") == -1) {
                    imageLoader.displayImage(Tools.getThumbUrl(logourl),
                            viewHolder.workflowImageView, ProviderFactory.getUserLogoOptions());
                } else {
                    imageLoader.displayImage(logourl,
                            viewHolder.workflowImageView, ProviderFactory.getUserLogoOptions());
                }
            }
        }

        viewHolder.workflowTimestampTextView
                .setText(getContext().getString(R.string.workflow_approvtime_text)
                        + StringUtils.getDateStrFromLong3(workFlow.getTimeStamp()));
        // State 2 shows the pause glyph and states 0 and 3 show the in-process glyph, each in its
        // own colour; any other state hides the indicator. Visibility is set in every branch, so a
        // recycled row never keeps a stale glyph.
        if (workFlow.getState() == 2) {
            viewHolder.workflowStateImageView.setVisibility(View.VISIBLE);
            viewHolder.workflowStateImageView.setText(R.string.fa_workflow_pause);
            viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_pause));
        } else if (workFlow.getState() == 0 || workFlow.getState() == 3) {
            viewHolder.workflowStateImageView.setVisibility(View.VISIBLE);
            viewHolder.workflowStateImageView.setText(R.string.fa_workflow_process);
            viewHolder.workflowStateImageView.setTextColor(getContext().getResources().getColor(R.color.workflow_ico_process));
        } else {
            viewHolder.workflowStateImageView.setVisibility(View.GONE);
        }

        // Placeholder name used when no staff record was found, giving titles such as "[佚名]: "
        // followed by the workflow title.
        String uName = "[佚名]";
        if (staff != null) {
            uName = staff.getName();
        }

        viewHolder.workflowTitleTextView.setText(uName + ": "
                + workFlow.getTitle());
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlowModule workFlowModule = workFlowAO.getWorkFlowModule(
                workFlow.getType(), workFlow.getCorpId());
        // Defaults used when no module row exists, or when the row leaves its icon or colour null.
        String icon = "icon-fa-globe";
        String bgCorlor = "#ECECEC";
        if (workFlowModule != null) {
            if (workFlowModule.getIcon() != null) {
                icon = workFlowModule.getIcon();
            }
            if (workFlowModule.getBgColor() != null) {
                bgCorlor = workFlowModule.getBgColor();
            }
        }

        // An icon name with no entry in Tools.FontMap also falls back to the globe glyph, so an
        // unknown module icon shows the globe but keeps the module's own background colour.
        Integer font = Tools.FontMap.get(icon);
        if (font == null) {
            icon = "icon-fa-globe";
            font = Tools.FontMap.get(icon);
        }
        viewHolder.moduleIconTextView.setBackGroundWithColor(bgCorlor);
        viewHolder.moduleIconTextView.setText(font);
        // Exposed through the tag so code that holds the row view can reach its WorkFlow.
        viewHolder.workFlow = workFlow;
        view.setTag(viewHolder);
        return view;
    }

    public View createWorkflowView(ViewGroup parent) {

        View view = layoutInflater.inflate(R.layout.workflow_item, parent,
                false);
        return view;
    }

    public void updateWorkFlows(List<WorkFlow> workFlows) {

        this.workFlows.clear();
        this.workFlows = workFlows;
        notifyDataSetChanged();
    }

    public static class WorkFlowViewHolder {

        TextView workflowTitleTextView;
        BackgroundTextAwesome moduleIconTextView;
        TextView workflowTimestampTextView;
        TextAwesome workflowStateImageView;
        RoundedImageView workflowImageView;
        public WorkFlow workFlow;
    }
}
