// Stand-in for Play services' OSS-licences screen (play-services-oss-licenses is not served here):
// a plain screen that shows its title.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Open source licences");
    TextView title = new TextView(this);
    title.setText(getTitle());
    setContentView(title);
  }
}
