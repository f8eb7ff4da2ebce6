package im.moumou.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import im.moumou.Config;
import im.moumou.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the camera ("type" 0) or picks one from the gallery ("type" 1, as
 * photo_labels), cuts the centred square out of it, turned upright and scaled down, and returns the
 * saved JPEG's path in "PATH". A cancelled pick returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity {

	private static final int REQUEST_CAPTURE = 0;
	private static final int REQUEST_SELECT_PHOTO = 1;

	/**
	 * Side of the returned square in pixels, at most.
	 */
	private static final int MAX_SIZE = 480;

	private String mCameraPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaving for the camera or gallery does not count as the app going to the background.
		Config.getInstance().setNotBackgroundThisTime(true);
		if (getIntent().getIntExtra("type", 0) == 0) {
			mCameraPhotoPath = Config.getInstance().getCameraPhotoPath(getApplicationContext());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPhotoPath)));
			startActivityForResult(intent, REQUEST_CAPTURE);
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String source = mCameraPhotoPath;
		if (requestCode == REQUEST_SELECT_PHOTO) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			source = cursor.getString(column);
		}

		try {
			String path = Config.getInstance().getPhotoPath(getApplicationContext());
			Bitmap cropped = crop(source);
			FileOutputStream out = new FileOutputStream(path);
			out.write(Utils.getCompressedImageOutputStream(cropped).toByteArray());
			out.close();
			cropped.recycle();

			Intent result = new Intent();
			result.putExtra("PATH", path);
			setResult(RESULT_OK, result);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * The centred square of the image at path, rotated by its EXIF orientation and scaled to at
	 * most MAX_SIZE a side.
	 */
	private Bitmap crop(String path) {
		Bitmap b = Utils.getImage(path);
		int size = Math.min(b.getWidth(), b.getHeight());
		Matrix m = new Matrix();
		m.setRotate(Utils.readPictureDegree(path));
		if (size > MAX_SIZE) {
			float scale = (float) MAX_SIZE / size;
			m.postScale(scale, scale);
		}
		Bitmap square = Bitmap.createBitmap(b, (b.getWidth() - size) / 2, (b.getHeight() - size) / 2,
				size, size, m, true);
		if (square != b) {
			b.recycle();
		}
		return square;
	}
}
