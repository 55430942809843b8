// Stand-in for the old support library's Fragment, which no registry here serves. ARouter's
// annotation processor looks this type up by name while it generates the route tables; nothing
// in the app uses it.
package android.support.v4.app;

public class Fragment {
}
