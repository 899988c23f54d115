/*
 * Holds the home activity layout's DrawerViewPager and the HomeViewModel it is given. setVariable
 * stores the model only for BR.viewModel and returns false for any other id, which tells the
 * caller the id was not taken. No expression writes to a view, so executeBindings does nothing and
 * no binding is ever reported pending.
 */
package databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import bindings.BR;
import com.zenbefen.android.mod_home.R;
import drawer.DrawerViewPager;
import viewmodel.HomeViewModel;

/** Binding of layout activity_home, as the data binding compiler writes it. */
public class ActivityHomeBinding extends ViewDataBinding {
  @NonNull
  public final DrawerViewPager viewpager;

  @Nullable
  protected HomeViewModel mViewModel;

  public ActivityHomeBinding(Object component, View root) {
    super(component, root, 0);
    // The field is NonNull, so the layout must carry R.id.viewpager as a DrawerViewPager; a view
    // of another type fails here with ClassCastException.
    viewpager = root.findViewById(R.id.viewpager);
    setRootTag(root);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.viewModel) return false;
    // An object that is not a HomeViewModel throws ClassCastException here; null clears the model.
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
