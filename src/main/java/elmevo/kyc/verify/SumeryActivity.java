/*
 * Shows a summary screen: a compact action bar with a scaled logo, then a three-column table with
 * one numbered row per key stored in the "BgDataFile" preferences. Each key is split at its first
 * underscore into a case id and the text after it. Entries of SurveyAppMainActivity.taskList are
 * then tallied by case type plus company name into completed and pending counts.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SumeryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summery_layout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(0);
            // The cast assumes the logo resource is a bitmap drawable. It is scaled to a fixed 70
            // by 70 pixels, so a non-square logo is stretched.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 70, 70, true);
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmapResized);
            getSupportActionBar().setLogo(d);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            setTitle(" Summary ");
        }


        // Every row later passed to addRow carries three values to match these headers.
        DTableView tbView = new DTableView(this, new String[]{"Sno.", "Case Id", "FldTy"});
        LinearLayout ll = (LinearLayout) findViewById(R.id.summery_ll);
        ll.addView(tbView);

        SharedPreferences pref = this.getSharedPreferences("BgDataFile", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = pref.getAll();
        if (allEntries.size() > 0) {
            int i = 1;
            for (String key : allEntries.keySet()) {
                // Each key must contain an underscore: "A12_P" gives case id "A12" and "P". Only
                // the first underscore splits, so "A12_P_X" gives "A12" and "P_X".
                String appId = key.substring(0, key.indexOf('_'));
                String sts = key.substring(key.indexOf('_') + 1);
                String row[] = {i + "", appId, sts};
                tbView.addRow(row);
                i++;
            }
        }
        if (SurveyAppMainActivity.taskList != null && SurveyAppMainActivity.taskList.size() > 0) {

            // per "case type + company name": completed and pending counts
            Map<String, Integer> successCnt = new HashMap<>();
            Map<String, Integer> failCnt = new HashMap<>();
            ArrayList<String> aName = new ArrayList<>();

            for (ListModel model : SurveyAppMainActivity.taskList) {
                String caseType = model.getCaseType() + " " + model.getCompanyName();
                if (!aName.contains(caseType)) {
                    aName.add(caseType);
                }
                // Only a status starting with capital "C" counts as completed. Every other status,
                // including an empty one, goes into the pending count.
                if (model.getStatus().startsWith("C")) {
                    if (successCnt.containsKey(caseType)) {
                        successCnt.put(caseType, successCnt.get(caseType) + 1);
                    } else {
                        successCnt.put(caseType, 1);
                    }
                } else {
                    if (failCnt.containsKey(caseType)) {
                        failCnt.put(caseType, failCnt.get(caseType) + 1);
                    } else {
                        failCnt.put(caseType, 1);
                    }
                }
            }

        }

    }
}
