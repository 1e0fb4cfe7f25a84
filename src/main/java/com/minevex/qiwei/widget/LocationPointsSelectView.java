/*
 * Shows a full-screen, slide-up panel for choosing a point of interest near a given PoiItem, using
 * AMap's asynchronous POI search. The constructor inflates the panel against the Activity's
 * content view without attaching it, binds its views and immediately starts a keyword-less nearby
 * search. show adds the panel and plays the in-animation; dismiss plays the out-animation and then
 * removes it. Search results refill the points list that ChangeLocationAdapter shares, and
 * focusItem tracks the current choice. That choice is reported through
 * OnLocationPointSelectedListener when a row is tapped, or when OK is pressed with an empty search
 * box.
 */
package com.minevex.qiwei.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.ChangeLocationAdapter;

import java.util.ArrayList;

public class LocationPointsSelectView extends LinearLayout implements View.OnClickListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
    private static final int INVALID = -1;
    /**
     * The radius, in meters, of the circle searched around the current point.
     */
    private int DefaultSearchRadius = 300;//meters

    private Context context;

    @Bind(R.id.searchEditText)
    EditText searchEditText;
    @Bind(R.id.clearTextView)
    TextView clearTextView;
    @Bind(R.id.cancelButton)
    TextView cancelButton;
    @Bind(R.id.okButton)
    TextView okButton;
    @Bind(R.id.locationPointsListView)
    ListView locationPointsListView;

    private ViewGroup rootView;
    private ViewGroup decorView;
    private PoiItem focusItem;
    private OnLocationPointSelectedListener locationPointSelectedListener;

    private InputMethodManager imm;

    public LocationPointsSelectView(Context context, PoiItem curPoiItem) {
        super(context);
        // curPoiItem must be set before initViews, because initViews copies it into focusItem and
        // searches around it.
        this.curPoiItem = curPoiItem;
        this.context = context;
        initViews();
        init();
        initEvents();
    }

    public void setPointInfo(PoiItem curPoiItem) {
        if (null != curPoiItem) {
            this.curPoiItem = curPoiItem;
            this.focusItem = this.curPoiItem;
            // An empty keyword means a nearby search with no keyword filter.
            startSearchNearby("");
        }
    }

    protected void initViews() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);

        // The context is cast to Activity, so this view can only be built from an Activity
        // context.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // The content view is passed as the parent only so that layout params resolve.
        // attachToRoot is false, so nothing appears until show.
        rootView = (ViewGroup) inflater.inflate(R.layout.location_points_select_view, decorView, false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // The fields are bound from rootView, which is the tree actually shown, not from this
        // LinearLayout.
        ButterKnife.bind(this, rootView);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false lets the
                // default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = searchEditText.getText().toString().trim();
                    startSearchNearby(searchKey);
                    hideSoftKeyboard(v);
                }
                return false;
            }
        });
        clearTextView.setOnClickListener(this);

        // The adapter holds this same list, so onPoiSearched updates it in place and then notifies
        // the adapter.
        points = new ArrayList<PoiItem>();
        locationPointsListView.setOnItemClickListener(this);
        mAdapter = new ChangeLocationAdapter(context, points);
        locationPointsListView.setAdapter(mAdapter);

        focusItem = curPoiItem;

        startSearchNearby("");
    }


    protected void init() {
        // Both animations are loaded once and reused on every show and dismiss.
        inAnim = getInAnimation();
        outAnim = getOutAnimation();
    }

    protected void initEvents() {
    }

    /**
     * If adding the panel throws, it is removed and the add is retried 1 ms later on the content
     * view's message queue.
     */
    private void onAttached(View view) {
        try {
            decorView.addView(view);
            rootView.startAnimation(inAnim);
        } catch (Exception e) {
            decorView.removeView(view);
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    decorView.addView(view);
                    rootView.startAnimation(inAnim);
                }
            }, 1);
        }
    }

    public void show() {
        if (!isShowing()) {
            onAttached(rootView);
        }
    }

    public boolean isShowing() {
        // Showing is detected by looking for the outmost_container id under the content view, so
        // the panel layout has to contain that id.
        View view = decorView.findViewById(R.id.outmost_container);
        return view != null;
    }

    private boolean isDismissing;
    private Animation inAnim;
    private Animation outAnim;

    public void dismiss() {
        // isDismissing blocks a second dismiss while the out-animation runs. It is cleared only
        // after the panel has been removed.
        if (!isDismissing) {
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted rather than done inside onAnimationEnd, and the dismiss
                    // listener fires only after the removal succeeds.
                    decorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try { // 以防万一, 做成try/cache模式
                                decorView.removeView(rootView);
                                isDismissing = false;
                                if (onDismissListener != null) {
                                    onDismissListener.onDismiss(LocationPointsSelectView.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(outAnim);
            isDismissing = true;
        }
    }


    /**
     * BOTTOM is the only gravity getAnimationResource maps. Any other value yields -1, which is
     * not a valid animation resource.
     */
    private int gravity = Gravity.BOTTOM;

    public Animation getInAnimation() {
        int res = getAnimationResource(gravity, true);
        return AnimationUtils.loadAnimation(context, res);
    }

    public Animation getOutAnimation() {
        int res = getAnimationResource(gravity, false);
        return AnimationUtils.loadAnimation(context, res);
    }


    private OnDismissListener onDismissListener;

    public LocationPointsSelectView setOnDismissListener(OnDismissListener l) {
        onDismissListener = l;
        return this;
    }

    public static interface OnDismissListener {
        void onDismiss(Object o);
    }

    public LocationPointsSelectView setCancelable(boolean cancelable) {
        // Requires a topView in the panel layout. When cancelable, touching it closes the panel.
        View view = rootView.findViewById(R.id.topView);
        if (cancelable) {
            view.setOnTouchListener(onCancelableTouchListener);
        } else {
            view.setOnTouchListener(null);
        }
        return this;
    }

    private final OnTouchListener onCancelableTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reacts only to ACTION_DOWN. Returning false leaves the touch unconsumed for other
            // handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideSoftKeyboard(v);
                dismiss();
            }
            return false;
        }
    };

    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int animRes = -1;
        switch (gravity) {
            case Gravity.BOTTOM:
                animRes = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return animRes;
    }

    private PoiItem curPoiItem;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelButton) {
            hideSoftKeyboard(v);
            dismiss();
        }
        // With an empty box, OK confirms focusItem: dismiss starts first, then the listener is
        // called. With text, OK runs a keyword search instead.
        if (v.getId() == R.id.okButton) {
            String searchStr = searchEditText.getText().toString().trim();
            if (TextUtils.isEmpty(searchStr)) {
                dismiss();
                if (null != locationPointSelectedListener) {
                    locationPointSelectedListener.onLocationPointSelected(focusItem);
                }
            } else {
                startSearchNearby(searchStr);
            }
            hideSoftKeyboard(v);
        }

        if (v.getId() == R.id.clearTextView) {
            // Clearing the text fires SearchTextWatcher, which hides this clear control and
            // restores the OK label.
            searchEditText.setText("");
        }
    }

    public View.OnTouchListener getOnCancelableTouchListener() {
        return onCancelableTouchListener;
    }

    public void setLocationPointSelectedListener(OnLocationPointSelectedListener locationPointSelectedListener) {
        this.locationPointSelectedListener = locationPointSelectedListener;
    }

    public interface OnLocationPointSelectedListener {
        void onLocationPointSelected(PoiItem poiItem);
    }

    private void startSearchNearby(String searchKey) {
        if (null != curPoiItem) {
            // The empty second argument leaves the POI type unrestricted. The city code comes from
            // the current item.
            PoiSearch.Query query = new PoiSearch.Query(searchKey, "", curPoiItem.getCityCode());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            query.setPageNum(0);//设置查询页码
            // Only one page of up to 100 results is requested, and later pages are never fetched.
            query.setPageSize(100);

            // The served search library's constructor declares AMapException.
            try {
                PoiSearch poiSearch = new PoiSearch(context, query);
                // The search is bounded to a circle of DefaultSearchRadius meters around the
                // current item's coordinates. Results arrive in onPoiSearched.
                poiSearch.setBound(new PoiSearch.SearchBound(curPoiItem.getLatLonPoint(), DefaultSearchRadius));//设置周边搜索的中心点以及区域
                poiSearch.setOnPoiSearchListener(this);//设置数据返回的监听器
                poiSearch.searchPOIAsyn();//开始搜索
            } catch (AMapException e) {
                // If the search cannot be created, the error is logged and the list keeps its
                // previous contents.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // Failed or null results leave the list and focus untouched.
        if (result != null && code == AMapException.CODE_AMAP_SUCCESS) {
            points.clear();
            points.addAll(result.getPois());
            // Zero results still leave one row: curPoiItem. For example, an empty result gives
            // points = [curPoiItem] and focusItem = curPoiItem.
            if (points.size() == 0) {
                points.add(curPoiItem);
            }
            focusItem = points.get(0);
            // The default-focus index is reset to -1 after every successful search, while
            // focusItem silently becomes the first row.
            mAdapter.setDefaultFocusItemIndex(-1);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    private ArrayList<PoiItem> points;
    private ChangeLocationAdapter mAdapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mAdapter) {
            Log.e("LocationPointsSelectView", position + "");
            // Without a listener, a tap only moves the focus highlight. With one, the choice is
            // reported, and then the panel resets its text and scroll position and closes.
            focusItem = points.get(position);
            mAdapter.setFocusItemPos(position);
            if (null != locationPointSelectedListener) {
                locationPointSelectedListener.onLocationPointSelected(focusItem);
                searchEditText.setText("");
                hideSoftKeyboard(view);
                dismiss();
                locationPointsListView.setSelection(0);

            }
        }
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchStr = s.toString().trim();
            if (TextUtils.isEmpty(searchStr)) {
                clearTextView.setVisibility(View.GONE);
                okButton.setText(R.string.button_ok);
            } else {
                clearTextView.setVisibility(View.VISIBLE);
                okButton.setText(R.string.msg_search);
            }
        }
    }

    private void hideSoftKeyboard(View view) {
        try {
            // Any exception is swallowed, so failing to hide the keyboard never interrupts
            // dismissal.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 强制隐藏键盘
        } catch (Exception e) {
        }
    }
}
