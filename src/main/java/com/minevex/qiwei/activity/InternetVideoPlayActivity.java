/*
 * Plays a video from the URL in the VIDEOURL extra inside a VideoView with a media controller. A
 * non-cancelable spinner stays up until the player reports prepared or an error. A zero-delay
 * Timer task posts a message to a Handler created on the main thread, so videoView.start() runs on
 * the UI thread after onCreate has set everything up. The loading dialog is created last in
 * onCreate, and the prepared and error listeners dismiss it.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class InternetVideoPlayActivity extends BaseActivity {
	private ProgressDialog dialog;
	private VideoView videoView;
	
	private Toolbar toolbar;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internet_video_play);
		Tools.addActivity(this);
		initToolbar();
		
		Intent intent = getIntent();
		String url = intent.getExtras().getString("VIDEOURL");
		videoView = (VideoView) findViewById(R.id.internet_video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();

		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// dialog is assigned at the end of onCreate, before any player callback
						// can arrive on the main thread.
						dialog.dismiss();
					}
				});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				if(null != dialog)
				{
					dialog.dismiss();
				}
				
				// Returning false leaves the error unhandled by this listener, so VideoView's own
				// error handling still runs.
				return false;
			}
		});
		
		// 通过 Handler 在主线程开始播放
		startPlaybackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				// The value 100 is the only code the TimerTask below sends. Any other arg1 is
				// ignored.
				case 100:
					videoView.start();
					break;
				default:
					break;
				}
			}
		};
		
		TimerTask task = null;
		task = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's thread, so it only posts a message and leaves the
				// actual start to the Handler.
				Message msg;
				msg = startPlaybackHandler.obtainMessage();
				msg.arg1 = 100;
				startPlaybackHandler.sendMessage(msg);
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 0);

		createLoadingDialog();
	}
	
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText("视频播放");
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// 只显示 Toolbar 顶部的 title
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InternetVideoPlayActivity.this.finish();
			}
		});

	}

	private void createLoadingDialog() {
		dialog = new ProgressDialog(InternetVideoPlayActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("视频加载中...");
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				videoView.stopPlayback();
			}
		});

		dialog.show();
	}

	private Handler startPlaybackHandler;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Tools.removeActivity(this);
    // The spinner is dismissed here if still visible, so its window does not outlive the activity.
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

}
