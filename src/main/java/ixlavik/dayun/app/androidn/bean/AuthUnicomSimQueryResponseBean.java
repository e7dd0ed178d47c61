/*
 * Holds a SIM query reply as three Strings with plain accessors. isrealname is text, not a
 * boolean, so callers compare its string value, and each field is null until set.
 */
package ixlavik.dayun.app.androidn.bean;

public class AuthUnicomSimQueryResponseBean {
	private String simManufacturer;
	private String isrealname;
	private String publicKey;

	public String getSimManufacturer() {
		return simManufacturer;
	}

	public void setSimManufacturer(String simManufacturer) {
		this.simManufacturer = simManufacturer;
	}

	public String getIsrealname() {
		return isrealname;
	}

	public void setIsrealname(String isrealname) {
		this.isrealname = isrealname;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
