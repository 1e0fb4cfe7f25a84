/*
 * Shows one company entry on a staff detail page: its logo, its name, one line per group the staff
 * member belongs to, and optional rows for virtual phone, fixed phone, company directory and
 * contact. Both constructors inflate the same layout, build the logo image options, look up the
 * child rows and set their first visibility from hide flags. setStaffCorpInfo then fills the
 * views, hides rows further when data is missing or the role lacks rights, and stores the company
 * id, virtual number or fixed number as view tags. createGroupInfoView appends one inflated row
 * per group to groupContainer.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.contact.StaffDetailCorpInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * CorpView自定义控件
 */
public class StaffDetailCorpView extends LinearLayout {
    /**
     * CorpLogo
     */
    private RoundedImageView corpLogoImageView;
    /**
     * CorpName
     */
    private TextView corpNameTextView;
    /**
     * GroupInfos容器
     */
    private LinearLayout groupContainer;
    /**
     * Context对象
     */
    private Context mContext;
    /**
     * Corp虚拟手机
     */
    private View vpmnLayout;
    /**
     * 固定电话
     */
    private View fixedTelephoneLayout;
    /**
     * 联系我们layout
     */
    private View corpContactLayout;
    /**
     * 企业通讯录layout
     */
    private View staffCircleLayout;
    /**
     * 虚拟手机隐藏标志位
     */
    private boolean hideVpmn;
    /**
     * 联系我们隐藏标志位
     */
    private boolean hideContact;
    /**
     * 企业通讯录隐藏标志位
     */
    private boolean hideCircle;
    /**
     * 固定电话隐藏标志位
     */
    private boolean hideFixedTel;

    /**
     * Logo loading options: ic_corp is shown while loading, for an empty URI and on failure, and
     * decoded images use RGB_565 and are cached in memory and on disk.
     */
    DisplayImageOptions corpLogoOptions;

    /**
     * Shared loader obtained from ProviderFactory; displayImage works asynchronously and fills
     * corpLogoImageView later.
     */
    ImageLoader imageLoader;

    /**
     * 构造函数
     *
     * @param context       context
     * @param hide_vpmn_all 隐藏vpmn标记
     */
    public StaffDetailCorpView(Context context, boolean hide_vpmn_all) {
        // This constructor hides the vpmn row when hide_vpmn_all is set, starts with the
        // fixed-phone and circle rows visible and the contact row hidden. When hideVpmn is set,
        // group backgrounds are cleared. setStaffCorpInfo can only hide rows further.
        super(context);
        // Inflating with this as root attaches the item layout, so the findViewById calls below
        // search its children.
        LayoutInflater.from(context).inflate(R.layout.staff_detail_corp_item, this);
        corpLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_corp)
                .showImageForEmptyUri(R.drawable.ic_corp)
                .showImageOnFail(R.drawable.ic_corp) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer())
                // 图片显示方式
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        mContext = context;
        imageLoader = ProviderFactory.getImageLoader();
        hideVpmn = hide_vpmn_all;

        corpLogoImageView = (RoundedImageView) findViewById(R.id.corpImageView);
        corpNameTextView = (TextView) findViewById(R.id.corpNameTextView);
        groupContainer = (LinearLayout) findViewById(R.id.groupContainer);
        vpmnLayout = findViewById(R.id.vpmnLayout);
        fixedTelephoneLayout = findViewById(R.id.fixedTelephoneLayout);
        staffCircleLayout = findViewById(R.id.staffCircleLayout);
        corpContactLayout = findViewById(R.id.corpContactLayout);

        hideVpmn = hide_vpmn_all;

        hideFixedTel = false;
        hideCircle = false;
        hideContact = true;
        if (hideVpmn) {
            vpmnLayout.setVisibility(View.GONE);
        } else {
            vpmnLayout.setVisibility(View.VISIBLE);
        }
        if (hideFixedTel) {
            fixedTelephoneLayout.setVisibility(View.GONE);
        } else {
            fixedTelephoneLayout.setVisibility(View.VISIBLE);
        }
        if (hideCircle) {
            staffCircleLayout.setVisibility(View.GONE);
        } else {
            staffCircleLayout.setVisibility(View.VISIBLE);
        }
        if (hideContact) {
            corpContactLayout.setVisibility(View.GONE);
        } else {
            corpContactLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 构造函数
     *
     * @param context       context
     * @param hide_vpmn     隐藏vpmn标记
     * @param hide_fixed    隐藏固定电话标记
     * @param hide_circle   隐藏企业通讯录标记
     * @param hide_contacts 隐藏联系我们标记
     */
    public StaffDetailCorpView(Context context, boolean hide_vpmn, boolean hide_fixed, boolean hide_circle,
                               boolean hide_contacts) {
        // Same setup as the other constructor, but every row's starting visibility comes from its
        // own flag instead of fixed defaults.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.staff_detail_corp_item, this);
        corpLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_corp)
                .showImageForEmptyUri(R.drawable.ic_corp)
                .showImageOnFail(R.drawable.ic_corp) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer())
                // 图片显示方式
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();

        mContext = context;
        imageLoader = ProviderFactory.getImageLoader();
        corpLogoImageView = (RoundedImageView) findViewById(R.id.corpImageView);
        corpNameTextView = (TextView) findViewById(R.id.corpNameTextView);
        groupContainer = (LinearLayout) findViewById(R.id.groupContainer);
        vpmnLayout = findViewById(R.id.vpmnLayout);
        fixedTelephoneLayout = findViewById(R.id.fixedTelephoneLayout);
        staffCircleLayout = findViewById(R.id.staffCircleLayout);
        corpContactLayout = findViewById(R.id.corpContactLayout);
        hideVpmn = hide_vpmn;
        hideFixedTel = hide_fixed;
        hideCircle = hide_circle;
        hideContact = hide_contacts;
        // GONE removes a row from the layout entirely rather than leaving a blank gap as INVISIBLE
        // would.
        if (hideVpmn) {
            vpmnLayout.setVisibility(View.GONE);
        } else {
            vpmnLayout.setVisibility(View.VISIBLE);
        }
        if (hideFixedTel) {
            fixedTelephoneLayout.setVisibility(View.GONE);
        } else {
            fixedTelephoneLayout.setVisibility(View.VISIBLE);
        }
        if (hideCircle) {
            staffCircleLayout.setVisibility(View.GONE);
        } else {
            staffCircleLayout.setVisibility(View.VISIBLE);
        }
        if (hideContact) {
            corpContactLayout.setVisibility(View.GONE);
        } else {
            corpContactLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Staff中的Corp信息
     *
     * @param corpInfo Corp信息对象
     * @param staffId  员工ID
     */
    public void setStaffCorpInfo(StaffDetailCorpInfo corpInfo, String staffId) {
        // corpInfo and its group list must be non-null; a null or empty logo URL makes the loader
        // show ic_corp.
        imageLoader.displayImage(corpInfo.getCorpLogoUrl(), corpLogoImageView, corpLogoOptions);
        corpNameTextView.setText(corpInfo.getCorpName());

        // 若存在组信息，则将组信息添加到GroupView中
        if (corpInfo.getGroupInfos().size() > 0) {
            // Rows are appended to groupContainer; rows from an earlier call are not removed.
            for (StaffDetailCorpInfo.StaffDetailGroupInfo groupInfo : corpInfo.getGroupInfos()) {
                createGroupInfoView(groupInfo);
            }
        } else {
            // With no groups a placeholder group is built so one row still appears, reading 未分组 :
            // 未记录职位 once createGroupInfoView joins name and work.
            StaffDetailCorpInfo.StaffDetailGroupInfo groupInfo = new StaffDetailCorpInfo.StaffDetailGroupInfo();
            groupInfo.setGroupName("未分组");
            groupInfo.setWork("未记录职位");
            createGroupInfoView(groupInfo);
        }
        staffCircleLayout.setTag(corpInfo.getCorpId());
        // A null or "0" number hides the row; the tag below is stored either way, possibly null.
        if (corpInfo.getVpmn() == null || corpInfo.getVpmn().equals("0")) {
            vpmnLayout.setVisibility(View.GONE);
        }
        vpmnLayout.setTag(corpInfo.getVpmn());
        // The empty branch leaves the row as it is; the row is hidden when the number is null,
        // "0", empty or only whitespace, e.g. "  " trims to length 0 and hides it.
        if (corpInfo.getFixedPhone() != null && !corpInfo.getFixedPhone().equals("0") && corpInfo.getFixedPhone().length() > 0
                && corpInfo.getFixedPhone().trim().length() > 0) {
        } else {
            fixedTelephoneLayout.setVisibility(View.GONE);
        }
        fixedTelephoneLayout.setTag(corpInfo.getFixedPhone());

        // 检查是否是组织负责人，显示"联系我们"一项
        if ((corpInfo.getUserRole() & 2) == 0 && (corpInfo.getUserRole() & 1) == 0) {
            corpContactLayout.setVisibility(View.GONE);
        }

        //设置联系我们按钮的corp标志，方便点击时区分点击的哪个corp
        corpContactLayout.setTag(corpInfo.getCorpId());
    }

    /**
     * 创建Staff所在的Group信息展现VIEW
     *
     * @param groupInfo 展现信息
     */
    private void createGroupInfoView(StaffDetailCorpInfo.StaffDetailGroupInfo groupInfo) {
        // Passing this as parent with attachToRoot false gives the row this view's layout params
        // without adding it here; it is added to groupContainer at the end.
        View groupView = LayoutInflater.from(getContext()).inflate(R.layout.staff_detail_group_item, this, false);
        TextView staffGroupJobTextView = (TextView) groupView.findViewById(R.id.staffGroupJobTextView);

        // The text is "group name : work"; a null or blank work uses msg_no_work, so group A with
        // work "  " shows "A : " followed by that string.
        String groupJobStr = groupInfo.getGroupName() + " : ";
        if (groupInfo.getWork() == null || groupInfo.getWork().trim().length() == 0) {
            groupJobStr += mContext.getString(R.string.msg_no_work);
        } else {
            groupJobStr += groupInfo.getWork();
        }
        staffGroupJobTextView.setText(groupJobStr);

        // With hideVpmn set, the container background becomes fully transparent (alpha 0); this
        // repeats for each added group with the same result.
        if (hideVpmn) {
            int color = Color.argb(0x00, 0, 0, 0);
            groupContainer.setBackgroundColor(color);
        }
        groupContainer.addView(groupView);
    }
}
