/*
 * Shows a contact screen whose four clickable views each start a different outside action from
 * onClick: a feedback email carrying the typed text, a phone dial, a web page in a Custom Tab, or
 * a blank mail compose. Back closes the screen with a slide animation.
 */
package elmevo.kyc.verify;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private CustomTabsIntent.Builder intentBuilder;
    private CustomTabsIntent customTabsIntent;
    private EditText et_desc_contact;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contatc_us);
        findViewById(R.id.tv_mobile_contact_us).setOnClickListener(this);
        findViewById(R.id.tv_website_contact_us).setOnClickListener(this);
        findViewById(R.id.tv_email_contact_us).setOnClickListener(this);
        // Kept as a field so the send button reads the text as it is when tapped.
        et_desc_contact = (EditText) findViewById(R.id.et_desc_contact);

        findViewById(R.id.btn_send_feedback_contact).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the slide animation applies to this screen closing.
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_feedback_contact:
                // ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle
                // email; the typed text becomes the body.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact_a@support.example", "contact_b@support.example","contact_c@support.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "User Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, et_desc_contact.getText().toString());

                // With no app to handle the intent startActivity throws, which is shown as a toast
                // instead of ending the screen.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(HelpActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_mobile_contact_us:
                // Dials the number from the number_ string resource through AppUtility.
                AppUtility au = new AppUtility();
                au.dialUpNoumber(this.getResources().getString(R.string.number_),this);
                break;
            case R.id.tv_website_contact_us:
                // A new builder is made on every tap, so colour and animations are set again each
                // time.
                intentBuilder = new CustomTabsIntent.Builder();
                intentBuilder.setToolbarColor(ContextCompat.getColor(HelpActivity.this, R.color.colorPrimary));
                intentBuilder.setExitAnimations(HelpActivity.this, R.anim.slide_in_left, R.anim.slide_out_left);
                intentBuilder.setStartAnimations(HelpActivity.this, R.anim.slide_out_left, R.anim.slide_in_left);
                customTabsIntent = intentBuilder.build();
                customTabsIntent.launchUrl(HelpActivity.this, Uri.parse(this.getResources().getString(R.string.www_palmsmaintenance_com)));
                break;
            case R.id.tv_email_contact_us:
                // ACTION_SENDTO with a mailto URI opens a compose screen addressed to the same
                // recipients, with no subject or body filled in.
                Intent emailIntent1 = new Intent(Intent.ACTION_SENDTO);
                emailIntent1.setData(Uri.parse("mailto: contact_a@support.example,contact_b@support.example,contact_c@support.example"));
                startActivity(Intent.createChooser(emailIntent1, "Send Query!"));
                break;
        }
    }
}
