/*
 * Stand-in for the version service that AppInfo asks (http://service.example/ABL/ABLServInfo.svc/appinfoJSON/1).
 * That service can't be had here: this tiny local server answers {"VersionName": ...} with the version given to it.
 * The JVM is pointed at it by -Djdk.net.hosts.file (service.example -> 127.0.0.1); it listens on port 80.
 */
package service;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class VersionServer {
	private HttpServer server;

	public VersionServer(final String versionName) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/ABL/ABLServInfo.svc/appinfoJSON/1", exchange -> {
			byte[] body = ("{\"VersionName\": \"" + versionName + "\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
