/*
 * A labelled text field whose keyboard type and starting text are chosen by a datatype code. While
 * it is required and blank, its label is red and starts with "* ". Each edit that leaves it valid
 * asks the hosting ShowAppForm to save data, so the constructor needs that activity as its
 * context. Callers read and write the text through getValue, setValue or toString, and requestFoc
 * focuses the box and scrolls it into view.
 */
package elmevo.kyc.verify;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dynamic custom form field (text input).
 */

public class XmlGuiEditBox extends CustomField {

    TextView label;
    EditText txtBox;
    String type = "ST";
    /**
     * Set by casting the context, so building this field from any other context throws
     * ClassCastException.
     */
    ShowAppForm parent;

    public XmlGuiEditBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XmlGuiEditBox(Context ctx, String displayText, String attName, String datatype, boolean editable, int Id,
                         boolean dynamic, boolean require) {
        super(ctx);
        parent = (ShowAppForm) ctx;
        type = datatype;
        this.require = require;
        this.Id = Id;
        this.dynamic = dynamic;

        label = new TextView(ctx);
        label.setText(displayText + " : ");

        txtBox = new EditText(ctx);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(param);
        txtBox.setLayoutParams(param);

        // attName becomes the starting text; a "DT" field replaces it with today's date in
        // yyyy-MM-dd form.
        txtBox.setText(attName);
        // Codes are compared after trimming, and only "DT" ignores case, so a code like "st"
        // matches no branch and keeps the default EditText settings.
        if (datatype.trim().equals("ST")) {
            txtBox.setSingleLine(true);
        } else if (datatype.trim().equals("VN")) {
            txtBox.setSingleLine(true);
            // "VN" allows signed whole numbers, while "AE" below also allows a decimal point.
            txtBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (datatype.trim().equals("MT")) {
            txtBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else if (datatype.trim().equals("AE")) {
            txtBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (datatype.trim().equals("EM")) {
            txtBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (datatype.trim().equalsIgnoreCase("DT")) {
            txtBox.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            txtBox.setText(sdf.format(d));
        }

        addView(label);
        addView(txtBox);
        // The watcher is added after the starting text is set, so building the field never calls
        // saveData.
        txtBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setValue calls. A blank required field turns
                // red, while any other edit, even a blank one on an optional field, turns the
                // label black and triggers parent.saveData().
                if (require && (txtBox.getText().toString().trim().equals(""))) {

                    label.setTextColor(Color.RED);
                    String displayText = label.getText().toString();
                    // mark the label as required only once
                    if (!displayText.startsWith("* ")) {
                        label.setText("* " + displayText);
                    }
                } else {
                    label.setTextColor(Color.BLACK);
                    parent.saveData();
                }
            }
        });

        if (!editable) {
            // Read-only fields cannot take focus and get a grey background instead of the rounded
            // editable shape.
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);

            txtBox.setFocusable(false);
            txtBox.setFocusableInTouchMode(false);

            txtBox.setBackgroundColor(Color.LTGRAY);
            txtBox.setPadding(15, 0, 0, 2);
        } else {
            txtBox.setBackground(getResources().getDrawable(R.drawable.rounds_shape_two));
            txtBox.setPadding(15, 0, 0, 2);

            // Same required check as the watcher, run once at build time; the label here is still
            // fresh, so the "* " prefix is added without checking.
            if (require && (txtBox.getText().toString().trim().equals(""))) {

                label.setTextColor(Color.RED);
                String labelText = label.getText().toString();
                label.setText("* " + labelText);

                return;
            }

            label.setTextColor(Color.BLACK);
        }

        if (dynamic) {
            setVisible(false);
        }
    }

    @Override
    public void setVisible(boolean viz) {
        visible = viz;
        if (visible) {
            label.setVisibility(View.VISIBLE);
            txtBox.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
            txtBox.setVisibility(View.GONE);
            setVisibility(View.GONE);
        }
    }

    public void makeNumeric() {
        // Replaces the input-type keyboard with one that accepts digits, a sign and a decimal
        // point.
        DigitsKeyListener keyListener = new DigitsKeyListener(true, true);
        txtBox.setKeyListener(keyListener);
    }

    public String getValue() {
        return txtBox.getText().toString();
    }

    public void setValue(String val) {
        txtBox.setText(val);
    }

    @Override
    public String toString() {
        return txtBox.getText().toString();
    }

    void requestFoc(final ScrollView sv) {
        super.requestFocus();

        if (txtBox == null) {

        } else {
            txtBox.requestFocus();
            // The scroll is posted so it runs after the pending focus and layout pass, when
            // txtBox.getBottom() reflects its placed position. new Handler() uses the calling
            // thread's looper, so this must be called on the UI thread.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    sv.scrollTo(0, txtBox.getBottom());

                }
            });
        }
    }

}
