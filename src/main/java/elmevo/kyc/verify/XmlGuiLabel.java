/*
 * Builds a one-line form label whose styling and tap action both depend on how its text starts.
 * The constructor colors the TextView, adds a left icon and sometimes an underline, then adds it
 * to this CustomField container. On a tap, a listener re-reads the text and, by the same prefixes,
 * opens a map at the coordinates held in SurveyAppMainActivity, starts navigation to an address,
 * or opens the dialer with a number cut from the text. Showing and hiding always switch the label
 * and the container together.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XmlGuiLabel extends CustomField
{

	/**
	 * Host screen, cast from the constructor's context, so that context must be a ShowAppForm or
	 * the cast throws; every click action starts its activity through it.
	 */
	ShowAppForm parent;
	TextView label;

	public XmlGuiLabel(Context context, String labelTxt)
	{
		super(context);
		parent = (ShowAppForm) context;
		label = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(params);
		label.setText(labelTxt);
		
		// The prefix checks use exact, case-sensitive startsWith, so spacing matters: "Mobile  : "
		// needs two spaces before the colon. A label matching no prefix keeps default styling but
		// still gets the click listener.
		if(labelTxt!=null && labelTxt.startsWith("Alt Mobile :"))
		{
			label.setTextColor(Color.BLUE);		
			label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_new, 0, 0, 0);
			
		    label.setGravity(Gravity.CENTER_VERTICAL);
			label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			
		}
		
		if(labelTxt!=null && labelTxt.startsWith("GPS Location"))
		{
			label.setTextColor(Color.RED);		
			label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gps_fixed, 0, 0, 0);
		    label.setGravity(Gravity.CENTER_VERTICAL);
			label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
						
		}
		
		if(labelTxt!=null && labelTxt.startsWith("Address"))
		{
			label.setTextColor(Color.DKGRAY);		
			label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.maps_and_flags, 0, 0, 0);
		    label.setGravity(Gravity.CENTER_VERTICAL);		
			label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		
		if(labelTxt!=null && labelTxt.startsWith("Client Name:"))
		{
			label.setTextColor(Color.BLUE);		
			label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_about, 0, 0, 0);

            label.setGravity(Gravity.CENTER_VERTICAL);
			// The current flags are passed back unchanged, so Client Name and Mobile labels are
			// not underlined.
			label.setPaintFlags(label.getPaintFlags() );
		}
		
		if(labelTxt!=null && labelTxt.startsWith("Mobile  : "))
		{
			
			label.setTextColor(Color.BLUE);		
			label.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);

            label.setGravity(Gravity.CENTER_VERTICAL);
			label.setPaintFlags(label.getPaintFlags() );
			
		}
			
		label.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
                String phone = "";
                String mobNo="";
				try
				{
					String text = label.getText().toString();
					if (text != null && !text.equals("") )
					{
						if (text.startsWith("GPS Location"))
						{
							// The coordinates are read from static fields at tap time, not when
							// the label is built.
							Uri gmmIntentUri = Uri.parse("geo:"+SurveyAppMainActivity.lat+","+SurveyAppMainActivity.longt);

                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
							mapIntent.setPackage("com.google.android.apps.maps");
							parent.startActivity(mapIntent);
							return;
						}
						if (text.startsWith("Address"))
						{
							// Keeps only the text between the first and second colon, so "Address:
							// 12 Main St" gives " 12 Main St". With nothing after the colon, the
							// index lookup throws and the outer catch turns the tap into a no-op.
							String ad=text.split(":")[1];
							Uri intentUri = Uri.parse("google.navigation:q="+ "," + Uri.encode(ad+","));
							Intent i = new Intent(Intent.ACTION_VIEW, intentUri);
							i.setPackage("com.google.android.apps.maps");
							parent.startActivity(i);
							return;
						}
						if(text.startsWith("Alt Mobile :"))
						{
							// Only the first comma-separated number is dialed: "Alt Mobile :111,
							// 222" yields " 111", which is trimmed to "111".
							String str = text.substring(text.indexOf(":")+1);
							System.out.println("Mobile Txt:"+str);
							if(str.contains(","))
							{
									phone = str.split(",")[0];								
							}else
							{
								phone=str;
							}
							
							System.out.println("Sel Mobile Txt:"+phone);
							
							if(phone.equals("")){
								return;
							}
							
							phone= phone.trim();							
							Intent callIntent= new Intent(Intent.ACTION_DIAL);
							callIntent.setData(Uri.parse("tel:"+phone));
							
					        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                            parent.startActivity(callIntent);
							return;
						}
						
						// This fallback covers every other label: keep the text after the first
						// colon, cut it at the first "(", then trim. For example, "Mobile  :
						// 9876543210 (Home)" becomes "9876543210".
						if (text.contains(":"))
						{
							text = text.substring(text.indexOf(":") + 1);
						}
						if(text.contains("("))
						{
							mobNo=text.substring(0,text.indexOf("(")); 
						}else
						{
							mobNo=text;
						}
						
					Intent callIntent = null;
					mobNo=mobNo.trim();						
						//try parse for numeric
						try
						{
							// The parse result is discarded; it only serves as a numeric check.
							// Text such as a name fails, and the tap then does nothing.
							Long.parseLong(mobNo);

							 callIntent =  new Intent(Intent.ACTION_DIAL);
						     callIntent.setData(Uri.parse("tel:"+ mobNo));
						     callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						     parent.startActivity(callIntent); 
						} catch (NumberFormatException e) {							
							return;
						} 
					     
				
					}

				} catch (Exception e)
				{
				}
			}

		});
		addView(label);
	}

	public XmlGuiLabel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Hidden uses GONE, so the row takes no space in the form layout.
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
		if (this.visible)
		{
			label.setVisibility(View.VISIBLE);
			setVisibility(VISIBLE);
		} else
		{
			label.setVisibility(View.GONE);
			setVisibility(GONE);
		}
	}

}
