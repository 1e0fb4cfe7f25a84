/*
 * Custom LinearLayout that inflates an editing menu around a preview of one frame: a row of add
 * buttons above and one below, each with a second row revealed by sliding, and a modify and delete
 * row in the middle. updateFrameInfo fills the preview according to the frame's type, records in
 * ymoveValue how far the preview sits from the tapped frame's window position, slides and fades it
 * into place and then calls showAll. shrinkMenu slides the preview back by that same distance and
 * then tells the ShrinkEndListener, so updateFrameInfo must run first or the distance is 0. The
 * action buttons do nothing until setBtnClickListener supplies a listener.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.phonepaper.PhonePaperFrameInfo;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdvOperateMenu extends LinearLayout
{

    /**
     * True while the whole menu is shown: onlyShowAddNextBtns clears it and showAll sets it, while
     * showCenterContent leaves it unchanged.
     */
    public boolean showall = true;

    private FrameLayout topFrame;
    private LinearLayout previousFrame;
    private LinearLayout previousMoreFrame;
    /**
     * Row last toggled by a more or shrink button, with its expanded row in curMoreFrame; both
     * stay null until the first such click.
     */
    private LinearLayout curFrame;
    private LinearLayout curMoreFrame;
    private TextAwesome addPreviousPhotos;
    private TextAwesome addPreviousText;
    private TextAwesome addPreviousMore;
    private TextAwesome addPreviousCampaign;
    private TextAwesome addPreviousSubtitle;
    private TextAwesome addPreviousShrink;

    private LinearLayout centerFrame;
    private TextAwesome modifyFrame;
    private TextAwesome deleteFrame;

    private FrameLayout bottomFrame;
    private LinearLayout nextFrame;
    private LinearLayout nextMoreFrame;
    private TextAwesome addNextPhotos;
    private TextAwesome addNextText;
    private TextAwesome addNextMore;
    private TextAwesome addNextCampaign;
    private TextAwesome addNextSubtitle;
    private TextAwesome addNextShrink;


    private FrameLayout frameContent;
    private ImageView frameImg;
    private TextView frameText;
    private LinearLayout campaignFrame;
    private TextView campaignContent;
    private LinearLayout productFrame;
    private RoundedImageView productImageView;
    private TextView productTextView;

    private OnClickListener btnClickListener;

    /**
     * Pixels between the tapped frame's window y and the preview's window y, set by
     * updateFrameInfo and reused by shrinkMenu to slide the preview back; it stays 0 until
     * updateFrameInfo runs.
     */
    private int ymoveValue = 0;

    private ImageLoader imageLoader;

    public AdvOperateMenu(Context context)
    {
        super(context);
        Init(context);
    }

    public AdvOperateMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }

    /**
     * Inflates adv_operate_menu into this view, caches its children and wires only the four more
     * and shrink buttons; both constructors call it, so every child view exists before any public
     * method runs.
     */
    private void Init(Context context)
    {
        imageLoader = ProviderFactory.getImageLoader();
        LayoutInflater.from(context).inflate(R.layout.adv_operate_menu, this);
        frameContent = (FrameLayout) findViewById(R.id.frameContent);
        topFrame = (FrameLayout) findViewById(R.id.topFrame);
        previousFrame = (LinearLayout) findViewById(R.id.previousFrame);
        previousMoreFrame = (LinearLayout) findViewById(R.id.previousMoreFrame);
        addPreviousPhotos = (TextAwesome) findViewById(R.id.addPreviousPhotosTextAwesome);
        addPreviousText = (TextAwesome) findViewById(R.id.addPreviousTextTextAwesome);
        addPreviousMore = (TextAwesome) findViewById(R.id.addPreviousMoreTextAwesome);
        addPreviousCampaign = (TextAwesome) findViewById(R.id.addPreviousCampaignTextAwesome);
        addPreviousSubtitle = (TextAwesome) findViewById(R.id.addPreviousSubtitleTextAwesome);
        addPreviousShrink = (TextAwesome) findViewById(R.id.previousShrinkMoreTextAwesome);


        centerFrame = (LinearLayout) findViewById(R.id.centerFrame);
        modifyFrame = (TextAwesome) findViewById(R.id.changeSourceTextAwesome);
        deleteFrame = (TextAwesome) findViewById(R.id.deleteTextAwesome);

        bottomFrame = (FrameLayout) findViewById(R.id.bottomFrame);
        nextFrame = (LinearLayout) findViewById(R.id.nextFrame);
        nextMoreFrame = (LinearLayout) findViewById(R.id.nextMoreFrame);
        addNextPhotos = (TextAwesome) findViewById(R.id.addNextPhotosTextAwesome);
        addNextText = (TextAwesome) findViewById(R.id.addNextTextTextAwesome);
        addNextMore = (TextAwesome) findViewById(R.id.addNextMoreTextAwesome);
        addNextCampaign = (TextAwesome) findViewById(R.id.addNextCampaignTextAwesome);
        addNextSubtitle = (TextAwesome) findViewById(R.id.addNextSubtitleTextAwesome);
        addNextShrink = (TextAwesome) findViewById(R.id.addNextShrinkMoreTextAwesome);

        // The previous and next rows share these three animations, but the more buttons load their
        // own left-out animation per row. curFrame and curMoreFrame tell the right-out listener
        // which row to hide.
        final Animation leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        final Animation rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
        final Animation rightOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);

        // The listener reads curMoreFrame when the animation ends, not when it starts, so it hides
        // whichever row the most recent click selected.
        rightOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                curMoreFrame.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        addPreviousMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // curFrame and curMoreFrame point at the row that the animations below act on.
                curFrame = previousFrame;
                curMoreFrame = previousMoreFrame;
                // The left-out listener is bound to previousFrame itself, so it hides this row
                // even if another click changes curFrame before the slide ends.
                curFrame.startAnimation(loadLeftOutAnimation(previousFrame));
                // The expanded row must be made visible before its slide-in starts, since the
                // shrink path leaves it INVISIBLE.
                curMoreFrame.setVisibility(VISIBLE);
                curMoreFrame.startAnimation(leftInAnimation);
            }
        });

        addPreviousShrink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                curFrame = previousFrame;
                curMoreFrame = previousMoreFrame;
                curMoreFrame.startAnimation(rightOutAnimation);
                // The main row was left INVISIBLE by its left-out listener, so it is shown again
                // before it slides back in.
                curFrame.setVisibility(VISIBLE);
                curFrame.startAnimation(rightInAnimation);
            }
        });

        addNextMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the upper row, applied to the row below the preview.
                curFrame = nextFrame;
                curMoreFrame = nextMoreFrame;
                curFrame.startAnimation(loadLeftOutAnimation(nextFrame));
                curMoreFrame.setVisibility(VISIBLE);
                curMoreFrame.startAnimation(leftInAnimation);
            }
        });

        addNextShrink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                curFrame = nextFrame;
                curMoreFrame = nextMoreFrame;
                curMoreFrame.startAnimation(rightOutAnimation);
                curFrame.setVisibility(VISIBLE);
                curFrame.startAnimation(rightInAnimation);
            }
        });

        frameImg = (ImageView)findViewById(R.id.phone_paper_image_content);
        frameText = (TextView)findViewById(R.id.phone_paper_text_content);
        campaignFrame = (LinearLayout)findViewById(R.id.campaignFrameInfo);
        campaignContent = (TextView)findViewById(R.id.phone_paper_campaign_content);
        productFrame = (LinearLayout)findViewById(R.id.productFrameInfo);
        productImageView = (RoundedImageView)findViewById(R.id.product_CoverImageView);
        productTextView = (TextView)findViewById(R.id.product_title);
    }

    /**
     * Builds a new push_left_out animation on each call, with an end listener that hides target;
     * one shared instance could hold only one listener and so only one target.
     */
    private Animation loadLeftOutAnimation(final View target)
    {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * One listener serves ten action buttons, so it must tell them apart by the clicked view; the
     * more and shrink buttons keep the handlers Init gave them.
     */
    public void setBtnClickListener(OnClickListener clickListener) {
        btnClickListener = clickListener;
        addPreviousPhotos.setOnClickListener(btnClickListener);
        addPreviousText.setOnClickListener(btnClickListener);
        addPreviousCampaign.setOnClickListener(btnClickListener);
        addPreviousSubtitle.setOnClickListener(btnClickListener);


        modifyFrame.setOnClickListener(btnClickListener);
        deleteFrame.setOnClickListener(btnClickListener);

        addNextPhotos.setOnClickListener(btnClickListener);
        addNextText.setOnClickListener(btnClickListener);
        addNextCampaign.setOnClickListener(btnClickListener);
        addNextSubtitle.setOnClickListener(btnClickListener);


    }

    /**
     * Hides both hints, the top row, the middle row and the preview with GONE, so they take no
     * space and only the bottom add row remains.
     */
    public void onlyShowAddNextBtns()
    {
        findViewById(R.id.topHintFrame).setVisibility(View.GONE);
        findViewById(R.id.bottomHintFrame).setVisibility(View.GONE);

        topFrame.setVisibility(View.GONE);

        centerFrame.setVisibility(View.GONE);
        frameContent.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.VISIBLE);
        showall = false;
    }

    /**
     * Shows the preview while the hints and rows become INVISIBLE rather than GONE, which keeps
     * their space so the preview stays where it will be once showAll reveals them.
     */
    public void showCenterContent()
    {
        frameContent.setVisibility(View.VISIBLE);
        findViewById(R.id.topHintFrame).setVisibility(View.INVISIBLE);
        findViewById(R.id.bottomHintFrame).setVisibility(View.INVISIBLE);

        topFrame.setVisibility(View.INVISIBLE);
        centerFrame.setVisibility(View.INVISIBLE);
        bottomFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes the hints and all three rows visible but leaves frameContent alone, so after
     * onlyShowAddNextBtns the preview stays GONE.
     */
    public void showAll()
    {
        showall = true;
        findViewById(R.id.topHintFrame).setVisibility(View.VISIBLE);
        findViewById(R.id.bottomHintFrame).setVisibility(View.VISIBLE);

        topFrame.setVisibility(View.VISIBLE);
        centerFrame.setVisibility(View.VISIBLE);
        bottomFrame.setVisibility(View.VISIBLE);
    }

    /**
     * framelocation must hold at least two entries, index 1 being the tapped frame's y in window
     * coordinates.
     */
    public void updateFrameInfo(PhonePaperFrameInfo info, int[] framelocation) {
        int[] orginalLocation = new int[2];
        // Type 2 shows an image, 3 a video placeholder, 0 and 1 text, 4 campaign text and 5 a
        // product image with its title; any other type leaves the previous content's visibility as
        // it was.
        switch (info.getType()){
            case 2:
                // image frame
                frameImg.setVisibility(VISIBLE);
                int radiuspx = Tools.dip2px(getContext(), 2 * 2.5f);
                orginalLocation[0] += radiuspx;
                frameText.setVisibility(GONE);
                campaignFrame.setVisibility(GONE);
                productFrame.setVisibility(GONE);

                String imagePath = info.getImagePath();
                if (imagePath.indexOf("http://") == 0 || imagePath.indexOf("https://") == 0){
                    imageLoader.displayImage(imagePath, frameImg, ProviderFactory.getImageSelectOptions());
                }else {
                    imageLoader.displayImage("file:///" + imagePath, frameImg, ProviderFactory.getImageContentOptions());
                }
                break;
            case 3:
                // video frame: show the default video placeholder
                frameText.setVisibility(GONE);
                campaignFrame.setVisibility(GONE);
                productFrame.setVisibility(GONE);
                frameImg.setVisibility(VISIBLE);
                frameImg.setImageResource(R.drawable.advertisement_default_video);
                break;
            case 0:
            case 1:
                //display text content
                frameText.setVisibility(VISIBLE);
                frameText.setText(info.getContent());
                campaignFrame.setVisibility(GONE);
                frameImg.setVisibility(GONE);
                productFrame.setVisibility(GONE);
                break;
            case 4:
                //display campaign content
                frameText.setVisibility(GONE);
                frameImg.setVisibility(GONE);
                productFrame.setVisibility(GONE);
                campaignFrame.setVisibility(VISIBLE);
                campaignContent.setText(info.getContent());
                break;
            case 5:
                // product frame
                frameText.setVisibility(GONE);
                campaignFrame.setVisibility(GONE);
                frameImg.setVisibility(GONE);
                productFrame.setVisibility(VISIBLE);
                // The product image path is passed as is, with no file prefix added.
                imageLoader.displayImage(info.getImagePath(), productImageView, ProviderFactory.getImageSelectOptions());
                productTextView.setText(info.getContent());
                break;
            default:
                break;
        }

        // Fills both entries of orginalLocation with the preview's current window x and y.
        frameContent.getLocationInWindow(orginalLocation);

        // Example: a tapped frame at y 900 and a preview at y 300 give 600, so the preview starts
        // 600 px lower and slides up to its own place.
        ymoveValue = framelocation[1] - orginalLocation[1];

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, framelocation[1] - orginalLocation[1], Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(500);

        // Fades from full to half opacity over the same 500 ms as the slide.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.5f);
        alphaAnimation.setDuration(500);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        // fillAfter keeps the end state, so after the animation the preview stays at half opacity
        // in its own position.
        animationSet.setFillAfter(true);
        frameContent.startAnimation(animationSet);

        // showAll runs only when the slide has finished, so the menus appear around a preview that
        // is already in place.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showAll();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void shrinkMenu(){
        // Slides the preview from offset 0 to ymoveValue, back toward the tapped frame; without
        // fillAfter that offset is not kept once the 500 ms end.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, ymoveValue);
        translateAnimation.setDuration(500);
        frameContent.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback is optional; with no listener set the animation simply ends.
                if (shrinkListener != null){
                    shrinkListener.shrinkMenuEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Set through setShrinkEndListener and null until then.
     */
    private ShrinkEndListener shrinkListener;

    public void setShrinkEndListener(ShrinkEndListener shrinkEndListener){
        shrinkListener = shrinkEndListener;
    }

    /**
     * Callback run once shrinkMenu's slide has ended.
     */
    public interface ShrinkEndListener{
        public void shrinkMenuEnd();
    }
}
