/*
 * Fixed integer ids for the binding variables; a binding's setVariable takes one of these ids
 * together with its value.
 */
package bindings;

/** Binding variable ids, as the data binding compiler writes them. */
public class BR {
  public static final int _all = 0;

  public static final int triggerViewModel = 1;

  public static final int versionResult = 2;

  public static final int viewModel = 3;
}
