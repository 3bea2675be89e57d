package com.velvabex.googleservice;

import c.d.a.c.c_2;

/**
 * Only keeps a reference to the adapter it was created with.
 */
public final class ConsentErrorListener implements c_2.a_2 {
    public final ConsentPolicyAdapter policyAdapter;

    public ConsentErrorListener(ConsentPolicyAdapter consentPolicyAdapter) {
        this.policyAdapter = consentPolicyAdapter;
    }

}
