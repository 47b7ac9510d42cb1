package velbeto.fandine.activities;

import android.content.AsyncQueryHandler;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAsyncQueryHandler;

/**
 * As on Android, a query started through an AsyncQueryHandler completes later, from the main looper. Robolectric's own
 * shadow completes it within startQuery, which recurses without end in the screens' tree adapters: they start each
 * group's child query from getChildrenCursor and hand the result to setChildrenCursor, which asks for the group's
 * children again while the first call has not yet returned.
 */
@Implements(AsyncQueryHandler.class)
public class ShadowAsyncQueryHandlerPosted extends ShadowAsyncQueryHandler {

    @Override
    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String orderBy) {
        new Handler(Looper.getMainLooper()).post(() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy));
    }
}
