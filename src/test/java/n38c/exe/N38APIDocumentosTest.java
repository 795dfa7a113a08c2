/*
 * Checks that each N38API lookup returns the document for its kind and id, recognised by the
 * root's documento attribute, and that an id without a document gives a notice document, not null.
 */
package n38c.exe;

import static org.junit.Assert.*;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.w3c.dom.Document;

public class N38APIDocumentosTest {

	private final N38API api = new N38API((HttpServletRequest) null);

	private static String documento(Document xml) {
		// getAttribute returns an empty string when the attribute is missing, so a wrong document
		// fails assertEquals rather than throwing.
		return xml.getDocumentElement().getAttribute("documento");
	}

	@Test
	public void leeCadaDocumentoDelClasspath() {
		assertEquals("obtenerAutorizacion", documento(api.n38ItemObtenerAutorizacion("1")));
		assertEquals("obtenerPuestos", documento(api.n38ItemObtenerPuestos("1")));
		assertEquals("obtenerPersonas", documento(api.n38ItemObtenerPersonas("1")));
		assertEquals("edificios", documento(api.n38ItemObtenerEdificios("1")));
		assertEquals("organizacion", documento(api.n38ItemOrganizacion(new N38Estructura("1"))));
	}

	@Test
	public void documentoQueFaltaDevuelveElAviso() {
		Document aviso = api.n38ItemObtenerEdificios("2");
		// Id 2 has no edificios document; the notice's first valor element carries the message.
		assertEquals("El documento pedido no existe", aviso.getElementsByTagName("valor").item(0).getTextContent());
	}
}
