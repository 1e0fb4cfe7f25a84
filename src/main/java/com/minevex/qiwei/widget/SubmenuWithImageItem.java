/*
 * A menu row showing an image and a text, built entirely from constructor arguments. imgType picks
 * the image: IMAGE_TYPE_IMAGE loads a thumbnail of imgurl through the shared ImageLoader, the
 * document types set a fixed drawable, and any other value shows no_media. The row stores index as
 * its tag and uses the given click listener, so one listener can serve many rows.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubmenuWithImageItem extends LinearLayout {

	private ImageView imageView;
	private TextView menu;
    /**
     * imgType values; imgurl is only read for IMAGE_TYPE_IMAGE.
     */
    public static final int IMAGE_TYPE_IMAGE = 0;
    public static final int IMAGE_TYPE_DOC = 1;
    public static final int IMAGE_TYPE_PDF = 2;
    public static final int IMAGE_TYPE_PPT = 3;
    public static final int IMAGE_TYPE_XLS = 4;
    public static final int IMAGE_TYPE_FILE = 5;

	public SubmenuWithImageItem(Context context, String imgurl, int imgType, String menuText, boolean divider, View.OnClickListener menuClickListener, int index) {
		super(context);
        ImageLoader imageLoader = ProviderFactory.getImageLoader();

		LayoutInflater linflater = (LayoutInflater) (context)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this row, so the lookups below find menuImageView, menuTextView and
		// menuDivider in it.
		linflater.inflate(R.layout.submenu_img_text_item_view, this);
		imageView = (ImageView) findViewById(R.id.menuImageView);

        switch (imgType){
            case IMAGE_TYPE_IMAGE:
                imageLoader.displayImage(Tools.getThumbUrl(imgurl),
                        imageView, ProviderFactory.getImageContentOptions());
                break;
            case IMAGE_TYPE_DOC:
                imageView.setImageResource(R.drawable.word2x);
                break;
            case IMAGE_TYPE_PDF:
                imageView.setImageResource(R.drawable.pdf2x);
                break;
            case IMAGE_TYPE_PPT:
                imageView.setImageResource(R.drawable.ppt2x);
                break;
            case IMAGE_TYPE_XLS:
                imageView.setImageResource(R.drawable.execl2x);
                break;
            case IMAGE_TYPE_FILE:
                imageView.setImageResource(R.drawable.file2x);
                break;
            default:
                imageView.setImageResource(R.drawable.no_media);
                break;
        }
		menu = (TextView) findViewById(R.id.menuTextView);
		menu.setText(menuText);
		
		// 最后一项隐藏分隔线
		View dvider = findViewById(R.id.menuDivider);
		// Passing true for divider hides the divider; false keeps it as inflated.
		if (divider) 
			dvider.setVisibility(View.GONE);
		
		// The listener can tell rows apart by reading this Integer back with getTag().
		setTag(index);
		setOnClickListener(menuClickListener);
	}

}
