package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.message.ChatMessage;

/**
 * A row of the chat list: the message, its place, whether its time is shown, the upload progress
 * of what it sends and whether its voice is playing.
 */
public class ChatMessageListItem {

    private ChatMessage message;
    private int position;
    private int type;
    private boolean showTimestamp;
    private double uploadProgress;
    private boolean playing;

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public double getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(double uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
