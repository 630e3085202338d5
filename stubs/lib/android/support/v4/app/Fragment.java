// Stand-in for the support library's Fragment, which is not served as a jar: Glide 3.7.0 names it
// in a with(...) overload, so javac needs the class. The app never uses it.
package android.support.v4.app;

public class Fragment {}
