/*
 * Holds the cookie values for one remote session and joins them into a single Cookie header value.
 * It also publishes the header names, host, service URLs and request parameter names that
 * XlnetsUtils uses when it calls the remote services. Only the session uid has to be supplied. The
 * domain, global-session and systems cookies start from fixed defaults, and setters can replace
 * them before getSesionCokies is called.
 */
package n38.utils;

public class XLNetsSesionBean {

	public static final String COOKIE_PARAM_N38_UID_SESION = "n38UidSesion";
	public static final String COOKIE_PARAM_N38_DOMINIO_UID = "n38DominioUid";
	public static final String COOKIE_PARAM_N38_UID_SESION_GLOBAL = "n38UidSesionGlobal";
	public static final String COOKIE_PARAM_N38_UID_SISTEMAS_XLNETS = "n38UidSistemasXLNetS";

	public static final String COOKIE_VALUE_N38_DOMINIO_UID = "D0_Intranet20";
	public static final String COOKIE_VALUE_N38_UID_SESION_GLOBAL = "desarrollo-produccion-";
	public static final String COOKIE_VALUE_N38_UID_SISTEMAS_XLNETS = "desarrollo-produccion";

	public static final String PARAM_NAME_COOKIE = "Cookie";
	public static final String PARAM_NAME_HOST = "Host";

	/**
	 * Read once, when the class is initialized, from the system property n38.host, with a fallback
	 * host if it is unset. Setting the property later changes neither this value nor the two URLs
	 * built from it below.
	 */
	public static final String PARAM_VALUE_HOST = System.getProperty("n38.host", "sso.intranet.example");

	public static final String RUTA_SERVICIOS_XLNETS_XML_SESION = "http://" + PARAM_VALUE_HOST + "/n38a/N38servletSesionAPISesion.servPru";

	public static final String RUTA_SERVICIOS_XLNETS_ITEM_SEGURIDAD = "http://" + PARAM_VALUE_HOST + "/n38a/N38servletSeguridad.servPru";

	public static final String PARAMETRO_REQUEST_OBJ_SEGURIDAD = "OBJSEGURIDAD";
	/**
	 * The '+' already stands for a space, because realizarPeticionURL appends query values to the
	 * URL exactly as given.
	 */
	public static final String VALOR_PARAMETRO_SEGURIDAD = "Obtener+Seguridad";
	public static final String PARAMETRO_REQUEST_SEGURIDAD = "Seguridad";

	/**
	 * Only stored and returned; getSesionCokies does not put it into the cookie header.
	 */
	private String jSesionId;
	/**
	 * Null until set by the one-argument constructor or the setter. XlnetsUtils also uses it as
	 * its cache key, so it should be set before the bean is passed there.
	 */
	private String n38UidSesion;

	private String n38DominioUid = COOKIE_VALUE_N38_DOMINIO_UID;
	private String n38UidSesionGlobal = COOKIE_VALUE_N38_UID_SESION_GLOBAL;
	private String n38UidSistemasXLNetS = COOKIE_VALUE_N38_UID_SISTEMAS_XLNETS;

	public XLNetsSesionBean() {

	}

	/**
	 * 
	 * @param idSesion
	 *            the n38UidSesion to use
	 */
	public XLNetsSesionBean(String idSesion) {
		n38UidSesion = idSesion;
	}

	/**
	 * @return the jSesionId
	 */
	public String getJSesionId() {
		return jSesionId;
	}

	/**
	 * @param sesionId
	 *            the jSesionId to set
	 */
	public void setJSesionId(String sesionId) {
		jSesionId = sesionId;
	}

	/**
	 * @return the N38UidSesion
	 */
	public String getN38UidSesion() {
		return n38UidSesion;
	}

	/**
	 * @param uidSesion
	 *            the N38UidSesion to set
	 */
	public void setN38UidSesion(String uidSesion) {
		n38UidSesion = uidSesion;
	}

	/**
	 * @return the n38DominioUid
	 */
	public String getN38DominioUid() {
		return n38DominioUid;
	}

	/**
	 * @param dominioUid
	 *            the n38DominioUid to set
	 */
	public void setN38DominioUid(String dominioUid) {
		n38DominioUid = dominioUid;
	}

	/**
	 * @return the n38UidSesionGlobal
	 */
	public String getN38UidSesionGlobal() {
		return n38UidSesionGlobal;
	}

	/**
	 * @param uidSesionGlobal
	 *            the n38UidSesionGlobal to set
	 */
	public void setN38UidSesionGlobal(String uidSesionGlobal) {
		n38UidSesionGlobal = uidSesionGlobal;
	}

	/**
	 * @return the n38UidSistemasXLNetS
	 */
	public String getN38UidSistemasXLNetS() {
		return n38UidSistemasXLNetS;
	}

	/**
	 * @param uidSistemasXLNetS
	 *            the n38UidSistemasXLNetS to set
	 */
	public void setN38UidSistemasXLNetS(String uidSistemasXLNetS) {
		n38UidSistemasXLNetS = uidSistemasXLNetS;
	}

	/**
	 * 
	 * @return the session cookies as a Cookie header value
	 */
	public String getSesionCokies() {

		StringBuffer stringBuffer = new StringBuffer();

		// For example, uid "abc" with the defaults gives "n38UidSesion=abc;
		// n38DominioUid=D0_Intranet20; n38UidSesionGlobal=desarrollo-produccion-;
		// n38UidSistemasXLNetS=desarrollo-produccion". A null field is appended as the text
		// "null", and no value is escaped.
		stringBuffer.append(COOKIE_PARAM_N38_UID_SESION).append("=").append(n38UidSesion).append("; ");
		stringBuffer.append(COOKIE_PARAM_N38_DOMINIO_UID).append("=").append(n38DominioUid).append("; ");
		stringBuffer.append(COOKIE_PARAM_N38_UID_SESION_GLOBAL).append("=").append(n38UidSesionGlobal).append("; ");
		// The last pair takes no trailing "; " separator.
		stringBuffer.append(COOKIE_PARAM_N38_UID_SISTEMAS_XLNETS).append("=").append(n38UidSistemasXLNetS);

		return stringBuffer.toString();
	}
}
