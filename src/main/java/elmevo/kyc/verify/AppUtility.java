package elmevo.kyc.verify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AppUtility {

	/**
	 * Calls the number straight away; it needs CALL_PHONE granted, which LoginForm asks for on
	 * the way to Help (checkPermissionDail) and HelpActivity itself does not.
	 */
	public void dialUpNoumber(String number, Context context) {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
		context.startActivity(callIntent);
	}

	/**
	 * Keeps the first of each equal item, in the order met.
	 */
	public List<Object> removeDuplicates(List<Object> list) {
		return new ArrayList<Object>(new LinkedHashSet<Object>(list));
	}
}
