// Stand-in for the game's score server: keeps every submitted score in memory and answers the five best, best first, one a line.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScorecardServer {
	public static void main(String[] args) throws Exception {
		List<Integer> scores = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8093), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			StringBuilder reply = new StringBuilder();
			synchronized (scores) {
				if (query != null && query.startsWith("score=")) {
					scores.add(Integer.parseInt(query.substring(6)));
				}
				scores.sort(Collections.reverseOrder());
				for (int i = 0; i < Math.min(5, scores.size()); i++) {
					reply.append(i + 1).append(". ").append(scores.get(i)).append('\n');
				}
			}
			byte[] body = reply.toString().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
