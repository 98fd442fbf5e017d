/*
 * The response type passed to ZIMCallback; it adds nothing to InnerResponse.
 */
package com.veldavan.ekyc.api;

public class ZIMResponse extends InnerResponse {
}
