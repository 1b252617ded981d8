/*
 * Asks for the key of a Wi-Fi network and hands it to a WiFiKeyDialogListener. The caller passes
 * the network name and the secured flag through setInfo before the dialog is shown. onStart uses
 * the name as the title, and an OK click passes both values back with the typed key. OK is
 * disabled whenever the field is emptied and enabled once it has text. A checkbox toggles whether
 * the key is masked, and the listener's boolean result decides whether OK or Cancel closes the
 * dialog.
 */
package za.velretro.com.Ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import za.velretro.com.R;

public final class WiFiKeyDialog extends Dialog implements TextWatcher, View.OnClickListener, View.OnKeyListener {
    private Button cancelButton;
    private WiFiKeyDialogListener listener;
    private String networkName;
    private Button okButton;
    private EditText passwordField;
    private boolean secured;
    private CheckBox showPasswordCheckBox;

    @Override
    public final void afterTextChanged(Editable s) {
        this.okButton.setEnabled(s.length() > 0);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public WiFiKeyDialog(Context context, WiFiKeyDialogListener wiFiKeyDialogListener) {
        super(context);
        this.listener = wiFiKeyDialogListener;
    }

    /**
     * Must run before onStart, which reads networkName for the title; the secured flag is only
     * passed through to onOkClick.
     */
    public final void setInfo(String networkName, boolean secured) {
        this.networkName = networkName;
        this.secured = secured;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        setTitle(this.networkName);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_key_activity);
        this.passwordField = (EditText) findViewById(R.id.WiFiKeyID);
        // The key starts masked, and the checkbox is set unchecked below to match.
        this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // no input suggestions for the key
        this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.passwordField.addTextChangedListener(this);
        this.okButton = (Button) findViewById(R.id.btnWiFiKeyOk);
        this.cancelButton = (Button) findViewById(R.id.btnWiFiKeyCancel);
        this.showPasswordCheckBox = (CheckBox) findViewById(R.id.show_passwd_lbl);
        this.showPasswordCheckBox.setOnClickListener(this);
        this.showPasswordCheckBox.setChecked(false);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onBackPressed() {
        // Back notifies the listener but, unlike the Cancel button, closes the dialog whatever
        // onCancelClick returns.
        this.listener.onCancelClick();
        cancel();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Both key accessors need onCreate to have run, because passwordField is only looked up there.
     */
    public final void clearWiFiKey() {
        this.passwordField.setText("");
    }

    public final String getWiFiKey() {
        return this.passwordField.getText().toString();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_passwd_lbl:
                if (this.showPasswordCheckBox.isChecked()) {
                    this.passwordField.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                } else {
                    this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // The cursor is then placed after the last character, for example at 8 for an
                // 8-character key, so typing continues at the end.
                int length = this.passwordField.length();
                Selection.setSelection(this.passwordField.getText(), length);
                return;
            case R.id.btnWiFiKeyOk:
                // The dialog closes only when the listener accepts the key by returning true; on
                // false it stays open with the typed key kept for another try.
                if (this.listener.onOkClick(this.networkName, getWiFiKey(), this.secured)) {
                    dismiss();
                    return;
                }
                return;
            case R.id.btnWiFiKeyCancel:
                if (this.listener.onCancelClick()) {
                    cancel();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
