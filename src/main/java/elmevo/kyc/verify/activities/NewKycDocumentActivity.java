/*
 * Shows a long data-entry form of text fields and spinners, plus a two-column grid of photos taken
 * through the device camera app. The capture button opens a dialog to pick an image name,
 * captureImage builds a file under the public Pictures directory and launches the camera, and
 * onActivityResult appends the saved file's Uri to the list the grid adapter renders. The save
 * menu item reads every field by its list position into dataMap under fixed keys. onCreate must
 * build the toolbar, the grid and the view lists before any capture result or menu action arrives,
 * because later methods use those fields without checking them.
 */
package elmevo.kyc.verify.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import elmevo.kyc.verify.BaseActivity;
import elmevo.kyc.verify.R;
import elmevo.kyc.verify.adapters.ImagesAdapter;

public class NewKycDocumentActivity extends BaseActivity implements ImagesAdapter.ImageUpdateListner {
    private Button btnImageCapture;
    /**
     * Sent with the camera intent and matched in onActivityResult; any other request code is
     * handed on to the superclass.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = ".kycnsb";
    private Uri fileUri,poiUri,cafUri;
    /**
     * Static, so it is shared by every instance of this activity. getOutputMediaFile reads it to
     * choose the file-name order, and the capture button resets it to "NA" before each capture.
     */
    private static String captureImages="NA";
    static final int RC_BARCODE_CAPTURE = 9001;
    protected RecyclerView recyclerView;
    /**
     * The adapter is given this same list object, so appending here and then notifying the adapter
     * is what makes a new photo appear in the grid.
     */
    private ArrayList<Uri> imgURIList = new ArrayList<Uri>();
    private ImagesAdapter imageAdapter;
    private Toolbar myToolbar;
    private TextView toolbarText;
    private int swidth = 280;
    /**
     * Filled only by the save menu action; each save puts every key again, so values from an
     * earlier save are overwritten rather than accumulated.
     */
    private HashMap<String, String> dataMap;
    private List<EditText> editTextList;
    private List<Spinner> spnviewList;

    /**
     * Each id's position in this list becomes its index in editTextList, and onOptionsItemSelected
     * reads fields by those indexes. Inserting, removing or reordering an id shifts every key
     * after it; for example, index 0 must stay edt_firstName, which the text watcher also reads by
     * index.
     */
    private List<Integer> edtInputList = Arrays.asList(R.id.edt_firstName,R.id.edt_middle_name,R.id.edt_lastName,R.id.edt_knownAs,R.id.edt_nameSuppliment,R.id.edt_salutation,R.id.edt_searchTerm1,
            R.id.edt_searchTerm2,R.id.edt_buildingCode,R.id.edt_room,R.id.edt_floor,R.id.edt_careof,R.id.edt_nearestCustomer,R.id.edt_houseNo,R.id.edt_houseno_supplement,R.id.edt_landmarks,
            R.id.edt_districts,R.id.edt_postalCode,R.id.edt_city,R.id.edt_country,R.id.edt_region,R.id.edt_telephone1,R.id.edt_telephone2,R.id.edt_telephone3,R.id.edt_mobile1,R.id.edt_mobile2,
            R.id.edt_mobile3,R.id.edt_mobile4,R.id.edt_mobile5,R.id.edt_fax1,R.id.edt_fax2,R.id.edt_fax3,R.id.edt_email1,R.id.edt_email2,R.id.edt_email3,

            R.id.edt_buildingCode2,R.id.edta_room,R.id.edta_floor,R.id.edt_care0fa,R.id.edta_nearestCustomer,R.id.edta_houseNo,R.id.edta_houseno_supplement,R.id.edta_landmarks,
            R.id.edta_districts,R.id.edta_postalCode,R.id.edta_city,R.id.edta_country,R.id.edta_region,R.id.edta_telephone1,R.id.edta_telephone2,R.id.edta_telephone3,R.id.edta_mobile1,R.id.edta_mobile2,
            R.id.edta_mobile3,R.id.edta_mobile4,R.id.edta_mobile5,R.id.edta_fax1,R.id.edta_fax2,R.id.edta_fax3,R.id.edta_email1,R.id.edta_email2,R.id.edta_email3,R.id.edta_idnumber1,R.id.edta_idnumber2,
            R.id.edta_idnumber3,R.id.edta_idnumber4
            );

    /**
     * Positions here are likewise read by index when saving: 0 is the title, 2 to 5 are the four
     * street spinners, and 6 to 9 are the ID type spinners.
     */
    private List<Integer> spnrList = Arrays.asList(R.id.spn_name_title,R.id.spn_knows_As,R.id.spn_street1,R.id.spn_street2,R.id.spn_street3,R.id.spn_street4,R.id.spn_idtype,R.id.spn_idtype2,R.id.spn_idtype3,R.id.spn_idtype4);
    /**
     * Returns a new bitmap rotated about the origin with filtering on; for 90 or 270 degrees the
     * width and height swap, so a 400x300 source becomes 300x400. The source bitmap is not
     * recycled here.
     */
    public static Bitmap rotate(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Returns null when the directory cannot be created or when type is not MEDIA_TYPE_IMAGE.
     * Otherwise it builds a name from a second-resolution timestamp and imageName. With
     * captureImages equal to "OTHER" (ignoring case) the name comes first, as
     * X-yyyyMMdd_HHmmss.jpg; otherwise the timestamp comes first, as yyyyMMdd_HHmmss-X.jpg. Two
     * captures with the same name in the same second therefore map to the same path.
     */
    private File getOutputMediaFile(int type,String imageName) {

        // The app's private files, which the camera app reaches through the FileProvider alone
        File mediaStorageDir = new File(getFilesDir(), IMAGE_DIRECTORY_NAME);
        // Create the storage directory if it does not exist

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            if(captureImages.equalsIgnoreCase("OTHER")){
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageName + "-" + timeStamp + ".jpg");
            }else{
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + "-" + imageName + ".jpg");
            }
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_kyc_doc_create);
        setMyToolbar();
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            imgURIList.addAll(savedInstanceState.<Uri>getParcelableArrayList("imgURIList"));
        }
        // Must run before any capture result arrives, because onActivityResult calls imageAdapter
        // without a null check.
        setCaptureImage();
        dataMap = new HashMap<>();
        btnImageCapture = (Button) findViewById(R.id.btn_otherImg);
        btnImageCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared name mode, so files from this button use the timestamp-first
                // name.
                captureImages = "NA";
                showDialogs(NewKycDocumentActivity.this, "Test");
            }
        });
        editTextList = new ArrayList<>();
        spnviewList = new ArrayList<>();

        // Each id must resolve to an EditText in the new_kyc_doc_create layout. A view of another
        // type fails the cast, and a missing id adds null, which fails when the watcher is
        // attached below.
        for(Integer resId: edtInputList){
            View v = findViewById(resId);
            editTextList.add((EditText)v);
        }

        for(int i = 0; i < editTextList.size(); i++) {
            // Each watcher keeps its own view, so the single MyTextWatcher class can tell fields
            // apart by id in afterTextChanged.
            editTextList.get(i).addTextChangedListener(new MyTextWatcher(editTextList.get(i)));
        }

        for(Integer resId: spnrList){
            View v = findViewById(resId);
            spnviewList.add((Spinner) v);
        }


    }

    /**
     * Keeps the target Uri in fileUri because onActivityResult reads the saved location from that
     * field, not from the returned intent. The flash block opens the first camera, sets flash on
     * and releases it before the camera app starts, also when that fails; any exception there is
     * swallowed, so the capture still launches without flash.
     */
    private void captureImage(String selectedValue) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE,selectedValue);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Turn the flash on before the camera app opens
        android.hardware.Camera cam = null;
        try {
            cam = android.hardware.Camera.open();
            android.hardware.Camera.Parameters p = cam.getParameters();
            p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
            cam.setParameters(p);
        } catch(Exception ex) {
        } finally {
            if (cam != null) cam.release();
        }
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type,String value) {
        return FileProvider.getUriForFile(this, "elmevo.kyc.verify.fileprovider", getOutputMediaFile(type,value));
    }

    /**
     * The camera app may outlive this screen: the capture's target and the grid's photos come
     * back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putParcelableArrayList("imgURIList", imgURIList);
    }

    /**
     * Receiving activity result method will be called after closing the
     * camera
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                    if (resultCode == RESULT_OK) {
                        // successfully captured the image, add it to the list
                        Log.e("IMAGE URI", "onActivityResult: "+fileUri.getPath());
                        // Only Uris whose path does not contain "NA" are added. The match is
                        // case-sensitive and checks the whole path, so picking a name of NA, for
                        // example, gives a path ending -NA.jpg that is left out of the grid.
                        if(!fileUri.getPath().contains("NA")){
                            imgURIList.add(fileUri);
                            if (imgURIList != null && imgURIList.size() > 0) {
                                // Announces the single insert at the last position, then also
                                // forces a full rebind of the grid.
                                imageAdapter.notifyItemInserted(imgURIList.size() - 1);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
        }

        private void setCaptureImage(){
            recyclerView = (RecyclerView) findViewById(R.id.photo_recycler_view);
            // The grid has two columns. Nested scrolling is off so the grid scrolls with its
            // parent instead of on its own, and fixed size is off because each capture adds an
            // item.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);
            // The adapter gets imgURIList by reference and this activity as its
            // ImageUpdateListner, which calls back into imageClickListner.
            imageAdapter = new ImagesAdapter(globalActivity, imgURIList, this);
            recyclerView.setAdapter(imageAdapter);
        }

       /**
        * Hides the action bar's own title and the toolbar logo and shows custom title text
        * instead; the up arrow goes to onBackPressed, which finishes the activity.
        */
       private void setMyToolbar() {
        myToolbar = (Toolbar) findViewById(R.id.list_activity_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarText = (TextView) myToolbar.findViewById(R.id.my_tt_title);
        View imglogo = myToolbar.findViewById(R.id.img_logo_tool);
        imglogo.setVisibility(View.GONE);
        toolbarText.setText("New Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_doc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_temp_saved) {
            // Reads every field into dataMap and returns true to consume the click.
            // getSelectedItem must return an item on every spinner read here, or the following
            // toString call fails; the text fields always give a string, possibly empty.
            dataMap.put("bsnpnr","");
            //Name
            dataMap.put("title",spnviewList.get(0).getSelectedItem().toString());
            dataMap.put("firstname",editTextList.get(0).getText().toString());
            dataMap.put("middlename",editTextList.get(1).getText().toString());
            dataMap.put("lastname",editTextList.get(2).getText().toString());
            dataMap.put("knownas",editTextList.get(3).getText().toString());
            dataMap.put("supplement",editTextList.get(4).getText().toString());
            dataMap.put("salutation",editTextList.get(5).getText().toString());
            dataMap.put("searchtermone",editTextList.get(6).getText().toString());
            dataMap.put("searchtermtwo",editTextList.get(7).getText().toString());
            //Building Address
            dataMap.put("buildingcode",editTextList.get(8).getText().toString());
            dataMap.put("room",editTextList.get(9).getText().toString());
            dataMap.put("floor",editTextList.get(10).getText().toString());
            dataMap.put("careof",editTextList.get(11).getText().toString());
            // The street spinners are read in between text fields, so the spinner indexes (2 and 3
            // here, 4 and 5 for the second address) and the text indexes move on separately.
            dataMap.put("street1",spnviewList.get(2).getSelectedItem().toString());
            dataMap.put("nearestcustomer",editTextList.get(12).getText().toString());
            dataMap.put("street2",spnviewList.get(3).getSelectedItem().toString());

            dataMap.put("housenumber",editTextList.get(13).getText().toString());
            dataMap.put("housenumbercuppliment",editTextList.get(14).getText().toString());
            dataMap.put("landmark",editTextList.get(15).getText().toString());
            dataMap.put("district",editTextList.get(16).getText().toString());
            dataMap.put("postalcode",editTextList.get(17).getText().toString());
            dataMap.put("city",editTextList.get(18).getText().toString());
            dataMap.put("country",editTextList.get(19).getText().toString());
            dataMap.put("region",editTextList.get(20).getText().toString());

            //Tell
            dataMap.put("tel1",editTextList.get(21).getText().toString());
            dataMap.put("tel2",editTextList.get(22).getText().toString());
            dataMap.put("tel3",editTextList.get(23).getText().toString());

            //Mobile
            dataMap.put("mob1",editTextList.get(24).getText().toString());
            dataMap.put("mob2",editTextList.get(25).getText().toString());
            dataMap.put("mob3",editTextList.get(26).getText().toString());
            dataMap.put("mob4",editTextList.get(27).getText().toString());
            dataMap.put("mob5",editTextList.get(28).getText().toString());

            //Fax
            dataMap.put("fax1",editTextList.get(29).getText().toString());
            dataMap.put("fax2",editTextList.get(30).getText().toString());
            dataMap.put("fax3",editTextList.get(31).getText().toString());

            //Email
            dataMap.put("email1",editTextList.get(32).getText().toString());
            dataMap.put("email2",editTextList.get(33).getText().toString());
            dataMap.put("email3",editTextList.get(34).getText().toString());

            //Business Address
            dataMap.put("buildingcodeb",editTextList.get(35).getText().toString());
            dataMap.put("rooma",editTextList.get(36).getText().toString());
            dataMap.put("floora",editTextList.get(37).getText().toString());
            dataMap.put("careofa",editTextList.get(38).getText().toString());
            dataMap.put("streeta1",spnviewList.get(4).getSelectedItem().toString());
            dataMap.put("nearestCustomera2",editTextList.get(39).getText().toString());
            dataMap.put("streeta2",spnviewList.get(5).getSelectedItem().toString());

            dataMap.put("housenumbera",editTextList.get(40).getText().toString());
            dataMap.put("housenumbersupplimenta",editTextList.get(41).getText().toString());
            dataMap.put("landmarksa",editTextList.get(42).getText().toString());
            dataMap.put("districtsa",editTextList.get(43).getText().toString());
            dataMap.put("postalcodea",editTextList.get(44).getText().toString());
            dataMap.put("citya",editTextList.get(45).getText().toString());
            dataMap.put("countrya",editTextList.get(46).getText().toString());
            dataMap.put("regiona",editTextList.get(47).getText().toString());

            //Tell
            dataMap.put("telea1",editTextList.get(48).getText().toString());
            dataMap.put("telea2",editTextList.get(49).getText().toString());
            dataMap.put("telea3",editTextList.get(50).getText().toString());

            //Mobile
            dataMap.put("mobilea1",editTextList.get(51).getText().toString());
            dataMap.put("mobilea2",editTextList.get(52).getText().toString());
            dataMap.put("mobilea3",editTextList.get(53).getText().toString());
            dataMap.put("mobilea4",editTextList.get(54).getText().toString());
            dataMap.put("mobilea5",editTextList.get(55).getText().toString());

            dataMap.put("faxa1",editTextList.get(56).getText().toString());
            dataMap.put("faxa2",editTextList.get(57).getText().toString());
            dataMap.put("faxa3",editTextList.get(58).getText().toString());

            //Email
            dataMap.put("emailida1",editTextList.get(59).getText().toString());
            dataMap.put("emailida2",editTextList.get(60).getText().toString());
            dataMap.put("emailida3",editTextList.get(61).getText().toString());

            //Pick and add ID

            dataMap.put("imgid1",spnviewList.get(6).getSelectedItem().toString());
            dataMap.put("imgidnumber1",editTextList.get(62).getText().toString());


            dataMap.put("imgid2",spnviewList.get(7).getSelectedItem().toString());
            dataMap.put("imgidnumber2",editTextList.get(63).getText().toString());

            dataMap.put("imgid3",spnviewList.get(8).getSelectedItem().toString());
            dataMap.put("imgidnumber3",editTextList.get(64).getText().toString());

            dataMap.put("imgid4",spnviewList.get(9).getSelectedItem().toString());
            dataMap.put("imgidnumber4",editTextList.get(65).getText().toString());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Taps on grid items arrive here from the adapter and are ignored.
     */
    @Override
    public void imageClickListner(int pos) {
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super. Nothing on this path saves the form, so
        // dataMap and the captured list go away with the activity.
        NewKycDocumentActivity.this.finish();
    }

    /**
     * Holds the watched view so afterTextChanged can switch on its id. It validates only the
     * first-name field; every other field gets a watcher that does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {

            switch (view.getId()) {
                case R.id.edt_firstName:
                    // Reads index 0 instead of view, which is the same EditText because
                    // edt_firstName is first in edtInputList. Under five characters marks an
                    // error: "Anna" (4) is flagged, "Maria" (5) is not. The check runs after every
                    // edit, so the error shows from the first keystroke.
                    if (editTextList.get(0).getText().toString().length() < 5) {
                        editTextList.get(0).setError("Enter Valid Name");
                        editTextList.get(0).setFocusable(true);
                    }

                break;


            }

        }
    }

    /**
     * Opens a cancelable, untitled dialog with a transparent window background that holds a name
     * spinner and a submit button; msg is not shown.
     */
    private void showDialogs(Activity activity, String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.impage_type_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Spinner spnImageName = (Spinner) dialog.findViewById(R.id.spn_name_select);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submits);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 counts as no choice. Any other position starts a capture with the
                // selected item's text as the image name, and that text ends up in the file name.
                if (spnImageName.getSelectedItemPosition() != 0) {
                    dialog.cancel();
                    captureImage(spnImageName.getSelectedItem().toString());
                } else {
                    showMymessage(globalActivity, "Please Select Image Name");
                }
            }
        });
        dialog.show();
    }
}
