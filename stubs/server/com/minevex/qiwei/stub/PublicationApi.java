// Part of the server stand-in (the app's server cannot be had): the corps' public columns and what
// their admins publish in them (a notice has no picture; a publication or report has a picture and
// a page), which message receive brings as columnsNew and apps and publication/get answers whole;
// and the publication pages (web/publication/<guid>) that the app's web views load with the
// staff's token (x-user-token). A page names its reader, counts its readers and hands its entry to
// the app's web cache (saveCacheInterface). The app's web UI (app/<qiv link>) shows a link the app
// does not route itself. The admin's side is the static column() and publish().
package com.minevex.qiwei.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minevex.qiwei.QiWei;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PublicationApi implements Routes.Module {

    static final String PAGE = "web/publication";
    static final String APP_UI = "app/qiv:";

    /** A column (AppColumn wire form: id, corpId, title, isSticky, logo, timestamp). */
    static final class Column {
        final JsonObject info;
        long updated;

        Column(JsonObject info) {
            this.info = info;
        }
    }

    /** A post (AppGetResponseData wire form less url, count and opCode) and who read its page. */
    static final class Post {
        final JsonObject info;
        final Set<String> readers = new LinkedHashSet<>();
        long updated;

        Post(JsonObject info) {
            this.info = info;
        }

        String corpId() {
            return Call.str(info, "corpId");
        }

        boolean hasPage() {
            return info.get("type").getAsInt() != 21;
        }
    }

    /** What the admins published: the state part of this module. */
    static final class Board {
        final List<Column> columns = new ArrayList<>();
        final List<Post> posts = new ArrayList<>();

        Post post(String guid) {
            for (Post p : posts) {
                if (Call.str(p.info, "guid").equals(guid)) {
                    return p;
                }
            }
            return null;
        }
    }

    static Board of(State state) {
        return state.part(Board.class, Board::new);
    }

    @Override
    public void register(Routes routes) {
        routes.api(QiWei.PublicationUrl, true, this::get);
        routes.rawPage(PAGE, this::page);
        routes.rawPage(APP_UI, this::appUi);
    }

    /** The admin of corpId opens (or renames) column id; it comes to the corp's staff. */
    public static void column(State state, String corpId, long id, String title) {
        synchronized (state) {
            Board p = of(state);
            Column c = null;
            for (Column old : p.columns) {
                if (old.info.get("id").getAsLong() == id) {
                    c = old;
                }
            }
            if (c == null) {
                c = new Column(new JsonObject());
                p.columns.add(c);
            }
            c.updated = state.tick();
            c.info.addProperty("id", id);
            c.info.addProperty("corpId", corpId);
            c.info.addProperty("title", title);
            c.info.addProperty("isSticky", 0);
            c.info.addProperty("logo", "");
            c.info.addProperty("timestamp", c.updated);
        }
    }

    /**
     * The admin of corpId (or staff userId of it, may be null) publishes in column columnId: type 21
     * a notice (no picture, no page), 22 a publication or 24 a report (img, a page). Its guid.
     */
    public static String publish(State state, String corpId, long columnId, int type, String title, String context,
                                 String img, String userId) {
        synchronized (state) {
            long now = state.tick();
            JsonObject content = new JsonObject();
            content.addProperty("title", title);
            content.addProperty("context", context);
            content.addProperty("img", type == 21 ? "" : img);
            content.addProperty("index", 0);
            JsonObject info = new JsonObject();
            String guid = "pub-" + now;
            info.addProperty("guid", guid);
            info.addProperty("corpId", corpId);
            info.addProperty("columnId", columnId);
            info.addProperty("type", type);
            info.addProperty("sender", corpId);
            info.addProperty("userId", userId == null ? "" : userId);
            info.addProperty("sendtime", now);
            info.add("content", content);
            info.add("attachments", new JsonArray());
            Post post = new Post(info);
            post.updated = now;
            of(state).posts.add(post);
            return guid;
        }
    }

    /** The staff who opened the page of guid, in order. */
    public static List<String> readers(State state, String guid) {
        synchronized (state) {
            Post p = of(state).post(guid);
            return p == null ? null : new ArrayList<>(p.readers);
        }
    }

    /** columnsNew and apps: me's corps' columns and posts changed after since (opCode 1). */
    static void addToReceive(StubServer server, State state, String me, long since, JsonObject data) {
        Board p = of(state);
        JsonArray columns = new JsonArray();
        for (Column c : p.columns) {
            if (c.updated > since && state.member(Call.str(c.info, "corpId"), me)) {
                JsonObject o = c.info.deepCopy();
                o.addProperty("opCode", 1);
                columns.add(o);
            }
        }
        data.add("columnsNew", columns);
        data.add("apps", posts(server, state, me, since, 1));
    }

    /** {}: every post of the caller's corps (opCode 0, as the publication fetch stores them). */
    private Reply get(Call call) {
        return Reply.ok(posts(call.server, call.state, call.userId, 0, 0));
    }

    private static JsonArray posts(StubServer server, State state, String me, long since, int opCode) {
        JsonArray out = new JsonArray();
        for (Post post : of(state).posts) {
            if (post.updated > since && state.member(post.corpId(), me)) {
                JsonObject o = post.info.deepCopy();
                o.addProperty("opCode", opCode);
                o.addProperty("url", post.hasPage() ? server.root() + PAGE + "/" + Call.str(post.info, "guid") : "");
                o.addProperty("count", post.readers.size());
                out.add(o);
            }
        }
        return out;
    }

    /**
     * web/publication/<guid>: to a staff of its corp (the x-user-token header) the page, and that
     * staff is counted a reader; to anyone else 403. HEAD (a scanned link) answers 200 to all.
     */
    private void page(StubServer server, HttpExchange ex, String path) throws Exception {
        State state = server.state();
        String token = ex.getRequestHeaders().getFirst("x-user-token");
        String html;
        int status;
        synchronized (state) {
            Post post = path.startsWith(PAGE + "/") ? of(state).post(path.substring(PAGE.length() + 1)) : null;
            String user = token == null ? null : state.userOfToken(token);
            if (post == null || !post.hasPage()) {
                status = 404;
                html = "<html><body>not found</body></html>";
            } else if ("HEAD".equals(ex.getRequestMethod())) {
                status = 200;
                html = "";
            } else if (user == null || !state.member(post.corpId(), user)) {
                status = 403;
                html = "<html><head><title>企微</title></head><body><p>请在企微中打开</p></body></html>";
            } else {
                post.readers.add(user);
                status = 200;
                html = html(state, post, user);
            }
        }
        server.log(ex.getRequestMethod() + " " + path + " -> " + status);
        StubServer.send(ex, status, "text/html", html);
    }

    /** app/qiv://…: to a staff (x-user-token) the web UI's page of that link; to anyone else 403. */
    private void appUi(StubServer server, HttpExchange ex, String path) throws Exception {
        String token = ex.getRequestHeaders().getFirst("x-user-token");
        String name;
        synchronized (server.state()) {
            String user = token == null ? null : server.state().userOfToken(token);
            name = user == null ? null : Call.str(server.state().users.get(user).info, "name");
        }
        server.log(ex.getRequestMethod() + " " + path + " -> " + (name == null ? 403 : 200));
        StubServer.send(ex, name == null ? 403 : 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>企微</title></head><body>"
                + (name == null ? "<p>请在企微中打开</p>" : "<p id=\"link\">" + esc(path.substring(4)) + "</p><p id=\"user\">"
                + esc(name) + "</p>") + "</body></html>");
    }

    private static String html(State state, Post post, String user) {
        JsonObject content = post.info.getAsJsonObject("content");
        String guid = Call.str(post.info, "guid");
        JsonObject entry = new JsonObject();
        entry.addProperty("publication:" + guid, Call.str(content, "title"));
        JsonArray cache = new JsonArray();
        cache.add(entry);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(Call.str(content, "title"))
                + "</title></head><body><h1>" + esc(Call.str(content, "title")) + "</h1><img src=\""
                + esc(Call.str(content, "img")) + "\"><p class=\"context\">" + esc(Call.str(content, "context"))
                + "</p><p class=\"reader\">" + esc(Call.str(state.users.get(user).info, "name"))
                + "</p><p class=\"count\">" + post.readers.size() + "</p><script>window.saveCacheInterface.saveCache('"
                + cache.toString().replace("\\", "\\\\").replace("'", "\\'") + "');</script></body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
