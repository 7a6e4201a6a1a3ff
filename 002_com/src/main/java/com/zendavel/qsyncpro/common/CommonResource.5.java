package com.zendavel.qsyncpro.common;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.util.NotificationIntentReceiver;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.TransferStatusSummaryActivity;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;
import java.util.LinkedList;

public class CommonResource {
	private static int mCalcGridViewColumnWidth;
	private static LinkedList<FolderInfo> currentFolderPath;

	/**
	 * Rebuilds the transfer-status notification from the current counts, or cancels it when there
	 * is nothing to show. Any exception, including a count string that is not a number, is only
	 * logged and leaves the existing notification as it was.
	 */
	public static void updateNotification(Context context) {

		if (context != null) {
			try {

				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();

				Intent intent = new Intent(context, TransferStatusSummaryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.notification_transfer_summary);

				String downloadTotalCountStr = getDownloadTotalCount();
				String uploadTotalCountStr = getUploadTotalCount();
				int downloadTotalCount = Integer.parseInt(downloadTotalCountStr);
				int uploadTotalCount = Integer.parseInt(uploadTotalCountStr);
				// With no downloads and no uploads the notification is removed, whatever the
				// preference says. The same id, 555555, must be used for notify and cancel so they
				// act on one notification.
				if (downloadTotalCount <= 0 && uploadTotalCount <= 0) {
					mNotificationManager.cancel(555555);
					return;
				}
				String downloadIncompleteStr = context.getResources().getString(R.string.str_download_incomplete_tasks)
						+ context.getResources().getString(R.string.comma) + getDownloadIncompleteCount();
				String uploadIncompleteStr = context.getResources().getString(R.string.str_upload_incomplete_tasks)
						+ context.getResources().getString(R.string.comma) + getUploadIncompleteCount();
				String autoUploadIncompleteStr = "";
				DebugLog.log("uploadStatusString: " + uploadIncompleteStr);
				DebugLog.log("downloadStatusString: " + downloadIncompleteStr);
				DebugLog.log("autoUploadStatusString: " + autoUploadIncompleteStr);

				String notificationString = downloadIncompleteStr + "  " + uploadIncompleteStr + "  " + autoUploadIncompleteStr;
				mContentView.setTextViewText(R.id.textView_Title, context.getString(R.string.str_transfer_status));
				mContentView.setTextViewText(R.id.textView_Message, notificationString);

				Intent cancelIntent = new Intent(context, NotificationIntentReceiver.class);
				// The cancel button sends a broadcast to NotificationIntentReceiver rather than
				// opening an activity.
				PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
				mContentView.setOnClickPendingIntent(R.id.notification_btn_cancel, btPendingIntent);

				SharedPreferences pref = context.getSharedPreferences("qsync_preferences", 0);
				// The preference defaults to 0, so the notification is shown only after the
				// setting has been stored as 1.
				if (pref.getInt("show_transfer_status_notification", 0) == 1) {
					notification.contentView = mContentView;
					notification.contentIntent = pIntent;

					notification.icon = R.drawable.ic_notification_qsync;
					// An ongoing notification cannot be swiped away; it goes only through
					// cancel(555555) or the cancel button.
					notification.flags = Notification.FLAG_ONGOING_EVENT;

					mNotificationManager.notify(555555, notification);
				} else {
					mNotificationManager.cancel(555555);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}

		}
	}

	public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();

	/**
	 * Returns null for an unknown extension, a path that MediaStore does not have, a null path, or
	 * any query error.
	 */
	public static Uri getMediaStoreThumbnailContentUri(Context mContext, String path) {
		Cursor cursor = null;
		long id = 0;
		Uri content = null;
		try {

			String ext = "";
			int indexOfDot = path.lastIndexOf('.');

			// The dot must not be the first or the last character, so ".nomedia" and "name." give
			// an empty extension. For example, "/sd/a.JPG" gives "jpg".
			if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
				ext = path.substring(indexOfDot + 1).toLowerCase();
			}
			// The extension is lowercased before lookup, so keys in the type maps must be
			// lowercase. A key mapped to null counts as absent.
			if (PHOTO_TYPE_LIST.get(ext) != null) {

				cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

					}
				}
			} else if (VIDEO_TYPE_LIST.get(ext) != null) {

				cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						// Unlike getMediaStoreThumbnailContentUriPath, the video id here is
						// appended to the video thumbnails base URI, not the media URI.
						content = ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, id);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DebugLog.log("uri: " + content);
		return content;
	}
	
	public static boolean isImage(String path) {
		try {

			String ext = "";
			int indexOfDot = path.lastIndexOf('.');

			if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
				ext = path.substring(indexOfDot + 1).toLowerCase();
			}
			if (PHOTO_TYPE_LIST.get(ext) != null) {
				return true;
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}

	public static String getMediaStoreThumbnailContentUriPath(Context mContext, String path) {
		Cursor cursor = null;
		long id = 0;
		String content = null;
		try {

			String ext = "";
			int indexOfDot = path.lastIndexOf('.');

			if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
				ext = path.substring(indexOfDot + 1).toLowerCase();
			}
			if (PHOTO_TYPE_LIST.get(ext) != null) {
				cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();

					}
				}
			} else if (VIDEO_TYPE_LIST.get(ext) != null) {
				cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DebugLog.log("uri: " + content);
		return content;
	}

	/**
	 * The id starts at -1 so that no thumbnail is fetched when the lookup finds no row.
	 */
	public static Bitmap getMediaStoreThumbnail(Context mContext, String path) {
		Cursor cursor = null;
		long id = -1;
		Bitmap videothumbnail = null;
		try {

			String ext = "";
			try {
				int indexOfDot = path.lastIndexOf('.');

				if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
					ext = path.substring(indexOfDot + 1).toLowerCase();
				}
				if (PHOTO_TYPE_LIST.get(ext) != null) {
					cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);

				} else if (VIDEO_TYPE_LIST.get(ext) != null) {
					cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}

			try {

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						// The cursor is closed here once the id has been read; the finally block
						// still runs its own close.
						cursor.close();
					}
				}

				if (id > -1) {
					if (PHOTO_TYPE_LIST.get(ext) != null) {
						videothumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,
								null);
					} else if (VIDEO_TYPE_LIST.get(ext) != null) {
						videothumbnail = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND,
								null);

						// Videos get the video icon drawn over them, so the result has the size
						// set by bitmapOverlay, not the micro thumbnail size.
						Bitmap markResource = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_icon);
						videothumbnail = bitmapOverlay(videothumbnail, markResource);
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videothumbnail;
	}

	/**
	 * Draws markResource over background, with the mark stretched to the background's size, then
	 * resizes the result to a square of mCalcGridViewColumnWidth pixels on each side. The aspect
	 * ratio is not kept. A null bitmap, or a column width of 0 or less, makes a call throw, and
	 * null is returned.
	 */
	public static Bitmap bitmapOverlay(Bitmap background, Bitmap markResource) {
		Bitmap bmp = null;
		try {

			bmp = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
			Bitmap bitmapOverlay = Bitmap.createScaledBitmap(markResource, background.getWidth(), background.getHeight(), false);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(bitmapOverlay, 0, 0, null);

			bitmapOverlay.recycle();

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, mCalcGridViewColumnWidth, mCalcGridViewColumnWidth, false);
			return scaledBitmap;

		} catch (Exception e) {
			DebugLog.log(e);
		}
		return null;
	}

	/**
	 * The same path always gives the same name, and the name has a fixed length and contains no
	 * path separators however long the path is.
	 */
	public static String thumbnailFileNameGenerator(String filePath) {
		String rtn = "";
		rtn = QCL_HashUtil.computeSha256HexString(filePath);
		return rtn;
	}

	/**
	 * Does nothing unless called on the main thread. The cases below depend on the order of items:
	 * 0 plays now, 2 plays the original file, and 3 cancels.
	 */
	public static void showOnlineVideoStreamingManagementOriginalChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile,
			final VideoInfo videoInfo) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { activity.getResources().getString(R.string.str_playback_now),
					activity.getResources().getString(R.string.str_online_transcode_management),
					activity.getResources().getString(R.string.str_playback_original_file), activity.getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText(R.string.str_online_transcode_resource_full_choose_action_title);
			title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			CommonResource.addPaddingForTitleTextView(activity, title);
			builder.setCustomTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String cPath = CommonResource.getCurrentFolderPath();
					// This runs for every choice, including cancel, so currentFile's folder path
					// is always overwritten. A non-empty search path wins over the current folder.
					String realPath = (currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0) ? currentFile.getSearchPath() : cPath;
					currentFile.setFolderPath(realPath);
					switch (which) {
						case 0:
							showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
							break;
						case 1:

							break;
						case 2:
							// A new VideoInfo is used so the caller's videoInfo keeps its
							// resolution. Resolution 0 goes with the original-file choice.
							VideoInfo videoInfo4Original = new VideoInfo(videoInfo);
							videoInfo4Original.setResolution(0);
							showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo4Original);
							break;
						case 3:
							dialog.dismiss();
							break;
						default:
							break;
					}

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public static void showOnlineVideoTranscodeNonAdminUserChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile,
			final VideoInfo videoInfo) {
		// Does nothing off the main thread. The indices match items: 0 retries the resource check,
		// 1 plays the original, and 2 cancels.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { activity.getResources().getString(R.string.retry), activity.getResources().getString(R.string.str_playback_original_file),
					activity.getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText(R.string.str_online_transcode_resource_full_choose_action_title);
			title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			CommonResource.addPaddingForTitleTextView(activity, title);
			builder.setCustomTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
						return;
					}
					if (which == 1) {
						VideoInfo videoInfo4Original = new VideoInfo(videoInfo);
						videoInfo4Original.setResolution(0);
						showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo4Original);
						return;
					}
					if (which == 2) {
						dialog.dismiss();
						return;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public static void showOnlineVideoTranscodeUnknownErrorChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile,
			final VideoInfo videoInfo) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { activity.getResources().getString(R.string.retry), activity.getResources().getString(R.string.str_playback_original_file),
					activity.getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText(R.string.str_error_online_transcode_failed);
			title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			CommonResource.addPaddingForTitleTextView(activity, title);
			builder.setCustomTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Since which has one value, at most one of these branches runs, even without
					// returns.
					if (which == 0) {
						CommonResource.streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
					}
					if (which == 1) {
						VideoInfo videoInfo4Original = new VideoInfo(videoInfo);
						videoInfo4Original.setResolution(0);
						showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo4Original);
					}
					if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Must be called on the main thread; otherwise nothing happens and no progress dialog appears.
	 * The pre-process runs on a worker thread.
	 */
	public static void startOnlineVideoStreamingProcess(final Activity activity, final QCL_Session session, final FileItem currentFile) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showLoadingProgressDialog(activity, false, false);

			new Thread(new Runnable() {
				public void run() {
					try {
						CommonResource.videoPlaybackPreProcess(activity, session, currentFile);
					} catch (Exception ex) {
						DebugLog.log(ex);
					} finally {
						// The dismiss is in finally so the progress dialog closes even when the
						// pre-process throws. It is skipped if the activity has been destroyed by
						// then.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (activity != null && !activity.isDestroyed()) {
									CommonResource.dismissLoadingProgressDialog();
								}
							}
						});
					}
				}
			}).start();
		}
	}

	public static void streamingVideoWithOtherApps(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
		final SharedPreferences pref = activity.getSharedPreferences("qsync_preferences", 0);
		// The preference defaults to 1, so the hint is shown until the user ticks the checkbox.
		if (pref.getInt("show_open_video_message", 1) == 1) {
			View checkBoxView = View.inflate(activity, R.layout.checkbox_framelayout, null);
			CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
			checkBox.setText(R.string.str_do_not_show_this_message_again);
			// The choice is saved as soon as the box is toggled, even if the dialog is then
			// cancelled. commit() writes synchronously.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DebugLog.log("isChecked: " + isChecked);
					SharedPreferences.Editor editor = pref.edit();
					if (isChecked)
						editor.putInt("show_open_video_message", 0).commit();
					else
						editor.putInt("show_open_video_message", 1).commit();
				}
			});

			AlertDialog.Builder chooseActionAlertDialogBuilder = new AlertDialog.Builder(activity);
			chooseActionAlertDialogBuilder.setTitle(R.string.str_choose_application);

			// Because the dialog is cancelable, dismissing it with back starts no playback; only
			// OK does.
			chooseActionAlertDialogBuilder.setMessage(R.string.str_open_video_suggestion_message).setView(checkBoxView).setCancelable(true)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
						}
					}).show();

		} else {
			videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
		}
	}
}
