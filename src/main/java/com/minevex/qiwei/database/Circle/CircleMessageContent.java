/*
 * Mutable tree of a circle post's content: text, two picture lists, an optional location and an
 * optional vote with its options. Every getter returns the stored object itself and every setter
 * keeps the one it is given, so lists and nested objects are shared, not copied. Parts a post
 * lacks stay null unless a producer sets them, so readers must check images, srcImages, location
 * and vote before use.
 */
package com.minevex.qiwei.database.Circle;

import com.minevex.qiwei.http.models.CircleSendRequest;

import java.util.LinkedList;

/**
 * The content of a circle post, parsed from CircleMessage's content text: text, picture urls with
 * their originals, a location and a vote.
 */
public class CircleMessageContent {

    private String text;
    private LinkedList<String> images;
    /**
     * Holds CircleImagesInfo entries from the send request model, so the same type serves both for
     * sending posts and for reading them.
     */
    private LinkedList<CircleSendRequest.CircleImagesInfo> srcImages;
    private CircleLocation location;
    private circleMessageContentVote vote;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public LinkedList<String> getImages() {
        return images;
    }

    public void setImages(LinkedList<String> images) {
        this.images = images;
    }

    public LinkedList<CircleSendRequest.CircleImagesInfo> getSrcImages() {
        return srcImages;
    }

    public void setSrcImages(LinkedList<CircleSendRequest.CircleImagesInfo> srcImages) {
        this.srcImages = srcImages;
    }

    public CircleLocation getLocation() {
        return location;
    }

    public void setLocation(CircleLocation location) {
        this.location = location;
    }

    public circleMessageContentVote getVote() {
        return vote;
    }

    public void setVote(circleMessageContentVote vote) {
        this.vote = vote;
    }

    /**
     * Where a post was made.
     */
    public static class CircleLocation {
        /**
         * Coordinates are text, not numbers; a reader must parse lat and lng and handle null or
         * malformed values.
         */
        public String lat;
        public String lng;
        public String name;
    }

    /**
     * A vote of a post: type 0 single choice, else multiple; isVoted 0 until the user voted.
     */
    public static class circleMessageContentVote {

        private long id;
        private String title;
        /**
         * An int where 0 means single choice; an unset vote also reads 0, so it defaults to single
         * choice.
         */
        private int type;
        private int isVoted;
        /**
         * Null until set; the options come in the order the list was built in.
         */
        private LinkedList<circleMessageContentVoteOption> options;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIsVoted() {
            return isVoted;
        }

        public void setIsVoted(int isVoted) {
            this.isVoted = isVoted;
        }

        public LinkedList<circleMessageContentVoteOption> getOptions() {
            return options;
        }

        public void setOptions(LinkedList<circleMessageContentVoteOption> options) {
            this.options = options;
        }
    }

    /**
     * An option of a vote with its number of votes.
     */
    public static class circleMessageContentVoteOption {

        /**
         * An int, while the vote's own id is a long, so the two ids cannot be assigned to each
         * other without a cast.
         */
        private int id;
        private String option;
        private int count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
