package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maps method + path pattern to a handler. A pattern segment {@code {name}} takes one path
 * segment, a last segment {@code {name*}} takes the rest. Where several patterns match, the one
 * with the most literal segments wins. A pattern whose first segment names a backend service
 * (appapi, usercenter, ...) belongs to that service: a request whose X-Yqj-Service header names
 * another service is not routed to it.
 */
public final class Router {
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    static final Set<String> SERVICES =
            Set.of("appapi", "payment", "go-discovery", "discovery", "usercenter", "gladiolus");

    public static final class Route {
        final String method;
        final String[] segments;
        final boolean rest;
        final String service;
        final Handler handler;
        boolean login;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.rest = segments.length > 0 && segments[segments.length - 1].endsWith("*}");
            this.service = segments.length > 0 && SERVICES.contains(segments[0]) ? segments[0] : null;
            this.handler = handler;
        }

        /** Only a request with a live session (YQJ-APP-USER-SESSION-ID + Authorization) gets in. */
        public Route login() {
            login = true;
            return this;
        }

        Map<String, String> match(String[] path) {
            int fixed = rest ? segments.length - 1 : segments.length;
            if (rest ? path.length < fixed : path.length != fixed) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < fixed; i++) {
                String seg = segments[i];
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    if (path[i].isEmpty()) {
                        return null;
                    }
                    params.put(seg.substring(1, seg.length() - 1), path[i]);
                } else if (!seg.equals(path[i])) {
                    return null;
                }
            }
            if (rest) {
                String seg = segments[fixed];
                params.put(seg.substring(1, seg.length() - 2),
                        String.join("/", List.of(path).subList(fixed, path.length)));
            }
            return params;
        }

        int literals() {
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            return n * 2 + (rest ? 0 : 1);
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();

    public Route add(String method, String pattern, Handler handler) {
        Route route = new Route(method, pattern, handler);
        routes.add(route);
        return route;
    }

    public Route get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Route post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Route put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Route delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    public Route patch(String pattern, Handler handler) {
        return add("PATCH", pattern, handler);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return parts.toArray(new String[0]);
    }

    Reply dispatch(Request request) throws Exception {
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(request.segments());
            if (params == null) {
                continue;
            }
            pathKnown = true;
            String method = "HEAD".equals(request.method()) ? "GET" : request.method();
            if (!route.method.equals(method)) {
                continue;
            }
            if (best == null || route.literals() > best.literals()) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) {
            return pathKnown
                    ? Reply.error(405, 405, "不支持的请求方法: " + request.method())
                    : Reply.error(404, 404, "接口不存在: " + request.path());
        }
        request.pathParams(bestParams);
        State state = request.state();
        if (best.service != null) {
            String asked = request.header("X-Yqj-Service");
            if (asked != null && !asked.equals(best.service)) {
                return Reply.error(404, 404, "服务 " + asked + " 没有接口: " + request.path());
            }
            Integer down = state.serviceDown(best.service);
            if (down != null) {
                return Reply.error(down, down, "服务暂不可用: " + best.service);
            }
            if (state.maintenance()) {
                return Reply.fail(650, "系统维护中，请稍后再试");
            }
        }
        if (best.login && request.session() == null) {
            return Reply.error(401, 401, "登录已过期，请重新登录");
        }
        try {
            return best.handler.handle(request);
        } catch (Request.BadRequest e) {
            return Reply.fail(602, e.getMessage());
        }
    }
}
