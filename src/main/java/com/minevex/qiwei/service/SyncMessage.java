/*
 * Turns a JSON array of synced messages into ChatMessage objects, then stores them in the local
 * message database along with a summary row for each conversation. getMessages runs first. It
 * records the request timestamp that getMsgStatus compares against, sends each entry to a text,
 * image, voice or file parser according to its type, and tags the result with corp, workflow,
 * group and chat type. saveMessageData then opens one MessageAO transaction and routes each
 * message by chat type to a single, group, department or workflow saver. Each saver stores the
 * message, rebuilds the session preview and unread count, and folds the session's latest timestamp
 * into a running minimum. The uid read once in the constructor decides direction, read status and
 * the sender label in previews.
 */
package com.minevex.qiwei.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.jspeex.JSpeexDecoder;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class SyncMessage {
	/**
	 * Minimum thumbnail edge in pixels: 150 density-independent units scaled by screen density, so
	 * a density of 2.0 gives 300. It is computed once when the class loads, so the application
	 * context must already be available at that point.
	 */
	public static float ImageMessageMinWidth = ProviderFactory.getApplicationContext().getResources().getDisplayMetrics().density * 150;
	/**
	 * Height uses the same minimum as width, so the threshold is a square.
	 */
	public static float ImageMessageMinHeight=ImageMessageMinWidth;
	/**
	 * Set by getMessages before any parsing. Messages with an earlier timestamp are marked read in
	 * getMsgStatus.
	 */
	private long lastReqTimestamp;
	/**
	 * The current user's uid from the registry key "uid". Sender ids are compared against it for
	 * direction, status and the preview label.
	 */
	private String myselfId;

	public SyncMessage() throws Exception {
		super();
		RegProvider reg;
		// The uid is read only here, so a later registry change is not seen by an existing
		// instance.
		reg = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
		myselfId = reg.getString("uid");
	}

	/**
	 * 保存消息
	 * 
	 * @param messageModel
	 */
	public long saveMessageData(MessageModel messageModel, long lastReqTimestmp,MessageAO messageAO) {

		// Long.MAX_VALUE is returned when the model is null, the batch is not committed, or no
		// message reaches a session update. Otherwise the result is the smallest latest-message timestamp across the
		// sessions touched.
		long tempOldestMsgTimestamp = Long.MAX_VALUE;
		if (messageModel == null) {
			return tempOldestMsgTimestamp;
		}
		

		ArrayList<ChatMessage> chatMsgList = messageModel.getChatMsgList();

		if (chatMsgList != null && chatMsgList.size() > 0) {
			Log.d("saveMessageData", "size: " + chatMsgList.size());
		}


		ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		HashMap<String, Staff> staffMap = contactAO.getStaffMap();

		// Every save and session update made by the helpers below runs inside this transaction.
		// The finally block ends it whether or not commit was reached.
		messageAO.begin();

		RegProvider reg = ProviderFactory.getRegProvider(ProviderFactory.getApplicationContext());
		// Read with a default of 0 and passed down as an int. When it equals 1, each saver skips a
		// message whose sender cannot be found in the contacts, leaving both the message and its
		// session untouched.
		long isTimestampZero = reg.getLong("isTimeStampZero", 0);

		try {
			if (chatMsgList != null && chatMsgList.size() > 0) {
				for (ChatMessage chatMsg : chatMsgList) {
					if (chatMsg.getSuuid().equals("1430702795443")) {
						Log.d("saveMessageData", "unique: 1430702795443");
					}
					
					if(chatMsg.getContent().contains("Hi，")){
						Log.d("saveMessageData", "unique: 1430702795443");
					}

					// Chat type 1 goes to the single-chat saver, 11 to group, 12 to department and
					// 13 to workflow. Other chat types are parsed but never stored. Each helper
					// returns the running minimum: latest timestamps of 500 and then 300 leave
					// 300.
					switch (chatMsg.chatType) {
						case 1:
							tempOldestMsgTimestamp = saveSingleChatMessageSession(chatMsg, messageAO, contactAO, staffMap, (int) isTimestampZero, tempOldestMsgTimestamp, lastReqTimestmp);
							break;
						case 11:
							tempOldestMsgTimestamp = saveGroupChatMessageSession(chatMsg, messageAO, contactAO, staffMap, (int) isTimestampZero, tempOldestMsgTimestamp, lastReqTimestmp);
							break;
						case 12:
							tempOldestMsgTimestamp = saveDepartmentSession(chatMsg, messageAO, contactAO, (int) isTimestampZero, tempOldestMsgTimestamp, lastReqTimestmp);
							break;
						case 13:
							
							tempOldestMsgTimestamp = saveWorkflowSession(chatMsg, messageAO, contactAO, (int) isTimestampZero, tempOldestMsgTimestamp, lastReqTimestmp);
							break;
						default:
							break;
					}
				}
			}
			// Commit happens only after every message is processed. An exception from any helper
			// skips it, and the catch resets the result to Long.MAX_VALUE, the same value an empty
			// batch returns.
			messageAO.commit();

		} catch (Exception e) {
			e.printStackTrace();
			tempOldestMsgTimestamp = Long.MAX_VALUE;
		} finally {
			messageAO.end();
			messageAO.cleanup();
		}
		return tempOldestMsgTimestamp;
	}

	/**
	 * 消息集合
	 * 
	 */
	public class MessageModel {

		/**
		 * getMessages sets this to a non-null list, possibly empty, holding only the entries that
		 * parsed, in server order.
		 */
		ArrayList<ChatMessage> chatMsgList;

		public ArrayList<ChatMessage> getChatMsgList() {
			return chatMsgList;
		}

		public void setChatMsgList(ArrayList<ChatMessage> chatMsgList) {
			this.chatMsgList = chatMsgList;
		}
	}

	/**
	 * 从网络返回的json中解析出消息集合对象
	 * 
	 * @param msgArray
	 * @param lastReqTimestamp
	 * @return
	 */
	public MessageModel getMessages(JsonElement msgArray, long lastReqTimestamp) {

		// Must be stored before the loop, because each parser calls getMsgStatus, which reads this
		// field.
		this.lastReqTimestamp = lastReqTimestamp;

		MessageModel messageModel = new MessageModel();
		ArrayList<ChatMessage> chatMsgList = new ArrayList<ChatMessage>();

		JsonArray messages = msgArray.getAsJsonArray();
		Iterator<JsonElement> iter = messages.iterator();

		while (iter.hasNext()) {
			// Each entry must be an object with "type" and "info". A non-object element or a
			// missing key throws here, outside any parser's try block, and aborts the whole parse.
			JsonObject obj = (JsonObject) iter.next();
			int msgType = obj.get("type").getAsInt();

			JsonObject infoObject = obj.get("info").getAsJsonObject();
			ChatMessage chatMessage = null;
			// The codes come in pairs: 1/31 text, 2/32 image, 3/33 voice, 5/35 file. The
			// single-chat saver previews 1 to 5, and the other savers preview 31 to 35. Any other
			// type leaves chatMessage null, so the entry is dropped.
			switch (msgType) {
			// 文本消息
				case 1:
				case 31:
					chatMessage = getTextMessageFromJsonObject(infoObject);
					break;
				case 2:
				case 32:
					chatMessage = getImageMessageFromJsonObject(infoObject);
					break;
				case 3:
				case 33:
					chatMessage = getVoiceMessageFromJsonObject(infoObject);
					break;
				case 5:
				case 35:
					chatMessage = getFileMessageFromJsonObject(infoObject);
					break;
			}

			// Each parser returns null on any error inside it, so a malformed info block drops
			// only that message. The envelope fields read below are not guarded, so a missing one
			// throws.
			if (chatMessage != null) {
				chatMessage.corpId = obj.get("corpId").getAsString();
				// A corpId of "0" becomes empty, the same corp value the single-chat saver writes
				// before storing.
				if (chatMessage.corpId.equals("0")) {
					chatMessage.corpId = "";
				}
				// groupId is later turned into a string to look up the department group.
				chatMessage.workflowId = obj.get("workflowId").getAsLong();
				chatMessage.groupId = obj.get("groupId").getAsLong();
				chatMessage.chatType = obj.get("chatType").getAsInt();
				// The raw type code is kept without normalising, so the savers' preview switches
				// see 1 to 5 or 31 to 35 as sent.
				chatMessage.msgType = msgType;
				chatMsgList.add(chatMessage);
			}

		}

		messageModel.setChatMsgList(chatMsgList);

		return messageModel;
	}

	/**
	 * 解析文本消息，并返回 ChatMessage对象
	 * 
	 * @param jsonObject
	 * @return
	 */
	private ChatMessage getTextMessageFromJsonObject(JsonObject jsonObject) {
		ChatMessage chatMessage = null;
		try {
			chatMessage = new ChatMessage();
			chatMessage.sid = jsonObject.get("sid").getAsString();
			chatMessage.content = jsonObject.get("content").getAsString();
			chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();
			// suuid and uuid both take "unique". The savers pair uuid with sid to tell whether the
			// message was already stored.
			chatMessage.suuid = jsonObject.get("unique").getAsString();
			chatMessage.uuid = jsonObject.get("unique").getAsString();

			chatMessage.uid = jsonObject.get("from").getAsString();

			// channel is optional, with -1 when absent. -1 matches neither 4 nor 0, so direction
			// then depends only on the sender and status only on the timestamp.
			JsonElement jsonElement = jsonObject.get("channel");
			int channel = -1;
			if (jsonElement != null) {
				channel = jsonElement.getAsInt();
			}

			chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
			chatMessage.status = getMsgStatus(channel, chatMessage.uid, chatMessage.timestamp);
		} catch (Exception e) {
			chatMessage = null;
		}

		return chatMessage;
	}

	/**
	 * 解析图片消息，并返回 ChatMessage对象
	 * 
	 * @param jsonObject
	 * @return
	 */
	private ChatMessage getImageMessageFromJsonObject(JsonObject jsonObject) {
		ChatMessage chatMessage = null;
		try {
			chatMessage = new ChatMessage();
			chatMessage.sid = jsonObject.get("sid").getAsString();
			// The sid becomes a directory name in the thumbnail's save path, so it must be one
			// plain name. The exception is caught below, and the message is dropped.
			if (!isPlainDirectoryName(chatMessage.sid)) {
				throw new IllegalArgumentException("invalid sid");
			}
			chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();

			chatMessage.suuid = jsonObject.get("unique").getAsString();
			chatMessage.uuid = jsonObject.get("unique").getAsString();

			chatMessage.uid = jsonObject.get("from").getAsString();

			// For images, content holds the thumbnail URL.
			chatMessage.content = jsonObject.get("url").getAsString();

			JsonElement srcUrlElelment = jsonObject.get("srcUrl");
			// Without srcUrl, the original URL is empty and the size is "0". With srcUrl, srcSize
			// is required, and a missing one drops the message.
			if(srcUrlElelment == null){
				chatMessage.originImageUrl = "";
				chatMessage.originImageSize = "0";
			}else{
				chatMessage.originImageUrl = srcUrlElelment.getAsString();
				chatMessage.originImageSize = jsonObject.get("srcSize").getAsString();
			}
			int tempHasLocation = 0;
			JsonElement hasLocation = jsonObject.get("hasLocation");
			if (hasLocation != null) {
				tempHasLocation = hasLocation.getAsInt();
			}
			chatMessage.hasLocation = tempHasLocation;

			JsonElement locationElement = jsonObject.get("address");
			chatMessage.address = "";
			if (locationElement != null) {
				chatMessage.address = locationElement.getAsString();
			}
			
			locationElement = jsonObject.get("latitude");
			chatMessage.latitude = "";
			if (locationElement != null) {
				chatMessage.latitude = locationElement.getAsString();
			}

			locationElement = jsonObject.get("longitude");
			chatMessage.longitude = "";
			if (locationElement != null) {
				chatMessage.longitude = locationElement.getAsString();
			}

			// checkSum and each of its three fields are optional. Absent sums keep whatever
			// CheckSuminfo starts with.
			JsonElement checkSumEle = jsonObject.get("checkSum");
			if (checkSumEle != null) {
				JsonObject checkSumObj = checkSumEle.getAsJsonObject();
				if (checkSumObj != null) {
					CheckSuminfo checkSuminfo = new CheckSuminfo();
					JsonElement big = checkSumObj.get("bigCheckSum");
					if (big != null) {
						checkSuminfo.bigCheckSum = checkSumObj.get("bigCheckSum").getAsString();
					}
					JsonElement src = checkSumObj.get("srcCheckSum");
					if (src != null) {
						checkSuminfo.srcCheckSum = checkSumObj.get("srcCheckSum").getAsString();
					}
					JsonElement th = checkSumObj.get("thumbCheckSum");
					if (th != null) {
						checkSuminfo.thumbCheckSum = checkSumObj.get("thumbCheckSum").getAsString();
					}
					chatMessage.checkSum = checkSuminfo;
				}
			}

			// thumb is required. The text is Base64-decoded with Android's Base64, which throws
			// IllegalArgumentException on bad input, so such a message is dropped.
			String thumbInfo = jsonObject.get("thumb").getAsString();
			byte[] imageData = Base64.decode(thumbInfo, Base64.DEFAULT);
			Bitmap resizeBitmap = null;
			Bitmap bitmap = null;

			// Empty data skips decoding, leaving bitmap null, so the empty array is still written
			// to the file below.
			if (imageData.length != 0) {
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}

			// If the bytes do not decode to a bitmap, they are written unchanged.
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float scaleWidth = 0;
				float scaleHeight = 0;
				 // Upscaling happens only when both sides are under the minimum. The longer side
				 // is scaled to the minimum, keeping the aspect ratio. With a minimum of 300 and a
				 // 100x150 thumbnail, the scale is 300/150 = 2, giving 200x300.
				 if(width<ImageMessageMinWidth&&height<ImageMessageMinHeight){
					Matrix matrix = new Matrix();
					if (width < height) {
						scaleWidth = ImageMessageMinHeight / height;
						scaleHeight = scaleWidth;
					} else {
						scaleWidth = ImageMessageMinWidth / width;
						scaleHeight = scaleWidth;
					}
					
					matrix.postScale(scaleWidth, scaleHeight);
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					
					if (resizeBitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Scaled thumbnails are re-encoded as PNG, so the stored bytes may be in a
						// different format from the received ones. The quality value has no effect
						// for PNG.
						resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						imageData = baos.toByteArray();
					}
				}
				
			}

			// A random name is generated on every parse, so syncing the same message again writes
			// a new file instead of overwriting the old one.
			String imageFileName = UUID.randomUUID().toString() + "_t.qivI";
			String filePath = Tools.getMessageAndImageSavedFilePath(chatMessage.sid, imageFileName);
			FileOutputStream fo = null;
			// Write and close errors are ignored here, and the message is still returned with this
			// file name as its local path.
			try {
				fo = new FileOutputStream(new File(filePath));
				fo.write(imageData);
			} catch (Exception e) {
			} finally {
				if (fo != null) {
					try {
						fo.close();
					} catch (Exception e) {
					}
				}
			}

			// Only the file name is stored. The directory is derived again from sid through
			// Tools.getMessageAndImageSavedFilePath.
			chatMessage.setLocalPath(imageFileName);

			JsonElement jsonElement = jsonObject.get("channel");
			int channel = -1;
			if (jsonElement != null) {
				channel = jsonElement.getAsInt();
			}
			chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
			chatMessage.status = getMsgStatus(channel, chatMessage.uid, chatMessage.timestamp);
		} catch (Exception e) {
			chatMessage = null;
		}

		return chatMessage;
	}

	/**
	 * 解析语音消息，并返回 ChatMessage对象
	 * 
	 * @param jsonObject
	 * @return
	 */
	private ChatMessage getVoiceMessageFromJsonObject(JsonObject jsonObject) {
		ChatMessage chatMessage = null;
		try {
			chatMessage = new ChatMessage();
			chatMessage.sid = jsonObject.get("sid").getAsString();
			chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();
			chatMessage.suuid = jsonObject.get("unique").getAsString();
			chatMessage.uuid = jsonObject.get("unique").getAsString();
			chatMessage.uid = jsonObject.get("from").getAsString();
			// For voice, content holds the "length" value as a string.
			chatMessage.content = jsonObject.get("length").getAsString();
			// The same single-name rule as for images, because sid names the directory for both
			// voice files.
			if (!isPlainDirectoryName(chatMessage.sid)) {
				throw new IllegalArgumentException("invalid sid");
			}
			String voiceDataStr = jsonObject.get("data").getAsString();
			
			// The voice's remote URL is stored in the same field that holds the original image URL
			// for images.
			JsonElement url = jsonObject.get("url");
			chatMessage.originImageUrl  = "";
			if (url != null) {
				chatMessage.originImageUrl = url.getAsString();
			}

			JsonElement checkSumEle = jsonObject.get("checkSum");
			if (checkSumEle != null) {
				JsonObject checkSumObj = checkSumEle.getAsJsonObject();
				if (checkSumObj != null) {
					CheckSuminfo checkSuminfo = new CheckSuminfo();
					JsonElement big = checkSumObj.get("bigCheckSum");
					if (big != null) {
						checkSuminfo.bigCheckSum = checkSumObj.get("bigCheckSum").getAsString();
					}
					JsonElement src = checkSumObj.get("srcCheckSum");
					if (src != null) {
						checkSuminfo.srcCheckSum = checkSumObj.get("srcCheckSum").getAsString();
					}
					JsonElement th = checkSumObj.get("thumbCheckSum");
					if (th != null) {
						checkSuminfo.thumbCheckSum = checkSumObj.get("thumbCheckSum").getAsString();
					}
					chatMessage.checkSum = checkSuminfo;
				}
			}

			// The decoded bytes are written twice: raw to the .spx file and through the decoder to
			// the .qivA file.
			byte[] voiceData = Base64.decode(voiceDataStr, Base64.DEFAULT);

			String voiceFileName = UUID.randomUUID().toString() + ".qivA";
			String filePath = Tools.getMessageAndImageSavedFilePath(chatMessage.sid, voiceFileName);

			// Both files share the UUID base name and the sid directory, differing only in
			// extension.
			String voiceSpxName = voiceFileName.replace(".qivA", ".spx");
			String fileSpxPath = Tools.getMessageAndImageSavedFilePath(chatMessage.sid, voiceSpxName);

			// 保存 spx 文件
			Tools.saveBytesToFile(voiceData, fileSpxPath);

			// spx 解码
			JSpeexDecoder decoder = new JSpeexDecoder();
			// localPath is set to the .qivA name, so the message points at the decoder's output
			// and not at the .spx copy.
			decoder.asyncDecodeSpeexToWav(voiceData, new File(filePath));

			chatMessage.setLocalPath(voiceFileName);

			JsonElement jsonElement = jsonObject.get("channel");
			int channel = -1;
			if (jsonElement != null) {
				channel = jsonElement.getAsInt();
			}

			chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
			chatMessage.status = getMsgStatus(channel, chatMessage.uid, chatMessage.timestamp);

		} catch (Exception e) {
			chatMessage = null;
		}

		return chatMessage;
	}

	/**
	 * 解析文件消息，并返回 ChatMessage对象
	 * 
	 * @param jsonObject
	 * @return
	 */
	private ChatMessage getFileMessageFromJsonObject(JsonObject jsonObject) {
		ChatMessage chatMessage = null;
		try {
			chatMessage = new ChatMessage();
			chatMessage.sid = jsonObject.get("sid").getAsString();
			chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();
			chatMessage.suuid = jsonObject.get("unique").getAsString();
			chatMessage.uuid = jsonObject.get("unique").getAsString();
			chatMessage.uid = jsonObject.get("from").getAsString();
			// For files, content is empty. The file name is stored in localPath, and the single,
			// group, department and workflow previews show it, and fileSize is stored in the image
			// size field.
			chatMessage.content = "";

			JsonElement url = jsonObject.get("url");
			chatMessage.originImageUrl = "";
			if (url != null) {
				chatMessage.originImageUrl = url.getAsString();
			}

			JsonElement checkSumEle = jsonObject.get("checkSum");
			if (checkSumEle != null) {
				JsonObject checkSumObj = checkSumEle.getAsJsonObject();
				if (checkSumObj != null) {
					CheckSuminfo checkSuminfo = new CheckSuminfo();
					JsonElement big = checkSumObj.get("bigCheckSum");
					if (big != null) {
						checkSuminfo.bigCheckSum = checkSumObj.get("bigCheckSum").getAsString();
					}
					JsonElement src = checkSumObj.get("srcCheckSum");
					if (src != null) {
						checkSuminfo.srcCheckSum = checkSumObj.get("srcCheckSum").getAsString();
					}
					JsonElement th = checkSumObj.get("thumbCheckSum");
					if (th != null) {
						checkSuminfo.thumbCheckSum = checkSumObj.get("thumbCheckSum").getAsString();
					}
					chatMessage.checkSum = checkSuminfo;
				}
			}

			// fileName and fileSize are required; a missing one drops the message.
			chatMessage.localPath = jsonObject.get("fileName").getAsString();
			chatMessage.originImageSize = jsonObject.get("fileSize").getAsString();

			JsonElement jsonElement = jsonObject.get("channel");
			int channel = -1;
			if (jsonElement != null) {
				channel = jsonElement.getAsInt();
			}

			chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
			chatMessage.status = getMsgStatus(channel, chatMessage.uid, chatMessage.timestamp);

		} catch (Exception e) {
			chatMessage = null;
		}

		return chatMessage;
	}

	/**
	 * True only for a non-empty name that is neither "." nor "..", contains no slash or backslash,
	 * and equals its own File.getName(). "abc" passes, while "a/b", "..", "" and null fail.
	 */
	private static boolean isPlainDirectoryName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
	}

	/**
	 * 获得消息方向
	 * 
	 * @param channel
	 * @param uid
	 * @return
	 */
	private int getMsgDirection(int channel, String uid) {
		// Starts at 1. Channel 4 always gives 1. On any other channel, including -1 when absent,
		// the result is 0 only when the sender is the current user.
		int ret = 1;

		if (channel == 4) {
			// client 从客户端发出
			ret = 1;
		} else {
			if (uid.equals(myselfId)) {
				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * 获得消息状态
	 * 
	 * @param channel
	 * @param uid
	 * @param timestamp
	 * @return
	 */
	private int getMsgStatus(int channel, String uid, long timestamp) {
		// Gives 1 when channel is 0 and the sender is the current user. Otherwise it gives 1 only
		// for a strictly earlier timestamp: with lastReqTimestamp 1000, 900 gives 1 and 1000 gives
		// 0.
		int ret = 0;

		if ((channel == 0) && (uid.equals(myselfId))) {
			ret = 1;
		} else {

			if (timestamp < lastReqTimestamp) {
				Log.d("SyncMessage", "set voice read");
				ret = 1;
			} else {
				ret = 0;
			}

		}
		return ret;
	}

	// 单聊，保存用户消息到数据库中
	private long saveSingleChatMessageSession(ChatMessage chatMsg, MessageAO messageAO, ContactAO contactAO, HashMap<String, Staff> staffMap, int isTimestampZero,
			long oldestCustomerMsgTimestamp, long lastReqTimestamp) {

		// The sender is found in the uid-keyed staff map loaded once per batch. The other savers
		// query the contacts per corp instead.
		Staff ownerStaff = staffMap.get(chatMsg.getUid());

		// When the flag is 1 and the sender is unknown, nothing is stored, and the running minimum
		// is returned unchanged.
		if ((ownerStaff == null) && (isTimestampZero == 1L)) {
			return oldestCustomerMsgTimestamp;
		}

		// Looked up before saving so the unread count below grows only for a uuid/sid pair not
		// already stored. A resynced message adds nothing.
		ChatMessage oldMsg = messageAO.getMessageByUuidAndSid(chatMsg.getUuid(), chatMsg.getSid());

		// The corp is cleared before saving, so the latest-message query below searches the empty
		// corp.
		chatMsg.setCorpId("");
		messageAO.saveMessage(chatMsg);

		// Preview text and timestamps come from the newest stored message of the conversation,
		// which can differ from chatMsg when an older message arrives late. The query is expected
		// to find at least the message just saved.
		ChatMessage latestMessage = messageAO.getLatestMessageBySidAndCorpId(chatMsg.getSid(), chatMsg.getCorpId());
		if (latestMessage.getTimestamp() < oldestCustomerMsgTimestamp) {
			oldestCustomerMsgTimestamp = latestMessage.getTimestamp();
		}

		String uName = ownerStaff != null ? ownerStaff.getName() : "佚名";
		String lastContent = "";
		// When the latest sender is the current user, the label is replaced whatever the staff
		// name is.
		if (latestMessage.getUid().equals(myselfId)) {
			uName = "我";
		}
		// Only types 1, 2, 3 and 5 produce a preview. Any other type leaves it empty, while
		// lastMsgType still records the code.
		switch (latestMessage.getMsgType()) {

			case 1:
				lastContent = uName + ":" + latestMessage.getContent();
				break;
			case 2:
				lastContent = uName + ":[图片]";
				break;
			case 3:
				lastContent = uName + ":[语音]";
				break;
			case 5:
				lastContent = uName + ":[文件:" + latestMessage.getLocalPath() + "]";
				break;
			default:
				break;
		}

		int lastMsgType = latestMessage.getMsgType();

		String tempTitle = "";

		// A null result from the contacts gives the placeholder title.
		String staffNames = contactAO.getStaffNames(chatMsg.getSid());

		if (staffNames == null) {
			tempTitle = "[佚名]";
		} else {
			tempTitle = staffNames;
		}

		// 通知消息数
		int msgAddCount = 0;
		// Adds 1 only when the latest message is newer than the request time and this uuid was
		// new. With lastReqTimestamp 1000 and a latest timestamp of 1200, a new message adds 1 and
		// a resync adds 0.
		if (latestMessage.getTimestamp() > lastReqTimestamp && oldMsg == null) {
			msgAddCount = 1;
		}

		// Single chats use session type 0. Groups use 1, departments 9, and workflows 8.
		Session oldSession = messageAO.getSessionBySidAndSessionType(latestMessage.getSid(), 0);
		if (oldSession == null) {
			Session newSession = new Session();
			newSession.setSid(latestMessage.getSid());
			newSession.setLastContent(lastContent);
			newSession.setLastMsgType(lastMsgType);
			newSession.setLastTimestamp(latestMessage.getTimestamp());
			newSession.setNewMsgCount(msgAddCount);
			newSession.setSessionType(0);
			newSession.setTitle(tempTitle);
			newSession.setIsSticky(0);
			newSession.setUsers("");

			messageAO.saveSession(newSession);
		} else {
			int msgCount = oldSession.getNewMsgCount();
			// The preview is replaced only when the latest message is not older than the stored
			// one. It is written with the old count, and the next call sets the count to old plus
			// the added amount.
			if (latestMessage.getTimestamp() >= oldSession.getLastTimestamp()) {
				messageAO.updateSession(latestMessage.getSid(), oldSession.getNewMsgCount(), lastMsgType, lastContent, "", latestMessage.getTimestamp(), 0, -1, "");
			}
			messageAO.updateSessionNewMessageCountBySidAndSessionType(latestMessage.getSid(), msgCount + msgAddCount, 0);
			messageAO.updateSessionStatus(0, latestMessage.getSid());

			// A session with sticky value -1 is set back to 0 when a message arrives for it.
			if (oldSession.getIsSticky() == -1) {
				messageAO.updateSessionSticky(oldSession.getSid(), oldSession.getCorpId(), 0);
			}
		}

		return oldestCustomerMsgTimestamp;
	}

	// 群聊，保存用户消息到数据库中
	private long saveGroupChatMessageSession(ChatMessage chatMsg, MessageAO messageAO, ContactAO contactAO, HashMap<String, Staff> staffMap, int isTimestampZero,
			long oldestCustomerMsgTimestamp, long lastReqTimestamp) {

		// The sender is looked up within the message's corp.
		Staff staff = contactAO.getSingleStaff(chatMsg.corpId, chatMsg.uid);

		if ((staff == null) && (isTimestampZero == 1L)) {
			return oldestCustomerMsgTimestamp;
		}

		ChatMessage oldMsg = messageAO.getMessageByUuidAndSid(chatMsg.getUuid(), chatMsg.getSid());
		
		messageAO.saveMessage(chatMsg);

		// A missing or blank name falls back to the placeholder.
		String uName = staff != null ? staff.getName() : null;
		if (uName == null || uName.trim().length() == 0) {
			uName = "佚名";
		}

		ChatMessage latestMessage = messageAO.getLatestMessageBySidAndCorpId(chatMsg.getSid(), chatMsg.getCorpId());
		if (latestMessage.getTimestamp() < oldestCustomerMsgTimestamp) {
			oldestCustomerMsgTimestamp = latestMessage.getTimestamp();
		}

		String lastContent = "";
		if (latestMessage.getUid().equals(myselfId)) {
			uName = "我";
		}
		switch (latestMessage.getMsgType()) {
			case 31:
				lastContent = uName + ":" + latestMessage.getContent();
				break;
			case 32:
				lastContent = uName + ":[图片]";
				break;
			case 33:
				lastContent = uName + ":[语音]";
				break;
			case 35:
				lastContent = uName + ":[文件:" + latestMessage.getLocalPath() + "]";
				break;
			default:
				break;
		}

		int lastMsgType = latestMessage.getMsgType();

		int msgAddCount = 0;
		if (latestMessage.getTimestamp() > lastReqTimestamp && oldMsg == null) {
			msgAddCount = 1;
		}

		// Group sessions are only updated here. When none exists for this sid, the message is
		// stored, but no session is created.
		Session oldSession = messageAO.getSessionBySidAndSessionType(latestMessage.getSid(), 1);
		if (oldSession != null) {
			int msgCount = oldSession.getNewMsgCount();
			if (latestMessage.getTimestamp() >= oldSession.getLastTimestamp()) {

				messageAO.updateSession(latestMessage.getSid(), oldSession.getNewMsgCount(), lastMsgType, lastContent, "", latestMessage.getTimestamp(), 0, -1, "");
			}
			messageAO.updateSessionNewMessageCountBySidAndSessionType(latestMessage.getSid(), msgCount + msgAddCount, 1);
			messageAO.updateSessionStatus(0, latestMessage.getSid());
			if (oldSession.getIsSticky() == -1) {
				messageAO.updateSessionSticky(oldSession.getSid(), oldSession.getCorpId(), 0);
			}
		}


		return oldestCustomerMsgTimestamp;
	}

	public long saveWorkflowSession(ChatMessage chatMsg, MessageAO messageAO, ContactAO contactAO, int isTimestampZero, long oldestCustomerMsgTimestamp, long lastReqTimestamp) {

		Staff staff = contactAO.getSingleStaff(chatMsg.corpId, chatMsg.uid);
		
		if ((staff == null) && (isTimestampZero == 1L)) {
			return oldestCustomerMsgTimestamp;
		}

		ChatMessage oldMsg = messageAO.getMessageByUuidAndSid(chatMsg.getUuid(), chatMsg.getSid());

		messageAO.saveMessage(chatMsg);

		String uName = staff != null ? staff.getName() : null;
		if (uName == null || uName.trim().length() == 0) {
			uName = "佚名";
		}

		// Uses the workflow-specific latest-message query instead of the general one.
		ChatMessage latestMessage = messageAO.getLatestWorkflowMessageBySidAndCorpId(chatMsg.getSid(), chatMsg.getCorpId());
		if (latestMessage.getTimestamp() < oldestCustomerMsgTimestamp) {
			oldestCustomerMsgTimestamp = latestMessage.getTimestamp();
		}

		String lastContent = "";
		if (latestMessage.getUid().equals(myselfId)) {
			uName = "我";
		}
		switch (latestMessage.getMsgType()) {
			case 31:

				lastContent = uName + ":" + latestMessage.getContent();
				break;
			case 32:
				lastContent = uName + ":[图片]";
				break;
			case 33:
				lastContent = uName + ":[语音]";
				break;
			case 35:
				lastContent = uName + ":[文件:" + latestMessage.getLocalPath() + "]";
				break;
			default:
				break;
		}

		int lastMsgType = latestMessage.getMsgType();

		// Neither the corp nor the workflow is checked for null before use. A missing one throws,
		// and the outer catch abandons the whole batch.
		Corp corp = contactAO.getSingleCorp(chatMsg.getCorpId());
		WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

		String tempTitle = workFlowAO.getWorkFlowById(chatMsg.getWorkflowId()).getTitle();
		
		int msgAddCount = 0;
		if (latestMessage.getTimestamp() > lastReqTimestamp && oldMsg == null) {
			msgAddCount = 1;
		}

		// Workflow sessions are looked up by corp and sid, not by session type.
		Session oldSession = messageAO.getWorkflowSessionByCorpIdAndWorkflowId(chatMsg.corpId, chatMsg.getSid());
		if (oldSession != null) {
			// The unread count is written only inside the preview update. When the latest message
			// is older than the session's timestamp, the count is left unchanged.
			int msgCount = oldSession.getNewMsgCount() + msgAddCount;
			if (latestMessage.getTimestamp() >= oldSession.getLastTimestamp()) {
				messageAO.updateWorkflowSessionTitleBySidAndCorpId(latestMessage.getSid(), latestMessage.getCorpId(), lastContent, latestMessage.timestamp, msgCount, tempTitle);
			}

			messageAO.updateWorkflowSessionStatus(0, chatMsg.getSid());
			// Also ensures a corp-level session of type 8 exists, titled with the corp's short
			// name.
			this.saveCorpSession(chatMsg.getCorpId(), 8, messageAO,corp.getShortName());
		} else {
			Session session = new Session();
			session.setSid(chatMsg.getSid());
			session.setLastContent(lastContent);
			session.setLastMsgType(lastMsgType);
			session.setLastTimestamp(latestMessage.getTimestamp());
			session.setNewMsgCount(msgAddCount);
			session.setSessionType(8);
			session.setTitle(tempTitle);
			session.setUsers("");
			session.setIsSticky(0);
			session.setCorpId(latestMessage.getCorpId());
			messageAO.saveWorkflowSession(session);

			this.saveCorpSession(chatMsg.getCorpId(), 8, messageAO,corp.getShortName());
		}

		return oldestCustomerMsgTimestamp;
	}

	public long saveDepartmentSession(ChatMessage chatMsg, MessageAO messageAO, ContactAO contactAO, int isTimestampZero, long oldestCustomerMsgTimestamp, long lastReqTimestamp) {

		Staff staff = contactAO.getSingleStaff(chatMsg.corpId,chatMsg.uid);
		if ((staff == null) && (isTimestampZero == 1L)) {
			return oldestCustomerMsgTimestamp;
		}

		ChatMessage oldMsg = messageAO.getMessageByUuidAndSid(chatMsg.getUuid(), chatMsg.getSid());

		messageAO.saveMessage(chatMsg);

		String uName = staff != null ? staff.getName() : null;
		if (uName == null || uName.trim().length() == 0) {
			uName = "佚名";
		}

		ChatMessage latestMessage = messageAO.getLatestMessageBySidAndCorpId(chatMsg.getSid(), chatMsg.getCorpId());

		if (latestMessage.getTimestamp() < oldestCustomerMsgTimestamp) {
			oldestCustomerMsgTimestamp = latestMessage.getTimestamp();
		}

		String lastContent = "";
		

		if (latestMessage.getUid().equals(myselfId)) {
			uName = "我";
		}
		switch (latestMessage.getMsgType()) {
			case 31:

				lastContent = uName + ":" + latestMessage.getContent();
				break;
			case 32:
				lastContent = uName + ":[图片]";
				break;
			case 33:
				lastContent = uName + ":[语音]";
				break;
			case 35:
				lastContent = uName + ":[文件:" + latestMessage.getLocalPath() + "]";
				break;
			default:
				break;
		}

		int lastMsgType = latestMessage.getMsgType();

		// 更新会话摘要，时间，消息数
		Corp corp = contactAO.getSingleCorp(chatMsg.getCorpId());
		// The department title is "corp short name/group name". A missing corp or group throws and
		// abandons the batch.
		Group group = contactAO.getGroup(""+chatMsg.groupId);

		String tempTitle = corp.getShortName()+"/"+group.getName();

		int msgAddCount = 0;
		if (latestMessage.getTimestamp() > lastReqTimestamp && oldMsg == null) {
			msgAddCount = 1;
		}

		// Department sessions use type 9. A newly created one does not set isSticky here.
		Session oldSession = messageAO.getSessionBySidAndSessionType(latestMessage.getSid(), 9);
		if (oldSession == null) {
			Session newSession = new Session();
			newSession.setSid(latestMessage.getSid());
			newSession.setLastContent(lastContent);
			newSession.setLastMsgType(lastMsgType);
			newSession.setLastTimestamp(latestMessage.getTimestamp());
			newSession.setNewMsgCount(msgAddCount);
			newSession.setSessionType(9);
			newSession.setTitle(tempTitle);
			newSession.setUsers("");
			newSession.setCorpId(latestMessage.corpId);

			messageAO.saveSession(newSession);
		} else {
			int msgCount = oldSession.getNewMsgCount();
			if (latestMessage.getTimestamp() >= oldSession.getLastTimestamp()) {
				messageAO.updateSession(latestMessage.getSid(), oldSession.getNewMsgCount(), lastMsgType, lastContent, "", latestMessage.getTimestamp(),0, -1, "");
			}
			messageAO.updateSessionNewMessageCountBySidAndSessionType(latestMessage.getSid(), msgCount + msgAddCount,  9);
			messageAO.updateSessionStatus(0, latestMessage.getSid());

			if (oldSession.getIsSticky() == -1) {
				messageAO.updateSessionSticky(oldSession.getSid(), oldSession.getCorpId(), 0);
			}
		}

		return oldestCustomerMsgTimestamp;
	}

	// 保存企业会话
	private void saveCorpSession(String corpId, int sType, MessageAO messageAO, String title) {

		// The corp session is keyed by corpId as its sid. When first created, it is an empty
		// placeholder with timestamp 0 and the given title. Afterwards, only a sticky value of -1
		// is reset, and the title and preview are left as they are.
		Session customerCorpSession = messageAO.getSessionBySidAndSessionType(corpId, sType);
		if (customerCorpSession == null) {
			customerCorpSession = new Session();
			customerCorpSession.setSid(corpId);
			customerCorpSession.setLastContent("");
			customerCorpSession.setLastMsgType(1);
			customerCorpSession.setLastTimestamp(0);
			customerCorpSession.setNewMsgCount(0);
			customerCorpSession.setSessionType(sType);
			customerCorpSession.setTitle(title);
			customerCorpSession.setUsers("");
			customerCorpSession.setCorpId(corpId);
			customerCorpSession.setIsSticky(0);

			messageAO.saveSession(customerCorpSession);
		} else {
			if (customerCorpSession.getIsSticky() == -1) {
				messageAO.updateSessionSticky(customerCorpSession.getSid(), customerCorpSession.getCorpId(), 0);
			}
		}
	}

}
