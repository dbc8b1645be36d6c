/*
 * Provides a drop-down form field hosted by a NewUserDocxActivity, with the same option parsing
 * and show/hide rules as XmlGuiPickOne. Each option may carry field ids. Selecting an option saves
 * the host's data, hides every id named by any option, then shows the selected option's ids. A
 * required control left on "SELECT" is marked with a red label and does nothing else.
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

public class XmlGuiPickTwo extends CustomField
{

	String tag = XmlGuiPickOne.class.getName();

	Spinner spinner;
	TextView label;
	/**
	 * Maps each option to the ids of the fields it reveals; both the selection listener and
	 * setVisible read it.
	 */
	HashMap<String, ArrayList<Integer>> fieldMap = new HashMap<String, ArrayList<Integer>>();
	public NewUserDocxActivity parent;
	ArrayAdapter<String> aa;

	@Override
	public String toString()
	{

		return spinner.getSelectedItem().toString();
	}

	public String getValue()
	{
		return spinner.getSelectedItem().toString();
	}

	public XmlGuiPickTwo(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public XmlGuiPickTwo(Context context, String labelTxt, String options)
	{
		super(context);
		label = new TextView(context);
		label.setText(labelTxt);

		spinner = new Spinner(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(params);
		spinner.setLayoutParams(params);

		// Entries split on ',' and ids within an entry split on ':' or ';': "A:5;6,B" gives A→[5,
		// 6] and B→[]. A non-integer id makes the constructor throw.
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
	public XmlGuiPickTwo(final NewUserDocxActivity parent, String labelTxt, String options, String val, boolean enabled, int id,
			boolean dynamic, boolean require)
	{
		this(parent, labelTxt, options);
		// Assigned before setVisible(false) runs, because that method reads parent.theForm.
		this.parent = parent;
		this.Id = id;
		this.dynamic = dynamic;
		this.require = require;
		int index = 0;
		// Falls back to the first option when val matches none.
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


		// A disabled picker cannot be opened or focused, and its grey color overrides the drawable
		// set above.
		if (!enabled )
		{

			spinner.setEnabled(false);
			spinner.setFocusable(false);
			spinner.setFocusableInTouchMode(false);
			spinner.setClickable(false);
			spinner.setBackgroundColor(Color.LTGRAY);
		}
		if (dynamic)
		{
			setVisible(false);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			// The parameter is named adp, so parent here refers to the final constructor argument,
			// the same host as this.parent.
			public void onItemSelected(AdapterView<?> adp, View view, int position, long id)
			{
				String selItem = "";

				if (id != -1)
				{
					selItem = aa.getItem((int) id);
				}else{
					selItem = "SELECT";					
				}
				// A required picker left on SELECT gets a red label, and the method returns before
				// saving or changing any visibility.
				if(require && selItem.equalsIgnoreCase("SELECT"))
				{
					label.setTextColor(Color.RED);
					
					return;
				}
				label.setTextColor(Color.BLACK);	

				
				parent.saveData();

				if (id != -1)
				{
					String itm = aa.getItem((int) id);
					// SELF fills every PME edit box with the host's appName; the following
					// saveData stores it.
					if(itm!=null && itm.equals("SELF"))
					{
						for(int i=0; i<parent.theForm.fields.size(); i++)
						{
							XmlGuiFormField field = parent.theForm.fields.get(i);
							if(field!=null && field.name.equals("PME"))
							{
								((XmlGuiEditBox)field.obj).txtBox.setText(parent.appName);															
							}
						}												
					}
					
					parent.saveData();


					System.out.println("Selected  Itm :" + itm);
					ArrayList<Integer> trList = fieldMap.get(itm);

					// All controlled fields are hidden before the picked option's fields are
					// shown. Reversing these loops would hide fields the selection had just
					// revealed.
					for (String fName : fieldMap.keySet())
					{
						ArrayList<Integer> trCurrList = fieldMap.get(fName);

						for (Integer fid : trCurrList)
						{
							if (fid == -1)
							{
								continue;
							}
							for (int i = 0; i < parent.theForm.fields.size(); i++)
							{
								CustomField field = (CustomField) parent.theForm.fields.get(i).obj;
								if (field.Id == fid)
								{
									field.setVisible(false);
								}
							}

						}
					}

					for (int ti : trList)
					{
						for (int i = 0; i < parent.theForm.fields.size(); i++)
						{
							CustomField field = (CustomField) parent.theForm.fields.get(i).obj;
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
			// Hiding this picker hides everything it controls, and a controlled picker then hides
			// its own dependents. A later setVisible(true) leaves them hidden.
			for (String curr : fieldMap.keySet())
			{
				ArrayList<Integer> trCurrList = fieldMap.get(curr);
				for (Integer fid : trCurrList)
				{
					if (fid == -1)
					{
						continue;
					}

					for (int i = 0; i < parent.theForm.fields.size(); i++)
					{
						CustomField field = (CustomField) parent.theForm.fields.get(i).obj;
						if (field != null)
						{
							if (field.Id == fid)
							{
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
			// The scroll is posted so it runs after the focus request has been handled, bringing
			// the picker's bottom edge into view.
			new Handler().post(new Runnable() {                                
	            @Override
	            public void run() {
	            	sv.scrollTo(0, getBottom());
	            }
	        });
		}
	}

}
