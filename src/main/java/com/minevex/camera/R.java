package com.minevex.camera;

public final class R {
	public static final class attr {
		public static final int assetName = 0x7f0100bc;
		public static final int metaButtonBarButtonStyle = 0x7f010038;
		public static final int metaButtonBarStyle = 0x7f010037;
		public static final int panEnabled = 0x7f0100bd;
		public static final int quickScaleEnabled = 0x7f0100bf;
		public static final int src = 0x7f0100bb;
		public static final int tileBackgroundColor = 0x7f0100c0;
		public static final int zoomEnabled = 0x7f0100be;
	}
	public static final class color {
		public static final int black_overlay = 0x7f0d0019;
	}
	public static final class drawable {
		public static final int camera_change = 0x7f02012e;
		public static final int camera_change_normal = 0x7f02012f;
		public static final int camera_change_press = 0x7f020130;
		public static final int camera_close = 0x7f020131;
		public static final int camera_close_normal = 0x7f020132;
		public static final int camera_close_press = 0x7f020133;
		public static final int camera_flash_auto = 0x7f020134;
		public static final int camera_flash_off = 0x7f020135;
		public static final int camera_flash_on = 0x7f020136;
		public static final int camera_grid_normal = 0x7f020137;
		public static final int camera_grid_press = 0x7f020138;
		public static final int camera_take_picture = 0x7f020139;
		public static final int camera_take_picture_normal = 0x7f02013a;
		public static final int camera_take_picture_press = 0x7f02013b;
		public static final int grid = 0x7f020170;
		public static final int ic_launcher = 0x7f0201aa;
	}
	public static final class id {
		public static final int ib_camera_change = 0x7f0e0070;
		public static final int ib_camera_close = 0x7f0e006e;
		public static final int ib_camera_flash = 0x7f0e006f;
		public static final int ib_camera_take_picture = 0x7f0e0073;
		public static final int photo = 0x7f0e0275;
		public static final int reCapture = 0x7f0e0276;
		public static final int rl_bottom = 0x7f0e0072;
		public static final int rl_top = 0x7f0e006d;
		public static final int sf_camera = 0x7f0e006c;
		public static final int sf_focus = 0x7f0e0071;
		public static final int useThePhoto = 0x7f0e0277;
	}
	public static final class layout {
		public static final int activity_camera = 0x7f030019;
		public static final int photo_preview = 0x7f0300ac;
	}
	public static final class string {
		public static final int app_name = 0x7f070011;
		public static final int dummy_button = 0x7f07044d;
		public static final int dummy_content = 0x7f07044e;
	}
	public static final class style {
		public static final int AppTheme = 0x7f090085;
		public static final int ButtonBar = 0x7f0900b2;
		public static final int ButtonBarButton = 0x7f0900b3;
		public static final int FullscreenActionBarStyle = 0x7f090010;
		public static final int FullscreenTheme = 0x7f090011;
	}
	public static final class styleable {
		public static final int[] ButtonBarContainerTheme = {
			0x7f010037, 0x7f010038
		};
		public static final int[] SubsamplingScaleImageView = {
				0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be,
				0x7f0100bf, 0x7f0100c0
		};
		  public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
		  public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
		  public static final int SubsamplingScaleImageView_assetName = 1;
		  public static final int SubsamplingScaleImageView_panEnabled = 2;
		  public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
		  public static final int SubsamplingScaleImageView_src = 0;
		  public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
		  public static final int SubsamplingScaleImageView_zoomEnabled = 3;
		}
}
