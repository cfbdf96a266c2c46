/*
 * Base fragment that takes the default greenrobot EventBus when it is constructed and hands it out
 * through getEventBus. Its lifecycle overrides only call through to Fragment.
 */
package com.cyvivan.calling.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment {
    public OnFragmentInteractionListener mListener;
    public EventBus mEventbus;

    public BaseFragment() {
        mEventbus = EventBus.getDefault();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public EventBus getEventBus() {
        return mEventbus;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }
}
