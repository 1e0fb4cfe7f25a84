/*
 * Binds company product records to list rows that show a cover picture and a name. Count and items
 * are read from the adapter's own list reference, which updateDatas replaces before asking the
 * view to redraw. Each row caches its child views in a holder stored as the view's tag, and the
 * shared image loader from ProviderFactory loads the cover.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.http.models.CorpProductsResponse;
import com.minevex.qiwei.widget.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CorpProductListAdpater extends ArrayAdapter<CorpProductsResponse.CorpProductsResponseData>{

	private List<CorpProductsResponse.CorpProductsResponseData> datas;
	private LayoutInflater layoutInflater;
	private Context curcontext;
	/**
	 * Shared loader from ProviderFactory, used in getView to show every row's cover.
	 */
	ImageLoader imageLoader;

	public static class ProductViewHolder {
		private RoundedImageView coverImageView;
		private TextView titleView;
		private TextView timeView;
		/**
		 * Set to the item bound on each getView call, so the tag carries the row's current record.
		 */
		public CorpProductsResponse.CorpProductsResponseData data;
	}
	public CorpProductListAdpater(Context context, int textViewResourceId,
			List<CorpProductsResponse.CorpProductsResponseData> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater = LayoutInflater.from(context);
		datas = objects;
		curcontext = context;
		imageLoader = ProviderFactory.getImageLoader();
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}
	
	@Override
	public CorpProductsResponse.CorpProductsResponseData getItem(int position) {
		return datas.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Defers to ArrayAdapter, whose id is the position.
		return super.getItemId(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = layoutInflater.inflate(R.layout.corp_product_list_item, parent, false);
		}else {
			view = convertView;
		}
		CorpProductsResponse.CorpProductsResponseData item = getItem(position);
		// A recycled row already carries its holder, so findViewById runs only for freshly
		// inflated rows.
		ProductViewHolder productViewHolder = (ProductViewHolder) view.getTag();
		if (productViewHolder == null) {
			productViewHolder = new ProductViewHolder();
			productViewHolder.coverImageView = (RoundedImageView) view.findViewById(R.id.product_CoverImageView);
			productViewHolder.titleView = (TextView) view.findViewById(R.id.product_title);
			productViewHolder.timeView = (TextView) view.findViewById(R.id.product_timestamp);
		}
		// Only the first cover URL is shown, so each record's cover list must hold at least one
		// entry; the display options come from ProviderFactory.
		imageLoader.displayImage(item.getCover().get(0), productViewHolder.coverImageView, ProviderFactory.getImageSelectOptions());
		productViewHolder.titleView.setText(item.getName());
		productViewHolder.data = item;
		// Storing the holder after filling it lets the next reuse of this view skip the lookups.
		view.setTag(productViewHolder);
		return view;
	}
	
	/**
	 * The previous list is cleared before the field is replaced, unless it is the list handed in,
	 * then the list is redrawn.
	 */
	public void updateDatas(List<CorpProductsResponse.CorpProductsResponseData> datas) {
		if (this.datas != datas) {
			this.datas.clear();
		}
		this.datas = datas;
		notifyDataSetChanged();
	}
}
