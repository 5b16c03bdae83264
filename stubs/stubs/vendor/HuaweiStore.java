// Stand-in for the Huawei app market's game content provider (stubs/), authority
// com.huawei.appgallery.game.CONTENT_URI, written from HuaweiDispatch's calls: queryDetail lists the
// files held; submitResAction and submitUpdateResult are recorded in `submitted`.
package stubs.vendor;

import android.os.Bundle;

import java.io.File;

public class HuaweiStore extends StoreProvider {
    public static final String AUTHORITY = "com.huawei.appgallery.game.CONTENT_URI";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle ret = new Bundle();
        switch (method) {
            case "queryDetail":
                File[] files = files();
                String[] names = new String[files.length];
                String[] uris = new String[files.length];
                long[] lengths = new long[files.length];
                for (int i = 0; i < files.length; i++) {
                    names[i] = files[i].getName();
                    uris[i] = uriOf(files[i]);
                    lengths[i] = files[i].length();
                }
                ret.putInt("returnCode", supported && files.length > 0 ? 0 : 1);
                ret.putStringArray("fileNames", names);
                ret.putStringArray("fileUris", uris);
                ret.putLongArray("fileLengths", lengths);
                return ret;
            case "submitResAction":
            case "submitUpdateResult":
                submitted.add(method + ":" + extras.get("result"));
                ret.putInt("returnCode", 0);
                return ret;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }
}
