/*
 * Keeps every config query string and every upload, as kind and body, in synchronized public lists
 * that tests read directly. Ids missing from the properties file are left out of the answer, and a
 * query without ids gets a 400.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the app's backend, the config server and the stats server, on the JDK's HTTP
 * server at a loopback port. GET /config?ids=1,2 answers a JSON object with the stored config of
 * each requested id that configs.properties holds, keyed by the bare id. POST /stats/KIND keeps the
 * upload in its body; GET /stats lists every upload kept, as [{"kind":..,"body":..}].
 * Run: java stubs/backend/BackendServer.java [port, default 8080] [config file]
 */
public class BackendServer {
   public final Properties configs = new Properties();
   public final List<String> configRequests = Collections.synchronizedList(new ArrayList<>());
   public final List<String[]> uploads = Collections.synchronizedList(new ArrayList<>());
   public final HttpServer server;

   public BackendServer(int port, String configFile) throws IOException {
      try (Reader reader = Files.newBufferedReader(Paths.get(configFile), StandardCharsets.UTF_8)) {
         this.configs.load(reader);
      }

      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/config", this::config);
      this.server.createContext("/stats", this::stats);
      this.server.start();
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
      BackendServer backend = new BackendServer(port, args.length > 1 ? args[1] : "stubs/backend/configs.properties");
      System.out.println("backend on http://localhost:" + backend.getPort());
   }

   public int getPort() {
      return this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }

   public void config(HttpExchange exchange) throws IOException {
      String query = exchange.getRequestURI().getRawQuery();
      this.configRequests.add(query);
      System.out.println("config request: " + query);
      String ids = param(query, "ids");
      if (ids == null) {
         answer(exchange, 400, "{\"error\":\"no ids\"}");
         return;
      }

      StringBuilder json = new StringBuilder("{");
      for (String id : ids.split(",")) {
         String config = this.configs.getProperty(id);
         if (config != null) {
            json.append(json.length() > 1 ? "," : "").append('"').append(id).append("\":").append(config);
         }
      }

      answer(exchange, 200, json.append('}').toString());
   }

   public void stats(HttpExchange exchange) throws IOException {
      if ("POST".equals(exchange.getRequestMethod())) {
         String kind = exchange.getRequestURI().getPath().substring("/stats/".length());
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         this.uploads.add(new String[]{kind, body});
         System.out.println("upload " + kind + ": " + body);
         answer(exchange, 200, "{}");
         return;
      }

      StringBuilder json = new StringBuilder("[");
      synchronized (this.uploads) {
         for (String[] upload : this.uploads) {
            json.append(json.length() > 1 ? "," : "").append("{\"kind\":\"").append(upload[0]).append("\",\"body\":").append(upload[1]).append('}');
         }
      }

      answer(exchange, 200, json.append(']').toString());
   }

   public static String param(String query, String name) {
      if (query != null) {
         for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
               return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
         }
      }

      return null;
   }

   public static void answer(HttpExchange exchange, int code, String json) throws IOException {
      byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(code, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
