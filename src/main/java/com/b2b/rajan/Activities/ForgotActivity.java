/*
 * Hosts the forgot-password screen by placing a ForgotPasswordFragment in the forgot_frame
 * container. It turns the back key into a two-press return to SignIn.
 */
package com.b2b.rajan.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.b2b.rajan.R;

import handlers.DelayedTask;

import fragments.ForgotPasswordFragment;

public class ForgotActivity extends AppCompatActivity {

    public boolean backPressedOnce=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ForgotPasswordFragment forgotFragment = new ForgotPasswordFragment();
        // replace, rather than add, swaps out any fragment already in the frame.
        fragmentTransaction.replace(R.id.forgot_frame, forgotFragment);
        fragmentTransaction.commit();

    }

    @Override
    public void onBackPressed()
    {

        // On the second press, SignIn is opened and finishAffinity closes this activity and every
        // activity below it in the task. Back from SignIn therefore cannot return here.
        if (backPressedOnce)
        {
            startActivity(new Intent(getApplicationContext(), SignIn.class));
            finishAffinity();
            return;
        }

        // The first press only warns; the flag set below makes the next press leave.
        Toast.makeText(this, "Press back again for Sign in", Toast.LENGTH_SHORT).show();
        // DelayedTask receives this activity and 1 and runs after 2000 ms on the main thread's
        // looper, since onBackPressed runs on that thread.
        new Handler().postDelayed(new DelayedTask(this, 1),2000);
        backPressedOnce=true;


    }
}
