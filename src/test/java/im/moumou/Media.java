/*
 * Serves picture ids to file paths for the app under the authority "media". The static list is the
 * only state: id n is files[n-1], install and call both append to it, and query resolves a Uri's
 * last segment back to its path. onCreate empties the list, so install must register the provider
 * before it adds its file.
 */
package im.moumou;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media provider, which Robolectric lacks: its pictures' files by id
 * (content://media/external/images/media/id with the file in _data), and the scan of a file the
 * camera is to write (the platform asks it for a file Uri handed to the camera).
 */
public class Media extends ContentProvider {
	/**
	 * Shared by every instance and by the static install; its positions are the 1-based ids minus
	 * one.
	 */
	public static final List<String> files = new ArrayList<String>();

	/** Installs the provider with the file as its only picture; returns the picture's Uri. */
	public static Uri install(String file) {
		// setupContentProvider runs onCreate, which clears the list; the file added after it is
		// therefore entry 0, and the returned Uri ends in 1.
		Robolectric.setupContentProvider(Media.class, "media");
		files.add(file);
		return Uri.parse("content://media/external/images/media/" + files.size());
	}

	public boolean onCreate() {
		files.clear();
		return true;
	}

	/**
	 * The method name is ignored and arg is taken as the file path; each call appends, so after
	 * install the first call returns .../media/2.
	 */
	public Bundle call(String method, String arg, Bundle extras) {
		files.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
		return out;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// The segment "2" gives files.get(1). Projection, selection and order are ignored; a
		// segment that is not a number throws NumberFormatException, and an id past the list
		// throws IndexOutOfBoundsException.
		c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
		return c;
	}

	/**
	 * Every Uri reports the same JPEG type, whatever it points to.
	 */
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
