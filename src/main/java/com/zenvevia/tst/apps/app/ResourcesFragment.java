/*
 * Adds the AndroidAnnotations view-injection lifecycle to an AppsFrag. During onCreate it swaps in
 * its own notifier, and setupDependencies reads grid spacing, builds an AppRepository and stores
 * an ApkCounter in ratingUtil while registering the fragment as a listener. The prior notifier is
 * then restored. onCreateView keeps the root view, inflating fragment_recycler_grid when the
 * superclass returns none, and onViewCreated fires the notifier so that configureViews runs once
 * the views exist.
 */
package com.zenvevia.tst.apps.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvevia.tst.apps.AppRepository;
import com.zenvevia.tst.apps.R;
import com.zenvevia.tst.apps.rating.ApkCounter;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResourcesFragment extends AppsFrag implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; it holds only the listeners registered while it was the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    private View rootView;

    public static ResourcesFragmentBuilder builder() {
        return new ResourcesFragmentBuilder();
    }

    private void setupDependencies(Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        new AppRepository(getActivity());
        gridSpacing = resources.getDimension(R.dimen.grid_spacing);
        ratingUtil = ApkCounter.create(getActivity());
        // Registration goes to the notifier made current in onCreate, so this must stay between
        // the two replaceNotifier calls there.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is before onCreateView or after onDestroyView.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        setupDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before, so later registrations elsewhere are not
        // attached to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recycler_grid, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the reference so the old hierarchy can be collected and lookups return null until
        // the view is recreated.
        rootView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        configureViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static class ResourcesFragmentBuilder extends FragmentBuilder<ResourcesFragmentBuilder, AppsFrag> {
        @Override
        public AppsFrag build() {
            ResourcesFragment fragment_ = new ResourcesFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
