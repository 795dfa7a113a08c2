/*
 * Drives N38API's session and security items, and XlnetsUtils' application token, against
 * SsoServer on a free local port. The tests share state: b_ leaves the session id 1228476844997
 * set, c_ relies on it, and d_ stops and restarts the server on the same port.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.xpath.XPathFactory;

import n38.utils.XlnetsUtils;
import n38c.exe.N38API;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

/**
 * The session, security items and token against the sign-in stand-in. The caches in XlnetsUtils
 * are static, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class N38APISesionTest {

	private static HttpServer servidor;
	private final N38API api = new N38API((HttpServletRequest) null);

	@BeforeClass
	public static void arrancar() throws Exception {
		// Port 0 lets the system choose a free port, and the real one is read back so that
		// n38.host sends the library here.
		servidor = SsoServer.start(0);
		System.setProperty("n38.host", "127.0.0.1:" + servidor.getAddress().getPort());
	}

	@AfterClass
	public static void parar() {
		servidor.stop(0);
	}

	private static String valor(Document xml, String id) throws Exception {
		// Finds the valor of the parametro with the given id in the n38 XML; a string evaluate
		// yields an empty string, not null, when nothing matches.
		return XPathFactory.newInstance().newXPath().evaluate("//parametro[@id='" + id + "']/valor", xml);
	}

	@Test
	public void a_sinSesionDevuelveNullYNoGuardaNada() {
		// With the session id cleared, both lookups must give null rather than a document.
		XlnetsUtils.setIdSesion(null);
		assertNull(api.n38ItemSesion());
		assertNull(api.n38ItemSeguridad("V55-IN-0008"));
	}

	@Test
	public void b_sesionLlevaElIdDadoEnCadaHilo() throws Exception {
		api.inicializarIdSesion("1228476844997");
		assertEquals("1228476844997", valor(api.n38ItemSesion(), "n38UidSesion"));
		// An id set in another thread must not replace this thread's id, so the session id must be
		// kept per thread.
		Thread otroUsuario = new Thread(() -> api.inicializarIdSesion("2"));
		otroUsuario.start();
		otroUsuario.join();
		assertEquals("1228476844997", valor(api.n38ItemSesion(), "n38UidSesion"));
		api.inicializarIdSesion("2");
		assertEquals("2", valor(api.n38ItemSesion(), "n38UidSesion"));
		// Puts back the first id, which c_ expects to find in n38UidSesion.
		api.inicializarIdSesion("1228476844997");
	}

	@Test
	public void c_itemSeguridadSeGuarda() throws Exception {
		Document item = api.n38ItemSeguridad("V55-IN-0009");
		assertEquals("V55-IN-0009", valor(item, "n38uidobjseguridad"));
		assertEquals("1228476844997", valor(item, "n38UidSesion"));
		// A repeat call must return the same instance, so the item is cached. After switching to
		// id 2, a fresh item that carries the new session is expected, so the cache must depend on
		// the session too.
		assertSame(item, api.n38ItemSeguridad("V55-IN-0009"));
		api.inicializarIdSesion("2");
		assertEquals("2", valor(api.n38ItemSeguridad("V55-IN-0009"), "n38UidSesion"));
		api.inicializarIdSesion("1228476844997");
	}

	@Test
	public void d_tokenAplicacionSePideDeNuevoTrasUnFallo() throws Exception {
		int puerto = servidor.getAddress().getPort();
		// With the server down, the first token request must give null. Restarting on the same
		// port must let the retry succeed, which shows a failure is not cached. The assertSame
		// then shows a success is cached.
		servidor.stop(0);
		assertNull(XlnetsUtils.getTokenAplicacion("X21A"));
		servidor = SsoServer.start(puerto);
		String token = XlnetsUtils.getTokenAplicacion("X21A");
		assertTrue(token, token.contains("<valor>X21A</valor>") && token.contains("n38crearsesionapp"));
		assertSame(token, XlnetsUtils.getTokenAplicacion("X21A"));
	}

	@Test
	public void e_n38_2SegundaRondaDeLaCache() {
		PrintStream out = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		// main reports through System.out, so its output is captured with autoflush, and the
		// original stream is restored in finally even if main throws.
		System.setOut(new PrintStream(salida, true));
		try {
			n38_2.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String texto = salida.toString();
		assertTrue(texto, texto.contains("V55-IN-0007 mediante"));
		assertTrue(texto, texto.contains("V55-IN-0007 almacenado"));
		assertTrue(texto, texto.contains("XMLSesion almacenada"));
	}
}
