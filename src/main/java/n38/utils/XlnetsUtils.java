/*
 * Fetches session and security-item XML documents and application tokens from the remote services,
 * and caches them in static maps shared by all threads. getXMLSesion and getItemSeguridad build a
 * Cookie header from an XLNetsSesionBean and call realizarPeticionURL. That method opens a
 * URLConnection through a proxy and parses the response with XmlUtils, and the callers cache only
 * non-null documents, so a failed request is tried again on the next call. getTokenAplicacion
 * posts a login form with commons-httpclient and keeps the response body per application code. A
 * per-thread session id can also be kept with setIdSesion and getIdSesion.
 */
package n38.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlnetsUtils {

	private static final String COOKIE_PARAM_N38_UID_SESION = "n38UidSesion";
	private static final String COOKIE_PARAM_N38_DOMINIO_UID = "n38DominioUid";
	private static final String COOKIE_PARAM_N38_UID_SESION_GLOBAL = "n38UidSesionGlobal";
	private static final String COOKIE_PARAM_N38_UID_SISTEMAS_XLNETS = "n38UidSistemasXLNetS";

	
	private static final String COOKIE_VALUE_N38_UID_SESION = "n38UidSesion";
	private static final String COOKIE_VALUE_N38_DOMINIO_UID = "D0_Intranet20";
	private static final String COOKIE_VALUE_N38_UID_SESION_GLOBAL = "desarrollo-produccion-";
	private static final String COOKIE_VALUE_N38_UID_SISTEMAS_XLNETS = "desarrollo-produccion";

	private static final String PARAM_NAME_COOKIE = "Cookie";
	private static final String PARAM_NAME_HOST = "Host";
	private static final String PARAM_VALUE_HOST = "sso.intranet.example";

	/**
	 * Keyed by application code. Each single get or put is synchronized, but the check-then-put in
	 * getTokenAplicacion runs as two separate steps.
	 */
	private static Map tokens = Collections.synchronizedMap(new HashMap(1));

	/**
	 * Each thread sees only the id it set itself; the value is null on a thread that never called
	 * setIdSesion.
	 */
	private static ThreadLocal idSesion = new ThreadLocal();
	/**
	 * Keyed by n38UidSesion. Nothing in this class removes entries, so each session's document
	 * stays cached for the life of the class.
	 */
	private static Map xmlSesion = Collections.synchronizedMap(new HashMap());

	/**
	 * Keyed by a two-element list of session uid and item name. Lists compare element by element,
	 * so a freshly built list with the same strings finds the stored entry.
	 */
	private static Map xmlItemSeguridad = Collections.synchronizedMap(new HashMap());

	/**
	 * Private because the class only has static members.
	 */
	private XlnetsUtils() {
		super();
	}

	/**
	 * 
	 * @param id
	 *            the new id sesion of the current thread
	 */
	public static void setIdSesion(String id) {
		idSesion.set(id);
	}

	/**
	 * get the id sesion of the current thread
	 * 
	 * @return the id sesion
	 */
	public static String getIdSesion() {
		return (String) idSesion.get();
	}

	/**
	 * Returns the cached application token, requesting it on first use.
	 */
	public static String getTokenAplicacion(String codAplic) {

		// A null token, stored after a failed request, counts as missing here, so the request is
		// made again on the next call.
		if (tokens.get(codAplic) == null) {
			tokens.put(codAplic, obtenerTokenAplicacion(codAplic));
		}

		return (String) tokens.get(codAplic);
	}

	/**
	 * Returns the cached session XML of the bean's session, requesting it on first success.
	 */
	public static Document getXMLSesion(XLNetsSesionBean xlNetsSesionBean) {

		// HashMap accepts a null key, so all beans with no uid share one cache entry.
		if (xmlSesion.containsKey(xlNetsSesionBean.getN38UidSesion())) {

			System.out.println("Devolviendo XMLSesion almacenada");

			return (Document) xmlSesion.get(xlNetsSesionBean.getN38UidSesion());

		} else {
			System.out.println("Devolviendo XMLSesion mediante petici\u00f3n a XLNets");

			Map mapaParametrosHeader = new HashMap();
			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());

			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_XML_SESION, mapaParametrosHeader);

			// instanceof is false for null, so a failed request is returned to the caller without
			// being cached.
			if (xml instanceof Document) {
				xmlSesion.put(xlNetsSesionBean.getN38UidSesion(), xml);
			}

			return xml;
		}

	}

	/**
	 * Returns the cached XML of a security item for the bean's session, requesting it on first success.
	 */
	public static Document getItemSeguridad(XLNetsSesionBean xlNetsSesionBean, String itemSeguridad) {

		System.out.println("XlnetsUtils.getItemSeguridad()");
		// For example, uid "abc" and item "V55-IN-0008" give the key ["abc", "V55-IN-0008"].
		List clave = Arrays.asList(new String[] { xlNetsSesionBean.getN38UidSesion(), itemSeguridad });
		if (xmlItemSeguridad.containsKey(clave)) {

			System.out.println("Devolviendo XML del item de seguridad " + itemSeguridad + " almacenado");

			return (Document) xmlItemSeguridad.get(clave);

		} else {
			System.out.println("Devolviendo XML del item de seguridad " + itemSeguridad + " mediante petici\u00f3n a XLNets");

			Map mapaParametrosHeader = new HashMap();
			Map mapaParametrosRequest = new HashMap();

			mapaParametrosHeader.put(PARAM_NAME_COOKIE, xlNetsSesionBean.getSesionCokies());			
			
			// These two entries become the query string, for example
			// "?OBJSEGURIDAD=V55-IN-0008&Seguridad=Obtener+Seguridad". The pair order follows
			// HashMap iteration.
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_OBJ_SEGURIDAD, itemSeguridad);
			mapaParametrosRequest.put(XLNetsSesionBean.PARAMETRO_REQUEST_SEGURIDAD, XLNetsSesionBean.VALOR_PARAMETRO_SEGURIDAD);

			Document xml = realizarPeticionURL(XLNetsSesionBean.RUTA_SERVICIOS_XLNETS_ITEM_SEGURIDAD, mapaParametrosHeader, mapaParametrosRequest);

			if (xml instanceof Document) {
				xmlItemSeguridad.put(clave, xml);
			}

			return xml;
		}

	}

	/**
	 * Overload used when there are no query parameters.
	 */
	private static Document realizarPeticionURL(String ruta, Map headerProperties) {
		return realizarPeticionURL(ruta, headerProperties, null);
	}

	/**
	 * Requests the URL with the given headers and query parameters and parses
	 * the response as XML; returns null on any error.
	 */
	private static synchronized Document realizarPeticionURL(String ruta, Map headerProperties, Map requestProperties) {
		// The method is synchronized on the class, so only one request runs at a time across all
		// threads, including the proxy property swap and the parsing.
		Document doc = null;
		try {

			StringBuffer rutaBuffer = new StringBuffer(ruta);

			// A null or empty map leaves the URL without a '?'.
			if (requestProperties != null && !requestProperties.isEmpty()) {

				rutaBuffer.append("?");

				Set keys = requestProperties.keySet();
				Collection values = requestProperties.values();

				boolean primera = true;

				String strKey;
				String strValue;

				// The key and value iterators of the same unmodified HashMap walk in matching
				// order, which is what pairs each key with its value.
				Iterator itKeys = keys.iterator();
				Iterator itValues = values.iterator();

				while (itKeys.hasNext()) {

					strKey = (String) itKeys.next();
					strValue = (String) itValues.next();

					// primera makes '?' precede only the first pair and '&' separate the rest.
					if (!primera) {
						rutaBuffer.append("&");
					} else {
						primera = false;
					}

					rutaBuffer.append(strKey).append("=").append(strValue);

				}
			}

			URL url = new URL(rutaBuffer.toString());

			URLConnection urlConn = url.openConnection();

			// headerProperties must not be null. Both callers pass a map holding just the Cookie
			// header.
			Set keys = headerProperties.keySet();
			Collection values = headerProperties.values();

			String strKey;
			String strValue;

			Iterator itKeys = keys.iterator();
			Iterator itValues = values.iterator();

			while (itKeys.hasNext()) {

				strKey = (String) itKeys.next();
				strValue = (String) itValues.next();

				urlConn.setRequestProperty(strKey, strValue);

			}

			// The proxy properties are set only around connect(), while holding the lock on the
			// Properties object, and are then overwritten with empty values.
			synchronized (System.getProperties()) {

				System.getProperties().put("http.proxySet", "true");
				System.getProperties().put("http.proxyHost", "172.16.0.9");
				System.getProperties().put("http.proxyPort", "1080");

				/**
				 * Se conecta a la url
				 */
				urlConn.connect();

				System.getProperties().put("http.proxySet", "false");
				System.getProperties().put("http.proxyHost", "");
				System.getProperties().put("http.proxyPort", "");

			}

			doc = XmlUtils.fncCrearDoc(urlConn.getInputStream());

		} catch (Exception e) {
			// Any failure here, such as a bad URL, an I/O error or a parse error, is printed, and
			// doc stays null.
			System.err.println(e);
			e.printStackTrace();
		}

		return doc;

	}

	/**
	 * Posts the application code to the login servlet. On HTTP 200 it returns the whole response
	 * body; on any other status or an exception it returns null.
	 */
	private static String obtenerTokenAplicacion(String codAplic) {
		System.out.println("XlnetsUtils.obtenerTokenAplicacion()");
		String tokenAplicacion = null;
		HttpClient client = new HttpClient();

		PostMethod method = new PostMethod("http://" + XLNetsSesionBean.PARAM_VALUE_HOST + "/n38a/N38servletLoginAplicacion");

		NameValuePair aplic = new NameValuePair("APLICACION", codAplic);
		NameValuePair extra = new NameValuePair("Login+Aplicacion", "Login+Aplicacion");
		NameValuePair[] parametros = { aplic, extra };
		method.setRequestBody(parametros);

		try {
			int statusCode = client.executeMethod(method);

			if (HttpStatus.SC_OK == statusCode) {
				InputStream stream = method.getResponseBodyAsStream();
				InputStreamReader reader = new InputStreamReader(stream);
				BufferedReader bufferedReader = new BufferedReader(reader);
				String linea = bufferedReader.readLine();
				StringBuffer buffer = new StringBuffer();

				// readLine drops line terminators, so a multi-line body is joined with no
				// separator.
				while (linea != null) {
					buffer.append(linea);
					linea = bufferedReader.readLine();
				}

				//Si todo ha ido bien, en buffer debería estar el token
				tokenAplicacion = buffer.toString();

				bufferedReader.close();
				reader.close();
				stream.close();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released even after an exception.
			method.releaseConnection();
		}

		return tokenAplicacion;
	}

	private static boolean isApplicationToken(String xml) {
		String s = "";

		// Selects the text of the valor of parametro n38crearsesionapp under the elemento whose
		// subtipo is N38Sesion.
		String path = "//n38/elementos/elemento[@subtipo=" + '"' + "N38Sesion" + '"' + "]/parametro[@id=" + '"' + "n38crearsesionapp" + '"' + "]/valor/text()";

		try {
			NodeList selectNodeList = XmlUtils.selectNodeList(xml, path);
			// If nothing matches, node is null and the exception is swallowed, which leaves s
			// empty.
			Node node = selectNodeList.item(0);

			s = node.getNodeValue();

			System.out.println("nodeValue: " + s);
		} catch (TransformerException e) {
		} catch (Exception e) {
		}
		// The result is true only when the text is "true", ignoring case. Any other text or a
		// failure gives false.
		return new Boolean(s).booleanValue();
	}

	/**
	 * Parses a classpath resource, falling back to the warning document.
	 */
	private static String getFichero(String nombre) {
		Document d = null;
		try {
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			// getResourceAsStream returns null for a missing resource, and parsing null throws,
			// which sends control to the fallback document below.
			d = builder.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream(nombre));
		} catch (Exception e) {
			try {
				DocumentBuilderFactory factory = null;
				DocumentBuilder builder = null;
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				d = builder.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream("/n38c/exe/warning.xml"));
			} catch (Exception ex) {
			}
		}
		return d.getNodeValue();
	}

}
