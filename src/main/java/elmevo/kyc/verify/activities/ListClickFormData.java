/*
 * Carries thirteen string values for one case record, from identifiers through applicant contact
 * details to a few loosely named extras, as a plain mutable holder. It can be filled all at once
 * through the full constructor, or created empty and filled through setters; nothing is validated
 * or converted on the way in or out.
 */
package elmevo.kyc.verify.activities;

public class ListClickFormData {

    private String caseId;
    private String appId;
    private String uid;
    private String psw;
    private String cTate;
    private String appName;
    private String appMob;
    private String appAddress;
    private String appAltMob;
    /**
     * appCount is kept as text like every other field, so a caller that needs a number must parse
     * it and handle a blank, null or non-numeric value itself.
     */
    private String appCount;
    /**
     * The field starts with a capital L while the constructor and setter parameter is lbTxt, and
     * that difference in case is what lets those assignments leave out the this qualifier.
     */
    private String LbTxt;
    private String compName;
    private String tmp;

    /**
     * Arguments are stored in declaration order with no checks; because all thirteen are Strings,
     * the compiler cannot catch two swapped arguments, so call sites must follow this exact order,
     * for example appMob, then appAddress, then appAltMob.
     */
    public ListClickFormData(String caseId, String appId, String uid, String psw, String cTate, String appName, String appMob, String appAddress, String appAltMob, String appCount, String lbTxt, String compName, String tmp) {
        this.caseId = caseId;
        this.appId = appId;
        this.uid = uid;
        this.psw = psw;
        this.cTate = cTate;
        this.appName = appName;
        this.appMob = appMob;
        this.appAddress = appAddress;
        this.appAltMob = appAltMob;
        this.appCount = appCount;
        // Writes the field without this: LbTxt and lbTxt are different names, so renaming the
        // parameter to LbTxt would turn this line into a self-assignment that leaves the field
        // null.
        LbTxt = lbTxt;
        this.compName = compName;
        this.tmp = tmp;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public ListClickFormData() {
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getcTate() {
        return cTate;
    }

    public void setcTate(String cTate) {
        this.cTate = cTate;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppMob() {
        return appMob;
    }

    public void setAppMob(String appMob) {
        this.appMob = appMob;
    }

    public String getAppAddress() {
        return appAddress;
    }

    public void setAppAddress(String appAddress) {
        this.appAddress = appAddress;
    }

    public String getAppAltMob() {
        return appAltMob;
    }

    public void setAppAltMob(String appAltMob) {
        this.appAltMob = appAltMob;
    }

    public String getAppCount() {
        return appCount;
    }

    public void setAppCount(String appCount) {
        this.appCount = appCount;
    }

    public String getLbTxt() {
        return LbTxt;
    }

    public void setLbTxt(String lbTxt) {
        LbTxt = lbTxt;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    @Override
    public String toString() {
        // Joins every field, psw included, in declaration order with each value in single quotes;
        // string concatenation renders a null field as the text null, so an empty instance yields
        // caseId='null', appId='null' and so on.
        return "ListClickFormData{" +
                "caseId='" + caseId + '\'' +
                ", appId='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", psw='" + psw + '\'' +
                ", cTate='" + cTate + '\'' +
                ", appName='" + appName + '\'' +
                ", appMob='" + appMob + '\'' +
                ", appAddress='" + appAddress + '\'' +
                ", appAltMob='" + appAltMob + '\'' +
                ", appCount='" + appCount + '\'' +
                ", LbTxt='" + LbTxt + '\'' +
                ", compName='" + compName + '\'' +
                ", tmp='" + tmp + '\'' +
                '}';
    }
}
