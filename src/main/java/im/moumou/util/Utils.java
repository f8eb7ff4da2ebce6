package im.moumou.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import im.moumou.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers. Sizes passed to the view helpers are pixels of a 720-pixel-wide design and are
 * scaled to the window width stored in Config (the display width until a screen stores it), so
 * 720 wide gives scale 1.
 */
public class Utils {
	private static final float DESIGN_WIDTH = 720f;
	private static final float DESIGN_HEIGHT = 1280f;

	private static float getScale() {
		int width = Config.getInstance().getWindowWidth();
		if (width <= 0)
			width = Resources.getSystem().getDisplayMetrics().widthPixels;
		return width / DESIGN_WIDTH;
	}

	/**
	 * Design size to pixels by the window width, rounded.
	 */
	public static int getScaledSize(int size) {
		return (int) (size * getScale() + 0.5f);
	}

	/**
	 * Design size to pixels by the window height, for a 1280-pixel-high design.
	 */
	public static int getScaledSizeH(int size) {
		int height = Config.getInstance().getWindowHeight();
		if (height <= 0)
			height = Resources.getSystem().getDisplayMetrics().heightPixels;
		return (int) (size * height / DESIGN_HEIGHT + 0.5f);
	}

	/**
	 * Pixel size on screen of text given at a design size, as getTextSize produces it.
	 */
	public static int getScaledSizeFont(int size) {
		return getScaledSize(size);
	}

	/**
	 * Design text size to the whole sp value for TextView.setTextSize(float), so the text ends up
	 * about getScaledSizeFont(size) pixels high.
	 */
	public static int getTextSize(Context context, int size) {
		return (int) (size * getScale()
				/ context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static void setViewTextSize(Context context, TextView view, int size) {
		view.setTextSize(getTextSize(context, size));
	}

	public static void setViewTextSize(Activity activity, int id, int size) {
		setViewTextSize(activity, (TextView) activity.findViewById(id), size);
	}

	/**
	 * A view with no layout params yet gets wrap-content margin params, which its parent converts
	 * when the view is added.
	 */
	private static ViewGroup.LayoutParams getParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null)
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		return lp;
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = getScaledSize(width);
		lp.height = getScaledSize(height);
		view.setLayoutParams(lp);
	}

	public static void setViewSize(View view, int size) {
		setViewSize(view, size, size);
	}

	public static void setViewSize(Activity activity, int id, int size) {
		setViewSize(activity.findViewById(id), size);
	}

	/**
	 * Square size in pixels, not scaled.
	 */
	public static void setViewSizeNoScale(View view, int size) {
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = size;
		lp.height = size;
		view.setLayoutParams(lp);
	}

	public static void setViewWidth(View view, int width) {
		setViewWidthNoScale(view, getScaledSize(width));
	}

	public static void setViewWidthNoScale(View view, int width) {
		ViewGroup.LayoutParams lp = getParams(view);
		lp.width = width;
		view.setLayoutParams(lp);
	}

	public static void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams lp = getParams(view);
		lp.height = getScaledSize(height);
		view.setLayoutParams(lp);
	}

	public static void setViewHeight(Activity activity, int id, int height) {
		setViewHeight(activity.findViewById(id), height);
	}

	public static void setViewMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getParams(view);
		lp.leftMargin = getScaledSize(left);
		lp.topMargin = getScaledSize(top);
		lp.rightMargin = getScaledSize(right);
		lp.bottomMargin = getScaledSize(bottom);
		view.setLayoutParams(lp);
	}

	public static void setViewMargin(View view, int margin) {
		setViewMargin(view, margin, margin, margin, margin);
	}

	public static void setViewMarginLeft(View view, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getParams(view);
		lp.leftMargin = getScaledSize(margin);
		view.setLayoutParams(lp);
	}

	public static void setViewMarginLeft(Activity activity, int id, int margin) {
		setViewMarginLeft(activity.findViewById(id), margin);
	}

	public static void setViewMarginTop(View view, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getParams(view);
		lp.topMargin = getScaledSize(margin);
		view.setLayoutParams(lp);
	}

	public static void setViewMarginTop(Activity activity, int id, int margin) {
		setViewMarginTop(activity.findViewById(id), margin);
	}

	public static void setViewMarginRight(View view, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getParams(view);
		lp.rightMargin = getScaledSize(margin);
		view.setLayoutParams(lp);
	}

	public static void setViewMarginBottom(View view, int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getParams(view);
		lp.bottomMargin = getScaledSize(margin);
		view.setLayoutParams(lp);
	}

	public static void setViewMarginBottom(Activity activity, int id, int margin) {
		setViewMarginBottom(activity.findViewById(id), margin);
	}

	/**
	 * Places the view at a scaled x, y from its parent's top-left corner through its left and top
	 * margins, for a parent that lays children out from there (FrameLayout, RelativeLayout).
	 */
	public static void setViewPosition(View view, int x, int y) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getParams(view);
		lp.leftMargin = getScaledSize(x);
		lp.topMargin = getScaledSize(y);
		view.setLayoutParams(lp);
	}

	public static void setViewPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(getScaledSize(left), getScaledSize(top), getScaledSize(right),
				getScaledSize(bottom));
	}

	public static void setViewPadding(View view, int padding) {
		setViewPadding(view, padding, padding, padding, padding);
	}

	/**
	 * Sets up the image loader with the default configuration the first time it is called.
	 */
	public static void checkILState(Context context) {
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}

	public static void displayImage(Context context, String uri, ImageView view) {
		checkILState(context);
		ImageLoader.getInstance().displayImage(uri, view);
	}

	public static void displayImage(Context context, String uri, ImageView view,
			DisplayImageOptions options) {
		checkILState(context);
		ImageLoader.getInstance().displayImage(uri, view, options);
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date stringtoDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Time since the date: under a minute in seconds, under an hour in minutes, under a day in
	 * hours (at least 1 of the unit), otherwise the date as yyyy-MM-dd. No date gives "".
	 */
	public static String getDateDesc(Date date) {
		if (date == null)
			return "";
		long msec = System.currentTimeMillis() - date.getTime();
		if (msec < 60 * 1000) {
			long count = msec / 1000;
			return (count == 0 ? 1 : count) + "秒前";
		} else if (msec < 60 * 60 * 1000) {
			long count = msec / (60 * 1000);
			return (count == 0 ? 1 : count) + "分钟前";
		} else if (msec < 24 * 60 * 60 * 1000) {
			long count = msec / (60 * 60 * 1000);
			return (count == 0 ? 1 : count) + "小时前";
		}
		return dateToString(date, "yyyy-MM-dd");
	}

	/**
	 * Decodes a resource image at 2 bytes per pixel, for the large splash images.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Draws the drawable into a bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Resources res, int resId) {
		Drawable drawable = res.getDrawable(resId);
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Decodes an image file subsampled so that it fits about 480 by 800; null if the file cannot
	 * be decoded.
	 */
	public static Bitmap getImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		int sample = 1;
		if (w > h && w > 480)
			sample = w / 480;
		else if (w <= h && h > 800)
			sample = h / 800;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(sample, 1);
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Rotation in degrees stored in the photo's EXIF orientation; 0 if none or unreadable.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Highest JPEG quality, in steps of 10 down to 10, at which the image takes at most 100 KB.
	 */
	public static int getImageBestCompressOptions(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > 100 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return quality;
	}

	/**
	 * The image as JPEG at the quality getImageBestCompressOptions picks.
	 */
	public static ByteArrayOutputStream getCompressedImageOutputStream(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, getImageBestCompressOptions(image), out);
		return out;
	}

	/**
	 * The largest centred circle of the bitmap, on a transparent square.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * True for a Hanzi, by the same CJK range as HzToPy.
	 */
	public static boolean isHzChar(char c) {
		return HzToPy.isHzChar(c);
	}
}
