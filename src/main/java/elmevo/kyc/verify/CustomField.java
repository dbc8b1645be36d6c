/*
 * Abstract vertical LinearLayout base for form fields that starts out hidden and not required,
 * with setVisible left to subclasses. Only the constructor used from code applies full-width,
 * wrap-height layout and small margins; the XML constructor leaves these to the attributes.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class CustomField extends  LinearLayout{

	int Id;
	boolean visible=false;
	boolean require=false;
	boolean dynamic;
	String TxSet;

	public abstract void setVisible(boolean visible);

	public CustomField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomField(Context context) {
		super(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		llp.setMargins(2,3,3,2);
		this.setLayoutParams(llp);
		this.setOrientation(VERTICAL);
	}

}
