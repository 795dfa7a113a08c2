/*
 * Builds an N38API with a null request, sets the current thread's session id through XlnetsUtils,
 * then requests the session item and two security items, twice each.
 */
import javax.servlet.http.HttpServletRequest;

import n38.utils.XlnetsUtils;

import n38c.exe.N38API;

import org.w3c.dom.Document;

public class n38_2 {

	public static void main(String[] args) {
		Document xml1, xml2, xml3;

		HttpServletRequest request = null;

		N38API n38api = new N38API(request);

		XlnetsUtils.setIdSesion("1228476844997");

		xml1 = n38api.n38ItemSesion();
		xml2 = n38api.n38ItemSeguridad("V55-IN-0008");
		xml3 = n38api.n38ItemSeguridad("V55-IN-0007");

		xml1 = n38api.n38ItemSesion();
		xml2 = n38api.n38ItemSeguridad("V55-IN-0008");
		xml3 = n38api.n38ItemSeguridad("V55-IN-0007");

	}

}
