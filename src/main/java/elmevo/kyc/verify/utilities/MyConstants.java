/*
 * Holds shared string and int constants: SOAP service details, preference file and key names,
 * user-facing messages, device details and request codes.
 */
package elmevo.kyc.verify.utilities;

import android.os.Build;

public class MyConstants {
    public static final String DATA_CONNECTION_NOT = "Data Connection Not Available";
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String BG_NAME = "BgDataFile";
    public static final String RETRY_NAME = "RtryFile";
    public static final String PREF_USERID_KEY = "userId";
    public static final String PREF_USERNAME_KEY = "uname";
    public static final String PREF_SYNC_TIME = "sync";
    public static final String TEST_USER_ID = "<test-user-id>";
    public static final String TEST_USER_PASS = "<test-user-password>";
    public static final String NAMESPACE = "http://VeriData.org/";
    public static final String METHOD_NAME = "RunProc";
    /**
     * The SOAP action is the namespace followed by the method name, so these three values must
     * change together.
     */
    public static final String SOAP_ACTION = "http://VeriData.org/RunProc";
    public static final String USER_AND_PASS_ERR_MSG = "User Name or Password Must Not be blank";
    public static final String PASS_CHANGE_MSG = "You should change Your password.It will expire soon.";

    /**
     * The endpoint ServerResponseAsync sends every request to.
     */
    public static final String URL = "https://soap-service.example/service.asmx";
    /**
     * ServerResponseAsync puts this prefix on each caught-exception string and tests for it with
     * startsWith.
     */
    public static final String ERROR = "Error:";
    /**
     * Starts with ERROR, so any startsWith(ERROR) test matches it too; the timeout check has to
     * come before that test.
     */
    public static final String ERR_CONNECTION = "Error:Connection Request time out.";
    public static final String OOPS_TIME_OUT = "Oops! Request Time out .Please Retry.";
    public static final String OOPS_NO_CONNECTION = "Oops! No Data Connection or Poor Connectivity. Check Your Data Connection.";
    public static final String CHECKING = "Checking...";
    public static final String PROJECT_NAME = "MP";
    /**
     * These three values are read from android.os.Build when the class is initialised, so they
     * come from the running device rather than being fixed at build time.
     */
    public static final String DEVICE_NAME = Build.MODEL;
    public static final String DEVICE_MANUFACTURE = Build.MANUFACTURER;
    public static final String DEVICE_OS = Build.VERSION.RELEASE;
    public static final String appVersion = "5.0";
    public static final int MY_REQUEST = 101;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public static final int MAP_PERMISSION_REQ = 10;
    public static final int LOGIN_FORM = 1;
    public static final int APP_FORM = 2;
    public static final int CHANGEPSW_FORM = 3;

}
