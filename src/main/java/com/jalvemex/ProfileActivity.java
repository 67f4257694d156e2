/*
 * Hosts the profile editor fragment under a toolbar whose up arrow closes the screen. Activity
 * results are passed on to that fragment, and the profile-updated callback is left empty.
 */
package com.jalvemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalvemex.entity.UserProfile;

public class ProfileActivity extends AppCompatActivity implements ProfileFragment.ProfileUpdateListener{

  private Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
    configToolBar();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The fragment is found by R.id.profile_fragment in activity_profile and receives every
    // result, so its profile loader gets its callback.
    ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager()
            .findFragmentById(R.id.profile_fragment);
    profileFragment.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void configToolBar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);

    if (toolbar != null) {
      setSupportActionBar(toolbar);
      ActionBar ab = getSupportActionBar();
      ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setTitle(R.string.toolbar_title_profile);
    }
  }

  @Override
  public void onProfileUpdated(UserProfile profile) {

  }
}
