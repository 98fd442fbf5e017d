/*
 * Gives the host a DTFacade bound to the given context.
 */
package com.veldavan.face.api;

import android.content.Context;

public class DTFacadeBuilder {
    public static DTFacade create(Context context) {
        return new DTFacade(context);
    }
}
