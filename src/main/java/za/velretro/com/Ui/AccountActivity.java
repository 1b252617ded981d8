/*
 * An Android screen for editing account credentials (prefix, username, password and domain) and an
 * auto-connect flag, with its layout shaped by the account configuration. onCreate binds the views
 * and listeners. onResume fills every field from SettingsManager and AccountConfigParser and
 * removes the views the configuration hides. Pressing Save compares the entered values with the
 * stored ones, writes them, and dispatches a ScanEvent when any of them differ. getDomain depends
 * on which domain views onResume left in spinnerLayout. The package-visible fields selectedDomain,
 * domainTyped and autoConnectEdited hold selection state that onAutoConnectChanged and
 * onDomainSelected update.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.AccountConfigParser;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.ScanEvent;

@SuppressWarnings("unused")
public class AccountActivity extends BaseActivity implements
        View.OnClickListener, View.OnKeyListener {
    /**
     * Tag used for every AppLogger.ui and AppLogger.e call made by this screen.
     */
    private final String logTag = "OM.AccountActivity";
    private Button saveButton;
    private Button cancelButton;
    private TextView accountDescriptionView;
    private RelativeLayout spinnerLayout;
    private AccountTextWatcher usernameWatcher;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText prefixEdit;
    private TextView prefixLabel;
    private TextView usernameLabel;
    private TextView passwordLabel;
    private TextView domainLabel;
    private Spinner domainSpinnerNoEdit;
    private LinearLayout clientLayout;
    EditText domainEdit;
    Spinner domainSpinnerEdit;
    private CheckBox autoConnectCheckBox;

    /**
     * Value that getDomain returns while the non-editable spinner is still in the layout; onResume
     * sets it only when the stored domain is found in the configured list, otherwise it stays "".
     */
    String selectedDomain = "";
    int domainIndex = -1;
    /**
     * Set by onResume when a stored domain is missing from the list and is put in the text field
     * instead; onDomainSelected clears it.
     */
    boolean domainTyped = false;
    /**
     * Save writes the auto-connect setting only when this is true, so an untouched checkbox leaves
     * the stored setting as it was.
     */
    boolean autoConnectEdited = false;

    public String getDomain() {
        // Choose the domain from the text field or spinner based on what was
        // visible at the time.
        View view = spinnerLayout.findViewById(R.id.spinner_domain_noedit);
        // onResume keeps spinner_domain_noedit only when more than one domain is configured and
        // the domain can't be modified. Example: three domains and no editing allowed gives
        // selectedDomain here; every other layout falls through to the text field. domainEdit
        // still holds its text after being removed from the layout, so a hidden single domain is
        // still returned.
        if (view != null) {
            return selectedDomain;
        } else {
            return domainEdit.getText().toString();
        }
    }

    /** The user touched the auto-connect box, so Save stores its state. */
    static void onAutoConnectChanged(AccountActivity activity) {
        activity.autoConnectEdited = true;
    }

    /** A domain was picked from the spinner, so the text field follows the spinner again. */
    final void onDomainSelected() {
        domainTyped = false;
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public String getPrefix() {
        return prefixEdit.getText().toString();
    }

    public boolean getRememberAutoConnect() {
        return autoConnectCheckBox.isChecked();
    }

    /**
     * The result comes from the configuration's allowEditCache, not from any checkbox. It is
     * passed to setCredentials, logged on Save, and controls whether the auto-connect box is
     * shown.
     */
    public boolean getRememberPassword() {
        AccountConfigParser accounts = ConfigManager.getInstance(
                getApplicationContext()).getAccounts();
        return accounts.allowEditCache();
    }

    public String getUsername() {
        return usernameEdit.getText().toString();
    }

    /**
     * Hides the soft keyboard bound to the window of the currently focused view, with no extra
     * flags.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getBaseContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onClick(View button_view) {
        String user = "";
        String pass = "";
        String dom = "";
        String pref = "";

        switch (button_view.getId()) {
            case R.id.btnSave:
                // Flag that a scan should be performed if new user credentials
                // were provided.
                AppLogger.ui(
                        logTag,
                        String.format("save %s:%s:%s savepwd=%s autoconnect=%s",
                                getPrefix(), getUsername(), getDomain(),
                                getRememberPassword(), getRememberAutoConnect()));
                boolean getNewAccounts = false;
                SettingsManager sm = SettingsManager
                        .getInstance(getApplicationContext());

                // A null stored value becomes "" so that compareTo below can't throw, and an unset
                // value counts as equal to an empty field. Example: stored username null and field
                // empty gives "" against "", so no change.
                if (sm.getUserName() == null) {
                    user = "";
                } else {
                    user = sm.getUserName();
                }

                if (sm.getPassword() == null) {
                    pass = "";
                } else {
                    pass = sm.getPassword();
                }

                if (sm.getDomain() == null) {
                    dom = "";
                } else {
                    dom = sm.getDomain();
                }

                if (sm.getPrefix() == null) {
                    pref = "";
                } else {
                    pref = sm.getPrefix();
                }

                // compareTo is exact and case-sensitive, and a difference in any one of the four
                // fields is enough. Example: stored "Bob" and typed "bob" differ, so
                // getNewAccounts becomes true and a scan is dispatched.
                if (user.compareTo(getUsername()) != 0
                        || pass.compareTo(getPassword()) != 0
                        || dom.compareTo(getDomain()) != 0
                        || pref.compareTo(getPrefix()) != 0) {
                    getNewAccounts = true;
                }

                // Save the user credentials.
                SettingsManager ses = SettingsManager
                        .getInstance(getApplicationContext());
                // The new credentials and password are written to SettingsManager before the
                // ScanEvent is dispatched. getDomain is read again here, so the value depends on
                // the domain views still attached.
                ses.setCredentials(getPrefix(), getUsername(), getDomain(),
                        getRememberPassword());
                ses.setPassword(getPassword());
                if (getNewAccounts) {
                    EventManager.getInstance().dispatchEvent(new ScanEvent(), 4);
                }

                // Written only when autoConnectEdited was set through onAutoConnectChanged.
                if (autoConnectEdited) {
                    ses.setAutoconnect(getRememberAutoConnect());
                }

                // The caller receives RESULT_OK only on this path, after the settings are written.
                setResult(RESULT_OK);
                finish();
                break;

            // Cancel writes nothing and returns RESULT_CANCELED.
            case R.id.btnCancel:
                AppLogger.ui(logTag, "cancel");
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);

        clientLayout = (LinearLayout) findViewById(R.id.client_layout);
        spinnerLayout = (RelativeLayout) findViewById(R.id.spinner_layout);

        actionBar = (ActionBarView) findViewById(R.id.action_bar);

        prefixLabel = (TextView) findViewById(R.id.lblPrefix);
        prefixEdit = (EditText) findViewById(R.id.EditPrefix);

        usernameLabel = (TextView) findViewById(R.id.lblusername);
        usernameEdit = (EditText) findViewById(R.id.EditTextID);
        passwordLabel = (TextView) findViewById(R.id.lblPassword);
        passwordEdit = (EditText) findViewById(R.id.EditTextPass);

        accountDescriptionView = (TextView) findViewById(R.id.lblAccDescription);

        domainLabel = (TextView) findViewById(R.id.lblDomain);
        domainEdit = (EditText) findViewById(R.id.EditTextDomain);
        domainSpinnerNoEdit = (Spinner) findViewById(R.id.spinner_domain_noedit);
        domainSpinnerEdit = (Spinner) findViewById(R.id.spinner_domain_edit);

        autoConnectCheckBox = (CheckBox) findViewById(R.id.cb_auto_connect);
        Resources resources = getApplicationContext().getResources();
        // The resource flag hides the checkbox at creation; onResume sets its visibility again
        // from the configuration every time the screen resumes.
        if (!resources.getBoolean(R.bool.show_auto_connect_control)) {
            autoConnectCheckBox.setVisibility(View.INVISIBLE);
        }

        saveButton = (Button) findViewById(R.id.btnSave);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        // Lets onKey watch the domain text field for the Enter key.
        domainEdit.setOnKeyListener(this);

        DomainSelectionListener domainSelectionListener = new DomainSelectionListener(this, (byte) 0);
        AccountSpinnerListener spinnerlist = new AccountSpinnerListener(this);

        // The two spinners get different listener objects; the editable spinner's listener also
        // receives touch events.
        domainSpinnerNoEdit.setOnItemSelectedListener(domainSelectionListener);
        domainSpinnerEdit.setOnItemSelectedListener(spinnerlist);
        domainSpinnerEdit.setOnTouchListener(spinnerlist);

        autoConnectCheckBox.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Turn off text suggestions for the prefix and username.
        prefixEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        usernameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The watcher is created once here but attached in onResume and detached in onPause, so it
        // is never registered twice on the same field.
        usernameWatcher = new AccountTextWatcher(this, R.id.EditTextID);

        // Add a listener for the auto-connect checkbox.
        autoConnectCheckBox
                .setOnCheckedChangeListener(new AccountSwitchListener(this));
    }

    @Override
    public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
        // If the enter key was pressed, hide the soft keyboard.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            AppLogger.i("Login", "got key code enter");
            // The keyboard is hidden only when the domain field's window has focus and getDomain
            // returns a non-empty value.
            if (domainEdit.hasWindowFocus() && domainEdit != null && getDomain().length() > 0) {
                AppLogger.i("Login", "has focus");
                hideSoftKeyboard();
            }
        }
        // Returning false leaves the key event unconsumed, so the field's default handling of
        // Enter still runs.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        usernameEdit.removeTextChangedListener(usernameWatcher);
        ((App) getApplicationContext()).onAccountsClosed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ConfigManager configManager = ConfigManager
                .getInstance(getApplicationContext());

        AccountConfigParser ap = configManager.getAccounts();

        String desc;

        // Each label and description is resolved the same way: a localized resource value first,
        // then plain configuration text, and otherwise the default (here the description view is
        // removed instead).
        desc = configManager.getLocalize().getResourceValue(ap.getAccDescriptionResourceId());
        if (!StringUtils.isNullOrEmpty(desc)) {
            accountDescriptionView.setText(desc);
        } else {
            desc = ap.getAccountDescription();
            if (desc.length() > 0) {
                accountDescriptionView.setText(desc);
            } else {
                // Removing a view that is no longer a child does nothing, so repeated resumes can
                // run these removals again.
                clientLayout.removeView(accountDescriptionView);
            }
        }

        //
        // This section populates the prefix field.
        //
        ap = ConfigManager.getInstance(getApplicationContext()).getAccounts();
        if (ap == null) {
            AppLogger.e(logTag, "Accounts is null");
        } else {
            if (!ap.showPrefix()) {
                clientLayout.removeView(prefixEdit);
                clientLayout.removeView(prefixLabel);
            }

            // An editable prefix shows the stored prefix, falling back to the configured default
            // when the stored one is null or empty. Example: stored "" and configured "ABC" gives
            // "ABC". A prefix that can't be edited always shows the configured value, disabled.
            if (ap.usingPrefix()) {
                if (ap.allowModifyPrefix()) {
                    SettingsManager ses = SettingsManager
                            .getInstance(getApplicationContext());
                    String tmpPrefix = ses.getPrefix();
                    prefixEdit.setEnabled(true);
                    if (StringUtils.isNullOrEmpty(tmpPrefix)) {
                        tmpPrefix = ap.getPrefix();
                        prefixEdit.setText(tmpPrefix);
                    } else {
                        prefixEdit.setText(tmpPrefix);
                    }

                    // A custom prefix label is looked up only when the configuration disallows the
                    // default label.
                    if (!ap.allowDefaultPrefixlabel()) {
                        desc = ConfigManager
                                .getInstance(getApplicationContext())
                                .getLocalize()
                                .getResourceValue(ap.getPrefixResourceId());
                        if (!StringUtils.isNullOrEmpty(desc)) {
                            prefixLabel.setText(desc);
                        } else {
                            desc = ap.prefixDisplayText();
                            if (desc.length() > 0) {
                                prefixLabel.setText(desc);
                            }
                        }
                    }
                } else {
                    // If we cannot edit the prefix, display it.
                    prefixEdit.setText(ap.getPrefix());
                    prefixEdit.setEnabled(false);
                }
            }
        }

        //
        // Populate the username edit field.
        //
        ap = ConfigManager.getInstance(getApplicationContext()).getAccounts();
        if (ap == null) {
            AppLogger.e(logTag, "Accounts is null");
        } else {
            // The username is enabled according to configuration and always refilled from
            // settings.
            usernameEdit.setEnabled(ap.allowModifyUsername());
            usernameEdit.setText(SettingsManager.getInstance(
                    getApplicationContext()).getUserName());

            if (!ap.allowDefaultUserlabel()) {
                desc = ConfigManager.getInstance(getApplicationContext())
                        .getLocalize().getResourceValue(ap.getUsernameResourceId());
                if (!StringUtils.isNullOrEmpty(desc)) {
                    usernameLabel.setText(desc);
                } else {
                    desc = ap.usernameDisplayText();
                    if (desc.length() > 0) {
                        usernameLabel.setText(desc);
                    }
                }
            }
        }

        //
        // Populate the domain field.
        // This is the most complicated.
        //
        ap = ConfigManager.getInstance(getApplicationContext()).getAccounts();
        SettingsManager session = SettingsManager
                .getInstance(getApplicationContext());
        // Three domain layouts: more than one domain and no editing gives the non-editable spinner
        // alone; more than one domain with editing gives the editable spinner plus the text field;
        // one or zero domains gives the text field alone, or nothing when the domain is hidden.
        if (ap.isDomainConfigured()) {
            // We have domains to work with.

            // If the domain cannot be modified, make sure the IME is set to
            // imeActionDone
            if (!ap.allowModifyDomain()) {
                passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            if (ap.getDomainList().size() > 1) {
                ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item,
                        ap.getDomainList());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (!ap.allowModifyDomain()) {
                    spinnerLayout.removeView(domainEdit);
                    spinnerLayout.removeView(domainSpinnerEdit);
                    domainSpinnerNoEdit.setAdapter(adapter);
                    // A stored domain that isn't in the list gives -1, which leaves the spinner at
                    // its initial position and selectedDomain as "".
                    int idx = ap.getDomainList().indexOf(session.getDomain());
                    if (idx >= 0) {
                        domainSpinnerNoEdit.setSelection(idx);
                        selectedDomain = domainSpinnerNoEdit.getItemAtPosition(
                                idx).toString();
                    }
                } else {
                    spinnerLayout.removeView(domainSpinnerNoEdit);
                    domainSpinnerEdit.setAdapter(adapter);
                    // See if we have a domain in the settings to set to.
                    String dom = session.getDomain();
                    // A stored domain missing from the list is kept by putting it in the text
                    // field and setting domainTyped.
                    int idx = ap.getDomainList().indexOf(dom);
                    if (idx >= 0) {
                        domainSpinnerEdit.setSelection(idx);
                        selectedDomain = domainSpinnerEdit
                                .getItemAtPosition(idx).toString();
                    } else {
                        // We have a domain from the settings that is not in the
                        // list.
                        if (!StringUtils.isNullOrEmpty(dom)) {
                            domainEdit.setText(dom);
                            domainTyped = true;
                        }
                    }
                } // domain is editable
            } else {
                // 1 or 0 domains in the config
                spinnerLayout.removeView(domainSpinnerEdit);
                spinnerLayout.removeView(domainSpinnerNoEdit);

                // With the domain hidden, a single configured domain is still placed into the text
                // field before it is removed, so getDomain and Save still use it.
                if (!ap.showDomain()) {
                    if (ap.getDomainList().size() == 1) {
                        domainEdit.setText((String) ap.getDomainList().get(0));
                    }
                    spinnerLayout.removeView(domainEdit);
                    clientLayout.removeView(domainLabel);
                } else {
                    // Must show domain label.
                    if (!ap.allowModifyDomain()
                            && ap.getDomainList().size() == 1) {
                        domainEdit.setText((String) ap.getDomainList().get(0));
                        domainEdit.setEnabled(false);
                    } else {
                        // We need to check if there's a valid domain
                        // in the settings.
                        String domain = SettingsManager.getInstance(
                                getApplicationContext()).getDomain();
                        if (StringUtils.isNullOrEmpty(domain)) {
                            if (!ap.getDomainList().isEmpty()) {
                                domainEdit.setText((String) ap.getDomainList().get(0));
                            }
                        } else {
                            domainEdit.setText(domain);
                        }
                    }
                } // domain is visible

            } // 1 or 0 domains in config

            // Set a custom domain label if one is configured.
            if (ap.showDomain()) {
                if (!ap.allowDefaultDomainlabel()) {
                    desc = ConfigManager.getInstance(getApplicationContext())
                            .getLocalize()
                            .getResourceValue(ap.getDomainResourceId());
                    if (!StringUtils.isNullOrEmpty(desc)) {
                        domainLabel.setText(desc);
                    } else {
                        desc = ap.domainDisplayText();
                        if (desc.length() > 0) {
                            domainLabel.setText(desc);
                        }
                    }
                }
            }
        } else {
            // There are no domains configured. Domain, spinners and label must
            // all go.
            clientLayout.removeView(domainLabel);
            spinnerLayout.removeView(domainEdit);
            spinnerLayout.removeView(domainSpinnerEdit);
            spinnerLayout.removeView(domainSpinnerNoEdit);
        }

        // Set up the password.

        session = SettingsManager.getInstance(getApplicationContext());
        ap = ConfigManager.getInstance(getApplicationContext()).getAccounts();

        // The password text is restored only when remember-password is on; otherwise the field
        // starts empty.
        passwordEdit.setEnabled(ap.allowModifyPassword());
        // Get the password from the session.
        passwordEdit.setText(session.getRememberpwd() ? session.getPassword()
                : "");

        if (!ap.allowDefaultPasswordlabel()) {
            desc = ConfigManager.getInstance(getApplicationContext())
                    .getLocalize()
                    .getResourceValue(ap.getPasswordResourceId());
            if (!StringUtils.isNullOrEmpty(desc)) {
                passwordLabel.setText(desc);
            } else {
                desc = ap.passwordDispalyText();
                if (desc.length() > 0) {
                    passwordLabel.setText(desc);
                }
            }
        }

        // Set up the auto-connect.
        if (ConfigManager.getInstance(getApplicationContext()).showAutoConnect() && getRememberPassword()) {
            autoConnectCheckBox.setVisibility(View.VISIBLE);
            autoConnectCheckBox.setChecked(ConfigManager.getInstance(getApplicationContext()).isAutoConnect());
        } else {
            autoConnectCheckBox.setVisibility(View.INVISIBLE);
        }
        // Attached after setText has filled the username, so populating the field doesn't trigger
        // the watcher.
        usernameEdit.addTextChangedListener(usernameWatcher);

        Context context = getApplicationContext();
        SettingsManager manager = SettingsManager.getInstance(context);
        // The field was already emptied above, so this clears only the stored copy of the
        // password.
        if(!manager.getRememberpwd()) {
            manager.clearPassword();
        }
        // Tell the application the accounts screen is displayed.
        ((App) getApplicationContext()).onAccountsDisplayed();
    }
}
