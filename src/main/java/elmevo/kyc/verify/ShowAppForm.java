/*
 * The case form opened by a row tap: the case's info rows, then the fields of its case type's
 * header (cached by GetHeader in MyPrefsFile under the case type id), in Ord order. Every edit
 * saves a draft to saved_appdata/<appId>.xml, which the reopened form shows again. Submit checks
 * the required fields, queues the entry in RtryFile under the appId and each picture in
 * BgDataFile under "<appId>_<Fld>", marks the row and returns RESULT_OK.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import elmevo.kyc.verify.models.DynamicForm;
import elmevo.kyc.verify.models.RowData;

/**
 * Subclasses change only the widget of a pick field, by overriding pickField; NewUserDocxActivity
 * swaps in XmlGuiPickTwo.
 */
public class ShowAppForm extends BaseActivity {
	/**
	 * FldTy codes of the header rows.
	 */
	static final String FLD_TEXT = "TX", FLD_PICK = "CB", FLD_IMAGE = "IM",
			FLD_INNER_IMAGE = "II", FLD_SIGNATURE = "SG";

	/**
	 * Fields are added in sorted Ord order, so entryXml writes them and submit checks them in the
	 * order they are shown.
	 */
	XmlGuiForm theForm = new XmlGuiForm();
	String appName, appId;
	boolean editable;
	ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String caseId = in.getStringExtra("caseId");
		appId = in.getStringExtra("appId");
		appName = in.getStringExtra("appName");
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing extra
		// yields a read-only form with no Submit button.
		editable = Boolean.parseBoolean(in.getStringExtra("editable"));
		setTitle(" " + in.getStringExtra("compname") + " : " + appId);

		// The ScrollView is kept in sv so that submit can bring a failing field into view.
		sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		sv.addView(ll);
		setContentView(sv);

		ll.addView(new XmlGuiLabel(this, "Client Name: " + appName));
		ll.addView(new XmlGuiLabel(this, "Mobile  : " + in.getStringExtra("appMob")));
		ll.addView(new XmlGuiLabel(this, "Alt Mobile :" + in.getStringExtra("appAltMob")));
		ll.addView(new XmlGuiLabel(this, "Address:" + in.getStringExtra("appAddress")));
		// The location is read once here and is not refreshed while the form stays open.
		ll.addView(new XmlGuiLabel(this, "GPS Location : " + SurveyAppMainActivity.getLoc()));

		// The header JSON must already be cached under the case type id; the list screen fetches a
		// missing header on a row tap before it opens the form, as the row-tap test shows.
		String header = getSharedPreferences("MyPrefsFile", 0).getString(caseId, null);
		// Copying into a new list keeps the sort below from reordering the parsed header's own
		// list.
		ArrayList<RowData> rows = new ArrayList<RowData>(new Gson().fromJson(header, DynamicForm.class).getDs().getRowData());
		// Ascending Ord: rows with Ord 3, 1, 2 show as 1, 2, 3. Collections.sort is stable, so
		// rows with equal Ord keep their header order.
		Collections.sort(rows, new Comparator<RowData>() {
			@Override
			public int compare(RowData a, RowData b) {
				return a.getOrd() - b.getOrd();
			}
		});
		// Draft values are keyed by Fld. Picture fields never appear there, because entryXml
		// leaves them out; their files are found by name instead.
		Map<String, String> draft = readDraft();
		for (RowData row : rows) {
			// A field with no saved value gets null, which text fields turn into an empty string.
			CustomField field = createField(row, draft.get(row.getFld()));
			theForm.fields.add(new XmlGuiFormField(row.getFld(), field));
			ll.addView(field);
		}
		if (editable) {
			Button submit = new Button(this);
			submit.setText("Submit");
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
			ll.addView(submit);
		}
	}

	/**
	 * Ord doubles as the view Id, which startedCapture compares with the camera intent's ID extra.
	 * DynMap and Mand count as set only when exactly "1". The picture name is <Fld>_<appId>.jpg:
	 * Fld HPH on case 1003 gives HPH_1003.jpg, the name submit looks for in saved_images.
	 */
	CustomField createField(RowData row, String value) {
		int id = row.getOrd();
		boolean dynamic = "1".equals(row.getDynMap());
		boolean require = "1".equals(row.getMand());
		String caption = row.getDispLabel();
		String fileName = row.getFld() + "_" + appId + ".jpg";
		String type = row.getFldTy();
		if (FLD_TEXT.equals(type)) {
			// A text row without TXSet gets "ST".
			return new XmlGuiEditBox(this, caption, value == null ? "" : value,
					row.getTXSet() == null ? "ST" : row.getTXSet(), editable, id, dynamic, require);
		} else if (FLD_PICK.equals(type)) {
			// Goes through pickField so a subclass can change the pick widget without touching the
			// rest of the form.
			return pickField(caption, row.getCMBList(), value, id, dynamic, require);
		} else if (FLD_IMAGE.equals(type)) {
			return new XMLImageInput(this, caption, fileName, editable, id, dynamic, require, 1);
		} else if (FLD_INNER_IMAGE.equals(type)) {
			return new XmlInnerImagesCapture(this, caption, fileName, editable, id, dynamic, require);
		} else if (FLD_SIGNATURE.equals(type)) {
			return new XMLsignatureInput(this, caption, fileName, editable, id, dynamic, require);
		}
		// Any other FldTy, or none, becomes a caption-only label, hidden when dynamic. Labels are
		// skipped by entryXml and by the required check.
		XmlGuiLabel label = new XmlGuiLabel(this, caption);
		label.Id = id;
		if (dynamic) {
			label.setVisible(false);
		}
		return label;
	}

	CustomField pickField(String caption, String options, String value, int id, boolean dynamic, boolean require) {
		return new XmlGuiPickOne(this, caption, options, value, editable, id, dynamic, require);
	}

	/**
	 * These three kinds are left out of SaveData and are queued one per field in BgDataFile
	 * instead.
	 */
	static boolean isPicture(Object field) {
		return field instanceof XMLImageInput || field instanceof XmlInnerImagesCapture
				|| field instanceof XMLsignatureInput;
	}

	/**
	 * Where the form's values are kept between edits: external storage when it is writable, else
	 * the private directory, as GetListItem looks for it.
	 */
	File savedFile(String dir, String name) {
		File folder;
		if (isExternalStorageAvailable1() && !isExternalStorageReadOnly1()) {
			folder = new File(Environment.getExternalStorageDirectory(), dir);
			// Runs on every call; a folder that already exists is left as it is.
			folder.mkdirs();
		} else {
			// getDir creates the private directory when it is not there yet.
			folder = getDir(dir, Context.MODE_PRIVATE);
		}
		return new File(folder, name);
	}

	/**
	 * Example: fldEntry("AppId", "1003") gives
	 * <FldEntry><FldName>AppId</FldName><FldValue>1003</FldValue></FldEntry>, with the value
	 * passed through escapeXml.
	 */
	static String fldEntry(String name, String value) {
		return "<FldEntry><FldName>" + name + "</FldName><FldValue>"
				+ escapeXml(value) + "</FldValue></FldEntry>";
	}

	/**
	 * The SaveData of the AppId and every field that holds a typed or picked value.
	 */
	String entryXml() {
		// The AppId entry always comes first, ahead of the field entries.
		StringBuilder sb = new StringBuilder("<SaveData>").append(fldEntry("AppId", appId));
		for (XmlGuiFormField f : theForm.fields) {
			if (!isPicture(f.obj) && !(f.obj instanceof XmlGuiLabel)) {
				// Each field's toString supplies its typed or picked value.
				sb.append(fldEntry(f.name, f.obj.toString()));
			}
		}
		return sb.append("</SaveData>").toString();
	}

	/**
	 * Overwrites the whole draft file with the current values. A write failure is only printed, so
	 * the edit stays in the fields but does not reach disk.
	 */
	public void saveData() {
		try (FileOutputStream out = new FileOutputStream(savedFile("saved_appdata", appId + ".xml"))) {
			out.write(entryXml().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file gives an empty map. A FldName seen twice keeps the later value. On a parse
	 * error, the entries read so far are kept and the error is printed.
	 */
	Map<String, String> readDraft() {
		Map<String, String> values = new HashMap<String, String>();
		File file = savedFile("saved_appdata", appId + ".xml");
		if (file.exists()) {
			try {
				NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
						.getElementsByTagName("FldEntry");
				for (int i = 0; i < entries.getLength(); i++) {
					Element e = (Element) entries.item(i);
					values.put(e.getElementsByTagName("FldName").item(0).getTextContent(),
							e.getElementsByTagName("FldValue").item(0).getTextContent());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	/**
	 * A shown required field that is empty, left on SELECT or without its picture stops the
	 * submit: it is marked and brought into view.
	 */
	void submit() {
		// Fields are checked in display order, and the first failure stops the submit, so only
		// that field is marked.
		for (XmlGuiFormField f : theForm.fields) {
			CustomField field = (CustomField) f.obj;
			// Optional fields, fields that are not VISIBLE, and labels are never checked.
			if (!field.require || field.getVisibility() != View.VISIBLE || field instanceof XmlGuiLabel) {
				continue;
			}
			// A picture counts as filled when <Fld>_<appId>.jpg exists in saved_images. A value
			// counts as empty when it is blank after trimming or equals SELECT in any case, such
			// as "  " or "select".
			String value = isPicture(field) ? null : field.toString();
			boolean empty = isPicture(field) ? !savedFile("saved_images", f.name + "_" + appId + ".jpg").exists()
					: value.trim().equals("") || value.equalsIgnoreCase("SELECT");
			if (empty) {
				// Translucent red: an alpha of 0x40, that is 64 of 255, over full red.
				field.setBackgroundColor(0x40FF0000);
				if (field instanceof XmlGuiEditBox) {
					((XmlGuiEditBox) field).requestFoc(sv);
				} else if (field instanceof XmlGuiPickOne) {
					((XmlGuiPickOne) field).requestFoc(sv);
				} else {
					// Fields without requestFoc are scrolled so their top edge is in view.
					sv.scrollTo(0, field.getTop());
				}
				Toast.makeText(this, "Please fill the required fields", Toast.LENGTH_LONG).show();
				// Nothing is saved or queued while a required field fails.
				return;
			}
			// A field that now passes loses any red mark left from an earlier attempt.
			field.setBackgroundColor(0);
		}
		// Pictures are queued before the entry, each under <appId>_<Fld>, e.g. 1003_HPH, as its
		// own SaveData holding the AppId entry and the picture field's value.
		SharedPreferences.Editor images = getSharedPreferences("BgDataFile", 0).edit();
		for (XmlGuiFormField f : theForm.fields) {
			if (isPicture(f.obj) && savedFile("saved_images", f.name + "_" + appId + ".jpg").exists()) {
				String data = f.obj.toString();
				// A picture whose field yields no value is not queued, even though its file
				// exists.
				if (data != null) {
					images.putString(appId + "_" + f.name, "<SaveData>" + fldEntry("AppId", appId)
							+ fldEntry(f.name, data) + "</SaveData>");
				}
			}
		}
		// commit writes synchronously, so the pictures are stored before the entry is queued and
		// before the form finishes.
		images.commit();
		// Putting under the appId replaces any entry still queued for the same case.
		getSharedPreferences("RtryFile", 0).edit().putString(appId, entryXml()).commit();
		// The adapter is static and may be null; in that case no row is marked.
		if (SurveyAppMainActivity.adapter != null) {
			SurveyAppMainActivity.adapter.changeSubStatusD(appId);
		}
		// The starting intent is returned as the result data, so the caller gets back its own
		// extras.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * The capture under way: the camera's intent names its field by "ID", the signature's by
	 * "path".
	 */
	Intent capture;

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every request is recorded, and only the latest one is kept for onActivityResult to match
		// against.
		capture = intent;
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * A field matches when its Id as text equals the intent's ID extra (Ord 4 matches "4"), or,
	 * for a signature, when its photo path equals the path extra. When no capture is recorded,
	 * nothing matches.
	 */
	boolean startedCapture(CustomField field) {
		return capture != null && (String.valueOf(field.Id).equals(capture.getStringExtra("ID"))
				|| field instanceof XMLsignatureInput
						&& ((XMLsignatureInput) field).mCurrentPhotoPath.equals(capture.getStringExtra("path")));
	}

	/**
	 * Camera (1, 2) and signature (3) results show in the field that started the capture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed captures leave the fields as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		for (XmlGuiFormField f : theForm.fields) {
			if (!startedCapture((CustomField) f.obj)) {
				continue;
			}
			// The request code must also fit the field's kind, so a camera result (1) never
			// refreshes a signature field.
			if (requestCode == 1 && f.obj instanceof XMLImageInput) {
				((XMLImageInput) f.obj).showImg();
			} else if (requestCode == 2 && f.obj instanceof XmlInnerImagesCapture) {
				((XmlInnerImagesCapture) f.obj).showImg();
			} else if (requestCode == 3 && f.obj instanceof XMLsignatureInput) {
				((XMLsignatureInput) f.obj).showImg();
			}
		}
	}
}
