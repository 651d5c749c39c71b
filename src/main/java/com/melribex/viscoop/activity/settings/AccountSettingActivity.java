/*
 * Lets me edit my account: the picture, the bio, the channel title and category, plus logout and
 * withdrawal. onCreate reads my id, builds an API client with both cookie interceptors, and binds
 * the views and listeners in setupWidgets. Only then does it start loadMyInformation, whose
 * response writes into those views. Each edit goes to the server as soon as it is made and
 * showResult shows a saved or failed toast, while logout and withdrawal clear the session through
 * NewSignInActivity on HTTP 200. A picture change takes two calls: an upload that returns the
 * stored name, then a change call that adopts that name.
 */
package com.melribex.viscoop.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melribex.viscoop.Constant;
import com.melribex.viscoop.R;
import com.melribex.viscoop.activity.newLogin.NewSignInActivity;
import com.melribex.viscoop.model.Chanlist;
import com.melribex.viscoop.model.OnlySuccess;
import com.melribex.viscoop.model.UploadImage;
import com.melribex.viscoop.model.User;
import com.melribex.viscoop.retrofit.AddCookiesInterceptor;
import com.melribex.viscoop.retrofit.ApiUtils;
import com.melribex.viscoop.retrofit.ReceivedCookiesInterceptor;
import com.melribex.viscoop.retrofit.ViscoopAPI;
import com.melribex.viscoop.util.RoundedThumb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account settings, opened from the settings list (extra "fromSetting" true) and from the profile
 * tab's header (false): the profile picture, the bio, the channel's title and category, logging
 * out and withdrawing. Each change is sent at once and its result shown as a toast.
 */
public class AccountSettingActivity extends AppCompatActivity {

    /**
     * The request code that ties the picker started by the picture button to its result in
     * onActivityResult.
     */
    private static final int PICK_PICTURE = 7001;

    private ViscoopAPI viscoopAPI;
    private String myId;

    private RoundedThumb profileImageView;
    private TextView nicknameTextView;
    private EditText bioEditText;
    private EditText titleEditText;
    private RadioGroup categoryGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.fragment_app_config_text1);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // My id, used to load my info and to build the picture path.
        myId = getSharedPreferences("viscoop", MODE_PRIVATE).getString("myId", "");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new AddCookiesInterceptor(this));
        builder.addInterceptor(new ReceivedCookiesInterceptor(this));
        viscoopAPI = ApiUtils.getViscoopApi(builder.build());

        // setupWidgets must run first, because the info response writes into the fields it
        // assigns.
        setupWidgets();
        loadMyInformation();
    }

    private void setupWidgets() {
        profileImageView = findViewById(R.id.profileImageView);
        nicknameTextView = findViewById(R.id.nicknameTextView);
        bioEditText = findViewById(R.id.bioEditText);
        titleEditText = findViewById(R.id.titleEditText);
        categoryGroup = findViewById(R.id.categoryGroup);

        findViewById(R.id.pictureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
            }
        });

        findViewById(R.id.bioSaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field's current text, an empty text included.
                viscoopAPI.changeBio(bioEditText.getText().toString()).enqueue(new ResultToast());
            }
        });

        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This listener fires on every change of the checked button and sends the new
                // category at once. The call returns a plain String, so success is judged by HTTP
                // 200 alone; any other code or a failure shows the failed toast.
                viscoopAPI.changeCategory(category()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        showResult(response.code() == 200);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        showResult(false);
                    }
                });
            }
        });

        findViewById(R.id.titleSaveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is sent together with the category checked at that moment, or "" if
                // none is checked.
                viscoopAPI.changeTitle(titleEditText.getText().toString(), category()).enqueue(new ResultToast());
            }
        });

        findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viscoopAPI.logout().enqueue(new Callback<Chanlist>() {
                    @Override
                    public void onResponse(Call<Chanlist> call, Response<Chanlist> response) {
                        if (response.code() == 200) {
                            NewSignInActivity.clearSessionAndRestart(AccountSettingActivity.this);
                        } else {
                            showResult(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Chanlist> call, Throwable t) {
                        showResult(false);
                    }
                });
            }
        });

        findViewById(R.id.withdrawButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal needs a confirmation: cancel just closes the dialog, and only the
                // positive button calls withdraw.
                new AlertDialog.Builder(AccountSettingActivity.this)
                        .setMessage(R.string.account_withdraw_confirm)
                        .setNegativeButton(R.string.l4_cancel, null)
                        .setPositiveButton(R.string.broadcasting_activity_dialog3, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                withdraw();
                            }
                        })
                        .show();
            }
        });
    }

    /** The checked category ("social" or "game"), or "" when none is checked. */
    private String category() {
        int checked = categoryGroup.getCheckedRadioButtonId();
        // With the game button checked this returns "game". After the group is cleared,
        // getCheckedRadioButtonId gives -1, which matches neither id, so "" is returned.
        return checked == R.id.socialRadio ? "social" : checked == R.id.gameRadio ? "game" : "";
    }

    private void loadMyInformation() {
        // Fills the nick, bio, title and picture only when success is 1; the category buttons are
        // not set from this response.
        viscoopAPI.getUserInfo(myId).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.body() != null && response.body().getSuccess() == 1) {
                    User user = response.body();
                    nicknameTextView.setText(user.getNick());
                    bioEditText.setText(user.getBio());
                    titleEditText.setText(user.getTitle());
                    showPicture(user.getPic());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showPicture(String pic) {
        // The picture name is joined to a path made from my id.
        Glide.with(this).load("https://fd.example/propic/" + myId + "/" + pic)
                .apply(RequestOptions.centerCropTransform()).into(profileImageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no URI, is ignored without a message.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPicture(data.getData());
        }
    }

    /** Uploads the picked picture, then makes the number the server kept it under the shown one. */
    private void uploadPicture(Uri uri) {
        // Reads the whole picture into memory in 8192-byte chunks; the loop ends when read returns
        // 0 or -1. A read error shows the failed toast, and nothing is uploaded.
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        } catch (IOException e) {
            showResult(false);
            return;
        }
        // Sent as form field "image" with the file name "propic.jpg", whatever the picked file's
        // real name or format.
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", "propic.jpg",
                RequestBody.create(MediaType.parse("image/*"), bytes));
        // The full upload URL is passed in, built from Constant.BASE_URL.
        viscoopAPI.uploadProfileImage(Constant.BASE_URL + "/s/upload/propic", part).enqueue(new Callback<UploadImage>() {
            @Override
            public void onResponse(Call<UploadImage> call, Response<UploadImage> response) {
                // A missing body or a success other than 1 stops here, so the change call is never
                // made.
                if (response.body() == null || response.body().success != 1) {
                    showResult(false);
                    return;
                }
                final String pic = response.body().pic;
                // The subclass keeps ResultToast's toast through super and adds a refresh. The
                // shown picture switches to the new name only when this second call also succeeds,
                // so a failure keeps the old picture on screen.
                viscoopAPI.changeProfileImage(Constant.BASE_URL + "/s/change/propic?pic=" + pic).enqueue(new ResultToast() {
                    @Override
                    public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
                        super.onResponse(call, response);
                        if (response.body() != null && response.body().getSuccess() == 1) showPicture(pic);
                    }
                });
            }

            @Override
            public void onFailure(Call<UploadImage> call, Throwable t) {
                showResult(false);
            }
        });
    }

    private void withdraw() {
        viscoopAPI.withdraw().enqueue(new Callback<Chanlist>() {
            @Override
            public void onResponse(Call<Chanlist> call, Response<Chanlist> response) {
                // On 200 the withdrawn toast is shown, and then the session is cleared and the app
                // restarted.
                if (response.code() == 200) {
                    Toast.makeText(AccountSettingActivity.this, R.string.account_withdrawn, Toast.LENGTH_SHORT).show();
                    NewSignInActivity.clearSessionAndRestart(AccountSettingActivity.this);
                } else {
                    showResult(false);
                }
            }

            @Override
            public void onFailure(Call<Chanlist> call, Throwable t) {
                showResult(false);
            }
        });
    }

    /**
     * The outcome of each edit, logout and withdrawal error ends here: true shows the saved
     * message, false the failed one.
     */
    private void showResult(boolean done) {
        Toast.makeText(this, done ? R.string.account_saved : R.string.account_failed, Toast.LENGTH_SHORT).show();
    }

    /** Shows whether an OnlySuccess call succeeded. */
    private class ResultToast implements Callback<OnlySuccess> {
        @Override
        public void onResponse(Call<OnlySuccess> call, Response<OnlySuccess> response) {
            // Success needs a body whose success is 1. Retrofit gives a null body for a non-2xx
            // status, so HTTP errors also count as failures.
            showResult(response.body() != null && response.body().getSuccess() == 1);
        }

        @Override
        public void onFailure(Call<OnlySuccess> call, Throwable t) {
            showResult(false);
        }
    }
}
