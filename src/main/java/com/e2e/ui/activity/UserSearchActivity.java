package com.e2e.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.e2e.project.e2e.R;
import com.e2e.ui.fragment.user.UserSearchResultFragment;

/**
 * Employee search: a search box over the result list. The search runs when the keyboard's search
 * key is pressed.
 */
public class UserSearchActivity extends AppCompatActivity {

	private UserSearchResultFragment resultFragment;

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, UserSearchActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_search);

		if (savedInstanceState == null) {
			resultFragment = new UserSearchResultFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.user_search_container, resultFragment).commit();
		} else {
			resultFragment = (UserSearchResultFragment) getSupportFragmentManager()
					.findFragmentById(R.id.user_search_container);
		}

		final EditText input = (EditText) findViewById(R.id.user_search_input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					resultFragment.requestQueryUpdate(input.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}
}
