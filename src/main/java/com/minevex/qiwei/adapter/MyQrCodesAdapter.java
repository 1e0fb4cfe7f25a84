/*
 * Lists the user's corps in rows that show the corp logo and short name above a QR code panel.
 * Each CorpQrcode's expand flag decides whether the panel is open or closed. getView reuses rows
 * and builds a holder once per inflated view. It loads the logo thumbnail through the shared image
 * loader and generates the QR bitmap only for expanded items. The holder keeps the bound
 * CorpQrcode in its corp field, reachable from the row's tag.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.CorpQrcode;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.RoundedImageView;
import com.minevex.qiwei.widget.TextAwesome;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的二维码用的adapter
 *
 */
public class MyQrCodesAdapter extends ArrayAdapter<CorpQrcode> {
    /**
     * This is the same list passed to ArrayAdapter, and getCount and getItem read it directly.
     */
    private List<CorpQrcode> corps;
    private ImageLoader imageLoader;

    public MyQrCodesAdapter(Context context, int resource, List<CorpQrcode> objects) {
        super(context, resource, objects);

        corps = objects;
        imageLoader = ProviderFactory.getImageLoader();
    }

    @Override
    public int getCount() {
        return corps.size();
    }

    @Override
    public CorpQrcode getItem(int position) {
        return corps.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.my_qr_code_item, parent, false);
        }

        // Only a freshly inflated row has an empty tag. The holder is then filled once and stored
        // by the setTag call at the end.
        CorpQrcodeViewHoler viewHoler = (CorpQrcodeViewHoler) view.getTag();
        if (viewHoler == null) {
            viewHoler = new CorpQrcodeViewHoler();

            viewHoler.qrCodeCorpInfo = (LinearLayout) view.findViewById(R.id.qrCodeCorpInfo);
            viewHoler.corpImageView = (RoundedImageView) view.findViewById(R.id.corpImageView);
            viewHoler.corpNameTextView = (TextView) view.findViewById(R.id.corpNameTextView);
            viewHoler.expandTextAwesome = (TextAwesome) view.findViewById(R.id.expandTextAwesome);

            viewHoler.seperatorView = view.findViewById(R.id.seperatorView);

            viewHoler.qrCodeImageView = (ImageView) view.findViewById(R.id.qrCodeImageView);
        }

        CorpQrcode corp = getItem(position);
        viewHoler.corpNameTextView.setText(corp.corp.getShortName());
        // The logo is loaded from the thumbnail URL that Tools.getThumbUrl derives from the corp's
        // logo.
        imageLoader.displayImage(Tools.getThumbUrl(corp.corp.getLogo()), viewHoler.corpImageView,
                ProviderFactory.getCorpLogoOptions());

        // An expand value of 1 opens the panel, and any other value closes it. The QR bitmap is
        // rebuilt from the corp's QR code string on each bind of an expanded row, with no caching.
        if (corp.expand == 1) {
            viewHoler.expandTextAwesome.setText(R.string.fa_qr_code_expand);
            viewHoler.seperatorView.setVisibility(View.VISIBLE);
            viewHoler.qrCodeImageView.setVisibility(View.VISIBLE);

            Bitmap bitmap = Tools.createQrCodeBitimap(corp.corp.getQrCode());
            viewHoler.qrCodeImageView.setImageBitmap(bitmap);
        } else {
            // A closed row only hides the separator and QR image. The image view keeps any bitmap
            // it was last given.
            viewHoler.expandTextAwesome.setText(R.string.fa_qr_code_collapse);
            viewHoler.seperatorView.setVisibility(View.GONE);
            viewHoler.qrCodeImageView.setVisibility(View.GONE);
        }

        viewHoler.corp = corp;
        view.setTag(viewHoler);

        return view;
    }

    /**
     * Caches the row's child views and the CorpQrcode last bound to it.
     */
    public static class CorpQrcodeViewHoler {
        LinearLayout qrCodeCorpInfo;
        RoundedImageView corpImageView;
        TextView corpNameTextView;
        ImageView qrCodeImageView;
        TextAwesome expandTextAwesome;
        View seperatorView;

        // 临时存储信息
        public CorpQrcode corp;
    }
}
