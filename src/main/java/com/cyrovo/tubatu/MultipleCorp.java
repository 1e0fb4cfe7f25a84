/*
 * A corp switcher: a LinearLayout holding a ClipViewPager of corp logo pages inside a container,
 * plus a large background image that shows a blurred copy of the selected corp's logo. setCorps
 * must be called first, because it creates the TubatuAdapter that refreshNotify, changeCorp, the
 * badge methods and onPageSelected all use. Page changes, whether from a swipe or from
 * ClipViewPager's tap handling, arrive in onPageSelected, which records the corp, tells the
 * CorpSelectedInterface listener and reloads the background. Badges come from a corp-id-to-count
 * map held by the adapter: 0 or no entry hides the badge, -1 shows it empty, and any other number
 * is shown as text.
 */
package com.cyrovo.tubatu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MultipleCorp extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Builds one page per Corp from multiple_corp_item and keeps per-position ViewHolders in
     * mPageViewMap, so badges can be updated without rebinding a page.
     */
    public static class TubatuAdapter extends RecyclingPagerAdapter {
        /**
         * Reached through the page view's tag. postion is the page index that ClipViewPager reads
         * to decide which page was touched.
         */
        public static class ViewHolder {
            @Bind(R.id.circle_corp_icon)
            CircleImageView corpIcon;

            @Bind(R.id.circle_corp_new_notify)
            TextView notify;
            @Bind(R.id.circle_corp_name)
            TextView corpName;

            Corp corp;
            int postion;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        /**
         * Corp id to badge count. setNotifyPower replaces it as a whole, and
         * MultipleCorp.changeCorpNotify edits this same map in place through getNotifyPowerMap.
         */
        private HashMap<String, Integer> notifyPowerMap;
        /**
         * Position to holder. An entry is stored only when the position has none yet, so the first
         * holder bound to a position stays.
         */
        private HashMap<Integer, ViewHolder> mPageViewMap;

        private final Context mContext;
        private List<Corp> corps;// 默认展示的
        LayoutInflater layoutInflater;

        private ImageLoader imageLoader;
        private Corp selectCorp;

        public TubatuAdapter(Context context) {
            super();
            this.mPageViewMap = new HashMap<>();
            this.notifyPowerMap = new HashMap<>();
            this.mContext = context;
            this.corps = new ArrayList<>();
            this.layoutInflater = LayoutInflater.from(context);
            this.imageLoader = ProviderFactory.getImageLoader();
        }

        /**
         * Linear search by corp id, where the first match wins. It returns null when no corp has
         * the id or when that position has no cached holder yet.
         */
        public ViewHolder getViewHolder(String corpId) {
            int selectIndex = -1;
            for (int i = 0; i < corps.size(); i++) {
                if (corps.get(i).getCorpId().equals(corpId)) {
                    selectIndex = i;
                    break;
                }
            }
            return selectIndex > -1 ? getViewHolder(selectIndex) : null;
        }

        public ViewHolder getViewHolder(int postion) {
            return mPageViewMap.get(postion);
        }

        /**
         * The entries are copied into the adapter's own list, so later changes to the caller's
         * list are not seen until the next call.
         */
        public void refreshCorp(List<Corp> list) {
            this.corps.clear();
            this.corps.addAll(list);
            notifyDataSetChanged();
        }

        public void setNotifyPower(HashMap<String, Integer> map) {
            this.notifyPowerMap.clear();
            this.notifyPowerMap.putAll(map);
            notifyDataSetChanged();
        }

        public HashMap<String, Integer> getNotifyPowerMap() {
            return notifyPowerMap;
        }

        public Corp getItem(int postion) {
            return corps.get(postion);
        }

        /**
         * Keeps the current object when the ids match, so only a different corp replaces it. corp
         * must be non-null.
         */
        public void setSelectCorp(Corp corp) {
            if (this.selectCorp == null || !this.selectCorp.getCorpId().equals(corp.getCorpId())) {
                this.selectCorp = corp;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            ViewHolder viewHolder = null;

            // A non-null convertView is expected to be a view this method returned earlier, whose
            // tag holds its holder.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.multiple_corp_item, container, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Corp corp = getItem(position);
            viewHolder.corp = corp;
            viewHolder.postion = position;

            String logoUrl = corp.getLogo();

            if (TextUtils.isEmpty(logoUrl)) {
                viewHolder.corpIcon.setImageResource(R.drawable.ic_corp);
            } else {
                imageLoader.displayImage(logoUrl, viewHolder.corpIcon,
                        ProviderFactory.getCorpLogoOptions());
            }

            // Reset first so a reused view does not keep the badge of the corp it showed before.
            // For example, {id: 3} shows "3", {id: -1} shows an empty visible badge, and 0 or no
            // entry leaves the badge hidden.
            viewHolder.notify.setVisibility(View.GONE);
			if (notifyPowerMap.size() > 0 && notifyPowerMap.get(corp.getCorpId()) != null) {
				int showNum = notifyPowerMap.get(corp.getCorpId());
				if (showNum != 0) {
					viewHolder.notify.setVisibility(View.VISIBLE);
					if (showNum == -1) {
						viewHolder.notify.setText("");
					} else {
						viewHolder.notify.setText(showNum + "");
					}
				}
			}
            String corpName = corp.getShortName();
            viewHolder.corpName.setText(corpName);
            // 添加到缓存
            if (null == mPageViewMap.get(position))
                mPageViewMap.put(position, viewHolder);

            // Both the convertView branch above and ClipViewPager.dispatchTouchEvent read this tag
            // back.
            convertView.setTag(viewHolder);

            return convertView;

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return corps.size();
        }

    }

    @Bind(R.id.viewpager)
    ClipViewPager mViewPager;
    @Bind(R.id.page_container)
    FrameLayout pageContainer;

    @Bind(R.id.corpBigImage)
    ImageView corpBigImage;
    private int selectedPosition = -1;

    private TubatuAdapter mPagerAdapter;

    private Context context;
    public TubatuAdapter.ViewHolder curSelectViewHolder;

    public interface CorpSelectedInterface {
        void onCorpSelected(Corp corp);
    }

    private CorpSelectedInterface corpSelectedListener;

    public ImageView getCorpBigImageView() {
        return corpBigImage;
    }

    /**
     * The layout is touched only when the height changes, which avoids a needless relayout. The
     * max height is kept equal so the image cannot grow past it.
     */
    public void setCorpBigImageHeight(int height) {
        ViewGroup.LayoutParams layoutParams = corpBigImage.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            corpBigImage.setLayoutParams(layoutParams);
            corpBigImage.setMaxHeight(height);
        }
    }

    private ImageLoader imageLoader;

    public MultipleCorp(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public MultipleCorp(Context context) {
        super(context);
        Init(context);
    }

    /**
     * makeLayout must run first, because the pager and container fields stay null until
     * ButterKnife binds them.
     */
    private void Init(Context context) {
        this.context = context;
        imageLoader = ProviderFactory.getImageLoader();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(layoutInflater);
        // The true argument reverses the order in which pages are drawn.
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        // Touches that reach the container are fed to the pager, so parts of the container outside
        // the pager can also swipe or tap pages.
        pageContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }

        });
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Inflates multiple_corp into this view and binds the annotated fields. An override must still
     * bind them before Init uses them.
     */
    protected void makeLayout(LayoutInflater layoutInflater) {
        layoutInflater.inflate(R.layout.multiple_corp, this);
        ButterKnife.bind(this);
    }

    /**
     * A new adapter is created on each call, so cached holders and badge counts from an earlier
     * call are dropped. corp must be non-empty and selectCorp non-null; when no id matches, the
     * first corp becomes the selection.
     */
    public void setCorps(List<Corp> corp, HashMap<String, Integer> notify,
                         CorpSelectedInterface listener, Corp selectCorp) {
        mPagerAdapter = new TubatuAdapter(context);
        mViewPager.setAdapter(mPagerAdapter);
        this.corpSelectedListener = listener;
        int index = -1;
        for (int i = 0; i < corp.size(); i++) {
            if (corp.get(i).getCorpId().equals(selectCorp.getCorpId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            index = 0;
            selectCorp = corp.get(0);
        }

		// Keeps up to corp.size() pages alive on each side, so every page stays created and can be
		// reached by ClipViewPager's child scans and the holder cache.
		mViewPager.setOffscreenPageLimit(corp.size());
        mPagerAdapter.refreshCorp(corp);
        mPagerAdapter.setSelectCorp(selectCorp);
		// A null or empty map leaves the new adapter with no badges.
		if (notify != null && notify.size() > 0) {
			mPagerAdapter.setNotifyPower(notify);
		}
        // ViewPager calls onPageSelected only when the index changes, so index 0 on a new adapter
        // gives no callback. That is why the background is loaded directly on the next line.
        mViewPager.setCurrentItem(index);
        loadBlurImage(selectCorp.getLogo());
    }

    /**
     * Only a non-empty map replaces the badge counts; null or empty keeps the current ones.
     */
    public void refreshNotify(HashMap<String, Integer> notify) {
		if (notify != null && notify.size() > 0) {
			mPagerAdapter.setNotifyPower(notify);
		}
    }

    /**
     * Same selection rule as setCorps, but the adapter and its badge map are kept. The listener is
     * told only if setCurrentItem actually moves to a new index.
     */
    public void changeCorp(List<Corp> corp, Corp selectCorp) {
        int index = -1;
        for (int i = 0; i < corp.size(); i++) {
            if (corp.get(i).getCorpId().equals(selectCorp.getCorpId())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            index = 0;
            selectCorp = corp.get(0);
        }
        mPagerAdapter.refreshCorp(corp);
        mPagerAdapter.setSelectCorp(selectCorp);
        mViewPager.setCurrentItem(index);
        mViewPager.setOffscreenPageLimit(corp.size());
    }

    /**
     * Returns the stored count for the corp, or 0 when the map has no entry for it.
     */
    public int getCorpNotify(String corpID) {
        int showNum = 0;
        HashMap<String, Integer> showNotifyMap = mPagerAdapter
                .getNotifyPowerMap();
        if (showNotifyMap != null && showNotifyMap.size() > 0) {
            if (showNotifyMap.get(corpID) != null) {
                showNum = showNotifyMap.get(corpID);
            }
        }
        return showNum;
    }

    /**
     * With a non-empty map, only a corp already in it gets a new count, and only when the value
     * differs; with an empty map, the entry is added. The cached holder, if any, then has its
     * badge set directly using the same 0, -1 and number rules as getView.
     */
    public void changeCorpNotify(String corpID, int showNum) {
        HashMap<String, Integer> showNotifyMap = mPagerAdapter
                .getNotifyPowerMap();
        if (showNotifyMap.size() > 0) {
            if (showNotifyMap.get(corpID) != null) {
                int showNotify = showNotifyMap.get(corpID);
                if (showNum != showNotify) {
                    showNotifyMap.put(corpID, showNum);
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        } else {
            showNotifyMap.put(corpID, showNum);
            mPagerAdapter.notifyDataSetChanged();
        }

        TubatuAdapter.ViewHolder viewHolder = mPagerAdapter
                .getViewHolder(corpID);
        if (viewHolder != null) {
            viewHolder.notify.setVisibility(View.GONE);
            if (showNum != 0) {
                viewHolder.notify.setVisibility(View.VISIBLE);
                if (showNum == -1) {
                    viewHolder.notify.setText("");
                } else {
                    viewHolder.notify.setText(showNum + "");
                }
            }
        }
    }

    /**
     * Required by OnPageChangeListener; scroll progress is not used, and all the work happens in
     * onPageSelected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {


    }

    /**
     * Runs for swipes, for taps routed through ClipViewPager.setCurrentItem, and for the
     * setCurrentItem calls in setCorps and changeCorp.
     */
    @Override
    public void onPageSelected(int position) {

        Corp corp = mPagerAdapter.getItem(position);
        mPagerAdapter.setSelectCorp(corp);

        if (corpSelectedListener != null) {
            corpSelectedListener.onCorpSelected(corp);
        }

        this.loadBlurImage(corp.getLogo());
    }

    /**
     * Shows a blurred copy of the logo as the background, using the cached
     * blurred file if present, otherwise blurring the loaded logo and caching it.
     */
    private void loadBlurImage(String url) {
        if (StringUtils.isEmpty(url)) {
            corpBigImage.setImageResource(R.drawable.bg_common_top);
        } else {
            String blurFilePath = Tools.getBlurImagePath(url);
            File blurPathFile = new File(blurFilePath);
            if (blurPathFile.exists()) {
                // Stops any pending load into this view, so a slower earlier download cannot later
                // replace the cached image.
                imageLoader.cancelDisplayTask(corpBigImage);
                Drawable drawable = Drawable.createFromPath(blurFilePath);
                corpBigImage.setImageDrawable(drawable);
            } else {
                // No cached blur exists yet. The logo is loaded, blurred, and written to the same
                // getBlurImagePath location that the exists() check above looks at.
                imageLoader.displayImage(url, corpBigImage,
                        ProviderFactory.getCorpLogoOptions(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A recycled bitmap cannot be read, so blurring is skipped for it.
                                if (loadedImage != null && !loadedImage.isRecycled()) {
                                    Bitmap drawBitmap = Blur.fastblur(loadedImage,
                                            0.3f, 2);
                                    if (drawBitmap != null) {
                                        corpBigImage.setImageDrawable(new BitmapDrawable(
                                                getResources(), drawBitmap));
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        drawBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] bmpToBytes = baos.toByteArray();
                                        String blurPath = Tools.getBlurImagePath(imageUri);
                                        File file = new File(blurPath);
                                        // An older file at the path is removed before the new
                                        // bytes are saved.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        Tools.saveBytesToFile(
                                                bmpToBytes, blurPath);
                                    }
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
