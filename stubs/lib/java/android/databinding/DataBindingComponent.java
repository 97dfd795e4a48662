package android.databinding;

/**
 * Stand-in for the data binding runtime (its library is not served by any registry here): the
 * component that holds instance binding adapters. The app's layouts use none, so it is empty.
 */
public interface DataBindingComponent {
}
