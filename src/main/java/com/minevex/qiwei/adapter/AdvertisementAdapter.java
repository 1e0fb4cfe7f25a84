/*
 * Lists the frames of a phone paper, each drawn with one shared row layout in which only the part
 * matching the frame's type is visible. getView inflates a row only when none is recycled.
 * setFrameView then looks up or creates the FrameViewHolder from the row's tag, shows the one part
 * for the type, hides the rest, and fills it from the frame's content or image path. Image frames
 * go through showImage, which sends web URLs and local file paths to the image loader with
 * different display options. The update, insert and remove methods edit the backing list in place
 * and then ask for a redraw.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.phonepaper.PhonePaperFrameInfo;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends ArrayAdapter<PhonePaperFrameInfo> {

    /**
     * Frame type codes as returned by PhonePaperFrameInfo.getType; setFrameView switches on these
     * values, and any other value leaves the row unchanged.
     */
    public static final int FRAME_ITEM_TYPE_SUBTITLE = 0;

    public static final int FRAME_ITEM_TYPE_TEXT = 1;

    public static final int FRAME_ITEM_TYPE_IMAGE = 2;

    public static final int FRAME_ITEM_TYPE_VIDEO = 3;

    public static final int FRAME_ITEM_TYPE_CAMPAIGN = 4;

    public static final int FRAME_ITEM_TYPE_PRODUCT = 5;

    /**
     * The same list object handed to the ArrayAdapter superclass, so edits made through the
     * methods below change the list both of them read.
     */
    private List<PhonePaperFrameInfo> infos;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    public AdvertisementAdapter(Context context, int textViewResourceId,
            List<PhonePaperFrameInfo> infos) {
        super(context, textViewResourceId, infos);
        this.infos = infos;
        inflater = LayoutInflater.from(context);

        // Shared loader from ProviderFactory, used for both image frames and product covers.
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public PhonePaperFrameInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhonePaperFrameInfo item = getItem(position);

        int type = item.getType();
        View view;

        // type is only passed along here; since every type uses the same layout, a recycled row of
        // any type can be reused for any frame.
        if (convertView == null) {
            view = createView(parent, type);
        } else {
            view = convertView;
        }

        setFrameView(view, item, type);
        return view;
    }

    // 所有类型共用同一布局，按类型切换可见部分
    private View createView(ViewGroup parent, int type) {
        return inflater.inflate(R.layout.adv_list_item, parent, false);
    }

    private void setFrameView(View view, PhonePaperFrameInfo item, int type) {
        // A recycled row already carries its holder as tag, so the findViewById lookups run once
        // per inflated row.
        FrameViewHolder frameViewHolder = (FrameViewHolder) view.getTag();

        if (frameViewHolder == null) {
            frameViewHolder = new FrameViewHolder();
            frameViewHolder.subtitleView = (TextView) view
                    .findViewById(R.id.phone_paper_subtitle);
            frameViewHolder.textView = (TextView) view
                    .findViewById(R.id.phone_paper_text_content);
            frameViewHolder.imageView = (ImageView) view
                    .findViewById(R.id.phone_paper_image_content);
            frameViewHolder.videoView = (ImageView) view
                    .findViewById(R.id.phone_paper_video_content);
            frameViewHolder.campaignView = (LinearLayout) view
                    .findViewById(R.id.campaignFrameContent);
            frameViewHolder.campaignTextView = (TextView) view
                    .findViewById(R.id.phone_paper_campaign_content);
            frameViewHolder.productView = (LinearLayout)view.findViewById(R.id.productFrameContent);
            frameViewHolder.coverImage =(RoundedImageView)view.findViewById(R.id.product_CoverImageView);
            frameViewHolder.productTextView = (TextView)view.findViewById(R.id.product_title);
        }

        // Each case shows its own part and hides all the others, because a recycled row may still
        // show the part of a different frame type.
        switch (type) {
        case FRAME_ITEM_TYPE_SUBTITLE:
            frameViewHolder.subtitleView.setVisibility(View.VISIBLE);
            frameViewHolder.subtitleView.setText(item.getContent());
            frameViewHolder.textView.setVisibility(View.GONE);
            frameViewHolder.imageView.setVisibility(View.GONE);
            frameViewHolder.videoView.setVisibility(View.GONE);
            frameViewHolder.campaignView.setVisibility(View.GONE);
            frameViewHolder.productView.setVisibility(View.GONE);
            break;

        case FRAME_ITEM_TYPE_TEXT:
            frameViewHolder.textView.setVisibility(View.VISIBLE);
            frameViewHolder.textView.setText(item.getContent());

            frameViewHolder.subtitleView.setVisibility(View.GONE);
            frameViewHolder.imageView.setVisibility(View.GONE);
            frameViewHolder.videoView.setVisibility(View.GONE);
            frameViewHolder.campaignView.setVisibility(View.GONE);
            frameViewHolder.productView.setVisibility(View.GONE);
            break;

        // Image frames go through showImage, which handles both remote URLs and local paths.
        case FRAME_ITEM_TYPE_IMAGE:
            frameViewHolder.imageView.setVisibility(View.VISIBLE);

            String imagePath = item.getImagePath();
            showImage(imagePath, frameViewHolder.imageView);

            frameViewHolder.subtitleView.setVisibility(View.GONE);
            frameViewHolder.textView.setVisibility(View.GONE);
            frameViewHolder.videoView.setVisibility(View.GONE);
            frameViewHolder.campaignView.setVisibility(View.GONE);
            frameViewHolder.productView.setVisibility(View.GONE);

            break;

        // Video frames only reveal the video view; nothing from the frame is loaded into it here.
        case FRAME_ITEM_TYPE_VIDEO:
            frameViewHolder.videoView.setVisibility(View.VISIBLE);

            frameViewHolder.subtitleView.setVisibility(View.GONE);
            frameViewHolder.textView.setVisibility(View.GONE);
            frameViewHolder.imageView.setVisibility(View.GONE);
            frameViewHolder.campaignView.setVisibility(View.GONE);
            frameViewHolder.productView.setVisibility(View.GONE);
            break;

        case FRAME_ITEM_TYPE_CAMPAIGN:
            frameViewHolder.campaignView.setVisibility(View.VISIBLE);
            frameViewHolder.campaignTextView.setText(item.getContent());

            frameViewHolder.subtitleView.setVisibility(View.GONE);
            frameViewHolder.textView.setVisibility(View.GONE);
            frameViewHolder.imageView.setVisibility(View.GONE);
            frameViewHolder.videoView.setVisibility(View.GONE);
            frameViewHolder.productView.setVisibility(View.GONE);
            break;
        // Product covers go straight to the loader with the selection options, so the path is used
        // as given, without the local file prefix that showImage adds.
        case FRAME_ITEM_TYPE_PRODUCT:
            frameViewHolder.productView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getImagePath(), frameViewHolder.coverImage,ProviderFactory.getImageSelectOptions());
            frameViewHolder.productTextView.setText(item.getContent());

            frameViewHolder.subtitleView.setVisibility(View.GONE);
            frameViewHolder.textView.setVisibility(View.GONE);
            frameViewHolder.imageView.setVisibility(View.GONE);
            frameViewHolder.videoView.setVisibility(View.GONE);
            frameViewHolder.campaignView.setVisibility(View.GONE);
            break;

        // An unknown type changes no visibility or content, so the row keeps what it showed
        // before.
        default:
            break;
        }

        // Storing the holder as tag is what lets the next binding of this view skip the
        // findViewById calls.
        view.setTag(frameViewHolder);
    }

    public void showImage(String imagePath,ImageView imageframeView){
        if (imagePath.indexOf("http://") == 0 || imagePath.indexOf("https://") == 0) {
            imageLoader.displayImage(imagePath, imageframeView,
                    ProviderFactory.getImageSelectOptions());
        } else { // 本地文件
            imageLoader.displayImage("file:///" + imagePath, imageframeView,
                     ProviderFactory.getImageContentOptions());
        }
    }

    /**
     * Fields are private but reachable from the enclosing adapter, which is the only code shown
     * using them.
     */
    public static class FrameViewHolder {
        private TextView subtitleView;

        private TextView textView;

        private ImageView imageView;

        private ImageView videoView;

        private LinearLayout campaignView;

        private LinearLayout productView;

        private TextView campaignTextView;

        private TextView productTextView;

        private RoundedImageView coverImage;
    }

    /**
     * Replaces the frame only when position is below the list size, otherwise leaves the list as
     * is; the redraw is requested in both cases. A negative position still reaches set and throws.
     */
    public void updateInfo(PhonePaperFrameInfo info, int position) {
        if (infos.size() > position) {
            infos.set(position, info);
        }
        notifyDataSetChanged();

    }

    /**
     * position must lie between 0 and the list size inclusive; a frame inserted at the size is
     * appended.
     */
    public void insertInfo(PhonePaperFrameInfo info, int position) {
        infos.add(position, info);
        notifyDataSetChanged();

    }

    /**
     * Same bounds rule as updateInfo: an index at or past the end removes nothing, and a removal
     * shifts later frames down by one.
     */
    public void removeInfo(int position) {
        if (infos.size() > position) {
            infos.remove(position);
        }
        notifyDataSetChanged();

    }

    /**
     * The parameter hides the field, so this.infos is the adapter's list and infos holds the
     * frames being added; they go in at position in their given order.
     */
    public void inserInfos(ArrayList<PhonePaperFrameInfo> infos, int position) {
        this.infos.addAll(position, infos);
        notifyDataSetChanged();

    }

}
