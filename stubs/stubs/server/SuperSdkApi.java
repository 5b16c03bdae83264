// Stand-in for the super SDK server's API (stubs/): submit_config answers the privacy switch to the
// game's appId; policy serves the privacy policy page the guide shows.
package stubs.server;

import java.util.Collections;
import java.util.Map;

public final class SuperSdkApi {
    /** What submit_config answers as data.privacySwitch; tests set it. */
    public static volatile String privacySwitch = "true";

    private SuperSdkApi() {
    }

    public static void register() {
        StubServer.route("/supersdk/submit_config", params -> {
            String appId = params.get("appId");
            if (appId == null || appId.isEmpty()) {
                return StubServer.fail(3001, "appId is required");
            }
            return StubServer.ok(Collections.singletonMap("data",
                    Collections.singletonMap("privacySwitch", privacySwitch)));
        });
        StubServer.page("/supersdk/policy", "text/html", params -> Collections.singletonMap("body",
                "<html><body><h1>Privacy Policy</h1><p>The game keeps only what its services need.</p>"
                        + "</body></html>"));
    }
}
