/*
 * Settings screen with three links that open AccountDetails, a switch stored as the dashboard
 * preference, and a theme spinner. checkTheme tints four cards with the first colour of the saved
 * theme and records that theme's name in theme_value. The spinner listener compares each selection
 * with theme_value's position. A different, real theme is saved and the screen is rebuilt by
 * finishing the activity and starting SettingsActivity. The parent card is hidden for a
 * super-distributor.
 */
package com.b2b.rajan.Fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.b2b.rajan.Activities.AccountDetails;
import com.b2b.rajan.Activities.SettingsActivity;
import com.b2b.rajan.PrefManager;
import com.b2b.rajan.R;
import com.b2b.rajan.helper.NotificationsSQL;
import com.b2b.rajan.prefs.ThemePref;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    TextView parentDetails,myProfile,changePassword,notifications;
    Switch on_off_switch;
    CardView first,second,profileCardView,parentCardView,parentsCardView;
    PrefManager prefManager;
    String userType;
    NotificationsSQL notificationsSQL;

    Spinner set_color;
    ArrayList<String> color_val_list;
    /**
     * Set only by checkTheme, and only when the change flag is "true" and the name matches a known
     * colour. Otherwise it stays null, and indexOf(null) gives -1.
     */
    String theme_value;
    ThemePref themePref;
    String color_val;
    int spinner_position;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        prefManager = new PrefManager(getActivity());
        userType = prefManager.getUsertype();
        notifications = (TextView) view.findViewById(R.id.notifyID);
        notificationsSQL = new NotificationsSQL(getActivity());

        parentCardView = (CardView) view.findViewById(R.id.parent_card);

        on_off_switch = (Switch) view.findViewById(R.id.switch1);

        first = (CardView) view.findViewById(R.id.first_frame);
        second = (CardView) view.findViewById(R.id.changepassword_card);
        profileCardView = (CardView) view.findViewById(R.id.myprofile_card);
        parentCardView = (CardView) view.findViewById(R.id.parent_card);

        myProfile = (TextView) view.findViewById(R.id.myProfile);
        parentDetails = (TextView) view.findViewById(R.id.parents);
        changePassword = (TextView) view.findViewById(R.id.changePassword);

        themePref = new ThemePref(getActivity().getApplicationContext());


        // A super-distributor has no parent card to show.
        if ("super-distributor".equals(userType)) {
            parentCardView.setVisibility(View.GONE);
        }

        // Must run after the card views are found, because it tints them. It also must run before
        // the spinner reports a selection, because it sets theme_value.
        checkTheme();


        set_color = (Spinner) view.findViewById(R.id.set_color);
        set_color.setOnItemSelectedListener(new MyonSlelectedlistener());

        color_val_list = new ArrayList<String>();
        preparethemevalues();
        // The stored name must match a list entry exactly, including case; otherwise indexOf
        // returns -1.
        int selectedThemePos = color_val_list.indexOf(themePref.getThemeName());
        set_color.setSelection(selectedThemePos);

        // The saved state is applied before the change listener is attached, so restoring it does
        // not write the preference back.
        on_off_switch.setChecked(prefManager.getDashboardFront());

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each link opens AccountDetails, and only the request_type extra differs:
                // change_password, my_profile or parent_details.
                Intent accountDetailsIntent = new Intent(getActivity().getApplicationContext(), AccountDetails.class);
                accountDetailsIntent.putExtra("request_type", "change_password");
                startActivity(accountDetailsIntent);
            }
        });

        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent accountDetailsIntent = new Intent(getActivity().getApplicationContext(), AccountDetails.class);
                accountDetailsIntent.putExtra("request_type", "my_profile");
                startActivity(accountDetailsIntent);
            }
        });

        parentDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent accountDetailsIntent = new Intent(getActivity().getApplicationContext(), AccountDetails.class);
                accountDetailsIntent.putExtra("request_type", "parent_details");
                startActivity(accountDetailsIntent);

            }
        });

        on_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefManager.setDashboardFront(isChecked);
            }
        });

        return view;
    }

    private void setThemeSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, color_val_list);
        arrayAdapter
                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        set_color.setAdapter(arrayAdapter);
    }

    /**
     * List order fixes the spinner positions: "Choose Theme" is 0, Red 1 and so on up to Light 11.
     * After lowercasing, the names match the case labels in checkTheme.
     */
    private void preparethemevalues() {

        color_val_list.add("Choose Theme");
        color_val_list.add("Red");
        color_val_list.add("Pink");
        color_val_list.add("Purple");
        color_val_list.add("Blue");
        color_val_list.add("Green");
        color_val_list.add("Lime");
        color_val_list.add("Orange");
        color_val_list.add("Grey");
        color_val_list.add("Brown");
        color_val_list.add("Dark");
        color_val_list.add("Light");

        setThemeSpinner();

    }

    /**
     * The placeholder is compared in lower case and never saved. Any other choice, such as
     * "Green", is stored exactly as displayed, and the activity is finished and SettingsActivity
     * is started so the new instance reads the saved theme.
     */
    private void callspinner() {

        String selectedTheme = set_color.getSelectedItem().toString();
        if (!"choose theme".equals(selectedTheme.toLowerCase())) {
            themePref.setThemeName(set_color.getSelectedItem().toString());

            // Restart the settings screen so the new theme is applied
            getActivity().finish();
            startActivity(new Intent(getActivity().getApplicationContext(), SettingsActivity.class));

        }
    }

    private class MyonSlelectedlistener implements android.widget.AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // If theme_value is "Blue", a selection at position 4 does nothing and any other
            // position calls callspinner. With theme_value null the position is -1, so every
            // selection goes to callspinner, which ignores the placeholder.
            spinner_position = color_val_list.indexOf(theme_value);
            if (position == spinner_position) {

                // do nothing
            } else {
                callspinner();
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private void checkTheme() {

        // The flag is stored as text, and only the exact string "true" enables tinting.
        String checkThemeChange = themePref.getIsThemeChanged();
        String userSelectedTheme = themePref.getThemeName();

        if ("true".equals(checkThemeChange)) {

            Resources res = getActivity().getResources();
            TypedArray defaultLogoStyleArray=null;
            // A name that matches none of the cases leaves the array null, so no card is tinted
            // and theme_value stays unset.
            switch(userSelectedTheme.toLowerCase()){

                case "red":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.red);
                    break;

                case "pink":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.pink);
                    break;

                case "purple":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.purple);
                    break;

                case "blue":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.blue);
                    break;

                case "green":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.green);
                    break;

                case "lime":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.lime);
                    break;

                case "orange":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.orange);
                    break;

                case "grey":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.grey);
                    break;

                case "brown":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.brown);
                    break;

                case "dark":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.dark);
                    break;

                case "light":
                    defaultLogoStyleArray = res.obtainTypedArray(R.array.light);
                    break;
            }
            if (defaultLogoStyleArray != null){
                theme_value = userSelectedTheme;
                // Index 0 of the chosen array is read as a colour string in a form that
                // Color.parseColor accepts.
                String colorCode = defaultLogoStyleArray.getString(0);
                int color = Color.parseColor(colorCode);
                first.setCardBackgroundColor(color);
                second.setCardBackgroundColor(color);
                profileCardView.setCardBackgroundColor(color);
                parentCardView.setCardBackgroundColor(color);

                ColorStateList list = ColorStateList.valueOf(Color.parseColor(colorCode));

                // The typed array goes back to the system after its one read and must not be used
                // after this call.
                defaultLogoStyleArray.recycle();
            }
        }
        }

}
