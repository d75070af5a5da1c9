/*
 * Sends a recharge as an SMS instead of over the network. onCreate fills the operator spinner from
 * the stored prepaid, postpaid and DTH operators, keeping each one's SMS code in a parallel list
 * at the same index. The Send button runs validatevalues, then sendRecharge. sendRecharge checks
 * the SMS permission, builds "<code> <number> <amount>" from the selected index and sends it to
 * R.string.offline_sms_number, then resets the form.
 */
package com.b2b.rajan.OfflineMode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.b2b.rajan.Model.ServiceProviderModel;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.ServiceProvidersSQL;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge without data: the request goes as an SMS "<operator sms code> <number> <amount>" to
 * the portal's SMS number (R.string.offline_sms_number). The operators are the prepaid, postpaid
 * and DTH ones stored at sign-in; their "Select … Operator" rows have no sms code ("nosms").
 */
public class OfflineActivity extends AppCompatActivity {

    Spinner operatorSpinner;
    EditText numberInput, amountInput;
    TextInputLayout errNumber, errAmount;
    /**
     * Aligned index for index with the spinner's entries, so smsCodes.get(position) is the code of
     * the operator shown at that position.
     */
    List<String> smsCodes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        operatorSpinner = (Spinner) findViewById(R.id.offlineOperator);
        numberInput = (EditText) findViewById(R.id.offlineNumber);
        amountInput = (EditText) findViewById(R.id.offlineAmount);
        errNumber = (TextInputLayout) findViewById(R.id.errOfflineNumber);
        errAmount = (TextInputLayout) findViewById(R.id.errOfflineAmount);

        List<String> operators = new ArrayList<String>();
        operators.add("Select Operator");
        // An empty code for the "Select Operator" row keeps the two lists aligned; index 0 is
        // never sent because validation rejects it.
        smsCodes.add("");
        ServiceProvidersSQL providersSQL = new ServiceProvidersSQL(getApplicationContext());
        // Types are added in this order, so prepaid operators come first, then postpaid, then DTH.
        for (String type : new String[]{"1", "2", "3"}) {
            for (ServiceProviderModel provider : providersSQL.getProviders(type)) {
                // Operators without an SMS code are left out of both lists at once, which keeps
                // the indices matched.
                if (!provider.getSmsCode().equals("nosms")) {
                    operators.add(provider.getName());
                    smsCodes.add(provider.getSmsCode());
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operators);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        operatorSpinner.setAdapter(adapter);

        Button sendButton = (Button) findViewById(R.id.offlineSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validatevalues()) {
                    sendRecharge();
                }
            }
        });
    }

    private boolean validatevalues() {
        errNumber.setError(null);
        errAmount.setError(null);
        // Position 0 is the placeholder row, so this check is what keeps the empty code out of any
        // message.
        if (operatorSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getApplicationContext(), "Select Operator", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (numberInput.getText().toString().trim().isEmpty()) {
            errNumber.setError("Enter Number");
            numberInput.requestFocus();
            return false;
        }
        // Only emptiness is checked; number and amount are sent as typed, after trimming.
        if (amountInput.getText().toString().trim().isEmpty()) {
            errAmount.setError("Enter Amount");
            amountInput.requestFocus();
            return false;
        }
        return true;
    }

    private void sendRecharge() {
        // Without permission this tap only asks for it and sends nothing; once granted, the user
        // must tap Send again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 1);
            return;
        }
        // For example, code "RC", number "9000000000" and amount "50" give the message "RC
        // 9000000000 50".
        String message = smsCodes.get(operatorSpinner.getSelectedItemPosition()) + " "
                + numberInput.getText().toString().trim() + " " + amountInput.getText().toString().trim();
        // No sent or delivery intents are passed, so the toast confirms only that the message was
        // handed to SmsManager.
        SmsManager.getDefault().sendTextMessage(getString(R.string.offline_sms_number), null, message, null, null);
        Toast.makeText(getApplicationContext(), "Recharge sent by SMS", Toast.LENGTH_LONG).show();
        // The form is cleared and the spinner returned to the placeholder, so repeating a send
        // requires choosing the operator again.
        numberInput.setText("");
        amountInput.setText("");
        operatorSpinner.setSelection(0);
    }
}
