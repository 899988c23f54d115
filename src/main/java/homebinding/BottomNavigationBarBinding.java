/*
 * Holds the bottom tab view and the bump image of the bottom navigation layout, plus the
 * HomeViewModel given under BR.triggerViewModel. triggerViewModel stores the model and notifies
 * property listeners but asks for no rebind. executeBindings writes nothing, so setting the model
 * changes no view. setVariable returns false for any other id.
 */
package homebinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import bindings.BR;
import com.zenbefen.android.lib_hogeview.view.BottomTabView;
import com.zenbefen.android.mod_home.R;
import viewmodel.HomeViewModel;

/** Binding of layout fragment_bottom_navigation_bar, as the data binding compiler writes it. */
public class BottomNavigationBarBinding extends ViewDataBinding {
  @NonNull
  public final BottomTabView bottomTab;

  @NonNull
  public final ImageView bumpImageView;

  @Nullable
  protected HomeViewModel mTriggerViewModel;

  public BottomNavigationBarBinding(Object component, View root) {
    super(component, root, 0);
    // Both views are looked up once, so the layout must contain both ids with matching view types,
    // or the cast fails here.
    bottomTab = root.findViewById(R.id.bottomTab);
    bumpImageView = root.findViewById(R.id.bumpImageView);
    setRootTag(root);
  }

  /**
   * Also reached through setVariable, whose cast throws ClassCastException for an object that is
   * not a HomeViewModel.
   */
  public void triggerViewModel(@Nullable HomeViewModel viewModel) {
    mTriggerViewModel = viewModel;
    notifyPropertyChanged(BR.triggerViewModel);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.triggerViewModel) return false;
    triggerViewModel((HomeViewModel) variable);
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
