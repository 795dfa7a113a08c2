/*
 * Holds one structure's entry uid, set once by the constructor and only read afterwards.
 */
package n38c.exe;

public class N38Estructura {

	private String uidEntrada;

	/**
	 * 
	 * @param uidEntrada
	 *            the uid entry of the structure
	 */
	public N38Estructura(String uidEntrada) {
		this.uidEntrada = uidEntrada;
	}

	/**
	 * @return the uid entry
	 */
	public String getUidEntrada() {
		return uidEntrada;
	}
}
