// Stand-in for the OPPO store's content provider (stubs/), authority mk_ex, written from OppoDispatch's
// calls: call("dispatchResource", JSON) with type 1 (support), 2 (resourcePath of the file held whose
// md5 is given, a Uri of OppoStore.Files) and 3 (the game's result, recorded in `submitted`).
package stubs.vendor;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class OppoStore extends StoreProvider {
    public static final String AUTHORITY = "mk_ex";
    public static final String FILES = "mk_ex.files";

    /** Stand-in for the OPPO store's file provider that resourcePath names; serves the same folder. */
    public static class Files extends StoreProvider {
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"dispatchResource".equals(method)) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        Bundle ret = new Bundle();
        try {
            JSONObject json = new JSONObject(arg);
            switch (json.getInt("type")) {
                case 1:
                    ret.putBoolean("isSupportDispatch", supported);
                    break;
                case 2:
                    ret.putString("resourcePath", "");
                    for (File file : files()) {
                        if (md5(file).equals(json.optString("md5"))) {
                            ret.putString("resourcePath", "content://" + FILES + "/" + Uri.encode(file.getName()));
                        }
                    }
                    break;
                case 3:
                    submitted.add(arg);
                    break;
                default:
                    throw new IllegalArgumentException("unknown type in " + arg);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return ret;
    }
}
