/*
 * Exposes the IDTResponseCode members under the ZIM name without adding any.
 */
package com.veldavan.ekyc.api;

import com.veldavan.face.api.IDTResponseCode;

public class ZIMResponseCode extends IDTResponseCode {
}
