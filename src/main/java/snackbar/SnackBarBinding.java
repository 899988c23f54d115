/*
 * Holds the views of the snack_bar layout as fields, each found once by id in the constructor. The
 * layout declares no variables or expressions, so the binding methods have nothing to bind.
 */
package snackbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.zenbefen.android.lib_architecture.R;

/** Binding of layout snack_bar, as the data binding compiler writes it. */
public class SnackBarBinding extends ViewDataBinding {
  @NonNull
  public final View sliderStyle;

  @NonNull
  public final LinearLayout tiledStyle;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final Banner banner;

  public SnackBarBinding(Object component, View root) {
    // 0 is the number of observable fields that the binding watches; there are none here.
    super(component, root, 0);
    sliderStyle = root.findViewById(R.id.sliderStyle);
    tiledStyle = root.findViewById(R.id.tiledStyle);
    closeButton = root.findViewById(R.id.closeButton);
    indicator = root.findViewById(R.id.indicator);
    banner = root.findViewById(R.id.banner);
    // Stores the binding as the root's tag, so the root view can later give back this binding.
    setRootTag(root);
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variables exist, so every id reports false, meaning not set.
    return false;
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
