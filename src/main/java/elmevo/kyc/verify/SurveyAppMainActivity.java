/*
 * Runs the main case-list screen: it checks for a recent login, restores the cached case list,
 * shows it in a ListView with search and case-type/status filters, and on a timer pulls case
 * changes from a SOAP RunProc service, merging them into the shared static taskList. A second
 * timer drives RetryTask, which first drains queued case entries held in the RtryFile preferences
 * and then queued images held in BgDataFile, updating each row's sub-status through the adapter as
 * items leave the queues. Fused location callbacks keep the static lat, longt and accuracy current
 * and post them to the server when the position moves far enough. Every server call wraps an XML
 * string in a RunProc request that names a stored procedure, and MyXmlHandler decodes the reply's
 * status, message and data.
 */
package elmevo.kyc.verify;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.fabric.sdk.android.Fabric;

import elmevo.kyc.verify.activities.NewKycDocumentActivity;
import elmevo.kyc.verify.utilities.MyConstants;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity is itself the LocationListener passed to requestLocationUpdates in onConnected, and
 * the connection callbacks it implements are registered on the client built in onCreate.
 */
public class SurveyAppMainActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Built once in onCreate and connected again in both onStart and onResume; onConnected only
     * fires after a connect completes, which is when location updates get subscribed.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static and shared by every instance of the activity; it is only read in onConnected, where
     * it sets how often fused fixes arrive.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Human-readable copy of the last fix, rebuilt on every onLocationChanged call; nothing in
	 * this class reads it back.
	 */
	public static String currentLoc="";
	/**
	 * Both start as "NA"; uid is reloaded from MyPrefsFile in onCreate and after a login result
	 * and is sent as UserName on every server call, while psw is only forwarded to ShowAppForm.
	 */
	String uid = "NA", psw = "NA";
	/**
	 * Static so the retry task and filter dialogs reach the current adapter; it stays null until
	 * DisplayTask or HandleAppList first builds one, which is why every filter call checks for
	 * null first.
	 */
	static CustomListAdapter adapter;
	/**
	 * syncInterval is the pull period in minutes, loaded from the "sync" preference with a default
	 * of 2; syncStart is the first-pull delay in minutes, 0 at launch so the first pull runs at
	 * once.
	 */
	int syncInterval = 2, syncStart = 0;

	String tag = "survey";
	/**
	 * Static, shared case list; it stays null until restored in initApp or filled by the first
	 * pull, and HandleAppList treats null and non-null differently when merging.
	 */
	static ArrayList<ListModel> taskList;
	MenuItem iup_menu;
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 500;
	/**
	 * Becomes true once DisplayTask has attached the row click listener, after which HandleAppList
	 * only swaps in a fresh adapter instead of rebuilding the whole display.
	 */
	boolean displayTaskFlag = false;
	int counter = 0;
	/**
	 * activityFlag tracks whether the screen is resumed so AppListTask shows its progress dialog
	 * only while visible; connectivityFlag picks the refresh icon drawn in onCreateOptionsMenu.
	 */
	boolean activityFlag = true,connectivityFlag=true;
	/**
	 * Static; the Completed and Pending menu items set it, and a row tap overwrites it from the
	 * case mode before passing it to the form.
	 */
	static boolean editableMode = true;
	private FloatingActionButton fabSorting;
	/**
	 * Distinct case types of the current list, rebuilt on every HandleAppList call and used as the
	 * first step of the filter dialog.
	 */
	private List<Object> caseTypeList;
	static ListView list;
	private TextView tvStatus;
	MenuItem mitem;
	AlertDialog salert;
	/**
	 * Set when a retry timer is scheduled and cleared when any RetryTask finishes, so
	 * callRetryTask schedules a new timer only when no retry run is in progress.
	 */
	boolean rtTaskRunning = false;
	/**
	 * Set to this in onCreate; inner tasks and listeners use it as the Context, so any task built
	 * before onCreate would get a null context.
	 */
	SurveyAppMainActivity parent;
	EditText searchEt;
	LinearLayout searchLayout;
	String uname;
	private Button addNewKycBtn;
	private String newText;


	/**
	 * True when external storage is mounted read-only; GetListItem combines it with
	 * isExternalStorageAvailable to choose external or private directories for saved case files.
	 */
	private static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only for the fully mounted state, so shared, removed or unmounted media all send
	 * GetListItem to the app-private directories.
	 */
	private static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * Static and written by onLocationChanged, onStart and possibly GPSTracker; a value of 0 in
	 * either coordinate is treated as "no fix" by sendLocation and by the row tap check.
	 */
	public static double lat, longt;
	static double accuracy;

    /**
     * Position last sent to the server; all three start at 0, so the first real fix is compared
     * against 0,0 and is normally far enough away to be sent.
     */
    double oldLat,oldLongt,oldAccuracy;

	/**
	 * Joins the coordinates with a comma, so lat 12.5 and longt 77.25 give "12.5,77.25".
	 */
	public static String getLoc() {
		return lat + "," + longt;
	}

	/**
	 * Count of queued image entries in BgDataFile, shown as the action-bar badge; refreshed at
	 * startup, after a form returns and before and during each retry run.
	 */
	static int mNotifCount = 0;
	static Button notifCount;

	/**
	 * Builds a single-entry SaveData document with field LTG; for lat 12.5, longt 77.25 and
	 * accuracy 8.0 the value is "12.5,77.25,8.0". The static fields are read as they stand at call
	 * time.
	 */
	public static String getLocation() {
		String data = "";
		data += "<SaveData>";
		data += "<FldEntry>";
		data += "<FldName>LTG</FldName>";
		data += "<FldValue>" + lat + "," + longt + "," + accuracy + "</FldValue>";
		data += "</FldEntry>\r\n";
		data += "</SaveData>";
		return data;
	}

	/**
	 * Emits one FldEntry per case with its AppId and the first character of its status as Mode; a
	 * null list yields just "<SaveData></SaveData>". Every status must be non-empty, because
	 * charAt(0) throws on an empty string. The same XML goes with each pull, describing what the
	 * device holds, and with the acknowledgment.
	 */
	private String getAppListXml(ArrayList<ListModel> appList) {
		String data = "";
		data += "<SaveData>";
		if (appList != null) {
			for (ListModel md : appList) {
				data += "<FldEntry>";
				data += "<FldName>AppId</FldName>";
				data += "<FldValue>" + md.getAppId() + "</FldValue>";
				data += "<Mode>" + md.getStatus().charAt(0) + "</Mode>";
				data += "</FldEntry>";
			}
		}
		data += "</SaveData>";
		return data;

	}

	/**
	 * The list as RowData rows with the tags that GetListItem reads, so that initApp can restore
	 * it.
	 */
	private String getTaskListXml(ArrayList<ListModel> appList) {
		String data = "<DocumentElement>";
		for (ListModel md : appList) {
			data += "<RowData>";
			data += tag("AppId", md.getAppId()) + tag("AppName", md.getAppName());
			data += tag("CaseTy", md.getCaseTypeId()) + tag("FL", md.getFilterType());
			data += tag("Mode", md.getStatus()) + tag("MobileNo", md.getMobile());
			data += tag("FormHeader", md.getCompanyName() + "|" + md.getCaseType());
			data += tag("TAT", "" + md.getTAT()) + tag("TATTime", md.getTATTime());
			data += tag("Address", md.getAddress()) + tag("cTATTime", md.getcloseTATTime());
			data += tag("Cnt", md.getCount()) + tag("GPSMand", md.isGpsMust() ? "1" : "0");
			data += tag("CanExt", md.isCanExtends() ? "1" : "0") + tag("AltMob", md.getAltMob());
			data += tag("RMK", md.getHoldInfo()) + tag("HDR", md.getTvStatus());
			data += tag("MDR", "" + md.getMDR()) + tag("Lbtext", md.getLbTxt());
			data += "</RowData>";
		}
		data += "</DocumentElement>";
		return data;
	}

	/**
	 * One element; a null value is left out, so GetListItem reads it back as "".
	 */
	private static String tag(String name, String value) {
		if (value == null) {
			return "";
		}
		return "<" + name + ">" + escapeXml(value) + "</" + name + ">";
	}

	private void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Class conmanClass = Class.forName(conman.getClass().getName());
			final Field iConnectivityManagerField = conmanClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			final Class iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges a pulled batch into taskList by AppId, plays a notification sound and acknowledges
	 * when anything was added or replaced, redisplays the list and rebuilds the case-type filter.
	 */
	void HandleAppList(String dataxml) {
		Log.i(tag, "HandleAppList : " + dataxml);
		// GetListItem returns null only for null or empty XML; a parse failure still returns the
		// rows read before it, so a bad reply can yield an empty list here rather than null.
		ArrayList<ListModel> tmpTask = GetListItem(dataxml);
		if (tmpTask == null) {
			return;
		}
		boolean playSound = false;

		// On the first load the whole batch is adopted as the list and always counts as new.
		if (taskList == null) {
			taskList = tmpTask;
			playSound = true;
		} else {
			// Each incoming row is compared with every existing row; contain starts true and is
			// cleared on any AppId match.
			for (ListModel md : tmpTask) {
				boolean contain = true;

				for (int j = 0; j < taskList.size(); j++) {

					ListModel al = taskList.get(j);

					if (md.getAppId().equals(al.getAppId())) {
						// Mode D drops the existing row; j-- keeps the index on the element that
						// shifted into slot j, so that element is not skipped.
						if (md.getStatus().startsWith("D")) {
							taskList.remove(al);
							j--;// suffle
						}
						// Modes U and R replace the old row with the new one appended at the end,
						// so updated cases move to the bottom: with [A,B,C] and an update to A the
						// list becomes [B,C,A']. A matched row with any other mode changes
						// nothing.
						if (md.getStatus().startsWith("U") || md.getStatus().startsWith("R")) {
							taskList.remove(al);

							taskList.add(md);
							playSound = true;
						}

						contain = false;
					}
				}
				// An AppId not already present is appended whatever its mode.
				if (contain) {
					taskList.add(md);
					playSound = true;
				}

			}

		}
		// The merged list is cached so that the next start shows it before its first pull.
		getSharedPreferences("MyPrefsFile", 0).edit().putString("taskList", getTaskListXml(taskList)).commit();
		// The acknowledgment sends the whole incoming batch, including rows that only deleted
		// entries, with each row's first mode character.
		if (playSound) {
			Log.i("Survey:","Playing Sound");
			sendAppListAck(tmpTask);
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();
		}
		// After the first display only the adapter is replaced; the click listener set by
		// DisplayTask stays attached to the same ListView.
		if (displayTaskFlag) {
			adapter = new CustomListAdapter(parent, taskList);
			list.setAdapter(adapter);
			list.refreshDrawableState();
		} else {
			DisplayTask();
		}

		// An empty list hides the filter button and shows the empty view; the case-type rebuild
		// below is then skipped and the button hidden again in its else branch.
		if (taskList == null || taskList.size() < 1) {

			View EV = findViewById(R.id.elist);
			fabSorting.setVisibility(View.GONE);
			tvStatus.setText("No Cases");

			list.setEmptyView(EV);
			tvStatus.setText("No Cases");

		}
     // dialog code to display case_type

		if (taskList != null && !taskList.isEmpty() && taskList.size() > 0) {
			fabSorting.setVisibility(View.VISIBLE);
			// Case types are collected row by row and deduplicated through
			// AppUtility.removeDuplicates before feeding the filter dialog.
			caseTypeList = new ArrayList<Object>();
			List<Object> tmp1 = new ArrayList<Object>();
			for (int i = 0; i < taskList.size(); i++) {
				tmp1.add(taskList.get(i).getCaseType());

				myLogger("MY FILTER CASE TYPE",tmp1.get(i).toString(),"i");
			}

			caseTypeList.addAll(new AppUtility().removeDuplicates(tmp1));


			// The click listener is replaced on every merge; it opens a two-step choice, case type
			// first and then status, and filters the adapter with the combined text.
			fabSorting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							SurveyAppMainActivity.this);
					builder.setIcon(R.drawable.logo);
					builder.setTitle("Select Case Type :");
					final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							SurveyAppMainActivity.this,
							android.R.layout.select_dialog_singlechoice);

					for (int i = 0; i < caseTypeList.size(); i++) {

						arrayAdapter.add(caseTypeList.get(i).toString());
					}
					// Statuses are collected when the button is clicked, not when the listener is
					// set, so they reflect taskList at the moment of the click.
					statusList = new ArrayList<Object>();
					List<Object> tmp2 = new ArrayList<Object>();
					for (int j = 0; j < taskList.size(); j++) {

						tmp2.add(taskList.get(j).getFilterType());
						System.out
								.println("CASE STATUS" + tmp2.get(j).toString());
						myLogger("MY CASE STATUS ", tmp2.get(j).toString(), "I");
					}

					statusList.addAll(new AppUtility()
							.removeDuplicates(tmp2));

					builder.setNegativeButton("cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// Cancel the Dialog
									dialog.dismiss();
								}
							});

					builder.setAdapter(arrayAdapter,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// The chosen case type is captured as final so the inner
									// status dialog's listener can build the filter text from it.
									final String strName = arrayAdapter.getItem(which);

									final AlertDialog.Builder builderInner = new AlertDialog.Builder(SurveyAppMainActivity.this);
									builderInner.setTitle("Case Status :");
									final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(
											SurveyAppMainActivity.this,
											android.R.layout.select_dialog_singlechoice);


									for (int i = 0; i < statusList
											.size(); i++) {

										arrayAdapter1.add(statusList
												.get(i).toString());
									}

									builderInner.setAdapter(
											arrayAdapter1,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													String strStatus = arrayAdapter1
															.getItem(which);

													if (adapter != null) {
														// The filter text is "type-status"; choosing type
														// "Home" and status "Pending" sends "Home-Pending"
														// to the adapter's search filter.
														String texSend = new StringBuilder()
																.append(strName)
																.append("-").
														append(strStatus)
																.toString();
														if (texSend.length() > 0) {
															Filter f = adapter
																	.getSearchFilter();
															if (f != null) {
																f.filter(texSend.trim());
															}
														} else {
															Filter f = adapter
																	.getSearchFilter();
															searchEt.setText("");

															f.filter("");
														}

													}

													dialog.cancel();
												}
											});

									builderInner.show();
									// The outer list dialog is closed once the status dialog is on
									// screen, so only one chooser is visible.
									dialog.cancel();

								}
							});
					builder.show();
				}
			});
		}else{
			// Hidden whenever the list is null or empty, so the filter dialog never opens over an
			// empty list.
			fabSorting.setVisibility(View.GONE);
		}
	}
	/**
	 * Distinct filter types of the list, rebuilt at each filter-button click and read by the inner
	 * status dialog.
	 */
	List<Object> statusList;

	/**
	 * The Timer runs on its own thread, so each tick posts to a Handler bound to the calling
	 * thread, which must be the main thread, and AppListTask is created and executed there. Each
	 * call replaces pulApptimer; the old timer must be cancelled first, as the sync dialog does,
	 * or both keep pulling.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void callAppPullTask() {
		final Handler handler = new Handler();
		pulApptimer = new Timer();
		doAsynchronousTask = new TimerTask() {

			@SuppressWarnings("unchecked")
			public void run() {
				handler.post(new Runnable() {

					public void run() {
						try {
							AppListTask appLister = new AppListTask();
							appLister.execute("");

						} catch (Exception e) {
							Toast.makeText(
									getApplicationContext(),
									"Error:" + e.getMessage(),
									Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		};
		// With the defaults, syncStart 0 and syncInterval 2, the first pull runs at once and then
		// every 120000 ms; a syncInterval of 0 makes the period 0, which Timer.schedule rejects
		// with an exception.
		pulApptimer.schedule(doAsynchronousTask, 60 * 1000 * syncStart, 60 * 1000 * syncInterval); // delay and period in minutes
	}

	/**
	 * Holds the current pull timer; logout and the sync dialog cancel it through this reference.
	 */
	Timer pulApptimer; // Handler to Post Position
	TimerTask doAsynchronousTask, doRetryTask, locationTask;
	/**
	 * Created lazily by sendLocation, and only when no fused fix is available.
	 */
	GPSTracker gps = null;
	Timer retrytimer;

	Timer locationTimer;

	public void sendLocationTask() {
		final Handler handler = new Handler();
		locationTimer = new Timer();
		locationTask = new TimerTask() {

			public void run() {
				handler.post(new Runnable() {

					public void run() {
						sendLocation();
					}
				});
			}
		};
		locationTimer.schedule(locationTask, 1000, 300000); // execute every 5 minutes
	}

	/**
	 * A new Timer replaces the old one only when rtTaskRunning is false, so an in-progress run is
	 * not joined by a second one, and the timer in use is the one that logout cancels.
	 */
	public void callRetryTask() {
		final Handler handler = new Handler();
		doRetryTask = new TimerTask() {

			public void run() {
				handler.post(new Runnable() {

					public void run() {
						try {
							RetryTask appLister = new RetryTask();
							appLister.execute("");
						} catch (Exception e) {
							Toast.makeText(
									getApplicationContext(),
									"Error:" + e.getMessage(),
									Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}
		};
		if (!rtTaskRunning) {
			rtTaskRunning = true;
			if (retrytimer != null) {
				retrytimer.cancel();
			}
			retrytimer = new Timer();
			int delay = 0;
			int period = 1000 * 60 * 3;
			retrytimer.schedule(doRetryTask, delay, period); // execute every 3 minutes
		}
	}

	/**
	 * Pulls case changes with procedure Mapp_De_GetCaseEntry, sending the current list as XML, and
	 * returns either the raw reply or a fixed sentinel string that onPostExecute tells apart by
	 * prefix or equality.
	 */
	class AppListTask extends AsyncTask<String, Integer, String> {
		/**
		 * Built with parent when the task is constructed, so the task has to be created after
		 * onCreate has assigned parent.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				parent);

		@SuppressWarnings("unchecked")
		protected String doInBackground(String... str) {
			try {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// Without an active, connected and available network no request is made and the
				// "No Data Connection" sentinel is returned.
				if (activeNetwork != null && activeNetwork.isConnected()
						&& activeNetwork.isAvailable()) {

					SoapObject Req = new SoapObject("http://VeriData.org/",
							"RunProc");
					Req.addProperty("UserName", uid);
					Req.addProperty("ProjectName", "MP");
					String tmp1 = getAppListXml(taskList);
					Req.addProperty("Data", tmp1);
					Req.addProperty("ProcName", "Mapp_De_GetCaseEntry");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.dotNet = true;
					envelope.setOutputSoapObject(Req);
					// The 30000 ms argument is the transport timeout; when it expires the
					// SocketTimeoutException branch below produces the timeout sentinel.
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							"https://soap-service.example/service.asmx", 30000);

					// this is the actual part that will call the webservice

					androidHttpTransport.call("http://VeriData.org/RunProc", envelope);
					// Get the SoapResult from the envelope body.
					String r = envelope.getResponse().toString();
					System.out.println("Mapp_De_GetCaseEntry Res:" + r);
					return r;
				} else {
					return "No Data Connection";
				}

			} catch (SocketTimeoutException s) {
				// Mapped to a fixed text that onPostExecute recognises to set the no-connection
				// icon.
				s.printStackTrace();
				return "Error:Server not responding in time.";

			} catch (Throwable e) {
				return "Error:" + e.getMessage();
			}

		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown only while the screen is resumed; onPostExecute checks isShowing
			// before dismissing, so the hidden case needs no special handling.
			if (activityFlag) {
				super.onPreExecute();
				dialog.setMessage("Refreshing Data...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		// can use UI thread here
		protected void onPostExecute(final String result) {

			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// The timeout test must come before the general "Error:" test, because the timeout
				// text also begins with "Error:" and would otherwise only be toasted without
				// updating connectivityFlag.
				if (result != null
						&& result.startsWith("Error:Server not responding in time.")) {
					connectivityFlag=false;
					invalidateOptionsMenu();
					Toast.makeText(
							parent,
							"Oops! Connection Time out."
									+ "Check Your Data Connection speed ",
							Toast.LENGTH_SHORT).show();
				} else if (result != null && result.startsWith("Error:")) {
					Toast.makeText(parent, result, Toast.LENGTH_SHORT).show();
				} else  if (result.equals("No Data Connection")) {
					connectivityFlag=false;
					invalidateOptionsMenu();
					Toast.makeText(parent,
							"Oops! Connectivity Faliour. Check Your Connection.",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals("Error:Server not responding in time.")) {
					connectivityFlag=false;
					invalidateOptionsMenu();
					Toast.makeText(
							parent,
							"Oops! Request Timeout "
									+ "Poor Connection Unable to get Data.Please Retry.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Anything that is not a sentinel is treated as server XML: status 0 hands the
					// data to HandleAppList, any other status shows the server's message in a
					// dialog.
					connectivityFlag=true;
					invalidateOptionsMenu();
					MyXmlHandler handel = new MyXmlHandler(result);

					if (handel.getStatus() == 0) {
						String data = handel.getData();

						
						HandleAppList(data);
					} else {

						// The ListView's context is used for the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								list.getContext());
						builder.setMessage(handel.getMsg())
								.setCancelable(false)
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

											}
										});
						builder.create().show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Startup sequence after a valid login: start the location timer, set the badge from the
	 * BgDataFile queue size, restore the cached list stored under "taskList" in MyPrefsFile, show
	 * it, then start the pull and retry timers. Called from onCreate and from a successful login
	 * result.
	 */
	void initApp() {
		sendLocationTask();

		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				0);

		SharedPreferences rsettings = getSharedPreferences("BgDataFile",
				0);
		Map<String, ?> keys1 = rsettings.getAll();
		mNotifCount = keys1.size();
		setNotifCount(mNotifCount);
		String data = settings.getString("taskList", null);
		if (data != null && !data.equals("")) {
			taskList = GetListItem(data);
		}
		DisplayTask();
		callAppPullTask();
		callRetryTask();
	}

	/**
	 * Collects every permission among camera, external storage write, and fine and coarse location
	 * that is not yet granted and asks for them all in one request with code 500; returns true
	 * only when nothing was missing.
	 */
	private boolean checkAndRequestPermissions() {
		int permissionCamera = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);
		int permissionStorage = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionCoarseLocation = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		int permissionFineLocation = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded
					.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded
					.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded
							.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}


	@Override
	protected void onStart() {
		super.onStart();
		boolean isPermitted=checkAndRequestPermissions();
		if(!isPermitted)
		{
			showmessage(this, "Please provide neccessary permission.");
		}

		// Seeds lat and longt from the last known fused fix once the client is connected and a
		// fix is returned; otherwise the previous values stay in place.
		if(mGoogleApiClient!=null){
			mGoogleApiClient.connect();
			Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;

			if (mLastLocation != null) {
				lat=mLastLocation.getLatitude();

				longt=mLastLocation.getLongitude();


			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allow network calls on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Fabric.with(this, new Crashlytics());
		parent = this;
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)    // I'm using Google Location Services
				.addConnectionCallbacks(this)    // This activity implements ConnectionCallbacks
				.addOnConnectionFailedListener(this) // This activity implements OnConnectionFailedListener
				.build();
		System.out.println("Google api created : " + mGoogleApiClient);

		setContentView(R.layout.activity_survey_app_main);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setElevation(0);
			Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo)).getBitmap();
//Scale it to 70 x 70
			BitmapDrawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 70, 70, true));
			getSupportActionBar().setLogo(d);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				0);
		// Identity and display name come from MyPrefsFile, written elsewhere at login; "NA" means
		// no login and forces the login screen below.
		uid = settings.getString("userId", "NA");
		uname=settings.getString("uname","NA");
        // The stored sync interval is parsed as an integer, so it must hold a plain number; the
        // default "2" gives a two-minute pull period.
        String sync = settings.getString("sync", "2");
		if (sync != null)
			syncInterval = Integer.parseInt(sync);
		
		
		list = (ListView) findViewById(R.id.list);
		tvStatus = (TextView) findViewById(R.id.app_text_);
        fabSorting = (FloatingActionButton) findViewById(R.id.fab_filter);
		searchLayout = (LinearLayout) findViewById(R.id.bbar);
		ImageButton btn = (ImageButton) findViewById(R.id.mainsearchBtn);
		final ImageButton frbtn = (ImageButton) findViewById(R.id.mainfilterRemoveBtn);
		searchEt = (EditText) findViewById(R.id.mainsearchEt);
        addNewKycBtn = (Button) findViewById(R.id.add_newkyc);
        // A non-empty query is trimmed and passed to the adapter's search filter; an empty box
        // clears the text and filters with "" to show everything again.
        btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					String text = searchEt.getText().toString();
					if (text.length() > 0) {
						Filter f = adapter.getSearchFilter();
						if (f != null) {
							f.filter(text.trim());
						}
					} else {
						Filter f = adapter.getSearchFilter();
						searchEt.setText("");

						f.filter("");
					}

				}
			}

		});
		// Only afterTextChanged does work: the clear button is shown while the box has text and
		// hidden once it is empty.
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmpsearch = searchEt.getText().toString();

				if (tmpsearch.length() > 0) {
					frbtn.setVisibility(View.VISIBLE);
				} else {
					frbtn.setVisibility(View.GONE);
				}
			}
		});
		// Clears the box and the search filter together, so the text and the filtered rows stay in
		// step.
		frbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					Filter f = adapter.getSearchFilter();
					if (f != null) {
						searchEt.setText("");

						f.filter("");
					}

				}
			}
		});
		// The search bar is hidden when every row already fits on screen, for example 5 rows with
		// 8 visible, and otherwise shown only while the first visible row is the top one.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// hide show header
				if (adapter != null && adapter.data != null
						&& adapter.data.size() <= visibleItemCount) {
					searchLayout.setVisibility(View.GONE);
					return;
				}

				if (firstVisibleItem == 0) {
					searchLayout.setVisibility(View.VISIBLE);
				} else {
					searchLayout.setVisibility(View.GONE);
				}
			}
		});
		View EV = findViewById(R.id.elist);
		list.setEmptyView(EV);
		tvStatus.setText("No Cases");
		// loginTime holds epoch milliseconds as a string; the difference is turned into minutes. A
		// login 13 hours ago gives 780, which is over 720 and forces a new login, and a missing
		// time leaves Long.MAX_VALUE and always does.
		String frtTime = settings.getString("loginTime", "NA");
		long diff = Long.MAX_VALUE;
		if (frtTime != null && !frtTime.equals("NA")) {
			long frTime = Long.parseLong(frtTime);
			diff = System.currentTimeMillis() - frTime;
			diff = diff / (60 * 1000);
		}

		// Request code 1 brings the login result back to onActivityResult, which then runs initApp
		// or closes the screen.
		if (uid == null || uid.equals("NA") || diff > 720) {
			Intent myIntent = new Intent(SurveyAppMainActivity.this,LoginForm.class);
			SurveyAppMainActivity.this.startActivityForResult(myIntent, 1);// call login
		} else {
			setTitle(" "+uname);
			initApp();
		}
        addNewKycBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(NewKycDocumentActivity.class);
            }
        });


	
	}

	/**
	 * Relies on the menu resource order: item 0 is the refresh item, whose icon follows
	 * connectivityFlag, and item 1 is hidden while the image queue is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.survey_app_main, menu);

		int count = menu.size();
		for (int i = 0; i < count; i++) {
			if (i == 1 && this.mNotifCount == 0) {
				menu.getItem(i).setVisible(false);
			} else {
				menu.getItem(i).setVisible(true);
			}
			if (i == 0) {
				mitem = menu.getItem(i);
				if(connectivityFlag)
					mitem.setIcon(R.drawable.refresh32);
				else
					mitem.setIcon(R.drawable.refresh32nc);
			}
		}

		// The action_iup item's action view holds the badge button; its text is the queue count,
		// and the whole view is hidden when the count is 0.
		final MenuItem item = menu.findItem(R.id.action_iup);

		// Use the notifications count view as the app bar notifications button.
		final View notifsCountView = item.getActionView();
		notifCount = (Button) notifsCountView.findViewById(R.id.notif_count);
		notifCount.setText(String.valueOf(mNotifCount));

		// Set the proper visibility.
		if (mNotifCount == 0) {
			notifsCountView.setVisibility(View.GONE);
		} else {
			notifsCountView.setVisibility(View.VISIBLE);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the number of notifications displayed on the action bar.
	 *
	 * @param count
	 *            The number of notifications that you would like to display.
	 */
	private void setNotifCount(int count) {
		mNotifCount = count;

		// Redraw the menu (and the action bar icons) if there is any change in
		// the
		// number of notifications displayed.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder builder = null;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_iup:
			return true;
		// Clearing the list first makes the pull send an empty SaveData, and since taskList is
		// then empty but not null every returned row is appended. The retry timer is cancelled and
		// requested again, but is only rescheduled when no retry run is in progress.
		case R.id.action_refresh:
			if (taskList != null && !taskList.isEmpty()) {
				taskList.clear();
			}

			AppListTask appLister = new AppListTask();

			appLister.execute("");
			if (retrytimer != null) {
				retrytimer.cancel();
			}
			callRetryTask();
			return true;
		case R.id.action_about:
			builder = new AlertDialog.Builder(parent);
			builder.setMessage("Acme Verification Application Version :5.0")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {

								}
							});
			builder.create().show();

			return true;

		case R.id.action_changepsw:
			Intent intent = new Intent(this, ChangePswForm.class);
			intent.putExtra("uid", uid);
			startActivityForResult(intent, 3);
			return true;

		case R.id.action_sendLoc:
			sendLocation();

			return true;
		// The dialog's Set handler reaches the spinner through salert, which is assigned before
		// the dialog is shown. Choosing 5 stores "5" in the sync preference and restarts pulling
		// with a 5-minute delay and a 5-minute period, because syncStart is set equal to the
		// interval.
		case R.id.action_syncinterval:
			AlertDialog.Builder dialog = new AlertDialog.Builder(parent);
			LayoutInflater inflater = parent.getLayoutInflater();
			dialog.setView(inflater.inflate(R.layout.dialgog_syncinterval, null))
					.setPositiveButton("Set",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Spinner sp_sync = ((Spinner) salert
											.findViewById(R.id.spinner_sync));
									String syncItem = sp_sync.getSelectedItem()
											.toString();
									try {
										syncInterval = Integer
												.parseInt(syncItem);
										syncStart = syncInterval;
										SharedPreferences settings = getSharedPreferences(
												"MyPrefsFile", 0);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("sync", ""
												+ syncInterval);
										editor.commit();
										// Start A new Timer
										pulApptimer.cancel();
										callAppPullTask();

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			salert = dialog.create();
			salert.show();
			return true;
		// These two items use the adapter's getFilter, separate from the search filter: "C"
		// narrows to completed cases, "" restores the pending view.
		case R.id.action_completed:
			editableMode = false;
			if (adapter != null) {
				Filter f1 = adapter.getFilter();
				if (f1 != null) {
					f1.filter("C");
				}

			}

			return true;

		case R.id.action_pending:
			editableMode = true;
			if (adapter != null) {
				Filter f = adapter.getFilter();
				if (f != null) {
					f.filter("");
				}

			}

			return true;
		case R.id.action_viewSummery:
			Intent smm = new Intent(this,SumeryActivity.class);
			startActivityForResult(smm,55);
			return true;
		case R.id.action_showloc:
			// Creates an Intent that will load a map of the current location
			Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + longt);
			// setPackage limits the view intent to the maps app, so the geo URI opens there rather
			// than in a chooser.
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);

			return true;
		// Logout is refused while either queue, RtryFile or BgDataFile, still holds entries; after
		// confirmation all three preference files are cleared, the pull, retry and location timers
		// are cancelled and the activity finishes.
		case R.id.action_logout:
			builder = new AlertDialog.Builder(this);

			SharedPreferences rsettings = getSharedPreferences(
					"RtryFile", 0);

			SharedPreferences bgsettings = getSharedPreferences(
					"BgDataFile", 0);

			Map<String, ?> keys = rsettings.getAll();
			Map<String, ?> keys1 = bgsettings.getAll();

			if (keys.size() > 0 || keys1.size() > 0) {
				builder.setMessage(
						"There is data in buffer to send to Server. You Can't logout try after data sync")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											@SuppressWarnings("unused") final DialogInterface dialog,
											@SuppressWarnings("unused") final int id) {

									}
								});
				builder.create().show();
				return true;
			}

			builder.setMessage(
					"Are You Sure You want to Logout? This action will clear all buffer data and reset your application")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									SharedPreferences settings = getSharedPreferences(
											"MyPrefsFile", 0);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.clear();
									editor.commit();
									SharedPreferences rsettings = getSharedPreferences(
											"RtryFile", 0);
									SharedPreferences.Editor ritor = rsettings
											.edit();
									ritor.clear();
									ritor.commit();

									SharedPreferences bgsettings = getSharedPreferences(
											"BgDataFile", 0);
									SharedPreferences.Editor bgitor = bgsettings
											.edit();
									bgitor.clear();
									bgitor.commit();

									if (pulApptimer != null) {
										pulApptimer.cancel();
									}
									if (retrytimer != null) {
										retrytimer.cancel();
									}

									if (locationTimer != null) {
										locationTimer.cancel();
									}
									finish();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
								}
							});
			builder.create().show();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds the adapter and the row click handling; the header and status line follow the first
	 * case, shown with its TvStatus text unless its status is "C". An empty or null list only sets
	 * "No Cases" and returns before displayTaskFlag is set.
	 */
	private void DisplayTask() {
		try {
			Log.i(tag, "Display Task : " + taskList);
			if (taskList == null || taskList.size() == 0) {
				tvStatus.setText("No Cases");
				return;
			}
			if (taskList != null
					&& !taskList.get(0).getStatus()
							.equalsIgnoreCase("C")) {
				LinearLayout clist = (LinearLayout) this
						.findViewById(R.id.my_ll_layout);
				clist.setVisibility(View.VISIBLE);
				tvStatus.setText(taskList.get(0).getTvStatus());
			} else {
				LinearLayout clist = (LinearLayout) this
						.findViewById(R.id.my_ll_layout);
				clist.setVisibility(View.GONE);
				tvStatus.setText("No Cases");
			}

			adapter = new CustomListAdapter(this, taskList);
			list.setAdapter(adapter);
			
			displayTaskFlag = true;
			list.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(@SuppressWarnings("rawtypes") AdapterView a,
										View v, int i, long l) {

					// checkGPS requires both the GPS and network providers, so a device with only
					// one enabled is still stopped here.
					if (!checkGPS()) {

						AlertDialog alertDialog;
						alertDialog = new AlertDialog.Builder(parent).create();

						// Setting Dialog Title
						alertDialog.setTitle("GPS Alert");

						// Setting Dialog Message
						alertDialog.setMessage("Please Enable  GPS  in your device");

						alertDialog.show();
						return;
					}
					// The position is resolved through the adapter, so it maps to the filtered
					// rows currently shown rather than to taskList directly.
					ListModel md = adapter.getSelectedItem(i);
					if (md == null) {
						return;
					}

					// Cases flagged GPS-mandatory cannot be opened until both coordinates are
					// non-zero.
					if ((md.isGpsMust())
							&& (lat == 0 || longt == 0)) {
						AlertDialog alertDialog;
						alertDialog = new AlertDialog.Builder(parent).create();

						// Setting Dialog Title
						alertDialog.setTitle("GPS Alert");

						// Setting Dialog Message
						alertDialog
								.setMessage("Your device is not geting GPS data,You can't close Case");

						alertDialog.show();
						return;
					}

					Intent intent = new Intent(parent, ShowAppForm.class);
					intent.putExtra("caseId", md.getCaseTypeId());

					intent.putExtra("appId", md.getAppId());
					intent.putExtra("appName", md.getAppName());

					// The mobile number is passed only when MDR is 1; any other value sends an
					// empty string.
					if (md.getMDR() == 1) {
						intent.putExtra("appMob", md.getMobile());
					} else {

						intent.putExtra("appMob", "");
					}

					intent.putExtra("appAddress", md.getAddress());
					intent.putExtra("appCount", md.getCount());
					intent.putExtra("uid", uid);
					intent.putExtra("psw", psw);
					intent.putExtra("CTate", md.getcloseTATTime());
					intent.putExtra("LbTxt", md.getLbTxt());
					intent.putExtra("CanExt", "" + md.isCanExtends());
					intent.putExtra("compname", "" + md.getCompanyName());
					intent.putExtra("appAltMob", "" + md.getAltMob());
					SharedPreferences hSettings = getSharedPreferences(
							"MyPrefsFile", 0);
					// The case form needs the field header cached by GetHeader under the case type
					// id. If it is missing, the header is fetched and the tap ends there, so the
					// user taps again once it has arrived; when offline only the refresh icon
					// changes, using mitem set in onCreateOptionsMenu.
					String headerXml = hSettings.getString(md.getCaseTypeId(),
							null);
					if (headerXml == null) {
						// Get Header Xml
						ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
						if (activeNetwork != null
								&& activeNetwork.isConnected()
								&& activeNetwork.isAvailable()) {
							Toast.makeText(parent, "Loading Case Field",
									Toast.LENGTH_LONG).show();
							GetHeader(md.getCaseTypeId());
							return;
						} else {
							mitem.setIcon(R.drawable.refresh32nc);
							return;
						}
					} else {
						// Modes N, U and R open the form editable and any other mode opens it
						// read-only; request code 2 brings the result back to onActivityResult.
						if (md.getStatus().charAt(0) == 'N'
								|| md.getStatus().charAt(0) == 'U'
								|| md.getStatus().charAt(0) == 'R')
							editableMode = true;
						else
							editableMode = false;
						intent.putExtra("editable", "" + editableMode);
						startActivityForResult(intent, 2);
					}

				}
			});

		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Parses every RowData element into a ListModel. The try wraps the whole loop, so a malformed
	 * row stops parsing there and the rows already read are still returned; only null or empty
	 * input returns null.
	 */
	private ArrayList<ListModel> GetListItem(String response) {
		if (response == null || response.equals("")) {
			return null;
		}
		ArrayList<ListModel> atl = null;
		atl = new ArrayList<ListModel>();
		Document dom;

		DocumentBuilder db;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				0);
		try {

			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));

			dom = db.parse(is);

			NodeList rows = dom.getElementsByTagName("RowData");

			if (rows != null) {
				int len = rows.getLength();
				for (int j = 0; j < len; j++) {
					Element row = (Element) rows.item(j);

					ListModel md = new ListModel();
					String appId = getValue(row, "AppId");
					String appName = getValue(row, "AppName");
					String caseType = getValue(row, "CaseTy");
					String filterType = getValue(row, "FL");//filter list;
					String status = getValue(row, "Mode");
					String mob = getValue(row, "MobileNo");
					String header = getValue(row, "FormHeader");
					String TAT = getValue(row, "TAT");
					String tatTime = getValue(row, "TATTime");
					String address = getValue(row, "Address");
					String closeTATime = getValue(row, "cTATTime");
					String cnt = getValue(row, "Cnt");
					String gpsMand = getValue(row, "GPSMand");
					String canExten=getValue(row,"CanExt");
					String altMob = getValue(row, "AltMob");
					String holdInfo= getValue(row, "RMK");
					String hdr= getValue(row, "HDR");
					System.out.println("PENDING STAUS ===  "+hdr);
					// MDR defaults to 1 when the tag is absent or empty, so the mobile number is
					// passed on by default.
					String mdr="1";
					try {
			     	 	mdr = getValue(row, "MDR");
			     	 	if(mdr.equals(""))
			     	 		mdr="1";
			     	 	
					} catch (Exception e1) {
					}

					// GPS is mandatory and extension allowed unless the reply holds exactly "0"
					// after trimming; getValue returns "" for a missing tag, so the trims are
					// always on a string.
					String lBext = "";
					boolean gpsMust = true;
					boolean canExt=true;
					try {
						if (gpsMand.trim().equals("0"))
							gpsMust = false;
						if (canExten.trim().equals("0"))
							canExt = false;
						
						lBext = getValue(row, "Lbtext");
						md.setMDR(Integer.parseInt(mdr));
					} catch (Exception e) {
						// Nill
					}
					md.setCount(cnt);
					md.setCloseTATTime(closeTATime);
					md.setAppId(appId);
					md.setAppName(appName);
					md.setCaseTypeId(caseType);
					// FormHeader must hold at least two "|"-separated parts, such as "Co|Home"
					// giving company "Co" and case type "Home"; fewer parts make nextToken throw
					// and end the parse.
					StringTokenizer tz = new StringTokenizer(header.trim(), "|");
					md.setCompanyName(tz.nextToken());
					md.setCaseType(tz.nextToken());
					md.setStatus(status);
					md.setHoldInfo(holdInfo);
					md.setLbTxt(lBext);
					md.setTvStatus(hdr);
					md.setGpsMust(gpsMust);
					md.setFilterType(filterType);
					md.setCanExtends(canExt);
					// Any mode beginning with C, such as "CL", is reduced to "C" for both status
					// and sub-status.
					if (status.startsWith("C")) {
						md.setStatus("C");
						md.setSubStatus("C");
					}
					md.setMobile(mob);
					// TAT must parse as a float; an empty or non-numeric value throws and stops
					// the remaining rows.
					md.setTAT(Float.parseFloat(TAT));
					md.setTATTime(tatTime);
					md.setAddress(address);
					md.setAltMob(altMob);
					// A header fetch starts for every row whose case type is not cached yet; since
					// the cache is written only when a reply arrives, several rows of the same
					// type each start their own fetch.
					String headerXml = settings.getString(caseType, null);
					if (headerXml == null) {
						Log.i(tag, "Calling GetHeader");
						GetHeader(caseType);
					}
					atl.add(md);
					// For mode R the saved form file "<appId>.xml" and every saved image whose
					// name contains "_<appId>" are deleted, for appId 123 files such as
					// "p_123.jpg", from external storage when it is writable and from the
					// app-private directories otherwise.
					if (status.equals("R")) {
						try {
							String fName = md.getAppId() + ".xml";
							if (isExternalStorageAvailable()
									&& !isExternalStorageReadOnly()) {
								System.out.println("External Storage");

								String path = Environment
										.getExternalStorageDirectory()
										.toString();
								File appFile = new File(path + "/saved_appdata",fName);
								File imgFile = new File(path + "/saved_images");

								if (appFile.exists()) {
									appFile.delete();
								}
								if (imgFile.exists()) {
									File[] dFile = imgFile.listFiles();

									if (dFile != null) {
										for (int i = 0; i < dFile.length; i++) {
											if (dFile[i].getName().contains(
													"_" + md.getAppId())) {
												dFile[i].delete();
											}
										}
									}
								}
							} else {
								System.out.println("Internal Storage");
								ContextWrapper cw = new ContextWrapper(
										getApplicationContext());
								try {
									File appFile = cw.getDir("saved_appdata", Context.MODE_PRIVATE);
									File imgFile = cw.getDir("saved_images", Context.MODE_PRIVATE);
									File fl=new File(appFile, fName);
									if (fl.exists()) {
										fl.delete();
									}
									if (imgFile.exists()) {
										File[] dFile = imgFile.listFiles();

										if (dFile != null) {
											for (int i = 0; i < dFile.length; i++) {
												if (dFile[i].getName().contains(
														"_" + md.getAppId())) {
													dFile[i].delete();
												}
											}
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error xml:" + response);
		}
		return atl;
	}

		
	/**
	 * Takes the first descendant element with the given tag, at any depth; a missing tag gives an
	 * empty NodeList whose item(0) is null, which getElementValue turns into "".
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);

		return this.getElementValue(n.item(0));
	}

	/**
	 * Returns the first direct text child of the node; a null node, an empty element or one
	 * holding only child elements or a CDATA section yields "".
	 */
	public final String getElementValue(Node elem) {
		Node child;

		if (elem != null) {

			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE)

					{
						return child.getNodeValue();

					}

				}

			}

		}
		return "";
	}

	/**
	 * Code 1 is the login screen: RESULT_OK (-1) reloads the name and id and runs initApp,
	 * anything else closes this screen. Code 2 is the case form: on OK the badge is recounted, a
	 * retry run is requested and rows are redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 1:
			/* login activity result */
			if (resultCode == RESULT_OK) {
				SharedPreferences settings = getSharedPreferences(
						"MyPrefsFile", 0);
				uname=settings.getString("uname","NA");
				uid = settings.getString("userId", "NA");
				setTitle("" + uname);
				initApp();
			} else {

				finish();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				SharedPreferences rsettings = getSharedPreferences(
						"BgDataFile", 0);
				Map<String, ?> keys1 = rsettings.getAll();
				mNotifCount = keys1.size();
				setNotifCount(mNotifCount);
				callRetryTask();
				if (list != null) {
					list.invalidateViews();
				}
			}
			break;
		}
	}

	/**
	 * Whatever Activity is passed only parents the dialog; OK always finishes this activity.
	 */
	void showmessage(Activity parent, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								  
								finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Fetches field definitions for one case type with procedure MApp_Ct_GetCaseFlds and, when the
	 * reply status is 0, stores the data in MyPrefsFile under that case type id, where the row tap
	 * and GetListItem look for it.
	 */
	void GetHeader(String caseId) {

		new AsyncTask<String, Void, String>() {
			// Filled by init before execute, since an anonymous class has no constructor;
			// doInBackground and onPostExecute read this field rather than the method parameter.
			String caseId;
			@Override
			protected String doInBackground(String... params) {
				try {
					System.out.println("Get Header Called for case Id:"
							+ caseId);
					ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					if (activeNetwork != null
							&& activeNetwork.isConnected()
							&& activeNetwork.isAvailable()) {
						SoapObject Req = new SoapObject("http://VeriData.org/",
								"RunProc");
						Req.addProperty("UserName", uid);
						Req.addProperty("ProjectName", "MP");
						String tmp = "";
						tmp += "<DocumentElement>";
						tmp += " <CaseTypes>";
						tmp += " <CaseTy>" + caseId + "</CaseTy>";
						tmp += "</CaseTypes>";
						tmp += "</DocumentElement>";
						Log.i(tag, "Header request Data:" + tmp);
						Req.addProperty("Data", tmp);
						Req.addProperty("ProcName", "MApp_Ct_GetCaseFlds");
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER11);

						envelope.dotNet = true;
						envelope.setOutputSoapObject(Req);
						HttpTransportSE androidHttpTransport = new HttpTransportSE(
								"https://soap-service.example/service.asmx");
						// this is the actual part that will call the
						// webservice
						androidHttpTransport.call("http://VeriData.org/RunProc",
								envelope);

						// Get the SoapResult from the envelope body.
						String rdata = envelope.getResponse().toString();
						Log.i(tag, "Header Res:" + rdata);
						return rdata;
					} else {
						return "No Data Connection";
					}
				} catch (Throwable e) {
					e.printStackTrace();
					return "Error:" + e.getMessage();
				}
			}

			private AsyncTask<String, Void, String> init(String caseId) {
				this.caseId=caseId;
				return this;
			}
			 

			@Override
			protected void onPostExecute(String result) {
				// Both sentinel kinds switch the refresh icon to no-connection and show the text;
				// only a real reply sets connectivityFlag back to true.
				if(result.startsWith("No Data Connection")){
					connectivityFlag=false;
					invalidateOptionsMenu();
					Toast.makeText(parent,""+result,Toast.LENGTH_SHORT).show();
					return;
				
				}else if(result.startsWith("Error")){
					connectivityFlag=false;
					invalidateOptionsMenu();
					Toast.makeText(parent,""+result,Toast.LENGTH_SHORT).show();
					return;
				}
				connectivityFlag=true;
				invalidateOptionsMenu();
				try {
					MyXmlHandler handel = new MyXmlHandler(result);

					if (handel.getStatus() == 0) {
						String data = handel.getData();
						SharedPreferences settings = getSharedPreferences(
								"MyPrefsFile", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(caseId, data);
						Log.i(tag+" HEader","Header XML:" + data);
						editor.commit();
					}
				} catch (Throwable t) {
					showmessage(parent, "XML Parsing Error " + t.getMessage());
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

		}.init(caseId).execute("");
	}

	/**
	 * Drains the two upload queues. Case entries in RtryFile are sent first with
	 * Mapp_De_SaveCaseEntry; only when that file is empty are images in BgDataFile sent with
	 * Mapp_De_SaveCaseImages. An item leaves its queue only after a reply with status 0.
	 */
	class RetryTask extends AsyncTask<String, Void, String> {
		/**
		 * Both preference handles are taken when the task is constructed, which happens on the
		 * main thread inside the timer's posted Runnable.
		 */
		SharedPreferences settings = getSharedPreferences("RtryFile", 0);
		SharedPreferences bgsettings = getSharedPreferences("BgDataFile", 0);
		String key;

		@Override
		protected String doInBackground(String... params) {
			try {
				Map<String, ?> keys = settings.getAll();
				if (keys.size() > 0) {
					// Each pass takes the first key from the map and sends its XML; once that key
					// no longer holds a value, getString returns "NA" and the run ends with null.
					do {
						key = "";
						for (String ky : keys.keySet()) {
							key = ky;
							break;
						}
						String xml = settings.getString(key, "NA");

						if (xml.equals("NA")) {
							return null;
						}

						SoapObject Req = new SoapObject("http://VeriData.org/",
								"RunProc");
						Log.i(tag, "");

						Req.addProperty("UserName", uid);
						Req.addProperty("ProjectName", "MP");

						Log.i("Survey", "APP XML:" + xml);
						Req.addProperty("Data", xml);
						Req.addProperty("ProcName", "Mapp_De_SaveCaseEntry");
						MyXmlHandler handel;

						try {

							SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
									SoapEnvelope.VER11);

							envelope.dotNet = true;
							envelope.setOutputSoapObject(Req);
							HttpTransportSE androidHttpTransport = new HttpTransportSE(

							"https://soap-service.example/service.asmx");

							// this is the actual part that will call the
							// webservice

							androidHttpTransport.call("http://VeriData.org/RunProc",

							envelope);

							// Get the SoapResult from the envelope body.

							String ru = envelope.getResponse().toString();

							handel = new MyXmlHandler(ru);

							if (handel.getStatus() == 0) {
								SharedPreferences.Editor sedit = settings
										.edit();
								sedit.remove(key);
								sedit.commit();
							} else {
								// A refusal ends the run; the entry stays queued for the next one.
								return null;
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A failed call waits 30 seconds and retries the same key, so an
							// unreachable server keeps this background thread sleeping and
							// retrying.
							Thread.sleep(1000 * 30);
							continue;
						}

						showSubStatus(bgsettings.getAll());

						// Retry
					} while (keys != null && keys.size() > 0);
					// End Retry
				} else {

					// Image keys are expected to look like "<appId>_..."; after each send the key
					// is cut at its first underscore to recover the case id used for the
					// sub-status update.
					Map<String, ?> keys1 = bgsettings.getAll();
					if (keys1.size() > 0) {
						do {

							key = "";
							for (String ky : keys1.keySet()) {
								key = ky;
								break;
							}

							String xml = bgsettings.getString(key, "NA");
							if (xml.equals("NA")) {
								return null;
							}

							Log.i("Survey", "Sending Images:" + xml);
							SoapObject Req = new SoapObject("http://VeriData.org/",
									"RunProc");
							Req.addProperty("UserName", uid);
							Req.addProperty("ProjectName", "MP");

							Req.addProperty("Data", xml);
							Req.addProperty("ProcName", "Mapp_De_SaveCaseImages");
							MyXmlHandler handel;

							try {

								SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
										SoapEnvelope.VER11);

								envelope.dotNet = true;
								envelope.setOutputSoapObject(Req);
								HttpTransportSE androidHttpTransport = new HttpTransportSE(
										"https://soap-service.example/service.asmx", 60 * 1000);

								// this is the actual part that will call the
								// webservice

								androidHttpTransport.call("http://VeriData.org/RunProc",
										envelope);

								// Get the SoapResult from the envelope body.

								String r = envelope.getResponse().toString();
								System.out.println(key + " :  Image Saved" + r);
								handel = new MyXmlHandler(r);

								if (handel.getStatus() == 0) {
									SharedPreferences.Editor sedit = bgsettings
											.edit();
									sedit.remove(key);
									sedit.commit();
								} else {
									// The refusal shows on the screen's thread, and the image stays
									// queued for the next run.
									final String msg = handel.getMsg();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(parent, msg,
													Toast.LENGTH_LONG).show();
										}
									});
									return null;
								}

							} catch (Exception e) {
								e.printStackTrace();
								Thread.sleep(1000 * 30);
								continue;
							}

							// A key without an underscore makes indexOf return -1 and substring
							// throw, which ends the run through the outer catch and the error
							// toast.
							int index = key.indexOf('_');
							key = key.substring(0, index);

							keys1 = bgsettings.getAll();

							showSubStatus(keys1);
							// The badge follows the remaining image count after every upload, so
							// it counts down as the queue drains.
							mNotifCount = keys1.size();
							setNotifCount(mNotifCount);

						} while (keys1 != null && keys1.size() > 0);

					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
				return "Error:" + e.getMessage();
			}
			return null;
		}

		/**
		 * Sets the case's row to status I, with a sub-status by what is still queued for it: the
		 * entry and pictures (N), the entry alone (D), pictures alone (I) or nothing (C).
		 */
		void showSubStatus(Map<String, ?> images) {
			boolean entryQueued = settings.contains(key);
			boolean imagesQueued = false;
			for (String ky : images.keySet()) {
				if (ky.startsWith(key)) {
					imagesQueued = true;
					break;
				}
			}
			if (adapter != null) {
				if (entryQueued && imagesQueued) {
					adapter.changeSubStatus(key, "I", "N");
				} else if (entryQueued) {
					adapter.changeSubStatus(key, "I", "D");
				} else if (imagesQueued) {
					adapter.changeSubStatus(key, "I", "I");
				} else {
					adapter.changeSubStatus(key, "I", "C");
				}
			}
		}

		/**
		 * Clearing rtTaskRunning lets the next callRetryTask schedule a timer again; rows are
		 * redrawn so sub-status changes show.
		 */
		@Override
		protected void onPostExecute(String result) {

			rtTaskRunning = false;
			if (result != null && result.startsWith("Error:")) {
				Toast.makeText(parent, "Background Img RES : " + result,
						Toast.LENGTH_LONG).show();
			}
			if (list != null) {
				list.refreshDrawableState();
				list.invalidateViews();
			}

		}

		/**
		 * The badge is recounted from the image queue before the run starts.
		 */
		@Override
		protected void onPreExecute() {
			Map<String, ?> keys1 = bgsettings.getAll();
			mNotifCount = keys1.size();

			setNotifCount(mNotifCount);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
	

	/**
	 * Falls back to GPSTracker only while either coordinate is 0; the tracker is created once.
	 * When a fix already exists the second test stops at the coordinate check, so gps is never
	 * dereferenced while null, and the position is sent either way.
	 */
	void sendLocation() {
		if ((lat == 0 || longt == 0)&&gps==null) {
			gps = new GPSTracker(this);
		}
		if ((lat == 0 || longt == 0)&&gps.canGetLocation()) {
			gps.updateData();
			System.out.println("Location is updated by Hardware GPS:"+lat+","+longt+","+accuracy);
		}
		sendUGeoLoc();
	}

	/**
	 * Acknowledges a merged batch with procedure Mapp_De_SaveCaseAck, sending each AppId with its
	 * mode letter; the reply is ignored and failures are only printed.
	 */
	void sendAppListAck(final ArrayList<ListModel> tmpTask) {
		new AsyncTask<String, Void, String>() {
			ArrayList<ListModel> tmpTask;
			@Override
			protected String doInBackground(String... params) {
				try {

					SoapObject request = new SoapObject("http://VeriData.org/",
							"RunProc");
					Log.i(tag, "Sending Ack "  );
					request.addProperty("UserName", uid);
					request.addProperty("ProjectName", "MP");
					String tmp1 = getAppListXml(tmpTask);
					Log.i("Survey","ACK sending XML:"+tmp1);
					request.addProperty("Data", tmp1);
					request.addProperty("ProcName", "Mapp_De_SaveCaseAck");
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							"https://soap-service.example/service.asmx");
					// this is the actual part that will call the webservice

					androidHttpTransport.call("http://VeriData.org/RunProc", envelope);
					String r = envelope.getResponse().toString();
					return r;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
			// Stores the batch in the task's own field before execute, which doInBackground then
			// reads.
			private AsyncTask<String, Void, String> init(ArrayList<ListModel> tmpTask) {
				this.tmpTask=tmpTask;
				return this;
			}
			@Override
			protected void onPostExecute(String response) {
				
			}
		}.init(tmpTask).execute("");
	}

	/**
	 * Marks the screen visible again for AppListTask's dialog and reconnects the location client.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		activityFlag = true;
		if(mGoogleApiClient!=null){
		mGoogleApiClient.connect();
		}
	}

	/**
	 * The location client's updates end with the screen.
	 */
	@Override
	protected void onDestroy() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * From here until onResume, AppListTask runs without showing its progress dialog.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		activityFlag = false;

	}

	/**
	 * If neither fine nor coarse location is granted the permissions are requested with code 10
	 * and no updates are subscribed; otherwise updates start with REQUEST and this activity as
	 * listener.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					MyConstants.MAP_PERMISSION_REQ);
		} else {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST,  this);
		}
	}

	/**
	 * A fix is sent only when its straight-line distance in degrees from the last sent fix exceeds
	 * 0.00008. A move of 0.0001 in latitude alone gives 0.0001 and is sent; a move of 0.00005 is
	 * not, and the baseline stays, so small moves add up until they cross the limit.
	 */
	@Override
	public void onLocationChanged(Location location) {
		lat=location.getLatitude();
		longt=location.getLongitude();
		accuracy=location.getAccuracy();
		currentLoc="Lat:"+lat+", Longt: "+longt+", Acury :"+accuracy;
		
		double df=Math.sqrt((lat-oldLat)*(lat-oldLat)+(longt-oldLongt)*(longt-oldLongt));
		if(df>0.00008){
			oldLat=lat;
			oldLongt=longt;
			oldAccuracy=accuracy;
			sendUGeoLoc();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * Posts the current lat, longt and accuracy with procedure Mapp_De_SaveCaseLoc on a background
	 * task; the reply is only logged, a timeout returns "timeout" and other failures return null,
	 * and neither is acted on.
	 */
	private void sendUGeoLoc() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {

					SoapObject Req = new SoapObject("http://VeriData.org/",
							"RunProc");
					Req.addProperty("UserName", uid);
					Req.addProperty("ProjectName", "MP");
					String tmp1 = getLocation();
					Req.addProperty("Data", tmp1);
					Req.addProperty("ProcName", "Mapp_De_SaveCaseLoc");

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					envelope.dotNet = true;
					envelope.setOutputSoapObject(Req);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(

					"https://soap-service.example/service.asmx");

					// this is the actual part that will call the webservice

					androidHttpTransport.call("http://VeriData.org/RunProc",

					envelope);

					// Get the SoapResult from the envelope body.

					String r = envelope.getResponse().toString();
					System.out.println("Loc Save Rep:" + r);
					return r;

				}  catch (SocketTimeoutException ket){
					return "timeout";
				}catch (Throwable e) {
				}

				return null;
			}

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(String response) {

			}
		}.execute("");
	}

	

	/**
	 * Returns true only when both the GPS and network providers are enabled; any exception from
	 * the location service gives false.
	 */
	private boolean checkGPS() {
		boolean enabled = false;
		try {
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			boolean enabledGPS  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean enabledNetwork  = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (enabledGPS && enabledNetwork) {
				enabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			enabled = false;
			return enabled;
		}
		return enabled;
	}

	void viewSummery(){
	}
		
}
