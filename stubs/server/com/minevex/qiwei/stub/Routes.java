// Part of the server stand-in (the app's server cannot be had): the one registry of what it
// serves. API paths are the app's own QiWei constants (the part after "api/"); pages are paths
// under the root such as "web/pact" or "app/…". Each group of endpoints lives in its own Module
// class; a new group is added by one line in MODULES.
package com.minevex.qiwei.stub;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

public final class Routes {

    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** A plain web page: its HTML for the query string (may be null), or null when not found. */
    public interface Page {
        String html(StubServer server, String query) throws Exception;
    }

    public interface Module {
        void register(Routes routes);
    }

    /** An API endpoint outside the AES envelope (e.g. a multipart upload): it answers the exchange itself. */
    public interface RawEndpoint {
        void handle(StubServer server, HttpExchange exchange, String path) throws Exception;
    }

    /** Every module of endpoints and pages. */
    static final Module[] MODULES = {
            new LoginApi(),
            new UserApi(),
            new SyncApi(),
            new AppApi(),
            new ContactApi(),
            new TeamApi(),
            new WorkflowApi(),
            new PanelApi(),
            new ReportApi(),
            new MarketApi(),
            new PublicationApi(),
            new WebLoginApi(),
            new SettingsApi(),
            new PushApi(),
            new ChatApi(),
            new CircleApi(),
    };

    static final class Route {
        final boolean needsToken;
        final Endpoint endpoint;

        Route(boolean needsToken, Endpoint endpoint) {
            this.needsToken = needsToken;
            this.endpoint = endpoint;
        }
    }

    final Map<String, Route> api = new HashMap<>();
    final Map<String, Page> pages = new HashMap<>();
    final Map<String, RawEndpoint> raw = new HashMap<>();
    final Map<String, RawEndpoint> rawPages = new HashMap<>();

    Routes() {
        for (Module m : MODULES) {
            m.register(this);
        }
    }

    /**
     * path is a QiWei URL constant. With needsToken, a request whose token is missing or unknown
     * is answered with code 3 and never reaches the endpoint.
     */
    public void api(String path, boolean needsToken, Endpoint endpoint) {
        if (api.put(path, new Route(needsToken, endpoint)) != null) {
            throw new IllegalStateException("two endpoints for " + path);
        }
    }

    /** path (a QiWei constant) and every path under it ("path/…"), by any method, go to endpoint. */
    public void raw(String path, RawEndpoint endpoint) {
        if (raw.put(path, endpoint) != null) {
            throw new IllegalStateException("two endpoints for " + path);
        }
    }

    RawEndpoint rawFor(String apiPath) {
        for (Map.Entry<String, RawEndpoint> e : raw.entrySet()) {
            if (apiPath.equals(e.getKey()) || apiPath.startsWith(e.getKey() + "/")) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * A page that answers the exchange itself (it reads the request's headers, e.g. x-user-token,
     * or answers HEAD with a redirect): path (relative to the root) and every path under it.
     */
    public void rawPage(String path, RawEndpoint endpoint) {
        if (rawPages.put(path, endpoint) != null) {
            throw new IllegalStateException("two pages for " + path);
        }
    }

    RawEndpoint rawPageFor(String path) {
        for (Map.Entry<String, RawEndpoint> e : rawPages.entrySet()) {
            if (path.equals(e.getKey()) || path.startsWith(e.getKey() + "/")) {
                return e.getValue();
            }
        }
        return null;
    }

    /** path is relative to the root, e.g. "web/pact" or QiWei.BaseWebUrl's tail + a constant. */
    public void page(String path, Page page) {
        if (pages.put(path, page) != null) {
            throw new IllegalStateException("two pages for " + path);
        }
    }
}
