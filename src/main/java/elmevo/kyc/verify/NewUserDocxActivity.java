package elmevo.kyc.verify;

/**
 * The case form under this name: its pick-one fields are XmlGuiPickTwo.
 */
public class NewUserDocxActivity extends ShowAppForm {

	@Override
	CustomField pickField(String caption, String options, String value, int id, boolean dynamic, boolean require) {
		return new XmlGuiPickTwo(this, caption, options, value, editable, id, dynamic, require);
	}
}
