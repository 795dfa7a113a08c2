/*
 * A plain stand-in for the intranet sign-in server (sso.intranet.example), which can't be had here.
 * It answers the three paths that the library asks, with n38 XML built from each request:
 * the session (from its cookies), a security item, and an application login. A request without a
 * session, or without the parameter it needs, gets an HTTP error status.
 * Start: java stubs/SsoServer.java PORT, then run the library with -Dn38.host=127.0.0.1:PORT.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SsoServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("SsoServer: listening on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/n38a/N38servletSesionAPISesion.servPru", ex -> {
			Map<String, String> cookies = cookies(ex);
			responder(ex, sesion(cookies) ? 200 : 401, "N38Sesion", cookies);
		});
		server.createContext("/n38a/N38servletSeguridad.servPru", ex -> {
			Map<String, String> cookies = cookies(ex);
			Map<String, String> item = new LinkedHashMap<>();
			item.put("n38uidobjseguridad", parametros(ex.getRequestURI().getRawQuery()).get("OBJSEGURIDAD"));
			item.put("n38UidSesion", cookies.get("n38UidSesion"));
			responder(ex, !sesion(cookies) ? 401 : item.get("n38uidobjseguridad") == null ? 400 : 200, "N38ItemSeguridad", item);
		});
		server.createContext("/n38a/N38servletLoginAplicacion", ex -> {
			Map<String, String> aplicacion = new LinkedHashMap<>();
			aplicacion.put("n38aplicacion", parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("APLICACION"));
			aplicacion.put("n38crearsesionapp", "true");
			responder(ex, aplicacion.get("n38aplicacion") == null ? 400 : 200, "N38Sesion", aplicacion);
		});
		server.start();
		return server;
	}

	private static boolean sesion(Map<String, String> cookies) {
		String uid = cookies.get("n38UidSesion");
		return uid != null && !uid.isEmpty() && !uid.equals("null");
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> cookies = new LinkedHashMap<>();
		String header = ex.getRequestHeaders().getFirst("Cookie");
		for (String cookie : header == null ? new String[0] : header.split(";")) {
			String[] par = cookie.trim().split("=", 2);
			cookies.put(par[0], par.length > 1 ? par[1] : "");
		}
		return cookies;
	}

	private static Map<String, String> parametros(String texto) {
		Map<String, String> parametros = new LinkedHashMap<>();
		for (String par : texto == null ? new String[0] : texto.split("&")) {
			String[] kv = par.split("=", 2);
			parametros.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return parametros;
	}

	private static void responder(HttpExchange ex, int status, String subtipo, Map<String, String> parametros) throws IOException {
		if (status != 200) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		StringBuilder xml = new StringBuilder("<n38><elementos><elemento subtipo=\"" + subtipo + "\">");
		for (Map.Entry<String, String> p : parametros.entrySet()) {
			xml.append("<parametro id=\"").append(escapar(p.getKey())).append("\"><valor>").append(escapar(p.getValue())).append("</valor></parametro>");
		}
		byte[] cuerpo = xml.append("</elemento></elementos></n38>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
