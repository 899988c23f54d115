/*
 * Holds the home fragment layout's bottom tab, its container and the frame for child fragments,
 * plus the HomeViewModel given under BR.viewModel. setVariable only stores the model, with no
 * notification or rebind, and returns false for any other id. No view reads the model, so
 * executeBindings is empty and nothing is ever pending.
 */
package homebinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import bindings.BR;
import com.zenbefen.android.lib_hogeview.view.BottomTabView;
import com.zenbefen.android.mod_home.R;
import viewmodel.HomeViewModel;

/** Binding of layout fragment_home, as the data binding compiler writes it. */
public class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final BottomTabView bottomTab;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout childFragmentContainer;

  @Nullable
  protected HomeViewModel mViewModel;

  public HomeFragmentBinding(Object component, View root) {
    super(component, root, 0);
    bottomTab = root.findViewById(R.id.bottomTab);
    container = root.findViewById(R.id.container);
    // The field name and the layout id differ here: the layout uses child_fragment_container.
    childFragmentContainer = root.findViewById(R.id.child_fragment_container);
    setRootTag(root);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.viewModel) return false;
    // A non-HomeViewModel object throws ClassCastException here; null clears the model.
    mViewModel = (HomeViewModel) variable;
    return true;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
