/*
 * Holds one case-list entry as plain fields with getters and setters, and orders entries by appId
 * alone through compareTo. toString prints every field for logging. Fields without an initializer
 * start as null, while status, subStatus, TAT, MDR and the two flags start with set defaults.
 */
package elmevo.kyc.verify;

public class ListModel implements Comparable<ListModel>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The string fields from appId to Address start empty rather than null, so compareTo and
	 * string calls work on a fresh instance; a setter given null undoes that.
	 */
	private String appId = "";
	private String appName = "";
	private String caseTypeId = "";
	private String caseType = "";
	private String companyName = "";
	private String mobile = "";
	private float TAT = 1.5f;
	private String TATTime = "";
	private String Address = "";	
	/**
	 * A new entry reports status NEW and subStatus C until a setter changes them.
	 */
	private String status = "NEW";	
	private String closeTATTime;
	private String subStatus = "C";
	private String count;
	private String lbTxt;
	private String tvStatus;
	/**
	 * Both flags start true; setGpsMust writes isGpsMust.
	 */
	private boolean isGpsMust=true;
	private boolean canExtends=true;
	private String holdInfo;
	/**
	 * MDR is package-private with default 1, so classes in this package can read or change it
	 * without the accessors.
	 */
	int MDR=1;
	private String filterType;
	private String altMob;

	public String getTvStatus() {
		return tvStatus;
	}

	public void setTvStatus(String tvStatus) {
		this.tvStatus = tvStatus;
	}

	public String getHoldInfo() {
		return holdInfo;
	}

	public void setHoldInfo(String holdInfo) {
		this.holdInfo = holdInfo;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public boolean isCanExtends() {
		return canExtends;
	}

	public void setCanExtends(boolean canExtends) {
		this.canExtends = canExtends;
	}

	public boolean isGpsMust() {
		return isGpsMust;
	}

	public void setGpsMust(boolean gpsMust) {
		isGpsMust = gpsMust;
	}

	public String getLbTxt() {
		return lbTxt;
	}	
	
	public void setLbTxt(String lbTxt) {
		this.lbTxt = lbTxt;
	}
	
	public void setCloseTATTime(String closeTATTime){
		this.closeTATTime = closeTATTime;
	}
	
	public String getcloseTATTime(){
		return this.closeTATTime;
	}
	
	public String getCompanyName() {
		return companyName;
	}
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCaseTypeId() {
		return caseTypeId;
	}

	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	public String getCaseType() {
		return caseType;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public float getTAT() {
		return TAT;
	}

	public void setTAT(float TAT) {
		this.TAT = TAT;
	}

	public String getTATTime() {
		return TATTime;
	}

	public void setTATTime(String tATTime) {
		TATTime = tATTime;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Ordering is lexicographic on appId, not numeric: "10" sorts before "9" because '1' < '9'. A
	 * null argument gives 1, so this entry sorts after it. A null appId on either side throws
	 * NullPointerException. Equal appIds give 0 even when other fields differ, and equals is not
	 * overridden, so a TreeSet keeps only one of them.
	 */
	@Override
	public int compareTo(ListModel listModel) {
		if(listModel==null)
			return 1;
		if(appId.equals(listModel.appId))
			return 0;
		else
			return appId.compareTo(listModel.appId);
	}

	public String getSubStatus() {
		return subStatus;
	}
	
	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getMDR() {
		return MDR;
	}

	public void setMDR(int MDR) {
		this.MDR = MDR;
	}

	public String getAltMob() {
		return altMob;
	}

	public void setAltMob(String altMob) {
		this.altMob = altMob;
	}

	/**
	 * Strings are wrapped in single quotes and null fields print as the word null, e.g.
	 * closeTATTime='null'. Numbers and booleans print bare, such as TAT=1.5 for a new entry.
	 */
	@Override
	public String toString() {
		return "ListModel{" +
				"appId='" + appId + '\'' +
				", appName='" + appName + '\'' +
				", caseTypeId='" + caseTypeId + '\'' +
				", caseType='" + caseType + '\'' +
				", companyName='" + companyName + '\'' +
				", mobile='" + mobile + '\'' +
				", TAT=" + TAT +
				", TATTime='" + TATTime + '\'' +
				", Address='" + Address + '\'' +
				", status='" + status + '\'' +
				", closeTATTime='" + closeTATTime + '\'' +
				", subStatus='" + subStatus + '\'' +
				", count='" + count + '\'' +
				", lbTxt='" + lbTxt + '\'' +
				", tvStatus='" + tvStatus + '\'' +
				", isGpsMust=" + isGpsMust +
				", canExtends=" + canExtends +
				", holdInfo='" + holdInfo + '\'' +
				", MDR=" + MDR +
				", filterType='" + filterType + '\'' +
				", altMob='" + altMob + '\'' +
				'}';
	}
}
