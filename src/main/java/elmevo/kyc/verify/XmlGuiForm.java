package elmevo.kyc.verify;

import java.util.ArrayList;

/**
 * The fields of a case form, in the order they are shown.
 */
public class XmlGuiForm {
	public ArrayList<XmlGuiFormField> fields = new ArrayList<XmlGuiFormField>();
}
