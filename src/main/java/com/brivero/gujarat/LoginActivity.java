/*
 * Checks that both fields are filled, then POSTs MobileNo and Password to AppUtils.BaseUrl +
 * "Login" and reads the JSON reply. A reply with success "true" stores the returned Id and the
 * mobile number in AppLocal. Any other reply, a failed request or unparseable text is shown as a
 * toast, and the form stays open. The loading dialog covers the whole request and is dismissed on
 * both paths.
 */
package com.brivero.gujarat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivero.gujarat.Utils.AppLocal;
import com.brivero.gujarat.Utils.AppUtils;
import com.brivero.gujarat.Utils.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Logs a member in with mobile number and password. The returned Id is stored, and HomeActivity
 * is started afresh because it reads the login state only in onCreate.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etMobile, etPassword;
    private Button btnLogin;
    AppLocal local;
    LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        local = new AppLocal(this);
        dialog = new LoadingDialog(this);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    Login();
                }
            }
        });
    }

    /**
     * Checks the mobile number first, then the password, and moves focus to the first empty field.
     * No format or length check is made.
     */
    private boolean isValid() {
        if (etMobile.getText().toString().isEmpty()) {
            etMobile.requestFocus();
            showError(getResources().getString(R.string.text_mobile_number) + " " + getResources().getString(R.string.text_add));
            return false;
        } else if (etPassword.getText().toString().isEmpty()) {
            etPassword.requestFocus();
            showError(getResources().getString(R.string.text_password) + " " + getResources().getString(R.string.text_add));
            return false;
        }
        return true;
    }

    private void Login() {
        dialog.show();
        // Read before the request so that the number stored on success is the one actually sent,
        // even if the field is edited while the request is pending.
        final String mobile = etMobile.getText().toString();
        RequestParams params = new RequestParams();
        params.put("MobileNo", mobile);
        params.put("Password", etPassword.getText().toString());
        new AsyncHttpClient().post(AppUtils.BaseUrl + "Login", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                showError(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // success is compared as text; a JSON boolean true also matches, because
                    // getString turns it into "true".
                    if (jsonObject.getString("success").equals("true")) {
                        local.putId(jsonObject.getString("Id"));
                        local.putMobile(mobile);
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        // finishAffinity closes every activity of this task, so Back from
                        // HomeActivity does not return to the login form.
                        finishAffinity();
                    } else {
                        showError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    showError(e.toString());
                }
            }
        });
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
