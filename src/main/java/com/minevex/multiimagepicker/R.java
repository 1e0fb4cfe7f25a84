package com.minevex.multiimagepicker;

public final class R {
    public static final class attr {
        public static final int assetName=0x7f0100bc;
        public static final int metaButtonBarButtonStyle=0x7f010038;
        public static final int metaButtonBarStyle=0x7f010037;
        public static final int panEnabled=0x7f0100bd;
        public static final int quickScaleEnabled=0x7f0100bf;
        public static final int src=0x7f0100bb;
        public static final int tileBackgroundColor=0x7f0100c0;
        public static final int zoomEnabled=0x7f0100be;
    }
    public static final class color {
        public static final int black_overlay=0x7f0d0019;
        public static final int btn_disable=0x7f0d0021;
        public static final int btn_mormal=0x7f0d0022;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0800cb;
        public static final int activity_vertical_margin=0x7f0800cc;
        public static final int folder_cover_size=0x7f080094;
        public static final int image_size=0x7f080095;
        public static final int space_size=0x7f080096;
    }
    public static final class drawable {
        public static final int bg_next_step_button=0x7f0200cc;
        public static final int bg_operation_button=0x7f0200ce;
        public static final int camera_change=0x7f02012e;
        public static final int camera_change_normal=0x7f02012f;
        public static final int camera_change_press=0x7f020130;
        public static final int camera_close=0x7f020131;
        public static final int camera_close_normal=0x7f020132;
        public static final int camera_close_press=0x7f020133;
        public static final int camera_flash_auto=0x7f020134;
        public static final int camera_flash_off=0x7f020135;
        public static final int camera_flash_on=0x7f020136;
        public static final int camera_grid_normal=0x7f020137;
        public static final int camera_grid_press=0x7f020138;
        public static final int camera_take_picture=0x7f020139;
        public static final int camera_take_picture_normal=0x7f02013a;
        public static final int camera_take_picture_press=0x7f02013b;
        public static final int default_error=0x7f02015f;
        public static final int grid=0x7f020170;
        public static final int ic_btn_selection_checked=0x7f02017a;
        public static final int ic_btn_selection_checked_lrg=0x7f02017b;
        public static final int ic_btn_selection_normal=0x7f02017c;
        public static final int ic_btn_selection_normal_lrg=0x7f02017d;
        public static final int ic_launcher=0x7f0201aa;
        public static final int ic_menu_camera=0x7f0201ad;
        public static final int ic_origin_selected=0x7f0201b4;
        public static final int ic_origin_unselected=0x7f0201b5;
        public static final int left_back=0x7f0201ef;
        public static final int title_bar=0x7f02024d;
    }
    public static final class id {
        public static final int cameraTextView=0x7f0e020a;
        public static final int checkImageView=0x7f0e0249;
        public static final int checkmark=0x7f0e020c;
        public static final int contentFragment=0x7f0e0074;
        public static final int gridView=0x7f0e023d;
        public static final int ib_camera_change=0x7f0e0070;
        public static final int ib_camera_close=0x7f0e006e;
        public static final int ib_camera_flash=0x7f0e006f;
        public static final int ib_camera_take_picture=0x7f0e0073;
        public static final int image=0x7f0e0045;
        public static final int leftButton=0x7f0e0248;
        public static final int locationImageContainer=0x7f0e0240;
        public static final int locationImageTextView=0x7f0e0242;
        public static final int locationSelectedImageView=0x7f0e0241;
        public static final int mask=0x7f0e020b;
        public static final int nextStepTextView=0x7f0e0246;
        public static final int originImageContainer=0x7f0e0243;
        public static final int originImageSelectedImageView=0x7f0e0244;
        public static final int originImageTextView=0x7f0e0245;
        public static final int operations=0x7f0e023f;
        public static final int photo=0x7f0e0275;
        public static final int photoView=0x7f0e01df;
        public static final int previewTextView=0x7f0e023c;
        public static final int reCapture=0x7f0e0276;
        public static final int rl_bottom=0x7f0e0072;
        public static final int rl_top=0x7f0e006d;
        public static final int scaleImageView=0x7f0e024a;
        public static final int sf_camera=0x7f0e006c;
        public static final int sf_focus=0x7f0e0071;
        public static final int timeLineTextView=0x7f0e023e;
        public static final int titleContainer=0x7f0e023b;
        public static final int titleTextView=0x7f0e018c;
        public static final int useThePhoto=0x7f0e0277;
        public static final int viewPager=0x7f0e0247;
    }
    public static final class layout {
        public static final int activity_camera=0x7f030019;
        public static final int activity_multi_image_picker=0x7f03001a;
        public static final int photo_preview=0x7f0300ac;
        public static final int list_item_camera=0x7f030084;
        public static final int list_item_image=0x7f030085;
        public static final int multi_image_fragment=0x7f030091;
        public static final int multi_image_picker_gallery=0x7f030092;
        public static final int multi_image_picker_gallery_fragment=0x7f030093;
    }
    public static final class string {
        public static final int app_name=0x7f070011;
        public static final int dummy_button=0x7f07044d;
        public static final int dummy_content=0x7f07044e;
        public static final int msg_too_many_image_selecte=0x7f07026a;
    }
    public static final class style {
        public static final int AppTheme=0x7f090085;
        public static final int ButtonBar=0x7f0900b2;
        public static final int ButtonBarButton=0x7f0900b3;
        public static final int FullscreenActionBarStyle=0x7f090010;
        public static final int FullscreenTheme=0x7f090011;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010037, 0x7f010038
        };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int[] SubsamplingScaleImageView = {
            0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be,
            0x7f0100bf, 0x7f0100c0
        };
        public static final int SubsamplingScaleImageView_assetName = 1;
        public static final int SubsamplingScaleImageView_panEnabled = 2;
        public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
        public static final int SubsamplingScaleImageView_src = 0;
        public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
        public static final int SubsamplingScaleImageView_zoomEnabled = 3;
    }
}
