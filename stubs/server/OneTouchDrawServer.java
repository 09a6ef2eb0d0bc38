/*
 * Stand-in for the game's map server, OneTouchDrawServer, which can't be had here. It keeps the
 * maps in memory, from an empty start, and answers what HttpManager posts to
 * http://game-server.example:8080/OneTouchDrawServer/<servlet>?<key>=<value>&... (each value
 * URL-safe Base64) with the JSON its callers read: DownLoadList, DownLoadFile, UploadMap and
 * CommitPass. An id it doesn't hold, or a request it can't read, answers status "500".
 * Start it with: java stubs/server/OneTouchDrawServer.java (it listens on 127.0.0.1:8080).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTouchDrawServer implements HttpHandler {

	private static final int PAGE_SIZE = 10;
	private static final String STATUS_200 = "{\"status\":\"200\"";
	private static final String STATUS_500 = "{\"status\":\"500\"}";

	private static class StoredMap {
		int id;
		String author;
		String date;
		String content;
		int dlcount;
		int passcount;
	}

	// A map's id is its place in this list plus one.
	private final List<StoredMap> mMaps = new ArrayList<StoredMap>();
	private HttpServer mServer;

	public static OneTouchDrawServer start(int port) throws IOException {
		OneTouchDrawServer handler = new OneTouchDrawServer();
		handler.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		handler.mServer.createContext("/OneTouchDrawServer/", handler);
		handler.mServer.start();
		return handler;
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(8080);
		System.out.println("OneTouchDrawServer stand-in listening on 127.0.0.1:8080");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String response;
		try {
			Map<String, String> query = new HashMap<String, String>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2)
					query.put(keyValue[0], new String(Base64.getUrlDecoder().decode(keyValue[1]),
							StandardCharsets.UTF_8));
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			response = answer(path.substring(path.lastIndexOf('/') + 1), query, body);
		} catch (RuntimeException e) {
			response = STATUS_500;
		}
		byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private synchronized String answer(String servlet, Map<String, String> query, byte[] body) {
		if (servlet.equals("DownLoadList")) {
			int page = Integer.parseInt(query.get("page"));
			StringBuilder list = new StringBuilder();
			for (int i = page * PAGE_SIZE; i >= 0 && i < Math.min((page + 1) * PAGE_SIZE, mMaps.size()); i++) {
				StoredMap map = mMaps.get(i);
				list.append(list.length() == 0 ? "" : ",").append("{\"_id\":").append(map.id)
						.append(",\"filepath\":").append(quote(String.valueOf(map.id)))
						.append(",\"author\":").append(quote(map.author))
						.append(",\"dlcount\":").append(map.dlcount)
						.append(",\"passcount\":").append(map.passcount)
						.append(",\"date\":").append(quote(map.date)).append("}");
			}
			int totalPage = (mMaps.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			return STATUS_200 + ",\"totalpage\":" + totalPage + ",\"maplist\":[" + list + "]}";
		} else if (servlet.equals("DownLoadFile")) {
			StoredMap map = find(query.get("filename"));
			map.dlcount++;
			return STATUS_200 + ",\"filecontent\":" + quote(map.content) + "}";
		} else if (servlet.equals("UploadMap")) {
			StoredMap map = new StoredMap();
			map.author = query.get("author");
			if (map.author == null || body.length == 0)
				return STATUS_500;
			map.id = mMaps.size() + 1;
			map.date = LocalDate.now().toString();
			map.content = new String(body, StandardCharsets.UTF_8);
			mMaps.add(map);
			return STATUS_200 + "}";
		} else if (servlet.equals("CommitPass")) {
			find(query.get("filename")).passcount++;
			return STATUS_200 + "}";
		}
		return STATUS_500;
	}

	/** Throws a RuntimeException, answered with status "500", for an id it doesn't hold. */
	private StoredMap find(String id) {
		return mMaps.get(Integer.parseInt(id) - 1);
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r") + "\"";
	}
}
