package com.rennetix.supercon;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/** Drawer position 19: ends the session and goes back to Login. */
public class Logout extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent login = new Intent(getActivity(), Login.class);
		login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		getActivity().finish();
	}
}
