package mhd.rr.xmlparser;

/**
 * Gives the address of a backend function under {@link Common#CommonUrl}. The sale form is
 * posted to "saveorder"; uploaddatas_Edit swaps that for "updateorder".
 */
public class Deprycate {

	public static String function(String name) {
		if (name.equals("SaleForm"))
			return Common.CommonUrl + "saveorder";
		return Common.CommonUrl + name;
	}
}
