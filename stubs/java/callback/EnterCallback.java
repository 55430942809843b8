// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// a state-machine enter handler (an EasyFlow ContextHandler under the name the handlers use).
package callback;

import au.com.ds.ef.StatefulContext;
import au.com.ds.ef.call.ContextHandler;

public interface EnterCallback<C extends StatefulContext> extends ContextHandler<C> {
    void onEnter(C context) throws Exception;

    @Override
    default void call(C context) throws Exception {
        onEnter(context);
    }
}
