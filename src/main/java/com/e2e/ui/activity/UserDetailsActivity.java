package com.e2e.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.e2e.project.e2e.Data;
import com.e2e.project.e2e.R;
import com.e2e.ui.fragment.user.Employee;
import com.e2e.ui.fragment.user.UserSearchResultFragment;

/**
 * Shows the employee picked in the search result, handed over in Data.
 */
public class UserDetailsActivity extends AppCompatActivity {

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, UserDetailsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);

		Employee user = (Employee) Data.getInstance().get(UserSearchResultFragment.KEY_SELECTED_USER);
		if (user == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.user_details_name)).setText(user.getName());
		((TextView) findViewById(R.id.user_details_email)).setText(user.getEmail());
	}
}
