/*
 * Runs the login screen. onCreate binds the fields, shows the app version and asks for any missing
 * storage, location and camera permissions, and onClick handles the help, reload and sign-in taps.
 * Sign-in checks for an active network and non-blank credentials, then sends a request through
 * ServerResponseAsync with this activity as the ServerResponse callback and MyConstants.LOGIN_FORM
 * as its id. The userId and password fields written in onClick are read again in successResponse,
 * which parses the XML reply. On status 0 it saves the session to the "MyPrefsFile" preferences,
 * sets RESULT_OK and finishes.
 */
package elmevo.kyc.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elmevo.kyc.verify.asyncs.ServerResponseAsync;
import elmevo.kyc.verify.responses.ServerResponse;
import elmevo.kyc.verify.utilities.ApiKey;
import elmevo.kyc.verify.utilities.MyConstants;

public class LoginForm extends BaseActivity implements View.OnClickListener, ServerResponse {

    /** Declare variables required in Login Form **/
    private Button btnSignin;
    private EditText edtUserName;
    private EditText edtPassword;
    private static final String TAG = "Login form";
    private TextView txtVersion;
    /**
     * Set from the trimmed input on each login tap and read back in successResponse, so a reply is
     * stored against the credentials of the most recent tap.
     */
    private String userId, password;
    private boolean testflag = false;
    /**
     * A plain reference to this activity, passed to typeOnConnection.getNetworkClass when the
     * login data string is built.
     */
    private  LoginForm parent = this;


    /**
     * This function is used to initialize variables.
     * And initialize ui component of LoginForm activity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newloginlayout);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
         edtUserName = (EditText) findViewById(R.id.et_un);
        edtPassword = (EditText) findViewById(R.id.et_pw);
        txtVersion = (TextView) findViewById(R.id.app_version_txt);
        // All three taps go to onClick below, which tells them apart by view id.
        findViewById(R.id.txt_help).setOnClickListener(this);
        findViewById(R.id.txt_login).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        txtVersion.setText("Version : " + getVersionOfApp());
        // Runs on every creation, including after the reload tap calls recreate, and requests only
        // the permissions not yet granted.
        checkAndRequestPermissions();
        if (!testflag) {
            edtUserName.setText("");
            edtPassword.setText("");
        } else {
            edtUserName.setText("TEST_USER_ID");
            edtPassword.setText("TEST_PASSWORD");
        }
    }
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_help: {
                // HelpActivity is launched as soon as checkPermissionDail returns;
                // onRequestPermissionsResult also launches it when a MY_REQUEST result comes back
                // granted.
                checkPermissionDail(this);
                launchActivity(HelpActivity.class);
            }
            break;

            case R.id.txt_login:
                // recreate destroys and rebuilds this activity, so onCreate runs again and
                // re-requests any missing permissions.
                recreate();
                break;

            case R.id.btn_login: {

                try {
                    ConnectivityManager cm =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    // A null active network means no connection at all; the error is shown in
                    // tv_error and no request is sent.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork == null) {
                        ((TextView) findViewById(R.id.tv_error)).setText("Data Connection Not Available");
                        return;
                    } else {
                        // Both values are trimmed, so input of only spaces counts as blank and is
                        // rejected below.
                        userId = edtUserName.getText().toString().trim();
                        password = edtPassword.getText().toString().trim();
                        if (userId.equals("") || password.equals("")) {
                            ((TextView) findViewById(R.id.tv_error)).setText("User Name or Password Must Not be blank");
                            return;
                        }
                        HashMap<String, String> params = new HashMap<String, String>();

                        String mobileModel = Build.MODEL;
                        String manufacturer = Build.MANUFACTURER;
                        String osVersion = Build.VERSION.RELEASE;
                        // The Data value joins the password and device details with uneven
                        // separators. For password abc, model M1, manufacturer Mk and OS 11, it
                        // reads "abc, 5.0, M1, Mk ,11," followed by the network class, with
                        // spacing exactly as written here.
                        String data = password + ", 5.0, " + mobileModel + ", " + manufacturer + " ," + osVersion+","+typeOnConnection.getNetworkClass(parent);
                        // ProjectName and ProcName are fixed literals; only UserName and Data
                        // change from one login to the next.
                        params.put(ApiKey.UserName.toString(), userId);
                        params.put(ApiKey.ProjectName.toString(), "MP");
                        params.put(ApiKey.Data.toString(), data);
                        params.put(ApiKey.ProcName.toString(), "Mapp_IsAuth");
                        // the data field carries the password, so it is masked before logging
                        HashMap<String, String> logParams = new HashMap<String, String>(params);
                        logParams.put(ApiKey.Data.toString(), "***");
                        myLogger("Login form Login Request ", logParams, "i");
                        // This activity is passed as the ServerResponse callback, and both
                        // callbacks act only when requestId equals LOGIN_FORM, the id given here.
                        new ServerResponseAsync(this, params, this, MyConstants.LOGIN_FORM).execute();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            break;
        }
    }
    /*
    * This function is used for ask the user for the permissions the app needs:
    * storage, location and camera.
    */
    private boolean checkAndRequestPermissions() {

        int writePermissionstorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermissionCoarse = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int locationPermissionFine = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();


        if (writePermissionstorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);


        }
        if (locationPermissionFine != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locationPermissionCoarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        // All missing permissions go in one request under REQUEST_ID_MULTIPLE_PERMISSIONS. The
        // return value is true only when nothing was missing.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MyConstants.REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MyConstants.REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // The outcome rests on grantResults[0] alone, the first permission in the
                // requested array, and an empty array counts as denied. A denial only shows a
                // toast; the screen stays usable.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                } else {
                    Toast.makeText(this, "Permission Denied, You cannot run application on your phone.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case MyConstants.MY_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchActivity(HelpActivity.class);
                } else {
                    Toast.makeText(this, "This permission is require for Call!", Toast.LENGTH_SHORT).show();
                }
            }
            break;

        }

    }

    /**
     * Called when response is success.
     *
     * @param response  Response recived from request.
     * @param requestId to identify request.
     */
    @Override
    public void successResponse(Object response, int requestId) {
        if (requestId == MyConstants.LOGIN_FORM && response.toString()!=null) {
            try {
                MyXmlHandler myXmlHandler = new MyXmlHandler(response.toString());
                // Status 0 means accepted. Any other status shows the handler's message in
                // tv_error and keeps the screen open.
                int retCode = myXmlHandler.getStatus();
                if (retCode == 0) {
                    SharedPreferences sharedPreferences=getSharedPreferences("MyPrefsFile",MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userId",userId);
                    // The stored password is the pswHash of userId and password, not the raw text.
                    // On success, uname takes the handler's message.
                    editor.putString("password",pswHash(userId, password));
                    String uname = myXmlHandler.getMsg();
                    editor.putString("uname",uname );
                    // loginTime is the current time in epoch milliseconds stored as a string, so
                    // readers must parse it back to a long.
                    editor.putString("loginTime",""+System.currentTimeMillis());
                    // commit writes synchronously, so the values are saved before either finish
                    // path runs.
                    editor.commit();
                    // RESULT_OK with the original intent is set before either finish path, so the
                    // caller sees success whether or not the dialog appears.
                    setResult(RESULT_OK, getIntent());
                    // A uname starting with "*" brings up a non-cancelable warning about password
                    // expiry, and the activity finishes only when Ok is tapped. The "*" stays in
                    // the stored uname.
                    if(uname.startsWith("*")){
                        new AlertDialog.Builder(this)
                        .setMessage("You should change Your password.It will expire soon.")
                        .setCancelable(false)
                        .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                finish();
                            }
                        }).create().show();
                    }else{
                        finish();
                    }
                    } else {
                    ((TextView) findViewById(R.id.tv_error)).setText(myXmlHandler.getMsg());
                    }
            } catch (Exception e) {
                ((TextView) findViewById(R.id.tv_error)).setText("Xml Error:Invalid Xml Format"+e.getMessage());
            }
        }
    }

    /**
     * Called when response is failed.
     *
     * @param response  Response recived from request.
     * @param requestId to identify request.
     */
    @Override
    public void errResponse(Object response, int requestId) {
        // A failed request shows the response text in tv_error as is; the screen stays open for
        // another try.
        if (requestId == MyConstants.LOGIN_FORM && response.toString()!=null) {
            ((TextView) findViewById(R.id.tv_error)).setText("" + response.toString());
        }
    }
}
