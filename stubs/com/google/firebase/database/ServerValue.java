// Stand-in for Firebase Realtime Database's ServerValue: TIMESTAMP is a placeholder that the
// stand-in server stores as the write's epoch millis (a Long).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
