package com.ixbelor.wgbatkrmosh;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class GlobalTest extends AppTest {
    @Test
    public void exchangeValueRaisesTheMarkerOfTheChangeNode() throws Exception {
        Global.updateexchangevalue("w", "", null, null, false);
        idle();
        JSONObject k = tree().getJSONObject("ch").getJSONObject("k");
        assertEquals("1", k.getString("w"));
        assertEquals("0", k.getString("b"));
    }
}
