/*
 * Hosts SignInFragment for the URL passed in the "url" extra. SsoLoginActivity starts this screen
 * for a result with request code 1001. The fragment is added only on first creation, under the tag
 * "SocialMediaLoginFragment".
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.drivesso.SignInFragment;

public class SocialMediaLoginScreen extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.social_media_login_screen);
    // A recreated screen gets its sign-in fragment back from the fragment manager.
    if (savedInstanceState != null) return;

    Intent intent = getIntent();
    // A missing extra gives null, which is handed to newInstance unchanged.
    String url = intent.getStringExtra("url");
    getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.media_login_container, SignInFragment.newInstance(url),
            "SocialMediaLoginFragment").commit();

  }

}
