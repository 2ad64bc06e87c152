/*
 * Shows the app's dialogs: an update prompt, a progress dialog that downloads and installs a
 * package, a no-network notice and an exit confirmation. The update flow runs showUpdateDialog and
 * then, on confirm, showDownloadDialog. That starts a background thread which writes the file to
 * external storage and reports through a static Handler, which hands the file to the installer at
 * the end. Declining, pressing back or cancelling sends LogoActivity.INIT_SUCCESS to the caller's
 * handler so start-up continues. Dialogs, counters and the context are static fields shared by all
 * calls, so showUpdateDialog must run before the download methods use mContext.
 */
package com.qualatec.piaolalayx.ability;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatec.piaolalayx.R;
import com.qualatec.piaolalayx.ui.LogoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 弹出对话框的有关类
 */
public class DialogUtil {

	private static AlertDialog.Builder builder;
	public static AlertDialog alertDialog;
	/**
	 * Set by showUpdateDialog; showDownloadDialog uses it to inflate views and installApk uses it
	 * to start the installer.
	 */
	private static Context mContext;

	/**
	 * 显示升级提示框
	 * 
	 * @param context
	 *            调用该方法时的activity
	 * @param url
	 *            升级包地址，为空时直接发送LogoActivity.INIT_SUCCESS
	 * @param content
	 *            提示内容
	 * @param handler
	 *            取消或不升级时接收LogoActivity.INIT_SUCCESS
	 */
	public static void showUpdateDialog(Context context, String url, String content,
			final Handler handler) {
		// With no package address, no prompt is shown and start-up continues at once. The download
		// itself reads SettingUtil.version.url, so url here only decides whether the prompt
		// appears.
		if (url == null || "".equals(url)) {
			handler.sendEmptyMessage(LogoActivity.INIT_SUCCESS);
			return;
		}
		mContext = context;
		builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.normal_dialog,
				null);
		TextView messageView = (TextView) view.findViewById(R.id.msgcontent);
		Button button1 = (Button) view.findViewById(R.id.button_1);
		Button button2 = (Button) view.findViewById(R.id.button_2);
		messageView.setText(content);
		// Confirm closes the prompt and opens the progress dialog, which starts the download;
		// INIT_SUCCESS is then sent only if that download is cancelled.
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				showDownloadDialog(handler);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alertDialog != null) {
					handler.sendEmptyMessage(LogoActivity.INIT_SUCCESS);
					alertDialog.dismiss();
				}
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
		// The content is replaced after show() because an AlertDialog installs its own layout when
		// first shown, which would overwrite a view set earlier.
		alertDialog.getWindow().setContentView(view);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back without key repeat lets start-up continue. Returning true for every key
				// means the dialog never handles keys itself, so the only way out by key is this
				// branch.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					handler.sendEmptyMessage(LogoActivity.INIT_SUCCESS);
					dialog.dismiss();
				}
				return true;
			}
		});

	}

	// --------以下为文件下载process-----------
	private static Dialog downloadDialog;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Download state is written by the download thread and read by mHandler: progress is in
	 * percent, while totalLen and updateLen are in kilobytes.
	 */
	private static int progress;
	private static int totalLen;
	private static int updateLen;
	private static ProgressBar mProgress;
	private static TextView progressTextView;
	private static final String savePath = Environment
			.getExternalStorageDirectory() + "/piaolala/";
	private static final String saveFileName = savePath
			+ "UpdatePiaolala.apk";
	private static Thread downLoadThread;
	/**
	 * Set by the cancel button and checked after each chunk; downloadApk resets it so an earlier
	 * cancel does not stop a new download.
	 */
	private static boolean interceptFlag = false;

	// 更新下载进度及通知安装
	private static Handler mHandler = new Handler() {
		// The Handler is built without a Looper, so it runs on the Looper of the thread that
		// loaded this class. The download thread sends messages here instead of touching widgets
		// directly.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				progressTextView.setText(updateLen + "K/" + totalLen + "K");
				break;
			case DOWN_OVER:
				installApk();
				break;
			default:
				break;
			}
		}
	};

	private static void downloadApk() {
		interceptFlag = false;
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	private static Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(SettingUtil.version.url);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Content length is in bytes. For example, 2,048,000 gives totalLen 2000; after
				// 1,024,000 bytes, progress is 50 and the text reads 1000K/2000K.
				int length = conn.getContentLength();
				totalLen = length / 1024;
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				// Reads 1 KB chunks until read returns zero or less, which sends DOWN_OVER and
				// starts the installer. If interceptFlag is set first, the loop ends with the
				// partial file kept and no install.
				do {
					int numread = is.read(buf);
					count += numread;
					updateLen = count / 1024;
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	// 下载完成安装应用程序
	private static void installApk() {
		File apkfile = new File(saveFileName);
		// Nothing happens if the package file was never written.
		if (!apkfile.exists()) {
			return;
		}
		// Opens the saved file with the package-archive MIME type so the system offers to install
		// it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);

	}

	// 显示下载的进度
	private static void showDownloadDialog(final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.progress_layout, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		progressTextView = (TextView) v.findViewById(R.id.progress_text);
		Button button = (Button) v.findViewById(R.id.progress_cancer);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling lets start-up continue and sets the flag that stops the download
				// thread after its current chunk.
				handler.sendEmptyMessage(LogoActivity.INIT_SUCCESS);
				downloadDialog.dismiss();
				interceptFlag = true;
			}
		});

		downloadDialog = builder.create();
		downloadDialog.show();
		downloadDialog.getWindow().setContentView(v);
		// The download starts as soon as the dialog is on screen.
		downloadApk();
	}

	// --------以上为文件下载process-----------

	/**
	 * 弹出提示对话框
	 * 
	 * @param activity
	 *            调用该方法的activity
	 */
	public static void showTips(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("提示");
		builder.setMessage("网络连接失败，请先开启网络");
		// Opens the system wireless settings screen so the user can turn on a network.
		builder.setPositiveButton("现在去开启",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		// Closes the notice and then ends the app through AppManager.
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				AppManager.getInstance().exit();
			}
		});
		builder.create();
		builder.show();
	}

    private static Dialog exitDialog;
    /**
     * 退出时弹出的提示框
     * @param activity 调用该方法的activity
     */
    public static void showExitDialog(Activity activity){
        // Each call builds a new dialog into exitDialog using the full-screen style from
        // resources.
        exitDialog=new Dialog(activity,R.style.dialog_fullscreen);
        RelativeLayout exitLayout=(RelativeLayout)View.inflate(activity,R.layout.exit_dialog,null);
        Button exit=(Button)exitLayout.findViewById(R.id.btn_exit);
        Button cancel=(Button)exitLayout.findViewById(R.id.btn_cancel);
        // Exit dismisses the dialog if it is showing, then ends the app through AppManager; cancel
        // only dismisses it.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
                AppManager.getInstance().exit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
            }
        });
        exitDialog.setContentView(exitLayout);
        exitDialog.show();
    }
	
}
