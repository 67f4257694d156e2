/*
 * Dialog-style profile editor that NewShoutActivity opens for a result. Its button stays disabled
 * until the fragment reports a defined profile; pressing it returns RESULT_OK, which makes the
 * caller send the shout again.
 */
package com.jalvemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.jalvemex.entity.UserProfile;

public class ProfileDialogActivity extends AppCompatActivity implements ProfileFragment.ProfileUpdateListener{

  private Button sendShoutOrReplyButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_dialog);
    sendShoutOrReplyButton = (Button) findViewById(R.id.send_shout_or_reply_button);
    // Starts disabled and half transparent whatever profile is stored; only onProfileUpdated
    // changes this.
    sendShoutOrReplyButton.setEnabled(false);
    sendShoutOrReplyButton.setAlpha(0.5f);
    sendShoutOrReplyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results are forwarded so the fragment's profile loader receives them.
    ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager()
            .findFragmentById(R.id.profile_fragment);
    profileFragment.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onProfileUpdated(UserProfile profile) {
    // Enabled state and alpha stay in step: 1.0 when the profile is defined, 0.5 otherwise.
    sendShoutOrReplyButton.setEnabled(profile.isDefined());
    sendShoutOrReplyButton.setAlpha(profile.isDefined()?1.0f:0.5f);
  }
}
