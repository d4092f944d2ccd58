/*
 * Shows the server's registrations in a plain ListView. onCreateView starts load, which fetches
 * the registrations on a worker thread and flattens each registration's authenticators into rows.
 * It then hands the titles and handles to the UI thread together. A tap maps the row position to
 * its handle, deletes that registration on another worker thread, and then runs load again, so the
 * list always reflects the server after each change.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrotro.android.client.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the user's registrations from the server; tapping one deletes it.
 */
public class TokenDeregistrationFragment extends Fragment {
    public static final String TAG = TokenDeregistrationFragment.class.getSimpleName();

    public AppSDKPlus appSDKPlus;
    public SessionData sessionData;
    public HashMap<String, String> extras;
    /**
     * Handles run parallel to the adapter rows: index i holds the handle for row i. Both lists are
     * replaced together on the UI thread so that tapped positions stay correct.
     */
    public final List<String> handles = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    /**
     * init must run before the view is created, because onCreateView starts load, which uses
     * appSDKPlus, sessionData and extras.
     */
    public void init(AppSDKPlus appSDKPlus, SessionData sessionData, HashMap<String, String> extras) {
        this.appSDKPlus = appSDKPlus;
        this.sessionData = sessionData;
        this.extras = extras;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> delete(position));
        load();
        return list;
    }

    public final void load() {
        new Thread(() -> {
            final List<String> titles = new ArrayList<>();
            final List<String> found = new ArrayList<>();
            try {
                JSONArray regs = appSDKPlus.getRegistrations(requireActivity(), sessionData, extras);
                // A null result gives an empty list. For example, a registration with device info
                // "phone" and two authenticators yields two rows, "phone first" and "phone
                // second", each with its own handle.
                for (int i = 0; regs != null && i < regs.length(); i++) {
                    JSONObject reg = regs.getJSONObject(i);
                    JSONArray authenticators = reg.optJSONArray("authenticators");
                    // A missing device object gives an empty string, so the row title then starts
                    // with a space.
                    String device = reg.optJSONObject("device") != null ? reg.getJSONObject("device").optString("info") : "";
                    for (int j = 0; authenticators != null && j < authenticators.length(); j++) {
                        JSONObject a = authenticators.getJSONObject(j);
                        titles.add(device + " " + a.optString("description"));
                        found.add(a.optString("handle"));
                    }
                }
            } catch (Exception e) {
                // Rows collected before the failure are still shown, because the partial lists are
                // posted below.
                Logger.e(TAG, "Failed to list registrations", e);
            }
            // When the fragment is no longer attached, the results are dropped instead of being
            // posted.
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    handles.clear();
                    handles.addAll(found);
                    adapter.clear();
                    adapter.addAll(titles);
                });
            }
        }).start();
    }

    public final void delete(int position) {
        // The handle is read on the UI thread before the worker starts, so it matches the row the
        // user tapped.
        final String handle = handles.get(position);
        new Thread(() -> {
            try {
                appSDKPlus.deleteRegistration(requireActivity(), sessionData, handle, extras);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to delete the registration", e);
            }
            // The list is reloaded whether or not the deletion succeeded.
            load();
        }).start();
    }
}
