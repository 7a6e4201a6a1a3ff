/*
 * Decodes images for Universal Image Loader, adding SVG rendering and a chain of fallbacks for
 * files the standard decoder cannot read. decode renders URIs ending in ".svg" with AndroidSVG.
 * Otherwise it runs these steps in order, each only while the result is still null: a media store
 * thumbnail (first, if a QBU_ImageLoadExtraSetting asks for it); the buffered or base-class
 * decode; the media store thumbnail, if not already tried; a ThumbnailUtils image thumbnail
 * (buffered mode only); a video frame; and last the picture embedded in the file. The media store
 * and metadata steps need the application context stored by the two context constructors.
 * getThumbnailPathForLocalFile is a separate static lookup of a thumbnail file path.
 */
package com.lanmetro.base.ui.widget.imageprocess;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class QBU_ThumbnailDecoderV2 extends BaseImageDecoder
{
	/**
	 * When true, decode reads the whole file into memory instead of calling super.decode, and it
	 * also enables the createImageThumbnail fallback; it stays false with the first two
	 * constructors.
	 */
	private boolean mDecodeUseBufferRead;
	/**
	 * Application context for the content resolver and the metadata retriever; it stays null with
	 * the one-argument constructor, so the media store lookup then fails inside its try and
	 * returns null.
	 */
	private Context context;
	/**
	 * Projection for thumbnail path queries, which read only the file path column.
	 */
	private static String[] thumbColumns = { "_data" } ;
	public QBU_ThumbnailDecoderV2(boolean loggingEnable) {
		super(loggingEnable);
	}
	public QBU_ThumbnailDecoderV2(boolean loggingEnable, Context context)
	{
		this(loggingEnable);
		// Keeping the application context means the decoder does not hold on to a shorter-lived
		// Activity.
		this.context = context.getApplicationContext();
	}
	public QBU_ThumbnailDecoderV2(boolean loggingEnable, Context context, boolean useBuffer)
	{
		this(loggingEnable);
		this.context = context.getApplicationContext();
		this.mDecodeUseBufferRead = useBuffer;
	}

	@Override
	protected InputStream getImageStream(ImageDecodingInfo decodingInfo) throws IOException {
		// Opens the source through the configured downloader, passing the extra object; the SVG
		// branch reads from this stream.
		return decodingInfo.getDownloader().getStream(decodingInfo.getImageUri(), decodingInfo.getExtraForDownloader());
	}
	private Bitmap decodeUseBufferRead(ImageDecodingInfo decodingInfo) throws IOException {
		byte[] imageBytes = new byte[0];
		try
		{
			String inputPath = ImageDownloader.Scheme.FILE.crop(decodingInfo.getImageUri());
			InputStream is = new FileInputStream(inputPath);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int nRead;
			byte[] data = new byte[8192];

			while ((nRead = is.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			imageBytes = buffer.toByteArray();
			is.close();
			buffer.flush();
		}catch(Exception e){
			e.printStackTrace();
		}

		// defineImageSizeAndRotation consumes the first stream, so a second stream over the same
		// bytes is made for the real decode instead of reopening the file.
		InputStream imageStream = new ByteArrayInputStream(imageBytes);
		ImageFileInfo imageInfo = defineImageSizeAndRotation(imageStream, decodingInfo);
		BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, decodingInfo);
		imageStream = new ByteArrayInputStream(imageBytes);
		Bitmap decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
		if(decodedBitmap == null){
			L.e("210618 - Image can't be decoded [%s]", decodingInfo.getImageKey());
		}else{
			L.e("210618 - considerExactScaleAndOrientaiton [%s]", decodingInfo.getImageKey());
			// Scales to the target size and applies the EXIF rotation and horizontal flip found in
			// the first pass.
			decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, decodingInfo, imageInfo.exif.rotation,
					imageInfo.exif.flipHorizontal);
		}
		return decodedBitmap;
	}
	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		boolean tryGetImageFromMediaStore = false;
		SVG svg = null;
		Bitmap decodedBitmap = null;
		// The suffix check is case-sensitive, so a URI ending in ".SVG" takes the bitmap path.
		if(decodingInfo.getImageUri().endsWith(".svg")){
			try {
				svg = SVG.getFromInputStream(getImageStream(decodingInfo));
			} catch (SVGParseException e) {
				e.printStackTrace();
				// A parse failure returns null at once; none of the fallbacks below run for SVG
				// files.
				return null;
			}
			DebugLog.log("SVG Info Path : " + decodingInfo.getImageUri());
			DebugLog.log("SVG Info ImageViewSize : " + decodingInfo.getTargetSize().toString());
			DebugLog.log("SVG Info SVG Size : " + svg.getDocumentWidth() + ", " + svg.getDocumentHeight());
			DebugLog.log("SVG Info SVG aspectRatio : " + svg.getDocumentAspectRatio());
			DebugLog.log("SVG Info SVG description : " + svg.getDocumentDescription());
			// The bitmap takes its size from the SVG viewBox, or the document size when there is
			// none, with fractions truncated and at least one pixel, not from the target size.
			float svgWidth = svg.getDocumentViewBox() != null ? svg.getDocumentViewBox().width() : svg.getDocumentWidth();
			float svgHeight = svg.getDocumentViewBox() != null ? svg.getDocumentViewBox().height() : svg.getDocumentHeight();
			// For example, a viewBox of 24.7 by 0.5 gives a 24 by 1 bitmap.
			decodedBitmap = Bitmap.createBitmap(Math.max(1, (int) svgWidth), Math.max(1, (int) svgHeight), Bitmap.Config.ARGB_8888);
			Canvas bmpCanvas = new Canvas(decodedBitmap);
			// An alpha of zero fills the bitmap with transparent pixels before the SVG is drawn.
			bmpCanvas.drawARGB(0x00, 0xFF, 0xFF, 0xFF);
			RenderOptions options = RenderOptions.create();
			// LETTERBOX fits the drawing inside the bitmap without distorting its aspect ratio.
			options.preserveAspectRatio(PreserveAspectRatio.LETTERBOX);
			svg.renderToCanvas(bmpCanvas, options);
			return decodedBitmap;
		}

		// The flag records that the media store was already tried, so the later fallback does not
		// query it a second time.
		if (decodingInfo.getExtraForDownloader() instanceof QBU_ImageLoadExtraSetting) {
			QBU_ImageLoadExtraSetting setting = (QBU_ImageLoadExtraSetting)decodingInfo.getExtraForDownloader();
			if (setting.useMediaStoreThumbnail) {
				tryGetImageFromMediaStore = true;
				decodedBitmap = getBitmapFromMediaStore(decodingInfo);
			}
		}

		if(decodedBitmap != null){
			return decodedBitmap;
		}
		try
		{
			// Any failure here, including OutOfMemoryError, is only logged and leaves
			// decodedBitmap null, so the fallbacks below still run.
			if(mDecodeUseBufferRead)
				decodedBitmap = decodeUseBufferRead(decodingInfo);
			else
				decodedBitmap = super.decode(decodingInfo);
		} catch (SocketTimeoutException s) {
			DebugLog.log(s);
		} catch (IOException ioe) {
			DebugLog.log(ioe);
		} catch (OutOfMemoryError ome) {
			DebugLog.log(ome);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		String localPath = decodingInfo.getImageUri().replace("file://", "");
		if (decodedBitmap == null && !tryGetImageFromMediaStore) {
			decodedBitmap = getBitmapFromMediaStore(decodingInfo);
		}
		if(mDecodeUseBufferRead){
			if (decodedBitmap == null) {
				decodedBitmap = createImageThumbnail(localPath, decodingInfo);
			}
		}
		if (decodedBitmap == null) {
			// If no image decoder produced a result, the file is tried as a video, and a frame
			// from it becomes the thumbnail.
			decodedBitmap = getBitmapAssumeFailContentIsVideo(localPath, decodingInfo);
		}
		if(decodedBitmap == null) {
			// Last resort: a picture embedded in the file's metadata, read by
			// MediaMetadataRetriever.
			decodedBitmap = getEmbeddedImageFromFile(localPath);
		}
		return decodedBitmap;
	}
	/**
	 * Takes two queries: getFileId finds the media row for the path, then the thumbnails table is
	 * searched by image_id (sourceType 0) or video_id (sourceType 1). Returns "" for an unknown
	 * type, no matching row, no thumbnail row or any exception.
	 */
	public static String getThumbnailPathForLocalFile(Activity context, int sourceType, String path) {
		long fileId = getFileId(context, sourceType, path);

		ContentResolver cr = context.getContentResolver();
		Cursor thumbCursor = null;
		String value = "";
		try {
			if (fileId != -1) {
				switch (sourceType) {
					case 0:
						// fileId is a long from the media store, so it is concatenated straight
						// into the selection.
						thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
								"image_id = " + fileId, null, null);
						if (thumbCursor != null && thumbCursor.moveToFirst()) {
							value = thumbCursor.getString(thumbCursor.getColumnIndex("_data"));
						} else {
							return value;
						}
						break;

					case 1:
						thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
								"video_id = " + fileId, null, null);
						if (thumbCursor != null && thumbCursor.moveToFirst()) {
							value = thumbCursor.getString(thumbCursor.getColumnIndex("_data"));
						} else {
							return value;
						}
						break;

					default:
						return value;
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			value = "";
		} finally {
			if (thumbCursor != null)
				thumbCursor.close();
		}

		return value;
	}

	/**
	 * Returns the _id of the media row whose path equals the given path, or -1 for an unknown
	 * sourceType, no match or an exception. The id is read with getInt and then widened to long.
	 */
	private static long getFileId(Context context, int sourceType, String path) {
		long id = -1;
		Cursor cursor = null;
		Uri uri;
		String[] columns;

		try {
			ContentResolver cr = context.getContentResolver();
			String selection = "_data" + "=?";
			String[] selectionArgs = { path };
			switch (sourceType) {
				case 0:
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					columns = new String[] { "_id", "orientation" };
					break;
				case 1:
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					columns = new String[] { "_id" };
					break;
				default:
					return id;
			}

			cursor = cr.query(uri, columns, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					cursor.close();
				}
			}

		} catch (Exception e) {
			DebugLog.log(e);

		} finally {
			if (cursor != null)
				cursor.close();

		}
		return id;
	}

	/**
	 * Returns a media store thumbnail for the file, or null. Without a setting that enables media
	 * store thumbnails, sourceType stays 1, so the path is looked up in the video table with
	 * MINI_KIND. With the setting, thumbSize 0 selects MINI_KIND and any other value selects
	 * MICRO_KIND, for images and videos alike.
	 */
	private Bitmap getBitmapFromMediaStore(ImageDecodingInfo decodingInfo){
		String localPath = decodingInfo.getImageUri().replace("file://", "");
		Uri uri;
		String[] columns;

		long id = -1;
		// The image kind constants are also passed to the video thumbnail call below.
		int kind = MediaStore.Images.Thumbnails.MINI_KIND;
		// Without a media store setting the lookup falls back to the video store
		int sourceType = 1;
		int orientation = 0;

		if(decodingInfo.getExtraForDownloader() instanceof QBU_ImageLoadExtraSetting){
			QBU_ImageLoadExtraSetting extraObject = (QBU_ImageLoadExtraSetting)decodingInfo.getExtraForDownloader();
			if(extraObject.useMediaStoreThumbnail){
				sourceType = extraObject.sourceType;
				switch (sourceType){
					case 0 :
						if(extraObject.thumbSize == 0){
							kind = MediaStore.Images.Thumbnails.MINI_KIND;
						}else{
							kind = MediaStore.Images.Thumbnails.MICRO_KIND;
						}
						break;
					case 1 :
						if(extraObject.thumbSize == 0){
							kind = MediaStore.Images.Thumbnails.MINI_KIND;
						}else{
							kind = MediaStore.Images.Thumbnails.MICRO_KIND;
						}
						break;
				}

			}
		}
		Bitmap value = null;
		Cursor cursor = null;

		try {
			ContentResolver cr = context.getContentResolver();
			String selection = "";
			// The path is bound as a selection argument, not concatenated, so quotes in file names
			// need no escaping.
			String[] selectionArgs = { localPath };
			switch (sourceType) {
				case 0:
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					columns = new String[] { "_id", "orientation" };
					selection = "_data" + "=?";
					break;
				case 1:
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					columns = new String[] { "_id" };
					selection = "_data" + "=?";
					break;
				default:
					uri = null;
					columns = null;
					break;
			}

			cursor = cr.query(uri, columns, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				int orientationColumnIndex = cursor.getColumnIndex("orientation");
				if(orientationColumnIndex != -1){
					orientation = cursor.getInt(orientationColumnIndex);
				}
			} else {
				id = -1;
			}

			// An id of -1 means no row matched, and no thumbnail is requested.
			if (id > -1) {
				switch (sourceType) {
					case 0:
						value = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, null);
						break;
					case 1:
						value = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, null);
						break;
				}
			}
			// Only the image query asks for the orientation column, so videos keep orientation 0
			// and skip this step. A 90-degree value turns a 320 by 240 thumbnail into 240 by 320;
			// the final argument turns on filtering.
			if(orientation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				value = Bitmap.createBitmap(value, 0, 0, value.getWidth(), value.getHeight(), matrix, true);
			}


		} catch (java.lang.Exception e) {
			// Any failure returns null, so decode goes on to its next fallback.
			DebugLog.log(e);
			value = null;

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return value;
	}

	/**
	 * Builds a thumbnail straight from the image file and returns null on any exception.
	 */
	private Bitmap createImageThumbnail(String localPath, ImageDecodingInfo decodingInfo)
	{
		Bitmap decodedBitmap = null;
		ImageSize decodingInfoTargetSize = decodingInfo.getTargetSize();
		File inputFile = new File(localPath);
		try{
			// SDK_INT above P means Android 10 or later, which has the File-and-Size overload that
			// honours the target size; older releases use the path overload at MICRO_KIND size.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				decodedBitmap = ThumbnailUtils.createImageThumbnail(inputFile, new Size(decodingInfoTargetSize.getWidth(), decodingInfoTargetSize.getHeight()), null);
			}else{
				decodedBitmap = ThumbnailUtils.createImageThumbnail(localPath, MediaStore.Images.Thumbnails.MICRO_KIND);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return decodedBitmap;
	}

	/**
	 * Same version split as createImageThumbnail, but a frame is taken from the file as a video;
	 * any exception is logged and gives null.
	 */
	private Bitmap getBitmapAssumeFailContentIsVideo(String localPath, ImageDecodingInfo decodingInfo){
		Bitmap decodedBitmap = null;
		ImageSize decodingInfoTargetSize = decodingInfo.getTargetSize();
		File inputFile = new File(localPath);
		try{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
				decodedBitmap = ThumbnailUtils.createVideoThumbnail(inputFile, new Size(decodingInfoTargetSize.getWidth(), decodingInfoTargetSize.getHeight()), null);
			}else{
				decodedBitmap = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MICRO_KIND);
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return decodedBitmap;
	}

	private Bitmap getEmbeddedImageFromFile(String filename){
		Bitmap value = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();

		try {
			Uri uri = Uri.fromFile(new File(filename));
			// Default options mean the embedded picture is decoded at full size, not sampled down
			// to the target.
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			mmr.setDataSource(context, uri);
			byte[] pictureData = mmr.getEmbeddedPicture();
			if (pictureData != null) {
				value = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, opts);
			}

		} catch (IllegalArgumentException e) {
			DebugLog.log(e);
			value = null;
		} catch (Exception e){
			DebugLog.log(e);
			value = null;
		} finally {
			try {
				// The retriever is released in finally so its resources are freed on every path; a
				// failure while releasing is logged only.
				mmr.release();
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}

		return value;
	}
}
