/*
 * Change-password screen. Its button handler checks the two entered passwords, then a
 * TransmitFormData task sends the new one to a SOAP RunProc service off the UI thread. On a status
 * of 0 it stores the user's details in the MyPrefsFile preferences and closes with RESULT_OK. The
 * launching intent must carry the user id in its "uid" extra. The fields psw, cpsw and uid are
 * written by the click handler and read later by the task, so the task uses the values from the
 * most recent click.
 */
package elmevo.kyc.verify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChangePswForm extends BaseActivity {
	public static final String PREFS_NAME = "MyPrefsFile";
	Button ok;
	String psw, cpsw,uid;
	ChangePswForm parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parent = this;
		setContentView(R.layout.changepswlayout);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setElevation(0);

			// The cast assumes the logo resource is a bitmap, which is scaled to 70 by 70 pixels
			// for the action bar.
			Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();

			BitmapDrawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, 70, 70, true));

			getSupportActionBar().setLogo(d);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			setTitle(" Change Password");

		}

		ok = (Button)findViewById(R.id.btn_changepsw);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText pt = (EditText)findViewById(R.id.et_cpsw);
				EditText cpt = (EditText)findViewById(R.id.et_ccpsw);
				// Trimming makes an all-space entry count as blank and keeps leading or trailing
				// spaces out of the password sent and hashed.
				psw = pt.getText().toString().trim();
				cpsw = cpt.getText().toString().trim();
				Intent intent = getIntent();
				// This is read again on every click and is null if the launching intent had no
				// "uid" extra.
				uid =intent.getStringExtra("uid");
				if(psw.equals("") || cpsw.equals("")){
					  ((TextView)findViewById(R.id.cp_error)).setText("Password and Confirm Password Must Not be blank" );
				}else 	if(!psw.equals(cpsw)){
					((TextView)findViewById(R.id.cp_error)).setText("Password and Confirm Password Must be Same.");
				}else{
					// A new task instance is needed for each click because an AsyncTask can
					// execute only once.
					new TransmitFormData().execute("");
				}
			}
		});


	}
	/**
	 * Shows a message of the background task on the screen's own thread.
	 */
	void showError(final int id, final String msg) {
		// doInBackground runs off the UI thread and must not touch views, so its messages are
		// posted through here.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView)findViewById(id)).setText(msg);
			}
		});
	}

     private class TransmitFormData extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try{
				// With no active network, the message goes to tv_error and null is returned, so
				// onPostExecute does nothing.
				if(((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo()==null){

					showError(R.id.tv_error, "Data Connection Not Available");
					return null;

				}
				final String SOAP_ACTION = "http://VeriData.org/RunProc";
				final String METHOD_NAME = "RunProc";
				final String NAMESPACE = "http://VeriData.org/";
				// Data carries the new password and ProcName selects the server procedure that the
				// generic RunProc call runs.
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("UserName", uid);
				request.addProperty("ProjectName", "MP");
				request.addProperty("Data", psw);
				request.addProperty("ProcName", "Mapp_ChgPwd");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// dotNet switches ksoap2 to the encoding that .NET ASMX services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE  httpTransportSE = new HttpTransportSE("https://service.example/veridata.asmx");
				httpTransportSE.call(SOAP_ACTION, envelope);
				String M =envelope.getResponse().toString();
				Log.i("survey", "Res:"+M);
				return M;


			}catch (UnknownHostException e){
				showError(R.id.cp_error, "Error:Server not responding.");
				return null;
			}catch (SocketTimeoutException e){
				showError(R.id.cp_error, "Error:Server not responding in time.");
				return null;
			} catch (Exception e) {
				showError(R.id.cp_error, "Error:"+e.getMessage());
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String response) { if(response==null) return;
			try{
				MyXmlHandler handler = new MyXmlHandler(response);
				// A nonzero status shows the server's message and saves nothing.
				if(handler.getStatus()!=0){
					((TextView)findViewById(R.id.cp_error)).setText(handler.getMsg());
					return;
				}
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("userId",uid);
				editor.putString("psw", pswHash(uid, psw));
				// On success, the handler's message is kept as the user's display name.
				editor.putString("uname", handler.getMsg());
				// Stored as milliseconds since the epoch in text form.
				editor.putString("loginTime",""+System.currentTimeMillis());
				// commit writes synchronously, so the preferences are saved before the success
				// dialog appears.
				editor.commit();
				 // The launching intent is handed back unchanged with RESULT_OK.
				 setResult (RESULT_OK, getIntent());
				AlertDialog.Builder builder = new AlertDialog.Builder(parent);
				builder.setMessage("Password Changed Successfully.").setCancelable(false)
						.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
				AlertDialog alert11 = builder.create();
				alert11.show();

			}catch (Exception e) {
				((TextView)findViewById(R.id.cp_error)).setText("Xml Error:Invalid Xml Format");
				// If parsing or hashing throws, commit has not yet run, so nothing is saved.
				return;
			}

		}
	}

}
