/*
 * Holds the two drop lists exactly as given: the constructor and the getters pass the caller's map
 * and list through, so a later change through either reference is seen by both.
 */
package settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sub-events (per event id) and ad acts that StatsReporter drops. */
public class BlackListConfig {
    private final Map<String, ArrayList<String>> subEventBlackList;
    private final List<String> actBlackList;

    public BlackListConfig(Map<String, ArrayList<String>> subEventBlackList, List<String> actBlackList) {
        this.subEventBlackList = subEventBlackList;
        this.actBlackList = actBlackList;
    }

    public Map<String, ArrayList<String>> getSubEventBlackList() {
        return subEventBlackList;
    }

    public List<String> getActBlackList() {
        return actBlackList;
    }
}
