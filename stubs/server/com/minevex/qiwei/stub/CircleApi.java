// Part of the server stand-in (the app's server cannot be had): the staff circle. It keeps each
// corp's posts (text, pictures, location, a vote), their comments and likes (likes are comments of
// type 1) and the votes cast, so what one staff posts, comments, likes or votes shows in the next
// fetch of the others of that corp, and what is deleted is gone for all. A like and a vote count
// once per staff. The message receive tells the app that there is circle news (circleNew) and
// which posts exist (pIds); the feed then fetches their content. It also keeps the uploaded files
// (multipart POST to the file upload path) and serves them back at that path + "/" + name.
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CircleApi implements Routes.Module {

    /** Comment types: a text comment, a like. */
    static final int COMMENT = 0;
    static final int LIKE = 1;
    /** Comment opCodes of a sync: 1 keep it, 2 it is gone. */
    private static final int KEPT = 1;
    private static final int GONE = 2;
    /** Posts a staff-posts page brings. */
    private static final int PAGE = 10;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    static final class Post {
        long id;
        String corpId;
        String uid;
        int type;
        /** text, images, srcImages, location as sent. */
        JsonObject content;
        Vote vote;
        long createtime;
        /** Last change of the post itself (made, voted on). */
        long updated;
        /** When it was deleted, 0 while it lives. */
        long deleted;
    }

    static final class Vote {
        long id;
        String title;
        /** 0 single choice, else multiple. */
        int type;
        final List<String> options = new ArrayList<>();
        /** Staff id to the option ids (1-based) they chose. */
        final Map<String, Set<Integer>> ballots = new LinkedHashMap<>();
    }

    static final class Comment {
        long id;
        long postId;
        String uid;
        int type;
        String content;
        String sayto;
        long createtime;
        long updated;
        long deleted;
    }

    /** The circle's part of the server state. */
    static final class Circle {
        final Map<Long, Post> posts = new LinkedHashMap<>();
        final Map<Long, Comment> comments = new LinkedHashMap<>();
        /** Staff id to the time of their last circle message sync. */
        final Map<String, Long> lastSync = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        private long nextId = 1;

        long newId() {
            return nextId++;
        }
    }

    static Circle circle(State state) {
        return state.part(Circle.class, Circle::new);
    }

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.CircleSendUrl, true, this::send);
        routes.api(QiWei.CircleGetPostsUrl, true, this::posts);
        routes.api(QiWei.CircleDeleteUrl, true, this::delete);
        routes.api(QiWei.CommentSendUrl, true, this::comment);
        routes.api(QiWei.CommentDeleteUrl, true, this::deleteComment);
        routes.api(QiWei.CommentVoteUrl, true, this::vote);
        routes.api(QiWei.CircleGetNewUrl, true, this::news);
        routes.api(QiWei.CircleSyncUrl, true, this::sync);
        routes.api(QiWei.CircleStaffPost, true, this::staffPosts);
        routes.api(QiWei.GetLinkTitleUrl, true, this::linkTitle);
        routes.raw(QiWei.FileUploadUrl, this::file);
    }

    /** Adds to a message receive answer: circleNew 1 when there is news for me, and the pIds. */
    static void addToReceive(State state, String me, long since, JsonObject data) {
        Circle circle = circle(state);
        JsonArray pIds = new JsonArray();
        boolean news = false;
        for (Post p : circle.posts.values()) {
            if (p.deleted == 0 && state.member(p.corpId, me) && p.createtime > since) {
                JsonObject id = new JsonObject();
                id.addProperty("id", p.id);
                id.addProperty("uid", p.uid);
                id.addProperty("corpId", p.corpId);
                pIds.add(id);
                news |= !me.equals(p.uid);
            }
        }
        for (Comment c : circle.comments.values()) {
            news |= c.createtime > since && isTip(circle, c, me);
        }
        data.addProperty("circleNew", news ? 1 : 0);
        data.add("pIds", pIds);
    }

    /** {corpId, type, content: {text, images, srcImages, location, vote}}: the new post's id. */
    private Reply send(Call call) {
        String corpId = call.str("corpId");
        if (!call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_in_corp");
        }
        JsonObject content = call.obj("content");
        JsonElement v = content == null ? null : content.get("vote");
        JsonObject vote = v != null && v.isJsonObject() ? v.getAsJsonObject() : null;
        String text = Call.str(content, "text");
        if ((text == null || text.trim().isEmpty()) && State.array(content, "images").size() == 0 && vote == null) {
            return Reply.error(Reply.ILLEGAL, "empty_post");
        }
        Circle circle = circle(call.state);
        Post p = new Post();
        p.id = circle.newId();
        p.corpId = corpId;
        p.uid = call.userId;
        p.type = (int) call.num("type", 1);
        p.content = content.deepCopy();
        p.content.remove("vote");
        for (JsonElement e : State.array(p.content, "srcImages")) {
            JsonObject info = e.getAsJsonObject();
            if (Call.str(info, "srcUrl") == null) {
                info.add("srcUrl", info.get("url"));
            }
        }
        if (vote != null) {
            p.vote = new Vote();
            p.vote.id = circle.newId();
            p.vote.title = Call.str(vote, "title");
            p.vote.type = vote.has("type") ? vote.get("type").getAsInt() : 0;
            for (JsonElement o : State.array(vote, "options")) {
                p.vote.options.add(o.getAsString());
            }
        }
        p.createtime = p.updated = call.state.tick();
        circle.posts.put(p.id, p);
        return Reply.ok(p.id);
    }

    /**
     * {corpId, timestamp, type, pIds}: the corp's posts named in pIds or changed after timestamp
     * with their comments, the comments changed after it (opCode 2: gone), the posts deleted
     * after it (and named ones that no longer live), and the server's time.
     */
    private Reply posts(Call call) {
        String corpId = call.str("corpId");
        if (!call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_in_corp");
        }
        long since = call.num("timestamp", 0);
        Set<Long> asked = new HashSet<>();
        for (JsonElement e : State.array(call.body, "pIds")) {
            asked.add(e.getAsLong());
        }
        Circle circle = circle(call.state);
        JsonArray posts = new JsonArray();
        JsonArray deleted = new JsonArray();
        Set<Long> sent = new HashSet<>();
        for (Post p : circle.posts.values()) {
            if (!corpId.equals(p.corpId)) {
                continue;
            }
            if (p.deleted != 0) {
                if (p.deleted > since || asked.contains(p.id)) {
                    deleted.add(p.id);
                }
            } else if (asked.contains(p.id) || p.updated > since) {
                posts.add(wire(p, call.userId));
                sent.add(p.id);
            }
            asked.remove(p.id);
        }
        for (Long unknown : asked) {
            deleted.add(unknown);
        }
        JsonArray comments = new JsonArray();
        for (Comment c : circle.comments.values()) {
            Post p = circle.posts.get(c.postId);
            if (!corpId.equals(p.corpId) || p.deleted != 0) {
                continue;
            }
            if (c.deleted == 0 && (sent.contains(p.id) || c.updated > since)) {
                comments.add(wire(c, KEPT));
            } else if (c.deleted > since) {
                comments.add(wire(c, GONE));
            }
        }
        JsonObject data = new JsonObject();
        data.add("comments", comments);
        data.add("posts", posts);
        data.add("deletePosts", deleted);
        data.addProperty("timestamp", call.state.tick());
        return Reply.ok(data);
    }

    /** {postId}: the author or a manager of the corp deletes a post, for all. */
    private Reply delete(Call call) {
        Post p = livePost(call, call.num("postId", 0));
        if (p == null) {
            return Reply.error(Reply.ILLEGAL, "no_post");
        }
        if (!p.uid.equals(call.userId) && !manager(call.state, p.corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_allowed");
        }
        p.deleted = call.state.tick();
        return Reply.ok();
    }

    /**
     * {postId, type, sayto, content}: the comment's (or like's) id. A staff likes a post once:
     * liking again answers the like they have; 0 when the post no longer lives.
     */
    private Reply comment(Call call) {
        Post p = livePost(call, call.num("postId", 0));
        if (p == null) {
            return Reply.ok(0);
        }
        int type = (int) call.num("type", COMMENT);
        String content = call.str("content");
        Circle circle = circle(call.state);
        if (type == LIKE) {
            for (Comment c : circle.comments.values()) {
                if (c.postId == p.id && c.deleted == 0 && c.type == LIKE && c.uid.equals(call.userId)) {
                    return Reply.ok(c.id);
                }
            }
        } else if (content == null || content.trim().isEmpty()) {
            return Reply.ok(0);
        }
        Comment c = new Comment();
        c.id = circle.newId();
        c.postId = p.id;
        c.uid = call.userId;
        c.type = type;
        c.content = type == LIKE ? "" : content;
        String sayto = call.str("sayto");
        c.sayto = sayto == null ? "0" : sayto;
        c.createtime = c.updated = call.state.tick();
        circle.comments.put(c.id, c);
        return Reply.ok(c.id);
    }

    /** {postId, commentId}: its writer (or the post's author) takes a comment or like back. */
    private Reply deleteComment(Call call) {
        Comment c = circle(call.state).comments.get(call.num("commentId", 0));
        Post p = c == null || c.deleted != 0 ? null : livePost(call, c.postId);
        if (p == null) {
            return Reply.error(Reply.ILLEGAL, "no_comment");
        }
        if (!c.uid.equals(call.userId) && !p.uid.equals(call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_allowed");
        }
        c.deleted = call.state.tick();
        return Reply.ok(c.id);
    }

    /**
     * {postId, voteId, optionsIds}: the vote as the caller now sees it. A staff votes once; a
     * second ballot leaves the first in place.
     */
    private Reply vote(Call call) {
        Post p = livePost(call, call.num("postId", 0));
        if (p == null || p.vote == null || p.vote.id != call.num("voteId", 0)) {
            return Reply.error(Reply.ILLEGAL, "no_vote");
        }
        Set<Integer> chosen = new HashSet<>();
        for (JsonElement e : State.array(call.body, "optionsIds")) {
            int option = Integer.parseInt(e.getAsString());
            if (option < 1 || option > p.vote.options.size()) {
                return Reply.error(Reply.ILLEGAL, "no_option");
            }
            chosen.add(option);
        }
        if (chosen.isEmpty() || (p.vote.type == 0 && chosen.size() > 1)) {
            return Reply.error(Reply.ILLEGAL, "bad_choice");
        }
        if (!p.vote.ballots.containsKey(call.userId)) {
            p.vote.ballots.put(call.userId, chosen);
            p.updated = call.state.tick();
        }
        return Reply.ok(wire(p.vote, call.userId));
    }

    /**
     * {timestamp}: per corp of the caller, the newest post of another staff made after timestamp
     * (newPost) and the comments and likes on the caller's posts or replying to them (newMsg).
     */
    private Reply news(Call call) {
        long since = call.num("timestamp", 0);
        Circle circle = circle(call.state);
        JsonArray latest = new JsonArray();
        for (State.Corp corp : call.state.corpsOf(call.userId)) {
            Post newest = null;
            for (Post p : circle.posts.values()) {
                if (p.deleted == 0 && p.corpId.equals(corp.id()) && !p.uid.equals(call.userId)
                        && p.createtime > since && (newest == null || p.createtime > newest.createtime)) {
                    newest = p;
                }
            }
            JsonArray tips = new JsonArray();
            for (Comment c : circle.comments.values()) {
                if (c.createtime > since && isTip(circle, c, call.userId)
                        && circle.posts.get(c.postId).corpId.equals(corp.id())) {
                    JsonObject tip = new JsonObject();
                    tip.addProperty("id", c.id);
                    tip.addProperty("commentId", c.id);
                    tip.addProperty("postId", c.postId);
                    tip.addProperty("senderId", c.uid);
                    tip.addProperty("type", c.type);
                    tip.addProperty("content", c.content);
                    tip.addProperty("timestamp", c.createtime);
                    tips.add(tip);
                }
            }
            if (newest == null && tips.size() == 0) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("corpId", corp.id());
            if (newest != null) {
                JsonObject newPost = new JsonObject();
                newPost.addProperty("uid", newest.uid);
                newPost.addProperty("createtime", newest.createtime);
                String text = Call.str(newest.content, "text");
                newPost.addProperty("describe", text != null ? text : newest.vote != null ? newest.vote.title : "");
                entry.add("newPost", newPost);
            }
            entry.add("newMsg", tips);
            latest.add(entry);
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", call.state.tick());
        data.add("latest", latest);
        return Reply.ok(data);
    }

    /**
     * {} (the older circle sync): what changed in the caller's corps since their last call: new
     * posts and comments, deleted posts, changed posts and taken-back comments.
     */
    private Reply sync(Call call) {
        Circle circle = circle(call.state);
        Long last = circle.lastSync.get(call.userId);
        long since = last == null ? 0 : last;
        long now = call.state.tick();
        circle.lastSync.put(call.userId, now);
        JsonArray newPosts = new JsonArray();
        JsonArray changedPosts = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (Post p : circle.posts.values()) {
            if (!call.state.member(p.corpId, call.userId)) {
                continue;
            }
            if (p.deleted != 0) {
                if (p.deleted > since) {
                    deleted.add(p.id);
                }
            } else if (p.createtime > since) {
                newPosts.add(wire(p, call.userId));
            } else if (p.updated > since) {
                changedPosts.add(wire(p, call.userId));
            }
        }
        JsonArray newComments = new JsonArray();
        JsonArray goneComments = new JsonArray();
        for (Comment c : circle.comments.values()) {
            Post p = circle.posts.get(c.postId);
            if (p.deleted != 0 || !call.state.member(p.corpId, call.userId)) {
                continue;
            }
            if (c.deleted == 0 && c.createtime > since) {
                newComments.add(wire(c, KEPT));
            } else if (c.deleted > since) {
                goneComments.add(wire(c, GONE));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", now);
        data.add("newList", list(newComments, newPosts));
        data.add("deleteList", deleted);
        data.add("modifyList", list(goneComments, changedPosts));
        return Reply.ok(data);
    }

    /** {corpId, staffId, maxId}: a page of one staff's posts, newest first, from maxId down. */
    private Reply staffPosts(Call call) {
        String corpId = call.str("corpId");
        String staffId = call.str("staffId");
        if (!call.state.member(corpId, call.userId)) {
            return Reply.error(Reply.ILLEGAL, "not_in_corp");
        }
        long maxId = call.num("maxId", 0);
        Circle circle = circle(call.state);
        List<Post> page = new ArrayList<>();
        JsonArray deleted = new JsonArray();
        for (Post p : circle.posts.values()) {
            if (p.corpId.equals(corpId) && p.uid.equals(staffId) && (maxId <= 0 || p.id <= maxId)) {
                if (p.deleted != 0) {
                    deleted.add(p.id);
                } else {
                    page.add(0, p);
                }
            }
        }
        JsonArray posts = new JsonArray();
        JsonArray comments = new JsonArray();
        for (Post p : page.subList(0, Math.min(PAGE, page.size()))) {
            posts.add(wire(p, call.userId));
            for (Comment c : circle.comments.values()) {
                if (c.postId == p.id && c.deleted == 0) {
                    comments.add(wire(c, KEPT));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", call.state.tick());
        data.add("newList", list(comments, posts));
        data.add("deleteList", deleted);
        return Reply.ok(data);
    }

    /** {from, url}: the title of the page at url ("" when it has none). */
    private Reply linkTitle(Call call) {
        String url = call.str("url");
        try {
            if (url == null || !url.matches("(?i)https?://.+")) {
                throw new IllegalArgumentException(url);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            byte[] page;
            try (InputStream in = c.getInputStream()) {
                page = in.readNBytes(256 * 1024);
            }
            Matcher m = TITLE.matcher(new String(page, StandardCharsets.UTF_8));
            JsonObject data = new JsonObject();
            data.addProperty("title", m.find() ? m.group(1).trim() : "");
            return Reply.ok(data);
        } catch (Exception e) {
            call.server.log("link title of " + url + " failed: " + e);
            return Reply.error(Reply.ILLEGAL, "bad_url");
        }
    }

    /**
     * POST (multipart, one file part whose field and file name are the file's name): the file is
     * kept under its name, answer {"code":0}. GET path/name: the file (name.thumb.ext: name.ext).
     */
    private void file(StubServer server, HttpExchange ex, String path) throws Exception {
        Circle circle = circle(server.state());
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith(QiWei.FileUploadUrl + "/")) {
            String name = path.substring(QiWei.FileUploadUrl.length() + 1);
            byte[] file;
            synchronized (server.state()) {
                file = circle.files.get(name);
                // The thumbnail the app asks for (a.thumb.jpg for a.jpg) is the picture itself here.
                if (file == null) {
                    file = circle.files.get(name.replace(".thumb.", "."));
                }
            }
            respond(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            respond(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(b + 9).replace("\"", "").trim();
        int kept = 0;
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(start, headersEnd));
            if (name.find()) {
                String fileName = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] file = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, file, 0, file.length);
                synchronized (server.state()) {
                    circle.files.put(fileName, file);
                }
                kept++;
            }
            start = next + 2;
        }
        server.log("POST " + path + " -> " + (kept > 0 ? "0 (" + kept + " file)" : "1 (no file)"));
        respond(ex, 200, "application/json", (kept > 0 ? "{\"code\":0}" : "{\"code\":1}").getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- helpers ----

    /** A post of a corp the caller belongs to, still living; else null. */
    private static Post livePost(Call call, long id) {
        Post p = circle(call.state).posts.get(id);
        return p != null && p.deleted == 0 && call.state.member(p.corpId, call.userId) ? p : null;
    }

    /** As the app shows the delete button: the corp's user roles have bit 1 or 0x200. */
    private static boolean manager(State state, String corpId, String userId) {
        JsonElement roles = state.corps.get(corpId).staff.get(userId).info.get("roles");
        return roles != null && (roles.getAsInt() & (1 | 0x200)) != 0;
    }

    /** A living comment or like of another staff on one of me's posts, or replying to me. */
    private static boolean isTip(Circle circle, Comment c, String me) {
        Post p = circle.posts.get(c.postId);
        return c.deleted == 0 && p.deleted == 0 && !me.equals(c.uid) && (me.equals(p.uid) || me.equals(c.sayto));
    }

    /** A post as CircleMessage reads it, its vote as the viewer sees it. */
    private static JsonObject wire(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("corpId", p.corpId);
        o.addProperty("uid", p.uid);
        o.addProperty("type", p.type);
        JsonObject content = p.content.deepCopy();
        if (p.vote != null) {
            content.add("vote", wire(p.vote, viewer));
        }
        o.add("content", content);
        o.addProperty("state", 0);
        o.addProperty("createtime", p.createtime);
        return o;
    }

    /** A vote as circleMessageContentVote reads it: isVoted 1 once the viewer voted. */
    private static JsonObject wire(Vote v, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("type", v.type);
        o.addProperty("isVoted", v.ballots.containsKey(viewer) ? 1 : 0);
        JsonArray options = new JsonArray();
        for (int i = 1; i <= v.options.size(); i++) {
            int count = 0;
            for (Set<Integer> ballot : v.ballots.values()) {
                count += ballot.contains(i) ? 1 : 0;
            }
            JsonObject option = new JsonObject();
            option.addProperty("id", i);
            option.addProperty("option", v.options.get(i - 1));
            option.addProperty("count", count);
            options.add(option);
        }
        o.add("options", options);
        return o;
    }

    /** A comment as CircleComment reads it. */
    private static JsonObject wire(Comment c, int opCode) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("postId", c.postId);
        o.addProperty("uid", c.uid);
        o.addProperty("type", c.type);
        o.addProperty("content", c.content);
        o.addProperty("createtime", c.createtime);
        o.addProperty("sayto", c.sayto);
        o.addProperty("opCode", opCode);
        return o;
    }

    /** A CircleList: {comments, post}. */
    private static JsonObject list(JsonArray comments, JsonArray posts) {
        JsonObject o = new JsonObject();
        o.add("comments", comments);
        o.add("post", posts);
        return o;
    }
}
