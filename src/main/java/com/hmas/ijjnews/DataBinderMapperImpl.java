/*
 * Creates the binding object for a root view by comparing the layout id with the five bound
 * layouts of the home module's R. The other lookups have nothing to map and give empty answers.
 */
package com.hmas.ijjnews;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenbefen.android.mod_home.R;
import databinding.ActivityHomeBinding;
import databinding.DialogVersionUpdateBinding;
import homebinding.BottomNavigationBarBinding;
import homebinding.HomeFragmentBinding;
import snackbar.SnackBarBinding;

/** The app's layouts with bindings, as the data binding compiler maps them. */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Checks run in order and the first matching id wins; any other layout gives null, meaning
    // this mapper has no binding for it.
    if (layoutId == R.layout.activity_home) return new ActivityHomeBinding(component, view);
    if (layoutId == R.layout.dialog_version_update) return new DialogVersionUpdateBinding(component, view);
    if (layoutId == R.layout.fragment_home) return new HomeFragmentBinding(component, view);
    if (layoutId == R.layout.fragment_bottom_navigation_bar) return new BottomNavigationBarBinding(component, view);
    if (layoutId == R.layout.snack_bar) return new SnackBarBinding(component, view);
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The form for several root views, the tag lookup and the id-to-name lookup give null or 0 for
    // every input.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return null;
  }
}
