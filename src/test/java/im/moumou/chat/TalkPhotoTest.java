/*
 * Drives a signed-in chat screen through photo messages, checking each side of a conversation
 * against a scripted peer client. The gallery test sends a picture, waits for the peer to receive
 * a compressed binary frame, then plays the receiver and opens a one-time viewer popup that closes
 * itself and sends back a receipt. The camera test lets the app start a capture, writes a picture
 * into the file the app handed out, and checks that the stored record keeps that path. Helpers
 * build small JPEG files and pick a source from the photo dialog.
 */
package im.moumou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import im.moumou.Media;
import im.moumou.R;
import im.moumou.activity.TalkActivity;
import im.moumou.dao.TalkRecordDao;
import im.moumou.model.TalkItem;

import moumou.server.ChatClient;
import moumou.server.Frame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * J16: photo messages from the gallery or the camera, shown to the receiver once; a viewed photo's
 * row is read as a text or voice one is (TalkView.hidePhotoWindow).
 */
public class TalkPhotoTest extends ChatTest {
	@Test
	public void galleryPhotoIsCompressedSentAndViewedOnce() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		ChatClient bobClient = peer(bob);
		TalkActivity talk = openTalk(bob, "Bob");
		ListView list = talk.getListView();
		// Registers the blue picture with Media before the gallery result, which names a media
		// content URI rather than a file.
		Media.install(picture(Color.BLUE).getPath());

		Intent pick = choosePhotoSource(talk, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		send(() -> shadowOf(talk).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1"))), () -> sentSeq(list));
		// The photo counts as sent only when row 0 shows the sent state, after the server has
		// answered.
		idleUntil(() -> "已发送".equals(stateOf(list, 0)));
		Frame got = bobClient.await(3, 1, 5000);
		assertEquals(2, got.body().getIntValue("messageType"));
		assertTrue(got.binary.length > 0);
		// The stored record for the seq the peer received must be marked compressed, tying the
		// wire frame to the local row.
		assertTrue(TalkRecordDao.getInstance().isPhotoCompressedBySeq(got.body().getString("seq")));

		// The peer sends a red picture back, so the incoming row differs from the outgoing blue
		// one.
		sendMedia(bob, me, 2, readAll(picture(Color.RED)));
		idleUntil(() -> list.getAdapter().getCount() == 2 && "未读".equals(stateOf(list, 1)));
		// Child views are indexed from the first visible position, so adapter position 1 becomes
		// child 1 minus that offset.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		list.performItemClick(row, 1, 1);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		idleUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
		PopupWindow window = app.getLatestPopupWindow();
		// The viewer opens with a countdown of 5 and closes on its own, which the next wait relies
		// on.
		assertEquals("5", ((TextView) window.getContentView().findViewById(R.id.photo_count_down)).getText().toString());
		idleUntil(() -> !window.isShowing());
		// Closing the viewer must send a read receipt whose status is 2.
		assertEquals(2, bobClient.await(2, 1, 5000).body().getIntValue("status"));
		assertEquals(View.GONE, row.findViewById(R.id.photo_message_container).getVisibility());
	}

	@Test
	public void cameraPhotoIsStoredAndSent() throws Exception {
		signInAndConnect();
		int bob = addMatch("2002", "Bob");
		ChatClient bobClient = peer(bob);
		TalkActivity talk = openTalk(bob, "Bob");
		// Media must be installed as the "media" provider before the capture starts, because the
		// app asks it for the output file.
		Robolectric.setupContentProvider(Media.class, "media");

		Intent capture = choosePhotoSource(talk, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its picture to the file the app gave it
		String shot = Media.files.get(0);
		write(shot, picture(Color.GREEN));
		send(() -> shadowOf(talk).receiveResult(capture, Activity.RESULT_OK, null), () -> sentSeq(talk.getListView()));
		idleUntil(() -> "已发送".equals(stateOf(talk.getListView(), 0)));
		// A camera photo goes out with the same messageType 2 as a gallery one.
		assertEquals(2, bobClient.await(3, 1, 5000).body().getIntValue("messageType"));
		Cursor c = TalkRecordDao.getInstance().getByUserId(bob);
		c.moveToFirst();
		// Column 15 of the talk record must hold the very path the camera wrote to.
		assertEquals(shot, c.getString(15)); // photoSource
		c.close();
	}

	/** The photo's row holds the seq of the message sent (it had a local one until then). */
	private static boolean sentSeq(ListView list) {
		// A sent message's seq is 32 characters, so this turns true only once the local seq has
		// been replaced by the sent one.
		return list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& ((TalkItem) list.getAdapter().getItem(0)).seq.length() == 32;
	}

	/** Camera (0) or gallery (1) in the photo source dialog; returns the intent started for its result. */
	private static Intent choosePhotoSource(TalkActivity talk, int which) {
		// The camera button opens the source dialog; its list item at position which picks the
		// source.
		talk.findViewById(R.id.camera).performClick();
		((ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).performItemClick(null, which, which);
		// Returns the intent the app started for a result, so the test can answer it with
		// receiveResult.
		return shadowOf(talk).getNextStartedActivityForResult().intent;
	}

	private static File picture(int color) throws Exception {
		// A 64 by 48 bitmap in one color, saved as JPEG at quality 90, is enough picture data for
		// both send paths.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static void write(String path, File from) throws Exception {
		// Replaces any file already at path, since the provider may have created it empty.
		java.nio.file.Files.copy(from.toPath(), new File(path).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	private static byte[] readAll(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}
}
