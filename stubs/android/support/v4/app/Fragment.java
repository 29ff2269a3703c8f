package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which no served registry has: the platform
 * Fragment, whose members are all that the app calls. Its host adds it through the Activity's
 * fragment manager.
 */
public class Fragment extends android.app.Fragment {
}
