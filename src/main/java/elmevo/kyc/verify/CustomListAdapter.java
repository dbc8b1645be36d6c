/*
 * Backs a list of case rows: data holds every row, while temporarylist holds the subset on screen,
 * and getCount, getView and getSelectedItem all read temporarylist. getFilter splits rows by
 * whether their status is "C" and records the chosen side in cView. getSearchFilter then matches
 * text only within that side, so a search depends on the last getFilter call. Filter results hold
 * the same row objects as data, so a status edit shows on the next redraw, but which rows are
 * listed changes only when a filter runs again. getView colours each row by case type and picks a
 * clock icon from the time left until its TAT time.
 */
package elmevo.kyc.verify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomListAdapter extends BaseAdapter implements Filterable {
    /**
     * Every row given to the constructor; both filters read from it and never change its
     * membership.
     */
    public ArrayList<ListModel> data;
    /**
     * Rows currently displayed. It starts as the same list as data and is replaced by each
     * filter's published result. Being static, it is shared by every instance of this adapter.
     */
    public static ArrayList<ListModel> temporarylist;
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * String form of the last getFilter constraint, which getSearchFilter checks for "C". A null
     * constraint is stored as the text "null", which counts as the non-"C" side.
     */
    private String cView = "";
    /**
     * Parses TAT times in full form; formatter1 prints the same instant without its seconds for
     * display.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Cache of colour per case type id, so every row of one type keeps the same colour across
     * redraws.
     */
    HashMap<String, Integer> cmap = new HashMap<String, Integer>();
    /**
     * r, g and b are read at the same index to make one of twelve colours. count steps through
     * them and wraps to 0 after index 11, so the thirteenth new case type reuses the first colour.
     */
    int[] r = new int[]{0, 150, 150, 150, 75, 75, 150, 0, 0,75, 0,75};
    int[] g = new int[]{150, 150, 0,75,150, 75, 0,150, 0,75,75, 0};
    int[] b = new int[]{150, 0, 150,75,75, 150, 0,0, 150, 0,75, 75};

    int count = 0;

    public CustomListAdapter(Activity activity, ArrayList<ListModel> al) {
        this.activity = activity;
        this.data = al;
        this.temporarylist = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Running the status filter with an empty constraint narrows temporarylist to rows whose
        // status is not "C" once the filter publishes; until then every row in data is shown.
        getFilter().filter("");
    }

    /**
     * Marks the first row whose app id equals the given id with status and sub-status "C", then
     * stops; an unknown id changes nothing. The list is not refiltered here.
     */
    public void removeItem(String appId) {
        for (ListModel data1 : data) {
            if (data1.getAppId().equals(appId)) {
                data1.setStatus("C");
                data1.setSubStatus("C");//set case completed
                return;
            }
        }
    }

    /**
     * Sets both status fields on the first row with a matching app id. Any exception during the
     * search is caught and ignored, so the caller gets no sign of failure.
     */
    public void changeSubStatus(String appId, String status, String subStatus) {
        try {
            for (ListModel data1 : data) {
                if (data1.getAppId().equals(appId)) {
                    data1.setStatus(status);
                    data1.setSubStatus(subStatus);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same search as changeSubStatus, but always writes status "I" and sub-status "N".
     */
    public void changeSubStatusD(String appId) {
        try {
            for (ListModel data1 : data) {
                if (data1.getAppId().equals(appId)) {
                    data1.setStatus("I");
                    data1.setSubStatus("N");
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        // Counts the filtered rows, not data.
        return temporarylist.size();
    }


    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer; the row object for a position comes
        // from getSelectedItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled row view keeps old content, so every field below is set again on each call.
        View vi = view;
        String imageUri = "";
        if (view == null) {
            vi = inflater.inflate(R.layout.row_layout1, null);
        }

        TextView Title_FL = (TextView) vi.findViewById(R.id.cl_title_FL);
        TextView title = (TextView) vi.findViewById(R.id.cl_title);
        TextView cl_address = (TextView) vi.findViewById(R.id.cl_address);
        TextView cl_caseType = (TextView) vi.findViewById(R.id.cl_ctype);
        TextView cl_tat = (TextView) vi.findViewById(R.id.cl_tat);
        ImageView cl_image = (ImageView) vi.findViewById(R.id.cl_image);
        TextView caseInfo = (TextView) vi.findViewById(R.id.hod_case_info);
        final ListModel m = temporarylist.get(i);
        int color;
        // A case type seen before reuses its cached colour; otherwise the next palette colour is
        // taken, cached and the index advanced.
        if (cmap.containsKey(m.getCaseTypeId()))
            color = cmap.get(m.getCaseTypeId());
        else {
            // throws if the case type id is not numeric
            Integer.parseInt(m.getCaseTypeId().trim());
            color = Color.rgb(r[count], g[count], b[count]);
            cmap.put(m.getCaseTypeId(), color);
            count++;
            if (count > 11)
                count = 0;
        }

        title.setText(m.getAppName() + " : " + m.getMobile());

        title.setTextColor(color);
        cl_caseType.setTextColor(color);
        Title_FL.setText(m.getFilterType());
        if (m.getHoldInfo() != null) {
            caseInfo.setVisibility(View.VISIBLE);
            caseInfo.setText(m.getHoldInfo());
        } else {
            caseInfo.setVisibility(View.GONE);
        }
        cl_address.setText(m.getAddress());
        cl_caseType.setText(m.getCompanyName() + " " + m.getCaseType() );
        try {
            // Shows the TAT time without seconds, followed by the row's count, so a TAT ending in
            // 10:30:45 appears as 10:30. If parsing fails the exception is printed and cl_tat
            // keeps whatever text it held before.
            cl_tat.setText(" TAT : " + formatter1.format(formatter.parse(m.getTATTime()))
                    + "  || "+ m.getCount());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final float tt;
        // curTime stays 0 when the TAT time cannot be parsed, so such a row gets tt = 0 and falls
        // into the yellow-clock range below.
        float curTime = 0;
        Date d = null;
        try {
            d = formatter.parse(m.getTATTime());

             System.out.println(m.getTATTime()+"    TAT Date : "+d);
            // Milliseconds from now until the TAT time; negative once that time has passed.
            curTime = d.getTime() - (System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // minutes left until the TAT time
        tt = curTime / 60000;
        // Default icon, kept when no branch below picks another one.
        imageUri = "drawable/m100";
        // Only the first character of the status is checked, so any status starting with N, U or R
        // takes the timer icons.
        if(m.getStatus().charAt(0)=='N'||m.getStatus().charAt(0)=='U'||m.getStatus().charAt(0)=='R')
        {
            // Example: a TAT 30 minutes away gives tt = 30 and picks m200; 90 minutes away gives
            // m100; a TAT already passed gives a negative tt and picks m300.
            if (tt < 0) {
                cl_image.setTag(R.drawable.m300);
                imageUri = "drawable/m300";
            } else if (tt <= 60) {                      //Yellow clock
                cl_image.setTag(R.drawable.m200);
                imageUri = "drawable/m200";
            } else {
                cl_image.setTag(R.drawable.m100);
                imageUri = "drawable/m100";
            }
        }
        else
        {
            // Other statuses take their icon from the sub-status; a sub-status outside C, I, D and
            // N keeps the default.
            if (m.getSubStatus().equals("C")) {
                cl_image.setTag(R.drawable.m400);
                imageUri = "drawable/m400";
            } else if (m.getSubStatus().equals("I")) {
                cl_image.setTag(R.drawable.m401);
                imageUri = "drawable/m401";
            } else if (m.getSubStatus().equals("D")) {
                cl_image.setTag(R.drawable.m410);
                imageUri = "drawable/m410";
            } else if (m.getSubStatus().equals("N")) {
                cl_image.setTag(R.drawable.m411);
                imageUri = "drawable/m411";
            }
        }

        // Turns the chosen "drawable/name" string into a resource id at run time, looked up in the
        // application's own package.
        int resID = vi.getContext().getApplicationContext().getResources().getIdentifier(imageUri, null, vi.getContext().getApplicationContext().getPackageName());

        cl_image.setImageDrawable(vi.getContext().getResources().getDrawable(resID));
        // Clears any background colour left on a recycled image view.
        cl_image.setBackgroundColor(Color.TRANSPARENT);


        return vi;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call, so the constructor's filter and later ones share
        // no state besides the adapter fields.
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // Replaces the shown list with the result and redraws; if the cast fails the
                    // exception is printed and the old list stays.
                    temporarylist = (ArrayList<ListModel>) results.values;
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Saved before filtering so a later search knows which side was chosen.
                cView = "" + constraint;
                Log.i("survey", "Filter Called:");
                FilterResults filterResults = new FilterResults();
                ArrayList<ListModel> tempList = new ArrayList<ListModel>();

                // Only the exact constraint "C" shows rows with status "C"; any other text, empty
                // text or null shows all remaining rows, so the two other branches give the same
                // result.
                if (constraint != null && constraint.length() != 0) {

                    if (constraint != null && constraint.equals("C")) {
                        for (int position = 0; position < data.size(); position++) {
                            final ListModel m = data.get(position);
                            if (m.getStatus().equals("C"))
                                tempList.add(m);
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    } else {
                        for (int position = 0; position < data.size(); position++) {
                            final ListModel m = data.get(position);
                            if (!m.getStatus().equals("C"))
                                tempList.add(m);
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    }
                } else {
                    for (int position = 0; position < data.size(); position++) {
                        final ListModel m = data.get(position);
                        if (!m.getStatus().equals("C"))
                            tempList.add(m);
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }
                Log.i("survey", "Filter Called: " + filterResults.count);


                return filterResults;
            }
        };
        return filter;
    }

    /**
     * Searches within the side chosen by the last getFilter call, as recorded in cView.
     */
    public Filter getSearchFilter() {
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    temporarylist = (ArrayList<ListModel>) results.values;
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<ListModel> tempList = new ArrayList<ListModel>();

                // The cast requires the constraint to be a String.
                String cSearch = (String) constraint;
                if (constraint != null && constraint.length() != 0) {
                    if (constraint != null && !cView.equals("C")) {
                        for (int position = 0; position < data.size(); position++) {
                            final ListModel m = data.get(position);
                            if (!m.getStatus().equals("C")) {
                                // A row matches when the text occurs in its app name or app id
                                // ignoring case, or in its mobile or case type as typed. Text
                                // containing "-" passes this check for every row and is narrowed
                                // below.
                                if (
                                        m.getAppName().toUpperCase().contains(constraint.toString().toUpperCase())
                                                || m.getAppId().toUpperCase().contains(constraint.toString().toUpperCase())
                                                || m.getMobile().contains(constraint.toString())
                                                || m.getCaseType().contains(constraint.toString())
                                                || cSearch.contains("-")) {
                                    if (!cSearch.contains("-"))
                                        tempList.add(m);
                                    else {
                                        // Text of the form "AB-XY" keeps rows whose trimmed case
                                        // type contains "AB" and whose trimmed filter type
                                        // contains "XY"; "AB-" keeps every filter type.
                                        String[] strSearch=cSearch.split("-", -1);
                                        if(m.getCaseType().trim().contains(strSearch[0].trim())
                                                &&m.getFilterType().trim().contains(strSearch[1].trim()))
                                            tempList.add(m);
                                    }
                                }
                            }
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    } else if (cView.equals("C")) {
                        for (int position = 0; position < data.size(); position++) {
                            final ListModel m = data.get(position);
                            if (m.getStatus().equals("C")) {
                                if (
                                        m.getAppName().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                                m.getAppId().toUpperCase().contains(constraint.toString().toUpperCase())
                                                || m.getMobile().contains(constraint.toString())
                                                || m.getCaseType().contains(constraint.toString())
                                                || cSearch.contains("-")) {

                                    if (!cSearch.contains("-"))
                                        tempList.add(m);
                                    else {
                                        String[] strSearch=cSearch.split("-", -1);
                                        if(m.getCaseType().trim().contains(strSearch[0].trim())
                                                &&m.getFilterType().trim().contains(strSearch[1].trim()))
                                            tempList.add(m);
                                    }
                                }
                            }
                        }
                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    }
                    Log.i("survey", "Filter Called: " + filterResults.count);
                    return filterResults;
                } else {
                    // An empty or null search restores every row on the current side. A row on the
                    // other side is still added when cView contains its case type.
                    for (int i = 0; i < data.size(); i++) {
                        ListModel listModel = data.get(i);
                        if (!cView.equals("C") && !listModel.getStatus().equals("C"))
                            tempList.add(listModel);
                        else if (cView.equals("C") && listModel.getStatus().equals("C"))
                            tempList.add(listModel);
                        else
                        if (cView.contains(listModel.getCaseType()))
                            tempList.add(listModel);
                        else if (cSearch.contains("-")) {
                            String[] s = cSearch.split("-");
                            if (listModel.getCaseType().trim().contains(s[0].trim()) && listModel.getFilterType().trim().contains(s[1].trim()))
                                tempList.add(listModel);
                        }
                    }

                    filterResults.values = tempList;
                    filterResults.count = tempList.size();


                    return filterResults;
                }
            }
        };
        return filter;
    }

    public ListModel getSelectedItem(int position) {
        // The position indexes the filtered list, matching what getView shows.
        return temporarylist.get(position);
    }
}
