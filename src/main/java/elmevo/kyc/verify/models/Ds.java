/*
 * Holds one list of RowData; toString prints it through the list's own toString.
 */
package elmevo.kyc.verify.models;

import java.util.ArrayList;

public class Ds {
    private ArrayList<RowData> RowData;

    public ArrayList<RowData> getRowData() {
        return RowData;
    }

    public void setRowData(ArrayList<RowData> rowData) {
        RowData = rowData;
    }

    @Override
    public String toString() {
        return "ClassPojo [RowData = " + RowData + "]";
    }
}
