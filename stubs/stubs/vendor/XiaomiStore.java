// Stand-in for the Xiaomi game center's preload content provider (stubs/), authority
// com.xiaomi.gamecenter.preload, written from XiaomiDispath's calls: query=support (2 means not
// supported), query=list (the files held) and delete with finished=true once the game has copied them.
package stubs.vendor;

import android.database.Cursor;
import android.net.Uri;

public class XiaomiStore extends StoreProvider {
    public static final String AUTHORITY = "com.xiaomi.gamecenter.preload";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String query = uri.getQueryParameter("query");
        if ("support".equals(query)) {
            return single("support", supported ? 1 : 2);
        }
        return "list".equals(query) ? list() : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return finish(uri);
    }
}
