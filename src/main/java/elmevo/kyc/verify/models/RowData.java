/*
 * Plain data holder with seven String fields and one int field. Each field has a getter and setter
 * that read or assign it directly, with no checks. toString lists all eight values in declaration
 * order and prints null for any String never set.
 */
package elmevo.kyc.verify.models;

public class RowData {
    private String DynMap;

    /**
     * The only numeric field: it reads 0 until set, whereas the String fields stay null.
     */
    private int Ord;

    private String FldTy;

    private String Fld;

    private String DispLabel;

    private String TXSet;

    private String Mand;

    private String CMBList;

    public String getDynMap ()
    {
        return DynMap;
    }

    public void setDynMap (String DynMap)
    {
        this.DynMap = DynMap;
    }

    public int getOrd ()
    {
        return Ord;
    }

    public void setOrd (int Ord)
    {
        this.Ord = Ord;
    }

    public String getFldTy ()
    {
        return FldTy;
    }

    public void setFldTy (String FldTy)
    {
        this.FldTy = FldTy;
    }

    public String getFld ()
    {
        return Fld;
    }

    public void setFld (String Fld)
    {
        this.Fld = Fld;
    }

    public String getDispLabel ()
    {
        return DispLabel;
    }

    public void setDispLabel (String DispLabel)
    {
        this.DispLabel = DispLabel;
    }

    public String getTXSet ()
    {
        return TXSet;
    }

    public void setTXSet (String TXSet)
    {
        this.TXSet = TXSet;
    }

    public String getMand ()
    {
        return Mand;
    }

    public void setMand (String Mand)
    {
        this.Mand = Mand;
    }

    public String getCMBList ()
    {
        return CMBList;
    }

    public void setCMBList (String CMBList)
    {
        this.CMBList = CMBList;
    }

    @Override
    public String toString()
    {
        // Uses ClassPojo as its label, as Ds and DynamicForm do, so the printed name does not
        // identify the class.
        return "ClassPojo [DynMap = "+DynMap+", Ord = "+Ord+", FldTy = "+FldTy+", Fld = "+Fld+", DispLabel = "+DispLabel+", TXSet = "+TXSet+", Mand = "+Mand+", CMBList = "+CMBList+"]";
    }
}
