/*
 * Fragment subclass whose onCreateView checks the network state through GlobleUtils.main and then
 * returns the superclass's view, which for a support Fragment is null unless a subclass builds its
 * own.
 */
package com.e2e.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.e2e.GlobleUtils;
import com.e2e.utils.NetWorkUtils;

public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (NetWorkUtils.isNetworkConnected(GlobleUtils.main)) {

        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
