/*
 * Holds one teacher's login details and four QR code strings. A numero of -1 marks a placeholder:
 * the getters then return empty strings, while code that reads the fields directly still sees the
 * stored values.
 */
package com.syririx.ching_link;

class Prof {
	String identifiant;
	String motpasse;
	int numero;

	String qrcodeA;
	String qrcodeB;
	String qrcodeC;
	String qrcodeD;

	public Prof (String identifiant, int numero, String motpasse,
					 String qrcodeA, String qrcodeB, String qrcodeC, String qrcodeD
					 ) {
		this.identifiant = identifiant;
		this.motpasse = motpasse;
		this.numero = numero;
		this.qrcodeA = qrcodeA;
		this.qrcodeB = qrcodeB;
		this.qrcodeC = qrcodeC;
		this.qrcodeD = qrcodeD;
	}

	public String getIdentifiant() {
		if (numero == -1)
			return "";
		return identifiant;
	}

	public String getMotpasse() {
		if (numero == -1)
			return "";
		return motpasse;
	}

	/**
	 * Returns numero in every case, so the -1 check changes nothing.
	 */
	public int getNumero() {

		if (numero == -1)
			return -1;
		return numero;
	}

	public String getQrcodeA() {
		if (numero == -1)
			return "";
		return qrcodeA;
	}

	public String getQrcodeB() {
		if (numero == -1)
			return "";
		return qrcodeB;
	}

	public String getQrcodeC() {
		if (numero == -1)
			return "";
		return qrcodeC;
	}

	public String getQrcodeD() {
		if (numero == -1)
			return "";
		return qrcodeD;
	}
}
