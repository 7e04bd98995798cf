/*
 * Shows the signed-in user's name and email, fetched from the user REST service for the uid stored
 * in default preferences under "account_uid". onCreateView inflates the layout, starts the request
 * and returns the root at once. The Retrofit callback later fills the two text fields, or logs a
 * warning on failure. getData returns null, so the section has no tab entries.
 */
package com.e2e.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e2e.Entity.BaseTitle;
import com.e2e.project.e2e.BeemApplication;
import com.e2e.project.e2e.R;
import com.e2e.rest.RestClientRetrofit;
import com.e2e.ui.fragment.user.Employee;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyProfileFragment extends com.e2e.ui.fragment.base.BaseFragment {

    public final static String SECTION_TITLE = "Users";
    private static final Logger logger = LoggerFactory.getLogger(MyProfileFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned root
        // itself.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.my_profile, container, false);

        loadMyProfile(root);
        return root;
    }

    private void loadMyProfile(final ViewGroup root) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BeemApplication.getInstance().getApplicationContext());
        final String uid = sharedPreferences.getString("account_uid", "");

        // The Callback form of a Retrofit call returns immediately. The result is delivered later,
        // on Android normally on the main thread, which the text updates in displayProfile rely
        // on.
        RestClientRetrofit.getInstance().getUserService().getUser(uid, new Callback<Employee>() {
            @Override
            public void success(Employee employee, Response response) {
                displayProfile(root, employee);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the two fields keep the layout's own text, and only a fixed message
                // is logged, without the error.
                logger.warn("Error to retrieve user");
            }
        });
    }

    private void displayProfile(ViewGroup root, Employee employee) {
        TextView nameField = (TextView) root.findViewById(R.id.my_name);
        nameField.setText(employee.getName());

        TextView emailField = (TextView) root.findViewById(R.id.email_address);
        emailField.setText(employee.getEmail());

    }

    @Override
    public List<BaseTitle> getData() {
        return null;
    }

    @Override
    public String getSectionTitle() {
        return SECTION_TITLE;
    }
}
