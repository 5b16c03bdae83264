// Stand-in for the vivo game center's resource download content provider (stubs/), authority
// com.vivo.game.res.download, written from VivoDispath's calls: query=support (1 means supported),
// query=list (the files held) and delete with finished=true once the game has copied them.
package stubs.vendor;

import android.database.Cursor;
import android.net.Uri;

public class VivoStore extends StoreProvider {
    public static final String AUTHORITY = "com.vivo.game.res.download";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String query = uri.getQueryParameter("query");
        if ("support".equals(query)) {
            return single("support", supported ? 1 : 0);
        }
        return "list".equals(query) ? list() : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return finish(uri);
    }
}
