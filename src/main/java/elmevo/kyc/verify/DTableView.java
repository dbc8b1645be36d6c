/*
 * Builds a table of text rows in code: the constructor adds an optional grey header row and hides
 * the table, and each addRow appends a white row and makes the table visible. Every cell has width
 * 0 and a weight, 0.5 for the first column and 1.5 for the others, so with three columns the first
 * gets one seventh of the width and each other three sevenths. Added values are kept in data and
 * their rows in viewList, both keyed by a count starting at 1.
 */
package elmevo.kyc.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

public class DTableView extends TableLayout {
    /**
     * Key for the next added row; the header is not counted, so the first data row gets key 1.
     */
    int count = 1;
    HashMap<Integer, String[]> data = new HashMap<Integer, String[]>();
    protected HashMap<Integer, TableRow> viewList = new HashMap<Integer, TableRow>();
    String[] columnHeader;
    /**
     * Refers to this table itself and is used to switch its visibility.
     */
    DTableView parent = this;
    private Spinner vWithSpinner;
    Context context;

    /**
     * Adds no header and sets no margins or padding.
     */
    public DTableView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the header as the two-argument constructor does, then stores the spinner.
     */
    public DTableView(Activity activity, Spinner vWithSpinner, String[] columnHeader) {
        this(activity, columnHeader);
        this.vWithSpinner = vWithSpinner;
    }

    public DTableView(Context mContext, String[] columnHeader) {
        super(mContext);
        // Kept because addRow creates its rows and cells from this context.
        context = mContext;
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        this.setLayoutParams(layoutParams);
        this.setPadding(5, 2, 5, 2);

        this.columnHeader = columnHeader;
        // With a null header array no header row is made and the table stays visible.
        if (this.columnHeader != null) {
            layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(1, 1, 1, 1);
            TableRow headerRow = new TableRow(mContext);
            headerRow.setLayoutParams(layoutParams);
            for (int i = 0; i < this.columnHeader.length; i++) {
                final TextView columTextView = new TextView(mContext);
                TableRow.LayoutParams rowParams;
                // The weights only divide the space because each width is 0; the first column
                // takes the smaller weight.
                if (i == 0)
                    rowParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
                else
                    rowParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
                rowParams.setMargins(1, 1, 1, 1);
                columTextView.setLayoutParams(rowParams);
                columTextView.setBackgroundColor(Color.LTGRAY);
                columTextView.setPadding(2, 2, 2, 2);
                columTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                columTextView.setText(this.columnHeader[i]);
                headerRow.addView(columTextView);
            }
            this.addView(headerRow);
            // hidden until the first row is added
            parent.setVisibility(GONE);
            this.refreshDrawableState();
        }
    }

    /**
     * Each string becomes one cell with the same weights as the header, so cells line up under
     * their headings. An empty array adds an empty row and leaves a hidden table hidden, because
     * visibility is set inside the loop.
     */
    public void addRow(String[] values) {
        data.put(count, values);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(1, 1, 1, 1);
        TableRow tr = new TableRow(context);
        tr.setLayoutParams(layoutParams);

        for (int i = 0; i < values.length; i++) {
            final TextView tv = new TextView(context);
            TableRow.LayoutParams rowParams;
            if (i == 0)
                rowParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
            else
                rowParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5f);
            rowParams.setMargins(1, 1, 1, 1);
            tv.setLayoutParams(rowParams);
            tv.setBackgroundColor(Color.WHITE);
            tv.setPadding(2, 2, 2, 2);
            tv.setText(values[i]);
            tr.addView(tv);
            parent.setVisibility(VISIBLE);
        }

        this.addView(tr);
        // Rows are stored under the same key as their values, so viewList and data stay in step.
        viewList.put(count, tr);
        count++;
        this.refreshDrawableState();
    }

}
