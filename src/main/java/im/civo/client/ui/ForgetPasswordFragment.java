/*
 * Presents the forgot-password form. The submit button checks the typed address locally and, if it
 * passes, shows a progress dialog and starts EmailCheckTask, which later dismisses that dialog and
 * reports the outcome. The back button hides the soft keyboard and pops this fragment from the
 * back stack.
 */
package im.civo.client.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import im.civo.client.R;
import im.civo.client.util.StringUtils;

public class ForgetPasswordFragment extends Fragment {
    private Button submitButton;
    /**
     * These are package-private so EmailCheckTask can reach them. progressDialog is created on
     * each valid submit and is null until the first one.
     */
    EditText emailInput;
    ProgressDialog progressDialog;
    private ImageView backButton;

    public ForgetPasswordFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forget_password, container, false);

        submitButton = (Button) rootView.findViewById(R.id.btn_fragment_forget_password_submit);
        emailInput = (EditText) rootView.findViewById(R.id.et_fragment_forget_email);
        backButton = (ImageView) rootView.findViewById(R.id.img_fragment_forget_passwrod_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keyboard if a view has focus
                final View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                getFragmentManager().popBackStack();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputMail = emailInput.getText().toString();
                // Both checks must pass. An empty or malformed address only shows
                // invalid_mail_input and starts no network work.
                if (StringUtils.isNotEmpty(inputMail) && StringUtils.isValidEmail(inputMail)) {
                    String progressLabel = getActivity().getResources().getString(R.string.hud_finding_passcode);
                    // The dialog is shown before the task starts, so handleCheckResult has a
                    // dialog to dismiss. Each valid submit creates a new dialog and a new task.
                    progressDialog = ProgressDialog.show(getActivity(), "", progressLabel);
                    new EmailCheckTask(ForgetPasswordFragment.this).execute(inputMail);
                } else {
                    Toast.makeText(getActivity(), R.string.invalid_mail_input, Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }
}
