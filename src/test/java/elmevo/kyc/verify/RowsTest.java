/*
 * Builds CustomListAdapter rows from ListModel values made by row(), then checks each row view's
 * title colour, icon resource and TAT line. row() fixes every field except the ones under test.
 * Case type 101 is named "Residence" and any other "Office", and the TAT is now plus minutesLeft,
 * formatted to the second.
 */
package elmevo.kyc.verify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {
    static ListModel row(String appId, String caseType, String status, int minutesLeft) {
        ListModel m = new ListModel();
        m.setAppId(appId);
        m.setAppName("Name " + appId);
        m.setCaseTypeId(caseType);
        m.setCaseType(caseType.equals("101") ? "Residence" : "Office");
        m.setCompanyName("Acme Bank");
        m.setFilterType("Pending");
        m.setStatus(status);
        m.setCount("1");
        // 60000L makes the product a long. A negative minutesLeft gives a TAT already past, as for
        // row 3 at -10.
        m.setTATTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutesLeft * 60000L)));
        return m;
    }

    static int icon(View v) {
        // getCreatedFromResId gives the resource id the icon drawable was loaded from, so icons
        // are compared by id.
        return shadowOf(((ImageView) v.findViewById(R.id.cl_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsTakeAColourPerCaseTypeTheTatAndAClockOrSubStatusIcon() {
        ListModel done = row("4", "101", "I", 0);
        done.setSubStatus("N");
        ArrayList<ListModel> rows = new ArrayList<ListModel>(Arrays.asList(
                row("1", "101", "N", 120), row("2", "102", "U", 30), row("3", "101", "R", -10), done));
        CustomListAdapter adapter = new CustomListAdapter(Robolectric.buildActivity(Activity.class).setup().get(), rows);
        View[] v = new View[4];
        for (int i = 0; i < 4; i++) {
            v[i] = adapter.getView(i, null, null);
        }
        int c1 = ((TextView) v[0].findViewById(R.id.cl_title)).getCurrentTextColor();
        // Rows 1 and 3 share case type 101 and so share the title colour, while case type 102
        // differs.
        assertEquals(c1, ((TextView) v[2].findViewById(R.id.cl_title)).getCurrentTextColor());
        assertEquals(false, c1 == ((TextView) v[1].findViewById(R.id.cl_title)).getCurrentTextColor());
        assertEquals(R.drawable.m100, icon(v[0]));
        assertEquals(R.drawable.m200, icon(v[1]));
        assertEquals(R.drawable.m300, icon(v[2]));
        assertEquals(R.drawable.m411, icon(v[3]));
        String tat = ((TextView) v[0].findViewById(R.id.cl_tat)).getText().toString();
        // substring(0, 16) drops the seconds, leaving "yyyy-MM-dd HH:mm", followed by "  || " and
        // the count "1".
        assertEquals(" TAT : " + rows.get(0).getTATTime().substring(0, 16) + "  || 1", tat);
    }
}
