package ir.ixrito.banobatpatient;

/**
 * An empty public class in the app package, with no fields, methods or state.
 */
public class DataBindingInfo {}
