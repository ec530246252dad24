// Stand-in for the app's HTTP API server: its users come from stubs/api/users.json at each start()
// and change in memory; every answer is computed from them and the request.
// Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.ApiServer
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final int PORT = 8099;
    private static final String KEY = "stub.ApiServer.server";
    public static JSONArray users;
    public static String version;

    /**
     * Loads the data file afresh and answers on localhost:PORT. The server is kept in the system
     * properties, so that a second class loader of this class (one Robolectric sandbox a
     * configuration) takes it over instead of binding the port again.
     */
    public static synchronized void start() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/users.json")), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        version = data.getString("version");
        HttpServer server = (HttpServer) System.getProperties().get(KEY);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.start();
            System.getProperties().put(KEY, server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", ApiServer::handle);
    }

    /** Stops serving, as an API that can't be reached. */
    public static synchronized void stop() {
        HttpServer server = (HttpServer) System.getProperties().remove(KEY);
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("API stand-in on http://localhost:" + PORT + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body));
        } catch (JSONException e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static synchronized JSONObject find(String key, String value) {
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString(key).equals(value)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    private static synchronized String answer(String path, JSONObject request) throws JSONException {
        JSONArray msg = new JSONArray();
        JSONObject user = find("id", request.optString("id"));
        switch (path) {
            case "/storeVersion":
                return version;
            case "/getUsers":
                for (int i = 0; i < users.length(); i++) {
                    JSONObject other = users.getJSONObject(i);
                    if (!other.optString("id").equals(request.optString("id"))
                            && other.optString("level").equals(request.optString("level"))) {
                        msg.put(other);
                    }
                }
                break;
            case "/checkBlockStatus":
                msg.put(new JSONObject().put("block", user == null ? "0" : user.optString("block")));
                break;
            case "/updateOnlineStatus":
                if (user != null) {
                    user.put("online", request.optString("online"));
                }
                break;
            case "/signup":
                user = find("social_id", request.optString("email"));
                if (user == null) {
                    String id = String.valueOf(users.length() + 1);
                    user = new JSONObject().put("id", id).put("social_id", request.optString("email"))
                            .put("first_name", request.optString("first_name")).put("last_name", request.optString("last_name"))
                            .put("profile_pic", "http://localhost:" + PORT + "/pic/" + id + ".png").put("gender", "")
                            .put("online", "0").put("level", "beginner").put("block", "0")
                            .put("created_date", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
                    users.put(user);
                }
                msg.put(new JSONObject(user.toString()).put("email", user.optString("social_id")));
                break;
            default:
                return null;
        }
        return new JSONObject().put("code", "200").put("msg", msg).toString();
    }
}
