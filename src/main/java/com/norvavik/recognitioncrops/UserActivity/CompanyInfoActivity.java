/*
 * Shows the app's version name from AppVersionHelper, and closes when the return text is tapped.
 */
package com.norvavik.recognitioncrops.UserActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.norvavik.recognitioncrops.R;
import com.norvavik.recognitioncrops.util.AppVersionHelper;

public class CompanyInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        TextView versionView = findViewById(R.id.tvVersonCode);
        // The name is shown exactly as returned, with no prefix added.
        String versionName = AppVersionHelper.getVersionName(CompanyInfoActivity.this);
        versionView.setText(versionName);
        TextView returnView = findViewById(R.id.tvComInfoRetrun);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen started this one.
                CompanyInfoActivity.this.finish();
            }
        });
    }
}
