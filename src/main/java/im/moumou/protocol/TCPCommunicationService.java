/*
 * Keeps the chat connection running as an Android service: it owns a TCPManager that queues
 * outgoing protocol events, and one broadcast receiver that turns app-wide intents into database
 * writes, HTTP refreshes and further broadcasts. Incoming message and reply frames arrive as
 * intents carrying raw bytes; they are parsed, stored through the DAOs and announced to the UI
 * with com.moumou.action broadcasts keyed by the message seq. Outgoing sends return that seq so
 * callers can match later STATE_CHANGED broadcasts. onBackground pauses the connection and drops
 * the receiver, and a start command with the "forground" extra registers it again and resumes, so
 * broadcasts are handled only between those calls. List refreshes run on new threads and use flags
 * in Config to avoid overlapping fetches.
 */
package im.moumou.protocol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import im.moumou.Config;
import im.moumou.MMApplication;
import im.moumou.dao.GreetUserDao;
import im.moumou.dao.MessageFeedDao;
import im.moumou.dao.TalkRecordDao;
import im.moumou.model.ContactItem;
import im.moumou.model.GreetUserItem;
import im.moumou.model.TalkItem;
import im.moumou.service.EventTypes.TCPCmd;
import im.moumou.service.ServiceBinder;
import im.moumou.service.TCPHeadData;
import im.moumou.service.TCPMessage;
import im.moumou.service.TCPMessageBody;
import im.moumou.service.TCPMessageReceiveOrRead;
import im.moumou.service.TCPMessageReply;
import im.moumou.service.TCPPhotoMessageBody;
import im.moumou.service.TCPTextMessageBody;
import im.moumou.service.TCPVoiceMessageBody;
import im.moumou.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPCommunicationService extends Service implements
		ITCPCommunicationService {
	private static final String TAG = "CommunicationService";
	/**
	 * When true, the next NOTIFICATION_MESSAGE_REPLY leaves the stored state untouched, and the
	 * flag is then cleared again. CHECK_SEND_STATE also arms its alarm for 5 seconds instead of 30
	 * while it is set.
	 */
	public boolean mIgnoreReplyForTest = false;
	/**
	 * Created lazily by the CHECK_SEND_STATE branch and reused for later timeout alarms.
	 */
	public AlarmManager mAlarmManager;
	private MMApplication application;
	private TCPBroadcastReceiver broadcastReceiver;
	private static final int MSG_PAUSE = 0;
	private static final int MSG_RESUME = 1;
	private TCPManager tcpManager;
	/**
	 * Created on the thread that builds the service, so pause and resume run there. Both are
	 * posted with a 100 ms delay and skipped when one of the same kind is already pending, so
	 * repeated calls collapse into one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PAUSE:
				if (tcpManager != null) {
					tcpManager.pause();
				}
				break;
			case MSG_RESUME:
				if (tcpManager != null) {
					tcpManager.resume();
				}
				break;
			default:
				break;
			}
		}

	};
	// Fires when the send timeout for a message elapses; marks it failed if still sending
	private class CheckSendStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter's only action is this message's seq, so each instance serves one alarm
			// and unregisters itself on its first delivery.
			unregisterReceiver(this);
			String seq = intent.getAction();
			int state = TalkRecordDao.getInstance().getStateBySeq(seq);
			// Only a record still in state 6 is moved to 5; a record the reply branch has already
			// set to 1 or 2 is left as it is, so a late alarm does not overwrite it.
			if (state == 6) {
				TalkRecordDao.getInstance().updateStateBySeq(seq,
						5);

				// The UI gets the same STATE_CHANGED shape as from the reply branch: the seq plus
				// the new state.
				Intent i = new Intent("com.moumou.action.STATE_CHANGED");
				i.putExtra("seq", seq);
				i.putExtra("state", 5);
				sendBroadcast(i);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// broadcastReceiver is null only after onBackground or onDestroy has dropped it, because
		// onCreate registers it before any start command arrives, so this re-registers and resumes
		// only after going to the background.
		if (intent != null && intent.getBooleanExtra("forground", false)) {
			if (broadcastReceiver == null) {
				registNotification();
				if(!handler.hasMessages(MSG_RESUME)) {
					handler.sendEmptyMessageDelayed(MSG_RESUME, 100);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Dispatches every action listed in registNotification by comparing the action
	 * case-insensitively; actions that match no branch are ignored.
	 */
	private class TCPBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equalsIgnoreCase("NOTIFICATION_RECEIVE_MESSAGE")) {

				
				// The extra holds one raw protocol frame; TCPMessage.fromData parses it, and the
				// body's class decides the stored messageType: 1 for text, 3 for voice, 2 for
				// photo.
				byte[] data = intent.getByteArrayExtra("data");
				TCPMessage message = new TCPMessage();
				message.fromData(data);
				TalkItem item = new TalkItem();
				if (message.messageBody instanceof TCPTextMessageBody) {
					TCPTextMessageBody mb = (TCPTextMessageBody) message.messageBody;
					item.messageText = mb.content;
					item.messageType = 1;
					item.bluredTextUrl = Config.getInstance()
							.getBluredTextPath(getApplicationContext());
				} else if (message.messageBody instanceof TCPVoiceMessageBody) {
					try {
						TCPVoiceMessageBody mb = (TCPVoiceMessageBody) message.messageBody;
						item.messageType = 3;
						// Voice bytes are copied in 1 KB chunks to the path Config returns; at the
						// end of the data read returns -1, which ends the loop. If writing throws,
						// the item is still stored, with voiceUrl unset.
						ByteArrayInputStream inputStream = new ByteArrayInputStream(
								mb.contentByte);
						String voicePath = Config.getInstance().getVoicePath(
								getApplicationContext());
						FileOutputStream outputStream = new FileOutputStream(
								voicePath);
						byte[] buffer = new byte[1024];
						while (inputStream != null) {
							int len = inputStream.read(buffer);
							if (len <= 0) {
								break;
							}
							outputStream.write(buffer, 0, len);
						}
						outputStream.flush();
						outputStream.close();
						item.voiceUrl = voicePath;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (message.messageBody instanceof TCPPhotoMessageBody) {
					try {
						TCPPhotoMessageBody mb = (TCPPhotoMessageBody) message.messageBody;
						item.messageType = 2;
						// photoUrl and bluredPhotoUrl are taken from Config before the bytes are
						// written, so they are set on the item even if writing fails.
						item.photoUrl = Config.getInstance().getPhotoPath(
								getApplicationContext());
						item.bluredPhotoUrl = Config.getInstance()
								.getBluredPhotoPath(getApplicationContext());

						ByteArrayInputStream inputStream = new ByteArrayInputStream(
								mb.contentByte);
						FileOutputStream outputStream = new FileOutputStream(
								new File(item.photoUrl));
						byte[] buffer = new byte[1024];
						int len;
						while (inputStream != null
								&& (len = inputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, len);
						}
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Fields shared by all body types: the time is the moment of arrival, not a sender
				// time, and the item is stored unread with direction 1 and state 3, keyed by the
				// sender's seq.
				item.messageTime = new Date();
				item.direction = 1;
				item.userId = message.userID;
				item.messageState = 3;
				item.seq = message.messageBody.seq;
				item.readed = 0;
				TalkRecordDao.getInstance().add(item);
				// An existing feed row for the sender is updated in place (unread count +1, last
				// time and type). Without one, the whole feed list is fetched from the server, and
				// that fetch broadcasts REFRESH_FEED_LIST when it finishes.
				if (MessageFeedDao.getInstance().isExistsByUserId(String.valueOf(message.userID))) {
					MessageFeedDao.getInstance().inscreaseUnreadMessageCountByUserId(String.valueOf(message.userID), 1);
					MessageFeedDao.getInstance().updateLastMsgTimeNow(message.userID, 1);
					MessageFeedDao.getInstance().updateLastMsgType(message.userID, 1, item.messageType);
					sendBroadcast(new Intent("com.moumou.action.REFRESH_FEED_LIST"));
				} else {
					updateFeedList();
				}

				Intent newIntent = new Intent("com.moumou.action.NEW_TALK_ITEM");
				newIntent.putExtra("item", item);
				sendBroadcast(newIntent);
				sendBroadcast(new Intent("com.moumou.action.MESSAGE_COUNT"));
				// Acknowledges receipt to the sender with the same seq, only after the item is
				// stored and announced.
				sendMessageReceive(message.userID, message.messageBody.seq);

				
			} else if (action.equalsIgnoreCase("com.moumou.action.MESSAGE_READED")) {
				// uid defaults to -1 when the extra is missing, and the read receipt is sent with
				// that value.
				int userId = intent.getIntExtra("uid", -1);
				String seq = intent.getStringExtra("seq");
				sendMessageRead(userId, seq);
				
			} else if (action.equalsIgnoreCase("NOTIFICATION_MESSAGE_REPLY")) {
				
				byte[] data = intent.getByteArrayExtra("data");
				TCPMessageReply message = new TCPMessageReply();
				message.fromData(data);
				String seq = message.seq;

				// receiveType 1 maps to state 1 and any other value maps to 2. The record's time
				// is set to now, formatted yyyy-MM-dd HH:mm:ss.
				if (mIgnoreReplyForTest == false) {
					int state = 1;
					if (message.receiveType == 1) {
						state = 1;
					} else {
						state = 2;
					}
					
					TalkRecordDao.getInstance().updateStateAndTimeBySeq(seq,
							state,
							Utils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

					Intent it = new Intent("com.moumou.action.STATE_CHANGED");
					it.putExtra("seq", seq);
					it.putExtra("state", state);
					sendBroadcast(it);
				}

				// Cleared on every reply, so the flag suppresses at most one reply.
				mIgnoreReplyForTest = false;
				
			} else if (action.equalsIgnoreCase("com.moumou.action.CHECK_SEND_STATE")) {
				String seq = intent.getStringExtra("seq");
				if (mAlarmManager == null) {
					mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				}
				// The PendingIntent wraps an Intent whose action is the seq, so alarms for
				// different seqs are distinct PendingIntents even though they share request code
				// 0. Each one reaches only the CheckSendStateReceiver registered for that seq
				// below.
				PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(seq), 0);
				registerReceiver(new CheckSendStateReceiver(), new IntentFilter(seq), "im.moumou.permission.BROADCAST", null);  
				// The delay is (5 or 30) * 1000 ms: 30000 ms normally and 5000 ms while
				// mIgnoreReplyForTest is true. AlarmManager.RTC does not wake the device, so
				// delivery may wait until it is awake.
				mAlarmManager.set(AlarmManager.RTC,System.currentTimeMillis()+(mIgnoreReplyForTest ? 5 : 30)*1000,pIntent);
				
			} else if (action.equalsIgnoreCase("com.moumou.action.BACKGROUND")) {
				// onBackground unregisters this receiver, so no further actions, FOREGROUND
				// included, are handled until onStartCommand registers it again.
				onBackground();
			} else if (action.equalsIgnoreCase("com.moumou.action.FOREGROUND")) {
				// Refreshes four server-backed lists, each on its own thread, and sends an
				// open-app request.
				updateFeedList();
				updateStateList();
				updateFriendMatchState();
				updateUnmatchList();
				new HTTPManager().sendOpenAppRequest(new HTTPManagerImpl());
			} else if (action.equalsIgnoreCase("com.mmapp.state.ONLINE_STATE")) {
				// set and cancel use the same KEEP_ALIVE intent and request code 0, so cancel
				// matches the alarm set earlier. Going online sends a login frame and repeats
				// KEEP_ALIVE every 60000 ms (1000 * 60), first firing one minute from now.
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, 
						new Intent("com.moumou.action.KEEP_ALIVE"), 0);
				if (intent.getBooleanExtra("state", false)) {
					sendLogin();
					long inteval = 1000 * 60;
					am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + inteval, inteval, pIntent);
				} else {
					am.cancel(pIntent);
				}
			} else if(action.equalsIgnoreCase("com.moumou.action.UPDATE_FEED_LIST")) {
				updateFeedList();
			} else if(action.equalsIgnoreCase("com.moumou.action.UPDATE_STATE_LIST")) {
				updateStateList();
			} else if(action.equalsIgnoreCase("com.moumou.action.UPDATE_FRIEND_MATCH_STATE")) {
				updateFriendMatchState();
			} else if(action.equalsIgnoreCase("com.moumou.action.UPDATE_UNMATCH_LIST")) {
				updateUnmatchList();
			} else if (action.equalsIgnoreCase("com.moumou.action.KEEP_ALIVE")) {
				// sendKeepAlive only queues an event on tcpManager; here it runs on a new thread
				// rather than on the receiver's.
				new Thread(new Runnable() {

					@Override
					public void run() {
						sendKeepAlive();
					}
				}).start();
				
			} else if (action.equalsIgnoreCase("com.moumou.action.TEST_NEW_TALK_RECORD")) {
				// Inserts a sample incoming record for user 333333 with no body content; no
				// broadcast follows.
				TalkItem item = new TalkItem();
				item.messageTime = new Date();
				item.direction = 1;
				item.userId = 333333;
				item.messageState = 3;
				item.seq = System.currentTimeMillis() + "";
				item.readed = 0;
				TalkRecordDao.getInstance().add(item);
				
			} else if (action.equalsIgnoreCase("com.moumou.action.TEST_NEW_TALK_FEED")) {
				// Saves a sample feed row for user 333333, then asks the feed list and the
				// counters to refresh.
				ContactItem item = new ContactItem();
				item.lastMessage = "dd";
				item.lastMessageType = 1;
				item.lastMessageTime = new Date();
				item.userID = "333333";
				item.source = "sina_weibo";
				item.userHeadImageURL = Config.getInstance().getSinaUImg();
				item.userName = "333333";
				item.type = 1;
				MessageFeedDao.getInstance().save(item);
				sendBroadcast(new Intent("com.moumou.action.REFRESH_FEED_LIST"));
				sendBroadcast(new Intent("com.moumou.action.MESSAGE_COUNT"));
			} else if (action.equalsIgnoreCase("com.moumou.action.TEST_NEW_GREET")) {
				// The temp-toped flag is true while the sample is added and false again right
				// after. The sample's uid and userID come from the current second, 0 to 59, so two
				// runs in the same second reuse an id.
				Config.getInstance().putUserBoolean("setting_greet_list_temp_toped", true);
				GreetUserItem item = new GreetUserItem();
				Calendar calendar=Calendar.getInstance();
				calendar.set(Calendar.YEAR, 2012);
				item.createTime = calendar.getTime();
				item.followers = 100;
				item.userName = String.valueOf(System.currentTimeMillis());
				item.userID = String.valueOf(calendar.get(Calendar.SECOND));
				item.uid = calendar.get(Calendar.SECOND);
				item.userHeadImageURL = Config.getInstance().getSinaUImg();

				GreetUserDao.getInstance().add(item);
				Config.getInstance().putUserBoolean("setting_greet_list_temp_toped", false);
				sendBroadcast(new Intent("com.moumou.action.REFRESH_UNMATCH_LIST"));
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients that bind get serviceBinder and reach this instance through getService().
		return serviceBinder;
	}

	private ServiceBinder serviceBinder = new ServiceBinder() {

		@Override
		public Service getService() {
			return TCPCommunicationService.this;
		}
	};

	/**
	 * Idempotent: it registers once and keeps the instance in broadcastReceiver. Senders must hold
	 * im.moumou.permission.BROADCAST for their intents to be delivered.
	 */
	void registNotification() {
		if (broadcastReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction("NOTIFICATION_RECEIVE_MESSAGE");
			intentFilter.addAction("NOTIFICATION_MESSAGE_REPLY");
			intentFilter.addAction("com.mmapp.state.ONLINE_STATE");
			intentFilter.addAction("com.moumou.action.CHECK_SEND_STATE");
			intentFilter.addAction("com.moumou.action.MESSAGE_READED");
			intentFilter.addAction("com.moumou.action.CHECK_SEND_STATE_TIMEOUT");
			intentFilter.addAction("com.moumou.action.BACKGROUND");
			intentFilter.addAction("com.moumou.action.FOREGROUND");
			intentFilter.addAction("com.moumou.action.UPDATE_FEED_LIST");
			intentFilter.addAction("com.moumou.action.KEEP_ALIVE");
			intentFilter.addAction("com.moumou.action.UPDATE_STATE_LIST");
			intentFilter.addAction("com.moumou.action.UPDATE_FRIEND_MATCH_STATE");
			intentFilter.addAction("com.moumou.action.UPDATE_UNMATCH_LIST");
			intentFilter.addAction("com.moumou.action.TEST_NEW_TALK_FEED");
			intentFilter.addAction("com.moumou.action.TEST_NEW_TALK_RECORD");
			intentFilter.addAction("com.moumou.action.TEST_NEW_GREET");

			broadcastReceiver = new TCPBroadcastReceiver();
			registerReceiver(broadcastReceiver, intentFilter, "im.moumou.permission.BROADCAST", null);
		}
	}

	/**
	 * Clears broadcastReceiver after unregistering so that registNotification and onStartCommand
	 * can register a fresh one.
	 */
	void unregistNotification() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	/**
	 * Config.isUpdatingFeed acts as an in-progress flag, so a second call while a fetch runs
	 * returns at once. Each way the request can end clears it: failure, success, or a caught
	 * exception.
	 */
	private void updateFeedList() {
		if (!Config.getInstance().isUpdatingFeed()) {
			Config.getInstance().setUpdatingFeed(true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					new HTTPManager().sendMatchListRequest(new HTTPManagerImpl(){
						@Override
						public void failGetResponse(int tag) {
							super.failGetResponse(tag);
							Config.getInstance().setUpdatingFeed(false);
						}
						@Override

						public void successGetResponse(int tag, JSONObject jsonObject) {
							super.successGetResponse(tag, jsonObject);
							try {
								// latestTime starts from the stored match-list time and advances
								// to the newest lastMessageTime seen. For example, a stored 10:00
								// with items at 09:00 and 11:30 saves 11:30, while an empty array
								// keeps the stored value.
								JSONArray array = jsonObject.getJSONArray("data");
								String time = Config.getInstance().getMatchListCreateTime();
								Date latestTime = null;
								if (time != null) {
									latestTime = Utils.stringtoDate(time, "yyyy-MM-dd HH:mm:ss");
								}
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										ContactItem item = new ContactItem(obj);
										item.type = 1;
										MessageFeedDao.getInstance().save(item);
										if (latestTime == null || latestTime.before(item.lastMessageTime)) {
											latestTime = item.lastMessageTime;
										}
									}
								}
								Config.getInstance().setUpdatingFeed(false);
								sendBroadcast(new Intent("com.moumou.action.REFRESH_FEED_LIST"));
								sendBroadcast(new Intent("com.moumou.action.MESSAGE_COUNT"));
								if (latestTime != null) {
									Config.getInstance().setMatchListCreateTime(Utils.dateToString(latestTime, "yyyy-MM-dd HH:mm:ss"));							
								}
							} catch (Exception e) {
								e.printStackTrace();
								Config.getInstance().setUpdatingFeed(false);
							}
						}
					}, Config.getInstance().getUserId());
				}
			}).start();
		}
	}
	
	/**
	 * Uses the same in-progress flag pattern as updateFeedList, through isUpdatingUnmatchList. The
	 * request carries the stored max id, and the highest id in the response is written back, so
	 * the next call passes the new value.
	 */
	private void updateUnmatchList() {
		if (!Config.getInstance().isUpdatingUnmatchList()) {
			Config.getInstance().setUpdatingUnmatchList(true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					new HTTPManager().sendUnmatchRequest(new HTTPManagerImpl(){
						@Override
						public void failGetResponse(int tag) {
							super.failGetResponse(tag);
							Config.getInstance().setUpdatingUnmatchList(false);
						}
						@Override
						public void successGetResponse(int tag, JSONObject jsonObject) {
							super.successGetResponse(tag, jsonObject);
							try {
								JSONArray array = jsonObject.getJSONArray("data");
								if (array != null && array.length() > 0) {
									// For example, a stored max of 40 with ids 38, 45 and 41
									// stores 45. Ids count even for rows that add did not insert.
									int lastMaxId = Config.getInstance().getMaxId();
									Date latestTime = null;
									boolean is_change = false;
									// Happens once per user: the first non-empty response sets
									// both temp-toped flags and marks first_temp_toped.
									if (!Config.getInstance().getUserBoolean("first_temp_toped")) {
										Config.getInstance().putUserBoolean("setting_greet_list_temp_toped", true);
										Config.getInstance().putUserBoolean("first_temp_toped", true);
									}
									
									for (int i = 0; i < array.length(); i++) {
										JSONObject js = array.getJSONObject(i);
										GreetUserItem item = new GreetUserItem(js);
										
										// A positive return from add counts as a newly stored
										// greet. Only those set is_change, advance latestTime and
										// add a matching incoming text record that carries the
										// greet's comment and a time-based seq.
										if (GreetUserDao.getInstance().add(item) > 0) {
											is_change = true;
											if (latestTime == null || latestTime.before(item.createTime)) {
												latestTime = item.createTime;
											}
											TalkItem talkItem = new TalkItem();
											talkItem.userId = item.uid;
											talkItem.direction = 1;
											talkItem.messageState = 3;
											talkItem.messageText = item.comment;
											talkItem.seq = System.currentTimeMillis() + "";
											talkItem.messageTime = item.createTime;
											talkItem.messageType = 1;
											TalkRecordDao.getInstance().add(talkItem);
										}
										int id = js.getInt("id");
										if (id > lastMaxId) {
											lastMaxId = id;
										}
									} 
									if (array.length() > 0) {
										Config.getInstance().putUserBoolean("setting_greet_list_temp_toped", true);
									}
									Config.getInstance().setMaxId(lastMaxId);
									if (is_change) {
										// 打招呼特殊处理
										MessageFeedDao.getInstance().updateUnreadCountAndTime("-1", 3, GreetUserDao.getInstance().getTotalUnreadMsgCount(), latestTime);
										MessageFeedDao.getInstance().updateLikedCount("-1", 3, GreetUserDao.getInstance().getTotalCount());
										sendBroadcast(new Intent("com.moumou.action.REFRESH_UNMATCH_LIST"));
										sendBroadcast(new Intent("com.moumou.action.REFRESH_FEED_LIST"));
									}
									sendBroadcast(new Intent("com.moumou.action.MESSAGE_COUNT"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached after success and after a caught exception alike, so this
							// callback always clears the flag.
							Config.getInstance().setUpdatingUnmatchList(false);
						}
					}, Config.getInstance().getUserId(), Config.getInstance().getMaxId());
				}
			}).start();
		}
	}
	/**
	 * Unlike the other refreshes, it has no in-progress check: it sets the updating-state flag and
	 * always starts a request. REFRESH_STATE_LIST is broadcast on failure as well as on success.
	 */
	private void updateStateList() {
		Config.getInstance().setUpdatingState(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				new HTTPManager().sendLikeFeedRequest(new HTTPManagerImpl(){
					@Override
					public void failGetResponse(int tag) {
						super.failGetResponse(tag);
						Config.getInstance().setUpdatingState(false);
						sendBroadcast(new Intent("com.moumou.action.REFRESH_STATE_LIST"));
					}
					@Override
					public void successGetResponse(int tag, JSONObject jsonObject) {
						try {
							super.successGetResponse(tag, jsonObject);
							JSONArray array = jsonObject.getJSONArray("data");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									ContactItem item = new ContactItem(obj);
									MessageFeedDao.getInstance().save(item);
								}
							}
							sendBroadcast(new Intent("com.moumou.action.REFRESH_STATE_LIST"));
							// Runs after the rows are saved, so getLikedCount counts them.
							onStateCountUpdate();
							Config.getInstance().setUpdatingState(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, Config.getInstance().getUserId());
			
			}
		}).start();
	}
	
	/**
	 * Broadcasts MESSAGE_COUNT with the growth in liked count and remembers the new total. For
	 * example, a total of 12 with a stored 9 sends count 3 with index 1 and stores 12. A total
	 * equal to or below the stored count sends and stores nothing.
	 */
	private void onStateCountUpdate() {
		int total = MessageFeedDao.getInstance().getLikedCount();
		int currentCount = Config.getInstance().getCurrentStateFeedCount();
		if (total > currentCount) {
			int increase = total-currentCount;
			Intent i = new Intent("com.moumou.action.MESSAGE_COUNT");
			i.putExtra("count", increase);
			i.putExtra("index", 1);
			sendBroadcast(i);
			Config.getInstance().setCurrentStateFeedCount(total);
		}
	}

	/**
	 * Reads a single createTime and num from the response and writes them to the feed row keyed
	 * "-2", type 2. There is no failure override, so a failed request changes nothing.
	 */
	private void updateFriendMatchState() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				new HTTPManager().sendFriendMatchFeedRequest(new HTTPManagerImpl() {
					@Override
					public void successGetResponse(int tag, JSONObject jsonObject) {
						// The pattern includes a time zone (z), so createTime must carry one;
						// otherwise parse throws and the update is skipped.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
						try {
							Date date = sdf.parse(jsonObject.getString("createTime"));
							int total = jsonObject.getInt("num");
							MessageFeedDao.getInstance().updateLikedCountAndTime("-2", 2, total, date);
							sendBroadcast(new Intent("com.moumou.action.REFRESH_STATE_LIST"));
							onStateCountUpdate();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, Config.getInstance().getUserId());
			}
		}).start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the receiver and pauses the connection directly, not through the delayed handler
		// message.
		unregistNotification();
		if (tcpManager != null) {
			tcpManager.pause();
		}
	}

	@Override
	public void onCreate() {
		// The service registers itself with the application and registers its receiver first. The
		// TCPManager gets its input dispatcher before init is called.
		application = (MMApplication) getApplication();
		application.setCommunicationService(this);
		registNotification();
		tcpManager = new TCPManager(application);
		tcpManager.setInputProtocolEventDispatcher(new ProtocolEventDispatcher(application));
		tcpManager.init();
		
		// Upkeep on stored records runs on its own thread, so onCreate returns without waiting for
		// it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				TalkRecordDao.getInstance().fixTalkState();
				MessageFeedDao.getInstance().updateDateSuccessText();
				GreetUserDao.getInstance().unmarkTempToped();
				MessageFeedDao.getInstance().updateLikeMeTitle();
				MessageFeedDao.getInstance().updateLikeFriendsTitle();
			}
			
		}).start();
	}

	/**
	 * Builds a text body, wraps it with the sender id from Config and queues a cmd_message event,
	 * so sending is asynchronous. The returned seq is the key later used by STATE_CHANGED,
	 * CHECK_SEND_STATE and reply handling.
	 */
	@Override
	public String sendTextMessage(int toUserID, String content) {
		TCPTextMessageBody messageBody = new TCPTextMessageBody(content);
		TCPMessage message = new TCPMessage(Config.getInstance().getUserId(),
				toUserID, messageBody, application);

		ProtocolEvent event = new ProtocolEvent();
		event.setEventType(TCPCmd.cmd_message);
		event.setData(message);
		tcpManager.addSendEvent(event);
		return messageBody.seq;
	}

	/**
	 * Same flow as sendTextMessage, with the bytes placed in a voice body.
	 */
	@Override
	public String sendVoiceMessage(int toUserID, byte[] content) {
		TCPVoiceMessageBody messageBody = new TCPVoiceMessageBody(content);
		TCPMessage message = new TCPMessage(Config.getInstance().getUserId(),
				toUserID, messageBody, application);

		ProtocolEvent event = new ProtocolEvent();
		event.setEventType(TCPCmd.cmd_message);
		event.setData(message);
		tcpManager.addSendEvent(event);
		return messageBody.seq;
	}

	/**
	 * Same flow as sendTextMessage, with the bytes placed in a photo body.
	 */
	@Override
	public String sendPhotoMessage(int toUserID, byte[] content) {
		TCPPhotoMessageBody messageBody = new TCPPhotoMessageBody(content);
		TCPMessage message = new TCPMessage(Config.getInstance().getUserId(),
				toUserID, messageBody, application);

		ProtocolEvent event = new ProtocolEvent();
		event.setEventType(TCPCmd.cmd_message);
		event.setData(message);
		tcpManager.addSendEvent(event);
		return messageBody.seq;
	}

	/**
	 * Sends a header-only frame. With no JSON payload, jsonLength and length are both 0, and
	 * userID and toUserID are both the current user.
	 */
	@Override
	public void sendLogin() {

		TCPHeadData message = new TCPHeadData();
		message.userID = Config.getInstance().getUserId();
		message.toUserID = Config.getInstance().getUserId();
		message.cmd = TCPCmd.cmd_login;
		message.jsonLength = 0;
		message.length = message.jsonLength;
		message.version = 1;

		ProtocolEvent event = new ProtocolEvent();
		event.setEventType(TCPCmd.cmd_login);
		event.setData(message);
		tcpManager.addSendEvent(event);

	}

	/**
	 * Same header-only frame as sendLogin but with cmd_keepAlive; the KEEP_ALIVE alarm triggers it
	 * every minute while online.
	 */
	@Override
	public void sendKeepAlive() {
		TCPHeadData message = new TCPHeadData();
		message.userID = Config.getInstance().getUserId();
		message.toUserID = Config.getInstance().getUserId();
		message.cmd = TCPCmd.cmd_keepAlive;
		message.jsonLength = 0;
		message.length = message.jsonLength;
		message.version = 1;

		ProtocolEvent event = new ProtocolEvent();
		event.setEventType(TCPCmd.cmd_keepAlive);
		event.setData(message);
		tcpManager.addSendEvent(event);
	}

	/**
	 * Read and receive receipts share TCPMessageReceiveOrRead and differ only in the command; seq
	 * names the message being acknowledged to toUserID.
	 */
	@Override
	public void sendMessageRead(int toUserID, String seq) {

		TCPMessageReceiveOrRead message = new TCPMessageReceiveOrRead(Config
				.getInstance().getUserId(),
				toUserID, TCPCmd.cmd_messageRead, seq);
		ProtocolEvent readEvent = new ProtocolEvent();
		readEvent.setEventType(TCPCmd.cmd_messageRead);
		readEvent.setData(message);
		tcpManager.addSendEvent(readEvent);

	}

	@Override
	public void sendMessageReceive(int toUserID, String seq) {
		TCPMessageReceiveOrRead message = new TCPMessageReceiveOrRead(Config
				.getInstance().getUserId(), toUserID,
				TCPCmd.cmd_messageReceive, seq);
		ProtocolEvent receiveEvent = new ProtocolEvent();
		receiveEvent.setEventType(TCPCmd.cmd_messageReceive);
		receiveEvent.setData(message);
		tcpManager.addSendEvent(receiveEvent);
	}

	/**
	 * The pause is posted with the same 100 ms delay and duplicate check as resume, while the
	 * receiver is removed at once.
	 */
	protected void onBackground() {
		if (!handler.hasMessages(MSG_PAUSE)) {
			handler.sendEmptyMessageDelayed(MSG_PAUSE, 100);
		}
		unregistNotification();
	}
}
