/*
 * Image helpers that build server image URLs and decode, rotate and save bitmaps. Local files are
 * sampled with calculateInSampleSize, scaled down with a Matrix by decodeScaledBitmap and then
 * rotated by rotateByExif. loadScaledBitmap and saveBitmap wrap the decoding and the JPEG writing
 * in RxJava Observables that work on the io scheduler and deliver on the Android main thread.
 */
package com.brimetia.aloapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.brimetia.aloapp.commons.GlobalConstants;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;

import quavarix.android.framework.constants.ImageSizeConstants;
import quavarix.android.framework.extension.FileExtension;

public class ImageUtil {
	public final static String TAG = "ImageUtil";

	/**
	 * The width parameter is added only when the size's width is positive, and the mode only when
	 * cropMode is given. For example, a width of 200 with ScaleCenterCrop gives
	 * base?id=<id>&width=200&mode=ScaleCenterCrop.
	 */
	public static String buildImageUrl(String id,
			ImageSizeConstants imageSizeConstants, CropMode cropMode) {
		String url = "";

		String baseUrl = GlobalConstants.ServerUrl.BASE_URL + "/v1/file/image";
		if (imageSizeConstants.getWidth() <= 0) {
            url = baseUrl + "?id=" + id
                    + (cropMode != null ? ("&mode=" + cropMode.value) : "");
        } else {
            url = baseUrl + "?id=" + id + "&width=" + imageSizeConstants.getWidth()
                    + (cropMode != null ? ("&mode=" + cropMode.value) : "");
        }

		Log.d(TAG, "返回图片地址: " + url);

		return url;
	}

	public static class Dimension {
	}

	public enum CropMode {
		ScaleCenterCrop("ScaleCenterCrop");

		private final String value;

		CropMode(String value) {
			this.value = value;
		}

	}

	/**
	 * 根据实际需要的宽高，缩小Bitmap大小
	 * @return Bitmap
	 */
	public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight without allocating
		// pixels; the second pass decodes for real using the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 根据实际宽度，压缩图片并缩小bitmap的内存
	 *
     */
	public static Bitmap decodeScaledBitmap(String filePath, final int width) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// The required height follows the file's aspect ratio, so a 4000x3000 image asked for
		// width 1000 is sampled against 1000x750.
		options.inSampleSize = calculateInSampleSize(options, width,
				(int) (width / (float) options.outWidth * options.outHeight));

		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		// Sampling only gets close to the requested width, so a bitmap that is still wider is
		// scaled down by this factor; one that is narrower or equal is left as is and never
		// enlarged.
		float SCALE = width / (float) bitmap.getWidth();

		Log.i("SCALE_BITMAP_TAG", "SCALE:" + SCALE);

		Log.i("SCALE_BITMAP_TAG", "height:" + bitmap.getWidth());
		if (SCALE < 1f) {

			Log.i("SCALE_BITMAP_TAG", "--------");
			Matrix matrix = new Matrix();
			matrix.setScale(SCALE, SCALE);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		}

		Log.i("SCALE_BITMAP_TAG", "scale height:" + bitmap.getWidth());
		return bitmap;
	}

	/**
	 * Reads the EXIF orientation tag and rotates only for the 90, 180 and 270 degree values; any
	 * other value, including mirrored ones, returns the input unchanged. An IOException yields
	 * null rather than the bitmap.
	 */
	public static Bitmap rotateByExif(String fileName, Bitmap bitmap) {
		try {
			ExifInterface exifInterface = new ExifInterface(fileName);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			float degree = 0;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90f;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270f;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180f;
					break;
			}

			if (degree != 0f) {
				Matrix mtx = new Matrix();
				mtx.preRotate(degree);
				Bitmap rotate = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), mtx, true);
				return rotate;
			} else {
				return bitmap;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, so neither side drops far below
	 * the request: 3000x4000 against 1000x750 gives min(round(5.33), round(3.0)) = 3. When the
	 * image fits within both bounds it returns 0, which BitmapFactory treats as no subsampling.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

        // 保存原始图像宽和高
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 0;

        if (width > reqWidth || height > reqHeight) {
            // 计算实际宽和高与我们需要的宽和高比例
            final int hh = Math.round((float) height / (float) reqHeight);
            final int wh = Math.round((float) width / (float) reqWidth);

            // 选择小的比例
            inSampleSize = hh > wh ? wh : hh;
        }

        return inSampleSize;
	}

	/**
	 * Nothing is decoded until subscription; the work runs on the io scheduler and the result
	 * arrives on the main thread. A null bitmap from decoding ends the stream with an error, since
	 * RxJava 2's fromCallable does not emit null.
	 */
	public static Observable<Bitmap> loadScaledBitmap(final String filePath,
			final int width) {
		return Observable
				.fromCallable(new Callable<Bitmap>() {
					@Override
					public Bitmap call() {
						return decodeAndRotate(filePath, width);
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private static Bitmap decodeAndRotate(String filePath, int width) {
		Bitmap bitmap = decodeScaledBitmap(filePath, width);
		Bitmap rotated = rotateByExif(filePath, bitmap);
		// rotateByExif returns null only when reading EXIF fails, and in that case the unrotated
		// bitmap is kept.
		return rotated == null ? bitmap : rotated;
	}

	/**
	 * Emits the saved file's absolute path, or signals an error when saving returns null;
	 * threading matches loadScaledBitmap.
	 */
	public static Observable<String> saveBitmap(final Bitmap bitmap,
			final int quality) {
		return Observable
				.fromCallable(new Callable<String>() {
					@Override
					public String call() {
						return saveBitmapToFile(bitmap, quality);
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());

	}

	/**
	 * 保存图片
	 *
     * @param bitmap 需要缓存的图片
	 * @param quality 压缩率
	 */

	private static String saveBitmapToFile(Bitmap bitmap, int quality) {
		String filePath = FileExtension.INSTANCE.getImageDir()
				.getPath();
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File dir = new File(filePath);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}

		// Each file is named by the current time in milliseconds with a .JPG extension inside the
		// image directory.
		File imgFile = new File(dir.getPath() + File.separator
				+ System.currentTimeMillis() + ".JPG");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return imgFile.getAbsolutePath();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		} finally {
			// Runs on every outcome, including when the stream was never opened and out is still
			// null.
			IOUtils.closeQuietly(out);
		}
	}
}
