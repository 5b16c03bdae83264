// Stand-in for the MyCard SDK's Application base (stubs/): the vendor SDK is not available here, and
// its base adds nothing the app relies on.
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}
