// Stand-in for the version service that the program asks at start-up for the newest release.
// Run: java -Dfile.encoding=UTF-8 stubs/VersionService.java <port> <latest>
// It reads {"version": "..."} from the request body, compares it with <latest> as dotted numbers
// and answers {"hasUpdate": ..., "msg": "..."}. A missing version counts as older than any.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionService {

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        String latest = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Matcher matcher = VERSION.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String asked = matcher.find() ? matcher.group(1) : null;
            boolean hasUpdate = asked == null || compare(asked, latest) < 0;
            String msg = hasUpdate ? "发现新版本 V" + latest + "，当前版本 V" + asked + "，请及时升级" : "当前已是最新版本 V" + asked;
            byte[] body = ("{\"hasUpdate\": " + hasUpdate + ", \"msg\": \"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("VersionService listening on " + args[0] + ", latest " + latest);
    }

    /** Compares dotted numbers part by part; a missing part counts as 0, non-digits are ignored. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
