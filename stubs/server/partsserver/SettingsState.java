/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The settings part's state: the device infos reported with each update check. */
public final class SettingsState {
    final List<JsonObject> deviceReports = Collections.synchronizedList(new ArrayList<>());

    /** How many update checks have come in. */
    public int checks() {
        return deviceReports.size();
    }
}
