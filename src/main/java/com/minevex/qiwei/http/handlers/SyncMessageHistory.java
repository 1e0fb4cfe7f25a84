/*
 * Turns the JSON message list from a history response into ChatMessage objects, then stores them
 * and refreshes the matching conversation session. getMessageHistory reads each entry's type and
 * hands its info object to one of four parsers. The image and voice parsers also write decoded
 * media files to local storage. The caller then passes the list and the original request to
 * saveMessageData. That method remaps group and workflow sids, saves every message in one
 * begin/commit block, and picks a session handler from the request type. Each handler builds a
 * preview line from the newest stored message and saves or updates a Session.
 */
package com.minevex.qiwei.http.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.message.ChatMessage;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.CheckSuminfo;
import com.minevex.qiwei.http.requests.StaffOldMessageRequest;
import com.minevex.qiwei.jspeex.JSpeexDecoder;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SyncMessageHistory {
	/**
	 * Converts 150 density-independent pixels to screen pixels once, when the class loads; at
	 * density 2.0 the minimum is 300 px. The height minimum equals the width, so undersized
	 * thumbnails are scaled against a square box.
	 */
	public static float ImageMessageMinWidth = 150 * ProviderFactory.getApplicationContext().getResources().getDisplayMetrics().density;
	public static float ImageMessageMinHeight = ImageMessageMinWidth;
	/**
	 * Read once per instance from the "uid" entry of the registration provider; getMsgDirection
	 * compares each sender against it.
	 */
	private String myselfId = ProviderFactory
			.getRegProvider(ProviderFactory.getApplicationContext())
			.getString("uid");

	public SyncMessageHistory() throws Exception {
	}

	/**
	 * 为历史消息接口response获取历史消息
	 */
	public ArrayList<ChatMessage> getMessageHistory(JsonElement msgArray) {
		// Walks the array in order and keeps only entries whose parser returned a message, so the
		// result can be shorter than the input but never longer.
		ArrayList<ChatMessage> chatMsgList = new ArrayList<ChatMessage>();
		JsonArray messages = msgArray.getAsJsonArray();
		Iterator iter = messages.iterator();
		while (iter.hasNext()) {
			JsonObject messageObject = (JsonObject) iter.next();
			// Gson's get returns null for a missing key, so an entry without "type" or "info"
			// throws here and aborts the whole batch instead of skipping that entry.
			int msgType = messageObject.get("type").getAsInt();
			JsonObject infoObject = messageObject.get("info").getAsJsonObject();
			ChatMessage chatMessage = null;
			// Each parser serves two codes, for example 1 and 31 both go to the text parser; any
			// other code leaves chatMessage null and the entry is dropped.
			switch (msgType) {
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
			default:
				break;
			}
			if (chatMessage != null) {
				// corpId is required; the value "0" is normalized to the empty string so it
				// matches lookups that use "" for no corp.
				chatMessage.corpId = messageObject.get("corpId").getAsString();
				if (!TextUtils.isEmpty(chatMessage.corpId)) {
					if (chatMessage.corpId.equals("0")) {
						chatMessage.corpId = "";
					}
				}
				// workflowId, groupId and chatType are required on every kept entry, even when
				// chatType uses neither id.
				chatMessage.workflowId = messageObject.get("workflowId").getAsLong();
				chatMessage.groupId = messageObject.get("groupId").getAsLong();
				chatMessage.chatType = messageObject.get("chatType").getAsInt();
				chatMessage.msgType = msgType;

				// These two chat types replace the sid taken from info with the workflow or group
				// id, for example workflowId 77 gives sid "77"; saveMessageData later shifts these
				// ids into their own numeric ranges.
				if (chatMessage.chatType == 13) {
					chatMessage.sid = "" + chatMessage.workflowId;
				}

				if (chatMessage.chatType == 12) {
					chatMessage.sid = "" + chatMessage.groupId;
				}
				
				chatMsgList.add(chatMessage);
			}
		}
		return chatMsgList;
	}

	/**
	 * 根据text消息的jsonObject生成ChatMessage对象
	 */
	private ChatMessage getTextMessageFromJsonObject(JsonObject jsonObject) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.sid = jsonObject.get("sid").getAsString();
		chatMessage.content = jsonObject.get("content").getAsString();
		chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();
		chatMessage.suuid = jsonObject.get("unique").getAsString();
		// uuid is the local clock in milliseconds as text, while suuid keeps the server's "unique"
		// value.
		chatMessage.uuid = System.currentTimeMillis() + "";
		chatMessage.uid = jsonObject.get("from").getAsString();
		int channel = jsonObject.get("channel").getAsInt();
		chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
		// Every parser marks the message with status 1.
		chatMessage.status = 1;

		return chatMessage;
	}

	/**
	 * @param jsonObject 消息体中info字段的json内容
	 */
	private ChatMessage getImageMessageFromJsonObject(JsonObject jsonObject) {
		// Requires sid, timestamp, unique, from, url, thumb and channel; srcUrl, the location
		// fields and checkSum are optional.
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.sid = jsonObject.get("sid").getAsString();
		chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();
		chatMessage.suuid = jsonObject.get("unique").getAsString();
		chatMessage.uuid = System.currentTimeMillis() + "";
		chatMessage.uid = jsonObject.get("from").getAsString();
		// content holds the thumbnail URL for image messages, and originImageUrl/originImageSize
		// describe the full-size source.
		chatMessage.content = jsonObject.get("url").getAsString(); 
		// srcSize is read only when srcUrl is present, and it must then exist too; without srcUrl
		// the size defaults to "0".
		JsonElement srcUrlElement = jsonObject.get("srcUrl");
		if (srcUrlElement == null) {
			chatMessage.originImageUrl = "";
			chatMessage.originImageSize = "0";
		} else {
			chatMessage.originImageUrl = srcUrlElement.getAsString() ;
			chatMessage.originImageSize = jsonObject.get("srcSize").getAsString();
		}

		// Each optional location field falls back to 0 or "", so these fields are never null after
		// parsing.
		JsonElement locElement = jsonObject.get("hasLocation");
		int hasLocation = 0;
		if (locElement != null) {
			hasLocation = locElement.getAsInt();
		}
		chatMessage.hasLocation = hasLocation;
		
		JsonElement addElement = jsonObject.get("address");
		chatMessage.address = "";
		if (addElement != null) {
			chatMessage.address = addElement.getAsString();
		}
		
		JsonElement latElement = jsonObject.get("latitude");
		chatMessage.latitude = "";
		if (latElement != null) {
			chatMessage.latitude = latElement.getAsString();
		}
		
		JsonElement longElement = jsonObject.get("longitude");
		chatMessage.longitude = "";
		if (longElement != null) {
			chatMessage.longitude =longElement.getAsString();
		}

		// Each of the three checksum entries is optional, and an absent one leaves that
		// CheckSuminfo field unset; a checkSum that is not a JSON object throws from
		// getAsJsonObject.
		JsonElement checksumEle = jsonObject.get("checkSum");
		if (checksumEle != null) {
			JsonObject checksumObj = checksumEle.getAsJsonObject();
			if (checksumObj != null) {
				CheckSuminfo checkSuminfo = new CheckSuminfo();
				JsonElement bigCheckSumElement = checksumObj.get("bigCheckSum");
				if (bigCheckSumElement != null) {
					checkSuminfo.bigCheckSum = checksumObj
							.get("bigCheckSum").getAsString();
				}
				
				JsonElement srcCheckSumElement = checksumObj.get("srcCheckSum");
				if (srcCheckSumElement != null) {
					checkSuminfo.srcCheckSum = checksumObj
							.get("srcCheckSum").getAsString();
				}
				
				JsonElement thumbCheckSumElement = checksumObj.get("thumbCheckSum");
				
				if (thumbCheckSumElement != null) {
					checkSuminfo.thumbCheckSum = checksumObj
							.get("thumbCheckSum").getAsString();
				}
				chatMessage.checkSum = checkSuminfo;
			}
		}

		String thumb = jsonObject.get("thumb").getAsString();
		// An empty thumb string decodes to zero bytes, so no bitmap is built and an empty file is
		// still written below.
		byte[] imageData = Base64.decode(thumb, Base64.DEFAULT);

		Bitmap originalBitmap = null;
		if (imageData.length != 0) {
			originalBitmap = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length);
		}
		// 缩略图过小时放大到最小显示尺寸
		if (originalBitmap != null) {
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();
			// Scaling happens only when both sides are below the minimum, and the factor brings
			// the longer side up to it. With a 300 px minimum, a 100x200 thumbnail gets scale
			// 300/200 = 1.5 and becomes 150x300. A 100x400 thumbnail is left as is.
			if (width < ImageMessageMinWidth
					&& height < ImageMessageMinHeight) {
				Matrix matrix = new Matrix();

				float scale;
				if (width < height) {

					scale = ImageMessageMinHeight / height;
				} else {
					scale = ImageMessageMinWidth / width;
				}
				matrix.postScale(scale, scale);

				Bitmap resizeBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
						width, height, matrix, true);
				if (resizeBitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// The scaled bitmap is re-encoded as PNG and replaces the decoded bytes. If
					// createBitmap yields null, the original bytes are written unchanged.
					resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					imageData = baos.toByteArray();
				}
			}
		}
		// A random UUID keeps the file name unique, and Tools places it under a directory derived
		// from the message sid.
		String imageFileName = UUID.randomUUID().toString() + "_t.qivI";
		String filePath = Tools.getMessageAndImageSavedFilePath(
				chatMessage.sid, imageFileName);

		FileOutputStream out = null;
		// Write or close failures are ignored, so the message is still returned with its local
		// path set.
		try {
			out = new FileOutputStream(new File(filePath));
			out.write(imageData);
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}

		// Only the bare file name is stored, not the full path; readers rebuild the path from sid
		// and name.
		chatMessage.setLocalPath(imageFileName);
		int channel = jsonObject.get("channel").getAsInt();
		chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
		chatMessage.status = 1;
		return chatMessage;
	}

	/**
	 * @param jsonObject 消息体中info字段的json内容
	 */
	private ChatMessage getVoiceMessageFromJsonObject(JsonObject jsonObject) {
		// Requires sid, timestamp, unique, from, length, data and channel; url and checkSum are
		// optional.
		ChatMessage chatMessage = new ChatMessage();

		chatMessage.sid = jsonObject.get("sid").getAsString();
		chatMessage.timestamp = jsonObject.get("timestamp").getAsLong();
		chatMessage.suuid = jsonObject.get("unique").getAsString();
		chatMessage.uuid = System.currentTimeMillis() + "";
		chatMessage.uid = jsonObject.get("from").getAsString();
		// For voice messages content carries the "length" value as text rather than message text.
		chatMessage.content = jsonObject.get("length").getAsString();
		String voiceDataStr = jsonObject.get("data").getAsString();
		JsonElement urlElement = jsonObject.get("url");
		chatMessage.originImageUrl = "";
		if (urlElement != null) {
			chatMessage.originImageUrl = urlElement.getAsString();
		}
		JsonElement checksumEle = jsonObject.get("checkSum");
		if (checksumEle != null) {
			JsonObject checksumObj = checksumEle.getAsJsonObject();
			if (checksumObj != null) {
				CheckSuminfo checkSuminfo = new CheckSuminfo();
				JsonElement bigCheckSumElement = checksumObj.get("bigCheckSum");
				if (bigCheckSumElement != null) {
					checkSuminfo.bigCheckSum = checksumObj
							.get("bigCheckSum").getAsString();
				}
				
				JsonElement srcCheckSumElement = checksumObj.get("srcCheckSum");
				if (srcCheckSumElement != null) {
					checkSuminfo.srcCheckSum = checksumObj
							.get("srcCheckSum").getAsString();
				}
				
				JsonElement thumbCheckSumElement = checksumObj.get("thumbCheckSum");
				
				if (thumbCheckSumElement !=null) {
					checkSuminfo.thumbCheckSum = checksumObj
							.get("thumbCheckSum").getAsString();
				}
				chatMessage.checkSum = checkSuminfo;
			}
		}
		// The voice payload is handled twice: the raw bytes are saved as a .spx file, and the same
		// bytes are handed to JSpeexDecoder with the .qivA file as its target.
		byte[] voiceData = Base64.decode(voiceDataStr, Base64.DEFAULT);

		String voiceFileName = UUID.randomUUID().toString() + ".qivA";
		String filePath = Tools.getMessageAndImageSavedFilePath(
				chatMessage.sid, voiceFileName);
		// The .spx name shares the UUID, for example "abc.qivA" becomes "abc.spx", so both files
		// sit side by side under the same sid.
		String voiceSpxName = voiceFileName.replace(".qivA", ".spx");
		String fileSpxPath = Tools.getMessageAndImageSavedFilePath(chatMessage.sid, voiceSpxName);
		Tools.saveBytesToFile(voiceData, fileSpxPath);
		JSpeexDecoder decoder = new JSpeexDecoder();
		decoder.asyncDecodeSpeexToWav(voiceData,new File(filePath));
		chatMessage.setLocalPath(voiceFileName);
		int channel = jsonObject.get("channel").getAsInt();
		chatMessage.direction = getMsgDirection(channel, chatMessage.uid);
		chatMessage.status = 1;
		return chatMessage;
	}

	private ChatMessage getFileMessageFromJsonObject(JsonObject jsonObject) {
		// Unlike the other parsers, any missing or malformed field here is caught and turned into
		// null, which getMessageHistory drops without failing the batch.
		ChatMessage message = null;
		try {
			message = new ChatMessage();
			message.sid = jsonObject.get("sid").getAsString();
			message.timestamp = jsonObject.get("timestamp").getAsLong();
			message.suuid = jsonObject.get("unique").getAsString();
			// Here uuid is the server's "unique" value, not the local clock.
			message.uuid = jsonObject.get("unique").getAsString();
			message.uid = jsonObject.get("from").getAsString();
			message.content = "";
			JsonElement urlElement = jsonObject.get("url");
			message.originImageUrl ="";
			if (urlElement != null) {
				message.originImageUrl = urlElement.getAsString();
			}
			
			JsonElement checksumEle = jsonObject.get("checkSum");
			if (checksumEle != null) {
				JsonObject checksumObj = checksumEle.getAsJsonObject();
				if (checksumObj != null) {
					CheckSuminfo checkSuminfo = new CheckSuminfo();
					JsonElement bigCheckSumElement = checksumObj.get("bigCheckSum");
					if (bigCheckSumElement != null) {
						checkSuminfo.bigCheckSum = checksumObj
								.get("bigCheckSum").getAsString();
					}
					
					JsonElement srcCheckSumElement = checksumObj.get("srcCheckSum");
					if (srcCheckSumElement != null) {
						checkSuminfo.srcCheckSum = checksumObj
								.get("srcCheckSum").getAsString();
					}
					
					JsonElement thumbCheckSumElement = checksumObj.get("thumbCheckSum");
					
					if (thumbCheckSumElement != null) {
						checkSuminfo.thumbCheckSum = checksumObj
								.get("thumbCheckSum").getAsString();
					}
					message.checkSum = checkSuminfo;
				}
			}
			
			// For file messages localPath holds the server file name and originImageSize the file
			// size; the session previews show this name inside "[文件:...]".
			message.localPath = jsonObject.get("fileName").getAsString();
			message.originImageSize =jsonObject.get("fileSize").getAsString();
			int channel = jsonObject.get("channel").getAsInt();
			message.direction = getMsgDirection(channel, message.uid);
			message.status = 1;
		} catch (Exception e) {
			message = null;
		}
		return message;
	}

	/**
	 * @return 1：收到， 0：发送
	 */
	private int getMsgDirection(int channel, String uid) {

		// Returns 0 only when the sender is the current user and channel is not 4. For example,
		// channel 4 from myself gives 1, and channel 1 from myself gives 0.
		return ((channel != 4) && uid.equals(myselfId)) ? 0
				: 1;
	}

	/**
	 * 保存消息数据
	 */
	public void saveMessageData(ArrayList<ChatMessage> msgList,StaffOldMessageRequest request) {
		// Opens its own MessageAO on the shared connection, and the finally block always ends and
		// cleans it up, even after a failure. Exceptions are printed and not rethrown, so callers
		// cannot tell whether saving succeeded. A null or empty list does nothing.
		MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
		try {
			if (msgList != null && msgList.size() > 0) {

				messageAO.begin();

				for (ChatMessage chatMsg : msgList) {
					// Every sid must parse as a long; a non-numeric one throws, skips the commit
					// and every session update, and falls to the catch.
					long sidLong = Long.parseLong(chatMsg.getSid());
					String chatSid=chatMsg.getSid();
					// 群聊和工作流的sid映射到各自的号段
					switch (chatMsg.chatType) {
					// Group sids are shifted by 40000000000 and workflow sids by 50000000000, for
					// example group 123 becomes 40000000123. A sid already at or above its offset
					// is left alone, so a second pass does not shift it again.
					case 12:
						if (sidLong < 40000000000l) {
							chatSid=String.valueOf(40000000000l + sidLong);
						}
						break;
					case 13:
						if (sidLong < 50000000000l) {
							chatSid=String.valueOf(50000000000l + sidLong);
						}
						break;
					}
					// The remapped sid is written back into the list's own object, so
					// msgList.get(0) below carries the shifted sid into the session handlers.
					chatMsg.setSid(chatSid);
					messageAO.saveMessage(chatMsg);
				}

				// All messages are committed before any session work, so a failure in a session
				// handler leaves the saved messages in place.
				messageAO.commit();
				
				// Only the first message of the batch is passed, as the source of sid, corpId, uid
				// and groupId; request types other than 1 to 4 update no session.
				if (request.getType() == 2) {
					saveWorkFlowSession(msgList.get(0),request,messageAO);
				}else if (request.getType() == 4) {
					saveDepartementSession(msgList.get(0), request,messageAO);
				}else if (request.getType() == 1) {
					saveStaffSession(msgList.get(0),request,messageAO);
				}else if (request.getType() == 3) {
					saveGrorpSession(msgList.get(0), request, messageAO);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			messageAO.end();
			messageAO.cleanup();
		}

	}
	
	/**
	 * Handles sessionType 9. When the request has a timestamp, it only changes a loaded session's
	 * isSticky from -1 to 0. Otherwise it rebuilds the preview from the newest stored message and
	 * creates or updates the session.
	 */
	private void saveDepartementSession(ChatMessage chatMsg, StaffOldMessageRequest request
			, MessageAO messageAO){
		if (request.getTimestamp() > 0) {
			Session oldSession =  messageAO.getSessionBySidAndSessionType(chatMsg.getSid(), 9);
			if(oldSession != null && oldSession.getIsSticky() == -1){
				oldSession.setIsSticky(0);
			}
		}else{
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			// Nothing is written unless the batch's first sender is found as staff of that corp.
			Staff staff = contactAO.getSingleStaff(chatMsg.corpId, chatMsg.uid);
			
			if (staff != null) {
				String uName = staff.getName();
				String lastContent = "";
				String tempTitle;
				// The preview comes from the newest stored message for this sid and corp, which
				// need not be the batch's first message.
				ChatMessage latestMessage = messageAO.getLatestMessageBySidAndCorpId(chatMsg.getSid() , chatMsg.getCorpId());
				boolean isMe = false;
				if (latestMessage.getDirection() == 0) {
					uName = "我";
					isMe = true;
				}

				// Only codes 31, 32, 33 and 35 produce text, and any other code leaves the preview
				// empty. For example, an outgoing 32 gives "我:[图片]", while an incoming 31 shows
				// the bare content without a name.
				switch (latestMessage.getMsgType()) {
				case 31:
					if (isMe) {
						lastContent = uName + ":"
								+ latestMessage.getContent();
					} else {
						lastContent = latestMessage.getContent();
					}
					break;
				case 32:
					lastContent = uName + ":" + "[图片]";
					break;
				case 33:
					if (isMe) {
						lastContent = uName + ":" + "[语音]";
					} else {
						lastContent = "[语音]";
					}
					break;
				case 35:
					lastContent = uName + ":" + "[文件:"
							+ latestMessage.getLocalPath() + "]";
					break;

				default:
					break;
				}
				int lastMsgType = latestMessage.getMsgType();
				Corp corp = contactAO.getSingleCorp(chatMsg.getCorpId());
				Group group = contactAO.getGroup(""+chatMsg.groupId);
				// Requires both the corp and the group to exist locally; the title reads "corp
				// short name/group name".
				tempTitle = corp.getShortName() + "/" + group.getName();

				Session oldSession =  messageAO.getSessionBySidAndSessionType(latestMessage.getSid(), 9);
				// Creates the session the first time; later syncs update the existing row with the
				// new preview, type and timestamp.
				if (oldSession == null) {
					Session newSession = new Session();
					newSession.setSid(latestMessage.getSid());
					newSession.setLastContent(lastContent);
					newSession.setLastMsgType(lastMsgType);
					newSession.setLastTimestamp(latestMessage.getTimestamp());
					newSession.setNewMsgCount(0);
					newSession.setSessionType(9);
					newSession.setTitle(tempTitle);
					newSession.setUsers("");
					newSession.setCorpId(latestMessage.corpId);
					messageAO.saveSession(newSession);
				} else {

					messageAO.updateSession(
							latestMessage.getSid(), 0,
							lastMsgType,
							lastContent,
							"",
							latestMessage.getTimestamp(),
							0,0,"");
				}

			}
		
		}
	}
	
	 /**
	  * Handles sessionType 8 for workflows, using the workflow lookup for the newest message. A
	  * request timestamp of 0 saves a workflow session, and also a corp-level session keyed by
	  * corpId if none exists yet. Any other timestamp only updates the workflow session's preview
	  * and title.
	  */
	 private void saveWorkFlowSession(ChatMessage chatMsg,StaffOldMessageRequest request,MessageAO messageAO){
		 ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
		  Staff staff = contactAO.getSingleStaff(chatMsg.corpId, chatMsg.uid);
		  
		  if (staff != null) {
				String uName = staff.getName();
				String lastContent = "";
				String tempTitle;
				ChatMessage latestMessage = messageAO.getLatestWorkflowMessageBySidAndCorpId(chatMsg
								.getSid() ,chatMsg.getCorpId());
				boolean isMe = false;
				if (latestMessage.getDirection() == 0) {
					uName = "我";
					isMe = true;
				}
				switch (latestMessage.getMsgType()) {
				case 31:
					if (isMe) {
						lastContent = uName + ":"
								+ latestMessage.getContent();
					} else {
						lastContent = latestMessage.getContent();
					}
					break;
				case 32:
					lastContent = uName + ":" + "[图片]";
					break;
				case 33:
					if (isMe) {
						lastContent = uName + ":" + "[语音]";
					} else {
						lastContent = "[语音]";
					}
					break;
				case 35:
					lastContent = uName + ":" + "[文件:"
							+ latestMessage.getLocalPath() + "]";
					break;

				default:
					break;
				}
				int lastMsgType = latestMessage.getMsgType();
				Corp corp = contactAO.getSingleCorp(chatMsg.getCorpId());
				tempTitle = corp.getShortName();
				if (request.getTimestamp()==0) {
					Session session =new Session();
					session.setSid(chatMsg.getSid());
					session.setLastContent(lastContent);
					session.setLastMsgType(lastMsgType);
					session.setLastTimestamp(latestMessage.getTimestamp());
					session.setNewMsgCount(0);
					session.setSessionType(8);
					session.setTitle(tempTitle);
					session.setUsers("");
					session.setCorpId(latestMessage.getCorpId());
					messageAO.saveWorkflowSession(session);
					// The corp-level entry uses corpId as its sid with the same sessionType 8,
					// which keeps it apart from the per-workflow sessions.
					Session customerSession=messageAO.getSessionBySidAndSessionType(latestMessage.corpId, 8);
					if (customerSession==null) {
						Session customer=new Session();
						customer.setSid(chatMsg.getCorpId());
						customer.setLastContent(session.getLastContent());
						customer.setLastMsgType(session.getLastMsgType());
						customer.setLastTimestamp(session.getLastTimestamp());
						customer.setNewMsgCount(0);
						customer.setSessionType(8);
						customer.setTitle(corp.getShortName());
						customer.setUsers("");
						customer.setCorpId(latestMessage.getCorpId());
						messageAO.saveSession(customer);
					}
				}else{
					messageAO.updateWorkflowSessionTitleBySidAndCorpId(latestMessage.getSid(), latestMessage.getCorpId(), lastContent, latestMessage.timestamp, 0, tempTitle);
				}
			}
	   }
	 
	 /**
	  * Handles sessionType 0 and keys everything on request.getSid(), not on the message sid. With
	  * a request timestamp only the sticky flag is touched. Otherwise a new session is always
	  * saved, never updated.
	  */
	 private void saveStaffSession(ChatMessage chatMsg,StaffOldMessageRequest request,MessageAO messageAO){
		 if (request.getTimestamp() > 0) {
			 Session oldSession =  messageAO.getSessionBySidAndSessionType(chatMsg.getSid(), 0);
				if(oldSession != null && oldSession.getIsSticky() == -1){
					oldSession.setIsSticky(0);
				}
			}else{
				ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
				// An empty name from the staff lookup means no session is written.
				String uName = contactAO.getStaffNames(request.getSid());
				if (!TextUtils.isEmpty(uName)) {
					// 最新消息
					ChatMessage latestMessage =messageAO.getLatestMessageBySidAndCorpId(request.getSid(), "");
					if (latestMessage.getDirection() == 0) {
						uName = "我";
					}

					String lastContent = "";
					int lastMsgType = latestMessage.getMsgType();
					// This handler uses codes 1, 2, 3 and 5 and always prefixes the name. Any
					// other code gives the text "msgType errors".
					switch (lastMsgType) {
					case 1:
						lastContent = uName + ":" + latestMessage.getContent();
						break;
					case 2:
						lastContent = uName + ":" + "[图片]";
						break;
					case 3:
						lastContent = uName + ":" + "[语音]";
						break;
					case 5:
						lastContent = uName + ":" + "[文件:"
								+ latestMessage.getLocalPath() + "]";
						break;

					default:
						lastContent = "msgType errors";
						break;
					}

					// The title reuses uName after the direction check, so it reflects whatever
					// value that check left.
					String tempTitle = uName;

					Session session = new Session();
					session.setSid(request.getSid());
					session.setLastContent(lastContent);
					session.setLastMsgType(lastMsgType);
					session.setLastTimestamp(latestMessage.getTimestamp());
					session.setNewMsgCount(0);
					session.setSessionType(0);
					session.setTitle(tempTitle);
					session.setUsers("");
					session.setCorpId(latestMessage.getCorpId());
					messageAO.saveSession(session);

				}
			}
	 }
	
	/**
	 * Handles sessionType 1, with the same timestamp split as the other handlers. It only updates
	 * a session that already exists and never creates one.
	 */
	private void saveGrorpSession(ChatMessage chatMsg ,StaffOldMessageRequest request,MessageAO messageAO){
		if (request.getTimestamp() > 0) {
			Session oldSession =  messageAO.getSessionBySidAndSessionType(chatMsg.getSid(), 1);
			if(oldSession != null && oldSession.getIsSticky() == -1){
				oldSession.setIsSticky(0);
			}
		}else{
			ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
			ChatMessage latestMessage =messageAO.getLatestMessageBySidAndCorpId(chatMsg.getSid(), chatMsg.getCorpId());
			// The name is looked up from the newest stored message's sender, and an empty result
			// skips the update.
			String uName = contactAO.getStaffNames(latestMessage.getUid());

			if (!TextUtils.isEmpty(uName)) {
				if (latestMessage.getDirection() == 0) {
					uName = "我";
				}
				String lastContent = "";
				int lastMsgType = latestMessage.getMsgType();
				// Same preview rules as the staff handler but keyed on codes 31, 32, 33 and 35;
				// the name prefix is always added, even for incoming text.
				switch (lastMsgType) {
				case 31:
					lastContent = uName + ":" + latestMessage.getContent();
					break;
				case 32:
					lastContent = uName + ":" + "[图片]";
					break;
				case 33:
					lastContent = uName + ":" + "[语音]";
					break;
				case 35:
					lastContent = uName + ":" + "[文件:"
							+ latestMessage.getLocalPath() + "]";
					break;

				default:
					lastContent = "msgType errors";
					break;
				}
				Session oldSession =  messageAO.getSessionBySidAndSessionType(latestMessage.getSid(), 1);

				if (oldSession != null) {

					messageAO.updateSession(latestMessage.getSid(), 0, lastMsgType, lastContent
									, "", latestMessage.getTimestamp(),0,0,"");
				}
			}
		}
	}

}
