/*
 * ZIM-named form of IDTUIListener, accepted by setCustomUIListener.
 */
package com.veldavan.ekyc.api;

import com.veldavan.face.api.IDTUIListener;

public interface ZIMUICustomListener extends IDTUIListener {
}
