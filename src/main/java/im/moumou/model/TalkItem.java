/*
 * Holds one chat message so it can be loaded from a database cursor and passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order. id, bluredTextImage and photoSource are not written to the
 * parcel, so they arrive as defaults on the other side.
 */
package im.moumou.model;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import im.moumou.util.Utils;

import java.util.Date;

public class TalkItem implements Parcelable {
	public static final Creator<TalkItem> CREATOR = new Creator<TalkItem>() {
		@Override
		public TalkItem createFromParcel(Parcel in) {
			return new TalkItem(in);
		}

		public TalkItem[] newArray(int size) {
			return new TalkItem[size];
		}

	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		// The time travels as epoch milliseconds, so messageTime must be set before writing.
		dest.writeLong(messageTime.getTime());
		dest.writeInt(messageType);
		dest.writeInt(direction);
		dest.writeInt(messageState);
		dest.writeString(messageText);
		dest.writeString(photoUrl);
		dest.writeString(bluredPhotoUrl);
		dest.writeString(bluredTextUrl);
		dest.writeString(voiceUrl);
		dest.writeString(seq);

		dest.writeInt(readed);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote. Changing one side without the other shifts
	 * every later value.
	 */
	private TalkItem(Parcel in) {
		this.userId = in.readInt();
		this.messageTime = new Date(in.readLong());
		this.messageType = in.readInt();
		this.direction = in.readInt();
		this.messageState = in.readInt();
		this.messageText = in.readString();
		this.photoUrl = in.readString();
		this.bluredPhotoUrl = in.readString();
		this.bluredTextUrl = in.readString();
		this.voiceUrl = in.readString();
		this.seq = in.readString();
		this.readed = in.readInt();
	}

	public TalkItem() {
	};

	public long id;

	public int userId;
	public Date messageTime;
	public int messageType;
	public int direction;
	public int messageState;

	public String messageText;
	public String photoUrl;
	public String bluredPhotoUrl;

	public String voiceUrl;
	public String bluredTextUrl;
	public Bitmap bluredTextImage;
	public String photoSource;

	public String seq;
	public int readed;

	/**
	 * Maps columns by position, not by name, so the cursor's projection must keep this order: 0
	 * id, 1 type, 2 time text, 3 state, 4 text, 5 photo, 6 blurred photo, 7 voice, 8 direction, 9
	 * user, 10 readed, 11 seq, 12 blurred text, 15 photo source. Columns 13 and 14 are skipped.
	 */
	public static TalkItem fromeCursor(Cursor c) {
		TalkItem item = new TalkItem();

		item.id = c.getLong(0);
		item.userId = c.getInt(9);
		item.direction = c.getInt(8);
		item.seq = c.getString(11);
		item.readed = c.getInt(10);
		item.messageType = c.getInt(1);
		item.messageState = c.getInt(3);
		item.messageText = c.getString(4);
		// The stored time text carries no zone, unlike the JSON timestamps in the other model
		// classes.
		item.messageTime = Utils.stringtoDate(c.getString(2),
				"yyyy-MM-dd HH:mm:ss");
		item.voiceUrl = c.getString(7);
		item.photoUrl = c.getString(5);
		item.photoSource = c.getString(15);
		item.bluredPhotoUrl = c.getString(6);
		item.bluredTextUrl = c.getString(12);

		

		return item;
	}

}
