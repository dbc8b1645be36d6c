/*
 * Base class for the app's screens, which subclasses extend and whose onCreate they must call
 * through super so that globalActivity and typeOnConnection are set before other methods use them.
 * It holds navigation helpers that start other BaseActivity subclasses with slide animations, plus
 * logging, dialog and snackbar helpers. It also has a CALL_PHONE runtime permission check, a
 * builder for the SaveData XML payload, a PBKDF2 password hash and checks on external storage
 * state.
 */
package elmevo.kyc.verify;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import elmevo.kyc.verify.utilities.MyConstants;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BaseActivity extends AppCompatActivity {
	public  NetworkConnection typeOnConnection;
	/**
	 * Points at this same activity; it is only set in onCreate, so getVersionOfApp called before
	 * onCreate would dereference null.
	 */
	public  BaseActivity globalActivity;
	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.globalActivity=this;
		this.typeOnConnection = new NetworkConnection();


	}

	/**
	 * Launches activity
	 * @param theActivityToLaunch Activity to launch
	 */
	public void launchActivity(Class<? extends BaseActivity> theActivityToLaunch) {
		Intent intent=new Intent(this,theActivityToLaunch);
		startActivity(intent);

	}


	/**
	 * When extras is null, this behaves the same as the single-argument overload.
	 */
	public void launchActivity(Class<? extends BaseActivity> theActivityToLaunch,Bundle extras) {
		Intent intent=new Intent(this,theActivityToLaunch);
		if(extras!=null){
			intent.putExtras(extras);
		}
		startActivity(intent);

	}

	/**
	 * Launches activity in a new task and clears the previous one
	 * @param theActivityToLaunch Activity to launch
	 */
	public void launchActivityMain(Class<? extends BaseActivity> theActivityToLaunch) {
		Intent i = new Intent(this, theActivityToLaunch);
		// NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
		// pressing back on the launched screen leaves the app instead of returning here.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	/**
	 * Default implementation of back pressed
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_left,R.anim.slide_in_left);
	}

	@Override
	protected void onStart() {

		super.onStart();

		// onStart runs on every return to the foreground, not only the first launch, so this slide
		// animation is applied each time the screen becomes visible again.
		overridePendingTransition(
				R.anim.slide_in_left,
				R.anim.slide_out_left
		);

	}

	public void myLogger(String tag,Object msg,String flag)
	{
		// flag must not be null, and anything other than W or I (for example "D") is logged at
		// error level; a null msg throws on toString.
		if(flag.equalsIgnoreCase("W"))
			Log.w(tag, msg.toString());
		else if(flag.equalsIgnoreCase("I"))
			Log.i(tag, msg.toString());
		else
			Log.e(tag, msg.toString());


	}
	public void showMymessage(Activity cont,String mess){
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setMessage(mess).setCancelable(false)
				.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// This finishes the activity that owns the method, not necessarily cont,
						// although the dialog is shown on cont.
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}






	/**
	 * Returns true when CALL_PHONE is already granted or the device is below API 23, where
	 * permissions are granted at install. Otherwise it starts a request and returns false, so the
	 * caller must try again once the result arrives under request code MyConstants.MY_REQUEST. The
	 * context must be an Activity because it is cast to one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public static boolean checkPermissionDail(final Context context)
	{

		if(Build.VERSION.SDK_INT >= 23){
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				// The rationale is true after the user has declined before. The request is then
				// sent only if they tap yes, and dismissing the cancelable dialog requests
				// nothing.
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
						Manifest.permission.CALL_PHONE))
				{
					android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder.setMessage("Call permission is necessary");
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity)context,
									new String[]{Manifest.permission.CALL_PHONE}, MyConstants.MY_REQUEST);
						}
					});
					android.support.v7.app.AlertDialog alert = alertBuilder.create();
					alert.show();





				} else {
					ActivityCompat.requestPermissions((Activity)context,
							new String[]{Manifest.permission.CALL_PHONE}, MyConstants.MY_REQUEST);

				}
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}


	}

	public String getVersionOfApp(){
			try {
				return globalActivity.getPackageManager().getPackageInfo(
						globalActivity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Falls back to this literal when the package manager cannot find this app's own
				// package.
				return "NO Version";	}

		}
	    protected void showSnackMsg(View view,String bMsg,String pMsg, final Class<? extends BaseActivity> theActivityToLaunch){
		// The action label is upper-cased, and tapping it launches the given class without extras.
		Snackbar.make(view, pMsg, Snackbar.LENGTH_LONG)
				.setAction(bMsg.toUpperCase(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchActivity(theActivityToLaunch);
					}
				}).show();

	}
	 protected void showSnackMsg(View view, String pMsg ){
		Snackbar.make(view, pMsg, Snackbar.LENGTH_LONG).show();
	}






























	/**
	 * Each ListModel becomes one FldEntry whose Mode is the first character of its status; for
	 * example appId 100260 with a status starting with D gives
	 * <FldValue>100260</FldValue><Mode>D</Mode>. A null list yields just <SaveData></SaveData>,
	 * and an empty status throws StringIndexOutOfBoundsException. Values are appended as they are.
	 */
	protected String  getAppListXmlDash(ArrayList<ListModel> appList){
		StringBuilder stringBuilder = new StringBuilder("<SaveData>");
		/*
		 * <FldEntry><FldName>AppId</FldName><FldValue>100260</FldValue><Mode>A</Mode></FldEntry>
            <FldEntry><FldName>AppId</FldName><FldValue>100260</FldValue><Mode>D</Mode></FldEntry>
            <FldEntry><FldName>AppId</FldName><FldValue>100260</FldValue><Mode>R</Mode></FldEntry>
		 */
		if(appList!=null){
			for (ListModel model : appList) {
				stringBuilder.append("<FldEntry><FldName>AppId</FldName><FldValue>" + model.getAppId() + "</FldValue><Mode>" + model.getStatus().charAt(0) + "</Mode></FldEntry>");

			}

		}

		stringBuilder.append("</SaveData>");

		return stringBuilder.toString();
	}



	/**
	 * Text made safe to stand inside an element of the SaveData and RowData documents.
	 */
	protected static String escapeXml(String value) {
		// The ampersand is replaced first so the ones introduced by &lt; and &gt; are not escaped
		// again; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * What the preferences keep of a password: a salted PBKDF2 hash, never the password itself.
	 */
	protected static String pswHash(String uid, String psw) throws Exception {
		// The salt prefixes the user id, so equal passwords of two users hash differently. With
		// 10000 iterations and a 256-bit key, the 32 output bytes give 44 Base64 characters with
		// no line break because of NO_WRAP.
		return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
				new PBEKeySpec(psw.toCharArray(), ("MyPrefsFile:" + uid).getBytes("UTF-8"), 10000, 256)).getEncoded(), Base64.NO_WRAP);
	}

	protected static boolean isExternalStorageReadOnly1() {
		String extStorageState = Environment.getExternalStorageState();
		// Only a read-only mount returns true, so false does not mean writable; unmounted or
		// removed storage also gives false.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	// Checks if external storage is available for read and write
	protected static boolean isExternalStorageAvailable1() {
		String extStorageState = Environment.getExternalStorageState();
		// Only the fully mounted read-write state counts; a read-only mount returns false here.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

}
