package com.velvabex.googleservice;

import c.d.a.c.c_2;

/**
 * Only keeps a reference to the adapter it was created with.
 */
public final class ConsentSuccessListener implements c_2.b_2 {
    public final ConsentPolicyAdapter policyAdapter;

    public ConsentSuccessListener(ConsentPolicyAdapter consentPolicyAdapter) {
        this.policyAdapter = consentPolicyAdapter;
    }

}
