/*
 * An ImageView with only the two-argument constructor, so it can be inflated from layout XML.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The preview picture of imgpreviewlayout.
 */
public class CustomImageVIew extends ImageView {

	public CustomImageVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
