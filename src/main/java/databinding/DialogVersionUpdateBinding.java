/*
 * Shows a VersionResult in the version update dialog. setVersionResult stores it, marks the
 * binding dirty and asks for a rebind. executeBindings later copies the result's version and
 * description into the two text views. The dirty flag is what hasPendingBindings reports, so it is
 * true from construction until the first pass and again after each set or invalidateAll. close and
 * update are only exposed as views; nothing here binds them.
 */
package databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import bindings.BR;
import com.zenbefen.android.lib_architecture.R;
import com.zenbefen.android.lib_architecture.model.VersionResult;

/** Binding of layout dialog_version_update, as the data binding compiler writes it. */
public class DialogVersionUpdateBinding extends ViewDataBinding {
  @NonNull
  public final View close;

  @NonNull
  public final View update;

  @NonNull
  public final TextView version;

  @NonNull
  public final TextView description;

  @Nullable
  protected VersionResult mVersionResult;

  /**
   * Starts true so that the first pass runs even before any result is set, leaving both texts
   * empty.
   */
  private boolean dirty = true;

  public DialogVersionUpdateBinding(Object component, View root) {
    super(component, root, 0);
    close = root.findViewById(R.id.close);
    update = root.findViewById(R.id.update);
    version = root.findViewById(R.id.version);
    description = root.findViewById(R.id.description);
    setRootTag(root);
  }

  public void setVersionResult(@Nullable VersionResult versionResult) {
    mVersionResult = versionResult;
    dirty = true;
    // Property listeners hear of the change at once, but the views keep the old text until the
    // scheduled rebind runs executeBindings.
    notifyPropertyChanged(BR.versionResult);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.versionResult) return false;
    setVersionResult((VersionResult) variable);
    return true;
  }

  @Override
  protected void executeBindings() {
    // A null result writes null to both views, which a TextView shows as empty text.
    dirty = false;
    VersionResult result = mVersionResult;
    version.setText(result == null ? null : result.getVersion());
    description.setText(result == null ? null : result.getDescription());
  }

  @Override
  public void invalidateAll() {
    dirty = true;
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return dirty;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
