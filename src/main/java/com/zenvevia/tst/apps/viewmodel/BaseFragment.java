/*
 * Base fragment that registers with the default EventBus from onCreate to onDestroy when the
 * subclass opts in. Once the activity is created, it retains the instance, starts model
 * observation, then either loads data at once or shows a loading state. Each time the fragment is
 * marked visible to the user, loadData runs through onBecameVisible, with onVisibilityChanged and
 * onHidden as hooks.
 */
package com.zenvevia.tst.apps.viewmodel;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenvevia.tst.apps.extensions.Tagged;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment implements Tagged {

  private boolean loadImmediately;

  public void loadData() {
  }

  public void releaseViews() {
  }

  public abstract void setLoadingState(boolean loading);

  public abstract void observeModel();

  protected abstract boolean useEventBus();

  protected boolean shouldLoadImmediately() {
    return this.loadImmediately;
  }

  protected void onVisibilityChanged(boolean visible) {
  }

  protected void onBecameVisible() {
    loadData();
  }

  protected void onHidden() {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Retaining keeps this instance, and the data it holds, across activity recreation such as
    // rotation.
    setRetainInstance(true);
    observeModel();
    // When false, the loading state stays on until loadData runs, for example when the fragment is
    // marked visible.
    boolean load = shouldLoadImmediately();
    if (load) {
      loadData();
    } else {
      setLoadingState(true);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    releaseViews();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (useEventBus()) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Uses the same predicate as registration, so useEventBus must return the same value for the
    // whole life of the fragment.
    if (useEventBus()) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Each hint set to visible calls loadData again, so loadData is expected to handle repeated
    // calls.
    if (getUserVisibleHint()) {
      onVisibilityChanged(true);
      onBecameVisible();
      return;
    }
    onVisibilityChanged(false);
    onHidden();
  }
}
