/*
 * Shows and edits the user's profile, a username and picture urls kept through
 * PreferencesDataSource. The username is changed in a text dialog; the picture is fetched with
 * facebookProfileLoader or cleared. Each change reloads the view, saves the profile and notifies
 * the host through ProfileUpdateListener, which onAttach requires the host to implement. The host
 * activity must pass onActivityResult on so the loader gets its result.
 */
package com.jalvemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvemex.entity.UserProfile;
import com.jalvemex.preferences.PreferencesDataSource;
import com.jalvemex.profile.FacebookProfileLoader;
import com.jalvemex.profile.FacebookProfileLoaderListener;
import com.jalvemex.utils.CircleTransform;
import com.jalvemex.utils.Utils;
import com.melnykov.fab.FloatingActionButton;

public class ProfileFragment extends Fragment {

  private PreferencesDataSource preferencesDataSource;
  private ImageView userPicture;
  private TextView usernameTextView;
  private FacebookProfileLoader facebookProfileLoader;
  private ImageButton editUsernameButton;
  private FloatingActionButton loadPictureFab;
  private ProfileUpdateListener listener;
  private UserProfile profile;
  private View pictureLoading;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.profile_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The data source and loader are created here, before onResume and onDestroy use the loader.
    preferencesDataSource = new PreferencesDataSource(view.getContext());
    facebookProfileLoader = new FacebookProfileLoader(getActivity());
    facebookProfileLoader.configPermissions();
    findViews(view);
    configButtons();
    // Read before reloadView, which reads profile.
    profile = preferencesDataSource.getUserProfile();
    reloadView();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Fails at attach time instead of on the first save.
    if (!(context instanceof ProfileUpdateListener)) {
      throw new ClassCastException(context.toString()
              + " must implement ProfileFragment.ProfileUpdateListener");
    }
    listener = (ProfileUpdateListener) context;
  }

  @Override
  public void onResume() {
    super.onResume();
    facebookProfileLoader.setUp();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    facebookProfileLoader.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    facebookProfileLoader.clean();
  }

  private void findViews(View view) {
    userPicture = (ImageView) view.findViewById(R.id.user_picture);
    loadPictureFab = (FloatingActionButton) view.findViewById(R.id.load_picture_fab);
    pictureLoading = view.findViewById(R.id.picture_loading);
    usernameTextView = (TextView) view.findViewById(R.id.user_name);
    editUsernameButton = (ImageButton) view.findViewById(R.id.edit_user_name_button);
  }

  private void configButtons() {
    editUsernameButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onEditUsernameClick();
      }
    });
    usernameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onEditUsernameClick();
      }
    });
    loadPictureFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showChoosePictureSourceDialog();
      }
    });
  }

  private void onEditUsernameClick() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.profile_username_dialog_title);
    final View dialogLayout = View.inflate(getActivity(), R.layout.profile_user_name_dialog, null);
    builder.setView(dialogLayout);
    // Pre-fills the field with the current name; append leaves the cursor after it.
    if (!Utils.isEmpty(profile.getUsername())) {
      ((EditText) dialogLayout.findViewById(R.id.user_name)).append(profile.getUsername());
    }
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Stores the text as typed, which can be an empty string, then refreshes the view and
        // saves.
        profile.setUsername(((EditText) ((AlertDialog) dialog).findViewById(R.id
                .user_name)).getText().toString());
        reloadView();
        saveProfile();
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    Dialog dialog = builder.create();
    // Opens the soft keyboard as soon as the dialog appears.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
  }

  private void reloadView() {
    usernameTextView.setText(profile.getUsername());
    // Uses the large picture url; an empty one shows the default drawable instead.
    if (!Utils.isEmpty(profile.getLargePictureUrl())) {
      pictureLoading.setVisibility(View.VISIBLE);
      Glide.with(this).load(profile.getLargePictureUrl()).listener(new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
          pictureLoading.setVisibility(View.GONE);
          // Returning false lets Glide go on handling the result; this listener only hides the
          // spinner.
          return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
          pictureLoading.setVisibility(View.GONE);
          return false;
        }
      }).placeholder(R.drawable.user_default_picture).transform(new CircleTransform(getContext())).into(userPicture);
    } else {
      Glide.with(this).load(R.drawable.user_default_picture).transform(new CircleTransform(getContext())).into(userPicture);
    }
  }

  private void saveProfile() {
    // Saved before notifying, so the listener gets a profile that is already stored.
    preferencesDataSource.saveUserProfile(profile);
    listener.onProfileUpdated(profile);
  }

  private void showChoosePictureSourceDialog() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
    dialogBuilder.setTitle(getString(R.string.profile_select_picture));
    dialogBuilder.setView(R.layout.profile_picture_options);
    // The option buttons are looked up on the shown dialog, after its layout has been inflated.
    final AlertDialog dialog = dialogBuilder.show();
    dialog.findViewById(R.id.fb_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        facebookProfileLoader.load(getFacebookProfileLoaderListener());
        pictureLoading.setVisibility(View.VISIBLE);
        dialog.dismiss();
      }
    });
    dialog.findViewById(R.id.no_picture_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing both urls makes reloadView fall back to the default picture.
        profile.setPictureUrls(null, null);
        reloadView();
        saveProfile();
        dialog.dismiss();
      }
    });
  }

  private FacebookProfileLoaderListener getFacebookProfileLoaderListener() {
    return new FacebookProfileLoaderListener() {
      @Override
      public void onSuccess(UserProfile facebookProfile) {
        pictureLoading.setVisibility(View.GONE);
        // An empty picture url leaves the profile unchanged, though it is still reloaded and
        // saved.
        if (!Utils.isEmpty(facebookProfile.getPictureUrl())) {
          // With no username yet, the loaded profile replaces the local one entirely; otherwise
          // only its two picture urls are copied and the username is kept.
          if (Utils.isEmpty(profile.getUsername())) {
            profile = facebookProfile;
          } else {
            profile.setPictureUrls(facebookProfile.getPictureUrl(), facebookProfile.getLargePictureUrl());
          }
        }
        reloadView();
        saveProfile();
      }

      @Override
      public void onError() {
        // On error only the spinner is hidden, and the profile is left as it was.
        pictureLoading.setVisibility(View.GONE);
      }
    };
  }

  /**
   * Callback the host activity must implement; it is called after each save with the saved
   * profile.
   */
  public interface ProfileUpdateListener {
    public void onProfileUpdated(UserProfile profile);
  }
}
