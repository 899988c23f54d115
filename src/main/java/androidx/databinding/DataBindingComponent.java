package androidx.databinding;

/** The app's binding component, as the data binding compiler writes it: the app binds no adapters. */
public interface DataBindingComponent {
}
