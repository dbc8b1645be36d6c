package elmevo.kyc.verify;

/**
 * One field of a case form: its name (the header's Fld) and the CustomField that shows it.
 */
public class XmlGuiFormField {
	public String name;
	public Object obj;

	public XmlGuiFormField(String name, Object obj) {
		this.name = name;
		this.obj = obj;
	}
}
