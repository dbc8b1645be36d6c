/*
 * Renders a labelled drop-down whose options can reveal other fields of the form. The options
 * string is parsed into spinner items plus, for each item, a list of field ids kept in fieldMap.
 * When the user picks an item, the host ShowAppForm saves its data, every id listed under any item
 * is hidden, and then the ids under the picked item are shown. Hiding this control also hides
 * every id it lists. A required control left on "SELECT" turns its label red and skips both saving
 * and toggling.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class XmlGuiPickOne extends CustomField
{

	String tag = XmlGuiPickOne.class.getName();

	Spinner spinner;
	TextView label;
	/**
	 * Maps each option's text to the ids of the fields it reveals; -1 entries are skipped when
	 * hiding.
	 */
	HashMap<String, ArrayList<Integer>> fieldMap = new HashMap<String, ArrayList<Integer>>();
	public ShowAppForm parent;
	ArrayAdapter<String> aa;

	@Override
	public String toString()
	{

		// Returns the display text of the selected option only; the ids parsed with it are not
		// included.
		return spinner.getSelectedItem().toString();
	}

	public String getValue()
	{
		return spinner.getSelectedItem().toString();
	}

	public XmlGuiPickOne(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public XmlGuiPickOne(Context context, String labelTxt, String options)
	{
		super(context);
		label = new TextView(context);
		label.setText(labelTxt);

		spinner = new Spinner(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(params);
		spinner.setLayoutParams(params);

		// Entries are comma-separated, and each is an option name optionally followed by ids split
		// by ':' or ';'. For example, "SELECT,Yes:12;13,No:-1" gives the items SELECT, Yes and No,
		// and maps Yes to [12, 13] and No to [-1]. Ids must be integers or parseInt throws. A
		// repeated name overwrites the earlier id list, while both entries still appear in the
		// spinner.
		StringTokenizer st = new StringTokenizer(options, ",");
		String[] items = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			String str = st.nextToken();

			StringTokenizer st2 = new StringTokenizer(str, ":;");
			items[i] = st2.nextToken();
			ArrayList<Integer> trList = new ArrayList<Integer>();

			while (st2.hasMoreTokens())
			{
				trList.add(Integer.parseInt(st2.nextToken()));
			}
			this.fieldMap.put(items[i], trList);
			i++;
		}

		aa = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		spinner.setAdapter(aa);
		addView(label);
		addView(spinner);
	}

	@SuppressWarnings("deprecation")
	public XmlGuiPickOne(final ShowAppForm parent, String labelTxt, String options, String val, boolean enabled, int id,
			boolean dynamic, boolean require)
	{
		this(parent, labelTxt, options);
		// This must be assigned before setVisible(false) below, because hiding walks
		// parent.theForm.fields.
		this.parent = parent;
		this.Id = id;
		this.dynamic = dynamic;
		this.require = require;
		int index = 0;
		// Preselects the first option equal to val; if none matches, index 0 stays selected.
		for (int i = 0; i < aa.getCount(); i++)
		{
			if (aa.getItem(i).equals(val))
			{
				index = i;
				break;
			}

		}
		spinner.setSelection(index);
		spinner.setBackground(parent.getResources().getDrawable(R.drawable.spinnner_bg_n));

		if (!enabled )
		{

			spinner.setEnabled(false);
			spinner.setFocusable(false);
			spinner.setFocusableInTouchMode(false);
			spinner.setClickable(false);
			// This solid color replaces the drawable background set just above, marking the picker
			// as read-only.
			spinner.setBackgroundColor(Color.LTGRAY);
		}
		if (dynamic)
		{
			// Dynamic fields start hidden, together with every field they control, until another
			// selection reveals them.
			setVisible(false);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// The AdapterView parameter is named parent and shadows the field, which is why the
			// host is reached as XmlGuiPickOne.this.parent.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				String selItem = "";

				// ArrayAdapter reports the position as the item id, so id indexes aa directly; -1
				// is treated as SELECT.
				if (id != -1)
				{
					selItem = aa.getItem((int) id);
				}else{
					selItem = "SELECT";					
				}
				if(require && selItem.equalsIgnoreCase("SELECT"))
				{
					label.setTextColor(Color.RED);
					
					return;
				}

					label.setTextColor(Color.BLACK);	
					

				
				XmlGuiPickOne.this.parent.saveData();

				if (id != -1)
				{
					String itm = aa.getItem((int) id);					
					// Picking SELF copies the host's appName into every edit box named PME; the
					// second saveData then stores that value.
					if(itm!=null && itm.equals("SELF"))
					{
						for(int i=0; i<XmlGuiPickOne.this.parent.theForm.fields.size(); i++)
						{
							XmlGuiFormField field = XmlGuiPickOne.this.parent.theForm.fields.get(i);
							if(field!=null && field.name.equals("PME"))
							{
								((XmlGuiEditBox)field.obj).txtBox.setText(XmlGuiPickOne.this.parent.appName);																																
							}
						}											
					}
					
					XmlGuiPickOne.this.parent.saveData();

					System.out.println("Selected  Itm :" + itm);
					ArrayList<Integer> trList = fieldMap.get(itm);

					// Every controlled field is hidden first and the picked item's fields are
					// shown after. A field listed under several options therefore stays visible
					// when the picked option lists it.
					for (String fName : fieldMap.keySet())
					{
						ArrayList<Integer> trCurrList = fieldMap.get(fName);

						for (Integer fid : trCurrList)
						{
							if (fid == -1)
							{
								continue;
							}
							for (int i = 0; i < XmlGuiPickOne.this.parent.theForm.fields.size(); i++)
							{
								CustomField field = (CustomField) XmlGuiPickOne.this.parent.theForm.fields.get(i).obj;
								if (field.Id == fid)
								{
									field.setVisible(false);
								}
							}

						}
					}
					
					
					
					

					for (int ti : trList)
					{
						for (int i = 0; i < XmlGuiPickOne.this.parent.theForm.fields.size(); i++)
						{
							CustomField field = (CustomField) XmlGuiPickOne.this.parent.theForm.fields.get(i).obj;
							if (field.Id == ti)
							{

								field.setVisible(true);

							}
						}
					}

				}

			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		if (this.visible)
		{
			label.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.VISIBLE);
			setVisibility(VISIBLE);
		} else
		{
			label.setVisibility(View.INVISIBLE);
			spinner.setVisibility(View.INVISIBLE);
			setVisibility(GONE);
			// The hide cascades: controlled fields that are pickers hide their own dependents in
			// turn. Showing this picker again does not restore them; that waits for the next
			// selection.
			for (String curr : fieldMap.keySet())
			{
				ArrayList<Integer> trCurrList = fieldMap.get(curr);
				for (Integer fid : trCurrList)
				{
					if (fid == -1)
					{
						continue;
					}

					System.out.println(Id + " : Hiding Field Ewq Id : " + fid);
					for (int i = 0; i < parent.theForm.fields.size(); i++)
					{
						CustomField field = (CustomField) parent.theForm.fields.get(i).obj;
						if (field != null)
						{
							if (field.Id == fid)
							{
								System.out.println("Hiding Field :" + field.Id + " index : " + fid);
								field.setVisible(false);
							}
						}
					}

				}

			}

		}
	}
	
	public void requestFoc(final ScrollView sv) {		
			super.requestFocus();
			if( spinner!=null){
			spinner.requestFocus();	
			// Posting defers the scroll until the focus request has been handled; it scrolls to
			// this view's bottom edge within its parent.
			new Handler().post(new Runnable() {                                
	            @Override
	            public void run() {
	            	sv.scrollTo(0, getBottom());
	            }
	        });
		}
	}

}
