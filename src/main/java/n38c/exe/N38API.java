/*
 * Serves XML documents for security, session and directory lookups. The session methods build a
 * session bean from the identifier held statically in XlnetsUtils and hand it to XlnetsUtils.
 * inicializarIdSesion sets that identifier, so it is shared by every instance. The other lookups
 * load a classpath resource named by a fixed prefix, the argument and ".xml".
 */
package n38c.exe;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import n38.utils.XLNetsSesionBean;
import n38.utils.XlnetsUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class N38API {
	
	Log log=LogFactory.getLog(N38API.class);
	private HttpServletRequest request = null;

	private String rutaXmlSesionUsuario = null;

	public N38API(HttpServletRequest req) {		
		request = req;
	}	
    
	/**
	 * The Document argument is ignored, so request stays null for instances built this way.
	 */
	public N38API(Document xml) {		
	
	}
	
	public org.w3c.dom.Document n38ItemSeguridad(String uidEntrada) {

                System.out.println("N38API.n38ItemSeguridad()" + uidEntrada);
		log.debug("N38API.n38ItemSeguridad()" + uidEntrada );
		XLNetsSesionBean infoSesion = getXLNetsSesionBean(XlnetsUtils.getIdSesion());
		return XlnetsUtils.getItemSeguridad(infoSesion, uidEntrada);
	}

	public org.w3c.dom.Document n38ItemObtenerAutorizacion(String uidEntrada) {
		// For example, uidEntrada "A1" loads "n38c/exe/obtenerAutorizacionA1.xml"; a null argument
		// becomes the text "null" in the name.
		return getFichero("n38c/exe/obtenerAutorizacion" + uidEntrada + ".xml");
	}
	
	public org.w3c.dom.Document n38ItemObtenerPuestos(String puestos) {
		return getFichero("n38c/exe/obtenerPuestos" + puestos + ".xml");		
	}
	
	public org.w3c.dom.Document n38ItemObtenerPersonas(String uidEntrada) {	
		return getFichero("n38c/exe/obtenerPersonas" + uidEntrada + ".xml");
	}
	
    public org.w3c.dom.Document n38ItemOrganizacion(N38Estructura estructura) {		
		// estructura must be non-null, since getUidEntrada is called on it directly.
		return getFichero("n38c/exe/organizacion" + estructura.getUidEntrada() + ".xml");
		
	}
    
    public org.w3c.dom.Document n38ItemObtenerEdificios(String uidEntrada) {		
		return getFichero("n38c/exe/edificios" + uidEntrada + ".xml");		
	}
    
    public org.w3c.dom.Document n38ItemSesion() {	
    	log.debug("N38API.n38ItemSesion()");
    	System.out.println("N38API.n38ItemSesion()"  );
        XLNetsSesionBean sesion = getXLNetsSesionBean(XlnetsUtils.getIdSesion());		
		return XlnetsUtils.getXMLSesion(sesion);
	}

	public void inicializarIdSesion(String idSesion) {		
		XlnetsUtils.setIdSesion( idSesion);				
	}

	private Document getFichero(String name) {
		Document xmlDoc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// A missing resource yields a null stream, which makes parse throw, so control falls
			// to the warning document below.
			xmlDoc = db.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream(name));
		} catch (Exception e) {
			// Fall back to the bundled warning document
			DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db2 = dbf2.newDocumentBuilder();
				xmlDoc = db2.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream("n38c/exe/warning.xml"));
			} catch (Exception e2) {
			}
		}
		// Null only when both the requested resource and warning.xml fail to parse.
		return xmlDoc;
	}
	
	private XLNetsSesionBean getXLNetsSesionBean(String idSesion) {
		// A fresh bean is built on every call; nothing is cached between requests.
		return new XLNetsSesionBean(idSesion);
	}

	private String getRutaXMLSesion() {
		// The path is fetched once per instance and reused, unless the lookup returned null.
		if ( rutaXmlSesionUsuario == null){
			rutaXmlSesionUsuario = N38SesionesUsuarios.getRutaXmlSesionUsuario();
		}		
		return rutaXmlSesionUsuario;
	}
	
	
	
	
}
