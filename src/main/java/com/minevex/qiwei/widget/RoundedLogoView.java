/*
 * Circular avatar widget that shows one of three things in the same frame: an image, an icon
 * glyph, or short text taken from a user's name on a colour picked by gender and id. Most setters
 * hide the other two views and record the mode in showStatus, which setLogoViewBorder and
 * getBitmap consult. Image URLs are first looked up in a local cache file, and successful network
 * loads are written back to it. Text avatars are rendered to a bitmap and cached under a path
 * keyed by name, gender and id, so a later call with the same data shows the file instead. An
 * unread badge and a no-push overlay are switched on and off separately from the mode.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.LangUtils;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * 圆角图片控件
 */
public class RoundedLogoView extends FrameLayout {
    /**
     * Used for resource lookup and view rendering in the text-avatar and getBitmap paths.
     */
    private Context mContext;
    /**
     * Shared loader from ProviderFactory, used by every URL and cache-file path.
     */
    private ImageLoader imageLoader;

    /**
     * 三种显示状态
     */
    public static final int LOGOVIEW_STATUS_IMAGE = 0;// 显示URL图片
    public static final int LOGOVIEW_STATUS_TEXTAWE = 1;// 显示上传头像
    public static final int LOGOVIEW_STATUS_TEXTVIEW = 2;// 显示第一个字
    /**
     * The gender/name method, setLogoRoundedViewTextAwebyResId and the URL, resource-id and
     * bitmap setters set this to the mode they show. setLogoViewBorder and getBitmap both
     * branch on it.
     */
    private int showStatus = LOGOVIEW_STATUS_IMAGE;// 当前显示状态，默认为显示URL头像
    /**
     * These three fields hold the raw arguments of the last setLogoRoundedViewByGenderAndUid call,
     * before defaults are applied; getBitmap uses them to rebuild the same cache path.
     */
    private int showedUserGender;//当前显示的头像对应的用户性别
    private String showedUserName;//当前显示的头像对应的用户名
    private String showUserId;//当前显示的头像对应的用户ID

    // 用户头像(网络上图片)
    private CircleImageView logoRoundedView;

    /**
     * Placeholder used when a caller passes a non-positive image id.
     */
    private int defaultImageResId;

    private TextAwesome logoTextAwe;// 上传头像
    private TextView logoMsgCountTextView;// 未读数
    private FrameLayout logoImageLayout;// logoImageview容器
    private ImageView logoNoPushImageView;// 禁推icon
    private TextAwesome logoNoPushTextAwe;// 禁推
    private FrameLayout logoNoPushLayout;// 禁推容器
    private TextView logoRoundedTextView;// 第一个字

    public RoundedLogoView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundedLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflates the layout into this frame and starts in image mode with only the circular image
     * visible. The badge, the no-push overlay and the text and icon views stay hidden until a
     * setter shows them.
     */
    private void init(Context tContext, AttributeSet attributeSet) {
        mContext = tContext;
        imageLoader = ProviderFactory.getImageLoader();
        LayoutInflater.from(mContext).inflate(R.layout.roundedlogo, this);
        defaultImageResId = R.drawable.default_logo;
        showStatus = LOGOVIEW_STATUS_IMAGE;

        logoImageLayout = (FrameLayout) findViewById(R.id.logoImageLayout);
        logoTextAwe = (TextAwesome) findViewById(R.id.logoRoundedTextAwe);
        logoTextAwe.setVisibility(View.GONE);
        logoRoundedView = (CircleImageView) findViewById(R.id.logoRoundedImageView);
        logoMsgCountTextView = (TextView) findViewById(R.id.logoMsgCountTextView);
        logoMsgCountTextView.setVisibility(View.GONE);
        logoNoPushImageView = (ImageView) findViewById(R.id.logoNoPushImageView);
        logoNoPushImageView.setVisibility(View.GONE);
        logoNoPushLayout = (FrameLayout) findViewById(R.id.logoNoPushLayout);
        logoNoPushLayout.setVisibility(View.GONE);
        logoRoundedTextView = (TextView) findViewById(R.id.logoRoundedTextView);
        logoRoundedTextView.setVisibility(View.GONE);
        logoNoPushTextAwe = (TextAwesome) findViewById(R.id.logoRoundedTextAwe);
        logoNoPushTextAwe.setVisibility(View.GONE);
    }

    /**
     * Sizes the inner image container rather than this frame; null is ignored.
     */
    public void setRoundedLogoLayoutParams(LayoutParams layoutParams) {
        if (null != layoutParams) {
            logoImageLayout.setLayoutParams(layoutParams);
            logoImageLayout.invalidate();
        }
    }

    /**
     * Width and height are in pixels, as LayoutParams takes them.
     */
    public void setRoundedLogoSize(int width, int height) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        setRoundedLogoLayoutParams(layoutParams);
    }

    /**
     * 设置显示头像
     *
     * @param imageUrl 头像URL
     * @param repleaseImg 默认头像
     */
    public void setLogoRoundedViewImageByUrl(String imageUrl, int repleaseImg, boolean isThumb) {
        // A non-positive placeholder falls back to defaultImageResId; for example, 0 gives
        // default_logo.
        int tImageResId = repleaseImg;
        if (tImageResId <= 0) {
            tImageResId = defaultImageResId;
        }
        final int defaultImgResId = tImageResId;
        // The same placeholder is shown while loading, for an empty URI and on failure. RGB_565
        // uses two bytes per pixel instead of four and has no alpha channel.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(tImageResId) //
                .showImageForEmptyUri(tImageResId) //
                .showImageOnFail(tImageResId) //
                .cacheInMemory(true) //
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())//
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        logoRoundedTextView.setVisibility(View.GONE);
        logoTextAwe.setVisibility(View.GONE);
        logoRoundedView.setVisibility(View.VISIBLE);
        showStatus = LOGOVIEW_STATUS_IMAGE;

        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("/") || imageUrl.startsWith("file://")) {
                String tImageUrl = imageUrl.replace("file://", "");
                File tFile = new File(tImageUrl);
                if (tFile.exists()) {
                    tImageUrl = "file://" + tImageUrl;
                    imageLoader.displayImage(tImageUrl, logoRoundedView, displayImageOptions);
                    return;
                }
            }
            // Cache file derived from the URL. The load listeners below write to it, so a later
            // call for the same URL is served from disk.
            final String logoFilepath = Tools.getLogoImagePath(imageUrl);
            File file = new File(logoFilepath);
            if (file.exists()) {
                String localImageUrl = "file:///" + logoFilepath;
                imageLoader.displayImage(localImageUrl, logoRoundedView, displayImageOptions);
            } else {
                // Thumbnail mode requests the URL that Tools.getThumbUrl derives, yet both
                // branches save to the same logoFilepath, which is keyed by the original URL.
                if (isThumb) {
					String thumbImageUrl = Tools.getThumbUrl(imageUrl);
					imageLoader.displayImage(thumbImageUrl, logoRoundedView, displayImageOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// 失败本地使用默认图片
							logoRoundedView.setImageResource(defaultImgResId);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// 图片加载成功后缓存到本地
							Drawable drawable = logoRoundedView.getDrawable();
							// The image is saved only when the view holds a RoundedDrawable; for
							// any other drawable nothing is cached, and the next call loads from
							// the network again.
							if (drawable instanceof RoundedDrawable) {
								RoundedDrawable roundedDrawable = (RoundedDrawable) drawable;
								Bitmap bitmap = roundedDrawable.getBitmap();
								Tools.saveBitmapToFileNotRecycle(bitmap, logoFilepath);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				} else {
					// Full-size variant; it matches the thumbnail branch except for the URL
					// requested.
					imageLoader.displayImage(imageUrl, logoRoundedView, displayImageOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// 失败本地使用默认图片
							logoRoundedView.setImageResource(defaultImgResId);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// 图片加载成功后缓存到本地
							Drawable drawable = logoRoundedView.getDrawable();
							if (drawable instanceof RoundedDrawable) {
								RoundedDrawable roundedDrawable = (RoundedDrawable) drawable;
								Bitmap bitmap = roundedDrawable.getBitmap();
								Tools.saveBitmapToFileNotRecycle(bitmap, logoFilepath);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
				}
            }
        } else {
            // With no URL, repleaseImg is applied as passed, without the fallback to
            // defaultImageResId used above.
            logoRoundedView.setImageResource(repleaseImg);
        }
    }

    /**
     * Defaults to thumbnail loading.
     */
    public void setLogoRoundedViewImageByUrl(String imageUrl, int repleaseImg) {
        setLogoRoundedViewImageByUrl(imageUrl, repleaseImg, true);
    }

    /**
     * 设置显示头像
     *
     * @param resId 资源ID
     */
    public void setLogoRoundedViewImageByResId(int resId) {
        // Non-positive ids are ignored and leave both the view and the mode unchanged.
        if (resId > 0) {
            logoTextAwe.setVisibility(View.GONE);
            logoRoundedTextView.setVisibility(View.GONE);
            logoRoundedView.setVisibility(View.VISIBLE);
            showStatus = LOGOVIEW_STATUS_IMAGE;
            logoRoundedView.setImageResource(resId);
        }
    }

    /**
     * 按照性别、用户名设置显示头像
     *
     * @param userName 用户名
     * @param userGender 0：不限，1：男，2：女
     * @param userId 用户ID
     */
    public void setLogoRoundedViewByGenderAndUid(String userName, int userGender,
                                                 String userId) {
        // Stored before any branch so that getBitmap can rebuild the cache path later.
        showedUserName = userName;
        showUserId = userId;
        showedUserGender = userGender;
        // The path uses the raw arguments, not the defaults applied below.
        String logoFilepath = Tools.getNameUserIdGenderLogoImagePath(userName, userGender, userId);
        File file = new File(logoFilepath);
        if (file.exists()) {
            // No disk caching here, since the source is already a local file.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder() //
                    .cacheInMemory(true) //
                    .considerExifParams(true).displayer(new SimpleBitmapDisplayer())//
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            logoRoundedTextView.setVisibility(View.GONE);
            logoRoundedView.setVisibility(View.VISIBLE);
            logoTextAwe.setVisibility(View.GONE);

            showStatus = LOGOVIEW_STATUS_IMAGE;
            imageLoader.displayImage("file:///" + logoFilepath, logoRoundedView,
                    displayImageOptions);
        } else {
            // Empty names and ids get defaults, and a negative gender becomes 0, so the substring
            // steps below have at least one character to read.
            String mUserName = userName;
            int mUserGender = userGender;
            String mUserId = userId;
            if (StringUtils.isEmpty(userName)) {
                // 默认为【佚名】
                mUserName = "佚名";
            }
            if (userGender < 0) {
                mUserGender = 0;
            }
            if (StringUtils.isEmpty(userId)) {
                mUserId = "0";
            }
            logoTextAwe.setVisibility(View.GONE);
            logoRoundedView.setVisibility(View.GONE);

            showStatus = LOGOVIEW_STATUS_TEXTVIEW;
            logoRoundedTextView.setVisibility(View.VISIBLE);

            // The first character decides which script rule builds the displayed text.
            int langStyle = LangUtils.getLangStyle(mUserName.substring(0, 1));
            String showName = "";
            switch (langStyle) {
                case LangUtils.LANG_OTHER:
                    // Other scripts show at most the first three characters; a shorter name is
                    // shown whole.
                    if (mUserName.length() < 3) {
                        showName = mUserName;
                    } else {
                        showName = mUserName.substring(0, 3);
                    }
                    break;
                case LangUtils.LANG_CHINESE:
                case LangUtils.LANG_JAPANESE:
                case LangUtils.LANG_KOREAN:
                    // CJK names drop everything from the first '(' on. Then they show the last
                    // character if fewer than three remain, or the last two otherwise; for
                    // example, a four-character name followed by "(dept)" shows its third and
                    // fourth characters.
                    int index = mUserName.indexOf("(");
                    String tNameStr = mUserName;
                    if (index > -1) {
                        tNameStr = mUserName.substring(0, index);
                    }
                    if (tNameStr.length() < 3) {
                        showName = tNameStr.substring(tNameStr.length() - 1,
                                tNameStr.length());
                    } else {
                        showName = tNameStr.substring(tNameStr.length() - 2,
                                tNameStr.length());
                    }
                    break;
                case LangUtils.LANG_LATIN:
                    // Style 1 takes the first letter plus the letter after the first "." or,
                    // failing that, the first space, then uppercases them. For example, "john
                    // smith" gives "JS"; with nothing after that "." or space, "john." gives "J".
                    int end = mUserName.indexOf(".");
                    if (end == -1) {
                        end = mUserName.indexOf(" ");
                    }
                    if (end == -1 || end == mUserName.length() - 1) {
                        showName = mUserName.substring(0, 1);
                    } else {
                        showName = mUserName.substring(0, 1);
                        showName = showName + mUserName.substring(end + 1, end + 2);
                    }
                    showName = showName.toUpperCase();
                    break;
            }

            // 按性别选择背景色前缀
            String resName = "";
            // Gender 0 is neutral, 1 is male, and any other value, including 2, is female.
            if (mUserGender == 0) {
                resName = "bg_logo_nosex_";
            } else if (mUserGender == 1) {
                resName = "bg_logo_male_";
            } else {
                resName = "bg_logo_female_";
            }
            // The colour index is the id's last digit mod 5. For example, id "1027" with gender 1
            // gives 7 % 5 = 2 and the drawable bg_logo_male_2.
            String lastOne = mUserId.substring(mUserId.length() - 1,
                    mUserId.length());
            int colorId = Integer.valueOf(lastOne) % 5;
            resName = resName + colorId;
            // Any exception from the lookup is dropped, and rendering continues with the view as
            // it stands.
            try {
                String packageName = mContext.getPackageName();
                // Looked up by name at runtime. getIdentifier returns 0 when no such drawable
                // exists, and then neither the background nor the text is set.
                int bgResId = mContext.getResources().getIdentifier(resName,
                        "drawable", packageName);
                if (bgResId > 0) {
                    logoRoundedTextView.setBackgroundResource(bgResId);
                    logoRoundedTextView.setText(showName);
                }
            } catch (Exception e) {
            }
            // The text view is rendered to a bitmap and written to the cache path, so the next
            // call with the same arguments takes the file branch above.
            Bitmap bitmap = Tools.convertViewToBitmap(mContext, logoRoundedTextView);
            // 保存到缓存文件夹中
            Tools.saveBitmapToFile(bitmap, logoFilepath);
        }
    }

    /**
     * 设置上传头像
     *
     * @param resId 资源ID
     */
    public void setLogoRoundedViewTextAwebyResId(int resId) {
        // Switches to icon mode; a non-positive id changes nothing.
        if (resId > 0) {
            logoTextAwe.setVisibility(View.VISIBLE);
            logoRoundedView.setVisibility(View.GONE);
            logoRoundedTextView.setVisibility(View.GONE);

            showStatus = LOGOVIEW_STATUS_TEXTAWE;
            logoTextAwe.setText(resId);
        }
    }

    /**
     * 设置背景色
     *
     * @param resId 资源ID
     */
    public void setLogoRoundedViewTextAweBackgroundByResId(int resId) {
        // Shows the icon view but leaves showStatus as it was, so setLogoViewBorder and getBitmap
        // keep following the previous mode.
        if (resId > 0) {
            logoRoundedView.setVisibility(View.GONE);
            logoRoundedTextView.setVisibility(View.GONE);
            logoTextAwe.setVisibility(View.VISIBLE);
            logoTextAwe.setBackgroundResource(resId);
        }
    }

    /**
     * 设置背景色
     *
     * @param bgColorDrawable 背景色Drawable
     */
    public void setLogoRoundedViewTextAweBackgroundByDrawable(Drawable bgColorDrawable) {
        // Like the resource variant, this does not update showStatus, and a null drawable clears
        // the background.
        logoRoundedView.setVisibility(View.GONE);
        logoRoundedTextView.setVisibility(View.GONE);
        logoTextAwe.setVisibility(View.VISIBLE);
        // setBackground exists only from API 16 (JELLY_BEAN); older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            logoTextAwe.setBackgroundDrawable(bgColorDrawable);
		} else {
			logoTextAwe.setBackground(bgColorDrawable);
		}
    }

    /**
     * 设置Bitmap显示头像
     *
     * @param bm 图片Bitmap
     */
    public void setLogoRoundedViewImageBitmap(Bitmap bm) {
        logoTextAwe.setVisibility(View.GONE);
        logoRoundedTextView.setVisibility(View.GONE);
        logoRoundedView.setVisibility(View.VISIBLE);
        showStatus = LOGOVIEW_STATUS_IMAGE;
        // A null bitmap falls back to default_logo.
        if (null != bm) {
            logoRoundedView.setImageBitmap(bm);
        } else {
            logoRoundedView.setImageResource(R.drawable.default_logo);
        }
    }

    /**
     * 设置边框
     *
     * @param color 边框颜色
     * @param boradWidth 边框宽度 1 或 2 ...
     */
    public void setLogoViewBorder(int color, int boradWidth) {
        // Image mode uses the CircleImageView's own border. The other modes stroke the view's
        // background, which must then be a GradientDrawable or the cast throws ClassCastException.
        if (showStatus == LOGOVIEW_STATUS_IMAGE) {
            logoRoundedView.setBorderWidth(boradWidth);
            logoRoundedView.setBorderColor(color);
        } else if (showStatus == LOGOVIEW_STATUS_TEXTAWE) {
            // mutate() gives this view its own drawable state, so the stroke does not spread to
            // other views that use the same background resource.
            GradientDrawable gd = (GradientDrawable) logoTextAwe.getBackground().mutate();
            gd.setStroke(boradWidth, color);
            logoTextAwe.setBackgroundDrawable(gd);
        } else if (showStatus == LOGOVIEW_STATUS_TEXTVIEW) {
            GradientDrawable gd = (GradientDrawable) logoRoundedTextView.getBackground().mutate();
            gd.setStroke(boradWidth, color);
            logoRoundedTextView.setBackgroundDrawable(gd);
        }
    }

    /**
     * 设置边框颜色（边框宽2dp）
     *
     * @param color 边框颜色
     */
    public void setLogoRoundedViewBorderColor(int color) {
        // 2dp is converted to pixels and truncated; for example, density 1.5 gives 3 and density
        // 2.75 gives 5.
        setLogoViewBorder(color, (int) (2 * getResources().getDisplayMetrics().density));
    }

    /**
     * 设置显示消息数
     *
     * @param msgCount 消息数
     */
    public void setLogoRoundedViewMsgCount(int msgCount) {
        // Counts above 99 show "N" and 1 to 99 show the number; zero or a negative count clears
        // and hides the badge.
        if (msgCount > 99) {
            logoMsgCountTextView.setVisibility(View.VISIBLE);
            logoMsgCountTextView.setText("N");
        } else if (msgCount > 0) {
            logoMsgCountTextView.setVisibility(View.VISIBLE);
            logoMsgCountTextView.setText(msgCount + "");
        } else {
            logoMsgCountTextView.setText("");
            logoMsgCountTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置显示消息数
     *
     * @param msgCountStr 消息数
     */
    public void setLogoRoundedViewMsgCount(String msgCountStr) {
        // Unlike the int variant, this always shows the badge, even for an empty string.
        logoMsgCountTextView.setVisibility(View.VISIBLE);
        logoMsgCountTextView.setText(msgCountStr);
    }

    /**
     * 设置禁推显示
     *
     * @param noPush true:显示禁推图标
     */
    public void setLogoRoundedViewNoPush(boolean noPush) {
        if (noPush) {
            logoNoPushLayout.setVisibility(View.VISIBLE);
        } else {
            logoNoPushLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取图片
     *
     * @return 当前显示的头像图片
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // For a BitmapDrawable this returns the bitmap the view draws with, not a copy.
        if (showStatus == LOGOVIEW_STATUS_IMAGE) {
            Drawable drawable = logoRoundedView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable instanceof NinePatchDrawable) {
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
				bitmap = Bitmap.createBitmap(w, h, config);
				Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
            } else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_logo);
            }
        } else if (showStatus == LOGOVIEW_STATUS_TEXTVIEW) {
            // This reads the cache file of the last name, gender and id set on this view. If there
            // is no such file, the text view is rendered.
            String logoFilepath = Tools.getNameUserIdGenderLogoImagePath(showedUserName, showedUserGender, showUserId);
            File file = new File(logoFilepath);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(logoFilepath);
            } else {
                bitmap = Tools.convertViewToBitmap(mContext, logoRoundedTextView);
            }
        } else {
            // Icon mode renders the icon view itself.
            bitmap = Tools.convertViewToBitmap(mContext, logoTextAwe);
        }
        return bitmap;
    }
}
