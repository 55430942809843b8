/*
 * Answers any /web/ path with a small HTML page titled by the escaped path, and serves stored
 * /static/ files, honouring single byte ranges with 206 or 416.
 */
package stubserver;

import java.util.Arrays;

/** The web pages the app opens (one small HTML page per path) and the files in the state. */
final class WebRoutes implements Area {
    @Override
    public void register(Router router, StubServer server) {
        router.get("/web/{page*}", this::page);
        router.get("/static/{file*}", this::file);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply page(Request req) {
        String page = req.pathParam("page");
        String title = page.isEmpty() ? "web" : page;
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1></body></html>");
    }

    private Reply file(Request req) {
        State.StoredFile f = req.state().file("/static/" + req.pathParam("file"));
        if (f == null) {
            return Reply.error(404, 404, "文件不存在: " + req.path());
        }
        String range = req.header("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
            String[] ends = range.substring(6).split("-", -1);
            int size = f.bytes.length;
            int from = ends[0].isEmpty() ? Math.max(0, size - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int to = ends[0].isEmpty() || ends[1].isEmpty() ? size - 1 : Math.min(size - 1, Integer.parseInt(ends[1]));
            if (from > to) {
                return Reply.error(416, 416, "请求范围无效: " + range).header("Content-Range", "bytes */" + size);
            }
            return Reply.bytes(206, f.contentType, Arrays.copyOfRange(f.bytes, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + size)
                    .header("Accept-Ranges", "bytes");
        }
        return Reply.bytes(f.contentType, f.bytes).header("Accept-Ranges", "bytes");
    }
}
