/*
 * A bottom-sheet sign-in form that fills in the saved email, checks the input and connectivity,
 * then shows a blocking LoadingDialog. It posts the email and password as a URL-encoded form to
 * G.API_URL through the shared G.requestQueue. The reply's "auth" field picks the outcome. On
 * "true" the site path and pages array go into G's static fields, the email is saved and
 * SignInActivity.signInActivity shows the pages; the other known values each show an error toast.
 * handleSSLHandshake runs on every view creation and replaces the process-wide default HTTPS
 * socket factory.
 */
package project.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.smahdiz.sosme.R;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;

import project.activity.SignInActivity;
import project.helper.CustomToast;
import project.main.G;

public class LoginDialog extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_login, container, false);

        final Button btn_signin = v.findViewById(R.id.btn_signin);
        final EditText edt_email = v.findViewById(R.id.edt_email);
        final EditText edt_password = v.findViewById(R.id.edt_password);
        // Fills in the email saved after the last sign-in that returned pages; the field stays
        // empty when none was saved.
        edt_email.setText(G.shared.getString("email", ""));
        // This changes the default factory for every HttpsURLConnection in the process, not only
        // for this dialog.
        handleSSLHandshake();
        btn_signin.setOnClickListener(view -> {
            // The email must be non-empty and the password at least 8 characters, so a 7-character
            // password is rejected before any network call.
            if (edt_email.getText().length() < 1 || edt_password.getText().length() < 8) {
                new CustomToast(G.getCurrentActivity())
                        .setText("اطلاعات به درستی وارد نشده است!")
                        .setBackground("#b72104")
                        .setDuration(Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The check runs before the loading sheet is created, so a failed check leaves no
            // dialog to dismiss.
            if (!G.isConnected(3000)) {
                new CustomToast(G.getCurrentActivity())
                        .setText("اتصال اینترنت خود را بررسی نمایید!")
                        .setBackground("#b72104")
                        .setDuration(Toast.LENGTH_LONG)
                        .show();
                return;
            }
            LoadingDialog loadingDialog = new LoadingDialog();
            // Being non-cancelable, the sheet can't be swiped away mid-request; only the response
            // or error callback closes it.
            loadingDialog.setCancelable(false);
            // Without a fragment manager the sheet is not shown, but the request is still sent.
            if (getFragmentManager() != null) {
                loadingDialog.show(getFragmentManager(), null);
            }
            // Credentials are encoded so characters like '&' or '#' stay inside their parameter, and
            // go in the request's body, which URLs and their logs don't hold
            String body = "email="+Uri.encode(edt_email.getText().toString())+"&password="+Uri.encode(edt_password.getText().toString());
            // The JSON body argument is null because the form body comes from the getBody override
            // below. The sheet is dismissed first, so every outcome closes it, including a parse
            // failure.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, G.API_URL, null, response -> {
                loadingDialog.dismiss();
                try {
                    // getString throws a JSONException when "auth" is missing, which is caught
                    // below. Values other than the four cases match nothing and show no message.
                    switch (Objects.requireNonNull(response.getString("auth"))) {
                        case "true":
                            G.site_path = response.getString("path");
                            // With an empty pages array, G.site_path has already been set, but
                            // G.pages and the saved email stay unchanged; the user gets a notice
                            // and remains on this dialog.
                            if (response.getJSONArray("pages").length() > 0) {
                                G.pages = response.getJSONArray("pages");
                                G.editor.putString("email", edt_email.getText().toString());
                                // The password is not kept on the device
                                G.editor.remove("password");
                                G.editor.commit();
                                SignInActivity.signInActivity.showPages();
                            } else {
                                new CustomToast(G.getCurrentActivity())
                                        .setText("شما هیچ صفحه ای ندارید")
                                        .setBackground("#f36208")
                                        .show();
                            }
                            break;
                        case "false":
                            new CustomToast(G.getCurrentActivity())
                                    .setText("رمز عبور اشتباه است")
                                    .setBackground("#f36208")
                                    .setDuration(Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case "null":
                            new CustomToast(G.getCurrentActivity())
                                    .setText("کاربر یافت نشد")
                                    .setBackground("#FF4300")
                                    .setDuration(Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case "block":
                            new CustomToast(G.getCurrentActivity())
                                    .setText("متاسفانه حساب کاربری شما مسدود شده است!")
                                    .setBackground("#FF4300")
                                    .setDuration(Toast.LENGTH_LONG)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                // Network and HTTP errors all lead to the same generic retry toast after the sheet
                // is dismissed.
                Log.i("LOG", ""+error.toString());
                loadingDialog.dismiss();
                new CustomToast(G.getCurrentActivity())
                        .setText("هنگام دریافت اطلاعات مشکلی رخ داد، لطفا مجددا تلاش نمایید.")
                        .setBackground("#b72104")
                        .setDuration(Toast.LENGTH_SHORT)
                        .show();
            }) {
                // Declares form encoding to match the "email=...&password=..." body, so the server
                // reads the values as form fields.
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                public byte[] getBody() {
                    return body.getBytes(StandardCharsets.UTF_8);
                }
            };
            G.requestQueue.add(request);
        });

        return v;
    }

    /**
     * A null key manager and trust manager make init use the platform defaults. Any exception is
     * swallowed, so a failure leaves the previous default factory in place.
     */
    public static void handleSSLHandshake() {
        try {
            // Uses the platform's default certificate and hostname checks
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
