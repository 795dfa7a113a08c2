/*
 * Tells where the user's session XML lives, reading the system property again on every call.
 */
package n38c.exe;

public class N38SesionesUsuarios {

	/**
	 * @return the location of the user's session XML, from the system
	 *         property n38.rutaXmlSesionUsuario; null when it is unset
	 */
	public static String getRutaXmlSesionUsuario() {
		return System.getProperty("n38.rutaXmlSesionUsuario");
	}
}
