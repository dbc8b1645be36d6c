package elmevo.kyc.verify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class SignatureActivity extends Activity {

	SignatureView sview;
	Button ok, cancel;
	String fileString;

	/**
	 * This method is called when this activity is being created for the first
	 * time. You should initialize the essential components of the activity
	 * here, like view binding.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileString = this.getIntent().getStringExtra("path");
		Log.i("survey", "SPath: " + fileString);

		setContentView(R.layout.siglayout);
		ok = (Button) findViewById(R.id.button_ok);
		cancel = (Button) findViewById(R.id.button_cancel);
		sview = (SignatureView) findViewById(R.id.sview);

		ok.setOnClickListener(new View.OnClickListener() {

			/**
			 * Called when a view has been clicked.
			 * 
			 * @param v
			 *            The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				Log.i("survey", "Signature Act ok called");
				sview.exportFile(fileString);
				SignatureActivity.this.setResult(Activity.RESULT_OK);
				SignatureActivity.this.finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			/**
			 * Called when a view has been clicked.
			 * 
			 * @param v
			 *            The view that was clicked.
			 */
			@Override
			public void onClick(View v) {
				SignatureActivity.this.setResult(Activity.RESULT_CANCELED);
				SignatureActivity.this.finish();
			}
		});

	}
}
