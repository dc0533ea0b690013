/* Stand-in for the SMS SDK's friend filter: drops the friends whose number came before. */
package cn.smssdk.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class a_2 {
    public ArrayList<HashMap<String, Object>> a(ArrayList<HashMap<String, Object>> friends) {
        HashSet<Object> seen = new HashSet<Object>();
        ArrayList<HashMap<String, Object>> kept = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> friend : friends) {
            if (seen.add(friend.get("phone"))) {
                kept.add(friend);
            }
        }
        return kept;
    }
}
