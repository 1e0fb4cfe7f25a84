/*
 * Shows workflow modules as rows with a colored rounded font icon, a title and, optionally, the
 * owning corp's logo. getView inflates or reuses a row, caches its child views in a holder kept in
 * the tag, then styles the row in one of three ways. A null entry becomes a fixed select-module
 * row. The module with id -100 gets a fixed icon and color and no corp logo. Any other module uses
 * its own icon and color, with defaults. Corp logos load through the shared image loader, and
 * setIsShowCorpIcon hides them on the next redraw.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkFlowCorpTypeListAdapter extends ArrayAdapter<WorkFlowModule> {

    private LayoutInflater layoutInflater;
    private List<WorkFlowModule> workFlowModules;
    /**
     * Whether rows show the corp logo; defaults to showing it.
     */
    private Boolean showCorp = Boolean.TRUE;

    ImageLoader imageLoader;

    public WorkFlowCorpTypeListAdapter(Context context, int textViewResourceId, List<WorkFlowModule> objects) {
        super(context, textViewResourceId, objects);
        this.workFlowModules = objects;
        layoutInflater = LayoutInflater.from(context);
        imageLoader = ProviderFactory.getImageLoader();
    }

    public void setIsShowCorpIcon(boolean showCorpIcon) {
        this.showCorp = showCorpIcon;
    }

    @Override
    public int getCount() {
        return workFlowModules.size();
    }

    @Override
    public WorkFlowModule getItem(int position) {
        return workFlowModules.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // setBackground exists only from API level 16, so older devices fall back to
        // setBackgroundDrawable below.
        int curSDK = Build.VERSION.SDK_INT;
        View workFlowTypeListItem = convertView;
        if (convertView == null) {
            workFlowTypeListItem = layoutInflater.inflate(R.layout.workflow_module_select_item, parent, false);
        }
        // The holder is null only for a freshly inflated view, because the tag is set at the end
        // of every bind.
        WorkFlowCorpTypeViewHolder viewHolder = (WorkFlowCorpTypeViewHolder) workFlowTypeListItem.getTag();
        if (viewHolder == null) {
            viewHolder = new WorkFlowCorpTypeViewHolder();
            viewHolder.workflowTypeIconView = (BackgroundTextAwesome) workFlowTypeListItem.findViewById(R.id.workflowIconTextView);
            viewHolder.corpIconView = (RoundedImageView) workFlowTypeListItem.findViewById(R.id.workflow_module_corp_icon);
            viewHolder.workflowTypeTextView = (TextView) workFlowTypeListItem.findViewById(R.id.workflow_type_item_text);
        }
        WorkFlowModule workFlowModule = this.getItem(position);

        if (workFlowModule != null) {
            ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
            // Defaults used when a module has no icon or background color of its own.
            String icon = "icon-fa-globe";
            String iconColor = "#ECECEC";
            // The -100 module ignores its own icon and color fields.
            if (workFlowModule.getId() == -100L) {
                icon = "icon-phonepaper";
                iconColor = "#3194FE";
            } else {
                if (workFlowModule.getIcon() != null) {
                    icon = workFlowModule.getIcon();
                }
                if (workFlowModule.getBgColor() != null) {
                    iconColor = workFlowModule.getBgColor();
                }
            }
            // The corner radius is half the staff logo size, so a 48 px size gives radius 24. The
            // eight values are the x and y radii of each of the four corners.
            int radius = this.getContext().getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
            float[] r = {radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(r, null, null));
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
            // such as a malformed bgColor.
            drawable.getPaint().setColor(Color.parseColor(iconColor));

            if (curSDK < 16) {
                viewHolder.workflowTypeIconView.setBackgroundDrawable(drawable);
            } else {
                viewHolder.workflowTypeIconView.setBackground(drawable);
            }

            // An icon name missing from the font map falls back to the globe glyph.
            Integer iconRes = Tools.FontMap.get(icon);
            if (iconRes == null) {
                iconRes = Tools.FontMap.get("icon-fa-globe");
            }
            viewHolder.workflowTypeIconView.setText(iconRes);
            viewHolder.workflowTypeTextView.setText(workFlowModule.getTitle());
            if (showCorp) {
                if (workFlowModule.getId() == -100L) {
                    // INVISIBLE rather than GONE keeps the logo's space in the row.
                    viewHolder.corpIconView.setVisibility(View.INVISIBLE);
                } else {
                    Corp corp = contactAO.getSingleCorp(workFlowModule.getCorpId());
                    viewHolder.corpIconView.setVisibility(View.VISIBLE);
                    if (corp != null) {
                        // With no logo URL the default corp image is set directly.
                        if (TextUtils.isEmpty(corp.getLogo())) {
                            viewHolder.corpIconView.setImageResource(R.drawable.ic_corp);
                        } else {
                            imageLoader.displayImage(corp.getLogo(), viewHolder.corpIconView, ProviderFactory.getCorpLogoOptions());
                        }
                    } else {
                        // With no corp found, any pending load for this reused view is cancelled
                        // first, so a late image from its previous row cannot replace the default.
                        imageLoader.cancelDisplayTask(viewHolder.corpIconView);
                        viewHolder.corpIconView.setImageResource(R.drawable.ic_corp);
                    }
                }
            } else {
                viewHolder.corpIconView.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null entry is drawn as a select-module row with a gray background and no corp
            // logo.
            int radius = this.getContext().getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
            float[] r = {radius, radius, radius, radius, radius, radius, radius, radius};
            ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(r, null, null));
            drawable.getPaint().setColor(Color.parseColor("#717171"));

            if (curSDK < 16) {
                viewHolder.workflowTypeIconView.setBackgroundDrawable(drawable);
            } else {
                viewHolder.workflowTypeIconView.setBackground(drawable);
            }

            viewHolder.workflowTypeIconView.setText(R.string.icon_workflow_create_more);
            viewHolder.corpIconView.setVisibility(View.INVISIBLE);
            viewHolder.workflowTypeTextView.setText(R.string.workflow_op_select_module);
        }

        // The shown module stays on the holder and can be read back through the view's tag.
        viewHolder.workFlowModule = workFlowModule;
        workFlowTypeListItem.setTag(viewHolder);
        return workFlowTypeListItem;
    }

    /**
     * Empties the current list, which is also the list passed to the constructor, before switching
     * to the new one.
     */
    public void updateDatas(List<WorkFlowModule> datas) {
        this.workFlowModules.clear();
        this.workFlowModules = datas;
        notifyDataSetChanged();
    }

    /**
     * Cached child views of a row plus the module it shows, stored in the row's tag.
     */
    public static class WorkFlowCorpTypeViewHolder {
        BackgroundTextAwesome workflowTypeIconView;
        RoundedImageView corpIconView;
        TextView workflowTypeTextView;
        public WorkFlowModule workFlowModule;
    }

}
