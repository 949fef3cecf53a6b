/*
 * Inflates the help screen, fills in a version label and wires a feedback button that opens a
 * chooser for writing an email with a preset recipient and subject. The two view fields are filled
 * by ButterKnife.bind, so they can be used only after that call in onCreateView.
 */
package com.tapadoo.mydublinbus.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tapadoo.mydublinbus.R;

public class HelpFragment extends Fragment{

    @BindView(R.id.btnFeedback) Button btnFeedback;
    @BindView(R.id.tvVersion) TextView tvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_help, container, false);

        // Must run before tvVersion and btnFeedback are touched, because until bind fills them
        // both fields are null.
        ButterKnife.bind(this, v);

        // The version resource is a format string, and the literal passed here fills its
        // placeholder.
        tvVersion.setText(getString(R.string.version, "2.0.6140"));

        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String [] addresses;
                String subject;
                Intent intent = new Intent(Intent.ACTION_SENDTO);

                addresses = new String[] { "feedback@app.example" };
                subject = "Feedback on MyDublinBus (Android)";
                // ACTION_SENDTO with a bare mailto: URI limits the matching apps to those that
                // handle mailto links, while the recipient and subject travel as extras.
                intent.setData(Uri.parse("mailto:"));

                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                // resolveActivity returns null when no installed app handles the intent, and
                // skipping startActivity then avoids an ActivityNotFoundException.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, "Send Email Using :"));
                }
            }
        });

        return v;
    }
}
