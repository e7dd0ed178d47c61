/*
 * Holds one string constant whose value is the same as its name.
 */
package ixlavik.dayun.app.androidn.config;

public class Extras {
	public final static String common_params = "common_params";
}
