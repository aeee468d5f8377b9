/*
 * Callback that forwards a non-empty JSON result to its owning j_2, then resets that owner's e
 * flag and calls O0.
 */
package com.applovin.impl.sdk;

import com.applovin.impl.jm;

import org.json.JSONObject;

class j_2$c implements jm.b_2 {

    final j_2 this$0;

    j_2$c(j_2 loader) {
        this$0 = loader;
    }

    @Override
    public void a(JSONObject jsonobject) {

        if (null != jsonobject && jsonobject.length() > 0)
            j_2.access$7200(this$0, jsonobject);
        
        // Runs even for null or empty JSON, so e is cleared on every callback.
        this$0.e.set(false);
        this$0.O0();
    }
}
